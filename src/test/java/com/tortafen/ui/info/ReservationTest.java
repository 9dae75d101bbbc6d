package com.tortafen.ui.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.tortafen.localserver.LocalServer;
import com.tortafen.model.ReservationListItem;
import com.tortafen.naviking.std.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import db.ReservationDbHelper;

@RunWith(RobolectricTestRunner.class)
public class ReservationTest {

    /** The reservation list shows each booking with the server's status; a row's delete removes it. */
    @Test
    public void reservationsShowServerStatusAndDelete() {
        ReservationDbHelper db = new ReservationDbHelper(RuntimeEnvironment.getApplication());
        long now = LocalServer.get().store().now();
        add(db, "A100", "Noodle House", now - 86_400_000L);
        add(db, "B200", "Dumpling Bar", now + 3 * 86_400_000L);

        UIInfoReservation screen = Screens.open(UIInfoReservation.class);
        ListView rows = screen.findViewById(R.id.listView);
        Screens.waitUntil(() -> rows.getAdapter() != null && status(rows, 1).startsWith("Booked"));
        assertTrue(status(rows, 0).startsWith("Finished"));

        rows.getAdapter().getView(0, null, rows).findViewById(R.id.reservation_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("B200", ((ReservationListItem) rows.getAdapter().getItem(0)).getOrderNumber());
    }

    private static String status(ListView rows, int position) {
        return ((TextView) rows.getAdapter().getView(position, null, rows)
                .findViewById(R.id.reservation_status)).getText().toString();
    }

    private static void add(ReservationDbHelper db, String order, String name, long start) {
        ContentValues v = new ContentValues();
        v.put("order_number", order);
        v.put("name", name);
        v.put("lat", 25.04);
        v.put("lon", 121.56);
        v.put("start_time", start);
        db.getWritableDatabase().insert(ReservationDbHelper.TABLE, null, v);
    }
}
