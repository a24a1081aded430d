/*
 * Checks both subscription server calls against LocalServer in one test. Purchases are registered
 * with addPurchase. The call helper sends verify or restore through VideoServerApi and blocks
 * until the JsonCallback hands back the parsed reply. A registered token returns resCode 0 with
 * its product, expiry and paid flag. An unknown token, or a known token verified under another
 * product, returns no data. An expired purchase comes back as not subscribing.
 */
package com.jalsario.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.annotation.Nullable;

import com.arcsoft.perfect365.common.JsonCallback;
import com.jalsario.video.feature.server.respnse.SubscriptionRecordResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.concurrent.atomic.AtomicReference;

import app.server.VideoServerApi;
import server.LocalServer;

/**
 * Subscription verify (services operation 50019) and restore (90013) answer with the record of a purchase the server
 * was given by the store (LocalServer.addPurchase stands for the store's notice) and refuse any other token, so an
 * unpaid user stays unpaid.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SubscriptionServiceTest {

    @After
    public void tearDown() throws Exception {
        Device.reset();
    }

    @Test
    public void verifyAndRestoreAnswerOnlyForAPurchaseTheServerWasGiven() throws Exception {
        Device.prepare();
        Device.reset();
        RuntimeEnvironment.getApplication();
        // Thirty days ahead: 30 × 24 × 3600 × 1000 = 2,592,000,000 ms. This exceeds int's
        // 2,147,483,647, so the L keeps the product in long.
        long expires = System.currentTimeMillis() + 30L * 24 * 3600 * 1000;
        LocalServer.addPurchase("token-month-1", "subscription_month", expires, true);

        SubscriptionRecordResponse verified = call(true, "subscription_month", "token-month-1");
        assertEquals(0, verified.getResCode());
        assertTrue(verified.getData().getSubscribing());
        // The server returns exactly the expiry millis it was given.
        assertEquals(expires, (long) verified.getData().getExpireTime());
        assertEquals("subscription_month", verified.getData().getProductId());
        assertTrue(verified.getData().isRealPaid());

        // Restore takes only the token; no product id is sent.
        SubscriptionRecordResponse restored = call(false, null, "token-month-1");
        assertEquals(0, restored.getResCode());
        assertEquals(expires, (long) restored.getData().getExpireTime());

        SubscriptionRecordResponse unknown = call(true, "subscription_month", "token-never-sold");
        // A non-zero resCode marks the refusal.
        assertNotEquals(0, unknown.getResCode());
        assertNull(unknown.getData());
        assertNull(call(false, null, "token-never-sold").getData());
        // A token only verifies under the product it was registered with.
        assertNull("another product's token", call(true, "subscription_year", "token-month-1").getData());

        LocalServer.addPurchase("token-month-expired", "subscription_month", System.currentTimeMillis() - 1000, true);
        // A purchase that expired a second ago still has a record, but it reports not subscribing.
        assertFalse(call(false, null, "token-month-expired").getData().getSubscribing());
    }

    /** Verifies (or restores) a purchase through the app's service calls and returns the parsed reply. */
    private static SubscriptionRecordResponse call(boolean verify, String productId, String token)
            throws InterruptedException {
        // The callback may run on another thread; the AtomicReference passes the reply to the
        // waiting test thread.
        AtomicReference<SubscriptionRecordResponse> reply = new AtomicReference<>();
        JsonCallback<SubscriptionRecordResponse> callback = new JsonCallback<SubscriptionRecordResponse>() {
            @Override
            public void onResult(@Nullable SubscriptionRecordResponse data, @Nullable String message) {
                // The wait below ends only once a non-null response is set, so even refused tokens
                // must arrive as a response object whose data is null.
                reply.set(data);
            }
        };
        if (verify) {
            VideoServerApi.verifySubscription(productId, token, callback);
        } else {
            VideoServerApi.getSubscriptionRecord(token, callback);
        }
        Device.waitFor(() -> reply.get() != null);
        return reply.get();
    }
}
