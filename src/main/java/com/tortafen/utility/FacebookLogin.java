/*
 * Signs a user in with Facebook from an Activity, then asks the Graph API for the user's id, name
 * and email. It parses the raw reply into a MemberInfo with Gson, stores it through
 * NaviSettings.UserProfile and passes it to the ResultCallback. The login result reaches the
 * callback registered in login() only through callbackManager, so the hosting Activity must feed
 * its activity results to it. Cancel and error outcomes end silently, so the listener hears only
 * about a profile that parsed.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.tortafen.model.MemberInfo;

import java.util.Arrays;

/**
 * Logs in with Facebook, reads the member profile and keeps it in the settings.
 */
public class FacebookLogin {

    ResultCallback listener;
    public CallbackManager callbackManager;
    Activity activity;

    /**
     * @param activity the Activity the login is started from
     */
    public FacebookLogin(Activity activity, ResultCallback listener) {

        this.activity = activity;
        this.listener = listener;

        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Logs out of the current session first, then starts a new login.
     */
    public void login() {
        // The SDK reads the app id from the manifest; without one there is no sign-in to start.
        if (!FacebookSdk.isInitialized()) {
            try {
                FacebookSdk.sdkInitialize(activity.getApplicationContext());
            } catch (FacebookException noAppId) {
                // Without an initialised SDK the method returns before registering a callback, and
                // the listener is never called.
                return;
            }
        }

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        onLoginResult(loginResult);
                    }

                    public void onLoginResult(LoginResult loginResult) {
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                (object, response) -> {

                                    Gson gson = new Gson();
                                    // Gson yields null for an empty reply body; the lambda then
                                    // stops without saving or notifying.
                                    MemberInfo result = gson.fromJson(response.getRawResponse(), MemberInfo.class);
                                    if (result == null) {
                                        return;
                                    }

                                    // Saving first means a listener that calls getSavedProfile
                                    // from onResult already sees the new profile.
                                    saveProfile(result);

                                    listener.onResult(result);

                                });
                        Bundle parameters = new Bundle();
                        // Only these three fields are asked for; executeAsync returns at once and
                        // the lambda above runs when the reply arrives.
                        parameters.putString("fields", "id,name,email");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException error) {
                    }

                });
        // Logging out first drops any current session, so each call starts a fresh sign-in with
        // the public_profile and email permissions.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    public void clearSession() { }

    public MemberInfo getSavedProfile() {
        return NaviSettings.UserProfile.getFacebookMember(activity);
    }

    public void saveProfile(MemberInfo result) {
        NaviSettings.UserProfile.setFacebookMember(activity,
                result.getIdText(),
                result.getNameText(),
                result.getSexLabel(),
                result.getEmailText(),
                result.getBirthdayText(),
                result.getImageUrlText());
    }
}
