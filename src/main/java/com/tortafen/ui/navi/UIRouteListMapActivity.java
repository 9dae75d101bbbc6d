/*
 * Shows one route-list item on the map with a panel above it. The panel is a CCTV camera viewer
 * when the launching intent carries a camera list, an event panel when it carries a city event,
 * and a turn-guide panel otherwise. readIntentExtras fills the fields that initContent and
 * selectInitialView read, so the extras and the looked-up views must be in place when
 * super.onCreate returns. Camera stream URLs are fetched on a background thread, and
 * cctvRequestSeq makes sure only the newest fetch is displayed. shiftMapCenter moves the engine's
 * screen centre so the marked position stays clear of the half-screen info panel.
 */
package com.tortafen.ui.navi;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.api.CameraApi;
import com.tortafen.model.CameraPlusResponse;
import com.tortafen.model.FavoriteItem;
import com.tortafen.model.RouteItemInfo;
import com.tortafen.guidance.AvoidanceItem;
import com.tortafen.model.guide.CameraInfo;
import com.tortafen.model.guide.CityEvent;
import com.tortafen.request.CameraRequest;
import com.tortafen.naviking.std.R;
import com.tortafen.navi.NaviEngine;
import com.tortafen.navi.PathManager;
import com.tortafen.navi.RoutePlanTask;
import com.tortafen.navi.AvoidanceManager;
import com.tortafen.navi.jni.EvvovoApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.OptionMenuHelper;
import com.tortafen.ui.info.BaseMapActivity;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.ClassLoaderUtil;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.MjpegDecoder;
import com.tortafen.utility.widget.CctvImageView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UIRouteListMapActivity extends BaseMapActivity
{
	/**
	 * Read once when the class loads; it decides whether tapping the camera image opens the
	 * full-screen viewer.
	 */
	public static final boolean debugMode = DebugHelper.isDebugEnabled();
	
	// info container
	LinearLayout groupTop;
	LinearLayout groupCctvTop;
	LinearLayout groupAccidentTop;
	LinearLayout groupDetourBottom;

	TextView guideCurrentRoad;
	TextView turnDistance;
	ImageView guideTurnImage;
	
	CctvImageView cctvImage;
	Button btnAvoid;
	TextView cctvCameraName;
	TextView cctvRoadSpeed;
	TextView cctvTitle;
	TextView cctvCount;
	Button btnCctvNext;
	Button btnCctvBack;
	Button btnFullScreen;

	LinearLayout infoGroup;
	/**
	 * Toggled from the options menu; when true, the active infoGroup is GONE and shiftMapCenter
	 * stops offsetting the map.
	 */
	boolean infoHidden = false;

	String cctvUrl;

	TextView eventTitle;
	TextView eventRoadName;
	TextView eventMsg;
	ImageView eventIcon;

	int guideTurnImgId;
	String roadName;
	String roadDistance;

	int posX;
	int posY;
	int roadId;

	int viewMode;
	/**
	 * Index into cctvList of the camera currently shown; the next and back buttons wrap it around
	 * both ends.
	 */
	int cctvIndex;
	/**
	 * Set in onPause after the stream is cancelled, so that onResume knows to restart the current
	 * camera.
	 */
	boolean cctvPaused;
	/**
	 * Bumped for every fetch and in onDestroy; a fetch result is displayed only if its captured
	 * number still equals this, so slower older requests are dropped.
	 */
	int cctvRequestSeq;
			
	CityEvent cityEvent;
	ArrayList<CameraInfo> cctvList;
	
	boolean showRoute;
	String previousPage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Lets the activity show over the lock screen.
		setWindowFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		// initContent fills the panel and map position before selectInitialView decides which
		// panel group is visible.
		initContent();
		selectInitialView();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (cctvImage != null)
		{
			// Stops the running stream so it does not keep decoding while the activity is in the
			// background.
			cctvImage.cancel();
			cctvPaused = true;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Restarts the current camera only if onPause actually cancelled one and a camera list
		// exists.
		if (cctvPaused && cctvList != null)
			loadCctv(cctvIndex);
		cctvPaused = false;
	}
	
	void initContent()
	{
		boolean hasCCTV = cctvList != null;
		boolean hasEvent = cityEvent != null;
		
		// The camera list takes precedence over a city event; selectInitialView applies the same
		// order.
		if (hasCCTV)
		{
			this.viewMode = 121;
			
			// Only the first camera is requested here; later cameras are loaded by loadCctv when
			// the user pages.
			CameraRequest request = new CameraRequest(String.valueOf(cctvList.get(0).getCameraId()));
			
			this.cctvIndex = 0;
			// Keeps the camera id so that the full-screen viewer can be opened for it when the
			// image is tapped.
			this.cctvUrl = request.getCameraId();
			this.roadId = cctvList.get(cctvIndex).getRoadId();
			showCctvAt(cctvIndex);
			fetchCctvInfo(this, request);
		}
		else if (hasEvent)
		{
			this.viewMode = 122;
			showEvent();
		}
		else
		{
			showGuide();
		}
		
		// The avoid-and-reroute button is hidden when the caller asked to show the route.
		if (showRoute)
		{
			btnAvoid.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		boolean hasInfo = cctvList != null || cityEvent != null;
		
		// 524288 is both the flag passed to populateMenu and the item id checked in
		// onOptionsItemSelected, so the show/hide item exists only when there is camera or event
		// info.
		if (hasInfo)
			OptionMenuHelper.populateMenu(menu, 524288);
		else
			OptionMenuHelper.populateMenu(menu, 0);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		super.onOptionsItemSelected(item);
		
		if (item.getItemId() == 524288)
		{
			toggleInfo(item);
		}

		return true;
	}

	public void toggleInfo(MenuItem item)
	{
		this.infoHidden = !this.infoHidden;
		
		// Swaps the menu title to the opposite action, then hides or shows the active panel.
		if (this.infoHidden)
		{
			item.setTitle(R.string.menu_show_info);
			infoGroup.setVisibility(View.GONE);
		}
		else
		{
			item.setTitle(R.string.menu_hide_info);
			infoGroup.setVisibility(View.VISIBLE);
		}
		
		// Re-centres so the map uses the full screen when the panel is hidden, and the free half
		// when it is shown.
		shiftMapCenter();
	}
	
	@Override
	public String getGaPageName()
	{
		return getString(R.string.ga_page_view_route_list_map);
	}

	@Override
	public FavoriteItem getTargetInfo()
	{
		return new FavoriteItem(poiResult);
	}

	@Override
	public void initViews()
	{
		super.initViews();
		
		this.guideTurnImage = (ImageView) findViewById(R.id.imageViewGuideTurn);
		this.guideCurrentRoad = (TextView) findViewById(R.id.textViewGuideCurrentRoad);
		this.turnDistance = (TextView) findViewById(R.id.textViewTurnDistance);
		
		groupTop = (LinearLayout) findViewById(R.id.groupTop);
		groupCctvTop = (LinearLayout) findViewById(R.id.groupCCTVTop);
		groupAccidentTop = (LinearLayout) findViewById(R.id.groupAccidentTop);
		groupDetourBottom = (LinearLayout) findViewById(R.id.groupDetourBottom);
		
		cctvImage = (CctvImageView) findViewById(R.id.navi_cctv_image);
		btnAvoid = (Button) findViewById(R.id.btnAvoid);
		cctvTitle = (TextView) findViewById(R.id.cctvTitle);
		cctvRoadSpeed = (TextView) findViewById(R.id.cctvRoadSpeed);
		cctvCameraName = (TextView) findViewById(R.id.cctvCameraName);
		cctvCount = (TextView) findViewById(R.id.tv_cctv_count);
		btnCctvNext = (Button) findViewById(R.id.btn_cctv_next);
		btnCctvBack = (Button) findViewById(R.id.btn_cctv_back);
		btnFullScreen = (Button) findViewById(R.id.btn_full_screen);
		
		eventTitle = (TextView) findViewById(R.id.event_title);
		eventRoadName = (TextView) findViewById(R.id.event_road_name);
		eventMsg = (TextView) findViewById(R.id.event_msg);
		eventIcon = (ImageView) findViewById(R.id.event_icon);
	}
	
	@Override
	public int getLayoutId()
	{
		return R.layout.activity_route_detail;
	}
	
	/**
	 * Sizes a panel to half the screen: half the width and full height in landscape, full width
	 * and half the height in portrait. For example, a 1920×1080 landscape display gives a panel
	 * 960 wide.
	 */
	private void setGroupSize(final LinearLayout layout)
	{
		Point displaySize = AppUtils.getDisplaySize(this);
		
		FrameLayout.LayoutParams param;
		if (AppUtils.getOrientation(this) == Configuration.ORIENTATION_LANDSCAPE)
		{
			param = new FrameLayout.LayoutParams(displaySize.x / 2, FrameLayout.LayoutParams.MATCH_PARENT);
		}
		else
		{
			param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, displaySize.y / 2);
		}
		
		layout.setLayoutParams(param);
	}
	
	private void shiftMapCenter()
	{
		boolean hasInfo = cctvList != null || cityEvent != null;
		// `!=` binds before `&`, which binds before `?:`. With info and a known panel, the panel's
		// visibility decides; with info but no panel, the result is true; with no info, it is
		// false.
		boolean visible = hasInfo & infoGroup != null ? infoGroup.getVisibility() == View.VISIBLE : hasInfo;
		
		if (visible)
		{
			logDebug("UIRouteListMapActivity", "shift Map Center");
			// Shifts by half the width in landscape and by half the height in portrait, matching
			// the half-screen panel from setGroupSize; with no visible panel, the shift is reset
			// to zero.
			if (AppUtils.getOrientation(this) == Configuration.ORIENTATION_LANDSCAPE)
			{
				EvvovoApi.shiftScreenCenterByPrecentWidthAndHeight(0.5f, 0.0f);
			}
			else
			{
				EvvovoApi.shiftScreenCenterByPrecentWidthAndHeight(0.0f, -0.5f);
			}
		}
		else
		{
			EvvovoApi.shiftScreenCenterByPrecentWidthAndHeight(0.0f, 0.0f);
		}
	}
	
	private void showCctvAt(int index)
	{
		CameraInfo item = this.cctvList.get(index);
		String cameraName = item.getCameraName();
		int roadId = item.getRoadId();
		int roadSpeed = item.getSpeed();
		
		// A camera speed below 1 falls back to the road's speed from PathManager. If that is also
		// below 1, the label is blanked. For example, a camera speed of 0 and a road speed of 60
		// shows "60km/h".
		if( roadSpeed < 1 )
		{
			roadSpeed = PathManager.getSpeedOfRoad( roadId );
		}
		
		if (roadSpeed < 1)
		{
			this.cctvRoadSpeed.setText("");
		}
		else
		{
			this.cctvRoadSpeed.setText(roadSpeed + "km/h");
		}
		this.cctvCameraName.setText(cameraName);
		// 1-based position, so index 2 of five cameras shows "3 / 5".
		this.cctvCount.setText((index + 1) + " / " + cctvList.size());
		
		Point center;
		// Camera coordinates are used only when both are non-zero; otherwise the map point comes
		// from the camera's road node.
		if (cctvList.get(index).getLongitude() != 0 && cctvList.get(index).getLatitude() != 0)
		{
			center = EvvovoApi.convertWgs84LonLatToMap(cctvList.get(index).getLongitude(), cctvList.get(index).getLatitude());
		}
		else
		{
			center = PathManager.getNodePoint(cctvList.get(index).getRoadId());
		}
		
		posX = center.x;
		posY = center.y;
		
		// onMapResumed moves the map to the new posX/posY, and then the centre is re-offset for
		// the panel.
		onMapResumed();
		shiftMapCenter();
	}

	private void setMapCenter(long x, long y)
	{
		// Both coordinates are integers scaled by 1,000,000: x = 121500000 becomes 121.5 before
		// conversion to map units. If either is zero, the event's road node is used instead, which
		// needs cityEvent to be non-null (showEvent checks this).
		if (x != 0 && y != 0)
		{
			float fx = ((float) x) / 1000000.0f;
			float fy = ((float) y) / 1000000.0f;
			
			Point center = EvvovoApi.convertWgs84LonLatToMap(fx, fy);
			this.posX = center.x;
			this.posY = center.y;
		}
		else
		{
			Point center = PathManager.getNodePoint(this.cityEvent.getRoadId());
			this.posX = center.x;
			this.posY = center.y;
		}
	}
	
	private void showEvent()
	{
		if (cityEvent != null)
		{
			eventTitle.setText(cityEvent.getEventType());
			eventRoadName.setText(cityEvent.getRoadName());
			eventMsg.setText(cityEvent.getMessage());
			
			int drawable = cityEvent.getIconResource(this);
			eventIcon.setBackgroundResource(drawable);
			
			long x  = cityEvent.getPointX();
			long y  = cityEvent.getPointY();
			setMapCenter(x, y);

			// Lets the avoid button target the event's road rather than a point.
			this.roadId = cityEvent.getRoadId();
		}
	}
	
	private void showGuide()
	{
		String distance = this.roadDistance;
		this.guideCurrentRoad.setText(roadName);
		this.turnDistance.setText(distance);
		this.guideTurnImage.setBackgroundResource(guideTurnImgId);
	}

	@Override
	public void readIntentExtras(Bundle extras)
	{
		// Missing strings default to empty, and the missing positions and road id default to 0. A
		// 0 road id makes the avoid button fall back to avoiding the point.
		roadName = extras.getString("roadName", "");
		roadDistance = extras.getString("roadDistance", "");
		guideTurnImgId = extras.getInt("GuideTurnImgID", R.drawable.arrow01_05);
		posX = extras.getInt("posx", 0);
		posY = extras.getInt("posy", 0);
		roadId = extras.getInt("roadid", 0);
		// Stays null when the extra is absent; null or non-null for this and city_event decides
		// which panel is shown.
		cctvList = extras.getParcelableArrayList("cctv_list");
		showRoute = extras.getBoolean("showRoute", false);
		cityEvent = (CityEvent) extras.getParcelable("city_event");
		// The key must match the spelling used in newRouteIntent; the value names the activity
		// class to return to after rerouting.
		previousPage = extras.getString("ActivtyPageBeforeRoutePlan", null);
	}

	@Override
	public void onMapResumed()
	{
		// Centres the engine map on posX/posY and labels it with the current road name and id.
		NaviEngine.MapDisplayHelper.navigateToXy(posX, posY, roadName, roadId);
	}
	
    @Override
    protected void onMapTouchDown()
    {
    	// no action
    }

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		super.surfaceChanged(holder, format, width, height);
		// The engine gets the new surface size and zoom point first, and then the centre shift is
		// reapplied for the new dimensions.
		updateEngineScreen(width, height);
		shiftMapCenter();
	}
	
	void updateEngineScreen(int width, int height)
	{
		EngineApi.MVR_SetScreenSize(width, height);
		EngineApi.MVR_SetZoom(posX, posY);
	}
	
	void loadCctv(int index)
	{
		// Cancels the previous stream and shows the loading image before fetching, so that a stale
		// frame is not left on screen while the next camera loads.
		cctvImage.cancel();
		cctvImage.setBackgroundResource(R.drawable.cctv_loading);
		
		CameraRequest request = new CameraRequest(String.valueOf(this.cctvList.get(index).getCameraId()));
		// Moves roadId to the new camera's road, so the avoid button targets the camera being
		// viewed.
		roadId = this.cctvList.get(index).getRoadId();
		cctvUrl = request.getCameraId();
		fetchCctvInfo(this, request);
	}
	
	public void fetchCctvInfo(final Context context, final CameraRequest request)
	{
		// The counter is bumped on the calling thread and captured here; every caller (clicks,
		// onResume, initContent) runs on the UI thread, as does the later comparison.
		final int requestSeq = ++cctvRequestSeq;
		final Runnable task = new Runnable()
		{
			@Override
			public void run()
			{
				// The network call runs on a plain new thread. A null response or a missing URL
				// leaves the loading image in place with no message.
				final CameraPlusResponse response = CameraApi.getCameraPlusJson(context, request);
				
				if (response != null && response.getUrl() != null)
				{
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// Drops the result if another fetch started or the activity was
							// destroyed in the meantime.
							if (requestSeq == cctvRequestSeq)
								displayCctvImage(response.getUrl());
						}
					});
				}
			}
		};
		
		new Thread(task).start();
	}

	void displayCctvImage(String cctvUrl)
	{
		logDebug("UIRouteListMapActivity", "updateCCTVDisplay:" + cctvUrl);
		// An empty or null URL shows the loading image; debug builds also put a notice in the
		// counter label.
		if (cctvUrl != null && !cctvUrl.equals(""))
		{
			cctvImage.load(cctvUrl, R.drawable.cctv_loading, new MjpegDecoder.StreamListener()
			{
				@Override
				public void onFirstFrame(String cctvUrl)
				{
				}

				@Override
				public void onFrame(final Bitmap bitmap)
				{
					BaseActivity.logDebug("UIRouteListMapActivity", "onTmcCallback,onEachFrame");
					// Frames are posted to the UI thread before being set on the view. An
					// OutOfMemoryError while setting one is caught, so that frame is skipped and
					// the stream continues.
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								cctvImage.setImageBitmap(bitmap);
							}
							catch (OutOfMemoryError e)
							{
								e.printStackTrace();
							}
						}
					});
				}

				@Override
				public void onConnectError(boolean error)
				{
					Toast.makeText(UIRouteListMapActivity.this, "url error", Toast.LENGTH_LONG).show();
				}
			});
		}
		else
		{
			cctvImage.setImageResource(R.drawable.cctv_loading);
			if (DebugHelper.isDebugEnabled())
				cctvCount.setText("URL NOT FOUND");
		}
	}
	
	/**
	 * Builds the launch intent. The camera list and event extras are added only for items with
	 * guidance data and only when non-null, and their presence selects the panel. The other keys
	 * must match those read in readIntentExtras.
	 */
	public static Intent newRouteIntent(Context context, RouteItemInfo item, String previousPage, boolean showRoute, String roadDistance)
	{
		Intent intent = new Intent(context, UIRouteListMapActivity.class);
		
		logDebug("UIRouteListMapActivity", "Is RouteItem Event:" + item.hasGuide());
		if (item.hasGuide())
		{
			if (item.getSectionInfo() != null)
			{
				intent.putExtra("accident_item", item.getSectionInfo());
			}
			if (item.getLaneList() != null)
			{
				intent.putExtra("cctv_list", item.getLaneList());
			}
			if (item.getInterchangeInfo() != null)
			{
				intent.putExtra("city_cms", item.getInterchangeInfo());
			}
			if (item.getJunctionInfo() != null)
			{
				intent.putExtra("city_event", item.getJunctionInfo());
			}
		}

		intent.putExtra("posx", item.getXpos());
		intent.putExtra("posy", item.getYpos());
		intent.putExtra("roadName", item.getNextRoadName());
		intent.putExtra("roadDistance", roadDistance);
		intent.putExtra("GuideTurnImgID", item.getImageId());
		intent.putExtra("roadid", item.getRoadId());
		intent.putExtra("showRoute", showRoute);
		intent.putExtra("ActivtyPageBeforeRoutePlan", previousPage);
		
		return intent;
	}
	
	/**
	 * Uses the same precedence as initContent: cameras, then event, then turn guide.
	 */
	private void selectInitialView()
	{
		if (cctvList != null)
		{
			setViewMode(121);
		}
		else if (cityEvent != null)
		{
			setViewMode(122);
		}
		else
		{
			setViewMode(120);
		}
	}
	
	/**
	 * Makes exactly one of the three top groups visible and records it as infoGroup for toggleInfo
	 * and shiftMapCenter. An unrecognised id hides all three and leaves infoGroup unchanged. The
	 * detour bar at the bottom is always shown.
	 */
	public void setViewMode(int id)
	{
		int visibilityTop, visibilityCCTV, visibilityAccident;
		visibilityTop = visibilityCCTV = visibilityAccident = View.GONE;
		
		switch (id)
		{
		case 120:
			visibilityTop = View.VISIBLE;
			infoGroup = groupTop;
			break;
		case 121:
			visibilityCCTV = View.VISIBLE;
			infoGroup = groupCctvTop;
			break;
		case 122:
			visibilityAccident = View.VISIBLE;
			infoGroup = groupAccidentTop;
			break;
		}
		
		groupTop.setVisibility(visibilityTop);
		groupCctvTop.setVisibility(visibilityCCTV);
		groupAccidentTop.setVisibility(visibilityAccident);
		
		groupDetourBottom.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void bindListeners()
	{
		super.bindListeners();
		
		btnAvoid.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Avoids the whole road when a road id is known, and otherwise avoids the map
				// point posX/posY.
				if (roadId != 0)
				{
					AvoidanceManager.addAvoidance(UIRouteListMapActivity.this, new AvoidanceItem(roadId));
				}
				else
				{
					AvoidanceManager.addAvoidance(UIRouteListMapActivity.this, new AvoidanceItem(posX, posY));
				}
				
				boolean isSimulating = NaviEngine.isGuideModeOn();
				RoutePlanTask task = new RoutePlanTask(UIRouteListMapActivity.this)
				{
					@Override
					public void onRouteSucceeded()
					{
						super.onRouteSucceeded();
						// A successful reroute reports RESULT_OK to the caller and closes this
						// screen.
						UIRouteListMapActivity.this.setResult(Activity.RESULT_OK);
						UIRouteListMapActivity.this.finish();
					}
					
					@Override
					protected boolean shouldClearTarget()
					{
						// The route target is kept only when the previous page was the simulation
						// settings screen; with no previous page, it is cleared.
						if (previousPage == null)
							return true;
						else
							return !previousPage.equals(UISetSimulate.class.getName());
					}
					
					@Override
					public DialogInterface.OnClickListener getClickListener()
					{
						return new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
								
								// If the route list is on the task stack, the user returns to the
								// map view. Otherwise the previous page's class is loaded by name
								// and reopened without animation, with CLEAR_TOP in both cases.
								boolean routelistOpened = UIRouteListMapActivity.this.isActivityInTask(RouteListActivity.class);
								Class<? extends Activity> targetClass = resolveTargetClass(routelistOpened);
								Intent i = new Intent(UIRouteListMapActivity.this, targetClass);
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								if (!routelistOpened)
									i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
								UIRouteListMapActivity.this.startActivity(i);
							}
							
							@SuppressWarnings("unchecked")
							Class<? extends Activity> resolveTargetClass(boolean routelistOpened)
							{
								if (routelistOpened)
									return MapViewActivity.class;
								else
									return ClassLoaderUtil.loadClass(previousPage);
							}
						};
					}
					
				};
				
				// The task runs on a newly created cached pool, with the guide-mode flag as its
				// argument.
				final ExecutorService executorService = Executors.newCachedThreadPool();
				task.executeOnExecutor(executorService, isSimulating);
			}
		});
		
		btnCctvNext.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (cctvList == null)
					return;
				
				if (cctvList.size() > 1)
				{
					final int listSize = cctvList.size();

					// Wraps from the last camera to the first; with three cameras, index 2 goes to
					// 0. A list of one camera does nothing.
					if (cctvIndex == listSize - 1)
					{
						cctvIndex = 0;
						// loadCctv starts the stream fetch before showCctvAt updates the labels
						// and moves the map.
						loadCctv(cctvIndex);
						showCctvAt(cctvIndex);
					}
					else if (cctvIndex < listSize - 1)
					{
						cctvIndex++;
						loadCctv(cctvIndex);
						showCctvAt(cctvIndex);
					}
				}
			}
		});
		
		btnCctvBack.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				if (cctvList == null)
					return;
				
				if (cctvList.size() > 1)
				{
					final int listSize = cctvList.size();

					if (cctvIndex > 0)
					{
						cctvIndex--;
						loadCctv(cctvIndex);
						showCctvAt(cctvIndex);
					}
					else if (cctvIndex == 0)
					{
						// Wraps from the first camera to the last; with three cameras, index 0
						// goes to 2.
						cctvIndex = listSize - 1;
						loadCctv(cctvIndex);
						showCctvAt(cctvIndex);
					}
				}
			}
		});

		cctvImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (debugMode)
				{
					Intent cctvIntent = UIFullScreenCCTVActivity.createIntent(UIRouteListMapActivity.this, cctvUrl);
					startActivity(cctvIntent);
				}
			}
		});
		
		// These listeners run on every layout pass, so panel sizes are recomputed after rotation
		// or display changes.
		groupAccidentTop.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				setGroupSize(groupAccidentTop);
			}
		});
		
		groupCctvTop.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				setGroupSize(groupCctvTop);
			}
		});
		
		groupTop.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				Point displaySize = AppUtils.getDisplaySize(UIRouteListMapActivity.this);
				
				FrameLayout.LayoutParams params;
				if (AppUtils.getOrientation(UIRouteListMapActivity.this) == Configuration.ORIENTATION_LANDSCAPE)
				{
					// Unlike the other panels, the guide panel keeps its content height and is
					// only narrowed to half the width in landscape.
					params = new FrameLayout.LayoutParams(displaySize.x / 2, FrameLayout.LayoutParams.WRAP_CONTENT);
				}
				else
				{
					params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				}
				
				groupTop.setLayoutParams(params);
			}
		});
		
		groupDetourBottom.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				Point displaySize = AppUtils.getDisplaySize(UIRouteListMapActivity.this);
				
				FrameLayout.LayoutParams params;
				if (AppUtils.getOrientation(UIRouteListMapActivity.this) == Configuration.ORIENTATION_LANDSCAPE)
				{
					params = new FrameLayout.LayoutParams(displaySize.x / 2, FrameLayout.LayoutParams.WRAP_CONTENT);
					// In landscape, the detour bar sits in the bottom-right half; in portrait, it
					// spans the bottom edge.
					params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
					groupDetourBottom.setLayoutParams(params);
				}
				else
				{
					params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.BOTTOM;
					groupDetourBottom.setLayoutParams(params);
				}
			}
		});		
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		logDebug("UIRouteListMapActivity", "onDestroy");
		// Invalidates any fetch still in flight, so its result is not displayed after destruction,
		// and then stops the stream.
		cctvRequestSeq++;
		cctvImage.cancel();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// The orientation may have changed, which flips the shift between horizontal and vertical.
		shiftMapCenter();
	}

	@Override
	public String getPoiId()
	{
		// This screen offers no POI id or share content.
		return null;
	}

	@Override
	public String getShareTitle()
	{
		return null;
	}

	@Override
	public String getShareText()
	{
		return null;
	}
	
}
