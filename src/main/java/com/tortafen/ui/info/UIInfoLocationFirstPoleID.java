/*
 * Shows a one-time guide for pole id search. onCreate clears the first-use flag, so UIInfoLocation
 * does not open this guide again, and onBtnFirstPoleIDSearch closes the guide, returning to the
 * search screen.
 */
package com.tortafen.ui.info;

import android.os.Bundle;
import android.view.View;

import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.NaviSettings;

public class UIInfoLocationFirstPoleID extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyScreenSettings(UIInfoLocationFirstPoleID.this);
        NaviSettings.setFirstUsePoleId(UIInfoLocationFirstPoleID.this, false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.info_location_search_pole_first_start;
    }

    @Override
    public void onLoadState(Bundle savedInstanceState) {

    }

    @Override
    public void initViews() {
        super.initViews();
    }

    @Override
    public void setListeners() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Public View-argument handler for the guide's button; finishing is all it does.
     */
    public void onBtnFirstPoleIDSearch(View view){
        finish();
    }

}
