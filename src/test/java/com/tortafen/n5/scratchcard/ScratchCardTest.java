package com.tortafen.n5.scratchcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;

import com.tortafen.n5.ui.scratchcard.UiScratchCardInputActivity;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.auther.LicenseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Scratch-card unlocking: a wrong code is refused, and a card runs out with the map data of its month. */
@RunWith(RobolectricTestRunner.class)
public class ScratchCardTest {

    @Test
    public void cardLastsUntilTheEndOfItsMonthOfMapData() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(LicenseChecker2.isBeforeExpiry(app, "20231231", "2312K7QXBD"));
        assertFalse(LicenseChecker2.isBeforeExpiry(app, "20240105", "2312K7QXBD"));
        assertFalse(LicenseChecker2.isBeforeExpiry(app, "20231231", "23"));
    }

    @Test
    public void wrongCodeIsRefusedOnTheInputScreen() {
        LicenseHelper.setLicensed(false);
        UiScratchCardInputActivity screen = Robolectric.buildActivity(UiScratchCardInputActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.editTextSerialNumber)).setText("A12345678");
        ((EditText) screen.findViewById(R.id.editTextActiveCode)).setText("2312K7QXBD");
        assertFalse(LicenseChecker2.checkKey(screen, "A12345678", "2312K7QXBD"));
        screen.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(8388608));
        assertEquals(screen.getString(R.string.scratch_card_error), ShadowToast.getTextOfLatestToast());
        assertFalse(LicenseHelper.licensed);
    }
}
