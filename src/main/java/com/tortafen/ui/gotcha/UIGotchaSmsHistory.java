/*
 * Shows the stored SMS location requests from the gotcha database as a list and opens the detail
 * screen for the one tapped. Each onEnter reads the confirmed rows and then the no-response rows
 * into mHistoryList and mRowIndex. It then builds one ListItem per record in the same order, and
 * closes the cursors and the database before returning. The tap handler stores the position in
 * mSelIndex. UIHistoryGotcha later reads the chosen record through getSelSmsHistory, so the arrays
 * must still hold the data from the last onEnter when that screen opens.
 */
package com.tortafen.ui.gotcha;

import android.database.Cursor;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.SmsHistory;
import com.tortafen.sms.SMSGotchaDBAdapter;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class UIGotchaSmsHistory extends UIControl {
	
	private TextView mIndexCount;
	private ListBox mList;
	private ArrayList<ListItem> mArray;
	/**
	 * Records in display order, rebuilt on every onEnter; a list position indexes straight into
	 * this array and into mRowIndex.
	 */
	private SmsHistory[] mHistoryList;
	private int[] mRowIndex;
	/**
	 * Position of the last tapped item; it is kept across visits and passed to setSelection when
	 * the list is rebuilt.
	 */
	private int mSelIndex;
	/**
	 * Normal and highlighted icon pairs: the confirm pair marks records with status 1, the
	 * no-response pair marks records with status 0.
	 */
	final int IC_CONFIRM_NRM = R.drawable.icon_small_sms_confirm_off;
	final int IC_CONFIRM_HLT = R.drawable.icon_small_sms_confirm_on;
	final int IC_NORESP_NRM = R.drawable.icon_small_sms_norespond_off;
	final int IC_NORESP_HLT = R.drawable.icon_small_sms_norespond_on;
	
	@Override
	protected void init() {

		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mIndexCount = (TextView) view.findViewById(R.id.smshistory_list_index_count);
		mArray = new ArrayList<ListItem>();
		mList = (ListBox) view.findViewById(R.id.sms_history);
		
		btnHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				SceneManager.setUIView(R.layout.home);
			}
		});	
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				SceneManager.setUIView(R.layout.gotcha_function);
			}
		});
		
		// The list is bound to mArray once here; onEnter refills that same list and then calls
		// refreshListData.
		mList.initListData(mArray);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				// The position equals the mHistoryList index because list items are added in the
				// same order as the records.
				mSelIndex = position;
				UIHistoryGotcha control = (UIHistoryGotcha) SceneManager.getController(R.layout.history_gotcha);
				control.setSmsHistory(mHistoryList[mSelIndex]);
				SceneManager.setUIView(R.layout.history_gotcha);
			}
		});
	}

	@Override
	protected void loadSubViews() {

		;
	}

	@Override
	protected void onEnter() {

		super.onEnter();

		// Emptied first so that entries from a previous visit are not shown twice.
		mArray.clear();
		SMSGotchaDBAdapter db = new SMSGotchaDBAdapter(activity.getApplicationContext());

		db.open();
		Cursor smsConfirmedCursor = db.getAllConfirmed();
		Cursor smsNoResponseCursor = db.getAllNoResponse();
		
		// The activity manages both cursors while the rows are read.
		activity.startManagingCursor(smsConfirmedCursor);
		activity.startManagingCursor(smsNoResponseCursor);
		
		// Example: 3 confirmed and 2 unanswered rows give 5; the arrays get exactly that length,
		// so the two loops together fill indices 0 to 4.
		int historyCount = smsConfirmedCursor.getCount() + smsNoResponseCursor.getCount();
		
		if (historyCount > 0) {
			
			mIndexCount.setVisibility(View.VISIBLE);
			mList.setVisibility(View.VISIBLE);
			
			TextView tvNoSmsHist = (TextView)view.findViewById(R.id.no_sms_history);
			tvNoSmsHist.setVisibility(View.INVISIBLE);
			
			// build historyList for onItemClick call back fn
			mHistoryList = new SmsHistory[historyCount];
			mRowIndex = new int[historyCount];
			
			int idx = 0;
			// Confirmed rows fill the front of the arrays. The columns are read in this order: row
			// id, name, phone, request time, response time, status, latitude, longitude. An empty
			// cursor makes moveToFirst fail and skips the loop.
			if (smsConfirmedCursor.moveToFirst()) {
				do {
					
					int rowIndex = smsConfirmedCursor.getInt(0);
					String friendName = smsConfirmedCursor.getString(1);
					String friendPhone = smsConfirmedCursor.getString(2);
					long requestTime = smsConfirmedCursor.getLong(3);
					long responseTime = smsConfirmedCursor.getLong(4);
					int status = smsConfirmedCursor.getInt(5);
					float lat = smsConfirmedCursor.getFloat(6);
					float lon = smsConfirmedCursor.getFloat(7);
					
					mHistoryList[idx] = new SmsHistory(rowIndex, friendName, friendPhone, 
													   requestTime, responseTime, status, lat, lon);
					
					mRowIndex[idx] = rowIndex;
					idx++;
					
				} while (smsConfirmedCursor.moveToNext());
			}
			
			// idx continues from where the confirmed loop stopped, so unanswered rows follow them;
			// in the example above they land at 3 and 4.
			if (smsNoResponseCursor.moveToFirst()) {
				do {
					
					int rowIndex = smsNoResponseCursor.getInt(0);
					String friendName = smsNoResponseCursor.getString(1);
					String friendPhone = smsNoResponseCursor.getString(2);
					long requestTime = smsNoResponseCursor.getLong(3);
					long responseTime = smsNoResponseCursor.getLong(4);
					int status = smsNoResponseCursor.getInt(5);
					float lat = smsNoResponseCursor.getFloat(6);
					float lon = smsNoResponseCursor.getFloat(7);
					
					mHistoryList[idx] = new SmsHistory(rowIndex, friendName, friendPhone, 
													   requestTime, responseTime, status, lat, lon);
					
					mRowIndex[idx] = rowIndex;
					idx++;
					
				} while (smsNoResponseCursor.moveToNext());
			}
			
			// fill list
			for (int i=0; i<historyCount; i++) {
				
				// Status 0 shows the no-reply text and status 1 shows the response time; a record
				// with any other status gets no list item.
				if (mHistoryList[i].getStatus() == 0) {
					
					mArray.add(new ListItem(
							IC_NORESP_NRM,
							IC_NORESP_HLT,
							mHistoryList[i].getName(),
							activity.getString(R.string.gotcha_sms_no_reply)));
				} else if (mHistoryList[i].getStatus() == 1) {

					Date respDate = new Date(mHistoryList[i].getResponseTime());
					// The pattern gives a two-digit year, month and day separated by dots, then
					// 24-hour hours and minutes, in the default time zone.
					SimpleDateFormat formatter = new SimpleDateFormat("yy.MM.dd HH:mm");
					mArray.add(new ListItem(
							IC_CONFIRM_NRM,
							IC_CONFIRM_HLT,
							mHistoryList[i].getName(),
							formatter.format(respDate)));
				}
			}
			
			mList.refreshListData(mArray);
			// Reselects the last tapped position so that returning from the detail screen keeps
			// the user's place.
			mList.setSelection(mSelIndex);
		} 
		else {
			
			mIndexCount.setVisibility(View.INVISIBLE);
			mList.setVisibility(View.INVISIBLE);
			
			TextView tvNoSmsHist = (TextView)view.findViewById(R.id.no_sms_history);
			tvNoSmsHist.setVisibility(View.VISIBLE);
		}

		// Management is stopped before closing so the activity no longer tracks cursors that are
		// closed here; this runs on both the empty and the non-empty path.
		activity.stopManagingCursor(smsConfirmedCursor);
		activity.stopManagingCursor(smsNoResponseCursor);
		smsConfirmedCursor.close();
		smsNoResponseCursor.close();
		db.close();
	}

	@Override
	protected void onExit() {

		super.onExit();

		// Drops the built items; the records in mHistoryList stay until the next onEnter rebuilds
		// them.
		mArray.clear();
	}

	@Override
	protected void unloadSubViews() {

		;
	}
	
	/**
	 * Returns the database row id (column 0) of the last tapped record; it has a value only after
	 * onEnter has built mRowIndex.
	 */
	public int getSelRowIndex() {
		
		return mRowIndex[mSelIndex];
	}

	/**
	 * Read by UIHistoryGotcha.onEnter to get the record that screen shows.
	 */
	public SmsHistory getSelSmsHistory() {
		
		return mHistoryList[mSelIndex];
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
    	
    	Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);

		boolean ret = false;
	    
		switch (keyCode) {
		
    	case KeyEvent.KEYCODE_BACK:
			// Back is always consumed, even when the on-screen Back button is hidden or disabled
			// and nothing else happens.
			ret = true;
    		CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			if (btnBack.isShown() && !btnBack.isDisabled()) {
				// Runs the Back button's own listener so that the hardware key and the button lead
				// to the same screen.
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(btnBack);
				}
			}
			break;
		default:
			ret = super.onKeyPressed(keyCode, event);
			break;
		}
		return ret;
    }
}
