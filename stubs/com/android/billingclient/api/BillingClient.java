// Stand-in for Google Play Billing (com.android.billingclient, not served by a reachable registry):
// the store connects and lists this app's two subscriptions with their prices, but the account it
// sells to is UNPAID: it owns nothing and every purchase flow answers BILLING_UNAVAILABLE. Only code
// among the tests hands in another account (setAccount), one that pays.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    /** The user's side of the store: what a purchase flow ends in and what the user owns. */
    public interface Account {
        /** The purchase the flow for this offer ends in, or null when the user does not pay. */
        Purchase pay(ProductDetails product, String offerToken);

        /** The purchases the user owns. */
        List<Purchase> purchases();
    }

    /** An account that pays for nothing and owns nothing. */
    public static final Account UNPAID = new Account() {
        @Override
        public Purchase pay(ProductDetails product, String offerToken) {
            return null;
        }

        @Override
        public List<Purchase> purchases() {
            return Collections.emptyList();
        }
    };

    /** The products the store lists for this app, as Play Billing's product JSON. */
    private static final String[] LISTING = {
            product("subscription_month", "Monthly", "P1M", 4_990_000L, "$4.99"),
            product("subscription_year", "Yearly", "P1Y", 29_990_000L, "$29.99"),
    };

    private static volatile Account account = UNPAID;

    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Hands in the account the store sells to; the stand-in's own is UNPAID. */
    public static void setAccount(Account paying) {
        account = paying;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        MAIN.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        ready = false;
    }

    /** The account pays or not; a purchase it makes reaches the listener, else the flow is BILLING_UNAVAILABLE. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingFlowParams.ProductDetailsParams item = params.getProductDetailsParamsList().get(0);
        Purchase purchase = account.pay(item.getProductDetails(), item.getOfferToken());
        if (purchase == null) {
            return new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Billing is not available in this build");
        }
        BillingResult ok = new BillingResult(BillingResponseCode.OK, "");
        MAIN.post(() -> listener.onPurchasesUpdated(ok, Collections.singletonList(purchase)));
        return ok;
    }

    /** The listed products among those asked for. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product asked : params.getProductList()) {
            for (String json : LISTING) {
                ProductDetails product = new ProductDetails(json);
                if (product.getProductId().equals(asked.getProductId())
                        && product.getProductType().equals(asked.getProductType())) {
                    found.add(product);
                }
            }
        }
        MAIN.post(() -> responseListener.onProductDetailsResponse(resultFor(), found));
    }

    /** The account's purchases. */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> owned = new ArrayList<>(account.purchases());
        MAIN.post(() -> responseListener.onQueryPurchasesResponse(resultFor(), owned));
    }

    BillingResult resultFor() {
        return ready ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
    }

    /** A subscription with one base plan, renewed every period at one price. */
    private static String product(String id, String name, String period, long micros, String price) {
        return "{\"productId\":\"" + id + "\",\"type\":\"subs\",\"title\":\"" + name + "\",\"name\":\"" + name
                + "\",\"description\":\"\",\"subscriptionOfferDetails\":[{\"basePlanId\":\"" + name.toLowerCase()
                + "\",\"offerIdToken\":\"" + id + "-base\",\"pricingPhases\":[{\"priceAmountMicros\":" + micros
                + ",\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"" + price + "\",\"billingPeriod\":\"" + period
                + "\",\"recurrenceMode\":1}],\"offerTags\":[]}]}";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
