/*
 * Shows the saved home or office location and starts navigation to it. bindView, run from
 * onCreate, loads the stored HomeShortcutInfo for home when entry type is 2 and for office
 * otherwise, then labels the button. navigateTo and getRouteItem both read that same favorite, so
 * they depend on bindView having run. The extra menu item opens the settings chooser. The base
 * activity's share, POI id and target hooks return null here.
 */
package com.tortafen.ui.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.model.FavoriteItem;
import com.tortafen.model.TargetPoint;
import com.tortafen.navi.PoiSearch;
import com.tortafen.navi.jni.EvvovoApi;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.UIMap;
import com.tortafen.ui.settings.HomeShortcutInfo;
import com.tortafen.utility.NaviSettings;

import kr.co.evvovo.engine.struct.NDB_RESULT;

public class UIInfoHomeOrCompanyInfo extends PoiInfoActivity {

    ImageView iconImage;
    TextView nameText, addressText, distanceText;
    ImageView directionImage;
    RelativeLayout itemLayout;
    Button viewMapButton;
    HomeShortcutInfo favorite;
    String address;
    /**
     * Fixed text returned by getPageTitle for both home and office.
     */
    String defaultTitle="家或公司設定";

    /**
     * Packs the address, region label and entry type as extras. CLEAR_TOP brings forward an
     * existing copy of the target and finishes the activities above it.
     */
    public static Intent createIntent(
            Context context, Class<? extends Activity> activity, String addr, String label, int entryType) {
        Intent intent = new Intent(context, activity);
        intent.putExtra("homeOrCompanyAddr", addr);
        intent.putExtra("homeOrCompanyRegion", label);
        intent.putExtra("EntryType", entryType);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same id is matched in onOptionsItemSelected to open the settings chooser.
        addMenuItem(65536);
        hideActionView();
        bindView();

    }

    private void hideActionView() {
        // favoriteButton may be null; INVISIBLE hides it but keeps its space in the layout.
        if (favoriteButton != null)
            favoriteButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == 65536){
            openSettings();
        }
        return true;
    }

    public void openSettings() {

        Intent intent = UIInfoMain.createIntentWithLabel(this,R.string.ui_name_home_search_choose_setting);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // resetNaviAction runs before each activity this screen starts, both here and in
        // startNavigation.
        resetNaviAction();
        startActivity(intent);

    }

    @Override
    public void findViews() {
        super.findViews();
        viewMapButton = (Button)findViewById(R.id.btn_view_map);
        nameText = (TextView)findViewById(R.id.item_poi_name);
        distanceText = (TextView)findViewById(R.id.item_poi_distance);
        addressText = (TextView)findViewById(R.id.item_poi_address);
        iconImage = (ImageView)findViewById(R.id.item_poi_icon);
        directionImage = (ImageView)findViewById(R.id.item_poi_image_direction);
        itemLayout = (RelativeLayout)findViewById(R.id.item_poi_layout);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();

    }

    private void bindView() {

        hideDistance();
        if (entryType==2) {
            favorite = NaviSettings.getHomeLocation(this);
            iconImage.setImageResource(R.drawable.icon_poi_home_small);
            nameText.setText(R.string.ui_tv_home);
        }
        else {
            favorite = NaviSettings.getOfficeLocation(this);
            nameText.setText(R.string.ui_tv_company);
            iconImage.setImageResource(R.drawable.icon_poi_office_small);
        }
        addressText.setText(favorite.address);
        // An empty name falls back to the address. This text is both the button label and the
        // name searched in navigateTo.
        address = favorite.name.length()==0? favorite.address:favorite.name;
        viewMapButton.setText(address);
        viewMapButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                navigateTo(address);

            }
        });
    }

    void hideDistance() {
        distanceText.setVisibility(View.INVISIBLE);
        directionImage.setVisibility(View.INVISIBLE);
    }

    protected void navigateTo(String addr) {

        // The name search always runs, but its result is used only when the stored point lacks
        // coordinates. Stored coordinates win when both are nonzero. A longitude or latitude of 0
        // falls back to the search result, and with no match a toast asks the user to check the
        // address.
        NDB_RESULT result = PoiSearch.firstByName(addr);
        int iconResid;

        if (entryType == 2)
            iconResid = R.drawable.icon_poi_home_small;
        else
            iconResid = R.drawable.icon_poi_office_small;

        if (favorite.longitude!=0 && favorite.latitude!=0)
        {

            navigateWithIcon(iconResid);

        }
        else if (result != null) {
            Intent poiInfoIntent = BasePoiInfoActivity.IntentFactory.createNdbIntent(this, UIMap.class, result);
            startNavigation(poiInfoIntent);

        } else {
            Toast.makeText(this, R.string.invalid_address_please_check_it, Toast.LENGTH_SHORT).show();
        }

    }

    private void navigateWithIcon(int iconResid) {
        Intent poiInfoIntent = BasePoiInfoActivity.IntentFactory.createWgs84Intent(this,UIMap.class,
                EvvovoApi.PROJ_MaptoWGS84(favorite.longitude, favorite.latitude),address,iconResid);
        startNavigation(poiInfoIntent);
    }

    void startNavigation(Intent home) {
        resetNaviAction();
        startActivity(home);
    }

    @Override
    public int getLayoutId() {
        return R.layout.info_home_or_company_info;

    }

    @Override
    public String getShareTitle() {
        return null;
    }

    @Override
    public String getShareText() {
        return null;
    }

    @Override
    public String getPoiId() {
        return null;
    }

    @Override
    public FavoriteItem getTargetInfo() {
        return null;
    }

    @Override
    protected void onInitComplete() {
    }

    @Override
    protected TargetPoint getRouteItem() {
        // Builds the route target from the stored map coordinates, road id and address of the
        // favorite loaded in bindView; before bindView runs, favorite is null.
        return new TargetPoint(favorite.longitude, favorite.latitude, favorite.roadId,favorite.address);
    }

    @Override
    public String getPageTitle() {
        return defaultTitle;
    }

    /**
     * Returns false, so this screen shows no search bar.
     */
    public boolean showsSearchBar() {
        return false;
    }

}
