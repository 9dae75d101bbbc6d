package com.tortafen.utility;

/**
 * The live gas-station manager (utility.realtime) under the name the menus use.
 */
public class PoiUtils {

    public static class GasStationsRealTimeManager {
        public static com.tortafen.utility.realtime.GasStationsRealTimeManager getInstance() {
            return com.tortafen.utility.realtime.GasStationsRealTimeManager.getInstance();
        }
    }
}
