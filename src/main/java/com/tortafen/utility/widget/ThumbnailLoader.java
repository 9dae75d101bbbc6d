/*
 * Loads a downscaled image file into an ImageView and sets the view's height to keep the bitmap's
 * aspect ratio. loadThumbnailInto defers the work to a global layout listener so the view's width
 * is known. decodeScaled decodes the file and center-crops it to the requested width, falling back
 * to the EXIF thumbnail when that yields nothing.
 */
package com.tortafen.utility.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import java.io.IOException;

public class ThumbnailLoader {

   public static void loadThumbnailInto(final ImageView imageView, final String path, final int size) {

      try {
         imageView
         .getViewTreeObserver()
         .addOnGlobalLayoutListener(
         new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
               try {
                  Bitmap scaledBitmap = decodeScaled(path, size);
                  float ratio = ((float) scaledBitmap.getHeight()) / ((float) scaledBitmap.getWidth());

                  float resizedHeight = ratio * ((float) imageView.getWidth());
                  imageView.getLayoutParams().height = (int) resizedHeight;

                  imageView.setImageBitmap(scaledBitmap);
               } catch (NullPointerException e) {
                  e.printStackTrace();
               }
            }
         });
      } catch (NullPointerException e) {
         e.printStackTrace();
      }
   }

   private static Bitmap decodeScaled(final String path, final int size) {

      Bitmap scaledBtm = null;
      try {
         final BitmapFactory.Options options = new BitmapFactory.Options();
         // This bounds-only pass fills outWidth and outHeight without allocating pixels.
         options.inJustDecodeBounds = true;
         BitmapFactory.decodeFile(path, options);

         float ratio = ((float) options.outWidth / (float) options.outHeight);

         float outWidth = size;
         // Example: a 4000x3000 file gives ratio 1.333, so size 200 yields a 200x150 target.
         float outHeight = outWidth / ratio;

         options.inPreferredConfig = Bitmap.Config.RGB_565;
         options.inJustDecodeBounds = false;

         // The second pass decodes at full resolution with 2-byte RGB_565 pixels; no sample size
         // is set, so large files can raise OutOfMemoryError, which is caught below.
         Bitmap bitmap = BitmapFactory.decodeFile(path, options);

         final BitmapFactory.Options thumbnailOptions = new BitmapFactory.Options();
         thumbnailOptions.inPreferredConfig = Bitmap.Config.RGB_565;
         // Center-crops to the target size and recycles the full bitmap.
         scaledBtm = ThumbnailUtils.extractThumbnail(bitmap, (int) outWidth, (int) outHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
      } catch (OutOfMemoryError e) {
         e.printStackTrace();
      } catch (NullPointerException e) {
         e.printStackTrace();
      }

      if (scaledBtm == null) {
         scaledBtm = extractExifThumbnail(path);
      }

      return scaledBtm;

   }

   /**
    * Returns null when the file has no EXIF thumbnail, cannot be read, or runs out of memory while
    * decoding.
    */
   public static Bitmap extractExifThumbnail(String path) {
      Bitmap exifBitmap = null;

      try {
         ExifInterface exifInterface = new ExifInterface(path);
         byte[] data = null;
         if (exifInterface.hasThumbnail()) {
            data = exifInterface.getThumbnail();
         }

         if (data != null) {
            try {
               exifBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            } catch (OutOfMemoryError e) {
               e.printStackTrace();
            }
         }

      } catch (IOException e) {
         e.printStackTrace();
      } catch (OutOfMemoryError e) {
         e.printStackTrace();
      }

      return exifBitmap;
   }

}
