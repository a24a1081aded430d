/*
 * A RouteCallback that does nothing on success or failure, for routes whose outcome is not needed.
 */
package app.home;

import com.jalsario.video.feature.route.RouteCallback;

class EmptyRouteCallback implements RouteCallback {
    @Override
    public void onSuccess(String report) {

    }

    @Override
    public void onFailed(String message) {

    }
}
