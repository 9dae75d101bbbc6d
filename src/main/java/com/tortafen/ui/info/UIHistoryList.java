/*
 * Shows the saved history entries as a list with icon, region and distance, and opens the POI
 * detail screen for a tapped row. init wires the buttons and the row click. When needRefresh is
 * set, onEnter hides the list, checks whether the history is empty, and if it is not, runs
 * fillHistoryList on a worker thread behind a progress dialog. It then copies mBackup into the
 * displayed list on the UI thread. rowIndexArray, poiDataArray and mBackup are filled in the same
 * order, so one position refers to the same database row in all three.
 */
package com.tortafen.ui.info;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.jni.KwnEngine;
import com.tortafen.model.POIData;
import com.tortafen.model.POIInfo;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.utility.CategoryMappingHelper;
import com.tortafen.utility.HistoryListDBAdapter;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;
import java.util.Iterator;

public class UIHistoryList extends UIControl
{
    private static final String TAG = "UIHistoryList";

    private HistoryListDBAdapter mAdapter;
    private ListBox mHistoryList;
    private CompositeButton btnHome;
    private CompositeButton btnBack;
    private CompositeButton btnDelAll;
    private TextView textIndexCount;

    private ArrayList<ListItem> mHistoryListArray; //icon + name + detail
    /**
     * Kept parallel with rowIndexArray: entry i here is the POIData loaded for the row id at entry
     * i there.
     */
    private ArrayList<POIData> poiDataArray;
    private ArrayList<Long> rowIndexArray;
    /**
     * Built on the worker thread by fillHistoryList and only copied into mHistoryListArray inside
     * runOnUiThread.
     */
    private ArrayList<ListItem> mBackup;

    /**
     * Row that is re-selected after a reload; set when a row is tapped and set back to 0 by
     * resetSelection.
     */
    private int mSelIndex = 0;
    /**
     * When false, onEnter leaves the list exactly as it was; tapping a row clears it, while init,
     * refreshList and delete-all set it.
     */
    private boolean needRefresh = true;
    
    public void resetSelection()
    {
    	mSelIndex = 0;
    }

    @Override
    protected void init()
    {
        Log.v(TAG, "init()");

        rowIndexArray = new ArrayList<Long>();
        poiDataArray = new ArrayList<POIData>();
        mHistoryListArray = new ArrayList<ListItem>();

        mBackup = new ArrayList<ListItem>();

        mAdapter = new HistoryListDBAdapter(activity);

        needRefresh = true;
        
        textIndexCount = (TextView) view.findViewById(R.id.info_history_list_index_count);
        btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
        btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
        btnDelAll = (CompositeButton) view.findViewById(R.id.btn_delete_all);
        mHistoryList = (ListBox) view.findViewById(R.id.info_history_list);

        btnHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SceneManager.setUIView(R.layout.home);
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SceneManager.setUIView(R.layout.info_main);
            }
        });
        
        if (btnDelAll != null)
        {
        	btnDelAll.setOnClickListener(onClickDelAll);
        }

        mHistoryList.initListData(new ArrayList<ListItem>());
        mHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
            {
                // A position equal to the data count has no POIData behind it and does nothing;
                // any other position indexes poiDataArray and rowIndexArray directly.
                if (position != poiDataArray.size())
                {
                    // Cleared so that coming back from the detail screen does not reload the list,
                    // and the current rows and selection stay as they are.
                    needRefresh = false;
                    mSelIndex = position;
                    UIPOIInfo ctrl = (UIPOIInfo)SceneManager.getController(R.layout.info_poi_info);
                    POIData poiData = poiDataArray.get(position);

                    // The instance initializer reads poiDataArray at mSelIndex, which was just set
                    // to position, so it describes the same entry as poiData.
                    POIInfo poiInfo = new POIInfo()
                    {
                        {
                            Log.v(TAG, "POIInfo poiInfo = new POIInfo()");

                            poiTitle = activity.getResources().getString(R.string.info_history_title);
                            poiType = poiDataArray.get(mSelIndex).basicOption;
                            poiDetailInfoType = poiDataArray.get(mSelIndex).extraOption;
                            if(poiDetailInfoType == 6)
                            	poiDetailInfoType = 0;
                            gpsPhotoPath = poiDataArray.get(mSelIndex).poiPhotoPath;
                            subBranch = (poiDataArray.get(mSelIndex)).categoryName;
                            returnType = 0;
                        }
                    };

                    // An image id of -1 means there is no resource id; the icon is then fetched
                    // from the engine by the POI's image name.
                    if (poiData.poiImageId != -1)
                    {
                    	poiInfo.poiIcon = NaviKingUtils.readBitmap(activity.getResources(), poiData.poiImageId);
                    }
                    else
                    {
                    	poiInfo.poiIcon = KwnEngine.getEngineBmp((poiDataArray.get(mSelIndex).poiImageName));
                    }

                    // The code id, display info, data and database row id are all set on the
                    // detail controller before the view is switched to it.
                    ctrl.setUKCode(poiData.bufferString);
                    ctrl.setPOIInfo(poiInfo);
                    ctrl.setPOIDataAndIndex(poiData, rowIndexArray.get(position));
                    SceneManager.setUIView(R.layout.info_poi_info);
                }
            }
        });

    }

    @Override
    protected void loadSubViews() {}

    @Override
    protected void onEnter()
    {
        super.onEnter();

        if (needRefresh)
        {
        	mHistoryList.setVisibility(View.INVISIBLE);
	        textIndexCount.setVisibility(View.INVISIBLE);
	        
	        if (btnDelAll != null)
	        {
	            btnDelAll.setVisibility(View.INVISIBLE);
	        }

	        String title = activity.getResources().getString(R.string.info_history_title);
	        String msg = activity.getResources().getString(R.string.info_kw_querying_msg);

	        // An empty history shows the no-data hint straight away, without a dialog or thread;
	        // the list itself stays invisible.
	        if (isHistoryEmpty())
        	{
	        	showNoHistoryData();
        	}
	        else
	        {
	            final ProgressDialog dialog = ProgressDialog.show(activity, title, msg);
	                        
	            new Thread(new Runnable() {
	                public void run() {
	                    // Checked again on the worker thread; if the flag was cleared in the
	                    // meantime, the mBackup from the previous fill is shown unchanged.
	                    if (needRefresh)
	                    {
	                        fillHistoryList();
	                    }
	                    
	                    activity.runOnUiThread(new Runnable() {
	                        public void run() {
	                            mHistoryListArray.clear();
	                            mHistoryListArray.addAll(mBackup);

	                            // A fill that produced no items, for example after the rows were
	                            // removed, falls back to the no-data hint.
	                            if (mHistoryListArray.size() > 0) 
	                            {
	                                mHistoryList.refreshListData(mHistoryListArray);
	                                mHistoryList.setSelection(mSelIndex);
	                                mHistoryList.setVisibility(View.VISIBLE);
	                                textIndexCount.setVisibility(View.VISIBLE);
	                                view.findViewById(R.id.info_history_list_nodata_suggest).setVisibility(View.INVISIBLE);
	                                
	                                if (btnDelAll != null)
	                                {
	                                	btnDelAll.setVisibility(View.VISIBLE);
	                                }
	                            }
	                            else
	                            {
	                            	showNoHistoryData();	                            	
	                            }
	                            
	                            // Dismissed in both branches, so the dialog never outlives the UI
	                            // update.
	                            dialog.dismiss();

	                        }
	                    });
	                }
	            }).start();
        	}     
        }
    }

    /**
     * Leaves mHistoryList's visibility alone; onEnter has already made it invisible before any
     * path reaches this method.
     */
    private void showNoHistoryData()
    {
    	textIndexCount.setVisibility(View.INVISIBLE);
        view.findViewById(R.id.info_history_list_nodata_suggest).setVisibility(View.VISIBLE);
        
        if (btnDelAll != null)
        {
        	btnDelAll.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onExit() {
        super.onExit();
    }

    @Override
    protected void unloadSubViews() {}

    /**
     * Counts all entries through a cursor and closes both the cursor and the adapter before
     * returning, so each call opens the database afresh.
     */
    private boolean isHistoryEmpty()
    {
    	boolean empty;
    	
    	Cursor c = mAdapter.open().getAllEntries();
        int recordCount = c.getCount();

        c.close();        
        mAdapter.close();
        
        if (0 == recordCount)
        {
        	empty = true;
        }
        else
        {
        	empty = false;
        }
        
        return empty;
    }
    
    /**
     * Runs on the worker thread started in onEnter. The first pass reads the row ids and POIData
     * from the cursor, and the second pass builds one ListItem per POIData into mBackup.
     */
    private void fillHistoryList()
    {
    	Log.v(TAG, "fillHistoryList()");

        rowIndexArray.clear();
        poiDataArray.clear();
        mBackup.clear();

        Cursor c = mAdapter.open().getAllEntries();
        activity.startManagingCursor(c);
        if (c.moveToFirst())
        {
            do
            {
                // The cursor must have an "_id" column; otherwise getColumnIndexOrThrow throws
                // IllegalArgumentException.
                long rowIndex = c.getLong(c.getColumnIndexOrThrow("_id"));
                POIData poiData = mAdapter.getPOIData(rowIndex);

                rowIndexArray.add(Long.valueOf(rowIndex));
                poiDataArray.add(poiData);

            }
            while (c.moveToNext());
        }

        // Called only after both lists are complete, with the lists still paired by position.
        CategoryMappingHelper.CheckUpdateCatogoryIcon(mAdapter,rowIndexArray, poiDataArray);
        
        // Re-positioning the cursor only guards against an empty result; the items are built by
        // iterating poiDataArray, not the cursor.
        if (c.moveToFirst())
        {
            for(Iterator<POIData> itPOIData = poiDataArray.iterator(); itPOIData.hasNext();)
            {
                POIData poiData = itPOIData.next();
                String dist;
                String unitString = "";

                // Distance is shown as unknown when both coordinates are 0 or the region is
                // exactly ","; for example lon=0 and lat=0 give the unknown text with an empty
                // unit string.
                if ((poiData.lon == 0 && poiData.lat == 0) || poiData.region.equals(","))
                {
                	dist = activity.getString(R.string.info_history_unknown);
                }
                else
                {
                	// The engine returns the distance text for these coordinates, and it is paired
                	// with a kilometre unit label.
                	dist = KwnEngine.getDistByXY(poiData.lon, poiData.lat, 2); //unit in km
                	unitString = "公里";
                }

                ListItem poiInfo;

                // A non-empty engine image name takes precedence over the resource id chosen by
                // getImageId.
                if (poiData.poiImageName != null && poiData.poiImageName.length() > 0)
                {
                	poiInfo = new ListItem(KwnEngine.getEngineBmp(poiData.poiImageName), 
                            poiData.poiName, 
                            poiData.region, 
                            dist, 
                            unitString);                	
                }
                else
                {
                	int id;
                    int idHL;
                    // In every branch below, the highlighted id ends up equal to id.
                    id = getImageId(poiData.basicOption,poiData.bufferIndex);
                    if(id == R.drawable.icon_small_pin)
                    {
                    	idHL = R.drawable.icon_small_pin;
                    }
                    else
                    {
                    	if(id == R.drawable.icon_small_friends_online_off)
                    	{
                    		idHL = id;
                    	}
                    	else
                    	{
                    		idHL = id;
                    	}
                    }
                    poiInfo = new ListItem(id, 
                    		idHL, 
                            poiData.poiName, 
                            poiData.region, 
                            dist, 
                            unitString);                    	
                    
                }
                mBackup.add(poiInfo);
            }
        }

        // Cursor management is stopped before the cursor is closed, and the adapter opened above
        // is closed last.
        activity.stopManagingCursor(c);
        c.close();
        mAdapter.close();
    }
    
    /**
     * Only sets the flag; the actual reload happens on the next onEnter.
     */
    public void refreshList()
    {
    	needRefresh = true;
    }
    
    /**
     * Maps a POI basic type and index to a small icon resource. Type 0 picks by index 1 to 3, and
     * any other index falls back to the index-1 icon. Types 7, 8 and 10 share the search icon,
     * while 9 and any unlisted type get the pin. For example, getImageId(0, 2) gives
     * icon_small_around03_off, and getImageId(4, 1) gives icon_small_pin.
     */
    public static int getImageId(int type,int index)
    {
    	int id;
    	switch(type)
    	{
	    	case 0:
	    		switch(index)
	    		{
	    		case 1: 
	    			id = R.drawable.icon_small_around15_off;
	    			break;
	    		case 2: 
	    			id = R.drawable.icon_small_around03_off;
	    			break;
	    		case 3: 
	    			id = R.drawable.icon_small_around16_off;
	    			break;
				default: 
	    			id = R.drawable.icon_small_around15_off;
	    			break;
	    		}
	    		break;
	    		
	    	case 7:
	    	case 8:
	    	case 10:
	    		id = R.drawable.icon_small_search_off;
	    		break;
	    		
	    	case 9:
	    		id = R.drawable.icon_small_pin;
	    		break;

	    	case 6:
	    		id = R.drawable.icon_small_gpsphoto_off;
	    		break;
			
	    	case 5:
	    		id = R.drawable.icon_small_friends_online_off;
	    		break;

	    	case 11:
	    		id = R.drawable.icon_small_trip_point_normal;
	    		break;
	    		
			default : 
				id = R.drawable.icon_small_pin;
				break;
    	}
     	
    	return id;
    }

    /**
     * Asks for confirmation before deleting. On confirm, it removes every entry, sets needRefresh
     * and asks SceneManager to show this same layout again before closing the dialog.
     */
    private View.OnClickListener onClickDelAll = new View.OnClickListener()
    {
		public void onClick(View view)
		{
	        final UIMessage dialog = new UIMessage(activity, UIMessage.DIALOG_CONFIRM_CANCEL);
	        dialog.setMessageTitle(activity.getString(R.string.share_confirm_delete));
	        dialog.setMessageBody(activity.getString(R.string.share_delete_all));
	        dialog.setPositiveButtonListener(new View.OnClickListener()
	        {
	            public void onClick(View v)
	            {
	            	mAdapter.open().removeAllEntries();
	            	mAdapter.close();
	            	
	            	refreshList();
	            	SceneManager.showUIView(R.layout.info_history_list);
	            	
	            	dialog.dismiss();
	            }
	        });
	        dialog.show();
		}
    };
    
    /**
     * Back runs the Back button's own listener only when that button is shown and enabled, but the
     * key counts as consumed either way; other keys go to the superclass.
     */
    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event)
    {
        Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
        
        boolean isConsumed = false;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK :
            	if (btnBack.isShown() && !btnBack.isDisabled())
            	{
                	View.OnClickListener ClickListener = btnBack.getOnClickListener();
                    if (ClickListener != null)
                    {
                        ClickListener.onClick(btnBack);
                    }       		
            	}
                isConsumed = true;
                break;

            default :
                isConsumed = super.onKeyPressed(keyCode, event);
                break;
        }
        
        return isConsumed;
    }

}
