/*
 * Drives a bus route search screen that has two panels in one layout: a search panel with area,
 * keyword and search buttons, and an area list that replaces it when the area button is tapped.
 * Picking an area stores an engine area code and its label. The keyword comes back from the shared
 * keyboard screen through a listener. The search button asks the native bus engine for a matching
 * route count, reads that many routes and hands them to the route list screen. The chosen panel,
 * keyword and area persist across leaving and re-entering the screen until clearCache resets them.
 */
package com.tortafen.ui.info;

import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.tortafen.R;
import com.tortafen.jni.BusNtvEngine;
import com.tortafen.jni.RouteInfoEx;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.utility.BusNtvEngineManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;

public class UIBusSearch extends UIControl
{
	private ViewGroup mGroupBusSearch, mGroupAreaChoose;
	private CompositeButton mBtnBusHome,mBtnBusBack, mBtnAreaHome, mBtnAreaBack;
	private CompositeButton mBtnSearch, mBtnKeyword,mBtnArea;
	private ListBox mListArea;
	private ArrayList<ListItem> mArrayArea;
	/**
	 * Resource id of the panel shown now, or -1 until a panel has been chosen; onEnter restores it
	 * on return.
	 */
	private int activeGroupId = -1;
	
	//Search content element
	private String mKeyword = "";
	/**
	 * True only while mKeyword holds text the user typed, so the keyword button shows that text
	 * instead of the placeholder label.
	 */
	private Boolean mbIsInput = false;
	
	//Area element
	private int mSearchArea = -1;
	/**
	 * Label of the chosen area, copied from the list item and shown on the area button; clearCache
	 * sets it to null.
	 */
	private String mStrArea = "";
	
	// Maps list position to engine area code
	private int[] area = {0,1,2,5,3,4};
	
	@Override
	protected void init()
	{
		mBtnBusHome = (CompositeButton)view.findViewById(R.id.bus_btn_home);
		mBtnBusBack = (CompositeButton)view.findViewById(R.id.bus_btn_back);
		
		mBtnArea = (CompositeButton)view.findViewById(R.id.bus_btn_area);
		mBtnKeyword = (CompositeButton)view.findViewById(R.id.bus_btn_keyword);
		mBtnSearch = (CompositeButton)view.findViewById(R.id.bus_btn_search);
		
		mBtnAreaHome = (CompositeButton)view.findViewById(R.id.area_btn_home);
		mBtnAreaBack = (CompositeButton)view.findViewById(R.id.area_btn_back);
		
		mGroupBusSearch = (ViewGroup)view.findViewById(R.id.content_bus_search);
		mGroupAreaChoose = (ViewGroup)view.findViewById(R.id.content_bus_area);
		
		//Init list data
		mArrayArea = new ArrayList<ListItem>();
		// The order of these six entries must match the area array, which turns a list position
		// into an engine area code.
		mArrayArea.add(new ListItem(activity.getResources().getString(R.string.info_bus_north)));
		mArrayArea.add(new ListItem(activity.getResources().getString(R.string.info_bus_northwest)));
		mArrayArea.add(new ListItem(activity.getResources().getString(R.string.info_bus_center)));
		mArrayArea.add(new ListItem(activity.getResources().getString(R.string.info_bus_southwest)));
		mArrayArea.add(new ListItem(activity.getResources().getString(R.string.info_bus_south)));
		mArrayArea.add(new ListItem(activity.getResources().getString(R.string.info_bus_east)));
		
		mListArea = (ListBox)view.findViewById(R.id.bus_area_list);
		mListArea.initListData(mArrayArea);
		
		mListArea.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id)
			{
				// The loop leaves mSearchArea at area[position], so list order differs from engine
				// codes: tapping position 3 gives code 5, and position 4 gives code 3.
				mSearchArea = position;
				
				for (int i = 0; i <= position; i++)
				{
					mSearchArea = area[i];
				}
				
				ListItem item = (ListItem)arg0.getItemAtPosition(position);
				mStrArea = item.getText();
				mListArea.setHighlightPos(position);
				
				mBtnArea.setLabelString(mStrArea);
				Log.d("Area","area="+ mSearchArea);
				// Switching back to the search panel right after the pick hides the area list.
				setActiveGroupId(R.id.content_bus_search);
			}
		});
		
		mBtnBusHome.setOnClickListener(onBtnHome);
		mBtnBusBack.setOnClickListener(onBtnBusBack);
		
		mBtnArea.setOnClickListener(onBtnArea);
		mBtnKeyword.setOnClickListener(onBtnKeyword);
		mBtnSearch.setOnClickListener(onBtnSearch);
		
		mBtnAreaHome.setOnClickListener(onBtnHome);
		mBtnAreaBack.setOnClickListener(onBtnBusSearch);
	}
	
	@Override
	protected void loadSubViews()
	{
	}
	
	@Override
	protected void onEnter()
	{
		super.onEnter();
		mListArea.refreshListData(mArrayArea);
		
		//If it return from other page,it still stay current page.
		if (activeGroupId != -1)
		{
			// The stored id is -1 only before the first panel change, so the first entry keeps the
			// layout's default visibility.
			setActiveGroupId(activeGroupId);
		}
		
		if (mBtnKeyword != null)
		{
			// mbIsInput is checked as well because clearCache sets mKeyword to null and an empty
			// input resets it to an empty string.
			if (mbIsInput && mKeyword != null)
			{
				mBtnKeyword.setLabelString(mKeyword);
			}
			else
			{
				mBtnKeyword.setLabelString(activity.getResources().getString(R.string.search_keyword));
			}
		}
		
		//set Area's button label of current area when onEnter()
		if (mBtnArea != null && mSearchArea != -1 && mStrArea != null)
		{
			// Requiring mSearchArea other than -1 keeps the default area label after clearCache.
			mBtnArea.setLabelString(mStrArea);
		}	
	}
	
	@Override
	protected void onExit()
	{
		super.onExit();
		// Leaving always resets to the search panel, so re-entry never opens on the area list.
		setActiveGroupId(R.id.content_bus_search);
	}
	
	@Override
	protected void unloadSubViews()
	{
	}

	@Override
	public void clearCache()
	{		
		// Returns keyword and area to their unset state; mKeyword and mStrArea become null, which
		// onEnter and the search handler both check for.
		if (mBtnKeyword != null)
		{
			mBtnKeyword.setLabelString(activity.getResources().getString(R.string.search_keyword));
		}
		mKeyword = null;
		mbIsInput = false;
		
		if(mBtnArea != null)
		{
			mBtnArea.setLabelString(activity.getResources().getString(R.string.bus_search_area));
		}
		mSearchArea = -1;
		mStrArea = null;
	}

	public int getActiveGroupId()
	{
		return activeGroupId;
	}
	
	public void setActiveGroupId(int viewGroupId)
	{
		this.activeGroupId = viewGroupId;
		
		// Any id other than the two panel ids is stored but leaves visibility unchanged.
		switch (this.activeGroupId)
		{
			case R.id.content_bus_search:
				mGroupBusSearch.setVisibility(View.VISIBLE);
				mGroupAreaChoose.setVisibility(View.INVISIBLE);
				break;
			case R.id.content_bus_area:
				mGroupBusSearch.setVisibility(View.INVISIBLE);
				mGroupAreaChoose.setVisibility(View.VISIBLE);
				break;
		}
	}
	
	private View.OnClickListener onBtnHome = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			SceneManager.setUIView(R.layout.home);
		}
	};
	
	private View.OnClickListener onBtnBusBack = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			SceneManager.setUIView(R.layout.info_lines);
		}
	};
	
	private View.OnClickListener onBtnBusSearch = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			setActiveGroupId(R.id.content_bus_search);
		}
	};	
	
	private View.OnClickListener onBtnArea = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			setActiveGroupId(R.id.content_bus_area);
		}
	};
	
	private View.OnClickListener onBtnKeyword = new View.OnClickListener() 
	{
		public void onClick(View v)
		{
			// The keyboard screen is a shared controller, so every setting below is applied again
			// on each tap before it is shown.
			UIKeyboardInput control = (UIKeyboardInput)SceneManager.getController(R.layout.keyboard_input);
			CharSequence orgStr = mBtnKeyword.getLabelString();
			
			//Set query to inputting box
			if (orgStr != null && mbIsInput) 
			{
				control.setText(orgStr);
			}
			
			control.setInputType(InputType.TYPE_CLASS_TEXT);
			control.setInputCondition(0, 0);
			control.setTitleString(activity.getResources().getString(R.string.keyboard_title));			
			control.setSaveKeyboardInputMode(false);
			control.setActiveInputType(UIKeyboardInput.INPUT_MODE_ENGLISH);
			control.setSupportedInputs(14);
			control.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener()
			{	
				public void OnInputDone(CharSequence str) 
				{
					// An empty result clears the keyword, so the next search runs with an empty
					// string.
					if (str.length() != 0)
					{
						mBtnKeyword.setLabelString(str);
						mKeyword = str.toString();
						mbIsInput = true;
					}
					else 
					{
						mbIsInput = false;
						mKeyword="";
						mBtnKeyword.setLabelString(activity.getResources().getString(R.string.search_keyword));				
					}
				}
			});
			SceneManager.setUIView(R.layout.keyboard_input);
		}
	};
	
	private View.OnClickListener onBtnSearch = new View.OnClickListener()
	{
		public void onClick(View v)
		{	
			int count =0;
			int hBus = 0;
		
			hBus = BusNtvEngineManager.getBus();
			// clearCache may leave mKeyword null; it is replaced with an empty string before
			// toCharArray.
			mKeyword = mKeyword==null?"":mKeyword;
			
			// With an area picked, the count is limited to that engine area code; otherwise
			// GetRouteCount runs without one. ReadRouteData then reads that many routes from the
			// same engine handle, so the count call must come first.
			if (mSearchArea != -1)
			{
				count = BusNtvEngine.GetRouteCountByArea(hBus, mKeyword.toCharArray(), (short)1, mSearchArea);
			}
			else
			{
				count = BusNtvEngine.GetRouteCount(hBus, mKeyword.toCharArray(), (short)1, 0);
			}
			RouteInfoEx[] RIE = BusNtvEngine.ReadRouteData(hBus, count);
			
			UIRouteList reouteListControl = (UIRouteList)SceneManager.getController(R.layout.info_route_list);
			reouteListControl.setRouteInfo(RIE,count,1101);
			reouteListControl.setSortKeyword(mKeyword);
			reouteListControl.clearCache();
			
			SceneManager.setUIView(R.layout.info_route_list);	
		}
	};
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event)
	{
		Log.i("NaviKing", toString()+".onKeyPressed(), keyCode = "+keyCode);
		
		// The back key is always consumed. It runs the back button of whichever panel is visible:
		// from the area list it returns to the search panel, and from the search panel it goes to
		// the info lines screen.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (mBtnBusBack.isShown() && !mBtnBusBack.isDisabled()) 
			{
				View.OnClickListener ClickListener = mBtnBusBack.getOnClickListener();
				if (ClickListener != null)
				{
					ClickListener.onClick(mBtnBusBack);					
				}				
			}
			else if (mBtnAreaBack.isShown() && !mBtnAreaBack.isDisabled()) 
			{
				View.OnClickListener ClickListener = mBtnAreaBack.getOnClickListener();
				if (ClickListener != null)
				{
					ClickListener.onClick(mBtnAreaBack);
				}
			}	
			return true;
		}
		return super.onKeyPressed(keyCode, event);		
	}
	
	
}
