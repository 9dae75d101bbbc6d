/*
 * Keeps a list of SmsFileData records in a SQLite table that is rebuilt from, and written back to,
 * a BIG5 text list file in the app data directory. open() gets the database and, through
 * importFromFile and copyFile, replaces the table's rows with the file's records, first moving an
 * older list file to the newer path when only the old one exists. Callers then read and change
 * rows through the query, insert, update and remove methods, all of which need the db field that
 * open sets. close() writes every row back to the list file with dumpToFile before closing the
 * database, and the next open() rebuilds the table from that file.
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
import com.tortafen.model.SmsFileData;
import com.tortafen.utility.DataDirectoryHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class SMSFileDBAdapter 
{



	/**
	 * Values stored in is_deleted; getAllNonDeletedEntries keeps only rows equal to FALSE (0).
	 */
	public static final int TRUE = 1;
	public static final int FALSE = 0;

	
	private static final String DATABASE_NAME = "sms.db";
	private static final String DATABASE_TABLE = "smsFileData";
	private static final int DATABASE_VERSION = 1;
	
	public static final String KEY_ID = "_id";
	public static final String KEY_IS_DELETED = "is_deleted";
	public static final String KEY_SENDER_PHONE_NUM = "sender_phone_num";
	public static final String KEY_POI_NAME = "poi_name";
	public static final String KEY_POI_ADDRESS = "poi_address";
	public static final String KEY_POI_PHONE = "poi_phone";
	public static final String KEY_LAT = "lat";
	public static final String KEY_LON = "lon";
	public static final String KEY_DATA_TYPE = "data_type";
	public static final String KEY_RECEIVE_TIME = "receive_time";
	
	/**
	 * Cursor indices into the ten-column projection used by every query here, with _id at index 0;
	 * getDataByTel passes a null projection and gets the same order only because DATABASE_CREATE
	 * declares the columns in this order.
	 */
	public static final int IS_DELETED_COLUMN = 1;
	public static final int SENDER_PHONE_NUM_COLUMN = 2;
	public static final int POI_NAME_COLUMN = 3;
	public static final int POI_ADDRESS_COLUMN = 4;
	public static final int POI_PHONE_COLUMN = 5;
	public static final int LAT_COLUMN = 6;
	public static final int LON_COLUMN = 7;
	public static final int DATA_TYPE_COLUMN = 8;
	public static final int RECEIVE_TIME_COLUMN = 9;
	
	/**
	 * AUTOINCREMENT makes SQLite track the last id in sqlite_sequence, which removeAllEntries
	 * resets. receive_time is declared LONG, which SQLite's affinity rules treat as NUMERIC, so
	 * whole-number times are still stored as integers.
	 */
	private static final String DATABASE_CREATE =  
		"CREATE TABLE " + DATABASE_TABLE + " ("
		+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
		+ KEY_IS_DELETED + " INTEGER,"
		+ KEY_SENDER_PHONE_NUM + " TEXT,"
		+ KEY_POI_NAME + " TEXT,"
		+ KEY_POI_ADDRESS + " TEXT,"
		+ KEY_POI_PHONE + " TEXT,"
		+ KEY_LAT + " REAL," 
		+ KEY_LON + " REAL,"
		+ KEY_DATA_TYPE + " INTEGER,"
	    + KEY_RECEIVE_TIME + " LONG);";
	
	
	private final Context context;
	private SMSDBOpenHelper dbHelper;
	private SQLiteDatabase db;
	
	
	public SMSFileDBAdapter(Context _context)
	{
		this.context = _context;
		dbHelper = new SMSDBOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Must run before any other method, since every query uses db. If the writable open throws
	 * SQLiteException, the read-only fallback skips importFromFile, so the table keeps its stored
	 * rows. Returns this so a call can be chained onto the constructor.
	 */
	public SMSFileDBAdapter open() throws SQLException
	{
		try
		{
			db = dbHelper.getWritableDatabase();
			importFromFile();
		}
		catch (SQLiteException ex)
		{
			db = dbHelper.getReadableDatabase();
		}
		
		return this;
	}
	
	/**
	 * dumpToFile runs first because it queries db; closing first would make the dump fail
	 * silently. Needs a prior open, since db is null until then.
	 */
	public void close()
	{
		dumpToFile();
		db.close();
	}
	
	private void dumpToFile()
	{
		try
		{
			// Rows go to a temporary file that replaces the list file only after a complete
			// write. The BIG5 charset must match the one importFromFile reads with.
			String sPath = DataDirectoryHelper.GetDataPath() + 
					context.getString(R.string.app_poisharelist_newpath);
			File tmpFile = new File(sPath + ".tmp");
			BufferedWriter mWriter = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(tmpFile), "BIG5"));
			
			// Rows come out newest first (receive_time DESC), so the file and the ids given on the
			// next import follow that order; each row is then loaded again by id through
			// getSmsFileData.
			Cursor cursor = getAllEntries();
			if (cursor.moveToFirst())
			{
				do
				{
					long id = cursor.getLong(cursor.getColumnIndex(KEY_ID));
					SmsFileData smsData = getSmsFileData(id);
					mWriter.write(smsData.print());
				}
				while (cursor.moveToNext());
			}
			cursor.close();
	
			mWriter.newLine();
			mWriter.close();
			// If the rename fails, the temporary file is removed and the previous list file stays
			// as it was.
			if (!tmpFile.renameTo(new File(sPath)))
			{
				tmpFile.delete();
			}
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Reads records of up to nine lines, each closed by a "**End**" line; lines past the ninth are
	 * ignored, and lines after the last "**End**" never form a record. stringArray is reused
	 * without clearing, so a record shorter than nine lines keeps the later slots of the record
	 * before it.
	 */
	private void importFromFile()
	{
		try
		{
			copyFile();
			// A missing list file throws here and the exception is swallowed, so the database
			// keeps whatever rows it already held.
			BufferedReader mReader = new BufferedReader(new InputStreamReader(
					new FileInputStream(DataDirectoryHelper.GetDataPath() + 
							context.getString(R.string.app_poisharelist_newpath)), "BIG5"));
			
			// The table is emptied and refilled only after the whole file is read, so an
			// exception while reading leaves the table as it was.
			int nIndex = 0;
			String strLine;
			String[] stringArray = new String[9];
			ArrayList<SmsFileData> poiShareList = new ArrayList<SmsFileData>();
			
			while ((strLine = mReader.readLine()) != null)
			{
				if (strLine.equals("**End**"))
				{
					poiShareList.add(new SmsFileData(stringArray));
					nIndex = 0;
					continue;
				}
						
				if (nIndex < 9)
				{
					stringArray[nIndex++] = strLine; 
				}
			}
			mReader.close();
			// removeAllEntries also resets sqlite_sequence, so the reloaded rows get _id 1, 2, 3
			// in file order; after a dump, id 1 is the newest entry.
			removeAllEntries();
			
			for (int i = 0; i < poiShareList.size(); ++i)
			{
				insertEntry(poiShareList.get(i));
			}
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * One-time migration: only when the new-path file is absent and the old one exists, the old
	 * file is copied line by line in BIG5 (each line ends with a newline, the last included) and
	 * then deleted. The user-data directory is created first.
	 */
	private void copyFile() throws IOException
	{
		String sOldFilePath = DataDirectoryHelper.GetDataPath() + context.getString(R.string.app_poisharelist_path);
		String sNewFilepath = DataDirectoryHelper.GetDataPath() + context.getString(R.string.app_poisharelist_newpath);
		String sDirPath = DataDirectoryHelper.GetNaviKingUserDataPath();
		
		File oldFile = new File(sOldFilePath);
		File newFile = new File(sNewFilepath);
		File dir = new File(sDirPath);
		
		String strLine;
		
		if (!dir.exists())
		{
			dir.mkdirs();
		}
		
		if (!newFile.exists() && oldFile.exists())
		{
			BufferedReader mReader = new BufferedReader(new InputStreamReader(
					new FileInputStream(oldFile), "BIG5"));
			BufferedWriter mWriter = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(newFile), "BIG5"));
			
			while ((strLine = mReader.readLine()) != null)
			{
				mWriter.write(strLine);
				mWriter.newLine();
			}
			
			mReader.close();
			mWriter.close();
			oldFile.delete();
		}
	}

	
	/**
	 * Returns the new row's id, or -1 if SQLiteDatabase.insert fails.
	 */
	public long insertEntry(SmsFileData _data)
	{
		ContentValues smsValues = new ContentValues();
		smsValues.put(KEY_IS_DELETED, _data.getIsDeleted());
		smsValues.put(KEY_SENDER_PHONE_NUM, _data.getSenderPhoneNum());
		smsValues.put(KEY_POI_NAME, _data.getPoiName());
		smsValues.put(KEY_POI_ADDRESS, _data.getPoiAddress());
		smsValues.put(KEY_POI_PHONE, _data.getPoiPhone());
		smsValues.put(KEY_LAT, _data.getLat());
		smsValues.put(KEY_LON, _data.getLon());
		smsValues.put(KEY_DATA_TYPE, _data.getDataType());
		smsValues.put(KEY_RECEIVE_TIME, _data.getReceiveTime());
		
		return db.insert(DATABASE_TABLE, null, smsValues);
	}
	
	/**
	 * True when at least one row matched; for _rowIndex 5 the where clause is "_id=5".
	 */
	public boolean removeEntry(long _rowIndex)
	{
		return db.delete(DATABASE_TABLE, KEY_ID + "=" + _rowIndex, null) > 0;
	}
	
	/**
	 * Clearing sqlite_sequence makes the next AUTOINCREMENT id 1 again instead of continuing after
	 * the highest id ever used.
	 */
	public void removeAllEntries()
	{
		db.delete(DATABASE_TABLE, null, null);
		db.execSQL("DELETE FROM sqlite_sequence WHERE name = '" + DATABASE_TABLE + "'");
	}
	
	/**
	 * Includes soft-deleted rows; the caller must close the cursor.
	 */
	public Cursor getAllEntries()
	{
		return db.query(DATABASE_TABLE, new String[] {KEY_ID, KEY_IS_DELETED, 
				KEY_SENDER_PHONE_NUM, KEY_POI_NAME, KEY_POI_ADDRESS, KEY_POI_PHONE, 
				KEY_LAT, KEY_LON, KEY_DATA_TYPE, KEY_RECEIVE_TIME}, 
				null, null, null, null, 
				KEY_RECEIVE_TIME + " DESC");
	}
	
	public Cursor getAllNonDeletedEntries()
	{
		return db.query(DATABASE_TABLE, new String[] {KEY_ID, KEY_IS_DELETED, 
				KEY_SENDER_PHONE_NUM, KEY_POI_NAME, KEY_POI_ADDRESS, KEY_POI_PHONE, 
				KEY_LAT, KEY_LON, KEY_DATA_TYPE, KEY_RECEIVE_TIME}, 
				KEY_IS_DELETED + "=" + FALSE, null, null, null, 
				KEY_RECEIVE_TIME + " DESC");
	}
	
	/**
	 * Throws SQLException when no row has that id; otherwise the cursor is already on its row and
	 * the caller must close it.
	 */
	public Cursor setCursorToSmsFileData(long _rowIndex) throws SQLException
	{
		Cursor result = db.query(true, 
				DATABASE_TABLE, 
				new String[] {KEY_ID, KEY_IS_DELETED, 
						KEY_SENDER_PHONE_NUM, KEY_POI_NAME, KEY_POI_ADDRESS, KEY_POI_PHONE, KEY_LAT, KEY_LON, KEY_DATA_TYPE, KEY_RECEIVE_TIME}, 
				KEY_ID + "=" + _rowIndex,
				null,
				null,
				null,
				null,
				null);
		
		if ((result.getCount() == 0) || !result.moveToFirst())
		{
			throw new SQLException("No SMS file data found for row: " + 
					_rowIndex);
		}
		
		return result;
	}
	
	/**
	 * lat and lon are read with getFloat, so the stored REAL values are narrowed to float
	 * precision, about 2e-6 for values between 16 and 32.
	 */
	public SmsFileData getSmsFileData(long _rowIndex) throws SQLException
	{
		Cursor cursor = db.query(true, 
				DATABASE_TABLE, 
				new String[] {KEY_ID, KEY_IS_DELETED, 
						KEY_SENDER_PHONE_NUM, KEY_POI_NAME, KEY_POI_ADDRESS, KEY_POI_PHONE, 
						KEY_LAT, KEY_LON, KEY_DATA_TYPE, KEY_RECEIVE_TIME}, 
				KEY_ID + "=" + _rowIndex,
				null,
				null,
				null,
				null,
				null);
		
		if ((cursor.getCount() == 0) || !cursor.moveToFirst())
		{
			throw new SQLException("No SMS file data found for row: " + 
					_rowIndex);
		}
		
		SmsFileData result = new SmsFileData(
				cursor.getInt(IS_DELETED_COLUMN), 
				cursor.getString(SENDER_PHONE_NUM_COLUMN), 
				cursor.getString(POI_NAME_COLUMN), 
				cursor.getString(POI_ADDRESS_COLUMN), 
				cursor.getString(POI_PHONE_COLUMN), 
				cursor.getFloat(LAT_COLUMN), 
				cursor.getFloat(LON_COLUMN), 
				cursor.getInt(DATA_TYPE_COLUMN), 
				cursor.getLong(RECEIVE_TIME_COLUMN));
		
		cursor.close();
		
		return result;
	}
	
	public SmsFileData getEntry(long _rowIndex)
	{
		SmsFileData objectInstance = new SmsFileData();
		
		return objectInstance;
	}
	
	/**
	 * Overwrites all nine data columns and returns the number of rows changed, 0 when no row has
	 * that id.
	 */
	public int updateEntry(long _rowIndex, SmsFileData _data)
	{
		String where = KEY_ID + "=" + _rowIndex;
		ContentValues objectValues = new ContentValues();
		objectValues.put(KEY_IS_DELETED, _data.getIsDeleted());
		objectValues.put(KEY_SENDER_PHONE_NUM, _data.getSenderPhoneNum());
		objectValues.put(KEY_POI_NAME, _data.getPoiName());
		objectValues.put(KEY_POI_ADDRESS, _data.getPoiAddress());
		objectValues.put(KEY_POI_PHONE, _data.getPoiPhone());
		objectValues.put(KEY_LAT, _data.getLat());
		objectValues.put(KEY_LON, _data.getLon());
		objectValues.put(KEY_DATA_TYPE, _data.getDataType());
		objectValues.put(KEY_RECEIVE_TIME, _data.getReceiveTime());
		
		return db.update(DATABASE_TABLE, objectValues, where, null);
	}
	
	/**
	 * Matches poi_phone exactly through a bound argument. With no ORDER BY, which row is returned
	 * when several share a number is up to SQLite; returns null when none match.
	 */
	public SmsFileData getDataByTel(String strTel)
	{
		SmsFileData smsData = null;
		String strSQL = "poi_phone=?";
		Cursor cursor = db.query(DATABASE_TABLE, null, strSQL, new String[] {strTel}, null, null, null);
		
		if (cursor != null)
		{
			if (cursor.moveToFirst())
			{
				smsData = new SmsFileData(cursor.getInt(IS_DELETED_COLUMN), 
						cursor.getString(SENDER_PHONE_NUM_COLUMN), 
						cursor.getString(POI_NAME_COLUMN), 
						cursor.getString(POI_ADDRESS_COLUMN), 
						cursor.getString(POI_PHONE_COLUMN), 
						cursor.getFloat(LAT_COLUMN), 
						cursor.getFloat(LON_COLUMN), 
						cursor.getInt(DATA_TYPE_COLUMN), 
						cursor.getLong(RECEIVE_TIME_COLUMN));
			}
			cursor.close();
		}
		
		return smsData;
	}
	
	/**
	 * onCreate runs only when the database file is first made. onUpgrade drops the table and
	 * recreates it, and rows then come back only from the list file on the next import in open.
	 */
	private static class SMSDBOpenHelper extends SQLiteOpenHelper
	{
		public SMSDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
		{
			super(context, name, factory, version);
		}
		
		@Override
		public void onCreate(SQLiteDatabase _db)
		{
			_db.execSQL(DATABASE_CREATE);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion)
		{
			Log.w("SMSFileDBAdapter", "Upgrading from version " +
					_oldVersion + " to " +
					_newVersion + ", which will destroy all old data"); 
			_db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(_db);
		}
	}
}
