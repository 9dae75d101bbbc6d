package com.tortafen.navi;

/**
 * The demo drive that the map view shows when it is started in demo mode.
 */
public class DemoRoute {
    public static void start() {
        NaviEngine.startDemo();
    }
}
