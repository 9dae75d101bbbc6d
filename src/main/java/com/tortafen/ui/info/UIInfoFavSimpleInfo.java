/*
 * Shows the details of one favorite on a point-of-interest screen: name, phone, address and
 * region, where tapping the address opens the map and tapping the phone dials it. loadFavItem
 * copies the FavoriteItem into fields that updateViews, the map method and the route method then
 * read. The favorite button toggles storage through prepareRoute, which either adds the item,
 * through a name dialog for non-premium users or an add screen for premium ones, or deletes the
 * stored row. Results returned with request code 6516 replace favoriteId and can close the screen.
 */
package com.tortafen.ui.info;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.database.HistoryRecordAdapter;
import com.tortafen.history.HistoryHelper;
import com.tortafen.model.FavoriteItem;
import com.tortafen.model.GeoPoint;
import com.tortafen.model.TargetPoint;
import com.tortafen.navi.PoiSearch;
import com.tortafen.navi.jni.EvvovoApi;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.UIMap;
import com.tortafen.ui.trip.UITripEachDayDetailInfo;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.Callback;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.FavoriteHelper;
import com.tortafen.utility.IntentHelper;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.NaviTypeHelper;

import kr.co.evvovo.engine.struct.NDB_RESULT;

/**
 * Shows one favorite. favoriteId is its row id in the store, and -1 after it is removed.
 */
public class UIInfoFavSimpleInfo extends PoiInfoActivity {
    /**
     * Created only when none of the favorites, history or trip-day screens is in the stack, so
     * only visits from elsewhere are recorded in history.
     */
    HistoryHelper<HistoryRecordAdapter> presenter;

    private FavoriteItem favItem;
    private String name2, phone, address;
    /**
     * favType starts as the item's point type and picks the layout and map branches; subType
     * carries roadId into the route target.
     */
    private int favType, subType;
    private static String logTag = "UIInfoFavSimpleInfo";
    private ImageView iconView;
    private TextView nameView, regionView, phoneView, addressView;
    private LinearLayout phoneLayout;
    private ImageView phoneDividerView;
    String className = "UIInfoFavSimpleInfo";

    @Override
    public void restoreState(Bundle state) {
        if (state != null) {
            // Reads the item saved under "FavItmeN3"; a null state leaves favItem as it was.
            this.favItem = state.getParcelable("FavItmeN3");
        }
    }

    @Override
    public String getPoiId() {
        // Null when no item is loaded.
        return favItem != null ? favItem.ubCode : null;
    }

    public String getExtraTitle() {
        return null;
    }

    @Override
    protected void onInitComplete() {

    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setOptions(32);
        // favoriteId is first set from the item's rank. A saved "fav_raw_id" then overrides it, so
        // add and remove results survive recreation.
        loadFavItem();

        if (icicle != null) {
            favoriteId = icicle.getLong("fav_raw_id");
        }

        // Views are filled only after loadFavItem has set the fields they read.
        updateViews();
        initPresenter();
        checkAutoAdd();
    }

    private void initPresenter() {
        // Reads favItem.pointType when recording, so favItem must be set by the time this runs.
        boolean noTripInUiStack = !isInStack(UITripEachDayDetailInfo.class);
        boolean noFavInUiStack = !isInStack(UIInfoFav.class);
        boolean noHistoryInUiStack = !isInStack(UIInfoHistory.class);

        if (noFavInUiStack && noHistoryInUiStack && noTripInUiStack) {
            presenter = new HistoryHelper<HistoryRecordAdapter>(this, new HistoryRecordAdapter(this));
            presenter.addToHistory(favItem, favItem.pointType);
        }
    }

    @Override
    public String getPageName() {
        return getString(R.string.ga_page_favoirte_info);
    }

    @Override
    public int getLayoutId() {
        return R.layout.info_fav_simple_info;
    }

    @Override
    public void findViews() {
        super.findViews();

        iconView = (ImageView) findViewById(R.id.poi_icon);
        nameView = (TextView) findViewById(R.id.fav_name);
        regionView = (TextView) findViewById(R.id.region);
        phoneView = (TextView) findViewById(R.id.phone_text);
        addressView = (TextView) findViewById(R.id.addr_text);
        phoneLayout = (LinearLayout) findViewById(R.id.phone_linearLayout);
        phoneDividerView = (ImageView) findViewById(R.id.phone_div_line);
    }

    @Override
    public void setListeners() {
        super.setListeners();
        addressView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openMapForAddress(addressView.getText().toString(), favType);
            }
        });

        phoneView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppUtils.dialPhone(UIInfoFavSimpleInfo.this, phoneView.getText().toString());
            }
        });
    }

    protected void updateViews() {
        // The title names the history screen when it is in the stack, and my favorites otherwise.
        if (isInStack(UIInfoHistory.class)) {
            setTitle(getResources().getString(R.string.ui_name_info_history));
        } else {
            setTitle(getResources().getString(R.string.ui_name_info_myfav));
        }

        // Types 3, 4, 6, 9, 10, 13 and 15 show the region row with coordString, filling it from
        // the position's address when empty; type 5 shows coordString or an empty string; other
        // types leave the region view as the layout sets it.
        switch (favType) {
            case 3:
            case 4:
            case 6:
            case 9:
            case 10:
            case 13:
            case 15:
                this.regionView.setVisibility(View.VISIBLE);
                // placeName holds the phone number, so a non-empty one reveals the phone row.
                if (favItem.placeName != null && !favItem.placeName.isEmpty()) {
                    phoneLayout.setVisibility(View.VISIBLE);
                    phoneDividerView.setVisibility(View.VISIBLE);
                }
                if (favItem.coordString == null || favItem.coordString.isEmpty()) {
                    // The computed address is written back into the item so later reads reuse it.
                    favItem.coordString = PoiSearch.AddressFormatter.getAddressForLocation(wgs84Position);
                }
                this.regionView.setText(favItem.coordString);
                break;
            case 5:
                this.regionView.setVisibility(View.VISIBLE);
                this.regionView.setText(favItem.coordString == null ? "" : favItem.coordString);
                break;
            default:
                break;
        }

        iconView.setImageResource(FavoriteHelper.getFavoriteIcon(favType));
        if (name2 != null && nameView != null) {
            nameView.setText(name2);
        }
        // A null or empty phone hides the phone row and divider, even if the branch above showed
        // them.
        if (phone != null && phoneView != null && phone.length() != 0) {
            phoneView.setText(phone);
        } else {
            phoneLayout.setVisibility(View.GONE);
            phoneDividerView.setVisibility(View.GONE);
        }
        if (addressView != null) {
            if (address != null && !address.isEmpty()) {
                addressView.setText(address);
            } else {
                // Without a stored address the coordinates' display string is shown.
                String address = wgs84Position.toDisplayString();
                addressView.setText(address);
            }
        }
    }

    public void loadFavItem() {
        // Copies the item into the fields the rest of the screen reads; a null item leaves them
        // unset and shows a toast only in debug builds.
        if (null != this.favItem) {
            name2 = favItem.name;
            phone = favItem.placeName;
            address = favItem.address;
            wgs84Position = new GeoPoint(this.favItem.lat, this.favItem.lon);

            subType = this.favItem.roadId;
            this.favType = this.favItem.pointType;

            // A type 4 item with an empty ubCode is handled as type 15, which later adds the
            // Address extra when opening the map.
            if (this.favItem.ubCode.length() == 0 && this.favItem.pointType == 4) {
                this.favType = 15;
            }
            // A negative rank leaves favoriteId unchanged.
            if (favItem.rank >= 0) {
                favoriteId = favItem.rank;
            }
        } else {
            if (DebugHelper.isDebugEnabled()) {
                Toast.makeText(this, "favorite data is null", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected boolean isFavoriteStored() {
        boolean bFound = false;

        FavoriteHelper.getInstance(this);
        if (FavoriteHelper.getDatabase() != null) {
            FavoriteHelper.getInstance(this).getDatabase().open();
            dataManager.setTag("");
            bFound = FavoriteHelper.getInstance(this).isFavoriteStored(favoriteId);
            if (bFound) {
                dataManager.setTag(address);
            }
            FavoriteHelper.getInstance(this).getDatabase().close();
        }

        return bFound;
    }

    @Override
    TargetPoint createSimulateTarget() {
        return getRouteItem();
    }

    /**
     * Asks for a name prefilled with the item's name; on confirm a positive save result becomes
     * favoriteId, switches the button to cancel and uploads favorites, while a result of zero or
     * less restores the old name and shows a failure toast.
     */
    private void saveFavWithName(Context context) {
        FavoriteHelper.addFavorite(context, favItem.name, new Callback() {

            @Override
            public void onNameConfirmed(String name) {
                boolean isFromFav = isInStack(UIInfoFav.class);

                String oldName = favItem.name;

                favItem.name = name;
                long saveFavResult = dataManager.saveFavorite(favItem);
                if (saveFavResult > 0) {
                    favoriteId = saveFavResult;
                    showFavAddedToast();
                    favoriteButton.setText(getResources().getString(R.string.btn_cancel_fav));
                    dataManager.setTag(address);
                    // The shown name changes to the new one only when the favorites screen is in
                    // the stack.
                    if (isFromFav) {
                        UIInfoFavSimpleInfo.this.name2 = name;
                        nameView.setText(UIInfoFavSimpleInfo.this.name2);
                    }
                    MemberHelper.uploadLocalFavData(context, false);
                } else {
                    favItem.name = oldName;
                    showFavAddFailToast();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Premium users go to the add screen with request code 6516; onActivityResult reads the new id
     * from its result.
     */
    public void addFavorite(Context context) {
        if (NaviTypeHelper.PremiumCheck.isNotPremium(context)) {
            saveFavWithName(context);
        } else {
            // Tells the add screen whether the GPS photo screen is in the stack.
            boolean isFromGPS = isInStack(UIInfoGPSPhoto.class);

            Intent intent = UIInfoFavTagAddNewFav.createIntent(
                    context,
                    null,
                    favItem,
                    this.favItem.pointType,
                    isFromGPS);

            this.startActivityForResult(intent, 6516);
        }
    }

    /**
     * An unstored item is added; a stored one with an id of 0 or more is reloaded by that id,
     * deleted, its empty tags removed and the deletion synced.
     */
    @Override
    protected void prepareRoute() {
        if (isFavoriteStored() == false) {
            addFavorite(this);
        } else {
            if (favoriteId >= 0) {
                favItem = dataManager.getFavorite(favoriteId);
                dataManager.deleteFavorite(favItem);

                dataManager.removeEmptyTags();
                favoriteId = -1;

                MemberHelper.syncSingleFavDelete(this, favItem, dataManager);
            } else {
                // A stored state with a negative id only shows the removed toast.
                showFavRemovedToast();
            }
        }
    }

    @Override
    protected void updateFavoriteButton(Button button) {
        FavoriteHelper.getInstance(this);
        if (FavoriteHelper.getDatabase() != null) {
            if (isFavoriteStored() == true) {
                button.setText(getString(R.string.btn_cancel_fav));
            } else {
                button.setText(getString(R.string.btn_add_fav));
            }
        }
    }

    @Override
    public String getShareText() {
        // Phone and address are read from the views, so they include the coordinate fallback that
        // updateViews may show.
        StringBuffer fullAddress = new StringBuffer();

        fullAddress.append(getString(R.string.share_info_name) + name2 + "\n");
        fullAddress.append(getString(R.string.share_info_phone) + phoneView.getText().toString() + "\n");
        fullAddress.append(getString(R.string.share_info_address) + addressView.getText().toString() + "\n");
        return fullAddress.toString();
    }

    @Override
    public String getShareTitle() {
        return getFavoriteName();
    }

    protected void openMapForAddress(String addressName, int favType) {
        // Looked up up front but read only by the type 5 and default branches.
        NDB_RESULT result = PoiSearch.firstByName(addressName);

        int iconRes = FavoriteHelper.getFavoriteIcon(favType);
        Bitmap bitmap;
        Intent target;

        // Types with stored coordinates open the map at wgs84Position; type 5 and other types
        // resolve the address by name and show an invalid-address toast when no match is found.
        switch (favType) {
            case 3:
            case 4:
            case 6:
            case 9:
            case 10:
            case 13:
            case 15:
                bitmap = BitmapFactory.decodeResource(getResources(), iconRes);

                target = BasePoiInfoActivity.IntentFactory.createWgs84Intent(
                        this,
                        UIMap.class,
                        wgs84Position,
                        name2,
                        0);

                // Only types 15 and 9 pass the address text to the map.
                if (favType == 15 || favType == 9) {
                    target.putExtra("Address", addressName);
                }
                IntentHelper.putIconExtra(target, bitmap);
                startActivity(target);
                break;
            case 5:
                if (result != null) {
                    bitmap = BitmapFactory.decodeResource(getResources(), iconRes);
                    // The search result's map coordinates are converted to WGS84 for the intent.
                    int[] p = new int[2];
                    p[0] = result.x;
                    p[1] = result.y;
                    target = BasePoiInfoActivity.IntentFactory.createPhoneIntent(
                            this,
                            UIMap.class,
                            EvvovoApi.PROJ_MaptoWGS84(p[0], p[1]),
                            name2,
                            addressName,
                            phone);
                    IntentHelper.putIconExtra(target, bitmap);
                    startActivity(target);
                } else {
                    Toast.makeText(this, R.string.toast_msg_invalid_address, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                if (result != null) {
                    target = BasePoiInfoActivity.IntentFactory.createNdbIntent(
                            this,
                            UIMap.class,
                            result);
                    startActivity(target);
                } else {
                    Toast.makeText(this, R.string.toast_msg_invalid_address, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected TargetPoint getRouteItem() {
        TargetPoint naviTarget = null;
        // Type 5 routes to the address found by name, using coordString when the address is empty,
        // and returns null with a toast when nothing matches; other types route to the stored
        // position with subType.
        if (favType != 5) {
            naviTarget = new TargetPoint(wgs84Position, name2, subType);
        } else {
            NDB_RESULT ndbResult = PoiSearch.firstByName(address == null || address.length() == 0 ? favItem.coordString : address);
            if (ndbResult == null) { // 導航目的地座標解析失敗。
                Toast.makeText(this, R.string.cannot_get_navi_address, Toast.LENGTH_SHORT).show();
            } else {
                naviTarget = new TargetPoint(ndbResult);
                naviTarget.setName(name2);
            }
        }
        return naviTarget;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the label on each resume, since the add screen may have changed what is
        // stored.
        updateFavoriteButton(favoriteButton);
    }

    @Override
    public FavoriteItem getTargetInfo() {
        return this.favItem;
    }

    void checkAutoAdd() {
        // While favorites are syncing, opening this screen starts the add flow at once.
        if (FavoriteHelper.isSyncing()) {
            addFavorite(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in onCreate so that favoriteId survives recreation.
        outState.putLong("fav_raw_id", favoriteId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 6516:
                    // The returned "fav_raw_id" replaces favoriteId; a negative id closes the
                    // screen, otherwise the item is reloaded from the store.
                    if (data != null && data.getExtras() != null) {
                        favoriteId = data.getExtras().getLong("fav_raw_id");
                        DebugHelper.logDebug(this.logTag, "new favoriteId:" + favoriteId);
                        if (favoriteId < 0) {
                            this.finish();
                        } else {
                            favItem = dataManager.getFavorite(favoriteId);
                        }
                    }
                    break;
            }
        }
    }
}
