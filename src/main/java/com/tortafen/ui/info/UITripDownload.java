/*
 * Lists trips from the web server that are new or changed compared with the trips stored on the
 * device, and downloads their details into the local trip database. setFacebookId supplies the id,
 * and syncTripListXmlFromServer fetches and stores the trip list. It then reloads this layout and
 * sets mSyncFinish, so that onEnter runs autoUpdate. autoUpdate prunes and merges the local and
 * web lists, then either downloads every merged trip's detail in one request or leaves for the
 * all-trips layout. Each request goes through the shared connecting controller as three runnables:
 * Exec sends the request and stores mWsResult, postExec handles the result, and cancel only hides
 * the connecting view. mActiveGroup and mSyncFinish are static, so every instance shares them.
 */
package com.tortafen.ui.info;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.jni.FBToken;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.TripListDBAdapter;
import com.tortafen.utility.TripManager;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;

public class UITripDownload extends UIControl {

	/**
	 * Group values decide what autoUpdate and update show: LIST when merged trips remain to
	 * download, NOLIST when none remain.
	 */
	public static final int ACTIVE_GROUP_DONWLOAD_LIST 	= 0x00;
	static final int ACTIVE_GROUP_DONWLOAD_NOLIST 		= 0x01;

	static final int SYNC_TRIP_LIST	= 0x01;
	static final int SYNC_TRIP_DETAIL = 0x02;

	private static final String TAG = "UITripDownload";
	private static final boolean DEBUG = DebugHelper.checkOpen();

	/**
	 * Static, so the group persists between visits and instances. The back button and the
	 * empty-merge branches of autoUpdate and update set it to NOLIST.
	 */
	private static int mActiveGroup = ACTIVE_GROUP_DONWLOAD_LIST;

	CompositeButton mBtnHome;
	CompositeButton mBtnBack;

	/**
	 * The list request's Exec clears this flag and its success branch sets it. onEnter runs
	 * autoUpdate only while it is true.
	 */
	private static boolean mSyncFinish = false;

	/**
	 * After autoUpdate or update this field holds the sorted merge list rather than the stored
	 * trips, and onItemSelected uses list positions as indexes into it.
	 */
	private ArrayList<TripManager.TripData> mTripListLoc;		/** Local trip data list */
	private ArrayList<TripManager.TripData> mTripListWeb;		/** Got trip data list download from web server */
	private ArrayList<TripManager.TripData> mTripListMerge;	/** Merge Local & Webserver trip data list */

	/**
	 * Created on first use and opened and closed around each batch of inserts.
	 */
	private TripListDBAdapter mTripListAdapter;

	private ArrayList<ListItem> mArray;
	private ListBox mList;

	private TextView mTxtHint;
	private TextView mTxtTitle;
	private TextView mTxtCount;

	/**
	 * Used both to build the plan-list token and by readXML and readTripListXML, so it must be set
	 * before any request.
	 */
	private String m_FacebookId;
	/**
	 * Set by onItemSelected before a detail request, because that request's Exec reads this field,
	 * not the tripData argument.
	 */
	private String m_PlanId;
	/**
	 * Written by each request's Exec and read by the matching postExec. Each request overwrites
	 * it.
	 */
	private int mWsResult;
	private boolean mDownloadLastFlag = true;

	@Override
	protected void init() {
		findViewsSetListener();
	}

	void findViewsSetListener(){
		mBtnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton)view.findViewById(R.id.btn_back);

		mTxtHint = (TextView)view.findViewById(R.id.trip_hint);
		mTxtTitle = (TextView)view.findViewById(R.id.label_name);
		mTxtCount = (TextView)view.findViewById(R.id.list_index_count_download);

		mList = (ListBox) view.findViewById(R.id.list_download);
		// Starts with no rows. Rows are filled only by refreshList.
		mList.initListData(new ArrayList<ListItem>());

		mBtnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				SceneManager.setUIView(R.layout.home);
			}
		});

		mBtnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The condition holds for both defined groups, so pressing back while either is
				// active forces NOLIST before the app switches to the all-trips layout.
				if(getActiveGroup()==ACTIVE_GROUP_DONWLOAD_LIST || ACTIVE_GROUP_DONWLOAD_NOLIST == getActiveGroup() )
					setActiveGroup(ACTIVE_GROUP_DONWLOAD_NOLIST);
				SceneManager.setUIView(R.layout.info_trip_all_list);
			}
		});

		mList.setOnItemClickListener(onItemSelected);
	}

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		// A rebuild runs only after a trip-list sync has stored fresh data, and re-entering the
		// screen without a new sync does nothing extra.
		if(mSyncFinish == true)
			autoUpdate();
	}

	/**
	 * Frist enter to refresh list UI
	 */
	private void autoUpdate(){

		// getTripList(activity) reads the stored trips. The no-argument overload supplies the list
		// treated here as the web list.
		mTripListLoc = TripManager.getTripList(activity);
		mTripListWeb = TripManager.getTripList();
		mTripListMerge = new ArrayList<TripManager.TripData>();

		/* Delete trip list */
		if(mTripListWeb!=null && mTripListWeb.size()>=0 && mTripListLoc!=null && mTripListLoc.size()>0) {
			for(int i=0; i < mTripListLoc.size(); i++) {
				boolean delflag = true;
				for(int j=0; j < mTripListWeb.size(); j++) {
					if(mTripListLoc.get(i).planId.equals(mTripListWeb.get(j).planId)) {
						delflag = false;
					}
				}
				if(delflag)
					TripListDBAdapter.deleteTrip(activity, mTripListLoc.get(i).planId);
			}
		}
		// The list is reloaded so the merge below compares against the pruned set, not the deleted
		// rows.
		mTripListLoc = TripManager.getTripList(activity);

		if(mTripListWeb != null && mTripListWeb.size()>0) {
			for(int i=0; i < mTripListWeb.size(); i++) {
				boolean flag = false;
				boolean compareTimeText = false;

				for(int j=0; j < mTripListLoc.size(); j++) {
					// A web trip is left out when a stored trip with the same planId gives
					// compareTime false. A match with compareTime true keeps the web trip with
					// updateFlag 0, and no match keeps it with updateFlag 1. Example: web A
					// (stored, true) gets 0, web C (not stored) gets 1, and web B (stored, false)
					// is dropped.
					boolean compareTime = TripManager.compareTime(mTripListLoc.get(j).updateTime, mTripListWeb.get(i).updateTime);
					/* 最後更新時間相同 */
					if(mTripListWeb.get(i).planId.equals(mTripListLoc.get(j).planId) && compareTime==false) {
						flag = true;
					}

					if(mTripListWeb.get(i).planId.equals(mTripListLoc.get(j).planId) && compareTime==true) {
						compareTimeText = true;
					}
				}
				// If one id matches several stored rows, any false result drops the trip even when
				// another match gave true.
				if(flag == false) {
					/* 行程內容取得為已更新或需要更新 */
					if(compareTimeText)
						mTripListWeb.get(i).updateFlag = 0;
					else
						mTripListWeb.get(i).updateFlag = 1;

					mTripListMerge.add(mTripListWeb.get(i));
				}
			}

			if(mTripListMerge!=null && mTripListMerge.size()!=0) {
				// The non-empty merge is sorted with mode 0 and replaces mTripListLoc, which the
				// download and the row clicks then use.
				mTripListLoc = TripManager.sortTripList(mTripListMerge, 0);
			} else {
				mTripListLoc = mTripListMerge;
				setActiveGroup(ACTIVE_GROUP_DONWLOAD_NOLIST);
			}
		} else {
			setActiveGroup(ACTIVE_GROUP_DONWLOAD_NOLIST);
		}

		// In the NOLIST case the screen leaves at once for the all-trips layout, unlike update,
		// which shows a hint instead.
		switch(getActiveGroup()) {
			case ACTIVE_GROUP_DONWLOAD_LIST:
				if(DebugHelper.checkOpen())
					Log.v(TAG, "有行程要下載");

				mTxtHint.setVisibility(View.GONE);
				mList.setVisibility(View.VISIBLE);

				mTxtTitle.setText(R.string.info_trip_btn_sync);
				mTxtCount.setVisibility(View.VISIBLE);

				// Starts the bulk detail download for every trip in the merged list.
				autoRefreshList();

				break;
			case ACTIVE_GROUP_DONWLOAD_NOLIST:
				if(DebugHelper.checkOpen())
					Log.v(TAG, "沒有行程要下載");
				SceneManager.setUIView(R.layout.info_trip_all_list);
				break;
		}
	}

	/**
	 * UI refresh list UI
	 */
	private void update(){

		// Runs the same merge as autoUpdate, but it does not delete stored trips or start
		// downloads. It only redraws this screen.
		mTripListLoc = TripManager.getTripList(activity);
		mTripListWeb = TripManager.getTripList();
		mTripListMerge = new ArrayList<TripManager.TripData>();

		if(mTripListWeb != null && mTripListWeb.size()>0) {
			for(int i=0; i < mTripListWeb.size(); i++) {
				boolean flag = false;
				boolean compareTimeText = false;

				for(int j=0; j < mTripListLoc.size(); j++) {
					boolean compareTime = TripManager.compareTime(mTripListLoc.get(j).updateTime, mTripListWeb.get(i).updateTime);
					/* 最後更新時間相同 */
					if(mTripListWeb.get(i).planId.equals(mTripListLoc.get(j).planId) && compareTime==false) {
						flag = true;
					}

					if(mTripListWeb.get(i).planId.equals(mTripListLoc.get(j).planId) && compareTime==true) {
						compareTimeText = true;
					}
				}
				if(flag == false) {
					/* 行程內容取得為已更新或需要更新 */
					if(compareTimeText)
						mTripListWeb.get(i).updateFlag = 0;
					else
						mTripListWeb.get(i).updateFlag = 1;

					mTripListMerge.add(mTripListWeb.get(i));
				}
			}
			if(mTripListMerge!=null && mTripListMerge.size()!=0) {
				mTripListLoc = TripManager.sortTripList(mTripListMerge, 0);
			} else {
				mTripListLoc = mTripListMerge;
				setActiveGroup(ACTIVE_GROUP_DONWLOAD_NOLIST);
			}
		} else {
			setActiveGroup(ACTIVE_GROUP_DONWLOAD_NOLIST);
		}


		switch(getActiveGroup()) {
			case ACTIVE_GROUP_DONWLOAD_LIST:

				mTxtHint.setVisibility(View.GONE);
				mList.setVisibility(View.VISIBLE);

				mTxtTitle.setText(R.string.info_trip_btn_sync);
				mTxtCount.setVisibility(View.VISIBLE);

				refreshList();

				break;
			case ACTIVE_GROUP_DONWLOAD_NOLIST:
				// With nothing to download, the hint text replaces the list and the counter is
				// hidden.
				mTxtHint.setVisibility(View.VISIBLE);
				mList.setVisibility(View.GONE);

				mTxtHint.setText(R.string.info_trip_no_trip);
				mTxtTitle.setText(R.string.info_trip_btn_sync);

				mTxtCount.setVisibility(View.GONE);
				break;

		}
	}

	/**
	 * Auto trigger to download trip to local DB
	 */
	private void autoRefreshList() {
		if(DebugHelper.checkOpen())
			Log.v(TAG, "autoRefreshList()");

		// The all-trips screen is set to show its list first, because the bulk download's success
		// path switches to that layout.
		if(mTripListLoc != null) {
			UITripAllList.setActiveGroup(UITripAllList.ACTIVE_GROUP_SHOW_LIST);
			syncAllTripDetilXmlFromServer(mTripListLoc);
		}
	}

	/**
	 * UI refresh list
	 */
	private void refreshList() {

		// Rows are rebuilt from scratch on each call, one per merged trip and in the same order,
		// so positions keep matching mTripListLoc.
		this.mArray = new ArrayList<ListItem>();
		if(mTripListLoc != null) {
			if (this.mTripListAdapter == null) {
				this.mTripListAdapter = new TripListDBAdapter(this.activity);
			}

			// The icon is decoded once and the same Bitmap is shared by every row.
			Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(),
						 R.drawable.icon_small_tripcase_off); /* All bitmap are the same */

			for (TripManager.TripData tripData : mTripListLoc) {

				String tripDetail = "";
				// The status text is filled only in the LIST group: updateFlag 0 shows the
				// "updated" label and any other value the "downloaded" label.
				if(getActiveGroup() == ACTIVE_GROUP_DONWLOAD_LIST) {
					if(tripData.updateFlag == 0)
						tripDetail = activity.getString(R.string.trip_lable_updated); /* 行程已更新 */
					else
						tripDetail = activity.getString(R.string.trip_lable_download); /* 已離線下載 */
				}

				// Each row holds the icon, the shortened name, the "last modified" label plus the
				// reformatted updateTime, the status text and an empty last field.
				ListItem listItem = new ListItem(bmp,
						shortenedName(tripData.planName),
						activity.getString(R.string.trip_last_modified) + TripManager.replaceTimeFormat(tripData.updateTime),
						tripDetail,
						"");
				mArray.add(listItem);
			}

			this.mTripListAdapter.close();

			mList.refreshListData(this.mArray);
			mList.setOnItemClickListener(onItemSelected);

		}
	}

	private AdapterView.OnItemClickListener onItemSelected = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long id) {
			UITripAllList.setActiveGroup(UITripAllList.ACTIVE_GROUP_SHOW_LIST);
			// position indexes mTripListLoc directly, so the rows must come from the current merge
			// list.
			TripManager.TripData tripData = mTripListLoc.get(position);
			m_PlanId = tripData.planId;
			syncTripDetilXmlFromServer(tripData);

			// update is called right after the detail request is started here, and it rebuilds the
			// merge and the rows.
			update();	/* refresh list */
		}
	};

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {
	}

	/**
	 * Retrieve current displayed UI group.
	 *
	 * @return Current displayed group, ACTIVE_GROUP_DONWLOAD_LIST or
	 *         ACTIVE_GROUP_DONWLOAD_NOLIST.
	 */
	public static int getActiveGroup() {
		return mActiveGroup;
	}

	/**
	 * Swith to different list UI
	 *
	 * @param activeGroup
	 *            Number in ACTIVE_GROUP_DONWLOAD_LIST or
	 *            ACTIVE_GROUP_DONWLOAD_NOLIST.
	 */
	public int setActiveGroup(int activeGroup) {
		// Writes the shared static group and returns the same value unchanged.
		mActiveGroup = activeGroup;
		return activeGroup;
	}

	/**
	 * Connect to  webserver.
	 */
	public void syncTripListXmlFromServer(){


		// The shared connecting controller runs the three runnables given to setRunnables below.
		final UIInternetConnecting webConn = (UIInternetConnecting)SceneManager.getController(R.layout.weblocation_internet_connecting);

		final GeoBotWSClient client = new GeoBotWSClient();
		// GET_PLAN_LIST fetches the trip list for the token made from m_FacebookId.
		final WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.GET_PLAN_LIST);

			Runnable Exec = new Runnable() {
				  public void run() {
					  // The plan-list request is keyed by a token built from m_FacebookId, so
					  // setFacebookId must run first.
					  cmd.setPlanFBID(FBToken.stringTokenWithFBID(m_FacebookId));

					  client.setCommand(cmd);
					  mWsResult = client.syncStart();
					  // Cleared here so onEnter does not rebuild from stale data while the request
					  // is pending.
					  mSyncFinish = false;
				  }
			 };


			Runnable postExec = new Runnable() {
				  public void run() {
					 if (mWsResult == GeoBotWSClient.WS_OKAY) {
							// Success is exactly WS_OKAY. Any other value shows the
							// connection dialog.
							final String rawData = cmd.getRespString();

							// The raw XML is stored through TripManager, and the layout reload and
							// the finished flag together let onEnter run autoUpdate.
							TripManager.readXML(activity, m_FacebookId, rawData); /* Load trip xml string to db */

							SceneManager.setUIView(R.layout.info_trip_download); /* refresh list ui */
							mSyncFinish = true;

					 }else{
						 // On failure the dialog is built on the UI thread. Its close button hides
						 // the connecting view and opens the all-trips layout.
						 activity.runOnUiThread( new Runnable() {
		 		    			public void run() {
		 		    				Resources res = activity.getResources();
		 	                        final UIMessage msgDialog = new UIMessage(activity, UIMessage.DIALOG_CLOSE);

		 	                        msgDialog.setMessageTitle(res.getString(R.string.web_internet_name));
		 	                        msgDialog.setMessageBody(res.getString(R.string.web_connecting_title));
		 	                        msgDialog.setMessageBodyText(res.getString(R.string.web_connecting_des), Gravity.CENTER, 0);

		 	                        msgDialog.setNegativeButtonListener(new android.view.View.OnClickListener() {
		 	            				public void onClick(View v) {
		 	            					SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
		 	            					msgDialog.dismiss();
		 	            					SceneManager.setUIView(R.layout.info_trip_all_list); /* refresh all trip list */
		 	            				}
		 	                        });

		 	                        msgDialog.show();
		 		    			}
		 		    		});


					 }
					// The connecting view is hidden after both outcomes.
					SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
				  }
			};

			Runnable cancel = new Runnable() {
				  public void run() {
					  SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
				  }
			};

		webConn.setRunnables(Exec,postExec,cancel);

		webConn.start();

	}

	/**
	 * Connect to webserver.
	 * @param tripData,
	 * 		Trip data for saving content after download from webserver.
	 */
	void syncTripDetilXmlFromServer(final TripManager.TripData tripData){


		final UIInternetConnecting webConn = (UIInternetConnecting)SceneManager.getController(R.layout.weblocation_internet_connecting);

		final GeoBotWSClient client = new GeoBotWSClient();
		// GET_PLAN_DETAIL fetches the detail of one trip.
		final WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.GET_PLAN_DETAIL);

			Runnable Exec = new Runnable() {
				  public void run() {
					  // The request uses m_PlanId. When called from onItemSelected this equals
					  // tripData.planId.
					  cmd.setPlanTripID(m_PlanId);

					  client.setCommand(cmd);
					  mWsResult = client.syncStart();
				  }
			 };


			Runnable postExec = new Runnable() {
				  public void run() {
					 if (mWsResult == GeoBotWSClient.WS_OKAY) {
							final String rawData = cmd.getRespString();

							/* Validate */
							if(mTripListAdapter == null)
								mTripListAdapter = new TripListDBAdapter(activity);

							// A null, empty or "0" response counts as having no detail. Only a
							// real payload is stored in tripData together with the current
							// download time.
							if(rawData!=null && !rawData.equals("") && !rawData.equals("0")) {
								tripData.tripDetail = rawData;
								tripData.downloadTime = TripManager.getDateTime();

								// open() returns the adapter, so the insert and the following
								// close act on the same instance.
								mTripListAdapter.open().insertEntry(tripData);
								mTripListAdapter.close();

								final UIMessage msgDialog = new UIMessage(activity, UIMessage.DIALOG_BACK);
								msgDialog.setMessageTitle(activity.getString(R.string.info_trip_download_complete_title));
								msgDialog.setMessageBody(activity.getString(R.string.info_trip_download_complete), Gravity.CENTER);

								msgDialog.setNegativeButtonListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// Closing the dialog leaves for the all-trips layout only
										// when the merge list is null or empty. Otherwise the user
										// stays on this screen.
										if(mTripListLoc==null || mTripListLoc.size()==0)
											SceneManager.setUIView(R.layout.info_trip_all_list); 
											
											msgDialog.dismiss();
									}
								});
								msgDialog.show();
								
							} else {
								final UIMessage msgDialog = new UIMessage(activity, UIMessage.DIALOG_BACK);	
								msgDialog.setMessageTitle(activity.getString(R.string.info_trip_btn_download));
								msgDialog.setMessageBodyText(activity.getString(R.string.info_trip_no_trip), Gravity.CENTER, 20);

								msgDialog.setNegativeButtonListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// With no detail returned, the dialog's button marks a
										// refresh and requests the trip list again, which reloads
										// this screen on success.
										bRefresh = true;
										syncTripListXmlFromServer();
										msgDialog.dismiss();
									}
								});
								msgDialog.show();
								
							}

					 }else{

						 activity.runOnUiThread( new Runnable() {
		 		    			public void run() {
		 		    				// Network failure in the detail request uses the controller's
		 		    				// own failure message instead of a custom dialog.
		 		    				webConn.showConnFailedMsg();
		 		    			}
		 		    		});


					 }
					SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
				  }
			};

			Runnable cancel = new Runnable() {
				  public void run() {
					   SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
				  }
			};

		webConn.setRunnables(Exec,postExec,cancel);

		webConn.start();

	}


	/**
	 *	Connect to  webserver and load all the trip from each trip.
	 * @param tripDataList
	 * 		List contains all the trip information.
	 */
	void syncAllTripDetilXmlFromServer(final ArrayList<TripManager.TripData> tripDataList){


		final UIInternetConnecting webConn = (UIInternetConnecting)SceneManager.getController(R.layout.weblocation_internet_connecting);

		final GeoBotWSClient client = new GeoBotWSClient();
		// GET_PLAN_DETAIL_PLURAL fetches the details of several trips in one request.
		final WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.GET_PLAN_DETAIL_PLURAL);

			Runnable Exec = new Runnable() {
				  public void run() {
					   // The request ids are joined with commas, and the 1-based counter i spots
					   // the last item so it gets no trailing comma. Example: ids 7, 9 and 12 give
					   // "7,9,12", and an empty list gives "".
					   String tripIdList = "";
					   int i=1;
					  for (TripManager.TripData tripData : tripDataList ) {
						  if(i==tripDataList.size())
							  tripIdList += tripData.planId;
						  else
							  tripIdList += tripData.planId + ",";
						  i++;
					  }

					  cmd.setPlanTripIDPlural(tripIdList);

					  client.setCommand(cmd);
					  mWsResult = client.syncStart();

				  }
			 };


			Runnable postExec = new Runnable() {
				  public void run() {
					 if (mWsResult == GeoBotWSClient.WS_OKAY) {
							final String rawData = cmd.getRespString();

							/* Validate */
							if(rawData!=null && !rawData.equals("") && !rawData.equals("0")) {

								// The plural response is parsed against the requested trips
								// together with the Facebook id and the current time. Each
								// returned trip is then inserted inside one open and close.
								ArrayList<TripManager.TripData> tripDataListTemp =
										TripManager.readTripListXML(activity, tripDataList, m_FacebookId, TripManager.getDateTime(), rawData);

								if(tripDataListTemp!=null && tripDataListTemp.size()>0) {
									if(mTripListAdapter == null)
										mTripListAdapter = new TripListDBAdapter(activity);

									mTripListAdapter.open();
									for (TripManager.TripData tripDataTemp : tripDataListTemp ) {
										mTripListAdapter.insertEntry(tripDataTemp);
									}
									mTripListAdapter.close();
								}

								// The success path goes to the all-trips layout even when parsing
								// returned no trips.
								SceneManager.setUIView(R.layout.info_trip_all_list); 

							} else {
								final UIMessage msgDialog = new UIMessage(activity, UIMessage.DIALOG_BACK);
								msgDialog.setMessageTitle(activity.getString(R.string.info_trip_btn_download));
								msgDialog.setMessageBodyText(activity.getString(R.string.info_trip_no_trip), Gravity.CENTER, 20);

								msgDialog.setNegativeButtonListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// The no-data dialog sets bRefresh and returns to the
										// all-trips layout without requesting again.
										bRefresh = true;
										SceneManager.setUIView(R.layout.info_trip_all_list); 
										msgDialog.dismiss();
									}
								});

								msgDialog.show();								
							}

					 } else{

						 activity.runOnUiThread( new Runnable() {
		 		    			public void run() {
		 		    				Resources res = activity.getResources();
		 	                        final UIMessage msgDialog = new UIMessage(activity, UIMessage.DIALOG_CLOSE);

		 	                        msgDialog.setMessageTitle(res.getString(R.string.web_internet_name));
		 	                        msgDialog.setMessageBody(res.getString(R.string.web_connecting_title));
		 	                        msgDialog.setMessageBodyText(res.getString(R.string.web_connecting_des), Gravity.CENTER, 0);

		 	                        msgDialog.setNegativeButtonListener(new android.view.View.OnClickListener() {
		 	            				public void onClick(View v) {
		 	            					SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
		 	            					msgDialog.dismiss();
		 	            					SceneManager.setUIView(R.layout.info_trip_all_list); 
		 	            				}
		 	                        });

		 	                        msgDialog.show();

		 		    			}
		 		    		});
					 }

					 SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
				  }
			};

			Runnable cancel = new Runnable() {
				  public void run() {
					  SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
				  }
			};

		webConn.setRunnables(Exec,postExec,cancel);

		webConn.start();

	}


	//UI Key process
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing" , toString()+".onKeyPressed(), keyCode = "+keyCode) ;
		boolean handled = false ;

		// The back key is always consumed. It runs the back button's listener only if the button
		// is shown and enabled, and every other key goes to the superclass.
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK :
			if( mBtnBack.isShown() == true && mBtnBack.isDisabled() == false ) {
				View.OnClickListener ClickListener = mBtnBack.getOnClickListener() ;
				if( ClickListener != null ) {
					ClickListener.onClick(mBtnBack) ;
				}
			}
			handled = true ;
			break ;
		default :
			handled = super.onKeyPressed(keyCode, event) ;
		}

		return handled ;
	}

	/**
	 * Set to true by setFacebookId and by both no-data dialogs. Nothing in this class clears it.
	 */
	boolean bRefresh = false;
	/**
	 * Must be called before syncTripListXmlFromServer, because the token and the XML readers use
	 * this id.
	 */
	public void setFacebookId(String facebookId) {
		m_FacebookId = facebookId;
		bRefresh = true;
	}

	public String shortenedName(String trip) {
		// Names made only of ASCII letters, digits, '.' or '|' are cut after 13 characters, and
		// any other name after 9, with "..." appended. Example: the 16-character
		// "ABCDEFGHIJKLMNOP" becomes "ABCDEFGHIJKLM...". Shorter names pass unchanged, and trip
		// must not be null.
		if(trip.length()>13 && trip.matches("[a-zA-Z0-9|\\.]*")) {
			trip = trip.substring(0, 13) + "...";
		} else if(trip.length()>9 && !trip.matches("[a-zA-Z0-9|\\.]*")) {
			trip = trip.substring(0, 9) + "...";
		}
		return trip;
	}
}
