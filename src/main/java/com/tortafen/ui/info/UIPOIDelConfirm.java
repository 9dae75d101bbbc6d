/*
 * Asks the user to confirm deleting a point of interest and, on confirm, removes its row from the
 * history or favourites database, picked by the list screen recorded in PreviousBeforeUIPOIInfo,
 * then returns to that list. Both setDelParams and setPreviousBeforeUIPOIInfo must be called
 * before confirm is pressed.
 */
package com.tortafen.ui.info;

import android.view.View;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.FavListDBAdapter;
import com.tortafen.utility.HistoryListDBAdapter;
import com.tortafen.widget.CompositeButton;

public class UIPOIDelConfirm extends UIControl {
	private CompositeButton btnHome;
	private CompositeButton btnConfirm;
	private CompositeButton btnCancel;
	
	/**
	 * Row id passed to removeEntry; stays -1 until setDelParams is called.
	 */
	private long rowIndex = -1;
	/**
	 * Layout id of the list screen that led to the POI info; while it is -1, confirm deletes
	 * nothing and just goes back.
	 */
	private int PreviousBeforeUIPOIInfo = -1;
	
	@Override
	protected void init() {
		btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		btnConfirm = (CompositeButton)view.findViewById(R.id.btn_confirm);
		btnCancel = (CompositeButton)view.findViewById(R.id.btn_cancel);
		
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);				//show home page
			}
		});
		
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(PreviousBeforeUIPOIInfo != -1) {
					if(PreviousBeforeUIPOIInfo == R.layout.info_history_list) {
						HistoryListDBAdapter mAdapter = new HistoryListDBAdapter(activity);
						mAdapter.open().removeEntry(rowIndex);
						mAdapter.close();
					} else if(PreviousBeforeUIPOIInfo == R.layout.info_fav_list) {
						FavListDBAdapter mAdapter = new FavListDBAdapter(activity);
						mAdapter.open().removeEntry(rowIndex);
						mAdapter.close();
					}
					
					// The list's previous value is read before setUIView and written back after,
					// so the list keeps its own back target.
					UIControl ctrl = SceneManager.getController(PreviousBeforeUIPOIInfo);
					int previous = ctrl.getPrevious();
					SceneManager.setUIView(PreviousBeforeUIPOIInfo);
					ctrl.setPrevious(previous);
				} else {
					returnToPrevious();
				}
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				returnToPrevious();
			}
		});
	}
	
	@Override
	protected void loadSubViews() {
		
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {
		
	}
	
	public void setPreviousBeforeUIPOIInfo(int previous) {
		PreviousBeforeUIPOIInfo = previous;
	}
	
	public void setDelParams(long rowIndex) {
		this.rowIndex = rowIndex;
	}
}
