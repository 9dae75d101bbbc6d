/*
 * Base class for map screens whose map is drawn by the native engine on a SurfaceView. The surface
 * callbacks pass the Surface to EngineApi, and pause and resume stop and restart engine rendering.
 * Single-finger touches on the map reach the engine as mouse events. A ScaleGestureDetector sees
 * each touch first, and a pinch clears tapEnabled, which stops move forwarding and blocks the tap
 * report at release. Subclasses supply onMapResumed and onMapTouchDown and may override
 * onMapTapped and onDragStateChanged.
 */
package com.tortafen.ui.info;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;

import com.tortafen.naviking.std.R;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.utility.DebugLog;

public abstract class BaseMapActivity extends PoiInfoActivity implements SurfaceHolder.Callback {
	protected SurfaceView mapView;
	protected LinearLayout poiInfoLayout;
	ScaleGestureDetector scaleDetector;
	
	/**
	 * Set on each single-finger down and cleared when a pinch begins; while false, moves are not
	 * forwarded and a release reports no tap.
	 */
	boolean tapEnabled;
	
	/**
	 * Number of single-finger moves allowed before dragging is set, so the fourth move of a touch
	 * sets it.
	 */
	final int dragThreshold = 3;
	final int tapTimeout = 1000;

	/**
	 * Passes pinch zoom to the engine as step factors and keeps engine panning mode on for the
	 * whole gesture.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		/**
		 * Factor from the previous callback, so that each onScale passes only the change since
		 * then.
		 */
		float previousScale = 1.0f;
		
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			
			DebugLog.logDebug(mapLogTag, "onScaleBegin!!");
			tapEnabled = false;
			EngineApi.MV3D_SetPanning(true);
			previousScale = detector.getScaleFactor();
			return super.onScaleBegin(detector);
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			EngineApi.MV3D_SetPanning(false);
			super.onScaleEnd(detector);
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float scaleFactor = detector.getScaleFactor();
			// Example: a previous factor of 1.10 and a current factor of 1.21 pass 1.21 / 1.10 =
			// 1.1 to the engine.
			EngineApi.MV_OnScale(scaleFactor/ previousScale, 1.0f);
			previousScale = scaleFactor;
			
			return super.onScale(detector);
		}
	}

	final String mapLogTag = "BaseMapActivity";

	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// mapView must already be assigned by initViews here, or the holder lookup fails.
		initSurfaceCallback();

		setNorthUp();
	}

	void setNorthUp() {
		EngineApi.MV3D_SetNorthup();
	}

	protected void initSurfaceCallback() {
		mapView.getHolder().addCallback(this);
	}

	@Override
	public void onPause() {
		// Rendering is held and the map mode reset before the superclass pause runs.
		pauseMap();
		super.onPause();
	}

	protected void pauseMap() {
		EngineApi.MV3D_WaitRendering(true);
		resetMapMode();
	}

	@Override 
	protected void onResume() {
		super.onResume();
		// Rendering restarts only after the superclass has resumed, and then the subclass hook
		// runs.
		resumeMap();
	}

	protected void resumeMap() {
		EngineApi.MV3D_WaitRendering(false);
		onMapResumed();
	}

	public abstract void onMapResumed();

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		EngineApi.MV3D_OnSurfaceChanged(holder.getSurface(), width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		EngineApi.MV3D_OnSurfaceCreated(holder.getSurface());
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		EngineApi.MV3D_OnSurfaceDestroyed(holder.getSurface());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The timer lock wraps the forwarded event and is released before returning; every event
		// is reported as consumed.
		EngineApi.setTimerLock(true);

		// Engine-side action codes, kept apart from the MotionEvent constants they are mapped
		// from.
		final int ACTION_DOWN = 0x201;
		final int ACTION_MOVE = 0x200;
		final int ACTION_UP = 0x202;

		final int action = event.getAction();
		final float x = event.getX();
		final float y = event.getY();		

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			EngineApi.UI_OnTouch(ACTION_DOWN, (int)x, (int)y, 0);	
			break;

		case MotionEvent.ACTION_MOVE:
			EngineApi.UI_OnTouch(ACTION_MOVE, (int)x, (int)y, 0);	
			break;

		case MotionEvent.ACTION_UP:
		// Cancel and outside events end the touch in the engine the same way a release does.
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			EngineApi.UI_OnTouch(ACTION_UP, (int)x, (int)y, 0);
			break;
		}
		EngineApi.setTimerLock(false);
		return true;
	}
	
	boolean dragging = false;
	int moveCount = 0;
	
	/** Called when a touch goes down on the map view */
	protected abstract void onMapTouchDown();
	/** Called when the user taps on the map view*/
	public void onMapTapped(int x, int y){}
	/** Called after each map touch event with the current dragging state*/
	protected void onDragStateChanged(boolean drag){}
	
	protected void resetMapMode() {
		EngineApi.UI_SetMapMoveMode((byte) 0, true, true);
		EngineApi.UI_GoCurrent();
	}

	@Override
	public void initViews() {
		super.initViews();
		
		scaleDetector = new ScaleGestureDetector(this, new ScaleListener());
		
		mapView = (SurfaceView) findViewById(R.id.map_view);
		poiInfoLayout = (LinearLayout) findViewById(R.id.layout_poi_info);
	}
	
	int lastX = 0;
	int lastY = 0;
	int downX = 0;
	int downY = 0;

	@Override
	public void setListeners() {
		super.setListeners();
		
		mapView.setOnTouchListener(new View.OnTouchListener() {
			float startX = 0;
			float startY = 0;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The scale detector gets every event, including the multi-finger ones that the
				// switch below ignores.
				scaleDetector.onTouchEvent(event);
				
				final int action = event.getAction();
				// Only single-pointer events are forwarded, but onDragStateChanged still runs
				// after every event.
				if(event.getPointerCount() == 1){

					final float x = event.getX();
					final float y = event.getY();
					
					switch (action) {
					
					case MotionEvent.ACTION_DOWN:
						EngineApi.MV3D_OnMouseDown((int)x, (int)y);
						onMapTouchDown();
						
						dragging = false;
						moveCount = 0;
						tapEnabled = true;
						startX = x;
						startY = y;
						
						lastX = downX = (int) event.getX();
						lastY = downY = (int) event.getY();
						break;

					case MotionEvent.ACTION_MOVE:
						moveCount++;
						if(moveCount > dragThreshold)
							dragging = true;
						if(tapEnabled){
							EngineApi.MV3D_OnMouseMove((int)x, (int)y);
						}
						break;

					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						DebugLog.logDebug(mapLogTag, "ACTION_UP");
						
						lastX = (int) event.getX();
						lastY = (int) event.getY();
						
						int xDiff = Math.abs(downX) - Math.abs(lastX);
						int yDiff = Math.abs(downY) - Math.abs(lastY);

						// Manhattan distance between the down and release points: down (100, 200)
						// and up (130, 215) give 30 + 15 = 45 < 50, so a tap is reported unless a
						// pinch cleared tapEnabled.
						if((Math.abs(xDiff) + Math.abs(yDiff)) < 50)
							if(tapEnabled){
								onMapTapped((int)x, (int)y);
								tapEnabled = true;
							}
						// Reset on release so the next gesture starts with no drag.
						moveCount = 0;
						dragging = false;
						break;
					}
				}
				onDragStateChanged(dragging);
				return true;
			}
		});
	}
	
	public String getSubtitleText() {
		return null;
	}

	@Override
	protected void updateViews() {
	}

	public String getTitleText() {
		return null;
	}
}
