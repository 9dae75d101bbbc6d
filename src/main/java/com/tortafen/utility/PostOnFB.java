/*
 * Builds a feed post from values given through the setters and publishes it to Facebook in one of
 * two ways. postOnWallByDialog uses the legacy Facebook object to log in and open the feed dialog.
 * postOnWallByBackground opens a Session, and statusCallback then calls publishStory, which
 * requests publish permission if missing and POSTs to me/feed in the background. Both paths fill
 * the post through setParameters, whose keys depend on mType.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.tortafen.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 發文到FB
 * 
 */
public class PostOnFB {

	static final String TAG = "postOnFB";

	//發文類型
	static int SHARE_DEFAULT = 0;// 預設
	/**
	 * SHARE_DEFAULT is 0, SHARE_POI 1 and SHARE_COUPON 2; setParameters handles any other value
	 * passed to setType like the default.
	 */
	static int SHARE_POI = SHARE_DEFAULT + 1;// POI發文
	static int SHARE_COUPON = SHARE_POI + 1;// 優惠券發文
	// 參數
	static String KEY_NAME = "name";
	static String KEY_CAPTION = "caption";
	static String KEY_MESSAGE = "message";
	static String KEY_DESCRIPTION = "description";
	static String KEY_LINK = "link";
	static String KEY_PICTURE = "picture";

	// Permission
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";

	/* 傳進來的參數 */
	private String mAppID, mName, mCaption, mPicture, mDescription, mURL;
	private int mType = SHARE_DEFAULT;
	private Context mContext;
	private Activity activity;// 用在native
	Facebook facebook;// facebook 物件

	private Bundle postParams = new Bundle();// 發文內容

	/**
	 * 建構子
	 * 
	 * @param appID
	 *            FB的APPID
	 * @param activity
	 *            目前的activity
	 */
	public PostOnFB(String appID, Activity activity) {
		facebook = new Facebook(appID);
		this.mAppID = appID;
		this.activity = activity;
	}

	// 傳參數
	public void setName(String name) {
		mName = name;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public void setPicture(String pic) {
		mPicture = pic;
	}

	public void setCaption(String caption) {
		mCaption = caption;
	}

	public void setURL(String url) {
		mURL = url;
	}

	public void setType(int type) {
		mType = type;
	}

	public void setContext(Context con) {
		mContext = con;
	}

	public String getName() {
		String name = "";
		// Uses mName when PostOnNative.checkStringNotEmpty accepts it, else the app name from the
		// activity, else "". getDescription follows the same pattern with its own string resource.
		if (PostOnNative.checkStringNotEmpty(mName))
			name = mName;
		else if (activity != null){
			name = activity.getString(R.string.app_name);
		}
		return name;
	}

	public String getDescription() {
		String desc = "";
		if (PostOnNative.checkStringNotEmpty(mDescription))
			desc = mDescription;
		else if (activity != null){
			desc = activity.getString(R.string.coupon_download_fun);
		}
		return desc;
	}

	public String getPicture() {
		String picture = "";
		if (PostOnNative.checkStringNotEmpty(mPicture))
			picture = mPicture;
		return picture;
	}

	public String getCaption() {
		String caption = "";
		if (PostOnNative.checkStringNotEmpty(mCaption))
			caption = mCaption;
		return caption;

	}

	public int getType() {
		return mType;
	}

	public Facebook getInstance() {
		return facebook;
	}

	/**
	 * 直接以對話框型式發文
	 */
	public void postOnWallByDialog() {
		// A session that is already valid is logged out first; then the user signs in again and
		// the feed dialog posts.
		if (facebook.isSessionValid()) {
			// session已登入
			try {
				// 登出
				facebook.logout(activity.getApplicationContext());

			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		// Checked again because a logout that threw leaves the session valid. After the login
		// completes, the feed dialog opens with the current parameters. The listeners only log
		// errors, so a cancelled login or post ends silently.
		if (!facebook.isSessionValid()) {
			facebook.authorize(activity, new Facebook.DialogListener() {
				@Override
				public void onCancel() {
				}

				@Override
				public void onComplete(Bundle values) {
					Bundle parameters = new Bundle();
					parameters = setParameters(parameters);
					facebook.dialog(activity, "feed", parameters, new Facebook.DialogListener() {

						@Override
						public void onComplete(Bundle values) {
						}

						@Override
						public void onFacebookError(FacebookError e) {
							Log.i("Share.java", "FacebookError");
						}

						@Override
						public void onError(DialogError e) {
						}

						@Override
						public void onCancel() {
						}
					});
				}

				@Override
				public void onFacebookError(FacebookError e) {
					Log.i("Share.java", "e.getMessage = " + e.getMessage());
				}

				@Override
				public void onError(DialogError e) {
				}
			});
		}
	}

	/**
	 * 直接以背景發文
	 */
	public void postOnWallByBackground() {
		// Each call creates a new Session and makes it the active one, which publishStory later
		// fetches. It opens with read permissions only, so publish permission is requested
		// afterwards.
		Session session = new Session(activity);
		Session.setActiveSession(session);
		Session.OpenRequest request = new Session.OpenRequest(activity).setCallback(statusCallback);
		request.setPermissions(Arrays.asList("user_birthday", "email"));

		session.openForRead(request);

	}

	
	/**
	 * Session 狀態變更時的回呼，開啟成功後發文
	 */
	Session.StatusCallback statusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}

		private void onSessionStateChange(Session session, SessionState state, Exception exception) {
			// The first opening with state OPENED publishes directly. If publishStory had to
			// request publish permission, it set the flag, and the next opened state change clears
			// it. That change publishes only when publish_actions was granted, so a refused
			// request does not loop.
			if (session.isOpened()) {
				if(DebugHelper.checkOpen())Log.i(TAG, "session is opened 成功");
				if (pendingPublishReauthorization) {
					pendingPublishReauthorization = false;
					if (isSubsetOf(PERMISSIONS, session.getPermissions())) {
						publishStory();
					}
				} else if (state == SessionState.OPENED) {
					publishStory();
				}
			} else {
				if(DebugHelper.checkOpen())Log.i(TAG, "session is closed 失敗");
			}

		}
	};

	/**
	 * Set by publishStory just before requesting publish permission and read by the state
	 * callback; it joins the two steps of that permission round trip.
	 */
	private boolean pendingPublishReauthorization = false;

	/**
	 * True when every element of subset is in superset; an empty subset gives true.
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	private void publishStory() {
		if(DebugHelper.checkOpen())Log.i(TAG, "publishStory()");
		Session session = Session.getActiveSession();

		if (session != null) {

			// Check for publish permissions
			List<String> permissions = session.getPermissions();
			if (!isSubsetOf(PERMISSIONS, permissions)) {
				pendingPublishReauthorization = true;
				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(activity, PERMISSIONS);
				session.requestNewPublishPermissions(newPermissionsRequest);
				return;
			}

			// 發文內容
			postParams = new Bundle();
			// Built fresh for every post so values from an earlier share do not linger in the
			// bundle.
			postParams = setParameters(postParams);

			// 回傳值
			Request.Callback callback = new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					// postId stays null when the response has no graph object or no id field;
					// errors are only logged.
					String postId = null;
					if (response.getGraphObject() != null) {
						JSONObject graphResponse = response.getGraphObject().getInnerJSONObject();
						try {
							postId = graphResponse.getString("id");
						} catch (JSONException e) {
							if(DebugHelper.checkOpen())Log.v(TAG, "1.JSON error " + e.getMessage());
						}
					}
					FacebookRequestError error = response.getError();
					
					if (error != null) {
						if(DebugHelper.checkOpen())Log.v(TAG, "2.FacebookRequestError error " + error.getErrorMessage());
					} else {
						if(DebugHelper.checkOpen())Log.v(TAG, "分享成功!! postId" + postId);
					}
				}
			};

			// The POST runs in a RequestAsyncTask, so publishStory returns before the response
			// arrives.
			Request request = new Request(session, "me/feed", postParams, HttpMethod.POST, callback);
			RequestAsyncTask task = new RequestAsyncTask(request);
			task.execute();
		}
	}

	public Bundle setParameters(Bundle _parameters) {
		// 判斷是哪種格式
		if (mType == SHARE_POI) {
			_parameters.putString(KEY_NAME, getName());
			_parameters.putString(KEY_DESCRIPTION, getDescription());
			_parameters.putString(KEY_CAPTION, mCaption);
			_parameters.putString(KEY_PICTURE, getPicture());
			_parameters.putString(KEY_LINK, mURL);
		} else if (mType == SHARE_COUPON) {
			_parameters.putString(KEY_NAME, getName());
			_parameters.putString(KEY_DESCRIPTION, getDescription());
			_parameters.putString(KEY_PICTURE, getPicture());
			_parameters.putString(KEY_CAPTION, mCaption);
			_parameters.putString(KEY_LINK, mURL);
		} else {
			_parameters.putString(KEY_NAME, mContext.getString(R.string.app_name));
		}
		return _parameters;
	}
}
