package com.tortafen.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.os.Looper;
import android.widget.EditText;

import com.tortafen.localserver.LocalServer;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.auther.OfficialN5Checker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A serial goes to the licence server, which refuses it: no registration, the retry dialog. */
@RunWith(RobolectricTestRunner.class)
public class UIRegisterRemindTest {

    @After
    public void edition() {
        DebugHelper.FeatureFlags.flagA = DebugHelper.FeatureFlags.flagC = false;
    }

    @Test
    public void aRefusedSerialRegistersNothing() throws Exception {
        LocalServer.start();
        DebugHelper.FeatureFlags.flagA = DebugHelper.FeatureFlags.flagC = true; // the serial edition (1000)
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
        UIRegisterRemind register = Robolectric.buildActivity(UIRegisterRemind.class).setup().get();

        ((EditText) register.findViewById(R.id.editText)).setText("AB12CD34");
        register.findViewById(R.id.btnConfirm).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == progress; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(ShadowDialog.getLatestDialog() != progress && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(OfficialN5Checker.RegistrationChecker.isOfficialRegistered(register));
        assertNull(shadowOf(register).getNextStartedActivity());
    }
}
