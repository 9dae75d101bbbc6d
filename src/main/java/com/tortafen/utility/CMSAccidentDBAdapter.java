package com.tortafen.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tortafen.model.navi.DT_AccidentProne;
import com.tortafen.model.navi.DT_Class;

import java.util.ArrayList;

/**
 * Keeps the last accident-prone road sections received, so they can be shown while offline.
 */
public class CMSAccidentDBAdapter {

    private static final String DATABASE_NAME = "cmsaccident.db";
    private static final String TABLE = "accident";
    private static final String[] COLUMNS = {"content", "city_id", "x", "y", "type", "road_id",
            "happen_time", "update_time", "road_name"};

    private static class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT,"
                    + " city_id INTEGER, x INTEGER, y INTEGER, type TEXT, road_id INTEGER, happen_time TEXT,"
                    + " update_time TEXT, road_name TEXT);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }

    private final OpenHelper helper;
    private SQLiteDatabase db;

    public CMSAccidentDBAdapter(Context context) {
        helper = new OpenHelper(context);
    }

    public CMSAccidentDBAdapter open() {
        db = helper.getWritableDatabase();
        return this;
    }

    public void close() {
        helper.close();
    }

    public void deleteAll() {
        db.delete(TABLE, null, null);
    }

    public long insertEntry(DT_AccidentProne data) {
        ContentValues values = new ContentValues();
        values.put("content", data.getContent());
        values.put("city_id", data.getCityID());
        values.put("x", data.getX());
        values.put("y", data.getY());
        values.put("type", data.getType());
        values.put("road_id", data.getRoadID());
        values.put("happen_time", data.getDC_HappenTime());
        values.put("update_time", data.getDC_UpdateTime());
        values.put("road_name", data.getRoadName());
        return db.insert(TABLE, null, values);
    }

    public Cursor getAllEntries() {
        return db.query(TABLE, COLUMNS, null, null, null, null, "_id");
    }

    /** Reads every row of the cursor from getAllEntries, then closes it. */
    public ArrayList<DT_Class> getAllEnterisList(Cursor cursor) {
        ArrayList<DT_Class> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                list.add(new DT_Class(cursor.getString(0), cursor.getInt(1), cursor.getLong(2), cursor.getLong(3),
                        cursor.getString(4), cursor.getInt(5), cursor.getString(6), cursor.getString(7),
                        cursor.getString(8)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
