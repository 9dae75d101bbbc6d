/*
 * Lets the user reorder, sort and delete the guidebook or couponbook entries held by the theme
 * list, then saves each entry's position as its order in shared preferences. On entry the
 * theme-list controller's GetList receives mBackup, which holds the working order; every change
 * edits mBackup and then calls refreshDestList, which copies mBackup into mArray, redraws the
 * ListBox and enables or disables the move, delete and sort buttons. Moves swap neighbours one
 * step at a time, and the Back button writes each entry's index as its stored order. Orders go to
 * one of two preference files, chosen by the theme list's current type.
 */
package com.tortafen.ui.info;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.navi.Position;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class UIThemeSort extends UIControl
{
	private CompositeButton      mBtnBack;
	private CompositeButton      mBtnDown;
	private CompositeButton      mBtnUp;
	private CompositeButton      mBtnTop;
	private CompositeButton      mBtnBottom;
	private CompositeButton      mBtnDelete;
	private CompositeButton      mBtnSort;
	private CompositeButton      mBtnLeftDel;

	private int           mDestCount;
	/**
	 * Set to -1 by fillDestList when the list becomes empty; updateList then disables every move
	 * and delete button.
	 */
	private int           mSelIndex = 0;				 // 選中的目的地

	private ListBox       mList;
	private Position[]    mDestList;
	/**
	 * Mirror of mBackup rebuilt by updateList and handed to the ListBox; ExchangeItem reads from
	 * it, so it must be in step with mBackup before each swap.
	 */
	private ArrayList<ListItem>   mArray;
	/**
	 * Working list that every edit changes; mArray is only a copy of it.
	 */
	private ArrayList<ListItem>   mBackup;
	/**
	 * These three are updated by the scroll listener and used by the Up and Down handlers to
	 * decide whether to scroll.
	 */
	private int mVisibleItemCount = 0;
    private int mTotalItemCount = 0;
    private int mCurrFirstVisibleIndex = 0;

	@Override
	protected void init() {
		final CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mBtnDown = (CompositeButton) view.findViewById(R.id.navi_btn_down);
		mBtnUp = (CompositeButton) view.findViewById(R.id.navi_btn_up);
		mBtnTop = (CompositeButton) view.findViewById(R.id.navi_btn_top);
		mBtnBottom = (CompositeButton) view.findViewById(R.id.navi_btn_bottom);
		mBtnDelete = (CompositeButton) view.findViewById(R.id.navi_btn_delete);
		mBtnSort = (CompositeButton) view.findViewById(R.id.navi_btn_sort);
		mBtnLeftDel = (CompositeButton) view.findViewById(R.id.btn_del);

		TextView name_view = ( TextView ) view.findViewById( R.id.sort_label_name );

		mArray = new ArrayList<ListItem>();
		mBackup = new ArrayList<ListItem>();

		mList = (ListBox) view.findViewById(R.id.destination_list);

		// Starts with an empty list; the real data arrives in onEnter through refreshDestList.
		mList.initListData(new ArrayList<ListItem>());
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				mSelIndex = position;
				mList.setSelection(mSelIndex);
			    mList.setHighlightPos(mSelIndex);
				// The first visible row is saved before the refresh and restored after it, so
				// tapping a row does not scroll the list.
				int pos = mCurrFirstVisibleIndex;									        
				mList.refreshListData(mArray);
				refreshDestList(); 
				mList.setFirstVisiblePos(pos);
			}
		});

		mList.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					             int visibleItemCount, int totalItemCount) {
			    mCurrFirstVisibleIndex = firstVisibleItem;
			    mVisibleItemCount = visibleItemCount;
			    mTotalItemCount = totalItemCount;
			}
		}); 

		btnHome.setOnClickListener(new View.OnClickListener() { // H
			public void onClick(View v) {
				SceneManager.setUIView( R.layout.home );
			}
		});

		mBtnBack.setOnClickListener(new View.OnClickListener() { // B
			public void onClick(View v) {
				// Stores each entry's current position as its order, keyed by its text, e.g. the
				// third row gets order 2.
				for ( int i=0;i<mArray.size();i++ ) {
					UIThemeSort.setGuidebookOrder( mArray.get(i).getText(), i );
				}

				// Flags the theme list so that it rebuilds when shown again.
				UIGuidebookThemeList control = (UIGuidebookThemeList) SceneManager.getController( R.layout.info_guidebook_theme_list );
				control.needRefresh();
				
				returnToPrevious();
			}
		});

		mBtnDown.setOnClickListener(new View.OnClickListener() { // Down
			public void onClick(View v) {
				// Moves only when a row below the selection exists.
				if (mDestCount >= 2 && mSelIndex + 1 <= mDestCount - 1) {
					ExchangeItem(mSelIndex, mSelIndex + 1);
					mSelIndex++;
					refreshDestList();
					int pos;
					// Scrolls only when the list is longer than the screen and the moved row
					// reaches the last visible row or lies above the window. Example: 5 visible
					// rows, first visible 0, selection moving to 4: 4 >= 0+5-1, so pos = 4-5+2 = 1
					// and the row shows second from the bottom.
					if (mTotalItemCount > mVisibleItemCount &&
					    ((mSelIndex >= mCurrFirstVisibleIndex + mVisibleItemCount - 1) ||
					     (mSelIndex <  mCurrFirstVisibleIndex))) {
						pos = (mSelIndex >= mVisibleItemCount - 1) ?
							   mSelIndex - mVisibleItemCount + 2 : 0;							 
						mList.setFirstVisiblePos(pos);
					} else {
						mList.setFirstVisiblePos(mCurrFirstVisibleIndex);
					}
				}
			}
		});

		mBtnUp.setOnClickListener(new View.OnClickListener() { // Up
			public void onClick(View v) {
				if (mDestCount >= 2 && mSelIndex - 1 >= 0) {
					ExchangeItem(mSelIndex, mSelIndex - 1);
					mSelIndex--;
					refreshDestList();

					// Scrolls so the selected row becomes the first visible one when it has moved
					// outside the window; otherwise the current scroll position is kept.
					if (mTotalItemCount > mVisibleItemCount &&
							((mSelIndex >= mCurrFirstVisibleIndex + mVisibleItemCount) ||
							 (mSelIndex <  mCurrFirstVisibleIndex))) {
						mList.setFirstVisiblePos(mSelIndex);
					} else {
						mList.setFirstVisiblePos(mCurrFirstVisibleIndex);
					}					
				}
			}
		});

		mBtnTop.setOnClickListener(new View.OnClickListener() { // Top
			public void onClick(View v) {
				if ( mDestCount >= 2 ) {
					// Bubbles the entry up one swap at a time; refreshDestList runs after each
					// swap because ExchangeItem reads the next pair from mArray.
					while ( mSelIndex > 0) {
						ExchangeItem( mSelIndex, mSelIndex - 1 );
						mSelIndex--;
						refreshDestList();
						mList.setFirstVisiblePos(0);
					}
				}
			}
		});

		mBtnBottom.setOnClickListener(new View.OnClickListener() { // Bottom
			public void onClick(View v) {
				if ( mDestCount >= 2 ) {
					// Same bubbling as Top, toward the last index mDestCount - 1.
					while ( mSelIndex < mDestCount - 1 ) {
						ExchangeItem( mSelIndex, mSelIndex + 1 );
						mSelIndex++;
						refreshDestList();
						mList.setFirstVisiblePos(mSelIndex);						
					}
				}
			}
		});

		mBtnLeftDel.setOnClickListener(new View.OnClickListener() {

	        @Override
	        public void onClick(View v)
	        {
	            final UIMessage msgDialog = new UIMessage( activity );
	            msgDialog.setMessageTitle( activity.getString( R.string.share_confirm_delete ) );
	            
	            msgDialog.setMessageBody( activity.getString( R.string.guidebook_delete_msg ) );
	                        
	            msgDialog.setPositiveButtonListener( new View.OnClickListener() {
	                @Override
	                public void onClick( View v )
	                {
	        	        // 刪除
						String FileName = mArray.get( mSelIndex ).getTagStr();
	        	        // The selected item's tag string is taken as the path of the file to
	        	        // delete.
	        	        File df = new File ( FileName );
	        	        df.delete();    	        
	        	        // 更新list
	        	        mBackup.remove( mSelIndex );

	        			UIGuidebookThemeList ctrl = (UIGuidebookThemeList) SceneManager.getController( R.layout.info_guidebook_theme_list );
	        			ctrl.needRefresh();
	        			
	                    msgDialog.dismiss();
	                    
	                    // When no entry remains the screen goes straight back to the theme list;
	                    // refreshDestList still runs afterward and sets mSelIndex to -1.
	                    if ( mBackup.size() == 0 ) { // 沒檔案就返上層
	                    	SceneManager.setUIView( R.layout.info_guidebook_theme_list );
	                    }
	                    
	                    // Keeps the selection in range after removal, e.g. deleting the last of 3
	                    // rows at index 2 selects index 1.
	                    if ( mSelIndex > 0 ) {
	                    	mSelIndex--;
	                    }
	                    refreshDestList();
	                }
	            } );
	            msgDialog.show();                
	        }
            
        });
		
		mBtnSort.setOnClickListener(new View.OnClickListener() {

	        @Override
	        public void onClick(View v)
	        {
	        	final UIMessage msgDialog = new UIMessage( activity );
	            msgDialog.setMessageTitle( "排序" );
	            
	            msgDialog.setMessageBody( activity.getString( R.string.guidebook_sort_msg1 ) );
	            msgDialog.setMessageBodyText( activity.getString( R.string.guidebook_sort_msg2 ), Gravity.CENTER, 0 );
	            
	            msgDialog.setPositiveButtonListener( new View.OnClickListener() {
	                @Override
	                public void onClick( View v )
	                {
	        			// Every stored order is first set to the same value, 1000, before the list
	        			// is reordered.
	        			for ( int i=0;i<mArray.size();i++ ) {
	        				setGuidebookOrder( mArray.get(i).getText(), 1000 );
	        			}
	        			
	        			if ( mBackup.size() >= 2) {
	        				// Entries in the uncategorized category go last; all others are
	        				// ordered by the first byte of their category text, larger byte first.
	        				// Two uncategorized entries compare equal.
	        				Collections.sort( mBackup, new Comparator<ListItem>() {
				    			public int compare(ListItem object1, ListItem object2)
				    			{
				    				// 不分類在最後面, 其他比第一個位元組
				    				boolean none1 = object1.getText2().compareTo("不分類") == 0;
				    				boolean none2 = object2.getText2().compareTo("不分類") == 0;
				    				if ( !none1 && !none2 )
				    					return object2.getText2().getBytes()[0] - object1.getText2().getBytes()[0];
				    				else
				    					return none1 == none2 ? 0 : ( none1 ? 1 : -1 );
				    			}
	        				});
	        			}

	        			// 更新list
	        			refreshDestList();

	                    msgDialog.dismiss();
	                }
	            } );
	            msgDialog.show();                
	        }
            
        });
		// All edit buttons start disabled; updateList enables those that apply once data is shown.
		mBtnTop.setDisabled(true);
		mBtnBottom.setDisabled(true);
		mBtnDown.setDisabled(true);
		mBtnUp.setDisabled(true);
		mBtnDelete.setDisabled(true);
		mBtnSort.setDisabled(true);
	}

	@Override
	protected void loadSubViews() {
	}

	/**
	 * Swaps two entries by reading from mArray and writing into mBackup. This relies on mArray
	 * matching mBackup, which holds after every refreshDestList.
	 */
	private void ExchangeItem(int Index1, int Index2) {
		ListItem  temp;
		
		temp = mArray.get( Index1 );

		mBackup.set( Index1, mArray.get( Index2 ) );
		mBackup.set( Index2, temp );
	}

	@Override
	protected void onEnter() {
		super.onEnter();

		// Each entry starts with the first row selected.
		mSelIndex = 0;

		UIGuidebookThemeList control = (UIGuidebookThemeList) SceneManager.getController( R.layout.info_guidebook_theme_list );
		control.GetList( mBackup );

		refreshDestList();
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {
	}

	private void refreshDestList() {
		fillDestList();
		updateList();
	}
	
	/**
	 * Sets mDestCount from mBackup, clears the old Position array and creates a fresh Position for
	 * each entry. When the list is empty it returns early, leaving the old array in place.
	 */
	private void fillDestList() { 
		mDestCount = mBackup.size();
	
		if ( mDestCount == 0 ) {
			mSelIndex = -1;
			mBtnTop.setDisabled(true);
			mBtnBottom.setDisabled(true);
			mBtnDelete.setDisabled(true);
			mBtnUp.setDisabled(true);
			mBtnDown.setDisabled(true);
			mBtnSort.setDisabled(true);
			
			return;
		}
		
		if ( mDestList != null ) {
			for ( int i=0;i<mDestList.length;i++){
				mDestList[i].Clear();
				mDestList[i] = null;
			}
		}
		
		mDestList = new Position[mDestCount];
		for (int i = 0; i < mDestCount; i++) {
			mDestList[i] = new Position();
		}
	}

	private void updateList() {		
		mArray.clear();
		
		// Copies the order from mBackup so the ListBox shows the working list.
		mArray.addAll( mBackup );
		
		// list
		if(mArray.size() > 0) {
		    mList.setSelection(mSelIndex);		
		    mList.setHighlightPos(mSelIndex);		
		}
		mList.refreshListData(mArray);
		
		if ( mSelIndex >= 0) {			
		    mBtnDelete.setDisabled( false );
		    
			// The last row cannot move down and the first row cannot move up; a single entry
			// disables all four move buttons.
			if ((mSelIndex + 1) == mArray.size()) {
				mBtnBottom.setDisabled( true );
				mBtnDown.setDisabled( true );
			} else {
				mBtnBottom.setDisabled( false );
				mBtnDown.setDisabled( false );
			}
						
			if ( mSelIndex == 0) {
				mBtnTop.setDisabled( true );
			    mBtnUp.setDisabled( true );
			} else {
				mBtnTop.setDisabled( false );
			    mBtnUp.setDisabled( false );
			}
						
		} else {
		    mBtnDelete.setDisabled(true);
			mBtnDown.setDisabled( true );
		    mBtnUp.setDisabled( true );
			mBtnTop.setDisabled( true );
			mBtnBottom.setDisabled( true );
		}

		// Sorting needs at least two entries.
		if ( mArray.size() > 1 ) {
			mBtnSort.setDisabled(false);
		} else {
			mBtnSort.setDisabled(true);
		}
	}
	
	// get order
	public static int getGuidebookOrder( String Name) {
		int Type = UIGuidebookThemeList.getType();

		// The preference file is chosen by the theme list's type; any type other than guidebook
		// uses the couponbook file.
		String name = "";
		if ( Type == UIGuidebookThemeList.TYPE_GUIDEBOOK )
			name = "GuidebookSort";
		else
			name = "CouponbookSort";

		SharedPreferences pref = SettingsManager.getSharedPreferences( name );

		// Returns -1 for a name that has no stored order.
		return pref.getInt( Name, -1 );
	}
	// set order
	public static void setGuidebookOrder(String Name, int Order) {
		int Type = UIGuidebookThemeList.getType();

		String name = "";
		if ( Type == UIGuidebookThemeList.TYPE_GUIDEBOOK )
			name = "GuidebookSort";
		else
			name = "CouponbookSort";
		SharedPreferences.Editor editor = SettingsManager.getSharedPreferences( name ).edit();
		
		editor.putInt( Name, Order);
		// commit writes synchronously, so the order is saved before the caller moves on.
		editor.commit();
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing",
				toString() + ".onKeyPressed(), keyCode = " + keyCode);
		boolean result = false;

		switch (keyCode) {
		// The hardware Back key runs the Back button's listener, and so saves the order, only when
		// that button is visible and enabled; the key is consumed either way.
		case KeyEvent.KEYCODE_BACK:
			final CompositeButton btnBack = (CompositeButton) view
					.findViewById(R.id.btn_back);
			if (btnBack.isShown() && !btnBack.isDisabled()) {
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null)
					ClickListener.onClick(btnBack);
			}
			result = true;
			break;

		default:
			result = super.onKeyPressed(keyCode, event);
			break;
		}
		return result;
	}
}
