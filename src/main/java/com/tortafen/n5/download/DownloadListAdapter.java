/*
 * Turns each inner list of DownloadItems into one list row: the first item picks the row's icon,
 * titles and layout, while the size shown is the sum over the whole group. Rows are recycled with
 * a ListItemHolder stored as each view's tag, and DBListViewWidget later reads those tags to
 * update progress. Types 0, 1 and 7 get their own icon and titles. Types 10 and 11 become footer
 * rows showing only the settings button, and any other type falls back to a default icon and an
 * empty title. A single enabled flag covers every row.
 */
package com.tortafen.n5.download;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortafen.api.device.DeviceUtils;
import com.tortafen.api.device.ProgressDialogs;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.download.DownloadItem;
import com.tortafen.utility.download.ListItemHolder;
import com.tortafen.widget.SettingsButtonWidget;

import java.util.ArrayList;

public class DownloadListAdapter extends BaseAdapter {
    /**
     * One inner list per row; positions and item ids are indexes into this list.
     */
    ArrayList<ArrayList<DownloadItem>> items;
    Context context;
    boolean enabled = true;

    public DownloadListAdapter(Context context, ArrayList<ArrayList<DownloadItem>> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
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
    public boolean isEnabled(int position) {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are inflated with no parent. The holder is built once per new view and reused
        // whenever ListView hands the view back as convertView.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.inflate_download_list, null);

            ListItemHolder holder = new ListItemHolder();
            bindViews(convertView, holder);
            convertView.setTag(holder);
        }

        ListItemHolder holder = (ListItemHolder) convertView.getTag();
        // The box shows the row's checked state, which the list keeps and the download reads.
        holder.checkBox.setChecked(((ListView) parent).isItemChecked(position));

        ArrayList<DownloadItem> arrayList = items.get(position);

        if(arrayList.size() > 0) {
            bindItem(convertView, holder, arrayList);
            bindButton(holder, arrayList.get(0));
        }

        return convertView;
    }

    private void bindViews(View view, ListItemHolder holder) {
        holder.icon = (ImageView) view.findViewById(R.id.imageViewIcon);
        holder.titleView = (TextView) view.findViewById(R.id.textViewName);
        holder.summaryView = (TextView) view.findViewById(R.id.textViewSize);
        holder.detailView = (TextView) view.findViewById(R.id.textViewVersion);
        holder.valueView = (TextView) view.findViewById(R.id.textViewProgressValue);
        holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        holder.settingsButton = (SettingsButtonWidget) view.findViewById(R.id.btn_intro);
        holder.labelView = (TextView) view.findViewById(R.id.TextView_index);
        holder.arrowIcon = (ImageView) view.findViewById(R.id.imageView_divider);
    }

    /**
     * Resets the shared views to visible first, because a recycled view may last have shown a
     * footer row with them hidden.
     */
    private void bindItem(View view, ListItemHolder holder, ArrayList<DownloadItem> arrayList) {
        if(null==arrayList || arrayList.size()<=0) return;

        DownloadItem item = arrayList.get(0);

        holder.icon.setImageResource(iconFor(item.getType()));
        holder.titleView.setText(typeTitle(item.getType()));
        holder.titleView.setVisibility(View.VISIBLE);
        holder.summaryView.setVisibility(View.VISIBLE);
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.icon.setVisibility(View.VISIBLE);
        holder.checkBox.setVisibility(View.VISIBLE);

        if(item.getType() == 7){
            // INVISIBLE rather than GONE keeps the version view's space in the layout.
            holder.detailView.setVisibility(View.INVISIBLE);
        }else if (item.getType() == 10 || item.getType() == 11) {
            // Footer row: only the settings button is shown
            holder.titleView.setVisibility(View.GONE);
            holder.summaryView.setVisibility(View.GONE);
            holder.detailView.setVisibility(View.GONE);
            holder.valueView.setVisibility(View.GONE);
            // Clearing the widget keeps footer rows out of DBListViewWidget.isNoneChecked, which
            // reads these boxes rather than the list's checked positions.
            holder.checkBox.setChecked(false);
            holder.checkBox.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.GONE);
            holder.settingsButton.setVisibility(View.VISIBLE);
            holder.settingsButton.setTitle(typeTitle(item.getType()));
            holder.settingsButton.hideRightIcon();
            holder.icon.setVisibility(View.GONE);
            holder.labelView.setVisibility(View.GONE);
            holder.arrowIcon.setVisibility(View.GONE);
        }else{
            holder.detailView.setVisibility(View.VISIBLE);
            holder.detailView.setText(item.version);
        }

        // Covers every item in the group, so sizes 100 and 250 give formatSize(350). Footer rows
        // also get this text, though their summary view is hidden.
        long totalSize = sumSize(arrayList);
        holder.summaryView.setText(AppUtils.formatSize(totalSize));

        // A row with an introduction gets the settings button with its category title, and its
        // divider moved flush left at 0.4 alpha.
        if(DeviceUtils.isValidString(item.getIntroduction())){
            holder.settingsButton.setBackgroundResource(R.drawable.selector_preference_item_n5_download);
            holder.settingsButton.setTitle(titleResFor(item.getType()));
            holder.settingsButton.setVisibility(View.VISIBLE);
            styleDivider(holder, R.drawable.divide_line_parent, 0, 0.4f);
        }
    }

    private long sumSize(ArrayList<DownloadItem> arrayList) {
        long totalSize = 0;

        for(DownloadItem item:arrayList){
            totalSize += item.getSize();
        }

        return totalSize;
    }

    /**
     * The listener is replaced on every bind, so a recycled view opens the introduction of its
     * current row. Footer types 10 and 11 ignore the click.
     */
    private void bindButton(ListItemHolder holder, final DownloadItem item) {
        holder.settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getType() != 10 && item.getType() != 11) {
                    // Shows the category title and introduction in a dialog whose only button just
                    // dismisses it.
                    ProgressDialogs.createOkDialogBuilder(context, categoryTitle(context, item.getType()), item.getIntroduction(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                }
            }
        });
    }

    /**
     * Row title for a type; unknown types get an empty string.
     */
    private String typeTitle(int type) {
        switch (type) {
            case 0:
                return context.getString(R.string.ui_tv_map_data);
            case 1:
                return context.getString(R.string.ui_tv_app);
            case 7:
                return context.getString(R.string.ui_tv_vr);
            case 10:
                return context.getString(R.string.ui_tv_cate_footview);
            case 11:
                return context.getString(R.string.ui_tv_update_cate_footview_vr);
            default:
                return "";
        }
    }

    /**
     * Dialog title for a type; 10, 11 and unknown types give an empty string, though bindButton
     * never passes 10 or 11 here.
     */
    private String categoryTitle(Context context, int type) {
        switch (type) {
            case 0:
                return context.getString(R.string.update_cate_map);
            case 1:
                return context.getString(R.string.update_cate_app);
            case 7:
                return context.getString(R.string.update_cate_vr);
            default:
                return "";
        }
    }

    /**
     * The cast requires arrowIcon's parent to be a LinearLayout. setLayoutParams is called again
     * so the new left margin takes effect.
     */
    private void styleDivider(ListItemHolder holder, int resId, int dividerLeftGap, float alpha) {
        LinearLayout.LayoutParams dividerLayoutParams = (LinearLayout.LayoutParams) holder.arrowIcon.getLayoutParams();
        dividerLayoutParams.setMargins(dividerLeftGap, 0, 0, 0);
        holder.arrowIcon.setBackgroundResource(resId);
        holder.arrowIcon.setLayoutParams(dividerLayoutParams);
        holder.arrowIcon.setAlpha(alpha);
    }

    /**
     * Unknown types, the footer types included, fall back to the avatar drawable.
     */
    private int iconFor(int type) {
        switch (type) {
            case 0:
                return R.drawable.arrow01_00;
            case 1:
                return R.drawable.arrow01_01;
            case 7:
                return R.drawable.arrow01_02;
            default:
                return R.drawable.avatar;
        }
    }

    /**
     * Same mapping as categoryTitle but as a resource id, with update_cate_null for any other
     * type.
     */
    private int titleResFor(int type) {
        switch (type) {
            case 0:
                return R.string.update_cate_map;
            case 1:
                return R.string.update_cate_app;
            case 7:
                return R.string.update_cate_vr;
        }

        return R.string.update_cate_null;
    }


}
