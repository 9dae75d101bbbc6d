/*
 * Plays one ad video full-screen through a MediaPlayer drawn on a SurfaceView, shows a
 * seconds-remaining countdown, and closes itself when playback ends or fails. onCreate binds the
 * views, builds the player and its listeners, then reads the "adid" and "url" extras. Loading
 * waits for the surface callback, which calls startPlayback to prepare and start the player, start
 * a repeating timer and pass the ad id to AdsManager. The timer's tasks post countdown updates
 * back through the handler. The lifecycle methods pause on stop, remember the position on pause,
 * resume and seek on start, and release the player on destroy.
 */
package com.tortafen.ads.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.tortafen.ads.AdResources;
import com.tortafen.ads.media.AdsManager;
import com.tortafen.ads.media.MediaEventHelper;
import com.tortafen.ads.util.AdDebugLogger;
import com.tortafen.ads.util.DeviceUtils;

import java.util.Timer;
import java.util.TimerTask;

public class UiSurfaceViewVideoActivity extends Activity {
	private String url = "";
	private String adId;
	private String defaultPath = "";
	private TextView timeText;
	/**
	 * Created with the activity on the main thread, so runnables posted here run where timeText
	 * may be touched.
	 */
	private Handler handler = new Handler();
	/**
	 * Daemon timer, so its thread does not keep the process alive; it is cancelled in onDestroy
	 * and cannot take new tasks after that.
	 */
	private Timer timer = new Timer(true);
	private MediaPlayer mediaPlayer;
	private SurfaceView surfaceView;

	/**
	 * Playback position in milliseconds, captured in onPause; a value above zero makes onStart
	 * resume and seek back to it.
	 */
	private int savedPosition;
	/**
	 * URL the player was last loaded with; when it equals url, startPlayback only calls start()
	 * instead of loading the source again.
	 */
	private String lastUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(AdResources.Layouts.activity_surface_view_video);
		bindViews();
		setupPlayer();

		// The extras are read after the surface callback is registered, but surfaceCreated fires
		// only once the window is attached, so url is set before startPlayback reads it.
		loadIntentExtras();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void loadIntentExtras() {
		if (getIntent() == null) {
			return;
		}
		if (getIntent().getExtras() == null) {
			return;
		}
		adId = getIntent().getExtras().getString("adid");
		url = getIntent().getExtras().getString("url");
	}

	private void setupPlayer() {
		mediaPlayer = new MediaPlayer();

		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// setDisplay needs a surface holder that already exists, so the first load is
				// started from here rather than from onCreate.
				startPlayback();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {

			}
		});

		// 播放完成
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finishActivity();
			}
		});

		// 播放錯誤
		mediaPlayer.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Logs the decoded event description first, then toasts and logs the raw what and
				// extra codes.
				AdDebugLogger.logDebug(
						"UiSurfaceViewVideoActivity",
						"getMediaErrorMsg:"
								+ MediaEventHelper.describeMediaEvent(what,
										extra));
				AdDebugLogger.showToast(UiSurfaceViewVideoActivity.this,
						"onError what:" + what + " extra:" + extra);
				AdDebugLogger.logDebug("UiSurfaceViewVideoActivity", "onError what:" + what
						+ " extra:" + extra);
				finishActivity();
				// Returning true marks the error as handled, so the completion listener is not
				// called as well.
				return true;
			}
		});

		// 準備好了
		mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
			}
		});

	}

	private void updateCountdown() {
		// updateCountdown is called from the timer's thread, so the view work is posted to the
		// main-thread handler.
		handler.postAtTime(new Runnable() {

			@Override
			public void run() {
				if (mediaPlayer != null && mediaPlayer.getDuration() > 0) {
					// Remaining time in ms, shown as whole seconds by integer division: duration
					// 30000 and position 12345 leave 17655, displayed as 17.
					int remainingTime = mediaPlayer.getDuration()
							- mediaPlayer.getCurrentPosition();
					if (remainingTime >= 0) {
						timeText.setText(String.format(
								getString(AdResources.Strings.skip_ad_seconds),
								String.format("%d", remainingTime / 1000)));
						// The slide-in animation plays only when the text first becomes visible;
						// later ticks just replace the text.
						if (timeText.getVisibility() == View.GONE) {
							Animation showAnimation = AnimationUtils
									.loadAnimation(
											UiSurfaceViewVideoActivity.this,
											AdResources.Animations.trans_left);
							timeText.startAnimation(showAnimation);
						}
						timeText.setVisibility(View.VISIBLE);
					}
				}
			}
		}, 500);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling first stops the countdown tasks before the player they read is released.
		timer.cancel();
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			// Clearing the field makes the null checks in onStart, onStop and the timer task skip
			// the released player.
			mediaPlayer = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onPause runs before onStop pauses the player, so the saved position is the one reached
		// while playing.
		savedPosition = mediaPlayer.getCurrentPosition();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (savedPosition > 0) {
			if (mediaPlayer != null) {
				// url still equals lastUrl here, so startPlayback only resumes the player, and
				// seekTo then restores the saved position.
				startPlayback();
				mediaPlayer.seekTo(savedPosition);
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mediaPlayer != null) {
			// Pauses without resetting, so the prepared source can be resumed in onStart.
			mediaPlayer.pause();
		}
	}

	public void startTimer(Activity activity) {
		// First tick at once, then every 500 ms; each full load in startPlayback schedules one
		// more such task on the same timer.
		timer.schedule(newProgressTask(), 0, 500);
	}

	private TimerTask newProgressTask() {
		return new TimerTask() {
			@Override
			public void run() {
				if (mediaPlayer != null) {
					updateCountdown();
				}
			}
		};
	}

	private void bindViews() {
		surfaceView = (SurfaceView) findViewById(AdResources.Ids.surface_view);
		timeText = (TextView) findViewById(AdResources.Ids.textview_time);
	}

	private void startPlayback() {
		try {
			if (DeviceUtils.isValidString(url)) {
				// A repeat call for the loaded URL resumes instead of calling setDataSource again,
				// which MediaPlayer rejects outside its idle state.
				if (url.equals(lastUrl) && mediaPlayer != null) {
					mediaPlayer.start();
					return;
				}
				
				lastUrl = url;
				Uri videoUri = null;
				if ("STARTUP".endsWith(url)) {
					AdDebugLogger.logDebug("UiSurfaceViewVideoActivity", "播放開機廣告");
					AdDebugLogger.showToast(this, "播放開機廣告");
				} else {
					AdDebugLogger.logDebug("UiSurfaceViewVideoActivity", "播放線上影片");
					videoUri = Uri.parse(url);
					mediaPlayer.setDataSource(this, videoUri);
				}
				mediaPlayer.setDisplay(surfaceView.getHolder());
				// prepare() is synchronous, so start() can follow directly without waiting for
				// onPrepared.
				mediaPlayer.prepare();
				mediaPlayer.start();
				startTimer(this);

				// The ad id is passed on only after a fresh load and start, never on the resume
				// path.
				AdsManager.processScheduleResponse(this, adId);
			} else {
				AdDebugLogger.showToast(this, "File URL/path is empty");
				AdDebugLogger.logDebug("UiSurfaceViewVideoActivity",
						"File URL/path is empty");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception while loading or starting closes the activity.
			if (mediaPlayer != null) {
				finishActivity();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the activity only in debug mode; otherwise the press is consumed because
		// super is not called.
		if (AdDebugLogger.isDebugMode()) {
			finishActivity();
		}
	}

	public void finishActivity() {
		finish();
	}
}
