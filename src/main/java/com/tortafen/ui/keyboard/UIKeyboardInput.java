/*
 * Screen controller for an in-app keyboard with five input methods: numeric, quick spell, zhuyin,
 * English and handwriting. Each method is an InputMethod object tied to its own key group view.
 * init sizes key bitmaps from the screen size and orientation, builds four of the input methods
 * and wires the buttons. onEnter creates the handwriting method, then replays the stored settings
 * (input condition, supported modes, active mode, disabled keys, input type, quick-spell type) in
 * a fixed order, and restores the state that rotate saved. setActiveGroupId is the only place that
 * assigns mActiveInput. Confirm hands the edit text to KeyboardInputListener. The area button
 * opens a city/town selector whose item clicks update the static m_nCityTown and the quick-spell
 * parameters.
 */
package com.tortafen.ui.keyboard;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.jni.KwnEngine;
import com.tortafen.velvalia.jni.HZRecogJniLib;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.info.UIAddrSelectCityTown;
import com.tortafen.ui.newBitmapOption;
import com.tortafen.utility.CityTownManager;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.ImageComposition;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.KeyboardGroup;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.SuggestionBox;
import com.tortafen.widget.WordSelector;

/**
 * Most public setters only store a value that onEnter applies later, so settings made before the
 * screen is entered take effect on entry. setInputType, setBtnReturn and setSupportedInputs also
 * act at once on the views.
 */
public class UIKeyboardInput extends UIControl {
	/* Constant */
	public static final String TAG = "UIKeyboardInput";
	/**
	 * Static, so one code is shared by every instance. It is reloaded from SettingsManager in init
	 * and onEnter and written back when the area selector picks an item. Code 0 means no area
	 * chosen; otherwise code/100 and code%100 are read as two parts, for example 1203 splits into
	 * 12 and 3.
	 */
	public static int m_nCityTown = 0;

	/**
	 * onEnter hands ROAD to the input methods only when quick spell is in supportedInputMode and
	 * quickSpellType is ROAD; every other case gets POI.
	 */
	public static final int QP_TYPE_ROAD = 0;
	public static final int QP_TYPE_POI = 1;

	/**
	 * Bit flags that are ORed into supportedInputMode and tested with &. QUICK_NUM is zero, so it
	 * cannot be tested as a bit and setSupportedInputs has no check for it. For example,
	 * QUICK_SPELL|ENGLISH = 5 enables the QP and EN buttons and disables ZY and HW.
	 */
	public static final int INPUT_MODE_QUICK_NUM = 0x00000000;
	public static final int INPUT_MODE_QUICK_SPELL = 0x00000001;
	public static final int INPUT_MODE_ZHUYIN = 0x00000002;
	public static final int INPUT_MODE_ENGLISH = 0x00000004;
	public static final int INPUT_MODE_HAND_WRITE = 0x00000008;
	public static final int INPUT_MODE_ALL = 0x0000ffff;

	/**
	 * View ids of the mode-switch buttons. They are looked up inside each KeyboardGroup with
	 * findViewById and dispatched on in onInputModeBtnClickListener.
	 */
	public static final int BTN_QPINPUT = 0x7FFF0010;
	public static final int BTN_ZYINPUT = 0x7FFF0011;
	public static final int BTN_ENINPUT = 0x7FFF0012;
	public static final int BTN_HWINPUT = 0x7FFF0013;


	public static final String SHIFT_STRING = "shift";
	public static final String QP_STRING = "QP";
	public static final String HW_STRING = "HW";
	public static final String ZY_STRING = "ZY";
	public static final String EN_STRING = "EN";
	public static final String SPACE_STRING = "SP";
	public static final String CAP_STRING = "CAP";

	/**
	 * Static mirror of mActiveInputType, refreshed at the end of every setActiveGroupId call.
	 */
	public static int mInputTypeForPOIAgain; // for POI使用

	/* UI Controls */
	private ViewGroup mGroupInput0;		// numeric keys
	private KeyboardGroup mGroupInput1;	// quick spell
	private KeyboardGroup mGroupInput2;	// zhuying
	private KeyboardGroup mGroupInput3;	// english keyboard
	private KeyboardGroup mGroupInput4;	// hand write

	/**
	 * Four of these are built in init. mHandWrite is built in onEnter only when it is null, and
	 * onExit sets it back to null.
	 */
	private InputMethod mNumericInput = null;
	private InputMethod mQuickSpell = null;
	private InputMethod mZhuyinInput = null;
	private InputMethod mEnglishInput = null;
	private InputMethod mHandWrite = null;
	/**
	 * Input method that receives backspace presses.
	 */
	private InputMethod mActiveInput = null;

	private EditText mEditText;
	private TextView mInputBuffer;
	private CompositeButton mBtnBack;
	private CompositeButton mBtnHome;
	private CompositeButton mBtnReturn;
	private CompositeButton mBtnConfirm;
	private CompositeButton mBtnBackspace;
	private TextView mTitleText;
	private CompositeButton mBtnArea;

	/* Runtime variables */
	private int activeGroupId = -1;
	/**
	 * Raw value last passed to setInputType. Codes 1, 2, 3, 4 and 128 have special handling there.
	 */
	private int mInputType;
	/**
	 * Stored by setInputCondition and pushed to every input method by InitInputCondition during
	 * onEnter.
	 */
	private int mInputConditionMin, mInputConditionMax;
	private int supportedInputMode;
	private int mActiveInputType;
	private boolean isHomeKeyDisabled = false;
	private boolean bSaveKeyboardInputMode = false;

	private KeyboardInputListener keyboardInputListener;
	private View.OnClickListener onReturnListener = null;

	/* Rotate preserved variables */
	private String mBackupInputBuffer;
	/**
	 * Filled by rotate and read back in onEnter when bRotate is set.
	 */
	private String mBackTitleString;
	private String mBackupEditedText;
	CharSequence[] mBackupWordLists;
	private String mBackupQPText;
	private boolean mBackSuggestList;
	private String[] mBackHandWriteSuggestLists;

	/**
	 * Kept as a field because onEnter passes it to HandWrite long after init has returned.
	 */
	private BitmapDrawable drawSPEN;


	/**
	 * Regenerated on each init from the current screen size and orientation; the previous set is
	 * recycled first.
	 */
	private Bitmap bmKBNormal, bmKBPressed, bmKBDisable;
	private Bitmap bmKBSpaceJE, bmKBSpaceJEDisable;
	private Bitmap bmKBSpaceEN, bmKBSpaceENDisable;
	private Bitmap bmKBIMENormal, bmKBIMENow, bmKBIMEPressed, bmKBIMEDisable;
	private Bitmap bmBarBG, bmFnNormal, bmFnPressed;

	@Override
	protected void init() {
		mBtnReturn = (CompositeButton)view.findViewById(R.id.info_btn_cancel);
		mBtnBack = (CompositeButton)view.findViewById(R.id.info_btn_back);
		mBtnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		mBtnConfirm = (CompositeButton)view.findViewById(R.id.info_btn_confirm);
		mBtnBackspace = (CompositeButton)view.findViewById(R.id.info_btn_backspace);
		mEditText = (EditText)view.findViewById(R.id.keyboard_edittext);
		mTitleText = (TextView)view.findViewById(R.id.keyboard_input_title);
		mBtnArea = (CompositeButton)view.findViewById(R.id.info_btn_area);

		ViewGroup editboxgroup = (ViewGroup)activity.findViewById(R.id.group_edit_text);
		BitmapDrawable bmDraw = null;

		// Recycle the old bitmaps before replacing them, so a repeated init releases the previous
		// set.
		if (bmBarBG != null) {
			bmBarBG.recycle();
			bmBarBG = null;
		}
		// All of these are assigned together further down, so one null check stands for the whole
		// group.
		if (bmKBPressed != null)
		{
			bmKBNormal.recycle();
			bmKBPressed.recycle();
			bmKBDisable.recycle();
			bmKBSpaceJE.recycle();
			bmKBSpaceJEDisable.recycle();
			bmKBSpaceEN.recycle();
			bmKBSpaceENDisable.recycle();
			bmKBIMENormal.recycle();
			bmKBIMENow.recycle();
			bmKBIMEPressed.recycle();
			bmKBIMEDisable.recycle();
			bmFnNormal.recycle();
			bmFnPressed.recycle();
		}
		Point screenSize = NaviKingUtils.Screen.GetViewSize();
		int Width = screenSize.x;
		int Height = screenSize.y;
		BitmapFactory.Options bmOpt;
		// Decoding options depend on the platform SDK level; the same check guards the density
		// fix-ups below.
		if (NaviKing.SDKVersion >= 4) {
			bmOpt = newBitmapOption.getDecodeBitmapOption();
		} else {
			bmOpt = new BitmapFactory.Options();
		}

		if (editboxgroup != null) {
			// Bar background stretched to the full view width from left-end, middle and right-end
			// images. Its height feeds the keyboard sizing and NumericInput, and its width sizes
			// the suggestion buttons.
			bmBarBG = ImageComposition.CombineImage(R.drawable.selector_left_end, R.drawable.selector_arrow_bg, R.drawable.selector_right_end, Width);
			bmDraw = new BitmapDrawable(bmBarBG);
			if (NaviKing.SDKVersion >= 4){
				newBitmapOption.SetBitmapDrawableDensity(bmDraw);
			}
			editboxgroup.setBackgroundDrawable(bmDraw);
		}
		BitmapDrawable bmDrawMain = (BitmapDrawable)activity.getResources().getDrawable(R.drawable.bottom_tile);
		int HH = activity.getResources().getDimensionPixelSize(R.dimen.header_layout_height);
		int BH = bmDrawMain.getMinimumHeight();
		// Height left for the keys after the header, the bottom tile and two bars. Example: 800 -
		// 60 - 80 - 2*50 = 560.
		int KBTotalHeight = Height - HH - BH - (2 * bmBarBG.getHeight());

		int keyWidth, keyHeight;
		int spaceWidthJE, spaceWidthEN;
		int FnWidth, IMEWidth;

		int Orientation = NaviKing.getOrientation();
		// Portrait uses 10 key columns and 5 rows. With Width 480, keyWidth is 48, the JE space is
		// 144, the EN space 192, IME 72 and Fn 96. keyHeight is 560/5 = 112; because the bar
		// height of 50 is below that, keyHeight becomes (800-60-80-50)/6 = 101.
		if (Orientation == Configuration.ORIENTATION_PORTRAIT){ // port
			keyWidth = Width / 10;
			spaceWidthJE = 3 * keyWidth;
			spaceWidthEN = 4 * keyWidth;
			keyHeight = KBTotalHeight / 5;
			IMEWidth = (keyWidth * 6) / 4;
			if (bmBarBG.getHeight() < keyHeight) {
				keyHeight = (Height - HH - BH - bmBarBG.getHeight()) / 6;
			}
			FnWidth = 2 * keyWidth;
		} else {
			// Landscape uses 12 columns and 4 rows. With Width 800, keyWidth is 66, the JE space
			// 132, and the EN space is (330/4)*4 = 328, since the integer division happens before
			// the multiply. IME is 82 and Fn is 231.
			keyWidth = Width / 12;
			spaceWidthJE = 2 * keyWidth;
			spaceWidthEN = (keyWidth * 5)/4 * 4;
			keyHeight = KBTotalHeight / 4;
			IMEWidth = (keyWidth * 5) / 4;
			if (bmBarBG.getHeight() < keyHeight) {
				keyHeight = (Height - HH - BH - bmBarBG.getHeight()) / 5;
			}
			FnWidth = (7 * keyWidth) / 2;
		}

		// Each key image is tiled to its computed size; normal, pressed and disabled states get
		// separate bitmaps.
		bmKBNormal = ImageComposition.TileMatrixImage(R.drawable.sip_button_normal_off, keyWidth, keyHeight);
		bmKBPressed = ImageComposition.TileMatrixImage(R.drawable.sip_button_normal_on, keyWidth, keyHeight);
		bmKBDisable = ImageComposition.TileMatrixImage(R.drawable.sip_button_normal_disable, keyWidth, keyHeight);
		bmKBSpaceJE = ImageComposition.TileMatrixImage(R.drawable.sip_button_normal_off, spaceWidthJE, keyHeight);
		bmKBSpaceJEDisable = ImageComposition.TileMatrixImage(R.drawable.sip_button_normal_on, spaceWidthJE, keyHeight);
		bmKBSpaceEN = ImageComposition.TileMatrixImage(R.drawable.sip_button_normal_off, spaceWidthEN, keyHeight);
		bmKBSpaceENDisable = ImageComposition.TileMatrixImage(R.drawable.sip_button_normal_on, spaceWidthEN, keyHeight);
		bmKBIMENormal = ImageComposition.TileMatrixImage(R.drawable.sip_button_switch_off, IMEWidth, keyHeight);
		bmKBIMENow = ImageComposition.TileMatrixImage(R.drawable.sip_button_switch_now, IMEWidth, keyHeight);
		bmKBIMEPressed = ImageComposition.TileMatrixImage(R.drawable.sip_button_switch_on, IMEWidth, keyHeight);
		bmKBIMEDisable = ImageComposition.TileMatrixImage(R.drawable.sip_button_switch_disable, IMEWidth, keyHeight);
		bmFnNormal =  ImageComposition.TileMatrixImage(R.drawable.sip_button_dark_off, FnWidth, keyHeight);
		bmFnPressed = ImageComposition.TileMatrixImage(R.drawable.sip_button_dark_on, FnWidth, keyHeight);


		// These drawables are shared by several input methods, so they are built once here.
		BitmapDrawable drawKBNormal = new BitmapDrawable(bmKBNormal);
		BitmapDrawable drawKBPressed = new BitmapDrawable(bmKBPressed);
		BitmapDrawable drawKBDisable = new BitmapDrawable(bmKBDisable);
		BitmapDrawable drawSPJE = new BitmapDrawable(bmKBSpaceJE);
		drawSPEN = new BitmapDrawable(bmKBSpaceEN);

		if (NaviKing.SDKVersion >= 4) {
			newBitmapOption.SetBitmapDrawableDensity(drawKBNormal);
			newBitmapOption.SetBitmapDrawableDensity(drawKBPressed);
			newBitmapOption.SetBitmapDrawableDensity(drawKBDisable);
			newBitmapOption.SetBitmapDrawableDensity(drawSPJE);
			newBitmapOption.SetBitmapDrawableDensity(drawSPEN);
		}

		mBtnHome.setOnClickListener(onBtnHome);
		mBtnConfirm.setOnClickListener(onBtnConfirm);
		mBtnBackspace.setOnClickListener(onBtnBackspace);
		mBtnBackspace.setOnLongClickListener(onLongPressBtnBackspace);
		mbEnableConfirmToPrevious = true;

		// TYPE_NULL stops the platform soft keyboard from being requested; text reaches the field
		// only through the on-screen key groups.
		mEditText.setInputType(InputType.TYPE_NULL);
		mEditText.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The menu key is consumed here.
				if (KeyEvent.KEYCODE_MENU == keyCode) {
					return true;
				}
				return false;
			}
		});

		m_nCityTown = SettingsManager.getLastSearchCityTownCode();
		TextView tv = mBtnArea.getLabel();
		if (tv != null) {
			tv.setGravity(Gravity.CENTER);
			tv.setSingleLine(false);
            // The label is sized to the area button's off image. The bitmap is decoded only for
            // its dimensions and recycled right after.
            Bitmap bmTemp = NaviKingUtils.readBitmap(activity.getResources(), R.drawable.sip_area_off, bmOpt);
            AbsoluteLayout.LayoutParams all = new AbsoluteLayout.LayoutParams(bmTemp.getWidth(), bmTemp.getHeight(), 0, 0);
            tv.setLayoutParams(all);
            bmTemp.recycle();
		}
		// Opens the selector at level 1 with this class's item listener. setPrevious lets the
		// selector return to this layout.
		mBtnArea.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ctrlSelCityTown.setPrevious(R.layout.keyboard_input);
				ctrlSelCityTown.needRefresh();
                ctrlSelCityTown.setActiveGroupId(1);
				ctrlSelCityTown.SetItemClickListener(onItemClickLisenter);
				SceneManager.setUIView(R.layout.info_addr_select_city_town);
			}
		});

		// Below are keyboard input groups
		mInputBuffer = (TextView)view.findViewById(R.id.info_label_input);

		mGroupInput0 = (ViewGroup)view.findViewById(R.id.group_input0);
		// NumericInput receives the header, bottom and bar heights to size itself.
		mNumericInput = new NumericInput(activity, mGroupInput0, mEditText, HH, BH, bmBarBG.getHeight());

		mGroupInput1 = (KeyboardGroup)view.findViewById(R.id.group_input1);
		mGroupInput1.setTooltip((TextView)view.findViewById(R.id.btn_tooltip));
        View scrollView = view.findViewById(R.id.group_input1_scollview);
		SuggestionBox suggestionBox = (SuggestionBox) view.findViewById(R.id.group_input1_suggestion);
		suggestionBox.initSuggestButtons(bmBarBG.getWidth());
        ListBox listBox = (ListBox) view.findViewById(R.id.group_input1_list);
		mQuickSpell = new QuickSpell(activity, mGroupInput1, mEditText, mInputBuffer, scrollView, listBox,
                suggestionBox, onInputModeBtnClickListener, onBtnConfirm,
				drawKBNormal, drawKBPressed, drawKBDisable, drawSPJE,
				bmKBIMENormal, bmKBIMENow, bmKBIMEPressed, bmKBIMEDisable);

		// Key touch-up events from each group are forwarded to that group's input method's
		// onKeyDown.
		mGroupInput1.setKeyboardGroupEventListener(new KeyboardGroup.KeyboardGroupEventListener() {
			public void OnKeyTouchUp(CompositeButton button) {
				mQuickSpell.onKeyDown(button);
			}
		});

		mGroupInput2 = (KeyboardGroup)view.findViewById(R.id.group_input2);
		mGroupInput2.setTooltip((TextView)view.findViewById(R.id.btn_tooltip));
		WordSelector wordSelector = (WordSelector) view.findViewById(R.id.widget_wordSelector);
		// The word selector reuses the bar background drawable, so it must be built after bmDraw
		// above.
		wordSelector.setBackgroundDrawable(bmDraw);
		mZhuyinInput = new ZhuyinInput(activity, mGroupInput2, mEditText, mInputBuffer,
				onInputModeBtnClickListener,
				drawKBNormal, drawKBPressed, drawKBDisable, drawSPJE,
				bmKBIMENormal, bmKBIMENow, bmKBIMEPressed, bmKBIMEDisable);
		mGroupInput2.setKeyboardGroupEventListener(new KeyboardGroup.KeyboardGroupEventListener() {
			public void OnKeyTouchUp(CompositeButton button) {
				mZhuyinInput.onKeyDown(button);
			}
		});
		for (View child : wordSelector.getTextContentViews()) {
			mGroupInput2.addExtraView(child);
		}

		mGroupInput3 = (KeyboardGroup)view.findViewById(R.id.group_input3);
		mGroupInput3.setTooltip((TextView)view.findViewById(R.id.btn_tooltip));
		// The English space key uses the EN width in portrait and the narrower JE width in
		// landscape.
		mEnglishInput = new EnglishInput(activity, mGroupInput3, mEditText,
				onInputModeBtnClickListener,
				drawKBNormal, drawKBPressed, drawKBDisable,
				(Orientation == Configuration.ORIENTATION_PORTRAIT) ? drawSPEN : drawSPJE,
				bmKBIMENormal, bmKBIMENow, bmKBIMEPressed, bmKBIMEDisable,
				bmFnNormal, bmFnPressed);
		mGroupInput3.setKeyboardGroupEventListener(new KeyboardGroup.KeyboardGroupEventListener() {
			public void OnKeyTouchUp(CompositeButton button) {
				mEnglishInput.onKeyDown(button);
			}
		});

		// Group 4 gets no input method or listener here; onEnter supplies both.
		mGroupInput4 = (KeyboardGroup)view.findViewById(R.id.group_input4);
		mGroupInput4.setTooltip((TextView)view.findViewById(R.id.btn_tooltip));

	}

    @Override
    protected void loadSubViews() {
        // NOTHING TO DO
    }

    /**
     * The handwriting engine and HandWrite must exist before the settings replay below, because
     * InitInputCondition and the SetPhonRelatedType calls dereference mHandWrite.
     */
    @Override
	protected void onEnter() {
		// Loading handwriting engine if needed
		KwnEngine.engineInit();
		if (mHandWrite == null) {
			// The recognizer is initialised with the dictionary from the data directory on each
			// entry that needs a new HandWrite; onExit shuts it down.
			HZRecogJniLib.HZInitCharacterRecognition(DataDirectoryHelper.GetNaviKingDataPath() + "jHWRDic.dat");
			HZRecogJniLib.HZSetParam(1, 62976);
			HZRecogJniLib.HZSetParam(0, 14);
			mHandWrite = new HandWrite(activity, mGroupInput4, mEditText,
					onInputModeBtnClickListener,
					drawSPEN,
					bmKBIMENormal, bmKBIMENow, bmKBIMEPressed, bmKBIMEDisable,
					bmKBNormal.getWidth(), bmKBNormal.getHeight());
			mGroupInput4.setKeyboardGroupEventListener(new KeyboardGroup.KeyboardGroupEventListener() {
				public void OnKeyTouchUp(CompositeButton button) {
					mHandWrite.onKeyDown(button);
				}
			});
		}

		if (mZhuyinInput != null) {
			((ZhuyinInput)mZhuyinInput).resetInputBuffer();
		}

		// Reapply the return handler, because setBtnReturn may have been called before the button
		// existed.
		if (onReturnListener == null) {
			mBtnReturn.setOnClickListener(onBtnReturn);
		}
		else {
			mBtnReturn.setOnClickListener(onReturnListener);
		}

		m_nCityTown = SettingsManager.getLastSearchCityTownCode();
		UpdateSelectCityTownName();

		// Initialize all parameters
		disableHomeKey(isHomeKeyDisabled);
		SettingSelection();

		// Restore the edited text before InitInputCondition, which compares the minimum length
		// with the field's current length.
		if (bRotate && mEditText != null && mBackupEditedText != null) {
			mEditText.setText(mBackupEditedText);
		}

		// Order matters: supported modes and the active group are set before setInputType, so
		// input types 2 and 3 can force the numeric group last.
		InitInputCondition(mInputConditionMin, mInputConditionMax);
		setSupportedInputs(supportedInputMode);
		InitActiveInputType(mActiveInputType);
		setNumericDisableKeys(disableKeys);
		setInputType(mInputType);

		setQuickSpellParams(quickSpellType);
		// Example: supported QUICK_SPELL|ZHUYIN (3) with type ROAD gives ROAD to all three
		// methods; supported ENGLISH only (4) gives POI even when the type is ROAD.
		if ((supportedInputMode & INPUT_MODE_QUICK_SPELL) != 0 && quickSpellType == QP_TYPE_ROAD) {
			Log.i(TAG, "SetPhoneRelatedType:Road");

			mQuickSpell.SetPhonRelatedType(QP_TYPE_ROAD);
			mZhuyinInput.SetPhonRelatedType(QP_TYPE_ROAD);
			mHandWrite.SetPhonRelatedType(QP_TYPE_ROAD);
		} else {
			Log.i(TAG, "SetPhoneRelatedType:POI");

			mQuickSpell.SetPhonRelatedType(QP_TYPE_POI);
			mZhuyinInput.SetPhonRelatedType(QP_TYPE_POI);
			mHandWrite.SetPhonRelatedType(QP_TYPE_POI);

		}
		((QuickSpell)mQuickSpell).resetAllButton();

		// The rotation restore runs once; the flag is cleared so a later plain entry does not
		// reapply stale backups.
		if (bRotate) {
			restoreDataIfRotate();
		}
		bRotate = false;
	}

	/**
	 * Moves the cursor to the end of the text when the field has focus and is not empty. An
	 * IndexOutOfBoundsException is caught and printed.
	 */
	private void SettingSelection() {
		if (mEditText != null) {
			Editable str = mEditText.getText();
			if (mEditText.hasFocus() && str.length() > 0) {
				try {
					mEditText.setSelection(str.length());
				} catch (IndexOutOfBoundsException ioe) {
					ioe.printStackTrace();
				}
			}
		}
	}
	/**
	 * Restores the shared views, then only the per-mode data of the mode that was active at
	 * rotation. Quick-spell text is restored only if it is non-empty, and its suggestion list is
	 * reopened only if it was showing.
	 */
	private void restoreDataIfRotate() {
		if (mInputBuffer != null && mBackupInputBuffer != null) {
			mInputBuffer.setText(mBackupInputBuffer);
			mInputBuffer.setVisibility(TextView.VISIBLE);
		}
		if (mEditText != null && mBackupEditedText != null) {
			mEditText.setText(mBackupEditedText);
		}
		if (mTitleText != null && mBackTitleString != null) {
			mTitleText.setText(mBackTitleString);
		}
		if (mActiveInputType == INPUT_MODE_ZHUYIN && mZhuyinInput != null && mBackupWordLists != null) {
			((ZhuyinInput) mZhuyinInput).setWordSeelctedLists(mBackupWordLists);
		}
		if (mActiveInputType == INPUT_MODE_HAND_WRITE && mHandWrite != null && mBackHandWriteSuggestLists != null) {
			if (DebugHelper.DEBUG) {
				Log.i(TAG, "restoreSuggestLists:mBackHandWriteSuggestLists is " + ((mBackHandWriteSuggestLists == null) ? "null" : "not Null"));
			}
			((HandWrite) mHandWrite).restoreSuggestLists(mBackHandWriteSuggestLists);
		}
		if (mQuickSpell != null && mActiveInputType == INPUT_MODE_QUICK_SPELL) {
			if (mBackupQPText != null && mBackupQPText.length() > 0) {
				((QuickSpell) mQuickSpell).SetInitInputData(mBackupQPText);
				if (mBackSuggestList) {
					((QuickSpell) mQuickSpell).ActivateSuggestList();
				}
			}
		}
	}

	/**
	 * Captures view and input-method state before the views are rebuilt. Quick-spell text is read
	 * from mInputBuffer only when quick spell is active; otherwise it is cleared so the restore
	 * skips it.
	 */
	@Override
	public void rotate() {
		super.rotate();
		// save the backup data first
		if (mEditText != null) {
			mBackupEditedText = mEditText.getText().toString();
		}
		if (mInputBuffer != null) {
			mBackupInputBuffer = mInputBuffer.getText().toString();
		}
		if (mTitleText != null) {
			mBackTitleString = mTitleText.getText().toString();
		}
		if (mZhuyinInput != null) {
			mBackupWordLists = ((ZhuyinInput) mZhuyinInput).getWordSelectedLists();
		}
		if (mHandWrite != null) {
			mBackHandWriteSuggestLists = ((HandWrite) mHandWrite).getSuggestLists();
		}
		if (mQuickSpell != null && mActiveInputType == INPUT_MODE_QUICK_SPELL) {
			mBackupQPText = mInputBuffer.getText().toString();
			mBackSuggestList = ((QuickSpell) mQuickSpell).GetSuggestListShown();
		} else {
			mBackupQPText = null;
			mBackSuggestList = false;
		}
	}

	/**
	 * Empties the text fields and releases the handwriting engine together with its HandWrite, so
	 * the next onEnter builds both again. It also drops the custom return handler, so the default
	 * one is used unless setBtnReturn is called again.
	 */
	@Override
	protected void onExit() {
		// Reset all keyboard input
		if (mEditText != null) {
			mEditText.setText("");
		}
		if (mInputBuffer != null) {
			mInputBuffer.setText("");
		}
		if (mQuickSpell != null) {
			((QuickSpell)mQuickSpell).hideSuggestionList();
		}
		if (mHandWrite != null)
		{
			mHandWrite = null;
			HZRecogJniLib.HZExitCharacterRecognition();
		}
		onReturnListener = null;
	}

	@Override
	protected void unloadSubViews() {
	}

	/**
	 * true after init. Setting it to false suppresses the return for one confirm only, because
	 * onBtnConfirm sets it back to true.
	 */
	private boolean mbEnableConfirmToPrevious;

	private View.OnClickListener onBtnHome = new View.OnClickListener() {
		public void onClick(View v) {
			closeKeyboard();
			SceneManager.setUIView(R.layout.home);
		}
	};

	private View.OnClickListener onBtnReturn = new View.OnClickListener() {
		public void onClick(View v) {
			Log.i(TAG, "Keyboard returnkey");
			closeKeyboard();
			returnToPrevious();
		}
	};

	/**
	 * Hides the soft keyboard, hands the current text to the listener, and then returns to the
	 * previous screen unless that was suppressed.
	 */
	private View.OnClickListener onBtnConfirm = new View.OnClickListener() {
		public void onClick(View v) {
			closeKeyboard();

				if (keyboardInputListener != null) {
					keyboardInputListener.OnInputDone(mEditText.getText());
				}

			if (mbEnableConfirmToPrevious == true)
				returnToPrevious();
			else
				mbEnableConfirmToPrevious = true;
		}
	};

	private View.OnClickListener onBtnBackspace = new View.OnClickListener() {
		public void onClick(View v) {
			if (mActiveInput != null) {
				mActiveInput.onBackspaceKey();
			}
		}
	};

	private View.OnLongClickListener onLongPressBtnBackspace = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// A long press empties the whole field instead of deleting one character.
			mEditText.setText("");
			return false;
		}
	};

	/**
	 * Resolved from SceneManager when the object is constructed; the area selector is shared
	 * through it.
	 */
	final UIAddrSelectCityTown ctrlSelCityTown = (UIAddrSelectCityTown) SceneManager.getController(R.layout.info_addr_select_city_town);
	/**
	 * Handles a two-level pick. At level 1, position 0 picks all areas (code 0) and closes; any
	 * other position moves the selector to level 2 and keeps this listener. At level 2 the
	 * selected town id is used. Each closing branch saves the code, relabels the area button and
	 * updates the quick-spell parameters.
	 */
	private AdapterView.OnItemClickListener onItemClickLisenter = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

			if (ctrlSelCityTown.getActiveGroupId() == 1) {
				if (position > 0) {
					ctrlSelCityTown.setActiveGroupId(2);
				} else {
					m_nCityTown = 0;
					SettingsManager.setLastSearchCityTownCode(m_nCityTown);
					UpdateSelectCityTownName();
					setQuickSpellParams(quickSpellType);
					ctrlSelCityTown.returnToPrevious();
				}
			} else {
				m_nCityTown = ctrlSelCityTown.getSelectedTownID();
				SettingsManager.setLastSearchCityTownCode(m_nCityTown);
				UpdateSelectCityTownName();
				setQuickSpellParams(quickSpellType);
				ctrlSelCityTown.returnToPrevious();
			}
		}
	};

	/**
	 * null restores the default handler. The change applies at once if the button exists;
	 * otherwise onEnter applies it.
	 */
	public void setBtnReturn(View.OnClickListener onClick) {
		onReturnListener = onClick;
		if (mBtnReturn != null)
		{
			if (onReturnListener == null) {
				mBtnReturn.setOnClickListener(onBtnReturn);
			}
			else {
				mBtnReturn.setOnClickListener(onReturnListener);
			}
		}
	}

	public void EnableConfirmToPrevious(boolean onoff) {
		mbEnableConfirmToPrevious = onoff;
	}

	private void UpdateSelectCityTownName() {
		TextView tv = mBtnArea.getLabel();
		if (tv != null) {
			String strCityTownName = GetCityTownName(m_nCityTown, true);
			tv.setText(strCityTownName);
		}
	}

	public int GetSelectCityTownCode() {
		return m_nCityTown;
	}

	/**
	 * Code 0 returns the all-city string. A non-zero remainder gives the city name, an optional
	 * newline and the town name; for example, 1203 has remainder 3. A zero remainder gives either
	 * the town name with a newline inserted after its third character, which needs at least three
	 * characters, or the city name on one line.
	 */
	public static String GetCityTownName(int CityTownCode, boolean Multiline) {
		String cityTownName;
		if (CityTownCode != 0) {
			StringBuilder strName = new StringBuilder();
			int City = CityTownCode / 100;
			int Town = CityTownCode % 100;
			if (Town != 0) {
				strName.append(CityTownManager.GetCityName(CityTownCode));
				if (Multiline) {
					strName.append("\n");
				}
				strName.append(CityTownManager.GetTownName(CityTownCode));
			} else {
				if (Multiline) {
					strName.append(CityTownManager.GetTownName(CityTownCode));
					strName.insert(3, "\n");
				} else {
					strName.append(CityTownManager.GetCityName(CityTownCode));
				}
			}
			cityTownName = strName.toString();
		} else {
			cityTownName = NaviKing.getInstance().getString(R.string.keyboard_area_allcity);
		}

		return cityTownName;
	}

	/* Input type related methods */
	public void setKeyboardInputListener(KeyboardInputListener keyboardInputListener) {
		this.keyboardInputListener = keyboardInputListener;
	}

	public void setText(CharSequence text) {
		// null is ignored, leaving the current text in place.
		if(text == null) return;
		if(mEditText != null) {
			this.mEditText.setText(text);
		}
	}


	/**
	 * Switches group only when the target differs from the current one. Quick spell resets its
	 * buttons and handwriting clears its word list before showing. The chosen mode is saved when
	 * bSaveKeyboardInputMode is set, even if the group did not change.
	 */
	private View.OnClickListener onInputModeBtnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case BTN_QPINPUT: // switch to quick spell
				if (activeGroupId != R.id.group_input1) {
					if (mQuickSpell != null) {
						((QuickSpell)mQuickSpell).resetAllButton();
					}
					setActiveGroupId(R.id.group_input1);
				}
				if (bSaveKeyboardInputMode) {
					SettingsManager.setKeyboardInputMode(INPUT_MODE_QUICK_SPELL);
				}
				break;
			case BTN_ZYINPUT: // switch to zhuyin
				if (activeGroupId != R.id.group_input2) {
					setActiveGroupId(R.id.group_input2);
				}
				if (bSaveKeyboardInputMode) {
					SettingsManager.setKeyboardInputMode(INPUT_MODE_ZHUYIN);
				}
				break;
			case BTN_ENINPUT: // switch to english
				if (activeGroupId != R.id.group_input3) {
					setActiveGroupId(R.id.group_input3);
				}
				if (bSaveKeyboardInputMode) {
					SettingsManager.setKeyboardInputMode(INPUT_MODE_ENGLISH);
				}
				break;
			case BTN_HWINPUT: // switch to hand write
				if (activeGroupId != R.id.group_input4) {
					((HandWrite)mHandWrite).clearWordList();
					setActiveGroupId(R.id.group_input4);
				}
				if (bSaveKeyboardInputMode) {
					SettingsManager.setKeyboardInputMode(INPUT_MODE_HAND_WRITE);
				}
				break;
			}

		}
	};

	/**
	 * Maps a mode constant to its group; any other value, such as INPUT_MODE_ALL, leaves the
	 * visible group unchanged.
	 */
	private void InitActiveInputType(int inputMode) {
		switch (inputMode) {
		case INPUT_MODE_QUICK_NUM:
			setActiveGroupId(R.id.group_input0);
			break;

		case INPUT_MODE_QUICK_SPELL:
			setActiveGroupId(R.id.group_input1);
			break;

		case INPUT_MODE_ZHUYIN:
			setActiveGroupId(R.id.group_input2);
			break;

		case INPUT_MODE_ENGLISH:
			setActiveGroupId(R.id.group_input3);
			break;

		case INPUT_MODE_HAND_WRITE:
			((HandWrite)mHandWrite).clearWordList();
			setActiveGroupId(R.id.group_input4);
			break;
		}
	}

	/**
	 * Only stores the mode; onEnter applies it through InitActiveInputType.
	 */
	public void setActiveInputType(int inputMode) {
		mActiveInputType = inputMode;
	}
    private int quickSpellType;

	/**
	 * Hides all five groups, then resets the outgoing zhuyin or quick-spell buffer so
	 * half-composed input does not carry into the next mode. An unknown id leaves every group
	 * hidden and mActiveInput unchanged.
	 */
	private void setActiveGroupId(int viewGroupId) {
		activeGroupId = viewGroupId;

		mGroupInput0.setVisibility(View.GONE);
		mGroupInput1.setVisibility(View.GONE);
		mGroupInput2.setVisibility(View.GONE);
		mGroupInput3.setVisibility(View.GONE);
		mGroupInput4.setVisibility(View.GONE);

		if (mActiveInput != null) {
			if (mActiveInput == mZhuyinInput) {
				((ZhuyinInput)mActiveInput).resetInputBuffer();
			} else if (mActiveInput == mQuickSpell) {
				((QuickSpell)mActiveInput).resetInputBuffer();
			}
		}

		switch(activeGroupId) {
		case R.id.group_input0:
			mGroupInput0.setVisibility(View.VISIBLE);
			mActiveInput = mNumericInput;
			mActiveInputType = INPUT_MODE_QUICK_NUM;
			break;
		case R.id.group_input1:
			mGroupInput1.setVisibility(View.VISIBLE);
			mActiveInput = mQuickSpell;
			mActiveInputType = INPUT_MODE_QUICK_SPELL;
			break;
		case R.id.group_input2:
			mGroupInput2.setVisibility(View.VISIBLE);
			mActiveInput = mZhuyinInput;
			mActiveInputType = INPUT_MODE_ZHUYIN;
			break;
		case R.id.group_input3:
			mGroupInput3.setVisibility(View.VISIBLE);
			mActiveInput = mEnglishInput;
			mActiveInputType = INPUT_MODE_ENGLISH;
			break;
		case R.id.group_input4:
			mGroupInput4.setVisibility(View.VISIBLE);
			mActiveInput = mHandWrite;
			mActiveInputType = INPUT_MODE_HAND_WRITE;
			break;
		}
		mInputTypeForPOIAgain = mActiveInputType;
	}

	private boolean bAddressNo;

	/**
	 * Type 1 shows zhuyin and types 4 and 128 show English, only when mActiveInputType is -1.
	 * Types 2 and 3 force numeric-only input, with address words enabled only for 2, and overwrite
	 * supportedInputMode with 0. Type 128 masks the text as a password; every other type removes
	 * the masking.
	 */
	public void setInputType(int type) {
		mInputType = type;
		if (mEditText != null) {
			switch (type) {
				case 1:
					if (mActiveInputType == -1) {
						setActiveGroupId(R.id.group_input2);
					}
					break;
				case 2:
				case 3:
					bAddressNo = (type == 2) ? true : false;
					((NumericInput)mNumericInput).SetSupportAddressWord(bAddressNo);
					((NumericInput)mNumericInput).disableKeys(((NumericInput)mNumericInput).getDisableKeysString());
					setSupportedInputs(INPUT_MODE_QUICK_NUM);
					setActiveGroupId(R.id.group_input0);
					break;
				case 4:
				case 128:
					if (mActiveInputType == -1) {
						setActiveGroupId(R.id.group_input3);
					}
					break;
			}
			if (type == 128) {
				mEditText.setTransformationMethod(new PasswordTransformationMethod());
			} else {
				mEditText.setTransformationMethod(null);
			}
		}
	}

	/**
	 * Hides the platform soft keyboard attached to the edit text's window.
	 */
	public void closeKeyboard() {
		// hide keyboard
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(),0);
	}

	/**
	 * For each of the four mode buttons, in every group that has one, disables the button when its
	 * bit is clear; groups without the button are skipped. The area button is visible only with
	 * quick spell. Example: mode 0 disables all four and hides the area button.
	 */
	public void setSupportedInputs(int mode) {
		supportedInputMode = mode;

		boolean bDisable;
		if ((mode & INPUT_MODE_QUICK_SPELL) == INPUT_MODE_QUICK_SPELL) {
			bDisable = false;
			mBtnArea.setVisibility(View.VISIBLE);
		} else {
			bDisable = true;
			mBtnArea.setVisibility(View.GONE);
		}
		CompositeButton mBtnInput = (CompositeButton)mGroupInput1.findViewById(BTN_QPINPUT);
		if (mBtnInput != null) mBtnInput.setDisabled(bDisable);
		mBtnInput = (CompositeButton)mGroupInput2.findViewById(BTN_QPINPUT);
		if (mBtnInput != null) mBtnInput.setDisabled(bDisable);
		mBtnInput = (CompositeButton)mGroupInput3.findViewById(BTN_QPINPUT);
		if (mBtnInput != null) mBtnInput.setDisabled(bDisable);
		mBtnInput = (CompositeButton)mGroupInput4.findViewById(BTN_QPINPUT);
		if (mBtnInput != null) mBtnInput.setDisabled(bDisable);


		if ((mode & INPUT_MODE_ZHUYIN) == INPUT_MODE_ZHUYIN) {
			bDisable = false;
		} else {
			bDisable = true;
		}
		mBtnInput = (CompositeButton)mGroupInput1.findViewById(BTN_ZYINPUT);
		if (mBtnInput != null) mBtnInput.setDisabled(bDisable);
		mBtnInput = (CompositeButton)mGroupInput2.findViewById(BTN_ZYINPUT);
		if (mBtnInput != null) mBtnInput.setDisabled(bDisable);
		mBtnInput = (CompositeButton)mGroupInput3.findViewById(BTN_ZYINPUT);
		if (mBtnInput != null) mBtnInput.setDisabled(bDisable);
		mBtnInput = (CompositeButton)mGroupInput4.findViewById(BTN_ZYINPUT);
		if (mBtnInput != null) mBtnInput.setDisabled(bDisable);

		if ((mode & INPUT_MODE_ENGLISH) == INPUT_MODE_ENGLISH) {
			bDisable = false;
		} else {
			bDisable = true;
		}
		mBtnInput = (CompositeButton)mGroupInput1.findViewById(BTN_ENINPUT);
		if (mBtnInput != null) mBtnInput.setDisabled(bDisable);
		mBtnInput = (CompositeButton)mGroupInput2.findViewById(BTN_ENINPUT);
		if (mBtnInput != null) mBtnInput.setDisabled(bDisable);
		mBtnInput = (CompositeButton)mGroupInput3.findViewById(BTN_ENINPUT);
		if (mBtnInput != null) mBtnInput.setDisabled(bDisable);
		mBtnInput = (CompositeButton)mGroupInput4.findViewById(BTN_ENINPUT);
		if (mBtnInput != null) mBtnInput.setDisabled(bDisable);

		if ((mode & INPUT_MODE_HAND_WRITE) == INPUT_MODE_HAND_WRITE) {
			bDisable = false;
		} else {
			bDisable = true;
		}
		mBtnInput = (CompositeButton)mGroupInput1.findViewById(BTN_HWINPUT);
		if (mBtnInput != null) mBtnInput.setDisabled(bDisable);
		mBtnInput = (CompositeButton)mGroupInput2.findViewById(BTN_HWINPUT);
		if (mBtnInput != null) mBtnInput.setDisabled(bDisable);
		mBtnInput = (CompositeButton)mGroupInput3.findViewById(BTN_HWINPUT);
		if (mBtnInput != null) mBtnInput.setDisabled(bDisable);
		mBtnInput = (CompositeButton)mGroupInput4.findViewById(BTN_HWINPUT);
		if (mBtnInput != null) mBtnInput.setDisabled(bDisable);
	}

	/**
	 * A null title is ignored. A non-null title discards any saved quick-spell text, so a later
	 * rotation restore will not refill the buffer with it.
	 */
	public void setTitleString(String str) {
		if (DebugHelper.DEBUG) {
			Log.i(TAG, "setTitleString:" + str);
		}
		if (str != null)
		{
			mBackupQPText = null;
			mTitleText.setText(str);
		}

	}

	/**
	 * Chooses the default title from quickSpellType: road name for ROAD, address number otherwise.
	 */
	public void clearTitleString() {
		String titleStr;
		if (quickSpellType == QP_TYPE_ROAD) {
			titleStr = activity.getString(R.string.info_input_road_name);
		} else {
			titleStr = activity.getString(R.string.info_input_addr_number);
		}
		setTitleString(titleStr);
	}

	/**
	 * Passes the type, code/100 and the full code, for example 12 and 1203 for code 1203. Called
	 * again whenever the area changes.
	 */
	public void setQuickSpellParams(int p) {
		quickSpellType = p;
		((QuickSpell)mQuickSpell).setQuickSpellParams(p, m_nCityTown/100, m_nCityTown);
	}

	public void setSaveKeyboardInputMode(boolean flag) {
		bSaveKeyboardInputMode = flag;
	}

	/**
	 * Forwards the limits to all five methods, so HandWrite must already exist. Confirm is
	 * disabled when the current text is shorter than the minimum; with a minimum of 2 and the text
	 * "A" it starts disabled. This check runs only here, at entry.
	 */
	private void InitInputCondition(int numMin, int numMax) {
		if (DebugHelper.DEBUG) {Log.v(TAG, "InitInputCondition "); }
		mNumericInput.setInputCondition(numMin, numMax);
		mQuickSpell.setInputCondition(numMin, numMax);
		mZhuyinInput.setInputCondition(numMin, numMax);
		mEnglishInput.setInputCondition(numMin, numMax);
		mHandWrite.setInputCondition(numMin, numMax);

		if (numMin > mEditText.length()) {
			mBtnConfirm.setDisabled(true);
			if (DebugHelper.DEBUG) {Log.v(TAG, "numMin mBtnConfirm.setDisabled(true); "); }
		} else {
			mBtnConfirm.setDisabled(false);
			if (DebugHelper.DEBUG) {Log.v(TAG, "numMin mBtnConfirm.setDisabled(false); "); }
		}
	}

    /**
     * Only stores the limits; they reach the input methods on the next onEnter.
     */
    public void setInputCondition(int numMin, int numMax) {
		mInputConditionMin = numMin;
		mInputConditionMax = numMax;
    	if (DebugHelper.DEBUG) {Log.v(TAG, " numMin=" + numMin + "numMax=" + numMax); }
	}

    public void setInputConditionMax(int num) {
    }

    /**
     * Also clears the backup so a pending rotation restore does not bring the text back.
     */
    public void clearEditText() {
    	if (mEditText != null) {
    		mEditText.setText("");
    		mBackupEditedText = "";
    	}
    }

    private String disableKeys;

    /**
     * null is ignored and the previous key set stays. The value is kept so onEnter can replay it.
     */
    public void setNumericDisableKeys(String disableKeys) {
    	if (disableKeys != null) {
    		this.disableKeys = disableKeys;
    		((NumericInput)mNumericInput).setDisableKeysString(disableKeys);
    	}
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the layout.
     */
    public void disableHomeKey(boolean isDisabled) {
    	isHomeKeyDisabled = isDisabled;
    	if (isHomeKeyDisabled) mBtnHome.setVisibility(View.INVISIBLE);
    	else mBtnHome.setVisibility(View.VISIBLE);
    }

	/**
	 * Back triggers the back button if it is shown and enabled, otherwise the return button.
	 * Center triggers confirm. Both report the key as handled even when no button acted; other
	 * keys go to the base class.
	 */
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		boolean bResult = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mBtnBack.isShown() && !mBtnBack.isDisabled()) {
				View.OnClickListener ClickListener = mBtnBack.getOnClickListener();
				if (ClickListener != null)
					ClickListener.onClick(mBtnBack);
			}
			else if (mBtnReturn.isShown() && !mBtnReturn.isDisabled()) {
				View.OnClickListener ClickListener = mBtnReturn.getOnClickListener();
				if (ClickListener != null)
					ClickListener.onClick(mBtnReturn);
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			if (mBtnConfirm.isShown() && !mBtnConfirm.isDisabled()) {
				View.OnClickListener ClickListener = mBtnConfirm.getOnClickListener();
				if (ClickListener != null)
					ClickListener.onClick(mBtnConfirm);
			}
		}
		else {
			bResult = super.onKeyPressed(keyCode, event);
		}
		return bResult;
	}

    /**
     * Receives the edit text contents when confirm is pressed, before any return to the previous
     * screen.
     */
    public interface KeyboardInputListener {
		public void OnInputDone(CharSequence text);
	}

}
