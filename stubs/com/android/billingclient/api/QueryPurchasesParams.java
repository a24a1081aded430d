// Stand-in for Google Play Billing (com.android.billingclient, not served by a reachable registry):
// the store is never reachable for a sale. It connects, offers no products, reports no purchases
// (the user is UNPAID), and every purchase flow answers BILLING_UNAVAILABLE.
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    private final String productType;

    private QueryPurchasesParams(String productType) {
        this.productType = productType;
    }

    public String getProductType() {
        return productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String productType;

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams(productType);
        }
    }
}
