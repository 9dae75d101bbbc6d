/*
 * Displays the map image that the native navigation engine renders, overlays on-screen controls,
 * and turns touches into engine calls and messages to a parent controller. The controls are zoom
 * buttons, a go-to-location button and a weather badge, or in car guide mode the guide paint's own
 * buttons. The engine fills the static direct buffer bufferAsShort. onDraw copies it into the
 * shared RGB_565 bitmap NaviPaint.m_bmOffScreen, draws that bitmap, then draws the controls.
 * onSizeChanged and onDraw coordinate through the static single-permit semaphore smpResizeMap and
 * the bSizeChanging flag, which makes the next draw rebuild the bitmap at the new size. A press
 * records the hit control in nMapAction and the release acts on it, and every message to the
 * parent is sent only when parent is above zero.
 */
package com.tortafen.ui.navi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.navi.LocationEngine;
import com.tortafen.navi.NaviManager;
import com.tortafen.navi.PathManager;
import com.tortafen.navi.TargetManager;
import com.tortafen.navi.WeatherMap;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.navi.jni.NaviJniLib;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.newBitmapOption;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.TargetBackupHelper;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.concurrent.Semaphore;

public class MyMapView extends View {
	public static final String TAG="MyMapView";
	/**
	 * Zoom indices outside navigation run from ZOOM_LEVEL_MINIMUN (1) to this value. zoomOut
	 * increments the index, so a higher index is a zoomed-out scale.
	 */
	public static final int ZOOM_LEVEL_COUNT = 11;
	public static final int DEFAULT_ZOOM_LEVEL = 3;
	/**
	 * While isInNavi() is true, the allowed zoom range narrows to 1..7 for both drawing and
	 * clicking.
	 */
	public static final int MIN_ZOOM_LEVEL_UNDER_NAV = 1;
	public static final int MAX_ZOOM_LEVEL_UNDER_NAV = 7;
	
	public boolean g_bMapFirstCreate = true;
	/**
	 * Map size in pixels, after CheckOdd. It sizes the off-screen bitmap in onDraw and anchors all
	 * button rects.
	 */
	public int g_MapX = 0;
	public int g_MapY = 0;

	public int g_MapXOld;	//remember old map size 
	public int g_MapYOld;

	/**
	 * Gap in pixels between the bottom of the weather background and the temperature text
	 * baseline. The constructor raises it to 13 or 25 on larger screens.
	 */
	public int g_TempOffsetBottom = 6;
	
	private Context context;
	/**
	 * Receives one 16-bit pixel per map pixel from the engine. The allocation is w*h*2 bytes
	 * viewed as shorts, so it holds exactly w*h RGB_565 pixels. For example, 800x480 gives 768000
	 * bytes, or 384000 shorts.
	 */
	public static ShortBuffer bufferAsShort;

	/**
	 * True from ACTION_DOWN to ACTION_UP, except that the pan-map handoff in onTouchEvent clears
	 * it early.
	 */
	public boolean bMouseDown = false;
	public Point ptDown;
	private boolean bMouseMoving = false;
	/**
	 * Written by drawWeather each time the go-location button is drawn, and sent as arg1 of
	 * message 20 on release. It therefore reflects the last drawn state of the button.
	 */
	private int nGoLastLocState;
	/**
	 * Control hit on ACTION_DOWN, either a MAP_CLICK_* value or a NaviPaint code. Moves and the
	 * release read it, and it returns to MAP_CLICK_NONE after release.
	 */
	public int nMapAction = MAP_CLICK_NONE;
	/**
	 * Controller id used with SceneManager.getController. It stays -1 until setParentUIControl is
	 * called, and every outgoing message checks parent > 0.
	 */
	private int parent=-1;
	private Paint pa = new Paint();
	
	private boolean bShowWeather = true;

	/**
	 * Static, so the zoom index is shared by all instances and by the static zoom helpers.
	 */
	static int m_nZoomIdx = DEFAULT_ZOOM_LEVEL;
	
	/**
	 * Key looked up in LocationEngine.g_WeatherMap by drawWeather.
	 */
	public int g_NowCityCode;
	private Bitmap m_WeatherBg;
	private Bitmap m_WeatherIcon;

	private Rect rcZoomIn;
	public Bitmap m_btnZoomInOff;
	private Bitmap m_btnZoomInOn;
	private Bitmap m_btnZoomInDisable;
	
	private Rect rcZoomOut;
	public Bitmap m_btnZoomOutOff;
	private Bitmap m_btnZoomOutOn;
	private Bitmap m_btnZoomOutDisable;
	
	private Rect rcGoLastLoc;
	private Bitmap m_btnGoLastLocOff;
	private Bitmap m_btnGoLastLocOn;
	private Bitmap m_btnGoLastLocDisable;
	private Bitmap m_btnGoLastLocHistoryOff;
	private Bitmap m_btnGoLastLocHistoryOn;
	
	private Rect rcWeatherBg;
	private Rect rcWeatherIcon;
	/**
	 * Decode options passed to every bitmap read in this class.
	 */
	private final BitmapFactory.Options  bmOpt;

	public static final int GOLASTLOC_DISABLE = 0;
	public static final int GOLASTLOC_NORMAL = 1;
	public static final int GOLASTLOC_HISTORY = 2;
	
	/**
	 * Capacity of bufferAsShort in bytes, not in shorts.
	 */
	public int bufferAsShortSize=0;
	public static final int MAP_CLICK_NONE = 0;
	public static final int MAP_CLICK_ZOOMIN = 1;
	public static final int MAP_CLICK_ZOOMOUT = 2;
	public static final int MAP_CLICK_GOLASTLOC = 3;
	public static final int MAP_CLICK_WEATHER = 4;
	public static final int MAP_CLICK_DISABLEBTN = 5;
	public static final int ZOOM_LEVEL_MINIMUN = 1;

	public static final int REPEAT_KEY_COUNT = 3;

	int count = 7;
	int year = 10;
	/**
	 * Gates both drawing and hit-testing of the go-location button. It is set through
	 * setEnableNowLocr.
	 */
	boolean m_DrawNowLoc = true;
	int nMode = 0;
	/**
	 * Set after the pan-map drag is handed to the parent. While it is true, ACTION_MOVE events
	 * return false at the top of onTouchEvent.
	 */
	boolean bPaningMap = false;
	
	public MyMapView(Context _context) {
		super(_context);
		Log.v(TAG,"init MyMapView");
		context = _context;
		ptDown = new Point(0, 0);
		Point maxWndSize = NaviKingUtils.Screen.GetMaxMapSize(); 
		// Sized for GetMaxMapSize, so onSizeChanged reallocates only when a view needs more than
		// this.
		bufferAsShort = ByteBuffer.allocateDirect(maxWndSize.x * maxWndSize.y * 2 ).asShortBuffer();
		bufferAsShortSize=maxWndSize.x * maxWndSize.y *2;
		checkDeviceModleName();		
		// Taken from static fields of NaviKing, which must already hold the managers when the view
		// is built.
		naviMgr = NaviKing.naviManager;
		pathMgr = NaviKing.pathManager;
		targetMgr = NaviKing.targetManager;
		
		pa.setARGB(255, 255, 255,255);
		pa.setTextAlign(Paint.Align.CENTER);
		pa.setAntiAlias(true);
		pa.setDither(false);
		
		//text size depends on the screen metrics type
		switch( NaviKingUtils.Screen.GetScreenMetricsType() )
		{
			case NaviKingUtils.SCREEN_HVGA:
				pa.setTextSize(14);
				break;
			case NaviKingUtils.SCREEN_WVGA:
				pa.setTextSize(18);
				break;
			case NaviKingUtils.SCREEN_QVGA:
				pa.setTextSize(10);
				break;
			case NaviKingUtils.SCREEN_1024x600:
			case NaviKingUtils.SCREEN_960x540:
			case NaviKingUtils.SCREEN_888x540:
				pa.setTextSize(24);
				g_TempOffsetBottom = 13;
				break;
			case NaviKingUtils.SCREEN_WXGA:
			case NaviKingUtils.SCREEN_WXGA1280x720:
				pa.setTextSize(28);
				g_TempOffsetBottom = 13;
				break;
			case NaviKingUtils.SCREEN_FULL_HD:
			case NaviKingUtils.SCREEN_WQXGA_2560x1600:
			case NaviKingUtils.SCREEN_NEXUS_NINE_2048x1536:
				pa.setTextSize(34);
				g_TempOffsetBottom = 25;
				break;
			default:
				{
					pa.setTextSize(14);
					break;
				}
		}
	
		Point pViewSize = NaviKingUtils.Screen.GetViewSize();
		g_MapX = NaviKingUtils.Screen.CheckOdd(pViewSize.x);
		g_MapY = NaviKingUtils.Screen.CheckOdd(pViewSize.y);
		
		// On SDK 4 and above the decode options come from newBitmapOption; otherwise plain
		// defaults are used.
		if(NaviKing.SDKVersion>=4)
		{	//use newBitmapOption on SDK 4 and above
			bmOpt = newBitmapOption.getDecodeBitmapOption();
		}else
		{
			bmOpt = new BitmapFactory.Options();
		}
		//Bitmap cached
		m_btnZoomInOff = NaviKingUtils.readBitmap(context.getResources(), R.drawable.zoomin_off,bmOpt);
		m_btnZoomInOn = NaviKingUtils.readBitmap(context.getResources(), R.drawable.zoomin_on,bmOpt);
		m_btnZoomInDisable = NaviKingUtils.readBitmap(context.getResources(), R.drawable.zoomin_disable,bmOpt);
		m_btnZoomOutOff = NaviKingUtils.readBitmap(context.getResources(), R.drawable.zoomout_off,bmOpt);
		m_btnZoomOutOn = NaviKingUtils.readBitmap(context.getResources(), R.drawable.zoomout_on,bmOpt);
		m_btnZoomOutDisable = NaviKingUtils.readBitmap(context.getResources(), R.drawable.zoomout_disable,bmOpt);

		m_btnGoLastLocOff = NaviKingUtils.readBitmap(context.getResources(), R.drawable.gogps_off,bmOpt);
		m_btnGoLastLocOn = NaviKingUtils.readBitmap(context.getResources(), R.drawable.gogps_on,bmOpt);
		m_btnGoLastLocDisable = NaviKingUtils.readBitmap(context.getResources(), R.drawable.gogps_disable,bmOpt);
		m_btnGoLastLocHistoryOff = NaviKingUtils.readBitmap(context.getResources(), R.drawable.gogps_old_off,bmOpt);
		m_btnGoLastLocHistoryOn = NaviKingUtils.readBitmap(context.getResources(), R.drawable.gogps_old_on,bmOpt);

		m_WeatherBg = NaviKingUtils.readBitmap(context.getResources(), R.drawable.weather_bg,bmOpt);
	}
	protected void checkDeviceModleName() {
		String model =  Build.MODEL;
		String brand =  Build.BRAND;
	}
	/*
	 * Updates the map size, the render buffer and the button rects.
	 * @see android.view.View#onSizeChanged(int, int, int, int)
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		Log.i(TAG, "onSizeChanged() w:"+w+",h:"+h);
		w = NaviKingUtils.Screen.CheckOdd(w);	//Made sure is at even number
		h = NaviKingUtils.Screen.CheckOdd(h);
		oldw = NaviKingUtils.Screen.CheckOdd(oldw);
		oldh = NaviKingUtils.Screen.CheckOdd(oldh);
		// The same engine call opens onDraw, before the shared buffer and bitmap are touched.
		NaviEngine.ShilftNaviThread((byte) 0);
		
		super.onSizeChanged(w, h, oldw, oldh);
		//Allocate a large enough buffer to save the bitmap read from JNI
		if(bufferAsShortSize < w * h*2)
		{
			bufferAsShortSize = w * h * 2;
			bufferAsShort = ByteBuffer.allocateDirect( w * h * 2 ).asShortBuffer();
		}
		// Tells the next onDraw to recycle the off-screen bitmap and recreate it at the new g_MapX
		// and g_MapY.
		bSizeChanging = true;
		g_MapXOld = g_MapX;
		g_MapYOld = g_MapY;
		g_MapX = w;
		g_MapY = h;
		// The engine learns the new size so it renders frames of that size into bufferAsShort.
		NaviEngine.setmapsize(w, h);
		//Update rects
		final int weatherTop = 4;
		final int weatherLeft = 8;
		// The zoom-out button sits in the bottom-right corner, 6 px above the bottom, and zoom-in
		// sits directly above it. With an 800x480 map and 60x60 buttons, zoom-out is
		// (740,414,800,474) and zoom-in is (740,354,800,414).
		rcZoomOut = new Rect( g_MapX - m_btnZoomOutOff.getWidth(), 
				g_MapY - 6 
				- m_btnZoomOutOff.getHeight(),
				g_MapX, 
				g_MapY - 6 );
		rcZoomIn = new Rect( g_MapX - m_btnZoomInOff.getWidth(), 
				rcZoomOut.top - m_btnZoomInOff.getHeight(),
				g_MapX, rcZoomOut.top);

		// The go-location button sits in the bottom-left corner and shares the zoom-out button's
		// bottom edge, for example (0,414,60,474).
		rcGoLastLoc = new Rect( 0, 
				rcZoomOut.bottom - m_btnGoLastLocOff.getHeight(), 
				m_btnGoLastLocOff.getWidth(), 
				rcZoomOut.bottom);

		rcWeatherBg = new Rect(weatherLeft, weatherTop,
				weatherLeft + m_WeatherBg.getWidth(), 
				weatherTop + m_WeatherBg.getHeight());
		
		// drawWeather uses only the left and top of this rect, which are 25,25 on WXGA-sized
		// screens and 12,8 otherwise.
		if(NaviKingUtils.IsWXGASize()){
			rcWeatherIcon = new Rect(25, 25, 12, 8);
		}else{
			rcWeatherIcon = new Rect(12, 
					8, 
					12, 
					8);
		}
		// The permit is taken only when it is free, so this handler never waits on the semaphore.
		if(smpResizeMap.availablePermits() > 0)
		{
			try {
				smpResizeMap.acquire();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}	
		}
		
	}
	/**
	 * True only when the navigation status is 0 and the type is 1. This is the test that narrows
	 * the zoom range.
	 */
	public boolean isInNavi()
	{
		return naviMgr.g_NaviStatus == 0 && naviMgr.g_NaviType == 1;
	}
	/**
	 * Draws zoom-out with its bottom-right corner at ptRightBottom and zoom-in above it. Each
	 * shows the pressed image while held, the normal image if the index can still move that way,
	 * and the disabled image otherwise. For example, outside navigation at index 11, zoom-out is
	 * disabled and zoom-in is normal.
	 */
	public void drawZoomButtons(Canvas canvas, Point ptRightBottom)
	{
		int nZoomIdx = getZoomIdx();
		int nMax, nMin;
		if(isInNavi())
		{
			nMax = MAX_ZOOM_LEVEL_UNDER_NAV;
			nMin = MIN_ZOOM_LEVEL_UNDER_NAV;
		}else{
			nMax = ZOOM_LEVEL_COUNT;
			nMin = ZOOM_LEVEL_MINIMUN;
		}
		// Both buttons are placed using the zoom-out bitmap's size, so the zoom-in left edge
		// follows the zoom-out width.
		int Top = ptRightBottom.y - m_btnZoomOutOff.getHeight();
		int Left = ptRightBottom.x - m_btnZoomOutOff.getWidth();
		//Draw zoom out button
		if (bMouseDown && nMapAction == MAP_CLICK_ZOOMOUT) {
			canvas.drawBitmap(m_btnZoomOutOn, Left, Top, pa);
		} else if (nZoomIdx < nMax) {
			canvas.drawBitmap(m_btnZoomOutOff, Left, Top, pa);
		} else {
			canvas.drawBitmap(m_btnZoomOutDisable, Left, Top, pa);
		} // zoom out button
		
		//Draw zoom in button
		Top -= m_btnZoomInOff.getHeight();
		if (bMouseDown && nMapAction == MAP_CLICK_ZOOMIN) {
			canvas.drawBitmap(m_btnZoomInOn, Left, Top, pa);
		} else if (nZoomIdx > nMin) {
			canvas.drawBitmap(m_btnZoomInOff, Left, Top, pa);
		} else {
			canvas.drawBitmap(m_btnZoomInDisable, Left, Top, pa);
		} // zoom in button
	
	}
	/**
	 * Static, so a resize of any instance forces the shared off-screen bitmap to be rebuilt.
	 */
	public static boolean bSizeChanging =false;//set on size change so that onDraw recreates the off-screen bitmap
	/**
	 * Fair semaphore with a single permit. It is shared by onSizeChanged and onDraw of every
	 * instance.
	 */
	public static Semaphore smpResizeMap = new Semaphore(1, true);
	@Override
	protected void onDraw(Canvas canvas) {
		NaviEngine.ShilftNaviThread((byte) 0);
		try {
			// Taken before the off-screen bitmap is recreated or filled, and handed back at the
			// end of the method.
			smpResizeMap.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Guide mode means status 0 with a car guide paint present; any nonzero status means the
		// normal browsing overlays are drawn.
		boolean bGuideMode = (naviMgr.g_NaviStatus == 0) && (naviMgr.g_pCarNaviPaint != null);
		boolean g_MapReady = naviMgr.g_NaviGuide && naviMgr.g_bMapReady;
		boolean g_NotGuideMode = naviMgr.g_NaviStatus != 0;
		
		// The flag is cleared only when there is a bitmap to recycle; if none exists, the loop
		// below creates one anyway.
		if( bSizeChanging&& NaviPaint.m_bmOffScreen != null )
		{
			bSizeChanging = false;
			NaviPaint.m_bmOffScreen.recycle();	//recycle as soon as possible to release used memory.
			NaviPaint.m_bmOffScreen= null;
		}
		// Creation is tried up to twice while the bitmap is null. An OutOfMemoryError or other
		// exception is only printed.
		for(int i=0;i<2;i++)
		{
			if(NaviPaint.m_bmOffScreen == null)
			{
				try
				{
					NaviPaint.m_bmOffScreen = Bitmap.createBitmap( g_MapX, g_MapY, Bitmap.Config.RGB_565); 
				}catch( OutOfMemoryError er )
				{
					er.printStackTrace();
				}catch( Exception e1)
				{
					e1.printStackTrace();
				}
			}
		}
		try
		{
			// copyPixelsFromBuffer reads from the buffer's current position and advances it, so
			// each frame must rewind to 0 to copy from the first pixel.
			bufferAsShort.position(0);
			NaviPaint.m_bmOffScreen.copyPixelsFromBuffer( bufferAsShort );
		}catch( Exception e)
		{
			e.printStackTrace();
		}
		if (bGuideMode && NaviKing.naviManager.g_pCarNaviPaint != null) {
			NaviKing.naviManager.g_pCarNaviPaint.AddEvent();
		}
		canvas.drawBitmap( NaviPaint.m_bmOffScreen, 0, 0, pa );
		// When both the guide and ready flags are set, sendMapReady posts message 24 and clears
		// the guide flag. That ends this condition until setNaviGuide(true) is called again.
		if( g_MapReady ) sendMapReady();
		// The walk guide info is drawn in guide status only while no finger is down.
		if (naviMgr.g_NaviStatus == 0 && naviMgr.g_WalkGuidePaint != null
				&& !bMouseDown)
			naviMgr.g_WalkGuidePaint.DrawInfo(canvas);
		
		if( g_NotGuideMode )
		{
			drawZoomButtons(canvas, new Point(rcZoomOut.right,rcZoomOut.bottom));
			if(bShowWeather) drawWeather(canvas);
		}else{
			if( naviMgr.g_pCarNaviPaint != null) drawCCTVDetourBtn(canvas);
		}
		
		// Release only when no permit is left, so the count never rises above one.
		if(smpResizeMap.availablePermits() == 0)
		{
			smpResizeMap.release();
		}
		
	}
	/**
	 * Draws the car guide controls. The zoom buttons go at the guide paint's anchor and are
	 * skipped if it is null; the option button is drawn pressed while held. The view-mode and CCTV
	 * buttons are drawn by the guide paint itself.
	 */
	private void drawCCTVDetourBtn(Canvas canvas)
	{
		Point pt = naviMgr.g_pCarNaviPaint.GetZoomButtonAnchorPoint();
		if( pt!= null) drawZoomButtons(canvas, pt);
		pt = naviMgr.g_pCarNaviPaint.GetOptionBtnAnchorPoint();
		if(bMouseDown && nMapAction == NaviPaint.MAP_CLICK_CARNAV_OPTION)
			canvas.drawBitmap(naviMgr.g_pCarNaviPaint.m_bmOptionOn, pt.x, pt.y, pa);
		else
			canvas.drawBitmap(naviMgr.g_pCarNaviPaint.m_bmOptionOff, pt.x, pt.y, pa);
		naviMgr.g_pCarNaviPaint.DrawViewModeBtn(canvas);
		naviMgr.g_pCarNaviPaint.DrawCCTVButtons(canvas);
	}
	
	/**
	 * Posts message 24 to the parent when there is one, then always clears the guide flag, so
	 * onDraw stops calling this.
	 */
	public void sendMapReady()
	{
		Message msg = new Message();
		msg.what = 24;
		msg.arg2 = 0;
		msg.arg1 = 0;
		if( parent > 0 )
		{
			UIControl ctrl = SceneManager.getController( parent);
			ctrl.postMessage( msg );
		}
		naviMgr.setNaviGuide( false );
	}
		
	/**
	 * A zero longitude or latitude counts as no fix. While the go-location button is held, the
	 * NORMAL state needs a fix updated within 60000 ms; otherwise HISTORY. Released with a fix, it
	 * shows HISTORY when the update time is 0 or older than 60 s. Without a fix it shows DISABLE.
	 */
	public void drawWeather(Canvas canvas) {
		// draw go last loc button
		if( m_DrawNowLoc )
		{
			if (bMouseDown && nMapAction == MAP_CLICK_GOLASTLOC) {
				if (isCurrentPositionAvailable()) {
					nGoLastLocState = GOLASTLOC_NORMAL;
					canvas.drawBitmap(m_btnGoLastLocOn, rcGoLastLoc.left, rcGoLastLoc.top, pa);
				}else{
					nGoLastLocState = GOLASTLOC_HISTORY;
					canvas.drawBitmap(m_btnGoLastLocHistoryOn, rcGoLastLoc.left, rcGoLastLoc.top, pa);
				}
			} else if (LocationEngine.currPos.Lon != 0 && LocationEngine.currPos.Lat != 0){
				long tmNow = 0 , tmDiff = 0;
				tmNow = System.currentTimeMillis();
				tmDiff = tmNow - LocationEngine.currPos.Updatetime;
				// The age is divided by 1000 as a long. A fix updated 90000 ms ago gives 90, which
				// is over 60, so the history image is drawn; 60999 ms gives 60 and still counts as
				// fresh here.
				if(LocationEngine.currPos.Updatetime == 0 ||
						(tmDiff)/1000 > 60)	//60 sec 
				{
					// use history gps
					nGoLastLocState = GOLASTLOC_HISTORY;
					canvas.drawBitmap(m_btnGoLastLocHistoryOff,
							rcGoLastLoc.left, rcGoLastLoc.top, pa);
				}else{
					nGoLastLocState = GOLASTLOC_NORMAL;
					canvas.drawBitmap(m_btnGoLastLocOff, rcGoLastLoc.left, rcGoLastLoc.top, pa);
				}
					
			} else {
				nGoLastLocState = GOLASTLOC_DISABLE;
				canvas.drawBitmap(m_btnGoLastLocDisable, rcGoLastLoc.left, rcGoLastLoc.top, pa);
			}
		}
		// end of go last loc

		int weatherIconID = R.drawable.weather_icon_0;
		int TempLow = 0, TempHi = 0;
		if (LocationEngine.g_WeatherMap != null) {
			// The weather map is looked up with a boxed city code.
			Integer CityKey = new Integer(g_NowCityCode);
			WeatherMap weatherMap = LocationEngine.g_WeatherMap.get(CityKey);
			if (weatherMap != null) {
				weatherIconID = getWeatherIconID(weatherMap.weatherIconId);
				TempLow = weatherMap.minTemp;
				TempHi = weatherMap.maxTemp;
			}
		}

		// The background is decoded again if it is null.
		if (m_WeatherBg == null)
			m_WeatherBg = NaviKingUtils.readBitmap(context.getResources(),
					R.drawable.weather_bg,bmOpt);

		if (m_WeatherBg != null) {

			// The previous icon is recycled and decoded again on every draw, because weatherIconID
			// can differ between frames.
			if (m_WeatherIcon != null) {
				m_WeatherIcon.recycle();
			}

			m_WeatherIcon = NaviKingUtils.readBitmap(context.getResources(), weatherIconID,bmOpt);
			if (m_WeatherIcon != null) {
				canvas.drawBitmap(m_WeatherBg, rcWeatherBg.left,
						rcWeatherBg.top, pa);
				canvas.drawBitmap(m_WeatherIcon, rcWeatherIcon.left,
						rcWeatherIcon.top, pa);
				// Text is drawn only when both bounds are nonzero, so a 0 degree bound hides it.
				// Align.CENTER puts the text at the background's middle, for example x 68 for a
				// background spanning 8..128.
				if (TempLow != 0 && TempHi != 0) {
					String str = TempLow + "-" + TempHi + " \u2103";
					canvas.drawText(str, (rcWeatherBg.left+rcWeatherBg.right) >> 1,rcWeatherBg.bottom - this.g_TempOffsetBottom, pa);
				}
			}
		}
	}
	/**
	 * Gates both drawing and hit-testing of the weather badge and the go-location button.
	 */
	public void SetShowWeather( boolean bShow)
	{
		bShowWeather = bShow;
	}
	/**
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();
		if (bPaningMap && action == MotionEvent.ACTION_MOVE) //ignore moves while the map is being panned
			return false;	
		if (action == MotionEvent.ACTION_DOWN) {
			bMouseDown = true;
			bMouseMoving = false;
			bPaningMap = false;	//Used for panning map
			ptDown.x = x;
			ptDown.y = y;
			
			// In guide mode the guide paint hit-tests first. Any hit other than NONE is handled
			// here and returns true, so the regular buttons below are skipped.
			if(naviMgr.g_NaviStatus == 0 && naviMgr.g_pCarNaviPaint != null)
			{
				nMapAction = naviMgr.g_pCarNaviPaint.PtInControl(ptDown);
				if(nMapAction == MAP_CLICK_NONE) ;
				else
				{
					// Mode 0 keeps the later moves from dragging the map.
					g_nMapMode = 0;
					switch( nMapAction )
					{
						case MAP_CLICK_ZOOMIN: //zoomin
							{
								Point pt = naviMgr.g_pCarNaviPaint.GetZoomButtonAnchorPoint();
								if( pt != null)
								{
									// The anchor is moved up by the zoom-out height because
									// zoom-in sits above it. Only that button's rect is
									// invalidated, so it redraws pressed.
									pt.y -= (m_btnZoomOutOff.getHeight());
									invalidate(new Rect(pt.x - m_btnZoomInOff.getWidth(), pt.y -m_btnZoomInOff.getHeight(), 
										pt.x, pt.y));										
								}
							}
							break;
						case MAP_CLICK_ZOOMOUT:	//zoom out
							{
								Point pt = naviMgr.g_pCarNaviPaint.GetZoomButtonAnchorPoint();
								if( pt!= null)
									invalidate(new Rect(pt.x - m_btnZoomOutOff.getWidth(), pt.y -m_btnZoomOutOff.getHeight(), 
										pt.x, pt.y));									
							}
						  	break;
						// Code 21 posts message 2 to the parent on release. On press it redraws
						// both next-road-turn rects.
						case 21:
							{
								Rect rect = naviMgr.g_pCarNaviPaint.GetNextRoadTurnAnchorRect1();
								
								setWillNotDraw(true);	
								invalidate( rect);
								rect = naviMgr.g_pCarNaviPaint.GetNextRoadTurnAnchorRect2();
								invalidate( rect);			
								setWillNotDraw(false);
							}
						  	break;
						case NaviPaint.MAP_CLICK_CARNAV_OPTION:
							{
								Point pt = naviMgr.g_pCarNaviPaint.GetOptionBtnAnchorPoint();
								invalidate(new Rect(pt.x, pt.y, pt.x + naviMgr.g_pCarNaviPaint.m_bmOptionOff.getWidth(),
										pt.y+ naviMgr.g_pCarNaviPaint.m_bmOptionOff.getHeight()));								
							}
						  break;
						case NaviPaint.MAP_CLICK_CARNAV_VIEWMODE:
						{ //view mode button
							Point pt = naviMgr.g_pCarNaviPaint.GetViewModeBtnAnchorPoint(g_MapX, g_MapY);
							invalidate(new Rect(pt.x, pt.y, pt.x + naviMgr.g_pCarNaviPaint.m_bmViewModeOff.getWidth(),
									pt.y+ naviMgr.g_pCarNaviPaint.m_bmViewModeOff.getHeight()));								
							}
							break;
						// Unlike most controls, the destination info type toggles on press, not on
						// release.
						case NaviPaint.MAP_CLICK_CARNAV_DESTINFO:
							{
								Rect rect = naviMgr.g_pCarNaviPaint.GetNextRoadInfoAnchorRect();
								invalidate(rect);
								naviMgr.g_pCarNaviPaint.ChangeDestInfoType();
							}
							break;
						// The CCTV detour and ignore choices also act on press.
						case NaviPaint.MAP_CLICK_CARNAV_CCTV_DETOUR:
							naviMgr.g_pCarNaviPaint.SetCCTVDetour();
							break;
						case NaviPaint.MAP_CLICK_CARNAV_CCTV_IGNORE: //ignore
							naviMgr.g_pCarNaviPaint.SetCCTVIgnore();
							break;
						case NaviPaint.MAP_CLICK_CARNAV_CMS_LITE_EVENT: //click cms lite
						{
							Rect rect = naviMgr.g_pCarNaviPaint.GetCMSLiteAnchorRect();
							invalidate(rect);
							naviMgr.g_pCarNaviPaint.SetClickCMSLiteEvent();
						}	
							break;
						case NaviPaint.MAP_CLICK_CARNAV_CMS_EVENT:
							naviMgr.g_pCarNaviPaint.SetClickCMSEvent();
							break;
						case NaviPaint.MAP_CLICK_CARNAV_CMS_DETOUR: 
							naviMgr.g_pCarNaviPaint.SetCMSDetour();
							break;
						case NaviPaint.MAP_CLICK_CARNAV_CMS_IGNORE:
							naviMgr.g_pCarNaviPaint.SetCMSIgnore();
							break;
						default:
							break;

					}				
					return true;
				}
			}//end using navi paint
			// Outside guide mode, zoom-out, zoom-in, go-location and weather are tested in that
			// order. A button already at its limit records MAP_CLICK_DISABLEBTN, so the release
			// neither zooms nor counts as a map tap.
			if (naviMgr.g_NaviStatus != 0) {
				if (rcZoomOut.contains(x, y) ) 
				{
					g_nMapMode = 0;
					int nMax;
					if(isInNavi())
					{
						nMax = MAX_ZOOM_LEVEL_UNDER_NAV;
					}else{
						nMax = ZOOM_LEVEL_COUNT;
					}
					if(m_nZoomIdx < nMax)
					{
						nMapAction = MAP_CLICK_ZOOMOUT;
						invalidate(rcZoomOut);
					}else{
						nMapAction = MAP_CLICK_DISABLEBTN;
					}
					return true;
				}
	
				if (rcZoomIn.contains(x, y)) {
					
					g_nMapMode = 0;
					int nMin;
					int nZoomIdx = getZoomIdx();
					if(isInNavi())
					{
						nMin = MIN_ZOOM_LEVEL_UNDER_NAV;
					}else
					{
						nMin = ZOOM_LEVEL_MINIMUN;
					}
					if( nZoomIdx > nMin)
					{
						nMapAction = MAP_CLICK_ZOOMIN;
						invalidate(rcZoomIn);
					}else
					{
						nMapAction = MAP_CLICK_DISABLEBTN;
					}
					return true;
				}
				
				if(bShowWeather) {

					if (rcGoLastLoc.contains(x, y) && m_DrawNowLoc) {
						g_nMapMode = 0;
						
						// The button can be pressed only with nonzero coordinates, matching the
						// image drawWeather shows.
						if(LocationEngine.currPos.Lon != 0 && LocationEngine.currPos.Lat != 0)
						{
							nMapAction = MAP_CLICK_GOLASTLOC;
							invalidate(rcGoLastLoc);
						}else{
							nMapAction = MAP_CLICK_DISABLEBTN;
							// With no position, the parent is told immediately on the press.
							if (parent > 0) {
								UIControl ctrl = SceneManager.getController(parent);
								Message msg = Message.obtain();
								msg.what = 20;
								msg.arg2 = 0;
								msg.arg1 = GOLASTLOC_DISABLE;
								ctrl.postMessage(msg);
							}
						}
						return true;
					}
					// Only the press is recorded here; message 21 is sent on release.
					if (rcWeatherBg.contains(x, y)) {
						g_nMapMode = 0;
						nMapAction = MAP_CLICK_WEATHER;
						return true;
					}
					// end of weather
				}
			}
			// A press on no control arms map dragging and tapping, except while isInNavi() is
			// true.
			if (!isInNavi()) { // if not navi mode
				g_nMapMode = 1;
			} else
				g_nMapMode = 0;
		} else if (action == MotionEvent.ACTION_MOVE) {
			// ignore small moves within the POI icon size
			boolean isOutPoiSize = (Math.abs(ptDown.x - x) < NaviEngine.POIIconSize && Math
					.abs(ptDown.y - y) < NaviEngine.POIIconSize) ? false : true;

			// A drag starts only once the finger leaves a box of POIIconSize around ptDown on
			// either axis. The engine then gets SetMouseDown at the current point and
			// DrawHandler(true), and later moves go to SetMouseMove.
			if (bMouseDown && g_nMapMode == 1) {
				if (!bMouseMoving && isOutPoiSize ) {
					NaviEngine.SetMouseDown(x, y);
					NaviEngine.DrawHandler(true);
					bMouseMoving = true;
				}
			} else if (bMouseDown && g_nMapMode == 0 
					&& naviMgr.g_NaviStatus == 0 && nMapAction == NaviPaint.MAP_CLICK_CARNAV_PAN_MAP) {
			
				if (!bMouseMoving) {
					bMouseMoving = true;
					// The first move on the pan-map control hands the drag to the parent and
					// drops the press. bPaningMap is set only when a parent exists, so without one
					// the next move reaches the branch below.
					bMouseDown = false;
					if (parent > 0) {
						UIControl ctrl = SceneManager.getController(parent);
						Message msg = new Message();
						msg.what = 10;
						msg.arg2 = 0;
						msg.arg1 = 0;
						ctrl.postMessage(msg);
						bMouseDown = false;
						bPaningMap = true;	//start panning map
						return true;
					}
				}
			} else if( !bMouseDown && bMouseMoving && nMapAction == NaviPaint.MAP_CLICK_CARNAV_PAN_MAP){
				bMouseDown = true;
				g_nMapMode = 1;
				ptDown.x = x;
				ptDown.y = y;
				NaviEngine.SetMouseDown(x, y);
				NaviEngine.DrawHandler(true);
			}else {
					bMouseMoving = false;
			}
			if (g_nMapMode == 1 && bMouseMoving) { // movemap
				NaviEngine.SetMouseMove(x, y);
				
			} // movemap
		} else if (action == MotionEvent.ACTION_UP) {
			
			// The release acts only if a press is still recorded; otherwise the else branch just
			// resets the state to map mode.
			if (bMouseDown) {
				bMouseDown = false;
				// The engine gets the end of the drag, and the panning flag is cleared.
				if (bMouseMoving) {
					NaviEngine.SetMouseUp(x, y);
					bPaningMap = false;	//reset panning state flag
				}
				// The release is hit-tested against the guide paint. An action runs only if the
				// release control equals the press control, so sliding off a button cancels it.
				// Any hit other than NONE returns here, before the map-tap handling.
				if (naviMgr.g_NaviStatus == 0) {	//in guide mode, detect the guide buttons
					Point ptUp = new Point(x, y);
					if( naviMgr.g_pCarNaviPaint != null )
					{
						int UpCtrl = naviMgr.g_pCarNaviPaint.PtInControl(ptUp);
						if( UpCtrl != MAP_CLICK_NONE)
						{
							bMouseMoving = false;
							if( UpCtrl == nMapAction )
							{
								// Zoom stays within 1..7 here. Code 21 posts message 2, GPS status
								// posts 7, option posts 8 and view mode posts 9, each only when
								// there is a parent.
								switch( UpCtrl )
								{
									case MAP_CLICK_ZOOMIN:
										zoomIn(MIN_ZOOM_LEVEL_UNDER_NAV, MAX_ZOOM_LEVEL_UNDER_NAV);
										break;
									case MAP_CLICK_ZOOMOUT:
										zoomOut(MIN_ZOOM_LEVEL_UNDER_NAV, MAX_ZOOM_LEVEL_UNDER_NAV);
										break;
									case 21: //change guide pos
										if (parent > 0) {
											UIControl ctrl = SceneManager
													.getController(parent);
											Message msg = new Message();
											msg.what = 2;
											msg.arg2 = 0;
											msg.arg1 = 0;
											ctrl.postMessage(msg);
										}
										break;
									case NaviPaint.MAP_CLICK_CARNAV_GPS_STATUS:
										if (parent > 0) {
											UIControl ctrl = SceneManager
													.getController(parent);
											Message msg = new Message();
											msg.what = 7;
											msg.arg2 = 0;
											msg.arg1 = 0;
											ctrl.postMessage(msg);
										}
										break;
									case NaviPaint.MAP_CLICK_CARNAV_OPTION: //option button
										if (parent > 0) {
											UIControl ctrl = SceneManager
													.getController(parent);
											Message msg = Message.obtain();
											msg.what = 8;
											msg.arg2 = 0;
											msg.arg1 = 0;
											ctrl.postMessage(msg);
										}
										break;
									case NaviPaint.MAP_CLICK_CARNAV_VIEWMODE:	//view mode button
										if( parent > 0 )
										{
											UIControl ctrl = SceneManager.getController(parent);
											Message msg = Message.obtain();
											msg.what = 9;
											msg.arg2 = 0;
											msg.arg1 = 0;
											ctrl.postMessage(msg);
										}
										break;
									default:
										break;
								}
								
							}
							nMapAction = MAP_CLICK_NONE;
							return true; //process buttons under guide mode
						}//end ptincontrol
					}
				
				} //end in guide mode
				
				// Acts on the control recorded at press, without checking the release point
				// against it. Zoom here spans 1..11.
				switch( nMapAction )
				{
					case MAP_CLICK_ZOOMIN: //zoomin 
						zoomIn(ZOOM_LEVEL_MINIMUN,ZOOM_LEVEL_COUNT);
						break;
					case MAP_CLICK_ZOOMOUT: //zoom out
						zoomOut(ZOOM_LEVEL_MINIMUN,ZOOM_LEVEL_COUNT);
						break;
					case MAP_CLICK_GOLASTLOC: //go last location
						// The map moves only when there is a fix, but message 20 is posted either
						// way, with the state last drawn by drawWeather.
						if(LocationEngine.currPos.Lon != 0 && 
								LocationEngine.currPos.Lat != 0 )
							NaviEngine.gomap( LocationEngine.currPos.Lon,
												LocationEngine.currPos.Lat);
						if (parent > 0) {
							UIControl ctrl = SceneManager
									.getController(parent);
							Message msg = new Message();
							msg.what = 20;
							msg.arg1 = nGoLastLocState;
							msg.arg2 = 0;
							ctrl.postMessage(msg);
						}
						break;
					case MAP_CLICK_WEATHER: //enter weather view
						if (parent > 0) {
							UIControl ctrl = SceneManager.getController(parent);
							Message msg = new Message();
							msg.what = 21;
							msg.arg2 = 0;
							msg.arg1 = 0;
							ctrl.postMessage(msg);
						}
						break;
					default: //click on the map, not on some ui buttons
						// Disabled buttons and the CMS event and CMS lite controls must not
						// also count as a map tap.
						if ( nMapAction != MAP_CLICK_DISABLEBTN
								&& nMapAction != NaviPaint.MAP_CLICK_CARNAV_CMS_EVENT
								&& nMapAction != NaviPaint.MAP_CLICK_CARNAV_CMS_LITE_EVENT) {
							// A tap that did not drag, outside navigation, asks the engine for POI
							// info at the release point. This is skipped while the navi_cms_info
							// layout is current.
							if (!isInNavi()) {
								if( !bMouseMoving )	//only a click, not panning map
								{
									g_nMapMode = 1;
									if( SceneManager.getCurrentViewLayoutResId() != R.layout.navi_cms_info)
										NaviEngine.GetSelectPoiInfo((int) event.getX(),(int) event.getY());
								}
							}
							
						}
						break;
				}//switch
				// Clears the press state so the next touch starts fresh.
				bMouseMoving = false;
				nMapAction = MAP_CLICK_NONE;
				return true; //end mouse up
			}//end if( mouse down)
			
			else {
				// A release with no recorded press, for example after the pan handoff, resets the
				// state and returns to map mode.
				bMouseMoving = false;
				nMapAction = MAP_CLICK_NONE;
				g_nMapMode = 1;
				return true;
			}
		} // action == get off finger
		return true;
	} //onTouchEvent
	/**
	 * The icon is shown unless both coordinates are zero; each setter uses its own slot number in
	 * SetShowIconConst.
	 */
	public static void setStartPoint(double Lon, double Lat) {
		NaviEngine.SetShowIconConst(3, (Lon != 0 || Lat != 0), Lon, Lat);
	}

	public static void setEndPoint(double Lon, double Lat) {
		NaviEngine.SetShowIconConst(6, (Lon != 0 || Lat != 0), Lon, Lat);
	}

	/**
	 * Index 1 and 2 use slots 4 and 5; any other index does nothing.
	 */
	public static void setPassPoint(int Index, double Lon, double Lat) {
		boolean bShow = (Lon == 0 && Lat == 0) ? false : true;
		if (Index == 1)
			NaviEngine.SetShowIconConst(4, bShow, Lon, Lat);
		if (Index == 2)
			NaviEngine.SetShowIconConst(5, bShow, Lon, Lat);
	}

	/**
	 * Static cache of the last current point, so the engine is called only on a change. It starts
	 * at 0,0, so a first call with 0,0 does nothing.
	 */
	private static double ptCurrentX, ptCurrentY;

	public static void setCurrentPoint(double Lon, double Lat) {
		if (ptCurrentX != Lon || ptCurrentY != Lat) {
			ptCurrentX = Lon;
			ptCurrentY = Lat;
			NaviEngine.SetShowIconConst(0, (Lon != 0 || Lat != 0), Lon, Lat);
		}
	}
	public int getParentUIControl()
	{
		return parent;
	}
	public void setParentUIControl( int layoutId){
		parent = layoutId;
	}

	/**
	 * Per-instance cache with the same rule as the current point, using slot 2.
	 */
	private double ptAnchorX, ptAnchorY;

	public void setAnchorPoint(double Lon, double Lat) {
		if (ptAnchorX != Lon || ptAnchorY != Lat) {
			ptAnchorX = Lon;
			ptAnchorY = Lat;
			NaviEngine.SetShowIconConst(2, (Lon != 0 || Lat != 0), Lon, Lat);
		}
	}
	/**
	 * Handles only what 24 and 1. Message 24 applies the saved map style, marks the map ready and
	 * forwards the same message to the parent.
	 */
	public void postMessage(Message msg )
	{
		switch (msg.what) {
		
			case 24: //MSG_MAP_READY
				{
					Log.i(TAG,"MSG_MAP_READY");
					NaviEngine.SetMapStyle( SettingsManager.getMapStyle());
					naviMgr.g_bMapReady = true;
					if( parent > 0 )
					{
						UIControl ctrl = SceneManager.getController( parent);
						ctrl.postMessage( msg );
					}
					
				}
				break;
			case 1: //MSG_NAVI_ARRIVE_WAYPOINTS
				{
					Log.i(TAG,"Received MSG_NAVI_ARRIVE_WAYPOINTS: arg2 = "+msg.arg2);
					// arg2 10 is handled apart from the waypoint numbers. It acts only when
					// exactly one destination is left, and in GPS_MEASURE guide mode it stops
					// routing, switches to free navigation and saves the targets.
					if( msg.arg2 == 10 )
					{
						if( targetMgr.GetDestCount() == 1)
						{
							// In SIMULATOR mode, reaching the last destination just resets the
							// counter to 0.
							if( naviMgr.g_GuideMode == NaviManager.GPS_MEASURE ) //go free mode
							{
								pathMgr.ClearRoutingData( true );
								NaviEngine.StopRouting();
								NaviEngine.ClearAllMarkPt();
								if( parent > 0 )
								{
									UIControl ctrl = SceneManager.getController( parent);
									Message message = new Message();
									message.what = 6;
									message.arg1 = 0;
									message.arg2 = 0;
									ctrl.postMessage(message);
								}
								naviMgr.setFreeNavi( true );
								TargetBackupHelper.UpdateTargetToFile();
							}else if( naviMgr.g_GuideMode == NaviManager.SIMULATOR)
								naviMgr.g_PassWayPoint = 0;
						}
					}
					else
					{
						// The waypoint counter moves only when arg2 is exactly one past it. For
						// example, with a counter of 1, arg2 2 advances it to 2, while arg2 1 or 3
						// is ignored.
						if( naviMgr.g_PassWayPoint != msg.arg2 )
						{
							if( naviMgr.g_PassWayPoint + 1 == msg.arg2 )
							{
								if( naviMgr.g_GuideMode == NaviManager.GPS_MEASURE )
								{
									// In GPS_MEASURE guide mode, the reached waypoint is dropped
									// from the front of the list and the list is saved.
									targetMgr.RemoveDest( 0 );
									TargetBackupHelper.UpdateTargetToFile();
								}
								
								naviMgr.g_PassWayPoint = msg.arg2;
							}
	
						}
					}
				}
				break;
			default:
				break;
		}
	}

	private NaviManager naviMgr;
	private PathManager pathMgr;
	private TargetManager targetMgr;
	public static int getZoomIdx() {
		return m_nZoomIdx;
	}
	public static void zoomToDefault()
	{
		m_nZoomIdx = DEFAULT_ZOOM_LEVEL;
	}
	/**
	 * Clamps the level to 1..11 and pushes it to the engine. For example, 0 becomes 1 and 15
	 * becomes 11; zoomToDefault, by contrast, only sets the index.
	 */
	public static void zoomToScale( int Level)
	{
		if( Level < 1) Level = 1;
		
		m_nZoomIdx = Level > ZOOM_LEVEL_COUNT ? ZOOM_LEVEL_COUNT: Level;
		NaviEngine.SetCallMsg2(NaviJniLib.CM2_SET_SCALE, m_nZoomIdx, 0);
	}

	/**
	 * Lowers the index by one while it is above nMin, and tells the engine the new scale.
	 */
	private void zoomIn(int nMin, int nMax) {
		if (m_nZoomIdx > nMin) {
			m_nZoomIdx--;
			NaviEngine.SetCallMsg2(NaviJniLib.CM2_SET_SCALE, m_nZoomIdx, 0);
		}
	}

	/**
	 * Raises the index by one while it is below nMax; at the limit nothing is sent.
	 */
	private void zoomOut(int nMin, int nMax) {
		if (m_nZoomIdx < nMax) {
			m_nZoomIdx++;
			NaviEngine.SetCallMsg2(NaviJniLib.CM2_SET_SCALE, m_nZoomIdx, 0);
		}
	}

	// relies on the weather icon resource ids being consecutive within each range
	private int getWeatherIconID(int WeatherID) {
		// Maps weather codes to icons. For example, code 5 gives weather_icon_3 + 2; 24, 0 or
		// negative codes give weather_icon_0.
		int weatherIconID = 0;
		if (WeatherID == 1)
			weatherIconID = R.drawable.weather_icon_1;
		else if (WeatherID == 2)
			weatherIconID = R.drawable.weather_icon_2;
		else if (WeatherID >= 3 && WeatherID <= 9)
			weatherIconID = R.drawable.weather_icon_3 - 3 + WeatherID;
		else if (WeatherID >= 10 && WeatherID <= 19)
			weatherIconID = R.drawable.weather_icon_10 - 10 + WeatherID;
		else if (WeatherID >= 20 && WeatherID <= 23)
			weatherIconID = R.drawable.weather_icon_20 - 20 + WeatherID;
		else
			weatherIconID = R.drawable.weather_icon_0;
		return weatherIconID;
	}
	/**
	 * Needs nonzero coordinates and an update time at most 60000 ms old. A fix 60001 ms old
	 * returns false.
	 */
	public static boolean isCurrentPositionAvailable() {
		return (LocationEngine.currPos.Lon != 0 && LocationEngine.currPos.Lat != 0 
				&& LocationEngine.currPos.Updatetime != 0
				&& (System.currentTimeMillis() - LocationEngine.currPos.Updatetime) <= 60000);
	}
	/**
	 * Static touch mode: 1 lets moves drag the map and releases count as map taps, while 0 blocks
	 * both. onTouchEvent and setmapmode write it.
	 */
	public static int g_nMapMode = 0;
	public static void setmapmode(int i) {
		g_nMapMode = i;
		
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	public void setEnableNowLocr( boolean bEnable)
	{
		m_DrawNowLoc = bEnable;
	}
	/**
	 * True only while the finger is still down on the given control.
	 */
	public boolean isClicked( int action )
	{
		return ( bMouseDown && nMapAction == action );
	}
	
}
