/*
 * Creates a new tag from a typed name and a set of existing favorites the user picks. setupTagList
 * loads all favorites and, only if there are any, adds a header holding the name field. It then
 * fills in their details, sorts them by the stored sort setting, and shows them as selectable
 * rows. Menu item 256 runs saveNewTag, which checks the name and that at least one favorite is
 * picked. addTagAsync then stores the tag on a background thread and, on success, returns
 * RESULT_OK, finishes and uploads local favorite data. Each favorite's rank is the value stored as
 * its id in the tag.
 */
package com.tortafen.ui.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.tortafen.model.FavoriteItem;
import com.tortafen.model.SearchResultItem;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity3;
import com.tortafen.ui.OptionMenuHelper;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.FavoriteHelper;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.adapter.FavTagSelectAdapter;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public class UIInfoFavTagAddNewTag extends BaseActivity3 {
	
	public final static boolean debug = DebugLog.DEBUG_MODE;
	private final static String logTag = DebugLog.favPrefix +"UIInfoFavTagAddNewTag";
	
	protected FavoriteHelper favManager;
	
	private FavTagSelectAdapter tagAdapter;
	/**
	 * After sorting, its order must match the adapter rows, because getSelectedRawIds indexes it
	 * by row position.
	 */
	private ArrayList<FavoriteItem> favItems;
	private ArrayList<SearchResultItem> selectableTags;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	
		setMenuItemId(256);
		
		initFavManager();
		setupTagList();
		// editText is set only when favorites exist, so both stay unset otherwise.
		searchEditText = editText;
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
	}
	
	@Override
	public void readSavedState(Bundle savedInstanceState) {}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (optionsMenu == null) optionsMenu = menu;
		OptionMenuHelper.populateMenu(menu, 256);		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		super.onOptionsItemSelected(item);
		
		hideSoftInput(editText);
		switch(item.getItemId()) {		
		case 256:
			saveNewTag();
			break;
			
		case android.R.id.home:
			finish();
			break;
		}
	
		return true;
	}
	
	ArrayList<Boolean> createInitialSelection() {

		// One false per favorite plus a leading false for the header row: 2 favorites give
		// [false,false,false].
		ArrayList<Boolean> selections = new ArrayList<Boolean>();

		for (int i = 0; i < favItems.size(); i++) {
			selections.add(false);
		}

		selections.add(0, false);
		
		return selections;
	}
	
	public void setupTagList() {
		
		favItems = FavoriteHelper.getInstance(this).getAllFavorites();
		
		logFavorites();
		
		// With no favorites there is no header, no adapter and no editText.
		if (hasItems(favItems)) {
			
			// create header view
			View headerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.listview_header_favtag_add_tag, null, false);
			editText = (EditText) headerView.findViewById(R.id.editText);
			// setMaxEms limits the field's width in ems, not its length; the 15-character limit is
			// checked in saveNewTag.
			editText.setMaxEms(15);
			editText.requestFocus();
			
			showKeyboard();

			if (listView.getHeaderViewsCount() < 1)
				listView.addHeaderView(headerView);

			// create adapter
			FavoriteHelper.fillFavoriteDetails(this, favItems);
			int sortMode = NaviSettings.getFavSortType(this);			
			// Sorting happens before toFavoriteItems so that the rows and favItems share one
			// order.
			FavoriteHelper.sortFavorites(favItems, sortMode);
			selectableTags = FavoriteHelper.toFavoriteItems(favItems);

			tagAdapter = new FavTagSelectAdapter(this, selectableTags, createInitialSelection());
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			listView.setAdapter(tagAdapter);
		}
	}
	
	void showKeyboard() {
		AppUtils.showKeyboard(UIInfoFavTagAddNewTag.this, editText);
	}
	
	private void logFavorites() {
		
		// Logs only in debug mode; the "raw id" label prints rank.
		if (DebugLog.DEBUG_MODE && favItems != null) {
			for (FavoriteItem fav : favItems) {
				DebugLog.logDebug(DebugLog.DEBUG_MODE, "FavoriteHelper", "name:"
						+ fav.name + ", raw id: " + fav.rank);
			}
		}
	}

	@Override
	public void setListeners() {
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}				
			public void onScrollStateChanged(AbsListView view, int scrollState) {hideKeyboard();}
			
		});
	}
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// The position counts the header row, which matches the leading slot in the
			// selections.
			boolean currentStatus = tagAdapter.getSelections().get(position);
			currentStatus = !currentStatus;
			
			tagAdapter.setSelected(position, currentStatus);
			tagAdapter.notifyDataSetChanged();
		}
		
	};
	
	public void hideKeyboard() {
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);			
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		applyConfiguration(this);
	}
	
	void saveNewTag() {
		
	    String tagName = editText.getText().toString();
	    
	    // The checks run in this order, empty, comma, over 15 characters, name already exists, and
	    // the first one that fails shows its toast: "a,b" stops at the comma check.
	    if (tagName != null && tagName.length() == 0) {
	    	
	    	Toast.makeText(this, R.string.toast_plz_input_tag_name, Toast.LENGTH_SHORT).show();
	    	return;
	    	
	    } else if (tagName != null && tagName.contains(",")) {
	    	
	    	Toast.makeText(this, R.string.not_allow_input_dot, Toast.LENGTH_SHORT).show();
	    	return;
	    	
	    } else if (tagName != null && tagName.length() > 15) {
	    	
	    	Toast.makeText(this, R.string.max_tag_name_not_over_fifth_words, Toast.LENGTH_SHORT).show();
	    	return;
	    	
	    } else if (favManager.hasTag(tagName)) {
	    	Toast.makeText(this, R.string.add_tag_already_exist, Toast.LENGTH_SHORT).show();
	    	return;
	    	
	    }
	    
	    ArrayList<String> selectedRawIdList = getSelectedRawIds();
	    
	    // At least one favorite must be picked.
	    if (selectedRawIdList.size() == 0) {
	    	
	    	Toast.makeText(this, R.string.selected_one_item_at_least, Toast.LENGTH_SHORT).show();
	    	return;
	    	
	    }

	    addTagAsync(tagName, selectedRawIdList);	    
	}
	
	void addTagAsync(final String tagName, final ArrayList<String> rawIds) {
		
		// Each call creates a new cached thread pool.
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {}
			
			@Override
			protected Boolean doInBackground(Void... params) {
				
				// The tag is both added and given its favorites under the same name and ids; the
				// result is true only when the row id is positive and the replace step succeeds.
				long rawId = favManager.addTagWithIds(tagName, rawIds);
				boolean rawIdSuccess = rawId > 0;
				boolean tagSuccess = favManager.replaceTagFavorites(tagName, rawIds);

				return rawIdSuccess && tagSuccess;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				
				// On failure the screen stays open for another try.
				if (result) {
					Toast.makeText(UIInfoFavTagAddNewTag.this, R.string.add_tag_success, Toast.LENGTH_SHORT).show();
					
					Intent data = new Intent();
					setResult(Activity.RESULT_OK, data);
					finish();
					
					// finish() does not end this method, so the upload still runs.
					MemberHelper.uploadLocalFavData(UIInfoFavTagAddNewTag.this, false);
					
				} else {
					Toast.makeText(UIInfoFavTagAddNewTag.this, R.string.add_tag_fail, Toast.LENGTH_SHORT).show();
				}
				
	    		
			}

		}.executeOnExecutor(Executors.newCachedThreadPool());
		
	}
	
	private ArrayList<String> getSelectedRawIds() {		

		ArrayList<String> selectedRawIdList = new ArrayList<String>();
		ArrayList<Boolean> selections = tagAdapter.getSelections();
		boolean adjusted = false;

		int size = selections.size();
		// When there is exactly one extra slot, it is dropped so flag i lines up with favItems i:
		// 3 favorites with [false,true,false,true] give [true,false,true], picking favorites 0 and
		// 2.
		if ((size - 1) == favItems.size()) {
			selections.remove(0);
			adjusted = true;
		}
		
		for (int i = 0; i < selections.size(); i++) {
			// rank is the value collected as the raw id.
			String rawId = String.valueOf(favItems.get(i).rank);
			// keep the raw ids of the selected favorites
			if (selections.get(i)) {
				selectedRawIdList.add(rawId);
			}

		}
		
		// Puts the leading slot back so the selection list regains its original length and header
		// slot.
		if (adjusted)
			selections.add(0, false);

		DebugLog.logDebug(debug, logTag, "selectedRawIdList.toString():" + selectedRawIdList.toString());
		
		return selectedRawIdList;
	}
	
	@Override
	protected void onDestroy() {
		hideSoftInput(editText);
		super.onDestroy();
	}

	@Override
	public int getLayoutId() {
		return R.layout.info_favtag_add_new_tag;
	}
}
