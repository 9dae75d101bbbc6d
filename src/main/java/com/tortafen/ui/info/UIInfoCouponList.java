/*
 * Lists coupons near the device's current location and opens the detail page for a tapped entry.
 * loadCoupons fetches the list in the background, showCoupons puts it into a reused adapter, and
 * showState switches between spinner, list and no-data text. The list survives recreation through
 * the saved-state bundle, and a configuration change re-attaches the existing adapter without a
 * new request. A broadcast from the detail page sets refreshing and reloads in place, without the
 * spinner or the no-data view.
 */
package com.tortafen.ui.info;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortafen.json.WebAgent;
import com.tortafen.model.CouponListResult;
import com.tortafen.model.CouponListResult.Coupon;
import com.tortafen.model.GeoPoint;
import com.tortafen.request.UpdateTimeRequest;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.LocationService;
import com.tortafen.utility.MapState;
import com.tortafen.utility.NaviSettings;
import com.tortafen.widget.CouponAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class UIInfoCouponList extends BaseActivity {

	protected static String logTag = UIInfoCouponList.class.getSimpleName();

	ListView couponListView;
	ProgressBar progressBar;
	TextView noDataText;
	
	/**
	 * Current list; the click handler also takes the tapped item from it, so it must match what
	 * the adapter shows.
	 */
	ArrayList<Coupon> couponDataList;
	
	public String category;
	
	/**
	 * Set by the update broadcast. While true, loads neither show the spinner nor switch to the
	 * no-data view, so the visible list stays if the reload comes back empty.
	 */
	boolean refreshing = false;
	
	/**
	 * Answers the action that the detail page broadcasts after a coupon is used.
	 */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
        public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("broadcast_update_coupon")) {
                UIInfoCouponList.this.refreshing = true;
                UIInfoCouponList.this.loadCoupons();
            }
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null) {
			couponDataList = savedInstanceState.getParcelableArrayList("couponDataList");
		}
		
		// A saved list is shown at once, without a request.
		if (couponDataList != null) {
			showCoupons(couponDataList);
		}
		else {
		    loadCoupons();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		if (couponDataList != null) {
			outState.putParcelableArrayList("couponDataList", couponDataList);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		setContentView(getLayoutId());
		findViews();
		setListeners();
		// Reuses the adapter and its data; if no load has finished yet, the new views keep their
		// layout defaults.
		if (adapter != null) {
			couponListView.setAdapter(adapter);
			showState(301);
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.info_coupon_info_list;
	}

	@Override
	public String getPageName() {
		return getString(R.string.ga_event_coupon_list_page);
	}

	@Override
	public void findViews() {
		super.findViews();

		noDataText = (TextView) findViewById(R.id.no_data);
		couponListView = (ListView) findViewById(R.id.listview_coupon);
		progressBar = (ProgressBar) findViewById(R.id.progressbar_loading);
	}

	@Override
	public void restoreState(Bundle savedInstanceState) {
		
	}

	@Override
	public void setListeners() {
			
		couponListView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
			    
				// Logs the store name with the analytics event, then opens the detail page with
				// the tapped summary.
				if(couponDataList != null && couponDataList.get(position) != null) {	
				    category = getString(R.string.ga_category_coupon);
				    sendGaEvent(category, 
				            R.string.ga50_action_coupon_enter_content, 
				            couponDataList.get(position).storeName);

				    Intent mIntent = UIInfoCoupon.createIntent(UIInfoCouponList.this, couponDataList.get(position));
					startActivity(mIntent);
				}
			}
		});
	}
	
	public void loadCoupons() {
		// Without a network connection it returns and the view stays as it is.
		if(!AppUtils.checkNetwork(this)) {
			return;
		}
		
		AsyncTask<Void, Void, CouponListResult> task = new AsyncTask<Void, Void, CouponListResult>() {
			@Override
            protected void onPreExecute() {
                super.onPreExecute();

                if (!refreshing) {
                    showState(300);
                }
            }

            @Override
            protected CouponListResult doInBackground(Void... voids) {
                GeoPoint geoPoint = LocationService.getCurrentGeoPoint(UIInfoCouponList.this);

                // Coordinates go into the request as integer microdegrees: a latitude of 25.5
                // becomes 25500000, and the cast drops any remaining fraction.
                UpdateTimeRequest requestData = new UpdateTimeRequest("",
                    (int)(geoPoint.getLatitude()*1E6),
                    (int)(geoPoint.getLongitude()*1E6));
                requestData.setInputCode("");
                
                return WebAgent.getOnlineCpInfo(UIInfoCouponList.this, requestData);
            }

            @Override
            protected void onPostExecute(CouponListResult couponListResult) {
                super.onPostExecute(couponListResult);
                onCouponsLoaded(couponListResult);
            }

            protected void onCouponsLoaded(CouponListResult couponListResult) {
                // A null result, or one with no coupons, counts as empty; the date is still saved
                // when not refreshing, and the no-data view appears only then.
                if (BaseActivity.isNotNull(couponListResult) && hasItems(couponListResult.getCoupons())) {
                    couponDataList = couponListResult.getCoupons();
                    showCoupons(couponDataList);
                } else if (!refreshing) {
                    saveLastUpdateDate();
                    showState(302);
                }
            }
		};
		task.execute();
	}

	private void showCoupons(ArrayList<Coupon> couponDataList) {
		// Today's date is saved after each non-empty list is bound.
		if (hasItems(couponDataList)) {
            setupAdapter(couponDataList);
            saveLastUpdateDate();

            if (!refreshing) {
                showState(301);
            } 
        } else if (!refreshing) {
            showState(302);
        }
	}

	private void setupAdapter(ArrayList<Coupon> couponDataList) {
		// The adapter is created and attached only once; later lists are pushed into it and the
		// view is notified, so the same adapter lasts across reloads and configuration changes.
		if (adapter == null) {
		    adapter = new CouponAdapter(this, couponDataList, R.drawable.photo_default);
		    couponListView.setAdapter(adapter);
        }
		else {
		    adapter.updateCoupons(couponDataList);
		    adapter.notifyDataSetChanged();
		}
	}
	
	CouponAdapter adapter;

	public void showState(int state) {
		switch (state) {
		
			case 300:// 載入中
				couponListView.setVisibility(View.GONE);
				noDataText.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				break;
				
			case 301:// 顯示資料
				noDataText.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				couponListView.setVisibility(View.VISIBLE);
				break;
				
			case 302:// 無資料
				couponListView.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				noDataText.setVisibility(View.VISIBLE);
				break;
		}
	}
	
	public void saveLastUpdateDate() {
		// Stores the current local date as year-month-day text in NaviSettings, then clears the
		// MapState flag.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		NaviSettings.setCheckCouponTime(this, dateFormat.format(new Date()));
		MapState.StateFlags.setFlag(false);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Registered each time the page resumes; unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("broadcast_update_coupon");
		registerReceiver(updateReceiver, intentFilter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (updateReceiver != null) {
			unregisterReceiver(updateReceiver);
		}
	}
}
