/*
 * Keeps one static list of satellite info, rebuilt from either the platform GPS status or the NMEA
 * parser's list. updateSatellites fills the list and, on the platform path, also passes each
 * satellite to the native engine. getSatellites returns whatever list was last built, or null
 * before the first build.
 */
package com.tortafen.utility.gps;

import android.location.GpsSatellite;
import android.location.LocationManager;

import com.tortafen.navi.jni.EngineApi;
import com.tortafen.utility.NmeaParser;
import com.tortafen.widget.GpsSatelliteInfo;

import java.util.ArrayList;
import java.util.List;

public class GpsSatelliteManager {

    static List<GpsSatelliteInfo> satellites;

    public static void updateSatellites(LocationManager location, boolean needLegacy, boolean needNmea, int updateSource) {
        // Only update source 4 does anything; any other value, or a null LocationManager, keeps
        // the previous list.
        switch(updateSource) {
            case 4:
                if (location != null) {
                    satellites = new ArrayList<GpsSatelliteInfo>();
                    int i = 1;
                    // Platform status takes precedence when needLegacy is set; NMEA data is copied
                    // only otherwise.
                    if (needLegacy) {
                        for (GpsSatellite sat: location.getGpsStatus(null).getSatellites()) {
                            GpsSatelliteInfo satelliteInfo = null;
                            int satelliteInView = 1;
                            EngineApi.GPS_Android_setSatellite(i, satelliteInView, sat.getPrn(), (int) sat.getElevation(), (int) sat.getAzimuth(), (int) sat.getSnr());
                            satelliteInfo = new GpsSatelliteInfo(sat);
                            satellites.add(satelliteInfo);
                            // The first satellite is sent with index 1 and every later one with 0,
                            // so three satellites give 1, 0, 0.
                            i = 0;
                        }
                    } else if (needNmea) {

                        if (NmeaParser.satellites == null) {
                            // Returning here leaves satellites as the freshly created empty list.
                            return;
                        }

                        for (int j = 0; j < NmeaParser.satellites.size() ; j++) {
                            satellites.add(NmeaParser.satellites.get(j));
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    public static List<GpsSatelliteInfo> getSatellites() {
        return satellites;
    }
}
