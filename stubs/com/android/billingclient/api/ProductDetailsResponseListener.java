// Stand-in for Google Play Billing (com.android.billingclient, not served by a reachable registry):
// the store is never reachable for a sale. It connects, offers no products, reports no purchases
// (the user is UNPAID), and every purchase flow answers BILLING_UNAVAILABLE.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
