package com.tortafen.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tortafen.naviking.std.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The about page opens the declaration page. */
@RunWith(RobolectricTestRunner.class)
public class UIAboutNaviKingTest {

    @Test
    public void opensTheDeclaration() {
        UIAboutNaviKing about = Robolectric.buildActivity(UIAboutNaviKing.class).setup().get();
        about.findViewById(R.id.useDeclare).performClick();
        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(UIAboutNaviKingDeclare.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(UIAboutNaviKingDeclare.class, next).setup();
    }
}
