/*
 * Shows one trip note. setTripNote stores the text, and each onEnter writes it into the hint view,
 * replacing the placeholder set in init. Home switches to the home layout, and back calls
 * returnToPrevious.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.DebugHelper;
import com.tortafen.widget.CompositeButton;

public class UITripPOINote extends UIControl {
	
	private static final String TAG = UITripPOINote.class.getSimpleName();
	private static final boolean DEBUG = DebugHelper.checkOpen();
	
	private CompositeButton btnHome;
	private CompositeButton btnBack;
	
	TextView mTxtHint;
	String mTripNote;

	@Override
	protected void init() {
		findViewsSetListener();
	}
	
	void findViewsSetListener()
	{
		btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		
		mTxtHint = (TextView) view.findViewById(R.id.trip_hint);
		
		if(DEBUG) Log.v(TAG,"mTxtHint");
		if(DEBUG) Log.v(TAG,"mTripNote findViewsSetListener:" + mTripNote);
		
		// Placeholder text only. onEnter overwrites it with mTripNote on every entry.
		mTxtHint.setText(R.string.info_trip_download_detail);

		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				
				returnToPrevious();
			}
		});
		
		
	}

	@Override
	protected void loadSubViews() {
		Log.v(TAG,"mTripNote loadSubViews:" + mTripNote);
	}

	@Override
	protected void onEnter() {
		super.onEnter();
	
		Log.v(TAG,"mTripNote onEnter:" + mTripNote);
		mTxtHint.setText(mTripNote);
		
	}

	@Override
	protected void onExit() {
		super.onExit();
		
	}

	@Override
	protected void unloadSubViews() {
	}
	
	/**
	 * Only stores the text. It is shown on the next onEnter, not immediately.
	 */
	public void setTripNote(String mTripNoteDate){
		if(DEBUG) Log.v(TAG,"mTripNoteDate:" + mTripNoteDate);
		mTripNote = mTripNoteDate;
	}

}
