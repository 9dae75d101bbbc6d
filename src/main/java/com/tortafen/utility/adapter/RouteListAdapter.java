package com.tortafen.utility.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.model.RouteItemInfo;
import com.tortafen.naviking.std.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Turn-by-turn rows of a planned route: the turn arrow, the next road, and the distance from the
 * start, one row per RouteItemInfo in the given cell layout.
 */
public class RouteListAdapter extends BaseAdapter {

    private final Context context;
    private final int cellLayout;
    private ArrayList<RouteItemInfo> items;

    public RouteListAdapter(Context context, ArrayList<RouteItemInfo> items, int cellLayout) {
        this.context = context;
        this.items = items;
        this.cellLayout = cellLayout;
    }

    /** Makes the adapter ready for a list that is filled in later. */
    public void prepare() {
        if (items == null) {
            items = new ArrayList<>();
        }
    }

    public void setItems(ArrayList<RouteItemInfo> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(cellLayout, parent, false);
        RouteItemInfo item = items.get(position);
        ImageView icon = (ImageView) row.findViewById(R.id.tbtIcon);
        if (item.getImageId() != 0) {
            icon.setImageResource(item.getImageId());
        } else {
            icon.setImageDrawable(null);
        }
        ((TextView) row.findViewById(R.id.tbtTextRoad)).setText(item.getNextRoadName());
        ((TextView) row.findViewById(R.id.tbtTextDistance)).setText(formatDistance(item.getDistFromStart()));
        return row;
    }

    /** Metres as "850 m" below a kilometre, else kilometres with one decimal ("12.3 km"). */
    static String formatDistance(int meters) {
        if (meters < 1000) {
            return meters + " m";
        }
        return String.format(Locale.US, "%.1f km", meters / 1000f);
    }
}
