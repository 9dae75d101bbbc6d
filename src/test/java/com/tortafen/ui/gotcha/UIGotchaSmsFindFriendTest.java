package com.tortafen.ui.gotcha;

import static com.tortafen.ui.gotcha.Scenes.click;
import static com.tortafen.ui.gotcha.Scenes.clickItem;
import static com.tortafen.ui.gotcha.Scenes.current;
import static com.tortafen.ui.gotcha.Scenes.type;
import static com.tortafen.ui.gotcha.Scenes.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.sms.SMSService;
import com.tortafen.sms.Sms;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A friend is asked by SMS where they are; the answer lands in the SMS history. */
@RunWith(RobolectricTestRunner.class)
public class UIGotchaSmsFindFriendTest {

    @After
    public void closeNaviKing() {
        Scenes.stop();
    }

    /** The phone's contacts, none of them with this number. */
    public static class NoContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return new MatrixCursor(new String[] {"name", "number"});
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void friendIsAskedBySmsAndTheAnswerIsInTheHistory() {
        Scenes.start();
        Robolectric.setupContentProvider(NoContacts.class, "contacts");
        Scenes.open(R.layout.gotcha_function);
        click(R.layout.gotcha_function, R.id.gotcha_btn_sms_find_friend);
        click(R.layout.gotcha_sms_find_friend, R.id.gotcha_btn_sms_ff_enter_number);
        type("0911222333");
        click(R.layout.gotcha_sms_find_friend, R.id.btn_sms_send);
        click(R.layout.gotcha_sms_confirm, R.id.btn_sms_send);
        List<String> sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts();
        assertTrue(sent.get(0), sent.get(0).startsWith("GC0211") && sent.get(0).endsWith(";911222333;"));

        Robolectric.buildService(SMSService.class, Sms.received("130305", "GC0311cd;911222333;25.03;121.56"))
                .create().startCommand(0, 1);
        assertEquals(R.layout.gotcha_friend_reply, current());
        click(R.layout.gotcha_friend_reply, R.id.btn_history);
        clickItem(R.layout.gotcha_sms_history, R.id.sms_history, 0);
        assertEquals(R.layout.history_gotcha, current());
        String time = ((TextView) view(R.layout.history_gotcha).findViewById(R.id.history_gotcha_time)).getText().toString();
        assertTrue(time, time.startsWith(view(R.layout.history_gotcha).getContext().getString(R.string.gotcha_sms_response_time)));
    }
}
