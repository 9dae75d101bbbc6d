package com.tortafen.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tortafen.model.GeoPoint;
import com.tortafen.model.PoiSearchResult;
import com.tortafen.web.ServerAddress;

import kr.co.evvovo.engine.struct.NDB_RESULT;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The favourites the place pages store and read back (the list kept in the favourites database). */
@RunWith(RobolectricTestRunner.class)
public class FavoriteHelperTest {

    /** A page's data kind follows its flags in order: searched POI 1, other search result 2, named position 3, web POI 5, point 4. */
    @Test
    public void pageDataKinds() {
        FavoriteHelper helper = FavoriteHelper.getInstance(RuntimeEnvironment.getApplication());
        NDB_RESULT poi = new NDB_RESULT();
        poi.db_type = 7;
        NDB_RESULT address = new NDB_RESULT();
        address.db_type = 2;
        GeoPoint point = new GeoPoint(25.04, 121.5);
        assertEquals(1, helper.getFavoriteTypeWithPoi(true, false, false, true, new PoiSearchResult(poi), null, point, null));
        assertEquals(2, helper.getFavoriteTypeWithPoi(true, false, false, false, new PoiSearchResult(address), null, null, null));
        assertEquals(3, helper.getFavoriteTypeWithPoi(false, true, false, false, null, null, point, null));
        assertEquals(5, helper.getFavoriteTypeWithPoi(false, false, true, true, null, null, point, null));
        assertEquals(4, helper.getFavoriteTypeByResult(false, false, false, null, null, point, "P"));
        assertEquals(0, helper.getFavoriteType(false, false, false, null, null));
    }

    /** Looking a place up stores nothing; a place added from a page is found again by its point or its address. */
    @Test
    public void addedPlacesAreFoundAgainAndLookupsStoreNothing() {
        Context context = RuntimeEnvironment.getApplication();
        FavoriteHelper helper = FavoriteHelper.getInstance(context);
        GeoPoint point = new GeoPoint(25.11, 121.77);
        int stored = helper.getFavoriteCount();
        assertEquals(-1, helper.addFavoriteAtPoint("Aunt", 121.77, 25.11));
        assertFalse(helper.addFavorite("Aunt", "", point));
        assertEquals(stored, helper.getFavoriteCount());

        long atPoint = helper.addFavoriteOfType(context, "Aunt", null, point, null, 4, null, "", false);
        assertEquals(atPoint, helper.addFavoriteAtPoint("Aunt", 121.77, 25.11));
        assertTrue(helper.addFavorite("Aunt", "", point));
        assertEquals(FavoriteHelper.TYPE_POSITION, helper.getFavorite(atPoint).pointType);

        helper.setTag("No. 9, Minsheng Rd.");
        long named = helper.addFavoriteOfType(context, "Studio", null, null, null, 3, null, "", false);
        assertEquals(named, helper.addFavoriteByRaw("Studio", "No. 9, Minsheng Rd."));
        assertEquals(FavoriteHelper.TYPE_PLACE, helper.getFavorite(named).pointType);
        assertEquals(-1, helper.addFavoriteById("Z98765"));
        assertEquals(stored + 2, helper.getFavoriteCount());
    }

    /** A sync from the server that gets no answer keeps the deletes not yet sent. */
    @Test
    public void unansweredSyncKeepsPendingDeletes() {
        Context context = RuntimeEnvironment.getApplication();
        FavoriteHelper.getInstance(context);
        NaviSettings.UserProfile.setCacheDeleteFavJsonArray(context, "[\"u1\"]");
        String server = System.getProperty(ServerAddress.PROPERTY);
        System.setProperty(ServerAddress.PROPERTY, "http://127.0.0.1:9"); // nothing listens there
        try {
            FavoriteHelper.syncOnce(context, new JSONArray(), true, false, false, false);
        } finally {
            if (server == null) System.clearProperty(ServerAddress.PROPERTY);
            else System.setProperty(ServerAddress.PROPERTY, server);
        }
        assertEquals("u1", FavoriteHelper.loadFavoriteIds(context).optString(0));
    }
}
