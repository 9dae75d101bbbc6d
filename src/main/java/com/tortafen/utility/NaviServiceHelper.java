/*
 * Pushes display details, the process id and a command callback to the engine service through its
 * AIDL interface, and fetches the system AudioManager.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.Display;

import com.tortafen.api.device.DeviceUtils;
import com.tortafen.navi.NaviEngine;
import com.tortafen.service.EngineAidl;
import com.tortafen.service.EngineCommandCallback;

public class NaviServiceHelper {
	public static void registerEngine(EngineAidl engineAidl, Activity activity, EngineCommandCallback.EngineCommandCallbackStub engineCallbackStub){
		
		// All three engine calls share one try, so a RemoteException in one skips the calls after
		// it and is only printed.
		try{
			//Register screen size and density
	        DisplayMetrics outMetrics = DeviceUtils.getDisplayMetrics(activity);
	        int width = outMetrics.widthPixels;
	        int height = outMetrics.heightPixels;
	        Display display = activity.getWindowManager().getDefaultDisplay();
	        int screenSizeClass = NaviEngine.MapDisplayHelper.getScreenSizeClass(display);	
	  
	        // Cast to int, dropping any fraction of the engine's density scale.
	        int densityScale = (int) NaviEngine.getDensityScale(activity);
	        
	        engineAidl.setScreenInfo(width, height, screenSizeClass, densityScale);
	        		
			//register android.os.Process id
	        engineAidl.setProcessId(android.os.Process.myPid());
	        
	        //set engine callback
	        engineAidl.setEngineCallback(engineCallbackStub);
		}catch(RemoteException e){
			e.printStackTrace();
		}
	}
	
	public static AudioManager getAudioManager(Context context){
		return ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE));
	}

}
