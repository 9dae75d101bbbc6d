/*
 * Lists the branches where a set of coupons can be used. setCouponPOIDetail looks up one KwnEngine
 * branch per coupon ukcode, sorts the branches with KwnBranch.comperator, builds rows with
 * distance, icon and city-town name, and flags a rebuild. onEnter shows the hint or the list, and
 * refresh rebuilds the ListBox only when flagged. A tap copies the branch into POIInfo and
 * SPOIData and opens the POI info screen.
 */
package com.tortafen.ui.info;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.coupon.model.POCData;
import com.tortafen.jni.KwnBranch;
import com.tortafen.jni.KwnEngine;
import com.tortafen.jni.SPOIData;
import com.tortafen.model.POIInfo;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.CityTownManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class UICouponNearList extends UIControl {
	final String TAG = "UICouponNearList";
	
	TextView labelName;
	TextView labelHintNoData;
	CompositeButton btnHome;
	CompositeButton btnBack;
	CompositeButton btnPOIInfo;
	
	ArrayList<ListItem> mArray;	
	ListBox mList;
	POCData[] mCouponDatas;
	/**
	 * After sorting, this array is in row order, not coupon order, so a row position indexes it
	 * directly.
	 */
	KwnBranch[] mKwnBranchs;
	/**
	 * Set by setCouponPOIDetail and rotate, and cleared by refresh after it rebuilds the list.
	 */
	private boolean bRefresh = false;
	
	@Override
	protected void init() {
		labelName = (TextView) view.findViewById(R.id.label_name);
		labelHintNoData = (TextView)  view.findViewById(R.id.info_coupon_hint_nodata);
		btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
				
		mList = (ListBox) view.findViewById(R.id.info_coupon_near_list);
	
		btnHome.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				SceneManager.setUIView(R.layout.home);
			} 
		});
		
		btnBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Back returns to the coupon info screen, not the info menu.
				SceneManager.setUIView(R.layout.info_coupon_info);
			} 
		});
	}
	
	@Override
	protected void onEnter() {
		super.onEnter();
		
		// Emptiness is judged from the coupon array, so a non-empty set always takes the list
		// branch.
		if (mCouponDatas == null || mArray == null || mCouponDatas.length <= 0) {
			labelHintNoData.setVisibility(View.VISIBLE);
			mList.setVisibility(View.INVISIBLE);
		} else {
			labelHintNoData.setVisibility(View.INVISIBLE);
			mList.setVisibility(View.VISIBLE);
			
			refresh();
		}
	}
	
	private void refresh() {
		
		// Later entries with no new data or rotation keep the list already built.
		if (bRefresh) {
			bRefresh = false;
			
			mList.initListData(mArray);
			
			mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,	int position, long id) {
	
					UIPOIInfo ctrl = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);
					// A null entry leaves the tap without effect.
					KwnBranch kwnBranch = mKwnBranchs[position];
					
					if (kwnBranch != null) {
						// For the sub-category below, a category of 123 is padded to "000123" and
						// cut to "0001".
						POIInfo poiinfo = new POIInfo();
						poiinfo.poiTitle = kwnBranch.name;
						poiinfo.poiType = 4;
						// The first four digits of the category, padded back to its six digits,
						// name the sub-category.
						poiinfo.subBranch = ((NaviKing)activity).getSubCategoryName(String.format(Locale.US, "%06d", kwnBranch.category).substring(0, 4));
						poiinfo.poiIcon = KwnEngine.getEngineBmp(String.valueOf(mKwnBranchs[position].category));
						poiinfo.returnType = 0;
							
						SPOIData spoiData = new SPOIData();
						spoiData.address = kwnBranch.address;
						spoiData.Name = kwnBranch.name;
						spoiData.tel = kwnBranch.phone;
						// The coordinates are copied unscaled, whereas the distance code divides
						// them by 1e6.
						spoiData.Lat = kwnBranch.latitude;
						spoiData.Lon = kwnBranch.longitude;
							
						ctrl.setPOIInfo(poiinfo);
						ctrl.setSPOIData(spoiData);
						ctrl.setUKCode(kwnBranch.ubcode);
						
						SceneManager.setUIView(R.layout.info_poi_info);
					}
				}
			});
		}
	}
	
	@Override
	public void rotate() {
		// Only flags the list; it is rebuilt on the next onEnter through refresh.
		bRefresh = true;
	}
	
	@Override
	protected void unloadSubViews() {
		
	}

	@Override
	protected void loadSubViews() {
		
	}
	
	@Override
	protected void onExit() {
		super.onExit();
	}

	public void setCouponPOIDetail (POCData[] couponDatas) {
		mCouponDatas = couponDatas;	
		mArray = new ArrayList<ListItem>();
		bRefresh = true;
		
		//Sort coupon POI by distance
		int i = 0;
		// Sized to the coupon count, one branch slot per coupon in coupon order.
		mKwnBranchs = new KwnBranch[mCouponDatas.length];
		KwnEngine.engineInit();
		// Both engine calls come before the lookups below.
		KwnEngine.poiClearBranches();
		
		for (POCData couponData : mCouponDatas) {
			mKwnBranchs[i] = KwnEngine.poiFindBranchByUbcode(couponData.ukcode);
			
			i++;
		}
		// Only the branches are reordered; mCouponDatas keeps its original order.
		Arrays.sort(mKwnBranchs, KwnBranch.comperator);
		for (KwnBranch kwnBranch : mKwnBranchs) {
			// Dividing by 1e6 turns the stored values into degrees, so 25033000 becomes 25.033.
			String DEST = UIKeywordList.getDistByXY(kwnBranch.longitude / 1e6, kwnBranch.latitude / 1e6, 0);
			Bitmap icon = KwnEngine.getEngineBmp(String.valueOf(kwnBranch.category));
			String location = CityTownManager.GetCityTownName(String.valueOf(kwnBranch.citycode));
			// The distance text is followed by a unit label as the row's last text.
			mArray.add(new ListItem(icon, kwnBranch.name, location, DEST, "公里"));
		}
		
		// Old row views go now, and the new rows are built in refresh on the next entry.
		mList.removeAllViews();
		
	}
	
	/**
	 * Back button handler
	 */
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
	
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		boolean handled = true;
		
		// BACK and MENU always count as handled; each presses its button only when that button is
		// shown and enabled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			
			if (btnBack.isShown() && !btnBack.isDisabled()) {	
				View.OnClickListener ClickListener = btnBack.getOnClickListener(); 
				if (ClickListener != null) {
					ClickListener.onClick(btnBack);
				} 
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			
            CompositeButton btnOption = (CompositeButton) view.findViewById(R.id.btn_more);
			
			if (btnOption.isShown() && !btnOption.isDisabled()) {			
				View.OnClickListener ClickListener = btnOption.getOnClickListener(); 
				if (ClickListener != null) {
					ClickListener.onClick(btnOption);
				}  
			}
		} else {
			handled = super.onKeyPressed(keyCode, event);
		}
		
		return handled;
	}
}
