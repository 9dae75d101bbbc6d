/*
 * Draws a GPS status panel over a fixed background bitmap: a centred locating or finished message,
 * a sky plot that places each satellite by azimuth and elevation, and one signal bar per satellite
 * for up to 12 rows. setSatellites stores the list and schedules a redraw. onMeasure sizes the
 * view to the bitmap and records width and height, which onDraw needs before it can compute
 * positions. onDraw takes every layout value as a fraction of that size, chosen by screen
 * orientation, and reuses the shared barRect and paint across rows, moving the rect down one row
 * at a time.
 */
package com.tortafen.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

import com.tortafen.naviking.std.R;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.LocationService;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class SatelliteView extends View {
    private Bitmap background;
    private int width;
    private int height;
    private Point satellitePoint = new Point();
    private Point textPoint = new Point();
    /**
     * Reused for every bar; onDraw resets its top and bottom on each draw and then offsets it down
     * row by row.
     */
    private Rect barRect = new Rect(0, 0, 0, 0);
    private Paint paint = new Paint();

    public SatelliteView(Context context) {
        super(context);
        paint.setAntiAlias(true); // 防鋸齒
        paint.setTypeface(Typeface.MONOSPACE);
        setBackgroundResource(R.drawable.bg_gps);
    }
    /**
     * onDraw reads this list directly and may remove entries from it. setSatellites stores the
     * reference it is given, so those removals apply to the list the caller passed in.
     */
    public List<GpsSatelliteInfo> satellites;
    public void setSatellites(List<GpsSatelliteInfo> satellites) {
        this.satellites = satellites;
        // postInvalidate schedules the redraw through the view's message queue, so this can be
        // called from a thread other than the UI thread.
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The bitmap is decoded once and kept. The measure specs are ignored, so the view is
        // always exactly the bitmap's pixel size.
        if (background == null) {
            background = BitmapFactory.decodeResource(getResources(),
                    R.drawable.bg_gps);
        }
        width = background.getWidth();
        height = background.getHeight();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int viewRadius;
        int satelliteRadius;
        int startX;
        int startY;
        int barHeight;
        int rowSpacing;
        int barMaxWidth;

        // getContext is cast to Activity, so the view must be created with an Activity context.
        // Example in portrait with a height of 1000: the sky plot radius is 320, the satellite dot
        // radius is 35 and each bar is 52 pixels tall.
        if (AppUtils.getOrientation((Activity) getContext()) == Configuration.ORIENTATION_PORTRAIT) {
            textPoint.set((int)(width * 0.5), (int)(height * 0.9));
            satellitePoint.set((int)(width * 0.675), (int)(height * 0.445));
            viewRadius = (int) (height * 0.32); // 衛星佔全體高度
            satelliteRadius = (int) (height * 0.035); // 衛星半徑
            startX = (int)(width * 0.12);
            startY = (int)(height * 0.11);
            barHeight = (int) (height * 0.65 * 0.08);
            // Row pitch is the bar height plus the small padding, minus 2 pixels.
            rowSpacing = (int) (barHeight + getResources().getDimension(R.dimen.padding_size_s) - 2);
            barMaxWidth = (int)(width * 0.28);
        }
        else {
            textPoint.set((int)(width * 0.5), (int)(height * 0.85));
            satellitePoint.set((int)(width * 0.675), (int)(height * 0.445));
            viewRadius = (int) (height * 0.28); // 衛星佔全體高度
            satelliteRadius = (int) (height * 0.035); // 衛星半徑
            startX = (int)(width * 0.125);
            startY = (int)(height * 0.13);
            barHeight = (int) (height * 0.6 * 0.08);
            rowSpacing = (int) (barHeight + getResources().getDimension(R.dimen.padding_size_s) - 2);
            barMaxWidth = (int)(width * 0.23);
        }

        // Holds the colour int of the transparent resource, used later to paint the unused part of
        // each row.
        int alpha = getResources().getColor(android.R.color.transparent);
        // Reset on every draw, because barRect is a field and the previous draw left it offset
        // down by one rowSpacing per row.
        barRect.top = startY;
        barRect.bottom = barRect.top + barHeight;

        // Only the message string differs between the two branches; the paint colour, alignment
        // and size are the same in both.
        if(!LocationService.isGpsActive())
        {
            String s = getResources().getString(R.string.gps_status_locating);

            paint.setColor(getResources().getColor(
                    R.color.text_main));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(getResources()
                    .getDimension(R.dimen.font_text_size_m));
            canvas.drawText(s, textPoint.x, textPoint.y, paint);
        }
        else
        {
            String s = getResources().getString(R.string.gps_status_finish);

            paint.setColor(getResources().getColor(
                    R.color.text_main));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(getResources()
                    .getDimension(R.dimen.font_text_size_m));
            canvas.drawText(s, textPoint.x, textPoint.y, paint);
        }

        int satellitesCountUsed = 0;
        if (satellites != null) {
            // Drop satellites without signal until at most 12 remain, restarting from the end after each removal
            if (satellites.size() > 12) {
                // If fewer entries have SNR 0 than would be needed to get down to 12, the scan
                // ends once none remain and more than 12 entries stay; the loop below then draws
                // only the first 12.
                for (int i = satellites.size() - 1; i >= 0 && satellites.size() > 12; i--) {
                    if (satellites.get(i).getSnr() == 0) {
                        satellites.remove(i);
                        i = satellites.size();
                    }
                }
            }
            double counter = 0;
            float satelliteX = 0;
            float satelliteY = 0;
            paint.setTextSize(getResources().getDimension(R.dimen.font_text_size_s));

            Iterator<GpsSatelliteInfo> iterator = satellites.iterator();
            while (iterator.hasNext() && satellitesCountUsed < 12) {

                GpsSatelliteInfo gpsSatellite = iterator.next();
                // Elevation 90 gives a distance of 0, which puts the satellite at the plot centre,
                // and elevation 0 puts it on the outer radius. For example, with viewRadius 320
                // and elevation 60 the distance is 160.
                counter = viewRadius * Math.cos(gpsSatellite.getElevation() * Math.PI / 180);
                // Subtracting 90 degrees puts azimuth 0 straight up and azimuth 90 to the right.
                // At azimuth 0 the cosine is 0 and the sine is -1, giving an offset of 0 across
                // and the full distance upward.
                satelliteX = (float) (counter * Math.cos(gpsSatellite.getAzimuth() * Math.PI / 180 - Math.PI / 2));
                satelliteY = (float) (counter * Math.sin(gpsSatellite.getAzimuth() * Math.PI / 180 - Math.PI / 2));

                // An SNR of 50 fills barMaxWidth; for example, SNR 25 with barMaxWidth 280 gives a
                // bar 140 pixels wide.
                int barWidth = (int) (gpsSatellite.getSnr() / 50.0 * barMaxWidth); //根據信號強度計算長條圖長度
                String satellite = String.format(Locale.TAIWAN, "%d", gpsSatellite.getPrn());
                paint.setColor(getResources().getColor(
                        R.color.text_main));
                paint.setTextAlign(Paint.Align.RIGHT);
                // The PRN is right-aligned just left of the bar, with its baseline on the bar's
                // bottom edge.
                canvas.drawText(satellite, startX - getResources().getDimension(R.dimen.padding_size_s), barRect.bottom, paint);
                // Satellites used in the fix and the others are drawn the same way: a filled bar,
                // a filled dot and an outer ring. Only the colour differs.
                if (gpsSatellite.getUsedInFix()) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(getResources().getColor(
                            R.color.gps_status_fixed_color));

                    barRect.left = startX;
                    barRect.right = barRect.left + barWidth;
                    canvas.drawRect(barRect, paint);
                    //圓
                    canvas.drawCircle(satellitePoint.x + satelliteX, satellitePoint.y
                            + satelliteY, satelliteRadius, paint);
                    //外圈
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(3);
                    paint.setColor(getResources().getColor(
                            R.color.gps_status_fixed_color));
                    canvas.drawCircle(satellitePoint.x + satelliteX, satellitePoint.y
                            + satelliteY, satelliteRadius + 1, paint);

                } else {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(getResources().getColor(
                            R.color.gps_status_not_fixed_color));

                    barRect.left = startX;
                    barRect.right = barRect.left + barWidth;
                    canvas.drawRect(barRect, paint);

                    canvas.drawCircle(satellitePoint.x + satelliteX, satellitePoint.y
                            + satelliteY, satelliteRadius, paint);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(3);
                    paint.setColor(getResources().getColor(
                            R.color.gps_status_not_fixed_color));
                    canvas.drawCircle(satellitePoint.x + satelliteX, satellitePoint.y
                            + satelliteY, satelliteRadius + 1, paint);
                }
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(getResources().getColor(
                        android.R.color.white));
                paint.setTextAlign(Paint.Align.CENTER);
                // The PRN is drawn again inside the dot; lowering the baseline by half the dot
                // radius sets the text near the dot's centre.
                canvas.drawText(satellite, satellitePoint.x + satelliteX, satellitePoint.y
                        + satelliteY + (satelliteRadius >> 1), paint);

                paint.setColor(getResources().getColor(
                        android.R.color.transparent));
                // The rest of the row, from the bar's end to barMaxWidth, is filled with the
                // transparent colour before the rect moves down one rowSpacing.
                barRect.left = barRect.right;
                barRect.right = barRect.left + (barMaxWidth - barWidth);
                canvas.drawRect(barRect, paint);
                barRect.offset(0, rowSpacing);

                satellitesCountUsed++;
            }
        }
        paint.setStyle(Paint.Style.FILL);
        barRect.left = startX;
        barRect.right = barRect.left + barMaxWidth;
        paint.setColor(alpha);
        // Rows with no satellite are filled across the full barMaxWidth with the same transparent
        // colour, so 12 rows are always laid out; with 5 satellites drawn, rows 5 to 11 are filled
        // here.
        for (int i = satellitesCountUsed; i < 12; i++) {
            canvas.drawRect(barRect, paint);
            barRect.offset(0, rowSpacing);
        }
    }

}
