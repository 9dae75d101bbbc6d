/*
 * Builds an on-screen English keyboard from label arrays chosen by screen orientation, laying the
 * keys out as rows of CompositeButtons inside a table. Shift and CAP are toggle keys, and each
 * calls setCapMode to swap the labels between the lowercase and uppercase arrays. Shift is
 * released after one character is typed, while CAP stays on until it is pressed again. The
 * constructor fills KeySubViews, and setCapMode later walks it in the same order, so both depend
 * on the two label arrays lining up index for index.
 */
package com.tortafen.ui.keyboard;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.ui.newBitmapOption;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.KeyboardGroup;

import java.util.ArrayList;
import java.util.List;

public class EnglishInput extends InputMethod
{
	private View.OnClickListener mIMEClickListener;
	private boolean isCapMode = false;
	/**
	 * Four drawables are made from two bitmaps so that the shift and CAP buttons each get their
	 * own drawable objects for the normal and highlighted looks.
	 */
	private BitmapDrawable m_bdFnSN, m_bdFnSH, m_bdFnCN, m_bdFnCH;

	private int normalColor;
	private int hightLightColor;
	private int disableColor;
	
	public EnglishInput(Activity activity, ViewGroup viewGroup,
			EditText editText, View.OnClickListener imeClickListener,
			BitmapDrawable bdNormal, BitmapDrawable bdPressed,
			BitmapDrawable bdDisable,BitmapDrawable bdSpace,
			Bitmap imeN, Bitmap imeH, Bitmap imeP, Bitmap imeD, Bitmap bdFnN, Bitmap bdFnH) {
		super(activity, viewGroup, editText);
		mIMEClickListener = imeClickListener;
		m_bdFnSN = new BitmapDrawable(bdFnN);
		m_bdFnSH = new BitmapDrawable(bdFnH);
		m_bdFnCN = new BitmapDrawable(bdFnN);
		m_bdFnCH = new BitmapDrawable(bdFnH);
		// Density is adjusted only when the SDK level is 4 or higher.
		if(NaviKing.SDKVersion >= 4 ) {
			newBitmapOption.SetBitmapDrawableDensity(m_bdFnSN);
			newBitmapOption.SetBitmapDrawableDensity(m_bdFnSH);
			newBitmapOption.SetBitmapDrawableDensity(m_bdFnCN);
			newBitmapOption.SetBitmapDrawableDensity(m_bdFnCH);
		}
		normalColor = activity.getResources().getColor(R.color.keyboard_normal_color);
		hightLightColor = activity.getResources().getColor(R.color.keyboard_hightLight_color);
		disableColor = activity.getResources().getColor(R.color.keyboard_disable_color);
		
		int cols = 0, rows = 0;
		if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			keysLowerCase = activity.getResources().getStringArray(
					R.array.keyboard_alphabet);
			keysUpperCase = activity.getResources().getStringArray(
					R.array.keyboard_alphabet_cap);
			cols = 10;
		} else {
			keysLowerCase = activity.getResources().getStringArray(
					R.array.keyboard_alphabet_l);
			keysUpperCase = activity.getResources().getStringArray(
					R.array.keyboard_alphabet_cap_l);
			cols = 12;
		}
		TableLayout tablelayout = (TableLayout) activity
				.findViewById(R.id.group_input3_table);
		int checkIndex = 0;

		// This rounds up (keys + 4) / cols. For example, 36 portrait keys give (36 + 4 + 9) / 10 =
		// 4 rows.
		rows = (keysLowerCase.length + 4 + (cols - 1)) / cols;
		Bitmap bmKB = bdNormal.getBitmap();
		int KeyWidth = bmKB.getWidth();
		int KeyHeight = bmKB.getHeight();
		
		int IMEWidth = imeN.getWidth();
		int IMEHeight = imeN.getHeight();
		
		bmKB = m_bdFnSN.getBitmap();
		int FnWidth = bmKB.getWidth();
		int FnHeight = bmKB.getHeight();
		
		final int KBTextSize = activity.getResources().getDimensionPixelSize(R.dimen.px_keyboard_eng_size);

		KeySubViews = new ArrayList<ViewGroup>();
		AbsoluteLayout.LayoutParams
			all = new AbsoluteLayout.LayoutParams( KeyWidth, KeyHeight, 0, 0);
		AbsoluteLayout.LayoutParams
			all_cap_shift = new AbsoluteLayout.LayoutParams( FnWidth, FnHeight, 0, 0);
		for (int ir = 0; ir < rows; ir++) {
			LinearLayout ll = new LinearLayout(activity);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ll.setGravity(Gravity.CENTER);

			// Both ic and checkIndex advance for each key. A wide key also bumps ic inside the
			// body, which takes up a column without using a label, so a portrait row that contains
			// shift holds 9 buttons across its 10 columns.
			for (int ic = 0; ic < cols && checkIndex < keysLowerCase.length; ic++, checkIndex++) {
				CompositeButton btn = null;
				String key =keysLowerCase[checkIndex];
				if (key.compareTo("shift") == 0) {
					btn = new CompositeButton(activity);
					btn.setBackgroundNormal(m_bdFnSN);
					btn.setBackgroundHighlite(m_bdFnSH);
					btn.setLabelString(keysLowerCase[checkIndex]);
					btn.setOnClickListener(onKeySelected);
					btn.setLabelSize(KBTextSize);
					btn.setClickable(true);
					btn.setLabelColorNormal(normalColor);
					btn.setLabelColorHighlite(hightLightColor);
					mBtnShift = new ShiftButton(btn); 
					// This listener replaces the onKeySelected listener set above. Clicking shift
					// first releases CAP, which restores lowercase, and then toggles shift.
					mBtnShift.getButton().setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							mBtnCap.setSelected(false);
							mBtnShift.toggle();
						}
					});
					
					// shift key takes two columns
					ic++;
					btn.init(activity);
					btn.getLabel().setLayoutParams(all_cap_shift);
					btn.getLabel().setGravity(Gravity.CENTER);
				}
				else if (keysLowerCase[checkIndex].compareTo("CAP") == 0) {
					btn = new CompositeButton(activity);
					btn.setBackgroundNormal(m_bdFnCN);
					btn.setBackgroundHighlite(m_bdFnCH);
					btn.setLabelString(keysLowerCase[checkIndex]);
					btn.setOnClickListener(onKeySelected);
					btn.setLabelSize(KBTextSize);
					btn.setClickable(true);
					btn.setLabelColorNormal(normalColor);
					btn.setLabelColorHighlite(hightLightColor);
					mBtnCap = new CapButton(btn);
					// This mirrors the shift listener. It releases shift before toggling CAP so
					// the two are never selected together.
					mBtnCap.getButton().setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							mBtnShift.setSelected(false);
							mBtnCap.toggle();
						}
					});
					ic++;
					btn.init(activity);
					btn.getLabel().setLayoutParams(all_cap_shift);
					btn.getLabel().setGravity(Gravity.CENTER);
				}
				else if (key.compareTo("SP") == 0 ) {
					btn = new CompositeButton(activity);
					btn.setBackgroundNormal(bdSpace);
					// Space fills two columns only in landscape. Its label is hidden, so only the
					// space background shows.
					if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) ic++;
					btn.setLabelString(" ");
					btn.init(activity);
					btn.getLabel().setVisibility(View.INVISIBLE);
				} 
				else if ( key.compareTo("QP") == 0 ) btn = makeNewBtn(2147418128, imeN, imeP, imeD, KBTextSize, mIMEClickListener, IMEWidth, IMEHeight);
				else if ( key.compareTo("ZY") == 0 ) btn = makeNewBtn(2147418129, imeN, imeP, imeD, KBTextSize, mIMEClickListener, IMEWidth, IMEHeight);
				else if ( key.compareTo("EN") == 0 ) btn = makeNewBtn(2147418130, imeH, imeP, imeD, KBTextSize, mIMEClickListener, IMEWidth, IMEHeight);
				else if ( key.compareTo("HW") == 0 ) btn = makeNewBtn(2147418131, imeN, imeP, imeD, KBTextSize, mIMEClickListener, IMEWidth, IMEHeight);
				
				// Any label that matches none of the special names above becomes an ordinary
				// character key, built in the else branch.
				if(btn != null) ll.addView(btn);
				else {
					CompositeButton btnEng = new CompositeButton(
							activity);
					btnEng.setBackgroundNormal(bdNormal);
					btnEng.setBackgroundHighlite(bdPressed);
					btnEng.setBackgroundDisableDrawable(bdDisable);
					btnEng.setLabelString(keysLowerCase[checkIndex]);
					btnEng.setLabelSize(KBTextSize);
					btnEng.setLabelColorNormal(normalColor);
					btnEng.setLabelColorHighlite(hightLightColor);
					btnEng.init(activity);
					btnEng.getLabel().setGravity(Gravity.CENTER);
					btnEng.getLabel().setLayoutParams(all);
					btnEng.setOnClickListener(onKeySelected);
					btnEng.setClickable(true);
					ll.addView(btnEng);
				}
			}

			tablelayout.addView(ll);
			KeySubViews.add(ll);
		}
		((KeyboardGroup)mViewGroup).setSubViews(KeySubViews);
		
		// In landscape, if the left-end selector image is taller than a key, the container is
		// padded at the top by the difference. For example, a 60 px image over 48 px keys gives 12
		// px of padding. The bitmap is only measured, and is recycled right after.
		if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			BitmapFactory.Options bmOpt;

			if (NaviKing.SDKVersion >= 4)
				bmOpt = newBitmapOption.getDecodeBitmapOption();
			else
				bmOpt = new BitmapFactory.Options();

			Bitmap bmTemp = NaviKingUtils.readBitmap(activity.getResources(),
					R.drawable.selector_left_end, bmOpt);
			if(bmTemp.getHeight() > KeyHeight)
			{
				int nTop = bmTemp.getHeight() - KeyHeight;
				viewGroup.setPadding(0, nTop, 0, 0);
			}
			bmTemp.recycle();
		}
	}

	/**
	 * The shift and CAP branches repeat what their click listeners do. Any other button inserts
	 * its current label, which is uppercase while shift or CAP is on, and a selected shift is then
	 * cleared so it applies to one character only.
	 */
	@Override
	protected void onKeyDown(CompositeButton btn) {
		if (btn == mBtnShift.getButton()) {
			mBtnCap.setSelected(false);
			mBtnShift.toggle();
		}
		else if(btn ==mBtnCap.getButton()) {
			mBtnShift.setSelected(false);
			mBtnCap.toggle();
		}
		else {
			String strInsert = (String) btn.getLabelString();
			
			insertToEditText(strInsert);
			
			if(mBtnShift.isSelected()) mBtnShift.setSelected(false);
		}
		// Confirm is re-enabled once the text reaches mInputConditionMin characters. This happens
		// after every key, including shift and CAP.
		if(mEditText.length()>=mInputConditionMin)
			mBtnConfirm.setDisabled(false);
	}

	/**
	 * These are the row layouts in build order. setCapMode relies on this order to pair each
	 * button with its label index.
	 */
	private List<ViewGroup> KeySubViews;

	/**
	 * Tracks the selected state of the shift key and shows it by swapping between the highlighted
	 * and normal shift backgrounds.
	 */
	private class ShiftButton {

		public ShiftButton(CompositeButton button) {
			mButton = button;
		}

		protected CompositeButton mButton;
		protected boolean isSelected = false;

		public boolean isSelected() {
			return isSelected;
		}

		public CompositeButton getButton() {
			return mButton;
		}

		public void setSelected(boolean isSelected) {
			// Only a real change takes effect. Setting the same state again does nothing and does
			// not relabel the keys.
			if (this.isSelected != isSelected) {
				this.isSelected = isSelected;

				if (isSelected)
					mButton.setBackgroundNormal(m_bdFnSH);
				else
					mButton.setBackgroundNormal(m_bdFnSN);

				setCapMode(isSelected);
			}
		}

		public void toggle() {
			setSelected(!isSelected);
		}
	}

	/**
	 * Behaves like shift but uses the CAP backgrounds. The difference in behaviour, staying on,
	 * comes from onKeyDown releasing only shift after a character.
	 */
	private class CapButton extends ShiftButton {

		public CapButton(CompositeButton button) {
			super(button);
		}

		@Override
		public void setSelected(boolean isSelected) {

			if(this.isSelected != isSelected) {
				this.isSelected = isSelected;
				if (isSelected)
					mButton.setBackgroundNormal(m_bdFnCH);
				else
					mButton.setBackgroundNormal(m_bdFnCN);

				setCapMode(isSelected);
			}
		}

	}
	
	private ShiftButton mBtnShift;
	private CapButton mBtnCap;
	/**
	 * Parallel arrays: the entry at each index is the lowercase and uppercase label of the same
	 * key, in the order the keys were built.
	 */
	String[] keysLowerCase, keysUpperCase;

	/**
	 * Relabels the keys by walking every row's children in build order. Buttons with a null label
	 * are skipped without advancing the index, and buttons with longer labels such as shift keep
	 * their text but still advance it.
	 */
	private void setCapMode(boolean bCapMode) {
		isCapMode = bCapMode;
		String[] keys;
		if (isCapMode) {
			keys = keysUpperCase;
		} else {
			keys = keysLowerCase;
		}

		// only single-character labels are swapped; every labelled button advances the index
		int checkIndex = 0;
		for (final ViewGroup mSubView : KeySubViews) {
			// The walk stops early if the chosen array runs out of labels before the children do.
			for (int iChild=0; iChild<mSubView.getChildCount() && checkIndex < keys.length; iChild++) {
				View btn = mSubView.getChildAt(iChild);
				if (btn instanceof CompositeButton) {
					CompositeButton keyBtn = (CompositeButton) btn;
					CharSequence label = keyBtn.getLabelString();
					if(label == null)
						continue;
					if(label.length() ==1)
						keyBtn.setLabelString(keys[checkIndex]);
					checkIndex++;
				}
			}
		}
	}
}
