/*
 * Lists the results of one group search, identified by the group index and count passed in the
 * intent, with the group name as the screen title. The search runs synchronously in onCreate. Each
 * result title gets a match range for the search keyword. Tapping a row opens UIInfoPOIInfo for
 * the result at that position.
 */
package com.tortafen.ui.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.tortafen.model.MatchRange;
import com.tortafen.model.SearchResultItem;
import com.tortafen.navi.PoiSearch;
import com.tortafen.naviking.std.R;
import com.tortafen.searchresult.ListItemFactory;
import com.tortafen.ui.BaseActivity3;
import com.tortafen.utility.ListUtils.PoiAdapter;

import java.util.ArrayList;

import kr.co.evvovo.engine.struct.NDB_RESULT;

public class UIInfoSearchByGroupId extends BaseActivity3{ 
	String groupName, searchKeyword; 
	
	int groupIdx, groupCount; 
	 
	ArrayList<NDB_RESULT> results; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		loadResults();
		setTitle(groupName);
	}
	 
	/**
	 * Runs on the main thread during onCreate, so results is set before any row can be tapped.
	 */
	public void loadResults() {
		results = PoiSearch.searchGroup(groupIdx, groupCount);
	
		ArrayList<SearchResultItem> searchResultItems = ListItemFactory.ResultListBuilder.buildItems(results);
		attachKeyword(searchResultItems);
		bindAdapter(searchResultItems);
	}

	/**
	 * Replaces each item's children with a single range built from its title and the keyword; a
	 * null keyword leaves the items untouched.
	 */
	void attachKeyword(ArrayList<SearchResultItem> items) {
		
		if(searchKeyword == null)
			return;
		
		for(SearchResultItem item : items){
			String title = item.getTitle();
			ArrayList<MatchRange> children = new ArrayList<MatchRange>();
			MatchRange range = new MatchRange(title, searchKeyword);
			children.add(range);
			item.setChildren(children);
		}
	}

	public void bindAdapter(ArrayList<SearchResultItem> resultItems) { 
		
		PoiAdapter adapter = new PoiAdapter(this, resultItems);
		listView.setAdapter(adapter);
	}  

	@Override
	public void readExtras(Bundle extras) { 
		if(extras != null){
			groupIdx = extras.getInt("mGroupIdx");
			groupCount = extras.getInt("mGroupCount");
			groupName = extras.getString("mGroupName");
			searchKeyword = extras.getString("mSearchKeywordName");
		} 
	}

	@Override
	public void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// Positions past the end of results are ignored rather than opening a screen.
					if(position < results.size()){
						NDB_RESULT ndbResult = results.get(position);
						
						Intent intent = BasePoiInfoActivity.IntentFactory.createNdbIntent(UIInfoSearchByGroupId.this, UIInfoPOIInfo.class, ndbResult); 
						
						startActivity(intent);
					}
			}
		});
	}
	

	/**
	 * Keys here must match those readExtras reads; a null keyword is stored as is and later makes
	 * attachKeyword return early.
	 */
	public static Intent createIntent(Activity context, 
			String groupName, int groupIdx, int groupCount, String searchKeyword) { 
		Intent intent = new Intent(context, UIInfoSearchByGroupId.class);
		
		intent.putExtra("mGroupName", groupName);
		intent.putExtra("mGroupIdx", groupIdx);
		intent.putExtra("mGroupCount", groupCount);
		intent.putExtra("mSearchKeywordName", searchKeyword);
		
		return intent;
	}

	@Override
	public int getLayoutId() { 
		return R.layout.info_search_by_groupid;
	} 
}
