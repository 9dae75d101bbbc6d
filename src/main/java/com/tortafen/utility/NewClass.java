/*
 * Reads contact data from the Android contacts provider through one ContentResolver taken from the
 * activity at construction. Three bulk queries return open cursors over all contacts, all phone
 * rows and all postal rows. Each is sorted ascending by contact id, so a caller can walk them side
 * by side, and the caller must close them. Three single-value lookups run their own query, reduce
 * the rows to one string and close their cursor before returning.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

/**
 * 聯絡人資料存取管理類
 * 
 */
public class NewClass {
	// For logcat
	static final String TAG = "ContactDBAdapter";
	/**
	 * Evaluated once when the class loads, so a later change to the debug switch does not affect
	 * the Enter/Leave logging in this class.
	 */
	private static final boolean DEBUG = DebugHelper.checkOpen();
	/**
	 * Set only in the constructor; every query below goes through it.
	 */
	private ContentResolver mCr;

	/**
	 * 建構子，建立ContentProvider的存取者
	 *
	 * @param act
	 */
	public NewClass(Activity act) {
		mCr = act.getContentResolver();
	}

	/**
	 * 取得所有聯絡人
	 * 
	 * @return 抓到的資料Cursor
	 */
	public Cursor getAllContacts() {
		if (DEBUG)
			Log.d(TAG, "Enter getAllContacts");
		// The projection is limited to name, id and the has-phone flag; the cursor comes back
		// sorted by _ID and the caller must close it.
		String[] columns = new String[] {
				ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID,
				ContactsContract.Contacts.HAS_PHONE_NUMBER };
		Cursor contactCur = mCr.query(ContactsContract.Contacts.CONTENT_URI, columns, null, null,
				ContactsContract.Contacts._ID + " ASC");
		if (DEBUG)
			Log.d(TAG, "Leave getAllContacts");
		return contactCur;
	}

	/**
	 * 取得所有電話號碼
	 * 
	 * @return 抓到的資料Cursor
	 */
	public Cursor getAllPhoneNo() {
		if (DEBUG)
			Log.d(TAG, "Enter getAllPhoneNo");
		String[] columns = new String[] { ContactsContract.Data.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.NUMBER };
		// The Data table holds every kind of contact detail, so the MIME type filter keeps only
		// phone rows. A contact with several numbers yields several rows with the same CONTACT_ID.
		String where = ContactsContract.Data.MIMETYPE + " = ?";
		String[] whereParameters = new String[] { ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE };
		Cursor phoneCur = mCr.query(ContactsContract.Data.CONTENT_URI, columns, where, whereParameters,
				ContactsContract.Data.CONTACT_ID + " ASC");
		if (DEBUG)
			Log.d(TAG, "Leave getAllPhoneNo");
		return phoneCur;
	}

	/**
	 * 取得聯絡人的所有地址資訊
	 * 
	 * @return 地址資料的Cursor
	 */
	public Cursor getAllAddress() {
		if (DEBUG)
			Log.d(TAG, "Enter getAllAddress");
		String[] columns = new String[] { ContactsContract.Data.CONTACT_ID,
				ContactsContract.CommonDataKinds.StructuredPostal.REGION,
				ContactsContract.CommonDataKinds.StructuredPostal.CITY,
				ContactsContract.CommonDataKinds.StructuredPostal.STREET,
				ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS };
		// Same MIME filter pattern as getAllPhoneNo, here keeping structured postal rows; a
		// contact with several addresses appears once per address.
		String where = ContactsContract.Data.MIMETYPE + " = ?";
		String[] whereParameters = new String[] { ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE };
		Cursor addrCur = mCr.query(ContactsContract.Data.CONTENT_URI, columns, where, whereParameters,
				ContactsContract.Data.CONTACT_ID + " ASC");
		if (DEBUG)
			Log.d(TAG, "Leave getAllAddress");
		return addrCur;
	}

	/**
	 * 取得指定聯絡人的電話號碼
	 * 
	 * @param id 指定的聯絡人id
	 * @return 該聯絡人的電話號碼
	 */
	public String getPhoneNumber(String id) {
		Cursor phoneCursor = mCr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
				ContactsContract.Data.CONTACT_ID + " = ?", new String[] { id }, null);

		// Stays null when the contact has no phone row or every NUMBER value is null.
		String number = null;
		if (phoneCursor != null && phoneCursor.moveToFirst()) {
			// Keeps the last non-null number seen, but stops at the first one starting with
			// "+8869" or "09". Example: rows "0223456789" then "0912345678" return "0912345678";
			// rows without such a prefix return the last row's number.
			do {
				String tmp = phoneCursor.getString(0);
				if (tmp != null) {
					number = tmp;
					// 優先採用手機號碼
					if (number.startsWith("+8869") || number.startsWith("09")) {
						break;
					}
				}
			} while (phoneCursor.moveToNext());
		}
		
		// Closed on every path, including when moveToFirst found no rows.
		if (phoneCursor != null) 
		{
			phoneCursor.close();
		}
		return number;
	}

	/**
	 * 取得指定聯絡人的地址
	 * 
	 * @param id 指定的聯絡人id
	 * @return 該聯絡人的地址
	 */
	public String getAddress(String id) {
		String strAddress = null;
		String[] tmpColumns = new String[] {
				ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
				ContactsContract.CommonDataKinds.StructuredPostal.REGION,
				ContactsContract.CommonDataKinds.StructuredPostal.CITY,
				ContactsContract.CommonDataKinds.StructuredPostal.STREET, };
		// Filtering on both contact id and MIME type keeps the contact's other detail rows out of
		// the result.
		String tmpWhere = ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = ? AND "
				+ ContactsContract.Data.MIMETYPE + " = ?";
		String[] tmpWhereParameters = new String[] {
				id,
				ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,
		};

		Cursor tmpCursor = mCr.query(ContactsContract.Data.CONTENT_URI, tmpColumns, tmpWhere,
				tmpWhereParameters, null);
		String region = null, country = null, city = null, street = null;
		// Only the first postal row is read; any further addresses of the contact are ignored.
		if (tmpCursor != null && tmpCursor.moveToFirst()) {
			street = tmpCursor
					.getString(tmpCursor
							.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
			city = tmpCursor.getString(tmpCursor
					.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
			region = tmpCursor.getString(tmpCursor
					.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));

			country = tmpCursor.getString(tmpCursor
					.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
			tmpCursor.close();

			// Null parts become empty so the text "null" never appears, and parts are joined
			// without separators: country "A", no region, city "B", street "C" gives "ABC".
			if (country == null)
				country = "";
			if (region == null)
				region = "";
			if (city == null)
				city = "";
			if (street == null)
				street = "";
			strAddress = country + region + city + street;
		}
		else
		{
			// With no row the cursor is still closed and null is returned.
			if (tmpCursor != null) 
					tmpCursor.close();
		}

		return strAddress;
	}

	/**
	 * 依據指定電話號碼找尋聯絡人名稱，若找不到將傳回電話號碼。
	 * 
	 * @param phone 電話號碼
	 * @return 聯絡人名稱
	 */
	public String getName(String phone) {
		// The key is the last 8 characters of the input. For "0912345678" it is "12345678", which
		// is then matched as "+886912345678" or "0912345678". An input shorter than 8 characters
		// is returned as is. A stored number containing spaces or dashes will
		// not match this exact comparison.
		if (phone.length() < 8)
			return phone;
		String phoneKey = phone.substring(phone.length() - 8);

		Cursor phoneCursor = mCr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
				ContactsContract.CommonDataKinds.Phone.NUMBER + " = ? OR "
						+ ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?",
				new String[] { "+8869" + phoneKey, "09" + phoneKey }, null);

		// Defaults to the input so an unknown number is shown as itself. Only the first matching
		// row's DISPLAY_NAME is used, and the null projection above requests every column,
		// DISPLAY_NAME among them.
		String name = phone;
		if (phoneCursor != null && phoneCursor.moveToFirst()) {
			String tmp = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			if (tmp != null)
				name = tmp;
		}
		if (phoneCursor != null) 
		{
			phoneCursor.close();
		}
		
		return name;
	}
}
