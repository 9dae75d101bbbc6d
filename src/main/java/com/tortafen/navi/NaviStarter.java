package com.tortafen.navi;

/**
 * Readies guidance before the map view starts: a demo left from before no longer runs.
 */
public class NaviStarter {
    public static void prepare() {
        NaviEngine.endDemo();
        NaviEngine.getSpeedSimulator().stop();
    }
}
