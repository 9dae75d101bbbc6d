/*
 * Shows the nodes of one highway direction as a list with speed icons, and fetches camera data for
 * a node the user picks. Callers set the node data and direction with setHighwayInfo and
 * setDirection. loadSubViews then builds the list once per refresh flag, starting at the node
 * nearest the current location, and restores the scroll offset saved by the scroll listener. A
 * row's camera button stores the node ID in mSelNodeID and calls loadCameraIDsFromWeb. That method
 * hands UIInternetConnecting a request task and a result handler, which share mWsResult and
 * mNoCamera.
 */
package com.tortafen.ui.info;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.drawable.PaintDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.CCTVSource;
import com.tortafen.navi.LocationEngine;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

public class UIHighwayRealtimeStatus extends UIControl
{
	/**
	 * Direction values for setDirection; loadSubViews turns each into a title suffix, and any
	 * other value, including the initial -1, shows the bare highway name.
	 */
	public static final int SOUTH = 0;
	public static final int NORTH = 1;
	public static final int EAST = 2;
	public static final int WEST = 3;
	
	private TextView mTitle;
	private ListView mStatusList;
	private CompositeButton btnPageUp;
	private CompositeButton btnPageDown;
	private int mHighwayID;
	private int mRouteID;
	private CharSequence mHighwayName;
	private int mDirection = -1;
	/**
	 * Row index and top offset of the first visible row, saved when scrolling stops and passed to
	 * setSelectionFromTop; a refresh replaces the row index with the nearest node but keeps the
	 * offset.
	 */
	private int mCurrFirstVisiblePos = 0;
	private int mScrollY = 0;
	/**
	 * Node objects read by key in loadSubViews; it must be set through setHighwayInfo before a
	 * refreshing loadSubViews runs.
	 */
	private JSONArray mNodeArray;
	private int mVisibleItemCount = 0;
	private int mTotalItemCount = 0;
	private int mCurrFirstVisibleIndex = 0;
	/**
	 * True after init and reset, false once the adapter is built, so re-entering the scene without
	 * reset keeps the old rows and position.
	 */
	private boolean mIsNeedsRefresh;
	/**
	 * Written by the request task, read by the result handler; holds the outcome of the last
	 * request made.
	 */
	private int mWsResult;
	/**
	 * Set by the row button just before loadCameraIDsFromWeb; the request task reads it as the
	 * node ID.
	 */
	private int mSelNodeID;
	/**
	 * True only when the camera list request succeeded and returned an empty camera array.
	 */
	private boolean mNoCamera;
	
	@Override
	protected void init() { 
		
		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		btnHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { 
				
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				returnToPrevious();
			}
		});
		
		mTitle = (TextView) view.findViewById(R.id.title);
		mStatusList = (ListView) view.findViewById(R.id.highway_status_list);
		
		mStatusList.setBackgroundColor(Color.TRANSPARENT);
		mStatusList.setCacheColorHint(Color.TRANSPARENT);
		mStatusList.setVerticalFadingEdgeEnabled(false);
		
		// Let dividers of list to be hidden.
		mStatusList.setDivider(null);
		mStatusList.setDividerHeight(0);
		// Let selector image of list be hidden.
		mStatusList.setSelector(new PaintDrawable(Color.TRANSPARENT));
		mStatusList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				// Position is recorded only once the list settles. A top of -20 means 20 px of the
				// first row are hidden, and setSelectionFromTop with the same pair restores
				// exactly that view.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					mCurrFirstVisiblePos = view.getFirstVisiblePosition();
					View first = view.getChildAt(0);
					mScrollY = first == null ? 0 : first.getTop();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		
		// Makes the first loadSubViews build the list.
		mIsNeedsRefresh = true;
	}

	/**
	 * Lists the cameras of node mSelNodeID and, if there is one, fetches the first camera's image.
	 * It then opens the CCTV photo screen, shows a no-camera dialog, or reports a connection
	 * failure.
	 */
	private void loadCameraIDsFromWeb(final String nodeName)
	{
		UIInternetConnecting webConn = (UIInternetConnecting) SceneManager.getController(R.layout.weblocation_internet_connecting);
		final GeoBotWSClient client = new GeoBotWSClient();
		// GET_KMPT_CCTV_BY_NODE lists the cameras of a node, GET_CAMERA_PLUS_JSON fetches one
		// camera image.
		final WebServiceCommand cameraListCmd = new WebServiceCommand(WebServiceCommand.GET_KMPT_CCTV_BY_NODE);
		final WebServiceCommand cameraImageCmd = new WebServiceCommand(WebServiceCommand.GET_CAMERA_PLUS_JSON);
		
		Runnable execTask = new Runnable() {
			
			@Override
			public void run() {

				cameraListCmd.setKmptID(mSelNodeID);
				client.setCommand(cameraListCmd);
				// WS_OKAY means success. The image request below overwrites mWsResult, so
				// postExec sees the outcome of the last request made.
				mWsResult = client.syncStart();
				
				// -1 marks that no camera was found, so the image request is skipped.
				int firstCameraID = -1;
				mNoCamera = false;
				
				if (mWsResult == GeoBotWSClient.WS_OKAY)
				{
					try { 
						
						JSONArray jsonArray = cameraListCmd.getRespJsonArray().getJSONObject(0).getJSONArray("KMPT_Camera");
						mNoCamera = jsonArray != null && jsonArray.length() == 0;
						
						if (jsonArray != null && jsonArray.length() > 0)
						{
							firstCameraID = jsonArray.getJSONObject(0).getInt("Camera_ID");
							Log.e("HighwayRealtimeStatus", "Camera count = " + String.valueOf(jsonArray.length()));
						}
					}
					catch (JSONException e)
					{
						Log.e("HighwayRealtimeStatus", "JSON array parse error!"); 
					}
				}
				else
				{
					Log.e("HighwayRealtimeStatus", "GET_KMPT_CCTV_BY_NODE web service error!");
				}
				
				// With an empty camera list mWsResult stays WS_OKAY, so the handler reaches the
				// no-camera dialog instead of the failure message.
				if (mWsResult == GeoBotWSClient.WS_OKAY && firstCameraID != -1)
				{
					cameraImageCmd.setCameraID(firstCameraID);
					client.setCommand(cameraImageCmd);
					mWsResult = client.syncStart();
				}
			}
		};
		
		Runnable postExec = new Runnable() {
			
			@Override
			public void run() {

				if (mWsResult == GeoBotWSClient.WS_OKAY)
				{
					String data = cameraImageCmd.getRespString();
					CCTVSource dataSrc = new CCTVSource();
					
					// No image is fetched for a node without cameras, so there is nothing to parse then.
					boolean hasImage = !mNoCamera && dataSrc.parseData(data);
					
					if (hasImage || mNoCamera)
					{
						// The image arrives as Base64 text; it is decoded to bytes, then to a
						// Bitmap.
						byte[] byteDatas = hasImage ? Base64.decode(new String(dataSrc.baseImage)) : null;
						Bitmap firstBmp = hasImage ? BitmapFactory.decodeByteArray(byteDatas, 0, byteDatas.length) : null;
						String url = dataSrc.url;
						JSONArray jsonArray = null;
						Log.e("HighwayRealtimeStatus", "First camera url = " + url);
						
						try { 
							
							// Re-reads the camera list from the first command, whose response the
							// task left in cameraListCmd.
							jsonArray = cameraListCmd.getRespJsonArray().getJSONObject(0).getJSONArray("KMPT_Camera");
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
						
						// The photo screen gets the node name, first camera URL and bitmap, and
						// the full camera array; the connecting view is hidden after the switch.
						if (jsonArray.length() > 0)
						{
							UICCTVPhotoNew ctrl = (UICCTVPhotoNew) SceneManager.getController(R.layout.info_cctv_photo_new);
							ctrl.reset();
							ctrl.setCameraInfos(nodeName, url, firstBmp, jsonArray);
							SceneManager.setUIView(R.layout.info_cctv_photo_new);
							SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
						}
						else
						if (jsonArray.length() == 0) // No any cameras.
						{  
							Resources r = activity.getResources();
							final UIMessage msgDialog = new UIMessage(activity, UIMessage.DIALOG_CLOSE);
							msgDialog.setMessageTitle(nodeName);
							msgDialog.setMessageBody(r.getString(R.string.cctv_no_camera_searched));
							msgDialog.setNegativeButtonListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
									// The previous scene is read before setUIView and written back
									// after it, so the back button keeps its target when this
									// scene is shown again.
									int previous = SceneManager.getController(R.layout.info_highway_realtime_status).getPrevious();
									
									SceneManager.setUIView(R.layout.info_highway_realtime_status);
									
									SceneManager.getController(R.layout.info_highway_realtime_status).setPrevious(previous);
									
									msgDialog.dismiss();
								}
							});
							msgDialog.show();
						}
					}
				}
				else
				{
					// Reached when either request fails.
					webConn.showConnFailedMsg();
				}
			}
		};
		
		Runnable cancel = new Runnable() {
			
			@Override
			public void run() {

				// Cancelling only hides the connecting view; no result is shown.
				SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
			}
		};
		
		// The runnables must be set before start so the connector has the task and handlers to
		// run.
		webConn.setRunnables(execTask, postExec, cancel);
		webConn.start();
	}
	
	@Override
	protected void loadSubViews() {

		switch (mDirection)
		{
		case SOUTH:
			mTitle.setText(mHighwayName + "-" + "南下");
			break;
			
		case NORTH:
			mTitle.setText(mHighwayName + "-" + "北上");
			break;
			
		case EAST:
			mTitle.setText(mHighwayName + "-" + "東向");
			break;
			
		case WEST:
			mTitle.setText(mHighwayName + "-" + "西向");
			break;
			
		default:
			mTitle.setText(mHighwayName);
			break;
		}
		
		if (mIsNeedsRefresh)
		{
			List<Integer> ids = new ArrayList<Integer>();
			List<Integer> speeds = new ArrayList<Integer>();
			List<String> names = new ArrayList<String>();
			List<Integer> positions = new ArrayList<Integer>();
			List<Integer> cameraCounts = new ArrayList<Integer>();
			// Starts at 1,000,000 m so the first node parsed becomes the nearest; if no node
			// parses, index 0 is used.
			double minDistance = 1000000;
			int minDistIndex = 0;
			
			for (int i = 0; i < mNodeArray.length(); ++i)
			{
				try { 
					
					JSONObject jsonObj = mNodeArray.getJSONObject(i);
					
					ids.add(jsonObj.getInt("node_Id"));
					speeds.add(jsonObj.getInt("NodeSpeed"));
					names.add(jsonObj.getString("node_Name"));
					// Integer division truncates, e.g. 12,345 m shows as 12 K.
					positions.add(jsonObj.getInt("meter") / 1000); // Kilometer
					cameraCounts.add(jsonObj.getInt("Camera_Count"));
					
					int latE6 = jsonObj.getInt("Lat");
					int lonE6 = jsonObj.getInt("Lon");
					// Straight-line distance in degrees, taking lat and lon degrees alike; e.g. a
					// Lat of 25033000 becomes 25.033 before the difference.
					double tempDist = Math.sqrt(Math.pow((latE6 / 1000000.0 - LocationEngine.currPos.Lat), 2) + Math.pow((lonE6 / 1000000.0 - LocationEngine.currPos.Lon), 2));
					// Degrees to meters, truncated to whole meters.
					double dist = (int)(tempDist * 111120);
					
					if (dist < minDistance)
					{
						minDistance = dist;
						minDistIndex = i;
					}
				}
				catch (JSONException jse)
				{
					jse.printStackTrace();
				}
			}
			
			StatusAdapter adapter = new StatusAdapter(activity, ids, speeds, names, 
					positions, cameraCounts);
			mStatusList.setAdapter(adapter);
			// The list opens at the nearest node; mScrollY is kept from before.
			mCurrFirstVisiblePos = minDistIndex;
			mIsNeedsRefresh = false;
		}
		
		// Runs on every load, so without a refresh the last saved position is restored.
		mStatusList.setSelectionFromTop(mCurrFirstVisiblePos, mScrollY);
	}
	
	@Override
	protected void onEnter() {
		
		super.onEnter();
	}
	
	@Override
	protected void onExit() {
		
		super.onExit();
	}
	
	@Override
	protected void unloadSubViews() { 
		
		
	}
	
	/**
	 * Does not set the refresh flag, so new nodes appear only if init or reset has set it.
	 */
	public void setHighwayInfo(int highwayID, int routeID, CharSequence highwayName, JSONArray nodeArrray)
	{
		mHighwayID = highwayID;
		mRouteID = routeID;
		mHighwayName = highwayName;
		mNodeArray = nodeArrray;
	}
	
	public void setDirection(int direction)
	{
		mDirection = direction;
	}
	
	/**
	 * Clears the display state and requests a rebuild; the node array and route ID are kept.
	 */
	public void reset()
	{
		mHighwayID = 0;
		mHighwayName = null;
		mDirection = -1;
		mCurrFirstVisiblePos = 0;
		mScrollY = 0;
		mIsNeedsRefresh = true;
	}
	
	/**
	 * Builds rows from parallel lists where a row's position indexes every list; each lookup is
	 * bounds-checked against its own list.
	 */
	private class StatusAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		private List<String> mNameList;
		private List<Integer> mSpeedList;
		private List<Integer> mPositionList;
		private List<Integer> mCameraCountList;
		private List<Integer> mIDList;
		private Resources mResources;
		private Paint mPaint;
		
		public StatusAdapter(Context context, List<Integer> idList, List<Integer> speedList, 
				List<String> nameList, List<Integer> positionList, List<Integer> cameraCountList)
		{
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mIDList = idList;
			mSpeedList = speedList;
			mNameList = nameList;
			mPositionList = positionList;
			mCameraCountList = cameraCountList;
			mResources = context.getResources();
			
			mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setColor(Color.WHITE);
            mPaint.setTextSize(mResources.getDimension(R.dimen.highway_list_item_speed_text_size));
            mPaint.setTextAlign(Align.CENTER);
		}
		
		private Bitmap drawTextOntoBitmap(Paint paint, Bitmap bm, String text)
        {
            // Resource bitmaps may be immutable, and a Canvas needs a mutable one, so the text
            // goes onto an ARGB_8888 copy.
            Bitmap newBm = bm.copy(Bitmap.Config.ARGB_8888, true);
            Canvas c = new Canvas(newBm);
            // The text is centred horizontally by the paint's CENTER alignment. Baseline y =
            // (height + textSize) / 2.05 - 2; with height 60 and textSize 20 that is 80 / 2.05 - 2
            // ≈ 37.
            c.drawText(text, bm.getWidth() / 2, (bm.getHeight() + paint.getTextSize()) / 2.05f - 2, paint);
            return newBm;
        }
		
		@Override
		public boolean isEnabled(int position) {
			
			// Rows cannot be selected or clicked; only the camera button reacts.
			return false;
		}
		
		@Override
		public int getCount() {
			
			return mIDList.size();
		}
		
		@Override
		public Object getItem(int position) {

			return position < mNameList.size() ? mNameList.get(position) : null;
		}
		
		@Override
		public long getItemId(int position) {
			
			// Returns the node ID as the item ID, or 0 past the end of the list.
			return position < mIDList.size() ? mIDList.get(position) : 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View v = convertView;
			 
	        // A recycled row keeps its old state, so every field below is set on each call.
	        if (v == null) {
	        	
	            v = mInflater.inflate(R.layout.highway_status_list_item, null);
	        }
	        
	        ImageView iv = (ImageView) v.findViewById(android.R.id.icon);
	        
	        int iconID;
	        String textToDraw;
	        
	        // Speed below 0 means no data and shows "?". Below 60 is bad, below 80 fair, and
	        // anything else good; e.g. 75 gives the fair icon labelled "75".
	        if (position < mSpeedList.size())
	        {
	        	int speed = mSpeedList.get(position);
	        	
	        	if (speed < 0) // No Data!!!
	        	{
	        		iconID = R.drawable.traffic_nodata;
	        		textToDraw = "?";
	        	}
	        	else
	        	{
	        		if (speed < 60)
	        		{
	        			iconID = R.drawable.traffic_bad;
	        		}
	        		else if (speed < 80)
	        		{
	        			iconID = R.drawable.traffic_fair;
	        		}
	        		else
	        		{
	        			iconID = R.drawable.traffic_good;
	        		}
	        		
	        		textToDraw = String.valueOf(speed);
	        	}
	        }
	        else
	        {
	        	iconID = R.drawable.traffic_nodata;
	        	textToDraw = "?";
	        }
	        
	        // Builds a new labelled bitmap for each call.
	        iv.setImageBitmap(drawTextOntoBitmap(mPaint, 
	        		NaviKingUtils.readBitmap(mResources, iconID), 
	        		textToDraw));
	        
	        // The first row hides its up arrow and the last row its down arrow; with a single row
	        // only the first branch runs, so its down arrow stays visible.
	        if (position == 0)
	        {
	        	v.findViewById(R.id.up).setVisibility(View.INVISIBLE);
	        	v.findViewById(R.id.down).setVisibility(View.VISIBLE);
	        }
	        else
	        if (position == (mIDList.size() - 1))
	        {
	        	v.findViewById(R.id.up).setVisibility(View.VISIBLE);
	        	v.findViewById(R.id.down).setVisibility(View.INVISIBLE);
	        }
	        else
	        {
	        	v.findViewById(R.id.up).setVisibility(View.VISIBLE);
	        	v.findViewById(R.id.down).setVisibility(View.VISIBLE);
	        }
	        
	        TextView name = null;
	        
	        if (position < mNameList.size())
	        {
	           name = (TextView) v.findViewById(android.R.id.text1);
	           name.setText(mNameList.get(position));
	        }
	        
	        TextView position_txt = null;
	        
	        if (position < mPositionList.size())
	        {
	        	position_txt = (TextView) v.findViewById(android.R.id.text2);
	        	position_txt.setText(String.valueOf(mPositionList.get(position)) + "K");
	        }
	        
	        int cameraCount = position < mCameraCountList.size() ? mCameraCountList.get(position) : 0;
	        
	        Button btnCamera = (Button) v.findViewById(android.R.id.button1);
	        // The row position is stored as the tag so the single shared listener knows which node
	        // was tapped.
	        btnCamera.setTag(position);
	        btnCamera.setOnClickListener(btnClickListener);
	        
	        if (cameraCount > 0)
	        {
	        	btnCamera.setVisibility(View.VISIBLE);
	        }
	        else
	        {
	        	// INVISIBLE keeps the button's space, so rows with and without cameras line up.
	        	btnCamera.setVisibility(View.INVISIBLE);
	        }
	        
	        return v;
		}
		
		/**
		 * Shared by all camera buttons; reads the row's data from the tag position and starts the
		 * camera lookup.
		 */
		private OnClickListener btnClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				int position = (Integer) v.getTag();
				int id = mIDList.get(position);
				int speed = mSpeedList.get(position);
				String name = mNameList.get(position);
				int posOfCamera = mPositionList.get(position);
				
				Log.i("HighwayRealtimeStatus", "id: " + id + "\n" + 
						"speed: " + speed + "\n" + 
						"name: " + name + "\n" + 
						"position: " + posOfCamera + "K");
				// Must be set before loadCameraIDsFromWeb, whose request task reads it as the node
				// ID.
				mSelNodeID = id;
				loadCameraIDsFromWeb(name);
			}
		};
	}
}
