/*
 * Lists businesses of type code 1107 from the native bus engine, and when one is tapped asks the
 * engine for its routes and opens the route list with them. The list is filled on the first
 * onEnter and again only after clearCache sets needRefresh. The tapped entry's id, taken from the
 * item tag, drives doSearch and is exposed through getSelectedIndex.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.tortafen.R;
import com.tortafen.jni.BusNtvEngine;
import com.tortafen.jni.RouteInfoEx;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.BusNtvEngineManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;

public class UIFerrySearch extends UIControl {
	
	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	private ArrayList<ListItem> mArray;
	private ListBox mList;
	/**
	 * Holds the engine id from the tapped item's tag, not its position in the list.
	 */
	private int mSelIndex;
	private int i_value;
	/**
	 * True after init and after clearCache; onEnter reloads the list only then and clears the
	 * flag.
	 */
	private boolean needRefresh;
	
	private View.OnClickListener onBtnHome = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SceneManager.setUIView(R.layout.home);
		}
	};
	
	private View.OnClickListener onBtnBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SceneManager.setUIView(R.layout.info_lines);
		}
	};
	
	@Override
	protected void init() {
		needRefresh = true;
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		
		mArray = new ArrayList<ListItem>();
		mList = (ListBox) view.findViewById(R.id.ferry_search_list);
		mList.initListData(mArray);
		
		mBtnHome.setOnClickListener(onBtnHome);
		mBtnBack.setOnClickListener(onBtnBack);
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				ListItem item = (ListItem) arg0.getItemAtPosition(position);
				mSelIndex = item.getTag();
				doSearch();
			}
		});
	}

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		
		if (needRefresh) {
			refreshList();
			needRefresh = false;
		}
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {
	}
	
	private void refreshList() {
		int hBus = BusNtvEngineManager.getBus();
		
		// i_value is the engine's count for type 1107; zero or less leaves the list empty, but it
		// is still refreshed.
		i_value = BusNtvEngine.GetTypeBusinessCount(hBus, (short)1107);
		mArray.clear();		
		if(i_value > 0 ) {
			// ids must hold at least i_value entries because the loop indexes it up to i_value -
			// 1; for example a count of 3 reads ids[0] to ids[2].
			int ids[] = BusNtvEngine.ReadBusinessData(hBus,i_value);			
			for(int i = 0;i < i_value;i++) {
				ListItem item= new ListItem(BusNtvEngine.GetBusinessName(hBus, ids[i]));
				item.setTag(ids[i]);
				mArray.add(item);
			}
		}
		
		mList.refreshListData(mArray);
	}
	
	private void doSearch() {
		int hBus = BusNtvEngineManager.getBus();
		String strWKT = "";
		
		// The returned count is also the number of RouteInfoEx entries read next and passed on to
		// the route list.
		int count = BusNtvEngine.GetRouteCount(hBus, strWKT.toCharArray(), (short)64, mSelIndex);
		RouteInfoEx[] RIE = BusNtvEngine.ReadRouteData(hBus, count);
		
		UIRouteList reouteListControl = (UIRouteList)SceneManager.getController(R.layout.info_route_list);
		
		reouteListControl.setRouteInfo(RIE, count, 1107);
		reouteListControl.clearCache();
		
		SceneManager.setUIView(R.layout.info_route_list);
	}
	
	@Override
	public void clearCache() {
		needRefresh = true;
	}
	
	public int getSelectedIndex() {
		return mSelIndex;
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		boolean handled = false;
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		switch (keyCode)
		{
		// Back is always reported as handled, so the key goes no further even when the button is
		// hidden or disabled; otherwise it runs the same listener as a tap.
		case KeyEvent.KEYCODE_BACK:
			if (mBtnBack.isShown() && !mBtnBack.isDisabled()) {
				View.OnClickListener ClickListener = mBtnBack.getOnClickListener();
				
				if (ClickListener != null)
					ClickListener.onClick(mBtnBack);
			}
			
			handled = true;
			break;
			
		default:
			handled = super.onKeyPressed(keyCode, event);
			break;
		}
		
		return handled;
	}
	
}
