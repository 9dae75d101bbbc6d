/*
 * Presents a fixed list of seven transport line types and sends each tapped row to its own search
 * screen. init loads the labels, builds the list items in a fixed order, and the row click maps
 * positions 0 to 6 to a layout. For each tapped row it clears that layout's controller cache,
 * records the layout through UIRouteInfo.setLinesType, and then switches to it. The item order in
 * mArrayLines must match the cases in the click switch.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;

public class UIInfoLines extends UIControl
{
	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	
	private String bus;
	private String mrt;
	private String highwaybus;
	private String train;
	private String highspeedrail;
	private String airline;
	private String ferry;
	
	private ListBox mListLines;
	
	private ArrayList<ListItem> mArrayLines;

    /**
     * Each highlighted icon is the same resource as its normal icon, so rows do not change icon
     * when highlighted.
     */
    final int IC_BUS = R.drawable.icon_small_bus_off;
    final int IC_BUS_HL = R.drawable.icon_small_bus_off;
    final int IC_MRT = R.drawable.icon_small_mrt_off;
    final int IC_MRT_HL = R.drawable.icon_small_mrt_off;
    final int IC_HIGHWAYBUS = R.drawable.icon_small_highwaybus_off;
    final int IC_HIGHWAYBUS_HL = R.drawable.icon_small_highwaybus_off;
    final int IC_TRAIN = R.drawable.icon_small_railway_off;
    final int IC_TRAIN_HL = R.drawable.icon_small_railway_off;
    final int IC_HIGHSPEEDRAIL = R.drawable.icon_small_highspeedrail_off;
    final int IC_HIGHSPEEDRAIL_HL = R.drawable.icon_small_highspeedrail_off;
    final int IC_AIRLINE = R.drawable.icon_small_airline_off;
    final int IC_AIRLINE_HL = R.drawable.icon_small_airline_off;
    final int IC_FERRY = R.drawable.icon_small_liner_off;
    final int IC_FERRY_HL = R.drawable.icon_small_liner_off;
	
	@Override
	protected void init() 
	{
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);	
		
		bus = activity.getResources().getString(R.string.info_lines_bus);
		mrt = activity.getResources().getString(R.string.info_lines_mrt);
		highwaybus = activity.getResources().getString(R.string.info_lines_highwaybus);
		train = activity.getResources().getString(R.string.info_lines_railway);
		highspeedrail = activity.getResources().getString(R.string.info_lines_highspeedrail);
		airline = activity.getResources().getString(R.string.info_lines_airline);
		ferry = activity.getResources().getString(R.string.info_lines_liner);
        
		// Insertion order fixes the positions: bus 0, MRT 1, highway bus 2, railway 3, high-speed
		// rail 4, airline 5, ferry 6.
		mArrayLines = new ArrayList<ListItem>();
		mArrayLines.add(new ListItem(IC_BUS,IC_BUS_HL,bus));
		mArrayLines.add(new ListItem(IC_MRT,IC_MRT_HL,mrt));
		mArrayLines.add(new ListItem(IC_HIGHWAYBUS,IC_HIGHWAYBUS_HL,highwaybus));
		mArrayLines.add(new ListItem(IC_TRAIN, IC_TRAIN_HL, train));
		mArrayLines.add(new ListItem(IC_HIGHSPEEDRAIL, IC_HIGHSPEEDRAIL_HL, highspeedrail));
		mArrayLines.add(new ListItem(IC_AIRLINE, IC_AIRLINE_HL, airline));
		mArrayLines.add(new ListItem(IC_FERRY, IC_FERRY_HL, ferry));
		
		mListLines = (ListBox) view.findViewById(R.id.info_lines_list); 
		mListLines.initListData(mArrayLines);
		mListLines.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,int position, long id)
			{
				// Positions outside 0 to 6 match no case and do nothing.
				switch(position)
				{
				case 0:
					// The target controller's cache is cleared and the line type is recorded
					// before the view switch; every case follows this same three-step order.
					UIControl busStopSearch = SceneManager.getController(R.layout.info_bus_search);
					busStopSearch.clearCache();
					UIRouteInfo.setLinesType(R.layout.info_bus_search);
					SceneManager.setUIView(R.layout.info_bus_search);
					break;
					
				case 1:
	
					UIControl mrtStopSearch = SceneManager.getController(R.layout.info_mrt_search);
					mrtStopSearch.clearCache();
					UIRouteInfo.setLinesType(R.layout.info_mrt_search);
					SceneManager.setUIView(R.layout.info_mrt_search);
					break;
		
				case 2:
					
					UIControl kingwaybusSearch = SceneManager.getController(R.layout.info_longdst_search);
					kingwaybusSearch.clearCache();
					UIRouteInfo.setLinesType(R.layout.info_longdst_search);
					SceneManager.setUIView(R.layout.info_longdst_search);
					break;
					
				case 3:
					
					UIControl trainSearch = SceneManager.getController(R.layout.info_train_search);
					trainSearch.clearCache();
					UIRouteInfo.setLinesType(R.layout.info_train_search);
					SceneManager.setUIView(R.layout.info_train_search);
					break;
					
				case 4:
					
					UIControl hsrSearch = SceneManager.getController(R.layout.info_hsr_search);
					hsrSearch.clearCache();
					UIRouteInfo.setLinesType(R.layout.info_hsr_search);
					SceneManager.setUIView(R.layout.info_hsr_search);
					break;
					
				case 5:
					
					UIControl airlineSearch = SceneManager.getController(R.layout.info_airline_search);
					airlineSearch.clearCache();
					UIRouteInfo.setLinesType(R.layout.info_airline_search);
					SceneManager.setUIView(R.layout.info_airline_search);
					break;
					
				case 6:
					
					UIControl ferrySearch = SceneManager.getController(R.layout.info_ferry_search);
					ferrySearch.clearCache();
					UIRouteInfo.setLinesType(R.layout.info_ferry_search);
					SceneManager.setUIView(R.layout.info_ferry_search);
					break;
					
					
				}
			}
			
		});
		
		// Home uses the clickHomeBtnListener field, while Back always returns to info_main.
		mBtnHome.setOnClickListener(clickHomeBtnListener);
		mBtnBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				SceneManager.setUIView(R.layout.info_main);
			}
		});
		

	}

	@Override
	protected void loadSubViews() 
	{

	}

	/**
	 * The list is built once in init, so entering this screen again does not rebuild the labels or
	 * items.
	 */
	@Override
	protected void onEnter() 
	{
		super.onEnter();
		
	}

	@Override
	protected void onExit() 
	{
		super.onExit();
	}

	@Override
	protected void unloadSubViews() 
	{

	}
	
	/**
	 * Back runs the Back button's own listener only when that button is shown and enabled, but the
	 * key counts as consumed either way; other keys go to the superclass.
	 */
	@Override
    public boolean onKeyPressed(int keyCode, KeyEvent event)
    {
        Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
        
        boolean isConsumed = false;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK :
            	if (mBtnBack.isShown() && !mBtnBack.isDisabled())
            	{
            		View.OnClickListener ClickListener = mBtnBack.getOnClickListener();
                    if (ClickListener != null)
                    {
                        ClickListener.onClick(mBtnBack);
                    }       		
            	}
                isConsumed = true;
                break;

            default :
                isConsumed = super.onKeyPressed(keyCode, event);
                break;
        }
        
        return isConsumed;
    }
	
}
