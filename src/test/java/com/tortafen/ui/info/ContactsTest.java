package com.tortafen.ui.info;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.view.View;
import android.widget.ListView;

import com.tortafen.model.RouteQuery;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.ContactDb;
import com.tortafen.utility.adapter.ContactAdapter;

import java.util.ArrayList;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsTest {

    /** The phone's address book: one contact with a number and a street address. */
    public static class AddressBook extends ContentProvider {
        static Map<String, Object> row(Object... kv) {
            Map<String, Object> m = new HashMap<>();
            for (int i = 0; i < kv.length; i += 2) {
                m.put((String) kv[i], kv[i + 1]);
            }
            return m;
        }

        static final List<Map<String, Object>> CONTACTS = Arrays.asList(row("display_name", "Mom", "_id", 1L, "has_phone_number", 1));
        static final List<Map<String, Object>> DATA = Arrays.asList(
                row("contact_id", 1L, "mimetype", Phone.CONTENT_ITEM_TYPE, "data1", "0223456789"),
                row("contact_id", 1L, "mimetype", StructuredPostal.CONTENT_ITEM_TYPE, "data1", "台北市中山區中山北路二段1號",
                        "data2", 1, "data4", "中山北路二段1號", "data7", "中山區", "data8", "台北市"));

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            List<Map<String, Object>> rows = uri.getPath().startsWith("/contacts") ? CONTACTS : DATA;
            if (projection == null) {
                projection = new String[] {"_id", "display_name", "contact_id", "mimetype", "data1", "data2"};
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Map<String, Object> r : rows) {
                if (args != null && !args[args.length - 1].equals(r.get("mimetype"))) {
                    continue;
                }
                if (args != null && args.length == 2 && !args[0].equals(String.valueOf(r.get("contact_id")))) {
                    continue;
                }
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = r.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Contacts with an address are listed; one opens its page with that address. */
    @Test
    public void contactListedAndOpens() {
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        UIInfoContact page = Screens.open(UIInfoContact.class);
        ListView list = page.findViewById(R.id.listView);
        Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals("Mom", ((RouteQuery) list.getItemAtPosition(0)).getTitle());
        list.performItemClick(null, 0, 0);
        UIInfoContactInfo info = Screens.follow(page, UIInfoContactInfo.class);
        assertEquals("Mom", ((android.widget.TextView) info.findViewById(R.id.contact_name)).getText().toString());
    }

    /** A name typed with its exclamation mark still finds the contact. */
    @Test
    public void nameWithExclamationMarkIsFound() {
        ContactDb db = new ContactDb(RuntimeEnvironment.getApplication());
        db.open();
        db.insertContact("Hi!", "0912345678", "台北市中山區中山北路二段1號", 1L);
        Cursor found = db.queryByName("Hi!");
        assertEquals(1, found.getCount());
        found.close();
        db.close();
    }

    /** A row reused from an inactive contact shows the next contact's number again. */
    @Test
    public void reusedRowShowsTheNumberAgain() {
        RouteQuery passed = new RouteQuery("Dad", new ArrayList<>(Arrays.asList("0911111111")), new ArrayList<String>(), "", 2L);
        passed.deactivate();
        RouteQuery mom = new RouteQuery("Mom", new ArrayList<>(Arrays.asList("0223456789")), new ArrayList<String>(), "", 1L);
        ContactAdapter adapter = new ContactAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(passed, mom)));
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_poi_number).getVisibility());
    }
}
