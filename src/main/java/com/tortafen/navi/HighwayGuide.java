/*
 * Builds the list of highway facilities ahead on the current route and attaches per-item traffic
 * speed (TMC) info for display. getItems loads the engine's full highway list into a static cache,
 * and collectRecentItems walks back from the current highway index to gather the items in the
 * current group. mergeTmcSpeed then either rebuilds TMC data through attachTmcRoads, which merges
 * route items between parts and calls createTmcInfo, or reuses the cached TMC entries. All state
 * is static and shared, and highwayOffset is recomputed as a side effect of loading and
 * collecting.
 */
package com.tortafen.navi;

import android.util.Log;

import com.tortafen.model.RouteItemInfo;
import com.tortafen.model.TmcSpeedInfo;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.utility.DebugLog;

import java.util.ArrayList;

import kr.co.evvovo.engine.ApiProxy;
import kr.co.evvovo.engine.struct.RG_GUIDE_INFO;
import kr.co.evvovo.engine.struct.RG_HIWAY_INFO;
import kr.co.evvovo.engine.struct.ROUTE_ITEM;

/**
 * All state is static, so every caller shares one cached highway list and one TMC list; reset()
 * clears the static lastIpart and mRawHighwayCount, which forces the next getItems call to reload
 * the highway list and rebuild TMC data.
 */
public class HighwayGuide {
	
	/**
	 * -999 marks the offset as unknown; loadHighwayItems resets it to that and fills it only when
	 * RG_IsAble is true, and the distance checks in collectRecentItems and trimTargetItem are
	 * skipped while it holds -999.
	 */
	private static int highwayOffset = -999;
	/**
	 * Cached list from loadHighwayItems; collectRecentItems overwrites the dist_from_start of its
	 * route items in place on each call.
	 */
	private static ArrayList<HighwayItem> mData = null;
	private static ArrayList<TmcSpeedInfo> mTmcData = null;
	/**
	 * Largest maxSize loaded so far; -1 means nothing is loaded yet.
	 */
	private static int mRawHighwayCount = -1;
	/**
	 * Part index seen on the last merge; -1 forces a TMC rebuild. attachTmcRoads declares a local
	 * of the same name, so only mergeTmcSpeed and reset touch this field.
	 */
	private static int lastIpart = -1;
	private final static boolean mDebug = DebugLog.DEBUG_HIGHWAY;
	
	public static ArrayList<HighwayItem> getItems(int maxSize) {
		ArrayList<HighwayItem> result = null;	
		// The engine list is reloaded only on the first call, after reset(), or when a larger
		// maxSize is asked for. Smaller requests reuse mData, and maxSize does not cap how many entries
		// loadHighwayItems reads.
		if(mRawHighwayCount == -1 || mRawHighwayCount < maxSize) {
			mRawHighwayCount = maxSize;
			ArrayList<HighwayItem> rawHighwayList = loadHighwayItems();
			mData = rawHighwayList;
		}
		
		int ipart = EngineApi.RG_GetCurrentPart();
		int hIdx = EngineApi.HighwayFacilities.RG_GetCurrentHiwayInfoIdx();
		
		ArrayList<HighwayItem> alongHighwayList = collectRecentItems(mData, ipart, hIdx);
		result = mergeTmcSpeed(alongHighwayList, ipart, hIdx);
				
		return result;
	}
	/*****
	 * Attaches merged TMC speed info to at most the first three items.
	 * @param itemList highway items along the route
	 * @param ipart current route part
	 * @return the items that got TMC speed info
	 */
	private static ArrayList<HighwayItem> attachTmcRoads(ArrayList<HighwayItem> itemList, int ipart) {
		ArrayList<HighwayItem> result = new ArrayList<HighwayItem>();
		mTmcData = new ArrayList<TmcSpeedInfo>();
		ArrayList<RouteItemInfo> routeItemList = 
				PathManager.getRouteItems();
		// This local shadows the static field; it is the lower end of the part window for the
		// current item and moves forward after each item gets TMC info.
		int lastIpart = -1;

		if(itemList == null || itemList.size() <= 0) {
			DebugLog.logDebug(mDebug, "Highway", "no item");
			return result;
		}
		lastIpart = itemList.get(0).getRouteItem().part_idx;
		
		for(int i = 0; i < itemList.size(); i++) {
			// Only the first three items get TMC info; later items are not added to the result.
			if(i>= 3)
				break;
			
			HighwayItem looping = itemList.get(i);
			ArrayList<RouteItemInfo> mergeRoadList = new ArrayList<RouteItemInfo>();

			for(int j = 0; j < routeItemList.size(); j++) {
				RouteItemInfo routeItem = routeItemList.get(j);
				// A route item is merged when its part equals ipart for the first item only, or
				// when its part lies in [lastIpart, ipart); e.g. ipart 7 and lastIpart 4 take
				// parts 4, 5 and 6. This test runs before the equality test below, so a route item
				// that closes the window is itself merged when it falls in that range.
				if((i==0 && routeItem.getPartIdx() == ipart) || 
						(routeItem.getPartIdx() < ipart && routeItem.getPartIdx() >= lastIpart)){
					mergeRoadList.add(routeItem);
		
					DebugLog.logDebug(mDebug, "Highway", "routeItem of along highway, :" + 
							routeItem.getNextRoadName() + ", part:" + routeItem.getPartIdx() + 
							 ", Road Length with Tmc, :" + routeItem.getTotalDistance() +
							", all of Road Length, :" + routeItem.getSegmentDistance() + 
							", Tmc Avg Speed:" + routeItem.getTimeSeconds() + 
							", Time:" + routeItem.getSpeedAverage());
				}

				// The first route item whose part equals lastIpart closes the window: TMC info is
				// built from what was merged so far. The old lower bound then becomes the new
				// upper bound, and the next item's part becomes the lower bound. If no route item
				// matches, the item is still added but gets no new TMC info.
				if(routeItem.getPartIdx() == lastIpart) {
			
					TmcSpeedInfo newTmcSpeedObj = createTmcInfo(routeItem, mergeRoadList);
					mTmcData.add(newTmcSpeedObj);
					looping.setTmcInfo(newTmcSpeedObj);
					
					if(i < itemList.size()-1) {
						ipart = lastIpart;
						lastIpart = itemList.get(i+1).getRouteItem().part_idx;
					}
					
					break;
				}
				
			}
			result.add(looping);
		}	
		
		// Only integer parts are compared: 79.9 against 80.1 compares 79 with 80 and copies, while
		// 80.2 against 80.9 does not.
		if(result.size() >= 2) {
			for(int i = 0; i < result.size()-1; i++) {
				double currentSpeed = result.get(i).getTmcInfo().nextTopSpeed;
				double nextSpeed = result.get(i+1).getTmcInfo().topSpeed;
				int nextTurnCode = result.get(i+1).getTmcInfo().turnCode;
			
				if((int)currentSpeed != (int)nextSpeed) {
					/**carry the next item's top speed and turn code over*/
					result.get(i).getTmcInfo().nextTopSpeed = nextSpeed;
					result.get(i).getTmcInfo().nextTurnCode = nextTurnCode;
				}
			}
		}

		return result;
	}
	
	/**
	 * mData and mTmcData are kept, but with both markers at -1 the next getItems reloads the list
	 * and rebuilds TMC data.
	 */
	public static void reset() {
		lastIpart = -1;
		mRawHighwayCount = -1;
	}
	
	private static ArrayList<HighwayItem> mergeTmcSpeed(ArrayList<HighwayItem> targetList,
			int ipart, int hIdx) {
	
		DebugLog.logDebug(mDebug, "Highway", "***** mergeTmcSpeedToAllRawHighWayList() " + 
				"current position ipart:" + ipart + ",hIdx:" + hIdx);
		
		/**Rebuild when the cached TMC data exceeds the list or the part changed*/
		boolean isOversized = mTmcData != null && targetList != null && mTmcData.size() > targetList.size();
		if(isOversized || lastIpart == -1 || lastIpart != ipart){
			targetList = attachTmcRoads(targetList, ipart);
		}else {
			if(mTmcData != null && mTmcData.size() > 0) { /*has data*/
				// Cached entries are matched to items by position, stopping at the shorter list.
				for(int i = 0; i < mTmcData.size() && i < targetList.size(); i++) {
					try {
						targetList.get(i).setTmcInfo(mTmcData.get(i));
						TmcSpeedInfo tmcSpeedObj = targetList.get(i).getTmcInfo();
						DebugLog.logDebug(mDebug, "Highway"
								, "i:" + i + ",  mTmcData.get(i):" + tmcSpeedObj.roadName + "mTopSpeed:" + tmcSpeedObj.topSpeed);
					}catch (IndexOutOfBoundsException e) {
						Log.e("Highway", "IndexOutOfBoundsException");
					} 
				}	
			}
		}
		// Recorded after either branch, so the next call on the same part reuses the cache.
		lastIpart = ipart;
		
		return targetList;
	}
	
	private static TmcSpeedInfo createTmcInfo(RouteItemInfo routeItem, ArrayList<RouteItemInfo> mergeList) {

		double mergeDistance = 0;
		double mergeTmcDistance = 0;
		double mergeAverageTimeInMs = 0;	
		for(RouteItemInfo road : mergeList) {
			mergeDistance += road.getSegmentDistance();
			mergeTmcDistance += road.getTotalDistance();
			mergeAverageTimeInMs += road.getSpeedSum();
		}
				
		double newSpeed = -1;
		// A speed is set only when at least 70% of the merged length has TMC data: 8000 of 10000
		// gives 0.8, and a sum of 0.1 then yields 8000 / 1000 / 0.1 = 80. An empty merge list
		// gives 0 / 0, a NaN that fails the test, so the speed stays -1.
		if((float)(mergeTmcDistance / mergeDistance) >= 0.7f) {
			newSpeed = (float) (mergeTmcDistance / 1000 / mergeAverageTimeInMs);
		}
		DebugLog.logDebug(mDebug, "Highway",
				"merge size:" + mergeList.size() + 
				"\n all Merge TmcLength, :" + mergeTmcDistance + 
				"\n all Merge Length, :" + mergeDistance + 
				"\n all Tmc AverageTimeInMs:" + mergeAverageTimeInMs + 
				"\n newSpeed:" + newSpeed);
		
		TmcSpeedInfo newTmcSpeedObj = new TmcSpeedInfo(routeItem.getNextRoadName().toString(),
				routeItem.getTurnCode(), newSpeed,
				routeItem.getCycleIndex(), routeItem.getSpeed());
		return newTmcSpeedObj;
	}
	
	private static ArrayList<HighwayItem> loadHighwayItems() {
		ArrayList<HighwayItem> list = new ArrayList<HighwayItem>();
		RG_GUIDE_INFO dispGuide = new RG_GUIDE_INFO();
		// The offset is reset before the check, so a disabled engine leaves it marked unknown.
		highwayOffset = -999;
		if(EngineApi.RG_IsAble()) {
			EngineApi.RG_GetGuideInfo(EngineApi.RG_GetCurrentPart()
									, dispGuide, false, true);
			highwayOffset  = ApiProxy.getInteger(17 , 0) 
								- (int)EngineApi.RG_GetPartLength(dispGuide.targIdx)
								- ApiProxy.getInteger(1 , 0);
		}
		int kind;
		// The past distance is added to each item's start distance.
		int pastDist = EngineApi.RG_GetPastDist();
		
		RG_HIWAY_INFO tmpHiwayInfo = new RG_HIWAY_INFO();
		ROUTE_ITEM routeItem;
		int hiwayNum = EngineApi.HighwayFacilities.RG_GetHiwayInfoNum();
		for(int i = 0; i < hiwayNum; i++){
			tmpHiwayInfo.init();
			EngineApi.HighwayFacilities.RG_GetHiwayInfo(i, tmpHiwayInfo);		
			routeItem = new ROUTE_ITEM();
			routeItem.dist_from_start= tmpHiwayInfo.distFromStart + pastDist;
			routeItem.next_road_name = tmpHiwayInfo.szText;
			routeItem.part_idx = tmpHiwayInfo.partIdx;
			// idx keeps the engine's own index, which collectRecentItems uses to ask for the
			// distance from the car.
			routeItem.idx = i;
			routeItem.group_count = tmpHiwayInfo.group_count;
			RG_GUIDE_INFO GuideInfo = new RG_GUIDE_INFO();

			// road_id is set only when the lookup succeeds; the other GuideInfo fields are used
			// either way.
			if (EngineApi.RG_GetGuideInfo(tmpHiwayInfo.partIdx, GuideInfo, false,
					true) == true) {
				routeItem.road_id = GuideInfo.kwt_RoadId;
			}
			
			boolean isTarget = (GuideInfo.targIdx == tmpHiwayInfo.partIdx) ? true : false;
			
			kind = tmpHiwayInfo.kind;
			int snd_dir_code = GuideInfo.snd_dir_code;
			int snd_info_code = GuideInfo.snd_info_code;
			
			HighwayItem tmp = 
					new HighwayItem(routeItem, GuideInfo, isTarget, kind, snd_dir_code, snd_info_code);
		
			list.add(tmp);
		}
		
		return list;
	}
	
	private static ArrayList<HighwayItem> collectRecentItems(
			ArrayList<HighwayItem> allRawHighWayList, int ipart, int	hIdx) {
		
		ArrayList<HighwayItem> alongHignwayList = new ArrayList<HighwayItem>();

		RG_GUIDE_INFO dispGuide = new RG_GUIDE_INFO();
		EngineApi.RG_GetGuideInfo(ipart, dispGuide, false, true);
		// The offset is recomputed here on every call, without the RG_IsAble check used in
		// loadHighwayItems.
		highwayOffset = EngineApi.ApiProxy_getInteger(17 , 0) 
				- (int)EngineApi.RG_GetPartLength(dispGuide.targIdx)
				- ApiProxy.getInteger(1 , 0);
		int diff = EngineApi.RG_GetPastDist();
		
		int prv  = -1, count ;
		
		HighwayItem tmp = null;

		// walk back from the current item while the group count stays the same
		while(hIdx >= 0) {
			tmp = allRawHighWayList.get(hIdx);
			ROUTE_ITEM route_item = tmp.getRouteItem();
			// Writes the engine's distance from the car into the cached route item, so mData
			// changes in place.
			route_item.dist_from_start = EngineApi.HighwayFacilities.RG_GetHiwayInfoDistanceFromCar(route_item.idx);
			if(prv == -1)
				prv = route_item.group_count;
			
			count = route_item.group_count;
			if(count != prv) {
				Log.i("Highway", "printData---------"  + "Count != prv" + " ," + route_item.group_count);
				break;
			}
			
			// Once the offset is known and lies below the item's distance minus the past distance,
			// the walk stops after one item when the guide's snd_info_code is 7.
			if(highwayOffset != -999 && highwayOffset < route_item.dist_from_start - diff) {
				if(alongHignwayList.size() == 1 && dispGuide.snd_info_code == 7)
					break;
			}
			
			hIdx--;
			alongHignwayList.add(tmp);
			
		}
		
		trimTargetItem(alongHignwayList, dispGuide);
			
		return alongHignwayList;
	}
	
	private static void trimTargetItem(ArrayList<HighwayItem> alongHignwayList,
			RG_GUIDE_INFO dispGuide) {
		/**
		 *  trim target item
		 */
		if(EngineApi.RG_IsAble() && highwayOffset != -999 && alongHignwayList.size() > 0) {
			ROUTE_ITEM route_item = alongHignwayList.get(alongHignwayList.size() - 1).getRouteItem();
			
			/**
			 * Drop a lone item whose part is the guide target.
			 */
			boolean isTargetPart = dispGuide.targIdx == route_item.part_idx ? true : false;
			if(alongHignwayList.size() == 1 && isTargetPart ) {
				alongHignwayList.remove(alongHignwayList.size() - 1);
			}		
		}

	}
	
	
}
