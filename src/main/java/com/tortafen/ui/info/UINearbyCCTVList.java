/*
 * Lists traffic cameras from a JSON array handed in through setNearCameraInfos, sorted by
 * straight-line distance from the current position and labelled with city, town and kilometres.
 * The list is rebuilt on entry only while needRefresh is set, which init does once and
 * needRefresh() does again. The sorted CameraInfoEx_CCTV array is kept so a tapped row's tag can
 * index it; updateCCTV then fetches that camera through the internet-connecting scene and, on
 * success, opens the CCTV photo scene. Back returns to the CCTV search scene.
 */
package com.tortafen.ui.info;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.jni.CameraInfoEx;
import com.tortafen.jni.CameraInfoEx_CCTV;
import com.tortafen.jni.KwnEngine;
import com.tortafen.model.CCTVSource;
import com.tortafen.navi.LocationEngine;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.utility.CityTownManager;
import com.tortafen.utility.SettingsManager;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

public class UINearbyCCTVList extends UIControl {


    /**
     * Cleared once onEnter rebuilds the list, so re-entering without a needRefresh() call keeps
     * the old rows.
     */
    private boolean needRefresh;
    /**
     * Must be set through setNearCameraInfos before an entry that rebuilds the list, since
     * getNearByList reads its length.
     */
    private JSONArray mNearCameraInfos;
    
    private ListBox mListNearby;

    private CameraInfoEx[] CAIE;
    /**
     * Sorted by distance in getNearByList; row tags are indexes into it.
     */
    private CameraInfoEx_CCTV[] CAIECCTV;
    
    private TextView mLabelNotAvailable;

    /**
     * The normal and highlighted icons share one drawable.
     */
    private final int IC_TRAFFIC = R.drawable.icon_small_traffic_off, IC_TRAFFIC_HL = R.drawable.icon_small_traffic_off;

	@Override
	protected void init() {
		needRefresh = true;
		
		CompositeButton mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		CompositeButton mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mListNearby = (ListBox) view.findViewById(R.id.nearby_cctv_list_list);
        mListNearby.initListData(new ArrayList<ListItem>());
        mLabelNotAvailable = (TextView)view.findViewById(R.id.label_not_available);
        
        mListNearby.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				ListItem item = (ListItem) arg0.getItemAtPosition(position);
				// The tag is the index into the sorted CAIECCTV, not a camera ID.
				int index = item.getTag();
				updateCCTV(CAIECCTV[index]);
			}
		});

        mBtnHome.setOnClickListener(onBtnHome);
        mBtnBack.setOnClickListener(onBtnBack);
	}

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		
		if (needRefresh) {
			ArrayList<ListItem> list = getNearByList((int)(LocationEngine.currPos.Lat*1000000), 
					(int)(LocationEngine.currPos.Lon*1000000), SettingsManager.getAroundDst());
			mListNearby.refreshListData(list);
			// An empty result hides the list and shows the not-available label instead.
			if (list.size() > 0) {
				mListNearby.setVisibility(View.VISIBLE);
				mLabelNotAvailable.setVisibility(View.INVISIBLE);
			} else {
				mListNearby.setVisibility(View.INVISIBLE);
				mLabelNotAvailable.setVisibility(View.VISIBLE);
			}
			needRefresh = false;
		}
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {
	}

	public void needRefresh() {
		needRefresh = true;
	}

	/**
	 * GET_CAMERA_PLUS_JSON is sent with the camera ID in Exec. postExec treats WS_OKAY as success
	 * and anything else as a connection failure. Cancel does nothing.
	 */
	static void updateCCTV(CameraInfoEx_CCTV info) {
		UIInternetConnecting  webConn = (UIInternetConnecting )SceneManager.getController(R.layout.weblocation_internet_connecting);
		GeoBotWSClient client = new GeoBotWSClient();
		final WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.GET_CAMERA_PLUS_JSON);
		
		Runnable Exec = new Runnable() {
			@Override
			public void run() {
				cmd.setCameraID(info.Camera_ID);
				client.setCommand(cmd);
				client.syncStart();
			}
		};
		
		Runnable postExec = new Runnable() {
			@Override
			public void run() {
				if (client.getWsResult() == GeoBotWSClient.WS_OKAY) {
					String data = cmd.getRespString();
					CCTVSource dataSrc = new CCTVSource();
					if (dataSrc.parseData(data)) {
						UICCTVPhotoNew ctrl = (UICCTVPhotoNew) SceneManager.getController(R.layout.info_cctv_photo_new);
						ctrl.reset();
						// The image arrives as Base64 text and is decoded into a Bitmap before
						// either camera type uses it.
						byte[] byteDatas = Base64.decode(new String(dataSrc.baseImage));
						Bitmap bmp = BitmapFactory.decodeByteArray(byteDatas, 0, byteDatas.length);
						if(dataSrc.type == CCTVSource.CCTV_ROAD_NORMAL) {
							ctrl.setCameraInfo(info, bmp);
						} else if(dataSrc.type == CCTVSource.CCTV_ROAD_HIGHWAY) {
							String strUrl = dataSrc.url;
							JSONObject jsonObj = new JSONObject();
							try {
								jsonObj.put("Camera_ID", info.Camera_ID)
									   .put("Camera_Name", info.POINAME)
									   .put("Lat", info.Lat)
									   .put("Lon", info.Lon);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							JSONArray jsonArray = new JSONArray().put(jsonObj);
							ctrl.setCameraInfos(info.POINAME, strUrl, bmp, jsonArray);
						}
						// A type matching neither branch still opens the photo scene, with the
						// controller only reset.
						SceneManager.setUIView(R.layout.info_cctv_photo_new);
						SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
					} else {
						// A response CCTVSource can't parse is reported as a connection failure
						// too.
						webConn.showConnFailedMsg();
					}
					
				} else {
					webConn.showConnFailedMsg();
				}
			}
		};
		
		Runnable cancel = new Runnable() {
			@Override
			public void run() {
			}
		};
		
		webConn.setRunnables(Exec, postExec, cancel);
		webConn.start();
	}

	private ArrayList<ListItem> getNearByList(int lat, int lon, int limit) {
		ArrayList<ListItem> list = new ArrayList<ListItem>();
		
		int count = mNearCameraInfos.length();
		CAIECCTV = new CameraInfoEx_CCTV[count];
    	// Declared outside the loop, so an entry that throws JSONException keeps the previous
    	// entry's values, or 0 and null for the first.
    	int ID = 0, latE6 = 0, lonE6 = 0;
    	String name = null;
		for (int i = 0; i < count; i++) {
			try {
				JSONObject jsonObj = mNearCameraInfos.getJSONObject(i);
	    		ID = jsonObj.getInt("Camera_ID");
				latE6 = jsonObj.getInt("Lat");
				lonE6 = jsonObj.getInt("Lon");
				name = jsonObj.getString("Camera_Name");
				name = name.replace(" ", "");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			// Degrees are treated as a flat plane and scaled by 111120 metres per degree: a 0.01
			// degree latitude gap gives 0.01 × 111120 = 1111.2, stored as 1111 metres.
			double LatDelta = (double) latE6 / 1000000 - LocationEngine.currPos.Lat;
			double LonDelta = (double) lonE6 / 1000000 - LocationEngine.currPos.Lon;
			double distance = (int) (Math.sqrt(LatDelta * LatDelta + LonDelta * LonDelta) * 111120);
			CAIECCTV[i] = new CameraInfoEx_CCTV(ID, latE6, lonE6, name, (int)distance);
		}

		Comparator<CameraInfoEx_CCTV> comperator = new Comparator<CameraInfoEx_CCTV>() {
			@Override
			public int compare(CameraInfoEx_CCTV object1, CameraInfoEx_CCTV object2) {
				// Ascending by ref_distance, so the nearest camera becomes row 0.
				return (object1.ref_distance == object2.ref_distance) ? 0 : (object1.ref_distance > object2.ref_distance) ? 1 : -1;
			}
		};
		Arrays.sort(CAIECCTV, comperator);
	
		NumberFormat nf = NumberFormat.getInstance();
		
		// The engine is initialised before getCityCode, which takes longitude first.
		KwnEngine.engineInit();
		for (int i = 0; i < count; i++) {
			String area;
			ListItem item;
			if(CAIECCTV != null) {
				int cityCode = KwnEngine.getCityCode(CAIECCTV[i].Lon, CAIECCTV[i].Lat);
				area = CityTownManager.GetCityTownName(cityCode, ",");
				
				// Metres become kilometres; at 100000 m or more one decimal is shown, below that
				// two, so 1111 m reads 1.11 and 123456 m reads 123.5. Both digit limits are set on
				// every row because the one NumberFormat is shared.
				float dist = (float)CAIECCTV[i].ref_distance / 1000;
				if (CAIECCTV[i].ref_distance >= 100000) {
					nf.setMaximumFractionDigits(1);
					nf.setMinimumFractionDigits(1);
				} else {
					nf.setMaximumFractionDigits(2);
					nf.setMinimumFractionDigits(2);
				}
				item = new ListItem(IC_TRAFFIC, IC_TRAFFIC_HL, CAIECCTV[i].POINAME, area, nf.format(dist), "公里");
			} else {
				area = CityTownManager.GetCityTownName(KwnEngine.getCityCode(CAIE[i].Lon, CAIE[i].Lat), ",");
				
				float dist = (float)CAIE[i].ref_distance / 1000;
				if (CAIE[i].ref_distance >= 100000) {
					nf.setMaximumFractionDigits(1);
					nf.setMinimumFractionDigits(1);
				} else {
					nf.setMaximumFractionDigits(2);
					nf.setMinimumFractionDigits(2);
				}
				item = new ListItem(IC_TRAFFIC, IC_TRAFFIC_HL, CAIE[i].POINAME, area, nf.format(dist), "公里");
			}

			
			// The tag is the position in the sorted array, matching the click handler's lookup.
			item.setTag(i);
			list.add(item);
		}
		
		return list;
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		boolean handled = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			// The back listener runs only when the button is shown and enabled, yet the key counts
			// as handled either way.
			if (btnBack.isShown() && !btnBack.isDisabled()) {
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null)
					ClickListener.onClick(btnBack);
			}
			handled = true;
		} else
			handled = super.onKeyPressed(keyCode, event);

		return handled;
	}
	
	public void setNearCameraInfos(JSONArray nearCameraInfos) {
		mNearCameraInfos = nearCameraInfos;
	}
	
	private View.OnClickListener onBtnHome = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SceneManager.setUIView(R.layout.home);
		}
	};

	private View.OnClickListener onBtnBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SceneManager.setUIView(R.layout.info_cctv_search);
		}
	};
}
