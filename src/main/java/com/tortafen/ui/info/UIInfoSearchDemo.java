/*
 * Shows a help screen for POI search or the other search mode, chosen by the search_is_poi extra,
 * and hides the demo image of the mode not in use. Pressing start stores false as the first-time
 * setting for that mode and opens the search screen for the same mode.
 */
package com.tortafen.ui.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.tortafen.utility.AppUtils;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.NaviSettings;

public class UIInfoSearchDemo extends BaseActivity {
	
	Button startButton;
	ImageView demoImage1, demoImage2;
	boolean searchIsPoi;

	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		
		AppUtils.adjustSoftInputMode(this); 
		updateDemoVisibility();
	}
	
	private void updateDemoVisibility() {
		// POI mode keeps demoImage1 visible; the other mode keeps demoImage2.
		if(searchIsPoi) {
			demoImage2.setVisibility(View.GONE);
		}
		else { 
			demoImage1.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void initViews() {
		super.initViews();
		
		startButton = (Button)findViewById(R.id.btn_start);
		
		demoImage1 = (ImageView)findViewById(R.id.imgDemo01);
		demoImage2 = (ImageView)findViewById(R.id.imgDemo02);
	}

	@Override
	public void setListeners() {
		startButton.setOnClickListener(startClickListener);
	} 
	
	public void startSearchDemo() {
		NaviSettings.setFirstTimeUseSearch(this, searchIsPoi, false);
	}
	
	View.OnClickListener startClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) { 
			startSearchDemo();
			
			Intent searchIntent = UiInfoPoiSearch.createSearchIntent(UIInfoSearchDemo.this, searchIsPoi);
			startActivity(searchIntent); 
		}
	};

	@Override
	public void readExtras(Bundle extras) { 
		searchIsPoi = extras.getBoolean("search_is_poi");
	}

	@Override
	public int getLayoutId() { 
		return R.layout.info_search_help_01;
	}
	
	
}
