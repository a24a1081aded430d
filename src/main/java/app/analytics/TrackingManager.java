package app.analytics;

import android.os.Bundle;

import com.SelneTix.tools.Logger;
import com.hjq.toast.ToastUtils;

import app.router.Router;

/**
 * The app's analytics facade. The tracking service registered under {@code /partial/tracking}
 * extends this class and sends the events on; until it is found, events are only logged.
 */
public class TrackingManager {
    private static final String TAG = "DialogManager";
    private static volatile TrackingManager instance;
    private static final TrackingManager LOG_ONLY = new TrackingManager();

    /** The registered tracking service, or a log-only manager while none can be found. */
    public static TrackingManager getInstance() {
        if (instance == null) {
            synchronized (TrackingManager.class) {
                if (instance == null) {
                    Object service = null;
                    try {
                        service = Router.getInstance().getService("/partial/tracking");
                    } catch (RuntimeException e) {
                        // The router is not initialised yet: ask again on the next call.
                        Logger.logDebug(TAG, "tracking service unavailable: " + e);
                    }
                    if (!(service instanceof TrackingManager)) {
                        return LOG_ONLY;
                    }
                    instance = (TrackingManager) service;
                }
            }
        }
        return instance;
    }

    // ---- sent on by the tracking service ----

    public void logEvent(Bundle msg, String key) {
        Logger.logDebug(TAG, "event " + key + " " + msg);
    }

    public void logEventWithParam(String eventName, String key, String value) {
        Logger.logDebug(TAG, "event " + eventName + " " + key + "=" + value);
    }

    public void setUserId(String id) {
    }

    public void setAdConsent(boolean haveAdConsent) {
    }

    public void setUserProperty(String name, String value) {
    }

    public void recordException(Throwable e) {
        Logger.logDebug(TAG, "exception " + e);
    }

    // ---- the app's calls ----

    public final void logEvent(String eventName) {
        logEvent(new Bundle(), eventName);
    }

    public final void logEvent(String eventName, String key, String value) {
        logEventWithParam(eventName, key, value);
    }

    public final void trackEvent(String eventName) {
        logEvent(eventName);
    }

    /** An event with one value, filed under the event's own name. */
    public final void trackEvent(String eventName, String value) {
        logEventWithParam(eventName, eventName, value);
    }

    public final void trackEvent(String eventName, String key, String value) {
        logEventWithParam(eventName, key, value);
    }

    public final void track(String eventName, String key, String value) {
        logEventWithParam(eventName, key, value);
    }

    public final void show(String eventName, String key, String value) {
        logEventWithParam(eventName, key, value);
    }

    public final void logEventDetails(String eventName, String key, String value) {
        logEventWithParam(eventName, key, value);
    }

    public final void logEventWithParams(String eventName, String key, String value) {
        logEventWithParam(eventName, key, value);
    }

    public final void logParamEvent(String eventName, String key, String value) {
        logEventWithParam(eventName, key, value);
    }

    /** Logs a screen view under the screen's name. */
    public final void logScreen(String screenName) {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", screenName);
        logEvent(bundle, "screen_view");
    }

    public final void setDeviceId(String deviceId) {
        setUserId(deviceId);
    }

    public final void showToast(String message) {
        ToastUtils.show(message);
    }
}
