package app.base;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.Nullable;

/**
 * The app's resource service registered under {@code /base/resource}: the application, the
 * current activity, build flags, and the place consent answers are handed to.
 */
public interface ResourceProvider {
    Activity getCurrentActivity();

    Application getApplication();

    boolean isAppGallery();

    boolean isDebugMode();

    /** Receives the user's consent answer and the consent string that came with it. */
    void onConsentChanged(boolean consent, @Nullable String policyVersion);
}
