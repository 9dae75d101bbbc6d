/*
 * Logs a user in to Facebook through the SDK session API, fetches the profile and saves it through
 * SettingsManager. login opens a read session asking for birthday and email. Once statusCallback
 * sees the session open, it builds the profile picture URL and starts an asynchronous me request.
 * graphUserCallback turns the response into FacebookData, stores it and hands it to the
 * FBInterface. The hosting activity forwards its activity results through setResult so the session
 * can finish opening.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.tortafen.model.FacebookData;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FBHelper {

	public static final String PREFS_NAME_COMMON_SETTINGS = "GeoBot_common_settings";
	public static final String TAG = "FBHelper";

	private static final String PREF_FB_BIRTHDAY = "birthday";
	private static final String PREF_FB_NAME = "name";
	private static final String PREF_FB_GENDER = "gender";
	private static final String PREF_FB_ID = "id";
	private static final String PREF_FB_EMAIL = "email";

	Activity mActivity;
	FacebookData mFbData;

	/**
	 * Set when the session opens and read by the me request callback afterwards.
	 */
	String mImageurl = "";
	FBInterface mFbInterface;

	public FBHelper(Activity activity, FBInterface fbInterface) {
		mActivity = activity;
		mFbInterface = fbInterface;
	}

	/**
	 * Each call replaces the active session with a new one.
	 */
	public void login() {		
		Session session = new Session(mActivity);
		Session.setActiveSession(session);

		@SuppressWarnings("rawtypes")
		Session.OpenRequest request = new Session.OpenRequest(mActivity)
				.setCallback(statusCallback);

		request.setPermissions(Arrays.asList("user_birthday", "email"));
		session.openForRead(request);

	}

	public void logout() {
		Session session = Session.getActiveSession();
		// A session is created when none is active so closing can run; the stored profile is
		// blanked either way.
		if (session == null) {
			session = new Session(mActivity);
			Session.setActiveSession(session);
		}

		if (session != null && !session.isClosed()) {
			session.closeAndClearTokenInformation();

		}

		FacebookData data = new FacebookData("", "", "", "", "", "");
		setFbDataToManager(data);

		if (mFbInterface != null) {
			mFbInterface.OnLogOut();
		}
	}

	/**
	 * Needs an active session; with none, this call throws.
	 */
	public void setResult(int requestCode, int resultCode, Intent data) {

		Session.getActiveSession().onActivityResult(mActivity, requestCode,
				resultCode, data);

	}

	public FacebookData getFbData() {
		return SettingsManager.Member.getFbUserData(mActivity);
	}

	public void setFbDataToManager(FacebookData fbData) {

		SettingsManager.Member.setFbUserData(mActivity, fbData.getId(),
				fbData.getName(), fbData.getSex(), fbData.getEmail(),
				fbData.getBirthday(), fbData.getImageUrl());

	}

	Session.StatusCallback statusCallback = new Session.StatusCallback() {

		public void call(Session session, SessionState state,
				Exception exception) {

			onSessionStateChange(session, state, exception);
		}

		private void onSessionStateChange(Session session, SessionState state,
				Exception exception) {

			// Closed or failed states are only logged and reach no FBInterface callback.
			if (session.isOpened()) {

				if (DebugHelper.checkOpen())
					Log.i(TAG, "session is opened");
				mImageurl = "https://graph.facebook.com/me/picture?access_token="
						+ session.getAccessToken() + "&type=" + "large";

				Request request = Request.newMeRequest(session,
						graphUserCallback);
				request.executeAsync();

			} else {
				if (DebugHelper.checkOpen())
					Log.i(TAG, "session is closed");
			}

		}
	};

	Request.GraphUserCallback graphUserCallback = new Request.GraphUserCallback() {
		public void onCompleted(GraphUser user, Response response) {
			// A null user means the me request failed; a toast is shown and nothing is stored.
			if (user == null) {

				Utility.showToast(mActivity, "login fail");
			} else {
				try {
					fbDataHandler(response);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		private void fbDataHandler(Response response) {

			if (response != null) {
				try {

					FacebookData fbData = getFbData(response);
					setFbData(fbData);

				} catch (JSONException e) {

					e.printStackTrace();
				}
			}

		}

		// Missing or null fields stay empty strings; an exception stops reading but keeps the
		// fields read so far.
		private FacebookData getFbData(Response response) throws JSONException {
			String id = "";
			String name = "";
			String sex = "";
			String email = "";
			String birthday = "";

			try {
				JSONObject json = response.getGraphObject()
						.getInnerJSONObject();

				if (checkObjNotEmpty(json, PREF_FB_ID)) {
					id = json.getString(PREF_FB_ID);
				}

				if (checkObjNotEmpty(json, PREF_FB_NAME)) {
					name = json.getString(PREF_FB_NAME);
				}

				if (checkObjNotEmpty(json, PREF_FB_GENDER)) {
					sex = json.getString(PREF_FB_GENDER);
				}

				if (checkObjNotEmpty(json, PREF_FB_EMAIL)) {
					email = json.getString(PREF_FB_EMAIL);
				}

				if (checkObjNotEmpty(json, PREF_FB_BIRTHDAY)) {
					birthday = json.getString(PREF_FB_BIRTHDAY);
					// Expects MM/DD/YYYY: 04/15/1990 becomes 1990年04月15日; a value with fewer parts
					// throws and keeps the raw string.
					String[] tmpBirth = birthday.split("/");
					String year = tmpBirth[2];
					String month = tmpBirth[0];
					String day = tmpBirth[1];
					birthday = year + "年" + month + "月" + day + "日";
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return new FacebookData(id, mImageurl, name, sex, email, birthday);
		}

		private void setFbData(FacebookData fbData) {
			setFbDataToManager(fbData);

			if (mFbInterface != null)
				mFbInterface.onGetDataDone(fbData);
		}

	};

	/**
	 * False both for absent keys and for keys holding JSON null.
	 */
	public static boolean checkObjNotEmpty(JSONObject obj, String key) {

		return obj.has(key) && !obj.isNull(key);
	}

}
