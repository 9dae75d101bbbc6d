/*
 * Feeds a list of trip attractions into a list view, showing each one's name beside a delete
 * button. Each delete button carries its row position as a tag. A click reads that tag and asks
 * for confirmation in a dialog. On confirm, the point is removed from the stored plan through
 * TripManager, using the plan id and page index kept in NaviSettings. The attraction is then
 * dropped from the in-memory list, the list redraws, the owning panel learns whether the list is
 * now empty, and the menu refresher is called.
 */
package com.tortafen.ui.trip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.model.AttractionInfo;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.TripManager;

import java.util.ArrayList;

class AttractionListAdapter extends BaseAdapter
{
    ArrayList<AttractionInfo> attractions;
    TextView nameView;
    ImageButton deleteButton;
    Context context;
    TripPanelBase listener;

    UITripAttractions.MenuRefreshListener refresher;

    /**
     * When a list is given, the adapter keeps that same ArrayList object, so removals here also
     * change the caller's list; a null list leaves an empty one, so getCount returns zero.
     */
    public AttractionListAdapter(Context ctx, ArrayList<AttractionInfo> items, TripPanelBase delegate,
                                 UITripAttractions.MenuRefreshListener refresher)
    {
        context = ctx;
        listener = delegate;
        this.refresher = refresher;

        if (attractions == null)
            attractions = new ArrayList<AttractionInfo>();

        if (items != null)
            attractions = items;
    }

    @Override
    public int getCount()
    {
        return attractions.size();
    }

    @Override
    public Object getItem(int position)
    {
        return attractions.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The row position doubles as the id, so ids shift after a removal.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row is reused as it is; only a new row is inflated, with full width and
        // wrap-content height.
        if (convertView == null)
        {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.trip_attraction_list_item, null);
            convertView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // Order matters: this row's views must be looked up into the shared fields before bindItem
        // and bindDeleteClick use them.
        bindItemViews(convertView);
        bindItem(position, attractions.get(position));
        bindDeleteClick();

        return convertView;
    }

    private void bindItemViews(View convertView)
    {
        nameView = (TextView) convertView.findViewById(R.id.textview_name);
        deleteButton = (ImageButton) convertView.findViewById(R.id.imagebutton_delete);
    }

    private void bindItem(int position, AttractionInfo item)
    {
        nameView.setText(item.poiName);
        // RemoveAttractionListener reads this position tag on click to find which attraction to
        // remove.
        deleteButton.setTag(position);
    }

    private void bindDeleteClick()
    {
        // A new listener is made on every bind; its position and name are filled in only when it
        // is clicked, from the tag.
        deleteButton.setOnClickListener(new RemoveAttractionListener(context, refresher));
    }

    /**
     * Handles one delete click: it reads the row position from the clicked view's tag, then shows
     * a confirm dialog naming the attraction.
     */
    class RemoveAttractionListener implements View.OnClickListener
    {
        AlertDialog.Builder dialogBuilder;

        Context context;
        UITripAttractions.MenuRefreshListener refresher;

        int position;
        String itemName;

        public RemoveAttractionListener(Context context, UITripAttractions.MenuRefreshListener refresher)
        {
            this.context = context;
            this.refresher = refresher;
        }

        @Override
        public void onClick(View v)
        {
            // The tag is the Integer set by bindItem; unboxing it gives the index into attractions
            // at click time.
            position = (Integer) v.getTag();
            itemName = attractions.get(position).poiName;

            showConfirmDialog();
        }

        private void showConfirmDialog()
        {
            dialogBuilder = new AlertDialog.Builder(context);

            // The localized message is a format string whose placeholder receives the attraction
            // name; setCancelable(false) means only the buttons can close the dialog.
            dialogBuilder.setMessage(String.format(context.getString(R.string.trip_remove_data), itemName))
                    .setCancelable(false);

            addConfirmButton();
            addCancelButton();

            AlertDialog removeAttractionDialog = dialogBuilder.create();
            removeAttractionDialog.show();
        }

        private void addConfirmButton()
        {
            dialogBuilder.setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                        // The stored plan is changed first, using the edit plan id and selected
                        // page index from settings and the same position as the in-memory list;
                        // the cast below requires the adapter's context to be an Activity.
                        String currentEditPlanId = NaviSettings.TripPlanState.getTripCurrentEditPlanId(context);
                        int index = NaviSettings.TripPlanState.getTripCurrentSelectedPageIndex(context);
                        TripManager.removePoiFromPlan((Activity) context,currentEditPlanId, index, position);

                        // Removal is by int index; notifyDataSetChanged then rebinds every row, so
                        // each tag matches its shifted position.
                        attractions.remove(position);
                        notifyDataSetChanged();
                        // Passes true to setBusy once the last attraction is gone.
                        listener.setBusy(attractions.isEmpty());

                        refresher.onRefresh();
                }
            });
        }

        private void addCancelButton()
        {
            // Cancel sits in the neutral slot and only closes the dialog, leaving the plan
            // untouched.
            dialogBuilder.setNeutralButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.cancel();
                }
            });
        }
    }
}
