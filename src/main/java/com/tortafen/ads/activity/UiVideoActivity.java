/*
 * Plays an ad video from a file path or URL in a full-screen VideoView with play, pause, restart
 * and stop buttons and a seconds-remaining countdown. It closes when playback ends or fails.
 * onCreate binds the views, wires the buttons and the three player listeners, and reads the "adid"
 * and "url" extras. Playback starts from onStart and from the play button through startPlayback.
 * startPlayback resumes the loaded path or sets a new one, starts the VideoView, schedules the
 * countdown timer and passes the ad id to AdsManager. lastUrl records whether the VideoView
 * already holds the current path, and the stop button clears it.
 */
package com.tortafen.ads.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.tortafen.ads.AdResources;
import com.tortafen.ads.media.AdsManager;
import com.tortafen.ads.util.AdDebugLogger;
import com.tortafen.ads.util.DeviceUtils;

import java.util.Timer;
import java.util.TimerTask;

public class UiVideoActivity extends Activity {

	private String url = "";
	private String extraValue = "";
	private String adId;
	private TextView timeText;
	private ImageButton playButton, pauseButton, resetButton, stopButton;
	private VideoView videoView;
	/**
	 * Created on the main thread with the activity, so posted runnables may update timeText.
	 */
	private Handler handler = new Handler();
	/**
	 * Daemon timer, so its thread does not keep the process alive; onDestroy cancels it.
	 */
	private Timer timer = new Timer(true);
	private long lastTimestamp = 0;
	
	private OnCompletionListener completionListener;
	private OnErrorListener errorListener;
	private OnPreparedListener preparedListener;
	
	/**
	 * Position in ms taken in onPause and restored in the next onStart when above zero.
	 */
	private int savedPosition;
	/**
	 * Path last given to the VideoView; an equal url makes startPlayback only resume.
	 */
	private String lastUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(AdResources.Layouts.activity_video);
		bindViews();
		setupListeners();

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

	private void setupListeners() {
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through startPlayback, so after pause it resumes, and after stop it reloads
				// the path.
				startPlayback();
			}
		});
		pauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (videoView != null) {
					videoView.pause();
				}
			}
		});
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (videoView != null) {
					// Seeks to the start without changing the playing or paused state.
					videoView.seekTo(0);
				}
			}
		});
		stopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (videoView != null) {
					// stopPlayback releases the VideoView's player, so clearing lastUrl forces the
					// next startPlayback to set the path again.
					lastUrl = null;
					videoView.stopPlayback();
					// Hiding the countdown makes the next tick replay the slide-in animation when
					// the text reappears.
					timeText.setVisibility(View.GONE);
				}
			}
		});

		// 播放完成
		completionListener = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finishActivity();
			}
		};

		// 播放錯誤
		errorListener = new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				AdDebugLogger.showToast(UiVideoActivity.this,
						"播放錯誤");
				finishActivity();
				// Returning true marks the error as handled, so onCompletion is not called as
				// well.
				return true;
			}
		};

		// 準備好了
		preparedListener = new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
			}
		};

	}
	
	private void updateCountdown() {
		// The timer task calls this off the main thread, so the view update is posted to the
		// handler.
		handler.postAtTime(new Runnable() {
			
			@Override
			public void run() {
				if(videoView != null && videoView.getDuration() > 0) {
					// Whole seconds by integer division: duration 20000 and position 19500 leave
					// 500 ms, shown as 0.
					int remainingTime = videoView.getDuration()
							- videoView.getCurrentPosition();
					if(remainingTime >= 0) {
						timeText.setText(String.format(
								getString(AdResources.Strings.skip_ad_seconds),
								String.format("%d", remainingTime / 1000)));
						// The slide-in animation plays only when the text goes from hidden to
						// visible.
						if(timeText.getVisibility() == View.GONE) {
							Animation showAnimation = AnimationUtils.loadAnimation(UiVideoActivity.this, AdResources.Animations.trans_left);
							timeText.startAnimation(showAnimation);
						}
						timeText.setVisibility(View.VISIBLE);
					}
				}
			}
		}, 100);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Taken before the activity stops, so onStart can seek back to it.
		savedPosition = videoView.getCurrentPosition();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The first start loads the path; later starts find url equal to lastUrl and only resume
		// before the seek below.
		startPlayback();
		if(savedPosition > 0) {
			if(videoView != null) {
				videoView.seekTo(savedPosition);
			}
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	public void startTimer(Activity activity) {
		// First tick at once, then every 500 ms; each fresh load, including one after the stop
		// button, adds another task to the same timer.
		timer.schedule(newProgressTask(), 0, 500);
	}

	private TimerTask newProgressTask() {
		return new TimerTask() {
			@Override
			public void run() {
				if (videoView != null) {
					updateCountdown();
				}
			}
		};
	}

	private void bindViews() {
		videoView = (VideoView) findViewById(AdResources.Ids.surface_view);
		timeText = (TextView) findViewById(AdResources.Ids.textview_time);
		playButton = (ImageButton) findViewById(AdResources.Ids.play);
		pauseButton = (ImageButton) findViewById(AdResources.Ids.pause);
		resetButton = (ImageButton) findViewById(AdResources.Ids.reset);
		stopButton = (ImageButton) findViewById(AdResources.Ids.stop);
	}

	private void startPlayback() {
		try {
			if (DeviceUtils.isValidString(url)) {
				// Also the path taken by the play button after pause, since lastUrl is still set.
				if (url.equals(lastUrl) && videoView != null) {
					videoView.start();
					videoView.requestFocus();
					return;
				}
				
				lastUrl = url;
				
				// Attached before the path is set, so they are in place when the VideoView opens
				// its player.
				videoView.setOnCompletionListener(completionListener);
				videoView.setOnErrorListener(errorListener);
				videoView.setOnPreparedListener(preparedListener);
				
				if ("STARTUP".endsWith(url)) {
					AdDebugLogger.showToast(this, "播放開機廣告");
				} else {
					// setVideoPath parses the string as a URI, so both file paths and URLs reach
					// the same loading code.
					videoView.setVideoPath(url);
				}

				// VideoView keeps a start request made before preparation and begins playing once
				// prepared.
				videoView.start();
				videoView.requestFocus();
				startTimer(this);

				// Reached only on a fresh load, so a resume does not pass the ad id again.
				AdsManager.processScheduleResponse(this, adId);
			} else {
				AdDebugLogger.showToast(this, "File URL/path is empty");
				AdDebugLogger.logDebug("UiVideoActivity",
						"File URL/path is empty");
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (videoView != null) {
				// On failure, playback is stopped and the activity closed.
				videoView.stopPlayback();
				finishActivity();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back closes the activity only in debug mode; otherwise the press is consumed because
		// super is not called.
		if(AdDebugLogger.isDebugMode()) {
			finishActivity();
		}
	}

	public void finishActivity() {
		finish();
	}
}
