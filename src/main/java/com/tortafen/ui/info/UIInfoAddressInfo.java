/*
 * Shows one address search result with its name, region, distance and icon, plus a button that
 * opens the map at that address and favourite handling. onCreate runs a fixed sequence.
 * populateFields settles name and alias from the extras or poiResult, and the result is recorded
 * into search history. getTargetInfo then builds poiInfo, which isFavoriteStored uses for premium
 * users. Non-premium users add favourites through requestLocation; premium users go through the
 * tag screen with request code 6516, and onActivityResult picks up the new id.
 */
package com.tortafen.ui.info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortafen.database.HistoryRecordAdapter;
import com.tortafen.history.HistoryHelper;
import com.tortafen.model.FavoriteItem;
import com.tortafen.model.GeoPoint;
import com.tortafen.navi.PoiSearch;
import com.tortafen.navi.jni.EvvovoApi;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.UIMap;
import com.tortafen.ui.UiInfoPoiSearchList;
import com.tortafen.utility.Callback;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.FavoriteHelper;
import com.tortafen.utility.IntentHelper;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.NaviTypeHelper;

public class UIInfoAddressInfo extends PoiInfoActivity {

	TextView nameText, addressText, distanceText;

	ImageView iconImage, directionImage;
	RelativeLayout itemLayout;
	LinearLayout extraIconLayout;
	Button viewMapButton;
 	HistoryHelper<HistoryRecordAdapter> listAdapter;
	FavoriteItem poiInfo;

	final int iconResId = R.drawable.icon_search_address;
	View rateCouponView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyPadding();
		setupNameView();
		addMenuFlag(32);
		populateFields();
		onInitComplete();
		setupListAdapter();
		hideExtras();
		initHelpers();

		dataManager.setDisplayName("");

		// Called for its side effect of setting poiInfo from the name populateFields left behind,
		// which is why it comes after it.
		getTargetInfo();
		requestLocationIfAllowed();
	}

	private void hideExtras()
	{
		extraIconLayout.setVisibility(View.GONE);
		rateCouponView.setVisibility(View.GONE);
	}

	private void setupListAdapter() {
		boolean unlimitedResult = isInBackStack(UIInfoIntersection.class);
		// More history entries are kept when an intersection screen is in the back stack: 15
		// instead of 9.
		int resultCount = unlimitedResult ? 15 : 9;

		listAdapter = new HistoryHelper<>(this, new HistoryRecordAdapter(this));
		// Nothing is recorded when there is no address result.
		if (poiResult != null && poiResult.result != null)
			listAdapter.addToHistory(poiResult.result, resultCount);
	}

	private void applyPadding() {
		if (itemLayout != null) {
			int padding = (int) getResources().getDimension(R.dimen.common_padding_value);
			itemLayout.setPadding(padding, padding, padding, padding);
		}
	}

	void setupNameView() {
		if (nameText != null) {
			nameText.setMaxEms(2);
			nameText.setSingleLine(false);
		}
	}

	@Override
	public String getPageName() {
		return getString(R.string.ga_page_address_info);
	}

	@Override
	public void onResume() {
		super.onResume();
		updateFavoriteButton(favoriteButton);
	}

	@Override
	public void readIntentExtras(Bundle savedInstanceState) {
		super.readIntentExtras(savedInstanceState);

		// The extras override the base class values only when a bundle is given. Missing keys give
		// null, which populateFields later fills from poiResult.
		boolean shouldReadExtras = (savedInstanceState != null);
		if (!shouldReadExtras) return;

		name = savedInstanceState.getString("Address", null);
		alias = savedInstanceState.getString("Region", null);
	}

	private void populateFields() {

		directionImage.setVisibility(View.GONE);
		if (poiResult == null) return;

		if (name == null) {
			name = poiResult.address;
		}

		if (alias == null) {
			alias = poiResult.region;
		}

		// Coming from any of the three search screens swaps the display: region becomes the name,
		// address becomes the subtitle, and the distance is hidden.
		boolean isFromSearchActivity =
				isInBackStack(UiInfoPoiSearch.class) ||
				isInBackStack(UiInfoAddressLaneAndNumberSearch.class) ||
				isInBackStack(UiInfoPoiSearchList.class);

		boolean isSimpleDisplay = false;
		if (isFromSearchActivity) {
			isSimpleDisplay = true;
		}

		if (isSimpleDisplay) {
			name = poiResult.region;
			alias = poiResult.address;
		}

		String distance = poiResult.distanceText;

		nameText.setText(name);
		addressText.setText(alias);
		distanceText.setText(distance);
		if (isSimpleDisplay) {
			distanceText.setVisibility(View.GONE);
		}

		String buttonText;

		// The button label is the alias without commas, with the name appended unless the alias
		// already contains it. For example, alias "A,B" with name "C" gives "ABC", and alias
		// "A,BC" also gives "ABC". name is overwritten with this label, so the map intent, the
		// favourite address and addFavoriteOfType all receive it.
		if (alias != null) {
			if (alias.contains(name) == true) {
				buttonText = alias.replace(",", "");
			} else {
				buttonText = (alias.replace(",", "") + name);
			}
			name = buttonText;
		}
		
		// An empty label falls back to the result's coordinates as display text.
		if (name.length() > 0 == true) {
			viewMapButton.setText(name);
		} else {
			GeoPoint geoPoint = getAddressInfo();
			if (geoPoint != null)
				viewMapButton.setText(geoPoint.toDisplayString());
		}
	}

	@Override
	public void onInitComplete() {

		if (icon != null) {
			iconImage.setImageBitmap(icon);
		} else {
			iconImage.setImageResource(iconResId);
		}
	}

	public GeoPoint getAddressInfo() {
		return GeoPoint.fromPoi(poiResult);
	}

	public void findViews() {
		super.findViews();

		viewMapButton = (Button) findViewById(R.id.btn_view_map);
		nameText = (TextView) findViewById(R.id.item_poi_name);
		distanceText = (TextView) findViewById(R.id.item_poi_distance);
		addressText = (TextView) findViewById(R.id.item_poi_address);
		iconImage = (ImageView) findViewById(R.id.item_poi_icon);
		directionImage = (ImageView) findViewById(R.id.item_poi_image_direction);
		itemLayout = (RelativeLayout) findViewById(R.id.item_poi_layout);
		extraIconLayout = (LinearLayout) findViewById(R.id.listitem_poi_extra_ic);
		rateCouponView = findViewById(R.id.item_poi_rate_coupon);
	}

	public void bindListeners() {
		super.bindListeners();

		viewMapButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Opens the map with the raw result, the combined name, the alias and the icon
				// extra; nothing happens without an address result.
				if (poiResult != null) {
					Intent gotoMapIntent = BasePoiInfoActivity.IntentFactory.createAddressIntent(UIInfoAddressInfo.this, UIMap.class, poiResult.result, name, alias, 0);
					IntentHelper.putIconExtra(gotoMapIntent, icon);
					startActivity(gotoMapIntent);
				}
			}
		});

	}

	public String getShareText() {
		return poiResult != null
				? getFavoriteName() + "\n" + getString(R.string.coordinate) + getDisplayPosition().toDisplayString()
				: "";
	}

	@Override
	public String getShareTitle() {
		return poiResult != null ? getFavoriteName() : "";
	}

	@Override
	public FavoriteItem getTargetInfo() {
		// Without an address result there is no target: null is returned and poiInfo stays unset.
		if (poiResult == null || poiResult.result == null) return null;
		// Map coordinates are converted to WGS84; the favourite stores these and an address string
		// formatted from them.
		GeoPoint projectCoord = EvvovoApi.PROJ_MaptoWGS84(poiResult.result.x, poiResult.result.y);
		String addressInfoDegree = PoiSearch.AddressFormatter.getAddressForLocation(projectCoord);
		// A road id is kept only when it is positive, otherwise 0.
		int roadNo = (poiResult != null && poiResult.result != null && poiResult.result.roadid_and_se > 0) ? poiResult.result.roadid_and_se : 0;
		int pointType = dataManager.getBitmapIconCode(this, icon);
		// A new FavoriteItem is built on every call and replaces poiInfo.
		poiInfo = new FavoriteItem();
		poiInfo.setName(getFavoriteName());
		poiInfo.setPlaceName("");
		poiInfo.setCoordString(addressInfoDegree);
		poiInfo.setPointType(pointType);
		poiInfo.setLocation(projectCoord);
		poiInfo.setAddress(name);
		poiInfo.setRoadId(roadNo);
		return poiInfo;
	}

	void requestLocationIfAllowed() {
		// At creation the favourite request runs only while FavoriteHelper reports syncing.
		boolean isSyncing = FavoriteHelper.isSyncing();
		if (isSyncing){
			requestLocation(this);
		}
	}

	void requestLocation(final Context context){
		// Calls FavoriteHelper.syncRemoteFavorite with the favourite name. The callback data goes
		// into a locally added favourite, whose type depends on which kind of data this screen
		// holds.
		FavoriteHelper.syncRemoteFavorite(context, getFavoriteName(), new Callback() {
			@Override
			public void onResult(String data) {

				int type = dataManager.getFavoriteTypeWithPoi(
						isNdbData(),
						isPositionData(),
						isPoiData(),
						isWgs84Data(),
						poiResult,
						ndbResult,
						wgs84Position,
						poiHelper);

				boolean isFromGpsPhoto = isInBackStack(UIInfoGPSPhoto.class);

				favoriteId = dataManager.addFavoriteOfType(
									context,
									data,
									coupon,
									wgs84Position,
									poiResult,
									type,
									icon,
									name,
									isFromGpsPhoto);

				// A non-negative id means the add succeeded: the label, button and toast update
				// and local favourites are uploaded. A negative id only shows the failure toast.
				if (favoriteId >= 0) {
					applyFavoriteName(type);
					updateFavoriteButton(favoriteButton);
					showFavAddedToast();
					MemberHelper.uploadLocalFavData(context, false);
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
	protected void prepareRoute()
	{
		// Acts as a toggle. When not stored, non-premium users add through requestLocation and
		// premium users go to the tag screen, whose result returns with 6516. When stored with a
		// known id, the favourite is deleted locally, listeners are notified and the remote copy
		// is removed. A stored favourite without an id only shows the removed toast.
		if (!isFavoriteStored()) {
			int type = dataManager.getFavoriteTypeWithPoi(isNdbData(), isPositionData(), isPoiData(), isWgs84Data(),
					poiResult, ndbResult, wgs84Position, poiHelper);
			boolean isFromGpsPhoto = isInBackStack(UIInfoGPSPhoto.class);
			if (NaviTypeHelper.PremiumCheck.isNotPremium(this)) {
				requestLocation(this);
			} else {
				startActivityForResult(UIInfoFavTagAddNewFav.createIntent(this, null, getTargetInfo(), type, isFromGpsPhoto), 6516);
			}
		} else if (favoriteId >= 0) {
			FavoriteItem favorite = dataManager.getFavorite(favoriteId);
			FavoriteHelper.deleteFavorite(favorite);
			FavoriteHelper.notifyFavoritesChanged();
			MemberHelper.deleteRemoteFavorite(this, favorite, dataManager);
		} else {
			showFavRemovedToast();
		}
	}

	protected boolean isFavoriteStored() {
		// For premium users, with no id yet, it looks up a favourite at poiInfo's position and
		// keeps its id; without poiInfo (no address result) it reports not stored.
		if (NaviTypeHelper.PremiumCheck.isNotPremium(this)) return super.isFavoriteStored();

		boolean isAdded = false;
		// With a known id, the store is asked whether that favourite still exists, and poiInfo is
		// refreshed from it.
		if (favoriteId >= 0) {
			isAdded = dataManager.isFavoriteStored(favoriteId);
			poiInfo = dataManager.getFavorite(favoriteId);

		} else if (poiInfo != null) {
			favoriteId = dataManager.addFavoriteAtPoint(getFavoriteName(), poiInfo.lon , poiInfo.lat);
			if (favoriteId >= 0) {
				isAdded = true;
				poiInfo = dataManager.getFavorite(favoriteId);

			}
		}


		return isAdded;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful return from the tag screen that carries extras is handled.
		if (resultCode != RESULT_OK) return;
		if (requestCode != 6516 || data == null || data.getExtras() == null) return;

		favoriteId = data.getExtras().getLong("fav_raw_id");
		DebugLog.logDebug(logTag, "new mRawIndex:" + favoriteId);

		// A negative id closes this screen; otherwise poiInfo is reloaded from the store.
		if (favoriteId < 0) {
			finish();
		} else
			poiInfo = dataManager.getFavorite(favoriteId);

	}

	@Override
	public int getLayoutId() {
		return R.layout.info_address_info;
	}

	@Override
	public String getPoiId() {
		return null;
	}

}
