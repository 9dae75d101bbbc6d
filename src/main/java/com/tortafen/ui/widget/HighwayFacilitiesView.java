/*
 * A vertical layout holding a highway facilities list and a switch image that expands or collapses
 * it. The list's visibility is the only state. isSwitchOn flips that state and returns the new
 * one, while setSwitchOn sets it directly, and both swap the switch icon to match.
 */
package com.tortafen.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tortafen.naviking.std.R;

public class HighwayFacilitiesView extends LinearLayout
{
    private ListView facilitiesList;
    private ImageView switchButton;

    /**
     * Icon shown while the list is collapsed; openIcon is shown while it is visible.
     */
    final int closedIcon = R.drawable.bg_highway_close;
    final int openIcon = R.drawable.bg_highway_open;

    public HighwayFacilitiesView(Context context)
    {
        super(context);
        setupView(context);
    }

    public HighwayFacilitiesView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setupView(context);
    }

    public HighwayFacilitiesView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setupView(context);
    }

    private void setupView(Context context)
    {
        inflate(context, R.layout.higway_facilities_view, this);
        // Orientation is forced to vertical in code, whatever the XML attributes say.
        setOrientation(VERTICAL);
        bindViews();
    }


    /**
     * Despite its query-like name, this flips the state: a visible list becomes GONE with the
     * closed icon, and anything else becomes VISIBLE with the open icon. It returns true when the
     * list is now shown, so an INVISIBLE list counts as collapsed and gets expanded.
     */
    public boolean isSwitchOn()
    {
        boolean isExpanded = facilitiesList.getVisibility() == View.VISIBLE;

        if (isExpanded)
        {
            facilitiesList.setVisibility(View.GONE);
            switchButton.setImageResource(closedIcon);
        } else
        {
            facilitiesList.setVisibility(View.VISIBLE);
            switchButton.setImageResource(openIcon);
        }

        return !isExpanded;
    }

    private void bindViews()
    {
        facilitiesList = (ListView) findViewById(R.id.highwayFacilitiesListView);
        switchButton = (ImageView) findViewById(R.id.highwayFacilitiesSwitch);
    }

    /**
     * Callers fill the list through this accessor, since no adapter is set here.
     */
    public ListView getListView()
    {
        return facilitiesList;
    }

    public ImageView getSwitchButton()
    {
        return switchButton;
    }

    /**
     * Uses the same visibility and icon pairing as isSwitchOn.
     */
    public void setSwitchOn(boolean isExpanded)
    {
        if (isExpanded)
        {
            facilitiesList.setVisibility(View.VISIBLE);
            switchButton.setImageResource(openIcon);
        } else
        {
            facilitiesList.setVisibility(View.GONE);
            switchButton.setImageResource(closedIcon);
        }
    }
}
