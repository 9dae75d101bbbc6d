package com.tortafen.json;

import android.os.NetworkOnMainThreadException;

import com.b.a.f;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.auther.AuthPolicy;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.aa;
import okhttp3.ab;
import okhttp3.ac;
import okhttp3.v;
import okhttp3.x;

import org.apache.http.conn.ConnectTimeoutException;

public class WebService {

	private static final String hostUrl = AuthPolicy.isEnabled() ? "https://primary.example/"
			: "https://secondary.example/";
	protected static final String apiPath = AuthPolicy.isEnabled() ? "api/cht/" : "api/chtn5/";
	protected static final String serviceUrl = hostUrl + apiPath;

	public static String callService(WebRequest request, int timeOutMS) throws ConnectTimeoutException {
		return callService(request, request.getPassCode(), timeOutMS);
	}
	
	public static String callService(WebRequest request, String passCode) throws ConnectTimeoutException {
		return callService(request, passCode, 20000);
	}

	public static String callService(WebRequest request, String passCode, int timeOutMS) throws ConnectTimeoutException {
		String responseMessage = null;
		boolean isNetworkOnMainThreadException = false;
		boolean isServiceTimeOut = false;
		try {
			String fullUrl = request.getFullUrl();
			responseMessage = postJson(fullUrl, passCode, true, timeOutMS);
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

		f.a("Action:%s", request.getFunctionName());
		f.b(passCode);
		f.b(responseMessage);
		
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
		ab body = null;
		ac okhttpResponse = null;

		DebugLog.logDebug("WebService", "Request-----------------------------------------\n");
		DebugLog.logDebug("WebService", "-url:" + url);


		body = ab.a(v.b("application/json; charset=utf-8"), jsonFormatData);
		x client = new x
				.a_2()
				.b(timeOutMS, TimeUnit.MILLISECONDS)
				.a();
		aa request = new aa
				.a_2().a(url)
				.a(body)
				.b();

		try {
			okhttpResponse = client.a(request).a();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (okhttpResponse != null && okhttpResponse.b() == 200) {
			serviceResult = okhttpResponse.g().e();
			okhttpResponse.g().close();
		} else {
			if (okhttpResponse != null) {
				DebugLog.logDebug("WebService", "Response.code:" + okhttpResponse.b());
			}else{
				DebugLog.logDebug("WebService", "okhttpResponse is null");
			}
		}

		return serviceResult;
	}

}
