/*
 * Draws a map scale bar that keeps redrawing itself. dispatchDraw asks the engine how much map
 * distance spans the view width and picks a round segment size from a fixed ladder. It then draws
 * alternating filled and outlined segments in the lower half with cumulative distance labels above
 * them. draw() invalidates after each pass, so scale changes show on the next frame.
 */
package com.tortafen.ui.navi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.tortafen.navi.jni.EngineApi;

public class ScaleView extends View {
	private String lineColor = "#7b7b7b";
	
	public ScaleView(Context context) {
		super(context);
		initPaintDefaults();
	}

	public ScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaintDefaults();
	}

	public ScaleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaintDefaults();
	}

	private void initPaintDefaults() {
		setWillNotDraw(false);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		double mapWidth;
		int rate = 5;
		
		if (isInEditMode()) {
			// The layout preview uses a fixed width of 500 instead of calling the engine.
			mapWidth = 500;
		}
		else {
			mapWidth = EngineApi.MV_Scr2MapWidth(canvas.getWidth());
		}
		
		// Takes the step for the first threshold above mapWidth; for example, a mapWidth of 750
		// gives a rate of 500.
		if (mapWidth < 50.0) {
			rate = 25;
		} else if (mapWidth < 100.0) {
			rate = 50;
		} else if (mapWidth < 200.0) {
			rate = 100;
		} else if (mapWidth < 500.0) {
			rate = 200;
		} else if (mapWidth < 1000.0) {
			rate = 500;
		} else if (mapWidth < 2000.0) {
			rate = 1000;
		} else if (mapWidth < 5000.0) {
			rate = 2000;
		} else if (mapWidth < 10000.0) {
			rate = 5000;
		} else if (mapWidth < 20000.0) {
			rate = 10000;
		} else if (mapWidth < 50000.0) {
			rate = 20000;
		} else if (mapWidth < 100000.0) {
			rate = 50000;
		} else if (mapWidth < 200000.0) {
			rate = 100000;
		} else if (mapWidth < 500000.0) {
			rate = 200000;
		} else if (mapWidth >= 500000.0) {
			rate = 500000;
		}

		Paint paint = new Paint();
		paint.setColor(Color.parseColor(lineColor));
		paint.setStrokeWidth(2f);

		// Pixels per segment: with a 1080 px canvas and a mapWidth of 750, length = 1080 / (750 /
		// 500) = 720.
		float length = canvas.getWidth() / (float) (mapWidth / rate);
		int y = canvas.getHeight() / 2;
		// Text takes the top half at half the view height, and the segments take the bottom half.
		int height = canvas.getHeight() / 2;
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setTextSize(y);

		RectF rect = new RectF();
		boolean isOdd = true;

		int i = 1;
		for (float x = length; x < canvas.getWidth(); i++) {
			paint.setStyle(Paint.Style.FILL);

			if (rate < 1000) {
				// Labels are right-aligned at each segment's end; kilometre labels divide first,
				// which is exact because every rate from 1000 up is a multiple of 1000.
				canvas.drawText(rate * i + "m", x, y - 2, paint);
			} else {
				canvas.drawText(rate/1000 * i + "km", x, y - 2, paint);
			}

			rect.left = x - length;
			rect.top = y;
			rect.bottom = y + height;
			rect.right = x;

			if (isOdd) {
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(rect, paint);
			}

			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(rect, paint);

			isOdd = !isOdd;
			x += length;

			// Last segment is clipped to the view width
			if (x > canvas.getWidth()) {
				// In the 1080 px example the second segment would end at 1440, so it is drawn from
				// 720 to 1080, outlined only because isOdd is now false, and the loop then ends
				// without a label.
				rect.left = x - length;
				rect.top = y;
				rect.bottom = y + height;
				rect.right = canvas.getWidth();

				if (isOdd) {
					paint.setStyle(Paint.Style.FILL);
					canvas.drawRect(rect, paint);
				}

				paint.setStyle(Paint.Style.STROKE);
				canvas.drawRect(rect, paint);

				if (isOdd == false) {
					isOdd = true;
				} else {
					isOdd = false;
				}
			}

		}

	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		invalidate();// Continuously redraw
	}
}
