/*
 * Turns a seek bar position into playback gain for the app's sounds. SeekBarController writes the
 * shared static gain, louder flag and aux level. adjustGain2 later applies them to whichever
 * MediaPlayer the instance currently holds, through setVolume, an Equalizer on the player's audio
 * session and the aux effect send level. SoundHelper points the shared instance at a prepared
 * player before adjusting.
 */
package com.tortafen.utility.sound;

import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.util.Log;

import com.tortafen.utility.AppUtils;

/**@brief This class is for adjusting volume gain of audio post processing. */
public class SoundGainHelper {

	MediaPlayer mediaPlayer;
	Equalizer equalizer;
	/**
	 * Static, so every instance applies the same setting made through SeekBarController.
	 */
	private static boolean louder=false;
	private static float gain = 1f;
	private static float auxLevel = 0f;

	public static class SeekBarController{
		
		/**@param progressDegree gain level, 10 leaves the gain unchanged*/
		public static void setGainLevel(int progressDegree){
			if (progressDegree==10) {
				resetGain();
			}
			else {
				// Above 10, the player volume stays at 1 and extra loudness comes from the
				// equalizer boost; below 10, the volume itself is lowered.
				if (progressDegree>10) {
					setLouder( progressDegree );
				}else{
					setLower(progressDegree);
				}
			}
		}
		
		private static void resetGain(){
			gain = 1f;
			louder = false;
			auxLevel = 0f;
		}
		
		private static void setLouder(int progressDegree) {
			// Example: progress 15 gives level 5 and aux 1 - log10(5) ≈ 0.30; progress 19 or more
			// is capped at level 9, giving aux 1.
			int level=progressDegree-10;
			float value = computeGain( Math.min(level, 9) );
			louder = true;
			auxLevel = value;
			gain=1f;
			Log.i("SeekBarController","AppSoundGain,Louder:" + auxLevel);
		}

		private static void setLower(int progressDegree) {
			// Example: progress 5 gives gain 1 - log10(5) ≈ 0.30, progress 0 gives 0, and progress
			// 9 gives 1, the same as 10.
			gain = computeGain( progressDegree );
			louder = false;
			auxLevel = 0f;
			Log.i("SeekBarController","AppSoundGain,Lower:" + gain);
		}
		
		private static float computeGain(int level){
			float value= (float) (Math.log(10-level)/Math.log(10.0));
			// log(10-i)/log(10) makes 0~1
			value = 1 - value;
			return value;
		}
		
	}
	
	
	public SoundGainHelper(MediaPlayer mp){
		this.mediaPlayer = mp;
		
	}
	
	public void adjustGain2() {
		
		if(mediaPlayer != null){
			try{
				mediaPlayer.setVolume(gain, gain);
				// The equalizer is recreated on every call, either boosted or flat, so a previous
				// boost does not linger.
				if(louder) boostEqualizer();
				else resetEqualizer();
				
				mediaPlayer.setAuxEffectSendLevel(auxLevel);
				
			}catch(Exception e){
				AppUtils.logCrash("adjustGain() Exception:" + e.toString() );
				e.printStackTrace();
			}
			
			
		}
		else{
			Log.i("SoundGainHelper","adjustGain(): mMediaPlayer is null");
		}
		
	}
	
	private void boostEqualizer(){
		int audioSessionId = mediaPlayer.getAudioSessionId();

		try{
			if (equalizer != null) equalizer.release();
			equalizer = new Equalizer(0, audioSessionId);
			equalizer.setEnabled(true);

			// Every band is set to the top of the supported range scaled by auxLevel; if that top
			// were 1500, aux 0.30 would give about 450 on each band.
			short level = equalizer.getBandLevelRange()[1];
			for (short i = 0; i < equalizer.getNumberOfBands(); i++) 
			{ 
				equalizer.setBandLevel(i, (short)(level*auxLevel)); 
			} 

		}catch(RuntimeException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void resetEqualizer(){
		int audioSessionId = mediaPlayer.getAudioSessionId();

		try{
			if (equalizer != null) equalizer.release();
			equalizer = new Equalizer(0, audioSessionId);
			equalizer.setEnabled(true);
			for (short i = 0; i < equalizer.getNumberOfBands(); i++) 
			{ 
				equalizer.setBandLevel(i, (short)0); 
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	public void setMediaPlayer(MediaPlayer miniMP) {
		mediaPlayer = miniMP;
	}
	
	
}
