/*
 * Lists the user's stored reservations and lets them be shown on the map, opened, or deleted. Each
 * resume reloads the records from a local store, builds list rows and a fresh adapter, and flips
 * to the list page or the empty page. When the network is up, it also asks a web service for each
 * reservation's status in the background and passes the answer to the adapter. A long press enters
 * edit mode, where taps toggle check marks and the delete menu item removes only the checked rows
 * instead of all of them.
 */
package com.tortafen.ui.info;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.tortafen.model.FavoriteItem;
import com.tortafen.model.MapPoint;
import com.tortafen.model.ReservationListItem;
import com.tortafen.model.TypeTable;
import com.tortafen.model.reservation.GetReservationStatus;
import com.tortafen.model.reservation.ReservationQuery;
import com.tortafen.navi.jni.EvvovoApi;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.OptionMenuHelper;

import engine.PoiSearch;

import data.FavoriteManager;
import data.NetworkHelper;

import adapter.ReservationAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import db.ReservationDbHelper;

import kr.co.evvovo.engine.struct.NDB_RESULT;

import api.WebApi;

import store.ReservationStore;

import tracking.ReservationTracker;

/**
 * The Class UIInfoReservation.
 *
 * 操作模式: 1. 正常選取 點選->在地圖中顯示該項目 2. 編輯模式 點選 -->
 * 挑選選取的項目（圈叉顯示），點選後挑選要取消 (或是加入) 的item，圖瞭隨之改變 刪除時，要讓使用者再次確認 注意職: 只有按刪除才會讓使用者確認，按返回不會確認 增加
 * longclick ==> 進入編輯模式
 */
public class UIInfoReservation extends InfoBaseActivity {
	protected ListView listView = null;
	protected EditText editText = null;

	/**
	 * When true, row taps toggle check marks and the delete menu item deletes only checked rows; a
	 * long press sets it and exitEditMode clears it.
	 */
	boolean editMode = false;
	/**
	 * These two values match the view flipper child indices passed to showPage: 0 for the list
	 * page, 1 for the empty page.
	 */
	final int firstState = 0; // 訂位單列表
	final int secondState = 1; // 沒訂位單記錄
	/**
	 * Built from reservations in the same order, so one position indexes both lists; the adapter,
	 * showOnMap and getCheckedIds all rely on this.
	 */
	private ArrayList<ReservationListItem> reservationItems;
	private ArrayList<FavoriteItem> reservations;
	/**
	 * While null, rows are built without type lookup.
	 */
	private HashMap<String, TypeTable.Entry> typeMap;
	private ReservationStore<ReservationDbHelper> reservationDb;
	/**
	 * Set by showOnMap and handed to the map through getMapPoint.
	 */
	private MapPoint mapLocation;
	private ReservationAdapter reservationAdapter;
	private ViewFlipper viewFlipper;

	/**
	 * Turns on edit mode, blocks further long presses until exitEditMode, and forwards the press
	 * as a click so the pressed row is checked at once; returning true consumes the event.
	 */
	AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			editMode = true;
			listView.setLongClickable(false);
			clickListener.onItemClick(parent, view, position, id);
			return true;
		}
	};

	AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			handleItemClick(parent, view, position, id);
		}
	};

	private void fetchReservationStatus() {
		if (reservations == null || reservations.isEmpty()) {
			return;
		}

		ArrayList<ReservationQuery> poiStatuses = new ArrayList<>();
		// Builds one query per reservation; the timestamp is integer-divided by 1000, so 1,234,567
		// becomes 1,234 and the remainder is dropped.
		for (FavoriteItem item : reservations) {
			poiStatuses.add(new ReservationQuery(item.ubCode, item.name, item.address, item.lat,
					item.lon, item.memo, item.timestamp / 1000L, item.iconType));
		}

		requestStatus(poiStatuses);
	}

	private void setupAdapter(ArrayList<ReservationListItem> reservationItems) {
		// A new adapter is made on every reload, so any earlier adapter and its status data are
		// discarded.
		reservationAdapter = new ReservationAdapter(this, reservationItems);
		reservationAdapter.setupItems();
		listView.setAdapter(reservationAdapter);
		reservationAdapter.refresh();
		reservationAdapter.setOnItemActionListener(new ReservationAdapter.OnItemActionListener() {
			@Override
			public void onOpenDetail(int position) {
				// The adapter's position is used directly as an index into reservations, which
				// works because rows were built in the same order.
				FavoriteItem item = reservations.get(position);
				if (item == null) {
					return;
				}
				openReservationDetail(item);
			}

			@Override
			public void onShowOnMap(int position) {
				showOnMap(position);
			}

			@Override
			public void onDelete(int position) {
				showDeleteItemDialog(position);
			}
		});
	}

	private void handleItemClick(AdapterView parent, View view, int position,
			long id) {
		if (editMode)
			toggleSelection(position);
		else
			showOnMap(position);
	}

	private void showClearAllDialog() {
		AlertDialog.Builder builder = createConfirmDialog(
				R.string.history_clear_all_history_title,
				R.string.reservation_clear_all_reservation_msg,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// After the clear, the reload flips to the empty page and the menu is
						// disabled because no records remain.
						reservationDb.clearAll();
						reloadReservations();
						updateMenuState();
					}
				});
		builder.show();
	}

	private void showClearSelectedDialog() {
		AlertDialog.Builder builder = createConfirmDialog(
				R.string.history_clear_selected_history_title,
				R.string.reservation_clear_selected_reservation_msg,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Checked ids must be collected before reloading, because the reload
						// replaces reservationItems and loses the check marks.
						ArrayList<Long> ids = getCheckedIds();
						reservationDb.deleteByIds(ids);
						reloadReservations();
						exitEditMode();
						updateMenuState();
					}
				});
		builder.show();
	}

	private void showDeleteItemDialog(final int position) {
		AlertDialog.Builder builder = createConfirmDialog(
				R.string.history_clear_selected_history_title,
				R.string.reservation_clear_selected_reservation_msg,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Row fields are read before the delete and reload replace the adapter;
						// findRecord runs before deleteRecord so the tracker still gets the
						// record.
						String orderNum = ((ReservationListItem) reservationAdapter.getItem(position)).getOrderNumber();
						long start = ((ReservationListItem) reservationAdapter.getItem(position)).getStartTime();
						int type = ((ReservationListItem) reservationAdapter.getItem(position)).getType();
						ReservationTracker answersHelper = new ReservationTracker(UIInfoReservation.this);
						answersHelper.trackDelete(UIInfoReservation.this, reservationDb.findRecord(orderNum, start, type));
						reservationDb.deleteRecord(orderNum, start, type);
						reloadReservations();
						exitEditMode();
						updateMenuState();
					}
				});
		builder.show();
	}

	/**
	 * Open a reservation detail page, if it has related POI id, open it, or open simple page
	 *
	 * @param item the reservation item, should not be null
	 */
	private void openReservationDetail(FavoriteItem item) {
		// These point types, or an empty ubCode, skip the POI lookup and go straight to the simple
		// page.
		boolean noCategory = item.pointType == 5
				|| item.pointType == 6
				|| item.pointType == 13
				|| item.pointType == 10
				|| item.pointType == 9
				|| item.ubCode.length() == 0;

		if (noCategory) {
			openFavSimpleInfo(item);
		} else {
			ArrayList<NDB_RESULT> resultList = PoiSearch.searchByPoiId(item.ubCode);

			// Only the first search hit is opened.
			if (resultList != null && resultList.size() > 0) {
				Intent intentNew = BasePoiInfoActivity.IntentFactory.createNdbIntent(
						this, UIInfoPOIInfo.class, resultList.get(0));

				startActivity(intentNew);
			} else {
				// Without a POI match the simple page is the fallback, but only when both
				// coordinates are non-zero; otherwise nothing opens.
				if (item.lat != 0.0 && item.lon != 0.0) {
					openFavSimpleInfo(item);
				} // Else: no lat/lon, no location page
			}
		}
	}

	/**
	 * Open a fav place simple info page
	 * @param item the reservation item, should not be null
	 */
	private void openFavSimpleInfo(FavoriteItem item) {
		FavoriteManager favDB = FavoriteManager.getInstance(this);
		double poiSearchLon = item.lon, poiSearchLat = item.lat;
		String poiSearchName = item.name;
		// A non-negative result is stored as the favourite id; any other result stores -1.
		long existNum = favDB.findFavoriteId(poiSearchName, poiSearchLon,
				poiSearchLat);

		// item is the caller's own object, so the favourite id (rank) set below is also visible to the
		// caller.
		if (existNum >= 0) {
			// Exists and set id for UIInfoFavSimpleInfo page to check if fav.
			item.rank = (int) existNum;
		} else {
			item.rank = -1;
		}

		Intent intent = new Intent(this,
				UIInfoFavSimpleInfo.class);
		// Keep this key spelling as it is, since it is the lookup key for the extra.
		intent.putExtra("FavItmeN3", item);
		// If the target page is already in the task, the activities above it are finished instead
		// of a second copy being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void updateMenuState() {
		// Both onCreateOptionsMenu and onResume call this, since either may run first; it waits
		// until both the menu and the loaded list exist.
		if (optionsMenu == null || reservations == null) {
			return;
		}

		boolean deleteEnabled = reservations.size() > 0;
		// All menu items are enabled or disabled together, and only the first item's icon is
		// switched.
		for (int i = 0; i < optionsMenu.size(); i++) {
			optionsMenu.getItem(i).setEnabled(deleteEnabled);
		}

		if (deleteEnabled) {
			optionsMenu.getItem(0).setIcon(R.drawable.head_icon_delete);
		} else {
			optionsMenu.getItem(0).setIcon(R.drawable.head_icon_delete_disable);
		}
	}

	public void reloadReservations() {
		reservations = reservationDb.loadAll();
		// When there are no items, only the page is flipped; the list keeps its old adapter and
		// reservationItems keeps its old rows.
		if (hasItems(reservations)) {
			FavoriteManager.prepareReservations(this, reservations);

			if (typeMap == null) {
				reservationItems = FavoriteManager.buildListItems(reservations);
			} else {
				reservationItems = FavoriteManager.buildTypedListItems(reservations, typeMap);
			}

			setupAdapter(reservationItems);
			showPage(0);
			if (NetworkHelper.isNetworkEnabled(this)) {
				fetchReservationStatus();
			}
		} else {
			showPage(1);
		}
	}

	void updateTitleCount() {
		// Shows how many rows are checked, passed to the format string as text.
		setTitle(getString(R.string.select_number_to_delete,  ReservationListItem.countChecked(reservationItems) + ""));
	}

	@Override
	public void setListeners() {
		listView.setOnItemClickListener(clickListener);
		listView.setOnItemLongClickListener(longClickListener);
	}

	/**
	 * Only the positive button runs yesListener; the negative button just closes the dialog, and
	 * the caller must call show().
	 */
	AlertDialog.Builder createConfirmDialog(int titleResId, int messageResId,
											DialogInterface.OnClickListener yesListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(titleResId));
		builder.setMessage(getResources().getString(messageResId));
		builder.setPositiveButton(
				getResources().getString(R.string.dialog_btn_delete),
				yesListener);
		builder.setNegativeButton(getResources().getString(R.string.dilog_btn_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		return builder;
	}

	public ArrayList<Long> getCheckedIds() {
		// Pairs the i-th row with the i-th id from loadIds, so it needs loadIds to return ids in
		// the same order as loadAll. For example, rows 0 and 2 checked with ids [7, 4, 9] give [7,
		// 9]. If the lists differ in length, the exception is printed and the ids gathered so far
		// are returned.
		ArrayList<Long> itemIDs = reservationDb.loadIds();
		ArrayList<Long> exIds = new ArrayList<Long>();
		try {
			for (int i = 0; i < reservationItems.size(); i++) {
				if (reservationItems.get(i).isChecked() == true) {
					exIds.add(itemIDs.get(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return exIds;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This same id is used when populating the menu and is checked in onOptionsItemSelected to
		// find the delete item.
		setMenuItemId(268435456);
		// The POI search must be ready before openReservationDetail, and the store must exist
		// before onResume reloads.
		PoiSearch.init();
		initDatabase();
		// editText must already be bound by findViews when this runs.
		editText.setVisibility(View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only the first menu passed in is kept for updateMenuState.
		if (optionsMenu == null) {
			optionsMenu = menu;
		}
		OptionMenuHelper.populateMenu(menu, 268435456);
		updateMenuState();

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		if (item.getItemId() == 268435456) {
			if (editMode) {
				showClearSelectedDialog();
			} else {
				showClearAllDialog();
			}
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume picks up changes made on other pages and fetches fresh status.
		reloadReservations();
		updateMenuState();
	}

	void showOnMap(int selection) {
		FavoriteItem item = reservations.get(selection);
		if (item == null) {
			return;
		}
		// A separate store instance records this item as recently used before the map is shown.
		ReservationStore<ReservationDbHelper> markDb = new ReservationStore<ReservationDbHelper>(
				this, new ReservationDbHelper(this));
		markDb.updateRecent(item.name, item.timestamp, item.iconType);
		// convert the WGS84 location into map coordinates
		Point location = EvvovoApi.convertWgs84LonLatToMap(item.lon, item.lat);
		mapLocation = new MapPoint(location.x, location.y, item.memo, item.name);
		showMapPoint();
	}

	void toggleSelection(int selection) {
		try {
			// A bad position is caught and printed rather than crashing the tap.
			reservationItems.get(selection).toggleChecked();
			reservationAdapter.notifyDataSetChanged();
			updateTitleCount();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void findViews() {
		super.findViews();
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		listView = (ListView) findViewById(R.id.listView);
		editText = (EditText) findViewById(R.id.editText);
		
		View btn = findViewById(R.id.start_reserved_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(UIInfoMain.createIntent(UIInfoReservation.this));
			}
		});
	}

	void exitEditMode() {
		editMode = false;
		listView.setLongClickable(true);
		// Check flags are not reset here; callers reload right afterwards, which rebuilds the
		// rows.
		setTitle(R.string.ui_name_info_reservation);
	}

	public void requestStatus(ArrayList<ReservationQuery> poiIds) {
		if (reservations == null || reservations.isEmpty()) {
			return;
		}

		// The web call runs off the main thread, and the result is applied on the UI thread to
		// whatever adapter is current at that moment, which may be newer than the one present when
		// the request started.
		new AsyncTask<Object, Object, GetReservationStatus>() {
			@Override
            protected GetReservationStatus doInBackground(Object... params) {
				String rawResp = WebApi.Reservation.getStatus(UIInfoReservation.this, poiIds);
				return new GetReservationStatus(rawResp);
			}

			@Override
            protected void onPostExecute(GetReservationStatus resp) {
				super.onPostExecute(resp);
				if (resp.isSuccess() && reservationAdapter != null) {
					reservationAdapter.updateStatus(resp.getList());
				}
			}
		}.execute();
	}

	private void initDatabase() {
		reservationDb = new ReservationStore<ReservationDbHelper>(this, new ReservationDbHelper(this));
	}

	@Override
	public int getLayoutId() {
		return R.layout.info_reservation;
	}

	@Override
	protected MapPoint getMapPoint() {
		return mapLocation;
	}

	@Override
	public String getPageName() {
		return getString(R.string.ga_page_view_reservation);
	}

	@Override
	public void onInitExtra(Bundle savedInstanceState) {
	}

	/**
	 * 0 shows the list, 1 shows the empty page with the button that starts a reservation.
	 */
	public void showPage(int childIndex) {
		viewFlipper.setDisplayedChild(childIndex);
	}
}
