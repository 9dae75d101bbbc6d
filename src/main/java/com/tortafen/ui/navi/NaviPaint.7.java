package com.tortafen.ui.navi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.navi.LocationEngine;
import com.tortafen.navi.NaviManager;
import com.tortafen.navi.PathManager;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.navi.jni.StrDrawInfo;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.NaviKingUtils;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class NaviPaint
{
	static boolean bEnableLargeNextRoadBg = false;
	private final NaviManager naviMgr;

	private final MyMapView mapView;
	
	private final TextPaint tpa;
	private final Matrix2x3 mt;
	private final BitmapFactory.Options bmOpt;
	private final Context context;
		     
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
	
	private int m_nEventFlag;
	int[] m_pnNextTurn;
	private int[] m_pnNextDist;
	private String[] m_pstrNextRoad;
	private int m_nNextRoadCount;
	private int m_nNextDistCount;
	private boolean bNextRoadUsing;
	boolean bShowFirstGuideRoad;
	private int m_nCameraSpeedLimit;
	private int m_nCameraDist;
	private int m_nVRDist;
	private int m_nDestTime;
	private int m_nScreenMode;
	private int m_nDestDist;
	private int m_nDestInfoType;
	private String[] m_strNaviArriveInfos;
	private Bitmap[] m_bmNextRoadTurn;
	private int[] m_NextRoadTurnbmID;
	private int[] m_pNextRoadColor;
	private String m_strCurDoorPlate;
	public String m_strNowRoad, m_strNowRegion;
	private String m_strTurnLane;
	private int m_nOffsetValue;
	private int m_nSlipDist;
	private int m_nRestDist;
	private int m_nTollDist;
	private String m_strSlip;
	private String m_strRest;
	private String m_strToll;
	private Bitmap m_SlipIcon;
	private Bitmap m_RestIcon;
	private Bitmap m_TollIcon;
	private int CCTVBmpIdx;
	private String m_strVRName;
	private Bitmap m_bmVRPic;
	private Bitmap m_bmVRNameBg;
	private Bitmap[] m_arybmDigit;
	private Bitmap[] m_arybmDigitAlert;
	private Bitmap m_bmSpeedCamera;
	private Bitmap m_bmNextRoadInfo;
	private Bitmap m_bmCMSBGLite;
	private Bitmap m_bmCMSLargeBg;
	private Bitmap m_bmpDetourOn;
	private Bitmap m_bmpDetourOff;
	private Bitmap m_bmpIgnoreOn;
	private Bitmap m_bmpIgnoreOff;
	private int m_CMSBtnGapOffset_X;
	private int m_CMSMessageWidth;
	private int m_CMSTitleWidth;

	private int m_nFontS, m_nFontM, m_nFontL, m_nFontXL, m_nFontXXL, m_nFontXXXL;
	double m_Kilo;
	int ScreenWidth;
	private Bitmap m_bmLine;
	private int m_nVRPicOffset_X;
	private int m_nVRPicOffset_Y;
	private Bitmap m_FacilitiesInfoLine;
	private int m_nFacilitiesY;
	public static StrDrawInfo strDrawInfo;

	private CCTVTMCThread.CCTVInfo m_CCTV;
	private TMC2Info m_CMSInfo;

	private final Point m_ptSpeed;
	private final Point m_ptGPSNotReady;
	
	private final Point m_ptNextRoadInfo;
	private final Point m_ptNextRoadTurn;
	private final Point m_ptNextDist;
	private final Point m_ptNextDist_km;
	private final Point m_ptNextDistUnit_m;
	private final Point m_ptNextDistUnit_km;
	
	private final Point m_ptNowRegion;
	private final Point m_ptDestTime;
	private final Point m_ptSpeedCamera;
	private final Point m_ptCameraDistance;
	private final Point m_ptLimitSpeed;
	private final Point[] m_ptDirection;
	private final Point m_MapOffset;
	private final Rect m_rcNowRoad;
	private final Rect m_rcNextRoad;
	private final Rect m_rcVRPic;

	/**
	 * 設置即時影像播放影像的框
	 */
	private final Rect m_rcCCTV;
	
	private final Time m_tmDestTime;
	
	/**
	 * 車道頭底圖
	 */
	private Bitmap m_bmNextRoadTurnBg;
	/**
	 * 車道頭縮小底圖
	 */
	private Bitmap m_bmNextRoadTurnShortBg;
	
	int nDegree;
	int m_nDegreeColor;
	int nSpeed;
	int m_nTextColor, m_nKiloColor;
	private Bitmap[] m_bmLaneIndOn, m_bmLaneIndOff;
	private Bitmap m_bmLaneBgLeft, m_bmLaneBgCenter, m_bmLaneBgRight;
	
	private Bitmap m_bmGPSNotReady;
	private Bitmap m_bmInfoPanel;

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
	
	public boolean DrawInfo(Canvas canvas)
	{
		if(NaviPaintHelper.OPEN_LOG) Log.i("NaviPaint", "DrawInfo()");
		
		// Nothing is drawn unless g_NaviStatus is 0, and true is returned.
		if(naviMgr.g_NaviStatus != 0)
			return true;
		Rect rcText = new Rect();
		NumberFormat nf = NumberFormat.getInstance();
		// Set to false when the VR picture or CCTV view is drawn. This suppresses the facility
		// line, lanes and bottom list, and becomes the return value.
		boolean nRet = true;
		// Exactly one fraction digit, so 1234 m formats as "1.2". The decimal separator follows
		// the default locale.
		nf.setMaximumFractionDigits(1);
		nf.setMinimumFractionDigits(1);

		tpa.setARGB(255,255,255,255);
		tpa.setAntiAlias(true);
		// The info panel is anchored to the bottom edge of the canvas.
		Point ptInfo = new Point(0, canvas.getHeight() - m_bmInfoPanel.getHeight());
		canvas.drawBitmap(m_bmInfoPanel, ptInfo.x, ptInfo.y, tpa);
		
		if (m_strNowRoad != null && m_strNowRoad.length() > 0)
		{
			int m_nSMode = NaviKing.getOrientation();			
			
			int kiloWidth = 0;			
			if(m_Kilo != -1)
			{
				tpa.setColor(m_nKiloColor);
				String strToDraw = ((int)m_Kilo) + "k";
				
				if(m_nSMode == 1)
				{
					tpa.setTextSize(m_nFontM);
					// This reduces to m_ptNowRegion.x minus the region text width, so the mileage
					// ends where the region name begins. For example, x = 700 and width 120 give
					// 580.
					int offset = ScreenWidth-getTextWidth(tpa,m_strNowRegion)-(ScreenWidth-m_ptNowRegion.x);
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
				
				// Measured at m_nFontL, the size the mileage was drawn with.
				kiloWidth = getTextWidth(tpa, strToDraw);
			}
			
			tpa.setTextSize(m_nFontL);
			tpa.setTextAlign(Align.LEFT);
			
			// In mode 2 the road name keeps its full width; other modes subtract the mileage
			// width.
			if(m_nSMode == 2)
				kiloWidth = 0;
			
			String strToDraw;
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
			// Speed stays 0 without a fix, so the digits then read as two blanks and a 0.
			int Speed = 0;
			if(naviMgr.g_GuideMode == 2 || LocationEngine.getgpsok() > 0 || LocationEngine.g_InTunnelMode)
			{																			 	
				if(naviMgr.g_GuideMode == 2 || LocationEngine.g_InTunnelMode)
					Speed = nSpeed;
				else
					Speed = nSpeed;
				
				MakeMatrix2x3(mt, 1, m_ptGPSNotReady.x, m_ptGPSNotReady.y, nDegree, m_ptGPSNotReady.x, m_ptGPSNotReady.y);

				int j = 0;
				float[] pts = new float[8];
				for (int i = 0; i < 4; i++)
				{
					// Row-vector transform: x' = m11*x + m21*y + m31. m_ptDirection must hold at
					// least four points, and pts holds their x,y pairs.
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
			
			int x = ptInfo.x + m_ptSpeed.x;
	    	int y = m_ptSpeed.y;
			Bitmap[] bmDigit;
			if((m_nEventFlag & INFO_STOP_CAUSE) != 0)
				bmDigit = m_arybmDigitAlert;
			else
				bmDigit = m_arybmDigit;
	    	// Speed is shown as three fixed-width digits, with bmDigit[10] filling empty leading
	    	// places. For example, 87 draws [10][8][7], and 1234 shows only "234". bmDigit needs
	    	// 11 entries, and every glyph is assumed as wide as bmDigit[0].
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
				// Reads m_pstrNextRoad[1], so a non-null array needs at least two slots.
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

				int iconId = PathManager.GetPanelTurnIconID(m_pnNextTurn[0]);
				// The icon reloads only when its ID changes or no bitmap is held. The ID is stored
				// before loading, so a failed load leaves a null bitmap and the next frame
				// retries.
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

					// The icon's colour channels are multiplied by the road colour. The add term
					// of 1 only raises blue by one step.
					ColorFilter filter = new LightingColorFilter(mTurnFilterColor, 1);

					tpa.setColorFilter(filter);
					canvas.drawBitmap(m_bmNextRoadTurn[0], m_ptNextRoadTurn.x, m_ptNextRoadTurn.y, tpa);
					// tpa is shared by every later draw, so the tint must be cleared here.
					tpa.setColorFilter(null);												
				}
			}
			
			// Under 1000 m the distance is shown as whole metres. From 1000 to 99999 m it is km
			// with one decimal, so 12345 shows "12.3". At 100000 and above it is whole km by
			// integer division, so 123456 shows "123".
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

			// Assumes m_pstrNextRoad and its first entry are non-null.
			if(m_pstrNextRoad[0].length() > 0)
			{
				tpa.setARGB(255,255,255,255);
				tpa.setTextSize(m_nFontXXL);
				tpa.setAntiAlias(true);
				tpa.setTextAlign(Align.LEFT);
				String strToDraw = TextUtils.ellipsize(m_pstrNextRoad[0], tpa, m_rcNextRoad.width(), TextUtils.TruncateAt.END).toString();
				canvas.drawText(strToDraw, m_rcNextRoad.left, m_rcNextRoad.bottom, tpa);
			}
			if((m_nEventFlag & INFO_ARRIVE_TIME) > 0)  {//有目的地才會顯示
				// Loaded once and indexed by m_nDestInfoType, which must be 0, 1 or 2.
				if (null == m_strNaviArriveInfos) {
					m_strNaviArriveInfos = new String[]{context.getString(R.string.navi_arrive_time),
							context.getString(R.string.navi_remain_time),
							context.getString(R.string.navi_remain_distance)};
				}
				if(mapView.isClicked(25))
					canvas.drawBitmap(loadNextRoadInfoBmp(), m_ptNextRoadInfo.x, m_ptNextRoadInfo.y, tpa);
				else
					canvas.drawBitmap(m_bmNextRoadInfo, m_ptNextRoadInfo.x, m_ptNextRoadInfo.y, tpa);
				
				// The arrival panel shares the speed-camera bitmap's width for centring.
				int topPanelArriveWidth = m_bmSpeedCamera.getWidth();		//目的地資訊和SpeedCamera共用
				tpa.setARGB(255,255,255,255);
				tpa.setTextAlign(Align.CENTER);
				tpa.setTextSize(m_nFontM);
				
				Paint.FontMetrics fm = tpa.getFontMetrics();
				String strToDraw = m_strNaviArriveInfos[m_nDestInfoType];
				// The baseline is raised by the ascent so the label sits above the value row.
				canvas.drawText(strToDraw, m_ptNextRoadInfo.x + topPanelArriveWidth/2 , m_ptDestTime.y - Math.abs(fm.ascent), tpa);				
				int _offset = 3;
				if (m_nDestInfoType == 0) {
					// m_nDestTime is in minutes. The arrival clock is now plus that many minutes,
					// so 95 gives a time 1 h 35 min ahead.
					long tmmillian = System.currentTimeMillis() + (m_nDestTime*60*1000);
					m_tmDestTime.set(tmmillian);
					
					strToDraw = formatString(m_tmDestTime.hour, m_tmDestTime.minute);
		            m_ptDestTime.x	= m_ptNextRoadInfo.x + topPanelArriveWidth/2;
		            tpa.setTextAlign(Align.CENTER);
		            canvas.drawText(strToDraw, m_ptDestTime.x, m_ptDestTime.y+_offset, tpa);
		        } else if (m_nDestInfoType == 1) {
		        	long tmmillian = (long) m_nDestTime;
		        	// The same minutes are split into hours and minutes: 95 becomes 1 and 35.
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
					             
					// The unit is measured first so that number plus unit can be centred as one
					// block. With a panel 200 wide, a number of 60 and a unit of 20, x = left +
					// 60.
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

		// The full VR picture is shown only within 300 m and when the CMS event is not major. The
		// map is then shifted so the car sits mid-way in the space right of the picture. For
		// example, a buffer of 800 with the picture ending at 300 gives 300 + 250 - 400 = 150.
		if ((m_nEventFlag & INFO_VRPIC) > 0 && (m_nVRDist <= 300)&&!m_CMSInfo.isMajorEvent())
		{
			nRet = false;
			canvas.drawBitmap(m_bmVRPic, new Rect(0,0,m_bmVRPic.getWidth(),m_bmVRPic.getHeight()), m_rcVRPic, tpa);			
	            if (m_nScreenMode == 1) {
	                m_nOffsetValue = 0;
	            } else {
	            // 計算方式：
	            //	   (電子眼右邊畫到哪裡 + (空白區) / 2 ) - (NaviEngine.mBufferWidth / 2) <-- 車頭會置中
	                m_nOffsetValue = (m_rcVRPic.right + ( (NaviEngine.mBufferWidth-m_rcVRPic.right) >> 1)  ) - (NaviEngine.mBufferWidth>>1);
	            } 
		}
		else if((m_nEventFlag & INFO_CMS_DETAIL) != 0)
		{
			canvas.drawBitmap(m_bmCMSLargeBg, m_CMSInfo.m_ptDetailBG.x,m_CMSInfo.m_ptDetailBG.y,tpa);
			canvas.drawBitmap(m_CMSInfo.m_bmIcon,
							  m_CMSInfo.m_ptDetailIcon.x,m_CMSInfo.m_ptDetailIcon.y,tpa);
			
			tpa.setARGB(255,255,255,255);
			tpa.setTextSize(m_nFontXXL);
			tpa.setTextAlign(Align.LEFT);
			// m_nDist is in km. Below 1 it is shown in metres, so 0.35 becomes "350m".
			String strToDraw = new StringBuilder().append(m_CMSInfo.m_nDist).append("km").toString();
			if(m_CMSInfo.m_nDist < 1){
				strToDraw = new StringBuilder().append((int)(m_CMSInfo.m_nDist*1000)).append("m").toString();
			}
			float len = tpa.measureText(strToDraw);
			// Shrinks by 5 until the text fits m_CMSTitleWidth, stopping once the size drops below
			// zero.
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
			if(m_CMSInfo.m_nTitle!=null){
				String drawRoadName=TextUtils.ellipsize(m_CMSInfo.m_nRoadName, tpa, m_CMSTitleWidth, TextUtils.TruncateAt.END).toString();
				canvas.drawText(drawRoadName,m_CMSInfo.m_ptDetailTitle.x,m_CMSInfo.m_ptDetailTitle.y, tpa);
			}

			// The message area leaves room for one button plus gap on each side.
			int contextW = (m_bmCMSLargeBg.getWidth()-getBmpInfo(context,R.drawable.traffic_detour_no_off).x*2-m_CMSBtnGapOffset_X*2);
			int contextH = m_bmCMSLargeBg.getHeight()/2;
			
			// draw divider
			Rect rectSrc = new Rect(0, 0, m_bmLine.getWidth(), m_bmLine.getHeight());
			canvas.drawBitmap(m_bmLine, rectSrc, m_CMSInfo.m_rcDivLine, tpa);
			
			// draw text
			tpa.setTextSize(m_nFontM);
			// A temporary bitmap holds the wrapped StaticLayout text each frame and is recycled
			// once drawn.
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
			// CMS and accident events show the detour button dimmed and never pressed.
			if (m_CMSInfo.isCMS() || m_CMSInfo.isAccident()) {
				tpa.setAlpha(80);
				canvas.drawBitmap(m_bmpDetourOff, ptBtn.x, ptBtn.y, tpa);
				tpa.setAlpha(255);
			} else {
				if (mapView.bMouseDown && mapView.nMapAction == 31) {
					canvas.drawBitmap(m_bmpDetourOn, ptBtn.x, ptBtn.y, tpa);
				} else {
					canvas.drawBitmap(m_bmpDetourOff, ptBtn.x, ptBtn.y, tpa);
				}
				
			}
            ptBtn.x = m_bmCMSLargeBg.getWidth() - m_bmpIgnoreOff.getWidth() - m_CMSBtnGapOffset_X;
			if (mapView.bMouseDown && mapView.nMapAction == 32)
				canvas.drawBitmap(m_bmpIgnoreOn, ptBtn.x, ptBtn.y, tpa);
			else
				canvas.drawBitmap(m_bmpIgnoreOff, ptBtn.x, ptBtn.y, tpa);
            
		}
		else if((m_nEventFlag & INFO_CCTV) > 0)
		{
			nRet = false;
	        if(m_nScreenMode == 1){
                m_nOffsetValue = 0;
            } else {
            // 計算方式：
            //	   (即時影像右邊畫到哪裡 + (空白區) / 2 ) - (NaviEngine.mBufferWidth / 2) <-- 車頭會置中
                m_nOffsetValue = (m_rcCCTV.right + ( (NaviEngine.mBufferWidth-m_rcCCTV.right) >> 1)  ) - (NaviEngine.mBufferWidth>>1);

            }
	        if(m_CCTV != null && (m_CCTV.StillImage != null || (m_CCTV.MotionCCTV != null && m_CCTV.MotionCCTV[0] != null)))
	        {
	        	Bitmap bmp;
	        	// A non-negative CCTVBmpIdx selects a motion frame; otherwise the still image is
	        	// used.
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
				Rect rcFill = new Rect();
				rcFill.left = m_rcCCTV.left;
				rcFill.right = m_rcCCTV.right;
				rcFill.top = m_rcCCTV.top;
				// The band is 1.5 times m_nFontL, so a font of 24 gives 36 px.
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
						// Off highways the colour follows the share of the posted limit, in
						// integer maths. With a limit of 50 the bands start at 40, 30 and 20 km/h.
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
			// In mode 1 the camera or TMC panel sits below the next-road info; otherwise at
			// m_ptSpeedCamera.y. Without road guidance it starts at the top.
			if (m_nSMode == 1)
				Y = m_ptSpeedCamera.y + m_bmNextRoadInfo.getHeight();
			else
				Y = m_ptSpeedCamera.y;		
		}
		else
			Y = 0;
		if ((m_nEventFlag & INFO_SPEED_CAMERA) > 0)
		{
			// info speed camera
			canvas.drawBitmap(m_bmSpeedCamera, m_ptSpeedCamera.x, Y, tpa);
			tpa.setARGB(255,0,0,0);
			int textSize_offset_Y = 0;
			// Three-digit limits use the smaller font and are raised by a third of the size
			// difference. For example, XL 36 and L 30 give 2.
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
		
		if(nRet)
		{	
			// The VR test here uses 500 m, while the full-size picture above uses 300 m. Within
			// 300 m nRet is already false and this block is skipped, so the small picture in the
			// facility line only appears between 301 and 500 m.
			if(((m_nEventFlag & (INFO_TOLL | INFO_REST | INFO_SLIP)) != 0)
					||((m_nEventFlag & INFO_VRPIC) > 0 && (m_nVRDist <= 500))
					|| (m_nNextDistCount>1&&((m_nEventFlag & INFO_NEXT_DIST) !=0))
					)
			{
				tpa.setTextAlign(Align.LEFT);
				// Mode 1 places the car one third into the space right of the facility line; other
				// modes use half. With a buffer of 800 and a line of 300, mode 1 gives 300 + 166 -
				// 400 = 66, otherwise 150.
				if (m_nScreenMode == 1)
	                m_nOffsetValue = (m_FacilitiesInfoLine.getWidth()) +
	                            (NaviEngine.mBufferWidth - m_FacilitiesInfoLine.getWidth()) / 3 - (NaviEngine.mBufferWidth>>1);
				else
					m_nOffsetValue = (m_FacilitiesInfoLine.getWidth()) +
                            ((NaviEngine.mBufferWidth - m_FacilitiesInfoLine.getWidth()) >> 1) - (NaviEngine.mBufferWidth>>1);					
				if ((m_nEventFlag & INFO_VRPIC) > 0 && (m_nVRDist <= 500)) {
					int DispY = NaviEngine.mBufferHeight - m_nFacilitiesY - m_FacilitiesInfoLine.getHeight();

					canvas.drawBitmap(m_FacilitiesInfoLine, 0, DispY, tpa);	// 下方導航資訊列	

					int MaskY = NaviEngine.mBufferHeight - m_nFacilitiesY - m_bmVRNameBg.getHeight();
					int newLeft = (int)(m_rcVRPic.left + m_nVRPicOffset_X);
					int newTop = (int)(MaskY + m_nVRPicOffset_Y);
					// The small picture fills 94% of the name background's width and 96% of its
					// height.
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
		
		
		// True only while the facility list is built from and drawn with the next-road arrays.
		bNextRoadUsing = true;		
		Vector<FacilityInfo> vecFaci = new Vector<FacilityInfo>();
		int DispY = 0;		
		if((m_nEventFlag & (INFO_TOLL | INFO_REST | INFO_SLIP)) != 0)
		{
			if((m_nEventFlag & INFO_SLIP) != 0)
				vecFaci.add(new FacilityInfo(m_strSlip, m_nSlipDist, m_SlipIcon, m_pNextRoadColor[1]));
			if((m_nEventFlag & INFO_REST) != 0)
				vecFaci.add(new FacilityInfo(m_strRest, m_nRestDist, m_RestIcon, m_pNextRoadColor[1]));
			if((m_nEventFlag & INFO_TOLL) != 0)
				vecFaci.add(new FacilityInfo(m_strToll, m_nTollDist, m_TollIcon, m_pNextRoadColor[1]));
			
			// Facilities are sorted nearest first. Subtracting the distances is enough for values
			// of map scale.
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
			// Only entries 1 up to the smaller of m_nNextDistCount and 3 are used. The next-road
			// arrays therefore need at least 4 slots.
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
		
					// Unlike slot 0, the ID is stored only after a successful load, so a failed
					// load is retried on the next frame. Until then the entry carries a null icon.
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
					int nNextDist = m_pnNextDist[i];
					// Entry 1 is shown as a distance from the next turn rather than from the car.
					// For example, 1500 - 600 gives 900.
					if(i == 1)
						nNextDist = m_pnNextDist[1] - m_pnNextDist[0];
					// Entry 1 is always listed, even at zero or negative distance. Later entries
					// need a positive distance.
					if((m_pnNextDist[i] > 0) || (i == 1))
						vecFaci.add(new FacilityInfo(m_pstrNextRoad[i], nNextDist, m_bmNextRoadTurn[i], m_pNextRoadColor[i]));
				}
			}
		}
		
		if((vecFaci.size() > 0))
		{
			// The first entry goes in the top panel under the next-road area, at 63% of the
			// portrait background height or 57% of the landscape one.
			if((vecFaci.size()>=1) && bShowFirstGuideRoad && (m_nNextRoadCount != 0)) // 有開服務區 第一點算第一個
			{
				if (m_nScreenMode == 1) {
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
			
			// The bottom list needs at least two entries and no full-screen VR or CMS detail. It
			// is drawn only on road classes 0, 1, 2 and 4; elsewhere the map offset is reset.
			if( nRet && ((m_nEventFlag & INFO_VRPIC) <= 0 || (m_nVRDist > 500)) && ((m_nEventFlag & INFO_CMS_DETAIL) <= 0) &&
					vecFaci.size() >= 2 && (NaviKing.pathManager != null))
			{
				NaviEngine.GetNowKwRoadIndex();
				long roadClassLevel = strDrawInfo.DrawMapInfo.nRoadClass;
				boolean isHighway = (roadClassLevel == 0L || roadClassLevel == 1L || roadClassLevel == 2L || roadClassLevel == 4L)?true : false;  //0:高速公路  1: 省道(臺灣省道) 2: 縣道(臺灣縣道以上)  3: 地方道路(臺灣縣道以下)  4:快速道路
				
				if (isHighway)
				{
					// Rows are stacked upward from the bottom, one line height per entry after the
					// first. DispY ends at the topmost row, which is where the list text starts.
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
			if ((m_nEventFlag & 0x10) != 0) // 車道指示
			{
				int nLen = m_strTurnLane.length();
				int XPos = (NaviEngine.mBufferWidth>>1) + m_MapOffset.x;
				int YPos;
				if (m_nScreenMode == 1) {
					YPos = m_bmNextRoadTurnBg.getHeight();
				}
				else
					YPos = m_bmNextRoadInfo.getHeight();
				char Ind;
				Bitmap[] bmDraw=new Bitmap[nLen];
				int nWidth = 0;
				for(int i = 0; i < nLen; i++)
				{
					Ind = m_strTurnLane.charAt(i);
					// Digits '0'-'9' pick off-state indicators 0-9, and letters 'a'-'j' pick
					// on-state indicators 0-9. Other characters get no bitmap but still count in
					// nLen for the centre pieces.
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
				// The strip is centred on the car: half of left cap + (nLen-1) centre pieces +
				// right cap + indicator widths. For example, caps of 10, centres of 4, nLen 3 and
				// indicators of 60 give (10+8+10+60)>>1 = 44 to the left.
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
		
		// The engine is told only when the offset changes; m_MapOffset.x keeps the last value
		// sent.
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
}
