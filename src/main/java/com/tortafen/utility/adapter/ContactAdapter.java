/*
 * Binds contact-style RouteQuery entries into rows of the listitem_contact layout. Both the
 * adapter's getView and the static bindContactView pull the same fields from a RouteQuery and hand
 * them to bindContactFields, which inflates or reuses the row and fills it. They differ in two
 * ways: bindContactView numbers the name through formatContactName and passes an empty keyword,
 * while getView uses the plain title and the adapter's label as the highlight keyword. The static
 * methods let other code build the same row without an adapter instance.
 */
package com.tortafen.utility.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortafen.model.RouteQuery;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.ListItemAdapter;

import java.util.ArrayList;

public class ContactAdapter extends ListItemAdapter {

    public ContactAdapter(Context context, ArrayList<? extends Object> object) {
        super(context, object, R.layout.listitem_contact);
    }

    /**
     * Bind contact data to item view
     *
     * @param context current context
     * @param item    contact info object
     * @param view    item view, could be null
     * @param index   item index
     * @return view for current item contact
     */
    public static RelativeLayout bindContactView(Context context, RouteQuery item, View view, int index) {
        // The name may carry a 1-based rank prefix, added by formatContactName.
        String name = formatContactName(item, index);
        String address = item.getAltValue(0);
        String tel = item.getValue(0);
        String distance = item.getLabel();
        short icon = item.getCode();
        // The item's timestamp is the id passed on to the contact photo lookup.
        long id = item.getTimestamp();
        boolean isValid = item.isActive();

        return bindContactFields(context, name, address, tel, distance, view, "", id, icon, isValid);
    }

    /**
     * When view is non-null it is reused, so each text field is set again on every call; the
     * contact photo is only replaced when photo loading runs and returns a bitmap, so a recycled
     * row can keep an earlier photo.
     */
    public static RelativeLayout bindContactFields(Context context, String name, String address, String tel, String distance, View view, String keyword, long id, int icon, boolean isValid) {
        RelativeLayout layout;
        if (view == null) {
            layout = (RelativeLayout) inflateView(context, R.layout.listitem_contact);
        } else {
            layout = (RelativeLayout) view;
        }

        TextView nameView = (TextView) layout.findViewById(R.id.item_poi_number);
        TextView nameView1 = (TextView) layout.findViewById(R.id.item_poi_name);
        TextView addressView = (TextView) layout.findViewById(R.id.item_poi_address);
        TextView distanceView = (TextView) layout.findViewById(R.id.item_poi_distance);
        ImageView contactView = (ImageView) layout.findViewById(R.id.item_poi_image_direction);
        ImageView directionView = (ImageView) layout.findViewById(R.id.item_poi_direction);

        if (DebugLog.isSupported()) {
            Bitmap bitmap = getContactPhoto(context, id);
            if (bitmap != null) {
                contactView.setImageBitmap(bitmap);
            }
        }
        // Only the telephone field hides for inactive items; the name, address and distance are
        // still filled.
        if (isValid == false) {
            nameView.setVisibility(View.GONE);
        } else {
            nameView.setVisibility(View.VISIBLE);
        }

        if (nameView != null) {
            nameView.setText(tel);
        }

        if (nameView1 != null) {
            nameView1.setText(highlightMatches(name, keyword));
        }

        if (addressView != null) {
            addressView.setText(address);
        }

        if (distanceView != null) {
            distanceView.setText(distance);
        }
        // A negative icon code means no direction image; INVISIBLE rather than GONE keeps the
        // image's space in the layout.
        if (directionView != null && icon >= 0) {
            Bitmap bm = loadCachedBitmap(context, icon);
            directionView.setImageBitmap(bm);
            directionView.setVisibility(View.VISIBLE);
        } else {
            directionView.setVisibility(View.INVISIBLE);
        }

        return layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // get the item of the row
        RouteQuery item = (RouteQuery) items.get(position);

        String name = item.getTitle();
        String address = item.getAltValue(0);
        String tel = item.getValue(0);
        String distance = item.getLabel();
        // The adapter's label is the keyword that highlightMatches marks in the name.
        String keyword = getLabel();
        short icon = item.getCode();
        long id = item.getTimestamp();
        boolean isValid = item.isActive();

        return bindContactFields(context, name, address, tel, distance, convertView, keyword, id, icon, isValid);
    }

    /**
     * Format item name with rank or basic-name(without format)
     *
     * @param item  the item which data to be applied
     * @param index index of items
     * @return the formatted item name
     */
    public static String formatContactName(RouteQuery item, int index) {
        String name = item.getTitle();
        if (item.isValid()) {
            // Integer addition runs before string concatenation, so index 0 with the title Home
            // yields 1.Home, not 01.Home.
            name = index + 1 + "." + name;
        }

        return name;
    }

}
