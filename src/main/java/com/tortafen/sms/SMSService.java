package com.tortafen.sms;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.model.GeoMsgFileData;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.model.SmsFileData;
import com.tortafen.model.SmsHistory;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.gotcha.UIGotchaSmsGeo;
import com.tortafen.ui.sms.UIFriendGotchaRequest;
import com.tortafen.ui.sms.UIFriendPoiShare;
import com.tortafen.ui.sms.UIGotchaFriendReply;
import com.tortafen.ui.sms.UISmsMyLocationReply;
import com.tortafen.ui.sms.UISmsPhoneReply;
import com.tortafen.ui.sms.UISmsReplyNotFound;

/**
 * Acts on the app SMS of one SMS_RECEIVED broadcast (SMSReceiver, or NaviKing started with
 * isSMS): keeps what they bring (shared places, geo messages, friends' answers, the GeoBot's
 * replies) and, while NaviKing runs, opens the scene that shows it. A friend's request that the
 * safe net answers by itself, and the GeoBot's position for it, are handled with no scene.
 */
public class SMSService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Bundle extras = intent != null ? intent.getExtras() : null;
		Object[] pdus = extras != null ? (Object[]) extras.get("pdus") : null;
		if (pdus != null) {
			GotchaDataManager.init(getApplicationContext());
			SMSClass[] msgs = new SMSClass[pdus.length];
			for (int i = 0; i < pdus.length; i++)
				msgs[i] = new SMSClass((byte[]) pdus[i]);
			for (SMSCommand cmd : SMSCommand.parse(msgs))
				execute(cmd);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	private static double number(String value) {
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static float toFloat(String value) {
		return (float) number(value);
	}

	/** Scenes are opened only inside a running NaviKing. */
	private static boolean hasUI() {
		return NaviKing.getInstance() != null && SceneManager.getActivity() != null;
	}

	void execute(SMSCommand cmd) {
		Log.v("SMSCommand", "execute GC" + cmd.id + " from " + cmd.sender);
		SharedPreferences pref = getSharedPreferences(SMSCommand.PREFS, MODE_PRIVATE);
		long now = System.currentTimeMillis();
		boolean ui = hasUI();
		int current = ui ? SceneManager.getCurrentViewLayoutResId() : -1;

		switch (cmd.id) {
		case 1: {
			// name;tel;address or name;tel;lat;lon
			boolean coords = cmd.fields.length >= 4;
			SmsFileData data = new SmsFileData(SMSFileDBAdapter.FALSE, cmd.sender, cmd.field(0),
					coords ? "" : cmd.field(2), cmd.field(1), coords ? toFloat(cmd.field(2)) : 0,
					coords ? toFloat(cmd.field(3)) : 0, 1, now);
			SMSFileDBAdapter db = new SMSFileDBAdapter(this).open();
			db.insertEntry(data);
			db.close();
			if (ui) {
				((UIFriendPoiShare) SceneManager.getController(R.layout.friend_poi_share)).setSmsFileData(data);
				SceneManager.setUIView(R.layout.friend_poi_share);
			}
			break;
		}
		case 2:
			// SMSReceiver has told whether the safe net answers this friend by itself
			if (SMSCommand.getIsAutoReply(this)) {
				pref.edit().putString("friendAddrQueryingMyLoc", cmd.sender).commit();
				SMSCommand.setNoUISmsState(this, true);
				new SMSSender(this).sendSmsQueryMyLocation();
			} else if (ui) {
				((UIFriendGotchaRequest) SceneManager.getController(R.layout.friend_gotcha_request)).setRequest(cmd.sender);
				SceneManager.setUIView(R.layout.friend_gotcha_request);
			}
			break;
		case 3: {
			// lat;lon of the friend we asked
			SMSGotchaDBAdapter db = new SMSGotchaDBAdapter(this).open();
			SmsHistory asked = null;
			String national = cmd.sender.substring(cmd.sender.startsWith("0") ? 1 : 0);
			try {
				asked = db.getEntryByPhone(cmd.sender, national, "+886" + national);
			} catch (SQLException e) {
				Log.d("SMSService", "No request sent to " + cmd.sender);
			}
			SmsHistory hist = new SmsHistory(asked != null ? asked.getIndex() : -1,
					asked != null ? asked.getName() : cmd.sender, asked != null ? asked.getPhone() : cmd.sender,
					asked != null ? asked.getRequestTime() : now, now, 1,
					toFloat(cmd.field(0)), toFloat(cmd.field(1)));
			db.insertEntry(hist);
			db.close();
			if (ui) {
				((UIGotchaFriendReply) SceneManager.getController(R.layout.gotcha_friend_reply)).setSmsHistory(hist);
				SceneManager.setUIView(R.layout.gotcha_friend_reply);
			}
			break;
		}
		case 4:
			// lat;lon: the GeoBot located us
			if (SMSCommand.getNoUISmsState(this)) {
				SMSCommand.setNoUISmsState(this, false);
				new SMSSender(this).sendSmsReplyMyLocation(pref.getString("friendAddrQueryingMyLoc", ""),
						number(cmd.field(0)), number(cmd.field(1)));
				pref.edit().putString("friendAddrQueryingMyLoc", "").commit();
				break;
			}
			pref.edit().putString("gc04LocLat", cmd.field(0)).putString("gc04LocLon", cmd.field(1)).commit();
			if (ui) {
				((UISmsMyLocationReply) SceneManager.getController(R.layout.sms_mylocation_reply)).setRealPreviousPage(current);
				SceneManager.setUIView(R.layout.sms_mylocation_reply);
			}
			break;
		case 5: {
			// lat;lon;address answering an address query
			pref.edit().putString("gc05LocLat", cmd.field(0)).putString("gc05LocLon", cmd.field(1))
					.putString("gc05SearchAddr", cmd.field(2)).commit();
			SMSFileDBAdapter db = new SMSFileDBAdapter(this).open();
			db.insertEntry(new SmsFileData(SMSFileDBAdapter.FALSE, "", cmd.field(2), cmd.field(2), "",
					toFloat(cmd.field(0)), toFloat(cmd.field(1)), 5, now));
			db.close();
			if (ui)
				SceneManager.setUIView(R.layout.sms_address_reply);
			break;
		}
		case 6: {
			// lat;lon;number asked;answer of the yellow pages
			pref.edit().putString("gc06LocLat", cmd.field(0)).putString("gc06LocLon", cmd.field(1))
					.putString("gc06SearchTel", cmd.field(2)).putString("gc06SearchResult", cmd.field(3)).commit();
			SMSFileDBAdapter db = new SMSFileDBAdapter(this).open();
			db.insertEntry(new SmsFileData(SMSFileDBAdapter.FALSE, "", cmd.field(2), "", cmd.field(3),
					toFloat(cmd.field(0)), toFloat(cmd.field(1)), 6, now));
			db.close();
			if (ui) {
				((UISmsPhoneReply) SceneManager.getController(R.layout.sms_phone_reply)).setRealPreviousPage(current);
				SceneManager.setUIView(R.layout.sms_phone_reply);
			}
			break;
		}
		case 9:
			// number;code;MMDD: the friend locator's sign-up code
			pref.edit().putString("gc09TelNumber", GotchaDataManager.trimNum(cmd.field(0)))
					.putString("gc09VerificationCode", cmd.field(1)).putString("gc09CodeValidDate", cmd.field(2)).commit();
			GotchaDataManager.setRegistrationStage(GotchaDataManager.REG_STAGE_RECEIVED_VERYFY_SMS);
			if (ui)
				SceneManager.setUIView(R.layout.gotcha_sign_up);
			break;
		case 10:
			// kind (5 address, 6 number);what was asked: nothing was found
			int code = 0;
			try {
				code = Integer.parseInt(cmd.field(0).trim());
			} catch (NumberFormatException e) {
			}
			pref.edit().putInt("gc10SearchCode", code).putString("gc10SearchAddr", cmd.field(1)).commit();
			if (ui)
				SceneManager.setUIView(R.layout.sms_reply_not_found);
			break;
		case 12:
			// a friend invites us to the friend locator
			if (ui)
				SceneManager.setUIView(R.layout.gotcha_location_welcome);
			break;
		case 13:
			// reason;hint: the GeoBot could not serve a request
			if (ui) {
				UISmsReplyNotFound notFound = (UISmsReplyNotFound) SceneManager.getController(R.layout.sms_reply_not_found);
				SceneManager.setUIView(R.layout.sms_reply_not_found);
				notFound.isFromGC13(cmd.field(0), cmd.field(1));
			}
			break;
		case 16:
		case SMSCommand.GEO_SMS: {
			// lat;lon;text from a friend, or a GeoSMS
			String text = cmd.field(2);
			GeoMsgFileData data = new GeoMsgFileData(SMSGeoMsgDBAdapter.FALSE, GotchaDataManager.getIMSI(),
					cmd.sender, toFloat(cmd.field(0)), toFloat(cmd.field(1)),
					text.replace("\r\n", "%0d%0a").replace("\n", "%0d%0a"), now);
			SMSGeoMsgDBAdapter db = new SMSGeoMsgDBAdapter(this).open();
			db.insertEntry(data);
			db.close();
			if (ui) {
				UIGotchaSmsGeo geo = (UIGotchaSmsGeo) SceneManager.getController(R.layout.gotcha_sms_geo);
				geo.setGeoMsgData(data, -1);
				geo.setIsFromList(false);
				geo.setIsFromSMS(true);
				geo.setCurrentLayout(current);
				SceneManager.setUIView(R.layout.gotcha_sms_geo);
			}
			break;
		}
		default:
			break;
		}
	}
}
