/*
 * Turns each incoming Firebase push message into a system notification. onMessageReceived passes
 * the message to displayMessageInfo, which parses it into PushData, logs its fields, and hands it
 * to sendNotification along with the open intent that PushData builds. sendNotification is public
 * and static and needs only a Context. It puts the push id, member id, last known location, title
 * and body into a PlaceInfo, picks icons and a color, and shows the notification. A new
 * registration token triggers AdLoader.load.
 */
package com.tortafen.fcm;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tortafen.api.ad.AdLoader;
import com.tortafen.api.ad.NotificationShower;
import com.tortafen.api.data.PlaceInfo;
import com.tortafen.api.data.Triple;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.LocationService;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.NotificationHelper;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        DebugHelper.logDebug(TAG, "onMessageReceived");
        displayMessageInfo(message);
    }

    private void displayMessageInfo(RemoteMessage message) {
        // A null message produces no notification and no log lines.
        if (message == null) {
            return;
        }

        final PushData pushData = PushData.fromRemoteMessage(message);

        DebugHelper.logDebug(TAG, "getPushId:" + pushData.getPushId());
        DebugHelper.logDebug(TAG, "getTitle:" + pushData.getTitle());
        DebugHelper.logDebug(TAG, "getBody:" + pushData.getBody());
        DebugHelper.logDebug(TAG, "getAction:" + pushData.getAction());

        sendNotification(this, pushData, pushData.createOpenIntent(this));
    }

    public static void sendNotification(Context context, PushData pushData, Intent openIntent) {
        String memberId = MemberHelper.getMemberIdSafe(context);

        // Latitude and longitude stay 0 when there is no last known location or when reading it
        // throws.
        double pLat = 0;
        double pLon = 0;
        Location myLocation = LocationService.getLastKnownLocation(context);
        if (myLocation != null) {
            try {
                pLat = myLocation.getLatitude();
                pLon = myLocation.getLongitude();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        final PlaceInfo placeInfo = new PlaceInfo(pushData.getPushId(), pLat, pLon, memberId, pushData.getTitle(), pushData.getBody());
        // The Triple holds the normal icon, the white icon and the background color resource, in
        // that order.
        final Triple iconInfo = new Triple(R.drawable.notification_icon, R.drawable.white_notification_icon, R.color.send_notification_background_color);

        // Notification channels exist only from API 26, so older versions skip creating one before
        // the notification is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.createNotificationChannel(context);
        }

        NotificationShower.show(context, openIntent,
                placeInfo, iconInfo, new NotificationCompat.Builder(context, "tortafen"));
    }

    @Override
    public void onNewToken(String token) {
        DebugHelper.logDebug(TAG, "onNewToken:" + token);
        AdLoader.load(this);
    }
}
