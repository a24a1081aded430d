/*
 * Contract that reports either a success payload or an error message, both as strings.
 */
package com.jalsario.video.feature.route;

public interface RouteCallback {
    void onSuccess(String data);
    void onFailed(String error);
}
