/*
 * Plays a video ad from an HLS playlist inside a full-screen dialog using ExoPlayer, with a
 * remaining-time label, a skip control that unlocks after skipThresholdMs of playback, a mute
 * toggle and a back-key close panel. All state is static: createDialog resets the counters and
 * releases any earlier player before building a new one, and the dialog's dismiss listener
 * releases it again, so a second dialog takes over the shared player. A Handler-posted task polls
 * the player every 500 ms to refresh the countdown and skip label, while player callbacks reveal
 * the controls on the first ready state and dismiss the dialog on end or error. Which
 * AdDialogListener callbacks fire depends on how the dialog closes and whether skipping had been
 * unlocked.
 */
package com.tortafen.ads.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.tortafen.ads.AdResources;
import com.tortafen.ads.api2.AdBanner;
import com.tortafen.ads.api2.AdDialogListener;
import com.tortafen.ads.media.AdsManager;
import com.tortafen.ads.util.AdDebugLogger;
import com.tortafen.ads.util.HlsEventListener;
import com.tortafen.ads.util.ExoPlayerHelper;
import com.tortafen.ads.util.TrackSelectionHelper;

import java.util.Timer;

/**
 * Never instantiated for its state; every field and method is static and shared by whichever
 * dialog createDialog built last.
 */
public class UiExoPlayerDialog {

    /**
     * Highest playback position the progress task has seen, in ms; it is what the listener
     * callbacks report, truncated to int.
     */
    static long positionMs;
    /**
     * Duration minus positionMs, or -1 until the first tick with a known duration.
     */
    static long remainingMs = -1;
    static long durationMs = -1;
    /**
     * Playback time in ms that must pass before skipping is allowed; ads not longer than this plus
     * about one second never show the skip panel.
     */
    static long skipThresholdMs = 0 + 30000;
    /**
     * Set by the progress task once positionMs reaches skipThresholdMs; it gates the skip click
     * and makes dismissal report onAdLoaded, so the end and error paths clear it before
     * dismissing.
     */
    static boolean skipEnabled;

    static Runnable progressTask;
    static Handler progressHandler;
    static int ready;
    static int retryCount;
    static int errorCount;
    static int bufferCount;

    /**
     * Toggled between 1 and 0 by the mute button; resetState puts it back to 1 for each new
     * dialog.
     */
    private static float volume = 1f;
    /**
     * Makes the first-ready setup run once per dialog; resetState sets it again.
     */
    private static boolean firstPlay = true;

    private static PlayerView playerView;
    private static DefaultTrackSelector trackSelector;
    private static TrackSelectionHelper trackSelectionHelper;

    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    private static DataSource.Factory dataSourceFactory;
    private static HlsEventListener hlsEventListener;

    private static boolean pending;
    private static SimpleExoPlayer player;

    private static Handler eventHandler;
    private static TrackGroupArray trackGroups;

    /**
     * Playback window and position captured by saveWindowState and cleared by resetWindow;
     * createDialog clears them before reading them, so each ad is prepared from its beginning.
     */
    private static int windowIndex;
    private static long windowPosition;
    private static Timer timer;

    /**
     * Package-level entry used by the dismiss listener to release the shared player.
     */
    static void stop() {
        releasePlayer();
    }

    private static void resetWindow() {
        windowIndex = C.INDEX_UNSET;
        windowPosition = C.TIME_UNSET;
    }

    static {
        // A no-argument Handler binds to the Looper of the thread that loads the class;
        // createDialog replaces it with one bound to its calling thread.
        progressHandler = new Handler();
        timer = new Timer(true);
    }

    public static Dialog createDialog(final Context context, final AdBanner banner, final AdDialogListener listener) {
        AdDebugLogger.logDebug("UiExoPlayerDialog", "UiExoPlayerDialog createDialog()");
        // Order matters: releasePlayer saves the old window and resetWindow then discards it, so
        // nothing from a previous ad carries into this one.
        resetState();
        releasePlayer();
        resetWindow();


        // The playlist URL is picked by AdsManager from the banner's multi-rate data and parsed
        // once for the media source built further down.
        String playlistUrl = AdsManager.getPlaylistUrl(banner.getMultiRate());
        AdDebugLogger.logDebug("UiExoPlayerDialog", "getAdId():" + banner.getAdId());
        AdDebugLogger.logDebug("UiExoPlayerDialog", "getMultiRateUrl():" + playlistUrl);
        final Uri uri = Uri.parse(playlistUrl);


        final Dialog dialog = new Dialog(context, AdResources.Styles.TransparentDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(AdResources.Layouts.dialog_exoplayer);
        dialog.setCancelable(true);
        // Keeps the screen awake for as long as the dialog window is shown, so playback is not
        // interrupted by the display timing out.
        dialog.getWindow().setFlags(
                android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        dialog.setOnDismissListener(new Dialog.OnDismissListener() {

            public void onDismiss(DialogInterface dialog) {
                try {
                    stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        // The built-in controller is turned off because the dialog supplies its own skip, mute and
        // close controls.
        playerView = (PlayerView) dialog.findViewById(AdResources.Ids.player_view);
        playerView.setUseController(false);
        playerView.requestFocus();

        RelativeLayout relativeLayout = (RelativeLayout) dialog.findViewById(AdResources.Ids.relativelayout_bg);
        relativeLayout.setBackgroundColor(context.getResources().getColor(AdResources.Colors.black));

        final ProgressBar progress = (ProgressBar) dialog.findViewById(AdResources.Ids.progress_bar);

        final TextView txtSkip = (TextView) dialog.findViewById(AdResources.Ids.textview_skip_time);
        final LinearLayout llaySkipAd = (LinearLayout) dialog.findViewById(AdResources.Ids.linearlayout_skip_ad);
        final TextView txtTime = (TextView) dialog.findViewById(AdResources.Ids.textview_current_time);
        final ImageView imageView = (ImageView) dialog.findViewById(AdResources.Ids.imageview_skip_time);
        final ImageView imgVolumn = (ImageView) dialog.findViewById(AdResources.Ids.imageview_volume);
        final LinearLayout llayClose = (LinearLayout) dialog.findViewById(AdResources.Ids.close_dialog);
        TextView textViewCancel = (TextView) dialog.findViewById(AdResources.Ids.textview_cancel);
        TextView textViewClose = (TextView) dialog.findViewById(AdResources.Ids.textview_close);

        // A fresh Handler per dialog, bound to the thread calling createDialog, so the task
        // touches the views on that thread.
        progressHandler = new Handler();
        progressTask = new Runnable() {
            @Override
            public void run() {
                if (player != null) {
                    durationMs = player.getDuration();
                    // getDuration is negative while the length is unknown, so ticks do nothing
                    // until the player reports a real duration.
                    if (durationMs > 500) {
                        // Keeps the larger of the live and stored positions so the countdown never
                        // moves backward after a rebuffer or seek.
                        positionMs = player.getCurrentPosition() >= positionMs ? player.getCurrentPosition(): positionMs;
                        remainingMs = durationMs - positionMs;
                        if (remainingMs >= 0) {

                            // Example: remainingMs 95,400 gives 95 s, so minutes 1 and seconds 35,
                            // shown as 1 and 35.
                            long minutes = (remainingMs / 1000) % 3600 / 60;
                            long seconds = remainingMs / 1000 % 60;

                            txtTime.setText(String.format(context.getString(AdResources.Strings.ad_time), String.format("%d", minutes), String.format("%02d", seconds)));

                            // The skip label is only maintained for ads longer than
                            // skipThresholdMs plus 1000 ms, 31,000 ms with the default threshold.
                            if (durationMs > (0 + skipThresholdMs + 1000)) {
                                if (positionMs < skipThresholdMs) {
                                    // Example: at positionMs 12,400 with the default threshold,
                                    // sTime is 17,600 and the label shows 17 seconds left.
                                    long sTime = durationMs < skipThresholdMs ? (durationMs - positionMs) : (skipThresholdMs - positionMs);
                                    txtSkip.setText(String.format(context.getString(AdResources.Strings.skip_ad_seconds), String.format("%d", sTime / 1000)));
                                    imageView.setVisibility(View.GONE);
                                } else {
                                    txtSkip.setText(context.getString(AdResources.Strings.skip_ad));
                                    imageView.setVisibility(View.VISIBLE);
                                    skipEnabled = true;
                                }
                            }
                        }
                    }
                }
                // Reposts itself every 500 ms even while the player is null; the only removal is
                // in the dismiss listener.
                progressHandler.postDelayed(progressTask, 500);
            }
        };
        progressHandler.post(progressTask);


        imgVolumn.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (player != null) {
                    // Muting reports true to onResult and unmuting reports false, then the icon is
                    // switched to match the new volume.
                    if (volume == 1f) {
                        listener.onResult(true);
                        volume = 0f;
                        player.setVolume(volume);
                    } else {
                        listener.onResult(false);
                        volume = 1f;
                        player.setVolume(volume);
                    }
                    setVolumeIcon(volume);
                }
            }

            void setVolumeIcon(float vol) {
                if (vol == 0f) {
                    imgVolumn.setImageResource(AdResources.Drawables.ic_volume_off_white_36dp);
                } else {
                    imgVolumn.setImageResource(AdResources.Drawables.ic_volume_up_white_36dp);
                }
            }
        });

        llaySkipAd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before the threshold is reached do nothing, so the ad cannot be skipped
                // early.
                if (skipEnabled) {
                    dialog.dismiss();
                }
            }
        });

        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK: {
                        // Back is always consumed, so it never cancels the dialog; the first press
                        // pauses and shows the close panel, and later presses, including the
                        // key-up of the same press, change nothing while the panel is visible.
                        if (llayClose.getVisibility() != View.VISIBLE) {
                            if (player != null) {
                                player.setPlayWhenReady(false);
                            }
                            llayClose.setVisibility(View.VISIBLE);
                        }
                        return true;
                    }
                }
                return false;
            }
        });

        dialog.setOnCancelListener(new Dialog.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // A cancel is reported as a failed view with the last position and duration, then
                // the dialog is dismissed so the dismiss listener still runs.
                if (listener != null) {
                    listener.onAdFailed(banner, (int) positionMs, (int) durationMs);
                }
                dialog.dismiss();
                AdDebugLogger.logDebug("UiExoPlayerDialog", "onCancel");
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });

        // Every way of closing ends here, so this is where playback is released and the progress
        // task stopped.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    // Only a dismissal after skipping was unlocked counts as a completed view and
                    // sends the ad event; onAdProgress is reported in every case.
                    if (skipEnabled) {
                        AdsManager.sendAdEvent(context, banner.getAdId());
                        listener.onAdLoaded(banner, (int) positionMs, (int) durationMs);
                    }
                    listener.onAdProgress(banner, (int) positionMs, (int) durationMs);
                }
                // Releasing first and then resetting the window leaves no saved position behind
                // for the next dialog.
                stop();
                resetWindow();
                if (progressHandler != null) {
                    progressHandler.removeCallbacks(progressTask);
                }
            }
        });

        textViewClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing before skipping is unlocked is reported as a failure; after that, the
                // dismiss listener reports it as loaded.
                if (listener != null && !skipEnabled) {
                    listener.onAdFailed(banner, (int) positionMs, (int) durationMs);
                }
                dialog.dismiss();
            }
        });

        // The player is always null here because releasePlayer ran at the start of createDialog,
        // so a new player and its helpers are built for every dialog.
        boolean needNewPlayer = player == null;
        if (needNewPlayer) {
            eventHandler = new Handler();
            dataSourceFactory = ExoPlayerHelper.createDataSourceFactory(context, bandwidthMeter);
            AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(adaptiveTrackSelectionFactory);
            trackSelectionHelper = new TrackSelectionHelper(trackSelector, adaptiveTrackSelectionFactory);
            trackGroups = null;
            hlsEventListener = new HlsEventListener(trackSelector);

            // The track selector built above is shared by the player, the track selection helper
            // and the HLS event listener.
            player = new SimpleExoPlayer.Builder(context, new DefaultRenderersFactory(context, 0)).setTrackSelector(trackSelector).build();
            player.addListener(new Player.EventListener() {
                @Override
                public void onTimelineChanged(Timeline timeline, int reason) {
                }

                @Override
                public void onTracksChanged(TrackGroupArray ignored, TrackSelectionArray trackSelections) {
                }

                @Override
                public void onLoadingChanged(boolean isLoading) {
                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                    AdDebugLogger.logDebug("UiExoPlayerDialog", "onPlaybackParametersChanged:");
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {

                }

                @Override
                public void onPlayerError(ExoPlaybackException e) {
                    if (e != null) {
                        String errorString = null;
                        // Only renderer errors caused by decoder initialization get a message;
                        // every other error reaches onMessage and onError as null.
                        if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                            Exception cause = e.getRendererException();
                            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                                // Special case for decoder initialization failures.
                                MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                                        (MediaCodecRenderer.DecoderInitializationException) cause;
                                // Without codec info no decoder could be chosen, so the message
                                // names the cause: the decoder query failed, a secure decoder was
                                // needed, or no decoder exists for the mime type.
                                if (decoderInitializationException.codecInfo == null) {
                                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                                        errorString = context.getString(AdResources.Strings.error_querying_decoders);
                                    } else if (decoderInitializationException.secureDecoderRequired) {
                                        errorString = context.getString(AdResources.Strings.error_no_secure_decoder,
                                                decoderInitializationException.mimeType);
                                    } else {
                                        errorString = context.getString(AdResources.Strings.error_no_decoder,
                                                decoderInitializationException.mimeType);
                                    }
                                } else {
                                    errorString = context.getString(AdResources.Strings.error_instantiating_decoder,
                                            decoderInitializationException.codecInfo.name);
                                }
                            }
                        }
                        if (listener != null) {
                            listener.onMessage(errorString);
                            listener.onError(errorString);
                        }
                    }
                    // Clearing skipEnabled first keeps the dismiss listener from reporting a
                    // failed playback as a completed ad.
                    skipEnabled = false;
                    dialog.dismiss();
                }

                @Override
                public void onPositionDiscontinuity(int reason) {
                    AdDebugLogger.logDebug("UiExoPlayerDialog", "onPositionDiscontinuity");
                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // A finished ad notifies onDismiss and clears skipEnabled before dismissing,
                    // so the dismiss listener reports progress but not onAdLoaded.
                    if (playbackState == Player.STATE_ENDED) {
                        AdDebugLogger.logDebug("UiExoPlayerDialog", "播放完畢!!");
                        if (listener != null) {
                            listener.onDismiss();
                        }
                        skipEnabled = false;
                        dialog.dismiss();
                    }
                    // On the first ready state onClose is notified, the spinner is swapped for the
                    // player view and the time and volume controls appear.
                    if (firstPlay && playbackState == Player.STATE_READY) {
                        AdDebugLogger.logDebug("UiExoPlayerDialog", "開始播放!!");
                        firstPlay = false;
                        if (listener != null) {
                            listener.onClose();
                        }
                        playerView.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);
                        imgVolumn.setVisibility(View.VISIBLE);
                        txtTime.setVisibility(View.VISIBLE);

                        // Shows the skip panel only for ads longer than 30,999 ms with the default
                        // threshold; shorter ads play through with no skip option.
                        if (player.getDuration() > (0 + skipThresholdMs + 999)) {
                            llaySkipAd.setVisibility(View.VISIBLE);
                        } else {
                            llaySkipAd.setVisibility(View.GONE);
                        }
                    }
                }
            });

            playerView.setPlayer(player);
            // Starts at the first position and plays as soon as the media source below is
            // prepared.
            player.seekTo(0);
            player.setPlayWhenReady(true);
        }

        MediaSource mediaSource = ExoPlayerHelper.createHlsMediaSource(uri, dataSourceFactory, eventHandler, hlsEventListener);
        // Because the window was cleared at the start of createDialog, this is false and the seek
        // is not taken.
        boolean haveStartPosition = windowIndex != C.INDEX_UNSET;
        if (haveStartPosition) {
            player.seekTo(windowIndex, windowPosition);
        }
        // With no start position the player is told to reset its position, and the second flag
        // leaves its other state alone.
        player.prepare(mediaSource, !haveStartPosition, false);

        textViewCancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Hides the close panel and resumes the playback that the back key paused.
                if (llayClose.getVisibility() != View.GONE) {
                    llayClose.setVisibility(View.GONE);
                    if (player != null) {
                        player.setPlayWhenReady(true);
                    }
                }
            }
        });

        // Marks that nothing is pending once the dialog and player are fully set up.
        pending = false;
        // Called only after playback has been prepared, passing this banner's ad id to AdsManager.
        AdsManager.processScheduleResponse(context, banner.getAdId());

        return dialog;
    }

    /**
     * Restores per-dialog playback, skip, volume and first-play state so values from a previous ad
     * never leak into the new one.
     */
    private static void resetState() {
        skipEnabled = false;
        positionMs = 0;
        remainingMs = -1;
        durationMs = -1;
        volume = 1f;
        firstPlay = true;
    }

    /**
     * Captures the window before release because the player cannot be queried afterward; nulling
     * player is what makes the next createDialog build a new one.
     */
    private static void releasePlayer() {
        if (player != null) {
            saveWindowState();
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    private static void saveWindowState() {
        windowIndex = player.getCurrentWindowIndex();
        // Clamps the content position to zero so a negative value is never saved as a resume
        // point.
        windowPosition = Math.max(0, player.getContentPosition());
    }

}
