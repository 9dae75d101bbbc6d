/*
 * Shows the main-category filter choices for the phone result list and applies the one chosen.
 * init reads code-to-name pairs from the MainCategory file (BIG5, one space-separated code and
 * name per line) and icon names from a resource array. setCategories turns a list of two-character
 * codes into rows, with an "all categories" row first. The result list calls it before showing
 * this screen, and onEnter calls it again. A click passes "00" or the chosen code to
 * UIPhoneResultList.setFilter and switches back to that list.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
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

public class UIPhoneResultListFilter extends UIControl{
	private static final String TAG = "UIPhoneResultListFilter";
	private static final String ENC_CHARSET = "BIG5";
	private String RAW_FILE_NAME;
	private CompositeButton btnHome, btnBack;
	private ListBox mFilterList;
	private ArrayList<ListItem> mArray;
	private ArrayList<String> strCategories;
	private String[] categoryIcons;
	/**
	 * Maps a two-character main category code to its display name, filled once in init from the
	 * data file.
	 */
	private HashMap<String,String> categoryNames;

	@Override
	protected void init() {
		Log.v(TAG," init");

		RAW_FILE_NAME = DataDirectoryHelper.GetNaviKingDataPath() + "MainCategory";

		mArray = new ArrayList<ListItem>();
		btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mFilterList = (ListBox) view.findViewById(R.id.info_phone_result_filter_list);

		btnHome.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);	
			}});

		btnBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				returnToPrevious();			
			}

		});

		mFilterList.initListData(mArray);
		mFilterList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				UIPhoneResultList ctrl = (UIPhoneResultList) SceneManager.getController(R.layout.info_phone_result_list);

				// Row 0 is the "all categories" row, so data rows are shifted by one; "00" is the
				// value setFilter treats as keeping every result.
				if(position == 0)
				{				
					ctrl.setFilter("00");
				}
				else
				{
					ctrl.setFilter(strCategories.get(position - 1));
				}

				SceneManager.setUIView(R.layout.info_phone_result_list);					
			}});

		// readRawData runs last, after the listeners are set, and on failure it calls
		// returnToPrevious from within init.
		readRawData();
	}

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		// Rebuilds the rows from the list passed by the last setCategories call. Since the result
		// list passes its own list object, the rows match its current categories.
		setCategories(strCategories);
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {
	}

	private void readRawData() {
		// Icon names are indexed by category code minus one, as setCategories uses them.
		categoryIcons = activity.getResources().getStringArray(R.array.main_category_icon);
		categoryNames = new HashMap<String, String>();

		// Read main category names from the data directory
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(new File(RAW_FILE_NAME));
			BufferedReader br = new BufferedReader(new InputStreamReader(fis, ENC_CHARSET));

			String line;
			String[] arrCtgs;

			while((line = br.readLine()) != null)
			{
				arrCtgs = line.split(" ");
				// Each line is split on spaces into code and name; a repeated code overwrites the
				// earlier name.
				categoryNames.put(arrCtgs[0], arrCtgs[1]);
			}
		}
		catch(FileNotFoundException fe)
		{
			fe.printStackTrace();
			// A missing file shows the path in a short toast and leaves this screen, so no names
			// are loaded.
			Toast.makeText(activity, activity.getResources().getString(R.string.info_phone_result_list_file_not_found) + ": " + RAW_FILE_NAME, Toast.LENGTH_SHORT).show();
			returnToPrevious();
		}
		catch(UnsupportedEncodingException ue)
		{
			ue.printStackTrace();
		}
		catch(IOException ie)
		{
			ie.printStackTrace();
			Toast.makeText(activity, activity.getResources().getString(R.string.info_phone_result_list_file_read_file_error), Toast.LENGTH_SHORT).show();
			// On a read failure, names already loaded are discarded before leaving the screen.
			categoryNames.clear();
			returnToPrevious();
		}
		finally
		{
			DeviceUtils.closeQuietly(fis);
		}
	}

	public void setCategories(ArrayList<String> rc) {
		strCategories = rc;

		mArray.clear();

		mArray.add(new ListItem(R.drawable.icon_small_allcat_off,  R.drawable.icon_small_allcat_off, activity.getResources().getString(R.string.info_phone_result_list_file_all_category)));

		for(String tmp : strCategories)
		{
			// For code "05" the row takes the name stored for "05" and the icon at index 4. The
			// code must parse as an integer from 1 up to the icon array length, and a code missing
			// from the file gives a null name.
			ListItem item = new ListItem(categoryNames.get(tmp));
			item.setEngineBmp(KwnEngine.getEngineBmp(categoryIcons[Integer.parseInt(tmp)-1]));

			mArray.add(item);		
		}

		mFilterList.refreshListData(mArray);
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event){

		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		boolean res;
		// Back runs the back button's listener only while that button is shown and enabled, but
		// the key is consumed in every case.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(btnBack.isShown() && !btnBack.isDisabled())
			{
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if(ClickListener != null)
					ClickListener.onClick(btnBack);
			}

			res = true;
		}
		else
		{
			res = super.onKeyPressed(keyCode, event);
		}

		return res;
	}

}
