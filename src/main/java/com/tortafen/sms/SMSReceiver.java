/*
 * Handles incoming SMS broadcasts. It looks for the first message whose body starts with "GC" or
 * "GeoSMS/", or starts with "http" and contains "&GeoSMS". For "GC" bodies, the two digits after
 * the prefix form an id: GC02 runs SMSCommand's verification, and both GC02 and GC03 update the
 * auto-reply and no-UI state kept by SMSCommand. After a match, the original intent is forwarded
 * to SMSService, to the NaviKing activity, or to both, depending on the id, that stored state, and
 * whether NaviKing appears to be running. When nothing matches and no NaviKing instance exists,
 * the process is killed.
 */
package com.tortafen.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.telephony.gsm.SmsMessage;
import android.util.Log;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.register.UIRegisterRemind;

public class SMSReceiver extends BroadcastReceiver {
    /**
     * Broadcasts with any other action are ignored entirely.
     */
    private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    /**
     * Static, and cleared at the start of each broadcast before the message is examined.
     */
    private static boolean isAutoReply = false; // Check Is Auto-Reply to safenet

    private static final String NAVIKING_SMS_PREFIX = "GC";
    public static final String GEO_SMS_PREFIX = "GeoSMS/";
    public static final String GEO_SMS_V3_PREFIX = "http";
    /**
     * Matched only after a body starting with "http"; indexOf(...) > 0 requires the keyword to
     * appear after position 0.
     */
    public static final String GEO_SMS_V3_KEYWORD = "&GeoSMS";
    /**
     * A "GC" message with a larger id is skipped, and the loop goes on to the next message.
     */
    private static final int NAVIKING_SMS_MAX_ID = 16;
    private static final int GC02 = 2;
    private static final int GC03 = 3;
    private static final int GC04 = 4;

    public SMSReceiver() {
    }

    @Override
    public void onReceive(Context _context, Intent _intent) {

        Log.v("SMSCommand", "onReceive()--------------------------------------");
        // Reset because the static value would otherwise carry over from the previous broadcast.
        isAutoReply = false;
        boolean isNaviKingSMSComing = false;
        int iSMSID = 0;
        if (_intent.getAction().equals(SMS_RECEIVED)) {
            SMSClass msgs[];
            Bundle bundle = _intent.getExtras();
            if (bundle != null) {
                // Newer platforms parse the PDUs with SMSClass; older ones use the legacy
                // android.telephony.gsm.SmsMessage. Both branches apply the same matching rules.
                if (NaviKing.SDKVersion >= android.os.Build.VERSION_CODES.DONUT) {
                    // Holds one byte array per PDU, and each message body is tested on its own.
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    msgs = new SMSClass[pdus.length];

                    for (int idx = 0; idx < pdus.length; idx++) {
                        msgs[idx] = new SMSClass((byte[]) pdus[idx]);
                    }

                    boolean isGc2Prefix;
                    for (SMSClass message : msgs) {
                        if (message.getMessageBody().startsWith(NAVIKING_SMS_PREFIX) || message.getMessageBody().startsWith(GEO_SMS_PREFIX) || ((message.getMessageBody().startsWith(GEO_SMS_V3_PREFIX) && (message.getMessageBody().indexOf(GEO_SMS_V3_KEYWORD) > 0)))) {
                            Log.v("SMS", "BODY MSG:" + message.getMessageBody());
                            if (message.getMessageBody().startsWith(NAVIKING_SMS_PREFIX))
                                isGc2Prefix = true;
                            else
                                isGc2Prefix = false;

                            try {
                                if (isGc2Prefix) {
                                    // For "GC02...", substring(2, 4) is "02", which gives 2. A
                                    // body of just "GC" throws StringIndexOutOfBoundsException,
                                    // and "GCxy" throws NumberFormatException; both are caught,
                                    // and the loop moves to the next message.
                                    iSMSID = Integer.parseInt(message.getMessageBody().substring(2, 4));
                                    if (iSMSID > NAVIKING_SMS_MAX_ID) {
                                        continue;
                                    }
                                    if (iSMSID == GC02) {
                                        // The whole message array is passed, not only the matching
                                        // message.
                                        isAutoReply = SMSCommand.verifyGC02Safenet(_context, msgs);
                                        Log.v("SMSCommand", "SMSCommand - isAutoReply :" + isAutoReply);
                                        SMSCommand.setIsAutoReply(_context, isAutoReply);
                                        SMSCommand.setNoUISmsState(_context, false);
                                    } else if (iSMSID == GC03 && iSMSID < NAVIKING_SMS_MAX_ID && iSMSID != GC04) {
                                        SMSCommand.setNoUISmsState(_context, false);
                                    } else {
                                        // Ids such as GC04 leave the stored no-UI state as it was,
                                        // so the later GC04 check depends on an earlier GC02 or
                                        // GC03.
                                        isAutoReply = false;
                                    }
                                }
                                // The first matching message ends the scan. "GeoSMS" matches skip
                                // the id parse, so iSMSID stays 0.
                                isNaviKingSMSComing = true;
                                break;
                            } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
                            }
                        }
                    }
                } else {
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    SmsMessage msg_SDK3[];
                    msg_SDK3 = new SmsMessage[pdus.length];
                    for (int i = 0; i < pdus.length; i++) {
                        msg_SDK3[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    }

                    boolean isGc2Prefix;
                    for (SmsMessage message : msg_SDK3) {
                        if (message.getMessageBody().startsWith(NAVIKING_SMS_PREFIX) || message.getMessageBody().startsWith(GEO_SMS_PREFIX) || ((message.getMessageBody().startsWith(GEO_SMS_V3_PREFIX) && (message.getMessageBody().indexOf(GEO_SMS_V3_KEYWORD) > 0)))) {
                            Log.v("SMS", "BODY MSG:" + message.getMessageBody());
                            if (message.getMessageBody().startsWith(NAVIKING_SMS_PREFIX))
                                isGc2Prefix = true;
                            else
                                isGc2Prefix = false;

                            try {
                                if (isGc2Prefix) {
                                    iSMSID = Integer.parseInt(message.getMessageBody().substring(2, 4));
                                    if (iSMSID > NAVIKING_SMS_MAX_ID) {
                                        continue;
                                    }
                                    if (iSMSID == GC02) {
                                        isAutoReply = SMSCommand.verifyGC02Safenet(_context, msg_SDK3);
                                        Log.v("SMSCommand", "SMSCommand - isAutoReply :" + isAutoReply);
                                        SMSCommand.setIsAutoReply(_context, isAutoReply);
                                        SMSCommand.setNoUISmsState(_context, false);
                                    } else if (iSMSID == GC03 && iSMSID < NAVIKING_SMS_MAX_ID && iSMSID != GC04) {
                                        SMSCommand.setNoUISmsState(_context, false);
                                    } else {
                                        isAutoReply = false;
                                    }
                                }
                                isNaviKingSMSComing = true;
                                break;
                            } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
                            }
                        }
                    }
                }
            }
            if (!isNaviKingSMSComing) {
                try {
                    // Runs only when no recognised message was found.
                    boolean isNaviKingNull = NaviKing.getInstance() == null;
                    if (isNaviKingNull) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                } catch (NullPointerException ne) {
                    ne.printStackTrace();
                }
            } else {
                _context.getSharedPreferences("NaviKing", Context.MODE_PRIVATE);
                boolean isNaviKingOn = NaviKing.isNaviKingOn;
                // Holds the value just written for GC02 or GC03, or whatever an earlier broadcast
                // left.
                boolean isNoUISMS = SMSCommand.getNoUISmsState(_context);

                // The copy keeps the original action and the pdus extras, so the receiving service
                // or activity sees the raw SMS.
                Intent _intentNew = new Intent(_intent);
                // A GC04 message arriving while the no-UI state is set goes only to SMSService,
                // with no activity started.
                if (isNoUISMS && iSMSID == GC04) {
                    Log.v("SMSCommand", "onReceive() - is GC04-Request From Safenet AutoReply");
                    _intentNew.putExtras(_intent.getExtras());
                    _intentNew.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    _intentNew.setClass(_context, SMSService.class);
                    _intentNew.setAction(SMS_RECEIVED);
                    _context.startService(_intentNew);
                } else {
                    Log.v("SMSCommand", "SMS  ,onReceive() - isNavikingOn:" + isNaviKingOn);

                    // A failing controller lookup means NaviKing is not really running
                    try {
                        // The controller itself is not used; the lookup only serves as a probe.
                        UIRegisterRemind uiRegisterRemind = (UIRegisterRemind) SceneManager.getController(R.layout.register_remind);
                    } catch (NullPointerException nullPointer) {
                        isNaviKingOn = false;
                    } catch (Resources.NotFoundException ne) {
                        isNaviKingOn = false;
                    }

                    // With NaviKing running, the service handles the SMS and the existing activity
                    // is brought forward.
                    if (isNaviKingOn) {
                        Log.v("SMSCommand", "SMS , onReceive() - Run Naviking");
                        _intentNew.setClass(_context, SMSService.class);
                        _context.startService(_intentNew);
                        _context.startActivity(new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setClass(_context, NaviKing.class));
                    } else {
                        // Auto-reply with NaviKing not running: the service alone handles it.
                        if (isAutoReply) {
                            _intentNew.setClass(_context, SMSService.class);
                            _context.startService(_intentNew);
                        } else {
                            Log.v("SMSCommand", "SMSR , onReceive() - Run Naviking with isSMS");
                            // Otherwise NaviKing starts with the SMS extras plus "isSMS".
                            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a
                            // receiver's context.
                            _intentNew.setClass(_context, NaviKing.class);
                            _intentNew.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            _intentNew.putExtra("isSMS", true);
                            _context.startActivity(_intentNew);
                        }
                    }
                }
            }
        }
    }
}
