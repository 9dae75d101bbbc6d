package com.tortafen.utility;

/**
 * Where positions come from; the setting stores the ordinal (NaviSettings.SystemLocation).
 */
public interface LocationSource {
    enum SystemLocationType {
        SYSTEM, NMEA, BLUETOOTH
    }
}
