/*
 * Wraps each named server API as a static method that serializes a request object to JSON, posts
 * it through WebService and parses the reply into a typed result. Nearly every call goes through
 * callApi, then callApiWithTimeout, then executeApi, which first makes sure the request carries a
 * pass code from PassApi.getPass. If the server answers output_code -7, executeApi clears the
 * stored member, fetches a fresh pass code and re-sends the call once. PassApi gets that code from
 * the saved profile or by session token, account or device id, and saves each new profile so later
 * calls reuse it. The nested classes only group the wrappers by feature.
 */
package com.tortafen.json;

import android.content.Context;
import android.util.Log;

import com.tortafen.AppFlags;
import com.tortafen.api.device.DeviceUtils;
import com.tortafen.api.device.DirectoryUtils;
import com.tortafen.model.BackupSettingResponse;
import com.tortafen.model.BackupSettingResult;
import com.tortafen.model.CameraPlusResponse;
import com.tortafen.model.CouponCodeResult;
import com.tortafen.model.CouponListResult;
import com.tortafen.model.CouponResponse;
import com.tortafen.model.CouponResult;
import com.tortafen.model.DeviceActiveStateResult;
import com.tortafen.model.DownloadFavoriteResult;
import com.tortafen.model.EmptyResult;
import com.tortafen.model.FavoritesSyncResult;
import com.tortafen.model.GasStationResult;
import com.tortafen.model.GeoPoint;
import com.tortafen.model.LocalkingMemberInfo;
import com.tortafen.model.LoginCodeResult;
import com.tortafen.model.LoginCodeVerifyResult;
import com.tortafen.model.MemberInfo;
import com.tortafen.model.NaviKingOptionResult;
import com.tortafen.model.OilPriceResult;
import com.tortafen.model.ParkingListResult;
import com.tortafen.model.ErrorResult;
import com.tortafen.model.PhotoResult;
import com.tortafen.model.PlanListResult;
import com.tortafen.model.PoiBundle;
import com.tortafen.model.PoiDetail;
import com.tortafen.model.PoiSearchListResult;
import com.tortafen.model.RegisterNfcResult;
import com.tortafen.model.RegisterSnMemberResult;
import com.tortafen.model.ReviewAvgResult;
import com.tortafen.model.ReviewsResult;
import com.tortafen.model.ServiceCheckResult;
import com.tortafen.model.SignedResult;
import com.tortafen.model.TrackingInsertResult;
import com.tortafen.model.TripCopyPlanResult;
import com.tortafen.model.TripDeletePlanResult;
import com.tortafen.model.TripPlanListResult;
import com.tortafen.model.TripUploadPlanResult;
import com.tortafen.model.UpdateResponse;
import com.tortafen.model.UserDataResult;
import com.tortafen.request.AccountRequest;
import com.tortafen.request.BaseRequest;
import com.tortafen.request.BasicRequest;
import com.tortafen.request.CameraRequest;
import com.tortafen.request.CouponRequest;
import com.tortafen.request.DeviceArrayRequest;
import com.tortafen.request.DeviceRequest;
import com.tortafen.request.EmptyDataRequest;
import com.tortafen.request.EmptyRequest;
import com.tortafen.request.FavoriteRequest;
import com.tortafen.request.LocationRequest;
import com.tortafen.request.LogRequest;
import com.tortafen.request.NfcRegisterRequest;
import com.tortafen.request.NoDataRequest;
import com.tortafen.request.RoadInfoRequest;
import com.tortafen.request.SerialNumberRequest;
import com.tortafen.request.SerialRequest;
import com.tortafen.request.SyncRequest;
import com.tortafen.request.TripRequest;
import com.tortafen.request.UkCodeListRequest;
import com.tortafen.request.UkCodeRequest;
import com.tortafen.request.UkListRequest;
import com.tortafen.request.UkPageRequest;
import com.tortafen.request.UkRequest;
import com.tortafen.request.UpdateRequest;
import com.tortafen.request.UpdateTimeRequest;
import com.tortafen.request.VoiceDeviceRequest;
import com.tortafen.model.guide.TrafficDataSet;
import com.tortafen.request2.DeviceTypeRequest;
import com.tortafen.request2.NodeRequest;
import com.tortafen.request2.RoadRequest;
import com.tortafen.request2.SerialDeviceRequest;
import com.tortafen.response.LicenseResponse;
import com.tortafen.model.web.response.ResultResponse;
import com.tortafen.response.advert.AdvertResponse;
import com.tortafen.response.road.CameraResponse;
import com.tortafen.response.road.RoadInfoResponse;
import com.tortafen.response.road.RoadResponse;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.LocationService;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.encrypt.TokenUtil;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class WebAgent {
	private static final boolean DEBUG = false;
	/**
	 * Read once when the class loads; it decides whether callApiWithUrl writes its timeout debug
	 * line.
	 */
	private static final boolean isDebug = DebugHelper.isDebugEnabled();
	/**
	 * Fixed when the class loads, so every GetRoadInfo log entry from one process run goes to the
	 * same file. For example, a load at millisecond 12345 gives "12345.log", and getRoadInfo
	 * writes to "GetRoadInfo_12345.log".
	 */
	private static String logFileName = String.valueOf(System.currentTimeMillis()) + ".log";

	/**
	 * Uses the default service URL and the 20000 ms timeout. On a connect timeout it returns null,
	 * and the calling wrappers then pass that null straight to their result constructors.
	 */
	public static String callApi(Context context, BaseRequest request, String apiName) {
		return callApiWithTimeout(context, request, apiName, DEFAULT_TIMEOUT);
	}

	/**
	 * Same flow as callApi but posts to a caller-given base URL. A connect timeout is logged and
	 * turned into a null return.
	 */
	private static String callApiWithUrl(Context context, BaseRequest request, String apiName, String newUrl) {
		try {
			return executeApi(context, request, apiName, newUrl, DEFAULT_TIMEOUT);
		} catch (ConnectTimeoutException e) {
			DebugLog.logDebug(isDebug, "UploadTMCThread", "UploadTMCThread MSG_START_UPLOAD_SPEED , timeout");
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Posts to WebService.serviceUrl, read at each call, with the given timeout in milliseconds. A
	 * ConnectTimeoutException becomes a null return rather than reaching the caller.
	 */
	private static String callApiWithTimeout(Context context, BaseRequest request, String apiName, int timeout) {
		String newUrl = WebService.serviceUrl;
		try {
			return executeApi(context, request, apiName, newUrl, timeout);
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			return null;
		}
    }

	/**
	 * Returns the raw response JSON. The server is called at most twice: once normally, and once
	 * more only if the first reply carries output_code -7. The retry's reply is returned as is,
	 * even if it is -7 again, so this can never loop.
	 */
	private static String executeApi(Context context, BaseRequest request, String apiName, String newUrl, int timeout) throws ConnectTimeoutException {

			DebugHelper.logDebug(WebAgent.class.getSimpleName(), apiName);

			// Must run before toJson below, so the serialized body already holds the pass code.
			ensurePassCode(context, request);

			// Only whether the code is null is logged, never its value.
			DebugHelper.logDebug(WebAgent.class.getSimpleName(), "PassCode1:" + (request.getInputCode() == null ? "null" : "***"));

			WebRequest webRequest = new WebRequest(apiName, newUrl);
			webRequest.setJsonData(request.toJson());
			String json = WebService.callService(webRequest, timeout);

			// The server answers -7 when the pass code is no longer valid: log out, fetch a new one and retry once
			if (isPassCodeExpired(json)) {
				DebugHelper.logDebug(WebAgent.class.getSimpleName(), "PassCode-7:" + "logOutMemberAndClearPassCode");
				// The stored member is cleared before a new code is fetched, so PassApi.getPass
				// does not hand back the code the server just rejected.
				logOutMember(context);

				clearLoginState(context);
				// Blanks the rejected code on the caller's request object, which stays changed
				// after this method returns, so ensurePassCode on the next line fetches a new one.
				request.setInputCode("");
				ensurePassCode(context, request);

				DebugHelper.logDebug(WebAgent.class.getSimpleName(), "PassCode2:" + (request.getInputCode() == null ? "null" : "***"));

				// A new WebRequest is built because the JSON body is read from
				// request.toJson() once per request object. The expired code was cleared above, so
				// the retry carries the new one.
				WebRequest retryRequest = new WebRequest(apiName, newUrl);
				retryRequest.setJsonData(request.toJson());
				json = WebService.callService(retryRequest, timeout);
			}

		    return json;
    }

	/**
	 * False for a null or empty reply, for JSON without an integer output_code, and for any other
	 * output_code. A parse error is printed and also treated as not expired, so the call is not
	 * retried.
	 */
	private static boolean isPassCodeExpired(String json) {
		if (json == null || json.isEmpty()) return false;
		try {
			JSONObject jObj = new JSONObject(json);
			int outputCode = jObj.getInt("output_code");
			return outputCode == -7;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Clears the stored member account through NaviSettings; the first step of the -7 recovery.
	 */
	private static void logOutMember(Context context) {
		NaviSettings.UserProfile.clearLocalkingMember(context);
	}

	/**
	 * Second step of the -7 recovery; it sets the user-profile flag used for the automatic-logout
	 * dialog.
	 */
	private static void clearLoginState(Context context) {
		NaviSettings.UserProfile.setDialogIfAutomaticLogout(context);
	}

	/**
	 * Leaves a request that already has a code alone, so a caller-supplied code is never replaced
	 * here. Otherwise it asks PassApi.getPass. A null result or a null code is stored as "", so
	 * the request field is never set to null by this method.
	 */
	private static void ensurePassCode(Context context, BaseRequest req) {
		if (!req.hasInputCode()) {
			ErrorResult passCodeResult = PassApi.getPass(context);
			String code = passCodeResult == null || passCodeResult.getErrorCode() == null ? "" : passCodeResult.getErrorCode();
			req.setInputCode(code);
		}
	}

	/**
	 * Milliseconds; applies to every call except registerService3dqp, which passes 10000.
	 */
	private static final int DEFAULT_TIMEOUT = 20000;

	/**
	 * Obtains the pass code used by every other call. All three GetPass variants post to the same
	 * API name and differ only in the body built by JsonRequests and the mode number passed to it
	 * (1, 2 or 3).
	 */
	public static class PassApi {

		/**
		 * Mode 1 body from the token, device id and app id. Any exception, including a failed
		 * response parse, is printed and gives null.
		 */
		public static ErrorResult getPassByFbToken(String fbToken, String did, String appId) {
			DebugHelper.logDebug(WebAgent.class.getSimpleName(), "getPass,FbTokenEncode:" + (fbToken == null ? "null" : "***") + ",DID:" + did);

			ErrorResult result = null;
			WebRequest webRequest = new WebRequest("GetPass", WebService.serviceUrl);
			String inputRequest = JsonRequests.buildAppRequest(fbToken, did, 1, appId);
			try {
				String responseData = WebService.callServiceWithData(webRequest, inputRequest);
				result = new ErrorResult(responseData);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		/**
		 * Mode 2 body from account, password and device id. Callers in this class pass the
		 * password already run through TokenUtil.generateToken. Returns null on any exception.
		 */
		public static ErrorResult getPassByAccount(String account, String pwd, String did) {
			DebugHelper.logDebug(WebAgent.class.getSimpleName(), "getPass, Accournt:" + account + ",DID:" + did);

			ErrorResult result = null;
			WebRequest webRequest = new WebRequest("GetPass", WebService.serviceUrl);
			String inputRequest = JsonRequests.buildLoginRequest(account, pwd, did, 2);
			try {
				String responseData = WebService.callServiceWithData(webRequest, inputRequest);
				result = new ErrorResult(responseData);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		/**
		 * Mode 3 body with only the device id. It is the fallback when neither a session id nor an
		 * account is stored. Returns null on any exception.
		 */
		public static ErrorResult getPassByDid(String did) {
			DebugHelper.logDebug(WebAgent.class.getSimpleName(), "getPass,DID:" + did);

			ErrorResult result = null;
			WebRequest webRequest = new WebRequest("GetPass", WebService.serviceUrl);

			String inputRequest = JsonRequests.buildOpidRequest(null, did, 3);
			try {
				String responseData = WebService.callServiceWithData(webRequest, inputRequest);
				result = new ErrorResult(responseData);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		/**
		 * Returns the saved profile while the member data is fresh and a GetPass value is stored.
		 * Otherwise it logs in again, choosing in order a session id text, then a stored account,
		 * then the bare device id. A fresh non-null result is saved for later calls. A failed
		 * login gives ErrorResult(-99, "") instead of null.
		 */
		public static ErrorResult getPass(Context context) {
			ErrorResult profile;

			// Both tests must pass to reuse the cache. Expired data, or an empty stored GetPass
			// string, forces a new request.
			if (!MemberHelper.isMemberDataExpired(context) &&
					0 < NaviSettings.UserProfile.getGetPass(context).length()) {

				profile = MemberHelper.getMemberProfile(context);
			} else {

				MemberInfo info = MemberHelper.getMemberSession(context);
				LocalkingMemberInfo localkingInfo = MemberHelper.getMemberAccount(context);
				String deviceId = DEBUG ? "312213232323" : DeviceUtils.getDeviceId(context);

				// The session id text wins over a stored account even when both are set.
				if (AppUtils.isValidString(info.getIdText())) {

					profile = getPassByMemberAccount(context, info.getIdText());
				} else if (AppUtils.isValidString(localkingInfo.getAccount())) {

					profile = getPassByAccountAndDid(context, localkingInfo.getAccount(), localkingInfo.getPassword());
				} else {

					profile = getPassByDid(deviceId);
				}

				if (profile != null) {

					// Saving here is what lets the cached branch above serve later calls without
					// another GetPass request.
					MemberHelper.saveMemberProfile(context, profile);
				} else {

					// Callers such as ensurePassCode then read an empty code from this placeholder
					// result.
					profile = new ErrorResult(-99, "");
				}
			}

			return profile;
		}

		/**
		 * Reads the device id itself and passes the password through TokenUtil.generateToken
		 * before the mode 2 request.
		 */
		public static ErrorResult getPassByAccountAndDid(Context context, String account, String pwd) {

			String did = DeviceUtils.getDeviceId(context);
			ErrorResult result = getPassByAccount(account, TokenUtil.generateToken(pwd), did);
			return result;
		}

		/**
		 * Sends the token through TokenUtil.appendToken and adds the app id string resource. If
		 * the transformed token or the device id is null, no request is made and null is returned.
		 */
		public static ErrorResult getPassByMemberAccount(Context context, String token) {

			String fbTokenEncrypted = TokenUtil.appendToken(token);
			String did = DeviceUtils.getDeviceId(context);
			ErrorResult result = null;
			if (fbTokenEncrypted != null && did != null) {

				String appId = context.getString(R.string.app_id);

				result = getPassByFbToken(fbTokenEncrypted, did, appId);
			}
			return result;
		}
	}

	/**
	 * Unlike most wrappers, this one catches any exception from the call or from parsing and
	 * returns null.
	 */
	public static PoiDetail getPoiDetail(Context context, UkRequest req) {
	    PoiDetail result = null;
		try {
			String json = callApi(context, req, "GetPOIDetail");
			result = new PoiDetail(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	    return result;
	}

	/**
	 * Like the plain wrappers that follow, it lets exceptions from the result constructor reach
	 * the caller and hands it a null response after a timeout.
	 */
	public static DeviceActiveStateResult checkDeviceActiveState(Context context, SerialRequest req) {
		String json = callApi(context, req, "CheckDeviceActiveState");
		return new DeviceActiveStateResult(json);
	}

	public static EmptyResult checkPurchaseVoiceAi(Context context, VoiceDeviceRequest req) {
		String json = callApi(context, req, "CheckPurchaseVoiceAI");
		return new EmptyResult(json);
	}

	public static PhotoResult getPhotos(Context context, UkPageRequest ukPageRequest) {
		String json = callApi(context, ukPageRequest, "GetPhotos");
		return new PhotoResult(json);
	}

	public static ReviewsResult getReviews(Context context, UkPageRequest ukPageRequest) {
		String json = callApi(context, ukPageRequest, "GetReviews");
		return new ReviewsResult(json);
	}

	public static ReviewAvgResult getReviewAvgInfo(Context context, UkRequest ukRequest) {
		String json = callApi(context, ukRequest, "GetReviewAvgInfo");
		return new ReviewAvgResult(json);
	}

    /**
     * The API name string is sent exactly as written; the server matches on it.
     */
    public static PoiBundle getPoiRichContent(Context context, UkPageRequest ukPageRequest) {
        String json = callApi(context, ukPageRequest, "GetPOIRichContnet_V2");
		return new PoiBundle(json);
    }

	public static CouponResult getCouponList(Context context, EmptyDataRequest req) {
		String json = callApi(context, req, "GetNKCouponsList");
		return new CouponResult(json);
	}

	public static CouponCodeResult getCoupons(Context context, CouponRequest req) {
		String json = callApi(context, req, "GetNKCoupons");
		return new CouponCodeResult(json);
	}

	/**
	 * Traffic-camera lookups; each "_City" method is the same call against the server's city API
	 * variant.
	 */
	public static class KmptApi {

		public static RoadResponse getKmptNodeByRoadId(Context context, RoadRequest req) {
			String json = callApi(context, req, "GetKMPTNodeByRoadID");
			return new RoadResponse(json);
		}

		public static RoadResponse getKmptNodeByRoadIdCity(Context context, RoadRequest req) {
			String json = callApi(context, req, "GetKMPTNodeByRoadID_City");
			return new RoadResponse(json);
		}

		public static CameraResponse getKmptCctvByNodeCity(Context context, NodeRequest req) {
			String json = callApi(context, req, "GetKMPTCCTVByNode_City");
			return new CameraResponse(json);
		}

		public static CameraResponse getKmptCctvByNode(Context context, NodeRequest req) {
			String json = callApi(context, req, "GetKMPTCCTVByNode");
			return new CameraResponse(json);
		}

		/**
		 * Needs no input, so a new EmptyRequest is built per call; it still gets a pass code
		 * through executeApi.
		 */
		public static RoadInfoResponse getKmptRoad(Context context) {
			String json = callApi(context, new EmptyRequest(), "GetKMPTRoad");
			return new RoadInfoResponse(json);
		}

		public static RoadInfoResponse getKmptRoadCity(Context context) {
			String json = callApi(context, new EmptyRequest(), "GetKMPTRoad_City");
			return new RoadInfoResponse(json);
		}
	}

	/**
	 * Fire-and-forget uploads whose responses are thrown away. The first two go to a separate base
	 * URL through callApiWithUrl and only log a timeout. The third uses the default service URL.
	 */
	public static class TmcApi {

		public static void updateStaticTmcArray(Context context, DeviceArrayRequest req) {
			callApiWithUrl(context, req, "Update_staticEpoch_TMCArray", "https://tmc.traffic.example/wa_tmc/api/");
		}

		public static void updateStaticTmcRoadArray(Context context, DeviceArrayRequest req) {
			callApiWithUrl(context, req, "Update_staticEpoch_TMCRoadArray", "https://tmc.traffic.example/wa_tmc/api/");
		}

		public static void updateTmcArray(Context context, DeviceArrayRequest req) {
			callApi(context, req, "UpdateTMCArray");
		}
	}

	public static class MemberDeviceApi {
		/**
		 * Wraps the active code in a DeviceTypeRequest. Any exception gives null.
		 */
		public static LicenseResponse checkMemberDeviceActiveState(Context context, String activeCode) {
			LicenseResponse result = null;
			try {
				DeviceTypeRequest req = new DeviceTypeRequest(activeCode);
				String json = callApi(context, req,
						"CheckMemberDeviceActiveState");
				result = new LicenseResponse(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * Starts from a response built from "", so a caller still gets a non-null object when the
		 * call or the parse throws.
		 */
		public static ResultResponse checkDeviceActiveStateByAccount(Context context, String serial, String did) {
	    	ResultResponse result = new ResultResponse("");
			try {
				SerialDeviceRequest req = new SerialDeviceRequest(serial, did);
				result = new ResultResponse(
                        callApi(context, req, "CheckDeviceActiveState"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	public static OilPriceResult getOilPrice(Context context, BasicRequest req) {
		String json = callApi(context, req, "GetOilPrice");
		return new OilPriceResult(json);
	}

	public static GasStationResult getGasStationsByUks(Context context, UkCodeRequest ukCodeRequest) {
		String json = callApi(context, ukCodeRequest, "GetGasStationsByUKs");
		return new GasStationResult(json);
	}

	public static ParkingListResult getParkingByUks(Context context, UkCodeListRequest ukCodeListRequest) {
		String json = callApi(context, ukCodeListRequest, "GetParkingByUKs");
		return new ParkingListResult(json);
	}

	public static class FavoritesSyncApi {
		public static FavoritesSyncResult syncFavorites(Context context, SyncRequest apiRequest) {
			String json = callApi(context, apiRequest, "NaviKingFavoritesSync");
			return new FavoritesSyncResult(json);
		}
	}

	public static PoiSearchListResult getPoiSearchList(Context context, UkListRequest ukListRequest) {
		String json = callApi(context, ukListRequest, "GetPOISearchList");
		return new PoiSearchListResult(json);
	}

	/**
	 * Fetches a pass code first and builds the UpdateRequest with it and the stored coupon-check
	 * time. With a null pass result nothing is sent; the crash log is written and null is
	 * returned. Only NullPointerException is caught here; other exceptions reach the caller.
	 */
	public static UpdateResponse checkClientUpdate(Context context, int updateType, boolean isNotifyDialog) {
		UpdateResponse result = null;
		try {
			String checkCouponTime = NaviSettings.getCheckCouponTime(context);
			ErrorResult passCodeResult = PassApi.getPass(context);
	    	if (passCodeResult != null) {
				String code = passCodeResult.getErrorCode();
				UpdateRequest req = UpdateRequest.create(context, updateType, code, checkCouponTime, isNotifyDialog);
				// Always sends the request as a non-test version.
				req.setTestVersion(false);

				String json;
				// Update type 3 goes to GetVRUpdate; every other value goes to ClientUpdate.
				if (updateType == 3) {
					json = callApi(context, req, "GetVRUpdate");
				} else {
					json = callApi(context, req, "ClientUpdate");
				}

				// A timeout leaves the result null instead of building an UpdateResponse from
				// null.
				if (json != null) {
					result = new UpdateResponse(json);
				}
	    	} else {
	    		AppUtils.logCrash("WebAgent,checkClientUpdate, PassCodeResult is null");
	    	}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static class NaviKingAdApi {
		public static AdvertResponse getNaviKingAd(Context context) {
			// A NoDataRequest carries no fields of its own, but executeApi still adds a pass code.
			String json = callApi(context, new NoDataRequest(), "GetNaviKingAD");
			return new AdvertResponse(json);
		}
	}

	/**
	 * Account, captcha, favorites and option-backup calls. Each one sends the given request
	 * unchanged under its API name and parses the reply into the listed result type.
	 */
	public static class AccountApi {

		public static LoginCodeResult createPhoneAccount(Context context, AccountRequest fbParam) {
			String json = callApi(context, fbParam, "CreatePhoneAccount");
			return new LoginCodeResult(json);
		}

		public static LoginCodeResult registerPhoneNumber(Context context, AccountRequest fbParam) {
			String json = callApi(context, fbParam, "RegisterPhoneNumber");
			return new LoginCodeResult(json);
		}

		public static LoginCodeResult sendRegisterCaptcha(Context context, AccountRequest fbParam) {
			String json = callApi(context, fbParam, "SendRegisterCaptcha");
			return new LoginCodeResult(json);
		}

		public static LoginCodeResult checkRegisterCaptcha(Context context, AccountRequest fbParam) {
			String json = callApi(context, fbParam, "CheckRegisterCaptcha");
			return new LoginCodeResult(json);
		}

		public static LoginCodeResult createLocalPlayAccount(Context context, AccountRequest fbParam) {
			String json = callApi(context, fbParam, "CreateLocalPlayAccount");
			return new LoginCodeResult(json);
		}

		public static LoginCodeResult sendForgetPasswordCaptcha(Context context, AccountRequest fbParam) {
			String json = callApi(context, fbParam, "SendForgetPasswordCaptcha");
			return new LoginCodeResult(json);
		}

		public static LoginCodeResult checkForgetPasswordCaptcha(Context context, AccountRequest fbParam) {
			String json = callApi(context, fbParam, "CheckForgetPasswordCaptcha");
			return new LoginCodeResult(json);
		}

		public static LoginCodeResult changeNewPassword(Context context, AccountRequest fbParam) {
			String json = callApi(context, fbParam, "ChangeNewPassword");
			return new LoginCodeResult(json);
		}

		public static UserDataResult getLkUserData(Context context, AccountRequest fbParam) {
			String json = callApi(context, fbParam, "GetLKUserData");
			return new UserDataResult(json);
		}

		public static DownloadFavoriteResult downloadFavorites(Context context, FavoriteRequest req) {
			String json = callApi(context, req, "DownloadFavorites");
			return new DownloadFavoriteResult(json);
		}

		/**
		 * The upload reply is parsed with the same result type as downloadFavorites.
		 */
		public static DownloadFavoriteResult uploadFavorites(Context context, FavoriteRequest req) {
			String json = callApi(context, req, "UploadFavorites");
			return new DownloadFavoriteResult(json);
		}

		public static NaviKingOptionResult uploadNaviKingOption(Context context, AccountRequest fbParam) {
			String json = callApi(context, fbParam, "NaviKingOption_Upload");
			return new NaviKingOptionResult(json);
		}

		public static NaviKingOptionResult downloadNaviKingOption(Context context, AccountRequest fbParam) {
			String json = callApi(context, fbParam, "NaviKingOption_Download");
			return new NaviKingOptionResult(json);
		}

		public static BackupSettingResult uploadHacOption(Context context, AccountRequest fbParam) {
			String json = callApi(context, fbParam, "NaviKingOption_HAC_Upload");
			return new BackupSettingResult(json);
		}

		public static BackupSettingResult downloadHacOption(Context context, AccountRequest fbParam) {
			String json = callApi(context, fbParam, "NaviKingOption_HAC_Download");
			return new BackupSettingResult(json);
		}

		public static BackupSettingResponse getUserOptionInfo(Context context, AccountRequest fbParam) {
			String json = callApi(context, fbParam, "GetUserOptionInfo");
			return new BackupSettingResponse(json);
		}
	}

	/**
	 * Trip plan calls that share TripRequest; which fields matter is up to the API named in each
	 * method.
	 */
	public static class PlanApi {

		public static PlanListResult getPlanList(Context context, TripRequest req) {
			String json = callApi(context, req, "GetPlanList");
			return new PlanListResult(json);
		}

		public static PlanListResult getTravelPlanList(Context context, TripRequest req) {
			String json = callApi(context, req, "GetTravelPlanList");
			return new PlanListResult(json);
		}

		public static TripUploadPlanResult uploadPlan(Context context, TripRequest req) {
			String json = callApi(context, req, "UploadPlan");
			return new TripUploadPlanResult(json);
		}

		public static TripPlanListResult getPlanDetail(Context context, TripRequest req) {
			String json = callApi(context, req, "GetPlanDetail");
			return new TripPlanListResult(json);
		}

		public static TripCopyPlanResult copyPlan(Context context, TripRequest req) {
			String json = callApi(context, req, "CopyPlan");
			return new TripCopyPlanResult(json);
		}

		public static TripDeletePlanResult deletePlan(Context context, TripRequest req) {
			String json = callApi(context, req, "DeletePlan");
			return new TripDeletePlanResult(json);
		}
	}

	/**
	 * Posts one LogRequest as a tracking record.
	 */
	public static class TrackingApi {
		public static TrackingInsertResult insertTracking(Context context, LogRequest req) {
			String json = callApi(context, req, "InsertNaviKingTracking");
			return new TrackingInsertResult(json);
		}
	};

	/**
	 * Service-entitlement checks. Each one posts a DeviceRequest under its own API name and parses
	 * the reply as a ServiceCheckResult through callServiceCheck.
	 */
	public static class ServiceApi {

		public static class ServiceCheckApi {
			public static ServiceCheckResult checkServiceN5Lite(Context context, DeviceRequest req) {
				return callServiceCheck(context, req, "Check_Service_N5Lite");
			}

			public static ServiceCheckResult checkServiceAndroid(Context context, DeviceRequest req) {
				return callServiceCheck(context, req, "CHECK_SERVICE_ANDROID");
			}

			public static ServiceCheckResult checkServiceAndroidMi(Context context, DeviceRequest req) {
				return callServiceCheck(context, req, "CHECK_SERVICE_ANDROID_MI");
			}
		}

		/**
		 * Package-private helper shared by all check methods here and in ServiceCheckApi.
		 */
		static ServiceCheckResult callServiceCheck(Context context, DeviceRequest req, String apiName) {
			String json = callApi(context, req, apiName);
			return new ServiceCheckResult(json);
		}

		public static ServiceCheckResult checkServiceHami3d(Context context, DeviceRequest req) {
			return callServiceCheck(context, req, "Check_Service_Hami3D");
		}

		public static ServiceCheckResult checkServiceSamsung(Context context, DeviceRequest req) {
			return callServiceCheck(context, req, "Check_Service_Samsung");
		}

		public static ServiceCheckResult checkServiceHami3d60d(Context context, DeviceRequest req) {
			return callServiceCheck(context, req, "Check_Service_Hami3D_60D");
		}

		public static ServiceCheckResult checkService3dLite(Context context, DeviceRequest req) {
			return callServiceCheck(context, req, "Check_Service_3DLite");
		}

		/**
		 * Sends carrier and then serial number, in that order, with mode 2 and an empty first
		 * argument. Uses a 10000 ms timeout instead of the 20000 ms default, so a timeout returns
		 * null sooner.
		 */
		public static LoginCodeVerifyResult registerService3dqp(Context context, String serialNumber, String carrier) {
			String[] parameters = new String[] {carrier, serialNumber};
			DeviceRequest deviceRequest = new DeviceRequest("", 2, parameters);
			String json = callApiWithTimeout(context, deviceRequest, "Register_Service_3DQP", 10000);
			return new LoginCodeVerifyResult(json);
		}

		/**
		 * Parameter order is serial number then code, with mode 3.
		 */
		public static SignedResult check3dqp(Context context, String serialNumber, String code) {
			String[] parameters = new String[] {serialNumber, code};
			DeviceRequest deviceRequest = new DeviceRequest("", 3, parameters);
			String json = callApi(context, deviceRequest, "Check_Service_3DQP");
			return new SignedResult(json);
		}

	    /**
	     * Any exception from the call or the parse is printed and gives null.
	     */
	    public static RegisterNfcResult registerNfc(Context context, NfcRegisterRequest fbParam) {
			RegisterNfcResult result = null;
			try {
				String json = callApi(context, fbParam, "RegisterNFC");
				result = new RegisterNfcResult(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
		    return result;
	    }

		/**
		 * Same null-on-exception handling as registerNfc.
		 */
		public static RegisterSnMemberResult registerSnMember(Context context, SerialNumberRequest req) {
			RegisterSnMemberResult result = null;
			try {
				String json = callApi(context, req, "RegisterSN_Member");
				result = new RegisterSnMemberResult(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	/**
	 * Sends the coupon id with the current position. With no fix, both coordinates go as empty
	 * strings rather than being left out.
	 */
	public static CouponResponse getCpContent(Context context, String cpid) {
		GeoPoint geoPoint = LocationService.getCurrentGeoPoint(context);
		String lat = "";
		String lon = "";

		try {
			// An exception while reading the coordinates is caught, so the request is still sent,
			// possibly with only the latitude filled in.
			if (geoPoint != null) {
				lat = String.valueOf(geoPoint.getLatitude());
				lon = String.valueOf(geoPoint.getLongitude());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		LocationRequest req = new LocationRequest(cpid, lat, lon);
		String json = callApi(context, req, "GetCPContentByCPID");
		return new CouponResponse(json);
	}

	/**
	 * Returns null if the response cannot be parsed.
	 */
	public static TrafficDataSet getRoadInfo(Context context, RoadInfoRequest fbParam) {
		TrafficDataSet dataset = null;

		// The lock on the class makes GetRoadInfo calls from different threads run one at a time,
		// so their entries in the shared log file do not interleave.
		synchronized (WebAgent.class) {
			String response = callApi(context, fbParam, "GetRoadInfo");
			try {
				dataset = new TrafficDataSet(response);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Each request/response pair is logged only when AppFlags reports the app unlocked.
			if (AppFlags.isUnlocked()) {
				logApiCall(context, "GetRoadInfo_" +logFileName, fbParam.toJson(), response);
			}
		}
		return dataset;
	}

	// Appends the request and response to a log file in the debug folder; always returns false
	private static boolean logApiCall(Context context, String fileName, String request, String response) {
		try {
			String requestLog = request == null ? "null" : request;
			String responseLog = response == null ? "null" : response;
			// The debug folder is created on every call before appending, so the first write of a
			// run does not fail for a missing directory.
			String logDir = DataDirectoryHelper.getDebugFolderPath(context);
			DirectoryUtils.createDirectory(logDir);

			// Each entry is a timestamp, request and response followed by a blank line. A null
			// request or response is written as the text "null".
			DirectoryUtils.LogWriter.append(DirectoryUtils.getFile(logDir, fileName), "Time:" + System.currentTimeMillis() + "\nRequest:"+requestLog+ "\nResponse:" + responseLog + "\n\n");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public static CameraPlusResponse getCameraPlusJson(Context context, CameraRequest fbParam) {
		String json = callApi(context, fbParam, "GetCameraPlusJSON");
		return new CameraPlusResponse(json);
	}

	/**
	 * Passes the response on unchanged, including null after a timeout.
	 */
	public static CouponListResult getOnlineCpInfo(Context context, UpdateTimeRequest updateTimeRequest) {
		String responseResult = callApi(context, updateTimeRequest, "GetOnlineCPInfo");

		// Checks the debug flag live, unlike the cached isDebug field.
		if (DebugHelper.isDebugEnabled())
			Log.v(WebAgent.class.getSimpleName(), "getCouponList responseResult:" + responseResult);

		return new CouponListResult(responseResult);
	}
}
