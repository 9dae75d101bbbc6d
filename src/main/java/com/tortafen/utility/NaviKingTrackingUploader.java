/*
 * Builds diagnostic and usage records as JSON and posts them to a tracking service. Records cover
 * route endpoints, route failures, license and registration failures, map download results,
 * unusable storage, invalid POI, address and voice searches, and cracked-device info. Each
 * TrackingUploads method builds its body with JsonBodyBuilder and passes it, with an option string
 * from resources, to postTrackingRecord. That method sends in the background only when a network
 * is connected. Route records take their start, via and destination points from
 * RoutePositionProvider, which reads the navigation engine's active route. Static flags and a list
 * of response codes, shared across calls, stop repeat download-failure uploads for the life of the
 * process.
 */
package com.tortafen.utility;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.tortafen.api.device.DeviceUtils;
import com.tortafen.json.WebAgent;
import com.tortafen.model.GeoPoint;
import com.tortafen.model.PositionInfo;
import com.tortafen.model.TargetPoint;
import com.tortafen.model.TrackingInsertResult;
import com.tortafen.request.LogRequest;
import com.tortafen.navi.IndexHolder;
import com.tortafen.navi.NaviEngine;
import com.tortafen.navi.RouteEndpoints;
import com.tortafen.navi.RoutePlanError;
import com.tortafen.navi.SettingEngine;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONStringer;

public class NaviKingTrackingUploader {

    public static String logTag = "NavikingTracking";
    /**
     * A copy of DebugLog.debugMode taken when the class initialises; a later change to
     * DebugLog.debugMode does not reach this field.
     */
    public static boolean debugEnabled = DebugLog.debugMode;

    /**
     * Each flag marks that a download failure whose message contains the matching exception name
     * has been uploaded. Nothing in this class resets them, so each kind is sent at most once per
     * process.
     */
    private static boolean httpNullErrorSent = false;
    private static boolean wrongSizeErrorSent = false;
    private static boolean fileNotFoundErrorSent = false;
    private static boolean socketTimeoutErrorSent = false;
    private static boolean ioErrorSent = false;

    /**
     * Response codes already reported by uploadResponseCodeError. It grows by one entry per
     * distinct code and is never cleared here.
     */
    private static ArrayList<Integer> sentResponseCodes = new ArrayList<Integer>();

    public static class TrackingUploads {

        public static void uploadStartAndDest2(Context c) {
            Log.i(logTag, "uploadStartAndDest()");
            String insertTracking = c.getString(R.string.insert_naviking_track_route_start_and_dest);
            // false and 0 select the builder variant without a route_error_code field.
            String jsonStr = JsonBodyBuilder.buildStartAndDestJsonFromContext(c, false, 0);
            postTrackingRecord(c, insertTracking, jsonStr);
        }

        public static void uploadStartAndDestRouteFail2(Context c, RoutePlanError error) {
            Log.i(logTag, "uploadStartAndDestRouteFail()");
            String insertTracking = c.getString(R.string.insert_naviking_track_route_start_and_dest_fail);
            // The planner's error code becomes the route_error_code field of the same route
            // record.
            String jsonStr = JsonBodyBuilder.buildStartAndDestJsonFromContext(c, true, error.getErrorCode());
            postTrackingRecord(c, insertTracking, jsonStr);
        }

        public static void uploadCheckMemberLicenseFail(final Context c, String response, String deviceId, String localLicense) {
            Log.i(logTag, "uploadCheckMemberLicenseFailDataWhenStatusIsOk()");
            // Sends the raw server response text together with the device id and the locally
            // stored license.
            String jsonStr = JsonBodyBuilder.buildResponseJson(response, deviceId, localLicense);
            String insertTracking = c.getString(R.string.insert_naviking_track_check_member_license_fail);
            postTrackingRecord(c, insertTracking, jsonStr);
        }

        public static void uploadRegisterDataWhenLocalCheckFail2(Context c, boolean is3D, String imei, String serialnumber, String serverCheckParify, String localCheckParify) {
            Log.i(logTag, "uploadRegisterDataWhenLocalCheckFail()");
            String jsonStr = JsonBodyBuilder.buildLicenseJson(imei, serialnumber, serverCheckParify, localCheckParify);

            String insertTracking = c.getString(R.string.insert_naviking_track_register_check_verifyNumber_fail);
            // The option string gets a suffix per variant: is3D true sends "<option>_3D", false
            // sends "<option>_N5".
            if (is3D) {
                insertTracking += "_3D";
            } else {
                insertTracking += "_N5";
            }

            postTrackingRecord(c, insertTracking, jsonStr);
        }

        public static void uploadRegisterDataWhenRegisterFail2(Context c, String imei, String serialnumber, String versionName, String resultCode) {
            Log.i(logTag, "uploadRegisterDataWhenRegisterFail()");
            // The builder maps by position, not by its parameter names. serialnumber goes under
            // "serialNumber", versionName under "versionName" and resultCode under "resultCode".
            String jsonStr = JsonBodyBuilder.buildRegisterJson(imei, serialnumber, versionName, resultCode);

            String insertTracking = c.getString(R.string.insert_naviking_track_register_fail);
            postTrackingRecord(c, insertTracking, jsonStr);
        }

        public static void uploadExternalSdCardUnusable(final Context c) {
            Log.i(logTag, "externalSdCardCanNotUseWhenDownloadMap()");
            // Sends the fallback root path with the engine, internal and external storage paths
            // and the device brand and model.
            String jsonStr = JsonBodyBuilder.buildDeviceInfoJson(
                    DeviceUtils.getDeviceId3(c), DeviceUtils.AppInfo.getVersionName(c),
                    DataDirectoryHelper.TempPaths.fallbackRootPath, DataDirectoryHelper.getNaviEnginePath(c),
                    DataDirectoryHelper.getInternalSdCardPath(c), DataDirectoryHelper.getExternalSdCardPath(c),
                    android.os.Build.BRAND, android.os.Build.MODEL
            );
            String insertTracking = c.getString(R.string.insert_naviking_track_external_sd_card_can_not_use);
            postTrackingRecord(c, insertTracking, jsonStr);
        }

        public static void uploadDownloadMapSuccess2(final Context c, int reconnectCount, long elapsedSeconds, String path, boolean isHighSpeedDownload) {
            Log.i(logTag, "uploadDownloadMapSuccess()");
            // download_type holds a localized label from resources, not a boolean. The stored
            // elapsed time and reconnect count are reset to zero only after the server accepts
            // this record (see postTrackingRecord).
            String jsonStr = JsonBodyBuilder.buildDownloadStatsJson(
                    reconnectCount, AppUtils.getVersionName(c),
                    android.os.Build.VERSION.RELEASE, android.os.Build.BRAND + " " + android.os.Build.MODEL,
                    DeviceUtils.getNetworkType(c), elapsedSeconds, MapState.readMapVersion(c), path,
                    isHighSpeedDownload ? c.getString(R.string.select_high_speed_download) : c.getString(R.string.selecte_normal_downlad),
                    DeviceUtils.getDeviceId3(c)
            );
            String insertTracking = c.getString(R.string.insert_naviking_track_download_map_success);
            postTrackingRecord(c, insertTracking, jsonStr);
        }

        public static void uploadUnzipMapDataFail2(final Context c, String exceptionMessage) {
            Log.i(logTag, "uploadUnzipMapDataFail()");
            String phoneModel = android.os.Build.MODEL;
            String brand = android.os.Build.BRAND;
            String phoneIMEI = DeviceUtils.getDeviceId3(c);
            // Brand and model are joined with one space into the single "device" field.
            String jsonStr = JsonBodyBuilder.buildExceptionJson(phoneIMEI, DeviceUtils.getIpAddress(),
                    brand + " " + phoneModel, exceptionMessage);
            String insertTracking = c.getString(R.string.insert_naviking_track_unzip_map_data_fail);
            postTrackingRecord(c, insertTracking, jsonStr);
        }

        public static void uploadDownloadMapFail2(Context c, String exception, String url) {
            Log.i(logTag, "uploadDownloadMapFail()");

            // The five checks run in order and are not exclusive. A message that names two
            // exceptions sets the first flag, then may return at the second, leaving the first
            // kind marked as sent without an upload. Example: the first
            // "java.net.SocketTimeoutException: timeout" passes and sets socketTimeoutErrorSent,
            // and an identical second call returns at that check. A message naming none of the
            // five, such as "getResponseCode:500", is never stopped here.
            if (exception.contains("HttpURLConnectionIsNull")) {
                if (!httpNullErrorSent) {
                    httpNullErrorSent = true;
                } else {
                    Log.i(logTag, "has send the same error(HttpURLConnectionIsNull), return");
                    return;
                }
            }

            if (exception.contains("WrongSizeException")) {
                if (!wrongSizeErrorSent) {
                    wrongSizeErrorSent = true;
                } else {
                    Log.i(logTag, "has send the same error(WrongSizeException), return");
                    return;
                }
            }

            if (exception.contains("FileNotFoundException")) {
                if (!fileNotFoundErrorSent) {
                    fileNotFoundErrorSent = true;
                } else {
                    Log.i(logTag, "has send the same error(FileNotFoundException), return");
                    return;
                }
            }

            if (exception.contains("SocketTimeoutException")) {
                if (!socketTimeoutErrorSent) {
                    socketTimeoutErrorSent = true;
                } else {
                    Log.i(logTag, "has send the same error(SocketTimeoutException), return");
                    return;
                }
            }

            if (exception.contains("IOException")) {
                if (!ioErrorSent) {
                    ioErrorSent = true;
                } else {
                    Log.i(logTag, "has send the same error(IOException), return");
                    return;
                }
            }

            String insertTracking = c.getString(R.string.insert_naviking_track_download_map_fail);
            String ip = DeviceUtils.getIpAddress();
            String imei = DeviceUtils.getDeviceId3(c);
            // Only members send their pass code; other users send an empty string.
            String memberId = MemberHelper.isMember(c) ? MemberHelper.getMemberProfile(c).getPassCode() : "";
            String jsonStr = JsonBodyBuilder.buildPassCodeJson(memberId, imei, ip, exception, url);

            postTrackingRecord(c, insertTracking, jsonStr);
        }

        public static void uploadResponseCodeError(Context c, int responseCode, String url) {
            // For example, 404 becomes "getResponseCode:404". That text names none of the
            // exceptions checked in uploadDownloadMapFail2, so only sentResponseCodes stops a
            // repeat.
            String e = "getResponseCode:" + responseCode;

            boolean hasSent = false;
            // Linear scan of every code reported so far in this process.
            for (int sentCode : sentResponseCodes) {
                if (responseCode == sentCode) {
                    hasSent = true;
                    break;
                }
            }

            if (!hasSent) {
                // The code is recorded before the upload is attempted. If postTrackingRecord drops
                // the record for lack of network, that code is still never reported again.
                sentResponseCodes.add(responseCode);
                uploadDownloadMapFail2(c, e, url);
            } else
                Log.i(logTag, "has send the same error(" + responseCode + "), return");
        }

        public static void uploadPoi(Context c, String info) {
            Log.i(logTag, "uploadPOIToServerAgent()");
            String option = c.getString(R.string.insert_naviking_track_invaild_poi);
            String apkVersion = DeviceUtils.AppInfo.getVersionName(c);
            String mapVersion = MapState.readMapVersion(c);
            String jsonStr = JsonBodyBuilder.buildPoiJson(info, apkVersion, mapVersion);
            postTrackingRecord(c, option, jsonStr);
        }

        public static void uploadAddr(Context c, String addrHeadString, boolean isFuzzy) {
            Log.i(logTag, "uploadAddrToServerAgent()");
            String option = c.getString(R.string.insert_naviking_track_invaild_addr);
            String apkVersion = DeviceUtils.AppInfo.getVersionName(c);
            String mapVersion = MapState.readMapVersion(c);
            String jsonStr = JsonBodyBuilder.buildAddressJson(addrHeadString, apkVersion, mapVersion, isFuzzy);
            postTrackingRecord(c, option, jsonStr);
        }

        public static void uploadVrResult(Context c, String[] vrResult, String findResponseItems, String vrAnalysis) {
            String vrResultStr = "";
            // Joins with "|" and no trailing separator: {"a","b","c"} gives "a|b|c", and an empty
            // array gives "". A null array throws NullPointerException.
            for (int i = 0; i < vrResult.length; i++) {
                if (i == (vrResult.length - 1))
                    vrResultStr += vrResult[i];
                else vrResultStr += vrResult[i] + "|";
            }

            LogUtils.debug(logTag, "uploadVRResultToServerAgent(),findResponseItems=" + findResponseItems);

            String option = c.getString(R.string.insert_naviking_track_invaild_vr_search);
            String apkVersion = DeviceUtils.AppInfo.getVersionName(c);
            String mapVersion = MapState.readMapVersion(c);
            // The builder maps by position. findResponseItems is written under "vrAnalysis", and
            // vrAnalysis under "vrErrorMsg".
            String jsonStr = JsonBodyBuilder.buildVrResultJson(vrResultStr, findResponseItems, vrAnalysis, apkVersion, mapVersion);
            postTrackingRecord(c, option, jsonStr);
        }

        /**
         * 有網路時於背景上傳追蹤記錄，上傳成功後依 option 重設對應的狀態
         */
        static void postTrackingRecord(final Context c, final String op, final String argJson) {
            // With no connection the record is dropped: nothing here queues or retries it.
            if (!DeviceUtils.isNetworkConnected(c)) {
                DebugLog.logDebug(debugEnabled, logTag, "insertNaviKingTracking() no network return");
                return;
            }

            // doInBackground runs the request on the executor thread; onPostExecute runs on the
            // main thread, so preference writes and debug toasts happen there. Each call creates a
            // new cached thread pool, so records sent close together have no fixed order.
            new AsyncTask<Void, Void, TrackingInsertResult>() {
                @Override
                protected TrackingInsertResult doInBackground(Void... params) {
                    LogRequest s = new LogRequest(op, argJson);
                    TrackingInsertResult result = WebAgent.TrackingApi.insertTracking(c, s);
                    return result;
                }

                @Override
                protected void onPostExecute(TrackingInsertResult result) {
                    // Only a non-null result with code 1 counts as success; anything else takes
                    // the failure branch, and nothing is retried.
                    if ((result != null) && (result.getCode() == 1)) {
                        // The option string, compared with resource strings, decides which side
                        // effect follows a success; only these two options have one.
                        if (op.equals(c.getString(R.string.insert_naviking_track_crack_device_info))) {
                            String memberId = MemberHelper.getMemberIdSafe(c);
                            ((AppPreferences.CrackCheck) null).setNeedCheckCrackOnce(c, false, memberId);
                        } else if (op.equals(c.getString(R.string.insert_naviking_track_download_map_success))) {
                            // Sets the stored elapsed download time and reconnect count back to
                            // zero after a success report has been accepted.
                            AppPreferences.DownloadState.setDownloadMapElapsedTime(c, 0L);
                            AppPreferences.DownloadState.setReconnectCount(c, 0);
                        }

                        DebugLog.toastDebugText(c, debugEnabled, "Upload success:" + op);

                    } else {
                        DebugLog.toastDebugText(c, debugEnabled, "Upload fail:" + op);
                    }

                    // Logs the option and body whatever the outcome, but only when debugEnabled is
                    // set.
                    DebugLog.logDebug(debugEnabled, logTag, "option:" + op + "\narg:" + argJson);
                }
            }.executeOnExecutor(Executors.newCachedThreadPool());
        }

        /**
         * 上傳破解裝置資訊
         */
        public static void uploadCrackedDeviceInfo2(Context c) {
            Log.i(logTag, "uploadCrackedDeviceInfo()");

            // The device id is the only identifying value in this record and is sent under the
            // "imei" key.
            String crackInfo = DeviceUtils.getDeviceId3(c);
            String option = c.getString(R.string.insert_naviking_track_crack_device_info);
            String apkVersion = DeviceUtils.AppInfo.getVersionName(c);
            // The current time, formatted by FormatUtil, is sent under the "data" key.
            String date = FormatUtil.formatFullDateTime(System.currentTimeMillis(), false);
            String brand = android.os.Build.BRAND;
            String model = android.os.Build.MODEL;
            // Non-members send an empty account id.
            String memberId = (MemberHelper.isMember(c)) ? MemberHelper.getMemberId(c) : "";

            String jsonStr = JsonBodyBuilder.buildAccountDataJson(apkVersion, date, crackInfo, brand, model, memberId);

            postTrackingRecord(c, option, jsonStr);
        }
    }

    public static class JsonBodyBuilder {

        /**
         * Reads the route points, vehicle settings and versions at call time, so the record
         * reflects the route active at that moment. isError chooses whether route_error_code is
         * written.
         */
        static String buildStartAndDestJsonFromContext(Context context, boolean isError, int error) {
            PositionInfo sp = RoutePositionProvider.getStartPosition(context);
            PositionInfo vp = RoutePositionProvider.getViaPosition();
            PositionInfo ep = RoutePositionProvider.getDestPosition();

            // Both routing settings are read for the profile index currently held by IndexHolder.
            int vt = SettingEngine.VehicleRouting.getVehicleTypeIndex(context, IndexHolder.getIndex());
            int rt = SettingEngine.VehicleRouting.getRoutingMode(context, IndexHolder.getIndex());

            String apkVersion = DeviceUtils.AppInfo.getVersionName(context);
            String mapVersion = MapState.readMapVersion(context);

            String engineVersion = SettingEngine.getEngineVersion();

            return isError ? buildRouteJsonWithError(error, sp, vp, ep, vt, rt, apkVersion, mapVersion, engineVersion) : buildRouteJson(sp, vp, ep, vt, rt, apkVersion, mapVersion, engineVersion);
        }

        public static String buildRouteJsonWithError(int error, PositionInfo sp, PositionInfo vp, PositionInfo ep, int vt, int rt, String apkVersion, String mapVersion, String engineVersion) {
            return buildRouteJsonDetailed(true, error, sp, vp, ep, vt, rt, apkVersion, mapVersion, engineVersion);
        }

        public static String buildRouteJson(PositionInfo sp, PositionInfo vp, PositionInfo ep, int vt, int rt, String apkVersion, String mapVersion, String engineVersion) {
            return buildRouteJsonDetailed(false, 0, sp, vp, ep, vt, rt, apkVersion, mapVersion, engineVersion);
        }

        /**
         * Keys come out in call order. Any JSONException is printed and null is returned, and that
         * null is still passed on to postTrackingRecord. JSONStringer throws for a NaN or infinite
         * double, so a coordinate like that gives null.
         */
        public static String buildRouteJsonDetailed(boolean isError, int error, PositionInfo sp, PositionInfo vp, PositionInfo ep, int vt, int rt, String apkVersion, String mapVersion, String engineVersion) {
            String result = null;
            try {
                JSONStringer s = new JSONStringer();
                s.object();

                // sp, vp and ep must not be null. RoutePositionProvider always returns objects,
                // with 0.0 coordinates and empty strings when a point is missing.
                s.key("start_city").value(sp.city);
                s.key("start_town").value(sp.town);
                s.key("start_lon").value(sp.longitude);
                s.key("start_lat").value(sp.latitude);
                s.key("start_name").value(sp.name);
                s.key("start_catg").value(sp.category);
                s.key("start_ukcode").value(sp.ukCode);

                s.key("via1_city").value(vp.city);
                s.key("via1_town").value(vp.town);
                s.key("via1_lon").value(vp.longitude);
                s.key("via1_lat").value(vp.latitude);
                s.key("via1_name").value(vp.name);
                s.key("via1_catg").value(vp.category);
                s.key("via1_ukcode").value(vp.ukCode);

                s.key("goal_city").value(ep.city);
                s.key("goal_town").value(ep.town);
                s.key("goal_lon").value(ep.longitude);
                s.key("goal_lat").value(ep.latitude);
                s.key("goal_name").value(ep.name);
                s.key("goal_catg").value(ep.category);
                s.key("goal_ukcode").value(ep.ukCode);

                s.key("route_type").value(rt);
                s.key("vehicle_type").value(vt);

                // route_error_code is present only in failure records and comes just before the
                // version keys.
                if (isError)
                    s.key("route_error_code").value(error);

                s.key("sw_ver").value(apkVersion);
                s.key("map_ver").value(mapVersion);
                s.key("engine_ver").value(engineVersion);

                s.endObject();
                result = s.toString();
                LogUtils.debug(NaviKingTrackingUploader.logTag, result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Same pattern as every builder below: one flat object of string or number values, or null
         * if JSONStringer throws.
         */
        public static String buildPoiJson(String poi, String apkVersion, String mapVersion) {
            String result = null;
            try {
                JSONStringer s = new JSONStringer();
                s.object();
                s.key("poi").value(poi);
                s.key("apkVersion").value(apkVersion);
                s.key("mapVerion").value(mapVersion);
                s.endObject();
                result = s.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Values are written in parameter order; the key names follow the parameters, not the
         * caller's variable names.
         */
        public static String buildVrResultJson(String vrResult, String vrAnalysis, String vrErrorMsg, String apkVersion, String mapVersion) {
            String result = null;
            try {
                JSONStringer s = new JSONStringer();
                s.object();
                s.key("vrResult").value(vrResult);
                s.key("vrAnalysis").value(vrAnalysis);
                s.key("vrErrorMsg").value(vrErrorMsg);
                s.key("apkVersion").value(apkVersion);
                s.key("mapVerion").value(mapVersion);
                s.endObject();
                result = s.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        public static String buildAddressJson(String addr, String apkVersion, String mapVersion, boolean isFuzzy) {
            String result = null;
            try {
                JSONStringer s = new JSONStringer();
                s.object();
                s.key("address").value(addr);
                s.key("apkVersion").value(apkVersion);
                s.key("mapVerion").value(mapVersion);
                s.key("isfuzzyResult").value(isFuzzy);
                s.endObject();
                result = s.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * The second to fourth arguments land under "serialNumber", "versionName" and "resultCode"
         * in that order, whatever this method's parameter names say.
         */
        public static String buildRegisterJson(String imei, String deviceId, String serialNumber, String response) {
            String result = null;
            try {
                JSONStringer s = new JSONStringer();
                s.object();
                s.key("imei").value(imei);
                s.key("serialNumber").value(deviceId);
                s.key("versionName").value(serialNumber);
                s.key("resultCode").value(response);
                s.endObject();
                result = s.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * In order, the arguments land under "imei", "serialNumber", "serverVerifyNumber" and
         * "localCheckParify". uploadRegisterDataWhenLocalCheckFail2 passes imei, serial number,
         * server value and local value in that order.
         */
        public static String buildLicenseJson(String imei, String deviceId, String serialNumber, String response) {
            String result = null;
            try {
                JSONStringer s = new JSONStringer();
                s.object();
                s.key("imei").value(imei);
                s.key("serialNumber").value(deviceId);
                s.key("serverVerifyNumber").value(serialNumber);
                s.key("localCheckParify").value(response);
                s.endObject();
                result = s.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * The key order differs from the parameter order: brand and model are written right after
         * IMEI, and createFilePath goes under "CreatFileFailPath".
         */
        public static String buildDeviceInfoJson(String IMEI, String versionName, String createFilePath, String engineDbPath, String internalSdCardPath, String externalSdCardPath, String Brand, String Model) {
            String result = null;
            try {
                JSONStringer s = new JSONStringer();
                s.object();
                s.key("IMEI").value(IMEI);
                s.key("Brand").value(Brand);
                s.key("Model").value(Model);
                s.key("AppVersionName").value(versionName);
                s.key("CreatFileFailPath").value(createFilePath);
                s.key("EngineDBPath").value(engineDbPath);
                s.key("InternalSdCard").value(internalSdCardPath);
                s.key("ExternalSdCard").value(externalSdCardPath);
                s.endObject();
                result = s.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Builds the body for the unzip failure report: device id, IP address, the brand-and-model
         * string and the exception message.
         */
        public static String buildExceptionJson(String imei, String ip, String phoneModel, String exceptionMessage) {
            String result = null;
            try {
                JSONStringer s = new JSONStringer();
                s.object();
                s.key("imei").value(imei);
                s.key("ip").value(ip);
                s.key("device").value(phoneModel);
                s.key("exceptionMessage").value(exceptionMessage);
                s.endObject();
                result = s.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Writes the three license-check values under "response", "deviceid" and "localLicense".
         */
        public static String buildResponseJson(String response, String deviceId, String localLicense) {
            String result = null;
            try {
                JSONStringer s = new JSONStringer();
                s.object();
                s.key("response").value(response);
                s.key("deviceid").value(deviceId);
                s.key("localLicense").value(localLicense);
                s.endObject();
                result = s.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * deviceId is written under "imei" and the formatted date under "data", last in the
         * object.
         */
        public static String buildAccountDataJson(String apkVersion, String date, String deviceId, String brand, String model, String memberId) {
            String result = null;
            try {
                JSONStringer s = new JSONStringer();
                s.object();
                s.key("apkVersion").value(apkVersion);
                s.key("imei").value(deviceId);
                s.key("brand").value(brand);
                s.key("model").value(model);
                s.key("accountId").value(memberId);
                s.key("data").value(date);
                s.endObject();
                result = s.toString();
                LogUtils.debug(NaviKingTrackingUploader.logTag, result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * passCode may be empty for non-members. exception holds either an exception message or a
         * "getResponseCode:<n>" string.
         */
        public static String buildPassCodeJson(String passCode, String imei, String ip, String exception, String url) {
            String result = null;
            try {
                JSONStringer s = new JSONStringer();
                s.object();
                s.key("passCode").value(passCode);
                s.key("imei").value(imei);
                s.key("ip").value(ip);
                s.key("errorMsg").value(exception);
                s.key("url").value(url);
                s.endObject();
                result = s.toString();
                LogUtils.debug(NaviKingTrackingUploader.logTag, result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * key is written before newMapPath, so download_type comes before download_path even
         * though the parameters are in the opposite order.
         */
        public static String buildDownloadStatsJson(int reconnectCount, String apkVersion, String systemVersion, String phoneModel, String netType, long mapElapsedTime, String mapVersion, String newMapPath, String key, String deviceId) {
            String result = null;
            try {
                JSONStringer s = new JSONStringer();
                s.object();
                s.key("reconnect_count").value(reconnectCount);
                s.key("app_version").value(apkVersion);
                s.key("os_version").value(systemVersion);
                s.key("device_model").value(phoneModel);
                s.key("network_type").value(netType);
                s.key("elapsed_time_second").value(mapElapsedTime);
                s.key("current_map_version").value(mapVersion);
                s.key("download_type").value(key);
                s.key("download_path").value(newMapPath);
                s.key("hardware_id").value(deviceId);
                s.endObject();
                result = s.toString();
                LogUtils.debug(NaviKingTrackingUploader.logTag, result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    public static class RoutePositionProvider {

        // 導航中取暫存路線，否則取主路線
        static RouteEndpoints getActiveRoute() {
            // During guidance the temporary route is used, otherwise the main route. The returned
            // route must not be null, because callers call its getters at once.
            if (NaviEngine.isGuideModeOn()) {
                return NaviEngine.getTempRoute();
            } else {
                return NaviEngine.getMainRoute();
            }
        }

        // 取得起始點的資訊，無起點時使用目前位置
        public static PositionInfo getStartPosition(final Context c) {
            PositionInfo startPos;
            // With a start point, its coordinates are converted to WGS84 and used with its name.
            // Without one, the device's current location is used with no name.
            TargetPoint start = getActiveRoute().getStart();
            if (start != null) {
                startPos = new PositionInfo(
                        "", "",
                        start.toWgs84().getLongitude(),
                        start.toWgs84().getLatitude(),
                        start.getName(), "", "");
            } else {
                BaseActivity.getInstance();
                // cgp must not be null; its coordinates are read with no check.
                GeoPoint cgp = LocationService.getCurrentGeoPoint(c);
                startPos = new PositionInfo(
                        "", "",
                        cgp.getLongitude(), cgp.getLatitude(),
                        "", "", "");
            }
            return startPos;
        }

        // 取得經過點的資訊
        public static PositionInfo getViaPosition() {
            PositionInfo viaPos;
            // The route's previous destination serves as the via point.
            TargetPoint via = getActiveRoute().getPrevDest();
            if (via != null) {
                viaPos = new PositionInfo(
                        "", "",
                        via.toWgs84().getLongitude(),
                        via.toWgs84().getLatitude(),
                        via.getName(), "", "");
            } else {
                // With no via point, placeholder coordinates 0.0, 0.0 and empty strings are sent.
                viaPos = new PositionInfo(
                        "", "",
                        0.0,
                        0.0,
                        "", "", "");
            }
            return viaPos;
        }

        // 取得目的地資訊
        public static PositionInfo getDestPosition() {
            PositionInfo destPos;
            TargetPoint at = getActiveRoute().getDest();
            if (at != null) {
                destPos = new PositionInfo(
                        "", "",
                        at.toWgs84().getLongitude(),
                        at.toWgs84().getLatitude(),
                        at.getName(), "", "");
            } else {
                // A missing destination gets the same 0.0, 0.0 placeholder, and only this case
                // writes a debug log entry.
                destPos = new PositionInfo(
                        "", "",
                        0.0,
                        0.0,
                        "", "", "");
                DebugLog.logDebug(debugEnabled, logTag, " getDestPosition is null");
            }
            return destPos;
        }
    }
}
