package com.tortafen.ui.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tortafen.naviking.std.R;
import com.tortafen.utility.NaviSettings;
import com.tortafen.widget.SettingsSelectButtonWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The keyboard picked for the search (the system's or the app's) is stored and shown again. */
@RunWith(RobolectricTestRunner.class)
public class UIPrefSettingKeyboardTest {

    @Test
    public void keyboardChoiceIsStoredAndShown() {
        UIPrefSettingKeyboard page = Robolectric.buildActivity(UIPrefSettingKeyboard.class).setup().get();
        Taps.tap(page.findViewById(R.id.button_system_keyboard));
        assertTrue(NaviSettings.SearchInputState.isSearchInputIsSystem(page));

        UIPrefSettingKeyboard again = Robolectric.buildActivity(UIPrefSettingKeyboard.class).setup().get();
        assertTrue(((SettingsSelectButtonWidget) again.findViewById(R.id.button_system_keyboard)).isChecked());
        Taps.tap(again.findViewById(R.id.button_localking_keyboard));
        assertFalse(NaviSettings.SearchInputState.isSearchInputIsSystem(again));
    }
}
