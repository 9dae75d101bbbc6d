package com.tortafen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.tortafen.naviking.std.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The "no permission" notice, which can only be closed with the app. */
@RunWith(RobolectricTestRunner.class)
public class UIRegisterTest {

    @Test
    public void showsTheNoPermissionNotice() {
        UIRegister screen = Robolectric.buildActivity(UIRegister.class).setup().get();
        AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestDialog();

        assertTrue(notice.isShowing());
        assertEquals(screen.getString(R.string.dlg_msg_no_permission), shadowOf(notice).getMessage().toString());
        assertEquals(screen.getString(R.string.close), notice.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertFalse(shadowOf(notice).isCancelable());
    }
}
