/*
 * Builds a debug screen of buttons in a vertical layout, each wired to an anonymous click listener
 * that exercises one feature. These cover engine calls, demo routes, GPS logging, CCTV streams,
 * render-info flags, favorites sync and an APK update download. onCreate calls buildAllButtons,
 * which appends the groups in a fixed order through createButton and addButtonToGroup. The
 * navigation and view groups are added only when demoGroup is 0 and debug logging is enabled.
 * getDemoIntent chooses that group value and readIntentExtras reads it back; the public static
 * helpers showVersionInfo, setRouteEndpoints and enableGpsLogWithCode need no instance of this
 * screen.
 */
package com.tortafen.ui.demo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.GpsSatellite;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tortafen.CloseActivity;
import com.tortafen.OpeningActivity;
import com.tortafen.api.caller.NavikingCaller;
import com.tortafen.api.data.NavPoint;
import com.tortafen.api.device.DeviceUtils;
import com.tortafen.api.device.DirectoryUtils;
import com.tortafen.api.error.ApiException;
import com.tortafen.json.WebAgent;
import com.tortafen.model.TargetPoint;
import com.tortafen.request.DeviceArrayRequest;
import com.tortafen.navi.NaviEngine;
import com.tortafen.navi.PathManager;
import com.tortafen.navi.jni.EvvovoApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.info.BasePoiInfoActivity;
import com.tortafen.ui.navi.MapViewActivity;
import com.tortafen.ui.widget.NumberCircleView;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.FavoriteHelper;
import com.tortafen.utility.LocationPrefs;
import com.tortafen.utility.LocationService;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.MjpegDecoder;
import com.tortafen.utility.NaviTypeHelper;
import com.tortafen.utility.NotificationHelper;
import com.tortafen.utility.SatelliteStatusView;
import com.tortafen.utility.auther.AuthManager;
import com.tortafen.utility.geo.GpsLogRecorder;
import com.tortafen.utility.sound.SoundHelper;
import com.tortafen.utility.widget.CctvImageView;

import java.io.File;
import java.io.IOException;

import kr.co.evvovo.engine.evvovo_api;
import kr.co.evvovo.engine.struct.POI_INFO;
import kr.co.evvovo.engine.struct.TMC_ROUTE_INFO;
import kr.co.evvovo.engine.wrap.WrapInt;
import kr.co.evvovo.engine.wrap.WrapString;

import org.json.JSONArray;

public class UIDemoActivity extends BasePoiInfoActivity {

	/**
	 * Every button is appended here, so it must already be set by initViews before buildAllButtons
	 * runs, or addButtonToGroup fails.
	 */
	LinearLayout demoGroupLayout;
	/**
	 * Created lazily by the first Add CountDownView click and reused after that.
	 */
	NumberCircleView countDownView;
	/**
	 * One shared params object gives every button full width and its natural height.
	 */
	LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

	/**
	 * Group 0 unlocks the navigation and view buttons when debug is enabled; any other value shows
	 * only the system, version and favorites groups.
	 */
	int demoGroup = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		buildAllButtons();
	}

	/**
	 * The order of calls is the order of the buttons on screen: system, version, then optionally
	 * navi and view, then favorites last.
	 */
	private void buildAllButtons() {
		buildSystemButtons();
		buildVersionButtons();

		if (demoGroup == 0 && DebugLog.isDebugEnabled()) {
			buildNaviButtons();
			buildViewButtons();
		}

		buildFavButtons();
	}

	@Override
	public void readIntentExtras(Bundle bundle) {

		super.readIntentExtras(bundle);

		// A missing extra falls back to 1, the restricted group.
		demoGroup = bundle.getInt("demo_group", 1);
	}

	@Override
	protected void prepareRoute() {
	}

	@Override
	protected TargetPoint getRouteItem() {
		// Wraps the inherited ndbResult as the route target.
		return new TargetPoint(ndbResult);
	}

	@Override
	protected void onInitComplete() {
	}

	@Override
	public String getPageTitle() {
		return "測試頁面";
	}

	@Override
	public int getLayoutResId() {
		return R.layout.info_demo_activity;
	}

	@Override
	public void initViews() {

		super.initViews();

		demoGroupLayout = (LinearLayout) findViewById(R.id.demo_layout_group);
	}

	@Override
	public void bindListeners() {
		super.bindListeners();
	}

	void showDebugToast() {
		Toast.makeText(this, "It works!", Toast.LENGTH_LONG).show();
	}

	void buildNaviButtons() {

		addButtonToGroup(createButton("Get Mid Point Data", new View.OnClickListener() {

			public void onClick(View v) {

				// The wrappers are output parameters that SYS_GetMidPos fills in for mid point
				// index 0, and their values are then logged.
				WrapInt x = new WrapInt();
				WrapInt y = new WrapInt();
				WrapString name = new WrapString();

				EngineApi.SYS_GetMidPos(0, x, y, name);

				Log.i(TAG, "Idx=0,X:" + x.value
						+ ",Y:" + y.value + ",name:" + name.value);

			}
		}));
		

		addButtonToGroup(createButton("Crash", new View.OnClickListener() {

			public void onClick(View v) {

				String bagObject = null;
				bagObject.length();
			}
		}));
		
		addButtonToGroup(createButton("Jni Crash", new View.OnClickListener() {

			public void onClick(View v) {
				evvovo_api.UI_ZoomIn();
			}
		}));
		
		addButtonToGroup(createButton("Zoooom", new View.OnClickListener() {

			public void onClick(View v) {
				
				// The exact float comparison works because both values come from the same
				// literals: 0.8 becomes 0.2, and 0.2 or any other value becomes 0.8.
				if(mapZoomScale == 0.8f)
					mapZoomScale = 0.2f;
				else
					mapZoomScale = 0.8f;
			}
		}));

		addButtonToGroup(createButton("[N3 Navi] NaviTo基隆火車站", new View.OnClickListener() {

			public void onClick(View v) {

				try {
					// An ApiException from sending the command is only printed, so nothing is
					// shown to the user.
					NavPoint navPoint = new NavPoint(25.132301, 121.739466);
					NavikingCaller.sendNavikingCommand(UIDemoActivity.this, navPoint);

				} catch (ApiException e) {
					e.printStackTrace();
				}
			}
		}));
		
		addButtonToGroup(createButton("[Demo] 基隆火車站 to 桃園火車站", new View.OnClickListener() {

			public void onClick(View v) {

				// [基隆火車站,322314,2776890,0] to [桃園火車站,322590,2777187,0]
				planDemoRoute(322314, 2776890, "基隆火車站", 322590, 2777187, "桃園火車站");
			}
		}));
		
		addButtonToGroup(createButton("[Demo]CityEvent:光明路 to 八德路", new View.OnClickListener() {

			public void onClick(View v) {

				planDemoRoute(324586, 2780628, "光明路", 281630, 2764639, "八德路");
			}
		}));
		
		
		addButtonToGroup(createButton("[Demo]捷運古亭站 to 桃園機場", new View.OnClickListener() {

			public void onClick(View v) {

				planDemoRoute(302767, 2768798, "捷運古亭站", 273360, 2774291, "桃園機場");
			}
		}));
		
		addButtonToGroup(createButton("[Demo]信義路一段 to 信義路五段 ", new View.OnClickListener() {

			public void onClick(View v) {

				planDemoRoute(302907, 2769797, "信義路一段", 306580, 2769603, "信義路五段");
			}
		}));
		
		addButtonToGroup(createButton("[Demo]基隆路一段到五段 ", new View.OnClickListener() {

			public void onClick(View v) {

				planDemoRoute(307453, 2771320, "基隆路一段", 301971, 2765973, "基隆路五段");
			}
		}));
		
		addButtonToGroup(createButton("[Demo]大鵬灣國家風景區->高雄火車站 ", new View.OnClickListener() {

			public void onClick(View v) {

				planDemoRoute(196441, 2484156, "大鵬灣國家風景區", 178253, 2504397, "高雄火車站");
			}
		}));
		
		
		addButtonToGroup(createButton("[Demo]捷運雙連站 民生國中", new View.OnClickListener() {

			public void onClick(View v) {

				planDemoRoute(302528, 2772273, "捷運雙連站", 307178, 2772509, "民生國中");
			}
		}));

		// The downloader is the listener itself, so each click enqueues a fresh download and
		// registers its install receiver.
		addButtonToGroup(createButton("[Test]自動檢查軟體更新_官網板", new ApkUpdateDownloader(this)));

	}

	private void buildSystemButtons() {
		addButtonToGroup(createButton("Close App", new View.OnClickListener() {

			public void onClick(View v) {

				Intent closeAppIntent = CloseActivity.createCloseIntent(UIDemoActivity.this);
				UIDemoActivity.this.startActivity(closeAppIntent);
			}
		}));

		addButtonToGroup(createButton("Open Gps Log", new View.OnClickListener() {

			public void onClick(View v) {

				GpsLogRecorder.startLog(UIDemoActivity.this);

				Toast.makeText(UIDemoActivity.this, "LogStart /Save/defaultuser/log/...", Toast.LENGTH_SHORT).show();
			}
		}));

		addButtonToGroup(createButton("Close Gps Log", new View.OnClickListener() {

			public void onClick(View v) {

				GpsLogRecorder.stopRecording(UIDemoActivity.this);

				Toast.makeText(UIDemoActivity.this, "LogEnd", Toast.LENGTH_SHORT).show();
			}
		}));
	}

	private void buildViewButtons() {
		addButtonToGroup(createButton("[View] Add CountDownView", new View.OnClickListener() {

			public void onClick(View v) {

				// The view is added to the layout only once; later clicks just reset its value to
				// 3.
				if (countDownView == null) {

					countDownView = NumberCircleView.createForActivity(UIDemoActivity.this);
					demoGroupLayout.addView(countDownView);
				}

				countDownView.setValue(3);
			}
		}));

		addButtonToGroup(createButton("[SpeedCam] SetSound_Fixed", new View.OnClickListener() {

			public void onClick(View v) {

				// Reading the sound flag for camera 0 before and after setting it to 1 puts both
				// states into the log.
				int retVal = EvvovoApi.SpeedCam.CAMERA_IsSound(0);

				BaseActivity.printLog("SpeedCam", "IsSoundOn:" + retVal);

				EvvovoApi.SpeedCam.CAMERA_SetSound(0, 1);

				retVal = EvvovoApi.SpeedCam.CAMERA_IsSound(0);
				BaseActivity.printLog("SpeedCam", "IsSoundOn:" + retVal);
			}
		}));

		addButtonToGroup(createButton("Play Sound", new View.OnClickListener() {

			public void onClick(View v) {

				SoundHelper.playWarnSound(UIDemoActivity.this);
			}
		}));

		addButtonToGroup(createButton("Clear shortcut", new View.OnClickListener() {

			public void onClick(View v) {
				NotificationHelper.cancelNotification(UIDemoActivity.this);
			}
		}));

		addButtonToGroup(createButton("TMC_FoundDistance", new View.OnClickListener() {

			public void onClick(View v) {
				// The converted point's y is passed before x to match the argument order of
				// TMC_FindInRouteByRoadId, which fills ri with the distance that is logged.
				Point wgPoint = EvvovoApi.convertWgs84LonLatToMap(25.091528892517, 121.70673608);

				TMC_ROUTE_INFO ri = new TMC_ROUTE_INFO();
				EngineApi.TMC_FindInRouteByRoadId(336264, wgPoint.y, wgPoint.x, ri);

				BaseActivity.printLog(TAG, "FindInRoute:" + ri.dist_from_start);
			}
		}));

		addButtonToGroup(createButton("[Path]Print RawPathList to Log & File", new View.OnClickListener() {

			public void onClick(View v) {

				// The empty log lines only separate the two dumps in the output.
				DebugLog.logDebug(TAG, "");

				PathManager.RouteDebugDumper.dumpRawRoutes();

				DebugLog.logDebug(TAG, "");
				DebugLog.logDebug(TAG, "");

				PathManager.RouteDebugDumper.dumpRouteItems();

			}
		}));

		addButtonToGroup(createButton("Show GPS-Stallites", new View.OnClickListener() {

			public void onClick(View v) {

				// Logs one line per satellite that SatelliteStatusView currently reports.
				for (GpsSatellite satellite : SatelliteStatusView.getSatellites()) {
					DebugLog.logDebug(TAG, satellite.getAzimuth() + ",pnr:" + satellite.getPrn() + ",snr" + satellite.getSnr() + ",elevation:" + satellite.getElevation());
				}

			}
		}));

		addButtonToGroup(createButton("Show CCTV", new View.OnClickListener() {

			public void onClick(View v) {
				CctvImageView cctvImageView = (CctvImageView) findViewById(R.id.navi_cctv_image);
				// Making the view visible before loading lets the loading drawable show while the
				// stream connects.
				cctvImageView.setVisibility(View.VISIBLE);

				cctvImageView.load("http://203.0.113.10:80/abs2mjpg/bmjpg?camera=1", R.drawable.cctv_loading, new MjpegDecoder.StreamListener() {

					@Override
					public void onFrame(final Bitmap bitmap) {

						// Frames are posted through runOnUiThread so the bitmap is set on the main
						// thread whichever thread delivers it.
						runOnUiThread(new Runnable() {

							public void run() {

								try {
									CctvImageView imageView = (CctvImageView) findViewById(R.id.navi_cctv_image);
									imageView.setImageBitmap(bitmap);
								} catch (OutOfMemoryError e) {
									e.printStackTrace();
								}

							}
						});

					}

					@Override
					public void onConnectError(boolean fromTimer) {

					}

					@Override
					public void onFirstFrame(String server) {
						runOnUiThread(new Runnable() {

							public void run() {
								Toast.makeText(UIDemoActivity.this, "got firest", Toast.LENGTH_SHORT).show();
							}
						});
					}
				});

			}
		}));

		addButtonToGroup(createButton("Show CCTV2", new View.OnClickListener() {

			public void onClick(View v) {
				CctvImageView cctvImageView = (CctvImageView) findViewById(R.id.navi_cctv_image);
				// Unlike Show CCTV this does not change the view's visibility; it only starts a
				// stream on the same view with a different camera parameter.
				cctvImageView.load("http://203.0.113.10:80/abs2mjpg/bmjpg?camera=135", R.drawable.cctv_loading, new MjpegDecoder.StreamListener() {

					@Override
					public void onFrame(final Bitmap bitmap) {

						runOnUiThread(new Runnable() {

							public void run() {

								try {
									CctvImageView imageView = (CctvImageView) findViewById(R.id.navi_cctv_image);
									imageView.setImageBitmap(bitmap);
								} catch (OutOfMemoryError e) {
									e.printStackTrace();
								}

							}
						});
					}

					@Override
					public void onConnectError(boolean fromTimer) {

					}

					@Override
					public void onFirstFrame(String server) {
						runOnUiThread(new Runnable() {

							public void run() {
								Toast.makeText(UIDemoActivity.this, "got firest", Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
			}
		}));

		addButtonToGroup(createButton("Stop CCTV", new View.OnClickListener() {

			public void onClick(View v) {

				CctvImageView imageView = (CctvImageView) findViewById(R.id.navi_cctv_image);
				// Stops whichever stream the shared CCTV view is currently loading.
				imageView.cancel();
			}
		}));

		addButtonToGroup(createButton("Clear Has-new Version Flag", new View.OnClickListener() {

			public void onClick(View v) {

				// Resets the location preference modes, then reopens the opening screen so it runs
				// again with the cleared state.
				LocationPrefs.resetAllModes();

				showDebugToast();

				OpeningActivity.startOpeningActivity(UIDemoActivity.this);

			}
		}));

		addButtonToGroup(createButton("Get Last Know-postion", new View.OnClickListener() {

			public void onClick(View v) {

				Location lastKnownLocation = LocationService.getLastKnownLocation(UIDemoActivity.this);

				// The button's own label is replaced with provider, latitude, longitude and
				// accuracy only when a last known location exists.
				if (lastKnownLocation != null) {

					((Button) v).setText(lastKnownLocation.getProvider() + "," + lastKnownLocation.getLatitude()
							+ "," + lastKnownLocation.getLongitude() + ",Accuracy:" + lastKnownLocation.getAccuracy());

				}

			}
		}));

		addButtonToGroup(createButton("Show Debug bar", new View.OnClickListener() {

			public void onClick(View v) {
				// This and the next three buttons only show the same toast.
				showDebugToast();
			}
		}));

		addButtonToGroup(createButton("Open CCTV Demo", new View.OnClickListener() {

			public void onClick(View v) {
				showDebugToast();
			}
		}));

		addButtonToGroup(createButton("Hide Top Guide Panel", new View.OnClickListener() {

			public void onClick(View v) {
				showDebugToast();
			}
		}));

		addButtonToGroup(createButton("Hide System Bar", new View.OnClickListener() {

			public void onClick(View v) {
				showDebugToast();
			}
		}));

		addButtonToGroup(createButton("[TMC]Upload tmc data test", new View.OnClickListener() {

			public void onClick(View v) {

				// The upload runs on a new background thread so the network request stays off the
				// main thread.
				new Thread(new Runnable() {

					public void run() {

						String deviceId = DeviceUtils.getDeviceId3(UIDemoActivity.this);

						String dataSet = ";50,50,50,1928:12:01";

						DeviceArrayRequest linkInfo = new DeviceArrayRequest(dataSet, deviceId);

						WebAgent.TmcApi.updateTmcArray(UIDemoActivity.this, linkInfo);

					}
				}).start();

			}
		}));

	}

	private void buildVersionButtons() {
		addButtonToGroup(createButton("Show version info", new View.OnClickListener() {

			public void onClick(View v) {
				UIDemoActivity.showVersionInfo(UIDemoActivity.this);
			}
		}));

		addButtonToGroup(createButton("Create ShowRenderInfo", new View.OnClickListener() {

			public void onClick(View v) {
				try {

					File renderInfo = getRenderInfoFile();

					// The file's existence is the flag, so creation is skipped when it already
					// exists; an IOException is only printed.
					if (!renderInfo.exists()) {
						renderInfo.createNewFile();
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}));

		addButtonToGroup(createButton("Delete ShowRenderInfo", new View.OnClickListener() {

			public void onClick(View v) {
				try {

					File renderInfo = getRenderInfoFile();
					// delete on a missing file just returns false, so clicking with no flag file
					// present is harmless.
					renderInfo.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}));
	}

	private void buildFavButtons() {
		addButtonToGroup(createButton("Clean All Fav. Of Server", new View.OnClickListener() {

			public void onClick(View v) {

				// Reassigns the inherited dataManager field to the FavoriteHelper singleton before
				// using it.
				dataManager = FavoriteHelper.getInstance(UIDemoActivity.this);

				if (MemberHelper.isMember(UIDemoActivity.this)) {

					dataManager.syncDeleteFavorites(UIDemoActivity.this, new JSONArray(), true);

				} else {
					Toast.makeText(UIDemoActivity.this, "not login", Toast.LENGTH_SHORT).show();
				}
			}
		}));

		addButtonToGroup(createButton("Require All Fav. Of Server", new View.OnClickListener() {

			public void onClick(View v) {

				dataManager = FavoriteHelper.getInstance(UIDemoActivity.this);

				if (MemberHelper.isMember(UIDemoActivity.this)) {

					// The local favorites are cleared and reset before the server list is
					// requested.
					dataManager.clearAll();
					dataManager.resetFavorites();
					dataManager.requestServerFavorites(UIDemoActivity.this, false, null, true, false, false);

				} else {
					Toast.makeText(UIDemoActivity.this, "not login", Toast.LENGTH_SHORT).show();
				}
			}
		}));
	}

	/**
	 * Builds the flag file path under the navi engine data directory; the file's presence or
	 * absence is what the create and delete buttons toggle.
	 */
	File getRenderInfoFile() {
		// FolderPath + FileName
		String renderInfoPath = DirectoryUtils.combinePath(DataDirectoryHelper.getNaviEnginePath(this),
				"/MAP/MAP3D/show_render_info");

		return new File(renderInfoPath);
	}

	Button createButton(String label, View.OnClickListener listener) {
		Button btn = new Button(UIDemoActivity.this);
		btn.setText(label);
		btn.setOnClickListener(listener);
		btn.setLayoutParams(buttonParams);
		// setPadding takes pixels, so the padding does not scale with screen density.
		btn.setPadding(40, 20, 40, 20);

		return btn;
	}

	void addButtonToGroup(Button btn) {
		// Buttons stack in the order they are added.
		demoGroupLayout.addView(btn);
	}

	public static void showVersionInfo(Activity context) {

		// The do-while(false) block lets the break skip the toast entirely when debug is disabled.
		do {

			if (!DebugLog.isDebugEnabled())
				break;

			int naviType = NaviTypeHelper.getNaviType(context);

			String buildName = AuthManager.getPlatformName(context);

			int expiredDays = 0;

			// naviType values 0, 20, 50, 120 and 220 read the remaining days from preferences; any
			// other value is logged and uses getRemainingDays instead.
			switch (naviType) {
			case 0:
			case 20:
			case 50:
			case 120:
			case 220:
				expiredDays = AuthManager.getRemainingDaysFromPrefs(context);

				break;
			default:
				Log.i(TAG, "unknow verison!");
				expiredDays = AuthManager.getRemainingDays(context);
				break;
			}

			Toast.makeText(context, "版本:" + buildName + ", 剩餘天數: " + expiredDays, Toast.LENGTH_LONG).show();

		} while (false);

	}

	/**
	 * Sets both endpoints and plans the route through setRouteEndpoints, then runs the guide demo
	 * and opens MapViewActivity to show it.
	 */
	private void planDemoRoute(int startX, int startY, String startName, int endX, int endY, String endName) {

		setRouteEndpoints(startX, startY, startName, endX, endY, endName);

		NaviEngine.runGuideDemo();
		startActivity(new Intent(UIDemoActivity.this, MapViewActivity.class));
	}

	/**
	 * Each endpoint goes through the same sequence: set the search position, switch to move mode
	 * 2, pause centering, zoom to the point, then read the search position back. Only when that
	 * read-back succeeds are existing guides removed and the point marked as start or end. The
	 * route is planned only after both endpoints are set.
	 */
	public static void setRouteEndpoints(int startX, int startY, String startName, int endX, int endY, String endName) {
		// Set Start

		EngineApi.SYS_SetSearchPos(startX, startY, 0, startName, "");

		EngineApi.UI_SetMapMoveMode((byte) 2, true, true);

		EngineApi.SYS_PauseMoveCenter();

		EngineApi.MVS_SetZoom(startX, startY);

		POI_INFO poi = new POI_INFO();
		if (EngineApi.SYS_GetSearchPos(poi)) {
			EngineApi.RG_GuideRemoveAll();

			EngineApi.UI_SetStartPos(true, true);
		}

		// Set End:
		EngineApi.SYS_SetSearchPos(endX, endY, 0, endName, "");
		EngineApi.UI_SetMapMoveMode((byte) 2, true, true);
		EngineApi.SYS_PauseMoveCenter();
		EngineApi.MVS_SetZoom(endX, endY);

		// A fresh POI_INFO keeps the end point's read-back separate from the start's.
		poi = new POI_INFO();

		EngineApi.SYS_GetSearchPos(poi);

		if (EngineApi.SYS_GetSearchPos(poi)) {
			EngineApi.RG_GuideRemoveAll();

			EngineApi.UI_SetEndPos(true, true);

		}

		WrapInt wrapInt = new WrapInt();
		// Captured before prepareRoutePlan so that UI_RoutePlan is told whether the main route had
		// no start before preparation.
		boolean noStartPosition = NaviEngine.getMainRoute().getStart() == null;
		NaviEngine.prepareRoutePlan();
		EngineApi.UI_RoutePlan(false, noStartPosition, true, 0,
				wrapInt, true);

		NaviEngine.runGuideDemo();
	}
	
	public static void enableGpsLogWithCode(Activity act, String code) {
		
		try{
			
			// Any code other than this exact value, including null, leaves logging untouched;
			// exceptions from starting the log are only printed.
			if (code != null && code.equals("0212345678")) {
				
				GpsLogRecorder.startLog(act);

				Toast.makeText(act, "Gps Log Start! check /Save/defaultuser/log/...", Toast.LENGTH_SHORT).show();
				
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}

	} // enableGpsLogWithCode
	
	public static Intent getDemoIntent(Activity context) {

		Intent demoIntent = new Intent(context, UIDemoActivity.class);

		// Debug builds get group 0 and so the full button set; all other builds get group 1.
		if (DebugLog.isDebugEnabled()) {
			demoIntent.putExtra("demo_group", 0);
		} else {
			demoIntent.putExtra("demo_group", 1);
		}

		return demoIntent;
	}
	
	
	/**
	 * Static, so the value toggled by the Zoooom button is shared across instances and readable
	 * without an activity.
	 */
	static public float mapZoomScale = 0.8f;

}
