/*
 * Runs a step-by-step train timetable query in which seven view groups are shown one at a time:
 * departure city, departure station, arrival city, arrival station, day, train type and time band.
 * Each list click stores its choice and opens the next group. City lists come from the native bus
 * engine on every onEnter, and picking a city loads that city's stations sorted nearest first to
 * the current position. Picking a time band runs doSearch, which fetches express paths, hands them
 * to the route list and route info controllers, and switches view. Scroll rows, the active group
 * and the type mask persist across visits until clearCache resets them.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tortafen.R;
import com.tortafen.jni.BusNtvEngine;
import com.tortafen.jni.CITYInfoEx;
import com.tortafen.jni.Coordinate;
import com.tortafen.jni.OnlyExpressPathInfo;
import com.tortafen.jni.POIInfoEx;
import com.tortafen.navi.LocationEngine;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.BusNtvEngineManager;
import com.tortafen.widget.CheckBox;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class UITrainSearch extends UIControl {
	// Train type bit flags.
	public static final int TRAIN_TYPE_1 = 1 << 0;
	public static final int TRAIN_TYPE_2 = 1 << 1;
	public static final int TRAIN_TYPE_3 = 1 << 2;
	public static final int TRAIN_TYPE_4 = 1 << 3;

	// Controls.
	private CompositeButton mBtnDepCityHome, mBtnDepCityBack;
	private CompositeButton mBtnDepStationHome, mBtnDepStationBack;
	private CompositeButton mBtnArrCityHome, mBtnArrCityBack;
	private CompositeButton mBtnArrStationHome, mBtnArrStationBack;
	private CompositeButton mBtnDateHome, mBtnDateBack;
	private CompositeButton mBtnTimeHome, mBtnTimeBack;
	/**
	 * The type step has no list to click, so mBtnTypeConfirm is its only way forward.
	 */
	private CompositeButton mBtnTypeHome, mBtnTypeBack, mBtnTypeConfirm;

	/**
	 * Seven content groups, one per step; setActiveGroupId makes exactly one of them visible for
	 * each of the seven known ids.
	 */
	private ViewGroup mGroupTrainDepCity;
	private ViewGroup mGroupTrainDepStation;
	private ViewGroup mGroupTrainArrCity;
	private ViewGroup mGroupTrainArrStation;
	private ViewGroup mGroupTrainDate;
	private ViewGroup mGroupTrainType;
	private ViewGroup mGroupTrainTime;

	/**
	 * Holds the layout id last passed to setActiveGroupId. A value of -1 means none yet, and
	 * onEnter then leaves group visibility as the layout set it.
	 */
	private int activeGroupId = -1;

	/**
	 * Each check box mirrors one bit of mTrainType. Its listener sets or clears the bit, and
	 * onEnter sets the box from the bit.
	 */
	private CheckBox cbTzechiang;
	private CheckBox cbChukuang;
	private CheckBox cbFuhsing;
	private CheckBox cbDrc;

	private ListBox mListDepCity;
	private ArrayList<ListItem> mArrayDepCity;
	/**
	 * City id whose stations were last loaded into the departure list. It stays -1 until a city is
	 * picked, and onEnter reloads the stations only when it is not -1.
	 */
	private int mDepCityID = -1;

	private ListBox mListArrCity;
	private ArrayList<ListItem> mArrayArrCity;
	/**
	 * Arrival counterpart of mDepCityID, with the same -1 rule in onEnter.
	 */
	private int mArrCityID = -1;

	private ListBox mListDate;
	/**
	 * Seven day rows whose tags are single-bit values, so a click stores a one-bit mask in
	 * mTrainDay.
	 */
	private ArrayList<ListItem> mArrayDate;

	private ListBox mListDepStation;
	private ArrayList<ListItem> mArrayDepStation;

	private ListBox mListArrStation;
	private ArrayList<ListItem> mArrayArrStation;

	private ListBox mListTime;
	private ArrayList<ListItem> mArrayTime;

	/**
	 * Station POI ids are copied from the clicked items' tags and start at 0. setSearchCityArr
	 * drops the row whose id equals mDepartPOIID.
	 */
	private int mDepartPOIID, mArrivePOIID;
	private int mTrainDay;
	/**
	 * Clicked row of the time list, 0 to 3, passed to the route list as the departure time band.
	 */
	private int mSelTime;

	/**
	 * Station count and array shared by both setSearchCity methods; each call overwrites what the
	 * other left.
	 */
	private int i_value;
	private int i_valueCity;
	/**
	 * City count and data read in onEnter and used to fill both city lists.
	 */
	private CITYInfoEx[] CIE;
	private POIInfoEx[] PIE;

	/**
	 * Each list click saves the first visible row, not the clicked row, so the list can be
	 * scrolled back to where it was. clearCache sets these back to 0.
	 */
	private int mSelIndexDepCity = 0;
	private int mSelIndexDepStat = 0;
	private int mSelIndexArrCity = 0;
	private int mSelIndexArrStat = 0;
	private int mSelIndexDate = 0;

	/**
	 * Starts with all four types selected, a mask value of 15.
	 */
	private int mTrainType = TRAIN_TYPE_1 | TRAIN_TYPE_2 | TRAIN_TYPE_3
			| TRAIN_TYPE_4;

	/**
	 * Binds views, wires listeners and gives every list an empty data set. The real rows are
	 * filled later by onEnter and the setSearchCity methods, so init must run before either.
	 */
	@Override
	protected void init() {
		// item: departure city
		mBtnDepCityHome = (CompositeButton) view
				.findViewById(R.id.departure_city_btn_home);
		mBtnDepCityBack = (CompositeButton) view
				.findViewById(R.id.departure_city_btn_back);

		// item: departure station
		mBtnDepStationHome = (CompositeButton) view
				.findViewById(R.id.departure_btn_home);
		mBtnDepStationBack = (CompositeButton) view
				.findViewById(R.id.departure_btn_back);

		// item: arrive city
		mBtnArrCityHome = (CompositeButton) view
				.findViewById(R.id.arrive_city_btn_home);
		mBtnArrCityBack = (CompositeButton) view
				.findViewById(R.id.arrive_city_btn_back);

		// item: arrive station
		mBtnArrStationHome = (CompositeButton) view
				.findViewById(R.id.arrive_btn_home);
		mBtnArrStationBack = (CompositeButton) view
				.findViewById(R.id.arrive_btn_back);

		// item: date
		mBtnDateHome = (CompositeButton) view.findViewById(R.id.date_btn_home);
		mBtnDateBack = (CompositeButton) view.findViewById(R.id.date_btn_back);

		// item: departure time
		mBtnTimeHome = (CompositeButton) view
				.findViewById(R.id.departure_time_btn_home);
		mBtnTimeBack = (CompositeButton) view
				.findViewById(R.id.departure_time_btn_back);

		// item: type
		mBtnTypeHome = (CompositeButton) view.findViewById(R.id.type_btn_home);
		mBtnTypeBack = (CompositeButton) view.findViewById(R.id.type_btn_back);
		mBtnTypeConfirm = (CompositeButton) view
				.findViewById(R.id.type_btn_confirm);

		cbTzechiang = (CheckBox) view.findViewById(R.id.type_cb_tzechiang);
		cbTzechiang
				.setCheckBoxEventListener(new CheckBox.CheckBoxEventListener() {

					@Override
					public void OnCheckStateChanged(CheckBox view, boolean state) {
						// Example: with mask 15, unchecking gives 15 & ~1 = 14, and checking again
						// gives 14 | 1 = 15.
						if (state == true)
							mTrainType = mTrainType | TRAIN_TYPE_1;
						else
							mTrainType = mTrainType & (~TRAIN_TYPE_1);
					}
				});

		cbChukuang = (CheckBox) view.findViewById(R.id.type_cb_chukuang);
		cbChukuang
				.setCheckBoxEventListener(new CheckBox.CheckBoxEventListener() {

					@Override
					public void OnCheckStateChanged(CheckBox view, boolean state) {
						if (state == true)
							mTrainType = mTrainType | TRAIN_TYPE_2;
						else
							mTrainType = mTrainType & (~TRAIN_TYPE_2);
					}
				});

		cbFuhsing = (CheckBox) view.findViewById(R.id.type_cb_fuhsing);
		cbFuhsing
				.setCheckBoxEventListener(new CheckBox.CheckBoxEventListener() {

					@Override
					public void OnCheckStateChanged(CheckBox view, boolean state) {
						if (state == true)
							mTrainType = mTrainType | TRAIN_TYPE_3;
						else
							mTrainType = mTrainType & (~TRAIN_TYPE_3);
					}
				});

		cbDrc = (CheckBox) view.findViewById(R.id.type_cb_drc);
		cbDrc.setCheckBoxEventListener(new CheckBox.CheckBoxEventListener() {

			@Override
			public void OnCheckStateChanged(CheckBox view, boolean state) {
				if (state == true)
					mTrainType = mTrainType | TRAIN_TYPE_4;
				else
					mTrainType = mTrainType & (~TRAIN_TYPE_4);
			}
		});

		// items
		mGroupTrainDepCity = (ViewGroup) view
				.findViewById(R.id.content_train_departure_city);
		mGroupTrainDepStation = (ViewGroup) view
				.findViewById(R.id.content_train_departure);
		mGroupTrainArrCity = (ViewGroup) view
				.findViewById(R.id.content_train_arrive_city);
		mGroupTrainArrStation = (ViewGroup) view
				.findViewById(R.id.content_train_arrive);
		mGroupTrainDate = (ViewGroup) view.findViewById(R.id.content_train_date);
		mGroupTrainType = (ViewGroup) view.findViewById(R.id.content_train_type);
		mGroupTrainTime = (ViewGroup) view
				.findViewById(R.id.content_train_departure_time);

		// Set common listeners.
		mBtnDepCityHome.setOnClickListener(onBtnHome);
		mBtnDepStationHome.setOnClickListener(onBtnHome);

		mBtnArrCityHome.setOnClickListener(onBtnHome);
		mBtnArrStationHome.setOnClickListener(onBtnHome);

		mBtnDateHome.setOnClickListener(onBtnHome);
		mBtnTypeHome.setOnClickListener(onBtnHome);
		mBtnTimeHome.setOnClickListener(onBtnHome);

		mBtnDepCityBack.setOnClickListener(onBtnDepCityBack);
		mBtnDepStationBack.setOnClickListener(onBtnDepStationBack);
		mBtnArrCityBack.setOnClickListener(onBtnArrCityBack);
		mBtnArrStationBack.setOnClickListener(onBtnArrStationBack);
		mBtnDateBack.setOnClickListener(onBtnDateBack);
		mBtnTypeBack.setOnClickListener(onBtnTypeBack);
		mBtnTimeBack.setOnClickListener(onBtnTimeBack);
		mBtnTypeConfirm.setOnClickListener(onBtnTypeConfirm);

		mListDepCity = (ListBox) view.findViewById(R.id.train_departure_city_list);
		// Each list starts empty; onEnter and the station loaders later swap in rows.
		mListDepCity.initListData(new ArrayList<ListItem>());
		mListArrCity = (ListBox) view.findViewById(R.id.train_arrive_city_list);
		mListArrCity.initListData(new ArrayList<ListItem>());
		mListDate = (ListBox) view.findViewById(R.id.train_date_list);
		mListDate.initListData(new ArrayList<ListItem>());
		mListDepStation = (ListBox) view.findViewById(R.id.train_departure_list);
		mListDepStation.initListData(new ArrayList<ListItem>());
		mListArrStation = (ListBox) view.findViewById(R.id.train_arrive_list);
		mListArrStation.initListData(new ArrayList<ListItem>());
		mListTime = (ListBox) view.findViewById(R.id.train_departure_time_list);
		mListTime.initListData(new ArrayList<ListItem>());

		// for departure city
		mListDepCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View clickedView,
					int position, long id) {
				ListItem item = (ListItem) parent.getItemAtPosition(position);
				// Saves the scroll row for later restore; the clicked position is not kept.
				mSelIndexDepCity = ((ListView) parent).getFirstVisiblePosition();
				setSearchCityDep(item.getTag());
				setActiveGroupId(R.id.content_train_departure);
			}
		});

		// for departure station
		mListDepStation
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View clickedView,
							int position, long id) {
						ListItem item = (ListItem) parent.getItemAtPosition(position);
						mSelIndexDepStat = ((ListView) parent)
								.getFirstVisiblePosition();
						// The tag set in setSearchCityDep is the station's POIID.
						mDepartPOIID = item.getTag();
						setActiveGroupId(R.id.content_train_arrive_city);
					}
				});

		// for arrive city
		mListArrCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View clickedView,
					int position, long id) {
				ListItem item = (ListItem) parent.getItemAtPosition(position);
				mSelIndexArrCity = ((ListView) parent).getFirstVisiblePosition();
				// Loads arrival stations; in the forward order mDepartPOIID is already set, so the
				// departure station is left out.
				setSearchCityArr(item.getTag());
				setActiveGroupId(R.id.content_train_arrive);
			}
		});

		// for arrive station
		mListArrStation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View clickedView,
					int position, long id) {
				ListItem item = (ListItem) parent.getItemAtPosition(position);
				mSelIndexArrStat = ((ListView) parent).getFirstVisiblePosition();
				// Tag is the arrival station's POIID, set in setSearchCityArr.
				mArrivePOIID = item.getTag();
				setActiveGroupId(R.id.content_train_date);
			}
		});

		// for date
		mListDate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View clickedView,
					int position, long id) {
				ListItem item = (ListItem) parent.getItemAtPosition(position);
				mSelIndexDate = ((ListView) parent).getFirstVisiblePosition();
				// Tag is the row's bit from cdays; for example, the second row stores 0x01.
				mTrainDay = item.getTag();
				setActiveGroupId(R.id.content_train_type);
			}
		});

	}

	@Override
	protected void loadSubViews() {
	}

	/**
	 * Rebuilds the city and day lists from the native engine on every entry. It then restores
	 * saved scroll rows, station lists, check states and the active group.
	 */
	@Override
	protected void onEnter() {
		super.onEnter();

		// Engine handle from the shared manager; every native call in this class takes it.
		int lHandle = BusNtvEngineManager.getBus();

		i_valueCity = BusNtvEngine.GetAllCity(lHandle);
		CIE = new CITYInfoEx[i_valueCity];
		for (int i = 0; i < i_valueCity; i++)
			CIE[i] = new CITYInfoEx();
		// ReadCityData is called with the count from GetAllCity, and its returned array replaces
		// CIE.
		CIE = BusNtvEngine.ReadCityData(lHandle, i_valueCity);

		// Departure and arrival lists get separate ListItem objects built from the same city data.
		// Each item is tagged with CITYID for the click handlers.
		mArrayDepCity = new ArrayList<ListItem>();
		for (int i = 0; i < i_valueCity; i++) {
			ListItem item = new ListItem(CIE[i].CITYNAME);
			item.setTag(CIE[i].CITYID);
			mArrayDepCity.add(item);
		}
		mListDepCity.refreshListData(mArrayDepCity);
		mListDepCity.setFirstVisiblePos(mSelIndexDepCity);

		mArrayArrCity = new ArrayList<ListItem>();
		for (int i = 0; i < i_valueCity; i++) {
			ListItem item = new ListItem(CIE[i].CITYNAME);
			item.setTag(CIE[i].CITYID);
			mArrayArrCity.add(item);
		}
		mListArrCity.refreshListData(mArrayArrCity);
		mListArrCity.setFirstVisiblePos(mSelIndexArrCity);

		mArrayDate = new ArrayList<ListItem>();
		// Pairs line up by index. days gives the byte passed to GetDateTypeName for each row's
		// label, and cdays gives the matching tag. The cdays values are seven distinct bits, 0x01
		// to 0x40.
		int[] days = { 17, 11, 12, 13, 14, 15, 16 };
		int[] cdays = { 0x40, 0x01, 0x02, 0x04, 0x08, 0x10, 0x20 };
		for (int i = 0; i < 7; i++) {
			ListItem item = new ListItem(BusNtvEngine.GetDateTypeName(lHandle,
					(byte) days[i]));
			item.setTag(cdays[i]);
			mArrayDate.add(item);
		}
		mListDate.refreshListData(mArrayDate);
		mListDate.setFirstVisiblePos(mSelIndexDate);

		// Reloads station lists for cities picked on an earlier visit, which also re-sorts them
		// against the current position.
		if (mDepCityID != -1)
			setSearchCityDep(mDepCityID);
		if (mArrCityID != -1)
			setSearchCityArr(mArrCityID);

		// Brings the check boxes in line with mTrainType, which clearCache may have reset to all
		// four while the screen was away.
		cbTzechiang.setChecked((mTrainType & TRAIN_TYPE_1) > 0);
		cbChukuang.setChecked((mTrainType & TRAIN_TYPE_2) > 0);
		cbFuhsing.setChecked((mTrainType & TRAIN_TYPE_3) > 0);
		cbDrc.setChecked((mTrainType & TRAIN_TYPE_4) > 0);

		// Three day-part bands plus an all-day row. Only the clicked position is taken from this
		// list, so the row order defines the values 0 to 3 passed on.
		mArrayTime = new ArrayList<ListItem>();
		ListItem item;
		item = new ListItem("早上 00:00~12:00");
		mArrayTime.add(item);
		item = new ListItem("下午 12:00~18:00");
		mArrayTime.add(item);
		item = new ListItem("晚間 18:00~24:00");
		mArrayTime.add(item);
		item = new ListItem("查詢全天班次");
		mArrayTime.add(item);
		mListTime.refreshListData(mArrayTime);
		mListTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View clickedView,
					int position, long id) {
				// The search runs straight away; there is no confirm step after the time band.
				mSelTime = position;
				doSearch();
			}
		});

		// Returns to the step shown last; after clearCache that is the departure-city group.
		if (activeGroupId != -1)
			setActiveGroupId(activeGroupId);
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {
	}

	/**
	 * Resets the active step, the scroll rows and the type mask. The city ids and station POI ids
	 * are kept, so onEnter still reloads station lists for cities picked earlier.
	 */
	@Override
	public void clearCache() {
		// Sets group visibility, so it relies on the group views bound in init.
		setActiveGroupId(R.id.content_train_departure_city);
		mSelIndexDepCity = 0;
		mSelIndexDepStat = 0;
		mSelIndexArrCity = 0;
		mSelIndexArrStat = 0;
		mSelIndexDate = 0;
		mTrainType = TRAIN_TYPE_1 | TRAIN_TYPE_2 | TRAIN_TYPE_3 | TRAIN_TYPE_4;
	}

	/**
	 * Get active (visible) group id.
	 * 
	 * @return active group id.
	 */
	public int getActiveGroupId() {
		return activeGroupId;
	}

	/**
	 * Set group id to be visible; all other groups are hidden.
	 * 
	 * @param viewGroupId
	 *            id of the group to be visible.
	 */
	public void setActiveGroupId(int viewGroupId) {
		// The id is stored even when no case matches, and then no visibility changes. INVISIBLE
		// rather than GONE keeps each hidden group's space in the layout.
		activeGroupId = viewGroupId;
		switch (activeGroupId) {
		case R.id.content_train_departure_city:
			mGroupTrainDepCity.setVisibility(View.VISIBLE);
			mGroupTrainDepStation.setVisibility(View.INVISIBLE);
			mGroupTrainArrCity.setVisibility(View.INVISIBLE);
			mGroupTrainArrStation.setVisibility(View.INVISIBLE);
			mGroupTrainDate.setVisibility(View.INVISIBLE);
			mGroupTrainType.setVisibility(View.INVISIBLE);
			mGroupTrainTime.setVisibility(View.INVISIBLE);
			break;
		case R.id.content_train_departure:
			mGroupTrainDepCity.setVisibility(View.INVISIBLE);
			mGroupTrainDepStation.setVisibility(View.VISIBLE);
			mGroupTrainArrCity.setVisibility(View.INVISIBLE);
			mGroupTrainArrStation.setVisibility(View.INVISIBLE);
			mGroupTrainDate.setVisibility(View.INVISIBLE);
			mGroupTrainType.setVisibility(View.INVISIBLE);
			mGroupTrainTime.setVisibility(View.INVISIBLE);
			break;
		case R.id.content_train_arrive_city:
			mGroupTrainDepCity.setVisibility(View.INVISIBLE);
			mGroupTrainDepStation.setVisibility(View.INVISIBLE);
			mGroupTrainArrCity.setVisibility(View.VISIBLE);
			mGroupTrainArrStation.setVisibility(View.INVISIBLE);
			mGroupTrainDate.setVisibility(View.INVISIBLE);
			mGroupTrainType.setVisibility(View.INVISIBLE);
			mGroupTrainTime.setVisibility(View.INVISIBLE);
			break;
		case R.id.content_train_arrive:
			mGroupTrainDepCity.setVisibility(View.INVISIBLE);
			mGroupTrainDepStation.setVisibility(View.INVISIBLE);
			mGroupTrainArrCity.setVisibility(View.INVISIBLE);
			mGroupTrainArrStation.setVisibility(View.VISIBLE);
			mGroupTrainDate.setVisibility(View.INVISIBLE);
			mGroupTrainType.setVisibility(View.INVISIBLE);
			mGroupTrainTime.setVisibility(View.INVISIBLE);
			break;
		case R.id.content_train_date:
			mGroupTrainDepCity.setVisibility(View.INVISIBLE);
			mGroupTrainDepStation.setVisibility(View.INVISIBLE);
			mGroupTrainArrCity.setVisibility(View.INVISIBLE);
			mGroupTrainArrStation.setVisibility(View.INVISIBLE);
			mGroupTrainDate.setVisibility(View.VISIBLE);
			mGroupTrainType.setVisibility(View.INVISIBLE);
			mGroupTrainTime.setVisibility(View.INVISIBLE);
			break;
		case R.id.content_train_type:
			mGroupTrainDepCity.setVisibility(View.INVISIBLE);
			mGroupTrainDepStation.setVisibility(View.INVISIBLE);
			mGroupTrainArrCity.setVisibility(View.INVISIBLE);
			mGroupTrainArrStation.setVisibility(View.INVISIBLE);
			mGroupTrainDate.setVisibility(View.INVISIBLE);
			mGroupTrainType.setVisibility(View.VISIBLE);
			mGroupTrainTime.setVisibility(View.INVISIBLE);
			break;
		case R.id.content_train_departure_time:
			mGroupTrainDepCity.setVisibility(View.INVISIBLE);
			mGroupTrainDepStation.setVisibility(View.INVISIBLE);
			mGroupTrainArrCity.setVisibility(View.INVISIBLE);
			mGroupTrainArrStation.setVisibility(View.INVISIBLE);
			mGroupTrainDate.setVisibility(View.INVISIBLE);
			mGroupTrainType.setVisibility(View.INVISIBLE);
			mGroupTrainTime.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Shared by all seven home buttons.
	 */
	private OnClickListener onBtnHome = new OnClickListener() {

		@Override
		public void onClick(View v) {
			SceneManager.setUIView(R.layout.home);
		}
	};

	/**
	 * Back from the first step leaves this screen instead of changing groups.
	 */
	private OnClickListener onBtnDepCityBack = new OnClickListener() {

		@Override
		public void onClick(View v) {
			SceneManager.setUIView(R.layout.info_lines);
		}
	};

	/**
	 * Each back listener opens the group before its own, mirroring the forward order of the list
	 * clicks.
	 */
	private OnClickListener onBtnDepStationBack = new OnClickListener() {

		@Override
		public void onClick(View v) {
			setActiveGroupId(R.id.content_train_departure_city);
		}
	};

	private OnClickListener onBtnArrCityBack = new OnClickListener() {

		@Override
		public void onClick(View v) {
			setActiveGroupId(R.id.content_train_departure);
		}
	};

	private OnClickListener onBtnArrStationBack = new OnClickListener() {

		@Override
		public void onClick(View v) {
			setActiveGroupId(R.id.content_train_arrive_city);
		}
	};

	private OnClickListener onBtnDateBack = new OnClickListener() {

		@Override
		public void onClick(View v) {
			setActiveGroupId(R.id.content_train_arrive);
		}
	};

	private OnClickListener onBtnTypeBack = new OnClickListener() {

		@Override
		public void onClick(View v) {
			setActiveGroupId(R.id.content_train_date);
		}
	};

	private OnClickListener onBtnTimeBack = new OnClickListener() {

		@Override
		public void onClick(View v) {
			setActiveGroupId(R.id.content_train_type);
		}
	};

	/**
	 * Advances from the type group to the time group.
	 */
	private OnClickListener onBtnTypeConfirm = new OnClickListener() {

		@Override
		public void onClick(View v) {
			setActiveGroupId(R.id.content_train_departure_time);
		}
	};

	/**
	 * Counts the express paths for the stored station pair, type mask and day bit, then reads that
	 * many records. It configures two other controllers before switching view.
	 */
	private void doSearch() {
		int lHandle = BusNtvEngineManager.getBus();
		// The same value 1104 is passed here, to setRouteInfo, and as the category in both station
		// lookups.
		int jun = BusNtvEngine.GetExpressPathCount(lHandle, (short) 1104,
				mDepartPOIID, mArrivePOIID, mTrainType, mTrainDay);
		// The read is bounded by the count from the call just before it, so the two run as a pair
		// on the same handle.
		OnlyExpressPathInfo[] OEPI = BusNtvEngine.ReadExpressPathData(lHandle,
				jun);
		UIRouteList reouteListControl = (UIRouteList) SceneManager.getController(R.layout.info_route_list);
		// The route list's clearCache runs before the setters, so it cannot undo them.
		reouteListControl.clearCache();
		reouteListControl.setRouteInfo(OEPI, jun, 1104);
		reouteListControl.setmStartStationPOIID(mDepartPOIID);
		reouteListControl.setmEndStationPOIID(mArrivePOIID);
		reouteListControl.setDepartureTime(mSelTime);
		
		// The route detail controller gets the station pair and day bit now, though it is not
		// opened here.
		UIRouteInfoFixed info=(UIRouteInfoFixed)SceneManager.getController(R.layout.info_route_info_fixed);
		info.setStartStationSort(mDepartPOIID);
		info.setEndStationSort(mArrivePOIID);
		info.setDepartureDay(mTrainDay);
		// Switches view only after both controllers are set up.
		SceneManager.setUIView(R.layout.info_route_list);
	}

	/**
	 * Loads the stations of city cid and sorts them nearest first. It then fills the departure
	 * station list and restores its saved scroll row. Recording cid lets onEnter repeat this.
	 */
	private void setSearchCityDep(int cid) {
		mDepCityID = cid;
		int lHandle = BusNtvEngineManager.getBus();
		i_value = BusNtvEngine.GetPOIbyCategoryCityId(lHandle, 1104, cid);
		PIE = new POIInfoEx[i_value];
		for (int i = 0; i < i_value; i++)
			PIE[i] = new POIInfoEx();
		PIE = BusNtvEngine.ReadPOIData(lHandle, i_value);
		// Sort stations by distance to the current position.
		Comparator<POIInfoEx> comperator = new Comparator<POIInfoEx>() {
			// Ranks by Manhattan distance against the current position scaled by 1E06 to ints. At
			// position 25.0, 121.5 the centre is 25000000, 121500000. A station at 25001000,
			// 121498000 then scores 1000 + 2000 = 3000, and smaller scores sort first.
			@Override
			public int compare(POIInfoEx object1, POIInfoEx object2) {

				Coordinate p1, p2;
				int cent_lat, cent_lon;
				int diff1, diff2;
				p1 = BusNtvEngine.GetPOILocation(lHandle, object1.POIID, 0);
				p2 = BusNtvEngine.GetPOILocation(lHandle, object2.POIID, 0);
				// The position is read on every comparison, so the order uses the position at sort
				// time.
				cent_lat = (int) (LocationEngine.currPos.Lat * 1E06);
				cent_lon = (int) (LocationEngine.currPos.Lon * 1E06);
				diff1 = Math.abs(p1.Lat - cent_lat) + Math.abs(p1.Lon - cent_lon);
				diff2 = Math.abs(p2.Lat - cent_lat) + Math.abs(p2.Lon - cent_lon);

				// Equal scores return 0. Arrays.sort on objects is stable, so stations at the same
				// distance keep their read order.
				if (diff1 == diff2)
					return 0;
				else if (diff1 > diff2)
					return 1;
				else
					return -1;
			}
		};
		// Sorts in place the array returned by ReadPOIData.
		Arrays.sort(PIE, comperator);
		mArrayDepStation = new ArrayList<ListItem>();
		for (int i = 0; i < i_value; i++) {
			ListItem item = new ListItem(PIE[i].POINAME);
			item.setTag(PIE[i].POIID);
			mArrayDepStation.add(item);
		}
		mListDepStation.refreshListData(mArrayDepStation);
		mListDepStation.setFirstVisiblePos(mSelIndexDepStat);
	}

	/**
	 * Same load and sort as setSearchCityDep, for the arrival list, and records cid in mArrCityID.
	 */
	private void setSearchCityArr(int cid) {
		mArrCityID = cid;
		int lHandle = BusNtvEngineManager.getBus();
		i_value = BusNtvEngine.GetPOIbyCategoryCityId(lHandle, 1104, cid);
		PIE = new POIInfoEx[i_value];
		for (int i = 0; i < i_value; i++)
			PIE[i] = new POIInfoEx();
		PIE = BusNtvEngine.ReadPOIData(lHandle, i_value);
		// Sort stations by distance to the current position.
		Comparator<POIInfoEx> comperator = new Comparator<POIInfoEx>() {
			@Override
			public int compare(POIInfoEx object1, POIInfoEx object2) {

				Coordinate p1, p2;
				int cent_lat, cent_lon;
				int diff1, diff2;
				p1 = BusNtvEngine.GetPOILocation(lHandle, object1.POIID, 0);
				p2 = BusNtvEngine.GetPOILocation(lHandle, object2.POIID, 0);
				cent_lat = (int) (LocationEngine.currPos.Lat * 1E06);
				cent_lon = (int) (LocationEngine.currPos.Lon * 1E06);
				diff1 = Math.abs(p1.Lat - cent_lat) + Math.abs(p1.Lon - cent_lon);
				diff2 = Math.abs(p2.Lat - cent_lat) + Math.abs(p2.Lon - cent_lon);

				if (diff1 == diff2)
					return 0;
				else if (diff1 > diff2)
					return 1;
				else
					return -1;
			}
		};
		Arrays.sort(PIE, comperator);
		mArrayArrStation = new ArrayList<ListItem>();
		for (int i = 0; i < i_value; i++) {
			// Leaves out the chosen departure station, so the list can be one row shorter than
			// i_value. It compares against mDepartPOIID as it stands at call time.
			if (PIE[i].POIID != mDepartPOIID) {
				ListItem item = new ListItem(PIE[i].POINAME);
				item.setTag(PIE[i].POIID);
				mArrayArrStation.add(item);
			}
		}
		mListArrStation.refreshListData(mArrayArrStation);
		mListArrStation.setFirstVisiblePos(mSelIndexArrStat);
	}

	/**
	 * Maps Back to the listener of the first shown, enabled back button, and D-pad center to the
	 * type confirm button. Each works as if the button had been clicked.
	 */
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = "
				+ keyCode);
		boolean consumed = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// do { } while (false) lets each break skip the remaining checks, so at most one back
			// listener runs.
			do {
				if (mBtnDepCityBack.isShown() && !mBtnDepCityBack.isDisabled()) {
					OnClickListener ClickListener = mBtnDepCityBack
							.getOnClickListener();
					if (ClickListener != null)
						ClickListener.onClick(mBtnDepCityBack);
					break;
				}

				if (mBtnDepStationBack.isShown() && !mBtnDepStationBack.isDisabled()) {
					OnClickListener ClickListener = mBtnDepStationBack
							.getOnClickListener();
					if (ClickListener != null)
						ClickListener.onClick(mBtnDepStationBack);
					break;
				}

				if (mBtnArrCityBack.isShown() && !mBtnArrCityBack.isDisabled()) {
					OnClickListener ClickListener = mBtnArrCityBack
							.getOnClickListener();
					if (ClickListener != null)
						ClickListener.onClick(mBtnArrCityBack);
					break;
				}

				if (mBtnArrStationBack.isShown() && !mBtnArrStationBack.isDisabled()) {
					OnClickListener ClickListener = mBtnArrStationBack
							.getOnClickListener();
					if (ClickListener != null)
						ClickListener.onClick(mBtnArrStationBack);
					break;
				}

				if (mBtnDateBack.isShown() && !mBtnDateBack.isDisabled()) {
					OnClickListener ClickListener = mBtnDateBack
							.getOnClickListener();
					if (ClickListener != null)
						ClickListener.onClick(mBtnDateBack);
					break;
				}

				if (mBtnTimeBack.isShown() && !mBtnTimeBack.isDisabled()) {
					OnClickListener ClickListener = mBtnTimeBack
							.getOnClickListener();
					if (ClickListener != null)
						ClickListener.onClick(mBtnTimeBack);
					break;
				}

				if (mBtnTypeBack.isShown() && !mBtnTypeBack.isDisabled()) {
					OnClickListener ClickListener = mBtnTypeBack
							.getOnClickListener();
					if (ClickListener != null)
						ClickListener.onClick(mBtnTypeBack);
					break;
				}
			} while (false);
			// Back is reported consumed even when no button matched.
			consumed = true;
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			do {

				if (mBtnTypeConfirm.isShown() && !mBtnTypeConfirm.isDisabled()) {
					OnClickListener ClickListener = mBtnTypeConfirm
							.getOnClickListener();
					if (ClickListener != null)
						ClickListener.onClick(mBtnTypeConfirm);
					break;
				}
			} while (false);
			// The center key goes on to the base handler whether or not confirm ran, and the base
			// handler's result is returned.
			consumed = super.onKeyPressed(keyCode, event);
			break;
		default:
			consumed = super.onKeyPressed(keyCode, event);
			break;
		}

		return consumed;
	}
}
