/*
 * Shows two kinds of WebView dialogs, a "what's new" page and a coupon page, whose content is
 * fetched on background threads and handed to one static Handler through messages. checkWhatsNew
 * asks a web service for intro text for the current build number, and on a non-empty reply the
 * handler opens a dialog that loads that text as a URL. checkCoupon builds a request URL from
 * device data, which is XOR-encoded with a decoded key and then Base64-encoded. It keeps the HTTP
 * response entity in static state, and the handler then either builds the coupon dialog or
 * refreshes the one already open. Static flags for ready, cancelled and showing control when the
 * coupon dialog appears: showCouponDlg waits one second, and the dialog is only shown over the
 * home layout.
 */
package com.tortafen.ui.settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.ad.exception.AdKeyIsNullExeception;
import com.tortafen.ad.util.Base64;
import com.tortafen.ad.util.Base64DecoderException;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIMessage;
import com.tortafen.utility.SettingsManager;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UIWhatsNew extends UIMessage {
	private Context mContext;
	private WebView mWebView;
	/**
	 * Only the coupon value changes behavior, in link clicks, load errors and the close button.
	 */
	private int DialogType; // 1: What's new, 2: Coupon
	private TextView msgTitle;
	/**
	 * Escaped coupon HTML that ReloadData passes to loadData; it stays null in what's-new dialogs.
	 */
	private String strResult;
	
	/**
	 * Request values shared by all instances; getLink refills most of them before each URL is
	 * built.
	 */
	private static String mDeviceID, mOsVersion, mScreenSize, mDeviceName, mLat, mLon;
	private static String mMobileOperatorsName, mAPIVersion, mLocation;
	private static String mAppID = ""; 
	private static int mDeviceType = 1; //1:手機(預設)平板電腦:2
	private static int mPlatformType = 2;
	private static int mAppSourceType = 0;
	private static int mQueryCatogory = 0;
	private static int mADType = 0;
	private static int mLocationType = 0;
	private static int mScreenOrientation = 0;
	private static int mAD_Height = 0;
	/**
	 * Page width reported by page script; getScale divides the display width by it.
	 */
	private int mWebviewContentWidth = 0;	
	
	static final String HASH_KEY = "";	
	static final String URL_REX = "http://ads.example/coupon.aspx?data=";
	/** Message ID for Transfer Process **/
	public static final int MSG_CHECK_WHATS_NEW = 1;
	public static final int MSG_CHECK_COUPON = 2;
	public static final int MSG_SHOW_COUPON = 3;
	
	private static Handler mMSGHandler;
	private static String mResult, mUrl;
	private static int mAppVer;
	private static int mbWsResult;
	
	private static boolean mIsCouponDlgReady = false;
	private static boolean mCancelCouponDlg = false;
	private static boolean mIsCouponDlgShowing = false;
	private static UIWhatsNew mCouponDlg;
	private static HttpEntity mCouponEntry = null;
	
	static {
		// The no-argument Handler binds to the Looper of the thread that initializes this class,
		// so the worker threads below pass results here instead of touching views themselves.
		mMSGHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case MSG_CHECK_WHATS_NEW:
					{
						UIWhatsNew msgDialog = new UIWhatsNew(NaviKing.getInstance(), mResult, MSG_CHECK_WHATS_NEW);
						msgDialog.setMessageTitle(NaviKing.getInstance().getResources().getString(R.string.msg_title_whats_new));						
						msgDialog.show();
						SettingsManager.setCurrentVersion(mAppVer); // 只要show過 whatsnew, 就當作看過最新版本
						break;
					}
					case MSG_CHECK_COUPON:
					{
						// If a coupon dialog is already visible, it re-reads the newest entity
						// instead of opening a second dialog.
						if (mIsCouponDlgShowing) {
							mCouponDlg.RefreshData();
						} else {
							mCouponDlg = new UIWhatsNew(NaviKing.getInstance(), mUrl, MSG_CHECK_COUPON);
							mCouponDlg.setMessageTitle(NaviKing.getInstance().getResources().getString(R.string.msg_title_coupon));
							// Marking the dialog ready lets showCouponDlg schedule it; a pending
							// cancel leaves it built but hidden until showCouponDlg is called.
							mIsCouponDlgReady = true;
							if (!mCancelCouponDlg)
								showCouponDlg();
							}
						break;
					}
					case MSG_SHOW_COUPON:
					{
						// A cancel that arrives during the one-second delay still blocks the
						// dialog here; off the home layout, the dialog is marked ready again so a
						// later showCouponDlg call can retry.
						if (SceneManager.getCurrentViewLayoutResId() == R.layout.home && !mCancelCouponDlg) {
							mIsCouponDlgShowing = true;
							mCouponDlg.ReloadData();
							mCouponDlg.show();
						} else {
							mIsCouponDlgReady = true;
						}
					}
				}
			}
		};		
		
	}		

	/**
	 * Takes the content width as decimal text, sets the initial zoom so that width fits the
	 * screen, and reloads; parseInt throws on non-numeric text.
	 */
	class JavaScriptInterface {
		public void getContentWidth(String value) {
			if(value != null) {
				UIWhatsNew.this.mWebviewContentWidth = Integer.parseInt(value);
				UIWhatsNew.this.mWebView.setInitialScale(getScale());
				UIWhatsNew.this.mWebView.reload();
			}
		}
	}

	private WebChromeClient myWebChromeClient = new WebChromeClient() {
		public void onProgressChanged(WebView view, int progress) {
		}
	};

	private WebViewClient myWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (mContext != null)
			{
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					mContext.startActivity(i);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				
				if (DialogType == MSG_CHECK_COUPON)
					ReloadData();
			}
			return true;

		}

		@Override
		public void onPageFinished(WebView view, String url) {
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// A load error closes the coupon dialog through the static reference, not necessarily
			// this instance.
			if (DialogType == MSG_CHECK_COUPON)
				mCouponDlg.dismiss();
		}

	};

	/**
	 * Example: a 480-pixel display and content width 960 give 0.5 × 100 = 50, a 50% initial scale;
	 * a width of 0 gives Infinity, which intValue turns into Integer.MAX_VALUE.
	 */
	private int getScale(){
		Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth();
		Double val = new Double(width)/new Double(mWebviewContentWidth);
		val = val * 100d;
		return val.intValue();
	}
	
	/**
	 * For the coupon type, Url is ignored and the HTML is read from the static mCouponEntry, so
	 * checkCoupon must have stored an entity first; any other type loads Url directly.
	 */
	public UIWhatsNew(Context context, String Url, int Type) {
		super(context);
		setContentView(R.layout.system_whats_new);
		mContext = context;
		DialogType = Type;

		msgTitle = (TextView) findViewById(R.id.msg_dialog_title);
		negButton = (CompositeButton) findViewById(R.id.btn_close);
		mWebView = (WebView) findViewById(R.id.webview_whats_new);
		
		negButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (DialogType == MSG_CHECK_COUPON)
				{
					// Clearing the entity makes haveCoupon false, so showCouponDlg will not
					// schedule this coupon again.
					mCouponEntry = null;
					mIsCouponDlgShowing = false;
				}
				dismiss();
			}
		});

		mWebView.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		mWebView.getSettings().setJavaScriptEnabled(true);	
		mWebView.getSettings().setBuiltInZoomControls( true );
		mWebView.getSettings().setPluginsEnabled(false);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.setWebChromeClient(myWebChromeClient);
		mWebView.setWebViewClient(myWebViewClient);
		if(DialogType == MSG_CHECK_COUPON)
		{
			try {
				strResult = EntityUtils.toString(mCouponEntry, "utf-8");
				// "%" is escaped before "#" so that the "%" inside "%23" is not turned into
				// "%2523".
				strResult = eregi_replace("%", "%25", strResult);
				strResult = eregi_replace("#", "%23", strResult);
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else
		{
			mWebView.loadUrl(Url);
		}
	}
	
	/**
	 * strFrom is used as a regex both for the test and for replaceAll; "%" and "#" match
	 * literally, so "50%" becomes "50%25".
	 */
	private String eregi_replace(String strFrom, String strTo, String strTarget) {  
		String 		   strPattern = "" + strFrom;  
	    Pattern p = Pattern.compile(strPattern);
	    Matcher m = p.matcher(strTarget);
	  
	    if (m.find())  
	    	strTarget = strTarget.replaceAll(strFrom, strTo);
	    
	    return strTarget;  
	}
	
	@Override
	public void setMessageTitle(String title) {
		msgTitle.setText(title);
	}
	
	@Override
	public void showDialog() {
		// Stores this dialog in the shared NaviKing.msgDialog field and then asks the activity for
		// dialog id 1; mContext must be an Activity or the cast throws.
		NaviKing.msgDialog = this;
		((Activity) mContext).showDialog(1);
    }

	public void ReloadData()
	{
		// Shows the cached HTML again without any network access.
		mWebView.loadData(strResult, "text/html", "utf-8");
	}
	
	/**
	 * Reads the current static entity again, escapes it like the constructor does, and shows the
	 * result.
	 */
	public void RefreshData()
	{
		try {
			strResult = EntityUtils.toString(mCouponEntry, "utf-8");
			strResult = eregi_replace("%", "%25", strResult);
			strResult = eregi_replace("#", "%23", strResult);
			ReloadData();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Values are joined with no separators except the LAT and LON prefixes, e.g. device ID "0",
	 * platform 2 and OS "4.0" start the string as "024.0".
	 */
	private static String getLink() throws AdKeyIsNullExeception
	{
		StringBuilder sb = new StringBuilder();
		Context context = NaviKing.getInstance();
		DisplayMetrics dm = new DisplayMetrics();
		NaviKing.getInstance().getWindowManager().getDefaultDisplay().getMetrics(dm);
    	
		mAppID 				= "";
		mPlatformType	 	= Util.getPlatformType();
		mQueryCatogory		= Util.getCatogoryType(); 				// 用來代表由何種情境載入廣告
		mDeviceID 			= Util.getDeviceID(context);    		// 裝置唯一辨識碼
		mScreenSize			= Util.getScreenSize((Activity)context);// 手機螢幕大小
		mDeviceName		 	= Util.getDeviceName();					// 手機名稱
		mLocation 			= Util.getLocation(context);			// 手機 GPS Locatione 經緯度座標
		mLat 				= Util.getLat(context);					// 手機 GPS Locatione 經緯度座標
		mLon 				= Util.getLon(context);					// 手機 GPS Locatione 經緯度座標
		mAppSourceType		= 1;									// 此參數是由那支APP連過來
		mMobileOperatorsName= Util.getMobileOperatorName(context);	// 手機網路提供商
		mOsVersion 			= Util.getDeviceVersion();				// 設備系統版本
		mAPIVersion			= "1.0.0.0";							// GeneralAPI版本號
		mAD_Height 			= dm.heightPixels;						// 手機螢幕高度
    	

// 順序請勿更動-組成受此順序影響
		sb.append(""+mDeviceID);
		sb.append(""+mPlatformType);
		sb.append(""+mOsVersion);
		sb.append(""+mScreenSize);
		sb.append(",LAT="+mLat);
		sb.append(",LON="+mLon);
		sb.append(""+mLocationType);
		sb.append(""+mMobileOperatorsName);
		sb.append(""+mAppID);
		sb.append(""+mQueryCatogory);
		sb.append(""+mAppSourceType);
		sb.append(""+mDeviceName);
		sb.append(""+mDeviceType);
		sb.append(""+mAPIVersion);
		sb.toString();  
		
		// The whole joined string becomes the value of the data query parameter.
		String url = URL_REX + encodeString(sb.toString());
		return url;                       				  
	}	
	
	/**
	 * Each source byte is XORed with the key byte at i mod key length, so the key repeats (with 3
	 * key bytes, byte 4 uses key byte 1), and the result is Base64-encoded; null input returns
	 * null.
	 */
	private static String encodeString(String str) {		
		String result = null;
		if(str != null) {
			byte bSrc[], bKey[] = null;
			bSrc = str.getBytes();
			try {
				bKey = Base64.decode(HASH_KEY);
			} catch (Base64DecoderException e) {
				e.printStackTrace();
			}	
			byte bResult[] = bSrc.clone();						
			for (int i=0, len=bSrc.length, len_key=bKey.length; i<len; i++) {
				//轉換方法
				int keyIndex = i%len_key;		
				bResult[i] = (byte) (bSrc[i] ^ bKey[keyIndex]);	
			}			
			result = Base64.encode(bResult);		
		}	
		return result;		
	}		
	
	public static void checkWhatsNew() {
		String version = NaviKing.getAppVersionName(NaviKing.getInstance());
		// The build number is the text after the last dot of the version name: "2.1.35" gives 35,
		// and a non-numeric tail throws NumberFormatException.
		mAppVer = Integer.parseInt(version.substring(version.lastIndexOf(".")+1));
		SettingsManager.setCurrentVersion(mAppVer);

		Runnable updateRunnable = new Runnable() {
			public void run() {
				GeoBotWSClient client = new GeoBotWSClient();
				WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.GET_INTRO);
				cmd.setAppVer(mAppVer);
				client.setCommand(cmd);
				// syncStart blocks this worker thread; only a result of 1 is treated as success.
				mbWsResult = client.syncStart();
				if (mbWsResult == 1) {
					mResult = ((WebServiceCommand)cmd).getRespString();
					if (mResult!=null && mResult.length()>0)
					{
						Message msg = new Message();
						msg.what = MSG_CHECK_WHATS_NEW;
						mMSGHandler.sendMessage(msg);
					}
				}
			}
		};
		String threadName = "CheckWhatsNew";
		Thread thread = new Thread(updateRunnable, threadName);
		thread.start();
	}
	
	public static void checkCoupon() {
		Runnable updateRunnable = new Runnable() {
			public void run() {
				mUrl = getLink();
				HttpGet httpRequest = new HttpGet(mUrl);
				try {
					HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
					// Only a 200 reply replaces the stored entity and notifies the handler; other
					// statuses and exceptions keep the previous entity.
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					{
						mCouponEntry = httpResponse.getEntity();
						Message msg = new Message();
						msg.what = MSG_CHECK_COUPON;
						mMSGHandler.sendMessage(msg);						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
		};
		String threadName = "CheckCoupon";
		Thread thread = new Thread(updateRunnable, threadName);
		thread.start();		
		
	}	
	public static void showCouponDlg()
	{
		// Needs both a stored entity and a built dialog; clearing the ready flag stops repeated
		// calls from queuing duplicate show messages, and clearing the cancel flag lifts any
		// earlier cancel.
		if (haveCoupon() && mIsCouponDlgReady)
		{
			mIsCouponDlgReady = false;
			mCancelCouponDlg = false;
			Message msg = new Message();
			msg.what = MSG_SHOW_COUPON;
			mMSGHandler.sendMessageDelayed(msg, 1000);	
		}
	}
	
	public static void cancelCouponDlg(boolean bForce)
	{
		// A non-forced cancel only takes effect once the dialog is built but not yet scheduled; a
		// forced cancel always sets the flag.
		if (bForce || mIsCouponDlgReady)
			mCancelCouponDlg = true;
	}
	
	public static boolean haveCoupon()
	{
		return (mCouponEntry != null);
	}
	
}
