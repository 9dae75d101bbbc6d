/*
 * Parses a traffic response into per-category collections. parseJson reads the first object of the
 * array and fills road speeds, cameras, CMS messages, notes, note periods, city events and
 * accident-prone records, most of them keyed by road id. A missing optional array leaves its field
 * untouched, so that getter may return null. Sections parse in a fixed order, so a JSONException
 * stops at the failing section and leaves the earlier ones filled; parseData catches it and only
 * prints the stack trace.
 */
package com.tortafen.model.guide;

import android.content.Context;
import android.text.format.Time;

import com.tortafen.model.ServerResponse;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.NaviSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrafficDataSet extends ServerResponse
{
	private static final String TAG_ROADSPEED = "View_RoadSpeed";
	private static final String TAG_CMSMESSAGE = "DT_CityCMS";
	private static final String TAG_POIEVENTS = "DT_CityEvent";
	private static final String TAG_CAMERAS = "GetCCTVByRoadID";
	private static final String TAG_ACCIDENT_PRONE = "DT_AccidentProne";
	
	public static String getDataDate(Context context)
	{
		// Formats the stored TMC update time, held in milliseconds, as yyyy-MM-dd.
		return formatDate(NaviSettings.TmcState.getTmcUpdateTime(context));
	}
	
	/**
	 * Zero means no update time is stored, so the default string is returned.
	 */
	private static String formatDate(long timeMillis)
	{
		String ret = "2013-02-02";
		
		if(timeMillis != 0)
		{
			// android.text.format.Time counts months from zero, hence the +1: month 0 prints as
			// "01". Locale.US keeps the digits ASCII whatever the device locale is.
			Time time = new Time();
			time.set(timeMillis);
			ret = String.format(Locale.US, "%04d-%02d-%02d", time.year, time.month + 1, time.monthDay);
		}
		
		return ret;
	}
	
	/**
	 * Returns a fixed string and ignores the context.
	 */
	public static String getFallbackDate(Context context)
	{
		return "2099-01-11";
	}
	
	private HashMap<Integer, RoadSpeed> roadSpeeds;
	private HashMap<Integer, CmsMessage> cmsMessages;
	private ArrayList<CameraInfo> cctvs;
	
	private HashMap<Integer, NotePeriod> roadNotes;
	private HashMap<Integer, RoadNote> notes;
	
	private HashMap<Integer, CityEvent> cityEvents;
	
	private HashMap<Integer, AccidentInfo> accidentProne;
	

	public TrafficDataSet(String rawData) {
		super(rawData);
	}


	@Override
	public void parseData(JSONArray jArray) {
		
		// Swallows any parse failure, so callers get no signal; fields filled before the failing
		// section keep their new values.
		try {
			parseJson(jArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}


	public void parseJson(JSONArray jArray) throws JSONException {
		
		if(jArray == null)
		{
			throw new JSONException("Json that catch string from service is null");
		}
		
		int index = 0;
		// Only index 0 is used, and an empty array makes getJSONObject throw.
		JSONObject jObject = jArray.getJSONObject(index);
		
		//View_RoadSpeed
		JSONArray tmp = jObject.optJSONArray(TAG_ROADSPEED);
		// optJSONArray returns null for a missing key or a non-array value, so the section is
		// skipped and roadSpeeds keeps its earlier value. For a duplicate road id, the later entry
		// replaces the earlier one.
		if (tmp != null)
		{
			roadSpeeds = new HashMap<Integer, RoadSpeed>();
			
			for (int i = 0; i < tmp.length(); i++) {
				RoadSpeed roadSpeed = new RoadSpeed(tmp.getJSONObject(i));
				Integer roadId = roadSpeed.getRoadId();
				roadSpeeds.put(roadId, roadSpeed);
			}
		}
		
		//GetCCTVByRoadID
		tmp = jObject.optJSONArray(TAG_CAMERAS);
		if (tmp != null)
		{
			// Cameras go into a list in response order, so duplicates are kept and nothing is
			// keyed.
			cctvs = new ArrayList<CameraInfo>();
			
			for (int i = 0; i < tmp.length(); i++) {
				CameraInfo cctv = new CameraInfo(tmp.getJSONObject(i));
				cctvs.add(cctv);
			}
		}
		
		//DT_CityCMS(CmsMessage)
		tmp = jObject.optJSONArray(TAG_CMSMESSAGE);
		if (tmp != null) 
		{
			cmsMessages = new HashMap<Integer, CmsMessage>();
			
			for (int i = 0; i < tmp.length(); i++) {
				CmsMessage cmsMessage = new CmsMessage(tmp.getJSONObject(i));
				Integer roadId = cmsMessage.getRoadId();
				cmsMessages.put(roadId, cmsMessage);
			}
		}
		
		//Note
		notes = parseNotes(jObject);
		
		//Note_Road
		tmp = jObject.optJSONArray("Note_Road");
		if (tmp != null) 
		{
			roadNotes = new HashMap<Integer, NotePeriod>();
			
			for (int i = 0; i < tmp.length(); i++) {
				NotePeriod roadNote = new NotePeriod(tmp.getJSONObject(i));
				// Reads the package-private field directly, because NotePeriod has no getter for
				// it.
				Integer roadId = roadNote.roadId;
				roadNotes.put(roadId, roadNote);
			}
		}
		
		//DT_CityEvent
		tmp = jObject.optJSONArray(TAG_POIEVENTS);
		if(tmp != null)
		{
			cityEvents = new HashMap<Integer, CityEvent>();
			
			for(int i = 0; i <tmp.length(); i++)
			{
				CityEvent cityEvent = new CityEvent(tmp.getJSONObject(i));
				// events are keyed by the absolute road id
				Integer roadId = Math.abs(cityEvent.getRoadId());
				
				cityEvents.put(roadId, cityEvent);
				DebugLog.logDebug(DebugLog.debugCms, "CMS", "Get_CityEvent:" + cityEvent.getRoadId() + "," + cityEvent.getContent());
			}
		}
		
		// This runs last and, unlike the other sections, reads its array with getJSONArray, so a
		// missing "DT_AccidentProne" throws only after every earlier field is already set.
		accidentProne = parseAccidentProne(jObject);
	}
	
	
	HashMap<Integer, AccidentInfo> parseAccidentProne(JSONObject jobj) throws JSONException
	{
		HashMap<Integer, AccidentInfo> ret = new HashMap<Integer, AccidentInfo>();
		JSONArray jaccArray = jobj.getJSONArray(TAG_ACCIDENT_PRONE);
		for(int i = 0; i < jaccArray.length(); i++)
		{
			AccidentInfo accidentInfo= new AccidentInfo(jaccArray.getJSONObject(i));
			ret.put(accidentInfo.getRoadId(), accidentInfo);
		}
		return ret;
	}

	
	HashMap<Integer, RoadNote> parseNotes(JSONObject jobj) throws JSONException
	{
		JSONArray jNotes = jobj.optJSONArray("Note");
		HashMap<Integer, RoadNote> ret = new HashMap<Integer, RoadNote>();
		if(jNotes != null)
		{
			for(int i = 0; i < jNotes.length(); i++)
			{
				RoadNote roadNote = new RoadNote(jNotes.getJSONObject(i));
				// Keyed by note id, and a repeated id overwrites the earlier note.
				ret.put(roadNote.getNoteId(), roadNote);
			}
		}
		return ret;
	}
	

	/**
	 * The getters return the internal collections themselves, so changes made by callers show up
	 * in this object.
	 */
	public HashMap<Integer, AccidentInfo> getAccidentProne() {
		return accidentProne;
	}

	public HashMap<Integer, CityEvent> getCityEvents() {
		return cityEvents;
	}
	
	public HashMap<Integer, RoadSpeed> getRoadSpeeds()
	{
		return roadSpeeds;
	}
	
	public ArrayList<CameraInfo> getCctvs()
	{
		return cctvs;
	}
	
	public HashMap<Integer, CmsMessage> getCmsMessages()
	{
		return cmsMessages;
	}
}
