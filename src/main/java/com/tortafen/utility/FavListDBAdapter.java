package com.tortafen.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.tortafen.NaviKing;
import com.tortafen.model.POIData;
import com.tortafen.utility.vr.VRUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Simple favorite list database access helper class. Defines the basic
 * CRUD operations for the favorite list, and gives the ability to list all
 * saved entries, and access or modify specific entry data.
 */

public class FavListDBAdapter {

	private static final String TAG = "FavListDBAdapter";
    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "favlist.db";
    
	public static final String KEY_ID = "_id";
	public static final String KEY_POI_NAME = "poi_name";
	
	public static final String KEY_POI_IMAGE_ID = "poi_image_id";
	public static final String KEY_POI_IMAGE_NAME = "poi_image_name";
	public static final String KEY_POI_PHOTO_PATH = "poi_photo_path";
	public static final String KEY_CATEGORY_NAME = "category_name";
	
	public static final String KEY_PHONE_NUMBER = "phone_number";
	public static final String KEY_LOCATION = "location";
	public static final String KEY_LAT = "lat";
	public static final String KEY_LON = "lon";
	public static final String KEY_BUFFER_STRING = "buffer_string";
	public static final String KEY_BUFFER_INDEX = "buffer_index";
	public static final String KEY_BASIC_OPTION = "basic_option";
	public static final String KEY_EXTRA_OPTION = "extra_option";
		
	public static final String KEY_REGION = "region";
	public static final String KEY_TIME = "create_time";
	public static final String KEY_FREQUENCY = "use_frequency";
	public static final String KEY_ROAD_ID = "CRoad";
	
	/**
	 * These indexes match the projection order shared by getHome, getAllEntries and
	 * setCursorToPOIData, where index 0 is _id, so the POI fields run from 1 to 17. Reordering
	 * either the projection or these numbers breaks getPOIData(Cursor).
	 */
	public static final int POI_NAME_COLUMN = 1;
	public static final int POI_IMAGE_ID_COLUMN = 2;
	public static final int POI_IMAGE_NAME_COLUMN = 3;
	public static final int POI_PHOTO_PATH_COLUMN = 4;
	public static final int CATEGORY_NAME_COLUMN = 5;	
	public static final int PHONE_NUMBER_COLUMN = 6;
	public static final int LOCATION_COLUMN = 7;
	public static final int LAT_COLUMN = 8;
	public static final int LON_COLUMN = 9;
	public static final int BUFFER_STRING_COLUMN = 10;	
	public static final int BUFFER_INDEX_COLUMN = 11;
	public static final int BASIC_OPTION_COLUMN = 12;
	public static final int EXTRA_OPTION_COLUMN = 13;	
	public static final int REGION_COLUMN = 14;
	public static final int TIME_COLUMN = 15;
	public static final int FREQUENCY_COLUMN = 16;
	public static final int ROAD_ID_COLUMN = 17;
	
	/**
	 * This is also the number of lines per record in the favorite file, which leaves out _id.
	 * During import, lines past the 17th before "**End**" are ignored.
	 */
	public static final int TABLE_COLUMN_NUMBER = 17; 

	// Expected number of fields in one uploaded favorite JSON object
	private static final int UPLOADFAVJSONITEM = 22;

	private FavListDBOpenHelper dbHelper;		
	private SQLiteDatabase db;

	private static boolean bImported = false;	// To track if import is performed
	private boolean bDirty;						// To track if dump is needed
	
	private static final int FAV_MAX_COUNT = 200;	
		
	private final Context context; 
    private static final String DATABASE_TABLE = "favList";
    private static final String DATABASE_CREATE =
        "CREATE TABLE " + DATABASE_TABLE + " (" +
        KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
        KEY_POI_NAME + " TEXT," +
        KEY_POI_IMAGE_ID + " INTEGER," +
		KEY_POI_IMAGE_NAME + " TEXT," +
		KEY_POI_PHOTO_PATH + " TEXT," +
		KEY_CATEGORY_NAME + " TEXT," +     
        KEY_PHONE_NUMBER + " TEXT," +
		KEY_LOCATION + " TEXT," +	        
        KEY_LAT + " REAL," +
        KEY_LON + " REAL," +
        KEY_BUFFER_STRING + " TEXT," +
        KEY_BUFFER_INDEX + " INTEGER," +
        KEY_BASIC_OPTION + " INTEGER," +
        KEY_EXTRA_OPTION + " INTEGER," + 
        KEY_REGION + " TEXT," +
        KEY_TIME + " LONG," +
        KEY_FREQUENCY + " INTEGER," +
        KEY_ROAD_ID + " INTEGER" + ");";

    private static class FavListDBOpenHelper extends SQLiteOpenHelper {

		public FavListDBOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);			
		}

		@Override
		public void onCreate(SQLiteDatabase _db) {			
			_db.execSQL(DATABASE_CREATE);	
		}

		@Override
		public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {
			Log.w(TAG, "Upgrading from version " + _oldVersion + " to " + _newVersion + ", which will destroy all old data");
            // Any version change drops the table, so all favorites stored in the database are
            // lost. Only the favorite file, which the next fresh import reads, keeps them.
            _db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(_db);			
		}
    	
    }
    
    /**
     * Constructor - takes the context to allow the database to be
     * opened/created
     * @param _context the Context within which to work
     */
	public FavListDBAdapter(Context _context) {
		this.context = _context;
		dbHelper = new FavListDBOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
		bDirty = false;		
	}
	
    /**
     * Open the favorite list. If it cannot be opened in the R/W mode,
     * it tries to open in the R/O mode.
     * @return this (self reference, allowing this to be chained in an
     *         initialization call)
     * @throws SQLException if the favorite list could not be opened
     */
    public FavListDBAdapter open() throws SQLException {
    	bDirty = false;
    	
        try {
        	// The import runs only on a writable database. After falling back to read-only, the
        	// table is used as it is.
        	db = dbHelper.getWritableDatabase();
        	importFromFile();        	
        }
	    catch(SQLiteException e) {	    
        	// If the database should be opened as read-only and thus writing opertation is not allowable
        	db = dbHelper.getReadableDatabase();      	
        }      
        
        return this;
    }

    /**
     * Close the favorite list.
     */
    public void close() {
    	// The file is rewritten only when something changed since open. Without a dump, changes
    	// stay in the database, but the next fresh import in a new process restores the old file
    	// contents.
    	if (bDirty)
    		dumpToFile();   	
    	
        db.close();
        bDirty = false;
    }

    private void dumpToFile() {
    	if (NaviKing.DEBUG)
    			Log.i("Naviking", "dumpToFile() Begin");
    	
    	try {        
    		String strPathString = DataDirectoryHelper.GetNaviKingUserDataPath(true);
    		// The file must be written as BIG5 because importFromFile reads it with that charset.
    		// It goes to a temporary file that replaces "favorite" only after a complete write.
    		File tmpFile = new File(strPathString + "favorite.tmp");
    		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmpFile), "BIG5"));
    		Cursor queryResult = null;
    		try {

    		// Append "My Home" first
			queryResult = getHome();
			// When no home row is stored, nothing is written for it.
			if (queryResult.moveToFirst()) {
				long rowIndex = queryResult.getLong(queryResult.getColumnIndex(FavListDBAdapter.KEY_ID));
				POIData poiData = getPOIData(rowIndex);
				bw.write(poiData.print());  
			}
			
			queryResult.close();
			
			// Append the remaining favorites
			queryResult = getAllEntries();
			if (queryResult.moveToFirst()) {
				do {
					long rowIndex = queryResult.getLong(queryResult.getColumnIndex(FavListDBAdapter.KEY_ID));
					POIData poiData = getPOIData(rowIndex);
					bw.write(poiData.print());
				} while (queryResult.moveToNext());
			}
			
    		}
    		finally {
    			if (queryResult != null)
    				queryResult.close();
    			bw.close();
    		}
			if (!tmpFile.renameTo(new File(strPathString + "favorite")))
				tmpFile.delete();
		}   	
    	catch (Exception e) {
    		e.printStackTrace();
    		if (NaviKing.DEBUG)
    			Log.i("Naviking", "dumpToFile() exception");
    	}
    	
    	if (NaviKing.DEBUG)
    		Log.i("Naviking", "dumpToFile() End");
    	
    }    
    
    private void importFromFile() {
    	// Skip if already imported and the file still exists
    	
    	try {
    		String strPathString = DataDirectoryHelper.GetNaviKingUserDataPath();
    		String path = strPathString + "favorite";
    		boolean bFileExist = (new File(path)).exists();

    		// bImported is static, so a file import happens once per process, shared by all
    		// adapter instances. While the file is missing, every open clears the table.
    		if (!bImported || !bFileExist)  {
    			bImported = false;
    			// The table is cleared only after the whole file is read, so an exception while
    			// reading leaves it as it was. The file is the only source of the imported entries.
    			if (!bFileExist)
    				removeAllEntries(false);
    			
    			if (bFileExist) {
    				BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(path), "BIG5"));    				
    				String readLine;
    				String[] data = new String[TABLE_COLUMN_NUMBER];
    				int columnIndex = 0;
    				
    				POIData home = null;
    				ArrayList<POIData> poiList = new ArrayList<POIData>();
    				try {
    				while ((readLine = br.readLine()) != null) {
    					if (readLine.equals("**End**")) {
    						
    						POIData poiData = new POIData(data);
    						columnIndex = 0;
    						
    						// "My Home" goes to its reserved row, not into the list
    						if (poiData.poiName.equals("我的家")) {
    							home = poiData;
    						}
    						else {
    							poiList.add(poiData);
    						}  				
    					}
    					else {
    						if (columnIndex < TABLE_COLUMN_NUMBER) {
    							data[columnIndex++] = readLine;
    						}
    					}
    				}
    				}
    				finally {
    				    br.close();
    				}
    				removeAllEntries(false);
    				if (home != null)
    					setHome(home);
    				
    				db.beginTransaction();
    				try {
        				// We have to reverse the order in the default favorite file
        				for (int i=poiList.size()-1; i>=0; --i) {
        					insertEntry(poiList.get(i), false, false);
        				}
        				db.setTransactionSuccessful();
    				} 
    				finally {
    				    db.endTransaction();
    				}    				
    			}
    			
    			bImported = true;
    		}	
    	}
    	catch (Exception e) {
            e.printStackTrace();
    	}	
    }
    
    /**
     * Store "My Home" in the reserved row 0, replacing any previous one.
     * 
     * @param _data POI data
     * @return rowId or -1 if failed
     */
    public long setHome(POIData _data) {
    	VRUtils.NeedRefreshFav();
    	
        ContentValues poiData = new ContentValues();        
        
        poiData.put(KEY_ID, "0");  
        poiData.put(KEY_POI_NAME, _data.poiName);
        poiData.put(KEY_POI_IMAGE_ID, _data.poiImageId);
        poiData.put(KEY_POI_IMAGE_NAME, _data.poiImageName);
        poiData.put(KEY_POI_PHOTO_PATH, _data.poiPhotoPath);
        poiData.put(KEY_CATEGORY_NAME, _data.categoryName);        
        poiData.put(KEY_PHONE_NUMBER, _data.phoneNumber); 
        poiData.put(KEY_LOCATION, _data.location);
		poiData.put(KEY_LAT, _data.lat);
		poiData.put(KEY_LON, _data.lon);
		poiData.put(KEY_BUFFER_STRING, _data.bufferString);
		poiData.put(KEY_BUFFER_INDEX, _data.bufferIndex);
		poiData.put(KEY_BASIC_OPTION, _data.basicOption);
		poiData.put(KEY_EXTRA_OPTION, _data.extraOption);
		poiData.put(KEY_REGION, _data.region);
		poiData.put(KEY_TIME, _data.createTime);
		poiData.put(KEY_FREQUENCY, _data.useFrequency);	
		poiData.put(KEY_ROAD_ID, _data.road_id);
		
		// Use replace() instead of insert() only for "my home"
        long result = db.replace(DATABASE_TABLE, null, poiData);  
        // The list is marked dirty only when the replace succeeded.
        if (result != -1)
        	bDirty = true;
        	
        return result;
    }
    
    public Cursor getHome() {
        return db.query(DATABASE_TABLE, new String[] {
        		KEY_ID,   
        		KEY_POI_NAME,
        		KEY_POI_IMAGE_ID,
        		KEY_POI_IMAGE_NAME,
        		KEY_POI_PHOTO_PATH,
        		KEY_CATEGORY_NAME,
        		KEY_PHONE_NUMBER,
        		KEY_LOCATION,
        		KEY_LAT,
        		KEY_LON,
        		KEY_BUFFER_STRING,
        		KEY_BUFFER_INDEX,
        		KEY_BASIC_OPTION,
        		KEY_EXTRA_OPTION,
        		KEY_REGION,
        		KEY_TIME,
        		KEY_FREQUENCY,
        		KEY_ROAD_ID}, 
        		KEY_ID + "=" + 0,
        		null, null, null, null);     	  
    }   
    
    /**
     * Create a new POI using the POI data provided. If the entry is
     * successfully created return the new rowId for that entry,
     * otherwise return a -1 to indicate failure.
     * 
     * @param _data POI data
     * @return rowId or -1 if failed
     */
    public long insertEntry(POIData _data, boolean bSetDirty, boolean checkDuplicatedItem) {
    	VRUtils.NeedRefreshFav();
 	
    	// A null entry or null name is rejected with -1 before any query. VRUtils.NeedRefreshFav
    	// has already been called by then.
    	if ((_data == null) || (_data.poiName == null))
    		return -1;
    	
        long result;
        String poiName = _data.poiName;
        // Single quotes are doubled so the name can sit inside a quoted SQL literal. For example,
        // Joe's becomes Joe''s.
        poiName = poiName.replace("'", "''");
        Cursor cursor = null;
        if (checkDuplicatedItem) {
        	cursor = db.query(DATABASE_TABLE, new String[]{KEY_ID}, 
            		KEY_POI_NAME + "='" + poiName + "'",
            		null, null, null, null);  
        }
        
           	
    	// Only the first row with a matching name is removed. The recursive call turns the check
    	// off, so it inserts once and does not loop.
    	if((cursor != null) && cursor.moveToFirst())    {
    		int columnIndex = cursor.getColumnIndexOrThrow(KEY_ID);
            // removeEntry marks the list dirty even when bSetDirty is false.
            removeEntry(cursor.getInt(columnIndex)); 
            result = insertEntry(_data, bSetDirty, false);
            
	    }
	    else	{ 
	        ContentValues poiData = new ContentValues();
	        poiData.put(KEY_POI_NAME, _data.poiName);
	        poiData.put(KEY_POI_IMAGE_ID, _data.poiImageId);
	        poiData.put(KEY_POI_IMAGE_NAME, _data.poiImageName);
	        poiData.put(KEY_POI_PHOTO_PATH, _data.poiPhotoPath);
	        poiData.put(KEY_CATEGORY_NAME, _data.categoryName);
	        poiData.put(KEY_PHONE_NUMBER, _data.phoneNumber);
	        poiData.put(KEY_LOCATION, _data.location);
			poiData.put(KEY_LAT, _data.lat);
			poiData.put(KEY_LON, _data.lon);
			poiData.put(KEY_BUFFER_STRING, _data.bufferString);
			poiData.put(KEY_BUFFER_INDEX, _data.bufferIndex);
			poiData.put(KEY_BASIC_OPTION, _data.basicOption);
			poiData.put(KEY_EXTRA_OPTION, _data.extraOption);
			poiData.put(KEY_REGION, _data.region);
			poiData.put(KEY_TIME, _data.createTime);
			poiData.put(KEY_FREQUENCY, _data.useFrequency);			
	        poiData.put(KEY_ROAD_ID, _data.road_id);
	        
	        result = db.insert(DATABASE_TABLE, null, poiData);
	    }
	    
        if (cursor != null)
            cursor.close();
            
        if (bSetDirty && (result != -1))  
        	bDirty = true;
          
        return result;
    }

    /**
     * Delete the POI with the given rowId
     * 
     * @param _rowIndex id of POI to delete
     * @return true if deleted, false otherwise
     */
    public boolean removeEntry(long _rowIndex) {
    	VRUtils.NeedRefreshFav();
    	
        boolean removed = db.delete(DATABASE_TABLE, KEY_ID + "=" + _rowIndex, null) > 0;
    	if (removed)
    		bDirty = true;
    		
    	return removed;
    }

    /**
     * Delete all entries in the table
     * @param bSetDirty whether the list should be dumped on close
     */
    public void removeAllEntries(boolean bSetDirty) {
    	VRUtils.NeedRefreshFav();
    	
    	if (bSetDirty)
    		bDirty = true;
    	
        db.delete(DATABASE_TABLE, null, null);
        // This resets the AUTOINCREMENT counter so new ids start at 1 again after a full clear.
        // The sqlite_sequence table exists only because the _id column is AUTOINCREMENT.
        db.execSQL( "delete from sqlite_sequence where name = '" + DATABASE_TABLE + "'" );
    }

    /**
     * Return a Cursor over the list of all POIs in the favorite list
     * 
     * @return Cursor over all POIs
     */
    public Cursor getAllEntries() {
        return db.query(DATABASE_TABLE, new String[] {
        		KEY_ID,   
        		KEY_POI_NAME,
        		KEY_POI_IMAGE_ID,
        		KEY_POI_IMAGE_NAME,
        		KEY_POI_PHOTO_PATH,
        		KEY_CATEGORY_NAME,       		
        		KEY_PHONE_NUMBER,
        		KEY_LOCATION,
        		KEY_LAT,
        		KEY_LON,
        		KEY_BUFFER_STRING,
        		KEY_BUFFER_INDEX,
        		KEY_BASIC_OPTION,
        		KEY_EXTRA_OPTION,        		
        		KEY_REGION,
        		KEY_TIME,
        		KEY_FREQUENCY,
        		KEY_ROAD_ID}, 
        		KEY_ID + "!=" + 0,
        		null, null, null, KEY_ID + " DESC", String.valueOf(FAV_MAX_COUNT));
    }

    /**
     * POI data in a Cursor format
     * @param _rowIndex
     * @return Cursor set to the row
     * @throws SQLException if POI data could not be found/retrieved
     */
    public Cursor setCursorToPOIData(long _rowIndex) throws SQLException {
        Cursor cursor =
            db.query(true, DATABASE_TABLE, new String[] {
        		KEY_ID,   
        		KEY_POI_NAME,
        		KEY_POI_IMAGE_ID,
        		KEY_POI_IMAGE_NAME,
        		KEY_POI_PHOTO_PATH,
        		KEY_CATEGORY_NAME,        		
        		KEY_PHONE_NUMBER,
        		KEY_LOCATION,
        		KEY_LAT,
        		KEY_LON,
        		KEY_BUFFER_STRING,
        		KEY_BUFFER_INDEX,
        		KEY_BASIC_OPTION,
        		KEY_EXTRA_OPTION,        		
        		KEY_REGION,
        		KEY_TIME,
        		KEY_FREQUENCY,
        		KEY_ROAD_ID}, 
                KEY_ID + "=" + _rowIndex, null,
                null, null, null, null);
                
        // The caller owns the returned cursor and must close it. It is already positioned on the
        // row.
        if ((cursor.getCount() == 0) ||  !cursor.moveToFirst()) {
            cursor.close();
            throw new SQLException("No POI data found for row: " + _rowIndex);
        }
 
        return cursor;
    	
    }
    
    /**
     * POI data stored in database at the corresponding cursor
     * @param cursor
     * @return POIData object
     * @throws SQLException if POI data could not be found/retrieved
     */
    public POIData getPOIData(Cursor cursor) throws SQLException {
    	// Return a POI data object at the specified cursor location.
    	POIData poiData = new POIData();
    	
    	poiData.poiName = cursor.getString(POI_NAME_COLUMN);
    	poiData.poiImageId = cursor.getInt(POI_IMAGE_ID_COLUMN);
    	poiData.poiImageName = cursor.getString(POI_IMAGE_NAME_COLUMN);
    	poiData.poiPhotoPath = cursor.getString(POI_PHOTO_PATH_COLUMN);
    	poiData.categoryName = cursor.getString(CATEGORY_NAME_COLUMN);
    	poiData.phoneNumber = cursor.getString(PHONE_NUMBER_COLUMN);
    	poiData.location = cursor.getString(LOCATION_COLUMN);
		poiData.lat = cursor.getDouble(LAT_COLUMN);
		poiData.lon = cursor.getDouble(LON_COLUMN);
		poiData.bufferString = cursor.getString(BUFFER_STRING_COLUMN);
		poiData.bufferIndex = cursor.getInt(BUFFER_INDEX_COLUMN);
		poiData.basicOption = cursor.getInt(BASIC_OPTION_COLUMN);
		poiData.extraOption = cursor.getInt(EXTRA_OPTION_COLUMN);
		poiData.region = cursor.getString(REGION_COLUMN);
		poiData.createTime = cursor.getLong(TIME_COLUMN);
		poiData.useFrequency = cursor.getInt(FREQUENCY_COLUMN);
		poiData.road_id= cursor.getInt(ROAD_ID_COLUMN);
	
    	return poiData; 
    }
    
    /**
     * POI data stored in database at the corresponding row
     * @param _rowIndex
     * @return POIData object
     * @throws SQLException if POI data could not be found/retrieved
     */
    public POIData getPOIData(long _rowIndex) throws SQLException {
        Cursor cursor =
            db.query(true, DATABASE_TABLE, new String[] {
        		KEY_ID,   
        		KEY_POI_NAME,
        		KEY_POI_IMAGE_ID,
        		KEY_POI_IMAGE_NAME,
        		KEY_POI_PHOTO_PATH,
        		KEY_CATEGORY_NAME,
        		KEY_PHONE_NUMBER,
        		KEY_LOCATION,
        		KEY_LAT,
        		KEY_LON,
        		KEY_BUFFER_STRING,
        		KEY_BUFFER_INDEX,
        		KEY_BASIC_OPTION,
        		KEY_EXTRA_OPTION,
        		KEY_REGION,
        		KEY_TIME,
        		KEY_FREQUENCY,
        		KEY_ROAD_ID}, 
                KEY_ID + "=" + _rowIndex, null,
                null, null, null, null);
                
        if ((cursor.getCount() == 0) ||  !cursor.moveToFirst()) {
            cursor.close();
            throw new SQLException("No POI data found for row: " + _rowIndex);
        }
        
        POIData poiData = getPOIData(cursor);
 
        cursor.close();
        
        return poiData;           
    }

    /**
     * Return a new, empty POIData object; the row index is not used.
     * @param _rowIndex id of POI
     * @return empty POIData object
     */
    public POIData getEntry(long _rowIndex) {
    	POIData objectInstance = new POIData();
    	
    	return objectInstance;
    }

    /**
     * Update the POI using the details provided. The POI to be updated is
     * specified using the _rowIndex, and it is altered to use the given data.
     * 
     * @param _rowIndex the id of POI to update
     * @param _data the new POI data
     * @return number of rows updated
     */
    public int updateEntry(long _rowIndex, POIData _data) {
    	VRUtils.NeedRefreshFav();
    	
        String where = KEY_ID + "=" + _rowIndex;        
                    
        ContentValues poiData = new ContentValues();
        poiData.put(KEY_POI_NAME, _data.poiName);
        poiData.put(KEY_POI_IMAGE_ID, _data.poiImageId);
        poiData.put(KEY_POI_IMAGE_NAME, _data.poiImageName);
        poiData.put(KEY_POI_PHOTO_PATH, _data.poiPhotoPath);
        poiData.put(KEY_CATEGORY_NAME, _data.categoryName);
        poiData.put(KEY_PHONE_NUMBER, _data.phoneNumber);
        poiData.put(KEY_LOCATION, _data.location);
		poiData.put(KEY_LAT, _data.lat);
		poiData.put(KEY_LON, _data.lon);
		poiData.put(KEY_BUFFER_STRING, _data.bufferString);
		poiData.put(KEY_BUFFER_INDEX, _data.bufferIndex);
		poiData.put(KEY_BASIC_OPTION, _data.basicOption);
		poiData.put(KEY_EXTRA_OPTION, _data.extraOption);
		poiData.put(KEY_REGION, _data.region);
		poiData.put(KEY_TIME, _data.createTime);
		poiData.put(KEY_FREQUENCY, _data.useFrequency);
		poiData.put(KEY_ROAD_ID, _data.road_id);

        int nResult = db.update(DATABASE_TABLE, poiData, where, null);
        
        // The list is marked dirty only when a row actually changed. An unknown _rowIndex returns
        // 0 and leaves the flag alone.
        if (nResult > 0)
        	bDirty = true;
        
        return nResult;
    }	

/**
 * Set the DB to dirty, next time the dump will be performed.
 */
    public void SaveChange() {
    	bDirty = true;
    }

    
    /**
     * This builds exactly 22 keys when every string field is non-null. org.json's put with a null
     * value removes the key, so a null field lowers length() and getUploadFavJson drops that
     * entry.
     */
    public JSONObject transferFavDate(POIData poiData){
    	JSONObject jsonOBJTemp = new JSONObject();
		try {
			//先給常用值
			jsonOBJTemp.put("fID", 1);  //預設常用值1
			jsonOBJTemp.put("ShareType", 0); //上傳者不需要, Host自訂
			jsonOBJTemp.put("ShareFrom", ""); //上傳者不需要, Host自訂
			//接著裝POI資訊
			jsonOBJTemp.put("POIName", poiData.poiName);
			jsonOBJTemp.put("POIImageID", poiData.poiImageId);
			if(poiData.poiImageName != null && poiData.poiImageName.length() == 5 ){  //ImageName有0會自動被轉移, 需要handle
				// A five-character name is padded to six. For example, "12345" is sent as
				// "012345".
				jsonOBJTemp.put("POIImageName", "0"+poiData.poiImageName);
			} else {
				jsonOBJTemp.put("POIImageName", poiData.poiImageName);
			}
			jsonOBJTemp.put("PhotoPath", poiData.poiPhotoPath);
			jsonOBJTemp.put("CategoryName", poiData.categoryName);
			jsonOBJTemp.put("Location", poiData.location);
			jsonOBJTemp.put("Lat", poiData.lat);
			jsonOBJTemp.put("Lon",poiData.lon);
			jsonOBJTemp.put("BufferIndex",poiData.bufferIndex);
			jsonOBJTemp.put("BasicOption",poiData.basicOption);
			jsonOBJTemp.put("ExtraOption",poiData.extraOption);
			jsonOBJTemp.put("Region",poiData.region);
			jsonOBJTemp.put("ClickCount",poiData.useFrequency);
			jsonOBJTemp.put("Distance",0);  //先塞0
			jsonOBJTemp.put("CRoad", poiData.road_id);
			// Without this substitution, a missing phone number would drop the key and the entry
			// would fail the 22-field check.
			if(poiData.phoneNumber == null){
				jsonOBJTemp.put("PhoneNumber","");  //PhoneNumber的欄位不能Null
			}else{
				jsonOBJTemp.put("PhoneNumber",poiData.phoneNumber);
			}
			jsonOBJTemp.put("BufferString", poiData.bufferString);
			
			//UploadTime 上傳時才有
			//CreatedTime 要用long去轉DateTime
			jsonOBJTemp.put("UploadTime", "");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The long is taken as epoch milliseconds and formatted in the device's default time
			// zone to whole seconds. For example, 1500 ms and 1000 ms give the same text, so
			// recovery restores 1000.
			String createtime2str = sdf.format(poiData.createTime);
			jsonOBJTemp.put("CreatedTime", createtime2str);
		} catch (JSONException e) {
			e.printStackTrace();
		}   	
		return jsonOBJTemp;
    }
    
    // 產生加入&排版JSON: 共用於 Upload Favorite & CloudFavorite ADD function
    public String getUploadFavJson() {
		JSONArray jsonArrayUpload = new JSONArray();	    		
    	// The home entry goes first, followed by the rest newest first, the same order dumpToFile
    	// writes.
    	Cursor cursor = getHome();//先撥My Home
		if (cursor.moveToFirst()) {			
			POIData poiData = getPOIData(cursor);
			JSONObject jsonOBJTemp = transferFavDate(poiData);
			int checkJsonItem = jsonOBJTemp.length();
			if (NaviKing.DEBUG) {
				Log.d(TAG, jsonOBJTemp.toString());
			}		
			// Entries whose key count is not 22 are left out of the upload, not sent partially.
			if(checkJsonItem == UPLOADFAVJSONITEM){
				jsonArrayUpload.put(jsonOBJTemp);
			}else{
				if (NaviKing.DEBUG)
		    		Log.e("Naviking", "JSON formal form FAIL! checkSize:" + checkJsonItem);
			}
		}	
		cursor.close();
		cursor = getAllEntries();//接著再撥其他favorite

		if (cursor.moveToFirst()) {
			do {				
				POIData poiData = getPOIData(cursor);				
				JSONObject jsonOBJTemp = transferFavDate(poiData);
				int checkJsonItem = jsonOBJTemp.length();
				if(checkJsonItem == UPLOADFAVJSONITEM){
					jsonArrayUpload.put(jsonOBJTemp);
				}else{
					if (NaviKing.DEBUG)
			    		Log.e("Naviking", "JSON formal form FAIL! checkSize:" + checkJsonItem);
				}
			} while ( cursor.moveToNext() );
		}
		cursor.close();
		if (NaviKing.DEBUG) {			
			Log.d(TAG, "Upload Favorite list size: " + jsonArrayUpload.length());
			Log.d(TAG, "" + jsonArrayUpload.toString());
		}
		return jsonArrayUpload.toString();
    }

    // Rebuild the favorite list from the JSON array of the cloud favorite recovery
    public void recoveryFavDB(JSONArray JsonArrayFav){
    	
    	Cursor cursor = getAllEntries();
		// The count excludes the home row, but removeAllEntries deletes the home row too. When
		// only a home row exists, nothing is cleared, and setHome replaces it anyway.
		if (cursor.getCount() > 0){
			removeAllEntries(true);  //just clean garbage in temp favorite list  
		}
		cursor.close();
		
	// This walks backwards for the same reason as the file import. The first array element gets
	// the highest _id, so it lists first.
	for ( int i = JsonArrayFav.length()-1;  i>=0 ; i-- ) {
			POIData poiData = new POIData();
		try {
				poiData.poiName = JsonArrayFav.getJSONObject(i).getString("POIName") ;
				poiData.poiImageId = JsonArrayFav.getJSONObject(i).getInt("POIImageID");
				poiData.poiImageName = JsonArrayFav.getJSONObject(i).getString("POIImageName");
				poiData.poiPhotoPath = JsonArrayFav.getJSONObject(i).getString("PhotoPath");
				poiData.categoryName = JsonArrayFav.getJSONObject(i).getString("CategoryName");
				poiData.phoneNumber = JsonArrayFav.getJSONObject(i).getString("PhoneNumber");
				poiData.location = JsonArrayFav.getJSONObject(i).getString("Location");
				poiData.lat = JsonArrayFav.getJSONObject(i).getDouble("Lat");
				poiData.lon = JsonArrayFav.getJSONObject(i).getDouble("Lon");
				poiData.bufferString = JsonArrayFav.getJSONObject(i).getString("BufferString"); 
				poiData.bufferIndex = JsonArrayFav.getJSONObject(i).getInt("BufferIndex");
				poiData.basicOption = JsonArrayFav.getJSONObject(i).getInt("BasicOption");
				poiData.extraOption = JsonArrayFav.getJSONObject(i).getInt("ExtraOption");
				poiData.region = JsonArrayFav.getJSONObject(i).getString("Region");
				poiData.road_id = JsonArrayFav.getJSONObject(i).getInt("CRoad");
				//createTime要處理----------------------------------
				String strTime = JsonArrayFav.getJSONObject(i).getString("CreatedTime");
				SimpleDateFormat sdf =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				long str2createtime = 0;
				try {
					// This uses the same pattern and default zone as transferFavDate. An
					// unparseable time leaves createTime at 0.
					str2createtime = sdf.parse(strTime).getTime();
				} catch (Exception e) {
					e.printStackTrace();
				}
				poiData.createTime  = str2createtime;
				//--------------------------------------------------
				poiData.useFrequency = JsonArrayFav.getJSONObject(i).getInt("ClickCount");					
				if(poiData.poiName.equals("我的家")){
						setHome(poiData);				
				}else{
					// With duplicate checking on, an existing entry of the same name is deleted
					// and re-added. It gets a new, higher _id and so moves to the top of the list.
					insertEntry(poiData, true, true);
				}					
		    
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}	
	
	if (NaviKing.DEBUG) {
		Log.d(TAG, JsonArrayFav.toString());		
	}	
    }
    
}
