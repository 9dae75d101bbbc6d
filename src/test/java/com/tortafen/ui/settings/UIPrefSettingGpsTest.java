package com.tortafen.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CompoundButton;

import com.tortafen.naviking.std.R;
import com.tortafen.utility.LocationService;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.geo.GpsLogRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The GPS source picked (phone or NMEA) and the GPS-log switch are stored and shown again. */
@RunWith(RobolectricTestRunner.class)
public class UIPrefSettingGpsTest {

    @Test
    public void sourceAndLogSwitchAreStoredAndShown() {
        UIPrefSettingGps gps = Robolectric.buildActivity(UIPrefSettingGps.class).setup().get();
        boolean recording = GpsLogRecorder.isRecordEnabled(gps);
        gps.findViewById(R.id.btn_recored_gps_log).findViewById(R.id.linearLayout_parent).performClick();
        assertEquals(!recording, GpsLogRecorder.isRecordEnabled(gps));

        Taps.tap(gps.findViewById(R.id.btn_openUIPrefSettingGpsMode));
        Intent next = shadowOf(gps).getNextStartedActivity();
        UIPrefModeGps mode = Robolectric.buildActivity(UIPrefModeGps.class, next).setup().get();
        mode.findViewById(R.id.radio_btn_gps_advance_nmea).findViewById(R.id.linearLayout_parent).performClick();
        assertEquals(LocationService.SystemLocationType.NMEA.ordinal(), NaviSettings.SystemLocation.getSystemLocationIndex(mode));

        UIPrefModeGps again = Robolectric.buildActivity(UIPrefModeGps.class).setup().get();
        assertTrue(((CompoundButton) again.findViewById(R.id.radio_btn_gps_advance_nmea).findViewById(R.id.radio_display_color_btn)).isChecked());
        UIPrefSettingGps gpsAgain = Robolectric.buildActivity(UIPrefSettingGps.class).setup().get();
        assertEquals(!recording, ((CompoundButton) gpsAgain.findViewById(R.id.btn_recored_gps_log).findViewById(R.id.switch_enabled)).isChecked());
    }
}
