/*
 * Shows the saved favorite places as a sortable list and opens the detail screen for a tapped
 * entry. On entering, onEnter checks whether the favorites database holds any rows. If it does, a
 * worker thread runs fillFavList, which reads the home row and then all rows into parallel lists,
 * sorts them with FavListSort by the stored field and direction, and builds list items into
 * mBackup; the UI thread then copies those items into the displayed list. The needRefresh flag
 * decides whether entering reloads: a tap clears it, while sort changes, deleting everything and
 * taps under frequency sorting set it again. Sort field and direction live in SettingsManager, so
 * the selector, the direction button and FavListSort all read the same values.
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
import com.tortafen.utility.FavListDBAdapter;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;
import com.tortafen.widget.TextSelector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class UIFavList extends UIControl {
	private static final String TAG = "UIFavList";
	
	/**
	 * List widget bound to mFavListArray; after a load its row positions match poiDataArray
	 * positions.
	 */
	private ListBox mFavList;
	private CompositeButton btnBack, btnHome, btnFavManager, btnSortDirection;
	private TextView textIndexCount;
	private TextSelector selectorSortBy;
	
	public static final int SORT_BY_TIME = 0;
	public static final int SORT_BY_FREQUENCY = 1;
	public static final int SORT_BY_DISTANCE = 2;
	
	// index for selection
	private int mSelIndex = 0;
	/**
	 * Position of the last tapped row, used by UpdateClickItem to rename that row, while mSelIndex
	 * is the row selected again after a reload.
	 */
	private int mClickIndex = 0;
	/**
	 * When true, the next onEnter rebuilds the list from the database; a tap clears it so that
	 * coming back from the detail screen keeps the current rows.
	 */
	private boolean needRefresh = true;
	private boolean bEditPOIName = false;
	
	/**
	 * mBackup is filled on the worker thread, while mFavListArray is the list handed to mFavList
	 * and is refilled from mBackup only on the UI thread.
	 */
	private ArrayList<ListItem> mFavListArray, mBackup;
	private ArrayList<POIData> poiDataArray;
	/**
	 * Database row ids in load order, not display order; an entry's createTimeIndex is its index
	 * here, so its id can still be found after poiDataArray is sorted.
	 */
	private ArrayList<Long> rowIndexArray;
	
	/** SQLite DB adapter */
	private FavListDBAdapter mAdapter;
	
	// icon sources, see syncResIcon()
	private final int GETICONBYENGINE = 1;
	private final int GETICONBYIMAGEID = 2;
	
	// asks for confirmation, then removes all favorites
	private View.OnClickListener onClickDelAll = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final UIMessage dialog = new UIMessage(activity, UIMessage.DIALOG_CONFIRM_CANCEL);
			dialog.setMessageTitle(activity.getString(R.string.share_confirm_delete));
			dialog.setMessageBody(activity.getString(R.string.share_delete_all));
			dialog.setPositiveButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Entries are removed only after the positive button; refreshList then makes
					// the next onEnter reload from the database.
					mAdapter.open().removeAllEntries(true);
					mAdapter.close();
					refreshList();
					SceneManager.showUIView(R.layout.info_fav_list);
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	};
	
	/**
	 * Creates the backing lists and the database adapter, looks up the child views, and wires the
	 * buttons, the list, the sort selector and the sort-direction button; the direction button's
	 * icons are also set once here from the stored direction.
	 */
	@Override
	protected void init() {
		Log.v(TAG, "init()");
		
		rowIndexArray = new ArrayList<Long>();
		poiDataArray = new ArrayList<POIData>();
		mFavListArray = new ArrayList<ListItem>();
		mBackup = new ArrayList<ListItem>();
		
		mAdapter = new FavListDBAdapter(activity);
		
		needRefresh = true;
		
		textIndexCount					= (TextView)view.findViewById(R.id.info_fav_sort_index_count);
		btnHome 						= (CompositeButton)view.findViewById(R.id.btn_home);
		btnBack 						= (CompositeButton)view.findViewById(R.id.btn_back);
		btnFavManager 					= (CompositeButton)view.findViewById(R.id.btn_fav_manager);
		mFavList 						= (ListBox)view.findViewById(R.id.info_fav_list);
		selectorSortBy					= (TextSelector)view.findViewById(R.id.selector_sort_by);
		btnSortDirection				= (CompositeButton)view.findViewById(R.id.btn_direction);
		
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 SceneManager.setUIView(R.layout.home);
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.info_main);
			}
		});

		btnFavManager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIFavList.this.returnToPrevious();
				
				 SceneManager.setUIView(R.layout.info_fav_manager);
			}
		});
		
		// Starts empty; rows arrive through refreshListData in onEnter.
		mFavList.initListData(new ArrayList<ListItem>());
		mFavList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(android.widget.AdapterView<?> parent,
	        		View v, int position, long id) {
	        	// A position equal to the number of loaded entries has no entry behind it and is
	        	// ignored, which also keeps the get below in range.
	        	if (poiDataArray.size() != position) {
	        		// Cleared so that returning from the detail screen does not reload, unless the
	        		// frequency check below sets it again.
	        		needRefresh = false;
	        		
	        		//  put index for highlighting list item when come back
	                //  POI list or List(from above three items).
	        		
	        		mSelIndex = position;
	        		mClickIndex = position;
	        		
	        		UIPOIInfo ctrl = (UIPOIInfo) SceneManager
							.getController(R.layout.info_poi_info);
	        		
	    			final POIData poiData = poiDataArray.get(position);
	    			// Built with an instance initializer that copies the entry's fields; an
	    			// extraOption of 6 is passed on as detail type 0.
	    			final POIInfo poiInfo = new POIInfo() {{
						poiTitle 				= activity.getResources().getString(R.string.info_fav_title);
						poiType 				= poiData.basicOption;
						poiDetailInfoType		= poiData.extraOption;
						if (poiDetailInfoType == 6) {
							poiDetailInfoType = 0;
						}
						gpsPhotoPath			= poiData.poiPhotoPath;
						subBranch 				= poiData.categoryName;
						returnType				= 0;
					}};
					
					
		        	// Same split as the list rows: an engine bitmap by image name when syncResIcon
		        	// gives 1, else a drawable from getImageId. Here the pin, or the home icon
		        	// when the name equals the home string, replaces it only when the image name
		        	// is icon_small_pin.png.
		        	int getIconfrom = syncResIcon(poiData);
					if (getIconfrom == 1) {
						poiInfo.poiIcon = KwnEngine.getEngineBmp(poiData.poiImageName);
		        	} else {
		        		int resIdNormal = getImageId(poiData.basicOption, poiData.bufferIndex);
			        		
		        		if (poiData.poiImageName!=null && poiData.poiImageName.equals("icon_small_pin.png")) {
			        		resIdNormal = R.drawable.icon_small_pin;
			        		if (poiData.poiName.compareTo( activity.getResources().getString(R.string.info_fav_myhome) ) == 0) {
			        			resIdNormal = R.drawable.icon_small_home;
			        		}
		        		}
				        
			        	poiInfo.poiIcon = NaviKingUtils.readBitmap(activity.getResources(), resIdNormal);
		        	}
					
					// update use-frequency
	        		++poiData.useFrequency;
	        		// The raised count is written back under the row id kept in spareInt; under
	        		// frequency sorting the order may now change, so the list is flagged for
	        		// reload.
	        		mAdapter.open();
	        		mAdapter.updateEntry(poiData.spareInt, poiData);
	        		mAdapter.close();
	        		if ( SettingsManager.getFavoriteSortBy() == SORT_BY_FREQUENCY ) {
	        			needRefresh = true;
	        		}
	        		
					ctrl.setUKCode(poiData.bufferString);
					ctrl.setPOIInfo(poiInfo);
					// createTimeIndex was the entry's load position, so it indexes rowIndexArray
					// even though poiDataArray has been reordered; an entry loaded third has index
					// 2 and finds its id at rowIndexArray.get(2).
					ctrl.setPOIDataAndIndex(poiData, rowIndexArray.get(poiData.createTimeIndex));
					SceneManager.setUIView(R.layout.info_poi_info);
	        	}
	        }
	    });
		
		
		// Sorting settings
		selectorSortBy.setTextContent(SettingsManager.getFavoriteSortBy());
		selectorSortBy.setTextSelectorEventListener(new TextSelector.TextSelectorEventListener() {

			@Override
			public void onTextLeftClick() {
			}

			@Override
			public void onTextRightClick() {
			}

			@Override
			public void OnTextContentChanged(int index, CharSequence oldValue,
					CharSequence newValue) {
				// The selector index is stored directly as the sort field, so the selector's item
				// order must match SORT_BY_TIME 0, SORT_BY_FREQUENCY 1 and SORT_BY_DISTANCE 2, as
				// must the value given to setTextContent.
				if (newValue != null) {
					SettingsManager.setFavoriteSortBy(index);
					refreshList();
					SceneManager.showUIView(R.layout.info_fav_list);
				}
			}
		});
		
		// top-down or buttom-up
		btnSortDirection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between -1 and 1, with any value of 0 or more becoming -1; direction 1
				// shows the sort-down icons and -1 the sort-up icons, the same mapping as the
				// startup block below.
				int sortDirection = SettingsManager.getFavoriteSortDirection();
				
				if (sortDirection < 0) {
					SettingsManager.setFavoriteSortDirection(1);
					btnSortDirection.setBackgroundNormal(R.drawable.button_sortdown_off);
					btnSortDirection.setBackgroundHighlite(R.drawable.button_sortdown_on);
					btnSortDirection.setBackgroundDisable(R.drawable.button_sortdown_off);
				} else {
					SettingsManager.setFavoriteSortDirection(-1);
					btnSortDirection.setBackgroundNormal(R.drawable.button_sortup_off);
					btnSortDirection.setBackgroundHighlite(R.drawable.button_sortup_on);
					btnSortDirection.setBackgroundDisable(R.drawable.button_sortup_off);
				}
				
				refreshList();
				SceneManager.showUIView(R.layout.info_fav_list);
			}
		});
		
		if (SettingsManager.getFavoriteSortDirection() < 0) {
			btnSortDirection.setBackgroundNormal(R.drawable.button_sortup_off);
			btnSortDirection.setBackgroundHighlite(R.drawable.button_sortup_on);
			btnSortDirection.setBackgroundDisable(R.drawable.button_sortup_off);
		} else {
			btnSortDirection.setBackgroundNormal(R.drawable.button_sortdown_off);
			btnSortDirection.setBackgroundHighlite(R.drawable.button_sortdown_on);
			btnSortDirection.setBackgroundDisable(R.drawable.button_sortdown_off);
		}
	}

	@Override
	protected void loadSubViews() {
	}
	
	@Override
	protected void onEnter() {
		Log.v(TAG, "onEnter()");

		super.onEnter();
		
		// Without the flag, entering leaves the rows from the last load in place, along with the
		// selection.
		if (needRefresh) {
			mFavList.setVisibility(View.INVISIBLE);
			textIndexCount.setVisibility(View.INVISIBLE);
			if (btnFavManager != null) {
				btnFavManager.setVisibility(View.INVISIBLE);
			}
			
			final String title	= activity.getResources().getString(R.string.info_fav_title);
	        final String msg = activity.getResources().getString(R.string.info_kw_querying_msg);
			
			// skip the loading message when there is nothing to load
			if (IsFavListEmpty()) {
				showNoFavStates();
			} else {
				// The dialog stays up until the UI-thread step dismisses it. That step still runs
				// if fillFavList throws NullPointerException, and then shows whatever mBackup
				// holds.
				final ProgressDialog dialog = ProgressDialog.show(activity, title, msg);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// needRefresh is read again on the worker thread; if it was cleared in the
						// meantime, mBackup keeps the previous load and that is shown.
						if(needRefresh) {
							try {
								fillFavList();
							} catch (NullPointerException np) {
								np.printStackTrace();
							}
						}
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The displayed list is swapped only here on the UI thread, after
								// the worker has finished writing mBackup; an empty result falls
								// back to the no-favorites state.
								mFavListArray.clear();
								mFavListArray.addAll(mBackup);
								
								if (mFavListArray.size() > 0) {
									mFavList.refreshListData(mFavListArray);
									// mSelIndex is the last tapped position, or 0 after
									// resetSelection.
									mFavList.setSelection(mSelIndex);
									mFavList.setVisibility(View.VISIBLE);
									textIndexCount.setVisibility(View.VISIBLE);
									
									view.findViewById(R.id.info_fav_list_nodata_suggest).setVisibility(View.INVISIBLE);
									if (btnFavManager != null) {
										btnFavManager.setVisibility(View.VISIBLE);
									}
								} else {
							       	showNoFavStates();
								}
								
								dialog.dismiss();
							}
						});
					}
				}).start();
			}
		}
	}
	
	/**
	 * Hides the count and the manager button, shows the no-data hint, and then switches the scene
	 * to the empty-favorites layout.
	 */
	private void showNoFavStates() {
		// no data, show suggestion
		textIndexCount.setVisibility(View.INVISIBLE);
		view.findViewById(R.id.info_fav_list_nodata_suggest).setVisibility(View.VISIBLE);
		if (btnFavManager != null) {
			btnFavManager.setVisibility(View.INVISIBLE);
		}
       	
		UIFavEmpty controller = (UIFavEmpty) SceneManager.getController(R.layout.info_fav_empty);
		SceneManager.setUIView(R.layout.info_fav_empty);
	}
	
	@Override
	protected void onExit() {
		Log.v(TAG, "onExit()");

		super.onExit();
	}
	
	@Override
	protected void unloadSubViews() {
	}
	
	/**
	 * Opens the adapter, counts all entries, and closes both the cursor and the adapter. If
	 * IllegalStateException is thrown it returns false, so onEnter takes the loading path and
	 * shows the no-data state only if that load finds no rows.
	 */
	private boolean IsFavListEmpty() {
		boolean bEmpty = false;
		try {
			Cursor cursor = mAdapter.open().getAllEntries();
			int cnt = cursor.getCount();
			cursor.close();
			if (cnt == 0) { bEmpty = true; } else { bEmpty = false; }
			mAdapter.close();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return bEmpty;
	}
	
	/**
	 * Called from the worker thread started by onEnter. It reads the home row first and then every
	 * entry, giving each a running createTimeIndex (the home row gets 0 when present) and storing
	 * its row id both in spareInt and in rowIndexArray.
	 */
	private void fillFavList() throws NullPointerException {
		rowIndexArray.clear();
		poiDataArray.clear();
		mBackup.clear();
		
		int index = 0;
		
		mAdapter.open();
		
		// Each cursor is managed by the activity only while it is read, and is closed before the
		// next query.
		Cursor cursor = mAdapter.getHome();
		activity.startManagingCursor(cursor);
        if(cursor.moveToFirst()){
        	int idIndex = cursor.getColumnIndexOrThrow("_id");
        	long rowIndex;
        	POIData poiData;
        	
            // home entry comes first
            rowIndex = cursor.getLong(idIndex);
            poiData = mAdapter.getPOIData(cursor);
            poiData.spareInt=(int)rowIndex;
            // set time index for sorting, this variable will not save into Favorites database
            poiData.createTimeIndex = index++;
            
            rowIndexArray.add(rowIndex);
            poiDataArray.add(poiData);
        }
        activity.stopManagingCursor(cursor);
        cursor.close();
		
		cursor = mAdapter.getAllEntries();
        activity.startManagingCursor(cursor);
        
        if(cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndexOrThrow("_id");
            long rowIndex;
            POIData poiData;
            
            do{
            	// backup POIData for later usage
            	rowIndex = cursor.getLong(idIndex);
            	poiData = mAdapter.getPOIData(cursor);
				// spareInt is row index of the database, for update/delete usage.
            	poiData.spareInt=(int)rowIndex;
            	// set time index for sorting, this variable will not save into Favorites database
            	poiData.createTimeIndex = index++;
            	
            	rowIndexArray.add(rowIndex);
            	poiDataArray.add(poiData);
            } while(cursor.moveToNext());
        }
        
        activity.stopManagingCursor(cursor);
        cursor.close();
        mAdapter.close();
        
        // Runs after the adapter is closed and before sorting, while the two parallel lists still
        // share load order.
        CategoryMappingHelper.CheckUpdateCatogoryIcon(mAdapter, rowIndexArray, poiDataArray);
        
        // Sorts poiDataArray in place; rowIndexArray keeps load order.
        FavListSort(poiDataArray);
        
        // Builds one row per sorted entry into mBackup, so row positions equal poiDataArray
        // positions; slashes in the region become commas and the distance text comes from the
        // engine.
        for(int i=0;i<poiDataArray.size();i++){
        	POIData poiData = poiDataArray.get(i);
	        String poiDist = KwnEngine.getDistByXY(poiData.lon, poiData.lat, 2);
	        ListItem item;
	        
	        int getIconfrom = syncResIcon(poiData);
	        if (getIconfrom == 1) {
	        	item = new ListItem(KwnEngine.getEngineBmp(poiData.poiImageName), poiData.poiName, poiData.region.replaceAll("/", ","), poiDist, "公里");
	        } else {
	        	// In every branch below the highlight id ends up equal to the normal id; an entry
	        	// named like the home string gets the home icon whatever its type.
	        	int resIdNormal = getImageId(poiData.basicOption, poiData.bufferIndex);
	        	int resIdHighlight = resIdNormal;
	        		
	        	if (resIdNormal == R.drawable.icon_small_pin) {
	        		resIdHighlight = R.drawable.icon_small_pin;
	        	} else if (resIdNormal == R.drawable.icon_small_friends_online_off) {
	        		resIdHighlight = resIdNormal;
	        	}
	        		
	        	if (poiData.poiName.compareTo( activity.getResources().getString(R.string.info_fav_myhome) ) == 0) {
	        		resIdNormal = R.drawable.icon_small_home;
	        		resIdHighlight = R.drawable.icon_small_home;
	        	}
	        		
	        	item = new ListItem(resIdNormal, resIdHighlight, poiData.poiName, poiData.region.replaceAll("/", ","), poiDist, "公里");
	        }
	        
	        mBackup.add(item);
        }
	}
	
	/**
	 * Returns 1 when the entry has a non-empty image name and a poiImageId of -1 or 1, so its icon
	 * is fetched from the engine by name; every other case, including a null name, returns 2 and
	 * uses a resource drawable.
	 */
	public int syncResIcon(POIData poiData) {
		int isKwnEngineIcon = 2; // 1: icon from the engine, 2: icon from resources
		
		if ( (poiData.poiImageName!=null && poiData.poiImageName.length()>0) && 
				(poiData.poiImageId == -1 || poiData.poiImageId == 1 )) {
			isKwnEngineIcon = 1;
		}
		
		return isKwnEngineIcon;
	}
	
	
	/**
	 * Maps a basic type and a sub number to a drawable id. Only type 0 looks at spoiNo: 1, 2 and 3
	 * pick their own icons and any other value picks the favorite icon, so getImageId(0, 2) gives
	 * icon_small_around03_off while getImageId(0, 9) gives icon_small_favorite_off. Unlisted types
	 * fall back to the pin.
	 */
	public static int getImageId(int poiType, int spoiNo) {
		int poiImageId;
		
		switch (poiType) {
		case 0: // PoiType: FAVORITE 
			switch (spoiNo)
			{
				case 1:
					poiImageId = R.drawable.icon_small_around15_off;
					break;
				case 2:
					poiImageId = R.drawable.icon_small_around03_off;
					break;
				case 3:
					poiImageId = R.drawable.icon_small_around16_off;
					break;
				default:
					poiImageId = R.drawable.icon_small_favorite_off;
					break;
			}
			break;
			
		case 7: case 8: case 10:
			poiImageId = R.drawable.icon_small_search_off;
			break;
			
		case 9:
			poiImageId = R.drawable.icon_small_pin;
			break;
			
		// Trip points
		case 14: case 11: 
			poiImageId = R.drawable.icon_small_trip_point_normal;
			break;
			
		// Label: Friends
		case 5:
			poiImageId = R.drawable.icon_small_friends_online_off;
			break;
			
		case 6:
			poiImageId = R.drawable.icon_small_gpsphoto_off;
			break;
			
		default:
			poiImageId = R.drawable.icon_small_pin;
		}
		
		return poiImageId;
	}
	
	/**
	 * Renames the row at the last tapped position and rebinds the list; a null list or an
	 * out-of-range index only prints a stack trace and leaves the list as it was.
	 */
	public void UpdateClickItem(String _mPoiName) {
		try {
			mFavListArray.get(mClickIndex).setText(_mPoiName);
			mFavList.refreshListData(mFavListArray);
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException iofe) {
			iofe.printStackTrace();
		}
	}
	
	/**
	 * Makes the next reload select the first row.
	 */
	public void resetSelection() {
		mSelIndex = 0;
	}

	/**
	 * Only sets the flag; the reload itself happens in onEnter.
	 */
	public void refreshList(){
		needRefresh = true;
	}
	
	/**
	 * Back is always reported as handled, but the back button's listener runs only while that
	 * button is shown and enabled; other keys go to the base class.
	 */
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		boolean processed = false;
		
		switch( keyCode )
		{
			case KeyEvent.KEYCODE_BACK :
			{
				if(btnBack.isShown() && btnBack.isDisabled() == false) {
					View.OnClickListener ClickListener = btnBack.getOnClickListener();
					if (ClickListener != null) ClickListener.onClick(btnBack);
				}
				
				processed = true;
				break;
			}
			
			default : {
				processed = super.onKeyPressed( keyCode, event );
			}
		}
		return processed;
	}
	
	// sorting-related
	public static void FavListSort(ArrayList<POIData> FavList) {
		// Sorts in place by the stored field and direction; a list with fewer than two entries is
		// left as it is.
		if (FavList.size() < 2) return;
		
		Comparator<POIData> sortComparator;
		
		int sortBy = SettingsManager.getFavoriteSortBy();
		int direction = SettingsManager.getFavoriteSortDirection();
		
		switch (sortBy) {
		case SORT_BY_FREQUENCY:
			// Negative direction gives the lowest use count first, with ties putting the
			// later-loaded entry first; counts 3, 5, 3 at load indices 0, 1, 2 come out as 2, 0,
			// 1.
			if (direction < 0) {
				sortComparator = new Comparator<POIData>() {
					@Override
					public int compare(POIData object1, POIData object2) {
						return 	(object1.useFrequency > object2.useFrequency) ? 1 :
								(object1.useFrequency < object2.useFrequency) ? -1 :
								(object2.createTimeIndex - object1.createTimeIndex);
					}
				};
				Collections.sort(FavList, sortComparator);
			} else {
				// Otherwise the highest count comes first and ties keep load order; the same
				// counts come out as 1, 0, 2.
				sortComparator = new Comparator<POIData>() {
					@Override
					public int compare(POIData object1, POIData object2) {
						return 	(object1.useFrequency < object2.useFrequency) ? 1 :
								(object1.useFrequency > object2.useFrequency) ? -1 :
								(object1.createTimeIndex - object2.createTimeIndex);
					}
				};
				Collections.sort(FavList, sortComparator);
			}
			
			break;
			
		// Distances are recomputed by the engine and parsed as floats on every comparison; equal
		// distances return 0, and Collections.sort keeps such entries in their current order.
		case SORT_BY_DISTANCE:
			// Negative direction puts the farthest entry first; the other branch puts the nearest
			// first.
			if (direction < 0) {
				sortComparator = new Comparator<POIData>() {
					@Override
					public int compare(POIData object1, POIData object2) {
						String poiDist1 = KwnEngine.getDistByXY(object1.lon, object1.lat, 2);
						String poiDist2 = KwnEngine.getDistByXY(object2.lon, object2.lat, 2);
						return 	(Float.parseFloat(poiDist1) < Float.parseFloat(poiDist2)) ? 1 : 
								(Float.parseFloat(poiDist1) > Float.parseFloat(poiDist2)) ? -1 :
								0;
					}
				};
				Collections.sort(FavList, sortComparator);
			} else {
				sortComparator = new Comparator<POIData>() {
					@Override
					public int compare(POIData object1, POIData object2) {
						String poiDist1 = KwnEngine.getDistByXY(object1.lon, object1.lat, 2);
						String poiDist2 = KwnEngine.getDistByXY(object2.lon, object2.lat, 2);
						return 	(Float.parseFloat(poiDist1) > Float.parseFloat(poiDist2)) ? 1 : 
								(Float.parseFloat(poiDist1) < Float.parseFloat(poiDist2)) ? -1 :
								0;
					}
				};
				Collections.sort(FavList, sortComparator);
			}
			
			break;
			
		// Entries arrive already in createTimeIndex order, so only a negative direction sorts,
		// reversing that order; indices 0, 1, 2 become 2, 1, 0.
		case SORT_BY_TIME:
			if (direction < 0) {
				sortComparator = new Comparator<POIData>() {
					@Override
					public int compare(POIData object1, POIData object2) {
						return object2.createTimeIndex - object1.createTimeIndex;
					}
				};
				Collections.sort(FavList, sortComparator);
			}
			
			break;
		}
	}
}
