package com.tortafen.sms;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tortafen.model.SmsHistory;

/**
 * Keeps the "where are you" requests sent to friends by SMS (SmsHistory) in SQLite: status 0
 * while no reply has come, 1 once the friend's position has arrived.
 */
public class SMSGotchaDBAdapter
{
	public static final String KEY_ID = "_id";
	public static final String KEY_NAME = "name";
	public static final String KEY_PHONE = "phone";
	public static final String KEY_REQUEST_TIME = "request_time";
	public static final String KEY_RESPONSE_TIME = "response_time";
	public static final String KEY_STATUS = "status";
	public static final String KEY_LAT = "lat";
	public static final String KEY_LON = "lon";

	private static final String DATABASE_NAME = "smsGotcha.db";
	private static final String DATABASE_TABLE = "smsGotcha";
	private static final int DATABASE_VERSION = 1;

	private static final String[] COLUMNS = {KEY_ID, KEY_NAME, KEY_PHONE, KEY_REQUEST_TIME,
			KEY_RESPONSE_TIME, KEY_STATUS, KEY_LAT, KEY_LON};

	private static final String DATABASE_CREATE =
			"CREATE TABLE " + DATABASE_TABLE + " ("
			+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ KEY_NAME + " TEXT,"
			+ KEY_PHONE + " TEXT,"
			+ KEY_REQUEST_TIME + " LONG,"
			+ KEY_RESPONSE_TIME + " LONG,"
			+ KEY_STATUS + " INTEGER,"
			+ KEY_LAT + " REAL,"
			+ KEY_LON + " REAL);";

	private final SQLiteOpenHelper dbHelper;
	private SQLiteDatabase db;

	public SMSGotchaDBAdapter(Context _context)
	{
		dbHelper = new SQLiteOpenHelper(_context, DATABASE_NAME, null, DATABASE_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase _db) {
				_db.execSQL(DATABASE_CREATE);
			}

			@Override
			public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {
				_db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
				onCreate(_db);
			}
		};
	}

	public SMSGotchaDBAdapter open() throws SQLException
	{
		db = dbHelper.getWritableDatabase();
		return this;
	}

	public void close()
	{
		db.close();
	}

	/**
	 * An entry read from the table (index set) replaces its row; a new one gets a new row.
	 */
	public long insertEntry(SmsHistory _hist)
	{
		ContentValues values = new ContentValues();
		if (_hist.getIndex() != -1)
			values.put(KEY_ID, _hist.getIndex());
		values.put(KEY_NAME, _hist.getName());
		values.put(KEY_PHONE, _hist.getPhone());
		values.put(KEY_REQUEST_TIME, _hist.getRequestTime());
		values.put(KEY_RESPONSE_TIME, _hist.getResponseTime());
		values.put(KEY_STATUS, _hist.getStatus());
		values.put(KEY_LAT, _hist.getPosition().Lat);
		values.put(KEY_LON, _hist.getPosition().Lon);
		return db.replace(DATABASE_TABLE, null, values);
	}

	public boolean removeEntry(long _rowIndex)
	{
		return db.delete(DATABASE_TABLE, KEY_ID + "=?", new String[] {String.valueOf(_rowIndex)}) > 0;
	}

	/** Answered requests, latest answer first. */
	public Cursor getAllConfirmed()
	{
		return db.query(DATABASE_TABLE, COLUMNS, KEY_STATUS + "=?", new String[] {"1"},
				null, null, KEY_RESPONSE_TIME + " DESC");
	}

	/** Requests still waiting, latest first. */
	public Cursor getAllNoResponse()
	{
		return db.query(DATABASE_TABLE, COLUMNS, KEY_STATUS + "<>?", new String[] {"1"},
				null, null, KEY_REQUEST_TIME + " DESC");
	}

	/**
	 * The entry for any of the given spellings of a number; throws SQLException when there is
	 * none.
	 */
	public SmsHistory getEntryByPhone(String... _phones) throws SQLException
	{
		StringBuilder where = new StringBuilder();
		for (int i = 0; i < _phones.length; i++)
			where.append(i == 0 ? "" : " OR ").append(KEY_PHONE).append("=?");
		Cursor cursor = db.query(DATABASE_TABLE, COLUMNS, where.toString(), _phones,
				null, null, KEY_REQUEST_TIME + " DESC");
		try {
			if (!cursor.moveToFirst())
				throw new SQLException("No SMS history for phone " + _phones[0]);
			return new SmsHistory(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
					cursor.getLong(3), cursor.getLong(4), cursor.getInt(5),
					cursor.getFloat(6), cursor.getFloat(7));
		} finally {
			cursor.close();
		}
	}
}
