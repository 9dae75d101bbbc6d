package com.tortafen.history;

import android.content.Context;

import com.tortafen.database.HistoryRecordAdapter;
import com.tortafen.model.FavoriteItem;
import com.tortafen.model.PoiSearchResult;
import com.tortafen.navi.PoiSearch;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DebugLog;

import java.util.ArrayList;

import kr.co.evvovo.engine.struct.NDB_RESULT;

/**
 * History helper, to add or get history from database
 */
public class HistoryHelper<T extends HistoryRecordAdapter> {

	/**
	 * Debug logging below is emitted only when this flag is set.
	 */
	static final boolean debug = DebugLog.flagD;
	Context context;
	HistoryRecordAdapter store;

	public HistoryHelper(Context context, T store) {
		this.context = context;
		this.store = store;
	}

	/**
	 * Only FavoriteItem and NDB_RESULT are stored; any other type is silently ignored. The
	 * category is used only for NDB_RESULT entries.
	 */
	public void addToHistory(Object data, int category) {
		// Logging does not return here, but null fails both instanceof checks below, so nothing is
		// stored.
		if (data == null) {
			DebugHelper.logDebug("AllHistoryHelper", "addToHistory() is fail, data is null");
		}

		if (data instanceof FavoriteItem) {
			// Favorite
			DebugLog.logDebug(debug, "AllHistoryHelper", "addToHistory(): add favorite data");
			addFavorite((FavoriteItem) data);
		} else if (data instanceof NDB_RESULT) {
			// NDB_RESULT
			DebugLog.logDebug(debug, "AllHistoryHelper", "addToHistory(): add ndb result");
			addNdbResult((NDB_RESULT) data, category);
		}
	}

	/**
	 * Add FavoriteItem to history, replacing an entry with the same name
	 */
	private void addFavorite(FavoriteItem favorite) {
		// Deleting before inserting keeps at most one entry per name, and the re-added item is
		// newly inserted. Any exception once the store is open is printed and swallowed.
		store.open();
		try {
			if (store.existsByName(favorite.name)) {
				store.deleteByName(favorite.name);
			}

			store.insertFavorite(favorite);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			store.close();
		}
	}

	/**
	 * Add NDB_RESULT to history, replacing an entry with the same name
	 */
	private void addNdbResult(NDB_RESULT result, int category) {
		if (result == null) return;

		store.open();
		try {
			// The built result's name is the key used to find and replace an existing entry.
			PoiSearchResult searchResult = PoiSearch.buildDetail(result);

			if (store.existsByName(searchResult.name)) {
				store.deleteByName(searchResult.name);
			}

			store.insertPoi(searchResult, category);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			store.close();
		}
	}

	/**
	 * Get all favorite list
	 */
	public ArrayList<FavoriteItem> getHistory() {
		store.open();
		ArrayList<FavoriteItem> list = store.getAllFavorites();
		store.close();

		return list;
	}

	public ArrayList<Long> getHistoryIds(){
		return store.getFavoriteIds();
	}

	/**
	 * Clear all favorite items
	 */
	public void clearHistory() {
		store.open();
		store.clearAll();
		store.close();
	}

	/**
	 * Remove item for the input list
	 */
	public void removeHistory(ArrayList<Long> selectedRowId) {
		store.open();

		// Each id is deleted on its own, and an empty list deletes nothing.
		for (long id : selectedRowId) {
			store.deleteById(id);
		}
		store.close();
	}
}
