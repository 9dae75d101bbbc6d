package com.tortafen.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.tortafen.localserver.LocalServer;
import com.tortafen.navi.SettingEngine;
import com.tortafen.ui.login.AccountTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Member reminders and the settings kept in the member's cloud copy. */
@RunWith(RobolectricTestRunner.class)
public class MemberHelperTest {

    /** A guest is reminded to log in once; a member never. */
    @Test
    public void guestIsRemindedOnceMemberNever() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(MemberHelper.shouldShowLogin(activity));
        MemberHelper.loginIfNeeded(activity, 11, false);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(MemberHelper.shouldShowLogin(activity));

        NaviSettings.setShowRegisterEveryStart(activity, true);
        NaviSettings.UserProfile.setLocalkingMemberBasic(activity, "member01", "secret");
        assertTrue(MemberHelper.isMember(activity));
        assertFalse(MemberHelper.shouldShowLogin(activity));
    }

    /** The settings sent to the cloud copy are the ones set here, and applying that copy sets them again. */
    @Test
    public void settingsComeBackFromTheCloudCopy() throws Exception {
        Context context = Robolectric.buildActivity(Activity.class).setup().get();
        SettingEngine.TrafficView.saveTmcView(context, false);
        JSONObject sent = new JSONObject(SyncSettingsHelper.getSettingsJson(context, false));
        assertFalse(sent.getJSONArray("input_datas").getJSONObject(0).getBoolean(SettingEngine.TrafficView.tmcViewKey));
        assertEquals(0, new JSONObject(SyncSettingsHelper.getSettingsJson(context, true)).getJSONArray("input_datas").length());

        SettingEngine.TrafficView.saveTmcView(context, true);
        assertTrue(SyncSettingsHelper.applySettings(context, sent.getJSONArray("input_datas")));
        assertFalse(SettingEngine.TrafficView.isTmcView(context));
    }

    /** Navigating in the background, switched off in the cloud copy, is off again once that copy is applied. */
    @Test
    public void navigatingInBackgroundComesBackFromTheCloudCopy() throws Exception {
        Context context = Robolectric.buildActivity(Activity.class).setup().get();
        JSONObject sent = new JSONObject(SyncSettingsHelper.getSettingsJson(context, false));
        sent.getJSONArray("input_datas").getJSONObject(0).put("naviInBackground", false);
        assertTrue(SyncSettingsHelper.applySettings(context, sent.getJSONArray("input_datas")));
        assertFalse(SettingEngine.MiscSettings.isNaviInBackground());
    }

    /** The office sent to the member's cloud copy comes back to the device at the next login. */
    @Test
    public void officeComesBackFromTheCloudAtLogin() throws Exception {
        LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AccountTest.register("0912000023", "office23");
        NaviSettings.setOfficeLocation(app, 1, "Office Road 1", "Office", "Taipei", 300000, 2700000, 7);
        MemberHelper.syncChangedData(app);
        AccountTest.waitUntil(() -> !MemberHelper.isHomeOfficeChanged(app));

        AccountTest.logOut();
        NaviSettings.setOfficeLocation(app, -1, "", "", "", 0, 0, 0);
        assertTrue(AccountTest.logIn("0912000023", "office23"));
        AccountTest.waitUntil(() -> NaviSettings.getOfficeLocation(app).longitude == 300000);
        assertEquals("Office", NaviSettings.getOfficeLocation(app).name);
        assertEquals(2700000, NaviSettings.getOfficeLocation(app).latitude);
    }
}
