/*
 * Shows search results either as a flat list of NDB_RESULT entries or as named groups of them, and
 * routes a tap to the matching follow-up screen. The extras read in readExtras decide the mode: a
 * grouped map makes hasGroups true, and buildItems and openItem both branch on it, so list
 * positions line up with group keys or with result indices. A group with several results reopens
 * this activity in flat mode through createResultIntent. A single result goes through
 * dispatchResult, which picks a group screen, POI info, address info or a choice dialog.
 */
package com.tortafen.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortafen.model.SearchResultItem;
import com.tortafen.naviking.std.R;
import com.tortafen.searchresult.ListItemFactory;
import com.tortafen.searchresult.SearchResultGroups;
import com.tortafen.ui.info.BasePoiInfoActivity;
import com.tortafen.ui.info.UIInfoPOIInfo;
import com.tortafen.ui.info.UIInfoSearchByGroupId;
import com.tortafen.ui.info.UiInfoPoiSearch;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.IntentHelper;
import com.tortafen.utility.NaviKingTrackingUploader;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.adapter.PoiAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kr.co.evvovo.engine.struct.NDB_RESULT;

public class UiInfoPoiSearchList extends BaseListActivity {

    /**
     * Flat-mode results, read from the "ndbResultArray" extra; list position i maps to
     * results.get(i).
     */
    ArrayList<NDB_RESULT> results;
    String title;
    String cityTown;
    String highlightText;

    /**
     * Non-null only in grouped mode; the key order sets the row order, so openGroup finds the
     * tapped group by its position among the keys.
     */
    LinkedHashMap<String, ArrayList<NDB_RESULT>> groupedResults;
    /**
     * Selects POI handling over address handling when building items, reporting queries and
     * dispatching taps.
     */
    boolean isPoi;
    TextView hintView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity();
        // setTitle and runSearchIfNeeded use fields that readExtras fills in.
        setTitle(title);
        runSearchIfNeeded();
    }


    @Override
    public void setupViews() {
        ArrayList<SearchResultItem> items = buildItems();
        PoiAdapter adapter = PoiAdapter.createPoiAdapter(this, items, highlightText);
        listView.setAdapter(adapter);
        listView.setEmptyView(hintView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click position is passed on unchanged, so it must match the row order that
                // buildItems produced.
                openItem(i);
            }
        });
    }

    // Reports a titled query that produced no list items.
    void runSearchIfNeeded() {
        ArrayList<SearchResultItem> items = buildItems();
        boolean noContents = items == null || items.size() == 0;
        boolean noTitle = title == null || title.length() == 0;
        boolean isSystemInput = NaviSettings.SearchInputState.isSearchInputIsSystem(this);
        boolean notQuickPin = !NaviSettings.SearchInputState.isQuickPinInputMethod(this);
        // A report happens only when the list is empty, a title exists, and input is system input
        // or not quick-pin; e.g. an empty list titled "Main St" with system input is reported, but
        // an empty list with no title is not.
        boolean needSearch = noContents && !noTitle && (isSystemInput || notQuickPin);

        if (needSearch) {
            // Plain concatenation: cityTown "Springfield " and title "Main St" give "Springfield
            // Main St", and a null cityTown puts the text "null" in front.
            String queryString = cityTown + title;
            if (isPoi)
                NaviKingTrackingUploader.TrackingUploads.uploadPoi(this, queryString);
            else
                NaviKingTrackingUploader.TrackingUploads.uploadAddr(this, queryString, false);
        }
    }

    void searchByName(NDB_RESULT result) {
        // Joins both name parts after cityTown; the true flag sets this fuzzy-result report apart
        // from the empty-list report in runSearchIfNeeded.
        String queryString = cityTown + result.name1 + result.name2;
        NaviKingTrackingUploader.TrackingUploads.uploadAddr(this, queryString, true);
    }


    void openItem(int position) {
        if (hasGroups()) {
            openGroup(position);
        } else {
            openResult(results.get(position));
        }
    }

    ArrayList<SearchResultItem> buildItems() {
        // Grouped mode builds one folder-icon row per group; flat mode builds rows for the whole
        // results list, from index 0 to its size, so results must be present when no grouped map
        // was passed.
        return hasGroups()
                ? ListItemFactory.ResultListBuilder.buildGroupedItems(groupedResults, highlightText, isPoi, R.drawable.poi_cat_folder)
                : ListItemFactory.ResultListBuilder.buildItemsWithOptions(results, 0, results.size(), isPoi, highlightText);
    }


    void openGroup(int groupIndex) {
        try {
            String key = SearchResultGroups.GroupLookup.getKeyAtIndex(groupedResults.keySet(), groupIndex);
            ArrayList<NDB_RESULT> groupResults = groupedResults.get(key);

            // A group of exactly one result opens directly rather than through a one-row list;
            // larger groups open a new flat list titled with the group key.
            boolean hasSingleResult = groupResults.size() == 1;
            if (hasSingleResult) {
                dispatchResult(groupResults.get(0), key);
            } else {
                startActivity(createResultIntent(this, key, highlightText, groupResults, isPoi, cityTown));
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void readExtras(Bundle extras) {
        // With no extras, every field keeps its default and hasGroups stays false.
        if (extras == null) {
            return;
        }
        cityTown = extras.getString("search_city_town");
        title = extras.getString("titleName");
        highlightText = extras.getString("hightlight_text");
        isPoi = extras.getBoolean("search_is_poi");
        // These keys must match the ones written by createResultIntent and createGroupedIntent.
        results = extras.getParcelableArrayList("ndbResultArray");

        groupedResults = readGroupedResults(extras);
    }

    LinkedHashMap<String, ArrayList<NDB_RESULT>> readGroupedResults(Bundle extras) {
        LinkedHashMap<String, ArrayList<NDB_RESULT>> results = null;
        Map linkedMap = (Map) extras.getSerializable("ndbResultLinkedMapArray");

        // Without the map extra this returns null, which keeps the activity in flat mode; with it,
        // selectGroups orders the groups by the "linkedKeySortArray" keys.
        if (linkedMap != null) {
            results = new LinkedHashMap<String, ArrayList<NDB_RESULT>>();
            results = SearchResultGroups.selectGroups(extras.getStringArray("linkedKeySortArray"), linkedMap);
        }
        return results;
    }



    @Override
    public void findViews() {
        super.findViews();
        listView = (ListView) findViewById(R.id.listView);
        hintView = (TextView) findViewById(R.id.textView_hint);
    }

    boolean hasGroups() {
        return groupedResults != null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.info_poi_search_list;
    }


    void openResult(NDB_RESULT selResult) {
        dispatchResult(selResult, title);
    }

    void dispatchResult(final NDB_RESULT result, String groupName) {
        // A positive group_count sends the result to the group screen before isPoi is checked, so
        // such entries never open POI info.
        boolean isGroup = result.group_count > 0;
        if (isGroup) {
            int groupIdx = result.group_idx;
            int groupCount = result.group_count;
            startActivity(UIInfoSearchByGroupId.createIntent(this, result.name1, groupIdx, groupCount, groupName));
        } else if (isPoi) {
            Intent intent = BasePoiInfoActivity.IntentFactory.createNdbIntent(this, UIInfoPOIInfo.class, result);
            IntentHelper.putIconExtra(intent, null);
            startActivity(intent);
        } else {
            boolean isFuzzyResult = result.fuzzy_mode == 1;
            boolean groupNameIsDigit = UiInfoPoiSearch.containsDigit(groupName);
            // Fuzzy results and group names that contain a digit open address info at once, and
            // fuzzy ones are reported by name first; any other address result asks the user to
            // choose.
            if (isFuzzyResult || groupNameIsDigit) {

                if (isFuzzyResult) {
                    DebugLog.logDebugIf(debugEnabled, "fuzzy result", "fuzzy search result");
                    searchByName(result);
                }
                UiInfoPoiSearch.openAddressInfo(this, result);
            } else {
                showChoiceDialog(result);
            }
        }
    }

    void showChoiceDialog(final NDB_RESULT result) {
        AlertDialog.Builder choiceDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.query_with_something, result.name1));
        choiceDialog.setItems(R.array.address_lane_number_item, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Index 0 opens address info and index 1 opens address detail; any other index
                // does nothing.
                switch (which) {
                    case 0:
                        UiInfoPoiSearch.openAddressInfo(UiInfoPoiSearchList.this, result);
                        break;
                    case 1:
                        UiInfoPoiSearch.openAddressDetail(UiInfoPoiSearchList.this, result);
                        break;
                }
            }
        });
        choiceDialog.show();
    }

    public static Intent createResultIntent(Activity activity, String title, String keyWord,
                                            ArrayList<NDB_RESULT> results, boolean isPoi, String cityDes) {

        // Results are sorted by group count before they are stored, and no grouped map is added,
        // so the new screen shows a flat list.
        ArrayList<NDB_RESULT> sortedResults = SearchResultGroups.ResultSorter.sortByGroupCount(results);
        Intent intent = new Intent(activity, UiInfoPoiSearchList.class);
        intent.putExtra("ndbResultArray", sortedResults);
        intent.putExtra("search_is_poi", isPoi);
        intent.putExtra("titleName", title);
        intent.putExtra("hightlight_text", keyWord);
        intent.putExtra("search_city_town", cityDes);
        return intent;
    }

    public static Intent createGroupedIntent(Activity activity, String title, String keyWord, String[] keyOrder,
                                             LinkedHashMap<String, ArrayList<NDB_RESULT>> results, boolean isPoi, String cityDes) {
        // Carries the map together with its key order, so the new screen starts in grouped mode.
        Intent intent = new Intent(activity, UiInfoPoiSearchList.class);
        intent.putExtra("ndbResultLinkedMapArray", results);
        intent.putExtra("linkedKeySortArray", keyOrder);
        intent.putExtra("search_is_poi", isPoi);
        intent.putExtra("titleName", title);
        intent.putExtra("hightlight_text", keyWord);
        intent.putExtra("search_city_town", cityDes);
        return intent;
    }
}
