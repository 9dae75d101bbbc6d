package com.tortafen.sms;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.gsm.SmsMessage;

import com.tortafen.model.GotchaDataManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One app SMS as SMSSender writes it: "GCnn;body", or parts "GCnn" + count + index + two-character
 * serial + ";" + body, where the body of the friend commands (01, 02, 03, 12, 16) starts with the
 * other party's number and ';'. A GeoSMS ("GeoSMS/lat,lon text" or a link "...q=lat,lon&GeoSMS"
 * and a text line) becomes command GEO_SMS with the fields lat, lon, text. Also keeps the
 * receiver's state in the "smsReceivedMessages" preferences.
 */
public class SMSCommand {

	public static final String PREFS = "smsReceivedMessages";
	public static final int GEO_SMS = 0;
	/** The GeoBot's number, which relays the friend commands. */
	public static final String GEOBOT_ADDR = "130305";

	private static final Pattern GEO_SMS_V1 = Pattern.compile(
			"^GeoSMS/\\s*(-?[0-9.]+)\\s*[,;]\\s*(-?[0-9.]+)[\\s,;/]*(.*)$", Pattern.DOTALL);
	private static final Pattern GEO_SMS_V3 = Pattern.compile(
			"[?&]q=\\s*(-?[0-9.]+)\\s*,\\s*(-?[0-9.]+)[^\\n]*&GeoSMS[^\\n]*\\n?(.*)$", Pattern.DOTALL);

	/** GC number, or GEO_SMS. */
	public final int id;
	/** The friend the command comes from: the number the GeoBot names, else the sender's. */
	public final String sender;
	/** The body split at ';'. */
	public final String[] fields;

	private SMSCommand(int id, String sender, String[] fields) {
		this.id = id;
		this.sender = sender;
		this.fields = fields;
	}

	public String field(int i) {
		return i < fields.length ? fields[i] : "";
	}

	private static boolean hasPeer(int id) {
		return id == 1 || id == 2 || id == 3 || id == 12 || id == 16;
	}

	/** "+886912345678", "912345678" and "0912345678" all become "0912345678". */
	public static String localNumber(String addr) {
		String num = addr == null ? "" : addr.trim();
		if (num.startsWith("+886"))
			num = num.substring(4);
		if (num.length() == 0 || num.startsWith("0") || num.equals(GEOBOT_ADDR))
			return num;
		return "0" + num;
	}

	/**
	 * The app commands among one broadcast's messages ({address, body} each); the parts of a
	 * multi-part command are joined in index order, and a command with parts missing is dropped.
	 */
	public static List<SMSCommand> parse(List<String[]> msgs) {
		List<SMSCommand> result = new ArrayList<SMSCommand>();
		Map<String, String[]> parts = new LinkedHashMap<String, String[]>();
		for (String[] msg : msgs) {
			String addr = msg[0];
			String body = msg[1];
			Matcher geo = null;
			if (body.startsWith(SMSReceiver.GEO_SMS_PREFIX))
				geo = GEO_SMS_V1.matcher(body);
			else if (body.startsWith(SMSReceiver.GEO_SMS_V3_PREFIX) && body.indexOf(SMSReceiver.GEO_SMS_V3_KEYWORD) > 0)
				geo = GEO_SMS_V3.matcher(body);
			if (geo != null) {
				if (geo.find())
					result.add(new SMSCommand(GEO_SMS, localNumber(addr),
							new String[] {geo.group(1), geo.group(2), geo.group(3).trim()}));
				continue;
			}
			if (!body.startsWith("GC") || body.length() < 5)
				continue;
			int id;
			try {
				id = Integer.parseInt(body.substring(2, 4));
			} catch (NumberFormatException e) {
				continue;
			}
			if (body.charAt(4) == ';') {
				add(result, id, addr, body.substring(5));
				continue;
			}
			int count = Character.digit(body.charAt(4), 10);
			int index = body.length() > 8 ? Character.digit(body.charAt(5), 10) : -1;
			if (index < 1 || index > count || body.charAt(8) != ';')
				continue;
			String key = id + ";" + body.substring(6, 8) + ";" + addr;
			String[] got = parts.get(key);
			if (got == null) {
				got = new String[count + 1];
				got[0] = addr;
				parts.put(key, got);
			}
			if (index < got.length)
				got[index] = body.substring(9);
		}
		for (Map.Entry<String, String[]> e : parts.entrySet()) {
			String[] got = e.getValue();
			int id = Integer.parseInt(e.getKey().substring(0, e.getKey().indexOf(';')));
			StringBuilder body = new StringBuilder();
			String peer = null;
			boolean complete = true;
			for (int i = 1; i < got.length && complete; i++) {
				complete = got[i] != null;
				String part = complete ? got[i] : "";
				if (hasPeer(id)) {
					int sep = part.indexOf(';');
					if (peer == null)
						peer = sep < 0 ? part : part.substring(0, sep);
					part = sep < 0 ? "" : part.substring(sep + 1);
				}
				body.append(part);
			}
			if (complete)
				result.add(make(id, got[0], peer, body.toString()));
		}
		return result;
	}

	private static void add(List<SMSCommand> result, int id, String addr, String body) {
		String peer = null;
		if (hasPeer(id)) {
			int sep = body.indexOf(';');
			peer = sep < 0 ? body : body.substring(0, sep);
			body = sep < 0 ? "" : body.substring(sep + 1);
		}
		result.add(make(id, addr, peer, body));
	}

	private static SMSCommand make(int id, String addr, String peer, String body) {
		String from = peer != null && localNumber(addr).equals(GEOBOT_ADDR) ? peer : addr;
		return new SMSCommand(id, localNumber(from), body.split(";", -1));
	}

	public static List<SMSCommand> parse(SMSClass[] msgs) {
		List<String[]> list = new ArrayList<String[]>();
		for (SMSClass msg : msgs)
			list.add(new String[] {msg.getOriginatingAddress(), msg.getMessageBody()});
		return parse(list);
	}

	/**
	 * A friend's location request is answered with no screen when the safe net is on, the friend
	 * is on the allow list and the request carries the digest of the owner's safe code.
	 */
	private static boolean verifyGC02(Context context, List<String[]> msgs) {
		GotchaDataManager.init(context.getApplicationContext());
		for (SMSCommand cmd : parse(msgs)) {
			if (cmd.id != 2)
				continue;
			return GotchaDataManager.getOwnerSafeNetStatus()
					&& GotchaDataManager.getAllowFriend(GotchaDataManager.trimNum(cmd.sender))
					&& GotchaDataManager.isSecurityPWDCorrect(cmd.field(0));
		}
		return false;
	}

	public static boolean verifyGC02Safenet(Context context, SmsMessage[] msgs) {
		List<String[]> list = new ArrayList<String[]>();
		for (SmsMessage msg : msgs)
			list.add(new String[] {msg.getOriginatingAddress(), msg.getMessageBody()});
		return verifyGC02(context, list);
	}

	public static boolean verifyGC02Safenet(Context context, SMSClass[] msgs) {
		List<String[]> list = new ArrayList<String[]>();
		for (SMSClass msg : msgs)
			list.add(new String[] {msg.getOriginatingAddress(), msg.getMessageBody()});
		return verifyGC02(context, list);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void setIsAutoReply(Context context, boolean isAutoReply) {
		prefs(context).edit().putBoolean("isAutoReply", isAutoReply).commit();
	}

	public static boolean getIsAutoReply(Context context) {
		return prefs(context).getBoolean("isAutoReply", false);
	}

	/** Set while an automatic answer to a friend waits for the GeoBot's GC04 with our position. */
	public static void setNoUISmsState(Context context, boolean noUI) {
		prefs(context).edit().putBoolean("noUISms", noUI).commit();
	}

	public static boolean getNoUISmsState(Context context) {
		return prefs(context).getBoolean("noUISms", false);
	}
}
