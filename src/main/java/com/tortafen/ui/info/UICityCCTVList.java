/*
 * Shows the cameras of one chosen city as a list sorted by straight-line distance from the current
 * position. A caller supplies the camera JSON through setCityInfo and marks the list stale with
 * needRefresh, and onEnter rebuilds the list once per marking. getNearByList turns each JSON entry
 * into a CameraInfoEx_CCTV, sorts them nearest first and builds one row per camera, giving its
 * city and town name and its distance in kilometres. A tapped row passes its camera to
 * UINearbyCCTVList.updateCCTV.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.jni.CameraInfoEx;
import com.tortafen.jni.CameraInfoEx_CCTV;
import com.tortafen.jni.KwnEngine;
import com.tortafen.navi.LocationEngine;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.CityTownManager;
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

public class UICityCCTVList extends UIControl{

	private static final String TAG = "UICityCCTVList";	
	private TextView mLabelNotAvailable;	
	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	private ListBox mListCityCCTV;
	
	private JSONArray mCameraInfos;
	private int mCityID;
	private boolean needRefresh;
	private int IC_TRAFFIC;
	private CameraInfoEx[] CAIE;
	/**
	 * Sorted camera array built by getNearByList; each row's tag is an index into it, so it must
	 * match the list currently shown.
	 */
	private CameraInfoEx_CCTV[] CAIECCTV;
	

	private View.OnClickListener onBtnHome = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			SceneManager.setUIView(R.layout.home);
		}
	};
	
	private View.OnClickListener onBtnBack = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			SceneManager.setUIView(R.layout.info_select_city);
		}
	};
	
	protected void init() {
		needRefresh = true;		
        // The same drawable fills both icon slots of every row.
        IC_TRAFFIC = R.drawable.icon_small_traffic_off;
		

		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mLabelNotAvailable = (TextView) view.findViewById(R.id.label_not_available);
		mListCityCCTV = (ListBox) view.findViewById(R.id.city_cctv_list_list);
		mListCityCCTV.initListData(new ArrayList<ListItem>());

		mBtnHome.setOnClickListener(onBtnHome);
		mBtnBack.setOnClickListener(onBtnBack);
		mListCityCCTV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListItem item = (ListItem) parent.getItemAtPosition(position);
				// The tag is the camera's index in the sorted CAIECCTV array, set when the row was
				// built.
				int index = item.getTag();
				UINearbyCCTVList.updateCCTV(CAIECCTV[index]);
			}
		});
	}

	protected void loadSubViews() {

	}

	protected void onEnter() {
		super.onEnter();
		// The list is rebuilt only on the first entry after needRefresh, so coming back from
		// another screen keeps the old order and distances.
		if (needRefresh) {
			refreshList();
			needRefresh = false;
		}
	}
	
	protected void onExit() {
		super.onExit();
	}

	protected void unloadSubViews() {

	}

	private void refreshList() {
		ArrayList<ListItem> list = getNearByList(
				(int)(LocationEngine.currPos.Lat * 1e6),
				(int)(LocationEngine.currPos.Lon * 1e6), mCityID);
		mListCityCCTV.refreshListData(list);
		// An empty city shows the not-available label instead of an empty list.
		if (list.size() > 0) {
			mListCityCCTV.setVisibility(View.VISIBLE);
			mLabelNotAvailable.setVisibility(View.INVISIBLE);
		} else {
			mListCityCCTV.setVisibility(View.INVISIBLE);
			mLabelNotAvailable.setVisibility(View.VISIBLE);
		}
	}
	
	public void needRefresh() {
		needRefresh = true;
	}
	
	public void setCityInfo(int cityId, JSONArray cameraInfos) {
		mCityID = cityId;
		mCameraInfos = cameraInfos;
	}
	
	private ArrayList<ListItem> getNearByList(int Lan, int Lon, int CityID) {
		ArrayList<ListItem> list = new ArrayList<ListItem>();
		
		// mCameraInfos must have been set by setCityInfo before the first refresh.
		int IDCount = mCameraInfos.length();
		CAIECCTV = new CameraInfoEx_CCTV[IDCount];
	
		int ID = 0, Lat = 0, lon = 0;
		String Name = null;
		
		// A JSONException for an entry is only printed, and the entry is still added with whatever
		// ID, position and name the variables hold at that point.
		for (int i = 0; i < IDCount; i++) {
			try {
				JSONObject jsonObj = mCameraInfos.getJSONObject(i);
				ID = jsonObj.getInt("Camera_ID");
				Lat = jsonObj.getInt("Lat");
				lon = jsonObj.getInt("Lon");
				Name = jsonObj.getString("Camera_Name");
				Name = Name.replace(" ", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// approximate distance in metres from the current position
			double LatDelta = (Lat / 1e6) - LocationEngine.currPos.Lat;
			double LonDelta = (lon / 1e6) - LocationEngine.currPos.Lon;
			// Worked example: a latitude delta of 0.01 degrees with no longitude delta gives 0.01
			// × 111120 ≈ 1111 metres after truncation to an int.
			double distance = (int)(Math.sqrt(LatDelta * LatDelta + LonDelta * LonDelta) * 111120);
			
			CAIECCTV[i] = new CameraInfoEx_CCTV(ID, Lat, lon, Name, (int)distance);
		}
		Comparator<CameraInfoEx_CCTV> comperator = new Comparator<CameraInfoEx_CCTV>() {			
			@Override
			public int compare(CameraInfoEx_CCTV object1, CameraInfoEx_CCTV object2) {
				// Ascending by ref_distance, so the nearest camera comes first; equal distances
				// compare as 0.
				if (object1.ref_distance == object2.ref_distance)
					return 0;
				else if (object1.ref_distance > object2.ref_distance)
					return 1;
				else
					return -1;
			}
		};
		if (CAIECCTV != null) {
			Arrays.sort(CAIECCTV, comperator);
		}
		
		NumberFormat nf = NumberFormat.getInstance();
		float dist = 0;
		// The engine is initialised before the loop because each row asks it for a city code from
		// the camera's coordinates.
		KwnEngine.engineInit();
		for (int i = 0; i < IDCount; i++) {
			int nlon;
			int nlat;
			int refDistance;
			String poiName;
			if( CAIECCTV != null ){
				nlon = CAIECCTV[i].Lon;
				nlat = CAIECCTV[i].Lat;
				refDistance = CAIECCTV[i].ref_distance;
				poiName = CAIECCTV[i].POINAME;
			}
			else{
				nlon = CAIE[i].Lon;
				nlat = CAIE[i].Lat;
				refDistance = CAIE[i].ref_distance;
				poiName = CAIE[i].POINAME;
			}
			String area = CityTownManager.GetCityTownName(KwnEngine.getCityCode(nlon, nlat), ",");
			// Distance is shown in kilometres, with two decimals below 100000 metres (1111 m
			// becomes 1.11) and one decimal from 100000 up (123456 m becomes 123.5).
			dist = (float) refDistance / 1000;
			if (refDistance >= 100000) {
				nf.setMaximumFractionDigits(1);
				nf.setMinimumFractionDigits(1);
			} else {
				nf.setMaximumFractionDigits(2);
				nf.setMinimumFractionDigits(2);
			}
			if(DEBUG && area != null && area.equals(","))
				Log.i( TAG , "name:" + poiName+ ",area:"+area+",lon:"+nlon+",nLat:"+nlat);
			
			ListItem item = new ListItem(IC_TRAFFIC, IC_TRAFFIC, poiName, area,
					nf.format(dist), "公里");
			item.setTag(i);
			list.add(item);
		}
		return list;
	}
	
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		boolean ret;
		
		switch (keyCode){
		// Back replays the on-screen back button, which returns to city selection, and always
		// consumes the key.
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
}
