package com.tortafen.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.tortafen.ui.settings.HomeShortcutInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings store. */
@RunWith(RobolectricTestRunner.class)
public class NaviSettingsTest {

    /** Home is still to be set until it is saved; then each field reads back as saved. */
    @Test
    public void homeIsStoredFieldForField() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(NaviSettings.getHomeLocation(context).isUnset());

        NaviSettings.setHomeLocation(context, 5, "No. 1, Zhongshan Rd.", "Home", "Taipei", 121500000, 25040000, 7);
        HomeShortcutInfo home = NaviSettings.getHomeLocation(context);
        assertFalse(home.isUnset());
        assertEquals("No. 1, Zhongshan Rd.", home.address);
        assertEquals("Home", home.name);
        assertEquals("Taipei", home.region);
        assertEquals(121500000, home.longitude);
        assertEquals(25040000, home.latitude);
        assertEquals(7, home.roadId);
        assertTrue(NaviSettings.getOfficeLocation(context).isUnset());
    }

    /** "Don't remind me again" holds for this version of the app only. */
    @Test
    public void dontRemindAgainHoldsUntilTheAppIsUpgraded() {
        Context context = RuntimeEnvironment.getApplication();
        NaviSettings.setSelectedCheckboxRegister(context, true);
        assertTrue(NaviSettings.isSelectedCheckboxRegister(context));
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 2;
        assertFalse(NaviSettings.isSelectedCheckboxRegister(context));
    }
}
