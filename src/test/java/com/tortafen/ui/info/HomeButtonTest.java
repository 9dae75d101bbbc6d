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
public class HomeButtonTest {

    /** With no home saved, home's button opens the setup page, which sends the user to pick one. */
    @Test
    public void unsetHomeOpensSetup() {
        // The user once ticked "don't ask again" on the login reminder.
        NaviSettings.setSelectedCheckboxRegister(RuntimeEnvironment.getApplication(), true);
        UIHome home = Screens.open(UIHome.class);
        Screens.tap(home, R.id.btn_gohome);
        UIInfoHomeOrCompany setup = Screens.follow(home, UIInfoHomeOrCompany.class);
        assertEquals(setup.getString(R.string.ui_btn_set_home_addr), ((Button) setup.findViewById(R.id.btn_input_addr)).getText().toString());
        Screens.tap(setup, R.id.btn_input_addr);
        Screens.follow(setup, UIInfoMain.class);
    }
}
