package com.tortafen.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import java.io.File;

import com.tortafen.localserver.LocalServer;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.UIHome;
import com.tortafen.ui.info.scenes.Scenes;
import com.tortafen.utility.ad_activity.AdScheduler;
import com.tortafen.utility.prefs.AirwavesAdManager;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.DataDirectoryHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowAlertDialog;

/** Each settings row opens its screen; the update-check switch is stored and shown again. */
@RunWith(RobolectricTestRunner.class)
public class UISettingsTotalActivityTest {

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        UISettingsTotalActivity settings = Robolectric.buildActivity(UISettingsTotalActivity.class).setup().get();
        Object[][] rows = {
                {R.id.btn_openUIPrefSettingNaviHint, UIPrefSettingNaviHint.class},
                {R.id.btn_openUIPrefSettingMapDisplaySetting, UIPrefSettingMapDisplaySetting.class},
                {R.id.btn_openUIPrefSettingDefaultRoutingMode, UIPrefSettingDefaultRoutingMode.class},
                {R.id.btn_userSelectedGpsLocationMethod, UIPrefSettingGps.class},
                {R.id.btn_setting_voice, UIPrefSettingVoiceSetting.class},
                {R.id.btn_setting_home_cut, UIPrefSettingHomeShortcut.class},
                {R.id.btn_setting_ad_theme, UIPrefSettingTheme.class},
                {R.id.btn_contact_us, UIContactCustomerService.class},
                {R.id.btn_about_naviking, UIAboutNaviKing.class},
                {R.id.btn_license_transfer, UiOfficeLicenseTransfer.class}};
        for (Object[] row : rows) {
            Taps.tap(settings.findViewById((Integer) row[0]));
            Intent next = shadowOf(settings).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
            assertNotNull(Robolectric.buildActivity((Class<? extends Activity>) row[1], next).setup().get());
        }
    }

    /** Resetting the settings fetches the sponsored activities' time windows; the theme row and the voice-ad switch then show. */
    @Test
    public void resetFetchesTheAdWindows() throws Exception {
        LocalServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        UISettingsTotalActivity settings = Robolectric.buildActivity(UISettingsTotalActivity.class).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.btn_setting_ad_theme).getVisibility());
        settings.findViewById(R.id.button_recovery_value).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertAdWindowsShow();
    }

    /**
     * A fresh start, with no reset, fetches them too, the answer coming after home's first show; the voice-ad
     * page then shows the voice theme's switch, and home, shown again, its ad art and the voice theme's background.
     */
    @Test
    public void startFetchesTheAdWindows() throws Exception {
        new File(DataDirectoryHelper.getMapFolderPath(RuntimeEnvironment.getApplication())).mkdirs(); // the voice theme needs map data
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        PausedExecutorService web = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(web);
        Scenes.start();
        ActivityController<UIHome> home = Robolectric.buildActivity(UIHome.class).setup();
        web.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        home.pause();
        UIPrefSettingVoiceAdActivity voiceAds = Robolectric.buildActivity(UIPrefSettingVoiceAdActivity.class).setup().get();
        assertEquals(View.VISIBLE, voiceAds.findViewById(R.id.switch_widget_voice_ad_airwaves).getVisibility());
        ImageView background = home.resume().get().findViewById(R.id.background_image);
        assertEquals(R.drawable.mainmenu_bg_airwave, shadowOf(background.getDrawable()).getCreatedFromResId());
        ImageView goHome = home.get().findViewById(R.id.btn_gohome);
        assertEquals(R.drawable.button_uihome_gohome_ad, shadowOf(goHome.getDrawable()).getCreatedFromResId());
        assertAdWindowsShow();
    }

    private static void assertAdWindowsShow() throws InterruptedException {
        for (int i = 0; i < 200 && !AdScheduler.AdTimeWindow.isAvailable(RuntimeEnvironment.getApplication()); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        UISettingsTotalActivity again = Robolectric.buildActivity(UISettingsTotalActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.btn_setting_ad_theme).getVisibility());
        UIPrefSettingVoiceSetting voice = Robolectric.buildActivity(UIPrefSettingVoiceSetting.class).setup().get();
        assertEquals(View.VISIBLE, voice.findViewById(R.id.btn_setting_for_ad_activity).getVisibility());
        // the navigation voice ad's switch
        UIPrefSettingVoiceAdActivity voiceAds = Robolectric.buildActivity(UIPrefSettingVoiceAdActivity.class).setup().get();
        assertEquals(View.VISIBLE, voiceAds.findViewById(R.id.switch_widget_voice_ad_mcdonald).getVisibility());
        AirwavesAdManager.resetChecked();
    }

    @Test
    public void updateCheckIsStoredAndShown() {
        UISettingsTotalActivity settings = Robolectric.buildActivity(UISettingsTotalActivity.class).setup().get();
        View row = settings.findViewById(R.id.switch_update_check);
        boolean before = NaviSettings.getMapUpdateCheck(settings);
        row.findViewById(R.id.linearLayout_parent).performClick();
        assertEquals(!before, NaviSettings.getMapUpdateCheck(settings));

        UISettingsTotalActivity again = Robolectric.buildActivity(UISettingsTotalActivity.class).setup().get();
        CompoundButton shown = again.findViewById(R.id.switch_update_check).findViewById(R.id.switch_enabled);
        assertEquals(!before, shown.isChecked());
    }
}
