/*
 * Fetches road-information data as a JSONArray from the web. getCMSWebData picks the path: when a
 * Facebook login ID is stored it calls WebAgent.getRoadInfo through getTmcFromWeb; otherwise it
 * runs web-service command 74 synchronously through GeoBotWSClient. loadCMSListEvent instead hands
 * three runnables to the internet-connecting screen, which runs the request and then updates the
 * CMS list. The static mWsResult carries the request's result from the exec runnable to the
 * post-exec runnable.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.content.Context;
import android.text.format.Time;
import android.util.Log;

import com.tortafen.R;
import com.tortafen.model.navi.CMS;
import com.tortafen.model.navi.CMS_GetRoadInfo;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.navi.UICMSList;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.web.GetRoadInfo;
import com.tortafen.web.WebAgent;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;

import org.json.JSONArray;

import java.util.Locale;

public class CMSHelper {
	static final String NOTE_UDT = "2010-11-11";
	static final String ACC_UDT = "2019-11-11";
	public static final boolean USE_ACCDIENT_FUNCTION = false;

	public static JSONArray getCMSWebData(Context context, CMS_GetRoadInfo uploadRoadInfo) {

		// A null request becomes an empty road list with the default update strings.
		if (uploadRoadInfo == null)
			uploadRoadInfo = new CMS_GetRoadInfo(new int[] {}, NOTE_UDT, ACC_UDT);

		int[] intRoadIdList = null;
		JSONArray jsonArrayTmcData = null;

		try {
			String facebookId = SettingsManager.GetFBLogInId((Activity) context);
			if (facebookId != null && facebookId.length() > 0) {
				intRoadIdList = uploadRoadInfo.getIntRoadIdList();
				jsonArrayTmcData = getTmcFromWeb(context, intRoadIdList);
			} else {
				WebServiceCommand cmd = new WebServiceCommand(74);
				final GeoBotWSClient client = new GeoBotWSClient();
				cmd.setCMSRoadData(uploadRoadInfo);
				client.setCommand(cmd);
				// A result of 1 means success; any other result, or an exception, leaves the
				// return value null.
				if (client.syncStart() == 1) {
					jsonArrayTmcData = cmd.getRespJsonArray();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonArrayTmcData;
	}

	static public JSONArray getTmcFromWeb(final Context ctx, int[] intRoadIdList) {
		return getTmcFromWeb(ctx, intRoadIdList, true);
	}

	public static JSONArray getTmcFromWeb(final Context ctx, int[] intRoadIdList, final boolean isTmcEventOpen) {
		String strNoteUdt = CMS.getUpdateTimeByFutureTime(ctx);

		String strAccUdt;

		// With events off, the accident update string is a fixed literal instead of the value from
		// CMS.getUpdateTime.
		if (isTmcEventOpen)
			strAccUdt = CMS.getUpdateTime(ctx);
		else
			strAccUdt = "2099-01-11";

		GetRoadInfo uploadRoadInfo = new GetRoadInfo(intRoadIdList, strNoteUdt, "2099-01-11", strAccUdt);

		JSONArray jsonArrayTmcData = WebAgent.getRoadInfo(ctx, uploadRoadInfo);
		return jsonArrayTmcData;
	}

	public static String getUpdateTime() {
		long updateTime = SettingsManager.getCMSUpdateLastTime();
		String strUpdateTime = ACC_UDT;

		// A stored 0 means no update time was recorded, so ACC_UDT is returned. Time.month is
		// zero-based, so +1 is needed: month 0 prints as 01.
		if (updateTime != 0) {
			Time time = new Time();
			time.set(updateTime);
			strUpdateTime = String.format(Locale.US, "%04d-%02d-%02d", time.year, time.month + 1, time.monthDay);
		}
		Log.i("Day", "UpdateTime:" + strUpdateTime);
		return strUpdateTime;
	}

	public static void setUpdateTime(long currentTime) {
		SettingsManager.setCMSUpdateLastTime(currentTime);
	}

	/**
	 * Written by the exec runnable in loadCMSListEvent and read by its post-exec runnable.
	 */
	static public int mWsResult = 0;

	public static void loadCMSListEvent() {
		final UIInternetConnecting webConn = (UIInternetConnecting) SceneManager.getController(R.layout.weblocation_internet_connecting);
		final WebServiceCommand cmd = new WebServiceCommand(74);
		final GeoBotWSClient client = new GeoBotWSClient();
		final UICMSList mCtrl = (UICMSList) SceneManager.getController(R.layout.navi_cms_list);

		Runnable Exec = new Runnable() {
			public void run() {
				// The road info is prepared inside the exec runnable, when the connecting screen
				// runs it, not when loadCMSListEvent is called.
				cmd.setCMSRoadData(mCtrl.prepareRoadInfo());
				client.setCommand(cmd);
				mWsResult = client.syncStart();
			}
		};

		Runnable postExec = new Runnable() 
		{
			public void run() 
			{
				// On success the list is refreshed from the response and shown; on failure the
				// connecting screen shows its failure message.
				if (mWsResult == 1)
				{
					mCtrl.updateCMSListFromPathManager(cmd.getRespJsonArray());
					SceneManager.setUIView(R.layout.navi_cms_list);
				} else {
					webConn.showConnFailedMsg();
				}
			}
		};

		Runnable cancel = new Runnable() {
			public void run() {
				SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
			}
		};

		// The runnables must be set before start so that the connecting screen has them to run.
		webConn.setRunnables(Exec, postExec, cancel);
		webConn.start();
	}
}
