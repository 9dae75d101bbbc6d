/*
 * Sends JSON to a web service over OkHttp and returns the response text. post takes an
 * ApiRequest's URL and body and hands them to postJson, which builds a new client with the static
 * timeouts, runs the call synchronously and logs through AdLogger. A 200 answer yields its body,
 * anything else an empty string, and an exception escaping postJson makes post return null.
 */
package com.tortafen.api.ad.webservice;

import com.tortafen.api.ad.AdLogger;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class WebServiceClient {

    private static String baseUrl;

    /**
     * Falls back to a fixed service address while baseUrl is null.
     */
    public static String getBaseUrl() {
        if (baseUrl == null) {
            return "https://ad.service.example/api/";
        }
        return baseUrl;
    }

    /**
     * Fixed at class load from the debug flag at that moment: 10000 ms in debug, 25000 otherwise;
     * the short pair is 4000 or 6000.
     */
    public static final int connectTimeout = (AdLogger.isDebugEnabled()) ? 10000 : 25000;
    public static final int readTimeout = (AdLogger.isDebugEnabled()) ? 10000 : 25000;
    public static final int shortConnectTimeout = (AdLogger.isDebugEnabled()) ? 4000 : 6000;
    public static final int shortReadTimeout = (AdLogger.isDebugEnabled()) ? 4000 : 6000;

    public static String post(ApiRequest apiRequest) {
        return post(apiRequest, apiRequest.getBody());
    }

    /**
     * The call blocks the calling thread; joParams replaces the body stored in the request.
     */
    public static String post(ApiRequest apiRequest, String joParams) {
        String response = null;
        try {
            String url = apiRequest.getUrl();
            // Empty params are posted too, as an empty body
            response = postJson(url, joParams, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    static String postJson(String url, String strJson, boolean parse) throws IOException {
        String result = "";

        AdLogger.log("WebService", "Request-----------------------------------------\n");
        AdLogger.log("WebService", "-url:" + url);

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), strJson);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .build();

        Request okHttpRequest = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        Response okhttpResponse = null;
        try {
            // An IOException here is printed and leaves the response null, which the check below
            // turns into an empty result.
            okhttpResponse = okHttpClient.newCall(okHttpRequest).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only exactly 200 counts as success; a 201 or 204, for example, is logged with its code
        // and returns an empty string.
        if (okhttpResponse != null && okhttpResponse.code() == 200) {
            result = okhttpResponse.body().string();

            // Closing the body releases the response once its text has been read.
            okhttpResponse.body().close();
        } else {
            if (okhttpResponse != null) {
                AdLogger.log("WebService", "Response.code:" + okhttpResponse.code());
                // Non-200 responses are closed without reading their body.
                okhttpResponse.close();
            } else {
                AdLogger.log("WebService", "okhttpResponse is null");
            }
        }

        return result;
    }

    static String getJson(String url, String strJson, boolean parse) throws IOException {
        String result = "";

        AdLogger.log("WebService", "Request-----------------------------------------\n");
        AdLogger.log("WebService", "-url:" + url);

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), strJson);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .build();

        // get() after post(body) replaces the method, so the request goes out as a GET without the
        // JSON body.
        Request okHttpRequest = new Request.Builder()
                .url(url)
                .post(body)
                .get()
                .build();

        Response okhttpResponse = null;
        try {
            okhttpResponse = okHttpClient.newCall(okHttpRequest).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (okhttpResponse != null && okhttpResponse.code() == 200) {
            result = okhttpResponse.body().string();

            okhttpResponse.body().close();
        } else {
            if (okhttpResponse != null) {
                AdLogger.log("WebService", "Response.code:" + okhttpResponse.code());
                okhttpResponse.close();
            } else {
                AdLogger.log("WebService", "okhttpResponse is null");
            }
        }

        return result;
    }

}
