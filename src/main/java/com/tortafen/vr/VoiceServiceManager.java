/*
 * Connects a caller to HciService and reports progress through a VoiceListener. connect checks the
 * network and the voice data, then binds the service. Once the binder arrives, the service's
 * engine is initialized and the result goes to the listener. Init failure, a lost connection or a
 * binder of another type all lead to disconnect, which releases the engine, unbinds and stops the
 * service. Static helpers cache the native library directory, build the intent that opens the
 * intro or main voice screen, and broadcast mute and unmute requests.
 */
package com.tortafen.vr;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.tortafen.n5.vr.VoiceHelper;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DebugLog;
import com.tortafen.vr.ui.HciVoiceIntroActivity;
import com.tortafen.vr.ui.HciVoiceMainActivity;

public class VoiceServiceManager {

	private VoiceListener listener;
	
	private HciService hciService;
	private ServiceConnection serviceConnection;
	/**
	 * Shared by all instances. A null lookup result is not cached, so the search runs again on the
	 * next call.
	 */
	private static String libPath = null;
	
	private final String tag = this.getClass().getSimpleName();
	public static boolean isLoaded = false;

	/**
	 * The checks run in order and stop at the first failure, so a missing network is reported even
	 * when voice data is also missing. listener and serviceConnection are set only after both
	 * checks pass.
	 */
	public void connect(Context mContext, VoiceListener oListener) {
		if (!AppUtils.checkNetwork(mContext)) {
			oListener.onNetworkUnavailable();
			return;
		} else if (!VoiceHelper.hasVoiceDataV1(mContext)) {
			oListener.onVoiceDataMissing();
			return;
		}
		
		listener = oListener;
		serviceConnection = createConnection(mContext);
		bindHciService(mContext);
	}

	public static String getLibPath(Context mContext) {
		if(libPath == null) {
			libPath = NativeLibLocator.findLibDir(mContext);
		}
		return libPath;
	}

	private void bindHciService(Context mContext) {
		Intent intent = new Intent(mContext, HciService.class);
		mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	private ServiceConnection createConnection(final Context mContext) {
		return new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				
				// Only an HciBinder goes on to engine init. Any other binder tears the connection
				// down before the listener is called.
				if (!(service instanceof HciService.HciBinder)) {
					disconnect(mContext);
					listener.onConnected();
				} else {
					onServiceBound(mContext, service);
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				disconnect(mContext);
				listener.onDisconnected();
			}
		};
	}

	private void onServiceBound(final Context mContext, IBinder service) {
		DebugLog.logDebug(tag, "HciService onServiceConnected");
		// hciService is set only here. If disconnect runs before this point, releaseEngine hits
		// null and the NullPointerException is caught.
		hciService = ((HciService.HciBinder) service).getService();
		hciService.startInit(mContext, new HciService.HciInitListener() {
			
			@Override
			public void onInitSucceeded() {
				listener.onInitSucceeded();
			}

			@Override
			public void onInitFailed() {
				VoiceServiceManager.this.disconnect(mContext);
				listener.onInitFailed();
			}
		});
	}

	/**
	 * Release and unbind sit in separate try blocks, so a failed release does not skip unbinding.
	 * An IllegalArgumentException from unbindService is caught, but it also skips stopService.
	 */
	private void disconnect(Context mContext) {
		try{
			hciService.releaseEngine();
		} catch(NullPointerException e){
			e.printStackTrace();
		}
		
		try {
			mContext.unbindService(serviceConnection);
			mContext.stopService(new Intent(mContext, HciService.class));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The intro screen gets NO_HISTORY, so it leaves no back-stack entry. Only the main-screen
	 * path calls HciService.checkFlag first. Both paths add NEW_TASK.
	 */
	public static Intent createLaunchIntent(Context mContext, boolean showIntro) {
		Intent intent = new Intent();
		
		if (showIntro) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.setClass(mContext, HciVoiceIntroActivity.class);
		} else {
			HciService.checkFlag();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(mContext, HciVoiceMainActivity.class);
		}
		
		return intent;
	}
	
	/**
	 * Both broadcasts use the same action: the "mute" extra is 1 here and 2 in sendUnmuteVolume.
	 */
	public static void sendMuteVolume(Context mContext){
		Intent muteVolumeIntent = new Intent("com.globalconstant.BROADCAST_SEND_VOLUME");
		muteVolumeIntent.putExtra("mute", 1);
		mContext.sendBroadcast(muteVolumeIntent);
	}
	
	public static void sendUnmuteVolume(Context mContext){
		Intent unmuteVolumeIntent = new Intent("com.globalconstant.BROADCAST_SEND_VOLUME");
		unmuteVolumeIntent.putExtra("mute", 2);
		mContext.sendBroadcast(unmuteVolumeIntent);
	}
}
