package com.tortafen.ui.info;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ViewFlipper;

import com.tortafen.naviking.std.R;
import com.tortafen.ui.UiInfoPoiSearchList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeywordSearchTest {

    /** The first keyword search shows its help once, then searches as the user types and lists the results. */
    @Test
    public void firstUseHelpThenSearch() {
        UIInfoMain hub = Robolectric.buildActivity(UIInfoMain.class).get();
        Intent first = UiInfoPoiSearch.createPoiSearchIntent(hub);
        assertEquals(UIInfoSearchDemo.class.getName(), first.getComponent().getClassName());
        UIInfoSearchDemo demo = Screens.open(UIInfoSearchDemo.class, first);
        Screens.tap(demo, R.id.btn_start);
        UiInfoPoiSearch search = Screens.follow(demo, UiInfoPoiSearch.class);
        assertEquals(UiInfoPoiSearch.class.getName(), UiInfoPoiSearch.createPoiSearchIntent(hub).getComponent().getClassName());

        ((EditText) search.findViewById(R.id.editText)).setText("Lake Cafe");
        Screens.idle();
        // The engine stand-in finds nothing: the suggestion area says so.
        ViewFlipper suggestions = search.findViewById(R.id.viewFlipperSuggest);
        assertEquals(R.id.text_suggest_hint, suggestions.getCurrentView().getId());
        Screens.tap(search, R.id.btn_search);
        Intent list = shadowOf(search).getNextStartedActivity();
        assertEquals(UiInfoPoiSearchList.class.getName(), list.getComponent().getClassName());
    }
}
