/*
 * Binds a list of coupons to rows inflated from one layout, filling an image, store name, title,
 * price, end date and a type-dependent tag and date line. Each optional field is shown only when
 * its value passes DeviceUtils.isValidString and is hidden otherwise. Every branch sets visibility
 * both ways, because recycled rows keep the state of the coupon they showed before. The list is
 * held by reference, and replacing it does not notify the list view.
 */
package com.tortafen.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.api.device.DeviceUtils;
import com.tortafen.model.CouponListResult.Coupon;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.ImageLoadTask;

import java.util.ArrayList;

public class CouponAdapter extends BaseAdapter {

    Context context;
    ArrayList<Coupon> coupons;
    protected LayoutInflater inflater;
    int highlightPosition = -1;

    /**
     * The inflater is only obtained for a non-null context, and getView needs it to create rows.
     */
    public CouponAdapter(Context ctx, ArrayList<Coupon> c, int highlightPos) {
        context = ctx;
        if (context != null)
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        highlightPosition = highlightPos;
        setCouponList(c);
    }

    /**
     * Replaces the list reference without calling notifyDataSetChanged, so callers must do that to
     * refresh the list.
     */
    public void setCouponList(ArrayList<Coupon> c) {
        coupons = c;
    }

    @Override
    public int getCount() {
        return coupons != null ? coupons.size() : 0;
    }

    /**
     * Returns the position itself, not the coupon, so callers have to look the coupon up
     * themselves.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are inflated without a parent, so the layout parameters on the layout's root
            // are not applied.
            convertView = inflater.inflate(R.layout.coupon_info_item, null);
        }

        ImageView tag = (ImageView) convertView.findViewById(R.id.coupon_tag);
        ImageView image = (ImageView) convertView.findViewById(R.id.coupon_image);
        TextView name = (TextView) convertView.findViewById(R.id.coupon_name);
        View line = convertView.findViewById(R.id.coupon_line);
        TextView time2 = (TextView) convertView.findViewById(R.id.coupon_marketing_title);
        TextView title = (TextView) convertView.findViewById(R.id.coupon_title);
        TextView time = (TextView) convertView.findViewById(R.id.coupon_time);
        TextView money = (TextView) convertView.findViewById(R.id.coupon_money);

        // The default picture is set before any load, so a recycled row never keeps the previous
        // coupon's image.
        image.setImageResource(R.drawable.coupon_pic_default);
        if (DeviceUtils.isValidString(coupons.get(position).picUrl)) {

            String url = coupons.get(position).getPicUrlText();

            // A new load task is started on every bind that has a picture URL.
            ImageLoadTask task = new ImageLoadTask(context, image, url);
            task.showCachedImage();
            task.execute();
        }

        // The marketing-title row is shown when marketingTitle is valid, but its text is the
        // coupon's end date.
        if (DeviceUtils.isValidString(coupons.get(position).marketingTitle)) {
            time2.setText(coupons.get(position).getEndDateText());
            time2.setVisibility(View.VISIBLE);
        } else {
            time2.setVisibility(View.GONE);
        }

        if (DeviceUtils.isValidString(coupons.get(position).title)) {
            title.setText(coupons.get(position).getTitleText());
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }

        // Price is tested on its formatted message, while the other fields test the raw field.
        if (DeviceUtils.isValidString(coupons.get(position).getPriceMessageText())) {
            money.setText(coupons.get(position).getPriceMessageText());
            money.setVisibility(View.VISIBLE);
        } else {
            money.setVisibility(View.GONE);
        }

        // The divider line follows the visibility of the store name.
        if (DeviceUtils.isValidString(coupons.get(position).storeName)) {
            name.setText(coupons.get(position).storeName);
            name.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        } else {
            name.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }

        int couponType = coupons.get(position).type;

        // Types 1, 4 and 5 show the coupon_lk tag and all other types hide it. Only type 1 puts
        // the received text in the time line; every other value, unknown ones included, shows the
        // validity text.
        if (couponType == 2) {
            tag.setVisibility(View.GONE);
            time.setText(coupons.get(position).getValidityText(context));
        } else if (couponType == 1) {
            tag.setImageResource(R.drawable.coupon_lk);
            tag.setVisibility(View.VISIBLE);
            time.setText(coupons.get(position).getReceivedText(context));
        }  else if (couponType == 3) {
            tag.setVisibility(View.GONE);
            time.setText(coupons.get(position).getValidityText(context));
        } else if (couponType == 4) {
            tag.setImageResource(R.drawable.coupon_lk);
            tag.setVisibility(View.VISIBLE);
            time.setText(coupons.get(position).getValidityText(context));
        } else if (couponType == 5) {
            tag.setImageResource(R.drawable.coupon_lk);
            tag.setVisibility(View.VISIBLE);
            time.setText(coupons.get(position).getValidityText(context));
        } else {
            tag.setVisibility(View.GONE);
            time.setText(coupons.get(position).getValidityText(context));
        }

        return convertView;
    }

    /**
     * Has the same effect as setCouponList.
     */
    public void updateCoupons(ArrayList<Coupon> c) {

        coupons = c;

    }
}
