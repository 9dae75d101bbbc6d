/*
 * Lists the stored history records and lets the user open one or delete records from the action
 * bar. On each resume, loadHistory reads the records into historyList, builds the row list
 * displayList from them and flips to the list page or the empty page. collectNames then sends
 * every record's ubCode in a background request; on success the rows are rebuilt with the returned
 * label map. A long press enters select mode, where taps toggle row highlights instead of opening
 * items. In select mode the menu's delete action removes only the highlighted records instead of
 * clearing the whole history.
 */
package com.tortafen.ui.info;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ViewFlipper;

import com.tortafen.database.HistoryRecordAdapter;
import com.tortafen.history.HistoryHelper;
import com.tortafen.json.WebAgent;
import com.tortafen.model.CouponResult2;
import com.tortafen.model.FavoriteItem;
import com.tortafen.model.SearchResultItem;
import com.tortafen.request.UkListRequest;
import com.tortafen.navi.PoiSearch;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity3;
import com.tortafen.ui.OptionMenuHelper;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.FavoriteHelper;
import com.tortafen.utility.ListUtils.PoiAdapter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import kr.co.evvovo.engine.struct.NDB_RESULT;

public class UIInfoHistory extends BaseActivity3 {

    private ViewFlipper viewFlipper;
    private View emptyView;
    private HistoryHelper<HistoryRecordAdapter> historyManager;
    private ArrayList<FavoriteItem> historyList;
    private ArrayList<SearchResultItem> displayList;
    private PoiAdapter listAdapter;
    /**
     * Labels from the last successful lookup, as returned by getCouponMap. It is null until a
     * lookup succeeds, and later loadHistory calls reuse it so rows keep their labels before the
     * next lookup finishes.
     */
    private HashMap<String, CouponResult2.CouponInfo> labelMap;
    /**
     * True while rows are being picked for deletion; it changes both what a tap does and what the
     * delete action removes.
     */
    boolean selectMode = false;
    /**
     * Child indexes in viewFlipper passed to showPage: 0 is the list and 1 is the empty view.
     */
    final int listPage = 0;
    final int emptyPage = 1;
    AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Long-click is turned off so further presses act as plain clicks. The pressed row is
            // handed to the click listener so it becomes the first highlighted row, and returning
            // true consumes the event.
            selectMode = true;
            listView.setLongClickable(false);
            itemClickListener.onItemClick(adapterView, view, position, id);
            return true;
        }
    };
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (selectMode)
                deleteItem(position);
            else
                toggleFavorite(position);
        }
    };

    @Override
    public void readIntentExtras(Bundle intentExtras) {
    }

    @Override
    public String getPageTitle() {
        return getString(R.string.ga_page_view_view_history);
    }

    @Override
    public int getLayoutId() {
        return R.layout.info_all_history;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addMenuItem(268435456);
        bindListView(listView);
        initHistoryManager();

        // Hidden at start; loadHistory, run from onResume, chooses which page is shown.
        emptyView.setVisibility(View.GONE);

    }

    private void initHistoryManager() {
        historyManager = new HistoryHelper<HistoryRecordAdapter>(this, new HistoryRecordAdapter(this));
    }

    @Override
    public void findViews() {
        super.findViews();
        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        emptyView = findViewById(R.id.linearlayout_fav_empty);
    }

    @Override
    public void onResume() {
        super.onResume();
        // loadHistory must run first, because collectNames reads the historyList it sets.
        loadHistory();
        collectNames();
    }

    public void loadHistory() {
        historyList = historyManager.getHistory();
        if (hasEntries(historyList)) {
            FavoriteHelper.fillFavoriteDetails(this, historyList);

            // Until a label lookup has succeeded, the rows are built without label info.
            if (labelMap == null)
                displayList = FavoriteHelper.toFavoriteItems(historyList);
            else
                displayList = FavoriteHelper.toFavoriteItemsWithInfo(historyList, labelMap);

            listAdapter = new PoiAdapter(this, displayList);
            listView.setAdapter(listAdapter);

            showPage(listPage);
        } else {
            showPage(emptyPage);
        }

    }

    private void collectNames() {

        ArrayList<String> paramList = new ArrayList<String>();

        if (historyList != null && historyList.size() > 0) {

            for (FavoriteItem favItem : historyList) {
                paramList.add(favItem.ubCode);
            }

            fetchFavoriteLabels(paramList);
        }
    }

    public void fetchFavoriteLabels(final ArrayList<String> names) {

        // Without a network connection or with no history it returns quietly, and the rows keep
        // whatever labels they had.
        if (!AppUtils.checkNetwork(this))
            return;

        if (historyList == null || historyList.size() == 0)
            return;

        // The request runs in doInBackground off the main thread; onPostExecute runs on the main
        // thread, where the list view may be changed.
        new AsyncTask<Object, Object, CouponResult2>() {

            @Override
            protected CouponResult2 doInBackground(Object... objects) {
                return fetchList(objects);
            }

            @Override
            protected void onPostExecute(CouponResult2 result) {
                handleResult(result);
            }

            protected CouponResult2 fetchList(Object... params) {
                UkListRequest requestParams = new UkListRequest("", names);
                CouponResult2 response = WebAgent.getPoiSearchList(UIInfoHistory.this, requestParams);
                return response;
            }

            protected void handleResult(CouponResult2 result) {

                super.onPostExecute(result);
                // Only output code 1 counts as success; any other code leaves the current rows as
                // they are.
                if (result.getOutputCode() == 1) {

                    //取得label資訊
                    labelMap = result.getCouponMap();

                    //重新將label資訊合併
                    ArrayList<SearchResultItem> newList = FavoriteHelper.toFavoriteItemsWithInfo(historyList, labelMap);

                    // Rebuilt rows are copied by position from the old highlights, so a reply
                    // arriving mid-selection keeps the user's picks.
                    if (selectMode)
                        newList = copySelectionState(displayList, newList);

                    displayList = newList;

                    listAdapter = new PoiAdapter(UIInfoHistory.this, displayList);
                    listView.setAdapter(listAdapter);
                } else {
                    result.getOutputCode();
                }

            }


        }.execute();

    }

    /**
     * Copies each row's highlight flag to the row at the same index in toList and returns toList.
     * Nothing is copied when either list is null or the sizes differ (3 old rows, 4 new: selection
     * dropped). With 3 and 3 rows and row 1 highlighted, new row 1 becomes highlighted.
     */
    ArrayList<SearchResultItem> copySelectionState(ArrayList<SearchResultItem> fromList, ArrayList<SearchResultItem> toList) {

        if (fromList == null || toList == null)
            return toList;

        if (fromList.size() != toList.size())
            return toList;


        int size = fromList.size();
        for (int i = 0; i < size; i++) {
            try {
                boolean highlighted = fromList.get(i).isHighlighted();
                toList.get(i).setHighlighted(highlighted);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return toList;
    }

    @Override
    public void bindListeners() {
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
    }

    /**
     * Undoes what the long-click listener set and puts back the normal title in place of the
     * selection count.
     */
    void exitSelectMode() {
        selectMode = false;
        listView.setLongClickable(true);
        setTitle(R.string.ui_name_info_history);
    }

    void updateSelectionTitle() {
        // For example, with two rows highlighted the title is the select_number_to_delete text
        // formatted with 2.
        int count = SearchResultItem.countHighlighted(displayList);
        String title = getResources().getString(R.string.select_number_to_delete, count);
        setTitle(title);
    }

    /**
     * Flips the highlight of the row at position, redraws the list and updates the count in the
     * title; a bad position is caught and only printed.
     */
    void deleteItem(int position) {
        try {
            displayList.get(position).toggleHighlighted();
            listAdapter.notifyDataSetChanged();
            updateSelectionTitle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void toggleFavorite(int position) {
        // The click position indexes historyList, so this relies on the rows following
        // historyList's order.
        FavoriteItem favItem = historyList.get(position);

        if (favItem == null) return;

        favItem.flag++;
        DebugHelper.logDebug("UIInfoHistory", "favItem" + favItem.flag);
        openItem(favItem);

    }

    private void openItem(FavoriteItem mItem) {
        // Point types 5, 6, 9, 10 and 13, and records with an empty ubCode, open the detail page
        // directly. Other records are looked up by ubCode, and the first match opens the POI info
        // page. With no match, the detail page opens only when both lat and lon are nonzero;
        // otherwise the tap does nothing.
        if (mItem.pointType == 5
                || mItem.pointType == 6
                || mItem.pointType == 13
                || mItem.pointType == 10
                || mItem.pointType == 9
                || mItem.ubCode.length() == 0) {

            openFavoriteDetail(mItem);

        } else {

            ArrayList<NDB_RESULT> poiList = PoiSearch.searchByName(mItem.ubCode);
            if (poiList != null && poiList.size() > 0) {
                Intent poiInfoIntent = BasePoiInfoActivity.IntentFactory.createFavoriteIntent(this, UIInfoPOIInfo.class,
                        poiList.get(0), mItem.name);
                startActivity(poiInfoIntent);
            } else {
                if (mItem.lat != 0.0 && mItem.lon != 0.0)
                    openFavoriteDetail(mItem);
            }
        }
    }

    private void openFavoriteDetail(FavoriteItem mItem) {
        FavoriteHelper favHelper = FavoriteHelper.getInstance(this);
        // A negative return is stored as -1, so rank is either the returned value cast to int or
        // -1 before the record goes into the intent.
        long rank = favHelper.addFavoriteAtPoint(mItem.name, mItem.lon, mItem.lat);
        if (rank >= 0) {
            mItem.rank = (int) rank;
        } else
            mItem.rank = -1;

        Intent intent = new Intent(this, UIInfoFavSimpleInfo.class);
        intent.putExtra("FavItmeN3", mItem);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void showPage(int pageNumber) {
        viewFlipper.setDisplayedChild(pageNumber);
    }

    private void confirmClearAll() {
        AlertDialog.Builder builder = buildConfirmDialog(R.string.history_clear_all_history_title,
                R.string.history_clear_all_history_msg,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Reloads so the page follows the store, then updateMenuState enables or
                        // disables the menu from the reloaded historyList.
                        historyManager.clearHistory();
                        loadHistory();
                        updateMenuState();
                    }
                });
        builder.show();
    }

    private void confirmClearSelected() {
        AlertDialog.Builder builder = buildConfirmDialog(R.string.history_clear_selected_history_title,
                R.string.history_clear_selected_history_msg,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The selected ids are read before loadHistory replaces displayList with
                        // freshly built rows.
                        ArrayList<Long> list = getSelectedIds();

                        historyManager.removeHistory(list);
                        loadHistory();
                        exitSelectMode();
                        updateMenuState();
                    }
                });
        builder.show();
    }

    /**
     * Builds a dialog without showing it: the delete button runs okListener and cancel only
     * dismisses it, so callers must call show.
     */
    AlertDialog.Builder buildConfirmDialog(int titleResourceId, int msgResourceId, DialogInterface.OnClickListener okListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(titleResourceId));
        builder.setMessage(getResources().getString(msgResourceId));
        builder.setPositiveButton(getResources().getString(R.string.dialog_btn_delete),
                okListener);
        builder.setNegativeButton(getResources().getString(R.string.dilog_btn_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                });
        return builder;
    }

    public ArrayList<Long> getSelectedIds() {

        // Row i is matched to ids.get(i), so this relies on getHistoryIds returning ids in the
        // same order as getHistory's records. If ids is shorter, the exception is printed and the
        // ids collected so far are returned.
        ArrayList<Long> ids = historyManager.getHistoryIds();
        ArrayList<Long> selectedIds = new ArrayList<Long>();
        try {
            //選取動作對應DBId
            for (int i = 0; i < displayList.size(); i++) {
                if (displayList.get(i).isHighlighted())
                    selectedIds.add(ids.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return selectedIds;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Only the first menu passed in is kept; updateMenuState reads it later.
        if (optionsMenu == null)
            optionsMenu = menu;
        OptionMenuHelper.populateMenu(menu, 268435456);
        updateMenuState();
        return true;
    }

    private void updateMenuState() {

        if (optionsMenu != null && historyList != null) {

            //檢查是否有項目
            boolean hasItems = historyList.size() > 0 ? true : false;

            // Every item is enabled only when there is history; item 0 also switches to the dimmed
            // delete icon when the history is empty.
            for (int i = 0; i < optionsMenu.size(); i++)
                optionsMenu.getItem(i).setEnabled(hasItems);

            //有項目才使用原本鮮豔的icon
            if (hasItems)
                optionsMenu.getItem(0).setIcon(R.drawable.head_icon_delete);
            else
                optionsMenu.getItem(0).setIcon(R.drawable.head_icon_delete_disable);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case 268435456:
                // In select mode the action deletes the highlighted rows, otherwise all history,
                // and both ask for confirmation first.
                if (selectMode)
                    confirmClearSelected();
                else
                    confirmClearAll();
                break;
        }
        return true;
    }

    // comparator on favorite vector
    Comparator<FavoriteItem> favoriteComparator = new Comparator<FavoriteItem>() {
        public int compare(FavoriteItem left, FavoriteItem right) {
            return compareByFlag(left, right);
        }

        int compareByFlag(FavoriteItem left, FavoriteItem right) {
            if (left.flag == right.flag)
                return 0;
            else if (left.flag > right.flag)
                return -1;
            else
                return 1;
        }
    };

    /**
     * Sorts by score from lowest to highest, the opposite direction to favoriteComparator.
     */
    Comparator<FavoriteItem> timeComparator = new Comparator<FavoriteItem>() {

        public int compare(FavoriteItem left, FavoriteItem right) {
            return compareByScore(left, right);
        }

        int compareByScore(FavoriteItem left, FavoriteItem right) {

            if (left.score == right.score)
                return 0;
            else if (left.score > right.score)
                return 1;
            else
                return -1;
        }
    };

}
