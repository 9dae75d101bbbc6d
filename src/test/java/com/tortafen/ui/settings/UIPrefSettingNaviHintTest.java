package com.tortafen.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CompoundButton;

import com.tortafen.naviking.std.R;
import com.tortafen.utility.NaviSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A navigation hint turned off in its page is stored under its key and shown off again. */
@RunWith(RobolectricTestRunner.class)
public class UIPrefSettingNaviHintTest {

    @Test
    public void tmcHintIsStoredAndShown() {
        UIPrefSettingNaviHint hints = Robolectric.buildActivity(UIPrefSettingNaviHint.class).setup().get();
        Taps.tap(hints.findViewById(R.id.btn_tmc));
        Intent page = shadowOf(hints).getNextStartedActivity();
        assertEquals(UIPrefSettingNaviCommonPage.class.getName(), page.getComponent().getClassName());

        UIPrefSettingNaviCommonPage tmc = Robolectric.buildActivity(UIPrefSettingNaviCommonPage.class, page).setup().get();
        tmc.findViewById(R.id.switch_navi_hint).findViewById(R.id.linearLayout_parent).performClick();
        assertFalse(NaviSettings.isShowTmcView());

        UIPrefSettingNaviCommonPage again = Robolectric.buildActivity(UIPrefSettingNaviCommonPage.class, page).setup().get();
        assertFalse(((CompoundButton) again.findViewById(R.id.switch_navi_hint).findViewById(R.id.switch_enabled)).isChecked());
    }
}
