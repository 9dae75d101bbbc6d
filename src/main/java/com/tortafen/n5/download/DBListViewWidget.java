/*
 * Shows grouped download items as a checkable list and lets download code report progress on one
 * row at a time. setItems installs a DownloadListAdapter and checks every row. After layout, it
 * copies each visible row's ListItemHolder into holders and then calls DownloadCallback.onReady.
 * From then on setCurrentItem picks the target row, and the update methods write text, colours,
 * visibility and progress into holders[currentIndex]. Most update methods do nothing while holders
 * is null or empty, so calls made before onReady are dropped.
 */
package com.tortafen.n5.download;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.tortafen.naviking.std.R;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.download.DownloadItem;
import com.tortafen.utility.download.ListItemHolder;

import java.util.ArrayList;

public class DBListViewWidget extends ListView {
    /**
     * Row holders indexed by position, built in collectHolders. The array is null until that
     * posted task runs, and an entry stays null when its position had no child view at that
     * moment.
     */
    ListItemHolder[] holders;

    public DBListViewWidget(Context context) {
        super(context);
    }

    public DBListViewWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DBListViewWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setItems(ArrayList<ArrayList<DownloadItem>> items, final DownloadCallback callback) {
        DownloadListAdapter dba = new DownloadListAdapter(getContext(), items);

        setAdapter(dba);
        setCurrentItem(0);

        collectHolders(callback);

        // Multiple choice mode must be set before checkAll, because ListView ignores
        // setItemChecked while the choice mode is none.
        setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        checkAll();
    }


    /**
     * The adapter returns this flag from isEnabled for every position, so all rows become
     * clickable or not together. Before setItems there is no adapter and the call does nothing.
     */
    public void setItemsEnabled(boolean enabled) {
        if (getAdapter() != null) {
            ((DownloadListAdapter) getAdapter()).setEnabled(enabled);
        }
    }

    /**
     * Targets the given index rather than currentIndex. An index outside holders is printed and
     * ignored, and a null entry at that index is caught the same way.
     */
    public void showItemViews(int index) {
        try {
            if (holders != null && holders.length > 0) {
                try {
                    holders[index].progressBar.setVisibility(View.VISIBLE);
                    holders[index].valueView.setVisibility(View.VISIBLE);
                } catch (ArrayIndexOutOfBoundsException err) {
                    err.printStackTrace();
                }
            }
        } catch (NullPointerException err) {
            err.printStackTrace();
        }
    }

    private void checkAll() {
        for (int i = 0; i < getCount(); ++i) {
            setItemChecked(i, true);
        }
    }

    // Holders are collected once the list has laid out its child views.
    private void collectHolders(final DownloadCallback callback) {
        // getChildAt counts only attached child views, so position i matches child i only while
        // the first row sits at the top. Positions beyond the visible children stay null.
        post(new Runnable() {
            @Override
            public void run() {

                holders = new ListItemHolder[getCount()];

                for (int i = 0; i < holders.length; ++i) {
                    View view = getChildAt(i);
                    if (view != null) {
                        holders[i] = (ListItemHolder) view.getTag();
                    }
                }

                // Runs on the UI thread after holders is assigned, so onReady can use the per-row
                // methods straight away. callback must not be null.
                callback.onReady();
            }
        });
    }

    /**
     * Group 4 sets the new-version text and group 9 hides the value view. Groups 1, 2, 3, 5 and 6
     * return at once without touching the row. Every other group, 4 and 9 included, then makes the
     * title visible; group 0, for example, only shows the title.
     */
    public void setActiveGroup(int group) {
        switch (group) {
            case 4:
                if (holders != null && holders.length > 0 && holders[currentIndex] != null) {
                    holders[currentIndex].valueView.setText(R.string.download_db_now_is_new_version);
                }
                break;
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
                return;

            case 9:
                if (holders != null && holders.length > 0 && holders[currentIndex] != null) {
                    holders[currentIndex].valueView.setVisibility(View.GONE);
                }
                break;
        }

        if (holders != null && holders.length > 0 && holders[currentIndex] != null) {
            holders[currentIndex].titleView.setVisibility(View.VISIBLE);
        }


    }

    int currentIndex;

    public void hideCheckBoxes() {
        try {
            if (holders != null && holders.length > 0) {
                for (ListItemHolder holder : holders) {
                    holder.checkBox.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Switching to determinate mode is what lets setProgress values show, which is why
     * updateProgress calls this first.
     */
    public void stopIndeterminate() {
        if (holders != null && (holders.length > 0) && (holders[currentIndex] != null)) {
            holders[currentIndex].progressBar.setIndeterminate(false);
        }
    }

    public void showWarningText() {
        if (holders != null && (holders.length > 0) && (holders[currentIndex] != null)) {
            holders[currentIndex].valueView.setTextColor(getResources().getColor(R.color.text_wranning));
        }
    }

    public void showNormalText() {
        if (holders != null && (holders.length > 0) && (holders[currentIndex] != null)) {
            holders[currentIndex].valueView.setTextColor(getResources().getColor(R.color.text_context));
        }
    }

    /**
     * Reads the CheckBox widgets, not the ListView's checked positions, and counts null holders as
     * unchecked. holders must already be collected.
     */
    public boolean isNoneChecked() {
        for (ListItemHolder holder : holders) {
            if (holder != null && (holder.checkBox != null) && holder.checkBox.isChecked()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Suffix "Map" with 42.56 gives the text "Map:42.6%" and bar progress 42, since the cast
     * truncates. String.format uses the default locale, so the decimal mark can differ.
     */
    public void updateProgress(String suffix, float percentage) {
        stopIndeterminate();
        String s = String.format("%3.1f", percentage);

        if (holders != null && (holders.length > 0) && (holders[currentIndex] != null)) {
            holders[currentIndex].valueView.setText(suffix + ":" + s + "%");
            holders[currentIndex].progressBar.setProgress((int) percentage);
        }


    }

    /**
     * Acts only when now is 7, passing totalSize - total + 1 and totalSize to the resource format
     * string. With totalSize 5, a total of 5 gives 1 of 5 and a total of 1 gives 5 of 5.
     */
    public void showVrIndex(int now, int total) {
        if (now == 7) {
            String format = getContext().getString(R.string.db_download_vr_index);
            String index = String.format(format, (totalSize - total + 1), totalSize);
            if (holders != null && (holders.length > 0) && (holders[currentIndex] != null)) {
                holders[currentIndex].labelView.setVisibility(View.VISIBLE);
                holders[currentIndex].labelView.setText(index);
            }
        }
    }

    int totalSize;

    public void setCurrentItem(int i) {
        currentIndex = i;
    }

    public void setTotalSize(int size) {
        totalSize = size;
    }

    public void setProgressValueText(int id) {
        if (holders != null && (holders.length > 0) && (holders[currentIndex] != null)) {
            holders[currentIndex].valueView.setText(getContext().getString(id));
        }
    }

    public void setProgressValueText(String mesg) {
        if (holders != null && (holders.length > 0) && (holders[currentIndex] != null)) {
            holders[currentIndex].valueView.setText(mesg);
        }
    }

    /**
     * Shows the formatted size, or a blank when size is 0 or less, plus the version text. A null
     * holder or view at currentIndex is caught and reported through AppUtils.logCrash.
     */
    public void updateVersionInfo(DownloadItem item) {
        if (item == null) {
            return;
        }

        if (holders == null || holders.length == 0) {
            return;
        }

        try {
            if (item.size > 0) {
                holders[currentIndex].summaryView.setText(AppUtils.formatSize(item.size));
            } else {
                holders[currentIndex].summaryView.setText("");
            }
            holders[currentIndex].detailView.setVisibility(VISIBLE);
            holders[currentIndex].detailView.setText(item.version);
        } catch (NullPointerException e) {
            e.printStackTrace();
            AppUtils.logCrash("DBListViewWidget,updateVersionInfos,TextView maybe NPE.");
        } catch (ArrayIndexOutOfBoundsException err) {
            err.printStackTrace();
        }

    }


    /**
     * Called once per setItems, after holders has been filled.
     */
    public interface DownloadCallback {
        public void onReady();
    }
}
