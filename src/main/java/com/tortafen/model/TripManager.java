/*
 * Loads saved trip plans from an XML file in the user data directory into a list of TripData
 * objects. The static readXML walks the document once with a pull parser and keeps the plan, day
 * list, day and POI list being built in local variables. A plan start tag opens a new TripData and
 * day list, a days start tag opens a new TripDay, and the matching end tags attach each finished
 * child to its parent. The XNAME constants are the element and attribute names the parser matches.
 */
package com.tortafen.model;

import android.app.Activity;

import com.tortafen.api.device.DeviceUtils;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.TripManager.TripData;
import com.tortafen.utility.TripManager.TripDay;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TripManager {
	
	public static final String XNAME_PLAN = "plan";
	public static final String XNAME_DAYS = "days";
	public static final String XNAME_PLANID = "planid";
	public static final String XNAME_PLANNAME = "planname";
	public static final String XNAME_UPDATETIME = "updatetime";
	
	public int type;
	public String url;
	public String baseImage;
	public String timeData;
	
	private static final boolean DEBUG = DebugHelper.checkOpen();
	private static final String TAG = "TripListSource";
	
	/**
	 * Returns null when the file does not exist, otherwise a list that is empty if no plan element
	 * was closed. UserId is copied into every TripData. Parse and I/O errors are printed and
	 * swallowed, so the caller gets the plans whose end tags were reached before the failure.
	 */
	public static ArrayList<TripData> readXML(Activity activity, String UserId){
		int eventType;
		File xmlPath = new File(DataDirectoryHelper.GetNaviKingUserDataPath() + "tripData.data");
		
		if(!xmlPath.exists()) return null;
		
		String xmlTagName, _planId, _planEdit;
		ArrayList<TripData> _tripDataList = new ArrayList<TripData>();
		ArrayList<TripDay> _tripDayLists = null;
		TripData _tripData = null;
		TripDay _tripDay = null;
		ArrayList<TripPOIData> _poiLists = null;
		FileInputStream in = null;
		
		try{
			in= new FileInputStream(xmlPath);
			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance ();
			factory.setNamespaceAware(true);
			
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(in, null);
			eventType = xpp.getEventType();
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// Read for every event but compared only on tag events, where getName gives the
				// element name.
				xmlTagName = xpp.getName();
				if(eventType==XmlPullParser.START_TAG ) {//開始新的行程
					if(xmlTagName.equals(TripManager.XNAME_PLAN)){
						_planId = xpp.getAttributeValue(null, TripManager.XNAME_PLANID);
						String _planName = xpp.getAttributeValue(null, TripManager.XNAME_PLANNAME);
						_planEdit = xpp.getAttributeValue(null, TripManager.XNAME_UPDATETIME);
						_tripDayLists = new ArrayList<TripDay>();
						_tripData = new TripData(UserId, _planName, _planEdit, _planId, "", "");
					}
					else if(xmlTagName.equals(TripManager.XNAME_DAYS)){
						// Day numbers are 1-based and follow document order within the plan: with
						// two days already added, the next day gets 3.
						_tripDay = new TripDay(_tripDayLists.size() + 1);
						_poiLists = new ArrayList<TripPOIData>();
					}
				}
				else if(eventType==XmlPullParser.END_TAG ) {	
					if(xmlTagName.equals(TripManager.XNAME_DAYS)){
						_tripDay.setPOILists(_poiLists);
						_tripDayLists.add(_tripDay);
					}
					else if(xmlTagName.equals(TripManager.XNAME_PLAN)){
						_tripData.setTripDayLists(_tripDayLists);
						_tripDataList.add(_tripData);
					}
				} 
				eventType = xpp.next();
			}
		}
		catch (XmlPullParserException xppe) {
			xppe.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including when parsing throws, so the file stream is released.
			DeviceUtils.closeQuietly(in);
		}
		
		return _tripDataList;
	}
}
