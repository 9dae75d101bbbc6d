/*
 * Shows coupons from a CouponListResult handed in through setCouponListResult and lets the user
 * open one in the companion app. onEnter passes the stored result to checkCouponListWebData, which
 * either builds a fresh DelayGridCouponAdapter and saves today's date in settings, or clears the
 * list. loadCouponListDataFromWeb sends a web-service command through the connecting screen and
 * renders the parsed reply the same way. A row tap passes the coupon id to LocalKingFunCaller.
 * When that app is missing or too old, a dialog appears, and the missing-app dialog can open its
 * store page.
 */
package com.tortafen.ui.info;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.api.caller.LocalKingFunCaller;
import com.tortafen.api.exception.ApiException;
import com.tortafen.api.exception.NotInstalledException;
import com.tortafen.api.exception.VersionNotSupportException;
import com.tortafen.model.CouponListResult;
import com.tortafen.model.DelayGridCouponAdapter;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.utility.SettingsManager;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class UICouponInfoList extends UIControl {
	private static final String TAG = "UICouponInfoList"; 
	/**
	 * goToGooglePlay appends a package name to this prefix, so "com.tortafen.localkingfun.tw"
	 * gives the store listing URL ending in "?id=com.tortafen.localkingfun.tw".
	 */
	public static final String GOOGLE_PLAY_HTTPS = "https://play.google.com/store/apps/details?id=";
	
	public static String DEF_SYNC_DATA = "2014-06-01";
	
	private ListView mList;
	private CompositeButton btnHome;
	private CompositeButton btnBack;
	TextView mTextViewNoData;
	/**
	 * onItemSelected indexes this list by row position, so it must be the same list that was last
	 * given to the adapter.
	 */
	private ArrayList<CouponListResult.Coupon> mCouponDataList;
	private CouponListResult mCouponListResult;
	/**
	 * The web-service status travels through this field: the work runnable writes it and postExec
	 * reads it.
	 */
	private int mWsResult;
	private DelayGridCouponAdapter couponAdapter;
	
	@Override
	protected void init() {
		findViewsSetListener();
	}
	
	/**
	 * Called once from init, after the layout view exists. Home goes to the home layout and back
	 * to info_main.
	 */
	void findViewsSetListener() {
		btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		
		btnHome.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) { 
				SceneManager.setUIView(R.layout.home);
			} 
		});
		
		btnBack.setOnClickListener(new View.OnClickListener(){			
			@Override
			public void onClick(View v) { 
				SceneManager.setUIView(R.layout.info_main);
			}
		});
		
		mList = (ListView) view.findViewById(R.id.list_coupon);
		// A transparent background, a transparent cache colour hint and a transparent selector
		// keep the list from painting an opaque backdrop while scrolling or a highlight on tap.
		// Removing the divider draws no line between rows.
		mList.setBackgroundColor(Color.TRANSPARENT);
		mList.setCacheColorHint(Color.TRANSPARENT);
		mList.setVerticalFadingEdgeEnabled(false);
		mList.setDivider(null);
		mList.setDividerHeight(0);
		mList.setSelector(new PaintDrawable(Color.TRANSPARENT));
		mList.setOnItemClickListener(onItemSelected);
	}

	@Override
	protected void loadSubViews() {
		
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		// The list is rebuilt from the stored result on every entry, so a result set before
		// entering is what appears.
		checkCouponListWebData( mCouponListResult );
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {
		
	}
	
	/**
	 * Only stores the result; nothing is drawn until the next onEnter.
	 */
	public void setCouponListResult( CouponListResult couponListResult ) {
		mCouponListResult = couponListResult;
	}
	
	/**
	 * Back button handler
	 */
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
	
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		boolean handled = true;
		
		// BACK is reported as handled even when the back button is hidden or disabled, in which
		// case nothing happens; every other key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (btnBack.isShown() && !btnBack.isDisabled()) {	
				View.OnClickListener ClickListener = btnBack.getOnClickListener(); 
				if (ClickListener != null) {
					ClickListener.onClick(btnBack);
				} 
			}
		} else {
			handled = super.onKeyPressed(keyCode, event);
		}
		
		return handled;
	}
	/**
	 * 確認有無資料，有的話顯示資料
	 * @param couponListResult
	 */
	public void checkCouponListWebData( CouponListResult couponListResult ) {
		// mCouponDataList is replaced even when the result is null or empty. The check time
		// changes only when there is at least one coupon; otherwise the list is emptied.
		mCouponDataList = couponListResult != null ? couponListResult.getCoupons() : null;
		
		// For example, a result with zero coupons takes the else branch: the list goes blank and
		// the saved check date stays unchanged.
		if(couponListResult != null && couponListResult.getCoupons() != null && couponListResult.getCoupons().size() > 0 ) {
			updateView( mCouponDataList );
			setCouponCheckTime();
		} else {
			// Dropping the adapter keeps rows from an earlier entry from staying on screen.
			couponAdapter = null;
			mList.setAdapter( null );
		}
	}
	/** 重新取得資料 */
	void loadCouponListDataFromWeb() {
		// The connecting screen runs the request and owns the cancel path; this method only
		// supplies the three runnables.
		final UIInternetConnecting webConn = (UIInternetConnecting) SceneManager.getController( R.layout.weblocation_internet_connecting );

		final GeoBotWSClient client = new GeoBotWSClient();
		final WebServiceCommand cmd = new WebServiceCommand( WebServiceCommand.GET_ONLINE_CPINFO ); 
		/** 背景執行 */
		Runnable Exec = new Runnable(){

			@Override
			public void run() {
				cmd.setGetOnlineCPInfo( "");	
				client.setCommand( cmd );
				// syncStart's return code is kept for postExec, which compares it with WS_OKAY.
				mWsResult = client.syncStart(); 
			}
		};
		/** 背景執行結束後 */
		Runnable postExec = new Runnable() {
			
			@Override
			public void run() {				
		    	if (mWsResult == GeoBotWSClient.WS_OKAY) {
		    		String rawData = cmd.getRespString();
		    		// The parsed reply replaces mCouponListResult, so a later onEnter shows these
		    		// coupons without fetching again.
		    		mCouponListResult = new CouponListResult( rawData );
		    		SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
		    		// Rows and click lookups both read this list, which keeps positions aligned.
		    		mCouponDataList = mCouponListResult.getCoupons();
		    		updateView( mCouponDataList );
					setCouponCheckTime();
		    	} else { 
		    		// The failure message is posted through runOnUiThread, so it runs on the UI
		    		// thread whichever thread calls postExec.
		    		activity.runOnUiThread(new Runnable() {
		                @Override
		                public void run() {
		                	webConn.showConnFailedMsg(); 
		                } 
		            });
		    	} 
			}
		};
		/** 取消時 */
		Runnable cancel = new Runnable(){
 
			@Override
			public void run() {
		    	// Cancelling only hides the connecting screen; the list is left as it was.
		    	SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
			}
		};
		
		// The runnables are handed over before start so the connecting screen has them when it
		// begins.
		webConn.setRunnables( Exec , postExec , cancel );
		webConn.start();
	}
	/** 儲存同步日期 */
	public void setCouponCheckTime() {		
		String defaultDate = DEF_SYNC_DATA;
		// Uses the default locale and time zone and gives a date such as "2014-06-01".
		SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd");
		java.util.Date date = new Date();
		String time = sdFormat.format(date);
		SettingsManager.setCouponCheckTime(activity, time);
	}
	/** 以預設圖建立列表的轉接器 */
	private void updateView( ArrayList<CouponListResult.Coupon> couponDataList ) {
		int resourceDefaultID; 
		
		resourceDefaultID= R.drawable.coupon_pic_default;
		
		// The adapter receives the coupon list together with a fallback drawable id.
		couponAdapter = new DelayGridCouponAdapter( activity, couponDataList , resourceDefaultID );
		
		// Setting a new adapter replaces every row at once.
		mList.setAdapter( couponAdapter );
	}
	/** ListView點選後的處理程序 */
	private AdapterView.OnItemClickListener onItemSelected = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) { 
			// Without braces this if governs the whole try. A null list, a null entry or an id of
			// 0 makes the tap do nothing.
			if ( mCouponDataList != null && mCouponDataList.get( position ) != null &&
				 mCouponDataList.get( position ).id != 0 )
			try {		
				//取得LocalKingfun優惠券的資訊
				LocalKingFunCaller.goToCoupon( activity , String.valueOf( mCouponDataList.get( position ).id ) );
			} catch (ApiException e) {
				// An ApiException is only logged and no dialog appears.
				e.printStackTrace();
			} catch (NotInstalledException e) {
				e.printStackTrace();
				openDialogNotInstall();
			} catch (VersionNotSupportException e) {
				e.printStackTrace();
				openDialogVersionNotSupport();
			}
		}			
	};
	
	private void openDialogVersionNotSupport() {
		AlertDialog.Builder dialog = new AlertDialog.Builder( activity );
		dialog.setTitle( activity.getResources().getString( R.string.dialog_title_version_not_support_localkingfun ) );
		dialog.setMessage( activity.getResources().getString( R.string.dialog_message_version_not_support_localkingfun ) );
		dialog.setPositiveButton( activity.getResources().getString( R.string.confirm ), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		dialog.show();
	}
	
	private void openDialogNotInstall() {
		AlertDialog.Builder dialog = new AlertDialog.Builder( activity );
		dialog.setTitle( activity.getResources().getString( R.string.dialog_title_not_install_localkingfun ) );
		dialog.setMessage( activity.getResources().getString( R.string.dialog_message_not_install_localkingfun ) );
		dialog.setNeutralButton( activity.getResources().getString( R.string.download ), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Opens the store listing for the companion package through goToGooglePlay.
				goToGooglePlay( activity, "com.tortafen.localkingfun.tw" );
			}
		});	
		dialog.setPositiveButton( activity.getResources().getString( R.string.cancel ), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();						
			}
		});
		dialog.show();	
	}
	/**
	 * 開啟google play 網址，可能會開啟瀏覽器或play程式，
	 * 端看系統裝有何種軟體
	 * @param activity
	 * @param packageName
	 */
	public static void goToGooglePlay( Activity activity , String packageName ) {
		Intent web = new Intent(Intent.ACTION_VIEW,
				Uri.parse( GOOGLE_PLAY_HTTPS + packageName )
				);
		// FLAG_ACTIVITY_NEW_TASK starts the viewer as a new task. If no installed app handles the
		// URL, startActivity throws ActivityNotFoundException, and it is not caught here.
		web.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		activity.startActivity( web );
	}
	
}
