/*
 * Turns the engine's road-sign output (format code, width, height and raw pixel bytes) into the
 * signboard ImageView's contents. showUnderpass only forwards to updateSignboardImage. Nothing
 * changes unless the enlarged-sign flag is set. With at least one sign and mode 1, format 1 is
 * decoded as an RGB_565 bitmap and shown, optionally scaled to screen height, while format 2 only
 * makes the view visible. Any other count or mode hides the view.
 */
package com.tortafen.utility.geo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;

import com.tortafen.utility.AppUtils;

import java.nio.ByteBuffer;

import kr.co.evvovo.engine.wrap.WrapInt;

public class SignBoardImageHelper {

    /** The map screen's name for updateSignboardImage, used for the underpass image. */
    public static void showUnderpass(Activity activity, ImageView signBoard, int signCount,
                                     boolean shouldHeightMatchScreenHeight, int useMode,
                                     boolean shouldShowEnlargedSign, WrapInt out_roadsign_fmt,
                                     WrapInt out_roadsign_width, WrapInt out_roadsign_height,
                                     byte[] out_roadsign_data) {
        updateSignboardImage(activity, signBoard, signCount, shouldHeightMatchScreenHeight, useMode,
                shouldShowEnlargedSign, out_roadsign_fmt, out_roadsign_width, out_roadsign_height, out_roadsign_data);
    }

    /**
     * non-native method for update current roadSign
     */
    public static void updateSignboardImage(Activity activity, ImageView signBoard, int signCount,
                                            boolean shouldHeightMatchScreenHeight, int useMode,
                                            boolean shouldShowEnlargedSign, WrapInt out_roadsign_fmt,
                                            WrapInt out_roadsign_width, WrapInt out_roadsign_height,
                                            byte[] out_roadsign_data) {
        // When the flag is false, the view is left exactly as it was; it is not hidden.
        if (shouldShowEnlargedSign) {
            {
                if (signCount > 0 && useMode == 1){
                    boolean isBitMap = out_roadsign_fmt.value == 1;
                    boolean isText = out_roadsign_fmt.value == 2;
                    int width = out_roadsign_width.value;
                    int height = out_roadsign_height.value;

                    // This returns only when all three are empty. Data that is null with a nonzero
                    // size falls through, but the bitmap branch then skips the decode.
                    if ((out_roadsign_data == null) && (width == 0) && (height == 0))
                        return;

                    if (isBitMap) {
                        if (out_roadsign_data != null) {
                            Bitmap bm = null;
                            try {
                                ByteBuffer buffer = ByteBuffer.wrap(out_roadsign_data);
                                // RGB_565 takes 2 bytes per pixel, so the data must hold at least
                                // width*height*2 bytes. If it is short, or a size is zero, a
                                // RuntimeException is caught, bm becomes null, and the method
                                // returns with visibility unchanged.
                                bm = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                                bm.copyPixelsFromBuffer(buffer);
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                                bm = null;
                            } catch (OutOfMemoryError oome) {
                                oome.printStackTrace();
                                // Only out-of-memory hides the board; other decode failures leave
                                // it as it was.
                                signBoard.setVisibility(View.GONE);
                                return;
                            }

                            if (bm == null)
                                return;

                            // Scale the sign so that its height matches the screen height
                            if (shouldHeightMatchScreenHeight) {
                                Point point = AppUtils.getRealDisplaySize(activity);
                                // This keeps the aspect ratio. For a 400x200 sign on a screen 1080
                                // pixels tall, the width becomes 400*1080/200 = 2160, so the
                                // bitmap is scaled to 2160x1080.
                                int pWidth = width * point.y / bm.getHeight();
                                bm = Bitmap.createScaledBitmap(bm, pWidth, point.y, false);
                                signBoard.setImageBitmap(bm);
                            } else {
                                signBoard.setImageBitmap(bm);
                            }

                            signBoard.setVisibility(View.VISIBLE);
                            signBoard.postInvalidate();
                        }
                    }
                    else if (isText) {
                        // For text format, only the visibility changes; this method sets no
                        // content.
                        signBoard.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    signBoard.setVisibility(View.GONE);
                }
            }
        }
    }
}
