package com.jalsario.video;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kotlinx.coroutines.sync.Mutex;

import app.billing.PaymentDelegate;
import app.common2.BillingManager;
import app.common2.LiveEventBus;
import app.common2.SubscriptionPrefs;
import server.LocalServer;

/**
 * The Google account a test shops with, handed to the billing stand-in by test code alone
 * (BillingClient.setAccount); it notes the product of each purchase flow it is shown. One that does not pay gives
 * the stand-in's own unpaid answer. One that pays ends the flow in a purchase of the offered subscription and owns
 * it; when the store tells the app's server of the sale (LocalServer.addPurchase, as Play tells the real server),
 * the server verifies it.
 */
final class StoreAccount implements BillingClient.Account {
    static final long DAY_MS = 24L * 3600 * 1000;

    final List<String> flows = new ArrayList<>();
    private final List<Purchase> owned = new ArrayList<>();
    private final boolean pays;
    private final boolean serverTold;

    private StoreAccount(boolean pays, boolean serverTold) {
        this.pays = pays;
        this.serverTold = serverTold;
        BillingClient.setAccount(this);
        releaseCutOffConnection();
    }

    static StoreAccount unpaid() {
        return new StoreAccount(false, false);
    }

    static StoreAccount paying(boolean serverTold) {
        return new StoreAccount(true, serverTold);
    }

    /** A subscription the account bought before, acknowledged or not; gives its purchase token. */
    String own(String productId, boolean acknowledged) {
        try {
            String token = "token-" + UUID.randomUUID();
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA." + token)
                    .put("packageName", "com.jalsario.video")
                    .put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", token)
                    .put("acknowledged", acknowledged)
                    .put("autoRenewing", true);
            owned.add(new Purchase(json.toString(), "signature"));
            if (serverTold) {
                long days = productId.endsWith("year") ? 365 : 30;
                LocalServer.addPurchase(token, productId, System.currentTimeMillis() + days * DAY_MS, true);
            }
            return token;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Purchase pay(ProductDetails product, String offerToken) {
        flows.add(product.getProductId());
        if (!pays) {
            return BillingClient.UNPAID.pay(product, offerToken);
        }
        own(product.getProductId(), false);
        return owned.get(owned.size() - 1);
    }

    @Override
    public List<Purchase> purchases() {
        return owned;
    }

    /**
     * Gives the stand-in back its unpaid account and forgets what the app keeps for its process (Robolectric runs
     * every test in one): the cached subscription flag, the billing singleton with its purchases, the pro state.
     */
    static void close() throws ReflectiveOperationException {
        BillingClient.setAccount(BillingClient.UNPAID);
        clear(SubscriptionPrefs.class, "cachedSubscribed", null);
        clear(BillingManager.class, "instance", null);
        clear(LiveData.class, "mVersion", -1, LiveEventBus.getProState());
        Field notSet = LiveData.class.getDeclaredField("NOT_SET");
        notSet.setAccessible(true);
        clear(LiveData.class, "mData", notSet.get(null), LiveEventBus.getProState());
    }

    /**
     * Lets go of a billing connection an earlier test's end cut off: Robolectric runs every test in one process and
     * drops the main looper's queued work when a test ends, so such a connection holds the billing delegate's lock
     * for good (on a device the main thread runs on). A connection of this test ends while the looper runs.
     */
    private static void releaseCutOffConnection() {
        try {
            Field field = PaymentDelegate.class.getDeclaredField("mutex");
            field.setAccessible(true);
            Mutex lock = (Mutex) field.get(null);
            for (int i = 0; i < 20 && lock.isLocked(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            if (lock.isLocked()) {
                lock.unlock(null);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void clear(Class<?> type, String name, Object value, Object... owner) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner.length == 0 ? null : owner[0], value);
    }
}
