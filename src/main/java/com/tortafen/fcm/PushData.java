/*
 * Holds the string fields of a push message's data payload and builds the intent that opening the
 * notification launches. fromRemoteMessage reads six keys from the data map; any of them may be
 * absent, so any field may be null. Title and body pass through DeviceUtils.getValidString, and
 * the push id is parsed as an int. createOpenIntent chooses between viewing the url and starting
 * the launcher activity.
 */
package com.tortafen.fcm;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.URLUtil;

import com.google.firebase.messaging.RemoteMessage;
import com.tortafen.OpeningActivity;
import com.tortafen.api.ad.AdLogger;
import com.tortafen.api.device.DeviceUtils;
import com.tortafen.navi.NaviEngine;

public class PushData {
    private String pushId;
    private String title;
    private String body;
    private String sound;
    private String action;
    private String url;

    public PushData() {}

    public PushData(String pushId, String title, String body, String sound, String action, String url) {
        this.title = title;
        this.body = body;
        this.sound = sound;
        this.pushId = pushId;
        this.action = action;
        this.url = url;
    }

    public static PushData fromRemoteMessage(RemoteMessage message) {
        String title = message.getData().get("title");
        String body = message.getData().get("body");
        String sound = message.getData().get("sound");
        String pushId = message.getData().get("pushid");
        String action = message.getData().get("action");
        String url = message.getData().get("url");

        return new PushData(pushId, title, body, sound, action, url);
    }

    public String getTitle() {
        return DeviceUtils.getValidString(title);
    }

    public String getBody() {
        return DeviceUtils.getValidString(body);
    }

    /**
     * Returns 0 when the id is absent or is not an integer, e.g. "42" gives 42, but "abc" or
     * "9999999999" gives 0.
     */
    public int getPushId() {
        if (pushId == null) {
            return 0;
        }

        try {
            return Integer.valueOf(pushId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    public String getAction() {
        return action;
    }

    public Intent createOpenIntent(Context context) {
        boolean isEngineReady = NaviEngine.isEngineReady();
        Intent openIntent;
        // The web branch runs only when action is exactly "2" and url is non-empty and passes
        // either URL check. Every other case, including a missing action, opens the app.
        if (!TextUtils.isEmpty(action) && action.equals("2") && !TextUtils.isEmpty(url) && (URLUtil.isValidUrl(url) || Patterns.WEB_URL.matcher(url).matches())) {
            AdLogger.log("PushData", "OPEN WEB");
            openIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

            // setFlags replaces any earlier flags, leaving only NEW_TASK so the view intent can
            // start outside an activity.
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            AdLogger.log("PushData", "OPEN APP");
            openIntent = new Intent(context, OpeningActivity.class);
            openIntent.setAction(Intent.ACTION_MAIN);
            openIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        }

        // When the engine is ready, either intent also gets RESET_TASK_IF_NEEDED and NEW_TASK.
        // Flags are added rather than replaced, so the web intent keeps what it already had.
        if (isEngineReady) {
            openIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return openIntent;
    }
}
