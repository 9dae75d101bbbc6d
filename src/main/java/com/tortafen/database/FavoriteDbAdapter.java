/*
 * Stores favourite places, their tags and sync timestamps in a local SQLite file, and converts
 * favourites to and from the JSON used for backup and sync. One shared instance comes from
 * getInstance, and its helper opens favorites.db under the user data folder at schema version 6
 * with three tables: favListV0 for places, categoryTags for tags and syncTimeStamp for sync times.
 * Each favourite keeps its tag names as comma-joined text in its Tags column, while each tag row
 * keeps a comma-joined list of favourite row ids, so a tag edit needs separate calls that touch
 * both tables. Edits stamp UpdateTime in seconds; exportFavJson for upload picks only rows whose
 * UpdateTime is later than server_update_time, and updateServerVersionByUuid sets the two equal
 * again.
 */
package com.tortafen.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.tortafen.model.FavoriteItem;
import com.tortafen.model.FavoritePoi;
import com.tortafen.model.FavoriteTag;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的最愛資料庫 data access controller
 */
public class FavoriteDbAdapter extends BaseDbAdapter {

    /**********************************    debug flag    ********************************/

    public static final boolean debugEnabled = DebugLog.favDebugEnabled;

    /**********************************    debug flag end    ********************************/


    private static final String logTag = DebugLog.favPrefix + "FavoriteDBAdapter";

    /**
     * Static, so every adapter shares it: the first constructor sets it from its context and later
     * adapters keep that path. FavoriteDbHelper reads it in its constructor, so it must be set
     * before a helper is built.
     */
    private static String dbFolderPath;

    /**
     * The one shared adapter. getInstance creates it on first use; it is package-visible, so code
     * in this package can also replace it directly.
     */
    static FavoriteDbAdapter instance;
    /**
     * Builds the adapter only on the first call. Later calls return the same object and ignore
     * their context argument.
     */
    public static FavoriteDbAdapter getInstance(Context context){
        if( instance==null){
            instance = new FavoriteDbAdapter(context);
        }
        return instance;
    }

    /**
     * Creates the schema on first open and migrates older files. The version it is given (6 in the
     * adapter's constructor) decides whether onUpgrade runs.
     */
    private static class FavoriteDbHelper extends SQLiteOpenHelper {

        // the file name is always "favorites.db" inside the user data folder
        public FavoriteDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            // The name argument is not used. The path is dbFolderPath with "favorites.db" appended
            // directly, so any separator the folder needs must already be at the end of
            // dbFolderPath.
            super(context, dbFolderPath+"favorites.db", factory, version);
        }

        // Called when no database exists in disk and the helper class needs
        // to create a new one.
        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.w("FavListDBAdapter", "onCreate()");

            // Column order matters: cursorToFavoriteItem, removeTagRawIdFromFavData and
            // addTagNameToFavDataByRawId read columns by position, 0 being _id and 22 being Tags.
            // create_time is stored in milliseconds, while UpdateTime set by this adapter's edits
            // is in seconds.
            db.execSQL("CREATE TABLE favListV0 (_id INTEGER PRIMARY KEY AUTOINCREMENT,poi_name TEXT,poi_image_id INTEGER,poi_image_name TEXT,poi_photo_path TEXT,category_name TEXT,phone_number TEXT,location TEXT,lat REAL,lon REAL,buffer_string TEXT,buffer_index INTEGER,basic_option INTEGER,extra_option INTEGER,region TEXT,create_time LONG,use_frequency INTEGER,CRoad INTEGER,UUID TEXT,server_update_time INTEGER,UpdateTime INTEGER,version INTEGER,Tags TEXT);");

            // syncTime stamp
            db.execSQL("CREATE TABLE syncTimeStamp (_id INTEGER PRIMARY KEY AUTOINCREMENT,server_update_time LONG,client_update_time LONG);");

            // Column 1 holds the tag name and column 2 the comma-joined favListV0 row ids that
            // carry the tag, for example "3,5,7". The two time columns take seconds.
            db.execSQL("CREATE TABLE categoryTags (_id INTEGER PRIMARY KEY AUTOINCREMENT,favorite_tag_name TEXT,has_the_tag_raw_id_of_items_in_favorite_table TEXT,tag_create_time LONG,tag_update_time LONG);");


        }


        /**
         * Chooses a migration path from oldVersion. Only the known steps keep data; any other old
         * version rebuilds the tables from scratch.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w( logTag,
                "onUpgrade() Upgrading from version " +
                oldVersion + " to " +
                newVersion + "");

            // The 5→6 step runs only when the target is exactly 6. Version 4 runs both steps in
            // order, whatever newVersion is. Any other old version drops favListV0 and
            // syncTimeStamp, so stored favourites are lost, and then recreates the tables through
            // onCreate.
            if (oldVersion == 5 && newVersion == 6) {
                upgradeFromFiveToSix(db);
            } else if (oldVersion == 4) {
                upgradeFromFourToFive(db);
                upgradeFromFiveToSix(db);
            } else {

                //開始執行升級動作
                String drop = "DROP TABLE IF EXISTS ";

                //刪除舊的表格
                db.execSQL(
                    drop+"favListV0"
                );

                db.execSQL(
                    drop+"syncTimeStamp"
                );

                //產生新的表格
                onCreate(db);
            }



        }


        /**
         * Appends the five new columns in the same order onCreate declares them, so an upgraded
         * table puts UUID, server_update_time, UpdateTime, version and Tags at positions 18 to 22,
         * where cursorToFavoriteItem expects them. It also clears the stored server sync time and
         * adds the tag table.
         */
        void upgradeFromFiveToSix(SQLiteDatabase db) {

            Log.w( logTag, "execute upgradeFromFiveToSix()");

            db.execSQL("ALTER TABLE favListV0 ADD COLUMN UUID INTEGER");
            db.execSQL("ALTER TABLE favListV0 ADD COLUMN server_update_time INTEGER");
            db.execSQL("ALTER TABLE favListV0 ADD COLUMN UpdateTime INTEGER");
            db.execSQL("ALTER TABLE favListV0 ADD COLUMN version INTEGER");
            db.execSQL("ALTER TABLE favListV0 ADD COLUMN Tags TEXT");

            // reset the last sync server time
            db.execSQL("UPDATE syncTimeStamp SET server_update_time = 0 ");

            db.execSQL( "CREATE TABLE categoryTags (_id INTEGER PRIMARY KEY AUTOINCREMENT,favorite_tag_name TEXT,has_the_tag_raw_id_of_items_in_favorite_table TEXT,tag_create_time LONG,tag_update_time LONG);" );

        }

        /**
         * Version 4 files have no sync table. This step must come before upgradeFromFiveToSix,
         * whose UPDATE on syncTimeStamp would otherwise fail on a missing table.
         */
        void upgradeFromFourToFive(SQLiteDatabase db) {

            Log.w( logTag, "execute upgradeFromFourToFive()");

            /** new table: syncTimeStamp */
            db.execSQL("CREATE TABLE syncTimeStamp (_id INTEGER PRIMARY KEY AUTOINCREMENT,server_update_time LONG,client_update_time LONG);");
        }

    }


    /**
     * The open helper for favorites.db, built once per adapter and returned by getHelper.
     */
    private FavoriteDbHelper dbHelper;
    /**
     * The order of steps matters: the static folder path is resolved before the helper is built,
     * because the helper's constructor reads it.
     */
    public FavoriteDbAdapter( Context context ) {
        this.context = context;

        // set up the db folder and file path
        if( dbFolderPath==null ){
            dbFolderPath = DataDirectoryHelper.getUserDataFolderPath( context );
        }

        // helper controller
        dbHelper = new FavoriteDbHelper(this.context, "favorites.db", null, 6);
    }

    /**
     * Hands the helper to the base class. The type parameter T is not used in the body.
     */
    @Override
    public <T> SQLiteOpenHelper getHelper() {
        return dbHelper;
    }

    /**
     * Used as the row LIMIT in getAllTags and getFavCount.
     */
    @Override
    public int getMaxItemCount() {
        return 1000;
    }

    @Override
    public String getTableName() {
        // Used by most queries here, though several update methods name "favListV0" directly; both
        // refer to the same table.
        return "favListV0";
    }

    /**
     * Renames one favourite. It first checks that row rawId exists, then writes the new name and
     * the current time in seconds to UpdateTime, which makes the row newer than its
     * server_update_time. It returns false when no row matches or an exception is caught.
     */
    public boolean editEntryName( String newName, int rawId ){
        DebugLog.logDebug( debugEnabled, logTag, "editEntryNameByRawId(), id:" + rawId + ", newName:" + newName );
        // rawId is an int, so joining it into the SQL needs no quoting.
        String where = "_id=" + rawId;
        Cursor c = database.query(true, getTableName(), null,
                where, null, null, null, null, null);

        boolean isChanged=false;

        try {
            if (c.moveToNext())
            {
                ContentValues values = new ContentValues();
                values.put( "poi_name", newName );
                values.put( "UpdateTime", System.currentTimeMillis() / 1000 );
                // The update targets the _id read back from column 0, which is the same rawId that
                // was queried.
                if( database.update( getTableName(), values,
                        "_id=" +c.getString(0), null)>0 ){
                    isChanged = true;
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }

        return isChanged;
    }

    /**
     * Stores favData.flag as the use count. favData.rank must hold the row id, as
     * cursorToFavoriteItem sets it, and the name must match too. LIKE treats % and _ as wildcards
     * and, in SQLite, ignores ASCII case.
     */
    public boolean updateEntryFrequency( FavoritePoi favData ){
        String where =
                "poi_name LIKE ? AND _id=" + favData.rank ;
        Cursor c = database.query(true, getTableName(), null,
                where, new String[]{ favData.placeName }, null, null, null, null);

        boolean isChanged=false;

        try {
            // At most one row can match an _id, so isChanged ends up as the result of that single
            // update, or false when nothing matched.
            while (c.moveToNext())
            {
                ContentValues values = new ContentValues();
                values.put( "use_frequency", favData.flag );
                if( database.update( getTableName(), values,
                        "_id=" +c.getString(0), null)>0 ){
                    isChanged = true;
                }
                else{
                    isChanged = false;
                }

            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }

        DebugLog.logDebug( debugEnabled, logTag, "updateEntryFrequency(), isSuccess:" + isChanged );
        return isChanged;
    }

    /**
     * Returns the _id of the first row whose UUID equals uuid, or -1 when none matches or the
     * query fails. sqlEscapeString wraps the value in quotes and doubles any single quotes, so the
     * UUID is compared as text.
     */
    public long findRawIdByUuid( String uuid ){
        String[] columns = {"_id"};

        String whereClause = "UUID=" + DatabaseUtils.sqlEscapeString(uuid);

        Cursor cursor = database.query(true, getTableName(), columns, whereClause,
				null, null, null, null, null);
        long rawId = -1;
        try {
            if( cursor != null ) {
                if( cursor.moveToFirst() ){
                    rawId = cursor.getLong(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return rawId;
    }
    /**
     * Two flows. With isSyncFromMonito a row is only inserted when no duplicate is found; without
     * it the UUID decides between rewriting an existing row and inserting a new one.
     * removeOldestIfFull runs before each insert but never before an update.
     */
    public long insertEntry( FavoritePoi favData, boolean isSyncFromMonito )
    {
        DebugLog.logDebug( debugEnabled, logTag, "insertEntry() _data:" + favData.placeName + ", uuid:" + favData.poiUuid );
        long rawId = -1;

        // Sync flow. A null favData or a null name inserts nothing, and -1 is returned.
        if( isSyncFromMonito ){
            if( favData != null && favData.placeName != null ){
                // step 1. find a duplicated entry, by buffer string if there is one,
                // else by name and coordinates.
                Cursor favCursor;
                long duplicatePoiRawId;
                if( isSyncFromMonito ){
                    String bufferString = favData.bufferString;
                    // With no buffer string, a duplicate is looked up by name and coordinates.
                    // Otherwise the first row with an equal buffer_string counts as the duplicate.
                    if( bufferString == null || bufferString.length() <= 0 ){
                        duplicatePoiRawId = findIdByCoordinates(
                                favData.placeName,
                                favData.placeLon,
                                favData.placeLat
                        );
                        favCursor = null;
                    }
                    else{
                        favCursor = database.query( getTableName(), new String[]{"_id"},
                                "buffer_string=?", new String[]{ bufferString }, null, null, null );
                        if( favCursor != null && favCursor.moveToFirst() ){
                            duplicatePoiRawId = favCursor.getInt( favCursor.getColumnIndexOrThrow("_id") );
                        }
                        else{
                            duplicatePoiRawId = -1;
                        }
                    }
                }
                else{
                    favCursor = null;
                    duplicatePoiRawId = -1;
                }

                // step 2. update duplicated Item
                if(duplicatePoiRawId > 0){
                    DebugLog.logDebug( debugEnabled, logTag, "update duplicated Item RawId(): " + duplicatePoiRawId );
                }
                else
                {
                    removeOldestIfFull();

                    // step 3. insert it
                    ContentValues initialValues = toContentValues(favData);
                    // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
                    rawId = database.insert( getTableName(), null, initialValues);
                }
                // The buffer-string cursor stays open through both steps and is closed only here.
                // The name-and-coordinates branch leaves it null.
                if( favCursor != null ){
                    favCursor.close();
                }
            }
        }
        // change flow
        else
        {
            // Change flow: a non-empty UUID that already exists in the table turns the call into a
            // rewrite of that row.
            if( favData!=null && favData.poiUuid!=null && favData.poiUuid.length() > 0 ){
                rawId = findRawIdByUuid( favData.poiUuid );
            }
            if( rawId > 0 ){
                DebugLog.logDebug( debugEnabled, logTag, "update uuid:"+favData.poiUuid );
                // In this branch the value returned is updateEntry's row count (1 when the row was
                // rewritten), not a row id. Only the insert branch returns an id.
                rawId = updateEntry( favData, rawId );
            }
            else{
                DebugLog.logDebug( debugEnabled, logTag, "insert uuid" );
                removeOldestIfFull();

                // insert it
                ContentValues initialValues = toContentValues(favData);
                rawId = database.insert( getTableName(), null, initialValues);
            }

        }

        return rawId;
    }
    /**
     * Maps every favListV0 column except _id from the POI's fields. The keys are the column names
     * used in onCreate. insertEntry and updateEntry both use it, so an update overwrites UUID,
     * times and Tags with whatever placeInfo holds.
     */
    public ContentValues toContentValues( FavoritePoi placeInfo){
        final ContentValues initialValues = new ContentValues();
        initialValues.put( "poi_name", placeInfo.placeName);
        initialValues.put( "poi_image_id", placeInfo.placeImageId);
        initialValues.put( "poi_image_name", placeInfo.placeImageName);
        initialValues.put( "poi_photo_path", placeInfo.placePhotoPath);
        initialValues.put( "category_name", placeInfo.categoryName);
        initialValues.put( "phone_number", placeInfo.allPhoneNumberString);
        initialValues.put( "location", placeInfo.placeAddress);
        initialValues.put( "lat", placeInfo.placeLat);
        initialValues.put( "lon", placeInfo.placeLon);
        initialValues.put( "buffer_string", placeInfo.bufferString);
        initialValues.put( "buffer_index", placeInfo.bufferIndex);
        initialValues.put( "basic_option", placeInfo.basicOption);
        initialValues.put( "extra_option", placeInfo.extraOption);
        initialValues.put( "region", placeInfo.poiRegion);
        initialValues.put( "create_time", placeInfo.createTime);
        initialValues.put( "use_frequency", placeInfo.flag);
        initialValues.put( "CRoad", placeInfo.poiCroad);
        initialValues.put( "UUID", placeInfo.poiUuid);
        initialValues.put( "server_update_time", placeInfo.poiServerUpdateTime);
        initialValues.put( "UpdateTime", placeInfo.poiUpdateTime);
        initialValues.put( "Tags", placeInfo.tagsJson);
        initialValues.put( "version", placeInfo.poiVersion);

        return initialValues;
    }

    /**
     * Replaces every column of row rawId with placeInfo's values and returns the number of rows
     * changed, 0 or 1. It does not stamp UpdateTime itself; the stored value is
     * placeInfo.poiUpdateTime.
     */
    public long updateEntry( FavoritePoi placeInfo, long rawId )
    {
        long isChangeCount = 0;
        String where = "_id=" + rawId;
        ContentValues initialValues = toContentValues(placeInfo);
        isChangeCount = database.update( "favListV0", initialValues, where, null);

        return isChangeCount;
    }


    /**
     * Builds one favourite in the JSON form that exportFavJson sends out and
     * insertFavDataFromJsonArray reads back. The key names on both sides must match.
     */
    public JSONObject toJson( FavoritePoi favData ){
        //add parameter to jsonarray
        JSONObject jsonParams = new JSONObject();
        try{
            // fID, ShareType, ShareFrom, Distance and UploadTime are written as the same constants
            // for every favourite; none of them comes from the row.
            jsonParams.put("fID", 1);
            jsonParams.put("ShareType", 0);
            jsonParams.put("ShareFrom", "");
            jsonParams.put("POIName", favData.placeName);  //地點名稱
            jsonParams.put("POIImageID", favData.placeImageId);
            // 5碼ICON的檔名前補0
            if( favData.placeImageName!=null && favData.placeImageName.length()==5 ){
                jsonParams.put("POIImageName", "0" + favData.placeImageName);
            }
            else{
                jsonParams.put("POIImageName", favData.placeImageName);
            }



            jsonParams.put("PhotoPath", favData.placePhotoPath); //地點的圖片
            jsonParams.put("CategoryName", favData.categoryName); //地點類別描述
            jsonParams.put("Location", favData.placeAddress); //地址
            jsonParams.put("Lat", favData.placeLat); //Latitude 緯度
            jsonParams.put("Lon", favData.placeLon);  //Longitude 經度
            jsonParams.put("BufferIndex", favData.bufferIndex);
            jsonParams.put("BasicOption", favData.basicOption);
            jsonParams.put("ExtraOption", favData.extraOption);
            jsonParams.put("Region", favData.poiRegion);
            jsonParams.put("ClickCount", favData.flag); //點選次數
            jsonParams.put("Distance", 0);
            jsonParams.put("CRoad", favData.poiCroad);
            // A null phone string is sent as "" rather than being left out of the object.
            if( favData.allPhoneNumberString==null ) {
                jsonParams.put("PhoneNumber", ""); //若沒有則回傳空字串
            }
            else{
                jsonParams.put("PhoneNumber", favData.allPhoneNumberString);
            }
            jsonParams.put("BufferString", favData.bufferString);
            jsonParams.put("UploadTime", "");
            jsonParams.put("UUID", favData.poiUuid);
            jsonParams.put("UpdateTime", favData.poiUpdateTime);
            // Splits the comma-joined tag text into a JSON array and drops empty pieces.
            // "food,,cafe" gives ["food","cafe"], and "" gives [].
            String [] tags = favData.tagsJson.split(",");
            if( tags!=null ){
                JSONArray tagJArray = new JSONArray();
                for( int i=0; i<tags.length; i++ ){
                    if( tags[i].length() > 0 ){
                        tagJArray.put( tags[i] );
                    }
                }
                jsonParams.put("Tags", tagJArray);
            }
            else{
                jsonParams.put("Tags", "[]");
            }

            // createTime holds milliseconds; SimpleDateFormat formats it in the device's default
            // time zone. insertFavDataFromJsonArray parses it back with the same pattern.
            String PATTERN = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat df  = new SimpleDateFormat(PATTERN);
            String formattedDate  = df.format( favData.createTime );

            jsonParams.put("CreatedTime", formattedDate ); //創建時間 (yyyy-MM-dd HH:mm:ss)


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonParams;
    }

    /**
     * Loads favourites from JSON through the change flow. It does not clear the table first, so
     * entries whose UUID already exists are rewritten and the rest are inserted.
     */
    public void recoveryFavTagDb(JSONArray jsonArrayToDecode){
        DebugLog.logDebug( debugEnabled, logTag, "recoveryFavTagDB()" );
        insertFavDataFromJsonArray(jsonArrayToDecode,false);

    }

    /**
     * Walks the array from its last element to its first and inserts each item on its own. A
     * missing or mistyped key throws JSONException, which skips only that item.
     */
    public void insertFavDataFromJsonArray(JSONArray favJArray, boolean isSyncFromMonito){
        for( int i=favJArray.length()-1; i>=0; i-- ){
            FavoritePoi poiData = new FavoritePoi();

            try {
                final JSONObject item = favJArray.getJSONObject(i);

                // 獲取JSONObject中的屬性值
                poiData.placeName = item.getString("POIName");
                poiData.placeImageId = item.getInt("POIImageID");
                poiData.placeImageName = item.getString("POIImageName");
                poiData.placePhotoPath = item.getString("PhotoPath");
                poiData.categoryName = item.getString("CategoryName");
                poiData.allPhoneNumberString = item.getString("PhoneNumber");
                poiData.placeAddress = item.getString("Location");
                poiData.placeLat = item.getDouble("Lat");
                poiData.placeLon = item.getDouble("Lon");
                poiData.bufferString = item.getString("BufferString");
                poiData.bufferIndex = item.getInt("BufferIndex");
                poiData.basicOption = item.getInt("BasicOption");
                poiData.extraOption = item.getInt("ExtraOption");
                // Region text is normalised before it is stored, so "A B" is saved as "A,B".
                poiData.poiRegion = formatRegion(item.getString("Region"));
                poiData.poiCroad = item.getInt("CRoad");
                // The time is parsed back to milliseconds. A value that does not parse leaves
                // createTime at 0 instead of dropping the item.
                String dateString = favJArray.getJSONObject(i).getString("CreatedTime");
                // change to timestamp
                long timeSinceEpoch = 0;
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try{
                    Date date = formatter.parse(dateString);
                    timeSinceEpoch=date.getTime();
                }catch(Exception e){
                    e.printStackTrace();
                }
                poiData.createTime = timeSinceEpoch;
                poiData.flag = item.getInt("ClickCount");
                poiData.poiUuid = item.getString("UUID");
                // Both times take the same UpdateTime value, so a favourite restored from JSON
                // does not count as changed and stays out of upload exports until it is edited.
                poiData.poiServerUpdateTime = item.getInt("UpdateTime");
                poiData.poiUpdateTime = item.getInt("UpdateTime");

                String localTags = "";
                String tagsString;
                // The Tags value is parsed as JSON array text and joined with commas:
                // ["food","cafe"] is stored as "food,cafe", and [] is stored as "".
                tagsString = item.getString("Tags");
                if( tagsString != null ){
                    JSONArray tagsJArray = new JSONArray(tagsString);
                    tagsString = tagsJArray.toString();

                    if( tagsJArray != null && tagsJArray.length() > 0 ){
                        for( int l=0; l<tagsJArray.length(); l++ ){
                            if(l == 0){
                                localTags += tagsJArray.get(l);
                            }
                            else
                            {
                                localTags += ","+tagsJArray.get(l);
                            }
                        }
                    }
                }
                poiData.tagsJson = localTags;
                DebugLog.logDebug( debugEnabled, logTag, "insertFavDataByJsonArray poiData.tags localTags" + localTags );

                // The isSyncFromMonito flag passes straight through and picks insertEntry's flow
                // for every item.
                insertEntry(poiData, isSyncFromMonito);
                DebugLog.logDebug( debugEnabled, logTag, "i:"+i+", "+favJArray.getJSONObject(i).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


    // a region made of two space-separated parts is joined with a comma instead
    public String formatRegion( String region ){
        // Only a split into exactly two parts is rejoined. "A B" becomes "A,B", "A B C" stays as
        // it is, and null or "" becomes "".
        if(region!=null && region.length()>0 ){
            String parts[] = region.split(" ");
            if( parts!=null && parts.length==2 ){
                region = parts[0] + "," + parts[1];
            }
        }
        else{
            region = "";
        }

        return region;
    }
    /**
     * Replaces the stored favourites with the array's contents: existing rows are cleared first,
     * then every item is inserted through insertFavDataFromJsonArray.
     */
    public void recoveryFavDb(JSONArray jsonArrayToDecode, boolean isSyncFromMonito){
        DebugLog.logDebug( debugEnabled, logTag, "recoveryFavDB()" );

        Cursor cursor = queryAll();
        try {
            // clearAll runs only when queryAll returns rows. An exception here is logged, and the
            // JSON is still inserted afterwards.
            if( cursor.getCount() > 0 ){
                clearAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        insertFavDataFromJsonArray(jsonArrayToDecode,isSyncFromMonito);

        DebugLog.logDebug( debugEnabled, logTag, jsonArrayToDecode.toString() );

    }

    /**
     * Overwrites the Tags text of row rawId and stamps UpdateTime in seconds. Returns true when a
     * row was changed.
     */
    public boolean updateFavDataTags( long rawId, String tagJString ){

        DebugLog.logDebug( debugEnabled, logTag, "updateFavDataTags()" );

        boolean result = false;

        String where =
                "_id=" + rawId;

        ContentValues values = new ContentValues();
        values.put( "Tags", tagJString);
        values.put( "UpdateTime", System.currentTimeMillis() / 1000 );
        if( database.update( "favListV0", values, where, null) > 0 ){
            result = true;
        }

        return result;
    }


    /**
     * Takes the name from newItem.name, not placeName. Tags and UpdateTime are written in the same
     * update, and the result is true when row rawId exists.
     */
    public boolean updateFavDataTagsAndName( long rawId, FavoritePoi newItem ){

        String where =
                "_id=" + rawId;

        ContentValues values = new ContentValues();
        values.put( "poi_name", newItem.name);
        values.put( "Tags", newItem.tagsJson);
        values.put( "UpdateTime", System.currentTimeMillis() / 1000 );
        boolean result;
        if( database.update( "favListV0", values, where, null) > 0 ){
            result = true;
        }
        else {
            result = false;
        }

        DebugLog.logDebug( debugEnabled, logTag, "updateFavDataTagsAndName() new name:" + newItem.name +
                ", new tags:" + newItem.tagsJson );

        return result;
    }

    /**
     * Returns the favourite with this row id, or null when none exists or reading fails. At most
     * one row can match an _id.
     */
    public FavoritePoi getFavDataById( long id ){
        DebugLog.logDebug( debugEnabled, logTag, "getFavDataById(), id:"+id );

        FavoritePoi favDatum = null;

        String where =
                "_id=" + id ;
        Cursor cursor = this.database.query( true, getTableName(),
                null, where, null, null, null, "_id DESC", null );
        try {
            while (cursor.moveToNext()) {
                favDatum = cursorToFavoriteItem( cursor );

                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if( cursor!=null ){
                cursor.close();
            }
        }
        return favDatum;
    }

    /**
     * removes the tag name from the tags of the first found favorite item
     * and writes the result to its Tags column
     * @param tagName
     * @param tagDbRawIdList
     * @return
     */
    public boolean removeTagRawIdFromFavData( final String tagName, final ArrayList<String> tagDbRawIdList ){
        DebugLog.logDebug( debugEnabled, logTag, "removeFavRawIdOfTagItemByFavDtaRawId()" );

        boolean result = false;

        // Each listed id is looked up in order. Missing rows are skipped, and the method returns
        // after rewriting the first row it finds, so later ids are left untouched.
        for( int j=0; j < tagDbRawIdList.size(); j++ ){

            String where =
                    "_id=" + tagDbRawIdList.get(j) ;

            Cursor cursor = this.database.query( true, getTableName(),
                    null, where, null, null, null, "_id DESC", null );
            try {
                if( !cursor.moveToNext() ) {
                    continue;
                }

                // tags are joined with ","
                String oriTags = cursor.getString(22);

                // Rebuilds the list from every piece that differs from tagName. Removing "food"
                // from "food,cafe,food" leaves "cafe", and a null Tags value becomes "".
                String newTags= "";
                if( oriTags != null ){
                    String tags[] = oriTags.split(",");
                    for(int i=0; i<tags.length; i++ ){
                        // The match is exact and case-sensitive, and every occurrence of the tag
                        // is removed.
                        if( !tagName.equals(tags[i]) ){
                            if( newTags.length()==0 ){
                                newTags += tags[i];
                            }
                            else{
                                newTags += "," + tags[i];
                            }

                        }
                    }
                }
                Log.i( logTag, "oriTags:"+oriTags);
                Log.i( logTag, "newTags:"+newTags);

                // update db
                ContentValues values = new ContentValues();
                values.put( "Tags", newTags );
                values.put( "UpdateTime", System.currentTimeMillis() / 1000 );
                // The update reuses the same _id clause, and its result is returned without
                // looking at the remaining ids.
                if( database.update( getTableName(), values, where, null) > 0 ){
                    result = true;
                }

                return result;

            } catch (Exception e) {
                e.printStackTrace();
            } finally{
                if( cursor!=null ){
                    cursor.close();
                }
            }

        }



        return result;
    }


    /**
     * Reads one tag row. It returns null when the id does not exist; a null or empty id list in
     * column 2 becomes "".
     */
    public FavoriteTag getFavTagDataByRawId( long tagDbRawId ){
        DebugLog.logDebug( debugEnabled, logTag, "getFavTagDataByRawId(), id:"+tagDbRawId );

        FavoriteTag favTagdata = null;
        String oneTagName = "";
        String oneFavIdListString = "";

        String where =
                "_id=" + tagDbRawId ;
        Cursor cursor = this.database.query( true, "categoryTags",
                null, where, null, null, null, "_id DESC" , null );

            try {
                while( cursor.moveToNext() ) {
                    oneTagName = cursor.getString(1);

                    oneFavIdListString = cursor.getString(2);
                    if( oneFavIdListString == null || oneFavIdListString.length() <= 0 ){
                        oneFavIdListString = "";
                    }

                    favTagdata = new FavoriteTag(tagDbRawId,
                            oneTagName, //tag name
                            oneFavIdListString
                    );

                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        return favTagdata;
    }


    /**
     * Returns the favourites in the order of the given ids. Ids with no row add nothing, so the
     * list can be shorter than the input.
     */
    public ArrayList<FavoritePoi> getAllFavDataByRawIds( final ArrayList<String> favRawIdList ){
        DebugLog.logDebug( debugEnabled, logTag, "getAllFavDataByFavRawIdList(), favRawIdList:" + favRawIdList);

        ArrayList<FavoritePoi> favoriteItems = new ArrayList<>();

        for(int i=0; i<favRawIdList.size(); i++ ){

            String where =
                    "_id=" + favRawIdList.get(i) ;
            Cursor cursor = this.database.query( true, getTableName(),
                    null, where, null, null, null, "_id DESC", null );
            try {
                while (cursor.moveToNext()) {

                    FavoritePoi favoriteItem = cursorToFavoriteItem( cursor );
                    favoriteItems.add( favoriteItem );

                    cursor.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }


        return favoriteItems;
    }

    /**
     * Stores the tag's favourite id list with brackets and spaces removed, so list text such as
     * "[3, 5, 7]" is stored as "3,5,7". It also stamps tag_update_time in seconds.
     */
    public boolean updateFavRawIdListOfTag( long tagRawId, String favRawidList ){

        String where =
                "_id=" + tagRawId;

        ContentValues values = new ContentValues();
        String favRawidListString = favRawidList.replace("[", "")
                .replace("]", "").replace(" ", "");
        values.put( "has_the_tag_raw_id_of_items_in_favorite_table", favRawidListString );
        values.put( "tag_update_time", System.currentTimeMillis() / 1000 );
        DebugLog.logDebug( debugEnabled, logTag, "updateFavRawIdListOfTagDataByTagRawId(), id:" + tagRawId +
                    ", favRawidListString:" + favRawidListString );
        boolean result;
        if( database.update( "categoryTags", values, where, null) > 0 ){
            result = true;
        }
        else {
            result = false;
        }

        return result;
    }

    /**
     * to update the FavoriteTagItem tag name
     *
     * @param tagDbRawId
     * @param newTagName
     * @return
     */
    public boolean updateTagNameById( long tagDbRawId, String newTagName ){
        DebugLog.logDebug( debugEnabled, logTag, "updateTagNameById()" );

        // Renames only the tag row. Favourites keep tag names in their own Tags text, which this
        // method does not change.
        boolean result = false;
        String where =
                "_id=" + tagDbRawId ;

        ContentValues values = new ContentValues();
        values.put( "favorite_tag_name", newTagName );
        values.put( "tag_update_time", System.currentTimeMillis() / 1000);

        if( this.database.update("categoryTags", values, where, null) > 0 ){
            result = true;
        }
        return result;
    }

    public ArrayList<FavoriteTag> getAllTags(){
        DebugLog.logDebug( debugEnabled, logTag, "getAllTags()" );

        ArrayList<FavoriteTag> tagItems = new ArrayList<>();

        // Newest tags first, limited to getMaxItemCount() (1000) rows.
        Cursor c = this.database.query( "categoryTags", null, null, null,  null, null, "_id DESC", String.valueOf( getMaxItemCount() ) );
        try {
            // Reads positions 0 to 2, the id, the name and the favourite id list, in categoryTags
            // column order.
            while (c != null &&
                    c.moveToNext()){

                long tagDbRawId;
                String oneTagName;
                String oneFavIdListString;

                tagDbRawId = c.getLong(0);
                oneTagName = c.getString(1);
                oneFavIdListString = c.getString(2);
                DebugLog.logDebug( debugEnabled, logTag, "tag raw id:"+tagDbRawId+", name: "+oneTagName +
                        ", favRavRwIdListString:" + oneFavIdListString );

                FavoriteTag tagItem = new FavoriteTag(  tagDbRawId,
                                                        oneTagName, //tag name
                                                        oneFavIdListString
                                                        );
                tagItems.add( tagItem );
            }

            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tagItems;
    }
    /**
     * True when any tag name matches. LIKE in SQLite ignores ASCII case, so "Food" matches "food",
     * and % or _ in tagName act as wildcards.
     */
    public boolean isTagExist( final String tagName ){

        boolean result = false;


        String where =
                "favorite_tag_name LIKE ?" ;
        Cursor cursor = database.query(true, "categoryTags", null,
                where, new String[]{ tagName }, null, null, null, null);

        if (cursor != null && cursor.moveToNext() ){
            result = true;
        }
        if (cursor != null)
            cursor.close();

        DebugLog.logDebug( debugEnabled, logTag, "isTagExist(), result:" + result );

        return result;
    }

    /**
     * Deletes only the categoryTags row and returns true when one was removed. The favourites'
     * Tags text is left as it is.
     */
    public boolean removeTagById(long tagId){
        DebugLog.logDebug( debugEnabled, logTag, "removeTagById() , tag id:"+tagId );

        return (database.delete( "categoryTags", "_id=" + tagId,
                null) > 0);
    }

    /**
     * Adds a tag row and returns its new id, or -1 when the insert fails. The id list is stripped
     * of brackets and spaces the same way updateFavRawIdListOfTag strips it, so "[3, 5]" is stored
     * as "3,5".
     */
    public long insertNewTag( String tag, String favRawIdList ){

        // Create a new row of values to insert.
        final ContentValues newValues = new ContentValues();

        // Assign values for each attribute.
        newValues.put( "favorite_tag_name", tag);

        String favRawIds = favRawIdList.replace("[", "").
                replace("]", "").replace(" ", "");
        newValues.put( "has_the_tag_raw_id_of_items_in_favorite_table", favRawIds);

        newValues.put( "tag_create_time", System.currentTimeMillis() / 1000 );
        newValues.put( "tag_update_time", System.currentTimeMillis() / 1000 );

        DebugLog.logDebug( debugEnabled, logTag, "insertNewTag(), name:"+tag+", ravRwIdList:"+favRawIds );
        return database.insert( "categoryTags", null, newValues);
    }

    /**
     * Appends tagName to the Tags text of each listed favourite and stamps UpdateTime. It does not
     * check for a tag already present, so adding "food" to "food" gives "food,food".
     */
    public boolean addTagNameToFavDataByRawId( String tagName, ArrayList<String> rawIdList){

        DebugLog.logDebug( debugEnabled, logTag, "addTagNameToFavDataByRawId()" );

        boolean result = false;


        for(int i=0; i<rawIdList.size(); i++ ){

            String where =
                    "_id=" + rawIdList.get(i) ;

            Cursor cursor = database.query(true, getTableName(), null,
                    where, null, null, null, null, null);

            try {
                while( cursor.moveToNext() ){
                    // get current tag ("[]", a new favourite's empty list, counts as none)
                    String oriTags = cursor.getString(22);
                    String newTags;
                    // "food" plus "cafe" gives "food,cafe". Null, empty or "[]" gives just "cafe".
                    if( oriTags != null && oriTags.length() > 0 && !oriTags.equals("[]") ){
                        newTags = oriTags + "," + tagName;
                    }
                    else{
                        newTags = tagName;
                    }

                    DebugLog.logDebug( debugEnabled, logTag, "_id:" + rawIdList.get(i) + ", name:" + cursor.getString(1) + ", oriTags:" + oriTags + ", newTags:" + newTags );

                    ContentValues values = new ContentValues();
                    values.put( "Tags", newTags );
                    values.put( "UpdateTime", System.currentTimeMillis() / 1000 );
                    if( database.update( getTableName(), values,
                            "_id=" +cursor.getString(0), null)>0 ){
                        result = true;
                    }
                    else{
                        result = false;
                    }

                    // stop at the first failed update
                    if( result == false ){
                        // The first failed update ends the loop and returns false, leaving any
                        // later ids untouched.
                        return result;
                    }
                }
            } catch (Exception e) {

                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }


        }// for



        // True only when at least one row was updated; an empty list or ids with no rows return
        // false.
        return result;
    }// method end


    /**
     * Creates the single sync row when syncTimeStamp has none. The server time starts at 0, and
     * the client time is the current time in seconds plus 28800.
     */
    public void initSyncTimeStampIfEmpty(){
        long lastSyncServerTime = 0;
        long lastLocalClientTime = System.currentTimeMillis() / 1000;
        lastLocalClientTime += 28800;
        // getFavCount counts syncTimeStamp rows, so the insert happens only while that table is
        // empty.
        if( getFavCount() <= 0 ){
            insertSyncTimeStamp( lastSyncServerTime, lastLocalClientTime );
        }
    }
    /**
     * Returns server_update_time (column 1) of the first sync row, or 0 when there is no row or
     * reading fails.
     */
    public long getLastSyncServerTime(){
        // used to get server last updated time, the last time when recived sync response from server.
        long lastSyncServerTime=0;

        Cursor cursor = querySyncTimeStamp();
        try {
            if( cursor != null && cursor.moveToFirst() ){
                lastSyncServerTime = cursor.getLong(1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        DebugLog.logDebug( debugEnabled, logTag, "get Last Sync ServerTime()" + lastSyncServerTime );
        return lastSyncServerTime;

    }

    /**
     * Writes the same value to both the server and the client column of sync row "1".
     * initSyncTimeStampIfEmpty runs first so that, on a newly created table, a row with _id 1
     * exists to update.
     */
    public boolean updateSyncServerTime(long lastServerUpdateTime ){
        DebugLog.logDebug( debugEnabled, logTag, "update Sync ServerTime()"+lastServerUpdateTime );
        boolean resultSync = false;
        long lastLocalClientTime = lastServerUpdateTime;
        initSyncTimeStampIfEmpty();
        resultSync = updateSyncTimeStamp( lastServerUpdateTime, lastLocalClientTime, "1" );

        return resultSync;
    }

    /**
     * Stamps only client_update_time of sync row "1" with the current time in seconds, creating
     * the row first when the table is empty.
     */
    public boolean updateLastEditClientTime( ){
        boolean resultSync = false;
        long lastLocalClientTime = System.currentTimeMillis() / 1000;
        DebugLog.logDebug( debugEnabled, logTag, "update Last Edit Client Time()"+lastLocalClientTime );
        initSyncTimeStampIfEmpty();
        resultSync = updateClientUpdateTime( lastLocalClientTime, "1" );
        return resultSync;
    }
    /**
     * Returns client_update_time (column 2) of the first sync row, or 0 when there is none.
     */
    public long getLastUpdateClientTime(){
        // used to get client last updated time, the last time when recived any
        // user's editing on fav. page.
        long clientLastUpdateTime=0;

        Cursor cursor = querySyncTimeStamp();
        try {
            if( cursor != null && cursor.moveToFirst() ){
                clientLastUpdateTime = cursor.getLong(2);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        DebugLog.logDebug( debugEnabled, logTag, "get Last Update ClientTime()" + clientLastUpdateTime );
        return clientLastUpdateTime;

    }
    /**
     * Adds a sync row and returns its id, or -1 when the insert fails. initSyncTimeStampIfEmpty is
     * the only caller here.
     */
    public long insertSyncTimeStamp(final long lastServerUpdateTime, final long lastClientUpdateTime )
    {
        // Create a new row of values to insert.
        final ContentValues newValues = new ContentValues();

        newValues.put( "server_update_time", lastServerUpdateTime );

        newValues.put( "client_update_time", lastClientUpdateTime );

        return database.insert( getSyncTableName(), null, newValues);
    }
    /**
     * Sets client_update_time on sync row favId. It returns false when that row does not exist,
     * since the loop never runs.
     */
    public boolean updateClientUpdateTime(final long clientUpdateTime, String favId ){

        String where = "_id=" + favId;
        Cursor cursor = database.query(true, getSyncTableName(), null,
                where, null, null, null, null, null);
        boolean isChangeSuccess = false;
        try {
            while (cursor.moveToNext())
            {
                ContentValues values = new ContentValues();
                values.put( "client_update_time", clientUpdateTime );

                if( database.update( getSyncTableName(), values,
                        "_id=" +cursor.getString(0), null)>0 ){
                    isChangeSuccess = true;
                }
                else{
                    isChangeSuccess = false;
                }

            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return isChangeSuccess;

    }

    /**
     * Sets both sync times on row favId. The result is false when the row is missing or the update
     * changes nothing.
     */
    public boolean updateSyncTimeStamp(final long lastServerUpdateTime, final long lastClientUpdateTime, String favId )
    {
        String where = "_id=" + favId;
        Cursor cursor = database.query(true, getSyncTableName(), null,
                where, null, null, null, null, null);
        boolean isChangeSuccess = false;
        try {
            while (cursor.moveToNext())
            {
                ContentValues values = new ContentValues();
                values.put( "server_update_time", lastServerUpdateTime );
                values.put( "client_update_time", lastClientUpdateTime );

                if( database.update( getSyncTableName(), values,
                        "_id=" +cursor.getString(0), null)>0 ){
                    isChangeSuccess = true;
                }
                else{
                    isChangeSuccess = false;
                }

            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return isChangeSuccess;
    }
    /**
     * Marks a favourite as matching the server. server_update_time and UpdateTime receive the same
     * value, so exportFavJson's upload filter skips the row until it is edited again. Returns the
     * rows changed, or -1 when no row has this UUID.
     */
    public long updateServerVersionByUuid( String uuidString,
                                           long lastServerUpdateTime,
                                           int syncServerVersion )
    {
        long count = -1;

        DebugLog.logDebug( debugEnabled, logTag, "UUID:"+uuidString+", lastServerUpdateTime:"+lastServerUpdateTime+", syncServerVersion:"+syncServerVersion);

        // step 1. find the entry by UUID
        String[] columns = { "_id" };
        String whereClause = "UUID=" + DatabaseUtils.sqlEscapeString(uuidString);
        Cursor cursor = database.query(true, getTableName(),
                columns,
                whereClause,
                null, null, null, null, null);
        try {

            if( cursor != null )
            {
                if (cursor.moveToFirst())
                {
                    // step 2. update the revised version server update time
                    final ContentValues values = new ContentValues();
                    values.put("server_update_time", lastServerUpdateTime);
                    values.put("UpdateTime", lastServerUpdateTime);
                    values.put("version", syncServerVersion);
                    count = database.update(getTableName(), values,
                            "_id=" + cursor.getString(0), null);
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return count;
    }

    /**
     * Returns an open cursor over all sync rows; the caller must close it.
     */
    public Cursor querySyncTimeStamp(  ) {
        return database.query( true, getSyncTableName(), null,
                null, null, null, null, null, null);
    }
    public int getFavCount()
    {
        // Counts syncTimeStamp rows, not favorites, capped at getMaxItemCount() (1000) by the LIMIT.
        Cursor cursor = database.query( getSyncTableName(), null,
                null, null, null, null, "_id DESC", String.valueOf( getMaxItemCount() ));

        int dataGetCount = 0;
        if( cursor!=null ){
            try {
                dataGetCount = cursor.getCount();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if( cursor!=null ){
                    cursor.close();
                }
            }
        }

        return dataGetCount;
    }
    /**
     * Serialises every stored favourite with toJson. For an upload, only rows whose
     * server_update_time is lower than UpdateTime are included. An empty table, or an error,
     * yields "[]" or whatever was gathered before it.
     */
    public String exportFavJson( boolean isForSyncUpload ){
        String jsonString = "";

        JSONArray jsonArray = new JSONArray();

        // execute SQL SELECT statement with cursor
        Cursor cursor = queryAll();
        try {
            if( cursor.moveToFirst() ){
                while(true){
                    FavoritePoi favData = cursorToFavoriteItem( cursor );
                    JSONObject jsonObject = toJson( favData );
                    if( isForSyncUpload==false ){
                        jsonArray.put(jsonObject);
                    }
                    else{
                        // A row edited after its last server confirmation has UpdateTime raised
                        // above server_update_time, for example 1700000100 against 1700000000, and
                        // so is sent.
                        if( favData.poiServerUpdateTime < favData.poiUpdateTime ){
                            jsonArray.put(jsonObject);
                        }
                    }

                    // The loop stops after handling the last row, so each row is visited exactly
                    // once.
                    if( cursor.isLast() ){
                        break;
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if( cursor!=null ){
                cursor.close();
            }
        }


        jsonString = jsonArray.toString();
        DebugLog.logDebug( debugEnabled, logTag, ""+jsonString );

        return jsonString;
    }

    public void removeAllTagEntries(){
        DebugLog.logDebug( debugEnabled, logTag, "removeAllTagEntries()" );

        this.database.delete("categoryTags", null, null);
        // Resetting the AUTOINCREMENT counter makes the next inserted tag restart at _id 1, so ids
        // stored in favourites' data before the wipe can match new tags.
        this.database.execSQL("delete from sqlite_sequence where name = 'categoryTags'");
    }

    /** The favourite with this row id as a list item, or null. */
    public FavoriteItem getFavoriteItemById( long id ){
        // The id is bound as a parameter, and null is returned when no row has it.
        Cursor cursor = database.query( getTableName(), null, "_id=?",
                new String[]{ String.valueOf(id) }, null, null, null );
        try {
            return cursor.moveToFirst() ? cursorToFavorite( cursor ) : null;
        } finally {
            cursor.close();
        }
    }

    /** Writes the item's name, address, phone, hit count and tags to row rawId. */
    public boolean updateFromItem( long rawId, FavoriteItem item ){
        // Writes only these five fields plus a new UpdateTime in seconds; the other columns keep
        // their stored values. Returns true when row rawId exists.
        ContentValues values = new ContentValues();
        values.put( "poi_name", item.name );
        values.put( "location", item.address );
        values.put( "phone_number", item.phone );
        values.put( "use_frequency", item.flag );
        values.put( "Tags", item.tagsJson );
        values.put( "UpdateTime", System.currentTimeMillis() / 1000 );
        return database.update( getTableName(), values, "_id=?", new String[]{ String.valueOf(rawId) } ) > 0;
    }

    /** The row at the cursor, in the table's column order (0 is _id, 22 the tags). */
    public FavoritePoi cursorToFavoriteItem( Cursor cursor ){
        FavoritePoi poi = new FavoritePoi();
        // rank receives the row id, which updateEntryFrequency later uses as its _id match.
        poi.rank = cursor.getInt(0);
        poi.placeName = cursor.getString(1);
        poi.name = poi.placeName;
        poi.placeImageId = cursor.getInt(2);
        poi.placeImageName = cursor.getString(3);
        poi.placePhotoPath = cursor.getString(4);
        poi.categoryName = cursor.getString(5);
        poi.allPhoneNumberString = cursor.getString(6);
        poi.placeAddress = cursor.getString(7);
        poi.placeLat = cursor.getDouble(8);
        poi.placeLon = cursor.getDouble(9);
        poi.bufferString = cursor.getString(10);
        poi.bufferIndex = cursor.getInt(11);
        poi.basicOption = cursor.getInt(12);
        poi.extraOption = cursor.getInt(13);
        poi.poiRegion = cursor.getString(14);
        poi.createTime = cursor.getLong(15);
        poi.flag = cursor.getInt(16);
        poi.poiCroad = cursor.getInt(17);
        poi.poiUuid = cursor.getString(18);
        poi.poiServerUpdateTime = cursor.getLong(19);
        poi.poiUpdateTime = cursor.getLong(20);
        poi.poiVersion = cursor.getInt(21);
        // A null Tags column becomes "", so toJson and the tag methods can split it without a null
        // check.
        poi.tagsJson = cursor.getString(22) == null ? "" : cursor.getString(22);
        return poi;
    }

    public String getSyncTableName()
    {
        // The table holding the single sync row that every sync-time method here reads and writes.
        return "syncTimeStamp";
    }

}
