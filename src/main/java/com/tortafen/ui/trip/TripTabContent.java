/*
 * Builds one tab page whose ViewSwitcher flips between a busy child at index 0 and a drag-sortable
 * list of attractions at index 1. The constructor inflates the views, binds an
 * AttractionListAdapter whose busy callback drives the switcher, and then attaches the drop
 * listener, in that order because each step uses fields the step before sets. Dropping an item
 * reorders the adapter's own list and redraws it.
 */
package com.tortafen.ui.trip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ViewSwitcher;

import com.tortafen.api.widget.dslv.DragSortListView;
import com.tortafen.model.AttractionInfo;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.DebugLog;

import java.util.ArrayList;

class TripTabContent {

	Context context;
	View	view;
	ViewSwitcher	viewSwitcher;
	DragSortListView	listView;
	AttractionListAdapter	adapter;
	
	UITripAttractions.MenuRefreshListener refresher;

	public TripTabContent(Context context, ArrayList<AttractionInfo> attractions, UITripAttractions.MenuRefreshListener refresher) {
		super();
		this.context = context;
		this.refresher = refresher;
		initViews();
		initAdapter(attractions);
		bindListeners();
	}
	
	void initViews()
	{
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate( R.layout.trip_attraction_tab_item, null );
		viewSwitcher = (ViewSwitcher)view.findViewById(R.id.viewSwitcher);
		listView = (DragSortListView)view.findViewById(R.id.listView);
	}
	
	private void initAdapter(ArrayList<AttractionInfo> attractions)
	{
		// attractions is dereferenced here, so callers must pass a non-null list.
		DebugLog.logDebug("TabContent", "data.size():" + attractions.size());
		adapter = new AttractionListAdapter(context, attractions, new TripPanelBase(){
			@Override
			void setBusy(boolean busy) {
				viewSwitcher.setDisplayedChild( busy?0: 1);
			}
		}, refresher );
		listView.setAdapter( adapter);

		// The list is shown at once when data was passed; otherwise the switcher keeps its initial
		// child.
		if (attractions != null)
		    viewSwitcher.setDisplayedChild(1);
	}
	
	void bindListeners()
	{
		listView.setDropListener(dropListener);
	}
	
	// Moves the dragged item to its drop position
	DragSortListView.DropListener dropListener =
			new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// Moves an item by removing it and inserting it at to, e.g. from 1 to 3 turns A B C D
			// E into A C D B E.
			if( from!=to)
			{
				AttractionInfo item = adapter.attractions.get(from);
				adapter.attractions.remove(item);
				adapter.attractions.add(to, item);
				adapter.notifyDataSetChanged();
			}
		}
	};
}
