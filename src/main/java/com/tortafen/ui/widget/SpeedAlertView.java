/*
 * Overlays a distance text at the top of an image. Below it, the view draws either a warning text
 * or an icon decoded from a resource, centred at a height taken from three drawable resources.
 * Mode 0 draws only the top text. showWarning switches to mode 2 and showSpeed switches to mode 1
 * with an icon resource. The setters only store state, which the next draw uses. Resource heights
 * and fitted text sizes live in static fields, so all instances share the first values measured.
 */
package com.tortafen.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tortafen.naviking.std.R;
import com.tortafen.utility.DrawingUtils;

import java.lang.ref.WeakReference;

public class SpeedAlertView extends ImageView {

	int mode;
	int iconRes;
	WeakReference<Bitmap> iconRef;
	int lastIconRes;
	String warningText;
	String speedText;
	int pendingValue;
	/**
	 * -1 marks a value not yet measured. The first getter call fills it in for every instance.
	 */
	static int distanceDimen = -1;
	static int belowSpeedDimen = -1;
	static int circleDimen = -1;
	static int kmTextSize = -1;
	static int textSize = -1;

	public SpeedAlertView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mode = 0;
		iconRes = -1;
		lastIconRes = -1;
		warningText = "";
		speedText = "0m";
		pendingValue = -1;
	}

	public SpeedAlertView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mode = 0;
		iconRes = -1;
		lastIconRes = -1;
		warningText = "";
		speedText = "0m";
		pendingValue = -1;
	}

	public SpeedAlertView(Context context) {
		super(context);
		mode = 0;
		iconRes = -1;
		lastIconRes = -1;
		warningText = "";
		speedText = "0m";
		pendingValue = -1;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Paint paint = getPaint();

		int icon_point_x = getMeasuredWidth() / 2;
		int belowSpeedHeight = getBelowSpeedHeight();
		// The centre is the distance height plus half the below-speed height. For example, 40 and
		// 100 give y = 90.
		int centerCircleHeight = (belowSpeedHeight / 2) + getDistanceHeight();
		// The warning text size is fitted to the circle bitmap's height, not to the view width.
		int speedTextSize = SpeedTextSizes.getSpeedTextSize(getCircleHeight());
		paint.setTextSize(SpeedTextSizes.getKmTextSize(getMeasuredWidth()));
		// This text is drawn in white with the width-fitted size, with its baseline at the
		// distance height, in every mode.
		drawTextAtTop(canvas, paint, speedText, icon_point_x);

		switch (mode) {
		case 2:
			paint.setColor(Color.BLACK);
			paint.setTextSize(speedTextSize);
			drawCenteredText(canvas, paint, warningText, icon_point_x, centerCircleHeight);
			break;

		case 1:
			// Mode 1 is entered only through showSpeed, which also sets the resource that getIcon
			// decodes.
			drawIcon(canvas, paint, icon_point_x, centerCircleHeight);
			break;
		}
	}

	void drawCenteredText(Canvas canvas, Paint paint, String text, int cx, int cy) {
		canvas.drawText(text, cx, cy + DrawingUtils.TextMeasureUtil.getTextHeight(paint, text) / 2, paint);
	}

	void drawTextAtTop(Canvas canvas, Paint paint, String text, int cx) {
		canvas.drawText(text, cx, getDistanceHeight(), paint);
	}

	void drawIcon(Canvas canvas, Paint paint, int x, int y) {
		Bitmap icon = getIcon();
		// Subtracting half the bitmap's size from each coordinate centres it on (x, y).
		canvas.drawBitmap(icon, x - icon.getWidth() / 2, y - icon.getHeight() / 2, paint);
	}

	Paint getPaint() {
		// A fresh paint is made on every draw, so the colour and size changes made in draw do not
		// carry over between frames.
		Paint p = new Paint();
		p.setStrokeWidth(2);
		p.setTextAlign(android.graphics.Paint.Align.CENTER);
		p.setColor(Color.WHITE);
		p.setAntiAlias(true);
		return p;
	}

	Bitmap getIcon() {
		boolean isChanged = lastIconRes != iconRes;
		Bitmap icon;
		// The cached bitmap is reused only while the resource is unchanged and the weak reference
		// has not been cleared. Otherwise the resource is decoded again and recorded as the last
		// one used.
		if (iconRef == null || iconRef.get() == null || isChanged) {
			icon = BitmapFactory.decodeResource(getResources(), iconRes);
			iconRef = new WeakReference<Bitmap>(icon);
			lastIconRes = iconRes;
		} else {
			icon = iconRef.get();
		}
		return icon;
	}

	int getDistanceHeight() {
		if (distanceDimen == -1)
			distanceDimen = DrawingUtils.TextMeasureUtil.getBitmapHeight(getContext(), R.drawable.camera_bg_01);
		return distanceDimen;
	}

	int getBelowSpeedHeight() {
		if (belowSpeedDimen == -1)
			belowSpeedDimen = DrawingUtils.TextMeasureUtil.getBitmapHeight(getContext(), R.drawable.camera_bg_02);
		return belowSpeedDimen;
	}

	int getCircleHeight() {
		if (circleDimen == -1)
			circleDimen = DrawingUtils.TextMeasureUtil.getBitmapHeight(getContext(), R.drawable.camera_bg_circle);
		return circleDimen;
	}

	public void showWarning(String warningText) {
		mode = 2;
		this.warningText = warningText;
	}

	public void showSpeed(int iconRes) {
		mode = 1;
		this.iconRes = iconRes;
	}

	public void setSpeedText(String speedText) {
		this.speedText = speedText;
	}

	static class SpeedTextSizes {

		static int getKmTextSize(int dimen) {
			// The size is fitted to the width of the first view to draw, and later views of other
			// widths reuse it.
			if (SpeedAlertView.kmTextSize == -1)
				SpeedAlertView.kmTextSize = DrawingUtils.TextMeasureUtil.fitTextSize("999km", dimen, 10);
			return SpeedAlertView.kmTextSize;

		}

		static int getSpeedTextSize(int dimen) {
			if (SpeedAlertView.textSize == -1)
				SpeedAlertView.textSize = DrawingUtils.TextMeasureUtil.fitTextSize("999", dimen, 8);
			return SpeedAlertView.textSize;

		}
	}
}
