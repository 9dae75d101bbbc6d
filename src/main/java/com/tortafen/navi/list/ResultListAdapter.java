/*
 * Feeds a list view from one of two lists, chosen by the mode given at construction. Mode 4 shows
 * route-history entries through ContactAdapter, and any other mode shows search results through
 * PoiAdapter. The lists come in later through setters and are held by reference. The setters do
 * not refresh the view, so the caller must call notifyDataSetChanged after swapping a list. One
 * row, the highlight position, is drawn with a highlight text colour.
 */
package com.tortafen.navi.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tortafen.model.RouteQuery;
import com.tortafen.model.SearchResultItem;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.adapter.ContactAdapter;
import com.tortafen.utility.adapter.PoiAdapter;

import java.util.ArrayList;

public class ResultListAdapter extends BaseAdapter {

    Context context;
    /**
     * The constructor replaces this -1 default.
     */
    int mode = -1;
    ArrayList<SearchResultItem> poiItems;
    ArrayList<RouteQuery> historyItems;
    /**
     * Starting at 0 means the first result row is highlighted until the caller sets another
     * position.
     */
    int highlightPosition = 0;

    public ResultListAdapter(Context context, int searchMode) {
        this.context = context;
        this.mode = searchMode;
    }

    public void setPoiItems(ArrayList<SearchResultItem> poiItems) {
        this.poiItems = poiItems;
    }

    public void setHistoryItems(ArrayList<RouteQuery> historyItems) {
        this.historyItems = historyItems;
    }

    @Override
    public int getCount() {

        // mode 4 lists history items
        if (mode == 4) {
            // A list that has not been set counts as empty, so the view shows no rows instead of
            // failing.
            return historyItems == null ? 0 : historyItems.size();
        }

        return poiItems == null ? 0 : poiItems.size();
    }

    @Override
    public Object getItem(int position) {
        try {
            // An unset list or an index out of range is caught and gives null.
            return mode == 4 ? historyItems.get(position) : poiItems.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (mode == 4) {
            // The entry is marked valid each time its row is bound, before it is drawn.
            historyItems.get(position).markValid();
            return ContactAdapter.bindContactView(context, historyItems.get(position), convertView, position);
        }

        SearchResultItem item = poiItems.get(position);

        // The highlight colour is looked up from resources on each call for the highlighted row.
        return position == highlightPosition
                ? buildHighlightView(position, convertView, parent, item,
                context.getResources().getColor(R.color.listItem_highlight_text_color))
                : buildPlainView(position, convertView, parent, item);
    }

    View buildPlainView(int position, View convertView, ViewGroup parent, SearchResultItem item) {
        // Both builders clear the selection and mark the item visited, so any row that gets drawn
        // counts as visited.
        item.setSelected(false);
        item.markVisited();

        return PoiAdapter.bindPoiView(context, position, convertView, item, "");
    }

    View buildHighlightView(int position, View convertView, ViewGroup parent, SearchResultItem item, int color) {
        item.setSelected(false);
        item.markVisited();
        return PoiAdapter.bindPoiView(context, position, convertView, item, "", color);
    }

    public void setHighlightPosition(int highlightPosition) {
        this.highlightPosition = highlightPosition;
        // Redraws the list so that both the old and the new highlighted rows are bound again.
        notifyDataSetChanged();
    }

    /**
     * Reads the title from the same list, chosen by the same mode, that getCount uses.
     */
    public String getItemText(int position) {
        if (mode == 4) {
            return historyItems.get(position).getTitle();
        }
        return poiItems.get(position).getTitle();
    }

}
