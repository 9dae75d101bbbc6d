/*
 * Runs sharing, review and error-report actions for a point of interest, backed by a per-POI cache
 * of the server's rich content. sharedPoiBySystemUtitly and launchLocalKingFun act at once when
 * the cache holds POI info and then refresh the cache silently; when it does not, they fetch from
 * the server first and act on the result. getPOIRichContentBeforeExcuteAction runs that fetch in
 * an AsyncTask: it reads the cache before the request, writes back only changed content, and in
 * foreground mode shows a progress dialog and then carries out the action. A fetch that returns
 * nothing leads to the web-connecting screen.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.api.caller.LocalKingFunCaller;
import com.tortafen.api.exception.ApiException;
import com.tortafen.api.exception.NotInstalledException;
import com.tortafen.api.exception.VersionNotSupportException;
import com.tortafen.model.POIData;
import com.tortafen.model.POIRichResult;
import com.tortafen.model.json.UKExtraInfo;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.weblocation.UIWebDBConnecting;
import com.tortafen.web.WebAgent;

public class SharePoiUtility {

	public static final String TAG = "SharePoiUtility";
	/**
	 * Action codes for getPOIRichContentBeforeExcuteAction and launchLocalKingFun; they do not
	 * line up with PostOnNative's share-type values.
	 */
	public static final int SHARE_POI = 0;
	public static final int COMMENT_POI = 1;
	public static final int FEEDBACK_POI = 2;
	private final static String GOOGLE_PLAY_HTTPS = "http://play.google.com/store/apps/details?id=";
	public static final String SHARE_INTENT_TYPE = "text/plain";
	/**
	 * 分享活動
	 * @param activity
	 * @param title email一般無作用
	 * @param content 訊息內容
	 */
	public static void share(Activity activity,String title ,String content)
	{
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType(SHARE_INTENT_TYPE);
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT,title);
		sharingIntent.putExtra(Intent.EXTRA_TEXT, content);
		// Wrapping the intent in a chooser shows the share_poi_title picker even when the user has
		// set a default app for ACTION_SEND.
		activity.startActivity(Intent.createChooser(sharingIntent, activity.getString(R.string.share_poi_title)));
	}

	static String appendToShareContent(Activity activity,String contentRaw)
	{
		// For content "A" the result is "\nA\n" followed by the share_poi_infomation text; null
		// content gives "\n\n" followed by that text.
		String applyEmail = "\n";
		String extraInfo = "";
		StringBuffer sb = new StringBuffer();

		if (contentRaw != null)
		{
			sb.append(contentRaw);
		}
		sb.append("\n");
		sb.append( activity.getString(R.string.share_poi_infomation));
		extraInfo = sb.toString();
		applyEmail = applyEmail+ extraInfo;

		return applyEmail;
	}

	/**
	 * 取得 POI 的豐富內容於內嵌主動執行L Action 之前
	 *
	 * @param activity 本身Activity
	 * @param poiData 單純的POIData	 (ubCode or KingID)
	 * @param action 行為 SharePoiUtility.SHARE_POI,SharePoiUtility.COMMENT_POI,SharePoiUtility.FEEDBACK_POI
	 * @param notRunInBackground 是否放在背景執行JSON Call SERVER (主要當有SHARE_POI 行為去取得資料後,共同作用執行背景更新資料)
	 */

	public static void getPOIRichContentBeforeExcuteAction(final Activity activity,final POIData poiData , int action ,boolean notRunInBackground)
	{
		// bufferString serves both as the code sent in UKExtraInfo and as the cache key, the same
		// key getCachePoiRichResult reads.
		String ubcode = poiData.bufferString;
		UKExtraInfo ukExtraInfo = new UKExtraInfo("",ubcode,1,10);
		new AsyncTask<UKExtraInfo, Object, POIRichResult>()
		{
			ProgressDialog mProgessDialog = null;
			POIRichResult currentPoiRichResult;
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				// Only foreground mode shows a progress dialog; background mode leaves the screen
				// untouched.
				if (notRunInBackground)
				{
					mProgessDialog = Utility.buildProgressDialogAndSetCancelIfDismiss(NaviKing.getInstance(),R.string.empty_title, R.string.dia_body_msg_please_wait, this);
					mProgessDialog.show();
				}
				String ubcode = poiData.bufferString;
				// Loaded on the UI thread before the request so onPostExecute can tell whether the
				// server's answer differs from what was cached.
				POIRichResult result = getCacheData(NaviKing.getInstance(),ubcode);
				if (result != null)
					currentPoiRichResult = result;
			}

			@Override
			protected POIRichResult doInBackground(UKExtraInfo... params)
			{
				UKExtraInfo extInfo = params[0];
				POIRichResult result =null;

				// With no network the task returns null without any request, which onPostExecute
				// treats like a failed fetch.
				boolean isNetworkWorking = Utility.isNetworkWorking(activity);
				if (isNetworkWorking)
				{
					result = WebAgent.getPOIRichContnet(activity, extInfo);
				}
				return result;
			}

			@Override
			protected void onPostExecute(POIRichResult result)
			{
				super.onPostExecute(result);
				// isNotSameData decides whether to write the cache; the fresh result becomes
				// current even when it is unchanged.
				boolean needUpdate = POIRichResult.isNotSameData(currentPoiRichResult, result);
				currentPoiRichResult = result;
				if (needUpdate)
					setCacheData(activity, ubcode, result);

				// In background mode the task ends after the cache write, with no dialog to close
				// and no action to run.
				if (notRunInBackground)
				{
					hideProgressDialog();
					handleAction(result);
				}


			}

			void handleAction(POIRichResult result)
			{
				if (result != null) {
					switch (action) {

						case SHARE_POI:
							// currentPoiRichResult was just set to result, so the share uses fresh
							// server data; PostOnNative falls back to poiData when that lacks POI
							// info.
							PostOnNative.share(activity, PostOnNative.SHARE_POI, poiData,currentPoiRichResult );
							break;
						case COMMENT_POI:
							// Review and feedback need a POI ID from the server; without one the
							// user gets the no-rich-content message instead.
							if (result.getPOIInfo() != null && result.getPOIInfo().getPoiId() != null)
							{
								lauchLocalKingFunCommentaActivity(activity, result.getPOIInfo().getPoiId());
							}
							else
							{
								createNoPoiRichContentUIMessage(activity);
							}
							break;
						case FEEDBACK_POI:
							if (result.getPOIInfo() != null && result.getPOIInfo().getPoiId() != null)
							{
								lauchLocalKingFunReportActivity(activity, result.getPOIInfo().getPoiId());
							}
							else
							{
								createNoPoiRichContentUIMessage(activity);
							}
							break;

						default:
							break;

					}
				}
				else
				{
					// A null result covers both the offline case and a request that returned
					// nothing.
					showNotNetworkConnected();
				}

			}

			void hideProgressDialog() {
				// Called only in foreground mode, where onPreExecute created the dialog.
				if (mProgessDialog.isShowing())
					mProgessDialog.dismiss();
			}
			/**
			 * 紀錄POI豐富內容Call Server資料(有可能為NULL)
			 * @param context
			 * @param PoiID
			 * @param poiRichResult
			 */
			public void setCacheData(Context context, String PoiID,POIRichResult poiRichResult) {
				String content = null;
				if (poiRichResult != null)
				{
					// A null result is stored as null content rather than skipped, so the cache
					// entry reflects the last answer.
					content = poiRichResult.getRawData();
				}
				SettingsManager.PoiCache.setPoiCacheData(context,PoiID, content);
			}

			public POIRichResult getCacheData(Context context, String PoiID)
			{
				POIRichResult poiRichResult = null;
				String jsonData= SettingsManager.PoiCache.getPoiCacheData(context, PoiID);
				if (jsonData != null)
				{
					poiRichResult = new POIRichResult(jsonData);
				}
				return poiRichResult;
			}

		}.execute(ukExtraInfo);


	}

	public static POIRichResult getCachePoiRichResult(Activity activity,POIData poiData)
	{
		POIRichResult poiRichResult = null;
		// Returns null when nothing is cached under bufferString, otherwise a result parsed from
		// the stored JSON.
		String jsonData= SettingsManager.PoiCache.getPoiCacheData(activity, poiData.bufferString);
		if (jsonData != null)
		{
			poiRichResult = new POIRichResult(jsonData);
		}
		return poiRichResult;
	}

	public static void goToGooglePlay(Activity activity, String packageName)
	{
		// Opens the store listing in whichever app handles the link, as a new task.
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_PLAY_HTTPS + packageName));
		web.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(web);
	}

	public static void lauchLocalKingFunCommentaActivity(final Activity activity, String ID)
	{
		DebugHelper.debugLog(TAG,"lauchCommentaActivity:"+ID);
		// A null or empty ID does nothing and shows no message.
		if (ID != null && ID.length() > 0)
		{
			try
			{
				// An ApiException is only printed; a missing app brings a dialog leading to its
				// store page, and an unsupported version brings its own dialog.
				LocalKingFunCaller.goToPoiReview(activity, ID);
			} catch (ApiException e)
			{
				e.printStackTrace();
			} catch (NotInstalledException e)
			{
				e.printStackTrace();
				DialogAgent.showDialogNotInstall(activity, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						goToGooglePlay(activity, "com.tortafen.localkingfun.tw");
					}
				});
			} catch (VersionNotSupportException e)
			{
				e.printStackTrace();
				DialogAgent.showDialogVersionNotSupport(activity);
			}
		}
	}

	static void lauchLocalKingFunReportActivity(Activity activity,String ID )
	{
		DebugHelper.debugLog(TAG, "lauchReportActivity:" + ID);
		if (ID != null && ID.length() > 0)
		{

			try
			{
				// Unlike the review path, this call and its dialogs use NaviKing.getInstance()
				// instead of the activity passed in.
				LocalKingFunCaller.goToPoiErrorReport(NaviKing.getInstance(), ID);
			}
			catch (ApiException e)
			{
				e.printStackTrace();
			}
			catch (NotInstalledException e)
			{
				e.printStackTrace();
				DialogAgent.showDialogNotInstall(NaviKing.getInstance(), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						goToGooglePlay(NaviKing.getInstance(), "com.tortafen.localkingfun.tw");
					}
				});

			} catch (VersionNotSupportException e)
			{
				e.printStackTrace();
				DialogAgent.showDialogVersionNotSupport(NaviKing.getInstance());
			}

		}
	}


	public static void sharedPoiBySystemUtitly(Activity activity,POIData poiData)
	{
		POIRichResult poiRichResult = getCachePoiRichResult(activity,poiData);
		boolean isPoiRichResultEmpty = false;
		if (poiRichResult == null || poiRichResult.getPOIInfo() == null)
		{
			isPoiRichResultEmpty = true;
		}

		// With no cached POI info but a network, fetch first and share the result; otherwise share
		// at once and refresh in the background, so with no cache and no network the text comes
		// from poiData alone.
		if(isPoiRichResultEmpty && Utility.isNetworkWorking(activity))
		{
			getPOIRichContentBeforeExcuteAction(activity, poiData, SharePoiUtility.SHARE_POI,true);
		}
		else
		{
			PostOnNative.share(activity, PostOnNative.SHARE_POI, poiData,poiRichResult );
			getPOIRichContentBeforeExcuteAction(activity, poiData, SharePoiUtility.SHARE_POI,false);
		}

	}

	public static void launchLocalKingFun(Activity activity,POIData poiData,int action)
	{
		POIRichResult poiRichResult = getCachePoiRichResult(activity,poiData);
		boolean isPoiRichResultEmpty = false;
		if (poiRichResult == null || poiRichResult.getPOIInfo() == null)
		{
			isPoiRichResultEmpty = true;
		}

		if (isPoiRichResultEmpty)
		{
			if (Utility.isNetworkWorking(activity))
			{
				getPOIRichContentBeforeExcuteAction(activity, poiData, action, true);
			}
			else
			{
				showNotNetworkConnected();
			}
		}
		else
		{
			String poiId = poiRichResult.getPOIInfo().getPoiId();
			// A SHARE_POI action with a cached result launches nothing here; only the background
			// refresh below runs.
			if (action == COMMENT_POI)
			{
				lauchLocalKingFunCommentaActivity(activity,poiId);
			}
			else if (action == FEEDBACK_POI)
			{
				lauchLocalKingFunReportActivity(activity, poiId);
			}

			getPOIRichContentBeforeExcuteAction(activity, poiData, action, false);
		}
	}


	static void showNotNetworkConnected()
	{
		UIWebDBConnecting control = (UIWebDBConnecting) SceneManager.getController(R.layout.weblocation_webdb_connecting);
		control.setRetrunToPrevious(true);
		// The current layout is recorded before switching, since after setUIView it would be the
		// connecting screen itself; that screen later returns to it.
		control.setPrevious(SceneManager.getCurrentViewLayoutResId());
		control.SetShowHomeBtn(false);
		SceneManager.setUIView(R.layout.weblocation_webdb_connecting);
	}

	public static void createNoPoiRichContentUIMessage(Activity _activity)
	{
		final UIMessage uiMessage = new UIMessage(_activity, UIMessage.DIALOG_CLOSE);

		uiMessage.setMessageTitle(_activity.getString(R.string.no_rich_content_title));
		uiMessage.setMessageBody(_activity.getString(R.string.no_rich_content_body));
		// A close-style dialog without a home button; the negative button only dismisses it.
		uiMessage.getHomeBtn().setVisibility(View.GONE);
		uiMessage.setNegativeButtonListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				uiMessage.dismiss();
			}
		});

		uiMessage.show();
	}

}
