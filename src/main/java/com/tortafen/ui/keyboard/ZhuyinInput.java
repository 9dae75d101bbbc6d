/*
 * Implements phonetic-symbol input with a candidate word selector. The constructor builds the key
 * table from a resource string array, turns the reserved tokens into space and mode-switch
 * buttons, and wires the selector so that picking a word inserts it and clears the symbol buffer.
 * Each key press passes the buffer plus the new symbol to updateWordChoice, which reorders the
 * symbols into slot order, shows them in mInputBuffer, and fills the selector from KwnEngine. With
 * an empty buffer, backspace and word selection instead take suggestions from the edit text's
 * current contents. TransformEditTextToAscii maps symbols to characters by their position in two
 * parallel resource arrays.
 */
package com.tortafen.ui.keyboard;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.jni.KwnEngine;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.KeyboardGroup;
import com.tortafen.widget.WordSelector;

import java.util.ArrayList;
import java.util.List;

public class ZhuyinInput extends InputMethod {
	private static final String TAG = "ZhuyinInput"; 
	
	private TextView mInputBuffer; // Widgets
	private WordSelector mWordSelector;
	private View.OnClickListener mIMEClickListener;

	int normalColor;
	int hightLightColor;
	private int disableColor;
	
	private List<ViewGroup> KeySubViews;
	/**
	 * Parallel to mAsciiStrArr: entry j maps to entry j. Both are loaded from the landscape arrays
	 * in either orientation.
	 */
	private String[] mPhonStrArr;
	private String[] mAsciiStrArr;
	
	public ZhuyinInput(  Activity activity, ViewGroup vg, EditText edittext,
						 TextView tv, View.OnClickListener ime_click_listener, 
						 BitmapDrawable bd_normal, BitmapDrawable bd_pressed, BitmapDrawable bd_disable, BitmapDrawable bd_space,
						 Bitmap ime_normal, Bitmap ime_highlight, Bitmap ime_pressed, Bitmap ime_disable ) {
		super(activity, vg, edittext); // Important: need to init mViewGroup

		mInputBuffer = tv;
		mIMEClickListener = ime_click_listener;
		normalColor = activity.getResources().getColor( R.color.keyboard_normal_color );
		hightLightColor = activity.getResources().getColor( R.color.keyboard_hightLight_color );
		disableColor = activity.getResources().getColor( R.color.keyboard_disable_color );
		// Setup widget: key buttons
		String[] keys;
		if( mOrientation == Configuration.ORIENTATION_PORTRAIT )
			keys = activity.getResources().getStringArray( R.array.keyboard_zhuyin );
		else
			keys = activity.getResources().getStringArray( R.array.keyboard_zhuyin_l );
		mPhonStrArr = activity.getResources().getStringArray( R.array.keyboard_zhuyin_l );
		mAsciiStrArr = activity.getResources().getStringArray( R.array.value_zhuyin_l );
		
		// setup the onClick listener
		for (int i = 0; i < mViewGroup.getChildCount(); i++) {
			// Buttons already in the inflated group share the same key handler as the generated
			// keys.
			View btn = mViewGroup.getChildAt(i);
			if (btn instanceof CompositeButton) {
				btn.setOnClickListener(onKeySelected);
			}
		}
			
		// add the keyboard
		TableLayout tablelayout = (TableLayout) activity.findViewById(R.id.group_input2_table);
		int k = 0;
		int ncols;
		if( mOrientation == Configuration.ORIENTATION_PORTRAIT )
			ncols = 10;  // portrait
		else
			ncols = 12;  // landscape
		// Ceiling division; for example, 37 entries in 10 portrait columns gives 4 rows.
		int nrows = (keys.length + (ncols-1)) / ncols;
		// set the sub keys' size equal to the background size
		int KeyWidth, KeyHeight, IMEWidth, IMEHeight;
		// Ordinary keys take the size of the normal key bitmap, while the mode-switch keys take
		// the size of ime_normal.
		Bitmap bmKB = bd_normal.getBitmap(); 
		KeyWidth = bmKB.getWidth();
		KeyHeight = bmKB.getHeight();
		IMEWidth = ime_normal.getWidth();
		IMEHeight = ime_normal.getHeight();
		int KBTextSize = activity.getResources().getDimensionPixelSize( R.dimen.px_keyboard_zhu_size );
		KeySubViews = new ArrayList<ViewGroup>();
		// loop for arranging each sub keys		
		AbsoluteLayout.LayoutParams all = new AbsoluteLayout.LayoutParams( KeyWidth, KeyHeight, 0, 0 );
		for( int i = 0; i < nrows; i++ ) {
			LinearLayout ll = new LinearLayout( activity ); 
 			ll.setOrientation( LinearLayout.HORIZONTAL );
 			ll.setGravity( Gravity.CENTER );
			for( int j = 0; j < ncols; j++ ) {
				if( k < keys.length ) {
					String str = keys[k++];
					CompositeButton btn = null;
					// The reserved tokens SP, QP, ZY, EN and HW become special buttons, and any
					// other entry becomes a symbol key labelled with its string.
					if( str.compareTo("SP") == 0 ) {
						btn = new CompositeButton(activity);
						btn.setBackgroundNormal( bd_space );
						// In landscape the extra j++ makes the space key use up a second column,
						// so that row holds one key fewer.
						if( mOrientation == Configuration.ORIENTATION_LANDSCAPE )
							j++; // space occupy 2 columns
						btn.setLabelString( " " );
						btn.init( activity );
						btn.getLabel().setGravity( Gravity.CENTER );
			    		btn.getLabel().setLayoutParams( all );
					}
					else if( str.compareTo("QP") == 0 ) {
						// Each mode-switch token passes its own distinct constant and the shared
						// mIMEClickListener to makeNewBtn; the ZY button alone uses the highlight
						// image as its normal background.
						btn = makeNewBtn( 2147418128, ime_normal, ime_pressed, ime_disable, KBTextSize, mIMEClickListener, IMEWidth, IMEHeight );
					}
					else if( str.compareTo("ZY") == 0 ) {
						btn = makeNewBtn( 2147418129, ime_highlight, ime_pressed, ime_disable, KBTextSize, mIMEClickListener, IMEWidth, IMEHeight );
					}
					else if( str.compareTo("EN") == 0 ) {
						btn = makeNewBtn( 2147418130, ime_normal, ime_pressed, ime_disable, KBTextSize, mIMEClickListener, IMEWidth, IMEHeight );
					}
					else if( str.compareTo("HW") == 0 ) {
						btn = makeNewBtn( 2147418131, ime_normal, ime_pressed, ime_disable, KBTextSize, mIMEClickListener, IMEWidth, IMEHeight );
					}
					// Special buttons are already configured, so they are only added; every other
					// entry falls through to the default key set-up.
					if( btn != null ) {
						ll.addView(btn);
					}
					else {
						btn = new CompositeButton( activity );
						btn.setBackgroundNormal( bd_normal );
						btn.setBackgroundHighlite( bd_pressed );
						btn.setBackgroundDisableDrawable( bd_disable );
						btn.setLabelString( keys[k-1] );
						btn.setLabelSize( KBTextSize );
						btn.setLabelColorNormal( normalColor );
						btn.setLabelColorDisable( disableColor );
						btn.setLabelColorHighlite( hightLightColor );
						btn.init( activity );
						btn.getLabel().setGravity( Gravity.CENTER );
						btn.getLabel().setLayoutParams( all );
						btn.setOnClickListener( onKeySelected );
						ll.addView(btn);
					}
				}
			}
			tablelayout.addView(ll);
			KeySubViews.add( ll );
		}
		((KeyboardGroup)mViewGroup).setSubViews( KeySubViews );

		// Setup widget: word selector
		mWordSelector = (WordSelector)mViewGroup.findViewById( R.id.widget_wordSelector );
		// Selecting a word inserts it, clears the symbol buffer and re-enables confirm once the
		// field reaches mInputConditionMin characters.
		mWordSelector.setWordSelectorEventListener( new WordSelector.WordSelectorEventListener() {
			@Override
			public void OnWordSelected(TextView sender, String str) {
				insertToEditText(str);
				resetWordSelectBuffer();
				if( mEditText.length() >= mInputConditionMin )
					mBtnConfirm.setDisabled( false );
			}
		});
		// in portrait, pad the keyboard when the keys are taller than the word selector
		if( mOrientation == Configuration.ORIENTATION_PORTRAIT ) {
			Bitmap bmDraw = ((BitmapDrawable)mWordSelector.getBackground()).getBitmap(); 
			// The top padding equals the height difference; for example, 80-pixel keys over a
			// 60-pixel selector background give 20 pixels of padding.
			if( KeyHeight > bmDraw.getHeight() ) {
				int nTop = ( KeyHeight - bmDraw.getHeight() ) >> 1;
				int i = KeyHeight - bmDraw.getHeight() - nTop;
				vg.setPadding( 0, KeyHeight - bmDraw.getHeight(), 0, 0 );
			}
		}
	}

	// 覆寫 InputMethod 裡的 onBackspaceKey()
	@Override
	public void onBackspaceKey() {
		Log.v(TAG, "onBackspaceKey");
		// Backspace edits the symbol buffer first and only deletes from the edit text when the
		// buffer is empty, then refreshes suggestions from the remaining text.
		String inputBufferText = mInputBuffer.getText().toString();
		// if mInputBuffer has text, fix it then return, otherwise still responds to delete edittext.
		if (inputBufferText.length() > 0) {
			inputBufferText = inputBufferText.substring(0, inputBufferText.length() - 1);
			mInputBuffer.setText(inputBufferText);
			updateWordChoice(inputBufferText);
		} else if (inputBufferText.length() == 0) {
			super.onBackspaceKey();
			String editText = mEditText.getText().toString();
			updateWordChoice(editText, true);
		}
	}

	@Override
	protected void onKeyDown(CompositeButton btn) {
		Log.v(TAG, "onKeyDown");
		// A space label is inserted directly into the edit text, while any other label is appended
		// to the buffer and sent for a candidate lookup.
		String strInsert = btn.getLabelString().toString();
		if (!strInsert.equals(" ")) {
			updateWordChoice( mInputBuffer.getText().toString() + strInsert );
		}
		else {
			insertToEditText(strInsert);
		}
		
		setKeyboardTitle(mStrInput);
		
		// Setting the weight to 0 stops the title from taking up spare row space, so the
		// now-visible buffer view has room.
		LinearLayout.LayoutParams keyLP = (LinearLayout.LayoutParams)mKeyboardTitle.getLayoutParams();
		keyLP.weight = 0;
		mKeyboardTitle.setLayoutParams( keyLP );
		
		mInputBuffer.setVisibility( View.VISIBLE );
		
	}
	
	//check Zhuyin Rules for Zhuyin Input conversion.
	private String[] checkZhuyinInputRules( String mBuffer ) {
		// Returns two strings: the symbols sorted into initial, medial, final and tone slots for
		// display, and the same slots with the four listed tone characters replaced by digit codes
		// for the engine.
		String mWord;
		int bufLen = mBuffer.length();

		// Zhuyin rule symbol arrays
		String[] mZhuyinRules = { "", "", "", "" };
		String[] mZhuyinEngine = { "", "", "", "" };
		
		// Zhuyin rules				Containing		Order
		// ru[0] = "";				initial			1st
		// ru[1] = "";				medial			2nd
		// ru[2] = "";				final			3rd
		// ru[3] = "";				tone			4th
		for ( int i=0; i<bufLen; i++ ) {
			mWord = mBuffer.substring(i, i+1);  // extract the string (i~i+1)
			int j = findZhuyinRuleIndex( mWord );
			// Each slot holds one symbol, so a later symbol of the same kind replaces an earlier
			// one, and typing order does not matter because output always follows slot order.
			mZhuyinRules[j] = mWord;
			mZhuyinEngine[j] = mWord;
			if( mWord.equals("\u02d9") ) {
				mZhuyinEngine[j] = "7";
			}
			else if( mWord.equals("\u02ca") ) {
				mZhuyinEngine[j] = "6";
			}
			else if( mWord.equals("\u02c7") ) {
				mZhuyinEngine[j] = "3";
			}
			else if( mWord.equals("\u02cb") ) {
				mZhuyinEngine[j] = "4";
			}
		} // end of "for" loop

		// 將四個 Zhuyin 陣列 append 到 sb 裡
		StringBuilder sb = new StringBuilder("");
		// Empty slots add nothing, so a buffer with only a final and a tone gives a two-character
		// result.
		for ( String s : mZhuyinRules ) {
			sb.append(s);
		}
		StringBuilder sbEngine = new StringBuilder("");
		for ( String s : mZhuyinEngine ) {
			sbEngine.append(s);
		}
		return new String[] {sb.toString(), sbEngine.toString()};
	}
	
	private int findZhuyinRuleIndex(String queryWord) {
	    // Classifies by code point: 12549–12569 maps to slot 0, 12583–12585 to slot 1, 12570–12582
	    // to slot 2, and any other value to slot 3. Callers always pass a one-character string.
	    int mWordIndex = queryWord.charAt(0);
	    if ((mWordIndex >= 12549) && (mWordIndex <= 12569))     // initial consonants
	    	return 0;
	    else if ((mWordIndex == 12583) || (mWordIndex == 12584) || ( mWordIndex == 12585 ))  // medials
	    	return 1;
	    else if ((mWordIndex >= 12570) && (mWordIndex <= 12582))   // finals
	    	return 2;
	    else                                                    // tone marks and others
	    	return 3;
	}
	
	public void updateWordChoice(String strZhuyinBuffer) {
		updateWordChoice(strZhuyinBuffer, false);
	}
	/**
	 * 給定注音 Buffer，查表顯示所有符合條件的字在 枚舉器上
	 * @param strZhuyinBuffer 輸入的注音
	 * @param bFromWordSelected 是否由 WordSelected event 呼叫，如果是，則不需要回存至 mInputBuffer
	 */
	public void updateWordChoice(String strZhuyinBuffer, boolean bFromWordSelected) {
		// An empty buffer clears the list, but the branch below can still replace it.
		if( strZhuyinBuffer.length() == 0 ) {
			mWordSelector.setStringList( null );
		}
		// The normal path runs an engine lookup on the reordered symbols and writes the reordered
		// form back into mInputBuffer.
		if( mInputBuffer != null && !bFromWordSelected ) {
			String[] zhuyinCheckResults = checkZhuyinInputRules(strZhuyinBuffer);
			String engineInputStr = zhuyinCheckResults[1];

			KwnEngine.imeClearWords();
			int i;
			// The candidate array has exactly as many entries as the returned total, read by
			// index.
			int total = KwnEngine.imeFindWords( engineInputStr, 30, 0 );
			CharSequence[] cadidate = new CharSequence[total];
			for( i=0; i<total; i++ ) {
				cadidate[i] = KwnEngine.imeGetNthWord(i);
			}
			mWordSelector.setStringList( cadidate );
			mInputBuffer.setText(zhuyinCheckResults[0]);
 		}
		else {
			// This path ignores the buffer argument and suggests from the whole edit text,
			// returning early when it is empty.
			String strLast = mEditText.getText().toString();
			if( strLast == null || strLast.length() <= 0 )
				return;
			// When mPhonRelatedType is 0, suggestions come from the road lookup; any other value
			// uses the poi lookup. Both are scoped by UIKeyboardInput.m_nCityTown.
			if( mPhonRelatedType == 0 ) {
				KwnEngine.roadClearSuggestions();
				int i;
				boolean wordFirst = false;       
				int total = KwnEngine.roadFindSuggestions( strLast, wordFirst, UIKeyboardInput.m_nCityTown, 30, 0 );
				CharSequence[] cadidate = new CharSequence[total];
				for( i=0; i<total; i++ ) {
					cadidate[i] = KwnEngine.roadGetNthSuggestion(i);
				}
				mWordSelector.setStringList( cadidate );
			}
			else {
				KwnEngine.poiClearSuggestions();
				int i;
				boolean bNumeric = false, bIncCity = true;
				int total = KwnEngine.poiFindSuggestions( strLast, bNumeric, bIncCity, UIKeyboardInput.m_nCityTown, "", 
						0, 0, 0, 30, 0 );
				CharSequence[] cadidate = new CharSequence[total];
				for( i=0; i<total; i++ ) {
					cadidate[i] = KwnEngine.poiGetNthSuggestion(i);
				}
				mWordSelector.setStringList( cadidate );
			}
		}
	}
	
	public CharSequence[] getWordSelectedLists() {
		return mWordSelector.getStringList();
	}
	
	public void setWordSeelctedLists( CharSequence[] datas ) {
		mWordSelector.setStringList( datas );
	}
	
	/**
	 * 重置 mInputBuffer 裡的注音 Buffer
	 */
	public void resetInputBuffer() {
		Log.v(TAG, "resetInputBuffer");
		// Passes false, so the empty buffer still goes through the engine lookup path.
		mInputBuffer.setText("");
		updateWordChoice("");
	}
	
	/**
	 * 重置 mInputBuffer, mWordSelector 裡的注音 Buffer
	 */
	public void resetWordSelectBuffer() {
		// Passes true, so suggestions then come from the edit text instead of the cleared buffer.
		mInputBuffer.setText("");
		updateWordChoice("", true);
	}
	
	public String TransformEditTextToAscii( CharSequence str ) {
		// The output is the same length as the input, and characters with no match in mPhonStrArr
		// stay as char 0.
		char[] AsciiChars = new char[ str.length() ];
		for( int i = 0; i < str.length(); i++ ) {
			for( int j = 0; j < mPhonStrArr.length; j++ ) {
				// Matches on the first character of each entry, and the first matching index wins.
				if( str.charAt(i) == mPhonStrArr[j].charAt(0) ) {
					AsciiChars[i] = mAsciiStrArr[j].charAt(0);
					break;
				}
			}
		}
		return new String( AsciiChars );
	}
}
