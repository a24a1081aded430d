// Stand-in for Google UMP (User Messaging Platform, not served by a reachable registry): no consent
// service is reachable, so consent is reported as not required, and the consent form is a plain one
// that the user closes without consenting to anything (no IAB TCF consent is stored).
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static volatile StandInConsentInformation information;

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        if (information == null) {
            synchronized (UserMessagingPlatform.class) {
                if (information == null) {
                    information = new StandInConsentInformation();
                }
            }
        }
        return information;
    }

    /** Loads the form: shown, it is closed with no consent given. */
    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess,
                                       OnConsentFormLoadFailureListener onFailure) {
        MAIN.post(() -> onSuccess.onConsentFormLoadSuccess(
                (activity, onDismissed) -> MAIN.post(() -> onDismissed.onConsentFormDismissed(null))));
    }

    private static final class StandInConsentInformation implements ConsentInformation {
        private volatile int consentStatus = ConsentStatus.UNKNOWN;

        @Override
        public int getConsentStatus() {
            return consentStatus;
        }

        @Override
        public boolean isConsentFormAvailable() {
            return consentStatus != ConsentStatus.UNKNOWN;
        }

        /** Completes with consent NOT_REQUIRED. */
        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             OnConsentInfoUpdateSuccessListener onSuccess,
                                             OnConsentInfoUpdateFailureListener onFailure) {
            consentStatus = ConsentStatus.NOT_REQUIRED;
            MAIN.post(onSuccess::onConsentInfoUpdateSuccess);
        }
    }
}
