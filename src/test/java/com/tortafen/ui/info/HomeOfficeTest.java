package com.tortafen.ui.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;

import android.widget.Button;

import com.tortafen.model.GeoPoint;
import com.tortafen.navi.jni.EvvovoApi;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.UIHome;
import com.tortafen.ui.UIMap;
import com.tortafen.ui.settings.HomeShortcutInfo;
import com.tortafen.ui.settings.UIPrefSettingHomeShortcut;
import com.tortafen.utility.NaviSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeOfficeTest {


    /** A saved office shows its name on the info page and goes to the map at its point. */
    @Test
    public void savedOfficeShowsAndGoes() {
        NaviSettings.setOfficeLocation(RuntimeEnvironment.getApplication(), 1, "Office Road 1", "Office", "Taipei", 300000, 2700000, 7);
        UIInfoHomeOrCompanyInfo info = Screens.open(UIInfoHomeOrCompanyInfo.class,
                UIInfoHomeOrCompanyInfo.createIntent(RuntimeEnvironment.getApplication(), UIInfoHomeOrCompanyInfo.class, "Office Road 1", "Taipei", 3));
        Button go = info.findViewById(R.id.btn_view_map);
        assertEquals("Office", go.getText().toString());
        go.performClick();
        Screens.follow(info, UIMap.class);
    }

    /** On the office setup page that the settings open, "set current location" saves the GPS fix as the office. */
    @Test
    public void currentLocationBecomesTheOffice() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.033);
        fix.setLongitude(121.565);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        UIPrefSettingHomeShortcut settings = Screens.open(UIPrefSettingHomeShortcut.class);
        // the settings row acts on a finger's tap (down, then up on it), not on performClick
        settings.findViewById(R.id.btn_setting_company).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        settings.findViewById(R.id.btn_setting_company).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        UIInfoHomeOrCompany setup = Screens.follow(settings, UIInfoHomeOrCompany.class);
        Screens.tap(setup, R.id.btn_set_current_location);
        assertTrue(setup.isFinishing());
        HomeShortcutInfo office = NaviSettings.getOfficeLocation(app);
        GeoPoint saved = EvvovoApi.PROJ_MaptoWGS84(office.longitude, office.latitude);
        assertEquals(25.033, saved.getLatitude(), 1e-4);
        assertEquals(121.565, saved.getLongitude(), 1e-4);
    }
}
