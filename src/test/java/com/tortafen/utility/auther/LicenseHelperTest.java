package com.tortafen.utility.auther;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.tortafen.voice.VersionCheckerTest.installedAs;

import android.app.Application;
import android.content.Context;

import com.tortafen.n5.ui.scratchcard.UiScratchCardIntroActivity;
import com.tortafen.ui.UI30DaysTrial;
import com.tortafen.utility.NaviSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The licence gate: which check or screen each edition (navi type) gets, and when it counts as licensed. */
@RunWith(RobolectricTestRunner.class)
public class LicenseHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void notLicensed() {
        LicenseHelper.setLicensed(false);
    }

    private String openedBy(Context edition) {
        LicenseHelper.runLicenseFlow(edition, null, null);
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void unlicensedEditionOpensItsOwnCheck() {
        assertEquals(UiScratchCardIntroActivity.class.getName(), openedBy(installedAs("com.tortafen", "5.600.1")));
        assertEquals(MarketLicenseCheckN5.class.getName(), openedBy(installedAs("com.tortafen.naviking", "5.60.1")));
        assertEquals(CheckLicenseN5.class.getName(), openedBy(installedAs("com.tortafen", "5.10.1")));
        assertEquals(UI30DaysTrial.class.getName(), openedBy(installedAs("com.tortafen.naviking.std", "5.80.1")));
    }

    @Test
    public void playEditionIsLicensedOnlyAfterThePlayCheckPassed() {
        Context play = installedAs("com.tortafen.naviking", "5.60.1");
        final boolean[] licensed = new boolean[1];
        LicenseHelper.LicenseCallback callback = new LicenseHelper.LicenseCallback() {
            @Override
            public void onLicensed() {
                licensed[0] = true;
            }

            @Override
            public void onUnlicensed() {
                licensed[0] = false;
            }
        };
        LicenseHelper.checkLicensePermission(play, callback);
        assertFalse(licensed[0]);
        NaviSettings.GoogleProState.setGoogleProSuccess(play);
        LicenseHelper.checkLicensePermission(play, callback);
        assertTrue(licensed[0]);
    }
}
