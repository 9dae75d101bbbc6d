/*
 * A debug screen that adds a column of test buttons to a vertical layout, each probing or
 * adjusting a native engine and reporting the result through the log or a toast. init finds the
 * button container and wires the home button, and onEnter builds the buttons through getButton,
 * which gives every button the same shared layout parameters. The static simSpeed counter lives
 * across screen instances, so the simulation speed keeps climbing from wherever the last click
 * left it. setFakeGPSData is a separate static helper that pushes one fixed GPS fix to the native
 * library, but only when DebugHelper.checkOpen() is true.
 */
package com.tortafen.ui;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.api.device.DeviceUtils;
import com.tortafen.jni.BusNtvEngine;
import com.tortafen.jni.KwnEngine;
import com.tortafen.jni.KwnPosition;
import com.tortafen.jni.RouteNtvEngine;
import com.tortafen.jni.SPOINtvEngine;
import com.tortafen.jni.VRMTONtvEngine;
import com.tortafen.jni.WavNtvEngine;
import com.tortafen.navi.CCTV_Speed;
import com.tortafen.navi.Path;
import com.tortafen.navi.PathID_Speed;
import com.tortafen.navi.jni.GPSDATA;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.navi.jni.NaviJniLib;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.widget.CompositeButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class UIDebugList extends UIControl {
    /**
     * Log tag used by the routing-path dump and the path-file save below.
     */
    protected static final String TAG = "DEBUG";
    public static int CCTV_CAMER_COUNT = 0;

    LinearLayout lLayout;
    /**
     * One LayoutParams instance is shared by every button: full width, height wrapped to the text.
     */
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    /**
     * Static, so the value survives leaving and re-entering the screen; the first click sends 1,
     * the next 2, and so on.
     */
    static int simSpeed = 1;

    @Override
    protected void init() {
    	// May be null if the inflated layout has no such id; onEnter checks for that before adding
    	// buttons.
    	lLayout = (LinearLayout) view.findViewById(R.id.debuglist_layout);
        CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SceneManager.setUIView(R.layout.home);
            }
        });


    }

    @Override
    protected void loadSubViews() {
    }

    @Override
    protected void onEnter() {

    	// Without the container there is nowhere to put the buttons, so the whole debug list is
    	// skipped.
    	if (lLayout != null)
    	{
        	lLayout.addView(getButton("Clear Coupon Read States", new View.OnClickListener() {			
    			@Override
    			public void onClick(View v) {
    				Toast.makeText(activity, "Hi", Toast.LENGTH_LONG).show();
    				
    				// Version data comes back as raw bytes and is turned into text with the
    				// platform default charset before logging.
    				byte[] busDbVersion =  BusNtvEngine.GetDataBaseVersion( DataDirectoryHelper.GetNaviKingDataPath() + "BUS.BIN");
    				String busDbVersionText = new String(busDbVersion);
    				Log.i("Debug", "BusNtvEngine.GetDataBaseVersion:" + busDbVersionText );

    				String routingVer =  RouteNtvEngine.GetVersionInfoInText(DataDirectoryHelper.GetNaviKingDataPath() + "routing_rule_ver.txt");
    				Log.i("Debug", "BusNtvEngine.GetVersionInfoInText:" + routingVer );
    				

    				String strMapVersion = RouteNtvEngine.GetMapVersion(DataDirectoryHelper.GetNaviKingDataPath());
    				Log.i("Debug", "BusNtvEngine.GetMapVersion:" + strMapVersion );
    				
					byte[] lysVer = SPOINtvEngine.LYSGetDataBaseVer("/sdcard/NaviKingUserData/TravelBook/王品牛排.LYS");
					Log.i("Debug", "BusNtvEngine.LYSGetDataBaseVer:" + new String(lysVer).toString() );
    				
    				// The engine handles created here and below are only logged, never kept, so
    				// each click opens a fresh set.
    				int g_BusHandle = BusNtvEngine.NewBusEngine( DataDirectoryHelper.GetNaviKingDataPath() + "BUS.BIN"); //公車
    				Log.i("Debug", "BusNtvEngine.NewBusEngine:" + g_BusHandle );
    				
					int hCCTV = BusNtvEngine.NewCCTVEngine("/sdcard/NaviKingData/CCTV.BIN");  //攝影機
					Log.i("Debug", "BusNtvEngine.NewCCTVEngine:" + hCCTV );
    				
					int hJVP = BusNtvEngine.NewJVPEngine( DataDirectoryHelper.GetNaviKingDataPath() + "JView/JVP.Bin"); 
					Log.i("Debug", "BusNtvEngine.NewJVPEngine:" + hJVP );
					

					int hVRMTO = VRMTONtvEngine.NewVRMTOEngine( DataDirectoryHelper.VR.getVRDir(activity) + "/" + "VRMTO.bin");
					Log.i("Debug", "BusNtvEngine.NewVRMTOEngine:" + hVRMTO );
					
					int hWAV = WavNtvEngine.NewWAVEngine( DataDirectoryHelper.VR.getVRDir(activity) + "/" + "TalkWavFile.bin");
					Log.i("Debug", "BusNtvEngine.NewWAVEngine:" + hWAV );
											
    			}
    		}));    		
    		
        	lLayout.addView(getButton("GetNowRouting Index", new View.OnClickListener() {			
    			@Override
    			public void onClick(View v) {
    				Toast.makeText(activity, 
    						"AllRoadIndex:" + NaviEngine.GetNowAllRoadIndex() +
    						",KwRoadIndex:" + NaviEngine.GetNowKwRoadIndex()
    						, Toast.LENGTH_SHORT).show();
    				
    				
    			}
    		}));
    		
        	
        	lLayout.addView(getButton("GetLocationName", new View.OnClickListener() {			
    			@Override
    			public void onClick(View v) {

    		        // The two fixed coordinates are passed straight to the native lookup, and the
    		        // returned city/town name is shown as a toast.
    		        String result = KwnEngine.GetCityTownNameFromPosition(121244942, 121243016);
    		        Toast.makeText(activity, result, Toast.LENGTH_LONG).show();
    			}
    		}));
    		
        	
        	lLayout.addView(getButton("KWRoad", new View.OnClickListener() {			
    			@Override
    			public void onClick(View v) {

    		        // Init engine.
    		        KwnEngine.engineInit();
    		        
    		        String address = "台北市和平東路";

    		        // The address is normalised and the stored position cleared before each
    		        // search. If the first search finds nothing, the city/town names are replaced
    		        // and the same clear, normalise and search steps run once more.
    		        address = KwnEngine.ProcessAddressString(address, true, true);
    		        KwnEngine.roadClearPosition();

    		        KwnPosition locr = KwnEngine.roadFindPositionV3(address);
    		        if (locr == null) {
    		            address = KwnEngine.ReplacedAddressCityTownName(address);
    		            KwnEngine.roadClearPosition();
    		            address = KwnEngine.ProcessAddressString(address, true, true);
    		            locr = KwnEngine.roadFindPositionV3(address);
    		        }


    			}
    		}));
    		
        	lLayout.addView(getButton("SetSimSpeed", new View.OnClickListener() {			
    			@Override
    			public void onClick(View v) {
    				// Sends the current counter as the simulation speed, then raises it by one;
    				// this code sets no upper limit.
    				NaviEngine.SetCallMsg2( NaviJniLib.CM2_SET_SIMSPEED , simSpeed , 0);
    		        Toast.makeText(activity, "Set Speed :" + simSpeed, Toast.LENGTH_LONG).show();
    		        simSpeed ++;
    			}
    		}));
    		
    		lLayout.addView(getButton("GetRoutingPathList", new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					
					// Does nothing until the shared path manager exists.
					if (NaviKing.pathManager != null)
					{
						ArrayList<Path> mArray = NaviKing.pathManager.g_RoutingPath;
						
						// Walks from each path to its road info, then to each speed-limit entry,
						// then to each camera entry, logging every level; a path without road info
						// logs only its header lines.
						for( Path p :  mArray)
						{
							Log.i(TAG,"######");
							Log.i(TAG,"Path##" + p.toString());
							
							if (p.roadsInfo != null)
							{
								Log.i(TAG,"RawRoadIdx:" + p.roadsInfo.RawRoadIdx );
								Log.i(TAG,"Updatetime:" + p.roadsInfo.Updatetime );
								ArrayList<PathID_Speed> mSpeed = p.roadsInfo.aryID_SpeedLimit;
								for (PathID_Speed ts : mSpeed)
								{
									Log.i(TAG,"-Path##" + ts.toString() );
									ArrayList<CCTV_Speed> alList = ts.m_CCTV;
									
									for (CCTV_Speed sls : alList)
									{
										Log.i(TAG,"-Path###" + sls.toString() );
									}
								}
							}
						}
						
					}		
				}
			}));
    		
    		lLayout.addView(getButton("Save to PathFile", new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					
					if (NaviKing.pathManager != null)
					{
						// The current time in milliseconds goes into the file name, so each save
						// writes a new file.
						File f = new File("/mnt/sdcard/path" + System.currentTimeMillis() + ".txt");
						
						FileOutputStream fos = null;
						try {
							fos = new FileOutputStream(f);
							// Uses standard Java serialization of the whole path list, so every
							// object reachable from it must be Serializable; otherwise a
							// NotSerializableException, which is an IOException, ends up in the
							// catch block.
							ObjectOutputStream out = new ObjectOutputStream( fos );
							out.writeObject( NaviKing.pathManager.g_RoutingPath );
							out.flush();
							// Closing the object stream also closes the file stream under it, so
							// on success fos needs no separate close.
							out.close();
							Log.i(TAG,"Write Object - OK");
						} catch (IOException e) {
							e.printStackTrace();	
							Log.i(TAG,"Write Object - Failed");
							// On failure the object stream may never have been built, so the file
							// stream is closed directly.
							DeviceUtils.closeQuietly(fos);
						}
				
						}
					
					
				}
			}));
    		

    		lLayout.addView(getButton("Set Icon Set 2", new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					// Switches the POI icon size setting, then fetches icon "00" and logs its
					// first two values so the effect can be seen; the three buttons pass 8, 1 and
					// 0.
					NaviEngine.setpoiiconsize(8); 
					short [] m = NaviEngine.GetPoiIcon("00");
					Log.i(TAG,"Size:" + m[0] + "," + m[1]);
				}
			}));
    			
        	lLayout.addView(getButton("Set Icon Set 1", new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					NaviEngine.setpoiiconsize(1); 

					short [] m = NaviEngine.GetPoiIcon("00");
					Log.i(TAG,"Size:" + m[0] + "," + m[1]);
				}
			}));
        	
        	lLayout.addView(getButton("Set Icon Set 0", new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					NaviEngine.setpoiiconsize(0); 

					short [] m = NaviEngine.GetPoiIcon("00");
					Log.i(TAG,"Size:" + m[0] + "," + m[1]);
				}
			}));
        	
        	lLayout.addView(getButton("Set RoadWidth 1", new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					// The three road-width buttons differ only in the last argument, 1, 2 or 3,
					// which matches their labels.
					NaviJniLib.SetCallMsg2( 1 , 1 , 1);
				}
			}));
        	
        	lLayout.addView(getButton("Set RoadWidth 2", new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					NaviJniLib.SetCallMsg2( 1 , 1 , 2);
				}
			}));
        	
        	lLayout.addView(getButton("Set RoadWidth 3", new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					NaviJniLib.SetCallMsg2( 1 , 1 , 3);
				}
			}));
        	
        	
    	}
    }
    
    /**
     * Creates a button in the activity's context with the shared layout params, a label and a
     * click handler; the caller adds it to the container.
     */
    Button getButton(String btnName ,  View.OnClickListener onClickEvent) 
    {
    	Button btn = new Button(activity);
    	btn.setLayoutParams(lp);
    	btn.setText(btnName);
    	btn.setOnClickListener( onClickEvent);
    	
    	return btn;
    }
    
    
    /**
     * Builds one fixed GPS record and hands it to the native library. Nothing happens unless the
     * debug check passes.
     */
    public static void setFakeGPSData()
    {    	
    	if (DebugHelper.checkOpen())
    	{
            GPSDATA gpsData = new GPSDATA();
            
            gpsData.x = 121.522623;
            gpsData.y =  25.026922;
            gpsData.deg = 270;
            gpsData.year = 2013;
            gpsData.month = 1 ;
            gpsData.day = 3 ;
            gpsData.hour= 12;
            gpsData.min= 11;
            gpsData.sec = 30;
            gpsData.xyok = 3;
            gpsData.xyok1 = 3;
            
            // Called once per invocation, so a caller that wants a steady fake position must call
            // this method again.
            NaviJniLib.SetGpsData(gpsData);	

    	}
    }
    
    @Override
    protected void onExit() {
    }

    @Override
    protected void unloadSubViews() {
    }

	@Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
        Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
        // The back key is consumed and does nothing here, so this screen is left through the home
        // button; other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	return true;
        }
        return super.onKeyPressed(keyCode, event);
    }

}
