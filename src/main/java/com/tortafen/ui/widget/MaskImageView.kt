/*
 * An image view that can darken itself: after the normal image draw it paints a black rectangle
 * over its whole measured area, and setBlackMask switches that rectangle between fully transparent
 * and translucent. It can also take a bitmap as its background. On request, it passes its measured
 * width and a 1.7 ratio to ViewSizeUtils.resizeByRatio.
 */
package com.tortafen.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import sizing.ViewSizeUtils

class MaskImageView(context: Context, attrs: AttributeSet) : AppCompatImageView(context, attrs) {

    companion object

    private val maskPaint = Paint()

    init {
        // A new Paint is opaque black; the mask starts transparent until setBlackMask(true).
        setBlackMask(false)
    }

    fun setBackgroundBitmap(bitmap: Bitmap) {
        background = BitmapDrawable(resources, bitmap)
    }

    fun applyWidthRatio(applyRatio: Boolean) {
        if (applyRatio) {
            ViewSizeUtils.resizeByRatio(this, measuredWidth, 1.7.toFloat())
        }
    }

    override fun onDraw(onDrawCanvas: Canvas) {
        // The image is drawn first so the mask lands on top of it. With alpha 0 the rectangle is
        // still drawn but leaves the pixels unchanged.
        super.onDraw(onDrawCanvas)
        onDrawCanvas.drawRect(
                0f,
                0f,
                measuredWidth.toFloat(),
                measuredHeight.toFloat(),
                maskPaint
        )
    }

    fun setBlackMask(isDarker: Boolean) {
        if (isDarker)
            // Alpha 80 out of 255 means roughly 31% black over the image.
            maskPaint.setColor(Color.argb(80, 0, 0, 0))
        else
            maskPaint.setColor(Color.argb(0, 0, 0, 0))
    }
}
