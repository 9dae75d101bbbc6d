package com.tortafen.ui.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The black mask darkens the image under it, and lifts again. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MaskImageViewTest {
    @Test
    public void darkensTheImageUnderTheMask() {
        MaskImageView view = new MaskImageView(RuntimeEnvironment.getApplication());
        view.setImageDrawable(new ColorDrawable(Color.WHITE));
        view.measure(View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 10, 10);

        view.setBlackMask(true);
        assertEquals(255 - 80, Color.red(draw(view)), 1);

        view.setBlackMask(false);
        assertEquals(255, Color.red(draw(view)));
    }

    @Test
    public void showsTheImageUnmaskedUntilAMaskIsSet() {
        MaskImageView view = new MaskImageView(RuntimeEnvironment.getApplication());
        view.setImageDrawable(new ColorDrawable(Color.WHITE));
        int tenPixels = View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY);
        view.measure(tenPixels, tenPixels);
        view.layout(0, 0, 10, 10);
        assertEquals(255, Color.red(draw(view)));
    }

    private static int draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(5, 5);
    }
}
