/*
 * Turns coordinates typed into one of four tabs into a location and opens its info screen. The
 * four tabs take decimal WGS84 degrees, degrees-minutes-seconds, TWD67 X/Y, or a pole id. The
 * selected tab tag is kept in selectedTab and persisted through NaviSettings: onCreate restores it
 * and onResume applies it with switchTab. On search, getCoordinate parses only the fields of the
 * selected tab through CoordinateParser and also builds the display string coordinateText. The
 * click handler then checks that the point lies in the Taiwan range before starting
 * UIInfoLocationOrGPSPhotoInfo. The pole id tab first opens a guide while the first-use flag is
 * still set.
 */
package com.tortafen.ui.info;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.jni.Coordinate;
import com.tortafen.model.GeoPoint;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.CoordinateParser;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.NaviSettings;

public class UIInfoLocation extends BaseActivity {
    private static final String TAG = "UIInfoLocation";
    private TabHost tabHost;

    private EditText wgs84EastInput;
    private EditText wgs84NorthInput;
    private EditText dmsEastDegInput;
    private EditText dmsEastMinInput;
    private EditText dmsEastSecInput;
    private EditText dmsNorthDegInput;
    private EditText dmsNorthMinInput;
    private EditText dmsNorthSecInput;
    private EditText twd67XInput;
    private EditText twd67YInput;
    private EditText poleIdInput;

    Button searchButton;

    /**
     * One of the four tab tags added in initViews; any other value makes getCoordinate return
     * null.
     */
    String selectedTab;
    /**
     * Human-readable form of the last parsed input, set as a side effect of getCoordinate and
     * passed as the auxiliary text of the result screen.
     */
    String coordinateText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tag must be restored here because onResume, which runs after onCreate, switches to
        // it.
        restoreSelectedTab();

        // The keyboard is requested for the decimal east field whatever tab is restored.
        showSoftInput(wgs84EastInput);
    }

    @Override
    public void onPause() {
        super.onPause();

        hideSoftInput(wgs84EastInput);
    }

    void restoreSelectedTab() {
        selectedTab = NaviSettings.getLocationSearchSelTag(UIInfoLocation.this);
    }

    @Override
    public String getPageName() {
        return getString(R.string.ga_page_view_search_location);
    }

    @Override
    public void initViews() {
        super.initViews();

        tabHost = (TabHost) findViewById(R.id.tabhost);

        // setup() must run before addTab on a TabHost that is not hosted by a TabActivity.
        tabHost.setup();

        View tabWgs84Deg = LayoutInflater.from(this).inflate(R.layout.info_location_tab, null);
        TextView wgs84DegTitle = (TextView) tabWgs84Deg.findViewById(R.id.tab_label);
        wgs84DegTitle.setText(R.string.ui_name_info_location_search_wgs84deg);

        View tabWgs84DegMinSec = LayoutInflater.from(this).inflate(R.layout.info_location_tab, null);
        TextView wgs84DegMinSecTitle = (TextView) tabWgs84DegMinSec.findViewById(R.id.tab_label);
        wgs84DegMinSecTitle.setText(R.string.ui_name_info_location_search_wgs84deg_min_sec);

        View tabTwd67 = LayoutInflater.from(this).inflate(R.layout.info_location_tab, null);
        TextView tab1Title = (TextView) tabTwd67.findViewById(R.id.tab_label);
        tab1Title.setText(R.string.ui_name_info_location_search_twd67);

        View tabPoleId = LayoutInflater.from(this).inflate(R.layout.info_location_tab, null);
        TextView tab2Title = (TextView) tabPoleId.findViewById(R.id.tab_label);
        tab2Title.setText(R.string.ui_name_info_location_search_pole_id);

        // Tabs are added in this order; switchTab and setListeners look up indexes through
        // CoordinateParser.tabIndex, so that map must match it.
        tabHost.addTab(tabHost.newTabSpec("tab_wgs84deg").setIndicator(tabWgs84Deg).setContent(R.id.tab_wgs84deg));
        tabHost.addTab(tabHost.newTabSpec("tab_wgs84deg_min_sec").setIndicator(tabWgs84DegMinSec).setContent(R.id.tab_wgs84deg_min_sec));
        tabHost.addTab(tabHost.newTabSpec("tab_twd67").setIndicator(tabTwd67).setContent(R.id.tab_twd67));
        tabHost.addTab(tabHost.newTabSpec("tab_pole_id").setIndicator(tabPoleId).setContent(R.id.tab_pole_id));

        wgs84EastInput = (EditText) findViewById(R.id.location_search_wgs84deg_e);
        wgs84NorthInput = (EditText) findViewById(R.id.location_search_wgs84deg_n);
        dmsEastDegInput = (EditText) findViewById(R.id.location_search_wgs84deg_min_sec__deg_e);
        dmsEastMinInput = (EditText) findViewById(R.id.location_search_wgs84deg_min_sec__min_e);
        dmsEastSecInput = (EditText) findViewById(R.id.location_search_wgs84deg_min_sec__sec_e);
        dmsNorthDegInput = (EditText) findViewById(R.id.location_search_wgs84deg_min_sec__deg_n);
        dmsNorthMinInput = (EditText) findViewById(R.id.location_search_wgs84deg_min_sec__min_n);
        dmsNorthSecInput = (EditText) findViewById(R.id.location_search_wgs84deg_min_sec__sec_n);
        twd67XInput = (EditText) findViewById(R.id.location_search_twd67_x);
        twd67YInput = (EditText) findViewById(R.id.location_search_twd67_y);
        poleIdInput = (EditText) findViewById(R.id.location_search_pole_id);

        searchButton = (Button) findViewById(R.id.button_search);

    }

    private void openPoleIdGuide() {
        boolean isFirstUsePole = NaviSettings.isFirstUsePoleId(UIInfoLocation.this);

        // The guide opens only while the first-use flag is set, and the guide itself clears the
        // flag, so it appears once.
        if (isFirstUsePole) {
            Intent intent = new Intent(UIInfoLocation.this, UIInfoLocationFirstPoleID.class);
            startActivity(intent);
        }
    }

    public void switchTab(String tabTag) {
        if (tabHost != null) {
            // Saves the tag before switching so the choice survives to the next visit; the tag
            // must be a key of tabIndex, otherwise unboxing its missing index throws.
            NaviSettings.setLocationSearchSelTag(UIInfoLocation.this, tabTag);
            tabHost.setCurrentTab(CoordinateParser.tabIndex.get(tabTag));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        switchTab(selectedTab);
    }

    public Coordinate getCoordinate() {
        Coordinate coordinate = null;
        // Only the selected tab's fields are read; an unmatched tag leaves both coordinate and
        // coordinateText unchanged.
        if (selectedTab.equals("tab_wgs84deg")) {
            if (DebugLog.isDebugEnabled()) {
                Log.v(TAG, "TAB_WGS84DEG");
            }
            coordinate = CoordinateParser.parseDecimalCoordinate(wgs84EastInput.getText().toString(), wgs84NorthInput.getText().toString());
            coordinateText = "E " + wgs84EastInput.getText().toString() + ", N " + wgs84NorthInput.getText().toString();
        } else if (selectedTab.equals("tab_wgs84deg_min_sec")) {
            if (DebugLog.isDebugEnabled()) {
                Log.v(TAG, "TAB_WGS84DEG_MIN_SEC");
            }
            coordinate = CoordinateParser.parseDmsCoordinate(
                    dmsEastDegInput.getText().toString(),
                    dmsEastMinInput.getText().toString(),
                    dmsEastSecInput.getText().toString(),
                    dmsNorthDegInput.getText().toString(),
                    dmsNorthMinInput.getText().toString(),
                    dmsNorthSecInput.getText().toString());

            // Example: east fields 121, 30, 15 and north fields 25, 2, 10 give the text E 121° 30'
            // 15", N 25° 2' 10".
            coordinateText = "E " + dmsEastDegInput.getText().toString() + "° " + dmsEastMinInput.getText().toString() + "\' " + dmsEastSecInput.getText().toString() + "\", N " +
                    dmsNorthDegInput.getText().toString() + "° " + dmsNorthMinInput.getText().toString() + "\' " + dmsNorthSecInput.getText().toString() + "\"";
        } else if (selectedTab.equals("tab_twd67")) {
            if (DebugLog.isDebugEnabled()) {
                Log.v(TAG, "TAB_TWD67");
            }
            coordinate = CoordinateParser.parseTwd67Coordinate(twd67XInput.getText().toString(), twd67YInput.getText().toString());
            coordinateText = "X " + twd67XInput.getText().toString() + ", Y " + twd67YInput.getText().toString();
        } else if (selectedTab.equals("tab_pole_id")) {
            if (DebugLog.isDebugEnabled()) {
                Log.v(TAG, "TAB_POLE_ID");
            }
            coordinate = CoordinateParser.findByPoleId(poleIdInput.getText().toString());
            coordinateText = poleIdInput.getText().toString();
        }

        return coordinate;
    }

    @Override
    public void setListeners() {
        searchButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCoordinate must run first because it also sets the coordinateText used below.
                Coordinate coordinate = getCoordinate();
                boolean isInRange = false;

                if (coordinate != null) {
                    GeoPoint geo = GeoPoint.fromCoordinate(coordinate);
                    isInRange = AppUtils.isInTaiwanRange(geo);
                }

                // A parse failure, shown as a null coordinate, gives the invalid-input toast; a
                // parsed point outside the range gives the longer out-of-range toast.
                if (coordinate == null) {
                    showInvalidInputToast();
                } else if (isInRange) {
                    GeoPoint geo = GeoPoint.fromCoordinate(coordinate);
                    String aux = coordinateText;
                    final Intent next = BasePoiInfoActivity.IntentFactory.createWgs84Intent(UIInfoLocation.this, UIInfoLocationOrGPSPhotoInfo.class, geo, aux, 0);
                    startActivity(next);
                } else {
                    showOutOfRangeToast();
                }
            }
        });

        // Each tab click is handled here so the tag is stored in selectedTab and persisted by
        // switchTab, not just shown.
        tabHost.getTabWidget().getChildAt(CoordinateParser.tabIndex.get("tab_wgs84deg")).setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTab = "tab_wgs84deg";
                switchTab(selectedTab);
            }
        });
        tabHost.getTabWidget().getChildAt(CoordinateParser.tabIndex.get("tab_wgs84deg_min_sec")).setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTab = "tab_wgs84deg_min_sec";
                switchTab(selectedTab);
            }
        });
        tabHost.getTabWidget().getChildAt(CoordinateParser.tabIndex.get("tab_twd67")).setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTab = "tab_twd67";
                switchTab(selectedTab);
            }
        });
        tabHost.getTabWidget().getChildAt(CoordinateParser.tabIndex.get("tab_pole_id")).setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guide is started before the switch, so it opens on top of the pole id tab.
                openPoleIdGuide();
                selectedTab = "tab_pole_id";
                switchTab(selectedTab);
            }
        });
    }

    void showInvalidInputToast() {
        // Short toast for input that cannot be parsed.
        Toast.makeText(UIInfoLocation.this, getString(R.string.data_is_not_correct_plz_check_your_input), Toast.LENGTH_SHORT).show();
    }

    void showOutOfRangeToast() {
        // Long toast for a parsed point that lies outside the allowed range.
        Toast.makeText(UIInfoLocation.this, getString(R.string.gps_location_is_out_of_range), Toast.LENGTH_LONG).show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.info_location;
    }

    @Override
    public void onLoadState(Bundle savedInstanceState) {
    }
}
