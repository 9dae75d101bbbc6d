/*
 * Supplies the accommodation category's icon and name, recognises the promo category by exact name
 * match, and strips that promo entry from a category map unless LocationPrefs reports newer map
 * data.
 */
package com.tortafen.utility;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.tortafen.naviking.std.R;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class AccommodationHelper {

	public static BitmapDrawable getAccommodationIcon(Context context){
		return new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(),
				R.drawable.poi_cat_booking));
	}

	public static boolean isAccommodationPromo(String categoryName){
		return categoryName.equals("住宿優惠");

	}

	public static LinkedHashMap<String, KindRepository.KindEntry> removeAccommodationPromo(Context context, LinkedHashMap<String, KindRepository.KindEntry> source){

		if (LocationPrefs.isMapNewerThan2019(context)) {
			return source;
		}

		Iterator<Map.Entry<String, KindRepository.KindEntry>> entries = source.entrySet().iterator();
		while (entries.hasNext()) {
		Map.Entry<String, KindRepository.KindEntry> thisEntry = entries.next();
			if(isAccommodationPromo(thisEntry.getKey())){
				// Keys are unique, so at most one entry matches; breaking right after removing
				// through the map rather than the iterator keeps the next iterator call from
				// throwing ConcurrentModificationException, and the caller's map is changed in
				// place and returned.
				source.remove(thisEntry.getKey());
				break;
			}
		}
		return source;

	}

	public static String getAccommodationCategoryName(){
		return "住宿";
	}
}
