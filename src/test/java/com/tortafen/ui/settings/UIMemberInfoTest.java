package com.tortafen.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tortafen.localserver.LocalServer;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.NaviSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The member page shows the logged-in member; logging out there ends the membership. */
@RunWith(RobolectricTestRunner.class)
public class UIMemberInfoTest {

    @Test
    public void showsTheMemberAndLogsOut() {
        LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        NaviSettings.UserProfile.setLocalkingMemberBasic(app, "0912345678", "secret1");
        NaviSettings.UserProfile.setCacheUserName(app, "Amy");

        UIMemberInfo member = Robolectric.buildActivity(UIMemberInfo.class).setup().get();
        assertEquals("Amy", ((TextView) member.findViewById(R.id.member_name)).getText().toString());

        member.findViewById(R.id.logout).performClick();
        for (Dialog d : ShadowAlertDialog.getShownDialogs()) {
            if (d.isShowing() && member.getString(R.string.ui_dialog_body_logout_comfirm)
                    .equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", MemberHelper.getMemberKey(member));
        UISettingsTotalActivity after = Robolectric.buildActivity(UISettingsTotalActivity.class,
                shadowOf(member).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, after.findViewById(R.id.btn_login_main).getVisibility());
    }

    /** The server cannot be reached while the page refreshes the member's pass. */
    @Test
    public void refreshWithoutAServerClosesItsProgressDialog() throws Exception {
        String server = LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        NaviSettings.UserProfile.setLocalkingMemberBasic(app, "0912345678", "secret1");
        System.setProperty(LocalServer.PROPERTY, "http://127.0.0.1:1");
        try {
            Robolectric.buildActivity(UIMemberInfo.class).setup();
            for (int i = 0; i < 200 && ShadowDialog.getLatestDialog().isShowing(); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.setProperty(LocalServer.PROPERTY, server);
        }
    }
}
