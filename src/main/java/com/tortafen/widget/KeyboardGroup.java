/*
 * A LinearLayout that takes over touch input for a keyboard of CompositeButton keys.
 * dispatchTouchEvent and onTouchEvent both route events into onInterceptTouchEvent, which runs
 * onTouchFunction. While a finger is down or moving, the key under it is recorded in target and
 * its label is shown in a floating tooltip. When the gesture ends other than by cancel, the
 * registered listener receives that key. setTooltip must be called before any touch arrives,
 * because hideTooltip runs on most events and dereferences the tooltip.
 */
package com.tortafen.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class KeyboardGroup extends LinearLayout {
	private static final String TAG = "KeyboardGroup";

	private List<View> mExtraViews = new ArrayList<View>();

	private TextView mBtnTooltip;
	/**
	 * Key under the finger in the current gesture. It stays set between events only while DOWN or
	 * MOVE keep hitting a key.
	 */
	private CompositeButton target;
	
	/**
	 * Extra keyboards whose keys are hit-tested after this layout's own children. When null, that
	 * pass is skipped.
	 */
	private List<ViewGroup> mSubViews;

	public KeyboardGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * On DOWN or MOVE, the first key hit wins. This layout's own children are tested first, then
	 * the sub keyboards. Any other action but CANCEL reports the last hit key to the listener. A
	 * DOWN or MOVE that hits no key clears the pending key, so sliding off the keys cancels it.
	 */
	private boolean onTouchFunction(MotionEvent event) {
		// Event coordinates are local to this layout. They match the parent-relative
		// getTop/getLeft of direct children, so the first pass compares them directly.
		int x = (int) event.getX();
		int y = (int) event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_DOWN:
			for (int i = 0; i < getChildCount(); i++) {

				View child = getChildAt(i);

				if (child instanceof CompositeButton) {
					if (child.getTop() <= y && child.getLeft() <= x
							&& child.getBottom() >= y && child.getRight() >= x
							&& mBtnTooltip != null) {
						try{
							// A key with a null label throws here; the catch then shows a single
							// space instead.
							String str = ((CompositeButton) child).getLabelString().toString();
						mBtnTooltip.setText(str);
						} catch (NullPointerException e){
							mBtnTooltip.setText(" ");
							e.printStackTrace();
						}

						if (child.isEnabled()) {
							// Centres the tooltip over the key. Example: left 100, right 160 gives
							// centre 130, so x = 100 and y = top - 80.
							int w = 30;
							int h = 80;
							showTooltip((child.getLeft() + child.getRight())/2 - w, child.getTop() - h);
						} else
							hideTooltip();
						target = (CompositeButton) child;
						// Returning here skips the reset below, so target survives until the
						// finger lifts.
						return super.onInterceptTouchEvent(event);
					}
				}
			}

			if (mSubViews != null) {
				// Sub keyboards are hit-tested in screen coordinates
				int[] locOffset = new int[2];
				getLocationOnScreen(locOffset);
				x += locOffset[0];
				y += locOffset[1];

				for (ViewGroup myKb : mSubViews) {
					for (int i = 0; i < myKb.getChildCount(); i++) {
						View child2 = myKb.getChildAt(i);
						if (child2 instanceof CompositeButton) {
							// A null window token means the key is not attached to a window, so
							// its screen location would be meaningless.
							if (child2.getWindowToken() != null) {
								CharSequence cs = ((CompositeButton) child2).getLabelString();
								// only single-character keys
								if (cs != null && cs.length() <= 1 && cs.length() >= 1) {
									int[] location = new int[2];
									child2.getLocationOnScreen(location);

									int t = location[1];
									int l = location[0];
									// Bounds are rebuilt in screen space from the on-screen
									// location plus the view size, to match the shifted x and y.
									int b = location[1]
											+ child2.getHeight();
									int r = location[0]
											+ child2.getWidth();
									if (t <= y && l <= x && b >= y
											&& r >= x && mBtnTooltip != null) {
										String str = ((CompositeButton) child2).getLabelString().toString();
										mBtnTooltip.setText(str);

										if (child2.isEnabled()) {
											int w = 30;
											int h = 80;
											showTooltip(((l + r) / 2 - w), t - h);
										} else
											hideTooltip();
										target = (CompositeButton) child2;
										return super
												.onInterceptTouchEvent(event);
									}
								}
							}
						}
					}
				}
			}

			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		default:
			// Covers ACTION_UP and any other action not listed. The listener is only called if one
			// is set and a key was last hit.
			if (null != keyboardGroupEventListener && target != null) {
				keyboardGroupEventListener.OnKeyTouchUp(target);
			}
			break;
		}

		// Reached after a DOWN or MOVE that hit nothing, after CANCEL, and after reporting a key,
		// so no key carries into the next gesture.
		target = null;
		hideTooltip();

		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Returning true regardless of the children claims the whole gesture, so later MOVE and UP
		// events keep arriving here.
		super.dispatchTouchEvent(ev);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When no child consumes the event, the same hit-test runs here.
		onInterceptTouchEvent(event);
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return onTouchFunction(event);
	}

	public TextView getTooltip_2() {
		return mBtnTooltip;
	}

	public void setTooltip(TextView tooltip) {
		this.mBtnTooltip = tooltip;
		this.mBtnTooltip.setTextColor(Color.WHITE);
	}

	public void hideTooltip() {
		mBtnTooltip.setVisibility(GONE);
	}

	void showTooltip(int x, int y) {
		mBtnTooltip.setVisibility(View.VISIBLE);
		// The tooltip is sized 59 by 81. x and y position it only when its parent is an
		// AbsoluteLayout.
		mBtnTooltip.setLayoutParams(new AbsoluteLayout.LayoutParams(
				59, 81, x, y));
	}

	private KeyboardGroupEventListener keyboardGroupEventListener;

	public interface KeyboardGroupEventListener {
		/**
		 * Receives the key that was last under the finger when the gesture ended without a cancel.
		 */
		public void OnKeyTouchUp(CompositeButton view);
	}

	public void setKeyboardGroupEventListener(
			KeyboardGroupEventListener keyboardGroupEventListener) {
		this.keyboardGroupEventListener = keyboardGroupEventListener;
	}
	
	public void addExtraView(View view) {
		mExtraViews.add(view);
	}

	public List<ViewGroup> getSubViews() {
		return mSubViews;
	}

	/**
	 * The list is kept by reference, not copied.
	 */
	public void setSubViews(List<ViewGroup> mSubViews) {
		this.mSubViews = mSubViews;
	}
}
