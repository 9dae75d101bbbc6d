/*
 * Plays a video or stream full-screen through a MediaPlayer on a SurfaceView and closes when it
 * ends or fails. onCreate binds the surface, creates the player with its listeners and reads the
 * "url" and "hls_tag" extras. Loading waits for surfaceCreated, which calls startPlayback. When
 * the HLS flag is set, the URL is first replaced by the one AdsManager.getPlaylistUrl returns.
 * Lifecycle methods pause on stop, save the position on pause, resume and seek on start, and
 * release the player on destroy.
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
import android.view.Window;
import android.view.WindowManager;

import com.tortafen.ads.AdResources;
import com.tortafen.ads.media.AdsManager;
import com.tortafen.ads.util.AdDebugLogger;
import com.tortafen.ads.util.DeviceUtils;

import java.util.Timer;

public class UiTvVideoActivity extends Activity {
	private String url = "";
	private String defaultPath = "";
	private Handler handler = new Handler();
	private Timer timer = new Timer(true);
	private MediaPlayer mediaPlayer;
	private SurfaceView surfaceView;

	/**
	 * Position in ms saved in onPause; above zero, onStart resumes and seeks back to it.
	 */
	private int savedPosition;
	/**
	 * Boxed flag from the "hls_tag" extra; getBoolean gives false when the key is absent.
	 */
	private Boolean isHls;
	/**
	 * Holds the URL after any playlist lookup, so it matches url and a repeat startPlayback
	 * resumes instead of reloading.
	 */
	private String lastUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(AdResources.Layouts.activity_tv_video);
		bindViews();
		setupPlayer();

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
		isHls = getIntent().getExtras().getBoolean("hls_tag");
		url = getIntent().getExtras().getString("url");
	}

	private void setupPlayer() {
		mediaPlayer = new MediaPlayer();

		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// setDisplay needs an existing surface holder, so the first load starts here.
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
				AdDebugLogger.showToast(UiTvVideoActivity.this, "onError what:"
						+ what + " extra:" + extra);
				AdDebugLogger.logDebug("UiSurfaceViewVideoActivity",
						"onError what:" + what + " extra:" + extra);
				finishActivity();
				// Returning true marks the error as handled, so onCompletion is not delivered as
				// well.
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			// Clearing the field makes the null checks in onStart and onStop skip the released
			// player.
			mediaPlayer = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Taken before onStop pauses the player, so onStart can seek back to the position reached.
		savedPosition = mediaPlayer.getCurrentPosition();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (savedPosition > 0) {
			if (mediaPlayer != null) {
				// url still equals lastUrl here, so startPlayback only resumes the player, and
				// seekTo then restores the position.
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
			mediaPlayer.pause();
		}
	}

	private void bindViews() {
		surfaceView = (SurfaceView) findViewById(AdResources.Ids.surface_view);
	}

	private void startPlayback() {
		try {
			if (DeviceUtils.isValidString(url)) {
				if (url.equals(lastUrl) && mediaPlayer != null) {
					mediaPlayer.start();
					return;
				}
				Uri videoUri = null;
				if (isHls) {
					// Overwrites url with the resolved playlist address, so later calls compare
					// against the resolved form and do not resolve it again.
					url = AdsManager.getPlaylistUrl(url);
				}
				AdDebugLogger.logDebug("UiSurfaceViewVideoActivity", "Path:"
						+ url);
				lastUrl = url;
				videoUri = Uri.parse(url);
				mediaPlayer.setDataSource(this, videoUri);
				mediaPlayer.setDisplay(surfaceView.getHolder());
				// prepare() is synchronous, so start() follows directly and onPrepared has nothing
				// to do.
				mediaPlayer.prepare();
				mediaPlayer.start();
			} else {
				AdDebugLogger.showToast(this, "File URL/path is empty");
				AdDebugLogger.logDebug("UiSurfaceViewVideoActivity",
						"File URL/path is empty");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The exception message is both toasted and logged before the activity closes.
			AdDebugLogger.showToast(this, e.getMessage());
			AdDebugLogger.logDebug("UiSurfaceViewVideoActivity", e.getMessage());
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
