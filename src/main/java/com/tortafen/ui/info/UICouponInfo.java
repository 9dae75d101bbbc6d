/*
 * Shows a coupon page in a WebView from the URL given to setCouponData, with buttons for home,
 * return to the coupon list, and nearby places for the coupon. setCouponData must be called before
 * entering so onEnter loads the right page and the lookup uses the right coupon ID. The nearby
 * lookup runs inside the internet-connecting screen. CouponManager's callback moves to the UI
 * thread to pass the results to the near list screen and hide the connecting screen.
 */
package com.tortafen.ui.info;

import android.graphics.Color;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.coupon.CouponCallback;
import com.tortafen.coupon.CouponManager;
import com.tortafen.coupon.model.POCData;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.widget.CompositeButton;

public class UICouponInfo extends UIControl {
	private static final String TAG						= "CouponHelper";

	private CompositeButton		btnHome;
	private CompositeButton		btnBack;
	private CompositeButton		btnPOIInfo;
	private TextView			labelName;

	private String				mURL					= "";
	private String				mCouponID;
	/**
	 * Static, so every instance shares one WebView; init assigns it again each time.
	 */
	private static WebView mWebView;
	/**
	 * Set by setCouponData; the next back press uses it up once to make the coupon list reload.
	 */
	private boolean bNeedRefreshLastPage = false;

	@Override
	protected void init() {
		labelName = (TextView) view.findViewById(R.id.label_name);

		btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		btnPOIInfo = (CompositeButton) view.findViewById(R.id.btn_poi_info);
		btnBack = (CompositeButton) view.findViewById(R.id.btn_back);

		mWebView = (WebView) view.findViewById(R.id.webview);
		mWebView.setBackgroundColor(Color.argb(254, 230, 226, 230));
		
		mWebView.setScrollContainer(false);
		mWebView.setVerticalScrollBarEnabled(false);
		
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SceneManager.setUIView(R.layout.home);
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The flag is cleared first, so only one back press after setCouponData reloads
				// the list.
				if (bNeedRefreshLastPage) {
					bNeedRefreshLastPage = false;
					UICouponList ctrl = (UICouponList)SceneManager.getController(R.layout.info_coupon_list);
					ctrl.updateData();
				}
				SceneManager.setUIView(R.layout.info_coupon_list);
			}
		});

		btnPOIInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIInternetConnecting webDbConn = (UIInternetConnecting) SceneManager.getController(R.layout.weblocation_internet_connecting);
				// The connecting screen runs this after display() is called below.
				webDbConn.setRunnables(new Runnable() {
					@Override
					public void run() {

						try {
							CouponManager.GetNearPOIUBCodeByCouponID(activity, mCouponID, new CouponCallback.POCDataCallback() {
								@Override
								public void getCouponPOCDone(final POCData[] pocs) {
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {

											final POCData[] couponPOIDatas = pocs;

											if (couponPOIDatas != null && couponPOIDatas.length > 0) {
												final String ukcode = couponPOIDatas[0].ukcode;
											}
											UICouponNearList ctrl = (UICouponNearList) SceneManager.getController(R.layout.info_coupon_near_list);
												// The results are passed on even when they are null
												// or empty.
												ctrl.setCouponPOIDetail(couponPOIDatas);
											// Go to the result page.
											SceneManager.setUIView(R.layout.info_coupon_near_list);
											webDbConn.hide();
										}
									});		
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									webDbConn.hide();
								}
							});
						}
					}
				});
				webDbConn.display();
			}
		});
	}

	protected void onEnter() {

		super.onEnter();

		// mURL starts as an empty string, so this still loads before setCouponData is called; only
		// a null URL skips the load.
		if (mURL != null) {
			mWebView.loadUrl(mURL);
		}
	}

	public void rotate() {

	}

	protected void onExit() {
		super.onExit();
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);

		// Back behaves like btn_back when it is shown and enabled, and is consumed either way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			if (btnBack.isShown() && !btnBack.isDisabled()) {
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null) 
					ClickListener.onClick(btnBack);
			}
			return true;
		}

		return super.onKeyPressed(keyCode, event);
	}

	@Override
	protected void loadSubViews() {

	}

	@Override
	protected void unloadSubViews() {

	}

	/**
	 * Stores the coupon ID for the nearby lookup, the page URL for onEnter, and whether going back
	 * should reload the list.
	 */
	public void setCouponData(String couponID, String strURL, boolean needRefreshLastPage) {
		mCouponID = couponID;
		mURL = strURL;
		bNeedRefreshLastPage = needRefreshLastPage;
	}
}
