/*
 * Receives the outcome of one route plan: success, or an error.
 */
package com.tortafen.navi;

public interface RoutePlanCallback {
    void onRouteSucceeded();

    void onRouteFailed(RoutePlanError error);
}
