/*
 * Shows a detour map dialog with a bar of traffic cameras. setCCTV hands in the camera array and
 * flags. onEnter centers the map on the current camera and queries the web service for its data,
 * and the prev/next buttons cycle through the array with wrap-around. Each query runs on its own
 * thread: a good reply decodes a Base64 still image and, for type 1 cameras, starts an MJPG
 * stream, while any failure shows an error image. stopCCTV bumps a generation counter under
 * mCCTVLock, so a query that finishes after the user has moved on starts no stream.
 */
package com.tortafen.ui.navi;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.model.CCTVSource;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.ui.SceneManager;
import com.tortafen.utility.CCTVData;
import com.tortafen.utility.MJPGDecoder;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;

import org.kobjects.base64.Base64;

public class UINaviRoutingDetour extends MapDialog{

	private CCTVData[] mCCTVDatas;
	/**
	 * Toggled by mSwitch and set by setCCTV. It controls whether the image bar is shown and
	 * whether a finished query starts the stream.
	 */
	private boolean bOpenCCTVBar = true;
	/**
	 * When false, the whole CCTV body is hidden and getCCTVData never starts its query thread.
	 */
	private boolean bShowCCTV = false;
	private boolean bShowLoading = false;	//沒讀到CCTV時，顯示讀CCTV過場圖片
	private boolean bCanDetour = true;		//是否可轉向路線
	
	private LinearLayout mGroupCCTVBody;
	private ImageView mCCTVImg;
	private TextView mLableRoadSpeed;
	private TextView mLableRoadSpeedHint;
	private TextView mLableRoadSpeedKm;
	private TextView mNaviCameraIndex;
	private ImageView mIcon;	//shows video or picture camera type
	private LinearLayout mGroupSpeedBar;
	private ImageView mSwitch;	//for opening or hiding navi bar
	private FrameLayout mGroupImgNaviBar;
	private View mNaviNext = null;
	private View mNaviPrev = null;
	
	private int mSpeed = 0;

	/**
	 * Set from the last parsed reply (type 1). startCCTV and stopCCTV only touch the stream when
	 * it is true.
	 */
	private boolean bHighway = false;
	
	private String mUrl= "";
	private String mStrHint = "";
	private String mStrKm = "";
	private String mStrNoSpeed = "";
	private String TAG = "CCTV";
	public boolean bClickDetour = false;
	private MJPGDecoder mjpg = null;
	private final Object mCCTVLock = new Object();
	/**
	 * Each query thread reads this at launch. stopCCTV increments it, so a stale query sees a
	 * mismatch and skips startCCTV.
	 */
	private int mCCTVGeneration = 0;
	
	byte[] bWsImage = null;
	byte bWsResult = 0;

	public static final int HIGHWAY_DIV = 100000;

	@Override
	protected void init() {
		super.init();
		mIndex = 0;
		Activity activity = SceneManager.getActivity();
		mStrHint = activity.getString(R.string.navi_routing_cctv_speed_hint);
		mStrKm = activity.getString(R.string.navi_routing_cctv_speed_km);
		mStrNoSpeed = activity.getString(R.string.cctv_no_speed_info);
		findViews();
		setListener();

	}

	private void findViews() {
		mGroupCCTVBody = (LinearLayout) view.findViewById(R.id.groupCCTVBody);
		mLableRoadSpeed = (TextView) view.findViewById(R.id.lable_roadspeed);
		mLableRoadSpeedHint = (TextView) view.findViewById(R.id.lable_roadspeed_hint);
		mLableRoadSpeedKm = (TextView) view.findViewById(R.id.lable_roadspeed_km);
		mNaviCameraIndex = (TextView) view.findViewById(R.id.imgbar_text_index);
		
		mSwitch = (ImageView) view.findViewById(R.id.btn_cctv_switch);
		mCCTVImg = (ImageView) view.findViewById(R.id.routing_cctv_image);
		mIcon = (ImageView) view.findViewById(R.id.icon_type_hint);
		mGroupSpeedBar = (LinearLayout) view.findViewById(R.id.groupSpeedBar);
		mGroupImgNaviBar = (FrameLayout) view.findViewById(R.id.imgbar_navi);
		mNaviPrev = view.findViewById(R.id.imgbar_navi_prev);
		mNaviNext = view.findViewById(R.id.imgbar_navi_next);
	}
	
	private void setListener(){
		mSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				bOpenCCTVBar = !bOpenCCTVBar;
				
				setUISetting();
				
				// Only a landscape 2560x1600 screen gets 250 pixels of bottom padding while the
				// bar is open; onEnter applies the same rule.
				if (NaviKing.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {

					if ((NaviKingUtils.Screen.GetScreenMetricsType() == NaviKingUtils.SCREEN_WQXGA_2560x1600)
							&& (mGroupCCTVBody != null)) {
						if (bOpenCCTVBar) {
							mGroupCCTVBody.setPadding(0, 0, 0, 250);
						} else {
							mGroupCCTVBody.setPadding(0, 0, 0, 0);
						}
					}

				}
			}
		});
		
		View.OnClickListener clickNaviListener = new View.OnClickListener() {

			@Override
			public void onClick(View viewImg) {

					// With one camera nothing happens, and setUISetting also hides the arrows.
					// stopCCTV runs first, so the current stream and any pending query are dropped
					// before switching.
					if (mCCTVDatas.length > 1) {
						stopCCTV();

						if (mNaviNext.equals(viewImg)) {
							mIndex++;
						} else if (mNaviPrev.equals(viewImg)) {
							mIndex--;
						}

						// Wrap-around, e.g. with 3 cameras: prev at 0 gives -1, which becomes 2;
						// next at 2 gives 3, which becomes 0.
						if (mIndex < 0) {
							mIndex = mCCTVDatas.length - 1;
						} else if (mIndex >= mCCTVDatas.length) {
							mIndex = 0;
						}

						CCTVData data = mCCTVDatas[mIndex];
						mPosInfo.setText(data.mCameraName);
						setPosition(data.mLocationCamera.lon,
								data.mLocationCamera.lat);
						NaviEngine.gomap(m_InitLon, m_InitLat);

						getCCTVData(mIndex);
					}
				}

			
		};

		mNaviPrev.setOnClickListener(clickNaviListener);

		mNaviNext.setOnClickListener(clickNaviListener);

	}
	
	@Override
	protected void onEnter() {
		if (NaviKing.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			if ((NaviKingUtils.Screen.GetScreenMetricsType() == NaviKingUtils.SCREEN_WQXGA_2560x1600)
					&& (mGroupCCTVBody != null)) {
				if (bOpenCCTVBar) {
					mGroupCCTVBody.setPadding(0, 0, 0, 250);
				} else {
					mGroupCCTVBody.setPadding(0, 0, 0, 0);
				}
			}
		} 
		// Cleared on every entry into the dialog.
		bClickDetour = false;
		mMapView.SetShowWeather(false);
		
		// The soft key stays hidden when setCCTV was given bDetour false.
		if(bCanDetour){
			mBtnLSK.setVisibility(View.VISIBLE);
		}else{
			mBtnLSK.setVisibility(View.INVISIBLE);
		}

		// mCCTVDatas is null until setCCTV has been called; the index check keeps the array access
		// in range.
		if(mCCTVDatas != null && mIndex < mCCTVDatas.length){
			CCTVData data = mCCTVDatas[mIndex];
			setPosition(data.mLocationCamera.lon, data.mLocationCamera.lat);
			mPosInfo.setText(data.mCameraName);
		}
		
		super.onEnter();
		mMapView.setParentUIControl(R.layout.navi_routing_cctv_detour);
		getCCTVData(mIndex);
		setUISetting();
	}

	private int mIndex = 0;

	public int getCameraIndex() {
		return mIndex;
	}
	
	/**
	 * Updates the index label and the speed text on the calling thread. It then fetches the camera
	 * by id on a new thread, but only when bShowCCTV is set.
	 */
	private void getCCTVData(final int cctvIndex){
		
		if(mCCTVDatas != null && cctvIndex < mCCTVDatas.length){
			final int mCameraID = mCCTVDatas[cctvIndex].mCameraID;
			// For example, index 1 of 4 cameras shows 2/4.
			mNaviCameraIndex.setText(String.valueOf((cctvIndex + 1 )) + "/" + mCCTVDatas.length);
			mSpeed = mCCTVDatas[cctvIndex].mSpeed;
			// Shown once per setCCTV, because the flag is cleared here.
			if(bShowLoading){
				mCCTVImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
				mCCTVImg.setImageResource(R.drawable.cctv_loading);
				bShowLoading = false;
			}
			
			int mColor = R.color.nBlack;
			
			// Speed bands: 80 and up is green, 61 to 79 yellow, 41 to 60 dark yellow, 0 to 40 red,
			// and negatives stay black. For example, 65 gives yellow.
			if (mSpeed >= 80) {
				mColor = R.color.text_cctv_green;
			} else if (mSpeed > 60) {
				mColor = R.color.text_cctv_yellow;
			} else if (mSpeed > 40) {
				mColor = R.color.text_cctv_dark_yellow;
			} else if (mSpeed <= 40 && mSpeed >= 0) {
				mColor = R.color.text_cctv_red;
			}
			// -1 marks a camera with no speed data: the no-speed string replaces the number and
			// units, and the colour stays black.
			if (mSpeed != -1){
				mLableRoadSpeedHint.setText(mStrHint);
				mLableRoadSpeedKm.setText(mStrKm);
				mLableRoadSpeed.setText(String.valueOf(mSpeed));
			}
			else{
				mLableRoadSpeed.setText(mStrNoSpeed);
				mLableRoadSpeedHint.setText("");
				mLableRoadSpeedKm.setText("");
			}

			
			mLableRoadSpeed.setTextColor(activity.getResources().getColor(mColor));
			
			// A snapshot taken before the thread starts. It is compared again under the lock
			// before any stream is started.
			final int queryGeneration;
			synchronized (mCCTVLock) {
				queryGeneration = mCCTVGeneration;
			}
			Thread tQuery = new Thread(new Runnable(){
				@Override
				public void run() {
					WebServiceCommand cmd = new WebServiceCommand(68);
					cmd.setCameraID(mCameraID);
					GeoBotWSClient client = new GeoBotWSClient(); 
					client.setCommand(cmd);
					// Blocks this worker thread. Only a result of 1 is treated as success below.
					bWsResult = client.syncStart();
					// Views are changed only through post, so the UI work happens on the UI
					// thread.
					final Runnable showError = new Runnable() {
						@Override
						public void run() {
							mCCTVImg.setScaleType(ImageView.ScaleType.CENTER);
							mCCTVImg.setImageResource(R.drawable.traffic_cam_error);
						}
					};
					
					if (bWsResult == 1) {
						String data = cmd.getRespString();
						CCTVSource dataSrc = new CCTVSource();
						if (dataSrc.parseData(data)) {
							Log.v(TAG, dataSrc.toString());
							
							try {
								// baseImage holds Base64 text. If decoding throws, including
								// OutOfMemoryError, it is only logged and the previous image
								// stays.
								byte[] byteDatas = Base64.decode(new String(dataSrc.baseImage));
								final Bitmap myBm = BitmapFactory.decodeByteArray(byteDatas, 0, byteDatas.length);
								if (mCCTVImg != null) {
								mCCTVImg.post(new Runnable() {						
									@Override
									public void run() {
										mCCTVImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
										mCCTVImg.setImageBitmap(myBm);
									}
								});
									
								}
								
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}

							mUrl = dataSrc.url;
							// Type 1 selects the video icon and the live stream; any other type is
							// treated as a still picture.
							bHighway = (dataSrc.type == 1);
							
							mIcon.post(new Runnable() {					
								@Override
								public void run() {
									
									mIcon.setImageResource(bHighway ? R.drawable.traffic_cam_type_video : R.drawable.traffic_cam_type_pic);
									
								}
							});
							
							// Holding the lock over both the check and startCCTV keeps a
							// concurrent stopCCTV from slipping in between them.
							if (bHighway) {
										if (bOpenCCTVBar) {
											synchronized (mCCTVLock) {
												if (queryGeneration == mCCTVGeneration) {
													startCCTV();
												}
											}
										} else {
											stopCCTV();	
										}
							}
						} else {
							mCCTVImg.post(showError);
						}
						
					} else {
						mCCTVImg.post(showError);
					}
				}
			});
			if(bShowCCTV){
				tQuery.interrupt();
				tQuery.start();	
			}
		}
	}
	
	public void setCCTV(boolean showCCTV, boolean openCCTVBar, boolean bDetour, CCTVData[] cctvDatas, String title){
		mIndex = 0;
		// cctvDatas must have at least one element, because index 0 is read at once.
		mSpeed = cctvDatas[0].mSpeed;
		this.bShowCCTV = showCCTV;
		this.bOpenCCTVBar = openCCTVBar;
		mCCTVDatas = cctvDatas;
		mTitleStr = title;
		bCanDetour = bDetour;
		// Makes the next getCCTVData show the loading image first.
		bShowLoading = true;
	}
	
	private void setUISetting() {

		if (!bShowCCTV) {
			mGroupCCTVBody.setVisibility(View.GONE);
		} else {
			mGroupCCTVBody.setVisibility(View.VISIBLE);
			mGroupImgNaviBar.setVisibility(bOpenCCTVBar ? View.VISIBLE
					: View.GONE);
			mCCTVImg.setVisibility(bOpenCCTVBar ? View.VISIBLE : View.GONE);
			mSwitch.setImageResource(bOpenCCTVBar ? R.drawable.arrow_down
					: R.drawable.arrow_up);

			// With one camera both arrows are hidden; INVISIBLE keeps their space in the layout.
			if (mCCTVDatas.length == 1) {
				mNaviNext.setVisibility(View.INVISIBLE);
				mNaviPrev.setVisibility(View.INVISIBLE);
			} else {
				mNaviNext.setVisibility(View.VISIBLE);
				mNaviPrev.setVisibility(View.VISIBLE);
			}

			
			int orientation = NaviKing.getOrientation();

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			// In landscape the map sits right of the CCTV body while the bar is open and at the
			// parent's left edge when it is closed. In portrait it sits above the body.
			switch (orientation) {
			case Configuration.ORIENTATION_LANDSCAPE: {
				if (bOpenCCTVBar) {
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
					layoutParams.addRule(RelativeLayout.RIGHT_OF,
							R.id.groupCCTVBody);
				} else {
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					layoutParams.addRule(RelativeLayout.RIGHT_OF, -1);
				}

			}

				break;
			case Configuration.ORIENTATION_PORTRAIT: {
				layoutParams.addRule(RelativeLayout.ABOVE,
						R.id.groupCCTVBody);

			}

				break;

			default:
				break;
			}
			
			LinearLayout maplayout = (LinearLayout) view
					.findViewById(R.id.map_view);

			if (maplayout != null) {
				maplayout.setLayoutParams(layoutParams);
			}

			// Raised last so the speed bar is drawn above the resized map.
			mGroupSpeedBar.bringToFront();

		}
	}
	

	@Override
	public void onExit() {
		mMapView.SetShowWeather(true);
		super.onExit();
		// The generation bump inside stopCCTV also stops a query that is still running from
		// starting a stream after exit.
		stopCCTV();
	}

	@Override
	protected void loadSubViews() {

	}

	@Override
	protected void unloadSubViews() {

	}
	
	public void startCCTV() {	
		if (bHighway) {
			// Builds a new decoder each time, bound to mCCTVImg and the URL from the last good
			// reply.
			mjpg = new MJPGDecoder(mCCTVImg);
			mjpg.setSkipFrames(0);
			mjpg.setUrl(mUrl);
			mjpg.start();			
		}
	}

	public void stopCCTV() {	
		synchronized (mCCTVLock) {
			// Incremented even when no stream exists, so pending queries are cancelled too.
			mCCTVGeneration++;
		}
		if (bHighway && mjpg != null) {						
			// The decoder is told to quit by a message; mjpg itself stays assigned.
			mjpg.sendCommandMsg(MJPGDecoder.MSG_QUIT);			
		}
	}
}
