/*
 * Translates category IDs between map-database generations and turns category IDs into readable
 * "main>category" names, using text files in the app's data directory cached in static maps.
 * GetCategoryMappingID remaps a queried ID only when the native engine reports a map version of at
 * least BASE_DB_VER and the mapping file exists, reading the pairs into categoryMap on first use.
 * GetCatogoryName fills the two name maps through GetCatogoryMap and looks names up by ID prefix.
 * CheckUpdateCatogoryIcon uses those names to find stale stored POIs, refreshes them by ubcode and
 * writes the list back through the given favourites or history adapter. The caches are
 * unsynchronised static fields.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tortafen.jni.KwnBranch;
import com.tortafen.jni.KwnEngine;
import com.tortafen.jni.RouteNtvEngine;
import com.tortafen.model.POIData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class CategoryMappingHelper
{
    public static final String TAG = "CategoryMappingHelper";

    private static final int OLD_ARRAY_DB_INDEX = 0;
    private static final int NEW_ARRAY_DB_INDEX = 1;

    /**
     * Minimum map version, compared in IsNewDBVersion, at which queried IDs are run through the
     * mapping file.
     */
    private static final long BASE_DB_VER = 20110027;
    private static final int BASE_SOFT_VER = 46;
    
    /**
     * IDs are prefix-structured digit strings: GetCatogoryName takes the first two digits as the
     * main category and the first four as the category, so "0816" and "083701" both sit under main
     * "08".
     */
    public static final String CATEGORY_ID_GOVERMENT = "10";					//政府行政區
    public static final String CATEGORY_ID_GEO_NAMES = "083501";				//gis支援的地理名稱
    public static final String CATEGORY_ID_COUNTIES = "083502";					//gis支援的縣市
    public static final String CATEGORY_ID_TOWNS = "083503";					//gis支援的鄉鎮市區
    public static final String CATEGORY_ID_VILLAGE = "083504";					//gis支援的村里
    public static final String CATEGORY_ID_FREEWAY_INTERCHANGE = "083701";		//高速公路交流道
    public static final String CATEGORY_ID_EXPRESSWAY_INTERCHANGE = "083705";	//快速公路交流道
    public static final String CATEGORY_ID_AIRPORT = "0806";					//機場
    public static final String CATEGORY_ID_AIRPORT_DOMESTIC = "080601";			//國內機場
    public static final String CATEGORY_ID_ALL_HIGHWAY_BUS_STATION = "080301";	//客運(全部)
    public static final String CATEGORY_ID_BUS_STATION = "0801";				//公車站
    public static final String CATEGORY_ID_TRAIN_STATION_ENTRANCE = "0810";	//火車站入口
    public static final String CATEGORY_ID_PARKING = "0816";					//停車場
    public static final String CATEGORY_ID_MOVIE = "1104";						//影城查詢
    public static final String CATEGORY_ID_CCTV = "0838";						//監視器
    public static final String CATEGORY_ID_SPEED_CAMERA = "0836";				//科技執法
    
    public static final String CATEGORY_ID_MOVIE_THEATER = "110401";
    public static final String CATEGORY_ID_MIRAMAR_CINEMAS = "110402";
    public static final String CATEGORY_ID_VIESHOW_CINEMAS = "110403";
    //=========================================

    static String NEW_CATEGORY_ID_PARKING = null;

    /**
     * Filled lazily by CheckMoviesFilter; if any one is null, all three are reset to the fixed
     * theater IDs.
     */
    static String NEW_CATEID_MOVIE_THEATER = null;
    static String NEW_CATEID_MIRAMAR_CINEMAS = null;
    static String NEW_CATEID_VIESHOW_CINEMAS = null;
    //=========================================
    
    private static HashMap<String, String> categoryMap = null;
	/**
	 * Returns QueryCategory unchanged unless the remap applies. The file's first line lists old
	 * IDs and its second the new IDs at the same positions, so with "0816,1104" over "0820,1110" a
	 * query for "0816" yields "0820", while "0838" comes back as "0838".
	 */
	public static String GetCategoryMappingID(Activity activity, String QueryCategory)
	{	
		String SDCARD_FILE_PATH = DataDirectoryHelper.GetNaviKingDataPath() + "category_mapping_table";
		boolean bExistFile = new File(SDCARD_FILE_PATH).exists();
		long lVersionCode = 0;
		
		// If the package lookup fails, lVersionCode stays 0 and bNewVersionSoft is false.
		try {
    		PackageInfo pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			lVersionCode = pinfo.versionCode;		//check apk version
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(); 
		}
		
		boolean bNewVersionSoft = lVersionCode >= BASE_SOFT_VER ? true : false;
		boolean bNewDBVersion = IsNewDBVersion();
		String sResultCategory = QueryCategory;

		if(DebugHelper.checkOpen()) {
			Log.v(TAG, "QueryCategory:"+QueryCategory) ;
			Log.v(TAG, "NewVersionSoft:"+bNewVersionSoft) ;
			Log.v(TAG, "NewDBVersion:"+bNewDBVersion) ;
			Log.v(TAG, "MappingFileExist:"+bExistFile) ;
		}
		
		// Both conditions are needed; otherwise the ID passes through untouched.
		if(bNewDBVersion && bExistFile)
		{
			// Built once per process, so later edits to the file are not seen until categoryMap is
			// null again.
			if(categoryMap == null)
			{
				categoryMap = new HashMap<String, String>() ;
				String[] oldCategory = null ;
				String[] newCategory = null ;
				// first line: old category IDs, second line: new category IDs
				try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(SDCARD_FILE_PATH)))) {
					br.ready();
					String readLine = br.readLine();
					int count = 0 ;
					// Every line is read, but only the first two are kept.
					while(readLine != null)
					{	
						if(count == 0)
							oldCategory = readLine.split("\\,");
						else if(count == 1)
							newCategory = readLine.split("\\,");

						readLine = br.readLine();
						count++;
					}
				} catch (IOException e) {
					e.printStackTrace();
					// Clearing the cache lets the next call retry the file instead of keeping a
					// half-filled map.
					categoryMap = null;
					return sResultCategory;
				}

				// Pairs by index, so the second line needs at least as many entries as the first;
				// a repeated old ID keeps the last new ID because put overwrites.
				for(int i = 0 ; i < oldCategory.length ; i++)
					categoryMap.put(oldCategory[i], newCategory[i]) ;
			}

			if(categoryMap.containsKey(QueryCategory))
				sResultCategory = categoryMap.get(QueryCategory) ;

			if(DebugHelper.checkOpen())
				Log.v(TAG, "Result QueryCategory:"+sResultCategory) ;
		}
		
		return sResultCategory;
	}
	
	/**
	 * Asks the native route engine for the map version string and parses it as a number:
	 * "20110027" gives true, "20101231" false. A null or non-numeric string throws
	 * NumberFormatException, which leaves the result false. Nothing is cached, so each call
	 * queries the engine again.
	 */
	public static boolean IsNewDBVersion() {
		Log.v(TAG, "IsNewDBVersion");
		boolean bNewDBVersion = false;
		long lMapVersion = 0;

		String _dbVersion = "0";
		try {
			_dbVersion = RouteNtvEngine.GetMapVersion(DataDirectoryHelper.GetNaviKingDataPath());
			lMapVersion = Long.parseLong(_dbVersion);
			bNewDBVersion = lMapVersion >= BASE_DB_VER ? true : false;
		}
		catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		}
		return bNewDBVersion;
	}

	/**
	 * True only for an exact match with one of the three theater IDs: "110402" matches, "1104"
	 * does not. A null poiKind throws.
	 */
	public static boolean CheckMoviesFilter(Activity activity, String poiKind)
	{
		Log.v(TAG, "CheckMoviesFilter");
		
		if(null == NEW_CATEID_MOVIE_THEATER || null == NEW_CATEID_MIRAMAR_CINEMAS || null == NEW_CATEID_VIESHOW_CINEMAS) {
			NEW_CATEID_MOVIE_THEATER = CATEGORY_ID_MOVIE_THEATER;
			NEW_CATEID_MIRAMAR_CINEMAS = CATEGORY_ID_MIRAMAR_CINEMAS;
			NEW_CATEID_VIESHOW_CINEMAS = CATEGORY_ID_VIESHOW_CINEMAS;
		}

		return poiKind.compareTo(NEW_CATEID_MOVIE_THEATER) == 0 ||
		poiKind.compareTo(NEW_CATEID_MIRAMAR_CINEMAS) == 0 ||
		poiKind.compareTo(NEW_CATEID_VIESHOW_CINEMAS) == 0;
	}

	/**
	 * Lazily set to "0816" and returned thereafter.
	 */
	public static String GetParkingCateID(Activity activity)
	{
		if(null == NEW_CATEGORY_ID_PARKING)
			NEW_CATEGORY_ID_PARKING = CATEGORY_ID_PARKING;

		return  NEW_CATEGORY_ID_PARKING;
	}

	/**
	 * mCatogoryMap holds category names keyed as in the Category file and looked up by four-digit
	 * prefix; mMainCatogoryMap holds main names keyed by two-digit prefix.
	 */
	private static HashMap<String, String> mCatogoryMap = null;
	private static HashMap<String, String> mMainCatogoryMap = null;

	/**
	 * Each map is created before its file is read, so a missing or unreadable file leaves it empty
	 * and it is not loaded again in this process.
	 */
	public static void GetCatogoryMap()
	{
		Log.v(TAG, "GetCatogoryMap");
		
		if(mCatogoryMap == null) {
			mCatogoryMap = new HashMap<String, String>();
			File filePath = new File(DataDirectoryHelper.GetNaviKingDataPath() + "Category");

			// The name files are decoded as Big5, not the platform default.
			try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), "BIG5"))) {
				br.ready();
				String readLine = br.readLine();
				while(readLine != null) {
					// Each line is "key name" split on single spaces; only the first two tokens
					// are stored, so a name containing a space keeps its first word.
					String[] readData = readLine.split(" ");
					String key = readData[0];
					String value = readData[1];
					mCatogoryMap.put(key, value);
					readLine = br.readLine();
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if(mMainCatogoryMap == null) {
			mMainCatogoryMap = new HashMap<String, String>();
			File filePath = new File(DataDirectoryHelper.GetNaviKingDataPath() + "MainCategory");

			try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), "BIG5"))) {
				br.ready();
				String readLine = br.readLine();
				while(readLine != null) {
					String[] readData = readLine.split(" ");
					String key = readData[0];
					String value = readData[1];
					mMainCatogoryMap.put(key, value);
					readLine = br.readLine();
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Normalises the ID before lookup: a five-character ID not starting with "n" gets a leading
	 * zero ("83701" becomes "083701"), and a seven-character ID starting with "B" loses it
	 * ("B083701" becomes "083701"). "083701" then looks up main "08" and category "0837". An
	 * absent key appears as the text "null" in the result, and an ID shorter than four characters
	 * makes substring throw, leaving "".
	 */
	public static String GetCatogoryName(String catoID)
	{
		if(catoID.length() == 5 &&
				!catoID.substring(0, 1).equals("n"))
			catoID = "0" + catoID;
		if(catoID.length() == 7 &&
				catoID.substring(0, 1).equals("B"))
			catoID = catoID.substring(1, 7);

		// Loads the name maps on first use so the lookups below have data.
		CategoryMappingHelper.GetCatogoryMap();
		String result = "";

		try {
			String catoMainName = mMainCatogoryMap.get(catoID.substring(0, 2));
			String catoName =  mCatogoryMap.get(catoID.substring(0, 4));
			result = catoMainName + ">" + catoName;
		} catch (Exception e) {
			if (DebugHelper.checkOpen()) {
				e.printStackTrace();
			}
		}
		return result;
	}

	//依據 bufferString 中的ubcode重新取得Nvi中對應enb中的category, 用來修改name, categoryID
	public static void CheckUpdateCatogoryIcon(Object adapter, ArrayList<Long> rowList, ArrayList<POIData> poiList)
	{
		Log.v(TAG, "CheckUpdateCatogoryIcon");
		
		// Set once any POI's stored name fails to contain the freshly derived name; it then
		// triggers the write-back of the whole list.
		boolean bModify = false;
		for (POIData _poiData : poiList) {
			String ubcode = _poiData.bufferString;
			String catoID = _poiData.poiImageName;
			int poiId = _poiData.poiImageId;
			try {
				// skip entries that have an icon but neither ubcode nor category ID
				if(poiId <= 0 || ubcode.length() > 0 || catoID.length() > 0) {
					String catoName = CategoryMappingHelper.GetCatogoryName(catoID);
					// Containment rather than equality, so extra text around the derived
					// "main>category" name is tolerated.
					boolean bException = _poiData.categoryName.contains(catoName) ? false : true;

					if(bException) {
						bModify = true;
						// If no branch is found the POI stays as it was, though bModify is already
						// true.
						KwnBranch kwnBranch = KwnEngine.GetPOIBranchByUbcode(ubcode);
						if(kwnBranch != null)
						{
							// The engine category is an int, so leading zeros are lost;
							// GetCatogoryName pads such five-digit forms back, e.g. 83701 to
							// "083701".
							_poiData.poiImageName = Integer.toString(kwnBranch.category);
							catoName = CategoryMappingHelper.GetCatogoryName(Integer.toString(kwnBranch.category));
							_poiData.categoryName = catoName;
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Opens the adapter, rewrites every row, changed or not, and closes it; adapters of other
		// types are left untouched and nothing is written.
		if(bModify) {
			if(adapter instanceof FavListDBAdapter)
				((FavListDBAdapter)adapter).open();
			else if(adapter instanceof HistoryListDBAdapter)
				((HistoryListDBAdapter)adapter).open();

			// rowList.get(i) must be the database row of poiList.get(i), and rowList must be at
			// least as long as poiList.
			int len = poiList.size();
			for(int i=0; i<len; i++) {
				if(adapter instanceof FavListDBAdapter)
					((FavListDBAdapter)adapter).updateEntry(rowList.get(i), poiList.get(i));
				else if(adapter instanceof HistoryListDBAdapter)
					((HistoryListDBAdapter)adapter).updateEntry(rowList.get(i), poiList.get(i));
			}

			if(adapter instanceof FavListDBAdapter)
				((FavListDBAdapter)adapter).close();
			else if(adapter instanceof HistoryListDBAdapter)
				((HistoryListDBAdapter)adapter).close();

		}
	}
}
