package app.consent;

import android.app.Application;

import com.SelneTix.tools.PreferenceHelper;

import app.analytics.TrackingManager;

/**
 * Keeps the user's GDPR consent answer (prefs {@code file_GDPR}) and hands it to the trackers.
 */
public final class ConsentManager {
    private static final String FILE = "file_GDPR";
    private static final String KEY = "gdpr_consent_Status";

    private static Application application;
    private static volatile boolean consent;

    private ConsentManager() {
    }

    /** Reads the stored answer. */
    public static void init(Application app) {
        application = app;
        consent = PreferenceHelper.getBoolean(app, FILE, KEY, false);
    }

    /** Applies the stored answer to ad tracking. */
    public static void start(Application app) {
        TrackingManager.getInstance().setAdConsent(consent);
    }

    public static boolean isConsent() {
        return consent;
    }

    public static void setConsent(boolean value) {
        consent = value;
        if (application != null) {
            PreferenceHelper.putBoolean(application, FILE, KEY, value);
        }
        TrackingManager.getInstance().setAdConsent(value);
    }
}
