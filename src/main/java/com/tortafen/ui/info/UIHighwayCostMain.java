/*
 * Lets the user pick start and end interchanges, a car type and an eTag flag, then asks a web
 * service for trip costs and passes formatted results to the result screen. Picking an interchange
 * first reads road and route JSON arrays from a SharedPreferences cache, and downloads and saves
 * them through the connecting screen when the cache is empty or not yet filled by this instance.
 * Chosen ids and names live in static fields, and selectStartAndEndText writes them according to
 * nSelectType, which the start and end buttons set before calling selectIC. Both web calls split
 * work into an Exec runnable and a postExec runnable that share mWsResult.
 */
package com.tortafen.ui.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.tortafen.R;
import com.tortafen.coupon.Utils.Utils;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.utility.SettingsManager;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CheckBox;
import com.tortafen.widget.ClickButton;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.TextSelector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UIHighwayCostMain extends UIControl {
	private static final String TAG = "UINationalHighwayCostMain";
	
	private CompositeButton mBtnHome;
	private CompositeButton mBtnCancel;
	private CompositeButton mBtnQuery;
	private ClickButton mBtnSelectStart;
	private ClickButton mBtnSelectEnd;
	private TextSelector mSelectorCarType;
	private CheckBox mETagCheckBox;
	
	//選擇HighwayIC狀態
	private static final int TYPE_NO_SELECTED = 0;
	private static final int TYPE_START = 1;
	private static final int TYPE_END = 2;
	
	/**
	 * Records which button opened the selection list so selectStartAndEndText knows which side a
	 * pick belongs to; any value other than TYPE_START, including TYPE_NO_SELECTED, is treated as
	 * the end side.
	 */
	private int nSelectType;
	
	/**
	 * Static, so the chosen interchanges stay set across instances of this class; an empty string
	 * means nothing is chosen, and isSelectedSatrtAndEnd relies on that.
	 */
	private static String selectStartIC_Id;
	private static String selectEndIC_Id;
	
	private static String selectStartName;
	private static String selectEndName;
	
	/**
	 * SharedPreferences file and keys under which the downloaded road and route arrays are kept as
	 * JSON text.
	 */
	private static final String PREF_COST_CACHE = "COST_Cache_HW";
	private static final String KEY_HIGHWAY_ROAD_CACHE_HW = "highway_road_cache_hw";
	private static final String KEY_HIGHWAY_ROUTE_CACHE_HW = "highway_route_cache_hw";
	/**
	 * Written by the Exec runnable of whichever web call ran last and read by its postExec, so the
	 * download and the cost query share this one field.
	 */
	private int mWsResult;
	
	//要先確定是否有 Highway Data
	private boolean mIsHighwayCacheInitialized = false;
	
	/**
	 * Maps the selector's shown text back to its position in highway_cost_type and stores that
	 * index. Only the first four entries are compared, so text matching none of them leaves the
	 * stored type unchanged; queryCost later sends the index plus one.
	 */
	private TextSelector.TextSelectorEventListener selectCarType = new TextSelector.TextSelectorEventListener() {
		@Override
		public void onTextRightClick() {
		}
		@Override
		public void onTextLeftClick() {
		}
		@Override
		public void OnTextContentChanged(int index, CharSequence originalValue, CharSequence newValue) {
			String[] arry = activity.getResources().getStringArray(R.array.highway_cost_type);
			if (newValue != null) {
				if (newValue.equals(arry[0])) {
					SettingsManager.setHighwayCostSelectedType(0);
				} else if (newValue.equals(arry[1])) {
					SettingsManager.setHighwayCostSelectedType(1);
				} else if (newValue.equals(arry[2])) {
					SettingsManager.setHighwayCostSelectedType(2);
				} else if (newValue.equals(arry[3])) {
					SettingsManager.setHighwayCostSelectedType(3);
				}
			}
		}
	};
	
	
	@Override
	protected void init() {
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnCancel = (CompositeButton) view.findViewById(R.id.info_btn_cancel);
		mBtnQuery = (CompositeButton) view.findViewById(R.id.btn_query);
		mBtnSelectStart = (ClickButton) view.findViewById(R.id.selectStart);
		mBtnSelectEnd = (ClickButton) view.findViewById(R.id.selectDestination);
		mSelectorCarType = (TextSelector) view.findViewById(R.id.car_type_selector);
		mSelectorCarType.setTextSelectorEventListener(selectCarType);
		mETagCheckBox = (CheckBox) view.findViewById(R.id.e_tag_checkbox);
		
		mBtnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SceneManager.setUIView(R.layout.info_main);
			}
		});
		
		// nSelectType must be set before selectIC, because the pick made on the list screen is
		// routed to start or end by this value.
		mBtnSelectStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				nSelectType = TYPE_START;
				selectIC();
			}
		});
		
		mBtnSelectEnd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				nSelectType = TYPE_END;
				selectIC();
			}
		});
		
		// A query needs two non-empty ids that differ. Identical ids show the calculation failure
		// dialog without a network call, and a missing id shows the selection hint dialog.
		mBtnQuery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(isSelectedSatrtAndEnd()){
					if(selectStartIC_Id.equals(selectEndIC_Id)){
						showCalErrorMsg();
					} else {
						queryCost();
					}
				} else {
					showErrorDialog();
				}
			}
		});
		
		mETagCheckBox.setCheckBoxEventListener(new CheckBox.CheckBoxEventListener() {
			@Override
			public void OnCheckStateChanged(CheckBox view, boolean checked) {
				if (checked) {
					SettingsManager.setIsinstalledETag(activity, true);
				} else {
					SettingsManager.setIsinstalledETag(activity, false);
				}
			}
		});
		
		// Reset on each init so a pick cannot be routed to a side chosen before the view was
		// rebuilt.
		nSelectType = TYPE_NO_SELECTED;
		
		// Turns nulls into empty strings on first init so the equals checks in the query button
		// and updateSelected never run on null.
		if (selectStartIC_Id == null) {
			selectStartIC_Id = "";
		}
		if (selectEndIC_Id == null) {
			selectEndIC_Id = "";
		}
		if (selectStartName == null) {
			selectStartName = "";
		}
		if (selectEndName == null) {
			selectEndName = "";
		}
	}
	
	/**
	 * Stores a picked interchange for the side named by nSelectType and shows its name on that
	 * button at once.
	 */
	public void selectStartAndEndText(String strName, String selectId){
		if(nSelectType == TYPE_START){
			selectStartName = strName;
			mBtnSelectStart.setText(selectStartName);
			selectStartIC_Id = selectId;
		} else {
			selectEndName = strName;
			mBtnSelectEnd.setText(selectEndName);
			selectEndIC_Id = selectId;
		}
	}
	
	/**
	 * Opens the selection list, refreshing the cached data first when needed. Because
	 * mIsHighwayCacheInitialized starts false, the first pick in each instance downloads again
	 * even if both cached arrays are non-empty; later picks use the cache.
	 */
	private void selectIC(){
		//要先確定是否有 Highway Data
		JSONArray roadArray = getCCTVCache(KEY_HIGHWAY_ROAD_CACHE_HW);
		JSONArray routeArray = getCCTVCache(KEY_HIGHWAY_ROUTE_CACHE_HW);
		
		if(roadArray.length() == 0 || routeArray.length() == 0 || !mIsHighwayCacheInitialized){
			
			loadHighwayDataFromWeb();

		} else {
			// Only this cache path calls needRefresh; the download path in loadHighwayDataFromWeb
			// hands over data without it.
			UIHighwayCostSelectList ctrl = (UIHighwayCostSelectList) SceneManager.getController(R.layout.info_highway_cost_select_list);
			ctrl.needRefresh();
			ctrl.setHighwayData(roadArray, routeArray);
			SceneManager.setUIView(R.layout.info_highway_cost_select_list);
		}
	}
	
	/**
	 * Returns false when the SDK level reported by Utils is below 8, true otherwise.
	 */
	protected boolean CheckAndroidVersion() {
		if (Utils.GetSdkVersion() < 8)
			return false;
		return true;
	}

	@Override
	protected void loadSubViews() {
		Log.d(TAG, "loadSubViews");
	}

	@Override
	protected void unloadSubViews() {
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		
		Log.d(TAG, "onEnter");
		
		updateSelected();
	}
	
	/**
	 * Restores the car type, eTag box and button texts from saved settings and static selections
	 * each time the screen is entered. Empty names are skipped so the buttons keep their layout
	 * text.
	 */
	private void updateSelected(){
		int s = SettingsManager.getHighwayCostSelectedType();
		mSelectorCarType.setTextContent(s);
		
		boolean bInstallETag = SettingsManager.getIsinstalledETag();
		mETagCheckBox.setChecked(bInstallETag);
		
		if(!selectStartName.equals("")){
			mBtnSelectStart.setText(selectStartName);
		}
		if(!selectEndName.equals("")){
			mBtnSelectEnd.setText(selectEndName);
		}
	}

	@Override
	protected void onExit() {
		super.onExit();
		Log.d(TAG, "onExit");
	}
	
	/**
	 * Clears both ids but sets the names to the prompt strings, so updateSelected then shows the
	 * prompts while isSelectedSatrtAndEnd still reports nothing chosen.
	 */
	public void cleanSelectStatus(){
		Resources res = activity.getResources();
		selectStartIC_Id = "";
		selectEndIC_Id = "";
		selectStartName = res.getString(R.string.highway_cost_btn_select_start_ic);
		selectEndName = res.getString(R.string.highway_cost_btn_select_end_ic);
	}

	protected void initMsgTextSize() {
		Resources res = activity.getResources();
	}
	
	/**
	 * Exec fetches road data synchronously. postExec takes the "road" and "route" arrays from the
	 * first element of the response array, caches both, marks the cache filled and opens the
	 * selection list. On a failed call or parse error the flag stays false, so the next selectIC
	 * tries again; the connecting view is hidden in every postExec outcome.
	 */
	private void loadHighwayDataFromWeb(){
		// connect to server
		UIInternetConnecting webConn = (UIInternetConnecting) SceneManager.getController(R.layout.weblocation_internet_connecting);
		
		final GeoBotWSClient client = new GeoBotWSClient();
		final WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.GET_KMPT_ROAD_HW);
		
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
						JSONArray roadArray = cmd.getRespJsonArray().getJSONObject(0).getJSONArray("road");
						saveHighwayCostCache(KEY_HIGHWAY_ROAD_CACHE_HW, roadArray.toString());
						
						JSONArray routeArray = cmd.getRespJsonArray().getJSONObject(0).getJSONArray("route");
						saveHighwayCostCache(KEY_HIGHWAY_ROUTE_CACHE_HW, routeArray.toString());
						
						//確定已更新成功 也可以跳頁
						mIsHighwayCacheInitialized = true;
						
						UIHighwayCostSelectList ctrl = (UIHighwayCostSelectList) SceneManager.getController(R.layout.info_highway_cost_select_list);
						ctrl.setHighwayData(roadArray, routeArray);
						SceneManager.setUIView(R.layout.info_highway_cost_select_list);
						
					} catch (JSONException e) {
						Log.e("CCTVSearch", "JSON array parse error!");
					}
				} else {
					Log.e("CCTVSearch", "GET_KMPT_ROAD web service error!");
				}

				SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
			}
		};

		// Cancel only hides the connecting view; it leaves the cache and flag as they were.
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
	 * A missing key returns "", which does not parse and so yields an empty array, letting callers
	 * test length() without a null check.
	 */
	public JSONArray getCCTVCache(String key){
		SharedPreferences pref = activity.getSharedPreferences(PREF_COST_CACHE, Context.MODE_PRIVATE);
		String data = pref.getString(key, "");
		JSONArray result;
		try {
			result = new JSONArray(data);
		} catch (JSONException e) {
			result = new JSONArray();
		}
		return result;
	}
	
	/**
	 * commit writes synchronously before returning; the data is returned unchanged.
	 */
	public String saveHighwayCostCache(String key, String data){
		SharedPreferences pref = activity.getSharedPreferences(PREF_COST_CACHE, Context.MODE_PRIVATE);
		pref.edit().putString(key, data).commit();
		return data;
	}
	
	private boolean isSelectedSatrtAndEnd(){
		boolean bReturn = true;
		if(selectStartIC_Id.equals("") || selectEndIC_Id.equals("")){
			bReturn = false;
		}
		return bReturn;
	}
	
	/**
	 * Shown when a side is unselected; its button hides the connecting view and reloads this
	 * screen.
	 */
	private void showErrorDialog() {
		Resources res = activity.getResources();
		
		final UIMessage msgDialog = new UIMessage(activity, UIMessage.DIALOG_BACK);
		msgDialog.setMessageTitle(res.getString(R.string.highway_cost_main_title));
		msgDialog.setMessageBody(res.getString(R.string.highway_cost_main_no_select_body_hint));
		msgDialog.setMessageBodyText(res.getString(R.string.highway_cost_main_no_select_body_text_hint), Gravity.CENTER, 0);
		msgDialog.setNegativeButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
				msgDialog.dismiss();
				
				SceneManager.setUIView(R.layout.info_highway_cost_main);
			}
		});
		msgDialog.show();
	}
	
	@Override
	public void rotate() {
		bRotate = true;
	}
	
	// query for cost calculator
	private void queryCost() {
		// connect to server
		UIInternetConnecting webConn = (UIInternetConnecting) SceneManager.getController(R.layout.weblocation_internet_connecting);

		final GeoBotWSClient client = new GeoBotWSClient();
		final WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.GET_ETAG_SEARCH);
		// The eTag flag and car type are read once when the query starts; the ids are read later
		// inside Exec.
		final boolean bETag = SettingsManager.getIsinstalledETag();
		// The stored selector index is zero-based while the request uses values from 1, e.g. index
		// 2 is sent as 3.
		final int carType = SettingsManager.getHighwayCostSelectedType() + 1;
		
		Runnable Exec = new Runnable() {
			@Override
			public void run() {
				cmd.setGetETagSearchBody(selectStartIC_Id, selectEndIC_Id, carType, bETag);
				client.setCommand(cmd);
				mWsResult = client.syncStart();
			}
		};

		Runnable postExec = new Runnable() {
			@Override
			public void run() {
				// The connecting view is hidden here only on success; on failure the button of the
				// showCalErrorMsg dialog hides it.
				if (mWsResult == GeoBotWSClient.WS_OKAY) {
					SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
					try {
						String respstring;
						String timeCheaper;		//行駛時間，分鐘
						String moneyCheaper;	//費用
						String meterCheaper;	//行駛公尺數
						String msgCheaper;
						
						String timeBest;
						String moneyBest;	
						String meterBest;
						String msgBest;
						
						String timeDist;
						String moneyDist;
						String meterDist;
						String msgDist;
						
						// The reply is an object whose "status" must be "1". Its "money", "fast"
						// and "dist" values are each read as strings and parsed again as JSON
						// objects.
						JSONObject getJsonObjectResponse = new JSONObject(cmd.getRespString());
						if(isCalSuccess(getJsonObjectResponse)){
							respstring = getJsonObjectResponse.getString("money");
							JSONObject cheaperObject = new JSONObject(respstring);
							timeCheaper = cheaperObject.getString("cost_time");
							moneyCheaper = cheaperObject.getString("cost_money");
							meterCheaper = cheaperObject.getString("meter");
							msgCheaper = cheaperObject.getString("msg");
							
							// The cost is shown with the unit appended, e.g. "250" becomes "250
							// 元".
							moneyCheaper = moneyCheaper + " 元";
							
							respstring = getJsonObjectResponse.getString("fast");
							JSONObject bestObject = new JSONObject(respstring);
							timeBest = bestObject.getString("cost_time");
							moneyBest = bestObject.getString("cost_money");
							meterBest = bestObject.getString("meter");
							msgBest = bestObject.getString("msg");
							
							moneyBest = moneyBest + " 元";
							
							respstring = getJsonObjectResponse.getString("dist");
							JSONObject distObject = new JSONObject(respstring);
							timeDist = distObject.getString("cost_time");
							moneyDist = distObject.getString("cost_money");
							meterDist = distObject.getString("meter");
							msgDist = distObject.getString("msg");
							
							moneyDist = moneyDist + " 元";
							
							// Each variant's values go through transferHour, transferKM and
							// transferRoutingMsg before being stored on the result controller,
							// which is scrolled to the top and then shown.
							UIHighwayCostResult ctrl = (UIHighwayCostResult) SceneManager.getController(R.layout.info_highway_cost_result);
							ctrl.setCheaperInfo(transferHour(timeCheaper), moneyCheaper, transferKM(meterCheaper), transferRoutingMsg(msgCheaper));
							ctrl.setBestInfo(transferHour(timeBest), moneyBest, transferKM(meterBest), transferRoutingMsg(msgBest));
							ctrl.setDistInfo(transferHour(timeDist), moneyDist, transferKM(meterDist), transferRoutingMsg(msgDist));
							ctrl.setScrollviewTop();
							
							SceneManager.setUIView(R.layout.info_highway_cost_result);
						} else {
							showCalErrorMsg();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					showCalErrorMsg();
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
	
	private void showCalErrorMsg() {
		Resources res = activity.getResources();
		
		final UIMessage msgDialog = new UIMessage(activity, UIMessage.DIALOG_BACK);
		msgDialog.setMessageTitle(res.getString(R.string.highway_cost_calculator_result_title));
		msgDialog.setMessageBody(res.getString(R.string.highway_cost_result_fail_message1));
		msgDialog.setMessageBodyText(res.getString(R.string.highway_cost_result_fail_message2), Gravity.CENTER, 0);
		msgDialog.setNegativeButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
				msgDialog.dismiss();
				
				SceneManager.setUIView(R.layout.info_highway_cost_main);
			}
		});
		msgDialog.show();
	}
	
	/**
	 * True only when "status" reads as the string "1"; a missing key is caught and gives false.
	 */
	private boolean isCalSuccess(JSONObject respons){
		boolean bReturn = false;
		String error;

		try {
			error = respons.getString("status");
			if(error.equals("1")){
				bReturn = true;
			} else {
				bReturn = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			bReturn = false;
		}
		
		return bReturn;
	}
	
	/**
	 * Puts a line break before every arrow so each step shows on its own line, e.g. "A→B→C"
	 * becomes "A\n→B\n→C".
	 */
	private String transferRoutingMsg(String path){
		return path.replace("→", "\n→");
	}
	
	/**
	 * Turns a count of minutes into "H : MM" with the minutes zero-padded. For 135, hour is 2 and
	 * min is 15, giving "2 : 15"; 65 gives "1 : 05" and 45 gives "0 : 45". Text that is not an
	 * integer throws NumberFormatException.
	 */
	private String transferHour(String time){
		int nTime = Integer.valueOf(time);
		int min = nTime % 60;
		int hour = nTime / 60;
		String strHour;
		String strMin;
		
		if(hour <= 0){
			strHour = "0";
		} else {
			strHour = String.valueOf(hour);
		}
		
		if(min < 10){
			strMin = "0" + String.valueOf(min);
		} else {
			strMin = String.valueOf(min);
		}
		
		return strHour + " : " + strMin;
	}
	
	/**
	 * Turns meters into kilometers with one decimal, cut off rather than rounded. For 12345, km is
	 * 12 and 345 / 100 is 3, giving "12.3 km"; 1999 gives "1.9 km" and 999 gives "0.9 km".
	 */
	private String transferKM(String meter){
		int nMeter = Integer.valueOf(meter);
		int pointOne = nMeter % 1000;
		pointOne = pointOne / 100;
		int km = nMeter / 1000;
		return String.valueOf(km) + "." + pointOne + " km";
	}
}
