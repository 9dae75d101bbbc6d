/*
 * Static helpers that turn engine result lists or favorite lists into SearchResultItem lists. The
 * building is handed to ListItemFactory.ResultListBuilder or FavoriteHelper, and two of the
 * methods then overwrite every item's icon.
 */
package com.tortafen.vr;

import android.content.Context;

import com.tortafen.model.FavoriteItem;
import com.tortafen.model.SearchResultItem;
import com.tortafen.naviking.std.R;
import com.tortafen.searchresult.ListItemFactory;
import com.tortafen.utility.FavoriteHelper;

import java.util.ArrayList;

import kr.co.evvovo.engine.struct.NDB_RESULT;

public class PoiResultConverter {
	public static ArrayList<SearchResultItem> convertResults(ArrayList<NDB_RESULT> poiResults) {
		return ListItemFactory.ResultListBuilder.buildItems(poiResults);
	}
	
	public static ArrayList<SearchResultItem> convertResultsWithIcon(int resId, ArrayList<NDB_RESULT> poiResults) {
		ArrayList<SearchResultItem> items = ListItemFactory.ResultListBuilder.buildItems(poiResults);
		
		for (SearchResultItem item : items) {
			item.setIconResource(resId);
		}
		
		return items;
	}
	
	/**
	 * Calls fillFavoriteDetails on the given list before toFavoriteItems converts that same list,
	 * so the list is changed in place first. No separate sort step happens in this method.
	 */
	public static ArrayList<SearchResultItem> convertAndSort(Context cxt, ArrayList<FavoriteItem> favorites) {
		FavoriteHelper.fillFavoriteDetails(cxt, favorites);
		return FavoriteHelper.toFavoriteItems(favorites);
	}

	public static ArrayList<SearchResultItem> convertSearchResults(ArrayList<NDB_RESULT> poiResults) {
		// Uses buildTitledItems instead of buildItems, then sets the search-cross drawable as the
		// icon on every item.
		ArrayList<SearchResultItem> items = ListItemFactory.ResultListBuilder.buildTitledItems(poiResults);
		
		for (SearchResultItem item : items) {
			item.setIconResource(R.drawable.icon_search_cross);
		}
		
		return items;
	}
}
