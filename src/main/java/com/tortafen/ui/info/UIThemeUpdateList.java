/*
 * Shows the entries of the theme list's update array and lets the user download them all or open
 * one entry's intro page. The rows are rebuilt from the static update array only on an entry that
 * follows a needRefresh call; init sets the flag, so the first entry always builds the list.
 * Download All adds up the entries' file sizes for a confirmation dialog, then hands the whole
 * update array to the download-process screen. Back returns to the check-select screen when the
 * new array has entries and to the theme list otherwise.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;

public class UIThemeUpdateList extends UIControl {
	/**
	 * Normal and highlighted rows use the same drawable.
	 */
	private static final int ICON_NRM = R.drawable.icon_small_guidebook_update_off;	
	private static final int ICON_HLT = R.drawable.icon_small_guidebook_update_off;

	private ListBox						mList;
	private ArrayList<ListItem>         mArray;
	private int                         mSelIndex;
	private int                         mSelPOIId;
	
	private UIGuidebookThemeList.GuidebookCheckItem                mItem;
	
    /**
     * When true, the next onEnter rebuilds the rows; needRefresh() sets it from outside.
     */
    private boolean needRefresh;

	@Override
	protected void init() {
	    needRefresh = true;
	    
		final CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		final CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		final CompositeButton btnDownloadAll = (CompositeButton) view.findViewById(R.id.btn_download_all);

		mArray = new ArrayList<ListItem>();

		mList = (ListBox) view.findViewById(R.id.theme_list);
		// The ListBox gets the same mArray instance that refreshList later fills.
		mList.initListData(mArray);

		btnHome.setOnClickListener(new View.OnClickListener() { // H
			public void onClick(View v) {
				SceneManager.setUIView( R.layout.home );
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() { // B
			public void onClick(View v) {
				// The destination depends on whether the new array has any entries at that moment.
				if ( UIGuidebookThemeList.GuidebookNewArray().size() > 0 )
					SceneManager.setUIView( R.layout.info_theme_check_select );
				else
					SceneManager.setUIView( R.layout.info_guidebook_theme_list );
			}
		});

		btnDownloadAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                final UIMessage msgDialog = new UIMessage( activity );
                msgDialog.setMessageTitle( activity.getString( R.string.guidebook_download_confirm ) );
       
                float size = 0;
                for (int i=0;i<UIGuidebookThemeList.GuidebookUpdateArray().size();i++ ) {
                	UIGuidebookThemeList.GuidebookCheckItem Item = UIGuidebookThemeList.GuidebookUpdateArray().get(i);
                	size += Item.fileSize;
                }
                // The summed fileSize values are divided by 1024*1024 for display, so a total of
                // 3145728 shows as 3.00 MB.
                size = size/(1024*1024);
                
                msgDialog.setMessageBody( String.format(activity.getResources().getString( R.string.guidebook_msg_download ), UIGuidebookThemeList.getTypeName() ) + "\n" +
                		                  activity.getString( R.string.guidebook_file_size ) + String.format("%.2f", size) + " MB" );
                                
                msgDialog.setPositiveButtonListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View v )
                    {
                        UIGuidebookDownloadProcess control = (UIGuidebookDownloadProcess) SceneManager.getController( R.layout.info_guidebook_download_process );
                        // The download screen receives the whole update array, and once the
                        // download finishes it goes back to the theme list.
                        control.setDownloadList(UIGuidebookThemeList.GuidebookUpdateArray());                
                        control.SetGoBackResIdAfterDone(R.layout.info_guidebook_theme_list);
                        SceneManager.setUIView( R.layout.info_guidebook_download_process );

                        msgDialog.dismiss();
                    }
                } );
                msgDialog.show();                
            }
            
        });
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                    long id)
            {
                mSelIndex = pos;
                                
            	// The tapped row's position indexes the update array directly, which depends on
            	// the rows having been built in the same order as that array.
            	mItem = UIGuidebookThemeList.GuidebookUpdateArray().get(mSelIndex);

            	UIGuidebookIntro GuidebookIntro = (UIGuidebookIntro) SceneManager.getController( R.layout.info_guidebook_intro );
            	GuidebookIntro.setGuidebookInfo( mItem );
            	// The intro page is opened without its delete button.
            	GuidebookIntro.showDelBtn(false);
                SceneManager.setUIView( R.layout.info_guidebook_intro );            
            }
		    
        });
	}
	
	@Override
    protected void onEnter()
    {
        super.onEnter();
		// The title is set on every entry, so it follows the current type name.
		TextView tvTitle = (TextView) view.findViewById(R.id.theme_label_name);		
		tvTitle.setText( String.format( activity.getResources().getString(R.string.guidebook_update), UIGuidebookThemeList.getTypeName() ) );

        // The list is rebuilt only when flagged, so returning from the intro page keeps the same
        // rows.
        if (needRefresh)
        {
            refreshList();
            needRefresh = false;
        }
    }
	
	@Override
    protected void onExit() {
        super.onExit();
    }
	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void unloadSubViews() {
	}
	
	private void refreshList() {
		mArray.clear();

		// If the update array is null, mArray is left empty but the ListBox is not refreshed.
		if ( UIGuidebookThemeList.GuidebookUpdateArray() == null )
			return;
		
		// list
		for (int i = 0; i < UIGuidebookThemeList.GuidebookUpdateArray().size(); i++) {
			UIGuidebookThemeList.GuidebookCheckItem item = UIGuidebookThemeList.GuidebookUpdateArray().get(i);
			mArray.add(new ListItem(ICON_NRM, ICON_HLT, item.name, item.cate) );
		}
		
		mList.refreshListData(mArray);
		// Restores the previous selection, so the row last tapped stays selected after a rebuild.
		mList.setSelection( mSelIndex );
	}

    public void needRefresh()
    {
        needRefresh = true;
    }
    
	public int getSelPOIId() {
		return mSelPOIId;
	}

	@Override
	public boolean onKeyPressed( int keyCode, KeyEvent event )
	{
	    Log.i( "NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode );
	    boolean result = false;
	
	    switch ( keyCode )
	    {
	        // The Back key runs the Back button's listener only when the button is visible and
	        // enabled, and is consumed in every case.
	        case KeyEvent.KEYCODE_BACK:
	            final CompositeButton btnBack = (CompositeButton) view.findViewById( R.id.btn_back );
	            if ( btnBack.isShown() && !btnBack.isDisabled() )
	            {
	                View.OnClickListener ClickListener = btnBack.getOnClickListener();
	                if ( ClickListener != null )
	                    ClickListener.onClick( btnBack );
	            }
	            result = true;
	        break;
	            
	        default:
	            result = super.onKeyPressed( keyCode, event );
	        break;
	    }
	    return result;
	}
}
