/*
 * Collects update entries from the NaviKingUpdate and then VRUpdate arrays into one list, which
 * the getters split by item type 0, 1 or 7. The arrays sit either directly in the first
 * output_data object or inside the first entry of its ClientUpdate array. CheckNewCPInfo is always
 * read from the outer object. parseData runs inside the base constructor, before source is
 * assigned, so these fields carry no initializers that would overwrite the parsed values.
 */
package com.tortafen.model;

import com.tortafen.utility.download.DownloadItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateResponse extends ServerResponse {

	String source;

	ArrayList<DownloadItem> updates;

	int checkNewCpInfo;
	
	public UpdateResponse(String jsonText) {
		super(jsonText);
		// Set only after parsing, so isSourceNull reports whether null text was passed in.
		source = jsonText;
	}

	@Override
	public void parseData(JSONArray data) {
		// Null or empty data leaves updates null, so every type getter then returns null rather
		// than an empty list.
		if (data != null) {
			if (data.length() <= 0) {
				return;
			}

			try {
				JSONObject dataObj = data.getJSONObject(0);
				
				// Update lists may be nested under "ClientUpdate"
				JSONObject updateObj = dataObj;
				if(!dataObj.isNull("ClientUpdate")){
					updateObj = dataObj.getJSONArray("ClientUpdate").getJSONObject(0);
				}

				// One list is shared by both sources, so NaviKingUpdate items always come before
				// VRUpdate items.
				updates = new ArrayList<DownloadItem>();

				if (!updateObj.isNull("NaviKingUpdate")) {
					JSONArray dataArray = updateObj.getJSONArray("NaviKingUpdate");

					for (int index = 0; index < dataArray.length(); index++) {
						
						// Skips empty objects; the cast expects every array entry to be a JSON
						// object.
						if(((JSONObject) dataArray.get(index)).length() == 0){
							continue;
						}
						
						JSONObject itemObj = (JSONObject) dataArray.get(index);

						DownloadItem item = new DownloadItem(itemObj);
						updates.add(item);
					}
				}
				
				if (!updateObj.isNull("VRUpdate")) {
					JSONArray dataArray = updateObj.getJSONArray("VRUpdate");

					for (int index = 0; index < dataArray.length(); index++) {
						
						if(((JSONObject) dataArray.get(index)).length() == 0){
							continue;
						}
						
						JSONObject itemObj = (JSONObject) dataArray.get(index);

						DownloadItem item = new DownloadItem(itemObj);
						updates.add(item);
					}
				}

				if (!updateObj.isNull("GetSPOINew")) {
					spoiInfo = new SpoiInfo(updateObj.getJSONObject("GetSPOINew"));
				}
				
				// optInt gives 0 when the key is absent or cannot be read as a number.
				checkNewCpInfo = dataObj.optInt("CheckNewCPInfo", 0);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/** The reply's output code: 1 when the check succeeded. */
	public int getStatusCode() {
		return outputCode;
	}

	public ArrayList<DownloadItem> getZeroTypeUpdates() {
		return filterByType(updates, 0);
	}

	public ArrayList<DownloadItem> getOneTypeUpdates() {
		return filterByType(updates, 1);
	}
	
	public ArrayList<DownloadItem> getSevenTypeUpdates() {
		return filterByType(updates, 7);
	}

	public boolean isSourceNull() {
		return source == null;
	}
	
	/**
	 * Returns null for a null list; otherwise returns a new list of the non-null items whose type
	 * matches, in their original order. For example, types 0, 7, 0 with itemType 0 keep the first
	 * and third items.
	 */
	ArrayList<DownloadItem> filterByType(ArrayList<DownloadItem> items,
			int itemType) {

		ArrayList<DownloadItem> filteredItems = null;

		if (items != null) {
			filteredItems = new ArrayList<DownloadItem>();

			for (DownloadItem item : items) {
				if (item != null) {
					if (item.getType() == itemType) {
						filteredItems.add(item);
					}
				}
			}
		}

		return filteredItems;
	}

	class SpoiInfo {

		public SpoiInfo(JSONObject jsonObject) {

		}
	}

	SpoiInfo spoiInfo;
	
	/**
	 * Only 1 counts; a missing key gives 0 and any other number also gives false.
	 */
	public boolean isNewCpInfo()
	{
		return checkNewCpInfo == 1;
	}
}
