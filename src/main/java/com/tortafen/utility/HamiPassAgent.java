/*
 * Checks whether the device's mobile subscription has paid access by POSTing to a fixed auth URL,
 * parsing the XML reply into a PaymentResult and verifying it, then stores the outcome through
 * NaviSettings. Both entry points, checkOnLaunch and requestFourGPass, run only when isChtNetwork
 * and isMobileDataConnected hold, and they move the network call off the calling thread.
 * requestFourGPass also reports to a FourGPassListener. postXml and its helpers build a fresh
 * HttpClient for each request and turn every failure into an unchecked throw via rethrow.
 */
package com.tortafen.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;

import com.tortafen.model.PaymentResult;
import com.tortafen.utility.auther.FourGPassListener;
import com.tortafen.web.ServerAddress;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 4G Hami Pass Payment Agent
 * 
 */
public class HamiPassAgent {
	
	/**
	 * Built once at class load, with Build.BRAND appended as the device query parameter.
	 */
	final static String hamiPassUrl = "https://hamifans.emome.net/HamiPass/AuthCS?serviceId=YOUR_SERVICE_ID&appId=YOUR_APP_ID&os=Android&device=" + Build.BRAND;
	/**
	 * Read once from DebugLog.debugMode when the class initialises; later changes to that field
	 * are not seen here.
	 */
	private final static Boolean debugEnabled = DebugLog.debugMode;

	public static boolean isChtNetwork(Context context) {
		int naviType = NaviTypeHelper.getNaviType(context);
		return naviType == 1005;
	}

	/**
	 * Send out HTTP request to get payment verification.
	 * Note: Cannot operated on UI thread!
	 */
	public static String fetchAuthResponse(){
		// POSTs an empty body; any failure reaches the caller as an unchecked throw from postXml.
		return postXml(hamiPassUrl, "");
	}

	public static boolean isPaymentVerified(PaymentResult checkReuslt) {

		// Null inputs throw NullPointerException rather than returning false.
		if (checkReuslt == null) throw new NullPointerException();
		
		if (!checkReuslt.isSuccess()) {
			//SacCheckResult wrong
			return false;
		} 
		
		String msisdn = checkReuslt.subNo; 
		String subType = checkReuslt.subType; 
		String sac = checkReuslt.sac;
		if (subType == null || msisdn == null || sac == null ) {
			throw new NullPointerException();
		}
		
		// The reply is accepted only when sac equals the 32-digit lowercase MD5 hex of subType
		// followed by msisdn, and msisdn carries no masking asterisk.
		String md5hex = md5Hex(subType + msisdn);

		boolean isValidSac = md5hex.equals(sac); 
		boolean isValidMsisdn = !msisdn.contains("*"); // MSISDN有打馬就不合法

		boolean sacCheckPass = isValidSac && isValidMsisdn;
		return sacCheckPass;
	}


		
	static String md5Hex (String inString) {
		byte[] bytes = inString.getBytes();
		MessageDigest md = null; 
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		md.update(bytes, 0, inString.length());
		BigInteger bigInteger = new BigInteger(1, md.digest());
		String hex = bigInteger.toString(16);

		// BigInteger drops leading zeros, so the hex is left-padded back to 32 digits; a digest
		// whose first byte is 0x0a would otherwise print as 31 digits.
		while (hex.length() < 32) {
			hex = "0" + hex;
		}
		return hex;
	}
	
	

	/**
	 * Token須保存中華4GPass驗證結果.
	 */
	public static void saveRegisterState(Context context, boolean status) {
		NaviSettings.Cht4gPass.setCht4gPassStatus(context, status);
	}
	
	/**
	 * @return true if 已通過 4G/3G Hami Pass付費檢查 記於token. 
	 */
	public static boolean isRegistered(Context context) {
		return NaviSettings.Cht4gPass.isCht4gPassStatus(context);
	}

	
	public static class XmlTagParser {
		/**
		 * @param input XML 字串, e.x. <MSISDN>...</MSISDN>...
		 * @param tagName e.x. 要抓 MSISDN, SAC, MD5 等tag 裡的value.
		 * @return if 在參數name的tag有找到, 回傳其value 
		 * else 回傳 null 
		 * @throws NullPointerException if either one parameter is invalid
		 */
		public static String extractTagValue(String input, String tagName ) {
			if (input == null || tagName == null) throw new NullPointerException("Input is null!");
			
			String startStr = "<" + tagName + ">"; 
			String endStr = "</" + tagName + ">";
			// start points just past the opening tag and end at the closing tag; e.g. input
			// "<SAC>ab</SAC>" with tagName "SAC" gives start 0 + 5 = 5, end 7, and returns "ab".
			int start = input.indexOf(startStr) + startStr.length();
			int end = input.indexOf(endStr);
			
			String result; 
			if (start == -1 || end == -1) {
				result = null;
			} else {
				result = input.substring(start, end);
			}
			
			return result;
		}
	
	}
	
	/**
	 * Doing the Https post job.
	 */
	static String postXml(String urlString, String xmlStr) {

		try {
			URL url = new URL(ServerAddress.rebase(urlString));
			HttpParams httpParams = createHttpParams();
			HttpClient httpClient = new DefaultHttpClient(httpParams);
			try {
			HttpPost httpPost = new HttpPost(url.toURI());
			setRequestHeaders(httpPost);
			setRequestBody(httpPost, xmlStr);

			HttpResponse httpResponse = httpClient.execute(httpPost);

			// Any status other than 200 is thrown, and like every other failure here it is
			// rethrown unchecked by the outer catch.
			int statusCode = httpResponse.getStatusLine().getStatusCode();

			//processing status code.
			if (statusCode != HttpStatus.SC_OK) {
				//ERROR
				throw new Exception("Http status is not 200 OK!") ;
			}

			HttpEntity httpEntity = httpResponse.getEntity();

			String result = readResponseBody(hasContentEncoding(httpResponse), httpEntity);
			return result;
			} finally {
				// Shutting down the connection manager in finally releases the per-call client
				// whether the read succeeded or threw.
				httpClient.getConnectionManager().shutdown();
			}

		} catch(Throwable t) {
	    	  throw rethrow(t);
	      }
	}

	static HttpParams createHttpParams() {
		HttpParams httpParams = new BasicHttpParams();
		// The 10000 ms limit applies both to connecting and to waiting for data, so a stalled
		// server fails the call after about ten seconds in either phase.
		int TIMEOUT = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
		return httpParams;
	}

	static void setRequestHeaders(HttpPost httpPost) {
		httpPost.setHeader("Content-Type", "text/xml; charset=utf-8");
		httpPost.setHeader("Accept-Language", "zh-TW,en-US;q=0.8,zh;q=0.6,en;q=0.4");
	}

	static void setRequestBody(HttpPost httpPost, String xmlStr) {
		try {
			HttpEntity httpEntityStr = new StringEntity(xmlStr, "UTF-8");
			httpPost.setEntity(httpEntityStr);
		} catch(Throwable t) {
			throw rethrow(t);
		}
	}

	static boolean hasContentEncoding(HttpResponse response) {
		boolean hasContentEncoding = false;

		// true if any Content-Encoding header is present
		for(Header httpHeader: response.getHeaders("Content-Encoding")){
			hasContentEncoding = true;
		}

		return hasContentEncoding;
	}

	static String readResponseBody(boolean hasContentEncoding, HttpEntity httpEntity) {
		return readEntityText(httpEntity);
	}

	

	static String readEntityText(HttpEntity httpEntity) {
		InputStream in;
		BufferedInputStream bufferedIS;
		BufferedReader bufferedReader;

		try {
			in = httpEntity.getContent();
			bufferedIS = new BufferedInputStream(in);
			bufferedReader = new BufferedReader(new InputStreamReader(bufferedIS));

			StringBuilder strBuilder = new StringBuilder();
			String line;

			// Lines are appended without separators, so line breaks in the reply are dropped; the
			// reader decodes with the platform default charset.
			while ((line = bufferedReader.readLine()) != null) {
				strBuilder.append(line);
			}

			String body = strBuilder.toString();
			bufferedReader.close();
			return body;
		} catch(Throwable t) {
			throw rethrow(t);
		}
	}



	/* ---------------------------モバイルデータ接続チェック---------------------------*/

	public static boolean isMobileDataConnected(Context context) {
		boolean connected = false;

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();

		// The mobile interface's state is checked only when the active network is mobile, and
		// CONNECTING also counts, so a link still coming up returns true; no active network gives
		// false.
		if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {

			NetworkInfo mobileNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			android.net.NetworkInfo.State state = mobileNetworkInfo.getState();
			connected = (state == android.net.NetworkInfo.State.CONNECTED 
					|| state == android.net.NetworkInfo.State.CONNECTING);		
		}

		return connected;
	}

	
	
	/**
	 * 執行本asyncTask時若有任何錯誤, 以無4G/3GPass處理之 
	 */
	public static void requestFourGPass(final Context context, final FourGPassListener listener) {

		// Each call creates a new cached thread pool as the executor, so calls are not queued
		// behind one another.
		new AsyncTask<String, Void, Boolean>() {
			
			@Override
			protected Boolean doInBackground(String... params) {
				return doRegistrationTask(params);
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				onRegistrationDone(result);
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Runs on the calling thread before the background work, so the listener gets
				// onFailed first, then onCancel, then one of onGranted or onTrialOpen.
				listener.onFailed();
			}

			boolean registerHamiPass() {
				boolean result = false;
				// Without isChtNetwork and mobile data, or on any exception from fetching, parsing
				// or verifying, result stays false and the stored state is not written.
				if ( isChtNetwork(context) && isMobileDataConnected(context) ) {
					DebugLog.logDebug(debugEnabled, "Cht4GPassAgent", "executeRegisterHamiPassTask()");

					try {
						String xmlStr = HamiPassAgent.fetchAuthResponse();
						PaymentResult checkReuslt = PaymentResult.parse(xmlStr);
						boolean paymentVerified = isPaymentVerified(checkReuslt);
						result = paymentVerified;

						HamiPassAgent.saveRegisterState(context, result);
						DebugLog.logDebug(debugEnabled, "Cht4GPassAgent", "executeRegisterHamiPassTask(), CheckResult" + result);


					} catch (Exception e) {			
						e.printStackTrace();
					}
				} else {
					DebugLog.logDebug(debugEnabled, "Cht4GPassAgent", "executeRegisterHamiPassTask() not 3G/4G return");
				}

				return result;
			}

			protected void onRegistrationDone(Boolean paymentVerified) {
				super.onPostExecute(paymentVerified);
				listener.onCancel();

				if (paymentVerified) {
					listener.onGranted();
				} else  {
					// A false result, including one caused by an error, leads to onTrialOpen.
					listener.onTrialOpen();
				}
			}

			
			protected Boolean doRegistrationTask(String... params) {
				return registerHamiPass();
			}


		}.executeOnExecutor(Executors.newCachedThreadPool(), new String[] {});
		
	}



	/**
	 * Verifies the 4G Pass in a background thread when on CHT mobile data.
	 */
	public static void checkOnLaunch(final Context context) {
		boolean isChtNetwork = isChtNetwork(context);
		boolean is3Gor4G = isMobileDataConnected(context);

		// isGooglePlayLite uses the same comparison as isChtNetwork, so the nested test amounts to
		// isChtNetwork together with mobile data.
		int naviType = NaviTypeHelper.getNaviType(context);
		boolean isGooglePlayLite = naviType == 1005;
		DebugLog.logDebug(debugEnabled, "Cht4GPassAgent", "N5_GOOGLEPLAY_STD:" + isChtNetwork + ", 3gOr4g:" + is3Gor4G);

		if(isGooglePlayLite){
			if (isChtNetwork && is3Gor4G) {

				new Thread(new Runnable() {
					@Override
					public void run() {	

						DebugLog.logDebug(debugEnabled, "Cht4GPassAgent", "checkCht4gPassIfGooglePlayLite() start");
						try {
							String xmlStr = HamiPassAgent.fetchAuthResponse();
							DebugLog.logDebug(debugEnabled, "Cht4GPassAgent", "Cht4GPassAgent Result:" +xmlStr);
							// A null reply skips parsing and leaves the stored state as it was;
							// exceptions are printed and also leave it unchanged.
							if(xmlStr !=null){
								PaymentResult	checkReuslt = PaymentResult.parse(xmlStr);
								boolean result = isPaymentVerified(checkReuslt);
								HamiPassAgent.saveRegisterState(context,result);
								DebugLog.logDebug(debugEnabled, "Cht4GPassAgent", "Cht4GPassAgent Result:" +xmlStr);
							}
						} catch(Exception e){
							e.printStackTrace();
						}

					}
				}).start();

			}
		}
	}

	// Rethrows the given throwable unchecked, without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow( Throwable t ) throws T { 
		// T is inferred as RuntimeException at each call site, so a checked Throwable passes the
		// compiler yet is thrown as is; callers write throw rethrow(t) so the compiler sees that
		// path end.
		throw (T) t;
	}
}
