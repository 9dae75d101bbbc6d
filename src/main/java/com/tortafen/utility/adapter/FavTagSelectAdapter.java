/*
 * Shows a list of favorite tags with a check icon per row and keeps a parallel list of Boolean
 * selection states. The states come from the caller or, with the two-argument constructor, start
 * all false with one entry per item. getView builds or reuses a row through a view holder and
 * reads the states to pick the check icon and the background. setSelected changes a state and
 * getSelections returns the same list object, so callers share later changes.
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

/**
 * 最愛點選 Tag的列表
 */
public class FavTagSelectAdapter extends ListItemAdapter {

    /**
     * 設定是否要隱藏 item的勾選圖示
     */
    private boolean checkHidden;
    /**
     * 設定選取狀態的item是否要使用選取背景色
     */
    private boolean highlightChecked;
    /**
     * 儲存各item的選取狀態
     */
    private ArrayList<Boolean> selectionStates;

    /**
     * Keeps the caller's list itself, so both sides see changes made to it.
     */
    public FavTagSelectAdapter(Context context, ArrayList<? extends Object> object, ArrayList<Boolean> selectionStates) {
        super(context, object, R.layout.listitem_fav_tag_selecte);
        this.selectionStates = selectionStates;
        this.checkHidden = false;
        this.highlightChecked = false;
    }


    public FavTagSelectAdapter(Context context, ArrayList<? extends Object> object) {
        super(context, object, R.layout.listitem_fav_tag_selecte);
        // items has already been set by the superclass constructor at this point, which
        // initSelection needs to size the state list.
        initSelection();
        this.checkHidden = false;
        this.highlightChecked = false;
    }

    /**
     * Adds one false entry per item, e.g. three items give [false, false, false]; items added
     * later get no entry.
     */
    void initSelection() {
        selectionStates = new ArrayList<Boolean>();
        for (int i = 0; i < items.size(); i++) {
            selectionStates.add(false);
        }
    }

    /**
     * Bind poi data to item view
     *
     * @param context current context
     * @param item    poi info object
     * @param view    item view, could be null
     * @param index   item index
     * @return view for current item poi
     */
    private View bindFavTagView(Context context, int index, View view, SearchResultItem item) {
        FavTagViewHolder holder = null;

        // The holder is stored as the view's tag so a recycled row skips the findViewById lookups.
        if (view == null) {
            holder = new FavTagViewHolder();
            view = inflateView(context, R.layout.listitem_fav_tag_selecte);
            holder.rootLayout = (RelativeLayout) view.findViewById(R.id.layout_all);

            holder.nameView = (TextView) view.findViewById(R.id.item_poi_name);
            holder.addressView = (TextView) view.findViewById(R.id.item_poi_address);
            holder.checkIcon = (ImageView) view.findViewById(R.id.item_icon_select);

            view.setTag(holder);
        } else {
            holder = (FavTagViewHolder) view.getTag();
        }

        holder.nameView.setText(item.getTitle());
        holder.addressView.setText(item.getSubtitle());

        // checkHidden and highlightChecked both start false in each constructor.
        if (checkHidden) {
            holder.checkIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.VISIBLE);
            // 選取狀態的陣列與 item位置相差一筆，所以以 index+1 判斷
            if (selectionStates.size() > (index + 1) && selectionStates.get(index + 1)) {
                holder.checkIcon.setImageResource(R.drawable.icon_select);
            } else {
                holder.checkIcon.setImageResource(R.drawable.icon_unselect);
            }
        }

        // 根據選取狀態來決定是否呈現已選的選取底色
        if (highlightChecked && selectionStates.get(index)) {
            holder.rootLayout.setBackgroundResource(R.color.listview_selected_background);
        } else {
            holder.rootLayout.setBackgroundResource(R.color.add_new_tag_background);
        }

        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // get the item of the row
        SearchResultItem item = (SearchResultItem) items.get(position);
        View view = this.bindFavTagView(context, position, convertView, item);
        return view;
    }

    /**
     * position indexes the state list directly and must lie within it.
     */
    public void setSelected(int position, boolean isSelected) {
        selectionStates.set(position, isSelected);
    }

    public ArrayList<Boolean> getSelections() {
        return this.selectionStates;
    }

    static class FavTagViewHolder {
        public RelativeLayout rootLayout;
        public TextView nameView;
        public TextView addressView;
        public ImageView checkIcon;
    }
}
