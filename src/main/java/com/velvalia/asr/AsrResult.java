/*
 * Turns a speech-recognition reply into plain string fields. The reply is JSON nested three levels
 * deep: the top object holds "result" and "answer". The "answer" value is read as text and parsed
 * again to get "content" and "intention", and "intention" is parsed once more for the action, mode
 * and place keys. Each level is handed down the chain constructor → parsingResultData →
 * getAnswerData → parsingAnswerData → getIntentionData → parsingIntentionData, and each level
 * catches its own errors, so a broken inner level leaves its fields null but keeps the outer ones
 * already read. convertLocalResult builds a command-shaped reply from local text and sends it
 * through the same chain, and instances cross process boundaries as a Parcel.
 */
package com.velvalia.asr;

import android.os.Parcel;
import android.os.Parcelable;

import com.tortafen.utility.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * All fields are package-private strings that stay null until a matching key with a non-null value
 * is parsed.
 */
public class AsrResult implements Parcelable {
	String mResult;
	String mAnswer;
	String mContent;
	String mAction;			//用户意图
	String mCity;			//城市
	String mDomain;			//领域，如 qw_map(地图领域)
	String mEntry_Score;
	String mMode;			//说话命令
	String mPlace;
	String mStreet;			//街区
	String mStreet_suffix;	//后缀
	String mTown;			//城镇
	String mSurroundings;
	String mSurroundingsId;
	String mFromWhere;		//出发地在哪
	String mToWhere;		//终点地在哪
	String mPOI;
	String mCityId;
	String mTownId;
	String mPOIId;
	String mVillage;			//村庄
	String mCountry;			//国家
	
	String mIntention;
	String mRawData;
	
	/**
	 * Keys of the outer two levels: the top object and the parsed "answer" object.
	 */
	private static final String SINO_RESULT_KEY_RESULT = "result";
	private static final String SINO_RESULT_KEY_ANSWER = "answer";
	private static final String SINO_RESULT_KEY_INTENTION = "intention";
	private static final String SINO_RESULT_KEY_CONTENT = "content";
	
	/**
	 * Keys looked up inside the parsed intention object; note that "from" and "to" fill mFromWhere
	 * and mToWhere, and "surrounding_id" fills mSurroundingsId.
	 */
	private static final String SINO_KEY_ACTION = "action";
	private static final String SINO_KEY_CITY = "city";
	private static final String SINO_KEY_DOMAIN = "domain";
	private static final String SINO_KEY_ENTRY_SCORE = "entry_score";
	private static final String SINO_KEY_MODE = "mode";
	private static final String SINO_KEY_PLACE = "place";
	private static final String SINO_KEY_STREET = "street";			//街区
	private static final String SINO_KEY_STREET_SUFFIX = "street_suffix";	//后缀
	private static final String SINO_KEY_TOWN = "town";			//城镇
	private static final String SINO_KEY_SURROUNDINGS = "surroundings";
	private static final String SINO_KEY_SURROUNDINGS_ID = "surrounding_id";
	private static final String SINO_KEY_TO_WHERE = "to";		//终点地在哪
	private static final String SINO_KEY_FROM_WHERE = "from";		//出发地在哪
	private static final String SINO_KEY_POI = "poi";
	private static final String SINO_KEY_CITY_ID = "city_id";
	private static final String SINO_KEY_TOWN_ID = "town_id";
	private static final String SINO_KEY_POI_ID = "poi_id";
	private static final String SINO_KEY_VILLAGE = "village";			//村庄
	private static final String SINO_KEY_COUNTRY = "country";			//国家
	
	public AsrResult(String dumpStr) {
		// Stored before parsing, so getRawData still returns the input when parsing fails part way
		// or fails completely.
		mRawData = dumpStr;
		try {
			JSONObject dumpObj = getJSONOutputObject(dumpStr);
			parsingResultData(dumpObj);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
	}

	public JSONObject getJSONOutputObject(String jsonStr) throws JSONException {
		// Null is turned into a NullPointerException with a message, and every caller catches it
		// next to the JSONException thrown for malformed text.
		if (null == jsonStr)
			throw new NullPointerException("JSON data cant not be null");

		JSONObject jsonObj = new JSONObject(jsonStr);

		return jsonObj;
	}

	public void parsingResultData(JSONObject resultObj){
		try {
			// "result" is read before "answer", so a bad answer still keeps mResult; getString
			// also turns a non-string value into its text.
			if (checkObjNotEmpty(resultObj, SINO_RESULT_KEY_RESULT)) {
				mResult = resultObj.getString(SINO_RESULT_KEY_RESULT);
			}

			if (checkObjNotEmpty(resultObj, SINO_RESULT_KEY_ANSWER)) {
				mAnswer = resultObj.getString(SINO_RESULT_KEY_ANSWER);
				// mAnswer is already set when this runs, so it survives even if the re-parse
				// inside getAnswerData fails.
				getAnswerData(mAnswer);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void getAnswerData(String answerStr){
		try {
			JSONObject answerObj = getJSONOutputObject(answerStr);
			parsingAnswerData(answerObj);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
	}

	public void parsingAnswerData(JSONObject answerObj) {
		DebugLog.logDebugIf(true, "CNPRecog", "parsingAnswerData:"+answerObj);
		try {
			// Same pattern one level down: content first, then intention, whose text is parsed
			// again.
			if (checkObjNotEmpty(answerObj, SINO_RESULT_KEY_CONTENT)) {
				mContent = answerObj.getString(SINO_RESULT_KEY_CONTENT);
			}

			if (checkObjNotEmpty(answerObj, SINO_RESULT_KEY_INTENTION)) {
				mIntention = answerObj.getString(SINO_RESULT_KEY_INTENTION);
				getIntentionData(mIntention);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void getIntentionData(String intentionStr){
		DebugLog.logDebugIf(true, "CNPRecog", "getIntentionData:"+intentionStr);
		try {
			JSONObject intentionObj = getJSONOutputObject(intentionStr);
			parsingIntentionData(intentionObj);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
	}
	
	public void parsingIntentionData(JSONObject intentionObj){
		DebugLog.logDebugIf(true, "CNPRecog", "parsingIntentionData:"+intentionObj);
		try{
			// Each key is copied only when it is present and not JSON null; a missing key leaves
			// the field as it was, so a second call on the same instance overwrites only the keys
			// it finds.
			if (checkObjNotEmpty(intentionObj, SINO_KEY_ACTION)) {
				mAction = intentionObj.getString(SINO_KEY_ACTION);
			}
			if (checkObjNotEmpty(intentionObj, SINO_KEY_CITY)) {
				mCity = intentionObj.getString(SINO_KEY_CITY);
			}
			if (checkObjNotEmpty(intentionObj, SINO_KEY_DOMAIN)) {
				mDomain = intentionObj.getString(SINO_KEY_DOMAIN);
			}
			if (checkObjNotEmpty(intentionObj, SINO_KEY_ENTRY_SCORE)) {
				mEntry_Score = intentionObj.getString(SINO_KEY_ENTRY_SCORE);
			}
			if (checkObjNotEmpty(intentionObj, SINO_KEY_MODE)) {
				mMode = intentionObj.getString(SINO_KEY_MODE);
			}
			if (checkObjNotEmpty(intentionObj, SINO_KEY_PLACE)) {
				mPlace = intentionObj.getString(SINO_KEY_PLACE);
			}
			if (checkObjNotEmpty(intentionObj, SINO_KEY_STREET)) {
				mStreet = intentionObj.getString(SINO_KEY_STREET);
			}
			if (checkObjNotEmpty(intentionObj, SINO_KEY_STREET_SUFFIX)) {
				mStreet_suffix = intentionObj.getString(SINO_KEY_STREET_SUFFIX);
			}
			if (checkObjNotEmpty(intentionObj, SINO_KEY_TOWN)) {
				mTown = intentionObj.getString(SINO_KEY_TOWN);
			}
			if (checkObjNotEmpty(intentionObj, SINO_KEY_SURROUNDINGS)) {
				mSurroundings = intentionObj.getString(SINO_KEY_SURROUNDINGS);
			}
			if (checkObjNotEmpty(intentionObj, SINO_KEY_SURROUNDINGS_ID)) {
				mSurroundingsId = intentionObj.getString(SINO_KEY_SURROUNDINGS_ID);
			}
			if (checkObjNotEmpty(intentionObj, SINO_KEY_FROM_WHERE)) {
				mFromWhere = intentionObj.getString(SINO_KEY_FROM_WHERE);
			}
			if (checkObjNotEmpty(intentionObj, SINO_KEY_TO_WHERE)) {
				mToWhere = intentionObj.getString(SINO_KEY_TO_WHERE);
			}
			if (checkObjNotEmpty(intentionObj, SINO_KEY_CITY_ID)) {
				mCityId = intentionObj.getString(SINO_KEY_CITY_ID);
			}
			if (checkObjNotEmpty(intentionObj, SINO_KEY_TOWN_ID)) {
				mTownId = intentionObj.getString(SINO_KEY_TOWN_ID);
			}
			if (checkObjNotEmpty(intentionObj, SINO_KEY_POI_ID)) {
				mPOIId = intentionObj.getString(SINO_KEY_POI_ID);
			}
			if (checkObjNotEmpty(intentionObj, SINO_KEY_POI)) {
				mPOI = intentionObj.getString(SINO_KEY_POI);
			}
			if (checkObjNotEmpty(intentionObj, SINO_KEY_VILLAGE)) {
				mVillage = intentionObj.getString(SINO_KEY_VILLAGE);
			}
			if (checkObjNotEmpty(intentionObj, SINO_KEY_COUNTRY)) {
				mCountry = intentionObj.getString(SINO_KEY_COUNTRY);
			}
			
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * A key whose value is JSONObject.NULL counts as empty, but an empty string "" counts as
	 * present and is copied.
	 */
	public boolean checkObjNotEmpty(JSONObject obj, String key){
		if(obj.has(key) && !obj.isNull(key)){
			return true;
		}
		return false;
	}
	
	public String[] resultFilter(String str) {
		// split takes a regex, so the bar is escaped to match a literal '|'. For example "a|b|c"
		// gives ["a","b","c"] and "a|" gives ["a"], since String.split drops trailing empty
		// pieces.
		return str.split("\\|");
	}
	
	public String[] getResult(){
		// Returns null rather than an empty array when no "result" was parsed.
		if (mResult == null) return null;
		return resultFilter(mResult);
	}
	public String getAnswer(){
		return mAnswer;
	}
	public String getContent(){
		return mContent;
	}
	public String getAction(){
		return mAction;
	}
	public String City(){
		return mCity;
	}
	public String getDomain(){
		return mDomain;
	}
	public String getEntry_Score(){
		return mEntry_Score;
	}
	public String getMode(){
		return mMode;
	}
	public String getPlace(){
		return mPlace;
	}
	public String getStreet(){
		return mStreet;
	}
	public String getStreetSuffix(){
		return mStreet_suffix;
	}
	public String getTown(){
		return mTown;
	}
	public String getSurroundings(){
		return mSurroundings;
	}
	public String getSurroundingsId(){
		return mSurroundingsId;
	}
	public String getFromWhere(){
		return mFromWhere;
	}
	public String getToWhere(){
		return mToWhere;
	}
	public String getPOI(){
		return mPOI;
	}
	public String getCityId(){
		return mCityId;
	}
	public String getTownId(){
		return mTownId;
	}
	public String getPOIId(){
		return mPOIId;
	}
	public String getVillage(){
		return mVillage;
	}
	public String getCountry(){
		return mCountry;
	}
	
	public boolean isCommand(){
		// Needs both action and mode to be non-null and non-empty. For example, action "command"
		// with mode "zoom" gives true, while action "query" gives false.
		if(mAction == null || mAction.equals("")){return false;}
		if(mMode == null || mMode.equals("")){return false;}
		if(mAction.equals("command") && mMode != ""){
			return true;
		}
		return false;
	}
	public int describeContents() {
		// The parcel holds only strings and no file descriptors, so there are no special contents
		// to flag.
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		// Write order must match the read order in the Parcel constructor field by field, so
		// adding a field means changing both. mRawData is not written, so a copy made from a
		// parcel returns null from getRawData.
		out.writeString(mResult);
		out.writeString(mAnswer);
		out.writeString(mContent);
		out.writeString(mAction);
		out.writeString(mCity);
		out.writeString(mDomain);
		out.writeString(mEntry_Score);
		out.writeString(mMode);
		out.writeString(mPlace);
		out.writeString(mStreet);
		out.writeString(mStreet_suffix);
		out.writeString(mTown);
		out.writeString(mSurroundings);
		out.writeString(mSurroundingsId);
		out.writeString(mFromWhere);
		out.writeString(mToWhere);
		out.writeString(mPOI);
		out.writeString(mCityId);
		out.writeString(mTownId);
		out.writeString(mPOIId);
		out.writeString(mVillage);
		out.writeString(mCountry);
		out.writeString(mIntention);	
	}

	/**
	 * Required by Parcelable; createFromParcel hands the Parcel to the Parcel constructor, and
	 * newArray only allocates.
	 */
	public static final Parcelable.Creator<AsrResult> CREATOR = new Parcelable.Creator<AsrResult> (){
		public AsrResult createFromParcel(Parcel in) {
			return new AsrResult(in);
		}

		public AsrResult[] newArray(int size) {
			return new AsrResult[size];
		}
	};
	
	/**
	 * Because the built text goes through the string constructor, the result has action "command",
	 * and isCommand is true whenever modeLabel is non-empty.
	 */
	public static AsrResult convertLocalResult(String text, String modeLabel){
		String recordStr = convertToJSONResult(text, modeLabel);
		AsrResult asrResult = new AsrResult(recordStr);
		return asrResult;
	}

	public static String convertToJSONResult(String text, String modeLabel){
		// Stays "" if building fails; the constructor then throws a JSONException on it internally
		// and leaves all parsed fields null.
		String result = "";
		try{
			JSONStringer jstr = new JSONStringer();
			jstr.object();
			jstr.key(SINO_RESULT_KEY_RESULT).value(text);
			// "answer" is written as a nested object rather than a string. parsingResultData still
			// works because getString returns the object's JSON text, which getAnswerData parses
			// again.
			jstr.key(SINO_RESULT_KEY_ANSWER);
			jstr.object();
				// This is the four-letter string "null", not JSON null, so checkObjNotEmpty passes
				// and mContent becomes that text.
				jstr.key(SINO_RESULT_KEY_CONTENT).value("null");
				
				jstr.key(SINO_RESULT_KEY_INTENTION);
				jstr.object();
					jstr.key(SINO_KEY_ACTION).value("command");
					jstr.key(SINO_KEY_DOMAIN).value("qw_map");
					jstr.key(SINO_KEY_ENTRY_SCORE).value("500600");
					jstr.key(SINO_KEY_MODE).value(modeLabel);
				jstr.endObject();
			jstr.endObject();
			jstr.endObject();
			
			result = jstr.toString();
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	public String getRawData(){
		return mRawData;
	}
	public AsrResult(Parcel in) {
		// No JSON parsing happens here; fields come back exactly as written, mIntention last, and
		// mRawData stays null.
		mResult = in.readString();
		mAnswer = in.readString();
		mContent = in.readString();
		mAction = in.readString();
		mCity = in.readString();
		mDomain = in.readString();
		mEntry_Score = in.readString();
		mMode = in.readString();
		mPlace = in.readString();
		mStreet = in.readString();
		mStreet_suffix = in.readString();
		mTown = in.readString();
		mSurroundings = in.readString();
		mSurroundingsId = in.readString();
		mFromWhere = in.readString();
		mToWhere = in.readString();
		mPOI = in.readString();
		mCityId = in.readString();
		mTownId = in.readString();
		mPOIId = in.readString();
		mVillage = in.readString();
		mCountry = in.readString();
		mIntention = in.readString();
	}

	
	
	
}
