/*
 * Plain holder of public references to the widgets of one list row: text views, an icon and arrow,
 * a check box, a progress bar and a settings button. It has no logic, and each field stays null
 * until assigned.
 */
package com.tortafen.utility.download;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortafen.widget.SettingsButtonWidget;

public class ListItemHolder {

    public TextView titleView;
    public TextView summaryView;
    public SettingsButtonWidget settingsButton;
    public ImageView icon;
    public CheckBox checkBox;
    public ProgressBar progressBar;

    public ImageView arrowIcon;
    public TextView valueView;
    public TextView detailView;
    public TextView labelView;
}
