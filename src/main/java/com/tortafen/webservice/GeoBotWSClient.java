/*
 * Sends SOAP requests to several web services one operation at a time and stores each reply in
 * fields of a WebServiceCommand. A caller first passes a command to setCommand, which may upload
 * phone info and run the header check once, loads credentials for the command's number range, and
 * either makes the command current or parks the calling thread in a queue while a call is running.
 * syncStart then checks connectivity and the stored header result, runs mStartRunnable on the
 * calling thread, and hands the current slot to the next queued command. mStartRunnable calls
 * HandleWebService, which picks the URL, namespace and auth header from the operation number,
 * builds the request with addOperationProperties and performs the HTTP call. The URL fields and
 * the check flags are static, so every instance shares them, and changeService can swap the URLs
 * at run time.
 */
package com.tortafen.webservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.tortafen.NaviKing;
import com.tortafen.jni.BusNtvEngine;
import com.tortafen.jni.HashKey;
import com.tortafen.jni.RouteNtvEngine;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.navi.LocationEngine;
import com.tortafen.ui.SceneManager;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.web.ServerAddress;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.transport.AndroidHttpTransport;
import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GeoBotWSClient {	
	private static final String TAG = "GeoBotWSClient";
	/**
	 * Evaluated once when the class loads, so later changes to the debug switch do not affect logs
	 * gated by DEBUG, unlike the places that call DebugHelper.checkOpen() each time.
	 */
	private static final boolean DEBUG = DebugHelper.checkOpen();
	
	//----constant name and url for online service----
	private static String NAMESPACE_FRIENDS = "http://www.svc-alpha.example/WS_Gotcha";
	/**
	 * Each namespace serves both as the xmlns of the auth header and as the prefix of the
	 * SOAPAction (namespace + "/" + method name), so it must match the service that mUrl points
	 * to.
	 */
	private static String NAMESPACE_GEOBOT = "http://www.svc-alpha.example/WS_Info";
	private static String NAMESPACE_UBCODE = "http://www.svc-alpha.example/WS_UBCode";
	private static String NAMESPACE_IPHONE_SMS = "http://www.svc-alpha.example/WS_iPhone_SMS";
	private static String NAMESPACE_TMC = "http://tmc.svc-beta.example/WS_TMC";
	
	/**
	 * The URL fields are not final because changeService rewrites them; the URL2 variant of a pair
	 * is chosen only for method names listed in SERVER2_LIST.
	 */
	private static String URL_GEOBOT = "http://n3.svc-gamma.example/ws_info.asmx";
	private static String URL2_GEOBOT = "http://n3.svc-gamma.example/ws_info.asmx";
	
	private static String URL_IPHONE_SMS = "http://n3.svc-gamma.example/WS_iphone_sms.asmx";
	private static String URL2_IPHONE_SMS = "http://n3.svc-gamma.example/WS_iphone_sms.asmx";
	
	private static String URL_FRIENDS = "http://www.svc-alpha.example/WebService_Friends/WS_Gotcha.asmx";
	private static String URL_UBCODE = "http://www.svc-alpha.example/WS_UBCode/WS_UBCode.asmx";
	private static String URL2_FRIENDS = "http://services.svc-beta.example/WebService_Friends/WS_Gotcha.asmx";
    private static String URL2_UBCODE = "http://services.svc-beta.example/WS_UBCode/WS_UBCode.asmx";
    
    //TMC Service
    private static String URL_TMC = "http://tmc.svc-beta.example/WS_TMC/WS_TMC.asmx";
    private static String URL_TMC_FOR_MEMBER = "http://tmc.svc-beta.example/WS_TMC/WS_TMC.asmx";
    //----------
    	
	private String mUsername;
	private String mPassword;
	private String mHashkey;
	/**
	 * Reassigned on every HandleWebService call from the operation number, so it only reflects the
	 * most recent request.
	 */
	private String mUrl;
	/**
	 * -1 means no CheckHeader reply has been stored yet; otherwise it holds the integer that
	 * CheckHeader returned, compared against the WSHD_ codes in syncStart.
	 */
	private static int mCheckHeaderResult = -1;
	/**
	 * Both flags are only ever set to true in this class, so once a header check or phone-info
	 * upload succeeds it is not repeated by any instance.
	 */
	private static boolean hasCheckedHeader = false;
	private static boolean hasSentPhoneInfo = false;
	public static long mLastCheckNaviTime = 0;
	public static boolean bLastCheckNaviResult = false;
	/**
	 * Besides selecting a URL set in changeService, this flag makes HandleWebService reroute
	 * GetRoadInfo and the plan operations.
	 */
	public static boolean bChangeService = false;
	
	/**
	 * Flips bChangeService on every call, but rewrites the URLs only when the debug switch is
	 * open; with it closed the flag still changes and HandleWebService's reroute still follows it.
	 */
	public static void changeService(){
		bChangeService = !bChangeService;
		
		if (DebugHelper.checkOpen()) {
			if (bChangeService) {
				// Lines of the myService file override URLs in a fixed order: 1 to 4 are the
				// friends, geobot, UBCode and phone-info URLs, 5 to 8 their URL2 counterparts, and
				// 9 the TMC URL. A three-line file changes only the first three and leaves the
				// rest as they were. Unlike the default branch, this branch does not call
				// setUseInternalService.
				File f = new File(DataDirectoryHelper.GetNaviKingUserDataPath()+ "myService");
				if(f.exists()){
					Toast.makeText(SceneManager.getActivity(), "切換內網 Service中..(ReadFile)", Toast.LENGTH_SHORT).show();;
					try (BufferedReader buf = new BufferedReader(new FileReader(f))) {
						String result = buf.readLine();
						int i=1;
						// Reading stops at end of file or at the first empty line, and lines past
						// the ninth are read but match no case.
						while(result != null && result.length() != 0)
						{
							switch(i){
								case 1:
									URL_FRIENDS = result;
									break;
								case 2:
									URL_GEOBOT = result;
									break;
								case 3:
									URL_UBCODE = result;
									break;
								case 4:
									URL_IPHONE_SMS = result;
									break;
								case 5:
									URL2_FRIENDS = result;
									break;
								case 6:
									URL2_GEOBOT = result;
									break;
								case 7:
									URL2_UBCODE = result;
									break;
								case 8:
									URL2_IPHONE_SMS = result;
									break;
								case 9:
									URL_TMC = result;
									break;
							}
							result = buf.readLine();
							i++;
						}
					}
					catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					catch (IOException e) {
						e.printStackTrace();
					}
					catch (IndexOutOfBoundsException e){
						e.printStackTrace();
					}
					catch (NullPointerException e){
						e.printStackTrace();
					}
					catch (Exception e){
						e.printStackTrace();
					}
				}
				else {
					if (DEBUG) Log.v(TAG, "切換內網 Service");
					Toast.makeText(SceneManager.getActivity(), "切換內網 Service中..(Default)", Toast.LENGTH_SHORT).show();;
					DebugHelper.setUseInternalService(true);
					URL_FRIENDS = "http://203.0.113.6/WebService_Friends/WS_Gotcha.asmx";
					URL_GEOBOT = "http://203.0.113.6/WS_CHT/WS_Info.asmx";
					URL_UBCODE = "http://203.0.113.6/WS_UBCode/WS_UBCode.asmx";
					URL_IPHONE_SMS = "http://203.0.113.6/WS_CHT/WS_iphone_sms.asmx";
					
					URL2_FRIENDS = "http://203.0.113.6/WebService_Friends/WS_Gotcha.asmx";
					URL2_GEOBOT = "http://203.0.113.6/WS_CHT/WS_Info.asmx";
					URL2_UBCODE = "http://203.0.113.6/WS_UBCode/WS_UBCode.asmx";
					URL2_IPHONE_SMS = "http://203.0.113.6/WS_CHT/WS_iphone_sms.asmx";
					URL_TMC = "http://203.0.113.6/WS_CHT_TMC/WS_Info.asmx";
				}	
				
			}else {
				DebugHelper.setUseInternalService(false);
				Toast.makeText(SceneManager.getActivity(), "切換至正常Service中..", Toast.LENGTH_SHORT).show();
				URL_FRIENDS = "http://www.svc-alpha.example/WebService_Friends/WS_Gotcha.asmx";
				URL_GEOBOT = "http://www.svc-alpha.example/WS_CHT/WS_Info.asmx";
				URL_UBCODE = "http://www.svc-alpha.example/WS_UBCode/WS_UBCode.asmx";
				URL_IPHONE_SMS = "http://www.svc-alpha.example/WS_CHT/WS_iphone_sms.asmx";
				
				URL2_FRIENDS = "http://services.svc-beta.example/WebService_Friends/WS_Gotcha.asmx";
				URL2_GEOBOT = "http://services.svc-beta.example/WS_CHT/WS_Info.asmx";
				URL2_UBCODE = "http://services.svc-beta.example/WS_UBCode/WS_UBCode.asmx";
				URL2_IPHONE_SMS = "http://services.svc-beta.example/WS_CHT/WS_iphone_sms.asmx";
				URL_TMC = "http://tmc.svc-beta.example/WS_TMC/WS_TMC.asmx";
				
			}
		
		}
	}
	
	
	/**
	 * Outcome of the last run, stored in mbWsResult: WS_EMPTY when the reply is the library's
	 * empty placeholder, WS_OKAY when it was stored in the command, WS_FAILED otherwise.
	 */
	public static final byte WS_FAILED = 0;
	public static final byte WS_OKAY = 1;
	public static final byte WS_EMPTY = 2;	
	private byte mbWsResult;
	
	/**
	 * The command being sent; addOperationProperties reads its fields, mStartRunnable writes the
	 * parsed reply back into it, and setCommand, fetchQueuedCommand and the one-time checks
	 * replace it.
	 */
	private WebServiceCommand mCurrCmd;
	/**
	 * One fair permit shared by all instances, so only one thread at a time runs the phone-info
	 * upload or the header check even across different client objects, whose synchronized methods
	 * lock separately.
	 */
	private static Semaphore smp_singleconnect = new Semaphore(1, true);
	
	/**
	 * init gives it an empty runnable, so after construction it is non-null until setCallback
	 * replaces it.
	 */
	private Runnable mCallbackRunnable;
	/**
	 * Commands whose owner threads are waiting in setCommand; fetchQueuedCommand takes index 0, so
	 * they are served in arrival order.
	 */
	private ArrayList<WebServiceCommand> mCmdQueue;
	
	public static final byte NS_READY = 0;
	public static final byte NS_RUNNING = 1;
	public static final byte NS_DOWN = 2;
	/**
	 * Boxed so comparisons such as mNetworkStatus == NS_RUNNING unbox it; HandleWebService sets it
	 * to RUNNING before the HTTP call and READY or DOWN after, and setCommand queues commands
	 * while it reads RUNNING.
	 */
	private Integer mNetworkStatus;
	/**
	 * Held for the whole HTTP exchange in HandleWebService, so two calls on the same instance
	 * never overlap on the network.
	 */
	private final Object mNetworkLock = new Object();
	/**
	 * When ten commands are already queued, the next setCommand that would queue clears the queue
	 * instead and makes its own command current.
	 */
	public static final byte CMD_COUNT_LIMIT = 10;
	
	/**
	 * Possible values of the CheckHeader reply; once a reply is stored, any value other than
	 * WSHD_OK blocks geobot operations in syncStart except CheckHeader itself and
	 * NaviKingUpdateNew.
	 */
	public static final byte WSHD_NON_HEADER = 0;
	public static final byte WSHD_OK = 1;
	public static final byte WSHD_HW_KEY_ERROR = 2;
	public static final byte WSHD_REGISTER_ERROR = 3;
	public static final byte WSHD_VERSION_ERROR = 4;
	public static final byte WSHD_DEMO_ERROR = 5;
	public static final byte WSHD_UNKNOWN_ERROR = 6;
	
	/**
	 * Operation number to SOAP method name. The name is used as the request's method, as the
	 * SOAPAction suffix and for lookups in the two lists below. Routing in HandleWebService goes
	 * by number: 1 to 18 friends, 21 to 200 geobot or TMC, 201 UBCode, 202 phone info, with 83 and
	 * 84 moved afterwards. 74 and 75 share one method name, and numbers with no entry, such as 19
	 * or 20, give null.
	 */
	private static final HashMap<Integer,String> mOperations = new HashMap<Integer,String>(){
		{
			put(1,"AcceptInvite");
			put(2,"DelFriend");
			put(3,"DenyInvite");
			put(4,"GetAllFriendsArray");
			put(5,"GetFriendArray");
			put(6,"GetHeadShot");
			put(7,"GetHeadShotUpdateTime");
			put(8,"GetInvitesArray");
			put(9,"GetLocationArray");
			put(10,"GetOnlineFriendsArray");
			put(11,"PoliingArray");
			put(12,"SendInvite");
			put(13,"SerachFriend");
			put(14,"SetHeadShot");
			put(15,"SetLastTime");
			put(16,"SetLocation");
			put(17,"SetUserStatus");
			put(18,"SetdNickName");			
			put(21,"GenPhoneCode_Mobile");
			put(22,"PhoneNumRegister");
			put(23,"PhoneUserRegister");
			put(24,"UserValidate");
			put(25,"ForgetPassword");
			put(26,"GetLocationByIP");
			put(27,"GetLocationByPhoneNum");
			put(28,"GetLocationByWIFI");
			put(30,"GetCameraImage");
			put(31,"GetParkAVAILABLECAR");	
			put(32,"GetParkInfo");
			put(33,"GetTMC");
			put(34,"GetLoc2Phone");
			put(35,"GetLoc2Addr");	
			put(36,"GetMovieName");
			put(37,"GetPOIIDByMovieID");
			put(38,"GetMovieTimeByPOIMovie");
			put(39,"GetMovieInfo");
			put(40,"GetMovieImage");
			put(29,"GetWeather");
			put(41,"GetAirArrivalDeparture");
			put(42,"GetStationPICStr");
			put(43,"GetBUSPICStr");
			put(44,"Sync_Service");
			put(46,"GetBUSPIC");
			put(47,"GetBUSPICCount");
			put(48,"GetStationPIC");
			put(49,"GetStationPICCount");
			put(45,"NaviKingUpdateNew");
			put(50,"CheckHeader");
			put(51,"CheckNavi");
			put(201,"GetUBCode");
			put(202,"Update_PhoneOS2");
			put(52,"GetCameraByRoadID");
			put(53,"GetCityCamera");
			put(54,"GetKMPTCamera");
			put(55,"UpdateTMC");
			put(56,"UpdateTMCArray");
			put(57,"UpdateTMCRoadArray");
			put(60,"GetKMPTRoad");
			put(61,"GetKMPTRoute");
			put(62,"GetKMPTNode");
			put(63,"GetKMPTCCTVByNode");
			put(64,"GetCityList");	
			put(65,"GetCityCameraList");
			put(66,"GetNearCameraList");
			put(67,"GetCameraPlus");
			put(68,"GetCameraPlusJSON");
			put(74,"GetRoadInfo");
			put(75,"GetRoadInfo");
			put(69,"SPOI_Check");
			put(70,"SPOI_New");
			put(71,"SPOIByID");
			put(72,"GetIntro");	
			put(78,"GetPlanList");	
			put(79,"GetPlanDetail");	
			put(80,"GetPlanDetail_Plural");	
			put(73,"VRUpdate");
			put(76,"CheckDeviceActiveState");
			put(77,"CheckPurchaseVoiceAI");
			put(81,"UploadFavorites");
			put(82,"DownloadFavorites");
			put(83,"Check_Service_Android");
			put(84,"Check_Service_Android_MI");
			put(85,"GetETagSearch");
			put(86,"GetKMPTRoad_HW");
			put(87,"GetKMPTNode_HW");
			put(88,"CheckNewCPInfo");
			put(89,"GetOnlineCPInfo");
		}
	};
	
	/**
	 * Method names whose requests go to the URL2 variant; the match is by name, so both 74 and 75
	 * hit "GetRoadInfo", and none of these names is used outside the geobot range, so in practice
	 * only URL2_GEOBOT is affected.
	 */
	private static final String[] SERVER2_LIST = new String[]{
		"GetKMPTRoad",
		"GetKMPTNode",
		"GetKMPTCCTVByNode",
		"GetCityList",
		"GetCityCameraList",
		"GetCameraPlus",
		"GetCameraPlusJSON",
		"GetNearCameraList",
		"GetCameraByRoadID",
		"GetRoadInfo",	
		"GetKMPTNode_HW",
		"GetKMPTRoad_HW",
		"GetETagSearch"
	};
	/**
	 * Method names sent to URL_TMC with NAMESPACE_TMC; a match here skips the SERVER2_LIST check
	 * entirely.
	 */
	private static final String[] SERVER_TMC_URL_LIST = new String[]{
		"UpdateTMC",
		"UpdateTMCArray",
		"UpdateTMCRoadArray"
	};
	
	/**
	 * Executed by a direct run() call on the caller's thread, never as a separate thread, so the
	 * result is ready when syncStart or setCommand continues. A null response throws on toString
	 * and lands in the catch block below.
	 */
	private Runnable mStartRunnable = new Runnable(){

		@Override
		public void run() {
			Object response = HandleWebService();
						
			String strResp = null;

			try{
				strResp = response.toString();
				// The check uses contains rather than equals, so a reply that has an empty element
				// anywhere is treated as wholly empty and its other data are not parsed.
				if (strResp.contains("anyType{}")) {	//回傳物件值為"anyType{}"表示為空
					mbWsResult = WS_EMPTY;
					Log.i("WS",Thread.currentThread().getName() + "| response data is empty.");
				}
				else if(strResp.equals("null"))
				{
					mbWsResult = WS_FAILED;
					Log.i("WS",Thread.currentThread().getName() + "| response object is null.");
				}
				else{
					int cntStart = 0;
					int cntEnd = 0;
					String realCnt = null;
					
					// Each group stores into a different field of the command; operations with no
					// case still end as WS_OKAY with only mbWsResult changed.
					switch(mCurrCmd.mOperation){
						case 1:		// AcceptInvite
						case 2:		// DelFriend
						case 3:		// DenyInvite
						case 12:	// SendInvite
						case 13:	// SerachFriend
						case 14:	// SetHeadShot
						case 15:	// SetLastTime
						case 16:	// SetLocation
						case 17:	// SetUserStatus
						case 18:	// SetdNickName
							// matches needs the whole text to be exactly "true" or "false"; any
							// other reply leaves mSetResult at its previous value while the result
							// is still WS_OKAY.
							if(strResp.matches("true")){
								mCurrCmd.mSetResult = 1;
							}
							else if(strResp.matches("false"))
							{
								mCurrCmd.mSetResult = 0;
							}
							break;
						case 4:		// GetAllFriendsArray
						case 10:	// GetOnlineFriendsArray
						case 11:	// PoliingArray
							// Example: "anyType{string=a; string=b; }" is cut from the first
							// "string=" to the last ";" giving "string=a; string=b", the markers
							// are removed to "a; b", and the split yields {"a", "b"}. With no
							// "string=" the start is -1, substring throws and the catch reports
							// WS_FAILED.
							cntStart = strResp.indexOf("string=");
							cntEnd = strResp.lastIndexOf(";");
							realCnt = strResp.substring(cntStart, cntEnd).replaceAll("string=", "");
							mCurrCmd.mFriendInfoArr = realCnt.split("; ");
							break;
						case 5:		// GetFriendArray
						case 9:		// GetLocationArray
							mCurrCmd.mFriendInfo = strResp;
							break;
						case 6:		// GetHeadShot
							// getBytes stores the reply's text encoded with the platform charset;
							// the text is not decoded here.
							mCurrCmd.mHeadshot = strResp.getBytes();
							break;
						case 7:		// GetHeadShotUpdateTime
							// A reply that is not a plain integer makes parseLong throw, which the
							// catch turns into WS_FAILED.
							mCurrCmd.mLastUpdateTime = Long.parseLong(strResp);
							break;
						case 8:		// GetInvitesArray
							cntStart = strResp.indexOf("string=");
							cntEnd = strResp.lastIndexOf(";");
							realCnt = strResp.substring(cntStart, cntEnd).replaceAll("string=", "");
							mCurrCmd.mInviteArr = realCnt.split("; ");
							break;
						case 21:	// GenPhoneCode_Mobile
						case 22:	// PhoneNumRegister
						case 23:	// PhoneUserRegister
						case 24:	// UserValidate
							// The cast keeps only the low eight bits, so a reply of 300 is stored
							// as 44 and 200 as -56.
							mCurrCmd.mRegResult = (byte)Integer.parseInt(strResp);
							break;
						case 25:	// ForgetPassword
						case 26:	// GetLocationByIP
						case 27:	// GetLocationByPhoneNum
						case 28:	// GetLocationByWIFI
						case 29:	// GetWeather
						case 31:	// GetParkAVAILABLECAR
						case 32:	// GetParkInfo
						case 33:	// GetTMC
						case 34:	// GetLoc2Phone
						case 35:	// GetLoc2Addr
						case 36:	// GetMovieName
						case 37:	// GetPOIIDByMovieID
						case 38:	// GetMovieTimeByPOIMovie
						case 39:	// GetMovieInfo
						case 41:	// GetAirArrivalDeparture
						case 42:	// GetStationPICStr
						case 43:	// GetBUSPICStr
						case 44:	// Sync_Service
						case 51:	// CheckNavi
						case 52:	// GetCameraByRoadID
						case 54:	// GetKMPTCamera
						case 55:	// UpdateTMC
						case 56:	// UpdateTMCArray
						case 57:	// UpdateTMCRoadArray
						case 67:	// GetCameraPlus
						case 68:	// GetCameraPlusJSON
						case 72:	// GetIntro
						case 76:	// CheckDeviceActiveState
						case 77:	// CheckPurchaseVoiceAI
						case 78:	// GetPlanList
						case 79:	// GetPlanDetail
						case 80:	// GetPlanDetail_Plural
						case 81:	// UploadFavorites
						case 83:	// Check_Service_Android
						case 84:	// Check_Service_Android_MI
						case 85:	// GetETagSearch
						case 88:	// CheckNewCPInfo
						case 89:	// GetOnlineCPInfo
						case 201:	// GetUBCode
						case 202:	// Update_PhoneOS2
							mCurrCmd.mRespString = strResp;
							break;
						case 30:	// GetCameraImage
						case 40:	// GetMovieImage
						case 46:	// GetBUSPIC
						case 48:	// GetStationPIC
						case 53:	// GetCityCamera
							mCurrCmd.mRespImage = strResp.getBytes();
							break;
						case 45:	// NaviKingUpdateNew
						case 60:	// GetKMPTRoad
						case 61:	// GetKMPTRoute
						case 62:	// GetKMPTNode
						case 63:	// GetKMPTCCTVByNode
						case 64:	// GetCityList
						case 65:	// GetCityCameraList
						case 66:	// GetNearCameraList
						case 69:	// SPOI_Check
						case 70:	// SPOI_New
						case 71:	// SPOIByID
						case 73:	// VRUpdate
						case 74:	// GetRoadInfo
						case 75:	// GetRoadInfo
						case 82:	// DownloadFavorites
						case 86:	// GetKMPTRoad_HW
						case 87:	// GetKMPTNode_HW
							// A reply that is not a JSON array is wrapped as the single element of
							// a new array, so callers get an array either way; "ok" becomes
							// ["ok"].
							try{
								mCurrCmd.mRespJsonArray = new JSONArray(strResp);
							}
							catch(JSONException JE){
								mCurrCmd.mRespJsonArray = new JSONArray().put(strResp);
								break;
							}
							break;
						case 47:	// GetBUSPICCount
						case 49:	// GetStationPICCount
						case 50:	// CheckHeader
							// A non-integer reply makes parseInt throw, so CheckHeader then fails
							// and setCommand leaves hasCheckedHeader false.
							mCurrCmd.mRespInt = Integer.parseInt(strResp);
							break;
						default:
							break;
					}	
						
					// Reached only when the switch did not throw, so a parse failure never reports
					// WS_OKAY.
					mbWsResult = WS_OKAY;
					Log.i("WS",Thread.currentThread().getName() + "| mbWsResult = WS_OKAY");
				}
			}
			catch(Exception E)
			{
				E.printStackTrace();
				mbWsResult = WS_FAILED;
				Log.e("WS", "Parsing Error, E.getMessage() = " + E.getMessage() + " for " + mOperations.get(mCurrCmd.mOperation));

				// For a null reply, GetHeadShotUpdateTime counts as success and GetInvitesArray
				// and GetAllFriendsArray as empty; every other operation stays WS_FAILED.
				if (response == null) {
					if (mCurrCmd.mOperation == 7) {		//GetHeadShotUpdateTime: 回傳null時視為成功
						mbWsResult = WS_OKAY;
					}else if(mCurrCmd.mOperation == 8 ||
							 mCurrCmd.mOperation == 4){	//GetInvitesArray, GetAllFriendsArray: 回傳null時視為空
						mbWsResult = WS_EMPTY;
					}
					Log.i("WS",Thread.currentThread().getName() + "| response object is null");
				}
				else{
					Log.i("WS",Thread.currentThread().getName() + "| strResp = " + strResp);
				}	
				Log.i("WS",Thread.currentThread().getName() + "| mbWsResult = " + mbWsResult);
			}
		}
	};
	
	public GeoBotWSClient() {
		super();
		init();
	}
	
	/**
	 * The null guards let init run again without discarding an existing queue or status, while the
	 * callback is always reset to the empty runnable.
	 */
	void init(){	
		mCallbackRunnable = new Runnable(){
			@Override
			public void run() {
				
			}			
		};
		
		if(mCmdQueue == null)
		{
			mCmdQueue = new ArrayList<WebServiceCommand>();
		}
		
		if(mNetworkStatus == null)
		{
			mNetworkStatus = new Integer(NS_READY);
			
		}
	}
	
	/**
	 * Adds parameters by operation range, treating -1 for numbers and null for references as "not
	 * set" so those parameters are omitted; the order of addProperty calls is the order of
	 * elements in the request.
	 */
	private void addOperationProperties(SoapObject request) {
		if(mCurrCmd.mOperation == 202)	// Update_PhoneOS2
		{
			String strEmomeIP = "";
			String strAppVersion = "";
			String strMapVersion = "";
			String strBusVersion = "";
			String strMCC = "";
			String strIMEI = "";
			
			try{				
				// All values are gathered in one try, so an exception part way through leaves the
				// later values empty and the request is still sent with them.
				Context ctx = NaviKing.getInstance();
				
				strEmomeIP = LocationEngine.getMobileIPAddres();
				strAppVersion = NaviKing.getAppVersionName(ctx);
				
				TelephonyManager telMgr = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
								
				String strIMSI = telMgr.getSubscriberId();				
				if(strIMSI != null){
					// Sends at most the first five characters of the subscriber ID;
					// "466921234567890" gives "46692", and a shorter ID is sent whole.
					if(strIMSI.length() >= 5){
						strMCC = strIMSI.substring(0, 5);
					}
					else{
						strMCC = strIMSI;
					}
				}	
			
				strIMEI = AuthManager.GetHardwareId(ctx);
				
				//get map version
				String strDataPath = DataDirectoryHelper.GetNaviKingDataPath();
				strMapVersion = RouteNtvEngine.GetMapVersion(strDataPath);

				//get bus version
				byte[] ver = BusNtvEngine.GetDataBaseVersion(strDataPath + "BUS.BIN" );
				if( ver != null ){
					strBusVersion = ver[0] + "." + ver[1] + '.' + ver[2] + "." + ver[3];
				}
				else{
					strBusVersion = "0.0.0.0";
				}

			}
			catch(Exception E)
			{
				E.printStackTrace();
			}
						
			if(strEmomeIP == null)
			{
				strEmomeIP = "";
			}
			request.addProperty("str_emomeIP",strEmomeIP);
			request.addProperty("OS","Android");
			request.addProperty("str_Mobile",Build.MODEL);
			request.addProperty("str_SW_Ver", strAppVersion);
			request.addProperty("str_Map_Ver", strMapVersion);
			request.addProperty("str_Bus_Ver", strBusVersion);
						
			request.addProperty("str_Other",strMCC);
			request.addProperty("str_IMEI",strIMEI);
		}

		// In the friends range, coordinates are sent as "Lat" and "Lon", whereas the geobot block
		// below names the same fields "int_Lat" and "int_Lon".
		if(mCurrCmd.mOperation >= 1 && mCurrCmd.mOperation <= 18)	// friends service
		{
			if(mCurrCmd.mUserStatus != -1)
			{
				request.addProperty("UserStatus",String.valueOf(mCurrCmd.mUserStatus));
			}
			
			if(mCurrCmd.mHeadshot != null)
			{
				request.addProperty("HeadShot",new String(mCurrCmd.mHeadshot));
			}
			
			if(mCurrCmd.mLatitude != -1)
			{
				request.addProperty("Lat", String.valueOf(mCurrCmd.mLatitude));
			}
			
			if(mCurrCmd.mLongitude != -1)
			{
				request.addProperty("Lon", String.valueOf(mCurrCmd.mLongitude));
			}
			
			if(mCurrCmd.mNickname != null)
			{
				request.addProperty("strNickNmae", mCurrCmd.mNickname);
			}
			if(mCurrCmd.mPhoneId != null)
			{
				request.addProperty("PhoneID", mCurrCmd.mPhoneId);
			}
			
			if(mCurrCmd.mFriendId != null)
			{
				request.addProperty("FriendID", mCurrCmd.mFriendId);
			}
			
		}
		
		// This range also covers 83 and 84, which HandleWebService later sends to the phone-info
		// service; 201 and 202 fall outside it.
		if(mCurrCmd.mOperation >= 21 && mCurrCmd.mOperation <= 200)	// geobot service
		{
			if(mCurrCmd.mCameraRoadIDs != null)
			{
				request.addProperty("str_RoadID", mCurrCmd.getCameraRoadIDs());
			}
			if(mCurrCmd.mRegNumber != null)
			{
				request.addProperty("PhoneNum", mCurrCmd.mRegNumber);
			}
			if(mCurrCmd.mValidateCode != null)
			{
				request.addProperty("Code", mCurrCmd.mValidateCode);
			}
			if(mCurrCmd.mRegPassword != null)
			{
				request.addProperty("psw", mCurrCmd.mRegPassword);
			}
			if(mCurrCmd.mID4digits != null)
			{
				if(mCurrCmd.mOperation == 23)	// PhoneUserRegister
				{					
					request.addProperty("IDNum", mCurrCmd.mID4digits);
				}
				else
				{
					request.addProperty("ID",mCurrCmd.mID4digits);
				}
			}
					
			if(mCurrCmd.mMCC != -1)
			{
				request.addProperty("MCC", String.valueOf(mCurrCmd.mMCC));
			}
			
			if(mCurrCmd.mMNC != -1)
			{
				request.addProperty("MNC", String.valueOf(mCurrCmd.mMNC));
			}
			if(mCurrCmd.mLAC != -1)
			{
				request.addProperty("LAC", String.valueOf(mCurrCmd.mLAC));
			}
			
			if(mCurrCmd.mCellID != -1)
			{
				request.addProperty("CellID", String.valueOf(mCurrCmd.mCellID));
			}
			
			if(mCurrCmd.mEmomeIp != null)
			{
				request.addProperty("emomeIP", mCurrCmd.mEmomeIp);
			}
			
			if(mCurrCmd.mWifiAddr != null)
			{
				request.addProperty("InputString", mCurrCmd.mWifiAddr);
			}
			
			if(mCurrCmd.mLatitude != -1)
			{
				request.addProperty("int_Lat", String.valueOf(mCurrCmd.mLatitude));
			}
			
			if(mCurrCmd.mLongitude != -1)
			{
				request.addProperty("int_Lon", String.valueOf(mCurrCmd.mLongitude));
			}
			
			if(mCurrCmd.mRoadID != -1)
			{
				request.addProperty("int_RoadID", String.valueOf(mCurrCmd.mRoadID));
			}
			
			if(mCurrCmd.mSpeed != -1)
			{
				request.addProperty("int_Speed", String.valueOf(mCurrCmd.mSpeed));
			}
			if(mCurrCmd.mStrArray != null)
			{
				request.addProperty("str_Array",mCurrCmd.mStrArray);
			}
			if(mCurrCmd.mGetRoadInfo != null)
			{
				
				try {
					request.addProperty("str_Json",mCurrCmd.mGetRoadInfo.getJSONObject().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			if(mCurrCmd.mCameraID != -1)
			{
				request.addProperty("Camera_ID", String.valueOf(mCurrCmd.mCameraID));
			}
			
			if(mCurrCmd.mMovieID != -1)
			{
				request.addProperty("MovieID", String.valueOf(mCurrCmd.mMovieID));
			}
			
			if(mCurrCmd.mIntType != -1)
			{
				request.addProperty("int_Type", String.valueOf(mCurrCmd.mIntType));
			}
			
			if(mCurrCmd.mPOIID != -1)
			{
				request.addProperty("POIID", String.valueOf(mCurrCmd.mPOIID));
			}
			
			if(mCurrCmd.mRouteID != -1)
			{
				request.addProperty("RouteID", String.valueOf(mCurrCmd.mRouteID));
			}
			
			if(mCurrCmd.mNO != -1)
			{
				request.addProperty("NO",  String.valueOf(mCurrCmd.mNO));
			}
			
			// 1 is sent as "true" and any other value except -1 as "false".
			if(mCurrCmd.mFlagSize != -1)
			{
				request.addProperty("Flag_Size",  String.valueOf(mCurrCmd.mFlagSize == 1 ? true : false));
			}
			
			// A sync type other than 1, 2 or 3 still adds "Type", with a null value.
			if(mCurrCmd.mSyncType != -1)
			{
				String strType = null;
				if(mCurrCmd.mSyncType == 1)
				{
					strType = "Movie";
				}
				if(mCurrCmd.mSyncType == 2)
				{
					strType = "Park";
				}
				if(mCurrCmd.mSyncType == 3)
				{
					strType = "AirPort";
				}
					
				request.addProperty("Type", strType);					
				
			}
			
			if(mCurrCmd.mDate != null)
			{
				request.addProperty("str_date", mCurrCmd.mDate);					
			}
			
			if(mCurrCmd.mUKCode != null)
			{
				request.addProperty("UKCODE", mCurrCmd.mUKCode);					
			}
			if(mCurrCmd.mProgramVersion != null)
			{
				request.addProperty("ProgramVersion", mCurrCmd.mProgramVersion);					
			}
			if(mCurrCmd.mDataVersion != null)
			{
				request.addProperty("DataVersion", mCurrCmd.mDataVersion);					
				request.addProperty("Type","Android");
				request.addProperty("DType","0");
			}
			
			// One field, mKmptID, supplies the ID under a parameter name that depends on the
			// operation; for any operation other than the four listed it is not sent.
			if(mCurrCmd.mKmptID != -1){
				if (mCurrCmd.mOperation == 61) {			// GetKMPTRoute
					request.addProperty("int_KMPTRoadID", String.valueOf(mCurrCmd.mKmptID));
				}else if (mCurrCmd.mOperation == 62) {		// GetKMPTNode
					request.addProperty("int_KMPTRouteID", String.valueOf(mCurrCmd.mKmptID));
				}else if (mCurrCmd.mOperation == 63) {		// GetKMPTCCTVByNode
					request.addProperty("int_KMPTNodeID", String.valueOf(mCurrCmd.mKmptID));
				}else if (mCurrCmd.mOperation == 87) {		// GetKMPTNode_HW
					request.addProperty("int_KMPTRouteID", String.valueOf(mCurrCmd.mKmptID));
				}
			}
			if(mCurrCmd.mCityID != -1 && mCurrCmd.mOperation == 65){	// GetCityCameraList
				request.addProperty("int_CityID", String.valueOf(mCurrCmd.mCityID));
			}
			// Sent whether or not the fields are -1, and mIntType doubles here as the search
			// distance "int_Dis".
			if (mCurrCmd.mOperation == 66) {	// GetNearCameraList
				request.addProperty("int_Lat", String.valueOf(mCurrCmd.mLatitude));
				request.addProperty("int_Lon", String.valueOf(mCurrCmd.mLongitude));
				request.addProperty("int_Dis", String.valueOf(mCurrCmd.mIntType));
			}
			
			if (mCurrCmd.mOperation == 69) {	// SPOI_Check
				request.addProperty("SPOIVersion", String.valueOf(mCurrCmd.mGuideBookVersion));
			}
			if (mCurrCmd.mOperation == 70) {	// SPOI_New
				request.addProperty("int_Days", String.valueOf(mCurrCmd.mGuideBookDays));
			}
			if (mCurrCmd.mOperation == 71) {	// SPOIByID
				request.addProperty("int_ID", String.valueOf(mCurrCmd.mGuideBookID));
			}
			if (mCurrCmd.mOperation == 72) {	// GetIntro
				request.addProperty("Type", "Android");
				request.addProperty("int_Ver", String.valueOf(mCurrCmd.mAppVer));
			}
			
			if (mCurrCmd.mOperation == 73) {	// VRUpdate
				request.addProperty("str_VR_Ver", mCurrCmd.mVRDBVersion);
			}
			
			if (mCurrCmd.mOperation == 76) {	// CheckDeviceActiveState
				request.addProperty("str_SN", mCurrCmd.mSerialNum);
				request.addProperty("str_HWKey", mCurrCmd.mHardwareKey);
			}
			
			if (mCurrCmd.mOperation == 78) {	// GetPlanList
				request.addProperty("FBID", mCurrCmd.mPlanFbid);
			}
			
			if (mCurrCmd.mOperation == 79) {	// GetPlanDetail
				request.addProperty("planid", mCurrCmd.mPlanid);
			}
			
			if (mCurrCmd.mOperation == 80) {	// GetPlanDetail_Plural
				request.addProperty("planids", mCurrCmd.mPlanIdPlural);
			}
			
			// The serial number comes from the client's mHashkey rather than from the command, so
			// it reflects whatever setCommand loaded last.
			if (mCurrCmd.mOperation == 77) {	// CheckPurchaseVoiceAI
				request.addProperty("str_SN", mHashkey);
				request.addProperty("str_SN_VoiceAI",mCurrCmd.mVoiceAISerialNum);//VoiceAI的SN
				request.addProperty("str_HWKey",AuthManager.GetHardwareId(SceneManager.getActivity().getApplicationContext()));//HW key
			}
			
			if (mCurrCmd.mOperation == 82) {	// DownloadFavorites
				request.addProperty("FBID", mCurrCmd.mFBID);				
			}
			
			if (mCurrCmd.mOperation == 81) {	// UploadFavorites
				request.addProperty("FBID", mCurrCmd.mFBID);
				request.addProperty("Fav_Json", mCurrCmd.mUploadFavString);				
			}
			
			if (mCurrCmd.mOperation == 83 ||	// Check_Service_Android
				mCurrCmd.mOperation == 84) {	// Check_Service_Android_MI
				request.addProperty("str_DeviceID", mCurrCmd.mDeviceID);				
			}
			
			if (mCurrCmd.mOperation == 85) {	// GetETagSearch
				request.addProperty("From_SectionID", mCurrCmd.mStartSelectedID);
				request.addProperty("To_SectionID", mCurrCmd.mEndSelectedID);
				request.addProperty("Traffic_type", mCurrCmd.car_type);
				request.addProperty("bool_eTag", mCurrCmd.bInstallETag);
			}
			
			if (mCurrCmd.mOperation == 88) {	// CheckNewCPInfo
				request.addProperty("updatetime", mCurrCmd.mNewCPInfoTime);				
			}
			
			if (mCurrCmd.mOperation == 89) {	// GetOnlineCPInfo
				// GetOnlineCPInfo always sends an empty update time, unlike CheckNewCPInfo, which
				// sends the command's value.
				request.addProperty("updatetime", "");				
			}
		}
		
		if(mCurrCmd.mOperation == 201)	// GetUBCode
		{
			if(mCurrCmd.mUMCode != null)
			request.addProperty("UMCode", mCurrCmd.mUMCode);
		}
		
	}
	
	/**
	 * Escapes a value for use as XML element text in the SOAP header.
	 */
	private static String escapeXml(String value) {
		// "&" is replaced first so the ampersands added by later replacements are not escaped
		// twice; "a<b&c" becomes "a&lt;b&amp;c", and a null value becomes the text "null".
		return String.valueOf(value)
				.replace("&", "&amp;")
				.replace("<", "&lt;")
				.replace(">", "&gt;")
				.replace("\"", "&quot;")
				.replace("'", "&apos;");
	}
	
	/**
	 * The routing blocks run in order and later ones overwrite mUrl, nameSpace and strHeader, so
	 * the last matching block decides; returns the parsed response, or null when the call failed.
	 */
	private Object HandleWebService() {
		boolean bUseServer2DNS = false;
		boolean bIsTMCService = false;
		String strHeader = null;
		String nameSpace = null;
		
		String strOpera = mOperations.get(mCurrCmd.mOperation);
		for(String s : SERVER_TMC_URL_LIST)
		{
			if(s.equals(strOpera) == true)
			{
				bIsTMCService = true;
				break;
			}
		}
		
		if(bIsTMCService != true)
		{
			for(String s : SERVER2_LIST)
			{
				if(s.equals(strOpera) == true)
				{
					bUseServer2DNS = true;
					break;
				}
			}
		}
		
		// "Update_PhoneOS2" is in neither list, so this branch always takes URL_IPHONE_SMS.
		if(mCurrCmd.mOperation == 202){	// Update_PhoneOS2
			mUrl = bUseServer2DNS ? URL2_IPHONE_SMS : URL_IPHONE_SMS;			
			nameSpace = NAMESPACE_IPHONE_SMS;									
			
			strHeader = "<AuthHeader xmlns=" + "\"" + NAMESPACE_IPHONE_SMS + "\">"
						+ "<Username>" + escapeXml(mUsername) + "</Username>"
						+ "<Password>" + escapeXml(mPassword) + "</Password>"
						+ "<HashKey>" + escapeXml(mHashkey) + "</HashKey></AuthHeader>";
		}
		if(mCurrCmd.mOperation >= 1 && mCurrCmd.mOperation <= 18){	// friends service
			mUrl = bUseServer2DNS ? URL2_FRIENDS : URL_FRIENDS;			
			nameSpace = NAMESPACE_FRIENDS;				
			
			strHeader = "<AuthHeader xmlns=" + "\"" + NAMESPACE_FRIENDS + "\">"
						+ "<Username>" + escapeXml(mUsername) + "</Username>"
						+ "<Password>" + escapeXml(mPassword) + "</Password>"
						+ "<HashKey>" + escapeXml(mHashkey) + "</HashKey></AuthHeader>";
		}
		if(mCurrCmd.mOperation >= 21 && mCurrCmd.mOperation <= 200)	// geobot service
		{
			if (DEBUG) Log.d(TAG, "WS_GEOBOT_START~WS_GEOBOT_END");
			
			if (bIsTMCService) {
				if (DEBUG) Log.d(TAG, "使用TMC_Service");

				mUrl = URL_TMC;
				nameSpace = NAMESPACE_TMC;	
			}
			else {
				if (DEBUG) Log.d(TAG, "不使用TMC_Service");

				mUrl = bUseServer2DNS ? URL2_GEOBOT : URL_GEOBOT;			
				nameSpace = NAMESPACE_GEOBOT;				
			}
			
			
			if (DEBUG) Log.d(TAG, "mUrl:" + mUrl);
			if (DEBUG) Log.d(TAG, "nameSpace:" + nameSpace);
			
			// In the alternate service mode, GetRoadInfo goes to URL_TMC but keeps the geobot
			// namespace, and the plan operations go to a fixed address.
			if (bChangeService) {				
				if(mCurrCmd.mOperation == 74 || mCurrCmd.mOperation == 75){	// GetRoadInfo
					mUrl = URL_TMC;
					nameSpace = NAMESPACE_GEOBOT;
				} 

				// GetPlanList, GetPlanDetail, GetPlanDetail_Plural
				if(mCurrCmd.mOperation == 78 || mCurrCmd.mOperation == 79 || mCurrCmd.mOperation == 80) {
					mUrl =  "http://203.0.113.6/WS_CHT/WS_Info.asmx";
					nameSpace = NAMESPACE_GEOBOT;
				}
			}

			strHeader = "<AuthHeader xmlns=" + "\"" + nameSpace + "\">"
						+ "<Username>" + escapeXml(mUsername) + "</Username>"
						+ "<Password>" + escapeXml(mPassword) + "</Password>"
						+ "<HashKey>" + escapeXml(mHashkey) + "</HashKey></AuthHeader>";
					
		}
		// Unlike the other services, the UBCode header carries fixed literal values instead of the
		// user credentials.
		if (mCurrCmd.mOperation == 201){	// GetUBCode
			mUrl = bUseServer2DNS ? URL2_UBCODE : URL_UBCODE;			
			nameSpace = NAMESPACE_UBCODE;				
			//get UBCODE有別於其他的Header
			strHeader = "<AuthHeader xmlns=" + "\"" + NAMESPACE_UBCODE + "\">"
					+ "<ServiceKey>"+ "SERVICE_KEY" + "</ServiceKey>"
					+ "<ServicePass>"+ "SERVICE_PASS" + "</ServicePass>" 
					+ "<SourceKey>" + "SOURCE_KEY" + "</SourceKey>"
					+ "<SourcePass>" + "SOURCE_PASS" + "</SourcePass><" 
					+ "/AuthHeader>";		
					
		}
		// Runs after the geobot block, so 83 and 84 end up on the phone-info service with its
		// namespace and header.
		if(mCurrCmd.mOperation == 83 || mCurrCmd.mOperation == 84){	// Check_Service_Android, Check_Service_Android_MI
			mUrl = bUseServer2DNS ? URL2_IPHONE_SMS : URL_IPHONE_SMS;			
			nameSpace = NAMESPACE_IPHONE_SMS;				
			strHeader = "<AuthHeader xmlns=" + "\"" + NAMESPACE_IPHONE_SMS + "\">"
			+ "<Username>" + escapeXml(mUsername) + "</Username>"
			+ "<Password>" + escapeXml(mPassword) + "</Password>"
			+ "<HashKey>" + escapeXml(mHashkey) + "</HashKey></AuthHeader>";
		}
		
		//Parse header to request object
		XmlPullParser parser = new KXmlParser();
		// The header text is parsed into a kdom document so its root element can be attached to
		// the envelope; parse errors are only logged.
		Document doc = new Document();
		try
		{
			parser.setInput(new StringReader ( strHeader ));
			try {
				doc.parse(parser);
			} catch (IOException e1) {
				Log.e("WS","Error:" + e1.getMessage());
			}
		} catch (XmlPullParserException e) {
			Log.e("WS","Error:" + e.getMessage());
		}
		Element[] headSoap = new Element[1];
		headSoap[0] = doc.getRootElement();;
		
		SoapObject request = new SoapObject(nameSpace,mOperations.get(mCurrCmd.mOperation));		
		
		addOperationProperties(request);
		
		MySoapSerializationEnvelope envelope = new MySoapSerializationEnvelope(SoapEnvelope.VER11);		
		// The dotNet setting makes ksoap2 write parameters in the form that ASMX services expect.
		envelope.dotNet = true;
		envelope.setHeaderOut(headSoap);
		envelope.setOutputSoapObject(request);
		
		
		// The chosen URL passes through ServerAddress.rebase before the transport is built.
		AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(ServerAddress.rebase(mUrl));		
		Object result = null;	
		
		if(mCurrCmd.mOperation == 67){	// GetCameraPlus
			Log.v("WS", "CAERMA_PLUS");
		}
		
		if(DebugHelper.checkOpen())
			Log.i("WS", "HandleWebService::use url is:" + mUrl);
		
		// RUNNING is visible to setCommand on other threads while the call is in flight. Any
		// failure leaves the status at DOWN and result null, which mStartRunnable then reports as
		// WS_FAILED.
		synchronized (mNetworkLock) {
			try {
				mNetworkStatus = (int) NS_RUNNING;
				String strSoapAction = nameSpace + "/" + mOperations.get(mCurrCmd.mOperation);
								
				Log.i("WS",Thread.currentThread().getName() + "| start web service: " + mOperations.get(mCurrCmd.mOperation));
		        androidHttpTransport.call(strSoapAction, envelope);
		        
		        result = envelope.getResponse();
		        Log.i("WS",Thread.currentThread().getName() + "| web service done!");
		        
		        mNetworkStatus = (int) NS_READY;
		        
		        if (DebugHelper.checkOpen() && result != null) {
		        	Log.i("WS", "HandleWebService::response(" + mOperations.get(mCurrCmd.mOperation) + "):" + result);
		        }				
				if (DebugHelper.checkOpen())
					Log.i("WS", "strResp:" + result);
			}
			catch(OutOfMemoryError E){
				mNetworkStatus = (int) NS_DOWN;
				Log.e("WS", "Error[E.getMessage()]:" + E.getMessage());
			}
			catch (Exception E) {
				mNetworkStatus = (int) NS_DOWN;
				Log.e("WS", "Error[envelope.bodyIn]:" + envelope.bodyIn);
				Log.e("WS", "Error[E.getMessage()]:" + E.getMessage());
				E.printStackTrace();
			} 
		}
		
		return result;
	}
	
	/**
	 * 
	 * 同步方法，執行完成後才執行其他操作
	 * 
	 * @return WS_OKAY:成功連線
	 * 
	 * Holds this client, as setCommand does, so another thread's setCommand neither replaces
	 * mCurrCmd nor touches mCmdQueue while this command runs.
	 */
	synchronized public byte syncStart(){
		Log.i("DEBUG", "syncStart()");
		//check internet connection
		boolean hasInternetConnection = false;
		
		// Only the presence of an active network is checked, not whether it is connected.
		ConnectivityManager cm = (ConnectivityManager) NaviKing.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null) {
			hasInternetConnection = true;
		}
						
		if(hasInternetConnection != true)
		{
			Log.i("WS",Thread.currentThread().getName() + "| return WS_FAILED due to No internet connection");
			// Sets the status to READY without any call, so a DOWN left by an earlier failure is
			// cleared here.
			mbWsResult = WS_FAILED;
			mNetworkStatus = (int) NS_READY;
		}
		//geobot ops fail while the header check has failed, except CheckHeader and NaviKingUpdateNew
		else if(mCheckHeaderResult != -1 && mCheckHeaderResult != WSHD_OK
				&& mCurrCmd.mOperation >= 21 && mCurrCmd.mOperation <= 200  
				&& mCurrCmd.mOperation != 50 && mCurrCmd.mOperation != 45) 
		{
				// Example: with a stored result of 3, GetTMC (33) fails here without a network
				// call, while CheckHeader (50) still runs; a stored -1 lets every operation
				// through.
				Log.i("WS",Thread.currentThread().getName() + "| return WS_FAILED due to check header is failed" + " mCheckHeaderResult=" + mCheckHeaderResult);
				mbWsResult = WS_FAILED;
		}else{
			// Requires mCurrCmd to have been set by setCommand. After the call, the next queued
			// command becomes current and its waiting thread is woken.
			mStartRunnable.run();
			fetchQueuedCommand();	
		}
		
		return mbWsResult;
	}
	
	public byte getWsResult()
	{
		return mbWsResult;
	}

	public static int getHeaderCheckResult() {
		return mCheckHeaderResult;
	}
	
	public int getNetworkStatus()
	{
		return mNetworkStatus;
	}
		
	/**
	 *	the method will be used in the app thread 
	 * @param cmd the data that will send for the server
	 */
	synchronized public void setCommand(WebServiceCommand cmd)
	{
		//check internet connection
		boolean hasInternetConnection = false;
				
		// Every setCommand checks connectivity; without a network, both one-time checks are
		// skipped and only the credentials and queueing steps run.
		ConnectivityManager cm = (ConnectivityManager) NaviKing.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null) {
			hasInternetConnection = true;
		}
		//第一次進入app一律上傳手機資訊
		if(hasSentPhoneInfo != true  && hasInternetConnection == true ){
			// The flag is tested again after acquiring the permit, so a thread that waited while
			// another thread's upload succeeded does not upload a second time.
			Log.i("WS",Thread.currentThread().getName() + "| update phone info");		
			smp_singleconnect.acquireUninterruptibly();
			
			if(hasSentPhoneInfo != true  && hasInternetConnection == true )
			{	
				try{
					SharedPreferences preference = NaviKing.getInstance().getSharedPreferences("RegistrationData", NaviKing.getInstance().MODE_PRIVATE);
					mUsername = preference.getString("wsUserName", "");
					mPassword = preference.getString("wsPassword", "");
					mHashkey = preference.getString("wsAuthKey", "");
					
					// Replaces mCurrCmd and runs the request directly, bypassing syncStart's
					// gates; hasSentPhoneInfo becomes true only if the reply is exactly "true",
					// and a null reply throws into the catch below.
					mCurrCmd = new WebServiceCommand(202);	// Update_PhoneOS2
					mStartRunnable.run();				
					
					if(mCurrCmd.mOperation == 67){	// GetCameraPlus
						Log.v("WS", "CAERMA_PLUS");
					}
					String resp = mCurrCmd.getRespString();
					Log.i("WS",Thread.currentThread().getName() + "| update phone info resp = " + resp);
					
					if(mbWsResult == WS_OKAY && resp.equals("true"))
					{
						hasSentPhoneInfo = true;								
					}
				}
				catch(Exception e ){
					e.printStackTrace();
				}	
			}
			smp_singleconnect.release();
		}		
		
		//check header
		if(cmd.mOperation >= 21 && cmd.mOperation <= 200)
		{
			// Credentials are read again on each geobot command, with empty strings when nothing
			// is stored yet.
			SharedPreferences preference = NaviKing.getInstance().getSharedPreferences("RegistrationData", NaviKing.getInstance().MODE_PRIVATE);
			mUsername = preference.getString("wsUserName", "");
			mPassword = preference.getString("wsPassword", "");
			mHashkey = preference.getString("wsAuthKey", "");
						
			// NaviKingUpdateNew is exempt so it can run before any header check. A failed check
			// leaves hasCheckedHeader false and mCheckHeaderResult at -1, so the next geobot
			// setCommand retries and syncStart lets operations through meanwhile.
			if(hasCheckedHeader != true &&  hasInternetConnection == true && cmd.mOperation != 45)	// NaviKingUpdateNew
			{
				smp_singleconnect.acquireUninterruptibly();
				if(hasCheckedHeader != true  && hasInternetConnection == true )
				{
					try{
						mCurrCmd = new WebServiceCommand(50);	// CheckHeader
						mStartRunnable.run();
						
						if(mbWsResult == WS_OKAY)
						{
							mCheckHeaderResult = mCurrCmd.getRespInt();
							Log.i("WS",Thread.currentThread().getName() + "| mCheckHeaderResult = " + mCheckHeaderResult);
							hasCheckedHeader = true;	
						}
					}
					catch(Exception e ){
						e.printStackTrace();
					}
				}
				smp_singleconnect.release();
			}
		}
		else if(cmd.mOperation >= 1 && cmd.mOperation <= 18)
		{
			mUsername = GotchaDataManager.getUsername();
			mPassword = GotchaDataManager.getPassword();
			// The friends range gets no stored key; the hash is derived from the username on every
			// call.
			mHashkey = HashKey.GenerateHashDigest(mUsername);	// mHashkey is created from Username
		}
		
		
		
		// Recorded so that fetchQueuedCommand can interrupt this thread when its queued command is
		// made current.
		cmd.mOwnerThread = Thread.currentThread();
		Log.i("WS",Thread.currentThread().getName() + "| setCommand: " + mOperations.get(cmd.mOperation));
		
		// While a call is in flight, the command is queued and this thread waits on the queue. It
		// resumes through the InterruptedException that fetchQueuedCommand triggers, which has
		// already made the command current, and marks the status RUNNING before returning.
		if(mNetworkStatus == NS_RUNNING && mCmdQueue.size() < CMD_COUNT_LIMIT)
		{
			mCmdQueue.add(cmd);			
			Log.i(Thread.currentThread().getName() + "| WS","Network status is running, add " + mOperations.get(cmd.mOperation) + "to mCmdQueue, size = " + mCmdQueue.size());
			
			try
			{				
				synchronized(mCmdQueue)
				{
					mCmdQueue.wait();
				}
			}
			catch(InterruptedException e)
			{
				Log.i("WS",Thread.currentThread().getName() + "| " + "Resume from waiting: " + mOperations.get(cmd.mOperation));
				mNetworkStatus = (int) NS_RUNNING;
				e.printStackTrace();
			}			
		}
		else
		{
			// A full queue is emptied and this command becomes current directly; the same happens
			// whenever no call is in flight.
			if(mCmdQueue.size() >= CMD_COUNT_LIMIT)
			{
				mCmdQueue.clear();
			}
			
			mCurrCmd = cmd;
		}
	}
	
	/**
	 * Replaces the runnable that init set; this class stores it but does not run it.
	 */
	public void setCallback(Runnable callback)
	{
		mCallbackRunnable = callback;
	}
		
	/**
	 * Takes the oldest queued command, makes it current, removes it and interrupts its owner
	 * thread so that thread returns from setCommand ready to call syncStart; with an empty queue
	 * only the size is logged.
	 */
	public void fetchQueuedCommand()
	{
		
		if(!mCmdQueue.isEmpty())
		{
			WebServiceCommand queuedCmd = mCmdQueue.get(0); 
			Log.i("WS",Thread.currentThread().getName() + "| mCmdQueue is not empty, first is " + mOperations.get(queuedCmd.mOperation));
			
			mCurrCmd = queuedCmd;    
			mCmdQueue.remove(0);
			Log.i("WS",Thread.currentThread().getName() + "| QueuedThead.interrupt(), return queued thread...");
			mCurrCmd.mOwnerThread.interrupt();
		}
		
		Log.i("WS",Thread.currentThread().getName() + "| mCmdQueue size = " + mCmdQueue.size());
	}
}
