/*
 * Sends named JSON actions to the web service and turns the replies into result objects. Every
 * call goes through getRequestResultByAction, which first gives the request a pass code when it
 * has none, via PassCode.getPass. It then posts the request's JSON under the action name through
 * WebService and returns the raw reply text. PassCode reuses a pass code kept in settings until it
 * expires or is empty. Otherwise it asks the GetPass action, using either the FB login id or the
 * id from getHardwareIDForPass.
 */
package com.tortafen.web;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.tortafen.jni.FBToken;
import com.tortafen.model.CouponInfoList;
import com.tortafen.model.CouponListResult;
import com.tortafen.model.LKUserDataResult;
import com.tortafen.model.POIRichResult;
import com.tortafen.model.PassCodeResult;
import com.tortafen.model.json.RegisterNaviKingInfo;
import com.tortafen.model.json.UKExtraInfo;
import com.tortafen.model.json.WebPostImpl;
import com.tortafen.navi.TmcSpeedUploadInfo;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.encode.TokenEncode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebAgent {
	private static final String TAG = "WebAgent";
	private static final boolean DEBUG = DebugHelper.checkOpen();
	/**
	 * Shared across calls: getPassByFbId and getPassByDeviceId return it instead of contacting the
	 * server whenever it is non-null with result code 1.
	 */
	private static PassCodeResult mPassCodeResult;
	
	private static void printLog(String apiUrl,String request,String response){
		
		try {
			if(DebugHelper.checkOpen()) {
				Log.i(TAG, "API Url:\n" + apiUrl);
				Log.i(TAG, "Request:\n" + request);
				Log.i(TAG, "Response:\n" + response);		
			}	
		}catch(NullPointerException e){
			e.printStackTrace();
		}	
	}	
			
	/**
	 * Posts the request under the given action name, fetching a pass code first if needed.
	 * @param ctx
	 * @param webRequestImpl
	 * @param requestActionName
	 * @return the response text, or null on failure
	 */
	static String getRequestResultByAction(Context ctx,WebPostImpl webRequestImpl, String requestActionName) {
		
		DebugHelper.debugLog(TAG, requestActionName);
			
			String responseResult = null;
			
			try{
				// A pass lookup that returns null makes getPassCode() throw here; that and any
				// network or JSON failure end in the catch, so the caller gets null.
				if(!webRequestImpl.hasPassCode()){
					PassCodeResult passCodeResult = PassCode.getPass(ctx);
					webRequestImpl.setPassCode(passCodeResult.getPassCode());
				}
				
				WebItem item = new WebItem(requestActionName, WebService.BASE_URL_JSON);
				item.setPostData( webRequestImpl.getJSONResult() );
				
				
				responseResult = WebService.getResponseByType(item);
				printLog(item.getRequestUrl(), item.getPostData(), responseResult);		
			}catch(Exception e){
				e.printStackTrace();
			}
			
		return responseResult;
	}
	
	
	
	public static String getTokenWithFBID(Context ctx){
		// ctx must be an Activity, since it is cast to one to read the stored FB login id.
		String id = SettingsManager.GetFBLogInId((Activity)ctx);
		return FBToken.stringTokenWithFBID(id);
	}
	    
	public static String getTokenWithFBID(Context ctx ,String id){
		return FBToken.stringTokenWithFBID(id);
	}
	
	public static JSONArray getRoadInfo(Context context,GetRoadInfo getRoadInfo)
	{
		JSONArray output = null;		
		
		String responseResult = WebAgent.getRequestResultByAction(context,getRoadInfo, "GetRoadInfo");

		if(responseResult != null) {
			if(DEBUG){
				Log.i("WebAgent", "getRoadInfo() restult:" + responseResult.toString());
			}
			
				try{
					// Returns the reply's output_data array; null comes back when there is no
					// reply, the reply is not JSON, or it lacks output_data, since getJSONArray
					// then throws a JSONException.
					JSONObject jsonTop = new JSONObject(responseResult);
					if(jsonTop != null){
						output = jsonTop.getJSONArray("output_data");
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
			else{
				Log.e(TAG,"3d getRoadInfo() restult is null ");
			}
			
		return output;
	}
	
	public static String getHardwareIDForPass(Context context){
		String result = "";
		try{
			// Prefers the telephony device id; only when that is null does it fall back to the
			// Wi-Fi MAC address.
			TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			result = telMgr.getDeviceId();
			if (result == null) {
				WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
				result = wifiInfo.getMacAddress();
				if (result == null) {
					result = "";
				} else {
					// Colons are removed and zeros appended up to 14 characters, so
					// 01:23:45:67:89:ab becomes 0123456789ab00.
					result = result.replaceAll(":", "");
					while (result.length() < 14)
						result += "0";
				}
			}
		}catch(NullPointerException e){
			// A NullPointerException returns whatever result held: an empty string if the
			// telephony lookup failed, null if it failed on the Wi-Fi side.
			e.printStackTrace();
		}
		return result;
	}
	
	public static class Register{

		/**
		 * Wraps the raw GetLKUserData reply, which is null on any failure, in an LKUserDataResult.
		 */
		public static LKUserDataResult getLKUserData(Context ctx,RegisterNaviKingInfo info){
			
			if(DEBUG) {
				Log.i(TAG, "GetLKUserData");
			}
			
			String responseResult = WebAgent.getRequestResultByAction(ctx,info,"GetLKUserData");
			return new LKUserDataResult(responseResult);
		}
		
	}
	
	public static class PassCode {
		
		public static PassCodeResult getPassByFbId(String fbTokenEncode,String deviceId){
			
			if(DEBUG) {
				Log.i(TAG, "getPass,FbTokenEncode:" + fbTokenEncode + ",DID:" + deviceId);
			}
			
			PassCodeResult resultPassCode = null;
			if(mPassCodeResult != null && mPassCodeResult.getResultCode() == 1){
				resultPassCode = mPassCodeResult;
			}else{
				
				// Otherwise asks GetPass with the encoded FB token as opid and SOURCE_ID_FACEBOOK;
				// any failure is printed and null is returned.
				WebItem item = new WebItem("GetPass",WebService.BASE_URL_JSON);
				String opid = fbTokenEncode;
				String did = deviceId;
				int sourceid = JSONPasrser.SOURCE_ID_FACEBOOK;
				String requestJSONData = JSONPasrser.getPassRequest(opid, did, sourceid);
				try{
					String responseResult = WebService.getResponseByType(item,requestJSONData);			
					resultPassCode = new PassCodeResult(responseResult);
				}catch(Exception e){
					e.printStackTrace();
				}	
			}
			return resultPassCode;
		}
		
		public static PassCodeResult getPass(Context ctx){
			
			PassCodeResult passCodeResult;
			// A new pass is fetched only when the stored one has expired or is empty. The FB path
			// needs both a non-empty FB login id and a non-empty device id; anything else falls
			// back to the device id, even an empty one.
			if(MemberHelper.isGetPassExpired(ctx) || SettingsManager.Member.getGetPass(ctx).length() <= 0){
				String fbTokenID = SettingsManager.GetFBLogInId((Activity)ctx);
				String deviceId = getHardwareIDForPass(ctx);
				boolean bCheckGetPass = (fbTokenID != null && fbTokenID.length() > 0) && (deviceId != null && deviceId.length() > 0);
				passCodeResult = bCheckGetPass ? getPassFromFB(ctx,fbTokenID) : getPassByDeviceId(deviceId);
			}else{
				// Reuses the pass code MemberHelper keeps cached.
				passCodeResult = MemberHelper.getCachePassCode(ctx);	
			}
			
			return passCodeResult;
		}
		
		public static PassCodeResult getPassFromFB(Context ctx,String FBId){
			// The raw FB id is encoded with TokenEncode.getOPID before it is sent as opid.
			String fbTokenID = TokenEncode.getOPID(FBId);
			String deviceId = getHardwareIDForPass(ctx);
			PassCodeResult passCodeResult = null;
			if(fbTokenID != null && deviceId != null){
				passCodeResult = getPassByFbId(fbTokenID,deviceId);
				// Only a non-empty pass code is stored, and a stored one lets the next getPass
				// skip the server unless MemberHelper reports it expired.
				if(passCodeResult != null && checkStringNotNull(passCodeResult.getPassCode())){
					SettingsManager.Member.setGetPass(ctx, passCodeResult.getPassCode());
				}
			}
			return passCodeResult;
		}
		
		private static boolean checkStringNotNull(String passCode){
			return passCode != null && !passCode.equals(""); 
		}
		
		public static PassCodeResult getPassByDeviceId(String deviceId){
			
			if(DEBUG) {
				Log.i(TAG, "getPass,DID:" + deviceId);
			}
			
			PassCodeResult resultPassCode = null;
			if(mPassCodeResult != null && mPassCodeResult.getResultCode() == 1){
				resultPassCode = mPassCodeResult;
			}else{
				
				// Sends GetPass with no opid and SOURCE_ID_DEMO; unlike getPassFromFB, it does not
				// store the pass code it gets.
				WebItem item = new WebItem("GetPass",WebService.BASE_URL_JSON);
				String opid = null;
				String did = deviceId;
				int sourceid = JSONPasrser.SOURCE_ID_DEMO;
				String requestJSONData = JSONPasrser.getPassRequest(opid, did,sourceid);
				try{
					String responseResult = WebService.getResponseByType(item,requestJSONData);			
					resultPassCode = new PassCodeResult(responseResult);
				}catch(Exception e){
					e.printStackTrace();
				}				
			}
			return resultPassCode;
		}
		
		
	}
	
	public static class Tmc{
		
		public static void updateStaticEpochTimeTmcArray(Context context,TmcSpeedUploadInfo tmcSpeedUploadInfo){		
			// The reply is discarded, so the caller is not told how the upload went.
			WebAgent.getRequestResultByAction(context,tmcSpeedUploadInfo, "Update_staticEpoch_TMCArray");
		}
		
		public static void updateStaticEpochTimeTmcRoadArray(Context context,TmcSpeedUploadInfo tmcSpeedUploadInfo){
			WebAgent.getRequestResultByAction(context,tmcSpeedUploadInfo, "Update_staticEpoch_TMCRoadArray");
		}
		
	}

	public static POIRichResult getPOIRichContnet(Context ctx, UKExtraInfo ukExtraInfo) {		
		// The wrapper receives the raw reply, which is null on any failure in
		// getRequestResultByAction.
		String responseResult = WebAgent.getRequestResultByAction(ctx, ukExtraInfo, "GetPOIRichContnet_V2");
		return new POIRichResult(responseResult);
	}
	
	public static CouponListResult getCouponList(Context ctx, CouponInfoList couponInfoList){
		String responseResult = WebAgent.getRequestResultByAction(ctx, couponInfoList, "GetOnlineCPInfo");
		return new CouponListResult(responseResult);
	}
	
}
