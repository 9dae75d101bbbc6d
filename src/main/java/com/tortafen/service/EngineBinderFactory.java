package com.tortafen.service;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.IBinder;
import android.view.Surface;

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

import kr.co.evvovo.engine.ApiProxy;
import kr.co.evvovo.engine.evvovo_api;

/**
 * Builds the binder that EngineService hands to the app: each engine call goes to the engine
 * (evvovo_api) in this process; timer, process, foreground and callback calls go to the service.
 */
public class EngineBinderFactory {

    public static IBinder createBinder(final EngineService service) {
        return new EngineAidl.Stub() {
            @Override
            public int apiProxyGetInteger(int key, int defaultValue) {
                return ApiProxy.getInteger(key, defaultValue);
            }

            @Override
            public void apiProxySetFloat(int key, float value) {
                ApiProxy.setFloat(key, value);
            }

            @Override
            public float apiProxyGetFloat(int key, float defaultValue) {
                return ApiProxy.getFloat(key, defaultValue);
            }

            @Override
            public void apiProxyExecute(int command) {
                ApiProxy.execute(command);
            }

            @Override
            public String apiProxyGetString(int key, String defaultValue) {
                return ApiProxy.getString(key, defaultValue);
            }

            @Override
            public int getTimerCount() {
                return EngineUpdateTimer.getCountdown();
            }

            @Override
            public void uiOnTouch(int action, int x, int y, int velocity) {
                evvovo_api.UI_OnTouch(action, x, y, velocity);
            }

            @Override
            public void gpsAndroidSetInfo(Location loc) {
                service.sendLocationToEngine(loc);
            }

            @Override
            public int getTtsError(int voiceData) {
                return evvovo_api.getTtsError(voiceData);
            }

            @Override
            public void setTimerCount(int count) {
                EngineUpdateTimer.setCountdown(count);
            }

            @Override
            public void setIsActive(int isActive) {
                EngineUpdateTimer.setGpsActive(isActive);
            }

            @Override
            public void setGpsActiveState(int state) {
                EngineUpdateTimer.setGpsActive(state);
            }

            @Override
            public void setTimerHandler(UpdateTimerCallback h) {
                EngineUpdateTimer.setCallback(h);
                EngineUpdateTimer.createTimerTask();
                EngineUpdateTimer.startTimer();
            }

            @Override
            public void clearHandler() {
                EngineUpdateTimer.clearCallback();
            }

            @Override
            public void addTimerCount() {
                EngineUpdateTimer.setCountdown(EngineUpdateTimer.getCountdown() + 1);
            }

            @Override
            public int getIsActive() {
                return EngineUpdateTimer.getGpsActive();
            }

            @Override
            public int countDownIsActive() {
                return EngineUpdateTimer.getCountdown() > 0 ? 1 : 0;
            }

            @Override
            public boolean getIsTimerLock() {
                return EngineUpdateTimer.isBusy();
            }

            @Override
            public void setTimerLock(boolean isLock) {
                EngineUpdateTimer.setBusy(isLock);
            }

            @Override
            public boolean getIsNowTimeProc() {
                return EngineUpdateTimer.isTicking();
            }

            @Override
            public void setIsNowTimeProc(boolean isProc) {
                EngineUpdateTimer.setTicking(isProc);
            }

            @Override
            public void adminGetName(int x, int y, WrapString name) {
                evvovo_api.ADMIN_GetName(x, y, name);
            }

            @Override
            public boolean sysIsUseVoiceGuide() {
                return evvovo_api.SYS_IsUseVoiceGuide();
            }

            @Override
            public void sysSetUseVoiceGuide(boolean isUse) {
                evvovo_api.SYS_SetUseVoiceGuide(isUse);
            }

            @Override
            public boolean rgIsHiwayOrJC() {
                return evvovo_api.RG_IsHiwayOrJC();
            }

            @Override
            public boolean rgIsHiway() {
                return evvovo_api.RG_IsHiway();
            }

            @Override
            public void sysReloadSndData(String path) {
                evvovo_api.SYS_ReloadSNDData(path);
            }

            @Override
            public byte[] sndGetTtsBuffer(String ttsText) {
                return evvovo_api.SND_GetTTSBuffer(ttsText);
            }

            @Override
            public int getGsdOffset(String gsdPath, int index, WrapLong offset, WrapLong size) {
                return evvovo_api.getGsdOffset(gsdPath, index, offset, size);
            }

            @Override
            public void sndSetResPrefix(String resPrefix) {
                evvovo_api.SND_SetResPrefix(resPrefix);
            }

            @Override
            public void sndSetCapkey(String capkey) {
                evvovo_api.SND_SetCapkey(capkey);
            }

            @Override
            public void gpsLogStart(String path) {
                evvovo_api.GPS_LogStart(path);
            }

            @Override
            public void gpsLogEnd() {
                evvovo_api.GPS_LogEnd();
            }

            @Override
            public boolean sysGetMidPos(int index, WrapInt x, WrapInt y, WrapString name) {
                return evvovo_api.SYS_GetMidPos(index, x, y, name);
            }

            @Override
            public boolean netLoadExtendCamera(String path) {
                return evvovo_api.NET_LoadExtendCamera(path);
            }

            @Override
            public void netCloseExtendCamera() {
                evvovo_api.NET_CloseExtendCamera();
            }

            @Override
            public double rgGetPartLength(int index) {
                return evvovo_api.RG_GetPartLength(index);
            }

            @Override
            public int rgGetPartNum(int index) {
                return evvovo_api.RG_GetPartNum(index);
            }

            @Override
            public boolean rgGetGuideInfo(int uiDistance, RG_GUIDE_INFO rgInfo, boolean isSimulateMode, boolean isTtsMute) {
                return evvovo_api.RG_GetGuideInfo(uiDistance, rgInfo, isSimulateMode, isTtsMute);
            }

            @Override
            public void mmGetResult(MAP_MATCH_RESULT_INFO pMMResult) {
                evvovo_api.MM_GetResult(pMMResult);
            }

            @Override
            public double mvScr2MapWidth(int screenDistance) {
                return evvovo_api.MV_Scr2MapWidth(screenDistance);
            }

            @Override
            public int ipcGetCandidates(MM_IPC_CAND_INFO[] intersectionInfo, int roadClass) {
                return evvovo_api.IPC_GetCandidates(intersectionInfo, roadClass);
            }

            @Override
            public void ipcChangeRoad(int changeIdx) {
                evvovo_api.IPC_ChangeRoad(changeIdx);
            }

            @Override
            public float sysSearchRoadMileageNumberCurrentPos() {
                return evvovo_api.SYS_SearchRoadMileageNumber_CurrentPos();
            }

            @Override
            public int uiGetJunctionViewDistance() {
                return evvovo_api.UI_GetJunctionViewDistance();
            }

            @Override
            public int uiGetJunctionDrawDistance() {
                return evvovo_api.UI_GetJunctionDrawDistance();
            }

            @Override
            public int getPid() {
                return android.os.Process.myPid();
            }

            @Override
            public void stopEngineService() {
                service.exitEngine();
            }

            @Override
            public void stopServiceForeground() {
                service.stopForeground(true);
            }

            @Override
            public void setToForeground() {
                EngineHelper.startForegroundNotification(service);
            }

            @Override
            public byte[] getEntryBitmap() {
                return evvovo_api.getEntryBitmap();
            }

            @Override
            public Bitmap getBitmapCopy(Bitmap bitmap) {
                return evvovo_api.getBitmapCopy(bitmap);
            }

            @Override
            public boolean hasSoftMobileEngine() {
                return NaviEngineBridge.isCallbackCreated();
            }

            @Override
            public boolean hasInit() {
                return EngineService.isEngineInitialized();
            }

            @Override
            public void guideEnableAdNavi(int flag, boolean reset) {
                evvovo_api.GUIDE_EnableADNavi(flag, reset);
            }

            @Override
            public boolean guideGetAdIcon(int adicon) {
                return evvovo_api.GUIDE_GetADICON(adicon);
            }

            @Override
            public boolean rgSetGuideTrafficInfo(int mode, RG_TRAFFIC_INFO[] pTrafficInfo) {
                return evvovo_api.RG_SetGuideTrafficInfo(mode, pTrafficInfo);
            }

            @Override
            public boolean mv3dIsCanZoomIn() {
                return evvovo_api.MV3D_IsCanZoomIn();
            }

            @Override
            public boolean mv3dIsCanZoomOut() {
                return evvovo_api.MV3D_IsCanZoomOut();
            }

            @Override
            public void uiZoomIn() {
                evvovo_api.UI_ZoomIn();
            }

            @Override
            public void uiZoomOut() {
                evvovo_api.UI_ZoomOut();
            }

            @Override
            public int rgGetPastDist() {
                return evvovo_api.RG_GetPastDist();
            }

            @Override
            public void mv3dSetDisplayCarMode(boolean isDraw) {
                evvovo_api.MV3D_SetDisplayCarMode(isDraw);
            }

            @Override
            public void mvGetExtViewSize(WrapInt xMin, WrapInt xMax) {
                evvovo_api.MV_GetExtViewSize(xMin, xMax);
            }

            @Override
            public int guideUnderpassIsOkay() {
                return evvovo_api.GUIDE_Underpass_IsOkay();
            }

            @Override
            public byte[] guideUnderpassGetNextImage(int objNo, WrapInt size, WrapInt w, WrapInt h) {
                return evvovo_api.GUIDE_Underpass_GetNextImage(objNo, size, w, h);
            }

            @Override
            public void mv3dSetTmcEnable(boolean isDriven) {
                evvovo_api.MV3D_SetTMCEnable(isDriven);
            }

            @Override
            public void rgDemoScroll(int scrollDist, int setBackwardMax) {
                evvovo_api.RG_DemoScroll(scrollDist, setBackwardMax);
            }

            @Override
            public void laneReset() {
                evvovo_api.LANE_Reset();
            }

            @Override
            public void cpfReset() {
                evvovo_api.CPF_Reset();
            }

            @Override
            public int sysGetExtMode() {
                return evvovo_api.SYS_GetExtMode();
            }

            @Override
            public int sysSetExtMode(int mode) {
                return evvovo_api.SYS_SetExtMode(mode);
            }

            @Override
            public double mvGetRotateAngle() {
                return evvovo_api.MV_GetRotateAngle();
            }

            @Override
            public void mvSetCameraNormal() {
                evvovo_api.MV_SetCameraNormal();
            }

            @Override
            public boolean uiGoCurrent() {
                return evvovo_api.UI_GoCurrent();
            }

            @Override
            public void sysPauseAutoLevel(int sec) {
                evvovo_api.SYS_PauseAutoLevel(sec);
            }

            @Override
            public boolean ipcHasNearRoad() {
                return evvovo_api.IPC_HasNearRoad();
            }

            @Override
            public int ipcFindNearRoad() {
                return evvovo_api.IPC_FindNearRoad();
            }

            @Override
            public String getCurrentRoadName() {
                return EngineHelper.getHouseNumberString();
            }

            @Override
            public void ipcClear() {
                evvovo_api.IPC_Clear();
            }

            @Override
            public int guideGetEntryRemainDist() {
                return evvovo_api.GUIDE_GetEntryRemainDist();
            }

            @Override
            public boolean rgGetRemainInfo(RG_REMAIN_INFO rInfo) {
                return evvovo_api.RG_GetRemainInfo(rInfo);
            }

            @Override
            public int mv3dGetZf() {
                return evvovo_api.MV3D_GetZf();
            }

            @Override
            public boolean rgIsEndTouchDown() {
                return evvovo_api.RG_IsEndTouchDown();
            }

            @Override
            public int guideGetCurrSignpostInfoCount(int resultCount) {
                return evvovo_api.GUIDE_GetCurrSignpostInfoCount(resultCount);
            }

            @Override
            public String sysGetRoadName(int proc, int laneNo, int ppCnt) {
                return evvovo_api.SYS_GetRoadName(proc, laneNo, ppCnt);
            }

            @Override
            public int sysGetRoadId(int proc, int laneNo, int ppCnt) {
                return evvovo_api.SYS_GetRoadId(proc, laneNo, ppCnt);
            }

            @Override
            public void guideGetCurrSignpostInfoAt(int resultCount, SIGNPOST_GUIDEINFO signPost) {
                evvovo_api.GUIDE_GetCurrSignpostInfoAt(resultCount, signPost);
            }

            @Override
            public boolean sysGetUsingRoadSign() {
                return evvovo_api.SYS_GetUsingRoadSign();
            }

            @Override
            public int uiGetDisplayCpfDist() {
                return evvovo_api.UI_GetDisplayCPF_Dist();
            }

            @Override
            public int uiGetDisplayCpfType() {
                return evvovo_api.UI_GetDisplayCPF_Type();
            }

            @Override
            public int uiGetDisplayCpfLimit() {
                return evvovo_api.UI_GetDisplayCPF_Limit();
            }

            @Override
            public boolean sysResetRpPos(int uiInitFlag, boolean IsResetUI) {
                return evvovo_api.SYS_ResetRPPos(uiInitFlag, IsResetUI);
            }

            @Override
            public int sysCalcDistance(int x1, int y1, int x2, int y2) {
                return evvovo_api.SYS_CalcDistance(x1, y1, x2, y2);
            }

            @Override
            public int sysCalcDistanceWithWgs84(double x1, double y1, double x2, double y2) {
                return evvovo_api.SYS_CalcDistanceWithWGS84(x1, y1, x2, y2);
            }

            @Override
            public boolean tmcFindInRouteByRoadId(int roadLink, double boundaryLineLng, double boundaryLineLat, TMC_ROUTE_INFO lpRouteInfo) {
                return evvovo_api.TMC_FindInRouteByRoadId(roadLink, boundaryLineLng, boundaryLineLat, lpRouteInfo);
            }

            @Override
            public IPOINT netFindLinkPosWithRoadId(int roadID, int x, int y) {
                return evvovo_api.NET_FindLinkPosWithRoadId(roadID, x, y);
            }

            @Override
            public void sysSetCarPos(int x, int y) {
                evvovo_api.SYS_SetCarPos(x, y);
            }

            @Override
            public void sysSetCarPosForSearch(int x, int y) {
                evvovo_api.SYS_SetCarPos_ForSearch(x, y);
            }

            @Override
            public void mvrSetScreenSize(int w, int h) {
                evvovo_api.MVR_SetScreenSize(w, h);
            }

            @Override
            public void mvrSetZoom(int idx, int zoomLevel) {
                evvovo_api.MVR_SetZoom(idx, zoomLevel);
            }

            @Override
            public void mv3dSetScreenCenter(float xScr, float yScr) {
                evvovo_api.MV3D_SetScreenCenter(xScr, yScr);
            }

            @Override
            public void mv3dSetPixelPerCentimeter(float pixels) {
                evvovo_api.MV3D_SetPixelPerCentimeter(pixels);
            }

            @Override
            public void sysSetResolution(int resolution) {
                evvovo_api.SYS_SetResolution(resolution);
            }

            @Override
            public void mv3dSetNorthup() {
                evvovo_api.MV3D_SetNorthup();
            }

            @Override
            public void mv3dSetHeadingup() {
                evvovo_api.MV3D_SetHeadingup();
            }

            @Override
            public void mv3dSetTrans(double angle) {
                evvovo_api.MV3D_SetTrans(angle);
            }

            @Override
            public void uiOnRotate(int xScr, int yScr) {
                evvovo_api.UI_OnRotate(xScr, yScr);
            }

            @Override
            public void uiOnRotateAngle(int mode, double rot) {
                evvovo_api.UI_OnRotate(mode, rot);
            }

            @Override
            public void mv3dBeginRotate(int xScr, int yScr) {
                evvovo_api.MV3D_BeginRotate(xScr, yScr);
            }

            @Override
            public void mv3dEndRotate() {
                evvovo_api.MV3D_EndRotate();
            }

            @Override
            public int mmGetCurrentRoadSpeed() {
                return evvovo_api.MM_GetCurrentRoadSpeed();
            }

            @Override
            public void sysSetSearchPos(int inx, int iny, int flag, String k_ID, String rgc) {
                evvovo_api.SYS_SetSearchPos(inx, iny, flag, k_ID, rgc);
            }

            @Override
            public void sysPauseMoveCenter() {
                evvovo_api.SYS_PauseMoveCenter();
            }

            @Override
            public int mv3dGetSearchResultOnPick(int nx, int ny) {
                return evvovo_api.MV3D_GetSearchResultOnPick(nx, ny);
            }

            @Override
            public void mv3dZoomAllSearchMark() {
                evvovo_api.MV3D_ZoomAllSearchMark();
            }

            @Override
            public void mv3dZoomAllParkingLotMark() {
                evvovo_api.MV3D_ZoomAllParkingLotMark();
            }

            @Override
            public void mv3dClearParkingLotMark() {
                evvovo_api.MV3D_ClearParkingLotMark();
            }

            @Override
            public void mv3dAddParkingLotMark(int xpos, int ypos, int width, int height, boolean hide_flag, int bt_image_index) {
                evvovo_api.MV3D_AddParkingLotMark(xpos, ypos, width, height, hide_flag, bt_image_index);
            }

            @Override
            public int mv3dGetParkingLotResultOnPick(int nx, int ny) {
                return evvovo_api.MV3D_GetParkingLotResultOnPick(nx, ny);
            }

            @Override
            public void mv3dClearSearchMark() {
                evvovo_api.MV3D_ClearSearchMark();
            }

            @Override
            public void mv3dSetPanning(boolean bstatus) {
                evvovo_api.MV3D_SetPanning(bstatus);
            }

            @Override
            public void mv3dClearFlag() {
                evvovo_api.MV3D_ClearFlag();
            }

            @Override
            public void mv3dAddSearchMark(int mark_x, int mark_y, int nCode, boolean breserved) {
                evvovo_api.MV3D_AddSearchMark(mark_x, mark_y, nCode, breserved);
            }

            @Override
            public void mv3dAddGasStationMark(int xpos, int ypos, int opacity, int num, boolean isNextDrawShow) {
                evvovo_api.MV3D_AddGasStationMark(xpos, ypos, opacity, num, isNextDrawShow);
            }

            @Override
            public int mv3dGetGasStationResultOnPick(int nx, int ny) {
                return evvovo_api.MV3D_GetGasStationResultOnPick(nx, ny);
            }

            @Override
            public void mv3dClearGasStationMark() {
                evvovo_api.MV3D_ClearGasStationMark();
            }

            @Override
            public void mv3dZoomAllGasStationMark() {
                evvovo_api.MV3D_ZoomAllGasStationMark();
            }

            @Override
            public int mv3dGetVehicleMark(int flag) {
                return evvovo_api.MV3D_GetVehicleMark(flag);
            }

            @Override
            public void mv3dSetVehicleMark(int flag, int mark) {
                evvovo_api.MV3D_SetVehicleMark(flag, mark);
            }

            @Override
            public IPOINT sysGetCarPos() {
                return evvovo_api.SYS_GetCarPos();
            }

            @Override
            public int[] guideGetCurrentLaneInfo() {
                return evvovo_api.GUIDE_GetCurrentLaneInfo();
            }

            @Override
            public int cameraIsSound(int nGuideIndex) {
                return evvovo_api.CAMERA_IsSound(nGuideIndex);
            }

            @Override
            public void cameraSetSound(int nGuideIndex, int nOnOff) {
                evvovo_api.CAMERA_SetSound(nGuideIndex, nOnOff);
            }

            @Override
            public void gpsAndroidSetSatellite(int sb, int ps1, int ps2, int ps3, int ps4, int flag) {
                evvovo_api.GPS_Android_SetSatellite(sb, ps1, ps2, ps3, ps4, flag);
            }

            @Override
            public boolean mvGetPickOnMap(int u1, int u2, int u3, MAP_PICK_INFO stPOIInfo) {
                return evvovo_api.MV_GetPickOnMap(u1, u2, u3, stPOIInfo);
            }

            @Override
            public void mv3dOnMouseMove(int xScr, int yScr) {
                evvovo_api.MV3D_OnMouseMove(xScr, yScr);
            }

            @Override
            public void mv3dOnMouseDown(int u1, int u2) {
                evvovo_api.MV3D_OnMouseDown(u1, u2);
            }

            @Override
            public void mvGetZoomInfo(WrapInt u1, WrapInt u2, WrapInt u3) {
                evvovo_api.MV_GetZoomInfo(u1, u2, u3);
            }

            @Override
            public void mv3dOnSurfaceChanged(Surface surface, int width, int height) {
                evvovo_api.MV3D_OnSurfaceChanged(surface, width, height);
            }

            @Override
            public void mv3dOnSurfaceCreated(Surface surface) {
                evvovo_api.MV3D_OnSurfaceCreated(surface);
            }

            @Override
            public void mv3dOnSurfaceDestroyed(Surface surface) {
                evvovo_api.MV3D_OnSurfaceDestroyed(surface);
            }

            @Override
            public void mvOnScale(float xScr, float yScr) {
                evvovo_api.MV_OnScale(xScr, yScr);
            }

            @Override
            public void mv3dSetZf(int divider) {
                evvovo_api.MV3D_SetZf(divider);
            }

            @Override
            public void mv3dSetStandardViewForZoom() {
                evvovo_api.MV3D_SetStandardViewForZoom();
            }

            @Override
            public void mv3dSetStandardView() {
                evvovo_api.MV3D_SetStandardView();
            }

            @Override
            public void mv3dSetMixViewForZoom() {
                evvovo_api.MV3D_SetMixViewForZoom();
            }

            @Override
            public void mv3dSetMixView() {
                evvovo_api.MV3D_SetMixView();
            }

            @Override
            public void mv3dSetDriveViewForZoom() {
                evvovo_api.MV3D_SetDriveViewForZoom();
            }

            @Override
            public void mv3dSetDriveView() {
                evvovo_api.MV3D_SetDriveView();
            }

            @Override
            public void rgGuideRemove(int group) {
                evvovo_api.RG_GuideRemove(group);
            }

            @Override
            public void rgGuideRemoveAll() {
                evvovo_api.RG_GuideRemoveAll();
            }

            @Override
            public void mv3dWaitRendering(boolean isWait) {
                evvovo_api.MV3D_WaitRendering(isWait);
            }

            @Override
            public boolean uiRoutePlan(boolean isHiwayFirst, boolean isSimulation, boolean isUnderPass, int timeSec, WrapInt nResultRp, boolean isTheSame) {
                return evvovo_api.UI_RoutePlan(isHiwayFirst, isSimulation, isUnderPass, timeSec, nResultRp, isTheSame);
            }

            @Override
            public boolean uiRouteCancel(boolean bcancel) {
                return evvovo_api.UI_RouteCancel(bcancel);
            }

            @Override
            public void uiMapBackup() {
                evvovo_api.UI_MapBackup();
            }

            @Override
            public boolean sysSetRpPos(int nRpIdx, int xm, int ym, int angle, String stringid, boolean updateUI) {
                return evvovo_api.SYS_SetRPPos(nRpIdx, xm, ym, angle, stringid, updateUI);
            }

            @Override
            public boolean sysGetSearchPos(POI_INFO info) {
                return evvovo_api.SYS_GetSearchPos(info);
            }

            @Override
            public void uiSetRoutePlanOption(int routePlanOption, int spdLmt, int hiwayFirst, boolean isISA, boolean isToSen2) {
                evvovo_api.UI_SetRoutePlanOption(routePlanOption, spdLmt, hiwayFirst, isISA, isToSen2);
            }

            @Override
            public void setEngineHandlerCallback(EngineRoutingHandlerCallBack cb) {
                service.setRoutingCallback(cb);
            }

            @Override
            public boolean uiShowRouteInfo(int responseID) {
                return evvovo_api.UI_ShowRouteInfo(responseID);
            }

            @Override
            public void uiInvalidate(int nZoom) {
                evvovo_api.UI_Invalidate(nZoom);
            }

            @Override
            public void uiSetMapMoveMode(byte mode, boolean busepredict, boolean b3D) {
                evvovo_api.UI_SetMapMoveMode(mode, busepredict, b3D);
            }

            @Override
            public byte[] getJunctionViewBitmap(WrapInt u1, WrapInt u2, WrapString str) {
                return evvovo_api.getJunctionViewBitmap(u1, u2, str);
            }

            @Override
            public void rgSetIndex(int idx) {
                evvovo_api.RG_SetIndex(idx);
            }

            @Override
            public void mv3dDrawRouteAll() {
                evvovo_api.MV3D_DrawRouteAll();
            }

            @Override
            public void mv3dDrawRouteSelected() {
                evvovo_api.MV3D_DrawRouteSelected();
            }

            @Override
            public int rgGetTotalDist(int rpIdx) {
                return evvovo_api.RG_GetTotalDist(rpIdx);
            }

            @Override
            public int rgGetTotalTime() {
                return evvovo_api.RG_GetTotalTime();
            }

            @Override
            public int rgGetTotalFare() {
                return evvovo_api.RG_GetTotalFare();
            }

            @Override
            public void mv3dSetArrowMark(int flag) {
                evvovo_api.MV3D_SetArrowMark(flag);
            }

            @Override
            public void mvrSetZoomRouteAll() {
                evvovo_api.MVR_SetZoomRouteAll();
            }

            @Override
            public void mvsSetScreenSize(int screenW, int screenH) {
                evvovo_api.MVS_SetScreenSize(screenW, screenH);
            }

            @Override
            public void mvsSetZoom(int nZoomLevel, int nDir) {
                evvovo_api.MVS_SetZoom(nZoomLevel, nDir);
            }

            @Override
            public int uiIsInitOk() {
                return evvovo_api.UI_IsInitOK();
            }

            @Override
            public int rpAddAvoidanceWithNodePosition(int x, int y) {
                return evvovo_api.RP_AddAvoidanceWithNodePosition(x, y);
            }

            @Override
            public int rpAddAvoidanceWithArea(int begX, int begY, int endX, int endY) {
                return evvovo_api.RP_AddAvoidanceWithArea(begX, begY, endX, endY);
            }

            @Override
            public int rpAddAvoidanceWithRoadId(int roadId) {
                return evvovo_api.RP_AddAvoidanceWithRoadId(roadId);
            }

            @Override
            public int rgGetIndex() {
                return evvovo_api.RG_GetIndex();
            }

            @Override
            public boolean uiGuideDemo() {
                return evvovo_api.UI_GuideDemo();
            }

            @Override
            public int rgGetSequenceNo() {
                return evvovo_api.RG_GetSequenceNo();
            }

            @Override
            public boolean rgIsAble() {
                return evvovo_api.RG_IsAble();
            }

            @Override
            public int rgGetCurrentPart() {
                return evvovo_api.RG_GetCurrentPart();
            }

            @Override
            public void avoidReset() {
                evvovo_api.avoid_reset();
            }

            @Override
            public void avoidAddPosition(int x, int y) {
                evvovo_api.avoid_add_position(x, y);
            }

            @Override
            public void avoidAddArea(int begX, int begY, int endX, int endY) {
                evvovo_api.avoid_add_area(begX, begY, endX, endY);
            }

            @Override
            public void avoidAddRoadId(int roadId) {
                evvovo_api.avoid_add_road_id(roadId);
            }

            @Override
            public String sysGetEngineVersion() {
                return evvovo_api.SYS_GetEngineVersion();
            }

            @Override
            public String sysGetEngineDate() {
                return evvovo_api.SYS_GetEngineDate();
            }

            @Override
            public boolean mv3dIsShowPoiCategory(int category) {
                return evvovo_api.MV3D_IsShowPoiCategory(category);
            }

            @Override
            public void mv3dShowPoiCategory(int category, boolean bshow) {
                evvovo_api.MV3D_ShowPoiCategory(category, bshow);
            }

            @Override
            public int sysGetExtInfo2(int item, int index) {
                return evvovo_api.SYS_GetExtInfo2(item, index);
            }

            @Override
            public boolean sysGetExtInfo(int item, int index) {
                return evvovo_api.SYS_GetExtInfo(item, index);
            }

            @Override
            public void sysSetExtInfo(int item, int index, boolean stats) {
                evvovo_api.SYS_SetExtInfo(item, index, stats);
            }

            @Override
            public void sysSetVoiceLanguageType(int languageType) {
                evvovo_api.SYS_SetVoiceLanguageType(languageType);
            }

            @Override
            public int sysGetVoiceLanguageType() {
                return evvovo_api.SYS_GetVoiceLanguageType();
            }

            @Override
            public void mmSetPlayReRoutingVoice(boolean bIsPlayVoice) {
                evvovo_api.MM_SetPlayReRoutingVoice(bIsPlayVoice);
            }

            @Override
            public boolean mmIsPlayReRoutingVoice() {
                return evvovo_api.MM_IsPlayReRoutingVoice();
            }

            @Override
            public void sysSetDrawGuideLine(int iType) {
                evvovo_api.SYS_SetDrawGuideLine(iType);
            }

            @Override
            public int sysGetGuideLine() {
                return evvovo_api.SYS_GetGuideLine();
            }

            @Override
            public void sndTtsSetVolume(int nVolume) {
                evvovo_api.SND_TTS_SetVolumn(nVolume);
            }

            @Override
            public int sndTtsGetVolume() {
                return evvovo_api.SND_TTS_GetVolumn();
            }

            @Override
            public void mv3dShowLandmark(boolean isShow) {
                evvovo_api.MV3D_ShowLandmark(isShow);
            }

            @Override
            public boolean mv3dIsShowLandmark() {
                return evvovo_api.MV3D_IsShowLandmark();
            }

            @Override
            public void mv3dShowBuilding(boolean isShow) {
                evvovo_api.MV3D_ShowBuilding(isShow);
            }

            @Override
            public boolean mv3dIsShowBuilding() {
                return evvovo_api.MV3D_IsShowBuilding();
            }

            @Override
            public void sysSetHighwayMode(boolean isShow) {
                evvovo_api.SYS_SetHighwayMode(isShow);
            }

            @Override
            public boolean sysIsHighwaySplit() {
                return evvovo_api.SYS_IsHighwaySplit();
            }

            @Override
            public void sysSetShowLaneInfo(boolean isShow) {
                evvovo_api.SYS_SetShowLaneInfo(isShow);
            }

            @Override
            public boolean sysIsShowLaneInfo() {
                return evvovo_api.SYS_IsShowLaneInfo();
            }

            @Override
            public void sysSetUsingRoadSign(boolean isUse) {
                evvovo_api.SYS_SetUsingRoadSign(isUse);
            }

            @Override
            public void sysSetRemindWarningWithCamera(boolean isTrue) {
                evvovo_api.SYS_SetRemindWarningWithCamera(isTrue);
            }

            @Override
            public boolean sysGetRemindWarningWithCamera() {
                return evvovo_api.SYS_GetRemindWarningWithCamera();
            }

            @Override
            public void sysSetShowRoadLimitRuleRingType(int typeID) {
                evvovo_api.SYS_SetShowRoadLimitRuleRingType(typeID);
            }

            @Override
            public int sysGetShowRoadLimitRuleRingType() {
                return evvovo_api.SYS_GetShowRoadLimitRuleRingType();
            }

            @Override
            public void sysSetShowMiddleStationFirst(boolean isMid) {
                evvovo_api.SYS_SetShowMiddleStationFirst(isMid);
            }

            @Override
            public boolean sysGetShowMiddleStationFirst() {
                return evvovo_api.SYS_GetShowMiddleStationFirst();
            }

            @Override
            public void sysSetArriveInfoType(int arriveInfoType) {
                evvovo_api.SYS_SetArriveInfoTpe(arriveInfoType);
            }

            @Override
            public int sysGetArriveInfoType() {
                return evvovo_api.SYS_GetArriveInfoType();
            }

            @Override
            public void sysSetExtInfoZoomLevel(int item, int index, int zoomlevel) {
                evvovo_api.SYS_SetExtInfo(item, index, zoomlevel);
            }

            @Override
            public int sysGetMapColorMode() {
                return evvovo_api.SYS_GetMapColorMode();
            }

            @Override
            public void sysSetMapColorMode(int iNo) {
                evvovo_api.SYS_SetMapColorMode(iNo);
            }

            @Override
            public int rgGetHiwayInfoNum() {
                return evvovo_api.RG_GetHiwayInfoNum();
            }

            @Override
            public boolean rgGetHiwayInfo(int index, RG_HIWAY_INFO gHighwayInfo) {
                return evvovo_api.RG_GetHiwayInfo(index, gHighwayInfo);
            }

            @Override
            public int rgGetCurrentHiwayInfoIdx() {
                return evvovo_api.RG_GetCurrentHiwayInfoIdx();
            }

            @Override
            public int rgGetHiwayInfoDistanceFromCar(int index) {
                return evvovo_api.RG_GetHiwayInfoDistanceFromCar(index);
            }

            @Override
            public IPOINT sysGetCarPosForSearch() {
                return evvovo_api.SYS_GetCarPos_ForSearch();
            }

            @Override
            public boolean ndbOpen(int group_code) {
                return evvovo_api.NDB_Open(group_code);
            }

            @Override
            public void ndbClose() {
                evvovo_api.NDB_Close();
            }

            @Override
            public void ndbParamSetExactMatch(boolean isExact) {
                evvovo_api.NDB_Param_SetExactMatch(isExact);
            }

            @Override
            public boolean ndbPoiGetBody(int index, NDB_POI_BODY_INFO pBody) {
                return evvovo_api.NDB_Poi_GetBody(index, pBody);
            }

            @Override
            public void ndbParamReset() {
                evvovo_api.NDB_Param_Reset();
            }

            @Override
            public void ndbParamSetName(String sName, String sIncluding) {
                evvovo_api.NDB_Param_SetName(sName, sIncluding);
            }

            @Override
            public void ndbParamSetRadius(int x, int y, int width) {
                evvovo_api.NDB_Param_SetRadius(x, y, width);
            }

            @Override
            public int ndbSearchStart(int pType, int pMax, int pMethod) {
                return evvovo_api.NDB_SearchStart(pType, pMax, pMethod);
            }

            @Override
            public int ndbSearchNext(int pType, int pMax) {
                return evvovo_api.NDB_SearchNext(pType, pMax);
            }

            @Override
            public int ndbGetMethod() {
                return evvovo_api.NDB_GetMethod();
            }

            @Override
            public int ndbSearchNear(int index, int x, int y, int pMax, int pMethod) {
                return evvovo_api.NDB_SearchNear(index, x, y, pMax, pMethod);
            }

            @Override
            public int ndbResultGetType() {
                return evvovo_api.NDB_Result_GetType();
            }

            @Override
            public int ndbResultSetType(int index) {
                return evvovo_api.NDB_Result_SetType(index);
            }

            @Override
            public int ndbResultGetMaxCount() {
                return evvovo_api.NDB_Result_GetMaxCount();
            }

            @Override
            public boolean ndbResultGetItem(int index, NDB_RESULT pResult) {
                return evvovo_api.NDB_Result_GetItem(index, pResult);
            }

            @Override
            public int ndbResultGetCount() {
                return evvovo_api.NDB_Result_GetCount();
            }

            @Override
            public boolean ndbResultGroupGetItem(int group, int index, NDB_RESULT pResult) {
                return evvovo_api.NDB_Result_Group_GetItem(group, index, pResult);
            }

            @Override
            public boolean ndbResultIsSearchDone() {
                return evvovo_api.NDB_Result_IsSearchDone();
            }

            @Override
            public boolean ndbKindGetInfo(int index, NDB_KIND_INFO pInfo) {
                return evvovo_api.NDB_Kind_GetInfo(index, pInfo);
            }

            @Override
            public boolean ndbAdminGetInfo(int type, int index, NDB_ADMIN_INFO pInfo) {
                return evvovo_api.NDB_Admin_GetInfo(type, index, pInfo);
            }

            @Override
            public boolean ndbKindIsNotUsed(int index) {
                return evvovo_api.NDB_Kind_IsNotUsed(index);
            }

            @Override
            public int ndbKindGetCode(int index) {
                return evvovo_api.NDB_Kind_GetCode(index);
            }

            @Override
            public byte[] getIconBits(String path, ICON_INFO pInfo) {
                return evvovo_api.GetIconBits(path, pInfo);
            }

            @Override
            public void ndbParamAddKind(int code) {
                evvovo_api.NDB_Param_AddKind(code);
            }

            @Override
            public int ndbKindFindByCode(int code) {
                return evvovo_api.NDB_Kind_FindByCode(code);
            }

            @Override
            public int ndbKindGetChildNum(int index) {
                return evvovo_api.NDB_Kind_GetChildNum(index);
            }

            @Override
            public void ndbKindGetChildInfo(int index, int subindex, NDB_KIND_INFO pInfo) {
                evvovo_api.NDB_Kind_GetChildInfo(index, subindex, pInfo);
            }

            @Override
            public void ndbParamAddAdmin(int code) {
                evvovo_api.NDB_Param_AddAdmin(code);
            }

            @Override
            public void ndbClear() {
                evvovo_api.NDB_Clear();
            }

            @Override
            public int ndbAdminFindByCode(int type, String code) {
                return evvovo_api.NDB_Admin_FindByCode(type, code);
            }

            @Override
            public int ndbAdminGetChildNum(int pType, int pIndex) {
                return evvovo_api.NDB_Admin_GetChildNum(pType, pIndex);
            }

            @Override
            public int ndbAdminGetChildInfo(int index, int subIndex, int subSubIndex, NDB_ADMIN_INFO pInfo) {
                return evvovo_api.NDB_Admin_GetChildInfo(index, subIndex, subSubIndex, pInfo);
            }

            @Override
            public boolean ndbAdminIsInputed(int code, int pX, int pY) {
                return evvovo_api.NDB_Admin_IsInputed(code, pX, pY);
            }

            @Override
            public int ndbMakeDirectionAngle(int pAngle, int pDir) {
                return evvovo_api.NDB_MakeDirectionAngle(pAngle, pDir);
            }

            @Override
            public int ndbMakeDistance(int pDist, int pKind) {
                return evvovo_api.NDB_MakeDistance(pDist, pKind);
            }

            @Override
            public int ndbMakeTelSearchString(String pStr) {
                return evvovo_api.NDB_MakeTelSearchString(pStr);
            }

            @Override
            public int ndbPoiGetSlaveCount(int pIndex) {
                return evvovo_api.NDB_Poi_GetSlave_count(pIndex);
            }

            @Override
            public int ndbPoiGetSlave(int pIndex, int subIndex, WrapInt pOffset) {
                return evvovo_api.NDB_Poi_GetSlave(pIndex, subIndex, pOffset);
            }

            @Override
            public int ndbPoiGetMultiKindCount(int subIndex) {
                return evvovo_api.NDB_Poi_GetMultiKindCount(subIndex);
            }

            @Override
            public int ndbPoiGetMultiKind(int subIndex, int subKind) {
                return evvovo_api.NDB_Poi_GetMultiKind(subIndex, subKind);
            }

            @Override
            public char[] ndbSearchPoiCandidate(String pStr, int pSize) {
                return evvovo_api.NDB_SearchPoiCandidate(pStr, pSize);
            }

            @Override
            public char[] ndbSearchAddressCandidate(String pStr, int pSize) {
                return evvovo_api.NDB_SearchAddressCandidate(pStr, pSize);
            }

            @Override
            public int ndbKindGetName(int index, WrapString shortName, WrapString middleName, WrapString longName, int longNameMax) {
                return evvovo_api.NDB_Kind_GetName(index, shortName, middleName, longName, longNameMax);
            }

            @Override
            public int ndbAdminGetName(int type, int index, WrapString name, int max_len) {
                return evvovo_api.NDB_Admin_GetName(type, index, name, max_len);
            }

            @Override
            public void ndbResultStringMark(String pStr, int pInt, int buffsize, WrapInt u2, WrapInt u3) {
                evvovo_api.NDB_Reult_StringMark(pStr, pInt, buffsize, u2, u3);
            }

            @Override
            public char[] ndbBopomofoGetChinese(String pStr) {
                return evvovo_api.NDB_Bopomofo_GetChinese(pStr);
            }

            @Override
            public int sysGetMainTimerInterval() {
                return evvovo_api.SYS_GetMainTimerInterval();
            }

            @Override
            public boolean sysIsCarToCenter() {
                return evvovo_api.SYS_IsCarToCenter();
            }

            @Override
            public boolean sysIsStartPos() {
                return evvovo_api.SYS_IsStartPos();
            }

            @Override
            public int uiCheckStartPos() {
                return evvovo_api.UI_CheckStartPos();
            }

            @Override
            public int uiCheckMidPos() {
                return evvovo_api.UI_CheckMidPos();
            }

            @Override
            public int uiCheckEndPos() {
                return evvovo_api.UI_CheckEndPos();
            }

            @Override
            public void uiSetStartPos(boolean flag1, boolean flag2) {
                evvovo_api.UI_SetStartPos(flag1, flag2);
            }

            @Override
            public void uiSetMidPos(boolean flag1, boolean flag2, boolean flag3) {
                evvovo_api.UI_SetMidPos(flag1, flag2, flag3);
            }

            @Override
            public void uiSetEndPos(boolean flag1, boolean flag2) {
                evvovo_api.UI_SetEndPos(flag1, flag2);
            }

            @Override
            public void uiSetRpIdx(int rpIdx) {
                evvovo_api.UI_SetRpIdx(rpIdx);
            }

            @Override
            public void mv3dSetCameraAngle(int camera) {
                evvovo_api.MV3D_SetCameraAngle(camera);
            }

            @Override
            public int mv3dGetZfValue3d() {
                return evvovo_api.MV3D_GetZFValue3D();
            }

            @Override
            public int mv3dGetZfValueDrive() {
                return evvovo_api.MV3D_GetZFValueDrive();
            }

            @Override
            public int mv3dGetZfValue3dPinch() {
                return evvovo_api.MV3D_GetZFValue3DPinch();
            }

            @Override
            public int mv3dGetZfValueDrivePinch() {
                return evvovo_api.MV3D_GetZFValueDrivePinch();
            }

            @Override
            public int mv3dGetDriveZoomCount() {
                return evvovo_api.MV3D_GetDriveZoomCount();
            }

            @Override
            public int mv3dGet3dZoomCount() {
                return evvovo_api.MV3D_Get3DZoomCount();
            }

            @Override
            public void mv3dSetTrafficCondition(int ramId, int style) {
                evvovo_api.MV3D_SetTrafficCondition(ramId, style);
            }

            @Override
            public boolean mv3dIsNight() {
                return evvovo_api.MV3D_IsNight();
            }

            @Override
            public void setScreenInfo(int width, int height, int screenSizeClass, float pixelPerCm) {
                service.initEngine(width, height, screenSizeClass, pixelPerCm);
            }

            @Override
            public void setProcessId(int pid) {
                service.setRouteState(pid);
            }

            @Override
            public void setEngineCallback(EngineCommandCallback callback) {
                service.setCommandCallback(callback);
            }
        };
    }
}
