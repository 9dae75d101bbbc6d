/*
 * Base for expandable lists that uses positions as ids and lets every child be selected;
 * subclasses supply the groups, children and their views, and can call updateGroupIndicator when
 * drawing a group header to show its open or closed state.
 */
package com.tortafen.utility.adapter;

import android.content.Context;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.naviking.std.R;

public abstract class ExpandableAdapterBase extends BaseExpandableListAdapter {

    protected Context context;

    public ExpandableAdapterBase(Context context){
        this.context = context;
    }
	
	/**
	 * Child ids are just child positions, so they are unique only within one group.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * titleView's parent must be a LinearLayout and infoView must contain exp_list_group_img, or
	 * the cast or the calls fail. Expanded groups get the up triangle and the expanded background
	 * color, collapsed ones the down triangle and the other color; the colors are read from
	 * resources on each call.
	 */
	protected void updateGroupIndicator(boolean isExpanded, View infoView, TextView titleView){
		LinearLayout titleLayout = (LinearLayout)titleView.getParent();
		ImageView arrowIcon = (ImageView)infoView.findViewById(R.id.exp_list_group_img);
		
		// update indicator image
		if (isExpanded) {
			arrowIcon.setBackgroundResource(R.drawable.triangle_up);
			titleLayout.setBackgroundColor(context.getResources().getColor(R.color.expendablelist_isexpand_true));
		} else {
			arrowIcon.setBackgroundResource(R.drawable.triangle_down);
			titleLayout.setBackgroundColor(context.getResources().getColor(R.color.expendablelist_isexpand_false));
		}
	}
}
