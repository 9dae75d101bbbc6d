/*
 * Wraps the ad server's API endpoints as static, blocking calls that return raw JSON strings or
 * null, so they must run off the main thread. Each public endpoint goes through requestApi, which
 * makes sure the request carries a pass code. postRequest then builds the URL and body, sends them
 * through ApiHttpClient and logs the exchange in debug mode. PassCodeProvider gets pass codes from
 * the GetPass endpoint, trying in order Facebook credentials, the stored phone and password, or
 * the device ID alone. A new code is saved in AdPreferences with a timestamp and reused until
 * AdRefresher reports that a refresh is due.
 */
package com.tortafen.ads.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.tortafen.ads.AdsUtils;
import com.tortafen.ads.account.FacebookCredentials;
import com.tortafen.ads.api2.AppOpRequest;
import com.tortafen.ads.api2.ApiRequest;
import com.tortafen.ads.api2.ChannelRequest;
import com.tortafen.ads.api2.DeviceIdRequest;
import com.tortafen.ads.api2.EmptyRecordRequest;
import com.tortafen.ads.api2.EmptyRequest;
import com.tortafen.ads.api2.LogUploadRequest;
import com.tortafen.ads.api2.LoginRequest;
import com.tortafen.ads.response.AdResponse;
import com.tortafen.ads.response.LocalMemberInfo;
import com.tortafen.ads.util.AdDebugLogger;
import com.tortafen.ads.util.AdPreferences;
import com.tortafen.ads.util.AdRefresher;
import com.tortafen.ads.util.DeviceUtils;
import com.tortafen.ads.token.TokenGenerator;

public class WebAgent {

    public static class PassCodeProvider {

        /**
         * Picks the login route. It uses Facebook when both ID and token are valid strings,
         * otherwise phone login when both phone and password are, and otherwise the device ID. It
         * returns null when the chosen call fails.
         */
        public static AdResponse fetchPass(Context context) {

            FacebookCredentials facebookCred = AdPreferences.getFacebookUser(context);
            LocalMemberInfo tempUser = AdPreferences.getTempUser(context);

            String facebookId = facebookCred.getUserId();
            String facebookToken = facebookCred.getToken();
            AdResponse result = null;

            if (DeviceUtils.isValidString(facebookId) && DeviceUtils.isValidString(facebookToken)) {
                AdDebugLogger.logDebug("PassCode", "getPass From Facebook");
                result = PassCodeProvider.fetchPassByFacebook(context, facebookId, facebookToken);
            } else if (DeviceUtils.isValidString(tempUser.getPhone()) && DeviceUtils.isValidString(tempUser.getPassword())) {
                AdDebugLogger.logDebug("PassCode", "getPass From Phone");

                String phone = tempUser.getPhone();
                String password = tempUser.getPassword();

                result = PassCodeProvider.fetchPassByPhone(context, phone, password);
            } else {
                AdDebugLogger.logDebug("PassCode", "getPass From DeviceId");

                result = PassCodeProvider.fetchPassByDeviceId(context);
            }

            return result;
        }

        public static AdResponse fetchPassByFacebook(Context context, String facebookId, String facebookToken) {

            AdDebugLogger.logDebug("PassCode", "getPassByFacebookId");

            // The ID sent is the Facebook ID followed by the first 8 characters of a date-based
            // signature, so it changes from one day to the next.
            String userId = TokenGenerator.signWithSuffix(facebookId);
            String deviceId = DeviceUtils.getDeviceId(context);

            AppOpRequest request = new AppOpRequest(userId, facebookToken, deviceId);

            AdResponse response = null;

            // If the signed ID or the device ID is null, the server is not contacted and null is
            // returned.
            if (userId != null && deviceId != null) {
                try {
                    String json = postRequest(context, request, "GetPass");
                    // Any exception while posting or parsing is printed, and the method returns
                    // null.
                    response = new AdResponse(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return response;
        }

        public static AdResponse fetchPassByPhone(Context context, String phone, String password) {

            String deviceId = DeviceUtils.getDeviceId(context);
            // The password goes to the server only as its 10-character daily signature from
            // TokenGenerator.sign.
            String hashedPw = TokenGenerator.sign(password);

            LoginRequest request = new LoginRequest(phone, hashedPw, deviceId);

            AdResponse response;

            try {
                String json = postRequest(context, request, "GetPass");
                response = new AdResponse(json);
            } catch (Exception e) {
                e.printStackTrace();
                response = null;
            }

            return response;
        }

        public static AdResponse fetchPassByDeviceId(Context context) {

            String deviceId = DeviceUtils.getDeviceId(context);

            DeviceIdRequest request = new DeviceIdRequest(deviceId);

            AdResponse response;

            try {
                String json = postRequest(context, request, "GetPass");
                response = new AdResponse(json);
            } catch (Exception e) {
                e.printStackTrace();
                response = null;
            }

            return response;
        }
    }

    /**
     * Each endpoint wrapper below has the same shape. It calls requestApi with a fixed endpoint
     * name and returns the raw JSON, or null if anything throws.
     */
    public static String getVideoAd(Context context) {

        EmptyRequest request = new EmptyRequest();

        String webResponse = null;

        try {
            webResponse = requestApi(context, request, "GetVideoAd");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return webResponse;
    }

    public static String getVideoSchedule(Context context) {

        EmptyRecordRequest request = new EmptyRecordRequest();

        String webResponse = null;

        try {
            webResponse = requestApi(context, request, "GetVideoSchedule");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return webResponse;
    }

    public static String uploadAdSkip(Context context, LogUploadRequest request) {

        String webResponse = null;

        try {
            webResponse = requestApi(context, request, "UploadAdSkip");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return webResponse;
    }

    public static String uploadAdImpression(Context context, LogUploadRequest request) {

        String webResponse = null;

        try {
            webResponse = requestApi(context, request, "UploadAdImpression");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return webResponse;
    }

    public static String uploadAdClick(Context context, LogUploadRequest request) {

        String webResponse = null;

        try {
            webResponse = requestApi(context, request, "uploadadclick");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return webResponse;
    }

    public static String getVideoAdRealTime(Context context, ChannelRequest request) {

        String webResponse = null;

        try {
            webResponse = requestApi(context, request, "GetVideoAdRealTime");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return webResponse;
    }


    /**
     * Adds a pass code unless the request already has one. When a refresh is due, a new code is
     * fetched, and only a response with code 1 is accepted and stored. Otherwise a toast appears
     * and the request still goes out without a code, because the post below runs either way. When
     * no refresh is due, the stored code is used.
     */
    static String requestApi(Context context, ApiRequest req, String endpoint) {

        if (!req.hasInputCode()) {
            if (AdRefresher.isRefreshDue(context)) {
                AdResponse result = PassCodeProvider.fetchPass(context);

                if (result != null && result.getCode() == 1) {
                    String passCode = result.getPassCode();
                    req.setInputCode(passCode);

                    AdPreferences.setPassCode(context, passCode);
                    // Later calls read this stored code from preferences for as long as no refresh
                    // is due.
                    AdPreferences.setPassCodeLastUpdated(context, AdsUtils.currentTimeMillisString());
                } else {
                    // This method may run on a worker thread, and a Toast must be shown on the
                    // main thread, so it is posted through a main-looper Handler.
                    new Handler(Looper.getMainLooper()).post(
                            () -> Toast.makeText(context, "取得登入驗證碼錯誤", Toast.LENGTH_SHORT).show());
                }
            } else {
                String passCode = AdPreferences.getPassCode(context);
                req.setInputCode(passCode);
            }
        }


        return postRequest(context, req, endpoint);
    }


    /**
     * GetPass calls come here directly and skip requestApi's pass-code step. body.toJson is called
     * again for the log, so the request is serialized a second time.
     */
    static String postRequest(Context context, ApiRequest body, String endpoint) {

        WebRequest httpRequest = buildRequest(endpoint, body);

        String content = ApiHttpClient.request(httpRequest);

        logExchange(httpRequest.getUrl(), httpRequest.getEndpoint(), body.toJson(), content);

        return content;
    }


    static WebRequest buildRequest(String endpoint, ApiRequest body) {
        // Whether logging is enabled decides which base URL is used. WebRequest appends the
        // endpoint name to it, so GetVideoAd becomes the base followed by GetVideoAd.
        String baseUrl = AdDebugLogger.isLogEnabled() ?
                "http://203.0.113.4/api/" :
                "https://ads.example/api/";

        WebRequest request = new WebRequest(endpoint, baseUrl);

        String json = body.toJson();

        request.setBody(json);

        return request;
    }


    /**
     * Writes the URL, the request JSON and the response JSON to Logcat, and only in debug mode.
     */
    private static void logExchange(String url, String endpoint, String request, String response) {

        try {
            if (AdDebugLogger.isDebugMode()) {
                Log.i("WebAgent", "API Url:" + url);
                Log.i("WebAgent", "Request:" + request);
                Log.i("WebAgent", "Response:" + response);
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }
}
