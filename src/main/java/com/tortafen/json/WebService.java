/*
 * Posts JSON to a web service with OkHttp and returns the response body as text. callService wraps
 * postJson and holds back its exceptions until the action, request and response are logged. It
 * then rethrows a timeout as ConnectTimeoutException and a main-thread call as
 * NetworkOnMainThreadException. Any other exception yields null.
 */
package com.tortafen.json;

import android.os.NetworkOnMainThreadException;

import com.tortafen.utility.DebugLog;
import com.tortafen.utility.auther.AuthPolicy;
import com.tortafen.web.ServerAddress;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.conn.ConnectTimeoutException;

public class WebService {

	/**
	 * Host and API path are static finals, so AuthPolicy.isEnabled() is read once at class
	 * initialization; later policy changes do not move the URL.
	 */
	private static final String hostUrl = AuthPolicy.isEnabled() ? "https://primary.example/"
			: "https://secondary.example/";
	protected static final String apiPath = AuthPolicy.isEnabled() ? "api/cht/" : "api/chtn5/";
	protected static final String serviceUrl = hostUrl + apiPath;

	public static String callService(WebRequest request, int timeOutMS) throws ConnectTimeoutException {
		return callService(request, request.getJsonData(), timeOutMS);
	}
	
	public static String callServiceWithData(WebRequest request, String jsonData) throws ConnectTimeoutException {
		// Fixed connect timeout of 20000 ms, i.e. 20 seconds.
		return callService(request, jsonData, 20000);
	}

	/**
	 * Result cases: the body text on HTTP 200, an empty string on any other status or an
	 * unreadable body, and null when an unexpected exception escapes postJson.
	 */
	public static String callService(WebRequest request, String jsonData, int timeOutMS) throws ConnectTimeoutException {
		String responseMessage = null;
		boolean isNetworkOnMainThreadException = false;
		boolean isServiceTimeOut = false;
		try {
			String fullUrl = request.getFullUrl();
			responseMessage = postJson(fullUrl, jsonData, true, timeOutMS);
		} catch (ConnectTimeoutException ce) {
			ce.printStackTrace();
			isServiceTimeOut = true;
			DebugLog.logDebug("WebService", "Service socket timeout.");
		} catch (NetworkOnMainThreadException ne) {
			ne.printStackTrace();
			isNetworkOnMainThreadException = true;
			DebugLog.logDebug("WebService", "NetworkOnMainThreadException!!");
		} catch (Exception e) {
			e.printStackTrace();
		}

		DebugLog.logDebug("WebService", String.format("Action:%s", request.getFunctionName()));
		DebugLog.logDebug("WebService", jsonData);
		DebugLog.logDebug("WebService", responseMessage);
		
		if (isNetworkOnMainThreadException) {
			throw new NetworkOnMainThreadException();
		} else if (isServiceTimeOut) {
			throw new ConnectTimeoutException(request.functionName + " TimeOut.");
		} else {
			return responseMessage;
		}
	}

	private static String postJson(String url, String jsonFormatData, boolean displayResponseMessage, int timeOutMS)
			throws ConnectTimeoutException {
		String serviceResult = "";
		RequestBody body = null;
		Response okhttpResponse = null;

		DebugLog.logDebug("WebService", "Request-----------------------------------------\n");
		DebugLog.logDebug("WebService", "-url:" + url);


		body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonFormatData);
		// A new client is built per call and only its connect timeout comes from timeOutMS; read
		// and write timeouts keep OkHttp's defaults.
		OkHttpClient client = new OkHttpClient
				.Builder()
				.connectTimeout(timeOutMS, TimeUnit.MILLISECONDS)
				.build();
		Request request = new Request
				.Builder().url(ServerAddress.rebase(url))
				.post(body)
				.build();

		try {
			okhttpResponse = client.newCall(request).execute();
		} catch (IOException e) {
			e.printStackTrace();
			// Every IOException from execute, not only a real timeout, is reported as
			// ConnectTimeoutException, so callService takes its timeout path for any I/O failure.
			throw new ConnectTimeoutException(e.getMessage());
		}

		if (okhttpResponse != null && okhttpResponse.code() == 200) {
			try {
				// If reading fails, serviceResult keeps its empty-string default.
				serviceResult = okhttpResponse.body().string();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Closing the body releases the connection back to the client.
			okhttpResponse.body().close();
		} else {
			if (okhttpResponse != null) {
				DebugLog.logDebug("WebService", "Response.code:" + okhttpResponse.code());
				okhttpResponse.close();
			}else{
				DebugLog.logDebug("WebService", "okhttpResponse is null");
			}
		}

		return serviceResult;
	}

}
