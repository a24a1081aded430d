/*
 * Tracks the app's activities through lifecycle callbacks, so it receives events only once it is
 * registered with the Application. Each created activity is held by weak reference in a list that
 * is pruned on destroy, and callers use that list to query or finish activities by fully qualified
 * class name. A count of started activities shows when the app goes to the background and comes
 * back. On return after more than an hour it opens the splash route. When the last tracked
 * activity is destroyed, the session's temporary data is cleared.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jalsario.video.R;
import com.jalsario.video.activity.SplashActivity;
import com.jalsario.video.feature.route.RouteNavigator;

import app.analytics.TrackingManager;
import app.billing.core.PageState;
import app.insets.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Volatile so the double-checked locking in getInstance never publishes a half-built tracker.
     */
    private static volatile ActivityTracker instance;
    /**
     * Number of activities between onStart and onStop; zero means nothing is visible, i.e. the app
     * is in the background.
     */
    private int startedCount;
    /**
     * Time at which startedCount last fell to zero; it starts at 0, so on the very first start the
     * elapsed-time check in showSplashIfNeeded passes and the other checks decide.
     */
    private long lastStopTime;
    /**
     * 3,600,000 ms is one hour, the background stay that must be exceeded before the splash is
     * shown again.
     */
    private static long splashIntervalMs = 3600000;

    /**
     * Set on start and resume, cleared when every activity is stopped or by finishAll, so callers
     * must expect null.
     */
    private Activity currentActivity;
    /**
     * Weak references keep this list from holding destroyed activities in memory; entries are in
     * creation order.
     */
    private List<WeakReference<Activity>> activities = new ArrayList<>(4);

    private ActivityTracker() { }

    public static ActivityTracker getInstance() {
        if (instance == null) {
            synchronized (ActivityTracker.class) {
                if (instance == null) {
                    instance = new ActivityTracker();
                }
            }
        }
        return instance;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Check if an activity of the given class is currently alive.
     */
    public boolean hasActivityOfClass(String className) {
        if (TextUtils.isEmpty(className) || activities == null) return false;
        for (WeakReference<Activity> ref : activities) {
            // Skips cleared references and activities already finishing, then matches the runtime
            // class name exactly.
            if (ref.get() != null && !ref.get().isFinishing()
                    && className.equals(ref.get().getClass().getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finishes every tracked activity first; with killProcess it then ends its own process, with
     * System.exit as a second step, and any exception is only printed.
     */
    public void finishAllAndExit(boolean killProcess) {
        try {
            finishAll();
            if (killProcess){
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Finishes only the first live match in creation order and reports whether one was found.
     */
    public boolean finishActivityOfClass(String className) {
        if (TextUtils.isEmpty(className) || activities == null) return false;
        for (WeakReference<Activity> ref : activities) {
            if (ref.get() != null && !ref.get().isFinishing()
                    && className.equals(ref.get().getClass().getName())) {
                ref.get().finish();
                return true;
            }
        }
        return false;
    }

    public void finishAll(){
        if(activities == null || activities.size() == 0)
            return;
        // Cleared before finishing so no caller gets an activity that is about to close.
        currentActivity = null;
        for(int i = 0, size = activities.size(); i < size; i++){
            Activity activity = activities.get(i).get();
            if(activity != null)
                activity.finish();
        }
        // The list is emptied at once rather than waiting for onActivityDestroyed, whose later
        // calls then find no matching entry.
        activities.clear();
    }

    public void finishAllExcept(String className){
        if(TextUtils.isEmpty(className) || activities == null || activities.isEmpty())
            return;
        boolean except = false;
        // Walks newest to oldest and keeps only the newest instance of className; e.g. [Main,
        // Edit, Main] keeps the last Main and finishes Edit and the first Main.
        for(int i = activities.size() - 1; i >= 0; i--){
            Activity activity = activities.get(i).get();
            if(activity != null) {
                if(!except && className.equals(activity.getClass().getName())) {
                    except = true;
                    continue;
                }
                activity.finish();
            }
        }
    }

    /**
     * True if any live, non-finishing activity has a different class; false on an empty name.
     */
    public boolean hasActivityOtherThan(String className) {
        if (TextUtils.isEmpty(className) || activities == null) return false;
        for (WeakReference<Activity> ref : activities) {
            if (ref.get() != null && !ref.get().isFinishing()
                    && !className.equals(ref.get().getClass().getName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
        if(activities == null)
            activities = new ArrayList<>();
        activities.add(new WeakReference<>(activity));
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Iterates backwards so removals do not shift unvisited entries; null entries are dropped
        // as well.
        for (int i = activities.size()-1; i >= 0; i--) {
            WeakReference<Activity> reference = activities.get(i);
            if (reference == null || reference.get() == activity){
                activities.remove(reference);
                // An empty list means the last activity is gone, so files and the segment engine
                // of the session are released.
                if (activities.isEmpty()) {
                    SessionCleaner.clearAll();
                }
            }
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // An external entry's events are logged before this activity becomes current.
        logExternalEntryEvents(activity);
        this.currentActivity = activity;
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        this.currentActivity = activity;
        // Only the first start from a count of zero, a cold start or a return from the background,
        // runs the splash check; the count rises afterwards.
        if (startedCount == 0) {
            showSplashIfNeeded(activity);
        }
        startedCount++;
    }

    // Shows the splash again when the app comes back to the foreground after a long stay in the background.
    private void showSplashIfNeeded(Activity activity) {
        // The splash is skipped for activities outside BaseActivity, after the permission check,
        // for a short background stay, for external entries, or when a splash is already alive.
        if (!(activity instanceof BaseActivity)) return;
        BaseActivity ba = (BaseActivity) activity;
        if (ba.isPermissionChecked()) return;
        // Example: stopped at time t and started at t + 30 min gives 1,800,000 ≤ 3,600,000, so no
        // splash.
        if (System.currentTimeMillis() - lastStopTime <= splashIntervalMs) return;
        if (ba.fromWhere == PageState.EXTERNAL_ENTRY) return;
        if (hasActivityOfClass(SplashActivity.class.getName())) return;
        // Marked pending while the splash route is open; the callback resets it whatever the
        // result.
        ba.pendingRequest = true;
        new RouteNavigator.PostcardBuilder("/feature/makeup/splash")
                .putInt("from_where", PageState.BACKGROUND_RESUME)
                .setCallback(result -> {
                    clearSplashPending(ba, result);
                })
                .build()
                .launch(activity);
    }

    private static void clearSplashPending(BaseActivity ba, com.jalsario.video.feature.route.RouteResult result) {
        ba.pendingRequest = false;
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        startedCount--;
        // When the last visible activity stops, the stop time is stored for the next splash check.
        if(startedCount == 0){
            currentActivity = null;
            recordStopTime(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    private void recordStopTime(Activity activity) {
        this.lastStopTime = System.currentTimeMillis();
    }

    private void logExternalEntryEvents(Activity currentActivity) {
        if (!(currentActivity instanceof BaseActivity)) return;
        BaseActivity baseActivity = (BaseActivity) currentActivity;
        // Both events are logged only once per eventName, which is blanked afterwards so later
        // resumes log nothing.
        if (baseActivity.fromWhere == PageState.EXTERNAL_ENTRY
                && !TextUtils.isEmpty(baseActivity.eventName)) {
            TrackingManager.getInstance().logEvent(currentActivity.getString(R.string.upload_save), baseActivity.getString(R.string.save_error), baseActivity.eventName);
            TrackingManager.getInstance().logEvent(currentActivity.getString(R.string.not_now), baseActivity.getString(R.string.cancel_tips), baseActivity.eventName);
            baseActivity.eventName = "";
        }
    }
}
