package com.tortafen.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.tortafen.NaviKing;
import com.tortafen.naviking.std.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The disclaimer comes first; agreeing starts the app, and later starts skip the disclaimer. */
@RunWith(RobolectricTestRunner.class)
public class UIDeclareActivityTest {

    @Test
    public void agreeingStartsTheAppAndIsRemembered() {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(UIDeclareActivity.class.getName(), UIDeclareActivity.getLaunchIntent(app).getComponent().getClassName());

        UIDeclareActivity declare = Robolectric.buildActivity(UIDeclareActivity.class).setup().get();
        declare.findViewById(R.id.btn_agree).performClick();

        assertEquals(NaviKing.class.getName(), shadowOf(declare).getNextStartedActivity().getComponent().getClassName());
        assertEquals(NaviKing.class.getName(), UIDeclareActivity.getLaunchIntent(app).getComponent().getClassName());
    }
}
