package com.tortafen.model;

import android.graphics.Bitmap;

/**
 * Header handed to the POI info scene: what kind of place it is (poiType), which scene to go back
 * to (returnType), which detail page to show (poiDetailInfoType), and its title, category and icon.
 */
public class POIInfo {

	public int poiType;
	public int returnType;
	public int poiDetailInfoType;
	public String poiTitle;
	public String subBranch;
	public Bitmap poiIcon;
	public String gpsPhotoPath;
	public int road_id = -1;
}
