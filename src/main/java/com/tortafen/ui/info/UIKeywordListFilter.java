/*
 * Lists the main categories found in the current keyword results, with an "all" row first, and
 * applies the chosen one to the result list. Category names come from the MainCategory data file
 * read once in init, and icon codes come from a resource array. The result list screen supplies
 * the codes through setCategories before this screen is shown. A row click calls
 * UIKeywordList.setFilter with "00" for the first row or the picked category's two-character code,
 * then switches back to the list.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

import com.tortafen.R;
import com.tortafen.api.device.DeviceUtils;
import com.tortafen.jni.KwnEngine;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class UIKeywordListFilter extends UIControl {
	public static final String TAG = "UIKeywordListFilter";
	private static final String ENC_CHARSET = "BIG5";

	private String RAW_FILE_NAME;
	private CompositeButton btnHome, btnBack;
	private ListBox mFilterList;
	private ArrayList<ListItem> mArray;
	/**
	 * Two-character main category codes from the result list, in row order after the "all" row.
	 */
	private ArrayList<String> strCategories;
	private HashMap<String, String> categoryNames;
	private String[] categoryIcons;

	@Override
	protected void init() {
		RAW_FILE_NAME = DataDirectoryHelper.GetNaviKingDataPath()+"MainCategory";
		mArray = new ArrayList<ListItem>();
		btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mFilterList = (ListBox) view.findViewById(R.id.info_kw_filter_list);
		btnHome.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				returnToPrevious();
				
			}
		});
		mFilterList.initListData(mArray);
		mFilterList.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				UIKeywordList ctrl = (UIKeywordList) SceneManager.getController( R.layout.info_kw_list );
				// Row 0 is the "all" entry, so row p maps to strCategories entry p - 1.
				if( position==0 ){
					ctrl.setFilter("00");
				}else{
					ctrl.setFilter(strCategories.get(position-1).substring(0,2));	
				}
				SceneManager.setUIView( R.layout.info_kw_list );
			}
		});
		
		readRawData();
	}

	@Override
	protected void loadSubViews() {

	}

	@Override
	protected void onEnter() {
		super.onEnter();
		// Rows are rebuilt each time the screen is shown, from the list last passed in;
		// strCategories must already be set, which the result list's filter button does before
		// switching.
		setCategories(strCategories);
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {

	}
	
	/**
	 * Reads "key name" lines; any line with two or more space-separated parts keeps the first two,
	 * so extra tokens are dropped and empty lines are skipped.
	 */
	private void readRawData() {
		categoryIcons = activity.getResources().getStringArray(R.array.main_category_icon);
		categoryNames = new HashMap<String, String>();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(new File(RAW_FILE_NAME));
			BufferedReader br = new BufferedReader(new InputStreamReader(fis, ENC_CHARSET));
			String line;
			while( (line = br.readLine()) != null){
				String[] pairs = line.split(" ");
				if( pairs.length>=2 ){
					categoryNames.put(pairs[0], pairs[1]);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(activity, activity.getResources().getString(R.string.info_kw_file_not_found)+": "+RAW_FILE_NAME, Toast.LENGTH_SHORT).show();
			returnToPrevious();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(activity, activity.getResources().getString(R.string.info_kw_read_file_error), Toast.LENGTH_SHORT).show();
			categoryNames.clear();
			returnToPrevious();
		} finally {
			DeviceUtils.closeQuietly(fis);
		}
	}
	
	/**
	 * Row icons come from the resource array indexed by the category code minus one, e.g. "05"
	 * uses entry 4 and passes its first two characters to the engine. Each code must therefore
	 * parse as an integer within the array's range.
	 */
	public void setCategories(ArrayList<String> rc) {
		strCategories = rc;
		mArray.clear();
		mArray.add(new ListItem(R.drawable.icon_small_allcat_off, R.drawable.icon_small_allcat_off, activity.getResources().getString(R.string.info_kw_all_category)));		
		for (String tmp : strCategories) {
			ListItem item = new ListItem(categoryNames.get(tmp));
			item.setEngineBmp( KwnEngine.getEngineBmp( categoryIcons[ Integer.parseInt(tmp)-1 ].substring(0, 2) ) );
			mArray.add(item);
		}
		mFilterList.refreshListData(mArray);
	}
    
    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
    	Log.i("NaviKing", "" + this + ".onKeyPressed(), keyCode = " + keyCode);
        boolean processed = true;
        // Back acts like the back button when that button is shown and enabled, and is reported as
        // handled either way; other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (btnBack.isShown() && !btnBack.isDisabled()) {
				OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(btnBack);
				}
			}
        } else {
        	processed = super.onKeyPressed(keyCode, event);
        }
        return processed;
    }

}
