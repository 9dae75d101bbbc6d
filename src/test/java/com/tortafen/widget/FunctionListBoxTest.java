package com.tortafen.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortafen.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The function list of the safety-net friends, as its screens fill it, and the plain list box. */
@RunWith(RobolectricTestRunner.class)
public class FunctionListBoxTest {

    /** A row the list recycles while scrolling shows and carries the friend of its new position. */
    @Test
    public void recycledRowShowsItsNewFriend() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FunctionListBox box = new FunctionListBox(activity, Robolectric.buildAttributeSet().build());
        box.initListData(new ArrayList<ListItem>(Arrays.asList(
                new ListItem(R.drawable.icon_small_friends_online_off, "Amy", "911000001"),
                new ListItem(R.drawable.icon_small_friends_online_off, "Bob", "922000002"))));
        ListView list = (ListView) box.getChildAt(box.getChildCount() - 1);

        View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        assertEquals("922000002", row.getTag());
        assertEquals("Bob", ((TextView) row.findViewById(0x7FFF0004)).getText().toString());
    }

    /** A friend's own unchecked icon shows in a box whose layout gives none. */
    @Test
    public void itemsOwnFunctionIconShowsWhenTheBoxHasNone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FunctionListBox box = new FunctionListBox(activity, Robolectric.buildAttributeSet().build());
        ListItem amy = new ListItem(R.drawable.icon_small_friends_online_off, -1, R.drawable.checkbox_unchecked, -1, "Amy", "911000001");
        amy.setCheckState(FunctionListBox.STATE_UNCHECK);
        box.initListData(new ArrayList<ListItem>(Arrays.asList(amy)));
        ListView list = (ListView) box.getChildAt(box.getChildCount() - 1);

        ImageView icon = (ImageView) list.getAdapter().getView(0, null, list).findViewById(FunctionListBox.ID_FUNCTION_ICON);
        assertEquals(R.drawable.checkbox_unchecked, shadowOf(icon.getDrawable().getCurrent()).getCreatedFromResId());
    }

    /** Filling a box again replaces its list instead of stacking a second one over it. */
    @Test
    public void refilledBoxesKeepOneList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FunctionListBox box = new FunctionListBox(activity, Robolectric.buildAttributeSet().build());
        NewListBox plain = new NewListBox(activity, Robolectric.buildAttributeSet().build());
        for (String id : new String[] {"911000001", "922000002"}) {
            box.initListData(new ArrayList<ListItem>(Arrays.asList(new ListItem(R.drawable.icon_small_friends_online_off, "Amy", id))));
            plain.initListData(new ArrayList<ListItem>(Arrays.asList(new ListItem(R.drawable.icon_small_friends_online_off, "Amy", id))));
        }

        assertEquals(1, box.getChildCount());
        assertEquals(1, plain.getChildCount());
        ListView list = (ListView) box.getChildAt(0);
        assertEquals("922000002", list.getAdapter().getView(0, null, list).getTag());
    }

    /** The plain list box takes its rows. */
    @Test
    public void newListBoxTakesItsRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NewListBox box = new NewListBox(activity, Robolectric.buildAttributeSet().build());
        box.initListData(new ArrayList<ListItem>(Arrays.asList(new ListItem(R.drawable.icon_small_friends_online_off, "Amy", "911000001"))));
        ListView list = (ListView) box.getChildAt(0);

        assertEquals("Amy", ((TextView) list.getAdapter().getView(0, null, list).findViewById(NewListBox.ID_TXT_1)).getText().toString());
    }
}
