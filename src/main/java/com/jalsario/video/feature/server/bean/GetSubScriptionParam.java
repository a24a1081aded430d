/*
 * Request body bean carrying a purchase token set through the constructor.
 */
package com.jalsario.video.feature.server.bean;

import androidx.annotation.Keep;

@Keep
public class GetSubScriptionParam {
    public GetSubScriptionParam(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    private String purchaseToken;
}
