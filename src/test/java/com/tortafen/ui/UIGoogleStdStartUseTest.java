package com.tortafen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.tortafen.naviking.std.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** With no trial granted the trial screen says it is over, lets nobody in, and offers the store. */
@RunWith(RobolectricTestRunner.class)
public class UIGoogleStdStartUseTest {

    @Test
    public void anUngrantedTrialIsOverAndOffersTheStore() {
        UIGoogleStdTrial trial = Robolectric.buildActivity(UIGoogleStdTrial.class).setup().get();
        assertEquals(trial.getString(R.string.google_std_trial_remain_days_over),
                ((TextView) trial.findViewById(R.id.remain_day)).getText().toString());

        trial.findViewById(R.id.btn_start_use_or_close).performClick();
        assertNull(shadowOf(trial).getNextStartedActivity());

        trial.findViewById(R.id.btn_go_to_buy).performClick();
        Intent store = shadowOf(trial).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains("com.tortafen.naviking"));
    }
}
