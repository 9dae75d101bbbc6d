package com.tortafen.utility.auther;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.tortafen.utility.NaviSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The store licence checks at start: the Play licence server refuses, and without the carrier store nothing is licensed. */
@RunWith(RobolectricTestRunner.class)
public class StoreLicenseScreensTest {

    @Before
    public void notLicensed() {
        LicenseHelper.setLicensed(false);
    }

    @Test
    public void refusedPlayLicenceOffersOnlyBuyOrQuit() {
        NaviSettings.GoogleProState.setGoogleProSuccess(RuntimeEnvironment.getApplication());
        MarketLicenseCheck screen = Robolectric.buildActivity(MarketLicenseCheck.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(NaviSettings.GoogleProState.isGoogleProSuccess(screen));
        assertFalse(LicenseHelper.licensed);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(com.tortafen.naviking.std.R.string.market_unlicensed_dialog_title),
                ((ShadowAlertDialog) shadowOf(dialog)).getTitle().toString());

        final boolean[] denied = new boolean[1];
        MarketLicenseCheck2.recheck(screen, new LicenseResultHandler() {
            @Override
            protected void allowAccess() {
            }

            @Override
            protected void denyAccess() {
                denied[0] = true;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(denied[0]);
    }

    @Test
    public void carrierStoreCheckWithoutTheStoreSaysSo() {
        CheckLicenseN5 screen = Robolectric.buildActivity(CheckLicenseN5.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Store app not found", ((ShadowAlertDialog) shadowOf(dialog)).getTitle().toString());
        assertFalse(NaviSettings.HamiN5.isHamiN5Success(screen));
        assertFalse(LicenseHelper.licensed);
    }
}
