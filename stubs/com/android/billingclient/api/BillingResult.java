// Stand-in for Google Play Billing (com.android.billingclient, not served by a reachable registry):
// the store connects and lists this app's two subscriptions with their prices, but the account it
// sells to is UNPAID: it owns nothing and every purchase flow answers BILLING_UNAVAILABLE. Only code
// among the tests hands in another account (setAccount), one that pays.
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
