package com.tortafen.ui.info;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.tortafen.naviking.std.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneSearchTest {

    /** The page opens without the no-data view; a typed number is searched at once (the stand-in knows none); clearing it brings the hint back. */
    @Test
    public void numberSearchesAndClears() {
        UIInfoPhone page = Screens.open(UIInfoPhone.class);
        EditText input = page.findViewById(R.id.editText);
        assertEquals(View.GONE, page.findViewById(R.id.group_no_data).getVisibility());
        input.setText("0223456789");
        Screens.idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.group_no_data).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.listView).getVisibility());
        input.setText("");
        Screens.idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.group_hint_text).getVisibility());
    }
}
