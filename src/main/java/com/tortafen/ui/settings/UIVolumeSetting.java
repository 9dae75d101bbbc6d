/*
 * Lets the user set the music-stream volume with a seek bar and keeps the bar in step with it.
 * onEnter reads the stream's maximum and current volume into the bar. The bar's change listener
 * writes each new position back to the stream, and the hardware volume keys are applied here and
 * shown on the bar.
 */
package com.tortafen.ui.settings;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.AppUtils;
import com.tortafen.widget.CompositeButton;

public class UIVolumeSetting extends UIControl {


	
	SeekBar btnseek;
	AudioManager audioMgr;
	/**
	 * Music-stream maximum, read on each entry and used as the seek bar's range.
	 */
	int MaxVolume;
	@Override
	protected void init() {
		
		CompositeButton btnHome=(CompositeButton)view.findViewById(R.id.btn_home);
		CompositeButton btnBack=(CompositeButton)view.findViewById(R.id.btn_back);
		btnseek=(SeekBar)view.findViewById(R.id.seek_bar);
		audioMgr=(AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
		btnHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);
				
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				returnToPrevious();
				
			}
		});
	
		btnseek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Progress maps one to one to volume steps because the bar's max is the stream
				// maximum; flag 0 changes the volume without showing the system volume panel. This
				// also runs when code calls setProgress, writing the same value back.
				audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC,  
					    progress, 0);
				
			}
		});
		
	}

	@Override
	protected void loadSubViews() {
		
		
	}

	@Override
	protected void unloadSubViews() {
		

	}

	@Override
	protected void onEnter() {
		
		super.onEnter();
		MaxVolume=audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int Volume=audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Setting the max before the progress keeps the current volume from being clamped to an
		// older, smaller range.
		btnseek.setMax(MaxVolume);
        btnseek.setProgress(Volume);
	}

	@Override
	protected void onExit() {
		super.onExit();

	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);

		boolean handled = false;

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// The back key goes through the back button's listener, so it returns to the
				// previous screen the same way as the button.
				CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
				View.OnClickListener clickListener = btnBack.getOnClickListener();
				if (clickListener != null)
					clickListener.onClick(btnBack);

				handled = true;
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_VOLUME_UP:
				// The key's change is applied here and the key consumed, so the seek bar shows the
				// new volume and the system does not change it a second time.
				btnseek.setProgress(AppUtils.adjustVolume(audioMgr, keyCode));
				handled = true;
				break;
			default:
				handled = super.onKeyPressed(keyCode, event);
				break;
		}

		return handled;
	}

}
