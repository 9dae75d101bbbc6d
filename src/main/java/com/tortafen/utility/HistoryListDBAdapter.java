package com.tortafen.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.tortafen.model.POIData;

import static com.tortafen.utility.FavListDBAdapter.*;

/**
 * The list of viewed places, newest first, in the columns of the favourite list (FavListDBAdapter).
 * Adding a place that is already listed by name moves it to the top; the oldest places beyond
 * MAX_COUNT are dropped.
 */
public class HistoryListDBAdapter {

    private static final String DATABASE_NAME = "historylist.db";
    private static final String DATABASE_TABLE = "historyList";
    private static final int DATABASE_VERSION = 1;
    static final int MAX_COUNT = 100;

    private static final String[] COLUMNS = {KEY_ID, KEY_POI_NAME, KEY_POI_IMAGE_ID, KEY_POI_IMAGE_NAME,
            KEY_POI_PHOTO_PATH, KEY_CATEGORY_NAME, KEY_PHONE_NUMBER, KEY_LOCATION, KEY_LAT, KEY_LON,
            KEY_BUFFER_STRING, KEY_BUFFER_INDEX, KEY_BASIC_OPTION, KEY_EXTRA_OPTION, KEY_REGION, KEY_TIME,
            KEY_FREQUENCY, KEY_ROAD_ID};

    private static class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + DATABASE_TABLE + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + KEY_POI_NAME + " TEXT," + KEY_POI_IMAGE_ID + " INTEGER," + KEY_POI_IMAGE_NAME + " TEXT,"
                    + KEY_POI_PHOTO_PATH + " TEXT," + KEY_CATEGORY_NAME + " TEXT," + KEY_PHONE_NUMBER + " TEXT,"
                    + KEY_LOCATION + " TEXT," + KEY_LAT + " REAL," + KEY_LON + " REAL," + KEY_BUFFER_STRING + " TEXT,"
                    + KEY_BUFFER_INDEX + " INTEGER," + KEY_BASIC_OPTION + " INTEGER," + KEY_EXTRA_OPTION + " INTEGER,"
                    + KEY_REGION + " TEXT," + KEY_TIME + " LONG," + KEY_FREQUENCY + " INTEGER," + KEY_ROAD_ID + " INTEGER);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(db);
        }
    }

    private final OpenHelper dbHelper;
    private SQLiteDatabase db;

    public HistoryListDBAdapter(Context context) {
        dbHelper = new OpenHelper(context);
    }

    public HistoryListDBAdapter open() throws SQLException {
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            db = dbHelper.getReadableDatabase();
        }
        return this;
    }

    public void close() {
        dbHelper.close();
    }

    public long insertEntry(POIData data) {
        if (data == null || data.poiName == null) {
            return -1;
        }
        db.delete(DATABASE_TABLE, KEY_POI_NAME + "=?", new String[]{data.poiName});
        long rowId = db.insert(DATABASE_TABLE, null, toValues(data));
        db.delete(DATABASE_TABLE, KEY_ID + " NOT IN (SELECT " + KEY_ID + " FROM " + DATABASE_TABLE
                + " ORDER BY " + KEY_ID + " DESC LIMIT ?)", new String[]{String.valueOf(MAX_COUNT)});
        return rowId;
    }

    public boolean removeEntry(long rowIndex) {
        return db.delete(DATABASE_TABLE, KEY_ID + "=?", new String[]{String.valueOf(rowIndex)}) > 0;
    }

    public void removeAllEntries() {
        db.delete(DATABASE_TABLE, null, null);
    }

    public int updateEntry(long rowIndex, POIData data) {
        return db.update(DATABASE_TABLE, toValues(data), KEY_ID + "=?", new String[]{String.valueOf(rowIndex)});
    }

    /** All places, newest first; column 0 is the row id. */
    public Cursor getAllEntries() {
        return db.query(DATABASE_TABLE, COLUMNS, null, null, null, null, KEY_ID + " DESC");
    }

    public POIData getPOIData(long rowIndex) throws SQLException {
        Cursor cursor = db.query(DATABASE_TABLE, COLUMNS, KEY_ID + "=?",
                new String[]{String.valueOf(rowIndex)}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                throw new SQLException("No POI data found for row: " + rowIndex);
            }
            return getPOIData(cursor);
        } finally {
            cursor.close();
        }
    }

    public POIData getPOIData(Cursor cursor) {
        POIData poiData = new POIData();
        poiData.poiName = cursor.getString(POI_NAME_COLUMN);
        poiData.poiImageId = cursor.getInt(POI_IMAGE_ID_COLUMN);
        poiData.poiImageName = cursor.getString(POI_IMAGE_NAME_COLUMN);
        poiData.poiPhotoPath = cursor.getString(POI_PHOTO_PATH_COLUMN);
        poiData.categoryName = cursor.getString(CATEGORY_NAME_COLUMN);
        poiData.phoneNumber = cursor.getString(PHONE_NUMBER_COLUMN);
        poiData.location = cursor.getString(LOCATION_COLUMN);
        poiData.lat = cursor.getDouble(LAT_COLUMN);
        poiData.lon = cursor.getDouble(LON_COLUMN);
        poiData.bufferString = cursor.getString(BUFFER_STRING_COLUMN);
        poiData.bufferIndex = cursor.getInt(BUFFER_INDEX_COLUMN);
        poiData.basicOption = cursor.getInt(BASIC_OPTION_COLUMN);
        poiData.extraOption = cursor.getInt(EXTRA_OPTION_COLUMN);
        poiData.region = cursor.getString(REGION_COLUMN);
        poiData.createTime = cursor.getLong(TIME_COLUMN);
        poiData.useFrequency = cursor.getInt(FREQUENCY_COLUMN);
        poiData.road_id = cursor.getInt(ROAD_ID_COLUMN);
        return poiData;
    }

    private static ContentValues toValues(POIData data) {
        ContentValues values = new ContentValues();
        values.put(KEY_POI_NAME, data.poiName);
        values.put(KEY_POI_IMAGE_ID, data.poiImageId);
        values.put(KEY_POI_IMAGE_NAME, data.poiImageName);
        values.put(KEY_POI_PHOTO_PATH, data.poiPhotoPath);
        values.put(KEY_CATEGORY_NAME, data.categoryName);
        values.put(KEY_PHONE_NUMBER, data.phoneNumber);
        values.put(KEY_LOCATION, data.location);
        values.put(KEY_LAT, data.lat);
        values.put(KEY_LON, data.lon);
        values.put(KEY_BUFFER_STRING, data.bufferString);
        values.put(KEY_BUFFER_INDEX, data.bufferIndex);
        values.put(KEY_BASIC_OPTION, data.basicOption);
        values.put(KEY_EXTRA_OPTION, data.extraOption);
        values.put(KEY_REGION, data.region);
        values.put(KEY_TIME, data.createTime);
        values.put(KEY_FREQUENCY, data.useFrequency);
        values.put(KEY_ROAD_ID, data.road_id);
        return values;
    }
}
