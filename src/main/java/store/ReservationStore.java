package store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.tortafen.model.FavoriteItem;

import java.util.ArrayList;

import db.ReservationDbHelper;

/**
 * Reads and edits the reservations table of the given helper's database. Rows come in _id order,
 * so loadAll and loadIds line up.
 */
public class ReservationStore<T extends SQLiteOpenHelper> {
	private static final String TABLE = ReservationDbHelper.TABLE;
	private static final String KEY = "order_number = ? AND start_time = ? AND type = ?";
	private final T helper;

	public ReservationStore(Context context, T helper) {
		this.helper = helper;
	}

	public ArrayList<FavoriteItem> loadAll() {
		return query(null, null);
	}

	public ArrayList<Long> loadIds() {
		ArrayList<Long> ids = new ArrayList<>();
		try (Cursor c = helper.getReadableDatabase().query(TABLE, new String[] {"_id"}, null, null, null, null, "_id")) {
			while (c.moveToNext()) {
				ids.add(c.getLong(0));
			}
		}
		return ids;
	}

	/** The reservation with this order number, start and type, or null. */
	public FavoriteItem findRecord(String orderNumber, long start, int type) {
		ArrayList<FavoriteItem> found = query(KEY, args(orderNumber, start, type));
		return found.isEmpty() ? null : found.get(0);
	}

	public void deleteRecord(String orderNumber, long start, int type) {
		helper.getWritableDatabase().delete(TABLE, KEY, args(orderNumber, start, type));
	}

	public void deleteByIds(ArrayList<Long> ids) {
		for (Long id : ids) {
			helper.getWritableDatabase().delete(TABLE, "_id = ?", new String[] {String.valueOf(id)});
		}
	}

	public void clearAll() {
		helper.getWritableDatabase().delete(TABLE, null, null);
	}

	/** Stamps the reservations of this name, start and type as last viewed now. */
	public void updateRecent(String name, long start, int type) {
		ContentValues values = new ContentValues();
		values.put("recent", System.currentTimeMillis());
		helper.getWritableDatabase().update(TABLE, values, "name = ? AND start_time = ? AND type = ?",
				args(name, start, type));
	}

	private static String[] args(String text, long start, int type) {
		return new String[] {text, String.valueOf(start), String.valueOf(type)};
	}

	private ArrayList<FavoriteItem> query(String where, String[] args) {
		ArrayList<FavoriteItem> items = new ArrayList<>();
		try (Cursor c = helper.getReadableDatabase().query(TABLE, null, where, args, null, null, "_id")) {
			while (c.moveToNext()) {
				FavoriteItem item = new FavoriteItem();
				item.extraData = c.getString(c.getColumnIndexOrThrow("order_number"));
				item.ubCode = c.getString(c.getColumnIndexOrThrow("poi_id"));
				item.name = c.getString(c.getColumnIndexOrThrow("name"));
				item.address = c.getString(c.getColumnIndexOrThrow("address"));
				item.memo = c.getString(c.getColumnIndexOrThrow("memo"));
				item.lat = c.getDouble(c.getColumnIndexOrThrow("lat"));
				item.lon = c.getDouble(c.getColumnIndexOrThrow("lon"));
				item.timestamp = c.getLong(c.getColumnIndexOrThrow("start_time"));
				item.iconType = c.getInt(c.getColumnIndexOrThrow("type"));
				item.pointType = c.getInt(c.getColumnIndexOrThrow("search_type"));
				items.add(item);
			}
		}
		return items;
	}
}
