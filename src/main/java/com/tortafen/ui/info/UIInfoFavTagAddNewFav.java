/*
 * Saves a place or an existing favorite under a name the user can edit, and attaches it to any
 * tags the user picks. onCreate loads the tags, builds a list header holding the name field, and
 * fills the list with one selectable row per tag. The name field is filled from the favorite, or
 * else from a place detail built from the NDB_RESULT. Menu item 256 runs saveFavorite: it stores
 * the favorite, writes the chosen tag names into its tagsJson, adds its row id to each chosen tag,
 * and returns that id to the caller. The header's add control creates a tag and rebuilds the
 * header and adapter, and it sets tagChanged so that leaving through home clears empty tags.
 */
package com.tortafen.ui.info;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tortafen.model.FavoriteItem;
import com.tortafen.model.FavoriteTag;
import com.tortafen.model.PoiSearchResult;
import com.tortafen.model.SearchResultItem;
import com.tortafen.navi.PoiSearch;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity3;
import com.tortafen.ui.OptionMenuHelper;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.Callback;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.FavoriteHelper;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.adapter.FavTagSelectAdapter;
import com.tortafen.widget.KEditText;

import java.util.ArrayList;

import kr.co.evvovo.engine.struct.NDB_RESULT;

public class UIInfoFavTagAddNewFav extends BaseActivity3 {
	
	public final static boolean debug = DebugLog.DEBUG_MODE;
	private final static String logTag = DebugLog.favPrefix +"UIInfoFavTagEditFavData";
	
	/**
	 * Set only by initHeaderView when there is neither a name nor a favItem; addFavorite checks it
	 * before favItem, so once it is set the place path is taken.
	 */
	PoiSearchResult placeItem;
	FavoriteItem favItem;

	NDB_RESULT  ndbResult;
	
	protected FavoriteHelper favManager;
	
	
	private RelativeLayout selectTagLayout;
	private LinearLayout addNewTagLayout;
	private Button addNewTagButton;
	
	private LinearLayout addTagContainer;
	
	private FavTagSelectAdapter tagAdapter;
	private ArrayList<SearchResultItem> listItems;
	/**
	 * Tags from favManager.getTags(false); index i here lines up with selection flag i once the
	 * leading slot is dropped.
	 */
	ArrayList<FavoriteTag> tagItems;
	
	View headerView;
	
	/** Set to true when a new tag is created from this screen*/
	boolean tagChanged;
	/** the row id of current saved item*/
	private long rawId;
	
	/**
	 * Read only for the debug toast in addFavorite.
	 */
	private int addFavType;
	private boolean isFromFav;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Must run before loadCategories, which reads favManager.
		initFavManager();		
		setMenuItemId(256);
		
		// This order matters: loadCategories fills tagItems, and initHeaderView sets editText and
		// addTagContainer, all before setupList reads them.
		loadCategories();
		initHeaderView(null);
		setupList();		
		searchEditText = editText;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void readSavedState(Bundle savedInstanceState) {		
		boolean isSavedStateExisted = savedInstanceState != null;
		
		if (isSavedStateExisted) {			
			// The keys match the extras written by createIntent.
			favItem = savedInstanceState.getParcelable("FavItmeN3");
			ndbResult = savedInstanceState.getParcelable("ndbResult");
			addFavType = savedInstanceState.getInt("fav_add_fav_type");
			isFromFav = savedInstanceState.getBoolean("fav_is_from_fav");
		}
		
	}
	
	/**
	 * Builds the launch intent; each extra key must stay in step with readSavedState.
	 */
	public static Intent createIntent(Context context, NDB_RESULT n3result, FavoriteItem collecteData, int addFavType, boolean isFromFav) {
		
		Intent in = new Intent(context, UIInfoFavTagAddNewFav.class);
		in.putExtra("FavItmeN3", collecteData);
		in.putExtra("ndbResult", n3result);
		in.putExtra("fav_add_fav_type", addFavType);
		in.putExtra("fav_is_from_fav", isFromFav);
		
		return in;
		
	}

	@Override
	public void initFavManager() {
		favManager = FavoriteHelper.getInstance(this);
	}
	
	@Override
	public String getPageName() {
		return getString(R.string.ga_page_view_favorite_list);
	}
	
	@Override
	public void findViews() {
		super.findViews();
		
		addNewTagLayout = (LinearLayout) findViewById(R.id.layout_add_new_tag);
		selectTagLayout = (RelativeLayout) findViewById(R.id.layout_select_tag);
		addNewTagButton = (Button) findViewById(R.id.btn_add_new_tag_name);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (optionsMenu == null) optionsMenu = menu;
		// Adds item 256, which onOptionsItemSelected maps to saveFavorite.
		OptionMenuHelper.populateMenu(menu, 256);		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		super.onOptionsItemSelected(item);
		// The keyboard is hidden before either action runs.
		hideSoftInput(editText);
		
		switch(item.getItemId()) {
		
		case 256:
			
			saveFavorite();
			
			break;
			
		case android.R.id.home:
			cancelAndFinish();
			break;
		}
	
		return true;
	}
	
	public void cancelAndFinish() {
		
		// Tags created in onConfirm are added with an empty id list, and removeEmptyTags is called
		// only when such a tag was made here.
		if(tagChanged) {
			favManager.removeEmptyTags();
		} 
		
		finish();
		
	}
	
	/**
	 * Count the number of Tags been selected
	 * 
	 * @return Number of tags being selected
	 */
	public int countSelectedTags() {
		
		// Counts the true flags in the adapter's list, the leading slot included; with no adapter
		// the count is 0.
		int selected = 0;
		ArrayList<Boolean> selections = new ArrayList<Boolean>();
			
		if (tagAdapter != null) 
			selections = tagAdapter.getSelections();
		
		for (boolean isSelected : selections) {
			if (isSelected)
				selected++;
		}
		
		return selected;
	}
	
	public void saveFavorite() {
		
		String favoriteName = editText.getText().toString();
		
		if (!AppUtils.isValidString(favoriteName)) {
			
			Toast.makeText(this, R.string.not_allow_input_empty_fav_name, Toast.LENGTH_SHORT).show();
			return;
			
		} 
		 
		// More than 10 selected blocks the save, so 11 true flags shows the hint and nothing is
		// stored.
		if (countSelectedTags() > 10) {
			Toast.makeText(this, R.string.over_max_tag_size_hint, Toast.LENGTH_SHORT).show();
			return;
		}
					
		ArrayList<Boolean> selections = new ArrayList<Boolean>();
		
		if (tagAdapter != null) {
			selections = tagAdapter.getSelections();
			// drop the extra leading slot so positions match tagItems
			if ((selections.size() - 1) == tagItems.size()) {
				selections.remove(0); 
			}
		}
		
		// addFavorite sets rawId; only a positive id goes on to tagging and finishing, otherwise
		// the screen stays open.
		addFavorite(favoriteName);		
		
		if (rawId > 0) {
			// Reloads the stored record so that updateFavTags writes onto the saved favorite.
			favItem = favManager.getFavorite(rawId);
			updateFavTags(selections);
			updateCategoryTags(selections);
			finishWithResult();
		}
	}
	
	void addFavorite(String favoriteName) {
		
		if (placeItem != null) {
			// A new favorite is built from the place detail and the typed name.
			rawId = favManager.addFavoriteWithInfo(placeItem, favoriteName);
		} 
		else if (favItem != null) {			
			favItem.setName(favoriteName);
			rawId = favManager.saveFavorite(favItem);			
		} 
		else {
			
			// With neither a place nor a favorite, rawId is left unchanged and only a debug toast
			// appears.
			DebugLog.toastDebugText(this, debug, "TODO mAddedFavType:" + addFavType);
		}
		
		// The upload runs after every call, including calls where nothing was saved.
		MemberHelper.uploadLocalFavData(this, false);
		
	}
	
	void finishWithResult() {

		Intent data = new Intent();
		// The caller reads the saved row id under "fav_raw_id".
		data.putExtra("fav_raw_id", rawId);

		setResult(RESULT_OK, data);
		finish();
		
	}

	void updateFavTags(ArrayList<Boolean> selections) {
		
		// Joins the selected tag names with commas: flags [true,false,true] over tags A,B,C give
		// "A,C".
		ArrayList<String> selectedCateIds = getSelectedCategoryIds(selections);
		favItem.tagsJson = joinTags(selectedCateIds);
		favManager.updateFavoriteItem(rawId, favItem);
		
	}
	
	void updateCategoryTags(ArrayList<Boolean> selections) {
		
		// Loops over tagItems, so selections needs at least tagItems.size() entries, and flag i
		// belongs to tag i.
		for (int i = 0; i < tagItems.size(); i++) {
		
			ArrayList<String> tagIdList = tagItems.get(i).tagList;
			boolean isSelected = selections.get(i);
			
			tagIdList = addRawIdIfSelected(tagIdList, isSelected);
			
			// A tag whose id list is empty after the update is deleted, for example an unselected
			// tag that held no favorites.
			if (tagIdList != null && tagIdList.size() > 0) {
				// Stored in ArrayList.toString form, such as "[3, 7]".
				favManager.setTagFavoriteIds(tagItems.get(i).id, tagIdList.toString());
			} 
			else {
				favManager.deleteTag(tagItems.get(i).id);
			}
		}
		
	}
	
	/**
	 * Add current RawId to input tagId list if isSelected, otherwise list not modified
	 */
	public ArrayList<String> addRawIdIfSelected(ArrayList<String> tagIdList, boolean isSelected) {
		
		// Changes the given list in place and returns that same list.
		if (isSelected) {
			tagIdList.add(String.valueOf(rawId));
		}
		
		return tagIdList;
	}

	/**
	 * join tag id with comma
	 */
	public String joinTags(ArrayList<String> selectedCategories) {

		// Empty input gives ""; ["a","b"] gives "a,b".
		String tagIds = "";
		
		for (String tag : selectedCategories) {
			if (tagIds.length() == 0)
				tagIds = tagIds + tag;
			else
				tagIds = tagIds + "," + tag;
		}

		return tagIds;
	}
	
	/**
	 * Returns the tag values at every position marked true in the selections
	 */
	public ArrayList<String> getSelectedCategoryIds(ArrayList<Boolean> selections) {

		// Uses each tag's name, not its id; selections must not be longer than tagItems.
		ArrayList<String> tagNames = new ArrayList<String>();

		for (int i = 0; i < selections.size(); i++) {
			if (selections.get(i)) {
				tagNames.add(String.valueOf(tagItems.get(i).name));
			}
		}

		return tagNames;
	}	

	void loadCategories() {
		
		tagItems = favManager.getTags(false);

	}
	
	void initHeaderView(String name) {
		
		// Inflated with no parent; it is attached later through addHeaderView.
		headerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.listview_header_favtag_add_fav, null, false);
		
		ImageView button = (ImageView) headerView.findViewById(R.id.image_add_new_tag);
		button.setOnClickListener(addCategoryClickListener);
		
		editText = (KEditText) headerView.findViewById(R.id.editText);
		
		addTagContainer = (LinearLayout) headerView.findViewById(R.id.layout_add_tag);
		
		// Text is chosen in this order: the given name, then the favorite's name, then the name of
		// a place built from ndbResult.
		if (name != null) {
			editText.setText(name);
		} 
		else if (favItem != null) {
			editText.setText(favItem.name);			
		} 
		else {
			placeItem = PoiSearch.buildDetail(ndbResult);
			
			editText.setText(placeItem.name);
		}
		
		// The caret moves to the end and focus is requested only when the field has text.
		if (editText.getText().length() > 0) {
			editText.setSelection(editText.getText().length());
			editText.requestFocus();
		}
		
		// Guards against adding a second header; onConfirm removes the old header first, so the
		// rebuilt one is added.
		if (listView.getHeaderViewsCount() < 1)
			listView.addHeaderView(headerView);
	}
	
	public void setupList() {
		
		listItems = FavoriteHelper.toTagItems(this, tagItems);
		// The selection list is one longer than listItems because of the leading slot.
		tagAdapter = new FavTagSelectAdapter(this, listItems, createSelectionList());
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(tagAdapter);
		
		// With no tags, state 135 shows both layouts and the add-tag container is hidden;
		// otherwise state 134 shows the select layout and hides the add-button layout.
		if (tagItems.isEmpty()) {

			addTagContainer.setVisibility(View.INVISIBLE);			
			setViewState(135);
			
		} else {
			
			addTagContainer.setVisibility(View.VISIBLE);
			tagAdapter.notifyDataSetChanged();
			setViewState(134);
			
		}
		
	}

	ArrayList<Boolean> createSelectionList() {

		// One false per tag plus a leading false at index 0: 3 tags give 4 flags.
		ArrayList<Boolean> selections = new ArrayList<Boolean>();

		for (int i = 0; i < tagItems.size(); i++) {
			selections.add(false);
		}

		selections.add(0,false);
		
		return selections;
	}
	
	void selectFirstItem() {
		
		// Marks position 0 only when tags exist and an adapter is set.
		if (tagItems != null && tagItems.size() > 0) {
			if (tagAdapter != null) {
				tagAdapter.setSelected(0, true);
				tagAdapter.notifyDataSetChanged();
			}
		}

	}
	
	/**
	 * Shared by the header image and addNewTagButton.
	 */
	View.OnClickListener addCategoryClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			FavoriteHelper.showInputDialog(UIInfoFavTagAddNewFav.this, R.string.dialog_new_fav_cate_title, new Callback() {
				
				@Override
				public void onConfirm(String input) {
				
					// Stays empty, so the new tag starts with no favorites.
					ArrayList<String> selectedRawId = new ArrayList<String>();
					ArrayList<Boolean> selectedTagPos = new ArrayList<Boolean>();
					
					// The typed name is captured before the header is rebuilt, so the text
					// survives.
					String name = editText.getText().toString();
					
					if (tagAdapter != null) {
						selectedTagPos = tagAdapter.getSelections();
						// Inserts true at index 1 and shifts later flags: [false,true,false]
						// becomes [false,true,true,false]; index 1 exists because of the leading
						// slot.
						selectedTagPos.add(1, true);
					}
					
					tagChanged = true;
					favManager.addTagWithIds(input, selectedRawId);
					
					setViewState(134);
					// The old header must be removed first so that initHeaderView's count check
					// adds the new one.
					listView.removeHeaderView(headerView);
					initHeaderView(name);
					
					tagItems = favManager.getTags(false);
					listItems = FavoriteHelper.toTagItems(UIInfoFavTagAddNewFav.this, tagItems);
					
					// The list is non-empty whenever an adapter existed; otherwise a fresh adapter
					// gets its first item selected.
					if (selectedTagPos.size() > 0) {
						tagAdapter = new FavTagSelectAdapter(UIInfoFavTagAddNewFav.this, listItems, selectedTagPos);
					} else {
						tagAdapter = new FavTagSelectAdapter(UIInfoFavTagAddNewFav.this, listItems);
						selectFirstItem();
						tagAdapter.notifyDataSetChanged();
					}

					listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
					listView.setAdapter(tagAdapter);
					
				}
				
				@Override
				public void onCancel() {
					
				}
			});
			
		}
		
	};
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// The position counts the header row, which is why the selection lists hold a leading
			// slot at index 0.
			boolean currentStatus = tagAdapter.getSelections().get(position);

			currentStatus = !currentStatus;
			
			tagAdapter.setSelected(position, currentStatus);
			tagAdapter.notifyDataSetChanged();
			
		}
		
	};
	
	@Override
	public void setListeners() {
		
		listView.setOnItemClickListener(itemClickListener);
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}	
			
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any change in scroll state hides the keyboard.
				hideKeyboard();
			}
			
		});
		
		addNewTagButton.setOnClickListener(addCategoryClickListener);
		
	}
	public void hideKeyboard() {
		// Does nothing when no view has focus.
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}
	
	
	public void showSoftKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Focus is requested before showSoftInput so the view can receive input.
		view.requestFocus();		
		imm.showSoftInput(view, 0);		
	}
	
	public void setViewState(int state) {

		int selectTagViewVisibility;
		int addNewTagButtonVisibility;

		// 134 shows the select layout and hides the add-button layout but keeps its space; 135
		// shows both; any other value removes both with GONE.
		switch (state) {
		case 134:
			selectTagViewVisibility = View.VISIBLE;
			addNewTagButtonVisibility = View.INVISIBLE;
			break;
		case 135:
			selectTagViewVisibility = View.VISIBLE;
			addNewTagButtonVisibility = View.VISIBLE;
			break;
		default:
			selectTagViewVisibility = View.GONE;
			addNewTagButtonVisibility = View.GONE;
			break;
		}

		selectTagLayout.setVisibility(selectTagViewVisibility);
		addNewTagLayout.setVisibility(addNewTagButtonVisibility);

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		applyConfiguration(this);
	}
	
	@Override
	protected void onDestroy() {
		hideSoftInput(editText);
		super.onDestroy();
	}

	@Override
	public int getLayoutId() {
		return R.layout.info_favtag_add_fav_data;
	}
}
