/*
 * Draws a black circle with a white number centred in it and a small label from
 * R.string.draw_second toward the lower right, all sized from a fixed circleSize.
 * createForActivity derives that size from the screen, and setValue supplies the number and
 * triggers a redraw. onMeasure always reports a square of circleSize, whatever the parent asks.
 */
package com.tortafen.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.tortafen.naviking.std.R;
import com.tortafen.utility.AppUtils;

public class NumberCircleView extends View {
    int circleSize;
    String text;

    public NumberCircleView(Context context, int circleSize) {
        super(context);
        setup();
        this.circleSize = circleSize;

    }

    private void setup() {
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(circleSize, circleSize);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Paint paint = new Paint();
        paint.setStrokeWidth(2);
        paint.setTextAlign(Align.CENTER);
        paint.setTextSize(20);

        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);

        int x = getWidth() / 2;
        int y = getHeight() / 2;

        float radius = (float) getWidth() / 2;
        canvas.drawCircle(x, y, radius, paint);

        // The number's text is three quarters of the circle size, e.g. 162 px for a 216 px circle.
        // drawText places text by its baseline, so adding half the height of a single digit to the
        // centre Y puts the digit's middle on the circle's centre.
        int secondsTextSize = (int) (circleSize * 0.75);
        Rect bounds = new Rect();

        // calculate the height of the text
        paint.setColor(Color.WHITE);
        paint.setTextSize(secondsTextSize);
        paint.getTextBounds("5", 0, 1, bounds);

        int textY = y + bounds.height() / 2;

        if (text != null)
            canvas.drawText(text, x, textY, paint);

        secondsTextSize = (int) (circleSize * 0.15);

        paint.setColor(Color.WHITE);
        paint.setTextSize(secondsTextSize);
        // The label sits at 1.55 and 1.5 times the centre coordinates, so a 216 px view draws it
        // at (167, 162), with text 0.15 of the circle size.
        x = (int) (x * 1.55f);
        y = (int) (y * 1.5f);
        if (getContext() != null)
            canvas.drawText(getContext().getString(R.string.draw_second), x, y, paint);
    }

    public static NumberCircleView createForActivity(Activity activity) {
        Point size = AppUtils.getDisplaySize(activity);

        int maxSize = size.x < size.y ? size.x : size.y;
        // make the circle size minimize.
        maxSize = maxSize / 5;

        NumberCircleView circleView = new NumberCircleView(activity.getApplicationContext(), maxSize);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        circleView.setLayoutParams(layoutParams);
        return circleView;
    }

    public void setValue(int value) {
        try {
            this.text = String.valueOf(value);
        } catch (Exception e) {
            e.printStackTrace();
            this.text = "5";
        }
        invalidate();
    }

    public int getPaddingValueByCircleSize() {
        // Padding scales with the circle, e.g. 0.158 × 216 = 34.128, truncated to 34.
        return (int) (0.158f * circleSize);
    }
}
