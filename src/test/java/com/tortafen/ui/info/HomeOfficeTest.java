package com.tortafen.ui.info;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import com.tortafen.naviking.std.R;
import com.tortafen.ui.UIHome;
import com.tortafen.ui.UIMap;
import com.tortafen.utility.NaviSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeOfficeTest {


    /** J071: a saved office shows its name on the info page and goes to the map at its point. */
    @Test
    public void savedOfficeShowsAndGoes() {
        NaviSettings.setOfficeLocation(RuntimeEnvironment.getApplication(), 1, "Office Road 1", "Office", "Taipei", 300000, 2700000, 7);
        UIInfoHomeOrCompanyInfo info = Screens.open(UIInfoHomeOrCompanyInfo.class,
                UIInfoHomeOrCompanyInfo.createIntent(RuntimeEnvironment.getApplication(), UIInfoHomeOrCompanyInfo.class, "Office Road 1", "Taipei", 3));
        Button go = info.findViewById(R.id.btn_view_map);
        assertEquals("Office", go.getText().toString());
        go.performClick();
        Screens.follow(info, UIMap.class);
    }
}
