/*
 * Builds the body of a sync exchange: one object in input_datas carrying a version, the last
 * server sync time, a delete list, an update array and an optional flag object. The setters only
 * switch flags on, so they must be called before toJson, and a flag once set stays set on that
 * instance.
 */
package com.tortafen.request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONStringer;

public class SyncRequest extends BaseRequest {	
	int version;
	long serverLastSyncUtc;
	JSONArray deleteList;
	String updateJson;
	boolean requireAll;
	boolean serverRemoveAll;
	boolean merge;
	/**
	 * Never written by itself: it is sent only inside the flag object, which appears when merge,
	 * requireAll or serverRemoveAll is set. Each setter that raises it also raises merge or
	 * requireAll.
	 */
	boolean replyOldVersion;
	
	public SyncRequest(String inputCode, int version, long serverLastSyncUtc, JSONArray deleteList, String updateJson) {
		this.inputCode = inputCode;
		this.version = version;
		this.serverLastSyncUtc = serverLastSyncUtc;
		this.deleteList = deleteList;
		this.updateJson = updateJson;
		requireAll = false;
		serverRemoveAll = false;
		merge = false;
		replyOldVersion = false;
	}
	
	public void setReplyOldMerge() {
		replyOldVersion = true;
		merge = true;
	}
	
	public void setReplyOldRequireAll() {
		replyOldVersion = true;
		requireAll = true;
	}
	
	public void setMerge() {
		merge = true;
	}
	
	public void setRequireAll() {
		requireAll = true;
	}
	
	public void setServerRemoveAll() {
		serverRemoveAll = true;
	}
	
	@Override
	public String toJson() {
		String json = null;
		try {
			JSONStringer stringer = new JSONStringer();
			stringer.object();
			{
				stringer.key("input_code");
				stringer.value(inputCode);
				
				stringer.key("input_datas");
				stringer.array();
				{
					writeJson(stringer);
				}
				stringer.endArray();
			}
			stringer.endObject();
			
			json = stringer.toString();
		} catch(JSONException ex) {
			ex.printStackTrace();
		}
		return json;
	}

	public void writeJson(JSONStringer stringer) {
		try {
			JSONArray updateArray = new JSONArray(updateJson);
			stringer.object();
			
			stringer.key("version");
			stringer.value(version);
			
			// After setReplyOldMerge the object carries
			// "flag":{"reply_old_version":true,"merge":true}. If no setter was called, no flag key
			// is written.
			if(merge || requireAll || serverRemoveAll) {
				stringer.key("flag");
				stringer.object();
				{
					if(replyOldVersion) {
						stringer.key("reply_old_version");
						stringer.value(true);
					}					
					if(merge) {
						stringer.key("merge");
						stringer.value(true);
					}
					if(requireAll) {
						stringer.key("require_all");
						stringer.value(true);
					}
					if(serverRemoveAll) {
						stringer.key("server_remove_all");
						stringer.value(true);
					}
				}
				stringer.endObject();
			}
			
			stringer.key("server_last_sync_utc");
			// The long value is written unchanged as a JSON number.
			stringer.value(serverLastSyncUtc);
			
			stringer.key("delete");
			// deleteList is embedded as a JSON array, or written as null when none was given.
			stringer.value(deleteList);
			
			stringer.key("update");
			// updateJson must be JSON array text. It is parsed before anything is written, so if
			// it is not, no element is written at all.
			stringer.value(updateArray);
			
			stringer.endObject();
		} catch(JSONException ex) {
			ex.printStackTrace();
		}
	}
}
