/*
 * Base class for the keyboard input methods: it holds the edit text, the keyboard view group, the
 * confirm button and the title view taken from the activity. It keeps the confirm button's enabled
 * state in step with a minimum and optional maximum text length. Text goes in at the cursor when
 * the field has focus, otherwise at the end. It also builds the mode-switch buttons that
 * subclasses place on their keyboards.
 */
package com.tortafen.ui.keyboard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.ui.newBitmapOption;
import com.tortafen.utility.DebugHelper;
import com.tortafen.widget.CompositeButton;

abstract public class InputMethod {

	
    public static final String TAG = "InputMethod";
    
    /**
     * Values for mPhonRelatedType, choosing which lookup subclasses run.
     */
    public static final int RELATED_BY_ROAD = 0;
    public static final int RELATED_BY_POI = 1;

    protected EditText mEditText;
    protected ViewGroup mViewGroup;
    protected CompositeButton mBtnConfirm;
    /**
     * A maximum of 0 means no upper length limit.
     */
    protected int mInputConditionMin = 0;
    protected int mInputConditionMax = 0;
    protected int mOrientation;
    protected String mStrInput;
    protected TextView mKeyboardTitle;
    public final int MAXCityCountValue = 24;
    public final int MAXClassCountValue = 17;
    /**
     * Static, so SetPhonRelatedType on any instance changes the lookup type for every input
     * method.
     */
    public static int mPhonRelatedType = RELATED_BY_ROAD;

    protected View.OnClickListener onKeySelected = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    public InputMethod(Activity activity,
            ViewGroup vgKeyboard, EditText etInput ) {
    	Log.v(TAG, "InputMethod");
        mViewGroup = vgKeyboard;
        mEditText = etInput;
        // Orientation is read once here; later rotation does not update it.
        mOrientation = NaviKing.getOrientation();
        mBtnConfirm = (CompositeButton) activity.findViewById(R.id.info_btn_confirm);
        mKeyboardTitle = (TextView) activity.findViewById(R.id.keyboard_input_title);
        mStrInput = activity.getResources().getString(R.string.keyboard_title);
        mActivity = activity;
    }

    public void setKeyboardTitle(String inputCondition){
        if (DebugHelper.DEBUG) Log.i(TAG, "setKeyboardTitle:" + inputCondition);
        if (mKeyboardTitle != null){
            mKeyboardTitle.setText(inputCondition);
        }
    }
    
    /**
     * With focus, removes the character before the cursor and keeps the cursor in place; without
     * focus, removes the last character. The confirm button is then re-evaluated against the
     * length limits.
     */
    public void onBackspaceKey() {
        if (DebugHelper.DEBUG) Log.v(TAG, "onBackspaceKey");
        Editable str = mEditText.getText();
        if (str.length() > 0) {
        	if (mEditText.hasFocus()) {
        		int nCursor = mEditText.getSelectionStart();
     			// Guards against a cursor at 0 or beyond the text, e.g. when there is no selection
     			// and the start is -1, in which case nothing is deleted.
     			if (nCursor > 0 && nCursor <= str.length()) {
     				str = str.delete(nCursor - 1, nCursor);
     				mEditText.setText(str);
     				mEditText.setSelection(nCursor - 1);
     			}
        	} else {
        		str = str.delete(str.length() - 1, str.length());
        		mEditText.setText(str);
        		mEditText.setSelection(str.length());
        	}
		}
        // With min 2 and max 5, lengths 1 and 6 disable confirm and 3 enables it. With no maximum,
        // this path only ever disables the button.
        if (mInputConditionMax != 0) {
            if (mEditText.length() < mInputConditionMin) {
                mBtnConfirm.setDisabled(true);
            } else if (mEditText.length() > mInputConditionMax) {
                mBtnConfirm.setDisabled(true);
            } else {
                mBtnConfirm.setDisabled(false);
            }
        } else {
            if (mEditText.length() < mInputConditionMin) {
                mBtnConfirm.setDisabled(true);
            }
        }
    }

    /**
     * Appends at the end regardless of cursor; with no maximum the button is only ever enabled
     * here, never disabled.
     */
    protected void onKeyDown(CompositeButton btn) {
    	mEditText.append(btn.getLabelString());
        if (mInputConditionMax != 0) {
            if (mEditText.length() < mInputConditionMin) {
                mBtnConfirm.setDisabled(true);
            } else if (mEditText.length() > mInputConditionMax) {
                mBtnConfirm.setDisabled(true);
            } else {
                mBtnConfirm.setDisabled(false);
            }
        } else {
            if (mEditText.length() >= mInputConditionMin) {
                mBtnConfirm.setDisabled(false);
            }
        }
    }

    public int getInputCondition() {
        return mInputConditionMin;
    }

    /**
     * Sets the bounds and resets the confirm button from the minimum alone, without looking at the
     * current text.
     */
    public void setInputCondition(int inputConditionnumMin, int inputConditionnumMax) {
    	mInputConditionMin = inputConditionnumMin;
    	mInputConditionMax = inputConditionnumMax;
    	if (mInputConditionMin > 0) {
        	mBtnConfirm.setDisabled(true);
        } else {
        	mBtnConfirm.setDisabled(false);
        }
    }
    
    /**
     * A focused, non-empty field inserts at the selection start and advances the cursor by one,
     * which lands after the text when one character is inserted. An empty or unfocused field
     * appends at the end.
     */
    public void insertToEditText(String strInsert) {
    	Editable str = mEditText.getText();
    	int nCursor = mEditText.getSelectionStart();
    	if (mEditText.hasFocus() && (str.length() > 0)) {		
			 try {
				 str.insert(nCursor, strInsert);
				 mEditText.setText(str);
				 mEditText.setSelection(nCursor + 1);
			 } catch (IndexOutOfBoundsException ioe) {
				ioe.printStackTrace();
			 }
		 } else {
			 mEditText.append(strInsert);
		 }
    }
    
    public void SetPhonRelatedType(int Type) {
    	mPhonRelatedType = Type;
    }
    
    /**
     * Builds one mode button with normal, pressed and disabled backgrounds. On SDK 4 and above the
     * drawable density is adjusted.
     */
    public CompositeButton makeNewBtn(int inputMode, Bitmap imeN, Bitmap imeP, Bitmap imeD, 
    		int kbTextSize, View.OnClickListener mIMEClickListener, int imeWidth, int imeHeight) {
    	CompositeButton btn;
    	AbsoluteLayout.LayoutParams all;
    	BitmapDrawable bdN, bdP, bdD;
    	String labelString="";
        // Any value other than these four leaves the label empty.
        switch (inputMode) {
        	case 2147418128 :
        		labelString = "快拼";
        		break;
        	case 2147418129 : 
        		labelString = "注音";
        		break;
        	case 2147418130 :
        		labelString = "英數";
        		break;
        	case 2147418131 :
        		labelString = "手寫";
        		break;
        }
        all = new AbsoluteLayout.LayoutParams(imeWidth, imeHeight, 0, 0);
        btn = new CompositeButton(mActivity);
        bdN = new BitmapDrawable(imeN);
        bdP = new BitmapDrawable(imeP);
        bdD = new BitmapDrawable(imeD);

        if (NaviKing.SDKVersion >= 4){
            newBitmapOption.SetBitmapDrawableDensity(bdN);
            newBitmapOption.SetBitmapDrawableDensity(bdP);
            newBitmapOption.SetBitmapDrawableDensity(bdD);
        }

        btn.setBackgroundNormal(bdN);
        btn.setBackgroundHighlite(bdP);
        btn.setBackgroundDisableDrawable(bdD);
        // The mode value becomes the view id, so the shared click listener can tell the buttons
        // apart with getId().
        btn.setId(inputMode);
        btn.setLabelString(labelString);
        btn.setLabelColorNormal(Color.WHITE);
        btn.setLabelColorDisable(Color.GRAY);
        btn.setLabelColorHighlite(Color.WHITE);
        btn.setLabelSize(kbTextSize);
        btn.init(mActivity);
        btn.getLabel().setGravity(Gravity.CENTER);
        btn.getLabel().setLayoutParams(all);
        btn.setOnClickListener(mIMEClickListener);
        
        return btn;
    }
    
    /**
     * Set in the constructor; makeNewBtn uses it to create and initialize buttons.
     */
    Activity mActivity;
}
