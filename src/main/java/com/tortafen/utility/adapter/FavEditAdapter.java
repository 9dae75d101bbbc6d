/*
 * Fills listitem_fav_edit rows with a search result's icon, title and subtitle, and paints rows
 * whose item is highlighted with the list's selected color. getView delegates to the static
 * bindFavEditView, which other code can call to build the same row without an adapter.
 */
package com.tortafen.utility.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortafen.model.SearchResultItem;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.ListItemAdapter;

import java.util.ArrayList;

public class FavEditAdapter extends ListItemAdapter {

    public FavEditAdapter(Context context, ArrayList<? extends Object> objects) {
        super(context, objects, R.layout.listitem_fav_edit);
    }

    /**
     * 設定作為選取狀態的 item背景顏色
     */
    static int selectedColor = -1;

    protected static RelativeLayout bindFavEditView(Context context, int index, View view, SearchResultItem item) {
        RelativeLayout layout;
        if (view == null) {
            layout = (RelativeLayout) inflateView(context, R.layout.listitem_fav_edit);
        } else {
            layout = (RelativeLayout) view;
        }

        TextView nameView = (TextView) layout.findViewById(R.id.item_poi_name);
        TextView addressView = (TextView) layout.findViewById(R.id.item_poi_address);

        ImageView iconView = (ImageView) layout.findViewById(R.id.item_poi_icon);
        IconHelper.setPoiIcon(item, iconView);

        if (nameView != null) {
            nameView.setText(item.getTitle());
        }

        if (addressView != null) {
            addressView.setText(item.getSubtitle());
        }
        if (selectedColor == -1) {
            selectedColor = context.getResources().getColor(R.color.listview_selected_background);
        }

        // Both branches set the background, so a recycled row never keeps a previous item's
        // highlight; 0x00000000 is fully transparent.
        if (item.isHighlighted()) {
            layout.setBackgroundColor(selectedColor);
        } else {
            layout.setBackgroundColor(0x00000000);
        }

        return layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // get the item of the row
        SearchResultItem item = (SearchResultItem) items.get(position);
        return bindFavEditView(context, position, convertView, item);
    }

}
