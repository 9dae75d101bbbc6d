/*
 * Shows a grid of action buttons for one selected POI and runs the chosen action. The set of
 * buttons depends on the list screen the POI came from, the POI's favourite slot, how old the
 * current position fix is, and whether the POI has a buffer string. Callers hand over the POI, its
 * row index, the caller's layout id, and optionally an icon and UKCode through the public setters.
 * onEnter then fills the header and calls setGridView, which creates every button's data and
 * handler and passes the chosen subset to addBtnToGridView. Handlers write to the favourite,
 * history or SMS databases, move the navigation start through TargetManager, or switch screens
 * through SceneManager while keeping the target screen's previous value.
 */
package com.tortafen.ui.info;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.model.CompositeButtonData;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.model.POIData;
import com.tortafen.model.SmsFileData;
import com.tortafen.navi.LocationEngine;
import com.tortafen.navi.NaviManager;
import com.tortafen.navi.PathManager;
import com.tortafen.navi.Position;
import com.tortafen.navi.TargetManager;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.sms.SMSFileDBAdapter;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.utility.FavListDBAdapter;
import com.tortafen.utility.HistoryListDBAdapter;
import com.tortafen.utility.MenuAdapter;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.SharePoiUtility;
import com.tortafen.widget.CompositeButton;

import java.util.ArrayList;

public class UIAroundFunctionMore extends UIControl {
    public static final String TAG = UIAroundFunctionMore.class.getSimpleName();
    final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Layout id of the screen that opened the POI info. It decides which buttons appear and which
     * screen Delete returns to.
     */
    private int PreviousBeforeUIPOIInfo = -1;   // -1 = not set yet
    private ImageView mPoiIcon;
    private TextView mPoiName;
    private Drawable mIcon;
    private POIData mPOIData;
    /**
     * Row id of the POI in its source table. It is used by the history Delete and handed back to
     * UIPOIInfo when Back is pressed.
     */
    private long rowIndexOfPOIDataInDB;
    private FavListDBAdapter mFavAdapter;
    private ArrayList<CompositeButton> btnPool;
    /**
     * Kept in a field so the confirmation listener created in SetStart can apply the same Position
     * again after SetStart has returned.
     */
    private Position mStartPos;
    private NaviManager naviMgr = NaviKing.naviManager;
    private PathManager pathMgr = NaviKing.pathManager;
    private TargetManager targetMgr = NaviKing.targetManager;
    /**
     * Cleared whenever SetStart hands off to navigation or the simulator, so the "departure set"
     * dialog shows only when nothing else follows.
     */
    private boolean mbShowSuccess = true;
    /**
     * Delay before the edit-name success dialog is dismissed, counted from the scene switch that
     * precedes it.
     */
    int delayTime = 200;  //ms
    
	/** Widgets */
	GridView mGridView;
	int mSelectedIndex = 0;	
	
	/** Button Names */
	ArrayList<CompositeButtonData> namesList;
	
	CompositeButtonData mBtnSetStart;
	CompositeButtonData mBtnSetHome;
	CompositeButtonData mBtnAddDelFavos;
	CompositeButtonData mBtnAroundInfo;
	CompositeButtonData mBtnDelete;
	CompositeButtonData mBtnSetLoc;
	CompositeButtonData mBtnComment;
	CompositeButtonData mBtnFeedback;
	
	CompositeButtonData mBtnEditFavName;

	/**
	 * When non-empty, replaceUbcode copies it into the POI's bufferString before addBtnToGridView
	 * checks that field.
	 */
	private String UKCode;
	
    
    /** Interface implementations */
    @Override
    protected void init() {
        // One adapter serves every favourite action. Each action opens it, makes a single call and
        // closes it again.
        mFavAdapter = new FavListDBAdapter(activity);
        btnPool = new ArrayList<CompositeButton>();
        
        //back and home
        CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
        CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
        
        mPoiIcon = (ImageView) view.findViewById(R.id.label_poi_icon);
        mPoiName = (TextView) view.findViewById(R.id.label_poi_name);
        
        btnHome.setOnClickListener( new View.OnClickListener() {
            public void onClick(View arg0) {
                SceneManager.setUIView(R.layout.home);
            }
        });
        
        // Gives UIPOIInfo the same POI and row index before returning, so that screen again shows
        // the POI this screen was opened for.
        btnBack.setOnClickListener( new View.OnClickListener() {
            public void onClick(View arg0) {
            	UIPOIInfo poiInfo = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);
            	poiInfo.setPOIDataAndIndex(mPOIData, rowIndexOfPOIDataInDB);

            	returnToPrevious();
            }
        });
    }
    
    /**
     * Rebuilds all button data on every entry, because labels and handlers depend on
     * PreviousBeforeUIPOIInfo and on mPOIData, and both can change between visits.
     */
    void setGridView(){ 
    	mBtnSetStart = new CompositeButtonData(activity.getString(R.string.info_set_as_departure), R.drawable.icon_middle_start_off, R.drawable.icon_middle_start_off, -1, false, new View.OnClickListener() {
            @Override
            public void onClick(final View btn) {
                // A confirmation is shown only when navigation is idle, guiding or in back status,
                // and the guide mode is NO_GUIDE or a start is available. In any other state
                // SetStart runs at once.
                if (naviMgr.g_NaviStatus == 0 || naviMgr.g_NaviGuide || naviMgr.g_NaviStatusBack) {
                    if (naviMgr.g_GuideMode == NaviManager.NO_GUIDE || targetMgr.StartAvailable()) {
                        final UIMessage msgDialog = new UIMessage(activity, UIMessage.DIALOG_CONFIRM_CANCEL);
                        msgDialog.setMessageTitle(activity.getString(R.string.share_set_start));
                        msgDialog.setMessageBody(activity.getString(R.string.navi_set_new_start_route));
                        msgDialog.setPositiveButtonListener( new View.OnClickListener() {
                            public void onClick(View v) {
                                SetStart();
                                msgDialog.dismiss();
                            }
                        });
                        msgDialog.show();
                        return;
                    } else {
                        // This case passes the status check but fails the guide-mode check. The
                        // start type is marked USER_SELECTED, and SetStart then runs without a
                        // confirmation.
                        naviMgr.setStartType(NaviManager.USER_SELECTED);
                    }
                }
                SetStart();
            }
        });
            
        mBtnSetHome = new CompositeButtonData(activity.getString(R.string.info_set_as_home), R.drawable.icon_middle_sethome_off, R.drawable.icon_middle_sethome_off, -1, false, new View.OnClickListener() {
            @Override
            public void onClick(View btn) {
            	// setHome gets the POI under the home label. The original name is restored
            	// afterwards, so the header and later actions still see the POI's own name.
            	String oldName = mPOIData.poiName;
            	mPOIData.poiName = activity.getString(R.string.info_fav_myhome);
            	mFavAdapter.open().setHome(mPOIData);
                mFavAdapter.close();
                mPOIData.poiName = oldName;
            	
            	final UIMessage msgDialog = new UIMessage(activity, UIMessage.DIALOG_CLOSE);
    			msgDialog.setMessageTitle(activity.getString(R.string.share_set_home));
    			msgDialog.setMessageBody(activity.getString(R.string.info_set_home_done));
    			msgDialog.setMessageBodyText(activity.getString(R.string.info_set_home_hint));
    			msgDialog.show();	
            }
        });
     
            
	        // Opened from the favourite list, this slot becomes "delete favourite". From any other
	        // caller it becomes "add to favourites" through the keyboard screen.
	        if(PreviousBeforeUIPOIInfo == R.layout.info_fav_list) {
	
	        	mBtnAddDelFavos = new CompositeButtonData(activity.getString(R.string.share_delete_favorite), R.drawable.icon_middle_delete_off, R.drawable.icon_middle_delete_off, -1, false, new View.OnClickListener() {
	                @Override
	                public void onClick(View btn) {
	                	final UIMessage msgDialog = new UIMessage(activity);
	                	msgDialog.setMessageTitle(activity.getString(R.string.share_confirm_delete));
	                	msgDialog.setMessageBody(activity.getString(R.string.share_delete_desc));
	                	msgDialog.setPositiveButtonListener(new View.OnClickListener() {
	                		public void onClick(View v) {
	                			// spareInt serves as the favourite row key here and in
	                			// updateEntry. In addBtnToGridView, a value of 0 hides set-home
	                			// and add/delete and shows no edit button.
	                			mFavAdapter.open().removeEntry(mPOIData.spareInt);
	                			mFavAdapter.close();	
	                			
	                			UIFavList ctrl = (UIFavList) SceneManager.getController(R.layout.info_fav_list);
	                			int previous = ctrl.getPrevious();  // read previous before setUIView resets it
	                			ctrl.refreshList();
	                			SceneManager.setUIView(R.layout.info_fav_list);
	                			ctrl.setPrevious(previous);
	                			
	                			msgDialog.dismiss();

	                		}
	                	});
	                	msgDialog.show();	
	                }
	            });
	        } else {
	        
	        	mBtnAddDelFavos = new CompositeButtonData(activity.getString(R.string.info_add_favorites), R.drawable.icon_middle_addfavorite_off, R.drawable.icon_middle_addfavorite_off, -1, false, new View.OnClickListener() {
	                @Override
	                public void onClick(View btn) {
	                	// The keyboard controller is shared with other screens, so its title,
	                	// text, input modes and listener are set again on every click.
	                	final UIKeyboardInput control = (UIKeyboardInput) SceneManager.getController(R.layout.keyboard_input);		
	                	control.setTitleString(activity.getString(R.string.info_fav_input_title));
	        			control.setText(mPOIData.poiName);
	    				control.setInputType(InputType.TYPE_CLASS_TEXT);
	    				control.setInputCondition(1, 0);
	    				control.setSupportedInputs(14);
	    				control.setSaveKeyboardInputMode(false);
	    				control.setActiveInputType(UIKeyboardInput.INPUT_MODE_ZHUYIN);
	    				control.EnableConfirmToPrevious(false);
	    				control.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener() {
							@Override
							public void OnInputDone(CharSequence str) {
				    			control.EnableConfirmToPrevious(false);
				    			// An empty entry saves nothing and shows no dialog.
				    			if (str.length() != 0) {
									// The name on mPOIData itself is overwritten before the
									// insert, so later actions on this screen use the typed name.
									mPOIData.poiName = str.toString();
									mFavAdapter.open().insertEntry(mPOIData, true, true);
									mFavAdapter.close();
				            		final UIMessage msgDialog = new UIMessage(activity, UIMessage.DIALOG_CLOSE);
				            		msgDialog.setMessageTitle(activity.getString(R.string.share_add_favorite));
				            		msgDialog.setMessageBody(activity.getString(R.string.info_add_favo_done));
				            		msgDialog.setNegativeButtonListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Reads this screen's previous value before setUIView
											// and writes it back afterwards, the same order as the
											// favourite delete. Back from here then still leads to
											// the screen that opened it, not to the keyboard.
											int previous = SceneManager.getController(R.layout.info_around_function_more).getPrevious();
											SceneManager.setUIView(R.layout.info_around_function_more);
											SceneManager.getController(R.layout.info_around_function_more).setPrevious(previous);
											msgDialog.dismiss();
										}
									});
				            		msgDialog.show();	
								}
							} 
						});
	    				SceneManager.setUIView(R.layout.keyboard_input);
	                }
	            });
	        }
	        
	        // Built on every entry, but addBtnToGridView adds it only for a favourite-list caller
	        // whose spareInt is non-zero.
	        mBtnEditFavName = new CompositeButtonData(activity.getString(R.string.info_edit_fav_name), R.drawable.icon_middle_edit_off, R.drawable.icon_middle_edit_off, -1, false, new View.OnClickListener() {
	            @Override
	            public void onClick(View btn) {	
	            	final UIKeyboardInput control = (UIKeyboardInput) SceneManager.getController(R.layout.keyboard_input);		
	            	control.setTitleString(activity.getString(R.string.info_fav_input_title));
	    			control.setText(mPOIData.poiName);
					control.setInputType(InputType.TYPE_CLASS_TEXT);
					control.setInputCondition(1, 0);
					control.setSupportedInputs(14);
					control.setSaveKeyboardInputMode(false);
					control.setActiveInputType(UIKeyboardInput.INPUT_MODE_ZHUYIN);
					control.EnableConfirmToPrevious(false);
					control.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener() {
						@Override
						public void OnInputDone(CharSequence str) {
			    			control.EnableConfirmToPrevious(false);
			    			if (str.length() != 0) {
								mPOIData.poiName = str.toString();
								// Rewrites the same favourite row, found by spareInt, with the
								// renamed POI.
								mFavAdapter.open().updateEntry(mPOIData.spareInt, mPOIData);
								mFavAdapter.close();
			            		final UIMessage msgDialog = new UIMessage(activity, UIMessage.DIALOG_CLOSE);
			            		msgDialog.setMessageTitle(activity.getString(R.string.info_edit_fav_name));
			            		msgDialog.setMessageBody(activity.getString(R.string.info_fav_edit_name_success));
			            		msgDialog.setNegativeButtonListener(new View.OnClickListener() {
			            			@Override
									public void onClick(View v) {
			            				// If the favourite list controller exists, its clicked
			            				// item is relabelled with the new name, so the list
			            				// matches the database when the user returns to it.
			            				UIFavList mFavList = (UIFavList) SceneManager.getController(R.layout.info_fav_list);
			                			if(mFavList != null){
			                				mFavList.UpdateClickItem(mPOIData.poiName);
			                			}
					            		int previous = SceneManager.getController(R.layout.info_around_function_more).getPrevious();
					            		SceneManager.setUIView(R.layout.info_around_function_more);
					            		SceneManager.getController(R.layout.info_around_function_more).setPrevious(previous);
										
					            		// The dismiss is posted with a 200 ms delay on a Handler
					            		// for the current thread, so it runs after the switch back
					            		// to this screen.
					            		Handler handler = new Handler();
										handler.postDelayed(new Runnable() {
											public void run() {
												msgDialog.dismiss();
											}
										}, delayTime);
									}
								});
			            		msgDialog.show();	
							}
						} 
					});
					
					SceneManager.setUIView(R.layout.keyboard_input);
	            }
	        });
	    

        mBtnAroundInfo = new CompositeButtonData(activity.getString(R.string.info_around_info), R.drawable.icon_middle_nearby_off, R.drawable.icon_middle_nearby_off, -1, false, new View.OnClickListener() {
            @Override
            public void onClick(View btn) {
            	// Both the subcategory and category controllers get the POI's coordinates cast to
            	// float. The category controller also gets needRefresh before the switch, so its
            	// entry uses the new location.
            	SettingsManager.setIsPOIArround(1);
            	UIAroundSubcgy subCgyControl = (UIAroundSubcgy) SceneManager.getController(R.layout.info_around_subcgy);
            	subCgyControl.setPOILocation((float)mPOIData.lat, (float)mPOIData.lon);
            	
            	UIAroundCgy cgyControl = (UIAroundCgy) SceneManager.getController(R.layout.info_around_cgy);
            	cgyControl.setPOILocation((float)mPOIData.lat, (float)mPOIData.lon);		// set location before enter()
				cgyControl.needRefresh();
				
                SceneManager.setUIView(R.layout.info_around_cgy);
                // The category screen's previous is forced to info_main whatever screen came
                // before it, so Back from there does not return here.
                SceneManager.getController(R.layout.info_around_cgy).setPrevious(R.layout.info_main);
            }
        });
       
        
        mBtnDelete = new CompositeButtonData(activity.getString(R.string.delete), R.drawable.icon_middle_delete_off, R.drawable.icon_middle_delete_off, -1, false, new View.OnClickListener() {
            @Override
            public void onClick(View btn) {
                final UIMessage msgDialog = new UIMessage(activity);
                msgDialog.setMessageTitle(activity.getString(R.string.share_confirm_delete));
                msgDialog.setMessageBody(activity.getString(R.string.share_delete_desc));
                msgDialog.setPositiveButtonListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // A history caller loses its row by rowIndexOfPOIDataInDB. The other
                        // caller showing Delete is the share list: its SMS row is rebuilt with
                        // every field copied, except the first constructor value, which is set to
                        // 1.
                        if(PreviousBeforeUIPOIInfo == R.layout.info_history_list) {
	            	        HistoryListDBAdapter mAdapter = new HistoryListDBAdapter(activity);
	            			mAdapter.open().removeEntry(rowIndexOfPOIDataInDB);
	            			mAdapter.close();
                        }
                        else {	// update the SMS entry's status instead of removing it
	                       UIShareList ctrl = (UIShareList) SceneManager.getController(R.layout.info_share_list);	                       
	                       // The SMS row comes from the share list's current selection, not from
	                       // rowIndexOfPOIDataInDB.
	                       long rowIndex = ctrl.getSelRowIndex();	
	                       SMSFileDBAdapter mAdapter = new SMSFileDBAdapter(activity);	            			
	            			SmsFileData data  = mAdapter.open().getSmsFileData(rowIndex);	            			
	            			SmsFileData newData = new SmsFileData(1, data.getSenderPhoneNum(),
	            					data.getPoiName(), data.getPoiAddress(), data.getPoiPhone(), 
	            					data.getLat(), data.getLon(), data.getDataType(), data.getReceiveTime());
	            			mAdapter.updateEntry(rowIndex, newData);
	            			mAdapter.close();
                        }
            			
            			// Returns to the calling list. It refreshes that list, switches to it and
            			// restores the previous value read before the switch.
            			UIControl ctrl = SceneManager.getController(PreviousBeforeUIPOIInfo);
            			int previous = ctrl.getPrevious();  // keep the previous before really setting ui view
            			if( PreviousBeforeUIPOIInfo == R.layout.info_history_list )
            				((UIHistoryList)ctrl).refreshList();
            			else if( PreviousBeforeUIPOIInfo == R.layout.info_share_list )
            				((UIShareList)ctrl).needRefresh();
            			SceneManager.setUIView(PreviousBeforeUIPOIInfo);
            			ctrl.setPrevious(previous);
                        msgDialog.dismiss();

                    }
                });
                msgDialog.show();	
            }
        });
        
        mBtnSetLoc = new CompositeButtonData(activity.getString(R.string.info_set_as_curr_location), R.drawable.icon_middle_putmehere_off, R.drawable.icon_middle_putmehere_off, -1, false, new View.OnClickListener() {
            @Override
            public void onClick(View btn) {

            	// Overwrites the shared current position with the POI's coordinates and PosType
            	// 16, then pushes it on through syncMyCurrPosToGotcha.
            	LocationEngine.currPos.Lon = mPOIData.lon;
            	LocationEngine.currPos.Lat = mPOIData.lat;
            	LocationEngine.currPos.PosType = 16;            	
            	GotchaDataManager.syncMyCurrPosToGotcha(true);
            	
            	final UIMessage msgDialog = new UIMessage(activity, UIMessage.DIALOG_CLOSE);
    			msgDialog.setMessageTitle(activity.getString(R.string.share_set_as_current));
    			msgDialog.setMessageBody(activity.getString(R.string.info_set_curr_loc_done));
    			msgDialog.show();	
            }
        });
        
        // Label given as a literal string rather than a resource. The mode argument passed to
        // launchLocalKingFun (1 here, 2 for feedback) is all that separates the two buttons'
        // actions.
        mBtnComment = new CompositeButtonData("發評論照片", R.drawable.icon_middle_comment_off, R.drawable.icon_middle_comment_off, -1, false, new View.OnClickListener() {
            @Override
            public void onClick(View btn) {

            	SharePoiUtility.launchLocalKingFun(NaviKing.getInstance(), mPOIData, 1);
            }
        });

        mBtnFeedback = new CompositeButtonData("錯誤回報", R.drawable.icon_middle_feedback_off, R.drawable.icon_middle_feedback_off, -1, false, new View.OnClickListener() {
            @Override
            public void onClick(View btn) {

            	SharePoiUtility.launchLocalKingFun(NaviKing.getInstance(), mPOIData, 2);

            }
        });
        
        addBtnToGridView();
    }
    
    /**
     * Grid order is set start, then home and add/delete, edit name, around info, delete, set
     * location, and comment with feedback. For example, a favourite-list caller with spareInt 5, a
     * fresh fix and an empty buffer gets set start, home, delete favourite, edit name and around
     * info.
     */
    void addBtnToGridView(){
    	namesList = new ArrayList <CompositeButtonData> ();
    	
        namesList.add(mBtnSetStart);
        // Only a favourite-list caller whose spareInt is 0 loses set-home and add/delete. For
        // every other caller, both are added.
        if( !(PreviousBeforeUIPOIInfo == R.layout.info_fav_list && mPOIData.spareInt == 0) ){
        	namesList.add(mBtnSetHome);
            namesList.add(mBtnAddDelFavos);
        }
        
        if( PreviousBeforeUIPOIInfo == R.layout.info_fav_list && mPOIData.spareInt != 0 )
        	namesList.add(mBtnEditFavName);
        	
        namesList.add(mBtnAroundInfo);

        if( PreviousBeforeUIPOIInfo == R.layout.info_history_list || PreviousBeforeUIPOIInfo == R.layout.info_share_list )
            namesList.add(mBtnDelete);            
        
        // An Updatetime of 0 means no fix yet, and the button shows. A fix 45000 ms old gives
        // tmDiff 45000, below 60000, so the button is hidden. At 60000 ms or older it shows again.
        long tmDiff = System.currentTimeMillis() - LocationEngine.currPos.Updatetime;
        if (LocationEngine.currPos.Updatetime == 0 || tmDiff >= 60000) {	// no current pos, or over 60 sec after last update
        	namesList.add(mBtnSetLoc);
        }
        
        // Must run before the bufferString test, so a UKCode set through setUKCode enables comment
        // and feedback even for a POI whose own buffer is empty.
        replaceUbcode();
        
        if( mPOIData.bufferString != null && mPOIData.bufferString.length() > 0 ) {
	        namesList.add(mBtnComment);
	        namesList.add(mBtnFeedback);
        }

	        
        // A new MenuAdapter replaces the grid's previous one on each build.
        mGridView = (GridView) view.findViewById(R.id.gridview);		
		mGridView.setAdapter(new MenuAdapter(activity, namesList));			
    }
    
    private void replaceUbcode() {
    	// The replacement stays on mPOIData. UKCode is never cleared here, so it also applies to
    	// POIs shown later.
    	if( UKCode != null && UKCode.length() > 0 )
    		mPOIData.bufferString = UKCode;
	}

	/**
	 * Builds the start Position from new user POI ids and the POI's road id, then lets
	 * targetMgr.SetStart decide. A result of 0 asks whether to proceed. A result of 1 reports a
	 * duplicate destination. Any other result makes this the start, turns rerouting off, and
	 * either begins guidance or the simulator, or shows a success dialog.
	 */
	private void SetStart(){
    	mStartPos = new Position();
        mStartPos.pointID = pathMgr.GetNewUserPOIID(mPOIData.lat, mPOIData.lon);
        mStartPos.nameID = pathMgr.GetNewUserPOINameID(mPOIData.poiName);
        mStartPos.roadID = mPOIData.road_id;
        
        int iResult =  targetMgr.SetStart(mStartPos, true);
        mbShowSuccess = true;
        
        if(iResult == 0){
        	final UIMessage msgDialog = new UIMessage(activity, UIMessage.DIALOG_CONFIRM_CANCEL);
			msgDialog.setMessageTitle(activity.getString(R.string.share_set_start));
			msgDialog.setMessageBody(activity.getString(R.string.navi_qs_dest_to_start));
			msgDialog.setPositiveButtonListener( new View.OnClickListener() {
				public void onClick(View v) {
					// Applies the same Position again with false as the flag, then removes the
					// destination whose point id matches the new start.
					targetMgr.SetStart(mStartPos, false);
					targetMgr.RemoveDestID(mStartPos.pointID);
					
					mbShowSuccess = false;
					msgDialog.dismiss();
                }
			}) ;
			msgDialog.show();	
        }else if(iResult == 1) {
        	final UIMessage msgDialog = new UIMessage(activity, UIMessage.DIALOG_CLOSE);
			msgDialog.setMessageTitle(activity.getString(R.string.share_set_start));
			msgDialog.setMessageBody(activity.getString(R.string.navi_duplicate_dest));				
			msgDialog.show();	         
        }else {
		    naviMgr.setStartType(NaviManager.USER_SELECTED);
		    NaviEngine.AllowReRoute(false);
		    
	        // Without a destination, the only outcome is the success dialog below.
	        if(targetMgr.DestAvailable())
	        {
	            // The same status test as the set-start button. Idle, guiding or back status
	            // starts guidance in mode 2, and any other status runs the simulator.
	            if(  naviMgr.g_NaviStatus == 0 ||  
	            	 naviMgr.g_NaviGuide || 
                     naviMgr.g_NaviStatusBack )
	            {
	            	naviMgr.setGuideMode(2);
	            	mbShowSuccess = false;
	                naviMgr.GoNavi();
	            }else{
	            	//Start simulator						
					naviMgr.CallSimulator();
					mbShowSuccess = false;
            }		        
	        }

	        if( mbShowSuccess ) {
	        	final UIMessage msgDialog = new UIMessage(activity, UIMessage.DIALOG_CLOSE);
	    		msgDialog.setMessageTitle(activity.getString(R.string.share_set_start));
	    		msgDialog.setMessageBody(activity.getString(R.string.info_set_depart_done));				
	    		msgDialog.show();
        	}
        }
    }

    @Override
    protected void loadSubViews() {
    }
    
    @Override
    protected void unloadSubViews() {
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        // setImageDrawable gets whatever setPoiIcon last stored, which is null if it was never
        // called.
        if (mPOIData != null && PreviousBeforeUIPOIInfo != -1) { // build the grid only once the POI data and caller are set
            mPoiName.setText(mPOIData.poiName);
            mPoiIcon.setImageDrawable(mIcon);
            setGridView();
            
        }
    }

    @Override
    protected void onExit() {
        super.onExit();
    }
    
    /**
     * Must be called before entry. Until then the field stays -1 and onEnter builds no grid.
     */
    public void setPreviousBeforeUIPOIInfo( int previous ) {
    	PreviousBeforeUIPOIInfo = previous;
    }
    /**
     * Stores the POI by reference, so the renames and bufferString replacement in this screen
     * change the caller's object too.
     */
    public void setPOIDataAndIndex(POIData poiData, long rowIndex) {
        mPOIData = poiData;
        rowIndexOfPOIDataInDB = rowIndex;
    }

    public void setPoiIcon(Drawable icon) {
        mIcon = icon;
    }
    
    /**
     * The hardware Back key runs the on-screen Back button's listener only when that button is
     * shown and enabled, so both paths behave the same. The key is reported as consumed even when
     * the button is hidden. Other keys go to the superclass.
     */
    @Override
	public boolean onKeyPressed(int keyCode, KeyEvent event)
	{
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		boolean rtn = true;
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
				if (btnBack.isShown() && !btnBack.isDisabled()) {
    				View.OnClickListener ClickListener = btnBack.getOnClickListener();
    				if (ClickListener != null)  ClickListener.onClick(btnBack);
    			}
				break;
			default:
				rtn = super.onKeyPressed(keyCode, event);
				break;
		}
		
		return rtn;
	}

	/**
	 * Kept until replaced. It takes effect at the next grid build through replaceUbcode.
	 */
	public void setUKCode(String ubcode) {
		UKCode = ubcode;
	}
}
