/*
 * Holds an on/off choice for each POI category and moves it between memory, a user file and the
 * navigation engine. The map starts with every category name set to false, and selectAll,
 * selectNone and changePOIAt edit it. writePOISetting saves the selected categories' index values
 * to the user file, and readCustomSetting sets categories back to true from that file. loadSetting
 * hands either the default or the user file to NaviEngine, depending on the saved POI setting.
 */
package com.tortafen.utility;

import android.app.Activity;

import com.tortafen.R;
import com.tortafen.navi.jni.NaviEngine;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

/**
 * 讀取或寫入POISetting
 */
public class POISettingManager {
	private final String TAG = "POISettingManager";
	private Activity activity;
	
	private HashMap<String, Boolean> userPOISetting = new HashMap<String, Boolean>();
	
	private String[] nameArr;
	private String[] indexArr;
	String cFileName;
	String dFileName;
	
	public POISettingManager(Activity _activity)
	{
		activity = _activity;
		// The two arrays are paired by position: nameArr[i] names the category whose index value
		// is indexArr[i].
		nameArr = activity.getResources().getStringArray(R.array.poi_category_name_array_new);
		indexArr = activity.getResources().getStringArray(R.array.poi_category_index_array_new);
		
		cFileName= DataDirectoryHelper.GetNaviKingUserDataPath()+"POIUserDisplayLevel";
		dFileName = DataDirectoryHelper.GetNaviKingDataPath()+"POIDisplayLevel";

		for(String nameKey : nameArr)
			userPOISetting.put(nameKey, false);
	}
	
	public void loadSetting()
	{
		// 0 selects the default data file and 1 the user file; any other value loads nothing.
		switch(SettingsManager.getPOISetting())
		{
		case 0:
			readFileSetting(dFileName);
			break;
		case 1:
			readFileSetting(cFileName);
			break;
		}
	}
	
	public void writePOISetting() throws IOException
	{
		StringBuilder sb = new StringBuilder();
		
		// Example: names A, B, C with index values 1, 5, 9 and A and C selected build "1,9,", and
		// the trailing comma is then cut to give "1,9".
		for(int i = 0 ; i < nameArr.length ; ++i)
		{
			if(userPOISetting.get(nameArr[i]))
				sb.append(indexArr[i]+",");
		}
		
		String strPOILevel = sb.toString();
		boolean isEmpty = strPOILevel.equals("");
		
		if(!isEmpty && strPOILevel!=null)
			strPOILevel = strPOILevel.substring(0, strPOILevel.length() - 1);
		
		//如果檔案存在先刪除
		File file = new File(cFileName);
		if(file.exists())
			file.delete();
		
		file.createNewFile();
		
		if(file.exists() && file.isFile() && file.canWrite())
		{
			FileWriter fw = new FileWriter(file);
			BufferedWriter sw = new BufferedWriter(fw);
			
			if(!isEmpty)
			{
				// The same list is written for levels 0 to 3, giving "0;1,9" through "3;1,9" with
				// no newline after the last; with nothing selected the file is left empty.
				for(int i=0;i<=2;i++)
				{
					sw.write(i+";"+strPOILevel+"\n");
				}
				sw.write(3+";"+strPOILevel);
			}else{
				sw.write("");
			}
			sw.flush();
			sw.close();//一定要關掉
		}
	}
	
	public HashMap<String, Boolean> getPOISettingMap()
	{
		// Re-reads the file on every call. It only ever sets entries to true, so a category
		// cleared in memory but listed in the file turns true again.
		readCustomSetting();
		return userPOISetting;
	}
	
	private String findPOIIndex(String index)
	{
		try {
		
			// Linear search; if indexArr is longer than nameArr, the out-of-range nameArr access
			// is caught and null is returned.
			for(int i = 0; i < indexArr.length; ++i)
			{
				if(indexArr[i].equals(index)) return nameArr[i];
			}
		
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public void selectAll()
	{
		for(String name : nameArr)
		{
			changePOIAt(name, true);
		}
	}
	
	public void selectNone()
	{
		for(String name : nameArr)
		{
			changePOIAt(name, false);
		}
	}
	
	public void changePOIAt(String selName, boolean isSel)
	{
		this.userPOISetting.put(selName, isSel);
	}
	
	public void readFileSetting(String fileName)
	{
		File f = new File(fileName);
		
		if( f.exists() && f.isFile() && f.canRead() ) 
		{
			NaviEngine.setpoivisible(fileName);
		}
	}
	
	public void readCustomSetting()
	{
		File f = new File(cFileName);
		
		if( f.exists() && f.isFile() && f.canRead() ) 
		{
			try (BufferedReader in = new BufferedReader(new FileReader(cFileName))) {
				String line = null;
					// Only the first line is parsed, since the writer puts the same list on every
					// line. An empty file makes readLine return null, and indexOf then throws the
					// NullPointerException caught below.
					line = in.readLine();
					int index = line.indexOf(";");
					if(index>0)
					{
						line=line.substring(index+1);
						String []strSelecteds=line.split("\\,");
						index=0;
						for(;index<strSelecteds.length;++index)
						{
							String name =findPOIIndex(strSelecteds[index]);
							if(name!=null)
								userPOISetting.put(name, true);
						}
					}
			
			} catch (IOException e) {
				e.printStackTrace();
			}
			catch (NullPointerException e)
			{
				e.printStackTrace();
			}
		}
	}
}
