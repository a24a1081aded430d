/*
 * Request body bean carrying one identifier string, set only through the constructor.
 */
package com.jalsario.video.feature.server.bean;

public class AppsflyerParam {
    public AppsflyerParam(String appsflyerId){
        this.appsflyerId = appsflyerId;
    }

    private String appsflyerId;
}
