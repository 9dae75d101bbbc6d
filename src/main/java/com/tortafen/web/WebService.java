/*
 * Posts JSON request bodies to the web service and returns the reply as text. getResponseByType
 * catches every failure and turns it into null. fetchResultByPostData performs one POST with a
 * fresh client and 20-second timeouts, and getResponse picks gzip or deflate decoding from the
 * reply headers. The server base is chosen once, when the class loads, from
 * DebugHelper.isUseInternalService.
 */
package com.tortafen.web;

import com.tortafen.utility.DebugHelper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class WebService {

	private static final String TAG = "WebService";	
	/**
	 * Used for both the connect timeout and the socket read timeout; 20000 ms is 20 seconds.
	 */
	private static final int TIMEOUT_MILLISEC = 20000;
	private static String BASE_IP = DebugHelper.isUseInternalService() ? "http://203.0.113.6/" : "http://navi-service.example/";	
	protected static final String BASE_URL = BASE_IP + "WS_CHT_NaviKing/Handler.ashx?op=";
	/**
	 * Prefix of every request URL the WebItems in WebAgent are built with; BASE_URL instead ends
	 * in an op= query parameter.
	 */
	protected static final String BASE_URL_JSON = BASE_IP + "Api/CHT/";
	
	
	public static String getResponseByType(WebItem item) {
		return getResponseByType(item, item.getPostData());
	}
	
	public static String getResponseByType(WebItem item, String jsonData) {
		// Always true, so every post from here goes out as application/json.
		boolean bPureJson = true;
		String result = null;
		
		try {
			String requestUrl = item.getRequestUrl();
			result = fetchResultByPostData(requestUrl, jsonData, bPureJson);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		// Logs the action, body and result even on failure, when result is null.
		DebugHelper.debugLog(TAG, "getResponseByType(" + item.getActionName() + ")" + "\n,"
				+ "PostData:" + jsonData + ","
				+ "Result:" + (result != null ? result : "null"));
		
		return result;
	}
	
	/**
	 * 抓取回應字串
	 * @param _BASE_URL Request url
	 * @param _POST_DATA JSON Post Data
	 * @param bJson Post Data is Json format
	 * @return response text, or null when the server returns no content
	 */
	static String fetchResultByPostData(String _BASE_URL,String _POST_DATA,boolean bJson) throws Exception
	{
		DebugHelper.debugLog(TAG, "FetchResultByPostData(URL):"+ _BASE_URL);
		URL url = new URL(ServerAddress.rebase(_BASE_URL));
				
		HttpParams httpParameters = getHttpParamsWithTimeOut();
		// A new client is built for every call, and its connection manager is shut down in the
		// finally block, so no connections are kept between calls.
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		try {
		
		HttpPost httpPost = new HttpPost(url.toURI());
		
		setHttpPostHeader(httpPost, bJson);
		setHttpPostEntry(httpPost, _POST_DATA);
		
		HttpResponse response = httpClient.execute(httpPost);

		StatusLine statusLine = response.getStatusLine();
		
		String result = null;
		
		int statusCode = statusLine.getStatusCode();
		DebugHelper.debugLog(TAG, "FetchResultByPostData(HTTP StatusCode):"+ statusCode);
		// 200 returns the decoded body and 204 returns null. Any other status throws, which
		// getResponseByType also turns into null.
		if(statusCode == HttpURLConnection.HTTP_OK) {

			HttpEntity httpEntiry = response.getEntity();
			// Gzip is chosen from the response's Content-Encoding headers; deflate is checked
			// separately inside getResponseFromStream.
			boolean bGzipFormat = isHttpCompressHeader(response);	
			result = getResponse(bGzipFormat, httpEntiry);
		}
		else if (statusCode == HttpURLConnection.HTTP_NO_CONTENT) {
			// no content: result stays null
		}else{
			throw new Exception("Http status is not 200 OK!");
		}
		
		
		return result;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	static String getResponse(boolean bGzipFormat, HttpEntity httpEntiry)
			throws IllegalStateException, IOException {
		String result;
		if (bGzipFormat) {
			result = getResponseFromGzipStream(httpEntiry);
		}
		else {
			result = getResponseFromStream(httpEntiry);
		}
		return result;
	}
	
	/**
	 * 取得Gzip response內容
	 * @param httpEntiry
	 * @return
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	static String getResponseFromGzipStream(HttpEntity httpEntiry)
			throws IllegalStateException, IOException {
		
		// readLine drops line breaks, here and in getResponseFromStream, so a body of "a",
		// newline, "b" comes back as "ab"; the reader uses the platform default charset.
		GZIPInputStream is = new GZIPInputStream(new BufferedInputStream(
				httpEntiry.getContent()));
		BufferedReader buffReader = new BufferedReader(new InputStreamReader(is));
		try {
			StringBuilder sbtemp = new StringBuilder();
			String keyin;
			while ((keyin = buffReader.readLine()) != null) {
				sbtemp.append(keyin);
			}
			return sbtemp.toString();
		} finally {
			buffReader.close();
		}
	}
	
	static String getResponseFromStream(HttpEntity httpEntiry)
			throws IllegalStateException, IOException {
		InputStream content = httpEntiry.getContent();
		Header encoding = httpEntiry.getContentEncoding();
		// Wraps the stream in an inflater only when the entity's own encoding header contains
		// deflate, case-insensitively.
		if (encoding != null && encoding.getValue() != null && encoding.getValue().toLowerCase().contains("deflate"))
			content = new InflaterInputStream(content);
		BufferedInputStream bis = new BufferedInputStream(
				content);
		BufferedReader buffReader = new BufferedReader(new InputStreamReader(
				bis));
		StringBuilder sbtemp = new StringBuilder();
		String keyin;
		while ((keyin = buffReader.readLine()) != null) {
			sbtemp.append(keyin);
		}
		String result = sbtemp.toString();
		buffReader.close();
		return result;
	}
	
	/**
	 * 判斷回應頭Content-Encoding是否為gzip壓縮格式
	 * @param response
	 * @return
	 */
	static boolean isHttpCompressHeader(HttpResponse response)
	{
		boolean bContain = false;
		Header[] headers = response.getHeaders("Content-Encoding");
		// Every Content-Encoding header is checked, and a case-insensitive match of gzip in any
		// one is enough; no such header gives false.
		for (Header header : headers) {
			if (header.getValue() != null && header.getValue().toLowerCase().contains("gzip"))
				bContain = true;
		}
		
		return bContain;
	}
	
	
	/**
	 * 傳回具備連線timeout 和讀取timeout 之Networking參數 
	 * @return
	 */
	static HttpParams getHttpParamsWithTimeOut()
	{
		final int timeount = TIMEOUT_MILLISEC;
		HttpParams httpParams = new BasicHttpParams();
		// The same 20-second value bounds both opening the connection and each wait for data.
		HttpConnectionParams.setConnectionTimeout(httpParams, timeount);
		HttpConnectionParams.setSoTimeout(httpParams, timeount);
		return httpParams;
	}
	
	/**
	 * 設置httppost 接收編碼方式
	 * @param httpPost
	 */
	static void setHttpPostHeader(HttpPost httpPost,boolean bUsingJson)
	{
		// The flag only picks the Content-Type; the encoding and language headers are the same for
		// both.
		if(bUsingJson)
			httpPost.setHeader("Content-Type", "application/json");
		else
			httpPost.setHeader("Content-Type", "text/xml; charset=utf-8");
		
		httpPost.setHeader("Accept-Encoding", "gzip,deflate,sdch");
		httpPost.setHeader("Accept-Language", "zh-TW,en-US;q=0.8,zh;q=0.6,en;q=0.4");
	}
	
	/**
	 * 設置HttpPost Content Entry (POST_DATA)
	 * @param httpPost
	 */
	static void setHttpPostEntry(HttpPost httpPost,String POST_DATA) throws UnsupportedEncodingException
	{
		// The body is encoded as UTF-8 whichever Content-Type was chosen.
		httpPost.setEntity(new StringEntity(POST_DATA, HTTP.UTF_8));
	}
	
	/**
	 * Result codes; VERIFY_SUCCESS, 1, is the value WebAgent's PassCode methods compare
	 * getResultCode() against before reusing a cached pass.
	 */
	public static class ErrorCode{
		
		public static final int RETURN_NULL = -99;		
		public static final int VERIFY_FAIL = 0;
		public static final int VERIFY_SUCCESS = 1;
		
		/**
		 * The negative codes run from -1 to -5 and then from -4001 to -4013, each described by its
		 * own comment.
		 */
		public static final int FORMAT_ERROR = -1;  //格式錯誤或是空變數		
		public static final int PASS_CODE_ERROR = -2; //Passcode取得失敗
		public static final int FUNCTION_ERROR = -3; //功能異常
		public static final int LOGIN_ERROR = -4; //登入錯誤		
		public static final int PARAMETER_MISSING_ERROR = -5;//資料為空
		
		public static final int LOGIN_ERROR_PHONENOCHECK = -4001;	//手機尚未驗證
		public static final int LOGIN_ERROR_PHONENOREGISTER = -4002;//手機尚未註冊
		public static final int LOGIN_ERROR_PHONEALLDONE = -4003;	//已註冊或已驗證完成
		public static final int LOGIN_ERROR_ACCOUNT_BLOCKED = -4004;//帳號已被鎖定
		public static final int LOGIN_ERROR_SEND_MAX = -4005;//累積寄送達上限
		public static final int LOGIN_ERROR_SEND_MMS_FAIL = -4006;//簡訊無法收取
		public static final int LOGIN_ERROR_NOT_LOCALKING_MAMBER = -4007;//並非會員
		public static final int LOGIN_ERROR_CAPTCHA_EXPIRED = -4008;//圖形驗證碼過期
		public static final int LOGIN_ERROR_CAPTCHA_INVAILD = -4009;//圖形驗證碼無效
		public static final int LOGIN_ERROR_CAPTCHA_FAIL = -4010;//圖形驗證碼錯誤	
		public static final int LOGIN_ERROR_MODIFY_PW_FAIL = -4011;//更改密碼失敗	
		public static final int LOGIN_ERROR_PW_ENCODE_FAIL = -4012;//密碼編碼失敗	
		public static final int LOGIN_ERROR_ALREADY_MEMBER = -4013;//已經是會員
	}
}
