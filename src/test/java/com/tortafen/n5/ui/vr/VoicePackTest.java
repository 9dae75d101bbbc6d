package com.tortafen.n5.ui.vr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.tortafen.n5.vr.HamiAppsActivity;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.info.scenes.Scenes;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.ListBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The voice pack screens: restore, buy in the carrier store, activation code. They stay unpaid. */
@RunWith(RobolectricTestRunner.class)
public class VoicePackTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The restore screen as VoiceHelper opens it when voice is not owned. */
    private UiVoiceRestore restoreScreen(int naviType) {
        Intent intent = new Intent(app, UiVoiceRestore.class).putExtra("getRestoreVersion", naviType);
        return Robolectric.buildActivity(UiVoiceRestore.class, intent).setup().get();
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Restoring through Google Play finds no purchase: an install error, and voice stays locked. */
    @Test
    public void restoreFindsNoPurchase() throws Exception {
        restoreScreen(1006);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.vr_install_error_msg), shadowOf(dialog).getMessage().toString());
        assertFalse(NaviSettings.isPurchaseVrHaveBuy(app));
    }

    /** On the carrier edition, buying opens the carrier-store purchase, which needs the store app: not there. */
    @Test
    public void carrierStorePurchaseNeedsTheStoreApp() throws Exception {
        DebugHelper.FeatureFlags.flagA = true;
        DebugHelper.FeatureFlags.flagF = true;
        try {
            UiVoiceRestore restore = restoreScreen(1003);
            restore.findViewById(R.id.btn_reinstall_or_register).performClick();
            Intent purchase = shadowOf(restore).getNextStartedActivityForResult().intent;
            assertEquals(HamiAppsActivity.class.getName(), purchase.getComponent().getClassName());

            Robolectric.buildActivity(HamiAppsActivity.class, purchase).setup().get();
            idle();
            assertEquals("HamiApps沒有安裝。", ShadowToast.getTextOfLatestToast());
            assertFalse(NaviSettings.isPurchaseVrHaveBuy(app));
        } finally {
            DebugHelper.FeatureFlags.flagA = false;
            DebugHelper.FeatureFlags.flagF = false;
        }
    }

    /** The register choice opens the code screen, and a code the activation check refuses unlocks nothing. */
    @Test
    public void activationCodeIsChecked() throws Exception {
        UiVoiceRestore restore = restoreScreen(0);
        restore.findViewById(R.id.btn_reinstall_or_register).performClick();
        Intent intent = shadowOf(restore).getNextStartedActivity();
        assertEquals(UiVoiceRegister.class.getName(), intent.getComponent().getClassName());

        UiVoiceRegister register = Robolectric.buildActivity(UiVoiceRegister.class, intent).setup().get();
        EditText code = register.findViewById(R.id.editText);
        code.setText("abc");
        register.findViewById(R.id.register_vr).performClick();
        assertEquals(app.getString(R.string.please_check_input_length), ShadowToast.getTextOfLatestToast());
        code.setText("abcde12345");
        register.findViewById(R.id.register_vr).performClick();
        assertEquals(app.getString(R.string.please_check_input), ShadowToast.getTextOfLatestToast());
        assertFalse(NaviSettings.isPurchaseVrHaveBuy(app));
    }

    /** In NaviKing's old purchase scenes: a pack opened from the purchase list goes back to that list. */
    @Test
    public void packFromTheListGoesBackToTheList() {
        Scenes.start();
        SettingsManager.setInternetTip(1);
        SceneManager.setUIView(R.layout.setting_purchase_list);
        ListBox box = SceneManager.getView(R.layout.setting_purchase_list).findViewById(R.id.list_purchase);
        ((ListView) box.getChildAt(box.getChildCount() - 1)).performItemClick(null, 0, 0);
        assertEquals(R.layout.setting_purchase_detail, SceneManager.getCurrentViewLayoutResId());
        SceneManager.getView(R.layout.setting_purchase_detail).findViewById(R.id.btn_back).performClick();
        assertEquals(R.layout.setting_purchase_list, SceneManager.getCurrentViewLayoutResId());
    }
}
