/*
 * Holds the views of one POI list row and fills them from a map pick alone or from a map pick plus
 * a search result. A factory looks up the child views once, and the bind methods then set name,
 * address, icon, distance and direction arrow. bindPickedPoi also clears the rating and starts a
 * background request. The request's result is shown only when it holds an entry for the current
 * requestedKey. bindPoi sets requestedKey to null. Each factory fills only some of the view
 * fields, so each later method works only on an instance from the factory that filled the views it
 * touches.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortafen.api.device.DeviceUtils;
import com.tortafen.searchresult.IconLoader;
import com.tortafen.model.CouponResult2;
import com.tortafen.model.CouponResult2.CouponInfo;
import com.tortafen.request.UkListRequest;
import com.tortafen.navi.jni.EvvovoApi;
import com.tortafen.navi.PoiSearch;
import com.tortafen.naviking.std.R;
import com.tortafen.json.WebAgent;

import java.util.ArrayList;
import java.util.HashMap;

import kr.co.evvovo.engine.struct.MAP_PICK_INFO;

public class PoiListItem {

	public ImageView iconImage;
	public LinearLayout extraIconLayout;
	public TextView nameText, addressText, distanceText;
	public RatingBar ratingBar;
	public TextView rateCountText;
	public ImageView directionImage;
	public TextView extraInfo01Text,extraInfo02Text;
	public RelativeLayout extraInfoLayout;
	public String requestedKey;
	public int infoType;
	Context context;
	
	public PoiListItem(Context context){
		this.context = context;
	}
	
	/**
	 * Fills the rating and extra-icon views but leaves extraInfoLayout and both extra-info texts
	 * null, so setExtraInfo and setExtraInfoAlt need the other factory.
	 */
	public static PoiListItem create(Context context,ViewGroup parent){
		PoiListItem inst = new PoiListItem(context);

		inst.iconImage = (ImageView)parent.findViewById(R.id.item_poi_icon);
		inst.nameText = (TextView)parent.findViewById(R.id.item_poi_name);
		inst.addressText = (TextView)parent.findViewById(R.id.item_poi_address);
		inst.distanceText = (TextView)parent.findViewById(R.id.item_poi_distance);
		inst.extraIconLayout = (LinearLayout)parent.findViewById(R.id.listitem_poi_extra_ic);
		inst.ratingBar = (RatingBar)parent.findViewById(R.id.item_poi_ratingBar);					
		inst.rateCountText = (TextView)parent.findViewById(R.id.item_poi_rate_count);						
		inst.directionImage = (ImageView)parent.findViewById(R.id.item_poi_image_direction);
		
		return inst;
				
	}
	
	/**
	 * Reads listitem_poi_extra_ic as a RelativeLayout, while create reads the same id as a
	 * LinearLayout, so the inflated row decides which factory fits. ratingBar, rateCountText and
	 * extraIconLayout stay null here, which rules out hide, show, setRating and both bind methods.
	 */
	public static PoiListItem createWithExtraInfo(Context context,ViewGroup parent){
		PoiListItem inst = new PoiListItem(context);

		inst.iconImage = (ImageView)parent.findViewById(R.id.item_poi_icon);
		inst.nameText = (TextView)parent.findViewById(R.id.item_poi_name);
		inst.addressText = (TextView)parent.findViewById(R.id.item_poi_address);
		inst.distanceText = (TextView)parent.findViewById(R.id.item_poi_distance);						
		inst.extraInfoLayout = (RelativeLayout)parent.findViewById(R.id.listitem_poi_extra_ic);	
		inst.extraInfo01Text = (TextView)parent.findViewById(R.id.item_extra_info_01);
		inst.extraInfo02Text = (TextView)parent.findViewById(R.id.item_extra_info_02);
		inst.directionImage = (ImageView)parent.findViewById(R.id.item_poi_image_direction);
		
		return inst;
				
	}
	
	/**
	 * GONE collapses the row's space, unlike the INVISIBLE used for the rating in bindPoi.
	 */
	public void hide(){

		iconImage.setVisibility(View.GONE);		
		nameText.setVisibility(View.GONE);			
		addressText.setVisibility(View.GONE);
		distanceText.setVisibility(View.GONE);
		extraIconLayout.setVisibility(View.GONE);
		ratingBar.setVisibility(View.GONE);
		rateCountText.setVisibility(View.GONE);
		directionImage.setVisibility(View.GONE);		
	}
	
	public void show(){
		iconImage.setVisibility(View.VISIBLE);		
		nameText.setVisibility(View.VISIBLE);			
		addressText.setVisibility(View.VISIBLE);
		distanceText.setVisibility(View.VISIBLE);
		extraIconLayout.setVisibility(View.VISIBLE);
		ratingBar.setVisibility(View.VISIBLE);
		rateCountText.setVisibility(View.VISIBLE);
		directionImage.setVisibility(View.VISIBLE);		
	}
	
	/**
	 * The address line shows searchResult.telephone, and the distance comes from the search result
	 * rather than the current location.
	 */
	public void bindPickedPoi(Activity activity,MAP_PICK_INFO pickInfo,com.tortafen.model.PoiSearchResult searchResult){
		infoType = pickInfo.info_type;
		ratingBar.setVisibility(View.VISIBLE);
		rateCountText.setVisibility(View.VISIBLE);
		resetRating();
		loadRatings(activity,searchResult.getUbcode());
		
		String theAddress = searchResult.telephone;
		addressText.setText(theAddress);
		nameText.setText(pickInfo.name);
		// An empty search name falls back to the pick's name, so "" gives pickInfo.name.
		if(searchResult.name.length() > 0){
			nameText.setText(searchResult.name);
		}else{
			nameText.setText(pickInfo.name);
		}		
		setIcon(searchResult,pickInfo);				
		setDistance(searchResult);
		setDirection(pickInfo);
	}
	
	public void bindPoi(MAP_PICK_INFO pickInfo){
		infoType = pickInfo.info_type;
		// INVISIBLE keeps the rating's space so rows line up with rated rows.
		ratingBar.setVisibility(View.INVISIBLE);
		rateCountText.setVisibility(View.INVISIBLE);
		// A pending loadRatings reads this field when it finishes, so clearing it keeps an earlier
		// request's rating off this rebound row.
		requestedKey = null;
		resetRating();
		
		String theAddress = resolveAddress(pickInfo);		
		addressText.setText(theAddress);
		nameText.setText(pickInfo.name);
		
		setIconForType(pickInfo.info_type);
		setDistanceFromCurrent(pickInfo);
		setDirection(pickInfo);
	}

	/**
	 * For type 1, commas are removed and the pick name is appended with no separator, so "A, B"
	 * plus "12" gives "A B12". Type 2 keeps the admin name or falls back to the WGS84 coordinate
	 * text when it is empty. Any other type gives "".
	 */
	public String resolveAddress(MAP_PICK_INFO pickInfo) {
		String theAddress = EvvovoApi.ADMIN_GetName(pickInfo.map_x, pickInfo.map_y);
		if (pickInfo.info_type == 1) {
			if (theAddress.length() > 0) {
				theAddress = theAddress.replace(",", "");
			}
			theAddress += pickInfo.name;
		} else if (pickInfo.info_type == 2) {
			com.tortafen.model.GeoPoint geoPoint = EvvovoApi.PROJ_MaptoWGS84(pickInfo.map_x, pickInfo.map_y);
			if (theAddress.length() <= 0) {
				theAddress = geoPoint.toDisplayString();
			}
		} else {
			theAddress = "";
		}
		return theAddress;
	}

	public void setIcon(com.tortafen.model.PoiSearchResult searchResult,
			MAP_PICK_INFO pickInfo) {

		Bitmap iconImageData = null;
		if(searchResult!= null && searchResult.kindInfo!= null){
			// The icon comes from the kind code plus brand code. When no bitmap is found, a
			// non-null pick selects the axis icon and a null pick selects the car icon.
			iconImageData = IconLoader.getIconWithFallback(searchResult.kindInfo.kind_code, searchResult.result.brd_code);
		}
	   
	    if(iconImageData != null){
	    	iconImage.setImageBitmap(iconImageData);
	    }else{
	    	if(pickInfo != null){
        	iconImage.setImageResource(R.drawable.icon_search_axis);
	        }else{
	        	iconImage.setImageResource(R.drawable.poi_cat_car);
	        }
	    }
	}
	
	public void setDirection(MAP_PICK_INFO pickInfo) {
		// The pick's map coordinates give an angle, and ListItemAdapter maps that angle to an
		// arrow drawable.
		int direction = PoiSearch.getDirectionAngle(new Point(pickInfo.map_x, pickInfo.map_y));

        int iconRes = ListItemAdapter.getCourseIconRes(context,direction);
        directionImage.setImageResource(iconRes);							
	}
		
	public void setIconForType(int infoType){
		
		switch(infoType){
		case 1:			
			iconImage.setImageResource(R.drawable.icon_search_address);			
			break;
		case 2:			
			iconImage.setImageResource(R.drawable.icon_search_axis);						
			break;
		// Other types leave whatever image the view already shows.
		default:		
			break;
		}		
		
	}
	
	public void setRating(float rating, String countMembers){
		
		ratingBar.setRating(rating);
		String ratingStringFormat = context.getString(R.string.how_much_people_comment);
		// The count is placed directly before the localized suffix with no space, so "12" is
		// followed right away by the suffix text.
		rateCountText.setText(countMembers + ratingStringFormat);  
	}
	
	public void setExtraInfo(String info01, String info02){
		
		String infoFormat = "";
		extraInfo01Text.setVisibility(View.GONE);
		extraInfo02Text.setVisibility(View.GONE);
				
		if(DeviceUtils.isValidString(info01))
			infoFormat += info01 + "　";
		
		if(DeviceUtils.isValidString(info02))
			infoFormat += info02;
		
		if(DeviceUtils.isValidString(infoFormat)){
			extraInfo01Text.setText(infoFormat);
			extraInfo01Text.setVisibility(View.VISIBLE);
		}
	}
	
	public void setExtraInfoAlt(String info01, String info02){
		
		// Behaves the same as setExtraInfo, line for line.
		String infoFormat = "";
		extraInfo01Text.setVisibility(View.GONE);
		extraInfo02Text.setVisibility(View.GONE);
		
		if(DeviceUtils.isValidString(info01))
			infoFormat += info01 + "　";
				
		if(DeviceUtils.isValidString(info02))
			infoFormat += info02; 
		
		if(DeviceUtils.isValidString(infoFormat)){
			extraInfo01Text.setText(infoFormat);
			extraInfo01Text.setVisibility(View.VISIBLE);
		}
	}
	
	public void setDistance(com.tortafen.model.PoiSearchResult searchResult){
		// Uses the distance already carried by the search result, with no location lookup.
		String theDistance = FormatUtil.formatDistance(searchResult.result.distance);
		distanceText.setText(theDistance);
	}
	
	public void setDistanceFromCurrent(MAP_PICK_INFO pickInfo){
		// Converts the pick to WGS84 and measures from the current location fix.
		String theDistance = FormatUtil.formatDistance(EvvovoApi.calcDistanceByWGS84(LocationService.getCurrentGeoPoint(context), EvvovoApi.PROJ_MaptoWGS84(pickInfo.map_x, pickInfo.map_y)));
		distanceText.setText(theDistance);
	}

	public void resetRating() {
		// Zero stars and a "0" count replace a recycled row's old rating while a new request is
		// pending or when none is made.
		setRating(0, "0");
	}

	// Requests rating data for the given key in the background and shows it as the rating
	public void loadRatings(final Activity activity, final String key)
	{
		final ArrayList<String> list = new ArrayList<String>();
		list.add(key);
		// Without a network no request starts, so the reset rating stays.
		if (AppUtils.checkNetwork(activity.getApplicationContext()))
		{
			new AsyncTask<Object, Object, CouponResult2>()
			{			
				@Override
				protected void onPreExecute() {				
					super.onPreExecute();
					// Runs on the UI thread before the request, so requestedKey is set by the time
					// a result can arrive.
					requestedKey = key;
				}
				
				@Override
				protected CouponResult2 doInBackground(Object... params) {				
					// The single-key list asks for this one POI's data.
					UkListRequest ukListRequest = new UkListRequest("" , list);
					return WebAgent.getPoiSearchList(activity, ukListRequest);
				}
				
				@Override
				protected void onPostExecute(CouponResult2 couponResult) {				
					super.onPostExecute(couponResult);
					// Only an output code of 1 is read as a usable result; anything else leaves
					// the reset rating.
					if(couponResult.getOutputCode() == 1)
					{
						HashMap<String, CouponInfo> couponMap = couponResult.getCouponMap();
						if(couponMap != null && couponMap.size() > 0)
						{
							// Looks up the field as it is now, not the captured key. If the row
							// was rebound to another key or cleared, this request's entry no
							// longer matches and nothing is shown.
							CouponInfo couponInfo = couponMap.get(requestedKey);
							if(couponInfo != null)
							{
								setRating(couponInfo.getRankValue(), couponInfo.getReviewCount());
							}
						}
					}
				}
			}.execute();
		}
	}	
}
