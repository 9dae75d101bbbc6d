/*
 * Searches by the digits typed into the box and lists the matches, switching among three states:
 * result list, hint text and no-data panel. Every text change refreshes the clear button. It shows
 * the hint when the box is empty and otherwise runs PoiSearch.searchRoadByName on the text. It
 * then passes the text to two code checks in UIDemoActivity and AppFlags. Touching the clear
 * button also returns to the hint state. Tapping a row opens UIInfoPOIInfo for the result at that
 * position, with the row's icon attached.
 */
package com.tortafen.ui.info;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tortafen.AppFlags;
import com.tortafen.model.SearchResultItem;
import com.tortafen.navi.PoiSearch;
import com.tortafen.naviking.std.R;
import com.tortafen.searchresult.ListItemFactory;
import com.tortafen.ui.BaseActivity3;
import com.tortafen.ui.demo.UIDemoActivity;
import com.tortafen.utility.IntentHelper;
import com.tortafen.utility.ListUtils.PoiAdapter;
import com.tortafen.utility.ViewUtils;
import com.tortafen.widget.KEditText;

import java.util.ArrayList;

import kr.co.evvovo.engine.struct.NDB_RESULT;

public class UIInfoPhone extends BaseActivity3{
	 
	private LinearLayout hintGroup;
	private FrameLayout noDataGroup;
	/**
	 * Matches from the latest search; the item click handler uses the clicked row's position as
	 * its index into this list.
	 */
	private ArrayList<NDB_RESULT> results;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyConfiguration(this); 
		setupSearchBox();
		restrictInputToDigits();
		// Keeps the same box under the name searchEditText as well.
		searchEditText = editText;
	}
	
	@Override
	public String getPageName() {
		return getString(R.string.ga_page_view_phone_search);
	}
  
	void setupSearchBox() {
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				KEditText.refreshClearButton(UIInfoPhone.this, editText);
								
				String phone = s.toString();
				
				if(phone.isEmpty()) {
					showResultState(2);
				}
				else { 
					searchPhone(phone);	
				}
				
				// Runs for empty text too, after the list state has been updated.
				processText(phone);
			} 

			private void processText(String text) {
				enableGpsLog(text);
				checkUnlockCode(text);
			}

			private void enableGpsLog(String text) {
				UIDemoActivity.enableGpsLogWithCode(UIInfoPhone.this, text);
			}

			private void checkUnlockCode(String text) {
				if (AppFlags.unlockWithCode(text)) {
					Toast.makeText(getApplicationContext(), "TmcRoadInfo Log Enalbe!",
							Toast.LENGTH_LONG).show();
				}
			} 
		});
	}
	
	void restrictInputToDigits() {
		// DigitsKeyListener(false, true) accepts digits and a decimal point but no sign.
		editText.setKeyListener(new DigitsKeyListener(false, true));
	}
	
	@Override
	public void initViews() { 
		super.initViews();
		
		hintGroup = (LinearLayout)findViewById(R.id.group_hint_text);
		noDataGroup = (FrameLayout)findViewById(R.id.group_no_data);
	} 
	@Override
	public void onPause() {
		super.onPause();
		// Hides the soft keyboard whenever the screen is left.
		hideKeyboard(editText);
	}
	
	@Override
	public void setListeners() {
		editText.setOnTouchListener(new View.OnTouchListener() { 
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean shouldHideSuggestions = KEditText.isClearButtonTouched(editText,event);
				if(shouldHideSuggestions) {
					showResultState(2);
				}
				// Returning false lets the edit text still handle the touch itself, including the
				// clear button.
				return false;
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) { 
				
				// Taps do nothing until a search has run, since results stays null until then.
				boolean hasResult = results != null;
				
				if(hasResult) { 
					Bitmap icon = ViewUtils.IconHelper.getPoiBitmap(UIInfoPhone.this, listView, position);
					NDB_RESULT ndbResult = results.get(position);
					Intent intent = BasePoiInfoActivity.IntentFactory.createNdbIntent(UIInfoPhone.this, UIInfoPOIInfo.class, ndbResult);
					
					IntentHelper.putIconExtra(intent, icon);
					
					startActivity(intent);
				}
			}
		});
		
		bindListView(listView);
	}
	 
	public void searchPhone(String keyword) {
		results = PoiSearch.searchRoadByName(keyword);
		
		// An empty result shows the no-data panel and leaves the previous adapter in place but
		// hidden.
		if(results.size() > 0) { 
			ArrayList<SearchResultItem> resultItems = ListItemFactory.ResultListBuilder.buildItemsWithType(results, 1);
			String text = editText.getText().toString();
			PoiAdapter adapter = new PoiAdapter(this, resultItems, text);
			listView.setAdapter(adapter);
			
			showResultState(0);
		}
		else {
			showResultState(3);
		}
	}
	
	/**
	 * 0 shows the list, 2 the hint and 3 the no-data panel; any other value hides all three,
	 * because each starts as GONE.
	 */
	public void showResultState(int state) {
		int mListStatus = View.GONE;
        int mGroupHintStatus = View.GONE;
        int mGroupNoData = View.GONE;
        switch (state) {
            case 0x00:
                mListStatus = View.VISIBLE;
                mGroupHintStatus = View.GONE;
                mGroupNoData = View.GONE;
                break;
            case 0x02:
                mListStatus = View.GONE;
                mGroupHintStatus = View.VISIBLE;
                mGroupNoData = View.GONE;
                break;
            case 0x03:
                mListStatus = View.GONE;
                mGroupHintStatus = View.GONE;
                mGroupNoData = View.VISIBLE;
                break;
            default:
                break;
        }

        listView.setVisibility(mListStatus);
        hintGroup.setVisibility(mGroupHintStatus);
        noDataGroup.setVisibility(mGroupNoData);
	}


	@Override
	public void readExtras(Bundle extras) {
		
	}

	@Override
	public int getLayoutId() { 
		return R.layout.info_phone_number;
	}  

}
