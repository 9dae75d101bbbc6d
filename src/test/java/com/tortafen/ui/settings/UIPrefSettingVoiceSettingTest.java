package com.tortafen.ui.settings;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.tortafen.navi.SettingEngine;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.info.scenes.Scenes;
import com.tortafen.utility.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The navigation voice switch of the voice page is stored and shown again. */
@RunWith(RobolectricTestRunner.class)
public class UIPrefSettingVoiceSettingTest {

    @Test
    public void voiceSwitchIsStoredAndShown() {
        UIPrefSettingVoiceSetting page = Robolectric.buildActivity(UIPrefSettingVoiceSetting.class).setup().get();
        boolean before = SettingEngine.NavigationVoice.readNavigationVoice(page);
        page.findViewById(R.id.switch_widget_voice_mute).findViewById(R.id.linearLayout_parent).performClick();
        assertEquals(!before, SettingEngine.NavigationVoice.readNavigationVoice(page));

        UIPrefSettingVoiceSetting again = Robolectric.buildActivity(UIPrefSettingVoiceSetting.class).setup().get();
        assertEquals(!before, ((CompoundButton) again.findViewById(R.id.switch_widget_voice_mute).findViewById(R.id.switch_enabled)).isChecked());
    }

    /** In NaviKing's old voice scene: the language selector offers each guidance voice; left of the first is English. */
    @Test
    public void oldSceneOffersTheEnglishVoice() {
        Scenes.start();
        SceneManager.setUIView(R.layout.routing_voice_display);
        ViewGroup selector = SceneManager.getView(R.layout.routing_voice_display).findViewById(R.id.car_selector_voice);
        selector.getChildAt(0).performClick();
        assertEquals(SettingsManager.LANG_VOICE_ENGLISH, SettingsManager.getLangVoice());
    }
}
