package com.tortafen.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.info.scenes.Scenes;
import com.tortafen.utility.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Confirming the factory reset puts the common settings back to their defaults. */
@RunWith(RobolectricTestRunner.class)
public class UIFactorySettingConfirmTest {

    @Test
    public void resetRestoresTheDefaults() {
        NaviKing host = Scenes.start();
        SettingsManager.setDefaultNavi(SettingsManager.BUS_NAVI);

        SceneManager.setUIView(R.layout.factory_setting_confirm);
        SceneManager.getView(R.layout.factory_setting_confirm).findViewById(R.id.btn_confirm).performClick();

        assertEquals(SettingsManager.CAR_NAVI, SettingsManager.getDefaultNavi());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
