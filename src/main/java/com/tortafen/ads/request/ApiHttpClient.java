/*
 * Sends JSON bodies by HTTP POST with OkHttp and returns the response text. request passes the
 * body stored on a WebRequest, together with its URL, to execute. execute catches any exception
 * and then returns null. postJson builds a new client for each call and sends to the address that
 * ServerAddress.rebase returns. It returns the body for status 200 and an empty string otherwise.
 */
package com.tortafen.ads.request;

import com.tortafen.ads.util.AdDebugLogger;
import com.tortafen.web.ServerAddress;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ApiHttpClient {

    public static final int defaultReadMs = 4000;
    public static final int defaultConnectMs = 4000;
    /**
     * These timeouts are the ones postJson gives the OkHttp builder: 30000 ms in debug mode and
     * 40000 ms otherwise. They are fixed once, when the class loads.
     */
    public static final int readTimeoutMs = AdDebugLogger.isDebugMode() ? 30000 : 40000;
    public static final int connectTimeoutMs = AdDebugLogger.isDebugMode() ? 30000 : 40000;

    static {
        AdDebugLogger.isDebugMode();
        AdDebugLogger.isDebugMode();
    }

    public static String request(WebRequest req) {
        return execute(req, req.getBody());
    }

    public static String execute(WebRequest req, String content) {
        String result = null;

        // Any exception from reading the request or sending it is printed and swallowed, so
        // callers get null instead of an exception.
        try {
            String url = req.getUrl();
            result = req.getMode() == 0 ? ApiHttpClient.postJson(url, content, true) : ApiHttpClient.postJson(url, content, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    static String postJson(String url, String json, boolean isSSL) {
        AdDebugLogger.logDebug("WebService", "Request-----------------------------------------\n");
        AdDebugLogger.logDebug("WebService", "-url:" + url);

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, json);

        OkHttpClient okhttpClient = new OkHttpClient.Builder()
                .connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS).build();

        String result = "";

        // The call goes to whatever ServerAddress.rebase returns for the given URL, not to the URL
        // string itself.
        Request request = new Request.Builder().url(ServerAddress.rebase(url)).post(body).build();

        Response okhttpResponse = null;
        // An IOException here, such as a timeout or no connection, leaves okhttpResponse null, and
        // the last branch below logs that.
        try {
            okhttpResponse = okhttpClient.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only status 200 yields the body text. Any other status, or a failed call, leaves result
        // as the empty string. Both response branches close the body to release the connection.
        if (okhttpResponse != null && okhttpResponse.code() == 200) {
            try {
                result = okhttpResponse.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
            okhttpResponse.body().close();
        } else if (okhttpResponse != null) {
            AdDebugLogger.logDebug("WebService", "Response.code:" + okhttpResponse.code());
            okhttpResponse.body().close();
        } else {
            AdDebugLogger.logDebug("WebService", "okhttpResponse is null");
        }

        return result;
    }
}
