/*
 * Holds one point of interest as plain public fields and converts it between four forms: a 23-slot
 * String array, an Android Parcel, SQLite ContentValues and a Cursor row. Each of these paths
 * lists the fields in its own fixed order. Adding or moving a field therefore means updating the
 * array constructor, writeToParcel, CREATOR, getContentValues and CreateByCursor together. The
 * getters never assign to the fields. They turn raw server strings into display text, fall back to
 * "" or "0" when PostOnNative.checkStringNotEmpty rejects a value, and unpack the JSON-style tel
 * and opentime strings.
 */
package com.tortafen.model;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.tortafen.utility.PostOnNative;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class POISharedData implements Parcelable{
	/**
	 * Column names for stored rows. getContentValues writes the same names as string literals, so
	 * renaming a key means changing it there too; KEY_ROWID is not among the values written.
	 */
	public static final String KEY_ROWID = "_id";
	public static final String KEY_POIID = "poiid";
	public static final String KEY_NAME = "name";
	public static final String KEY_LOCATION = "location";
	public static final String KEY_LAT = "lat";
	public static final String KEY_LON = "lon";
	public static final String KEY_SUBBRANCH = "subbranch";
	public static final String KEY_POI_NO = "poi_no";
	public static final String KEY_MAINCATENAME = "maincatename";
	public static final String KEY_SUBCATENAME = "subcatename";
	public static final String KEY_ADDRESS = "address";
	public static final String KEY_PHOTO = "photo";
	public static final String KEY_PICURL = "picurl";
	public static final String KEY_LEVEL = "level";
	public static final String KEY_COMMENTCOUNT = "commentcount";
	public static final String KEY_CPTYPE = "cptype";
	public static final String KEY_AROUNDPIC = "aroundpic";
	public static final String KEY_OPENTYPE = "opentype";
	public static final String KEY_OPENTIME = "opentime";
	public static final String KEY_TEL = "tel";
	public static final String KEY_URL = "url";
	public static final String KEY_DISTANCE = "distance";
	public static final String KEY_CUSTOM = "custom";
	public static final String KEY_PICCOUNTS = "piccounts";
	public static final String KEY_PICURL_L = "picurl_l";
	
	
	public static final int COUPON_LK = 1;
	public static final int COUPON_SHOP = 2;
	public static final int COUPON_VIP = 3;	
	
	// Open Type
	public static final int CLOSED = -1;	
	
	public static final int ORDINARY = 0;
	
	public static final String TAG = "POIData";
	
	public String poiid;
	public String name;
	public String location;
	
	public double lat;
	public double lon;
	
	public String subbranch;
	public String poi_no;
	public String maincatename;
	public String subcatename;
	public String address;
	public String photo;
	public String tel;
	public String url;
	public String opentime;
	
	public double distance;//query point to the poi instance
	
	// Coupon Data
	public String aroundpic;
	/**
	 * Kept as a string even though it counts pictures; getPicCounts returns "0" when it is empty.
	 */
	public String piccounts;
	public String picurl;
	/**
	 * None of the constructors, the Parcel path, getContentValues or CreateByCursor set this
	 * field, so it stays null unless assigned directly; getPicUrlL and getFBPicUrl then fall back
	 * to "" or picurl.
	 */
	public String picurl_l;
	public int opentype;
	/**
	 * Raw rating from the server or the cursor; getLevel clamps it into 0..5 for display.
	 */
	public float level;
	public String commentcount;
	public String cptype;
	
	/**
	 * Written by getContentValues but not read back by CreateByCursor, so a POI loaded from a
	 * cursor has custom 0.
	 */
	public int custom;
	
	public POISharedData(){}
	/**
	 * Copies each argument into its field. Passing null for _lat, _lon or _level throws
	 * NullPointerException when the value is unboxed.
	 */
	public POISharedData(String _poiid, String _name, 
						 String _location, Double _lat,
						 Double _lon, String _subbranch,
						 String _poi_no, String _maincatename,
						 String _subcatename, String _address, 
						 String _piccounts, String _photo,
						 String _picurl, 
						 Float _level, String _commentcount, 
						 String _cptype, String _aroundpic,
	                 	 int _opentype, String _opentime, 
						 String _tel,String _url,double _distance, int _custom){
		poiid = _poiid;
		name = _name;
		location = _location;
		lat = _lat;
		lon = _lon;
		subbranch = _subbranch;
		poi_no = _poi_no;
		maincatename = _maincatename;
		subcatename = _subcatename;		
		address = _address;
		piccounts = _piccounts;
		photo = _photo;
		
		// Coupon Data
		picurl = _picurl;
		level = _level;
		commentcount = _commentcount;
		cptype = _cptype;	
		aroundpic = _aroundpic;
		opentype = _opentype;
		opentime = _opentime;
		tel = _tel;
		url = _url;
		
		distance = _distance;
			
		custom = _custom;
	}
	
	/**
	 * Expects at least 23 entries in the fixed order below; a shorter array throws
	 * ArrayIndexOutOfBoundsException. lat, lon, level and custom must parse as numbers or
	 * construction fails, while a bad opentype or distance is logged and left at 0.
	 */
	public POISharedData(String[] data) throws NumberFormatException{
		poiid = data[0];
		name = data[1];
		location = data[2];
		lat = Double.parseDouble(data[3]);
		lon = Double.parseDouble(data[4]);
		subbranch = data[5];
		poi_no = data[6];
		maincatename = data[7];
		subcatename = data[8];		
		address = data[9];
		piccounts = data[10];
		photo = data[11];
		
		// Coupon Data
		picurl = data[12];
		level = Float.parseFloat(data[13]);
		commentcount = data[14];
		cptype = data[15];
		aroundpic = data[16];
		// A failure here does not stop construction, unlike the other numeric slots. opentype then
		// keeps its default 0, which equals ORDINARY.
		try{
			opentype = Integer.parseInt(data[17]);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		opentime = data[18];
		tel = data[19];
		url =  data[20];
		
		try{
			distance = Double.parseDouble(data[21]);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		
		
		custom = Integer.parseInt(data[22]);
	}
		
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel parcel, int flag) {
		parcel.writeString(poiid);
		parcel.writeString(name);
		parcel.writeString(location);
		parcel.writeDouble(lat);
		parcel.writeDouble(lon);
		parcel.writeString(subbranch);
		parcel.writeString(poi_no);
		parcel.writeString(maincatename);
		parcel.writeString(subcatename);
		parcel.writeString(address);
		parcel.writeString(piccounts);
		parcel.writeString(photo);
		
		parcel.writeString(picurl);
		
		parcel.writeFloat(level);
		parcel.writeString(commentcount);
		parcel.writeString(cptype);
		parcel.writeString(aroundpic);		
		parcel.writeInt(opentype);
		parcel.writeString(opentime);
		parcel.writeString(tel);				
		parcel.writeString(url);
		parcel.writeDouble(distance);
		parcel.writeInt(custom);		
	}	
	
	public static final Parcelable.Creator<POISharedData> CREATOR = new Parcelable.Creator<POISharedData>() {
		@Override
		public POISharedData createFromParcel(Parcel parcel) {
			// Starts from the empty constructor and fills each field in writeToParcel's order.
			POISharedData d = new POISharedData();
			d.poiid = parcel.readString();
			d.name = parcel.readString();
			d.location = parcel.readString();
			d.lat = parcel.readDouble();
			d.lon = parcel.readDouble();
			d.subbranch = parcel.readString();
			d.poi_no = parcel.readString();
			d.maincatename = parcel.readString();
			d.subcatename = parcel.readString();
			d.address = parcel.readString();
			d.piccounts = parcel.readString();
			d.photo = parcel.readString();
			d.picurl = parcel.readString();
			d.level = parcel.readFloat();
			d.commentcount = parcel.readString();
			d.cptype = parcel.readString();
			d.aroundpic = parcel.readString();
			d.opentype = parcel.readInt();
			d.opentime = parcel.readString();
			d.tel = parcel.readString();
			d.url = parcel.readString();
			d.distance = parcel.readDouble();
			d.custom = parcel.readInt();
			return d;
		}

		@Override
		public POISharedData[] newArray(int size) {
			return new POISharedData[size];
		}
	};
	
	/**
	 * Puts the 23 data fields under names equal to the KEY_ constants. CreateByCursor reads by
	 * position, which relies on the table's columns following this order after the column at index
	 * 0.
	 */
	public ContentValues getContentValues(){
		ContentValues values = new ContentValues();
		values.put("poiid", poiid);
		values.put("name", name);
		values.put("location", location);
		values.put("lat", lat);
		values.put("lon", lon);
		values.put("subbranch", subbranch);
		values.put("poi_no", poi_no);
		values.put("maincatename", maincatename);
		values.put("subcatename", subcatename);
		values.put("address", address);
		values.put("piccounts", piccounts);
		values.put("photo", photo);
		
		// Coupon Data
		values.put("picurl", picurl);
		values.put("level", level);
		values.put("commentcount", commentcount);
		values.put("cptype", cptype);
		values.put("aroundpic", aroundpic);
		values.put("opentype", opentype);
		values.put("opentime", opentime);
		values.put("tel", tel);		
		values.put("url", url);
		values.put("distance", distance);		
		values.put("custom", custom);		
		return values;
	}
	
	/**
	 * Reads by column index, not by name. Index 0 is skipped and indexes 1 to 22 map to poiid
	 * through distance, so the cursor must already be positioned on a row laid out in that order.
	 */
	public static POISharedData CreateByCursor(Cursor _cursor){
		POISharedData _poidata = new POISharedData();
		
		_poidata.poiid = _cursor.getString(1);
		_poidata.name = _cursor.getString(2);
		_poidata.location = _cursor.getString(3);
		_poidata.lat = _cursor.getDouble(4);
		_poidata.lon = _cursor.getDouble(5);
		_poidata.subbranch = _cursor.getString(6);
		_poidata.poi_no = _cursor.getString(7);
		_poidata.maincatename = _cursor.getString(8);
		_poidata.subcatename = _cursor.getString(9);
		_poidata.address = _cursor.getString(10);
		_poidata.piccounts = _cursor.getString(11);
		_poidata.photo = _cursor.getString(12);
		
		// Coupon Data
		_poidata.picurl = _cursor.getString(13);
		_poidata.level = _cursor.getFloat(14);
		_poidata.commentcount = _cursor.getString(15);
		_poidata.cptype = _cursor.getString(16);
		_poidata.aroundpic = _cursor.getString(17);
		_poidata.opentype = _cursor.getInt(18);
		_poidata.opentime = _cursor.getString(19);
		_poidata.tel = _cursor.getString(20);
		_poidata.url = _cursor.getString(21);
		// Read with getDouble, so a stored 123.7 comes back as 123.7.
		_poidata.distance = _cursor.getDouble(22);		
		
		
		return _poidata;
	}
	
	/**
	 * Joins name and subbranch, treating a value rejected by PostOnNative.checkStringNotEmpty as
	 * "". If both are rejected the result is "".
	 */
	public String getName(){
		String _name="";
		String _subbranch ="";
		
		boolean bMainName = PostOnNative.checkStringNotEmpty(name);		
		boolean bSubName = PostOnNative.checkStringNotEmpty(subbranch);
		
		if(bSubName) _subbranch = subbranch;
		if(bMainName) _name = name;
		
		if(bMainName && bSubName){

			try {
				String tempBeginWord = _subbranch.substring(0, 1);
				String tempEndWord = _name.substring(_name.length()-1, _name.length());
				
				// A space is added only when the join's two characters, subbranch's first and
				// name's last, are both below 128. For example, name "Cafe" and subbranch "North"
				// give "Cafe North", while a name ending in a CJK character is joined to the
				// subbranch directly.
				if(tempBeginWord.charAt(0) < 128 && tempEndWord.charAt(0) < 128){
					return _name + " " + _subbranch;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}		
					
			return  _name + _subbranch;		
		}
		else 
			return _name+_subbranch;
	}
	
	/**
	 * Falls back to the coordinates, so lat 25.03 and lon 121.56 with no address give
	 * "25.03,121.56".
	 */
	public String getAddress(){
		String _address="";
		if(PostOnNative.checkStringNotEmpty(address))
			_address= address;
		else
			_address = lat + "," + lon;
		
		return _address;
	}
	
	/**
	 * Both categories present give, for example, "Food > Noodles"; if only one is present it is
	 * returned alone, and if neither is present the result is "".
	 */
	public String getCateName(){	
		String catename = "";
		
		boolean bMainCate = PostOnNative.checkStringNotEmpty(maincatename);
		
		boolean bSubCate =  PostOnNative.checkStringNotEmpty(subcatename);
		
		if(bMainCate && bSubCate)
			catename = maincatename + " > " + subcatename;
		else{
			if(bSubCate)
				catename = subcatename;
			if(bMainCate)
				catename = maincatename;
		}							
		
		return catename;
	}
	
	public String getTel(){		
		String result="";
		
		if(PostOnNative.checkStringNotEmpty(tel)){
			// Check tel with JSONArray
			if(tel.indexOf("[") >= 0 && tel.indexOf("]") >= 0){
				try {
					JSONArray jsonResult = new JSONArray(tel);
					// For ["02-1234","03-5678"] this returns "02-1234". An empty array makes
					// get(0) throw JSONException, so the catch returns the raw string.
					result = jsonResult.get(0).toString();							
					if(PostOnNative.checkStringNotEmpty(result))
						result = jsonResult.get(0).toString();
					else{
						// An array holding one empty string maps to "". Any other array whose
						// first element is empty is returned unparsed.
						if(tel.equals("[\"\"]"))
							result = "";
						else 
							result = tel;
					}
					
				} catch (JSONException ex) {				
					ex.printStackTrace();
					result = tel;					
				}				
			}			
			// tel without JSONArray
			else {
				if(tel.equals("[\"\"]"))
					result = "";
				else
					result = tel;
			}				
		}
		
		else
			result = "";		

		return result;
	}
	
	public String getOpenTime(){
		String newTime = "";
		if(PostOnNative.checkStringNotEmpty(opentime)){
			SimpleDateFormat oldDateFormat = new SimpleDateFormat("HHmm");
			SimpleDateFormat newDateFormat = new SimpleDateFormat("HH:mm");
			// Strips brackets and quotes, so ["1100-1400 1700-2100"] becomes 1100-1400 1700-2100.
			String oldTime = opentime.replace("[", "")
									 .replace("]", "")
									 .replaceAll("\"", "");			
			
			if(PostOnNative.checkStringNotEmpty(oldTime)){
				try {
					String[] timeTempArray = oldTime.split(" ");
					if(timeTempArray.length > 0){
						for(int i=0;i<timeTempArray.length;i++){
							// Each space-separated piece must have the form HHmm-HHmm; 1100-1400
							// becomes "11:00~14:00 ", so the result keeps a trailing space. A
							// malformed piece throws, and the catch keeps what the earlier pieces
							// produced. Because SimpleDateFormat is lenient by default, 2400 rolls
							// over and is shown as 00:00.
							String[] timeTempArray2 =  timeTempArray[i].split("-");
							String newTime2 = newDateFormat.format(oldDateFormat.parse(timeTempArray2[0])) 
											  +"~"+newDateFormat.format(oldDateFormat.parse(timeTempArray2[1]))+" ";
							
							newTime += newTime2;
						}			
					}
					else {
						// 時間分析有誤
						return newTime;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else{
				// 沒有營業時間資料
				return newTime;
			}
			
		}
		else {
			return newTime;
		}
			
		return newTime;
	}
	
	/**
	 * Returns the raw string without parsing it, or "0" when it is empty; getIntCommentCount gives
	 * the numeric form.
	 */
	public String getCommentCount(){
		String commentcount;
		
		if(PostOnNative.checkStringNotEmpty(this.commentcount)){
			try {
				commentcount = this.commentcount;
			} catch (Exception e) {
				commentcount 
				= "0";
				e.printStackTrace();
			}
		}
		
		else commentcount = "0";
		
		return commentcount;
	}
	
	/**
	 * Returns 0 for an empty value or for one that Integer.valueOf rejects, such as "12a", so a
	 * result of 0 does not distinguish a real zero from unreadable input.
	 */
	public int getIntCommentCount(){
		if(PostOnNative.checkStringNotEmpty(commentcount)){
			try {
				return Integer.valueOf(commentcount);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		return 0;
	}
	
	/**
	 * Uses the same pattern as getIntCommentCount: empty or non-integer cptype gives 0.
	 */
	public int getCPType(){
		if(PostOnNative.checkStringNotEmpty(cptype)){
			try {
				return Integer.valueOf(cptype);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		return 0;
	}
	
	/**
	 * Clamps the rating: 7.5 gives 5 and -1 gives 0. NaN fails both comparisons and is returned
	 * unchanged.
	 */
	public float getLevel(){
		float _level = 0;
		
		try{
			_level = this.level;
			
			if(_level >= 5) _level = 5;
			if(_level <= 0) _level = 0;
			
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return _level;
	}
	
	public String getSubcatename(){
		if(PostOnNative.checkStringNotEmpty(subcatename))
			return this.subcatename;
		else 
			return "";
	}
	
	public String getPicCounts(){
		if(PostOnNative.checkStringNotEmpty(piccounts))
			return piccounts;
		else return "0";
		
		
	}
	
	public static ArrayList<POIData> qsort(ArrayList<POIData> array, int low, int high){
		if (low < high){ 
			int pivot = partition(array, low, high);
			qsort(array, low, pivot-1);
			qsort(array, pivot+1, high);
	    }
		return array;
	}
	
	private static int partition(ArrayList<POIData> array, int low, int high){
		return 0;
	}
	
	public static ArrayList<POIData> qsortPOIDatasByDist(Activity activity, 
			ArrayList<POIData> poiDatas) {
		return poiDatas;
	}
	
	/**
	 * Uses Double.toString rules, so 25.0 gives "25.0" and a very small value such as 0.0001 gives
	 * "1.0E-4".
	 */
	public String getStrLat(){
		String result="";
		try{
			result = String.valueOf(lat);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return result;
	}
	
	public String getStrLon(){
		String result="";
		try{
			result = String.valueOf(lon);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return result;
	}
	public String getPicUrl(){
		String result = "";
		
		if(PostOnNative.checkStringNotEmpty(picurl))
			result = picurl;
		
		return result;
	}
	
	public String getPicUrlL(){
		String result = "";
		
		if(PostOnNative.checkStringNotEmpty(picurl_l))
			result = picurl_l;
		
		return result;
	}
	
	/**
	 * 提供給FB，將FB地標頭像的Patch指定為picurl_l，如果沒有提供就為原始的picurl
	 */
	public String getFBPicUrl(){
		String result = "";
		
		if(PostOnNative.checkStringNotEmpty(picurl_l))
			result = picurl_l;
		else if(PostOnNative.checkStringNotEmpty(picurl))
			result = picurl;
		
		return result;
	}
	public String getUrl(){
		return PostOnNative.checkStringNotEmpty(url) ? url : "";
	}
	
	public String getAroundPic(){
		String result = "";
		if(PostOnNative.checkStringNotEmpty(aroundpic)){
			result = aroundpic.replaceAll("&amp;", "&");
			if(result.indexOf("https://") < 0 && result.indexOf("http://") < 0)
				result = "https://" + result;
		}
		else {
			result = "";
		}
		
		return result;
	}
}
