/*
 * Shows a list of words in pages of NUM_ITEMS tappable text views between left and right arrows,
 * and reports the tapped word to a WordSelectorEventListener. currentIndex holds the index of the
 * first word on the page. The arrows move it by a whole page and wrap at both ends, and every
 * refresh copies that page out with getSubArray. init replaces the base layout and runs from the
 * TextSelector constructor.
 */
package com.tortafen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.R;

import java.util.ArrayList;
import java.util.List;

public class WordSelector extends TextSelector {
	private static final String TAG = "WordSelector";
	
	/**
	 * Static and shared by every instance; init, the arrows and the page copy all step by it.
	 */
	private static int NUM_ITEMS = 6;
	/**
	 * Filled by init during the super constructor; it has no initializer, so that list is kept.
	 */
	private List<TextView> mTextContents;
	protected WordSelectorEventListener wordSelectorEventListener;

	public WordSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void init(Context context) {
		mLeftBtn = new CompositeButton(context);
		mLeftBtn.setIconNormal(R.drawable.selector_arrow_left_off, true);
		mLeftBtn.setIconHighlite(R.drawable.selector_arrow_left_on);
		mLeftBtn.init(context);
		mLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mStringList != null) {					
					int i = currentIndex;
					// e.g. fourteen words: 13 - 13 % 6 = 12, so the first page wraps to the page
					// starting at 12.
					if (i <= 0) {
						// wrap to the first item of the last page
						i = (mStringList.length - 1) - ((mStringList.length - 1) % NUM_ITEMS);
					} else {
						i -= NUM_ITEMS;
					}
					if (i >= 0 && i < mStringList.length) {
						setTextContent(i);
					}
				}
			}
		});
		addView(mLeftBtn, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		mTextContents = new ArrayList<TextView>();
		for (int i=0; i<NUM_ITEMS; i++) {
			TextView tv = new TextView(context);
			// Slots past the end of the initial list start empty.
			if (i < mStringList.length) {
				tv.setText(mStringList[i]);
			} else {
				tv.setText("");
			}
			tv.setTextColor(mTextColor);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			tv.setGravity(Gravity.CENTER);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (wordSelectorEventListener != null) {
						TextView tv = (TextView) v;
						// Blank slots are clickable too and report an empty string.
						wordSelectorEventListener.OnWordSelected(tv, tv.getText().toString());
					}
				}
			});
			addView(tv, new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT, 1));
			mTextContents.add(tv);
		}

		mRightBtn = new CompositeButton(context);
		mRightBtn.setIconNormal(R.drawable.selector_arrow_right_off, false);
		mRightBtn.setIconHighlite(R.drawable.selector_arrow_right_on);
		mRightBtn.init(context);
		mRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mStringList != null) {
					int i = currentIndex;
					// With an empty list the start fails the bound check, so nothing changes.
					// Wrapping to 0 happens when no page follows the current one.
					if (i + NUM_ITEMS >= mStringList.length) {
						// e.g. fourteen words: 0 goes to 6, 6 goes to 12, and 12 goes back to 0
						// since 18 >= 14.
						i = 0;
					} else {
						i += NUM_ITEMS;
					}
					if (i >= 0 && i < mStringList.length) {
						setTextContent(i);
					}
				}
			}
		});
		addView(mRightBtn, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
	}
	
	@Override
	public void setStringList(CharSequence[] list) {
		currentIndex = 0;
		mStringList = list;
		
		boolean bEnableGrayStatus = false;
		// A null or empty list grays both arrows.
		if ((list != null && list.length == 0) || (list == null))
			bEnableGrayStatus = true;
				
		mLeftBtn.setIconNormal(R.drawable.selector_arrow_left_off, bEnableGrayStatus);					
		mRightBtn.setIconNormal(R.drawable.selector_arrow_right_off, bEnableGrayStatus);
		setTextContent(getSubArray(mStringList, currentIndex, NUM_ITEMS));
	}
	
	@Override
	public void setTextContent(int i) {
		// No bound check here; the arrows only pass indices they have already checked.
		currentIndex = i;
		setTextContent(getSubArray(mStringList, currentIndex, NUM_ITEMS));
	}
	
	private void setTextContent(CharSequence[] texts) {
		for (int i=0; i<NUM_ITEMS; i++) {
			TextView tv = mTextContents.get(i);
			// A null or short array leaves the remaining views empty.
			if (texts != null && i < texts.length) {
				tv.setText(texts[i]);
			} else {
				tv.setText("");
			}
		}
	}
	
	/**
	 * Clamps the copy to the array end, e.g. start 12 with length 6 in fourteen words copies 2;
	 * start must not exceed array.length, or the computed length goes negative and the array
	 * allocation throws.
	 */
	private static CharSequence[] getSubArray(CharSequence[] array, int start, int length) {
		CharSequence[] result;
		
		if (array == null)
			result = null;
		else {
			length = ((start + length) < array.length) ? length : (array.length - start); 
			result = new CharSequence[length];
			System.arraycopy(array, start, result, 0, length);
		}
		
		return result;
	}

	public void setWordSelectorEventListener(
			WordSelectorEventListener wordSelectorEventListener) {
		this.wordSelectorEventListener = wordSelectorEventListener;
	}
	
	public List<TextView> getTextContentViews() {
		return mTextContents;
	}
	
	public interface WordSelectorEventListener {
		void OnWordSelected(TextView selectedText, String text);
	}
}
