/*
 * Shows the search settings layout, with no extras, listeners or other behavior of its own.
 */
package com.tortafen.ui.info;

import android.os.Bundle;

import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity;

public class UIInfoSearchSetting extends BaseActivity{

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
	}

	@Override
	public void readExtras(Bundle extras) { 
		
	}

	@Override
	public void setListeners() { 
		
	}

	@Override
	public int getLayoutId() {  
		return R.layout.info_poi_search_setting;
	}

	
}
