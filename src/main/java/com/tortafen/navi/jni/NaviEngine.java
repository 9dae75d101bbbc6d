/*
 * Thin static bridge between the Android UI and the native navigation engine in NaviJniLib:
 * settings, touch, map and routing calls are forwarded, and degree coordinates are converted to
 * and from integers scaled by 100000. A few values (drag state, thread mode, map shift, route list
 * indices) are cached in static fields, so repeated identical calls skip the native call or can be
 * read back later. The methods named as callbacks, RoutingResultCallBack and proc hand results to
 * the NaviHandler taken from NaviKing as messages, and drop them when no handler exists. Long
 * route and POI lists are fetched from native in chunks and joined into one array. audioPlayer
 * plays voice clips either from a file or from a slice of a bin pack, one clip at a time.
 */
package com.tortafen.navi.jni;

import android.graphics.Point;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.tortafen.NaviKing;
import com.tortafen.api.device.DeviceUtils;
import com.tortafen.jni.RouteNtvEngine;
import com.tortafen.jni.WAVInfo;
import com.tortafen.jni.WavNtvEngine;
import com.tortafen.navi.MyLocation;
import com.tortafen.navi.NaviHandler;
import com.tortafen.ui.navi.MyMapView;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.vr.VRUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class NaviEngine implements INaviEngine
{
	/**
	 * File name of the default voice pack; audioPlayer looks for it in the same directory as the
	 * requested clip.
	 */
	static final String BIN_TALKWAVE = "TalkWavFile.bin";

	/**
	 * Read once when the class loads; log() prints only when it is true.
	 */
	static final boolean DEBUG = DebugHelper.checkOpen();
	/**
	 * Last value passed to DragHandle. Because it starts false, a first DrawHandler(false) never
	 * reaches native code.
	 */
	static boolean g_DrawHandlerStatus = false;
	
    // buffer size: get from NaviJNI
    public static int mBufferWidth = 0;
    /**
     * Both are overwritten by proc with the size of each frame it receives.
     */
    public static int mBufferHeight = 0;

    /**
     * Pixel size matching the engine icon code; it stays 12 until setpoiiconsize runs, which init
     * does.
     */
    public static int POIIconSize = 12;

	/**
	 * Last shift sent to SetShiftCenter; SetMapOffset compares against these values to skip
	 * repeated calls.
	 */
	static int MapShiftX = 0;
	static int MapShiftY = 0;

	/**
	 * Starts true, and audioPlayer renames its thread only while this is false.
	 */
	static boolean bSetAudioThreadName = true;			
	/** One voice clip plays at a time. */
	static final Semaphore smpMediaPlay = new Semaphore(1);
	static boolean bSetDrawThreadName = true;	
			
	/**
	 * Icon size codes sent to native with CM2_SET_POIICON_SIZE; POIIconSize holds the pixel size
	 * that goes with each code.
	 */
	static final int ENGINE_ICON_SIZE_SMALL = 0;
	static final int ENGINE_ICON_SIZE_NORMAL = 1;
	static final int ENGINE_ICON_SIZE_LARGE = 2;
	
	public static int g_nMapMode = 0;
	/**
	 * Last thread mode sent to native. -1 matches none of the modes 0 to 4 named in
	 * GetShilftStirng, so the first switch to any of them reaches native.
	 */
	static byte g_ShiftNaviThreadStatus = -1;
	/**
	 * Both indices are written by UIGetRouteListIndexCallBack and read back by GetNowAllRoadIndex
	 * and GetNowKwRoadIndex.
	 */
	protected static int nRoadListIdx = 0;
	protected static int nKWRoadIdx = 0;
	
	/**
	 * Starts the engine with the data path prefixed by "." and the view size, runs the second init
	 * step only for newer map data, turns native logging off, then applies the screen-based icon
	 * size and a simulation speed of 6.
	 */
	public static void init(String dataPath) 
	{
		Point point = NaviKingUtils.Screen.GetViewSize();
		NaviJniLib.NaviInit("."+ dataPath, point.x, point.y);
		String v_mapVerStr = RouteNtvEngine.GetMapVersion(DataDirectoryHelper.GetNaviKingDataPath());
		// The version string is compared as a number: "20140101" is newer, so NaviInit2 runs,
		// while null or empty skips it. A string that is not numeric makes parseInt throw
		// NumberFormatException out of init.
		boolean bIsNewVer = (v_mapVerStr != null && v_mapVerStr.length() > 0 && Integer.parseInt(v_mapVerStr) > 20130313) ? true : false;
		if (bIsNewVer) {
			NaviJniLib.NaviInit2();
		}
		DebugHelper.checkOpen();
		NaviJniLib.OpenLog(false);
		
		int screen_type =NaviKingUtils.Screen.GetScreenMetricsType(); 	 
	    setpoiiconsize(screen_type);         		// icon size
		
		setsimspeed(6); 		// simulation speed
	}
	  
	/**
	 * Forwards to DragHandle only when the state changes; the log line is still written on every
	 * call.
	 */
	public static void DrawHandler(boolean bDraw)
	{ 	
	 
		log("INaviEngine", "DrawHandler:" + bDraw);
		
		if (bDraw != g_DrawHandlerStatus)
		{	 
			g_DrawHandlerStatus = bDraw;
			NaviJniLib.DragHandle(g_DrawHandlerStatus);		
		}
	}
	
	/**
	 * Touch events are passed through with their coordinates unchanged, and the native return code
	 * is returned as is; SetMouseUp and SetMouseMove do the same.
	 */
	public static int SetMouseDown(int acX, int acY)
	{ 
		int returnCode;
		returnCode = NaviJniLib.setMouseDown(acX, acY);
	    return returnCode;			
	}
	
	public static int SetMouseUp(int acX, int acY)
	{
		int returnCode;
		returnCode = NaviJniLib.setMouseUp(acX, acY);
		return returnCode;
	}
	
	public static int SetMouseMove(int acX, int acY) 
	{
		int returnCode;
		returnCode = NaviJniLib.setMouseMove(acX, acY);
		  return returnCode;
		  
	}
	
	public static int GetSelectPoiInfo(int acX, int acY)
	{
		log("INaviEngine", "GetSelectPoiInfo()");
		return NaviJniLib.GetSelectPoiInfo(acX, acY);
	}
	 
	/**
	 * Sends the color scheme index shifted by one, with a road width picked from the screen type.
	 */
	public static void setmapcolor(int idx)
	{
		log("INaviEngine", "setmapcolor(" + idx + ")");
		 
		// Types SCREEN_HVGA, SCREEN_QVGA and any type not listed keep the default width of 2.
		int _roadSize = 2;
		
		// road width by screen metrics type
		switch(NaviKingUtils.Screen.GetScreenMetricsType())
		{
		case NaviKingUtils.SCREEN_WVGA:
			_roadSize =1;
			break;
		case NaviKingUtils.SCREEN_1024x600:
		case NaviKingUtils.SCREEN_960x540:
		case NaviKingUtils.SCREEN_888x540:
			_roadSize = 1;
			break;
		case NaviKingUtils.SCREEN_WXGA:
		case NaviKingUtils.SCREEN_WXGA1280x720:
			_roadSize = 3;
			break;
		case NaviKingUtils.SCREEN_FULL_HD:
		case NaviKingUtils.SCREEN_WQXGA_2560x1600:
		case NaviKingUtils.SCREEN_NEXUS_NINE_2048x1536:
			_roadSize = 4;
			break;
		}
		
		// proc callminsg		
		DebugHelper.checkOpen();
		// Example: idx 2 on a SCREEN_WXGA screen sends (CM2_SET_MAPCINFG, 3, 3).
		NaviJniLib.SetCallMsg2(NaviJniLib.CM2_SET_MAPCINFG, idx+1, _roadSize);
	}

	/**
	 * Types SCREEN_FULL_HD and above get the large icon (96), types SCREEN_WVGA to
	 * SCREEN_WXGA1280x720 the normal icon (48), and SCREEN_HVGA or below the small icon (24);
	 * POIIconSize keeps the matching value on the Java side.
	 */
	public static void setpoiiconsize(int screen_type)
	{
		int iconSize = ENGINE_ICON_SIZE_SMALL;
		
		if (screen_type >= NaviKingUtils.SCREEN_FULL_HD)
		{
			iconSize = ENGINE_ICON_SIZE_LARGE;			
			POIIconSize = 96;
		}
		else if (screen_type > NaviKingUtils.SCREEN_HVGA)
		{
			iconSize = ENGINE_ICON_SIZE_NORMAL;		
			POIIconSize = 48;
		}
		else
		{
			iconSize = ENGINE_ICON_SIZE_SMALL;	
			POIIconSize = 24;
		}
		
		DebugHelper.checkOpen();
		log("INaviEngine", "setpoiiconsize(" + iconSize + ")");		
   		// The engine gets the size code and not the pixel size; for example, a SCREEN_FULL_HD type
   		// sends code 2 while POIIconSize becomes 96.
   		NaviJniLib.SetCallMsg2(NaviJniLib.CM2_SET_POIICON_SIZE, iconSize, 0);
	}

	/**
	 * Resets the zoom and the center shift first, so the target is shown at the default scale with
	 * no offset, then moves there in 1/100000-degree units.
	 */
	public static void gomap(double x, double y, int OP_Map)
	{
		log("INaviEngine", "gomap(" + x + "," + y + ")");
		
		// zoom to default scale and center
		ZoomToDefualtScale();
		SetMapOffset(0,0);
		
		// The casts truncate toward zero: 121.123456 becomes 12112345.
		NaviJniLib.GoTo((int)(x * 100000), (int)(y * 100000), OP_Map);
	}
	
	/**
	 * Same as the three-argument form with OP_Map 0.
	 */
	public static void gomap(double x, double y)
	{		
		gomap(x, y, 0);
	} 
	
	public static int GetNowKwRoadIndex()
	{
		return nKWRoadIdx;
	}
	
	public static int GetNowAllRoadIndex()
	{
		return nRoadListIdx;
	}
	
	/**
	 * The parameter nKWRoadIdx hides the field of the same name, so the field is written through
	 * the class name. The method always returns 1.
	 */
	public static int UIGetRouteListIndexCallBack(int allRoadIdx, int nKWRoadIdx) {
		
		nRoadListIdx = allRoadIdx;
		NaviEngine.nKWRoadIdx = nKWRoadIdx;
		
		return 1;
	}
	
	public static int GetRoutingPOIListIndex() 
	{
		log("INaviEngine", "GetRoutingListIndex");
		return NaviJniLib.GetRoutingPOIListIndex();	
	}

	public static int GetRoutingPOIListSize() 
	{
		return NaviJniLib.GetRoutingPOIListSize();	
	}
	
	public static void setcamvoice(int voice_on)
	{
		// proc callminsg
		NaviJniLib.SetCallMsg2(NaviJniLib.CM2_SET_CCDVOICE, voice_on, 0); 
	}
	
	public static void setwarnvoice(int voice)
	{  
		// proc callminsg
		NaviJniLib.SetCallMsg2(8, voice, 0); 
		
	}
	
	public static void setwarnspeed(int plus_speed)
	{  
		// proc callminsg
		NaviJniLib.SetCallMsg2(9, plus_speed, 0); 
		
	}
	
	public static int SetCallMsg(int nMsg)
	{	
		return NaviJniLib.SetCallMsg(nMsg);
		
	}  
	
	public static void SetCallMsg2(int nMsg, int nParame, int nParame2)
	{	
		NaviJniLib.SetCallMsg2(nMsg, nParame, nParame2);
		
	}  
	
	/**
	 * Posts a copy of the city ID to the handler as message 25553. Without a handler the ID is
	 * dropped.
	 */
	public static void UIGetDragMovingCityIDCallBack(String cityID)
	{
		log("INaviEngine", "UIGetDragMovingCityIDCallBack");
		
		String idCopy = new String(cityID);
		
		NaviHandler naviHandler = (NaviHandler) NaviKing.GetNaviHandler();
		
    	if (naviHandler != null)
    	{
			naviHandler.sendMessage(naviHandler.obtainMessage(25553, idCopy));
    	}
	}

	/**
	 * Sets kernel constant 12 to 1 or 0.
	 */
	public static void AllowReRoute(boolean bAllow) 
	{ 
		NaviJniLib.SetKernalConst(bAllow ? 1 : 0, _NURO_CTRLALLOWREROUTE);
	}
	
	/**
	 * Constant IDs passed as the second argument of SetKernalConst.
	 */
	public static final int _NURO_CTRLALLOWREROUTE		   = 12;
	public static final int _NURO_NAVI_USE_TUNNEL_SIM	   = 33;
	public static int _NURO_DRAWMAP_SETGPSCOOR	   = 29;		// 0:UNUSE/1:USE	
	
	/**
	 * Calls native only when the mode differs from the cached one, and returns false without a
	 * native call otherwise. The cache is updated before the native call, so it holds the new mode
	 * even when native returns false, and a repeated call with that mode is skipped.
	 */
	public static boolean ShilftNaviThread(byte nThread)
	{ 
		boolean bResult = false;
		
		String threadString = GetShilftStirng(nThread);
		
		log("INaviEngine", "ShilftNaviThread():" + threadString);
		
		if( g_ShiftNaviThreadStatus!= nThread)
		{
			g_ShiftNaviThreadStatus = nThread;
			bResult = NaviJniLib.ShilftNaviThread(g_ShiftNaviThreadStatus);
		}
		
		return bResult; 
	}
	
	/**
	 * Builds a label for the log only; codes outside 0 to 4 give an empty string.
	 */
	static String GetShilftStirng(byte nThread)
	{
		String threadString = "";
		
		switch(nThread)
		{
			case 0:
				threadString = "NAVI_WORK";
				break;
			case 1:
				threadString = "NAVI_STOP_ALLL";
				break;
			case 2:
				threadString = "NAVI_STOP_PREDRAW";
				break;
			case 3:
				threadString = "NAVI_STOP_DRAW";
				break;
			case 4:
				threadString = "NAVI_DRAWCODEALL_STOP";
				break;
		}
		return threadString;
	}
    
    
	/**
	 * Switches the engine to mode 0 (NAVI_WORK) before sending the route start. When mode 0 is
	 * already cached, only the message is sent.
	 */
	public static void StartRouting() 
	{
		log("INaviEngine", "doemulator - StartRouting()");
		ShilftNaviThread((byte) 0);
		NaviJniLib.SetCallMsg(NaviJniLib.CM_SET_ROUTE_START); 
	 	
	} 
	
	/**
	 * Sends only the stop message; the cached thread mode is not changed.
	 */
	public static void StopRouting() 
	{
		log("INaviEngine", "doemulator - StopRouting()");
		 
		NaviJniLib.SetCallMsg(NaviJniLib.CM_SET_ROUTE_STOP); 
	}  
	
    /**
     * Native coordinates arrive in 1/100000 degrees: nLong 12150000 becomes 121.5. The result is
     * posted as message 25570, and 1 is returned whether or not a handler exists.
     */
    public static int UIGetPoiInformationCallBack(String sName, String sPhone, String sCity_Region, long nLong, long nLat)
    {
		log("INaviEngine", "UIGetPoiInformationCallBack");

		NaviHandler naviHandler = (NaviHandler) NaviKing.GetNaviHandler();

		if (naviHandler != null)
		{
			POIInfo jniPoiInfo = new POIInfo(sName, sPhone, sCity_Region, (double) nLong / 100000.0, (double) nLat / 100000.0);
			naviHandler.sendMessage(naviHandler.obtainMessage(25570, jniPoiInfo));
		}
		return 1;	
    }
	
	/**
	 * Styles 0, 1 and 2 keep their value and any other style becomes 0. The result is then sent as
	 * the SetCallMsg message code itself, so style 5 sends SetCallMsg(0).
	 */
	public static void SetMapStyle(int nStyle) 
	{
		log("INaviEngine", "setmapstyle(" + nStyle + ")");
		 
		int nMapStyle = 0;
		
		switch(nStyle)
		{
		case 0:
			nMapStyle = 0; 
			break; 
		case 1:
			nMapStyle = 1; 
			break;  
		case 2:
			nMapStyle = 2; 
			break;  
		}
		NaviJniLib.SetCallMsg(nMapStyle); 
	}

	public static void setcamdist(int idx, int dist)
	{
	}	

	public static void stopSimulat()
	{
		NaviJniLib.SetCallMsg(NaviJniLib.CM_SET_SIM_STOP);
	}
	 
	 /**
	  * Posts the draw info as message 10000 and always returns 1.
	  */
	 public static int UIGetMapDataInfoCallBack(StrDrawInfo drawInfo)
	 {
	    NaviHandler naviHandler = (NaviHandler) NaviKing.GetNaviHandler();

		if (naviHandler != null)
		{ 
			naviHandler.sendMessage(naviHandler.obtainMessage(10000, drawInfo));
		}
		
		return 1;
	 }

	public static void BackToCarPosition()
	{
		log("INaviEngine", "BackToCarPos()");
		NaviJniLib.SetCallMsg(NaviJniLib.CM_SET_MAP_BACKTOCAR);		
	}
	 
	/**
	 * The visibility string is passed to native unchanged, and the native result is returned.
	 */
	public static int setpoivisible(String vis)
	{
		log("INaviEngine", "setpoivisible(" + vis + ")");
		
		return NaviJniLib.SetPoiDisplay(vis);
	}
	
	public static void SetMapDisplayMode(int mode)
	{
		int nCtrlMsg = 0;
		int nParamx = 0;

		// DISPLAY_MODE_3D sends CM2_SET_MAP_MAPMODE_3D; DISPLAY_MODE_2D_UP and
		// DISPLAY_MODE_2D_NORTH both send CM2_SET_MAP_MAPMODE_2D with parameter 0 or 1; any other
		// mode sends message 0 with parameter 0.
		switch(mode)
		{
		case SettingsManager.DISPLAY_MODE_3D:
			nCtrlMsg = NaviJniLib.CM2_SET_MAP_MAPMODE_3D; 
			nParamx = 0;
			break; 
		case SettingsManager.DISPLAY_MODE_2D_UP:
			nCtrlMsg = NaviJniLib.CM2_SET_MAP_MAPMODE_2D; 
			nParamx = 0;
			break; 
		case SettingsManager.DISPLAY_MODE_2D_NORTH:
			nCtrlMsg = NaviJniLib.CM2_SET_MAP_MAPMODE_2D; 
			nParamx = 1;
			break; 		
		}
		
		log("INaviEngine", "setCarNaviMapMode(" + mode + "," + nParamx + ")");
		NaviJniLib.SetCallMsg2(nCtrlMsg, nParamx, 0);
	}

	/**
	 * Native values 0 and 2 form the first corner and values 1 and 3 the second, each divided as a
	 * float. For example, {12100000, 12200000, 2500000, 2600000} gives (121.0, 25.0) and (122.0,
	 * 26.0). Float keeps only about seven significant digits.
	 */
	public static MyLocation[] GetMapRect()
	{
		log("INaviEngine", "GetMapRect()");
		
		int[] rects = NaviJniLib.GetMapRect();
		
		MyLocation location[] = new MyLocation[2];
		
		location[0] = new MyLocation(rects[0] / 100000.0f, rects[2] / 100000.0f);
		location[1] = new MyLocation(rects[1] / 100000.0f, rects[3] / 100000.0f);
		
		return location;
	}
	
	public static short[] GetPoiIcon(String str){
		log("INaviEngine", "GetPoiIconJNI(" + str + ")");
		return NaviJniLib.GetPoiIcon(str);
	}
	
	/**
	 * Longitude and latitude are scaled by 100000 and truncated; count, direction flag and link ID
	 * are passed through unchanged.
	 */
	public static void SetMarkPt(MyLocation location,int count,boolean bRefGpsDir,long lLinkId)
	{
		log("INaviEngine", "SetMarkPt");
		
		double mRatio = 100000.0;
		NaviJniLib.SetRoutePoint((long)(location.lon * mRatio), (long)(location.lat * mRatio), count, bRefGpsDir ,lLinkId);

	}
	 
	/**
	 * Always uses the GPS direction, and widens the int link ID to long.
	 */
	public static void SetMarkPt(MyLocation location,int count, int lLinkId)
	{
		SetMarkPt(location, count, true, lLinkId);

	}
	public static void ClearAllMarkPt()
	{
		log("INaviEngine", "doemulator - ClearAllMarkPt");
		NaviJniLib.DeleteRoutePoint(); 
	}
	
	/**
	 * lon times the float ratio is computed in double, so the result equals scaling by 100000.0
	 * before truncation.
	 */
	public static void PassPosition(double lon,double lat)
	{
		log("INaviEngine", "SetPassPoint");
		float mRatio = 100000;
		
		NaviJniLib.PassPosition((long)(lon * mRatio),(long)(lat * mRatio));
	}
	
	/**
	 * The native resize result is only logged, not returned.
	 */
	public static void setmapsize(int x, int y) 
	{
		
		log("INaviEngine", "mapsize:setmapsize() resize- " + x + "," + y + ",proc x");
		int result = NaviJniLib.ReSize(x, y);
		log("INaviEngine", "mapsize:setmapsize() result -" + result);
		
	}
	 
	public static void SetGpsData(GPSDATA  mGps)
	{
		NaviJniLib.SetGpsData(mGps);
	} 

	/**
	 * -1 on an axis keeps its current shift. The change check runs before -1 is replaced, so (-1,
	 * -1) with a current shift of (5, 5) passes the check and sends (5, 5) again.
	 */
	public static void SetMapOffset(int shiftX, int shiftY) 
	{
		log("INaviEngine", "SetMapOffset()");

		if (shiftX != MapShiftX || shiftY != MapShiftY)
		{
			if (shiftX == -1) shiftX = MapShiftX;
			if (shiftY == -1) shiftY = MapShiftY;
			
			NaviJniLib.SetShiftCenter(shiftX, shiftY);
			MapShiftX = shiftX;
			MapShiftY = shiftY;
		}
	}
	
	public static double[] GetMinAndMaxCoor()
	{
		return NaviJniLib.GetMinAndMaxCoor();
	}

	/**
	 * Converts the position to 1/100000-degree longs and returns the native result.
	 */
	public static int SetShowIconConst(int nicontype , boolean bShow, double dx, double dy)
	{
		 
		log("INaviEngine", "SetShowIconConst(),Type:"+nicontype); 
		
		return NaviJniLib.SetShowIconConst(nicontype, bShow,(long)(dx * 100000),(long)(dy * 100000));  
	}

	/**
	 * Resets the Java map view's zoom and sets the native scale index to 3, so both sides return
	 * to the default together.
	 */
	public static void ZoomToDefualtScale()
	{ 
		log("INaviEngine", "ZoomToDefualtScale()");

		int defaultZoomIdx = 3;
		MyMapView.zoomToDefault();
		NaviJniLib.SetCallMsg2(NaviJniLib.CM2_SET_SCALE, defaultZoomIdx, 0);
	}
	
	/**
	 * Converts the pair through native ConvertCoor, then divides the results in float: 12150000
	 * gives 121.5, and larger values keep only about seven significant digits.
	 */
	public static double[] getmapxy(int x, int y){
		log("INaviEngine", "getmapxy(" + x + "," + y + ")");
		long[] result = NaviJniLib.ConvertCoor(x, y);
		double[] tran = new double[2];
		tran[0] = ((float)(result[0])/100000);
		tran[1] = ((float)(result[1])/100000);
		return tran;
	}
	
	// map rotation
	public static void setmapdeg(int nClock)
	{
		log("INaviEngine", "setmapdeg()");		
		// Rotation goes through message code 4, with nClock as its first parameter.
		NaviJniLib.SetCallMsg2(4, nClock, 0);		
	}
	
	public static void audioPlayNotify(int NotifyMsg)
	{  
	}
	
	/**
	 * Plays one clip synchronously on the calling thread and returns only after playback ends or
	 * fails.
	 */
	public static void audioPlayer(String fpath){		
		// && binds tighter than ||, so playback is skipped when the phone is off-hook with the
		// while-calling setting at 0, or whenever the VR mute flag is set.
		if (NaviKing.nPhoneState == TelephonyManager.CALL_STATE_OFFHOOK && SettingsManager.getTTSOnOffWhenCalling() == 0 || VRUtils.FLAG_USING_VR_MUTE_NAVI_TTS)
			return;

		
		FileInputStream mFISmp3Media = null;
		WAVInfo wavInfo = null;
		File soundFile = new File(fpath); 
		
		if(!bSetAudioThreadName ){ 
			Thread.currentThread().setName("SoundThread"); 
			bSetAudioThreadName = true;
		}
		 
		// Paths of two characters or fewer are ignored.
		if(fpath.length() > 2) 
		{
			final MediaPlayer mp = new MediaPlayer(); 
			try 
			{   
				boolean bReplaceWave = false;
				// Clips whose file name starts with "V_" are first looked up inside a voice pack
				// instead of being read as separate files.
				boolean bUsingBinFile = soundFile.getName().startsWith("V_")? true:false; 
				if( bUsingBinFile )
				{
					//語音方向檔：自訂語言語音時取 VR/TurnWavFile.bin，否則取同目錄下的 TalkWavFile.bin
					String BIN_WAVE_FILE_PATH = DataDirectoryHelper.VR.getVRDir(NaviKing.getInstance()) + "/" + "TurnWavFile.bin"; 
					String BIN_DEFAULT_FILE_PATH = fpath.replace(soundFile.getName(), BIN_TALKWAVE); 
					String BIN_FILE_PATH = ( NaviKing.isCustomLangVoice ? BIN_WAVE_FILE_PATH : BIN_DEFAULT_FILE_PATH ); 
				
					File waveFile = new File(BIN_FILE_PATH);
						
					if( waveFile.exists() )
					{
						// The pack is searched by the clip name up to its first dot ("V_Left.wav"
						// gives "V_Left"). The engine handle is destroyed right after the lookup,
						// and only the returned offset and length are kept.
						int hWAV = WavNtvEngine.NewWAVEngine(BIN_FILE_PATH);					
						String sz_FileName = soundFile.getName();
						String sz_FileNameNew = sz_FileName.split("\\.")[0];				
						wavInfo = WavNtvEngine.GetWAVResult2(hWAV, sz_FileNameNew.toCharArray());
						WavNtvEngine.DestroyWAVEngine(hWAV);
					}
					
					// If the pack is missing or has no entry for the clip, playback falls back to
					// the file at fpath.
					if(wavInfo != null)
						bReplaceWave = true;
					else
						bReplaceWave = false;
						
					if(bReplaceWave )		
					{
						// The player reads only the clip's byte range from the pack. The stream
						// stays open until the catch or finally block closes it.
						mFISmp3Media = new FileInputStream(new File(BIN_FILE_PATH));
						FileDescriptor fd = mFISmp3Media.getFD(); 
						mp.setDataSource(fd, wavInfo.offset, wavInfo.length);
					}
				}
				
				if(!bReplaceWave)			
					mp.setDataSource(fpath);
				
				
				// Any failure in the lookup, the data source or prepare releases the player,
				// closes the stream and returns before the semaphore is touched.
				mp.prepare();
				
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				mp.release();
				DeviceUtils.closeQuietly(mFISmp3Media);
				
				return;
			}
					
			// A one-element array lets the anonymous listener set the flag. The listener sets it
			// and calls notify while holding the player's monitor.
			final boolean[] bCompleted = new boolean[1];
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
    		{
    			@Override
    			public void onCompletion(MediaPlayer mMediaPlayerTTS)
    			{
    				synchronized (mMediaPlayerTTS)
    				{
    					bCompleted[0] = true;
    					mMediaPlayerTTS.notify();
    				}
    			}
    		});  	
	    	try
	    	{ 
	    		// Taken after prepare and before start, so a second caller blocks here until the
	    		// first clip's finally block releases the permit.
	    		smpMediaPlay.acquireUninterruptibly();
	    		    		
	    		mp.start();
	    		
	    		synchronized (mp)
	    		{
	    			// The wait loop checks the flag, so playback that finishes before the wait
	    			// starts, or a spurious wakeup, cannot leave the thread waiting forever.
	    			try 
	    			{
	    				while (!bCompleted[0]) mp.wait();
	    			}
	    			catch (Exception e)
	    			{
	    				e.printStackTrace();
	    			} 
	    		} 
	    		
	    		mp.stop(); 
	    	}
			catch (Exception e)
			{
				e.printStackTrace();	     
			}
			finally
			{ 
				// Runs on every path after the permit is taken: frees the player, gives back the
				// permit and closes the pack stream.
				mp.release();
				 
				smpMediaPlay.release();
				DeviceUtils.closeQuietly(mFISmp3Media);
			}
		}	
	}
	
	/**
	 * Requests the range in chunks of 150 and copies them, in order, into one array of length
	 * size. For size 320 the calls are (startidx, 150), (startidx+150, 150) and (startidx+300,
	 * 20). Size 0 makes one native call and returns an empty array, a negative size throws
	 * NegativeArraySizeException, and a null chunk throws NullPointerException in the copy loop.
	 */
	public static KWShowListNode[] GetKWShowListNodes(int startidx,int size) throws NullPointerException 
	{
		
		 ArrayList<KWShowListNode[]> gets = new ArrayList<KWShowListNode[]>();
		
		 KWShowListNode[] finalList = new KWShowListNode[size];
		 
		KWShowListNode[] temps = null;		 
		
		while( size > 150 )
		{
			temps = NaviJniLib.GetKWRoutingList(startidx, 150);
					
			gets.add(temps);

			size -= 150;
			
			startidx += 150;			
		}
					
		temps = NaviJniLib.GetKWRoutingList(startidx, size);
		
		gets.add(temps);
		
		int idx = 0;
		//copy list into finalList
		for( KWShowListNode[] list : gets )	{
			for( KWShowListNode node : list ){				
				finalList[idx++] = node;
			}
		}
		
		return finalList;		
	}

	// Routing PA3
	// STEP 1 : Call the native function "GetKWRoutingListSize()" to decide how much memory to alloc for the route list
		public static int GetKWRoutingListSize()
		{ 
			return NaviJniLib.GetKWRoutingListSize(); 
		} 
		
		/**
		 * Same chunking and copying as GetKWShowListNodes, using GetRoutingList.
		 */
		public static KWRoutingListNode[] GetKWRoutingList(int startidx,int size) throws NullPointerException 
		{
			ArrayList<KWRoutingListNode[]> gets = new ArrayList<KWRoutingListNode[]>();
			
			KWRoutingListNode[] finalList = new KWRoutingListNode[size];
			 
			KWRoutingListNode[] temps = null;		 
			
			while( size > 150 )
			{
				temps = NaviJniLib.GetRoutingList(startidx, 150);
				
				gets.add(temps);

				size -= 150;
				
				startidx += 150;				
			}
			
			temps = NaviJniLib.GetRoutingList(startidx, size);
			
			gets.add(temps);
			
			int idx = 0;
			//copy list into finalList
			for( KWRoutingListNode[] list : gets )
			{
				for( KWRoutingListNode node : list )
				{
					finalList[idx++] = node;
				}
			}
			
			return finalList;			
		}

	public static int GetRoutingListSize()
	{
		return NaviJniLib.GetRoutingListSize();
	}
	
	// generic variant of GetRoutingPOIList
	@SuppressWarnings("unchecked")
	public static <T> T[] GetGernicsList()
	{	 
		int nIdx = NaviJniLib.GetRoutingPOIListIndex();
		int nCount = NaviJniLib.GetRoutingPOIListSize(); 
		 
		if (nCount > 0)
		{
			ArrayList<T> gets = new ArrayList<T>();
			Object[] temps = null;		 

			while (nCount > 50)
			{
				temps = NaviJniLib.GetRoutingPOIList(nIdx, 50);
				
				for( RoutingPoiListNode r : (RoutingPoiListNode[])temps)
				{
					gets.add((T)r)	;
				}

				nCount -= 50;
				nIdx += 50;				
			}
			
			 
			temps = NaviJniLib.GetRoutingPOIList(nIdx, nCount);
			for( RoutingPoiListNode r : (RoutingPoiListNode[])temps)
			{
				gets.add((T)r);
			} 
					 
			
			gets.size();
			
			return (T[]) gets.toArray(new RoutingPoiListNode[gets.size()]); 
		}
		else
		{
			return null;
		}
	} 
	
	
//	fetch the routing POI list in packages of 50
	public static RoutingPoiListNode[] GetRoutingPOIList() throws NullPointerException
	{
	int nIdx = NaviJniLib.GetRoutingPOIListIndex();
	int nCount = NaviJniLib.GetRoutingPOIListSize();
	log("INaviEngine", "GetRoutingPOIList->pIdx:"+nIdx+",mCount:"+nCount);
	if (nCount > 0)
	{
		ArrayList<RoutingPoiListNode[]> gets = new ArrayList<RoutingPoiListNode[]>();
		RoutingPoiListNode[] finalList = new RoutingPoiListNode[nCount];
		RoutingPoiListNode[] temps = null;
		
		while (nCount > 50)
		{
			temps = NaviJniLib.GetRoutingPOIList(nIdx, 50);
			gets.add(temps);
			nCount -= 50;
			nIdx += 50;
		}
		
		temps = NaviJniLib.GetRoutingPOIList(nIdx, nCount);
		gets.add(temps);
		int idx = 0;
		//copy list into finalList
		for (RoutingPoiListNode[] list : gets)
		{
			for (RoutingPoiListNode node : list)
			{
				finalList[idx++] = node;
			}
		}
		return finalList;
	}
	else
	{
		return null;
	} 
	}
	
	/**
	 * Posts message 25569 with the error code as arg1.
	 */
	public static void RoutingResultCallBack(int errCode)
	{
		log("INaviEngine", "RoutingResultCallBack:" + errCode);
		
		NaviHandler naviHandler = (NaviHandler) NaviKing.GetNaviHandler();

		if (naviHandler != null)
			naviHandler.sendMessage(naviHandler.obtainMessage(25569, errCode, 0));
	}

	/**
	 * init calls this with speed 6.
	 */
	public static void setsimspeed(int speed)
	{
		log("INaviEngine", "setsimspeed(" + speed + ")");
		NaviJniLib.SetCallMsg2(NaviJniLib.CM2_SET_SIMSPEED, speed, 0);
	}

	public static void setroutemode(int method)
	{
		log("INaviEngine", "setroutemode(" + method + ")");
		NaviJniLib.SetRouteMethod(method);
	}
	
	/**
	 * Draws the target line twice, once in gray 168 with the flag true and once in gray 128 with
	 * the flag false. nLineType 1 selects style 2 and any other type selects style 0.
	 */
	public static void SetTargetLine(byte nLineType)
	{
		log("INaviEngine", "setdirlineok()");
		
		NaviJniLib.SetToTargetLine( 168,168,168, (byte)(nLineType==1?2:0),true);
		NaviJniLib.SetToTargetLine( 128,128,128, (byte)(nLineType==1?2:0),false);
	} 
	
	/**
	 * Negative voice types are clamped to 0 before sending.
	 */
	public static void setlangvoice(int voiceType){
		int nParamx = voiceType;

		if(nParamx < 0)
			nParamx = 0;

		NaviJniLib.SetCallMsg2(NaviJniLib.CM2_SET_LANGUAGE, nParamx, 0);
	}
	
	/**
	 * Returns a suffix for log lines, such as ",TID:12".
	 */
	public static String getTID(){
		return ",TID:"+Thread.currentThread().getId();

	}
	 
	public static void log(String pptTag, String pptMsg) 
	{
		if (DEBUG) 
		{
			Log.i(pptTag, pptMsg);
		}
	} 
	public static short[] GetTTSBuffer(char[] pszInput)
	{ 		 
		return NaviJniLib.GetTTSBuffer(pszInput); 
  	} 
	 
	/**
	 * Longitude and latitude are scaled by 100000 and truncated before the native distance query.
	 */
	public static long GetDistanceFromCurrent(long link_id, double longitude, double latitude )
	{
		float mRatio = 100000;
		return NaviJniLib.GetDistanceFromCurrent(link_id, (long)(longitude * mRatio), (long)(latitude * mRatio)); 
	}

	public static String KwRoadIDToRoadInfo(int cityCode, long kwRoadId)
	{
		return NaviJniLib.KwRoadIDToRoadInfo(cityCode, kwRoadId);
	}
 
    /**
     * Records the frame size and checks it against the map view's g_MapX and g_MapY. Only a
     * matching frame with a handler present is copied into MyMapView's shared short buffer and
     * announced as message 25550 with the width and height. The current thread is renamed on every
     * call, and exceptions are printed and swallowed.
     */
    static void proc(int ix, int iy) {
        boolean sizeMatches = true;

        try {
            mBufferWidth = ix;
            mBufferHeight = iy;
            int ix2 = NaviKing.getNaviView().g_MapX;
            int iy2 = NaviKing.getNaviView().g_MapY;

            if(ix != ix2 || iy != iy2) {
                sizeMatches = false;
            }

            Thread.currentThread().setName("NaviHandler");

            if(NaviKing.GetNaviHandler() != null && sizeMatches) {
                // Rewinds the shared buffer to index 0 before the native copy writes into it.
                MyMapView.bufferAsShort.position(0);
                NaviJniLib.getCBmp(ix, iy, MyMapView.bufferAsShort);

                // Releases a permit only when none are free, so this path never raises
                // smpResizeMap above one permit.
                if(MyMapView.smpResizeMap.availablePermits() == 0) {
                    MyMapView.smpResizeMap.release();
                }

                NaviKing.GetNaviHandler().sendMessage(
                        NaviKing
                                .GetNaviHandler()
                                .obtainMessage(
                                        25550,
                                        ix,
                                        iy));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	public static void setGpsDataByGyro(GPSDATA mGps)
	{
		NaviJniLib.SetGpsDataByGyro(mGps);
	} 
	
	//////////	Simulation  //////////
	public static void enableTunnelSim(boolean bEnable)
	{ 
		NaviJniLib.SetKernalConst( (bEnable?1:0), _NURO_NAVI_USE_TUNNEL_SIM );
	} 
	
	/**
	 * Always enables the option: the flag is fixed true, and the constant ID comes from the
	 * non-final field _NURO_DRAWMAP_SETGPSCOOR.
	 */
	public static void enableDrawRealGpsPosition()
	{
			boolean bEnable = true;
			NaviJniLib.SetKernalConst( (bEnable?1:0), _NURO_DRAWMAP_SETGPSCOOR );
	} 	
}
