// Stand-in for Google UMP (User Messaging Platform, not served by a reachable registry): no consent
// service is reachable, so consent is reported as not required, no form is available, and loading
// a form fails.
package com.google.android.ump;

public class FormError {
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
