package app.license;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import app.license.core.LicenseInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The carrier store's licence rules: what a signed licence must hold, and that an unsigned one is refused. */
@RunWith(RobolectricTestRunner.class)
public class StoreLicenseTest {

    private static LicenseInfo licence(String serviceType, String begin, String end) {
        LicenseInfo info = new LicenseInfo();
        assertTrue(info.parse("<license><packageName>com.example.app</packageName><licenseType>0</licenseType>"
                + "<serviceType>" + serviceType + "</serviceType><IMEI>356938035643809</IMEI>"
                + "<beginTime>" + begin + "</beginTime><endTime>" + end + "</endTime></license>"));
        return info;
    }

    @Test
    public void licenceHoldsOnlyForItsDeviceAppAndTimeWindow() {
        LicenseInfo unlimited = licence("unlimited", "", "");
        assertTrue(unlimited.isValid("com.example.app", "356938035643809", 0));
        assertFalse(unlimited.isValid("com.example.app", "356938035643810", 0));
        assertFalse(unlimited.isValid("com.example.other", "356938035643809", 0));
        assertFalse(unlimited.isValid("com.example.app", "356938035643809", 1));

        assertTrue(licence("time interval", "2000-01-01 00:00:00", "2999-01-01 00:00:00")
                .isValid("com.example.app", "356938035643809", 0));
        assertFalse(licence("time interval", "2000-01-01 00:00:00", "2001-01-01 00:00:00")
                .isValid("com.example.app", "356938035643809", 0));
        assertFalse(licence("time interval", "2000-01-01 00:00:00", "")
                .isValid("com.example.app", "356938035643809", 0));
    }

    @Test
    public void storeAnswerWithoutTheStoreSignatureIsRefused() {
        assertNotNull(LicenseConstants.DSA_PUBLIC_KEY);
        Bundle answer = new Bundle();
        answer.putString(LicenseConstants.EXTRA_LICENSE_DATA, "<license><packageName>"
                + RuntimeEnvironment.getApplication().getPackageName() + "</packageName>"
                + "<serviceType>unlimited</serviceType><IMEI>356938035643809</IMEI></license>");
        answer.putString(LicenseConstants.EXTRA_LICENSE_SIGNATURE, "302c0214" + "00".repeat(20) + "0214" + "00".repeat(20));
        answer.putString(LicenseConstants.EXTRA_IMEI, "356938035643809");
        assertFalse(LicenseService.hasValidLicense(RuntimeEnvironment.getApplication(), answer));
    }
}
