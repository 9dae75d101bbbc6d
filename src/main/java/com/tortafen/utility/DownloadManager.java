/*
 * Downloads a URL into one fixed local file and reports percentage progress through public fields;
 * it also fetches a link from a fixed SOAP endpoint. getFile streams the response into the file
 * and returns it. killFile later deletes that file through the static filePath, so it only has a
 * target after getFile has run. activity and mCount are static, so every instance shares the
 * activity passed to the most recent constructor call and a single byte counter.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.os.Environment;

import com.tortafen.api.device.DeviceUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadManager {

	/**
	 * Set by getFile and read by killFile; because it is static, the latest download from any
	 * instance decides what killFile deletes.
	 */
	private static String filePath;
	public static Activity activity = null;
	
	/**
	 * A 0 to 100 percentage of content_length; progressLast follows it only in steps of at least
	 * four points.
	 */
	public int progress = 0;
	public int progressLast = 0;
	private String fileName = "tmp_file";
	public long content_length = 0;
	/**
	 * Checked after each chunk; setting it ends the loop, and getFile returns the partly written
	 * file.
	 */
	public boolean	mIsCancel;
	public static int mCount;

	public DownloadManager(Activity _activity) 
	{
		activity = _activity;
	}

	public File getFile(String strReslove)
	{
		try
		{
			
			String urlPath = strReslove;
			URL myURL = new URL(urlPath);
			URLConnection conn = myURL.openConnection();
			
			conn.connect();
			
			// getContentLength returns -1 when the server sends no length, in which case progress
			// is never updated.
			content_length = conn.getContentLength();
	        InputStream is = conn.getInputStream();
	        
	        if(is == null)
	        {
	            throw new RuntimeException("stream is null");
	        }
	        
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
	        {
				// A relative path is used when external storage is mounted; otherwise the file
				// goes into the activity's private files directory.
				filePath = "sdcard/"+fileName;
	        }
	        else
	        {
	        	filePath = new File(activity.getFilesDir(), fileName).getPath();
	        }
			
			File df = new File(filePath);
			// Any earlier download is deleted first, so each call starts from an empty file.
			if (df.exists())
			{
				df.delete();
			}
			df.createNewFile();
            // 保存文件到本地
			FileOutputStream fos = new FileOutputStream(df);
	        try
	        {
	        mCount = 0;
	        byte[] buf = new byte[1024];
	        while(true)
	        {
	        	// 輪流讀取 1K 大小資料
	            int numread = is.read(buf);
	          
	            // 所有資料讀取完畢
	            if(numread <= 0)
	            {
	            	break;
	            }
	            // 寫入檔案
	            fos.write(buf, 0, numread);
	            mCount += numread;
	          
	            // 取得進度值
	            if (content_length > 0)
	            	progress = (int)(((float)mCount / (float)content_length) * 100);
	          
	            // Example: with progressLast at 10, progress 13 leaves it unchanged and progress
	            // 14 moves it to 14.
	            if (progress >= progressLast + 4)
	            {
	            	progressLast = progress;
	            }
	            if(mIsCancel)
	            	break;
	        }
	       
	        }
	        finally
	        {
	        	// Both streams are closed whether the loop ends normally, by cancel or by an
	        	// exception.
	        	DeviceUtils.closeQuietly(fos);
	        	DeviceUtils.closeQuietly(is);
	        }
	        return df;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Any exception while connecting, reading or writing makes the method return null instead
		// of throwing.
		return null;
	}
	
	public String getDownloadLink()
	{
		String result = null;
		HttpURLConnection httpConnect = null;
		// Fixed request body; the values inside the envelope are constants, not parameters.
		String soapString = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><GetPlanDetail xmlns=\"http://tempuri.org/\"><FBID>1000000001</FBID><str_updatetime>11111</str_updatetime></GetPlanDetail></soap:Body></soap:Envelope>";
		try
		{
			URL url = new URL("0..0");
            httpConnect = (HttpURLConnection) url.openConnection();
            httpConnect.setRequestProperty( "SOAPAction", "http://tempuri.org/GetPlanDetail" );
			httpConnect.setRequestProperty( "User-Agent", "kSOAP/2.0" );
			httpConnect.setRequestProperty( "Content-Type", "text/xml" );
            httpConnect.setDoOutput(true);
            // An argument of 0 selects the default chunk size, so the body is sent without a
            // Content-Length.
            httpConnect.setChunkedStreamingMode(0);
            BufferedOutputStream out = new BufferedOutputStream(httpConnect.getOutputStream());
            int length = soapString.length();
            // write(int) keeps only the low eight bits of each char, which holds the envelope
            // intact because it is all ASCII.
            for (int i = 0; i < length; i++)
            {
            	out.write(soapString.charAt(i));
            }
            out.flush();
            out.close();	        
            httpConnect.connect();
            int responseCode = httpConnect.getResponseCode();	        
            if (responseCode == HttpURLConnection.HTTP_OK) 
            {
            	BufferedReader bin = new BufferedReader(new InputStreamReader(httpConnect.getInputStream()));
            	// Only the first line of the body is read; the parsing below expects the result
            	// element on that line.
            	result = bin.readLine();
                bin.close();
            }
            else
            {
            	httpConnect.disconnect();
            }
            // 無回應內容時不解析
            if (result == null)
            {
            	return null;
            }
			// Unescapes three entities in the payload before it is cut out; other entities such as
			// &amp; are left as they are.
			result = result.replace("&lt;", "<");
			result = result.replace("&gt;", ">");
            result = result.replace("&quot;", "\"");
			String START_TAG = "<GetPlanDetailResult>";
			int start = result.indexOf(START_TAG);
			int end = result.lastIndexOf("</GetPlanDetailResult>");
			// Null when the start tag is missing or the last end tag does not come after it.
			if (start < 0 || end < start + START_TAG.length())
			{
				return null;
			}
			// Example: for "<a><GetPlanDetailResult>x</GetPlanDetailResult></a>", start is 3 and
			// the tag is 21 characters long, so the content begins at 24 and ends at 25, giving
			// "x".
			result = result.substring(start + START_TAG.length(), end);
			return result;
		} 
		catch (MalformedURLException e1)
		{
			e1.printStackTrace();
		}
		catch (SocketTimeoutException e) 
		{
			e.printStackTrace();
		}
		catch (IOException e1) 
		{
			e1.printStackTrace();
		}
		finally
		{
			if (httpConnect != null)
			{
				// Releases the connection on every path, including the early returns.
				httpConnect.disconnect();
			}
		}
		
		return result;
	}
	
	// 取完資料刪除資料
	public void killFile()
	{
		try
		{	
			// filePath is null until getFile has run; in that case the File constructor throws and
			// the exception is only printed.
			File df = new File(filePath);
			if (df.exists())
			{
				df.delete();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

}
