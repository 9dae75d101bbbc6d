/*
 * Drives the handwriting keyboard by sizing the writing area and candidate table, and, only while
 * the activity's mode table is empty, adding a row with a space key and four input-mode buttons.
 * The FingerPaint view reports recognized text through its listener into setWordCandidate, which
 * lays the strings out one per cell in a fixed grid of CompositeButtons. Key presses and backspace
 * query KwnEngine with the whole edit text for road or POI names, selected by the shared
 * mPhonRelatedType. The joined names are then split into single characters as the next candidates.
 * mSuggestLists keeps the last array so callers can read it back and restore the same grid.
 */
package com.tortafen.ui.keyboard;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.jni.KwnEngine;
import com.tortafen.ui.newBitmapOption;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.FingerPaint;
import com.tortafen.widget.KeyboardGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * 	 - Text input : Support Traditional Chinese, 注音 syllable and 快拼 phonetic system, English characters
 * 	 - Text guess : Related RoadList and POIList
 * 													 物件副程式概述 : 
 * 	 *HandWrite               	：初始化 輸入手寫值							表格排版 查詢資料調整 觸發事件 
 * </pre>
 */
public class HandWrite extends InputMethod {

    final boolean DEBUG = true;
    private FingerPaint mFingerPaint;
    private TableLayout mTableLayout;
    private View.OnClickListener mIMEClickListener;
    private int handWriteColor;
    private int selectedWrodColor;
    /**
     * Default only; the constructor overwrites it with the px_keyboard_handwrite_size dimension.
     */
    private int mTableRowSize = 24;
    /**
     * Also overwritten in the constructor, from the same dimension as the portrait size.
     */
    private int mTableRowSize_l = 20;
    /**
     * Last array passed to setWordCandidate, kept as given, including element 0, which the grid
     * never shows.
     */
    String[] mSuggestLists;
    /**
     * Size of the candidate table; setWordCandidate divides these by the column and row counts to
     * size each cell.
     */
    int layoutWidth, layoutHeight;

    public HandWrite(Activity activity, ViewGroup vgKeyboard, EditText etInput, View.OnClickListener mIMEClickListener,
                     BitmapDrawable bdSpace, Bitmap imeN, Bitmap imeH, Bitmap imeP, Bitmap imeD,
                     int KeyWidth, int KeyHeight) {

        super(activity, vgKeyboard, etInput);

        this.mIMEClickListener = mIMEClickListener;
        handWriteColor = activity.getResources().getColor(R.color.keyboard_handwrite_color);
        selectedWrodColor = activity.getResources().getColor(R.color.keyboard_handwrite_selected_word_color);
        activity.getResources().getColor(R.color.keyboard_disable_color);
        mTableRowSize = activity.getResources().getDimensionPixelSize(R.dimen.px_keyboard_handwrite_size);
        mTableRowSize_l = activity.getResources().getDimensionPixelSize(R.dimen.px_keyboard_handwrite_size);
        mFingerPaint = (FingerPaint) mViewGroup.findViewById(R.id.fingerPaint);
        // mFingerPaintListener is a field initializer, so it has already run after super() and is
        // non-null here.
        mFingerPaint.setFingerPaintListener(mFingerPaintListener);
        mFingerPaint.colorChanged(handWriteColor);
        mTableLayout = (TableLayout) mViewGroup.findViewById(R.id.fingerPaint_words);

        BitmapFactory.Options bmOpt;
        // On SDK level 4 and above the decode options come from newBitmapOption; otherwise plain
        // default options are used.
        if (NaviKing.SDKVersion >= 4) {
            bmOpt = newBitmapOption.getDecodeBitmapOption();

        } else {
            bmOpt = new BitmapFactory.Options();
        }

        int wLayout, hLayout;
        Bitmap bmBg = NaviKingUtils.readBitmap(activity.getResources(), (mOrientation == Configuration.ORIENTATION_PORTRAIT) ?
                                               R.drawable.input_hand_matchlist_bg : R.drawable.input_hand_matchlist_bg_l, bmOpt);

        BitmapDrawable bmDraw = new BitmapDrawable(bmBg);
        mTableLayout.setBackgroundDrawable(bmDraw);

        // In portrait the table is as wide as its background bitmap and as tall as five key rows,
        // e.g. KeyHeight 60 gives 300 for both the writing area and the table.
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            wLayout = bmBg.getWidth();
            hLayout = KeyHeight * 5;
            layoutWidth = wLayout;
            layoutHeight = hLayout;
        } else {
            // In landscape the width follows the space key bitmap, and the table is two key rows
            // shorter than the writing area.
            wLayout = bdSpace.getBitmap().getWidth();
            Bitmap bmTemp = NaviKingUtils.readBitmap(activity.getResources(), R.drawable.selector_left_end, bmOpt);
            // If the left-end selector bitmap is taller than a key, its height replaces one key
            // row. For example, a bitmap of 80 with KeyHeight 60 gives 80 + 240 = 320 and a table
            // of 200; a bitmap of 50 gives 300 and 180.
            hLayout = ((bmTemp.getHeight() > KeyHeight) ? (bmTemp.getHeight() + KeyHeight * 4) : (KeyHeight * 5));
            bmTemp.recycle();
            layoutWidth = wLayout;
            layoutHeight = hLayout - KeyHeight * 2;
        }
        LinearLayout lyHW = (LinearLayout) mViewGroup.findViewById(R.id.hand_writing_area);
        // The writing area fills the parent's width at the full hLayout height, while the table
        // uses layoutHeight, which is shorter in landscape.
        lyHW.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, hLayout ));
        mTableLayout.setLayoutParams(new LinearLayout.LayoutParams(wLayout, layoutHeight));

        // The mode-button table is looked up in the activity rather than in mViewGroup, with a
        // separate id per orientation.
        TableLayout tablelayout;
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            tablelayout = (TableLayout) activity.findViewById(R.id.group_input4_table);
        } else {
            tablelayout = (TableLayout) activity.findViewById(R.id.group_input4_table_l);
        }

        // Rows are added only to an empty table, so another HandWrite built on the same activity
        // does not stack a second row of buttons.
        if (tablelayout.getChildCount() == 0) {

            int KBTextSize = activity.getResources().getDimensionPixelSize(R.dimen.px_keyboard_zhu_size);
            int IMEWidth = imeN.getWidth();
            int IMEHeight = imeN.getHeight();
            AbsoluteLayout.LayoutParams all;
            LinearLayout ll = new LinearLayout(activity);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setGravity(Gravity.CENTER);

            // The space key's label is a single blank, so clicking it sends " " through onKeyDown,
            // which inserts it and refreshes the candidates.
            CompositeButton btn = new CompositeButton(activity);
            btn.setBackgroundNormal(bdSpace);
            btn.setLabelString(" ");
            btn.init(activity);

            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    CompositeButton btn = (CompositeButton) v;
                    HandWrite.this.onKeyDown(btn);
                }
            });
            ll.addView(btn);
            // In landscape the space key gets a row of its own, and the mode buttons start a fresh
            // row.
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                tablelayout.addView(ll);
                ll = new LinearLayout(activity);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                ll.setGravity(Gravity.CENTER);
            }
            all = new AbsoluteLayout.LayoutParams(
                IMEWidth, IMEHeight, 0, 0);

            // Each value becomes the button's view id and picks its label in makeNewBtn; the
            // fourth button alone uses imeH as its normal background.
            btn = makeNewBtn(2147418128, imeN, imeP, imeD, KBTextSize, mIMEClickListener,
                             IMEWidth, IMEHeight);
            ll.addView(btn);

            btn = makeNewBtn(2147418129, imeN, imeP, imeD, KBTextSize, mIMEClickListener,
                             IMEWidth, IMEHeight);
            ll.addView(btn);

            btn = makeNewBtn(2147418130, imeN, imeP, imeD, KBTextSize, mIMEClickListener,
                             IMEWidth, IMEHeight);
            ll.addView(btn);

            btn = makeNewBtn(2147418131, imeH, imeP, imeD, KBTextSize, mIMEClickListener,
                             IMEWidth, IMEHeight);
            ll.addView(btn);
            if (mOrientation != Configuration.ORIENTATION_PORTRAIT) {
                int wPixel = NaviKingUtils.Screen.GetViewSize().x;
                // Centers twelve key widths in landscape by padding the right edge by half the
                // spare width, e.g. screen 800 and KeyWidth 60 give (800 - 720) >> 1 = 40.
                int nRight = (wPixel - KeyWidth * 12) >> 1;
                lyHW.setPadding(0, 0, nRight, 0);
            }
            tablelayout.addView(ll);

        }

    }

    
    /**
     * Receives the strings recognized from the finger strokes and shows them as candidates.
     */
    private FingerPaint.FingerPaintListener mFingerPaintListener = new FingerPaint.FingerPaintListener() {

        @Override
        public void OnInputDone(String[] result) {

            setWordCandidate(result);
        }
    };

    /**
     * Rebuilds the candidate grid from scratch: portrait uses 6 rows by 2 columns and landscape 3
     * by 4, so at most 12 cells appear. Null input leaves the grid empty but still records null as
     * the saved list.
     */
    private void setWordCandidate(String[] guessResult) {

        mSuggestLists = guessResult;
        Log.i(TAG, "setWordCandidate:" + (guessResult == null ? "null" : guessResult.length));
        if (mTableLayout != null) {

            mTableLayout.setStretchAllColumns(true);
            mTableLayout.removeAllViews();

            // 橫 縱 尺寸設定
            int nRows, nColumns;
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                nRows = 6;
                nColumns = 2;
            } else {
                nRows = 3;
                nColumns = 4;
            }
            List<ViewGroup> subViews = new ArrayList<ViewGroup>();
            // The index starts at 1, so guessResult[0] is skipped; this suits arrays from
            // split(""), whose first element may be empty.
            int count = 1;
            // Integer division, e.g. layoutWidth 481 in two columns gives cells 240 wide.
            int KeyWidth = layoutWidth / nColumns;
            int KeyHeight = layoutHeight / nRows;

            CompositeButton Btn;
            for (int nRow = 0; nRow < nRows; nRow++) {
                TableRow tableRow = new TableRow(NaviKing.getInstance());
                for (int nColumn = 0; nColumn < nColumns; nColumn++) {

                    // For five strings in portrait, indices 1 and 2 fill row 0 and 3 and 4 fill
                    // row 1. From row 2 on, count is already at least 5 and no cells are made.
                    if ( guessResult != null && count < guessResult.length ) {
                        Btn = new CompositeButton(NaviKing.getInstance());

                        Btn.setLabelString(guessResult[count]);
                        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                            Btn.setLabelSize(mTableRowSize);
                        } else {
                            Btn.setLabelSize(mTableRowSize_l);
                        }
                        Btn.setLabelOffsetX(0);
                        Btn.setLabelOffsetY(0);
                        Btn.setLabelColorNormal(selectedWrodColor);
                        Btn.setLabelColorHighlite(selectedWrodColor);
                        Btn.setLabelCenter(true);
                        Btn.setLabelMaxWidth(KeyWidth);
                        Btn.init(NaviKing.getInstance());
                        Btn.setClickable(true);

                        TextView tv = Btn.getLabel();
                        tv.setGravity(Gravity.CENTER);
                        AbsoluteLayout.LayoutParams all = new AbsoluteLayout.LayoutParams(
                            KeyWidth, KeyHeight, 0, 0);
                        tv.setLayoutParams(all);
                        tableRow.addView(Btn);
                    }
                    count += 1;
                }
                // Rows with no cells are not added, so the grid is only as tall as the candidates
                // need.
                if (tableRow.getChildCount() > 0) {
                    subViews.add(tableRow);
                    mTableLayout.addView(tableRow, new TableLayout.LayoutParams(
                                             TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT));
                }
            }
            ((KeyboardGroup) mViewGroup).setSubViews(subViews);
        }
    }

    /**
     * Removes only the candidate views; mSuggestLists and the sub-views given to the KeyboardGroup
     * stay as they were.
     */
    public void clearWordList() {
        Log.i(TAG, "clearWordList");
        if (mTableLayout != null) {
            mTableLayout.removeAllViews();
        }
    }

    public TableLayout getTableLayout() {

        return mTableLayout;
    }

    protected View.OnClickListener onKeySelected = new View.OnClickListener() {

        public void onClick(View v) {

        }
    };

    /**
     * Inserts the pressed label at the cursor, then uses the whole resulting text to look up
     * related names and show their characters as the next candidates.
     */
    protected void onKeyDown(CompositeButton btn) {
    	Log.i(TAG, "onKeyDown");
        String strInster = (String)(btn.getLabelString());
        // Inserting first means the lookup below sees the text including the new character.
        insertToEditText(strInster);
        CharSequence str = btn.getLabelString();
        
        String strFront = mEditText.getText().toString();
        String strsug = "";
        String strRelated = "";
        StringBuilder sbRelated = new StringBuilder();
        int findNamesCount = -1;
        if (str.toString() != null) {
            if (mPhonRelatedType == RELATED_BY_ROAD) {
                KwnEngine.roadClearSuggestions();
                // The engine is used as clear, find, then read results 0 to count-1. A count of 0
                // or less skips the loop and leaves the builder empty.
                findNamesCount = KwnEngine.roadFindSuggestions(strFront, true, UIKeyboardInput.m_nCityTown, 14, 0);
                for (int i = 0; i < findNamesCount; i++) {
                    strsug = KwnEngine.roadGetNthSuggestion(i);
                    sbRelated.append(strsug);
                }
            } else {
                KwnEngine.poiClearSuggestions();
                findNamesCount = KwnEngine.poiFindSuggestions(strFront, false, true, UIKeyboardInput.m_nCityTown, "", 0, 0, 0, 14, 0);
                for (int i = 0; i < findNamesCount; i++) {
                    strsug = KwnEngine.poiGetNthSuggestion(i);
                    sbRelated.append(strsug);
                }
            }
        }

        strRelated = sbRelated.toString();
        if (strRelated != null) {
            strRelated = strRelated.replace(" ", "");
            Log.i(TAG, "setWordCandidate - onKeyDown");
            // Spaces are removed and the joined names are split into one entry per character. An
            // empty result splits to a single empty string, which the grid skips, so it shows
            // nothing.
            setWordCandidate(strRelated.split(""));
        } else {
            clearWordList();
        }

        // Only the minimum length is checked here before enabling the confirm button.
        if (mEditText.length() >= mInputConditionMin) {
            mBtnConfirm.setDisabled(false);
        }
    }

    /**
     * The base class deletes a character and updates the confirm button; the candidates are then
     * rebuilt from the remaining text, or cleared if none is left.
     */
    public void onBackspaceKey() {
    	Log.i(TAG, "onBackspaceKey");
        super.onBackspaceKey();
 		if (mEditText.getText().length() > 0) {	
 			   String strsug = "";
 	        String strRelated = "";
 	        StringBuilder sbRelated = new StringBuilder();
 	        int findNamesCount = -1;
 	        if (mEditText.getText().toString() != null) {
 	            if (mPhonRelatedType == RELATED_BY_ROAD) {
 	                KwnEngine.roadClearSuggestions();
 	                findNamesCount = KwnEngine.roadFindSuggestions(mEditText.getText().toString(), true, UIKeyboardInput.m_nCityTown, 14, 0);
 	                for (int i = 0; i < findNamesCount; i++) {
 	                    strsug = KwnEngine.roadGetNthSuggestion(i);
 	                    sbRelated.append(strsug);
 	                }
 	            } else {
 	                KwnEngine.poiClearSuggestions();
 	                findNamesCount = KwnEngine.poiFindSuggestions(mEditText.getText().toString(), false, true, UIKeyboardInput.m_nCityTown, "", 0, 0, 0, 14, 0);
 	                for (int i = 0; i < findNamesCount; i++) {
 	                    strsug = KwnEngine.poiGetNthSuggestion(i);
 	                    sbRelated.append(strsug);
 	                }
 	            }
 	        }
 	        strRelated = sbRelated.toString();
 	        if (strRelated != null) {
 	            // Same space stripping and per-character split as in onKeyDown.
 	            setWordCandidate(strRelated.replace(" ", "").split(""));
 	        } else {
 	            clearWordList();
 	        }
 		} else {
            clearWordList();
        }   
    }
       
    public String[] getSuggestLists() {
    	Log.i(TAG, "getSuggestLists");
    	return mSuggestLists;
    }
    
    /**
     * Passing back the array from getSuggestLists rebuilds the same grid, because element 0 was
     * kept and is skipped again.
     */
    public void restoreSuggestLists(String[] suggestLists) {
    	Log.i(TAG, "restoreSuggestLists");
    	setWordCandidate(suggestLists);
    }
}
