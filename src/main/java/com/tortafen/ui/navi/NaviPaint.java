package com.tortafen.ui.navi;

import android.content.Context;
import android.content.res.Configuration;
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
import android.util.Log;
import com.tortafen.utility.DataDirectoryHelper;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import com.tortafen.jni.BusNtvEngine;
import com.tortafen.navi.DetourPoint;
import java.io.IOException;
import android.graphics.Paint;
import android.location.Location;
import android.os.SystemClock;
import com.tortafen.model.Position;
import com.tortafen.navi.LocationEngine;
import com.tortafen.navi.Path;
import com.tortafen.navi.PathID_Speed;
import com.tortafen.navi.PathManager;
import com.tortafen.utility.CityTownManager;
import com.tortafen.utility.DebugHelper;
import com.tortafen.model.navi.DT_CityCMS;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint.Align;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;
import java.util.Iterator;
import com.tortafen.navi.NaviHandler;
import com.tortafen.ui.SceneManager;
import java.io.File;
import java.io.FileOutputStream;

/**
 * One instance holds the layout points, bitmaps and event state for the navigation screen. Its
 * bitmap fields stay null until LoadImages runs, so the drawing, anchor and hit-test methods must
 * not be called before the first UpdateScreenMode or LoadImages call.
 */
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
	 * CheckMajorTrafficEvent ORs in CHECKER_START_CHECK. setMajorHasCheckAtThisTrip overwrites the
	 * whole flag with CHECKER_HAS_CHECKED, which also drops START_CHECK. updateTMCInfo runs its
	 * major-event scan only while START_CHECK is set and HAS_CHECKED is clear, so the scan happens
	 * once until ClearMajorFlag resets the value to CHECKER_CLEAR and a new check is requested.
	 */
	public static int CHECKER_CLEAR = 0x00000000;
	public static int CHECKER_START_CHECK = 0x00000001;
	public static int CHECKER_HAS_CHECKED = 0x00000100;
	public static int CHECKER_ = 0x00001000;
	
	/**
	 * Static, so every NaviPaint shares one checker state. The nearest-event search in
	 * updateTMCInfo runs only once CHECKER_HAS_CHECKED is set, so no regular event is chosen until
	 * the major scan has run.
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
    /**
     * These four sizes start at -1, and LoadImages fills each one only while it is still -1. The
     * header sizes from the first load therefore stay in use after later orientation changes.
     * GetNextRoadTurnAnchorRect1, GetNextRoadTurnAnchorRect2 and PtInControl read them to size the
     * turn-icon touch area.
     */
    static int turn_bg_head1_off_height = -1;
    static int turn_bg_head2_off_height = -1;
    static int turn_bg_tile_off_height = -1;

    static HashMap<Integer, Point> m_mBitmapSize = new HashMap<>();

    final static int BMP_CACHE_NEXT_ROAD_LEFT_1 = 0;
    final static int BMP_CACHE_NEXT_ROAD_LEFT_2 = 0;

    /**
     * Static flag that DrawInfo writes each frame, true when the taller top panel is drawn.
     * PtInControl reads it to choose the turn-icon hit height: the head2 height when true, the
     * head1 height otherwise.
     */
    static boolean bEnableLargeNextRoadBg = false;

    /**
     * This field and the next two are copies published for other callers through
     * GetCurrentRoadRegion, GetCurrentRoadName and GetCurrentRoadClass. UpdateDrawInfo updates
     * them, and ClearApkCallerData resets them to empty strings and class 0.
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
    /**
     * Lane arrow bitmaps indexed 0 to 9 by arrow type. DrawInfo takes the off set for the
     * characters '0' to '9' in m_strTurnLane and the on set for 'a' to 'j'.
     */
    private Bitmap[] m_bmLaneIndOn;
    private Bitmap[] m_bmLaneIndOff;
    
    /**
     * Eleven entries each. Slots 0 to 9 hold the digit images, and slot 10 holds a blank drawn in
     * place of leading zeros. The alert set reuses the same blank bitmap object in its slot 10.
     */
    private Bitmap[] m_arybmDigit;
    private Bitmap[] m_arybmDigitAlert;
    
    // Offsets 
    private int m_CMSBtnGapOffset_X;
    /**
     * Gap between the screen edge and the option and view-mode buttons. -1 means not yet computed;
     * acquireViewModeRes sets it once to half the spare height between the bottom panel tile and
     * the option button.
     */
    private int m_nViewModeGap = -1;
    private int m_nSpeedCamBgWidth = -1;
    
    // Weak references to cached bitmaps
	WeakReference<Bitmap> m_weakBmCMSBGLittleOn;
	/**
	 * The pressed-state panels are held only through weak references, so the collector may drop
	 * them. loadNextRoadInfoBmp and loadTopPanelInfoBgOn rebuild them from the _on pieces whenever
	 * get() returns null.
	 */
	WeakReference<Bitmap> m_weakBmNextRoadInfoOn;
	WeakReference<Bitmap> m_weakTopPanelInfoBg = null;
	/**
	 * Records whether the cached pressed top panel is the short variant, so loadTopPanelInfoBgOn
	 * rebuilds it when a different variant is requested.
	 */
	boolean m_bTopPanelInfoBgShort;
    
    // Map click targets
    public static final int MAP_CLICK_CARNAV_PANEL = 20; 
    /**
     * Control codes returned by PtInControl and compared with mapView.nMapAction to draw pressed
     * buttons. PtInControl also returns the bare value 21. DrawInfo passes 21, 25 and 29 to
     * mapView.isClicked for the turn area, the destination panel and the lite CMS box.
     */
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
	
	/**
	 * Holds a Configuration orientation constant, not a screen size. It starts at 0
	 * (ORIENTATION_UNDEFINED), so the first UpdateScreenMode with portrait (1) or landscape (2)
	 * always triggers LoadImages. Every value other than portrait takes the landscape layout
	 * paths.
	 */
	private int m_nScreenMode;

	/**
	 * Pixels between the top of the bottom info panel and the car position that CheckCarPosition
	 * asks the engine for in display modes 0 and 1.
	 */
	private int m_nCarYOffset;
	private int m_bmVoiceLeft;
	private int m_bmVoiceTop;
	public String m_strNowRoad;
	public String m_strNowRegion;
	/**
	 * Map view mode 0, 1 or 2, read from settings. CheckCarPosition lifts the car in modes 0 and 1
	 * and centres it in mode 2, and DrawViewModeBtn lights the mode dot at this index.
	 */
	private int m_nDisplayMode;
	
	/**
	 * The junction-picture tests in AddEvent, DrawInfo, GetZoomButtonAnchorPoint and PtInControl
	 * use the literal numbers 450, 50, 500 and 300 (metres) instead of these names. Editing a
	 * constant here does not move those thresholds.
	 */
	public static final int VR_MINIMUN_DIST = 450;
	public static final int RC_VR_OUTLINE_OFFSET_PERCENT = 20;
	public static final int VR_DISAPPEAR_DIST = 50;
	public static final int VR_PIC_START_DIST = 500;
	public static final float CAMERA_DISTANT_LIMIT_OFFSET_Y_PRECENT = 0.85f;
	public static final float CAMERA_DISTANT_OFFSET_X_PRECENT = 0.95f;
	public static final float CAMERA_SPEED_LIMIT_OFFSET_X_PRECENT = 0.3f;
	public static final float CAMERA_SPEED_LIMIT_OFFSET_X_PRECENT_100 = 0.30f;
	public static final float CAMERA_SPEED_LIMIT_OFFSET_Y_PRECENT = 0.39f;
	public static final float NEXT_DIST_NUIT_M_AND_KM_OFFSET_Y_PERCENT = 0.92f;
	public static final int FULL_VR_PIC_DIST = 300;
    /**
     * Screen metrics type from NaviKingUtils.Screen. Every per-size switch in this class keys on
     * it, so it is set before setFontSize runs.
     */
    private int m_nScreenSize;

	/**
	 * Indices into m_strNaviArriveInfos. They match the m_nDestInfoType values DrawInfo handles: 0
	 * for the arrival clock, 1 for remaining time and 2 for remaining distance.
	 */
	final int INFO_NAVI_ARRIVE_TIME = 0;
	final int INFO_NAVI_REMAIN_TIME = 1;
	final int INFO_NAVI_REMAIN_DISTANCE = 2;
	String TAG_NEXT_ROAD = "NextRoad";
	/**
	 * Major events found beyond 5 km by the once-per-trip scan in updateTMCInfo.
	 * SetClickCMSLiteEvent opens the list view when this holds more than one entry, and the
	 * single-event view otherwise.
	 */
	ArrayList<DT_CityEvent> mMajorList = new ArrayList<>();

	/**
	 * 繪製
	 * m_MapOffset : x,y 軸的偏移量
	 */
    private final MyMapView mapView;
	private final NaviManager naviMgr;
    private final Context context;
    /**
     * Last offset sent to NaviEngine.SetMapOffset. x is the sideways shift chosen in DrawInfo, and
     * y is the car lift set by CheckCarPosition. LoadImages sets both to -1 so the next frame
     * resends them.
     */
    private final Point m_MapOffset;
    private final Point m_ptSpeed;
    private final Point m_ptGPSNotReady;

	/**
	 * 繪製::下一個路名的位置
	 */
    private final Rect m_rcNextRoad;                                                                    
	/**
	 * Top-left corner of the destination information panel. It also gives the left edge of the
	 * DESTINFO hit box and sets the width of the rect returned by GetNextRoadTurnAnchorRect2.
	 */
	private final Point m_ptNextRoadInfo;
	private final Point m_ptNextRoadTurn;
    private final Point m_ptNextDist;
    private final Point m_ptNextDist_km;
    private final Point m_ptNextDistUnit_m;
	private final Point m_ptNextDistUnit_km;

	private final Point m_ptNowRegion;
	/**
	 * Four corners of the heading arrow, which LoadImages places around m_ptGPSNotReady. DrawInfo
	 * rotates them by nDegree about that point and fills the resulting four-sided shape.
	 */
	private final Point m_ptDirection[];
	private final Point m_ptDestTime;
    
    private final Point m_ptSpeedCamera;
	private final Point m_ptCameraDistance;
	private final Point m_ptLimitSpeed;
	private final Point m_ptViewModeGap;

	static final String SAMPLE_MEASURE_TEXT = "\u91d1\u5c71";
	static final String SAMPLE_MEASURE_DIST_UNIT_M = "m";
	static final String SAMPLE_MEASURE_DIST_UNIT_KM = "km";
	
	/**
	 * Static and shared by all instances. LoadImages recycles it and makes a new one when the view
	 * size changes, and AddEvent draws the whole layer into it. It stays null if both allocation
	 * attempts fail, and AddEvent then draws nothing.
	 */
	public static Bitmap m_bmOffScreen;

    /**
     * Static snapshot of the native draw data, assigned outside this class. UpdateDrawInfo returns
     * without changing any state while it is null.
     */
    public static StrDrawInfo strDrawInfo;
	/**
	 * Exit destination names that UpdateDrawInfo splits out of the current road's full name.
	 * drawInfo_RoadLane lays them out side by side in the road lane panel.
	 */
	private ArrayList<String> m_lstRoadLane;
	
	/**
	 * Setting value. With 1, the facility strip shows as many upcoming items as
	 * NaviInfo.lNextRoadCount; any other value shows one.
	 */
	private int m_nInfoCheck;
	/**
	 * Bit mask of what to draw. ClearEvent zeroes it at the start of each UpdateDrawInfo call, and
	 * AddEvent trims it. The EVENT_ and INFO_ constants name the same bits, but the code also
	 * tests raw values such as 0x800 for the junction picture and 0x10000 for CCTV.
	 */
	private int m_nEventFlag;
	/**
	 * Distances for the next road (index 0) and up to three later items. DrawInfo shows item 1 as
	 * its value minus item 0's, e.g. 1200 - 300 = 900 m.
	 */
	private int[] m_pnNextDist;
	private int m_nNextRoadCount;
	private int m_nNextDistCount;
	
	private int m_nDestDist;
	private int m_nDestTime;
	
	private final Time m_tmDestTime;		// update destination time information
    /**
     * Which destination figure DrawInfo shows: 0 is the arrival clock time, 1 the remaining hours
     * and minutes, 2 the remaining distance. ChangeDestInfoType cycles it and saves it to
     * settings.
     */
    private int m_nDestInfoType;

	/**
	 * Distance to, and speed limit of, the next speed camera; drawn when bit 0x100 is set.
	 */
	private int m_nCameraDist;
	private int m_nCameraSpeedLimit;

	/**
	 * CMS
	 */
	private int m_nCMSDisplayType;
	/**
	 * When m_nCMSSwitchType is 1, a display type of 1 selects the detail panel (bit 0x20000) and 2
	 * selects the lite box (bit 0x40000). Any other combination shows neither.
	 */
	private int m_nCMSSwitchType;
	// CMS 單行文字顯示的最大寬度
	private int m_CMSMessageWidth;
	private int m_CMSTitleWidth;
	/**
	 * Rows available for the CMS message. m_CMSMessageWidth is one row width times this count, so
	 * the message is cut to roughly what fits in that many wrapped lines.
	 */
	private int m_CMSMessageRowNumber;
	private TMC2Info m_CMSInfo;

	/**
	 * CCTV entry being shown or waiting to be shown. When the road's entry changes, AddEvent sets
	 * the old entry's FirstAppearTime to -1 and recycles its bitmaps.
	 */
	private CCTVTMCThread.CCTVInfo m_CCTV;
	private int m_CCTVTMCType;
	/**
	 * Index into m_CCTV.MotionCCTV of the frame to draw, or -1 to draw StillImage instead.
	 */
	private int CCTVBmpIdx;
	private String WarnSound;

	/**
	 * AddEvent compares against the literal 15000 rather than this constant.
	 */
	public static final int CCTV_APPEAR_TIME = 15*1000;//15s.
	/**
	 * Copy of m_nEventFlag taken at the end of AddEvent. Touch handling, the anchor getters and
	 * the detour and ignore actions read this copy, so they match what was last drawn rather than
	 * the mask UpdateDrawInfo is still building.
	 */
	private int m_nLastEventFlag;
	
	/**
	 * Timing record for the road the car is on. UpdateDrawInfo fills EnterTick and EnterGPSTime on
	 * entry, sets LeaveTick on exit and hands the record to the TMC upload thread.
	 */
	public class NowRoadInfo
	{
		public int RoadID;
		public long EnterTick;
		public long EnterGPSTime;
		public long LeaveTick;
	}

	public NowRoadInfo m_NowRoad;

    /**
     * The constructor only allocates points, arrays and text settings. mapView and naviMgr are
     * read from static application fields, which must already be set. No bitmap is loaded until
     * LoadImages runs.
     */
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
		m_nSpeedLimit = 0;
		m_nVRPic = 0;
		m_nLastEventFlag = 0;
      
        m_NowRoad = new NowRoadInfo();
        m_CMSInfo = new TMC2Info( _context );

		m_pnNextTurn = new int[4];
		m_bmNextRoadTurn = new Bitmap[4];
		m_pstrNextRoad = new String[4];
		m_NextRoadTurnbmID = new int[4];
		m_pNextRoadColor = new int[4];
		m_nBmpInfoMap = new HashMap<>();
		// PIC
		m_rcCCTV = new Rect();	//!< CCTV 尺寸

		// The screen type must be known before setFontSize and the switch below, since both key on
		// it.
		m_nScreenSize = NaviKingUtils.Screen.GetScreenMetricsType();
		// unit : pixel,
		m_nViewModeGap = -1;
		m_nSpeedCamBgWidth = -1;
		// -1 means there is no mileage value, and DrawInfo then skips the mileage text.
		m_Kilo = -1.0d;
		m_nVRPicOffset_X = m_nVRPicOffset_Y = 0;
		setFontSize(m_nScreenSize);

        // Screen types without a case fall to the default values. SCREEN_1024x600, SCREEN_960x540
        // and SCREEN_888x540 use identical offsets, and SCREEN_WQXGA_2560x1600 differs from
        // SCREEN_FULL_HD and SCREEN_NEXUS_NINE_2048x1536 only in car offset.
        switch (m_nScreenSize)
        {
            case NaviKingUtils.SCREEN_WVGA:
                m_nCarYOffset = 70;
                m_bmVoiceLeft = 20;
                m_bmVoiceTop = 8;
                break;
            case NaviKingUtils.SCREEN_QVGA:
                m_nCarYOffset = 35;
                m_bmVoiceLeft = 11;
                m_bmVoiceTop = 4;
                break;
            case NaviKingUtils.SCREEN_1024x600:
                m_nCarYOffset = 70;
                m_bmVoiceLeft = 24;
                m_bmVoiceTop = 12;
                break;
            case NaviKingUtils.SCREEN_960x540:
			case NaviKingUtils.SCREEN_888x540:
				m_nCarYOffset = 70;
				m_bmVoiceLeft = 24;
				m_bmVoiceTop = 12;
				break;
            case NaviKingUtils.SCREEN_WXGA:
            case NaviKingUtils.SCREEN_WXGA1280x720:
                m_nCarYOffset = 80;
                m_bmVoiceLeft = 24;
                m_bmVoiceTop = 12;
                break;
            case NaviKingUtils.SCREEN_FULL_HD:
            case NaviKingUtils.SCREEN_NEXUS_NINE_2048x1536:
                m_nCarYOffset = 135;
                m_bmVoiceLeft = 35;
                m_bmVoiceTop = 13;
                break;
            case NaviKingUtils.SCREEN_WQXGA_2560x1600:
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

        // tpa is shared by every drawing step. Each step sets the size, colour, alignment and
        // filter it needs, because earlier steps leave their own settings behind.
        tpa.setARGB(255, 255, 255, 255);
        tpa.setAntiAlias(true);            
        // SDK levels of 4 and above take their decode options from newBitmapOption; older ones use
        // default options.
        if( NaviKing.SDKVersion >= 4 )
        	bmOpt = newBitmapOption.getDecodeBitmapOption();
        else
        	bmOpt = new BitmapFactory.Options();
        m_tmDestTime = new Time();
        
        mapView = NaviKing.getNaviView();
        naviMgr = NaviKing.naviManager;
	    m_nDegreeColor = context.getResources().getColor(R.color.navi_direction_color);
	    m_nTextColor = context.getResources().getColor(R.color.navi_text_color);
		m_nKiloColor = Color.rgb(0, 0xFF, 18);
    }

    /**
     * Screen types SCREEN_FULL_HD, SCREEN_WQXGA_2560x1600 and SCREEN_NEXUS_NINE_2048x1536 share
     * one font set. Unknown types get the default, smallest-but-one sizes.
     */
    private void setFontSize(int ScreenMode) {
		switch (ScreenMode) {
			case NaviKingUtils.SCREEN_WVGA:
                m_nFontXXXL = 60;
                m_nFontXXL = 50;
                m_nFontXL = 44;
                m_nFontL = 32;
                m_nFontM = 24;
                m_nFontS = 22;
                break;

			case NaviKingUtils.SCREEN_QVGA:
                m_nFontXXXL = 30;
                m_nFontXXL = 22;
                m_nFontXL = 22;
                m_nFontL = 16;
                m_nFontM = 12;
                m_nFontS = 11;
                break;

            case NaviKingUtils.SCREEN_1024x600:
				m_nScreenSize = NaviKingUtils.SCREEN_1024x600;
                m_nFontXXXL = 95;
                m_nFontXXL = 62;
                m_nFontXL = 50;
                m_nFontL = 38;
                m_nFontM = 28;
                m_nFontS = 24;
                break;
                
            case NaviKingUtils.SCREEN_960x540:
			case NaviKingUtils.SCREEN_888x540:
                m_nFontXXXL = 72;
                m_nFontXXL = 58;
                m_nFontXL = 48;
                m_nFontL = 38;
                m_nFontM = 28;
                m_nFontS = 24;
                break;            
				
			case NaviKingUtils.SCREEN_WXGA:
            case NaviKingUtils.SCREEN_WXGA1280x720:
                m_nFontXXXL = 85;
                m_nFontXXL = 70;
                m_nFontXL = 65;
                m_nFontL = 48;
                m_nFontM = 38;
                m_nFontS = 34;
                break;

            case NaviKingUtils.SCREEN_FULL_HD:
            case NaviKingUtils.SCREEN_WQXGA_2560x1600:
            case NaviKingUtils.SCREEN_NEXUS_NINE_2048x1536:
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

    /**
     * Setting m_nUpdatePosition makes the next CheckCarPosition resend the map offset even when
     * the computed value is unchanged.
     */
    public void UpdateDisplayMode(int nMode)
    {
        m_nDisplayMode = nMode;
        m_nUpdatePosition = true;
    }
    
    /**
     * Reloads every display setting on each call, but rebuilds the bitmaps only when the
     * orientation changes.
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
			// LoadImages recycles and replaces bitmaps that AddEvent and DrawViewModeBtn draw
			// while holding this same semaphore, so a reload must not overlap a frame.
			smpNaviPic.acquireUninterruptibly();
			try {
				LoadImages(nScreenMode);
			} finally {
				smpNaviPic.release();
			}
			
		}
        m_nUpdatePosition = true;	        
    }

	/**
	 * Distances and labels for the slip road, rest area, toll and junction picture. DrawInfo reads
	 * them when the matching event bits are set.
	 */
	private int m_nRestDist, m_nSlipDist, m_nTollDist,m_nVRDist, m_nVRStartDist;
	private String m_strRest, m_strSlip, m_strToll, m_strVRName, m_strCurDoorPlate, m_strTurnLane;
	private int m_nFacilitiesY;
	
    /**
     * Sideways map offset that DrawInfo chooses so the car sits in the free area beside a picture
     * or facility strip. It is 0 when nothing is shown there.
     */
    private int m_nOffsetValue;
    /**
     * True while DrawInfo builds its facility list; UpdateDrawInfo skips reordering the next-road
     * arrays while it is set.
     */
    private boolean bNextRoadUsing = false;
    
	private boolean m_bVRStart;
	private int m_VRPicID, m_nVRPic;
	private final Rect m_rcVRPic;
	private int m_nPrevVRValue;
	private int m_nVRPicOffset_X;
	private int m_nVRPicOffset_Y;
    private final BitmapFactory.Options bmOpt;
	
	/**
	 * Set by AddEvent and read by DrawInfo: whether the first upcoming road line is drawn inside
	 * the top panel.
	 */
	boolean bShowFirstGuideRoad;
	
	/**
	 * Last city id looked up; the region name is fetched again only when the id changes.
	 */
	String lastKWCityId = "";

	boolean bAppendTMC = false;
    
    double m_Kilo = -1.0d;

    int m_nDegreeColor;
    int m_nTextColor;
    int m_nKiloColor;
    
    /**
     * Slot 0 holds a way type that PathManager.GetWayType has already converted. Slots 1 to 3 hold
     * raw icon types, which are converted where they are used.
     */
    int[] m_pnNextTurn;
    private Bitmap[] m_bmNextRoadTurn;
    private String[] m_pstrNextRoad;
    /**
     * Resource id currently decoded into each m_bmNextRoadTurn slot, so DrawInfo decodes a turn
     * icon only when the id changes.
     */
    private int[] m_NextRoadTurnbmID;
    /**
     * Colour multiplier for each turn icon. -1 is 0xFFFFFFFF, which LightingColorFilter treats as
     * a white multiplier that leaves the icon colours as they are.
     */
    private int[] m_pNextRoadColor;

	/**
	 * Size lookup, keyed by drawable id, that getBmpInfo checks before decoding a resource.
	 */
	private HashMap<Integer, Point> m_nBmpInfoMap;

	private final Rect m_rcNowRoad;
	private final Rect m_rcCCTV;

	/**
	 * Setting switches read in UpdateDrawInfo; for each one, 1 turns the feature on.
	 */
	private int m_nDisplayCheck;
	private int m_nRealPic;
	private int m_nLineCheck;
	private int m_nSpeedPic;
    
    private static int m_nCurrentSpeed;
	private static int m_nSpeedLimit;

	/**
	 * Heading for the arrow in degrees, converted from the map direction angle in UpdateDrawInfo.
	 */
	int nDegree;
	int nSpeed;

	int ScreenHeight;
	int ScreenWidth;

	int idMVLoff;
	int idMVLon;
	int idMVoff;
	int idMVon;

	/**
	 * Built on first use from string resources, in the order arrival time, remaining time,
	 * remaining distance.
	 */
	private String[] m_strNaviArriveInfos = null;
	private final TextPaint tpa = new TextPaint();
	private final Matrix2x3 mt = new Matrix2x3();
	/**
	 * Raw road index seen on the previous AddEvent; the CCTV thread is asked to recheck only when
	 * it changes.
	 */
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

    /**
     * Detour and ignore buttons used by both the CCTV overlay and the CMS detail panel.
     */
    private Bitmap m_bmpDetourOn;
    private Bitmap m_bmpDetourOff;
    private Bitmap m_bmpIgnoreOff;
    private Bitmap m_bmpIgnoreOn;

    /**
     * Modes 0 and 1 place the car m_nCarYOffset above the info panel. With a buffer 800 high, a
     * 100-pixel panel and an offset of 70, the y offset is 800 - 100 - 70 - 400 = 230. Mode 2 uses
     * 0, and any other mode leaves the offset unchanged.
     */
    public void CheckCarPosition()
    {
    	int nOffsetY;
        switch (m_nDisplayMode)
        {
            case 0:
				nOffsetY = NaviEngine.mBufferHeight - m_bmInfoPanel.getHeight() - m_nCarYOffset - (NaviEngine.mBufferHeight >> 1);
                // The native call happens only when the value changes or a reposition was forced,
                // and the force flag is cleared afterwards.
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
                if (m_MapOffset.y != 0 || m_nUpdatePosition)
                {
                    NaviEngine.SetMapOffset(0, 0);
                    m_MapOffset.y = 0;
                    m_nUpdatePosition = false;
                }
                break;
        }
    }
	
	public boolean m_nUpdatePosition = true;

    /**
     * Affine 2x3 matrix applied as x' = m11*x + m21*y + m31 and y' = m12*x + m22*y + m32.
     * MakeMatrix2x3 fills it, and DrawInfo applies it to the arrow corners.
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




	/**
	 * Rebuilds every orientation-dependent bitmap and layout point for orientation nScreenMode at
	 * the stored screen size. It recycles bitmaps that other code draws, so callers hold
	 * smpNaviPic, as UpdateScreenMode does. Bitmaps that do not depend on orientation are loaded
	 * only while their field is null, so they survive later reloads.
	 */
	public void LoadImages(int nScreenMode) {
		if (NaviPaintHelper.OPEN_LOG)
			Log.i("NaviPaint", "LoadImages()");

		m_nScreenMode = nScreenMode;

		Point mBottomPanelSize = getBmpInfo(context,
				R.drawable.now_roadname_bg_l01_off);

		// Sizes not listed, including SCREEN_QVGA, take the default value. Portrait and the other
		// modes use separate tables.
		if (m_nScreenMode == Configuration.ORIENTATION_PORTRAIT) {
			switch (m_nScreenSize) {
			case NaviKingUtils.SCREEN_HVGA:
				NaviEngine.setmapdeg(16);
				break;
			case NaviKingUtils.SCREEN_WVGA:
				NaviEngine.setmapdeg(20);
				break;
			case NaviKingUtils.SCREEN_1024x600:
			case NaviKingUtils.SCREEN_960x540:
			case NaviKingUtils.SCREEN_888x540:
				NaviEngine.setmapdeg(20);
				break;
			case NaviKingUtils.SCREEN_WXGA:
			case NaviKingUtils.SCREEN_WXGA1280x720:
				NaviEngine.setmapdeg(22);
				break;
			case NaviKingUtils.SCREEN_FULL_HD:
			case NaviKingUtils.SCREEN_WQXGA_2560x1600:
			case NaviKingUtils.SCREEN_NEXUS_NINE_2048x1536:
				NaviEngine.setmapdeg(18);
				break;
			default:
				NaviEngine.setmapdeg(14);
				break;
			}
		} else {
			switch (m_nScreenSize) {
			case NaviKingUtils.SCREEN_HVGA:
				NaviEngine.setmapdeg(20);
				break;
			case NaviKingUtils.SCREEN_WVGA:
				NaviEngine.setmapdeg(20);
				break;
			case NaviKingUtils.SCREEN_1024x600:
			case NaviKingUtils.SCREEN_960x540:
			case NaviKingUtils.SCREEN_888x540:
				NaviEngine.setmapdeg(21);
				break;
			case NaviKingUtils.SCREEN_WXGA:
			case NaviKingUtils.SCREEN_WXGA1280x720:
				NaviEngine.setmapdeg(22);
				break;
			case NaviKingUtils.SCREEN_FULL_HD:
			case NaviKingUtils.SCREEN_WQXGA_2560x1600:
			case NaviKingUtils.SCREEN_NEXUS_NINE_2048x1536:
				NaviEngine.setmapdeg(19);
				break;
			default:
				NaviEngine.setmapdeg(15);
				break;
			}
		}
		Point viewSize = NaviKingUtils.Screen.GetViewSize();
		this.ScreenWidth = viewSize.x;
		this.ScreenHeight = viewSize.y;

		// The off-screen buffer is static, so a size change seen by any instance recycles it
		// before a new one is made at the current view size.
		if (m_bmOffScreen != null
				&& (m_bmOffScreen.getWidth() != ScreenWidth || m_bmOffScreen
						.getHeight() != ScreenHeight)) {
			m_bmOffScreen.recycle();
			m_bmOffScreen = null;
		}

		// On OutOfMemoryError a collection is requested and one more attempt is made. If both
		// attempts fail, the field stays null.
		if (m_bmOffScreen == null) {
			try {
				m_bmOffScreen = Bitmap.createBitmap(ScreenWidth, ScreenHeight,
						Bitmap.Config.RGB_565);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
			}

			if (m_bmOffScreen == null) {
				try {
					m_bmOffScreen = Bitmap.createBitmap(ScreenWidth,
							ScreenHeight, Bitmap.Config.RGB_565);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}
		}

		// Setting both parts to -1 makes DrawInfo and CheckCarPosition see a change and resend the
		// offsets on the next frame.
		m_MapOffset.x = -1;
		m_MapOffset.y = -1;

		// The info panel depends on orientation, so it is always rebuilt; getInfoPanelBmp reads
		// the m_nScreenMode value set above.
		if (m_bmInfoPanel != null) {
			m_bmInfoPanel.recycle();
			m_bmInfoPanel = null;
		}
		getInfoPanelBmp();

		if (m_bmOptionOff == null)
			m_bmOptionOff = NaviKingUtils.readBitmap(context.getResources(),
					R.drawable.navi_menu_off, bmOpt);
		if (m_bmOptionOn == null)
			m_bmOptionOn = NaviKingUtils.readBitmap(context.getResources(),
					R.drawable.navi_menu_on, bmOpt);
		if (m_bmVoiceOff == null)
			m_bmVoiceOff = NaviKingUtils.readBitmap(context.getResources(),
					R.drawable.navi_vr_lite_off, bmOpt);
		if (m_bmVoiceOn == null)
			m_bmVoiceOn = NaviKingUtils.readBitmap(context.getResources(),
					R.drawable.navi_vr_lite_on, bmOpt);

		idMVoff = R.drawable.navi_mapview_off;
		idMVon = R.drawable.navi_mapview_on;
		idMVLoff = R.drawable.navi_mapview_lite_off;
		idMVLon = R.drawable.navi_mapview_lite_on;
		// The +1 offsets select the drawable whose resource id directly follows the base id, so
		// each alternate view-mode image must stay declared right after its base image in R. Sizes
		// SCREEN_QVGA, SCREEN_1024x600, SCREEN_960x540, SCREEN_888x540 and SCREEN_WXGA1280x720
		// release the view-mode resources they hold before the chosen ids are acquired again; other
		// sizes skip the release.
		if (m_nScreenSize == NaviKingUtils.SCREEN_QVGA)
		{
			releaseViewModeRes();
			if (m_nScreenMode == Configuration.ORIENTATION_LANDSCAPE)
			{
				idMVoff += 1;
				idMVon += 1;
				idMVLoff += 1;
				idMVLon += 1;
			}
		}
		else if (m_nScreenSize == NaviKingUtils.SCREEN_888x540 ||
			m_nScreenSize == NaviKingUtils.SCREEN_960x540 ||
			m_nScreenSize == NaviKingUtils.SCREEN_1024x600 ||
			m_nScreenSize == NaviKingUtils.SCREEN_WXGA1280x720)
		{
			releaseViewModeRes();
			if (m_nScreenMode == Configuration.ORIENTATION_PORTRAIT)
			{
				idMVoff += 1;
				idMVon += 1;
				idMVLoff += 1;
				idMVLon += 1;
			}
		}

		acquireViewModeRes();

		// Digit images are read as R.drawable.speed_digit_00 + i, so the ten digit resources must
		// have consecutive ids. The alert set relies on the same ordering for speed_digit_00_x.
		if (m_arybmDigit == null) {
			m_arybmDigit = new Bitmap[11];
			for (int i = 0; i < 10; i++)
				m_arybmDigit[i] = NaviKingUtils.readBitmap(
						context.getResources(), R.drawable.speed_digit_00 + i,
						bmOpt);
			m_arybmDigit[10] = NaviKingUtils.readBitmap(context.getResources(),
					R.drawable.speed_digit_none, bmOpt);
		}

		if (m_arybmDigitAlert == null) {
			m_arybmDigitAlert = new Bitmap[11];
			for (int i = 0; i < 10; i++)
				m_arybmDigitAlert[i] = NaviKingUtils.readBitmap(
						context.getResources(), R.drawable.speed_digit_00_x + i,
						bmOpt);
			m_arybmDigitAlert[10] = m_arybmDigit[10];
		}

		if (m_bmGPSNotReady == null)
			m_bmGPSNotReady = NaviKingUtils.readBitmap(context.getResources(),
					R.drawable.gps_status_notready, bmOpt);

		// Default centre of the GPS icon: half a bottom-panel height above the bottom, e.g. 800 -
		// 100 + 50 = 750 for a 100-pixel panel. The listed screen sizes overwrite it below.
		int imgH = getBmpInfo(context, R.drawable.now_roadname_bg_l01_off).y;
		m_ptGPSNotReady.y = ScreenHeight - imgH + imgH / 2;

		// For each size, the arrow corners are placed around the GPS point. Corner 0 is the tip
		// above it, corners 1 and 3 are the rear corners to each side and below, and corner 2 is
		// the rear notch on the centre line. For WVGA the offsets are (0,-24), (-14,14), (0,8) and
		// (14,14).
		switch (m_nScreenSize) {
		case NaviKingUtils.SCREEN_HVGA:
			m_ptViewModeGap.x = 2;
			m_ptViewModeGap.y = 7;
			m_ptSpeed.x = 101;
			m_ptSpeed.y = ScreenHeight - 51;
			m_ptGPSNotReady.x = 193;
			m_ptGPSNotReady.y = ScreenHeight - 24;
			m_ptDirection[0].x = m_ptGPSNotReady.x;
			m_ptDirection[0].y = m_ptGPSNotReady.y - 13;
			m_ptDirection[1].x = m_ptGPSNotReady.x - 8;
			m_ptDirection[1].y = m_ptGPSNotReady.y + 12;
			m_ptDirection[2].x = m_ptGPSNotReady.x;
			m_ptDirection[2].y = m_ptGPSNotReady.y + 9;
			m_ptDirection[3].x = m_ptGPSNotReady.x + 8;
			m_ptDirection[3].y = m_ptGPSNotReady.y + 12;
			break;
		case NaviKingUtils.SCREEN_WVGA:
			m_ptViewModeGap.x = 2;
			m_ptViewModeGap.y = 12;
			m_ptSpeed.x = 158;
			m_ptSpeed.y = ScreenHeight - 72;
			m_ptGPSNotReady.x = 290;
			m_ptGPSNotReady.y = ScreenHeight - 43;
			m_ptDirection[0].x = m_ptGPSNotReady.x;
			m_ptDirection[0].y = m_ptGPSNotReady.y - 24;
			m_ptDirection[1].x = m_ptGPSNotReady.x - 14;
			m_ptDirection[1].y = m_ptGPSNotReady.y + 14;
			m_ptDirection[2].x = m_ptGPSNotReady.x;
			m_ptDirection[2].y = m_ptGPSNotReady.y + 8;
			m_ptDirection[3].x = m_ptGPSNotReady.x + 14;
			m_ptDirection[3].y = m_ptGPSNotReady.y + 14;
			break;
		case NaviKingUtils.SCREEN_QVGA:
			m_ptViewModeGap.x = 2;
			m_ptViewModeGap.y = 5;
			m_ptSpeed.x = 80;
			m_ptSpeed.y = ScreenHeight - 33;
			m_ptGPSNotReady.x = 145;
			m_ptGPSNotReady.y = ScreenHeight - 17;
			m_ptDirection[0].x = m_ptGPSNotReady.x;
			m_ptDirection[0].y = m_ptGPSNotReady.y - 12;
			m_ptDirection[1].x = m_ptGPSNotReady.x - 7;
			m_ptDirection[1].y = m_ptGPSNotReady.y + 7;
			m_ptDirection[2].x = m_ptGPSNotReady.x;
			m_ptDirection[2].y = m_ptGPSNotReady.y + 4;
			m_ptDirection[3].x = m_ptGPSNotReady.x + 7;
			m_ptDirection[3].y = m_ptGPSNotReady.y + 7;
			break;
		case NaviKingUtils.SCREEN_1024x600:
		case NaviKingUtils.SCREEN_960x540:
		case NaviKingUtils.SCREEN_888x540:
			m_ptViewModeGap.x = 4;
			m_ptViewModeGap.y = 14;
			m_ptSpeed.x = 199;
			m_ptSpeed.y = ScreenHeight - 100;
			// SCREEN_1024x600, SCREEN_960x540 and SCREEN_888x540 place the GPS point from the
			// bottom panel image rather than a fixed x: half a panel height in from its right edge
			// plus 5, e.g. a 400x100 panel gives 400 - 50 + 5 = 355.
			m_ptGPSNotReady.x = mBottomPanelSize.x - mBottomPanelSize.y / 2 + 5;
			m_ptGPSNotReady.y = ScreenHeight - 55;
			m_ptDirection[0].x = m_ptGPSNotReady.x;
			m_ptDirection[0].y = m_ptGPSNotReady.y - 31;
			m_ptDirection[1].x = m_ptGPSNotReady.x - 19;
			m_ptDirection[1].y = m_ptGPSNotReady.y + 19;
			m_ptDirection[2].x = m_ptGPSNotReady.x;
			m_ptDirection[2].y = m_ptGPSNotReady.y + 12;
			m_ptDirection[3].x = m_ptGPSNotReady.x + 19;
			m_ptDirection[3].y = m_ptGPSNotReady.y + 19;
			break;
		case NaviKingUtils.SCREEN_WXGA:
		case NaviKingUtils.SCREEN_WXGA1280x720:
			m_ptViewModeGap.x = 6;
			m_ptViewModeGap.y = 18;
			m_ptSpeed.x = 245;
			m_ptSpeed.y = ScreenHeight - 116;
			m_ptGPSNotReady.x = 483;
			m_ptGPSNotReady.y = ScreenHeight - 61;
			m_ptDirection[0].x = m_ptGPSNotReady.x;
			m_ptDirection[0].y = m_ptGPSNotReady.y - 38;
			m_ptDirection[1].x = m_ptGPSNotReady.x - 24;
			m_ptDirection[1].y = m_ptGPSNotReady.y + 24;
			m_ptDirection[2].x = m_ptGPSNotReady.x;
			m_ptDirection[2].y = m_ptGPSNotReady.y + 16;
			m_ptDirection[3].x = m_ptGPSNotReady.x + 24;
			m_ptDirection[3].y = m_ptGPSNotReady.y + 24;
			break;
		case NaviKingUtils.SCREEN_FULL_HD:
		case NaviKingUtils.SCREEN_WQXGA_2560x1600:
		case NaviKingUtils.SCREEN_NEXUS_NINE_2048x1536:
			m_ptViewModeGap.x = 8;
			m_ptViewModeGap.y = 22;
			m_ptSpeed.x = 370;
			m_ptSpeed.y = ScreenHeight - 140;
			m_ptGPSNotReady.x = 660;
			m_ptGPSNotReady.y = ScreenHeight - 80;
			m_ptDirection[0].x = m_ptGPSNotReady.x;
			m_ptDirection[0].y = m_ptGPSNotReady.y - 44;
			m_ptDirection[1].x = m_ptGPSNotReady.x - 28;
			m_ptDirection[1].y = m_ptGPSNotReady.y + 28;
			m_ptDirection[2].x = m_ptGPSNotReady.x;
			m_ptDirection[2].y = m_ptGPSNotReady.y + 20;
			m_ptDirection[3].x = m_ptGPSNotReady.x + 28;
			m_ptDirection[3].y = m_ptGPSNotReady.y + 28;
			break;
		default:
			break;
		}

		if (m_bmNextRoadInfo != null) {
			m_bmNextRoadInfo.recycle();
			m_bmNextRoadInfo = null;
		}

		if (m_bmNextRoadTurnBg != null) {
			m_bmNextRoadTurnBg.recycle();
			m_bmNextRoadTurnBg = null;
		}

		if (m_bmNextRoadTurnShortBg != null) {
			m_bmNextRoadTurnShortBg.recycle();
			m_bmNextRoadTurnShortBg = null;
		}

		// Only a placeholder turn icon is loaded here; DrawInfo replaces it once the real icon id
		// is known.
		if (m_bmNextRoadTurn[0] == null) {
			m_bmNextRoadTurn[0] = NaviKingUtils.readBitmap(
					context.getResources(),
					R.drawable.panel_guide_turn_00, bmOpt);
		}

		if (m_bmSpeedCamera == null) {
			m_bmSpeedCamera = NaviKingUtils.readBitmap(context.getResources(),
					R.drawable.sign_speedcam_bg, bmOpt);
		}

		if (m_bmCMSBGLite == null) {
			m_bmCMSBGLite = NaviKingUtils.readBitmap(context.getResources(),
					R.drawable.sign_tmc_bg, bmOpt);
		}

		if (m_CMSInfo.m_bmIcon == null) {
			m_CMSInfo.m_bmIcon = NaviKingUtils.readBitmap(context.getResources(),
					R.drawable.icon_small_tmc_event_g_off, bmOpt);
		}

		// Portrait uses the _p_ head images and the full screen width. Every other mode takes the
		// landscape branch, where the turn background stops short of the speed camera width and
		// the next-road info panel sits to its right at the top.
		if (m_nScreenMode == Configuration.ORIENTATION_PORTRAIT) {
			Bitmap bmLeftShort = NaviKingUtils.readBitmap(
					context.getResources(),
					R.drawable.turn_bg_head1_p_off, bmOpt);
			Bitmap bmLeft = NaviKingUtils.readBitmap(context.getResources(),
					R.drawable.turn_bg_head2_p_off, bmOpt);
			Bitmap bmTile = NaviKingUtils.readBitmap(context.getResources(),
					R.drawable.turn_bg_tile_off, bmOpt);
			Bitmap bmRight = NaviKingUtils.readBitmap(context.getResources(),
					R.drawable.turn_bg_tail_off, bmOpt);
			Bitmap bmLeftDetail = NaviKingUtils.readBitmap(
					context.getResources(), R.drawable.turn_bg_head_off, bmOpt);

			// In portrait the turn panels span the whole view width. The tall and short variants
			// differ only in the left header image and its height.
			int width = ScreenWidth;
			int height = bmLeft.getHeight();
			int heightShort = bmLeftShort.getHeight();
			m_bmNextRoadTurnBg = getTileBmp(bmLeft, bmTile, bmRight, width, height);
			m_bmNextRoadTurnShortBg = getTileBmp(bmLeftShort, bmTile, bmRight, width, heightShort);

			// The destination panel is as wide as the speed camera background, so the two stack in
			// one column.
			width = m_bmSpeedCamera.getWidth();
			height = bmLeftDetail.getHeight();
			m_bmNextRoadInfo = getTileBmp(bmLeftDetail, bmTile, bmRight, width, height);

			// In portrait the next-road info panel is right-aligned and starts one tile height down.
			m_ptNextRoadInfo.y = bmTile.getHeight();
			m_ptNextRoadInfo.x = ScreenWidth - m_bmNextRoadInfo.getWidth();

			if(turn_bg_head1_off_width == -1) {
				turn_bg_head1_off_width = bmLeftShort.getWidth();
			}
			if(turn_bg_head1_off_height == -1) {
				turn_bg_head1_off_height = bmLeftShort.getHeight();
			}
			if(turn_bg_head2_off_height == -1) {
				turn_bg_head2_off_height = bmLeft.getHeight();
			}
			if(turn_bg_tile_off_height == -1) {
				turn_bg_tile_off_height = bmTile.getHeight();
			}

			recycleBitmap(bmLeft, bmTile, bmRight, bmLeftDetail);
		} else { // Landscape
			Bitmap bmLeftShort = NaviKingUtils.readBitmap(
					context.getResources(),
					R.drawable.turn_bg_head1_l_off, bmOpt);
			Bitmap bmLeft = NaviKingUtils.readBitmap(context.getResources(),
					R.drawable.turn_bg_head2_l_off, bmOpt);
			Bitmap bmTile = NaviKingUtils.readBitmap(context.getResources(),
					R.drawable.turn_bg_tile_off, bmOpt);
			Bitmap bmRight = NaviKingUtils.readBitmap(context.getResources(),
					R.drawable.turn_bg_tail_off, bmOpt);
			Bitmap bmLeftDetail = NaviKingUtils.readBitmap(
					context.getResources(), R.drawable.turn_bg_head_off, bmOpt);

			// Landscape turn panels stop where the right-hand column starts. A 1280-wide view with
			// a 200-wide camera background gives 1080, which is also where the destination panel
			// begins.
			int width = ScreenWidth - m_bmSpeedCamera.getWidth();
			int height = bmLeft.getHeight();
			int heightShort = bmLeftShort.getHeight();
			m_bmNextRoadTurnBg = getTileBmp(bmLeft, bmTile, bmRight, width, height);
			m_bmNextRoadTurnShortBg = getTileBmp(bmLeftShort, bmTile, bmRight, width, heightShort);

			width = m_bmSpeedCamera.getWidth();
			height = bmLeftDetail.getHeight();
			m_bmNextRoadInfo = getTileBmp(bmLeftDetail, bmTile, bmRight, width, height);

			m_ptNextRoadInfo.y = 0;
			m_ptNextRoadInfo.x = m_bmNextRoadTurnBg.getWidth();

			if(turn_bg_head1_off_width == -1) {
				turn_bg_head1_off_width = bmLeftShort.getWidth();
			}
			if(turn_bg_head1_off_height == -1) {
				turn_bg_head1_off_height = bmLeftShort.getHeight();
			}
			if(turn_bg_head2_off_height == -1) {
				turn_bg_head2_off_height = bmLeft.getHeight();
			}
			if(turn_bg_tile_off_height == -1) {
				turn_bg_tile_off_height = bmTile.getHeight();
			}

			recycleBitmap(bmLeft, bmTile, bmRight, bmLeftDetail);
		}

		m_ptNextRoadTurn.x = 0;
		m_ptNextRoadTurn.y = 0;

		tpa.setTextSize(m_nFontXXL);
		m_ptNextDist.x = m_ptNextRoadInfo.x + (int) (tpa.measureText("00.0") + 0.5);
		m_ptNextDistUnit_m.x = m_ptNextDist.x + 2;

		if (m_nScreenMode == Configuration.ORIENTATION_PORTRAIT) {
			if (m_bmNextRoadTurn[0] != null) {
				m_rcNextRoad.left = m_bmNextRoadTurn[0].getWidth();
			}
			m_rcNextRoad.right = ScreenWidth;

			tpa.setTextSize(m_nFontM);
			// Width reserved for the region name text
			float fW = tpa.measureText("\u53f0\u5317\u5e02,\u4e2d\u6b63\u5340");

			// The region text baseline starts at the top of the bottom panel tile and is raised
			// per size below. Its x is the right edge minus the button gap, because the text is
			// drawn right-aligned.
			m_ptNowRegion.y = ScreenHeight - getBmpInfo(context,
					R.drawable.now_roadname_bg_l_tile_off).y;
			m_ptNowRegion.x = ScreenWidth - m_nViewModeGap;

			switch (m_nScreenSize) {
			case NaviKingUtils.SCREEN_HVGA:
				m_ptDestTime.y = 114 - 31;
				m_ptNextDistUnit_m.y = 114 - 31;
				m_ptDestTime.x = ScreenWidth - 3;
				m_rcNextRoad.bottom = 61 - 31;
				m_ptNowRegion.y -= 5;
				m_rcNowRoad.left = 6;
				// The current road name ends left of the region text: the region x, minus the
				// rounded measured width of a fixed sample string, minus a small gap.
				m_rcNowRoad.right = m_ptNowRegion.x - (int) (fW + 0.5) - 3;
				m_rcNowRoad.top = m_ptNowRegion.y;
				break;
			case NaviKingUtils.SCREEN_WVGA:
				m_ptDestTime.y = 155 - 31;
				m_ptNextDistUnit_m.y = 155 - 31;
				m_ptDestTime.x = ScreenWidth - 4;
				m_rcNextRoad.bottom = 77 - 31;
				m_ptNowRegion.y -= 5;
				m_rcNowRoad.left = 8;
				m_rcNowRoad.right = m_ptNowRegion.x - (int) (fW + 0.5) - 4;
				m_rcNowRoad.top = m_ptNowRegion.y;
				break;
			case NaviKingUtils.SCREEN_QVGA:
				m_ptDestTime.y = 78 - 31;
				m_ptNextDistUnit_m.y = 78 - 31;
				m_ptDestTime.x = ScreenWidth - 2;
				m_rcNextRoad.bottom = 53 - 31;
				m_ptNowRegion.y -= 5;
				m_rcNowRoad.left = 4;
				m_rcNowRoad.right = m_ptNowRegion.x - (int) (fW + 0.5) - 2;
				m_rcNowRoad.top = m_ptNowRegion.y;
				break;
			case NaviKingUtils.SCREEN_1024x600:
			case NaviKingUtils.SCREEN_960x540:
			case NaviKingUtils.SCREEN_888x540:
				// SCREEN_1024x600, SCREEN_960x540 and SCREEN_888x540 put the arrival time baseline 25
				// pixels above the bottom of the next-road info panel instead of at a fixed value.
				m_ptDestTime.y = m_ptNextRoadInfo.y + m_bmNextRoadInfo.getHeight() - 25;
				m_ptNextDistUnit_m.y = 158 - 31;
				m_ptDestTime.x = ScreenWidth - 10;
				m_rcNextRoad.bottom = 89 - 31;
				m_ptNowRegion.y -= 14;
				m_rcNowRoad.left = m_nViewModeGap;
				m_rcNowRoad.right = m_ptNowRegion.x - (int) (fW + 0.5) - 4;
				m_rcNowRoad.top = m_ptNowRegion.y;
				break;
			case NaviKingUtils.SCREEN_WXGA:
			case NaviKingUtils.SCREEN_WXGA1280x720:
				m_ptDestTime.y = 186 - 31;
				m_ptNextDistUnit_m.y = 186 - 31;
				m_ptDestTime.x = ScreenWidth - 15;
				m_rcNextRoad.bottom = 106 - 31;
				m_ptNowRegion.y -= 15;
				m_rcNowRoad.left = 12;
				m_rcNowRoad.right = m_ptNowRegion.x - (int) (fW + 0.5) - 4;
				m_rcNowRoad.top = m_ptNowRegion.y;
				break;
			case NaviKingUtils.SCREEN_FULL_HD:
			case NaviKingUtils.SCREEN_WQXGA_2560x1600:
			case NaviKingUtils.SCREEN_NEXUS_NINE_2048x1536:
				m_ptDestTime.y = 287 - 31;
				m_ptNextDistUnit_m.y = 287 - 31;
				m_ptDestTime.x = ScreenWidth - 20;
				m_rcNextRoad.bottom = 142 - 31;
				m_ptNowRegion.y -= 12;
				m_rcNowRoad.left = 16;
				m_rcNowRoad.right = m_ptNowRegion.x - (int) (fW + 0.5) - 4;
				m_rcNowRoad.top = m_ptNowRegion.y;
				break;
			default:
				break;
			}

			// A separate TextPaint keeps these measurements from changing the shared tpa.
			TextPaint tpa2 = new TextPaint();
			tpa2.setTextSize(m_nFontXXXL);
			int nextRoadHeight = getTextHeight(tpa2);
			// The next-distance baseline sits one extra-large text height below the next-road
			// baseline.
			m_ptNextDist.y = m_rcNextRoad.bottom + nextRoadHeight;
			m_ptNextDist_km.y = m_ptNextDist.y;

			tpa2.setTextSize(m_nFontL);
			int turnWith = getBmpInfo(context, R.drawable.highway_bg_off).x;
			int y = getBmpInfo(context, R.drawable.turn_bg_head1_l_off).y;
			// Unit labels are placed from the right edge of the facility background: its width
			// minus 1.2 times the unit width, e.g. 300 - 1.2 * 40 = 252 for a 40-pixel 'km'.
			m_ptNextDistUnit_m.x = turnWith - (int) (tpa2.measureText("m") * 1.2f);
			m_ptNextDistUnit_km.x = turnWith - (int) (tpa2.measureText("km") * 1.2f);
			m_ptNextDistUnit_m.y = (int) (m_bmNextRoadTurnShortBg.getHeight() * 0.92f);
			m_ptNextDistUnit_km.y = m_ptNextDistUnit_m.y;

			// These assignments replace the per-size values set above: the unit baseline moves to
			// 92% and the arrival baseline to 84% of the short top panel height.
			m_ptDestTime.y = (int) (m_bmNextRoadTurnShortBg.getHeight() * 0.84f);
			m_ptNextDist.x = turnWith - 5;
			m_ptNextDist_km.x = turnWith - 5;
		} else { // Reporting Landscape
			tpa.setTextSize(m_nFontM);
			float fW = tpa.measureText(context
					.getString(R.string.navi_arrive_time));

			// The view-mode button anchor limits the landscape road-name rect on the right.
			Point pt = GetViewModeBtnAnchorPoint(ScreenWidth, ScreenHeight);

			m_rcNextRoad.top = 0;
			tpa.setTextSize(m_nFontS);
			if (m_bmNextRoadTurn[0] != null) {
				m_rcNextRoad.left = getBmpInfo(context, R.drawable.turn_bg_head1_p_off).x;
			}

			int m_NextDistYOffset = 0;
			switch (m_nScreenSize) {
			case NaviKingUtils.SCREEN_HVGA:
				m_ptDestTime.x = ScreenWidth - 3;
				m_ptDestTime.y = 37;
				m_ptNextDistUnit_m.y = m_rcNextRoad.bottom = 33;
				m_NextDistYOffset = 10;
				m_ptNowRegion.y = ScreenHeight - 6;
				m_ptNowRegion.x = pt.x - 3;
				m_rcNowRoad.left = 220;
				m_rcNowRoad.right = m_ptNowRegion.x;
				m_rcNowRoad.top = ScreenHeight - 24;
				m_rcNextRoad.right = m_ptDestTime.x - (int) (fW + 0.5) - 2;
				break;

			case NaviKingUtils.SCREEN_WVGA:
				m_ptDestTime.x = ScreenWidth - 4;
				m_ptDestTime.y = 54;
				m_ptNextDistUnit_m.y = m_rcNextRoad.bottom = 44;
				m_rcNextRoad.bottom = 51;
				m_NextDistYOffset = 10;
				m_ptNowRegion.y = ScreenHeight - 14;
				m_ptNowRegion.x = pt.x - 4;
				m_rcNowRoad.left = 336;
				m_rcNowRoad.right = m_ptNowRegion.x;
				m_rcNowRoad.top = ScreenHeight - 44;
				m_rcNextRoad.right = m_ptDestTime.x - (int) (fW + 0.5) - 3;
				break;

			case NaviKingUtils.SCREEN_QVGA:
				m_ptDestTime.x = ScreenWidth - 2;
				m_ptDestTime.y = 26;
				m_ptNextDistUnit_m.y = m_rcNextRoad.bottom = 22;
				m_NextDistYOffset = 10;
				m_ptNowRegion.y = ScreenHeight - 4;
				m_ptNowRegion.x = pt.x - 2;
				m_rcNowRoad.left = 168;
				m_rcNowRoad.right = m_ptNowRegion.x;
				m_rcNowRoad.top = ScreenHeight - 18;
				m_rcNextRoad.right = m_ptDestTime.x - (int) (fW + 0.5) - 1;
				break;

			case NaviKingUtils.SCREEN_1024x600:
			case NaviKingUtils.SCREEN_960x540:
			case NaviKingUtils.SCREEN_888x540:
				m_ptDestTime.x = ScreenWidth - 8;
				m_ptDestTime.y = m_bmNextRoadInfo.getHeight() - 25;
				m_rcNextRoad.bottom = 63;
				m_NextDistYOffset = 10;
				m_ptNextDistUnit_m.y = 63;
				m_ptNowRegion.y = ScreenHeight - 24;
				m_ptNowRegion.x = pt.x - 8;
				m_rcNowRoad.left = mBottomPanelSize.x;
				m_rcNowRoad.right = m_ptNowRegion.x;
				m_rcNowRoad.top = ScreenHeight - 63;
				m_rcNextRoad.right = m_ptDestTime.x - (int) (fW + 0.5) - 3;
				break;

			case NaviKingUtils.SCREEN_WXGA:
			case NaviKingUtils.SCREEN_WXGA1280x720:
				m_ptDestTime.x = ScreenWidth - 10;
				m_ptDestTime.y = 84;
				m_ptNextDistUnit_m.y = m_rcNextRoad.bottom = 73;
				m_NextDistYOffset = 10;
				m_ptNowRegion.y = ScreenHeight - 16;
				m_ptNowRegion.x = pt.x - 6;
				m_rcNowRoad.left = 555;
				m_rcNowRoad.right = m_ptNowRegion.x;
				m_rcNowRoad.top = ScreenHeight - 64;
				m_rcNextRoad.right = m_ptDestTime.x - (int) (fW + 0.5) - 3;
				break;

			case NaviKingUtils.SCREEN_FULL_HD:
			case NaviKingUtils.SCREEN_WQXGA_2560x1600:
			case NaviKingUtils.SCREEN_NEXUS_NINE_2048x1536:
				m_ptDestTime.x = ScreenWidth - 13;
				m_ptDestTime.y = 120;
				m_rcNextRoad.bottom = 110;
				m_ptNextDistUnit_m.y = 110;
				m_NextDistYOffset = 10;
				m_ptNowRegion.y = ScreenHeight - 25;
				m_ptNowRegion.x = pt.x - 10;
				m_rcNowRoad.left = 760;
				m_rcNowRoad.right = m_ptNowRegion.x;
				m_rcNowRoad.top = ScreenHeight - 93;
				m_rcNextRoad.right = m_ptDestTime.x - (int) (fW + 0.5) - 3;
				break;

			default:
				break;
			}

			TextPaint _tpa = new TextPaint();
			_tpa.setTextSize(m_nFontXXL);
			// In landscape the distance sits 10 pixels below the next-road baseline. The x values
			// below align the units and numbers to the facility background width.
			m_ptNextDist.y = m_rcNextRoad.bottom + m_NextDistYOffset;
			m_ptNextDist_km.y = m_ptNextDist.y;

			_tpa.setTextSize(m_nFontL);
			int _turnWith = getBmpInfo(context, R.drawable.highway_bg_off).x;
			int _turnHeight = getBmpInfo(context, R.drawable.turn_bg_head1_l_off).y;
			m_ptNextDistUnit_m.x = _turnWith - (int) (_tpa.measureText("m") * 1.2f);
			m_ptNextDistUnit_km.x = _turnWith - (int) (_tpa.measureText("km") * 1.2f);
			m_ptNextDistUnit_m.y = (int) (_turnHeight * 0.92f);
			m_ptNextDistUnit_km.y = m_ptNextDistUnit_m.y;
			m_ptNextDist.x = _turnWith;
			m_ptNextDist_km.x = m_ptNextDist.x;
		}

		// Defaults for sizes that set no offsets below. SCREEN_QVGA uses them (lite distance
		// offset 0, detail distance offset 100, two message rows) and leaves the VR picture and
		// button gap fields at their earlier values and m_ptNextRoadTurn at 0,0.
		int mCMSLiteDistOffset = 0;
		int mCMSDistOffset = 100;
		m_CMSMessageRowNumber = 2;
		switch (m_nScreenSize) {
		case NaviKingUtils.SCREEN_HVGA:
			mCMSLiteDistOffset = 8;
			mCMSDistOffset = 40;
			m_ptCameraDistance.x = ScreenWidth - 5;
			m_ptCameraDistance.y = 80;
			m_ptLimitSpeed.x = ScreenWidth - 63;
			m_ptLimitSpeed.y = 38;
			m_ptNextRoadTurn.x = 4;
			m_ptNextRoadTurn.y = 4;
			m_nVRPicOffset_X = 5;
			m_nVRPicOffset_Y = 2;
			m_CMSBtnGapOffset_X = 3;
			break;

		case NaviKingUtils.SCREEN_WVGA:
			mCMSLiteDistOffset = 10;
			mCMSDistOffset = 47;
			m_ptCameraDistance.x = ScreenWidth - 12;
			m_ptCameraDistance.y = 120;
			m_ptLimitSpeed.x = ScreenWidth - 92;
			m_ptLimitSpeed.y = 56;
			m_ptNextRoadTurn.x = 0;
			m_ptNextRoadTurn.y = 8;
			m_nVRPicOffset_X = 9;
			m_nVRPicOffset_Y = 4;
			m_CMSBtnGapOffset_X = 5;
			break;

		case NaviKingUtils.SCREEN_QVGA:
			if (m_nScreenMode == Configuration.ORIENTATION_PORTRAIT)
				m_ptSpeedCamera.y = 50;
			else
				m_ptSpeedCamera.y = 28;
			m_ptCameraDistance.x = ScreenWidth - 11;
			m_ptCameraDistance.y = 46;
			m_ptLimitSpeed.x = ScreenWidth - 23;
			m_ptLimitSpeed.y = 22;
			break;

		case NaviKingUtils.SCREEN_1024x600:
		case NaviKingUtils.SCREEN_960x540:
		case NaviKingUtils.SCREEN_888x540:
			m_CMSMessageRowNumber = 4;
			mCMSLiteDistOffset = 20;
			mCMSDistOffset = 70;
			m_ptCameraDistance.x = ScreenWidth - 17;
			m_ptCameraDistance.y = 160;
			m_ptLimitSpeed.x = ScreenWidth - 123;
			m_ptLimitSpeed.y = 72;
			m_ptNextRoadTurn.x = 0;
			m_ptNextRoadTurn.y = 10;
			m_nVRPicOffset_X = 12;
			m_nVRPicOffset_Y = 4;
			m_CMSBtnGapOffset_X = 4;
			break;

		case NaviKingUtils.SCREEN_WXGA:
		case NaviKingUtils.SCREEN_WXGA1280x720:
			mCMSLiteDistOffset = 20;
			mCMSDistOffset = 100;
			m_ptCameraDistance.x = ScreenWidth - 20;
			m_ptCameraDistance.y = 190;
			m_ptLimitSpeed.x = ScreenWidth - 147;
			m_ptLimitSpeed.y = 88;
			m_ptNextRoadTurn.x = 0;
			m_ptNextRoadTurn.y = 12;
			m_nVRPicOffset_X = 15;
			m_nVRPicOffset_Y = 3;
			m_CMSBtnGapOffset_X = 6;
			break;

		case NaviKingUtils.SCREEN_FULL_HD:
		case NaviKingUtils.SCREEN_WQXGA_2560x1600:
		case NaviKingUtils.SCREEN_NEXUS_NINE_2048x1536:
			m_CMSMessageRowNumber = 3;
			mCMSLiteDistOffset = 23;
			mCMSDistOffset = 100;
			m_ptCameraDistance.x = ScreenWidth - 22;
			m_ptCameraDistance.y = 250;
			m_ptLimitSpeed.x = ScreenWidth - 188;
			m_ptLimitSpeed.y = 120;
			m_ptNextRoadTurn.x = 0;
			m_ptNextRoadTurn.y = 15;
			m_nVRPicOffset_X = 18;
			m_nVRPicOffset_Y = 10;
			m_CMSBtnGapOffset_X = 12;
			break;

		default:
			break;
		}

		// The speed camera box is right-aligned below the top tile, e.g. 1280 - 200 = 1080. This y
		// replaces any y set in the switch above.
		m_ptSpeedCamera.x = ScreenWidth - m_bmSpeedCamera.getWidth();
		m_ptSpeedCamera.y = getBmpInfo(context, R.drawable.turn_bg_tile_off).y;

		// Exit Panel & HighWay BG
		if (m_RoadLane == null)
			m_RoadLane = NaviKingUtils.readBitmap(context.getResources(),
					R.drawable.exit_panel_bg, bmOpt);
		if (m_FacilitiesInfoLine == null)
			m_FacilitiesInfoLine = NaviKingUtils.readBitmap(
					context.getResources(), R.drawable.highway_bg_off, bmOpt);

		if (m_bmVRNameBg == null) {
			m_bmVRNameBg = NaviKingUtils.readBitmap(context.getResources(),
					R.drawable.highway_jview_bg, bmOpt);
		}

		// Highway Background Position
		if (m_nScreenMode == Configuration.ORIENTATION_PORTRAIT) {
			// Height of the bottom road-name panel. The facility lines, junction picture and CCTV
			// image are all stacked upward from this height above the buffer bottom.
			m_nFacilitiesY = getBmpInfo(context,
					R.drawable.now_roadname_bg_p01_off).y;
		} else {
			m_nFacilitiesY = getBmpInfo(context,
					R.drawable.now_roadname_bg_l01_off).y;
		}

		if (m_SlipIcon == null)
			m_SlipIcon = CreateScaleBitmap(context,
					R.drawable.panel_guide_junction, bmOpt);
		// These icons are scaled by CreateScaleBitmap to squares half their source height, the
		// same treatment the turn icons in the facility strip get.
		if (m_RestIcon == null)
			m_RestIcon = CreateScaleBitmap(context,
					R.drawable.panel_guide_rest, bmOpt);
		if (m_TollIcon == null)
			m_TollIcon = CreateScaleBitmap(context,
					R.drawable.panel_guide_toll, bmOpt);

		// Both lane sets hold ten arrow types indexed 0 to 9, matching the characters
		// UpdateDrawInfo writes into m_strTurnLane.
		if (m_bmLaneIndOff == null) {
			m_bmLaneIndOff = new Bitmap[10];
			m_bmLaneIndOff[0] = NaviKingUtils.readBitmap(
					context.getResources(), R.drawable.laneturn_0_off, bmOpt);
			m_bmLaneIndOff[1] = NaviKingUtils.readBitmap(
					context.getResources(), R.drawable.laneturn_1_off, bmOpt);
			m_bmLaneIndOff[2] = NaviKingUtils.readBitmap(
					context.getResources(), R.drawable.laneturn_2_off, bmOpt);
			m_bmLaneIndOff[3] = NaviKingUtils.readBitmap(
					context.getResources(), R.drawable.laneturn_3_off, bmOpt);
			m_bmLaneIndOff[4] = NaviKingUtils.readBitmap(
					context.getResources(), R.drawable.laneturn_4_off, bmOpt);
			m_bmLaneIndOff[5] = NaviKingUtils.readBitmap(
					context.getResources(), R.drawable.laneturn_5_off, bmOpt);
			m_bmLaneIndOff[6] = NaviKingUtils.readBitmap(
					context.getResources(), R.drawable.laneturn_6_off, bmOpt);
			m_bmLaneIndOff[7] = NaviKingUtils.readBitmap(
					context.getResources(), R.drawable.laneturn_7_off, bmOpt);
			m_bmLaneIndOff[8] = NaviKingUtils.readBitmap(
					context.getResources(), R.drawable.laneturn_8_off, bmOpt);
			m_bmLaneIndOff[9] = NaviKingUtils.readBitmap(
					context.getResources(), R.drawable.laneturn_9_off, bmOpt);
		}
		if (m_bmLaneIndOn == null) {
			m_bmLaneIndOn = new Bitmap[10];
			m_bmLaneIndOn[0] = NaviKingUtils.readBitmap(
					context.getResources(), R.drawable.laneturn_0_on, bmOpt);
			m_bmLaneIndOn[1] = NaviKingUtils.readBitmap(
					context.getResources(), R.drawable.laneturn_1_on, bmOpt);
			m_bmLaneIndOn[2] = NaviKingUtils.readBitmap(
					context.getResources(), R.drawable.laneturn_2_on, bmOpt);
			m_bmLaneIndOn[3] = NaviKingUtils.readBitmap(
					context.getResources(), R.drawable.laneturn_3_on, bmOpt);
			m_bmLaneIndOn[4] = NaviKingUtils.readBitmap(
					context.getResources(), R.drawable.laneturn_4_on, bmOpt);
			m_bmLaneIndOn[5] = NaviKingUtils.readBitmap(
					context.getResources(), R.drawable.laneturn_5_on, bmOpt);
			m_bmLaneIndOn[6] = NaviKingUtils.readBitmap(
					context.getResources(), R.drawable.laneturn_6_on, bmOpt);
			m_bmLaneIndOn[7] = NaviKingUtils.readBitmap(
					context.getResources(), R.drawable.laneturn_7_on, bmOpt);
			m_bmLaneIndOn[8] = NaviKingUtils.readBitmap(
					context.getResources(), R.drawable.laneturn_8_on, bmOpt);
			m_bmLaneIndOn[9] = NaviKingUtils.readBitmap(
					context.getResources(), R.drawable.laneturn_9_on, bmOpt);
		}

		if (m_bmLaneBgLeft == null) {
			m_bmLaneBgLeft = NaviKingUtils.readBitmap(context.getResources(),
					R.drawable.laneturn_border_left, bmOpt);
		}
		if (m_bmLaneBgCenter == null) {
			m_bmLaneBgCenter = NaviKingUtils.readBitmap(
					context.getResources(), R.drawable.laneturn_border_center,
					bmOpt);
		}
		if (m_bmLaneBgRight == null) {
			m_bmLaneBgRight = NaviKingUtils.readBitmap(context.getResources(),
					R.drawable.laneturn_border_right, bmOpt);
		}

		if (m_bmpDetourOff == null) {
			m_bmpDetourOff = NaviKingUtils.readBitmap(context.getResources(),
					R.drawable.traffic_detour_yes_off, bmOpt);
		}
		if (m_bmpDetourOn == null) {
			m_bmpDetourOn = NaviKingUtils.readBitmap(context.getResources(),
					R.drawable.traffic_detour_yes_on, bmOpt);
		}
		if (m_bmpIgnoreOff == null) {
			m_bmpIgnoreOff = NaviKingUtils.readBitmap(context.getResources(),
					R.drawable.traffic_detour_no_off, bmOpt);
		}
		if (m_bmpIgnoreOn == null) {
			m_bmpIgnoreOn = NaviKingUtils.readBitmap(context.getResources(),
					R.drawable.traffic_detour_no_on, bmOpt);
		}

		// Path of the warning sound under the data directory; it is built only once.
		if (WarnSound == null)
			WarnSound = DataDirectoryHelper.GetNaviKingDataPath()
					+ "/MEDIA/SOUND/SE.wav";

		// TMC event panel background
		Bitmap bmLeft;
		Bitmap bmTile;
		Bitmap bmRight;
		bmLeft = NaviKingUtils.readBitmap(context.getResources(),
				R.drawable.panel_tmc_events_bg_01, bmOpt);
		bmTile = NaviKingUtils.readBitmap(context.getResources(),
				R.drawable.panel_tmc_events_bg_02, bmOpt);
		bmRight = NaviKingUtils.readBitmap(context.getResources(),
				R.drawable.panel_tmc_events_bg_03, bmOpt);

		// The event panel height comes from the tile image. Its width is the full screen in
		// portrait. Otherwise it leaves room for two buttons, one event icon and six sample
		// characters, except on the 2560x1600 and 2048x1536 screens, which take half the screen
		// width.
		int H, W = 0;
		H = bmTile.getHeight();
		if (m_nScreenMode == Configuration.ORIENTATION_PORTRAIT) {
			W = ScreenWidth;
		} else {
			tpa.setTextSize(m_nFontM);
			int FONT_W = getTextWidth(tpa, "\u4e00\u4e8c\u4e09\u56db\u4e94\u516d");
			int ICON_W = getBmpInfo(context, R.drawable.icon_small_tmc_event_a_off).x;

			if ((NaviKingUtils.Screen.GetScreenMetricsType() != NaviKingUtils.SCREEN_WQXGA_2560x1600)
					&& (NaviKingUtils.Screen.GetScreenMetricsType() != NaviKingUtils.SCREEN_NEXUS_NINE_2048x1536)) {
				// Landscape panel width is two button widths, one event icon and six sample
				// characters, e.g. 2 * 120 + 60 + 180 = 480 pixels.
				W = getBmpInfo(context, R.drawable.traffic_detour_no_off).x
					* 2 + ICON_W + FONT_W;
			} else {
				W = ScreenWidth / 2;
			}
		}

		m_bmCMSLargeBg = getTileBmp(bmLeft, bmTile, bmRight, W, H);
		recycleBitmap(bmLeft, bmTile, bmRight);

		if (m_bmLine == null)
			m_bmLine = NaviKingUtils.readBitmap(context.getResources(),
					R.drawable.line_div, bmOpt);

		int bgWidth = m_bmCMSBGLite.getWidth();
		// The detail panel sits directly on top of the info panel: the view height minus both
		// heights, e.g. 800 - (200 + 100) = 500.
		m_CMSInfo.m_ptDetailBG = new Point(0, ScreenHeight
				- (m_bmCMSLargeBg.getHeight() + m_bmInfoPanel.getHeight()));
		m_CMSInfo.m_ptIcon = new Point();
		// The icon is centred horizontally in the lite box, and its top gap is a seventh of the
		// same slack. A 200-wide box and a 60-wide icon give an x offset of 70 and a y of 20.
		m_CMSInfo.m_ptIcon.x = m_ptSpeedCamera.x
				+ (bgWidth - m_CMSInfo.m_bmIcon.getWidth()) / 2;
		m_CMSInfo.m_ptIcon.y = (bgWidth - m_CMSInfo.m_bmIcon.getWidth()) / 7;

		tpa.setTextSize(m_nFontL);
		m_CMSInfo.m_ptTitle = new Point();
		m_CMSInfo.m_ptTitle.x = m_ptSpeedCamera.x + bgWidth / 2;
		m_CMSInfo.m_ptTitle.y = m_CMSInfo.m_ptIcon.y
				+ m_CMSInfo.m_bmIcon.getHeight() + getTextHeight(tpa);

		tpa.setTextSize(m_nFontL);
		m_CMSInfo.m_ptDistLite = new Point();
		m_CMSInfo.m_ptDistLite.x = m_ptSpeedCamera.x + bgWidth / 2;
		// The lite distance baseline sits mCMSLiteDistOffset above the bottom of the lite box;
		// DrawInfo adds the box's own y when drawing.
		m_CMSInfo.m_ptDistLite.y = m_bmCMSBGLite.getHeight() - mCMSLiteDistOffset;

		m_CMSInfo.m_ptDetailIcon = new Point();
		// The detail icon starts one button width plus the gap from the left, just right of the
		// detour button. The distance text follows 1.2 icon widths further right.
		m_CMSInfo.m_ptDetailIcon.x = getBmpInfo(context,
				R.drawable.traffic_detour_no_off).x + m_CMSBtnGapOffset_X;
		m_CMSInfo.m_ptDetailIcon.y = m_CMSInfo.m_ptDetailBG.y + 15;

		m_CMSInfo.m_ptDist = new Point();
		m_CMSInfo.m_ptDist.x = (int) (m_CMSInfo.m_ptDetailIcon.x + m_CMSInfo.m_bmIcon
				.getWidth() * 1.2);
		m_CMSInfo.m_ptDist.y = m_CMSInfo.m_ptDetailBG.y + mCMSDistOffset;

		tpa.setTextSize(m_nFontL);
		m_CMSInfo.m_ptDetailTitle = new Point();
		m_CMSInfo.m_ptDetailTitle.x = m_CMSInfo.m_ptDist.x + m_CMSBtnGapOffset_X;
		m_CMSInfo.m_ptDetailTitle.y = m_CMSInfo.m_ptDist.y + getTextHeight(tpa);

		// The text area width is the panel width minus the two buttons and two gaps; the divider
		// is this width less two more gaps.
		int contextW = m_bmCMSLargeBg.getWidth() - getBmpInfo(context,
				R.drawable.traffic_detour_no_off).x
				* 2 - (m_CMSBtnGapOffset_X * 2);

		m_CMSInfo.m_rcDivLine = new Rect();
		m_CMSInfo.m_rcDivLine.left = m_CMSInfo.m_ptDetailIcon.x + m_CMSBtnGapOffset_X;
		// The divider and the message start five and ten divider-line heights below the bottom of
		// the icon.
		m_CMSInfo.m_rcDivLine.top = m_CMSInfo.m_ptDetailIcon.y
				+ m_CMSInfo.m_bmIcon.getHeight() + m_bmLine.getHeight() * 5;
		m_CMSInfo.m_rcDivLine.right = m_CMSInfo.m_rcDivLine.left + contextW - m_CMSBtnGapOffset_X * 2;
		m_CMSInfo.m_rcDivLine.bottom = m_CMSInfo.m_rcDivLine.top + m_bmLine.getHeight();

		tpa.setTextSize(m_nFontL);
		m_CMSInfo.m_ptDetailMessage = new Point();
		m_CMSInfo.m_ptDetailMessage.x = m_CMSInfo.m_ptDetailIcon.x + m_CMSBtnGapOffset_X;
		m_CMSInfo.m_ptDetailMessage.y = m_CMSInfo.m_ptDetailIcon.y
				+ m_CMSInfo.m_bmIcon.getHeight() + m_bmLine.getHeight() * 10;

		Bitmap bmpCMSicon = NaviKingUtils.readBitmap(context.getResources(),
				R.drawable.icon_small_tmc_event_b_off, bmOpt);

		m_CMSTitleWidth = (int) ((m_bmCMSLargeBg.getWidth()
				- bmpCMSicon.getWidth() - m_bmpIgnoreOff.getWidth()
				- m_bmpDetourOff.getWidth() - m_CMSBtnGapOffset_X * 2) * 0.9f);
		// Title width is 95% of the divider width minus the icon and two gaps, e.g. (300 - 60 - 8)
		// * 0.95 = 220.
		m_CMSTitleWidth = (int) ((m_CMSInfo.m_rcDivLine.right
				- m_CMSInfo.m_rcDivLine.left - bmpCMSicon.getWidth() - m_CMSBtnGapOffset_X * 2) * 0.95f);
		// The message budget in pixels is one row width times the row count, e.g. (300 - 8) * 4 *
		// 0.95 = 1109. DrawInfo ellipsizes the message to this budget before wrapping it.
		m_CMSMessageWidth = (int) ((m_CMSInfo.m_rcDivLine.right
				- m_CMSInfo.m_rcDivLine.left - m_CMSBtnGapOffset_X * 2) * m_CMSMessageRowNumber * 0.95f);
	}
	/**
	 * Builds the pressed destination panel at the same size as m_bmNextRoadInfo, so LoadImages
	 * must have run first. The temporary pieces are recycled right after tiling.
	 */
	Bitmap loadNextRoadInfoBmp() {
		Log.i("NaviPaint", "GetTouchBitmap");
		Bitmap result;
		if(m_weakBmNextRoadInfoOn==null || (m_weakBmNextRoadInfoOn!=null && m_weakBmNextRoadInfoOn.get()==null)){
				final Bitmap bmTopPanelInfo_Tile = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_tile_on, bmOpt);
				final Bitmap bmTopPanelInfo_Right = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_tail_on, bmOpt);
				final Bitmap bmTopPanelInfo_DetailLeft = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_head_on, bmOpt);
			result = getTileBmp(bmTopPanelInfo_DetailLeft,bmTopPanelInfo_Tile,bmTopPanelInfo_Right, m_bmNextRoadInfo.getWidth(), m_bmNextRoadInfo.getHeight());

			Bitmap[] mapToRecycle = {bmTopPanelInfo_Tile, bmTopPanelInfo_Right, bmTopPanelInfo_DetailLeft};
			recycleBitmap(mapToRecycle);

			m_weakBmNextRoadInfoOn = new WeakReference<Bitmap>(result);
			}
       return  m_weakBmNextRoadInfoOn.get();
	}

	/**
	 * Pressed turn panel in the requested height variant, built with the same widths LoadImages
	 * uses for the normal panels.
	 */
	Bitmap loadTopPanelInfoBgOn(boolean bShort) {
		Bitmap result;
		// The cache is rebuilt when bShort differs from the variant held, or when the weak
		// reference is cleared.
		if(m_weakTopPanelInfoBg==null || (m_weakTopPanelInfoBg!=null && m_weakTopPanelInfoBg.get()==null) || m_bTopPanelInfoBgShort != bShort){
			m_bTopPanelInfoBgShort = bShort;
			if (m_nScreenMode == Configuration.ORIENTATION_PORTRAIT) {
			Bitmap bmLeftShort = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_head1_p_on, bmOpt);
			Bitmap bmLeft = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_head2_p_on, bmOpt);
			Bitmap bmTile = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_tile_on, bmOpt);
			Bitmap bmRight = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_tail_on, bmOpt);
			Bitmap bmLeftDetail = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_head_on, bmOpt);

			int _width = ScreenWidth;
			int _height = bmLeft.getHeight();
			int _heightShort = bmLeftShort.getHeight();

			if(bShort){
				result = getTileBmp(bmLeftShort, bmTile, bmRight, _width, _heightShort);
			}else{
				result = getTileBmp(bmLeft, bmTile, bmRight, _width, _height);
			}

			Bitmap[] mapToRecycle = {bmLeft, bmTile, bmRight, bmLeftDetail};
			recycleBitmap(mapToRecycle);
			m_weakTopPanelInfoBg = new WeakReference<Bitmap>(result);
			} else {
				Bitmap bmLeftShort = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_head1_l_on, bmOpt);
				Bitmap bmLeft = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_head2_l_on, bmOpt);
				Bitmap bmTile = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_tile_on, bmOpt);
				Bitmap bmRight = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_tail_on, bmOpt);
				Bitmap bmLeftDetail = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_head_on, bmOpt);
				int _width = ScreenWidth - m_bmSpeedCamera.getWidth();
				int _height = bmLeft.getHeight();
				int _heightShort = bmLeftShort.getHeight();
				if(bShort){
					result = getTileBmp(bmLeftShort, bmTile, bmRight, _width, _heightShort);
				}else{
					result = getTileBmp(bmLeft, bmTile, bmRight, _width, _height);
				}
				Bitmap[] mapToRecycle = {bmLeft, bmTile, bmRight, bmLeftDetail};
				recycleBitmap(mapToRecycle);
				m_weakTopPanelInfoBg = new WeakReference<Bitmap>(result);
			}
		}

		return m_weakTopPanelInfoBg.get();
	}

	/**
	 * Recycles and nulls the four view-mode images so that acquireViewModeRes reads them again
	 * with the current ids.
	 */
	private void releaseViewModeRes() {
		if (m_bmViewModeOff != null) {
			m_bmViewModeOff.recycle();
			m_bmViewModeOff = null;
		}
		if (m_bmViewModeOn != null) {
			m_bmViewModeOn.recycle();
			m_bmViewModeOn = null;
		}
		if (m_bmViewModeLiteOff != null) {
			m_bmViewModeLiteOff.recycle();
			m_bmViewModeLiteOff = null;
		}
		if (m_bmViewModeLiteOn != null) {
			m_bmViewModeLiteOn.recycle();
			m_bmViewModeLiteOn = null;
		}
	}

	/**
	 * Loads only the slots that are null, so images kept from an earlier load stay even if the ids
	 * changed. The button gap is computed once, e.g. (100 - 80) / 2 = 10.
	 */
	private void acquireViewModeRes() {
		if (m_bmViewModeOff == null) {
			m_bmViewModeOff = NaviKingUtils.readBitmap(context.getResources(), idMVoff, bmOpt);
		}
		if (m_bmViewModeOn == null) {
			m_bmViewModeOn = NaviKingUtils.readBitmap(context.getResources(), idMVon, bmOpt);
		}
		if (m_bmViewModeLiteOff == null) {
			m_bmViewModeLiteOff = NaviKingUtils.readBitmap(context.getResources(), idMVLoff, bmOpt);
		}
		if (m_bmViewModeLiteOn == null) {
			m_bmViewModeLiteOn = NaviKingUtils.readBitmap(context.getResources(), idMVLon, bmOpt);
		}

		if (m_bmOptionOff != null && m_nViewModeGap == -1)
			m_nViewModeGap = (getBmpInfo(context, R.drawable.now_roadname_bg_l_tile_off).y - m_bmOptionOff.getHeight()) / 2;
	}

	/**
	 * Acts only when the last drawn frame showed CCTV (0x10000). A second detour point is added
	 * when the entry has a next road (NextRoadLon not 0). Navigation restarts only when the path
	 * manager accepts at least one point.
	 */
	public void SetCCTVDetour() {
		if ((m_nLastEventFlag & 0x10000) != 0 && m_CCTV != null) {
			final DetourPoint[] loc = new DetourPoint[m_CCTV.NextRoadLon != 0 ? 2 : 1];
			loc[0] = new DetourPoint(m_CCTV.RoadLon, m_CCTV.RoadLat, m_CCTV.RoadSID);
			if (m_CCTV.NextRoadLon != 0) {
				loc[1] = new DetourPoint(m_CCTV.NextRoadLon, m_CCTV.NextRoadLat, m_CCTV.NextRoadSID);
			}
			if (NaviKing.pathManager.AddDetourPoint(loc) > 0) {
				naviMgr.GoNavi();
			}
		}
	}

	/**
	 * Setting FirstAppearTime to -1 stops AddEvent from raising the CCTV flag for this entry
	 * again, since it raises the flag only for 0 or for a time less than 15 s old.
	 */
	public void SetCCTVIgnore() {
		if ((m_nLastEventFlag & 0x10000) != 0 && m_CCTV != null && m_CCTV.FirstAppearTime > 0)
        	m_CCTV.FirstAppearTime = -1;
	}

	/**
	 * Each call starts its own thread and MediaPlayer, so overlapping warnings play side by side.
	 * The player is released on every failure path and after playback ends.
	 */
	private void PlayWarnSound() {
		if (WarnSound != null) {
			Log.v("NaviPaint","Warn_Sound="+WarnSound);
			final Thread thread = new Thread(new Runnable(){
				   public void run(){
					   Log.v("NaviPaint","Warn_Sound="+WarnSound+",run~");
					   final MediaPlayer mp = new MediaPlayer();
                       try{
							mp.setDataSource(WarnSound);
                       }catch (IllegalArgumentException iae) {
								iae.printStackTrace();
								mp.release();
								return;
                       }catch (IOException ioe) {
								ioe.printStackTrace();
								mp.release();
								return;
                       }
                       try{
							  mp.prepare();
                       } catch (IllegalStateException ise) {
								ise.printStackTrace();
								mp.release();
								return;
                       } catch (IOException ioe) {
								ioe.printStackTrace();
								mp.release();
								return;
                       }
					   // A one-element array lets the listener and this thread share the
					   // completion state. Checking it in a loop covers both a completion that
					   // arrives before wait() starts and a wake-up without completion.
					   final boolean[] completed = new boolean[1];
					   mp.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
							public void onCompletion(MediaPlayer mp) {

								synchronized (mp) {
									completed[0] = true;
									mp.notify();
								}

							}
					   });
						mp.start();
						// wait until playback completes before releasing the player
						synchronized(mp) {
							try {
								while (!completed[0]) mp.wait();
							} catch (InterruptedException e) {
								 e.printStackTrace();
							}
						}
						mp.release();
					}
				},"PlayWarnSound");
				thread.start();
		}
	}

	/**
	 * Runs one frame under smpNaviPic. It ages the junction picture, picks and animates the CCTV
	 * image, sizes both pictures, decides bShowFirstGuideRoad, draws the layer into m_bmOffScreen
	 * and records m_nLastEventFlag. It relies on UpdateDrawInfo having filled m_nEventFlag.
	 */
	public void AddEvent() {
		if(NaviPaintHelper.OPEN_LOG) Log.i("NaviPaint","AddEvent()");
		smpNaviPic.acquireUninterruptibly();

		try {
          // The junction picture is freed once the car is within 50 m after travelling more than
          // 450 m from where it started, e.g. start 480 and now 20 (480 - 20 = 460). It is also
          // freed whenever the car is beyond 500 m, which clears the picture bit too.
          if((m_nEventFlag & 0x800) != 0) {
        	  	if(((m_nVRDist <= 50 && m_nVRStartDist - m_nVRDist > 450) || m_nVRDist > 500) && m_bmVRPic != null) {
					m_bmVRPic.recycle();
					m_bmVRPic = null;
				}
        	  	if(m_nVRDist > 500) {
        	  		m_nEventFlag &= ~0x800;
        	  	}
          } else {
        	  	if(m_bmVRPic != null){
					m_bmVRPic.recycle();
					m_bmVRPic = null;
				}
          }
			
       // Here the passed case also clears the junction bit. The CCTV lookup runs only when that
       // bit is clear, so a junction picture keeps CCTV from being picked.
       if((m_nEventFlag & 0x800) != 0) {
    	   	if(m_nVRDist <= 50 && m_nVRStartDist - m_nVRDist > 450)
    	   		m_nEventFlag &= ~0x800;
       } else if(naviMgr.threadGetCCTV!=null){
        	int RoadIdx = NaviEngine.GetNowKwRoadIndex();
        	int RawRoadIdx = NaviEngine.GetNowAllRoadIndex();
			// The CCTV thread is asked to recheck only when the raw road index moves.
			if (nLastIdx != RawRoadIdx) {
				naviMgr.threadGetCCTV.CheckNow();
				nLastIdx = RawRoadIdx;
			}
        	{
        		CCTVTMCThread.CCTVInfo info = naviMgr.threadGetCCTV.GetRoadsBmps(RoadIdx);
        		// A different entry replaces the current one. The old entry is marked dismissed,
        		// and its still and motion bitmaps are recycled before the switch.
        		if( info != m_CCTV ){
					if (m_CCTV != null) {
						m_CCTV.FirstAppearTime = -1;
						if (m_CCTV.StillImage != null) {
							m_CCTV.StillImage.recycle();
							m_CCTV.StillImage = null;
						}
						if (m_CCTV.MotionCCTV != null) {
							for (int i=0; i<m_CCTV.MotionCCTV.length; ++i) {
								if (m_CCTV.MotionCCTV[i] != null) {
										m_CCTV.MotionCCTV[i].recycle();
										m_CCTV.MotionCCTV[i] = null;
								}
							}
							m_CCTV.MotionCCTV = null;
						}
					}
        			m_CCTV = info;
        			// Motion frames start at frame 0; without them the still image is used.
        			if( m_CCTV != null && m_CCTV.MotionCCTV != null && m_CCTV.MotionCCTV[0] != null )
        				CCTVBmpIdx = 0;
        			else
        				CCTVBmpIdx = -1;
        		} else if( m_CCTV != null && (m_CCTV.StillImage != null || (m_CCTV.MotionCCTV != null && m_CCTV.MotionCCTV[0] != null)) ){
					// Frames advance only when at least five exist (slot 4 not null). The index
					// wraps at the array end or at the first null slot, e.g. with slots 0 to 5
					// filled in an 8-slot array, 5 moves to 6, which is null, so it goes back to
					// 0.
					if (m_CCTV.MotionCCTV != null && m_CCTV.MotionCCTV.length > 4 && m_CCTV.MotionCCTV[4] != null) {
						CCTVBmpIdx = (CCTVBmpIdx + 1) % m_CCTV.MotionCCTV.length;
						if (m_CCTV.MotionCCTV[CCTVBmpIdx] == null)
							CCTVBmpIdx = 0;
					} else if (m_CCTV.MotionCCTV != null && m_CCTV.MotionCCTV[0] != null) {
						CCTVBmpIdx = 0;
					} else
						CCTVBmpIdx = -1;
				}

        		if( m_CCTV != null && (m_CCTV.StillImage != null || (m_CCTV.MotionCCTV != null && m_CCTV.MotionCCTV[0] != null)) ){
					Log.i("NaviPaint", "CCTV:m_CCTV != null && (m_CCTV.StillImage != null");
					// FirstAppearTime 0 marks an entry that was never shown, so the warning plays
					// and the time is stored. The flag is then raised for 15 s from that time,
					// after which the entry is marked -1 and not shown again.
					if (m_CCTV.FirstAppearTime == 0) {
						PlayWarnSound();
				       	m_nEventFlag |= 0x10000;
				       	m_CCTV.FirstAppearTime = System.currentTimeMillis();
				    } else if (m_CCTV.FirstAppearTime > 0) {
				    	if( System.currentTimeMillis() - m_CCTV.FirstAppearTime <= 15000 ){
							m_nEventFlag |= 0x10000;
				    	} else {
				    		m_CCTV.FirstAppearTime = -1;
				    	}
				    }
        		}
        		
        		if((m_nEventFlag & 0x10000) != 0) {
        			Bitmap bmp;
        			if (CCTVBmpIdx >= 0)
        				bmp = m_CCTV.MotionCCTV[CCTVBmpIdx];
        			else
        				bmp = m_CCTV.StillImage;
                    int SrcW = bmp.getWidth();
                    int SrcH = bmp.getHeight();
                    int DestW = NaviEngine.mBufferWidth;
                    // Available height lies between the facilities strip and the top panel. Screen
                    // size SCREEN_QVGA measures the panel by the next-road turn background, the
                    // others by the speed-camera y.
                    int DestH = m_nScreenSize == NaviKingUtils.SCREEN_QVGA
                            ? NaviEngine.mBufferHeight - (m_nFacilitiesY + m_bmNextRoadTurnBg.getHeight())
                            : NaviEngine.mBufferHeight - (m_nFacilitiesY + m_ptSpeedCamera.y);
                    // Fits the image inside the free area while keeping its aspect ratio. 640x480
                    // into 800x300 gives ratios 0.8 and 1.6, so the height limit wins and the
                    // width becomes 640 / 1.6 = 400.
                    float xRatio = (float) SrcW / DestW;
                    float yRatio = (float) SrcH / DestH;
                    if (xRatio > yRatio) {
                        DestH = (int) (SrcH / xRatio);
                    } else {
                        DestW = (int) (SrcW / yRatio);
                    }
                    m_rcCCTV.left = 0;
                    m_rcCCTV.right = m_rcCCTV.left + DestW;
                    // The rectangle is anchored at the left edge, with its bottom resting on the
                    // top of the road-name panel.
                    m_rcCCTV.bottom = NaviEngine.mBufferHeight - m_nFacilitiesY;
                    m_rcCCTV.top = m_rcCCTV.bottom - DestH;

                    // The 2560x1600 and 2048x1536 screens shrink both sides to 3/4, keeping the
                    // bottom edge.
                    if(NaviKingUtils.Screen.GetScreenMetricsType() == NaviKingUtils.SCREEN_WQXGA_2560x1600||
                    	NaviKingUtils.Screen.GetScreenMetricsType() == NaviKingUtils.SCREEN_NEXUS_NINE_2048x1536 ){
                    	m_rcCCTV.right = m_rcCCTV.left + DestW*3/4;
                        m_rcCCTV.top = m_rcCCTV.bottom - DestH*3/4;
                    }
        		}
           }
        }

       if((m_nEventFlag & 0x800) != 0) {
    	int SrcW = 0;
        int SrcH = 0;
        // The junction picture is decoded once from the native photo store. The engine handle is 0
        // on failure and is destroyed after the read. If decoding fails, the junction bit is
        // cleared and DrawInfo skips its picture steps.
        if(m_bmVRPic == null) {
          	String PathJVP = DataDirectoryHelper.GetNaviKingDataPath() + "JView/JVP.Bin";
  			int hJVP = BusNtvEngine.NewJVPEngine(PathJVP);
  			if( 0 != hJVP ) {
	  			int nPhotSize = BusNtvEngine.GetJVPPhotoInfoById(hJVP, m_VRPicID);
	  			if( nPhotSize > 0 ) {
                    try {
	                    byte[] pBuf = BusNtvEngine.ReadJVPPhotoData(hJVP, nPhotSize);
	                    if( null != pBuf )
							m_bmVRPic = BitmapFactory.decodeByteArray(pBuf, 0, pBuf.length);
                    } catch(OutOfMemoryError e){
						e.printStackTrace();
                    }
	  			}
	  			BusNtvEngine.DestroyJVPEngine(hJVP);
            }
        }
        if(m_bmVRPic != null) {
            SrcW = m_bmVRPic.getWidth();
            SrcH = m_bmVRPic.getHeight();
		} else
			m_nEventFlag &= ~0x800;
       if((m_nEventFlag & 0x800) != 0) {
    	   // Within 300 m the picture fills the free area, sized like the CCTV image. Between 300
    	   // and 500 m it gets only the small preview slot in the facility line.
    	   if(m_nVRDist <= 300) {
               int DestW = NaviEngine.mBufferWidth;
               int DestH = m_nScreenSize == NaviKingUtils.SCREEN_QVGA
                       ? NaviEngine.mBufferHeight - (m_nFacilitiesY + m_bmNextRoadTurnBg.getHeight())
                       : NaviEngine.mBufferHeight - (m_nFacilitiesY + m_ptSpeedCamera.y);
               float xRatio = (float) SrcW / DestW;
               float yRatio = (float) SrcH / DestH;
               if (xRatio > yRatio) {
                   DestH = (int) (SrcH / xRatio);
               } else {
                   DestW = (int) (SrcW / yRatio);
               }
               m_rcVRPic.left = 0;
               m_rcVRPic.right = m_rcVRPic.left + DestW;
               m_rcVRPic.bottom = NaviEngine.mBufferHeight - m_nFacilitiesY;
               m_rcVRPic.top = m_rcVRPic.bottom - DestH;
               // The VR picture shrinks only on the 2560x1600 screen, not on the 2048x1536 one.
               if(NaviKingUtils.Screen.GetScreenMetricsType() == NaviKingUtils.SCREEN_WQXGA_2560x1600 )
	           {
	           	m_rcVRPic.right = m_rcVRPic.left + DestW*3/4;
		        m_rcVRPic.top = m_rcVRPic.bottom - DestH*3/4;
		      }
    	   } else if(m_nVRDist <= 500) {
               int DestW, DestH;
               switch(m_nScreenSize) {
	       	   		case NaviKingUtils.SCREEN_HVGA:
	       	   			DestW = m_FacilitiesInfoLine.getWidth()-3;
	       	       		DestH = m_FacilitiesInfoLine.getHeight()-7;
	       	   			break;
	       	   		case NaviKingUtils.SCREEN_WVGA:
	       	       		DestW = m_FacilitiesInfoLine.getWidth()-4;
	       	       		DestH = m_FacilitiesInfoLine.getHeight()-10;
	       	       		break;
	       	   		case NaviKingUtils.SCREEN_1024x600:
	       	   		case NaviKingUtils.SCREEN_960x540:
	       	   		case NaviKingUtils.SCREEN_888x540:
	       	   			DestW = m_FacilitiesInfoLine.getWidth()-5;
	       	       		DestH = m_FacilitiesInfoLine.getHeight()-10;
	       	       		break;
	       	   		case NaviKingUtils.SCREEN_WXGA:
	       	   		case NaviKingUtils.SCREEN_WXGA1280x720:
	       	       		DestW = m_FacilitiesInfoLine.getWidth()-8;
	       	       		DestH = m_FacilitiesInfoLine.getHeight()-13;
	       	       		break;
	       	   		case NaviKingUtils.SCREEN_FULL_HD:
	       	   		case NaviKingUtils.SCREEN_WQXGA_2560x1600:
                   case NaviKingUtils.SCREEN_NEXUS_NINE_2048x1536:
	       	       		DestW = m_FacilitiesInfoLine.getWidth()-8;
	       	       		DestH = m_FacilitiesInfoLine.getHeight()-13;
	       	       		break;
	       	   		default:
	       	       		DestW = m_FacilitiesInfoLine.getWidth()-2;
	       	       		DestH = m_FacilitiesInfoLine.getHeight()-5;
	       	       		break;
		       	}
		       float xRatio = (float) SrcW / DestW;
		       float yRatio = (float) SrcH / DestH;
		       if (xRatio > yRatio) {
		           DestH = (int) (SrcH / xRatio);
		       } else {
		           DestW = (int) (SrcW / yRatio);
		       }
		       m_rcVRPic.left = 0;
		       m_rcVRPic.right = m_rcVRPic.left + getBmpInfo(context, R.drawable.highway_bg_off).x;
		       m_rcVRPic.bottom = NaviEngine.mBufferHeight - m_nFacilitiesY;
		       m_rcVRPic.top = m_rcVRPic.bottom - m_bmVRNameBg.getHeight();
	
               if(NaviKingUtils.Screen.GetScreenMetricsType() == NaviKingUtils.SCREEN_WQXGA_2560x1600) {
            	   m_rcVRPic.right = m_rcVRPic.left + DestW*3/4;
                   m_rcVRPic.top = m_rcVRPic.bottom - DestH*3/4;
               }
    	   }
       }
       }
       	// && binds tighter than ||, so this reads as (no CCTV, no CMS detail and no junction bit)
       	// or (no junction bit and m_nVRDist > 500). The portrait and empty-second-road checks
       	// below then override the result.
       	bShowFirstGuideRoad = (m_nEventFlag & 0x10000) == 0 && (m_nEventFlag & 0x20000) == 0 &&
       		(m_nEventFlag & 0x800) == 0 || (m_nEventFlag & 0x800) == 0 && m_nVRDist > 500;

       	if (m_nScreenMode == Configuration.ORIENTATION_PORTRAIT){
       		bShowFirstGuideRoad = true;
		}

       	if (m_pstrNextRoad[1] != null && m_pstrNextRoad[1].length() <= 0)
       		bShowFirstGuideRoad = false;

		// Drawing happens only when both buffers exist. Exceptions from DrawInfo are caught and
		// logged, so the flag copy and the semaphore release below still run.
		if(m_bmOffScreen != null && MyMapView.bufferAsShort!=null ) {
			Canvas canvas = new Canvas(m_bmOffScreen);
				try {
					DrawInfo(canvas);
				} catch (Exception ee) {
					ee.printStackTrace();
				}
		}		
		} catch(OutOfMemoryError e){
			Log.e("NaviPaint", "NaviKing_AddEvent Out of Memory Error!");
			e.printStackTrace();
		}catch(Exception e){
			Log.e("NaviPaint", "NaviKing_AddEvent Exception" );
			e.printStackTrace();
		}
		m_nLastEventFlag = m_nEventFlag;
		smpNaviPic.release();
 	}

	/**
	 * Resends the sideways offset DrawInfo last chose, passing -1 for y just as DrawInfo's own
	 * call does.
	 */
	public void SetMapOffset() {
        NaviEngine.SetMapOffset(m_nOffsetValue, -1);
	}


	/**
	 * Returns null, meaning no zoom buttons, when the last frame showed the CMS detail panel or
	 * CCTV, or the full junction picture (more than 50 m and at most 300 m away). Otherwise it
	 * returns the bottom-right corner just above the info panel.
	 */
	public Point GetZoomButtonAnchorPoint() {
		if(((m_nLastEventFlag & 0x00020000) != 0) || ((m_nLastEventFlag & 0x00010000) != 0)
				|| (((((m_nLastEventFlag & 0x00000800) != 0) && (m_nVRDist <= 300) && (m_nVRDist > 50)))))
			return null;
		else
			return new Point(NaviEngine.mBufferWidth, NaviEngine.mBufferHeight - m_bmInfoPanel.getHeight());

	}
	
	/**
	 * The option button sits m_nViewModeGap from the left edge and getPanel_BtnTopGap above the
	 * map bottom.
	 */
	public Point GetOptionBtnAnchorPoint() {
		return new Point(m_nViewModeGap, mapView.g_MapY - getPanel_BtnTopGap(this.context));
	}	
	
	/**
	 * Mirror of the option anchor on the right side: x minus the gap and the button width.
	 */
	public Point GetViewModeBtnAnchorPoint(int x, int y) {
		return new Point(x - m_nViewModeGap - m_bmViewModeOff.getWidth(), y - 
				 getPanel_BtnTopGap(this.context));
	}	

	//This function will get the Anchor rect which could keep the nextRoadInfo bitmap
	public Rect GetNextRoadInfoAnchorRect() {
		Rect a  = new Rect();
		a.left = m_ptNextRoadInfo.x;
		a.top  = m_ptNextRoadInfo.y;
		a.bottom = a.top + m_bmNextRoadInfo.getHeight();
		a.right = a.left + m_bmNextRoadInfo.getWidth();
		return a;
	
	}

	public Rect GetNextRoadTurnAnchorRect1() {
		Rect a  = new Rect();
		a.left = 0;
		a.top  = 0;
		a.bottom = a.top + turn_bg_head1_off_height;
		a.right = a.left + turn_bg_head1_off_width;
		return a;
	
	}

	/**
	 * The width is the space right of the destination panel's left edge, e.g. 1280 - 1080 = 200 in
	 * landscape.
	 */
	public Rect GetNextRoadTurnAnchorRect2() {
		Rect a  = new Rect();
		a.left = turn_bg_head1_off_width ;
		a.top  = 0;
		a.bottom = a.top + turn_bg_tile_off_height ;
		a.right = a.left + (ScreenWidth - m_ptNextRoadInfo.x);
		return a;
	}


	/**
	 * Uses the live device orientation rather than m_nScreenMode, with the same y rule DrawInfo
	 * uses for the lite box.
	 */
	public Rect GetCMSLiteAnchorRect() {
		int Y;
        
		if(NaviKing.getOrientation() == Configuration.ORIENTATION_PORTRAIT){
			// In portrait the rect sits below the next-road bitmap.
			Y = m_ptSpeedCamera.y+m_bmNextRoadInfo.getHeight();
		}else{
			Y = m_ptSpeedCamera.y;
		}
		
		Rect a  = new Rect();
		a.left = m_ptSpeedCamera.x;
		a.top  = Y;
		a.bottom = a.top + m_bmCMSBGLite.getHeight();
		a.right = a.left + m_bmCMSBGLite.getWidth();
		return a;

	}

	/**
	 * Draws the view-mode button, or the voice button when the quick-button setting is not 0. It
	 * holds smpNaviPic so a reload cannot recycle the images mid-draw. A local Paint keeps the
	 * centred text settings out of the shared tpa.
	 */
	public void DrawViewModeBtn(Canvas canvas) {
		
		smpNaviPic.acquireUninterruptibly();
		try {
		Paint tpa = new Paint();
		tpa.setARGB(255, 255, 255, 255);
		tpa.setAntiAlias(true);
		tpa.setTextSize(m_nFontM);
		tpa.setTextAlign( Paint.Align.CENTER );
		
		Point pt = GetViewModeBtnAnchorPoint(mapView.g_MapX, mapView.g_MapY);
		if (mapView.bMouseDown && (mapView.nMapAction == MAP_CLICK_CARNAV_VIEWMODE)) {
			canvas.drawBitmap(m_bmViewModeOn, pt.x, pt.y, tpa);
		} else {
			canvas.drawBitmap(m_bmViewModeOff, pt.x, pt.y, tpa);
		}
		if( SettingsManager.getNaviQuickbutton() == 0 )
		{
			String strToShow = this.context.getString(R.string.navi_view_mode);
			// These screen-size and orientation pairs keep only the first two characters of the
			// label.
			if (((m_nScreenSize == NaviKingUtils.SCREEN_QVGA)
						&& (m_nScreenMode == Configuration.ORIENTATION_LANDSCAPE)) || 
					((m_nScreenSize == NaviKingUtils.SCREEN_960x540)
						&& (m_nScreenMode == Configuration.ORIENTATION_PORTRAIT)) ||
					((m_nScreenSize == NaviKingUtils.SCREEN_888x540)
						&& (m_nScreenMode == Configuration.ORIENTATION_PORTRAIT)) ||
					((m_nScreenSize == NaviKingUtils.SCREEN_1024x600)
						&& (m_nScreenMode == Configuration.ORIENTATION_PORTRAIT)) ||
					((m_nScreenSize == NaviKingUtils.SCREEN_WXGA1280x720)
						&& (m_nScreenMode == Configuration.ORIENTATION_PORTRAIT)))
			{
				strToShow = strToShow.substring(0,2);
			}
			canvas.drawText(strToShow, pt.x + (m_bmViewModeOff.getWidth() >> 1), pt.y + m_bmViewModeOff.getHeight() - m_ptViewModeGap.y, tpa);
			// The three mode dots are centred under the button: the centre minus one and a half
			// dot widths minus the gap. A 120-wide button with 20-wide dots and a gap of 4 gives
			// 60 - 30 - 4 = 26, and each later dot sits 24 pixels further right.
			pt.x = pt.x + (m_bmViewModeOff.getWidth() >> 1) - ((m_bmViewModeLiteOff.getWidth() * 3) >> 1) - m_ptViewModeGap.x;
			pt.y += m_ptViewModeGap.y;
			int i = 0;
			while( i < 3 )
			{			
				if (i != m_nDisplayMode) {
					canvas.drawBitmap(m_bmViewModeLiteOff,
							pt.x, pt.y, tpa);
				} else {
					canvas.drawBitmap(m_bmViewModeLiteOn,
							pt.x, pt.y, tpa);
				}
				pt.x += m_bmViewModeLiteOff.getWidth() + m_ptViewModeGap.x;
				i++;
			}
		}
		else
		{
			String strToShow = this.context.getString(R.string.vr_voice);
			int nTxtSize = strToShow.length();
			float[] fWidth = new float[nTxtSize];
			
			if( (m_nScreenSize == NaviKingUtils.SCREEN_888x540
						&& m_nScreenMode == Configuration.ORIENTATION_PORTRAIT)
					|| (m_nScreenSize == NaviKingUtils.SCREEN_960x540
						&& m_nScreenMode == Configuration.ORIENTATION_PORTRAIT)
					|| (m_nScreenSize == NaviKingUtils.SCREEN_1024x600
						&& m_nScreenMode == Configuration.ORIENTATION_PORTRAIT)
					|| (m_nScreenSize == NaviKingUtils.SCREEN_WXGA1280x720
						&& m_nScreenMode == Configuration.ORIENTATION_PORTRAIT))
			{
				// These portrait sizes centre the voice icon in the button with no label. The
				// other sizes draw the label and shift the icon by the fixed per-size voice
				// offsets.
				pt.x = (int)(pt.x + (m_bmViewModeOff.getWidth() -
						m_bmVoiceOn.getWidth()) / 2.0);				
				pt.y += m_ptViewModeGap.y;				
			}
			else
			{
				canvas.drawText(strToShow, pt.x + ((m_bmViewModeOff.getWidth() << 1) / 3), 
					pt.y + m_bmViewModeOff.getHeight() - (m_ptViewModeGap.y << 1), tpa);
				pt.x += m_bmVoiceLeft;
				pt.y += m_bmVoiceTop;
			}
			if (mapView.bMouseDown && (mapView.nMapAction == MAP_CLICK_CARNAV_VIEWMODE)) {
				canvas.drawBitmap(m_bmVoiceOn, pt.x, pt.y, tpa);
			} else {
				canvas.drawBitmap(m_bmVoiceOff, pt.x, pt.y, tpa);
			}
		}
		} finally {
			smpNaviPic.release();
		}
		NaviEngine.log("NaviPaint", "DrawViewModeBtn,smpNaviPic.release");
	}
	
	/**
	 * Draws nothing when the last frame showed the CMS detail panel. When CCTV was shown, detour
	 * sits at the left edge and ignore at the image's right edge, both centred vertically on the
	 * image.
	 */
	public void DrawCCTVButtons(Canvas canvas) {
		if(((m_nLastEventFlag & 0x00020000) != 0))
		{
			return;
		}
		
		else if (((m_nLastEventFlag & 0x00010000) != 0))
		{			
			// Subtraction binds tighter than >>, so this is half of (image height - button
			// height), e.g. (300 - 80) >> 1 = 110 below the image top.
			Point ptBtn = new Point(0,m_rcCCTV.top + (m_rcCCTV.height() - m_bmpDetourOn.getHeight() >> 1));
			if (mapView.bMouseDown && (mapView.nMapAction == MAP_CLICK_CARNAV_CCTV_DETOUR)) {
				canvas.drawBitmap(m_bmpDetourOn, ptBtn.x, ptBtn.y, tpa);
			} else {
				canvas.drawBitmap(m_bmpDetourOff, ptBtn.x, ptBtn.y, tpa);
			}
	
			ptBtn.x = m_rcCCTV.right - m_bmpIgnoreOff.getWidth();
			if (mapView.bMouseDown && (mapView.nMapAction == MAP_CLICK_CARNAV_CCTV_IGNORE)) {
				canvas.drawBitmap(m_bmpIgnoreOn, ptBtn.x, ptBtn.y, tpa);
			} else {
				canvas.drawBitmap(m_bmpIgnoreOff, ptBtn.x, ptBtn.y, tpa);
			}
		}
	}

	boolean isNotNullEmpty(String str) {
		return str!=null && str.length()>0;
	}
	
	/**
	 * Temporary holder used while UpdateDrawInfo reorders the next-road slots.
	 */
	class NextRoadInfo {
		public long nDistance;
		public int nNextTurn;
		public String wsRoadName;
		public int nSpeedColor;
		
		public NextRoadInfo(String roadName,long distance ,int speed ,int turn){
			wsRoadName = roadName;
			nDistance = distance;
			nSpeedColor = speed;
			nNextTurn = turn;
		}
		
	}
	/**
	 * Rebuilds m_nEventFlag from zero using the settings and the static StrDrawInfo. It fills the
	 * next-road, lane, junction, destination and region state and picks the traffic event;
	 * AddEvent then draws the result.
	 */
	public void UpdateDrawInfo() {

		if (NaviPaintHelper.OPEN_LOG)
			Log.i("NaviPaint", "UpdateDrawInfo()");

		if (strDrawInfo == null)
			return;

		m_nDisplayMode = SettingsManager.getDisplayMode(); // 地圖視點
		m_nDestInfoType = SettingsManager.getTravelDetial(); // 剩餘距離/時間、到達時間
		m_nLineCheck = SettingsManager.getLineCheck(); // 車道提示
		m_nSpeedPic = SettingsManager.getSpeedPic(); // 照相設施
		m_nDisplayCheck = SettingsManager.getDisplayCheck(); // 名稱顯示
		m_nRealPic = SettingsManager.getRealPic();// 順行圖 0:關 1:開
		m_nInfoCheck = SettingsManager.getInfoCheck(); // 下一路段數 顯示為單顯

		m_nCMSDisplayType = SettingsManager.getNaviEventTMC();
		
		m_nCMSSwitchType = SettingsManager.getNaviTMC();
		m_CCTVTMCType = SettingsManager.getNaviCCTVTMC();

		ClearEvent();

		StrDrawInfo.StrDrawNaviInfo NaviInfo = strDrawInfo.DrawNaviInfo;
		StrDrawInfo.StrDrawMapInfo MapInfo = strDrawInfo.DrawMapInfo;

		m_Kilo = MapInfo.dKiloName;
		// Converts the direction angle into the arrow rotation: 0 gives 90, 90 gives 0, and 180
		// gives (90 - 180 + 360) % 360 = 270.
		nDegree = (int) (90 - MapInfo.nDirectionAngle + 360) % 360;
		nSpeed = MapInfo.nNowSpeed;

		m_nEventFlag |= 0x1;

		// Helper switches that force a test junction picture at fixed distances: 450 m, or 200 m
		// when the big-picture switch is also on.
		if (NaviPaintHelper.OPEN_VR_SMALL_PIC) {
			m_nVRDist = 450;
			m_nVRStartDist = 450;
			
			if (NaviPaintHelper.OPEN_VR_BIG_PIC) {
				m_nVRDist = 200;
				m_nVRStartDist = 200;
			}

			m_nEventFlag |= 0x800;
			m_nVRPic = 3003401;
			m_VRPicID = 3003401;
		}
		
		// Show CCD at map Info
		if (MapInfo.bCCD && (m_nSpeedPic == 1)) {
			m_nCameraDist = (int) MapInfo.CCDDis;
			m_nCameraSpeedLimit = (int) MapInfo.CCDSpeed;
			m_nEventFlag |= 0x100;
		}

		// The road name keeps its last non-empty value, and the region is looked up only when the
		// city id changes.
		if (isNotNullEmpty(MapInfo.wsRoadName)) {
			m_strNowRoad = MapInfo.wsRoadName;

			// KWCityID
			if (MapInfo.KWCityID != null
					&& !lastKWCityId.equals(MapInfo.KWCityID)) {
				lastKWCityId = MapInfo.KWCityID;

				// 依據KWCityID找到縣市鄉鎮名稱並存入Now Region
				String regionName = CityTownManager
						.GetCityTownName(lastKWCityId);

				m_strNowRegion = regionName;
				mStrNowRegionForCaller = m_strNowRegion;
			}

		}


		m_nSpeedLimit = MapInfo.nSpeedLimit;
		m_nCurrentSpeed = MapInfo.nNowSpeed;

		// Going over the limit sets 0x200, which makes DrawInfo use the alert digit images.
		if (m_nCurrentSpeed > m_nSpeedLimit) {
			m_nEventFlag |= 0x200;
		}

		// Outside navigation mode 1 the route-specific parts below are skipped, and only speed,
		// camera, road, region and CMS state are refreshed.
		if (strDrawInfo.nNAVIMODE == 1) {

			// Number of facility strip items: NaviInfo's count when the setting is 1, otherwise 1.
			m_nNextDistCount = (m_nInfoCheck) == 1 ? (int) NaviInfo.lNextRoadCount
					: 1;

			// ********** for next road **********//
			if (isNotNullEmpty(NaviInfo.ShowNextRoadData.wsRoadName)
					&& NaviInfo.ShowNextRoadData.wsRoadName.length() > 1) {
				// This block needs a next road name of at least two characters. Otherwise the
				// next-road arrays keep their previous content, and bits 0x2, 0x4, 0x8 and 0x10
				// stay clear.
				m_nNextRoadCount = (int) NaviInfo.lNextRoadCount;
				m_pstrNextRoad[0] = NaviInfo.ShowNextRoadData.wsRoadName;
				m_pstrNextRoad[1] = NaviInfo.ShowNextRoadList1.wsRoadName;
				m_pstrNextRoad[2] = NaviInfo.ShowNextRoadList2.wsRoadName;
				m_pstrNextRoad[3] = NaviInfo.ShowNextRoadList3.wsRoadName;
				m_pnNextDist[0] = (int) NaviInfo.ShowNextRoadData.nDistance;
				m_pnNextDist[1] = (int) NaviInfo.ShowNextRoadList1.nDistance;
				m_pnNextDist[2] = (int) NaviInfo.ShowNextRoadList2.nDistance;
				m_pnNextDist[3] = (int) NaviInfo.ShowNextRoadList3.nDistance;

				m_pnNextTurn[0] = PathManager
						.GetWayType(NaviInfo.ShowNextRoadData.nIconType);
				m_pnNextTurn[1] = NaviInfo.ShowNextRoadList1.nIconType;
				m_pnNextTurn[2] = NaviInfo.ShowNextRoadList2.nIconType;
				m_pnNextTurn[3] = NaviInfo.ShowNextRoadList3.nIconType;

				for (int i = 0; i <= 3; i++)
				{
					m_pNextRoadColor[i] = -1;
				}			
				
				//尋找下一道路速度
				if (NaviKing.pathManager!=null)
				{
					// For each of the four items, walks the route from the current road index and
					// takes the colour of the first speed entry whose UID matches the item's road
					// id, ignoring sign. Items with no match keep -1.
					for (int i=0;i<=3;i++)
					{
						int pathIdx = NaviEngine.GetNowKwRoadIndex();
						ArrayList<Path> routPath = NaviKing.pathManager.getRoutingPath();
						if ( routPath != null)
						{
							int count = NaviKing.pathManager.getRoutingPathSize();
						    boolean bFindSpeed = false;
						    for(int m=pathIdx;m<count;m++)
						    {
						    	Path path = routPath.get(m);
						    	if ((path.roadsInfo != null) && (path.roadsInfo.aryID_SpeedLimit!=null))
							        for (PathID_Speed speed : path.roadsInfo.aryID_SpeedLimit)
							        {  
							        	switch (i)
							        	{
							        	  case 0:
									        	if (Math.abs(speed.getUID()) == Math.abs(NaviInfo.ShowNextRoadData.nKwRoadID))
									        		bFindSpeed=true;
									        	break;
							        	  case 1:
									        	if (Math.abs(speed.getUID()) == Math.abs(NaviInfo.ShowNextRoadList1.nKwRoadID))
									        		bFindSpeed=true;
									        	break;
							        	  case 2:
									        	if (Math.abs(speed.getUID()) == Math.abs(NaviInfo.ShowNextRoadList2.nKwRoadID))
									        		bFindSpeed=true;
									        	break;
							        	  case 3:
									        	if (Math.abs(speed.getUID()) == Math.abs(NaviInfo.ShowNextRoadList3.nKwRoadID))
									        		bFindSpeed=true;
									        	break;
							        	}
							        	if (bFindSpeed)
							        	{
							        	   m_pNextRoadColor[i] = RoutingPathDialog.fetchSpeedColor(speed.nTMCSpeed, speed.SpeedLimit,path.roadState);
							        	   if (DebugHelper.DEBUG)
								        	   Log.i("FindRoadSpeed", "Found Road Speed["+i+"]:"+m_pNextRoadColor[i] + "Speed:" + speed.nTMCSpeed + ",SpeedLimit" + speed.SpeedLimit + ",State:" + path.roadState + ",KWID:" + speed.UID);
							        	   break;
							        	}
							        }
						      if (bFindSpeed) break;
						    }

						}
					}
				}
				
				// Reorders slots 1 to 3. Ordinary turns farther than slot 0 compete for slot 1,
				// and the nearest wins. Special way types 31 to 33 fill slots 2 and 3 in order, or
				// slot 3 alone when there is only one. Other types are dropped.
				if (!bNextRoadUsing)
				{
					if (DebugHelper.checkOpen())
						printCurrentRoadList("RawData");
					
					int i;
					
					ArrayList<NextRoadInfo> mNextRoadList = new ArrayList<NextRoadInfo>();
					ArrayList<NextRoadInfo> mNextRoadTurnList = new ArrayList<NextRoadInfo>();

					// Example: slot 0 is at 500 m and the items are 900 m (type 2), 1500 m (type
					// 31) and 400 m (type 1). The 400 m item is not beyond 500 and is dropped, 900
					// goes to slot 1, and the lone special item goes to slot 3.
					for (i = 1; i <= 3; i++)
					{
						switch (PathManager.GetWayType(m_pnNextTurn[i]))
						{
							case 0:
							case 1:
							case 2:
							case 3:
							case 4:
							case 5:
							case 6:
							case 29:
							case 30:
								if (m_pnNextDist[i] - m_pnNextDist[0] > 0)
									  mNextRoadList.add(new NextRoadInfo(m_pstrNextRoad[i],m_pnNextDist[i],m_pNextRoadColor[i],m_pnNextTurn[i]));
								break;
							case 31:
							case 32:
							case 33:
								   mNextRoadTurnList.add(new NextRoadInfo(m_pstrNextRoad[i],m_pnNextDist[i],m_pNextRoadColor[i],m_pnNextTurn[i]));
								   break;
							default:
							     // others are not need to display!
								break;
						}
					}
					// All three slots are emptied before refilling, so a slot that gets no item
					// shows an empty name and a distance of 0.
					for (i = 1; i <= 3; i++)
					{
					  	m_pstrNextRoad[i]="";
					  	m_pnNextTurn[i]=0;
					  	m_pnNextDist[i]=0;
					  	m_pNextRoadColor[i]=-1;
					}
					
					//Set Item1
					if (mNextRoadList.size() >= 1)
					{
						// The first candidate always lands, because slot 1 was just emptied; later
						// candidates replace it only when nearer.
						for (NextRoadInfo mItem1 : mNextRoadList)
						{
							if ((mItem1.nDistance < m_pnNextDist[1]) || (m_pstrNextRoad[1].length()==0))
							{
								m_pstrNextRoad[1] = mItem1.wsRoadName;
								m_pnNextTurn[1] =mItem1.nNextTurn;
								m_pnNextDist[1] = (int) mItem1.nDistance;
								m_pNextRoadColor[1] = mItem1.nSpeedColor;
							}
						}
					}
					
					//SetOtherItems
					if (mNextRoadTurnList.size() > 1)
					 {
						 // Slots 2 and 3 take the first two special items, and any further ones
						 // are skipped.
						 int mRank = 2;
						 for (NextRoadInfo mItem : mNextRoadTurnList)
						 {
								 if (mRank <= 3)
								 {
									 m_pstrNextRoad[mRank] = mItem.wsRoadName;
									 m_pnNextTurn[mRank] = mItem.nNextTurn;
									 m_pnNextDist[mRank] = (int) mItem.nDistance;
									 m_pNextRoadColor[mRank] = mItem.nSpeedColor;
								 }
							 mRank++;
						 }
				     }
					else if (mNextRoadTurnList.size() == 1)
	                {
						   m_pstrNextRoad[3] = mNextRoadTurnList.get(0).wsRoadName;
						   m_pnNextTurn[3] = mNextRoadTurnList.get(0).nNextTurn;
						   m_pnNextDist[3] = (int) mNextRoadTurnList.get(0).nDistance;
						   m_pNextRoadColor[3] = mNextRoadTurnList.get(0).nSpeedColor;		
						   
	                }

					if (DebugHelper.checkOpen())
						printCurrentRoadList("After");
				}
				m_nEventFlag |= 0x2;

				m_nEventFlag |= 0x8;

				m_nEventFlag |= 0x4;

				boolean showNextTrun = true;
				// Route method 4000 keeps the lane string but leaves the lane arrows off.
				if(SettingsManager.getRouteMethodValue() ==  4000)
					showNextTrun = false;

				// Lane Info
				int nLaneCount = (int) NaviInfo.LaneGuideInfo.LaneCount;
				// Each lane becomes one character: an enabled arrow type n becomes 'a' + n and a
				// disabled one becomes '0' + n. So type 3 lit gives 'd', and type 2 unlit gives
				// '2'.
				if (nLaneCount > 0 && m_nLineCheck == 1) {

					byte[] bLight = NaviInfo.LaneGuideInfo.bLight;
					byte[] LightNum = NaviInfo.LaneGuideInfo.LightNum;
					StringBuilder sb = new StringBuilder(nLaneCount);
					char cTemp;
					for (int i = 0; i < nLaneCount; i++) {
						cTemp = (char) LightNum[i];

						if (bLight[i] == 1) // enabled
						{
							cTemp = (char) (cTemp + 'a'); // 'a' ~ 'z' to
															// display
															// enabled arrow
															// type in ASCII
						} else // disabled
						{
							cTemp = (char) (cTemp + '0'); // '0' ~ '9' to
															// display
															// disabled arrow
															// type in ASCII
						}
						sb.append(cTemp);
					}

					m_strTurnLane = sb.toString();

					if(showNextTrun)
					{
						m_nEventFlag |= 0x10;
					}
				}
			}

			// Real Path Pic
			int nRealCrossID = (int) NaviInfo.nRealCrossID;
			int nRealCrossDis = (int) NaviInfo.nRealCrossdDis;
			
			
			// The junction picture needs a crossing id, a non-zero distance and the setting
			// switched on. A new id frees the old picture so that AddEvent decodes the new one.
			if (nRealCrossID != 0 && nRealCrossDis != 0 && m_nRealPic == 1) {
				m_strVRName = NaviInfo.wsRealCrossdName;
				// check if is new animation
				if (m_VRPicID != nRealCrossID) {
					// reset pic
					m_VRPicID = nRealCrossID;
					if (m_bmVRPic != null) {
						m_bmVRPic.recycle();
						m_bmVRPic = null;
					}
				}
				// set start or not
				m_bVRStart = (m_nPrevVRValue != nRealCrossID);
				m_nPrevVRValue = nRealCrossDis;
				m_nVRDist = nRealCrossDis;
				if (m_bVRStart) {
					m_nVRStartDist = m_nVRDist;
				}

				m_nEventFlag |= 0x800;
				m_nEventFlag |= 0x1000;
			}

			// DrawInfo treats the time as minutes and the distance as metres. Either value being
			// positive turns on both destination bits.
			m_nDestTime = (int) NaviInfo.nTimeToTarget;
			m_nDestDist = (int) NaviInfo.nDisToTarget;
			if (m_nDestTime > 0 || m_nDestDist > 0)
			{
				m_nEventFlag |= 0x40;
				m_nEventFlag |= 0x20;
			}

			// Road Lane Info
			String m_str1stRoadLane = strDrawInfo.DrawMapInfo.wsFullName;

			if (NaviPaintHelper.OPEN_1ST_LANE_HINT) {
				m_str1stRoadLane = "新竹科園交流道|新竹科學園區&竹北";
			}

			// A lane hint exists only when the full name contains '|' after its first character.
			boolean bRoadLane = (m_str1stRoadLane != null
					&& !m_str1stRoadLane.equals("") && m_str1stRoadLane
					.indexOf("|") > 0);

			// Show Road Lane Info
			if (bRoadLane && m_nDisplayCheck == 1) {
				m_nEventFlag |= 0x80;

				mStrNowRoadForCaller = m_strNowRoad;
				
				// Get Search String By "|".
				int p1Index = m_str1stRoadLane.indexOf("|");
				// Parsing keeps the text from '|' onward and splits it at '&': "A|B&C&D" gives [B,
				// C, D] and "A|B&C" gives [B, C]. With no '&' the list keeps its previous entries.
				m_str1stRoadLane = m_str1stRoadLane.substring(p1Index,
						m_str1stRoadLane.length());
				// Get Search String By "&"
				String p1 = m_str1stRoadLane;
				int index1 = p1.indexOf("&");
				if (index1 >= 0) {
					String p2 = m_str1stRoadLane.substring(index1 + 1);

					if (p2 != null) {
						if (m_lstRoadLane == null) {
							m_lstRoadLane = new ArrayList<String>();
						} else {
							m_lstRoadLane.clear();
						}
						m_lstRoadLane.add(new String(p1.substring(1, index1)));
						int index2 = p2.indexOf("&");
						if (index2 >= 0) {
							String p3 = p2.substring(index2 + 1);
							while (index2 >= 0 && p3 != null) {
								m_lstRoadLane.add(new String(p2.substring(0,
										index2)));
								p2 = p3.substring(0);
								index2 = p2.indexOf("&");
								if (index2 >= 0) {
									p3 = p2.substring(index2 + 1);
								}
							}

							m_lstRoadLane.add(new String(p2));
						} else {
							m_lstRoadLane.add(new String(p2));
						}
						
						
					}
				}
			}
			
		 //RoadClassInfo
		  int iRoadClass = (int) MapInfo.nRoadClass;			
		  // Road classes 0 to 2 report 1, class 4 reports 2, and any other class reports 3 to
		  // callers of GetCurrentRoadClass.
		  switch ( iRoadClass)
		  {
		  	case 0:
		  	case 1:
		  	case 2:
		  		mCurrentRoadClassForCaller = 1;
		  		break;
		  	case 4:
		  		mCurrentRoadClassForCaller = 2;
		  		break;
		  	default:
		  		mCurrentRoadClassForCaller = 3;
		  		break;
		  };	  
		  
			int NowRoadID = (int) MapInfo.nKWRoadID;
			// On a road change, the old road's timing goes to the upload thread, except for the
			// first road (id 0), while uploads are paused, or when the raw index is 0 or equals
			// the list size. The timer then restarts for the new road.
			if (NowRoadID != m_NowRoad.RoadID) {
				// To Insert Last Road Info
				int rawPathIdx = NaviEngine.GetNowAllRoadIndex();
				int rawSize = NaviEngine.GetRoutingListSize();
				if (m_NowRoad.RoadID != 0) {
					m_NowRoad.LeaveTick = SystemClock.elapsedRealtime();
					if (naviMgr.threadUploadTMC != null
							&& !naviMgr.threadUploadTMC.isPauseUpload() && rawPathIdx != 0 && rawPathIdx != rawSize)
						naviMgr.threadUploadTMC.InsertRoadSpeed(m_NowRoad);
				}
				// Save New Road Info and re-start timer
				m_NowRoad.RoadID = NowRoadID;
				m_NowRoad.EnterTick = SystemClock.elapsedRealtime(); 
				Position pos = LocationEngine.currPos;
				long EnterGPSTime = 0;
    			Location loc = LocationEngine.getLastLoc();
    			// For a position of type 1, the entry time is the fix time plus the time since
    			// that position was updated; otherwise it is the wall clock.
    			if (loc != null && pos.PosType == 1)
    			{    			  
    				 EnterGPSTime = loc.getTime();
    				 m_NowRoad.EnterGPSTime = EnterGPSTime + (System.currentTimeMillis() - pos.Updatetime);
    			}else{
    				m_NowRoad.EnterGPSTime = System.currentTimeMillis();
    			}
			}
		}

		// CMS Setting For Apply
		
		boolean bEnableTMC = (m_nCMSSwitchType == 1);
		
		if (RoutingPathDialog.SupportCCTV() && RoutingPathDialog.SupportCCTVTMC()) {
			// For CCTV
		}
		// The display type and the switch decide which CMS bit is on before the event search. Both
		// bits are cleared again below when no route or distance is left.
		if (m_nCMSDisplayType == 1 && bEnableTMC) {
			m_nEventFlag |= 0x20000;
			m_nEventFlag &= ~0x40000;
		}else if (m_nCMSDisplayType == 2 && bEnableTMC) {
			m_nEventFlag &= ~0x20000;
			m_nEventFlag |= 0x40000;
		} else {
			m_nEventFlag &= ~0x20000;
			m_nEventFlag &= ~0x40000;
		}
		int count = NaviEngine.GetKWRoutingListSize();
		boolean bClearCMS = false;
		// An event stays shown only while the route has roads and updateDistance still finds it at
		// least 1 m ahead.
		if (count > 0) {
			if ((m_nEventFlag & 0x20000) != 0 || (m_nEventFlag & 0x40000) != 0) {
				updateTMCInfo();
				if (m_CMSInfo != null) {
					if (m_CMSInfo.updateDistance()) {
						bClearCMS = false;
					} else {
						bClearCMS = true;
					}
				}
			}

		} else {
			bClearCMS = true;
		}
		if (bClearCMS) {
			m_CMSInfo.clearType();
			m_nEventFlag &= ~0x20000;
			m_nEventFlag &= ~0x40000;
		}

		// TMC IN

		if (NaviPaintHelper.OPEN_CMS) {

			m_nEventFlag |= 0x20000;
			m_CMSInfo
					.changeType(
							2,
							111,
							"羅斯福路二...",
							"道路擁擠,高工局公告颱風即將到來，屆時車輛可以停在高速公路上面，敬請悉知，前方有落石坍方，請注意右方來車並且小心車輛撞擊",
							0, 0, false);
		}

		if (NaviPaintHelper.OPEN_SPEED_LIMIT_HINT) {

			m_nEventFlag |= 0x100;
			m_nCameraDist = 300;
			m_nCameraSpeedLimit = 90;
		}

		if (NaviPaintHelper.OPEN_CMS_LITE) {

			m_nEventFlag |= 0x40000;
			m_CMSInfo
					.changeType(
							0,
							111,
							"羅斯福路二段100號",
							"道路擁擠,高工局公告颱風即將到來，屆時車輛可以停在高速公路上面，敬請悉知，前方有落石坍方，請注意右方來車並且小心車輛撞擊",
							0, 0, false);
		}

		// Detect if Switch to CCTV
		if (((m_nEventFlag & 0x800) != 0 || (m_nEventFlag & 0x20000) != 0)
				&& (m_nLastEventFlag & 0x10000) != 0) {
			// A junction picture or the CMS detail panel replaces CCTV: the CCTV entry is
			// dismissed for good and its bit is cleared.
			if (m_CCTV != null && m_CCTV.FirstAppearTime > 0)
				m_CCTV.FirstAppearTime = -1;
			m_nEventFlag &= ~0x10000;
		}

		// VR优先
		if ((m_nEventFlag & 0x800) != 0)
			m_nEventFlag &= ~0x20000;

	}

	// Traffic-event and congestion-sign handling: finding major events along the route,
	// picking which one to show on the sign, and the related checker flags and string formatting.

	boolean findTurn(int type) {
		boolean isTurn;
		// Way types treated as ordinary turns, the same list UpdateDrawInfo uses when it fills
		// slot 1.
		switch (type) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 29:
			case 30:
				isTurn = true;
				break;
			default:
				isTurn = false;
				break;
		}
		return isTurn;
	}

	// Debug only: attaches a test CMS message to one segment of the routing path.
	public void addFakeCityEvent() {
		PathManager pathMgr = NaviKing.pathManager;
		boolean bAddFakeCityEvent;
		if (DebugHelper.checkOpen()) {
			bAddFakeCityEvent = true;
		} else {
			bAddFakeCityEvent = false;
		}
		// Runs only when DebugHelper.checkOpen() is true. It marks segment 1 of route road 2 as
		// slip-connected and gives it a CMS record; the break leaves only the inner loop.
		if (bAddFakeCityEvent && !bAppendTMC) {
			for (int i = 0; i < pathMgr.getRoutingPath().size(); i++) {
				Path p = pathMgr.getRoutingPath().get(i);
				for (int j = 0; j < p.roadsInfo.aryID_SpeedLimit.size(); j++) {
					PathID_Speed sp = p.roadsInfo.aryID_SpeedLimit.get(j);
					if (i == 2 && j == 1) {
						sp.nConnectSlip = 1;
						String roadName = pathMgr.GetRoutingPathName(i);
						sp.mCityCMS = new DT_CityCMS("33434", roadName, "\u6e2c\u8a66\u8cc7\u8a0a", "1928-23-23", 23443,
								234543L, 23453L, sp.getUID());
						break;
					}
				}
			}
			return;
		}
	}

	// Looks ahead along the route for major events first, then for the nearest
	// traffic event / CMS / accident within 5 km (up to the next highway exit).
	public void updateTMCInfo() {
		// Runs once the current event's 15 s hold has expired. It clears the event, then does the
		// once-per-trip major scan if one was requested, or otherwise looks for the nearest event
		// up to 5 km or to the next exit.
		PathManager pathMgr = NaviKing.pathManager;
		int pathIdx = NaviEngine.GetNowKwRoadIndex();
		int rawPathIdx = NaviEngine.GetNowAllRoadIndex();
		int startIdx = pathIdx;
		int curRawIndex = 0;
		boolean bMajorFound = false;
		// isTimeLimit is true for 15 s after an event is set, so a shown event is not replaced
		// during that time.
		if (!m_CMSInfo.isTimeLimit() && pathMgr != null) {
			m_CMSInfo.clearType();
			m_nEventFlag &= ~0x20000;
			m_nEventFlag &= ~0x40000;
			int PATH_SIZE = pathMgr.getRoutingPathSize();
			// Major events (types 20 and 22) are found by summing distances from the current road.
			// One within 5 km ends the scan with nothing shown. Farther ones are collected and the
			// first is shown, e.g. majors at 7 km and 12 km both go into mMajorList and the 7 km
			// one is displayed.
			if (pathMgr.hasAppendCMSInfo() && (m_MajorCheckerFlag & CHECKER_START_CHECK) > 0
					&& (m_MajorCheckerFlag & CHECKER_HAS_CHECKED) == 0) {
				// This overwrites the checker flag and clears START_CHECK, so the scan does not
				// repeat until the flag is cleared and a check is requested again.
				setMajorHasCheckAtThisTrip("CheckMajorOk");
				mMajorList.clear();
				int majorDist = 0;
				for (int mPathIdx = pathIdx; mPathIdx < PATH_SIZE; mPathIdx++) {
					Path path = pathMgr.getRoutingPath().get(mPathIdx);
					for (PathID_Speed rawPathItem : path.roadsInfo.aryID_SpeedLimit) {
						majorDist += rawPathItem.nDistance;
						if (rawPathItem.mCityEvent == null) {
							continue;
						}
						if (!TMC2Info.isMajorType(rawPathItem.mCityEvent.getType())) {
							continue;
						}
						bMajorFound = true;
						if (majorDist <= 5000) {
							break;
						}
						if (mMajorList.size() == 0) {
							setCMS(rawPathItem, true);
						}
						mMajorList.add(rawPathItem.mCityEvent);
					}
					if (bMajorFound && majorDist <= 5000) {
						bMajorFound = false;
						break;
					}
				}
			}
			// The nearest-event search runs when no far major event was found, the major check has
			// already been done, and the road index is still inside the route.
			if (!bMajorFound && (m_MajorCheckerFlag & CHECKER_HAS_CHECKED) != 0 && !bMajorFound && pathIdx < PATH_SIZE) {
				double distance = 0.0;
				mMajorList.clear();
				Path curPath = pathMgr.getRoutingPath().get(pathIdx);
				PathID_Speed foundRawPath = null;
				if (DebugHelper.checkOpen()) {
					Log.i("CheckCMS", "Start to check CMS...");
					Log.i("CheckCMS", "PathIdx SubPath Count=" + curPath.roadsInfo.aryID_SpeedLimit.size());
					Log.i("CheckCMS",
							new StringBuilder("*CurrentRoadIdx=").append(pathIdx).append(" RawID=").append(rawPathIdx)
							.append(" roadState=").append(curPath.roadState).append(" ConnectSlip=")
							.append(curPath.nConnectSlip).toString());
				}
				boolean bCurOnHighway;
				// Road states 1, 2 and 20 count as highway.
				if (curPath.roadState != 1 && curPath.roadState != 20 && curPath.roadState != 2) {
					bCurOnHighway = false;
				} else {
					bCurOnHighway = true;
				}
				if (DebugHelper.checkOpen()) {
					Log.i("CheckCMS", new StringBuilder("*CurrentOnHighway:").append(bCurOnHighway).toString());
				}
				// Walk forward until a road with an exit slip is found
				while (curPath != null && curPath.roadsInfo != null) {
					// On the starting road the search begins one segment past the car: raw index +
					// 1 - the road's first raw index, e.g. 57 + 1 - 50 = 8.
					if (pathIdx == startIdx) {
						curRawIndex = rawPathIdx + 1 - curPath.roadsInfo.RawRoadIdx;
					} else {
						curRawIndex = 0;
					}
					if (DebugHelper.checkOpen()) {
						Log.i("CheckCMS", new StringBuilder("**Find rawIndex from:").append(curRawIndex).toString());
					}
					// States 0 and 3 stop the walk with curPath still set, so that road is scanned
					// below.
					if (curPath.roadState == 0 || curPath.roadState == 3) {
						break;
					}
					// On a highway road flagged as having an exit, segment distances are summed up
					// to the segment with the exit bit. The scan start then moves to the segment
					// after it, when there is one.
					if ((curPath.nConnectSlip & 1) != 0 && (curPath.roadState == 1 || curPath.roadState == 2)) {
						if (DebugHelper.checkOpen()) {
							Log.i("CheckCMS", "\u76ee\u524d\u9053\u8def\u6709\u51fa\u53e3,\u958b\u59cb\u5c0b\u627e...");
						}
						ArrayList<PathID_Speed> mRawSet = curPath.roadsInfo.aryID_SpeedLimit;
						boolean slipfound = false;
						int idx = curRawIndex;
						while (idx >= 0 && idx < mRawSet.size()) {
							distance += mRawSet.get(idx).nDistance;
							if ((mRawSet.get(idx).nConnectSlip & 1) == 0) {
								idx++;
								continue;
							}
							if (idx < mRawSet.size() - 1) {
								curRawIndex = idx + 1;
							}
							slipfound = true;
							break;
						}
						if (slipfound) {
							if (DebugHelper.checkOpen()) {
								Log.i("CheckCMS",
										new StringBuilder("FoundSlip at:").append(pathIdx).append(",RawID=")
										.append(rawPathIdx).toString());
							}
							break;
						}
					}
					// No exit found: move on to the next road, or end with curPath null at the
					// last road.
					curPath = null;
					curRawIndex = 0;
					if (pathIdx >= pathMgr.getRoutingPathSize()) {
						break;
					}
					if (pathIdx < pathMgr.getRoutingPathSize() - 1) {
						pathIdx++;
						curPath = pathMgr.getRoutingPath().get(pathIdx);
						if (DebugHelper.checkOpen()) {
							Log.i("CheckCMS",
									"\u9084\u6c92\u627e\u5230\u51fa\u53e3,\u4e26\u4e14\u73fe\u5728\u9084\u662f\u9ad8\u901f\u516c\u8def\u72c0\u614b..\u7e7c\u7e8c\u5f80\u4e0b\u627e...");
						}
						continue;
					}
					curPath = null;
				}
				// Scans this road from the start index for segments carrying an event, CMS or
				// accident whose road id has not already been shown.
				if (curPath != null && curPath.roadsInfo != null && curPath.roadsInfo.aryID_SpeedLimit != null) {
					ArrayList<PathID_Speed> ary = curPath.roadsInfo.aryID_SpeedLimit;
					boolean bfindSlip;
					if (curPath.roadState != 1 && curPath.roadState != 2 && curPath.roadState != 20) {
						bfindSlip = false;
					} else {
						bfindSlip = true;
					}
					boolean bFound = false;
					int i;
					for (i = curRawIndex; i >= 0 && i < ary.size(); i++) {
						PathID_Speed ps = ary.get(i);
						distance += ps.nDistance;
						if (m_CMSInfo != null && !m_CMSInfo.isSameRoadId(ps.UID)
								&& (ps.mCityEvent != null || ps.mCityCMS != null || ps.mAccident != null)) {
							// A CMS entry takes precedence over events and accidents
							if (foundRawPath != null) {
								// The first hit is kept. A later segment with an event or accident
								// replaces it only while the held segment has no CMS record.
								if (ps.mCityEvent != null && foundRawPath.mCityCMS == null
										|| ps.mAccident != null && foundRawPath.mCityCMS == null) {
									foundRawPath = ps;
								}
							} else {
								foundRawPath = ps;
							}
						}
						// On highway roads the scan stops at the exit segment.
						if (bfindSlip && (ps.nConnectSlip & 1) != 0) {
							break;
						}
					}
					// Stopping at the exit, going past 5 km, or bFound being set ends the search
					// here.
					if (bfindSlip && i < ary.size()) {
						curPath = null;
					} else if (distance > 5000.0) {
						curPath = null;
					} else if (bFound) {
						curPath = null;
					}
				}
				// Otherwise the following roads are scanned until 5 km is passed: at an exit
				// segment while in exit mode, or at any segment when not. Exit mode switches on
				// when a highway road follows a highway start.
				if (curPath != null && pathIdx + 1 < pathMgr.getRoutingPathSize()) {
					pathIdx++;
					Path nextPath = pathMgr.getRoutingPath().get(pathIdx);
					boolean bfindSlip;
					if (nextPath.roadState != 1 && nextPath.roadState != 2 && nextPath.roadState != 20) {
						bfindSlip = false;
					} else {
						bfindSlip = true;
					}
					boolean bLeave = false;
					while (nextPath != null && nextPath.roadsInfo != null && nextPath.roadsInfo.aryID_SpeedLimit != null) {
						ArrayList<PathID_Speed> ary = nextPath.roadsInfo.aryID_SpeedLimit;
						int i;
						for (i = 0; i < ary.size(); i++) {
							PathID_Speed ps = ary.get(i);
							distance += ps.nDistance;
							if (ps.nConnectSlip != 0 && distance > 5000.0) {
								bLeave = true;
								break;
							}
							if (!bfindSlip && distance > 5000.0) {
								bLeave = true;
								break;
							}
							if (m_CMSInfo != null && !m_CMSInfo.isSameRoadId(ps.UID)
									&& (ps.mCityEvent != null || ps.mCityCMS != null || ps.mAccident != null)) {
								if (foundRawPath != null) {
									if (ps.mCityEvent != null && foundRawPath.mCityCMS == null
											|| ps.mAccident != null && foundRawPath.mCityCMS == null) {
										foundRawPath = ps;
									}
								} else {
									foundRawPath = ps;
								}
							}
						}
						if (bLeave || i < ary.size() || !bfindSlip && distance > 5000.0) {
							break;
						}
						if (pathIdx < pathMgr.getRoutingPathSize() - 1) {
							pathIdx++;
							nextPath = pathMgr.getRoutingPath().get(pathIdx);
							distance += nextPath.distance;
							if (bCurOnHighway && (nextPath.roadState == 1 || nextPath.roadState == 2)) {
								bfindSlip = true;
							}
							continue;
						}
						nextPath = null;
					}
					// The chosen segment is shown as a regular, non-major event.
					if (foundRawPath != null) {
						setCMS(foundRawPath, false);
					}
					return;
				}
				return;
			}
		}
	}

	/**
	 * Skips segments already shown. Otherwise each record present calls changeType in the order
	 * event, CMS, accident, so the last one present is what stays displayed, and any hit plays the
	 * warning sound. Returns whether anything was set.
	 */
	public boolean setCMS(PathID_Speed rawInfo, boolean bMajorType) {
		boolean found = false;
		if (!m_CMSInfo.isSameRoadId(rawInfo.UID)) {
			String roadName;
			if (rawInfo.mCityEvent != null) {
				// The event type comes from its name through the type table; an unknown name gives
				// -1, the TYPE_CLEAR value.
				int type = TMC2Info.GetTypeByString(rawInfo.mCityEvent.getType());
				// When a record has no road name, UICMSList.GetRoadNameWithInit builds one from
				// the road id, city id and coordinates.
				if (rawInfo.mCityEvent.getRoadName().length() > 0) {
					roadName = rawInfo.mCityEvent.getRoadName();
				} else {
					roadName = UICMSList.GetRoadNameWithInit(rawInfo.mCityEvent.getRoadID(),
							rawInfo.mCityEvent.getCityID(), rawInfo.mCityEvent.getX(), rawInfo.mCityEvent.getY());
				}
				m_CMSInfo.changeType(type, rawInfo.UID, roadName, rawInfo.mCityEvent.getContent(),
						rawInfo.mCityEvent.getY(), rawInfo.mCityEvent.getX(), bMajorType);
				found = true;
			}
			if (rawInfo.mCityCMS != null) {
				if (rawInfo.mCityCMS.getLocation() != null && rawInfo.mCityCMS.getLocation().length() > 0) {
					roadName = rawInfo.mCityCMS.getLocation();
				} else {
					roadName = UICMSList.GetRoadNameWithInit(rawInfo.mCityCMS.getRoadId(), rawInfo.mCityCMS.getCityId(),
							rawInfo.mCityCMS.getX(), rawInfo.mCityCMS.getY());
				}
				Log.i("NaviPaint", "FoundExit CMSDataId:" + rawInfo.mCityCMS.getRoadId());
				m_CMSInfo.changeType(0, rawInfo.UID, roadName, rawInfo.mCityCMS.getContent(), rawInfo.mCityCMS.getY(),
						rawInfo.mCityCMS.getX(), bMajorType);
				found = true;
			}
			if (rawInfo.mAccident != null) {
				if (rawInfo.mAccident.getRoadName().length() > 0) {
					roadName = rawInfo.mAccident.getRoadName();
				} else {
					roadName = UICMSList.GetRoadNameWithInit(rawInfo.mAccident.getRoadID(),
							rawInfo.mAccident.getCityID(), rawInfo.mAccident.getX(), rawInfo.mAccident.getY());
				}
				m_CMSInfo.changeType(10, rawInfo.UID, roadName, rawInfo.mAccident.getContent(),
						rawInfo.mAccident.getY(), rawInfo.mAccident.getX(), bMajorType);
				found = true;
			}
			if (found) {
				PlayWarnSound();
			}
		}
		return found;
	}

	/**
	 * Only the START_CHECK bit changes here; HAS_CHECKED is left as it is.
	 */
	public static void CheckMajorTrafficEvent(boolean bCheck, String fromStr) {
		if (bCheck) {
			m_MajorCheckerFlag |= CHECKER_START_CHECK;
		} else {
			m_MajorCheckerFlag &= ~CHECKER_START_CHECK;
		}
	}

	/**
	 * Resets to CHECKER_CLEAR, dropping both bits, so a later request can run the scan again.
	 */
	public static void ClearMajorFlag(String fromStr) {
		m_MajorCheckerFlag = CHECKER_CLEAR;
	}

	public static int GetMajorFlag() {
		return m_MajorCheckerFlag;
	}

	public static void setMajorHasCheckAtThisTrip(String fromStr) {
		m_MajorCheckerFlag = CHECKER_HAS_CHECKED;
	}

	/**
	 * Clears the flag and requests a check again, so the next updateTMCInfo after the hold repeats
	 * the major scan.
	 */
	public static void SetMajorSimiulateAgain(String fromStr) {
		ClearMajorFlag("simulate");
		CheckMajorTrafficEvent(true, "simulate");
	}

	// Formats two values as "HH:MM" with zero padding
	public static String formatString(int _value1, int _value2) {
		// Values below 10 get a leading zero: (7, 5) gives "07:05" and (12, 30) gives "12:30".
		// Larger values print all their digits.
		String values1 = String.valueOf(_value1 < 10 ? ("0" + _value1) : Integer.valueOf(_value1));
		String values2 = String.valueOf(_value2 < 10 ? ("0" + _value2) : Integer.valueOf(_value2));
		return new StringBuilder(String.valueOf(values1)).append(":").append(values2).toString();
	}
		     
	/**
	 * These have the same bit values as the EVENT_ constants; for example INFO_CMS_DETAIL equals
	 * EVENT_CMS and INFO_LANEBEGIN equals EVENT_CMS_LITE, so DrawInfo tests the same mask.
	 * INFO_STOP_CAUSE is the over-limit bit 0x200.
	 */
	final static int INFO_SPEED        = 0x01;    // 速度
	final static int INFO_ROAD_GUIDE   = 0x02;    // 道路指引
	final static int INFO_NEXT_DIST    = 0x04;
	final static int INFO_NEXT_ROAD    = 0x08;
	final static int INFO_ARRIVE_TIME  = 0x40;
	final static int INFO_ROAD_LANE    = 0x80;
	final static int INFO_SPEED_CAMERA = 0x100;
	final static int INFO_STOP_CAUSE   = 0x200;
	final static int INFO_VRPIC        = 0x800;  // Virtual Reality 實景圖片
	final static int INFO_SLIP         = 0x2000;
	final static int INFO_REST         = 0x4000; // 休息資訊
	final static int INFO_TOLL         = 0x8000;
	final static int INFO_CCTV         = 0x10000; // 即時影像
	final static int INFO_CMS_DETAIL   = 0x20000;
	final static int INFO_LANEBEGIN    = 0x40000;

	/**
	 * One row of the facility strip: label, distance in metres, icon and colour multiplier.
	 */
	public class FacilityInfo
	{
		public String ShowInfo;
		public int nDist;
		public Bitmap pIcon;
		public int pColor;

		public FacilityInfo(String Info, int Dist, Bitmap Icon, int color)
		{
			ShowInfo = Info;
			nDist = Dist;
			pIcon = Icon;
			pColor = color;
		}
	}
	
	/**
	 * Paints the layer in a fixed order: info panel, road and region, speed and heading, top
	 * panel, one large item (junction picture, CMS detail or CCTV), camera or lite CMS box,
	 * facility strip, lane arrows, then map offsets and the lane panel. Returns false when the
	 * junction picture or CCTV took the map area. Draws nothing and returns true when navigation
	 * status is not 0.
	 */
	public boolean DrawInfo(Canvas canvas)
	{
		if(NaviPaintHelper.OPEN_LOG) Log.i("NaviPaint", "DrawInfo()");
		
		if(naviMgr.g_NaviStatus != 0)
			return true;
		Rect rcText = new Rect();
		// Formats with exactly one decimal place, e.g. 12345 m / 1000 becomes 12.3, using the
		// locale's separator.
		NumberFormat nf = NumberFormat.getInstance();
		boolean nRet = true;
		nf.setMaximumFractionDigits(1);
		nf.setMinimumFractionDigits(1);

		tpa.setARGB(255,255,255,255);
		tpa.setAntiAlias(true);
		// The info panel is drawn at the canvas bottom, and ptInfo.x is the base x for the speed
		// digits.
		Point ptInfo = new Point(0, canvas.getHeight() - m_bmInfoPanel.getHeight());
		canvas.drawBitmap(m_bmInfoPanel, ptInfo.x, ptInfo.y, tpa);
		
		if (m_strNowRoad != null && m_strNowRoad.length() > 0)
		{
			int m_nSMode = NaviKing.getOrientation();			
			
			int kiloWidth = 0;			
			// In portrait the mileage is right-aligned just left of the region text; otherwise it
			// starts at the left edge of the road rect.
			if(m_Kilo != -1)
			{
				tpa.setColor(m_nKiloColor);
				String strToDraw = ((int)m_Kilo) + "k";
				
				if(m_nSMode == Configuration.ORIENTATION_PORTRAIT)
				{
					tpa.setTextSize(m_nFontM);
					int offset = ScreenWidth-getTextWidth(tpa,m_strNowRegion == null ? "" : m_strNowRegion)-(ScreenWidth-m_ptNowRegion.x);
					tpa.setTextSize(m_nFontL);
					tpa.setTextAlign(Align.RIGHT);
					canvas.drawText(strToDraw, offset, m_rcNowRoad.top, tpa);
				}
				else
				{
					tpa.setTextAlign(Align.LEFT);
					tpa.setTextSize(m_nFontL);
					canvas.drawText(strToDraw, m_rcNowRoad.left, m_ptNowRegion.y, tpa);
				}
				tpa.setColor(m_nTextColor);
				
				kiloWidth = getTextWidth(tpa, strToDraw);
			}
			
			tpa.setTextSize(m_nFontL);
			tpa.setTextAlign(Align.LEFT);
			
			// In landscape the road name keeps its full width; other modes subtract the mileage
			// width.
			if(m_nSMode == Configuration.ORIENTATION_LANDSCAPE)
				kiloWidth = 0;
			
			String strToDraw;
			// The door plate is appended to the road name, and the result is cut with an ellipsis
			// to the road rect width minus the mileage width.
			if (m_strCurDoorPlate != null && m_strCurDoorPlate.length() > 0)
			{
				strToDraw = TextUtils.ellipsize(m_strNowRoad + m_strCurDoorPlate, tpa, m_rcNowRoad.width() - kiloWidth, TextUtils.TruncateAt.END).toString();
			}
			else
				strToDraw = TextUtils.ellipsize(m_strNowRoad, tpa, m_rcNowRoad.width() - kiloWidth, TextUtils.TruncateAt.END).toString();
			
			canvas.drawText(strToDraw, m_rcNowRoad.left, m_rcNowRoad.top, tpa);

		}
		
		if (m_strNowRegion != null && m_strNowRegion.length() > 0)
		{
			tpa.setTextSize(m_nFontM);
			tpa.setTextAlign(Align.RIGHT);
			canvas.drawText(m_strNowRegion, m_ptNowRegion.x, m_ptNowRegion.y, tpa);
		}

		// Speed
		if((m_nEventFlag & INFO_SPEED) != 0)
		{																						
			int Speed = 0;
			// The heading arrow is drawn in simulation, with a GPS fix or in tunnel mode.
			// Otherwise the not-ready icon is drawn and the speed stays 0.
			if(naviMgr.g_GuideMode == NaviManager.SIMULATOR || LocationEngine.getgpsok() > 0 || LocationEngine.g_InTunnelMode)
			{																			 	
				if(naviMgr.g_GuideMode == NaviManager.SIMULATOR || LocationEngine.g_InTunnelMode)
					Speed = nSpeed;
				else
					Speed = nSpeed;
				
				// With both anchor and bias at the GPS point, the matrix rotates about that point:
				// at nDegree 90, a tip 24 pixels above it moves to 24 pixels to its right.
				MakeMatrix2x3(mt, 1, m_ptGPSNotReady.x, m_ptGPSNotReady.y, nDegree, m_ptGPSNotReady.x, m_ptGPSNotReady.y);

				int j = 0;
				float[] pts = new float[8];
				for (int i = 0; i < 4; i++)
				{
					pts[j++] = mt.m11 * m_ptDirection[i].x + mt.m21 * m_ptDirection[i].y + mt.m31;
					pts[j++] = mt.m12 * m_ptDirection[i].x + mt.m22 * m_ptDirection[i].y + mt.m32;
				}
				
				tpa.setStyle(Paint.Style.FILL);
				tpa.setColor(m_nDegreeColor);
				android.graphics.Path path=new android.graphics.Path();
				
				path.moveTo(pts[0], pts[1]);
				for(int i = 2; i<8; i += 2)
					path.lineTo(pts[i], pts[i+1]);					
				path.close();
				canvas.drawPath(path, tpa);
				tpa.setColor(m_nTextColor);
			}
			else
			{
				canvas.drawBitmap(m_bmGPSNotReady, m_ptGPSNotReady.x - (m_bmGPSNotReady.getWidth() >> 1), m_ptGPSNotReady.y - (m_bmGPSNotReady.getHeight() >> 1), tpa);
			}
			
			// Three fixed digit slots, with leading zeros drawn as the blank image: 85 draws
			// blank, 8, 5. Speeds of 1000 or more show only their last three digits.
			int x = ptInfo.x + m_ptSpeed.x;
	    	int y = m_ptSpeed.y;
			Bitmap[] bmDigit;
			if((m_nEventFlag & INFO_STOP_CAUSE) != 0)
				bmDigit = m_arybmDigitAlert;
			else
				bmDigit = m_arybmDigit;
	    	if(Speed>99)
            {
				int i = (Speed / 100) % 10;
				canvas.drawBitmap(bmDigit[i], x, y, tpa);
            }
            else
            {
            	canvas.drawBitmap(bmDigit[10], x, y, tpa);
            }
	    	x += bmDigit[0].getWidth();
	    	if(Speed>9)
			{
	    		int i = (Speed / 10) % 10;
				canvas.drawBitmap(bmDigit[i], x, y, tpa);
			}
			else
			{
				canvas.drawBitmap(bmDigit[10], x, y, tpa);
			}
	    	x += bmDigit[0].getWidth();
			int i = Speed % 10;
			canvas.drawBitmap(bmDigit[i], x, y, tpa);
    
		}
		
		if((m_nEventFlag & INFO_ROAD_GUIDE) != 0)
		{
			if((m_nEventFlag & INFO_NEXT_ROAD) != 0)
			{
				// The tall panel is used when a second road name exists, the road count is at
				// least 1 and the first guide road is shown.
				bEnableLargeNextRoadBg = (((m_pstrNextRoad != null) && (m_pstrNextRoad[1] != null) && (m_nNextRoadCount >= 1)) && bShowFirstGuideRoad)?true:false;				
				if(mapView.isClicked(21))
				{
					if (bEnableLargeNextRoadBg) {																	
						canvas.drawBitmap(loadTopPanelInfoBgOn(false), 0, 0, tpa);
					}
					else
					{
						canvas.drawBitmap(loadTopPanelInfoBgOn(true), 0, 0, tpa);
					}																	
				}
				else
				{
					if (bEnableLargeNextRoadBg) {
						canvas.drawBitmap(m_bmNextRoadTurnBg, 0, 0, tpa);
					}
					else
					{
						canvas.drawBitmap(m_bmNextRoadTurnShortBg, 0, 0, tpa);												
					}
				}

				// The turn icon is decoded again only when its resource id changes or the bitmap
				// is missing.
				int iconId = PathManager.GetPanelTurnIconID(m_pnNextTurn[0]);
				if (m_NextRoadTurnbmID[0] != iconId || m_bmNextRoadTurn[0] == null)
				{
					if (m_bmNextRoadTurn[0] != null)
					{
						m_bmNextRoadTurn[0].recycle();
						m_bmNextRoadTurn[0] = null;
					}
					
					try {
						m_NextRoadTurnbmID[0] = iconId;
						m_bmNextRoadTurn[0] = NaviKingUtils.readBitmap(context.getResources(), m_NextRoadTurnbmID[0], bmOpt);
					}
					catch (OutOfMemoryError e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				if(m_bmNextRoadTurn[0] != null)
				{													
					int mTurnFilterColor = m_pNextRoadColor[0];

					// The filter multiplies colours by the speed colour and adds 1 to blue; -1
					// leaves the icon colours unchanged.
					ColorFilter filter = new LightingColorFilter(mTurnFilterColor, 1);

					tpa.setColorFilter(filter);
					canvas.drawBitmap(m_bmNextRoadTurn[0], m_ptNextRoadTurn.x, m_ptNextRoadTurn.y, tpa);
					tpa.setColorFilter(null);												
				}
			}
			
			// Under 1000 m the distance shows whole metres, under 100 km one decimal of a
			// kilometre, and otherwise whole kilometres: 850 gives 850 m, 12345 gives 12.3 km and
			// 123456 gives 123 km.
			if ((m_nEventFlag & INFO_NEXT_DIST) > 0 && m_pnNextDist[0] > 0)
			{
				tpa.setTextAlign(Align.LEFT);
				if (m_pnNextDist[0] < 1000)
				{
					tpa.setTextSize(m_nFontXXXL);
					String strToDraw;
					tpa.setTextAlign(Align.RIGHT);
					strToDraw = Integer.toString(m_pnNextDist[0]);
					canvas.drawText(strToDraw,	m_ptNextDist.x, m_ptNextDist.y, tpa);
					tpa.setARGB(255,255,255,255);
					tpa.setTextSize(m_nFontL);
					tpa.setTextAlign(Align.LEFT);
					canvas.drawText("m", m_ptNextDistUnit_m.x, m_ptNextDistUnit_m.y, tpa);
				}
				else
				{
					tpa.setTextSize(m_nFontXXXL);
					String strToDraw;
					if (m_pnNextDist[0] < 100000)
						strToDraw = nf.format((double)m_pnNextDist[0] / 1000);
					else
						strToDraw = Integer.toString(m_pnNextDist[0] / 1000);
					
					tpa.setTextAlign(Align.RIGHT);
					canvas.drawText(strToDraw, m_ptNextDist_km.x, m_ptNextDist_km.y, tpa);//兩個數字置中對齊				
					tpa.setARGB(255,255,255,255);
					tpa.setTextSize(m_nFontL);
					tpa.setTextAlign(Align.LEFT);
					canvas.drawText("km", m_ptNextDistUnit_km.x, m_ptNextDistUnit_km.y, tpa);	
				}
			}

			if(m_pstrNextRoad[0].length() > 0)
			{
				tpa.setARGB(255,255,255,255);
				tpa.setTextSize(m_nFontXXL);
				tpa.setAntiAlias(true);
				tpa.setTextAlign(Align.LEFT);
				String strToDraw = TextUtils.ellipsize(m_pstrNextRoad[0], tpa, m_rcNextRoad.width(), TextUtils.TruncateAt.END).toString();
				canvas.drawText(strToDraw, m_rcNextRoad.left, m_rcNextRoad.bottom, tpa);
			}
			// The destination panel uses its pressed variant while control 25 is held, and it
			// shares its width with the speed camera box.
			if((m_nEventFlag & INFO_ARRIVE_TIME) > 0)  {//有目的地才會顯示
				if (null == m_strNaviArriveInfos) {
					m_strNaviArriveInfos = new String[]{context.getString(R.string.navi_arrive_time),
							context.getString(R.string.navi_remain_time),
							context.getString(R.string.navi_remain_distance)};
				}
				if(mapView.isClicked(25))
					canvas.drawBitmap(loadNextRoadInfoBmp(), m_ptNextRoadInfo.x, m_ptNextRoadInfo.y, tpa);
				else
					canvas.drawBitmap(m_bmNextRoadInfo, m_ptNextRoadInfo.x, m_ptNextRoadInfo.y, tpa);
				
				int topPanelArriveWidth = m_bmSpeedCamera.getWidth();		//目的地資訊和SpeedCamera共用
				tpa.setARGB(255,255,255,255);
				tpa.setTextAlign(Align.CENTER);
				tpa.setTextSize(m_nFontM);
				
				Paint.FontMetrics fm = tpa.getFontMetrics();
				String strToDraw = m_strNaviArriveInfos[m_nDestInfoType];
				// The label's baseline sits one ascent above the value's baseline, which places
				// the label directly above the value.
				canvas.drawText(strToDraw, m_ptNextRoadInfo.x + topPanelArriveWidth/2 , m_ptDestTime.y - Math.abs(fm.ascent), tpa);				
				int _offset = 3;
				// Type 0 adds the remaining minutes to the current time, so 14:50 plus 25 minutes
				// shows 15:15. Type 1 splits the minutes, so 135 shows 02:15. Type 2 centres the
				// number and its unit, e.g. 850 m or 12.3 km.
				if (m_nDestInfoType == 0) {
					long tmmillian = System.currentTimeMillis() + (m_nDestTime*60*1000);
					m_tmDestTime.set(tmmillian);
					
					strToDraw = formatString(m_tmDestTime.hour, m_tmDestTime.minute);
		            m_ptDestTime.x	= m_ptNextRoadInfo.x + topPanelArriveWidth/2;
		            tpa.setTextAlign(Align.CENTER);
		            canvas.drawText(strToDraw, m_ptDestTime.x, m_ptDestTime.y+_offset, tpa);
		        } else if (m_nDestInfoType == 1) {
		        	long tmmillian = (long) m_nDestTime;
		        	strToDraw = formatString((int)(tmmillian/60), (int)(tmmillian%60));
					m_ptDestTime.x	= m_ptNextRoadInfo.x + topPanelArriveWidth/2;
		            tpa.setTextAlign(Align.CENTER);
		            canvas.drawText(strToDraw, m_ptDestTime.x, m_ptDestTime.y+_offset, tpa);
				} else if (m_nDestInfoType == 2) {
					tpa.setTextSize(m_nFontM);
					tpa.setTextAlign(Align.LEFT);
					      if (m_nDestDist < 1000)
					      	 strToDraw = "m";
					      else
					      	 strToDraw = "km";
					             
					float fS = tpa.measureText(strToDraw);
					       
					if (m_nDestDist < 1000)
						strToDraw = Integer.toString(m_nDestDist);
					else if (m_nDestDist < 100000)
						strToDraw = nf.format((double)m_nDestDist / 1000 );
					else
						strToDraw = Integer.toString(m_nDestDist / 1000);
					tpa.setTextSize(m_nFontM);
					float fL = tpa.measureText(strToDraw);
					int fTW = (int)(fL + fS);
					m_ptDestTime.x = m_ptNextRoadInfo.x + ((topPanelArriveWidth-fTW)/2);
					canvas.drawText(strToDraw, m_ptDestTime.x, m_ptDestTime.y+_offset, tpa);
					
					if (m_nDestDist < 1000 )
						strToDraw = "m";
					else
						strToDraw = "km";
					tpa.setTextSize(m_nFontM);
					tpa.setTextAlign(Align.LEFT);
					canvas.drawText(strToDraw, m_ptDestTime.x + fL, m_ptDestTime.y+_offset, tpa);
				}				

			}
		}

		// The big junction picture is skipped while a major event is set. In landscape the car is
		// centred in the space right of the picture, e.g. (400 + 200) - 400 = 200 for a picture
		// ending at x 400 in an 800-wide buffer.
		if ((m_nEventFlag & INFO_VRPIC) > 0 && (m_nVRDist <= 300)&&!m_CMSInfo.isMajorEvent())
		{
			nRet = false;
			canvas.drawBitmap(m_bmVRPic, new Rect(0,0,m_bmVRPic.getWidth(),m_bmVRPic.getHeight()), m_rcVRPic, tpa);			
	            if (m_nScreenMode == Configuration.ORIENTATION_PORTRAIT) {
	                m_nOffsetValue = 0;
	            } else {
	            // 計算方式：
	            //	   (電子眼右邊畫到哪裡 + (空白區) / 2 ) - (NaviEngine.mBufferWidth / 2) <-- 車頭會置中
	                m_nOffsetValue = (m_rcVRPic.right + ( (NaviEngine.mBufferWidth-m_rcVRPic.right) >> 1)  ) - (NaviEngine.mBufferWidth>>1);
	            } 
		}
		else if((m_nEventFlag & INFO_CMS_DETAIL) != 0)
		{
			// CMS detail panel above the info panel: icon, distance, road name, divider, wrapped
			// message, and the detour and ignore buttons.
			canvas.drawBitmap(m_bmCMSLargeBg, m_CMSInfo.m_ptDetailBG.x,m_CMSInfo.m_ptDetailBG.y,tpa);
			canvas.drawBitmap(m_CMSInfo.m_bmIcon,
							  m_CMSInfo.m_ptDetailIcon.x,m_CMSInfo.m_ptDetailIcon.y,tpa);
			
			tpa.setARGB(255,255,255,255);
			tpa.setTextSize(m_nFontXXL);
			tpa.setTextAlign(Align.LEFT);
			String strToDraw = new StringBuilder().append(m_CMSInfo.m_nDist).append("km").toString();
			// Under 1 km the distance is shown in metres, e.g. 0.35 km becomes 350m.
			if(m_CMSInfo.m_nDist < 1){
				strToDraw = new StringBuilder().append((int)(m_CMSInfo.m_nDist*1000)).append("m").toString();
			}
			// The font shrinks in steps of 5 until the distance fits the title width, stopping
			// once the size drops below 0.
			float len = tpa.measureText(strToDraw);
			while( len > m_CMSTitleWidth){
				tpa.setTextSize(tpa.getTextSize()-5);
				len = tpa.measureText(strToDraw);
				if(tpa.getTextSize()<0){
					break;
				}
			}
            canvas.drawText(strToDraw,m_CMSInfo.m_ptDist.x, m_CMSInfo.m_ptDist.y, tpa);
			//title
			tpa.setTextSize(m_nFontM);
			tpa.setTextAlign(Align.LEFT);
			// The road name is drawn whenever m_nTitle is not null, ellipsized to the title width.
			if(m_CMSInfo.m_nTitle!=null){
				String drawRoadName=TextUtils.ellipsize(m_CMSInfo.m_nRoadName, tpa, m_CMSTitleWidth, TextUtils.TruncateAt.END).toString();
				canvas.drawText(drawRoadName,m_CMSInfo.m_ptDetailTitle.x,m_CMSInfo.m_ptDetailTitle.y, tpa);
			}

			int contextW = (m_bmCMSLargeBg.getWidth()-getBmpInfo(context,R.drawable.traffic_detour_no_off).x*2-m_CMSBtnGapOffset_X*2);
			int contextH = m_bmCMSLargeBg.getHeight()/2;
			
			// draw divider
			Rect rectSrc = new Rect(0, 0, m_bmLine.getWidth(), m_bmLine.getHeight());
			canvas.drawBitmap(m_bmLine, rectSrc, m_CMSInfo.m_rcDivLine, tpa);
			
			// draw text
			tpa.setTextSize(m_nFontM);
			// The message is ellipsized to the row budget, wrapped by StaticLayout to the text
			// width, and drawn through a temporary bitmap half the panel height, which clips lines
			// beyond that height.
			Bitmap bmp = Bitmap.createBitmap(contextW,contextH,Bitmap.Config.ARGB_4444);
			Canvas c = new Canvas(bmp);
			tpa.setTextAlign(Align.LEFT);
			String drawMessage=TextUtils.ellipsize(m_CMSInfo.m_nMessage, tpa, m_CMSMessageWidth, TextUtils.TruncateAt.END).toString();
			StaticLayout stLayout = new StaticLayout(drawMessage,tpa,contextW,Layout.Alignment.ALIGN_NORMAL,1.0f,0.0f,false);
			stLayout.draw(c);
            canvas.drawBitmap(bmp,m_CMSInfo.m_ptDetailMessage.x,m_CMSInfo.m_ptDetailMessage.y,tpa);
            bmp.recycle();
			
			// draw cms large button	
			Point ptBtn = new Point(m_CMSBtnGapOffset_X+0, m_CMSInfo.m_ptDetailBG.y + ((m_bmCMSLargeBg.getHeight() - m_bmpDetourOn.getHeight()) >> 1));
			// CMS notices and accident-prone spots get a dimmed detour button, matching
			// SetCMSDetour, which ignores those types.
			if (m_CMSInfo.isCMS() || m_CMSInfo.isAccident()) {
				tpa.setAlpha(80);
				canvas.drawBitmap(m_bmpDetourOff, ptBtn.x, ptBtn.y, tpa);
				tpa.setAlpha(255);
			} else {
				if (mapView.bMouseDown && mapView.nMapAction == MAP_CLICK_CARNAV_CMS_DETOUR) {
					canvas.drawBitmap(m_bmpDetourOn, ptBtn.x, ptBtn.y, tpa);
				} else {
					canvas.drawBitmap(m_bmpDetourOff, ptBtn.x, ptBtn.y, tpa);
				}
				
			}
            // The ignore button sits at the panel's right edge, inset by the gap.
            ptBtn.x = m_bmCMSLargeBg.getWidth() - m_bmpIgnoreOff.getWidth() - m_CMSBtnGapOffset_X;
			if (mapView.bMouseDown && mapView.nMapAction == MAP_CLICK_CARNAV_CMS_IGNORE)
				canvas.drawBitmap(m_bmpIgnoreOn, ptBtn.x, ptBtn.y, tpa);
			else
				canvas.drawBitmap(m_bmpIgnoreOff, ptBtn.x, ptBtn.y, tpa);
            
		}
		else if((m_nEventFlag & INFO_CCTV) > 0)
		{
			nRet = false;
	        // In landscape the car is centred in the space right of the CCTV image, the same way
	        // as for the junction picture.
	        if(m_nScreenMode == Configuration.ORIENTATION_PORTRAIT){
                m_nOffsetValue = 0;
            } else {
            // 計算方式：
            //	   (即時影像右邊畫到哪裡 + (空白區) / 2 ) - (NaviEngine.mBufferWidth / 2) <-- 車頭會置中
                m_nOffsetValue = (m_rcCCTV.right + ( (NaviEngine.mBufferWidth-m_rcCCTV.right) >> 1)  ) - (NaviEngine.mBufferWidth>>1);

            }
	        if(m_CCTV != null && (m_CCTV.StillImage != null || (m_CCTV.MotionCCTV != null && m_CCTV.MotionCCTV[0] != null)))
	        {
	        	Bitmap bmp;
	        	if(CCTVBmpIdx >= 0){
	        		bmp = m_CCTV.MotionCCTV[CCTVBmpIdx];
	        	}
	        	else{
	        		bmp = m_CCTV.StillImage;
	        	}
	        	
				Rect rcSrc = new Rect(0,0,bmp.getWidth(),bmp.getHeight());
				canvas.drawBitmap(bmp, rcSrc, m_rcCCTV, tpa);
	        	Paint alphaPA = new Paint();
	            alphaPA.setARGB(153,0,0,0);
	            alphaPA.setStyle(Paint.Style.FILL);
	        	
	        	// ---------------------------- CCTV SPEED INFO
            	String strToDraw;
				// A translucent black band, 1.5 text lines tall, across the top of the image holds
				// the right-aligned speed text.
				Rect rcFill = new Rect();
				rcFill.left = m_rcCCTV.left;
				rcFill.right = m_rcCCTV.right;
				rcFill.top = m_rcCCTV.top;
				rcFill.bottom = rcFill.top + m_nFontL * 3/2;
				canvas.drawRect(rcFill, alphaPA);//以透明黑覆蓋其他內容
				
				tpa.setTextSize(m_nFontL);
				tpa.setTextAlign(Align.RIGHT);
				
				rcText.left = 0;
				rcText.right = m_rcCCTV.right - m_nFontL/3;
				rcText.top = m_rcCCTV.top + 4;
				rcText.bottom = rcFill.bottom -   rcFill.height()/4;

				if(m_CCTV.Speed != -1)
				{
					strToDraw = "本路段時速約" + m_CCTV.Speed + "公里";
					
					// Highway speeds use fixed bands at 80, 60 and 40 km/h. Other roads use shares
					// of the limit, so a limit of 50 gives bands at 40, 30 and 20.
					if(m_CCTV.bHighWay)
					{
						if(m_CCTV.Speed >= 80)
							tpa.setARGB(255, 0, 255, 0);
						else if(m_CCTV.Speed >= 60)
							tpa.setARGB(255, 255, 153, 0);
						else if(m_CCTV.Speed >= 40)
							tpa.setARGB(255, 255, 255, 0);
						else
							tpa.setARGB(255, 255, 0, 0);
					}
					else
					{
						if(m_CCTV.Speed >= (m_CCTV.SpeedLimit*80/100)) // 80%以上
							tpa.setARGB(255, 0, 255, 0);
						else if(m_CCTV.Speed >= (m_CCTV.SpeedLimit*60/100)) // 60 ~ 80%
							tpa.setARGB(255, 255, 153, 0);
						else if(m_CCTV.Speed >= (m_CCTV.SpeedLimit*40/100)) // 40~60%
							tpa.setARGB(255, 255, 255, 0);
						else // 40%以下
							tpa.setARGB(255, 255, 0, 0);
					}
				}
				else
				{
					strToDraw = "本路段無速度資訊";
					tpa.setARGB(255, 255, 255, 255);
				}
				
				strToDraw = TextUtils.ellipsize(strToDraw, tpa,
						rcText.width(), TextUtils.TruncateAt.END).toString();
				canvas.drawText(strToDraw, rcText.right, rcText.bottom, tpa);
				// ---------------------------- END CCTV SPEED INFO

				// ---------------------------- FIXED CAMERA INFO
				rcFill.left = m_rcCCTV.left;
				// A second band along the bottom of the image holds the centred camera name.
				rcFill.right = m_rcCCTV.right;
				rcFill.bottom = m_rcCCTV.bottom;
				rcFill.top = rcFill.bottom - m_nFontL * 3/2;
				canvas.drawRect(rcFill, alphaPA);

				rcText.left = m_rcCCTV.left;
				rcText.right = m_rcCCTV.right;
				rcText.bottom = ptInfo.y - 4;
				rcText.top = rcText.bottom - 30;

				tpa.setARGB(255, 255, 255, 255);
				tpa.setTextAlign(Align.CENTER);

				strToDraw = TextUtils.ellipsize(m_CCTV.CameraName, tpa, rcText.width(), TextUtils.TruncateAt.END).toString();

				canvas.drawText(strToDraw, (rcText.left+rcText.right)>>1, rcFill.bottom - rcFill.height()/4, tpa);
				// ---------------------------- END FIXED CAMERA INFO
	        }
		}
		
		int Y;

		if ((m_nEventFlag & INFO_ROAD_GUIDE) != 0)
		{
			int m_nSMode = NaviKing.getOrientation();     
			// In portrait the camera or TMC panel sits below the next-road info; otherwise at
			// m_ptSpeedCamera.y. Without road guidance it starts at the top.
			if (m_nSMode == Configuration.ORIENTATION_PORTRAIT)
				Y = m_ptSpeedCamera.y + m_bmNextRoadInfo.getHeight();
			else
				Y = m_ptSpeedCamera.y;		
		}
		else
			Y = 0;
		// Limits of 100 or more use the smaller font and move up by a third of the size
		// difference, e.g. (44 - 32) / 3 = 4 pixels on WVGA.
		if ((m_nEventFlag & INFO_SPEED_CAMERA) > 0)
		{
			// info speed camera
			canvas.drawBitmap(m_bmSpeedCamera, m_ptSpeedCamera.x, Y, tpa);
			tpa.setARGB(255,0,0,0);
			int textSize_offset_Y = 0;
			if (m_nCameraSpeedLimit < 100){
				tpa.setTextSize(m_nFontXL);
			}
			else{
				tpa.setTextSize(m_nFontL);
				textSize_offset_Y= (m_nFontXL-m_nFontL)/3;
			}
				
			tpa.setTextAlign(Align.CENTER);
			
			String strToDraw = Integer.toString(m_nCameraSpeedLimit);
			canvas.drawText(strToDraw, m_ptLimitSpeed.x, m_ptLimitSpeed.y+Y-textSize_offset_Y, tpa);
			
			tpa.setTextSize(m_nFontXL);
			tpa.setTextAlign(Align.RIGHT);
			tpa.setARGB(255,255,255,255);
			strToDraw = Integer.toString(m_nCameraDist) + "m";
			canvas.drawText(strToDraw, m_ptCameraDistance.x, m_ptCameraDistance.y+Y, tpa);
		}
		else if((m_nEventFlag & INFO_LANEBEGIN) > 0)
		{
			// TMC Info
			if(mapView.isClicked(29)) {
				canvas.drawBitmap(m_bmCMSBGLite,  m_ptSpeedCamera.x, Y, tpa);
			}
			else {
				canvas.drawBitmap(m_bmCMSBGLite,  m_ptSpeedCamera.x, Y, tpa);
			}
			
			// A major event shows the alert icon and a two-line title instead of the title and
			// distance.
			if ( m_CMSInfo.isMajorEvent())
					canvas.drawBitmap(m_CMSInfo.getAlertBitmap(), m_CMSInfo.m_ptIcon.x, m_CMSInfo.m_ptIcon.y+Y, tpa);
			else
					canvas.drawBitmap(m_CMSInfo.m_bmIcon, m_CMSInfo.m_ptIcon.x, m_CMSInfo.m_ptIcon.y+Y, tpa);
			
			tpa.setARGB(255,255,255,255);
			tpa.setTextSize(m_nFontM);
			tpa.setTextAlign(Align.CENTER);
			
			String strToDraw = m_CMSInfo.m_nTitle;
			if (m_CMSInfo.isMajorEvent()){
				tpa.setTextSize(m_nFontS);
				strToDraw = "沿途有";
				canvas.drawText(strToDraw, m_CMSInfo.m_ptTitle.x, m_CMSInfo.m_ptTitle.y+Y, tpa);
				tpa.setTextSize(m_nFontM);
				strToDraw="重大事故";
				canvas.drawText(strToDraw, m_CMSInfo.m_ptTitle.x, m_CMSInfo.m_ptTitle.y+Y+m_nFontM, tpa);		
			}
			else
				canvas.drawText(strToDraw, m_CMSInfo.m_ptTitle.x, m_CMSInfo.m_ptTitle.y+Y, tpa);
			
			// cms ad hoc
			if (!m_CMSInfo.isMajorEvent()){
				tpa.setARGB(255,255,255,255);
				tpa.setTextSize(m_nFontL);
				tpa.setTextAlign(Align.CENTER);
				strToDraw = new StringBuilder().append(Float.toString(m_CMSInfo.m_nDist)).append("km").toString();
				if(m_CMSInfo.m_nDist < 1.0f){
					strToDraw = new StringBuilder().append((int)(m_CMSInfo.m_nDist*1000)).append("m").toString();
				}
				canvas.drawText(strToDraw, m_CMSInfo.m_ptDistLite.x, m_CMSInfo.m_ptDistLite.y+Y, tpa);	
			}
			
		}
		
		// Only when no large picture took the map: a facility or junction preview strip moves the
		// car to the right, and otherwise the offset returns to 0.
		if(nRet)
		{	
			if(((m_nEventFlag & (INFO_TOLL | INFO_REST | INFO_SLIP)) != 0)
					||((m_nEventFlag & INFO_VRPIC) > 0 && (m_nVRDist <= 500))
					|| (m_nNextDistCount>1&&((m_nEventFlag & INFO_NEXT_DIST) !=0))
					)
			{
				tpa.setTextAlign(Align.LEFT);
				// Portrait places the car one third into the space right of the facility line;
				// other modes use half. With a buffer of 800 and a line of 300, portrait gives
				// 300 + 166 - 400 = 66, otherwise 150.
				if (m_nScreenMode == Configuration.ORIENTATION_PORTRAIT)
	                m_nOffsetValue = (m_FacilitiesInfoLine.getWidth()) +
	                            (NaviEngine.mBufferWidth - m_FacilitiesInfoLine.getWidth()) / 3 - (NaviEngine.mBufferWidth>>1);
				else
					m_nOffsetValue = (m_FacilitiesInfoLine.getWidth()) +
                            ((NaviEngine.mBufferWidth - m_FacilitiesInfoLine.getWidth()) >> 1) - (NaviEngine.mBufferWidth>>1);					
				// Junction preview within 500 m: one facility line above the road panel, the
				// picture inset into the name background at 94% by 96%, then the name and the km
				// distance, both right-aligned.
				if ((m_nEventFlag & INFO_VRPIC) > 0 && (m_nVRDist <= 500)) {
					int DispY = NaviEngine.mBufferHeight - m_nFacilitiesY - m_FacilitiesInfoLine.getHeight();

					canvas.drawBitmap(m_FacilitiesInfoLine, 0, DispY, tpa);	// 下方導航資訊列	

					int MaskY = NaviEngine.mBufferHeight - m_nFacilitiesY - m_bmVRNameBg.getHeight();
					int newLeft = m_rcVRPic.left + m_nVRPicOffset_X;
					int newTop = MaskY + m_nVRPicOffset_Y;
					int newRight = (int)(m_rcVRPic.left + m_nVRPicOffset_X + m_bmVRNameBg.getWidth() * 0.94f);
					int newButtom = (int)(m_nVRPicOffset_Y + MaskY + m_bmVRNameBg.getHeight() * 0.96f);
				
					Rect m_rcVRPicResize = new Rect(newLeft, newTop, newRight, newButtom);
					canvas.drawBitmap(m_bmVRPic,
									new Rect(0,0, m_bmVRPic.getWidth(), m_bmVRPic.getHeight()),		                                        
									m_rcVRPicResize, 
										tpa);  // 顯示實景圖片

					canvas.drawBitmap(m_bmVRNameBg, 0, MaskY, tpa);	// 實景圖片名稱塊

					tpa.setARGB(255,255,255,255);
					
					tpa.setTextSize(m_nFontL);
					tpa.setTextAlign(Align.RIGHT);				

					if (NaviPaintHelper.OPEN_VR_SMALL_PIC)
					{
						m_strVRName = "台北中正橋";
					}
					
					int rcTextRowHeight =  getTextHeight(tpa);
					rcText.left = 0;
					// The text ends a twentieth of the name background height inside its right
					// edge.
					rcText.right = m_bmVRNameBg.getWidth() - (m_bmVRNameBg.getHeight()/20);
					rcText.top = MaskY;
					rcText.bottom = MaskY + rcTextRowHeight*2;						
					String strDraw;
					strDraw = TextUtils.ellipsize(m_strVRName, tpa, rcText.width(),
							TextUtils.TruncateAt.END).toString();
					
					int vrNameHeight = getTextHeight(tpa);
					rcText.top += vrNameHeight + (m_bmVRNameBg.getHeight()/20);

					canvas.drawText(strDraw, rcText.right, rcText.top, tpa);
					tpa.setTextSize(m_nFontL);
					
					rcText.top = rcText.top + vrNameHeight + 4;
					
					strDraw = nf.format((double)m_nVRDist / 1000) + " km";						
					
					canvas.drawText(strDraw, rcText.right, rcText.top, tpa);
				}
			}
			else
			{
				m_nOffsetValue = 0;
			}
		}
		
		if(DebugHelper.checkOpen())	printCurrentRoadList("Draw");
		
		
		// Blocks UpdateDrawInfo's reordering while the arrays are read below.
		bNextRoadUsing = true;		
		Vector<FacilityInfo> vecFaci = new Vector<FacilityInfo>();
		int DispY = 0;		
		// Slip, rest and toll events take over the strip, sorted nearest first.
		if((m_nEventFlag & (INFO_TOLL | INFO_REST | INFO_SLIP)) != 0)
		{
			if((m_nEventFlag & INFO_SLIP) != 0)
				vecFaci.add(new FacilityInfo(m_strSlip, m_nSlipDist, m_SlipIcon, m_pNextRoadColor[1]));
			if((m_nEventFlag & INFO_REST) != 0)
				vecFaci.add(new FacilityInfo(m_strRest, m_nRestDist, m_RestIcon, m_pNextRoadColor[1]));
			if((m_nEventFlag & INFO_TOLL) != 0)
				vecFaci.add(new FacilityInfo(m_strToll, m_nTollDist, m_TollIcon, m_pNextRoadColor[1]));
			
			if (vecFaci.size() >= 2)
			{
				Collections.sort(vecFaci, new Comparator<FacilityInfo>() {
					@Override
					public int compare(FacilityInfo object1, FacilityInfo object2) {
						return (object1.nDist - object2.nDist);
					}
				});
			}
		}
		else
		{
			// Otherwise up to m_nNextDistCount next roads from slots 1 to 3 are listed. Turn codes
			// 5026, 5030 and 5024 use the slip, rest and toll icons; others use a scaled turn icon
			// that is decoded again only when its id changes.
			for(int i = 1; i <= m_nNextDistCount && i < 4; ++i)
			{	
				if (m_pnNextTurn[i] == 5026)
					vecFaci.add(new FacilityInfo(m_pstrNextRoad[i], m_pnNextDist[i], m_SlipIcon, m_pNextRoadColor[i]));
				else if(m_pnNextTurn[i] == 5030)
					vecFaci.add(new FacilityInfo(m_pstrNextRoad[i], m_pnNextDist[i], m_RestIcon, m_pNextRoadColor[i]));
				else if(m_pnNextTurn[i] == 5024)
					vecFaci.add(new FacilityInfo(m_pstrNextRoad[i], m_pnNextDist[i], m_TollIcon, m_pNextRoadColor[i]));
				else
				{				
					int resourceID = PathManager.GetNaviTurnIconID(PathManager.GetWayType(m_pnNextTurn[i]));
		
					if(m_NextRoadTurnbmID[i] != resourceID)
					{
						if(m_bmNextRoadTurn[i] != null)
						{
							m_bmNextRoadTurn[i].recycle();
							m_bmNextRoadTurn[i] = null;
						}					
						try {
							m_bmNextRoadTurn[i] = NaviPaint.CreateScaleBitmap(this.context, resourceID, this.bmOpt);
							m_NextRoadTurnbmID[i] = resourceID;
						}
						catch (OutOfMemoryError e)
						{
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Slot 1 shows its distance beyond slot 0; slots 2 and 3 appear only with a
					// positive distance.
					int nNextDist = m_pnNextDist[i];
					if(i == 1)
						nNextDist = m_pnNextDist[1] - m_pnNextDist[0];
					if((m_pnNextDist[i] > 0) || (i == 1))
						vecFaci.add(new FacilityInfo(m_pstrNextRoad[i], nNextDist, m_bmNextRoadTurn[i], m_pNextRoadColor[i]));
				}
			}
		}
		
		if((vecFaci.size() > 0))
		{
			// With a non-zero road count, the first entry goes into the top panel at 63%
			// (portrait) or 57% (landscape) of the tall header height.
			if((vecFaci.size()>=1) && bShowFirstGuideRoad && (m_nNextRoadCount != 0)) // 有開服務區 第一點算第一個
			{
				if (m_nScreenMode == Configuration.ORIENTATION_PORTRAIT) {
					DispY = getBmpInfo(context, R.drawable.turn_bg_head2_p_off).y*63/100;			
				}
				else
				{
					DispY = getBmpInfo(context, R.drawable.turn_bg_head2_l_off).y*57/100;
				}
				if (bShowFirstGuideRoad) {
					DrawInfo_FacilitiesInfo(canvas, vecFaci, DispY, rcText, nf, true);
				}
			}
			
			// On highway-class roads (classes 0, 1, 2 and 4), with at least two entries and no
			// large picture or CMS detail shown, further entries get lines stacked upward from the
			// road panel. DispY ends at the topmost line, and entries from index 1 are drawn
			// downward from there.
			if( nRet && ((m_nEventFlag & INFO_VRPIC) <= 0 || (m_nVRDist > 500)) && ((m_nEventFlag & INFO_CMS_DETAIL) <= 0) &&
					vecFaci.size() >= 2 && (NaviKing.pathManager != null))
			{
				NaviEngine.GetNowKwRoadIndex();
				long roadClassLevel = strDrawInfo.DrawMapInfo.nRoadClass;
				boolean isHighway = (roadClassLevel == 0L || roadClassLevel == 1L || roadClassLevel == 2L || roadClassLevel == 4L)?true : false;  //0:高速公路  1: 省道(臺灣省道) 2: 縣道(臺灣縣道以上)  3: 地方道路(臺灣縣道以下)  4:快速道路
				
				if (isHighway)
				{
					for(int idx=2;idx<=vecFaci.size();idx++){
						DispY = NaviEngine.mBufferHeight - m_nFacilitiesY - m_FacilitiesInfoLine.getHeight() * (idx-1);	// 要顯示的座標
						if(vecFaci.get(idx-1) != null && vecFaci.get(idx-1).ShowInfo.length() > 0)
							canvas.drawBitmap(m_FacilitiesInfoLine, 0, DispY, tpa);		// 附近資訊列
					}		
					DrawInfo_FacilitiesInfo(canvas, vecFaci, DispY, rcText, nf, false);
				}
				else
				{
					m_nOffsetValue = 0;
				}
			}			
		}		 
		
		bNextRoadUsing = false;		
		 
		//Lane
		if(nRet && ((m_nEventFlag & INFO_SPEED_CAMERA) == 0) 
				&& ((m_nEventFlag & INFO_ROAD_LANE) == 0))
		{
			// Lane arrows are centred on the car's x (half the buffer plus the sideways offset),
			// just below the top panel. The total width is the two end caps, a separator between
			// each pair of lanes and the arrows, e.g. 10 + 2*6 + 10 + 3*40 = 152, so drawing
			// starts 76 pixels left of centre.
			if ((m_nEventFlag & 0x10) != 0) // 車道指示
			{
				int nLen = m_strTurnLane.length();
				int XPos = (NaviEngine.mBufferWidth>>1) + m_MapOffset.x;
				int YPos;
				if (m_nScreenMode == Configuration.ORIENTATION_PORTRAIT) {
					YPos = m_bmNextRoadTurnBg.getHeight();
				}
				else
					YPos = m_bmNextRoadInfo.getHeight();
				char Ind;
				Bitmap[] bmDraw=new Bitmap[nLen];
				int nWidth = 0;
				// Characters outside '0'-'9' and 'a'-'j' get no arrow, but they still count toward
				// the separators.
				for(int i = 0; i < nLen; i++)
				{
					Ind = m_strTurnLane.charAt(i);
					if(Ind>='0' && Ind<='9')
					{
						 bmDraw[i] = m_bmLaneIndOff[Ind-0x30];
					}
					else if(Ind>='a' && Ind<='j')
					{
						bmDraw[i] = m_bmLaneIndOn[Ind-0x61];
					}
					else
						continue;
					nWidth += bmDraw[i].getWidth();
				}
				XPos -= (m_bmLaneBgLeft.getWidth() + m_bmLaneBgCenter.getWidth() * (nLen-1) + m_bmLaneBgRight.getWidth() + nWidth)>>1;
				canvas.drawBitmap(m_bmLaneBgLeft, XPos, YPos, tpa);
				XPos += m_bmLaneBgLeft.getWidth();
				for(int i = 0; i < nLen; i++)
				{
					if(i != 0)
					{
						canvas.drawBitmap(m_bmLaneBgCenter, XPos, YPos, tpa);
						XPos += m_bmLaneBgCenter.getWidth();
					}
					if(bmDraw[i] != null)
					{
						canvas.drawBitmap(bmDraw[i], XPos, YPos, tpa);
						XPos += bmDraw[i].getWidth();
					}
				}
				canvas.drawBitmap(m_bmLaneBgRight, XPos, YPos, tpa);
				
			}
		}
		
		// The sideways offset is sent to the engine only when it changed; the vertical part
		// follows in CheckCarPosition.
		if(m_MapOffset.x != m_nOffsetValue)
		{
			NaviEngine.SetMapOffset(m_nOffsetValue, -1);
			m_MapOffset.x = m_nOffsetValue;
		}	
		
		CheckCarPosition();
		
		if ((m_nEventFlag & INFO_ROAD_LANE) > 0)
		{
			drawInfo_RoadLane(canvas, rcText);				
		}
		
		if(DebugHelper.checkOpen())	DrawDebugInfo(canvas);
		
		return nRet;
	}

	void printCurrentRoadList(final String stateName)
	{
		Log.i(TAG_NEXT_ROAD, "-" + stateName + "------------------");
		// 顯示現在要顯示的路名
		Log.i(TAG_NEXT_ROAD, "next[0]:" + m_pstrNextRoad[0] + "," + m_pnNextTurn[0] + "," + m_pnNextDist[0]);
		Log.i(TAG_NEXT_ROAD, "next[1]:" + m_pstrNextRoad[1] + "," + m_pnNextTurn[1] + "," + m_pnNextDist[1]);
		Log.i(TAG_NEXT_ROAD, "next[2]:" + m_pstrNextRoad[2] + "," + m_pnNextTurn[2] + "," + m_pnNextDist[2]);
		Log.i(TAG_NEXT_ROAD, "next[3]:" + m_pstrNextRoad[3] + "," + m_pnNextTurn[3] + "," + m_pnNextDist[3]);
	}

	/**
	 * With bOpen fixed to false, only the current road indices are drawn at the right edge.
	 */
	void DrawDebugInfo(Canvas canvas)
	{
		boolean bOpen = false;
		final Paint pa = new Paint();
		pa.setTextAlign(Paint.Align.LEFT);
		pa.setTextSize(m_nFontM);
		pa.setTextAlign(Paint.Align.RIGHT);
		pa.setColor(Color.RED);
		if (bOpen)
		{
			canvas.drawText("m_ptNextDist", m_ptNextDist.x, m_ptNextDist.y, pa);
			canvas.drawText("m_ptNextDistUnit_m", m_ptNextDistUnit_m.x, m_ptNextDistUnit_m.y, pa);
			canvas.drawText("m_ptDestTime", m_ptDestTime.x, m_ptDestTime.y, pa);
			canvas.drawText("m_rcNextRoad", m_rcNextRoad.left, m_rcNextRoad.bottom, pa);
			canvas.drawText("m_rcNowRoad", m_rcNowRoad.left, m_rcNowRoad.top, pa);
		}
		else
		{
			int pIdx = NaviEngine.GetNowKwRoadIndex();

			int rawPathIdx = NaviEngine.GetNowAllRoadIndex();
			canvas.drawText("pIdx:" + pIdx, ScreenWidth, 150, pa);
			canvas.drawText("rawPathIdx:" + rawPathIdx, ScreenWidth, 190, pa);

		}

	}

	/**************************************************************************
	 * @method : drawInfo_RoadLane
	 * @purpose : 繪製車道資訊
	 * @param canvas
	 * @param rcText
	 **************************************************************************/
	private void drawInfo_RoadLane(final Canvas canvas,final Rect rcText)
	{
		// 車道底圖矩形點
		Point ptRoadLane;
		// 檢查螢幕現況
		if (m_nScreenMode == Configuration.ORIENTATION_PORTRAIT)
			ptRoadLane = new Point(0, m_bmNextRoadTurnBg.getHeight());
		else
			ptRoadLane = new Point(getBmpInfo(context, R.drawable.turn_bg_head1_l_off).x,
					getBmpInfo(context, R.drawable.turn_bg_tile_off).y);

		// 繪製車道底圖
		canvas.drawBitmap(m_RoadLane, ptRoadLane.x, ptRoadLane.y, tpa);
		// The baseline offset below the lane background depends on m_nScreenSize: 9 for
		// SCREEN_HVGA, 6 for SCREEN_QVGA, 12 otherwise.
		Point pt = new Point(0, ptRoadLane.y + 12); // 0,底圖Y+12
		// 依照螢幕型態調整車道資訊位置
		if (m_nScreenSize == NaviKingUtils.SCREEN_HVGA)
			pt.y = ptRoadLane.y + 9;
		else if (m_nScreenSize == NaviKingUtils.SCREEN_QVGA)
			pt.y = ptRoadLane.y + 6;
		/********************车道信息********************/
		if (m_lstRoadLane != null && m_lstRoadLane.size() > 0)
		{
			int nSpaceIdx;
			tpa.setARGB(255, 255, 255, 255);
			tpa.setTextAlign(Paint.Align.LEFT);
			String str;
			Iterator<String> it;
			it = m_lstRoadLane.iterator();
			// Entries are evenly spaced. The first centre is half an entry in from the left, and
			// each entry is the panel width divided by the count, minus 5; a 600-wide panel with 3
			// names gives 100 and 195.
			rcText.top = ptRoadLane.y + 32;
			rcText.bottom = rcText.top + m_RoadLane.getHeight();
			rcText.left = ptRoadLane.x + m_RoadLane.getWidth() / (m_lstRoadLane.size() * 2);
			int nEntryWidth = m_RoadLane.getWidth() / m_lstRoadLane.size() - 5;

			tpa.setTextSize(m_nFontM);
			tpa.setTextAlign(Paint.Align.CENTER);
			Paint.FontMetrics fm = tpa.getFontMetrics();
			int nLastIdx = m_lstRoadLane.size() - 1;
			int nIdx = 0;
			while (it.hasNext())
			{
				str = it.next();
				if (str.length() > 0)
				{
					// Names that contain a space are drawn on two lines, split at the first space.
					// Other names are wrapped by StaticLayout into a square bitmap half the panel
					// wide and centred using the first line's width.
					nSpaceIdx = str.indexOf(" ");
					rcText.top = ptRoadLane.y+ (m_RoadLane.getHeight() >> 1);
					if (nSpaceIdx == -1)
					{
						int roadLaneWidth = m_RoadLane.getWidth()/2, roadLaneHeight = roadLaneWidth;
						Bitmap bmp = Bitmap.createBitmap(roadLaneWidth,roadLaneHeight, Bitmap.Config.ARGB_4444);
						Canvas _canvas = new Canvas(bmp);
						tpa.setTextAlign(Paint.Align.LEFT);
						StaticLayout stLayout= new StaticLayout(str, tpa, roadLaneWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
						stLayout.draw(_canvas);
						rcText.top -= stLayout.getHeight()/2;
						rcText.left -= stLayout.getLineWidth(0)/2;
						canvas.drawBitmap(bmp, rcText.left, rcText.top, tpa);
						tpa.setTextAlign(Paint.Align.CENTER);
						bmp.recycle();
					}
					else
					{
						rcText.top -= fm.descent;
						canvas.drawText(str.substring(0, nSpaceIdx), rcText.left, rcText.top, tpa);
						rcText.top += Math.abs(fm.ascent) + fm.descent + fm.leading;
						canvas.drawText(str.substring(nSpaceIdx + 1), rcText.left, rcText.top, tpa);
					}
				}

				// 計算下一個車道資訊的點
				rcText.left = ptRoadLane.x	+ m_RoadLane.getWidth()	/ (m_lstRoadLane.size() * 2) + nEntryWidth * nIdx;
				rcText.right = rcText.left + nEntryWidth;
				rcText.left = rcText.right;
				// 繪製分割線
				if (nIdx < nLastIdx)
				{
					canvas.drawLine(
								rcText.right - nEntryWidth / 2,
								ptRoadLane.y + (m_RoadLane.getHeight() >> 1) - 13,
								rcText.right - nEntryWidth / 2,
								ptRoadLane.y + (m_RoadLane.getHeight() >> 1) + 13,
								tpa);
				}
				++nIdx;
			}
		}
	}



	/**************************************************************************
	 * @method : DrawInfo_FacilitiesInfo
	 * @purpose : 畫出安全提醒資訊的內容文字
	 * @param canvas
	 * @param vecFaci
	 * @param DispY
	 * @param rcText
	 * @param nf
	 * @param bDrawFirstOne
	 **************************************************************************/
	void DrawInfo_FacilitiesInfo(Canvas canvas, Vector<FacilityInfo> vecFaci, int DispY, Rect rcText, NumberFormat nf,
			boolean bDrawFirstOne)
	{
		// 繪製安全提醒圖示
		final Bitmap BitmapBack = m_FacilitiesInfoLine;
		// 安全設備圖示置中
		int IconX, IconY; // 圖示的座標點
		int RowHeight; // 每一筆資訊的高度，用來跳到下一筆

		// The icon inset is half the spare line height and is used for both x and y, e.g. (90 -
		// 45) / 2 = 22.
		IconX = (BitmapBack.getHeight() - m_SlipIcon.getHeight()) / 2;
		IconY = DispY + IconX;

		RowHeight = m_FacilitiesInfoLine.getHeight();

		switch (m_nScreenSize)
		{
			case NaviKingUtils.SCREEN_HVGA:
				rcText.right = m_FacilitiesInfoLine.getWidth() - 3;
				rcText.left = m_SlipIcon.getWidth() + IconX + 1;
				rcText.top = DispY + 20;
				rcText.bottom = rcText.top + 22;
				break;
			case NaviKingUtils.SCREEN_WVGA:
				rcText.right = m_FacilitiesInfoLine.getWidth() - 4;
				rcText.left = m_SlipIcon.getWidth() + IconX + 2;
				rcText.top = DispY + 30;
				rcText.bottom = rcText.top + 35;
				break;
			case NaviKingUtils.SCREEN_1024x600:
			case NaviKingUtils.SCREEN_960x540:
			case NaviKingUtils.SCREEN_888x540:
				rcText.right = m_FacilitiesInfoLine.getWidth() - 6;
				rcText.left = m_SlipIcon.getWidth() + IconX + 2;
				rcText.top = DispY + 40;
				rcText.bottom = rcText.top + 35;
				break;
			case NaviKingUtils.SCREEN_WXGA:
			case NaviKingUtils.SCREEN_WXGA1280x720:
				rcText.right = m_FacilitiesInfoLine.getWidth() - 10;
				rcText.left = m_SlipIcon.getWidth() + IconX + 4;
				rcText.top = DispY + 47;
				rcText.bottom = rcText.top + 46;
				break;
			case NaviKingUtils.SCREEN_FULL_HD:
			case NaviKingUtils.SCREEN_WQXGA_2560x1600:
			case NaviKingUtils.SCREEN_NEXUS_NINE_2048x1536:
				rcText.right = m_FacilitiesInfoLine.getWidth() - 16;
				rcText.left = m_SlipIcon.getWidth() + IconX + 16;
				rcText.top = DispY + 70;
				rcText.bottom = rcText.top + 68;
				break;
			default:
				rcText.right = m_FacilitiesInfoLine.getWidth() - 3;
				rcText.left = m_SlipIcon.getWidth() + IconX + 1;
				rcText.top = DispY + 15;
				rcText.bottom = rcText.top + 17;
				break;
		}

		FacilityInfo fi;
		String str;
		tpa.setTextAlign(Paint.Align.RIGHT);
		tpa.setARGB(255, 255, 255, 255);
		int nVectorIdx, nVectorSize;
		// With bDrawFirstOne only entry 0 is drawn. Otherwise entries 1 to the end are drawn, each
		// one line lower.
		if (bDrawFirstOne)
		{
			nVectorIdx = 0;
			nVectorSize = 1;
		}
		else
		{
			nVectorIdx = 1;
			nVectorSize = vecFaci.size();
		}
		boolean bTitle;
		for (int i = nVectorIdx; i < nVectorSize; ++i)
		{
			bTitle = true;
			fi = vecFaci.get(i);
			if (!bDrawFirstOne)
			{
				if (fi.ShowInfo != null && fi.ShowInfo.length() > 0)
				{
					bTitle = true;
				}
			}

			if (fi.pIcon != null)// 有圖片就繪製
			{
				// 變更顏色
				int mTurnFilterColor = fi.pColor;
				ColorFilter filter = new LightingColorFilter(mTurnFilterColor, 1);
				tpa.setColorFilter(filter);
				canvas.drawBitmap(fi.pIcon, IconX, IconY, tpa);
				tpa.setColorFilter(null);
			}

			tpa.setTextSize(m_nFontM);
			// The label is ellipsized to the text rect and right-aligned on its top baseline; the
			// distance goes on the bottom baseline.
			str = TextUtils.ellipsize(fi.ShowInfo, tpa, rcText.width(), TextUtils.TruncateAt.END).toString();
			if (bTitle)
				canvas.drawText(str, rcText.right, rcText.top, tpa);
			/************************************************************************/
			tpa.setTextSize(m_nFontL);
			if (fi.nDist < 1000)
			{

			}

			// Distances under 1000 m show whole metres and the rest show one decimal in km, e.g.
			// 950 m or 1.2 km.
			if (fi.nDist < 1000)
			{
				str = String.valueOf(fi.nDist) + " m";
			}
			else
			{
				str = nf.format((double) fi.nDist / 1000) + " km";
			}
			if (bTitle)
				canvas.drawText(str, rcText.right, rcText.bottom, tpa);
			// 換下一行
			rcText.top += RowHeight;
			rcText.bottom += RowHeight;
			IconY += RowHeight;
		}
	}



	/**
	 * Maps a touch point to a control code by testing rectangles in a fixed order, and the first
	 * match wins. rcCtrl is reused, so several tests keep edges left by earlier ones. Returns
	 * MAP_CLICK_CARNAV_PAN_MAP when nothing matches.
	 */
	public int PtInControl(Point pt)
	{
		Rect rcCtrl = new Rect();
		Point ptOption = GetOptionBtnAnchorPoint();

		rcCtrl.left = 0;
		// The option area runs from the left edge to midway between the option button's right edge
		// and the speed digits, e.g. (10 + 80 + 199) >> 1 = 144. Vertically it spans from 6 pixels
		// above the button to the map bottom.
		rcCtrl.right = (ptOption.x + m_bmOptionOff.getWidth() + m_ptSpeed.x) >> 1;
		rcCtrl.bottom = mapView.g_MapY;
		rcCtrl.top = ptOption.y - 6;
		if (rcCtrl.contains(pt.x, pt.y))
			return MAP_CLICK_CARNAV_OPTION;

		// The GPS area continues from there to the right edge of the GPS icon, with the same top
		// and bottom.
		rcCtrl.left = rcCtrl.right;
		rcCtrl.right = m_ptGPSNotReady.x + (m_bmGPSNotReady.getWidth() >> 1);
		if (rcCtrl.contains(pt.x, pt.y))
			return MAP_CLICK_CARNAV_GPS_STATUS;

		Point ptViewMode = GetViewModeBtnAnchorPoint(mapView.g_MapX, mapView.g_MapY);
		rcCtrl.left = ptViewMode.x - 4;
		rcCtrl.right = mapView.g_MapX;
		if (rcCtrl.contains(pt.x, pt.y))
			return MAP_CLICK_CARNAV_VIEWMODE;

		// Any other touch inside the bottom info panel.
		rcCtrl.left = 0;
		rcCtrl.right = mapView.g_MapX;
		rcCtrl.bottom = mapView.g_MapY;
		rcCtrl.top = rcCtrl.bottom - m_bmInfoPanel.getHeight();
		if (rcCtrl.contains(pt.x, pt.y))
			return MAP_CLICK_CARNAV_PANEL;

		// While the detail panel is shown, boxes covering its left and right button columns are
		// tested for detour and ignore.
		if((m_nLastEventFlag & 0x20000) != 0){//顯示TMC2 detail info
			if(this.m_CMSInfo!=null){
				rcCtrl.left = 0;
				rcCtrl.right = m_bmpDetourOff.getWidth();
				rcCtrl.top = m_CMSInfo.m_ptDetailBG.y + ((m_bmCMSLargeBg.getHeight() - m_bmpDetourOn.getHeight()) >> 1);
				rcCtrl.bottom = rcCtrl.top + m_bmpDetourOff.getHeight();
				if (rcCtrl.contains(pt.x, pt.y))
					return MAP_CLICK_CARNAV_CMS_DETOUR;

				rcCtrl.left = m_bmCMSLargeBg.getWidth() - m_bmpIgnoreOff.getWidth();
				rcCtrl.right = m_bmCMSLargeBg.getWidth();
				if (rcCtrl.contains(pt.x, pt.y))
					return MAP_CLICK_CARNAV_CMS_IGNORE;
			}
		}
		else if ((m_nLastEventFlag & 0x10000) != 0)
		{
			rcCtrl.left = 0;
			rcCtrl.right = m_bmpDetourOff.getWidth();
			rcCtrl.top = m_rcCCTV.top + ((m_rcCCTV.height() - m_bmpDetourOn.getHeight()) >> 1);
			rcCtrl.bottom = rcCtrl.top + m_bmpDetourOff.getHeight();
			if (rcCtrl.contains(pt.x, pt.y))
				return MAP_CLICK_CARNAV_CCTV_DETOUR;

			rcCtrl.left = m_rcCCTV.right - m_bmpIgnoreOff.getWidth();
			rcCtrl.right = rcCtrl.left + m_bmpIgnoreOff.getWidth();
			if (rcCtrl.contains(pt.x, pt.y))
				return MAP_CLICK_CARNAV_CCTV_IGNORE;
		}

		// The zoom buttons are tested only when neither CCTV nor the full junction picture was
		// shown. Zoom-out sits directly above the top edge left by the earlier tests, normally the
		// info panel top, and zoom-in sits above zoom-out.
		if ((m_nLastEventFlag & 0x10000) == 0 && (((m_nLastEventFlag & 0x800) == 0) || ((m_nVRDist > 300) || (m_nVRDist <= 50))))
		{
			rcCtrl.right = mapView.g_MapX;
			rcCtrl.left = rcCtrl.right - mapView.m_btnZoomOutOff.getWidth();
			rcCtrl.bottom = rcCtrl.top;
			rcCtrl.top = rcCtrl.bottom - mapView.m_btnZoomOutOff.getHeight();
			if (rcCtrl.contains(pt.x, pt.y))
			{
				int nZoomIdx = MyMapView.getZoomIdx();
				// At zoom index 7 or higher, zoom out returns MAP_CLICK_DISABLEBTN instead of
				// MAP_CLICK_ZOOMOUT.
				if (nZoomIdx < 7)
					return MyMapView.MAP_CLICK_ZOOMOUT;
				return MyMapView.MAP_CLICK_DISABLEBTN;
			}
			rcCtrl.bottom = rcCtrl.top;
			rcCtrl.top = rcCtrl.bottom - mapView.m_btnZoomInOff.getHeight();
			if (rcCtrl.contains(pt.x, pt.y))
			{
				int nZoomIdx = MyMapView.getZoomIdx();
				// At zoom index 1 or lower, zoom in returns MAP_CLICK_DISABLEBTN instead of
				// MAP_CLICK_ZOOMIN.
				if (nZoomIdx > 1)
					return MyMapView.MAP_CLICK_ZOOMIN;
				return MyMapView.MAP_CLICK_DISABLEBTN;
			}
		}
		// When road guidance was drawn, the destination panel and the turn area respond: first the
		// tall or short header, then the whole top tile strip.
		if ((m_nLastEventFlag & 2) > 0)// 顯示下個道路資訊了
		{
			rcCtrl.left = m_ptNextRoadInfo.x;
			rcCtrl.top = m_ptNextRoadInfo.y;
			rcCtrl.right = rcCtrl.left + m_bmNextRoadInfo.getWidth();
			rcCtrl.bottom = rcCtrl.top + m_bmNextRoadInfo.getHeight();
			if (rcCtrl.contains(pt.x, pt.y))
				return MAP_CLICK_CARNAV_DESTINFO;

			rcCtrl.left = 0;
			rcCtrl.top = 0;
			rcCtrl.right = rcCtrl.left + turn_bg_head1_off_width;
			if (bEnableLargeNextRoadBg)//對應偏大的info bar
				rcCtrl.bottom = rcCtrl.top + turn_bg_head2_off_height;
			else
				rcCtrl.bottom = rcCtrl.top + turn_bg_head1_off_height;
			if (rcCtrl.contains(pt.x, pt.y))
				return 21;

			rcCtrl.left = 0;
			rcCtrl.top = 0;
			rcCtrl.right = ScreenWidth;
			rcCtrl.bottom = turn_bg_tile_off_height;
			if (rcCtrl.contains(pt.x, pt.y))
				return 21;
		}
		// The camera box lies below the top tile when guidance was drawn, and at the top
		// otherwise.
		if ((m_nLastEventFlag & 0x100) > 0)
		{
			if ((m_nLastEventFlag & 2) != 0)
				rcCtrl.top = m_ptSpeedCamera.y;
			else
				rcCtrl.top = 0;
			rcCtrl.left = m_ptSpeedCamera.x;
			rcCtrl.right = rcCtrl.left + m_bmSpeedCamera.getWidth();
			rcCtrl.bottom = rcCtrl.top + m_bmSpeedCamera.getHeight();
			if (rcCtrl.contains(pt.x, pt.y))
				return MAP_CLICK_CARNAV_PANEL;
		}
		if ((m_nLastEventFlag & 0x40000) > 0)//顯示簡式緊急圖資
		{
			if ((m_nLastEventFlag & 2) != 0)
			{
				// In portrait, the lite box sits below the next-road info instead of at the
				// camera point.
				int m_SMode = NaviKing.getOrientation();
				if (m_SMode == Configuration.ORIENTATION_PORTRAIT)
					rcCtrl.top = m_ptSpeedCamera.y + m_bmNextRoadInfo.getHeight();
				else
					rcCtrl.top = m_ptSpeedCamera.y;
			}
			else
				rcCtrl.top = 0;
			rcCtrl.left = m_ptSpeedCamera.x;
			rcCtrl.right = rcCtrl.left + m_bmCMSBGLite.getWidth();
			rcCtrl.bottom = rcCtrl.top + m_bmCMSBGLite.getHeight();
			if (rcCtrl.contains(pt.x, pt.y))
				return MAP_CLICK_CARNAV_CMS_LITE_EVENT;
		}
		// Any other touch on the detail panel opens the event.
		if ((m_nLastEventFlag & 0x20000) > 0)//顯示詳細緊急圖資
		{
			rcCtrl.top = m_CMSInfo.m_ptDetailBG.y;
			rcCtrl.left = m_CMSInfo.m_ptDetailBG.x;
			rcCtrl.right = rcCtrl.left + m_bmCMSLargeBg.getWidth();
			rcCtrl.bottom = rcCtrl.top + m_bmCMSLargeBg.getHeight();
			if (rcCtrl.contains(pt.x, pt.y))
				return MAP_CLICK_CARNAV_CMS_EVENT;
		}

		// Touches on the road lane panel count as panel touches. The portrait box follows
		// drawInfo_RoadLane; the landscape box uses the turn panel width and the destination panel
		// height.
		if ((m_nLastEventFlag & 0x80) > 0)
		{
			if (m_nScreenMode == Configuration.ORIENTATION_PORTRAIT)
			{
				rcCtrl.left = 0;
				rcCtrl.top = m_bmNextRoadTurnBg.getHeight();
			}
			else
			{
				rcCtrl.left = m_bmNextRoadTurnBg.getWidth();
				rcCtrl.top = m_bmNextRoadInfo.getHeight();
			}
			rcCtrl.right = rcCtrl.left + m_RoadLane.getWidth();
			rcCtrl.bottom = rcCtrl.top + m_RoadLane.getHeight();
			if (rcCtrl.contains(pt.x, pt.y))
				return MAP_CLICK_CARNAV_PANEL;
		}

		// Full junction picture: its own rect. Preview within 500 m: one facility line. Otherwise,
		// a one-line box whenever any slip, rest or toll bit is set, whatever the count.
		if (((m_nLastEventFlag & 0x800) != 0) && (m_nVRDist <= 300))
		{
			if (m_rcVRPic.contains(pt.x, pt.y))
				return MAP_CLICK_CARNAV_PANEL;
		}
		else if (((m_nLastEventFlag & 0x800) != 0 && (m_nVRDist <= 500)))
		{
			rcCtrl.left = 0;
			rcCtrl.right = rcCtrl.left + m_FacilitiesInfoLine.getWidth();
			rcCtrl.bottom = mapView.g_MapY - m_nFacilitiesY;
			rcCtrl.top = rcCtrl.bottom - m_FacilitiesInfoLine.getHeight();
			if (rcCtrl.contains(pt.x, pt.y))
				return MAP_CLICK_CARNAV_PANEL;
		}
		else
		{
			int nCount = 0;
			if ((m_nLastEventFlag & 0x2000) != 0)
				++nCount;
			if ((m_nLastEventFlag & 0x4000) != 0)
				++nCount;
			if ((m_nLastEventFlag & 0x8000) != 0)
				++nCount;

			rcCtrl.left = 0;
			rcCtrl.bottom = mapView.g_MapY - m_nFacilitiesY;
			if (nCount == 3)
			{
				rcCtrl.top = rcCtrl.bottom - m_FacilitiesInfoLine.getHeight();
				rcCtrl.right = rcCtrl.left + m_FacilitiesInfoLine.getWidth();
			}
			else if (nCount == 2)
			{
				rcCtrl.top = rcCtrl.bottom - m_FacilitiesInfoLine.getHeight();
				rcCtrl.right = rcCtrl.left + m_FacilitiesInfoLine.getWidth();
			}
			else if (nCount == 1)
			{
				rcCtrl.top = rcCtrl.bottom - m_FacilitiesInfoLine.getHeight();
				rcCtrl.right = rcCtrl.left + m_FacilitiesInfoLine.getWidth();
			}
			if (nCount > 0 && rcCtrl.contains(pt.x, pt.y))
				return MAP_CLICK_CARNAV_PANEL;
		}
		return MAP_CLICK_CARNAV_PAN_MAP;
	}

	/**
	 * The paint compositor for navigation rendering scenes. It also handles
	 * scene-specific logics.
	 */       // 目的地資訊的顯示選項

    public void ClearEvent() {
        m_nEventFlag = 0;
    }

    /**
     * Fill a Matrix2x3.
     * @param pM Matrix2x3 to be filled.
     * @param nSize scaling value.
     * @param RotAnchor_x rotation anchor point x value.
     * @param RotAnchor_y rotation anchor point y value.
     * @param nAngle rotated degrees.
     * @param nBias_x x bias, for moving.
     * @param nBias_y y bais, for moving.
     */
    public static void MakeMatrix2x3( Matrix2x3 pM, float nSize, float RotAnchor_x, float RotAnchor_y, int nAngle, float nBias_x, float nBias_y )
    {
        double rotate = nAngle * Math.PI / 180;
        float _cos = (float)Math.cos( rotate );
        float _sin = (float)Math.sin( rotate );
        pM.m11 = nSize * _cos;
        pM.m12 = nSize * _sin;
        pM.m21 = -pM.m12;
        pM.m22 = pM.m11;
        // The translation terms rotate (point - anchor) and then add the bias, so the anchor
        // always lands on the bias point.
        pM.m31 = -RotAnchor_x * _cos + RotAnchor_y * _sin + nBias_x;
        pM.m32 = -RotAnchor_x * _sin - RotAnchor_y * _cos + nBias_y;
    }

    /**
     * Change information display mode of destination. The mode switch is 0 => 1 => 2,
     * and the new mode is saved to the settings.
     */
    public void ChangeDestInfoType() {
        m_nDestInfoType = (m_nDestInfoType + 1) % 3;
        SettingsManager.setTravelDetial(m_nDestInfoType);
    }

    /**
     * Get current speed value.
     * @return current speed.
     */
    public static int GetCurrentSpeed() {
        return m_nCurrentSpeed;
    }
    
    /**
     * Get current speed limit.
     * @return current speed limit.
     */
    public static int GetSpeedLimit() {
        return m_nSpeedLimit;
    }
    
    /**
     * Get class of current road.
     * @return road class of current road.
     */
    public static int GetCurrentRoadClass() {
        return mCurrentRoadClassForCaller;
    }
    /**
     * Get name of current road.
     * @return road name of current road.
     */
    public static String GetCurrentRoadName() {
        return mStrNowRoadForCaller;
    }
    
    /**
     * Get region where the car is currently traveling.
     * @return region name.
     */
    public static String GetCurrentRoadRegion() {
        return mStrNowRegionForCaller;
    }
    
    /**
     * Clear apk caller's data.
     */
    public static void ClearApkCallerData() {
        mStrNowRegionForCaller = "";
        mStrNowRoadForCaller   = "";
        mCurrentRoadClassForCaller = 0;
        m_nCurrentSpeed = 0;
    }

    /**
     * Debug method. Save the bitmap to /sdcard/nura/ by {@link android.graphics.Bitmap.CompressFormat#JPEG JPEG} format.
     * @param bmp bitmap to be saved.
     */
    static public void SaveBitmap( Bitmap bmp )
    {
        // Writes a JPEG at quality 50, named with the current time in milliseconds, only when
        // DebugHelper.checkOpen() is true; errors are printed and otherwise ignored.
        if (DebugHelper.checkOpen()) {
            try {
                File f = new File("/sdcard/nura/");
                if (!f.exists())
                    f.mkdir();
                FileOutputStream out = new FileOutputStream("/sdcard/nura/"+System.currentTimeMillis()+".jpg");
                bmp.compress(Bitmap.CompressFormat.JPEG, 50, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Obtain button top gap according to info panel height.
     * @param ctx UI context.
     * @return pixel value of top gap.
     */
    int getPanel_BtnTopGap( Context ctx )
    {
        // Returns 1 until the info panel and option button exist. After that it is the tile height
        // minus the button gap, e.g. 100 - 10 = 90.
        int height = 1;
        if ( m_bmInfoPanel != null && m_bmOptionOff != null) {
            height = getBmpInfo(context, R.drawable.now_roadname_bg_l_tile_off).y - m_nViewModeGap;
        }
        return height;
    }

    /**
     * Decodes the resource only to read its size and recycles it at once; a failed decode returns
     * (0, 0).
     */
    Point getBmpInfo(Context ctx, int resId) {
        Integer nKeyId = new Integer(resId);
        Point pt;
        if ( m_nBmpInfoMap.containsKey( nKeyId ) ) {
            pt = m_nBmpInfoMap.get( nKeyId );
        } else {
            pt = new Point();
            Bitmap bm = NaviKingUtils.readBitmap(ctx.getResources(), resId, bmOpt);
            if ( null != bm ) {
                pt.x = bm.getWidth();
                pt.y = bm.getHeight();
                bm.recycle();
            }
        }
        return pt;
    }

    /**
     * The result is a square whose side is half the source height, so a 90-pixel-tall source gives
     * 45x45. Returns null on any failure.
     */
    static Bitmap CreateScaleBitmap( Context ctx, int resourceId, BitmapFactory.Options opt)
    {
        Bitmap resultBitmap = null;
        try {
            Bitmap rawBitmap = NaviKingUtils.readBitmap( ctx.getResources(), resourceId, opt);
            int RVALUE = rawBitmap.getHeight() / 2;
            resultBitmap = Bitmap.createScaledBitmap(rawBitmap, RVALUE, RVALUE, true);
            rawBitmap.recycle();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultBitmap;
    }        

    /**
     * Builds m_bmInfoPanel as wide as the view and as high as the left cap. Portrait uses the
     * portrait pieces; any other mode uses the landscape pieces.
     */
    void getInfoPanelBmp() {
        // Uses the view width at the time of the call and the height of the left cap.
        if ( m_nScreenMode == Configuration.ORIENTATION_PORTRAIT ) { // portrait
            Bitmap bmLeft = NaviKingUtils.readBitmap( context.getResources(), R.drawable.now_roadname_bg_p01_off);
            Bitmap bmRight = NaviKingUtils.readBitmap( context.getResources(), R.drawable.now_roadname_bg_p_tail_off);
            Bitmap bmTile = NaviKingUtils.readBitmap( context.getResources(), R.drawable.now_roadname_bg_p_tile_off);


            int nBmHeight = bmLeft.getHeight();
            int nBmWidth  = NaviKingUtils.Screen.GetViewSize().x;
            m_bmInfoPanel = getTileBmp( bmLeft, bmTile, bmRight, nBmWidth, nBmHeight );

            recycleBitmap( bmTile, bmLeft, bmRight );
        }
        else { // landscape
            Bitmap bmLeft = NaviKingUtils.readBitmap( context.getResources(), R.drawable.now_roadname_bg_l01_off);
            Bitmap bmRight = NaviKingUtils.readBitmap( context.getResources(), R.drawable.now_roadname_bg_l_tail_off);
            Bitmap bmTile = NaviKingUtils.readBitmap( context.getResources(), R.drawable.now_roadname_bg_l_tile_off);

            int nBmHeight = bmLeft.getHeight();
            int nBmWidth  = NaviKingUtils.Screen.GetViewSize().x;
            m_bmInfoPanel = getTileBmp( bmLeft, bmTile, bmRight, nBmWidth, nBmHeight );

            recycleBitmap( bmTile, bmLeft, bmRight );
        }
    }

    void flip() {
    }


    /**
     * Draws the left cap at 0, then tiles from the cap's right edge while each tile starts before
     * the right cap, then the right cap on top. Width 500, caps of 100 and 50 and a 64-wide tile
     * put tiles at 100 through 420, and the right cap at 450 covers the overhang. Pieces taller
     * than the height are clipped.
     */
    Bitmap getTileBmp( Bitmap bmLeft, Bitmap bmTile, Bitmap bmRight, int int_bmWidth, int int_bmHeight ) {

        Bitmap bm = Bitmap.createBitmap( int_bmWidth, int_bmHeight, Bitmap.Config.ARGB_8888 );
        Canvas cav = new Canvas( bm );
        cav.drawBitmap( bmLeft, 0, 0, new Paint() );
        int _x = bmTile.getWidth();

        for ( int i = bmLeft.getWidth(), j = int_bmWidth-bmRight.getWidth();
                i < j;
                i += _x) {
            cav.drawBitmap( bmTile, i, 0, new Paint() );
        }
        cav.drawBitmap( bmRight, int_bmWidth-bmRight.getWidth(), 0, new Paint() );
        return bm;
    }

    void recycleBitmap( Bitmap ... bmps) {
        for ( Bitmap bmp: bmps ) {
            if ( bmp != null ) bmp.recycle(); // for gc.
        }
    }

    /**
     * Height of the first character of a fixed sample string, so it depends only on the font size
     * and not on the text being drawn.
     */
    int getTextHeight( Paint paint ) {
        Rect rcTextBounds = new Rect();
        paint.getTextBounds("金山", 0, 1, rcTextBounds);
        return rcTextBounds.height();
    }

    /**
     * Per-character widths are added with truncation at each step, so 10.6 + 10.6 gives 10 and
     * then 20.
     */
    int getTextWidth( Paint paint, String strToShow ) {

        float[] widths = new float[strToShow.length()];
        int txtWidth = 0;
        paint.getTextWidths( strToShow, widths);
        for ( float f: widths ) {
            txtWidth = (int)(txtWidth + f);
        }
        return txtWidth;
    }

    // TMC event info, including CMS
    public static class TMC2Info {
        /**
         *
         * static class for building up CMS type map.
         */
        static class CMSType {
            /**
             * One row of the type table: display name, numeric type and icon resource.
             */
            int mIconResId = 0;
            int mType = 0;
            String mName = "";
            public CMSType(String name, int type, int resId) {
                mName = name;
                mType = type;
                mIconResId = resId;
            }
            
            public int getType() { return mType; }
            public String getName() { return mName; }
            public int getResId() { return mIconResId; }
        };
        
        /**
         * Types stored in m_nType; -1 means there is no event.
         */
        final public static int TYPE_CLEAR = -1;
        final public static int TYPE_A = 20; //災變
        final public static int TYPE_B = 21; //交通管制
        final public static int TYPE_C = 22; //交通事故
        final public static int TYPE_D = 23; //交通障礙
        final public static int TYPE_E = 24; //道路施工
        final public static int TYPE_F = 25; //阻塞
        final public static int TYPE_G = 26; //號誌故障
        final public static int TYPE_CMS = 0; //公告資訊
        final public static int TYPE_ACCIDENT = 10; //易肇事
        final public static int TYPE_ALERT = 30;
        /**
         * Filled once in the static block. Type and name lookups scan it in order and return the
         * first match, so incoming type strings must match these names exactly.
         */
        static ArrayList<CMSType> mCmsTypeList = new ArrayList<CMSType>();
        static HashMap<String, Integer> mTypeMap = new HashMap<String, Integer>();
        
        /**
         * Milliseconds an event stays fixed after changeType before updateTMCInfo may replace it.
         */
        final int SHOW_TIME = 15000;
        
        int m_nType;
        /**
         * Distance to the event in km, rounded down by updateDistance.
         */
        float m_nDist;
        String m_nTitle;
        String m_nMessage;
        String m_nRoadName;
        Rect m_rcDivLine;
        long m_nLastRoadId = 0;
        /**
         * Road ids already shown as non-major events, compared ignoring sign so the same segment
         * is not offered twice; resetRoadId empties the list.
         */
        ArrayList<Long> m_nLastRoadIds = new ArrayList<Long>();
        long m_UpdateTime = 0;
        boolean m_bCMSType = false;
        boolean m_bMajorType = false;
        double m_Lat = 0;
        double m_Lon = 0;
        
        //TODO: release Bitmap with proper time
        WeakReference<Bitmap> wkBmpAlert = new WeakReference<Bitmap>(null);
        /**
         * Current event icon. LoadImages loads the first one, and changeType swaps it only while
         * this bitmap exists.
         */
        Bitmap m_bmIcon;
        Context context;
        
        
        final int RES_ID_ALERT = R.drawable.icon_small_tmc_event_alert_off;
        Point m_ptIcon; //小畫面圖片
        Point m_ptDistLite;
        Point m_ptTitle; //標題
        Point m_ptDist; //Major事件時候的距離
        
        Point m_ptDetailBG; //詳細資訊底圖
        Point m_ptDetailIcon; //詳細圖片
        Point m_ptDetailTitle; //詳細標題
        Point m_ptDetailMessage; //詳細資訊
        
        static {
            mCmsTypeList.add(new CMSType("災變", 20, R.drawable.icon_small_tmc_event_a_off));
            mCmsTypeList.add(new CMSType("交通管制", 21, R.drawable.icon_small_tmc_event_b_off));
            mCmsTypeList.add(new CMSType("交通事故", 22, R.drawable.icon_small_tmc_event_c_off));
            mCmsTypeList.add(new CMSType("交通障礙", 23, R.drawable.icon_small_tmc_event_d_off));
            mCmsTypeList.add(new CMSType("道路施工", 24, R.drawable.icon_small_tmc_event_e_off));
            mCmsTypeList.add(new CMSType("阻塞", 25, R.drawable.icon_small_tmc_event_f_off));
            mCmsTypeList.add(new CMSType("號誌故障", 26, R.drawable.icon_small_tmc_event_g_off));
            mCmsTypeList.add(new CMSType("公告資訊", 0, R.drawable.icon_small_tmc_event_message_off));
            mCmsTypeList.add(new CMSType("易肇事", 10, R.drawable.icon_small_tmc_event_alert_off));
            
        }
        
        public TMC2Info(Context ctx) {
            context = ctx;
            m_nType = -1;
            m_nDist = 0;
            m_nTitle = null;
            m_nMessage = "";
            m_nRoadName = "";
            m_ptIcon = null;
            m_ptDistLite = null;
            m_ptTitle = null;
            m_ptDetailBG = null;
            m_ptDetailIcon = null;
            m_ptDist = null;
            m_ptDetailTitle = null;
            m_ptDetailMessage = null;
            m_rcDivLine = null;
            m_bmIcon = null;
        }
        
        public boolean isAvaliable() {
            return (m_nType != -1);
        }
        
        /**
         * True within 15 s of the last non-clear changeType. An unset time is moved 15 s back, so
         * the first check returns false.
         */
        public boolean isTimeLimit() {
            if (m_UpdateTime <= 0)
                m_UpdateTime = System.currentTimeMillis() - SHOW_TIME;
            return (System.currentTimeMillis() - m_UpdateTime < SHOW_TIME)
                    ? true
                    : false;
        }
        
        /**
         * Moves the update time back 15 s, which ends the hold at once: an event set 5 s ago now
         * counts as set 20 s ago.
         */
        public void setTimeout() {
            m_UpdateTime = m_UpdateTime - SHOW_TIME;
        }
        
        public boolean isSameRoadId(long rawId) {
            boolean isSame = false;
            for (Long Id : m_nLastRoadIds) {
                if (Math.abs(rawId) == Math.abs(Id)) {
                    isSame = true;
                    break;
                }
            }
            return isSame;
        }
        
        public Bitmap getAlertBitmap() {
            if (wkBmpAlert.get() == null) {
                Bitmap bmp = NaviKingUtils.readBitmap(context.getResources(),
                        RES_ID_ALERT);
                wkBmpAlert = new WeakReference<Bitmap>(bmp);
            }
            return wkBmpAlert.get();
        }
        
        public Bitmap getIcon() {
            return m_bmIcon;
        }
        
        /**
         * Clearing passes road id -1, so the shown-id list and the last road id are kept, and the
         * update time is left unchanged.
         */
        public void clearType() {
            changeType(TYPE_CLEAR, -1, null, null, 0, 0, false);
        }
        
        public void resetRoadId() {
            m_nLastRoadIds.clear();
        }
        
        public void changeType(int type, long roadId, String RoadName, String Msg, long Lat, long Lon, boolean isMajorEvent) {
            m_bMajorType = isMajorEvent;
            m_nType = type;
            int resId = -1;
            if (roadId != -1) {
                if (isMajorEvent == false) {
                    // only non-major events are remembered by road id
                    m_nLastRoadIds.add(new Long(Math.abs(roadId)));
                }
                m_nLastRoadId = Math.abs(roadId);
            }
            // Coordinates arrive in millionths of a degree, e.g. 25033000 becomes 25.033.
            m_Lat = Lat/1000000.0;
            m_Lon = Lon/1000000.0;
            // For a real type, the time and title are set and the icon id is looked up, falling
            // back to the type D icon. For TYPE_CLEAR the texts are emptied before the optional
            // message and road name are applied.
            if (m_nType != TYPE_CLEAR) {
                m_UpdateTime = System.currentTimeMillis();
                for (CMSType cmsType : mCmsTypeList) {
                    if (cmsType.getType() == m_nType) {
                        m_nTitle = cmsType.mName;
                        resId = cmsType.mIconResId;
                        break;
                    }
                }
                if (resId == -1)
                    resId = R.drawable.icon_small_tmc_event_d_off;
            } else {
                m_nTitle = "";
                m_nMessage = "";
                m_nRoadName = "";
            }
            if (Msg != null)
                m_nMessage = Msg;
            
            if (RoadName != null)
                m_nRoadName = RoadName;
            
            // The icon is replaced only when a new id was found and the current icon exists and is
            // not recycled.
            if (resId == -1 || m_bmIcon == null)
                return;
            else if (!m_bmIcon.isRecycled()) {
                m_bmIcon.recycle();
                m_bmIcon = null;
                m_bmIcon = NaviKingUtils.readBitmap(context.getResources(), resId);
            }
        }
        
        public static int GetIconResIdFromType(int type) {
            int resId = -1;
            for (CMSType cmsType : mCmsTypeList) {
                if (cmsType.getType() == type) {
                    resId = cmsType.getResId();
                    break;
                }
            }
            return resId;
        }

        public static int GetIconResIdFromTypeName(String typeName) {
            int resId = -1;
            for (CMSType cmsType : mCmsTypeList) {
                if (cmsType.getName().equals(typeName)) {
                    resId = cmsType.getResId();
                    break;
                }
            }
            return resId;
        }
        
        public static int GetTypeByString(String str) {
            int type = -1;
            for (CMSType cmsType : mCmsTypeList) {
                if (cmsType.getName().equals(str)) {
                    type = cmsType.getType();
                    break;
                }
            }
            return type;
        }
        
        public boolean isCMS() {
            return (m_nType == TYPE_CMS);
        }
        
        public boolean isAccident() {
            return (m_nType == TYPE_ACCIDENT);
        }
        
        public long getRoadId()
        {
            return m_nLastRoadId;
        }
        
        public boolean isMajorEvent() { return m_bMajorType; }
        
        /**
         * Only types 20 and 22 count as major.
         */
        public static boolean isMajorType(String str) {
            int type = GetTypeByString(str);
            //災變 或是 交通事故
            if (type == TYPE_A || type == TYPE_C)
                return true;
            else
                return false;
        }
        
        public double getLat() { return m_Lat; }
        public double getLon() { return m_Lon; }
        /**
         * Converts the engine distance to km by dividing by 1000 and rounds down: 12345 gives 12.3
         * and 456 gives 0.45. Returns false when the result is under 0.001 km.
         */
        public boolean updateDistance() {
            if (m_nLastRoadId != -1) {
                long distance = NaviEngine.GetDistanceFromCurrent((int)getRoadId(), getLat(), getLon());
                // Kilometer
                m_nDist = (float)distance/1000;
                //精度做調整若大於1公里以上取到小數一位,低於則取到小數兩位
                if (m_nDist >= 1)
                    m_nDist = (float)((Math.floor(m_nDist*10) / 10));
                else
                    m_nDist = (float)((Math.floor(m_nDist*100) / 100));
            }
            return (m_nDist < 0.001) ? false  : true;
        }
    }
    
    /**
     * Set detour once for CMS event.
     */
    public void SetCMSDetour() {
        // CMS notices and accident-prone spots are never detoured. Otherwise one detour point is
        // placed at the event, but only when the last frame showed the detail panel.
        Log.i("NaviPaint", "SetCMSDetour");
        if (NaviPaintHelper.DEBUG)
            NaviHandler.showTextOnUiThread("SetCMSDetour");

        if ((m_CMSInfo != null)&&((m_CMSInfo.isCMS() == true)||(m_CMSInfo.isAccident()==true))) return;

        // CMS event flag
        if ( (m_nLastEventFlag & 0x20000) != 0 ) {
            if (m_CMSInfo != null) {
                DetourPoint[] loc = new DetourPoint[1];
                loc[0] = new DetourPoint(m_CMSInfo.getLon(), m_CMSInfo.getLat(), (int)m_CMSInfo.getRoadId());
                if (NaviKing.pathManager.AddDetourPoint(loc) > 0)    
                    naviMgr.GoNavi();
            }
        }
    }

    /**
     * Ignore the current CMS event.
     */
    public void SetCMSIgnore() {
        // Ending the hold lets the next updateTMCInfo pick another event. A non-major event's road
        // id stays in the shown list, so that segment is not chosen again.
        Log.i("NaviPaint", "SetCMSIgnore");

        // CMS event flag
        if ( (m_nLastEventFlag & 0x20000) != 0 ) {
            if (m_CMSInfo != null) {
                m_CMSInfo.setTimeout();
            }
        }
    }
    
    /**
     * Set the click event for CMS lite mode display: shows the CMS info view
     * for a single event, or the CMS list for several major events.
     */
    public void SetClickCMSLiteEvent() {
        boolean isMajor = false;
        if (null != m_CMSInfo && mMajorList.size() <= 1) {
            int type = TMC2Info.GetTypeByString(m_CMSInfo.m_nTitle);
            int iconResId = TMC2Info.GetIconResIdFromType(type);
            // Detour is enabled for every title except the CMS and accident types, including
            // titles missing from the table (type -1).
            isMajor = ((type != TMC2Info.TYPE_CMS) && (type != TMC2Info.TYPE_ACCIDENT)) ? true : false;
            

            UICMSInfo ctrl = (UICMSInfo)SceneManager.getController(R.layout.navi_cms_info);
            String roadName = m_CMSInfo.m_nRoadName;
            ctrl.setCMSInfo(roadName, m_CMSInfo.m_nTitle, m_CMSInfo.m_nMessage, iconResId,(int)m_CMSInfo.getRoadId(), 0, m_CMSInfo.m_Lat, m_CMSInfo.m_Lon, String.valueOf(m_CMSInfo.m_nDist));
            ctrl.enableDetourBtn(isMajor);
            ctrl.setEntry(UICMSInfo.ACTIVE_FROM_NAVI);
            
            SceneManager.showUIView(R.layout.navi_cms_info);
        } else if (null != m_CMSInfo && null != mMajorList && mMajorList.size() > 1) {
            UICMSList ctrl = (UICMSList)SceneManager.getController(R.layout.navi_cms_list);
            ctrl.setActiveGroupId(4);
            ctrl.setArrayList(mMajorList);
            SceneManager.showUIView(R.layout.navi_cms_list);
        }
    }
    
    /**
     * Set the click event for CMS display.
     */
    public void SetClickCMSEvent() {
        if (NaviPaintHelper.DEBUG)
            NaviHandler.showTextOnUiThread("Click CMS Body");
    }
    
    /**
     * Called on arrival at the target: forgets the remembered CMS road ids.
     */
    public void OnArriveTarget() {
        // Also re-arms the major-event scan for the next trip.
        if (m_CMSInfo != null) {
            m_CMSInfo.resetRoadId();
            SetMajorSimiulateAgain("onArriveTarget");
        }
    }
}
