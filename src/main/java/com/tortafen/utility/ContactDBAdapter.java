/*
 * Builds and serves a local SQLite copy of the device contacts, holding one name, phone number and
 * address per contact. GetContactList reads contacts from the WrapClass path or from the legacy
 * Contacts provider. The static compatibility check picks the path once. It merge-joins phone and
 * address rows onto each contact by person id and returns the list sorted by name. open() gets the
 * database through ContactDBOpenHelper; on the first writable open in the process, loadContactData
 * wipes the table and refills it from GetContactList, with the class lock and the static
 * hasNotContactLoaded flag letting only one thread load. Call open() before the insert, query and
 * search methods, since they use db, which only open() sets, and call close() after.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Contacts;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.tortafen.sms.SMSSender;

import java.util.ArrayList;
import java.util.Collections;

public class ContactDBAdapter 
{
	private static final String DATABASE_TABLE = "contactList";
	private static final int DATABASE_VERSION = 1;
	/**
	 * Set once by the static block; true selects the WrapClass paths in GetContactList,
	 * searchNameByPhoneNumber and loadSIMContact.
	 */
	private static boolean mNewClassAvailable;
	/**
	 * Shared by all instances and cleared only after loadContactData finishes without throwing, so
	 * a failed load is tried again on the next open().
	 */
	private static boolean hasNotContactLoaded = true;
	
	public static final String KEY_ID = "_id";
	public static final String KEY_NAME = "name";
	public static final String KEY_NUMBER = "number";
	public static final String KEY_DATA = "data";
	public static final String DEFAULT_SORT_ORDER = KEY_NAME + " ASC";
	
	private static final String DATABASE_NAME = "contactList.db";
	private static final String DATABASE_CREATE = "CREATE TABLE contactList (" +
													"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
													KEY_NAME + " TEXT," +
													KEY_NUMBER + " TEXT," +
													KEY_DATA + " TEXT" + ");";

	public static final String[] PHONE_PROJECTION = new String[] 
	{
	    KEY_ID,
	    KEY_NAME,
	    KEY_NUMBER
	};
	
	public static final String[] ADDR_PROJECTION = new String[] 
   	{
   	    KEY_ID,
   	    KEY_NAME,
   	    KEY_NUMBER,
   	    KEY_DATA
   	};
	
	/**
	 * Bit flags for the Method argument of GetContactList; combine them, e.g. COLUMN_PHONE |
	 * COLUMN_ADDR = 3, to read both phone and address rows.
	 */
	public static final int COLUMN_PHONE = 1;
	public static final int COLUMN_ADDR = 2;
	
	/**
	 * Catches Throwable, so errors raised while loading or linking classes, not only exceptions,
	 * also select the legacy provider path.
	 */
	static 
	{
		try
		{
			WrapClass.checkCompatibility();
			mNewClassAvailable = true;
			Log.i("NaviKing", "SDK Compatibility Check: New version!");
		}
		catch (Throwable e)
		{
			mNewClassAvailable = false;
			Log.i("NaviKing", "SDK Compatibility Check: Old version!");
		}
	}
	
	/**
	 * Gates most Log.d calls in this class; the contact count logs are written regardless.
	 */
	private static final boolean DEBUG = DebugHelper.checkOpen();
	static final String TAG = "ContactDb";

	/**
	 * Inner (non-static) class, so it can only be created through a ContactDBAdapter instance. The
	 * constructor turns null into "", so items built in GetContactList carry "" for a missing
	 * number or address, and insertEntry then stores "" rather than NULL.
	 */
	public class Contact_Item implements Comparable<Contact_Item>
	{
		public String Name;
		public String PhoneNo;
		public String Addr;
		
		public Contact_Item(String N, String P, String A)
		{
			Name = N == null ? "" : N;
			PhoneNo = P == null ? "" : P;
			Addr = A == null ? "" : A;
		}
		
		/**
		 * Orders by Name with String.compareTo, which is case-sensitive; the null checks cover
		 * public fields set to null after construction.
		 */
		public int compareTo(Contact_Item arg0)
		{
			if (arg0.Name == null)
				arg0.Name = "";
			if (Name == null)
				Name = "";
			
			return Name.compareTo(arg0.Name);
		}
		
		public String toString()
		{
			return "Name:" + Name + ",PhoneNo:" + PhoneNo + ",Addr:"+Addr;
		}
	}
	
	/**
	 * Both paths are merge joins: the contact cursor and each detail cursor are walked together,
	 * and a detail cursor only moves forward. So all of them must be sorted ascending by person
	 * id; the legacy queries ask for that order explicitly. Each contact gets at most one number
	 * and one address, and contacts with neither are dropped.
	 */
	public ArrayList<Contact_Item> GetContactList(int Method)
	{
		if (DEBUG)
			Log.d(TAG, "Enter GetContactList");
		
		ArrayList<Contact_Item> array = new ArrayList<Contact_Item>();
		
		if (mNewClassAvailable)
		{
			WrapClass wrapClass = new WrapClass(mAct);
			Cursor curAllContact = wrapClass.getAllContacts();
			if (curAllContact != null)
				Log.d(TAG, "AllContacts Count="+curAllContact.getCount());
			
			// Phone
			boolean bPhoneDBexist = false;
			// Column 0 of the phone cursor is the person id and column 1 the number; bPhoneDBexist
			// becomes false for good once the cursor runs out.
			long i64CursorPhonePerson = 0;
			Cursor curPhone = null;
			
			if ((Method & COLUMN_PHONE) != 0)
				curPhone = wrapClass.getAllPhoneNo();
			
			if (curPhone != null && curPhone.moveToFirst())
			{
				bPhoneDBexist = true;
				i64CursorPhonePerson = curPhone.getLong(0);
			}
			
			// Address
			boolean bAddrDBexist = false;
			long i64CursorAddress = 0;
			Cursor curAddr = null;
			
			if ((Method & COLUMN_ADDR) != 0)
				curAddr = wrapClass.getAllAddress();
			
			if (curAddr != null && curAddr.moveToFirst())
			{
				bAddrDBexist = true;
				i64CursorAddress = curAddr.getLong(0);
			}
			
			// Columns read from the contact cursor: 0 name, 1 person id, 2 a count that means the
			// contact has a phone when above zero.
			if (curAllContact != null && curAllContact.moveToFirst())
			{
				do
				{
					String Name = curAllContact.getString(0);
					long i64AllContactPerson = curAllContact.getLong(1);
					boolean bPhoneExist = curAllContact.getInt(2) > 0;
					
					String PhoneNo = null;
					if (bPhoneExist && bPhoneDBexist)
					{
						// Skips phone rows with lower person ids, then reads this person's rows
						// until one has a mobile prefix. Example: for person 5 with rows
						// "0223456789" then "0912345678", the first is read and replaced by the
						// second, which starts with "09" and ends the loop. If no row matches, the
						// last number read is kept. Rows left for person 5 after a break are
						// skipped when the next contact is joined.
						while (i64CursorPhonePerson <= i64AllContactPerson && bPhoneDBexist)							
						{
							if (i64CursorPhonePerson < i64AllContactPerson)
							{
								bPhoneDBexist = curPhone.moveToNext();
								if (bPhoneDBexist)
									i64CursorPhonePerson = curPhone.getLong(0);
							}
							else if (i64CursorPhonePerson == i64AllContactPerson)
							{
								PhoneNo = curPhone.getString(1);
								
								bPhoneDBexist = curPhone.moveToNext();
								if (bPhoneDBexist)
									i64CursorPhonePerson = curPhone.getLong(0);
								
								// Stop at the first mobile number
								if (PhoneNo != null)
									if (PhoneNo.startsWith("+8869") || PhoneNo.startsWith("09"))
									{
										break;
									}
							}
						}
					}
					
					String Addr = null;
					// Same merge for addresses. It runs whether or not the contact has a phone,
					// and it stops at the first row for this person that yields a usable address.
					while (i64CursorAddress <= i64AllContactPerson && bAddrDBexist)
					{
						if (i64CursorAddress < i64AllContactPerson)
						{
							bAddrDBexist = curAddr.moveToNext();
							if (bAddrDBexist)
								i64CursorAddress = curAddr.getLong(0);
						}
						else if (i64CursorAddress == i64AllContactPerson)
						{
							// The formatted value in data1 is preferred; state, city and street
							// are used only when it is null or empty.
							String state = curAddr.getString(curAddr.getColumnIndex("data8"));
							String city = curAddr.getString(curAddr.getColumnIndex("data7"));
							String street = curAddr.getString(curAddr.getColumnIndex("data4"));
							Addr = curAddr.getString(curAddr.getColumnIndex("data1"));
							
							if (Addr != null)
								if (Addr.length() == 0)
									Addr = null;
							
							if (Addr == null || Addr.length() == 0)
							{
								// No formatted address: build one from its parts
								if (state == null)
									state = "";
								if (city == null)
									city = "";
								if (street == null)
									street = "";
								
								// Parts are joined with no separator, then stripped of full-width
								// and ASCII commas and spaces. This branch skips the length check
								// and RepairAddress, so an all-empty result is "" and becomes null
								// below.
								Addr = state+city+street;
								Addr = Addr.replaceAll("，", "");
								Addr = Addr.replaceAll(",", "");
								Addr = Addr.replaceAll(" ", "");
							}
							else
							{
								// A formatted address is flattened to one line without commas or
								// spaces. It reaches CityTownManager.RepairAddress only if it is
								// at least 7 characters, and the repaired result is kept only if
								// it is longer than 7. For example, a 7-character input is
								// repaired but dropped if it comes back still 7 characters long.
								Addr = Addr.replaceAll("\n","");
								Addr = Addr.replaceAll("，","");
								Addr = Addr.replaceAll(",","");
								Addr = Addr.replaceAll(" ","");
								if (Addr.length() >= 7)
									Addr = CityTownManager.RepairAddress(Addr);
								else
									Addr = null;
								
								if (Addr != null)
									if (Addr.length() <= 7) // Not a real address...
										Addr = null;
							}							
							
							if (Addr != null && Addr.length() == 0)
								Addr = null;
							
							// The cursor moves on before the break, so the row just used is not
							// read again for the next contact.
							bAddrDBexist = curAddr.moveToNext();
							if (bAddrDBexist)
								i64CursorAddress = curAddr.getLong(0);
							
							if (Addr != null) // we found out one.
								break;
						}
					}
					
					// Empty strings count as absent here.
					if ((PhoneNo != null && PhoneNo.length() > 0) ||
						(Addr != null && Addr.length() > 0))
						array.add(new Contact_Item(Name, PhoneNo, Addr));
					
				} while (curAllContact.moveToNext());
			}
			if (curAllContact != null)
				curAllContact.close();
			if (curPhone != null)
				curPhone.close();
			if (curAddr != null)
				curAddr.close();
		}
		else // Legacy Contacts provider
		{
			// Legacy path: the same merge join, over People sorted by _id and over Phones and
			// ContactMethods sorted by person.
			ContentResolver mCr = mContext.getContentResolver();
			// Query AllContacts
			String[] cols = new String[] {"name", "_id"};
			Cursor curAllContact = mCr.query(Contacts.People.CONTENT_URI, cols, null, null, "_id ASC");
			if (curAllContact != null)
				Log.d(TAG, "AllContacts Count="+curAllContact.getCount());
			
			// Phone
			boolean bPhoneDBexist = false;
			long i64CursorPhonePerson = 0;
			Cursor curPhone = null;
			
			if ((Method & COLUMN_PHONE) != 0)
			{
				String[] PhoneProj = new String[]{"person", "number"};							
				String sortPhoneDB = "person ASC";											
				curPhone = mCr.query(Contacts.Phones.CONTENT_URI, PhoneProj, null, null, sortPhoneDB);
			}
			
			if (curPhone != null && curPhone.moveToFirst())
			{
				bPhoneDBexist = true;
				i64CursorPhonePerson = curPhone.getLong(0);
			}
			
			// Address
			boolean bAddrDBexist = false;
			long i64CursorAddress = 0;
			Cursor curAddr = null;
			
			if ((Method & COLUMN_ADDR) != 0)
			{
				// Only non-empty contact-method rows of kind 2 are fetched, so the address merge
				// below applies no kind filter of its own.
				String WhereCond = "data <> \"\" AND kind = 2";
				String[] projectionAddr = new String[] {
						   "person",
						   "data"
				};
				String sortAddrDB = "person ASC";
				curAddr = mCr.query(Contacts.ContactMethods.CONTENT_URI, projectionAddr, WhereCond, null, sortAddrDB);		
			}
			
			if (curAddr != null && curAddr.moveToFirst())
			{
				bAddrDBexist = true;
				i64CursorAddress = curAddr.getLong(0);
			}
			
			if (curAllContact != null && curAllContact.moveToFirst())
			{
				do
				{
					String Name = curAllContact.getString(0);
					long i64AllContactPerson = curAllContact.getLong(1);
					
					// Unlike the WrapClass path, contacts with a null name are skipped here, and
					// there is no has-phone column to check.
					if (Name != null)
					{
						String PhoneNo = null;
						if (bPhoneDBexist)
						{
							while (i64CursorPhonePerson <= i64AllContactPerson && bPhoneDBexist)							
							{
								if (i64CursorPhonePerson < i64AllContactPerson)
								{
									bPhoneDBexist = curPhone.moveToNext();
									if (bPhoneDBexist)
										i64CursorPhonePerson = curPhone.getLong(0);
								}
								else if (i64CursorPhonePerson == i64AllContactPerson)
								{
									PhoneNo = curPhone.getString(1);
									
									bPhoneDBexist = curPhone.moveToNext();
									if (bPhoneDBexist)
										i64CursorPhonePerson = curPhone.getLong(0);
									
									if (PhoneNo != null)
										if (PhoneNo.startsWith("+8869") || PhoneNo.startsWith("09"))
										{
											break;
										}
								}
							}
						}
						
						String Addr = null;
						while (i64CursorAddress <= i64AllContactPerson && bAddrDBexist)
						{
							if (i64CursorAddress < i64AllContactPerson)
							{
								bAddrDBexist = curAddr.moveToNext();
								if (bAddrDBexist)
									i64CursorAddress = curAddr.getLong(0);
							}
							else if (i64CursorAddress == i64AllContactPerson)
							{
								// On this path the address is only stripped of commas and spaces;
								// there is no length check or repair.
								Addr = curAddr.getString(1);
								
								if (Addr != null)
									Addr = Addr.replaceAll("，","");
								if (Addr != null)
									Addr = Addr.replaceAll(",","");
								if (Addr != null)
									Addr = Addr.replaceAll(" ","");
								
								if (Addr != null && Addr.length() == 0)
									Addr = null;
								
								bAddrDBexist = curAddr.moveToNext();
								if (bAddrDBexist)
									i64CursorAddress = curAddr.getLong(0);
								
								if (Addr != null)
									break;
							}
						}
						
						if ((PhoneNo != null && PhoneNo.length() > 0) ||
							(Addr != null && Addr.length() > 0))
							array.add(new Contact_Item(Name, PhoneNo, Addr));
					}
				} while (curAllContact.moveToNext());
			}
			if (curAllContact != null)
				curAllContact.close();
			if (curPhone != null)
				curPhone.close();
			if (curAddr != null)
				curAddr.close();
		}
		
		// Sort by name
		if (array.size() > 0)
			Collections.sort(array);
		
		return array;
	}

	/**
	 * mContext and mAct hold the same Activity; mAct is passed to WrapClass and used for
	 * managedQuery.
	 */
	private final Context mContext;
	private ContactDBOpenHelper dbHelper;
	/**
	 * Null until open() succeeds; the insert, query and load methods use it directly.
	 */
	private SQLiteDatabase db;
	private Activity mAct;

	/**
	 * Constructor - takes the activity to allow the database to be
	 * opened/created
	 * @param act the Activity within which to work
	 */
	public ContactDBAdapter(Activity act) 
	{
		mAct = act;
		mContext = act;
		dbHelper = new ContactDBOpenHelper(mContext, DATABASE_NAME, null,
				DATABASE_VERSION);
	}
	
	/**
	 * Runs open() and close() on an AsyncTask, so the first contact load happens off the calling
	 * thread.
	 */
	public static void init(final Activity act)
	{
		if (DEBUG)
			Log.d(TAG, "init()");
		
		AsyncTask<Void, Void, Void> mInit = new AsyncTask<Void, Void, Void>()
		{

			protected Void doInBackground(Void... params) 
			{
				ContactDBAdapter mAdapter = new ContactDBAdapter(act);
				mAdapter = mAdapter.open();
				mAdapter.close();
				return null;
			}
			
		};
		
		mInit.execute();
	}

	/**
	 * Open the database for writing; if that fails, fall back to opening it
	 * read-only. On the first successful writable open, the contact data is
	 * loaded into the database.
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialization call)
	 */
	public ContactDBAdapter open() throws SQLException 
	{
		if (DEBUG)
			Log.d(TAG, "open()");
		
		// The class lock makes the check, load and clear of hasNotContactLoaded atomic across
		// adapters, so two concurrent opens cannot both load.
		synchronized (ContactDBAdapter.class)
		{
			// Renames whatever thread calls open(), including the caller's own thread when open()
			// is called directly rather than through init().
			Thread.currentThread().setName("ContactThread");
			try 
			{
				db = dbHelper.getWritableDatabase();
				
				if (hasNotContactLoaded)
				{
					Log.d(TAG, "Start write contact database...");
					loadContactData();
					hasNotContactLoaded = false;
					Log.d(TAG, "End write contact database...");
				}
			}
			catch (SQLiteException e)
			{
				// A SQLiteException from getWritableDatabase or from loadContactData ends up here,
				// and hasNotContactLoaded stays true. The database is reopened read-only; if that
				// also fails, db keeps its earlier value, which may be null.
				e.printStackTrace();
				try
				{
					db = dbHelper.getReadableDatabase();
				}
				catch (SQLiteException e1)
				{
					e1.printStackTrace();
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
				}
			}
		}
		return this;
	}

	public void close()
	{
		if (DEBUG)
			Log.d(TAG, "close()");
		
		try
		{
			// If no database was ever opened, db is null and the resulting exception is caught and
			// printed here.
			db.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	
	}
	
	private void loadContactData() 
	{
		if (DEBUG)
			Log.d(TAG, "loadContactData()");
		// Wipes all rows and resets the AUTOINCREMENT counter in sqlite_sequence, so reloaded rows
		// get _id values from 1 again.
		db.delete(DATABASE_TABLE, null, null);
		
		db.execSQL("delete from sqlite_sequence where name = 'contactList'");
		
		// Contacts are read before the transaction starts, so if reading throws the table is left
		// empty, not half-filled.
		ArrayList<Contact_Item> AllContact = GetContactList(COLUMN_PHONE | COLUMN_ADDR);
		
		// All inserts share one transaction; if one throws, endTransaction without
		// setTransactionSuccessful rolls them all back. db.insert reports failure by returning -1
		// instead of throwing, so such rows are simply left out.
		db.beginTransaction();
		
		try 
		{
			for (int i = 0; i < AllContact.size(); i++)
			{
				Contact_Item item = AllContact.get(i);
				
				insertEntry(item.Name, item.PhoneNo, item.Addr);
			}
			db.setTransactionSuccessful();
		} 
		finally 
		{
			db.endTransaction();
		}
	}
	
	/**
	 * When SMSSender reports the SIM ready, reads the SIM phonebook from a URI chosen by the
	 * compatibility flag. Each entry is inserted with its number stripped of separators and no
	 * address. The cursor comes from managedQuery, so mAct manages it and it is not closed here.
	 */
	private void loadSIMContact() 
	{
		if (DEBUG)
			Log.d(TAG, "loadSIMContact()");
		
		if (SMSSender.isSimReady(mContext)) 
		{
		    Uri uri = null;
		    if (mNewClassAvailable)
		    	uri = Uri.parse("content://icc/adn");
		    else
		    	uri = Uri.parse("content://sim/adn");
		    
		    Cursor cursor = mAct.managedQuery(uri, PHONE_PROJECTION, null,
		            null, null);
		    if (cursor != null && cursor.moveToFirst())
		    {
		        do 
		        {
		            String name = cursor.getString(cursor
		                    .getColumnIndex(KEY_NAME));
		            String number = cursor.getString(cursor
		                    .getColumnIndex(KEY_NUMBER));
		            
		            if (number != null)
		            	number = PhoneNumberUtils.stripSeparators(number);
		            
		            insertEntry(name, number, null);
		        } while (cursor.moveToNext());
		    }
		} 
	}

	/**
	 * Add a new set of values to the database.
	 * @param strName name of contact
	 * @param strNumber phone number of contact
	 * @param strAddr address of contact
	 * @return the row ID of the newly inserted row, or -1 if an error occurred
	 */
	public long insertEntry(String strName, String strNumber, String strAddr) 
	{
		if (DEBUG)
			Log.d(TAG, "insertEntry()");
		
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, strName);
		// A null number or address leaves its column unset, so it is stored as NULL.
		if (strNumber != null)
			values.put(KEY_NUMBER, strNumber);
		
		if (strAddr != null)
		{
			// The leading "台灣" is removed and the same comma and space stripping is applied, so
			// addresses passed in directly end up in the form GetContactList produces.
			if (strAddr.startsWith("台灣"))
				strAddr = strAddr.substring(2);
			
			strAddr = strAddr.replaceAll("，","");
			strAddr = strAddr.replaceAll(",","");
			strAddr = strAddr.replaceAll(" ","");
			values.put(KEY_DATA, strAddr);
		}
		
		return db.insert(DATABASE_TABLE, null, values);
	}
	
	/**
	 * Return a Cursor over the list of all contacts with an address in the database
	 * 
	 * @return Cursor over contacts with an address
	 */
	public Cursor getEntryWithAddr() 
	{
		// A NULL data value also fails this comparison, so rows with no stored address are
		// excluded as well as empty ones.
		String WhereCond = "data <> \"\"";
		return db.query(DATABASE_TABLE, ADDR_PROJECTION, WhereCond, null, null, null, DEFAULT_SORT_ORDER);
	}
	
	/**
	 * Return a Cursor over the list of all contacts with an address matching to the filter in the database
	 * 
	 * @return Cursor over matched contacts
	 */	
	public Cursor searchEntryWithAddr(String strFilter)
	{
		// The filter is a substring match on name. A % or _ in it acts as a LIKE wildcard, and a
		// null filter becomes the text "%null%".
		String WhereCond = "data <> \"\" AND " + KEY_NAME  + " LIKE ?";
		return db.query(DATABASE_TABLE, ADDR_PROJECTION, WhereCond, new String[] {"%" + strFilter + "%"}, null, null, DEFAULT_SORT_ORDER);
	}
	
	/**
	 * Return a Cursor over the list of all contacts with mobile phone numbers in the database
	 * 
	 * @return Cursor over contacts with phone numbers
	 */
	public Cursor getEntryWithPhoneNumber() 
	{
		// Only numbers starting with "+8869" or "09" match; contacts with another number or only
		// an address are left out.
		String WhereCond = KEY_NUMBER + " LIKE '+8869%' OR " + KEY_NUMBER + " LIKE '09%'";
		return db.query(DATABASE_TABLE, PHONE_PROJECTION, WhereCond, null, null, null, DEFAULT_SORT_ORDER);
	}
	
	/**
	 * Return a Cursor over the list of all contacts with mobile phone numbers matching to the filter in the database
	 * 
	 * @return Cursor over matched contacts with phone numbers
	 */	
	public Cursor searchEntryWithPhoneNumber(String strFilter)
	{
		// The parentheses make the name filter apply to both prefixes, not only the second.
		String WhereCond = "(" + KEY_NUMBER + " LIKE '+8869%' OR " + KEY_NUMBER + " LIKE '09%') AND " + KEY_NAME  + " LIKE ?";
		return db.query(DATABASE_TABLE, PHONE_PROJECTION, WhereCond, new String[] {"%" + strFilter + "%"}, null, null, DEFAULT_SORT_ORDER);
	}
	
	/**
	 * Return name by using phone number to search
	 * @param number phone number
	 * @return name of contact, or if not found, return phone number
	 */
	public String searchNameByPhoneNumber(String number)
	{
		String strName;
		
		// The WrapClass path hands the whole lookup to WrapClass.getName.
		if (mNewClassAvailable)
		{
			WrapClass wrapClass = new WrapClass(mAct);
			strName = wrapClass.getName(number);
		}
		else
		{
			// Match on the last 8 digits in both local and international form
			String phoneKey;
			// A number shorter than 8 characters is returned as it is. For example,
			// "0912345678" gives the key "12345678", which is then matched as "+886912345678" or
			// "0912345678".
			if (number.length() < 8)
				return number;
			// The last 8 characters are used as they are, so any separators among them must match
			// the stored number exactly. A null number has already thrown NullPointerException at
			// the length check.
			phoneKey = number.substring(number.length() - 8);
			
			ContentResolver mCr = mContext.getContentResolver();
			Cursor curResult = mCr.query(
					Contacts.People.CONTENT_URI, 
					null, 
					Contacts.PhonesColumns.NUMBER+" = ? OR "+Contacts.PhonesColumns.NUMBER+" = ?",
					new String[] {"+8869" + phoneKey, "09" + phoneKey},
					"name ASC");
			
			// When several contacts share the number, only the first in name order is used; when
			// none match, the number itself is returned.
			if (curResult != null && curResult.moveToFirst())
				strName = curResult.getString(curResult.getColumnIndex(Contacts.PeopleColumns.NAME));
			else
				strName = number;
			
			if (curResult != null)
				curResult.close();
		}
		return strName;
	}
	
	/**
	 * Creates the contactList table the first time the database is opened.
	 */
	private static class ContactDBOpenHelper extends SQLiteOpenHelper 
	{
		public ContactDBOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) 
		{
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase _db) 
		{
			_db.execSQL(DATABASE_CREATE);
		}

		/**
		 * Drops and recreates the table, losing its rows; the next first open() in the process
		 * refills it.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase _db, int _oldVersion,
				int _newVersion) 
		{
			Log.w("ContactDBOpenHelper", "Upgrading from version " + _oldVersion
					+ " to " + _newVersion + ", which will destroy all old data");
			
			_db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(_db);
		}
	}
}
