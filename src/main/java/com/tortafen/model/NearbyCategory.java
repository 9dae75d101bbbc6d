/*
 * Describes one entry in a nearby-search menu: a title, an id taken from the kind argument, an
 * optional category, and the activity class to open. iconResId separately maps a numeric category
 * string to a drawable resource.
 */
package com.tortafen.model;

import android.graphics.Bitmap;

import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity;

public class NearbyCategory {
	
	Bitmap icon = null;
	String title;
	int id = -1;
	int category;
	Class<? extends BaseActivity> activityClass;

	public NearbyCategory(String title, int kind) {
		this.title = title;
		// id stores kind; category and activityClass stay 0 and null unless the four-argument
		// constructor is used.
		id = kind;
	}
	
	public NearbyCategory(String title, int category, int kind, Class<? extends BaseActivity> toPoiPageActivityClass) {
		this(title, kind);
		activityClass = toPoiPageActivityClass;
		this.category = category;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getCategory() {
		return category;
	}
	
	public Class<? extends BaseActivity> getActivityClass() {
		return activityClass;
	}
	
	
	public static int iconResId(String category) {
		int id = 0;
		// The string is parsed with Integer.valueOf, so null or non-numeric input throws
		// NumberFormatException; "8" selects icon_near_fuel, and values outside 0 to 11 return 0.
		switch (Integer.valueOf(category)) {
			case 0:
				id = R.drawable.icon_near_more;
				break;
				
			case 1:
				id = R.drawable.icon_near_food;
				break;
				
			case 2:
				id = R.drawable.icon_near_spot;
				break;
				
			case 3:
				id = R.drawable.icon_near_hotel;
				break;
				
			case 4:
				id = R.drawable.icon_near_entertainment;	
				break;
				
			case 5:
				id = R.drawable.icon_near_shopping;	
				break;
			
			case 6:
				id = R.drawable.icon_near_station;	
				break;
				
			case 7:
				id = R.drawable.icon_near_autoking;	
				break;
				
			case 8:
				id = R.drawable.icon_near_fuel;		
				break;
				
			case 9:
				id = R.drawable.icon_near_parking;		
				break;
				
			case 10:
				id = R.drawable.icon_near_atm;		
				break;
				
			case 11:
				id = R.drawable.icon_near_toilet;	
				break;
		}
		
		return id;
	}
}
