// Stand-in for the Facebook Android SDK 3.x sign-in client (a sign-in service, not rebuilt): no one signs in here.
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

import java.io.IOException;
import java.net.MalformedURLException;

/** Sign-in is not offered: authorize reports a cancel, and a Graph request answers with an error. */
public class Facebook {

    private final String appId;

    public Facebook(String appId) {
        this.appId = appId;
    }

    public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
        listener.onCancel();
    }

    public String request(String graphPath, Bundle parameters) throws MalformedURLException, IOException {
        return "{\"error\":{\"type\":\"OAuthException\",\"message\":\"no session for app " + appId + "\"}}";
    }

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }
}
