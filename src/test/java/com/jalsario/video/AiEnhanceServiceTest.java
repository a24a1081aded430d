/*
 * Calls the AI-enhance client functions directly, with no screens, and waits for each callback
 * through await. The first test chains pricing, upload, credit listing, an order paid with the
 * first unused credit, a detail poll and a download. It checks that credits fall from three to two
 * and that the saved file matches the upload byte for byte. The second test uses a token the
 * server never sold, so credits and orders are refused, and it checks the pricing statuses for a
 * longer video and a gif.
 */
package com.jalsario.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import com.jalsario.video.feature.ai.bean.CreditResult;
import com.jalsario.video.feature.ai.bean.ElmeToOrderBean;
import com.jalsario.video.feature.ai.bean.VideoMetadata;
import com.jalsario.video.feature.ai.network.PriceInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import app.ai.network.ApiCallsKt;
import app.ai.network.HttpRequestsKt;
import app.config.StorageConfig;
import app.feature.SettingsPrefs;
import kotlin.Pair;
import kotlin.Unit;
import server.LocalServer;

/**
 * The AI-enhance service (the local server's AIGC part) through the app's calls: it prices a video from its facts,
 * keeps the uploaded video, grants a subscriber credits, takes an order paid with one, and when the order is done
 * gives the video back as the enhanced result, which the app saves to the gallery.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AiEnhanceServiceTest {

    @After
    public void tearDown() throws Exception {
        Device.reset();
    }

    @Test
    public void aSubscriberUploadsOrdersWithACreditAndGetsTheVideoBack() throws Exception {
        // The token lacks never-sold, so subscriber registers it as a live purchase before
        // building the activity.
        AppCompatActivity activity = subscriber("token-ai-1");
        File video = new File(activity.getCacheDir(), "clip.mp4");
        byte[] bytes = new byte[40_000];
        Arrays.fill(bytes, (byte) 7);
        Files.write(video.toPath(), bytes);
        // The size argument is the file's real length, 40_000 bytes, so the priced facts match
        // what is uploaded.
        VideoMetadata meta = new VideoMetadata(720, 1280, 30, 2000, video.length(), "mp4");

        Pair<Integer, List<PriceInfo>> prices = await(done -> ApiCallsKt.getPriceInfo(activity, meta, done::set));
        assertEquals(0, (int) prices.getFirst());
        assertEquals("standard and HD", 2, prices.getSecond().size());

        String fileToken = await(done -> HttpRequestsKt.uploadWithProgressDialog(activity, Uri.fromFile(video), token -> {
            // A null token becomes empty so the isEmpty check below fails cleanly instead of
            // throwing.
            done.set(token == null ? "" : token);
            return Unit.INSTANCE;
        }));
        assertFalse(fileToken.isEmpty());

        CreditResult credits = await(done -> ApiCallsKt.getCreditList(activity, done::set));
        assertEquals(3, credits.getUnused().size());
        // Pays with the first of the three unused credits; the next listing must show one fewer.
        Pair<Integer, ElmeToOrderBean> order = await(done -> ApiCallsKt.submitElmeToOrder(activity, fileToken, meta,
                true, credits.getUnused().get(0), done::set));
        assertEquals(0, (int) order.getFirst());
        int orderId = order.getSecond().getOrderId();
        assertEquals(0, order.getSecond().getStatus());
        assertEquals("the credit was used", 2,
                this.<CreditResult>await(done -> ApiCallsKt.getCreditList(activity, done::set)).getUnused().size());

        // The detail is read only once, so the order must be finished, with status 1 and progress
        // 100, within this 1.1 second pause.
        Thread.sleep(1100);
        ElmeToOrderBean finished = await(done -> ApiCallsKt.getOrderDetail(activity, orderId, done::set));
        assertEquals(1, finished.getStatus());
        assertEquals(100, finished.getProgress());

        // The result URL is the server base from the app.server property plus the path and the
        // order id; the saved file is then polled for.
        HttpRequestsKt.downloadWithProgressDialog(activity,
                System.getProperty("app.server") + "/aigc.service.example/aigcService/result/" + orderId);
        File[] saved = new File[1];
        Device.waitFor(() -> {
            // Polls for an mp4 in the DCIM video folder that has reached the full 40_000 bytes, so
            // a partly written file is not taken.
            File[] files = new File(StorageConfig.dcimVideoDir).listFiles((dir, name) -> name.endsWith(".mp4"));
            saved[0] = files == null || files.length == 0 ? null : files[0];
            return saved[0] != null && saved[0].length() == bytes.length;
        });
        assertNotNull("the enhanced video was saved", saved[0]);
        assertArrayEquals(bytes, Files.readAllBytes(saved[0].toPath()));
    }

    @Test
    public void withoutASubscriptionThereAreNoCreditsAndNoOrder() throws Exception {
        AppCompatActivity activity = subscriber("token-ai-never-sold");
        VideoMetadata meta = new VideoMetadata(720, 1280, 30, 2000, 1000, "mp4");

        // Without a sold purchase, the credit list comes back as null.
        assertNull(this.<CreditResult>await(done -> ApiCallsKt.getCreditList(activity, done::set)));
        Pair<Integer, ElmeToOrderBean> order = await(done -> ApiCallsKt.submitElmeToOrder(activity, "any", meta,
                true, "any-voucher", done::set));
        assertNull(order.getSecond());
        // The order is refused: no bean comes back, and the status is nonzero.
        assertTrue(order.getFirst() != 0);

        // Differs from meta only in its fourth argument; the status expected for it is 40033, and
        // 40037 for a gif container.
        VideoMetadata tooLong = new VideoMetadata(720, 1280, 30, 45_000, 1000, "mp4");
        assertEquals(40033, (int) this.<Pair<Integer, List<PriceInfo>>>await(
                done -> ApiCallsKt.getPriceInfo(activity, tooLong, done::set)).getFirst());
        VideoMetadata gif = new VideoMetadata(720, 1280, 30, 2000, 1000, "gif");
        assertEquals(40037, (int) this.<Pair<Integer, List<PriceInfo>>>await(
                done -> ApiCallsKt.getPriceInfo(activity, gif, done::set)).getFirst());
    }

    /** An activity of the app's process whose stored purchase token is the given one, the store having sold it only
     *  when its name does not say "never-sold". */
    private static AppCompatActivity subscriber(String purchaseToken) throws ReflectiveOperationException {
        Device.prepare();
        Device.reset();
        RuntimeEnvironment.getApplication();
        if (!purchaseToken.contains("never-sold")) {
            // The purchase expires 86_400_000 ms, one day, from now, so it stays active for the
            // whole test.
            LocalServer.addPurchase(purchaseToken, "subscription_year", System.currentTimeMillis() + 86_400_000L, true);
        }
        SettingsPrefs.setPurchaseToken(purchaseToken);
        SettingsPrefs.setOrderId("order-" + purchaseToken);
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // AppCompatActivity needs an AppCompat theme when it is created, so the theme is set on
        // the unstarted activity before setup.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        return controller.setup().get();
    }

    /** What a call hands back; a null value counts once handed back. */
    private static final class Reply<T> {
        /**
         * Volatile because the call may hand its value back on a different thread from the waiting
         * test.
         */
        volatile T value;
        volatile boolean returned;

        /**
         * value is written before returned, so a reader that sees returned as true also sees the
         * value, null included.
         */
        void set(T value) {
            this.value = value;
            returned = true;
        }
    }

    private interface Call<T> {
        void start(Reply<T> done);
    }

    /** Starts a call and waits for the value it hands back. */
    private <T> T await(Call<T> call) throws InterruptedException {
        Reply<T> reply = new Reply<>();
        call.start(reply);
        // If the wait ends with no reply, value is still null, and null is what is returned.
        Device.waitFor(() -> reply.returned);
        return reply.value;
    }
}
