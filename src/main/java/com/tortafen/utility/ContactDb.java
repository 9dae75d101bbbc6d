/*
 * Stores a local copy of contacts in the SQLite table contactList inside contactList.db, schema
 * version 2. Callers pair open and close calls, which are reference-counted so that only the first
 * open gets the database and only the last close releases it. Rows are written with insertContact,
 * usually between beginTransaction and endTransaction, and read back either in full or by a
 * case-insensitive name substring. Rows are returned as RouteQuery lists. A static search mode,
 * shared by every instance, decides whether name search runs at all.
 */
package com.tortafen.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.tortafen.model.RouteQuery;
import com.tortafen.naviking.std.R;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class ContactDb {

    public static final String[] PROJECTION_BASIC = new String[] { "_id",
            "name", "number" };

    public static final String[] PROJECTION_FULL = new String[] { "_id",
            "name", "number", "data" };

    private Context context;
    private ContactDbHelper dbHelper;
    private SQLiteDatabase database;
    /**
     * Counts nested open calls, so several users can share one database handle.
     */
    private AtomicInteger openCount = new AtomicInteger();

    private static int searchMode = 0;

    private static class ContactDbHelper extends SQLiteOpenHelper {

        public ContactDbHelper(Context context, final String dbName,
                               SQLiteDatabase.CursorFactory factory, int version) {
            super(context, dbName, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE contactList ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "name TEXT,number TEXT,data TEXT,contact_id LONG);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops the table and recreates it empty; stored contacts must be
            // re-imported afterwards.
            Log.w("ContactDBOpenHelper", "Upgrading from version " + oldVersion
                    + " to " + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS contactList");
            onCreate(db);
        }

    }

    public ContactDb(Context context) {
        this.context = context;
        this.dbHelper = new ContactDbHelper(this.context, "contactList.db",
                null, 2);
    }

    private boolean incrementOpenCount() {
        return openCount.incrementAndGet() == 1;
    }

    private boolean decrementOpenCount() {
        return openCount.decrementAndGet() == 0;
    }

    public synchronized void close() {
        if (decrementOpenCount()) {

            if (database != null) {
                database.close();
            }
        }

    }

    public synchronized void open() {
        if (incrementOpenCount()) {

            try {
                // Falls back to a read-only handle if a writable one cannot be obtained; later
                // inserts and deletes then need a writable handle to succeed.
                database = dbHelper.getWritableDatabase();
            } catch (SQLiteException e) {
                database = dbHelper.getReadableDatabase();
            }
        }
    }

    public void setSearchMode(int mode) {
        // The field is static, so setting the mode on one instance changes it for every ContactDb.
        ContactDb.searchMode = mode;
    }

    public int getSearchMode() {
        return searchMode;
    }

    public void deleteAll() {
        database.delete("contactList", null, null);
        // Clearing the sqlite_sequence row makes AUTOINCREMENT ids start again from 1 after a full
        // delete.
        database.execSQL("delete from sqlite_sequence where name = 'contactList'");
    }

    public Cursor queryAll() {
        return database.query("contactList", null, null, null, null, null,
                "name ASC", null);
    }

    /**
     * Inserts a contact row; a null name is stored as the undefined-name
     * string and a null number as an empty string.
     */
    public long insertContact(String boundName, String phone,
                              String address, long contactId) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("name", boundName == null ? context.getString(R.string.info_undefine_name) : boundName);
        initialValues.put("number", phone == null ? "" : phone);
        initialValues.put("data", address);
        initialValues.put("contact_id", contactId);
        return database.insert("contactList", null, initialValues);
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void endTransaction() {
        // Always marks the transaction successful before ending it, so every begin and end pair
        // commits; this class offers no rollback path.
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public Cursor queryByName(String keyword) {

        // An empty or null keyword returns null rather than an empty cursor, and callers must
        // check for it.
        if (keyword == null || keyword.isEmpty()) {
            return null;
        }

        keyword = escapeLikePattern(keyword);
        // ESCAPE '!' matches escapeLikePattern. SQLite's NOCASE folds only ASCII letters, so
        // Chinese names match exactly.
        String mSelectionClause = "name LIKE ?"+" COLLATE NOCASE"+" ESCAPE '!'";
        Cursor c = null;

        try
        {
            c = database.query("contactList", new String[]{"_id", "name",
                    "number", "data", "contact_id"}, mSelectionClause,
                    new String[]{"%" + keyword + "%"},
                    null, null, "name ASC", null);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Null when the query throws SQLException.
        return c;

    }

    private String escapeLikePattern ( String s ) {
        // '!' is escaped first so the escapes added afterwards are not doubled. For example, "a_b"
        // becomes "a!_b" and is searched as "%a!_b%".
        s = s.replace("!", "!!").replace("%", "!%").replace("_", "!_").replace("'", "!'");
        return s;
    }

    /**
     * Retuns all contacts from Contactlist.db
     *
     * @return arraylist of contacts
     */
    public ArrayList<RouteQuery> getAllContacts() {

        Cursor cursor = this.queryAll();
        ArrayList<RouteQuery> RouteQueryList = new ArrayList<RouteQuery>();
        // queryAll selects every column in creation order: 1 is name, 2 is number, 3 is data and 4
        // is contact_id. Column 2 goes into the address list and column 3 into the notes list.
        while (cursor.moveToNext()) {

            ArrayList<String> sNotes = new ArrayList<String>();
            ArrayList<String> sAddress = new ArrayList<String>();
            sAddress.add(cursor.getString(2));
            sNotes.add(cursor.getString(3));
            long contactId = cursor.getLong(4);
            RouteQueryList.add(new RouteQuery(cursor.getString(1), sAddress, sNotes, "0km", contactId));

        }

        cursor.close();

        return RouteQueryList;
    }

    /**
     * Return the details of a contact name
     *
     * @param keyword
     *            name to search from db
     * @return arraylist of matched contacts
     */
    public ArrayList<RouteQuery> getContactsByName(String keyword) {

        // Only mode 2 performs a search; every other mode returns null.
        if(!(ContactDb.searchMode==0)){
            if(ContactDb.searchMode==2) {
                Cursor cursor = this.queryByName(keyword);
                if (cursor == null) {
                    return null;
                }

                ArrayList<RouteQuery> RouteQueryList = new ArrayList<RouteQuery>();

                while (cursor.moveToNext()) {

                    ArrayList<String> sNotes = new ArrayList<String>();
                    ArrayList<String> sAddress = new ArrayList<String>();
                    sAddress.add(cursor.getString(2));
                    long contactId = cursor.getLong(4);
                    sNotes.add(cursor.getString(3));

                    RouteQueryList.add(new RouteQuery(cursor.getString(1), sAddress, sNotes, "", contactId));

                }

                cursor.close();

                return RouteQueryList;
            }
        }
        return null;
    }
}
