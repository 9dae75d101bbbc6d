/*
 * Holds the outcome of a favorites sync reply. parseData takes the first object of the server's
 * output array and copies its optional keys into fields, and the getters read those fields.
 * Version and last sync time default to 0, and the arrays and objects default to null, when their
 * key is absent or null. The "done" and "old_favorites_info" objects are read lazily by getters
 * that fall back to an empty array or 0. The getters only reflect server data after parseData has
 * run.
 */
package com.tortafen.model;

import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoritesSyncResult extends ServerResponse {

	public static final boolean DEBUG = DebugLog.favDebug;
	private static final String TAG = DebugLog.favPrefix + "NaviKingFavoritesSyncResult";
	private int syncVersion;
	private int lastSyncUtcTime;
	private JSONArray updateArray;
	private JSONArray allFavoritesArray;
	private JSONObject doneObject;
	private JSONObject oldFavoritesInfo;

	/**
	 * Set only from the "flag" object's replace_all key; it stays false when the flag object or
	 * that key is absent.
	 */
	boolean replaceAll;	
	
	public boolean isOldVersion() {
		return oldVersion;
	}
	
	boolean oldVersion; 

	/**
	 * Reads lastuploadtime from old_favorites_info and returns 0 when that object or key is
	 * missing or the value can't be read as a long.
	 */
	public long getLastUploadTime() {
		if(oldFavoritesInfo != null && !oldFavoritesInfo.isNull("lastuploadtime")){
			
			try {
				return oldFavoritesInfo.getLong("lastuploadtime");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}


	/**
	 * Same fallback as getLastUploadTime: 0 when old_favorites_info or its count key is missing or
	 * unreadable.
	 */
	public int getCount() {
		if(oldFavoritesInfo != null && !oldFavoritesInfo.isNull("count") ){
			
			try {
				return oldFavoritesInfo.getInt("count");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	
	
	public FavoritesSyncResult(String serverResponse) {
		super(serverResponse);
	}

	public int getResultCode() {
		return outputCode;
	}


	
	public int getLastSyncUtcTime() {
		return lastSyncUtcTime;
	}

		
	
	public int getSyncVersion() {
		return syncVersion;
	}

		
		
	public JSONArray getUpdateArray() {
		return updateArray;
	}

	public JSONArray getAllFavoritesArray() {
		return allFavoritesArray;
	}
	
	public boolean isReplaceAll() {
		return replaceAll;
	}
	

	/**
	 * Returns the "delete" array of the done object, or a fresh empty array when done is missing,
	 * has no keys, lacks delete, or delete isn't an array, so callers can iterate without a null
	 * check.
	 */
	public JSONArray getDoneDeleteArray() {
		JSONArray delArr = new JSONArray();
		if(doneObject != null && doneObject.length() > 0){
			try {
				if( doneObject != null && !doneObject.isNull("delete") ) {
					delArr = doneObject.getJSONArray("delete");
				}					
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}		
		return delArr;
	}

	/**
	 * Mirrors getDoneDeleteArray for the "update" key of the done object, with the same
	 * empty-array fallback.
	 */
	public JSONArray getDoneUpdateArray() {
		JSONArray updArr = new JSONArray();
		if(doneObject != null && doneObject.length() > 0){
			try {
				if( doneObject != null && !doneObject.isNull("update") ) {
					updArr = doneObject.getJSONArray("update");
				}					
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}		
		return updArr;
	}
	
	/**
	 * Each key is checked for presence and non-null before reading, so an absent key leaves its
	 * field untouched. A JSONException, such as a key holding the wrong type, ends parsing at that
	 * point and keeps whatever was assigned before it.
	 */
	@Override
	public void parseData(JSONArray outputData) {
		JSONObject outputDataObj = null;
		
        try {
        	// Only element 0 is used; an empty or null array is logged and changes nothing.
        	if ( outputData != null && outputData.length() > 0 ) {
			outputDataObj = outputData.getJSONObject(0);
			if( outputDataObj != null && !outputDataObj.isNull("version") ) {
				syncVersion = outputDataObj.getInt("version");
				DebugLog.logDebug(DEBUG, TAG, "mSyncVersion:"+syncVersion);
			}
			if( outputDataObj != null && !outputDataObj.isNull("server_last_sync_utc") ) {
				lastSyncUtcTime = outputDataObj.getInt("server_last_sync_utc");
				DebugLog.logDebug(DEBUG, TAG, "mLastSyncUtcTime:"+lastSyncUtcTime);
			}
			if( outputDataObj != null && !outputDataObj.isNull("update") ) {
				updateArray = outputDataObj.getJSONArray("update");
				DebugLog.logDebug(DEBUG, TAG, "mUpdateJSONArray:"+updateArray.toString());
			}
			if( outputDataObj != null && !outputDataObj.isNull("all_favorites") ) {
				allFavoritesArray = outputDataObj.getJSONArray("all_favorites");
				DebugLog.logDebug(DEBUG, TAG, "mAllFavJSONArray:"+allFavoritesArray.toString());
			}							
			if( outputDataObj != null && !outputDataObj.isNull("done") ) {
				doneObject = outputDataObj.getJSONObject("done");
				DebugLog.logDebug(DEBUG, TAG, "mDoneJSONObj:"+doneObject.toString());
			}

			if( outputDataObj != null && !outputDataObj.isNull("old_favorites_info") ) {
				oldFavoritesInfo = outputDataObj.getJSONObject("old_favorites_info");
				DebugLog.logDebug(DEBUG, TAG, "mOrderFavoritesInfoJSONObj:"+oldFavoritesInfo.toString());
			}
			
			// The flag object carries two booleans, and a missing key leaves that boolean false.
			if( outputDataObj != null && !outputDataObj.isNull("flag") ){
				
				JSONObject flagObj = outputDataObj.getJSONObject("flag");
				if( flagObj != null && !flagObj.isNull("replace_all") )
					replaceAll = flagObj.getBoolean("replace_all");

				if( flagObj != null && !flagObj.isNull("old_version") )
					oldVersion = flagObj.getBoolean("old_version");

				
				DebugLog.logDebug(DEBUG, TAG, "flagObj:"+flagObj.toString());
			}
			
        	}
        	else {
        		DebugHelper.logDebug(TAG, "output_data is null");
        	}
        } catch (JSONException e) {
			e.printStackTrace();
        }
	}
	
	
}
