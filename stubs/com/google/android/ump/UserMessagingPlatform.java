// Stand-in for Google UMP (User Messaging Platform, not served by a reachable registry): no consent
// service is reachable, so consent is reported as not required, no form is available, and loading
// a form fails.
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

    /** No form exists: always fails. */
    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess,
                                       OnConsentFormLoadFailureListener onFailure) {
        MAIN.post(() -> onFailure.onConsentFormLoadFailure(new FormError(1, "No consent form available")));
    }

    private static final class StandInConsentInformation implements ConsentInformation {
        private volatile int consentStatus = ConsentStatus.UNKNOWN;

        @Override
        public int getConsentStatus() {
            return consentStatus;
        }

        @Override
        public boolean isConsentFormAvailable() {
            return false;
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
