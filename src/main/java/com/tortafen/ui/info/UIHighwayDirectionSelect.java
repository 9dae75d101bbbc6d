/*
 * Shows two direction buttons for a highway and, on a press, fetches node data for the matching
 * route with the GET_KMPT_NODE web command, then opens the realtime status screen. Callers set the
 * data through setDirection and setHighwayRouteInfo. loadSubViews then sets the title, reads route
 * IDs from the first two route objects and labels the first button with the given direction and
 * the second with its opposite. A press compares the button's tag with mDirection to pick the
 * first or second route ID. It then runs the request through the internet-connecting controller's
 * exec, post-exec and cancel runnables.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;

import org.json.JSONArray;
import org.json.JSONException;

public class UIHighwayDirectionSelect extends UIControl {

	private CompositeButton mBtnFirst;
	private CompositeButton mBtnSecond;
	private TextView mTitle;

	/**
	 * Label and icon tables are indexed by the TAG_ constants 0 to 3, and setBtnType reads both at
	 * the same index.
	 */
	static String[] mStrBtnText = new String[4];
	static int[] mIconRes;
	
	private int mDirection;
	private int mFirstRouteID;
	private int mSecondRouteID;
	private int mHighwayID;
	private CharSequence mHighwayName;
	private JSONArray mHighwayRouteData;
	
	static{
		mStrBtnText[0] = "南　下";
        mStrBtnText[1] = "北　上";
        mStrBtnText[2] = "東　向";
        mStrBtnText[3] = "西　向";
		mIconRes = new int[4];
		mIconRes[0] = R.drawable.icon_middle_south_off;
		mIconRes[1] = R.drawable.icon_middle_north_off;
		mIconRes[2] = R.drawable.icon_middle_east_off;
		mIconRes[3] = R.drawable.icon_middle_west_off;
	}
	
	/**
	 * Tag of the last pressed button; postExec reads it later to set the status screen's
	 * direction.
	 */
	private int mSelDirectionTag;

	/**
	 * Direction codes, which also serve as indexes into mStrBtnText and mIconRes.
	 */
	static final int TAG_SOUTH 	= 0;
	static final int TAG_NORTH 	= 1;
	static final int TAG_EAST 	= 2;
	static final int TAG_WEST 	= 3;
	
	private int mWsResult;

	@Override
	protected void init(){
		CompositeButton homeButton = (CompositeButton)view.findViewById(R.id.btn_home);
		homeButton.setOnClickListener( new View.OnClickListener(){

			public void onClick(View v) {
				SceneManager.setUIView( R.layout.home );
			}
				
		});
		
		CompositeButton backButton = (CompositeButton)view.findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				returnToPrevious();
			}
			
		});
		
		mTitle = (TextView)view.findViewById(R.id.title);
		mBtnFirst = (CompositeButton)view.findViewById(R.id.btn_direction_1);
		mBtnSecond = (CompositeButton)view.findViewById(R.id.btn_direction_2);
		
		mBtnFirst.setOnClickListener(mOnClickListener);
		mBtnSecond.setOnClickListener(mOnClickListener);		
	}

	@Override
	protected void loadSubViews(){
		// Uses whatever setDirection and setHighwayRouteInfo last stored, so both must be called
		// before this view loads.
		setTitleAndButtons(mDirection);
	}
	
	private void setTitleAndButtons(int direction){
		
		mTitle.setText(mHighwayName);

		try {
			// routeData needs at least two objects carrying "route_Id". On a parse failure, a
			// button whose route ID was not read loads nothing.
			mFirstRouteID = mSecondRouteID = -1;
			mFirstRouteID = mHighwayRouteData.getJSONObject(0).getInt("route_Id");
			mSecondRouteID = mHighwayRouteData.getJSONObject(1).getInt("route_Id");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// Example: direction 2 (east) gives the first button TAG_EAST and the second TAG_WEST. A
		// value outside 0–3 leaves both buttons unchanged.
		switch(direction){
		case TAG_SOUTH:
			setBtnType(mBtnFirst, TAG_SOUTH);
			setBtnType(mBtnSecond, TAG_NORTH);
			break;
		case TAG_NORTH:
			setBtnType(mBtnFirst, TAG_NORTH);
			setBtnType(mBtnSecond, TAG_SOUTH);
			break;
		case TAG_EAST:
			setBtnType(mBtnFirst, TAG_EAST);
			setBtnType(mBtnSecond, TAG_WEST);
			break;
		case TAG_WEST:
			setBtnType(mBtnFirst, TAG_WEST);
			setBtnType(mBtnSecond, TAG_EAST);
			break;
		}
	}
	
	/**
	 * The tag set here is the value the click listener unboxes to find the pressed direction.
	 */
	private void setBtnType(CompositeButton btn, int tag){
		
		btn.setLabelString( mStrBtnText[tag] );
		btn.setIconNormal( mIconRes[tag] );
		btn.setIconHighlite( mIconRes[tag] );
		btn.setTag( tag );
	}

	@Override
	protected void onEnter(){
		super.onEnter();
	}

	@Override
	protected void onExit(){
			super.onExit();
	}

	@Override
	protected void unloadSubViews(){
	}
	
	public void setHighwayRouteInfo(int id, CharSequence name, JSONArray routeData) {
		mHighwayID = id ;
		mHighwayName = name ;
		mHighwayRouteData = routeData ;
	}
	
	public void setDirection(int direction) {
		mDirection = direction ;
	}
	
	/**
	 * routeID is used inside the anonymous Runnable, so it must be effectively final.
	 */
	private void loadNodeDataFromWeb(int routeID){
		
		final UIInternetConnecting webConn = (UIInternetConnecting) SceneManager.getController( R.layout.weblocation_internet_connecting );
		
		final GeoBotWSClient client = new GeoBotWSClient();
		// GET_KMPT_NODE command
		final WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.GET_KMPT_NODE);

		Runnable Exec = new Runnable() {

			public void run() {
				cmd.setKmptID(routeID);

				client.setCommand(cmd);
				// Written here and read by postExec; WS_OKAY counts as success.
				mWsResult = client.syncStart();
			}
        };
        
        Runnable postExec = new Runnable() {

			public void run() {
				// On success the response's first object must hold a KMPT_Node array; a parse
				// failure only logs, and this screen stays.
				if (mWsResult == GeoBotWSClient.WS_OKAY) {
					
					try {
						JSONArray jsonArray = cmd.getRespJsonArray().getJSONObject(0).getJSONArray("KMPT_Node");
						
						UIHighwayRealtimeStatus ctrl = (UIHighwayRealtimeStatus)SceneManager.getController(R.layout.info_highway_realtime_status);
						// Resets the status controller before setting its direction and highway
						// info and then showing it.
						ctrl.reset();
						// Passes the pressed tag through unchanged; a value outside 0–3 sets no
						// direction.
						switch(mSelDirectionTag){
						case TAG_SOUTH:
							ctrl.setDirection(TAG_SOUTH);
							break;
						case TAG_NORTH:
							ctrl.setDirection(TAG_NORTH);
							break;
						case TAG_EAST:
							ctrl.setDirection(TAG_EAST);
							break;
						case TAG_WEST:
							ctrl.setDirection(TAG_WEST);
							break;
						}

						// The first button's direction is paired with mFirstRouteID, the other with
						// mSecondRouteID, as the click loaded them.
						if(mDirection == mSelDirectionTag) ctrl.setHighwayInfo(mHighwayID, mFirstRouteID, mHighwayName, jsonArray);
						else ctrl.setHighwayInfo(mHighwayID, mSecondRouteID, mHighwayName, jsonArray);
						
						SceneManager.setUIView(R.layout.info_highway_realtime_status);
					} catch (JSONException e) {
						Log.e("HighwayRealtimeStatus", "JSON array parse error!");
					}
				}
				else {
					Log.e("HighwayRealtimeStatus", "GET_KMPT_NODE web service error!");
					// The failure message is posted to the UI thread through runOnUiThread.
					activity.runOnUiThread(new Runnable(){

						public void run() {
							webConn.showConnFailedMsg();
						}
					});
				}
				// Hides the connecting view after a success, a parse error or a service error
				// alike.
				SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
			}
        	
        };

        // Cancel only hides the connecting view; mWsResult and this screen's state stay as they
        // were.
        Runnable cancel = new Runnable() {

			public void run() {
				SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
			}
        	
        };

        // The runnables must be set before start, which runs them.
        webConn.setRunnables(Exec, postExec, cancel);
        webConn.start();

	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener(){

		public void onClick(View v) {

			// The first button carries mDirection as its tag, so a tag equal to mDirection means
			// the first button was pressed.
			mSelDirectionTag = (Integer) v.getTag();
			// A route ID left at -1 by a failed read in setTitleAndButtons makes the press do
			// nothing.
			if((mDirection == mSelDirectionTag ? mFirstRouteID : mSecondRouteID) == -1){
				return;
			}
			
			if(mDirection == mSelDirectionTag){
				loadNodeDataFromWeb(mFirstRouteID);
			}
			else{
				loadNodeDataFromWeb(mSecondRouteID);
			}

		}
		
	};

}
