/*
 * Base screen that lists city names in a grid and reports taps to subclasses. findViews supplies
 * the grid, onCreate sets its column count (three unless overridden), and each item click goes to
 * onCityPicked with the view, position and id.
 */
package com.tortafen.ui.info;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.adapter.StringArrayAdapter;

public abstract class CityFilterActivity extends BaseActivity {

	GridView gridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs gridView, so findViews must already have assigned it by this point.
		setupColumns();
	}

	@Override
	public int getLayoutResId() {
		return R.layout.info_city_filter;
	}

	@Override
	public void findViews() {
		super.findViews();
		gridView = (GridView) findViewById(R.id.gridViewCityFilter);
	}

	@Override
	public void bindListeners() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onCityPicked(view, position, id);
			}
		});
	}

	@Override
	public void restoreState(Bundle savedInstanceState) {

	}

	void setupColumns() {
		int columnCount = getColumnCount();
		gridView.setNumColumns(columnCount);
	}

	void setupAdapter() {
		String[] cityNames = getCityNames();
		// Multi-select stays off unless a subclass overrides allowsMultiSelect.
		StringArrayAdapter adapter = new StringArrayAdapter(this, cityNames,
				allowsMultiSelect());
		gridView.setAdapter(adapter);
	}

	boolean allowsMultiSelect() {
		return false;
	}

	int getColumnCount() {
		return 3;
	}

	public abstract void onCityPicked(View view, int position, long id);

	public abstract String[] getCityNames();
}
