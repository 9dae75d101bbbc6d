package com.tortafen.api.ad;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.tortafen.api.data.PlaceInfo;
import com.tortafen.api.data.Triple;

/**
 * Posts a push notification. The place carries the notification id (category), the title (city)
 * and the text (address); the icons are the large icon (first), the small icon (second) and the
 * accent colour resource (third).
 */
public class NotificationShower {

    public static void show(Context context, Intent openIntent, PlaceInfo place, Triple icons,
                            NotificationCompat.Builder builder) {
        PendingIntent pendingIntent = PendingIntent.getActivity(context, place.category, openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentTitle(place.city)
                .setContentText(place.address)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(place.address))
                .setSmallIcon(icons.second)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icons.first))
                .setColor(context.getResources().getColor(icons.third))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(place.category, builder.build());
        }
    }
}
