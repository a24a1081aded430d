/*
 * Route callback that holds a HomeViewContainer; onSuccess and onFailed both have empty bodies, so
 * routing outcomes change nothing here.
 */
package com.jalsario.video.feature.home.model;

import com.jalsario.video.feature.route.RouteCallback;

class HomeRouteCallback implements RouteCallback {
  final HomeViewContainer container;

  HomeRouteCallback(HomeViewContainer container) {
    this.container = container;
  }

  @Override
  public void onSuccess(String url) {

  }

  @Override
  public void onFailed(String reason) {

  }
}
