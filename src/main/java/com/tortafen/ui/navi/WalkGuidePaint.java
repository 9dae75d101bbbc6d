package com.tortafen.ui.navi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.tortafen.guidance.RemainDisplay;

/**
 * Guidance panel drawn over the map while NaviManager guides on foot: the distance and the time
 * left on the route, as the engine reports them.
 */
public class WalkGuidePaint {
    private final Context context;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint panelPaint = new Paint();
    private int guideMode;

    public WalkGuidePaint(Context context) {
        this.context = context;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(18 * context.getResources().getDisplayMetrics().density);
        panelPaint.setColor(0xCC000000);
    }

    /** Any mode other than 0 shows the panel; 0 hides it. */
    public void StartGuide(int mode) {
        guideMode = mode;
    }

    public void DrawInfo(Canvas canvas) {
        if (guideMode == 0) {
            return;
        }
        RemainDisplay distance = RemainDisplay.create(context, 0, 0);
        RemainDisplay time = RemainDisplay.create(context, 2, 0);
        String[] lines = {distance.getTitle() + " " + distance.getValue(), time.getTitle() + " " + time.getValue()};
        float lineHeight = textPaint.getFontSpacing();
        float width = Math.max(textPaint.measureText(lines[0]), textPaint.measureText(lines[1]));
        canvas.drawRect(0, 0, width + lineHeight, lineHeight * 2.5f, panelPaint);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], lineHeight / 2, lineHeight * (i + 1), textPaint);
        }
    }
}
