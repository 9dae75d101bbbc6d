/*
 * Shows the highway facilities page. bindViews binds the layout's list view, and onCreate runs
 * initData and then bindAdapter, which hands the adapter field to that list. The argument and
 * listener hooks do nothing here.
 */
package com.tortafen.ui.navi;

import android.os.Bundle;
import android.widget.ListView;

import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.adapter.RouteListAdapter;

public class UIHighwayFacilitiesList extends BaseActivity {

	ListView listView;
	final boolean enabled = true; 
	RouteListAdapter adapter;
	
	@Override
	public int getLayoutId() {
		return R.layout.highway_facilities_list;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		initData();
		bindAdapter();
		
	}
	
	@Override
	public String getPageName() {
		return getString(R.string.ga_page_highway_facilities);
	}
	
	private void bindAdapter() {
		// This is the only place the list gets an adapter, so the field must be set before
		// onCreate reaches this call.
		listView.setAdapter(adapter);
	}

	 
	@Override
	protected void readArguments(Bundle arguments) {
		
		
	}

	@Override
	public void bindViews() {
		listView = (ListView)findViewById(R.id.listViewTbt);
		
	}


	void initData() {
		
	}

	@Override
	public void setListeners() {
		
		
	}
	
}
