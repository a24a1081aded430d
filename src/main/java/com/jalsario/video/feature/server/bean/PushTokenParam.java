/*
 * Push registration body with the device identifier and timezone offset. The token goes to
 * hwPushToken when AppPaths reports isAppGallery and to fcmPushToken otherwise, leaving the other
 * null.
 */
package com.jalsario.video.feature.server.bean;

import com.SelneTix.tools.DateUtils;

import app.config.AppPaths;

public class PushTokenParam {

    public PushTokenParam(String pushToken, String identifier) {
        this.deviceId = identifier;
        this.timeZone = DateUtils.getTimezoneOffset();
        if(AppPaths.instance.isAppGallery()){
            this.hwPushToken = pushToken;
        }else{
            this.fcmPushToken = pushToken;
        }

    }

    private String deviceId;
    private String timeZone;
    private String hwPushToken;
    private String fcmPushToken;
}
