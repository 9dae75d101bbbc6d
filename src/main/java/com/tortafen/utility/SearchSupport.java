package com.tortafen.utility;

/**
 * The live parking manager (utility.parking) under the name the menus use.
 */
public class SearchSupport {

    public static class ParkingRealTimeManager {
        public static com.tortafen.utility.parking.ParkingRealTimeManager getInstance() {
            return com.tortafen.utility.parking.ParkingRealTimeManager.getInstance();
        }
    }
}
