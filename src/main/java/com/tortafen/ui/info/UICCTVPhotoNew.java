/*
 * Shows CCTV camera imagery in one of two modes. In highway mode, set by setCameraInfos, it holds
 * a JSON list of cameras that the user steps through with a selector. For each camera it fetches
 * the stream URL and first frame from the web service on a worker thread, then streams frames into
 * the image view through MJPGDecoder. In normal mode, set by setCameraInfo, it shows one still
 * photo and reloads it through a countdown Runnable that reposts itself. A setter must run before
 * entering; onEnter starts the stream, and onExit stops both the stream and the countdown.
 */
package com.tortafen.ui.info;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.jni.CameraInfoEx_CCTV;
import com.tortafen.model.CCTVSource;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.navi.MapDialog;
import com.tortafen.utility.MJPGDecoder;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.TextSelector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

public class UICCTVPhotoNew extends UIControl {
	
	private ImageView mCCTVImage;
	private View mTitlePart;
	private View mCounterPart;
	private TextView mTitle;
	private TextView mCCTVName;
	private TextView mIndexCount;	
	private TextSwitcher mTextCounter;
	private TextSelector mCameraSelector;
	private CompositeButton mBtnViewMap;
	private ImageView mTitleSeparator;
	
	/**
	 * Seconds left before the normal-mode photo reload; it is shown in mTextCounter and set back
	 * to 60 once it reaches zero.
	 */
	private int counter = 60;
	/**
	 * Running stream decoder; null means no stream, which startCCTV checks so it never starts a
	 * second decoder.
	 */
	private MJPGDecoder mjpg = null;
	
	/**
	 * Highway-mode camera list; each entry is read for Camera_Name, Camera_ID, Lat and Lon. onExit
	 * and the map button treat a non-null list as highway mode.
	 */
	private JSONArray mCameraInfos;
	private CameraInfoEx_CCTV mCameraInfo_CCTV;
	
	private String mNodeTitle;
	private String mSelCameraName;
	private String mSelCameraUrl;
	/**
	 * Compared in the fetch callback so that a late response for a camera the user has already
	 * left is dropped.
	 */
	private int mSelCameraID;
	/**
	 * Position in mCameraInfos; the selector listener wraps it at both ends.
	 */
	private int mSelCameraIndex = 0;
	private double mSelCameraLon;
	private double mSelCameraLat;
	
	private Bitmap mPhotoBmp;
	
	private int mCameraType;
	
	/**
	 * Stops loadSubViews from posting rUpdateCounter a second time while it is already posted,
	 * which would make two ticks run per second.
	 */
	private boolean isCounterOn = false;
	private boolean isRefreshData = true;
	
	// Counts down once a second; at zero the camera photo is reloaded and the countdown restarts
	private Runnable rUpdateCounter = new Runnable() {
		
		public void run() {
			// At zero the countdown is reposted only from the UI-thread callback, so it pauses
			// while the request is in flight; both branches repost, so a failed parse still keeps
			// the timer running.
			if(counter == 0) {
				mTextCounter.setText(String.valueOf(counter));
				counter = 60;				
				String msg = activity.getResources().getString(R.string.data_loading);
				final ProgressDialog dialog = ProgressDialog.show(activity, null, msg);
				new Thread(new Runnable() {
					@Override
					public void run() {
						GeoBotWSClient client = new GeoBotWSClient();
						WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.GET_CAMERA_PLUS_JSON);
						cmd.setCameraID(mCameraInfo_CCTV.Camera_ID);
						client.setCommand(cmd);
						client.syncStart();
						String data = cmd.getRespString();					
						CCTVSource dataSrc = new CCTVSource();
						if(dataSrc.parseData(data)) {
							// The response carries the image as base64 text, which is decoded to
							// bytes for BitmapFactory.
							byte[] byteDatas = Base64.decode(new String(dataSrc.baseImage));
							final Bitmap bmp = BitmapFactory.decodeByteArray(byteDatas, 0, byteDatas.length);
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mPhotoBmp = bmp;
									mCCTVImage.setImageBitmap(bmp);
									mTextCounter.setText(String.valueOf(counter));
									mTextCounter.postDelayed(rUpdateCounter, DateUtils.SECOND_IN_MILLIS);
									dialog.dismiss();
								}
							});
						} else {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mTextCounter.setText(String.valueOf(counter));
									mTextCounter.postDelayed(rUpdateCounter, DateUtils.SECOND_IN_MILLIS);
									dialog.dismiss();
								}
							});
						}
					}
				}).start();
			} else {
				// The value is shown before it is decremented, so ticks display 60 down to 1 and
				// the next tick shows 0 and reloads. Each cycle is therefore about 61 seconds plus
				// the fetch time.
				mTextCounter.setText(String.valueOf(counter--));
				mTextCounter.postDelayed(rUpdateCounter, DateUtils.SECOND_IN_MILLIS);
			}
		}
	};

	@Override
	protected void init() {
		CompositeButton button = (CompositeButton) view.findViewById(R.id.btn_home);
		button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		CompositeButton button1 = (CompositeButton) view.findViewById(R.id.btn_back);
		button1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				returnToPrevious();
			}
		});		
		mBtnViewMap = (CompositeButton)view.findViewById(R.id.btn_viewmap);
		mBtnViewMap.setOnClickListener(btnViewMapListener);
		
		mTitle = (TextView)view.findViewById(R.id.title);
		mCCTVName = (TextView)view.findViewById(R.id.cctv_name);
		mIndexCount = (TextView)view.findViewById(R.id.camera_selector_index_count);
		
		mCCTVImage = (ImageView)view.findViewById(R.id.cctv_image);
		mTitleSeparator = (ImageView)view.findViewById(R.id.title_separator);
		mCameraSelector = (TextSelector)view.findViewById(R.id.camera_selector);
		mCameraSelector.setTextSelectorEventListener(cameraSelectorListener);
		
		mTitlePart = view.findViewById(R.id.title_part);
		mCounterPart = view.findViewById(R.id.counter_part);
		
		mTextCounter = (TextSwitcher)view.findViewById(R.id.cctv_update_counter);
		// TextSwitcher builds its child TextViews from this factory; fixing min and max ems at 1
		// keeps the counter's width steady.
		mTextCounter.setFactory(new ViewSwitcher.ViewFactory() {			
			@Override
			public View makeView() {
				TextView text = new TextView(activity);
				text.setTextColor(Color.RED);
				text.setTextSize(activity.getResources().getDimension(R.dimen.h1));
				text.setGravity(Gravity.CENTER);
				text.setMaxEms(1);
				text.setMinEms(1);
				return text;
			}
		});
	}

	@Override
	protected void loadSubViews() {
		// Copies the selected camera's fields into the mSel* fields, then fills the selector with
		// every camera name.
		if(mCameraInfos != null && mCameraType == CCTVSource.CCTV_ROAD_HIGHWAY) {
			getCameraInfoByIndex(mSelCameraIndex);
			if(isRefreshData) {
				int cameraCount = mCameraInfos.length();
				CharSequence[] stringList = new CharSequence[cameraCount];
				for(int i = 0; i < cameraCount; ++i) {
					try {
						String cameraName = mCameraInfos.getJSONObject(i).getString("Camera_Name");
						stringList[i] = cameraName.subSequence(0, cameraName.length());
					} catch(JSONException e) {
						e.printStackTrace();
					}
				}
				// The second argument is true only when the list holds exactly one camera.
				mCameraSelector.setStringList(stringList, (stringList != null && stringList.length == 1));
				mCameraSelector.setTextContent(mSelCameraIndex);
			}		
			mIndexCount.setVisibility(View.VISIBLE);
			// For example, index 2 of 5 cameras shows "3/5".
			mIndexCount.setText(new StringBuilder(String.valueOf(mSelCameraIndex + 1)).append("/")
					.append(String.valueOf(mCameraInfos.length())).toString());
		}
		
		if(mNodeTitle != null)
			mTitle.setText(mNodeTitle.subSequence(0, mNodeTitle.length()));
		else
			mTitle.setText(R.string.cctv_search_title);
		
		if (mSelCameraName != null)
			mCCTVName.setText(mSelCameraName.subSequence(0, mSelCameraName.length()));
			
		
		// Highway mode shows the selector and hides the countdown; normal mode does the reverse
		// and starts the countdown once.
		if(mCameraType == CCTVSource.CCTV_ROAD_HIGHWAY) {
			mCameraSelector.setVisibility(View.VISIBLE);
			mIndexCount.setVisibility(View.VISIBLE);
			mTitlePart.setVisibility(View.GONE);
			mTitleSeparator.setVisibility(View.GONE);
			mCounterPart.setVisibility(View.GONE);
		} else {
			mCameraSelector.setVisibility(View.GONE);
			mIndexCount.setVisibility(View.GONE);
			mTitlePart.setVisibility(View.VISIBLE);
			mTitleSeparator.setVisibility(View.VISIBLE);
			mCounterPart.setVisibility(View.VISIBLE);	
			mTextCounter.setText(String.valueOf(counter));
			if(!isCounterOn) {
				mTextCounter.postDelayed(rUpdateCounter, 1000);
				isCounterOn = true;
			}
		}
	}

	@Override
	protected void onEnter() {
		super.onEnter();

		// Only on landscape 2560x1600 screens is the image container stretched to fill its parent
		// and aligned to the top.
		if(NaviKing.getOrientation() == Configuration.ORIENTATION_LANDSCAPE
				&& NaviKingUtils.Screen.GetScreenMetricsType() == NaviKingUtils.SCREEN_WQXGA_2560x1600)
		{
			LinearLayout m_cctv_view = (LinearLayout)view.findViewById(R.id.cctv_view);
			if(mCCTVImage != null) {
				m_cctv_view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
				m_cctv_view.setGravity(Gravity.TOP);
			}
		}
		
		// Streams mSelCameraUrl, which comes from setCameraInfos or from the most recent selector
		// fetch.
		if(mCameraInfos != null && mCameraType == CCTVSource.CCTV_ROAD_HIGHWAY) {
			startCCTV();
		}
		// Redisplays the held still, such as the one passed to a setter or fetched by a countdown
		// reload.
		if(mPhotoBmp != null)
			mCCTVImage.setImageBitmap(mPhotoBmp);
	}

	@Override
	protected void onExit() {
		super.onExit();
		// Clearing isCounterOn after removing the callback lets the next loadSubViews start the
		// countdown again.
		if (mCameraInfos != null) {
			stopCCTV();
		}
		mTextCounter.removeCallbacks(rUpdateCounter);
		isCounterOn = false;
	}
	@Override
	protected void unloadSubViews() {		
	}
	
	/**
	 * Puts the index, countdown and held data back to their start values, so the next setter call
	 * begins at the first camera.
	 */
	public void reset() {
		counter = 60;
		mSelCameraIndex = 0;
		mPhotoBmp = null;		
		mCameraInfos = null;
		mCameraInfo_CCTV = null;
		mNodeTitle = null;
		isRefreshData = true;
	}
	
	/**
	 * firstCameraUrl is what onEnter streams until a selector change fetches another camera.
	 */
	public void setCameraInfos(String nodeTitle, String firstCameraUrl, Bitmap bmp, JSONArray cameraInfos) {
		mNodeTitle = nodeTitle;
		mSelCameraUrl = firstCameraUrl;
		mCameraInfos = cameraInfos;
		mPhotoBmp = bmp;
		mCameraType = CCTVSource.CCTV_ROAD_HIGHWAY;
	}
	
	public void setCameraInfo(CameraInfoEx_CCTV info, Bitmap bmp) {
		mCameraInfo_CCTV = info;
		mSelCameraID = info.Camera_ID;
		mSelCameraName = info.POINAME;
		// Coordinates arrive as integer millionths of a degree, so 25033000 becomes 25.033.
		mSelCameraLat = (double)info.Lat / 1000000;
		mSelCameraLon = (double)info.Lon / 1000000;
		mPhotoBmp = bmp;		
		mCameraType = CCTVSource.CCTV_ROAD_NORMAL;
	}
	
	/**
	 * On a JSON error, fields read before the failing key keep their new values and the rest keep
	 * the previous camera's values.
	 */
	private void getCameraInfoByIndex(int index) {
		try {
			JSONObject jsonObj = mCameraInfos.getJSONObject(index);
			mSelCameraName = jsonObj.getString("Camera_Name");
			mSelCameraID = jsonObj.getInt("Camera_ID");
			mSelCameraLat = (double)jsonObj.getInt("Lat") / 1000000;
			mSelCameraLon = (double)jsonObj.getInt("Lon") / 1000000;
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows a loading image, then fetches on a worker thread. If the response does not parse,
	 * nothing else changes and the loading image stays.
	 */
	private void loadKMPTCameraDataFromWeb(final int cameraID) {
		mCCTVImage.setImageResource(R.drawable.cctv_loading);
		new Thread(new Runnable() {
			@Override
			public void run() {
				GeoBotWSClient client = new GeoBotWSClient();
				WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.GET_CAMERA_PLUS_JSON);
				cmd.setCameraID(cameraID);
				client.setCommand(cmd);
				client.syncStart();
				String data = cmd.getRespString();
				CCTVSource dataSrc = new CCTVSource();
				if(dataSrc.parseData(data)) {
					byte[] byteDatas = Base64.decode(new String(dataSrc.baseImage));
					final Bitmap firstBmp = BitmapFactory.decodeByteArray(byteDatas, 0, byteDatas.length);
					// Applied on the UI thread only if this camera is still the selected one;
					// startCCTV reads it there to open the stream.
					final String url = dataSrc.url;
					// Set on the worker thread so that onEnter will not redisplay the previous
					// camera's still.
					mPhotoBmp = null;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The user has moved to another camera since this request started.
							if(cameraID != mSelCameraID)
								return;
							mSelCameraUrl = url;
							mCCTVImage.setImageBitmap(firstBmp);
							startCCTV();
						}						
					});
				}							
			}
		}).start();
	}
	
	private void startCCTV() {
		// A call while a stream is running does nothing, so switching cameras must call stopCCTV
		// first.
		if(mjpg == null) {
			mjpg = new MJPGDecoder(mCCTVImage);
			mjpg.setSkipFrames(1);
			mjpg.setUrl(mSelCameraUrl);
			mjpg.start();
		}
	}
	
	private void stopCCTV() {
		if(mjpg != null) {
			// Asks the decoder to quit through its message queue; dropping the reference lets
			// startCCTV create a new decoder.
			mjpg.sendCommandMsg(MJPGDecoder.MSG_QUIT);
			mjpg = null;
		}
	}
	
	/**
	 * The order matters: stop the old stream, load the new index's ID, then fetch with that ID.
	 */
	private void refreshCamera() {
		stopCCTV();
		getCameraInfoByIndex(mSelCameraIndex);
		loadKMPTCameraDataFromWeb(mSelCameraID);
	}
	
	/**
	 * Titles the map with the node title in highway mode or the camera name otherwise, and centres
	 * it on the selected longitude and latitude.
	 */
	private View.OnClickListener btnViewMapListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {	
			String title = null;
			if(mCameraInfos != null) {
				title = mNodeTitle;
			} else {
				title = mSelCameraName;
			}
			MapDialog mapDlg = (MapDialog) SceneManager.getController(R.layout.navi_map_dialog);
	        mapDlg.clearCache();
	        mapDlg.setTitle(activity.getString(R.string.cctv_map_title));        
	        mapDlg.setPositionText(title);
	        mapDlg.setPosition(mSelCameraLon, mSelCameraLat);
	        mapDlg.mBtnLSK.setVisibility(View.INVISIBLE);
			mapDlg.mBtnRSK.setLabelString(activity.getString(R.string.close));
			mapDlg.mBtnRSK.setLabelCenter(true);
	        SceneManager.setUIView(R.layout.navi_map_dialog);
		}
	};
	
	protected TextSelector.TextSelectorEventListener cameraSelectorListener = new TextSelector.TextSelectorEventListener() {
		@Override
		public void OnTextContentChanged(int index, CharSequence originalValue, CharSequence newValue) {
		}

		@Override
		public void onTextLeftClick() {
			// With 0 or 1 cameras nothing happens; otherwise stepping left from the first camera
			// wraps to the last, so with 3 cameras index 0 becomes 2.
			if(mCameraInfos.length() > 1) {
				if(mSelCameraIndex <= 0)
					mSelCameraIndex = mCameraInfos.length() - 1;
				else
					--mSelCameraIndex;
				refreshCamera();				
				mIndexCount.setVisibility(View.VISIBLE);
				mIndexCount.setText(new StringBuilder(String.valueOf(String.valueOf(mSelCameraIndex + 1))).append("/")
						.append(String.valueOf(mCameraInfos.length())).toString());
			}
		}

		@Override
		public void onTextRightClick() {
			if(mCameraInfos.length() > 1) {
				// Stepping right from the last camera wraps back to index 0.
				if(mSelCameraIndex >= mCameraInfos.length() - 1)
					mSelCameraIndex = 0;
				else
					++mSelCameraIndex;
				refreshCamera();				
				mIndexCount.setVisibility(View.VISIBLE);
				mIndexCount.setText(new StringBuilder(String.valueOf(String.valueOf(mSelCameraIndex + 1))).append("/")
						.append(String.valueOf(mCameraInfos.length())).toString());
			}			
		}
	};
}
