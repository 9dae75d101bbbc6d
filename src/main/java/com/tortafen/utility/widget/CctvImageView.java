/*
 * Shows a live MJPEG stream in an ImageView stretched to its bounds. Each load stops the decoder
 * from the previous call, shows a placeholder resource only when the URL changes, then starts a
 * new MjpegDecoder on the rebased URL with the caller's listener. cancel stops the current decoder
 * but keeps the reference.
 */
package com.tortafen.utility.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.tortafen.utility.MjpegDecoder;
import com.tortafen.web.ServerAddress;

public class CctvImageView extends ImageView {

   String currentUrl = "";
   MjpegDecoder loader;

   public CctvImageView(Context context) {
      super(context);
      applyScaleType();
   }

   public CctvImageView(Context context, AttributeSet attrs) {
      super(context, attrs);
      applyScaleType();

   }

   public CctvImageView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      applyScaleType();
   }

   /**
    * Every constructor calls this, so the image always fills the view and ignores its aspect
    * ratio.
    */
   void applyScaleType() {
      setScaleType(ScaleType.FIT_XY);
   }

   public void load(String url, int defaultResourceId, MjpegDecoder.StreamListener listener) {

      try {
         if (loader != null) {
            // stop the running stream
            loader.sendMessage(2);
            loader = null;
         }

         // if same Url, no change Image
         if (!currentUrl.equals(url)) {
            currentUrl = url;
            try {
               setImageResource(defaultResourceId);
            } catch (Exception e) {
               e.printStackTrace();
            } catch (OutOfMemoryError e) {
               e.printStackTrace();
            }
         }

         // currentUrl equals url here in both branches, so reloading the same URL restarts the
         // stream while the last frame stays on screen.
         loader = new MjpegDecoder(ServerAddress.rebase(currentUrl), listener);
         loader.start();
      } catch (NullPointerException e) {
         e.printStackTrace();
      }

      // Runs even when a NullPointerException was caught above.
      setVisibility(View.VISIBLE);
   }

   public void cancel() {
      if (loader != null) {
         try {
            // stop the running stream
            loader.sendMessage(2);
         } catch (UnsupportedOperationException e) {
            e.printStackTrace();
         }
      }
   }
}
