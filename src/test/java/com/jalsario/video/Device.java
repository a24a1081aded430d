package com.jalsario.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import app.api.AppCoroutineScope;
import app.config.ServerAddress;
import app.core.ActivityTracker;
import app.home.HomeContentManager;
import app.video.playback.PlaybackController;

import com.jalsario.video.app.CloudMessage;

import org.greenrobot.eventbus.EventBus;
import kotlinx.coroutines.Job;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import arcsoft.aisg.dataprovider.APLVulkanVersion;

import env.NetworkStatus;

import server.LocalServer;

import executor.BackgroundExecutor;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The Robolectric device the app runs on, set up as a phone: mounted storage with room to spare (the splash checks
 * for 80 MB before it moves on), a media player that plays every source as a short clip (Robolectric decodes
 * nothing), and the app's servers served by a local replacement from stubs/server/data.
 */
final class Device {

    static void prepare() {
        startLocalServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 500_000, 500_000);
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /**
     * Starts the local replacement of the app's servers (stubs/server) and points the app's server addresses at it
     * (app.config.ServerAddress). Calls made before this, e.g. by an Application started earlier, go to the real hosts.
     */
    static void startLocalServer() {
        try {
            System.setProperty(ServerAddress.PROPERTY, LocalServer.start(new File("stubs/server/data")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Lets the main looper run the app's timers for the given time. */
    static void run(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The next of the app's own screens that was started; system screens (a permission prompt) are passed over. */
    static Intent nextScreen() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** Runs the main looper while the app's calls answer on their own threads, until done or at most 10 s. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Lets a screen that was just set up settle and forgets the screens it started meanwhile: a process whose first
     * screen is not the launcher shows the splash over it (the app's re-entry rule), and whether that happens in a
     * test depends on what ran before in the same process.
     */
    static void settle() {
        run(1);
        while (nextScreen() != null) {
        }
    }

    /**
     * Robolectric runs every test's Application in one process; the app installs EventBus's default instance once
     * per process, so it is cleared before the next Application starts. So is the tracker of the app's screens,
     * which would still hold the screens of the test before.
     */
    static void reset() throws ReflectiveOperationException {
        // The content calls the last Application started post to the EventBus when they answer: let them end first.
        Job requests = AppCoroutineScope.INSTANCE.getCoroutineContext().get(Job.Key);
        for (int i = 0; i < 100 && requests != null && requests.getChildren().iterator().hasNext(); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        clearEventBus();
        Field tracker = ActivityTracker.class.getDeclaredField("instance");
        tracker.setAccessible(true);
        tracker.set(null, null);
        // The push singleton keeps the Application it was made with.
        Field cloudMessage = CloudMessage.class.getDeclaredField("instance");
        cloudMessage.setAccessible(true);
        cloudMessage.set(null, null);
        // A screen's player may still be opening its video (closing on the background pool, preparing on its decoders'
        // threads); what they answer on the main thread uses the player, so let them end before it goes.
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) BackgroundExecutor.getInstance().getExecutor();
        try {
            waitFor(() -> pool.getActiveCount() == 0 && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().endsWith("-prepare")));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Its decoders' threads idle in loops that sleep on the device's clock, which Robolectric moves on as they sleep:
        // stop them, as the screen's end would, so that they do not run a later test's timers early.
        if (PlaybackController.getInstance().getPlayer() != null) {
            PlaybackController.getInstance().getPlayer().clearDecoders();
        }
        // The playback singleton keeps the player made with the last Application.
        Field player = PlaybackController.class.getDeclaredField("player");
        player.setAccessible(true);
        player.set(PlaybackController.getInstance(), null);
        // The download engine's record of file lengths keeps the preferences of the Application it was made with.
        ReflectionHelpers.setStaticField(NetworkStatus.class, "instance", null);
        // The help guides' queue may still hold, as the one on screen, a guide of the last test's screens.
        ReflectionHelpers.setStaticField(app.help.GuideQueue.class, "instance", null);
        // The content lists' paths keep the files folder of the Application they were first asked with.
        ReflectionHelpers.setStaticField(app.template.MakeupConfig.class, "instance", null);
    }

    static void clearEventBus() {
        try {
            Field instance = EventBus.class.getDeclaredField("defaultInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Restarts the app as a new process would: what it wrote to its preferences is on disk and read from there again,
     * the singletons that keep stored data in memory (Home's content lists, the download engine's record of file
     * lengths) are forgotten, and a new Application of the app's class starts on the same device and its files.
     */
    static Application restart() throws ReflectiveOperationException {
        Application last = RuntimeEnvironment.getApplication();
        ReflectionHelpers.callStaticMethod(Class.forName("android.app.QueuedWork"), "waitToFinish");
        ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null);
        ReflectionHelpers.setStaticField(HomeContentManager.class, "instance", null);
        reset();
        Application next = ReflectionHelpers.callConstructor(last.getClass());
        ReflectionHelpers.callInstanceMethod(Application.class, next, "attach",
                ClassParameter.from(Context.class, last.getBaseContext()));
        RuntimeEnvironment.application = next;
        next.onCreate();
        return next;
    }

    /**
     * A phone whose GPU reports Vulkan 1.2 (the segmentation engine's native version report), where the editor offers
     * background replacement, quavivik effects and the presets tab. The engine (SegmentEngine) and FeatureCodes read
     * the report once a process, and Robolectric runs test classes whose configurations differ only in shadows in one
     * process (sandbox): so a test class names this shadow and also the engine's package "segment" among its
     * instrumented packages, which gives it a sandbox of its own where the report is in place before they load.
     */
    @Implements(APLVulkanVersion.class)
    public static class Vulkan12 {
        @Implementation
        protected static String vulkanVersionString() {
            return "1.2";
        }
    }
}
