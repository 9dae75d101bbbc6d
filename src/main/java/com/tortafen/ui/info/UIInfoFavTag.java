/*
 * Shows the user's saved favorites as a list, filtered either by a chosen tag or by text typed
 * into a search box in the list header, with empty-state, import and login prompts. onCreate
 * builds the views, clears any stored search text and starts a member sync whose callback
 * refreshes the screen. Most events end in refreshView, which runs reloadTags and
 * loadFavItemsForTag to fill favItems and then either rebuilds the adapter in refreshListView or
 * switches to the empty layout through setViewState. The state they share is selectedTagIndex,
 * where 0 means all favorites, and the search text kept in favDataManager through
 * setAddress/getAddress.
 */
package com.tortafen.ui.info;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.model.CouponResult2;
import com.tortafen.model.FavoriteItem;
import com.tortafen.model.FavoriteTag;
import com.tortafen.model.LocalkingMemberInfo;
import com.tortafen.model.MemberInfo;
import com.tortafen.model.OnFinishListener;
import com.tortafen.model.SearchResultItem;
import com.tortafen.navi.PoiSearch;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity3;
import com.tortafen.ui.OptionMenuHelper;
import com.tortafen.ui.login.UILoginMain;
import com.tortafen.utility.DataDirectory;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.DialogUtils;
import com.tortafen.utility.FavoriteHelper;
import com.tortafen.utility.FormatUtil;
import com.tortafen.utility.adapter.PoiAdapter;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.ProgressCallback;
import com.tortafen.utility.auther.AuthPolicy;
import com.tortafen.utility.favorite.FavoriteRealTimeManager;
import com.tortafen.widget.ConfirmDialog;
import com.tortafen.widget.KEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import kr.co.evvovo.engine.struct.NDB_RESULT;

public class UIInfoFavTag extends BaseActivity3 {

	/**
	 * Mirrors the global debug switch; it gates the debug logs and the debug toast shown when an
	 * empty tag is dropped.
	 */
	public static final boolean DEBUG = DebugLog.debugEnabled;
	private static final String TAG = DebugLog.favPrefix + "UIInfoFavTag";

	/**
	 * Holds the current search text via setAddress/getAddress; loadFavItemsForTag, getTagNames and
	 * getFavCountTitle all read it back from here.
	 */
	protected FavoriteHelper favDataManager;

	private Button downloadButton;

	private TextView downloadHintText;

	private RelativeLayout classifyGroup;
	private TextView classifyText;
	/**
	 * Holds the search box and the tag selector, added to the list once as its only header row.
	 */
	View headerView;
	/**
	 * Exactly one of these two footers is attached at a time: the update-time footer when items
	 * exist, the search-empty footer otherwise.
	 */
	View updateTimeFooter;
	View searchEmptyFooter;

	private LinearLayout bottomLastUpdateLayout;

	/**
	 * Null until the first refreshView; updateMenuState, syncFavNames and the item click listener
	 * check for null before reading it.
	 */
	private ArrayList<FavoriteItem> favItems;
	private PoiAdapter adapter;
	private ArrayList<SearchResultItem> adapterItems;

	private LinearLayout emptyLayout;

	/**
	 * First visible row to restore when the list is rebuilt; -1 or 0 mean no restore, because
	 * refreshListView only scrolls for values above 0.
	 */
	private int savedListPosition;
	private FrameLayout listContainer;

	/**
	 * Index into tags; 0 is treated as "all favorites" and is the only index under which the
	 * search text applies.
	 */
	private int selectedTagIndex;

	private HashMap<String, CouponResult2.CouponInfo> searchMap;
	private LinearLayout searchEmptyLayout;
	private TextView lastUpdateTimeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initManager();

		// Starts at -1 so the first rebuilds do not scroll; it becomes a real position only after
		// an item is tapped.
		savedListPosition = -1;
		selectedTagIndex = 0;

		initViews();

		// Clears any address stored in the helper before the first load, so the list starts
		// unfiltered.
		clearSearchText();

		// Must run before the sync below, because the sync callback calls refreshView, which adds
		// headerView and writes to classifyText.
		initHeaderAndFooter();

		applyAuthMenu();

		// syncListener.onStart refreshes the list, names and update time once the sync begins.
		MemberHelper.syncFavWithCallback(this, 5, syncListener);

		updateLastUpdateTime();

		focusList();
	}

	/**
	 * Picks the same menu type (258 or 257) that onCreateOptionsMenu populates, both keyed on
	 * AuthPolicy.
	 */
	void applyAuthMenu() {
		// 258: tag menu, 257: plain favorite menu
		if (AuthPolicy.isEnabled()) {
			setMenuType(258);
		} else {
			setMenuType(257);
		}

	}

	@Override
	public void initManager() {
		favDataManager = FavoriteHelper.getInstance(this);
	}

	void clearSearchText() {
		favDataManager.setAddress("");
	}

	void focusList() {
		if (listView != null) {
			listView.requestFocus();
		}
	}

	/**
	 * The local string shadows the field of the same name; the view is written only if findViews
	 * found it.
	 */
	void updateLastUpdateTime() {
		String lastUpdateTimeText = getLastUpdateTimeText();
		if (this.lastUpdateTimeText != null) {
			this.lastUpdateTimeText.setText(lastUpdateTimeText);
		}
	}

	/**
	 * Falls back through three sources: server sync time, then local update time, then the
	 * modification time of favorites.db. If all are zero and the file is missing, 0 is formatted.
	 */
	String getLastUpdateTimeText() {

		long syncTime = FavoriteHelper.SyncTimeHelper.getSyncTime();
		long localUpdateTime = FavoriteHelper.SyncTimeHelper.getLocalUpdateTime();
		if (syncTime == 0) {
			syncTime = localUpdateTime;
		}
		if (syncTime == 0 && localUpdateTime == 0) {
			File favFile =
					new File(DataDirectoryHelper.getUserDataFolderPath(this) + "favorites.db");
			if (favFile.exists()) {
				long lastModified = favFile.lastModified();
				// File times are in milliseconds while the sync times are in seconds, so e.g. 5000
				// ms becomes 5.
				syncTime = lastModified / 1000;
			}
		}

		return getString(R.string.sync_server_favorite_time, FormatUtil.formatDateTimeTaipei(syncTime));
	}

	@Override
	public String getAnalyticsPageName() {
		return getString(R.string.ga_page_view_favorite_list);
	}

	@Override
	public int getLayoutResId() {
		return R.layout.info_favtag;
	}

	@Override
	public void findViews() {
		super.findViews();

		listContainer = (FrameLayout) findViewById(R.id.linearlayout_fav_list);
		emptyLayout = (LinearLayout) findViewById(R.id.linearlayout_fav_empty);
		searchEmptyLayout = (LinearLayout) findViewById(R.id.linearlayout_fav_search_empty);

		bottomLastUpdateLayout = (LinearLayout) findViewById(R.id.linearlayout_bottom_lastUpdateTime);

		downloadButton = (Button) findViewById(R.id.btn_download_fav);
		downloadHintText = (TextView) findViewById(R.id.donwloadFavHint);

		lastUpdateTimeText = (TextView) findViewById(R.id.linearlayout_fav_bottom_lastUpdateTime);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Keeps the first menu instance so updateMenuState can change its items later.
		if (optionsMenu == null)
			optionsMenu = menu;

		if (AuthPolicy.isEnabled()) {
			OptionMenuHelper.populateMenu(menu, 258);
		} else {
			OptionMenuHelper.populateMenu(menu, 257);
		}

		updateMenuState();
		return true;
	}

	/**
	 * Disables every menu item when the current list is empty and enables them otherwise. Icons
	 * are swapped to their disabled variants only when the menu has exactly three items; other
	 * counts keep their icons. It does nothing before the first load, when favItems is null.
	 */
	private void updateMenuState() {
		if (optionsMenu == null) {
			return;
		}

		if (favItems == null) {
			return;
		}

		boolean isEnabled = favItems.size() > 0;

		for (int i = 0; i < optionsMenu.size(); i++) {
			final MenuItem item = optionsMenu.getItem(i);
			item.setEnabled(isEnabled);
		}

		if (optionsMenu.size() == 3) {
			if (isEnabled) {
				optionsMenu.getItem(0).setIcon(R.drawable.head_icon_sort);
				optionsMenu.getItem(1).setIcon(R.drawable.head_icon_edit);
				optionsMenu.getItem(2).setIcon(R.drawable.head_icon_add);
			} else {
				optionsMenu.getItem(0).setIcon(R.drawable.head_icon_sort_disable);
				optionsMenu.getItem(1).setIcon(R.drawable.head_icon_edit_disable);
				optionsMenu.getItem(2).setIcon(R.drawable.head_icon_add_disable);
			}
		}
	}

	/**
	 * Requests extra data for the ubCode of each item currently shown, so under a tag or a search
	 * only those items are sent; it sends nothing when the list is null or empty.
	 */
	private void syncFavNames() {
		ArrayList<String> ubcodes = new ArrayList<>();

		if (favItems != null && favItems.size() > 0) {
			for (FavoriteItem i : favItems) {
				ubcodes.add(i.ubCode);
			}

			downloadFavorites(ubcodes);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// Closes the keyboard before any menu action opens a dialog or another screen.
		hideKeyboard();
		switch (item.getItemId()) {
			case 258:
				startActivity(new Intent(UIInfoFavTag.this, UIInfoFavTagAddNewTag.class));
				break;

			case 257:
				openFavManager();
				break;

			case 259: // sorting
				// The sort type is captured before the dialog opens. The first listener stores
				// each choice at once, the second rebuilds the list with the stored type, and the
				// third writes the captured value back, so backing out leaves the setting
				// unchanged.
				final int BEFORE_SORTING_TYPE = NaviSettings.getFavSortType(this);
				DialogUtils.showSortDialog(this, BEFORE_SORTING_TYPE, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						NaviSettings.setFavSortType(UIInfoFavTag.this, which);
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						refreshView();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						NaviSettings.setFavSortType(UIInfoFavTag.this, BEFORE_SORTING_TYPE);
					}
				});
				break;

		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads first so that syncFavNames below reads the freshly loaded favItems.
		refreshView();

		syncFavNames();
	}

	/**
	 * For a real tag this gives its name and the size of its tagList. For index 0 it uses
	 * favItems.size(), which during a search is the match count; e.g. 3 matches give the
	 * searched-result label with 3.
	 */
	public String getFavCountTitle() {
		String tagName = tags.get(selectedTagIndex).name;
		String count = tags.get(selectedTagIndex).tagList.size() + "";
		if (selectedTagIndex == 0) {
			boolean isEmptyAddress = (favDataManager.getAddress() == null || favDataManager.getAddress().length() == 0);
			if (!isEmptyAddress) {
				tagName = getString(R.string.searched_result);
			}

			count = favItems.size() + "";
		}

		return getString(R.string.fav_count, tagName, count);
	}

	/**
	 * Runs inside loadFavItemsForTag and calls refreshView again with index 0. Index 0 never leads
	 * back here, so the nesting stops after one level, and the outer refreshView then continues
	 * with the all-favorites list.
	 */
	void onEmptyTagRemoved() {
		favDataManager.removeUnusedTags();
		selectedTagIndex = 0;
		refreshView();
		DebugLog.toastDebug(this, DEBUG, R.string.not_found_fav_data_in_the_tag_remove_the_tah);
	}

	/**
	 * Index 0 loads all favorites, or the search matches when an address is stored. Any other
	 * index loads the favorites listed in that tag's tagList, and an empty result drops unused
	 * tags and falls back to index 0.
	 */
	void loadFavItemsForTag() {
		boolean isCurrentConditionIsAllFavorites = (selectedTagIndex == 0);
		if (isCurrentConditionIsAllFavorites) {
			boolean address = (favDataManager.getAddress() == null || favDataManager.getAddress().length() == 0);
			if (address) {
				favItems = favDataManager.getAllFavorites();
			} else {
				favItems = favDataManager.searchFavorites(favDataManager.getAddress());
			}
		} else {// other tags
			favItems = favDataManager.getFavoritesByIds(tags.get(selectedTagIndex).tagList);
			if (favItems.size() == 0) {
				onEmptyTagRemoved();
				return;
			}
		}

		// Sorted here and again in refreshListView, after fillFavoriteDetails has filled in the
		// item details.
		FavoriteHelper.sortFavorites(favItems, NaviSettings.getFavSortType(this));
	}

	ArrayList<FavoriteTag> tags;

	/**
	 * Clamps the index when tags shrank, e.g. index 3 with only 2 tags resets to 0.
	 */
	void reloadTags() {
		tags = favDataManager.getTags(true);

		if (selectedTagIndex >= tags.size()) {
			selectedTagIndex = 0;
		}

		loadFavItemsForTag();

		logFavItems();
	}

	/**
	 * Fills item details, sorts, converts favItems into adapter rows and sets a new adapter on
	 * each call. It then updates the tag title and swaps the footer to match the item count.
	 */
	void refreshListView() {
		FavoriteHelper.fillFavoriteDetails(this, favItems);
		FavoriteHelper.sortFavorites(favItems, NaviSettings.getFavSortType(this));

		if (searchMap == null) {
			adapterItems = FavoriteHelper.toFavoriteItems(favItems);
		} else {
			adapterItems = FavoriteHelper.toFavoriteItemsWithInfo(favItems, searchMap);
		}

		// Adds the header only once; adding it on every rebuild would stack duplicate header rows.
		if (listView.getHeaderViewsCount() < 1) {
			listView.addHeaderView(headerView);
		}

		adapter = new PoiAdapter(UIInfoFavTag.this, adapterItems);
		listView.setAdapter(adapter);

		if (AuthPolicy.isEnabled()) {
			classifyText.setText(getFavCountTitle());
			classifyGroup.setVisibility(View.VISIBLE);
		} else {
			classifyGroup.setVisibility(View.GONE);
		}

		// One footer is removed before the other is added, so the getFooterViewsCount check keeps
		// the list at a single footer.
		if (favItems.size() == 0) {
			listView.removeFooterView(updateTimeFooter);
			if (listView != null && listView.getFooterViewsCount() == 0) listView.addFooterView(searchEmptyFooter);
		} else {
			listView.removeFooterView(searchEmptyFooter);
			if (listView.getFooterViewsCount() == 0) listView.addFooterView(updateTimeFooter);
		}

		// Restores the scroll only when the position is still in range; e.g. saved 12 with 10 rows
		// is skipped.
		if (savedListPosition > 0 && adapterItems != null && adapterItems.size() > savedListPosition) {
			listView.setSelectionFromTop(savedListPosition, 0);
		}
	}

	/**
	 * There are three outcomes. With no items under index 0 and no search, the empty layout (131)
	 * is shown, which may offer an import. With no items under a tag or a search, the list is
	 * rebuilt with the search-empty footer and the view state is left as it was. When items exist,
	 * the list is rebuilt and shown (130).
	 */
	public void refreshView() {
		reloadTags();

		updateMenuState();
		if (!hasItems(favItems)) {
			final boolean isEmptyAddress =
					(favDataManager.getAddress() == null || favDataManager.getAddress().length() == 0);

			if (selectedTagIndex == 0 && isEmptyAddress) {
				setViewState(131);
			} else {
				refreshListView();
			}

		} else {
			refreshListView();
			setViewState(130);
		}
	}

	private void logFavItems() {
		if (DebugLog.debugEnabled && favItems != null) {
			for (FavoriteItem i : favItems) {
				DebugLog.logDebug(
						DebugLog.debugEnabled, "FavoriteHelper", "name:" + i.name + ", raw id: " + i.rank);
			}
		}
	}

	@Override
	public void setListeners() {

		listView.setOnItemClickListener(itemClickListener);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll state change hides the keyboard, so it never covers rows while the
				// user scrolls.
				hideKeyboard();
			}

			@Override
			public void onScroll(
					AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

	}

	/**
	 * Clearing the text also fires afterTextChanged, which refreshes; the extra refresh below runs
	 * with the index reset to 0. It returns false so the EditText still handles the touch itself.
	 */
	boolean onSearchEditTouch(MotionEvent event) {
		if (KEditText.isClearIconTouched(searchEditText, event)) {
			clearSearchInput();
			selectedTagIndex = 0;
			refreshView();
		}

		showSoftKeyboard(searchEditText);

		return false;
	}

	void clearSearchInput() {
		searchEditText.getEditableText().clear();
	}

	/**
	 * Opens the login screen only when neither member profile has a valid id; otherwise the tap
	 * does nothing.
	 */
	public void onBtnDownloadFav(View view) {
		LocalkingMemberInfo localkingMemberInfo = NaviSettings.UserProfile.getLocalkingMember(this);
		MemberInfo memberInfo = NaviSettings.UserProfile.getFacebookMember(this);
		if (!AppUtils.isValidString(localkingMemberInfo.getId())
				&& !AppUtils.isValidString(memberInfo.getIdText())) {
			startActivity(createLoginIntent());
		}
	}

	public static Intent createStartIntent(final Context context) {
		final Intent intent = new Intent(context, UIInfoFavTag.class);
		// CLEAR_TOP brings an existing instance of this screen forward and finishes the activities
		// above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	private Intent createLoginIntent() {
		return UILoginMain.createLoginIntent(this, 7);
	}

	public void hideKeyboard() {
		if (getCurrentFocus() != null) {
			InputMethodManager inputManager =
					(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	public void showSoftKeyboard(View focusView) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		focusView.requestFocus();
		imm.showSoftInput(focusView, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * With more than one tag this offers a choice between them. With only the first entry it shows
	 * the dialog that offers to start using tags.
	 */
	View.OnClickListener classifyClickListener =
			new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String[] tagNames = getTagNames();
					int selectedItem = selectedTagIndex;
					if (tags.size() > 1) {
						DialogUtils.showSingleChoiceDialog(
								UIInfoFavTag.this, selectedItem, tagNames, tagSelectListener);
					} else {
						DialogUtils.showStartUseTagDialog(
								UIInfoFavTag.this, selectedItem, tagNames, addTagDialogListener);
					}
				}
			};

	/**
	 * Builds labels of the form "name (count)", e.g. a tag with 4 ids gives "Work (4)". Entry 0
	 * recounts from the helper, using the search matches when a search text is stored.
	 */
	String[] getTagNames() {
		String[] tagNames = new String[tags.size()];

		for (int i = 0; i < tags.size(); i++) {
			if (i == 0) {
				boolean isEmptyAddress =
						(favDataManager.getAddress() == null || favDataManager.getAddress().length() == 0);
				if (isEmptyAddress) {
					tagNames[i] = tags.get(i).name + " (" + favDataManager.getAllFavorites().size() + ")";
				} else {
					tagNames[i] =
							getString(R.string.searched_result)
									+ " ("
									+ favDataManager.searchFavorites(favDataManager.getAddress()).size()
									+ ")";
				}
			} else {
				tagNames[i] = tags.get(i).name + " (" + tags.get(i).tagList.size() + ")";
			}
		}

		return tagNames;
	}

	/**
	 * Choice 0 keeps the current view; any other choice opens the add-tag screen for result 6516,
	 * which onActivityResult handles.
	 */
	DialogInterface.OnClickListener addTagDialogListener =
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case 0: // keep use all favorites
							break;

						default: // add new tag
							Intent intent = new Intent(UIInfoFavTag.this, UIInfoFavTagAddNewTag.class);
							startActivityForResult(intent, 6516);
							break;
					}

					dialog.dismiss();
				}
			};

	/**
	 * setText("") fires the text watcher, which refreshes once with the old index. The index is
	 * then set and the list refreshed again from the top.
	 */
	DialogInterface.OnClickListener tagSelectListener =
			new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					clearSearchText();
					searchEditText.setText("");
					selectedTagIndex = which;

					savedListPosition = 0;
					refreshView();

					dialog.dismiss();
				}
			};

	AdapterView.OnItemClickListener itemClickListener =
			new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					hideKeyboard();
					// Rejects the header rows and the footer row, which sits one past the last
					// item at position size+1. A null favItems means no list has been loaded yet.
					if (favItems == null || position > favItems.size()
							|| position < listView.getHeaderViewsCount()) {
						DebugLog.logDebug(DEBUG, TAG, "click foot view");
						return;
					}

					// Remembered so the list returns to this scroll position when it is rebuilt on
					// resume.
					savedListPosition = listView.getFirstVisiblePosition();
					final int headerViewsCount = listView.getHeaderViewsCount();
					// Converts a list position to a favItems index; with 1 header, position 3 maps
					// to item 2.
					final FavoriteItem item = favItems.get(position - headerViewsCount);

					if (item == null) {
						return;
					}

					// The change to flag is written back through the helper before the item is
					// opened.
					item.flag++;

					if (DebugHelper.isDebugEnabled()) {
						DebugLog.logDebug(DEBUG, TAG, "favItem:" + item.flag);
					}

					FavoriteHelper.getInstance(UIInfoFavTag.this).updateFavorite(item);

					openFavItem(item);
				}
			};

	/**
	 * Point types 5, 6, 13, 10 and 9, and items with an empty ubCode, go straight to the simple
	 * info screen. Others are looked up by ubCode and the first result opens the POI screen. With
	 * no result, the simple screen opens only if lat and lon are both non-zero; otherwise nothing
	 * opens.
	 */
	private void openFavItem(FavoriteItem favItem) {

		if (favItem.pointType != 5
				&& favItem.pointType != 6
				&& favItem.pointType != 13
				&& favItem.pointType != 10
				&& favItem.pointType != 9
				&& favItem.ubCode.length() != 0) {
			ArrayList<NDB_RESULT> poiData = PoiSearch.searchByName(favItem.ubCode);
			if (poiData != null && poiData.size() > 0) {
				startActivity(
						BasePoiInfoActivity.IntentFactory.createFavoriteIntent(
								this, UIInfoPOIInfo.class, poiData.get(0), favItem.name));
			} else if (favItem.lat != 0 && favItem.lon != 0) {
				openFavSimpleInfo(favItem);
			}
		} else {
			openFavSimpleInfo(favItem);
		}
	}

	FavoriteRealTimeManager.SyncListener downloadCallback =
			new FavoriteRealTimeManager.SyncListener() {
			};

	void downloadFavorites(ArrayList<String> ubcodes) {
		// Shows a toast and skips the request when there is no connection.
		if (!AppUtils.checkNetwork(this)) {
			Toast.makeText(this, R.string.not_connect_internet, Toast.LENGTH_SHORT).show();
			return;
		}

		FavoriteRealTimeManager.getInstance().syncExtraData(this, ubcodes, downloadCallback);
	}

	private void openFavSimpleInfo(FavoriteItem favItem) {
		Intent it = new Intent(this, UIInfoFavSimpleInfo.class);
		// The extra key is read as it stands by the receiving screen.
		it.putExtra("FavItmeN3", favItem);
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(it);
	}

	private void openFavManager() {

		// Index 0 opens the general manager; a tag passes its id, name and id list to the tag
		// manager.
		if (selectedTagIndex == 0) {
			startActivity(new Intent(this, UIInfoFavManager.class));
		} else {
			startActivity(
					UIInfoFavTagManager.createIntent(
							this,
							tags.get(selectedTagIndex).id,
							tags.get(selectedTagIndex).name,
							tags.get(selectedTagIndex).tagList));
		}
	}

	/**
	 * 130 shows the list, 131 shows the empty layout and may offer an import, and any other value
	 * hides both. Every case then updates the download views.
	 */
	public void setViewState(int viewState) {
		int list_visibility;
		int empty_visibility;

		switch (viewState) {
			case 130: // list has data
				list_visibility = View.VISIBLE;
				empty_visibility = View.GONE;
				break;
			case 131: // no favorites at all
				showDownloadDialogIfNeeded();
				list_visibility = View.GONE;
				empty_visibility = View.VISIBLE;
				break;
			default:
				list_visibility = View.GONE;
				empty_visibility = View.GONE;
				break;
		}

		emptyLayout.setVisibility(empty_visibility);
		listContainer.setVisibility(list_visibility);

		updateDownloadViews();
	}

	/**
	 * Members see the last-update bar; everyone else sees the download hint and button instead.
	 */
	void updateDownloadViews() {
		boolean isMember = MemberHelper.isMember(this);

		if (isMember) {
			downloadHintText.setVisibility(View.GONE);
			downloadButton.setVisibility(View.GONE);
			bottomLastUpdateLayout.setVisibility(View.VISIBLE);
		} else {
			downloadHintText.setVisibility(View.VISIBLE);
			downloadButton.setVisibility(View.VISIBLE);
			bottomLastUpdateLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		applyConfiguration(this);
	}

	void initHeaderAndFooter() {
		// ListView header
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		headerView = inflater.inflate(R.layout.listview_header_favtag_3d, null, false);
		classifyGroup = (RelativeLayout) headerView.findViewById(R.id.classify_group);
		classifyText = (TextView) headerView.findViewById(R.id.classify_text);
		classifyGroup.setOnClickListener(classifyClickListener);

		headerView = inflater.inflate(R.layout.listview_header_favtag_3d, null, false);
		classifyGroup = (RelativeLayout) headerView.findViewById(R.id.classify_group);
		classifyText = (TextView) headerView.findViewById(R.id.classify_text);

		classifyGroup.setOnClickListener(classifyClickListener);

		if (AuthPolicy.isEnabled()) {
			classifyGroup.setVisibility(View.VISIBLE);
		} else {
			classifyGroup.setVisibility(View.GONE);
		}

		// The search box lives inside the list header, so it scrolls with the list rows.
		this.searchEditText = (KEditText) headerView.findViewById(R.id.editText);

		this.searchEditText.addTextChangedListener(
				new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Each edit stores the text as the search term. Non-empty text forces
						// index 0, because searches only run over all favorites.
						favDataManager.setAddress(s.toString());

						if (s.length() > 0) {
							selectedTagIndex = 0;
							KEditText.showClearIcon(UIInfoFavTag.this, searchEditText);
							refreshView();
						} else {
							KEditText.hideClearIcon(UIInfoFavTag.this, searchEditText);
							refreshView();
						}

						// Keeps focus in the box after refreshView sets a new adapter.
						searchEditText.requestFocus();
					}
				});

		this.searchEditText.setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return onSearchEditTouch(event);
					}
				});

		// ListView footer
		LayoutInflater footerInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Both footers are inflated once here and reused; refreshListView attaches one or the
		// other.
		updateTimeFooter = footerInflater.inflate(R.layout.fav_listview_footer_update_time, null, false);
		searchEmptyFooter = footerInflater.inflate(R.layout.listview_footer_search_empty, null, false);
	}

	/**
	 * Static, so once an import finishes the dialog is not offered again by any instance of this
	 * screen while the process lives.
	 */
	private static boolean loadDialogShown;
	private ConfirmDialog loadDialog;

	/**
	 * Offers the import only to non-members, when a favorite directory is found and no import has
	 * finished yet.
	 */
	public void showDownloadDialogIfNeeded() {
		if (MemberHelper.isMember(this)) {
			return;
		}

		boolean isN3FileExist = DataDirectory.findFavoriteDirectory(this);
		if (isN3FileExist && !loadDialogShown) {
			showLoadDialog();
		}
	}

	public void showLoadDialog() {

		OnFinishListener onFinish =
				new OnFinishListener() {

					@Override
					public void onFinished() {
						// Set only after the import finishes; cancelling leaves it false, so the
						// dialog can be offered again.
						loadDialogShown = true;
						refreshView();

						// After the import, the local update time is stamped and the imported data
						// is uploaded.
						FavoriteHelper.SyncTimeHelper.updateLocalUpdateTime();
						MemberHelper.uploadLocalFavData(UIInfoFavTag.this, false);
					}
				};

		DialogInterface.OnClickListener onConfirm =
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						FavoriteHelper.syncFavoriteData(UIInfoFavTag.this, onFinish);
					}
				};

		DialogInterface.OnClickListener onCancel =
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				};

		// Created at most once per activity instance, so later calls do nothing. It cannot be
		// dismissed with the back key.
		if (loadDialog == null) {
			String source = DataDirectory.getFavoriteDirectory(this);

			String title = getString(R.string.load_n3_favorite_data_title);
			String msg = getString(R.string.load_n3_favorite_data_msg, source);

			loadDialog = new ConfirmDialog(this, msg, onConfirm, onCancel);
			loadDialog.setTitle(title);
			loadDialog.setCancelable(false);
			loadDialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Code 6516 comes from addTagDialogListener; on success the search, scroll and tag are
		// reset to show all favorites.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 6516: // add new tag
					DebugHelper.logDebug(TAG, "onActivityResult REQUEST_CODE_ADD_NEW_TAG");
					clearSearchText();
					searchEditText.setText("");
					savedListPosition = 0;
					selectedTagIndex = 0;
					refreshView();
					break;
			}
		}
	}

	/**
	 * onStart refreshes the list, ubCode names and update time. onProgress hands each step to
	 * FavoriteHelper.syncWithProgress and passes this same listener again, so later steps come
	 * back here.
	 */
	ProgressCallback syncListener =
			new ProgressCallback() {

				@Override
				public void onStart() {
					refreshView();
					syncFavNames();
					updateLastUpdateTime();

					focusList();
				}

				@Override
				public void onProgress(long syncTime, int resultState) {
					FavoriteHelper.syncWithProgress(UIInfoFavTag.this, syncTime, resultState, syncListener);
				}

				@Override
				public void onFinish() {
				}
			};
}
