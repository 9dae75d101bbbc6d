/*
 * Shows a video ad in a full-screen dialog, streaming the banner's multi-rate playlist in a
 * VideoView. A polling task reposts itself on the shared handler every 500 ms. On each pass it
 * reads the player position, updates the remaining-time and skip countdown labels, and closes the
 * dialog near the end. Completion, errors, the back key, the skip and close controls and
 * cancellation all end in dismiss(). The dismiss listener then reports progress to the listener,
 * sends the ad event only when skipping had become allowed, and stops the polling task.
 */
package com.tortafen.ads.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.tortafen.ads.R;
import com.tortafen.ads.api2.AdBanner;
import com.tortafen.ads.api2.AdDialogListener;
import com.tortafen.ads.media.AdsManager;
import com.tortafen.ads.media.MediaEventHelper;
import com.tortafen.ads.util.AdDebugLogger;

/**
 * Builds the full-screen video ad dialog. Playback state lives in static fields, so only one
 * dialog should run at a time, and each call to createDialog resets that state.
 */
public class VideoDialog {

    public static String manifestUrl = "http://video.streaming.example/sample.ism/Manifest";
    /**
     * Furthest playback position seen so far, in milliseconds. It only moves forward, and
     * onPrepared seeks back to it.
     */
    static int currentPosition = 0;
    /**
     * Stays at -1 until the first poll after the player reports a duration over 500 ms.
     */
    static int remainingTime = -1;
    /**
     * Refreshed on every poll from the VideoView, and reported to the listener on cancel, close
     * and dismiss.
     */
    static int duration = -1;
    static int skipAfterMillis = 30 * 1000;         // 30 秒後可跳過廣告
    /**
     * Set once the position passes skipAfterMillis. The skip button, the back key and the dismiss
     * listener's ad-event report all depend on it.
     */
    static boolean skipAllowed;
    static Runnable progressTask;
    static float volume = 1.0f;                     // 音量
    /**
     * Replaced with a fresh Handler when playback starts, so removeCallbacks in the dismiss
     * listener targets the handler the task was posted on.
     */
    static Handler handler = new Handler();

    public static Dialog createDialog(final Context context, final AdBanner banner, final AdDialogListener listener) {

        AdDebugLogger.logDebug("UiVideoDialog", "UiVideoDialog createDialog()");

        // The shared static state is cleared here so that values from a previous ad do not leak
        // into this one.
        currentPosition = 0;
        remainingTime = -1;
        volume = 1.0f;
        skipAllowed = false;

        // 無標題、可取消、保持螢幕常亮的對話框
        // --------------------------------------------------------------------------------
        final Dialog dialog = new Dialog(context, R.style.TransparentDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_play_video);
        dialog.setCancelable(true);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // --------------------------------------------------------------------------------
        final VideoView video = (VideoView) dialog.findViewById(R.id.video_view);
        video.setDrawingCacheEnabled(true);

        final RelativeLayout relativelayout_bg = (RelativeLayout) dialog.findViewById(R.id.relativelayout_bg);
        final ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.progress_bar);
        final TextView textview_skip_time = (TextView) dialog.findViewById(R.id.textview_skip_time);
        final LinearLayout linearlayout_skip_ad = (LinearLayout) dialog.findViewById(R.id.linearlayout_skip_ad);
        final TextView textview_current_time = (TextView) dialog.findViewById(R.id.textview_current_time);
        final ImageView imageview_skip_time = (ImageView) dialog.findViewById(R.id.imageview_skip_time);
        final ImageView imageview_volume = (ImageView) dialog.findViewById(R.id.imageview_volume);
        final LinearLayout linearlayout_close_dialog = (LinearLayout) dialog.findViewById(R.id.close_dialog);
        final TextView textview_cancel = (TextView) dialog.findViewById(R.id.textview_cancel);
        final TextView textview_close = (TextView) dialog.findViewById(R.id.textview_close);

        final Animation animFadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        final Animation animFadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out);

        /*
         * 更新秒數進度
         */
        progressTask = new Runnable() {
            @Override
            public void run() {

                if (video != null) {
                    if (!video.isPlaying()) {
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        progressBar.setVisibility(View.INVISIBLE);
                    }

                    // VideoView returns -1 for the duration until the player is prepared, so the
                    // check against 500 skips polls where the length is not yet known.
                    duration = video.getDuration();

                    if (duration > 500) {

                        // Keeping the larger value means a momentary drop to 0 while the stream
                        // re-prepares never resets progress.
                        if (video.getCurrentPosition() >= currentPosition)
                            currentPosition = video.getCurrentPosition();

                        remainingTime = (duration - currentPosition);

                        if (remainingTime >= 0) {
                            // 剩餘秒數的 TextView
                            String time = String.format(context.getString(R.string.ad_time),
                                    String.format("%d", ((remainingTime / 1000) % 3600) / 60),
                                    String.format("%02d", (remainingTime / 1000) % 60));

                            textview_current_time.setText(time);

                            // The skip control appears only for ads longer than 31 s. For example,
                            // with a 45,000 ms duration at position 12,000, the label counts
                            // 30,000 − 12,000 = 18,000 ms, shown as 18 seconds.
                            if (duration > (skipAfterMillis + 1000)) {
                                // 顯示距離可跳過廣告的剩餘秒數

                                if (currentPosition < skipAfterMillis) {
                                    long afterChange = (duration < skipAfterMillis) ? (duration - currentPosition) : (skipAfterMillis - currentPosition);

                                    textview_skip_time.setText(String.format(context.getString(R.string.skip_ad_seconds),
                                            String.format("%d", afterChange / 1000)));

                                    imageview_skip_time.setVisibility(View.GONE);

                                } else {
                                    textview_skip_time.setText(context.getString(R.string.skip_ad));
                                    imageview_skip_time.setVisibility(View.VISIBLE);
                                    skipAllowed = true;
                                }

                                linearlayout_skip_ad.setVisibility(View.VISIBLE);

                            } else {
                                linearlayout_skip_ad.setVisibility(View.GONE);
                            }
                        }

                        // For example, with a 45,000 ms duration and position 44,600, 44,600 + 500
                        // ≥ 45,000, so the dialog closes. Clearing skipAllowed first means the
                        // dismiss listener does not call sendAdEvent or onAdLoaded on this path.
                        if ((currentPosition + 500) >= duration) { // 剩不到 500 ms 即視為播放結束

                            if (listener != null) {
                                listener.onDismiss();
                            }

                            skipAllowed = false;

                            dialog.dismiss();
                        }
                    }
                }

                // The task reposts itself unconditionally, including after it has called
                // dismiss(). Only removeCallbacks in the dismiss listener stops the loop.
                handler.postDelayed(progressTask, 500);
            }
        };

        // A one-element array lets the anonymous show listener read a flag that is set after the
        // listener is created.
        final boolean[] setupFailed = {false};
        try {
            String multiRateUrl = AdsManager.getPlaylistUrl(banner.getMultiRate());

            AdDebugLogger.logDebug("UiVideoDialog", "getAdId():" + banner.getAdId());
            AdDebugLogger.logDebug("UiVideoDialog", "getMultiRateUrl():" + multiRateUrl);

            video.setVideoURI(Uri.parse(multiRateUrl));
            video.setVisibility(View.VISIBLE);
            video.requestFocus();
            video.start();
            // 更新影片時間
            handler = new Handler();
            handler.post(progressTask);

            // Called right after playback starts and the poll is posted. If it throws, the catch
            // below still reports onStart and closes the dialog.
            AdsManager.processScheduleResponse(context, banner.getAdId());

        } catch (Exception e) {
            // If playback cannot be set up, listener.onStart is reported and the dialog closes as
            // soon as it is shown. If the failure came before the post, the progress task never starts.
            listener.onStart();
            setupFailed[0] = true;
            dialog.dismiss();
            e.printStackTrace();
        }

        linearlayout_skip_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (skipAllowed) {
                    dialog.dismiss();
                }
            }
        });

        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer player) {

                // Setting the black background here, only once the stream is ready, keeps the
                // screen uncovered while it buffers.
                relativelayout_bg.setBackgroundColor(context.getResources().getColor(R.color.black));

                listener.onClose();

                video.setVisibility(View.VISIBLE);

                if (progressBar.getVisibility() != View.GONE)
                    progressBar.startAnimation(animFadeOut);

                progressBar.setVisibility(View.GONE);

                if (imageview_volume.getVisibility() != View.VISIBLE)
                    imageview_volume.startAnimation(animFadeIn);

                imageview_volume.setVisibility(View.VISIBLE);

                video.requestFocus();
                video.start();

                // When the player prepares again partway through, playback resumes from the last
                // polled position instead of restarting from zero.
                if (currentPosition > 0 && video != null)
                    video.seekTo(currentPosition);

                if (textview_current_time.getVisibility() != View.VISIBLE) {
                    textview_current_time.startAnimation(animFadeIn);
                    textview_current_time.setVisibility(View.VISIBLE);
                }

                // 套用目前音量並更新音量圖示
                player.setVolume(volume, volume);
                updateVolumeIcon(player, volume);

                AdDebugLogger.logDebug("UiVideoDialog", "onPrepared getDuration:" + player.getDuration());

                imageview_volume.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (player != null) {
                            // Toggles between exactly 1.0 and 0.0. Muting reports onResult(true),
                            // and unmuting reports onResult(false).
                            if (volume == 1.0f) {
                                listener.onResult(true);
                                volume = 0.0f;
                                player.setVolume(volume, volume);
                            } else {
                                listener.onResult(false);
                                volume = 1.0f;
                                player.setVolume(volume, volume);
                            }

                            updateVolumeIcon(player, volume);
                        }
                    }
                });

                player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer player, int percent) {
                        AdDebugLogger.logDebug("UiVideoDialog", "Buffering update: " + percent + "%");
                    }
                });
            }

            void updateVolumeIcon(MediaPlayer player, float volume) {
                if (volume == 0) {
                    imageview_volume.setImageResource(R.drawable.ic_volume_off_white_36dp);
                } else {
                    imageview_volume.setImageResource(R.drawable.ic_volume_up_white_36dp);
                }
            }
        });

        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                AdDebugLogger.logDebug("UiVideoDialog", "setOnCompletionListener");

                if (listener != null) {
                    listener.onDismiss();
                }

                skipAllowed = false;

                dialog.dismiss();
            }
        });

        video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                AdDebugLogger.logDebug("UiVideoDialog", "setOnErrorListener what:" + what + " extra:" + extra);

                if (AdDebugLogger.isDebugMode()) {
                    MediaEventHelper.logMediaEvent(what, extra);
                }

                // A recoverable error closes the dialog the same way a normal finish does. Any
                // other error sends the listener a report and a description first.
                if (MediaEventHelper.isRecoverableError(what, extra)) {

                    if (listener != null) {
                        listener.onDismiss();
                    }

                } else {
                    if (listener != null) {
                        listener.onMessage(MediaEventHelper.buildErrorReport(what, extra));
                        listener.onError(MediaEventHelper.describeMediaEvent(what, extra));
                    }
                }

                skipAllowed = false;

                dialog.dismiss();

                // Returning true marks the error as handled, so VideoView neither shows its own
                // error dialog nor calls the completion listener.
                return true;
            }
        });

        // 廣告播放時，按【back】才要跳轉，其他時候不需做任何動作
        // ( onKey 跟 onCancel 對【back】的動作不同 )
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // While the close confirmation is visible, further back presses are consumed
                    // and do nothing.
                    if (linearlayout_close_dialog.getVisibility() != View.VISIBLE) {

                        // Before skipping is allowed, back pauses playback and asks for
                        // confirmation. Afterwards, it closes the ad directly.
                        if (!skipAllowed) {
                            video.pause();
                            linearlayout_close_dialog.setVisibility(View.VISIBLE);
                        } else {
                            dialog.dismiss();
                        }
                    }

                    return true; // must return true，否則會將【back】自動 dismiss() 廣告對話框
                }

                return false;
            }

        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {

                // 結束對話框時
                if (listener != null) {
                    // Reports the position and duration reached. The dismiss() call that follows
                    // also runs the dismiss listener, which reports onAdProgress.
                    listener.onAdFailed(banner, currentPosition, duration);
                }

                dialogInterface.dismiss();
                AdDebugLogger.logDebug("UiVideoDialog", "onCancel");
            }
        });

        // when a dialog is about to be shown
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // dismiss() on a dialog that is not yet showing has no effect, so a failed setup
                // is closed here, once the dialog appears.
                if (setupFailed[0]) {
                    dialog.dismiss();
                }
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

                AdDebugLogger.logDebug("UiVideoDialog", "onDismiss");

                if (listener != null) {
                    AdDebugLogger.logDebug("UiVideoDialog", "mSkipAd:" + skipAllowed);

                    // 要跳過時才算廣告完整播放
                    if (skipAllowed) {
                        AdsManager.sendAdEvent(context, banner.getAdId());

                        listener.onAdLoaded(banner, currentPosition, duration);
                    }

                    // Reported on every dismissal while a listener exists, whether or not the ad
                    // counted as watched.
                    listener.onAdProgress(banner, currentPosition, duration);
                }

                handler.removeCallbacks(progressTask);
                // Setting the field to null stops later removeCallbacks calls from matching this
                // task; the next createDialog call assigns a new one.
                progressTask = null;
            }
        });

        textview_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Cancel resumes the paused video only if the confirmation panel is actually
                // showing.
                if (linearlayout_close_dialog.getVisibility() != View.GONE) {
                    linearlayout_close_dialog.setVisibility(View.GONE);
                    video.start();
                }
            }
        });

        textview_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 結束對話框時
                if (listener != null) {
                    // Closing from the confirmation panel reports the same failure as a cancel
                    // before the dialog is dismissed.
                    listener.onAdFailed(banner, currentPosition, duration);
                }

                dialog.dismiss();
            }
        });

        return dialog;
    }
}
