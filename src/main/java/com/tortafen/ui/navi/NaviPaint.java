package com.tortafen.ui.navi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.format.Time;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.model.navi.DT_CityEvent;
import com.tortafen.navi.NaviManager;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.navi.jni.StrDrawInfo;
import com.tortafen.ui.newBitmapOption;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.utility.SettingsManager;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

public class NaviPaint {

	private static final String TAG_CMS = "CMSCheck";
	private static final String TAG = "NaviPaint";
	
	/**
	 * CMS
	 */
	
	// CMS的單元種類 (bit flags)
	// 1. 方向
	public static final int EVENT_DIR = 0x00000001;
	// 2. 下條道路名稱
	public static final int EVENT_NEXTROAD = 0x00000002;
	// 3. 下個轉彎的剩餘距離
	public static final int EVENT_NEXTDIST = 0x00000004;
	// 4. 下個動作（繪製轉彎圖檔）
	public static final int EVENT_NEXTTURN = 0x00000008;
	// 5. 下個動作（要不要顯示第二個動作）
	public static final int EVENT_NEXTTURN1= 0x00000010;
	// 6. 要走幾公里與開到幾點
	public static final int EVENT_NAVIDIST = 0x00000020;
	// 7. 剩餘的時間
	public static final int EVENT_NAVITIME = 0x00000040;
	// 8. 畫現在道路名稱,number : 128
	public static final int EVENT_NOWROADNAME = 0x00000080;
	
	//9.測速照相, number :256
	public static final int EVENT_CAMERA = 0x00000100;
	//10.車速限制
	public static final int EVENT_LIMITSPEED = 0x00000200;
	//11.TMC的TTS與螢幕顯示, number: 1024
	public static final int EVENT_TMCMSG = 0x00000400;
	//12.VR語音名稱,number:2048
	public static final int EVENT_VRPIC = 0x00000800;
	//13.VR語音距離,number: 4096
	public static final int EVENT_VRDIST = 0x00001000;
	//14.滑入滑出 number: 8192
	public static final int EVENT_SLIP = 0x00002000;	
	//15.休息站, number : 16384
	public static final int EVENT_REST = 0x00004000;
	//16.收費, number : 32768
	public static final int EVENT_TOLL = 0x00008000;	
	//17.event is CCTV
	public static final int EVENT_CCTV = 0x00010000;
	//18.event is CMS
	public static final int EVENT_CMS = 0x00020000;
	//19.event is CMS of LITE
	public static final int EVENT_CMS_LITE = 0x00040000;	
	
	/**
	 * These are public and not final, so any class can change them.
	 */
	public static int CHECKER_CLEAR = 0x00000000;
	public static int CHECKER_START_CHECK = 0x00000001;
	public static int CHECKER_HAS_CHECKED = 0x00000100;
	public static int CHECKER_ = 0x00001000;
	
	/**
	 * Static, so the flag is shared by all instances and starts cleared.
	 */
	static int m_MajorCheckerFlag = CHECKER_CLEAR;	
	
	// 載入圖檔時的鎖
	public static Semaphore smpNaviPic = new Semaphore(1,true);

	/** Resource IDs */
    public static final int DRAWABLE_ID_BOTTOM_PANEL_L_BG = R.drawable.now_roadname_bg_l_tile_off;
    public static final int DRAWABLE_ID_DETOUR_BTN = R.drawable.traffic_detour_no_off;
    public static final int DRAWABLE_ID_LEFT_PANEL_BG = R.drawable.highway_bg_off;
    public static final int DRAWABLE_ID_ROADNAME_BG_P01 = R.drawable.now_roadname_bg_p01_off;
    public static final int DRAWABLE_ID_ROADNAME_L_BG_P01 = R.drawable.now_roadname_bg_l01_off;
    public static final int DRAWABLE_ID_TOP_PANEL_INFO_BG = R.drawable.turn_bg_tile_off;
    public static final int DRAWABLE_ID_TURN_HEAD1_BG = R.drawable.turn_bg_head1_p_off;
    public static final int DRAWABLE_ID_TURN_HEAD1_L_BG = R.drawable.turn_bg_head1_l_off;

    /** Turn Icon sizes */
    static int turn_bg_head1_off_width = -1;
    static int turn_bg_head1_off_height = -1;
    static int turn_bg_head2_off_height = -1;
    static int turn_bg_tile_off_height = -1;

    /**
     * Static, so entries stay shared across every NaviPaint instance.
     */
    static HashMap<Integer, Point> m_mBitmapSize = new HashMap<>();

    final static int BMP_CACHE_NEXT_ROAD_LEFT_1 = 0;
    final static int BMP_CACHE_NEXT_ROAD_LEFT_2 = 0;

    static boolean bEnableLargeNextRoadBg = false;

    /**
     * These caller fields are static and shared by all instances, not kept per object.
     */
    static String mStrNowRegionForCaller = "";

    static String mStrNowRoadForCaller = "";

    static int mCurrentRoadClassForCaller = 0;

    // current road type
    int m_nCurRoadClass;
    
    // Paint resources
    private Bitmap m_bmInfoPanel;
    private Bitmap m_bmGPSNotReady;
    private Bitmap m_SlipIcon, m_RestIcon, m_bmCMSBGLite, m_bmLine, m_TollIcon, m_FacilitiesInfoLine, m_RoadLane, m_bmCMSLargeBg;
    private Bitmap m_bmSpeedCamera,m_bmVRNameBg, m_bmVRPic, m_bmVoiceOn, m_bmVoiceOff, m_bmViewModeLiteOn, m_bmViewModeLiteOff;
    private Bitmap m_bmNextRoadInfo, m_bmNextRoadTurnBg, m_bmNextRoadTurnShortBg;
    private Bitmap m_bmLaneBgLeft, m_bmLaneBgCenter, m_bmLaneBgRight;
    private Bitmap[] m_bmLaneIndOn;
    private Bitmap[] m_bmLaneIndOff;
    
    private Bitmap[] m_arybmDigit;
    private Bitmap[] m_arybmDigitAlert;
    
    // Offsets 
    private int m_CMSBtnGapOffset_X;
    private int m_nViewModeGap = -1;
    private int m_nSpeedCamBgWidth = -1;
    
    // Weak references to cached bitmaps
	WeakReference<Bitmap> m_weakBmCMSBGLittleOn;
	WeakReference<Bitmap> m_weakBmNextRoadInfoOn;
	WeakReference<Bitmap> m_weakTopPanelInfoBg = null;
    
    // Map click targets
    public static final int MAP_CLICK_CARNAV_PANEL = 20; 
    public static final int MAP_CLICK_CARNAV_ODO = 21;
	public static final int MAP_CLICK_CARNAV_GPS_STATUS = 22;
	public static final int MAP_CLICK_CARNAV_OPTION = 23;
	public static final int MAP_CLICK_CARNAV_VIEWMODE = 24;
	public static final int MAP_CLICK_CARNAV_DESTINFO = 25;
	public static final int MAP_CLICK_CARNAV_PAN_MAP = 26;
	public static final int MAP_CLICK_CARNAV_CCTV_DETOUR = 27;
	public static final int MAP_CLICK_CARNAV_CCTV_IGNORE = 28;
	public static final int MAP_CLICK_CARNAV_CMS_LITE_EVENT = 29;
	public static final int MAP_CLICK_CARNAV_CMS_EVENT = 30;
	public static final int MAP_CLICK_CARNAV_CMS_DETOUR = 31;
	public static final int MAP_CLICK_CARNAV_CMS_IGNORE = 32;
	
	private int m_nScreenMode;

	private int m_nCarYOffset;
	private int m_bmVoiceLeft;
	private int m_bmVoiceTop;
	public String m_strNowRoad;
	public String m_strNowRegion;
	private int m_nDisplayMode;
	
	/**
	 * The distances are ordered VR_PIC_START_DIST 500 > VR_MINIMUN_DIST 450 > FULL_VR_PIC_DIST 300
	 * > VR_DISAPPEAR_DIST 50.
	 */
	public static final int VR_MINIMUN_DIST = 450;
	public static final int RC_VR_OUTLINE_OFFSET_PERCENT = 20;
	public static final int VR_DISAPPEAR_DIST = 50;
	public static final int VR_PIC_START_DIST = 500;
	/**
	 * The PRECENT values are fractions of 1, so 0.85 means 85%. RC_VR_OUTLINE_OFFSET_PERCENT is
	 * instead a whole number, 20.
	 */
	public static final float CAMERA_DISTANT_LIMIT_OFFSET_Y_PRECENT = 0.85f;
	public static final float CAMERA_DISTANT_OFFSET_X_PRECENT = 0.95f;
	public static final float CAMERA_SPEED_LIMIT_OFFSET_X_PRECENT = 0.3f;
	public static final float CAMERA_SPEED_LIMIT_OFFSET_X_PRECENT_100 = 0.30f;
	public static final float CAMERA_SPEED_LIMIT_OFFSET_Y_PRECENT = 0.39f;
	public static final float NEXT_DIST_NUIT_M_AND_KM_OFFSET_Y_PERCENT = 0.92f;
	public static final int FULL_VR_PIC_DIST = 300;
    private int m_nScreenSize;

	/**
	 * Indexes 0 to 2 select which destination figure is shown.
	 */
	final int INFO_NAVI_ARRIVE_TIME = 0;
	final int INFO_NAVI_REMAIN_TIME = 1;
	final int INFO_NAVI_REMAIN_DISTANCE = 2;
	String TAG_NEXT_ROAD = "NextRoad";
	ArrayList<DT_CityEvent> mMajorList = new ArrayList<>();

	/**
	 * 繪製
	 * m_MapOffset : x,y 軸的偏移量
	 */
    private final MyMapView mapView;
	private final NaviManager naviMgr;
    private final Context context;
    private final Point m_MapOffset;
    private final Point m_ptSpeed;
    private final Point m_ptGPSNotReady;

	/**
	 * 繪製::下一個路名的位置
	 */
    private final Rect m_rcNextRoad;                                                                    
	private final Point m_ptNextRoadInfo;
	private final Point m_ptNextRoadTurn;
    private final Point m_ptNextDist;
    private final Point m_ptNextDist_km;
    private final Point m_ptNextDistUnit_m;
	private final Point m_ptNextDistUnit_km;

	private final Point m_ptNowRegion;
	private final Point m_ptDirection[];
	private final Point m_ptDestTime;
    
    private final Point m_ptSpeedCamera;
	private final Point m_ptCameraDistance;
	private final Point m_ptLimitSpeed;
	private final Point m_ptViewModeGap;

	static final String SAMPLE_MEASURE_TEXT = "\u91d1\u5c71";
	static final String SAMPLE_MEASURE_DIST_UNIT_M = "m";
	static final String SAMPLE_MEASURE_DIST_UNIT_KM = "km";
	
	public static Bitmap m_bmOffScreen;

    public static StrDrawInfo strDrawInfo;
	private ArrayList<String> m_lstRoadLane;
	
	private int m_nInfoCheck;
	private int m_nEventFlag;
	private int[] m_pnNextDist;
	private int m_nNextRoadCount;
	private int m_nNextDistCount;
	
	private int m_nDestDist;
	private int m_nDestTime;
	
	private final Time m_tmDestTime;		// update destination time information
    private int m_nDestInfoType;

	private int m_nCameraDist;
	private int m_nCameraSpeedLimit;

	/**
	 * CMS
	 */
	private int m_nCMSDisplayType;
	private int m_nCMSSwitchType;
	// CMS 單行文字顯示的最大寬度
	private int m_CMSMessageWidth;
	private int m_CMSTitleWidth;
	private int m_CMSMessageRowNumber;
	private TMC2Info m_CMSInfo;

	private CCTVTMCThread.CCTVInfo m_CCTV;
	private int m_CCTVTMCType;
	private int CCTVBmpIdx;
	private String WarnSound;

	public static final int CCTV_APPEAR_TIME = 15*1000;//15s.
	private int m_nLastEventFlag;
	
	/**
	 * An inner class, so each instance needs an enclosing NaviPaint.
	 */
	public class NowRoadInfo
	{
		public int RoadID;
		public long EnterTick;
		public long EnterGPSTime;
		public long LeaveTick;
	}

	public NowRoadInfo m_NowRoad;

    public NaviPaint(Context _context)
    {
		context = _context;
		m_MapOffset = new Point();
		m_ptSpeed = new Point();
		m_ptGPSNotReady = new Point();
		m_ptNextRoadInfo = new Point();
		m_ptNextRoadTurn = new Point();
        m_ptNextDist = new Point();
		m_ptNextDist_km = new Point();
        m_ptNextDistUnit_m = new Point();
		m_ptNextDistUnit_km = new Point();
		m_ptNowRegion = new Point();
		// These four slots are filled here, so later code can use any index 0 to 3 without a null
		// check.
		m_ptDirection = new Point[4];
		for(int i=0 ; i<4 ; ++i)
			m_ptDirection[i] = new Point();
		m_ptDestTime = new Point();
    	m_ptSpeedCamera = new Point();
    	m_ptCameraDistance = new Point();
    	m_ptLimitSpeed = new Point();
    	m_ptViewModeGap = new Point();

		m_rcNowRoad = new Rect();
		m_rcNextRoad = new Rect();
		m_rcVRPic = new Rect();
		m_nPrevVRValue = -1;
		m_nEventFlag = 0;
		m_pnNextDist = new int[4];
		m_nDestDist = 0;
		m_nDestTime = 0;
		m_nDestInfoType = SettingsManager.getTravelDetial();					
		m_nCameraDist = 0;
		m_nCameraSpeedLimit = 0;
		// m_nSpeedLimit is static, so building any NaviPaint resets the limit seen by all
		// instances to 0.
		m_nSpeedLimit = 0;
		m_nVRPic = 0;
		m_nLastEventFlag = 0;
      
        m_NowRoad = new NowRoadInfo();
        m_CMSInfo = new TMC2Info( _context );

		// These arrays are parallel and all sized 4, the same as m_pnNextDist. An index is valid
		// only below 4 in every one of them.
		m_pnNextTurn = new int[4];
		m_bmNextRoadTurn = new Bitmap[4];
		m_pstrNextRoad = new String[4];
		m_NextRoadTurnbmID = new int[4];
		m_pNextRoadColor = new int[4];
		m_nBmpInfoMap = new HashMap<>();
		// PIC
		m_rcCCTV = new Rect();	//!< CCTV 尺寸

		// The screen type must be known before setFontSize and the offset table below, since both
		// switch on it.
		m_nScreenSize = NaviKingUtils.Screen.GetScreenMetricsType();
		// unit : pixel,
		m_nViewModeGap = -1;
		m_nSpeedCamBgWidth = -1;
		m_Kilo = -1.0d;
		m_nVRPicOffset_X = m_nVRPicOffset_Y = 0;
		setFontSize(m_nScreenSize);

        // Screen types without a case fall to the default values. Types 3, 4 and 5 use identical
        // offsets, and 9 differs from 8 and 10 only in car offset.
        switch (m_nScreenSize)
        {
            case 1:
                m_nCarYOffset = 70;
                m_bmVoiceLeft = 20;
                m_bmVoiceTop = 8;
                break;
            case 2:
                m_nCarYOffset = 35;
                m_bmVoiceLeft = 11;
                m_bmVoiceTop = 4;
                break;
            case 3:
                m_nCarYOffset = 70;
                m_bmVoiceLeft = 24;
                m_bmVoiceTop = 12;
                break;
            case 4:
			case 5:
				m_nCarYOffset = 70;
				m_bmVoiceLeft = 24;
				m_bmVoiceTop = 12;
				break;
            case 6:
            case 7:
                m_nCarYOffset = 80;
                m_bmVoiceLeft = 24;
                m_bmVoiceTop = 12;
                break;
            case 8:
            case 10:
                m_nCarYOffset = 135;
                m_bmVoiceLeft = 35;
                m_bmVoiceTop = 13;
                break;
            case 9:
                m_nCarYOffset = 220;
                m_bmVoiceLeft = 35;
                m_bmVoiceTop = 13;
                break;
            default:
                m_nCarYOffset = 46;
                m_bmVoiceLeft = 12;
                m_bmVoiceTop = 5;
                break;
        }

        tpa.setARGB(255, 255, 255, 255);
        tpa.setAntiAlias(true);            
        // SDK version 4 and above use the shared decode options; older versions use plain default
        // options.
        if( NaviKing.SDKVersion >= 4 )
        	bmOpt = newBitmapOption.getDecodeBitmapOption();
        else
        	bmOpt = new BitmapFactory.Options();
        m_tmDestTime = new Time();
        
        // Both are read once from NaviKing statics here, so they must be set before this
        // constructor runs. Later changes to them are not seen.
        mapView = NaviKing.getNaviView();
        naviMgr = NaviKing.naviManager;
	    m_nDegreeColor = context.getResources().getColor(R.color.navi_direction_color);
	    m_nTextColor = context.getResources().getColor(R.color.navi_text_color);
		m_nKiloColor = Color.rgb(0, 0xFF, 18);
    }

    /**
     * Screen types 8, 9 and 10 share one font set. Unknown types get the default, smallest-but-one
     * sizes.
     */
    private void setFontSize(int ScreenMode) {
		switch (ScreenMode) {
			case 1:
                m_nFontXXXL = 60;
                m_nFontXXL = 50;
                m_nFontXL = 44;
                m_nFontL = 32;
                m_nFontM = 24;
                m_nFontS = 22;
                break;

			case 2:
                m_nFontXXXL = 30;
                m_nFontXXL = 22;
                m_nFontXL = 22;
                m_nFontL = 16;
                m_nFontM = 12;
                m_nFontS = 11;
                break;

            case 3:
				m_nScreenSize = 3;
                m_nFontXXXL = 95;
                m_nFontXXL = 62;
                m_nFontXL = 50;
                m_nFontL = 38;
                m_nFontM = 28;
                m_nFontS = 24;
                break;
                
            case 4:
			case 5:
                m_nFontXXXL = 72;
                m_nFontXXL = 58;
                m_nFontXL = 48;
                m_nFontL = 38;
                m_nFontM = 28;
                m_nFontS = 24;
                break;            
				
			case 6:
            case 7:
                m_nFontXXXL = 85;
                m_nFontXXL = 70;
                m_nFontXL = 65;
                m_nFontL = 48;
                m_nFontM = 38;
                m_nFontS = 34;
                break;

            case 8:
            case 9:
            case 10:
                m_nFontXXXL = 125;
                m_nFontXXL = 105;
                m_nFontXL = 93;
                m_nFontL = 73;
                m_nFontM = 57;
                m_nFontS = 46;
                break;

			default:
                m_nFontXXXL = 41;
                m_nFontXXL = 31;
                m_nFontXL = 30;
                m_nFontL = 23;
                m_nFontM = 17;
                m_nFontS = 15;
                break;
        }
    }

    public void UpdateDisplayMode(int nMode)
    {
        m_nDisplayMode = nMode;
        // Forces the next CheckCarPosition to resend the map offset, even if the computed y is
        // unchanged.
        m_nUpdatePosition = true;
    }
    
    /**
     * Every call rereads all display settings. Images are reloaded only when the requested screen
     * mode differs from m_nScreenMode.
     */
    public void UpdateScreenMode(int nScreenMode)
    {
    	NaviEngine.log(TAG, "UpdateScreenMode()");
    	
		m_nDisplayMode = SettingsManager.getDisplayMode();
		m_nDestInfoType = SettingsManager.getTravelDetial();
		m_nLineCheck = SettingsManager.getLineCheck();
		m_nSpeedPic = SettingsManager.getSpeedPic();
		m_nDisplayCheck = SettingsManager.getDisplayCheck();
		m_nRealPic = SettingsManager.getRealPic();
		m_nInfoCheck = SettingsManager.getInfoCheck();
		
		m_nCMSDisplayType = SettingsManager.getNaviEventTMC(); // 地圖時CMS的顯示方式
		m_nCMSSwitchType = SettingsManager.getNaviTMC();	// 地圖時CMS的開啟方式
		m_CCTVTMCType = SettingsManager.getNaviCCTVTMC();
		if (m_nScreenMode != nScreenMode)
		{
			// The single permit makes image loading exclusive across all instances.
			// acquireUninterruptibly ignores thread interrupts while it waits.
			smpNaviPic.acquireUninterruptibly();
			LoadImages(nScreenMode);
			smpNaviPic.release();
			
		}
        m_nUpdatePosition = true;	        
    }

	private int m_nRestDist, m_nSlipDist, m_nTollDist,m_nVRDist, m_nVRStartDist;
	private String m_strRest, m_strSlip, m_strToll, m_strVRName, m_strCurDoorPlate, m_strTurnLane;
	private int m_nFacilitiesY;
	
    private int m_nOffsetValue;
    private boolean bNextRoadUsing = false;
    
	private boolean m_bVRStart;
	private int m_VRPicID, m_nVRPic;
	private final Rect m_rcVRPic;
	private int m_nPrevVRValue;
	private int m_nVRPicOffset_X;
	private int m_nVRPicOffset_Y;
    private final BitmapFactory.Options bmOpt;
	
	boolean bShowFirstGuideRoad;
	
	String lastKWCityId = "";

	boolean bAppendTMC = false;
    
    double m_Kilo = -1.0d;

    int m_nDegreeColor;
    int m_nTextColor;
    int m_nKiloColor;
    
    int[] m_pnNextTurn;
    private Bitmap[] m_bmNextRoadTurn;
    private String[] m_pstrNextRoad;
    private int[] m_NextRoadTurnbmID;
    private int[] m_pNextRoadColor;

	private HashMap<Integer, Point> m_nBmpInfoMap;

	private final Rect m_rcNowRoad;
	private final Rect m_rcCCTV;

	private int m_nDisplayCheck;
	private int m_nRealPic;
	private int m_nLineCheck;
	private int m_nSpeedPic;
    
    /**
     * Static, so one value is shared by every NaviPaint instance.
     */
    private static int m_nCurrentSpeed;
	private static int m_nSpeedLimit;

	int nDegree;
	int nSpeed;

	int ScreenHeight;
	int ScreenWidth;

	int idMVLoff;
	int idMVLon;
	int idMVoff;
	int idMVon;

	private String[] m_strNaviArriveInfos = null;
	private final TextPaint tpa = new TextPaint();
	private final Matrix2x3 mt = new Matrix2x3();
	private int nLastIdx = -1;

	public Bitmap m_bmOptionOn;
	public Bitmap m_bmViewModeOn;
	public Bitmap m_bmOptionOff;
	public Bitmap m_bmViewModeOff;

    private int m_nFontXXXL;
    private int m_nFontXXL;
    private int m_nFontXL;
    private int m_nFontL;
    private int m_nFontM;
    private int m_nFontS;

    private Bitmap m_bmpDetourOn;
    private Bitmap m_bmpDetourOff;
    private Bitmap m_bmpIgnoreOff;
    private Bitmap m_bmpIgnoreOn;

    /**
     * Only display modes 0, 1 and 2 move the map. Any other mode leaves the engine offset as it
     * was. Only y is compared, and the stored x is passed back unchanged.
     */
    public void CheckCarPosition()
    {
    	int nOffsetY;
        switch (m_nDisplayMode)
        {
            case 0:
				// The car sits m_nCarYOffset pixels above the info panel, measured from the buffer
				// centre. For example, a buffer height of 800, a panel height of 100 and a car
				// offset of 70 give 800 - 100 - 70 - 400 = 230. m_bmInfoPanel must already be
				// loaded when this runs.
				nOffsetY = NaviEngine.mBufferHeight - m_bmInfoPanel.getHeight() - m_nCarYOffset - (NaviEngine.mBufferHeight >> 1);
                // The engine is called only when y changes or a refresh was requested. Clearing
                // m_nUpdatePosition afterwards keeps unchanged frames from resending the same
                // offset.
                if (m_MapOffset.y != nOffsetY || m_nUpdatePosition)
                {
                    NaviEngine.SetMapOffset(m_MapOffset.x, nOffsetY);
                    m_MapOffset.y = nOffsetY;
                    m_nUpdatePosition = false;
                }
                break;
            case 1:
                nOffsetY = NaviEngine.mBufferHeight - m_bmInfoPanel.getHeight() -
                            m_nCarYOffset - (NaviEngine.mBufferHeight >> 1);

                if (m_MapOffset.y != nOffsetY || m_nUpdatePosition)
                {
                    NaviEngine.SetMapOffset(m_MapOffset.x, nOffsetY);
                    m_MapOffset.y = nOffsetY;
                    m_nUpdatePosition = false;
                }
                break;
            case 2:
                // Mode 2 puts the map back at a zero offset in both axes, whatever x was before.
                if (m_MapOffset.y != 0 || m_nUpdatePosition)
                {
                    NaviEngine.SetMapOffset(0, 0);
                    m_MapOffset.y = 0;
                    m_nUpdatePosition = false;
                }
                break;
        }
    }
	
	/**
	 * This starts true, so the first CheckCarPosition call always sends an offset to the engine.
	 */
	public boolean m_nUpdatePosition = true;

    /**
     * An inner class, so each instance needs an enclosing NaviPaint. All six fields start at 0.
     */
    public class Matrix2x3
    {
        public float m11;
        public float m21;
        public float m31;
        public float m12;
        public float m22;
        public float m32;
    }

}
