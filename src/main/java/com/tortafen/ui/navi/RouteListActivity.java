/*
 * Shows the remaining turn-by-turn route as a list and opens a map for a tapped row. onCreate
 * calls loadRoutes, which finds where guidance currently is among PathManager's route items and
 * keeps the items from there on. fillWithSeparators then interleaves TMC items into the shared
 * routes list, and setupAdapter hands that list to the ListView. A road id passed in the arguments
 * becomes scrollPosition, which setupAdapter applies once. Returning RESULT_OK from the map screen
 * opens MapViewActivity.
 */
package com.tortafen.ui.navi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortafen.model.RouteItemInfo;
import com.tortafen.navi.NaviEngine;
import com.tortafen.navi.PathManager;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.adapter.RouteListAdapter;

import java.util.ArrayList;

import kr.co.evvovo.engine.struct.RG_GUIDE_INFO;

public class RouteListActivity extends BaseActivity {
	ListView listView = null;
	RouteListAdapter adapter;
	ArrayList<RouteItemInfo> routes = null;
	/**
	 * Zero means no road was requested.
	 */
	private int selectedRoadId = 0;
	private int scrollPosition = 0;
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_route_list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// loadRoutes must run first because setupAdapter builds the adapter from routes;
		// setupAdapter also uses listView, so the views must already be bound.
		loadRoutes();
		setupAdapter(); 
	}
	
	@Override
	public void bindViews() {
		listView = (ListView) findViewById(R.id.listViewTbt);
	}

	@Override
	protected void readArguments(Bundle arguments) {
		if (arguments == null) return;
		selectedRoadId = arguments.getInt("select_road_id",0);
	}

	@Override
	public void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// position indexes routes, which holds TMC entries as well as route items, so it
				// lines up with the adapter's rows.
				final RouteItemInfo routeItem = routes.get(position);
				Boolean isLastIndex = position == routes.size() - 1;
				Boolean isOnRoad = NaviEngine.isOnRoad(routeItem.getRoadId());
				// The whole-map flag is set for the final row, or when the engine reports the
				// tapped road as on-road.
				boolean isOnWholeMap = isLastIndex | isOnRoad;
				// Passes on the distance text already shown in the tapped row rather than a
				// recomputed value.
				final String distanceText =  ((TextView)view.findViewById(R.id.tbtTextDistance)).getText().toString();
				Intent intent = UIRouteListMapActivity.newRouteIntent(RouteListActivity.this, routeItem, callingName, isOnWholeMap, distanceText);
				launchForResult(intent, 999);
			}
		});
	}

	@Override
	public String getPageName() {
		return getString(R.string.ga_page_view_routing_list);
	}

	void setupAdapter() {
		adapter = new RouteListAdapter(this, routes, R.layout.routing_path_cell);
		adapter.prepare();
		listView.setAdapter(adapter);
		listView.requestLayout();
		adapter.notifyDataSetInvalidated();

		// scrollPosition is reset after use so a later setupAdapter call does not jump again.
		if(scrollPosition != 0) {
			listView.setSelection(scrollPosition);
			scrollPosition = 0;
		}
	}

	synchronized void loadRoutes() {
		ArrayList<RouteItemInfo> newRouteList = new ArrayList<RouteItemInfo>();
		
		boolean found = false;
		// The search below expects allRoutes ordered by part_idx from high to low, because a
		// part_idx larger than the target moves the search toward higher indices.
		ArrayList<RouteItemInfo> allRoutes = PathManager.getRouteItems();
		int currentPart = EngineApi.RG_GetCurrentPart();
		RG_GUIDE_INFO ginfo = new RG_GUIDE_INFO();
		
		if (currentPart >= 0) {
			// found stays false when the current part is negative or the engine returns no guide
			// info; startIndex then stays -1 and the list ends up empty.
			found = EngineApi.RG_GetGuideInfo(currentPart, ginfo, false, true);
		}
		
		int startIndex = -1;
		if(found) {
			// Binary search for the item of the guide target part
			int low = 0;
			int high = allRoutes.size() - 1;
			int result = -1;

			while (low <= high) {
			    int mid = (low + high) / 2;
			    RouteItemInfo item = allRoutes.get(mid);

			    if (item.part_idx == ginfo.targIdx) {
			        result = mid;

			        // Step back over the preceding items whose part
			        // does not exceed the current part
			        while (--mid >= 0) {
			            item = allRoutes.get(mid);
			            
			            // Example: with parts 9,7,5,4,3, target 4 and current part 7, the search
			            // hits index 3, then steps back over index 2 (5) and index 1 (7) and stops
			            // at 9, giving startIndex 1.
			            if (item.part_idx <= currentPart) {
			                result = mid;
			            } else {
			                break;
			            }
			        }
			        
			        break;
			    }
			    
			    if(item.part_idx > ginfo.targIdx)
			    	low = mid + 1;// Binary search upwards
			    else
			    	high = mid - 1;// Binary search downwards
			}
			
			// This stays -1 if no item has the target part.
			startIndex = result;
		}
		
		if(startIndex >= 0)
		{
			for(int i = startIndex;i < allRoutes.size();i++)
			{
				// Make sure selectedRoadId would be only valid in first time
				RouteItemInfo routeItem = allRoutes.get(i);
				if(selectedRoadId!=0 && routeItem.getRoadId() == selectedRoadId )
				{
					// +1 for the entry inserted before the first item
					scrollPosition = newRouteList.size() + 1;
					selectedRoadId = 0;
				}
				newRouteList.add(routeItem);
			}
		}
		
		// routes is reused across calls and cleared inside fillWithSeparators, so the adapter
		// keeps the same list object.
		if(routes == null)
			routes = new ArrayList<RouteItemInfo>();
		fillWithSeparators(routes, newRouteList);
	}

	/**
	 * For input [A, B] the result is tmc(A), A, tmc(B), B, so each route item's TMC items sit just
	 * before it. A null resultList is ignored, and an empty allRoutes leaves resultList cleared.
	 */
	public static void fillWithSeparators(ArrayList<RouteItemInfo> resultList,
			ArrayList<RouteItemInfo> allRoutes) {
		if (resultList == null)
			return;

		resultList.clear();

		for (int i = 0; i < allRoutes.size(); i++) {
			RouteItemInfo routeItem = allRoutes.get(i);

			if (i == 0) {
				PathManager.appendTmcItems(resultList, routeItem);
			}

			resultList.add(routeItem);
			
			if (i + 1 < allRoutes.size()) {
				PathManager.appendTmcItems(resultList, allRoutes.get(i + 1));
			}
		}
	}

	public static Intent createIntent(Activity activity) {
		return new Intent(activity, RouteListActivity.class);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 999:
			if (resultCode == RESULT_OK) {
				// Reached only when the map screen launched with request 999 finishes with
				// RESULT_OK.
				final Intent intent = new Intent(this, MapViewActivity.class);
				startActivity(intent);
			}
		default:
			break;
		}
	}
}
