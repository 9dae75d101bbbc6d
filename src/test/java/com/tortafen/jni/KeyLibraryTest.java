package com.tortafen.jni;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.auther.AuthManager;
import com.tortafen.utility.auther.LicenseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A stored serial is checked against the key library's hash. */
@RunWith(RobolectricTestRunner.class)
public class KeyLibraryTest {

    @Test
    public void aWellFormedSerialTheKeyLibraryDoesNotGrantIsNoLicence() {
        Context context = RuntimeEnvironment.getApplication();
        String serial = "482k913x";
        assertTrue(AuthManager.AuthVerifier.isValidSerial(serial));
        NaviSettings.OfficialRegister.setOfficialRegister(context, "356938035643809", serial, "123456");

        assertFalse(LicenseHelper.checkAuthLicense(context));
    }
}
