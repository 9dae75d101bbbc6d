/*
 * Turns raw RGBA bytes into an ARGB_8888 bitmap of the given width and height, printing and
 * swallowing any error so that the caller gets a bitmap reference back.
 */
package com.tortafen.utility.geo;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

import kr.co.evvovo.engine.wrap.WrapInt;

public class BitmapBuilder {

    public static Bitmap build(Bitmap currentBitmap, byte[] rgbaData, WrapInt width, WrapInt height) {

        Bitmap localBitmap = currentBitmap;

        try {
            localBitmap = Bitmap.createBitmap(width.value, height.value, Bitmap.Config.ARGB_8888);

            // If the copy fails, for example because rgbaData holds fewer than width × height × 4
            // bytes, the new, unfilled bitmap is still returned; currentBitmap comes back only
            // when createBitmap itself fails.
            try {
                ByteBuffer localByteBuffer = ByteBuffer.wrap(rgbaData);
                localBitmap.copyPixelsFromBuffer(localByteBuffer);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (OutOfMemoryError localOutOfMemoryError) {
            localOutOfMemoryError.printStackTrace();
        } catch (Exception localException) {
            localException.printStackTrace();
        }

        return localBitmap;
    }

}
