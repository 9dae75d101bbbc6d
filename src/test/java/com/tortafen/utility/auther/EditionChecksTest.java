package com.tortafen.utility.auther;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;

import com.tortafen.Device1License;
import com.tortafen.naviking.std.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Edition checks that unlock without a store: the brand edition, the dispatch-app edition and the NFC tag. */
@RunWith(RobolectricTestRunner.class)
public class EditionChecksTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void otherBrandDeviceIsRefusedWithTheWarning() {
        AlertDialog warning = new AlertDialog.Builder(Robolectric.setupActivity(android.app.Activity.class)).create();
        assertFalse(Device1License.check(app, warning));
        assertTrue(warning.isShowing());
    }

    @Test
    public void dispatchAppEditionWithoutScratchCardIsNotValidated() {
        int status = SoftMobileHelper.checkAuthStatus(app);
        assertEquals(0, status);
        assertFalse(SoftMobileHelper.isAuthSuccess(status));
        assertEquals(app.getString(R.string.soft_mobile_app_not_validate_hint), SoftMobileHelper.getErrorMessage(app, status));
    }

    @Test
    public void nfcTagWithAWrongChecksumUnlocksNothing() {
        Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED, Uri.parse("https://tag.example/n?A1234&0123456789ABCDEF"));
        assertFalse(NfcLicenseHelper.isValidNfcIntent(tag));
        assertFalse(NfcLicenseHelper.isValidNfcIntent(new Intent(Intent.ACTION_VIEW, tag.getData())));
    }
}
