package com.tortafen.ui.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.widget.ListView;

import com.tortafen.database.HistoryRecordAdapter;
import com.tortafen.model.FavoriteItem;
import com.tortafen.model.GeoPoint;
import com.tortafen.model.PoiItem;
import com.tortafen.model.SearchResultItem;
import com.tortafen.naviking.std.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private static void visit(String name, double lon) {
        Activity from = Robolectric.buildActivity(UIInfoLocation.class).get();
        Screens.open(UIInfoLocationOrGPSPhotoInfo.class, BasePoiInfoActivity.IntentFactory.createWgs84Intent(
                from, UIInfoLocationOrGPSPhotoInfo.class, new GeoPoint(25.0, lon), name, 0));
    }

    /** Visited places are listed newest first, a revisit moves up, and a row opens its place. */
    @Test
    public void historyNewestFirstAndOpens() {
        visit("A", 121.1);
        visit("B", 121.2);
        visit("A", 121.1);
        UIInfoHistory history = Screens.open(UIInfoHistory.class);
        ListView list = history.findViewById(R.id.listView);
        assertEquals("A", ((SearchResultItem) list.getAdapter().getItem(0)).getTitle());
        assertEquals("B", ((SearchResultItem) list.getAdapter().getItem(1)).getTitle());
        list.performItemClick(null, 1, 0);
        UIInfoFavSimpleInfo page = Screens.follow(history, UIInfoFavSimpleInfo.class);
        assertEquals(121.2, page.wgs84Position.getLongitude(), 1e-6);
    }

    /** An adapter opened on another database name keeps its records apart from the history. */
    @Test
    public void namedDatabaseIsKeptApart() {
        HistoryRecordAdapter other = new HistoryRecordAdapter(RuntimeEnvironment.getApplication(), "Other.db");
        other.open();
        FavoriteItem item = new FavoriteItem();
        item.name = "Elsewhere";
        other.insertFavorite(item);
        other.close();
        HistoryRecordAdapter history = new HistoryRecordAdapter(RuntimeEnvironment.getApplication());
        history.open();
        assertFalse(history.existsByName("Elsewhere"));
        history.close();
    }

    /** A place saved from a list item keeps its name, phone, address and position in their columns. */
    @Test
    public void savedItemKeepsItsFields() {
        HistoryRecordAdapter other = new HistoryRecordAdapter(RuntimeEnvironment.getApplication(), "Items.db");
        other.open();
        PoiItem item = new PoiItem();
        item.name = "Cafe";
        item.district = "Daan";
        item.phone = "02-1234";
        item.address = "1 Main Rd";
        item.lat = 25.03;
        item.lon = 121.56;
        other.insertItem(item, 0);
        Cursor c = other.queryAll();
        assertTrue(c.moveToFirst());
        assertEquals("Cafe", c.getString(c.getColumnIndexOrThrow("poi_name")));
        assertEquals("02-1234", c.getString(c.getColumnIndexOrThrow("phone_number")));
        assertEquals("1 Main Rd", c.getString(c.getColumnIndexOrThrow("location")));
        assertEquals(25.03, c.getDouble(c.getColumnIndexOrThrow("lat")), 1e-6);
        assertEquals(121.56, c.getDouble(c.getColumnIndexOrThrow("lon")), 1e-6);
        c.close();
        other.close();
    }
}
