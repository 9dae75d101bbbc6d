/*
 * Runs a background looper thread that periodically requests traffic data for every road of the
 * active routing path. It merges the returned road speeds, city events, city messages and CCTV
 * cameras into the path items from the current road onward. run() prepares the looper, builds the
 * handler and posts the first fetch with no delay, and each fetch message reschedules itself until
 * the route ends or the listener reports abort. Quit() then posts a quit message that notifies the
 * listener and stops the looper. A static semaphore and a static last-update time are shared by
 * every instance.
 */
package com.tortafen.ui.navi;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;

import com.tortafen.NaviKing;
import com.tortafen.model.navi.CMS;
import com.tortafen.model.navi.CMS_GetRoadInfo;
import com.tortafen.model.navi.DT_AccidentProne;
import com.tortafen.model.navi.DT_CityCMS;
import com.tortafen.model.navi.DT_CityEvent;
import com.tortafen.model.navi.DT_Class;
import com.tortafen.navi.CCTV_Speed;
import com.tortafen.navi.NaviHandler;
import com.tortafen.navi.Path;
import com.tortafen.navi.PathID_Speed;
import com.tortafen.navi.PathManager;
import com.tortafen.navi.RawRoadInfo;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.utility.CMSAccidentDBAdapter;
import com.tortafen.utility.CMSHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.Utility;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;

public class GetTotalTMCInfoThread extends Thread {

    static final String TAG = "CCTV";			//Tag名稱
	public final int MSG_QUIT = 1;
	public final int MSG_GET_CAMERA_ID = 2;
	private Handler mHandler;
	private CameraInfoCallback m_listener;
	/**
	 * 5 * 60 * 1000 = 300000 ms: data younger than this is not refetched, and it is also the delay
	 * between fetch cycles.
	 */
	public final int TMC_VALID_TIME = 5 * 60 * 1000;	//有效時間
	private boolean bLogMessage = true;
	/**
	 * One fair permit shared by all instances, so only one thread at a time runs the
	 * fetch-and-merge block and reads or writes the path items and mUpdateTime.
	 */
	private static Semaphore smpUpdateCameraInfo = new Semaphore(1,true);
	/**
	 * Time of the last merge in milliseconds; zero means nothing has been merged yet, which forces
	 * a fetch on the next cycle.
	 */
	private static long mUpdateTime = 0;
	Context mContext;
	
	/**
	 * Names the thread after the current hour, minute and second; the listener may be null, and
	 * every callback is guarded.
	 */
	public GetTotalTMCInfoThread(Context context, CameraInfoCallback listener)
	{
		Time tmNow = new Time();
		tmNow.setToNow();
		String str = String.format("GetCameraInfoThread-%d-%d-%d", tmNow.hour, tmNow.minute, tmNow.second);
		this.setName(str);		//rename this thread
		m_listener = listener;
		mContext = context;
	}
	public void run() {
		Looper.prepare();

		// Created after Looper.prepare(), so this handler is bound to this thread's looper and
		// every message below runs on this thread.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				Logi(TAG, "GetCameraInfoThread MSG-" + msg.what);
				switch(msg.what)
				{
				default:
					break;
				case MSG_QUIT:
					Logi(TAG, "GetCameraInfoThread MSG_QUIT");
					try
					{
						if(m_listener != null) m_listener.OnThreadEnd();
						// Ends Looper.loop() in run(); clearing mHandler afterwards makes later
						// Quit() calls do nothing.
						mHandler.getLooper().quit();
						mHandler = null;
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					break;
				case MSG_GET_CAMERA_ID:		//start to get camera id list
					Logi(TAG, "GetCameraInfoThread MSG_GET_CAMERA_ID");
					
					PathManager pathManager = NaviKing.pathManager;
					int iCur = NaviEngine.GetNowKwRoadIndex();
					// The cycle stops when the current road index is past the routing list, an
					// abort is requested or there is no route; Quit() only posts MSG_QUIT, so the
					// loop ends after this message returns.
					if(iCur >= NaviEngine.GetKWRoutingListSize() || 
							(m_listener!=null && m_listener.IsAbort()) || pathManager.getRoutingPath() == null){
						Logi(TAG, "GetCameraInfoThread QUIT - iCur > NaviEngine.GetKWRoutingListSize()");
						Quit();
						break;
					}
					
					// Waits without reacting to interrupts; the matching release comes after the
					// labeled try so every exit path reaches it.
					smpUpdateCameraInfo.acquireUninterruptibly();
					
					// on a failed web request, leave this block and still release the semaphore and reschedule
					fetchTmc:
					try {
						// Elapsed time since the last merge; e.g. a merge 120000 ms ago gives
						// 120000 <= 300000, so this cycle skips the web request.
						int DIFF_TIME = (int)(System.currentTimeMillis() - mUpdateTime);
						// Once any merge has happened, the listener is notified each cycle, fresh
						// or not.
						if(mUpdateTime != 0 && m_listener != null) m_listener.OnUpdate();//有更新才要畫
						if(mUpdateTime != 0 && (DIFF_TIME <= TMC_VALID_TIME))
						{
							Logi(TAG, "GetCameraInfoThread MSG_GET_CAMERA_ID - updateTime valid ,no need to update");
							
							if(DebugHelper.checkOpen()) NaviHandler.showTextOnUiThread("Less than 3min ,won't update...");
							
							// Leaves only the labeled try, so the semaphore is released and the
							// next check is scheduled below.
							break fetchTmc;
						}
						if(DebugHelper.checkOpen()) NaviHandler.showTextOnUiThread("Larger than 3min ,start to fetch TMC...");
						Logi(TAG, "GetCameraInfoThread MSG_GET_CAMERA_ID - Start to get RoadInfo..");
						
						// Get tmc from web
						ArrayList<Integer> intRoadIdList = new ArrayList<Integer>();
						// Road ids are collected from the whole routing path, not only from the
						// current road onward, so the request covers the full route.
						for(int j=0; j<pathManager.getRoutingPath().size()-0; j++)
						{
							if(pathManager.getRoutingPath().get(j).roadsInfo != null
									&& pathManager.getRoutingPath().get(j).roadsInfo.aryID_SpeedLimit != null)
							{
								ArrayList<PathID_Speed> pathIdArray = pathManager.getRoutingPath().get(j).roadsInfo.aryID_SpeedLimit;
								for(PathID_Speed pathSpeed : pathIdArray) {
									intRoadIdList.add(new Integer(pathSpeed.getUID()));
								}
							}
						}
						
						Logi(TAG, "GetCameraInfoThread MSG_GET_CAMERA_ID - AllRoadId:" + intRoadIdList.toString());
						
						int[] intRoadIds = new int[intRoadIdList.size()];
						for(int x=0; x<intRoadIds.length; x++) {
							intRoadIds[x] = intRoadIdList.get(x).intValue();
						}
						
						String ACC_UDT = "2019-10-10";
						String NOTE_UDT = CMSHelper.getUpdateTime();
						CMS_GetRoadInfo uploadRoadInfo = new CMS_GetRoadInfo(intRoadIds, NOTE_UDT, ACC_UDT);
						JSONArray jArray = null;
						// Get TMC
						if(Utility.isNetworkWorking((Activity) mContext)) {
							jArray = CMSHelper.getCMSWebData(mContext, uploadRoadInfo);
						}
						// No network or a failed request both leave jArray null; leaving the
						// labeled block still releases the semaphore and reschedules.
						if(jArray == null) {
							Logi(TAG, "GetCameraInfoThread MSG_GET_CAMERA_ID - WS: FAIL");
							break fetchTmc;
						}
						else {
							Logi(TAG, "GetCameraInfoThread MSG_GET_CAMERA_ID - WS: RETURN_OK");
						}
						// END: get TMC from web

						try {
							CMS cms = new CMS(jArray);
							ArrayList<CMS.View_RoadSpeed> roadSpeedList = cms.getRoadSpeed();
							ArrayList<CMS.GetCCTVByRoadID> cctvInfoList = cms.getCCTVByRoadId();
							ArrayList<DT_CityEvent> cityEventList = cms.getCityEvent();
							cms.getAccidentProne();
							ArrayList<DT_CityCMS> cityCMSList = cms.getCityCMS();
							// Recorded as soon as the response parses, before any merging.
							CMSHelper.setUpdateTime(System.currentTimeMillis());

							int cameracount = 0;
							// fill the CCTV entries with the road speed
							if(cctvInfoList!=null) {
								try {
									for (CMS.GetCCTVByRoadID cctvRoadItem : cctvInfoList) {
										for (CMS.View_RoadSpeed roadSpeedItem : roadSpeedList) {
											if (Math.abs(cctvRoadItem.getRoadId())
													== Math.abs(roadSpeedItem.getRoadId())) {
												cctvRoadItem.setSpeed(roadSpeedItem.getSpeed());
												break;
											}
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							// Re-read because the vehicle may have moved during the request; only
							// path items from this index onward are updated.
							iCur = NaviEngine.GetNowKwRoadIndex();
							ArrayList<Path> mPath = pathManager.getRoutingPath();
							for(int k = iCur; k<mPath.size(); k++){
								RawRoadInfo rawInfo = mPath.get(k).roadsInfo;
								if(rawInfo == null) continue;
								if(rawInfo.aryID_SpeedLimit == null) continue;
								// path
								for(PathID_Speed rawPathItem : rawInfo.aryID_SpeedLimit)
								{
									// TMC
									try
									{
										for (CMS.View_RoadSpeed roadSpeedItem : roadSpeedList) {
											if (Math.abs(rawPathItem.getUID()) == Math.abs(roadSpeedItem.getRoadId())) {
												rawPathItem.nTMCSpeed = roadSpeedItem.getSpeed();
												// Marks the path as carrying traffic information; it
												// is called for each match, not once per cycle.
												pathManager.appendCMSInfo(true);
												break;
											}
										}
									}
									catch(Exception e)
									{
										e.printStackTrace();
									}
									// City Event
									try
									{
										if(cityEventList != null)
										for (DT_CityEvent cityEventItem : cityEventList) {
											if (Math.abs(rawPathItem.getUID()) == Math.abs(cityEventItem.getRoadID())) {
												Log.i(TAG, "CityEventFound:"+rawPathItem.getUID());
												rawPathItem.mCityEvent = cityEventItem;
												pathManager.appendCMSInfo(true);
												break;
											}
										}
									}
									catch(Exception e)
									{
										e.printStackTrace();
									}
									// City CMS
									try
									{
										if(cityCMSList != null)
										for (DT_CityCMS cityCMSItem : cityCMSList) {
											if (Math.abs(rawPathItem.getUID()) == Math.abs(cityCMSItem.getRoadId())) {
												rawPathItem.mCityCMS = cityCMSItem;
												pathManager.appendCMSInfo(true);
												break;
											}
										}
									}
									catch(Exception e)
									{
										e.printStackTrace();
									}
									// CCTV
									try
									{
										if(cctvInfoList != null)
										for (CMS.GetCCTVByRoadID cctvItem : cctvInfoList) {
											if (Math.abs(rawPathItem.UID)
													== Math.abs(cctvItem.getRoadId())) {
												// Cameras already on this item keep their entry and
												// only get a new speed; an unseen camera id is
												// appended. Only the first CCTV entry with a
												// matching road is used per item.
												if(rawPathItem.m_CCTV == null)
												rawPathItem.m_CCTV = new ArrayList<>();	//new
												int i=0;
												for(i=0; i<rawPathItem.m_CCTV.size(); i++)
												{
													if(rawPathItem.m_CCTV.get(i).CCTVCameraID == cctvItem.getCameraId())
													{
														rawPathItem.m_CCTV.get(i).CurrentSpeed = cctvItem.mSpeed;
														break;
													}
												}
												if(i >= rawPathItem.m_CCTV.size())
													rawPathItem.m_CCTV.add(new CCTV_Speed(cctvItem.getCameraId(), cctvItem.mSpeed, (int)cctvItem.getLon(), (int)cctvItem.getLat(), cctvItem.getCameraName()));	/*新增*/
												cameracount++;
												break;
											}
										}
									}
									catch(Exception e)
									{
										e.printStackTrace();
									}
									// Set only when at least one path item is visited, so a route
									// with no speed-limit ids leaves mUpdateTime at zero and the
									// next cycle fetches again.
									rawInfo.Updatetime = System.currentTimeMillis();
									mUpdateTime = System.currentTimeMillis();
								}
								
							}	//for(int k = iCur; k<mPath.size(); k++)

							if(m_listener != null) m_listener.OnUpdate();
							if(DebugHelper.checkOpen()) NaviHandler.showTextOnUiThread("Fetch TMC done!");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					smpUpdateCameraInfo.release();
					// Checked after the release, so an abort during the fetch stops the thread
					// instead of scheduling another cycle.
					if(m_listener != null && m_listener.IsAbort())
					{
						Logi(TAG, "GetCameraInfoThread QUIT - IsAbort = true");
						Quit();
						break;
					}
					Logi(TAG, "GetCameraInfoThread MSG_GET_CAMERA_ID - Send Dealy to get info");
					SendGetCameraCommand(TMC_VALID_TIME);
					break;
				}	//switch

				Logi(TAG, "GetCameraInfoThread Finish)");
			}
		};


		// Lowest priority so the periodic fetch competes little with other threads.
		setPriority(Thread.MIN_PRIORITY);
		Logi(TAG, "Send_Get_Camera_Cmd first");
		SendGetCameraCommand(0);

		Looper.loop();
	}

	/**
	 * Must run after run() has created mHandler; the delay is in milliseconds, 0 for the first
	 * fetch and TMC_VALID_TIME afterwards.
	 */
	private void SendGetCameraCommand(int delayTime)
	{
		Log.i(TAG, "SendGetCameraCommand");
	 	Message msgSend = new Message();
	 	msgSend.what = MSG_GET_CAMERA_ID;
	 	msgSend.arg1 = 0;
	 	msgSend.arg2 = 0;
	 	mHandler.sendMessageDelayed(msgSend, delayTime);
	}
	private void Logi(String tag, String msg)
	{
		if(bLogMessage) Log.i(tag, msg);
	}
	public void Quit()
	{
		if(mHandler != null)
		{
			Logi(TAG, "Send GetCameraInfoThread MSG_QUIT");
			mHandler.sendEmptyMessage(MSG_QUIT);
		}
	}
	/**
	 * Zeroing the shared time makes the next cycle of any instance fetch immediately, regardless
	 * of freshness.
	 */
	public static void reset()
	{
		mUpdateTime = 0;
	}

	/**
	 * With a non-empty list, replaces every stored accident entry with the list; with an empty
	 * list, appends the stored entries to it instead. A null list or a missing NaviKing instance
	 * does nothing.
	 */
	public static void SyncAccidentList(ArrayList<DT_AccidentProne> accidentList) 
	{
		if (accidentList == null) 
			return;
		
		if(NaviKing.getInstance()==null){
			return;
		}

		if(accidentList != null && accidentList.size()!=0) {
			CMSAccidentDBAdapter acdAdapter = null;
			acdAdapter = new CMSAccidentDBAdapter(NaviKing.getInstance());
			acdAdapter = acdAdapter.open();
			// Clears the table first so the stored entries equal the given list, with no leftovers
			// from earlier syncs.
			acdAdapter.deleteAll();
			for(DT_AccidentProne data : accidentList) {
				acdAdapter.insertEntry(data);
			}
			acdAdapter.close();
		}
		else {
			try{
				CMSAccidentDBAdapter acdAdapter = null;
				acdAdapter = new CMSAccidentDBAdapter(NaviKing.getInstance());
				acdAdapter = acdAdapter.open();
				Cursor cursor = acdAdapter.getAllEntries();
				ArrayList<DT_Class> mDTList = acdAdapter.getAllEnterisList(cursor);
				if(mDTList.size()>0) {
					for (DT_Class data : mDTList) {
						// Rebuilds each stored row as an accident entry field by field, so callers
						// of an empty list get the cached data back in place.
						DT_AccidentProne mData = new DT_AccidentProne(data.getContent(),
								data.getCityID(), data.getX(), data.getY(),
								data.getType(), data.getRoadID(), data.getDC_HappenTime(),
								data.getDC_UpdateTime(), data.getRoadName());
						accidentList.add(mData);
					}
				}
				acdAdapter.close();
			}
			catch(NullPointerException npe)
			{
				Log.i(TAG, "CMS:AccidentSqliteDb crash while close.");
				npe.printStackTrace();
			}
		}

	}

	//define callback interface
	public interface CameraInfoCallback {
		boolean IsAbort();
		void OnUpdate();
		void OnUpdate(int nUpdatedCount);
		void OnThreadEnd();
	}
}
