/*
 * Exposes a native search library for POIs, roads, intersections, suggestions and input-method
 * words as static methods, and adds helpers built on it. In the shown helpers, searches follow one
 * pattern: a clear call, a find call that returns a count, then getNth calls for indexes below
 * that count. Helpers that search call engineInit first, which opens the three data files and
 * sizes both caches. Other helpers need no search: they turn 16-bit icon pixels into a Bitmap,
 * estimate a distance from the current position, map city and town names to codes and coordinates
 * through CityTownManager, and rewrite address text before it is searched.
 */
package com.tortafen.jni;

import com.tortafen.jni.natives.KwnNatives;

import android.graphics.Bitmap;
import android.util.Log;

import com.tortafen.R;
import com.tortafen.navi.LocationEngine;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.ui.SceneManager;
import com.tortafen.utility.CityTownManager;
import com.tortafen.utility.CityTownManager.CityTownName;
import com.tortafen.utility.CityTownManager.TownInfo;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;

import java.util.ArrayList;
import java.util.Locale;

/**
 * JNI wrapper for the TortafenKWN native library.
 */

public class KwnEngine {
	public static final String TAG = "KwnEngine";
	/**
	 * Upper bound on how many branches GetPoiFindBranches gathers across all matched names.
	 */
	public static final int MAX_GET_DATA = 70;
	public static final int MAX_GET_SUGGESTION_DATA = 30;
	public static final int MAX_GET_HANDWRITE_DATA = 14;
	public static final int ADDR_LENGTH_LEAST = 7;
	/**
	 * 3*1024*1024 = 3,145,728; engineInit passes it as both the POI cache size and the road cache
	 * size.
	 */
	public static final int MAX_CACHE = 3*1024*1024;
	public static final int POI_DIST = 15000;
	public static final int POI_MOVIE_DIST = 50000;
			
	public static final int KW_CONV = 1000000;
	/**
	 * Bit masks for the 5-6-5 red, green and blue fields of a 16-bit pixel, used by getEngineBmp
	 * to widen icon pixels to ARGB.
	 */
	public static final int RED_MASK=0xf800, GREEN_MASK=0x07e0, BLUE_MASK=0x001f;
	public static final int SHOWADDRRXY_NO_RESULT = 0;
	public static final int SHOWADDRRXY_NO_DATA = 2;
	public static final int SHOWADDRXY1_R0_CAN_NOT_LOCATE = 0;
	public static final int SHOWADDRXY1_R2_TOWN_NOT_ENOUGH = 2;
	public static final int SHOWADDRXY1_R3_ROADNAME_NOT_ENOUGH = 3;
	public static final int SHOWADDRXY1_R4_LESS_THAN = 4;
	public static final int SHOWADDRXY1_R5_BIGGER_THAN = 5;
	public static final int SHOWADDRXY1_R6 = 6;
	public static final int SHOWADDRXY1_R7 = 7;
	public static final int SHOWADDRXY1_R8 = 8;
	public static final int SHOWADDRXY1_R9_CORRECT_LOCATE = 9;
	/**
	 * CheckSpecialTownNameExist uses these two together: the whole string must be exactly 7
	 * characters and must end with TOWN_NAME_SP.
	 */
	public static final int CITY_TOWN_COUNT_SP = 7;
	public static final String TOWN_NAME_SP = "那瑪夏區";
	
	/**
	 * Integer codes 6 to 15 for road classes, each labeled by the comment above it.
	 */
	static public class RoadClass  
	{	
		/* 待分類 */
		static public final int ROAD_CLASS_UNKNOW = 6;
		/* 自行車道 */
		static public final int ROAD_CLASS_BICYCLE = 7;
		/* 慢車道 */
		static public final int ROAD_CLASS_SLOWWAY = 8;
		/* 一般道路 */
		static public final int ROAD_CLASS_NORMALWAY = 9;
		/* 鄉道 */
		static public final int ROAD_CLASS_COUNTRY_HIGHWAY = 10;
		/* 縣道 */
		static public final int ROAD_CLASS_PREFECTURAL_HIGHWAY = 11;
		/* 省道 */
		static public final int ROAD_CLASS_PROVINCIAL_HIGHWAY = 12;
		/* 交流道 */
		static public final int ROAD_CLASS_INTERCHANGE = 13;
		/* 快速道路 */
		static public final int ROAD_CLASS_SPEEDWAY = 14;
		/* 高速公路 */
		static public final int ROAD_CLASS_HIGHWAY = 15;
	}

	
	static{
		// A failed load is logged instead of thrown, so the class still initializes and its pure
		// Java helpers stay usable.
		try
		{
			System.loadLibrary("TortafenKWN");
		}
		catch(Exception | UnsatisfiedLinkError e)
		{
			Log.e(TAG, "Load TortafenKWN-jni.so failed");	
		}	
	}

	/**
	 * Thin pass-throughs to KwnNatives; they add no checks, so argument ranges and result
	 * ownership are whatever the native side defines.
	 */
	public static void init(String poipath, String roadpath, String miscpath) { KwnNatives.init(poipath, roadpath, miscpath); }
	public static void shutdown() { KwnNatives.shutdown(); }
	/**
	 * Same as shutdown, plus an info log entry.
	 */
	public static void ShutDown( )
	{
		Log.i(TAG, "ShutDown");
		shutdown();
	}
	static int getCitycodeFromPosition( int _longitude_em5, int _latitude_em5 ) { return KwnNatives.getCitycodeFromPosition(_longitude_em5, _latitude_em5); }
    /**
     * Asks the native side for the city code at a point; a result of 0 is treated as not found and
     * triggers a fallback.
     */
    public static int getCityCode(int _longitude_em5,int _latitude_em5)
    {
		int _kwnCityCode=getCitycodeFromPosition(_longitude_em5, _latitude_em5);
		if(_kwnCityCode==0){
			// Fallback search with an empty keyword and category, city code 0, radius argument
			// 500, limit 1 and offset 0; the nearest branch found supplies the city code. If
			// nothing is found the method still returns 0.
			int sCount = poiFindBranches("",false, 0, "", _longitude_em5,_latitude_em5 , 500, 1, 0);
			if(sCount>0){
				KwnBranch _kwnBrach=poiGetNthBranch(0);
				if(_kwnBrach!=null) _kwnCityCode=_kwnBrach.citycode;
			}
		}
    	if(DebugHelper.checkOpen())
    		Log.i(TAG, "getCityCode->"+_kwnCityCode);
    	return _kwnCityCode;
    }

    /**
     * Variant that runs engineInit before the lookup, so it can be called without earlier setup.
     */
    public static int getCityCodeAtOnce(int _longitude_em5,int _latitude_em5)
    {
    	engineInit();
    	int _kwnCityCode=getCityCode(_longitude_em5, _latitude_em5);
    	return _kwnCityCode;
    }
    
	/**
	 * POI names and branches each have find, clear, count and getNth calls; getNth indexes are
	 * expected to stay below the count returned by the find.
	 */
	public static int poiFindNames( String _keyword, boolean _has_qp, boolean _whitespace_is_wildcard, int _citycode, String _category, int _longitude_em5, int _latitude_em5, int _radius_m, int _limit, int _offset ) { return KwnNatives.poiFindNames(_keyword, _has_qp, _whitespace_is_wildcard, _citycode, _category, _longitude_em5, _latitude_em5, _radius_m, _limit, _offset); }
	public static void poiClearNames() { KwnNatives.poiClearNames(); }
	public static int poiGetNNames() { return KwnNatives.poiGetNNames(); }
	public static KwnPoiName poiGetNthName( int _index ) { return KwnNatives.poiGetNthName(_index); }
	public static int poiFindBranches( String _keyword, boolean _has_qp, int _citycode, String _category, int _longitude_em5, int _latitude_em5, int _radius_m, int _limit, int _offset ) { return KwnNatives.poiFindBranches(_keyword, _has_qp, _citycode, _category, _longitude_em5, _latitude_em5, _radius_m, _limit, _offset); }
	public static void poiClearBranches() { KwnNatives.poiClearBranches(); }
	public static int poiGetNBranches() { return KwnNatives.poiGetNBranches(); }
	public static KwnBranch poiGetNthBranch( int _index ) { return KwnNatives.poiGetNthBranch(_index); }
	public static KwnBranch poiFindBranchByUbcode( String _keyword) { return KwnNatives.poiFindBranchByUbcode(_keyword); }
	public static int poiFindBranchesByPhone( String _phoneNumber ) { return KwnNatives.poiFindBranchesByPhone(_phoneNumber); }


	public static void roadClearPosition() { KwnNatives.roadClearPosition(); }
	public static KwnPosition roadFindPosition( String _keyword,
													   int _citycode,
													   String _kw_addr,
													   String _kw_section,
													   String _kw_lane,
													   String _kw_alley,
													   String _kw_number,
													   String _kw_number_sub,
													   String _kw_floor ) { return KwnNatives.roadFindPosition(_keyword, _citycode, _kw_addr, _kw_section, _kw_lane, _kw_alley, _kw_number, _kw_number_sub, _kw_floor); }
	public static int roadFindNames( String _keyword, boolean _has_qp,
			int _citycode, int _limit, int _offset ) { return KwnNatives.roadFindNames(_keyword, _has_qp, _citycode, _limit, _offset); }
	public static KwnRoadName roadGetNthName( int _nth ) { return KwnNatives.roadGetNthName(_nth); }
	public static void roadClearNames() { KwnNatives.roadClearNames(); }
	public static int roadGetNNames() { return KwnNatives.roadGetNNames(); }
	public static void roadClearIntersections() { KwnNatives.roadClearIntersections(); }
	public static int roadFindIntersections(  String keyword, int citycode, int _limit, int _offset ) { return KwnNatives.roadFindIntersections(keyword, citycode, _limit, _offset); }
	public static int roadGetNIntersections() { return KwnNatives.roadGetNIntersections(); }
	public static KwnIntersection roadGetNthIntersection( int _nth ) { return KwnNatives.roadGetNthIntersection(_nth); }
	private static KwnPosition roadFindPositionV2(String keyword, int citycode, String address) { return KwnNatives.roadFindPositionV2(keyword, citycode, address); }
	/**
	 * Clears the previous position result before the V2 lookup, after making sure the engine is
	 * initialized.
	 */
	public static KwnPosition GetRoadFindPositionV2AtOnce(String keyword, int citycode, String address)
	{
		engineInit();
		roadClearPosition();
		return roadFindPositionV2(keyword,citycode,address);
	}
	
	public static KwnPosition roadFindPositionV3( String address) { return KwnNatives.roadFindPositionV3(address); }
	public static int roadFindSuggestions( String keyword, boolean has_qp, int citycode, int limit, int offset) { return KwnNatives.roadFindSuggestions(keyword, has_qp, citycode, limit, offset); }
	public static void roadClearSuggestions() { KwnNatives.roadClearSuggestions(); }
	public static String roadGetNthSuggestion( int nth ) { return KwnNatives.roadGetNthSuggestion(nth); }
	public static int roadGetNSuggestions() { return KwnNatives.roadGetNSuggestions(); }
	public static void poiClearSuggestions() { KwnNatives.poiClearSuggestions(); }
	public static int poiFindSuggestions( String keyword, boolean has_qp, boolean whitespace_is_wildcard, int citycode, String category, int longitude_em5, int latitude_em5, int radius_m, int limit, int offset ) { return KwnNatives.poiFindSuggestions(keyword, has_qp, whitespace_is_wildcard, citycode, category, longitude_em5, latitude_em5, radius_m, limit, offset); }
	public static String poiGetNthSuggestion( int nth ) { return KwnNatives.poiGetNthSuggestion(nth); }
	public static int poiGetNSuggestions() { return KwnNatives.poiGetNSuggestions(); }

	
	public static void imeClearWords() { KwnNatives.imeClearWords(); }
	public static int imeFindWords( String kw_list, int _limit, int _offset ) { return KwnNatives.imeFindWords(kw_list, _limit, _offset); }
	public static int imeGetNWords() { return KwnNatives.imeGetNWords(); }
	public static String imeGetNthWord( int _nth ) { return KwnNatives.imeGetNthWord(_nth); }
	
    public static int imeFindFilteredWords( String kw_list, String filter_kw, int citycode, String branch_category, int longitude_em5, int latitude_em5, int radius_m, int _limit, int _offset ) { return KwnNatives.imeFindFilteredWords(kw_list, filter_kw, citycode, branch_category, longitude_em5, latitude_em5, radius_m, _limit, _offset); }
    
    public static void cacheSetting(int poi,int road) { KwnNatives.cacheSetting(poi, road); }
    
    public static void enableErrorOutput() { KwnNatives.enableErrorOutput(); }
    
    public static void disableErrorOutput() { KwnNatives.disableErrorOutput(); }
    
	/**
	 * All three data files are taken from the same data directory; the cache limits are set right
	 * after init.
	 */
	public static void engineInit()
	{
		init(DataDirectoryHelper.GetNaviKingDataPath()+"poi.dat", DataDirectoryHelper.GetNaviKingDataPath()+"road.dat", DataDirectoryHelper.GetNaviKingDataPath()+"misc.dat" );
		cacheSetting(MAX_CACHE,MAX_CACHE);
	}
    
    /**
     * Looks up one branch by code. The branch list is cleared first, but the result comes back
     * directly rather than through poiGetNthBranch.
     */
    public static KwnBranch GetPOIBranchByUbcode(String POIid)
    {
    	engineInit();
    	poiClearBranches();
		
		KwnBranch kwnData = poiFindBranchByUbcode(POIid);
    	return kwnData;	
    }

    /**
     * The array length equals the count returned by the phone search, so every slot is filled by
     * poiGetNthBranch with the same index.
     */
    public static KwnBranch[] GetPOIBranchByPhoneAtOnce(String _phoneNumber)
    {
    	engineInit();
    	poiClearBranches();

    	int ret = poiFindBranchesByPhone(_phoneNumber);
        KwnBranch[] searchResults = new KwnBranch[ret];

    	for(int i = 0; i < ret; i++)
    	{
    		searchResults[i] = poiGetNthBranch(i);
    	}

    	return searchResults;
    }
    
	/**
	 * Builds an icon Bitmap from the 16-bit data returned by NaviEngine.GetPoiIcon. In that data,
	 * element 0 is the width, 1 the height, 2 the color to treat as transparent, and the pixels
	 * start at index 3. A null or one-character name returns null.
	 */
	public static Bitmap getEngineBmp(String kwnicon)
	{
		int[] colors = null;
		if(DebugHelper.checkOpen())
			Log.v(TAG, "getEngineBmp filename = "+kwnicon);
		if(kwnicon!=null && kwnicon.length()>=2){
			// Names are normalized toward six characters. A five-character name not starting with
			// "n" gets a leading "0", and a seven-character name starting with "B" loses the "B";
			// for example "12345" becomes "012345".
			if(kwnicon.length()==5 && kwnicon.substring(0, 1).equals("n")==false)
				kwnicon = "0"+(kwnicon);
			if(kwnicon.length()==7 && kwnicon.substring(0, 1).equals("B"))
				kwnicon = kwnicon.substring(1,7);
						
			// Fallback order: the full name, then its first four characters, then its first two,
			// then "00". For example "012345" tries "012345", then "0123", then "01", then "00".
			short[] data = NaviEngine.GetPoiIcon(kwnicon);
			if(data == null && kwnicon.length() > 4){
				kwnicon = kwnicon.substring(0, 4);
				data = NaviEngine.GetPoiIcon(kwnicon);
			}
			if(data == null && kwnicon.length() > 2)
				data = NaviEngine.GetPoiIcon(kwnicon.substring(0, 2));
			if(data == null)
				data = NaviEngine.GetPoiIcon("00"); //default poi icon
			// One int per pixel; the three header elements are left out.
			colors = new int[data.length-3];
			for(int i=3;i<data.length;i++)
			{
				// Pixels equal to the key color in data[2] become 0, which is fully transparent in
				// ARGB_8888.
				if(data[i] != data[2])
				{
					// Each field is moved to the top of its 8-bit channel. For 0xFFFF: red
					// (0xF800>>8)=0xF8, green (0x07E0>>3)=0xFC, blue (0x1F<<3)=0xF8, giving
					// 0xFFF8FCF8. The low bits of each channel stay zero.
					int red = (data[i] & RED_MASK) >> 8;
					int green = (data[i] & GREEN_MASK) >> 3;
					int blue = (data[i] & BLUE_MASK) << 3;
					colors[i-3] = 0xFF000000 | (red << 16) | (green << 8) | blue;
				}				
				else
					colors[i-3] = 0;					
			}				
			// Stride and width are both data[0], so rows are packed with no padding.
			return Bitmap.createBitmap(colors, 0, data[0], data[0], data[1], Bitmap.Config.ARGB_8888);
		}
		else return null;

	}
	
	/**
	 * Two-stage search. POI names matching the keyword are found first, then a branch search runs
	 * for each name with the same city, category, position, radius and limit. Branches are
	 * collected until MAX_GET_DATA (70) is reached, and each gets a distance from the current
	 * position. The start argument is not passed on: both stages use offset 0.
	 */
	public static KwnBranch[] GetPoiFindBranches(String keyword,
		      boolean has_qp,
		      boolean whitespace_is_wildcard,
		      int citycode,
		      String kw_category,
		      int longitude_em5,
		      int latitude_em5,
		      int radius_m,
		      int limit,
		      int start)
	{
		engineInit();

		poiClearBranches();
	    poiClearNames();
	    int searchResultsTempCount = 0;
	    
	    // The limit caps the number of names; each name's branch search is capped by the same
	    // limit again.
	    int poiFindNamesCount = poiFindNames(keyword, has_qp,
	    		whitespace_is_wildcard,
	    		citycode,
	    		kw_category,
	    		longitude_em5,
	    		latitude_em5, 
	    		radius_m,
	    		limit,
	    		0);
	    
	    ArrayList<KwnBranch> searchResultsTemp = new ArrayList<KwnBranch>();
        KwnPoiName[] PoiFindNamesResults = new KwnPoiName[poiFindNamesCount];
        for(int i = 0; i < poiFindNamesCount; i++)
	    {
        	PoiFindNamesResults[i] = poiGetNthName(i);
	    	
	    	// Branch results are read right after each per-name search, before the next name is
	    	// searched.
	    	int searchBranchesResultsCount = poiFindBranches(PoiFindNamesResults[i].name,
	    			true,
	    			citycode,
	    			kw_category,
	    			longitude_em5,
	    			latitude_em5,
	    			radius_m,
	    			limit,
	    			0);
	    	
	    	for(int j = 0; j < searchBranchesResultsCount; j++)
	    	{
		    	searchResultsTemp.add(poiGetNthBranch(j));
		    	searchResultsTempCount++;
	    	    // The inner break stops this name's branches and the outer check below stops the
	    	    // remaining names, so the total never goes past 70.
	    	    if(searchResultsTempCount == MAX_GET_DATA)
	    	    {
	    	    	break;
	    	    }
	    	}
	    	if(searchResultsTempCount == MAX_GET_DATA)
	    	{
	    		break;
	    	}
	    }
		    
	    KwnBranch[] searchResults = new KwnBranch[searchResultsTempCount];
	    for(int i = 0; i < searchResultsTempCount; i++)
	    {
	    	searchResults[i] = searchResultsTemp.get(i);		    	
	    	// Branch coordinates are divided by 1,000,000 to get degrees. The distance string from
	    	// getDistByXY in mode 2 is parsed back into a double.
	    	searchResults[i].distance = Double.parseDouble(KwnEngine.getDistByXY(searchResults[i].longitude/1000000.,searchResults[i].latitude/1000000. , 2));	    	
	    }
	    
	    return searchResults;
	}
	
	/**
	 * Uses the current position from LocationEngine as the first point.
	 */
	public static String getDistByXY(double longitude, double latitude,int mode)
	{
		return getDistByXY(LocationEngine.currPos.Lon, LocationEngine.currPos.Lat, longitude, latitude, mode);
	}
	
	/**
	 * Estimates distance as the sum of the absolute differences of both coordinate pairs, scaled
	 * by 111.12, rather than a great-circle distance. Results of 100 or more get one decimal,
	 * smaller ones two, and all three mode branches format the same way.
	 */
	public static String getDistByXY(double mCurrentLat, double mCurrentLon, double LatE6, double LonE6,int mode)
	{
		
		// Example: differences of 0.01 and 0.02 give 0.03 * 111.12 = 3.3336, formatted "3.33"; a
		// result of 123.456 gives "123.5".
		double distance = ((Math.abs(mCurrentLat-LatE6)+Math.abs(mCurrentLon-LonE6))*111.12);
		
		if(mode == 0)
		{
			if(distance >= 100)
					return String.format(Locale.US, "%4.1f",distance);
			else
					return String.format(Locale.US, "%4.2f",distance);
		}
		else if(mode == 1)
		{
			if(distance >= 100)
					return String.format(Locale.US, "%4.1f",distance);
			else
					return String.format(Locale.US, "%4.2f",distance);
		}
		else
		{

			if(distance >= 100)
					return String.format(Locale.US, "%4.1f",distance);
			else
					return String.format(Locale.US, "%4.2f",distance);
		}
		
	}
	/**
	 * Expects at least three characters, read as city name plus town name. The city's code and
	 * coordinates come from FindCityXYFromCityName and are then refined to the town. Returns null
	 * if the city lookup fails or a NullPointerException occurs.
	 */
	public static KwnPosition FindTownXYFromCityTownName(String addr)
	{
		String cityName = addr.substring(0,3);
		KwnPosition locr = FindCityXYFromCityName(cityName);
		if(locr == null)
			return null;
		String townName = addr.substring(3,addr.length());
		// The city code built by FindCityXYFromCityName is the city's code times 100, so dividing
		// by 100 recovers the value used as the town-list key.
		ArrayList<CityTownName> mTownList = CityTownManager.GetTownList(locr.citycode/100);
		int townId = 0;
		for(int i = 0;i < mTownList.size();i++)
		{
			if(mTownList.get(i).Name.equals(townName))
			{
				townId = mTownList.get(i).ID;
				break;
			}
		}
		// If no town name matched, townId stays 0 and is still passed to GetCityTownCode.
		// Coordinates are stored scaled by 1,000,000 and truncated toward zero.
		try
		{
			locr.citycode = CityTownManager.GetCityTownCode(Integer.toString(townId));
			TownInfo temp =  CityTownManager.GetCityInfo(locr.citycode);
			locr.latitude = (int)(temp.Lat*1000000);
			locr.longitude = (int)(temp.Lon*1000000);
		}
		catch(NullPointerException e)
		{
			e.printStackTrace();
			locr = null;
		}
		return locr;
	}
	
	/**
	 * Matches the first three characters against the city list; cityId stays 0 when nothing
	 * matches. The code stored is GetCityTownCode times 100, for example 12 becomes 1200. Any
	 * NullPointerException here yields null instead of a position.
	 */
	public static KwnPosition FindCityXYFromCityName(String addr)
	{
		KwnPosition locr = new KwnPosition();
		String cityName = addr.substring(0,3);
		ArrayList<CityTownName> mCityList = CityTownManager.GetCityList();
		int cityId = 0;
		for(int i = 0;i < mCityList.size();i++)
		{
			if(mCityList.get(i).Name.equals(cityName))
			{
				cityId = mCityList.get(i).ID;
				break;
			}
		}
		try
		{
			locr.citycode = CityTownManager.GetCityTownCode(Integer.toString(cityId))*100;
			TownInfo temp =  CityTownManager.GetCityInfo(locr.citycode);
			locr.latitude = (int)(temp.Lat*1000000);
			locr.longitude = (int)(temp.Lon*1000000);
		}
		catch(NullPointerException e)
		{
			e.printStackTrace();
			locr = null;
		}
		return locr;
	}
	/**
	 * Returns the town ID for a combined city and town name, or 0 when the input is null, one
	 * character or less, unmatched, or raises any exception.
	 */
	public static int FindCityTownCode(String addr)
	{
		int townId = 0;
		if(addr == null || addr.length() <= 1)
			return 0;
		try
		{
			// Commas are removed before the split, so "AB C,DE" style input is read as its first
			// three characters for the city and the rest for the town. A string left with fewer
			// than three characters makes substring throw, and the catch returns 0.
			String citytownName = addr.replaceAll(",", "");
			String cityName = citytownName.substring(0,3);
			String townName = citytownName.substring(3,citytownName.length());
			ArrayList<CityTownName> mCityList = CityTownManager.GetCityList();
			int cityId = 0;
			for(int i = 0;i < mCityList.size();i++)
			{
				if(mCityList.get(i).Name.equals(cityName))
				{
					cityId = mCityList.get(i).ID;
					break;
				}
			}
			ArrayList<CityTownName> mTownList = CityTownManager.GetTownList(cityId);
			
			for(int i = 0;i < mTownList.size();i++)
			{
				if(mTownList.get(i).Name.equals(townName))
				{
					townId = mTownList.get(i).ID;
					break;
				}
			}
			return townId;
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return 0;
		
	}
	/**
	 * True only for a length of 5, 6 or 7 that ends in 區, 鄉, 鎮 or 市. A null argument throws.
	 */
	public static boolean CheckContainTownChar(String address)
	{
		
		int len = address.length();
		if(len == 5 || len == 6 || len == 7)
		{
			String[] lastWords = {"區","鄉","鎮","市"};
			for(String matchWord : lastWords)
			{
				if(address.endsWith(matchWord))
				{
					return true;
				}	
			}
			return false;
		}
		return false;
	}
	/**
	 * True only for exactly three characters ending in 市 or 縣.
	 */
	public static boolean CheckCityOnlyRule(String address)
	{
		if(address.length() == 3 && (address.endsWith("市") || address.endsWith("縣")))
		{
			return true;
		}
		return false;
	}
	public static boolean CheckSpecialTownNameExist(String addr)
	{
		//check special case (ex.那瑪夏區)
		if(addr.length() == CITY_TOWN_COUNT_SP && addr.endsWith(TOWN_NAME_SP))
		{
			return true;
		}
		return false;
	}
	/**
	 * Decides whether an address looks complete enough to parse. Lengths 4 and below 3 fail
	 * outright. Length 3 passes only through the city-only rule, length 5 only through the
	 * town-suffix rule, and any length of 6 or more passes.
	 */
	public static boolean CheckAddressRules(String addr)
	{
		int len = addr.length();
		if(len == 4 || len < 3)
		{
			return false;
		}
		boolean bCityTownRule = CheckContainTownChar(addr);
		boolean bLengthRule = len >= 6;
		boolean bCityOnlyRule = CheckCityOnlyRule(addr);
		
		if(bCityTownRule || bLengthRule || bCityOnlyRule)
		{
			return true;
		}	
		return false;
	}
	
	/**
	 * Rebuilds a string from the administrative pieces found in it, in the order county-or-city,
	 * 區, 鄉, 鎮. Each piece is the first occurrence of its marker character plus the two characters
	 * before it. Text that fails CheckAddressRules, or has no marker at index 2 or later, gives
	 * "", and other text is dropped.
	 */
	public static String resortRegionToFront(String oriString)
	{
		String city = "";
		String town = "";
		String county = "";
		String region = "";
		String orther = "";
		if(oriString.length() == 0)
			return "";
		
		// Commas, line breaks and spaces are stripped first, so both the length rules and the
		// indexes below work on the compacted text.
		String cleanOtherMark = oriString.replace(",", "").replace("\n", "").replace("\r", "").replace(" ", "");
		if(CheckAddressRules(cleanOtherMark))
		{
			int index = cleanOtherMark.indexOf("縣");
			if(index >= 2)
				city += cleanOtherMark.substring(index-2, index+1);
			
			index = cleanOtherMark.indexOf("市");
			if(index >= 2)
				city += cleanOtherMark.substring(index-2, index+1);
			
			index = cleanOtherMark.indexOf("鄉");
			if(index >= 2)
			{
				// When exactly one character would be left before the piece (marker at index 3),
				// the piece is widened to start at 0. For example "XYZ區" keeps "XYZ區" instead of
				// "YZ區".
				int index_head = index-2;
				if(index_head == 1)
					index_head = 0;
				county = cleanOtherMark.substring(index_head, index+1);
			}
			
			index = cleanOtherMark.indexOf("區");
			if(index >= 2)
			{
				int index_head = index-2;
				if(index_head == 1)
					index_head = 0;
				region = cleanOtherMark.substring(index_head, index+1);
			}
			
			index = cleanOtherMark.indexOf("鎮");
			if(index >= 2)
				town = cleanOtherMark.substring(index-2, index+1);
		}
		// orther is never filled, so the result holds only the pieces found above.
		return city + region + county + town + orther;
	}
	
	/**
	 * Renames an address whose first three characters match an entry in the old city list, using
	 * the entry at the same index in the new list. It first applies two fixed town renames,
	 * otherwise turns the first matching old zone suffix into 區. Needs an address of at least
	 * three characters and a live activity from SceneManager for the resource arrays.
	 */
	public static String ReplacedAddressCityTownName(String address)
	{
		// towns whose names changed along with their city
		String spSrc = "三民鄉";
		String spNew = "那瑪夏區";
		String spSrc2 = "桃園縣平鎮市";
		String spNew2 = "桃園市平鎮區";
		boolean bSpecial = false;
		String[] cityOld = SceneManager.getActivity().getResources().getStringArray(R.array.five_city_old);
		String[] cityNew = SceneManager.getActivity().getResources().getStringArray(R.array.five_city_new);
		String addCitySrc = address.substring(0, 3);
		String addCityNew = "";
		boolean bFound = false;
		try
		{
			for(int i = 0; i < cityOld.length; i++)
			{
				if(cityOld[i].equals(addCitySrc))
				{
					addCityNew = cityNew[i];
					bFound = true;
					// The first special rename applies only when the new city is the fourth entry
					// of the new list. When it applies the loop exits here, so the second rename
					// is not tried.
					if(addCityNew.equals(cityNew[3]) && address.contains(spSrc))
					{
						address = address.replace(spSrc, spNew);
						bSpecial = true;
						break;
					}
					// The second fixed rename is checked for any matched city, and it also sets
					// bSpecial so the zone rewrite below is skipped.
					if(address.contains(spSrc2))
					{
						address = address.replace(spSrc2, spNew2);
						bSpecial = true;
					}
					break;
				}
			}
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			e.printStackTrace();
			bFound = false;
		}
		catch(NullPointerException e)
		{
			e.printStackTrace();
			bFound = false;
		}
		
		// If either array lookup failed with an index or null error, bFound is false and the
		// address is returned unchanged.
		if(bFound)
		{
			String[] zones = SceneManager.getActivity().getResources().getStringArray(R.array.old_zone);
			String replaceZone = "區";
			if(!bSpecial)
			{
				int zIndexStart = 3;
				int max_length = address.length();
				for(String zone : zones)
				{
					// Only the first zone entry found in the address is used, because the loop
					// breaks after one rewrite.
					int zIndexLast = address.indexOf(zone);
					if(zIndexLast < max_length && zIndexLast >= 0)
					{
						// The segment runs from index 3, just past the city, through the zone's
						// index. For example, a zone found at index 5 takes characters 3 to 5,
						// replaces the zone text inside them with 區, and substitutes the result
						// wherever that segment occurs.
						String subCity = address.substring(zIndexStart, zIndexLast + 1);
						String subCityNew = subCity.replace(zone, replaceZone);
						address = address.replace(subCity, subCityNew);
						break;
					}
				}
			}
			// The city is renamed last, so the zone search above still sees the old city text.
			address = address.replace(addCitySrc, addCityNew);
		}
		return address;
	}

	/**
	 * Prepares address text for searching. It unifies 臺 to 台, turns "-" into 之, writes a digit
	 * before the last 段 as a Chinese numeral, and trims everything after the last 號 while turning
	 * numerals before it into digits. Optionally it appends "1號" when there is no 號, or strips a
	 * leading zip code.
	 */
	public static String ProcessAddressString(String oldString, boolean addNo1, boolean zipcode)
	{
		if(oldString.contains("臺"))
		{
			oldString = oldString.replace("臺", "台");
		}
		if(oldString.contains("-"))
		{
			oldString = oldString.replace("-", "之");
		}
		StringBuilder strNewString = new StringBuilder(oldString);
		int sIdx = strNewString.lastIndexOf("段");
		// The 段 must sit past index 6, and only the single character before it is converted. The
		// check covers '1' to '9' (codes 49 to 57), so "…3段" becomes "…三段" while '0' is left
		// alone.
		if(sIdx > 6){
			String sectionTemp = strNewString.substring(sIdx-1, sIdx);
			if(sectionTemp.charAt(0)<58 && sectionTemp.charAt(0)>48){
				sectionTemp = getChineseNum( Integer.valueOf(sectionTemp));
				strNewString.replace(sIdx-1, sIdx, sectionTemp);
			}
		}
		
		int nIdx = strNewString.lastIndexOf("號"); 
		if( nIdx >= 0  )  
	    {   
	        char ch;   
	        // Anything after the last 號 is removed, so it becomes the final character.
	        if ( nIdx < (strNewString.length()-1) )
	        	strNewString = strNewString.delete(nIdx+1, strNewString.length());
	        
	        // Walks left from just before 號, converting 一 to 九 into digits one by one; the first
	        // other character sets i to 0, and the loop's decrement then ends it. For example
	        // "…二五號" becomes "…25號", while "五十三號" stops at 十 and gives "五十3號".
	        for( int i = nIdx-1; i >= 0; i-- )  
	        {  
	            ch = strNewString.charAt(i);//get char   
	            switch (ch)   
	            {  
	                case '一':   
	                	strNewString.setCharAt(i, '1');   
	                	break;   
	                case '二':   
	                	strNewString.setCharAt(i, '2');   
	                    break;   
	                case '三':   
	                	strNewString.setCharAt(i, '3');   
	                    break;   
	                case '四':   
	                	strNewString.setCharAt(i, '4');   
	                    break;   
	                case '五':   
	                    strNewString.setCharAt(i, '5'); 
	                    break;   
	                case '六':   
	                	strNewString.setCharAt(i, '6'); 
	                    break;   
	                case '七':   
	                	strNewString.setCharAt(i, '7'); 
	                    break;   
	                case '八':   
	                	strNewString.setCharAt(i, '8'); 
	                    break;   
	                case '九':   
	                	strNewString.setCharAt(i, '9'); 
	                    break;   
	                default:   
	                    i = 0;   
	            }   
	        }  
	    }
		else 
		{
			// Without any 號, and only when addNo1 is set, "1號" is appended.
			if(addNo1 == true)
				strNewString = strNewString.append("1號");
		}
			
		
		// Zip-code stripping runs last, on the fully rewritten string.
		if(zipcode == true)
			return processZipCodeString(strNewString.toString());
		else
			return strNewString.toString();
	}

	/**
	 * Builds a Chinese numeral from a tens part (1 to 9 tens) and a ones part. For example 23
	 * gives "二十三", 10 gives "十", 5 gives "五" and 0 gives "". For 100 or more no tens word matches,
	 * so only the ones digit is written.
	 */
	public static String getChineseNum(int arabicNum){
		String chineseNum="";
		if( (arabicNum/10)==1)
			chineseNum = "十";
		else if( (arabicNum/10)==2)
			chineseNum = "二十";
		else if( (arabicNum/10)==3)
			chineseNum = "三十";
		else if( (arabicNum/10)==4)
			chineseNum = "四十";
		else if( (arabicNum/10)==5)
			chineseNum = "五十";
		else if( (arabicNum/10)==6)
			chineseNum = "六十";
		else if( (arabicNum/10)==7)
			chineseNum = "七十";
		else if( (arabicNum/10)==8)
			chineseNum = "八十";
		else if( (arabicNum/10)==9)
			chineseNum = "九十";
		
		if( (arabicNum%10)==1)
			chineseNum += "一";
		else if( (arabicNum%10)==2)
			chineseNum += "二";
		else if( (arabicNum%10)==3)
			chineseNum += "三";
		else if( (arabicNum%10)==4)
			chineseNum += "四";
		else if( (arabicNum%10)==5)
			chineseNum += "五";
		else if( (arabicNum%10)==6)
			chineseNum += "六";
		else if( (arabicNum%10)==7)
			chineseNum += "七";
		else if( (arabicNum%10)==8)
			chineseNum += "八";
		else if( (arabicNum%10)==9)
			chineseNum += "九";
		else
			chineseNum += "";
		
		return chineseNum;

	}
	
	/**
	 * Drops the longest leading prefix that Integer.parseInt accepts. For example "100台北" parses
	 * "1", "10" and "100", fails at "100台", and returns "台北". An all-digit string returns "". A
	 * prefix of ten or more digits past int range stops the scan there, leaving those digits in
	 * place.
	 */
	public static String processZipCodeString(String searchAddr)
	{
		int len = searchAddr.length();
		int i = 0;
		for(; i < len; i++)
		{
			try
			{
				String subString = searchAddr.substring(0,i + 1);
				// The parse is used only as a test, and its value is discarded. A leading '+' or
				// '-' followed by digits also passes.
				Integer.parseInt(subString);
			}
			catch(NumberFormatException e)
			{				
				break;
			}
		}
		return searchAddr.substring(i, len);
	}

    /**
     * Initializes the engine, resolves the city code at the point, and asks CityTownManager for
     * the name with "," as separator.
     */
    public static String GetCityTownNameFromPosition(int longitude_em5, int latitude_em5)
    {
    	String cityTownName = CityTownManager.GetCityTownName(getCityCodeAtOnce(longitude_em5,latitude_em5), ",");
    	

		return cityTownName;
    }

    public static String GetCityTownNameFromPositionAtOnce(int longitude_em5, int latitude_em5)
    {
    	return null;
    }
    
    /**
     * Recursive quicksort by ascending ID over the inclusive range start..end, done in place and
     * returning the same list. Already-sorted input recurses once per element, so very long lists
     * could run deep.
     */
    public static ArrayList<CityTownName> qsort(ArrayList<CityTownName> list, int start, int end)
    {
    	if(start < end)
    	{
    		int pivot = partition(list,start,end);
    		qsort(list, start, pivot - 1);
    		qsort(list, pivot + 1, end);
    	}
    	return list;
    }
    /**
     * Exchanges the ID and Name fields between the two objects instead of moving the objects. Any
     * other field of CityTownName stays with its slot.
     */
    private static void swap(ArrayList<CityTownName> list, int i, int j)  //Swaps i and j of the array
    {
        int ID = list.get(i).ID;
        String Name = list.get(i).Name;
        list.get(i).ID = list.get(j).ID;
        list.get(i).Name = list.get(j).Name;
        list.get(j).ID = ID;
        list.get(j).Name = Name;
    }
 
    /**
     * Lomuto partition using the last element's ID as pivot; returns the pivot's final index.
     * Example: IDs [3,1,2] have pivot 2, so 1 moves to index 0, 2 is swapped into index 1 to give
     * [1,2,3], and 1 is returned.
     */
    private static int partition(ArrayList<CityTownName> list, int start, int end)  //The partitioning method that divides the array into two
    {
        int point = list.get(end).ID;//The point is the last element of the array
 
        int index = start;  //Index starts out at the start (lowest) element
 
        for(int i = start; i < end; i++)  //For each element of the list
        {
                // Elements with IDs equal to the pivot also go to the left side.
                if(list.get(i).ID - point <= 0)  //If the element is not greater than the point (pivot)
                {
                        swap(list, index, i);  //The list will be swapped at the index and i
                        index++;
                }
        }
        // Puts the pivot just after the last element not greater than it, so everything left of
        // index is ≤ pivot and everything right is greater.
        swap(list, index, end);   //After all of the loops the list will be swapped at index and end of the array
        return index;
    }
}
