/*
 * Holds one coupon record and moves it between components as a Parcelable. A record is built from
 * 20 field values, a 20-element string array or a parcel. writeToParcel and CREATOR must list the
 * fields in the same order, which matches the 20-argument constructor; introList and limitdays are
 * not carried. The getters turn raw server text into display text: '@' into line breaks, a JSON
 * array into bulleted lines, and an end date into days remaining.
 */
package com.tortafen.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tortafen.utility.PostOnNative;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class CPData implements Parcelable{
	private static final String TAG = "CPData";
	
	/**
	 * Compared against formember; only "True" makes checkFormember return true.
	 */
	public static final String COUPON_LK = "True";
	public static final String COUPON_SHOP = "False";
	public static final String KEY_ROWID 		= "_id";
	public static final String KEY_CPID 		= "cpid";		//優惠編號
	public static final String KEY_CONTENT 		= "content";	//優惠名稱
	public static final String KEY_STARTDT 		= "startdt";	//優惠開始日期
	public static final String KEY_ENDDT 		= "enddt";		//優惠結束日期
	public static final String KEY_ACTIVEDT 	= "activedt";	//優惠啟用日期
	public static final String KEY_TITLE 		= "title";		//優惠客製化name
	public static final String KEY_FORMEMBER 	= "formember";	//優惠活動類型
	public static final String KEY_LEFTNUM 		= "leftnum";	//優惠剩餘張數
	public static final String KEY_NOTE 		= "note";		//使用說明
	public static final String KEY_INTRO	 	= "intro";		//使用說明長文
	public static final String KEY_PICURL 		= "picurl";		//圖片網址
	public static final String KEY_GOTCP 		= "gotcp";		//領取狀態
	public static final String KEY_POIS 		= "pois";		//合作店家
	public static final String KEY_CPURL 		= "cpurl";		//連結網址
	
	public int cpid;
	public String name; 
	public String content;
	public String startdt;
	public String enddt;
	public String activedt;
	public String title;
	public String formember;
	public int leftnum;
	public String note;
	public String intro; //使用說明長文
	public String picurl;
	public int gotcp;
	public String pois;
	public String cpurl;
	public String arturl;
	public ArrayList<String> introList; 
	
	public String price_msg;
	public int price;
	public int btn_type;
	public String btn_msg; 
	
	public int limitdays;
	
	public CPData(){
	}
	
	public CPData(int _cpid, String _content, String _startdt, String _enddt,
			String _activedt, String _title, String _formember, int _leftnum,
			String _note, String _intro, String _picurl, int _gotcp, String _pois,
			String _cpurl, String _name, String _btn_msg, int _btn_type,
			int _price, String _price_msg, String _arturl) {
		this.cpid = _cpid;
		this.content = _content;
		this.startdt = _startdt;
		this.enddt = _enddt;
		this.activedt = _activedt;
		this.title = _title;
		this.formember = _formember;
		this.leftnum = _leftnum;
		this.note = _note;
		this.intro = _intro;
		this.picurl = _picurl;
		this.gotcp = _gotcp;
		this.pois = _pois;
		this.cpurl = _cpurl;
		this.name = _name;
		this.btn_msg = _btn_msg;
		this.btn_type = _btn_type;
		this.price = _price;
		this.price_msg = _price_msg;
		this.arturl = _arturl;
	}

	/**
	 * Expects at least 20 entries in constructor order. Indices 0, 7, 11, 16 and 17 must hold
	 * integer text, or NumberFormatException is thrown; a shorter array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public CPData(String[] data) throws NumberFormatException {
		this.cpid = Integer.valueOf(data[0]);
		this.content = data[1];
		this.startdt = data[2];
		this.enddt = data[3];
		this.activedt = data[4];
		this.title = data[5];
		this.formember = data[6];
		this.leftnum = Integer.valueOf(data[7]);
		this.note = data[8];
		this.intro = data[9];
		this.picurl = data[10];
		this.gotcp = Integer.valueOf(data[11]);
		this.pois = data[12];
		this.cpurl = data[13];
		this.name = data[14];
		this.btn_msg = data[15];
		this.btn_type = Integer.valueOf(data[16]);
		this.price = Integer.valueOf(data[17]);
		this.price_msg = data[18];
		this.arturl = data[19];
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// The write order must mirror the reads in CREATOR field by field, or values land in the
		// wrong fields.
		dest.writeInt(this.cpid);
		dest.writeString(this.content);
		dest.writeString(this.startdt);
		dest.writeString(this.enddt);
		dest.writeString(this.activedt);
		dest.writeString(this.title);
		dest.writeString(this.formember);
		dest.writeInt(this.leftnum);
		dest.writeString(this.note);
		dest.writeString(this.intro);
		dest.writeString(this.picurl);
		dest.writeInt(this.gotcp);
		dest.writeString(this.pois);
		dest.writeString(this.cpurl);
		dest.writeString(this.name);
		dest.writeString(this.btn_msg);
		dest.writeInt(this.btn_type);
		dest.writeInt(this.price);
		dest.writeString(this.price_msg);
		dest.writeString(this.arturl);
	}
	
	public String getFormember(){
		// Any value other than the two known flags, including null, is reported as "".
		String mFormember = (COUPON_LK.equals(this.formember) || COUPON_SHOP.equals(this.formember))?
								this.formember: "";
		return mFormember;
	}
	
	public boolean checkFormember(){
		boolean isFormember = false;
		if(this.formember != null){
			// Only "True" gives true; "False", null or any other text gives false.
			if(this.formember.equals(COUPON_LK))
				isFormember = true;
			else if(this.formember.equals(COUPON_SHOP))
				isFormember = false;
		}
		return isFormember;
	}
	
	public String getContent(){
		// Each '@' in the stored text becomes a newline; when the helper rejects the text, "" is
		// returned.
		return (PostOnNative.checkStringNotEmpty(this.content))? this.content.replaceAll("@", "\n"): "";
	}
	
	public String getNote(){
		return (PostOnNative.checkStringNotEmpty(this.note))? this.note.replaceAll("@", "\n"): "";
	}
	
	public String getIntro(){
		String tmpIntro = "";
		try {
			if(PostOnNative.checkStringNotEmpty(intro)){
				// For example, ["a","b"] yields "●a\n●b\n". Text that is not a JSON array falls
				// through to the catch and is returned as is.
				JSONArray introArray = new JSONArray(intro);
				for (int i = 0; i < introArray.length(); i++) {
					tmpIntro += "●";
					tmpIntro += introArray.getString(i) + "\n";
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			tmpIntro =  this.intro;
		}
		return tmpIntro;
	}
	
	public static final Parcelable.Creator<CPData> CREATOR = new Parcelable.Creator<CPData>() {
		@Override
		public CPData createFromParcel(Parcel in) {
			// The argument order follows the 20-argument constructor and the write order in
			// writeToParcel.
			return new CPData(in.readInt(),
					in.readString(),
					in.readString(),
					in.readString(),
					in.readString(),
					in.readString(),
					in.readString(),
					in.readInt(),
					in.readString(),
					in.readString(),
					in.readString(),
					in.readInt(),
					in.readString(),
					in.readString(),
					in.readString(),
					in.readString(),
					in.readInt(),
					in.readInt(),
					in.readString(),
					in.readString());
		}

		@Override
		public CPData[] newArray(int size) {
			return new CPData[size];
		}
	};
	
	public int getLimitDays(){
		int ItemLimitDays = 9999;
		try{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			// enddt must use the form "yyyy/MM/dd HH:mm"; null or any other format throws and
			// leaves the result at 9999.
			Date sdf_Date = sdf.parse(this.enddt);
		    Date now_Date = new Date();
		    // Counts whole days left, truncated toward zero: 36 hours ahead gives 1, 12 hours past
		    // gives 0, and 30 hours past gives -1.
		    ItemLimitDays = (int)((sdf_Date.getTime() - now_Date.getTime()) / (24*60*60*1000)); 
		}catch(Exception e){}
	    return ItemLimitDays;
	}
	
	public static String replaceDateFormat(String strdate){
		String tmpdate = strdate;
		try{
			// Turns "yyyy-MM-dd HH:mm:ss" text into "yyyy/MM/dd", dropping the time; text that
			// does not parse is returned unchanged.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat rdf = new SimpleDateFormat("yyyy/MM/dd");
			Date sdf_Date = sdf.parse(strdate);
		    rdf.format(sdf_Date);
		    tmpdate =rdf.format(sdf_Date).toString();
		}catch(Exception e){ }
		return tmpdate;
	}
}
