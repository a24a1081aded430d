/*
 * Callback contract that receives a RouteResult, the routed screen's result code and intent.
 */
package com.jalsario.video.feature.route;

public interface RouteHandler {
    void handle(RouteResult parameters);
}
