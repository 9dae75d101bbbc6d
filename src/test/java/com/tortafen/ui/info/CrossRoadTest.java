package com.tortafen.ui.info;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.tortafen.naviking.std.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrossRoadTest {

    /** Two road names search at once (nothing found on the stand-in); one name keeps the hint. */
    @Test
    public void twoRoadNamesSearch() {
        UIInfoIntersection page = Screens.open(UIInfoIntersection.class);
        EditText input = page.findViewById(R.id.editText);
        input.setText("Zhongshan Minsheng");
        Screens.idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.group_hint_nodate).getVisibility());
        input.setText("Zhongshan");
        Screens.idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.group_hint).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.group_hint_nodate).getVisibility());
    }

    /** The city picker's first entry is the whole country, handed back with no city index. */
    @Test
    public void cityPickerWholeCountry() {
        UICityFilterActivity picker = Screens.open(UICityFilterActivity.class);
        GridView grid = picker.findViewById(R.id.gridViewCityFilter);
        grid.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(-1, shadowOf(picker).getResultIntent().getIntExtra("ResultCityIdx", 0));
    }
}
