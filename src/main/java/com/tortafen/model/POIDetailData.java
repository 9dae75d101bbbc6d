/*
 * Parcelable holder for eight point-of-interest detail strings, filled either field by field or
 * from an array of at least eight values. writeToParcel and CREATOR work as a pair: the write
 * order must match the parameter order of the eight-argument constructor so each string comes back
 * into its own field.
 */
package com.tortafen.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class POIDetailData implements Parcelable {

	private static final String TAG = "POIInfoDetailData";
	
	public String opentime;
	public String resttime;
	public String command;
	public String url;
	public String localplayurl;
	public String equipment;
	
	public ArrayList<String> equipment_array;
	
	public String intro;
	public String spcintro;
	
	public POIDetailData()
	{
		
	}
	
	public POIDetailData(String _opentime, String _resttime, String _command
			, String _url, String _localplayurl
			, String _equipment
			, String _intro, String _spcintro) 
	{
		opentime = _opentime;
		resttime = _resttime;
		command = _command;
		
		url = _url;
		localplayurl = _localplayurl;
		equipment = _equipment;
		
		intro = _intro;
		spcintro = _spcintro;
	}
	
	/**
	 * Takes data[0] through data[7] in field order. An array shorter than eight throws
	 * ArrayIndexOutOfBoundsException after the fields before the missing index have already been
	 * assigned.
	 */
	public POIDetailData(String data[]) throws NumberFormatException
	{
		this.opentime = data[0];
		this.resttime = data[1];
		this.command = data[2];
		
		this.url = data[3];
		this.localplayurl = data[4];
		this.equipment = data[5];
		
		this.intro = data[6];
		this.spcintro = data[7];
	}
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(opentime);
		parcel.writeString(resttime);
		parcel.writeString(command);
		
		parcel.writeString(url);
		parcel.writeString(localplayurl);
		parcel.writeString(equipment);
		
		parcel.writeString(intro);
		parcel.writeString(spcintro);
	}

	public static final Parcelable.Creator<POIDetailData> CREATOR = 
		new Parcelable.Creator<POIDetailData>()
		{
			@Override
			public POIDetailData createFromParcel(Parcel in) {
				// Java evaluates these arguments left to right, so the eight reads come back in
				// the same order writeToParcel wrote them.
				return new POIDetailData (
						in.readString(), in.readString(), in.readString(),
						in.readString(), in.readString(), in.readString(),
						in.readString(), in.readString() );
			}
		
		@Override
		public POIDetailData[] newArray(int size) {
			return new POIDetailData[size];
		}
	};
}
