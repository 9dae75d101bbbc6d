/*
 * Keeps received geo messages in a SQLite table and mirrors that table to a Big5 text list file
 * under the app's data path. Calls must run in order: open() gets the database, refills the table
 * from the list file, and sets the shared db handle used by every other method. close() writes the
 * table back to the file before closing the handle. The column-index constants match the
 * projection order that every query here uses, so a row can be read by position and turned into a
 * GeoMsgFileData.
 */
package com.tortafen.sms;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.tortafen.R;
import com.tortafen.model.GeoMsgFileData;
import com.tortafen.utility.DataDirectoryHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class SMSGeoMsgDBAdapter
{

    //////////////////////////////////////////////////////////////////////////////
    // Keys & Columns
    //////////////////////////////////////////////////////////////////////////////

    // Column Values
    public static final int FALSE = 0;
    /**
     * Stored in the is_deleted column; getAllNonDeletedEntries only returns rows holding FALSE.
     */
    public static final int TRUE = 1;

    // Keys
    public static final String KEY_ID = "_id";
    public static final String KEY_IS_DELETED = "is_deleted";
    public static final String KEY_USER_IMSI = "user_imei";
    public static final String KEY_SENDER_PHONE_NUM = "sender_phone_num";
    public static final String KEY_LAT = "lat";
    public static final String KEY_LON = "lon";
    public static final String KEY_MSG = "message";
    public static final String KEY_RECEIVE_TIME = "receive_time";

    // Columns
    public static final int IS_DELETED_COLUMN = 1;
    public static final int USER_IMEI_COLUMN = 2;
    public static final int SENDER_PHONE_NUM_COLUMN = 3;
    public static final int LAT_COLUMN = 4;
    public static final int LON_COLUMN = 5;
    public static final int MSG_COLUMN = 6;
    public static final int RECEIVE_TIME_COLUMN = 7;

    //////////////////////////////////////////////////////////////////////////////
    // Database Values
    //////////////////////////////////////////////////////////////////////////////

    private static final String DATABASE_NAME = "geoMsg.db";
    private static final String DATABASE_TABLE = "geoMsgFileData";

    /**
     * Raising this number makes the helper's onUpgrade drop and recreate the table on the next
     * open.
     */
    private static final int DATABASE_VERSION = 2;

    private static final String DATABASE_CREATE =
            "CREATE TABLE " + DATABASE_TABLE + " (" +
                    KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    KEY_IS_DELETED + " INTEGER," +
                    KEY_USER_IMSI + " TEXT," +
                    KEY_SENDER_PHONE_NUM + " TEXT," +
                    KEY_LAT + " REAL," +
                    KEY_LON + " REAL," +
                    KEY_MSG + " TEXT," +
                    KEY_RECEIVE_TIME + " LONG" +
                    ");";

    private final Context context;

    private SMSDBOpenHelper dbHelper;
    private SQLiteDatabase db;

    public SMSGeoMsgDBAdapter(Context _context)
    {
        context = _context;

        // The folder is created before the helper, which does not touch the database file until
        // open() asks for it.
        checkFolderIsExist();
        
        dbHelper = new SMSDBOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Because getWritableDatabase runs onCreate or onUpgrade before importFromFile, a table
     * emptied by an upgrade is refilled from the list file when that file exists.
     */
    public SMSGeoMsgDBAdapter open() throws SQLException
    {
    	try
    	{
    		db = dbHelper.getWritableDatabase();
    		importFromFile();
    	}
    	catch (SQLiteException ex)
    	{
            // On SQLiteException the adapter falls back to the readable handle, and the file
            // import is skipped.
            db = dbHelper.getReadableDatabase();
    	}
    	
        return this;
    }

    public void close()
    {
    	// The dump must come first because it queries through db, which is unusable after close().
    	dumpToFile();
        db.close();
    }
    
    
    private void checkFolderIsExist(){
    	String geoMsgFolderPath = DataDirectoryHelper.GetNaviKingUserDataPath();
		File oFile = new File(geoMsgFolderPath); 
		// mkdirs also creates any missing parent directories; its result is not checked.
		if(!oFile.exists())
			oFile.mkdirs();
    }
    
    /**
     * Rewrites the whole file from the table, newest receive_time first, using each record's
     * print() text. An empty table leaves a file holding only one newline. The rows go to a
     * temporary file that replaces the list file only after a complete write.
     */
    private void dumpToFile(){
    	try{
    		String sPath = DataDirectoryHelper.GetDataPath() + context.getString(R.string.app_geomsglist_path);
    		File tmpFile = new File(sPath + ".tmp");
    		BufferedWriter oWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmpFile), "BIG5"));
    		
    		Cursor oCursor = getAllEntries();
    		long nRowIndex;
    		GeoMsgFileData oGeoMsgFileData;
    		if (oCursor.moveToFirst())
            {
                do
                {
                	// Only the _id is taken from this cursor; the whole row is then fetched again
                	// by getGeoMsgFileData, one extra query per row.
                	nRowIndex = oCursor.getLong(oCursor.getColumnIndex(SMSGeoMsgDBAdapter.KEY_ID));
                	oGeoMsgFileData = getGeoMsgFileData(nRowIndex);
                	oWriter.write(oGeoMsgFileData.print());
                }
                while (oCursor.moveToNext());
            }
    		oCursor.close();
    		// Written after all records, so an empty table still yields a file holding one
    		// newline.
    		oWriter.newLine();
    		oWriter.close();
    		// If the rename fails, the temporary file is deleted and the previous list file stays
    		// in place.
    		if(!tmpFile.renameTo(new File(sPath)))
    			tmpFile.delete();
    	}
    	catch(Exception ex){ex.printStackTrace();}
    }
    
    private void importFromFile(){
    	BufferedReader oReader = null;
    	try{
    		// Matches the seven non-id fields a GeoMsgFileData is built from; lines beyond the
    		// seventh in a record are ignored.
    		final int nColumns = 7;
    		oReader = new BufferedReader(new InputStreamReader(new FileInputStream(DataDirectoryHelper.GetDataPath()
    				+ context.getString(R.string.app_geomsglist_path)), "BIG5"));
    		String strLine;
    		int nIndex = 0;
    		String[] pstrData = new String[nColumns];
    		ArrayList<GeoMsgFileData> aGeoMsgFileData = new ArrayList<GeoMsgFileData>();
    		// The table is emptied only after the whole file is read, so a missing file or a read
    		// error leaves the existing rows alone.
    		while((strLine = oReader.readLine()) != null){
    			// A "**End**" line closes a record: the collected lines become one entry and the
    			// slot index goes back to 0. For example, two blocks of seven lines, each followed
    			// by "**End**", give two entries. Lines after the last marker are dropped.
    			if(strLine.equals("**End**")){
    				nIndex = 0;
    				aGeoMsgFileData.add(new GeoMsgFileData(pstrData));
    				continue;
    			}
    			
    			if(nIndex < nColumns)
    				pstrData[nIndex++] = strLine;
    		}
    		oReader.close();
    		// The reset sequence in removeAllEntries makes the reimported rows take ids counting
    		// up from 1 in file order.
    		removeAllEntries();
    		
    		for(int idx = 0;idx < aGeoMsgFileData.size();idx++){
    			insertEntry(aGeoMsgFileData.get(idx));
    		}
    	}
    	catch(Exception ex){}
    	finally{
    		if(oReader != null)
    			try{ oReader.close(); }catch(Exception ex){}
    	}
    }

    /**
     * The _id is not taken from the data, so each call adds a new row; SQLiteDatabase.insert
     * returns the new row id, or -1 on error.
     */
    public long insertEntry(GeoMsgFileData _data)
    {
        ContentValues values = new ContentValues();

        values.put(KEY_IS_DELETED, _data.getIsDeleted());
        values.put(KEY_USER_IMSI, _data.getIMSI());
        values.put(KEY_SENDER_PHONE_NUM, _data.getSenderPhoneNum());
        values.put(KEY_LAT, _data.getLat());
        values.put(KEY_LON, _data.getLon());
        values.put(KEY_MSG, _data.getMsg());
        values.put(KEY_RECEIVE_TIME, _data.getReceiveTime());
        
        return db.insert(DATABASE_TABLE, null, values);
    }
    
    public boolean removeEntry(long _rowIndex)
    {
        // Removes the row itself rather than setting is_deleted; true only when a row with that id
        // existed.
        return db.delete(DATABASE_TABLE, KEY_ID + "=" + _rowIndex, null) > 0;
    }
    
    public void removeAllEntries()
    {
    	db.delete(DATABASE_TABLE, null, null);
    	// Deleting the table's sqlite_sequence row resets the AUTOINCREMENT counter, so the next
    	// insert gets id 1.
    	db.execSQL("DELETE FROM sqlite_sequence WHERE name = '" + DATABASE_TABLE + "'");
    }
    
    public Cursor getAllEntries()
    {
        // Newest receive_time first; dumpToFile relies on this order for the file.
        return db.query(DATABASE_TABLE, new String[] {KEY_ID, KEY_IS_DELETED, KEY_USER_IMSI, KEY_SENDER_PHONE_NUM, KEY_LAT, KEY_LON, KEY_MSG, KEY_RECEIVE_TIME},
        		null, null, null, null, KEY_RECEIVE_TIME + " DESC");
    }
    
    public Cursor getAllNonDeletedEntries(){
    	// Rows whose is_deleted holds TRUE, or any value other than 0, are left out.
    	return db.query(DATABASE_TABLE, new String[] {KEY_ID, KEY_IS_DELETED, KEY_USER_IMSI, KEY_SENDER_PHONE_NUM, KEY_LAT, KEY_LON, KEY_MSG, KEY_RECEIVE_TIME},
        		KEY_IS_DELETED + "=" + FALSE, null, null, null, KEY_RECEIVE_TIME + " DESC");
    }

    /**
     * Returns a cursor already positioned on the matching row, and the caller must close it; a
     * missing id closes the cursor and throws SQLException.
     */
    public Cursor setCursorToGeoMsgFileData(long _rowIndex) throws SQLException
    {
    	Cursor oCursor = db.query(true, DATABASE_TABLE, new String[] {KEY_ID, KEY_IS_DELETED, KEY_USER_IMSI, KEY_SENDER_PHONE_NUM, KEY_LAT, KEY_LON, KEY_MSG, KEY_RECEIVE_TIME},
        		KEY_ID + "=" + _rowIndex, null, null, null, null, null);

        if ((oCursor.getCount() == 0) || !oCursor.moveToFirst())
        {
            oCursor.close();
            throw new SQLException("No Geo Msg file data found for row: " + _rowIndex);
        }

        return oCursor;
    }

    /**
     * Reads the row by the column-index constants, which fit only because this query uses the
     * shared projection order; the cursor is closed before returning.
     */
    public GeoMsgFileData getGeoMsgFileData(long _rowIndex) throws SQLException
    {
        Cursor oCursor = db.query(true, DATABASE_TABLE, new String[] {KEY_ID, KEY_IS_DELETED, KEY_USER_IMSI, KEY_SENDER_PHONE_NUM, KEY_LAT, KEY_LON, KEY_MSG, KEY_RECEIVE_TIME},
        		KEY_ID + "=" + _rowIndex, null, null, null, null, null);

        if ((oCursor.getCount() == 0) || !oCursor.moveToFirst())
        {
            oCursor.close();
            throw new SQLException("No Geo Msg file data found for row: " + _rowIndex);
        }

        GeoMsgFileData result = new GeoMsgFileData(
        		oCursor.getInt(SMSGeoMsgDBAdapter.IS_DELETED_COLUMN),
        		oCursor.getString(SMSGeoMsgDBAdapter.USER_IMEI_COLUMN),
        		oCursor.getString(SMSGeoMsgDBAdapter.SENDER_PHONE_NUM_COLUMN),
        		oCursor.getFloat(SMSGeoMsgDBAdapter.LAT_COLUMN),
        		oCursor.getFloat(SMSGeoMsgDBAdapter.LON_COLUMN),
        		oCursor.getString(SMSGeoMsgDBAdapter.MSG_COLUMN),
        		oCursor.getLong(SMSGeoMsgDBAdapter.RECEIVE_TIME_COLUMN)
        );
        
        oCursor.close();

        return result;
    }
    
    public GeoMsgFileData getEntry(long _rowIndex)
    {
    	GeoMsgFileData entry = new GeoMsgFileData();

        return entry;
    }

    /**
     * Overwrites all seven data columns; returns the number of rows changed, which is 0 when no
     * row has that id.
     */
    public int updateEntry(long _rowIndex, GeoMsgFileData _data)
    {
        String where = KEY_ID + "=" + _rowIndex;
        ContentValues values = new ContentValues();
        
        values.put(KEY_IS_DELETED, _data.getIsDeleted());
        values.put(KEY_USER_IMSI, _data.getIMSI());
        values.put(KEY_SENDER_PHONE_NUM, _data.getSenderPhoneNum());
        values.put(KEY_LAT, _data.getLat());
        values.put(KEY_LON, _data.getLon());
        values.put(KEY_MSG, _data.getMsg());
        values.put(KEY_RECEIVE_TIME, _data.getReceiveTime());

        return db.update(DATABASE_TABLE, values, where, null);
    }

    /**
     * Used only by the adapter; the constructor holds a single instance created with this file's
     * name and version.
     */
    private static class SMSDBOpenHelper extends SQLiteOpenHelper
    {

        public SMSDBOpenHelper(Context context, String name,
                               SQLiteDatabase.CursorFactory factory, int version)
        {
            super(context, name, factory, version);
        }

        // Called when no database exists in disk and the helper class needs
        // to create a new one.
        @Override
        public void onCreate(SQLiteDatabase _db)
        {
            _db.execSQL(DATABASE_CREATE);
        }

        // Called when there is a database version mismatch meaning that
        // the version of the database on disk needs to be upgraded to
        // the current version.
        @Override
        public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion)
        {
            // Log the version upgrade.
            Log.w("GeoMsgFileDBAdapter", "Upgrading from version " +
                    _oldVersion + " to " +
                    _newVersion + ", which will destroy all old data");

            // The simplest case is to drop the old table and create a new one.
            _db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            // Create a new one.
            onCreate(_db);
        }
    }
}
