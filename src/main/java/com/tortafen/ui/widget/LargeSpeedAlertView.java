/*
 * Draws a round speed badge: a red disc spanning the view width, a white disc at three quarters of
 * that radius, and the speed text centred in black on top. The paint and its fitted text size are
 * built on the first draw and then kept in fields. Blinker flips this view between visible and
 * invisible on each call.
 */
package com.tortafen.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.tortafen.utility.DrawingUtils;

public class LargeSpeedAlertView extends View {

	Paint paint;

	String speedText = "";
	int textSize = -1;

	public LargeSpeedAlertView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public LargeSpeedAlertView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LargeSpeedAlertView(Context context) {
		super(context);
		init();
	}

	public void init() {
		super.setAlpha(0.8f);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		paint = getPaint();

		// The radius is half the measured width. For example, a width of 200 gives an outer radius
		// of 100 and an inner radius of 75. A view shorter than it is wide cuts off the top and
		// bottom of the discs.
		int icon_point_x = getMeasuredWidth() / 2;
		int centerCircleHeight = getMeasuredHeight() / 2;

		paint.setColor(Color.RED);
		drawCircle(canvas, paint, icon_point_x, centerCircleHeight, icon_point_x);

		paint.setColor(Color.WHITE);
		drawCircle(canvas, paint, icon_point_x, centerCircleHeight, (int) (icon_point_x * 0.75f));

		paint.setColor(Color.BLACK);
		drawCenteredText(canvas, paint, speedText, icon_point_x, centerCircleHeight);
	}

	void drawCircle(Canvas canvas, Paint paint, int cx, int cy, int radius) {
		canvas.drawCircle(cx, cy, radius, paint);
	}

	void drawCenteredText(Canvas canvas, Paint paint, String text, int cx, int cy) {
		// drawText takes a baseline, so moving it down by half the text height centres the glyphs
		// on cy.
		canvas.drawText(text, cx, cy + DrawingUtils.TextMeasureUtil.getTextHeight(paint, text) / 2, paint);
	}

	Paint getPaint() {
		if (null == paint) {
			paint = new Paint();
			paint.setStrokeWidth(2);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setAntiAlias(true);
			// The size is fitted to the width measured when the paint is first built. Because both
			// the paint and textSize are cached, later size changes do not refit it.
			paint.setTextSize(getTextSize(getMeasuredWidth()));
		}
		return paint;
	}

	int getTextSize(int dimen) {
		if (textSize == -1)
			textSize = DrawingUtils.TextMeasureUtil.fitTextSize("999", dimen, 8);
		return textSize;
	}

	public void setSpeedText(String text) {
		speedText = text;
	}

	public static class Blinker {
		/**
		 * The flag is static, so every view toggled through Blinker flips the same shared state.
		 */
		static boolean blinkOn = false;

		public static void toggle(LargeSpeedAlertView altView) {
			blinkOn = !blinkOn;
			if (blinkOn)
				altView.setVisibility(View.VISIBLE);
			else
				altView.setVisibility(View.INVISIBLE);
		}
	}
}
