/*
 * Builds tagged text messages (types GC01 to GC16) from app data and sends them through the
 * platform SmsManager, mostly to a fixed server number. Each public method assembles a payload and
 * hands it to sendSMS, which first checks that the SIM is ready and the phone is not roaming. It
 * then picks one of three framings: chunked parts that carry a header with the peer number,
 * chunked parts without a number (GC07), or one plain "type;payload" message. The two
 * friend-location queries also record the request in a local history table, and sendGeoSms sends
 * its own text without these checks.
 */
package com.tortafen.sms;

import android.content.Context;
import android.database.SQLException;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.telephony.gsm.SmsManager;
import android.util.Log;

import com.tortafen.NaviKing;
import com.tortafen.jni.BusNtvEngine;
import com.tortafen.jni.HashKey;
import com.tortafen.jni.RouteNtvEngine;
import com.tortafen.model.SmsHistory;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.DataDirectoryHelper;

import java.io.CharArrayReader;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class SMSSender {

	/**
	 * Per-part character budget; in the chunked framings the header is subtracted from it to get
	 * the payload room per part.
	 */
	private static final int GSM_SMS_LENGTH = 70;
	private static final boolean UseGeoSMSFormat = false; // 禁止使用GeoSMS Format
	// for GeoBot
	private static final String GEOBOT_SERVER_ADDR = "130305"; // 正常使用

	private static final String GEOSMS_SERVER_ADDR = "83811";
	/**
	 * The 62 digits and letters from which the two-character serial is drawn.
	 */
	private final static String randomStringBase = new String(
			"0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");

	
	
	/**
	 * Needed for system services (telephony, Wi-Fi) and the history database.
	 */
	private Context mContext;
	
	public SMSSender(Context _context) {
		mContext = _context;
	}
	
	/* マップ分享
	 * GC - Type 1
	 * destAddr - 電話ID
	 * poiName - 標的物名稱
	 * poiTel - 標的物電話
	 * poiAddr - 標的物地址
	 * poiX,poiY - 標的物座標資訊
	 */
	public void sendSmsSharePoi(String poiName, String poiTel, String poiAddr,
			String poiX, String poiY,String destAddr) {

		// Payload is "name;tel;location"; a null name or a short phone still leaves its empty
		// field and separator, so the field positions stay fixed.
		StringBuilder sbMsg = new StringBuilder();
		String destData = trimPhoneNum(destAddr);
		if (poiName != null)
			sbMsg.append(poiName + ";");
		else
			sbMsg.append(";");
		
		// Inserts a dash after the first two digits, e.g. "0223456789" becomes "02-23456789";
		// phones of two characters or fewer are dropped.
		if (poiTel != null && poiTel.length() > 2) {
			String tmpPhone = poiTel.substring(0, 2);
			tmpPhone += "-";
			tmpPhone += poiTel.substring(2);
			sbMsg.append(tmpPhone + ";");
		} else {
			sbMsg.append(";");
		}
		// An address longer than six characters is sent as is; otherwise the coordinates are sent
		// as "x;y".
		if (poiAddr != null && poiAddr.length() > 6)
			sbMsg.append(poiAddr);
		else
			sbMsg.append(poiX + ";" + poiY);

		sendSMS("GC01", destData, sbMsg.toString());
	}
	
	//查詢對方位置
	public void sendSmsQueryFriendLocation(String nickName, String destAddr) {
		String destData = trimPhoneNum(destAddr);
		// An empty payload still yields one part, because sliceMsg returns a single empty string
		// for it.
		sendSMS("GC02", destData, "");
		SMSGotchaDBAdapter smsGotchaDbAdapter = new SMSGotchaDBAdapter(mContext);
		smsGotchaDbAdapter.open();
		SmsHistory smsHistExist = null;
		// A SQLException here is treated the same as having no earlier entry for this number.
		try {
			// The lookup uses the number as passed, not the trimmed form that went into the
			// message.
			smsHistExist = smsGotchaDbAdapter.getEntryByPhone(destAddr);
		} catch (SQLException e) {
			Log.d("SMSSender", "No existing history for phone " + destAddr);
		}

		// Either way the row is written with status 0 and the current time as the request time;
		// this happens even when sendSMS skipped sending.
		if (smsHistExist != null) {
			smsHistExist.setRequestTime(System.currentTimeMillis());
			smsHistExist.setStatus(0);
			smsGotchaDbAdapter.insertEntry(smsHistExist);
		} else {
			SmsHistory smsHist = new SmsHistory(nickName, destAddr,
					System.currentTimeMillis(), 0, 0);
			smsGotchaDbAdapter.insertEntry(smsHist);
		}
		smsGotchaDbAdapter.close();	
	}
	
	//查詢對方位置(加上SafeCode)
	public void sendSmsQueryFriendLocationWithSafeCode(String nickName, String destAddr, String safeCode) {
		String hashCode = HashKey.GenerateHashDigest(safeCode);
		String destData = trimPhoneNum(destAddr);
		// The hash rides in the destination field, so it also counts against the header length
		// that sendSMS subtracts from the part budget.
		destData += ";" + hashCode;//加SafeCode
		sendSMS("GC02", destData, "");
		SMSGotchaDBAdapter smsGotchaDbAdapter = new SMSGotchaDBAdapter(mContext);
		smsGotchaDbAdapter.open();
		SmsHistory smsHistExist = null;
		try {
			smsHistExist = smsGotchaDbAdapter.getEntryByPhone(destAddr);
		} catch (SQLException e) {
			Log.d("SMSSender", "No existing history for phone " + destAddr);
		}

		if (smsHistExist != null) {
			smsHistExist.setRequestTime(System.currentTimeMillis());
			smsHistExist.setStatus(0);
			smsGotchaDbAdapter.insertEntry(smsHistExist);
		} else {
			SmsHistory smsHist = new SmsHistory(nickName, destAddr,
					System.currentTimeMillis(), 0, 0);
			smsGotchaDbAdapter.insertEntry(smsHist);
		}
		smsGotchaDbAdapter.close();			
	}
	
	
	public void sendSmsReplyMyLocation(String destAddr, double msgLat, double msgLng) {
		Log.v("SMSSender", "Send -Enter GC03 Reply Function");
		String destData = trimPhoneNum(destAddr);
		StringBuffer sb = new StringBuffer();
		sb.append(msgLat).append(";").append(msgLng);
		Log.v("SMSSender", "Send -GC03:" + destData +":"+ sb.toString());
		// Payload is "lat;lng" as Java's default double formatting prints them.
		sendSMS("GC03", destData, sb.toString());
	}
	
	public void sendSmsQueryMyLocation() {
		StringBuilder sbMsg = new StringBuilder();
		String mcc = "";
		String mnc = "";
		String wifi = "";
	
		TelephonyManager telMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String networkOperator = telMgr.getNetworkOperator();
		CellLocation loc = telMgr.getCellLocation();
		GsmCellLocation cellLoc = (loc instanceof GsmCellLocation) ? (GsmCellLocation) loc : null;	
		
		// The first three characters of the operator code are taken as the MCC and the rest as the
		// MNC; a three-character code leaves the MNC empty.
		if (null != networkOperator && networkOperator.length() >= 3) {
			  mcc = networkOperator.substring(0, 3);
			  mnc = networkOperator.substring(3);
		}
		// Without a GSM cell location, LAC and CID are sent as -1.
		int lac = (cellLoc != null) ? cellLoc.getLac() : -1;
		int cid = (cellLoc != null) ? cellLoc.getCid() : -1;
	
		WifiManager wifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		List<ScanResult> hotSpots = wifiMgr.getScanResults();
		int nCount = 0;
		if(hotSpots != null) {
			// Appends at most three "BSSID,SSID,level" groups; a ";" follows each of the first
			// two, and the third ends the loop with nCount at 3.
			for (ScanResult hotSpot : hotSpots) {
				wifi += hotSpot.BSSID + "," + hotSpot.SSID + "," + hotSpot.level;
				if(nCount != 2)  //有3筆資料
				{
					wifi += ";";
					++nCount;
				}
				else {
					++nCount;
					break;
				}
			}		
		}
	
		// Pads with empty ",," groups so there are always three; e.g. with one hotspot the text
		// becomes "bssid,ssid,level;,,;,,".
		if(nCount < 3)
		{
			for(int i = nCount; i < 3; i++) {
	        		if(i != 2)
	        			wifi += ",,;";
	        		else
	        			wifi += ",,";
	        	}	
		}
		// Replaces every colon, in SSIDs as well as BSSIDs, with a dash.
		wifi = wifi.replace(':', '-');
	
		sbMsg.append(mcc + "," + mnc + "," + lac + "," + cid + ";");
		sbMsg.append(wifi);

		// GC04 has no peer number and goes out as one "GC04;mcc,mnc,lac,cid;wifi" message.
		sendSMS("GC04", "", sbMsg.toString());
	}

	public void sendSmsQueryAddress(String addr) {
		sendSMS("GC05", "", addr);
	}

	public void sendSmsQueryNumber(String passcode) {
		sendSMS("GC06", "", passcode);
	}
	
	public void sendSmsForgotPassword(String userName) {
		sendSMS("GC07", "", userName);
	}
	
	public void sendSmsUploadMyLocation(double msgLat, double msgLng) {
		StringBuffer sb = new StringBuffer();
		sb.append(msgLat).append(";").append(msgLng);
		sendSMS("GC08", "", sb.toString());
	}
	
	//註冊邀請
	public void sendSmsGotchaInvitation(String destAddr, String myAccount) {
		String destData = trimPhoneNum(destAddr);
		sendSMS("GC12", destData, myAccount);
	}
	
	public void sendPhoneInfo() {
		// Nothing is sent unless the native library loads, since the map and bus versions come
		// from native calls.
		if( NaviKing.LoadLibrary(mContext) )
		{
			String strAndroid = "1";
			String strIMEI = AuthManager.GetHardwareId(mContext);
			String strProductName = Build.PRODUCT;
			String strAppVersion = NaviKing.getAppVersionName(mContext);
			String strMapVersion = RouteNtvEngine.GetMapVersion(DataDirectoryHelper.GetNaviKingDataPath());
			byte[] getVersion = BusNtvEngine.GetDataBaseVersion(DataDirectoryHelper.GetNaviKingDataPath() + "BUS.BIN");
			// The first four bytes are joined with dots; each byte prints as a signed Java byte.
			String strBusVersion = "" + getVersion[0] + "." + getVersion[1] + "." + getVersion[2] + "." + getVersion[3];

			String msg = strAndroid+";"+strIMEI+";"+strProductName+";"+strAppVersion+";"+strMapVersion+";"+strBusVersion;
			sendSMS("GC14", "", msg);
		}	 
	}

	public void sendGeoSms(double msgLat, double msgLng, String sid, String aid, String carid, String racase) {
		// Coordinates use Locale.US so the decimal separator is always a dot, with nine decimal
		// places.
		String msg = String.format("http://g.ed8.tw/?q=%s,%s&GeoSMS\n%s,%s,%s,%s", String.format(Locale.US, "%3.9f", msgLat), String.format(Locale.US, "%3.9f", msgLng), sid, aid, carid, racase);
		SmsManager smsMgr = SmsManager.getDefault();
		// Sent as a single text without the SIM or roaming checks and without the GC framing.
		smsMgr.sendTextMessage(GEOSMS_SERVER_ADDR, null, msg, null, null);
	}
	
	//LocationSms
	public void sendLocationSms(String destAddr, String smsBody, String latitude, String longitude) {
		
		// Payload is "lat;lng;body".
		String destData = MessageFormat.format("{0};{1};{2}", latitude, longitude, smsBody);
		
		sendSMS("GC16", trimPhoneNum(destAddr), destData);
		
	}
	
	//產生亂數字串
	private String generateRandomString() {
		StringBuffer sb = new StringBuffer();
		// The serial is repeated in every part of one message and has 62 × 62 = 3844 possible
		// values.
		Random r = new Random();
		
		for ( int i = 1; i <= 2; ++i ) {
			int te = r.nextInt(62);
			sb.append(randomStringBase.charAt(te));
		}
		
		return sb.toString();
	}
	
	//修剪phoneNum
	private String trimPhoneNum(String destAddr) {
		String destData;
		// Strips the country prefix or the leading zero, e.g. "+886912345678" and "0912345678"
		// both become "912345678"; a null number throws.
		if ( destAddr.startsWith("+886") ) {
			destData = destAddr.substring(4);
		} else if ( destAddr.startsWith("0") ) {
			destData = destAddr.substring(1);
		} else {
			destData = destAddr;
		}
		return destData;
	}	

	// sendSMS
	private void sendSMS(String gcType, String destNum, String msg) {
		TelephonyManager telephony = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// Both checks end the call silently, with only a log line, so callers cannot tell whether
		// anything was sent.
		if (telephony.getSimState() != TelephonyManager.SIM_STATE_READY) {
			Log.i("SMSSender", "SIM card not ready!");
			return;
		}

		if (telephony.isNetworkRoaming()) {
			Log.i("SMSSender", "Network Roaming!");
			return;
		}

		//送簡訊時採用multi-part方式
		SmsManager smsMgr = SmsManager.getDefault();
		String realDest;
		if (gcType.equals("GC01") || gcType.equals("GC02")
				|| gcType.equals("GC03") || gcType.equals("GC12")  || gcType.equals("GC16")
		) {
			String serialNum = generateRandomString();
			// Header length is type + count + index + serial + ";" + number + ";". For GC01 with
			// "912345678" that is 4+2+2+1+9+1 = 19, leaving 51 characters per part. The count and
			// index get one character each.
			int offset = gcType.length() + 2 + serialNum.length() + 1 + destNum.length() + 1;
			int validLen = GSM_SMS_LENGTH - offset;
			ArrayList<String> contents = sliceMsg(msg, validLen);
			int count = contents.size();
			ArrayList<String> smsText = new ArrayList<String>();
			
			//非中華電信用戶的GC01直接送給對方手機，其餘送GeoBot
			if (gcType.equals("GC01") && !isCHTUser(mContext) )
			{
				// The leading zero removed by trimPhoneNum is put back to dial the peer directly.
				realDest = "0" + destNum;

			}
			else
			{
				realDest = GEOBOT_SERVER_ADDR;

			}
			
			for (int index = 1; index <= count; ++index) {
				StringBuffer sb = new StringBuffer();
				// Each part reads e.g. "GC0121xy;912345678;…" for the first of two parts with
				// serial "xy".
				sb.append(gcType).append(count).append(index).append(serialNum)
						.append(";").append(destNum).append(";")
						.append(contents.get(index - 1));
				Log.i("SMSSender", "Sending: " + sb.toString());
				smsText.add(sb.toString());
			}
			
			Log.i("SMSSender", "Send -Sending:(realDest,smsText): " + realDest + smsText);
			
			try{
				smsMgr.sendMultipartTextMessage(realDest, null, smsText, null, null);
			}
			catch(java.lang.NullPointerException npe) {
				npe.printStackTrace();
			}
		} else if (gcType.equals("GC07")) {
			String serialNum = generateRandomString();
			// Same as above but with no number field, e.g. 4+2+2+1 = 9, so 61 payload characters
			// per part.
			int offset = gcType.length() + 2 + serialNum.length() + 1;
			int validLen = GSM_SMS_LENGTH - offset;
			ArrayList<String> smsText = new ArrayList<String>();

			ArrayList<String> contents = sliceMsg(msg, validLen);
			int count = contents.size();

			for (int index = 1; index <= count; ++index) {
				StringBuffer sb = new StringBuffer();
				sb.append(gcType).append(count).append(index).append(serialNum)
						.append(";").append(contents.get(index - 1));
				Log.i("SMSSender", "Sending: " + sb.toString());
				smsText.add(sb.toString());
			}
			
			realDest = GEOBOT_SERVER_ADDR;

			smsMgr.sendMultipartTextMessage(realDest, null, smsText, null, null);
		}else
		{

			// Unchunked types get no serial, count or index, and the payload is not split by this
			// code.
			String content = gcType + ";" + msg;
			Log.i("SMSSender", "Sending: " + content);

			realDest = GEOBOT_SERVER_ADDR;
			ArrayList<String> smsText = new ArrayList<String>();
			smsText.add(content);
			smsMgr.sendMultipartTextMessage(realDest, null, smsText, null, null);
		}
		
	}
	
	//送簡訊
	private void sendSMSDirectly(String destNum, String msg) {
		TelephonyManager telephony = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephony.getSimState() != TelephonyManager.SIM_STATE_READY) {
			Log.i("SMSSender", "SIM card not ready!");
			return;
		}

		if (telephony.isNetworkRoaming()) {
			Log.i("SMSSender", "Network Roaming!");
			return;
		}
	
		SmsManager smsMgr = SmsManager.getDefault();
		//destNum修改成0開頭之電話
		String realDest;
		// Only the leading zero is restored here; no country prefix is handled.
		realDest = "0" + destNum;
		Log.i("SMSSender", "Send -Sending:(destNum,msg): " + destNum + msg);

		ArrayList<String> smsText = new ArrayList<String>();
		// A message over 70 characters is cut once at 65, e.g. 100 characters give parts of 65 and
		// 35.
		if (msg.length() > GSM_SMS_LENGTH) {
			smsText.add(msg.substring(0, GSM_SMS_LENGTH - 5));
			smsText.add(msg.substring(GSM_SMS_LENGTH - 5));
		} else {
			smsText.add(msg);
		}
		
		
		try{
			smsMgr.sendMultipartTextMessage(realDest, null, smsText, null, null);
		}
		catch(java.lang.NullPointerException npe) {
			npe.printStackTrace();
		}
		
	}	
		
	private ArrayList<String> sliceMsg(String msg, int validLen) {
		ArrayList<String> contents = new ArrayList<String>();
		
		// An empty message still yields one empty chunk so callers send one part.
		if(msg.length() == 0) {
			contents.add("");
			return contents;
		}
	
		try {
			CharArrayReader car = new CharArrayReader(msg.toCharArray());
			char[] buffer = new char[validLen];
			int num = 0;
			// Reads fixed-size chunks in order, e.g. 120 characters with validLen 51 give 51, 51
			// and 18.
			while ((num = car.read(buffer, 0, validLen)) > 0) {
				contents.add(new String(buffer, 0, num));
			}
		} catch (IOException e) {
			Log.i("SMSSender", "Cannot slice the SMS message!");
			// On a read error the list is returned empty, so no parts are built.
			contents.clear();
			e.printStackTrace();
		}
	
		return contents;
	}
	
	
	//判斷SIM卡是否可用且支援電話功能
	public static boolean isSimReady(Context ctx){
		TelephonyManager telMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// True only when the SIM is ready and the device reports phone support.
		return (telMgr.getSimState() == TelephonyManager.SIM_STATE_READY && NaviKing.IsSupportPhoneFeature()) ;
		 
	}
	
	//判斷是否為中華電信IMSI碼
	public static boolean isCHTUser(Context ctx) {
		    TelephonyManager telMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			boolean isChtCard = false;
			
			// A roaming phone is never treated as a matching subscriber, whatever its IMSI.
			if ( telMgr.isNetworkRoaming() ) {
				isChtCard = false;
			}
			else {
				String strIMSI = telMgr.getSubscriberId();
				// A null IMSI counts as not matching; otherwise it must start with "46692" and not
				// with "4669229".
				if ( strIMSI != null && strIMSI.startsWith("46692") 
						&& !strIMSI.startsWith("4669229") ) {
					isChtCard = true;
				}
				else {
					isChtCard = false;
				}	
				
			}
			
			return isChtCard;
	  }		
		    
}
