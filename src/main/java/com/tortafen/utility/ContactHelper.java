/*
 * Copies device contacts that have a usable postal address into a local ContactDb and reads them
 * back as a RouteQuery list, and also looks up one contact's phone numbers, addresses or photo
 * straight from the contacts provider. All methods share one static ContactDb. Its search mode is
 * 0 before any sync, 1 while syncing and 2 once synced. startBackgroundUpdate starts
 * updateContactsToDb on a low-priority thread only when the mode is 0, and loadContacts returns
 * null until the mode is 2. The sync merges three cursors that are all sorted by contact id
 * ascending, moving the phone and address cursors forward alongside the contacts cursor.
 */
package com.tortafen.utility;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.tortafen.model.RouteQuery;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class ContactHelper {

    /**
     * Created on first use by whichever of loadContacts, updateContactsToDb or
     * startBackgroundUpdate runs first. Because it is static, the background sync thread and the
     * callers on other threads share it.
     */
    private static ContactDb contactDB;
	static int globSyncStatus = 0;
	
    /**
     * Returns null rather than an empty list whenever the mode is not 2, including while a sync is
     * running (mode 1). Callers must tell null ("not ready") apart from an empty list ("synced, no
     * contacts").
     */
    public static ArrayList<RouteQuery> loadContacts(Context context)
	{
    	ArrayList<RouteQuery> contacts = new ArrayList<RouteQuery>();
    	
    	if(contactDB == null) 
    		contactDB = new ContactDb(context);
    	
    	if(contactDB.getSearchMode() != 2) // Not sync'ed yet
    		return null;
    	
    	contactDB.open();
    	contacts = contactDB.getAllContacts();
    	contactDB.close();
    	
		return contacts;
	}
    
    public static void updateContactsToDb(Context context)
    {   	
    	long startTime = System.currentTimeMillis();
    	
    	if(contactDB == null) 
    		contactDB = new ContactDb(context);
    	
    	Cursor phoneCursor = null, addressCursor = null, contactCursor = null;
    	boolean inTransaction = false;
    	try
    	{
	    	contactDB.open();
	    	// The mode is set to 1 before the transaction begins, so a concurrent loadContacts
	    	// sees "not ready" for the whole rebuild.
	    	contactDB.setSearchMode(1); // Set status to sync-ing mode
	    	contactDB.beginTransaction();
	    	inTransaction = true;
	    	// Wipes every stored contact inside the transaction, so the rebuild replaces the
	    	// previous data instead of adding to it.
	    	contactDB.deleteAll();

	    	ContentResolver resolver = context.getContentResolver();
	    	// Columns 0, 1 and 2 are name, id and has-phone flag, as read in the loop below.
	    	contactCursor = queryAllContacts(resolver);
			// phoneId and addressId hold the contact id of each cursor's current row. phoneBool
			// and addBool turn false once their cursor is empty or exhausted, and after that that
			// cursor is never read again.
			long phoneId = 0, addressId = 0;
			boolean phoneBool = false, addBool = false;
			
			phoneCursor = queryAllPhoneNumbers(resolver);
			if(phoneCursor != null && phoneCursor.moveToFirst()) { 
				phoneBool = true; phoneId = phoneCursor.getLong(0);
			}
			addressCursor = queryAllAddresses(resolver);
			if(addressCursor != null && addressCursor.moveToFirst()) { 
				addBool = true; addressId = addressCursor.getLong(0);
			}
			
	        String contactName, phoneNo, postCode, subAdminArea, adminArea;
	        long contactId;
	        String rawAdd=null, newAdd=null;
			
	        ArrayList<String> phoneList = new ArrayList<String>();
	        ArrayList<String> addList = new ArrayList<String>();    
        
			if(contactCursor != null && contactCursor.moveToFirst())
			{
				do {
					contactName = contactCursor.getString(0);
					contactId = contactCursor.getLong(1); 
					phoneNo = null; newAdd = null;
					
					// Skips phone rows whose id is below this contact's id. It then reads each
					// matching row in turn and stops early at the first number starting with
					// "+8869" or "09"; otherwise the last matching number is kept. For example,
					// contact 5 with rows "0223" then "0912" ends with "0912". Rows left over for
					// the same contact are skipped by the next contact's pass, because its larger
					// id makes phoneId < contactId.
					if(contactCursor.getInt(2) > 0 && phoneBool == true)
					{
						while(phoneId <= contactId && phoneBool == true)
						{
							if(phoneId < contactId) {
								phoneBool = phoneCursor.moveToNext();
								if(phoneBool) phoneId = phoneCursor.getLong(0);
							}
							else if(phoneId == contactId) {
								phoneNo = phoneCursor.getString(1);
								phoneBool = phoneCursor.moveToNext();
								if(phoneBool) phoneId = phoneCursor.getLong(0);
								if(phoneNo != null && (phoneNo.startsWith("+8869") || phoneNo.startsWith("09")))
									break;
							}
						}
					}
					// Runs even for contacts without phones, both to move past address rows with
					// smaller ids and to find this contact's rows. It stops at the first row that
					// yields a non-null address, and leftover rows are skipped by the next
					// contact's pass.
					while(addressId <= contactId && addBool == true) // every person get address info
					{
						if(addressId < contactId) {
							addBool = addressCursor.moveToNext();
							if(addBool) addressId = addressCursor.getLong(0);
						}
						else if(addressId == contactId) {
							int siCol = addressCursor.getColumnIndex("data8");
							int stateCol = addressCursor.getColumnIndex("data7");
							int postCol = addressCursor.getColumnIndex("data4");
							int addCol = addressCursor.getColumnIndex("data1");
							subAdminArea = addressCursor.getString(siCol); // data8 is the region
							adminArea = addressCursor.getString(stateCol); // data7 is the city
							postCode = addressCursor.getString(postCol); // data4 is the street
							
							rawAdd = addressCursor.getString(addCol); // data1 is the formatted address
							
							// phoneList is created above and is never null, so this branch is
							// taken exactly when the formatted address is non-null and non-empty.
							// Otherwise the region, city and street parts are joined instead.
							if(rawAdd != null && (phoneList == null || rawAdd.length() != 0))
							{
								// Newlines, full-width commas, ASCII commas and spaces are removed
								// before parsing. For example, "A, B\nC" becomes "ABC".
								rawAdd = rawAdd.replaceAll("\n", "");
								rawAdd = rawAdd.replaceAll("\uFF0C", "");
								rawAdd = rawAdd.replaceAll(",", "");
								rawAdd = rawAdd.replaceAll(" ", "");
								newAdd = null;
								
								// Only stripped addresses of at least 7 characters are parsed, and
								// any parse result of 7 characters or fewer is dropped. Either way
								// newAdd stays null and the loop tries this contact's next address
								// row.
								if(rawAdd.length() >= 7) {
									newAdd = AddressParser.parseAddress(context, rawAdd, false, true);
									if(newAdd.length() <= 7) // if fail to pass, set null
										newAdd = null;
								}
							}
							else {
								// Parts are joined with no separator, in the order region, city,
								// street. Newlines are not stripped on this path.
								StringBuilder sb = new StringBuilder();
								if( subAdminArea != null) sb.append(subAdminArea);
								if( adminArea != null) sb.append(adminArea);
								if( postCode != null) sb.append(postCode);
								
								newAdd = sb.toString().replaceAll("\uFF0C", "");
								newAdd = newAdd.replaceAll(",", "");
								newAdd = newAdd.replaceAll(" ", "");
							}
							
							// An empty result counts as "no address", so the loop keeps looking at
							// further rows.
							if(newAdd != null && newAdd.length() == 0)
								newAdd = null;

							// The cursor moves on before the break, so this row is not read again
							// for the next contact.
							addBool = addressCursor.moveToNext();
							if(addBool) addressId = addressCursor.getLong(0);
							
							if(newAdd != null)
								break; // get another contact's phone no or address
						}
					}
					
					// Contacts without a usable address are never stored, even if they have a
					// phone number. phoneNo may be null here.
					if(newAdd != null && newAdd.length() > 0) // only record has address
						contactDB.insertContact(contactName, phoneNo, newAdd, contactId);
				} while (contactCursor.moveToNext());
			}
			if(contactCursor != null) contactCursor.close();
			if(phoneCursor != null) phoneCursor.close();
			if(addressCursor != null) addressCursor.close();
			// Cleared before endTransaction, so that if ending the transaction or a later step
			// throws the read-only exception, the catch block does not end the transaction a
			// second time.
			inTransaction = false;
			contactDB.endTransaction();
			// Mode 2 is set only after the transaction has ended, so loadContacts does not read a
			// half-built table.
			contactDB.setSearchMode(2); // Set status to sync'ed mode
			contactDB.close();
    	} catch(SQLiteReadOnlyDatabaseException e) {
    		e.printStackTrace();
    		if(contactCursor != null) contactCursor.close();
    		if(phoneCursor != null) phoneCursor.close();
    		if(addressCursor != null) addressCursor.close();
    		// Nested try, because writing the mode can itself throw the same exception on a
    		// read-only database.
    		try {
    			if(inTransaction) contactDB.endTransaction();
    			contactDB.setSearchMode(0); // Back to never sync'ed so a later start syncs again
    		} catch(SQLiteReadOnlyDatabaseException e2) {
    			e2.printStackTrace();
    		}
    		contactDB.close();
    	}
    	
    	// The time is measured whether or not the sync succeeded, and it is logged only in debug
    	// mode.
    	long elapsedTime = System.currentTimeMillis() - startTime;
    	
    	if(DebugHelper.isDebugMode()) {
			Log.d("ContactHelper", "updateContactToDB : " + elapsedTime + " ms");
		}
    }
    
    /**
     * Each entry is a type code, a colon, the number, then " yaWgniK". For example, a mobile
     * number "0912" becomes "0x02:0912 yaWgniK". An empty number gets only the suffix, with no
     * code. If the contact has no phone rows, the list holds a single "".
     */
    public static ArrayList<String> getPhoneNumbers(Context context, String contactId)
    {
		ArrayList<String> list = new ArrayList<String>();
    	int type = 0;
		String phoneNo = "";
    	ContentResolver resolver = context.getContentResolver();
        Cursor phoneCursor = resolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null, "contact_id = ?",new String[]{contactId}, null);

        while(phoneCursor != null && phoneCursor.moveToNext())
		{
    		phoneNo = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
		
			if(!phoneNo.equals("")) 
			{
				// TYPE is read as text and parsed as an int. Types not listed here, such as
				// TYPE_OTHER, get code 0x07.
				type = Integer.valueOf(phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)));
				switch(type) {
					case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
						phoneNo = "0x01:" + phoneNo;
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
						phoneNo = "0x02:" + phoneNo;
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
						phoneNo = "0x03:" + phoneNo;
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
						phoneNo = "0x04:" + phoneNo;
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
						phoneNo = "0x05:" + phoneNo;
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
						phoneNo = "0x06:" + phoneNo;
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
						phoneNo = "0x0c:" + phoneNo;
						break;
					default:
						phoneNo = "0x07:" + phoneNo;
						break;						
				}
			}
			phoneNo += " yaWgniK";
			list.add(phoneNo);
		}
        
        phoneCursor.close();
        // Callers therefore always get at least one element.
        if(list.size() == 0) list.add("");

		return list;
    }
    
    /**
     * Sorted by _ID ascending, which is the order the merge in updateContactsToDb depends on. The
     * projection order matches getString(0), getLong(1) and getInt(2) there.
     */
    public static Cursor queryAllContacts(ContentResolver r)
    {
    	Log.d("ContactHelper", "Enter getAllContacts");
        String[] projection = {
        	ContactsContract.Contacts.DISPLAY_NAME, 
			ContactsContract.Contacts._ID,
			ContactsContract.Contacts.HAS_PHONE_NUMBER };
        
        Cursor cursor = r.query(ContactsContract.Contacts.CONTENT_URI, projection, 
        		null, null, ContactsContract.Contacts._ID + " ASC");
        
        Log.d("ContactHelper", "Leave getAllContacts"); 
        return cursor; 
    }
       
    /**
     * Restricts Data rows to the postal-address MIME type. Column 0 is the contact id that drives
     * the merge; the other columns are read by name.
     */
    public static Cursor queryAllAddresses(ContentResolver r)
    {
    	Log.d("ContactHelper", "Enter getAllAddress"); 
        // setup the sql query parameters
        String[] projection = { ContactsContract.Data.CONTACT_ID, 
        				ContactsContract.CommonDataKinds.StructuredPostal.REGION, // Region name
        				ContactsContract.CommonDataKinds.StructuredPostal.CITY, // City name
        				ContactsContract.CommonDataKinds.StructuredPostal.STREET, // Street
        				ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS }; // Address
        String where = ContactsContract.Data.MIMETYPE + " = ?";
        // sorted by contact id ascending, same as the contacts query
        String[] selectionArgs = new String[] { ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE };     
        
        Cursor cursor = r.query(ContactsContract.Data.CONTENT_URI, projection,  
        		where, selectionArgs, ContactsContract.Data.CONTACT_ID + " ASC");
        Log.d("ContactHelper", "Leave getAllAddress");
        return cursor;   	
    }  
    
    /**
     * Column 0 is the contact id and column 1 the number. It is sorted by contact id ascending so
     * it can be merged with the contacts cursor.
     */
    public static Cursor queryAllPhoneNumbers(ContentResolver r)
    {
    	Log.d("ContactHelper", "Enter getAllPhoneNo");
        String[] projection = { ContactsContract.Data.CONTACT_ID, 
        		ContactsContract.CommonDataKinds.Phone.NUMBER };
        String where = ContactsContract.Data.MIMETYPE + " = ?";
        String[] selectionArgs = new String[] {ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE };

    	Cursor cursor = r.query(ContactsContract.Data.CONTENT_URI, projection, where,
                selectionArgs, ContactsContract.Data.CONTACT_ID + " ASC"); 
    	Log.d("ContactHelper", "Leave getAllPhoneNo");
		return cursor;
    }
    
    /**
     * Each non-empty formatted address is parsed and then prefixed with 0x01 for home, or 0x03 for
     * work and every other type. The road-marker test runs on the raw address before parsing, and
     * it alone decides whether the row is added with the " yaWgniK" suffix.
     */
    public static ArrayList<String> getAddresses(Context context, String contactId)
    {
		ArrayList<String> list = new ArrayList<String>();
    	ContentResolver resolver = context.getContentResolver();
	    String where = ContactsContract.Data.CONTACT_ID + " = ? AND " + 
				ContactsContract.Data.MIMETYPE + " = ?";
		String[] selectionArgs = new String[] { contactId, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE};
		String[] projection = {ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
							   ContactsContract.CommonDataKinds.StructuredPostal.TYPE};
	    
		Cursor addressCursor = resolver.query(ContactsContract.Data.CONTENT_URI, projection, 
				where, selectionArgs, null);
		
		while(addressCursor.moveToNext())
		{
			String address = addressCursor.getString(0);
			// A null address becomes "", so the marker test and length check never see null.
			if(address == null) address = "";
			boolean has_string_NO = AddressParser.containsRoadMarker(address);
			if(address.length() > 0) {
				String parsed = AddressParser.parseAddress(context, address, false, true);

				int type = Integer.valueOf(addressCursor.getString(1));
				
				switch(type) {
					case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME:
						address = "0x01:" + parsed;
						break;
					case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK:
						address = "0x03:" + parsed;
						break;
					default:
						address = "0x03:" + parsed;
						break;						
				}
			}
			if(has_string_NO)
				list.add(address + " yaWgniK");
		}
		addressCursor.close();

		return list;
    }
    
    /**
     * Reads the contact's photo subdirectory and returns a stream over the first row's blob. It
     * returns null when the query yields no cursor, no rows or a null blob.
     */
    public static InputStream getContactPhoto(Context context, long contactId)
	{
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
	    InputStream input = null;
		Uri photoUri = Uri.withAppendedPath(uri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
	    Cursor cursor = context.getContentResolver().query(photoUri, 
	          new String[] {ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
	
	    if (cursor == null)
	    {
	        return null;
	    }

	    try
	    {
	        if (cursor.moveToFirst())
	        {
	            byte[] data = cursor.getBlob(0);
	            if (data != null)
	            {
	                // The stream is backed by the in-memory byte array, so closing the cursor
	                // below does not affect it.
	                input = new ByteArrayInputStream(data);
	            }
	        }
	    }
	    finally
	    {
	        // Closed in finally, so the cursor is released even if getBlob throws.
	        cursor.close();
	    }    	

		return input;
	}
    
    /**
     * Returns without doing anything if the contact permission is missing. Only a call that finds
     * contactDB still null checks the mode, so once any method has created the database, later
     * calls start nothing. A mode of 1, for example left by a sync that stopped partway, also
     * starts nothing.
     */
    public static void startBackgroundUpdate(final Context context)
	{
		if(PermissionManager.hasContactPermission2(context) == false)
			return;
		
		if(contactDB == null) {
			contactDB = new ContactDb(context);
			contactDB.open();
			if(contactDB.getSearchMode() == 0) { // never sync'ed yet
				contactDB.close();
				Thread thread = new Thread(new Runnable(){
					@Override
					public void run() {
						// Minimum priority keeps the full contacts scan from competing with
						// foreground work.
						Thread.currentThread().setPriority( Thread.MIN_PRIORITY );
						ContactHelper.updateContactsToDb(context); 
					}
				});
				thread.start();
			}
			else // already sync'ed or is syncing
				contactDB.close();			
		}
	}
}
