/*
 * Shows the route details screen for fixed-schedule categories. On entry it loads the route's
 * stations and timetable from the native bus engine and pairs each station with a time in the stop
 * list. It then sets the start and end station buttons. Engine calls come in count-then-read pairs
 * on the shared bus handle, so each Read call follows its matching count call. mDepartureDay is
 * set through setDepartureDay before entry and may be rewritten to a coarser value during the
 * timetable lookup. A text selector switches between the stop list and fare panels through
 * setActiveGroupId.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.View;

import com.tortafen.R;
import com.tortafen.jni.BusNtvEngine;
import com.tortafen.jni.POIInfoEx;
import com.tortafen.jni.StationArray;
import com.tortafen.jni.TimeTableEx;
import com.tortafen.utility.BusNtvEngineManager;
import com.tortafen.widget.ListItem;
import com.tortafen.widget.TextSelector;

import java.util.ArrayList;

public class UIRouteInfoFixed extends UIRouteInfo {

	/**
	 * Day code for the timetable lookup: setDepartureDay stores 11 to 17, and Get_Date_Type_Value
	 * may later overwrite it with 0, 1 or 2.
	 */
	protected int mDepartureDay;
	public static final String TAG = "UIRouteInfoFixed";
	private int mSelectorIndex = 0;


	@Override
	protected void init() {
		// Set before super.init() so that any use of it during base initialization already sees
		// true.
		nophoto = true;
		super.init();
        mSelectorInfo.setTextSelectorEventListener(selectInfo);
	}

	@Override
	protected void onEnter() {
		onSuperEnter();

		// --------------------------------- show label -----------------------------------------
		Log.v(TAG, " Init title ");
		mLabelTitle.setText(mTitleString);
		mSelectorIndex = 0;
		mSelectorInfo.setTextContent(mSelectorIndex);

		// ---------------------------------show time station-----------------------------------------
		setActiveGroupId(activeGroupId);
		// When the cache is kept, the stop list and buttons from the previous entry stay as they
		// are and nothing is reloaded.
		if(!useCache){
			if(mRouteID!=0){
				int hBus = BusNtvEngineManager.getBus();
				int StationCount = 0;
				// The return direction has its own station count, and that count call must run
				// before ReadStationData, which reads that many entries.
				if (!mStoplistReturnSort) {
					StationCount = BusNtvEngine.GetFStationCount(hBus,mRouteID,mCategoryID,0);
				} else {
					StationCount = BusNtvEngine.GetRStationCount(hBus,mRouteID,mCategoryID);
				}
				mStationArray = new StationArray[StationCount];
				mStationArraySize  = StationCount;
				mStationArray = BusNtvEngine.ReadStationData(hBus, StationCount);

				// Times are minutes of the day, and refreshStoplist splits them with /60 and the
				// remainder.
				int TimeCount = BusNtvEngine.GetTimeScheduleCount(hBus, mRouteID, (byte)mDepartureDay, mCategoryID);
				// no schedule for this day: retry with the day group, then with date type 0
				if ( TimeCount == 0 ){
					Get_Date_Type_Value(mDepartureDay);
					TimeCount = BusNtvEngine.GetTimeScheduleCount(hBus, mRouteID, (byte)mDepartureDay, mCategoryID);
					if ( TimeCount == 0 ){
						TimeCount = BusNtvEngine.GetTimeScheduleCount(hBus, mRouteID, (byte)0, mCategoryID);
					}
				}
				TimeTableEx[] TTE = BusNtvEngine.ReadTimeScheduleData(hBus, TimeCount);

				// 已排序的時間表, Time[0]==Time[1]
				if (TTE.length >= 2 && (TTE[0].Time == TTE[1].Time) && (StationCount * 2) == TimeCount) {
					for (int i = 0; i < TTE.length / 2; i++) {
						TTE[i].Time = TTE[i * 2].Time;		// 前一半時間表
					}
				}

				refreshStoplist(StationCount, mStationArray, TTE);
			}

			//---------------------------------- fixed-route categories: station buttons disabled -------------------------------
			if(mCategoryID == 1105     ||
			   mCategoryID == 1104	  ||
			   mCategoryID == 1106){
				updateFareInfo();

				// The sort value found for the POI is reduced by one before it is used as a name
				// index.
				String name = GetPOINameByIndex(GetPOISortByPOIID(mStartStationSort)-1);
				setBtnStartStationLabel(name);
				setBtnStartStationEnabled(false);

				name = GetPOINameByIndex(GetPOISortByPOIID(mEndStationSort)-1);
	            setBtnEndStationLabel(name);
	            setBtnEndStationEnabled(false);
			}else{
				setBtnStartStationEnabled(true);
				setBtnEndStationEnabled(true);
			}
		}

	}

	@Override
	protected void onExit() {
		onSuperExit();
	}

	/**
	 * Builds one row per station, in list order. TTE[k] gives the time for row k and is not
	 * reversed with the stations. Rows past the end of TTE show no time.
	 */
	protected void refreshStoplist(int StationCount, StationArray[] StationArray,
									TimeTableEx[] TTE) {
		int hBus = BusNtvEngineManager.getBus();
		ArrayList<ListItem> stopsArray = new ArrayList<ListItem>();

		// The icon stays 0 for a category outside 1101 to 1107.
		int categoryIcon = 0;
		switch (mCategoryID) {
		case 1101:
			categoryIcon = R.drawable.icon_small_stops_off;
			break;
		case 1102:
			categoryIcon = R.drawable.icon_small_mrttp_off;
			break;
		case 1103:
			categoryIcon = R.drawable.icon_small_highwaybus_off;
			break;
		case 1104:
			categoryIcon = R.drawable.icon_small_railwaytw_off;
			break;
		case 1105:
			categoryIcon = R.drawable.icon_small_highspeedrail_off;
			break;
		case 1106:
			categoryIcon = R.drawable.icon_small_airline_off;
			break;
		case 1107:
			categoryIcon = R.drawable.icon_small_liner_off;
			break;
		}

		for ( int k = 0; k < StationCount; k++) {
			int pBPSID;
			// In return order, row k takes the station counted from the end. For example, with 5
			// stations row 0 shows StationArray[4].
			if (mStoplistReturnSort) {
				pBPSID = BusNtvEngine.GetPOIbyID(hBus, StationArray[StationCount-1-k].StationID);
			} else {
				pBPSID = BusNtvEngine.GetPOIbyID(hBus, StationArray[k].StationID);
			}
			// Only the first POI record is used, both for the row name and for the tag, which
			// holds its POI ID.
			POIInfoEx[] PIE4 = BusNtvEngine.ReadPOIData(hBus, pBPSID);
			String name = PIE4[0].POINAME;
			String time = "";
			if (k < TTE.length) {
				// For example, Time 605 gives hour 10 and min 5.
				int hour = TTE[k].Time / 60;
				int min = TTE[k].Time - (hour * 60);
				time = getTimeString(hour, min);
			}
			ListItem listItem = new ListItem(categoryIcon, categoryIcon,  name, time);
			listItem.setTag(PIE4[0].POIID);
			stopsArray.add(listItem);
		}

		mListStoplist.refreshListData(stopsArray);
		mListStoplist.setOnItemClickListener(onItemSelected);
		if (mStartStationSort == 0) {
		}
	}

	/**
	 * Collapses a day code into a group: 11 to 15 become 1, 16 and 17 become 2, and anything else
	 * becomes 0. The result is written to mDepartureDay, so it lasts beyond the lookup.
	 */
	public void Get_Date_Type_Value(int date_type) {
		switch (date_type) {
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
				mDepartureDay = 1;
				break;
			case 16:
			case 17:
				mDepartureDay = 2;
				break;
			default:
				mDepartureDay = 0;
				break;
		}
	}


	/**
	 * Maps a single-bit flag from 1 up to 64 to day codes 11 to 17. Any other value, including
	 * combined bits, leaves mDepartureDay unchanged.
	 */
	public void setDepartureDay(int departureDay) {
		switch (departureDay) {
			case 1:
				mDepartureDay = 11;
				break;
			case 2:
				mDepartureDay = 12;
				break;
			case 4:
				mDepartureDay = 13;
				break;
			case 8:
				mDepartureDay = 14;
				break;
			case 16:
				mDepartureDay = 15;
				break;
			case 32:
				mDepartureDay = 16;
				break;
			case 64:
				mDepartureDay = 17;
				break;

			default:
				break;
		}
	}

	@Override
	public void setActiveGroupId(int viewGroupId) {
		activeGroupId = viewGroupId;
    	// The markers may be missing from the layout, so each is null-checked before use.
    	View timetableIndex = view.findViewById(R.id.timetable_index_count);
    	View fixedStoplistIndex = view.findViewById(R.id.fixed_stoplist_index_count);
    	View photoIndex = view.findViewById(R.id.photos_index_count);
		switch (activeGroupId) {

		case R.id.content_route_info_timetable:
			mGroupStoplist.setVisibility(View.INVISIBLE);
			mGroupTimetable.setVisibility(View.VISIBLE);
			mGroupFare.setVisibility(View.INVISIBLE);
			mGroupPhoto.setVisibility(View.INVISIBLE);
			if (timetableIndex != null) {
				timetableIndex.setVisibility(View.VISIBLE);
			}
			if (fixedStoplistIndex != null) {
				fixedStoplistIndex.setVisibility(View.INVISIBLE);
			}
			if (photoIndex != null) {
				photoIndex.setVisibility(View.INVISIBLE);
			}
			break;

		case R.id.content_route_info_stoplist:
			mGroupStoplist.setVisibility(View.VISIBLE);
			mGroupTimetable.setVisibility(View.INVISIBLE);
			mGroupFare.setVisibility(View.INVISIBLE);
			mGroupPhoto.setVisibility(View.INVISIBLE);
			if (timetableIndex != null) {
				timetableIndex.setVisibility(View.INVISIBLE);
			}
			if (fixedStoplistIndex != null) {
				fixedStoplistIndex.setVisibility(View.VISIBLE);
			}
			if (photoIndex != null) {
				photoIndex.setVisibility(View.INVISIBLE);
			}
			break;

		case R.id.content_route_info_fare:
			mGroupStoplist.setVisibility(View.INVISIBLE);
			mGroupTimetable.setVisibility(View.INVISIBLE);
			mGroupFare.setVisibility(View.VISIBLE);
			mGroupPhoto.setVisibility(View.INVISIBLE);
			if (timetableIndex != null) {
				timetableIndex.setVisibility(View.INVISIBLE);
			}
			if (fixedStoplistIndex != null) {
				fixedStoplistIndex.setVisibility(View.INVISIBLE);
			}
			if (photoIndex != null) {
				photoIndex.setVisibility(View.INVISIBLE);
			}
			break;

		case R.id.content_route_info_photo:
			mGroupStoplist.setVisibility(View.INVISIBLE);
			mGroupTimetable.setVisibility(View.INVISIBLE);
			mGroupFare.setVisibility(View.INVISIBLE);
			mGroupPhoto.setVisibility(View.VISIBLE);
			if (timetableIndex != null) {
				timetableIndex.setVisibility(View.INVISIBLE);
			}
			if (fixedStoplistIndex != null) {
				fixedStoplistIndex.setVisibility(View.INVISIBLE);
			}
			if (photoIndex != null) {
				photoIndex.setVisibility(View.VISIBLE);
			}
			break;

		}
	}

	protected TextSelector.TextSelectorEventListener selectInfo =
			new TextSelector.TextSelectorEventListener() {

					public void onTextLeftClick() {}
					public void onTextRightClick() {}

					// Compares the new text with the first two entries of route_info_fixed. The
					// first opens the stop list, the second opens the fare panel, and any other
					// text leaves the panels unchanged.
					public void OnTextContentChanged(int index, CharSequence fromValue, CharSequence toValue) {
						mSelectorIndex = index;
						String fixedStoplistFareItems[] = activity.getResources().getStringArray(
								R.array.route_info_fixed);
						if (toValue.equals(fixedStoplistFareItems[0])) {
							setActiveGroupId(R.id.content_route_info_stoplist);
						} else if (toValue.equals(fixedStoplistFareItems[1])) {
							setActiveGroupId(R.id.content_route_info_fare);
						}
					}
	};
}
