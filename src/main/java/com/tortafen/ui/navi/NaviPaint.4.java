package com.tortafen.ui.navi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextPaint;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.utility.SettingsManager;
import java.util.concurrent.Semaphore;

public class NaviPaint {

	private final Context context;
	private final TextPaint tpa;
	private final MyMapView mapView;

	private int 		m_nLastEventFlag;
	private int 		m_nScreenMode;
	private int 		m_nScreenSize;



	private final Point m_ptSpeedCamera;

	private int 		m_nDisplayMode;
	private final Point m_ptNextRoadInfo;
	private final Point m_ptViewModeGap;

	private int 		m_nViewModeGap;
	private final Rect m_rcCCTV;

	private Bitmap m_bmNextRoadInfo;
	public Bitmap m_bmViewModeOn;
	public Bitmap m_bmViewModeOff;
	private Bitmap m_bmViewModeLiteOn;
	private Bitmap m_bmViewModeLiteOff;
	private Bitmap m_bmVoiceOn;
	private Bitmap m_bmVoiceOff;
	private int		 m_bmVoiceLeft;
	private int		 m_bmVoiceTop;
	private Bitmap  m_bmpIgnoreOn;
	private Bitmap  m_bmpIgnoreOff;
	private Bitmap  m_bmpDetourOn;
	private Bitmap  m_bmpDetourOff;
	private Bitmap m_bmCMSBGLite;
	static int turn_bg_head1_off_width = -1;
	static int turn_bg_head1_off_height =  -1;
	static int turn_bg_tile_off_height =  -1;
	private int m_nFontM;
	private int m_nVRDist;

	private Bitmap m_bmInfoPanel;

	/**
	 * One permit with fair ordering, so callers take turns drawing in arrival order.
	 */
	public static Semaphore smpNaviPic = new Semaphore(1, true);


	int ScreenWidth;


	public Point GetZoomButtonAnchorPoint() {
		// Returns null while either high flag bit is set, or while the 0x800 bit is set with
		// m_nVRDist in 51..300; callers must handle null.
		if(((m_nLastEventFlag & 0x00020000) != 0) || ((m_nLastEventFlag & 0x00010000) != 0)
				|| (((((m_nLastEventFlag & 0x00000800) != 0) && (m_nVRDist <= 300) && (m_nVRDist > 50)))))
			return null;
		else
			return new Point(NaviEngine.mBufferWidth, NaviEngine.mBufferHeight - m_bmInfoPanel.getHeight());

	}
	
	public Point GetOptionBtnAnchorPoint() {
		return new Point(m_nViewModeGap, mapView.g_MapY - getPanel_BtnTopGap(this.context));
	}	
	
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
		// These sizes stay -1 until set, which gives a degenerate rect.
		a.bottom = a.top + turn_bg_head1_off_height;
		a.right = a.left + turn_bg_head1_off_width;
		return a;
	
	}

	public Rect GetNextRoadTurnAnchorRect2() {
		Rect a  = new Rect();
		a.left = turn_bg_head1_off_width ;
		a.top  = 0;
		a.bottom = a.top + turn_bg_tile_off_height ;
		a.right = a.left + (ScreenWidth - m_ptNextRoadInfo.x);
		return a;
	}


	public Rect GetCMSLiteAnchorRect() {
		int Y;
        
		if(NaviKing.getOrientation() == 1){
			// In orientation 1 the rect sits below the next-road bitmap.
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

	public void DrawViewModeBtn(Canvas canvas) {
		
		// The semaphore has one permit, so every path through this method must reach the release
		// at the end before another drawer can enter.
		smpNaviPic.acquireUninterruptibly();
		Paint tpa = new Paint();
		tpa.setARGB(255, 255, 255, 255);
		tpa.setAntiAlias(true);
		tpa.setTextSize(m_nFontM);
		tpa.setTextAlign( Paint.Align.CENTER );
		
		Point pt = GetViewModeBtnAnchorPoint(mapView.g_MapX, mapView.g_MapY);
		if (mapView.bMouseDown && (mapView.nMapAction == 24)) {
			canvas.drawBitmap(m_bmViewModeOn, pt.x, pt.y, tpa);
		} else {
			canvas.drawBitmap(m_bmViewModeOff, pt.x, pt.y, tpa);
		}
		if( SettingsManager.getNaviQuickbutton() == 0 )
		{
			String strToShow = this.context.getString(R.string.navi_view_mode);
			if (((m_nScreenSize == 2) && (m_nScreenMode == 2)) || 
					((m_nScreenSize == 4) && (m_nScreenMode == 1)) ||
					((m_nScreenSize == 5) && (m_nScreenMode == 1)) ||
					((m_nScreenSize == 3) && (m_nScreenMode == 1)) ||
					((m_nScreenSize == 7) && (m_nScreenMode == 1)))
			{
				// This needs the view-mode string to hold at least two characters, or substring
				// throws.
				strToShow = strToShow.substring(0,2);
			}
			canvas.drawText(strToShow, pt.x + (m_bmViewModeOff.getWidth() >> 1), pt.y + m_bmViewModeOff.getHeight() - m_ptViewModeGap.y, tpa);
			// This centers three lite icons and two gaps under the button, which is exact because
			// 3w/2 + g = (3w + 2g)/2. A 90-wide button with 20-wide icons and a 4 gap starts 45 -
			// 30 - 4 = 11 in.
			pt.x = pt.x + (m_bmViewModeOff.getWidth() >> 1) - ((m_bmViewModeLiteOff.getWidth() * 3) >> 1) - m_ptViewModeGap.x;
			pt.y += m_ptViewModeGap.y;
			int i = 0;
			while( i < 3 )
			{			
				// Only the icon whose index equals m_nDisplayMode is lit; a mode outside 0..2
				// lights none.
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
			
			if( (m_nScreenSize == 5 && m_nScreenMode == 1) || (m_nScreenSize == 4 && m_nScreenMode == 1) 
					|| (m_nScreenSize == 3 && m_nScreenMode == 1) || (m_nScreenSize == 7 && m_nScreenMode == 1))
			{
				// This centers the voice icon: a 90-wide button and 40-wide icon shift it by 25.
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
			if (mapView.bMouseDown && (mapView.nMapAction == 24)) {
				canvas.drawBitmap(m_bmVoiceOn, pt.x, pt.y, tpa);
			} else {
				canvas.drawBitmap(m_bmVoiceOff, pt.x, pt.y, tpa);
			}
		}
		smpNaviPic.release();
		NaviEngine.log("NaviPaint", "DrawViewModeBtn,smpNaviPic.release");
	}
	
	public void DrawCCTVButtons(Canvas canvas) {
		if(((m_nLastEventFlag & 0x00020000) != 0))
		{
			return;
		}
		
		else if (((m_nLastEventFlag & 0x00010000) != 0))
		{			
			// Minus binds tighter than the shift, so this is (height - bitmap height) / 2: a
			// 100-pixel rect and 60-pixel bitmap give top + 20.
			Point ptBtn = new Point(0,m_rcCCTV.top + (m_rcCCTV.height() - m_bmpDetourOn.getHeight() >> 1));
			if (mapView.bMouseDown && (mapView.nMapAction == 27)) {
				canvas.drawBitmap(m_bmpDetourOn, ptBtn.x, ptBtn.y, tpa);
			} else {
				canvas.drawBitmap(m_bmpDetourOff, ptBtn.x, ptBtn.y, tpa);
			}
	
			// The ignore button is right-aligned in the CCTV rect, on the same row as the detour
			// button.
			ptBtn.x = m_rcCCTV.right - m_bmpIgnoreOff.getWidth();
			if (mapView.bMouseDown && (mapView.nMapAction == 28)) {
				canvas.drawBitmap(m_bmpIgnoreOn, ptBtn.x, ptBtn.y, tpa);
			} else {
				canvas.drawBitmap(m_bmpIgnoreOff, ptBtn.x, ptBtn.y, tpa);
			}
		}
	}

	boolean isNotNullEmpty(String str) {
		return str!=null && str.length()>0;
	}

}
