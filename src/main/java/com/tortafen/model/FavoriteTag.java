/*
 * A named group of tags with a numeric id. The tag list comes from a comma-separated string, and
 * getSummaryText reports its size through a string resource.
 */
package com.tortafen.model;

import android.content.Context;

import com.tortafen.naviking.std.R;
import com.tortafen.utility.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;

public class FavoriteTag {
	public static final boolean debug = DebugLog.enabled;
	private static final String favTagKey = DebugLog.favPrefix + "FavTagItem";	
	
	public long id;
	
	public String name;
	
	public ArrayList<String> tagList;
	
	public FavoriteTag() {
		// Defaults are id -1, an empty name and an empty list rather than null.
		this.id = -1;
		this.name = "";
		this.tagList = new ArrayList<String>();
	}
	
	public FavoriteTag(long id, String name, String tagJson) {
		super();
		
		this.id = id;
		this.name = name;
		this.tagList = parseTags(tagJson);
		applyTagString(tagJson);
	}
	
	/**
	 * Splits on commas only and, unlike FavoriteItem, does not remove brackets. So a,b gives two
	 * tags, while [a,b] gives [a and b]. Null or empty input gives an empty list.
	 */
	private ArrayList<String> parseTags(String tagJson) {
		ArrayList<String> result = new ArrayList<String>();
		
		if (tagJson != null && tagJson.length() > 0) {
			String parts[] = tagJson.split(",");
			if (parts.length > 0 && parts[0].length() > 0) {
				result = new ArrayList<String>(Arrays.asList(parts));
			}
		}
		
		return result;
	}


	void applyTagString(String tagString){
		// does nothing
	}

	/*
	 * Return the POI count text of this tag
	 */
	public String getSummaryText(Context context)
	{
		// A null or empty list yields 0, which is passed to the resource as its format argument.
		int count = 0;

		if (this.tagList != null && this.tagList.size() > 0)
			count = this.tagList.size();

		return context.getString(R.string.total_number_poi_data, count);
	}
	
}
