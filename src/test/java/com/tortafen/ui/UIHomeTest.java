package com.tortafen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.tortafen.CloseActivity;
import com.tortafen.OpeningActivity;
import com.tortafen.localserver.LocalServer;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.info.UIInfoMain;
import com.tortafen.ui.navi.MapViewActivity;
import com.tortafen.ui.settings.UISettingsTotalActivity;
import com.tortafen.utility.shortcut.ShortcutManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The home hub opens search, the map and the settings, and two Back presses close the app. */
@RunWith(RobolectricTestRunner.class)
public class UIHomeTest {

    @Before
    public void localServer() {
        LocalServer.start();
    }

    private static String next(UIHome home, int button) {
        home.findViewById(button).performClick();
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void opensItsScreensAndClosesOnTheSecondBack() {
        UIHome home = Robolectric.buildActivity(UIHome.class).setup().get();
        while (shadowOf(home).getNextStartedActivity() != null) { }

        assertEquals(UIInfoMain.class.getName(), next(home, R.id.btn_search));
        assertEquals(MapViewActivity.class.getName(), next(home, R.id.btn_map));
        assertEquals(UISettingsTotalActivity.class.getName(), next(home, R.id.btn_setting));

        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(CloseActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** A launcher shortcut's "go home" reaches the launcher and waits for home, which takes it (a guest is asked to sign in first). */
    @Test
    public void aLauncherShortcutReachesTheHomeShortcutBranch() {
        try {
            Robolectric.buildActivity(OpeningActivity.class,
                    new Intent(Intent.ACTION_MAIN).putExtra("android.shortcut.naviking", 1)).setup();
            assertTrue(ShortcutManager.isNavigateShortcut());

            UIHome home = Robolectric.buildActivity(UIHome.class).setup().get();
            assertEquals(-1, ShortcutManager.shortcutAction);
            assertEquals(home.getString(R.string.login_dialog_title),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        } finally {
            ShortcutManager.resetShortcutAction();
        }
    }
}
