/*
 * Extends the map engine's pick record with a pickIndex. An instance is either initialised through
 * the base init() or copied field by field from an existing pick record.
 */
package com.tortafen.model;

import kr.co.evvovo.engine.struct.MAP_PICK_INFO;

public class ExtendedPickInfo extends MAP_PICK_INFO {

	public int pickIndex;
	
	public ExtendedPickInfo() {
		super.init();
		pickIndex = 0;
	}
	
	public ExtendedPickInfo(MAP_PICK_INFO pickInfo) {
		super();
		this.info_type = pickInfo.info_type;
		this.map_x = pickInfo.map_x; 
		this.map_y = pickInfo.map_y;
		this.map_idx = pickInfo.map_idx;
		this.link_idx = pickInfo.link_idx;
		this.lat = pickInfo.lat;
		this.lon = pickInfo.lon;
		this.info_type = pickInfo.info_type;
		this.poi_idx = pickInfo.poi_idx;
		this.name = pickInfo.name;
		
		// Records copied from existing pick info start with pickIndex -1, while those built by the
		// default constructor start with 0.
		pickIndex = -1;
		
	}
}
