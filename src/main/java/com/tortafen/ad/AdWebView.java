package com.tortafen.ad;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.tortafen.ad.exception.AdKeyIsNullExeception;
import com.tortafen.ad.util.Base64;
import com.tortafen.ad.util.Base64DecoderException;
import com.tortafen.ad.util.LocationService;
import com.tortafen.web.ServerAddress;

import java.util.HashMap;

public class AdWebView extends WebView implements IAd {

	private static final int MAX_SIZE_NUMBER = 1080;
	private static String mAPIVersion;

	private static String mDeviceID;
	private static String mScreenSize;
	private static String mDeviceName;
	private static String mLocation;

	private static String mLat;
	private static String mLon;
	private static String mMobileOperatorsName;

	private static String mAppID = "";
	private static String mOsVersion;
	private static int mDeviceType = 1;

	private static int mPlatformType = 2;
	private static int mAppSourceType = 0;
	private static int mQueryCatogory = 0;

	private static int mADType = 0;
	private static int mLocationType = 0;

	private static int mScreenOrientation = 0;
	static private boolean bReload = false;
	static private boolean mDebugMode = false;

	private static int mAD_Height = 0;
	private Context context;

	// 螢幕短邊寬度 -> 廣告高度
	private static HashMap<Integer, Integer> mSizeMap = new HashMap<Integer, Integer>();

	static {
		mSizeMap.put(240, 36);
		mSizeMap.put(320, 48);
		mSizeMap.put(480, 72);
		mSizeMap.put(600, 90);
		mSizeMap.put(540, 81);
		mSizeMap.put(768, 115);
		mSizeMap.put(MAX_SIZE_NUMBER, 162);
	}

	public AdWebView(Context context, String appID) {
		super(context);
		Intent i = new Intent(context, LocationService.class);
		context.startService(i);

		this.context = context;
		mAppID = appID;

		mPlatformType = Util.getPlatformType();
		mQueryCatogory = Util.getCatogoryType();

		mDeviceID = Util.getDeviceID(context);

		mScreenSize = Util.getScreenSize((Activity) context);

		mDeviceName = Util.getDeviceName();

		mLocation = Util.getLocation(context);

		mLat = Util.getLat(context);

		mLon = Util.getLon(context);

		mAppSourceType = 1;

		mMobileOperatorsName = Util.getMobileOperatorName(context);

		mOsVersion = Util.getDeviceVersion();

		mAPIVersion = "1.0.0.0";

		mAD_Height = getHeightForScreenSize(mScreenSize);

		settingInit();

		refresh();
	}

	public void setAppID(String appID) {
		mAppID = appID;
	}

	public void setQueryCatogory(int type) {
		mQueryCatogory = type;
	}

	public void setAppSourceType(int type) {
		mAppSourceType = type;
	}

	public void setDebugMode(boolean bDebug) {
		mDebugMode = bDebug;
	}

	public void refresh() {
		setBackgroundColor(Color.BLACK);
		setBackgroundResource(0);
		loadUrl(getLink());
	}
	

	@Override
	public void stopLoading(){
		setBackgroundColor(Color.BLACK);
		loadUrl("file:///android_asset/ad.htm");
	}

	private void settingInit() {
		setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, mAD_Height));
		getSettings().setJavaScriptEnabled(true);
		getSettings().setBuiltInZoomControls(false);
		setWebChromeClient(myWebChromeClient);
		setWebViewClient(myWebViewClient);
		setScrollContainer(false);
		setVerticalScrollBarEnabled(false);
	}

	private WebChromeClient myWebChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
		}
	};

	private WebViewClient myWebViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (context != null) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

				try {
					context.startActivity(i);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if(runHideView!=null){
				runHideView.run();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			stopLoading();
			if (bReload == false) {
				bReload = true;
				view.postDelayed(rReload, 1000 * 10);
			}
		}
	};
	
	private Runnable runHideView=null;

	private Runnable rReload = new Runnable() {
		@Override
		public void run() {
			refresh();
			bReload = false;
		}
	};

	private String getLink() throws AdKeyIsNullExeception {
		StringBuilder keyValue = new StringBuilder();
		String base64KeyValue = "";

		keyValue.append("DI=" + mDeviceID); // device id
		keyValue.append(",PT=" + mPlatformType); // platform type
		keyValue.append(",VR=" + mOsVersion); // os verion
		keyValue.append(",SS=" + mScreenSize); // screen size
		keyValue.append(",LAT=" + mLat); // lat
		keyValue.append(",LON=" + mLon); // lon
		keyValue.append(",LT=" + mLocationType); // locaion type
		keyValue.append(",MNO=" + mMobileOperatorsName); // mobile operators name
		keyValue.append(",AI=" + mAppID); // AppID
		keyValue.append(",QC=" + mQueryCatogory); // query category
		keyValue.append(",AS=" + mAppSourceType); // app source type
		keyValue.append(",DN=" + mDeviceName); // device name
		keyValue.append(",DT=" + mDeviceType); // device type
		keyValue.append(",APV=" + mAPIVersion); // api version

		base64KeyValue = converString(keyValue.toString());

		return ServerAddress.rebase("http://ad.adserver.example/ad.aspx?data="
				+ encodeString(keyValue.toString()));
	}

	private String converString(String base64KeyValue) {
		return "";
	}

	/**
	 * 以金鑰做 XOR 後再以 Base64 編碼
	 * 
	 * @param string
	 * @return
	 */
	private String encodeString(String string) {
		String byteArrayEncoded = null;

		if (string != null) {
			byte[] sourceData = string.getBytes();
			byte[] keyData = null;

			try {
				keyData = Base64.decode("MzY2NTM4ODI=");
			} catch (Base64DecoderException e) {
				e.printStackTrace();
			}

			byte[] resultData = sourceData.clone();

			int nSourceLen = sourceData.length;
			int nKeyLen = keyData.length;

			for (int i = 0; i < nSourceLen; i++) {
				int nSourceIndex = i;
				int nKeyIndex = nSourceIndex % nKeyLen;

				resultData[i] = (byte) (sourceData[nSourceIndex] ^ keyData[nKeyIndex]);
			}

			byteArrayEncoded = Base64.encode(resultData);

			return byteArrayEncoded;

		} else {
			return byteArrayEncoded;
		}
	}

	private String decodeString(String string) {
		byte[] sourceata2 = null;
		StringBuilder sb = new StringBuilder();
		try {
			sourceata2 = Base64.decode(string);

			byte[] keydata2 = "MzY2NTM4ODI=".getBytes();

			byte[] resultData2 = sourceata2.clone();

			int nSourceLen = sourceata2.length;
			int nKeyLen = keydata2.length;

			for (int i = 0; i < nSourceLen; i++) {
				int nSourceIndex = i;
				int nKeyIndex = nSourceIndex % nKeyLen;

				resultData2[i] = (byte) (sourceata2[nSourceIndex] ^ keydata2[nKeyIndex]);
				sb.append((char) resultData2[i]);

			}
		} catch (Base64DecoderException e) {
			e.printStackTrace();
		}

		return sb.toString();

	}

	private int getHeightForScreenSize(String screenSize) {
		
		String[] strValues = screenSize.split("x");
		int tw = 0;

		if (Integer.parseInt(strValues[0]) < Integer.parseInt(strValues[1])) {
			tw = Integer.parseInt(strValues[0]);
		} else {
			tw = Integer.parseInt(strValues[1]);
		}
		
		int h=0;
		try {
			h = mSizeMap.get(tw);
		} catch (NullPointerException npe) {
			h=mSizeMap.get(MAX_SIZE_NUMBER);
			npe.printStackTrace();
		}

		return h;
	}

	/**
	 * 網頁顯示完成後會呼叫的事件
	 * 
	 * @param runHideView
	 */
	public void setOnPageFinishEvent(Runnable runHideView) {
		this.runHideView=runHideView;
	}

}
