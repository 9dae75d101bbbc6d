/*
 * Drives a two-step list picker: it first lists cities, and after a city is chosen the same
 * ListBox is refilled with that city's towns. setActiveGroupId rebuilds the shared item list for
 * the chosen step and pushes it to the ListBox. The item-click handler records the chosen index,
 * and for towns the name, plus the first visible row for the current step, then forwards the click
 * to an externally set listener, which decides what happens next. onEnter replays the stored step
 * and scroll position, and needRefresh resets that state so the next entry starts over at the top
 * of the city list. The getters read the recorded indices against the city and town lists.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.CityTownManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;

public class UIAddrSelectCityTown extends UIControl {
	public static final int SELECT_CITY = 1;
	public static final int SELECT_TOWN = 2;

	private static final String TAG = "UIAddrSelectCityTown";

	private AdapterView.OnItemClickListener m_itemClickLisenter;

	private TextView mTitle;
	private ArrayList<ListItem> mArray;

	/**
	 * -1 means no step yet; onEnter then starts with the city list.
	 */
	private int mActiveGroupId = -1;
	/**
	 * First visible rows saved per step, so returning to a step restores its scroll position.
	 */
	private int mCityFirstIndex;
	private int mTownFirstIndex;

	private int mCitySelIndex;
	private int mTownSelIndex;
	private String mSelTownName;
    private ListBox mList;

	private ArrayList<CityTownManager.CityTownName> mCityList;
	/**
	 * Null until the town step has been shown once; the town getters that index it need that step
	 * to have run first.
	 */
	private ArrayList<CityTownManager.CityTownName> mTownList;

	@Override
	protected void init() {
		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mTitle = (TextView) view.findViewById(R.id.label_select_city_town);
		mCityList = CityTownManager.GetCityList(activity,true);

		btnHome.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SceneManager.setUIView(R.layout.home);
			}
		});

		btnBack.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UIAddrSelectCityTown.this.returnToPrevious();
			}
		});

		mArray = new ArrayList<ListItem>();
		mList = (ListBox) view.findViewById(R.id.addr_city_town);
		mList.initListData(mArray);

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Any group other than SELECT_CITY is treated as the town step.
				if (mActiveGroupId == SELECT_CITY) {
					mCitySelIndex = arg2;
					mCityFirstIndex = ((ListView) arg0).getFirstVisiblePosition();

					// The click is only recorded here; moving to the town step or leaving is up to
					// the listener set through SetItemClickListener.
					if (m_itemClickLisenter != null) 
						m_itemClickLisenter.onItemClick(arg0, arg1, arg2, arg3);

				} else {
					mTownSelIndex = arg2;
					mTownFirstIndex = ((ListView) arg0).getFirstVisiblePosition();
					mSelTownName = ((ListItem)arg0.getItemAtPosition(arg2)).getText();

					if (m_itemClickLisenter != null) 
						m_itemClickLisenter.onItemClick(arg0, arg1, arg2, arg3);
				}
			}
		});
	}

	/**
	 * Replaces the default back handler; the Back key also uses it, because onKeyPressed calls
	 * whatever listener the button holds.
	 */
	public void SetBackListener(View.OnClickListener clickListener) { 
		CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(clickListener);
	}

	public void SetItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		m_itemClickLisenter = onItemClickListener;
	}

	public int getSelectedCityIndex(){
		return mCitySelIndex;
	}

	public int getSelectedTownIndex(){
		return mTownSelIndex;
	}

	public String getSelectedCityName(){	
		return mCityList.get(mCitySelIndex).Name;
	}

	public String getSelectedTownName(){	
		// null until a town has been chosen.
		return mSelTownName;
	}

	public CityTownManager.CityTownName getSelectedCityTownData(){
	  // Town row 0 stands for the whole city, so the city entry is returned instead of a town.
	  if (mTownSelIndex == 0) // index 0 selects the whole city
	    return mCityList.get(mCitySelIndex);
	  else
		return mTownList.get(mTownSelIndex);
	}

	public int getSelectedTownID(){
		Log.i(TAG, "Keyboard.getSelectedTownID:"+mTownList.get(mTownSelIndex).ID);
		return mTownList.get(mTownSelIndex).ID;		
	}

	public long getSelectedCityTownID(){
	  int city = mCityList.get(mCitySelIndex).ID;
	  int town = mTownList.get(mTownSelIndex).ID;
	  // City id goes in the high 32 bits and town id in the low 32, e.g. city 3, town 5 gives (3
	  // << 32) | 5 = 12884901893.
	  return ((long)city<<32 | town);
	}
	
	public int getActiveGroupId(){
		return mActiveGroupId;
	}

	public void setActiveGroupId(int viewGroupId) {
		mActiveGroupId = viewGroupId;

		// The same list object is cleared and refilled rather than replaced, then handed to
		// refreshListData.
		if(!mArray.isEmpty())
			mArray.clear();

		switch (mActiveGroupId)
		{
		case SELECT_CITY:
			for(int i=0; i<mCityList.size(); i++)
			{
				ListItem item = new ListItem(mCityList.get(i).Name);
				mArray.add(item);
			}
			mTitle.setText(activity.getResources().getString(R.string.info_select_city));
			break;
		case SELECT_TOWN:
			// Town list is loaded for the currently selected city each time this step is set, so a
			// new city choice takes effect here.
			mTownList = CityTownManager.GetTownList(mCityList.get(mCitySelIndex).ID);
			mTitle.setText(mCityList.get(mCitySelIndex).Name);
			for(int i=0; i<mTownList.size(); i++)
			{
				ListItem item = new ListItem(mTownList.get(i).Name);
				mArray.add(item);
			}
			break;
		}
		mList.refreshListData(mArray);
	}

	@Override
	protected void loadSubViews() {}

	@Override
	protected void onEnter() {
		super.onEnter();

		// Each branch rebuilds the list before setting the scroll position, so the position
		// applies to the refreshed rows.
		if(mActiveGroupId==-1)
		{
			setActiveGroupId(SELECT_CITY);
			mList.setFirstVisiblePos(0);
		}
		else if(mActiveGroupId==SELECT_CITY)
		{
			setActiveGroupId(SELECT_CITY);
			mList.setFirstVisiblePos(mCityFirstIndex);
		}
		else if(mActiveGroupId==SELECT_TOWN)
		{
			setActiveGroupId(SELECT_TOWN);
			mList.setFirstVisiblePos(mTownFirstIndex);
		}

	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {}

	/**
	 * Only resets the step and scroll positions; the selected indices and town name stay until the
	 * next click.
	 */
	public void needRefresh() {
		mActiveGroupId=-1;
		mCityFirstIndex=0;
		mTownFirstIndex=0;
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		boolean result = true;
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);

		switch (keyCode) {
		  case KeyEvent.KEYCODE_BACK:
		    CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		    // Back only fires when the button is visible and enabled; the key is still consumed
		    // either way.
		    if (btnBack.isShown() && !btnBack.isDisabled()) {
		      View.OnClickListener ClickListener = btnBack.getOnClickListener();
		      if (ClickListener != null)
		        ClickListener.onClick(btnBack);
		    }
		    break;
		  default:
		    result = super.onKeyPressed(keyCode, event);
		    break;
		}
		return result;
	}	
}
