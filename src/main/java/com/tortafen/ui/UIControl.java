package com.tortafen.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.R;
import com.tortafen.ad.AdWebView;
import com.tortafen.utility.AdManager;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.BaseGoogleAnalytics;
import com.tortafen.utility.DebugHelper;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;

/**
 * Controller for a view layout.
 * Responsible to handle user events, maintain the view UI state and the sub view interactions.
 */
public abstract class UIControl {
	public static final int TOAST_STATE_NORMAL = 0;
	public static final int TOAST_STATE_DEBUG = 1;
	
	public static boolean DEBUG = DebugHelper.checkOpen();
	
	private static AdWebView adView = null;
	
	private static WebView localView = null;
	
	private static FrameLayout mTopRoot = null;
	
	protected Activity activity;
	protected View view;
	private TextView tvTitle;
	private TextView tvIndex;
	protected CompositeButton mBtnHome;
	
	protected int previous = -1;
	
	protected int next = -1;
	
	public boolean bRotate = false;
	
    /**
     * Posted from handleAdLayout to hide the banner after its delay; a no-op if no container was
     * ever found.
     */
    private Runnable hideADRunnable = new Runnable(){
		@Override
		public void run() {
			if (mTopRoot != null) {
				mTopRoot.setVisibility(View.GONE);
			}
		}
    };
    
    /**
     * Runs when the remote ad page finishes loading. Clearing localView makes later runs do
     * nothing, so the bundled ad is removed at most once.
     */
    public Runnable removeLocalADRunnable = new Runnable(){
		@Override
		public void run() {
			if (localView != null) {
				if (mTopRoot != null) {
					mTopRoot.removeView(localView);
					localView = null;
				}				
			}
		}
    };
	
	/**
	 * initialize view's content like data source, etc.
	 */
	protected abstract void init();
	
	public UIControl() {}
	
	/**
	 * Load the sub views when the view is displayed.
	 * 
	 * @see #unloadSubViews()
	 */
	protected abstract void loadSubViews();
	
	/**
	 * Release the sub views when the view is hidden.
	 * 
	 * @see #loadSubViews()
	 */
	protected abstract void unloadSubViews();
	
	/**
	 * @param activity
	 */
	public UIControl(Activity activity, int layoutId) {
		this.activity = activity;		
	}
	
	/**
	 * Expects the view's first child to be a LinearLayout whose first child is a TextView. Any
	 * other shape, or a missing view, falls back to getKeyInActivityLabel().
	 */
	private String getActivityLabel() {
		String activityLabel;
		try {
			LinearLayout bodyLayout = (LinearLayout) ((ViewGroup) view).getChildAt(0);
			TextView tvHeader = (TextView) bodyLayout.getChildAt(0);
			activityLabel = tvHeader.getText().toString();
		} catch (NullPointerException e) {
			activityLabel = getKeyInActivityLabel();
		} catch (ClassCastException e) {
			activityLabel = getKeyInActivityLabel();
		}
		return activityLabel;
	}
	
	/**
	 * Default label is empty; subclasses whose layout lacks the header shape override this.
	 */
	protected String getKeyInActivityLabel() {
		return "";
	}
	
	/**
	 * Apply the layout's header title.
	 * 
	 * @param strTitle
	 * @param bIndexCountVisible
	 */
	public void setHeaderContent(String strTitle, boolean bIndexCountVisible) {
		mBtnHome = (CompositeButton) view.findViewById(R.id.header_btn_home);
		tvTitle = (TextView) view.findViewById(R.id.header_title);
		tvIndex = (TextView) view.findViewById(R.id.header_list_index_count);
		
		mBtnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		tvTitle.setText(strTitle);
		tvIndex.setVisibility(bIndexCountVisible ? View.VISIBLE : View.GONE);
	}
	
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	public View getView() {
		return view;
	}
	
	/**
	 * init() runs only after the view is assigned, so subclass init code can look up its child
	 * views.
	 */
	public void setView(View view) {
		this.view = view;
		
		init();
	}
	
	public void setPrevious(int previous) {
		this.previous = previous;
	}
	
	public int getPrevious() {
		return this.previous;
	}
	
	public int getNext() {
		return this.next;
	}
	
	public void setNext(int next) {
		this.next = next;
	}
	
	/**
	 * The view is made visible and brought to the front before sub views load and onEnter runs, so
	 * the ads and analytics see a shown page.
	 */
	public void display() {
		getView().setVisibility(View.VISIBLE);
		getView().bringToFront();
		
		loadSubViews();
		
		onEnter();
	}
	
	/**
	 * Reverse of display(): onExit runs first, while the view is still visible, and the view is
	 * hidden last.
	 */
	public void hide() {
		onExit();
		
		unloadSubViews();
		
		getView().setVisibility(View.GONE);
	}
	
	public void rotate() {
		bRotate = true;
	}
	
	/**
	 * previous is reset to -1 after returning, so a later return without a new setPrevious() goes
	 * to the home layout.
	 */
	public void returnToPrevious() {
		//Set a default return layout in case there was no layout appointed.
		if (previous == -1) {
			previous = R.layout.home;
		}
		hide();
		SceneManager.setCurrentViewLayoutResId(previous);
		SceneManager.getController(previous).display();
		previous = -1;
	}
	
	public void postMessage(Message message) {
		//Subclasses may override this.
	}
	
	public void clearCache() {
		//Clear the subclass-specified cache
	}
	
	/**
	 * perform setup when the view is displayed.
	 */
	protected void onEnter() {
		onSuperEnter();
		BaseGoogleAnalytics.onStartGaPageView(activity, getActivityLabel());
		DebugHelper.debugLog("test", "onEnter(): " + getActivityLabel());
	}
	
	public void onSuperEnter() {
		if (AuthManager.CheckShowAdOn()) {
			//Top layout
			handleAdLayout(AdManager.AD_TYPE);
		}
	}
	
	public void onSuperExit() {
		//Top layout
		hideAD();
	}
	
	/**
	 * Activity layout must contain the view id "R.id.adLayout"
	 * 
	 * @param adType
	 */
	private void handleAdLayout(int adType) {
		//================================================
		//1) link the xml with an control activity
		//================================================
		FrameLayout root = (FrameLayout) activity.findViewById(R.id.adLayout);
		if (root != mTopRoot) {
			mTopRoot = root;
			adView = null;
			localView = null;
		}
		
		//================================================
		//2) Add the ad web view
		//================================================
		if (adView == null) {//Use this flag to check whether it is in the 1st launch of AdView
			adView = new AdWebView(activity, "naviking_ad_code");
			
			adView.setAppSourceType(2);

			//remove the local ad once the ad webpage has loaded.
			adView.setOnPageFinishEvent(removeLocalADRunnable);
			
			mTopRoot.addView(adView);
			adView.bringToFront();
						
			// The bundled page is added after the remote ad view, so it sits on top at the same
			// height until the remote page finishes.
			if (localView == null) {
				localView = new WebView(activity);
				
				mTopRoot.addView(localView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, adView.getLayoutParams().height));
				localView.setScrollContainer(false);
				localView.setVerticalScrollBarEnabled(false);
				
				//Show the bundled local ad until the remote one has loaded.
				localView.loadUrl("file:///android_asset/ad.htm");
				localView.bringToFront();
				localView.setVisibility(View.VISIBLE);
			}
		} else {
			// On later entries the existing views are only redrawn, not rebuilt.
			mTopRoot.invalidate();
		}
		
		//================================================
		//3) Hide the ad layout after 8 seconds
		//================================================
		mTopRoot.postDelayed(hideADRunnable, 8 * 1000);
		
		//================================================
		//4) Show the ad layout
		//================================================
		mTopRoot.setVisibility(View.VISIBLE);
		
		mTopRoot.bringToFront();
	}
	
	/**
	 * Does nothing while ads are switched off, even if the container is visible.
	 */
	public void hideAD() {
		if (AuthManager.CheckShowAdOn()) {
			try {
				if (mTopRoot != null) {
					mTopRoot.removeCallbacks(hideADRunnable);
					mTopRoot.setVisibility(View.GONE);
				}
			} catch (NullPointerException e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Posted to the UI thread, so it can be called from any thread. Debug toasts show only while
	 * the debug check passes, and unknown states show nothing.
	 */
	public void showToast(final String msg, final int state) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (state) {
					case TOAST_STATE_DEBUG:
						if (DebugHelper.checkOpen())
							Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
						break;
					case TOAST_STATE_NORMAL:
						Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
						break;
				}
			}
		});		
	}

	/**
	 * perform cleanup when the view is hidden.
	 */
	protected void onExit() {
		onSuperExit();
		BaseGoogleAnalytics.onStopGaPageView(activity);
		DebugHelper.debugLog("test", "onExit(): " + getActivityLabel());
	}
	
	/**
	 * Returns true for Back and Search even when Search does not navigate.
	 */
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		boolean isHandled = true;//The Back and Search buttons return 'true' as handled here.
		
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back sends the user to the launcher home screen instead of closing the activity.
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				activity.startActivity(intent);
				break;
			case KeyEvent.KEYCODE_SEARCH:
				if (SceneManager.getVirtualViewLayoutResId() != R.layout.register_remind 
					&& SceneManager.getVirtualViewLayoutResId() != R.layout.keyboard_input) {
					SceneManager.setUIView(R.layout.info_main);	
				}
				break;
			default:
				//Not handled here.
				isHandled = false;
				break;
		}
		
		return isHandled;
	}
	
	public static void setPageBtn(final ListBox lbList, final CompositeButton btnPageUp, 
		final CompositeButton btnPageDown) {
		btnPageUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lbList.scrollToPreviousPage();
			}
		});
		
		btnPageDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lbList.scrollToNextPage();
			}
		});
		
		lbList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, 
				int totalItemCount) {
				// Equal counts mean every row fits, which includes an empty list (0 == 0), so the
				// paging buttons are hidden.
				if (visibleItemCount == totalItemCount) {
					//Hide these 2 buttons when the list is very short.
					btnPageUp.setVisibility(View.INVISIBLE);
					btnPageDown.setVisibility(View.INVISIBLE);
				} else {
					//Show these 2 buttons when the list needs scrolling.
					btnPageUp.setVisibility(View.VISIBLE);
					btnPageDown.setVisibility(View.VISIBLE);
					
					//Set the page-up button to "disabled" when the list has scrolled to the top.
					if (firstVisibleItem == 0) {
						btnPageUp.setDisabled(true);
					} else {
						btnPageUp.setEnabled(true);
					}
					
					//Set the page-down button to "disabled" when the list has scrolled to the bottom.
					if (firstVisibleItem + visibleItemCount == totalItemCount) {
						btnPageDown.setDisabled(true);
					} else {
						btnPageDown.setEnabled(true);
					}
				}
			}
		});
	}
	
	public static void setPageBtn(final ScrollView sv, final CompositeButton btnPageUp, 
		final CompositeButton btnPageDown) {
		btnPageUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sv.pageScroll(View.FOCUS_UP);
			}
		});
		
		btnPageDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sv.pageScroll(View.FOCUS_DOWN);
			}
		});
	}
	
	public void setPageBtn(View pageView, int resPageUpId, int resPageDownId) {
		CompositeButton btnPageUp = (CompositeButton) pageView.findViewById(resPageUpId);
		CompositeButton btnPageDown = (CompositeButton) pageView.findViewById(resPageDownId);
		
		if (btnPageUp == null || btnPageDown == null) {
			//Do nothing when these 2 buttons are not in this layout.
		} else {
			//Show these 2 buttons.
			btnPageUp.setVisibility(View.VISIBLE);
			btnPageDown.setVisibility(View.VISIBLE);
		}
	}
	
	public View.OnClickListener clickHomeBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Set before navigating so that code run during the switch can see that the button was
			// pressed.
			bBtnPressed = true;
			
			SceneManager.setUIView(R.layout.home);
		}
	};
	
	public boolean bBtnPressed = false;
}
