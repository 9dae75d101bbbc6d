package com.tortafen.ui.info;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.tortafen.naviking.std.R;
import com.tortafen.utility.NaviSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AroundTest {

    /** Nearby categories come from the kinds file, each opens its results, the last cell all categories. */
    @Test
    public void categoriesOpenResultsAndMore() {
        UIInfoAroundQuick page = Screens.open(UIInfoAroundQuick.class);
        GridView grid = page.findViewById(R.id.group_gridview_category);
        assertEquals(12, grid.getAdapter().getCount());
        grid.performItemClick(null, 2, 2);
        Intent kind = shadowOf(page).getNextStartedActivity();
        assertEquals(UIInfoSearchKindResult.class.getName(), kind.getComponent().getClassName());
        assertEquals("住宿", kind.getStringExtra("kind_name"));
        grid.performItemClick(null, 11, 11);
        assertEquals(UIInfoAroundAll.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /** On a fresh start (no settings screen opened yet) a category's sub-category grid opens, two columns while the fixed cameras show. */
    @Test
    public void subCategoriesOpenOnAFreshStart() {
        NaviSettings.settingsPrefs = null;
        RuntimeEnvironment.getApplication().onCreate(); // the app's start, as a new process runs it
        UIInfoAroundQuick quick = Screens.open(UIInfoAroundQuick.class);
        UiInfoAroundAllSubCate sub = Screens.open(UiInfoAroundAllSubCate.class, UiInfoAroundAllSubCate.newIntent(quick, -1, -1, 1));
        assertEquals(2, ((GridView) sub.findViewById(R.id.gridViewCityFilter)).getNumColumns());
    }
}
