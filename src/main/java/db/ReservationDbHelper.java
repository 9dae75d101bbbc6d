package db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The stored restaurant reservations: one row a booking, start_time in milliseconds.
 */
public class ReservationDbHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "reservation.db";
	public static final String TABLE = "reservation";

	public ReservationDbHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, order_number TEXT NOT NULL,"
				+ " poi_id TEXT NOT NULL DEFAULT '', name TEXT NOT NULL DEFAULT '', address TEXT NOT NULL DEFAULT '',"
				+ " memo TEXT NOT NULL DEFAULT '', lat REAL NOT NULL DEFAULT 0, lon REAL NOT NULL DEFAULT 0,"
				+ " start_time INTEGER NOT NULL, type INTEGER NOT NULL DEFAULT 0,"
				+ " search_type INTEGER NOT NULL DEFAULT 0, recent INTEGER NOT NULL DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
