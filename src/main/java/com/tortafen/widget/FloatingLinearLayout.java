/*
 * A LinearLayout that the user can drag around its parent after a long press, with its final
 * position saved per screen orientation. dispatchTouchEvent feeds every event to a GestureDetector
 * whose listener turns a long press into performLongClick, and onLongClick then sets longPressed.
 * While that flag is set, moves reposition the view within the bounds given to setMaxSize. On
 * release, a tap under 200 ms goes to the children, while a slower release stores the position in
 * NaviSettings and clears the pressed look of the two views from bindButtons. Both setters must
 * therefore be called before the user touches it.
 */
package com.tortafen.widget;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tortafen.naviking.std.R;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.NaviSettings;

import java.util.Calendar;

public class FloatingLinearLayout extends LinearLayout implements View.OnLongClickListener {

    private Animation shakeAnimation;
    /**
     * Wall-clock ms of the last ACTION_DOWN, read by isQuickTap and by isLongPress in onScroll.
     */
    private long pressTime;

    private boolean longPressed = false;
    /**
     * View-local coordinates at the press, subtracted from raw screen coordinates during a drag to
     * get the new position.
     */
    private float touchDownX = 0f, touchDownY = 0f;
    private int offsetY;
    private int offsetX;
    private int maxWidth;
    private int maxHeight;
    private Context context;
    private View leftImage;
    private ImageView rightImage;

    public FloatingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        shakeAnimation = AnimationUtils.loadAnimation(context,R.anim.shake);
        this.context = context;

        setOnLongClickListener(this);
        // gestureListener is a field initializer, which Java runs before this constructor body, so
        // it is already set when the detector is built.
        gestureDetector = new GestureDetectorCompat(context, gestureListener);
    }

    public FloatingLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        shakeAnimation = AnimationUtils.loadAnimation(context,R.anim.shake);

        this.context = context;

        setOnLongClickListener(this);
        gestureDetector = new GestureDetectorCompat(context, gestureListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        startAnimation(shakeAnimation);
    }

    /**
     * 0 idle, 1 after onDown, 2 once onShowPress fired; onScroll uses 2 to know the press was held
     * before the finger moved.
     */
    private int gestureState = 0;

    private GestureDetectorCompat gestureDetector;

    final GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            DebugLog.logDebug(DebugHelper.isDebugEnabled(), "myOnGestureListener", "onDown");

            gestureState = 1;
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            DebugLog.logDebug(DebugHelper.isDebugEnabled(), "myOnGestureListener", "onShowPress");

            gestureState = 2;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            DebugLog.logDebug(DebugHelper.isDebugEnabled(), "myOnGestureListener", "onSingleTapUp");

            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            DebugLog.logDebug(DebugHelper.isDebugEnabled(), "myOnGestureListener", "onScroll");

            // The detector's own onLongPress no longer fires once scrolling starts, so a shown
            // press that moves after more than 500 ms becomes a long click here. Resetting to 0
            // stops later scroll events from repeating it.
            if (gestureState == 2) {
                if (isLongPress(pressTime)) {
                    performLongClick();

                    gestureState = 0;
                }
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            DebugLog.logDebug(DebugHelper.isDebugEnabled(), "myOnGestureListener", "onLongPress");

            performLongClick();
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            DebugLog.logDebug(DebugHelper.isDebugEnabled(), "myOnGestureListener", "onFling");

            return false;
        }

    };

    /**
     * 當沒加入gestureDetector的判斷無法判斷longpress
      */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every event reaches the detector first, whatever the switch then does with it.
        gestureDetector.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX(0);
                touchDownY = event.getY(0);
                pressTime = Calendar.getInstance().getTimeInMillis();

                // Only the down is handed to the children here, so they can show a pressed state;
                // moves are not passed on.
                super.dispatchTouchEvent(event);

                break;
            case MotionEvent.ACTION_MOVE:
                if (longPressed) {
                    // Example: screen x 1000 with the press at x 50 inside the view gives 950;
                    // with maxWidth 1080 and width 300, the clamp below pulls it to 780.
                    offsetX = (int) (event.getRawX() - touchDownX);
                    offsetY = (int) (event.getRawY() - touchDownY);

                    if (offsetX < 0)
                        offsetX = 0;
                    if (offsetY < 0)
                        offsetY = 0;

                    // The upper clamp runs after the zero clamp, so a view wider than maxWidth, or
                    // one dragged before setMaxSize, ends at a negative offset.
                    if (offsetX + getWidth() > maxWidth)
                        offsetX = maxWidth - getWidth();
                    if (offsetY + getHeight() > maxHeight)
                        offsetY = maxHeight - getHeight();

                    setX(offsetX);
                    setY(offsetY);
                }

                break;
            case MotionEvent.ACTION_UP:
                gestureState = 0;
                longPressed = false;

                // Releases under 200 ms after the down reach the children as a normal click and
                // skip saving the position.
                if (isQuickTap(pressTime)) {
                    super.dispatchTouchEvent(event);
                    return false;
                }

                // Any slower release saves the position, even when no drag happened.
                // bindButtons must have been called by then.
                savePosition();
                resetPressed();

                break;
        }

        // Consuming every other event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Example: down at 1000 ms and up at 1150 ms gives 150, a quick tap; a gap of 250 is not.
     */
    public boolean isQuickTap(long pressTime) {
        long releaseTime = Calendar.getInstance().getTimeInMillis();
        return (releaseTime - pressTime < 200);
    }

    /**
     * Measured from the same pressTime as isQuickTap, so a gap between 200 and 500 ms is neither a
     * quick tap nor a long press.
     */
    public boolean isLongPress(long pressTime) {
        long releaseTime = Calendar.getInstance().getTimeInMillis();
        return (releaseTime - pressTime > 500);
    }

    public void setMaxSize(int width, int height) {
        this.maxWidth = width;
        this.maxHeight = height;
    }

    /**
     * Reached through performLongClick from either gesture path; returning true marks the long
     * click as handled.
     */
    @Override
    public boolean onLongClick(View v) {
        longPressed = true;

        return true;
    }

    public void resetPressed() {
        leftImage.setPressed(false);
        rightImage.setPressed(false);
    }

    public void bindButtons(View left, ImageView right) {
        this.leftImage = left;
        this.rightImage = right;
    }

    public void savePosition() {
        float[] currentLocation = new float[]{getX(), getY()};
        // Configuration orientation 1 is ORIENTATION_PORTRAIT, so portrait positions are stored
        // under index 0 and every other orientation under 1.
        int index = getResources().getConfiguration().orientation == 1 ? 0 : 1;
        // getX and getY include translation, so this stores the position set by setX and setY
        // during the drag.
        NaviSettings.AirwaveSetup.setIconLocation(context, index, currentLocation[0], currentLocation[1]);
    }
}
