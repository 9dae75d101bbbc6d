package com.tortafen.ui.settings;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.os.Looper;

import com.tortafen.localserver.LocalServer;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.NaviSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** A licence transfer that the licence server does not accept is reported as failed. */
@RunWith(RobolectricTestRunner.class)
public class UiOfficeLicenseTransferTest {

    @Test
    public void refusedTransferIsReported() throws Exception {
        LocalServer.start();
        UiOfficeLicenseTransfer page = Robolectric.buildActivity(UiOfficeLicenseTransfer.class).setup().get();
        NaviSettings.UserProfile.setLocalkingMemberBasic(page, "0912345678", "secret1");
        page.findViewById(R.id.btn_request_license_transfer).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(page.getString(R.string.license_transfer_fail_msg), ShadowToast.getTextOfLatestToast());
    }
}
