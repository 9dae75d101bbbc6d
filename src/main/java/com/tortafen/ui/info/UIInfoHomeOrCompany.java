/*
 * Lets the user set the home or office location, choosing the title, icon and button texts through
 * isHome. The address button opens the UIInfoMain chooser with a setting label. The location
 * button stores the current position through NaviSettings and closes the screen.
 */
package com.tortafen.ui.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.model.GeoPoint;
import com.tortafen.navi.PoiSearch;
import com.tortafen.navi.jni.EvvovoApi;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.LocationService;
import com.tortafen.utility.NaviSettings;

public class UIInfoHomeOrCompany extends BaseActivity {

    private Button addButton, locateButton;
    private TextView emptyText, explainText;
    private ImageView icon;

    /**
     * The EntryType extra picks home or office. CLEAR_TOP finishes any activities above an
     * existing copy of the target in the task instead of stacking another copy.
     */
    public static Intent createIntent(
            Context context, Class<? extends Activity> activity, int entryType) {
        Intent intent = new Intent(context, activity);
        intent.putExtra("EntryType", entryType);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyLabels();
    }

    @Override
    public String getPageTitle() {
        // Uses the same isHome test as applyLabels, so the page title name matches the labels
        // shown.
        if (isHome())
            return getString(R.string.ga_page_view_pref_home_setting);
        else
            return getString(R.string.ga_page_view_pref_office_setting);
    }

    @Override
    public void readIntentExtras(Bundle intentExtras) {
    }

    @Override
    public void findViews() {
        super.findViews();
        icon = (ImageView) findViewById(R.id.my_type_icon);
        addButton = (Button) findViewById(R.id.btn_input_addr);
        locateButton = (Button) findViewById(R.id.btn_set_current_location);
        emptyText = (TextView) findViewById(R.id.tv_not_set_yet);
        explainText = (TextView) findViewById(R.id.tv_more_explain);
    }

    @Override
    public void bindListeners() {

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = UIInfoMain.createIntentWithLabel(UIInfoHomeOrCompany.this,
                        R.string.ui_name_home_search_choose_setting);
                // SINGLE_TOP reuses UIInfoMain when it is already on top instead of starting a
                // second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        locateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCurrentLocation();
            }
        });
    }

    /**
     * Saves the current position as home or office with the values a chosen place's page saves
     * for a position (BasePoiInfoActivity's goto listener), then goes back to the menu.
     */
    void saveCurrentLocation() {
        GeoPoint here = LocationService.getCurrentGeoPoint(this);
        // NaviSettings receives map coordinates, so the WGS84 fix is converted first. The fix's
        // display string is stored as both the name and the address.
        Point point = EvvovoApi.convertWgs84LonLatToMap(here);
        String address = here.toDisplayString();
        String region = PoiSearch.AddressFormatter.getAddressForLocation(here);
        if (isHome())
            NaviSettings.setHomeLocation(this, 1, address, address, region, point.x, point.y, 0);
        else
            NaviSettings.setOfficeLocation(this, 1, address, address, region, point.x, point.y, 0);
        finish();
    }

    boolean isHome() {
        // Entry types 1 and 2 mean home; every other value, including 0, is treated as office.
        return entryType == 1 ||
                entryType == 2;
    }

    private void applyLabels() {
        // Needs the views set by findViews and a non-null action bar before it runs.
        if (isHome()) {
            getActionBar().setTitle(R.string.ui_name_login_go_home);
            icon.setImageResource(R.drawable.icon_home);
            addButton.setText(R.string.ui_btn_set_home_addr);
            locateButton.setText(R.string.ui_btn_set_current_loc_to_home);
            emptyText.setText(R.string.ui_tv_not_set_home_yet);
            explainText.setText(R.string.ui_tv_home_info);

        } else {
            getActionBar().setTitle(R.string.ui_name_login_go_to_company);
            icon.setImageResource(R.drawable.icon_office);
            addButton.setText(R.string.ui_btn_set_company_addr);
            locateButton.setText(R.string.ui_btn_set_current_loc_to_company);
            emptyText.setText(R.string.ui_tv_not_set_company_yet);
            explainText.setText(R.string.ui_tv_company_info);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.info_home_or_company;
    }

}
