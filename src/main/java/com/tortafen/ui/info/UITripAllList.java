/*
 * Shows the stored trips that have a non-empty tripDetail as a sorted list, or a "no trip" hint
 * when there are none. Each onEnter runs update(), which loads the trips, filters and sorts them,
 * picks a view group and then lets refreshList() build one row per trip. The group is kept in a
 * static field, so it is shared by all instances and can be set from elsewhere through
 * setActiveGroup(). The static mPrevLayoutId decides where the on-screen back button returns to.
 * Tapping a row in SHOW_LIST passes that trip to the info_trip_list controller and switches to
 * that screen.
 */
package com.tortafen.ui.info;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.TripListDBAdapter;
import com.tortafen.utility.TripManager;
import com.tortafen.utility.TripManager.TripData;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;

public class UITripAllList extends UIControl {
	private static final String TAG = "UITripAllList";
	private static final boolean DEBUG = DebugHelper.checkOpen();

	/**
	 * Inside this class only SHOW_LIST and SHOW_NOLIST are ever assigned, so the two DONWLOAD
	 * groups can come only from other callers of setActiveGroup().
	 */
	static final int ACTIVE_GROUP_DONWLOAD_LIST = 0;
	static final int ACTIVE_GROUP_SHOW_LIST = 1;
	static final int ACTIVE_GROUP_DONWLOAD_NOLIST = 2;
	static final int ACTIVE_GROUP_SHOW_NOLIST = 3;
	static final int SYNC_TRIP_LIST = 1;
	static final int SYNC_TRIP_DETAIL = 2;
	/**
	 * Starts at ACTIVE_GROUP_SHOW_LIST. update() moves it to SHOW_NOLIST when there are no trips,
	 * and back to SHOW_LIST when trips exist again. The back button also sets it to SHOW_LIST.
	 */
	private static int mActiveGroup = ACTIVE_GROUP_SHOW_LIST;
	/**
	 * A value of -1 means no previous screen has been recorded through setPrevLayoutId(), and the
	 * back button then goes home.
	 */
	static int mPrevLayoutId = -1;

	CompositeButton btnHome, btnBack;
	private TextView mTxtHint, mTxtTitle, mTxtCount;
	private ListBox mList;
	private ArrayList<ListItem> mArray;
	private ArrayList<TripData> mTripListLoc;
	private ArrayList<TripData> mTripListMerge;
	private TripListDBAdapter mTripListAdapter;
	private ProgressDialog dialog;
	private int mWsResult;
	/**
	 * One-shot flag that setFacebookId() sets and onEnter() clears.
	 */
	private boolean bRefresh = false;

	private String m_PlanId,m_FacebookId;



	@Override
	protected void init() {
		findViewsSetListener();
	}

	void findViewsSetListener() {
		btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mTxtHint = (TextView) view.findViewById(R.id.trip_hint);
		mTxtTitle = (TextView) view.findViewById(R.id.label_name);
		mTxtCount = (TextView) view.findViewById(R.id.list_index_count);

		mList = (ListBox) view.findViewById(R.id.list);

		// Gives the list box an empty data list before the first update() fills it.
		mList.initListData(new ArrayList<ListItem>());

		btnHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SceneManager.setUIView(R.layout.home);
			}
		});

		btnBack.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Any group other than SHOW_LIST is reset before leaving, so the next
						// visit starts in show mode; update() can still switch to SHOW_NOLIST if
						// nothing is stored.
						if (ACTIVE_GROUP_DONWLOAD_LIST == getActiveGroup()
								|| ACTIVE_GROUP_DONWLOAD_NOLIST == getActiveGroup()
								|| ACTIVE_GROUP_SHOW_NOLIST == getActiveGroup()) {
							setActiveGroup(ACTIVE_GROUP_SHOW_LIST);
						}
						if (mPrevLayoutId == -1) {
							SceneManager.setUIView(R.layout.home);
						} else {
							SceneManager.setUIView(mPrevLayoutId);
						}
					}
		});

		mList.setOnItemClickListener(onItemSelected);

	}

	private OnItemClickListener onItemSelected = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long id) {
			// The position can index mTripListLoc directly because refreshList() adds exactly one
			// row per trip, in the same order.
			TripData tripData = mTripListLoc.get(position);

			if (tripData != null && tripData.tripDetail != null
					&& !tripData.tripDetail.equals("")) {
				// In the download groups a tap does nothing.
				if (getActiveGroup() == ACTIVE_GROUP_SHOW_LIST) {
					UITripList mCtrl = ((UITripList) SceneManager.getController(R.layout.info_trip_list));
					mCtrl.setTripData(tripData);

					SceneManager.setUIView(R.layout.info_trip_list);
				}

			}
		}
	};

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void onEnter() {
		super.onEnter();

		// setFacebookId() requests that the next enter skips reloading the list
		if (bRefresh) {
			bRefresh = false;
		} else {
			 update();
		}
	}

	private void update() {

		mTripListLoc = TripManager.getTripList(activity);
		ArrayList<TripData> mTripListTemp = new ArrayList<TripData>();

		if (mTripListLoc != null ) {
			// Keeps only trips whose tripDetail is non-null and non-empty; for example, 5 stored
			// trips with 2 empty details leave 3 rows.
			for(int i = 0; i < mTripListLoc.size(); i++){
				if(mTripListLoc.get(i).tripDetail != null
						&& !mTripListLoc.get(i).tripDetail.equals("") ) {
					mTripListTemp.add(mTripListLoc.get(i));
				}
			}
		}

		// mTripListTemp is never null, so the sort always runs, even on an empty list when nothing
		// was loaded; sort mode 0 is used here, while the delete screen uses 1.
		if (mTripListTemp != null ) {
			mTripListLoc = TripManager.sortTripList(mTripListTemp, 0);
		}

		// An empty result forces SHOW_NOLIST. A non-empty result moves SHOW_NOLIST back to
		// SHOW_LIST.
		if (mTripListLoc == null || mTripListLoc.size() == 0) {

			setActiveGroup(ACTIVE_GROUP_SHOW_NOLIST);
		} else if (getActiveGroup() == ACTIVE_GROUP_SHOW_NOLIST) {
			setActiveGroup(ACTIVE_GROUP_SHOW_LIST);
		}

		// Each group sets the hint, list, title and count visibility; only the two list groups
		// rebuild the rows.
		switch (getActiveGroup()) {
		case ACTIVE_GROUP_SHOW_LIST:
			mTxtHint.setVisibility(View.GONE);
			mList.setVisibility(View.VISIBLE);
			mTxtTitle.setText(R.string.info_trip_all_title);
			mTxtCount.setVisibility(View.VISIBLE);
			refreshList();

			break;
		// Same as SHOW_LIST except for the sync title and the download label that refreshList()
		// puts on each row.
		case ACTIVE_GROUP_DONWLOAD_LIST:
			mTxtHint.setVisibility(View.GONE);
			mList.setVisibility(View.VISIBLE);
			mTxtTitle.setText(R.string.info_trip_btn_sync);
			mTxtCount.setVisibility(View.VISIBLE);
			refreshList();
			break;
		case ACTIVE_GROUP_DONWLOAD_NOLIST:
			mTxtHint.setVisibility(View.VISIBLE);
			mList.setVisibility(View.GONE);
			mTxtHint.setText(R.string.info_trip_no_trip);
			mTxtTitle.setText(R.string.info_trip_btn_sync);
			mTxtCount.setVisibility(View.GONE);
			break;
		// The list keeps its old rows but stays hidden until a later update shows it again.
		case ACTIVE_GROUP_SHOW_NOLIST:
			mList.setVisibility(View.GONE);
			mTxtTitle.setText(R.string.info_trip_title);
			mTxtHint.setVisibility(View.VISIBLE);
			mTxtHint.setText(R.string.info_trip_no_trip);
			mTxtCount.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}

	private void refreshList() {
		// A fresh row list is built on every refresh and then handed to the list box.
		mArray = new ArrayList<ListItem>();

		if (mTripListLoc != null) {
			// The adapter is created on first use and closed once the rows are built; a later
			// refresh reuses the same instance.
			if (mTripListAdapter == null) {
				mTripListAdapter = new TripListDBAdapter(activity);
			}

			// One decoded bitmap is shared as the icon of every row.
			Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(),
					R.drawable.icon_small_tripcase_off);

			for (TripData tripData : mTripListLoc) {
				String tripDetail = "";
				// The third text is filled in only in DONWLOAD_LIST and stays empty otherwise.
				if(getActiveGroup() == ACTIVE_GROUP_DONWLOAD_LIST){
					tripDetail = activity.getString(R.string.trip_lable_download);
				}
				// Row texts: plan name, the "last modified" label plus the formatted updateTime,
				// the detail label, and an empty string.
				ListItem listItem = new ListItem(bmp, tripData.planName,
						activity.getString(R.string.trip_last_modified)
								+ TripManager
										.replaceTimeFormat(tripData.updateTime),
						tripDetail, "");
					// Trips that report the BuBu type get an extra icon in the third slot.
					if (tripData.getTripTypeIsBuBuTrip()) {
						listItem.setIcon3ResId(R.drawable.icon_bubutrip);
					}
				mArray.add(listItem);
			}

			mTripListAdapter.close();

			mList.refreshListData(mArray);

			mList.setOnItemClickListener(onItemSelected);
		}
		
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {
	}

	static public int getActiveGroup() {
		return mActiveGroup;
	}

	/**
	 * Returns the value it was given, so a caller can set and read it in one expression.
	 */
	static public int setActiveGroup(int activeGroup) {
		mActiveGroup = activeGroup;
		return activeGroup;
	}

	public static void setPrevLayoutId(int prevId) {
		mPrevLayoutId = prevId;
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		// The hardware back key always goes home, unlike the on-screen back button, which honours
		// mPrevLayoutId.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SceneManager.setUIView(R.layout.home);
			return true;
		} else if (super.onKeyPressed(keyCode, event)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Besides storing the id, this makes the next onEnter keep the current list instead of calling
	 * update().
	 */
	public void setFacebookId(String id){
		m_FacebookId = id;
		bRefresh = true;
	}
}
