// Stand-in for Google Play Billing (com.android.billingclient, not served by a reachable registry):
// the store connects and lists this app's two subscriptions with their prices, but the account it
// sells to is UNPAID: it owns nothing and every purchase flow answers BILLING_UNAVAILABLE. Only code
// among the tests hands in another account (setAccount), one that pays.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
