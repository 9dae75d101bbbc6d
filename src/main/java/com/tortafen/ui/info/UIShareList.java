/*
 * Lists the POI records stored in the SMS database and opens the tapped one on the POI info
 * screen. refreshList loads the non-deleted rows through SMSFileDBAdapter into two parallel
 * arrays, the record data and its database row id, and builds one list item per record of data
 * type 1, 5 or 6. It then compacts both arrays so list position i matches index i in each. onEnter
 * rebuilds only while the needRefresh flag is set; init, needRefresh() and delete-all set it. The
 * tapped position is stored and read back by getSelRowIndex and getSelShareInfo.
 */
package com.tortafen.ui.info;

import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.POIInfo;
import com.tortafen.model.SmsFileData;
import com.tortafen.sms.SMSFileDBAdapter;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;

public class UIShareList extends UIControl
{

	private ListBox mList;
	private ArrayList<ListItem> mArray;

	/**
	 * Position of the last tapped row; it indexes mShareList and mRowIndex and is meaningful only
	 * after an item click.
	 */
	private int mSelIndex;
	/**
	 * Database row id (cursor column 0) of each list row, in list order after compaction.
	 */
	private int[] mRowIndex;
	
	private SmsFileData[] mShareList;
	
	private TextView mIndexCount;
	/**
	 * Defers the database reload until the next onEnter.
	 */
	private boolean needRefresh;
	
	/**
	 * May be missing from the layout, hence the null checks wherever it is used.
	 */
	private CompositeButton btnDelAll;

	private TextView tvMsg;

    @Override
    protected void init()
    {
    	// Starts true so the first onEnter loads from the database.
    	needRefresh = true;

    	mList = (ListBox)view.findViewById(R.id.share_list);
        mArray = new ArrayList<ListItem>();
        mList.initListData(mArray);
        
        CompositeButton btnHome = (CompositeButton)view.findViewById(R.id.btn_home);
        CompositeButton btnBack = (CompositeButton)view.findViewById(R.id.btn_back);        
        btnDelAll = (CompositeButton)view.findViewById(R.id.btn_delete_all);
        mIndexCount = (TextView)view.findViewById(R.id.share_list_index_count);
        tvMsg = (TextView)view.findViewById(R.id.label_share_empty);
        
        btnHome.setOnClickListener(new OnClickListener()
        {
			public void onClick(View arg0)
            {				
	            SceneManager.setUIView(R.layout.home);
            }
        });
        
    	btnBack.setOnClickListener(new OnClickListener()
        {
			public void onClick(View arg0)
            {
				SceneManager.setUIView(R.layout.info_main);
            }
        });
    	
    	if (btnDelAll != null)
    		btnDelAll.setOnClickListener(onClickDelAll);
    	
    	mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The position maps straight into mShareList because refreshList compacted that
				// array to list order.
				mSelIndex = position;
				// Builds a POIInfo with type 7 and the share title, then passes it and the tapped
				// record to the POI info controller before switching to that view.
				POIInfo mPOIInfo = new POIInfo(){{
                	poiType 	= 7;
                	poiTitle 	= activity.getString(R.string.share_info_title);
            	}};
            	UIPOIInfo mPOIInfoControl = (UIPOIInfo)SceneManager.getController(R.layout.info_poi_info);
            	mPOIInfoControl.setPOIInfo(mPOIInfo);
            	mPOIInfoControl.setSMSFileData(mShareList[mSelIndex]);
            	SceneManager.setUIView(R.layout.info_poi_info);
			}
    	});
    }

    @Override
    protected void loadSubViews()
    {

    }

	@Override
    protected void onEnter()
    {
        super.onEnter();
        
        // Without the flag the previous list and selection are kept as they were.
        if (needRefresh)
        {
        	refreshList();
        	needRefresh = false;
        }
    }

    @Override
    protected void onExit()
    {
        super.onExit();
    }

    @Override
    protected void unloadSubViews()
    {
    }
    
    private OnClickListener onClickDelAll = new OnClickListener() {
		public void onClick(View v) {
			// Nothing is deleted unless the positive button of this dialog is pressed.
			final UIMessage dialog = new UIMessage(activity, UIMessage.DIALOG_CONFIRM_CANCEL);
			dialog.setMessageTitle(activity
					.getString(R.string.share_confirm_delete));
			dialog.setMessageBody(activity.getString(R.string.share_delete_all));
			dialog.setPositiveButtonListener(new OnClickListener() {
				public void onClick(View v) {
					// 將SQLite db中的項目全數刪除
					SMSFileDBAdapter mAdapter = new SMSFileDBAdapter(activity);
					mAdapter.open().removeAllEntries();
					mAdapter.close();
					// Flags the list so the next onEnter rebuilds it from the now empty table.
					needRefresh();
					SceneManager.showUIView(R.layout.info_share_list);
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	};
    
    /**
     * Normal and highlighted icons use the same drawable.
     */
    private static final int ICON_SHARE_NRM = R.drawable.icon_small_share_off;
    private static final int ICON_SHARE_HLT = R.drawable.icon_small_share_off;
    private static final int ICON_SEARCH_NRM = R.drawable.icon_small_search_off; 
    private static final int ICON_SEARCH_HLT = R.drawable.icon_small_search_off;
    
    private void refreshList()
    {
    	// Cleared first so a rebuild does not append to the old rows.
    	mArray.clear();
    	SMSFileDBAdapter mAdapter = new SMSFileDBAdapter(activity.getApplicationContext());
    	Cursor mCursor = null;
    	
    	mAdapter.open();

    	int cnt;
    	try
    	{
    		mCursor = mAdapter.getAllNonDeletedEntries();
        	// The cursor is managed by the activity until stopManagingCursor near the end of this
        	// method.
        	activity.startManagingCursor(mCursor);
        	mCursor.requery();
        	cnt = mCursor.getCount();
    	}
    	catch (SQLException es)
    	{
    		es.printStackTrace();
    		cnt = 0;
    	}
    	
    	if (cnt > 0)
    	{
    		// The counter starts at 1, e.g. "1/3" for three rows; cnt counts every non-deleted
    		// row, before the type filter below.
    		mIndexCount.setText("1/" + cnt);
    		mIndexCount.setVisibility(View.VISIBLE);
    		mList.setVisibility(View.VISIBLE);
    		tvMsg.setVisibility(View.INVISIBLE);
    		if (btnDelAll != null) btnDelAll.setVisibility(View.VISIBLE);    		
    	}
    	else // There is no stored entries in the table
    	{
        	mIndexCount.setVisibility(View.INVISIBLE);
    		mList.setVisibility(View.INVISIBLE);
    		tvMsg.setVisibility(View.VISIBLE);
    		if (btnDelAll != null) btnDelAll.setVisibility(View.INVISIBLE);
    		
    		// close mAdapter
        	mAdapter.close();
    		return;
    	}
    	
    	// Sized to every row; the type filter below may use only a leading part.
    	mShareList = new SmsFileData[cnt];
    	mRowIndex = new int[cnt];
    	int i = 0;
    	// Columns are read by position (0 row id, 1 deleted flag, 2 sender, 3 name, 4 address, 5
    	// phone, 6 lat, 7 lon, 8 type, 9 timestamp), so the query's column order must stay fixed.
    	if (mCursor.moveToFirst())
    	{
    		do
    		{
    			// row index in database table
    			int cntR = mCursor.getInt(0);
    			
    			// share data
    			int isDeleted = mCursor.getInt(1);
    			String senderPhoneNum = mCursor.getString(2);
    			String poiName = mCursor.getString(3);
    			String poiAddr = mCursor.getString(4);
    			String poiPhone = mCursor.getString(5);
    			float lat = mCursor.getFloat(6);
    			float lon = mCursor.getFloat(7);
    			int dataType = mCursor.getInt(8);
    			long timestamp = mCursor.getLong(9);
    			mShareList[i] = new SmsFileData(isDeleted, senderPhoneNum, poiName, poiAddr, poiPhone, lat, lon, dataType, timestamp);
    			mRowIndex[i] = cntR;
    			i++;
    		}
    		while (mCursor.moveToNext());
    	}
    	
    	// close mAdapter
    	mAdapter.close();

    	// j counts the rows kept so far. For types [1, 3, 5]: i=0 adds an item, record 0 stays at
    	// 0 and j becomes 1; i=1 adds none, so nothing is copied; i=2 adds one, record 2 moves to
    	// 1 and j becomes 2. Entries from j onward are leftovers.
    	int j = 0;
    	for (i = 0; i < cnt; i++)
    	{
    		// shown with the share icon and the address
    		if (mShareList[i].getDataType() == 1)
    		{
    			mArray.add(new ListItem(ICON_SHARE_NRM, ICON_SHARE_HLT, mShareList[i].getPoiName(), mShareList[i].getPoiAddress()));
    		}
    		// shown with the search icon and the address
    		else if (mShareList[i].getDataType() == 5)
    		{
    			mArray.add(new ListItem(ICON_SEARCH_NRM, ICON_SEARCH_HLT, mShareList[i].getPoiName(), mShareList[i].getPoiAddress()));
    		}
    		// shown with the search icon and the phone number
    		else if (mShareList[i].getDataType() == 6)
    		{
    			// Type 6 shows the phone number where the other types show the address.
    			mArray.add(new ListItem(ICON_SEARCH_NRM, ICON_SEARCH_HLT, mShareList[i].getPoiName(), mShareList[i].getPoiPhone()));
    		}
    		// keep the arrays one for one with the list rows
    		if (mArray.size() > j)
    		{
    			mShareList[j] = mShareList[i];
    			mRowIndex[j++] = mRowIndex[i];
    		}
    	}
    	// Released only after every row has been copied out of the cursor.
    	activity.stopManagingCursor(mCursor);
    	mCursor.close();
    	
    	mList.refreshListData(mArray);
    }
    
    public void needRefresh()
    {
    	needRefresh = true;
    }
    
    public int getSelRowIndex()
    {
    	// Uses the position of the last item click, mapped to its database row id.
    	return mRowIndex[mSelIndex];
    }
    
    public SmsFileData getSelShareInfo()
    {
    	return mShareList[mSelIndex];
    }
    
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event)
	{
		boolean retVal = true;
		
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The back button is looked up again on each key press rather than kept in a field.
			CompositeButton btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
			
			if (btnBack.isShown() && !btnBack.isDisabled())
			{
				// Get On Click Listener
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				
				// Notify Click Listener
				if (ClickListener != null) ClickListener.onClick(btnBack);
			}
			// BACK is consumed even when the back button is hidden or disabled.
			retVal = true;
		}
		else
		{
			// Other keys fall through to the UIControl handling and its return value.
			retVal = super.onKeyPressed(keyCode, event);
		}
		
		return retVal;
	}
}
