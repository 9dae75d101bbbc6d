/*
 * Reads a geo SMS history file from the user-data directory and turns the regex matches in it into
 * a list of SmsGeoInfo entries. getSmsArrayList rereads the whole file into rawData and reparses
 * it on every call, replacing smsInfo each time; getSmsFromIndex and clearDB then work on that
 * cached list. A missing or unreadable file leaves rawData null, and the list comes out empty.
 */
package com.tortafen.sms;

import android.content.Context;

import com.tortafen.R;
import com.tortafen.utility.DataDirectoryHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class SMSGeoFileDBAdapter
{
	public SMSGeoFileDBAdapter(Context _context)
	{
		this.context = _context;
		strNaviPath = DataDirectoryHelper.GetNaviKingUserDataPath();
		strFileName = context.getString(R.string.app_sms_geo_history);
		path = strNaviPath + strFileName;
	}

	public ArrayList<SmsGeoInfo> getSmsArrayList()
	{
		readFile2Sms();
		parseRawData();
		return smsInfo;
	}
	
	public void appendIntoFile(String appendData)
	{
		
	}
	
	/**
	 * Non-static inner class, so each instance holds a reference to its adapter; the constructor
	 * overwrites every field default.
	 */
	public class SmsGeoInfo
	{
		private int mResAvatar = -1;
		private String mTel = "0912345678";
		private String mSms = "Hello Android";
		private String mNickname = "sampleuser";
		private String mSubTitle = "2010/01/10 AM05:00";

		public SmsGeoInfo(int _Avatar, String _TelID, String _NickName,
				String _SubTitle, String _SmsBody)
		{
			mResAvatar = _Avatar;
			mTel = _TelID;
			mNickname = _NickName;
			mSubTitle = _SubTitle;
			mSms = _SmsBody;
		}

		public String getNickname()
		{
			return mNickname;
		}

		public String getPhoneID()
		{
			return mTel;
		}

		public String getSmSBody()
		{
			return mSms;
		}

		public String getSubTitle()
		{
			return mSubTitle;
		}

		public int getAvatarRes()
		{
			return mResAvatar;
		}

	}
		
	/**
	 * Null until the first getSmsArrayList, which is why getSmsFromIndex checks for null.
	 */
	private ArrayList<SmsGeoInfo> smsInfo = null;
	private String rawData;
	Context context;
	private String strFileName;
	private String strNaviPath;
	private String path;
	
	/**
	 * Matches '#', any run of non-'#' characters, '#;', then the rest of the line up to a '\n';
	 * for "#abc#;xyz\n" the match is "#abc#;xyz". A '\r' before the newline is kept in the match.
	 */
	private static final String REGEX_SMS_GEO_HISTORY = "(#[^#]*#;[^\\n]*)";
	
	/**
	 * Reads one byte at a time and turns each byte 0–255 into the char with that code, so a
	 * multi-byte character becomes several chars instead of being decoded.
	 */
	private String readFile2Sms()
	{
		rawData = null;
	    try
	    {            
	        FileInputStream fIn = new FileInputStream(new File(path));
	        
	        StringBuffer sb = new StringBuffer();
	        int c = 0;
	        while (c != -1)
	        {
	            c = fIn.read();
	            
	            if (c != -1)
	            	sb.append((char) c);
	        }
	        
	        rawData = sb.toString();
	        fIn.close();      
	    }
	    catch (Exception e)
	    {
	        e.printStackTrace();
	    }
	    
	    return rawData;
	}
	
	/**
	 * Clearing the old list first also empties any list a caller got from an earlier
	 * getSmsArrayList, since a new list replaces it.
	 */
	private void parseRawData()
	{
		if (smsInfo != null) smsInfo.clear();
		smsInfo = new ArrayList<SmsGeoInfo>();
		if (rawData == null) return;
		
		
		try
		{
			Pattern Regex = Pattern.compile(REGEX_SMS_GEO_HISTORY);
			Matcher RegexMatcher = Regex.matcher(rawData);
			while (RegexMatcher.find()){
				smsInfo.add(new SmsGeoInfo(-1,"912345678", "JOHN.DOE", "2010/01/02 AM09:00", "Hello Android ,this is the location sms "));
			}
		}
		catch(PatternSyntaxException ex){
		}
	}
	
    /**
     * Needs a prior getSmsArrayList, since smsInfo starts null.
     */
    public void clearDB()
    {
    	smsInfo.clear();
    	rawData = null;
    }
    
    private void writeSms2File(String msg)
    {
        try
        {
            FileOutputStream fOut = context.openFileOutput(path, Context.MODE_WORLD_WRITEABLE);
            
            fOut.write(msg.getBytes());
            fOut.flush();
            fOut.close();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

	/**
	 * An index outside 0..size-1 throws IndexOutOfBoundsException from ArrayList.get.
	 */
	public SmsGeoInfo getSmsFromIndex(int _nIndex)
	{
		if (smsInfo != null) return smsInfo.get(_nIndex);
		else return null;
	}
}
