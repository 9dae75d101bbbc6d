/*
 * Works out which licensed edition the app runs as, whether navigation, ads and registration are
 * enabled, and gates navigation behind server and expiry checks. checkVersion maps a native code
 * from HashKey.IsSoftPlaza to a VER_ constant and rewrites the shared static flags bNaviPass,
 * bShowAd, bRegister and bPNDVersion; most public queries call it again first, so their answers
 * follow the latest code. Registration data lives in the "RegistrationData" preferences, written
 * by SettingHeader and read by doAuthentication. The online checks give UIInternetConnecting a
 * background Runnable that makes the web call and a post Runnable that builds a UIMessage dialog.
 * Results pass between the two through the statics bWsResult and strWsStringResult, so the post
 * Runnable relies on the background one having run first.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.vending.licensing.util.Base64;
import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.jni.HashKey;
import com.tortafen.model.Cht4gPassData;
import com.tortafen.model.PurchaseData;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.register.UIRegisterRemind;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class AuthManager{
	public static final String TAG = "SettingHeader";
	
	/**
	 * Edition codes that checkVersion stores in current_version and that CheckVersion compares
	 * against.
	 */
	public static final int 
			VER_NORMAL = 0,
			VER_HAMIAPPS_STD = 2,
			VER_HAMIAPPS_PRO = 3,
			VER_MARKET_STD = 5,
			VER_MARKET_PRO = 6,
			VER_MIO_PAD = 8,
			VER_TWN_STD = 9,
			VER_TWN_PRO = 10,
			VER_SAMSUNG_PRO = 11,
			VER_SAMSUNG_PRO_NO_VR =12,
			VER_XIAO_MI = 13;
	/**
	 * Modes that select which credential set SettingHeader writes.
	 */
	public static final int HEADER_DEMO = 0;
	public static final int HEADER_NORMAL = 1;
	public static final int HEADER_NORMAL2 = 2;
	
	public static final int MIO_PAD_VERION = 100 ;
	public static final int TRYWIN_PAD_VERION = 110 ;
	public static final int SAMSUNG_PRO_VERION = 120 ;
	public static final int XIAO_MI_VERSION = 130 ;
	public static final int PND_NO_VR_VERSION = 300 ;
	public static final int CHT_ITS_VERION = 200;
	public static final int ASUS_EVP_VERION = 210;
	public static final int SAMSUNG_VR_VERION = 90;
	public static final int ASUS_F1_VERION = 220;
	/**
	 * Sentinel results that callers compare against. getHamiRemainDate can return the first two;
	 * doPremiumVersionNaviCheck also treats HAMI_NEED_UPDADE as "no usable date".
	 */
	public static final int HAMI_NULL_DATA = -9999;
	public static final int HAMI_FORMAT_ERROR = -10000;
	public static final int HAMI_NEED_UPDADE = -9998;

	/**
	 * Status of the last GeoBotWSClient.syncStart; 1 means success everywhere in this class. It is
	 * written on the background thread and read later by the post Runnables.
	 */
	static byte bWsResult;
	/**
	 * Raw "<valid>,<remaining days>" reply from command 51, or null when that call did not return
	 * 1.
	 */
	private static String strWsStringResult;
	/**
	 * Shared edition flags. checkVersion rewrites them on every call, and doAuthentication also
	 * sets bRegister and bNaviPass.
	 */
	private static boolean bRegister = false;
	private static boolean bNaviPass = false;
	private static boolean bShowAd = false;
	private static boolean bPNDVersion = false;
	
	/**
	 * Version-name length that isNormalVersion treats as the standard build.
	 */
	static int LENGTH_STRANDARD = 9 ;
	static int LENGTH_HAMI_STD = 10 ; 
	
	/**
	 * Stays -1 and null until checkVersion first matches a known code, so GetVersionName can
	 * return null before that.
	 */
	private static int current_version = -1;
	private static String current_name = null ;
	
	/**
	 * Re-reads the native code on every call and does no caching. Codes with no case, such as 3 or
	 * 9, leave every field as the last call set it. bPNDVersion is only ever set to true here, and
	 * bRegister is never cleared here, so a registration granted earlier carries over into case 0.
	 */
	private static int checkVersion() {
		int HashKeyValue = 0 ;
		try {
			// If the native library cannot be linked, the error is caught and HashKeyValue stays
			// 0, so the build is treated as VER_NORMAL.
			HashKeyValue = HashKey.IsSoftPlaza();
		} catch (UnsatisfiedLinkError ex) {
			ex.printStackTrace();
		}
		
		switch (HashKeyValue) {
		case 0:
			current_version = VER_NORMAL;
			current_name = "";
			bNaviPass = false;
			bShowAd = true;
			// A debug switch can force registration. Otherwise bRegister keeps whatever
			// doAuthentication or case 12 set before.
			if(DebugHelper.checkRegisterOpen())
				bRegister = true;
			// A registered normal build gets navigation and loses ads. An unregistered one keeps
			// ads and gets no navigation.
			if(bRegister) {
				bNaviPass = true;
				bShowAd = false;
			}
			break;
		case 1: // HamiApps_PRO
			current_version = VER_HAMIAPPS_PRO;
			current_name = "CHT HamiApps PRO";
			bNaviPass = true;
			bShowAd = false;
			break;
		case 2:	// HamiApps_STD
			current_version = VER_HAMIAPPS_STD;
			current_name = "CHT HamiApps STD";
			bNaviPass = true;
			bShowAd = false;
			break;
		case 6:	// MIO PAD
			current_version = VER_MIO_PAD;
			current_name = "MIO PAD";
			bNaviPass = true;
			bShowAd = false;
			bPNDVersion = true;
			break;
		case 7:	// Match Market STD
			current_version = VER_TWN_STD;
			current_name = "TWN STD";
			bNaviPass = false;
			bShowAd = true;
			break;
		case 8:	// Match Market PRO
			current_version = VER_TWN_PRO;
			current_name = "TWN PRO";
			bNaviPass = true;
			bShowAd = false;
			break;
		case 10:	// Google Play STD
			current_name = "MARKET STD";
			current_version = VER_MARKET_STD;
			bNaviPass = false;
			bShowAd = true;
			break;
		case 11:	// Google Play PRO
			current_version = VER_MARKET_PRO;
			current_name = "MARKET PRO";
			bNaviPass = true;
			bShowAd = false;
			break;
		case 12:
			current_version = VER_SAMSUNG_PRO_NO_VR;
			current_name = "SAMSUNG \u661f\u6cb3\u7248";
			bNaviPass = true;
			bShowAd = false;
			bRegister = true;
			break;
		case 13:
			current_version = VER_XIAO_MI;
			current_name = "XiaoMi";
			bNaviPass = true;
			bShowAd = false;
			break;
		default:
			break;
		}
		
		// Runs after the switch so it can override what a case just set.
		setOtherExceptionCase(HashKeyValue);		
		return current_version;
	}

	/**
	 * Only code 10 has an extra rule. If a 4G validation has been recorded as passed, navigation
	 * is enabled and ads are turned off. If NaviKing.getInstance() is null, the plain STD settings
	 * remain.
	 */
	public static void setOtherExceptionCase(int hashKeyValue) {
		switch (hashKeyValue) {
		case 10: // Google Play STD unlocked by a passed 4G validation
			Activity activity = NaviKing.getInstance();
			if(activity != null){
				boolean bPass4GCheck = Cht4GPassAgent.hasBeenPass4GVaildate(activity);
				if(bPass4GCheck){
					current_version = VER_MARKET_STD;
					current_name = "MARKET STD - 4G PASS";
					bNaviPass = true;
					bShowAd = false;
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Runs full detection on every call rather than returning the cached current_version.
	 */
	public static int GetVersion() {
		return checkVersion();
	}
	/**
	 * Returns the name from the most recent checkVersion call without refreshing it.
	 */
	public static String GetVersionName() {
		return current_name;
	}
	
	public static boolean CheckVersion(int check_version) {
		int version = checkVersion();
		if(version==check_version)
			return true;
		return false;
	}
	
	/**
	 * Does not consult checkVersion. It is true when the app version name is exactly
	 * LENGTH_STRANDARD (9) characters long, or when DeviceHelper reports the ITS build.
	 */
	public static boolean isNormalVersion(Context context){
		if(NaviKing.getAppVersionName(context).length()==LENGTH_STRANDARD || DeviceHelper.IsChtITSVersion(context)){
			return true ;
		}else{
			return false ;
		}
	}
	
	/**
	 * The context is ignored. This is the same as CheckVersion(VER_HAMIAPPS_STD).
	 */
	public static boolean isHamiPremiumVersion(Context context){
		return CheckVersion(VER_HAMIAPPS_STD);
	}
	  
	
	public static boolean CheckNavigation() {
		checkVersion();
		return bNaviPass;
	}
	
	public static boolean CheckShowAdOn() {
		checkVersion();
		return bShowAd;		
	}
	
	/**
	 * The branches are tried in order. The TryWin build on a TryWin device always gets voice
	 * navigation. The Samsung, VER_HAMIAPPS_STD and XiaoMi builds always get false. Every other
	 * build depends on the first stored purchase record passing PurchaseManager.checkPurchaseItem.
	 * A NullPointerException while fetching that record gives false.
	 */
	public static boolean CheckVoiceNavi(Activity activity) {
		boolean bEnableVoiceNavi = false;
		if(DeviceHelper.IsTryWinVersion(activity) && DeviceHelper.IsTryWinDevice(activity)){
			bEnableVoiceNavi = true ;
		}
		else if(!DeviceHelper.IsSamsungVersion(activity) && !isHamiPremiumVersion(activity)
				&& !DeviceHelper.IsXiaoMiVersion(activity)){
			PurchaseData pd;
			try{
			pd = (PurchaseData)PurchaseManager.getPurchaseDatas(activity).get(0);
			}
			catch (NullPointerException e) {
				e.toString();
				return false;
			}
			if(pd == null)
				return bEnableVoiceNavi;
				
			bEnableVoiceNavi = PurchaseManager.checkPurchaseItem(
					activity,
					pd

			);
		}
		return bEnableVoiceNavi;
	}
	
	/**
	 * Refreshes the edition flags first, so in case 12 this becomes true even without a stored
	 * registration.
	 */
	public static boolean CheckNormalVersionRegister(Context context) {
		checkVersion();
		return bRegister;
	}
	
	public static boolean CheckRegister(Context context) {
		// Registration is always accepted
		return true;
	}
	
	/**
	 * Overwrites the web-service credentials in "RegistrationData" and writes them synchronously
	 * with commit. HEADER_DEMO marks the app unregistered and stores the version name as the
	 * password and a hash digest of the id as the key. HEADER_NORMAL derives both values from the
	 * native active code. HEADER_NORMAL2 copies values saved earlier. Any other mode writes
	 * nothing.
	 */
	public static void SettingHeader(Context context, String strIMEI, int MODE_HEADER) {
		
		SharedPreferences regPref = context.getSharedPreferences("RegistrationData", 0);
		
		switch (MODE_HEADER) {
		case HEADER_DEMO:
			{
				regPref.edit()
					.putBoolean("NaviKingIsRegistered", false)
					.putString("wsUserName", strIMEI)
					.putString("wsPassword", NaviKing.getAppVersionName(context))
					.putString("wsAuthKey", HashKey.GenerateHashDigest(strIMEI))
					.commit()
				;
			}
			break;
		case HEADER_NORMAL:
			{
				String strAuthNumber = HashKey.GetActiveCode();
				String strVerifyNumber = HashKey.GetAuthKey(strIMEI, strAuthNumber); 
				
				regPref.edit()
					.putBoolean("NaviKingIsRegistered", true)
					.putString("wsUserName", strIMEI)
					.putString("wsPassword", strVerifyNumber)
					.putString("wsAuthKey", strAuthNumber)
					.commit()
				;
			}
			break;
		case HEADER_NORMAL2:
			{
				// Missing keys fall back to empty strings, yet the branch still marks the app as
				// registered.
				String strAuthNumber = regPref.getString("strAuthNumber", "");
				String strVerifyNumber = regPref.getString("strVerifyNumber", "");
									
				regPref.edit()
					.putBoolean("NaviKingIsRegistered", true)
					.putString("wsUserName", strIMEI)
					.putString("wsPassword", strVerifyNumber)
					.putString("wsAuthKey", strAuthNumber)
					.commit()
					;										

			}
			break;					
		default:
			break;
		}
	}

	/**
	 * The hardware-id default is computed even when "strIMEI" is stored, because Java evaluates
	 * the argument first. bPrefValue records whether an auth number was ever saved, which is
	 * different from it being non-empty.
	 */
	public static boolean doAuthentication(Context context) {		
		SharedPreferences regPref = context.getSharedPreferences("RegistrationData", 0);
		String strIMEI = regPref.getString("strIMEI", GetHardwareId(context));
		String strAuthNumber = regPref.getString("strAuthNumber", "");
		String strVerifyNumber = regPref.getString("strVerifyNumber", "");
		
		boolean bPrefValue = regPref.contains("strAuthNumber");
		
		return doAuthentication(strIMEI, strAuthNumber, strVerifyNumber, bPrefValue);
	}

	/**
	 * Verification runs only when bRegister is false, an auth number key exists, and none of the
	 * three strings is empty. In every other case bIsSuccess stays false, so a call made while
	 * bRegister is already true clears both flags.
	 */
	public static boolean doAuthentication(
			String strIMEI, 
			String strAuthNumber, 
			String strVerifyNumber, 
			boolean bPrefValue) {
		
		boolean bEmpty = true;
		if(!strIMEI.equals("") && !strAuthNumber.equals("") && !strVerifyNumber.equals(""))
			bEmpty = false;
		
		boolean bIsSuccess = false;

		if (!bRegister && bPrefValue && !bEmpty)
			bIsSuccess = UIRegisterRemind.doAuthentication(strIMEI,
					strAuthNumber, strVerifyNumber);

		// Both flags are rewritten on every call, so a failed check removes navigation until
		// something sets them again.
		if (bIsSuccess) {
			bRegister = true;
			bNaviPass = true;
		} else {
			bRegister = false;
			bNaviPass = false;
		}

		return bIsSuccess;
	}
	
	/**
	 * The native HashKey.GetAuthKey derives the expected code from the id and the auth number. A
	 * match counts only if the verify number is exactly 6 characters long and equal to that code.
	 */
	public static boolean doAuthentication(String strIMEI, String strAuthNumber, String strVerifyNumber) {
		
		boolean bIsSuccess = false;
		
		String result = HashKey.GetAuthKey(strIMEI, strAuthNumber);

		if((strVerifyNumber.length() == 6) && (result.equals(strVerifyNumber)))
		{
			bIsSuccess = true;
		}
		else
		{
			bIsSuccess = false;
		}
			
		return bIsSuccess;
	}
	
	/**
	 * Uses the telephony device id first. If that is null it falls back to the Wi-Fi MAC with
	 * colons removed and right-padded with '0' to at least 14 characters, so a 12-character MAC
	 * gains two zeros. It returns an empty string when neither value is available.
	 */
	public static String GetHardwareId(Context context) {
		// Looking for IMEI
	    TelephonyManager telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	    String HardwareId = telMgr.getDeviceId();
	    // If no IMEI is found, use his WiFi MAC address
	    if (HardwareId == null) {
	    	WifiManager wifiMgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
	    	WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
	    	HardwareId = wifiInfo.getMacAddress();
	    
	    	if (HardwareId == null)
	    	{
	    		return "";
	    	}
			else
			{
				HardwareId = HardwareId.replaceAll(":", "");
				
				// Pad to at least 14 characters
				while (HardwareId.length() < 14) 
				{
					HardwareId += "0";
				}
			}
	    }
					    
	    return HardwareId;
	}	

	// Positions 3 and 7 are check letters derived from the three characters before each
	public static boolean checkParityCorrect(String strParityCode){
		boolean bCorrect = true;
		
		if(strParityCode.length() == 8){
			
			char[] ch = strParityCode.toCharArray();
			
			int pre = (ch[0]+ch[1]+ch[2])%26+97;
			int post = (ch[4]+ch[5]+ch[6])%26+97;
			if(pre == ch[3] && post == ch[7])
				bCorrect = true;
			else
				bCorrect = false;
		}
		else
			bCorrect = false;
		
		return bCorrect;
	}	
	
	// Auth code is the parity code without its two check letters
	public static String getAuthCode(String strParityCode){
		String strAuth = "";
		
		if(strParityCode != null && !strParityCode.equals("")){
			strAuth = strParityCode.substring(0,3) + strParityCode.substring(4,7);
		}
		else
			strAuth = "";
		
		return strAuth;
	}	
	
	/**
	 * Reads the stored expiry record, Base64 data plus a 5-character tail, whose decoded text is
	 * "<start>,<expire>" in yyyy/MM/dd. It returns the days left, HAMI_NULL_DATA when nothing is
	 * stored, and HAMI_FORMAT_ERROR when decoding fails (the stored value is then removed), when
	 * there are not exactly two fields, or when a date does not parse (the value is kept).
	 */
	public static int getHamiRemainDate() {
		int remainDate,result = HAMI_FORMAT_ERROR;
		boolean bSuccess = true;
        
        String url = SettingsManager.GetHamiPremExpire();
                    
        if (url == null) {
        	Log.e(TAG,"Expire Date Is Null! ");
                return HAMI_NULL_DATA;
        }
        
        String ori = url;
        
        // Stored value is Base64 data followed by a 5-character suffix
        if (ori.length() > 5) {
	        url = ori.substring(0, ori.length() - 5);
        }
        else
            url = "";
        
        byte[] mData = new byte[0];
        try {
        	mData = Base64.decode(url);
        } catch (Exception e) {
        	bSuccess = false;
        	Log.e(TAG,"Expire Date Is Wrong!");
        }
        
        
        if (bSuccess == false) {
        	SettingsManager.removeHamiPremExpire();
        	result = HAMI_FORMAT_ERROR;
        }
        else
        { 
			String res = new String(mData);
			String[] resultSplit = res.split(",");
			
			if (resultSplit.length == 2) {
	            DateFormat df = new SimpleDateFormat("yyyy/MM/dd");	
	            try {	            	
		            Date today = df.parse(resultSplit[0]);
		            Date expire = df.parse(resultSplit[1]);
		            Date now = new Date();
		                                 
		            int daysFromToday = (int)((now.getTime() - today.getTime())/(1000*60*60*24));
		                                                                
		            // Casting truncates toward zero, so 10.5 days left gives 10+1 = 11. A moment
		            // past expiry still gives 0, and the result only turns negative once at least
		            // two full days have passed (-2.0 gives -1).
		            remainDate = (int)((expire.getTime() - now.getTime())/(1000*60*60*24)) + 1;
		          
		            int deltaServerData = (int)((expire.getTime() - today.getTime())/(1000*60*60*24));
		            
		            // Never more days than the server granted
		            if (remainDate > deltaServerData) {
		            	remainDate = deltaServerData;
		            }
                    
		            result = remainDate;
	            }
	            catch (ParseException e) {
	            	e.printStackTrace(); 
	            }
	        }
        }
        	            
        return result;
	}	
	
	/**
	 * The background Runnable asks the server for this device's expiry and stores the reply in
	 * encoded form. The post Runnable then reads it back through getHamiRemainDate and shows one
	 * of three dialogs: days left with trial or purchase, expired, or invalid. Cancel returns to
	 * navi_main_dialog.
	 */
	private static void enforceHamiPremiumCheck(final Activity activity, final Runnable rNavi)
	{
		final UIInternetConnecting webConn = (UIInternetConnecting) SceneManager.getController(R.layout.weblocation_internet_connecting);
		Runnable rExec, rPostExec, cancel;
		// Background Runnable
		rExec = new Runnable() {
			@Override
			public void run() 
			{
				// 83 is the command for VER_HAMIAPPS_STD and for any edition without its own case.
				// VER_XIAO_MI uses 84.
				int commandType = 83;
				
				switch (AuthManager.GetVersion()) {
				case AuthManager.VER_HAMIAPPS_STD:
					commandType = 83;
					break;
				case AuthManager.VER_XIAO_MI:
					commandType = 84;
					break;	
				default:
					break;
				}
				
				GeoBotWSClient client = new GeoBotWSClient();
				WebServiceCommand cmd = new WebServiceCommand(commandType);
				SharedPreferences regPref = activity.getSharedPreferences("RegistrationData", 0);
				String strIMEI = regPref.getString("strIMEI", GetHardwareId(activity));
				
				cmd.setCehckServiceAnroidID(strIMEI);
				client.setCommand(cmd);
				
				AuthManager.bWsResult = client.syncStart();
				
                if ((AuthManager.bWsResult == 1)) {
                    // Encodes the reply and appends the 5-character "tailX", which is exactly the
                    // length getHamiRemainDate strips off.
                    String mData = Base64.encode(cmd.getRespString().getBytes());
                    String data = new String(mData);
                    data += "tailX";
                    SettingsManager.SetHamiPremExpire(data);
                }
			}
		};
		// Post-execute Runnable
		rPostExec = new Runnable() {
			@Override
			public void run() 
			{

				int recheckTime = HAMI_NULL_DATA;
				Resources res = activity.getResources();
				
				UIMessage msg = new UIMessage(activity, 1);
				msg.setMessageTitle(res.getString(R.string.app_name));
				msg.getHomeBtn().setVisibility(View.INVISIBLE);	
				msg.disableKeyEvent();		
				
				// When the call failed, recheckTime stays HAMI_NULL_DATA. As a result, after
				// SetConnectFailedMsg the final else branch also configures the same msg.
				if (bWsResult == 1)				
				{					
					recheckTime = getHamiRemainDate();					
				}
				else
				{
					SetConnectFailedMsg(activity, msg, webConn, rNavi);
				}				
				
				if ((recheckTime != HAMI_NULL_DATA) && (recheckTime != HAMI_FORMAT_ERROR))	
				{					
					// Zero or more days left shows the remaining count. The negative button
					// (labelled trial) continues to navigation on the UI thread, and the positive
					// button opens the purchase page.
					if (recheckTime >= 0)
					{
						String dayHit = res.getString(R.string.lite_navi_check_expire_hami_premium_remain_day, recheckTime);
						final UIMessage msgDialog = new UIMessage(activity, 1);
						msgDialog.setMessageTitle(res.getString(R.string.app_name));
						msgDialog.disableKeyEvent();
						msgDialog.getMessageBody().setVisibility(View.GONE);
									
						msgDialog.setMessageBodyText(dayHit);					

						msgDialog.getNegativeBtn().setLabelString(activity.getString(R.string.trial));
						msgDialog.getNegativeBtn().setIconNormal(R.drawable.button_ok_off);
						msgDialog.getNegativeBtn().setIconHighlite(R.drawable.button_ok_on);
						msgDialog.setNegativeButtonListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								activity.runOnUiThread(rNavi);
								msgDialog.dismiss();
							}
						});

						msgDialog.getPositiveBtn().setLabelString(activity.getString(R.string.purchase));
						msgDialog.getPositiveBtn().setIconNormal(R.drawable.button_next_off);
						msgDialog.getPositiveBtn().setIconHighlite(R.drawable.button_next_on);
						msgDialog.setPositiveButtonListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								doLiteVersionPurchase(activity);
							}
						});
						msgDialog.show();
						SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
					}		
					else 
					{
						SetLastTimeVailMsg(activity, msg);
						SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
						msg.show();
					}				
				}
				else
				{					
					SetInvailedMsg(activity, msg, webConn);
					msg.getPositiveBtn().setVisibility(View.INVISIBLE);
					msg.show();
				}
			}
		};
                    
		cancel = new Runnable() {
			@Override
			public void run() {
				SceneManager.setUIView(R.layout.navi_main_dialog);
			}
		};
                                        
		// UIInternetConnecting runs rExec off the UI thread and then rPostExec; start() begins
		// that sequence.
		webConn.setRunnables(rExec, rPostExec, cancel);
		webConn.start();
	}
	
	/**
	 * Checks the locally stored expiry first and goes online only when it is missing or
	 * unreadable, or once in the final 30 days. For example, 12 days left with the tip not yet
	 * shown triggers the server check, 45 days navigates at once, and -1 shows the expired dialog.
	 */
	public static void doPremiumVersionNaviCheck(Activity activity, final Runnable rNavi)
	{
                    
		int remindTime = getHamiRemainDate();
		
		if (DebugHelper.DEBUG)
			Log.d(TAG,"remindTime: "+remindTime);
		
		boolean hasShowTipAtLast30Day = SettingsManager.GetHasShowLast30DayTip(activity);
		if ((remindTime != HAMI_NULL_DATA) && (remindTime != HAMI_FORMAT_ERROR)
			&& (remindTime != HAMI_NEED_UPDADE))	
		{
			
			if ((remindTime <= 30) && (remindTime >= 0) && !hasShowTipAtLast30Day) {
				// The tip flag is saved before the online check, so the check in the last 30 days
				// happens only once even if it fails.
				SettingsManager.SetHasShowLAst30DayTip(activity);
				enforceHamiPremiumCheck(activity, rNavi);
			}else if (remindTime >= 0) {
				activity.runOnUiThread(rNavi);	
			} else {
				
				UIMessage msg = new UIMessage(activity, 1);
				SetLastTimeVailMsg(activity, msg);
				SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
				msg.show();
			}
                                                
		}else
		{
			enforceHamiPremiumCheck(activity, rNavi);
		}

	}
	
	public static void doLiteVersionNaviCheck(Activity activity, Runnable rNavi) {
		doLiteVersionNaviCheck(activity,rNavi,false);
	}
	

	/**
	 * Asks the server at most once per calendar day. Within the same day it reuses
	 * GeoBotWSClient.bLastCheckNaviResult, either navigating or showing the expired dialog.
	 * Otherwise it runs the 4G and server checks through UIInternetConnecting.
	 */
	public static void doLiteVersionNaviCheck(Activity activity, Runnable rNavi, boolean bForceClose)
	{	
		boolean needCheck = true;
		
		// Only ask the server once per day
		if (DateUtils.isToday(GeoBotWSClient.mLastCheckNaviTime))
		{
			needCheck = false;
		}
		else
		{
			needCheck = true;
		}
			  
		if (!needCheck)
		{			
			if (GeoBotWSClient.bLastCheckNaviResult)			
			{
				activity.runOnUiThread(rNavi);
			}
			else
			{				
                                    UIMessage msg = new UIMessage(activity, 1);
				
                                    SetLastTimeVailMsg(activity, msg);
				
                                    msg.show();
			}
		}
		else
		{		
			UIInternetConnecting webConn = (UIInternetConnecting) SceneManager.getController(R.layout.weblocation_internet_connecting);
			
			Runnable rExec = getExecuteRunnable(activity);
			Runnable rPostExec = getPostRunnable(activity, rNavi, webConn);
			
			// bForceClose is handed to the connecting screen unchanged; the two-argument overload
			// passes false.
			webConn.setForceClose(bForceClose);
			
			webConn.setRunnables(rExec, rPostExec);
			webConn.start();
		}			
	}                              

	/**
	 * Tries the 4G pass validation first and records its result for later calls. The lite server
	 * query (command 51) runs only when that validation does not succeed, so after a 4G pass
	 * bWsResult and strWsStringResult keep older values.
	 */
	static Runnable getExecuteRunnable(final Activity activity) {

		return new Runnable() {
			@Override
			public void run() {

				boolean bVerify4gUserSuccess = get4gPassResult();
				Cht4GPassAgent.set4gPassCheckResult(activity,
						bVerify4gUserSuccess);
				
				boolean needCheck = !bVerify4gUserSuccess;

				if (needCheck) {
					strWsStringResult = checkLiteNaviByRequest();
				}
			}

			// Returns false when no 4G check is needed, or when fetching, parsing or verifying
			// throws.
			boolean get4gPassResult() {
				boolean bVerify4gUserSuccess = false;
				if (Cht4GPassAgent.needToCheck4GPass()) {
					try {
						String cht4gPassXmlResult = Cht4GPassAgent
								.getWebResultByRequest();
						Cht4gPassData chtPassdata = Cht4gPassData
								.createByXmlResponse(cht4gPassXmlResult);

						bVerify4gUserSuccess = Cht4GPassAgent
								.verifySac(chtPassdata);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return bVerify4gUserSuccess;
			}

			String checkLiteNaviByRequest() {
				GeoBotWSClient client = new GeoBotWSClient();
				WebServiceCommand cmd = new WebServiceCommand(51);

				client.setCommand(cmd);

				bWsResult = client.syncStart();
				
				String checkNaviResult = null;

				if (bWsResult == 1) {
					checkNaviResult = cmd.getRespString();
				}

				return checkNaviResult;
			}
		};
	}
	

	/**
	 * A successful 4G result skips the server reply. checkVersion runs again so
	 * setOtherExceptionCase can enable navigation, and then rNavi runs directly. Otherwise the
	 * server reply decides the dialog.
	 */
	static Runnable getPostRunnable(final Activity activity,
			final Runnable rNavi, final UIInternetConnecting webConn) {
		return new Runnable() {
			@Override
			public void run() {
				Resources res = activity.getResources();

				UIMessage msg = new UIMessage(activity, 1);

				boolean bCht4gCheckSuccess = Cht4GPassAgent
						.get4gPassCheckResult(activity);
				
				if (bCht4gCheckSuccess) {
					checkVersion();
					rNavi.run();
				} else {
					showLiteResult(msg, res);
				}
			}

			void showLiteResult(UIMessage msg, Resources res) {
				msg.setMessageTitle(res.getString(R.string.app_name));
				msg.getHomeBtn().setVisibility(View.INVISIBLE);
				msg.disableKeyEvent();

				if (bWsResult == 1) {
					boolean isValid = false;
					int nRemainingDays = 0;

					// Response format: "<valid>,<remaining days>"
					try {
						String[] tokens = strWsStringResult.split(",");
						isValid = Boolean.parseBoolean(tokens[0]);
						nRemainingDays = Integer.parseInt(tokens[1]);
					} catch (Exception ex) {
						ex.printStackTrace();
						isValid = false;
						nRemainingDays = 0;
					}
					Log.v("homeKing", ":" + nRemainingDays);

					// The check time is saved only after a successful server reply, so a failed
					// call is retried on the next attempt rather than waiting a day.
					Calendar c = Calendar.getInstance(TimeZone
							.getTimeZone("Asia/Taipei"));
					GeoBotWSClient.mLastCheckNaviTime = c.getTimeInMillis();

					// The debug override is applied before caching, so the cached daily result is
					// also false.
					if (DebugHelper.Set30DaysTrailFail())
						isValid = false;
					
					GeoBotWSClient.bLastCheckNaviResult = isValid;
					
					if (isValid)
						SetVailedMsg(activity, msg, nRemainingDays, rNavi);
					else
						SetInvailedMsg(activity, msg, webConn);
				} else {
					SetConnectFailedMsg(activity, msg, webConn, rNavi);
				}
				msg.show();
			}
		};
	}

	/**
	 * Builds the "no longer valid" dialog, and the body text depends on the edition. Purchase
	 * opens the store page. The negative button returns to the previous view, or when there is
	 * none (-1) it dismisses and shuts down through NaviKing, so the activity must be a NaviKing.
	 * Only VER_HAMIAPPS_STD relabels that button as close.
	 */
	static void SetLastTimeVailMsg(final Activity activity, final UIMessage msg) {
		
		msg.setMessageTitle(activity.getString(R.string.app_name));
		msg.getHomeBtn().setVisibility(View.INVISIBLE);
		msg.disableKeyEvent();
		msg.getMessageBody().setVisibility(View.GONE);  
		
		String strBodyMsg;
		String strVersion = GetPlatformVersionName(activity);
		
		if(CheckVersion(VER_TWN_STD)){
			strBodyMsg = activity.getString(R.string.lite_navi_check_not_valid_hint_twn,strVersion);
		}else if(CheckVersion(VER_HAMIAPPS_STD) || CheckVersion(VER_XIAO_MI)){
			strBodyMsg = activity.getString(R.string.lite_navi_check_expire_hami_premium_over_time, strVersion);
		}else{
			strBodyMsg = activity.getString(R.string.lite_navi_check_not_valid_hint, strVersion);
		}
		
		msg.setMessageBodyText(strBodyMsg);   

		CompositeButton btn = msg.getPositiveBtn();
		
		if(isHamiPremiumVersion(activity)){
			CompositeButton btnNegative = msg.getNegativeBtn();
			btnNegative.setLabelString(activity.getString(R.string.close));
			btnNegative.setIconNormal(R.drawable.button_cancel_off);
			btnNegative.setIconHighlite(R.drawable.button_cancel_on);		    
		}
		
		btn.setLabelString(activity.getString(R.string.purchase));
		btn.setIconNormal(R.drawable.button_next_off);
		btn.setIconHighlite(R.drawable.button_next_on);
		msg.setPositiveButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doLiteVersionPurchase(activity);
			}
		});
		
		msg.setNegativeButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int packageID = SceneManager.getPreviousViewId();
				if(packageID!=-1){
					SceneManager.showUIView(packageID);
					msg.dismiss();
				}
				else
				{
					msg.dismiss();
					((NaviKing)activity).closeSystemGPSAndProcess();
				}
			}
		});
		
	}
	/**
	 * The edition checks run in this order: VER_TWN_STD, then VER_MARKET_STD, then any non-normal
	 * build, which gets the no-date hint. The negative button goes back to webConn's cancel page,
	 * or shuts down when that is -1.
	 */
	static void SetInvailedMsg(final Activity activity, final UIMessage msg,
			final UIInternetConnecting webConn) {
		msg.getMessageBody().setVisibility(View.GONE);  
		String strBodyMsg;
		String strVersion = GetPlatformVersionName(activity);
		
		if(CheckVersion(VER_TWN_STD)){
			strBodyMsg = activity.getString(R.string.lite_navi_check_not_valid_hint_twn,strVersion);
		}else if(CheckVersion(VER_MARKET_STD)){
			strBodyMsg = activity.getString(R.string.lite_navi_check_not_valid_hint, strVersion);
		}
		else if(!isNormalVersion(activity)){
			strBodyMsg = activity.getString(R.string.lite_navi_check_expire_hami_premium_no_date_hint);
		}else{
			strBodyMsg = activity.getString(R.string.lite_navi_check_not_valid_hint, strVersion);
		}
		
		msg.setMessageBodyText(strBodyMsg);  
		CompositeButton btn = msg.getPositiveBtn();
		btn.setLabelString(activity.getString(R.string.purchase));
		btn.setIconNormal(R.drawable.button_next_off);
		btn.setIconHighlite(R.drawable.button_next_on);
		msg.setPositiveButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doLiteVersionPurchase(activity);
			}
		});
		msg.setNegativeButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int packageID = webConn.getCancelBackPageID();
				if(packageID!=-1){
					SceneManager.showUIView(packageID);
					msg.dismiss();
					
				}
				else
				{
					msg.dismiss();
					((NaviKing)activity).closeSystemGPSAndProcess();
				}
			}
		});
	}
	
	/**
	 * Shows the remaining trial days with a purchase button and a navigation button. The
	 * navigation button dismisses the dialog and then posts rNavi to the UI thread.
	 */
	static void SetVailedMsg(final Activity activity, final UIMessage msg,
			int nRemainingDays, final Runnable rNavi) {
		msg.getMessageBody().setVisibility(View.GONE);  
		String strVersion = GetPlatformVersionName(activity);
		msg.setMessageBodyText(activity.getString(R.string.lite_navi_check_valid_hint,strVersion, nRemainingDays));
		CompositeButton btn = msg.getPositiveBtn();
		btn.setLabelString(activity.getString(R.string.purchase));
		btn.setIconNormal(R.drawable.button_next_off);
		btn.setIconHighlite(R.drawable.button_next_on);
		msg.setPositiveButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doLiteVersionPurchase(activity);
			}
		});
		btn = msg.getNegativeBtn();
		btn.setLabelString(activity.getString(R.string.navi));
		btn.setIconNormal(R.drawable.button_navi_off);
		btn.setIconHighlite(R.drawable.button_navi_on);
		msg.setNegativeButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				msg.dismiss();
				activity.runOnUiThread(rNavi);
			}
		});
	}
	/**
	 * Builds a retry dialog for a failed web call. The negative button returns to webConn's cancel
	 * page.
	 */
	static void SetConnectFailedMsg(final Activity activity, final UIMessage msg,
									final UIInternetConnecting webConn, final Runnable rNavi) {
		Resources res = activity.getResources();	
		String content;
		
		int currentVer = AuthManager.checkVersion();
        if(currentVer == AuthManager.VER_TWN_PRO){
        	content = res.getString(R.string.google_lite_navi_check_error_hint);
        }
        else
        	content = res.getString(R.string.lite_navi_check_error_hint);
		
		msg.setMessageBody(res.getString(R.string.lite_navi_check_error_title));
		msg.setMessageBodyText(res.getString(R.string.lite_navi_check_error_hint));
		CompositeButton btn = msg.getPositiveBtn();
		btn.setLabelString(res.getString(R.string.retry));
		btn.setIconNormal(R.drawable.button_update_off);
		btn.setIconHighlite(R.drawable.button_update_on);
		msg.setPositiveButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				msg.dismiss();
				// Retry always re-enters the lite check through the two-argument overload, so
				// force-close is false, even when this dialog came from the premium flow.
				doLiteVersionNaviCheck(activity, rNavi);
			}
		});
		msg.setNegativeButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SceneManager.showUIView(webConn.getCancelBackPageID());
				msg.dismiss();
			}
		});		
	}	

	
	/**
	 * Runs on a new thread to pick a purchase URL by edition and open it with a VIEW intent.
	 * Normal and VER_MARKET_STD builds use the market package link, VER_TWN_STD uses its own link,
	 * and every other build uses the resource intent string. A missing target activity is only
	 * logged. A NullPointerException shows a toast on the UI thread.
	 */
	static void doLiteVersionPurchase(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() throws ActivityNotFoundException{
				
				String http = context.getString(R.string.lite_navi_goto_purchase);
				String strHamiAppsIntro = context.getString(R.string.lite_navi_goto_hami_apps_page);
				final String SHOW_ERROR = context.getString(R.string.failed_web_service_retry);
				
				String purchaseUrl;
				
				if(isNormalVersion(context))		
					purchaseUrl = NaviKing.GetMarketAPPPackageName(SceneManager.getActivity());
				else if(CheckVersion(VER_MARKET_STD))
				{
					purchaseUrl = NaviKing.GetMarketAPPPackageName(SceneManager.getActivity());
				}
				else if(CheckVersion(VER_TWN_STD))				
					purchaseUrl = NaviKingUtils.GetTWNLink(SceneManager.getActivity());									
				else
					purchaseUrl = context.getString(R.string.softplaza_naviking_intent);
				
				try {					
					Intent intent;
					if(CheckVersion(VER_TWN_STD)){
						intent = new Intent( "android.intent.action.VIEW", Uri.parse( purchaseUrl ) );
					}else if(CheckVersion(VER_MARKET_STD) || isNormalVersion(context)){
						intent = new Intent( "android.intent.action.VIEW", Uri.parse( purchaseUrl ) );
					}else{
						// For the remaining editions, the store intent is used only when its app
						// is installed; otherwise the intro page opens.
						if(NaviKingUtils.CheckHamiAppsExist(context))
							intent = new Intent( "android.intent.action.VIEW", Uri.parse( purchaseUrl ) );
						else{	
							// Hami Apps not installed: open its intro page instead
							intent = new Intent( "android.intent.action.VIEW", Uri.parse( strHamiAppsIntro ) );		
						}
						
					}
					
					context.startActivity(intent);

				} catch (ActivityNotFoundException anfe) {
					anfe.printStackTrace();	
				} catch (NullPointerException npe){
					npe.printStackTrace();
					SceneManager.getActivity().runOnUiThread(
									new Runnable() {
										@Override
										public void run() {
											Toast.makeText(context, SHOW_ERROR, Toast.LENGTH_SHORT).show();
										}
									}
									); 					
				}
				
			}
		}).start();
	}	
		
	/**
	 * Returns the first line of the registration file only when it is 8 characters long, the
	 * length checkParityCorrect accepts. Otherwise it returns null.
	 */
	public static String GetNaviKingRegisterNumberFromFile() { 
		String strPath = DataDirectoryHelper.GetNaviKingUserDataPath() + DataDirectoryHelper.DebugFile.NAVIKING_REG_FILENAME;
		String strVarName = FileUtility.ReadOneLineTxtFileData(strPath);
		
		if (strVarName != null) {
			if (strVarName.length() != 8)
				strVarName = null;			
		}
		
		return strVarName;				
	}
	
	/**
	 * Same as the registration file read above, but the voice registration line must be 10
	 * characters long.
	 */
	public static String GetNaviKingVRRegisterNumberFromFile() { 
		String strPath = DataDirectoryHelper.GetNaviKingUserDataPath() + DataDirectoryHelper.DebugFile.NAVIKING_VR_REG_FILENAME;
		String strVarName = FileUtility.ReadOneLineTxtFileData(strPath);
		
		if (strVarName != null) {						
			if (strVarName.length() != 10)
				strVarName = null;			
		}
		
		return strVarName;				
	}

	// True when the second part of the app version name lies in [VER, VER+10)
	public static boolean CheckTargetVersion(Context context, int VER) {
		boolean bVersion = false;				
		
		try
		{
			String version = NaviKing.getAppVersionName(context);      					
			String[] s = version.split("\\.");
			String v = s[1];
			int ver = Integer.parseInt(v);
			
			if(ver >= VER && ver < VER+10){
				bVersion = true;
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
			
		return bVersion;
	}
	
	/**
	 * The checks run in order: VER_TWN_STD, then VER_MARKET_STD, then the normal build. Anything
	 * else gets the Hami Apps label. Each CheckVersion call re-runs edition detection.
	 */
	public static String GetPlatformVersionName(Activity activity){
		String   strVersion  ;
		boolean bNormal = isNormalVersion(activity);		
		
		if(AuthManager.CheckVersion(AuthManager.VER_TWN_STD)){
			strVersion = "Match Market";	
		}else if(AuthManager.CheckVersion(AuthManager.VER_MARKET_STD)){
			strVersion = "GooglePlay";
		}else if(bNormal)
			strVersion = "GooglePlay";
		else
			strVersion = "Hami Apps";
		
		return strVersion;
	}


}
