/*
 * Supports the 4G Pass check: it decides through AuthManager whether the check applies, posts to
 * the authentication URL, extracts the AuthResult element from the reply, verifies the returned
 * signature and stores the outcome in SettingsManager. getWebResultByRequest drives the HTTP path:
 * fetchResultByPostData builds a client with timeouts, sets headers and body, executes, rejects
 * non-200 replies and reads the body as one string. parseResult then pulls the tag out with
 * MyXmlParser's plain string search. verifySac recomputes an MD5 hex string of subType plus subNo
 * and compares it with mSac.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.tortafen.model.Cht4gPassData;
import com.tortafen.web.ServerAddress;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Cht4GPassAgent 
{
	private static final String TAG = Cht4GPassAgent.class.getSimpleName() ;
	/**
	 * Applied to both the connection and the socket read, so a stalled reply fails after 20000 ms
	 * rather than hanging.
	 */
	final static int 	TIMEOUT_MILLISEC 	= 20000; 	// = 20 seconds
	/**
	 * The device query parameter carries Build.BRAND; the address is passed through
	 * ServerAddress.rebase before use.
	 */
	final static String	CHT_URL				= "https://hamifans.emome.net/HamiPass/AuthCS?serviceId=YOUR_SERVICE_ID&appId=YOUR_APP_ID&os=Android&device=" + Build.BRAND; 
	
	/**
	 * Runs the same version check as needToCheck4GPass and discards its boolean.
	 */
	public static void updateAuthResultIfGooglePlayLiteBecomeToCht4gPass()
	{
		AuthManager.CheckVersion(5) ;
	}
	
	/**
	 * 確認是否一定要做4G Pass 的驗證
	 */
	public static boolean needToCheck4GPass() 
	{
		return AuthManager.CheckVersion(5) ;
	}
	
	/**
	 * 是否已經做過4G 驗證
	 * @return
	 */
	public static boolean hasBeenPass4GVaildate(Activity activity)
	{
		return SettingsManager.getCht4gPassStatus(activity) ; 
	}
	
	/**
	 * 做http request，請求 web端的驗證結果
	 * @return
	 * @throws Exception 
	 */
	public static String getWebResultByRequest() throws Exception 
	{
		// The body is empty; the request is identified by the URL query and headers alone.
		String POST_DATA = "";
		String requestResult = fetchResultByPostData(CHT_URL, POST_DATA) ;
		
		return requestResult;
	}
	
	/**
	 * 以MD5比對資料是否相符
	 * @return
	 */
	public static boolean verifySac(Cht4gPassData cht4gPassData) 
	{
		// Null data throws, while unsuccessful data returns false before any field is read.
		if (cht4gPassData == null) 
			throw new NullPointerException() ; 
		
		boolean bFail = !cht4gPassData.isSuccess();

		if (!bFail) 
		{
			String subNo   = cht4gPassData.mSubNo ;
			String subType = cht4gPassData.mSubType ;
			String encodeResult = cht4gPassData.mSac ;
	
			if (subType == null || subNo == null || encodeResult == null)
			{
				throw new NullPointerException() ;
			}
			
			// Order matters: subType "1" with subNo "123" hashes "1123".
			String beforeEncode = subType + subNo ;
			String result = getMd5(beforeEncode);
			// A subNo containing "*" fails even when the hash matches.
			boolean isPhoneNumber = subNo.contains("*") ? false : true ; 
			
			// Compared case-sensitively, and getMd5 yields lowercase hex, so mSac must be
			// lowercase to match.
			if (result.equals(encodeResult) && isPhoneNumber == true)
				return true ; 
		}
		
		return false ; 
	}
	
	/**
	 * 帶入要轉換的字串，回傳MD5
	 * @param tobeEncodeName
	 * @return
	 */
	 static String getMd5(String tobeEncodeName)
	{
		 // Returns the MD5 of the string as 32 lowercase hex digits.
		 MessageDigest mdEnc = null;
		 try 
		 {
			 mdEnc = MessageDigest.getInstance("MD5");
		 } 
		 catch (NoSuchAlgorithmException e) 
		 {
			 // this should never happen!
			 e.printStackTrace();
		 }

		 mdEnc.update(tobeEncodeName.getBytes(), 0, tobeEncodeName.length());
		 // Signum 1 reads the digest as unsigned; toString(16) drops leading zeros, so a digest
		 // starting with byte 0x0a gives 31 digits and the loop pads it back to 32.
		 String md5 =  new BigInteger(1, mdEnc.digest()).toString(16);

		 while(md5.length() < 32) 
			md5 = "0" + md5;

		 return md5;
	}

	 /**
	  * 分析cht4g回傳的資料，取出認證結果
	  * @param result
	  * @return
	  */
	public static String parseResult(String result) 
	{
		// Null when the reply has no AuthResult element.
		String authResult = MyXmlParser.findTag(result, "AuthResult") ; 
		return authResult ; 
	}
	
	/**
	 * 設定4G Pass 的驗證結果
	 * @param context
	 * @param b
	 */
	public static void set4gPassCheckResult(Context context, boolean b)
	{
		SettingsManager.setCht4gPassStatus(context, b) ; 
	}
	
	/**
	 * 取得4G Pass 的驗證結果
	 * @param context
	 * @return
	 */
	public static boolean get4gPassCheckResult(Context context)
	{
		return SettingsManager.getCht4gPassStatus(context) ;
	}
	
	/**
	 * A new client is made per call and its connection manager is shut down in finally, so
	 * connections are released even when execute throws or the status check fails.
	 */
	static String fetchResultByPostData(String _BASE_URL, String _POST_DATA) throws Exception
	{
		URL url 				= new URL(ServerAddress.rebase(_BASE_URL));
		HttpParams httpParameters 	= getHttpParamsWithTimeOut() ;
		HttpClient httpClient 		= new DefaultHttpClient(httpParameters);
		HttpPost httpPost 			= new HttpPost(url.toURI());
		try
		{
		
		setHttpPostHeader(httpPost) ;
		setHttpPostEntry(httpPost, _POST_DATA) ; 
		
		HttpResponse response = httpClient.execute(httpPost);
		if(response.getStatusLine().getStatusCode() != 200)
		{
			throw new Exception("Http status is not 200 OK!") ; 
		}
		
		HttpEntity httpEntiry = response.getEntity();
		
		boolean bGzipFormat = isHttpCompressHeader(response) ;
		String checkUpdate = null;
		
		checkUpdate = getResponse(bGzipFormat, httpEntiry) ;

		return checkUpdate;
		}
		finally
		{
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	static HttpParams getHttpParamsWithTimeOut()
	{
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
		return httpParams ; 
	}
	
	static void setHttpPostHeader(HttpPost httpPost)
	{
		httpPost.setHeader("Content-Type", "text/xml; charset=utf-8");
		httpPost.setHeader("Accept-Language", "zh-TW,en-US;q=0.8,zh;q=0.6,en;q=0.4");
	}
	
	static void setHttpPostEntry(HttpPost httpPost, String POST_DATA) throws UnsupportedEncodingException
	{
		httpPost.setEntity(new StringEntity(POST_DATA, "UTF-8"));
	}
	
	/**
	 * True whenever at least one Content-Encoding header is present, whatever its value.
	 */
	static boolean isHttpCompressHeader(HttpResponse response)
	{
		boolean bContain = false ; 
		Header[] headers = response.getHeaders("Content-Encoding");
		
		for(Header h : headers)
			bContain = true ; 
		
		return bContain ; 
	}
	
	static  String getResponse(boolean bGzipFormat, HttpEntity httpEntiry) throws IllegalStateException, IOException
	{
		String checkUpdate = null;
		
		checkUpdate = getResponseFromStream(httpEntiry) ;

		return checkUpdate;
	}
	
	/**
	 * 將回傳的資料讀取成字串
	 * @param httpEntiry
	 * @return
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	static String getResponseFromStream(HttpEntity httpEntiry) throws IllegalStateException, IOException 
	{
		// readLine strips line breaks, so a multi-line body is joined with no separators, decoded
		// in the platform default charset; closing the reader also closes the entity stream.
		BufferedInputStream bis = new BufferedInputStream(httpEntiry.getContent());
		BufferedReader buffReader = new BufferedReader(new InputStreamReader(bis));
		
		StringBuilder sbtemp = new StringBuilder();
		String keyin = null;
		

		while((keyin = buffReader.readLine()) != null) 
		{
			sbtemp.append(keyin);
		}
		
		String result	 = sbtemp.toString() ; 
		
		buffReader.close();
		return result;
	}
	
	/**
	 * True only when the active network is mobile and mobile is connected or connecting; with
	 * Wi-Fi active this returns false even if mobile data is up.
	 */
	public static boolean checkIs3G4GDataNetworkStatus(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		boolean is3g4gConnect = false ;
		
		if( info!=null && info.getType() == ConnectivityManager.TYPE_MOBILE) 
		{
			NetworkInfo.State mobileState = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
			
			is3g4gConnect = mobileState == NetworkInfo.State.CONNECTED || mobileState == NetworkInfo.State.CONNECTING ; 
		}
		
		return is3g4gConnect ; 
	}
	
	public static class MyXmlParser
	{
		/**
		 * Returns the text between the first start tag and the first end tag:
		 * "<AuthResult>OK</AuthResult>" gives "OK". Null when either is missing; a tag with
		 * attributes is not found.
		 */
		public static String findTag(String findTarget, String TAG_NAME)
		{
			if (findTarget == null || TAG_NAME == null)
				throw new NullPointerException("Input is null!") ; 
			
			String START_TAG = "<" + TAG_NAME + ">" ; 
			String END_TAG   = "</" + TAG_NAME + ">" ;
			
			int startIdx = findTarget.indexOf(START_TAG);
			// Skips past the start tag so it is excluded from the returned text.
			if (startIdx != -1)
				startIdx += START_TAG.length();
			int endIDx   = findTarget.indexOf(END_TAG) ;
			
			return (startIdx == -1 || endIDx == -1) ? null : findTarget.substring(startIdx, endIDx) ;
		}
	}
}
