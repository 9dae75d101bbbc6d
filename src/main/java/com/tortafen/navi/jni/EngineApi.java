/*
 * Forwards navigation-engine calls from the app to a remote engine service held as one static
 * EngineAidl reference, which setEngine stores and clearEngine drops. Almost every wrapper obtains
 * that reference through getEngine, which throws RemoteException when none is stored; the wrapper
 * catches it, prints the stack trace and returns a fixed fallback such as 0, false, "" or null. As
 * a result, calls made before setEngine or after clearEngine do not fail: they just yield
 * fallbacks. The nested Setting, HighwayFacilities and Search classes reach the same reference and
 * follow the same pattern. Only getCityName, MV_GetRotateAngleFor360, hasTrafficJam,
 * MV3D_SetVehicleMark and the arrow-mark helpers do any work of their own.
 */
package com.tortafen.navi.jni;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.RemoteException;
import android.view.Surface;

import com.tortafen.NaviKing;
import com.tortafen.navi.callbacks.VehicleMark;
import com.tortafen.service.EngineAidl;
import com.tortafen.service.EngineRoutingHandlerCallBack;
import com.tortafen.service.UpdateTimerCallback;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DebugLog;

import kr.co.evvovo.engine.struct.ICON_INFO;
import kr.co.evvovo.engine.struct.IPOINT;
import kr.co.evvovo.engine.struct.MAP_MATCH_RESULT_INFO;
import kr.co.evvovo.engine.struct.MAP_PICK_INFO;
import kr.co.evvovo.engine.struct.MM_IPC_CAND_INFO;
import kr.co.evvovo.engine.struct.NDB_ADMIN_INFO;
import kr.co.evvovo.engine.struct.NDB_KIND_INFO;
import kr.co.evvovo.engine.struct.NDB_POI_BODY_INFO;
import kr.co.evvovo.engine.struct.NDB_RESULT;
import kr.co.evvovo.engine.struct.POI_INFO;
import kr.co.evvovo.engine.struct.RG_GUIDE_INFO;
import kr.co.evvovo.engine.struct.RG_HIWAY_INFO;
import kr.co.evvovo.engine.struct.RG_REMAIN_INFO;
import kr.co.evvovo.engine.struct.RG_TRAFFIC_INFO;
import kr.co.evvovo.engine.struct.SIGNPOST_GUIDEINFO;
import kr.co.evvovo.engine.struct.TMC_ROUTE_INFO;
import kr.co.evvovo.engine.wrap.WrapInt;
import kr.co.evvovo.engine.wrap.WrapLong;
import kr.co.evvovo.engine.wrap.WrapString;

/**
 * Keeps no per-instance state. stopServiceForeground and several Search methods are instance
 * methods, so callers need an object to reach them even though they only touch the shared static
 * engine reference.
 */
public class EngineApi {
	
	/**
	 * Log tag used only by MV3D_SetVehicleMark. MV3D_BeginRotate logs under NaviKing.TAG instead.
	 */
	private static final String TAG = "EngineApi";
	
	/**
	 * The two flag values MV3D_SetArrowMarkOff and MV3D_SetArrowMarkOn pass to MV3D_SetArrowMark;
	 * any other int can still be passed to MV3D_SetArrowMark directly.
	 */
	public static final int ARROW_OFF = 0;
	public static final int ARROW_ON =  101;	
	
	public static int GPS_NOT_ACTIVE;
	/**
	 * Divisor for the radian-to-degree conversion in MV_GetRotateAngleFor360; this five-decimal
	 * value is used there in place of Math.PI.
	 */
	public static final double PI = 3.14159;
	
	/**
	 * The one engine handle shared by every wrapper in this class and its nested classes. It is
	 * null until setEngine runs and null again after clearEngine.
	 */
	private static EngineAidl mEngineAidl;
	
	/**
	 * Call counter for hasTrafficJam. Because it is static, every caller advances the same cycle.
	 */
	static long mTrafficCount = 0;
	/**
	 * Last answer of hasTrafficJam; it stays the same between the call that sets it and the call
	 * that clears it.
	 */
	static boolean mTrafficShow = false;
	
	/**
	 * Only checks whether a reference is stored; it does not contact the service, so true does not
	 * prove that the remote side is still answering.
	 */
	public static boolean hasEngineCreated() {
		return mEngineAidl != null;
	}
	
	/**
	 * Passing null here has the same effect as clearEngine, and every later wrapper call falls
	 * back to its default.
	 */
	public static void setEngine(EngineAidl engineService) {
		mEngineAidl = engineService; 
	}
	
	/**
	 * Only drops the local reference. It does not stop the service; stopEngineService is the call
	 * for that.
	 */
	public static void clearEngine() {
		mEngineAidl = null; 
	}
		
	/**
	 * Throwing RemoteException instead of returning null lets each wrapper's existing catch treat
	 * a missing engine like a failed remote call, so callers get the fallback value rather than a
	 * NullPointerException.
	 */
	public static EngineAidl getEngine() throws RemoteException {
		if (mEngineAidl == null)
			throw new RemoteException();
		return mEngineAidl;
	}
	
	/**
	 * The hasEngineCreated guard makes a missing engine return 0 without printing a stack trace.
	 * defaultValue is only forwarded to the engine, so with no engine, or on a RemoteException,
	 * the caller gets 0 rather than defaultValue.
	 */
	public static int ApiProxy_getInteger(int key, int defaultValue) {
		if(!hasEngineCreated()) return 0;
		try {
			return getEngine().apiProxyGetInteger(key, defaultValue);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Same quiet guard as ApiProxy_getInteger: with no engine the value is dropped and nothing is
	 * logged.
	 */
	public static void ApiProxy_setFloat(int key, float value) {
		if(!hasEngineCreated()) return;
		try {
			getEngine().apiProxySetFloat(key, value);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Has no hasEngineCreated guard, so a missing engine goes through getEngine's RemoteException,
	 * prints a trace and returns 0. As in ApiProxy_getInteger, defaultValue is not what comes back
	 * then.
	 */
	public static float ApiProxy_getFloat(int key, float defaultValue) {
		try {
			return getEngine().apiProxyGetFloat(key, defaultValue);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * With no engine the command is dropped after a stack trace; the caller cannot tell whether it
	 * ran.
	 */
	public static void ApiProxy_execute(int command) {
		try {
			getEngine().apiProxyExecute(command);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns an empty string, not defaultValue and not null, when the engine is missing or the
	 * call fails.
	 */
	public static String ApiProxy_getString(int key, String defaultValue) {
		try {
			return getEngine().apiProxyGetString(key, defaultValue);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * The timer count lives in the engine service. This method, setTimerCount and addTimerCount
	 * all read or change that remote value, and 0 is returned when it cannot be read.
	 */
	public static int getTimerCount() {
		try {
			return getEngine().getTimerCount();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 0;
    }
	
	/**
	 * Forwards to the same uiOnTouch remote method as UI_OnTouch, with the four ints in the order
	 * given. Only the parameter names differ between the two wrappers.
	 */
	public static void onUiTouch(int action, int x, int y, int velocity) {
		try {
			getEngine().uiOnTouch(action, x, y, velocity);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	
	}
	
	
	/**
	 * Hands the platform Location object to the engine as is; a missing engine silently drops the
	 * fix.
	 */
	public static void GPS_Android_SetInfo(Location loc){
		try {
			getEngine().gpsAndroidSetInfo(loc);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A result of 0 covers both an engine answer of 0 and an unreachable engine; the two cannot be
	 * told apart here.
	 */
	public static int getTtsError(int voiceData){
		try {
			return getEngine().getTtsError(voiceData);
		} catch (RemoteException e) {
			e.printStackTrace();
		} 
    	return 0;
	}
	
	
	/**
	 * Overwrites the remote counter that getTimerCount reads and addTimerCount increments.
	 */
	public static void setTimerCount(int count) {
		try {
			getEngine().setTimerCount(count);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * The value is an int, not a boolean; getIsActive reads it back and returns 0 when the engine
	 * is unreachable.
	 */
	public static void setIsActive(int isActive) {
		try {
			getEngine().setIsActive(isActive);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Always sends 0 to setGpsActiveState and does not read or change the GPS_NOT_ACTIVE field.
	 */
	public static void setGpsNotActive () {
		try {
			getEngine().setGpsActiveState(0);	
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * The callback object is passed to the engine service, which holds it on its side.
	 * clearHandler is the only other handler call in this class and takes no argument.
	 */
	public static void setTimerHandler(UpdateTimerCallback h) {
        try {
        	getEngine().setTimerHandler(h);
        } catch (RemoteException e) {
        	e.printStackTrace();
        }
    }	
	
	public static void clearHandler() {
		try {
			getEngine().clearHandler();
        } catch (RemoteException e) {
        	e.printStackTrace();
        }
	}
	
	/**
	 * Increments the count on the engine side; nothing is counted locally, so with no engine the
	 * step is lost.
	 */
	public static void addTimerCount(){
		try {
			getEngine().addTimerCount();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public static int getIsActive() {
		try {
			return getEngine().getIsActive();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 0;
    }
	
	/**
	 * Returns whatever int the engine reports, or 0 when no engine is reachable.
	 */
	public static int countDownIsActive() {
		try {
			return getEngine().countDownIsActive();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 0;
    }
	
	
	/**
	 * Falls back to false, so an unreachable engine reads as unlocked.
	 */
	public static boolean getIsTimerLock() {
		try {
			return getEngine().getIsTimerLock();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	return false;
	}		
	
	/**
	 * Sets the lock flag that getIsTimerLock reads back from the engine.
	 */
	public static void setTimerLock(boolean isLock) {
		try {
			getEngine().setTimerLock(isLock);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Falls back to false when the engine is unreachable.
	 */
	public static boolean getIsNowTimeProc() {
		try {
			return getEngine().getIsNowTimeProc();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	return false;
	}
	
	/**
	 * Sets the flag that getIsNowTimeProc reads back from the engine.
	 */
	public static void setIsNowTimeProc(boolean isProc) {
		try {
			getEngine().setIsNowTimeProc(isProc);
		} catch (RemoteException e) {
			e.printStackTrace();
		}		
    }
	
	/**
	 * Looks up the administrative name at the current car position. When SYS_GetCarPos yields
	 * null, either because the engine is unreachable or because it has no position, the method
	 * returns "" without asking for a name. Otherwise it relies on ADMIN_GetName having the engine
	 * write into the holder, whose value is then returned. For example, with a car at (x, y) the
	 * call becomes ADMIN_GetName(x, y, name) and the result is name.value.
	 */
	public static String getCityName() {
		IPOINT pos = SYS_GetCarPos();
		WrapString name = new WrapString();
		if(pos != null){
			ADMIN_GetName(pos.x, pos.y, name);
		}else{
			name = new WrapString("");
		}
		return name.value;
		
    }
	
	/**
	 * Takes the same integer map coordinates that SYS_GetCarPos returns, as getCityName shows. On
	 * failure the holder is left as passed in.
	 */
	public static void ADMIN_GetName(int x, int y, WrapString name) {
		try {
			getEngine().adminGetName(x, y, name);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Falls back to false, so an unreachable engine reads as voice guidance switched off.
	 */
	public static boolean SYS_IsUseVoiceGuide(){
		try {
			return getEngine().sysIsUseVoiceGuide();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static void SYS_SetUseVoiceGuide(boolean isUse){
		try {
			getEngine().sysSetUseVoiceGuide(isUse);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * This and RG_IsHiway both fall back to false, so a missing engine reads as not being on a
	 * highway.
	 */
	public static boolean RG_IsHiwayOrJC() {
        try {
        	return getEngine().rgIsHiwayOrJC();
        } catch (RemoteException e) {
        	e.printStackTrace();
        }
    	return false;
	}
	
	public static boolean RG_IsHiway() {
		try {
			return getEngine().rgIsHiway();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	return false;
	}
	
	/**
	 * Passes the path string on unchanged; a missing engine drops the reload after a stack trace.
	 */
	public static void SYS_ReloadSNDData(String path){
		try {
			getEngine().sysReloadSndData(path);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks the engine for the text's speech data as bytes and converts them to shorts with
	 * AppUtils.bData2sData. A RemoteException or a NullPointerException raised during either step
	 * ends in null, so callers must check for null before playing the samples.
	 */
	public static short[] SND_GetTTSBuffer(String ttsText){
		try {
			byte[] buffer = getEngine().sndGetTtsBuffer(ttsText);
			return AppUtils.bData2sData(buffer);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns 1 rather than 0 when the engine is unreachable or a NullPointerException occurs, so
	 * callers that treat 0 as success see a failure. The offset and size holders are handed to the
	 * engine unchanged.
	 */
	public static int getGsdOffset(String gsdPath, int index, WrapLong offset, WrapLong size){
		try {
			return getEngine().getGsdOffset(gsdPath, index, offset, size);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return 1;
	}
	
	/**
	 * This and the next few sound, GPS-log and camera wrappers also catch NullPointerException
	 * thrown during the call, ending with the same silent no-op as a remote failure.
	 */
	public static void SND_SetResPrefix(String resPrefix){
		try {
			getEngine().sndSetResPrefix(resPrefix);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	public static void SND_SetCapkey(String capkey){
		try {
			getEngine().sndSetCapkey(capkey);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The path is forwarded as is. GPS_LogEnd is the matching call that takes no path.
	 */
	public static void GPS_LogStart(String path){
		try {
			getEngine().gpsLogStart(path);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	public static void GPS_LogEnd(){
		try {
			getEngine().gpsLogEnd();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns false when the engine is unreachable; the x, y and name holders are then not filled
	 * by this wrapper.
	 */
	public static boolean SYS_GetMidPos(int index, WrapInt x, WrapInt y, WrapString name){
		try {
			return getEngine().sysGetMidPos(index, x, y, name);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * The load result comes from the engine, and false is returned after either exception.
	 * NET_CloseExtendCamera is the matching close call.
	 */
	public static boolean NET_LoadExtendCamera(String path){
		try {
			return getEngine().netLoadExtendCamera(path);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static void NET_CloseExtendCamera(){
		try {
			getEngine().netCloseExtendCamera();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns 0.0 on failure, which cannot be told apart from a real zero-length part.
	 */
	public static double RG_GetPartLength(int index){
		try {
			return getEngine().rgGetPartLength(index);
		} catch (RemoteException e) {
			e.printStackTrace();
		} 
		return 0;
	}
	
	/**
	 * Takes an index like RG_GetPartLength and returns 0 on failure.
	 */
	public static int RG_GetPartNum(int index){
		try {
			return getEngine().rgGetPartNum(index);
		} catch (RemoteException e) {
			e.printStackTrace();
		} 
		return 0;
	}
	
	/**
	 * rgInfo is handed to the engine together with the distance and the two mode flags. false is
	 * returned when the engine cannot be reached.
	 */
	public static boolean RG_GetGuideInfo(int uiDistance, RG_GUIDE_INFO rgInfo, boolean isSimulateMode, boolean isTtsMute) {
		try {
			return getEngine().rgGetGuideInfo(uiDistance, rgInfo, isSimulateMode, isTtsMute);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * The result struct is passed through; nothing is returned, so a failed call leaves the struct
	 * as the caller built it.
	 */
	public static void MM_GetResult(MAP_MATCH_RESULT_INFO pMMResult) {
		try {
			getEngine().mmGetResult(pMMResult);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Converts a screen distance to map units on the engine side; 0.0 comes back when the engine
	 * is missing.
	 */
	public static double MV_Scr2MapWidth(int screenDistance) {
		try {
			return getEngine().mvScr2MapWidth(screenDistance);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Returns the engine's int result for the given road class, and 0 when unreachable, which
	 * reads the same as no candidates.
	 */
	public static int IPC_GetCandidates(MM_IPC_CAND_INFO[] intersectionInfo, int roadClass) {
		try {
			return getEngine().ipcGetCandidates(intersectionInfo, roadClass);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * changeIdx is forwarded unchecked; any range check happens on the engine side.
	 */
	public static void IPC_ChangeRoad(int changeIdx) {
		try {
			getEngine().ipcChangeRoad(changeIdx);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Falls back to 0.0f when the engine is unreachable.
	 */
	public static float SYS_SearchRoadMileageNumber_CurrentPos() {
		try {
			return getEngine().sysSearchRoadMileageNumberCurrentPos();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * This and UI_GetJunctionDrawDistance return 0 on failure, like a distance of zero.
	 */
	public static int UI_GetJunctionViewDistance() {
		try {
			return getEngine().uiGetJunctionViewDistance();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public static int UI_GetJunctionDrawDistance() {
		try {
			return getEngine().uiGetJunctionDrawDistance();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Returns the engine service's reported pid, or 0 when no engine is set.
	 */
	public static int getPid(){
		try {
			return getEngine().getPid();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Asks the engine to stop but leaves the stored reference in place; call clearEngine as well
	 * if later wrappers should fall back quietly.
	 */
	public static void stopEngineService(){
		try {
			getEngine().stopEngineService();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike its neighbours this is an instance method, so it needs an EngineApi object even
	 * though it only uses the static reference.
	 */
	public void stopServiceForeground(){
		try {
			getEngine().stopServiceForeground();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public static void setToForeground(){
		try {
			getEngine().setToForeground();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the engine's image bytes, or null when it is unreachable.
	 */
	public static byte[] getEntryBitmap(){
		try {
			return getEngine().getEntryBitmap();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * The bitmap goes to the engine, which returns the copy; null is returned on failure.
	 */
	public static Bitmap getBitmapCopy(Bitmap bitmap){
		try {
			return getEngine().getBitmapCopy(bitmap);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Also catches NullPointerException during the call and reports false then, so a failed check
	 * reads as no engine present.
	 */
	public static boolean hasSoftMobileEngine(){
		try {
			return getEngine().hasSoftMobileEngine();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * With no engine stored, getEngine throws and this returns false, so it also reads as not
	 * initialised.
	 */
	public static boolean hasInit(){
		try {
			return getEngine().hasInit();
		} catch (RemoteException e) {
			e.printStackTrace();
			
		}
		return false;
	}
	
	/**
	 * flag and reset are forwarded unchanged; the method has no return value to confirm the
	 * result.
	 */
	public static void GUIDE_EnableADNavi(int flag, boolean reset) {
		try {
			getEngine().guideEnableAdNavi(flag,reset);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Falls back to false when the engine cannot be reached.
	 */
	public static boolean GUIDE_GetADICON(int adicon) {
		try {
			return getEngine().guideGetAdIcon(adicon);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * mode and the traffic array are forwarded together; false comes back on failure as well as
	 * from the engine.
	 */
	public static boolean RG_SetGuideTrafficInfo(int mode,RG_TRAFFIC_INFO[] pTrafficInfo) {
		try {
			return getEngine().rgSetGuideTrafficInfo(mode,pTrafficInfo);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * This and MV3D_IsCanZoomOut fall back to false, so an unreachable engine reports that neither
	 * zoom direction is possible.
	 */
	public static boolean MV3D_IsCanZoomIn(){
		try {
			return getEngine().mv3dIsCanZoomIn();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static boolean MV3D_IsCanZoomOut(){
		try {
			return getEngine().mv3dIsCanZoomOut();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Zooms on the engine side; no level is returned, so MV_GetZoomInfo is the way to read the
	 * result.
	 */
	public static void UI_ZoomIn(){
		try {
			getEngine().uiZoomIn();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public static void UI_ZoomOut(){
		try {
			getEngine().uiZoomOut();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns 0 on failure, like no distance travelled.
	 */
	public static int RG_GetPastDist() {
		try {
			return getEngine().rgGetPastDist();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * The boolean is forwarded as the car-draw flag; a missing engine leaves the engine's mode as
	 * it was.
	 */
	public static void MV3D_SetDisplayCarMode(boolean isDraw) {
		try {
			getEngine().mv3dSetDisplayCarMode(isDraw);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Both holders are passed to the engine in the order given; failure leaves them untouched.
	 */
	public static void MV_GetExtViewSize(WrapInt xMin, WrapInt xMax) {
		try {
			getEngine().mvGetExtViewSize(xMin, xMax);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns an int status, or 0 on failure.
	 */
	public static int GUIDE_Underpass_IsOkay() {
		try {
			return getEngine().guideUnderpassIsOkay();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * The size, width and height holders go to the engine together with the object number; on
	 * failure the result is null and the holders are not set here.
	 */
	public static byte[] GUIDE_Underpass_GetNextImage(int objNo, WrapInt size, WrapInt w, WrapInt h) {
		try {
			return getEngine().guideUnderpassGetNextImage(objNo, size, w, h);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * The flag is forwarded unchanged.
	 */
	public static void MV3D_SetTMCEnable(boolean isDriven){
		
		try {
			getEngine().mv3dSetTmcEnable(isDriven);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Both ints go to the engine as given; no range check is done here.
	 */
	public static void RG_DemoScroll(int scrollDist, int setBackwardMax) {
		try {
			getEngine().rgDemoScroll(scrollDist, setBackwardMax);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * This and CPF_Reset send a reset with no arguments; a missing engine turns each into a silent
	 * no-op.
	 */
	public static void LANE_Reset() {
		try {
			getEngine().laneReset();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
	
	public static void CPF_Reset() {
		try {
			getEngine().cpfReset();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Returns the engine's int reply, or 0 when the engine is unreachable, which cannot be told
	 * apart from a real 0 reply.
	 */
	public static int SYS_SetExtMode(int mode) {
		try {
			return getEngine().sysSetExtMode(mode);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static int SYS_GetExtMode() {
		try {
			return getEngine().sysGetExtMode();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	
	/**
	 * Converts MV_GetRotateAngle's radian value to degrees, truncates it toward zero, wraps it
	 * with Java's sign-keeping remainder and negates it, so results stay strictly between -360 and
	 * 360. Example: 7.0 gives 1260 / 3.14159 ≈ 401.07, truncated to 401, remainder 41, result -41.
	 * For -1.0: ≈ -57.30, truncated to -57, remainder -57, result 57. An unreachable engine yields
	 * 0 degrees.
	 */
	public static int MV_GetRotateAngleFor360(){
		
		Double angle = MV_GetRotateAngle() * 180 / PI;
		
		int angle360 = -(angle.intValue() % 360);
		
		return angle360;
	}
	
	/**
	 * Returns the raw angle as a double, or 0.0 on failure; MV_GetRotateAngleFor360 builds on this
	 * value.
	 */
	public static double MV_GetRotateAngle() {
		try {
			return getEngine().mvGetRotateAngle();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * Returns nothing; a missing engine leaves the camera as it was.
	 */
	public static void MV_SetCameraNormal(){
		try {
			getEngine().mvSetCameraNormal();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Returns the engine's boolean, or false when no engine is reachable.
	 */
	public static boolean UI_GoCurrent() {
		try {
			return getEngine().uiGoCurrent();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * The number of seconds is forwarded as an int unchanged.
	 */
	public static void SYS_PauseAutoLevel(int sec){
		try {
			getEngine().sysPauseAutoLevel(sec);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Falls back to false. IPC_FindNearRoad is the int-returning call that follows it.
	 */
	public static boolean IPC_HasNearRoad(){
		try {
			return getEngine().ipcHasNearRoad();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns 0 on failure.
	 */
	public static int IPC_FindNearRoad(){
		try {
			return getEngine().ipcFindNearRoad();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Returns an empty string, not null, on failure, so callers can display it directly.
	 */
	public static String getCurrentRoadName(){
		try {
			return getEngine().getCurrentRoadName();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Takes no arguments and clears state on the engine side.
	 */
	public static void IPC_Clear() {
		try {
			getEngine().ipcClear();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns 0 on failure, which reads like zero remaining distance.
	 */
	public static int GUIDE_GetEntryRemainDist(){
		try {
			return getEngine().guideGetEntryRemainDist();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * rInfo is handed to the engine; false is returned on failure.
	 */
	public static boolean RG_GetRemainInfo(RG_REMAIN_INFO rInfo) {
		try {
			return getEngine().rgGetRemainInfo(rInfo);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns the engine's value, or 0 on failure; MV3D_SetZf is the matching setter.
	 */
	public static int MV3D_GetZf() {
		try {
			return getEngine().mv3dGetZf();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * Falls back to false.
	 */
	public static boolean RG_IsEndTouchDown() {
		try {
			return getEngine().rgIsEndTouchDown();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Takes an int and returns an int count, 0 on failure. GUIDE_GetCurrSignpostInfoAt takes a
	 * SIGNPOST_GUIDEINFO with a parameter of the same name.
	 */
	public static int GUIDE_GetCurrSignpostInfoCount(int resultCount){
		try {
			return getEngine().guideGetCurrSignpostInfoCount(resultCount);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Takes the same three ints as SYS_GetRoadId and returns "" on failure.
	 */
	public static String SYS_GetRoadName(int proc,int laneNo, int ppCnt){
		try {
			return getEngine().sysGetRoadName(proc, laneNo, ppCnt);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Same arguments as SYS_GetRoadName; returns 0 on failure.
	 */
	public static int SYS_GetRoadId(int proc,int laneNo, int ppCnt){
		try {
			return getEngine().sysGetRoadId(proc, laneNo, ppCnt);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * signPost is passed to the engine; nothing is returned, so failure leaves the struct as
	 * given.
	 */
	public static void GUIDE_GetCurrSignpostInfoAt(int resultCount,SIGNPOST_GUIDEINFO signPost){
		try {
			getEngine().guideGetCurrSignpostInfoAt(resultCount, signPost);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Does the same as Setting.SYS_GetUsingRoadSign: both call sysGetUsingRoadSign and fall back
	 * to false.
	 */
	public static boolean SYS_GetUsingRoadSign() {
		try {
			return getEngine().sysGetUsingRoadSign();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * This and UI_GetDisplayCPF_Type and UI_GetDisplayCPF_Limit each return 0 on failure.
	 */
	public static int UI_GetDisplayCPF_Dist(){
		try {
			return getEngine().uiGetDisplayCpfDist();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Does not consult the engine: it cycles a static counter so the answer toggles by call count.
	 * From a fresh state, calls 1 to 4 return false. Call 5 hits count % 5 == 0 and sets the flag.
	 * Calls 6 to 9 keep it. Call 10 has the flag set with count % 10 == 0, so it resets the count
	 * to 0 and returns false. The next call counts as 1 again, so every 10 calls give five true
	 * answers.
	 */
	public static boolean hasTrafficJam(){
		
		mTrafficCount += 1;
		
		if (mTrafficShow && mTrafficCount %10 == 0) {
			mTrafficCount = 0;
			mTrafficShow = false;
		}else if (mTrafficCount %5 == 0) {
			mTrafficShow = true;
		}
		
		return mTrafficShow;
	}
	
	
	public static int UI_GetDisplayCPF_Type(){
		try {
			return getEngine().uiGetDisplayCpfType();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public static int UI_GetDisplayCPF_Limit(){
		try {
			return getEngine().uiGetDisplayCpfLimit();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * The hasEngineCreated guard returns false quietly when no engine is stored, without a stack
	 * trace.
	 */
	public static boolean SYS_ResetRPPos(int uiInitFlag,boolean IsResetUI) {
		if(!hasEngineCreated()) return false;
		try {
			return getEngine().sysResetRpPos(uiInitFlag, IsResetUI);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Takes the engine's integer map coordinates; SYS_CalcDistanceWithWGS84 is the
	 * double-coordinate variant. Both return 0 on failure.
	 */
	public static int SYS_CalcDistance(int x1, int y1, int x2, int y2) {
		try {
			return getEngine().sysCalcDistance(x1, y1, x2, y2);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public static int SYS_CalcDistanceWithWGS84(double x1, double y1, double x2, double y2) {
		try {
			return getEngine().sysCalcDistanceWithWgs84(x1, y1, x2, y2);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * The result struct goes to the engine along with the road link and boundary coordinates;
	 * false on failure.
	 */
	public static boolean TMC_FindInRouteByRoadId(int roadLink, double boundaryLineLng, double boundaryLineLat, TMC_ROUTE_INFO lpRouteInfo) {
		try {
			return getEngine().tmcFindInRouteByRoadId(roadLink, boundaryLineLng, boundaryLineLat, lpRouteInfo);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns the engine's point, or null on failure, so callers must check before reading x and
	 * y.
	 */
	public static IPOINT NET_FindLinkPosWithRoadId(int roadID, int x, int y) {
		try {
			return getEngine().netFindLinkPosWithRoadId(roadID, x, y);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Unlike its neighbours this lets RemoteException escape, including the one getEngine throws
	 * when no engine is stored, so callers must catch it.
	 */
	public static void SYS_SetCarPos(int x, int y) throws RemoteException  {
		getEngine().sysSetCarPos(x, y);
	}
	
	/**
	 * Catches the failure itself, unlike SYS_SetCarPos.
	 */
	public static void SYS_SetCarPos_ForSearch(int x, int y) {
		try {
			getEngine().sysSetCarPosForSearch(x, y);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Width and height are forwarded unchanged.
	 */
	public static void MVR_SetScreenSize(int w, int h) {
		try {
			getEngine().mvrSetScreenSize(w, h);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Forwards both ints as given; no level check is done here.
	 */
	public static void MVR_SetZoom(int idx, int zoomLevel) {
		try {
			getEngine().mvrSetZoom(idx, zoomLevel);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Float screen coordinates are forwarded unchanged.
	 */
	public static void MV3D_SetScreenCenter(float xScr, float yScr) {
		try {
			getEngine().mv3dSetScreenCenter(xScr, yScr);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public static void MV3D_SetPixelPerCentimeter(float pixels) {
		try {
			getEngine().mv3dSetPixelPerCentimeter(pixels);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The resolution int is forwarded unchanged.
	 */
	public static void SYS_SetResolution(int resolution) {
		try {
			getEngine().sysSetResolution(resolution);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This and MV3D_SetHeadingup take no arguments and set the map orientation on the engine side.
	 */
	public static void MV3D_SetNorthup() {
		try {
			getEngine().mv3dSetNorthup();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public static void MV3D_SetHeadingup() {
		try {
			getEngine().mv3dSetHeadingup();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The angle is forwarded as a double unchanged.
	 */
	public static void MV3D_SetTrans(double angle) {
		try {
			getEngine().mv3dSetTrans(angle);
		} catch (RemoteException e) {
			e.printStackTrace();
			
		}
	}
	/**
	 * Overload taking two int screen coordinates, sent to uiOnRotate. A call with two int
	 * arguments always resolves here rather than to the angle overload.
	 */
	public static void UI_OnRotate(int xScr, int yScr) {
		try {
			getEngine().uiOnRotate(xScr, yScr);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Overload sent to uiOnRotateAngle. It is only chosen when the second argument is a double,
	 * for example UI_OnRotate(mode, 30.0).
	 */
	public static void UI_OnRotate(int mode, double rot) {
		try {
			getEngine().uiOnRotateAngle(mode, rot);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Logs before forwarding the start point; MV3D_EndRotate takes no arguments.
	 */
	public static void MV3D_BeginRotate(int xScr, int yScr) {
		DebugLog.logDebug(NaviKing.TAG,"MV3D_BeginRotate");
		try {
			getEngine().mv3dBeginRotate(xScr, yScr);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public static void MV3D_EndRotate() {
		try {
			getEngine().mv3dEndRotate();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the engine's int speed, or 0 on failure.
	 */
	public static int MM_GetCurrentRoadSpeed() {
		try {
			return getEngine().mmGetCurrentRoadSpeed();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Passes the position, flag and both strings unchanged.
	 */
	public static void SYS_SetSearchPos(int inx, int iny, int flag, String k_ID, String rgc){
		try {
			getEngine().sysSetSearchPos(inx, iny, flag, k_ID, rgc);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public static void SYS_PauseMoveCenter() {
		try {
			getEngine().sysPauseMoveCenter();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Returns the engine's int for the picked screen point, or 0 on failure. The parking-lot and
	 * gas-station pick calls behave the same way.
	 */
	public static int MV3D_GetSearchResultOnPick(int nx,int ny) {
		try {
			return getEngine().mv3dGetSearchResultOnPick(nx, ny);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public static void MV3D_ZoomAllSearchMark() {
		try {
			getEngine().mv3dZoomAllSearchMark();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public static void MV3D_ZoomAllParkingLotMark() {
		try {
			getEngine().mv3dZoomAllParkingLotMark();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
		
	public static void MV3D_ClearParkingLotMark() {
		try {
			getEngine().mv3dClearParkingLotMark();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * All six values go to the engine unchanged; MV3D_ClearParkingLotMark is the matching clear
	 * call.
	 */
	public static void MV3D_AddParkingLotMark(int xpos, int ypos, int width, int height, boolean hide_flag, int bt_image_index){
		try {
			getEngine().mv3dAddParkingLotMark(xpos, ypos, width, height, hide_flag, bt_image_index);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public static int MV3D_GetParkingLotResultOnPick(int nx,int ny) {
		try {
			return getEngine().mv3dGetParkingLotResultOnPick(nx, ny);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	
	public static void MV3D_ClearSearchMark() {
		try {
			getEngine().mv3dClearSearchMark();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * The panning flag is forwarded unchanged.
	 */
	public static void MV3D_SetPanning(boolean bstatus) {
		try {
			getEngine().mv3dSetPanning(bstatus);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public static void MV3D_ClearFlag() {
		try {
			getEngine().mv3dClearFlag();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds one mark per call; MV3D_ClearSearchMark and MV3D_ZoomAllSearchMark act on the marks
	 * added this way.
	 */
	public static void MV3D_AddSearchMark(int mark_x, int mark_y, int nCode, boolean breserved) {
		try {
			getEngine().mv3dAddSearchMark(mark_x, mark_y, nCode, breserved);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds one gas-station mark per call; MV3D_ClearGasStationMark is the matching clear call.
	 */
	public static void MV3D_AddGasStationMark(int xpos, int ypos, int opacity, int num, boolean isNextDrawShow){
		try {
			getEngine().mv3dAddGasStationMark(xpos, ypos, opacity, num, isNextDrawShow);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public static int MV3D_GetGasStationResultOnPick(int nx,int ny) {
		try {
			return getEngine().mv3dGetGasStationResultOnPick(nx, ny);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public static void MV3D_ClearGasStationMark() {
		try {
			getEngine().mv3dClearGasStationMark();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public static void MV3D_ZoomAllGasStationMark() {
		try {
			getEngine().mv3dZoomAllGasStationMark();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the engine's int mark for the flag, or 0 on failure.
	 */
	public static int MV3D_GetVehicleMark(int flag) {
        try {
			return getEngine().mv3dGetVehicleMark(flag);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 0;
    }
	
	/**
	 * A null style is logged and the engine is not called. Otherwise style.resolveMarkId gives the
	 * int sent to the engine, and that value is logged together with the flag first.
	 */
	public static void MV3D_SetVehicleMark(int flag, VehicleMark style) {
		
		if(style == null){
			DebugLog.logDebug(TAG, "MV3D_SetVehicleMark:VehicleStyle is null");
			return;
		}else{
			int mark = style.resolveMarkId();
			DebugLog.logDebug(TAG, "MV3D_SetVehicleMark:"+flag +","+mark);
			try {
				getEngine().mv3dSetVehicleMark(flag, mark);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
    }
	
	/**
	 * A null result means either an unreachable engine or a null engine reply. getCityName treats
	 * both the same way.
	 */
	public static IPOINT SYS_GetCarPos(){
		try {
			return getEngine().sysGetCarPos();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns the engine's int array, or null on failure.
	 */
	public static int[] GUIDE_GetCurrentLaneInfo(){
		try {
			return getEngine().guideGetCurrentLaneInfo();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns the engine's int for the guide index, or 0 on failure.
	 */
	public static int CAMERA_IsSound(int nGuideIndex) {
		try {
			return getEngine().cameraIsSound(nGuideIndex);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 0;
    }
	
	/**
	 * Guarded by hasEngineCreated, so a missing engine drops the setting quietly.
	 */
	public static void CAMERA_SetSound(int nGuideIndex, int nOnOff) {
		if(!hasEngineCreated()) return ;
		try {
			getEngine().cameraSetSound(nGuideIndex, nOnOff);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Same remote call as onUiTouch; u1 and u2 arrive there as its third and fourth arguments.
	 */
	public static void UI_OnTouch(int xScr, int yScr, int u1, int u2) {
		try {
			getEngine().uiOnTouch(xScr, yScr, u1, u2);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * All six ints are forwarded in order.
	 */
	public static void GPS_Android_setSatellite(int sb,int ps1,int ps2,int ps3,int ps4,int flag) {
		try {
			getEngine().gpsAndroidSetSatellite(sb, ps1, ps2, ps3, ps4, flag);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * stPOIInfo is passed to the engine with the three ints; false on failure.
	 */
	public static boolean MV_GetPickOnMap(int u1, int u2, int u3, MAP_PICK_INFO stPOIInfo) {
		try {
			return getEngine().mvGetPickOnMap(u1, u2, u3, stPOIInfo);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	return false;
    }
	
	public static void MV3D_OnMouseMove(int xScr, int yScr) {
		try {
			getEngine().mv3dOnMouseMove(xScr, yScr);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public static void MV3D_OnMouseDown(int u1, int u2) {
		try {
			getEngine().mv3dOnMouseDown(u1, u2);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The three holders go to the engine unchanged; failure leaves them as given.
	 */
	public static void MV_GetZoomInfo(WrapInt u1, WrapInt u2, WrapInt u3) {
		try {
			getEngine().mvGetZoomInfo(u1, u2, u3);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The Surface and its size go to the engine; this and the created and destroyed wrappers are
	 * simply forwarded as the caller invokes them.
	 */
	public static void MV3D_OnSurfaceChanged(Surface surface, int width, int height) {
		try {
			getEngine().mv3dOnSurfaceChanged(surface, width, height);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public static void MV3D_OnSurfaceCreated(Surface surface) {
		try {
			getEngine().mv3dOnSurfaceCreated(surface);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public static void MV3D_OnSurfaceDestroyed(Surface surface) {
		try {
			getEngine().mv3dOnSurfaceDestroyed(surface);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Two floats go to mvOnScale unchanged.
	 */
	public static void MV_OnScale(float xScr, float yScr) {
        try {
			getEngine().mvOnScale(xScr, yScr);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Setter paired with MV3D_GetZf.
	 */
	public static void MV3D_SetZf(int divider) {
        try {
			getEngine().mv3dSetZf(divider);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Each of these view setters takes no arguments; the ForZoom variants are separate remote
	 * calls from the plain ones.
	 */
	public static void MV3D_SetStandardViewForZoom() {
        try {
			getEngine().mv3dSetStandardViewForZoom();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
	
	public static void MV3D_SetStandardView() {
        try {
			getEngine().mv3dSetStandardView();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
	
	public static void MV3D_SetMixViewForZoom() {
        try {
			getEngine().mv3dSetMixViewForZoom();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
	
	public static void MV3D_SetMixView() {
        try {
			getEngine().mv3dSetMixView();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
	
	public static void MV3D_SetDriveViewForZoom() {
        try {
			getEngine().mv3dSetDriveViewForZoom();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
	
	public static void MV3D_SetDriveView() {
        try {
			getEngine().mv3dSetDriveView();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * The group int is forwarded; RG_GuideRemoveAll takes none.
	 */
	public static void RG_GuideRemove(int group) {
		try {
			getEngine().rgGuideRemove(group);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
	
	public static void RG_GuideRemoveAll() {
        try {
			getEngine().rgGuideRemoveAll();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * The wait flag is forwarded unchanged.
	 */
	public static void MV3D_WaitRendering(boolean isWait){
		
		try {
			getEngine().mv3dWaitRendering(isWait);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		 
	}
	
	/**
	 * All options and the result holder nResultRp go to the engine; false covers both an engine
	 * refusal and an unreachable engine.
	 */
	public static boolean UI_RoutePlan(boolean isHiwayFirst, boolean isSimulation, boolean isUnderPass, int timeSec, WrapInt nResultRp, boolean isTheSame) {
		try {
			return getEngine().uiRoutePlan(isHiwayFirst, isSimulation, isUnderPass, timeSec, nResultRp, isTheSame);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns the engine's boolean, or false on failure.
	 */
	public static boolean UI_RouteCancel(boolean bcancel){
		try {
			return getEngine().uiRouteCancel(bcancel);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static void UI_MapBackup(){
		try {
			getEngine().uiMapBackup();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the position, angle, string id and UI flag; false on failure.
	 */
	public static boolean SYS_SetRPPos(int nRpIdx, int xm, int ym, int angle, String stringid, boolean updateUI) {
		try {
			return getEngine().sysSetRpPos(nRpIdx, xm, ym, angle, stringid, updateUI);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * info is handed to the engine; false on failure.
	 */
	public static boolean SYS_GetSearchPos(POI_INFO info) {
		try {
			return getEngine().sysGetSearchPos(info);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * All five options are forwarded as given.
	 */
	public static void UI_SetRoutePlanOption(int routePlanOption, int spdLmt, int hiwayFirst, boolean isISA, boolean isToSen2){
		try {
			getEngine().uiSetRoutePlanOption(routePlanOption,spdLmt,hiwayFirst, isISA,isToSen2);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * The routing callback is passed to the engine; with no engine it is not registered.
	 */
	public static void setEngineHandlerCallback(EngineRoutingHandlerCallBack cb){
		try {
			getEngine().setEngineHandlerCallback(cb);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns false on failure.
	 */
	public static boolean UI_showRouteInfo(int responseID){
		try {
			return getEngine().uiShowRouteInfo(responseID);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}
	public static void UI_Invalidate(int nZoom){
		try {
			getEngine().uiInvalidate(nZoom);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * The mode is a byte, so an int argument needs an explicit cast.
	 */
	public static void UI_SetMapMoveMode(byte mode, boolean busepredict, boolean b3D) {
		try {
			getEngine().uiSetMapMoveMode(mode, busepredict, b3D);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns image bytes with both int holders and the string holder passed to the engine; null
	 * on failure.
	 */
	public static byte[] getJunctionViewBitmap(WrapInt u1, WrapInt u2, WrapString str){
		try {
			return getEngine().getJunctionViewBitmap(u1, u2, str);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * RG_GetIndex is the matching getter, which returns 0 on failure.
	 */
	public static void RG_SetIndex(int idx){
		try {
			getEngine().rgSetIndex(idx);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public static void MV3D_DrawRouteAll() {
		try {
			getEngine().mv3dDrawRouteAll();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
   }

	public static void MV3D_DrawRouteSelected() {
		try {
			getEngine().mv3dDrawRouteSelected();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Takes a route index, while RG_GetTotalTime and RG_GetTotalFare take none; all three return 0
	 * on failure.
	 */
	public static int RG_GetTotalDist(int rpIdx){
		try {
			return getEngine().rgGetTotalDist(rpIdx);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return 0;
		
	}
	
	
	public static int RG_GetTotalTime(){
		try {
			return getEngine().rgGetTotalTime();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return 0;
	}
	
	public static int RG_GetTotalFare(){
		try {
			return getEngine().rgGetTotalFare();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return 0;
	}
	
	/**
	 * Also catches NullPointerException during the call.
	 */
	public static void MV3D_SetArrowMark(int flag){
		try {
			getEngine().mv3dSetArrowMark(flag);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends ARROW_ON through MV3D_SetArrowMark, so it has the same failure handling.
	 */
	public static void MV3D_SetArrowMarkOn(){
		MV3D_SetArrowMark(ARROW_ON);
	}
	
	/**
	 * Sends ARROW_OFF through MV3D_SetArrowMark.
	 */
	public static void MV3D_SetArrowMarkOff(){
		MV3D_SetArrowMark(ARROW_OFF);
	}
	
	public static void MVR_SetZoomRouteAll() {
        try {
			getEngine().mvrSetZoomRouteAll();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Screen width and height are forwarded unchanged.
	 */
	public static void MVS_SetScreenSize(int screenW, int screenH) {
        try {
			getEngine().mvsSetScreenSize(screenW, screenH);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
	
	public static void MVS_SetZoom(int nZoomLevel, int nDir) {
		try {
			getEngine().mvsSetZoom(nZoomLevel, nDir);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
	
	
	/**
	 * The hasEngineCreated guard returns 0 quietly when no engine is stored.
	 */
	public static int UI_IsInitOK() {
		if(!hasEngineCreated()) return 0;
		try {
			return getEngine().uiIsInitOk();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	return 0;
    }
	
	/**
	 * The three RP_AddAvoidance variants return the engine's int, or 0 on failure; the avoid_add_*
	 * methods below return nothing.
	 */
	public static int RP_AddAvoidanceWithNodePosition(int x, int y) {
		try {
			return getEngine().rpAddAvoidanceWithNodePosition(x, y);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	return 0;
    }
	
	public static int RP_AddAvoidanceWithArea(int begX, int begY, int endX, int endY) {
        try {
			return getEngine().rpAddAvoidanceWithArea(begX, begY, endX, endY);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	return 0;
    }
	
	public static int RP_AddAvoidanceWithRoadId(int roadId) {
        try {
			return getEngine().rpAddAvoidanceWithRoadId(roadId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	return 0;
    }
	
	public static int RG_GetIndex(){
		try {
			return getEngine().rgGetIndex();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public static boolean UI_GuideDemo(){
		try {
			return getEngine().uiGuideDemo();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns 0 on failure.
	 */
	public static int RG_GetSequenceNo() {
        try {
			return getEngine().rgGetSequenceNo();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	return 0;
    }
	
	/**
	 * Falls back to false.
	 */
	public static boolean RG_IsAble() {
		try {
			return getEngine().rgIsAble();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * The hasEngineCreated guard returns 0 quietly when no engine is stored.
	 */
	public static int RG_GetCurrentPart() {
		if(!hasEngineCreated()) return 0;
		try {
			return getEngine().rgGetCurrentPart();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	
	/**
	 * Takes no arguments; the avoid_add_* methods below each forward one position, area or road
	 * id.
	 */
	public static void avoid_reset(){
		try {
			getEngine().avoidReset();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public static void avoid_add_position(int x, int y){
		try {
			getEngine().avoidAddPosition(x, y);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public static void avoid_add_area(int begX, int begY, int endX, int endY){
		try {
			getEngine().avoidAddArea(begX, begY, endX, endY);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public static void avoid_add_road_id(int roadId){
		try {
			getEngine().avoidAddRoadId(roadId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * This and SYS_GetEngineDate return "" when the engine cannot be reached.
	 */
	public static String SYS_GetEngineVersion(){
		try {
			return getEngine().sysGetEngineVersion();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public static String SYS_GetEngineDate(){
		try {
			return getEngine().sysGetEngineDate();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	
	/**
	 * Engine setting.
	 */
	public static class Setting{
		
		/**
		 * Per-category show flag; false on failure, like a hidden category.
		 */
		public static boolean MV3D_IsShowPoiCategory(int category){
			try {
				return getEngine().mv3dIsShowPoiCategory(category);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return false;
		}
		
		public static void MV3D_ShowPoiCategory(int category, boolean bshow){
			try {
				getEngine().mv3dShowPoiCategory(category, bshow);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Int-returning variant of SYS_GetExtInfo with the same item and index arguments.
		 */
		public static int SYS_GetExtInfo2(int item, int index){
			try {
				return getEngine().sysGetExtInfo2(item, index);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return 0;
		}
		

		/**
		 * Boolean read that pairs with SYS_SetExtInfo(int, int, boolean); false on failure.
		 */
		public static boolean SYS_GetExtInfo(int item, int index){
			try {
				return getEngine().sysGetExtInfo(item, index);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return false;
		}
		
		/**
		 * A boolean third argument resolves here, to sysSetExtInfo; an int third argument resolves
		 * to the zoom-level overload further down.
		 */
		public static void SYS_SetExtInfo(int item, int index, boolean stats){
			try {
				getEngine().sysSetExtInfo(item, index, stats);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * SYS_GetVoiceLanguageType reads the value back and returns 0 on failure.
		 */
		public static void SYS_SetVoiceLanguageType(int languageType){
			try {
				getEngine().sysSetVoiceLanguageType(languageType);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		public static int SYS_GetVoiceLanguageType(){
			try {
				return getEngine().sysGetVoiceLanguageType();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return 0;
		}
		
		/**
		 * The flag is read back by MM_IsPlayReRoutingVoice, which returns false on failure.
		 */
		public static void MM_SetPlayReRoutingVoice(boolean bIsPlayVoice){
			try {
				getEngine().mmSetPlayReRoutingVoice(bIsPlayVoice);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		public static boolean MM_IsPlayReRoutingVoice(){
			try {
				return getEngine().mmIsPlayReRoutingVoice();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return false;
		}
		
		/**
		 * SYS_GetGuideLine reads the type back and returns 0 on failure.
		 */
		public static void  SYS_SetDrawGuideLine(int iType){
			try {
				getEngine().sysSetDrawGuideLine(iType);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		public static int SYS_GetGuideLine(){
			try {
				return getEngine().sysGetGuideLine();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return 0;
		}	
		
		/**
		 * The value goes to sndTtsSetVolume unchanged; SND_TTS_GetVolumn returns 0 on failure.
		 */
		public static void SND_TTS_SetVolumn(int nVolume){
			try {
				getEngine().sndTtsSetVolume(nVolume);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		public static int SND_TTS_GetVolumn(){
			try {
				return getEngine().sndTtsGetVolume();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return 0;
		}
		
		
		/**
		 * The landmark and building pairs each read back false on failure, as if hidden.
		 */
		public static void MV3D_ShowLandmark(boolean isShow) {
			try {
				getEngine().mv3dShowLandmark(isShow);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		public static boolean MV3D_IsShowLandmark() {
			try {
				return getEngine().mv3dIsShowLandmark();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return false;
		}
		
		public static void MV3D_ShowBuilding(boolean isShow){
			try {
				getEngine().mv3dShowBuilding(isShow);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		public static boolean MV3D_IsShowBuilding() {
			try {
				return getEngine().mv3dIsShowBuilding();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return false;
		}
		
		
		/**
		 * The getter paired with this is SYS_IsHighwaySplit, which falls back to false.
		 */
		public static void SYS_SetHighwayMode(boolean isShow){
			try {
				getEngine().sysSetHighwayMode(isShow);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		public static boolean SYS_IsHighwaySplit(){
			try {
				return getEngine().sysIsHighwaySplit();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return false;
		}
		
		/**
		 * SYS_IsShowLaneInfo reads the flag back and falls back to false.
		 */
		public static void SYS_SetShowLaneInfo(boolean isShow){
			try {
				getEngine().sysSetShowLaneInfo(isShow);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		public static boolean SYS_IsShowLaneInfo(){
			try {
				return getEngine().sysIsShowLaneInfo();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return false;
		}
		
		public static void SYS_SetUsingRoadSign(boolean isUse){
			try {
				getEngine().sysSetUsingRoadSign(isUse);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Same remote call as the outer SYS_GetUsingRoadSign.
		 */
		public static boolean SYS_GetUsingRoadSign() {
			try {
				return getEngine().sysGetUsingRoadSign();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return false;
		}
		
		/**
		 * SYS_GetRemindWarningWithCamera reads the flag back and falls back to false.
		 */
		public static void SYS_SetRemindWarningWithCamera(boolean isTrue){
			try {
				getEngine().sysSetRemindWarningWithCamera(isTrue);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		public static boolean SYS_GetRemindWarningWithCamera(){
			try {
				return getEngine().sysGetRemindWarningWithCamera();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return false;
		}
		
		
		/**
		 * The type id is read back by SYS_GetShowRoadLimitRuleRingType, which returns 0 on
		 * failure.
		 */
		public static void SYS_SetShowRoadLimitRuleRingType(int typeID){
			try {
				getEngine().sysSetShowRoadLimitRuleRingType(typeID);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		public static int SYS_GetShowRoadLimitRuleRingType(){
			try {
				return getEngine().sysGetShowRoadLimitRuleRingType();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return 0;
		}
		
		
		/**
		 * SYS_GetShowMiddleStationFirst reads the flag back and falls back to false.
		 */
		public static void SYS_SetShowMiddleStationFirst(boolean isMid){
			try {
				getEngine().sysSetShowMiddleStationFirst(isMid);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		public static boolean SYS_GetShowMiddleStationFirst(){
			try {
				return getEngine().sysGetShowMiddleStationFirst();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return false;
		}
		
		
		/**
		 * Forwards to sysSetArriveInfoType; SYS_GetArriveInfoType returns 0 on failure.
		 */
		public static void SYS_SetArriveInfoTpe(int arriveInfoType){
			try {
				getEngine().sysSetArriveInfoType(arriveInfoType);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		public static int SYS_GetArriveInfoType(){
			try {
				return getEngine().sysGetArriveInfoType();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return 0;
		}
		
		/**
		 * Overload chosen for an int third argument; it calls sysSetExtInfoZoomLevel, not
		 * sysSetExtInfo.
		 */
		public static void SYS_SetExtInfo(int item, int index, int zoomlevel){
			try {
				getEngine().sysSetExtInfoZoomLevel(item, index, zoomlevel);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Returns 0 on failure; SYS_SetMapColorMode sets the value.
		 */
		public static int SYS_GetMapColorMode(){
			try {
				return getEngine().sysGetMapColorMode();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return 0;
		}
		
		public static void SYS_SetMapColorMode(int iNo){
			try {
				getEngine().sysSetMapColorMode(iNo);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	
	/**
	 * Highway Facilities
	 */
	public static class HighwayFacilities{
		
		/**
		 * Returns the count that bounds the index given to RG_GetHiwayInfo and
		 * RG_GetHiwayInfoDistanceFromCar. 0 on failure means callers that loop up to it fetch
		 * nothing.
		 */
		public static int RG_GetHiwayInfoNum() {
	        try {
				return getEngine().rgGetHiwayInfoNum();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	    	return 0;
	    }
		
		/**
		 * gHighwayInfo is passed to the engine; false on failure.
		 */
		public static boolean RG_GetHiwayInfo(int index, RG_HIWAY_INFO gHighwayInfo) {
	        try {
				return getEngine().rgGetHiwayInfo(index, gHighwayInfo);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	    	return false;
	    }
		
		/**
		 * Returns 0 on failure, which is also a valid-looking index.
		 */
		public static int RG_GetCurrentHiwayInfoIdx(){
			try {
				return getEngine().rgGetCurrentHiwayInfoIdx();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return 0;
		}
		
		/**
		 * Returns 0 on failure, like a distance of zero.
		 */
		public static int RG_GetHiwayInfoDistanceFromCar(int index){
			
			try {
				return getEngine().rgGetHiwayInfoDistanceFromCar(index);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
			return 0;
		}
		
	}
	
	/**
	 * Engine Search.
	 *
	 */
	public static class Search{
		
		/**
		 * Returns null on failure, so callers must check before reading x and y.
		 */
		public static IPOINT SYS_GetCarPos_ForSearch(){
			try {
				return getEngine().sysGetCarPosForSearch();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		/**
		 * Returns the engine's boolean, or false on failure; NDB_Close is the matching instance
		 * method.
		 */
		public static boolean NDB_Open(int group_code) {
	        try {
				return getEngine().ndbOpen(group_code);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	    	
			return false;
		}
		
		public void NDB_Close() {
	        try {
				getEngine().ndbClose();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	    }
		
		/**
		 * Instance method: needs a Search object even though no fields are used.
		 */
		public void NDB_Param_SetExactMatch(boolean isExact) {
	        try {
				getEngine().ndbParamSetExactMatch(isExact);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	    }
		
		/**
		 * pBody is handed to the engine; false on failure.
		 */
		public static boolean NDB_Poi_GetBody(int index, NDB_POI_BODY_INFO pBody) {
	        try {
				return getEngine().ndbPoiGetBody(index, pBody);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	    	
	    	return false;
	    }
		
		/**
		 * The NDB_Param_* calls set search parameters on the engine side; this one resets them.
		 */
		public static void  NDB_Param_Reset() {
	        try {
				getEngine().ndbParamReset();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	    }
		
		public static void  NDB_Param_SetName(String sName, String sIncluding) {
	        try {
				getEngine().ndbParamSetName(sName, sIncluding);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	    }
		
		/**
		 * Centre and width are forwarded as ints unchanged.
		 */
		public static void  NDB_Param_SetRadius(int x, int y, int width) {
	        try {
				getEngine().ndbParamSetRadius(x, y, width);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	    }
		
		/**
		 * Returns the engine's int, or 0 on failure, which reads the same as an empty result.
		 */
		public static int  NDB_SearchStart(int pType, int pMax, int pMethod) {
			try {
				return getEngine().ndbSearchStart(pType, pMax, pMethod);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
	    	return 0;
	    }
		
		public int  NDB_SearchNext(int pType, int pMax) {
			try {
				return getEngine().ndbSearchNext(pType, pMax);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
	    	return 0;
	    }
		
		public int NDB_GetMethod() {
			try {
				return getEngine().ndbGetMethod();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
	    	return 0;
	    }
		
		public int NDB_SearchNear(int index, int x, int y, int pMax, int pMethod) {
			try {
				return getEngine().ndbSearchNear(index, x, y, pMax, pMethod);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
	    	return 0;
	    }
		
		public int NDB_SearchAlongRoute(int index, int x, int y, int pMax, int pMethod) {
			try {
				return getEngine().ndbSearchNear(index, x, y, pMax, pMethod);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
	    	return 0;
	    }
		
		public int NDB_Result_GetType() {
			try {
				return getEngine().ndbResultGetType();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
	    	return 0;
	    }
		
		/**
		 * Static, unlike the instance getter NDB_Result_GetType; returns 0 on failure.
		 */
		public static int NDB_Result_SetType(int index) {
			try {
				return getEngine().ndbResultSetType(index);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
	    	return 0;
	    }
		
		public int NDB_Result_GetMaxCount() {
			try {
				return getEngine().ndbResultGetMaxCount();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
	    	return 0;
	    }
		
		/**
		 * Takes an index and fills pResult on the engine side; false on failure.
		 */
		public static boolean NDB_Result_GetItem(int index, NDB_RESULT pResult) {
	        try {
				return getEngine().ndbResultGetItem(index, pResult);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	    	
	    	return false;
	    }
	    
	    /**
	     * Returns 0 on failure, so callers looping up to it get no items.
	     */
	    public static int NDB_Result_GetCount() {
	        try {
				return getEngine().ndbResultGetCount();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	    	
	    	return 0;
	    }
	    
	    /**
	     * Like NDB_Result_GetItem, but with a group index first.
	     */
	    public static boolean NDB_Result_Group_GetItem(int group, int index, NDB_RESULT pResult) {
	        try {
				return getEngine().ndbResultGroupGetItem(group, index, pResult);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	    	
	    	return false;
	    }
	    
	    /**
	     * Instance method; false on failure.
	     */
	    public boolean NDB_Result_IsSearchDone() {
	        try {
				return getEngine().ndbResultIsSearchDone();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	    	
	    	return false;
	    }
		
	    /**
	     * pInfo is handed to the engine; false on failure.
	     */
	    public static boolean NDB_Kind_GetInfo(int index, NDB_KIND_INFO pInfo) {
	        try {
				return getEngine().ndbKindGetInfo(index, pInfo);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	    	
	    	return false;
	    }
	    
	    public static boolean NDB_Admin_GetInfo(int type, int index, NDB_ADMIN_INFO pInfo) {
	        try {
				return getEngine().ndbAdminGetInfo(type, index, pInfo);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	    	
	    	return false;
	    }
	    
	    /**
	     * Falls back to false, which reads as the kind being in use.
	     */
	    public static boolean NDB_Kind_IsNotUsed(int index) {
	        try {
				return getEngine().ndbKindIsNotUsed(index);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	    	
	    	return false;
	    }
	    
	    public static int  NDB_Kind_GetCode(int index) {
	    	try {
				return getEngine().ndbKindGetCode(index);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	    	return 0;
	    }
	    
	    /**
	     * Returns icon bytes with pInfo passed alongside; null on failure.
	     */
	    public static byte[] GetIconBits(String path,ICON_INFO pInfo) {
	    	try {
				return getEngine().getIconBits(path, pInfo);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	    	return null;
	    }
	    
	    public static void  NDB_Param_AddKind(int code) {
	        try {
				getEngine().ndbParamAddKind(code);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	    }
	    
	    /**
	     * Returns 0 on failure, which cannot be told apart from index 0.
	     */
	    public static int NDB_Kind_FindByCode(int code) {
	        try {
				return getEngine().ndbKindFindByCode(code);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	    	
	    	return 0;
	    }
	    
	    public static int NDB_Kind_GetChildNum(int index) {
	        try {
				return getEngine().ndbKindGetChildNum(index);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	    	
	    	return 0;
	    }
	    
	    /**
	     * pInfo is passed for the child at index and subindex; nothing is returned.
	     */
	    public static void NDB_Kind_GetChildInfo(int index, int subindex, NDB_KIND_INFO pInfo) {
	        try {
				getEngine().ndbKindGetChildInfo(index, subindex, pInfo);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	    }

	    public static void  NDB_Param_AddAdmin(int code) {
	        try {
				getEngine().ndbParamAddAdmin(code);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	    }
	    
	    /**
	     * Takes no arguments and clears search state on the engine side.
	     */
	    public static void  NDB_Clear() {
	        try {
				getEngine().ndbClear();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	    }
	    
	    public int NDB_Admin_FindByCode(int type, String code) {
	        try {
				return getEngine().ndbAdminFindByCode(type, code);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	    	
	    	return 0;
	    }
	    
	    public static int NDB_Admin_GetChildNum(int pType, int pIndex) {
	        try {
				return getEngine().ndbAdminGetChildNum(pType, pIndex);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	    	
	    	return 0;
	    }
	    
	    /**
	     * Returns the engine's int, or 0 on failure.
	     */
	    public static int NDB_Admin_GetChildInfo(int index, int subIndex, int subSubIndex, NDB_ADMIN_INFO pInfo) {
	        try {
				return getEngine().ndbAdminGetChildInfo(index, subIndex, subSubIndex, pInfo);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	    	
	    	return 0;
	    }
	    
	    public boolean NDB_Admin_IsInputed(int code, int pX, int pY) {
	        try {
				return getEngine().ndbAdminIsInputed(code, pX, pY);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	    	
	    	return false;
	    }
	    
	    /**
	     * Angle and direction are forwarded; 0 on failure.
	     */
	    public static int NDB_MakeDirectionAngle(int pAngle, int pDir) {
	        try {
				return getEngine().ndbMakeDirectionAngle(pAngle, pDir);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	    	
	    	return 0;
	    }
	    
	    public int NDB_MakeDistance(int pDist, int pKind) {
	        try {
				return getEngine().ndbMakeDistance(pDist, pKind);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	    	
	    	return 0;
	    }
	    
	    public int  NDB_MakeTelSearchString(String pStr) {
	        try {
				return getEngine().ndbMakeTelSearchString(pStr);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	    	
	    	return 0;
	    }
	    
	    public int NDB_Poi_GetSlave_count( int pIndex) {
	        try {
				return getEngine().ndbPoiGetSlaveCount(pIndex);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	    	
	    	return 0;
	    }
	    
	    /**
	     * pOffset is passed to the engine as a holder; 0 on failure.
	     */
	    public int NDB_Poi_GetSlave( int pIndex, int subIndex, WrapInt pOffset) {
	        try {
				return getEngine().ndbPoiGetSlave(pIndex, subIndex, pOffset);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	    	
	    	return 0;
	    }
	    
	    public int NDB_Poi_GetMultiKindCount(int subIndex) {
	        try {
				return getEngine().ndbPoiGetMultiKindCount(subIndex);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	    	
	    	return 0;
	    }
	    
	    public int NDB_Poi_GetMultiKind(int subIndex, int subKind) {
	        try {
				return getEngine().ndbPoiGetMultiKind(subIndex, subKind);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	    	
	    	return 0;
	    }
	    
	    /**
	     * Returns the engine's char array, or null on failure; NDB_SearchAddressCandidate behaves
	     * the same way.
	     */
	    public static char[] NDB_SearchPoiCandidate(String pStr, int pSize) {
	        try {
				return getEngine().ndbSearchPoiCandidate(pStr, pSize);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	    	
	    	return null;
	    }
	    
	    public static char[] NDB_SearchAddressCandidate(String pStr, int pSize) {
	        try {
				return getEngine().ndbSearchAddressCandidate(pStr, pSize);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	    	
	    	return null;
	    }
	    
	    /**
	     * Three name holders plus a length limit go to the engine; 0 on failure.
	     */
	    public int NDB_Kind_GetName(int index, WrapString shortName, WrapString middleName, WrapString longName, int longNameMax) {
	        try {
				return getEngine().ndbKindGetName(index, shortName, middleName, longName, longNameMax);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	    	
	    	return 0;
	    }
	    
	    public int NDB_Admin_GetName( int type, int index, WrapString name, int max_len) {
	        try {
				return getEngine().ndbAdminGetName(type, index, name, max_len);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	    	
	    	return 0;
	    }
	    
	    /**
	     * Instance method; both int holders go to the engine unchanged.
	     */
	    public void NDB_Reult_StringMark(String pStr, int pInt, int buffsize, WrapInt u2, WrapInt u3) {
	        try {
				getEngine().ndbResultStringMark(pStr, pInt, buffsize, u2, u3);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	    	
	    }
	    
	    /**
	     * Returns null on failure.
	     */
	    public static char[] NDB_Bopomofo_GetChinese(String pStr) {
	        try {
				return getEngine().ndbBopomofoGetChinese(pStr);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	    	
	    	return null;
	    }
	    
	}
	
	/**
	 * Falls back to 1000 rather than 0, so a caller that uses the result as a timer interval never
	 * gets a zero interval when the engine is unreachable.
	 */
	public static int SYS_GetMainTimerInterval(){
		try {
			return getEngine().sysGetMainTimerInterval();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 1000;
	}
	
	/**
	 * Falls back to true, unlike most boolean wrappers here, so an unreachable engine reads as
	 * car-to-centre.
	 */
	public static boolean SYS_IsCarToCenter(){
		try {
			return getEngine().sysIsCarToCenter();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return true;
	}
	
	/**
	 * Falls back to false.
	 */
	public static boolean SYS_IsStartPos(){
		try {
			return getEngine().sysIsStartPos();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * This and UI_CheckMidPos and UI_CheckEndPos each return the engine's int, or 0 on failure.
	 */
	public static int UI_CheckStartPos(){
		try {
			return getEngine().uiCheckStartPos();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public static int UI_CheckMidPos(){
		try {
			return getEngine().uiCheckMidPos();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public static int UI_CheckEndPos(){
		try {
			return getEngine().uiCheckEndPos();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Both flags are forwarded; UI_SetMidPos takes a third flag.
	 */
	public static void UI_SetStartPos(boolean flag1, boolean flag2){
		try {
			getEngine().uiSetStartPos(flag1, flag2);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public static void UI_SetMidPos(boolean flag1, boolean flag2, boolean flag3){
		try {
			getEngine().uiSetMidPos(flag1, flag2, flag3);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public static void UI_SetEndPos(boolean flag1, boolean flag2){
		try {
			getEngine().uiSetEndPos(flag1, flag2);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The route index is forwarded unchanged.
	 */
	public static void UI_SetRpIdx(int rpIdx){
		try {
			getEngine().uiSetRpIdx(rpIdx);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Also catches NullPointerException during the call, like the zoom getters below.
	 */
	public static void MV3D_SetCameraAngle(int camera) {
		try {
			getEngine().mv3dSetCameraAngle(camera);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each of these zoom getters uses a multi-catch for RemoteException and NullPointerException
	 * and returns 0 then.
	 */
	public static int MV3D_GetZFValue3D(){
		try {
			return getEngine().mv3dGetZfValue3d();
		} catch (RemoteException | java.lang.NullPointerException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public static int MV3D_GetZFValueDrive(){
		try {
			return getEngine().mv3dGetZfValueDrive();
		} catch (RemoteException | java.lang.NullPointerException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public static int MV3D_GetZFValue3DPinch(){
		try {
			return getEngine().mv3dGetZfValue3dPinch();
		} catch (RemoteException | java.lang.NullPointerException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public static int MV3D_GetZFValueDrivePinch(){
		try {
			return getEngine().mv3dGetZfValueDrivePinch();
		} catch (RemoteException | java.lang.NullPointerException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public static int MV3D_GetDriveZoomCount(){
		try {
			return getEngine().mv3dGetDriveZoomCount();
		} catch (RemoteException | java.lang.NullPointerException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public static int MV3D_Get3DZoomCount(){
		try {
			return getEngine().mv3dGet3dZoomCount();
		} catch (RemoteException | java.lang.NullPointerException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Both ints are forwarded; failures, including a NullPointerException, are printed and
	 * ignored.
	 */
	public static void MV3D_SetTrafficCondition(int ramId, int style){
		try {
			getEngine().mv3dSetTrafficCondition(ramId, style);
		} catch (RemoteException | java.lang.NullPointerException e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Falls back to false, so an unreachable engine reads as day mode.
	 */
	public static boolean MV3D_IsNight(){
		try {
			return getEngine().mv3dIsNight();
		} catch (RemoteException | java.lang.NullPointerException e) {
			e.printStackTrace();
		}
		return false;
	}
	
}
