/*
 * Declares an empty class with no fields, methods or state.
 */
package com.jalsario.video.feature.route;

public class RouteConfig {
}
