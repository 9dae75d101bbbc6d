/*
 * Maps a recognized voice phrase to an app action: opening a screen, prompting the user to log in,
 * or stopping navigation.
 */
package com.tortafen.vr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tortafen.navi.NaviEngine;
import com.tortafen.navi.SettingEngine;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.info.UIInfoFav;
import com.tortafen.ui.info.UIInfoHistory;
import com.tortafen.ui.navi.MapViewActivity;
import com.tortafen.ui.trip.UiTripMain;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.MemberHelper;

public class VoiceCommandDispatcher {

	/**
	 * Each phrase is tested in its own if, not else-if, but the phrases differ, so at most one
	 * branch runs. Unmatched phrases do nothing, and several matched phrases have empty branches.
	 * A null command throws at the first equals.
	 */
	public void dispatchCommand(Context context, String command) {

		if (command.equals("導航地圖")) {
			context.startActivity(new Intent(context, MapViewActivity.class));
		}

		if (command.equals("車主專區") || command.equals("車主服務")) {
			// The login prompt shows only when no valid member key is stored; a logged-in user
			// gets no action. The context must be an Activity for the cast.
			if (!AppUtils.isValidString(MemberHelper.getMemberKey(context))) {
				AppUtils.showLongToast((Activity) context, context.getString(R.string.login_dialog_message));
			}
		}

		if (command.equals("我的行程")) {
			context.startActivity(new Intent(context, UiTripMain.class));
		}

		if (command.equals("即時路況")) {

		}

		if (command.equals("天氣") || command.equals("各地天氣")) {

		}

		if (command.equals("我的周邊")) {

		}

		if (command.equals("取消導航") || command.equals("停止導航") || command.equals("結束導航") || command.equals("導航停止") || command.equals("導航結束") || command.equals("導航取消")) {
			stopNavigation(context);
		}

		if (command.equals("我的最愛")) {
			context.startActivity(new Intent(context, UIInfoFav.class));
		}

		if (command.equals("查詢記錄")) {
			context.startActivity(new Intent(context, UIInfoHistory.class));
		}

		if (command.equals("關鍵字")) {
			Activity activity = (Activity) context;
		}

		if (command.equals("路段地址")) {
			Activity activity = (Activity) context;
		}

		if (command.equals("其他查詢")) {

		}

	}

	// 導航停止(語音停止導航)
	protected void stopNavigation(Context context) {
		// Terminate Navi when guidance is running
		if (EngineApi.ApiProxy_getInteger(10, 0) == 1) {
			EngineApi.ApiProxy_execute(16);
		}

		// Runs whether or not guidance was active, dropping the planned route and both route lists
		// before re-enabling the map view flag.
		NaviEngine.cancelRoute();
		NaviEngine.getMainRoute().clear();
		NaviEngine.getTempRoute().clear();
		SettingEngine.enableMapViewFlag();
	}
}
