package com.tortafen.navi;

/**
 * The route's endpoints under the name the route list uses; NaviEngine holds them.
 */
public class RouteManager {
    public static RouteEndpoints getMainRoute() {
        return NaviEngine.getMainRoute();
    }

    public static RouteEndpoints getTempRoute() {
        return NaviEngine.getTempRoute();
    }
}
