/*
 * Hosts the shared map view inside a dialog screen and shows the selected point's name, region and
 * soft-key buttons around it. init binds the views and default listeners. onEnter moves the map
 * view into this layout, sets the engine's display mode and centers the map; onExit detaches it
 * and hands the engine thread back. rotate backs up button and text state, and loadSubViews
 * restores it when the views are rebuilt. postMessage reacts to map events (object selection,
 * position updates, region and weather requests, the SMS location query) and shares the navigation
 * flags held in NaviManager with setMapDisplayMode.
 */
package com.tortafen.ui.navi;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.jni.KwnEngine;
import com.tortafen.jni.SPOIData;
import com.tortafen.model.POIInfo;
import com.tortafen.navi.LocationEngine;
import com.tortafen.navi.NaviManager;
import com.tortafen.navi.WeatherMap;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.navi.jni.NaviJniLib;
import com.tortafen.sms.SMSSender;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.info.UIPOIInfo;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.utility.CityTownManager;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;

import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Map screen base class; subclasses such as NaviMainDialog reuse its lifecycle, message handling
 * and button backup.
 */
public class MapDialog extends UIControl {
	
	private static final String TAG = "MapDialog";

	/**
	 * Values for m_InfoMode, stored by setInfoMode; init and clearCache reset it to ONLY_INFO.
	 */
	public final static int ONLY_INFO = 0;
	public final static int WITH_BUTTON = 1;
	
	/**
	 * Modes for setMapDisplayMode: FORCE_MAP_MODE takes the forced branch, and any other value is
	 * handled as auto mode.
	 */
	public final static int MAP_AUTO_MODE = 0;
	public final static int FORCE_MAP_MODE = 1;
	
	/**
	 * Set by rotate(); while true, onExit skips the draw-handler and thread teardown. onExit and
	 * clearCache reset it.
	 */
	public boolean bRotate = false;
	/**
	 * When true, init leaves m_MapDisMode as it is instead of forcing FORCE_MAP_MODE.
	 */
	public boolean bNaviRotate = false;

	/**
	 * Map center in degrees; 0 means unset, and onEnter then fills it from the current fix.
	 */
	protected double m_InitLat, m_InitLon;
	/**
	 * Point picked on the map (message 26), in degrees; scaled by 1e6 to int when passed to
	 * SPOIData.
	 */
	protected double m_SelectedLat, m_SelectedLon;
	protected int    m_MapDisMode;
	protected int m_InfoMode;
	protected boolean m_bAutoGoMap;
	protected String mTitleStr;
	
	private String mWeatherStr = "";
	private byte mWsResult;
	
	protected MyMapView 		mMapView;
	protected TextView  	mPosInfo;
	protected ImageView	mIconPosInfo;
	protected TextView  	mRegionInfo;
	
	protected TextView mTitle;
	
	public CompositeButton mBtnLSK;
	/**
	 * -1 means nothing was backed up, and restoreButtons then leaves the visibility alone; the
	 * icon fields are only restored when greater than 0.
	 */
	private int mBtnLSKVisibility;
	private int mBtnLSKIconNormal = -1;
	private int mBtnLSKIconHighlite = -1;
	private String mBtnLSKLabelString;
	private View.OnClickListener mBtnLSKListener;
	
	public CompositeButton mBtnRSK;
	private int mBtnRSKVisibility;
	private int mBtnRSKIconNormal = -1;
	private int mBtnRSKIconHighlite = -1;
	private String mBtnRSKLabelString;
	private View.OnClickListener mBtnRSKListener;
	
	public CompositeButton mBtnHome;
	protected CompositeButton mBtnOptions;
	
	protected Bitmap 	m_PosInfoImage;
	public String m_PosInfoString;
	public String m_StrRegion;
	public String m_AddressString;
	public String m_PhoneString;
	protected boolean m_CreateOptionBtn;
	public boolean m_bForceShowPOIName; //To Show POI name and info
	protected int m_nPrevKey;
	protected int m_nKeyCount;
	/**
	 * Starts true, so restoreButtons disables the options button unless backupButtons recorded it
	 * as enabled.
	 */
	private boolean m_BackupDisableOption = true;
	private UIInternetConnecting mWebConn;
	

    // current position returned, only map will update the current position
    protected boolean mbReturnCurrLoc = true;
	
	/**
	 * Taken once from NaviKing.naviManager when this control is created.
	 */
	private NaviManager naviMgr = NaviKing.naviManager;
	
	
	/**
	 * Cached dialogs; a non-null field means that dialog is open, which stops a repeated message
	 * from stacking a second one.
	 */
	private UIMessage mMsgDialogSmsInfo;
	private UIMessage mMsgDialogSmsSent;
	private UIMessage mMsgDialogNoSim;
	
	/**
	 * Snapshot filled by backupButtons; mBackupLon and mBackupLat are also written by every
	 * setPosition call, and loadSubViews replays them.
	 */
	String mBackupPosInfo;
	String mBackupPosRegion;
	String mBackupPosAddress;
	String mBackupPosPhone;
	private double mBackupLon;
	private double mBackupLat;
	
	@Override
	protected void init() {
		// Resets selection state, looks up the layout's views and installs the default button
		// listeners.
		Log.i("MapDialog", "init()");
		
		m_InitLat = 0;
		m_InitLon = 0;
		
		m_SelectedLat = 0;
		m_SelectedLon = 0;
		
		m_InfoMode = ONLY_INFO;

		// A rotation rebuild keeps the current display mode; otherwise the map starts in forced
		// map mode.
		if(!bNaviRotate) m_MapDisMode = FORCE_MAP_MODE;
		
		m_bAutoGoMap = true;
		m_nPrevKey = 0;
		m_nKeyCount = 0;
		m_CreateOptionBtn = true;		
		m_bForceShowPOIName = false;
		
		// The map view is shared across screens, so it is fetched only once and then moved between
		// parents by AdjustMapSize.
		if(mMapView == null)
			mMapView = NaviKing.getNaviView();
		
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mTitle = (TextView)view.findViewById(R.id.info_label_name);
		mBtnLSK = (CompositeButton) view.findViewById(R.id.btn_LSK);
		mBtnRSK = (CompositeButton) view.findViewById(R.id.btn_RSK);
		mPosInfo = (TextView)view.findViewById(R.id.navi_label_posinfo);
		mRegionInfo = (TextView)view.findViewById(R.id.navi_label_regioninfo);
		mIconPosInfo = (ImageView)view.findViewById(R.id.navi_icon_posinfo);
		mBtnOptions = (CompositeButton)view.findViewById(R.id.btn_options);

		mBtnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		// Default right-key action; restoreButtons replaces it with the backed-up listener only
		// when returning from the POI info screen.
		mBtnRSK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				returnToPrevious();
			}
		});
		
		// Opens the POI info screen for the selected point. Coordinates become integer
		// micro-degrees with truncation, e.g. 25.0330 becomes 25033000.
		if (mBtnOptions != null) {
			mBtnOptions.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {			
					UIPOIInfo poiInfoControl = (UIPOIInfo)SceneManager.getController(R.layout.info_poi_info);					
					POIInfo info = new POIInfo();					
					
					// map point
					info.poiType = 9;
					info.poiTitle = activity.getResources().getString(R.string.navi_map_point);
					info.returnType = 0;
					
			    	SPOIData sPOIData = new SPOIData();    	
			    	sPOIData.Name = m_PosInfoString;
			    	sPOIData.address = m_AddressString;
			    	sPOIData.tel = m_PhoneString;
			    	sPOIData.Lat = (int)(m_SelectedLat*1e6);
			    	sPOIData.Lon = (int)(m_SelectedLon*1e6);
			    			    	
			    	poiInfoControl.setPOIInfo(info);			
			    	poiInfoControl.setSPOIData(sPOIData);			
					SceneManager.setUIView(R.layout.info_poi_info);
				}
			});
		}
	}

	@Override
	public void clearCache() {
		// Returns every field to its first-use state; -1 in the button fields tells restoreButtons
		// to skip them.
		Log.i("MapDialog", "clearCache()");
		
		bRotate = false;
		// The label falls back to the generic map-point string instead of a POI name.
		m_PosInfoString = activity.getString(R.string.navi_map_point);
		m_AddressString = null;
    	m_PhoneString = null;
    	m_StrRegion = null;
		m_bForceShowPOIName = false;
		
		m_bAutoGoMap = true;
		m_InfoMode = ONLY_INFO;
		m_InitLon = 0;
		m_InitLat = 0;
		m_CreateOptionBtn = true;
		m_BackupDisableOption = true;
		m_SelectedLon = 0;
		m_SelectedLat = 0;
        mbReturnCurrLoc = true;
        
        mWsResult = 0;
        mWeatherStr = "";
        mTitleStr = null;
        // Float literals widen to 0.0 doubles here.
        mBackupLon = 0.0f;
		mBackupLat = 0.0f;
	    mBtnLSKVisibility = -1;
	    mBtnLSKIconNormal = -1;
	    mBtnLSKIconHighlite = -1;
	    mBtnLSKLabelString = null;
	    mBtnLSKListener = null;
	    mBtnRSKVisibility = -1;
	    mBtnRSKIconNormal = -1;
	    mBtnRSKIconHighlite = -1;
	    mBtnRSKLabelString = null;
	    mBtnRSKListener = null;
	    bNaviRotate = false;
	    
	    mBackupPosInfo = null;
	    mBackupPosRegion = null;
	    mBackupPosAddress = null;
	    mBackupPosPhone = null;
	}
	
	@Override
	protected void unloadSubViews() {}

	@Override
	protected void loadSubViews() {
		// Restores the snapshot from backupButtons first, then reapplies the title (null is
		// ignored), the label and the position. setPosition re-anchors only when the coordinates
		// differ from m_InitLat/m_InitLon.
		Log.i("MapDialog", "loadSubViews()");
		restoreButtons();
		setTitle(mTitleStr);
		setPositionText(m_PosInfoString);
		setPosition(mBackupLon, mBackupLat);
	}

	@Override
	public void rotate() {
		// Marks the rebuild so onExit keeps the engine state, and snapshots the buttons before
		// their views are replaced.
		Log.i("MapDialog", "rotate()");
		
		bRotate = true;
		backupButtons();
	}
	
	private void backupButtons() {
		// Captures each soft key's visibility, icons, label and listener, plus the options state,
		// visible texts, address, phone and selected point, for restoreButtons.
		Log.i("MapDialog", "backupButtons()");
		
		// LSK
		mBtnLSKVisibility = mBtnLSK.getVisibility();		
		mBtnLSKIconNormal = mBtnLSK.getIconNormal();
		mBtnLSKIconHighlite = mBtnLSK.getIconHighlite();	
		mBtnLSKLabelString = mBtnLSK.getLabelString().toString();
		mBtnLSKListener = mBtnLSK.getOnClickListener();
		
		// RSK
		mBtnRSKVisibility = mBtnRSK.getVisibility();
		mBtnRSKIconNormal = mBtnRSK.getIconNormal();
		mBtnRSKIconHighlite = mBtnRSK.getIconHighlite();
		mBtnRSKLabelString = mBtnRSK.getLabelString().toString();
		mBtnRSKListener = mBtnRSK.getOnClickListener();
		
		if(mBtnOptions != null) m_BackupDisableOption = mBtnOptions.isDisabled();
		
		if(mPosInfo != null)
			mBackupPosInfo = (String) mPosInfo.getText();
		if(mRegionInfo != null)
			mBackupPosRegion = (String) mRegionInfo.getText();
		mBackupPosAddress = m_AddressString;
		mBackupPosPhone = m_PhoneString;
		
		mBackupLat = m_SelectedLat;
		mBackupLon = m_SelectedLon;
	}
	
	private void restoreButtons() {
		// Puts back what backupButtons saved, skipping sentinel values (-1 visibility,
		// non-positive icons, null label or listener). Every restored label is centered.
		Log.i("MapDialog", "restoreButtons()");
		
		m_StrRegion = mBackupPosRegion;
		m_AddressString = mBackupPosAddress;
		m_PhoneString = mBackupPosPhone;
	
		m_SelectedLat = mBackupLat;
		m_SelectedLon = mBackupLon;
		
		// LSK
		if (mBtnLSK != null) {
			if(mBtnLSKVisibility > -1) mBtnLSK.setVisibility(mBtnLSKVisibility);
			if(mBtnLSKIconHighlite > 0) mBtnLSK.setIconHighlite(mBtnLSKIconHighlite);
			if(mBtnLSKIconNormal > 0) mBtnLSK.setIconNormal(mBtnLSKIconNormal);	
			if(mBtnLSKLabelString != null) mBtnLSK.setLabelString(mBtnLSKLabelString);
			if(mBtnLSKListener != null) mBtnLSK.setOnClickListener(mBtnLSKListener);			
			mBtnLSK.setLabelCenter(true);
		}
		//RSK
		if (mBtnRSK != null) {
			if(mBtnRSKIconNormal > 0) mBtnRSK.setIconNormal(mBtnRSKIconNormal);
			if(mBtnRSKIconHighlite > 0) mBtnRSK.setIconHighlite(mBtnRSKIconHighlite);
			if(mBtnRSKVisibility > -1) mBtnRSK.setVisibility(mBtnRSKVisibility);
			
			if(mBtnRSKLabelString != null) mBtnRSK.setLabelString(mBtnRSKLabelString);
			mBtnRSK.setLabelCenter(true);
			
			// The saved right-key listener is reinstalled only when the previous screen is POI
			// info; otherwise the returnToPrevious listener from init stays.
			if(getPrevious() == R.layout.info_poi_info) {
				if(mBtnRSKListener != null) mBtnRSK.setOnClickListener(mBtnRSKListener);
			}
		}

		// The label is taken from m_PosInfoString, which loadSubViews then sets again, and not
		// from mBackupPosInfo.
		if(mPosInfo != null)
			mPosInfo.setText(m_PosInfoString);
		if(mRegionInfo != null && mBackupPosRegion != null)
			mRegionInfo.setText(mBackupPosRegion);

		if(mBtnOptions != null) mBtnOptions.setDisabled(m_BackupDisableOption);
			
	}
	
	
	protected void AdjustMapSize() {
		// Moves the shared map view into this layout's map_view container and tags it with this
		// dialog's layout id.
		Log.i("MapDialog", "AdjustMapSize()");
		
		// A view can have only one parent; addView throws if the map view is still attached
		// elsewhere, so it is detached first.
		ViewParent  VP = mMapView.getParent();
        if(VP != null && VP instanceof ViewGroup) {
        	ViewGroup viewGroup = (ViewGroup) VP;				
		    if(viewGroup != null) {
		    	viewGroup.removeView(mMapView);
		    }		        
        }
        LinearLayout maplayout = (LinearLayout) view.findViewById(R.id.map_view);
        if (maplayout != null) {
        	LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT , 
        								LinearLayout.LayoutParams.MATCH_PARENT);
        	maplayout.addView(mMapView, layoutParam);
        	mMapView.bringToFront();
        }
        
        mMapView.setParentUIControl(R.layout.navi_map_dialog);
	}

    /**
     * Hides the current-location marker when the map is entered from either route info screen;
     * onExit turns it back on.
     */
    private void checkNowLocr() {
        if (SceneManager.getPreviousViewId() == R.layout.info_route_info
                || SceneManager.getPreviousViewId() == R.layout.info_route_info_fixed)
            setDrawNowLocr(false);
    }

    @Override
    protected void onEnter() {
		// Runs between ShilftNaviThread(4) at the start and ShilftNaviThread(0) at the end, so
		// every step below happens between those two engine calls.
		Log.v(TAG, "OnEnter()");
		
		NaviEngine.ShilftNaviThread((byte) 4);
		checkNowLocr();
		
		// setPosition clears mbReturnCurrLoc, so a position supplied before entering survives this
		// one entry. Example: setPosition(121.5, 25.0), then onEnter keeps that center and sets
		// the flag back; the next entry without setPosition centers on the current fix.
		if (mbReturnCurrLoc) {
	        m_InitLat = 0;
	        m_InitLon = 0;
		} else {
		    mbReturnCurrLoc = true;
		}
		
		stopAnimation();
		
		// Must run before the option button check below, because it computes m_CreateOptionBtn.
		setMapDisplayMode(m_MapDisMode);
		AdjustMapSize();
		
		// Only a coordinate that is still 0 is replaced by the current fix, and each axis is
		// checked on its own.
		if(LocationEngine.currPos.Lat != 0  && m_InitLat == 0)
			m_InitLat = LocationEngine.currPos.Lat;
		if(LocationEngine.currPos.Lon != 0  && m_InitLon == 0 )
			m_InitLon = LocationEngine.currPos.Lon;
	
		if(LocationEngine.currPos.Lon != 0 && LocationEngine.currPos.Lat != 0)
			MyMapView.setCurrentPoint(LocationEngine.currPos.Lon , LocationEngine.currPos.Lat);
		
		// The engine moves the map only when both coordinates are known and auto-centering is
		// enabled.
		if(m_InitLon != 0 && m_InitLat != 0 && m_bAutoGoMap)
        		NaviEngine.gomap(m_InitLon, m_InitLat);
		
		// Region lookup takes integer micro-degrees; with no center both are 0.
		updateCityRegionName((int)(m_InitLon*1e6), (int)(m_InitLat*1e6), null);

        if (m_CreateOptionBtn) {
            if (mBtnOptions != null) {
                mBtnOptions.setVisibility(View.VISIBLE);
            }
        } else {
            if (mBtnOptions != null) {
                mBtnOptions.setVisibility(View.INVISIBLE);
            }
        }
		
		// A guide request left pending by another screen is started here and then cleared.
		if(naviMgr.g_NaviGuide) {
			onGoRoutingGuide();
			naviMgr.setNaviGuide(false);
		}
		
        NaviEngine.ShilftNaviThread((byte) 0);
	}
	
	public void setZoomRect(double XLL,double YLL,double XUR, double  YUR, double XLoc, double YLoc)
	{
		Log.e("MapDialog","apk caller 要用的,是之前要開的規格，後來就沒有的功能，目前先mark ,之後要使用在修改 ");
	}
	
	private void stopAnimation() {
		// The controller may not exist yet, so null is tolerated.
		UIInternetConnecting webConnCtrl = (UIInternetConnecting) SceneManager.getController(R.layout.weblocation_internet_connecting);
		if (webConnCtrl != null) {
			webConnCtrl.stopAnimation();
		}
	}

	public void updateCityRegionName(int x, int y, String strCityTownCode) {
		// Chooses the code from the town-code string when it is non-empty, otherwise asks the
		// engine for the code at x, y (micro-degrees). Nothing happens when mRegionInfo is null.
		int m_CityCode = 0;
		if (mRegionInfo != null) {
			if (strCityTownCode != null && strCityTownCode.length() > 0) {
				m_CityCode = CityTownManager.GetCityTownCode(strCityTownCode);
			} else {
				m_CityCode = KwnEngine.getCityCodeAtOnce(x, y);
			}
			String strRegion = CityTownManager.GetCityTownName(m_CityCode, ",");
			// Names of length 0 or 1 blank the label.
			if (strRegion != null && strRegion.length() > 1) {
				mRegionInfo.setText(strRegion);
			} else {
				mRegionInfo.setText("");
			}
			// The code divided by 100 with integer division is kept on the map view, e.g. 12345
			// gives 123; a zero code leaves the previous value.
			if (m_CityCode != 0) {
				mMapView.g_NowCityCode = (m_CityCode/100);
			}
		}
	}
	
	@Override
	protected void onExit() {
		// Undoes onEnter: clears the anchor, and unless a rotation is under way, stops the draw
		// handler, re-enables the location marker and shifts the engine thread. The map view is
		// then detached and untagged, and the center is cleared.
		Log.i("MapDialog", "onExit()");
		
		m_bAutoGoMap = true;
	     
	    mMapView.setAnchorPoint (0, 0);
		if(mMapView != null && !bRotate) {
	    	NaviEngine.DrawHandler(false);
	    	mMapView.setEnableNowLocr(true);	
	    	// On the detour screen, its bClickDetour flag decides whether the engine gets 3.
	    	boolean bDetourLayout = ( SceneManager.getController(SceneManager.getCurrentViewLayoutResId()) instanceof UINaviRoutingDetour);
	    	if(bDetourLayout){
	    		UINaviRoutingDetour detourCtrl = (UINaviRoutingDetour) SceneManager.getController(SceneManager.getCurrentViewLayoutResId());
	    		ShilftThreadOnExit(detourCtrl.bClickDetour);
	    	}else
	    		ShilftThreadOnExit();
		}
		
		bRotate = false;
	    ViewParent  VP = mMapView.getParent();
        if(VP != null && VP instanceof ViewGroup) {
        	ViewGroup viewGroup = (ViewGroup) VP;				
		    if(viewGroup != null) {
		    	viewGroup.removeView(mMapView);
		    }		        
        }
        // -1 marks the map view as not owned by any dialog layout.
        mMapView.setParentUIControl(-1);
        m_InitLon = 0;
        m_InitLat = 0;
	}
	
    /**
     * When navigation status is 0, or the caller is the detour screen, the engine gets 3.
     * Otherwise it gets 1, unless the emulator is in EMULATOR_STOP, in which case nothing is
     * sent.
     */
    public static void ShilftThreadOnExit(boolean bDetourLayout) { 
    	Log.i("MapDialog", "ShilftThreadOnExit");
    	
    	// Status 0 leads to value 3; only a stopped emulator suppresses value 1.
    	boolean bInNavi = NaviKing.naviManager.g_NaviStatus == 0 ? true : false;
    	boolean bEmuStop = NaviKing.naviManager.g_EmulatorMode == NaviManager.EMULATOR_STOP ? true : false;
		if(bInNavi || bDetourLayout){
			NaviEngine.ShilftNaviThread((byte)3);//set partly thread
			NaviEngine.ShilftNaviThread((byte)3);
		}else if(!bEmuStop)
		    NaviEngine.ShilftNaviThread((byte)1);
	}
    /**
     * Non-detour variant.
     */
    public static void ShilftThreadOnExit() { 
       ShilftThreadOnExit(false);
    }
    
    /**
     * Value 0 is sent only when the current screen is the map dialog or the main navigation
     * dialog.
     */
    public static void ShilftThreadOnEnter() {
    	Log.i("MapDialog", "ShilftThreadOnEnter");
    	
    	if (SceneManager.getCurrentViewLayoutResId() == R.layout.navi_map_dialog
    			|| SceneManager.getCurrentViewLayoutResId() == R.layout.navi_main_dialog)
        	NaviEngine.ShilftNaviThread((byte)0);
    }
	
	/**
	 * Shared by onEnter and message 24; subclasses may override it.
	 */
	protected void onGoRoutingGuide() {
       naviMgr.GoRoutingGuide();  
	}
	
	public void setPosIconID(int resID) {
		mIconPosInfo.setImageResource(resID);
	}
	
	public void setInfoMode(int infoMode) {
		m_InfoMode = infoMode;
	}
	
	/**
	 * A null title keeps the previous one. The string is stored before the view update, so
	 * loadSubViews can replay it even if setText throws.
	 */
	public void setTitle(String title) {
		if (title != null) {
		    try {
		        this.mTitleStr = title;
				mTitle.setText(title);
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		}
	}
	
	/**
	 * Always records the backup coordinates. Only a change from the current center updates it,
	 * anchors the map (when both are non-zero) and makes the next onEnter keep this center.
	 */
	public void setPosition(double longitude, double latitude) {
		mBackupLon = longitude;
		mBackupLat = latitude;
		if(!(m_InitLon == longitude && m_InitLat == latitude)) {
			m_InitLon = longitude;
			m_InitLat = latitude;
			if (m_InitLon != 0 && m_InitLat != 0)
				mMapView.setAnchorPoint (m_InitLon, m_InitLat);
			mbReturnCurrLoc = false;
		}
	}
	
	/**
	 * Exceptions from the view are printed, but the string is already stored for loadSubViews.
	 */
	public void setPositionText(String positionText) {
		try {
			m_PosInfoString = positionText;
			mPosInfo.setText(positionText);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only stored; the region label itself is set by updateCityRegionName and restoreButtons.
	 */
	public void setRegionText(String regionText) {
		m_StrRegion = regionText;
	}
		
	/**
	 * Takes a permit from MyMapView.smpResizeMap only when one is free, so this call never waits
	 * on it. It then picks the engine's display mode, toggles navigation status 0 and 1, and
	 * decides whether the option button is shown.
	 */
	public void setMapDisplayMode(int mapDisMode) {
	    try {
	    	if(MyMapView.smpResizeMap.availablePermits() > 0)
	    		MyMapView.smpResizeMap.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	    boolean isFromPoiInfo;
		m_MapDisMode = mapDisMode;
				
		// This tests the current screen, not the previous one.
		isFromPoiInfo = (SceneManager.getCurrentViewLayoutResId() == R.layout.info_poi_info) ? true : false; 
		
		if (DebugHelper.checkOpen())
			Log.d(TAG, "isFromPoiInfo: " + isFromPoiInfo);
		
		// Forcing map mode while navigation status is 0 switches the status to 1 and sets
		// g_NaviStatusBack. The next non-forced call uses that flag to switch back to 0. In
		// SIMULATOR guide mode, CM_SET_SIM_PAUSE and the paused emulator are paired with
		// CM_SET_SIM_CONTINUE and the running emulator on the way back.
		if (m_MapDisMode == FORCE_MAP_MODE) {
			NaviEngine.SetMapOffset(0, 0);
			
			// Display mode 2 is used from POI info; otherwise setting 0 or 1 maps to 1, setting 2
			// to 2, and any other setting leaves the engine's mode unchanged.
			if(isFromPoiInfo) {
				NaviEngine.SetMapDisplayMode(2);
			}
			else {				
				switch (SettingsManager.getDisplayMode()) {
				case 0:
				case 1:
					NaviEngine.SetMapDisplayMode(1);
					break;
				case 2:
					NaviEngine.SetMapDisplayMode(2);
					break;

				default:
					break;
				}
			}

			if(naviMgr.g_NaviStatus == 0)
			{
				naviMgr.g_NaviStatusBack = true;
				naviMgr.setNaviStatus(1);
				if(naviMgr.g_GuideMode == NaviManager.SIMULATOR) {
					NaviEngine.SetCallMsg(NaviJniLib.CM_SET_SIM_PAUSE);
					naviMgr.g_EmulatorMode = NaviManager.EMULATOR_PAUSE;
				}
			}
		}else if(naviMgr.g_NaviStatusBack){
		    NaviEngine.SetMapDisplayMode(SettingsManager.getDisplayMode());
		    NaviEngine.ZoomToDefualtScale();
		    naviMgr.g_NaviStatusBack = false;
		    naviMgr.setNaviStatus(0);
		   if(naviMgr.g_GuideMode == NaviManager.SIMULATOR) {
		        NaviEngine.SetCallMsg(NaviJniLib.CM_SET_SIM_CONTINUE);
		        naviMgr.g_EmulatorMode = NaviManager.EMULATOR_RUNNING;
	        }
	        else{
	        	NaviEngine.BackToCarPosition();
	        }
		}else if((m_MapDisMode != FORCE_MAP_MODE) && !naviMgr.g_NaviStatusBack && naviMgr.g_NaviStatus == 1){//back from route setting or others
		    NaviEngine.SetMapOffset(0, 0);
		    NaviEngine.SetMapDisplayMode(2);
		}
		
		// Status 0 here includes the switch-back just made above.
		if (naviMgr.g_NaviStatus == 0) {	   
			NaviEngine.ZoomToDefualtScale();
			if(naviMgr.g_pCarNaviPaint != null)
				naviMgr.g_pCarNaviPaint.SetMapOffset();
		}
			
		// The option button is shown only in status 1 with no pending guide start; onEnter applies
		// this.
		if(naviMgr.g_NaviStatus == 1 && !naviMgr.g_NaviGuide)
			m_CreateOptionBtn = true;
		else
			m_CreateOptionBtn = false;
        // Auto mode under active guidance turns the draw handler off.
        if(naviMgr.g_GuideMode != NaviManager.NO_GUIDE && m_MapDisMode != FORCE_MAP_MODE)
            NaviEngine.DrawHandler(false);
	}

	/**
	 * Returns a new array each call, longitude first: [lon, lat] in degrees.
	 */
	public double[] getSelectedPoint() {
		double[] pos = new double[2];
		pos[0] = m_SelectedLon;
		pos[1] = m_SelectedLat;
		return pos; 
	}

	@Override
	public void postMessage(Message m) {
		// The base class handles the message first; the switch below adds map behavior per message
		// id.
		super.postMessage(m);
		
		switch (m.what) {
		case 20:
			Log.v(TAG, "MSG_MAP_HISTORY_LOCATION");
			
			// The disabled or history go-last-location state in arg1 opens the SMS location query
			// dialog, the normal state refreshes the current point. Each dialog is built once and
			// cached until it is dismissed. While a dialog field is non-null, a repeated message
			// shows nothing new.
			if (m.arg1 == MyMapView.GOLASTLOC_DISABLE || m.arg1 == MyMapView.GOLASTLOC_HISTORY) {
				final Resources res = activity.getResources();
				boolean isSimReady = SMSSender.isSimReady(activity.getApplicationContext());
				boolean isCHTUser = SMSSender.isCHTUser(activity.getApplicationContext());
				
				if (isSimReady && isCHTUser) {
					if (mMsgDialogSmsInfo == null) {
						mMsgDialogSmsInfo = new UIMessage(activity, UIMessage.DIALOG_CONFIRM_CANCEL);
						mMsgDialogSmsInfo.setMessageTitle(res.getString(R.string.gotcha_me_location_title));
						mMsgDialogSmsInfo.setMessageBody(res.getString(R.string.gotcha_me_location_sms), 17);
						mMsgDialogSmsInfo.setMessageBodyText(res.getString(R.string.gotcha_me_location_sms_desc));
						mMsgDialogSmsInfo.setPositiveButtonListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Context context = activity.getApplicationContext();
								SMSSender smsSender = new SMSSender(context);
								smsSender.sendSmsQueryMyLocation();
								
								if (mMsgDialogSmsSent == null) {
									mMsgDialogSmsSent = new UIMessage(activity, UIMessage.DIALOG_CLOSE);
									mMsgDialogSmsSent.setMessageTitle(res.getString(R.string.gotcha_me_location_title));
									mMsgDialogSmsSent.setMessageBody(res.getString(R.string.sms_sent));
									mMsgDialogSmsSent.setNegativeButtonListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											SceneManager.setUIView(R.layout.navi_main_dialog);
											mMsgDialogSmsSent.dismiss();
											mMsgDialogSmsInfo.dismiss();
											mMsgDialogSmsSent = null;
											mMsgDialogSmsInfo = null;
										}
									});
									mMsgDialogSmsSent.show();
								}
							}
						});
						mMsgDialogSmsInfo.setNegativeButtonListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								mMsgDialogSmsInfo.dismiss();
								mMsgDialogSmsInfo = null;
							}
						});
						mMsgDialogSmsInfo.show();
					}
				} else {	
				    if (mMsgDialogNoSim == null && NaviKing.IsSupportPhoneFeature()) {
				        mMsgDialogNoSim = new UIMessage(activity, UIMessage.DIALOG_CLOSE);
				        mMsgDialogNoSim.setMessageTitle(res.getString(R.string.gotcha_me_location_title));
				        mMsgDialogNoSim.setMessageBody(
				                isSimReady ? res.getString(R.string.sms_not_cht_user) :
				                    res.getString(R.string.getlocation_sms_lostsim));
				        mMsgDialogNoSim.setNegativeButtonListener(new View.OnClickListener() {
				            @Override
				            public void onClick(View view) {
				                SceneManager.setUIView(R.layout.navi_main_dialog);
				                mMsgDialogNoSim.dismiss();
				                mMsgDialogNoSim = null;
				            }
				        });
				        mMsgDialogNoSim.show();
				    }
				}
			}
			
			else if (m.arg1 == MyMapView.GOLASTLOC_NORMAL) {
				// Skipped while status is 0 and navi type is 1; case 30 uses the same test.
				if (mMapView != null &&
	                    !(naviMgr.g_NaviStatus == 0 && naviMgr.g_NaviType == 1))
					MyMapView.setCurrentPoint(LocationEngine.currPos.Lon , LocationEngine.currPos.Lat);
			}
			break;
			
		case 21:
			Log.v(TAG, "MSG_MAP_REQUEST_WEATHER");
			updateWeather();
			break;
		case 27:
			Log.v(TAG, "MSG_MAP_WEATHER_UPDATED");
			break;
		case 25:
			Log.v(TAG, "MSG_MAP_REGION");
			// Region from a town-code string; the 0, 0 coordinates are ignored because the string
			// is used.
			String strTownCode = (String) m.obj;
			updateCityRegionName(0, 0, strTownCode);
			break;
		case 26:
			Log.v(TAG, "MSG_MAP_SEL_OBJECT");
			// Enabled first and then recomputed below, so it stays enabled if the cast or a field
			// access throws.
			mBtnOptions.setDisabled(false);
			if (mIconPosInfo != null) {
				try{
					com.tortafen.navi.jni.POIInfo navipoi  = (com.tortafen.navi.jni.POIInfo) m.obj;
					// Clears the old selection before the new values are read.
					m_StrRegion = "";
					m_PosInfoString = "";
					m_AddressString = ""; 
					m_PhoneString = "";
					m_SelectedLon = navipoi.x;
					m_SelectedLat = navipoi.y;
					m_PosInfoString = navipoi.m_PoiName;
	    			m_AddressString = navipoi.m_RoadName;    
	    			m_PhoneString = navipoi.m_Phone;
					mMapView.setAnchorPoint (m_SelectedLon, m_SelectedLat);
					// The label comes from the POI name, otherwise the road name, otherwise signed
					// coordinates. Example: lat -33.8688, lon 151.2093 gives "S33.8688,E151.2093".
					if(m_PosInfoString != null && !m_PosInfoString.equals("")) {
						m_PosInfoString = navipoi.m_PoiName;
					} else if (m_AddressString != null && !m_AddressString.equals("")) {
						m_PosInfoString = m_AddressString;
					} else {
						char ns = m_SelectedLat >= 0 ? 'N' : 'S';
						char ew = m_SelectedLon >= 0 ? 'E' : 'W';
						m_PosInfoString = String.format("%c%.4f,%c%.4f", ns, Math.abs(m_SelectedLat), ew, Math.abs(m_SelectedLon));
					}
					mPosInfo.setText(m_PosInfoString);
					mIconPosInfo.setImageResource(R.drawable.icon_small_pin);
					// Options are disabled for the point 0,0 or an empty label.
					if ((m_SelectedLat == 0 && m_SelectedLon == 0) || (m_PosInfoString.length() == 0))
					{
						mBtnOptions.setDisabled(true);
					}
					else
					{
						mBtnOptions.setDisabled(false);
					}
					updateCityRegionName((int)(m_SelectedLon*1e6), (int)(m_SelectedLat*1e6), null);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
			
			break;
		case 30:
			Log.v(TAG, "MSG_CURRENT_POSITION_UPDATED");
			if (mMapView != null &&
                    !(naviMgr.g_NaviStatus == 0 && naviMgr.g_NaviType == 1))
				MyMapView.setCurrentPoint(LocationEngine.currPos.Lon , LocationEngine.currPos.Lat);
			break;
			
		case 24: // start route guidance
			if(naviMgr.g_NaviGuide) {
				onGoRoutingGuide();
				naviMgr.setNaviGuide(false);
      	 	}
			break;
		}		
	}
	
	private void updateWeather() {
		// The center is captured now, so later changes to m_InitLon/m_InitLat do not affect the
		// restore.
		final double lon = m_InitLon;
		final double lat = m_InitLat;

		mWebConn = (UIInternetConnecting) SceneManager.getController(R.layout.weblocation_internet_connecting);
		
        // Runs web service command 29 synchronously and keeps its result code and, on code 1, its
        // response in fields the other runnables read.
        Runnable exec = new Runnable() {
			@Override
			public void run() {
		        GeoBotWSClient wsClient = new GeoBotWSClient();
		        WebServiceCommand wsCmd = new WebServiceCommand(29);
		        wsCmd.setUKCode("");
		        wsClient.setCommand(wsCmd);
		        mWsResult = wsClient.syncStart();
		        if (mWsResult == 1) {
		            mWeatherStr = wsCmd.getRespString();
		        }
			}
		};
		
		// Code 1 parses the data and closes the connecting view; code 0 shows the failure message;
		// any other code does nothing.
		Runnable postExec = new Runnable() {
			@Override
			public void run() {
				if (mWsResult == 1) {
	                parseWeatherString(mWeatherStr);
	                if (SceneManager.getCurrentViewLayoutResId() != R.layout.navi_main_dialog) {
	                    setPosition(lon, lat);
	                }
	                SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
	            } else if (mWsResult == 0) {
	                mWebConn.showConnFailedMsg();
	            }
			}
		};
		
		// On cancel, the captured position is restored (except on the main dialog) and the
		// connecting view is closed.
		Runnable cancel = new Runnable() {
			@Override
			public void run() {
				if (SceneManager.getCurrentViewLayoutResId() != R.layout.navi_main_dialog) {
	                setPosition(lon, lat);
	            }
	            SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
			}
		};
		
		mWebConn.setRunnables(exec, postExec, cancel);
		mWebConn.start();
	}
	
	private void parseWeatherString(String str) {
		// Records are split on ';' and fields on ','. Each record holds five integers and then a
		// text field; a non-numeric integer becomes 0. Example: "1,2,30,28,20,d" stores cityId 1,
		// icon 2, rain 30, max 28, min 20.
		StringTokenizer st = new StringTokenizer(str, ";");
		try {
			while (st.hasMoreTokens()) {
				String cityStr = st.nextToken();
				StringTokenizer stCity = new StringTokenizer(cityStr, ",");
				WeatherMap wm = new WeatherMap();
				String tmpStr = stCity.nextToken();
				int tmpValue;
				if (tmpStr != null) {
					try {
						tmpValue = Integer.parseInt(tmpStr);
						wm.cityId = tmpValue;
					} catch (NumberFormatException e1) {
						wm.cityId = 0;
					}
				} else {
					wm.cityId = 0;
				}
				tmpStr = stCity.nextToken();
				if (tmpStr != null) {
					try {
						tmpValue = Integer.parseInt(tmpStr);
						wm.weatherIconId = tmpValue;
					} catch (NumberFormatException e1) {
						wm.weatherIconId = 0;
					}
				} else {
					wm.weatherIconId = 0;
				}
				tmpStr = stCity.nextToken();
				if (tmpStr != null) {
					try {
						tmpValue = Integer.parseInt(tmpStr);
						wm.rainProbability = tmpValue;
					} catch (NumberFormatException e1) {
						wm.rainProbability = 0;
					}
				} else {
					wm.rainProbability = 0;
				}
				tmpStr = stCity.nextToken();
				if (tmpStr != null) {
					try {
						tmpValue = Integer.parseInt(tmpStr);
						wm.maxTemp = tmpValue;
					} catch (NumberFormatException e1) {
						wm.maxTemp = 0;
					}
				} else {
					wm.maxTemp = 0;
				}
				tmpStr = stCity.nextToken();
				if (tmpStr != null) {
					try {
						tmpValue = Integer.parseInt(tmpStr);
						wm.minTemp = tmpValue;
					} catch (NumberFormatException e1) {
						wm.minTemp = 0;
					}
				} else {
					wm.minTemp = 0;
				}
				// A record with fewer than six fields makes nextToken throw. The outer catch then
				// ends parsing, and records stored earlier are kept.
				wm.updateMonthDay = stCity.nextToken();
				if (LocationEngine.g_WeatherMap == null) {
					LocationEngine.g_WeatherMap = new HashMap<Integer, WeatherMap>();
				}

				// Keyed by cityId, so a repeated city replaces its earlier entry.
				LocationEngine.g_WeatherMap.put(new Integer(wm.cityId), wm);
			}
		} catch (Exception e2) {
			Log.i("parseWeatherString", "error = " + e2.getMessage());
			Log.i("parseWeatherString", "weatherStr = " + str);
			e2.printStackTrace();
		}
	}

    /**
     * Shows or hides the current-location marker; mMapView must already be set.
     */
    public void setDrawNowLocr(boolean bDraw) {
       
        mMapView.setEnableNowLocr(bDraw);
    }
    
    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent msg) {
        
        // Back triggers the right key's listener; center triggers the left key only when its label
        // is the confirm string, and Menu only when it is not. Either key must be shown. A handled
        // key returns true even when the listener is null.
        Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
        boolean result = true;

        if (keyCode == KeyEvent.KEYCODE_BACK && mBtnRSK.isShown()) {
            View.OnClickListener ClickListener = mBtnRSK.getOnClickListener();
            if (ClickListener != null)
                ClickListener.onClick(mBtnRSK);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && mBtnLSK.isShown() &&
                    activity.getString(R.string.confirm).equals(String.valueOf(mBtnLSK.getLabelString()))) {
            View.OnClickListener ClickListener = mBtnLSK.getOnClickListener();
            if (ClickListener != null)
                ClickListener.onClick(mBtnLSK);
        } else if (keyCode == KeyEvent.KEYCODE_MENU && mBtnLSK.isShown() &&
                !activity.getString(R.string.confirm).equals(String.valueOf(mBtnLSK.getLabelString()))) {
            View.OnClickListener ClickListener = mBtnLSK.getOnClickListener();
            if (ClickListener != null)
                ClickListener.onClick(mBtnLSK);
        } else {
            result = super.onKeyPressed(keyCode, msg);
        }
        
        return result;
    }
    
    public void printDebugInfo(){
        // Logs the navigation flags; an unlisted guide mode prints as an empty string, and any
        // status other than 1 prints as Navi_Guide.
        String mMode="";
        switch(naviMgr.g_GuideMode){
        case 0:
            mMode="NO_GUIDE";
            break;
        case 1:
            mMode="TURN_BY_TURN";
            break;
        case 2:
            mMode="SIMULATOR";
            break;
        }
        Log.i(TAG, "setMapDisplayMode" );
        Log.i(TAG, "setMapDisplayMode##m_MapDisMode:"+(m_MapDisMode==FORCE_MAP_MODE?"ForceMap":"MAP_AUTO_MODE") );
        Log.i(TAG, "setMapDisplayMode##bNaviMapInstance:"+(this instanceof NaviMainDialog) );
        Log.i(TAG, "setMapDisplayMode##NaviStatusBack:"+naviMgr.g_NaviStatusBack );
        Log.i(TAG, "setMapDisplayMode##g_NaviStatus:"+(naviMgr.g_NaviStatus==1?"Navi_Map":"Navi_Guide") );
        Log.i(TAG, "setMapDisplayMode##g_GuideMode:"+mMode );
        Log.i(TAG, "setMapDisplayMode##g_EmulatorMode:"+naviMgr.g_EmulatorMode );
    }
    
    /**
     * Gives subclasses the options button, which may be null if the layout lacks it.
     */
    protected CompositeButton getBtnOptions(){
        return mBtnOptions;
    }
}
