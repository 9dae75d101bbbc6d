package com.tortafen.navi.jni;

/**
 * Developer keys of the legacy map: each press raises the simulated driving speed, which goes to
 * the engine at once.
 */
public class NaviJniAgentTest {
    static final int DEFAULT_STEP = 10;
    static int simulatorSpeed = 0;

    public static void Test_AddSimulatorSpeed() {
        Test_AddSimulatorSpeed(DEFAULT_STEP);
    }

    public static void Test_AddSimulatorSpeed(int step) {
        simulatorSpeed += step;
        NaviEngine.setsimspeed(simulatorSpeed);
    }
}
