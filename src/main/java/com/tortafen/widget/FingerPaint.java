package com.tortafen.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tortafen.NaviKing;
import com.tortafen.velvalia.jni.HZRecogJniLib;
import com.tortafen.utility.NaviKingUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handwriting pad: records touch points as shorts for HZRecogJniLib and passes the recognized
 * characters to the listener one second after the last stroke is lifted.
 */
public class FingerPaint extends View{
	public interface FingerPaintListener
	{
		public void OnInputDone(String[] results);
	}
	/*****************************
	 * Variable
	 *****************************/
	public static final String TAG = "FingerPaint";
	/**
	 * Marker pair appended after each stroke's points; its x of -1 sets it apart from a real
	 * point.
	 */
	private static final short DELIMITER_STROKE[] = {-1, 0};
	/**
	 * Marker pair that closes the whole input handed to recognition.
	 */
	private static final short DELIMITER_END[] = {-1, -1};
	
	// Tolerance and the smallest recognizable movement.   
	private static final float TOUCH_TOLERANCE = 4;
	private FingerPaint.FingerPaintListener fingerPaintListener;
	
	// Data  
	int color = 0x00000000;
	int mStrokeWidth = 1;
	private Paint mPaint = new Paint();
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Path mPath;
    private Paint mBitmapPaint;
    private float mX, mY;
    private Paint mBorderPaint;
	private Timer mUpdateTimer;
    private ArrayList<Short> mStrokes;
    /*****************************
     * Function
     *****************************/
    public FingerPaint(Context context, AttributeSet attrs) 
    {
		super(context, attrs);
	    mPaint.setAntiAlias(true);
	    mPaint.setDither(true);
	    mPaint.setColor(color);
	    mPaint.setStyle(Paint.Style.STROKE);
	    mPaint.setStrokeJoin(Paint.Join.ROUND);
	    mPaint.setStrokeCap(Paint.Cap.ROUND);
	    mPaint.setStrokeWidth(getStrokeWidth());

	    // Placeholder 320x480 surface so drawing works before onSizeChanged supplies the real
	    // size.
	    mBitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
	    mBitmap.eraseColor(Color.TRANSPARENT);
	    mCanvas = new Canvas(mBitmap);
	    mPath = new Path();
	    mBitmapPaint = new Paint(Paint.DITHER_FLAG);
	    mBorderPaint = new Paint();
	    mBorderPaint.setColor(0xFF7F7F7F);
	    mBorderPaint.setStrokeWidth(getStrokeWidth());
	    
		mUpdateTimer = new Timer();
	    mStrokes = new ArrayList<Short>();
	}
	
    // Stroke width chosen by the screen metrics type.
    int getStrokeWidth(){
    	int ret;
    	// Metric types not listed, including SCREEN_QVGA, fall through to width 1.
    	switch (NaviKingUtils.Screen.GetScreenMetricsType()) {
		case NaviKingUtils.SCREEN_HVGA:	ret = 2;	break;
		case NaviKingUtils.SCREEN_WVGA:	ret = 4;	break;
		case NaviKingUtils.SCREEN_1024x600:
		case NaviKingUtils.SCREEN_960x540:
		case NaviKingUtils.SCREEN_888x540:	ret = 8; 	break;
		case NaviKingUtils.SCREEN_WXGA:
		case NaviKingUtils.SCREEN_WXGA1280x720:	ret = 10;	break;
		case NaviKingUtils.SCREEN_FULL_HD:
		case NaviKingUtils.SCREEN_WQXGA_2560x1600:
		case NaviKingUtils.SCREEN_NEXUS_NINE_2048x1536:	ret = 16;	break;
		default: ret = 1;
		}
    	
    	return ret;
    }
    
    public void colorChanged(int color){
    	this.color = color;
    	mPaint.setColor(this.color);
	}
	
    @Override 
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);

	    // Creating a bitmap with zero width or height throws, so a zero size keeps the previous
	    // one. Recreating drops the ink drawn so far, but mStrokes keeps its points.
	    if(w > 0 && h > 0){    
		    mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		    mBitmap.eraseColor(Color.TRANSPARENT);
		    mCanvas = new Canvas(mBitmap);
		    mPath = new Path();
		    mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		    mBorderPaint = new Paint();
		    mBorderPaint.setColor(0xFF7F7F7F);
		    mBorderPaint.setStrokeWidth(getStrokeWidth());
	    }
    }

    /**
     * Draw order: 1-pixel border lines, then committed strokes from the bitmap, then the stroke
     * still in progress on top.
     */
    @Override 
    protected void onDraw(Canvas canvas) {
    	// Set up the canvas 
    	canvas.drawColor(0xffffff); 
    	// Draw a rectangle and border. 
    	int nTopP = this.getPaddingTop();
    	int nBottomP = this.getPaddingBottom();
    	int nLeftP = this.getPaddingLeft();
    	int nRightP = this.getPaddingRight();
    	canvas.drawRect(new Rect(nLeftP, nTopP, this.getWidth()-nRightP, nTopP + 1), mBorderPaint);
    	canvas.drawRect(new Rect(nLeftP, nTopP, nLeftP + 1, this.getHeight()-nBottomP), mBorderPaint);
    	canvas.drawRect(new Rect(nLeftP, this.getHeight()-1-nBottomP, this.getWidth()-nRightP, this.getHeight()-nBottomP), mBorderPaint);
    	canvas.drawRect(new Rect(this.getWidth()-1-nRightP, nTopP, this.getWidth()-nRightP, this.getHeight()-nBottomP), mBorderPaint);
    	
    	// Draw the drawing canvas with the bitmap.
    	canvas.drawBitmap( mBitmap, 0, 0, mBitmapPaint);
    	// Draw the brush path. 
    	canvas.drawPath( mPath, mPaint);
    }

    /**
     * Cancelling the timer stops a pending clear, so strokes begun within one second of the last
     * lift join the same input. A cancelled Timer cannot schedule again, which is why touch_up
     * creates a new one.
     */
    private void touch_start(float x, float y) {
    	// When put finger, reset path and set point. 
    	mPath.reset();
    	mPath.moveTo(x, y);
    	mX = x;
    	mY = y;
    	
    	// Reset timer when starting new path.
    	mUpdateTimer.cancel();
    }

    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        // Draw only the distance is enough. 
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // Curving to the midpoint with the last point as control smooths the line; last
            // (10,10) and new (20,10) end the segment at (15,10). Moves under 4 px on both axes
            // leave the path unchanged but are still recorded in mStrokes.
            mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
            mX = x;
            mY = y;
        }
        
    	// Reset timer when moving new path.
    	mUpdateTimer.cancel();
    }

    private void touch_up() {
        // Ends the path at the last accepted point; it is then drawn into the bitmap and reset so
        // onDraw does not paint it twice.
        mPath.lineTo(mX, mY);
        // Draw the path in the extra bitmap. 
        mCanvas.drawPath(mPath, mPaint);
        // Kill this so we don't double draw. 
        mPath.reset();

    	// Clear canvas if not update anymore.
    	mUpdateTimer = new Timer();    
    	// After one second with no new touch, the Timer thread hands clearCanvas to the UI thread,
    	// which skips it while a stroke is still in progress.
    	mUpdateTimer.schedule(new TimerTask() { public void run() {
    		NaviKing.getInstance().runOnUiThread(new Runnable() { public void run() { if (strokeEnded()) clearCanvas(); } });
    	} }, 1000);

    }

    // True when the recorded input ends with a stroke marker, so no stroke is in progress.
    private boolean strokeEnded() {
    	int n = mStrokes.size();
    	return n >= 2 && mStrokes.get(n - 2) == DELIMITER_STROKE[0] && mStrokes.get(n - 1) == DELIMITER_STROKE[1];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
	    float x = event.getX();
	    float y = event.getY();
	    
    	// Clamps the point 2 px inside the padding. With non-negative padding both coordinates
    	// stay at least 2, so no point reads as a -1 marker. The cast to short drops the fraction.
    	if (x < this.getPaddingLeft() + 2)
    		x = this.getPaddingLeft() + 2;
	    else if (x > this.getWidth() - (this.getPaddingRight() + 2))
	    	x = this.getWidth() - (this.getPaddingRight() + 2);
    	if (y < this.getPaddingTop() + 2)
    		y = this.getPaddingTop() + 2;
    	else if (y > this.getHeight() - (this.getPaddingBottom() + 2))
    		y = this.getHeight() - (this.getPaddingBottom() + 2);

    	// Returning true keeps MOVE and UP events coming after DOWN.
    	switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	            touch_start(x, y);
	            invalidate();
	            mStrokes.add((short) x);
	            mStrokes.add((short) y);
	            break;
	        case MotionEvent.ACTION_MOVE:
	            touch_move(x, y);
	            invalidate();
	            mStrokes.add((short) x);
	            mStrokes.add((short) y);
	            break;
	        case MotionEvent.ACTION_UP:
	            touch_up();
	            invalidate();
	            mStrokes.add((short) x);
	            mStrokes.add((short) y);
	            // A DOWN at (10,20) and UP at (30,40) record 10,20,30,40,-1,0.
	            mStrokes.add(DELIMITER_STROKE[0]);
	            mStrokes.add(DELIMITER_STROKE[1]);
	            break;
    	}
    	return true;
    }
    
    /**
     * Called on the UI thread once the timer fires. Appends the end
     * marker, copies the list into an array and clears it so the next input starts empty.
     */
    public void clearCanvas(){
    	mPath.reset();
	    mBitmap.eraseColor(Color.TRANSPARENT);
    	postInvalidate();
    	
	    mStrokes.add(DELIMITER_END[0]);
	    mStrokes.add(DELIMITER_END[1]);
	    
		final short input[] = new short[mStrokes.size()];
	    for (int i = 0; i < mStrokes.size(); i++){
	    	input[i] = mStrokes.get(i);	
	    }
	    mStrokes.clear();
	    
    	final String output = HZRecogJniLib.HZCharacterRecognize(input);

    	NaviKing.getInstance().runOnUiThread(new Runnable(){
	    		@Override
	    		public void run(){
	    			// split("") breaks the result at every character; an empty result yields one
	    			// empty string. The listener is read on the UI thread at delivery, so it may
	    			// be null by then.
	    			if(fingerPaintListener != null) fingerPaintListener.OnInputDone(output.split(""));
	    		}
    		});
    }

	public FingerPaint.FingerPaintListener getFingerPaintListener() {
		return fingerPaintListener;
	}

	public void setFingerPaintListener(FingerPaint.FingerPaintListener fingerPaintListener) {
		this.fingerPaintListener = fingerPaintListener;
	}
}
