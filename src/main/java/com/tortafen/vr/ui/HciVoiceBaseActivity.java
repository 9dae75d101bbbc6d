/*
 * Screens built on this base drive a voice-recognition session through a bound HciService and show
 * its progress. onCreate binds only when the service is already running, and onServiceConnected
 * stores the service, registers the recognition and playback listeners and then calls
 * onServiceReady; onResume registers the listeners again on later resumes. Listener callbacks are
 * ignored while isResumed is false. On pause a short timer runs, and it finishes the screen if the
 * app has gone to the background. Subclasses supply titles and result handling, and they reuse
 * helpers that open hint, map and help screens and that route to the saved home or office
 * location.
 */
package com.tortafen.vr.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.tortafen.MyApplication;
import com.tortafen.model.GeoPoint;
import com.tortafen.model.TargetPoint;
import com.tortafen.voice.VoiceResources;
import com.tortafen.n5.vr.VoiceHelper;
import com.tortafen.naviking.std.R;
import com.tortafen.navi.RouteEndpoints;
import com.tortafen.ui.info.BasePoiInfoActivity;
import com.tortafen.ui.navi.MapViewActivity;
import com.tortafen.ui.settings.HomeShortcutInfo;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.NaviSettings;
import com.tortafen.vr.HciService;
import com.tortafen.vr.PlayListener;
import com.tortafen.vr.RecognizeCallback;
import com.tortafen.vr.VoiceServiceManager;
import com.tortafen.vr.VrConstants;

/**
 *
 * 語音控制基底頁面
 */
public abstract class HciVoiceBaseActivity extends BasePoiInfoActivity {

    /**
     * Null until onServiceConnected runs. The helpers below that need it call closeVr when it is
     * still null.
     */
    HciService hciService;
    /**
     * When non-null, getRouteItem returns this home or office location in place of the base route
     * item. applyHomeAddress, applyWorkAddress and the fallbacks set it, and clearRouteState
     * resets it.
     */
    HomeShortcutInfo settings;

    Handler handler;
    Runnable closeRunnable;

    /**
     * Set only in onServiceConnected and cleared in onDestroy. onResume uses it to tell whether
     * listeners can be registered yet.
     */
    boolean serviceBound = false;
    /**
     * Every recognition and voice callback checks this flag first, so events that arrive while
     * another screen is on top are dropped.
     */
    boolean isResumed = false;

    /**
     * The close timer counts 100 ms ticks while paused and closes once the count reaches the
     * limit. With a limit of 3, the check at 0, 100 and 200 ms increments the count, and the check
     * at about 300 ms closes the screen.
     */
    int closeTimerCount = 0;
    final int closeTimeoutLimit = 3;

    private Animation rotateAnimation;

    protected ImageView rotateView;
    protected ImageView amplitudeView;

    protected ImageView voiceStatusView;
    protected TextView hintTitleView;
    protected TextView bluetoothTipView;
    protected TextView hintMessageView;

    /**
     * Called from the playback listener with the play status and text. Subclasses decide the next
     * step from the status.
     */
    abstract void handleTtsResult(int status, String result);
    /**
     * Runs on the UI thread, and only while the screen is resumed.
     */
    abstract void handleRecognitionResult(String result, boolean isLocalCmd);
    /**
     * Shown in the hint title when recognition completes. The summary below is shown when
     * recording begins.
     */
    abstract int getTitleResId();
    abstract int getSummaryResId();
    /**
     * Called once per service connection, after both listeners are registered, so subclasses can
     * start prompting there.
     */
    abstract void onServiceReady();
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // When the service is not running, the screen finishes without binding. serviceBound then
        // stays false, and onDestroy skips the unbind.
        if(!isVoiceServiceRunning()){
            Toast.makeText(HciVoiceBaseActivity.this, "聲控尚未啟動", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            bindVrService();
        }
    }

    public boolean isVoiceServiceRunning() {

        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Matches the HciService class name against every running service, so this reports only
        // whether the process service exists, not whether it is bound.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
            if (HciService.class.getName().equals(service.service.getClassName())) {
            DebugLog.logDebug("HciVoiceBaseActivity","isServiceRunning true");
            return true;
        }
        DebugLog.logDebug("HciVoiceBaseActivity","isServiceRunning false");
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        isResumed = true;
        // Before the first bind this is skipped, and onServiceConnected registers the listeners
        // instead.
        if (serviceBound) {
            registerRecognizer();
            registerPlaybackListener();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        isResumed = false;
        // The timer starts before the service checks below, so the screen can still auto-close
        // when the service was never bound.
        startCloseTimer();
        if (hciService == null) return;
        try {
            // The recognition listener is cleared first, so no results reach this paused screen.
            // The player is then stopped and recognition is started again.
            hciService.setHciListener(null);
            hciService.stopPlayer(this);
            hciService.startRecognition();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs on every destroy, whether or not the service was bound.
        VoiceServiceManager.sendUnmuteVolume(this);
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }
    
    private void startCloseTimer() {
        closeTimerCount = 0;
        // Cancels any chain left over from an earlier pause before a fresh Handler and runnable
        // replace it, so only one timer ticks at a time.
        if (handler != null && closeRunnable != null) {
            handler.removeCallbacks(closeRunnable);

        }
        handler = new Handler();
        closeRunnable = new Runnable() {

            @Override
            public void run() {
                if (closeTimerCount == closeTimeoutLimit) {
                    closeWhenInBackground();
                } else {
                    DebugLog.logDebug("HciVoiceBaseActivitytimer", "mCloseVrTimerCount:" + closeTimerCount);
                    // Once the screen resumes, no further tick is posted and the chain ends
                    // without closing.
                    if (!isResumed) {
                        closeTimerCount++;
                        handler.postDelayed(this, 100);
                    }
                }
            }
        };
        handler.post(closeRunnable);
    }

    private void closeWhenInBackground() {
        DebugLog.logDebug("HciVoiceBaseActivitytimer", "sendCloseBroadcastWhenAppIsInBackground()");
        MyApplication myApplication = (MyApplication) getApplication();
        // Closes only when the application no longer reports itself in the foreground. Otherwise
        // the chain has already stopped and nothing closes.
        if (!myApplication.isAppInForeground()) {
            closeVr();
            closeTimerCount = 0;
        }
    }

    public void closeVr() {
        Logger.d("sendCloseVrBroadcast");
        
        finish();
    }

    private void bindVrService() {
        Intent intent = new Intent(this, HciService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void restartRecognition() {
        // Without a service there is nothing to reset, so the screen is closed.
        if (hciService == null) {
            closeVr();
            return;
        }
        hciService.reset();
    }

    void registerRecognizer() {

        if (hciService == null) {
            closeVr();
            return;
        }

        // Replaces whatever listener the service held. Each register call (connection and every
        // resume) installs a fresh callback bound to this activity.
        hciService.setHciListener(new RecognizeCallback() {

            @Override
            public void onState(int status) {
                Logger.d("onRecongEvent:" + isResumed + ",status=" + status);

                if (!isResumed) return;

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // The checks are independent ifs, not a chain. Each status updates the mic
                        // icon, amplitude or spinner on the UI thread.
                        if (status == VrConstants.ResultCode.EVENT_RECORD_BEGIN) {
                            showAmplitude();
                            if (voiceStatusView!= null) voiceStatusView.setImageResource(R.drawable.mic_on);
                            if (hintTitleView != null) hintTitleView.setText(getSummaryResId());
                        }
                        if (status == VrConstants.ResultCode.EVENT_RECOGNIZE_BEGIN) {
                            hideAmplitude();
                            showRotating();
                        }
                        if (status == VrConstants.ResultCode.EVENT_RECOGNIZE_COMPLETE) {
                            hideRotating();
                            if (voiceStatusView != null) voiceStatusView.setImageResource(R.drawable.mic_off);
                            if (hintTitleView != null) hintTitleView.setText(getTitleResId());
                        }

                        // No voice input
                        if (status == VrConstants.ResultCode.EVENT_NO_VOICE) {
                            DebugLog.logDebug("HciVoiceBaseActivity", "RECORDER_EVENT_NO_VOICE_INPUT");
                            showNoVoiceInput();
                        }

                        if (status == VrConstants.ResultCode.RESULT_INVALID) {
                            DebugLog.logDebug("HciVoiceBaseActivity", "RECORDER_EVENT_NO_RESULT");
                            showNoVoiceInput();
                        }
                    }
                });
            }

            @Override
            public void onVolume(final int volume) {
                if (!isResumed) return;
                // Volumes are scaled against a maximum of 10, so a volume of 5 draws the amplitude
                // view at 1.5 times its size.
                runOnUiThread(()->setAmplitudeScale(volume, 10f));
            }

            @Override
            public void onRecognized(final String resultWord, String score, final boolean isLocalCmd) {
                Logger.d("onRecongResult: result=%s,score=%s,isLocalCmd=%s", resultWord, score, isLocalCmd);

                if (!isResumed) return;
                runOnUiThread(()->handleRecognitionResult(resultWord, isLocalCmd));
            }

            @Override
            public void onError(int errorCode) {
                Logger.d("onRecogError: code = %s", errorCode);

                // The engine is released before closing, and this runs even when the screen is not
                // resumed.
                if (hciService != null) hciService.releaseEngine();
                if (DebugLog.isDebugEnabled()) AppUtils.showToast(HciVoiceBaseActivity.this, "VR Error:" + errorCode);

                closeVr();
            }
        });
    }

    private void registerPlaybackListener() {

        if (hciService == null) {
            closeVr();
            return;
        }

        hciService.setPlayListener(this, new PlayListener() {

            @Override
            public void onPlayStatus(int status, String result) {
                DebugLog.logDebug("HciVoiceBaseActivity", "onPlayFinish：" + status + " ttsResult:" + result);
                // Forwards every play status to the subclass without checking isResumed.
                // Subclasses make that check themselves.
                handleTtsResult(status, result);
            }

            @Override
            public void onPlayFinished(boolean result) {
            }
        });
    }


    @Override
    public void initViews() {
        super.initViews();

        rotateView = (ImageView) findViewById(R.id.imageViewRotate);
        amplitudeView = (ImageView) findViewById(R.id.imageViewAmplitude);

		voiceStatusView = (ImageView) findViewById(R.id.imageVoiceStatus);
		hintTitleView = (TextView) findViewById(R.id.textHintTitle);
		bluetoothTipView = (TextView) findViewById(R.id.text_bluetooth_tip);
		hintMessageView = (TextView) findViewById(R.id.textHintMessage);
    }

    protected void showAmplitude() {

        // The scale is reset to 1 so the last volume from the previous recording does not carry
        // over.
        amplitudeView.setVisibility(View.VISIBLE);
        amplitudeView.setScaleX(1f);
        amplitudeView.setScaleY(1f);
    }

    protected void hideAmplitude() {
        amplitudeView.setVisibility(View.INVISIBLE);
    }

    protected void showRotating() {
        rotateView.setVisibility(View.VISIBLE);

        // A full turn around the view's centre every 3000 ms, repeated until hideRotating clears
        // it. Each call builds a new animation.
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(3000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setFillAfter(true);
        rotateView.setAnimation(rotateAnimation);
        rotateAnimation.startNow();
    }

    protected void hideRotating() {

        if(rotateView == null) return;

        rotateView.clearAnimation();
        rotateView.setVisibility(View.INVISIBLE);
    }

    protected void setAmplitudeScale(float volume, float max) {
        // Grows the view from its base size by volume/max. For example, volume 10 with max 10
        // gives a scale of 2.0, and volume 0 gives 1.0.
        amplitudeView.setScaleX(1 + (volume / max));
        amplitudeView.setScaleY(1 + (volume / max));
    }


    protected void openMapView() {
        Intent intent2Map = new Intent(this, MapViewActivity.class);
        // CLEAR_TOP brings an existing map screen forward and drops the screens stacked above it.
        intent2Map.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent2Map.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent2Map);
    }

    protected void openHelp() {
        Intent intent2Help = new Intent(this, HciVoiceHelpActivity.class)
                .putExtra("comefromwherekey", 1);
        intent2Help.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent2Help);
    }

    protected void exitToMap() {
        // Voice is turned off for the UI before the map is brought forward, so the map opens
        // muted.
        VoiceHelper.setVoiceEnabledForUi(this, false);

        Intent exitIntent = new Intent(this, MapViewActivity.class);
        exitIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        exitIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(exitIntent);
    }

    protected static void openMainActivity(Activity activity) {
        Intent returnIntent = new Intent(activity, HciVoiceMainActivity.class);
        returnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(returnIntent);
    }

    @Override
    protected TargetPoint getRouteItem() {
        TargetPoint targetPoint = super.getRouteItem();
        // A loaded home or office location takes priority over the route item chosen by the base
        // page.
        return (settings != null)
                ? new TargetPoint(settings.longitude, settings.latitude, settings.roadId, settings.name)
                : targetPoint;
    }

    @Override
    protected void showGotoExpandMenu() {

        // Passes the current route item, which may be the home or office location, to the select
        // screen.
        Intent expandIntent = HciVoiceSelectActivity.createIntent(
                this,
                getRouteItem()
        );
        expandIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(expandIntent);
    }

    protected void applyHomeAddress() {
        if (isHomeSet()) {
            settings = NaviSettings.getHomeLocation(this);

            // When the home location is already the destination or the previous destination, only
            // a success hint is shown and no new route is started.
            if (matchesSavedPoint(new TargetPoint(settings.longitude, settings.latitude, settings.roadId, settings.name))) {
                showSuccessHint();
            } else {
                fallbackToHome();
            }

        } else {
            showHomeUnset();
        }
    }

    protected void applyWorkAddress() {
        if (isWorkSet()) {
            settings = NaviSettings.getOfficeLocation(this);

            if (matchesSavedPoint(new TargetPoint(settings.longitude, settings.latitude, settings.roadId, settings.name))) {
                showSuccessHint();
            } else {
                fallbackToWork();
            }

        } else {
            showWorkUnset();
        }
    }

    protected boolean matchesSavedPoint(TargetPoint targetPoint) {
        // A match against either the destination or the previous destination counts as a match.
        TargetPoint dest = getNaviManager().getDest();
        TargetPoint prevDest = getNaviManager().getPrevDest();
        return RouteEndpoints.isSameLocation(dest, targetPoint)
                || RouteEndpoints.isSameLocation(prevDest, targetPoint);
    }

    protected void fallbackToHome() {
        // clearRouteState sets settings to null, so the location must be loaded again afterwards
        // for getRouteItem to use it when onGotoClicked runs.
        clearRouteState();
        settings = NaviSettings.getHomeLocation(this);
        onGotoClicked();
    }

    protected void fallbackToWork() {
        clearRouteState();
        settings = NaviSettings.getOfficeLocation(this);
        onGotoClicked();
    }

    protected void clearRouteState() {
        // Resets the inherited search and target state: results are cleared, the position is set
        // to (0,0) and the name is emptied. With settings null, getRouteItem falls back to the
        // base behaviour.
        ndbResult = null;
        poiResult = null;

        wgs84Position = new GeoPoint(0, 0);
        targetName = "";
        settings = null;
    }

    public boolean isHomeSet() {
        return !NaviSettings.getHomeLocation(this).isUnset();
    }

    public boolean isWorkSet() {
        return !NaviSettings.getOfficeLocation(this).isUnset();
    }

    public void showHomeUnset() {
        showHintOfType(8, false);
    }

    public void showWorkUnset() {
        showHintOfType(11, false);
    }

    protected void showNoVoiceInput(){
        showHintOfType(1, true);
    }

    protected void showTimeout() {
        showHintOfType(0, false);
    }

    protected void showResultHint(String part1, String part2) {
        showHintActivity(3, false, part1, part2);
    }

    public void showSuccessHint() {
        showHintOfType(5, false);
    }

    private void showHintOfType(final int type, final boolean is2Home) {
        showHintActivity(type, is2Home, "", "");
    }

    private void showHintActivity(final int type, final boolean is2Home, final String part1, final String part2) {
        DebugLog.logDebug("HciVoiceBaseActivity", "showHint(),type=" + type + ",count=" + VoiceResources.RetryCounter.getCount());
        // Posted to the UI thread because callers include recognition callbacks. Each call starts
        // a new hint screen with the type, the home flag and both text parts as extras.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = HciVoiceHintActivity.createIntent(HciVoiceBaseActivity.this, type, is2Home);
                intent.putExtra("bundle_part1", part1);
                intent.putExtra("bundle_part2", part2);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void startRouteTask() {
        super.startRouteTask();
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DebugLog.logDebug("HciVoiceBaseActivity", "hci_HciService onServiceConnected");
        	
            // The cast requires the binder to be HciService's own in-process HciBinder.
            hciService = ((HciService.HciBinder) service).getService();
            // The flag is set before the listeners are registered, so a later onResume also
            // registers them again.
            serviceBound = true;

            registerRecognizer();
            registerPlaybackListener();

            onServiceReady();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Losing the service ends the voice screen.
            closeVr();
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        // Closes for this one menu id and still returns false whatever item was chosen.
        if (item.getItemId() == 1073741832) {
            closeVr();
        }
        return false;
    }
}
