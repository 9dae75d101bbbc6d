/*
 * Draws a GPS status panel: a sky plot of satellites with one signal bar per satellite, next to a
 * meter bitmap showing fix state, compass heading, latitude and longitude, speed and altitude. The
 * constructor picks fixed pixel metrics for the detected screen class. onMeasure loads the two
 * bitmaps, stacks them (portrait) or sets them side by side (landscape), and places the text
 * anchors. onDraw reads LocationEngine on every frame. While the view is attached, a GpsStatus
 * listener replaces the shared iSatellites list and a Timer asks for a redraw once per second;
 * detaching removes both.
 */
package com.tortafen.ui.navi;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.navi.LocationEngine;
import com.tortafen.navi.MyGpsSatellite;
import com.tortafen.navi.MyLocationManager;
import com.tortafen.navi.jni.GPSDATA;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.NaviKingUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GPSStatusView extends View {


	/**
	 * Colour of the empty bar rows drawn below the last satellite row, or of all twelve rows when
	 * nothing is listed.
	 */
	private int gpsBgolor;
	private Paint pa;
	private Context context;
	/**
	 * Screen class from NaviKingUtils; it selects every pixel constant used for layout here.
	 */
	private int m_nResolution;
	/**
	 * Pixel gap between the two bitmaps: vertical in portrait, horizontal in landscape.
	 */
	private int m_PicGap;
	static final String TAG = "GPSStatusView";

	/**
	 * L is used for speed and height, M for the state text, heading and coordinates, S for
	 * satellite numbers.
	 */
	private int m_nFontSizeL;
	private int m_nFontSizeM;
	private int m_nFontSizeS;

	private Bitmap m_bmpGPSSats;// satellites bitmap
	private Bitmap m_bmpGPSMeter;// meter bitmap
	/**
	 * Baseline of the centred state text; x is half the satellite bitmap width and y depends on
	 * resolution.
	 */
	private Point m_ptGPSState;// gps state point
	private Point m_ptGPSMeter;
	private Point m_ptDegree;// degree str point
	private Point m_ptLocation;// lon, lat point
	private Point m_ptSpeed; // speed point
	private Point m_ptHeight;// height point
	/**
	 * Centre of the sky plot, in satellite bitmap coordinates.
	 */
	private Point m_ptCirclrCenter;// satellite circle center

	/**
	 * Radius of each satellite dot; its outline is drawn one pixel larger.
	 */
	private int circleRadius;// satellite circle radius
	/**
	 * Plot distance of a satellite on the horizon (elevation 0); a satellite at zenith lands on
	 * the centre.
	 */
	private int Radius;// track circle radius
	/**
	 * Left edge of each bar; the satellite number is right-aligned 3 px to its left.
	 */
	private int BarLeft;
	private int BarTop;
	private int BarHeight;
	/**
	 * Vertical step between bar rows; with BarHeight it sets the spacing, e.g. HVGA 12 - 11 leaves
	 * a 1 px gap.
	 */
	private int BarOffset;
	/**
	 * Bar length for an SNR of 50; the bar scales linearly with SNR.
	 */
	private int MaxWidth;

	/**
	 * Non-null only while attached; the null check in onAttachedToWindow keeps a second timer from
	 * starting.
	 */
	private Timer mTimerUpdate;

	/**
	 * Latest satellite list from the listener; null before the first status event and after GPS
	 * stops. onDraw removes entries from it in place.
	 */
	private List<MyGpsSatellite> iSatellites;

	public GPSStatusView(Context _context) {

		super(_context);

		context = _context;

		// If the screen class matches none of the cases, the metrics stay zero and
		// m_ptCirclrCenter stays null.
		m_nResolution = NaviKingUtils.Screen.GetScreenMetricsType();
		switch (m_nResolution) {
		case NaviKingUtils.SCREEN_HVGA:
			m_PicGap = 9;
			m_nFontSizeL = 29;
			m_nFontSizeM = 18;
			m_nFontSizeS = 10;
			Radius = 64;
			m_ptCirclrCenter = new Point(170, 79);
			circleRadius = 7;
			MaxWidth = 70;
			BarTop = 10;
			BarHeight = 11;
			BarOffset = 12;
			BarLeft = 21;
			break;

		case NaviKingUtils.SCREEN_WVGA:
			m_PicGap = 12;
			m_nFontSizeL = 38;
			m_nFontSizeM = 24;
			m_nFontSizeS = 12;
			Radius = 94;
			m_ptCirclrCenter = new Point(256, 119);
			circleRadius = 10;
			MaxWidth = 100;
			BarTop = 18;
			BarHeight = 15;
			BarOffset = 17;
			BarLeft = 36;
			break;

		case NaviKingUtils.SCREEN_QVGA:
			m_PicGap = 6;
			m_nFontSizeL = 20;
			m_nFontSizeM = 12;
			m_nFontSizeS = 8;
			Radius = 47;
			m_ptCirclrCenter = new Point(128, 59);
			circleRadius = 5;
			MaxWidth = 50;
			BarTop = 11;
			BarHeight = 7;
			BarOffset = 8;
			BarLeft = 18;
			break;

		case NaviKingUtils.SCREEN_1024x600:
		case NaviKingUtils.SCREEN_960x540:
		case NaviKingUtils.SCREEN_888x540:
			m_PicGap = 14;
			m_nFontSizeL = 46;
			m_nFontSizeM = 34;
			m_nFontSizeS = 16;
			Radius = 123;
			m_ptCirclrCenter = new Point(340, 140);
			circleRadius = 10;
			MaxWidth = 150;
			BarTop = 18;
			BarHeight = 19;
			BarOffset = 21;
			BarLeft = 36;
			break;

		case NaviKingUtils.SCREEN_WXGA:
		case NaviKingUtils.SCREEN_WXGA1280x720:
			m_PicGap = 16;
			m_nFontSizeL = 64;
			m_nFontSizeM = 46;
			m_nFontSizeS = 22;
			Radius = 156;
			m_ptCirclrCenter = new Point(486, 192);
			circleRadius = 17;
			MaxWidth = 250;
			BarTop = 32;
			BarHeight = 24;
			BarOffset = 27;
			BarLeft = 52;
			break;

		case NaviKingUtils.SCREEN_FULL_HD:
		case NaviKingUtils.SCREEN_WQXGA_2560x1600:
		case NaviKingUtils.SCREEN_NEXUS_NINE_2048x1536:
			m_PicGap = 28;
			m_nFontSizeL = 100;
			m_nFontSizeM = 75;
			m_nFontSizeS = 35;
			Radius = 232;
			m_ptCirclrCenter = new Point(727, 270);
			circleRadius = 20;
			MaxWidth = 355;
			BarTop = 36;
			BarHeight = 38;
			BarOffset = 42;
			BarLeft = 72;
			break;
		}

		m_ptGPSState = new Point(0, 0);

		// onMeasure replaces each of these points except m_ptGPSState, whose x and y it overwrites
		// in place.
		m_ptGPSState = new Point(0, 0);
		m_ptSpeed = new Point(0, 0);
		m_ptHeight = new Point(0, 0);
		m_ptLocation = new Point(0, 0);
		m_ptDegree = new Point(0, 0);
		m_ptGPSMeter = new Point(0, 0);

		gpsBgolor = _context.getResources().getColor(
				R.color.gps_status_backline_color);

		pa = new Paint();
		pa.setAntiAlias(true);
		// Monospace digits all have the same width, so right-aligned numbers keep their shape as
		// values change.
		pa.setTypeface(Typeface.MONOSPACE);
	}

	/**
	 * Ignores the measure specs: the size comes only from the bitmaps and the gap, e.g. portrait
	 * height = satellite height + gap + meter height.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// The satellite bitmap is loaded once and kept, because it does not depend on orientation.
		if (m_bmpGPSSats == null) {
			m_bmpGPSSats = NaviKingUtils.readBitmap(context.getResources(),
					R.drawable.gps_info_sats);
		}

		// The meter bitmap differs by orientation, so the previous one is recycled to free its
		// pixels before the matching variant is loaded.
		if (m_bmpGPSMeter != null) {
			m_bmpGPSMeter.recycle();
		}

		int NewW;
		int NewH;

		if (NaviKing.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			m_bmpGPSMeter = NaviKingUtils.readBitmap(context.getResources(),
					R.drawable.gps_info_meters_p);

			NewW = m_bmpGPSSats.getWidth();
			NewH = m_bmpGPSSats.getHeight() + m_PicGap
					+ m_bmpGPSMeter.getHeight();

			m_ptGPSMeter = new Point(0, m_bmpGPSSats.getHeight() + m_PicGap);

			// Portrait anchors are fixed x values plus offsets from the meter's top edge.
			switch (m_nResolution) {
			case NaviKingUtils.SCREEN_HVGA:
				m_ptDegree = new Point(208, m_ptGPSMeter.y + 96);
				m_ptSpeed = new Point(109, m_ptGPSMeter.y + 34);
				m_ptHeight = new Point(231, m_ptSpeed.y);
				m_ptLocation = new Point(161, m_ptGPSMeter.y + 80);
				break;

			case NaviKingUtils.SCREEN_WVGA:
				m_ptDegree = new Point(311, m_ptGPSMeter.y + 145);
				m_ptSpeed = new Point(168, m_ptGPSMeter.y + 48);
				m_ptHeight = new Point(354, m_ptSpeed.y);
				m_ptLocation = new Point(245, m_ptGPSMeter.y + 121);
				break;

			case NaviKingUtils.SCREEN_QVGA:
				m_ptDegree = new Point(155, m_ptGPSMeter.y + 73);
				m_ptSpeed = new Point(84, m_ptGPSMeter.y + 28);
				m_ptHeight = new Point(177, m_ptSpeed.y);
				m_ptLocation = new Point(122, m_ptGPSMeter.y + 61);
				break;

			case NaviKingUtils.SCREEN_1024x600:
			case NaviKingUtils.SCREEN_960x540:
			case NaviKingUtils.SCREEN_888x540:
				m_ptDegree = new Point(416, m_ptGPSMeter.y + 255);
				m_ptSpeed = new Point(230, m_ptGPSMeter.y + 110);
				m_ptHeight = new Point(471, m_ptSpeed.y);
				m_ptLocation = new Point(332, m_ptGPSMeter.y + 218);
				break;

			case NaviKingUtils.SCREEN_WXGA:
			case NaviKingUtils.SCREEN_WXGA1280x720:
				m_ptDegree = new Point(540, m_ptGPSMeter.y + 397);
				m_ptSpeed = new Point(324, m_ptGPSMeter.y + 179);
				m_ptHeight = new Point(652, m_ptSpeed.y);
				m_ptLocation = new Point(383, m_ptGPSMeter.y + 370);
				break;

			case NaviKingUtils.SCREEN_FULL_HD:
			case NaviKingUtils.SCREEN_WQXGA_2560x1600:
			case NaviKingUtils.SCREEN_NEXUS_NINE_2048x1536:
				m_ptDegree = new Point(827, m_ptGPSMeter.y + 552);
				m_ptSpeed = new Point(460, m_ptGPSMeter.y + 220);
				m_ptHeight = new Point(942, m_ptSpeed.y);
				m_ptLocation = new Point(612, m_ptGPSMeter.y + 536);
				break;
			}

		} else {
			m_bmpGPSMeter = NaviKingUtils.readBitmap(context.getResources(),
					R.drawable.gps_info_meters_l);

			NewW = m_bmpGPSSats.getWidth() + m_PicGap
					+ m_bmpGPSMeter.getWidth();
			NewH = m_bmpGPSSats.getHeight();

			m_ptGPSMeter = new Point(m_bmpGPSSats.getWidth() + m_PicGap, 0);

			// Landscape anchors are offsets from the meter's left edge plus fixed y values.
			switch (m_nResolution) {
			case NaviKingUtils.SCREEN_HVGA:
				m_ptDegree = new Point(m_ptGPSMeter.x + 105, 108);
				m_ptSpeed = new Point(m_ptGPSMeter.x + 57, 54);
				m_ptHeight = new Point(m_ptGPSMeter.x + 150, m_ptSpeed.y);
				m_ptLocation = new Point(m_ptGPSMeter.x + 141, 156);
				break;

			case NaviKingUtils.SCREEN_WVGA:
				m_ptDegree = new Point(m_ptGPSMeter.x + 163, 156);
				m_ptSpeed = new Point(m_ptGPSMeter.x + 86, 77);
				m_ptHeight = new Point(m_ptGPSMeter.x + 228, m_ptSpeed.y);
				m_ptLocation = new Point(m_ptGPSMeter.x + 213, 230);
				break;

			case NaviKingUtils.SCREEN_QVGA:
				m_ptDegree = new Point(m_ptGPSMeter.x + 81, 78);
				m_ptSpeed = new Point(m_ptGPSMeter.x + 43, 38);
				m_ptHeight = new Point(m_ptGPSMeter.x + 114, m_ptSpeed.y);
				m_ptLocation = new Point(m_ptGPSMeter.x + 106, 115);
				break;

			case NaviKingUtils.SCREEN_1024x600:
			case NaviKingUtils.SCREEN_960x540:
			case NaviKingUtils.SCREEN_888x540:
				m_ptDegree = new Point(m_ptGPSMeter.x + 223, 201);
				m_ptSpeed = new Point(m_ptGPSMeter.x + 169, 100);
				m_ptHeight = new Point(m_ptGPSMeter.x + 353, m_ptSpeed.y);
				m_ptLocation = new Point(m_ptGPSMeter.x + 353, 263);
				break;

			case NaviKingUtils.SCREEN_WXGA:
			case NaviKingUtils.SCREEN_WXGA1280x720:
				m_ptDegree = new Point(m_ptGPSMeter.x + 300, 310);
				m_ptSpeed = new Point(m_ptGPSMeter.x + 200, 149);
				m_ptHeight = new Point(m_ptGPSMeter.x + 436, m_ptSpeed.y);
				m_ptLocation = new Point(m_ptGPSMeter.x + 425, 396);
				break;

			case NaviKingUtils.SCREEN_FULL_HD:
			case NaviKingUtils.SCREEN_WQXGA_2560x1600:
			case NaviKingUtils.SCREEN_NEXUS_NINE_2048x1536:
				m_ptDegree = new Point(m_ptGPSMeter.x + 365, 458);
				m_ptSpeed = new Point(m_ptGPSMeter.x + 295, 249);
				m_ptHeight = new Point(m_ptGPSMeter.x + 615, m_ptSpeed.y);
				m_ptLocation = new Point(m_ptGPSMeter.x + 596, 592);
				break;
			}
		}

		// Half the satellite bitmap width centres the state text horizontally in that bitmap, in
		// either orientation.
		m_ptGPSState.x = m_bmpGPSSats.getWidth() >> 1;

		switch (m_nResolution) {
		case NaviKingUtils.SCREEN_HVGA:
			m_ptGPSState.y = 176;
			break;

		case NaviKingUtils.SCREEN_WVGA:
			m_ptGPSState.y = 266;
			break;

		case NaviKingUtils.SCREEN_QVGA:
			m_ptGPSState.y = 133;
			break;

		case NaviKingUtils.SCREEN_1024x600:
		case NaviKingUtils.SCREEN_960x540:
		case NaviKingUtils.SCREEN_888x540:
			m_ptGPSState.y = 311;
			break;

		case NaviKingUtils.SCREEN_WXGA:
		case NaviKingUtils.SCREEN_WXGA1280x720:
			m_ptGPSState.y = 438;
			break;

		case NaviKingUtils.SCREEN_FULL_HD:
		case NaviKingUtils.SCREEN_WQXGA_2560x1600:
		case NaviKingUtils.SCREEN_NEXUS_NINE_2048x1536:
			m_ptGPSState.y = 663;
			break;
		}

		setMeasuredDimension(NewW, NewH);
	}

	/**
	 * Paints both bitmaps first, then overlays text and shapes. The bar rectangle moves down one
	 * row per satellite and is reused by the final loop, so empty rows continue where the
	 * satellites stop.
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		canvas.drawBitmap(m_bmpGPSSats, 0, 0, pa);
		canvas.drawBitmap(m_bmpGPSMeter, m_ptGPSMeter.x, m_ptGPSMeter.y, pa);

		String strToDraw;
		MyLocationManager lm;

		// Draw GPS on or off
		lm = LocationEngine.getLocationManager();

		int nCount = 0;
		Rect rcBar = new Rect(0, 0, 0, 0);

		rcBar.top = BarTop;
		rcBar.bottom = rcBar.top + BarHeight;

		pa.setARGB(255, 255, 255, 255);
		pa.setTextSize(m_nFontSizeM);

		// When there is no location manager or the GPS provider is off, only the not-open text and
		// twelve empty rows are drawn.
		if (lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

			GPSDATA gpsgata = LocationEngine.getGPSDATA();

			// A value of 3 or more in xyok1 selects the fixed text; a null GPSDATA counts as
			// searching.
			if (gpsgata != null && gpsgata.xyok1 >= 3) {
				strToDraw = context.getString(R.string.gps_fixed);
			} else {
				strToDraw = context.getString(R.string.navi_gps_searching);
			}

			pa.setARGB(255, 255, 255, 255);
			pa.setTextAlign(Paint.Align.CENTER);

			canvas.drawText(strToDraw, m_ptGPSState.x, m_ptGPSState.y, pa);

			Location lastLoc = LocationEngine.getLastLoc();
			int nDegree = 0;
			int Speed = 0;
			int Height = 0;
			double Lon = 0.0;
			double Lat = 0.0;
			// With no last location every value stays zero, so the panel shows N, 0.0000N,
			// 0.0000E, 0 and 0.
			if (lastLoc != null) {
				nDegree = (int) lastLoc.getBearing();
				// Converts m/s to km/h and truncates, e.g. 10 m/s gives 36.
				Speed = (int) ((double) lastLoc.getSpeed() * 3.6);
				Height = (int) lastLoc.getAltitude();
				Lon = lastLoc.getLongitude();
				Lat = lastLoc.getLatitude();
			}

			int nStrID = R.string.navi_dir_n;

			// Adds 11 degrees and splits the circle into 16 sectors of 22.5 degrees, so sector 0
			// spans 349 to 11 degrees. The sector index is added to the id of navi_dir_n. Example:
			// bearing 10 gives 21/22.5 = 0 (N); bearing 12 gives 23/22.5 = 1; bearing 348 gives
			// 359/22.5 = 15.
			nStrID += (int) ((((float) ((nDegree + 360 - 349) % 360) / 22.5f)));

			strToDraw = context.getString(nStrID);

			pa.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(strToDraw, m_ptDegree.x, m_ptDegree.y, pa);

			// Absolute value with four decimals and a hemisphere letter, e.g. -33.86 becomes
			// "33.8600S".
			strToDraw = String.format("%.4f%c", Math.abs(Lat),
					Lat >= 0.0 ? 'N' : 'S');

			pa.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(strToDraw, m_ptLocation.x, m_ptLocation.y, pa);

			// Longitude goes one text line below latitude: ascent magnitude plus descent plus
			// leading.
			FontMetrics fm = pa.getFontMetrics();

			strToDraw = String.format("%.4f%c", Math.abs(Lon),
					Lon >= 0.0 ? 'E' : 'W');

			pa.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(
					strToDraw,
					m_ptLocation.x,
					m_ptLocation.y + Math.abs(fm.ascent) + fm.descent + fm.leading,
					pa);

			// Speed and height use the large font, both right-aligned at their anchors.
			pa.setTextSize(m_nFontSizeL);
			strToDraw = String.format("%d", Speed);

			pa.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(strToDraw, m_ptSpeed.x, m_ptSpeed.y, pa);

			// Groups thousands, e.g. 1234 gives "1,234" and 1005 gives "1,005"; negative altitudes
			// fall in the first branch.
			if (Height < 1000) {
				strToDraw = String.format("%d", Height);
			} else {

				strToDraw = String.format("%d,%03d", Height / 1000,
						Height % 1000);

			}

			canvas.drawText(strToDraw, m_ptHeight.x, m_ptHeight.y, pa);

			pa.setTextSize(m_nFontSizeS);

			DebugHelper.checkOpen();

			if (iSatellites != null) {

				// 只取其中12個訊號的值, 超過時先將SNR值為0的移除
				if (iSatellites.size() > 12) {
					// Scans from the end and removes SNR-0 satellites until at most 12 remain.
					// After each removal i restarts from the last element. Example: 15 satellites,
					// two at SNR 0, leaves 13; the drawing loop then stops after 12.
					int toRemove = iSatellites.size() - 1;

					for (int i = toRemove; i >= 0; --i) {

						if (iSatellites.size() <= 12)
							break;

						if (iSatellites.get(i).getSnr() == 0.0f) {
							iSatellites.remove(i);
							// restart from the last element after --i
							i = iSatellites.size();
						}
					}
				}

				pa.setTextSize(m_nFontSizeS);
				Iterator<MyGpsSatellite> it = iSatellites.iterator();
				// nCount caps the plot and the bars at twelve satellites.
				while (it != null && it.hasNext() && nCount < 12) {
					MyGpsSatellite oSat = it.next();
					// Elevation 90 gives distance 0 (the centre), elevation 0 gives Radius.
					// Subtracting 90 degrees from the azimuth puts north (0) straight up and east
					// (90) to the right.
					double radialDist = (Radius * Math.cos(oSat.getElevation() * Math.PI / 180f));
					double screenAngle = oSat.getAzimuth() * Math.PI / 180f
							- (Math.PI / 2.0f);
					float xx = (float) (radialDist * Math.cos(screenAngle));
					float yy = (float) (radialDist * Math.sin(screenAngle));
					// Example: SNR 25 on HVGA gives 25/50 * 70 = 35 px.
					int Width = (int) ((oSat.getSnr() / 50.0) * MaxWidth);

					strToDraw = String.format("%d", oSat.getPrn());

					pa.setARGB(255, 172, 172, 172);
					pa.setTextAlign(Paint.Align.RIGHT);
					// The satellite number is drawn at the row's bottom edge, left of the bar.
					canvas.drawText(strToDraw, BarLeft - 3, rcBar.bottom, pa);

					// Satellites used in the fix get a blue bar and dot with a light blue outline;
					// the rest get orange with a light orange outline.
					if (oSat.usedInFix()) {
						pa.setStyle(Style.FILL);
						pa.setARGB(255, 3, 126, 231);

						rcBar.left = BarLeft;
						rcBar.right = rcBar.left + Width;
						canvas.drawRect(rcBar, pa);

						canvas.drawCircle(m_ptCirclrCenter.x + xx,
								m_ptCirclrCenter.y + yy, circleRadius, pa);

						pa.setStyle(Style.STROKE);
						pa.setStrokeWidth(2);
						pa.setARGB(255, 111, 189, 255);
						canvas.drawCircle(m_ptCirclrCenter.x + xx,
								m_ptCirclrCenter.y + yy, circleRadius + 1, pa);

					} else {

						pa.setStyle(Style.FILL);
						pa.setARGB(255, 255, 114, 0);

						rcBar.left = BarLeft;
						rcBar.right = rcBar.left + Width;
						canvas.drawRect(rcBar, pa);

						canvas.drawCircle(m_ptCirclrCenter.x + xx,
								m_ptCirclrCenter.y + yy, circleRadius, pa);

						pa.setStyle(Style.STROKE);
						pa.setStrokeWidth(2);
						pa.setARGB(255, 255, 168, 98);
						canvas.drawCircle(m_ptCirclrCenter.x + xx,
								m_ptCirclrCenter.y + yy, circleRadius + 1, pa);

					}

					pa.setStyle(Style.FILL);
					pa.setARGB(255, 255, 255, 255);
					pa.setTextAlign(Paint.Align.CENTER);

					// The number is centred in the dot, its baseline lowered by half the dot
					// radius.
					canvas.drawText(strToDraw,
							m_ptCirclrCenter.x + xx, 
							m_ptCirclrCenter.y + yy + (circleRadius >> 1),
							pa);

					pa.setARGB(255, 54, 54, 54);

					// 繪製"空"的進度列
					rcBar.left = rcBar.right;
					rcBar.right = rcBar.left + (MaxWidth - Width);
					canvas.drawRect(rcBar, pa);

					// 紀錄計數, 由下繪製
					nCount++;
					// Moves the rectangle to the next row down for the next satellite.
					rcBar.offset(0, BarOffset);

				}
				
			}
		}  else {
			strToDraw = context.getString(R.string.gps_not_open);

			pa.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(strToDraw, m_ptGPSState.x, m_ptGPSState.y, pa);
		}

		// Fills every row not used by a satellite with full-width background bars; when GPS is off
		// or no satellites were drawn, nCount is 0 and all twelve rows are filled.
		pa.setStyle(Paint.Style.FILL);

		rcBar.left = BarLeft;
		rcBar.right = rcBar.left + MaxWidth;
		pa.setColor(gpsBgolor);

		for (; nCount < 12; nCount++) {
			canvas.drawRect(rcBar, pa);
			rcBar.offset(0, BarOffset);
		}

	}

	/**
	 * Registers for satellite updates and starts the once-per-second redraw; onDetachedFromWindow
	 * undoes both.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		final TimerTask ttUpdate = new TimerTask() {

			@Override
			public void run() {
			    // The task runs on the Timer's own thread, so it uses postInvalidate instead of
			    // invalidate.
			    postInvalidate();
			}
		};

		MyLocationManager lm;

		lm = LocationEngine.getLocationManager();
		if (lm != null) {
			lm.addGpsStatusListener(onGpsStatusChange);
		}

		if (mTimerUpdate == null) {
			mTimerUpdate = new Timer("TimerUpdate");
			// First redraw after 1 s, then every 1 s.
			mTimerUpdate.schedule(ttUpdate, 1000, 1000);
		}

	}

	@Override
	protected void onDetachedFromWindow() {

		MyLocationManager lm;

		lm = LocationEngine.getLocationManager();
		if (lm != null) {
			// Stops satellite updates so the listener no longer writes iSatellites for this view.
			lm.removeGpsStatusListener(onGpsStatusChange);
		}

		if (mTimerUpdate != null) {
			// A cancelled Timer cannot take new tasks, so the field is cleared and the next attach
			// creates a fresh one.
			mTimerUpdate.cancel();
			mTimerUpdate = null;
		}

		super.onDetachedFromWindow();
	}

	/**
	 * A satellite status event replaces iSatellites with the manager's current list; a stop event
	 * clears it, so onDraw shows only empty rows. Other events are ignored.
	 */
	private final GpsStatus.Listener onGpsStatusChange = new GpsStatus.Listener() {

		@Override
		public void onGpsStatusChanged(int event) {
			switch (event) {
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:

				MyLocationManager lm;
				lm = LocationEngine.getLocationManager();
				iSatellites = lm.getSatellites();
				break;

			case GpsStatus.GPS_EVENT_STOPPED:
				iSatellites = null;
				break;
			}
		}
	};
}
