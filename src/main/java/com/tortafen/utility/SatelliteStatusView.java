/*
 * Custom View with only the layout-inflation constructor and no drawing code of its own.
 * getSatellites returns a new empty list on every call.
 */
package com.tortafen.utility;

import android.content.Context;
import android.location.GpsSatellite;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SatelliteStatusView extends View {

    public SatelliteStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static List<GpsSatellite> getSatellites() {
        return new ArrayList<GpsSatellite>();
    }
}
