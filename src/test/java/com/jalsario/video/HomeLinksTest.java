package com.jalsario.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;

import com.jalsario.extra.generalui.bga.work.BGAAssistant;
import com.jalsario.video.activity.GalleryActivity;
import com.jalsario.video.activity.WebViewActivity;
import com.jalsario.video.feature.ai.visual.ElmeToIntroActivity;
import com.jalsario.video.feature.home.visual.HomeActivity;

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
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.billing.core.PageState;
import app.home.HomeContentManager;
import support.customtabs.CustomTabsCallback;

/**
 * Home's banner and popular tools, as the content service (the local server, stubs/server/data/content) serves
 * them, each open what its link names: a link opens Home again with the link's extras (Home is single-task, so the
 * running one gets it), and Home's DeepLinkRouter opens the target.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeLinksTest {

    @After
    public void tearDown() throws ReflectiveOperationException {
        Device.reset();
    }

    @Test
    public void bannerAndToolsOpenWhatTheirLinksName() throws Exception {
        Device.prepare();
        Application app = RuntimeEnvironment.getApplication();
        waitFor(() -> HomeContentManager.getInstance().getBanners() != null
                && HomeContentManager.getInstance().getPopularTools() != null);
        // The banner's picture was fetched on an earlier run and sits in the banner cache, where Home looks for it
        // (the download engine fetches nothing from the local http server).
        BGAAssistant cache = new BGAAssistant(app);
        cache.setConfig(HomeContentManager.getInstance());
        File picture = new File(cache.getFilePath(HomeContentManager.getInstance().getBanners().get(0)));
        picture.getParentFile().mkdirs();
        Files.copy(new File("stubs/server/data/files/banner_101.png").toPath(), picture.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        waitFor(() -> shown(home, "Eye shadow") != null);
        Device.settle();

        Intent web = open(controller, clickable(home.findViewById(R.id.home_banner)));
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.videoapp.example/looks", web.getStringExtra("url"));

        Intent gallery = open(controller, shown(home, "Lip color"));
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("201", gallery.getStringExtra("feature"));

        Intent enhance = open(controller, shown(home, "Eye shadow"));
        assertEquals(ElmeToIntroActivity.class.getName(), enhance.getComponent().getClassName());
    }

    /** A link opened in a custom tab: the browser's extra callback (code 3) and post message (code 5) reach their own handlers. */
    @Test
    public void customTabCallbacksReachTheHandlersTheirCodesName() throws Exception {
        List<String> calls = new ArrayList<>();
        CustomTabsCallback.CustomTabsCallbackStub callback = new CustomTabsCallback.CustomTabsCallbackStub() {
            @Override public void onExtraCallback(String name, Bundle bundle) { calls.add("extra " + name); }
            @Override public void onPostMessage(String message, Bundle bundle) { calls.add("message " + message); }
            @Override public void onActivityLayout(int left, int top, int right, int bottom, int state, Bundle bundle) { }
            @Override public void onActivityResized(int height, int width, Bundle bundle) { }
            @Override public Bundle onExtraCallbackWithResult(String name, Bundle bundle) { return null; }
            @Override public void onMessageChannelReady(Bundle bundle) { }
            @Override public void onNavigationEvent(int event, Bundle bundle) { }
            @Override public void onPostMessageChannelReady(Bundle bundle) { }
            @Override public void onRelationshipValidationResult(int relation, Uri uri, boolean result, Bundle bundle) { }
            @Override public void onTransferDone(Bundle bundle) { }
            @Override public void onWarmupCompleted(Bundle bundle) { }
        };
        List<Integer> replies = new ArrayList<>();
        for (int code : new int[] {3, 5}) {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(CustomTabsCallback.DESCRIPTOR);
            data.writeString("hi");
            data.writeInt(0);
            data.setDataPosition(0);
            Parcel reply = Parcel.obtain();
            callback.onTransact(code, data, reply, 0);
            replies.add(reply.dataSize());
        }
        assertEquals(List.of("extra hi", "message hi"), calls);
        // Only the post message is answered with a reply header.
        assertEquals(0, (int) replies.get(0));
        assertTrue(replies.get(1) > 0);
    }

    /** Clicks the item the view belongs to; Home gets the link's intent and opens its target, which is returned. */
    private static Intent open(ActivityController<HomeActivity> controller, View view) {
        View item = view;
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        Device.run(1);
        Intent link = Device.nextScreen();
        assertEquals(HomeActivity.class.getName(), link.getComponent().getClassName());
        assertEquals(PageState.HOME_LINK, link.getIntExtra("from_where", -1));

        controller.newIntent(link);
        Device.run(1);
        return Device.nextScreen();
    }

    /** The first view under the given one that reacts to a click. */
    private static View clickable(View view) {
        if (view.hasOnClickListeners()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View shown(HomeActivity home, String text) {
        ArrayList<View> views = new ArrayList<>();
        home.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            if (view.isShown()) return view;
        }
        return null;
    }

    /** Runs the main looper while the app's network calls answer on their own threads, for at most 10 s. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
