package com.tortafen.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

/**
 * Bitmap settings for SDK 4 and later, where resources carry a density. The scenes place their
 * images by pixel for each screen size, so images are decoded and drawn without scaling.
 */
public class newBitmapOption {

	public static BitmapFactory.Options getDecodeBitmapOption() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		return options;
	}

	public static BitmapFactory.Options getBitmapOption() {
		return getDecodeBitmapOption();
	}

	/**
	 * Draws the drawable at its bitmap's own density, so one image pixel is one screen pixel.
	 */
	public static void SetBitmapDrawableDensity(BitmapDrawable drawable) {
		Bitmap bitmap = drawable.getBitmap();
		if (bitmap != null) {
			drawable.setTargetDensity(bitmap.getDensity());
		}
	}
}
