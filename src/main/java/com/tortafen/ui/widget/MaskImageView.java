/*
 * Draws a rectangle over the whole image after the normal image draw, acting as a dimming mask.
 * The mask stays transparent until setBlackMask(true) makes it black at alpha 80 of 255.
 */
package com.tortafen.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MaskImageView extends ImageView {
	
	private Paint maskPaint;
	
	public MaskImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public MaskImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MaskImageView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRect(0f, 0f, getMeasuredWidth(), getMeasuredHeight(), getMaskPaint());
	}

	private Paint getMaskPaint() {
		if (null == maskPaint) {
			maskPaint = new Paint();
			// A newly made paint starts fully transparent, so onDraw covers nothing until the mask
			// is enabled.
			setBlackMask(false);
		}
		return maskPaint;
	}
	
	public void setBlackMask(boolean enabled) {
		if (enabled) getMaskPaint().setColor(Color.argb(80, 0, 0, 0));
		else getMaskPaint().setColor(Color.argb(0, 0, 0, 0));
		
	}
	
}
