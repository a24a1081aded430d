// Stand-in for Google Play Billing (com.android.billingclient, not served by a reachable registry):
// the store is never reachable for a sale. It connects, offers no products, reports no purchases
// (the user is UNPAID), and every purchase flow answers BILLING_UNAVAILABLE.
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
