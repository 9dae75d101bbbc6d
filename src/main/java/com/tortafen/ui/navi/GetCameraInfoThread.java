/*
 * Runs a background looper thread that walks the routing path one segment at a time, asks a web
 * service for the cameras on each segment's road IDs, and merges the results into each road's
 * camera list. Each segment is handled by one MSG_GET_CAMERA_ID message whose arg1 is the path
 * index. Handling a message posts the next index, or, at the end of the path, the current road
 * index after a delay. A static fair semaphore shared by every instance serialises the
 * query-and-merge step. The callback gets progress relative to the start index, is polled for
 * abort, and is told when the loop ends.
 */
package com.tortafen.ui.navi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;

import com.tortafen.NaviKing;
import com.tortafen.navi.CCTV_Speed;
import com.tortafen.navi.PathID_Speed;
import com.tortafen.navi.PathManager;
import com.tortafen.navi.RawRoadInfo;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCameraInfoThread extends Thread {
	public final int MSG_QUIT = 1;
	public final int MSG_GET_CAMERA_ID = 2;
	
	/**
	 * 300 * 1000 ms is five minutes. It is both the window in which a segment counts as fresh and
	 * the delay before a new pass starts.
	 */
	public final int TMC_VALID_TIME = (300 * 1000);
	private static Semaphore smpUpdateCameraInfo = new Semaphore(1, true);
	private Handler mHandler;
	
	final String TAG = "CCTV";
	private boolean bLogMessage = true;
	private int m_StartIdx;
	private CameraInfoCallback m_lisenter;
	
	// 
	// Construct
	//
	public GetCameraInfoThread(int startidx, CameraInfoCallback lisenter)
	{
		// The thread name comes from the construction time, e.g. 14:05:09 gives
		// "GetCameraInfoThread-14-5-9".
		Time tmNow = new Time();
		tmNow.setToNow();
		String str = String.format("GetCameraInfoThread-%d-%d-%d", tmNow.hour, tmNow.minute, tmNow.second);
		this.setName(str);
		m_StartIdx = startidx;
		m_lisenter = lisenter;
	}

	
	@Override
	public void run()
	{
		// This must run before the Handler is built, because the no-argument Handler binds to the
		// current thread's looper.
		Looper.prepare();
		
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				Logi(TAG, "GetCameraInfoThread MSG-" + msg.what);
				switch(msg.what)
				{
				case MSG_QUIT:
					{
						Logi(TAG, "GetCameraInfoThread MSG_QUIT");
						if(m_lisenter != null)
							m_lisenter.OnThreadEnd();
						// Quitting the looper makes Looper.loop in run return, so the thread ends;
						// nulling mHandler makes any later Quit call post nothing.
						mHandler.getLooper().quit();
						mHandler = null;
					}
					break; 
				case MSG_GET_CAMERA_ID:
					{
						Logi(TAG, "GetCameraInfoThread MSG_GET_CAMERA_ID");
						int pathIdx = msg.arg1;
						PathManager pathManager = NaviKing.pathManager; 
						// If the index is past the path end or an abort is requested, a quit is
						// scheduled instead of a query.
						if(pathIdx >= pathManager.getRoutingPathSize() || (m_lisenter != null && m_lisenter.IsAbort())){
							Quit();
							return;
						}
							
						GeoBotWSClient	client	= new GeoBotWSClient();
						WebServiceCommand wsCmd = new WebServiceCommand(52);
						String strRoads = null;
						// The permit is held until a release below; every early return releases it
						// first.
						smpUpdateCameraInfo.acquireUninterruptibly();
						
						// 已經走過的路段不再查詢，從目前路段開始
						int iCur = NaviEngine.GetNowKwRoadIndex();
						if(pathIdx < iCur){
							pathIdx = iCur; 
						}
						
						// After jumping to the current road the index may be past the end; if so,
						// the current road is polled again after five minutes.
						if(pathIdx >= pathManager.getRoutingPathSize())
						{
							SendGetCameraCommand(iCur, TMC_VALID_TIME);
							smpUpdateCameraInfo.release();
							return;
						}
						RawRoadInfo ri = pathManager.getRoutingPath().get(pathIdx).roadsInfo;
						if(ri == null)
						{
							SendGetCameraCommand(pathIdx+1, 0);
							smpUpdateCameraInfo.release();
							return;
						} else if(ri != null 
								&& ri.Updatetime != 0 
								&& (System.currentTimeMillis() - ri.Updatetime) <= TMC_VALID_TIME){
							if(m_lisenter != null)
								m_lisenter.OnUpdate(pathIdx - m_StartIdx);
							SendGetCameraCommand(pathIdx+1, 0);
							smpUpdateCameraInfo.release();
							return;
						}
						
						
						ArrayList<PathID_Speed> aryRoads = ri.aryID_SpeedLimit;
						if(aryRoads == null || aryRoads.size() == 0)
						{
							SendGetCameraCommand(pathIdx+1, 0);
							smpUpdateCameraInfo.release();
							return;
						}
						
						// Builds a comma-separated UID list, e.g. UIDs 11 and 22 give "11,22".
						for(int i = 0; i < aryRoads.size(); i++)
						{
							PathID_Speed ps = aryRoads.get(i);
							if(i == 0)
								strRoads = String.format("%d", ps.UID);
							else
								strRoads += String.format(",%d", ps.UID);
						}
						wsCmd.setCameraRoadIDs(strRoads);
						client.setCommand(wsCmd);
						client.syncStart();
						// Only a result of 1 is merged; otherwise Updatetime stays unchanged.
						if(client.getWsResult() == 1)
						{
							try {
								String strJSON = wsCmd.getRespString();
								// The response is expected to be an array whose first object holds
								// the "GetCameraByRoadID" array.
								JSONArray jArray = new JSONArray(strJSON).getJSONObject(0).getJSONArray("GetCameraByRoadID");
								int cameracount = 0;
								for(int i = 0; i < jArray.length(); i++)
								{
									JSONObject jObj = jArray.getJSONObject(i);
									int mRoadID = jObj.getInt("RoadID");
									int CameraID = jObj.getInt("CameraID");
									int Speed = jObj.getInt("Speed");
									int Lat = jObj.getInt("Lat");
									int Lon = jObj.getInt("Lon");
									String strName = jObj.getString("Camera_Name");
									
									Log.i(TAG, "RoadID="+mRoadID+" CCTVCameraID="+CameraID+" CurrentSpeed="+Speed+" Lat="+Lat+" Lon="+Lon+" name="+strName);
									// Each camera is attached only to the first road whose UID
									// matches.
									for(int j = 0; j < aryRoads.size(); j++)
									{
										PathID_Speed ps = aryRoads.get(j);
										if(ps.UID == mRoadID)
										{
											int idx = 0;
											if(ps.m_CCTV == null)
												ps.m_CCTV  = new ArrayList<CCTV_Speed>();
											
											//check cctv
											for(idx = 0; idx < ps.m_CCTV.size(); idx++)
											{
												if(ps.m_CCTV.get(idx).CCTVCameraID == CameraID)
												{
													ps.m_CCTV.get(idx).CurrentSpeed = Speed;
													break;
												}
											}
											// The scan found no camera with this ID, so a new
											// entry is added; a known ID only gets its speed
											// updated.
											if(idx >= ps.m_CCTV.size())
											{
												ps.m_CCTV.add(new CCTV_Speed(CameraID, Speed, Lon, Lat, strName));
											}
											cameracount ++; 
											break;
										}
									}
								}
								
								// This marks the segment fresh for five minutes; a JSONException
								// skips it.
								ri.Updatetime = System.currentTimeMillis();
								if(m_lisenter != null){
									m_lisenter.OnUpdate(pathIdx - m_StartIdx);
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}
						smpUpdateCameraInfo.release();
						
						
						if(m_lisenter != null){
							if(m_lisenter.IsAbort()){
								Quit();
								return;
							}
						}

						iCur = NaviEngine.GetNowKwRoadIndex();
						// Example with path size 10: pathIdx 9 takes the else branch; pathIdx 4
						// with current road 7 jumps to 7.
						if(pathIdx < (pathManager.getRoutingPathSize()-1))
						{
							// 如果目前走的道路已經在要求中的路段的前面，就直接把目前路段提前
							if(pathIdx + 1 < iCur){
								SendGetCameraCommand(iCur, 0);
							}
							else{
								SendGetCameraCommand(pathIdx+1, 0);
							}
						}else if(pathIdx >= (pathManager.getRoutingPathSize()-1))
						{ 
							// 如果超過路徑的話，代表已經下一個查詢週期，所以再查一次目前路段
							SendGetCameraCommand(iCur, TMC_VALID_TIME);
						}
					}
					break; 
				}
			}
		};
		setPriority(Thread.MIN_PRIORITY);
		Logi(TAG, "Send_Get_Camera_Cmd first");
		// Posted before the loop starts; it waits in the queue until Looper.loop runs.
		SendGetCameraCommand(m_StartIdx, 0);
		Looper.loop();
	}
	
	private void SendGetCameraCommand(int idx, int Dealytime)
	{
		Log.i(TAG, "SendGetCameraCommand");
		Message msgSend = new Message();
		msgSend.what = MSG_GET_CAMERA_ID;
		msgSend.arg1 = idx;
		msgSend.arg2 = 0;
		// The delay is in ms, and 0 posts at once; the handler never reads arg2.
		mHandler.sendMessageDelayed(msgSend, Dealytime);
	}	
	
	private void Logi(String tag, String message){
		if(bLogMessage)
			Log.i(tag, message);
	}
	
	private void Log(String tag, String message){
		if(bLogMessage)
			Log.d(tag, message);
	}
	
	/**
	 * This only posts a message; the callback and looper shutdown run on this thread's looper.
	 */
	public void Quit()
	{
		if(mHandler != null){
			Logi(TAG, "Send GetCameraInfoThread MSG_QUIT");
			mHandler.sendEmptyMessage(MSG_QUIT);
		}
	}
	
	/**
	 * OnUpdate receives pathIdx minus the start index, e.g. start 3 and segment 5 give 2.
	 */
	public interface CameraInfoCallback{
		public void OnUpdate(int updateIdx);
		public boolean IsAbort();
		public void OnThreadEnd();
	}
	
}
