package com.arcsoft.perfect365.common.beans;

import androidx.annotation.Keep;

/**
 * Envelope of the VideoApp service replies; resCode 0 means the server accepted the request.
 */
@Keep
public class CommonResult {
    public int resCode;

    public int getResCode() {
        return resCode;
    }
}
