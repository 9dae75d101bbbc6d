package com.tortafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Missing permissions are asked for; once the user grants them the app starts over. */
@RunWith(RobolectricTestRunner.class)
public class UiPermissionActivityTest {

    @Test
    public void asksForThePermissionsThenRestarts() {
        Application app = RuntimeEnvironment.getApplication();
        UiPermissionActivity activity = Robolectric.buildActivity(UiPermissionActivity.class).setup().get();

        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(asked);
        int[] granted = new int[asked.length];
        activity.onRequestPermissionsResult(100, asked, granted);

        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpeningActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
