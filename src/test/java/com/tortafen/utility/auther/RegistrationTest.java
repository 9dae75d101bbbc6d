package com.tortafen.utility.auther;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;

import com.tortafen.ui.navi.UIVerifyNaviPermission;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.encrypt.CryptoUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Serial registration and the time-limited editions: wrong serials, the attempt limit and the days left. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private static final long DAY = 86400000L;

    private static String day(int fromToday) {
        return new SimpleDateFormat("yyyy/MM/dd").format(new Date(System.currentTimeMillis() + fromToday * DAY));
    }

    @Test
    public void wrongSerialIsRefusedAndFiveFailuresEndTheTries() {
        String serial = OfficialN5Checker.SerialFormatter.toFormattedSerial("482913");
        assertEquals("482913", OfficialN5Checker.SerialInputChecker.stripCheckLetters(serial));
        String mistyped = serial.substring(0, 7) + (serial.charAt(7) == 'a' ? 'b' : 'a');
        assertEquals(mistyped, OfficialN5Checker.SerialInputChecker.stripCheckLetters(mistyped));
        assertFalse(OfficialN5Checker.VerifyNumber.verifyNumber("356938035643809", "482913", "123456"));
        assertFalse(AuthManager.AuthVerifier.isValidSerial("abcdefgh"));
        try {
            AuthManager.AuthVerifier.verify("356938035643809", "abcdefgh", "123456");
            fail("a serial with wrong check letters passed");
        } catch (AuthManager.ParifyException expected) {
        }

        OfficialN5Checker.SerialInputChecker.failCount = 0;
        for (int i = 0; i < 4; i++) OfficialN5Checker.SerialInputChecker.recordFailCount();
        assertFalse(OfficialN5Checker.SerialInputChecker.isReachLimit());
        OfficialN5Checker.SerialInputChecker.recordFailCount();
        assertTrue(OfficialN5Checker.SerialInputChecker.isReachLimit());
        OfficialN5Checker.SerialInputChecker.failCount = 0; // the count is static: later tests must not start at the limit
    }

    @Test
    public void daysLeftNeverExceedTheRegisteredPeriod() {
        assertEquals(-1, AuthManager.countRemainingDays("", ""));
        assertTrue(AuthManager.countRemainingDays(day(-400), day(-35)) <= 0);
        // A clock set back before the registration gains no days beyond the period itself.
        assertEquals(30, AuthManager.countRemainingDays(day(100), day(130)));
    }

    @Test
    public void expiredTimeLimitedEditionAsksToRegisterInsteadOfNavigating() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tortafen.hami.std";
        info.versionName = "5.20.0";
        shadowOf(app.getPackageManager()).installPackage(info);
        Activity route = Robolectric.setupActivity(Activity.class);
        ContextWrapper edition = new ContextWrapper(route) {
            @Override
            public String getPackageName() {
                return "com.tortafen.hami.std";
            }
        };
        NaviSettings.RegisterState.setRegisterServerTime(edition, CryptoUtil.base64Encode(day(-400)));
        NaviSettings.RegisterState.setRegisterExpiredTime(edition, CryptoUtil.base64Encode(day(-35)));

        AuthManager.authenticate(edition, false, 0);
        assertEquals(UIVerifyNaviPermission.class.getName(),
                shadowOf(route).getNextStartedActivity().getComponent().getClassName());
    }
}
