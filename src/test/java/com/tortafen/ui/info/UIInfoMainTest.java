package com.tortafen.ui.info;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.tortafen.naviking.std.R;
import com.tortafen.ui.UIHome;

import com.tortafen.utility.DataDirectoryHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UIInfoMainTest {

    /** Home's search button opens the hub; its grid and buttons open each search. */
    @Test
    public void homeOpensHubAndItsSearches() {
        // the map data that a download leaves
        new File(DataDirectoryHelper.getMapFolderPath(RuntimeEnvironment.getApplication())).mkdirs();
        UIHome home = Screens.open(UIHome.class);
        Screens.tap(home, R.id.btn_search);
        UIInfoMain hub = Screens.follow(home, UIInfoMain.class);
        GridView grid = hub.findViewById(R.id.info_main_gridview);
        Class<?>[] expected = {UIInfoFavTag.class, UIInfoHistory.class, UIInfoAroundQuick.class, UIInfoIntersection.class,
                UIInfoGPSPhoto.class, UIInfoContact.class, UIInfoPhone.class, UIInfoLocation.class};
        // with a map of 2019 or later, the ninth entry is the booking search
        assertEquals(expected.length + 1, grid.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            grid.performItemClick(null, i, i);
            assertEquals(expected[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }
        ((View) hub.findViewById(R.id.btn_keyword_search).getParent()).performClick();
        assertEquals(true, shadowOf(hub).getNextStartedActivity().getBooleanExtra("search_is_poi", false));
        ((View) hub.findViewById(R.id.btn_search_address).getParent()).performClick();
        assertEquals(false, shadowOf(hub).getNextStartedActivity().getBooleanExtra("search_is_poi", true));
        // The booking cell opens the booking category of the kinds file, with its promotion tab
        grid.performItemClick(null, expected.length, expected.length);
        UIInfoSearchKindResult booking = Screens.follow(hub, UIInfoSearchKindResult.class);
        assertEquals("住宿", booking.getTitle().toString());
        assertEquals(2, ((ViewGroup) booking.findViewById(R.id.kind3_layout)).getChildCount());
    }
}
