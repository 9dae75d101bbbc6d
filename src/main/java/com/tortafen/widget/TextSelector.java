/*
 * Cycles through a list of strings with left and right arrow buttons placed around a single
 * centered, one-line text view. The constructor reads the string array, text color, text size and
 * a button flag from the TextSelector styleable by index, then calls init, which subclasses
 * override to build their own views. currentIndex tracks the entry on show; the arrow listeners
 * wrap around at both ends of the list and go through setTextContent(int, boolean), so the
 * TextSelectorEventListener hears of each change.
 */
package com.tortafen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.naviking.std.R;

public class TextSelector extends LinearLayout {

	protected CompositeButton mLeftBtn, mRightBtn;
	protected TextView mTextContent;
	/**
	 * init reads entry 0, so the list must hold at least one item when the view is built.
	 */
	protected CharSequence[] mStringList;
	protected int currentIndex = 0;
	protected int mTextColor = Color.WHITE;
	protected int mTextSize = 12;
	boolean mButtonDisable = false;
	protected TextSelectorEventListener textSelectorEventListener;

	public TextSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.TextSelector);

		// When rendered in the layout editor, a fixed three-item list is used instead of the array
		// resource, and init skips the background image.
		if (isInEditMode()) {
			String[] test = {
				"TextArray1", "TextArray2", "TextArray3"			
			};
			mStringList = test;
		} else {
			mStringList = context.getResources().getTextArray(
					typedArray.getResourceId(0,
							-1));
		}

		mTextColor = typedArray.getInteger(
				1, Color.WHITE);
		mTextSize = typedArray.getDimensionPixelSize(
				2, 12);
		mButtonDisable = typedArray.getBoolean(
				3, false);
		typedArray.recycle();
		
		// init is virtual, so a subclass's override runs here, before the subclass's own
		// constructor body and field initializers.
		init(context);
	}

	public void init(Context context) {
		mLeftBtn = new CompositeButton(context);
		mLeftBtn.setIconNormal(com.tortafen.R.drawable.selector_arrow_left_off);
		mLeftBtn.setIconHighlite(com.tortafen.R.drawable.selector_arrow_left_on);
		mLeftBtn.init(context);
		mLeftBtn.setOnClickListener(onLeftBtnClickListener);
		addView(mLeftBtn, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		mTextContent = new TextView(context);
		mTextContent.setText(mStringList[0]);
		mTextContent.setTextColor(mTextColor);
		mTextContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		mTextContent.setGravity(Gravity.CENTER);
		if (!isInEditMode())
			mTextContent.setBackgroundResource(com.tortafen.R.drawable.selector_arrow_bg);
		mTextContent.setSingleLine();
		mTextContent.setEllipsize(TextUtils.TruncateAt.END);
		addView(mTextContent, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, 1));

		mRightBtn = new CompositeButton(context);
		mRightBtn.setIconNormal(com.tortafen.R.drawable.selector_arrow_right_off);
		mRightBtn.setIconHighlite(com.tortafen.R.drawable.selector_arrow_right_on);
		mRightBtn.init(context);
		mRightBtn.setOnClickListener(onRightBtnClickListener);
		addView(mRightBtn, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
	}

	public void setTextContent(int i) {
		// An out-of-range index keeps the current entry, which is shown again.
		if (i >= 0 && i < mStringList.length)
			currentIndex = i;
		setTextContent(mStringList[currentIndex]);
	}
	
	public void setTextContent(int i, boolean fireCallback) {
		if (i >= 0 && i < mStringList.length) {
			// The listener is called before currentIndex changes, so it receives the old text from
			// the current entry and the new text from i.
			if (textSelectorEventListener != null && fireCallback)
				textSelectorEventListener.OnTextContentChanged(
						i, mStringList[currentIndex], mStringList[i]);
			currentIndex = i;
		}
		
		setTextContent(mStringList[currentIndex]);
	}

	public void setTextContent(CharSequence text) {
		mTextContent.setText(text);
	}

	public void setStringList(CharSequence[] list) {
		setStringList(list, false);
	}
	
	public void setStringList(CharSequence[] list, boolean bEnableGrayStatus) {
		// Resets the index but does not refresh the text on show; the next setTextContent call
		// does that.
		currentIndex = 0;
		mStringList = list;
		if (list != null && this instanceof TextSelector) {
			if (mRightBtn != null && mLeftBtn != null) {
				try {
					mRightBtn.setIconNormal(
							com.tortafen.R.drawable.selector_arrow_right_off, bEnableGrayStatus);
					mLeftBtn.setIconNormal(
							com.tortafen.R.drawable.selector_arrow_left_off, bEnableGrayStatus);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}	
		}
	}
	
	public void setDisableBtn(boolean bDisableBtn) {
		int iResIDLeft = com.tortafen.R.drawable.selector_arrow_left_off;
		int iDesIDRight = com.tortafen.R.drawable.selector_arrow_right_off;
		
		// Disabling swaps both arrows to their highlighted images with the gray flag set, and
		// enabling restores the off images.
		if (bDisableBtn) {
			iResIDLeft = com.tortafen.R.drawable.selector_arrow_left_on;
			iDesIDRight = com.tortafen.R.drawable.selector_arrow_right_on;
		}
		
		try {
			if (mRightBtn != null) {
				mRightBtn.setIconNormal(iDesIDRight, bDisableBtn);	
				mRightBtn.setDisabled(bDisableBtn);
			}			
			if (mLeftBtn != null) {
				mLeftBtn.setIconNormal(iResIDLeft, bDisableBtn);
				mLeftBtn.setDisabled(bDisableBtn);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only stores the value; init is where mTextColor and mTextSize reach the text view, so
	 * changes after construction do not show.
	 */
	public void setTextColor(int textColor) {
		mTextColor = textColor;
	}

	public void setTextSize(int textSize) {
		mTextSize = textSize;
	}

	public void setTextSelectorEventListener(
			TextSelectorEventListener textSelectorEventListener) {
		this.textSelectorEventListener = textSelectorEventListener;
	}
	
	public CharSequence[] getStringList() {
		return mStringList;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	protected View.OnClickListener onLeftBtnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int ci = currentIndex;
			// Index 0 wraps to the last entry, e.g. 0 goes to 2 in a three-item list; with an
			// empty list the target is -1, the bound check skips the change, and the left-click
			// callback still fires.
			if (ci == 0)
				ci = mStringList.length - 1;
			else
				ci--;

			if (ci >= 0 && ci < mStringList.length)
				setTextContent(ci, true);

			if (textSelectorEventListener != null)
				textSelectorEventListener.onTextLeftClick();
		}
	};

	protected View.OnClickListener onRightBtnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int ci = currentIndex;
			// The last entry wraps to 0; every click ends with onTextRightClick, whether or not
			// the index moved.
			if (ci == mStringList.length - 1)
				ci = 0;
			else
				ci++;
			if (ci >= 0 && ci < mStringList.length)
				setTextContent(ci, true);

			if (textSelectorEventListener != null)
				textSelectorEventListener.onTextRightClick();
		}
	};

	public interface TextSelectorEventListener {
		void onTextLeftClick();

		void onTextRightClick();
		
		void OnTextContentChanged(int currentIndex, CharSequence oldText, CharSequence newText);
	}
}
