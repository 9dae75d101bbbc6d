package com.tortafen;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.View;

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
}
