/*
 * Reads a whole URL as text in the background and pulls tagged values out of such text with a
 * regular expression. doInBackground passes the first given URL to getString, and that string
 * becomes the task's result.
 */
package com.tortafen.coupon;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

class MyTask extends AsyncTask<URL, Integer, String>{
	
	protected void onPreExecute(){
		
		
	}
	
	
	@Override
	protected String doInBackground(URL... url) {
		// Needs at least one URL; only the first is used.
		return getString(url[0]);
	}
	
	protected void onProgressUpdate(int... item)
	{
		
	}
	
	protected void onPostExecute(Void result) 
	{
		
	}

	/**
	 * Opens the connection with default settings and joins all lines with no separators. An
	 * IOException yields null, and a reply with no lines yields an empty string.
	 */
	static String getString(URL url) {
		String result = null;
		BufferedReader buffReader = null;
		try {
			URLConnection ucon = url.openConnection();
			buffReader=new BufferedReader(new InputStreamReader(ucon.getInputStream()));
			StringBuilder sb=new StringBuilder();
			String keyin;
			while(true){
			keyin=buffReader.readLine();						
			if(keyin==null){				
				break;
			}else{				
				sb.append(keyin);				
			}
			}
			buffReader.close();
			
			result=sb.toString();				
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (buffReader != null) {
				try {
					buffReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return result;
	}
	
	
	private static String GetPartResultInRegex(String target,String tag){
		   String result = null;
		   // Matches "tag:value;;" ignoring case, where the value is made of word characters,
		   // plus, slash or hyphen: with tag "code", "Code:ab+c/1;;" gives "ab+c/1". The tag is
		   // inserted unescaped, so regex metacharacters in it change the pattern, and an invalid
		   // pattern leaves the result null.
		   String RE = String.format("%s:([\\w+/-]*);;", tag);
		   
		   Pattern Regex;
		try {
			Regex = Pattern.compile(RE, Pattern.CASE_INSENSITIVE);
			Matcher RegexMatcher = Regex.matcher(target);
		    if (RegexMatcher.find()){
		      result = RegexMatcher.group(1);
		    }
		} catch (PatternSyntaxException ex) {
		    // Syntax error in the regular expression
		}
		
		MyTask m = new MyTask();
		try {
			m.execute(new URL("http://www.stut.edu.tw"));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		 
		return result;											
	}
	
	
}
