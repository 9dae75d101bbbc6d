/*
 * Shows the current trip as a start entry plus an ordered list of destinations, and lets the user
 * reorder, delete or distance-sort them before confirming, cancelling or starting a simulation.
 * Every edit goes straight to the shared TargetManager and is then read back through
 * refreshDestList, which rebuilds the list items in fillDestList and re-applies selection and
 * button states in updateList. onEnter backs up the destination list first, so Home and Cancel can
 * restore it and Confirm can drop the backup. The selected row index and the cached destination
 * count are shared by all button handlers and are reset on each refresh.
 */
package com.tortafen.ui.navi;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.navi.LocationEngine;
import com.tortafen.navi.MyLocation;
import com.tortafen.navi.NaviManager;
import com.tortafen.navi.PathManager;
import com.tortafen.navi.Position;
import com.tortafen.navi.TargetManager;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.newBitmapOption;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class TripPlanDialog extends UIControl {
	private String TAG = "TripPlanDialog";
	/**
	 * mSelIndex is the highlighted row, or -1 when there are no destinations; mDestCount caches
	 * GetDestCount from the last fill, and the up/down handlers bound their swaps with it.
	 */
	private int mSelIndex = 0, mDestCount;
	private CompositeButton mBtnConfirm, mBtnCancel, mBtnDown, mBtnUp,
			mBtnDelete, mBtnSort, mBtnHome, mBtnSimulation;
	/**
	 * mBackup is the staging list that fillDestList builds; updateList copies it into mDestArray,
	 * which is the list box's data.
	 */
	private ArrayList<ListItem> mBackup;
	private ArrayList<ListItem> mDestArray;
	private ListBox mList;
	private TextView mStartName, mStartRegion;
	private PathManager mPathMgr;
	private TargetManager mTargetMgr;
	private NaviManager mNaviMgr;
	/**
	 * Snapshot copies of the TargetManager destinations; the sort handler orders these copies and
	 * then writes them back.
	 */
	private Position mDestList[];

	@Override
	protected void loadSubViews() {

	}

	@Override
	protected void init() {
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnConfirm = (CompositeButton) view.findViewById(R.id.btn_confirm);
		mBtnCancel = (CompositeButton) view.findViewById(R.id.btn_cancel);
		mBtnDown = (CompositeButton) view.findViewById(R.id.navi_btn_down);
		mBtnUp = (CompositeButton) view.findViewById(R.id.navi_btn_up);
		mBtnDelete = (CompositeButton) view.findViewById(R.id.navi_btn_delete);
		mBtnSort = (CompositeButton) view.findViewById(R.id.navi_btn_sort);
		mBtnSimulation = (CompositeButton) view.findViewById(R.id.navi_btn_simulation);
		mPathMgr = NaviKing.pathManager;
		mTargetMgr = NaviKing.targetManager;
		mNaviMgr = NaviKing.naviManager;
		mDestArray = new ArrayList<ListItem>();
		mBackup = new ArrayList<ListItem>();
		mList = (ListBox) view.findViewById(R.id.destination_list);
		mList.initListData(new ArrayList<ListItem>());
		// A tap moves the selection and then does a full refresh, which also updates the
		// up/down/delete button states for the new row.
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				mSelIndex = position;

				mList.setSelection(mSelIndex);
				mList.setHighlightPos(mSelIndex);
				mList.refreshListData(mDestArray);
				refreshDestList();
			}
		});

		mBtnHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Restoring only on a change undoes every edit made since onEnter took the backup.
				if (mTargetMgr.CheckChange()) {
					mTargetMgr.RestoreBackupDestList();
					mTargetMgr.ClearBackupDest();
				}

				SceneManager.setUIView(R.layout.home);
			}
		});

		mBtnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clearing the backup here keeps the edits, so a later Cancel or Home has nothing
				// to restore.
				if (mTargetMgr.CheckChange()) {
					mTargetMgr.ClearBackupDest();

					if (mTargetMgr.DestAvailable()) {
						mNaviMgr.GoNavi();
					} else {
						mNaviMgr.setNaviStatus(1);
						mNaviMgr.StopRouting(true);
						mNaviMgr.setGuideMode(NaviManager.NO_GUIDE);
						SceneManager.setUIView(R.layout.navi_main_dialog);
					}
				} else {
					returnToPrevious();
				}
			}
		});

		mBtnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mTargetMgr.CheckChange()) {
					mTargetMgr.RestoreBackupDestList();
					mTargetMgr.ClearBackupDest();
				}

				returnToPrevious();
			}
		});
		mBtnDown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The second check blocks a swap past the last row; for example, with 3
				// destinations and row 2 selected, 3 <= 2 fails and nothing moves. The selection
				// follows the moved item.
				if (mDestCount >= 2) {
					if (mSelIndex + 1 <= mDestCount - 1) {
						mTargetMgr.ExchangeDest(mSelIndex, mSelIndex + 1);
						mSelIndex++;
						refreshDestList();
					}
				}
			}
		});
		mBtnUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mDestCount >= 2) {
					if (mSelIndex - 1 >= 0) {
						mTargetMgr.ExchangeDest(mSelIndex, mSelIndex - 1);
						mSelIndex--;
						refreshDestList();
					}
				}
			}
		});
		mBtnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The selection steps back to the previous row, or stays at 0. If the list becomes
				// empty, fillDestList sets it to -1.
				mTargetMgr.RemoveDest(mSelIndex);
				if (mSelIndex > 0) {
					mSelIndex--;
				}
				refreshDestList();
			}
		});
		mBtnSort.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Sort destinations by distance from the current position
				Arrays.sort(mDestList, new Comparator<Position>() {

					@Override
					public int compare(Position object1, Position object2) {

						MyLocation loc;
						double x1, x2, y1, y2, distance1, distance2;
						distance1 = 0;
						distance2 = 0;

						// When a point has no location its distance stays 0, so such points sort
						// ahead of every located one.
						loc = mPathMgr.GetPointLocation(object1.pointID, 0);

						if (loc != null) {

							x1 = LocationEngine.currPos.Lon;
							y1 = LocationEngine.currPos.Lat;

							distance1 = getDistance(loc.lon, loc.lat, x1, y1);
						}
						loc = mPathMgr.GetPointLocation(object2.pointID, 0);

						if (loc != null) {

							x2 = LocationEngine.currPos.Lon;
							y2 = LocationEngine.currPos.Lat;

							distance2 = getDistance(loc.lon, loc.lat, x2, y2);
						}

						return (distance1 - distance2) > 0 ? 1
								: (distance1 - distance2) < 0 ? -1 : 0;
					}
				});

				// The TargetManager list is rebuilt from the sorted copies in their new order, one
				// AddDest per entry.
				mTargetMgr.ClearDest();

				for (int i = 0; i < mDestList.length; i++) {
					mTargetMgr.AddDest(mDestList[i], false);
				}

				refreshDestList();
			}
		});
		
		mBtnSimulation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				//關閉模擬 再關閉導航模式
				if (mNaviMgr.g_GuideMode == NaviManager.GPS_MEASURE) 
				{
					// Posts a close request for the navigation GPS to LocationEngine's message
					// queue rather than calling it directly.
					if(mNaviMgr.g_NaviType == 1){
						Message msg = new Message();
						msg.what = LocationEngine.MSG_CLOSE_GPS;
						msg.arg1 = LocationEngine.NAVI_GPS;
						msg.arg2 = 0;
						LocationEngine.postMessage(msg);
					}
					mNaviMgr.g_NaviStatusBack = false;
				}
				
				//重新規劃
				if (mTargetMgr.CheckChange()) {
					//設定目的地有改變  重新規劃後,開啟導航模式,進行模擬
					mNaviMgr.StopRouting(false);
					// Changed destinations need a fresh route, so routing restarts with guide mode
					// already set to SIMULATOR.
					mNaviMgr.setNaviStatus(0);
					mNaviMgr.setGuideMode(NaviManager.SIMULATOR);
					mNaviMgr.setNaviGuide(true);
					mNaviMgr.doRouting();

				} else {
					//設定目的地沒有改變  重新規劃旅程開啟模擬程式
					NaviPaint.SetMajorSimiulateAgain("TripStartSimulatr");
					mNaviMgr.setGuideMode(NaviManager.SIMULATOR);
					mNaviMgr.setNaviGuide(true);
					SceneManager.setUIView(R.layout.navi_main_dialog);
				}
			}
		});

		// Start disabled; updateList enables these once it knows the row count and the selection.
		mBtnDown.setDisabled(true);
		mBtnUp.setDisabled(true);
		mBtnDelete.setDisabled(true);
		mBtnSort.setDisabled(true);
	}

	private void setPanelHeight() {
		if (NaviKing.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.navi_trip_panel);
		}
	}

	@Override
	protected void onEnter() {
		Log.v(TAG, "onEnter()");
		super.onEnter();

		setPanelHeight();

		// The backup must be taken before any edit, because Home, Cancel and Confirm all test
		// CheckChange against it.
		mTargetMgr.BackupDestList();
		mSelIndex = 0;

		// Simulation is offered only when guide mode is not already SIMULATOR, the mode the
		// simulation button sets.
		if(mNaviMgr.g_GuideMode != NaviManager.SIMULATOR){
			mBtnSimulation.setDisabled(false);
		} else {
			mBtnSimulation.setDisabled(true);
		}
		// Runs after the simulation button is set, so fillDestList can still disable it when there
		// is no start or no destination.
		refreshDestList();
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {

	}

	private void refreshDestList() {
		Log.v(TAG, "refreshDestList()");
		fillDestList();
		updateList();
	}

	private void fillDestList() {
		Log.v(TAG, "fillDestList()");
		// The items are rebuilt from scratch on every refresh; nothing from the previous list is
		// kept.
		mBackup.clear();

		int mPaddingValue = this.activity.getResources().getDimensionPixelOffset(R.dimen.new_listbox_outter_padding_value);
		Bitmap bmpIcon;
		ViewGroup rLayout, iLayout;
		ImageView imageIcon;
		TextView textView3, textView4;

		rLayout = (ViewGroup) view.findViewById(R.id.navi_trip_start_poi);
		iLayout = (ViewGroup) rLayout.findViewById(R.id.inner_layout);
		imageIcon = (ImageView) rLayout.findViewById(R.id.layout_icon);

		textView3 = (TextView) rLayout.findViewById(R.id.layout_text3);
		textView4 = (TextView) rLayout.findViewById(R.id.layout_text4);

		mStartName = (TextView) rLayout.findViewById(R.id.layout_text1);
		mStartRegion = (TextView) rLayout.findViewById(R.id.layout_text2);
		textView3.setText("");
		textView4.setText("");

		// On SDK version 3 with an HVGA screen the start row gets a fixed height of 65 pixels.
		if (NaviKing.SDKVersion == 3
				&& NaviKingUtils.Screen.GetScreenMetricsType() == NaviKingUtils.SCREEN_HVGA) {
			rLayout.getLayoutParams().height = 65;
		}

		iLayout.setPadding(mPaddingValue, mPaddingValue, mPaddingValue, mPaddingValue);

		mStartName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				this.activity.getResources().getDimension(R.dimen.px_listBox_text1_size));
		mStartRegion.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				this.activity.getResources().getDimension(R.dimen.px_listBox_text2_size));

		mStartName.setTextColor(this.activity.getResources().getColor(R.color.listbox_text1));
		mStartRegion.setTextColor(this.activity.getResources().getColor(R.color.listbox_text2));

		bmpIcon = NaviPaint.CreateScaleBitmap(this.activity, R.drawable.panel_guide_start,
				newBitmapOption.getDecodeBitmapOption());
		imageIcon.setImageBitmap(bmpIcon);

		// The start name is written only when the start has a nonzero pointID. Otherwise the text
		// views keep whatever they last showed.
		if (mTargetMgr.StartAvailable()) {
			String Name, Region;
			MyLocation loc = null;
			Position st = mTargetMgr.StartData();

			if (st != null) {
				if (st.pointID != 0) {
					Name = mPathMgr.GetPointName(st.nameID);
					loc = mPathMgr.GetPointLocation(st.pointID, 0);

					if (Name != null && Name.length() > 0)
						mStartName.setText(Name);

					if (loc != null) {
						Region = mPathMgr.GetRegionName(loc);

						if (Region != null && Region.length() > 0)
							mStartRegion.setText(Region);
					}
				} }
		} else {
			mStartName.setText(this.activity.getString(R.string.navi_no_start_set));
			mStartRegion.setText("");
			// Simulation needs a start point, so it is disabled here even if onEnter enabled it.
			mBtnSimulation.setDisabled(true);
		}

		mDestCount = mTargetMgr.GetDestCount();

		if (mDestCount != 0) {
			// Entries from the previous fill are cleared and released before a new array of the
			// current size replaces them.
			if (mDestList != null) {
				for (int i = 0; i < mDestList.length; i++) {
					mDestList[i].Clear();
					mDestList[i] = null;
				}
			}

			mDestList = new Position[mDestCount];

			for (int i = 0; i < mDestCount; i++) {
				mDestList[i] = new Position();
				// Entries are copies, so sorting mDestList does not change TargetManager until the
				// sort handler writes them back.
				mDestList[i].copy(mTargetMgr.DestData(i));
			}

			String Name, Region, Distance;
			double x1, y1, distance;
			MyLocation loc = null;

			for (int i = 0; i < mDestCount; i++) {
				Bitmap waypoint = null;

				// Icons depend on the count: with 2 rows they are waypoint_1 then goal, and with 3
				// rows waypoint_1, waypoint_2, goal. Any other count gets the goal icon on every
				// row through the null fallback below.
				if (mDestCount == 2) {
					if (i == 0) {
						waypoint = NaviPaint.CreateScaleBitmap(this.activity,
								R.drawable.panel_guide_waypoint_1,
								newBitmapOption.getDecodeBitmapOption());
					} else if (i == 1) {
						waypoint = NaviPaint.CreateScaleBitmap(this.activity,
								R.drawable.panel_guide_goal,
								newBitmapOption.getDecodeBitmapOption());
					}
				} else if (mDestCount == 3) {
					if (i == 0) {
						waypoint = NaviPaint.CreateScaleBitmap(this.activity,
								R.drawable.panel_guide_waypoint_1,
								newBitmapOption.getDecodeBitmapOption());
					} else if (i == 1) {
						waypoint = NaviPaint.CreateScaleBitmap(this.activity,
								R.drawable.panel_guide_waypoint_2,
								newBitmapOption.getDecodeBitmapOption());
					} else if (i == 2) {
						waypoint = NaviPaint.CreateScaleBitmap(this.activity,
								R.drawable.panel_guide_goal,
								newBitmapOption.getDecodeBitmapOption());
					}
				}

				if (waypoint == null) {
					waypoint = NaviPaint.CreateScaleBitmap(this.activity,
							R.drawable.panel_guide_goal,
							newBitmapOption.getDecodeBitmapOption());
				}

				Name = mPathMgr.GetPointName(mDestList[i].nameID);
				loc = mPathMgr	.GetPointLocation(mDestList[i].pointID, 0);
				Region = "";
				// A point without a location is shown with an empty region and a distance of
				// "0.0".
				Distance = "0.0";

				if (loc != null) {

					x1 = LocationEngine.currPos.Lon;
					y1 = LocationEngine.currPos.Lat;

					distance = getDistance(loc.lon, loc.lat, x1, y1);
					Distance = getDistanceStr(distance);

					Region = mPathMgr.GetRegionName(loc);
				}

				// The fifth field is the unit label shown beside the distance.
				mBackup.add(new ListItem(waypoint, Name, Region, Distance, "\u516c\u91cc"));
			}
		} else {
			// With no destinations there is nothing to select, so every list-editing button and
			// simulation are disabled.
			mSelIndex = -1;
			mBtnDelete.setDisabled(true);
			mBtnUp.setDisabled(true);
			mBtnDown.setDisabled(true);
			mBtnSort.setDisabled(true);
			mBtnSimulation.setDisabled(true);
		}
	}

	private void updateList() {
		mDestArray.clear();
		mDestArray.addAll(mBackup);

		// Highlighting is skipped on an empty list because mSelIndex is -1 there.
		if (mDestArray.size() > 0) {
			mList.setSelection(mSelIndex);
			mList.setHighlightPos(mSelIndex);
		}
		mList.refreshListData(mDestArray);

		if (mSelIndex >= 0) {
			mBtnDelete.setDisabled(false);

			// With 3 rows, Down is disabled only on row 2 and Up only on row 0.
			if (mSelIndex + 1 == mDestArray.size()) {
				mBtnDown.setDisabled(true);
			} else {
				mBtnDown.setDisabled(false);
			}

			if (mSelIndex == 0) {
				mBtnUp.setDisabled(true);
			} else {
				mBtnUp.setDisabled(false);
			}
		} else {
			mBtnDelete.setDisabled(true);
			mBtnDown.setDisabled(true);
			mBtnUp.setDisabled(true);
		}

		// Sorting needs at least two rows to have any effect.
		if (mDestArray.size() > 1) {
			mBtnSort.setDisabled(false);
		} else {
			mBtnSort.setDisabled(true);
		}
	}

	private String getDistanceStr(double distance) {
		String dst;
		double km = distance;

		// valueOf with toPlainString avoids exponent notation. The value is then cut after the
		// decimal point rather than rounded: 3.3336 becomes "3.33" (two decimals up to 100), and
		// 123.456 becomes "123.4" (one decimal above 100).
		dst = BigDecimal.valueOf(km).toPlainString();
		dst = dst.trim();

		if (km > 100) {
			dst = dst.substring(0, Math.min(dst.indexOf('.') + 2, dst.length()));
		} else {
			dst = dst.substring(0, Math.min(dst.indexOf('.') + 3, dst.length()));
		}

		return dst;
	}

	private double getDistance(double Lat1, double Lon1, double Lat2, double Lon2) {
		double dst;

		// Adds the absolute differences of both coordinate pairs and scales by 111.12, so the
		// order of the two values in each pair does not matter. For example, differences of 0.01
		// and 0.02 give 0.03 × 111.12 ≈ 3.33.
		dst = (Math.abs(Lat1 - Lat2) + Math.abs(Lon1 - Lon2)) * 111.12f;

		return dst;
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		boolean isConsume = true;
		android.view.View.OnClickListener ClickListener;
		/*
		 * When press [Back] key, it should be handle the logic as click on the
		 * Cancel button.
		 */
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CompositeButton btnCancel = (CompositeButton) view
					.findViewById(R.id.btn_cancel);
			// Back runs the Cancel logic only when that button is visible and enabled. The key is
			// reported as consumed even when nothing runs.
			if (btnCancel.isShown() && !btnCancel.isDisabled()) {
				ClickListener = btnCancel.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(btnCancel);
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			CompositeButton btnConfirm = (CompositeButton) view
					.findViewById(R.id.btn_confirm);
			// The center key runs the Confirm logic under the same visibility and enabled checks
			// as Back.
			if (btnConfirm.isShown() && !btnConfirm.isDisabled()) {
				ClickListener = btnConfirm.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(btnConfirm);
				}
			}
		} else {
			// Other keys go to the base class, and its result decides whether the key is consumed.
			isConsume = super.onKeyPressed(keyCode, event);
		}
		return isConsume;
	}

}
