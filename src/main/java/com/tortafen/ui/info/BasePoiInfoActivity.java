/*
 * Base class for point detail pages. parseBundle reads the extras into one of several data forms,
 * chosen by dataDisplayType: an NDB search result, a WGS84 position, a phone entry, place info or
 * a coupon. Position, name, address, code and route target are then all derived from whichever
 * form is active. The goto button runs in one of four modes: simulation setup, home or office
 * setup, adding a trip stop, or plain routing. Plain routing edits the active route endpoints and
 * plans the route on a background task. IntentFactory builds the intents whose extra keys
 * parseBundle reads.
 */
package com.tortafen.ui.info;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.tortafen.model.AttractionInfo;
import com.tortafen.model.GeoPoint;
import com.tortafen.model.PoiInfo;
import com.tortafen.model.PoiItem;
import com.tortafen.model.PoiSearchResult;
import com.tortafen.model.TargetPoint;
import com.tortafen.naviking.std.R;
import com.tortafen.navi.BaseRoutingPlanTask;
import com.tortafen.navi.NaviEngine;
import com.tortafen.navi.PoiSearch;
import com.tortafen.navi.RouteEndpoints;
import com.tortafen.navi.RoutePlanError;
import com.tortafen.navi.jni.EvvovoApi;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.UIHome;
import com.tortafen.ui.navi.UISetSimulate;
import com.tortafen.ui.settings.UIPrefSettingHomeShortcut;
import com.tortafen.ui.trip.UITripAttractions;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.DialogUtils;
import com.tortafen.utility.FavoriteHelper;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.TripManager;
import com.tortafen.utility.widget.NaviGotoButton;
import com.tortafen.widget.DrawableButton;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import kr.co.evvovo.engine.struct.NDB_RESULT;

public abstract class BasePoiInfoActivity extends BaseActivity {
	public Bitmap icon;
	// Use Data breakdown, if (dataDisplayType == DISPLAY_NDB) display the NDB_RESULT object,
	// if (dataDisplayType == DISPLAY_WGS84) display wgs84 KWPosition object.
	public final int DISPLAY_NDB = 0;
	public final int DISPLAY_WGS84 = 1;
	public final int ICON_DEFAULT = 0;
	public final int ICON_ALT = 1;
	public final int ICON_SPECIAL = 2;
	
	protected NDB_RESULT ndbResult;
	protected GeoPoint wgs84Position = null;
	/**
	 * Read from the IconDisplayType extra; createPhoneIntent passes -1 here.
	 */
	protected int iconDisplayType = -1;
	/**
	 * Values 2 (phone entry from createPhoneIntent) and 3 (place info) are tested directly by
	 * isPositionData and isPoiData.
	 */
	protected int dataDisplayType = DISPLAY_NDB;
	protected PoiItem coupon;
	protected PoiInfo placeInfo;
	protected String targetName;

	protected PoiSearchResult poiResult;
	
	protected NaviGotoButton gotoButton;
	protected DrawableButton favoriteButton;
	protected FavoriteHelper dataManager;
	
	protected String name;
	protected String alias;

	protected static String logTag = "BasePoiInfoActivity";
	/** Analytics category of this page's events; the POI page sets it from what the page shows. */
	protected String gaCategory;
	/** The home (1, 2) or office (3, 4) setting this page was opened for (the EntryType extra), else 0. */
	protected int gotoType;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState)
	{
		// dataManager is created before super.onCreate, so any setup that runs from there already
		// has it.
		initHelpers();
		super.onCreate(savedInstanceState);
        
		// Needs gotoButton and gotoType to be set by this point; if gotoButton is null the call
		// does nothing.
		updateGotoButton();
		applyTargetName();
	}
	
	protected void applyTargetName() {
		boolean isTargetNameSpecified = hasText(targetName);
		if (isTargetNameSpecified) {
			dataManager.setDisplayName(targetName);
		}
	}
	
	@Override
	public void parseBundle(Bundle savedInstanceState) {
		// gotoType is copied even when there are no extras, so the goto mode does not depend on
		// the bundle.
		gotoType = entryType;
		if (savedInstanceState == null) {
			return;
		}
		
		// Keys must match the IntentFactory extras exactly, including the "WGS84KwPostion"
		// spelling. A name or position the extras lack keeps what the page's own extras set.
		ndbResult = savedInstanceState.getParcelable("ndbResult");
		icon = savedInstanceState.getParcelable("Icon");
		// getInt returns 0 when a key is absent, so a bundle without DataDisplayType counts as
		// DISPLAY_NDB.
		dataDisplayType = savedInstanceState.getInt("DataDisplayType");
		targetName = savedInstanceState.getString("WGS84TargetName", targetName);
		iconDisplayType = savedInstanceState.getInt("IconDisplayType");
		wgs84Position = savedInstanceState.containsKey("WGS84KwPostion") ? savedInstanceState.getParcelable("WGS84KwPostion") : wgs84Position;
		
		poiResult = PoiSearch.buildDetail(ndbResult); 
	}
	
	public void initHelpers() {
		dataManager = FavoriteHelper.getInstance(this);
	}

	@Override
	public void initViews() {
		super.initViews();
		
		favoriteButton = (DrawableButton) findViewById(R.id.poi_bar_add_favorite);		
		gotoButton = (NaviGotoButton) findViewById(R.id.poi_bar_goto);
	}
	
	/** A simulated route is being set up (PoiInfoActivity.startSimulation): the point goes back to it. */
	protected boolean isSimulateMode() {
		return naviAction == 2;
	}

	protected boolean isExpandGotoType() {
		// Covers both the home (1, 2) and the office (3, 4) setting entries.
		return gotoType >= 1 && gotoType <= 4;
	}

	/** Opened to add a stop to a trip (UITripAttractions sets navi action 5). */
	protected boolean isTripGotoType() {
		return naviAction == 5;
	}

	void updateGotoButton(){
		if (gotoButton == null){
			return;
		}
		// Simulation mode is tested first, so it wins over a home, office or trip entry.
		if (isSimulateMode()){
			gotoButton.setType(1);
		} else if (isExpandGotoType()){
			gotoButton.setType(2);
			// For types 2 and 3 this sets its own click listener; the last listener set on the
			// button is the one that runs.
			gotoButton.setOnClickListener(createGotoListener());
		} else if (isTripGotoType()){
			gotoButton.setType(3);
			gotoButton.setOnClickListener(createTripListener());
		} else {
			gotoButton.setType(0);
		}
	}
	
	public PoiSearchResult getPoiData() {
		return poiResult;
	}
	
	@Override
	public void setListeners() {
		
		if (isValid(favoriteButton)){
			favoriteButton.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					DebugLog.logDebug(logTag,
							"update favorite data last changed local time");
					if (MemberHelper.shouldShowLogin(
							BasePoiInfoActivity.this)) {
						MemberHelper.loginIfNeeded(BasePoiInfoActivity.this,
								5, false);

					} else {
						// isFavoriteStored is evaluated first, so addFavorite runs before the
						// limit check; the limit dialog appears only when that call returns false
						// and the limit is reached.
						if (!isFavoriteStored()
								&& dataManager.isFavoriteLimitReached()) {
							showFavoriteDialog();
						} else {
							onFavoriteAdded();
						}
					}
				}
			});
		}
		if (isValid(gotoButton)){
			gotoButton.setOnClickListener(new Button.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Types 0, 1 and 3 all lead to onGotoClicked; type 2 does nothing here.
					switch (gotoButton.getType()){
					case 1:
						onGotoClicked();
						break;
					case 0:
						onGotoClicked();
						break;
					case 3:
						onGotoClicked();
						break;	
					}
				}
		});
		}
	}
	
	void showFavoriteDialog(){
		DialogUtils.createFavoriteLimitDialog(this, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onFavoriteAdded();
			}
		}).show();
	}
	
	protected boolean isNdbData(){
		return dataDisplayType == DISPLAY_NDB && poiResult != null;
	}
	
	protected boolean isWgs84Data(){
		// A coupon alone is enough to count as WGS84 data, whatever dataDisplayType holds.
		return (dataDisplayType == DISPLAY_WGS84 && wgs84Position != null) || coupon != null;
	}
	
	protected boolean isPositionData(){
		return dataDisplayType == 2 && wgs84Position != null;
	}
	
	protected boolean isPoiData(){
		return dataDisplayType == 3 && placeInfo != null;
	}
	
	/** Called when the goto button is pressed */
	protected void onGotoClicked(){
		if (isSimulateMode()){
			openSimulate();
			return;
		}
		
		RouteEndpoints naviManager = getNaviManager();
		RouteEndpoints.TargetState state = naviManager.getState();
		
		// EMPTY sets the destination directly, DEST_ONLY offers three choices and FULL offers two;
		// the meaning of each menu index comes from the order of the string array.
		switch(state){
			case EMPTY:
				navigateDirectly();
				break;
			case DEST_ONLY:
				showGotoExpandMenu();
				break;
			case FULL:
				showGotoReplaceMenu();
				break;
		}
	}
	
	protected void navigateDirectly(){
		getNaviManager().setDest(getRouteItem());
		startRouteTask();
	}
	
	protected void showGotoExpandMenu(){
		showItemsDialog(R.array.action_dialog_menu_goto_expand, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onGotoExpandSelected(dialog, which);
			}
		});
	}
	
	/** Implementation detail for showGotoExpandMenu()*/
	void onGotoExpandSelected(DialogInterface dialog, int which){
		RouteEndpoints naviManager = getNaviManager();
		TargetPoint targetPoint = getRouteItem();
		// Index 0 replaces the destination, 1 sets it and 2 sets the previous destination; any
		// other index only closes the dialog.
		switch(which){
			case 0:
				naviManager.replaceDest(targetPoint);
				startRouteTask();
				break;
			case 1:
				naviManager.setDest(targetPoint);
				startRouteTask();
				break;
			case 2:
				naviManager.setPrevDest(targetPoint);
				startRouteTask();
				break;
			default:
				dialog.dismiss();
				break;
		}
	}
	
	protected void showGotoReplaceMenu(){
		showItemsDialog(R.array.action_dialog_menu_goto_replace_mid_and_replace_target, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onGotoReplaceSelected(dialog, which);
			}
		});
	}
	
	/** Implementation detail for showGotoReplaceMenu*/
	void onGotoReplaceSelected(DialogInterface dialog, int which){
		RouteEndpoints naviManager = getNaviManager();
		TargetPoint targetPoint = getRouteItem();
		
		switch(which){
			case 0:
				naviManager.setDest(targetPoint);
				startRouteTask();
				break;
			case 1:
				naviManager.setPrevDest(targetPoint);
				startRouteTask();
				break;
			default:
				dialog.dismiss();
				break;
		}
	}
	
	public RouteEndpoints getNaviManager(){
		// While guidance is running, the temporary route is edited instead of the main route.
		return NaviEngine.isGuideModeOn() ? NaviEngine.getTempRoute() : NaviEngine.getMainRoute();
	}
		
	protected void openSimulate() {
		startActivity(UISetSimulate.createIntent(this, getRouteItem()));
	}
	
	protected void startRouteTask(){
		sendGaEvent(gaCategory, R.string.ga32_action_poi_page_click_go);
		
		// The guidance state is captured on the calling thread when the task starts, so
		// isRerouting reports the state at launch even if guidance changes during planning.
		final boolean guideMode = NaviEngine.isGuideModeOn();
		new BaseRoutingPlanTask(this) {
	
			@Override
			protected Object doInBackground(Object... params) {
				
				RouteEndpoints naviManager = getNaviManager();
				NaviEngine.doNavigatePoint(
						BasePoiInfoActivity.this,
						naviManager,
						isEngineAvailable(), this);
				return null;
			};
			
			@Override
			protected boolean isRerouting() {
				return guideMode;
			}

			@Override
			public void onRouteFailed(RoutePlanError errorCode) {
				// The subclass hook gets the failure first, and the default failure handling runs
				// only if the hook returns false.
				if( !onRouteResult(errorCode) ){
					super.onRouteFailed(errorCode);
				}
			}
			
		}.executeOnExecutor(Executors.newCachedThreadPool());
		
	}
	
	/**
	 * Override to handle a routing failure; return true if it was handled.
	 */
	public boolean onRouteResult(RoutePlanError errorCode) {
		return false;
	}

	protected GeoPoint getDisplayPosition() {
		GeoPoint position = null;
		// Returns null when neither NDB nor WGS84 data is active.
		if (isNdbData()) {				
			position = GeoPoint.fromNdbResult(ndbResult);
			
		} else if (isWgs84Data()) {
			position = wgs84Position;
		}
		return position;
	}

	protected String getPoiName() {
		if (isNdbData() && poiResult != null) {
			return poiResult.name;
		}
		return "";
	}

	protected void onFavoriteAdded() {
		prepareRoute();
		updateFavoriteButton(favoriteButton);
		FavoriteHelper.SyncTimeHelper.hasPendingSync();
	}

	protected void updateFavoriteButton(Button button) {
		dataManager.updateFavButton(button, isFavoriteStored());
	}

	protected boolean isFavoriteStored() {
		return dataManager.addFavorite(getFavoriteName(), getAddressText(),
				getDisplayPosition());
	}

	protected String getFavoriteName() {
		String n = "";
		String dataManagerName = dataManager.getName();
		// An empty name from dataManager falls back to the page data, while a null or non-empty
		// name is returned unchanged. Example: with NDB data, "" gives poiResult.name, and "Cafe"
		// gives "Cafe".
		if (dataManagerName != null && dataManagerName.length() == 0) {
			if (isNdbData()) {
				if (poiResult != null)
					n = poiResult.name;
			} else if (isWgs84Data() || isPoiData()) {
				n = targetName;
			}
		} else {
			n = dataManagerName;
		}

		return n;
	}

	protected String getAddressText() {
		String s = "";
		if (isNdbData()) {
			// Other data forms, including a phone entry without a coupon, give "".
			s = poiResult.address;
		} else if (isWgs84Data()) {
			s = PoiSearch.AddressFormatter
					.getAddressForLocation(wgs84Position);
		}
		return s;
	}

	protected String getUbCode() {
		String ubcode = "";
		boolean isNdb = isNdbData();
		boolean hasValidUbCode = isValid(poiResult);
		boolean getUbCodeOn = isNdb && hasValidUbCode;

		// Later sources override earlier ones: place info beats the coupon, and the coupon beats
		// the NDB result.
		if (getUbCodeOn) {
			ubcode = poiResult.poiBody.ubcode;
		}
		
		final boolean isCouponValid = isValid(coupon);
		ubcode = isCouponValid ? coupon.getRemarkText() : ubcode;
		
		final boolean isPoiInfoValid = isValid(placeInfo);
		ubcode = isPoiInfoValid ? placeInfo.ukCode : ubcode;
		
		return ubcode;
	}
	
	void openAroundQuick() {
		int[] position = getMapCoordinates();
		if (position != null)
			startActivity(UIInfoAroundQuick.createIntent(BasePoiInfoActivity.this, position[0], position[1]));
	}
	
	/**
	 * Retrieves the position in map coordinates.
	 * @return A 2 element array where index 0 contains x, and index 1 contains y.
	 */
	public int[] getMapCoordinates(){
		// Stays {0, 0} when no data form matches.
		int[] pos = new int[2];
		
		if(isNdbData()){
			pos[0] = ndbResult.x;
			pos[1] = ndbResult.y;
		}
		
		else if(isWgs84Data() || isPositionData() ||
				(wgs84Position != null && !(wgs84Position.getLatitude() == 0) && !(wgs84Position.getLongitude() == 0))){
			Point point = EvvovoApi.convertWgs84LonLatToMap(wgs84Position);
			pos[0] = point.x;
			pos[1] = point.y;
		}
		return pos;
	}

	public String getName2(){
		return this.name;
	}
	
	
	public View.OnClickListener createGotoListener(){
		return new View.OnClickListener(){
			
			// These fields carry values from the apply methods to startNavigation; they are not
			// reset between clicks, so a path that sets fewer fields keeps values from an earlier
			// click.
			int flag=0;
			int roadId = 0;
			int x = 0;
			int y = 0;
			String placeName = "";
			String address = "";
			String region = "";
			
			@Override
			public void onClick(View v){
				PoiSearchResult pr = getPoiData();
				if(isValid(pr)) {
					// A valid search result takes priority over any WGS84 position or dataManager
					// tag.
					applyPoiResult(pr);
					if (isPositionData()) {
						placeName = getFavoriteName();
					}
				}
				else{
					// Reached when there is no position or latitude and longitude are both 0, so
					// the inner test reduces to a non-null tag. With no tag nothing is applied and
					// the current field values are saved.
					if((wgs84Position == null)||((wgs84Position.getLatitude() == 0)&&(wgs84Position.getLongitude()==0)))	{
						if(((wgs84Position == null)||(wgs84Position.getLatitude()==0)||(wgs84Position.getLongitude()==0))&&(dataManager.getTag()!=null)){
							if(!applyAddressName(dataManager.getTag())){
								Toast.makeText(BasePoiInfoActivity.this, R.string.toast_msg_invalid_address, Toast.LENGTH_SHORT).show();
								return;
							}
						}
					}
					else applyWgs84(wgs84Position);
				}	
				
				startNavigation(placeName, address, region, x, y, roadId, flag);
				returnToPreviousMenu();
			}
			
			void applyPoiResult(PoiSearchResult pr){
				if(isValid(pr.name) && isValid(pr.memo)){
					region = pr.memo;
				}
				if (isValid(pr.result))
					roadId = pr.result.roadid_and_se;
				// An empty address marks the entry with flag 1 and uses the telephone text as its
				// region.
				if(isValid(pr.address) && pr.address.length()==0){
					flag = 1;
					region = pr.telephone;
				}

				placeName = pr.name;
				// The address is the page's name field, with the telephone text used when that
				// field is null.
				address = getName2();
				x = pr.result.x;
				y = pr.result.y;
				if (address == null) {
					address = pr.telephone;
				}
			}
			
			void applyWgs84(GeoPoint wgs){
				Point point = EvvovoApi.convertWgs84LonLatToMap(wgs);
				placeName = getRouteItem().getName();
				address = wgs84Position.toDisplayString();
				region = PoiSearch.AddressFormatter.getAddressForLocation(wgs);
				x = point.x;
				y = point.y;
				flag = 1;
				// A non-empty tag that resolves to a known POI replaces the formatted position as
				// the address.
				if((dataManager.getTag()!= null)&&(dataManager.getTag().length()>0)){
					String where = dataManager.getTag();
					if(PoiSearch.firstByName(where)!=null){
						address = where;
						placeName = getRouteItem().getName();
					}
				}
			}
			
			boolean applyAddressName(String where){
				NDB_RESULT place = null;
				place = PoiSearch.firstByName(where);
				if(place != null){
					placeName = getRouteItem().getName();
					address = where;
					// The region is the engine's administrative name at the found point's map
					// coordinates.
					region = EvvovoApi.ADMIN_GetName(place.x, place.y);
					x = place.x;
					y = place.y;
					flag = 1; 
					return true;
				}
				return false;
			}	
		};
	}
	
	public View.OnClickListener createTripListener(){
		return new View.OnClickListener() {
			String name = "";
			String category = "";
			String tel = "";
			String ubcode = "";
			
			@Override
			public void onClick(View v) {
				DebugLog.logDebug(logTag, "getTripOnClickListener()");
				AttractionInfo data = buildTripPlan();
				openTripPlanner(data);
			}
			
			AttractionInfo buildTripPlan(){
				PoiSearchResult pr = getPoiData();

				if (isValid(pr)) {
					applyPoiTrip(pr);
					if (isPositionData()) {
						name = getFavoriteName();
						category = pr.category;
						tel = pr.telephone;
					}
					
				} 
				else{
					// Same data selection as the goto listener: a valid result first, then the tag
					// lookup when there is no position or it is 0/0, otherwise the WGS84 position.
					if((wgs84Position == null)||((wgs84Position.getLatitude() == 0)&&(wgs84Position.getLongitude()==0)))
					{
						if(((wgs84Position == null)||(wgs84Position.getLatitude()==0)||(wgs84Position.getLongitude()==0))&&(dataManager.getTag()!= null)){
							if(!applyAddressTrip(dataManager.getTag())){
								Toast.makeText(BasePoiInfoActivity.this, R.string.toast_msg_invalid_address, Toast.LENGTH_SHORT).show();
								// A null plan makes openTripPlanner do nothing, so the page stays
								// open after the toast.
								return null;
							}
							
						}
					}
					else applyWgs84Trip(wgs84Position);
				}
				
				if(wgs84Position==null)
					wgs84Position = getRouteItem().toWgs84();
				String u = (ubcode == null) ? "" : ubcode;
				String c = (category == null) ? "" : category;
				 
		
				// Coordinates are stored as degrees times 1E6, truncated to int: a latitude of
				// 12.345678 becomes 12345678.
				return new AttractionInfo(name, (int) (wgs84Position.getLatitude() * 1E6), (int) (wgs84Position.getLongitude() * 1E6), c, tel, 1, 1, "", u);
			}
			
			void applyPoiTrip(PoiSearchResult pr){
				name = pr.name;
				category = pr.category;
				ubcode = pr.getUbcode();
				// The telephone is kept only when the result's code is non-null and empty; in
				// every other case tel is "".
				if (pr.getUbcode() != null && pr.getUbcode().isEmpty())
					tel = pr.telephone;
				else
					tel = "";
			}
			
			void applyWgs84Trip(GeoPoint wgs){
				name = getRouteItem().getName();
				tel = "";
			}
			
			boolean applyAddressTrip(String where){
				NDB_RESULT place = null;
				place = PoiSearch.firstByName(where);
				if(place != null){
					name = getRouteItem().getName();
					// The matched tag text is stored in tel.
					tel = where;
					return true;
				}
				return false;
			}	
			
			void openTripPlanner(AttractionInfo data){
				if(data!=null){
					Intent intent = new Intent(BasePoiInfoActivity.this, UITripAttractions.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
					DebugLog.logDebug(logTag, "data.mAddr:"+data.address);
					
					
					intent.putExtra("bundle_from", 2);
					intent.putExtra("bundle_get_pos_from_tab", true);
					String strId = NaviSettings.TripPlanState.getTripCurrentEditPlanId(BasePoiInfoActivity.this);
					// The stop is added to the plan currently being edited before the trip screen
					// opens, and then this page finishes.
					TripManager.addPoiToPlan(BasePoiInfoActivity.this, strId, data);
					intent.putExtra("trip_uploadPlanData", data);
					startActivity(intent);
					finish();
				}
			}	
		};
	}
	
	void startNavigation(String placeName, String address, String region, int x, int y, int roadId, int flag){
		// Home entries (1, 2) save a home location, and every other type saves an office location.
		if(gotoType == 1 || gotoType == 2)
		{
			NaviSettings.setHomeLocation(this, flag, address , placeName, region, x, y, roadId);
		}
		else
		{
			NaviSettings.setOfficeLocation(this, flag, address , placeName, region, x, y, roadId);
		}
	}
	
	void returnToPreviousMenu(){
		Class<?> nextView = null;
		// This default text and the settings screen apply to type 4 and to any other value not
		// listed.
		int gotoText = R.string.toast_set_office_then_back_setting_menu;

		switch (gotoType) {
		case 1: {
			gotoText = R.string.toast_set_home_then_back_main_menu;
			nextView = UIHome.class;
			break;
		}
		case 2: {
			gotoText = R.string.toast_set_home_then_back_setting_menu;
			nextView = UIPrefSettingHomeShortcut.class;
			break;
		}
		case 3: {
			gotoText = R.string.toast_set_office_then_back_main_menu;
			nextView = UIHome.class;
			break;
		}
		default: {
			nextView = UIPrefSettingHomeShortcut.class;
			break;
		}
		}

		AppUtils.showToastResource(this, gotoText);

		Intent i = new Intent(this, nextView);
		// CLEAR_TOP returns to an existing instance of the target screen, dropping the screens
		// above it.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	void showItemsDialog(int itemsId,
			android.content.DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);

		b.setTitle(R.string.please_select);
		b.setItems(itemsId, onClickListener);
		b.show();
	}

	protected TargetPoint getRouteItem() {
		// Each call builds a new TargetPoint, and the result is null when no data form is active.
		if(isNdbData()) return new TargetPoint(ndbResult);
		else if(isWgs84Data() || isPositionData() || isPoiData()) return new TargetPoint(wgs84Position, targetName);
		
		return null;
	}
	
	protected void prepareRoute(){
	}
	
	protected void updateViews() {
	}
	
	public static class IntentFactory{
		
		
		/**
		 * Creates an intent that supplies the details activity
		 * with an NDB_RESULT object.
		 */
		public static Intent createNdbIntent(Activity packageContext,
				Class<? extends Activity> detailClass, NDB_RESULT ndbResult) {
			
			ArrayList<NDB_RESULT> ndbResults = PoiSearch
					.searchByName(PoiSearch
							.getDisplayName(ndbResult));
			// The point is searched again by its display name and replaced by the first hit; with
			// no hit, the given result is kept.
			if (ndbResults != null && ndbResults.size() > 0) {
				ndbResult = ndbResults.get(0);
			}

			final Intent intent = new Intent(packageContext, detailClass);
			intent.putExtra("ndbResult", ndbResult);
			intent.putExtra("DataDisplayType", 0);
			intent.putExtra("CallingName", packageContext.getClass().getName());
			
			return intent;
		}
		
		public static Intent createFavoriteIntent(Activity packageContext,
				Class<? extends Activity> detailClass, NDB_RESULT ndbResult, String favItemName){
			final Intent intent = createNdbIntent(packageContext, detailClass, ndbResult);
			intent.putExtra("FavItemName", favItemName);
			return intent;
		}
		
		public static Intent createAddressIntent(Activity packageContext,
				Class<? extends Activity> detailClass, NDB_RESULT ndbResult, String address,
				String region, int type) {
			final Intent intent = createNdbIntent(packageContext, detailClass, ndbResult);
			intent.putExtra("Address", address);
			intent.putExtra("Region", region);
			return intent;
		}
		
		
		public static Intent createPhoneIntent(Activity packageContext,
				Class<? extends Activity> detailClass, GeoPoint p, String name, String address, String tel){
			Intent intent = createWgs84Intent(packageContext, detailClass, p, name, -1);
			// Builds a WGS84 intent first and then changes its display type to the phone form, 2.
			intent.putExtra("DataDisplayType", 2);
			intent.putExtra("Address", address);
			intent.putExtra("PhoneNumber", tel);
			return intent;
		}
		

		/**
		 * Creates an Intent that supplies the details activity with a WGS84 position.
		 */
		public static Intent createWgs84Intent(Activity packageContext,
				Class<? extends Activity> detailClass, GeoPoint wgs84Point, String placeName,
				int iconType) {

			final Intent intent = new Intent(packageContext, detailClass);
			intent.putExtra("WGS84KwPostion", wgs84Point);
			intent.putExtra("WGS84TargetName", placeName);
			intent.putExtra("DataDisplayType", 1);
			intent.putExtra("IconDisplayType", iconType);
			intent.putExtra("CallingName", packageContext.getClass().getName());
			
			return intent;
		}
		
		/**
		 * Creates an Intent that bundles an NDB_Result object found by name
		 */
		public static Intent createNdbIntentByName(Activity packageContext,
				Class<? extends Activity> detailClass, String objectName){
			
			NDB_RESULT ndbResult;
			ArrayList<NDB_RESULT> pois;
			pois = PoiSearch.searchByName(objectName);
			// With no hits the intent carries a null NDB result.
			ndbResult = (pois.size() > 0) ? pois.get(0) : null;
			
			return createNdbIntent(packageContext, detailClass, ndbResult);
		}
		
		public static Intent putCouponInfo(Intent intent, PoiItem poiItem){
			intent.putExtra("poiinfo_coupon_poi_info", poiItem);
			
			return intent;
		}
		
		public static Intent markWgs84Intent(Intent intent){
			intent.putExtra("DataDisplayType", 1);
			return intent;
		}
	}
}
