/*
 * Keeps a table of saved places bounded and maps its rows to and from model objects; each subclass
 * supplies the table name and the row cap. Every insert first calls removeOldestIfFull, which
 * counts rows with countItems and, once the count reaches getMaxItemCount, deletes the row with
 * the smallest _id. The table therefore behaves like a fixed-size list. All queries use the
 * inherited database field, so open() must already have run, except in getAllFavorites, which
 * opens and closes it itself. searchByName and getAllFavorites fill the shared favoriteIds list in
 * step with the items they return, and getFavoriteIds exposes that list.
 */
package com.tortafen.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.tortafen.model.FavoriteItem;
import com.tortafen.model.GasStationRecord;
import com.tortafen.model.GeoPoint;
import com.tortafen.model.PoiItem;
import com.tortafen.model.PoiSearchResult;
import com.tortafen.navi.PoiSearch;
import com.tortafen.navi.jni.EvvovoApi;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DebugLog;

import java.util.ArrayList;
import java.util.UUID;

public abstract class BaseDbAdapter extends DatabaseHolder {
	
	private static final String TAG=DebugLog.favPrefix+ "BaseDBAdapter";
	/**
	 * Gates the logDebug calls in getAllFavorites and cursorToFavorite.
	 */
	public static final boolean DEBUG=DebugLog.debugEnabled;
	
	/**
     * Returns the name of the table this adapter works on.
     */
    public abstract String getTableName();
    
    /**
     * Returns the maximum number of rows kept in the table; also used as the query limit.
     */
    public abstract int getMaxItemCount();
    
    /**
     * Delete an entry with a matching id.
     * 
     * @param id the id of the record to delete
     * @return <code>true</code> if the delete succeeded, <code>false</code> otherwise
     */
    public boolean deleteById(long id) {
        // delete returns the number of affected rows, so an id with no row gives false.
        return database.delete(getTableName(), "_id=" + id, null) > 0;
    }
    
    /**
     * Empties the table, then drops its sqlite_sequence entry so SQLite restarts AUTOINCREMENT
     * numbering and new _id values begin again from 1; getMinId relies on _id order to find the
     * oldest row.
     */
    public void clearAll() {
        database.delete(getTableName(), null, null);
        database.execSQL("delete from sqlite_sequence where name = '" + getTableName() + "'");
    }

	/**
	 * Passing null columns returns every column in table order, which the positional reads in
	 * cursorToFavorite depend on. Rows come newest first by _id, at most getMaxItemCount of them,
	 * and the caller must close the cursor.
	 */
	public Cursor queryAll() {
        return database.query(
        		getTableName(),
            null,
            null,
            null,
            null,
            null,
            "_id DESC",
            String.valueOf(this.getMaxItemCount())
        );
    }
	
	/**
	 * Counts rows other than _id 0. The query limit caps the result, so with a cap of 20 and 25
	 * stored rows this returns 20, never more. It returns 0 when the query gives no cursor.
	 */
	public int countItems() {
		int numberOfItem = 0;
		Cursor cursor = database.query(
	    		getTableName(),
	    		null, 
	    		"_id!=0",	// ignore if id = 0
	    		null, 
	    		null,
	    		null, 
	    		"_id DESC", 
	    		String.valueOf(this.getMaxItemCount())
		);
		try {
			if (cursor != null) {
				numberOfItem = cursor.getCount();
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return numberOfItem;
	}
	
	/**
	 * Because countItems never exceeds the cap, equality means full. With a cap of 20 and 20 rows,
	 * the smallest _id is deleted before the insert, so the row count stays at 20 afterwards.
	 */
	void removeOldestIfFull() {
		int itemCount = this.countItems();
		if (itemCount == this.getMaxItemCount()) {
			int deleteIndex = this.getMinId();
			this.deleteById(deleteIndex);
		}
	}
	
	/**
	 * Returns -1 when there is no cursor or no result row; deleteById(-1) then matches nothing.
	 */
	public int getMinId() {
		String mysql="SELECT MIN(_id) FROM "+getTableName();
		Cursor cursor = database.rawQuery(mysql, new String[0]);
		int result=-1;
		try {
			if (cursor != null) {
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					result = cursor.getInt(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();		
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}
	
	/**
	 * Builds a row from a search result and returns the new row id from insert. It returns 0
	 * without touching the table when poi_result is null. Image id, buffer_index and version are
	 * stored as -1, and extra_option, use_frequency and server_update_time as 0. No UUID column is
	 * written here.
	 */
	public long insertPoi(PoiSearchResult poi_result, int favoriteType) {
    	long result=0;
    	
    	if(poi_result != null){
    		removeOldestIfFull();
    		
        	ContentValues initialValues = new ContentValues();
        	initialValues.put("poi_name", poi_result.name);
            initialValues.put("poi_image_id", -1);
            initialValues.put("poi_image_name", "");
            initialValues.put("poi_photo_path", "");
            initialValues.put("category_name", "");
            initialValues.put("phone_number", (poi_result.telephone==null)?"":poi_result.telephone);
            // poi_result.result must be non-null; its map-space x/y are projected to WGS84 before
            // being stored as lat/lon.
            GeoPoint geoPoint= EvvovoApi.PROJ_MaptoWGS84(poi_result.result.x, poi_result.result.y);
            initialValues.put("lat", geoPoint.getLat());
            initialValues.put("lon", geoPoint.getLon());
			// findIdByBufferString searches this column; findIdByCoordinates only considers rows
			// where it stays empty.
			boolean isBufferStringEmpty= (poi_result.poiBody==null || poi_result.poiBody.ubcode==null);
            initialValues.put("buffer_string", isBufferStringEmpty ? "" : poi_result.poiBody.ubcode);
            // types 15 and 9 store no address
            if(favoriteType == 15 || favoriteType == 9) {
            	initialValues.put("location", "");
            } else {
            	initialValues.put("location", poi_result.address == null ? "" : poi_result.address);
            }
            initialValues.put("buffer_index", -1);
            initialValues.put("basic_option", favoriteType);
            initialValues.put("extra_option", 0);
            initialValues.put("region", poi_result.region == null ? "" : poi_result.region);
            // create_time is in milliseconds, while UpdateTime is divided down to seconds, so
            // 5,250 ms is stored as 5.
            initialValues.put("create_time", System.currentTimeMillis());
            initialValues.put("use_frequency", 0);
            initialValues.put("CRoad", poi_result.result.roadid_and_se);
            initialValues.put("server_update_time", 0);
            initialValues.put("UpdateTime", System.currentTimeMillis()/1000);
            initialValues.put("Tags", "");
            initialValues.put("version", -1);
            result = database.insert(getTableName(), null, initialValues);
    	}
        
    	return result;
    }
	
	/**
	 * Same row layout as insertPoi, but lat/lon come straight from getLocation with no projection.
	 * buffer_string holds the remark text, region is formatted from the location, and CRoad is 0.
	 * The location column is always filled from the item's address, whatever favoriteType is.
	 */
	public long insertItem(PoiItem favoriteItem, int favoriteType) {
    	long result=0;
    	
    	if(favoriteItem != null){
    		removeOldestIfFull();
    		
        	ContentValues initialValues = new ContentValues();
        	initialValues.put("poi_name", favoriteItem.name);
            initialValues.put("poi_image_id", -1);
            initialValues.put("poi_image_name", "");
            initialValues.put("poi_photo_path", "");
            initialValues.put("category_name", "");
            initialValues.put("phone_number", (favoriteItem.phone==null)?"":favoriteItem.phone);
            initialValues.put("location", favoriteItem.address == null ? "" : favoriteItem.address);
            GeoPoint geoPoint = favoriteItem.getLocation();
            initialValues.put("lat", geoPoint.getLat());
            initialValues.put("lon", geoPoint.getLon());
			initialValues.put("buffer_string", favoriteItem.getRemarkText());
            initialValues.put("buffer_index", -1);
            initialValues.put("basic_option", favoriteType);
            initialValues.put("extra_option", 0);
            initialValues.put("region", PoiSearch.AddressFormatter.getAddressForLocation(geoPoint));
            initialValues.put("create_time", System.currentTimeMillis());
            initialValues.put("use_frequency", 0);
            initialValues.put("CRoad", 0);
            initialValues.put("server_update_time", 0);
            initialValues.put("UpdateTime", System.currentTimeMillis()/1000);
            initialValues.put("Tags", "");
            initialValues.put("version", -1);
            result = database.insert(getTableName(), null, initialValues);
    	}
        
    	return result;
    }
	
	/**
	 * Identical to insertPoi except that the caller's name replaces the result's name and a fresh
	 * random UUID string is written to the UUID column.
	 */
	public long insertPoiNamed(PoiSearchResult poi_result, int favoriteType,String name) {
    	long result=0;
    	
    	if(poi_result != null){
    		removeOldestIfFull();
    		
        	ContentValues initialValues = new ContentValues();
        	initialValues.put("poi_name", name);
            initialValues.put("poi_image_id", -1);
            initialValues.put("poi_image_name", "");
            initialValues.put("poi_photo_path", "");
            initialValues.put("category_name", "");
            initialValues.put("phone_number", (poi_result.telephone==null)?"":poi_result.telephone);
            GeoPoint geoPoint= EvvovoApi.PROJ_MaptoWGS84(poi_result.result.x, poi_result.result.y);
            initialValues.put("lat", geoPoint.getLat());
            initialValues.put("lon", geoPoint.getLon());
			boolean isBufferStringEmpty= (poi_result.poiBody==null || poi_result.poiBody.ubcode==null);
            initialValues.put("buffer_string", isBufferStringEmpty ? "" : poi_result.poiBody.ubcode);
            // types 15 and 9 store no address
            if(favoriteType == 15 || favoriteType == 9) {
            	initialValues.put("location", "");
            } else {
            	initialValues.put("location", poi_result.address == null ? "" : poi_result.address);
            }
            initialValues.put("buffer_index", -1);
            initialValues.put("basic_option", favoriteType);
            initialValues.put("extra_option", 0);
            initialValues.put("region", poi_result.region == null ? "" : poi_result.region);
            initialValues.put("create_time", System.currentTimeMillis());
            initialValues.put("use_frequency", 0);
            initialValues.put("CRoad", poi_result.result.roadid_and_se);
            initialValues.put("UUID", UUID.randomUUID().toString());
            initialValues.put("server_update_time", 0);
            initialValues.put("UpdateTime", System.currentTimeMillis()/1000);
            initialValues.put("Tags", "");
            initialValues.put("version", -1);
            result = database.insert(getTableName(), null, initialValues);
    	}
        
    	return result;
    }
	
	/**
	 * Stores the result with basic_option fixed at 4.
	 */
	public long insertPoiWithName(PoiSearchResult poi_result, String name) {
		return insertPoiNamed(poi_result, 4,name);
	}
	
	/**
	 * Writes every field of a FavoriteItem, so a record read by cursorToFavorite can be written
	 * back. pointType goes to basic_option, flag to use_frequency, coordString to region, ubCode
	 * to buffer_string, and extraData to UUID. extraData must be non-null because its length is
	 * read.
	 */
	public long insertFavorite(FavoriteItem f) {
    	long result=0;
    	
    	if(f != null){
    		removeOldestIfFull();
    		
        	ContentValues initialValues = new ContentValues();
        	initialValues.put("poi_name", f.name);
            initialValues.put("poi_image_id", -1);
            initialValues.put("poi_image_name", "");
            initialValues.put("poi_photo_path", f.photoPath);
            if (f.category == null) {
                initialValues.put("category_name", "");
            } else {
            	initialValues.put("category_name", f.category);
            }
            initialValues.put("phone_number", f.phone);
            initialValues.put("location", f.address);
            initialValues.put("lat", f.lat);
            initialValues.put("lon", f.lon);
            if (f.ubCode == null) {
                initialValues.put("buffer_string", "");
            } else {
            	initialValues.put("buffer_string", f.ubCode);
            }
            initialValues.put("buffer_index", -1);
            initialValues.put("basic_option", f.pointType);
            initialValues.put("extra_option", 0);
            if (f.coordString == null) {
                initialValues.put("region", "");
            } else {
            	initialValues.put("region", f.coordString);
            }
            initialValues.put("create_time", System.currentTimeMillis());
            initialValues.put("use_frequency", f.flag);
            initialValues.put("CRoad", f.roadId);
            // An empty extraData gets a new random UUID, assigned back into f so the caller sees
            // the stored value.
            if(f.extraData.length()==0){
				f.extraData= UUID.randomUUID().toString();
			}
            initialValues.put("UUID", f.extraData);
            initialValues.put("server_update_time", f.serverUpdateTime);
            initialValues.put("UpdateTime", System.currentTimeMillis()/1000);
            initialValues.put("Tags", f.tagsJson);
            initialValues.put("version", -1);
            result = database.insert(getTableName(), null, initialValues);
    	}
        
    	return result;
    }
	
	
	/**
	 * The outer moveToNext puts the cursor on row 0, and the inner loop reads getCount rows,
	 * advancing after each. With 3 rows it reads rows 0 to 2, ends at position 3, and the outer
	 * moveToNext returns false. Ids are appended to favoriteIds without clearing it, so ids from
	 * earlier calls remain. An exception is printed, and the items read so far are returned.
	 */
	public ArrayList<FavoriteItem> searchByName(String name) {
    	ArrayList<FavoriteItem> items = new ArrayList<FavoriteItem>();
		Cursor mCursor = queryByName(name);
		if (favoriteIds == null)
			favoriteIds = new ArrayList<Long>();

		try {
			while (mCursor.moveToNext()) {
				int numberOfItem = mCursor.getCount();
				if (numberOfItem > 0) {
					for (int i = 0; i < numberOfItem; i++) {
						long favoriteId = Long.valueOf(mCursor.getLong(0));
						favoriteIds.add(favoriteId);
						FavoriteItem item = cursorToFavorite(mCursor);
						items.add(item);
						mCursor.moveToNext();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null)
				mCursor.close();
		}
    	
    	return items;
    	
    }
	
	/**
	 * Wraps the read in its own open/close pair, and the reference count in open/close keeps the
	 * database open for any outer caller. favoriteIds is replaced here, not appended to. The read
	 * loop works as in searchByName, over at most getMaxItemCount rows, newest first.
	 */
	public ArrayList<FavoriteItem> getAllFavorites(){
		open();
		Cursor mCursor = queryAll();
		favoriteIds = new ArrayList<Long>();
		ArrayList<FavoriteItem> items = new ArrayList<FavoriteItem>();
		
		try {
			while (mCursor.moveToNext()) {
				int numberOfItem = mCursor.getCount();
				
				DebugLog.logDebug(DEBUG, TAG, "getAllFavItemN3(), count:"+numberOfItem);
				if (numberOfItem > 0) {
					for (int i = 0; i < numberOfItem; i++) {
						long favoriteId = Long.valueOf(mCursor.getLong(0));
						favoriteIds.add(favoriteId);
						FavoriteItem item = cursorToFavorite(mCursor);
						
						items.add(item);
						mCursor.moveToNext();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null)
				mCursor.close();
		}
		close();
		return items;
	}
	
	/**
	 * Index i holds the _id of item i from the last fill; it is null before searchByName or
	 * getAllFavorites has run.
	 */
	public ArrayList<Long> getFavoriteIds() {
		return favoriteIds;
	}
	
	/**
	 * Reads the current row by position. The indices follow the column order used in
	 * insertFavorite, for example 10 buffer_string, 12 basic_option, 18 UUID and 22 Tags.
	 */
	public GasStationRecord cursorToRecord(Cursor cursor){
		GasStationRecord r=new GasStationRecord();
		r.title=cursor.getString(1);
		r.typeCode=cursor.getInt(2);
		r.subject=cursor.getString(3);
		r.note=cursor.getString(4);
		r.category=cursor.getString(5);
		r.phone=cursor.getString(6);
		r.address=cursor.getString(7);
		r.latitude=cursor.getDouble(8);
		r.longitude=cursor.getDouble(9);
		r.key=cursor.getString(10);
		r.extraCode=cursor.getInt(11);
		r.statusCode=cursor.getInt(12);
		r.pending=cursor.getInt(13);
		r.zone=cursor.getString(14);
		r.timeMillis=cursor.getLong(15);
		r.countValue=cursor.getInt(16);
		
		r.stationId=cursor.getInt(17);
		// A NULL UUID column becomes an empty string.
		r.jsonList=(cursor.getString(18)!=null)?cursor.getString(18):"";
		
		// Columns 21, 19 and 20 are read with getInt, and zero or negative values become 0.
		r.version =(cursor.getInt(21) > 0) ? cursor.getInt(21) : 0; 
    	r.startTime =(cursor.getInt(19) > 0) ? cursor.getInt(19) : 0L; 
    	r.endTime =(cursor.getInt(20) > 0) ? cursor.getInt(20) : 0L;
    	// A NULL Tags column becomes "[]", an empty JSON array.
    	r.tag =(cursor.getString(22)!=null)?cursor.getString(22):"[]";
    	
		return r;
	}

	/**
	 * Returns null for a null or empty cursor; otherwise it maps the row the caller has already
	 * positioned on. rank is parsed from the _id text in column 0.
	 */
	FavoriteItem cursorToFavorite(Cursor cursor) {
		FavoriteItem result=null;
		if(cursor!=null&&cursor.getCount()>0){
			result=new FavoriteItem();
			result.rank= Integer.valueOf(cursor.getString(0));
			result.name = cursor.getString(1);
			result.address = cursor.getString(7);
			result.phone = cursor.getString(6);
			result.iconType = cursor.getInt(2);
			result.flag = cursor.getInt(16);
			result.lat = cursor.getDouble(8);
			result.lon = cursor.getDouble(9);
			result.coordString = cursor.getString(14);
			result.timestamp = cursor.getLong(15);
			result.pointType = cursor.getInt(12);
			result.ubCode = cursor.getString(10);
			result.roadId = cursor.getInt(17);
			result.tagsJson = (cursor.getString(22)==null)?"[]":cursor.getString(22);// workaround for NULL 
			result.extraData = (cursor.getString(18) != null) ? cursor.getString(18) : "";
			result.version = (cursor.getInt(21) > 0) ? cursor.getInt(21) : 0; 
			result.serverUpdateTime = (cursor.getInt(19) > 0) ? cursor.getInt(19) : 0; 
			result.updateTime = (cursor.getInt(20) > 0) ? cursor.getInt(20) : 0;
			DebugLog.logDebug(DEBUG, TAG, "getDBItemN3ByCurosr(), id:"+result.rank+", name:"+result.name+", dbItem.tags:"+ result.tagsJson);
		}
		return result;
	}
	

	/**
	 * Looks the row up first and deletes by the _id read back. It returns from the first row
	 * found, with the finally block still closing the cursor, and gives false when no row matches.
	 */
	public boolean deleteOneById(long id) {
			String selectedArg = "_id=" + id;
			Cursor c = database.query(true, getTableName(), null, selectedArg, null, null, null, null, null);
			try {
				while (c.moveToNext()) {
					String row_id = c.getString(0);
					String deleteStmt = "_id=" + row_id;
					return database.delete(getTableName(), deleteStmt, null) > 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != c) {
					c.close();
				}
			}
			return false;
	}
	
	/**
	 * True when the query positions on at least one row; an exception leaves it false.
	 */
	public boolean existsById(long id) {
		boolean result=false;
		String selectedArg = "_id=" + id;
		Cursor c = database.query(true, getTableName(), null, selectedArg, null, null, null, null, null);
		try {
			result=c.moveToNext();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != c) {
				c.close();
			}
		}
		return result;
	}
	
	/**
	 * LIKE is used with bound arguments and no added wildcards, so the whole value must match,
	 * apart from any % or _ inside the arguments. Only rows with basic_option 5 count.
	 * String.valueOf turns a null argument into the text "null". It returns the first matching
	 * _id, or -1.
	 */
	public long findIdByNameAndLocation(String name,String locationString) {
			long ret=-1;
			String[] columns=new String[] { "_id" };
			String andClause = " AND ";
			String whereClause = "location LIKE ?"
					+andClause+"poi_name LIKE ?"
					+andClause+"basic_option =5";
			String[] whereArgs = new String[] { String.valueOf(locationString), String.valueOf(name) };
			Cursor c = database.query(true, getTableName(), columns, whereClause, whereArgs, null, null, null, null);
			try {
				if (c != null) {
					if(c.moveToFirst()){
						ret=c.getLong(0);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != c) {
					c.close();
				}
 			}
			return ret;
	}

	/**
	 * Matches on location alone, restricted to rows whose basic_option is not 5, the complement of
	 * findIdByNameAndLocation. It returns -1 when nothing matches.
	 */
	public long findIdByLocation(String name,String locationString) {
		long ret=-1;
		String[] columns=new String[] { "_id" };
		String andClause = " AND ";
		String whereClause = "location LIKE ?"
				+andClause+"basic_option !=5";
		String[] whereArgs = new String[] { String.valueOf(locationString) };
		Cursor c = database.query(true, getTableName(), columns, whereClause, whereArgs, null, null, null, null);
		try {
			if (c != null) {
				if(c.moveToFirst()){
					ret=c.getLong(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != c) {
				c.close();
			}
		}
		return ret;
	}
	
	/**
	 * Returns the first _id whose buffer_string matches the argument, or -1 when none does.
	 */
	public long findIdByBufferString(String bufferString) {
		long ret=-1;
		String[] columns=new String[] { "_id" };
		String whereClause = "buffer_string LIKE ?";
		String[] whereArgs = new String[] { String.valueOf(bufferString) };
		Cursor c = database.query(true, getTableName(), columns, whereClause, whereArgs, null, null, null, null);
		try {
			if (c != null) {
				if(c.moveToFirst()){
					ret=c.getLong(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != c) {
				c.close();
			}
		}
		return ret;
	}

	/**
	 * Considers only rows with an empty buffer_string and basic_option other than 5. Each
	 * coordinate pattern is the truncated text followed by %, so any stored value whose text
	 * begins with that prefix matches. Returns the first _id found, or -1.
	 */
	public long findIdByCoordinates(String name, double lon, double lat) {
		long ret=-1;
		String[] columns=new String[] { "_id" };
		String andClause = " AND ";
		String whereClause =
				"buffer_string" + " = " + "''" +
				andClause+
				"lon LIKE '"+ AppUtils.SqlStringUtils.truncateDecimals(lon)+"%'"
			+ andClause+"lat LIKE '"+ AppUtils.SqlStringUtils.truncateDecimals(lat)+"%'"
			+ andClause+"basic_option !=5";
		Cursor c = database.query(true, getTableName(), columns, whereClause, null, null, null, null, null);
		try {
			if (c != null) {
				if(c.moveToFirst()){
					ret=c.getLong(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != c) {
				c.close();
			}
		}
		return ret;
	}
	
	public Cursor queryByName(String name) {
		// The escaped name is placed inside a quoted literal with % on both sides, giving a
		// substring match.
		String selectedArg = "poi_name LIKE '%" + AppUtils.SqlStringUtils.escapeSql(name) + "%'";
		// Results come newest first with no limit, and the caller must close the cursor.
		return database.query(true, getTableName(), null, selectedArg, null, null, null, "_id DESC", null);
	}

	/**
	 * Shared by searchByName, which appends, and getAllFavorites, which replaces; package-visible.
	 */
	ArrayList<Long> favoriteIds;
}
