/*
 * Shows an array of strings as centered, single-line, auto-fitting text cells with a hollow button
 * background. getView reuses convertView as an AutofitTextView or builds one with createTextView,
 * then sets that row's string.
 */
package com.tortafen.utility.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortafen.naviking.std.R;
import com.tortafen.widget.AutofitTextView;

public class StringArrayAdapter extends BaseAdapter {
    boolean textHighlight;
    Context context;
    String[] items;

    public StringArrayAdapter(Context context, String[] items,
                              boolean textHighlight) {
        this.context = context;
        this.items = items;
        this.textHighlight = textHighlight;
    }

    public int getCount() {
        return items.length;
    }

    public Object getItem(int position) {
        return items[position];
    }

    public long getItemId(int position) {
        // do hell-nothing
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // get the item of the row
        String item = (String) getItem(position);
        // convertView must be an AutofitTextView made by this adapter, or the cast fails.
        AutofitTextView view = (AutofitTextView) convertView;

        if (view == null) {
            view = (AutofitTextView) createTextView();
        }

        // put data into TextView
        view.setText(item);

        return view;
    }

    TextView createTextView() {
        // getDimension returns pixels, so dividing by density gives a dp figure that is then
        // applied as sp: a 24dp dimension on a density-2 screen gives 48px / 2 = 24sp.
        AutofitTextView item = new AutofitTextView(context, false);

        // setTextSize will convert dimen unit from px to sp
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getDimension(R.dimen.font_text_size_xl) / context.getResources().getDisplayMetrics().density);
        item.setBackgroundResource(R.drawable.button_hollon);
        item.setSingleLine();
        item.setEllipsize(TextUtils.TruncateAt.END);
        item.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        // The highlight color is set only when a view is created; since textHighlight is fixed per
        // adapter, recycled views already carry the right color.
        if (textHighlight) {
            item.setTextColor(context.getResources()
                    .getColor(R.color.text_highlight));
        }

        return item;
    }
}
