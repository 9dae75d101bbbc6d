// Stand-in for the old Facebook SDK's Facebook client (3.x only): sign-in and dialogs are not available here, so they report a FacebookError; without a token the Graph API answers with its error.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.Session;

import java.io.IOException;
import java.net.MalformedURLException;

public class Facebook {

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    public static final int FORCE_DIALOG_AUTH = -1;

    private final String appId;
    private String accessToken;
    private long accessExpires;

    public Facebook(String appId) {
        if (appId == null) {
            throw new IllegalArgumentException("You must specify your application ID when instantiating a Facebook object.");
        }
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean isSessionValid() {
        return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    public void authorize(Activity activity, DialogListener listener) {
        authorize(activity, new String[0], FORCE_DIALOG_AUTH, listener);
    }

    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        authorize(activity, permissions, FORCE_DIALOG_AUTH, listener);
    }

    /** No sign-in service can be reached, so the listener hears a FacebookError. */
    public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
        if (listener != null) {
            listener.onFacebookError(new FacebookError(Session.UNAVAILABLE));
        }
    }

    public void dialog(Context context, String action, DialogListener listener) {
        dialog(context, action, new Bundle(), listener);
    }

    /** Web dialogs (feed, apprequests) need Facebook's pages; the listener hears a FacebookError. */
    public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
        if (listener != null) {
            listener.onFacebookError(new FacebookError(Session.UNAVAILABLE));
        }
    }

    public String logout(Context context) throws MalformedURLException, IOException {
        accessToken = null;
        accessExpires = 0;
        return "true";
    }

    public String request(String graphPath) throws MalformedURLException, IOException {
        return request(graphPath, new Bundle(), "GET");
    }

    public String request(String graphPath, Bundle parameters) throws MalformedURLException, IOException {
        return request(graphPath, parameters, "GET");
    }

    /** The Graph API's answer to a call made without an access token. */
    public String request(String graphPath, Bundle parameters, String httpMethod)
            throws MalformedURLException, IOException {
        return "{\"error\":{\"message\":\"An active access token must be used to query information about "
                + graphPath + ".\",\"type\":\"OAuthException\",\"code\":2500}}";
    }
}
