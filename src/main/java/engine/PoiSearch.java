package engine;

import java.util.ArrayList;

import kr.co.evvovo.engine.struct.NDB_RESULT;

/**
 * The reservation screen's POI look-ups in the map database.
 */
public class PoiSearch {

	public static void init() {
		com.tortafen.navi.PoiSearch.resetSearch();
	}

	/** A POI id is its ubcode, which the engine finds by a name search. */
	public static ArrayList<NDB_RESULT> searchByPoiId(String poiId) {
		return com.tortafen.navi.PoiSearch.searchByName(poiId);
	}
}
