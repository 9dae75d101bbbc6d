/*
 * Adapter that shows each IconTextItem as a row holding its name and an icon chosen from that name
 * by JunctionListAdapter.getHighwayIcon. getCount treats a null list as empty. getView inflates a
 * new row on every call instead of reusing convertView.
 */
package com.tortafen.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.naviking.std.R;
import com.tortafen.response.road.IconTextItem;

import java.util.ArrayList;

public class IconTextAdapter extends BaseAdapter{

	ArrayList<IconTextItem> items;
	
	Context context;
	
	public IconTextAdapter(Context context, ArrayList<IconTextItem> items) {
		this.context = context;		this.items = items;
	}
	
	@Override
	public int getCount() {		return items == null ? 0 : items.size();	}

	@Override
	public Object getItem(int position) {		return items.get(position);	}

	/**
	 * Every row reports id 0, so ids cannot tell rows apart.
	 */
	@Override
	public long getItemId(int position) {		return 0;	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout layout = (LinearLayout) View.inflate(context, R.layout.layout_include_kmpt_selecte_item_icon_text, null);
		TextView textView = (TextView) layout.findViewById(R.id.textView);
		ImageView imageView = (ImageView) layout.findViewById(R.id.imageView);
		
		String name = items.get(position).getName();
		textView.setText(name);
		int drawableId = JunctionListAdapter.getHighwayIcon(name);
		// The icon is set as the ImageView background, so it stretches to the view's size.
		imageView.setBackgroundResource(drawableId);
			
		return layout;
	}
}
