package com.tortafen.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

/**
 * Wraps one SQLite table of trip plans. The database handle is static, so all instances share
 * whichever handle was opened last, and close() on any instance closes it for all.
 */
public class TripListDBAdapter {
	
	private static final String TAG = "TripListDBAdapter";
	
	// Constants & Data
	// Database meta includes column information
	public static final String KEY_ID = "_id";
	public static final String KEY_PLAN_ID = "plan_id";
	public static final String KEY_FB_ID = "fb_id";
	public static final String KEY_PLAN_NAME = "plan_name";
	public static final String KEY_UPDATE_TIME = "update_time";
	public static final String KEY_DOWNLOAD_TIME = "download_time";
	public static final String KEY_PLAN_DETAIL = "plan_detail";
	public static final String KEY_PLAN_TYPE = "plan_type";
	
	// Cursor column index info
	public static final int TRIP_PLAN_ID_COLUMN = 1;
	public static final int TRIP_FB_ID_COLUMN = 2;
	public static final int TRIP_PLAN_NAME_COLUMN = 3;
	public static final int TRIP_UPDATE_COLUMN = 4;
	public static final int TRIP_DOWNLOAD_COLUMN = 5;
	public static final int TRIP_DETAIL_COLUMN = 6;
	public static final int TRIP_TYPE_COLUMN = 7;
	
	// Database Info
	private static final String DATABASE_NAME = "triplist.db";
	private static final String DATABASE_TABLE = "triplist";
	/**
	 * Raising this value runs onUpgrade, which drops the table and every stored trip.
	 */
	private static final int DATABASE_VERSION = 2;
	
	// the maximum number of stored trips
	private static final int MAX_COUNT = 400;
	
	// Context of the application using the database.
	private final Context context;
	
	// Variable to hold the database instance
	private static SQLiteDatabase db;
	
	// Database open/upgrade helper
	private TripListDBOpenHelper dbHelper;

	public TripListDBAdapter(Context _context) {
		this.context = _context;
		dbHelper = new TripListDBOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	public TripListDBAdapter open() throws SQLException {
		try {
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException ex) {
			// Falls back to a read-only handle, on which later inserts, updates and deletes fail.
			db = dbHelper.getReadableDatabase();
		}
		return this;
	}
	
	public void close() {
		if(db!=null && db.isOpen())
		db.close();
	}
	
	// Insert a new DB entry, replacing an entry with the same plan id
	public long insertEntry(TripManager.TripData _data) {
		
		if(_data == null || _data.planId == null)
			return -1;
		
		// Check for duplicate
		String plan_id = _data.planId;
		String where = KEY_PLAN_ID + "=?";
		Cursor cursor = db.query(DATABASE_TABLE, new String[]{KEY_ID}, where, new String[]{plan_id}, null, null, null);
		
		// An existing row with the same plan_id is deleted and the trip is inserted again. The
		// recursive call then finds no match and takes the else branch, so each plan_id keeps a
		// single row with a new, higher _id.
		if ( cursor.moveToFirst() ) {
			int removeId = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_ID));
			removeEntry(removeId);
			
			long t = insertEntry(_data);
			cursor.close();
			return t;
		}
		else
		{
			// check for max count
			Cursor c = open().getAllEntries();
			// if number of rows are over MAX_COUNT
			if(c.getCount() == MAX_COUNT){
				// get the last row
				boolean empty = c.moveToLast();
				// moveToLast returns true when a row exists. Rows are ordered by _id descending,
				// so the last row holds the lowest _id, the earliest insert still stored.
				if(empty){
					Long rowIndex = c.getLong(c.getColumnIndexOrThrow(KEY_ID));
					// remove the old one
					removeEntry(rowIndex);
				}
			}
			c.close();
			
			// add the new one
			ContentValues tripData = new ContentValues();
			
			tripData.put(KEY_PLAN_ID, _data.planId);
			tripData.put(KEY_FB_ID, _data.userId);
			tripData.put(KEY_PLAN_NAME, _data.planName);
			tripData.put(KEY_UPDATE_TIME, _data.updateTime);
			tripData.put(KEY_DOWNLOAD_TIME, _data.downloadTime);
			tripData.put(KEY_PLAN_DETAIL, _data.tripDetail);
			tripData.put(KEY_PLAN_TYPE, _data.planType);
			
			long t = db.insert(DATABASE_TABLE, null, tripData);
			// This closes the duplicate-check cursor opened at the top of the method.
			cursor.close();
			return t;
		}
	}
	
	public static void deleteTrip(Context context, String mTripId){
		TripListDBAdapter listDbAdapter = new TripListDBAdapter(context);
  		listDbAdapter = listDbAdapter.open();
  		// Uses the static handle that open() has just set.
  		db.delete(DATABASE_TABLE, KEY_PLAN_ID + "=?", new String[]{String.valueOf(mTripId)});
  		listDbAdapter.close();
	}
	
	// Remove a DB entry with specific index
	public boolean removeEntry(long _rowIndex) {		
		return db.delete(DATABASE_TABLE, KEY_ID + "=" + _rowIndex, null) > 0;
	}
	
	// Remove all entries
	public void removeAllEntries() {
		db.delete(DATABASE_TABLE, null, null);
		// Clearing the sqlite_sequence row resets the AUTOINCREMENT counter, so the next insert
		// starts _id from 1 again.
		db.execSQL("delete from sqlite_sequence where name = '" + DATABASE_TABLE + "'");
	}
		
	// Get all DB entries MUST use moveToFirst/moveToNext/moveToLast functions
	public Cursor getAllEntries() {
		// Newest first, capped at MAX_COUNT rows.
		Cursor c = db.query(DATABASE_TABLE, new String[] {KEY_ID, KEY_PLAN_ID, KEY_FB_ID, KEY_PLAN_NAME, KEY_UPDATE_TIME, KEY_DOWNLOAD_TIME, KEY_PLAN_DETAIL, KEY_PLAN_TYPE}, null, null, null, null, KEY_ID + " DESC", String.valueOf(MAX_COUNT));

		return c;
	}
	
	// Get all DB entries
	public ArrayList<TripManager.TripData> getAllList() throws SQLException {
		ArrayList<TripManager.TripData> aList = new ArrayList<TripManager.TripData>();
		Cursor mCursor = getAllEntries();
		// On an empty table getCount is 0 and the loop never runs, giving an empty list in
		// newest-first order.
		mCursor.moveToFirst();
		for(int i=0; i<mCursor.getCount();i++){
			TripManager.TripData oneData = TripManager.TripData.CreateByCursor(mCursor);
			aList.add(oneData);
			mCursor.moveToNext();
		}		
		mCursor.close();
		return aList;
	}

	// Move cursor to specific DB entry, return the cursor
	public Cursor setCursorToTripData(long _rowIndex) throws SQLException {
		Cursor result = db.query(true, DATABASE_TABLE, new String[]{KEY_ID, KEY_PLAN_ID, KEY_FB_ID, KEY_PLAN_NAME, KEY_UPDATE_TIME, KEY_DOWNLOAD_TIME, KEY_PLAN_DETAIL, KEY_PLAN_TYPE}, KEY_ID + "=" + _rowIndex, null, null, null, null, null);
		
		// throw exception if no data found for specific index
		if ( ( result.getCount() == 0 ) || !result.moveToFirst() ) {
			result.close();
			throw new SQLException("No Trip data found for row: " + _rowIndex);
		}
		
		return result;

	}
	
	// Return data form specific DB entry
	public TripManager.TripData getTripData(long _rowIndex) throws SQLException {
		Cursor cursor = db.query(true, DATABASE_TABLE, new String[]{KEY_ID, KEY_PLAN_ID, KEY_FB_ID, KEY_PLAN_NAME, KEY_UPDATE_TIME, KEY_DOWNLOAD_TIME, KEY_PLAN_DETAIL, KEY_PLAN_TYPE}, KEY_ID + "=" + _rowIndex, null, null, null, null, null);
		
		// throw exception if no data found for specific index
		if ( ( cursor.getCount() == 0 ) || !cursor.moveToFirst() ) {
			cursor.close();
			throw new SQLException("No Trip data found for row: " + _rowIndex);
		}
		
		TripManager.TripData result = new TripManager.TripData();
		// These indexes count positions in the column list of the query above, where _id is 0.
		// Changing that list shifts every index.
		result.planId = cursor.getString(TRIP_PLAN_ID_COLUMN);
		result.userId = cursor.getString(TRIP_FB_ID_COLUMN);
		result.planName = cursor.getString(TRIP_PLAN_NAME_COLUMN);
		result.updateTime = cursor.getString(TRIP_UPDATE_COLUMN);
		result.downloadTime = cursor.getString(TRIP_DOWNLOAD_COLUMN);
		result.tripDetail = cursor.getString(TRIP_DETAIL_COLUMN);
		result.planType = cursor.getString(TRIP_TYPE_COLUMN);
		cursor.close();
		
		return result;
	}
	
	// Return an empty data object
	public TripManager.TripData getEntry(long _rowIndex) {		
		TripManager.TripData objectInstance = new TripManager.TripData();
		
		return objectInstance;
	}
	
	// Update a DB entry
	public int updateEntry(long _rowIndex, TripManager.TripData _data) {
		String where = KEY_ID + "=" + _rowIndex;
		ContentValues tripData = new ContentValues();
		tripData.put(KEY_PLAN_ID, _data.planId);
		tripData.put(KEY_FB_ID, _data.userId);
		tripData.put(KEY_PLAN_NAME, _data.planName);
		tripData.put(KEY_UPDATE_TIME, _data.updateTime);
		tripData.put(KEY_DOWNLOAD_TIME, _data.downloadTime);
		tripData.put(KEY_PLAN_DETAIL, _data.tripDetail);
		tripData.put(KEY_PLAN_TYPE, _data.planType);
		
		return db.update(DATABASE_TABLE, tripData, where, null);
	}
	
	public static void updateTripDetail(Context context, String mTripId, String mTripDetail){
		TripListDBAdapter listDbAdapter = new TripListDBAdapter(context);
		listDbAdapter = listDbAdapter.open();
		
		ContentValues update = new ContentValues();
		update.put(KEY_PLAN_DETAIL, mTripDetail);
		db.update(DATABASE_TABLE, update, KEY_PLAN_ID + "=?", new String[]{String.valueOf(mTripId)});
		
		listDbAdapter.close();
	}
	
	/**
	 * Database helper class creates and upgrades database if needed.
	 */
	private static class TripListDBOpenHelper extends SQLiteOpenHelper {

		public TripListDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		// Called when no database exists in disk and the helper class needs to create a new one.
		@Override
		public void onCreate(SQLiteDatabase _db) {
			_db.execSQL(DATABASE_CREATE);
		}
		
		private static final String DATABASE_CREATE =
				"CREATE TABLE " + DATABASE_TABLE + " (" +
				KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
				KEY_PLAN_ID + " TEXT," +
				KEY_FB_ID + " TEXT," +
				KEY_PLAN_NAME + " TEXT," +
				KEY_UPDATE_TIME + " TEXT," +
				KEY_DOWNLOAD_TIME + " TEXT," +
				KEY_PLAN_DETAIL + " TEXT," +
				KEY_PLAN_TYPE + " TEXT" +
				");";

		// Called when a database version migration is needed
		@Override
		public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {
			Log.w("TripListDBOpenHelper", "Upgrading from version " + _oldVersion + " to " + _newVersion + ", which will destroy all old data");
			// Any version change, up or down through this path, deletes all stored trips rather
			// than migrating them.
			_db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(_db);
		}
	}
}
