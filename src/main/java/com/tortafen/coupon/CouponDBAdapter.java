package com.tortafen.coupon;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tortafen.coupon.model.CouponData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The coupons received from the coupon service, kept on the device with their read state; and
 * the coupon last shown in the pop-up, whose page a tap opens.
 */
public class CouponDBAdapter {

	private static final String DB_NAME = "coupon.db";
	private static final String TABLE = "coupon";

	private static String sCouponID = "";
	private static String sFileName = "";

	private final Helper helper;
	private SQLiteDatabase db;

	public CouponDBAdapter(Context context) {
		helper = new Helper(context.getApplicationContext());
	}

	public CouponDBAdapter open() {
		db = helper.getWritableDatabase();
		return this;
	}

	public void close() {
		helper.close();
	}

	/** Adds the coupon, or updates its text if it is already kept (its read state stays). */
	public void insert(CouponData data) {
		ContentValues values = new ContentValues();
		values.put("title", data.title);
		values.put("content", data.desc);
		values.put("icon", data.icon);
		values.put("file_name", data.fileName);
		values.put("start_date", data.startDate);
		values.put("end_date", data.endDate);
		if (db.update(TABLE, values, "coupon_id = ?", new String[] {data.couponID}) == 0) {
			values.put("coupon_id", data.couponID);
			values.put("has_read", 0);
			db.insert(TABLE, null, values);
		}
	}

	/** Removes the coupons whose end date has passed. */
	public void deleteExpire() {
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		db.delete(TABLE, "end_date <> '' AND substr(end_date, 1, 10) < ?", new String[] {today});
	}

	/** The kept coupons, newest first. */
	public CouponData[] getCoupons() {
		ArrayList<CouponData> list = new ArrayList<CouponData>();
		Cursor c = db.query(TABLE, new String[] {"coupon_id", "title", "content", "icon", "file_name", "start_date", "end_date", "has_read"},
				null, null, null, null, "_id DESC");
		try {
			while (c.moveToNext()) {
				CouponData data = new CouponData();
				data.couponID = c.getString(0);
				data.title = c.getString(1);
				data.desc = c.getString(2);
				data.icon = c.getString(3);
				data.fileName = c.getString(4);
				data.startDate = c.getString(5);
				data.endDate = c.getString(6);
				data.has_read = c.getInt(7) != 0;
				list.add(data);
			}
		} finally {
			c.close();
		}
		return list.toArray(new CouponData[0]);
	}

	public void setRead(String couponID) {
		ContentValues values = new ContentValues();
		values.put("has_read", 1);
		db.update(TABLE, values, "coupon_id = ?", new String[] {couponID});
	}

	/** Remembers the coupon shown in the pop-up. */
	public static void SetCouponID(String couponID, String fileName) {
		sCouponID = couponID;
		sFileName = fileName;
	}

	/** The page file of the coupon shown in the pop-up. */
	public static String GetFileName() {
		return sFileName;
	}

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, coupon_id TEXT UNIQUE NOT NULL, title TEXT,"
					+ " content TEXT, icon TEXT, file_name TEXT, start_date TEXT, end_date TEXT, has_read INTEGER NOT NULL DEFAULT 0)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
