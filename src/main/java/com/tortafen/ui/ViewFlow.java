package com.tortafen.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Pages through the views of an adapter, one screen at a time: a horizontal fling shows the next
 * or previous page. A radio group marks the page shown, and the bottom button shows on the last.
 */
public class ViewFlow extends AdapterView<Adapter> {

	public interface Listener {
		void onSwitched(View view, int position);
	}

	private Adapter adapter;
	private int position;
	private int pageCount;
	private View current;
	private Listener listener;
	private RadioGroup indicator;
	private Button bottom;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			showPage(position);
		}
	};

	private final GestureDetector gestures;

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (Math.abs(velocityX) <= Math.abs(velocityY)) {
					return false;
				}
				setSelection(position + (velocityX < 0 ? 1 : -1));
				return true;
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return gestures.onTouchEvent(event) && event.getActionMasked() != MotionEvent.ACTION_DOWN;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestures.onTouchEvent(event);
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		setAdapter(adapter, 0, adapter != null ? adapter.getCount() : 0);
	}

	public void setAdapter(Adapter adapter, int initialPosition, int count) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		pageCount = count;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		showPage(initialPosition);
	}

	public void setOnViewSwitchListener(Listener listener, int initialPosition, int count) {
		this.listener = listener;
		pageCount = count;
		showPage(initialPosition);
	}

	public void setRadioButton(RadioGroup group) {
		indicator = group;
		updateIndicator();
	}

	public void setBottom(Button button) {
		bottom = button;
		updateIndicator();
	}

	@Override
	public View getSelectedView() {
		return current;
	}

	@Override
	public int getSelectedItemPosition() {
		return position;
	}

	@Override
	public void setSelection(int page) {
		if (page >= 0 && page < pageCount && page != position) {
			showPage(page);
		}
	}

	private void showPage(int page) {
		position = Math.max(0, Math.min(page, Math.max(pageCount - 1, 0)));
		removeAllViewsInLayout();
		current = null;
		if (adapter != null && position < adapter.getCount()) {
			current = adapter.getView(position, null, this);
			addViewInLayout(current, 0, generateDefaultLayoutParams(), true);
		}
		updateIndicator();
		requestLayout();
		invalidate();
		if (listener != null) {
			listener.onSwitched(current, position);
		}
	}

	private void updateIndicator() {
		if (indicator != null && position < indicator.getChildCount()) {
			View button = indicator.getChildAt(position);
			if (button instanceof RadioButton) {
				((RadioButton) button).setChecked(true);
			}
		}
		if (bottom != null) {
			bottom.setVisibility(position == pageCount - 1 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (current != null) {
			current.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (current != null) {
			current.layout(0, 0, right - left, bottom - top);
		}
	}
}
