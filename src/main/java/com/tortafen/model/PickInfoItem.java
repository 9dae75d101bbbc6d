package com.tortafen.model;

import kr.co.evvovo.engine.struct.MAP_PICK_INFO;

/***
 * MAP_PICK_INFO 擴充類，附帶選取狀態
 */
public class PickInfoItem extends MAP_PICK_INFO {

	/***
	 * 選取狀態：預設建構為 0，由 MAP_PICK_INFO 複製時為 -1
	 */
	public int pickState = 0;

	/**
	 * init resets the base fields before the state is set.
	 */
	public PickInfoItem() {
		super.init();
		pickState = 0;
	}

	/**
	 * Copies only the fields listed here. init is not called in this constructor.
	 */
	public PickInfoItem(MAP_PICK_INFO mpi) {
		info_type = mpi.info_type;
		map_x = mpi.map_x;
		map_y = mpi.map_y;
		map_idx = mpi.map_idx; // 圖層索引值
		link_idx = mpi.link_idx; // 連結索引值
		lat = mpi.lat;
		lon = mpi.lon;
		info_type = mpi.info_type;
		poi_idx = mpi.poi_idx;
		name = mpi.name;
		pickState = -1;
	}

}// end, public class PickInfoItem extends MAP_PICK_INFO
