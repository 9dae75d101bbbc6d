/*
 * Runs a search for the crossing of two roads. The user types two road names separated by one
 * space, either with the system soft keyboard or with the in-page KeyboardWidget, as chosen by the
 * setting read into localKingMode. After each edit, checkRoadNames validates the text, and valid
 * input runs searchIntersection. That method queries PoiSearch and groupResults buckets the hits
 * into resultsByPrefix and groupKeys. IntersectionAdapter then reads those two fields live to fill
 * the expandable list. setViewState switches between the input hint, the no-data hint and the
 * result list, and a city chosen in UICityFilterActivity is written to NaviSettings.
 */
package com.tortafen.ui.info;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortafen.AppFlags;
import com.tortafen.model.PoiSearchResult;
import com.tortafen.model.SearchResultItem;
import com.tortafen.naviking.std.R;
import com.tortafen.navi.PoiSearch;
import com.tortafen.searchresult.AddressHighlighter;
import com.tortafen.searchresult.ListItemFactory;
import com.tortafen.searchresult.TitleUtils;
import com.tortafen.ui.BaseActivity3;
import com.tortafen.utility.AdminAreaCache;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.IntentHelper;
import com.tortafen.utility.ListItemAdapter;
import com.tortafen.utility.ListUtils.ExpandableAdapterBase;
import com.tortafen.utility.ListUtils.PoiAdapter;
import com.tortafen.utility.NaviSettings;
import com.tortafen.widget.EditTextHelper;
import com.tortafen.widget.KEditText;
import com.tortafen.widget.KeyboardWidget;
import com.tortafen.widget.StatusPanel;

import java.util.ArrayList;
import java.util.HashMap;

import kr.co.evvovo.engine.struct.NDB_RESULT;

public class UIInfoIntersection extends BaseActivity3 {
    LinearLayout hintGroup;
    LinearLayout noDataHintGroup;
    ExpandableListView expandableList;
    KeyboardWidget keyboardWidget;
    LinearLayout keyboardLayoutParent;
    RelativeLayout invisibleKeyboardLayout;
    TextView titleView;
    TextView contentView;
    /**
     * Maps each group key to its results; it is rebuilt on every search and read directly by
     * IntersectionAdapter, so it must agree with groupKeys.
     */
    HashMap<String, ArrayList<PoiSearchResult>> resultsByPrefix;
    /**
     * Group keys in first-seen order; a list position in the expandable list indexes this list,
     * because the HashMap has no order.
     */
    ArrayList<String> groupKeys;
    /**
     * True when the settings select the system soft keyboard, false when the in-page keyboard
     * panel is used; it is static, so the value is shared across instances and refreshed by
     * applyInputMode.
     */
    static boolean localKingMode;
    Button citySwitchButton;
    /**
     * City name from the last city filter result, turned into the stored city value by
     * saveCityPreference.
     */
    String cityName;
    EditText searchInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initSearchInput();
        // Starts on the input hint; the result list and the no-data hint stay hidden until a
        // search runs.
        setViewState(2);
        // applyInputMode and refreshCityButton use titleView, contentView, keyboardLayoutParent
        // and citySwitchButton, so those views must already be bound by initViews when these calls
        // run.
        applyInputMode();
        refreshCityButton();

    }

    // The search box of BaseActivity3, under the name this page uses.
    void initSearchInput() {
        searchInput = editText;
    }

    void applyInputMode() {
        // Re-reads the input mode each time, so a setting changed elsewhere takes effect when this
        // method runs again.
        localKingMode = NaviSettings.SearchInputState.isSearchInputIsSystem(UIInfoIntersection.this);

        searchInput.requestFocus();

        // In system-keyboard mode the in-page keyboard panel is hidden and the soft keyboard is
        // shown; the other mode only adjusts the soft input mode and leaves the panel to
        // onInputTouch.
        if (localKingMode) {
            titleView.setText(R.string.ui_name_info_intersetion_please_input_two_road_name_example);
            contentView.setText(R.string.ui_name_info_intersetion_demo);
            AppUtils.showKeyboardWhenLaidOut(this, searchInput);
            keyboardLayoutParent.setVisibility(LinearLayout.GONE);
            showSoftInput(searchInput);
        } else {
            titleView.setText(R.string.ui_name_info_intersetion_please_input_two_road_name_example_localking);
            contentView.setText(R.string.ui_name_info_intersetion_demo_localking);
            AppUtils.adjustSoftInputMode(this);

        }
    }

    /**
     * Shows the stored city filter name on the city button, even though initViews sets that button
     * to GONE.
     */
    void refreshCityButton() {
        String cityFilterName = loadCityName();
        citySwitchButton.setText(cityFilterName);
    }

    private String loadCityName() {
        return NaviSettings.CityFilter.getCityFilterName(this);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        // Back first closes the in-page keyboard panel and consumes the key; only when the panel
        // is not visible does Back reach the base class.
        boolean inputPanelVisible = keyboardLayoutParent.getVisibility() == View.VISIBLE;
        boolean isKeycodeBack = keyCode == KeyEvent.KEYCODE_BACK;

        if (isKeycodeBack && inputPanelVisible) {
            keyboardLayoutParent.setVisibility(View.GONE);
            return true;
        } else
            return super.onKeyDown(keyCode, e);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard so it does not stay open over the next screen.
        hideSoftInput(searchInput);
    }

    @Override
    public String getPageName() {
        return getString(R.string.ga_page_view_intersection);
    }

    @Override
    public void setListeners() {

        citySwitchButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCityFilter();
            }
        });

        // Touching the transparent layer closes the in-page keyboard; returning false lets the
        // touch go on to the views underneath.
        invisibleKeyboardLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                keyboardLayoutParent.setVisibility(View.GONE);
                return false;
            }
        });

        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In system mode a tap re-shows the soft keyboard; in panel mode focus is dropped
                // so the system keyboard does not come up.
                if (localKingMode) {
                    AppUtils.showKeyboardWhenLaidOut(UIInfoIntersection.this, searchInput);
                } else {
                    searchInput.clearFocus();
                }

            }
        });

        searchInput.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter only closes the system keyboard and is consumed, so it never reaches the
                // EditText; this holds for both the down and the up event.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    AppUtils.hideKeyboard(UIInfoIntersection.this, searchInput.getWindowToken());
                    return true;
                }
                return false;
            }
        });

        searchInput.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onInputTouch(event);
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs before the empty check so the clear button also updates when the text
                // becomes empty.
                KEditText.updateClearButton(UIInfoIntersection.this, searchInput);

                int length = s.toString().length();
                // Empty text returns early, leaving the current view state unchanged; the clear
                // button path in onInputTouch has already set the hint state.
                if (length < 1) return;

                String keyword = searchInput.getText().toString();
                // Every non-empty edit revalidates and, when the text is valid, searches again
                // synchronously. For example, "A B" searches, while "A " splits to one name, so
                // the error and the hint are shown.
                boolean isInputCorrect = checkRoadNames(keyword) == 0;

                if (isInputCorrect) {
                    searchIntersection();
                } else {
                    showInputError();
                    setViewState(2);
                }
            }
        });

        keyboardWidget.setInputMethod(KeyboardWidget.InputMethod.QUICK_PING_IN_WITH_CROSSROAD);
        // The widget's callbacks serve as key actions here: show inserts the space that separates
        // the two roads, setText inserts the chosen text, hide acts as backspace, reset sets the
        // search title and dismiss does nothing.
        keyboardWidget.setKeyboardPressedListener(new StatusPanel() {
            @Override
            public void show() {
                EditTextHelper.insertText(searchInput, " ");

            }

            @Override
            public void setText(CharSequence result) {
                EditTextHelper.insertText(searchInput, result);
            }

            @Override
            public void reset() {
                TitleUtils.setSearchTitle(UIInfoIntersection.this, true);
            }

            @Override
            public void hide() {
                EditTextHelper.pressBackspace(searchInput);
            }

            @Override
            public void dismiss() {
            }
        });

        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View arg1, int groupPosition, int childPosition, long arg4) {

                // Resolves the clicked row through groupKeys and then resultsByPrefix, the same
                // path the adapter uses to draw it.
                String key = groupKeys.get(groupPosition);
                ArrayList<PoiSearchResult> items = resultsByPrefix.get(key);

                PoiSearchResult item = items.get(childPosition);
                // Builds a list item of type 2 only to obtain the row's POI icon, falling back to
                // the default icon, so that it can be passed on to the detail screen.
                SearchResultItem listItem = ListItemFactory.createListItem(item, 2);
                Bitmap poiIcon = ListItemAdapter.IconHelper.getPoiBitmapOrDefault(UIInfoIntersection.this, listItem);

                openAddressInfo(item, poiIcon);

                return false;
            }
        });

        // Binds the list to the keyboard-hiding helper that matches the input mode; panel mode
        // also passes the panel layout to hide.
        if (localKingMode) {
            bindHideKeyboard(expandableList);
        } else {
            bindHideKeyboardLayout(expandableList, keyboardLayoutParent);
        }

    }

    public void openCityFilter() {
        Intent intent = new Intent(UIInfoIntersection.this, UICityFilterActivity.class);
        // Request code 999 is the one onActivityResult checks; any other code is ignored there.
        launchForResult(intent, 999);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 999 && resultCode == RESULT_OK) {

            // Clears the cached admin areas before the new city filter is stored.
            AdminAreaCache.clearCache();

            Bundle bundle = data.getExtras();
            String stringSel = bundle.getString("ResultName");
            int subIndex = bundle.getInt("ResultCityIdx");
            // The default "" keeps cityName non-null when the extra is absent, which
            // saveCityPreference relies on when it calls equals.
            cityName = bundle.getString("CityName", "");

            showCityName(stringSel);
            // Stores the display name with its city index; the city value is stored separately by
            // saveCityPreference.
            saveCity(stringSel, subIndex);

            saveCityPreference();
        }
    }

    private void saveCity(String cityName, int sel) {
        NaviSettings.CityFilter.setCityFilter(this, cityName, sel);

    }

    private void showCityName(String stringSel) {
        citySwitchButton.setText(stringSel);

    }

    private void saveCityPreference() {
        // Example: a cityName equal to the all-cities string, or empty, is stored as "", while any
        // other name is stored as it is.
        String c = cityName + "";

        // Only a concrete city is stored; otherwise an empty value is saved
        if (getString(R.string.all_city_town).equals(cityName) || cityName.equals("")) {
            c = "";
        }

        NaviSettings.CityFilter.setUploadInvalidAddressCityTown(this, c);

    }

    boolean onInputTouch(MotionEvent event) {
        // A touch on the clear button resets to the hint and clears the text; the resulting empty
        // afterTextChanged returns early, so no search runs.
        if (KEditText.isClearButtonTouched(searchInput, event)) {
            setViewState(2);
            searchInput.getEditableText().clear();
        }

        // In panel mode every touch closes the system keyboard and opens the in-page panel
        // instead.
        if (!localKingMode) {
            AppUtils.hideKeyboard(UIInfoIntersection.this, searchInput.getWindowToken());
            keyboardLayoutParent.setVisibility(View.VISIBLE);
        }

        // Returns false so the EditText still handles the touch, for example to place the cursor.
        return false;
    }

    // 0: result list, 2: input hint, 3: no-data hint, anything else hides all
    public void setViewState(int state) {
        // All three views start hidden, so at most one becomes visible; state 1, for example,
        // leaves all three hidden.
        int hintGroupVis = View.GONE;
        int hintGroupNoDataVis = View.GONE;
        int expandableListVis = View.GONE;
        switch (state) {
            case 0:
                expandableListVis = View.VISIBLE;
                break;
            case 2:
                hintGroupVis = View.VISIBLE;
                break;
            case 3:
                hintGroupNoDataVis = View.VISIBLE;
                break;
        }
        expandableList.setVisibility(expandableListVis);
        hintGroup.setVisibility(hintGroupVis);
        noDataHintGroup.setVisibility(hintGroupNoDataVis);
    }

    /**
     * Opens the address detail for one result, passing its result object and name, an auxiliary
     * line formatted from its telephone field, and the row icon as an extra.
     */
    private void openAddressInfo(PoiSearchResult item, Bitmap poiIcon) {
        Class<UIInfoAddressInfo> clz = UIInfoAddressInfo.class;
        String aux = PoiSearch.AddressFormatter.formatAddress(item.telephone);
        Intent intent = BasePoiInfoActivity.IntentFactory.createAddressIntent(this, clz, item.result, item.name, aux, 0);
        IntentHelper.putIconExtra(intent, poiIcon);
        startActivity(intent);
    }

    private void showInputError() {
        // The inline error is set only when AppFlags.isTrial() returns true; otherwise invalid
        // input just returns the page to the hint state.
        if (AppFlags.isTrial()) {
            try {
                searchInput.setError(getString(R.string.ui_input_any_two_cross_road_name));
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.info_intersection;
    }

    @Override
    public void onLoadState(Bundle savedInstanceState) {
    }


    @Override
    public void initViews() {
        super.initViews();
        // Binds searchInput again after the base views exist, so the listeners set up in
        // setListeners attach to the base search box.
        initSearchInput();

        hintGroup = (LinearLayout) findViewById(R.id.group_hint);
        noDataHintGroup = (LinearLayout) findViewById(R.id.group_hint_nodate);
        expandableList = (ExpandableListView) findViewById(R.id.exp_listview);
        keyboardLayoutParent = (LinearLayout) findViewById(R.id.keyboardWidgetLayoutParent);
        invisibleKeyboardLayout = (RelativeLayout) findViewById(R.id.keyboardWidgetInvisableLayout);
        keyboardWidget = (KeyboardWidget) findViewById(R.id.crossRoadKeyboardWidget);
        citySwitchButton = (Button) findViewById(R.id.btn_city_switch);
        // The city switch button is hidden here, although it still gets a click listener and its
        // text is still updated.
        citySwitchButton.setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.textview_title);
        contentView = (TextView) findViewById(R.id.textview_content);

    }

    // Returns 0 when the input holds exactly two non-empty road names separated by a space, else 1
    public int checkRoadNames(String s) {
        if (s == null || s.length() == 0) return 1;

        final String SPACE = " ";
        // String.split drops trailing empty strings but keeps leading and inner ones. "A B" gives
        // two names, "A " gives one, " B" gives an empty first name, and "A  B" gives three names,
        // so only the first is accepted.
        String[] splitedRoadNames = s.split(SPACE);

        if (splitedRoadNames.length != 2) return 1;

        if (splitedRoadNames[0].length() == 0) return 1;

        if (splitedRoadNames[1].length() == 0) return 1;

        return 0;
    }

    public void searchIntersection() {
        // Indexes 0 and 1 are safe only because the text passed checkRoadNames just before this
        // call.
        String[] roadNames = getRoadNames();
        // The query runs synchronously with the two names; its results replace the previous
        // grouping.
        ArrayList<NDB_RESULT> dataList = PoiSearch.NameAdminSearch.searchByNameAndAdmin(roadNames[0], roadNames[1]);

        groupResults(dataList);

        boolean hasResult = false;

        if (resultsByPrefix != null) {
            hasResult = resultsByPrefix.size() > 0;
        }

        if (hasResult) {
            showGroupedList();
        } else {
            // An empty result shows the no-data hint instead of the list.
            setViewState(3);
        }
    }

    // Groups the results by the first three characters of their telephone field
    void groupResults(ArrayList<NDB_RESULT> dataList) {
        // Fresh containers on each search discard the old results; the adapter is recreated in
        // showGroupedList, so it reads the new ones.
        resultsByPrefix = new HashMap<String, ArrayList<PoiSearchResult>>();
        groupKeys = new ArrayList<String>();

        for (NDB_RESULT data : dataList) {
            PoiSearchResult item = PoiSearch.buildDetail(data);
            // The telephone field must be at least three characters long, otherwise substring
            // throws StringIndexOutOfBoundsException. For example, prefixes "ABC", "ABD" and "ABC"
            // give groupKeys [ABC, ABD], with two items under ABC.
            String key = item.telephone.substring(0, 3);

            // Checking the list keeps the keys in first-seen order; the map holds the items
            // themselves.
            boolean isKeyContained = groupKeys.contains(key);
            if (isKeyContained) {
                ArrayList<PoiSearchResult> items = resultsByPrefix.get(key);
                items.add(item);
            } else {
                ArrayList<PoiSearchResult> items = new ArrayList<PoiSearchResult>();
                items.add(item);

                resultsByPrefix.put(key, items);
                groupKeys.add(key);
            }

        }
    }

    public void showGroupedList() {
        setViewState(0);

        String[] roadNames = getRoadNames();
        String firstRoad = roadNames[0];
        String secondRoad = roadNames[1];
        // A new adapter on each search carries the current road names so that the child rows can
        // highlight them.
        IntersectionAdapter adapter = new IntersectionAdapter(this, firstRoad, secondRoad);
        expandableList.setAdapter(adapter);

        // Groups are expanded only after setAdapter, because expandGroup needs the adapter's
        // groups to exist.
        expandAllGroups(adapter);

    }

    void expandAllGroups(IntersectionAdapter adapter) {
        final int groupCount = adapter.getGroupCount();

        for (int i = 0; i < groupCount; i++) {
            expandableList.expandGroup(i);
        }
    }

    /**
     * Adapter over the outer groupKeys and resultsByPrefix fields, read live rather than copied,
     * so it shows whatever the latest groupResults built.
     */
    class IntersectionAdapter extends ExpandableAdapterBase {

        String firstRoad;
        String secondRoad;

        public IntersectionAdapter(Context context, String firstRoad, String secondRoad) {
            super(context);

            this.firstRoad = firstRoad;
            this.secondRoad = secondRoad;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View rowView, ViewGroup parent) {
            String key = groupKeys.get(groupPosition);

            // Reuses a recycled row when one is given and inflates a new one only when rowView is
            // null.
            if (rowView == null) {
                rowView = ListItemAdapter.inflateView(UIInfoIntersection.this, R.layout.expendlist_group_item);
            }

            TextView groupTitle = (TextView) rowView.findViewById(R.id.exp_list_group_title);
            groupTitle.setText(key);

            // The header shows the group key and its child count, for example ABC with 2.
            int childCount = getChildrenCount(groupPosition);

            TextView groupCountText = (TextView) rowView.findViewById(R.id.exp_list_group_count);
            groupCountText.setText(String.valueOf(childCount));

            updateGroupIndicator(isExpanded, rowView, groupCountText);

            return rowView;
        }

        @Override
        public Object getGroup(int i) {
            return groupKeys.get(i);
        }

        @Override
        public int getGroupCount() {
            return groupKeys.size();
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View rowView, ViewGroup parent) {
            PoiSearchResult item = getGroupItems(groupPosition).get(childPosition);

            SearchResultItem listItem = ListItemFactory.createListItem(item, 2);
            // Splits the name into highlighted parts that match the two road names before binding
            // the row.
            listItem.setChildren(AddressHighlighter.highlightSplitName(item, firstRoad, secondRoad));

            return PoiAdapter.bindPoiView(context, childPosition, rowView, listItem, firstRoad, secondRoad);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            PoiSearchResult detail = getGroupItems(groupPosition).get(childPosition);
            // Returns the default list item, not the type-2 item with highlighting that
            // getChildView builds.
            return ListItemFactory.createDefaultListItem(detail);
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return getGroupItems(groupPosition).size();
        }

        ArrayList<PoiSearchResult> getGroupItems(int groupPosition) {
            // Looks up by key so that group positions stay aligned with groupKeys order.
            String key = groupKeys.get(groupPosition);
            return resultsByPrefix.get(key);
        }
    }

    public String[] getRoadNames() {
        // Uses the same single-space split as checkRoadNames, so validated text yields exactly two
        // names.
        String editTextString = searchInput.getText().toString();
        return editTextString.split(" ");
    }

}
