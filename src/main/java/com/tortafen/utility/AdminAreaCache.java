/*
 * Keeps a process-wide, lazily built cache of first-level admin areas and, for each one, its child
 * areas, both fetched through PoiSearch.AddressFormatter. loadAdminAreas must run before any
 * getter, because the getters read the static fields directly and throw NullPointerException while
 * they are null. clearCache empties and nulls both fields, so the next load fetches everything
 * again.
 */
package com.tortafen.utility;

import android.content.Context;

import com.tortafen.navi.PoiSearch;

import java.util.ArrayList;
import java.util.HashMap;

import kr.co.evvovo.engine.struct.NDB_ADMIN_INFO;

public class AdminAreaCache {
	static ArrayList<NDB_ADMIN_INFO> admin1List; 
	static HashMap<Integer, NDB_ADMIN_INFO[]> admin2Map; 
	
	public static void loadAdminAreas(Context context) {
		if (admin1List == null) {
			admin1List = PoiSearch.AddressFormatter.getCityList(context);
		}
		if (admin2Map == null) {
			admin2Map = new HashMap<Integer, NDB_ADMIN_INFO[]>();
			// Key i matches position i in admin1List; the loop starts at 1, so position 0 gets no
			// entry and map lookups for index 0 return null.
			for (int i = 1; i < admin1List.size(); i++) {
				ArrayList<NDB_ADMIN_INFO> ndbAdminInfoList = PoiSearch.AddressFormatter.getChildAdminList(context, admin1List.get(i).admin_idx);
				NDB_ADMIN_INFO[] admin2 = new NDB_ADMIN_INFO[ndbAdminInfoList.size()];
				ndbAdminInfoList.toArray(admin2);
				admin2Map.put(i, admin2);
			}
		}
	}

	public static ArrayList<NDB_ADMIN_INFO> getAdmin1List() {
		return admin1List;
	}
	
	public static HashMap<Integer, NDB_ADMIN_INFO[]> getAdmin2Map() {
		return admin2Map;
	}
	 
	public static String[] getAdmin1Names() {
		String[] names = new String[admin1List.size()];
		for (int i = 0; i < admin1List.size(); i++) {
			names[i] = admin1List.get(i).admin1_name; 
		}
		return names;
	}
	
	public static String[] getAdmin2Names(int index) {
		NDB_ADMIN_INFO[] array = getAdmin2Map().get(new Integer(index));
		String[] names = new String[array.length];
		for (int i = 0; i < array.length; i++) {
			names[i] = array[i].admin2_name;	
		}
		return names;
	}
	
	public static NDB_ADMIN_INFO getAdminInfo(int admin1, int admin2) {
		// admin1 is a key into admin2Map and admin2 a position in that area's child array; e.g.
		// (3, 0) is the first child of admin1List.get(3).
		return getAdmin2Map().get(new Integer(admin1))[admin2];
	}
	
	public static String getFirstAdmin1Name() {
		return getAdmin1List().get(0).admin1_name;
	}
	
	public static void clearCache() {
		if (admin1List != null) {
			admin1List.clear();
			admin1List = null;	
		}
		if (admin2Map != null) {
			admin2Map.clear();
			admin2Map = null;
		}		
	}

	public static NDB_ADMIN_INFO getAdmin1Info(int index) {
		
		return admin1List.get(index);
	}
}
