package com.tortafen.sms;

import android.telephony.SmsMessage;

/**
 * One received SMS PDU, read with the platform's GSM (3GPP) parser.
 */
public class SMSClass {

	private final SmsMessage mMessage;

	public SMSClass(byte[] pdu) {
		mMessage = SmsMessage.createFromPdu(pdu, SmsMessage.FORMAT_3GPP);
	}

	/** The text, or "" when the PDU held none. */
	public String getMessageBody() {
		String body = mMessage != null ? mMessage.getMessageBody() : null;
		return body != null ? body : "";
	}

	public String getOriginatingAddress() {
		String addr = mMessage != null ? mMessage.getOriginatingAddress() : null;
		return addr != null ? addr : "";
	}
}
