/*
 * Sends an incoming Intent to one destination, chosen by which string extra it carries. route
 * tries the handlers in a fixed order: VIP intro, OpenURL, VideoMakeup, upscale_video, then
 * KinMarket. The || chain stops at the first handler that returns true, so an intent carrying
 * several of these keys triggers only the first. Each handler launches a RouteNavigator postcard,
 * a custom tab or a UrlRouter from the host activity. openVideoMakeup and handleUpscale are also
 * public, so they can be called directly without going through route.
 */
package app.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jalsario.video.feature.home.visual.HomeActivity;
import com.jalsario.video.feature.makeup.visual.VideoMakeupActivity;
import com.jalsario.video.feature.route.CustomTabLauncher;
import com.jalsario.video.feature.route.RouteNavigator;
import com.jalsario.video.feature.route.RouteResult;
import com.jalsario.video.feature.route.UrlRouter;

import app.common2.SubscribeRouter;
import app.common2.SubscriptionPrefs;

import app.core.ActivityTracker;

public class DeepLinkRouter {
    /**
     * The URL is opened from a Runnable posted to the decor view, so the launch runs later on the
     * main thread rather than inside the caller. True is returned at once, before anything has
     * opened.
     */
    private static boolean handleOpenUrl(Activity host, @NonNull Intent intent) {
        String url = intent.getStringExtra("OpenURL");
        if (!TextUtils.isEmpty(url)) {
            String outside = intent.getStringExtra("outside");
            host.getWindow().getDecorView().post(() -> { openUrl(outside, host, url); });
            return true;
        }

        return false;
    }

    /**
     * The return value is true when some handler claimed the intent and false when none matched.
     * Reordering the chain changes which screen wins for an intent that has more than one key.
     */
    public static boolean route(Activity host, @NonNull Intent intent) {
        return handleVipIntro(host, intent) || handleOpenUrl(host, intent)
                || handleVideoMakeup(host, intent) || handleUpscale(host, intent)
                || handleKinMarket(host, intent);
    }

    public static void openVideoMakeup(Activity host, Bundle extra, boolean checkRunning, boolean finish) {
        String routeUrl;
        // Example: handleVideoMakeup passes checkRunning=true. If no VideoMakeupActivity is
        // tracked, the gallery route is used. When checkRunning is false, or such an activity
        // already exists, the video route is used.
        if (checkRunning && !ActivityTracker.getInstance().hasActivityOfClass(VideoMakeupActivity.class.getName())) {
            routeUrl = "/feature/makeup/gallery";
        } else {
            routeUrl = "/feature/makeup/video";
        }

        RouteNavigator.PostcardBuilder postcardBuilder = new RouteNavigator.PostcardBuilder(routeUrl);
        if (extra != null) {
            // The bundle is changed in place before it is attached, so the caller's bundle loses
            // the "VideoMakeup" key too.
            extra.remove("VideoMakeup");
            postcardBuilder.withExtras(extra);
        }
        // handleVideoMakeup asks for finish only when the host is not HomeActivity, so the home
        // screen stays on the back stack.
        if (finish) {
            postcardBuilder.setFinishOnArrival();
        }

        postcardBuilder.build().launch(host);
    }

    private static void openUrl(String outside, Activity host, String url) {
        // Only the exact string "1" opens a custom tab. Null or any other value loads the URL in
        // the in-app webview route.
        if ("1".equals(outside)) {
            CustomTabLauncher.openUrl(host, url);
        } else {
            RouteNavigator.PostcardBuilder postcardBuilder = new RouteNavigator.PostcardBuilder("/feature/makeup/webview")
                    .putString("url", url);
            postcardBuilder.build().launch(host);
        }
    }

    /**
     * Subscription state is read when the subscribe screen reports back, not when it was launched.
     * A non-subscriber gets nothing opened, and the URL's own outcome is ignored through
     * EmptyRouteCallback.
     */
    private static void openVipIntro(Activity host, String vipIntro, RouteResult result) {
        boolean isVip = SubscriptionPrefs.INSTANCE.isSubscribing(host);
        if (isVip) {
            new UrlRouter(vipIntro, new EmptyRouteCallback()).open(host);
        }
    }

    private static boolean handleVideoMakeup(@NonNull Activity host, @NonNull Intent intent) {
        boolean handled = false;
        String videoMakeup = intent.getStringExtra("VideoMakeup");
        if (!TextUtils.isEmpty(videoMakeup)) {
            handled = true;
            // The whole extras bundle is forwarded, including unrelated keys such as from_where.
            openVideoMakeup(host, intent.getExtras(), true, !(host instanceof HomeActivity));
        }

        return handled;
    }

    /**
     * Returns true whenever upscale_video is non-empty, whichever page opens. With no id, all
     * extras go to the intro page; with an id, only that id goes to the history page.
     */
    public static boolean handleUpscale(@NonNull Activity host, @NonNull Intent intent) {
        String upscale = intent.getStringExtra("upscale_video");
        if (TextUtils.isEmpty(upscale)) {
            return false;
        }

        String id = intent.getStringExtra("id");
        if (TextUtils.isEmpty(id)) {
            // 进入 upscale 引导页
            RouteNavigator.PostcardBuilder postcardBuilder = new RouteNavigator.PostcardBuilder("/feature/app/aienhanceintro");
            postcardBuilder.withExtras(intent.getExtras());
            postcardBuilder.build().launch(host);
        } else {
            // 跳转到画质增强历史页
            RouteNavigator.PostcardBuilder postcardBuilder = new RouteNavigator.PostcardBuilder("/feature/app/aienhancehistory")
                    .putString("id", id);
            postcardBuilder.build().launch(host);
        }
        return true;
    }

    private static boolean handleKinMarket(@NonNull Activity host, @NonNull Intent intent) {
        // The result is decided from the raw string before any work, and the same boolean is
        // returned.
        boolean kinMarket = !TextUtils.isEmpty(intent.getStringExtra("KinMarket"));
        if (kinMarket) {
            RouteNavigator.PostcardBuilder postcardBuilder = new RouteNavigator.PostcardBuilder("/feature/app/home");
            // Dropping the key stops home from routing the same extras again, as openVideoMakeup does.
            Bundle extras = intent.getExtras();
            extras.remove("KinMarket");
            postcardBuilder.withExtras(extras);
            postcardBuilder.build().launch(host);
        }
        return kinMarket;
    }


    /**
     * Comes first in route, so a VIP intro link takes priority over every other key. A missing
     * source is reported as "unknown". The intro URL opens only after the subscribe flow calls
     * back.
     */
    private static boolean handleVipIntro(@NonNull Activity host, @NonNull Intent intent) {
        String vipIntro = intent.getStringExtra("VipIntroView");
        if (TextUtils.isEmpty(vipIntro)) {
            return false;
        }

        String source = intent.getStringExtra("source");
        SubscribeRouter.launchSubscribe(host, TextUtils.isEmpty(source) ? "unknown" : source, result -> {
            // Result callback
            openVipIntro(host, vipIntro, result);
        });
        return true;
    }
}
