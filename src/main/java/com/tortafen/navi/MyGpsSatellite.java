package com.tortafen.navi;

import android.location.GpsSatellite;

import com.tortafen.widget.GpsSatelliteInfo;

/**
 * A satellite in view, as the GPS status screen reads it; GpsSatelliteInfo holds it.
 */
public class MyGpsSatellite extends GpsSatelliteInfo {

    public MyGpsSatellite(int prn, float snr, float elevation, float azimuth, boolean usedInFix) {
        super(prn, snr, elevation, azimuth, usedInFix);
    }

    public MyGpsSatellite(GpsSatellite satellite) {
        super(satellite);
    }

    public boolean usedInFix() {
        return getUsedInFix();
    }
}
