/*
 * Runs a looper thread that, on request, scans the route ahead for traffic cameras, picks the one
 * reporting the lowest speed, and fetches its still image and, for some sources, a short MJPEG
 * clip. Callers start the thread, post checks with CheckNow and stop it with Quit; both post to a
 * handler that run() creates, so earlier calls are dropped. Each check reads the current road
 * indexes from NaviEngine, walks NaviKing.pathManager's routing path, tags the scanned paths'
 * CameraPathIdx with the chosen camera's raw road index, and fills one shared CCTVInfo record.
 * GetRoadsBmps returns that record only for a path whose tag matches the record's nBmpRoadIdx.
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

public class TMCThread extends Thread {

	/**
	 * Holds the data for one chosen camera. A new instance replaces the old one when the camera
	 * changes, so a caller still holding the previous record keeps its old bitmaps.
	 */
	public static class CCTVInfo
	{
		public CCTVInfo(int RoadIdx )
		{
			// The index starts at -1 and is set to the camera's raw road index only after the
			// camera's source data is parsed, so GetRoadsBmps cannot match a path tagged with the
			// new camera while it loads.
			nBmpRoadIdx = RoadIdx;
			// -1 is also the value the selection loop treats as "no speed reading".
			Speed = -1;
			FirstAppearTime = 0;
			NextRoadLat = 0;
			NextRoadLon = 0;
		}
		
		public int nBmpRoadIdx;			//CCTV index path
		
		public Bitmap StillImage;
		
		/**
		 * Set only to 0 in the code shown; a value of -1 makes the streaming callback abort the
		 * clip download.
		 */
		public long FirstAppearTime;
		
		/**
		 * Allocated with GET_CCTV_STILL_IMAGE_COUNT slots and filled by the MJPEG decoder only
		 * when the source type is 1; otherwise it stays null.
		 */
		public Bitmap[]  MotionCCTV;
		
		public String CameraName;
		
		/**
		 * Copied from the chosen camera's CurrentSpeed, so it may be -1.
		 */
		public int  Speed;
		
		public int  SpeedLimit;
		
		/**
		 * True when the camera ID is below 100000, e.g. ID 12345 gives true and ID 100000 gives
		 * false.
		 */
		public boolean bHighWay;
		
		/**
		 * Set only when the chosen camera lies on a later path with roadState 1 or 2, from the
		 * first raw entry of the path after that one; otherwise left at 0.
		 */
		public double NextRoadLon, NextRoadLat;
		
		public double RoadLon, RoadLat;
		
		/**
		 * The check assigns RoadSID from a local that stays 0; NextRoadSID is not assigned here.
		 */
		public int RoadSID,NextRoadSID;
	}
	
    public final int MSG_QUIT = 1;
    public final int MSG_CHECK_CCTV_CAMERA = 2;
    
    public final String TAG = "CCTVTMCThread";
    
    /**
     * Compared with the distance summed over the scanned paths; once it is exceeded, the scan
     * stops at the next stopping point even if no camera was found.
     */
    public final int CHECK_CAMERA_DISTANCE = 5000; // 5KM
    
    /**
     * Used both as the number of frame slots and as the frame count requested from the stream.
     */
    public final int GET_CCTV_STILL_IMAGE_COUNT = 15;
    
    /**
     * Written only inside the handler on this thread; it is null until run() starts, so
     * GetRoadsBmps returns null before then.
     */
    private CCTVInfo m_CCTVInfo;
    
    
    /**
     * Raw road index for which the last check finished; checks are skipped while the engine
     * reports the same raw road. It is left unchanged when the web call or parsing fails, so the
     * next check on that road retries.
     */
    private int     LastRoadIdx;
    /**
     * Created in run(); CheckNow and Quit do nothing while it is null.
     */
    private Handler mHandler;
    
    /**
     * When true, each check writes the routing path to a timestamped file on external storage and
     * reads it back, only logging the outcome. The constructor sets it to false.
     */
    boolean bSerilize;
    
    /**
     * Gates every Logi and Logd call.
     */
    private boolean bLogMessage;
    
    public TMCThread()
    {
        super("CCTV-TMC");
        // The flag returned here is discarded.
        DebugHelper.checkOpen();
        bSerilize = false;
        
        bLogMessage = true;
    }
    
    /**
     * Returns the shared record only when the routing path at RoadIDX was tagged with the same
     * camera raw index that the record's images belong to; otherwise null. Example: if path 7 has
     * CameraPathIdx 45 and nBmpRoadIdx is 45, the record is returned; while a new camera loads,
     * nBmpRoadIdx is -1 and that path no longer matches.
     */
    public CCTVInfo GetRoadsBmps( int RoadIDX )
    { 
    	PathManager pathMgr = NaviKing.pathManager;
    	
    	if(m_CCTVInfo == null ||
    			RoadIDX >= pathMgr.getRoutingPathSize() ||
    			(pathMgr.getRoutingPath().get(RoadIDX).CameraPathIdx != m_CCTVInfo.nBmpRoadIdx ))
    	{
    		return null;
    	}    
    	
    	return m_CCTVInfo;
    }
    
    
    /**
     * Posts a check to this thread's queue and returns at once; the search runs later on this
     * thread. The request is lost if run() has not yet created the handler.
     */
    public void CheckNow()
	{
    	Log.i(TAG, "CheckNow()" );
		if( mHandler != null )
		{
			mHandler.sendEmptyMessage(MSG_CHECK_CCTV_CAMERA);
		}			
	}
    
    
    @Override
    public void run()
    {
    	
		// -1 makes the first check run its search unless the engine itself reports -1.
		LastRoadIdx = -1;
	
		// Gives GetRoadsBmps a non-null record with index -1 before any camera is found.
		m_CCTVInfo = new CCTVInfo(-1);
		
        // Must come before the Handler is built: the no-argument Handler binds to the current
        // thread's Looper and throws if none was prepared.
        Looper.prepare();     
        
        // The handler is stored in a field that CheckNow and Quit read from other threads;
        // messages sent before this assignment are dropped by those methods.
        mHandler = new Handler() {
        	@Override
            public void handleMessage(Message msg) { 
        		switch(msg.what)
        		{
        		case MSG_QUIT:
        			Log.i(TAG, "MSG_QUIT" );
        			// Quitting the looper discards pending messages and ends Looper.loop(), so
        			// run() returns and the thread ends.
        			mHandler.getLooper().quit();     
        			break;
        			
        		case MSG_CHECK_CCTV_CAMERA:
					Log.i(TAG, "MSG_CHECK_CCTV_CAMERA" );
				
					PathManager pathMgr = NaviKing.pathManager;
                    // Debug round trip of the routing path through Java serialization; it does not
                    // affect the camera search.
                    if(bSerilize)
                    {
	                    File fpath = new File("/mnt/sdcard/path" + System.currentTimeMillis() + ".txt");
	                    try {
	                        FileOutputStream fop = new FileOutputStream(fpath);
	                        ObjectOutputStream out = new ObjectOutputStream(fop);
	                        
	                        out.writeObject(pathMgr.g_RoutingPath);
	                        out.flush();
	                        out.close();
	                        Log.i(TAG, "Write Object - OK");
	                    } catch (IOException e) {
	                    	e.printStackTrace();
	                    	Log.i(TAG, "Write Object - Failed");
	                    }
	                    
	                    try{
	                        FileInputStream fip = new FileInputStream(fpath);
	                        ObjectInputStream inp = new ObjectInputStream(fip);
	                        @SuppressWarnings("unchecked")
							ArrayList<Path> readPath = (ArrayList<Path>)inp.readObject();
	                        inp.close();
	                        Log.i(TAG,"Read Object - OK");
	                        
	                    }catch(Exception e)
	                    {
	                    	e.printStackTrace();
	                    	Log.i(TAG,"Read Object -Exception");
	                    }
                    }
	                // The code treats PathIndex as an index into the routing path list and
	                // RawPathIdx as a raw road count. Each Path covers raw roads starting at
	                // roadsInfo.RawRoadIdx, with one PathID_Speed entry per raw road.
	                int PathIndex = NaviEngine.GetNowKwRoadIndex();
	                int RawPathIdx = NaviEngine.GetNowAllRoadIndex();
	                int StartIdx = PathIndex;
	                int curRawIndex = 0;
	                // Runs the search only when the vehicle is on a different raw road than at the
	                // last finished check and the path index is still inside the route.
	                if( RawPathIdx != LastRoadIdx && PathIndex < pathMgr.getRoutingPathSize() )
	                {
	                	// CameraIdx holds the chosen camera's raw road index (path RawRoadIdx plus
	                	// entry index). SID is not changed after this line.
	                	CCTV_Speed psSlowest = null;
	                	int  CameraIdx = 0;
	                	int  SpeedLimit = 0;
	                    double  Lon = 0;
	                    double  Lat = 0;
		                    int SID = 0;
		                    // Set when the chosen camera lies on a later path with roadState 1 or
		                    // 2; DetourPathIdx is that path's index.
		                    boolean bDetourTwoPoint = false;
		                    int           DetourPathIdx = 0;
	                    
	                    // startcur..endcur are the paths passed in the forward walk and
	                    // startNext..endNext the later paths scanned; both ranges are tagged with
	                    // CameraIdx at the end.
	                    int	endcur = 0,startcur = 0,startNext = 0,endNext = 0;
	    
	                    if( true )
	                    {
		                    double    distance = 0;
		                    startcur = PathIndex;
		                    endcur = PathIndex;
		                    Path curPath = pathMgr.getRoutingPath().get(PathIndex);
		                    Logi(TAG, "*CurrentRoadIdx=" + PathIndex + 
		                    		" RawID=" + RawPathIdx + 
		                    		" CameraPathIdx=" + curPath.CameraPathIdx +
		                    		" roadState=" + curPath.roadState +
		                    		" ConnectSlip=" + curPath.nConnectSlip );
	                    	// roadStates 1, 2 and 20 count as highway here. When the start is on a
	                    	// highway, the later paths are not tagged and slip stops on later
	                    	// paths are only re-enabled for states 1 and 2.
	                    	boolean bCurrentOnHighway = false;
	                    	if( curPath.roadState == 1 ||
	                    	    curPath.roadState == 20 ||
	                    	    curPath.roadState == 2 )
	                    	{
	                    		bCurrentOnHighway = true;
	                    	}
	                    	// Move forward over the roads until one to search for cameras is found
		                    while( true )
		                    {
		                    	// A path with null roadsInfo, or with roadState 0 or 3, ends the
		                    	// walk and stays as curPath for the camera scan.
		                    	if( curPath != null && curPath.roadsInfo != null )
		                    	{
		                    		if( PathIndex == StartIdx )
		                    		{
		                    			// Skips the raw roads already reached on the start path.
		                    			// Example: RawPathIdx 42 on a path starting at raw road 40
		                    			// gives 3, so entries 0 to 2 (raw 40 to 42) are skipped.
		                    			curRawIndex = RawPathIdx+1 - curPath.roadsInfo.RawRoadIdx;
		                    		} else {
		                    			curRawIndex = 0;
		                    		}
		                    		
		                    		// Paths with roadState 1 or 2 add nothing to the distance here
		                    		// or in the walk below.
		                    		if( PathIndex == StartIdx && curPath.roadState != 1 &&
		                    				curPath.roadState != 2 )
		                    		{
		                    			distance += curPath.distance;               //get current path's distance
		                    		}
		                    		
		                    		if( curPath.roadState != 0 && curPath.roadState != 3 )
		                    		{
		                    			// On a state 1 or 2 path flagged with slip bit 1, the walk
		                    			// stops at the first later entry that also has that bit,
		                    			// and scanning resumes just after it.
		                    			if((curPath.roadState == 1 ||
		                    					curPath.roadState == 2 ) &&
		                    					(curPath.nConnectSlip & 1) != 0 )
		                    			{
		                    				boolean slipfound = false;
		                    				ArrayList<PathID_Speed>mRawSet = curPath.roadsInfo.aryID_SpeedLimit;
		                    				for( int idx=curRawIndex; idx>=0 && idx < mRawSet.size(); idx++ )
		                    				{
		                    					if((mRawSet.get(idx).nConnectSlip & 1) != 0 )
		                    					{
		                    						// If the slip is the path's last entry, curRawIndex
		                    						// keeps its earlier value, so the scan below starts
		                    						// from there.
		                    						if( idx<mRawSet.size()-1 )
		                    						{
		                    							curRawIndex = idx +1;
		                    							Logi(TAG, "curRawIndex=" + curRawIndex );
		                    						}
		                    						slipfound = true;
		                    						break;
		                    					}
		                    				}
		                    				
		                    				if( slipfound )
		                    				{
		                    					break;
		                    				}
		                    			}
		                    			
		                    			// No slip stop was found, so the walk moves on to the next
		                    			// path and scans it from its first entry.
		                    			curPath = null;
		                    			curRawIndex = 0;
		                    			if( PathIndex < pathMgr.getRoutingPathSize() )
		                    			{
		                    				// At the last path curPath becomes null, so the loop
		                    				// ends and no camera scan follows.
		                    				if( PathIndex < pathMgr.getRoutingPathSize()-1 )     //get down one road
		                    				{
		                    					PathIndex ++;
		                    					endcur = PathIndex;
		                    					curPath = pathMgr.getRoutingPath().get(PathIndex);
		                    					
		                    					if( curPath.roadState != 1 &&
		                    							curPath.roadState != 2)
		                    					{
		                    						distance += curPath.distance;   
		                    					}  
		                    					
		                    					if( curPath.roadsInfo != null )
		                    					{
		                    						Logi(TAG, "CurrentRoadIdx=" + PathIndex + 
		                    								" RawID=" + curPath.roadsInfo.RawRoadIdx + 
		                    								" CameraPathIdx=" + curPath.CameraPathIdx +
		                    								" roadState=" + curPath.roadState +
		                    								" ConnectSlip=" + curPath.nConnectSlip );
		                    					}
		                    					else {
		                    						Logi(TAG, "CurrentRoadIdx=" + PathIndex + 
		                    								" CameraPathIdx=" + curPath.CameraPathIdx +
		                    								" roadState=" + curPath.roadState +
		                    								" ConnectSlip=" + curPath.nConnectSlip );
		                    					}
		                    				}
		                    				else{
		                    					curPath = null;
		                    				}
		                    				// Re-tests the new path against the same rules.
		                    				continue;
		                    			}
		                    		}
		                    	}
		                    	break;
		                    }
		                    // Scans the path where the walk stopped, from curRawIndex, for the
		                    // camera with the lowest known speed.
		                    if( curPath != null && curPath.roadsInfo != null && curPath.roadsInfo.aryID_SpeedLimit != null )
		                    {
		                    	ArrayList<PathID_Speed>ary = curPath.roadsInfo.aryID_SpeedLimit;  
		                    	
		                    	boolean bfindSlip = false;
		                    	// On roadStates 1, 2 and 20, entries with slip bit 1 are stopping
		                    	// points.
		                    	if(curPath.roadState == 1 ||
		           		    		   curPath.roadState == 2 ||
		           		    		   curPath.roadState == 20 )
		           		    	{
		                    		bfindSlip = true;
		           		    	}
		                    	int idx = curRawIndex;
		                    	while( idx >= 0 && idx < ary.size() )
		                    	{
		                    		PathID_Speed ps = ary.get(idx);
		                    		ArrayList<CCTV_Speed>csary = ps.m_CCTV;
		                    		if( csary != null )
		                    		{
		                    			for( int j=0; j<csary.size(); j++ )
		                    			{    	
		                    				CCTV_Speed cs = csary.get(j);
		                    				
		                    				// A negative camera ID marks an entry without a usable
		                    				// camera.
		                    				if( cs.CCTVCameraID >= 0 )
		                    				{   
		                    					Logi(TAG, "--CameraIdx=" + ( curPath.roadsInfo.RawRoadIdx + idx ) + 
		                    							" Speed=" +	cs.CurrentSpeed );
		                    					// The first camera is taken even with speed -1; a
		                    					// later one replaces it only with a known speed that
		                    					// is lower, or when the held speed is -1. Example:
		                    					// speeds -1, 60, 40 end with 40; a later -1 never
		                    					// replaces it.
		                    					if( psSlowest == null ||
		                    							(cs.CurrentSpeed >= 0 && 
		                    							(psSlowest.CurrentSpeed == -1 ||
		                    							  cs.CurrentSpeed < psSlowest.CurrentSpeed )))
		                    					{
		                    						psSlowest = cs;
		                    						CameraIdx = curPath.roadsInfo.RawRoadIdx + idx;
		                    						SpeedLimit = ps.SpeedLimit;
		                    						Lon = ps.Lon;
		                    						Lat = ps.Lat;
		                    						Logi(TAG, "--,Finding Slowest Camera,CameraIdx=" +	( curPath.roadsInfo.RawRoadIdx + idx ) + 
		                    								" Speed=" +	cs.CurrentSpeed );
		                    					}
		                    				}
		                    			}
		                    		}
		                    		
		                    		// At a slip, the scan stops once a camera is held or the
		                    		// distance exceeds the limit; otherwise it goes past the slip.
		                    		if( bfindSlip && (ps.nConnectSlip & 1)!= 0 )
		           		    		{               		    			
		                    			if( psSlowest != null ||
		                    					distance > CHECK_CAMERA_DISTANCE)
		                    			{
		                    				break;
		                    			}
		           		    		}                         	
		                    		
		                    		idx ++;
		                    	}
		                    	
		           		    	// curPath set to null means the later paths are not scanned; this
		           		    	// happens after a slip stop or once a camera is held or the
		           		    	// distance is exceeded.
		           		    	if( bfindSlip  && idx < ary.size() )
		           		    	{
		           		    		curPath = null;
		           		    	} else if( psSlowest != null ||
		           		    			distance > CHECK_CAMERA_DISTANCE )
		           		    	{
		           		    		curPath = null;
		           		    	}
		                    }
		                    
		                    
		                   // Continues onto the following paths only if the current path scan
		                   // ended with no camera and within the distance limit.
		                   if( curPath != null && PathIndex +1 < pathMgr.getRoutingPathSize() )
		                   {
		                	   PathIndex ++;
		                	   startNext = PathIndex;
		                	   endNext = PathIndex;
		                	   Path nextPath = pathMgr.getRoutingPath().get(PathIndex);
		                	   // Unlike the walk above, every later path adds its full distance,
		                	   // whatever its roadState.
		                	   distance += nextPath.distance;
		                	   
		                	   boolean bfindSlip = false;
		                	   if(  nextPath.roadState == 1 ||
			           		    	nextPath.roadState == 2 ||
			           		    	nextPath.roadState == 20 )
			           		   {
		                		   bfindSlip = true;
			           		   }
		    			                    		
		                	   if( nextPath.roadsInfo != null )
		                	   {		                		   
		                		   Logi(TAG, "-nextPathRoadIdx=" + PathIndex + 
		                				   " RawID=" + nextPath.roadsInfo.RawRoadIdx + 
		       		                    		" CameraPathIdx=" + nextPath.CameraPathIdx +
		       		                    		" roadState=" + nextPath.roadState +
		       		                    		" ConnectSlip=" + nextPath.nConnectSlip +
		       		                    		" bfindSlip=" + bfindSlip);		                		   
		                	   } 
		                	   else 
		                	   {
		                			   Logi(TAG, "-nextPathRoadIdx=" + PathIndex + 		                			   		
			       		                    		" CameraPathIdx=" + nextPath.CameraPathIdx +
			       		                    		" roadState=" + nextPath.roadState +
			       		                    		" ConnectSlip=" + nextPath.nConnectSlip );
		                    	}		                	 		                
    		                   
		                   int nextIdx;
		           		    // Each later path with speed data is scanned in full from its first
		           		    // entry; a path without roadsInfo or entries ends the loop.
		           		    while( nextPath != null && nextPath .roadsInfo != null && nextPath.roadsInfo.aryID_SpeedLimit != null )
		           		    {
		           			   ArrayList<PathID_Speed>ary = nextPath .roadsInfo.aryID_SpeedLimit;       		    			                    
		           				for( nextIdx=0; nextIdx<ary.size(); nextIdx++ )
		           				{
		           					PathID_Speed ps = ary.get(nextIdx);
		    			                    			
			    			          ArrayList<CCTV_Speed>csary = ps.m_CCTV;
			    			          if( csary != null )
			    			          {
			    			        	  for( int j=0; j<csary.size(); j++ )
			    			        	  {    	
			    			        		  CCTV_Speed cs = csary.get(j);
			    			        		  
			    			        		  if( cs.CCTVCameraID >= 0 )
			    			        		  {         
			    			        			  Logi(TAG, "--CameraIdx=" + ( nextPath.roadsInfo.RawRoadIdx + nextIdx ) + 
			    			        					  " Speed=" +	cs.CurrentSpeed );
			    			        			  if( psSlowest == null ||
			    			        					  (cs.CurrentSpeed >= 0 && 
			    			        					  (psSlowest.CurrentSpeed == -1 ||
			    			        					    cs.CurrentSpeed < psSlowest.CurrentSpeed )))
			    			        			  {
			    			        				  psSlowest = cs;
			    			        				  CameraIdx = nextPath.roadsInfo.RawRoadIdx + nextIdx;
			    			        				  SpeedLimit = ps.SpeedLimit;
			    			        				  Lon = ps.Lon;
			    			        				  Lat = ps.Lat;
			    			        				  // Records that the camera sits on a state 1 or 2
			    			        				  // path, so the record can later take the next path's
			    			        				  // first coordinates.
			    			        				  bDetourTwoPoint = ( nextPath.roadState == 1 ||
			    			        						  nextPath.roadState == 2 );
			    			        				  DetourPathIdx = PathIndex;
			    			        				  Logi(TAG, "--,Finding Slowest Camera,CameraIdx=" +	( nextPath.roadsInfo.RawRoadIdx + nextIdx ) + 
			    			        						  " Speed=" +	cs.CurrentSpeed );
			    			        			  }
					    			          }
					    			      }
			    			          }	
			    			          
			    			          // At a slip, the scan stops if a camera is held or the
			    			          // distance is exceeded; otherwise slip stops are switched
			    			          // off for the rest of the scan.
			    			          if( bfindSlip && (ps.nConnectSlip & 1)!= 0 )
			           		    		{
			    			        	  if( psSlowest != null ||
				                    					distance > CHECK_CAMERA_DISTANCE)
				                    			{
				                    				break;
				                    			}
			    			        	  else {
				                    				bfindSlip = false;
				    			          	}
			           		    		}     
		        			          
		           				} //end for(int nextIdx=0;...)
		           				
		           				// An early break from the entry loop means a slip stop, which ends
		           				// the whole search.
		           				if( nextIdx < ary.size() )
		           				{
		           					break;
		           				} else if( !bfindSlip &&
				           		    			(psSlowest != null ||
				                    					distance > CHECK_CAMERA_DISTANCE) )
				           		{
				           				break;
				           		} else {
				           			// No stop yet: move to the next path, or end the loop at the
				           			// route's end.
				           			if( PathIndex +1 < pathMgr.getRoutingPathSize() )
		                   			{
		                   				
		                   				PathIndex ++;
		                   				endNext = PathIndex;
			                   			nextPath = pathMgr.getRoutingPath().get(PathIndex);			                   		
			                   			distance += nextPath.distance;                   			
		                   			
			                   			// bfindSlip is only turned back on here; if it is still
			                   			// true from the previous path, it stays true whatever this
			                   			// path's roadState.
			                   			if(  bCurrentOnHighway && (nextPath.roadState == 1 ||
					           		    	    nextPath.roadState == 2))
					           		    	   {
					           		    		   bfindSlip = true;
					           		    	   }
		                   				
		                   				if( nextPath.roadsInfo != null )
		                   				{
		                   					Logi(TAG, "-nextPathRoadIdx=" + PathIndex + 
		                   							" RawID=" + nextPath.roadsInfo.RawRoadIdx + 
			       		                    		" CameraPathIdx=" + nextPath.CameraPathIdx +
			       		                    		" roadState=" + nextPath.roadState +
			       		                    		" ConnectSlip=" + nextPath.nConnectSlip +
			       		                    		" bfindSlip=" + bfindSlip);
		                   				} else
		                   				{
		                   				Logi(TAG, "-nextPathRoadIdx=" + PathIndex + 
			       		                    		" CameraPathIdx=" + nextPath.CameraPathIdx +
			       		                    		"roadState=" + nextPath.roadState +
			       		                    		" ConnectSlip=" + nextPath.nConnectSlip );
		                   				}
		                    		
		                   			}
		                   			else{
		                   				nextPath = null;
		                   			}
				           		}
				           		
		           		   } //end while( nextPath != null && nextPath .roadsInfo != null && ....)  
		           		    
		           		   if( psSlowest != null )
		           			{
		           				Logi(TAG, "---psSlowest CamaraRoadIdx=" + CameraIdx +
		           						" startNext=" + startNext + " endNext=" + endNext );
		           				// Later paths are tagged only when the start was not on a highway,
		           				// and only while the raw roads of each path end before the camera.
		           				if( !bCurrentOnHighway )
		           				{
		           					Logi(TAG, "---endcur=" + endcur +
		           							" startNext=" + startNext + " endNext=" + endNext );
		           					for(int ii=startNext; ii <= endNext && ii < pathMgr.getRoutingPathSize(); ii++ )
		           					{
		           						Path path = pathMgr.getRoutingPath().get(ii);
		           						
		           						// Example: with CameraIdx 45, a path at raw 40 with 3
		           						// entries (40 + 3 = 43) is tagged, while a path at raw 44
		           						// with 4 entries (48 > 45) stops the tagging.
		           						if( path.roadsInfo == null || path.roadsInfo.aryID_SpeedLimit == null ||
		           								path.roadsInfo.RawRoadIdx + path.roadsInfo.aryID_SpeedLimit.size() > CameraIdx )
		           						{
		           							break;
		           						}
		           						path.CameraPathIdx = CameraIdx;
		           					}
		           				}
		           			}
		                   } //end if( curPath != null && PathIndex +1 < ...)
		           			    
		                   if( psSlowest != null )
		           			{
		           				Logi(TAG, "---psSlowest CamaraRoadIdx=" + CameraIdx +
		           						" startcur=" + startcur + " endcur=" + endcur );
		           				// Tags every path from the forward walk, so GetRoadsBmps can match
		           				// them while the vehicle is on them.
		           				for(int ii=startcur; ii <= endcur && ii < pathMgr.getRoutingPathSize(); ii++ )
		           				{
		           					Path path = pathMgr.getRoutingPath().get(ii);
		           					path.CameraPathIdx = CameraIdx;
		           				}
		           			}
		           		   
	                    }
	                    
	                    Logi(TAG, "###Camara - psSlowest is " + (psSlowest==null? "null":"found" )+ "," +
	                    		"nBmpRoadIdx=" +       m_CCTVInfo.nBmpRoadIdx + ","  +
	                    		"CamerIdx=" + CameraIdx );
	                    
	                    Logi(TAG, "###Camara - find camera CCTVInfo finish! Start to save to CCTVInfo..." );
	                    
	                    // A camera already held in the record is not fetched again; that case
	                    // falls through to the else branch, which just marks the road as checked.
	                    if( psSlowest != null && m_CCTVInfo.nBmpRoadIdx != CameraIdx )
	                    {	                    
	                        Logi(TAG, "###Camara - let psSlow save to CCTVInfo" );
	                        
	                    	Logi(TAG, "###CamaraRoadIdx=" + CameraIdx );
	                        
	                        // The fresh record with index -1 drops the previous camera's bitmaps.
	                        // Its nBmpRoadIdx does not match CameraIdx until it is set below,
	                        // which happens once the source is parsed.
	                        if( m_CCTVInfo.nBmpRoadIdx != CameraIdx )
	                        {
	                            m_CCTVInfo = new CCTVInfo(-1);
	                        }
	                        
	                        Logd(TAG, "Camera Name=" + psSlowest.Name );
	                        m_CCTVInfo.CameraName = psSlowest.Name;
	                        
	                        m_CCTVInfo.Speed = psSlowest.CurrentSpeed;
	                        // Camera IDs below 100000 are marked as highway cameras.
	                        m_CCTVInfo.bHighWay = (psSlowest.CCTVCameraID < 100000);
	                        m_CCTVInfo.SpeedLimit = SpeedLimit;
	                        m_CCTVInfo.RoadLat = Lat;
	                        m_CCTVInfo.RoadLon = Lon;
	                        // SID is still 0 at this point.
	                        m_CCTVInfo.RoadSID = SID; 
	                        
	                        // For a camera on a state 1 or 2 path, takes the first raw entry of
	                        // the path after it, if that path exists and has entries.
	                        if( bDetourTwoPoint && (DetourPathIdx + 1 < pathMgr.getRoutingPathSize()))
	                        {
	                        	Path pathD = pathMgr.getRoutingPath().get(DetourPathIdx + 1);
	                        	if( pathD.roadsInfo != null &&
	                        			pathD.roadsInfo.aryID_SpeedLimit != null  &&
	                        		pathD.roadsInfo.aryID_SpeedLimit.size() > 0 )
	                        	{
	                        		PathID_Speed ps2 = pathD.roadsInfo.aryID_SpeedLimit.get(0);
	                        		m_CCTVInfo.NextRoadLon = ps2.Lon;
	    	    		            m_CCTVInfo.NextRoadLat = ps2.Lat;
	                        	}
	                        }
	    		              
	    		              Logi(TAG, "###Get Camera " + psSlowest.CCTVCameraID + " Info(GET_CAMERA_PLUS_JSON)");
	    			          
		    			          // Counts camera lookups for the debug list.
		    			          UIDebugList.CCTV_CAMER_COUNT++;
		    			          Log.i(TAG, "Current Count:"+UIDebugList.CCTV_CAMER_COUNT);
		    			          
	    			          // Requests the camera's details by its ID with command code 68. A
	    			          // result of 1 is the only value treated as success; other results
	    			          // skip the image fetch and leave LastRoadIdx unchanged, so the next
	    			          // check retries.
	    			          WebServiceCommand cmd = new WebServiceCommand(68);
	    			          cmd.setCameraID( psSlowest.CCTVCameraID );
	    			          GeoBotWSClient client = new GeoBotWSClient();
	    			          client.setCommand(cmd);
	    			          byte bWsResult = client.syncStart();
	    			          if (bWsResult == 1) {
	    			              String data = cmd.getRespString();
		    		
	    			              CCTVSource dataSrc = new CCTVSource();
	    			              
	    			              // If parsing fails, the record keeps its new fields with index
	    			              // -1, and LastRoadIdx is left unchanged so the next check
	    			              // retries.
	    			              if (dataSrc.parseData(data))
	    			              {
	    			                  if( !dataSrc.baseImage.equals("") )
	    			                  {
	    			          	
	    			                      try
	    			                      {
	    			                          // Decoding failures, including running out of
	    			                          // memory, are caught and printed, which leaves
	    			                          // StillImage null.
	    			                          byte[] byteDatas = Base64.decode(new String( dataSrc.baseImage ));
	    			                          m_CCTVInfo.StillImage = BitmapFactory.decodeByteArray(byteDatas, 0, byteDatas.length);
	    			                      } catch (OutOfMemoryError e)
	    			                      {
	    			                          e.printStackTrace();
	    			          	      
	    			                      } catch( Exception e )
	    			                      {
	    			                          e.printStackTrace();
	    			                      }
	    			                  }
	    			                  else
	    			                  {
	    			                      Logi(TAG, "no  Still Image Done" );	
	    			                  }
	    			                  
	    			                  // From here GetRoadsBmps can return the record for the
	    			                  // tagged paths, even before any motion frames arrive.
	    			                  m_CCTVInfo.nBmpRoadIdx = CameraIdx;
	    			                  
	    			                  //------------ Read All MJPG  --------------//
	    			                  if(dataSrc.type == 1)
	    			                  {
	    			                      String mUrl = dataSrc.url;
	    			                                              
	    			                      MJPGDecoder mjpg = new MJPGDecoder(null);
	    			                      
	    			                      Logd ( TAG, "Camera URL=" + mUrl );
	    			                      mjpg.setUrl( mUrl );
	    			                      mjpg.setSkipFrames(1);
	    			                      mjpg.setImageCount( GET_CCTV_STILL_IMAGE_COUNT );
	    			                      
	    			                      m_CCTVInfo.MotionCCTV = new Bitmap[GET_CCTV_STILL_IMAGE_COUNT];
	    			                      // Final copies let the callback test the camera and
	    			                      // record of this request even if m_CCTVInfo is replaced
	    			                      // later.
	    			                      final int checkIdx = CameraIdx;
	    			                      final CCTVInfo info = m_CCTVInfo;
	    			                      
	    			                      MJPGDecoder.GetImageCallback callback = new MJPGDecoder.GetImageCallback() {
	    			                              @Override
	    			                              public boolean IsAbort() {
	    			                                  boolean bCheckFailedAbort = false;
	    			                                  
	    			                                  // Aborts once the engine's raw road index reaches
	    			                                  // the camera's raw road. Example: checkIdx 45 stops
	    			                                  // the download when the vehicle is on raw road 45 or
	    			                                  // beyond.
	    			                                  int rawPathIdx = NaviEngine.GetNowAllRoadIndex();
	    			                                  
	    			                                  if( rawPathIdx >= checkIdx )
	    			                                  {
	    			                                      // Already at or past the camera's road
	    			                                      bCheckFailedAbort = true;
	    			                                  } else if( info.FirstAppearTime == -1 )
	    			                                  {
	    			                                      // A FirstAppearTime of -1 also aborts the download.
	    			                                      bCheckFailedAbort = true;
	    			                                  } else if( info.nBmpRoadIdx == -1 && info.MotionCCTV[0] != null )
	    			                                  {
	    			                                      //Get First Image Done..
	    			                                      info.nBmpRoadIdx = checkIdx;
	    			                                  }
	    			                                  
	    			                                  return bCheckFailedAbort;
	    			                              }
	    			                      }; //end of getImageCallback
	    			                      
	    			                      if( m_CCTVInfo.StillImage != null )
	    			                      {
	    			                          Logi(TAG, "###Get Still Image Done" );
	    			                      }
	    			                      
	    			                      // Runs on this looper thread, so queued checks and the
	    			                      // quit message wait until this handler returns.
	    			                      mjpg.getImagesFromStreaming( m_CCTVInfo.MotionCCTV, callback );
	    			                      
	    			                      if( DebugHelper.checkOpen() && m_CCTVInfo.MotionCCTV != null )
	    			                      {
	    			                          @SuppressWarnings("unused")
											Bitmap b = m_CCTVInfo.MotionCCTV[0];
	    			                      }
	    			                      
	    			                      Logi(TAG, "###getImagesFromStreaming Done" );
	    			                  }
	    		               
	    		                    // Marks the road as checked only on this success path.
	    		                    LastRoadIdx = RawPathIdx; //Check again when moving another road
	    		                   
	    			              }
	    			          }
	    			          
	    			          Logi(TAG, "###Get Camera " + psSlowest.CCTVCameraID + " Info Done");
	    						
	                          break;
	                    } else {
	                    	// No camera found, or the same camera is already held: this raw road
	                    	// counts as checked.
	                    	LastRoadIdx = RawPathIdx; //Check again when moving another road
	                    }
	                }
	      
	        			// Ends the check case when the raw road was unchanged or the path index
	        			// was out of range.
	        			break;
        		}
        	}
        };
        
        // Blocks, handling messages, until MSG_QUIT makes the looper quit.
        Looper.loop();
        
    }
    
    /**
     * Logs at info level only while bLogMessage is set.
     */
    private void Logi(String Tag, String message)
	{
    	if(bLogMessage)
    	{
    		Log.i(Tag, message);
    	}
	}
    
	/**
	 * Logs at debug level only while bLogMessage is set.
	 */
	private void Logd(String Tag, String message)
	{
		if(bLogMessage)
    	{
	    	Log.d(Tag, message);
    	}
	}
    
    /**
     * Asks the looper to stop after the message it is handling; if run() has not created the
     * handler yet, the request is lost.
     */
    public void Quit()
    {
    	if( mHandler != null )
		{
			mHandler.sendEmptyMessage(MSG_QUIT);
		}
    }
}
