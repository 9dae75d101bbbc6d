/*
 * Plays a frame animation and a spoken introduction, then leads the user either to the voice main
 * screen or, on first use, to the help screen. onCreate starts the animation and builds a
 * play-only voice engine that speaks the first entry of VrPrompts.prompts. Pressing next or close,
 * or the end of playback reported through onMessageHandled, all call proceed. proceed reads and
 * updates the NaviSettings first-use flag.
 */
package com.tortafen.n5.ui.vr;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.tortafen.voice.VoiceFilePaths;
import com.tortafen.voice.VoiceResources;
import com.tortafen.voice.VrPrompts;
import com.tortafen.n5.ui.vr.BaseVoiceActivity.VrSdkHandler;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.NaviSettings;

public class UIVoiceIntro extends BaseVoiceControlActivity {
	
	private ImageView introAnimation;	
	private Button nextButton;
	private Button closeButton;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
		
		// introAnimation is assigned in initViews; if it is still null, or its drawable is not an
		// AnimationDrawable, the catch in startAnimation absorbs the exception.
		startAnimation();
		initEngine();
	}
	
	
	public void initEngine() 
	{
		if (vrSdk == null) 
		{
			VoiceFilePaths.getBasePath(this);
			// Loads the shared voice resources before the SDK is created; only a player is created
			// here, with no recognizer.
			VoiceResources.loadResources(getResources());

			handler = new VrSdkHandler();

			createVrSdk(handler);

			if (vrSdk.createPlay() != 0) {
				DebugLog.logDebug("VRUtils", "Create TTS fail.");
				return;
			}
			
			speakIntro();
		}
	}
	
	
	private void startAnimation()
    {			
        try {
        	AnimationDrawable frameAnimation = (AnimationDrawable) introAnimation.getDrawable();
	        frameAnimation.setVisible(true, true);
	        frameAnimation.start();
        }catch(Exception e) { e.printStackTrace(); }
    }

	
	
	void speakIntro() {
		playPrompt(false, "", VrPrompts.prompts[0]);
	}
	
    
	@Override
	public void initViews()
	{
		super.initViews();
		
		this.introAnimation = (ImageView)findViewById(R.id.startup_animation);
		this.nextButton = (Button)findViewById(R.id.btn_next);
		this.closeButton = (Button)findViewById(R.id.btn_close_intro);
		
	}
	
	
	@Override
	public void bindListeners()
	{
		closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	// Stores the setting before navigating; finish then removes the intro from the
            	// back stack.
            	NaviSettings.setVrIntroduceShown(UIVoiceIntro.this, false);
                
            	proceed();
            	finish();
            }
        });
		
		nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	            	
            	proceed();
            	finish();
            }
		 });
		
	}
	
	private void proceed()
	{
		
		// The flag starts false, so the first call sets it and opens the help screen, and every
		// later call goes straight to the voice main screen.
		if(NaviSettings.isFirstUseVrHelp(this))
        {        	
        	startVoiceMain(this);
        }
        else
        {
        	NaviSettings.setFirstUseVrHelp(this, true);
        	
        	Intent i = new Intent();
        	i.setClass(this, UIVoiceHelp.class);
        	// NO_HISTORY keeps the help screen off the back stack once it is left;
        	// comefromwherekey 0 makes it show its next button.
        	i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        	i.putExtra("comefromwherekey", 0);
        	startActivity(i);
        }
		
	}
	

	@Override
	public void readIntentExtras(Bundle extras)
	{
		if(extras == null)
			return;
		
		VoiceResources.entryPage.setValue(extras.getInt("BUNDLE_VOICE_ENTRY_PAGE"));
	}

	
	@Override
	public int getRecordingStringRes() {
		return -1;
	}

	@Override
	public int getPlayingStringRes() {
		return -1;
	}

	
	@Override
	public void onMessageHandled(Message message) {
		// Skips proceed when isButtonPressed reports true for this key. Unlike the button
		// handlers, this path does not call finish.
		if(isButtonPressed("onPlayTtsDone")) return;
		proceed();
	}
	
	
	@Override
	public void onRecognitionMessage(Message msg) {
		
	}
		
	
	@Override
	public int getLayoutId() {
		return R.layout.vr_intro;
	}

}
