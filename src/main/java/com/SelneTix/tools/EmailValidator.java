package com.SelneTix.tools;

import android.text.TextUtils;
import android.util.Patterns;

public class EmailValidator {

    /**
     * True when the text is one well-formed email address.
     */
    public static boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
