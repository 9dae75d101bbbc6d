/*
 * Runs a background looper thread that, on request, scans the routing path ahead of the vehicle
 * for the CCTV camera reporting the slowest traffic speed, then fetches that camera's details and
 * images into a shared CCTVInfo. Callers start the thread, post checks with CheckNow and stop it
 * with Quit; both only post messages once run() has created the handler, so calls made before that
 * are dropped. Each check reads the current road indexes from NaviEngine, walks PathManager's
 * routing path, tags the visited paths' CameraPathIdx with the chosen camera's raw road index, and
 * requests camera data from the web service. GetRoadsBmps then hands out the CCTVInfo only for a
 * path whose CameraPathIdx matches the camera index stored in it.
 */
package com.tortafen.ui.navi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tortafen.NaviKing;
import com.tortafen.model.CCTVSource;
import com.tortafen.navi.CCTV_Speed;
import com.tortafen.navi.Path;
import com.tortafen.navi.PathID_Speed;
import com.tortafen.navi.PathManager;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.ui.UIDebugList;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.MJPGDecoder;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.kobjects.base64.Base64;

public class CCTVTMCThread extends Thread {

	/**
	 * Message codes handled by the handler built in run(); MSG_QUIT ends the looper and with it
	 * the thread.
	 */
	public final int MSG_QUIT = 1;
	public final int MSG_CHECK_CCTV_CAMERA = 2;
	public final String TAG = "CCTVTMCThread";
	/**
	 * Compared with the summed distance of the paths walked during a check; once it is exceeded
	 * the search stops extending to further roads, unless it is still looking for a slip point on
	 * a highway-type road.
	 */
	public final int CHECK_CAMERA_DISTANCE = 5000;
	/**
	 * Used both as the length of the MotionCCTV frame array and as the frame count requested from
	 * the MJPEG decoder, so the two always match.
	 */
	public final int GET_CCTV_STILL_IMAGE_COUNT = 15;

	
	/**
	 * Result of a check for one camera: position, speed data, still image and streamed frames,
	 * read by the UI through GetRoadsBmps.
	 */
	public static class CCTVInfo {
		/**
		 * Raw road index of the camera whose data this holds, or -1 while none is loaded;
		 * GetRoadsBmps compares it with a path's CameraPathIdx.
		 */
		public int nBmpRoadIdx; //CameraPathIdx
		public boolean bHighWay;
		public String CameraName;
		/**
		 * Camera's reported current speed; -1 means no speed is known.
		 */
		public int Speed;
		public int SpeedLimit; //目前道路速限
		public double RoadLat;
		public double RoadLon;
		public double NextRoadLat;
		public double NextRoadLon;
		/**
		 * Frame streaming keeps going only while this is not -1; the constructor starts it at 0.
		 */
		public long FirstAppearTime;
		/**
		 * Filled by the MJPEG decoder up to GET_CCTV_STILL_IMAGE_COUNT frames; entries can stay
		 * null.
		 */
		public Bitmap[] MotionCCTV;
		public Bitmap StillImage;
		public int RoadSID;
		public int NextRoadSID;
		public CCTVInfo(int RoadIdx) {
			nBmpRoadIdx = RoadIdx;
			Speed = -1;
			FirstAppearTime = 0;
			NextRoadLat = 0;
			NextRoadLon = 0;
		}
	}
	/**
	 * Written on the handler thread and replaced with a new object whenever a different camera is
	 * chosen, so readers holding the old object keep its data.
	 */
	private CCTVInfo m_CCTVInfo;
	  private Handler  mHandler;
	  /**
	   * Raw road index at which the last check finished; a check on the same raw road returns at
	   * once. run() resets it to -1 so the first check always runs.
	   */
	  private int LastRoadIdx;
	  
	  public CCTVTMCThread() {
	    super("CCTV-TMC");
	    DebugHelper.checkOpen();
	    bSerilize = false;
	    bLogMessage = true;
	  }
	  /**
	   * When true, each check writes g_RoutingPath to a file on external storage and reads it
	   * back, only logging the outcome; the constructor sets it false.
	   */
	  boolean bSerilize;
	  private boolean bLogMessage;
	  /**
	   * Returns the shared CCTVInfo only when the routing path at RoadIDX carries the same camera
	   * index. Example: a check that picked the camera at raw index 120 and tagged paths 3 to 5
	   * with 120 makes calls with 3, 4 or 5 return the info and others null. Also null before
	   * run() has created m_CCTVInfo or when RoadIDX is past the path list.
	   */
	  public CCTVInfo GetRoadsBmps(int RoadIDX) {
		  PathManager pathMgr = NaviKing.pathManager;
		  if (m_CCTVInfo != null && RoadIDX < pathMgr.getRoutingPathSize()) {
			  Path path_cur;
			  path_cur = pathMgr.getRoutingPath().get(RoadIDX);
			  if (path_cur.CameraPathIdx == m_CCTVInfo.nBmpRoadIdx)
				  return m_CCTVInfo;
		  }
		  
		  return null;
	  }
	  /**
	   * Only posts a message; the search itself runs later on this thread's looper.
	   */
	  public void CheckNow() {
		  Log.i(TAG, "CheckNow()");
		    if (mHandler != null) {
		    	mHandler.sendEmptyMessage(MSG_CHECK_CCTV_CAMERA);
		    }
	  }
	  
	  @Override
	  public void run() {
		LastRoadIdx = -1;
		m_CCTVInfo = new CCTVInfo(-1);
	    // Looper.prepare must come before the Handler is built so the no-argument Handler binds to
	    // this thread's looper.
	    Looper.prepare();
	    mHandler = new Handler() {

	      @Override
	      public void handleMessage(Message msg) {
	        switch (msg.what) {
	          case MSG_QUIT:
	            Log.i(TAG, "MSG_QUIT");
	            // Quitting the looper makes Looper.loop return, so run() ends and the thread
	            // finishes.
	            mHandler.getLooper().quit();
	            break;
	          case MSG_CHECK_CCTV_CAMERA:
	            Log.i(TAG, "MSG_CHECK_CCTV_CAMERA");
	            PathManager pathMgr = NaviKing.pathManager;
	            // Debug-only round trip of the routing path through object serialization; the
	            // read-back list is discarded.
	            if (bSerilize) {
					//serialize
					File f = new File("/mnt/sdcard/path" + System.currentTimeMillis() + ".txt");
					try {
						FileOutputStream fos = new FileOutputStream(f);
						ObjectOutputStream out = new ObjectOutputStream(fos);
						out.writeObject(pathMgr.g_RoutingPath);
						out.flush();
						out.close();
						Log.i(TAG, "Write Object - OK");
					} catch (IOException e) {
						e.printStackTrace();
						Log.i(TAG, "Write Object - Failed");
					}
					
					//deserialize
					try {
						FileInputStream fis = new FileInputStream(f);
						ObjectInputStream in = new ObjectInputStream(fis);
						ArrayList list = (ArrayList)in.readObject();
						in.close();
						Log.i(TAG, "Read Object - OK");
					} catch (Exception e) {
						e.printStackTrace();
						Log.i(TAG, "Read Object -Exception");
					}
	            }
	            
	            
	            //找出前方速度最慢的CCTV
	            CCTV_Speed psSlowest = null;
	            ArrayList<CCTV_Speed> asCCTV;
	            ArrayList<PathID_Speed> aryID_SpeedLimit;
	            PathID_Speed ps;
	            CCTV_Speed cs;
	            
	            int i, j;
	            // PathIndex indexes the routing path list, while RawPathIdx counts raw roads; each
	            // path's speed-limit entry i stands for raw road roadsInfo.RawRoadIdx + i.
	            int PathIndex = NaviEngine.GetNowKwRoadIndex();//目前道路
	            int RawPathIdx = NaviEngine.GetNowAllRoadIndex();//目前道路(Raw Index)
	            // Nothing has changed since the last finished check on this raw road, so skip the
	            // search.
	            if (RawPathIdx == LastRoadIdx) {
	            	break;
	            }
	            
	            // Guards the get below against an index past the end of the routing path.
	            if (PathIndex >= pathMgr.getRoutingPathSize())
	            	break;
	            
	            //初步判斷是否有CCTV Speed
	            Path path = null;
	            double distance = 0;
	            int startcur = PathIndex, endcur = PathIndex;
	            int startNext, endNext;
	            int CameraIdx = 0;
	            int SpeedLimit = 0;
	            double Lon = 0;
	            double Lat = 0;
	            int SID = 0;
	            boolean bDetourTwoPoint = false;
	            int DetourPathIdx = 0;

	            Path path_cur;
		            
	            path_cur = pathMgr.getRoutingPath().get(PathIndex);
	            Logi(TAG, "*CurrentRoadIdx=" + PathIndex + " RawID=" + RawPathIdx + 
	            		" CameraPathIdx=" + path_cur.CameraPathIdx +
	            		" roadState=" + path_cur.roadState +
	            		" ConnectSlip=" + path_cur.nConnectSlip);
	            
	            // States 1, 2 and 20 count as highway; this flag later decides whether ramp paths
	            // re-arm the slip search and whether next-road paths get tagged.
	            boolean bCurrentOnHighway = (path_cur.roadState == 1 || path_cur.roadState == 20 || path_cur.roadState == 2);
	            int StartIdx = PathIndex;
	            int curRawIndex = 0;
	            // Phase one: walk forward from the current path to the first path whose entries
	            // should be scanned for cameras, skipping highway stretches up to the next slip
	            // point.
	            while (path_cur != null && path_cur.roadsInfo != null) {
	            		
	            	if (PathIndex == StartIdx)
	            		curRawIndex = RawPathIdx + 1 - path_cur.roadsInfo.RawRoadIdx; //当前道路索引
	            	else
	            		curRawIndex = 0;
	            	
		            // Only the first path's distance is added here, and highway states 1 and 2 are
		            // left out.
		            if (PathIndex == StartIdx && path_cur.roadState != 1 && path_cur.roadState != 2) {
		                distance += path_cur.distance;
		            }
	            	if ((path_cur.roadState == 0 || path_cur.roadState == 3)) {
	            		//直接搜尋目前道路
	            		break;
	            	} else if (((path_cur.roadState == 1 || path_cur.roadState == 2) && (path_cur.nConnectSlip & 1) != 0) ) {
	            		// On a state 1 or 2 path with the slip flag, find the next entry marked as
	            		// a slip point; scanning then resumes just past it. Without one, the walk
	            		// moves to the next path.
	            		aryID_SpeedLimit = path_cur.roadsInfo.aryID_SpeedLimit;
	            		boolean slipfound = false;
	            		for (i = curRawIndex; i >= 0 && i < aryID_SpeedLimit.size(); i++) {
	            			ps = aryID_SpeedLimit.get(i);
	            			if ((ps.nConnectSlip & 1) != 0) {
	            				slipfound = true;
	            				if (i < aryID_SpeedLimit.size() - 1)
	            				{
	            					curRawIndex = i + 1;
	            					Logi(TAG, "curRawIndex=" + curRawIndex);
	            				}
	            				break;
	            			}
	            		}
	            		if (slipfound) {
							break;
						} else {
							path_cur = null;
						}
					} else {
						path_cur = null;
					}
	            	
	                // path_cur was set to null above, but unless the end of the list is reached it
	                // is replaced with the next path below, so the walk continues.
	                curRawIndex = 0;

	                if (PathIndex >= pathMgr.getRoutingPathSize())
	                	break;
                	// Reaching the last path leaves path_cur null, which skips both scanning
                	// phases.
                	if (PathIndex >= (pathMgr.getRoutingPathSize() - 1)) {
	                    path_cur = null;
	                    break;
					}
                	
                    PathIndex++;
                    // endcur marks the last path visited; every path from startcur to endcur gets
                    // the camera index if one is found.
                    endcur = PathIndex;
		            path_cur = pathMgr.getRoutingPath().get(PathIndex);
		            if (path_cur.roadState != 1 && path_cur.roadState != 2) {
		                distance += path_cur.distance;
		            }
	                if (path_cur.roadsInfo != null)
	                	Logi(TAG, "CurrentRoadIdx=" + PathIndex + " RawID=" + path_cur.roadsInfo.RawRoadIdx + 
    	            		" CameraPathIdx=" + path_cur.CameraPathIdx +
    	            		" roadState=" + path_cur.roadState +
    	            		" ConnectSlip=" + path_cur.nConnectSlip);
	                else
	                	Logi(TAG, "CurrentRoadIdx=" + PathIndex + " CameraPathIdx=" + path_cur.CameraPathIdx + 
    	            		" roadState=" + path_cur.roadState +
    	            		" ConnectSlip=" + path_cur.nConnectSlip);
	            }
	            
	            // Phase two: scan the reached path's entries from curRawIndex for the slowest
	            // camera.
	            if (path_cur != null &&
	            		path_cur.roadsInfo != null &&
	            		path_cur.roadsInfo.aryID_SpeedLimit != null) {
		                        
	                aryID_SpeedLimit = path_cur.roadsInfo.aryID_SpeedLimit;
		            boolean bfindSlip = false;
	                if (path_cur.roadState == 1 || path_cur.roadState == 2 || path_cur.roadState == 20)
	                	bfindSlip = true;
	                for (i = curRawIndex; i >= 0 && i < aryID_SpeedLimit.size(); i++) {
	                	ps = aryID_SpeedLimit.get(i);
	                	asCCTV = ps.m_CCTV;
	                	if (asCCTV != null) {
	                		for (j = 0; j < asCCTV.size(); j++) {
	                			cs = asCCTV.get(j);
			                	if (cs.CCTVCameraID >= 0) {
			                		Logi(TAG, "--" + "CameraIdx=" + (path_cur.roadsInfo.RawRoadIdx + i) + " Speed=" + cs.CurrentSpeed);
			                		// The first valid camera is always taken; after that a camera
			                		// with a known speed replaces one with unknown speed or a
			                		// higher speed. Example: speeds -1, 40, 30 end with 30, and a
			                		// later -1 never replaces it.
			                		if (psSlowest == null ||
			                				(psSlowest != null && 
			                				cs.CurrentSpeed >= 0 && 
			                				(psSlowest.CurrentSpeed == -1 || cs.CurrentSpeed < psSlowest.CurrentSpeed))) {
			                			psSlowest = cs;
			                			CameraIdx = path_cur.roadsInfo.RawRoadIdx + i;
			                			SpeedLimit = ps.SpeedLimit;
			                			Lon = ps.Lon;
			                			Lat = ps.Lat;
			                			Logi(TAG, "--" + ",Finding Slowest Camera"
					                				+ "," + "CameraIdx=" + (path_cur.roadsInfo.RawRoadIdx + i) + " Speed=" + cs.CurrentSpeed);
			                		}
			                	}
	                		}
	                	}
		            	// On a highway-type path the scan ends at a slip entry once a camera is
		            	// found or the distance cutoff is passed; otherwise it keeps scanning past
		            	// it.
		            	if (bfindSlip && (ps.nConnectSlip & 1) != 0)
		            		if (psSlowest != null || 
		            			distance > CHECK_CAMERA_DISTANCE) // 只搜尋到slip點為止
		            			break;
	                }
	                // i below the size only after an early break; in that case, or when a camera
	                // or the cutoff was reached, the next-road phase is skipped.
	                if (bfindSlip && i < aryID_SpeedLimit.size())
	                	path_cur = null; //不須再搜尋下一條道路
	                else if (psSlowest != null || distance > CHECK_CAMERA_DISTANCE)
	                	path_cur = null; //不須再搜尋下一條道路
            }
	            
			//從下一道路開始判斷是否有CCTV
			if (path_cur != null && PathIndex + 1 < pathMgr.getRoutingPathSize()) {
				
				PathIndex++;
				startNext = PathIndex;
				endNext = PathIndex;
				Path nextPath = null;
				nextPath = pathMgr.getRoutingPath().get(PathIndex);
				// Unlike phase one, the whole distance of the next path is added regardless of its
				// road state.
				distance += nextPath.distance;
				
				 boolean bfindSlip = false;
				 if (nextPath.roadState == 1 || nextPath.roadState == 2 || nextPath.roadState == 20)
					bfindSlip = true;
				 
				if (nextPath.roadsInfo != null)
					Logi(TAG, "-" + "nextPathRoadIdx=" + PathIndex + " RawID=" + nextPath.roadsInfo.RawRoadIdx +
					  		" CameraPathIdx=" + nextPath.CameraPathIdx +
					  		" roadState=" + nextPath.roadState +
					  		" ConnectSlip=" + nextPath.nConnectSlip +
					  		" bfindSlip=" + bfindSlip
					  		);
				else
					Logi(TAG, "-" + "nextPathRoadIdx=" + PathIndex + " CameraPathIdx=" + nextPath.CameraPathIdx +
					  		" roadState=" + nextPath.roadState +
					  		" ConnectSlip=" + nextPath.nConnectSlip
					  		);
				 // The walk ends at the first path without speed-limit data.
				 while (nextPath != null && nextPath.roadsInfo != null && 
						nextPath.roadsInfo.aryID_SpeedLimit != null) {
					aryID_SpeedLimit = nextPath.roadsInfo.aryID_SpeedLimit;
					for (i = 0; i < aryID_SpeedLimit.size(); i++) {
						ps = aryID_SpeedLimit.get(i);
						asCCTV = ps.m_CCTV;
						if (asCCTV != null) {
							for (j = 0; j < asCCTV.size(); j++) {
								cs = asCCTV.get(j);
								if (cs.CCTVCameraID >= 0) {
						    		Logi(TAG, "--" + "CameraIdx=" + (nextPath.roadsInfo.RawRoadIdx + i) + " Speed=" + cs.CurrentSpeed);
									if (psSlowest == null ||
											(psSlowest != null && 
											cs.CurrentSpeed >= 0 && 
											(psSlowest.CurrentSpeed == -1 || cs.CurrentSpeed < psSlowest.CurrentSpeed))) {
										psSlowest = cs;
										CameraIdx = nextPath.roadsInfo.RawRoadIdx + i;
										SpeedLimit = ps.SpeedLimit;
										Lon = ps.Lon;
										Lat = ps.Lat;
										
										// A camera on a state 1 or 2 path needs a second point,
										// taken later from the first entry of the path after it.
										if (nextPath.roadState == 1 || nextPath.roadState == 2) {
				                			bDetourTwoPoint = true;
				                		} else{
				                			bDetourTwoPoint = false;
				                		}
				                		
				                		DetourPathIdx = PathIndex;
										
										Logi(TAG, "--" + ",Finding Slowest Camera"
												+ "," + "CameraIdx=" + (nextPath.roadsInfo.RawRoadIdx + i) + " Speed=" + cs.CurrentSpeed);
									}
								}
							}
						}
						 
						// At a slip entry the scan either stops or clears bfindSlip, so later slip
						// entries on this path no longer end it.
						if (bfindSlip && (ps.nConnectSlip & 1) != 0)
							if (psSlowest != null || 
								distance > CHECK_CAMERA_DISTANCE)
								break;
							else 
								bfindSlip = false;
					}
					// An early break ends the whole search.
					if (i < aryID_SpeedLimit.size())
						break; //不須再搜尋下一條道路
					// Reads as bfindSlip || (psSlowest == null && distance <=
					// CHECK_CAMERA_DISTANCE): go on while still seeking a slip point or while
					// nothing is found within the cutoff.
					if (bfindSlip || psSlowest == null && distance <= CHECK_CAMERA_DISTANCE) {
						//如果没找到CCTV
						if (PathIndex + 1 < pathMgr.getRoutingPathSize()) {
							PathIndex++;
							endNext = PathIndex;
							nextPath = pathMgr.getRoutingPath().get(PathIndex);
							distance += nextPath.distance;
							// bfindSlip is re-armed only when the vehicle is on a highway and the
							// next path is state 1 or 2.
							if (bCurrentOnHighway && (nextPath.roadState == 1 || nextPath.roadState == 2))
								bfindSlip = true;
														
							if (nextPath.roadsInfo != null)
								Logi(TAG, "-" + "nextPathRoadIdx=" + PathIndex + " RawID=" + nextPath.roadsInfo.RawRoadIdx +
										" CameraPathIdx=" + nextPath.CameraPathIdx +
										" roadState=" + nextPath.roadState +
										" ConnectSlip=" + nextPath.nConnectSlip +
										" bfindSlip=" + bfindSlip
										);
							else
								Logi(TAG, "-" + "nextPathRoadIdx=" + PathIndex + " CameraPathIdx=" + nextPath.CameraPathIdx +
										"roadState=" + nextPath.roadState +
										" ConnectSlip=" + nextPath.nConnectSlip
										);
							
						} else {
							nextPath = null;
						}
					} else
						break;
				}
				
				if (psSlowest != null)
				{
					Logi(TAG, "---" + "psSlowest" + " CamaraRoadIdx=" + CameraIdx +
							" startNext=" + startNext +
							" endNext=" + endNext
							);
					// Off the highway, tag only next-road paths lying wholly before the camera.
					// Example: CameraIdx 250; a path covering raw 230 to 249 is tagged, one
					// covering 250 to 259 stops the loop.
					if (bCurrentOnHighway == false) {
						Logi(TAG, "---" + "endcur=" + endcur + " startNext=" + startNext +
								" endNext=" + endNext
								);
						
						for (i = startNext; i <= endNext && i < pathMgr.getRoutingPathSize(); i++)
						{
							path = pathMgr.getRoutingPath().get(i);
							if (path.roadsInfo == null || path.roadsInfo.aryID_SpeedLimit == null ||
								path.roadsInfo.RawRoadIdx + path.roadsInfo.aryID_SpeedLimit.size() > CameraIdx)
								break;
							path.CameraPathIdx = CameraIdx;
						}
					}
				}
			}
			if (psSlowest != null)
			{
				Logi(TAG, "---" + "psSlowest" + " CamaraRoadIdx=" + CameraIdx +
						" startcur=" + startcur +
						" endcur=" + endcur);
				
				// Paths walked in phase one always get the camera index, even when the camera was
				// found in a later path.
				for (i = startcur; i<= endcur && i < pathMgr.getRoutingPathSize(); i++)
				{
					path = pathMgr.getRoutingPath().get(i);
					path.CameraPathIdx = CameraIdx;
				}
			}

	        Logi(TAG, "###Camara - psSlowest is " + (psSlowest == null? "null" : "found") + ","
	        		+ "nBmpRoadIdx=" + m_CCTVInfo.nBmpRoadIdx +",CamerIdx=" + CameraIdx);
	        Logi(TAG, "###Camara - find camera CCTVInfo finish! Start to save to CCTVInfo...");
            // A fresh CCTVInfo starts with nBmpRoadIdx -1 until the camera's data is parsed.
            if (psSlowest != null && m_CCTVInfo.nBmpRoadIdx != CameraIdx) { //要create新的CCTVInfo
            	Logi(TAG, "###Camara - let psSlow save to CCTVInfo");
	        	Logi(TAG, "###CamaraRoadIdx=" + CameraIdx);
	        	if (m_CCTVInfo.nBmpRoadIdx != CameraIdx) {
	        		m_CCTVInfo = new CCTVInfo(-1);
	        	}
        		
	        	Logd(TAG, "Camera Name=" + psSlowest.Name);
	        	m_CCTVInfo.CameraName = psSlowest.Name;
        		m_CCTVInfo.Speed = psSlowest.CurrentSpeed;
        		// Camera IDs below 100000 are treated as highway cameras.
        		m_CCTVInfo.bHighWay = psSlowest.CCTVCameraID < 100000;
        		m_CCTVInfo.SpeedLimit = SpeedLimit;
        		m_CCTVInfo.RoadLat = Lat;
        		m_CCTVInfo.RoadLon = Lon;
        		m_CCTVInfo.RoadSID = SID;
        		
        		// update the next point of the road
        		if (bDetourTwoPoint == true) {
	        		// Supplies the second point for a camera on a ramp-type path; it stays 0 when
	        		// the next path has no entries.
	        		if (DetourPathIdx + 1 < pathMgr.getRoutingPathSize()) {
		        		Path pathD = pathMgr.getRoutingPath().get(DetourPathIdx + 1);
		        		
		        		if (pathD.roadsInfo != null && pathD.roadsInfo.aryID_SpeedLimit != null) {
		        			if (pathD.roadsInfo.aryID_SpeedLimit.size() > 0) {
		        				ps = pathD.roadsInfo.aryID_SpeedLimit.get(0);
		    	        		m_CCTVInfo.NextRoadLon = ps.Lon;
		    	        		m_CCTVInfo.NextRoadLat = ps.Lat;
		        			}
		        		}
	        		}		        		
        		}
        		
	        	Logi(TAG, "###Get Camera " + psSlowest.CCTVCameraID + " Info(GET_CAMERA_PLUS_JSON)");
	
				// 當有cctv時, demo計數
				UIDebugList.CCTV_CAMER_COUNT ++;
				// Counts each camera whose data is requested, including failed requests.
				Log.i(TAG, "Current Count:" + UIDebugList.CCTV_CAMER_COUNT);

				// GET_CAMERA_PLUS_JSON
				WebServiceCommand cmd = new WebServiceCommand(68);
				cmd.setCameraID(psSlowest.CCTVCameraID);

				GeoBotWSClient client = new GeoBotWSClient();
				client.setCommand(cmd);
				// Only a result of 1 is handled; otherwise nothing is stored and LastRoadIdx is
				// left alone, so the next check on this raw road tries again.
				byte bWsResult = client.syncStart();
				CCTVSource dataSrc;
	            if (bWsResult == 1) {
	            	String data = cmd.getRespString();
					dataSrc = new CCTVSource();
					if (dataSrc.parseData(data)) {
						// Decode errors are only printed, leaving StillImage null while the rest
						// of the info is still kept.
						if (dataSrc.baseImage.equals("") == false) {
							//create StillImage
							try {
								byte[] byteDatas = Base64.decode(new String(dataSrc.baseImage));
								m_CCTVInfo.StillImage = BitmapFactory.decodeByteArray(byteDatas, 0, byteDatas.length);
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
							} catch (Exception e)
							{
								e.printStackTrace();
							}
						} else
 						{
 							Logi(TAG, "no  Still Image Done");
						}
						// Set before streaming, so from here GetRoadsBmps returns this info for
						// tagged paths and later checks that pick the same camera skip the
						// request.
						m_CCTVInfo.nBmpRoadIdx = CameraIdx; //避免重复擷取stream影像
						if (dataSrc.type == 1) //ImageStream
						{
							//取motion cctv img or video
							String mUrl = dataSrc.url;
							MJPGDecoder mjpg = new MJPGDecoder(null);
							Logd(TAG, "Camera URL=" + mUrl);
							mjpg.setUrl(mUrl);
							mjpg.setSkipFrames(1);
							mjpg.setImageCount(GET_CCTV_STILL_IMAGE_COUNT);

							m_CCTVInfo.MotionCCTV = new Bitmap[GET_CCTV_STILL_IMAGE_COUNT];
							final int checkIdx = CameraIdx;
							final CCTVInfo info = m_CCTVInfo;
						    // Returning false keeps streaming; that happens only while the
						    // vehicle's raw road index is still before the camera and
						    // FirstAppearTime is not -1, otherwise the decoder is told to abort.
						    MJPGDecoder.GetImageCallback Callback = new MJPGDecoder.GetImageCallback() {
								@Override
								public boolean IsAbort() {
									// 尚未經過攝影機位置時繼續擷取
									int _RawPathIdx = NaviEngine.GetNowAllRoadIndex();//目前道路(Raw Index)
									if (_RawPathIdx < checkIdx) {
										boolean bFind = false;
										if (info.FirstAppearTime != -1)
									            bFind = true;
										if (bFind) {
											if (info.nBmpRoadIdx == -1) {
												if (info.MotionCCTV[0] != null)
													info.nBmpRoadIdx = checkIdx;
											}
											return false;
										}
									}

									return true;
								}
							};

							if (m_CCTVInfo.StillImage != null)
								Logi(TAG, "###Get Still Image Done");
							mjpg.getImagesFromStreaming(m_CCTVInfo.MotionCCTV, Callback);
							if (DebugHelper.checkOpen()) {
								if (m_CCTVInfo.MotionCCTV != null) {
									Bitmap bitmap = m_CCTVInfo.MotionCCTV[0];
								}
							}
							Logi(TAG, "###getImagesFromStreaming Done");
						}
						
						// Marked as checked only when the camera data parsed; a failed parse lets
						// the next check retry.
						LastRoadIdx = RawPathIdx;
					}
				}
            	Logi(TAG, "###Get Camera " + psSlowest.CCTVCameraID + " Info Done");
            }
            else
            {
            	// No camera found, or the same camera is already loaded: record this raw road so
            	// repeat checks return early.
            	LastRoadIdx = RawPathIdx;
            }
		        
            break;
	        }
	      }
	    };
	    
	    Looper.loop();
	  }
	  //========================================================================
		private void Logi(String tag, String message) {
			if (bLogMessage) {
				Log.i(tag, message);
			}
		}
		
		private void Logd(String tag, String message) {
			if (bLogMessage) {
				Log.d(tag, message);
			}
		}
	  
	//=======================================================================================
	  public void Quit() {
	    // Like CheckNow, a no-op until run() has created the handler.
	    if (mHandler != null) {
	      mHandler.sendEmptyMessage(MSG_QUIT);
	    }
	  }
	  
}
