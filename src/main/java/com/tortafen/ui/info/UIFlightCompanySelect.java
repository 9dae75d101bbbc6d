/*
 * Lists the distinct airline names found in a flight data array, and lets the user open the flight
 * list for one of them or type a flight number to jump to its details. setFlightData must be
 * called before entry. Row 0 of the array is never read as a flight, and each later row is read as
 * comma-separated text with the company first and the flight number second. onEnter rebuilds the
 * sorted, de-duplicated company list, or shows the no-data text and hides the query button when
 * there is at most one row. The chosen company name and the typed flight number are kept for the
 * screens that open next.
 */
package com.tortafen.ui.info;

import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class UIFlightCompanySelect extends UIControl {
	
	private static final String TAG="UIFlightCompanySelect";
	
	private CompositeButton mBtnHome;
	private CompositeButton mBtnQuery;
	private CompositeButton mBtnBack;
	private String mFlightNumber;
	private String mSelCompanyName;
	/**
	 * Flight rows set by setFlightData; index 0 is skipped by every loop in this class.
	 */
	private String mFlightData[];
	
	private ArrayList<ListItem> mArrayAirline;
	private ListBox mListAirline;
	
	@Override
	protected void init() {
		mBtnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton)view.findViewById(R.id.btn_back);
		mBtnQuery = (CompositeButton)view.findViewById(R.id.btn_query);	
		
		mArrayAirline = new ArrayList<ListItem>();
		mListAirline = (ListBox) view.findViewById(R.id.select_airline_list);	

		mListAirline.initListData(mArrayAirline);
		
		mBtnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnToPrevious();
			}
	    });
		
		
		mBtnQuery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final UIKeyboardInput control = (UIKeyboardInput)SceneManager.getController( R.layout.keyboard_input);
				control.setTitleString(activity.getString(R.string.airport_input_flight));
				control.setInputType(InputType.TYPE_CLASS_TEXT);
				control.setInputCondition(1, 0);
				control.setSupportedInputs(12);
				control.setSaveKeyboardInputMode(false);
				control.setActiveInputType(UIKeyboardInput.INPUT_MODE_ENGLISH);
				control.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener() {
				@Override
		    	    public void OnInputDone(CharSequence input) {
		            	control.EnableConfirmToPrevious(false);	
		    	    	mFlightNumber = input.toString();
		    	    	String [] flightData = mFlightData;
		    	    	//Range list
		    	    	boolean search_result = false;
		    	    	// Scans from index 1, and the first row whose second field equals the
		    	    	// input, ignoring case, wins. For example, the row "AB,ab123,x" matches
		    	    	// the input "AB123".
		    	    	for( int index=1; index < flightData.length; index++) {
		    	    		int numStarIndex = flightData[index].indexOf(",")+1;
		    	    		int numEndIndex = flightData[index].indexOf(",",numStarIndex);
		    	    		//get number
		    	    		String strFlightNumber = flightData[index].substring(numStarIndex,numEndIndex);
		    	    		//compare with the input
		    	    		boolean dismatch = (strFlightNumber.compareToIgnoreCase(input.toString())==0);
		    	    		if( dismatch) {
		    	    			UIFlightList CtrlFlightList = (UIFlightList)SceneManager.getController(R.layout.info_flight_list);
		    	    			// The match is recorded on the flight list controller as its row
		    	    			// index in mFlightData.
		    	    			CtrlFlightList.setSelectedFlightDataIndex(index);
		    	    			
		    	    			search_result = true;
		    	    			break;
		    	    		}
		    	    	}
		    	    	if(search_result) {
		    	    		SceneManager.setUIView(R.layout.info_flight_info);   	    		
		    	    	}
		    	    	else {
		    	    		// When nothing matches, a close dialog titled with the typed number
		    	    		// shows the search error.
		    	    		final UIMessage msgDialog = new UIMessage(activity, UIMessage.DIALOG_CLOSE);
		    				msgDialog.setMessageTitle(getFlightNumber());
		    				msgDialog.setMessageBody(activity.getString(R.string.airport_search_error));
		    				msgDialog.setNegativeButtonListener(new View.OnClickListener() {
			    				@Override
			    				public void onClick(View v) {
			    					// The previous screen is read before switching back to this
			    					// layout and restored afterwards, so back still leads to the
			    					// screen it did before the keyboard opened.
			    					int previous = SceneManager.getController(R.layout.info_flight_company_select).getPrevious();
			    					SceneManager.setUIView(R.layout.info_flight_company_select);
			    					SceneManager.getController(R.layout.info_flight_company_select).setPrevious(previous);
			    					msgDialog.dismiss();
			    				}
			    			});
		    				msgDialog.show();	
		    	    	}
		    	    	
		            }
		        });
				control.EnableConfirmToPrevious(false);
				SceneManager.setUIView(R.layout.keyboard_input);
			}
		});

	}
	
	@Override
	protected void loadSubViews() {
	}
	
	
	@Override
	protected void onEnter() {
		super.onEnter();

		TextView tvNoFlightData = (TextView)view.findViewById(R.id.airport_no_flight_data);
		TextView tvListIndex = (TextView)view.findViewById(R.id.airline_list_index_count);
		mBtnQuery = (CompositeButton)view.findViewById(R.id.btn_query);	
		//if flight data not found
		if( (mFlightData == null) || (mFlightData.length <= 1) ) {
			tvNoFlightData.setVisibility(View.VISIBLE);
			tvListIndex.setVisibility(View.INVISIBLE);
			mBtnQuery.setVisibility(View.INVISIBLE);
			return;
		}
		
		//add all item
		ArrayList<String>companyStrArray = new ArrayList<String>();
		int nIndex = 1;
		//add flight
		for( nIndex = 1; nIndex < mFlightData.length; nIndex++) {
			//get company
			String companyName = mFlightData[nIndex].substring(0, mFlightData[nIndex].indexOf(','));
			//data exist?
			if( companyName.length() > 1) {
				companyStrArray.add(companyName);
			}
		}
		//sort company string
		Object[] objArray = companyStrArray.toArray();
		// Sorting puts equal names next to each other, so the pass below can drop duplicates by
		// comparing each name with the one before it. For example, B, A, B, C sorts to A, B, B, C
		// and yields A, B, C.
		Arrays.sort(objArray, new Comparator<Object>() {
			@Override
			public int compare(Object object1, Object object2) {
				String strObject1 = object1.toString();
				String strObject2 = object2.toString();
				return strObject1.compareTo(strObject2);
			}
		});

		//add sorted into list
		companyStrArray.clear();
		//first item
		companyStrArray.add(objArray[0].toString());
		for(nIndex = 1; nIndex < objArray.length; nIndex++) {
			//skip duplicates of the previous company
			if( objArray[nIndex].toString().compareTo(objArray[nIndex-1].toString() ) != 0) {
				companyStrArray.add(objArray[nIndex].toString());
			}
		}
		
		mArrayAirline = new ArrayList<ListItem>();
		for( nIndex = 0; nIndex < companyStrArray.size(); nIndex++) {
			mArrayAirline.add(new ListItem(companyStrArray.get(nIndex).toString()));
		}
		mListAirline.refreshListData(mArrayAirline);
		
		// The listener is set again on every entry; the tapped row's text becomes mSelCompanyName
		// before the flight list opens.
		mListAirline.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int arg2, long id) {
				
				// get selected item
				ListItem selectedItem = (ListItem) parent.getItemAtPosition(arg2);
				mSelCompanyName = selectedItem.getText();
				SceneManager.setUIView(R.layout.info_flight_list);	
			}
		});

		//hide text no-airport
		tvNoFlightData.setVisibility(View.INVISIBLE);
		tvListIndex.setVisibility(View.VISIBLE);
		//show query button
		mBtnQuery.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onExit() {
		super.onExit();
		// Uses the same test as the early return in onEnter, so in that case the list that onEnter
		// never rebuilt is left untouched.
		if( (mFlightData == null) || (mFlightData.length <= 1) ) return;
		mArrayAirline.clear();
	}

	
	@Override
	protected void unloadSubViews() {
	}
	
	public String getFlightNumber() {
		return mFlightNumber;
    }
	
	public String getFlightCompanyName() {
		return mSelCompanyName;
    }

	public String[] getFlightData() {
		return mFlightData;
	}
	
	public void setFlightData(String flightData[]) {
		mFlightData = flightData;
	}
	
	/**
	 * Back runs the back button's listener and menu runs the query button's listener, each only
	 * when that button is shown and enabled. Both keys are consumed either way, and all other keys
	 * go to the base class.
	 */
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:

	        CompositeButton btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
	        if(btnBack.isShown() && !btnBack.isDisabled()) {
	        	View.OnClickListener ClickListener = btnBack.getOnClickListener();
	        	if( ClickListener != null) {
	        		ClickListener.onClick(btnBack);
	        	}
	        }
	        break;
		case KeyEvent.KEYCODE_MENU:

	        CompositeButton btnOption = (CompositeButton)view.findViewById(R.id.btn_query);
	        if(btnOption.isShown() && !btnOption.isDisabled()) {
	        	View.OnClickListener ClickListener = btnOption.getOnClickListener();
	        	if( ClickListener != null) {
	        		ClickListener.onClick(btnOption);
	        	}
	        }
			break;
		default:
			return super.onKeyPressed(keyCode, event);
		}
		return true;

	}
}
