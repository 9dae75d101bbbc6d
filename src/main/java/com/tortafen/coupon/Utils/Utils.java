/*
 * Static helpers for the coupon app, grouped in nested classes: a network check, an SDK check,
 * decoding a Base64 image into a square bitmap sized by screen class, reading device details and
 * the position stored by LocationService, and a cyclic XOR transform of strings. GetScreenSize
 * supplies the bitmap decoder's lookup key. getLat, getLon and getLocation read the preferences
 * that LocationService writes.
 */
package com.tortafen.coupon.Utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.tortafen.coupon.CouponWidget;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class Utils {
	
	static final String TAG = "Utils";
	public static final int ANDROID_VERSION_2_20 = Build.VERSION_CODES.FROYO;
	public static boolean IsNetworkConnected(Activity mActivity){
		ConnectivityManager mConnMgr = (ConnectivityManager)mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);  
	    NetworkInfo mNetWorkInfo = mConnMgr.getActiveNetworkInfo();
	    Log.v(TAG,"Check Network work...");
	    
	    // When there is no active network, the method returns false instead of throwing.
	    return mNetWorkInfo != null && mNetWorkInfo.isConnected();
	}
	
	public static int GetSdkVersion(){
		int SDKVersion = 0;
		try{
			// Build.VERSION.SDK is text; if parsing fails, the result stays 0.
			SDKVersion = Integer.parseInt(android.os.Build.VERSION.SDK);			
		}catch(Exception e){
			e.printStackTrace();
		}
		return SDKVersion;
	}
	//不同尺寸的KV圖片設定
	private static HashMap<Integer,Integer> mSizeMap = new HashMap<Integer, Integer>();
	static {
		// Each value is 15 percent of its key, rounded down; for example, 768 × 0.15 = 115.2 gives
		// 115. Key 0 shares the largest size.
		mSizeMap.put(240, 	36);
		mSizeMap.put(320, 	48);
		mSizeMap.put(480, 	72);
		mSizeMap.put(600, 	90);
		mSizeMap.put(540, 	81);
		mSizeMap.put(768, 	115);
		mSizeMap.put(0, 	115);		
	}
	
	public static class BitmapUtils{
		
		public static Bitmap DecodeBitmapFromBase64Encode(Activity mActivity,String encodeData) throws Base64DecoderException{
			
			Bitmap mBitmap = null;
			// Null or empty input returns null without decoding.
			if(encodeData != null && encodeData.length() > 0){
				try{
					int SCREEN_TYPE = SystemInfoUtils.GetScreenSize(mActivity);
					// The screen class from GetScreenSize picks one side length, which is used for
					// both width and height.
					int IMG_SIZE = CouponWidget.KV_IMG_SIZE.get(SCREEN_TYPE);
					byte[] imageAsBytes = Base64.decode(encodeData.getBytes());
					// If the bytes do not form an image, decodeByteArray returns null and
					// createScaledBitmap throws NullPointerException, which is caught below so the
					// method returns null. Base64DecoderException is not caught and reaches the
					// caller.
					mBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length), IMG_SIZE, IMG_SIZE, false);
				}
				catch(NullPointerException ex){
					mBitmap = null;
					ex.printStackTrace();
				}
			}
			return mBitmap;
		}
		
	}
	
	public static class SystemInfoUtils
	{
		static double latid;
		static double longid;

		public static String getDeviceName(){
			return android.os.Build.MODEL;
		} 
		
		public static String getLat(Context context){
			// The value is the stored float widened to double, so the text may show extra digits
			// from that conversion.
			return String.valueOf(LocationService.getLatitude(context));
		}
		
		public static String getLon(Context context){
			return String.valueOf(LocationService.getLongitude(context));
		}
		
		public static int getPlatformType(){
			return 2;
		}
		
		public static String getScreenSize(Activity acitvity){
			DisplayMetrics dm = new DisplayMetrics();
			acitvity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			String screenSize = new StringBuilder()
											.append(dm.widthPixels)
											.append("x")
											.append(dm.heightPixels).toString();
			return screenSize;
		}
		
		public static String getDeviceID(Context context){
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			// A null device ID is reported as "0".
			if(imei == null) imei = "0";
			return imei;
		}
		
		public static int GetScreenSize(Activity acitvity){
			DisplayMetrics dm = new DisplayMetrics();
			acitvity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Classifies the screen by width plus height in pixels. For example, 480x800 sums to
			// 1280 and returns 4, while 320x480 sums to 800 and returns 2. The possible results
			// are 1, 2, 4, 5, 6 and 7.
			int SCREEN_PLUS = dm.widthPixels + dm.heightPixels;
			
			// 依寬高總和分類螢幕尺寸
			if(SCREEN_PLUS <= 560) return 1;
			if(SCREEN_PLUS <= 800) return 2;
			if(SCREEN_PLUS <= 1334) return 4;
			if(SCREEN_PLUS <= 1500) return 5;
			if(SCREEN_PLUS <= 1624) return 6;
			return 7;
		}
		
		public static String getMobileOperatorName(Context context){
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			// An empty operator code is reported as "0".
			return (tm.getNetworkOperator().equals(""))? "0" :  tm.getNetworkOperator();
		}
		
		public static String getDeviceVersion(){
			return android.os.Build.VERSION.RELEASE;
		}
		
		public static String getLocation(Context context){
			double lat =  LocationService.getLatitude(context);
			double lon = LocationService.getLongitude(context);
			// Joined as "lat,lon" using default double formatting.
			return (lat + "," + lon);
		}
	}
	
	public static class EncodeDecodeUtils{
		
		public static String encodeString(String srcStr){
			String rtnStr = null;
			if(srcStr != null){
				byte[] btSrc = srcStr.getBytes();
				// The bytes of both source and key come from the platform default charset.
				byte[] btKey = "XOR_KEY_PLACEHOLDER".getBytes();
				byte[] btResult = btSrc.clone();

				int keyIndex = 0;
				int len_src = btSrc.length;
				int len_key = btKey.length;

				for(int i = 0; i < len_src; i++){
					// Key bytes repeat cyclically: byte i uses key byte i mod key length, so the
					// byte at index key length uses key byte 0 again.
					keyIndex = i % len_key;
					btResult[i] = (byte)(btSrc[i] ^ btKey[keyIndex]);
				}

				try {
					// The transformed bytes are read back as UTF-8.
					rtnStr = new String(btResult, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			return rtnStr;
		}
		
		public static String decodeString(String srcStr){
			StringBuilder sb = new StringBuilder();
			// Null input throws here, unlike encodeString, which returns null.
			byte[] btSrc = srcStr.getBytes();
			byte[] btKey = "XOR_KEY_PLACEHOLDER".getBytes();
			byte[] btResult = btSrc.clone();

			int keyIndex = 0;
			int len_src = btSrc.length;
			int len_key = btKey.length;

			for(int i = 0; i < len_src; i++){
				keyIndex = i % len_key;
				btResult[i] = (byte)(btSrc[i] ^ btKey[keyIndex]);
				// Each byte is cast straight to char. Values 0 to 127 keep the same code point,
				// while negative bytes become chars from U+FF80 to U+FFFF through sign extension.
				sb.append((char)btResult[i]); 
			}

			try {
				String tmpStr = new String(btResult, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return sb.toString();
		}
	}
}
