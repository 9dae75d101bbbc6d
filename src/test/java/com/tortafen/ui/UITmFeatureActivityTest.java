package com.tortafen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.tortafen.localserver.LocalServer;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.info.UIBrowser;
import com.tortafen.ui.login.UILoginMain;
import com.tortafen.utility.NaviSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The promotion pages; a member claims the offer and is sent to the offer's page the server names, anyone else to the login. */
@RunWith(RobolectricTestRunner.class)
public class UITmFeatureActivityTest {

    @Test
    public void memberClaimsTheOfferOthersLogIn() throws Exception {
        String server = LocalServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        UITmFeatureActivity feature = Robolectric.buildActivity(UITmFeatureActivity.class).setup().get();
        View claim = feature.findViewById(R.id.mbutton);
        assertTrue(claim.isShown());
        claim.performClick();
        assertEquals(UILoginMain.class.getName(), shadowOf(feature).getNextStartedActivity().getComponent().getClassName());

        NaviSettings.UserProfile.setLocalkingMemberBasic(RuntimeEnvironment.getApplication(), "m1", "pw");
        claim.performClick();
        AlertDialog claimed = null;
        for (int i = 0; i < 200 && claimed == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            if (latest != null && latest.isShowing() && !(latest instanceof ProgressDialog)) claimed = latest;
            Thread.sleep(10);
        }
        claimed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent shop = shadowOf(feature).getNextStartedActivity();
        assertEquals(UIBrowser.class.getName(), shop.getComponent().getClassName());
        assertEquals(server + "/files/promo/tm-lifetime.htm", shop.getStringExtra("BrowserUrl"));
        assertTrue(feature.isFinishing());
    }

    /** The server cannot be reached: the claim ends in the failure message, not in the offer's dialog. */
    @Test
    public void failedClaimShowsNoOffer() throws Exception {
        String server = LocalServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        NaviSettings.UserProfile.setLocalkingMemberBasic(RuntimeEnvironment.getApplication(), "m1", "pw");
        UITmFeatureActivity feature = Robolectric.buildActivity(UITmFeatureActivity.class).setup().get();
        System.setProperty(LocalServer.PROPERTY, "http://127.0.0.1:1");
        try {
            feature.findViewById(R.id.mbutton).performClick();
            for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
            }
        } finally {
            System.setProperty(LocalServer.PROPERTY, server);
        }
        assertEquals(feature.getString(R.string.all_connect_network_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    }
}
