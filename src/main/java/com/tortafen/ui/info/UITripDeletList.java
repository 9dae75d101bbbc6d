/*
 * Lists the stored trips that have a non-empty tripDetail and deletes the highlighted one after
 * the user confirms. onEnter resets the selection and calls GetList(), which builds the rows into
 * mArray and copies them into mBackup. mBackup is the master list: refreshDestList() refills
 * mArray from it and sets the highlight again. A row tap records its index and the plan id kept in
 * the row's tag. The delete confirmation removes that row from mBackup and deletes the trip in the
 * database, and it leaves for info_trip_all_list once no rows remain.
 */
package com.tortafen.ui.info;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.tortafen.R;
import com.tortafen.navi.Position;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.TripListDBAdapter;
import com.tortafen.utility.TripManager;
import com.tortafen.utility.TripManager.TripData;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;

public class UITripDeletList extends UIControl {
	private static final String TAG = "UITripDeletList";
	private static final boolean DEBUG = DebugHelper.checkOpen();
	CompositeButton mBtnHome;
	CompositeButton mBtnBack;
	CompositeButton mBtnDelete, mBtnDownload;

	private ListBox mListBox;
	private ArrayList<ListItem> mArray;
	/**
	 * Indexes both mArray and mBackup; fillDestList() sets it to -1 when there are no rows.
	 */
	private int mSelIndex = 0;
	private int mDestCount;
	/**
	 * Holds one Position per remaining row and is rebuilt by fillDestList() whenever the rows
	 * change.
	 */
	private Position[] mDestList;
	/**
	 * Master copy of the rows; updateList() copies it back into mArray after every change.
	 */
	private ArrayList<ListItem> mBackup;
	private TripListDBAdapter mTripListAdapter;
	private String mSelPlanId;
	private boolean bRefresh = false;
	private int mCurrFirstVisibleIndex = 0;
	private int mVisibleItemCount = 0;
	private int mTotalItemCount = 0;
	static ArrayList<TripData> mTripListLoc;

	String m_PlanId,m_FacebookId;

	ProgressDialog dialog;

	@Override
	protected void init() {
		findViewsSetListener();
	}

	void findViewsSetListener() {
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mBtnDelete = (CompositeButton) view.findViewById(R.id.btn_delete);
		mListBox = (ListBox) view.findViewById(R.id.list_delete);
		mArray = new ArrayList<ListItem>();
		mBackup = new ArrayList<ListItem>();

		// mArray is the list that GetList() and updateList() later clear, refill and pass back
		// through refreshListData().
		mListBox.initListData(mArray);
		mListBox.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				mSelIndex = position;
				ListItem mClickItem = (ListItem) parent.getItemAtPosition(mSelIndex);
				// The tag holds the planId stored by GetList(), and it is the id that deleteTrip()
				// later receives.
				mSelPlanId = mClickItem.getTagStr();
				mListBox.setSelection(mSelIndex);
				mListBox.setHighlightPos(mSelIndex);
				// The first visible row is saved before refreshing and restored afterwards, so the
				// list keeps its scroll position while the highlight moves.
				int pos = mCurrFirstVisibleIndex;
				mListBox.refreshListData(mArray);
				refreshDestList();
				mListBox.setFirstVisiblePos(pos);
			}
		});

		mListBox.setOnScrollListener(new OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }
  
                // remember the scroll position so it can be restored after a refresh
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                int visibleItemCount, int totalItemCount) {
                		mCurrFirstVisibleIndex = firstVisibleItem;
                		mVisibleItemCount = visibleItemCount;
                		mTotalItemCount = totalItemCount;
                }
        });


		mBtnHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SceneManager.setUIView(R.layout.home);
			}
		});

		mBtnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				returnToPrevious();
			}
		});

		mBtnDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final UIMessage msgDialog = new UIMessage(activity);
				msgDialog.setMessageTitle(activity.getString(R.string.share_confirm_delete));
				msgDialog.setMessageBody(activity.getString(R.string.guidebook_delete_msg));
				msgDialog.setPositiveButtonListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// With no rows left there is nothing to delete, so the dialog closes and
						// the all-trips screen is shown.
						if(mBackup.size() == 0) {
							msgDialog.dismiss();
							SceneManager.setUIView(R.layout.info_trip_all_list);
							return;
						}
						// The row is removed by index and the database entry by mSelPlanId; both
						// point to the same trip because a tap and updateList() set the two
						// together.
						mBackup.remove(mSelIndex);
						TripListDBAdapter.deleteTrip(activity, mSelPlanId);
						msgDialog.dismiss();
						if (mBackup.size() == 0) {
							SceneManager.setUIView(R.layout.info_trip_all_list);
						}
						else {
							// Moves the selection back one step, e.g. deleting row 2 of 3 leaves 2
							// rows with row 1 selected; deleting row 0 keeps index 0, which is now
							// the former second row.
							if(mSelIndex > 0) --mSelIndex;
							refreshDestList();
						}
					}
				});
				msgDialog.show();
			}
		});
	}

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void onEnter() {
		super.onEnter();

		// The selection is reset before reloading so that updateList() reads a valid index.
		mSelIndex = 0;
		GetList(mBackup);

	}

	private void refreshDestList() {
		fillDestList();
		updateList();
	}

	private void fillDestList() {
		mDestCount = mBackup.size();
		// With no rows the index becomes -1, and updateList() then skips the selection because
		// mArray is empty.
		if (0 == mDestCount) {
			mSelIndex = -1;
		} else {
			/* Cleanup old */
			if (mDestList != null) {
				// Each old Position is cleared and released before the array is replaced with one
				// sized to the new count.
				for (int i = 0; i < mDestList.length; i++) {
					mDestList[i].Clear();
					mDestList[i] = null;
				}
			}

			mDestList = new Position[mDestCount];
			for (int i = 0; i < mDestCount; i++) {
				mDestList[i] = new Position();
			}
		}
	}

	private void updateList() {
		mArray.clear();
		mArray.addAll(mBackup);
		if (mArray.size() > 0) {
			// Reads the plan id from the selected row, so a delete right after a refresh targets
			// the highlighted row.
			mSelPlanId = mArray.get(mSelIndex).getTagStr();
			mListBox.setSelection(mSelIndex);
			mListBox.setHighlightPos(mSelIndex);
		}

		mListBox.refreshListData(mArray);
	}

	public void GetList(ArrayList<ListItem> Array) {

		// Empties both the caller's list and mArray before reloading from TripManager.
		Array.clear();
			mArray.clear();
		mTripListLoc = TripManager.getTripList(activity);
        if(mTripListLoc != null && mTripListLoc.size() > 0){
        	
        	if(mTripListAdapter == null)
        		mTripListAdapter = new TripListDBAdapter(activity);
        	
		ArrayList<TripData> mTripListTemp = new ArrayList<TripData>();

		// Keeps only trips with a non-empty tripDetail, then sorts them with mode 1.
		for(int i = 0; i < mTripListLoc.size();i++){
			if(mTripListLoc.get(i).tripDetail != null && !mTripListLoc.get(i).tripDetail.equals("")){
					mTripListTemp.add(mTripListLoc.get(i));
			}
		}
		
		mTripListLoc = TripManager.sortTripList(mTripListTemp, 1);
		
		Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(),
				R.drawable.icon_small_tripcase_off);

		for (TripData tripData : mTripListLoc) {
			ListItem listItem = new ListItem(bmp, tripData.planName, activity
					.getString(R.string.trip_last_modified)
					+ TripManager.replaceTimeFormat(tripData.updateTime),
					"", "");
				listItem.setTagStr(tripData.planId);
			mArray.add(listItem);
		}
        }else{
        	// With no stored trips this returns to the previous screen, but the code below still
        	// runs and ends with empty lists and a selection of -1.
        	returnToPrevious();
        }
        
		// When called from onEnter, Array is mBackup, so the master copy matches the freshly built
		// rows.
		Array.addAll(mArray);
		if (mTripListAdapter != null) {
			mTripListAdapter.close();
		}
		refreshDestList();
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key acts like a tap on the on-screen back button when that button is
			// visible and enabled, and the key is consumed either way.
			if (mBtnBack.isShown() && !mBtnBack.isDisabled()) {
				OnClickListener ClickListener = mBtnBack.getOnClickListener();
				if (null != ClickListener) {
					ClickListener.onClick(mBtnBack);
				}
			}
			return true;
		} else if (super.onKeyPressed(keyCode, event)) {
			return true;
		} else {
			return false;
		}
	}
}
