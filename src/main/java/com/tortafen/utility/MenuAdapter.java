/*
 * Turns a list of button data entries into CompositeButton views, one per entry. getCount reports
 * the list size, and getView inflates a new button or reuses the recycled one, then copies the
 * entry's label, icons, dot number, click listener and disabled state onto it before calling init.
 */
package com.tortafen.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tortafen.R;
import com.tortafen.model.CompositeButtonData;
import com.tortafen.widget.CompositeButton;

import java.util.ArrayList;

/**
 * Adapter that shows menu entries as composite buttons.
 */
public class MenuAdapter extends BaseAdapter {
	/**
	 * The caller's list is kept by reference, so later changes to it show up in the next getCount
	 * and getView calls.
	 */
	ArrayList<CompositeButtonData> mDataList;
	private Context mContext;
	int mCount = 0;
	public MenuAdapter(Context c, ArrayList<CompositeButtonData> _dataList) {
		mContext = c;
		mDataList = _dataList;
	}

	public int getCount() {
		return mDataList.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		// The id is the position itself, so it follows the list's order rather than the entry.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		CompositeButton btn;
		if (convertView == null) {
			btn = (CompositeButton) LayoutInflater.from(mContext).inflate(R.layout.style_cbutton,
					null);
		} else {
			btn = (CompositeButton) convertView;
		}
		CompositeButtonData btnData = mDataList.get(position);
		btn.setLabelMaxWidth(btn.getWidth());
		btn.setLabelString(btnData.lable);
		// A value of -1 means the entry has no disabled icon, and the setter is skipped.
		if(btnData.res_disable_id != -1){
			btn.setIconDisable(btnData.res_disable_id);
		}
		btn.setIconNormal(btnData.res_normal_id);
		btn.settingDotNumber(btnData.dot_number);
		btn.setIconHighlite(btnData.res_highlight_id);
		btn.setOnClickListener(btnData.onClickListener);
		btn.setDisabled(btnData.isDisable());
		// Stores the entry's position on the view.
		btn.setTag( new Integer(position));
		// init runs on every call, for reused views too, after all the values above are set.
		btn.init(mContext);
		return btn;
	}
}
