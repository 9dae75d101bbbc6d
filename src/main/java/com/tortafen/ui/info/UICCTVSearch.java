/*
 * Drives the CCTV search menu, whose buttons lead to home, back to the info menu, a nearby-camera
 * lookup, a city picker, a highway picker or a traffic-event list. The city and highway choices
 * read JSON arrays cached in SharedPreferences, and fall back to a web fetch when the cache is
 * empty or has not been filled since this controller was created. Each fetch hands three runnables
 * to the shared internet-connecting controller. Exec runs the service call and stores its status
 * in mWsResult. postExec reads that status to parse, cache and open the next view. cancel hides
 * the connecting view.
 */
package com.tortafen.ui.info;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.R;
import com.tortafen.navi.LocationEngine;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.navi.UICMSList;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.utility.BaseGoogleAnalytics;
import com.tortafen.utility.CMSHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;

import org.json.JSONArray;
import org.json.JSONException;

public class UICCTVSearch extends UIControl {
	/**
	 * SharedPreferences file holding the cached lists; each key below stores one JSON array in its
	 * string form, written by saveCCTVCache and read back by getCCTVCache.
	 */
	private static final String PREF_CCTV_CACHE = "CCTV_Cache";
	private static final String KEY_CITY_CACHE = "city_cache";
	private static final String KEY_HIGHWAY_ROUTE_CACHE = "highway_route_cache";
	private static final String KEY_HIGHWAY_ROAD_CACHE = "highway_road_cache";
	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	private CompositeButton mBtnNear;
	private CompositeButton mBtnArea;
	private CompositeButton mBtnHighway;
	private CompositeButton mBtnEvent;
	/**
	 * In-memory flags that start false for every new instance, so the first city or highway choice
	 * after creation always goes to the web even when the preferences still hold data; they turn
	 * true only after a successful parse and save.
	 */
	private boolean mIsCityCacheInitialized = false;
	private boolean mIsHighwayCacheInitialized = false;
	
	/**
	 * Status code of the last syncStart call, written by a loader's Exec runnable and read by the
	 * matching postExec runnable; all three loaders share this one field.
	 */
	private int mWsResult;
	
	@Override
	protected void init() {
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mBtnNear = (CompositeButton) view.findViewById(R.id.cctv_btn_near);
		mBtnArea = (CompositeButton) view.findViewById(R.id.cctv_btn_area);
		mBtnHighway = (CompositeButton) view.findViewById(R.id.cctv_btn_highway);
		mBtnEvent = (CompositeButton) view.findViewById(R.id.cctv_btn_traffic_event);
		
		mBtnHome.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);				
			}
		});
		
		mBtnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.info_main);				
			}
		});
		
		mBtnNear.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				//Google Analytics
	    		BaseGoogleAnalytics.setGaClickEvent(activity, 
	    										R.string.ga_category_cctvsearch, 
	    										R.string.ga_action_near, 
	    										null,
	    										null);
				loadNearDataFromWeb();
			}
		});
		
		mBtnArea.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//Google Analytics
	    		BaseGoogleAnalytics.setGaClickEvent(activity, 
	    										R.string.ga_category_cctvsearch, 
	    										R.string.ga_action_area, 
	    										null,
	    										null);
				
				// getCCTVCache returns an empty array when the key is missing or unparsable, so a
				// length of 0 here means nothing usable is cached.
				JSONArray cityArray = getCCTVCache(KEY_CITY_CACHE);
				if (cityArray.length() != 0 && mIsCityCacheInitialized) {
					UISelectCity selectCity = (UISelectCity)
							SceneManager.getController(R.layout.info_select_city);
					selectCity.setCityData(cityArray);
					selectCity.needRefresh();
					SceneManager.setUIView(R.layout.info_select_city);
				}
				else {
					loadCityDataFromWeb();
				}
			}
		});
		
		mBtnHighway.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//Google Analytics
	    		BaseGoogleAnalytics.setGaClickEvent(activity, 
	    										R.string.ga_category_cctvsearch, 
	    										R.string.ga_action_highway, 
	    										null,
	    										null);
				
				JSONArray roadArray = getCCTVCache(KEY_HIGHWAY_ROAD_CACHE);
				JSONArray routeArray = getCCTVCache(KEY_HIGHWAY_ROUTE_CACHE);
				// Both highway arrays must be non-empty; if either is empty the pair is fetched
				// again, because one response fills both keys.
				if (roadArray.length() != 0 && routeArray.length() != 0 && 
						mIsHighwayCacheInitialized) {
					UISelectHighway selectHighway = (UISelectHighway)
							SceneManager.getController(R.layout.info_select_highway);
					selectHighway.needRefresh();
					selectHighway.setHighwayData(roadArray, routeArray);
					SceneManager.setUIView(R.layout.info_select_highway);
				}
				else {
					loadHighwayDataFromWeb();
				}
			}
		});
		
		mBtnEvent.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//Google Analytics
	    		BaseGoogleAnalytics.setGaClickEvent(activity, 
	    										R.string.ga_category_cctvsearch, 
	    										R.string.ga_action_traffic_event, 
	    										null,
	    										null);
				
				// Sets the list controller's active group before the CMS event load starts; this
				// handler itself switches no view, leaving that to CMSHelper.
				UICMSList cmsList = (UICMSList) SceneManager.getController(R.layout.navi_cms_list);
				cmsList.setActiveGroupId(UICMSList.ACTIVE_GROUP_FROM_MAIN);
				CMSHelper.loadCMSListEvent();				
			}
		});	
	}

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void unloadSubViews() {
	}

	@Override
	protected void onEnter() {
		super.onEnter();
	}
	
	@Override
	protected void onExit() {
		super.onExit();
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		boolean ret;
		
		// The back key replays the on-screen back button's listener only while that button is
		// shown and enabled, yet it is reported as handled either way; other keys go to UIControl.
		switch (keyCode){
		case KeyEvent.KEYCODE_BACK:
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			if(btnBack.isShown() && !btnBack.isDisabled() )
			{
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if( ClickListener != null ) {
					ClickListener.onClick(btnBack);
				}
			}			
			ret = true;					
			break;
		default:
			ret = super.onKeyPressed(keyCode, event);
			break;
		}
		
		return ret;
	}
	
	/**
	 * Fetches the highway list (GET_KMPT_ROAD). The first response object must hold both "road"
	 * and "route" arrays. The cache flag is set only after both are saved, and the connecting view
	 * is hidden whatever the outcome.
	 */
	private void loadHighwayDataFromWeb() {
		UIInternetConnecting webConn = (UIInternetConnecting)
				SceneManager.getController(R.layout.weblocation_internet_connecting);

		final GeoBotWSClient client = new GeoBotWSClient();
		final WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.GET_KMPT_ROAD);

		Runnable Exec = new Runnable() {
			@Override
			public void run() {
				client.setCommand(cmd);
				// The status is left in mWsResult, because postExec runs as a separate runnable
				// and only sees the shared field and cmd.
				mWsResult = client.syncStart();
			}
		};

		Runnable postExec = new Runnable() {
			@Override
			public void run() {
				if (mWsResult == GeoBotWSClient.WS_OKAY) {
					try {
						// Both arrays come from the first object of the response array. If "route"
						// is missing, the road array has already been saved, but the JSONException
						// skips the flag and navigation, so the next click fetches again.
						JSONArray roadArray = cmd.getRespJsonArray().getJSONObject(0).getJSONArray("road");
						saveCCTVCache(KEY_HIGHWAY_ROAD_CACHE, roadArray.toString());
						JSONArray routeArray = cmd.getRespJsonArray().getJSONObject(0).getJSONArray("route");
						saveCCTVCache(KEY_HIGHWAY_ROUTE_CACHE, routeArray.toString());

						mIsHighwayCacheInitialized = true;
						UISelectHighway selectHighway = (UISelectHighway)
								SceneManager.getController(R.layout.info_select_highway);
						selectHighway.needRefresh();
						selectHighway.setHighwayData(roadArray, routeArray);
						SceneManager.setUIView(R.layout.info_select_highway);
					} catch (JSONException e) {
						Log.e("CCTVSearch", "JSON array parse error!");
					}
				} else {
					Log.e("CCTVSearch", "GET_KMPT_ROAD web service error!");
				}
				// Runs on success, parse error and service error alike, so the connecting view is
				// always hidden once postExec finishes.
				SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
			}
		};

		Runnable cancel = new Runnable() {
			@Override
			public void run() {
				SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
			}
		};

		webConn.setRunnables(Exec, postExec, cancel);
		webConn.start();
	}
	
	/**
	 * Fetches the city list (GET_CITY_LIST) from the "CCTVCITY" array of the first response object.
	 * It is cached and shown, and the flag is set only after a successful parse.
	 */
	private void loadCityDataFromWeb() {
		UIInternetConnecting webConn = (UIInternetConnecting)
				SceneManager.getController(R.layout.weblocation_internet_connecting);

		final GeoBotWSClient client = new GeoBotWSClient();
		final WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.GET_CITY_LIST);

		Runnable Exec = new Runnable() {
			@Override
			public void run() {
				client.setCommand(cmd);
				mWsResult = client.syncStart();
			}
		};

		Runnable postExec = new Runnable() {
			@Override
			public void run() {
				if (mWsResult == GeoBotWSClient.WS_OKAY) {
					try {
						// A missing "CCTVCITY" key or an empty response array throws
						// JSONException, which skips the save, the flag and the view switch.
						JSONArray jsonArray = cmd.getRespJsonArray().getJSONObject(0).getJSONArray("CCTVCITY");
						saveCCTVCache(KEY_CITY_CACHE, jsonArray.toString());

						// The flag is set only after the save, so a failed parse leaves it false
						// and the next Area click goes back to the web.
						mIsCityCacheInitialized = true;
						UISelectCity selectCity = (UISelectCity)
								SceneManager.getController(R.layout.info_select_city);
						selectCity.setCityData(jsonArray);
						selectCity.needRefresh();
						SceneManager.setUIView(R.layout.info_select_city);
					} catch (JSONException e) {
						Log.e("CCTVSearch", "JSON array parse error!");
					}
				} else {
					Log.e("CCTVSearch", "GET_CITY_LIST web service error!");
				}
				SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
			}
		};

		Runnable cancel = new Runnable() {
			@Override
			public void run() {
				SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
			}
		};

		webConn.setRunnables(Exec, postExec, cancel);
		webConn.start();
	}

	/**
	 * Fetches cameras around the current position (GET_NEAR_CAMERA_LIST). An empty result shows a
	 * dialog rather than an empty list, and a service failure is reported through the connecting
	 * view.
	 */
	private void loadNearDataFromWeb() {
		final UIInternetConnecting webConn = (UIInternetConnecting)
				SceneManager.getController(R.layout.weblocation_internet_connecting);

		final GeoBotWSClient client = new GeoBotWSClient();
		final WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.GET_NEAR_CAMERA_LIST);

		Runnable Exec = new Runnable() {
			@Override
			public void run() {
				// Coordinates go to the service as integer micro-degrees; for example, a latitude
				// of 25.033 becomes 25033000. The position is read when Exec runs, not when the
				// button is pressed.
				cmd.setLat((int)(LocationEngine.currPos.Lat * 1e6));
				cmd.setLon((int)(LocationEngine.currPos.Lon * 1e6));
				// Search radius comes from the user settings rather than a fixed value.
				cmd.setAroundDistance( SettingsManager.getAroundDst());
				client.setCommand(cmd);
				mWsResult = client.syncStart();
			}
		};

		Runnable postExec = new Runnable() {
			@Override
			public void run() {
				if (mWsResult == GeoBotWSClient.WS_OKAY) {
					try {
						JSONArray jsonArray = cmd.getRespJsonArray().getJSONObject(0)
								.getJSONArray("GetCamera");
						// Only this branch and the parse-error branch hide the connecting view
						// here; the empty case leaves it to the dialog's close button, which
						// switches back to this search view.
						if (jsonArray != null && jsonArray.length() > 0) {
							UINearbyCCTVList nearbyCCTVList = (UINearbyCCTVList)
									SceneManager.getController(R.layout.info_nearby_cctv_list);
							nearbyCCTVList.setNearCameraInfos(jsonArray);
							nearbyCCTVList.needRefresh();
							SceneManager.setUIView(R.layout.info_nearby_cctv_list);
							SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
							
						}
                        else {
                            Resources res = activity.getResources();
                            final UIMessage msgDialog = new UIMessage(activity, UIMessage.DIALOG_CLOSE);
                            msgDialog.setMessageTitle( res.getString(R.string.cctv_search_near) );
                            msgDialog.setMessageBody( res.getString(R.string.cctv_no_camera_searched) );
                            msgDialog.setNegativeButtonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // setUIView can change the stored previous view, so it is read
                                    // before the switch and written back after, keeping this
                                    // screen's Back target.
                                    int Previous = SceneManager.getController(R.layout.info_cctv_search).getPrevious();
                                    SceneManager.setUIView(R.layout.info_cctv_search);
                                    SceneManager.getController(R.layout.info_cctv_search).setPrevious(Previous);
                                    msgDialog.dismiss();
                                }
                            } );
                            msgDialog.show();

                        }
					} catch (JSONException e) {
						Log.e("CCTVSearch", "JSON array parse error!");
						SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
					}
				} else {
					Log.e("CCTVSearch", "GET_NEAR_CAMERA_LIST web service error!");
					// On service failure, the connecting view shows its failure message instead of
					// being hidden here.
					webConn.showConnFailedMsg();
				}
			}
		};

		Runnable cancel = new Runnable() {
			@Override
			public void run() {
				SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
			}
		};

		webConn.setRunnables(Exec, postExec, cancel);
		webConn.start();
	}
			
	/**
	 * Reads one cached array; a missing key and text that is not a JSON array both end in an empty
	 * JSONArray, never an exception.
	 */
	public JSONArray getCCTVCache(String key){
		SharedPreferences pref = activity.getSharedPreferences(PREF_CCTV_CACHE,
				Activity.MODE_PRIVATE);
		String listString = pref.getString(key, "");
		try {
			return new JSONArray(listString);
		} catch (JSONException e) {
			return new JSONArray();
		}
	}
	
	/**
	 * commit writes synchronously and its boolean result is ignored; the method returns the same
	 * string it was given.
	 */
	public String saveCCTVCache(String key, String locationList){
		SharedPreferences pref = activity.getSharedPreferences(PREF_CCTV_CACHE, Activity.MODE_PRIVATE);
		pref.edit().putString(key, locationList).commit();
		return locationList;
	}
}
