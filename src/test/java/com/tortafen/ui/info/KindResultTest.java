package com.tortafen.ui.info;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;

import com.tortafen.naviking.std.R;

import com.tortafen.utility.DataDirectoryHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class KindResultTest {

    /** A category's results page searches it around the position; with nothing found it says so. */
    @Test
    public void categoryWithNothingFoundSaysSo() {
        // the map data that a download leaves
        new File(DataDirectoryHelper.getMapFolderPath(RuntimeEnvironment.getApplication())).mkdirs();
        UIInfoAroundQuick from = Robolectric.buildActivity(UIInfoAroundQuick.class).get();
        UIInfoSearchKindResult page = Screens.open(UIInfoSearchKindResult.class,
                UIInfoSearchKindResult.KindResultIntents.createIntent(from, "餐飲", -1, -1, false));
        Screens.waitUntil(() -> page.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_data_hint).getVisibility());
    }

    /** The around grid's parking category is taken for parking: with nothing found it says no parking lot is near. */
    @Test
    public void parkingCategoryWithNothingFoundSaysNoParking() {
        new File(DataDirectoryHelper.getMapFolderPath(RuntimeEnvironment.getApplication())).mkdirs();
        UIInfoAroundQuick around = Screens.open(UIInfoAroundQuick.class);
        ((GridView) around.findViewById(R.id.group_gridview_category)).performItemClick(null, 8, 8);
        UIInfoSearchKindResult page = Screens.follow(around, UIInfoSearchKindResult.class);
        Screens.waitUntil(() -> page.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_parking_data_hint).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.no_data_hint).getVisibility());
    }
}
