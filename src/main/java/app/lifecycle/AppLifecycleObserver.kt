package app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Tells whether the app is in the foreground: counts the started activities.
 */
class AppLifecycleObserver private constructor() : Application.ActivityLifecycleCallbacks {

    private var startedCount = 0

    /** True while at least one activity of the app is started. */
    val isForeground: Boolean
        get() = startedCount > 0

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {
        startedCount++
    }

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        if (startedCount > 0) startedCount--
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        private val INSTANCE = AppLifecycleObserver()

        fun getInstance(): AppLifecycleObserver = INSTANCE
    }
}
