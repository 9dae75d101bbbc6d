/*
 * Lets the user fetch a bus stop's photos on demand and shows them in a grid. Tapping the photo
 * button resets the URL list and hands three runnables to the shared internet-connecting
 * controller. The first asks the web service for URL index 0, 1, 2 and so on, and keeps each URL
 * that answers HTTP 200. The second picks the result layout and starts a thread that downloads
 * every kept URL into bmArray, appending on the UI thread so the grid adapter sees the list grow.
 * The third hides the connecting screens. shouldSendRequest decides whether onEnter resets to the
 * start layout or restores the last result.
 */
package com.tortafen.ui.info;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.jni.BusNtvEngine;
import com.tortafen.jni.POIInfoEx;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.navi.MapDialog;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.utility.BusNtvEngineManager;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Shows the photos of one bus stop. Photo URLs come from web-service command GET_STATION_PIC_STR
 * and the bitmaps download on a background thread. The visible layout follows mPhotoResultState:
 * 0 start, 1 has photo, 2 no connection, 3 not available.
 */
public class UIStopInfoPhoto extends UIControl {

	private static final String TAG = "UIStopInfoPhoto";
	private CompositeButton mBtnHome, mBtnBack, mBtnPhoto;
	private List<String> mPhotoUrls;
	private ArrayList<Bitmap> bmArray;
	private TextView mLabelStop;
	/**
	 * Local POI id set through setPOIID. onEnter uses it to read the stop name, and the request
	 * converts it to a server id with GetServerPOIID.
	 */
	int mPOIID;
	/**
	 * Result of the latest syncStart call; the request loop continues only while it equals
	 * WS_OKAY.
	 */
	private byte mWsResult;
	private GridView gridView;
	/**
	 * True until a request finishes. Home and back set it true again, so the next entry starts
	 * from the start layout instead of the cached photos.
	 */
	private boolean shouldSendRequest = true;
	/**
	 * Cleared at the start of each request and set once any URL answers HTTP 200; postExec
	 * branches on it.
	 */
	private boolean mhasPhoto = false;
	private TextView textIndexCount;
	/**
	 * A single permit, created in init. The download loop holds it for the whole loop; a state
	 * change does not wait for it.
	 */
	public static Semaphore mSp = null;
	/**
	 * One-shot flag from setLocInfo. The back button uses it to re-center the map dialog on the
	 * stop, then clears it.
	 */
	private boolean doNotReloadMap = false;
	private double stopLon, stopLat;
	/**
	 * Remembered so onEnter can restore the same layout when returning without a new request.
	 */
	private int mPhotoResultState = 0;
	
	protected TextView mLabelNoConnection;
	protected TextView mLabelNotAvailable;

	
	/** 請求站牌照片 */
	private View.OnClickListener onBtnGetPhoto = new View.OnClickListener() {
		public void onClick(View arg0) {
			// Must run before retrieveWebPhotos. mPhotoUrls starts null and only gets a list here,
			// so the request loop's add would otherwise throw NullPointerException on the first
			// tap.
			resetPhotWebView();
			retrieveWebPhotos(0);
		}
	};

	protected void init() {
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mBtnPhoto = (CompositeButton) view.findViewById(R.id.btn_photo);
		mBtnPhoto.setOnClickListener(onBtnGetPhoto);

		gridView = (GridView) view.findViewById(R.id.gridview_station_photo);
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
					}
					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
					}

				});
		textIndexCount = (TextView) view.findViewById(R.id.photos_index_count);
		mLabelStop = (TextView) view.findViewById(R.id.label_stop_info_photo);
		mLabelNoConnection = (TextView) view.findViewById(R.id.label_no_connection);
		mLabelNotAvailable = (TextView) view.findViewById(R.id.label_not_available);
		
		mBtnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				shouldSendRequest = true;
				SceneManager.setUIView(R.layout.home);
			}
		});
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				shouldSendRequest = true;
				// reposition the map dialog on the stop when returning to it
				if (doNotReloadMap
						&& getPrevious() == R.layout.navi_map_dialog) {
					MapDialog dialog = (MapDialog) SceneManager
							.getController(R.layout.navi_map_dialog);
					// Cache is cleared before setPosition so the dialog redraws at
					// stopLon/stopLat. The flag is then reset so later back presses leave the map
					// alone.
					dialog.clearCache();
					dialog.setPosition(stopLon, stopLat);
					doNotReloadMap = false;
				}

				returnToPrevious();
			}
		});
		// The semaphore is static and a new one replaces it on every init call.
		mSp = new Semaphore(1);
	}

	protected void loadSubViews() {
	}

	protected void onEnter() {
		super.onEnter();
		int hBus = BusNtvEngineManager.getBus();
		POIInfoEx[] PIE4;
		int i_value = BusNtvEngine.GetPOIbyID(hBus, mPOIID);
		// GetPOIbyID returns a positive handle only when the POI is found; otherwise the title
		// keeps its previous text.
		if (i_value > 0){
			PIE4 = BusNtvEngine.ReadPOIData(hBus, i_value);
			setTitleLabel(PIE4[0].POINAME);			
		}
		if (shouldSendRequest) {
			setGetPhotoResultState(0);
			setPhotoCountLabel(0);
		} else {
			// With no request pending, the state is restored only if a download pass has created
			// bmArray; otherwise the layout stays as it was.
			if (bmArray != null) {
				setGetPhotoResultState(mPhotoResultState);
				setPhotoCountLabel(bmArray.size());
			}
		}
	}

	protected void onExit() {
		super.onExit();
	}
	
	protected void unloadSubViews() {
	}
	
	public void setPOIID(int poiId){
		mPOIID = poiId;
	}
	
	private void setTitleLabel(String title){
		mLabelStop.setText(title);
	}

	/**
	 * @param index
	 *            0: first request
	 */
	private void retrieveWebPhotos(final int index) {
		final UIInternetConnecting webConn = (UIInternetConnecting) SceneManager
				.getController(R.layout.weblocation_internet_connecting);

		final GeoBotWSClient client = new GeoBotWSClient();
		final WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.GET_STATION_PIC_STR);

		Runnable Exec = new Runnable() {
			public void run() {
				// set command arguments
				int hBus = BusNtvEngineManager.getBus();
	    		// The service is queried by server-side id, not by the local mPOIID.
	    		int i_value = BusNtvEngine.GetServerPOIID(hBus, mPOIID);
				// Photo index sent as NO, starting at 0 and increased by one for each URL that
				// checks out.
				int m_lcount = 0;
	    		cmd.setPOIID(i_value);
	    		cmd.setNO(m_lcount);
	    		cmd.setFlagSize(0);
	
	    		client.setCommand(cmd);
	    		mhasPhoto = false;
	    		// The index-0 request is made before the loop, so the loop body always handles an
	    		// already-fetched response.
	    		mWsResult = client.syncStart();
	    		boolean bCheckStatusSucess = true;
	    		// Keeps asking while the service answers WS_OKAY and the last URL answered HTTP 200.
	    		// The first unreachable or malformed URL ends the loop, and no later index is
	    		// requested. For example, if indexes 0 and 1 check out and 2 answers 404, two URLs
	    		// are kept.
	    		while ((mWsResult == GeoBotWSClient.WS_OKAY) && bCheckStatusSucess){
	    			        // keep the returned URL only if it can be reached
	    			        String RespStr = cmd.getRespString();
		    				RespStr = UIRouteInfo.GetUrlEncodeString(RespStr); // 網址可能含中文，需要編碼
		    				try {
		    					// A MalformedURLException here ends the loop like a failed status
		    					// check.
		    					URL mUrl = new URL(RespStr);
		    					HttpURLConnection httpTestConnection = (HttpURLConnection) mUrl.openConnection();
		    					int responseCode;
		    					try {
		    						// getResponseCode sends the request. The finally block
		    						// disconnects even when it throws, and the IOException catch
		    						// below then ends the loop.
		    						responseCode = httpTestConnection.getResponseCode();
		    					} finally {
		    						httpTestConnection.disconnect();
		    					}
		    					if (responseCode == HttpURLConnection.HTTP_OK) {
		    						bCheckStatusSucess = true;
			    					mPhotoUrls.add(RespStr); // url
						    		m_lcount = m_lcount + 1;
						    		// set command arguments
						    		cmd.setPOIID(i_value);
						    		cmd.setNO(m_lcount);
						    		cmd.setFlagSize(0);
						    		client.setCommand(cmd);
						    		// Fetches the next index's URL; the while condition then tests
						    		// both this new result and the status of the URL just kept.
						    		mWsResult = client.syncStart();
					    			mhasPhoto = true;					    					
		    					}
		    					else{
	    							bCheckStatusSucess = false;
		    					}

		    				} catch (MalformedURLException e) {
		    					Log.e(TAG, "Get http status error!");
		    					e.printStackTrace();
		    					bCheckStatusSucess = false;
		    				} catch (IOException ioe) {
		    					Log.e(TAG, "Get http status IOException!");
		    					ioe.printStackTrace();
		    					bCheckStatusSucess = false;
		    				}
	    		}
			}

		};
		
		Runnable postExec = new Runnable() {
			public void run() {
				/** checkWSResult */
				if (mhasPhoto) {
					updatePhotoWebView();
					if (mPhotoUrls != null && mPhotoUrls.size() > 0) {
						setGetPhotoResultState(1);
					}
					else{
						setGetPhotoResultState(3);
					}
				} else {
					// Without a photo, a header check other than 1 shows the connection-failed
					// message. Otherwise network status 0 selects state 3 (not available) and any
					// other status selects state 2 (no connection), in both cases only for index
					// 0.
					if (GeoBotWSClient.getHeaderCheckResult() != 1) {
						webConn.showConnFailedMsg();
					} else {
						if (client.getNetworkStatus() == 0)
						{
							if (index == 0){ 
								setGetPhotoResultState(3);
							}
						} else {
							if (index == 0) 
								setGetPhotoResultState(2);
						}
					}
				}
				// Marks the request done so that re-entering the screen restores this result
				// instead of resetting.
				shouldSendRequest = false;
				SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
			}
		};
		
		Runnable cancel = new Runnable() {
			public void run() {
				SceneManager.hideUIView(R.layout.weblocation_internet_remind);
				SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
			}
		};
		
		webConn.setRunnables(Exec, postExec, cancel);
		webConn.start();
	}

	private void setGetPhotoResultState(int state)
	{
		boolean acquired = false;
		try {
			Log.v(TAG, "setGetPhotoResultState");
			// acquired records whether this call got the permit, so the finally block releases
			// only a permit it actually took. The layout change runs either way.
			acquired = mSp.tryAcquire(0, TimeUnit.MILLISECONDS);
			Log.v(TAG, "setGetPhotoResultState,acquire SP");
			
			mPhotoResultState = state;
			switch (state) {
			case 0: // start
				if (gridView != null)
					gridView.setVisibility(View.INVISIBLE);
				if (mBtnPhoto != null)
					mBtnPhoto.setVisibility(View.VISIBLE);
				if (mLabelNoConnection != null)
					mLabelNoConnection.setVisibility(View.INVISIBLE);
				if (mLabelNotAvailable != null)
					mLabelNotAvailable.setVisibility(View.INVISIBLE);
				if (textIndexCount != null)
					textIndexCount.setVisibility(View.INVISIBLE);				
				break;
			case 1: // has photo
				if (gridView != null)
					gridView.setVisibility(View.VISIBLE);
				if (mBtnPhoto != null)
					mBtnPhoto.setVisibility(View.INVISIBLE);
				if (mLabelNoConnection != null)
					mLabelNoConnection.setVisibility(View.INVISIBLE);
				if (mLabelNotAvailable != null)
					mLabelNotAvailable.setVisibility(View.INVISIBLE);
				if (textIndexCount != null)
					textIndexCount.setVisibility(View.VISIBLE);
				
				// The adapter wraps the same bmArray the download thread appends to, so images
				// added later appear after notifyDataSetChanged.
				gridView.setAdapter(new MyGridViewAdapter(activity, bmArray));

				gridView.scrollTo(0, 0);
				

				break;
			case 2: // no connection
				if (gridView != null)
					gridView.setVisibility(View.INVISIBLE);
				if (mBtnPhoto != null)
					mBtnPhoto.setVisibility(View.INVISIBLE);
				if (mLabelNoConnection != null)
					mLabelNoConnection.setVisibility(View.VISIBLE);
				if (mLabelNotAvailable != null)
					mLabelNotAvailable.setVisibility(View.INVISIBLE);
				if (textIndexCount != null)
					textIndexCount.setVisibility(View.INVISIBLE);

				break;
			case 3: // not available
				if (gridView != null)
					gridView.setVisibility(View.INVISIBLE);
				if (mBtnPhoto != null)
					mBtnPhoto.setVisibility(View.INVISIBLE);
				if (mLabelNoConnection != null)
					mLabelNoConnection.setVisibility(View.INVISIBLE);
				if (mLabelNotAvailable != null)
					mLabelNotAvailable.setVisibility(View.VISIBLE);
				if (textIndexCount != null)
					textIndexCount.setVisibility(View.INVISIBLE);

				break;
			}
					
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			if (acquired)
				mSp.release();
		}
		
		return;
	}
	
	private void setPhotoCountLabel(final int count)
	{
		// Posted to the UI thread because the download thread calls this after each URL.
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {				
				if (textIndexCount != null)
					textIndexCount.setText(Integer.toString(count));			}			
		});
	}
	private void updatePhotoWebView() {
		setPhotoCountLabel(0);
		
		// Each pass gets a new list; an adapter built earlier keeps the old one.
		bmArray = new ArrayList<Bitmap>();

		Thread temp = new Thread(new Runnable() {
			public void run() {
				try {
					try {
						// Blocks until the permit is free, so a second pass started while one is
						// running waits here before reading mPhotoUrls.
						mSp.acquire(); // lock
						int count = 0;
						for (String p : mPhotoUrls) {
							// Null or empty entries are skipped and not counted.
							if (p != null && p.length() > 0) {
								URL photoUrl = new URL(p);
								URLConnection urlConn = photoUrl.openConnection();

							    ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
							    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
							    if (activeNetInfo != null && activeNetInfo.isConnected()){
									// get proxy
							    	if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
							    		String host = Proxy.getDefaultHost();
							    		if(host != null && host.length() > 0) {
											// set proxy information
							    			System.getProperties().put("proxySet", "true");
							    			System.getProperties().put("proxyHost", host);
							    			System.getProperties().put("proxyPort", String.valueOf(Proxy.getDefaultPort()));
											// set the authorization for the proxy
							    			urlConn.setRequestProperty("Proxy-Authorization", "");
							    		}
							    	}
							    }
					    		     
								// getInputStream opens the connection. The finally block below
								// closes the stream and disconnects even if decoding throws.
								InputStream photoStream = urlConn.getInputStream();
								final Bitmap bm;
								try {
									// decodeStream gives null for data it cannot decode. That URL
									// is still counted, so with 3 URLs and one bad image the label
									// reads 3 while the grid shows 2.
									bm = BitmapFactory.decodeStream(photoStream);
								} finally {
									photoStream.close();
									if (urlConn instanceof HttpURLConnection)
										((HttpURLConnection) urlConn).disconnect();
								}

								if (bm != null) {
									// Captures the list current at this moment so a later pass
									// that replaces bmArray does not receive this bitmap.
									final ArrayList<Bitmap> target = bmArray;
									activity.runOnUiThread(new Runnable() {
										public void run() {
											target.add(bm);
											// Before state 1 sets an adapter, getAdapter is null,
											// the instanceof test fails and only the list grows.
											if (gridView.getAdapter() instanceof BaseAdapter)
												((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
										}
									});
								}

								++count;
								setPhotoCountLabel(count);
							}
						}
					} catch (InterruptedException e) {
						Log.d(TAG, "Semphone Error");
						e.printStackTrace();
					} catch (Exception e) {
						Log.d(TAG, "Read Bus Stop Photo fail");
						e.printStackTrace();
					}
				} finally {
					mSp.release(); // unlock
				}
				return;
			}
		});
		temp.start();
	}

	private void resetPhotWebView() {
		Log.v(TAG, "resetPhotWebView");
		
		if (mPhotoUrls != null)
			mPhotoUrls.clear();

		mPhotoUrls = new ArrayList<String>();
		updatePhotoWebView();
	}

	/**
	 * Grid cells are not enabled, so they do not respond to taps. getItem returns the position,
	 * not the bitmap.
	 */
	private class MyGridViewAdapter extends BaseAdapter {
		private Context mContext;

		private ArrayList<Bitmap> bmArray;

		public MyGridViewAdapter(Context c, ArrayList<Bitmap> bitMapArray) {
			mContext = c;
			bmArray = bitMapArray;
		}
		
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		public int getCount() {
			return bmArray.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// New cells get a fixed size from dimension resources; recycled views keep theirs and
			// only change bitmap.
			if (convertView == null) {
				imageView = new ImageView(mContext);
				int width= NaviKing.getInstance().getResources().getDimensionPixelSize(R.dimen.route_stop_photo_size_width);
				int height = NaviKing.getInstance().getResources().getDimensionPixelSize(R.dimen.route_stop_photo_size_height);
				imageView
						.setLayoutParams(new AbsListView.LayoutParams(width,height));
			} else {
				imageView = (ImageView) convertView;
			}
			imageView.setImageBitmap(bmArray.get(position));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			return imageView;
		}
	}
	
	/**
	 * Call before entering the screen. The coordinates are used only if doNotReloadMap is true and
	 * the previous screen is the map dialog.
	 */
	public void setLocInfo(boolean doNotReloadMap, double lon, double lat){
		this.doNotReloadMap = doNotReloadMap;
		stopLon = lon;
		stopLat = lat;
	}
	
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			// The back key is consumed without action while the back button is hidden or disabled.
			// Otherwise it runs the button's own listener, so key and button behave the same.
			if(! btnBack.isShown() || btnBack.isDisabled())
				return true;

			View.OnClickListener ClickListener = btnBack.getOnClickListener();
			if(ClickListener != null) {
				ClickListener.onClick(btnBack);
			}

			break;
		default:
			return super.onKeyPressed(keyCode, event);
		}
		return true;
	}
}
