// Stand-in for Google UMP (User Messaging Platform, not served by a reachable registry): no consent
// service is reachable, so consent is reported as not required, and the consent form is a plain one
// that the user closes without consenting to anything (no IAB TCF consent is stored).
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    void show(Activity activity, OnConsentFormDismissedListener onDismissed);
}
