package com.tortafen.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.widget.ImageView;

import com.tortafen.api.utility.UtilityApi;
import com.tortafen.api.web.BaseImageLoader;

import java.io.File;

/**
 * A simple utility class to load a bitmap into an ImageView
 */
public class WebImageLoader extends BaseImageLoader
{

	/**
	 * Resizing helpers used while a downloaded bitmap is processed.
	 */
	private static class BitmapProcess
	{
		/**
		 * @param ctx
		 *            context to get app window service
		 * @param src
		 *            source bitmap from web to resize
		 * @return resized bitmap, or null if any exception occurs while
		 *         resizing
		 */
		private static Bitmap getFitBitmapToScreen(Context ctx, Bitmap src)
		{
			Bitmap resizeBmp = null;
			try
			{

				int imgWidth = src.getWidth();
				int imgHeight = src.getHeight();
				// The context must be an Activity; any other context fails the cast, and that is
				// caught here, giving null.
				Point xy = UtilityApi.Screen.getScreenSize((Activity) ctx);
				int displayWidth = xy.x;

				// Scales to the screen width and keeps the aspect ratio: a 400x300 image on a
				// 1080-wide screen gives a ratio of 2.7 and a size of 1080x810, with the height
				// truncated.
				float ratio = (float) displayWidth / imgWidth;
				resizeBmp = Bitmap.createScaledBitmap(src, displayWidth,
						(int) (imgHeight * ratio), false);

			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return resizeBmp;
		}

		/**
		 * Takes the height before the width; the aspect ratio isn't kept.
		 */
		public static Bitmap getResizedBitmap(Bitmap bm, int newHeight,
				int newWidth)
		{
			int width = bm.getWidth();
			int height = bm.getHeight();
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
			// CREATE A MATRIX FOR THE MANIPULATION
			Matrix matrix = new Matrix();
			// RESIZE THE BIT MAP
			matrix.postScale(scaleWidth, scaleHeight);

			// "RECREATE" THE NEW BITMAP
			Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
					matrix, true);
			return resizedBitmap;
		}

	}

	boolean bFitBitmapToScreenWidthBeforeDisplay = false;

	public WebImageLoader(Context ctx, ImageView imageView, String photoUrl)
	{

		super(ctx, imageView, photoUrl);
	}

	/**
	 * setup image loader view will fit to screen width while display bitmap
	 */
	public void setFitToScreenWhileDisplay()
	{
		this.bFitBitmapToScreenWidthBeforeDisplay = true;
	}

	boolean DEBUG = false;

	@Override
	public Bitmap processBitmapInBackground(Bitmap bitmap)
	{
		Bitmap bmp;
		// With fitting on, the result can be null if resizing fails.
		if (bFitBitmapToScreenWidthBeforeDisplay)
			bmp = BitmapProcess.getFitBitmapToScreen(mContext, bitmap);
		else
			bmp = bitmap;
		return bmp;

	}

	@Override
	public String getCachePath(Context context)
	{
		// getExternalCacheDir returns null when external storage is unavailable; the internal
		// cache directory is used then.
		File cacheFile = context.getExternalCacheDir();
		if (cacheFile == null)
			cacheFile = context.getCacheDir();
		return cacheFile.getAbsolutePath();
	}

}
