/*
 * Renders search-result POIs into list rows, using listitem_poi or, for favorite items,
 * listitem_icon_one_line. The bindPoiView overloads fill in defaults and funnel into the
 * eight-argument form, which picks or reuses a row, sets the highlight background, flipper, icon
 * and name, and for non-favorite items the address, distance, direction icon, rating and phone.
 * Two static colors are read from resources once and then shared by every caller. getView binds
 * each row with the adapter's keyword and forceNew flag.
 */
package com.tortafen.utility.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tortafen.model.SearchResultItem;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.ListItemAdapter;

import java.util.ArrayList;

public class PoiAdapter extends ListItemAdapter {

    /**
     * When true, each row is inflated anew instead of reusing convertView.
     */
    boolean forceNew = false;

    public PoiAdapter(Context context, ArrayList<? extends Object> object) {
        super(context, object, R.layout.listitem_poi);
    }

    public PoiAdapter(Context context, ArrayList<? extends Object> object,
                      String keyword) {
        super(context, object, R.layout.listitem_poi, keyword);
    }

    public PoiAdapter(Context context, ArrayList<? extends Object> object,
                      String keyword, boolean forceNew) {
        super(context, object, R.layout.listitem_poi, keyword);
        this.forceNew = forceNew;
    }

    public static RelativeLayout bindPoiView(Context context, int pos, View view, SearchResultItem item, String keyword) {
        // -1000 is the sentinel for no custom name color.
        return bindPoiView(context, pos, view, item, keyword, null, false, -1000);
    }

    public static RelativeLayout bindPoiView(Context context, int pos, View view, SearchResultItem item, String keyword, int keywordC) {
        return bindPoiView(context, pos, view, item, keyword, null, false, keywordC);
    }

    public static RelativeLayout bindPoiView(Context context, int pos, View view, SearchResultItem item, String keyword, boolean forceNew) {
        return bindPoiView(context, pos, view, item, keyword, null, forceNew, -1000);
    }

    public static RelativeLayout bindPoiView(Context context, int pos, View view, SearchResultItem item, String keyword, String keyword2) {
        return bindPoiView(context, pos, view, item, keyword, keyword2, false, -1000);
    }

    /**
     * Bind poi data to item view
     *
     * @param context current context
     * @param item    poi info object
     * @param view    item view, could be null
     * @param pos     item index
     * @return view for current item poi
     */

    public static RelativeLayout bindPoiView(Context context, int pos, View view, SearchResultItem item, String keyword, String keyword2, boolean forceNew, int keywordC) {
        // Only items of rank 1 skip bindPoiText and keep the plain formatted name.
        boolean isTopRank = item.getRank() == 1;
        boolean rankC = !isTopRank;
        boolean isFav = item.isSelected();

        int highLightTextColor = getHighlightTextColor(context);

        if (view != null && view.findViewById(R.id.item_poi_more) != null) {// 含有 item_poi_more 的 view 不重用
            view = null;
        }

        RelativeLayout layout;
        int layoutType = R.layout.listitem_poi;
        if (item.isFavorite()) {
            layoutType = R.layout.listitem_icon_one_line;
        }

        // forceNew overrides reuse even when a recyclable view was passed in.
        if (view == null || forceNew) {
            layout = (RelativeLayout) inflateView(context, layoutType);
        } else {
            layout = (RelativeLayout) view;
        }

        // Read once and kept in the static field; -1 marks it as not yet read.
        if (selectedBgColor == -1) {
            selectedBgColor = context.getResources().getColor(R.color.listview_selected_background);
        }

        // 選取的項目使用選取背景色
        if (item.isHighlighted()) {
            layout.setBackgroundColor(selectedBgColor);
        } else {
            layout.setBackgroundColor(0x00000000);
        }

        updateViewFlipper(item, layout);

        // Checked items show their name in the two-line text view; if the layout lacks the chosen
        // id, nameView is null and the name is skipped.
        TextView nameView = (TextView) layout.findViewById(item.isChecked() ? R.id.item_poi_name_two_line : R.id.item_poi_name);
        ImageView iconView = (ImageView) layout.findViewById(R.id.item_poi_icon);

        IconHelper.setPoiIcon(item, iconView);

        if (nameView != null) {
            nameView.setText(formatItemName(item, pos));

            // For example a keywordC of Color.RED paints the name red, while -1000 restores
            // text_main, so a recycled row does not keep an earlier custom color.
            if (keywordC != -1000) {
                nameView.setTextColor(keywordC);
            } else {
                nameView.setTextColor(context.getResources().getColor(R.color.text_main));
            }
        }

        // For items not ranked 1, bindPoiText then applies child spans or keyword highlighting to
        // nameView.
        if (rankC) {
            bindPoiText(rankC, item, nameView, keyword, keyword2, pos, highLightTextColor);
        }

        // Favorite items stop after the name; the remaining fields are bound only for the
        // listitem_poi layout.
        if (item.isFavorite()) {
            return layout;
        }

        LinearLayout extra_ic = (LinearLayout) layout.findViewById(R.id.listitem_poi_extra_ic);
        TextView addressView = (TextView) layout.findViewById(R.id.item_poi_address);
        TextView rateCount = (TextView) layout.findViewById(R.id.item_poi_rate_count);
        TextView distanceView = (TextView) layout.findViewById(R.id.item_poi_distance);
        ImageView iconCoupon = (ImageView) layout.findViewById(R.id.item_poi_rate_coupon);
        RatingBar ratingBar = (RatingBar) layout.findViewById(R.id.item_poi_ratingBar);
        ImageView directionView = (ImageView) layout.findViewById(R.id.item_poi_image_direction);
        TextView telphone = (TextView) layout.findViewById(R.id.item_poi_telphone);
        ImageView iconBooking = (ImageView) layout.findViewById(R.id.imageview_booking);

        // The booking icon is reset to hidden before bindRatingView, which receives it.
        iconBooking.setVisibility(View.GONE);

        if (addressView != null) {
            addressView.setText(item.getSubtitle());
        }

        if (distanceView != null) {
            distanceView.setText(item.getDistanceText());
        }

        bindIcon(context, item, directionView);

        bindRatingView(context, isFav, item, extra_ic, iconCoupon, rateCount, ratingBar, iconBooking);

        bindAddressView(item, telphone, isTopRank, keyword, highLightTextColor);

        return layout;
    }

    /**
     * Update the icons of ViewFlipper
     */
    private static void updateViewFlipper(SearchResultItem item, View layout) {
        // Only favorite rows have their flipper switched: child 1 for checked items, child 0
        // otherwise.
        if (item.isFavorite()) {
            if (item.isChecked()) {
                ((ViewFlipper) layout.findViewById(R.id.viewFlipper)).setDisplayedChild(1);
            } else {
                ((ViewFlipper) layout.findViewById(R.id.viewFlipper)).setDisplayedChild(0);
            }
        }
    }

    /**
     * 列表項目的強調文字顏色
     */
    static int highlightTextColor = -1;

    /**
     * Reads the highlight color once; later calls with any context return the cached value.
     */
    static int getHighlightTextColor(Context context) {
        if (highlightTextColor == -1) {
            highlightTextColor = context.getResources().getColor(R.color.listItem_highlight_text_color);
        }

        return highlightTextColor;
    }

    /**
     * 設定列表選取狀態呈現顏色
     */
    static int selectedBgColor = -1;

    /**
     * Bind the name text, highlighting the children or the keywords
     */
    static void bindPoiText(boolean rankC, SearchResultItem item, TextView nameView, String keyword, String keyword2, int pos,
                            int highLightTextColor) {
        // Non-empty children take priority over keywords: an item with two children gets spans
        // from those children, and keyword and keyword2 are not used.
        boolean hasChildren = item.getChildren() != null && item.getChildren().size() > 0;
        if (hasChildren) {
            bindSpans(item, highLightTextColor, pos, nameView, item.getChildren());
        } else {
            bindHighlightedText(item, highLightTextColor, pos, nameView, keyword, keyword2);
        }
    }// end method bindPoiText()

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // get the item of the row
        SearchResultItem item = (SearchResultItem) items.get(position);
        // Uses the boolean overload, so keyword2 is null and the name color falls back to
        // text_main.
        return bindPoiView(context, position, convertView, item, keyword, forceNew);
    }

    /**
     * Builds an adapter with forceNew set, so its rows never reuse convertView.
     */
    public static PoiAdapter createPoiAdapter(Context context, ArrayList<SearchResultItem> items, String keyword) {
        return new PoiAdapter(context, items, keyword, true);
    }

}
