/*
 * Plays the warning sound and the demo guide voice on background threads and records whether the
 * device can create an Equalizer. Callers arm a sound with armWarn or armDemo, and a later
 * playWarnIfArmed or playDemoIfArmed plays it once and disarms it. Both playback paths share one
 * static SoundGainHelper and point it at their current player under the class lock. Gain is
 * applied only when the stream volume is above zero and equalizerSupported, filled by
 * checkEqualizerSupport, is true.
 */
package com.tortafen.utility.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;

import com.tortafen.AppFlags;
import com.tortafen.service.SoundService;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.NaviSettings;

import java.io.IOException;

/**this class provide warning sound and demo sound */
public class SoundHelper {

	/**
	 * Set by armWarn and consumed by playWarnIfArmed, so one arm yields at most one play.
	 */
	static boolean warnArmed = false;
	static boolean demoArmed = false;
	static String audioPath;
	static SoundGainHelper gainHelper;
	static MediaPlayer demoPlayer;
	static boolean equalizerSupported;
	
	public static void armWarn(){
		warnArmed = true;
	}
	
	public static void armDemo(){
		demoArmed = true;
	}
	
	
	/**
	 * Clears the flag before playing, so one demo arm triggers playWarnSound once.
	 */
	public static void playDemoIfArmed(Context context){
		if( ! demoArmed ) return;
		
		demoArmed = false;
		playWarnSound(context);
	}
	
	/**play warning sound if armed*/
	public static void playWarnIfArmed(Context context){
		if( ! warnArmed ) return;
		
		warnArmed = false;
		playWarnSound(context);
		
	}
	
	
	
	public static void playWarnSound(final Context context){
		// The path is resolved once and cached; a null result is not cached, so it is looked up
		// again on the next call.
		if( audioPath == null ){
			audioPath = DataDirectoryHelper.getSpeedOverSoundPath(context);
		}
		
		if( audioPath == null ) 
			return;
		
		Thread t = new Thread(new Runnable() {
			public void run() {
				// Each call gets its own player, released on every exit path of this thread, so
				// overlapping warnings do not share a player.
				MediaPlayer mp = new MediaPlayer();
				try {
					mp.setDataSource(audioPath);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					mp.release();
					return;
				} catch (IOException e) {
					e.printStackTrace();
					mp.release();
					return;
				}
				
				try {
					mp.prepare();
					// Gain is applied only while AppFlags.mapDisplayEnabled is set; the class lock
					// serializes use of the shared gainHelper with playDemoGuide.
					if (AppFlags.mapDisplayEnabled) synchronized (SoundHelper.class) {

						if (gainHelper == null) {
							gainHelper = new SoundGainHelper(mp);
						}

						AudioManager am = (AudioManager) context
								.getSystemService(Context.AUDIO_SERVICE);
						int curVolume = am.getStreamVolume(SoundService.VolumeHelper.getStreamType());
						// The shared helper is repointed to this player each time, since it may
						// have been created for another one.
						gainHelper.setMediaPlayer(mp);
						if (curVolume > 0 && SoundHelper.isEqualizerSupported(context)) {
							gainHelper.adjustGain2();
						}
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
					mp.release();
					return;
				} catch (IOException e) {
					e.printStackTrace();
					mp.release();
					return;
				}
				
				// wakes the waiting thread below once playback has finished
				final boolean[] completed = new boolean[1];
				mp.setOnCompletionListener (new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						synchronized(mp) {
							completed[0] = true;
							mp.notify();
						}
					}
				});
				
				mp.start();
				
				// The flag, not the wait alone, decides when to stop, so a completion that fires
				// before wait() starts does not hang the thread, and a spurious wakeup does not
				// end the wait early; an interrupt also leaves the loop and goes on to release.
				synchronized(mp) {
					try {
						while (!completed[0]) mp.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				
				mp.release();
			}
		},"PlayWarnSound");
		
		t.start();

	}

	public static void stopDemo(){
		if( demoPlayer != null ){
			// reset returns the player to the idle state, so playDemoGuide can set a new data
			// source on the same instance.
			demoPlayer.reset();
		}
	}
	
	public static void playDemoGuide(final Context context) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				stopDemo();
				// One demo player is kept and reused across calls; it is reset first, so a demo
				// that is already playing stops.
				if(demoPlayer==null) {
					demoPlayer = new MediaPlayer();
				}
				
				synchronized (SoundHelper.class) {
				if (gainHelper==null) {
					gainHelper = new SoundGainHelper(demoPlayer);
					gainHelper.setMediaPlayer(demoPlayer);
				}
				}
				
				try{
					AssetFileDescriptor afd = context.getAssets().openFd("defaultDemoGuideVoice.wav");
					demoPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					
					// The descriptor is closed once setDataSource has returned.
					afd.close();
					
					// Gain is applied and playback started in the prepared callback, after the
					// player has reached the prepared state.
					demoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							AudioManager am =(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
							int curVolume = am.getStreamVolume(SoundService.VolumeHelper.getStreamType());
							synchronized (SoundHelper.class) {
							gainHelper.setMediaPlayer(demoPlayer);
							if (curVolume > 0 && SoundHelper.isEqualizerSupported(context)) {
								gainHelper.adjustGain2();
							}
							}
							demoPlayer.start();
						}
					});
					demoPlayer.prepare();
					
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		t.start();
	}
	
	/**
	 * Returns the value set by checkEqualizerSupport; it stays false until that runs. The context
	 * is unused.
	 */
	public static boolean isEqualizerSupported(Context context){
		return equalizerSupported;
	}
	
	/**Tests once whether an Equalizer can be created and stores the result.<br>
	 * Stored state: -1 not tested yet, 1 supported, 0 not supported.*/
	public static void checkEqualizerSupport(Context context){
		int statNow = NaviSettings.EqualizerSupport.getEqualizerSupport(context);
		
		// On the first run only, creates a throwaway Equalizer on the demo player's session and
		// persists 1 or 0; later runs just read the stored value.
		if (statNow == -1) {
			
			// Resetting and reusing the demo player supplies an audio session without opening a
			// separate player.
			stopDemo();

			if (demoPlayer == null)
				demoPlayer = new MediaPlayer();

			try {
				// Released at once, because only whether construction throws matters.
				new Equalizer(0, demoPlayer.getAudioSessionId()).release();
				NaviSettings.EqualizerSupport.setEqualizerSupport(context, 1);
				equalizerSupported = true;

			} catch (RuntimeException e) {
				DebugLog.logDebug(DebugHelper.isDebugEnabled(), "SoundHelper", "RuntimeException");

				equalizerSupported = false;
				NaviSettings.EqualizerSupport.setEqualizerSupport(context, 0);
			} catch (Exception e) {

				equalizerSupported = false;
				DebugLog.logDebug(DebugHelper.isDebugEnabled(), "SoundHelper", "RuntimeException e");
				NaviSettings.EqualizerSupport.setEqualizerSupport(context, 0);
			}

		} else {
			equalizerSupported = (statNow == 1);
			DebugLog.logDebug(DebugHelper.isDebugEnabled(), "SoundHelper", "testSupportEqualizer(), bSupportEqualizer:"
					+ equalizerSupported);


		}
	}
	
}
