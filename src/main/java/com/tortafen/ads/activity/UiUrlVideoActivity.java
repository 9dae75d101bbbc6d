/*
 * Plays an ad video from a URL in a full-screen VideoView with a close button and a
 * seconds-remaining countdown. It closes when playback ends, fails or the button is pressed.
 * onCreate binds the views, builds the click handler and the three player listeners, and reads the
 * "adid" and "url" extras. onStart calls startPlayback each time, which either resumes the loaded
 * URL or attaches the listeners, sets the URI, starts playback, schedules the countdown timer and
 * passes the ad id to AdsManager. Timer tasks post countdown updates to the main-thread handler.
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
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.tortafen.ads.AdResources;
import com.tortafen.ads.media.AdsManager;
import com.tortafen.ads.util.AdDebugLogger;
import com.tortafen.ads.util.DeviceUtils;

import java.util.Timer;
import java.util.TimerTask;

public class UiUrlVideoActivity extends Activity {
	private VideoView videoView;
	private TextView timeText;
	private ImageView closeButton;
	private String url = "";
	private String adId;
	private Handler handler = new Handler();
	private Timer timer = new Timer(true);
	private long lastTimestamp = 0;
	
	/**
	 * Built once in setupListeners and attached to the VideoView on each fresh load in
	 * startPlayback.
	 */
	private OnCompletionListener completionListener;
	private OnErrorListener errorListener;
	private OnPreparedListener preparedListener;
	
	/**
	 * Position in ms taken in onPause and restored with seekTo in the next onStart when above
	 * zero.
	 */
	private int savedPosition;
	/**
	 * Last URL handed to the VideoView; an equal url makes startPlayback just resume.
	 */
	private String lastUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdDebugLogger.logDebug("UiUrlVideoActivity", "onCreate");
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(AdResources.Layouts.activity_url_video);
		bindViews();
		setupListeners();

		// Runs before onStart, so the first startPlayback already sees the extras.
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
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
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
				AdDebugLogger.showToast(UiUrlVideoActivity.this,
						"播放錯誤");
				finishActivity();
				// Returning true marks the error as handled, so the completion listener is not
				// called as well.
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
		// Posted to the main-thread handler because the timer task calling this runs on the
		// timer's own thread.
		handler.postAtTime(new Runnable() {
			
			@Override
			public void run() {
				if(videoView != null && videoView.getDuration() > 0) {
					// Whole seconds by integer division: duration 15000 and position 4200 leave
					// 10800 ms, shown as 10.
					int remainingTime = videoView.getDuration()
							- videoView.getCurrentPosition();
					if(remainingTime >= 0) {
						timeText.setText(String.format(
								getString(AdResources.Strings.skip_ad_seconds),
								String.format("%d", remainingTime / 1000)));
						// The slide-in animation runs only when the text first appears.
						if(timeText.getVisibility() == View.GONE) {
							Animation showAnimation = AnimationUtils.loadAnimation(UiUrlVideoActivity.this, AdResources.Animations.trans_left);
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
		// Stops all countdown tasks scheduled on this timer.
		timer.cancel();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Captured before the activity stops, so the next onStart can seek back.
		savedPosition = videoView.getCurrentPosition();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// On the first start this loads the URL; after a stop and restart url equals lastUrl, so
		// it only resumes before the seek below.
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
		// First tick at once, then every 500 ms; each fresh load adds another task to the same
		// timer.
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
		// The view under the surface_view id is used as a VideoView here.
		videoView = (VideoView) findViewById(AdResources.Ids.surface_view);
		timeText = (TextView) findViewById(AdResources.Ids.textview_time);
		closeButton = (ImageView) findViewById(AdResources.Ids.imageview_close);
	}

	private void startPlayback() {
		AdDebugLogger.logDebug("UiUrlVideoActivity", "playVideo mPath:" + url);
		try {
			if (DeviceUtils.isValidString(url)) {
				if (url.equals(lastUrl) && videoView != null) {
					videoView.start();
					videoView.requestFocus();
					return;
				}
				
				lastUrl = url;
				
				// Attached before the URI is set, so they are in place when the VideoView opens
				// its player.
				videoView.setOnCompletionListener(completionListener);
				videoView.setOnErrorListener(errorListener);
				videoView.setOnPreparedListener(preparedListener);
				
				Uri videoUri = null;
				if ("STARTUP".endsWith(url)) {
					AdDebugLogger.showToast(this, "播放開機廣告");
				} else {
					AdDebugLogger.logDebug("UiUrlVideoActivity",
							"Uri videoUri = Uri.parse(mPath)");
					videoUri = Uri.parse(url);
					videoView.setVideoURI(videoUri);
				}

				// VideoView keeps a start request made before preparation and begins playing once
				// the video is prepared.
				videoView.start();
				videoView.requestFocus();
				startTimer(this);

				// Called only on a fresh load, never on the resume path.
				AdsManager.processScheduleResponse(this, adId);
			} else {
				AdDebugLogger.showToast(this, "File URL/path is empty");
				AdDebugLogger.logDebug("UiUrlVideoActivity",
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
