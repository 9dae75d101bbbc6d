/*
 * Lists the cameras along one highway near the current position, nearest first, and opens a photo
 * screen for the tapped camera. The caller sets the highway with setHighwayID and can mark the
 * list stale with needRefresh. onEnter then rebuilds the list through refreshList and
 * getNearByList, which query the native CCTV engine when it has a handle and the bus engine
 * otherwise, sort the cameras and tag each row with its array index. A tap maps that tag back into
 * CAIECCTV or CAIE and passes the camera to updatePhoto or updatePhotoCCTV. Each fetches the image
 * through the shared connecting overlay, handing the web result from its worker step to its
 * finishing step through mWsResult.
 */
package com.tortafen.ui.info;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.jni.BusNtvEngine;
import com.tortafen.jni.CameraInfoEx;
import com.tortafen.jni.CameraInfoEx_CCTV;
import com.tortafen.jni.KwnEngine;
import com.tortafen.navi.LocationEngine;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.utility.BusNtvEngineManager;
import com.tortafen.utility.CCTVNtvEngineManager;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.kobjects.base64.Base64;

public class UIHighwayCCTVList extends UIControl {
	private int mHighwayID;
	/**
	 * Filled by getNearByList from the bus engine and sorted by ref_distance; list row tags are
	 * indices into it.
	 */
	private CameraInfoEx[] CAIE;
	/**
	 * Filled from the CCTV engine; once non-null, both the click handler and the row builder read
	 * this array instead of CAIE.
	 */
	private CameraInfoEx_CCTV[] CAIECCTV;
	/**
	 * Holds the last decoded camera photo, which is also handed to UICCTVPhoto.
	 */
	private Bitmap bm;
	/**
	 * Cleared after onEnter rebuilds the list, so coming back to this screen, for example from the
	 * photo screen, keeps the old list until needRefresh() is called.
	 */
	private boolean needRefresh;

	private final int IC_TRAFFIC = R.drawable.icon_small_traffic_off;
	private final int IC_TRAFFIC_HL = R.drawable.icon_small_traffic_off;

	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	private ListBox mListHighway;
	private TextView mLabelNotAvailable;
	
	/**
	 * Written by the worker Runnable of either photo request and read by its postExec; both kinds
	 * of request share this one field.
	 */
	private byte mWsResult;

	@Override
	protected void init() {
		// Starts true so the first onEnter queries the engines.
		needRefresh = true;

		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mLabelNotAvailable = (TextView) view.findViewById(R.id.label_not_available);
		mListHighway = (ListBox) view.findViewById(R.id.highway_cctv_list_list);
		// Starts with an empty list so the ListBox has data before the first refreshList.
		mListHighway.initListData(new ArrayList<ListItem>());

		mListHighway.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adpter, View view,
					int position, long arg3) {
				ListItem item = (ListItem) adpter.getItemAtPosition(position);
				// The tag is the row's index in the sorted camera array, set in getNearByList, so
				// it picks the same camera that the row shows.
				int index = (Integer) item.getTag();
				if (CAIECCTV != null) {
					updatePhotoCCTV(CAIECCTV[index]);
				} else {
					updatePhoto(CAIE[index]);
				}

			}

		});

		mBtnHome.setOnClickListener(onBtnHome);
		mBtnBack.setOnClickListener(onBtnBack);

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

		// Coordinates go to the native engine as integer microdegrees: a latitude of 25.047
		// becomes 25047000, and the cast truncates any remaining fraction.
		ArrayList<ListItem> list = getNearByList(
				(int) (LocationEngine.currPos.Lat * 1E6),
				(int) (LocationEngine.currPos.Lon * 1E6), mHighwayID);
		mListHighway.refreshListData(list);

		// An empty result hides the list and shows the not-available label in its place.
		if (list.size() > 0) {
			mListHighway.setVisibility(View.VISIBLE);
			mLabelNotAvailable.setVisibility(View.INVISIBLE);
		} else {
			mListHighway.setVisibility(View.INVISIBLE);
			mLabelNotAvailable.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only sets a flag; the list is rebuilt on the next onEnter, not now.
	 */
	public void needRefresh() {
		needRefresh = true;
	}

	public void setHighwayID(int hID) {
		mHighwayID = hID;
	}

	/**
	 * The worker step sends GET_CAMERA_IMAGE for the camera ID, and the finishing step decodes the
	 * reply and opens the photo screen, or shows the failure message. The photo controller gets
	 * the camera info before the request is started, so it is set even when the fetch fails.
	 */
	private void updatePhoto(final CameraInfoEx info) {
		final UIInternetConnecting webConn = (UIInternetConnecting) SceneManager
				.getController(R.layout.weblocation_internet_connecting);
		final GeoBotWSClient client = new GeoBotWSClient();
		final WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.GET_CAMERA_IMAGE);

		final UICCTVPhoto control = (UICCTVPhoto) SceneManager
				.getController(R.layout.info_cctv_photo);
		control.setCameraInfo(info);

		Runnable Exec = new Runnable() {
			@Override
			public void run() {
				cmd.setCameraID(info.Camera_ID);
				client.setCommand(cmd);
				// The result is kept in a field so postExec can read it. WS_OKAY means success.
				mWsResult = client.syncStart();

			}
		};
		Runnable postExec = new Runnable() {
			@Override
			public void run() {
				if (mWsResult == GeoBotWSClient.WS_OKAY) {
					byte[] bytes = cmd.getRespImage();
					// The response carries the image as Base64 text; BitmapFactory returns null
					// when the decoded bytes are not an image, and that null is what setPhoto
					// receives.
					byte[] imgData = Base64.decode(new String(bytes));
					bm = BitmapFactory.decodeByteArray(imgData, 0,
							imgData.length);
					control.setPhoto(bm);
					// The screen under the connecting overlay is this list's: a cancelled photo
					// refresh returns there.
					control.setPreviousView(SceneManager.getCurrentViewLayoutResId());
					SceneManager.setUIView(R.layout.info_cctv_photo);
				} else {
					webConn.showConnFailedMsg();
				}

			}
		};

		// Cancelling does no extra work here; this Runnable neither shows nor hides anything.
		Runnable cancel = new Runnable() {
			@Override
			public void run() {
			}
		};
		webConn.setRunnables(Exec, postExec, cancel);
		webConn.start();
	}

	/**
	 * Same flow as updatePhoto, for a camera record from the CCTV engine, using setCameraInfo_CCTV
	 * on the photo controller.
	 */
	private void updatePhotoCCTV(final CameraInfoEx_CCTV info) {
		final UIInternetConnecting webConn = (UIInternetConnecting) SceneManager
				.getController(R.layout.weblocation_internet_connecting);
		final GeoBotWSClient client = new GeoBotWSClient();
		final WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.GET_CAMERA_IMAGE);

		final UICCTVPhoto control = (UICCTVPhoto) SceneManager
				.getController(R.layout.info_cctv_photo);
		control.setCameraInfo_CCTV(info);

		Runnable Exec = new Runnable() {
			@Override
			public void run() {
				cmd.setCameraID(info.Camera_ID);
				client.setCommand(cmd);
				mWsResult = client.syncStart();
			}
		};
		Runnable postExec = new Runnable() {
			@Override
			public void run() {
				if (mWsResult == GeoBotWSClient.WS_OKAY) {
					byte[] bytes = cmd.getRespImage();
					byte[] imgData = Base64.decode(new String(bytes));
					bm = BitmapFactory.decodeByteArray(imgData, 0,
							imgData.length);
					control.setPhoto(bm);
					control.setPreviousView(SceneManager.getCurrentViewLayoutResId());
					SceneManager.setUIView(R.layout.info_cctv_photo);
				} else {
					webConn.showConnFailedMsg();
				}

			}
		};

		Runnable cancel = new Runnable() {
			@Override
			public void run() {
			}
		};
		webConn.setRunnables(Exec, postExec, cancel);
		webConn.start();
	}

	/**
	 * Reads the cameras of highway hwID near (lat, lng) into CAIECCTV or CAIE, sorts them by
	 * ref_distance ascending and builds one ListItem per camera. A positive CCTV handle selects
	 * the CCTV calls; zero or negative falls back to the bus engine. The count returned by the
	 * camera query drives the row loop.
	 */
	private ArrayList<ListItem> getNearByList(int lat, int lng, int hwID) {
		ArrayList<ListItem> list = new ArrayList<ListItem>();
		int hCCTV = CCTVNtvEngineManager.getCCTV();
		int count;

		if (hCCTV > 0) {

			count = BusNtvEngine.CCTVGetCameraByHWID(hCCTV, hwID, lat, lng);
			Log.d("UIHighwayCCTVList", "count=" + count + " , hwId=" + hwID);
			CAIECCTV = new CameraInfoEx_CCTV[count];
			CAIECCTV = BusNtvEngine.CCTVReadCameraData(hCCTV, count);

			Comparator<CameraInfoEx_CCTV> comperator = new Comparator<CameraInfoEx_CCTV>() {

				@Override
				public int compare(CameraInfoEx_CCTV object1,
						CameraInfoEx_CCTV object2) {
					// Orders by ref_distance ascending and returns 0 for equal distances;
					// Arrays.sort on objects is stable, so cameras at equal distance keep the
					// engine's order.
					int result = (object1.ref_distance == object2.ref_distance) ? 0
							: (object1.ref_distance > object2.ref_distance) ? 1
									: -1;
					return result;
				}

			};
			Arrays.sort(CAIECCTV, comperator);

		} else {
			int hBus = BusNtvEngineManager.getBus();

			count = BusNtvEngine.GetCameraByHWID(hBus, hwID, lat, lng);
			Log.d("UIHighwayCCTVList", "count=" + count + " , hwId=" + hwID);
			CAIE = new CameraInfoEx[count];
			CAIE = BusNtvEngine.ReadCameraData(hBus, count);

			Comparator<CameraInfoEx> comperator = new Comparator<CameraInfoEx>() {

				@Override
				public int compare(CameraInfoEx object1, CameraInfoEx object2) {
					int result = (object1.ref_distance == object2.ref_distance) ? 0
							: (object1.ref_distance > object2.ref_distance) ? 1
									: -1;
					return result;
				}

			};
			Arrays.sort(CAIE, comperator);
		}

		// One formatter is reused for every row, which is why each row sets both fraction-digit
		// limits before formatting.
		NumberFormat nf = NumberFormat.getInstance();

		for (int i = 0; i < count; i++) {
			ListItem item;

			if (CAIECCTV != null) {

				String area = KwnEngine.GetCityTownNameFromPosition(
						CAIECCTV[i].Lon, CAIECCTV[i].Lat);
				// Shown in kilometres as ref_distance / 1000, with one decimal from 100000 up and
				// two below: 123456 gives 123.5 and 4567 gives 4.57.
				float dist = CAIECCTV[i].ref_distance / 1000f;
				if (CAIECCTV[i].ref_distance >= 100000) {
					nf.setMaximumFractionDigits(1);
					nf.setMinimumFractionDigits(1);
				} else {
					nf.setMaximumFractionDigits(2);
					nf.setMinimumFractionDigits(2);
				}

				item = new ListItem(IC_TRAFFIC, IC_TRAFFIC_HL,
						CAIECCTV[i].POINAME, area, nf.format(dist), "公里");

			} else {

				String area = KwnEngine.GetCityTownNameFromPosition(CAIE[i].Lon,
						CAIE[i].Lat);
				float dist = CAIE[i].ref_distance / 1000f;
				if (CAIE[i].ref_distance >= 100000) {
					nf.setMaximumFractionDigits(1);
					nf.setMinimumFractionDigits(1);
				} else {
					nf.setMaximumFractionDigits(2);
					nf.setMinimumFractionDigits(2);
				}

				item = new ListItem(IC_TRAFFIC, IC_TRAFFIC_HL, CAIE[i].POINAME,
						area, nf.format(dist), "公里");

			}
			// The tag is the index i into the sorted array, read back by the click handler.
			item.setTag(i);
			list.add(item);
		}

		return list;
	}

	private View.OnClickListener onBtnHome = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			SceneManager.setUIView(R.layout.home);
		}
	};

	private View.OnClickListener onBtnBack = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			SceneManager.setUIView(R.layout.info_select_highway);
		}
	};

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		boolean res = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			CompositeButton btnBack = (CompositeButton) view
					.findViewById(R.id.btn_back);
			// Back runs btn_back's own listener only when the button is shown and enabled; the key
			// is reported handled in every case, so the default back handling never runs.
			if (btnBack.isShown() && !btnBack.isDisabled()) {
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null)
					ClickListener.onClick(btnBack);
			}
			res = true;
			break;
		default:
			res = super.onKeyPressed(keyCode, event);
			break;
		}

		return res;
	}
}
