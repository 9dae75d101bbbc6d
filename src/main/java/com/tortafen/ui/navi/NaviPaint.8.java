package com.tortafen.ui.navi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.navi.jni.NaviEngine;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class NaviPaint
{
	private final Context context;
	private final TextPaint tpa;
	private final MyMapView mapView;
	// bitmap
	public Bitmap m_bmOptionOff;
	private Bitmap m_bmGPSNotReady;
	private Bitmap m_bmInfoPanel;
	private Bitmap m_bmNextRoadTurnBg;
	private Bitmap m_bmNextRoadInfo;
	private Bitmap m_bmCMSBGLite;
	private Bitmap m_bmCMSLargeBg;
	private Bitmap m_bmSpeedCamera;
	private Bitmap m_RoadLane;
	private Bitmap m_FacilitiesInfoLine;
	private Bitmap m_SlipIcon;
	private Bitmap m_bmpDetourOn;
	private Bitmap m_bmpDetourOff;
	private Bitmap m_bmpIgnoreOff;

	private ArrayList<String> m_lstRoadLane;
	private String[] m_pstrNextRoad;

	// int
	private int[] m_pnNextDist;		// 剩餘距離
	int[] m_pnNextTurn;
	private int nLastIdx;
	private int m_nVRDist;
	private int m_nFontM;
	private int m_nFontL;
	private int m_nFacilitiesY;
	private int m_nLastEventFlag;
	private int m_nScreenMode;      //螢幕模式
	private int m_nScreenSize;
	//Rect
	private final Rect m_rcCCTV;
	// point
	private final Point m_ptGPSNotReady;
	private final Point m_ptNextDist;
	private final Point m_ptNextDistUnit_m;
	private final Point m_ptDestTime;
	private final Point m_ptSpeed;
	private final Point m_ptSpeedCamera;
	private final Rect m_rcNextRoad;
	private final Rect m_rcNowRoad;
	private final Rect m_rcVRPic;

	// Point//
	private final Point m_ptNextRoadInfo;
	// int
	int ScreenWidth;
	/**
	 * Shared by all instances; -1 means not yet measured.
	 */
	static int turn_bg_head1_off_width = -1;
	static int turn_bg_head1_off_height = -1;
	static int turn_bg_head2_off_height = -1;
	static int turn_bg_tile_off_height = -1;

	static boolean bEnableLargeNextRoadBg = false;


	/**********************安全設備緊急資訊**/
	private TMC2Info m_CMSInfo;

	/**
	 * pColor is the multiply color used to tint pIcon when drawn.
	 */
	public class FacilityInfo// 安全設施facility info包裝類別
	{
		public String ShowInfo;// 內容
		public int nDist; //下一個距離
		public Bitmap pIcon;// 圖片
		public int pColor;

		public FacilityInfo(final String Info, final int Dist, final Bitmap Icon, final int color)
		{
			this.ShowInfo = Info;
			this.nDist = Dist;
			this.pIcon = Icon;
			this.pColor = color;
		}
	}

	String TAG_NEXT_ROAD;

	/**
	 * Needs all three arrays to hold at least 4 entries.
	 */
	void printCurrentRoadList(final String stateName)
	{
		Log.i(TAG_NEXT_ROAD, "-" + stateName + "------------------");
		// 顯示現在要顯示的路名
		Log.i(TAG_NEXT_ROAD, "next[0]:" + m_pstrNextRoad[0] + "," + m_pnNextTurn[0] + "," + m_pnNextDist[0]);
		Log.i(TAG_NEXT_ROAD, "next[1]:" + m_pstrNextRoad[1] + "," + m_pnNextTurn[1] + "," + m_pnNextDist[1]);
		Log.i(TAG_NEXT_ROAD, "next[2]:" + m_pstrNextRoad[2] + "," + m_pnNextTurn[2] + "," + m_pnNextDist[2]);
		Log.i(TAG_NEXT_ROAD, "next[3]:" + m_pstrNextRoad[3] + "," + m_pnNextTurn[3] + "," + m_pnNextDist[3]);
	}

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
		if (m_nScreenMode == 1)
			ptRoadLane = new Point(0, m_bmNextRoadTurnBg.getHeight());
		else
			ptRoadLane = new Point(getBmpInfo(context, R.drawable.turn_bg_head1_l_off).x,
					getBmpInfo(context, R.drawable.turn_bg_tile_off).y);

		// 繪製車道底圖
		canvas.drawBitmap(m_RoadLane, ptRoadLane.x, ptRoadLane.y, tpa);
		// The baseline offset below the lane background depends on m_nScreenSize: 9 for 0, 6 for
		// 2, 12 otherwise.
		Point pt = new Point(0, ptRoadLane.y + 12); // 0,底圖Y+12
		// 依照螢幕型態調整車道資訊位置
		if (m_nScreenSize == 0)
			pt.y = ptRoadLane.y + 9;
		else if (m_nScreenSize == 2)
			pt.y = ptRoadLane.y + 6;
		/********************车道信息********************/
		if (m_lstRoadLane.size() > 0)
		{
			int nSpaceIdx;
			tpa.setARGB(255, 255, 255, 255);
			tpa.setTextAlign(Paint.Align.LEFT);
			String str;
			Iterator<String> it;
			it = m_lstRoadLane.iterator();
			rcText.top = ptRoadLane.y + 32;
			rcText.bottom = rcText.top + m_RoadLane.getHeight();
			// The first entry is centered at half an entry width. A 300-wide strip with 3 lanes
			// starts at 50.
			rcText.left = ptRoadLane.x + m_RoadLane.getWidth() / (m_lstRoadLane.size() * 2);
			// 300 / 3 - 5 = 95 per entry.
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
					nSpaceIdx = str.indexOf(" ");
					rcText.top = ptRoadLane.y+ (m_RoadLane.getHeight() >> 1);
					// Text without a space is wrapped by StaticLayout into a square half the strip
					// wide and centered on the point. Otherwise it splits at the first space into
					// two lines, one line height apart.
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
						// A new bitmap is made for each entry, so it is freed right after drawing.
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
				rcText.left = ptRoadLane.x	+ m_RoadLane.getWidth()	/ (m_lstRoadLane.size() * 2);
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

		// Offset that centers the icon vertically in a row. A row 60 high and an icon 40 high give
		// 10. It also serves as the icon's left margin.
		IconX = (BitmapBack.getHeight() - m_SlipIcon.getHeight()) / 2;
		IconY = DispY + IconX;

		RowHeight = m_FacilitiesInfoLine.getHeight();

		// Text insets per screen size. The title goes on rcText.top and the distance on
		// rcText.bottom, both right-aligned.
		switch (m_nScreenSize)
		{
			case 0:
				rcText.right = m_FacilitiesInfoLine.getWidth() - 3;
				rcText.left = m_SlipIcon.getWidth() + IconX + 1;
				rcText.top = DispY + 20;
				rcText.bottom = rcText.top + 22;
				break;
			case 1:
				rcText.right = m_FacilitiesInfoLine.getWidth() - 4;
				rcText.left = m_SlipIcon.getWidth() + IconX + 2;
				rcText.top = DispY + 30;
				rcText.bottom = rcText.top + 35;
				break;
			case 3:
			case 4:
			case 5:
				rcText.right = m_FacilitiesInfoLine.getWidth() - 6;
				rcText.left = m_SlipIcon.getWidth() + IconX + 2;
				rcText.top = DispY + 40;
				rcText.bottom = rcText.top + 35;
				break;
			case 6:
			case 7:
				rcText.right = m_FacilitiesInfoLine.getWidth() - 10;
				rcText.left = m_SlipIcon.getWidth() + IconX + 4;
				rcText.top = DispY + 47;
				rcText.bottom = rcText.top + 46;
				break;
			case 8:
			case 9:
			case 10:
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
		// With bDrawFirstOne only element 0 is drawn, so vecFaci must not be empty. Otherwise
		// elements 1 onward are drawn, and a vector of size 1 or less draws nothing.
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
				// Multiplies the icon's channels by pColor to tint it. The filter is cleared
				// afterwards so later drawing stays untinted.
				ColorFilter filter = new LightingColorFilter(mTurnFilterColor, 1);
				tpa.setColorFilter(filter);
				canvas.drawBitmap(fi.pIcon, IconX, IconY, tpa);
				tpa.setColorFilter(null);
			}

			tpa.setTextSize(m_nFontM);
			str = TextUtils.ellipsize(fi.ShowInfo, tpa, rcText.width(), TextUtils.TruncateAt.END).toString();
			if (bTitle)
				canvas.drawText(str, rcText.right, rcText.top, tpa);
			/************************************************************************/
			tpa.setTextSize(m_nFontL);
			if (fi.nDist < 1000)
			{

			}

			// Below 1000 the distance is shown in meters, otherwise in km through nf. 2500 becomes
			// 2.5 with nf's formatting plus " km".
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
	 * match wins. rcCtrl is reused, so several tests keep edges left by earlier ones. Returns 26
	 * when nothing matches.
	 */
	public int PtInControl(Point pt)
	{
		Rect rcCtrl = new Rect();
		Point ptOption = GetOptionBtnAnchorPoint();

		rcCtrl.left = 0;
		// The right edge is the midpoint between the option button's right edge and m_ptSpeed.x.
		// With option x 10, width 60 and speed x 150, that is (70 + 150) >> 1 = 110.
		rcCtrl.right = (ptOption.x + m_bmOptionOff.getWidth() + m_ptSpeed.x) >> 1;
		rcCtrl.bottom = mapView.g_MapY;
		rcCtrl.top = ptOption.y - 6;
		if (rcCtrl.contains(pt.x, pt.y))
			return 23;

		// This band starts where the previous one ended and keeps its top and bottom.
		rcCtrl.left = rcCtrl.right;
		rcCtrl.right = m_ptGPSNotReady.x + (m_bmGPSNotReady.getWidth() >> 1);
		if (rcCtrl.contains(pt.x, pt.y))
			return 22;

		Point ptViewMode = GetViewModeBtnAnchorPoint(mapView.g_MapX, mapView.g_MapY);
		rcCtrl.left = ptViewMode.x - 4;
		rcCtrl.right = mapView.g_MapX;
		if (rcCtrl.contains(pt.x, pt.y))
			return 24;

		rcCtrl.left = 0;
		rcCtrl.right = mapView.g_MapX;
		rcCtrl.bottom = mapView.g_MapY;
		rcCtrl.top = rcCtrl.bottom - m_bmInfoPanel.getHeight();
		if (rcCtrl.contains(pt.x, pt.y))
			return 20;

		// The 0x20000 detail panel takes precedence; the 0x10000 buttons are tested only when it
		// is off.
		if((m_nLastEventFlag & 0x20000) != 0){//顯示TMC2 detail info
			if(this.m_CMSInfo!=null){
				rcCtrl.left = 0;
				rcCtrl.right = m_bmpDetourOff.getWidth();
				// Centers the detour button vertically in the large background. A background 100
				// high and a button 40 high give an offset of 30.
				rcCtrl.top = m_CMSInfo.m_ptDetailBG.y + ((m_bmCMSLargeBg.getHeight() - m_bmpDetourOn.getHeight()) >> 1);
				rcCtrl.bottom = rcCtrl.top + m_bmpDetourOff.getHeight();
				if (rcCtrl.contains(pt.x, pt.y))
					return 31;

				rcCtrl.left = m_bmCMSLargeBg.getWidth() - m_bmpIgnoreOff.getWidth();
				rcCtrl.right = m_bmCMSLargeBg.getWidth();
				if (rcCtrl.contains(pt.x, pt.y))
					return 32;
			}
		}
		else if ((m_nLastEventFlag & 0x10000) != 0)
		{
			rcCtrl.left = 0;
			rcCtrl.right = m_bmpDetourOff.getWidth();
			rcCtrl.top = m_rcCCTV.top + ((m_rcCCTV.height() - m_bmpDetourOn.getHeight()) >> 1);
			rcCtrl.bottom = rcCtrl.top + m_bmpDetourOff.getHeight();
			if (rcCtrl.contains(pt.x, pt.y))
				return 27;

			rcCtrl.left = m_rcCCTV.right - m_bmpIgnoreOff.getWidth();
			rcCtrl.right = rcCtrl.left + m_bmpIgnoreOff.getWidth();
			if (rcCtrl.contains(pt.x, pt.y))
				return 28;
		}

		// Zoom buttons are tested only without 0x10000, and either without 0x800 or with m_nVRDist
		// outside 51..300.
		if ((m_nLastEventFlag & 0x10000) == 0 && (((m_nLastEventFlag & 0x800) == 0) || ((m_nVRDist > 300) || (m_nVRDist <= 50))))
		{
			rcCtrl.right = mapView.g_MapX;
			rcCtrl.left = rcCtrl.right - mapView.m_btnZoomOutOff.getWidth();
			// Zoom buttons stack upward from the current rcCtrl.top, which is the info panel's top
			// unless the detail branch above moved it.
			rcCtrl.bottom = rcCtrl.top;
			rcCtrl.top = rcCtrl.bottom - mapView.m_btnZoomOutOff.getHeight();
			if (rcCtrl.contains(pt.x, pt.y))
			{
				int nZoomIdx = MyMapView.getZoomIdx();
				// At zoom index 7 or higher, zoom out returns 5 instead of 2.
				if (nZoomIdx < 7)
					return 2;
				return 5;
			}
			rcCtrl.bottom = rcCtrl.top;
			rcCtrl.top = rcCtrl.bottom - mapView.m_btnZoomInOff.getHeight();
			if (rcCtrl.contains(pt.x, pt.y))
			{
				int nZoomIdx = MyMapView.getZoomIdx();
				// At zoom index 1 or lower, zoom in returns 5 instead of 1.
				if (nZoomIdx > 1)
					return 1;
				return 5;
			}
		}
		if ((m_nLastEventFlag & 2) > 0)// 顯示下個道路資訊了
		{
			rcCtrl.left = m_ptNextRoadInfo.x;
			rcCtrl.top = m_ptNextRoadInfo.y;
			rcCtrl.right = rcCtrl.left + m_bmNextRoadInfo.getWidth();
			rcCtrl.bottom = rcCtrl.top + m_bmNextRoadInfo.getHeight();
			if (rcCtrl.contains(pt.x, pt.y))
				return 25;

			rcCtrl.left = 0;
			rcCtrl.top = 0;
			// These static sizes stay -1 until set, which gives an empty rect that Rect.contains
			// never matches.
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
				return 20;
		}
		if ((m_nLastEventFlag & 0x40000) > 0)//顯示簡式緊急圖資
		{
			if ((m_nLastEventFlag & 2) != 0)
			{
				// In orientation 1, the lite box sits below the next-road info instead of at the
				// camera point.
				int m_SMode = NaviKing.getOrientation();
				if (m_SMode == 1)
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
				return 29;
		}
		if ((m_nLastEventFlag & 0x20000) > 0)//顯示詳細緊急圖資
		{
			rcCtrl.top = m_CMSInfo.m_ptDetailBG.y;
			rcCtrl.left = m_CMSInfo.m_ptDetailBG.x;
			rcCtrl.right = rcCtrl.left + m_bmCMSLargeBg.getWidth();
			rcCtrl.bottom = rcCtrl.top + m_bmCMSLargeBg.getHeight();
			if (rcCtrl.contains(pt.x, pt.y))
				return 30;
		}

		if ((m_nLastEventFlag & 0x80) > 0)
		{
			if (m_nScreenMode == 1)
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
				return 20;
		}

		// m_nVRDist picks one region: up to 300 the picture, up to 500 the facilities line, beyond
		// that the flag-counted rows.
		if (((m_nLastEventFlag & 0x800) != 0) && (m_nVRDist <= 300))
		{
			if (m_rcVRPic.contains(pt.x, pt.y))
				return 20;
		}
		else if (((m_nLastEventFlag & 0x800) != 0 && (m_nVRDist <= 500)))
		{
			rcCtrl.left = 0;
			rcCtrl.right = rcCtrl.left + m_FacilitiesInfoLine.getWidth();
			rcCtrl.bottom = mapView.g_MapY - m_nFacilitiesY;
			rcCtrl.top = rcCtrl.bottom - m_FacilitiesInfoLine.getHeight();
			if (rcCtrl.contains(pt.x, pt.y))
				return 20;
		}
		else
		{
			// Counts the 0x2000, 0x4000 and 0x8000 flags. Any count from 1 to 3 uses a single row,
			// and a count of 0 never hits.
			int nCount = 0;
			if ((m_nLastEventFlag & 0x2000) != 0)
				++nCount;
			if ((m_nLastEventFlag & 0x4000) != 0)
				++nCount;
			if ((m_nLastEventFlag & 0x8000) != 0)
				++nCount;

			rcCtrl.left = 0;
			rcCtrl.bottom = mapView.g_MapX - m_nFacilitiesY;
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
				return 20;
		}
		return 26;
	}
}
