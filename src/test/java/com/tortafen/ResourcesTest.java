package com.tortafen;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.tortafen.ads.AdResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest, aapt's resource table and Robolectric meet: a layout of the app inflates through its R. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void inflatesAnAppLayoutThroughBothRClasses() {
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(com.tortafen.naviking.std.R.layout.activity_route_list, null);
        assertNotNull(root.findViewById(R.id.listViewTbt));
    }

    @Test
    public void idsTheAdCodeHoldsAsNumbersLoad() {
        // the skip-ad countdown slides in with this animation (type 0x01, where aapt v1 could only put attr)
        assertNotNull(AnimationUtils.loadAnimation(RuntimeEnvironment.getApplication(), AdResources.Animations.trans_left));
        assertNotNull(LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(AdResources.Layouts.dialog_progress, null));
    }
}
