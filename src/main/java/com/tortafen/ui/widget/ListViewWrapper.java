/*
 * Routes adapter, selection and adapter-lookup calls to whichever vertical ListView or
 * HorizontalListView was handed in through setView, so callers can drive either without knowing
 * its type. setView must run first; until then the other methods do nothing and getAdapter returns
 * null. Once both fields have been set, the ListView is always the one used.
 */
package com.tortafen.ui.widget;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tortafen.widget.JunctionListAdapter;

public class ListViewWrapper {
    ListView listView;
    HorizontalListView horizontalListView;

    public void setAdapter(JunctionListAdapter junctionListAdapter) {
        if (listView != null) {
            listView.setAdapter(junctionListAdapter);
        }
        else if (horizontalListView != null) {
            horizontalListView.setAdapter(junctionListAdapter);
        }
    }

    /**
     * Views of any other type are ignored and leave the fields as they were. A later call with the
     * other kind of list keeps the earlier field as well.
     */
    public void setView(View listView) {
        if (listView == null)
            return;

        if (listView instanceof ListView) {
            this.listView = (ListView) listView;
        }
        else if (listView instanceof HorizontalListView) {
            this.horizontalListView = (HorizontalListView) listView;
        }
    }

    public void selectPosition(int position) {
        if (position <= -1)
            return;

        // positions from 1 on are shifted down by one before selecting.
        boolean isNeedDecreaseOne = (position >= 1);
        if (isNeedDecreaseOne) {
            position -= 1;
        }
        if (listView != null) {
            listView.requestFocusFromTouch();
            listView.clearFocus();
            // The selection is posted to the view's message queue so it runs after the focus
            // changes above have been handled. For example, position 3 ends up selecting row 2,
            // while 0 stays 0.
            final int selectedPosition = position;
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(selectedPosition);
                }
            });
        }
        else if (horizontalListView != null) {
            horizontalListView.requestFocusFromTouch();
            horizontalListView.clearFocus();
            final int selectedPosition = position;
            horizontalListView.post(new Runnable() {
                @Override
                public void run() {
                    horizontalListView.setSelection(selectedPosition);
                }
            });
        }
    }

    public ListAdapter getAdapter() {
        if (listView != null) {
            return listView.getAdapter();
        }
        else if (horizontalListView != null) {
            return horizontalListView.getAdapter();
        }
        return null;
    }
}
