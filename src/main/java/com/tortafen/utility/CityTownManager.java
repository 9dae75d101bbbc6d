/*
 * Loads city and town tables from the Big5-encoded CITYLIST and TOWNLIST files into static
 * collections that every caller shares, reading each file only when its collection is still empty.
 * Each line's first comma field is turned into an integer code, and a town's city is its code
 * divided by 100. The lookup methods turn codes, code strings or coordinates into city and town
 * names. RepairAddress rewrites a free-text address so that the matched city name comes first,
 * then the town, with the postal digits removed.
 */
package com.tortafen.utility;

import android.app.Activity;

import com.tortafen.R;
import com.tortafen.jni.KwnEngine;
import com.tortafen.ui.SceneManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class CityTownManager {

	private static final String TAG = "CityTownManager";
	private static final boolean DEBUG = DebugHelper.checkOpen();	
	
	/**
	 * Cities in file order. An empty list also means the file could not be read, so each getter
	 * tries the read again.
	 */
	static ArrayList<CityInfo> listCityList = new ArrayList<CityInfo>();
	/**
	 * Towns keyed by parsed code. If two lines share a code, the later line overwrites the earlier
	 * one.
	 */
	static HashMap<Integer, TownInfo> mapTownList = new HashMap<Integer, TownInfo>();
	/**
	 * The same TOWNLIST records in file order, without their codes. Only RepairAddress scans this
	 * list, matching by name.
	 */
	static ArrayList<TownInfo> mapTownList_OnlyName = new ArrayList<TownInfo>();
	
	public static class CityTownName
	{
		public int ID;
		public String Name;
		public CityTownName(int id, String name)
		{
			ID = id;
			Name = name;
		}
	}
	public static class TownInfo
	{		
		public String Name;
		public float Lon;
		public float Lat;
		
		public TownInfo()
		{
			
		}
		public TownInfo(String N, float lon, float lat)
		{
			Name = N;
			Lon = lon;
			Lat = lat;
		}
	}
	/**
	 * CityCode holds the parsed CITYLIST code, which lookups compare against a town code divided
	 * by 100.
	 */
	public static class CityInfo extends TownInfo
	{
		//外於TownInfo我會多一個CityCode
		public int CityCode; 
		
		public CityInfo(int ctcode, String N, float lon, float lat)
		{
			super(N, lon, lat);
			CityCode = ctcode;
		}
	}
	/**
	 * Each line needs at least four comma fields: code, name, then two floats. A shorter line or a
	 * non-numeric float throws an unchecked exception, which the IOException handler does not
	 * catch.
	 */
	private static void ReadTownNameList()
	{
		
		if(mapTownList.size() == 0)
		{
			String filePath = DataDirectoryHelper.GetNaviKingDataPath() + "TOWNLIST";
			
			File f = new File(filePath);			
			if(!f.exists() || !f.isFile() || !f.canRead())
				return;
			InputStreamReader read;
			BufferedReader in;
			try {
				//檔案以 Big-5 編碼儲存，所以這裡設定讀取規則為Big5
				read = new InputStreamReader(new FileInputStream(filePath), "BIG5");
				in = new BufferedReader(read);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			try
			{
				String record;
				
				while((record = in.readLine()) != null)
				{
					String[] content = record.split(",");
					TownInfo ti = new TownInfo(content[1], Float.parseFloat(content[2]), Float.parseFloat(content[3]));
					char[] code = content[0].toCharArray();
					// Each character first multiplies the running id by ten. A digit then adds its
					// value and an uppercase letter adds its char value. For example "A01" gives
					// 65, then 650, then 6501. Any other character only adds the multiply.
					int id = 0;
					for(int i=0;i<code.length;i++)
					{
						id = id * 10;
						if(code[i] >= 'A' && code[i] <= 'Z')
							id += code[i];
						else if(code[i] >= '0' && code[i] <= '9')
							id += code[i]- '0';
					}
					mapTownList.put(id, ti);
				}			
				in.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * Returns "" for an unknown code or when TOWNLIST could not be read.
	 */
	public static String GetTownName(int citytowncode)
	{
		if(mapTownList.size() == 0)
			ReadTownNameList();
		TownInfo ti = mapTownList.get(citytowncode);
		if(ti == null)
			return "";
		return ti.Name;
	}
	/**
	 * Same lookup as GetTownName, but a missing code throws instead of returning "".
	 */
	public static TownInfo GetTownInfoName(int citytowncode) throws NullPointerException
	{
		if(mapTownList.size() == 0)
			ReadTownNameList();
		TownInfo ti = mapTownList.get(citytowncode);
		if(ti == null)
			throw new NullPointerException();
		return ti;
	}
	public static ArrayList<CityTownName> GetTownList(int Citycode)
	{
		if(mapTownList.size() == 0)
			ReadTownNameList();
		ArrayList<CityTownName> townList = new ArrayList<CityTownName>();
		// Integer.hashCode returns the int itself, so hashCode() below is just the town code. Town
		// 6501 belongs to city 65.
		Object[] keySet = mapTownList.keySet().toArray();
		for(int i=0;i<keySet.length;i++)
		{
			int city = keySet[i].hashCode()/100;
			if(city == Citycode)
			{
				townList.add(new CityTownName(keySet[i].hashCode(),
						mapTownList.get(keySet[i].hashCode()).Name));
			}
		}
		// The list is sorted through the native engine over the index range 0 to size-1.
		townList = KwnEngine.qsort(townList, 0, townList.size()-1);
		return townList;
	}
	/**
	 * Appends every CITYLIST line, duplicates included, so lookups that scan this list return the
	 * first city with a matching code.
	 */
	static void ReadCityNameList()
	{
		if(listCityList.size() == 0)
		{
			String filePath = DataDirectoryHelper.GetNaviKingDataPath() + "CITYLIST";
			File f = new File(filePath);			
			if(!f.exists() || !f.isFile() || !f.canRead())
				return;
			InputStreamReader read;
			BufferedReader in;
			try {
				//檔案以 Big-5 編碼儲存，所以這裡設定讀取規則為Big5
				read = new InputStreamReader(new FileInputStream(filePath), "BIG5");
				in = new BufferedReader(read);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			try
			{
				String record;
				while((record = in.readLine()) != null)
				{
					String[] content = record.split(",");

					char[] code = content[0].toCharArray();
					int id = 0;
					for(int i=0;i<code.length;i++)
					{
						id = id * 10;
						if(code[i] >= 'A' && code[i] <= 'Z')
							id += code[i];
						else if(code[i] >= '0' && code[i] <= '9')
							id += code[i]- '0';
					}
					CityInfo ci = new CityInfo(id, content[1], Float.parseFloat(content[2]), Float.parseFloat(content[3]));
					listCityList.add(ci);
				}				
				in.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			
		}
	}
	/**
	 * The activity is used only when bAddAll is true, which is why the no-argument overload can
	 * pass null. The "all" entry uses ID 0 and is placed first.
	 */
	public static ArrayList<CityTownName> GetCityList(Activity activity, boolean bAddAll)
	{
		ArrayList<CityTownName> cityList = new ArrayList<CityTownName>();
		
		if(listCityList.size() == 0)
			ReadCityNameList();
		if (bAddAll == true) {
			String strAll = activity.getString(R.string.info_kw_all_city);
			cityList.add(new CityTownName(0, strAll));
		}
		for(int i =0;i<listCityList.size();i++)
		{
			cityList.add(new CityTownName(listCityList.get(i).CityCode, listCityList.get(i).Name));
		}
		return cityList;
	}
	public static ArrayList<CityTownName> GetCityList()
	{
		return GetCityList(null, false);
	}
	public static String GetCityName(int citytowncode)
	{
		if(listCityList.size() == 0)
			ReadCityNameList();

		// The input is a combined city and town code, so the last two decimal digits are dropped
		// before matching a city.
		int citycode = citytowncode / 100;
		for(int i =0;i<listCityList.size();i++)
		{
			if(listCityList.get(i).CityCode == citycode)
				return listCityList.get(i).Name;
		}	
		return "";
	}
	/**
	 * Unlike GetCityName, a city that is not found throws NullPointerException.
	 */
	public static CityInfo GetCityInfo(int citytowncode) throws NullPointerException
	{
		if(listCityList.size() == 0)
			ReadCityNameList();

		int citycode = citytowncode / 100;
		
		for(int i =0;i<listCityList.size();i++)
		{
			if(listCityList.get(i).CityCode == citycode)
				return listCityList.get(i);
		}	
		throw new NullPointerException();
	}
	/**
	 * Returns a two-element array, city first and town second. Either element is "" when it is not
	 * found.
	 */
	public static String[] GetCityTownName(int ctcode)
	{
		ArrayList<String> ctName = new ArrayList<String>();
		ctName.add(GetCityName(ctcode));
		ctName.add(GetTownName(ctcode));
		return ctName.toArray(new String[0]);
	}
	public static String GetCityTownName(int ctcode, String separator)
	{
		return GetCityName(ctcode) +
				separator +
				GetTownName(ctcode);		
	}
	/**
	 * Unlike the file parser, any non-digit character adds its char value, lowercase letters and
	 * spaces included. The resulting codes match the file's codes only for digits and uppercase
	 * letters. For example "A0101" gives 650101, which is town 650101 in city 6501.
	 */
	public static int GetCityTownCode(String strCityTown)
	{
		int ctcode = 0;
		char[] strcitytown = strCityTown.toCharArray();
		for(int i=0;i<strcitytown.length;i++)
		{
			ctcode = ctcode * 10;
			
			if(strcitytown[i] >= '0' && strcitytown[i] <= '9')
				ctcode += strcitytown[i] - '0';
			else
				ctcode += strcitytown[i];
		}
		return ctcode;
	}
	public static String GetCityTownName(String strCityTown)
	{
		int ctcode = GetCityTownCode(strCityTown);
		return GetCityTownName(ctcode, ",");
	}
	public static String GetCityTownName(String strCityTown, String separator)
	{
		int ctcode = GetCityTownCode(strCityTown);
		return GetCityTownName(ctcode, separator);
	}
	/**
	 * Multiplies each coordinate by one million and truncates toward zero before the engine
	 * resolves a combined code.
	 */
	public static String GetLocationName(double x, double y)
	{
		int lx = (int)(x*1000000);
		int ly = (int)(y*1000000);
		return GetCityTownName(KwnEngine.getCityCode(lx, ly), ",");
	}
	
	/**
	 * Read TOWNLIST, keeping only the TownInfo entries in
	 * mapTownList_OnlyName.
	 */
	private static void ReadTownNameList_OnlyName()
	{
		
		// Reads the file only once, like ReadTownNameList, but fills the name-only list.
		if(mapTownList_OnlyName.size() == 0)
		{
			String filePath = DataDirectoryHelper.GetNaviKingDataPath() + "TOWNLIST";		
			File f = new File(filePath);			
			if(!f.exists() || !f.isFile() || !f.canRead())
				return;
			InputStreamReader read;
			BufferedReader in;
			try {
				//檔案以 Big-5 編碼儲存，所以這裡設定讀取規則為Big5
				read = new InputStreamReader(new FileInputStream(filePath), "BIG5");
				in = new BufferedReader(read);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			try
			{
				String record;
				
				while((record = in.readLine()) != null)
				{
					String[] content = record.split(",");
					TownInfo ti = new TownInfo(content[1], Float.parseFloat(content[2]), Float.parseFloat(content[3]));
					char[] code = content[0].toCharArray();
					int id = 0;
					for(int i=0;i<code.length;i++)
					{
						id = id * 10;
						if(code[i] >= 'A' && code[i] <= 'Z')
							id += code[i];
						else if(code[i] >= '0' && code[i] <= '9')
							id += code[i]- '0';
					}
					mapTownList_OnlyName.add(ti);
				}			
				in.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}			
		}		
	}
	
	/**
	 * 檢查並復原正確的地址
	 * @param strAddr
	 * @return
	 */
	public static String RepairAddress(String strAddr) {
		// The engine strips the zip code first and country words are removed next. Input with no
		// CJK ideograph returns "".
		String resultAddr = replaceSpecialWord(KwnEngine.processZipCodeString(strAddr));
		if (checkChineseContantName(resultAddr)) {
			int mCityIndex = -1;
			String mCityName = "";
			int mTownIndex = -1;
			String mTownName = "";
			if(listCityList.size() == 0)
				ReadCityNameList();
			if(mapTownList_OnlyName.size() == 0)
				ReadTownNameList_OnlyName();
			// Because mCityIndex starts at -1, the first city in file order that appears anywhere
			// in the address wins, whatever its position.
			for (int i = 0; i < listCityList.size(); i++) {
				int mTemp = resultAddr.indexOf(listCityList.get(i).Name);//county
				if (mCityIndex < mTemp) {
					mCityIndex = mTemp;
					mCityName = listCityList.get(i).Name;
					break;
				}
			}
			//資料舊五都
			if (mCityIndex == -1) {
				// The fallback matches the old city names from the resource array and maps each to
				// the new name at the same index. The old text is removed here, and the new name
				// is prepended later.
				String[] cityOld = SceneManager.getActivity().getResources().getStringArray(R.array.five_city_old);
				String[] cityNew = SceneManager.getActivity().getResources().getStringArray(R.array.five_city_new);
				for (int i = 0; i < cityOld.length; i++) {
					int mTemp = resultAddr.indexOf(cityOld[i]);//county
					if (mCityIndex < mTemp) {
						mCityIndex = mTemp;
						mCityName = cityNew[i];
						resultAddr = resultAddr.replaceAll(cityOld[i], "");//資料舊五都
						break;
					}
				}
			}
			// Town names of one or two characters are not searched here. They only set mShortTown,
			// which enables the resource short-town list below.
			Boolean mShortTown = false;
			for (int i = 0; i < mapTownList_OnlyName.size(); i++) {
				if (mapTownList_OnlyName.get(i).Name.length() > 2) {
					int mTemp = resultAddr.indexOf(mapTownList_OnlyName.get(i).Name);
					if (mTownIndex < mTemp) {
						mTownIndex = mTemp;
						mTownName = mapTownList_OnlyName.get(i).Name;
						break;
					}					
				}else {
					mShortTown = true;
				}
			}

			if ((mTownIndex == -1) && mShortTown) {
				String[] mShortTownList = SceneManager.getActivity().getResources().getStringArray(R.array.addr_short_town);
				for (int i = 0; i < mShortTownList.length; i++) {
					int mTemp = resultAddr.indexOf(mShortTownList[i]);
					if (mTownIndex < mTemp) {
						mTownIndex = mTemp;
						mTownName = mShortTownList[i];
						break;
					}					
				}
			}
			//原XML資料
			if (mTownIndex == -1) {
				// An old town name is removed from the address, and its last character is replaced
				// with 區. For example "X鎮" is recorded as "X區".
				String[] townOld = SceneManager.getActivity().getResources().getStringArray(R.array.addr_areas_old_town);
				for (int i = 0; i < townOld.length; i++) {
					int mTemp = resultAddr.indexOf(townOld[i]);
					if (mTownIndex < mTemp) {
						mTownIndex = mTemp;
						mTownName = townOld[i];
						resultAddr = resultAddr.replaceAll(mTownName, "");
						mTownName = mTownName.substring(0, mTownName.length()-1) + "區";
						break;
					}
				}
			}
			// Every occurrence is removed and the town is prepended, then the city is prepended in
			// front of it. Doing the town first is what makes the result start with the city
			// followed by the town.
			if (mTownIndex != -1) {
				resultAddr = resultAddr.replaceAll(mTownName, "");
				resultAddr = mTownName + resultAddr;
			}
			if (mCityIndex != -1) {
				resultAddr = resultAddr.replaceAll(mCityName, "");
				resultAddr = mCityName + resultAddr;
			}
			resultAddr = DeleteZip(resultAddr);
			return resultAddr;
		}else {
			return "";
		}
	}		
	
	/**
	 * Cuts everything after the last 號 unless it is the final character. Then, for the first 鄉, 鎮,
	 * 區 and 市, it removes three and then two digits that directly follow. For example "X區100路5號"
	 * becomes "X區路5號". The strict length checks mean the digits must be followed by at least one
	 * more character.
	 */
	public static String DeleteZip(String strAddr) {
		StringBuilder strNewString = new StringBuilder(strAddr);
		int nIdx = strNewString.lastIndexOf("號");
		// 確認檢查到的"號"非在字串最尾端
		if(!(nIdx < 0 || nIdx >= strNewString.length() - 1))
		{
			strNewString = strNewString.delete( nIdx + 1, strNewString.length() );
		}

		String[] townKey = {"鄉", "鎮", "區", "市"};
		
		for(int i = 0; i < townKey.length; i++)
		{
			int nTownKeyIdx = strNewString.indexOf(townKey[i]);
			
			// 要確認strNewString.substring(nTownKeyIdx + 1, nTownKeyIdx + 4)時的結尾不會超過字串長度
			if(strNewString.length() > nTownKeyIdx + 4 && nTownKeyIdx >= 0)
			{
				// 要確認鄉後面3個字全都是數字
				if(	isDigit(strNewString.substring(nTownKeyIdx + 1, nTownKeyIdx + 4 )) )
				{
					strNewString = strNewString.replace(nTownKeyIdx + 1, nTownKeyIdx + 4, "");					
				}
			}
			
			nTownKeyIdx = strNewString.indexOf(townKey[i]);
			
			// 要確認strNewString.substring(nTownKeyIdx + 1, nTownKeyIdx + 3)時的結尾不會超過字串長度
			if(strNewString.length() > nTownKeyIdx + 3 && nTownKeyIdx >= 0)
			{
				// 要確認鄉後面2個字全都是數字
				if(	isDigit(strNewString.substring(nTownKeyIdx + 1, nTownKeyIdx + 3 )) )
				{
					strNewString = strNewString.replace(nTownKeyIdx + 1, nTownKeyIdx + 3, "");					
				}
			}
		}
		
		return strNewString.toString();
	}
	
	/**
	 * Only ASCII 0-9 count as digits. An empty string returns true.
	 */
	public static Boolean isDigit(String str) {
		Boolean mFlag = true;
		for (int i = 0; i < str.length(); i++) {
			if ((str.charAt(i) >= '0')&&(str.charAt(i) <= '9')) {
				// digit, keep checking
			}else {
				mFlag = false;
				break;
			}
		}
		return mFlag;
	}
	
	/**
	 * Checks for at least one character in U+4E00 to U+9FBB. A null or empty string returns false.
	 */
	public static boolean checkChineseContantName(String ITEM_NAME) {
		boolean flag = false;
		int len = 0;
		if (ITEM_NAME != null) {
			len = ITEM_NAME.length();
			for (int i = 0; i < len; i++) {
				char item = ITEM_NAME.charAt(i);
				if (item >= 0x4e00 && item <= 0x9FBB) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}
	/**
	 * Replaces every occurrence, not only a prefix. The Taoyuan rewrite is applied to the input
	 * text before any city lookup.
	 */
	public static String replaceSpecialWord(String address) {
		String replaceAddr = address;
		replaceAddr = replaceAddr.replaceAll("台灣", "");
		replaceAddr = replaceAddr.replaceAll("Taiwan", "");
		replaceAddr = replaceAddr.replaceAll("taiwan", "");
		
		/*將"桃園縣桃園市" 轉成 "桃園市桃園區"<-- 只針對桃園此資料如此*/
		replaceAddr = replaceAddr.replaceAll("桃園縣桃園市", "桃園市桃園區");
		
		return replaceAddr;
	}	
	
}
