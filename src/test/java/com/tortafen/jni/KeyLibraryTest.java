package com.tortafen.jni;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tortafen.utility.MapState;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.auther.AuthManager;
import com.tortafen.utility.auther.LicenseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J041: a stored serial is checked against the key library's hash, and the map version is read from the map DB. */
@RunWith(RobolectricTestRunner.class)
public class KeyLibraryTest {

    @Test
    public void aWellFormedSerialTheKeyLibraryDoesNotGrantIsNoLicenceAndNoMapHasNoVersion() {
        Context context = RuntimeEnvironment.getApplication();
        String serial = "482k913x";
        assertTrue(AuthManager.AuthVerifier.isValidSerial(serial));
        NaviSettings.OfficialRegister.setOfficialRegister(context, "356938035643809", serial, "123456");

        assertFalse(LicenseHelper.checkAuthLicense(context));
        assertNull(MapState.readMapVersion(context));
    }
}
