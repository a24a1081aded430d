// Stand-in for Google Play Billing (com.android.billingclient, not served by a reachable registry):
// the store connects and lists this app's two subscriptions with their prices, but the account it
// sells to is UNPAID: it owns nothing and every purchase flow answers BILLING_UNAVAILABLE. Only code
// among the tests hands in another account (setAccount), one that pays.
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
