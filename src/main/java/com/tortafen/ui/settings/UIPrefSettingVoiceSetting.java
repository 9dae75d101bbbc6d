/*
 * Builds the voice guidance settings screen. It has a volume bar tied to the system stream volume,
 * a guide gain bar, switches that write voice preferences, and buttons that open sub-screens.
 * onCreate decides once which buttons are shown and sizes every row from the screen size. onResume
 * reloads every control from stored settings and the audio stream, and setListeners wires each
 * control back to its setting. Hardware volume keys and the volume bar drive the same stream, each
 * preference change re-applies the media player type, and a rotation only redoes the row sizing.
 */
package com.tortafen.ui.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.tortafen.AppFlags;
import com.tortafen.model.LanguageNames;
import com.tortafen.n5.vr.VoiceHelper;
import com.tortafen.navi.SettingEngine;
import com.tortafen.naviking.std.R;
import com.tortafen.service.SoundHelper;
import com.tortafen.ui.BaseSettingsActivity;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.NaviTypeHelper;
import com.tortafen.utility.prefs.AdChecker;
import com.tortafen.utility.sound.EqualizerHelper;
import com.tortafen.utility.sound.SoundGainHelper;
import com.tortafen.widget.SettingsButtonWidget;
import com.tortafen.widget.SettingsSeekBarWidget;
import com.tortafen.widget.SettingsSwitchWidget;

public class UIPrefSettingVoiceSetting extends BaseSettingsActivity
{
    SettingsSeekBarWidget volumeSeekBar;
    SettingsSeekBarWidget softSeekBar;
    SettingsSwitchWidget muteSwitch;
    SettingsButtonWidget voiceControlButton;
    SettingsSwitchWidget whenPhoneInSwitch;
    SettingsSwitchWidget otherVolumeDownSwitch;
    SettingsSwitchWidget reroutingVoiceSwitch;
    SettingsSwitchWidget bluetoothReceiverSwitch;
    SettingsButtonWidget n5VrButton;
    SettingsButtonWidget adActivityButton;

    /**
     * Filled by getAudioManager on first use and reused after that; read it only through that
     * method, since it stays null until then.
     */
    private AudioManager audioManager;

    @Override
    protected void onCreate(Bundle b) {
        // The three update steps below dereference the widget fields, so the views must already be
        // bound when super.onCreate returns.
        super.onCreate(b);
        // Button visibility is decided only here, so a change in premium state or voice data shows
        // the next time the screen is created, not on resume.
        updateVisibility();
        updateLayout();
        updateSoftSeekBar();
    }

    @Override
    public String getAnalyticsPageName()
    {
        return getString(R.string.ga_page_view_pref_voice);
    }

    @Override
    public void initExtras(Bundle b)
    {
    }

    @Override
    public int getLayoutResId()
    {
        return R.layout.activity_settings_voice_setting;
    }

    @Override
    public void bindViews()
    {
        volumeSeekBar = (SettingsSeekBarWidget) findViewById(R.id.seekBar_widget);
        softSeekBar = (SettingsSeekBarWidget) findViewById(R.id.soft_seekBar_widget);
        muteSwitch = (SettingsSwitchWidget) findViewById(R.id.switch_widget_voice_mute);
        voiceControlButton = (SettingsButtonWidget) findViewById(R.id.btn_widget_voice_control);
        whenPhoneInSwitch = (SettingsSwitchWidget) findViewById(R.id.switch_widget_voice_when_phone_in);
        otherVolumeDownSwitch = (SettingsSwitchWidget) findViewById(R.id.switch_widget_other_volume_down);
        reroutingVoiceSwitch = (SettingsSwitchWidget) findViewById(R.id.switch_widget_rerouting_voice);
        bluetoothReceiverSwitch = (SettingsSwitchWidget) findViewById(R.id.switch_widget_bluetooth_receiver);
        n5VrButton = (SettingsButtonWidget) findViewById(R.id.btn_setting_for_n5_vr);
        adActivityButton = (SettingsButtonWidget) findViewById(R.id.btn_setting_for_ad_activity);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            // The action bar's up button simply closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloads every control each time the screen comes back, so values changed while it was
        // hidden, such as the voice language chosen in a sub-screen, are shown.
        refreshValues();
    }

    @Override
    public void refreshValues()
    {
        int volume = SoundHelper.VolumeHelper.getVolume(this);
        // The max is set before the progress because a SeekBar clamps progress to its current max;
        // setting the progress first could cut off a volume above the old max.
        volumeSeekBar.getSeekBar().setMax(SoundHelper.VolumeHelper.getMaxVolume(this));
        volumeSeekBar.getSeekBar().setProgress(volume);
        voiceControlButton.setSummary(buildVolumeSummary());
        muteSwitch.setChecked(SettingEngine.NavigationVoice.readNavigationVoice(this));
        whenPhoneInSwitch.setChecked(NaviSettings.isMediaPlayerTypeSwitch(this));
        otherVolumeDownSwitch.setChecked(NaviSettings.isOtherMediaVolumeLow());
        reroutingVoiceSwitch.setChecked(SettingEngine.ReroutingVoice.isPlayReroutingVoice());
        bluetoothReceiverSwitch.setChecked(NaviSettings.isBluetoothReceiver(this));
    }

    private String buildVolumeSummary()
    {
        int language = SettingEngine.VoiceLanguage.getVoiceLanguage(this);
        int tonic = SettingEngine.TtsTonic.getTtsTonic(this);
        // The second argument is true for premium users, found by negating isNotPremium, and the
        // name is chosen from the stored voice language and tonic.
        return LanguageNames.getLanguageName(this, !NaviTypeHelper.PremiumCheck.isNotPremium(this), language, tonic);
    }

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Volume keys change the stream volume and move the seek bar along
        if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
                keyCode == KeyEvent.KEYCODE_VOLUME_UP)
        {
            // adjustVolume changes the stream and returns the new level; if the level differs from
            // the bar's, setProgress fires the bar listener, which writes that same level to the
            // stream again.
            int volume = AppUtils.adjustVolume(getAudioManager(),keyCode);
            volumeSeekBar.getSeekBar().setProgress(volume);
            // Returning true consumes the key, so it is not also passed to the default key
            // handling.
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// Runs for every changed key, not only this switch's, and re-applies the player type each
		// time: type 1 while the when-phone-in switch is on, type 2 otherwise.
		if(NaviSettings.isMediaPlayerTypeSwitch(this))
		{
			SettingEngine.MediaPlayerType.applyMediaPlayerType(this, 1);
		}
		else
		{
			SettingEngine.MediaPlayerType.applyMediaPlayerType(this, 2);
		}

		// Only a change of this key resets the other-media volume state; for every other key the
		// method ends after the player type step.
		if(key.equals("setOtherMediaVolumeLow"))
		{
			SettingEngine.OtherMediaVolume.onSettingsReset();
		}
	}

	@Override
	public void setListeners()
	{
        volumeSeekBar.getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Every progress change, from a drag or from setProgress in code, is written
                // straight to the guidance stream; FLAG_REMOVE_SOUND_AND_VIBRATE stops the system
                // from playing a sound or vibrating for each step.
                getAudioManager().setStreamVolume(SoundHelper.VolumeHelper.getStreamType(),progress,AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });

        // Gives 20 gain steps, 0 through 19; a stored value above 19 is clamped to 19 by the
        // SeekBar.
        softSeekBar.getSeekBar().setMax(19);
        softSeekBar.getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Gain is applied only when the drag ends, so the demo guide plays once per
                // adjustment rather than at every step.
                if (EqualizerHelper.isEqualizerSupported(UIPrefSettingVoiceSetting.this)) {
                    int gain = seekBar.getProgress();

                    // apply the gain and store it in the settings
                    SoundGainHelper.SeekBarController.setGainLevel(gain);
                    NaviSettings.NaviGuideVolume.setNaviGuideVolume(UIPrefSettingVoiceSetting.this, gain);
                    EqualizerHelper.playDemoGuide(UIPrefSettingVoiceSetting.this);
                } else {
                    // Without equalizer support nothing is stored, yet the bar stays where it was
                    // dragged.
                    Toast.makeText(UIPrefSettingVoiceSetting.this, R.string.equalizer_not_support, Toast.LENGTH_SHORT).show();
                }
            }
        });

        voiceControlButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
	    		// Opens the voice language screen; its choice appears here as this button's
	    		// summary after refreshValues runs on resume.
	    		launchActivity(UIPrefSettingVoiceSetting.this, UiPrefSettingVoiceLanguage.class);
			}
		});

        whenPhoneInSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                NaviSettings.setMediaPlayerTypeSwitch(isChecked);
            }
        });

        otherVolumeDownSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                NaviSettings.setOtherMediaVolumeLow(isChecked);
            }
        });

        reroutingVoiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                SettingEngine.ReroutingVoice.setPlayReroutingVoice(UIPrefSettingVoiceSetting.this, isChecked);
            }
        });

        bluetoothReceiverSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                NaviSettings.setBluetoothReceiver(UIPrefSettingVoiceSetting.this, isChecked);
            }
        });

        n5VrButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                launchActivity(UIPrefSettingVoiceSetting.this, UiPrefSettingVoiceN5.class);
            }
        });

        muteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                SettingEngine.NavigationVoice.saveNavigationVoice(UIPrefSettingVoiceSetting.this, isChecked);
            }
        });

        adActivityButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                launchActivity(UIPrefSettingVoiceSetting.this, UIPrefSettingVoiceAdActivity.class);
            }
        });
    }

    private AudioManager getAudioManager() {
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager;
    }

    private int getScreenHeight()
    {
        return AppUtils.getRealDisplaySize(this).y;
    }

    private int getScreenWidth()
    {
        return AppUtils.getRealDisplaySize(this).x;
    }

    private int getOrientation()
    {
        return AppUtils.getOrientation(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        updateLayout();
    }

	void updateLayout()
    {
        // An orientation value of 1 selects the landscape sizing; any other value uses portrait.
        if(getOrientation() == 1)
            applyLandscapeLayout();
        else
            applyPortraitLayout();
    }

    private void applyPortraitLayout() {
        int divisor = 6;
        // Each row gets a sixth of the screen height, e.g. a 1920-pixel-tall screen gives 1920 / 6
        // = 320-pixel rows.
        int height = getScreenHeight() / divisor;
        DebugLog.logDebug("ScreenInfo", getScreenHeight() + " " + height);
        // One LayoutParams object is shared by all ten widgets, so every row gets the same fixed
        // height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height);
        volumeSeekBar.setWidgetLayoutParams(params);
        voiceControlButton.setWidgetLayoutParams(params);
        whenPhoneInSwitch.setWidgetLayoutParams(params);
        otherVolumeDownSwitch.setWidgetLayoutParams(params);
        reroutingVoiceSwitch.setWidgetLayoutParams(params);
        bluetoothReceiverSwitch.setWidgetLayoutParams(params);
        softSeekBar.setWidgetLayoutParams(params);
        muteSwitch.setWidgetLayoutParams(params);
        n5VrButton.setWidgetLayoutParams(params);
        adActivityButton.setWidgetLayoutParams(params);
        // Portrait removes the line breaks from these two titles, while landscape sets the full
        // resource text with its breaks.
        otherVolumeDownSwitch.setTitle(getString(R.string.pref_set_other_media_volume_low).replace("\n", ""));
        reroutingVoiceSwitch.setTitle(getString(R.string.pref_set_reouting_voice).replace("\n", ""));
    }

    private void applyLandscapeLayout() {
        // The seek bars and the language button get fixed-height rows; the other switches and
        // buttons size to their content.
        LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int divisor = 6;
        // In landscape the width is the long side, so rows keep about their portrait height: a
        // 1920 by 1080 screen gives 1920 / 6 = 320 pixels.
        int height = getScreenWidth() / divisor;
        Log.i("ScreenInfo", getScreenWidth()+" "+height);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height);
        volumeSeekBar.setWidgetLayoutParams(layoutParams);
        voiceControlButton.setWidgetLayoutParams(layoutParams);
        whenPhoneInSwitch.setWidgetLayoutParams(wrapParams);
        softSeekBar.setWidgetLayoutParams(layoutParams);
        muteSwitch.setWidgetLayoutParams(wrapParams);
        n5VrButton.setWidgetLayoutParams(wrapParams);
        adActivityButton.setWidgetLayoutParams(wrapParams);

        // the switches with longer titles get a little more height
        LinearLayout.LayoutParams reroutLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)(height*1.2));
        // With a 320-pixel row these three get (int)(320 * 1.2) = 384 pixels; the cast drops any
        // fraction.
        otherVolumeDownSwitch.setWidgetLayoutParams(reroutLayoutParams);
        reroutingVoiceSwitch.setWidgetLayoutParams(reroutLayoutParams);
        bluetoothReceiverSwitch.setWidgetLayoutParams(reroutLayoutParams);

        otherVolumeDownSwitch.setTitle(getString(R.string.pref_set_other_media_volume_low));
        reroutingVoiceSwitch.setTitle(getString(R.string.pref_set_reouting_voice));
    }

    private void updateVisibility()
    {
        boolean isUrlEmpty = NaviTypeHelper.isAllowed(this);
        boolean isRestored = VoiceHelper.isVoiceRestoreNeeded(this);
        boolean hasVoiceDataV2 = VoiceHelper.hasVoiceDataV2(this);
        boolean isNotPremium = NaviTypeHelper.PremiumCheck.isNotPremium(this);
        boolean hasVoiceDataV1 = VoiceHelper.hasVoiceDataV1(this);
        boolean isAdAvailable = AdChecker.isAdAvailable(this);

        // Both buttons start hidden and are only switched on below; the ad button depends on ad
        // availability alone.
        int voiceControlButtonVisibility = View.GONE;
        int n5VrButtonVisibility = View.GONE;
        int adActivityButtonVisibility = isAdAvailable ? View.VISIBLE : View.GONE;

        // Non-premium: the language button shows when V2 voice data exists or when isUrlEmpty and
        // isRestored both hold, and the N5 button shows only in the second case. Premium: both
        // show only with V1 voice data. E.g. non-premium with no V2 data and isRestored false
        // leaves both hidden.
        if(isNotPremium)
        {
            if (hasVoiceDataV2)
            {
                if(isUrlEmpty && isRestored)
                {
                    voiceControlButtonVisibility = View.VISIBLE;
                    n5VrButtonVisibility = View.VISIBLE;
                }
                else
                {
                    voiceControlButtonVisibility = View.VISIBLE;
                    n5VrButtonVisibility = View.GONE;
                }
            }
            else
            {
                if(isUrlEmpty && isRestored)
                {
                    voiceControlButtonVisibility = View.VISIBLE;
                    n5VrButtonVisibility = View.VISIBLE;
                }
            }
        }
        else if(hasVoiceDataV1)
        {
            voiceControlButtonVisibility = View.VISIBLE;
            n5VrButtonVisibility = View.VISIBLE;
        }

        voiceControlButton.setVisibility(voiceControlButtonVisibility);
        n5VrButton.setVisibility(n5VrButtonVisibility);
        adActivityButton.setVisibility(adActivityButtonVisibility);
    }

    void updateSoftSeekBar() {
        // The guide gain bar is shown only when this app flag is set; otherwise it is hidden and
        // its stored value is not loaded.
        if (AppFlags.mapDisplayEnabled) {
            softSeekBar.setVisibility(View.VISIBLE);
            softSeekBar.getSeekBar().setProgress(NaviSettings.NaviGuideVolume.getNaviGuideVolume(this));
        } else {
            softSeekBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Stops any demo guide started by the gain bar before the activity is torn down, so it
        // does not keep playing after the screen closes.
        EqualizerHelper.stopDemo();
        super.onDestroy();
    }
}
