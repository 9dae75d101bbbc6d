package com.tortafen.ui.info;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import com.tortafen.naviking.std.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UIInfoMainTest {

    /** J056: the search hub's grid offers the eight searches. */
    @Test
    public void hubOffersSearches() {
        UIInfoMain hub = Screens.open(UIInfoMain.class);
        GridView grid = hub.findViewById(R.id.info_main_gridview);
        assertEquals(8, grid.getAdapter().getCount());
    }
}
