package com.tortafen.ads.request;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.tortafen.ads.util.AdDebugLogger;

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
    public static final int readTimeoutMs = AdDebugLogger.isDebugMode() ? 30000 : 40000;
    public static final int connectTimeoutMs = AdDebugLogger.isDebugMode() ? 30000 : 40000;

    static {
        AdDebugLogger.isDebugMode();
        AdDebugLogger.isDebugMode();
    }

    public static String request(WebRequest req) {
        return execute(req, req.getResponse());
    }

    public static String execute(WebRequest req, String content) {
        String result = null;

        try {
            String url = req.getUrl();
            result = req.getMode() == 0 ? ApiHttpClient.postJson(url, content, true) : ApiHttpClient.postJson(url, content, true);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return result;
    }

    static String postJson(String url, String json, boolean isSSL) {
        AdDebugLogger.logDebug("WebService", "Request-----------------------------------------\n");
        AdDebugLogger.logDebug("WebService", "-url:" + url);

        MediaType JSON = MediaType.b("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, json);

        OkHttpClient okhttpClient = new OkHttpClient.Builder()
                .b(connectTimeoutMs, TimeUnit.MILLISECONDS)
                .a(readTimeoutMs, TimeUnit.MILLISECONDS).a();

        String result = "";

        Request request = new Request.Builder().a(url).a(body).b();

        Response okhttpResponse = null;
        try {
            okhttpResponse = okhttpClient.newCall(request).a();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }

        if (okhttpResponse != null && okhttpResponse.b() == 200) {
            result = okhttpResponse.g().e();
            okhttpResponse.g().close();
        } else if (okhttpResponse != null) {
            AdDebugLogger.logDebug("WebService", "Response.code:" + okhttpResponse.b());
        } else {
            AdDebugLogger.logDebug("WebService", "okhttpResponse is null");
        }

        return result;
    }
}
