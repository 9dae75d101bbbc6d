/*
 * Lists the coupons kept in the local coupon database. updateData reads every coupon, decodes its
 * Base64 icon into a ListItem and stores the rows with their matching coupons through
 * SetCouponData. onEnter then shows the no-data hint or fills the ListBox, so updateData or
 * SetCouponData must run before entry for rows to appear. A tap marks the coupon read on screen
 * and in the database, remembers the position and opens the coupon info screen with the coupon's
 * id and cached page path.
 */
package com.tortafen.ui.info;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.coupon.CouponDBAdapter;
import com.tortafen.coupon.CouponManager;
import com.tortafen.coupon.Utils.Base64DecoderException;
import com.tortafen.coupon.Utils.Utils;
import com.tortafen.coupon.model.CouponData;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class UICouponList extends UIControl {
	
	private final String TAG = "UICouponList";
	
	TextView labelName;
	TextView lableHint;
	CompositeButton btnHome;
	CompositeButton btnSort;
	CompositeButton btnBack;
	
	private ListBox mList;
	private CouponData[] mCouponDatas;
	private ArrayList<ListItem> mArray;
	/**
	 * Being static, the selected position outlives this controller's views; only a tap or
	 * clearSelIdx changes it, and refreshList scrolls back to it.
	 */
	private static int mSelIdx = 0;
	
	/**
	 * Placed before each coupon's formatted date in the row's date text.
	 */
	final static String N_UNTIL = "即日起~";
	
	@Override
	protected void init() {
		Log.i(TAG, "init()");
		labelName = (TextView) view.findViewById(R.id.label_name);
		lableHint = (TextView)  view.findViewById(R.id.info_coupon_hint_nodata);
		btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		btnSort = (CompositeButton) view.findViewById(R.id.btn_sort);
		btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		
		mList = (ListBox) view.findViewById(R.id.info_coupon_list);
		btnHome.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				SceneManager.setUIView(R.layout.home);
			} 
		});
		
		btnBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				SceneManager.setUIView(R.layout.info_main);
			} 
		});
		
		btnSort.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			}
		});
		Log.i(TAG, "onInit():mSelIdx=" + mSelIdx);		
	}	
	
	@Override
	protected void onEnter() {
		Log.i(TAG, "onEnter()");
		super.onEnter();
		// Hidden on every entry, so sorting is never offered.
		btnSort.setVisibility(View.INVISIBLE);
		
		// The hint shows when no data was stored or no row survived icon decoding.
		if (mCouponDatas == null || mArray == null || mArray.size() == 0  ) {
			mList.setVisibility(View.INVISIBLE);
			lableHint.setVisibility(View.VISIBLE);
		} else {
			refreshList();
			mList.setVisibility(View.VISIBLE);
			lableHint.setVisibility(View.INVISIBLE);
		}
	}
	
	public void updateData() {
		// The database is opened only for the read and closed straight after.
		CouponDBAdapter couponDB = new CouponDBAdapter( activity ).open();
		CouponData[] couponDatas = couponDB.getCoupons();
		couponDB.close();
		// This local list shadows the field; the field changes only through SetCouponData at the
		// end.
		ArrayList<ListItem> mArray = new ArrayList<ListItem>();
		ArrayList<CouponData> shownDatas = new ArrayList<CouponData>();

		for (CouponData data : couponDatas) {
			// A coupon whose Base64 icon fails to decode is logged and left out of the rows.
			// Only coupons that got a row are stored, so row positions match the stored array.
			try {
				Bitmap bmIcon = Utils.BitmapUtils.DecodeBitmapFromBase64Encode(activity, data.icon);
				WeakReference<Bitmap> bmPool = new WeakReference<Bitmap>(bmIcon);
				
				// bmIcon still holds the bitmap strongly, so get() returns it here rather than
				// null.
				ListItem _listItem = new ListItem( bmPool.get(),
						data.title,
						N_UNTIL
								+ data.getDateFormat(), "", "", data.desc);

				_listItem.setReadStates(data.has_read);
				mArray.add(_listItem);
				shownDatas.add(data);
			} catch (Base64DecoderException e) {
				Log.e(TAG, "Base64DecoderException : Decode coupon Bitmap fail.");
				e.printStackTrace();
			}
		}
		
		SetCouponData(shownDatas.toArray(new CouponData[shownDatas.size()]), mArray);
	}

	private void refreshList() {
		// Old row views are removed before initListData rebuilds them from mArray.
		mList.removeAllViews();
		mList.initListData(mArray);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,	int position, long id) {
				(mArray.get(position)).setReadStates(true);
				mList.refreshListData(mArray);
				mSelIdx = position;
				Log.i(TAG, "onEnter()click:mSelIdx=" + mSelIdx);

				// Works only because mCouponDatas and mArray line up index by index, as updateData
				// guarantees.
				String couponID = mCouponDatas[position].couponID;
				String localUrl = CouponManager.GetWebViewCouponCachePath(
						activity, couponID);
				CouponDBAdapter couponDB = new CouponDBAdapter(activity).open();
				couponDB.setRead(couponID);
				couponDB.close();
				((UICouponInfo) SceneManager
						.getController(R.layout.info_coupon_info)).setCouponData(couponID,
						localUrl, false);
				SceneManager.setUIView(R.layout.info_coupon_info);
			}
		});
		
		Log.i(TAG, "onEnter():mSelIdx=" + mSelIdx);
		// Reopens the list at the last tapped row, or at the top after clearSelIdx.
		mList.setFirstVisiblePos( mSelIdx );
	}
	

	
	@Override
	public void rotate() {
		Log.i(TAG, "rotate()");
		
	}
	
	@Override
	protected void onExit() {
		super.onExit();
	}

	
	public void SetCouponData(CouponData[] couponDatas, ArrayList<ListItem> mArray ) {
		mCouponDatas = couponDatas;
		this.mArray = mArray;
	}
	
	public void clearSelIdx() {
		mSelIdx = 0;
	}
	
	@Override
	protected void unloadSubViews() {
		
	}

	@Override
	protected void loadSubViews() {
		
	}
	
	/**
	 * Back button handler
	 */
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
	
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		boolean handled = true;
		
		// BACK always counts as handled and acts only when the back button is shown and enabled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			
			if (btnBack.isShown() && !btnBack.isDisabled()) {	
				View.OnClickListener ClickListener = btnBack.getOnClickListener(); 
				if (ClickListener != null) {
					ClickListener.onClick(btnBack);
				} 
			}
		} 
		else {
			handled = super.onKeyPressed(keyCode, event);
		}
		
		return handled;
	}
	
}
