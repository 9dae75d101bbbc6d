/*
 * Drives periodic coupon display. StartTimer schedules CheckCouponTimerTask to run at once and
 * then every five minutes, and StopTimer cancels it and releases the location service. Each tick
 * first obtains a verify code through CouponManager. Later ticks fetch coupons near the device
 * when it has moved far enough, pick one at random and show it on the UI thread in the stored
 * CouponWidget. The activity, widget, verify code and last position are static fields set by
 * StartTimer and the task, so all instances share them.
 */
package com.tortafen.coupon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.tortafen.WebActivity;
import com.tortafen.coupon.Utils.Base64DecoderException;
import com.tortafen.coupon.Utils.LocationService;
import com.tortafen.coupon.Utils.Utils;
import com.tortafen.coupon.model.CouponData;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class CouponService{
	
	static CouponWidget mCouponView = null;
	static Activity mActivity = null;
	public static LocationService mLocationServie = null;
	public static final String TIMER_NAME = "CouponCheckTimer";
	public static Timer mTimer = null ;
	public static CheckCouponTimerTask mCheckCouponTask = null;
	public static final String TAG= "CouponService";
	static View.OnClickListener mAdvClickListener = null;
	/**
	 * Empty until the verify-code callback stores a reply; the timer task treats empty as not yet
	 * fetched.
	 */
	static String mVerifyCode = "";

	/**
	 * The last position the timer task saw, as degree strings; empty means no position has been
	 * seen yet.
	 */
	private static String mLastLat = "";
	private static String mLastLon = "";

	/**
	 * Opens WebActivity for the file name that CouponDBAdapter recorded when the shown coupon was
	 * set.
	 */
	static View.OnClickListener mDefaultClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(mActivity, WebActivity.class);
			intent.putExtra("FILENAME",  CouponDBAdapter.GetFileName());
			mActivity.startActivity(intent);
		}
	};
	
	public CouponService(){
		
	}
	
	static public void StartTimer(Activity activity,CouponWidget couponView) {
		

		// A null mTimer marks the service as stopped, so repeat calls keep the first activity and
		// widget. Runs start at once and repeat every 5*60*1000 = 300000 ms.
		if (mTimer == null) {
			
			mActivity = activity;
			mCouponView = couponView;
			
			mTimer = new Timer(TIMER_NAME);
			mCheckCouponTask = new CheckCouponTimerTask();
			mTimer.schedule(mCheckCouponTask,0,5*60*1000);
		}
		
		if (mLocationServie == null) {
			mLocationServie = new LocationService(mActivity);
		}
	}

	static public void StopTimer() {
		if (mTimer != null) {
			mTimer.cancel(); 
			mTimer = null;
			
			if (mLocationServie != null) {
				mLocationServie.removeUpdate();
				mLocationServie = null;
			}
		}
	}

	/**
	 * Ignores the context; the value comes only from the static field.
	 */
	public static String GetVerifyCode(Context context){

		return mVerifyCode;
	}
	

	public static class CheckCouponTimerTask extends TimerTask{

		@Override
		public void run() {
		
			if (!Utils.IsNetworkConnected(mActivity)) 
				return;

			// While no code is held, a tick only requests one and shows nothing; coupons are
			// fetched from the first tick after the callback has stored a code.
			boolean bMustGetPassCode = true;
			if (mVerifyCode != null && !mVerifyCode.equals("")) {
				bMustGetPassCode = false;
			}
			
			CouponManager.AutoCheckExpireData(mActivity);
			
			if (bMustGetPassCode) {
				CouponManager.GetServiceVerifyCode(mActivity,new CouponCallback.VerifyCodeCallback(){
				
				@Override
				public void onSuccess(String verifyCode) {
					mVerifyCode = verifyCode;
					
				}
				
			});
			}else {

			try {
			
				String lat =  String.valueOf(LocationService
						.getLatitude(mActivity));
				String lon = String.valueOf(LocationService
						.getLongitude(mActivity));
			
			
			String appID = CouponWidget.GetAppID();

			// Compare the last position then decide if we work or not
			if (!(mLastLat.equals("") && mLastLon.equals(""))){
			
				// The change is the sum of the absolute degree changes, times 1E6, times 0.11112.
				// Moving 0.001 degrees in latitude only gives 1000 * 0.11112 = 111.12, below 300,
				// so the tick is skipped; 0.003 gives 333.36, so it proceeds. The stored position
				// is updated before the check, so each tick compares with the previous tick, not
				// with the last fetch.
				double stampLat = Double.parseDouble(mLastLat);
				stampLat = Math.abs(stampLat - Double.parseDouble(lat))*1E6;
				double stampLon = Double.parseDouble(mLastLon);
				stampLon = Math.abs(stampLon - Double.parseDouble(lon))*1E6;
				
				float totalDiff = (float) ( stampLat + stampLon) *0.11112F;
				
				mLastLat = lat;
				mLastLon = lon;
				if (totalDiff < 300)
					return;
			} else {
				mLastLat = lat;
				mLastLon = lon;
			}
			
			CouponManager.GetCouponAroundMe(mActivity,appID, new CouponCallback.CouponDataCallback() {
			
			@Override
			public void getCouponDataDone(CouponData[] coupons) {
				// Pick one of the received coupons at random
				try {
					// The display rule runs before bDisplay is read, so it can change the decision
					// for this batch.
					if (CouponManager.mCheckDisplayRule != null)
						CouponManager.mCheckDisplayRule.run();
					if (coupons == null || coupons.length == 0
							|| !CouponManager.bDisplay)
						return;

					// Math.random() is in [0,1), so the index stays in range: with 3 coupons, 0.7
					// gives 2.1, truncated to 2.
					CouponData coupon = coupons[(int) (Math.random() * coupons.length)];

					final String desc = coupon.desc;

					final Bitmap bmp = Utils.BitmapUtils
							.DecodeBitmapFromBase64Encode(mActivity,
									coupon.icon);

					final CouponData data = coupon;

					// The callback arrives on CouponManager's worker thread, so the widget and its
					// listener are changed only from inside this UI-thread runnable.
					mActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								mCouponView.show(mActivity, bmp, desc);
								// Records the shown coupon so the default click listener can open
								// its page.
								CouponDBAdapter.SetCouponID(data.couponID, data.fileName);

								if (mAdvClickListener == null)
									mCouponView
									.setOnClickListener(mDefaultClickListener);
								else
									mCouponView
									.setOnClickListener(mAdvClickListener);

							} catch (IllegalStateException e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Base64DecoderException e) {
					e.printStackTrace();
				}

			}
		});
			
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			}
		
		}
		
		
	}
	
	/**
	 * Stops the shared static timer, which affects every user of the service, not just this
	 * instance.
	 */
	public void Destory() {
		Log.v(TAG,"Destory");

		StopTimer();
		mCheckCouponTask = null;
	}

}
