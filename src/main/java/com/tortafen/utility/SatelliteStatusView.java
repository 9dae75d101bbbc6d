package com.tortafen.utility;

import android.location.GpsSatellite;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SatelliteStatusView extends View {

    /**
     * Always returns a new, empty list.
     */
    public static List<GpsSatellite> getSatellites() {
        return new ArrayList<GpsSatellite>();
    }
}
