/*
 * Shows a detail page for either a bare coordinate or a geotagged photo, with a favourite toggle,
 * a map button and history recording. onCreate first replaces the inherited position with the
 * photo's EXIF location when the GPS photo list is in the activity stack, then fills the views. If
 * the position is null, getPoiTitle closes the screen and onCreate stops right after. Photo mode
 * is judged two ways: by the GPS_Path extra for the display name and thumbnail, and by the
 * activity stack for the title, the EXIF read and the favourite flags. Favourite state lives in
 * favoriteId and poiData, which isFavoriteStored, prepareRoute, the async lookup and
 * onActivityResult all read and rewrite.
 */
package com.tortafen.ui.info;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.database.HistoryRecordAdapter;
import com.tortafen.history.HistoryHelper;
import com.tortafen.model.FavoriteItem;
import com.tortafen.model.GeoPoint;
import com.tortafen.model.TargetPoint;
import com.tortafen.navi.PoiSearch;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.Callback;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.FavoriteHelper;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.NaviTypeHelper;
import com.tortafen.utility.widget.ThumbnailLoader;

import java.io.File;

public class UIInfoLocationOrGPSPhotoInfo extends PoiInfoActivity {

    String gpsPageLabel = "GPS相片頁操作";

    Button viewMapButton;
    TextView nameView;
    TextView distanceView;
    TextView addressView;
    ImageView iconView;
    ImageView directionView;
    RelativeLayout itemLayout;
    ImageView gpsPhotoView;

    /**
     * Assigned only when a history entry is written in initSearchLoader; it stays null otherwise.
     */
    HistoryHelper<HistoryRecordAdapter> searchLoader;
    /**
     * Favourite record last built or loaded; the delete branch of prepareRoute passes it to the
     * data manager, so it must come from isFavoriteStored first.
     */
    FavoriteItem poiData;

    /**
     * Photo path from the GPS_Path extra; when null, the display name comes from targetName and no
     * photo is shown.
     */
    String gpsPath;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before populateViews and the null check below: in photo mode the position is
        // read from the file's EXIF data, otherwise the existing value is kept.
        wgs84Position = getPoiSource();

        applyPadding();

        configureNameView();

        setOptions(32);
        // Runs before the null check so that getPoiTitle can show the invalid-data toast and call
        // finish; with no position, the rest of setup is skipped.
        populateViews();
        if (wgs84Position == null)
            return;

        showGpsPhoto();

        updateFavoriteButton(favoriteButton);

        updateTitle();

        onInitComplete();

        initSearchLoader();

        requestLocationSearch();
    }

    private void initSearchLoader() {
        // Each flag is true when that screen is absent from the stack, so a history entry is added
        // only when neither the favourites nor the history screen is open beneath this one.
        boolean isLoadFromFav = !isActivityInStack(UIInfoFav.class);
        boolean isLoadFromHis = !isActivityInStack(UIInfoHistory.class);

        if (isLoadFromFav && isLoadFromHis) {
            searchLoader = new HistoryHelper<>(this, new HistoryRecordAdapter(this));
            searchLoader.addToHistory(getTargetInfo(), getTargetInfo().pointType);
        }
    }

    @Override
    public String getAnalyticsPageName() {
        return getString(R.string.ga_page_view_gps_photo_info);
    }

    @Override
    public void onInitComplete() {
        iconView.setImageResource(R.drawable.icon_search_axis);
    }

    @Override
    public void readIntentExtras(Bundle extras) {
        super.readIntentExtras(extras);
        if (extras == null)
            return;
        gpsPath = extras.getString("GPS_Path");
    }

    @Override
    public void bindViews() {
        super.bindViews();

        viewMapButton = findViewById(R.id.btn_view_map);

        nameView = findViewById(R.id.item_poi_name);
        distanceView = findViewById(R.id.item_poi_distance);
        addressView = findViewById(R.id.item_poi_address);
        iconView = findViewById(R.id.item_poi_icon);
        directionView = findViewById(R.id.item_poi_image_direction);
        itemLayout = findViewById(R.id.item_poi_layout);
        gpsPhotoView = findViewById(R.id.gpsPhoto);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();

        viewMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMap();
            }
        });
    }

    private void updateTitle() {
        // The title follows the activity stack, not gpsPath, so a photo path passed from another
        // screen still gets the location title.
        int titleString = isGpsPhoto() ? R.string.ui_name_info_gps_photo_info : R.string.ui_name_info_location;
        getActionBar().setTitle(titleString);
    }

    private void applyPadding() {
        if (itemLayout != null) {
            int padding = (int) getResources().getDimension(R.dimen.common_padding_value);
            itemLayout.setPadding(padding, padding, padding, padding);
        }
    }
    void configureNameView() {
        if (nameView != null) {
            // Lets a long file name or target name wrap onto a second line.
            nameView.setMaxLines(2);
            nameView.setSingleLine(false);
        }
    }


    private void populateViews() {
        hideDistanceAndDirection();
        addressView.setText(getAddressText());
        nameView.setText(getDisplayName());
        // The map button shows the coordinate text; with no position it gets an empty label after
        // finish and the toast.
        viewMapButton.setText(getPoiTitle());
    }

    void hideDistanceAndDirection() {
        distanceView.setVisibility(View.GONE);
        directionView.setVisibility(View.GONE);
    }


    private String getDisplayName() {
        // Decided by the path extra alone: a path such as /DCIM/a.jpg shows a.jpg, and a null path
        // shows targetName.
        boolean isGpsPhoto = gpsPath != null;
        return isGpsPhoto ? getFileName() : targetName;
    }

    private String getFileName() {
        File file = new File(gpsPath);
        return file.getName();
    }

    @Override
    public FavoriteItem getTargetInfo() {
        // Builds a fresh record on each call; the formatted address for the position goes into the
        // coordinate string, while the address and place name stay empty.
        FavoriteItem rec = new FavoriteItem();
        rec.setName(getDisplayName());
        rec.setPlaceName("");
        rec.setLocation(wgs84Position);

        String address = PoiSearch.AddressFormatter.getAddressForLocation(wgs84Position);

        rec.setAddress("");
        rec.setCoordString(address);
        rec.setPointType(6);

        return rec;
    }

    public GeoPoint getPoiSource() {
        // Outside photo mode, the current position is returned unchanged, so the assignment in
        // onCreate leaves it as it was.
        if (isGpsPhoto()) {
            return AppUtils.readExifLocation(gpsPath);
        }
        return wgs84Position;
    }

    public boolean isGpsPhoto() {
        return isActivityInStack(UIInfoGPSPhoto.class);
    }

    private String getPoiTitle() {
        if (wgs84Position != null) {
            return wgs84Position.toDisplayString();
        } else {
            finish();
            Toast.makeText(this, R.string.invalid_gps_data, Toast.LENGTH_SHORT).show();
            return "";
        }
    }

    private void showGpsPhoto() {
        // The photo view is made visible only when a path was passed, and the thumbnail is
        // requested at the longer screen side.
        boolean gpsPhotoAvailable = gpsPath != null;
        if (gpsPhotoAvailable) {
            gpsPhotoView.setVisibility(View.VISIBLE);
            gpsPhotoView.invalidate();
            if (gpsPath != null) {
                int size = computeThumbSize();
                ThumbnailLoader.loadThumbnailInto(gpsPhotoView, gpsPath, size);
            }
        }
    }

    int computeThumbSize() {
        // Takes the larger display dimension, so 1080 by 1920 gives 1920 and the thumbnail is
        // large enough in either orientation.
        Point displayPoint = AppUtils.getDisplaySize(UIInfoLocationOrGPSPhotoInfo.this);
        int size = displayPoint.x;
        if (size < displayPoint.y)
            size = displayPoint.y;
        return size;
    }

    @Override
    TargetPoint createSimulateTarget() {
        TargetPoint target = super.createSimulateTarget();
        // In photo mode, the simulated target takes the file name instead of the name set by the
        // superclass.
        if (isGpsPhoto()) {
            target.setName(getFileName());
        }
        return target;
    }

    @Override
    protected void openMap() {
        // Falls back to the search-axis drawable only when no icon is set, keeping any icon
        // supplied earlier, before the superclass opens the map.
        if (icon == null)
            icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_search_axis);

        super.openMap();
    }

    @Override
    public String getShareText() {
        String coordText = getString(R.string.coordinate);
        // The share text is the coordinate label followed by the display position's text.
        return coordText + getDisplayPosition().toDisplayString();
    }

    @Override
    public String getShareTitle() {
        return getFavoriteName();
    }

    public static Intent createIntent(Activity context, Class<? extends Activity> activityClass, String photoPath, String targetName) {
        Intent i = new Intent(context, activityClass);
        i.putExtra("DataDisplayType", 1);
        i.putExtra("WGS84TargetName", targetName);
        i.putExtra("GPS_Path", photoPath);

        // The caller's class name travels as CallingName; a null photoPath produces a coordinate
        // page named by targetName.
        i.putExtra("CallingName", context.getClass().getName());
        return i;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on each resume so the button matches the stored favourite state when the
        // screen comes back.
        updateFavoriteButton(favoriteButton);
    }

    void requestLocationSearch() {
        // The lookup runs only while FavoriteHelper reports syncing; otherwise nothing is saved
        // from here.
        boolean online = FavoriteHelper.isSyncing();
        if (!online)
            return;


        FavoriteHelper.lookupAddressAsync(this, getFavoriteName(), new Callback() {
            @Override
            public void onResult(String data) {
                // The data manager derives the favourite type index from which kind of source data
                // this page holds, and the same index is later passed to applyFavoriteName.
                int indexKey = dataManager.getFavoriteTypeWithPoi(isNdbData(), isPositionData(), isPoiData(), isWgs84Data(), poiResult, ndbResult, wgs84Position, poiHelper);
                boolean isGpsPhoto = isActivityInStack(UIInfoGPSPhoto.class);

                favoriteId = dataManager.addFavoriteOfType(
                        UIInfoLocationOrGPSPhotoInfo.this, data, coupon, wgs84Position, poiResult,
                        indexKey, icon, name, isGpsPhoto);

                // A negative id means the add failed; on success, the name, button and toast are
                // updated and local favourites are uploaded.
                if (favoriteId >= 0) {
                    applyFavoriteName(indexKey);
                    updateFavoriteButton(favoriteButton);
                    showFavAddedToast();
                    MemberHelper.uploadLocalFavData(UIInfoLocationOrGPSPhotoInfo.this, false);
                } else {
                    showFavAddFailToast();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    protected void prepareRoute() {
        // With no id yet, isFavoriteStored looks up a favourite at the point and keeps its id.
        if (!isFavoriteStored()) {
            boolean isGpsPhoto = isActivityInStack(UIInfoGPSPhoto.class);
            poiData = getTargetInfo();

            // When not stored, non-premium users get the add prompt, and others open the tag
            // editor with request code 6516, whose result onActivityResult handles.
            if (NaviTypeHelper.PremiumCheck.isNotPremium(this)) {
                promptFavoriteAdd();
            } else {
                Intent i = UIInfoFavTagAddNewFav.createIntent(this, null, poiData, poiData.pointType, isGpsPhoto);
                startActivityForResult(i, 6516);
            }
        } else if (favoriteId >= 0) {
            // When stored, poiData was just loaded by isFavoriteStored, so that record is deleted,
            // empty tags are dropped and the deletion is synced.
            dataManager.deleteFavorite(poiData);
            dataManager.removeEmptyTags();

            MemberHelper.syncSingleFavDelete(this, poiData, dataManager);
        } else {
            showFavRemovedToast();
        }
    }

    @Override
    protected boolean isFavoriteStored() {
        // With a known id, the stored check is returned and poiData is reloaded from that id.
        if (favoriteId > 0) {
            boolean ret = dataManager.isFavoriteStored(favoriteId);
            poiData = dataManager.getFavorite(favoriteId);
            return ret;
        }
        poiData = getTargetInfo();
        // favoriteId takes whatever addFavoriteAtPoint returns for the point's name and
        // coordinates, even a non-positive value; only a positive id counts as stored and reloads
        // poiData.
        favoriteId = dataManager.addFavoriteAtPoint(poiData.name, poiData.lon, poiData.lat);
        if (favoriteId > 0) {
            poiData = dataManager.getFavorite(favoriteId);
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the tag editor's result is handled: a negative fav_raw_id closes the screen,
        // otherwise poiData is reloaded; missing data or extras leave favoriteId unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 6516) {
            if (data != null) {
                if (data.getExtras() != null) {
                    favoriteId = data.getExtras().getLong("fav_raw_id");
                    DebugLog.logDebug(TAG, "new mRawIndex:" + favoriteId);
                    if (favoriteId < 0) {
                        finish();
                    } else {
                        poiData = dataManager.getFavorite(favoriteId);
                    }
                }
            }
        }
    }

    @Override
    public String getPoiId() {
        // This page carries no POI id, so null is returned.
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.info_address_info;
    }

}
