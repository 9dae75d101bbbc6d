/*
 * Runs the native search engine through its stateful call sequence. A search opens a database
 * mode, resets parameters, adds name, kind or admin filters and a radius centred on the car,
 * starts the search, then reads items back by index into NDB_RESULT lists. Each item is stamped
 * with a db_type, and buildDetail later uses it to pick how body, kind and admin info are looked
 * up. Parameters and results live in the engine rather than in this class, so each sequence has to
 * run in that order. Only some entry points are synchronized. Nested classes handle address text,
 * input candidates, admin pick lists, category items and name-plus-admin searches.
 */
package com.tortafen.navi;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;

import com.tortafen.AppFlags;
import com.tortafen.model.GeoPoint;
import com.tortafen.model.NearbyCategory;
import com.tortafen.model.PoiSearchResult;
import com.tortafen.navi.jni.EvvovoApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.FormatUtil;
import com.tortafen.utility.KindRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import kr.co.evvovo.engine.struct.IPOINT;
import kr.co.evvovo.engine.struct.NDB_ADMIN_INFO;
import kr.co.evvovo.engine.struct.NDB_KIND_INFO;
import kr.co.evvovo.engine.struct.NDB_POI_BODY_INFO;
import kr.co.evvovo.engine.struct.NDB_RESULT;
import kr.co.evvovo.engine.wrap.WrapString;

public class PoiSearch {

	/**
	 * Read once when the class loads; it only gates the Log.i call in runSearch.
	 */
	private static final boolean debugEnabled = DebugLog.isDebugEnabled();
	/**
	 * Sorts in ascending order by the difference of the two distances; for example, 120 and 450
	 * give -330, so the nearer item comes first.
	 */
	private static final Comparator<NDB_RESULT> distanceComparator = new Comparator<NDB_RESULT>() {
		@Override
		public int compare(NDB_RESULT r1, NDB_RESULT r2) {
			return compareDistance(r1, r2);
		}

		public int compareDistance(NDB_RESULT r1, NDB_RESULT r2) {
			return r1.distance - r2.distance;
		}
	};



	/** 依搜尋輸入進來的字詞，取得一組 NDB_RESULT 清單給使用者選擇 */
	public static ArrayList<NDB_RESULT> searchNamesWithLimit(final String searchText, int searchMax) {

		// searchMax goes into the cityIdx slot of searchNames, so it ends up as the admin filter
		// in runSearch; 200 is the result cap.
		return SearchEngine.searchNames(searchText, 200, searchMax, null);
	}

	/** 依搜尋輸入進來的字詞，取得一組 NDB_RESULT 清單給使用者選擇 */
	public static ArrayList<NDB_RESULT> searchNamesSyncWithLimit(final String searchText, int searchMax) {

		// Same as above through the synchronized variant, which also appends address results
		// tagged db_type 3.
		return SearchEngine.searchNamesSync(searchText, 200, searchMax, null);
	}

	/**
	 * Copies items of one engine result type into res_list and stamps each with dbType. The 200
	 * limit counts what res_list already holds, so two calls share it: if the first adds 150
	 * items, the second can add at most 50.
	 */
	static void fillResults(ArrayList<NDB_RESULT> res_list, int resultType, int dbType) {

		// Selects which result set the following GetCount and GetItem read, so it has to come
		// first.
		EngineApi.Search.NDB_Result_SetType(resultType);
		int nCount = EngineApi.Search.NDB_Result_GetCount();
		for (int j = 0; j < nCount && j < 200 && res_list.size() < 200; ++j) {
			NDB_RESULT item = new NDB_RESULT();
			EngineApi.Search.NDB_Result_GetItem(j, item);
			item.db_type = dbType;
			res_list.add(item);
		}
	}

	/** No post-processing is applied to the results. */
	static void postProcess(ArrayList<NDB_RESULT> res_list) {
	}

	/**
	 * Reopens mode 0 and clears every search parameter.
	 */
	public static void resetSearch() {
		EngineApi.Search.NDB_Open(0);
		EngineApi.Search.NDB_Param_Reset();
	}

	/**
	 * Reads the POI body at idx, then runs a new name search on its ubcode and returns the first
	 * hit. That search replaces the engine's current parameters and results. Returns null when the
	 * search returns null or nothing.
	 */
	public static NDB_RESULT findPoiByIndex(int idx) {

		NDB_POI_BODY_INFO pinfo = new NDB_POI_BODY_INFO();
		EngineApi.Search.NDB_Poi_GetBody(idx, pinfo);

		String poi_name = pinfo.ubcode;
		ArrayList<NDB_RESULT> res_list = searchByName(poi_name);

		if (res_list != null && res_list.size() > 0)
			return res_list.get(0);

		return null;
	}

	/**
	 * Empty or null input returns null, not an empty list. Hits come from mode 3, result type 0,
	 * and are tagged db_type 7.
	 */
	public static ArrayList<NDB_RESULT> searchByName(String name) {

		if (null == name || name.length() == 0) {
			return null;
		}

		EngineApi.Search.NDB_Open(3);

		EngineApi.Search.NDB_Param_Reset();
		EngineApi.Search.NDB_Param_SetName(name.toUpperCase(), "");

		// Radius 0 around the car. With no car position, the search runs without a centre.
		IPOINT pt = EngineApi.Search.SYS_GetCarPos_ForSearch();
		if (pt != null) {
			EngineApi.Search.NDB_Param_SetRadius(pt.x, pt.y, 0);
		}
		EngineApi.Search.NDB_SearchStart(3, 200, 0);

		ArrayList<NDB_RESULT> res_list = new ArrayList<NDB_RESULT>();
		fillResults(res_list, 0, 7);
		// name1 is overwritten by name2, not joined with it as searchByKindAndAdmin does.
		for (NDB_RESULT item : res_list) {
			if (item == null)
				continue;
			item.name1 = item.name2;
			item.name2 = "";
		}
		return res_list;
	}

	/**
	 * Mode 6 search filtered by one kind and one admin area. The kind code is first turned into
	 * the engine's kind index by NDB_Kind_FindByCode.
	 */
	public static ArrayList<NDB_RESULT> searchByKindAndAdmin(int kind_code, int admin_idx) {

		EngineApi.Search.NDB_Open(6);

		EngineApi.Search.NDB_Param_Reset();
		EngineApi.Search.NDB_Param_AddKind(EngineApi.Search.NDB_Kind_FindByCode(kind_code));
		EngineApi.Search.NDB_Param_AddAdmin(admin_idx);

		IPOINT pt = EngineApi.Search.SYS_GetCarPos_ForSearch();
		if (pt != null)
			EngineApi.Search.NDB_Param_SetRadius(pt.x, pt.y, 0);

		EngineApi.Search.NDB_SearchStart(6, 200, 0);

		ArrayList<NDB_RESULT> res_list = new ArrayList<NDB_RESULT>();
		fillResults(res_list, 0, 7);
		for (NDB_RESULT item : res_list) {
			if (item == null)
				continue;
			// Joins the two name parts, for example "A" and "B" give "AB", then empties name2.
			item.name1 += item.name2;
			item.name2 = "";
		}
		return res_list;
	}

	/**
	 * No null or empty check, so name must be non-null before toUpperCase.
	 */
	public static ArrayList<NDB_RESULT> searchRoadByName(String name) {

		EngineApi.Search.NDB_Open(2);

		EngineApi.Search.NDB_Param_Reset();
		EngineApi.Search.NDB_Param_SetName(name.toUpperCase(), "");
		IPOINT pt = EngineApi.Search.SYS_GetCarPos_ForSearch();

		if (pt != null) {
			EngineApi.Search.NDB_Param_SetRadius(pt.x, pt.y, 0);
		}
		// Short names get a small cap: "ABC" allows 10 results, "ABCDEF" allows 200.
		int maxResultCnt = name.length() > 5 ? 200 : 10;
		EngineApi.Search.NDB_SearchStart(2, maxResultCnt, 0);

		ArrayList<NDB_RESULT> res_list2 = new ArrayList<NDB_RESULT>();
		EngineApi.Search.NDB_Result_SetType(5);
		int nCount = EngineApi.Search.NDB_Result_GetCount();

		// Reads result type 5 with no 200 limit, unlike fillResults.
		for (int j = 0; j < nCount; ++j) {
			NDB_RESULT item = new NDB_RESULT();
			EngineApi.Search.NDB_Result_GetItem(j, item);

			NDB_POI_BODY_INFO body_poi = new NDB_POI_BODY_INFO();
			EngineApi.Search.NDB_Poi_GetBody(item.body_idx, body_poi);

			// Tagged 7, so buildDetail treats road hits as POIs and looks up their body.
			item.db_type = 7;
			res_list2.add(item);
		}

		postProcess(res_list2);
		return res_list2;
	}

	/** 依群組取得搜尋結果（最多 100 筆） */
	public static ArrayList<NDB_RESULT> searchGroup(int group, int searchSize) {

		// No open, reset or SearchStart happens here; the items come from whatever group results
		// the last search left in the engine.
		IPOINT pt = EngineApi.Search.SYS_GetCarPos_ForSearch();
		if (pt != null) {
			EngineApi.Search.NDB_Param_SetRadius(pt.x, pt.y, 0);
		}

		ArrayList<NDB_RESULT> list = new ArrayList<NDB_RESULT>();
		// Reads at most min(searchSize, 100) items from the given group.
		for (int m = 0; m < searchSize && m < 100; ++m) {
			NDB_RESULT item0 = new NDB_RESULT();
			EngineApi.Search.NDB_Result_Group_GetItem(group, m, item0);
			item0.db_type = 7;
			list.add(item0);
		}
		if (AppFlags.premiumUser)
			postProcess(list);
		return list;
	}

	/**
	 * Null item gives null; otherwise returns the ubcode of the detail built by buildDetail.
	 */
	public static String getDisplayName(NDB_RESULT item) {
		if (item == null)
			return null;
		PoiSearchResult tar = buildDetail(item);
		return tar.getUbcode();
	}

	/**
	 * Builds the displayable detail for one result, choosing lookups by db_type. Any db_type other
	 * than 7, 2, 3 or 4 keeps only what the PoiSearchResult constructor fills. Exceptions are
	 * printed and the partly filled result is still returned.
	 */
	public static PoiSearchResult buildDetail(NDB_RESULT item) {
		if (item == null) {
			return null;
		}

		PoiSearchResult tar = new PoiSearchResult(item);

		if (item.db_type == 7) {
			try {
				NDB_POI_BODY_INFO body_poi = new NDB_POI_BODY_INFO();
				NDB_KIND_INFO kinfo = new NDB_KIND_INFO();
				NDB_ADMIN_INFO ainfo = new NDB_ADMIN_INFO();
				// Chained lookups: the body by body_idx, then kind and admin by the indexes stored
				// in that body, so the body must be read first.
				EngineApi.Search.NDB_Poi_GetBody(item.body_idx, body_poi);
				EngineApi.Search.NDB_Kind_GetInfo(body_poi.kind_idx, kinfo);
				EngineApi.Search.NDB_Admin_GetInfo(0, body_poi.admin_idx, ainfo);

				tar.name = body_poi.name1 + body_poi.name2;
				tar.category = kinfo.kind1_name + " > " + kinfo.kind2_name;
				// Admin names and street are joined with no separators, while region uses a comma
				// between admin1 and admin2.
				tar.address = ainfo.admin1_name + ainfo.admin2_name + ainfo.admin3_name + body_poi.address;
				tar.telephone = body_poi.tel;
				tar.region = ainfo.admin1_name + "," + ainfo.admin2_name;

				tar.poiBody = body_poi;
				tar.kindInfo = kinfo;
				tar.adminInfo = ainfo;

				// Converts the body's brand index into a kind code.
				tar.result.brd_code = EngineApi.Search.NDB_Kind_GetCode(tar.poiBody.brd_idx);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (item.db_type == 3 || item.db_type == 2) {
			try {
				NDB_ADMIN_INFO ainfo = new NDB_ADMIN_INFO();
				// Address results use admin level 3 with the item's own admin_idx.
				EngineApi.Search.NDB_Admin_GetInfo(3, item.admin_idx, ainfo);
				tar.result.admin1 = ainfo.admin1_name;
				tar.result.admin2 = ainfo.admin2_name;
				tar.result.admin3 = ainfo.admin3_name;
				tar.result.admin1_idx = ainfo.admin1_idx;
				tar.result.admin2_idx = ainfo.admin2_idx;
				tar.result.admin3_idx = ainfo.admin3_idx;
				// When the result's admin_idx is its level-3 index, the level-3 name is blanked.
				// Otherwise, when it is the level-2 index, the level-2 name is blanked. This keeps
				// the area the result itself names from being repeated.
				if (tar.result.admin_idx == tar.result.admin3_idx) {
					tar.result.admin3 = "";
				} else if (tar.result.admin_idx == tar.result.admin2_idx) {
					tar.result.admin2 = "";
				}
				tar.name = item.name1 + item.name2;
				tar.distanceText = FormatUtil.formatDistance(item.distance);
				tar.adminInfo = ainfo;
				// include admin1
				tar.address = tar.adminInfo.admin1_name;
				if (tar.adminInfo.admin2_name.length() > 0)
					tar.address = tar.address + "," + tar.adminInfo.admin2_name;

				tar.region = tar.address;

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (item.db_type == 4) {
			try {
				NDB_ADMIN_INFO ainfo = new NDB_ADMIN_INFO();
				// db_type 4 results, as produced by NameAdminSearch, use admin level 4 and show
				// both name parts joined by " - ".
				EngineApi.Search.NDB_Admin_GetInfo(4, item.admin_idx, ainfo);
				tar.name = item.name1 + " - " + item.name2;
				tar.address = ainfo.admin1_name + "," + ainfo.admin2_name;
				tar.region = tar.address;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return tar;
	}

	/** 依搜尋輸入進來的字詞，取得一組 NDB_RESULT 清單給使用者選擇 */
	public static NDB_RESULT firstByName(final String searchText) {
		if (null == searchText || searchText.length() == 0) {
			return null;
		}

		boolean hasResult = false;

		// Cap 1 and city index -1 through the synchronized search. Returns the first item, which
		// can be an address hit if no name hit comes first.
		ArrayList<NDB_RESULT> res_list = SearchEngine.searchNamesSync(searchText, 1, -1, null);
		hasResult = null != res_list && res_list.size() > 0;
		if (hasResult) {
			return res_list.get(0);
		}
		return null;
	}

	/** 依搜尋輸入進來的字詞，取得一組 NDB_RESULT 清單給使用者選擇 */
	public static ArrayList<NDB_RESULT> searchNameList(final String searchText) {
		// Empty or null input gives null. Otherwise the list is returned in both branches, so an
		// empty list is possible.
		if (null == searchText || searchText.length() == 0) {
			return null;
		}

		boolean hasResult = false;
		ArrayList<NDB_RESULT> res_list = SearchEngine.searchNamesSync(searchText, 10, -1, null);
		hasResult = null != res_list && res_list.size() > 0;
		if (hasResult) {
			return res_list;
		}
		return res_list;
	}

	public static boolean isAddressResult(NDB_RESULT item) {
		// The same db_types that buildDetail treats as addresses.
		return item != null && (item.db_type == 3 || item.db_type == 2);
	}

	public static int getAngleFromLonLat(GeoPoint movedGPS) {

		// Converts WGS84 longitude and latitude to map coordinates before the engine computes the
		// angle.
		Point pt = EvvovoApi.convertWgs84LonLatToMap(movedGPS);
		return getDirectionAngle(pt);
	}

	public static int getDirectionAngle(Point pt) {

		return EngineApi.Search.NDB_MakeDirectionAngle(pt.x, pt.y);
	}

	/** 依搜尋輸入進來的字詞，取得一組 NDB_RESULT 清單；nameSearch 為 true 時取名稱結果，否則取同步搜尋結果 */
	public static ArrayList<NDB_RESULT> searchNamesByMode(final String searchText, int cityIdx, boolean nameSearch) {

		// nameSearch true gives only db_type 7 hits; false also appends address hits tagged 3.
		return nameSearch ? SearchEngine.searchNames(searchText, 200, cityIdx, null)
				: SearchEngine.searchNamesSync(searchText, 200, cityIdx, null);
	}

	/**
	 * Turns map positions into admin address text and builds city and district pick lists that
	 * start with an "all" entry.
	 */
	public static class AddressFormatter {

		public static String getAddressForLocation(GeoPoint location)
		{
			// Double coordinates are narrowed to float.
			return getAddressAtLonLat((float) location.getLongitude(), (float) location.getLatitude());
		}

		public static String getAddressAtLonLat(float lon, float lat) {

			//Get ADMIN Address based on lon, lat.
			Point pt = EvvovoApi.convertWgs84LonLatToMap(lon, lat);
			// Out-parameter that ADMIN_GetName fills with the admin name.
			WrapString address = new WrapString("");
			EngineApi.ADMIN_GetName(pt.x, pt.y, address);
			return formatAddress(address.value);

		}

		/**
		 * Null is returned as is. Spaces are removed, and a 5 to 8 character text with no comma
		 * gets a comma after its first three characters: "ABCDEFG" becomes "ABC,DEFG". replace
		 * acts on every copy of that prefix, so "ABCABC" becomes "ABC,ABC,".
		 */
		public static String formatAddress(String address)
		{
			if(null == address)
			{
				return address;
			}
			address = address.replace(" ", "");
			int len = address.length();
			boolean found = len >= 5 && len <= 8;
			if (found && !address.contains(","))
			{
				try
				{
					String city = (String) address.subSequence(0, 3);
					address = address.replace(city, city + ",");
				}
				catch (StringIndexOutOfBoundsException e)
				{
					e.printStackTrace();
				}

			}
			return address;
		}

		public static boolean isSixDigitCode(String address)
		{
			// True for any non-null string of exactly six characters; the characters themselves
			// are not checked.
			return address != null && address.length() == 6;
		}

		/**
		 * Position 0 is a placeholder whose only set field is admin1_name from a string resource.
		 * The level-0 children of parent -1 follow in engine order.
		 */
		public static ArrayList<NDB_ADMIN_INFO> getCityList(Context context) {
			ArrayList<NDB_ADMIN_INFO> list = new ArrayList<NDB_ADMIN_INFO>();
			NDB_ADMIN_INFO ainfo = new NDB_ADMIN_INFO();
			ainfo.admin1_name = context.getString(R.string.all_city_town);
			list.add(ainfo);
			EngineApi.Search.NDB_Open(0);

			final int adminLevel = 0;
			int max = EngineApi.Search.NDB_Admin_GetChildNum(adminLevel, -1);
			for (int i = 0; i < max; ++i)
			{
				NDB_ADMIN_INFO child = new NDB_ADMIN_INFO();
				// GetChildInfo fills child and returns its index, which becomes admin_idx.
				child.admin_idx = EngineApi.Search.NDB_Admin_GetChildInfo(adminLevel, -1, i, child);
				list.add(child);
			}
			return list;
		}

		/**
		 * Like getCityList, but the placeholder sets admin2_name and the children are those of
		 * idx.
		 */
		public static ArrayList<NDB_ADMIN_INFO> getChildAdminList(Context context, int idx) {
			ArrayList<NDB_ADMIN_INFO> list = new ArrayList<NDB_ADMIN_INFO>();
			NDB_ADMIN_INFO info = new NDB_ADMIN_INFO();
			info.admin2_name = context.getString(R.string.all_of_zone);
			list.add(info);
			EngineApi.Search.NDB_Open(0);
			final int args = 0, childArgs = 0;
			int max = EngineApi.Search.NDB_Admin_GetChildNum(args, idx);
			for (int i = 0; i < max; ++i)
			{
				NDB_ADMIN_INFO childInfo = new NDB_ADMIN_INFO();
				childInfo.admin_idx = EngineApi.Search.NDB_Admin_GetChildInfo(childArgs, idx, i, childInfo);
				list.add(childInfo);
			}
			return list;
		}

	}

	/**
	 * All three lookups share this class's lock, so they run one at a time, but the lock is
	 * separate from SearchEngine's.
	 */
	public static class CandidateFinder {

		public synchronized static ArrayList<String> searchPoiCandidates(String pinyinStr, int estimateResultSize){
			// Tone marks are turned into digits before the engine sees the text.
			String refined = normalizeTones(pinyinStr);
			char[] candidateArray = EngineApi.Search.NDB_SearchPoiCandidate(refined, estimateResultSize);
			return toStringList(candidateArray);
		}

		public synchronized static ArrayList<String> bopomofoCandidates(String bopomofoStr){
			String refined = normalizeTones(bopomofoStr);
			char[] candidateArray = EngineApi.Search.NDB_Bopomofo_GetChinese(refined);
			return toStringList(candidateArray);
		}

		public synchronized static ArrayList<String> searchAddressCandidates(String pinyinStr, int estimateResultSize){
			String refined = normalizeTones(pinyinStr);
			char[] candidateArray = EngineApi.Search.NDB_SearchAddressCandidate(refined, estimateResultSize);
			return toStringList(candidateArray);
		}

		/**
		 * Yields one entry per character after dropping a leading empty element of the split. A null
		 * array throws inside the try, so the result is an empty list.
		 */
		static ArrayList<String> toStringList(char[] candidateArray)
		{
			ArrayList<String> candidateStringList = new ArrayList<String>();
			try
			{
				String candidateStrings = String.valueOf(candidateArray);
				candidateStringList = new ArrayList<String>(Arrays.asList(candidateStrings.split("")));
				if (!candidateStringList.isEmpty() && candidateStringList.get(0).length() == 0)
					candidateStringList.remove(0);
			}
			catch(NullPointerException e1)
			{
				e1.printStackTrace();
			}
			return candidateStringList;
		}

		/**
		 * Maps four bopomofo tone marks to the digits 6, 3, 4 and 7 and leaves other characters
		 * unchanged: "ㄇㄚˇ" becomes "ㄇㄚ3". A null input throws.
		 */
		static String normalizeTones(String chineseInputString)
		{
			String toneMappedString = "";
			for (int i = 0; i < chineseInputString.length(); i++)
			{
				String chTone = chineseInputString.substring(i, i+1);
				if(chTone.equals("ˊ")) chTone = "6";
				else if(chTone.equals("ˇ")) chTone = "3";
				else if(chTone.equals("ˋ")) chTone = "4";
				else if(chTone.equals("˙")) chTone = "7";
				toneMappedString += chTone;
			}
			return toneMappedString;
		}

	}

	/**
	 * Search runs in two steps, runSearch then collectResults. searchNamesSync holds the class
	 * lock across both steps; searchNames locks only the collection.
	 */
	static public class SearchEngine {


		/** 依搜尋輸入進來的字詞，取得一組 NDB_RESULT 清單給使用者選擇 */
		public static ArrayList<NDB_RESULT> searchNames(final String searchText, int resultCap,
				int cityIdx, final int[] kinds) {

			runSearch(true, searchText, resultCap, cityIdx, kinds);

			// Result type 7 only, tagged 7, with no address block.
			return collectResults(7, 7);
		}

		synchronized static ArrayList<NDB_RESULT> collectResults(int nameResultType, int dbType) {
			ArrayList<NDB_RESULT> list = new ArrayList<NDB_RESULT>();
			fillResults(list, nameResultType, dbType);
			// Only name result type 2 triggers a second fill of address results (type 3, tagged
			// 3), and both fills share the 200 item cap.
			if (nameResultType == 2)
				fillResults(list, 3, 3);
			if (AppFlags.premiumUser)
				postProcess(list);
			return list;
		}

		/**
		 * Sets up and starts a mode 0 name search. Both shown callers pass fromHead true, so the
		 * start mode is 0.
		 */
		private static void runSearch(boolean fromHead, final String searchText, int resultCap,
				int cityIdx, final int[] kinds)
		{
			if (debugEnabled)
				Log.i("SearchEngine", "dbOpenNSearchTotal:" + 0 + "," + searchText + "," +
									  resultCap + ",cityIdx:" + cityIdx + ",kinds:" + (null != kinds ? kinds.toString() : "null"));

			EngineApi.Search.NDB_Open(0);

			EngineApi.Search.NDB_Param_Reset();
			// The city index is always added, including -1 from firstByName and searchNameList.
			EngineApi.Search.NDB_Param_AddAdmin(cityIdx);
			// The name is uppercased; a null searchText throws here.
			EngineApi.Search.NDB_Param_SetName(searchText.toUpperCase(), "");


			if(null != kinds) {
				for (int kind : kinds) {
					EngineApi.Search.NDB_Param_AddKind(kind);
				}
			}

			IPOINT pt = EngineApi.Search.SYS_GetCarPos_ForSearch();
			if (pt != null) {
				EngineApi.Search.NDB_Param_SetRadius(pt.x, pt.y, 0);
			}

			// Start mode 0 or 7, cap resultCap, and a fixed third argument of 200.
			EngineApi.Search.NDB_SearchStart(fromHead ? 0 : 7, resultCap, 200);
		}

		/** 依搜尋輸入進來的字詞，取得一組 NDB_RESULT 清單給使用者選擇 */
		public synchronized static ArrayList<NDB_RESULT> searchNamesSync(final String searchText, int resultCap,
				int cityIdx, final int[] kinds) {

			runSearch(true, searchText, resultCap, cityIdx, kinds);

			return collectResults(2, 2);
		}
	}

	public static class PairConverter {


		/**
		 * One category per kind group, in list order, with its icon resolved from the kind code.
		 */
		public static ArrayList<NearbyCategory> toNamedItems(ArrayList<KindRepository.KindGroup> list) {
			ArrayList<NearbyCategory> items = new ArrayList<NearbyCategory>();
			for(KindRepository.KindGroup pair : list)
			{
				NearbyCategory item = createNamedItem(pair.code, pair.label);
				items.add(item);
			}
			return items;
		}

		public static NearbyCategory createNamedItem(String kindCode, String label) {
			int drawableRes = NearbyCategory.iconResId(kindCode);
			NearbyCategory item = new NearbyCategory(label, drawableRes);
			return item;
		}
	}

	public static class NameAdminSearch {

		/**
		 * Mode 4 search on a name plus an admin name. NDB_Clear runs before the reset. Both
		 * strings are uppercased, so neither may be null. The car position comes from
		 * EngineApi.SYS_GetCarPos, not the search-specific call. Hits are tagged 4, which sends
		 * them to buildDetail's "name1 - name2" branch.
		 */
		public static ArrayList<NDB_RESULT> searchByNameAndAdmin(
				String name,
				String adminName1) {

			EngineApi.Search.NDB_Open(4);
			EngineApi.Search.NDB_Clear();

			EngineApi.Search.NDB_Param_Reset();

			EngineApi.Search.NDB_Param_SetName(name.toUpperCase(), adminName1.toUpperCase());
			IPOINT pt = EngineApi.SYS_GetCarPos();
			if (pt != null) {
				EngineApi.Search.NDB_Param_SetRadius(pt.x, pt.y, 0);
			}
			EngineApi.Search.NDB_SearchStart(4, 200, 2);

			ArrayList<NDB_RESULT> res_list = new ArrayList<NDB_RESULT>();
			fillResults(res_list, 4, 4);
			postProcess(res_list);
			return res_list;
		}
	}

}
