/*
 * Builds the app's notifications on the low-importance channel 'tortafen'. There are three kinds:
 * a download-finished notice with restart and later buttons, a download progress notice with an
 * optional stop button, and a plain title-and-text notice. Each builder first creates the channel
 * on API 26 and later, picks the small icon by API level, and attaches a content intent that opens
 * OpeningActivity as a launcher entry. Button actions are PendingIntents to DownloadService that
 * differ by intent action. cancelNotification removes whatever notification callers posted under
 * id 255.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.tortafen.OpeningActivity;
import com.tortafen.naviking.std.R;
import com.tortafen.service.DownloadService;

@SuppressWarnings("deprecation")
public class NotificationHelper {

    public static void cancelNotification(Activity context) {
        getNotificationManager(context).cancel(255);
    }

    static NotificationManager getNotificationManager(Activity context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static Intent createLauncherIntent(Context context) {
        Intent intent = new Intent(context, OpeningActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return intent;
    }

    public static NotificationCompat.Builder buildDbFinishNotification(Context context) {
    	
        // NotificationChannel exists only from API 26. Creating a channel that already exists does
        // not duplicate it, so calling this on every build is harmless.
        if (Build.VERSION.SDK_INT >= 26)
            createNotificationChannel(context);
        
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "tortafen");
        
        // The uptime, truncated to int, is used only as a request code. Each build therefore gets
        // its own restart and clean PendingIntents, and buttons on earlier notices keep working.
        int notificationId =  (int) SystemClock.uptimeMillis();

        Intent intent = createLauncherIntent(context);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // NEW_TASK is required to start an activity from a non-activity context, such as a
        // notification tap.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        final int UNUSED_REQUEST_CODE = 999;
        // Request code 999 and an identical launcher intent are shared by all three builders, so
        // they resolve to the same PendingIntent. FLAG_UPDATE_CURRENT keeps it usable for every tap.
        PendingIntent launcher = PendingIntent.getActivity(context, UNUSED_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        intent = new Intent(context, DownloadService.class);
        intent.setAction("com.tortafen.service.DownloadService.restart");

        // The restart and clean intents share a request code but differ by action, so they stay
        // separate PendingIntents. FLAG_CANCEL_CURRENT replaces only one with the same code and
        // action.
        PendingIntent restartIntent = PendingIntent.getService(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        builder.setSmallIcon(getSmallIconRes());

        if (Build.VERSION.SDK_INT >= 21)
            builder.setColor(context.getResources().getColor(R.color.send_notification_background_color));

        builder.setContentTitle(context.getString(R.string.dialog_download_db_finish_title));
        builder.setContentIntent(launcher);
        builder.setContentText(context.getString(R.string.dialog_download_db_finish_msg));
        Intent cleanNotification = new Intent(context, DownloadService.class);
        cleanNotification.setAction("com.tortafen.service.DownloadService.clean.notification");
        PendingIntent cleanIntent = PendingIntent.getService(context, notificationId, cleanNotification, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        builder.addAction(0, context.getString(R.string.dialog_download_db_finish_btn_restart), restartIntent);
        builder.addAction(0, context.getString(R.string.dialog_download_db_finish_btn_next_time), cleanIntent);

        // The expanded view shows the full message, which a single content line may cut off.
        if (Build.VERSION.SDK_INT >= 16) {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(context.getString(R.string.dialog_download_db_finish_msg));
            builder.setStyle(bigTextStyle);
        }

        // Tapping the content dismisses the notice. The action buttons do not dismiss it by
        // themselves.
        builder.setAutoCancel(true);

        return builder;
    }

    public static NotificationCompat.Builder buildDownloadProgressNotification(Context context, int notificationId, float progress,
                                                                String leftMessage, String rightMessage, boolean isStop) {
        if (Build.VERSION.SDK_INT >= 26)
            createNotificationChannel(context);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "tortafen");


        // A fresh request code per build keeps each stop intent separate, so FLAG_UPDATE_CURRENT
        // does not rewrite one from an earlier build.
        int id =  (int) SystemClock.uptimeMillis();

        Intent intent = createLauncherIntent(context);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        final int UNUSED_REQUEST_CODE = 999;
        PendingIntent launcher = PendingIntent.getActivity(context, UNUSED_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        intent = new Intent(context, DownloadService.class);
        intent.setAction("com.tortafen.service.DownloadService.stop");

        PendingIntent stopSyncIntent = PendingIntent.getService(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        builder.setSmallIcon(getSmallIconRes());
        if (Build.VERSION.SDK_INT >= 21)
            builder.setColor(context.getResources().getColor(R.color.send_notification_background_color));
        builder.setContentTitle(leftMessage);
        builder.setContentIntent(launcher);

        // Progress is a percentage on a 0 to 100 scale. Fractions are truncated, so 42.9 shows as
        // 42, and exactly 100 fills the bar.
        if (progress == 100.0f)
            builder.setProgress(100, 100, false);
        else
            builder.setProgress(100, (int) progress, false);

        builder.setContentText(rightMessage);

        // When isStop is true, the notice is built with no buttons at all.
        if (!isStop)
            builder.addAction(R.drawable.btn_stop_normal, context.getString(R.string.db_download_stop), stopSyncIntent);

        return builder;
    }

    public static void createNotificationChannel(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence name = "examplecorp_channel_name";
        // Low importance shows notifications without sound.
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel channel =
                new NotificationChannel("tortafen",
                        name, importance);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    private static int getSmallIconRes() {
        // From API 21 a white icon is used, because the system draws small icons as a
        // single-colour silhouette.
        return Build.VERSION.SDK_INT >= 21 ? R.drawable.white_notification_icon : R.drawable.notification_icon;
    }

    private static PendingIntent createLauncherPendingIntent(Context context) {
        Intent launchIntent = new Intent(context, OpeningActivity.class);
        launchIntent.setAction(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        final int UNUSED_REQUEST_CODE = 999;
        // No task flags are added here. Intent matching ignores flags, so request code 999 with
        // the same component, action and category resolves to the same PendingIntent as the
        // download builders' launcher.
        return PendingIntent.getActivity(context, UNUSED_REQUEST_CODE, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static Notification buildNotification(Context context, int titleResId, int contentResId) {
        if(Build.VERSION.SDK_INT >= 26)
            createNotificationChannel(context);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "tortafen");
        builder.setSmallIcon(getSmallIconRes()).setContentTitle(context.getString(titleResId)).setContentText(context.getString(contentResId));

        // NotificationCompat applies the colour only on platform versions that support it.
        builder.setColor(context.getResources().getColor(R.color.send_notification_background_color));
        builder.setContentIntent(createLauncherPendingIntent(context));
        // Returns a built Notification, whereas the other two builders return the Builder for
        // callers to adjust further.
        return builder.build();
    }
}
