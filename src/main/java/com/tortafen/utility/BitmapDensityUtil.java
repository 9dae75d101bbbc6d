package com.tortafen.utility;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Density settings for drawing.
 */
public class BitmapDensityUtil {

	/** Lets bitmaps be drawn on the canvas at their pixel size, unscaled. */
	public static void SetDensityNone(Canvas canvas) {
		canvas.setDensity(Bitmap.DENSITY_NONE);
	}
}
