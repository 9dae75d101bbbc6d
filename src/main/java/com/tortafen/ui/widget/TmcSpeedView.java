/*
 * Draws a vertical traffic strip: a top bar and a bottom bar whose colours stand for two speed
 * readings, with a dot bitmap over the point where they meet. updateSpeedColors turns each type
 * and speed into a level with getSpeedLevel, then turns the level into a colour with
 * getColorForLevel. draw picks the layout from displayMode: 0 calls drawBars and any other value
 * calls drawDisplayMode. The setters only change fields, so new state appears on the next draw.
 * Colours are cached in static fields shared by every instance, and each view caches its dot
 * bitmap through a weak reference.
 */
package com.tortafen.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.tortafen.naviking.std.R;

import java.lang.ref.WeakReference;

public class TmcSpeedView extends View {
    /**
     * The reference is weak so the decoded bitmap can be reclaimed under memory pressure;
     * getDotFromWeakReference decodes it again when that happens.
     */
    WeakReference<Bitmap> dotCache;
    int topBarColor = Color.GRAY;
    int bottomBarColor = Color.GRAY;
    boolean highwayMode = false;
    boolean bottomBarHidden = false;
    boolean topBarHidden = false;
    boolean dotVisible = true;
    int displayMode = 0;

    /**
     * -1 marks a colour not yet read from resources. getColorForLevel fills each one on first use,
     * from whichever context it is given first.
     */
    static int noSpeedColor = -1;
    static int largeGreenColor = -1;
    static int largeYellowColor = -1;
    static int largeOrangeColor = -1;
    static int largeRedColor = -1;

    public TmcSpeedView(Context context) {
        super(context);
        initView();
    }

    public TmcSpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TmcSpeedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Decodes the dot up front so the first measure and draw find it cached.
     */
    private void initView() {
        getDotFromWeakReference();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // Default width, but we like dynamic sizing of this bitmap image.
        int defaultWidth = 40;
        // Use the dot's width when it is available.
        if (getDotFromWeakReference() != null) {
            defaultWidth = getDotFromWeakReference().getWidth();
        }

        int result;
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        else {
            // Without an exact spec the width is 1.2 times the dot width, e.g. 60 for a 50 px dot,
            // or 48 when the dot cannot be decoded.
            result = (int) (defaultWidth * 1.2f);
        }

        return (result);
    }

    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        int result;
        // MeasureSpec.getSize(-1) is the largest size a spec can hold. A loose spec of zero or of
        // that size falls back to the default height. An AT_MOST spec with any other size, and
        // every EXACTLY spec, use the size given.
        if ((specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.UNSPECIFIED)
                && (specSize == 0 || specSize == MeasureSpec.getSize(-1))) {
            // Unspecified measure spec, use a default
            result = getDefaultHeight();
        }
        else {
            // Use the size given by the parent.
            result = specSize;
        }

        return (result);
    }

    Bitmap getDotFromWeakReference() {
        // In the layout editor each call returns a freshly decoded bitmap and nothing is cached.
        if (isInEditMode()) {
            return getDot();
        }

        if (dotCache == null || dotCache.get() == null) {
            dotCache = new WeakReference<>(getDot());
        }

        return dotCache.get();
    }

    Bitmap getDot() {
        return BitmapFactory
                .decodeResource(getResources(), R.drawable.turnpanel_turn_dot);
    }

    int getDefaultHeight() {
        // Calculate default height for this view
        int fontSize = (int) getResources().getDimension(R.dimen.font_text_size_l);
        int navpanelHeight = (int) getResources().getDimension(R.dimen.navi_top_next_factory_turn_icon_size);
        int paddingSize = (int) getResources().getDimension(R.dimen.padding_size_m);
        int totalPadding = paddingSize * 2;

        // Return the biggest one to ensure all contents will be shown
        return (fontSize > navpanelHeight) ? fontSize + totalPadding : navpanelHeight;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (displayMode == 0)
            drawBars(canvas);
        else
            drawDisplayMode(canvas, displayMode);
    }

    void drawDisplayMode(Canvas canvas, int displayMode) {
        Bitmap dot = getDotFromWeakReference();
        Paint paint = new Paint();
        paint.setStrokeWidth(2);
        paint.setTextAlign(Align.RIGHT);
        paint.setTextSize(20);

        int dotSize = (dot == null) ? 40 : dot.getWidth();
        // displayMode 2 splits the bars at half the default height instead of half the measured
        // height.
        int Y = getMeasuredHeight() / 2;
        if (displayMode == 2)
            Y = getDefaultHeight() / 2;

        int dotOffset = (int)(dotSize * 0.1f);
        // The bar width is the dot size less six tenths of it: a 50 px dot gives an offset of 5
        // and a 20 px bar starting at x 0.
        int tmcBarWidth = dotSize - (dotOffset * 2) - (dotOffset * 4);
        paint.setColor(topBarColor);
        canvas.drawRect(new Rect(0, 0, tmcBarWidth, Y), paint);
        // Mode 3 draws only the top bar. The check reads the field, which draw passes in as the
        // argument anyway.
        if (this.displayMode != 3) {
            paint.setColor(bottomBarColor);
            canvas.drawRect(new Rect(0, Y, tmcBarWidth, getMeasuredHeight()), paint);
        }

        if (dot != null) {
            // The dot is scaled to a square as wide as the bar and centred on the split line Y.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(dot, tmcBarWidth, tmcBarWidth, false);
            if (dotVisible)
                canvas.drawBitmap(scaledBitmap, 0, Y - tmcBarWidth / 2, paint);
        }
    }

    void drawBars(Canvas canvas) {
        Bitmap _dot = getDotFromWeakReference();

        Paint paint = new Paint();
        paint.setStrokeWidth(2);
        paint.setTextAlign(Align.RIGHT);
        paint.setTextSize(20);

        int dotWidth = (_dot == null) ? 40 : _dot.getWidth();
        int dotHeight = (_dot == null) ? 40 : _dot.getHeight();

        int centerY = getMeasuredHeight() / 2;
        int paddingSize = (int)(dotWidth * 0.1f);

        // For a 50 px dot the padding is 5, so the bars run from x 20 to x 40 and the dot is drawn
        // at x 5, overlapping them. Without a dot, the 40 px fallback gives bars from 16 to 32.
        int startX = (int)(paddingSize * 4.0f);
        int endX = dotWidth - (paddingSize * 2);

        // The background fills the whole view first, so the bars and dot are painted over it.
        paint.setColor(getBackgroundColorByHighwayMode());
        canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), paint); // Set background for TMCView

        if (!topBarHidden) {
            paint.setColor(topBarColor);
            canvas.drawRect(new Rect(startX, 0, endX, centerY), paint); // top bar
        }

        if (!bottomBarHidden) {
            paint.setColor(bottomBarColor);
            canvas.drawRect(new Rect(startX, centerY, endX, getMeasuredHeight()), paint); // bottom bar
        }

        if (dotVisible && _dot != null)
            canvas.drawBitmap(_dot, paddingSize, centerY - dotHeight / 2, paint);
    }

    int getBackgroundColorByHighwayMode() {
        Resources resources = getContext().getResources();
        int color = resources.getColor(R.color.tmc_view_bar_background);
        if (highwayMode) {
            color = resources.getColor(R.color.tmc_view_bar_background_in_highway);
        }

        return color;
    }

    public void updateSpeedColors(int leftType, double leftSpeed, int rightType, double rightSpeed) {
        // The left reading colours the top bar and the right reading colours the bottom one.
        topBarColor = getColorForSpeed(getContext(), leftType, leftSpeed);
        bottomBarColor = getColorForSpeed(getContext(), rightType, rightSpeed);
    }

    public static int getColorForSpeed(Context context, int type, double speed) {
        return getColorForLevel(context, getSpeedLevel(type, speed));
    }

    public static int getColorForLevel(Context context, int level) {
        Resources resources = context.getResources();
        if (noSpeedColor == -1) noSpeedColor = resources.getColor(R.color.tmc_no_speed_color);
        int color = noSpeedColor;
        // Any level outside 0 to 3, including the -1 returned when there is no level, keeps the
        // no-speed colour.
        switch (level) {
            case 0:
                if (largeGreenColor == -1) largeGreenColor = resources.getColor(R.color.tmc_large_80_green_color);
                color = largeGreenColor;
                break;
            case 1:
                if (largeYellowColor == -1) largeYellowColor = resources.getColor(R.color.tmc_large_60_yellow_color);
                color = largeYellowColor;
                break;
            case 2:
                if (largeOrangeColor == -1) largeOrangeColor = resources.getColor(R.color.tmc_large_40_orange_color);
                color = largeOrangeColor;
                break;
            case 3:
                if (largeRedColor == -1) largeRedColor = resources.getColor(R.color.tmc_large_0_red_color);
                color = largeRedColor;
                break;
            default:
                break;
        }
        return color;
    }

    public static int getSpeedLevelOrDefault(int type, double speed) {
        int level = getSpeedLevel(type, speed);

        // A speed without a level is counted here as level 0, the fastest one.
        if (level == -1) {
            return 0;
        }
        return level;
    }

    public void setHighwayMode(boolean inHighwayMode) {
        highwayMode = inHighwayMode;
    }

    public void showBars() {
        bottomBarHidden = false;
        topBarHidden = false;
    }

    public void hideBottomBar() {
        bottomBarHidden = true;
    }

    public void hideDot() {
        dotVisible = false;
    }

    public void showDot() {
        dotVisible = true;
    }

    public void setDisplayModeWhileNaviMap(int displayMode) {
        // Switching display mode also makes the dot visible again, undoing hideDot.
        dotVisible = true;
        this.displayMode = displayMode;
    }

    // Rank for speed, higher rank has higher speed.
    // 4 is the smooth (green) level, 1 the blocked (red) level.
    // 0 is returned when the speed has no level.
    public static int getSpeedRank(int type, double speed) {
        final int speedLevel = getSpeedLevel(type, speed);

        if (speedLevel == 0) {
            return 4;
        }
        if (speedLevel == 1) {
            return 3;
        }
        if (speedLevel == 2) {
            return 2;
        }
        if (speedLevel == 3) {
            return 1;
        }
        return 0;
    }

    public static int getSpeedLevel(int type, double speed) {
        // Speeds of -1 or below, and NaN, have no level and return -1. A speed between -1 and 0
        // still gets the slowest level.
        if (speed > -1) {
            // Each type has its own thresholds, from the highest down: type 0 uses 80, 60 and 40;
            // type 1 uses 50, 40 and 20; type 2 uses 40, 30 and 20; any other type uses 30, 20 and
            // 10. For example, type 1 at speed 45 is level 1, and type 2 at 15 is level 3.
            if (type == 0) {
                if (speed >= 80) return 0;
                else if (speed < 80 && speed >= 60) return 1;
                else if (speed < 60 && speed >= 40) return 2;
                else if (speed < 40) return 3;
            }
            else if (type == 1) {
                if (speed >= 50) return 0;
                else if (speed < 50 && speed >= 40) return 1;
                else if (speed < 40 && speed >= 20) return 2;
                else if (speed < 20) return 3;
            }
            else if (type == 2) {
                if (speed >= 40) return 0;
                else if (speed < 40 && speed >= 30) return 1;
                else if (speed < 30 && speed >= 20) return 2;
                else if (speed < 20) return 3;
            }
            else {
                if (speed >= 30) return 0;
                else if (speed < 30 && speed >= 20) return 1;
                else if (speed < 20 && speed >= 10) return 2;
                else if (speed < 10) return 3;
            }
        }
        return -1;
    }
}
