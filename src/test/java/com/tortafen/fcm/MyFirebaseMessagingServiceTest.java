package com.tortafen.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.tortafen.OpeningActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A push message handed to the messaging service posts a notification that opens the app, or its web page. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private static Intent opened(MyFirebaseMessagingService service, int id) {
        Notification shown = shadowOf(service.getSystemService(NotificationManager.class)).getNotification(id);
        return shadowOf(shown.contentIntent).getSavedIntent();
    }

    @Test
    public void pushPostsANotificationThatOpensTheAppOrItsPage() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("pushid", "7")
                .addData("title", "Road works").addData("body", "Exit 12 closed tonight").build());
        Notification shown = shadowOf(service.getSystemService(NotificationManager.class)).getNotification(7);
        assertEquals("Exit 12 closed tonight", shadowOf(shown).getContentText().toString());
        assertEquals(OpeningActivity.class.getName(), opened(service, 7).getComponent().getClassName());

        service.onMessageReceived(new RemoteMessage.Builder("app").addData("pushid", "8").addData("action", "2")
                .addData("url", "https://news.example/works").build());
        assertEquals(Intent.ACTION_VIEW, opened(service, 8).getAction());
        assertEquals("https://news.example/works", opened(service, 8).getDataString());
    }
}
