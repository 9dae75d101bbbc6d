/*
 * Turns the selector into a drop-down style control: a labelled left button, the current text and
 * a fixed end image, with no right arrow. The super constructor already calls this class's init,
 * so init runs twice and must create each view only once. The second pass, after the spinner
 * attributes are read, applies the button label and color.
 */
package com.tortafen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.naviking.std.R;

public class TextSpinner extends TextSelector {
	/**
	 * Has no initializer, so the view created during the super constructor is kept; an explicit =
	 * null would clear it afterwards, and the second init would add another image.
	 */
	private ImageView mRightEnd;
	private String mBtnLabel;
	private int mBtnColor;

	public TextSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.TextSpinner);

		mBtnLabel = typedArray.getString(
				0);
		mBtnColor = typedArray.getColor(
				1, Color.WHITE);
		typedArray.recycle();

		init(context);
	}

	public void init(Context context) {
		// On the first call mLeftBtn is still null because TextSelector.init is overridden and
		// never runs; the second call reuses the button and only resets its styling.
		if (mLeftBtn == null) {
			mLeftBtn = new CompositeButton(context);
			addView(mLeftBtn, new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
		}
		
		int MaxWidth = context.getResources().getDimensionPixelOffset(com.tortafen.R.dimen.Sp_LabelMaxWidth);
		int OffsetY = context.getResources().getDimensionPixelOffset(com.tortafen.R.dimen.Sp_LabelOffsetY);
		
		mLeftBtn.setIconNormal(com.tortafen.R.drawable.selector_left_button_off);
		mLeftBtn.setIconHighlite(com.tortafen.R.drawable.selector_left_button_on);
		mLeftBtn.setIconDisable(com.tortafen.R.drawable.selector_left_button_disable);
		mLeftBtn.setLabelCenter(true);
		mLeftBtn.setLabelMaxWidth(MaxWidth);
		mLeftBtn.setLabelString(mBtnLabel);
		mLeftBtn.setLabelSize(getResources().getDimensionPixelSize(com.tortafen.R.dimen.px_textSpinner_btn_size));
		mLeftBtn.setLabelColorNormal(mBtnColor);
		mLeftBtn.setLabelColorHighlite(mBtnColor);
		mLeftBtn.setLabelColorDisable(mBtnColor);
		mLeftBtn.setLabelOffsetY(OffsetY);
		mLeftBtn.init(context);
		mLeftBtn.setOnClickListener(onLeftBtnClickListener);

		if (mTextContent == null) {
			mTextContent = new TextView(context);
			addView(mTextContent, new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT, 1));
		}
		mTextContent.setText(mStringList[0]);
		mTextContent.setTextColor(mTextColor);
		mTextContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		mTextContent.setGravity(Gravity.CENTER);
		mTextContent.setBackgroundResource(com.tortafen.R.drawable.selector_arrow_bg);

		if (mRightEnd == null) {
			mRightEnd = new ImageView(context);
			addView(mRightEnd, new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
		}
		mRightEnd.setImageResource(com.tortafen.R.drawable.selector_right_end);
	}

	/**
	 * Only the left button changes state; the text and end image are unaffected.
	 */
	public void setDisabled(boolean isDisabled)
	{
		mLeftBtn.setDisabled(isDisabled);
	}
}
