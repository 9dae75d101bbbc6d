/*
 * Builds an on-screen phonetic keyboard, sends the typed key sequence to the native name engine,
 * and turns the matches into suggestion buttons and a scrolling pick list. A key press goes
 * through onKeyDown to SetInitInputData and then refreshCandStringsFromKwnEngine, which fills
 * m_QuickResult and then calls UpdateQPCandidatelist and UpdateQPButtons in that order. The
 * suggestion-box listener reads m_QPRCandidate by button index, so the group order must match the
 * button order. Choosing a name writes it into the edit text and fires the confirm listener.
 * showSuggestionList and hideSuggestionList swap the keyboard area for the list and keep
 * bSuggestListShown in step.
 */
package com.tortafen.ui.keyboard;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.jni.KwnEngine;
import com.tortafen.jni.KwnPoiName;
import com.tortafen.jni.KwnRoadName;
import com.tortafen.utility.DebugHelper;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.KeyboardGroup;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;
import com.tortafen.widget.SuggestionBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the last engine results and their grouping between calls. Each new query of two or more
 * characters replaces both lists.
 */
public class QuickSpell extends InputMethod {

	// for quick spell candicate list operation.
	private final int MAX_RESULT_LENGTH		= 16;
	private final String DEFAULT_ENCODING = "BIG5";	
	private static final String TAG = "QuickSpell";
	
	// Candidates grouped by their first three characters
	class QPResult {
		String strHead;
		ArrayList<String> listTail;
	}
	
	/**
	 * Sorted with the largest group first. Entry i belongs to suggestion button i, for every
	 * button except the last.
	 */
	private ArrayList<QPResult> m_QPRCandidate;	

	/**
	 * Engine names in the order the engine returns them. Stays null until the first query of two
	 * or more characters.
	 */
	private ArrayList<String> m_QuickResult;
	/**
	 * The same list object is handed to the list box in the constructor, then cleared and refilled
	 * on each suggestion click.
	 */
	private ArrayList<ListItem> mSuggArray;
	
	private ListBox mListBox;
	private View mScrollView;
	private int mPtype;
	private int mCityId;
	private int mTownId;
	
	private ViewGroup viewGroup;
	private SuggestionBox mSuggestionBox;
	private ViewGroup mEditTextGroup;
	private Context mContext;
		
	private TextView mIndexCount;		
	
	
	private View.OnClickListener m_onBtnConfirm;
	private View.OnClickListener mIMEClickListener;
	
	/**
	 * The last suggestion button index clicked. ActivateSuggestList replays it.
	 */
	public static int lastClickSuggestCount=0;
	public static int lastClickSuggestIndex = 0;
	
	private boolean bSuggestListShown;
	
	private int normalColor;
	private int hightLightColor;
	private int disableColor;
	
	private TextView mInputBuffer;
	
	private CompositeButton mBtnReturn;
	private CompositeButton mBtnConfirm;
	private CompositeButton mBtnBack;
	
	/**
	 * Parallel tables: entry j of mPhonStrArr is the key label for entry j of mAsciiStrArr.
	 */
	private String[] mPhonStrArr;
	private String[] mAsciiStrArr;
	
	/**
	 * One horizontal row per keyboard line, built in the constructor. switchAllButton and
	 * hiddenCandicateButton walk these rows.
	 */
	private List<ViewGroup> KeySubViews;
	
	public QuickSpell(Activity context,  ViewGroup group, EditText editText, TextView inpuBuffer, View scrollView,
					  ListBox lstBox, SuggestionBox suggBox, View.OnClickListener oncick, View.OnClickListener onBtnConfirm,
					  BitmapDrawable bdNormal,BitmapDrawable bdPressed,BitmapDrawable bdDisable,BitmapDrawable bdSpace,
					  Bitmap imeN, Bitmap imeH, Bitmap imeP, Bitmap imeD) {
		super(context, group, editText);
		
		viewGroup = group;
		mScrollView = scrollView;	
		mListBox = lstBox;
		mSuggestionBox = suggBox;
		mContext = context;
		
		mInputBuffer = inpuBuffer;
		mIMEClickListener = oncick;
		m_onBtnConfirm = onBtnConfirm;
		
		mIndexCount = (TextView) context.findViewById(R.id.quickspell_list_index_count);		
		mEditTextGroup = (ViewGroup) context.findViewById(R.id.group_edit_text);
		mKeyboardTitle = (TextView)context.findViewById(R.id.keyboard_input_title);		
		
		normalColor = context.getResources().getColor(R.color.keyboard_normal_color);
		hightLightColor = context.getResources().getColor(R.color.keyboard_hightLight_color);
		disableColor = context.getResources().getColor(R.color.keyboard_disable_color);
		
		mBtnReturn = (CompositeButton) context.findViewById(R.id.info_btn_cancel);
		mBtnConfirm = (CompositeButton) context.findViewById(R.id.info_btn_confirm);
		mBtnBack = (CompositeButton) context.findViewById(R.id.info_btn_back);
		
		// Back leaves the list view and restores the keyboard, the input line and the return and
		// confirm buttons.
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				hideSuggestionList();
				
				setKeyboardTitle(mStrInput);
				
    			mInputBuffer.setVisibility(View.VISIBLE);
    			mKeyboardTitle.setVisibility(View.VISIBLE);
    			
    			mIndexCount.setVisibility(View.GONE);
    			
    			mBtnReturn.setVisibility(View.VISIBLE);
    			mBtnConfirm.setVisibility(View.VISIBLE);
    			mBtnBack.setVisibility(View.GONE);
			}
		});
		
		// The visible key set depends on orientation. The lookup tables below always load the
		// landscape arrays, so the label-to-code mapping is the same in both orientations.
		String keys[];
		if(mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			keys = context.getResources().getStringArray(R.array.keyboard_zhuyin);
		} else {
			keys = context.getResources().getStringArray(R.array.keyboard_zhuyin_l);
		}

		mPhonStrArr = context.getResources().getStringArray(R.array.keyboard_zhuyin_l);
		mAsciiStrArr = context.getResources().getStringArray(R.array.value_zhuyin_l);
		
		// Buttons already inside the keyboard group also send their presses to onKeySelected.
		for( int i = 0; i < mViewGroup.getChildCount(); i++ ){
			View child = mViewGroup.getChildAt(i);
			if (child instanceof CompositeButton) {
				child.setOnClickListener(onKeySelected);
			}
		}
		
		
		TableLayout tablelayout = (TableLayout) context.findViewById(R.id.group_input1_table);
		int cols;
		if(mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			cols = 10;
		} else {
			cols = 12;
		}
	
		// Rounds up. With 37 keys and 10 columns, (37 + 9) / 10 = 4 rows, and the last row holds 7
		// keys.
		final int rows = (keys.length + (cols -1) )/cols;		
		Bitmap bmKB = bdNormal.getBitmap();
		int KeyWidth = bmKB.getWidth();
		int KeyHeight = bmKB.getHeight();
		
		int IMEWidth = imeN.getWidth();
		int IMEHeight = imeN.getHeight();
	
		int KBTextSize = context.getResources().getDimensionPixelSize(R.dimen.px_keyboard_zhu_size);
		
		int keyCount = 0;
		KeySubViews = new ArrayList<ViewGroup>();
		

		for (int i = 0; i < rows; i++) {
			LinearLayout ll = new LinearLayout(mContext);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ll.setGravity(Gravity.CENTER);
			
			// Stops early on the last row once every key has been placed.
			for (int j = 0; j < cols && keyCount < keys.length; j++, keyCount++) {
				CompositeButton btn = null; 
				
				String str = keys[keyCount];
				
				// Key codes of the input method switch buttons
				if(str.compareTo("SP") == 0) {
					btn = new CompositeButton(context);
					btn.setBackgroundNormal(bdSpace);		
					// In landscape the space key takes two column slots, so its row holds one
					// fewer key. keyCount still moves on by one.
					j = (mOrientation == Configuration.ORIENTATION_LANDSCAPE)? j + 1 : j;
					
					btn.setLabelString(" ");
					
					btn.init(context);
					
				} else if(str.compareTo("QP") == 0) {
					btn = makeNewBtn(2147418128, imeH, imeP, imeD, KBTextSize, mIMEClickListener, IMEWidth, IMEHeight );
					
				} else if (str.compareTo("ZY") == 0) {
					btn = makeNewBtn(2147418129, imeN, imeP, imeD, KBTextSize, mIMEClickListener, IMEWidth, IMEHeight );
			
				} else if (str.compareTo("EN") == 0) {
					btn = makeNewBtn(2147418130, imeN, imeP, imeD, KBTextSize, mIMEClickListener, IMEWidth, IMEHeight );
					
				} else if (str.compareTo("HW") == 0) {
					btn = makeNewBtn(2147418131, imeN, imeP, imeD, KBTextSize, mIMEClickListener, IMEWidth, IMEHeight );
					
				}
				
				// A label that matches none of the switch codes becomes an ordinary character key
				// that reports to onKeySelected.
				if(btn == null) {
					AbsoluteLayout.LayoutParams all = new AbsoluteLayout.LayoutParams(KeyWidth, KeyHeight, 0, 0);
					
					btn = new CompositeButton(context);
					btn.setBackgroundNormal(bdNormal);
					btn.setBackgroundHighlite(bdPressed);
					btn.setBackgroundDisableDrawable(bdDisable);
										
					btn.setLabelString(keys[keyCount]);
					btn.setLabelSize(KBTextSize);
					
					btn.setLabelColorNormal(normalColor);
					btn.setLabelColorDisable(disableColor);
					btn.setLabelColorHighlite(hightLightColor);
					
					btn.init(context);
					
					btn.getLabel().setGravity(Gravity.CENTER);
					btn.getLabel().setLayoutParams(all);
					
					btn.setOnClickListener(onKeySelected);
					
				}
				
				ll.addView(btn);

			}

			tablelayout.addView(ll);
			KeySubViews.add(ll);
		}
		
		((KeyboardGroup)mViewGroup).setSubViews(KeySubViews);
		
		mSuggestionBox.setSuggestionButtonOnClickListener(m_SuggestBoxClick);
		// In portrait, when a key is taller than the suggestion bar, the whole difference goes on
		// as top padding. Example: key 80, bar 60, padding 20.
		if( mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			int Height = mSuggestionBox.GetBackgroundHeight();
			if(KeyHeight > Height) {
				int nTop = (KeyHeight - Height) >> 1;
				int nBtm = (KeyHeight - Height) - nTop;
				viewGroup.setPadding(0, KeyHeight - Height, 0, 0);
			}
		}
			
		
		// Starts with empty suggestion buttons until the first query.
		mSuggestionBox.setSuggestBtnText(null);			
		
		mSuggArray = new ArrayList<ListItem>();
		mListBox.initListData(mSuggArray);
		// Picking a list row commits that full name. It restores the keyboard view, enables
		// confirm and calls the confirm listener with a null view.
		mListBox.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListItem item = (ListItem) parent.getItemAtPosition(position);
				String str = item.getText();
				mEditText.setText(str);
				
				hideSuggestionList();
				
    			mBtnReturn.setVisibility(View.VISIBLE);
    			mBtnConfirm.setVisibility(View.VISIBLE);
    			mBtnBack.setVisibility(View.GONE);
				
				mBtnConfirm.setDisabled(false);
				m_onBtnConfirm.onClick(null);
				
			}
		});
	}
	
	
	public void onDestroy(){
		// Nothing
	}

	// for quick spell candidate list control. 
	
	private SuggestionBox.SuggestionEventListener m_SuggestBoxClick = new SuggestionBox.SuggestionEventListener(){

		@Override
		public void onClick(int btnIdx) {
			
			lastClickSuggestCount=btnIdx;	
			mSuggArray.clear();
			
			if (btnIdx < mSuggestionBox.GetSuggestionButtonCount() - 1 )
			{
				QPResult QPItem = m_QPRCandidate.get(btnIdx);
				// A group with a single name is committed at once, with the cursor at the end, and
				// skips the list.
				if(QPItem.listTail.size() <= 1) {

					String str = QPItem.strHead + QPItem.listTail.get(0);
					mEditText.setText(str);
					mEditText.setSelection(str.length());			
            			
					mBtnConfirm.setDisabled(false);
					m_onBtnConfirm.onClick(null);
					return;
				} else {
					
					// For a multi-name group, each list row is rebuilt as head plus tail, so rows
					// show whole names.
					setKeyboardTitle(QPItem.strHead + "...");									
					
					mInputBuffer.setVisibility(View.INVISIBLE);
					
					for(int i = 0; i < QPItem.listTail.size(); i++)
						mSuggArray.add(new ListItem(QPItem.strHead + QPItem.listTail.get(i)));
					
				}				
				
				
				
			}
			else if ((btnIdx == mSuggestionBox.GetSuggestionButtonCount() - 1))
			{
				if(DebugHelper.DEBUG) Log.v(TAG, "iButton == (mSuggestionBox.GetSuggestionButtonCount() - 1)");
				
				mKeyboardTitle.setVisibility(View.GONE);
				
				for(int i = 0; i < m_QuickResult.size(); i++)
					mSuggArray.add(new ListItem(m_QuickResult.get(i)));

			}
			else
			{
				return;
			}
			
			// Every shown path ends here: the list is refreshed, return is hidden, confirm becomes
			// invisible and back appears.
			mListBox.refreshListData(mSuggArray);
			
			mBtnReturn.setVisibility(View.GONE);
			mBtnConfirm.setVisibility(View.INVISIBLE);
			mBtnBack.setVisibility(View.VISIBLE);
						
			showSuggestionList();

		}};
	
	
	
	
	
	/**
	 * Groups m_QuickResult by the first three characters with a linear search of the groups found
	 * so far. Example: "ABCD", "ABCE", "XY" give "ABC" with tails ["D", "E"] and "XY" with [""].
	 */
	private void UpdateQPCandidatelist() {

		if (m_QPRCandidate != null) {
			m_QPRCandidate.clear();
		} else {
			m_QPRCandidate = new ArrayList<QPResult>();
		}
		
		 Iterator<String> itQR = m_QuickResult.iterator();

		 while (itQR.hasNext()) {
		 
			String strItem = itQR.next();
			QPResult QPItem;
			
			String strLeft;
			if(strItem.length() < 3)
				strLeft = strItem.substring(0, strItem.length());
			else
				strLeft = strItem.substring(0, 3);
											
			int i;
			for(i = 0; i < m_QPRCandidate.size(); i++)
			{			
				QPItem = m_QPRCandidate.get(i);				

				if(QPItem.strHead.compareTo(strLeft) != 0)
					continue;										
								
				if(strItem.length() > 3)
					QPItem.listTail.add(strItem.substring(3));							
				else
					QPItem.listTail.add("");
				
				
				break;					
			}

			if(i>= m_QPRCandidate.size())
			{
				QPItem = new QPResult();
				QPItem.strHead = strLeft;
				QPItem.listTail = new ArrayList<String>();

				if(strItem.length() > 3)
					QPItem.listTail.add(strItem.substring(3));
				else
					QPItem.listTail.add("");
				
				m_QPRCandidate.add(QPItem);
			}
				
		}
		 
		 // groups with the most entries first
		 Collections.sort(m_QPRCandidate, new Comparator<QPResult>() {		 
		 
			// Sorts by group size, largest first. Collections.sort is stable, so groups of equal
			// size keep the order they were first seen.
			@Override
			public int compare(QPResult object1, QPResult object2) {
				return object2.listTail.size() - object1.listTail.size();
			}
		});
		
	}
	
	/**
	 * Fills every button but the last with one group: head plus "..." for a multi-name group,
	 * otherwise the full name. Buttons with no group stay null.
	 */
	private void UpdateQPButtons(){
		SuggestionBox.ItemInfo ItemAry[] = new SuggestionBox.ItemInfo[mSuggestionBox.GetSuggestionButtonCount()];
		
		int i;
		for(i = 0; i < ItemAry.length - 1 && i < m_QPRCandidate.size(); i++) {
			QPResult QPItem = m_QPRCandidate.get(i);
			ItemAry[i] = new SuggestionBox.ItemInfo();
			
			if(QPItem.listTail.size() > 1) {
				ItemAry[i].ItemString = QPItem.strHead + "...";
				ItemAry[i].MultiItem = true;
								
			} else {
				ItemAry[i].ItemString = QPItem.strHead + QPItem.listTail.get(0);
				ItemAry[i].MultiItem = false;
			}
		}
		
		// The last button shows the total number of raw names only when there are more groups than
		// slots. Example: 6 buttons, 8 groups, 40 names give five groups and "...(40)".
		if(m_QPRCandidate.size() > ItemAry.length - 1) {
		  i = ItemAry.length - 1; 
		  ItemAry[i] = new SuggestionBox.ItemInfo();
		  ItemAry[i].ItemString = String.format("...(%d)", m_QuickResult.size());
		  ItemAry[i].MultiItem = true;
		}
		
		mSuggestionBox.setSuggestBtnText(ItemAry);
	}
	
	

	/**
	 * Disabled keys are ignored.
	 */
	@Override
	protected void onKeyDown(CompositeButton btn) {
		
		if(!btn.isEnabled()) {
			return;
		}
			
		String strInput;
		
		// tone marks are not appended to the input buffer
		if (btn.getLabelString().equals("ˊ") || btn.getLabelString().equals("ˇ") || btn.getLabelString().equals("ˋ") || btn.getLabelString().equals("˙"))
		{
			strInput = mInputBuffer.getText().toString();			
		}
		else
		{
			strInput = mInputBuffer.getText().toString() + btn.getLabelString();
		}
		
		SetInitInputData (strInput);

	}

	
	/**
	 * Re-enables the single-character keys and clears the suggestion buttons.
	 */
	public void resetAllButton() {
		if(DebugHelper.DEBUG) Log.v(TAG, "resetAllButton");
		
		enableButton();
		resetSuggestBox();
	}
		
	
	/**
	 * Removes the last character and queries again. At one character the engine is not called, so
	 * the buttons are cleared here to drop matches from the longer input. With an empty buffer the
	 * base class handles the key.
	 */
	@Override
	public void onBackspaceKey() {
		if (mInputBuffer.getText().length() > 0){
			String str = mInputBuffer.getText().toString();
			str = str.substring(0, str.length() - 1);
			mInputBuffer.setText(str);
			refreshCandStringsFromKwnEngine(str);
			
			if(str == null || str.length() == 1) {
				resetSuggestBox();
			}
			
		} else {
			super.onBackspaceKey();
		}
	}


	/**
	 * Writes the buffer and queries the engine only when there is input. The title is then set to
	 * mStrInput with weight 0, and the input line is shown.
	 */
	public void SetInitInputData(String strInit) {
		if(DebugHelper.DEBUG) Log.v(TAG, "SetInitInputData:" + strInit);
		
		mInputBuffer.setText(strInit);
	
		if ( strInit.length() > 0 ){
			String inputBuffer = mInputBuffer.getText().toString();
			refreshCandStringsFromKwnEngine(inputBuffer);
			
			boolean bClearSuggestBox = false;
			if (inputBuffer == null ){
				bClearSuggestBox = true;
			}
			
			if ( bClearSuggestBox ){
				disableButton();
			}
		}
		
		setKeyboardTitle(mStrInput);
		
		LinearLayout.LayoutParams keyLP = (LinearLayout.LayoutParams) mKeyboardTitle.getLayoutParams();
		keyLP.weight = 0;
		mKeyboardTitle.setLayoutParams(keyLP);

		mInputBuffer.setVisibility(View.VISIBLE);		
	}	

	/**
	 * Queries only at two or more characters. Shorter input re-enables the keys and leaves the
	 * earlier results and buttons as they are.
	 */
	protected KwnEngine refreshCandStringsFromKwnEngine ( String asciiStr ){
		
		if(DebugHelper.DEBUG) Log.v(TAG, " refreshCandStringsFromKwnEngine");

		if ( asciiStr.length() >= 2){ // give it to engine

			int cands = 0;

			// A town id that is a multiple of 100 is reset to 0. For example, 1200 becomes 0 and
			// 1203 stays 1203.
			if ( mTownId %100 == 0 ){
				mTownId=0;
			}
				
			// 0: search road names, otherwise POI names
			if (mPhonRelatedType == 0)
			{
				if(DebugHelper.DEBUG) Log.v(TAG, " UIKeyboardInput.m_nCityTown="+UIKeyboardInput.m_nCityTown);				
				KwnEngine.roadClearNames();
				cands = KwnEngine.roadFindNames(asciiStr,true,UIKeyboardInput.m_nCityTown,70,0);
				
			}
			else
			{
				KwnEngine.poiClearNames();
				cands = KwnEngine.poiFindNames(asciiStr, true, true, UIKeyboardInput.m_nCityTown, "", 0, 0, 0, 70,0);
			}

			if (m_QuickResult != null) {
				m_QuickResult.clear();
			} else {
				m_QuickResult = new ArrayList<String>();
			}

			
			
			if ( asciiStr != null && asciiStr.length() > 0){

				// If a read fails, the exception is printed and the names gathered so far are
				// still grouped and shown.
				try {
					if (mPhonRelatedType == 0)
					{
						for (int i = 0; i < cands; i++) {
		
							KwnRoadName itemName;
							itemName = KwnEngine.roadGetNthName(i);
		
							m_QuickResult.add(itemName.name);
		
						}
					}
					else
					{
						for (int i = 0; i < cands; i++) {
		
							KwnPoiName itemName;
							itemName = KwnEngine.poiGetNthName(i);
		
							m_QuickResult.add(itemName.name);
		
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			UpdateQPCandidatelist();
			UpdateQPButtons();
						
			 
		} else if(asciiStr.length() == 1) {
			enableButton();
		} else if(asciiStr.length() == 0) {
			enableButton();
		}

		return null;

	}
	
	

	/**
	 * Passes false, so the single-character keys become enabled.
	 */
	private void enableButton() {
		if(DebugHelper.DEBUG) Log.v(TAG,"enableButton()");
		
		switchAllButton(false);

	}

	private void disableButton() {
		switchAllButton(true);
	}
	
	/**
	 * Only keys whose label is exactly one character are toggled. A true argument disables them.
	 */
	private void switchAllButton(boolean isWork) {
				
		for(ViewGroup mSubView : KeySubViews) {				
			for (int i = 0; i < mSubView.getChildCount(); i++) {
	
				View btn = mSubView.getChildAt(i);
	
				if (btn instanceof CompositeButton) {
					CompositeButton keyBtn = ((CompositeButton) btn);
	
					CharSequence cs = keyBtn.getLabelString();
					if (cs != null && cs.length()==1 ) {
						keyBtn.setDisabled(isWork);
					}
				}
	
			}
			
		}
	}
	
	/**
	 * For each character of the argument, the matching entry in mAsciiStrArr gives a key label
	 * from mPhonStrArr. Keys with that label are enabled. No key is disabled here.
	 */
	private void hiddenCandicateButton(String strCandite) {
		int candi_Count = strCandite.length();
		viewGroup.getChildCount();
		int arr_Count = mAsciiStrArr.length;
		
		int strIndex = 0;	
		
		while(strIndex < candi_Count){
			
			String candiWord ="";
			int ascIndex = 0;
			boolean isIndex = false;
			while( ascIndex < arr_Count ){
				isIndex  = mAsciiStrArr[ascIndex].equals(Character.toString(strCandite.charAt(strIndex)));
				if( isIndex ){
					candiWord = mPhonStrArr[ascIndex];
					break;
				}
				ascIndex++;
				
			}
			
			for(ViewGroup mSubView : KeySubViews) {				
				for (int i = 0; i < mSubView.getChildCount(); i++) {
		
					View btn = mSubView.getChildAt(i);
		
					if (btn instanceof CompositeButton) {
						CompositeButton keyBtn = ((CompositeButton) btn);
						String strKeyNote = (String)keyBtn.getLabelString();
						if(  strKeyNote != null && strKeyNote.equals(candiWord) )
								keyBtn.setDisabled(false);
					}
		
				}
				
			}
			strIndex++;
		}
		
		
		
	}
	
	private void resetSuggestBox(){
		if(DebugHelper.DEBUG) Log.v(TAG, "resetSuggestBox()");
		mSuggestionBox.setSuggestBtnText(null);
	}
	

	/**
	 * Linear search on the first character of each label. It needs a character that is present in
	 * mPhonStrArr.
	 */
	public CharSequence PhonStrToAscii (char str) {
		int i;

		for (i=0; i<mPhonStrArr.length; i++){
			if ( str == mPhonStrArr[i].charAt(0)){
				break;
			}
		}
		return mAsciiStrArr[i].subSequence(0, 1) ;
	}
	
	public String TransformEditTextToAscii( CharSequence str ){

		char AsciiChars[] = new char[ str.length() ];
		
		for ( int i =0; i< str.length(); i++ ){
			for (int j=0; j < mPhonStrArr.length; j++){
				if ( str.charAt(i) == mPhonStrArr[j].charAt(0)){
					AsciiChars[i] = mAsciiStrArr[j].charAt(0);
					break;
				}
			}
		}
		
		return	new String (AsciiChars);
		
	}

	/**
	 * Stores the search scope and clears the buttons. The town id is adjusted later, during each
	 * query.
	 */
	public void setQuickSpellParams(int p, int cityId, int townId){
		mPtype = p;
		mCityId = cityId;
		mTownId = townId;
		
		resetSuggestBox();
	}
	
	public boolean GetSuggestListShown() {
		return bSuggestListShown;
	}

	/**
	 * Replays the last suggestion click for the current button count. An index beyond the group
	 * buttons is sent to the last, "more", button. Example: 6 buttons, lastClickSuggestIndex not
	 * 6, lastClickSuggestCount 3 replays index 5.
	 */
	public void ActivateSuggestList() {
		if (DebugHelper.DEBUG) Log.v(TAG, " ActivateSuggestList() ");
		
		if(lastClickSuggestIndex==6)
		{
			if(mSuggestionBox.GetSuggestionButtonCount()==3)
			{
			if(lastClickSuggestCount>3)
				m_SuggestBoxClick.onClick(mSuggestionBox.GetSuggestionButtonCount()-1);
			else
		    	m_SuggestBoxClick.onClick(lastClickSuggestCount);
			}
			else {
				if (lastClickSuggestCount >= 3)
					m_SuggestBoxClick
							.onClick(mSuggestionBox.GetSuggestionButtonCount() - 1);
				else
					m_SuggestBoxClick.onClick(lastClickSuggestCount);
			}
		
		}
		else {
			if(mSuggestionBox.GetSuggestionButtonCount()==6)
			{
				if(lastClickSuggestCount == 3)
					m_SuggestBoxClick.onClick(mSuggestionBox.GetSuggestionButtonCount()-1);
				else
			    	m_SuggestBoxClick.onClick(lastClickSuggestCount);
			}
			else
			{
				if(lastClickSuggestCount >= 3)
					m_SuggestBoxClick.onClick(mSuggestionBox.GetSuggestionButtonCount()-1);
				else
			    	m_SuggestBoxClick.onClick(lastClickSuggestCount);
			}
		
		}
		
		
	}
	
	/**
	 * Hides the keys and the edit field and shows the list and its counter.
	 */
	public void showSuggestionList() {
		mViewGroup.setVisibility(View.GONE);
		mEditTextGroup.setVisibility(View.GONE);
		
		mScrollView.setVisibility(View.VISIBLE);
		mIndexCount.setVisibility(View.VISIBLE);
		
		bSuggestListShown = true;
	}
	
	
	/**
	 * The reverse of showSuggestionList. It also clears the flag that GetSuggestListShown reports.
	 */
	public void hideSuggestionList() {
		mViewGroup.setVisibility(View.VISIBLE);
		mEditTextGroup.setVisibility(View.VISIBLE);
		
		mScrollView.setVisibility(View.GONE);
		mIndexCount.setVisibility(View.GONE);
		
		bSuggestListShown = false;
	}


	/**
	 * Clears only the visible buffer. m_QuickResult, the groups and the suggestion buttons are
	 * left unchanged.
	 */
	public void resetInputBuffer() {
		if(DebugHelper.DEBUG) Log.v(TAG, "resetInputBuffer():" + mPhonRelatedType);
		mInputBuffer.setText("");
		mKeyboardTitle.setVisibility(View.VISIBLE);
	}
	

}
