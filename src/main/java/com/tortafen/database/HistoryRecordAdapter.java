/*
 * Stores history records (named places with a position and metadata) in a SQLite table, through an
 * open helper that puts the database file in the user data folder. It uses the inherited database
 * and context fields. The class supplies the helper and table name, reports 200 as its maximum
 * item count, and adds lookup and deletion by poi_name. The schema is at version 2: upgrading from
 * 1 adds the newer columns, and any other upgrade drops and recreates the table.
 */
package com.tortafen.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DataDirectoryHelper;

public class HistoryRecordAdapter extends BaseDbAdapter {

    /**
     * Static and set only by the first constructor call, so every adapter in the process uses the
     * folder from the first context. The helper joins it to dbName by plain concatenation, so any
     * path separator has to come from the folder string.
     */
    private static String dbDirectory;
    /**
     * Only reported through getMaxItemCount; nothing in this class trims rows itself.
     */
    private final int maxItemCount = 200;
    private DatabaseHelper helper;

    public HistoryRecordAdapter(Context context, String dbName) {
        this.context = context;
        if (dbDirectory == null) {
            dbDirectory = DataDirectoryHelper.getUserDataFolderPath(context);
        }
        // 2 is the schema version; opening a file at an older version runs onUpgrade.
        helper = new DatabaseHelper(this.context, dbName, null, 2);
    }

    public HistoryRecordAdapter(Context context) {
        this(context, "HistoryRecord.db");
    }

    @Override
    public <T> SQLiteOpenHelper getHelper() {
        return helper;
    }

    public boolean existsByName(String name) {
        // The name goes into the WHERE clause as a quoted literal after escapeSql, not through
        // selection arguments.
        String where = "poi_name" + " = " + "'" + AppUtils.SqlStringUtils.escapeSql(name) + "'";
        boolean isExist = false;
        // Distinct query over all columns; only the number of matching rows is used.
        Cursor c = database.query(true, getTableName(), null, where, null, null, null, null, null);
        try {
            if (c.getCount() > 0) {
                isExist = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return isExist;
    }

    public boolean deleteByName(String name) {
        String where = "poi_name" + " = " + "'" + AppUtils.SqlStringUtils.escapeSql(name) + "'";
        boolean isDel = false;
        Cursor c = database.query(true, getTableName(), null, where, null, null, null, null, null);
        try {
            // Only the first matching row is deleted
            if (c.moveToNext()) {
                // With a null projection the columns come back in CREATE TABLE order, so column 0
                // is _id. For example, if rows 3 and 7 are both named Home, only the first one
                // returned is deleted and existsByName still returns true.
                int count = database.delete(getTableName(), "_id=" + c.getString(0), null);
                isDel = count > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return isDel;
    }

    @Override
    public int getMaxItemCount() {
        return maxItemCount;
    }

    @Override
    public String getTableName() {
        return "HistoryRecord";
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, dbDirectory + dbName, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE HistoryRecord (_id INTEGER PRIMARY KEY AUTOINCREMENT,poi_name TEXT,poi_image_id INTEGER,poi_image_name TEXT,poi_photo_path TEXT,category_name TEXT,phone_number TEXT,location TEXT,lat REAL,lon REAL,buffer_string TEXT,buffer_index INTEGER,basic_option INTEGER,extra_option INTEGER,region TEXT,create_time LONG,use_frequency INTEGER,CRoad INTEGER,UUID TEXT,server_update_time INTEGER,UpdateTime INTEGER,version INTEGER,Tags TEXT);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            Log.w("AllHistoryDBAdapter", "Upgrading from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
            // Only the exact step from 1 to 2 keeps data. Any other pair, such as 2 to 3, takes
            // the else branch and loses every row.
            if (oldVersion == 1 && newVersion == 2) {
                upgradeFromFiveToSix(db);
            } else {
                db.execSQL("DROP TABLE IF EXISTS HistoryRecord");
                onCreate(db);
            }
        }

        void upgradeFromFiveToSix(SQLiteDatabase db) {
            Log.w("AllHistoryDBAdapter", "execute upgradeFromFiveToSix()");
            // Each ALTER adds one of the last five columns of the current CREATE TABLE, so an
            // upgraded table ends with the same column names as a new one.
            db.execSQL("ALTER TABLE HistoryRecord ADD COLUMN UUID INTEGER");
            db.execSQL("ALTER TABLE HistoryRecord ADD COLUMN server_update_time INTEGER");
            db.execSQL("ALTER TABLE HistoryRecord ADD COLUMN UpdateTime INTEGER");
            db.execSQL("ALTER TABLE HistoryRecord ADD COLUMN version INTEGER");
            db.execSQL("ALTER TABLE HistoryRecord ADD COLUMN Tags TEXT");
        }
    }
}
