// Stand-in for the proprietary 3D map/route engine (native, not served): no map data, neutral answers.
package kr.co.evvovo.engine;

import android.content.Context;

import android.graphics.Bitmap;
import android.location.Location;
import android.view.Surface;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kr.co.evvovo.engine.struct.BOUND_BOX;
import kr.co.evvovo.engine.struct.ICON_INFO;
import kr.co.evvovo.engine.struct.MAP_MATCH_RESULT_INFO;
import kr.co.evvovo.engine.struct.MAP_PICK_INFO;
import kr.co.evvovo.engine.struct.MM_IPC_CAND_INFO;
import kr.co.evvovo.engine.struct.NDB_ADMIN_INFO;
import kr.co.evvovo.engine.struct.NDB_KIND_INFO;
import kr.co.evvovo.engine.struct.NDB_POI_BODY_INFO;
import kr.co.evvovo.engine.struct.NDB_RESULT;
import kr.co.evvovo.engine.struct.RG_GUIDE_INFO;
import kr.co.evvovo.engine.struct.RG_HIWAY_INFO;
import kr.co.evvovo.engine.struct.RG_TRAFFIC_INFO;
import kr.co.evvovo.engine.struct.SIGNPOST_GUIDEINFO;
import kr.co.evvovo.engine.struct.TMC_ROUTE_INFO;
import kr.co.evvovo.engine.struct.IPOINT;
import kr.co.evvovo.engine.struct.POI_INFO;
import kr.co.evvovo.engine.struct.RG_REMAIN_INFO;
import kr.co.evvovo.engine.wrap.WrapDouble;
import kr.co.evvovo.engine.wrap.WrapInt;
import kr.co.evvovo.engine.wrap.WrapLong;
import kr.co.evvovo.engine.wrap.WrapString;

/**
 * Holds no map: nothing is drawn, no road is matched, no POI is found and every route plan is
 * refused with error 1000. Map coordinates are millionths of a degree, so positions survive a
 * round trip through the projection calls. Display and voice settings, avoidances, hidden POI
 * categories, muted cameras and the car's position (set, or the last fix) keep what was last
 * set; the search position is there once one was set; every other call answers 0, false, an
 * empty text or list, or null.
 */
public class evvovo_api {
    /** Error code of a refused route plan (no map data). */
    public static final int RP_ERROR_NO_MAP = 1000;

    public static final List<Integer> mAvoid_Road_Id = new ArrayList<Integer>();
    public static final List<IPOINT> mAvoid_Position = new ArrayList<IPOINT>();
    public static final List<BOUND_BOX> mAvoid_Area = new ArrayList<BOUND_BOX>();

    // Display and voice settings keep what was last set.
    private static boolean useVoiceGuide = true;
    private static int voiceLanguageType = 0;
    private static boolean playReRoutingVoice = true;
    private static int guideLine = 0;
    private static int ttsVolume = 0;
    private static boolean showLandmark = true;
    private static boolean showBuilding = true;
    private static boolean highwaySplit = false;
    private static boolean showLaneInfo = true;
    private static boolean usingRoadSign = true;
    private static boolean remindWarningWithCamera = true;
    private static int roadLimitRingType = 0;
    private static boolean showMiddleStationFirst = false;
    private static int arriveInfoType = 0;
    private static int mapColorMode = 0;
    private static int extMode = 0;
    private static final Set<Integer> hiddenPoiCategories = new HashSet<Integer>();
    private static final Set<Integer> mutedCameraGuides = new HashSet<Integer>();
    private static final Set<Integer> shownExtInfo = new HashSet<Integer>();
    private static boolean searchPosSet;
    private static IPOINT carPos = new IPOINT();
    private static IPOINT carPosForSearch = new IPOINT();

    public static void setEnginePath(String enginePath, String filesPath) {
    }

    public static int UI_InitializeAll(Context context, evvovo_listener listener, int width, int height) {
        return 0;
    }

    public static void SetCallbackClass(String className) {
    }

    public static void SYS_SetResolution(int resolution) {
    }

    public static void MV3D_SetPixelPerCentimeter(float pixelPerCm) {
    }

    public static void SYS_SetAutoZoom(int autoZoom) {
    }

    public static boolean SYS_ResetRPPos(int index, boolean redraw) {
        return true;
    }

    public static void SYS_SetSearchPos(int x, int y, int roadId, String name, String tel) {
        searchPosSet = true;
    }

    /** No map: a search position is there once one was set (a fix or a picked place), on no road. */
    public static boolean SYS_GetSearchPos(POI_INFO info) {
        return searchPosSet;
    }

    public static int SYS_GetHouseNumber_CurrMMPos(WrapString soddi, WrapString houseNumber) {
        return 0;
    }

    public static int UI_CheckEndPos() {
        return 0;
    }

    public static void UI_SetEndPos(boolean cancel, boolean forceVoice) {
    }

    public static void UI_SetRpIdx(int index) {
    }

    public static void UI_SetRoutePlanOption(int index, int vehicle, int option, boolean useToll, boolean fire) {
    }

    public static boolean UI_RoutePlan(boolean autoStart, boolean autoReroute, boolean fire, int mode, WrapInt error, boolean callback) {
        error.value = RP_ERROR_NO_MAP;
        return false;
    }

    public static void RG_GuideRemoveAll() {
    }

    /** No route: nothing remains. */
    public static boolean RG_GetRemainInfo(RG_REMAIN_INFO info) {
        info.dist = 0;
        info.time = 0;
        info.etaTime = 0;
        return false;
    }

    public static void UI_SetMapMoveMode(byte mode, boolean rotate, boolean callback) {
    }

    public static void UI_ZoomIn() {
    }

    public static void MVR_SetZoom(int x, int y) {
    }

    public static void MV3D_SetVehicleMark(int mark, int state) {
    }

    public static void PROJ_MAPtoWGS84(int x, int y, WrapDouble lon, WrapDouble lat) {
        lon.value = x / 1e6;
        lat.value = y / 1e6;
    }

    public static void PROJ_WGS84toMAP(double lat, double lon, WrapInt x, WrapInt y) {
        x.value = (int) Math.round(lon * 1e6);
        y.value = (int) Math.round(lat * 1e6);
    }

    public static void SND_SetResPrefix(String prefix) {
    }

    public static void SND_InitTTS(String dataPath) {
    }

    public static void GPS_Android_SetInfo(int provider, int countdown, double speed, double bearing,
                                           double lon, double lat, double accuracy, double altitude) {
        carPos = point((int) Math.round(lon * 1e6), (int) Math.round(lat * 1e6));
    }

    public static void GPS_LogEnd() {
    }

    public static int RP_AddAvoidanceWithRoadId(int roadId) {
        return 0;
    }

    public static int RP_AddAvoidanceWithNodePosition(int x, int y) {
        return 0;
    }

    public static int RP_AddAvoidanceWithArea(int xmin, int ymin, int xmax, int ymax) {
        return 0;
    }

    public static void ADMIN_GetName(int x, int y, WrapString name) {
    }

    public static int CAMERA_IsSound(int nGuideIndex) {
        return mutedCameraGuides.contains(nGuideIndex) ? 0 : 1;
    }

    public static void CAMERA_SetSound(int nGuideIndex, int nOnOff) {
        if (nOnOff != 0) mutedCameraGuides.remove(nGuideIndex); else mutedCameraGuides.add(nGuideIndex);
    }

    public static void CPF_Reset() {
    }

    public static void GPS_Android_SetSatellite(int sb, int ps1, int ps2, int ps3, int ps4, int flag) {
    }

    public static void GPS_LogStart(String path) {
    }

    public static void GUIDE_EnableADNavi(int flag, boolean reset) {
    }

    public static boolean GUIDE_GetADICON(int adicon) {
        return false;
    }

    public static void GUIDE_GetCurrSignpostInfoAt(int resultCount, SIGNPOST_GUIDEINFO signPost) {
    }

    public static int GUIDE_GetCurrSignpostInfoCount(int resultCount) {
        return 0;
    }

    public static int[] GUIDE_GetCurrentLaneInfo() {
        return new int[0];
    }

    public static int GUIDE_GetEntryRemainDist() {
        return 0;
    }

    public static byte[] GUIDE_Underpass_GetNextImage(int objNo, WrapInt size, WrapInt w, WrapInt h) {
        return null;
    }

    public static int GUIDE_Underpass_IsOkay() {
        return 0;
    }

    public static byte[] GetIconBits(String path, ICON_INFO pInfo) {
        return null;
    }

    public static void IPC_ChangeRoad(int changeIdx) {
    }

    public static void IPC_Clear() {
    }

    public static int IPC_FindNearRoad() {
        return 0;
    }

    public static int IPC_GetCandidates(MM_IPC_CAND_INFO[] intersectionInfo, int roadClass) {
        return 0;
    }

    public static boolean IPC_HasNearRoad() {
        return false;
    }

    public static void LANE_Reset() {
    }

    public static int MM_GetCurrentRoadSpeed() {
        return 0;
    }

    public static void MM_GetResult(MAP_MATCH_RESULT_INFO pMMResult) {
    }

    public static boolean MM_IsPlayReRoutingVoice() {
        return playReRoutingVoice;
    }

    public static void MM_SetPlayReRoutingVoice(boolean bIsPlayVoice) {
        playReRoutingVoice = bIsPlayVoice;
    }

    public static void MV3D_AddGasStationMark(int xpos, int ypos, int opacity, int num, boolean isNextDrawShow) {
    }

    public static void MV3D_AddParkingLotMark(int xpos, int ypos, int width, int height, boolean hide_flag, int bt_image_index) {
    }

    public static void MV3D_AddSearchMark(int mark_x, int mark_y, int nCode, boolean breserved) {
    }

    public static void MV3D_BeginRotate(int xScr, int yScr) {
    }

    public static void MV3D_ClearFlag() {
    }

    public static void MV3D_ClearGasStationMark() {
    }

    public static void MV3D_ClearParkingLotMark() {
    }

    public static void MV3D_ClearSearchMark() {
    }

    public static void MV3D_DrawRouteAll() {
    }

    public static void MV3D_DrawRouteSelected() {
    }

    public static void MV3D_EndRotate() {
    }

    public static int MV3D_Get3DZoomCount() {
        return 0;
    }

    public static int MV3D_GetDriveZoomCount() {
        return 0;
    }

    public static int MV3D_GetGasStationResultOnPick(int nx, int ny) {
        return 0;
    }

    public static int MV3D_GetParkingLotResultOnPick(int nx, int ny) {
        return 0;
    }

    public static int MV3D_GetSearchResultOnPick(int nx, int ny) {
        return 0;
    }

    public static int MV3D_GetVehicleMark(int flag) {
        return 0;
    }

    public static int MV3D_GetZFValue3D() {
        return 0;
    }

    public static int MV3D_GetZFValue3DPinch() {
        return 0;
    }

    public static int MV3D_GetZFValueDrive() {
        return 0;
    }

    public static int MV3D_GetZFValueDrivePinch() {
        return 0;
    }

    public static int MV3D_GetZf() {
        return 0;
    }

    public static boolean MV3D_IsCanZoomIn() {
        return false;
    }

    public static boolean MV3D_IsCanZoomOut() {
        return false;
    }

    public static boolean MV3D_IsNight() {
        return false;
    }

    public static boolean MV3D_IsShowBuilding() {
        return showBuilding;
    }

    public static boolean MV3D_IsShowLandmark() {
        return showLandmark;
    }

    public static boolean MV3D_IsShowPoiCategory(int category) {
        return !hiddenPoiCategories.contains(category);
    }

    public static void MV3D_OnMouseDown(int u1, int u2) {
    }

    public static void MV3D_OnMouseMove(int xScr, int yScr) {
    }

    public static void MV3D_OnSurfaceChanged(Surface surface, int width, int height) {
    }

    public static void MV3D_OnSurfaceCreated(Surface surface) {
    }

    public static void MV3D_OnSurfaceDestroyed(Surface surface) {
    }

    public static void MV3D_SetArrowMark(int flag) {
    }

    public static void MV3D_SetCameraAngle(int camera) {
    }

    public static void MV3D_SetDisplayCarMode(boolean isDraw) {
    }

    public static void MV3D_SetDriveView() {
    }

    public static void MV3D_SetDriveViewForZoom() {
    }

    public static void MV3D_SetHeadingup() {
    }

    public static void MV3D_SetMixView() {
    }

    public static void MV3D_SetMixViewForZoom() {
    }

    public static void MV3D_SetNorthup() {
    }

    public static void MV3D_SetPanning(boolean bstatus) {
    }

    public static void MV3D_SetScreenCenter(float xScr, float yScr) {
    }

    public static void MV3D_SetStandardView() {
    }

    public static void MV3D_SetStandardViewForZoom() {
    }

    public static void MV3D_SetTMCEnable(boolean isDriven) {
    }

    public static void MV3D_SetTrafficCondition(int ramId, int style) {
    }

    public static void MV3D_SetTrans(double angle) {
    }

    public static void MV3D_SetZf(int divider) {
    }

    public static void MV3D_ShowBuilding(boolean isShow) {
        showBuilding = isShow;
    }

    public static void MV3D_ShowLandmark(boolean isShow) {
        showLandmark = isShow;
    }

    public static void MV3D_ShowPoiCategory(int category, boolean bshow) {
        if (bshow) hiddenPoiCategories.remove(category); else hiddenPoiCategories.add(category);
    }

    public static void MV3D_WaitRendering(boolean isWait) {
    }

    public static void MV3D_ZoomAllGasStationMark() {
    }

    public static void MV3D_ZoomAllParkingLotMark() {
    }

    public static void MV3D_ZoomAllSearchMark() {
    }

    public static void MVR_SetScreenSize(int w, int h) {
    }

    public static void MVR_SetZoomRouteAll() {
    }

    public static void MVS_SetScreenSize(int screenW, int screenH) {
    }

    public static void MVS_SetZoom(int nZoomLevel, int nDir) {
    }

    public static void MV_GetExtViewSize(WrapInt xMin, WrapInt xMax) {
    }

    public static boolean MV_GetPickOnMap(int u1, int u2, int u3, MAP_PICK_INFO stPOIInfo) {
        stPOIInfo.info_type = -1; // no map, nothing found: the pick is of no type (0 is a POI, 1 and 2 points)
        return false;
    }

    public static double MV_GetRotateAngle() {
        return 0;
    }

    public static void MV_GetZoomInfo(WrapInt u1, WrapInt u2, WrapInt u3) {
    }

    public static void MV_OnScale(float xScr, float yScr) {
    }

    public static double MV_Scr2MapWidth(int screenDistance) {
        return 0;
    }

    public static void MV_SetCameraNormal() {
    }

    public static int NDB_Admin_FindByCode(int type, String code) {
        return 0;
    }

    public static int NDB_Admin_GetChildInfo(int index, int subIndex, int subSubIndex, NDB_ADMIN_INFO pInfo) {
        return 0;
    }

    public static int NDB_Admin_GetChildNum(int pType, int pIndex) {
        return 0;
    }

    public static boolean NDB_Admin_GetInfo(int type, int index, NDB_ADMIN_INFO pInfo) {
        return false;
    }

    public static int NDB_Admin_GetName(int type, int index, WrapString name, int max_len) {
        return 0;
    }

    public static boolean NDB_Admin_IsInputed(int code, int pX, int pY) {
        return false;
    }

    public static char[] NDB_Bopomofo_GetChinese(String pStr) {
        return new char[0];
    }

    public static void NDB_Clear() {
    }

    public static void NDB_Close() {
    }

    public static int NDB_GetMethod() {
        return 0;
    }

    public static int NDB_Kind_FindByCode(int code) {
        return 0;
    }

    public static void NDB_Kind_GetChildInfo(int index, int subindex, NDB_KIND_INFO pInfo) {
    }

    public static int NDB_Kind_GetChildNum(int index) {
        return 0;
    }

    public static int NDB_Kind_GetCode(int index) {
        return 0;
    }

    public static boolean NDB_Kind_GetInfo(int index, NDB_KIND_INFO pInfo) {
        return false;
    }

    public static int NDB_Kind_GetName(int index, WrapString shortName, WrapString middleName, WrapString longName, int longNameMax) {
        return 0;
    }

    public static boolean NDB_Kind_IsNotUsed(int index) {
        return false;
    }

    public static int NDB_MakeDirectionAngle(int pAngle, int pDir) {
        return 0;
    }

    public static int NDB_MakeDistance(int pDist, int pKind) {
        return 0;
    }

    public static int NDB_MakeTelSearchString(String pStr) {
        return 0;
    }

    public static boolean NDB_Open(int group_code) {
        return true;
    }

    public static void NDB_Param_AddAdmin(int code) {
    }

    public static void NDB_Param_AddKind(int code) {
    }

    public static void NDB_Param_Reset() {
    }

    public static void NDB_Param_SetExactMatch(boolean isExact) {
    }

    public static void NDB_Param_SetName(String sName, String sIncluding) {
    }

    public static void NDB_Param_SetRadius(int x, int y, int width) {
    }

    public static boolean NDB_Poi_GetBody(int index, NDB_POI_BODY_INFO pBody) {
        return false;
    }

    public static int NDB_Poi_GetMultiKind(int subIndex, int subKind) {
        return 0;
    }

    public static int NDB_Poi_GetMultiKindCount(int subIndex) {
        return 0;
    }

    public static int NDB_Poi_GetSlave(int pIndex, int subIndex, WrapInt pOffset) {
        return 0;
    }

    public static int NDB_Poi_GetSlave_count(int pIndex) {
        return 0;
    }

    public static int NDB_Result_GetCount() {
        return 0;
    }

    public static boolean NDB_Result_GetItem(int index, NDB_RESULT pResult) {
        return false;
    }

    public static int NDB_Result_GetMaxCount() {
        return 0;
    }

    public static int NDB_Result_GetType() {
        return 0;
    }

    public static boolean NDB_Result_Group_GetItem(int group, int index, NDB_RESULT pResult) {
        return false;
    }

    public static boolean NDB_Result_IsSearchDone() {
        return false;
    }

    public static int NDB_Result_SetType(int index) {
        return 0;
    }

    public static void NDB_Reult_StringMark(String pStr, int pInt, int buffsize, WrapInt u2, WrapInt u3) {
    }

    public static char[] NDB_SearchAddressCandidate(String pStr, int pSize) {
        return new char[0];
    }

    public static int NDB_SearchNear(int index, int x, int y, int pMax, int pMethod) {
        return 0;
    }

    public static int NDB_SearchNext(int pType, int pMax) {
        return 0;
    }

    public static char[] NDB_SearchPoiCandidate(String pStr, int pSize) {
        return new char[0];
    }

    public static int NDB_SearchStart(int pType, int pMax, int pMethod) {
        return 0;
    }

    public static void NET_CloseExtendCamera() {
    }

    public static IPOINT NET_FindLinkPosWithRoadId(int roadID, int x, int y) {
        return null;
    }

    public static boolean NET_LoadExtendCamera(String path) {
        return false;
    }

    public static void RG_DemoScroll(int scrollDist, int setBackwardMax) {
    }

    public static int RG_GetCurrentHiwayInfoIdx() {
        return 0;
    }

    public static int RG_GetCurrentPart() {
        return 0;
    }

    public static boolean RG_GetGuideInfo(int uiDistance, RG_GUIDE_INFO rgInfo, boolean isSimulateMode, boolean isTtsMute) {
        return false;
    }

    public static boolean RG_GetHiwayInfo(int index, RG_HIWAY_INFO gHighwayInfo) {
        return false;
    }

    public static int RG_GetHiwayInfoDistanceFromCar(int index) {
        return 0;
    }

    public static int RG_GetHiwayInfoNum() {
        return 0;
    }

    public static int RG_GetIndex() {
        return 0;
    }

    public static double RG_GetPartLength(int index) {
        return 0;
    }

    public static int RG_GetPartNum(int index) {
        return 0;
    }

    public static int RG_GetPastDist() {
        return 0;
    }

    public static int RG_GetSequenceNo() {
        return 0;
    }

    public static int RG_GetTotalDist(int rpIdx) {
        return 0;
    }

    public static int RG_GetTotalFare() {
        return 0;
    }

    public static int RG_GetTotalTime() {
        return 0;
    }

    public static void RG_GuideRemove(int group) {
    }

    public static boolean RG_IsAble() {
        return false;
    }

    public static boolean RG_IsEndTouchDown() {
        return false;
    }

    public static boolean RG_IsHiway() {
        return false;
    }

    public static boolean RG_IsHiwayOrJC() {
        return false;
    }

    public static boolean RG_SetGuideTrafficInfo(int mode, RG_TRAFFIC_INFO[] pTrafficInfo) {
        return false;
    }

    public static void RG_SetIndex(int idx) {
    }

    public static byte[] SND_GetTTSBuffer(String ttsText) {
        return new byte[0];
    }

    public static void SND_SetCapkey(String capkey) {
    }

    public static int SND_TTS_GetVolumn() {
        return ttsVolume;
    }

    public static void SND_TTS_SetVolumn(int nVolume) {
        ttsVolume = nVolume;
    }

    public static int SYS_CalcDistance(int x1, int y1, int x2, int y2) {
        return 0;
    }

    public static int SYS_CalcDistanceWithWGS84(double x1, double y1, double x2, double y2) {
        return 0;
    }

    public static int SYS_GetArriveInfoType() {
        return arriveInfoType;
    }

    public static IPOINT SYS_GetCarPos() {
        return point(carPos.x, carPos.y);
    }

    public static IPOINT SYS_GetCarPos_ForSearch() {
        return point(carPosForSearch.x, carPosForSearch.y);
    }

    public static String SYS_GetEngineDate() {
        return "";
    }

    public static String SYS_GetEngineVersion() {
        return "";
    }

    public static boolean SYS_GetExtInfo(int item, int index) {
        return shownExtInfo.contains(item * 1000 + index);
    }

    public static int SYS_GetExtInfo2(int item, int index) {
        return 0;
    }

    public static int SYS_GetGuideLine() {
        return guideLine;
    }

    public static int SYS_GetMainTimerInterval() {
        return 0;
    }

    public static int SYS_GetMapColorMode() {
        return mapColorMode;
    }

    public static boolean SYS_GetMidPos(int index, WrapInt x, WrapInt y, WrapString name) {
        return false;
    }

    public static boolean SYS_GetRemindWarningWithCamera() {
        return remindWarningWithCamera;
    }

    public static int SYS_GetRoadId(int proc, int laneNo, int ppCnt) {
        return 0;
    }

    public static String SYS_GetRoadName(int proc, int laneNo, int ppCnt) {
        return "";
    }

    public static boolean SYS_GetShowMiddleStationFirst() {
        return showMiddleStationFirst;
    }

    public static int SYS_GetShowRoadLimitRuleRingType() {
        return roadLimitRingType;
    }

    public static boolean SYS_GetUsingRoadSign() {
        return usingRoadSign;
    }

    public static int SYS_GetVoiceLanguageType() {
        return voiceLanguageType;
    }

    public static boolean SYS_IsCarToCenter() {
        return false;
    }

    public static boolean SYS_IsHighwaySplit() {
        return highwaySplit;
    }

    public static boolean SYS_IsShowLaneInfo() {
        return showLaneInfo;
    }

    public static boolean SYS_IsStartPos() {
        return false;
    }

    public static boolean SYS_IsUseVoiceGuide() {
        return useVoiceGuide;
    }

    public static void SYS_PauseAutoLevel(int sec) {
    }

    public static void SYS_PauseMoveCenter() {
    }

    public static void SYS_ReloadSNDData(String path) {
    }

    public static float SYS_SearchRoadMileageNumber_CurrentPos() {
        return 0;
    }

    public static void SYS_SetArriveInfoTpe(int arriveInfoType) {
        evvovo_api.arriveInfoType = arriveInfoType;
    }

    public static void SYS_SetCarPos(int x, int y) {
        carPos = point(x, y);
    }

    public static void SYS_SetCarPos_ForSearch(int x, int y) {
        carPosForSearch = point(x, y);
    }

    public static void SYS_SetDrawGuideLine(int iType) {
        guideLine = iType;
    }

    public static void SYS_SetExtInfo(int item, int index, boolean stats) {
        if (stats) shownExtInfo.add(item * 1000 + index); else shownExtInfo.remove(item * 1000 + index);
    }

    public static void SYS_SetExtInfo(int item, int index, int zoomlevel) {
    }

    public static int SYS_SetExtMode(int mode) {
        extMode = mode;
        return mode;
    }

    public static int SYS_GetExtMode() {
        return extMode;
    }

    public static void SYS_SetHighwayMode(boolean isShow) {
        highwaySplit = isShow;
    }

    public static void SYS_SetMapColorMode(int iNo) {
        mapColorMode = iNo;
    }

    public static boolean SYS_SetRPPos(int nRpIdx, int xm, int ym, int angle, String stringid, boolean updateUI) {
        return false;
    }

    public static void SYS_SetRemindWarningWithCamera(boolean isTrue) {
        remindWarningWithCamera = isTrue;
    }

    public static void SYS_SetShowLaneInfo(boolean isShow) {
        showLaneInfo = isShow;
    }

    public static void SYS_SetShowMiddleStationFirst(boolean isMid) {
        showMiddleStationFirst = isMid;
    }

    public static void SYS_SetShowRoadLimitRuleRingType(int typeID) {
        roadLimitRingType = typeID;
    }

    public static void SYS_SetUseVoiceGuide(boolean isUse) {
        useVoiceGuide = isUse;
    }

    public static void SYS_SetUsingRoadSign(boolean isUse) {
        usingRoadSign = isUse;
    }

    public static void SYS_SetVoiceLanguageType(int languageType) {
        voiceLanguageType = languageType;
    }

    public static boolean TMC_FindInRouteByRoadId(int roadLink, double boundaryLineLng, double boundaryLineLat, TMC_ROUTE_INFO lpRouteInfo) {
        return false;
    }

    public static int UI_CheckMidPos() {
        return 0;
    }

    public static int UI_CheckStartPos() {
        return 0;
    }

    public static int UI_GetDisplayCPF_Dist() {
        return 0;
    }

    public static int UI_GetDisplayCPF_Limit() {
        return 0;
    }

    public static int UI_GetDisplayCPF_Type() {
        return 0;
    }

    public static int UI_GetJunctionDrawDistance() {
        return 0;
    }

    public static int UI_GetJunctionViewDistance() {
        return 0;
    }

    public static boolean UI_GoCurrent() {
        return false;
    }

    public static boolean UI_GuideDemo() {
        return false;
    }

    public static void UI_Invalidate(int nZoom) {
    }

    public static int UI_IsInitOK() {
        return 1;
    }

    public static void UI_MapBackup() {
    }

    public static void UI_OnRotate(int xScr, int yScr) {
    }

    public static void UI_OnRotate(int mode, double rot) {
    }

    public static void UI_OnTouch(int action, int x, int y, int velocity) {
    }

    public static boolean UI_RouteCancel(boolean bcancel) {
        return false;
    }

    public static void UI_SetMidPos(boolean flag1, boolean flag2, boolean flag3) {
    }

    public static void UI_SetStartPos(boolean flag1, boolean flag2) {
    }

    public static boolean UI_ShowRouteInfo(int responseID) {
        return false;
    }

    public static void UI_ZoomOut() {
    }

    public static void avoid_add_area(int begX, int begY, int endX, int endY) {
        BOUND_BOX box = new BOUND_BOX();
        box.xmin = begX;
        box.ymin = begY;
        box.xmax = endX;
        box.ymax = endY;
        mAvoid_Area.add(box);
    }

    public static void avoid_add_position(int x, int y) {
        mAvoid_Position.add(point(x, y));
    }

    private static IPOINT point(int x, int y) {
        IPOINT point = new IPOINT();
        point.x = x;
        point.y = y;
        return point;
    }

    public static void avoid_add_road_id(int roadId) {
        mAvoid_Road_Id.add(roadId);
    }

    public static void avoid_reset() {
        mAvoid_Road_Id.clear();
        mAvoid_Position.clear();
        mAvoid_Area.clear();
    }

    public static Bitmap getBitmapCopy(Bitmap bitmap) {
        return bitmap;
    }

    public static byte[] getEntryBitmap() {
        return null;
    }

    public static int getGsdOffset(String gsdPath, int index, WrapLong offset, WrapLong size) {
        return 0;
    }

    public static byte[] getJunctionViewBitmap(WrapInt u1, WrapInt u2, WrapString str) {
        return null;
    }

    public static int getTtsError(int voiceData) {
        return 0;
    }
}
