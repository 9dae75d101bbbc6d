/*
 * Shows a list of parking lots from the launching Intent as marks on the map, and lets the user
 * pick one to see its name, address and distance, plus free spaces and rates when real-time data
 * is cached. readIntentExtras turns the passed NDB results into parkingLots, and onCreate loads
 * the real-time cache, selects the first lot and picks a starting mode. addParkingMarks redraws
 * the marks when the surface is created, the mode changes or a sync succeeds. A selection's
 * pickState is an index into parkingLots; it links taps, the highlighted mark and the info panel.
 * openParkingList syncs real-time data and then switches to mode 514.
 */
package com.tortafen.ui;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tortafen.model.FavoriteItem;
import com.tortafen.model.ParkingLot;
import com.tortafen.model.PickInfoItem;
import com.tortafen.model.PoiSearchResult;
import com.tortafen.naviking.std.R;
import com.tortafen.navi.jni.EvvovoApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.navi.PoiSearch;
import com.tortafen.searchresult.IconLoader;
import com.tortafen.ui.info.BaseMapActivity;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.FormatUtil;
import com.tortafen.utility.LocationService;
import com.tortafen.utility.PoiListItem;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.parking.ParkingRealTimeManager;

import java.util.ArrayList;
import java.util.HashMap;

import kr.co.evvovo.engine.struct.NDB_RESULT;

public class UIParkingMap extends BaseMapActivity {
	public static final Boolean DEBUG_ENABLED = DebugLog.debugParking;

	/**
	 * Current selection; its pickState is the parkingLots index that addParkingMarks highlights
	 * and selectPoi loads. Null means nothing is selected and keeps the info panel hidden.
	 */
	PickInfoItem selectedPoi;
	String kindName;
	ArrayList<NDB_RESULT> dbKindResults;
	/**
	 * Real-time lot data keyed by ubcode, taken from the ParkingRealTimeManager cache in
	 * loadParkingData and again after a successful sync; null when nothing is cached.
	 */
	HashMap< String, ParkingLot > parkingData;
	/**
	 * One entry per passed NDB result, in the same order, so an index here is also the mark id. It
	 * stays null when the extras or the list are missing or empty.
	 */
	ArrayList<PoiSearchResult> parkingLots;

	/**
	 * Static, so both outlive a single activity instance. A zoomLevel of -1 makes the next
	 * addParkingMarks read the engine zoom after fitting all marks.
	 */
	static int zoomLevel, viewMode;



	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Must run before initFreshStart, which picks the starting view mode by whether this cache
		// is null.
		loadParkingData();

		// 暫停移動地圖中心
		EvvovoApi.Map.pauseMoveCenter();

		// A fresh start selects the first lot; after recreation the selection comes from the
		// object kept by onRetainCustomNonConfigurationInstance.
		if( savedInstanceState == null ) {

			initFreshStart();

		}else {

			selectedPoi = restoreSelected(savedInstanceState);
		}

		// 設置地圖顯示樣式
		applyViewMode(viewMode);
		updateTitle();
	}




	/**
	 * Needs a non-empty parkingLots, because selectFirstPoi reads element 0. The start mode is 515
	 * when no real-time cache exists and 514 otherwise.
	 */
	void initFreshStart(){
		DebugLog.logDebug(DEBUG_ENABLED, "UIParkingMap", "initView()");

		zoomLevel = -1;
		selectFirstPoi();

		if( parkingData == null) {
			viewMode = 515;
		}else{
			viewMode = 514;
		}
	}



	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Leaving the screen removes every parking mark and sends the map back to the current
	 * position.
	 */
	@Override
	public void onPause(){
        super.onPause();

        EvvovoApi.Map.clearParkingLotMark();

        EngineApi.UI_SetMapMoveMode((byte)0, true, true);
        EngineApi.UI_GoCurrent();
    }

	void updateTitle(){
		if( kindName != null )
			setTitle(kindName);
	}


	/**
	 * Menu ids double as view modes. 515 starts a network sync instead of redrawing, 513 and 514
	 * rebuild the menu and marks at once, and 512 closes the screen. The item is always reported
	 * as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case 512:
			finish();
			break;
		case 515:
			viewMode = 515;
			openParkingList();
			break;
		case 513:
			viewMode = 513;
			updateMarkers(viewMode);
	        showPoisOnMap(viewMode);
			break;
		case 514:
			viewMode = 514;
			updateMarkers(viewMode);
	        showPoisOnMap(viewMode);
			break;
		}
		return true;
	}


    /**
     * The "kind_name" and "dbKindResultList" keys must match the ones readIntentExtras reads.
     */
    public static Intent newIntent(Context context, String displayName, HashMap< String, ParkingLot > parkingData, ArrayList<NDB_RESULT> parkingList){
        Intent intent = new Intent(context, UIParkingMap.class);
        intent.putExtra("kind_name", displayName);

        Bundle extras = new Bundle();
        extras.putSerializable("parking_data", parkingData);
        extras.putSerializable("dbKindResultList", parkingList);

        intent.putExtras(extras);
        return intent;
    }




	/**
	 * Redraws all marks, then reloads the selected lot's panel through selectPoi or hides the
	 * panel.
	 */
	void showPoisOnMap(int mooveTrigger) {
		DebugLog.logDebug(DEBUG_ENABLED, "UIParkingMap", "setCurrentPoisOnMap()" );
		addParkingMarks(mooveTrigger);

		if( hasSelection(selectedPoi) )
			selectPoi(selectedPoi.pickState);
		else
			hidePoiInfo();
	}



	void hidePoiInfo() {
		poiInfoLayout.setVisibility(View.INVISIBLE);
	}

	void showPoiInfo(){
		poiInfoLayout.setVisibility(View.VISIBLE);
		showDetailPanel();
	}



	/**
	 * Fills the texts, then the icon, then redraws the marks so the highlight follows the new
	 * selection.
	 */
	void refreshInfo(){
		fillInfoViews();
		onInitComplete();
		addParkingMarks(viewMode);
	}



	/**
	 * Index 0 becomes the selection (pickState 0); this throws if parkingLots is null or empty.
	 */
	void selectFirstPoi(){
		PoiSearchResult poiResult = parkingLots.get(0);
		selectedPoi = new PickInfoItem();
		selectedPoi.map_x = poiResult.result.x;
		selectedPoi.map_y =poiResult.result.y;
		selectedPoi.name = poiResult.name;
		selectedPoi.pickState = 0;
		targetName = poiResult.name;
	}


	/**
	 * The id passed to the engine is the parkingLots index, the same value onMapTapped receives
	 * back from a pick. Lots are walked from the last index down to 0, and the selected one is
	 * held back.
	 */
	void addParkingMarks( final int mooveType ){

		int targetValue = 0;
		int tx=0, ty=0;
		int styleValue = 0;
		int targetStyle = 0;
		int selectedIndex = selectedPoi == null ? -1 : selectedPoi.pickState;

		EvvovoApi.Map.clearParkingLotMark();
		// This local reads the cache fresh, so the marks show the latest data even when the field
		// has not been updated.
		final HashMap< String, ParkingLot > parkingData = ParkingRealTimeManager.getInstance().getCache();

		for (int i = parkingLots.size()-1; i >= 0; i--) {

			final PoiSearchResult poiR = parkingLots.get(i);
			// A lot keeps value -1 and style 0 when it has no cache entry or when the mode is
			// neither 513 nor 514, as with 515.
			int valueInt = -1;
			styleValue = 0;

			if( parkingData != null ) {
				if( parkingData.get( poiR.getUbcode() ) != null) {

					ParkingLot pkLot = parkingData.get( poiR.getUbcode() );

					if( mooveType == 513 ) {
						valueInt = pkLot.getEmptyCountValue();

					}else if( mooveType == 514 ){
						int _tmpOnetime = pkLot.getRateOnetimeValue();
						int _tmpRate = pkLot.getRateValue();

						// The one-time rate is shown only when it is positive and the regular rate
						// is negative. For example, one-time 100 with rate -1 gives value 100 and
						// style 2, while one-time 100 with rate 30 gives value 30 and style 1.
						if( _tmpOnetime > 0 && _tmpRate < 0) {
							valueInt = pkLot.getRateOnetimeValue();
							styleValue = 2;
						}else{
							valueInt = pkLot.getRateValue();
							styleValue = 1;
						}
					}
				}
			}

			if( i == selectedIndex ){
				targetValue = valueInt;
				targetStyle = styleValue;
				targetName = poiR.name;
				tx = poiR.result.x;
				ty =poiR.result.y;

			}else{
				EvvovoApi.Map.addParkingLotMark(i, valueInt, poiR.result.x, poiR.result.y, false, styleValue);
			}
		}

		// The selected mark is added last, highlighted
		if( selectedIndex >= 0 ){
			EvvovoApi.Map.addParkingLotMark(selectedIndex, targetValue, tx, ty, true, targetStyle);
		}

        // Fits the view to all marks. The first time (zoomLevel -1) the resulting zoom is stored;
        // later redraws reapply the stored zoom, which onDragStateChanged keeps current.
        EvvovoApi.Map.zoomAllParkingLotMark();

		 if( zoomLevel < 0 ) {
			 updateZoom();
		 }
		 EvvovoApi.Map.setZf(zoomLevel);
	}






	/**
	 * Keeps the selection across configuration changes; restoreSelected reads it back.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return selectedPoi;
	}


	/**
	 * Returns null when there is no saved state or nothing was retained. If the retained object is
	 * not a PickInfoItem, the failed cast is logged and the current field is returned.
	 */
	private PickInfoItem restoreSelected(Bundle savedInstanceState) {

		if (savedInstanceState == null)
			return null;

		if (getLastCustomNonConfigurationInstance() == null)
			return null;

		PickInfoItem restoredItem = null;

		try {
			restoredItem = (PickInfoItem) getLastCustomNonConfigurationInstance();
		} catch (ClassCastException e) {
			e.printStackTrace();
		}

		if (restoredItem != null)
			return restoredItem;
		else
			return selectedPoi;
	}



	@Override
	public void initViews() {
		super.initViews();
		final ViewGroup root = (ViewGroup) findViewById(R.id.layout_ui_map);
		poiInfoLayout = (LinearLayout) findViewById(R.id.layout_poi_info);
		poiHelper = PoiListItem.createWithExtraInfo(getApplicationContext(), root);
	}



	/**
	 * Removes all action bar tabs after a configuration change; this is skipped when there is no
	 * action bar.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);

		final ActionBar actionBar = this.getActionBar();

		if (actionBar == null)
			return;

		actionBar.removeAllTabs();
	}



	private void fillInfoViews() {
		String name = getFavoriteName();
		String addr = getAddressText();
		String dist = getDistanceText();

		poiHelper.nameText.setText(name);
		poiHelper.addressText.setText(addr);
		poiHelper.distanceText.setText(dist);
	}



	/**
	 * The extra row with free spaces and rate appears only when the panel's requested ubcode has
	 * an entry in the real-time cache.
	 */
	private void showDetailPanel() {
		// if poi has parking info.
		if( poiHelper.requestedKey != null && selectedPoi != null
				&& parkingData != null && parkingData.get(poiHelper.requestedKey) != null ){
			poiHelper.extraInfoLayout.setVisibility(View.VISIBLE);
		}else{
			poiHelper.extraInfoLayout.setVisibility(View.GONE);
		}
	}



    /**
     * Prefers the name stored in dataManager. When that is empty, it uses the NDB detail name or
     * the targetName set during the last mark draw.
     */
    @Override
    protected String getFavoriteName() {
        String origin = dataManager.getName();
        if (origin != null && origin.length() > 0) {
            return origin;
        } else {
            return isNdbData() ? poiResult.name : targetName;
        }
    }




	/**
	 * A negative pick result means the tap missed every parking mark, so it is ignored. Otherwise
	 * the tapped pick becomes the selection, carrying the mark index.
	 */
	@Override
	public void onMapTapped(int mapX, int mapY){
		int currentSelected = EvvovoApi.Map.getParkingLotResultOnPick(mapX, mapY);

		DebugLog.logDebug(DEBUG_ENABLED, "UIParkingMap", "currentSelected:" + currentSelected );

		if( currentSelected < 0 )
			return;

		pickInfo = EvvovoApi.getPickOnMap(mapX, mapY);
		selectedPoi = new PickInfoItem(pickInfo);
		selectedPoi.pickState = currentSelected;
		selectPoi( selectedPoi.pickState);

		clearMapFlag();
	}


	void clearMapFlag(){
		EvvovoApi.Map.clearFlag();
	}




	/**
	 * A lot is loaded only when AppUtils.hasRouteResults accepts its ubcode. Its detail is rebuilt
	 * from the first name-search result and its cached real-time texts are added, then the panel
	 * and marks are refreshed. Any other case shows a debug toast.
	 */
	public void selectPoi( int selectedIndex ){
		boolean select = false;

		if( selectedIndex >= 0
				&& parkingLots != null && parkingLots.get(selectedIndex) != null ){

			clearPick();
			final PoiSearchResult poi = parkingLots.get(selectedIndex);
			if( AppUtils.hasRouteResults(poi.getUbcode()) ){
				poiHelper.requestedKey = poi.getUbcode();
				ArrayList<NDB_RESULT> nr = PoiSearch.searchByName(poi.getUbcode());

				wgs84Position = null;
				dataDisplayType = 0;
				ndbResult = nr.get(0);
				poiResult = PoiSearch.buildDetail(ndbResult);

				if( parkingData != null && parkingData.get(poiHelper.requestedKey) != null ){
					final ParkingLot pkLot = parkingData.get(poiHelper.requestedKey);
					poiHelper.setExtraInfo( pkLot.getEmptyCountText(UIParkingMap.this), pkLot.getRateText(UIParkingMap.this));
				}

				dataManager.setName(poiResult.name);
				refreshInfo();
				showPoiInfo();
				select = true;
			}
		}

		if( !select )
			DebugLog.toastDebugText(this, DEBUG_ENABLED, "Invalid selectedIndex:" + selectedIndex);
	}



	/**
	 * Clearing the icon and detail makes onInitComplete derive the icon again for the new
	 * selection.
	 */
	@Override
	public void clearPick(){
		icon = null;
		iconDisplayType = -1;

		ndbResult = null;
		poiResult = null;
	}



	/**
	 * Each later check overwrites the earlier result, so NDB data wins when several apply.
	 */
	@Override
	protected String getAddressText() {
		String addr = "";

		if (isPositionData()) {
    		addr = PoiSearch.AddressFormatter.getAddressForLocation(wgs84Position);
		}

		if (isWgs84Data()) {
			addr = PoiSearch.AddressFormatter.getAddressForLocation(wgs84Position);
		}

		if (isNdbData()) {
			addr = getAddress(poiResult);
		}

		return addr;
	}





	/**
	 * Returns the telephone field when it is non-empty; otherwise it uses getAddressFallback.
	 */
	String getAddress( PoiSearchResult pResult ){
		final String tel = pResult.telephone;
		return  ( tel != null && tel.length() > 0) ? tel : getAddressFallback(poiResult);
	}




	/**
	 * Text containing a comma is returned unchanged. A value that isSixDigitCode rejects is
	 * replaced by the category before formatting.
	 */
	String getAddressFallback( PoiSearchResult pResult ){
		String addr = poiResult.telephone;

		// 完整地址
		if (addr != null && addr.contains(",")) {
			return addr;
		}

		// 六碼電話
		if (!PoiSearch.AddressFormatter.isSixDigitCode(addr)) {
			try {
				addr = poiResult.category;
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		return PoiSearch.AddressFormatter.formatAddress(addr);
	}




	/**
	 * Uses the NDB distance when present, otherwise the distance from the current location to
	 * wgs84Position, and an empty string when neither applies.
	 */
	String getDistanceText() {
		String dis = "";

		if (isNdbData()) {
			dis = FormatUtil.formatDistance(poiResult.result.distance);
		} else if (wgs84Position != null) {
			dis = FormatUtil.formatDistance(EvvovoApi.calcDistanceByWGS84(LocationService.getCurrentGeoPoint(UIParkingMap.this), wgs84Position));
		}

		return dis;
	}



	/**
	 * Icon precedence is bitmap, then resource id, then the kind icon looked up by kind and brand
	 * code, then a default chosen by whether anything is selected.
	 */
	@Override
	public void onInitComplete() {
		// Handle icon
		if (icon != null) {
			poiHelper.iconImage.setImageBitmap(icon);
			return;
		} else if( iconDisplayType != -1 ){
            poiHelper.iconImage.setImageResource(iconDisplayType);
            return;
        }

		final Bitmap bm = (poiResult != null && poiResult.kindInfo != null ) ? IconLoader.getIconWithFallback(poiResult.kindInfo.kind_code, poiResult.result.brd_code) : null;
		if( bm != null ){
			poiHelper.iconImage.setImageBitmap(bm);

		} else {

			if (hasSelection(selectedPoi)) {
				poiHelper.iconImage.setImageResource(R.drawable.icon_search_axis);
			} else {
				poiHelper.iconImage.setImageResource(R.drawable.poi_cat_car);
			}
		}
	}



	/**
	 * The zoom is stored on every drag change so that later redraws keep it. Starting a drag drops
	 * the selection, which hides the panel.
	 */
	@Override
	protected void onDragStateChanged(boolean isDragStart) {
		super.onDragStateChanged( isDragStart );
		updateZoom();

		if( isDragStart ){
			selectedPoi = null;
		}

		if( selectedPoi != null ){
			showPoiInfo();
		}else{
			hidePoiInfo();
		}
	}



	@Override
	public int getLayoutId() {
		return R.layout.parking_map;
	}


	/**
	 * Builds parkingLots by running PoiSearch.buildDetail on each passed NDB result; kindName
	 * later becomes the title in updateTitle.
	 */
	@Override
	public void readIntentExtras( Bundle extra ){

		final boolean hasExtras = ( extra != null ) ? true : false;

		if( hasExtras ){
			kindName = extra.getString( "kind_name", null );

			if( extra.getSerializable( "dbKindResultList" ) != null ) {
				dbKindResults = (ArrayList<NDB_RESULT>) extra.getSerializable( "dbKindResultList" );
				if( dbKindResults != null && dbKindResults.size() != 0 ){

					parkingLots = new ArrayList<PoiSearchResult>();

					for( NDB_RESULT nr : dbKindResults ){
						final PoiSearchResult poi = PoiSearch.buildDetail(nr);
						parkingLots.add( poi );
					}
				}
			}
		}
	}


    /**
     * Rendering waits are turned off here and turned on again in pauseMap.
     */
    @Override
	protected void resumeMap() {
        EngineApi.MV3D_WaitRendering(false);

	}

	@Override
	protected void pauseMap() {
        EngineApi.MV3D_WaitRendering(true);
	}

	@Override
	public void onMapResumed(){

	}




	protected boolean isDetailEnabled() {
		return true;
	}


	@Override
	protected void onMapTouchDown() {
		EvvovoApi.Map.clearFlag();
	}


	@Override
	public FavoriteItem getTargetInfo() {
		return new FavoriteItem( poiResult );
	}


	@Override
	protected void onResume() {
		super.onResume();
		DebugLog.logDebug(DEBUG_ENABLED, "UIParkingMap", "onResume()" );
        updateMarkers(viewMode);
	}


	/**
	 * Does nothing until the options menu exists. It applies the mode's map style, then rebuilds
	 * the menu for that mode.
	 */
	public void updateMarkers( int valueMode ){
		if( optionsMenu == null)
			return;

		optionsMenu.clear();

		applyViewMode( valueMode );

		OptionMenuHelper.populateMenu(optionsMenu, valueMode);
	}



	boolean hasSelection(PickInfoItem poi) {
		return poi != null;
	}

	@Override
	public String getShareTitle() {
		return getFavoriteName();
	}

	@Override
	public String getShareText() {
		return getFavoriteName() + "\n" + getAddressText();
	}

	void updateZoom(){
		zoomLevel = EvvovoApi.Map.getZf();
	}


	public String getKindTag() {
		return "";
	}

	@Override
	public String getPoiId() {
		return null;
	}



	void loadParkingData(){
		parkingData = ParkingRealTimeManager.getInstance().getCache();
	}




	/**
	 * Without a network connection, a toast is shown and the current data is kept. Otherwise
	 * real-time data is requested for every lot's ubcode, and the result arrives in loadListener.
	 */
	void openParkingList(){

		if( !AppUtils.checkNetwork(this) ){
			Toast.makeText(this, R.string.not_connect_internet, Toast.LENGTH_SHORT).show();
			return;
		}

		ArrayList<String> keys = new ArrayList<>();
		for( PoiSearchResult p : parkingLots ){
			keys.add(p.poiBody.ubcode);
		}
		ParkingRealTimeManager.getInstance().syncExtraParkingData( this, keys, dbKindResults, loadListener);
	}



	/**
	 * Toggles the progress spinner around the sync. On success it takes the new cache, switches to
	 * mode 514 and redraws. On failure it shows the no-connection toast and leaves viewMode as the
	 * menu set it.
	 */
	ParkingRealTimeManager.ParkingSyncCallback loadListener = new ParkingRealTimeManager.ParkingSyncCallback() {

		@Override
		public void onSyncStart() {
			setProgressBarIndeterminate(true);
			setProgressBarIndeterminateVisibility(true);
		}


		@Override
		public void onSyncSuccess() {
			setProgressBarIndeterminate(false);
			setProgressBarIndeterminateVisibility(false);

			parkingData = ParkingRealTimeManager.getInstance().getCache();

            viewMode = 514;
            updateMarkers(viewMode);
            showPoisOnMap(viewMode);
		}

		@Override
		public void onSyncFailed() {
			setProgressBarIndeterminate(false);
			setProgressBarIndeterminateVisibility(false);
			Toast.makeText(UIParkingMap.this, R.string.not_connect_internet, Toast.LENGTH_SHORT).show();
		}
	};



	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
		Surface surface = holder.getSurface();
		EngineApi.MV3D_OnSurfaceChanged(surface, width, height);
	}

	/**
	 * Marks can be drawn only once the engine has a surface, so they are first placed here.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Surface surface = holder.getSurface();
		EngineApi.MV3D_OnSurfaceCreated(surface);
		showPoisOnMap(viewMode);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Surface surface = holder.getSurface();
		EngineApi.MV3D_OnSurfaceDestroyed(surface);
	}


}
