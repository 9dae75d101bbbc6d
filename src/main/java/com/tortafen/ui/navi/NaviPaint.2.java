package com.tortafen.ui.navi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.Log;
import com.tortafen.R;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.NaviKingUtils;

/**
 * Holds the bitmaps and screen positions used to draw the navigation overlay, laid out per screen
 * size class and screen mode.
 */
public class NaviPaint {
	/**
	 * Size classes 0 to 10 have layouts in LoadImages; other values fall through to the default
	 * cases.
	 */
	private int m_nScreenSize;
	private TMC2Info m_CMSInfo;

	private String WarnSound;

	private Bitmap m_bmInfoPanel;
	private Bitmap m_bmCMSLargeBg;
	private Bitmap m_bmCMSBGLite;
	private Bitmap m_bmLine;

	private Bitmap m_bmSpeedCamera;
	int idMVoff;
	int idMVLoff;
	int idMVon;
	int idMVLon;
	private int m_nFacilitiesY;
	private Bitmap m_RoadLane;
	private Bitmap m_FacilitiesInfoLine;
	private Bitmap m_SlipIcon;
	private Bitmap m_TollIcon;
	private Bitmap m_RestIcon;
	private Bitmap m_bmVRNameBg;
	private Bitmap m_bmGPSNotReady;
	private Bitmap[] m_bmNextRoadTurn;
	private Bitmap[] m_bmLaneIndOff;
	private Bitmap[] m_bmLaneIndOn;
	private Bitmap m_bmLaneBgLeft;
	private Bitmap m_bmLaneBgCenter;
	private Bitmap m_bmLaneBgRight;

	public Bitmap m_bmOptionOff, m_bmOptionOn;
	private Bitmap m_bmVoiceOff, m_bmVoiceOn;
	private Bitmap m_bmpDetourOff, m_bmpDetourOn;
	private Bitmap m_bmpIgnoreOff, m_bmpIgnoreOn;
	private Bitmap m_bmNextRoadInfo;
	private Bitmap m_bmNextRoadTurnBg;
	private Bitmap m_bmNextRoadTurnShortBg;

	private Bitmap[] m_arybmDigit;
	private Bitmap[] m_arybmDigitAlert;
	public static Bitmap m_bmOffScreen;

	private int m_nFontXXL; // XXL Size Font
	private int m_nFontXXXL; // XXXL Size Font

	private final Point m_ptGPSNotReady;
	private final Point m_ptDirection[];
	private final Rect m_rcNextRoad;

	private final Point m_ptSpeed;
	private final Point m_ptNextRoadInfo;
	private final Point m_ptNextRoadTurn;
	private final Point m_ptNextDist;
	private final Point m_ptNextDist_km;
	private final Point m_ptNextDistUnit_m;
	private final Point m_ptNextDistUnit_km;
	private final Point m_ptNowRegion;
	private final Rect  m_rcNowRoad;
	private final Point m_ptDestTime;
	private final Point m_ptSpeedCamera;
	private final Point m_ptCameraDistance;
	private final Point m_ptLimitSpeed;
	private final Point m_ptViewModeGap;
	private final Point m_MapOffset;

	static int turn_bg_head1_off_width = -1;
	static int	turn_bg_head1_off_height = -1;
	static int	turn_bg_head2_off_height = -1;
	static int	turn_bg_tile_off_height = -1;

	private final BitmapFactory.Options bmOpt;

	private final Context context;

	int ScreenHeight;
	int ScreenWidth;

	private int m_CMSMessageWidth;
	private int m_CMSTitleWidth;
	private int m_CMSMessageRowNumber;

	private int m_nScreenMode;
	private int m_nViewModeGap;

	private int m_nFontS;	// Acquire Small FontSize
	private int m_nFontM;	// Acquire Medium FontSize
	private int m_nFontL;	// Acquire Large FontSize

	private final TextPaint tpa;
	private int m_nVRPicOffset_X;
	private int m_nVRPicOffset_Y;

	private int m_CMSBtnGapOffset_X;

	/**
	 * Recomputes the layout for a screen mode and loads the bitmaps it needs. It can run again:
	 * most images are loaded only while null, the off-screen buffer is rebuilt only on a size
	 * change, and the info panel, turn and event backgrounds are rebuilt on every call.
	 */
	public void LoadImages(int nScreenMode) {
		if (NaviPaintHelper.OPEN_LOG)
			Log.i("NaviPaint", "LoadImages()");

		m_nScreenMode = nScreenMode;

		Point mBottomPanelSize = getBmpInfo(context,
				R.drawable.now_roadname_bg_l01_off);

		// Sizes not listed, including 2, take the default value. Mode 1 and the other modes use
		// separate tables.
		if (m_nScreenMode == 1) {
			switch (m_nScreenSize) {
			case 0:
				NaviEngine.setmapdeg(16);
				break;
			case 1:
				NaviEngine.setmapdeg(20);
				break;
			case 3:
			case 4:
			case 5:
				NaviEngine.setmapdeg(20);
				break;
			case 6:
			case 7:
				NaviEngine.setmapdeg(22);
				break;
			case 8:
			case 9:
			case 10:
				NaviEngine.setmapdeg(18);
				break;
			default:
				NaviEngine.setmapdeg(14);
				break;
			}
		} else {
			switch (m_nScreenSize) {
			case 0:
				NaviEngine.setmapdeg(20);
				break;
			case 1:
				NaviEngine.setmapdeg(20);
				break;
			case 3:
			case 4:
			case 5:
				NaviEngine.setmapdeg(21);
				break;
			case 6:
			case 7:
				NaviEngine.setmapdeg(22);
				break;
			case 8:
			case 9:
			case 10:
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

		// m_bmOffScreen is static and shared by every NaviPaint. It is kept across calls and
		// rebuilt only when the view size changed, so recycling it here invalidates it for every
		// other holder too.
		if (m_bmOffScreen != null
				&& (m_bmOffScreen.getWidth() != ScreenWidth || m_bmOffScreen
						.getHeight() != ScreenHeight)) {
			m_bmOffScreen.recycle();
			m_bmOffScreen = null;
		}

		if (m_bmOffScreen == null) {
			// On OutOfMemoryError the allocation is retried once after System.gc(). If the retry
			// also fails, m_bmOffScreen stays null and the method carries on, so drawing code must
			// allow a null off-screen bitmap.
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

		m_MapOffset.x = -1;
		m_MapOffset.y = -1;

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
		// 2, 3, 4, 5 and 7 release the view-mode resources they hold before the chosen ids are
		// acquired again; other sizes skip the release.
		if (m_nScreenSize == 2)
		{
			releaseViewModeRes();
			if (m_nScreenMode == 2)
			{
				idMVoff += 1;
				idMVon += 1;
				idMVLoff += 1;
				idMVLon += 1;
			}
		}
		else if (m_nScreenSize == 5 || m_nScreenSize == 4 ||
			m_nScreenSize == 3 || m_nScreenSize == 7)
		{
			releaseViewModeRes();
			if (m_nScreenMode == 1)
			{
				idMVoff += 1;
				idMVon += 1;
				idMVLoff += 1;
				idMVLon += 1;
			}
		}

		acquireViewModeRes();

		// Indexes 0 to 9 hold the digit images, read from consecutive resource ids starting at
		// speed_digit_00, and index 10 holds the blank image, so valid indexes are 0 to 10. Both
		// digit arrays are built once and kept across calls.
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
			// The blank slot is the same Bitmap object as m_arybmDigit[10], so recycling it
			// through one array also recycles it in the other.
			m_arybmDigitAlert[10] = m_arybmDigit[10];
		}

		if (m_bmGPSNotReady == null)
			m_bmGPSNotReady = NaviKingUtils.readBitmap(context.getResources(),
					R.drawable.gps_status_notready, bmOpt);

		int imgH = getBmpInfo(context, R.drawable.now_roadname_bg_l01_off).y;
		// Centres the GPS marker vertically in the bottom panel, e.g. height 480 and panel 60
		// gives 480 - 60 + 30 = 450. Every listed screen size overwrites this; only unlisted sizes
		// keep it, and for those m_ptDirection is left unchanged.
		m_ptGPSNotReady.y = ScreenHeight - imgH + imgH / 2;

		switch (m_nScreenSize) {
		case 0:
			m_ptViewModeGap.x = 2;
			m_ptViewModeGap.y = 7;
			m_ptSpeed.x = 101;
			m_ptSpeed.y = ScreenHeight - 51;
			m_ptGPSNotReady.x = 193;
			m_ptGPSNotReady.y = ScreenHeight - 24;
			// The four direction points sit around the GPS point: index 0 above it, 1 lower left,
			// 2 just below, 3 lower right, with offsets scaled per screen size.
			m_ptDirection[0].x = m_ptGPSNotReady.x;
			m_ptDirection[0].y = m_ptGPSNotReady.y - 13;
			m_ptDirection[1].x = m_ptGPSNotReady.x - 8;
			m_ptDirection[1].y = m_ptGPSNotReady.y + 12;
			m_ptDirection[2].x = m_ptGPSNotReady.x;
			m_ptDirection[2].y = m_ptGPSNotReady.y + 9;
			m_ptDirection[3].x = m_ptGPSNotReady.x + 8;
			m_ptDirection[3].y = m_ptGPSNotReady.y + 12;
			break;
		case 1:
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
		case 2:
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
		case 3:
		case 4:
		case 5:
			m_ptViewModeGap.x = 4;
			m_ptViewModeGap.y = 14;
			m_ptSpeed.x = 199;
			m_ptSpeed.y = ScreenHeight - 100;
			// Sizes 3 to 5 place the GPS point from the bottom panel image rather than a fixed x:
			// half a panel height in from its right edge plus 5, e.g. a 400x100 panel gives 400 -
			// 50 + 5 = 355.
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
		case 6:
		case 7:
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
		case 8:
		case 9:
		case 10:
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

		// These three backgrounds depend on screen width and mode, so they are rebuilt on every
		// call rather than kept like the other images.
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

		// Only the first turn image is loaded here. m_rcNextRoad.left below reads a width only
		// when this image loaded; otherwise the edge keeps its previous value.
		if (m_bmNextRoadTurn[0] == null) {
			m_bmNextRoadTurn[0] = NaviKingUtils.readBitmap(
					context.getResources(),
					R.drawable.panel_guide_turn_00, bmOpt);
		}

		// m_bmSpeedCamera must be loaded before the turn backgrounds below, because their widths
		// and the info panel width are taken from it.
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

		// Mode 1 uses the _p_ head images and the full screen width. Every other mode takes the
		// landscape branch, where the turn background stops short of the speed camera width and
		// the next-road info panel sits to its right at the top.
		if (m_nScreenMode == 1) {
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

			int width = ScreenWidth;
			int height = bmLeft.getHeight();
			int heightShort = bmLeftShort.getHeight();
			m_bmNextRoadTurnBg = getTileBmp(bmLeft, bmTile, bmRight, width, height);
			m_bmNextRoadTurnShortBg = getTileBmp(bmLeftShort, bmTile, bmRight, width, heightShort);

			width = m_bmSpeedCamera.getWidth();
			height = bmLeftDetail.getHeight();
			m_bmNextRoadInfo = getTileBmp(bmLeftDetail, bmTile, bmRight, width, height);

			// In mode 1 the next-road info panel is right-aligned and starts one tile height down.
			m_ptNextRoadInfo.y = bmTile.getHeight();
			m_ptNextRoadInfo.x = ScreenWidth - m_bmNextRoadInfo.getWidth();

			// The -1 sentinel makes these static sizes record only the first call. Later calls,
			// even in the other screen mode with different head images, keep the first values, and
			// all NaviPaint instances share them.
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

		// Reserves room for a four-character distance such as "00.0" at XXL size, rounded to the
		// nearest pixel.
		tpa.setTextSize(m_nFontXXL);
		m_ptNextDist.x = m_ptNextRoadInfo.x + (int) (tpa.measureText("00.0") + 0.5);
		m_ptNextDistUnit_m.x = m_ptNextDist.x + 2;

		if (m_nScreenMode == 1) {
			if (m_bmNextRoadTurn[0] != null) {
				m_rcNextRoad.left = m_bmNextRoadTurn[0].getWidth();
			}
			m_rcNextRoad.right = ScreenWidth;

			tpa.setTextSize(m_nFontM);
			// Width reserved for the region name text
			float fW = tpa.measureText("\u53f0\u5317\u5e02,\u4e2d\u6b63\u5340");

			m_ptNowRegion.y = ScreenHeight - getBmpInfo(context,
					R.drawable.now_roadname_bg_l_tile_off).y;
			m_ptNowRegion.x = ScreenWidth - m_nViewModeGap;

			switch (m_nScreenSize) {
			case 0:
				m_ptDestTime.y = 114 - 31;
				m_ptNextDistUnit_m.y = 114 - 31;
				m_ptDestTime.x = ScreenWidth - 3;
				m_rcNextRoad.bottom = 61 - 31;
				m_ptNowRegion.y -= 5;
				m_rcNowRoad.left = 6;
				// The current road rectangle ends left of the reserved region-name width, leaving
				// a gap of a few pixels.
				m_rcNowRoad.right = m_ptNowRegion.x - (int) (fW + 0.5) - 3;
				m_rcNowRoad.top = m_ptNowRegion.y;
				break;
			case 1:
				m_ptDestTime.y = 155 - 31;
				m_ptNextDistUnit_m.y = 155 - 31;
				m_ptDestTime.x = ScreenWidth - 4;
				m_rcNextRoad.bottom = 77 - 31;
				m_ptNowRegion.y -= 5;
				m_rcNowRoad.left = 8;
				m_rcNowRoad.right = m_ptNowRegion.x - (int) (fW + 0.5) - 4;
				m_rcNowRoad.top = m_ptNowRegion.y;
				break;
			case 2:
				m_ptDestTime.y = 78 - 31;
				m_ptNextDistUnit_m.y = 78 - 31;
				m_ptDestTime.x = ScreenWidth - 2;
				m_rcNextRoad.bottom = 53 - 31;
				m_ptNowRegion.y -= 5;
				m_rcNowRoad.left = 4;
				m_rcNowRoad.right = m_ptNowRegion.x - (int) (fW + 0.5) - 2;
				m_rcNowRoad.top = m_ptNowRegion.y;
				break;
			case 3:
			case 4:
			case 5:
				// Sizes 3 to 5 put the arrival time baseline 25 pixels above the bottom of the
				// next-road info panel instead of at a fixed value.
				m_ptDestTime.y = m_ptNextRoadInfo.y + m_bmNextRoadInfo.getHeight() - 25;
				m_ptNextDistUnit_m.y = 158 - 31;
				m_ptDestTime.x = ScreenWidth - 10;
				m_rcNextRoad.bottom = 89 - 31;
				m_ptNowRegion.y -= 14;
				m_rcNowRoad.left = m_nViewModeGap;
				m_rcNowRoad.right = m_ptNowRegion.x - (int) (fW + 0.5) - 4;
				m_rcNowRoad.top = m_ptNowRegion.y;
				break;
			case 6:
			case 7:
				m_ptDestTime.y = 186 - 31;
				m_ptNextDistUnit_m.y = 186 - 31;
				m_ptDestTime.x = ScreenWidth - 15;
				m_rcNextRoad.bottom = 106 - 31;
				m_ptNowRegion.y -= 15;
				m_rcNowRoad.left = 12;
				m_rcNowRoad.right = m_ptNowRegion.x - (int) (fW + 0.5) - 4;
				m_rcNowRoad.top = m_ptNowRegion.y;
				break;
			case 8:
			case 9:
			case 10:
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

			TextPaint tpa2 = new TextPaint();
			tpa2.setTextSize(m_nFontXXXL);
			int nextRoadHeight = getTextHeight(tpa2);
			m_ptNextDist.y = m_rcNextRoad.bottom + nextRoadHeight;
			m_ptNextDist_km.y = m_ptNextDist.y;

			tpa2.setTextSize(m_nFontL);
			int turnWith = getBmpInfo(context, R.drawable.highway_bg_off).x;
			int y = getBmpInfo(context, R.drawable.turn_bg_head1_l_off).y;
			// Unit labels end at the highway background width with 20% extra room, e.g. "km"
			// measuring 30 px puts the label at turnWith - 36.
			m_ptNextDistUnit_m.x = turnWith - (int) (tpa2.measureText("m") * 1.2f);
			m_ptNextDistUnit_km.x = turnWith - (int) (tpa2.measureText("km") * 1.2f);
			// Distance units and arrival time are placed at 92% and 84% of the short turn
			// background height, replacing the per-size values set above.
			m_ptNextDistUnit_m.y = (int) (m_bmNextRoadTurnShortBg.getHeight() * 0.92f);
			m_ptNextDistUnit_km.y = m_ptNextDistUnit_m.y;

			m_ptDestTime.y = (int) (m_bmNextRoadTurnShortBg.getHeight() * 0.84f);
			m_ptNextDist.x = turnWith - 5;
			m_ptNextDist_km.x = turnWith - 5;
		} else { // Reporting Landscape
			tpa.setTextSize(m_nFontM);
			float fW = tpa.measureText(context
					.getString(R.string.navi_arrive_time));

			Point pt = GetViewModeBtnAnchorPoint(ScreenWidth, ScreenHeight);

			m_rcNextRoad.top = 0;
			tpa.setTextSize(m_nFontS);
			// The left edge is the width of turn_bg_head1_p_off, set only if the first turn image
			// loaded.
			if (m_bmNextRoadTurn[0] != null) {
				m_rcNextRoad.left = getBmpInfo(context, R.drawable.turn_bg_head1_p_off).x;
			}

			// Every listed size sets this to 10. Unlisted sizes keep 0, so the distance baseline
			// then equals m_rcNextRoad.bottom.
			int m_NextDistYOffset = 0;
			switch (m_nScreenSize) {
			case 0:
				m_ptDestTime.x = ScreenWidth - 3;
				m_ptDestTime.y = 37;
				m_ptNextDistUnit_m.y = m_rcNextRoad.bottom = 33;
				m_NextDistYOffset = 10;
				m_ptNowRegion.y = (int) (ScreenHeight - 6);
				m_ptNowRegion.x = pt.x - 3;
				m_rcNowRoad.left = 220;
				m_rcNowRoad.right = m_ptNowRegion.x;
				m_rcNowRoad.top = ScreenHeight - 24;
				m_rcNextRoad.right = m_ptDestTime.x - (int) (fW + 0.5) - 2;
				break;

			case 1:
				m_ptDestTime.x = ScreenWidth - 4;
				m_ptDestTime.y = 54;
				m_ptNextDistUnit_m.y = m_rcNextRoad.bottom = 44;
				m_rcNextRoad.bottom = 51;
				m_NextDistYOffset = 10;
				m_ptNowRegion.y = (int) (ScreenHeight - 14);
				m_ptNowRegion.x = pt.x - 4;
				m_rcNowRoad.left = 336;
				m_rcNowRoad.right = m_ptNowRegion.x;
				m_rcNowRoad.top = ScreenHeight - 44;
				m_rcNextRoad.right = m_ptDestTime.x - (int) (fW + 0.5) - 3;
				break;

			case 2:
				m_ptDestTime.x = ScreenWidth - 2;
				m_ptDestTime.y = 26;
				m_ptNextDistUnit_m.y = m_rcNextRoad.bottom = 22;
				m_NextDistYOffset = 10;
				m_ptNowRegion.y = (int) (ScreenHeight - 4);
				m_ptNowRegion.x = pt.x - 2;
				m_rcNowRoad.left = 168;
				m_rcNowRoad.right = m_ptNowRegion.x;
				m_rcNowRoad.top = ScreenHeight - 18;
				m_rcNextRoad.right = m_ptDestTime.x - (int) (fW + 0.5) - 1;
				break;

			case 3:
			case 4:
			case 5:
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

			case 6:
			case 7:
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

			case 8:
			case 9:
			case 10:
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

		// Defaults for sizes that set no offsets below. Size 2 uses them (lite distance offset 0,
		// detail distance offset 100, two message rows) and leaves the VR picture and button gap
		// fields at their earlier values and m_ptNextRoadTurn at 0,0.
		int mCMSLiteDistOffset = 0;
		int mCMSDistOffset = 100;
		m_CMSMessageRowNumber = 2;
		switch (m_nScreenSize) {
		case 0:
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

		case 1:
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

		case 2:
			if (m_nScreenMode == 1)
				m_ptSpeedCamera.y = 50;
			else
				m_ptSpeedCamera.y = 28;
			m_ptCameraDistance.x = ScreenWidth - 11;
			m_ptCameraDistance.y = 46;
			m_ptLimitSpeed.x = ScreenWidth - 23;
			m_ptLimitSpeed.y = 22;
			break;

		case 3:
		case 4:
		case 5:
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

		case 6:
		case 7:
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

		case 8:
		case 9:
		case 10:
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

		// The speed camera sign is right-aligned and placed one turn tile height down, replacing
		// any y set in the switch above.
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
		if (m_nScreenMode == 1) {
			m_nFacilitiesY = getBmpInfo(context,
					R.drawable.now_roadname_bg_p01_off).y;
		} else {
			m_nFacilitiesY = getBmpInfo(context,
					R.drawable.now_roadname_bg_l01_off).y;
		}

		if (m_SlipIcon == null)
			m_SlipIcon = CreateScaleBitmap(context,
					R.drawable.panel_guide_junction, bmOpt);
		if (m_RestIcon == null)
			m_RestIcon = CreateScaleBitmap(context,
					R.drawable.panel_guide_rest, bmOpt);
		if (m_TollIcon == null)
			m_TollIcon = CreateScaleBitmap(context,
					R.drawable.panel_guide_toll, bmOpt);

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

		// The warning sound path is built once and kept across calls.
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

		// The event panel height comes from the tile image. Its width is the full screen in mode
		// 1. Otherwise it leaves room for two buttons, one event icon and six sample characters,
		// except screen metrics types 9 and 10, which take half the screen width.
		int H, W = 0;
		H = bmTile.getHeight();
		if (m_nScreenMode == 1) {
			W = ScreenWidth;
		} else {
			tpa.setTextSize(m_nFontM);
			int FONT_W = getTextWidth(tpa, "\u4e00\u4e8c\u4e09\u56db\u4e94\u516d");
			int ICON_W = getBmpInfo(context, R.drawable.icon_small_tmc_event_a_off).x;

			if ((NaviKingUtils.Screen.GetScreenMetricsType() != 9)
					&& (NaviKingUtils.Screen.GetScreenMetricsType() != 10)) {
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
		// Relies on getInfoPanelBmp having rebuilt m_bmInfoPanel earlier in this method. The
		// detail panel sits directly above the info panel at the bottom of the screen.
		m_CMSInfo.m_ptDetailBG = new Point(0, ScreenHeight
				- (m_bmCMSLargeBg.getHeight() + m_bmInfoPanel.getHeight()));
		m_CMSInfo.m_ptIcon = new Point();
		// The icon is centred horizontally in the lite background and its top offset is a seventh
		// of the spare width, e.g. background 140 and icon 70 give x + 35 and y 10.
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
		// The lite distance text baseline is mCMSLiteDistOffset above the bottom of the lite
		// background.
		m_CMSInfo.m_ptDistLite.y = m_bmCMSBGLite.getHeight() - mCMSLiteDistOffset;

		m_CMSInfo.m_ptDetailIcon = new Point();
		m_CMSInfo.m_ptDetailIcon.x = getBmpInfo(context,
				R.drawable.traffic_detour_no_off).x + m_CMSBtnGapOffset_X;
		m_CMSInfo.m_ptDetailIcon.y = m_CMSInfo.m_ptDetailBG.y + 15;

		m_CMSInfo.m_ptDist = new Point();
		// The distance text starts 1.2 icon widths right of the detail icon, e.g. a 40 px icon
		// moves it 48 px.
		m_CMSInfo.m_ptDist.x = (int) (m_CMSInfo.m_ptDetailIcon.x + m_CMSInfo.m_bmIcon
				.getWidth() * 1.2);
		m_CMSInfo.m_ptDist.y = m_CMSInfo.m_ptDetailBG.y + mCMSDistOffset;

		tpa.setTextSize(m_nFontL);
		m_CMSInfo.m_ptDetailTitle = new Point();
		m_CMSInfo.m_ptDetailTitle.x = m_CMSInfo.m_ptDist.x + m_CMSBtnGapOffset_X;
		m_CMSInfo.m_ptDetailTitle.y = m_CMSInfo.m_ptDist.y + getTextHeight(tpa);

		// Width left for text after two buttons and two button gaps, e.g. 600 - 2 * 80 - 2 * 4 =
		// 432.
		int contextW = m_bmCMSLargeBg.getWidth() - getBmpInfo(context,
				R.drawable.traffic_detour_no_off).x
				* 2 - (m_CMSBtnGapOffset_X * 2);

		m_CMSInfo.m_rcDivLine = new Rect();
		m_CMSInfo.m_rcDivLine.left = m_CMSInfo.m_ptDetailIcon.x + m_CMSBtnGapOffset_X;
		// The divider sits five line heights below the detail icon and the message ten, so with a
		// positive line height the message starts below the divider.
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
		m_CMSTitleWidth = (int) ((m_CMSInfo.m_rcDivLine.right
				- m_CMSInfo.m_rcDivLine.left - bmpCMSicon.getWidth() - m_CMSBtnGapOffset_X * 2) * 0.95f);
		// The message width covers all rows together, e.g. a 300 px divider with a 4 px gap and 2
		// rows gives (300 - 8) * 2 * 0.95 = 554.
		m_CMSMessageWidth = (int) ((m_CMSInfo.m_rcDivLine.right
				- m_CMSInfo.m_rcDivLine.left - m_CMSBtnGapOffset_X * 2) * m_CMSMessageRowNumber * 0.95f);
	}

}
