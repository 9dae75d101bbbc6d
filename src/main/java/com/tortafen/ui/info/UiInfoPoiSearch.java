/*
 * Activity for searching POIs or addresses through one text field, in one of two input modes. In
 * quick mode, text changes trigger a debounced name search, and the grouped results fill a
 * suggestion grid. In zhuyin mode, typed keys build up in the title through TitleUtils, candidate
 * words fill a paged grid, and the search runs only when the button is pressed. onCreate wires
 * views and listeners, copies state from the previous instance after a configuration change, and
 * then applies the mode held in searchState. Every search uses the persisted city filter index as
 * its type, and picking a city re-runs the current search. Result taps lead to a lane/number
 * dialog, a group list, a result list or a detail screen, depending on mode, digits and result
 * count.
 */
package com.tortafen.ui.info;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tortafen.navi.PoiSearch;
import com.tortafen.navi.SettingEngine;
import com.tortafen.naviking.std.R;
import com.tortafen.searchresult.ListItemFactory;
import com.tortafen.searchresult.SearchResultGroups;
import com.tortafen.searchresult.TimedState;
import com.tortafen.searchresult.TitleUtils;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.UiInfoPoiSearchList;
import com.tortafen.utility.AdminAreaCache;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.IntentHelper;
import com.tortafen.utility.MapState;
import com.tortafen.utility.NaviKingTrackingUploader;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.NaviSettings.CityFilter;
import com.tortafen.utility.NaviSettings.SearchInputState;
import com.tortafen.widget.EditTextHelper;
import com.tortafen.widget.KEditText;
import com.tortafen.widget.KeyboardWidget;
import com.tortafen.widget.PagedWordAdapter;
import com.tortafen.widget.PagedWordAdapter.WordGridConfig;
import com.tortafen.widget.StatusPanel;
import com.tortafen.widget.SuggestWordAdapter;
import com.tortafen.widget.SuggestWordAdapter.SuggestWordGridConfig;
import com.tortafen.widget.SuggestWordGridView;
import com.tortafen.widget.ZhuInGridView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.evvovo.engine.struct.NDB_RESULT;

public class UiInfoPoiSearch extends BaseActivity {
    private static final String TAG = "UiInfoPoiSearch";
    /**
     * Flipper that holds the suggestion grid, the zhuyin grid and the hint text, and shows exactly
     * one of them; showSuggestView switches between them by child index.
     */
    ViewFlipper suggestFlipper;
    TextView suggestHint;
    KeyboardWidget keyboardWidget;
    Button cityButton;   EditText editText;
    Button searchButton;
    SuggestWordGridView suggestGrid;
    ZhuInGridView zhuInGrid;
    /**
     * Grouped results of the last quick-mode search, replaced by searchSuggestions and copied over
     * from the previous instance when restoring; null until the first search.
     */
    SearchResultGroups suggestResult;
    /**
     * Candidate words shown in the zhuyin grid; insertSuggestWord indexes it by page offset plus
     * grid position.
     */
    ArrayList<String> zhuInWords;
    /**
     * Holds the input mode (303 quick, 304 zhuyin, per onInputModeChanged), the last quick query
     * in label, and the time recorded when a search is scheduled; isDisabled selects the zhuyin
     * watcher and key listener throughout.
     */
    TimedState searchState;
    /**
     * Set only by restoreInstanceState once every field has been copied. While true, initInputMode
     * and updateKeyboardState skip their defaults, and the next afterTextChanged clears it and
     * reuses the restored data instead of querying again.
     */
    boolean restoring = false;
    boolean isPoi = false;
    /**
     * Title text taken from the previous instance, put back by restoreSearchState.
     */
    String savedInput;
    KeyboardWidget.InputMethod inputMethod;

    // ======================== 結果篩選（縣市鄉鎮） ========================
    String cityName;
    /**
     * Type flags passed to createSearchRunnable: defaultSearchType loads bopomofo candidates from
     * the composed title, citySearchType loads POI or address candidates from the edit text.
     */
    int defaultSearchType = 0;
    int citySearchType = 1;

    /**
     * Runnables last posted for a delayed search, kept so the next schedule can cancel them first;
     * pendingSuggest is posted on editText and pendingSearch on keyboardWidget.
     */
    Runnable pendingSuggest;
    Runnable pendingSearch;

    // =======================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupAdapter and later steps dereference cityButton, the grids and editText, so
        // bindViews must have filled those fields by the time super.onCreate returns.
        super.onCreate(savedInstanceState);
        // Must exist before restoreInstanceState, which copies the previous mode into
        // searchState.state.
        searchState = new TimedState();

        setupAdapter();

        // Runs before the restore/init steps below because it sets restoring, which
        // restoreSearchState, initInputMode, restoreKeyboardInput and updateKeyboardState all
        // check.
        restoreInstanceState();
        restoreSearchState();
        initInputMode();
        setupHooks();
        initSearchFocus();
        updateTextWatcher();
        restoreKeyboardInput();
        updateGridColumns();
        applyGridSizes();
        // Applies whatever mode is now in searchState, whether restored, read from preferences, or
        // forced to 304 by initSearchFocus for system input.
        onInputModeChanged(searchState.state);
        setupSpaceFilter();
        updateCityName();

        // The constructor leaves needDelay false, so the first quick query is posted with zero
        // delay.
        searchDelay = new SearchDelayTimer();


    }

    /**
     * 讀取目前選擇的鄉鎮市區名稱，並更新 UI
     */
    void updateCityName() {
        cityName = readCityName();
        // Also called from onCreate; the name comes from the persisted city filter, not from the
        // cityName field set in onActivityResult.
        cityButton.setText(cityName);
    }

    private void setupSpaceFilter() {
        // Only an insertion that is exactly one space is rewritten; a pasted "a b" passes
        // unchanged. normalizeInput turns each "_" back into a space before searching, so typing
        // "a", space, "b" shows "a_b" but searches for "a b".
        InputFilter filter = new InputFilter() {
            // 攔截鍵盤上的 "Space" 鍵並轉換成 "_"
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                String charStr = source.toString();
                // 檢查輸入的字元是否為空格
                if (charStr.equals(" ")) {
                    return "_"; // 輸出底線 "_"
                }
                return null; // 回傳 null 代表「接受此字元」，不做改變
            }
        };
        // 將這個 Filter 套用到 EditText 上
        editText.setFilters(new InputFilter[]{filter});

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The input-mode preference is read when the runnable fires, one second after resume, so
        // the soft keyboard only appears if system input is selected at that moment.
        editText.postDelayed(new Runnable() {
            public void run() {
                // 如果不是快輸搜尋，則啟動系統預設鍵盤
                if (SearchInputState.isSearchInputIsSystem(UiInfoPoiSearch.this))
                    AppUtils.showKeyboardWhenLaidOut(UiInfoPoiSearch.this, editText);

            }
        }, 1000);
    }


    @Override
    public String getPageTitle() {
        if (isPoi)
            return getString(R.string.ga_page_view_search_poi);
        else
            return getString(R.string.ga_page_view_search_address);
    }

    private void restoreKeyboardInput() {
        // inputMethod is only set by restoreInstanceState, so outside a restore the widget keeps
        // its default method.
        if (restoring)
            keyboardWidget.setInputMethod(inputMethod);
    }

    private void initInputMode() {
        if (restoring)
            return; // state already restored

        // Fresh start only: quick mode is enabled when the stored preference says quick-pin input.
        boolean isQuickPinMode = SearchInputState
                .isQuickPinInputMethod(this);
        searchState.setEnabled(isQuickPinMode);
    }

    void applyGridSizes() {
        // Item counts come from the orientation-dependent constants in getSuggestColumns and
        // getZhuInColumns.
        int suggestColumns = getSuggestColumns();
        getSuggestAdapter().setCount(suggestColumns);

        int zhuInColumns = getZhuInColumns();
        getZhuInAdapter().setCount(zhuInColumns);
    }

    void updateGridColumns() {
        // Column counts depend only on orientation, landscape using the wide constants and
        // portrait the narrow ones.
        if (isLandscape(this)) {
            suggestGrid
                    .setNumColumns(SuggestWordGridConfig.cTitudeColumns);
            zhuInGrid.setNumColumns(WordGridConfig.wideColumns);
        } else {
            suggestGrid.setNumColumns(SuggestWordGridConfig.cOwnerColumns);
            zhuInGrid.setNumColumns(WordGridConfig.narrowColumns);
        }
    }

    private String readCityName() {
        return CityFilter.getCityFilterName(this);
    }

    @Override
    public void bindViews() {
        super.bindViews();
        cityButton = (Button) findViewById(R.id.btn_city_switch);
        searchButton = (Button) findViewById(R.id.btn_search);
        editText = (EditText) findViewById(R.id.editText);
        suggestHint = (TextView) findViewById(R.id.text_suggest_hint);
        suggestFlipper = (ViewFlipper) findViewById(R.id.viewFlipperSuggest);
        keyboardWidget = (KeyboardWidget) findViewById(R.id.quickKeyboardWidget);
        suggestGrid = (SuggestWordGridView) findViewById(R.id.suggestWordGridView);
        zhuInGrid = (ZhuInGridView) findViewById(R.id.zhuInGridView);
    }

    void restoreSearchState() {
        // Always resets the title to the default search title first; on restore, the saved
        // composed input then overwrites it.
        TitleUtils.setSearchTitle(this, isPoi);
        if (restoring)
            TitleUtils.setTitle(this, savedInput);
    }

    public void setupAdapter() {
        setupEditTextListeners();

        cityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCityFilter();
            }
        });
        suggestGrid.setAdapter(new SuggestWordAdapter(this, suggestGrid));
        suggestGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Grid positions map directly to suggestResult entries; see onSuggestItemClicked.
                onSuggestItemClicked(position);
            }
        });

        zhuInGrid.setAdapter(new PagedWordAdapter(this, zhuInGrid));
        zhuInGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // An out-of-range position or page offset in zhuInWords is caught and logged, so a
                // stale tap does nothing instead of crashing.
                try {
                    insertSuggestWord(view, position);
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                performSearch();
            }
        });
    }

    void setupEditTextListeners() {
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editText.clearFocus();
            }
        });
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Matches both the down and up events of Enter, hides the soft keyboard for each,
                // and consumes them so no default Enter handling runs.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    AppUtils.hideKeyboard(UiInfoPoiSearch.this,
                            editText.getWindowToken());
                    return true; // return true點Enter鍵時輸入框不會換行
                }

                return false;
            }
        });
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleEditTouch(event);
            }
        });
    }

    boolean handleEditTouch(MotionEvent event) {
        // Tapping the clear icon resets the title, empties the text, switches address quick mode
        // to the number keyboard and clears the suggestion grid. The keyboard switch is then
        // applied whether or not the icon was hit.
        boolean editTouched = KEditText.isClearIconTouched(editText, event);
        boolean isSystemInput = SearchInputState
                .isSearchInputIsSystem(this);
        if (editTouched) {
            TitleUtils.setSearchTitle(this, isPoi);
            clearEditText();
            updateKeyboardVisibility(isSystemInput);
            getSuggestAdapter().clear();
        }

        // Both branches return false, so the EditText still processes the touch (cursor placement,
        // focus) after the keyboard choice is made.
        if (isSystemInput) {
            keyboardWidget.setVisibility(View.INVISIBLE);
            return false;
        } else { // enable quick key board
            AppUtils.hideKeyboard(this, editText.getWindowToken());
            keyboardWidget.setVisibility(View.VISIBLE);
            return false;
        }
    }

    void updateKeyboardVisibility(boolean isSystemInput) {
        // Only address search on the quick keyboard starts on numbers; POI search and system input
        // are left alone.
        if (!isPoi && !isSystemInput) {
            keyboardWidget.showNumberKeyboard();
        }
    }

    void clearEditText() {
        editText.getEditableText().clear();
    }

    /**
     * Button handler for zhuyin mode, where the grid shows candidate words instead of results, so
     * the query runs here. The normalized text is searched once and the result decides where to
     * navigate.
     */
    void performSearch() {
        String searchText = getSearchText();
        // Empty or underscore-free whitespace still counts as input; only a truly empty normalized
        // string shows the error.
        if (searchText.isEmpty()) {
            editText.setError(getString(R.string.no_search_list_result));
            return;
        }
        ArrayList<NDB_RESULT> list = queryResults(searchText);
        // Despite the name, this is true when the text has no digit at all, e.g. "Main Rd" gives
        // true and "Main Rd 5" gives false.
        boolean isNumberInput = !containsDigit(searchText);
        boolean isSingleResult = (list != null && list.size() == 1);
        boolean hasGroups = !(list == null || list.isEmpty()) &&
                list.get(0).group_count > 0;

        // Address text with no digits and exactly one match asks whether to open the road or
        // search its lanes and numbers; address text containing a number goes to the result list
        // instead.
        boolean directlyToLaneAndNumber = !isPoi && isNumberInput && isSingleResult;
        if (directlyToLaneAndNumber)
            showLaneNumberDialog(list, searchText);
        else if (isPoi && isSingleResult && hasGroups) {
            int groupIdx = list.get(0).group_idx;
            int groupCount = list.get(0).group_count;
            String poiName = list.get(0).name1;
            startActivity(UIInfoSearchByGroupId.createIntent(this, poiName, groupIdx, groupCount, searchText));
        } else
            showSearchResults(searchText, getSearchText(), list);
    }

    ArrayList<NDB_RESULT> queryResults(String text) {
        // The city filter index is passed as the search type, so changing the filter changes the
        // results; POI and address searches use different PoiSearch calls.
        int searchType = CityFilter.getCityFilterIndex(this);
        return isPoi ? PoiSearch.searchNamesWithLimit(text, searchType)
                : PoiSearch.searchNamesSyncWithLimit(text,
                searchType);
    }

    void onSuggestItemClicked(int position) {
        // No quick search has produced groups yet, e.g. right after start in quick mode, so the
        // tap is ignored.
        if (suggestResult == null)
            return;

        String searchKeyword = suggestResult.getKeyAt(position);

        // Two shortcut keywords compared against string resources only send analytics events; the
        // tap then goes on to the normal routing below.
        if (searchKeyword != null && searchKeyword.equals(getString(R.string.poi_search_result_mcdonald_quick_1)))
        //mcdonald快捷
        {

            sendGaEvent(getString(R.string.ga_category_search),
                    R.string.ga18_4_action_search_click_searched_poi_result,
                    getString(R.string.ga18_4_label_search_mcdonald_quick_1));
        }
        if (searchKeyword != null && searchKeyword.equals(getString(R.string.poi_search_result_mcdonald_quick_2)))
        {
            sendGaEvent(getString(R.string.ga_category_search),
                    R.string.ga18_4_action_search_click_searched_poi_result,
                    getString(R.string.ga18_4_label_search_mcdonald_quick_2));
        }


        ArrayList<NDB_RESULT> list = suggestResult.getResultsAt(position);

        if (list == null)
            return;

        boolean isMoreItem = getSuggestAdapter().isMoreItem(position);
        boolean hasMultipleResults = (list.size() > 1);
        // True when the tapped row is an ordinary entry with at most one result.
        boolean useDirectResult = !isMoreItem && !hasMultipleResults;

        // A single direct result found in fuzzy mode is reported through the tracking uploader
        // before it is opened.
        if (useDirectResult && list.get(0).fuzzy_mode == 1) {
            DebugHelper.logDebugIf(DEBUG, "fuzzy result", "fuzzy search result");
            addRecentSearch(list.get(0));
        }

        // 地址路號巷弄
        boolean addressAndNumber = !isPoi && !containsDigit(searchKeyword) && !hasMultipleResults && !isMoreItem;
        if (addressAndNumber)
            showLaneNumberDialog(list, searchKeyword);
        // POI字(搜尋結果超過一筆 或是 more item) or 地址字(搜尋結果超過一筆)
        else if (isMoreItem)
            showMoreResults(position);
        else if (hasMultipleResults)
            showSearchResults(searchKeyword, getSearchText(), list);
        else {
            openFirstResult(list, searchKeyword);
        }
    }

    void addRecentSearch(NDB_RESULT ndb_rslt) {
        // Skipped unless both name parts are present; the uploaded string is the stored city/town
        // text followed by name1 and name2 with no separators.
        if ((ndb_rslt != null) && (ndb_rslt.name1 != null) && (ndb_rslt.name2 != null))
            NaviKingTrackingUploader.TrackingUploads.uploadAddr(this, (getCityFilter() + ndb_rslt.name1 + ndb_rslt.name2), true);
    }

    void showLaneNumberDialog(final ArrayList<NDB_RESULT> list, final String text) {
        // Only list.get(0) is used, both for the title and for either action, so the caller must
        // pass a non-empty list.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.query_with_something,
                        list.get(0).name1));
        builder.setItems(R.array.address_lane_number_item,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 opens the first result like a normal tap; item 1 opens the lane
                        // and number search for the same road. Any other index does nothing.
                        switch (which) {
                            case 0:
                                openFirstResult(list, text);
                                break;
                            case 1:
                                openLaneNumberSearch(list);
                                break;
                        }
                    }
                });
        builder.show();
    }

    /**
     * Returns true as soon as one single-character slice matches [0-9]*, i.e. an ASCII digit; the
     * empty string and strings without digits return false. Full-width digits do not match.
     */
    public static boolean containsDigit(String input) {
        Pattern pattern;
        Matcher matcher;
        pattern = Pattern.compile("[0-9]*");

        for (int i = 0; i < input.length(); i++) {
            matcher = pattern.matcher(input.subSequence(i, i + 1));
            if (matcher.matches())
                return true;
        }
        return false;
    }

    void showMoreResults(int position) {
        String categoryName = getString(R.string.more);
        // groupsFrom returns the groups from the "more" row onward; the map keeps insertion order,
        // so keys and groups reach the list activity in grid order.
        LinkedHashMap<String, ArrayList<NDB_RESULT>> groupMap = suggestResult
                .groupsFrom(position);
        String[] keys = ListItemFactory.keysToArray(groupMap.keySet());
        startActivity(UiInfoPoiSearchList.createGroupedIntent(this, categoryName,
                getSearchText(), keys, groupMap, isPoi, getCityFilter()));
    }

    /**
     * Any failure, including an empty list, is caught and logged, so nothing opens and the user
     * stays on this screen.
     */
    void openFirstResult(ArrayList<NDB_RESULT> list, String text) {
        try {
            NDB_RESULT result = list.get(0);
            if (isPoi)
                openPoiDetail(this, result, text);
            else
                openAddressInfo(this, result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void insertSuggestWord(View view, int position) {
        PagedWordAdapter adapter = (PagedWordAdapter) zhuInGrid.getAdapter();
        int offset = adapter.getOffset();
        // The grid only shows one page, so the tapped position is shifted by the adapter's page
        // offset; e.g. offset 20 and position 3 picks zhuInWords[23].
        String insert = zhuInWords.get(position + offset).toString();
        int cursorPosition = editText.getSelectionStart();
        // Inserted at the selection start, so the word lands at the cursor rather than at the end.
        editText.getEditableText().insert(cursorPosition, insert);

        // With the quick keyboard, inserting a full word also drops any partly composed title.
        if (!SearchInputState.isSearchInputIsSystem(this))
            TitleUtils.clearTitle(this);
    }

    void toggleInputMode() {
        // Clearing first fires the current mode's watcher on the empty text, before the watchers
        // are swapped below.
        editText.getText().clear();

        boolean switchToQuickPin;
        if (searchState.isDisabled()) {
            searchState.state = 303;
            switchToQuickPin = true;
        } else {
            searchState.state = 304;
            switchToQuickPin = false;
        }

        // The new mode is saved as the quick-pin preference, so initInputMode picks it up on the
        // next fresh start.
        if (switchToQuickPin)
            NaviSettings.SearchInputState.setQuickPinInputMethod(this, true);
        else
            NaviSettings.SearchInputState.setQuickPinInputMethod(this, false);

        // The watcher and key listener must be swapped before onInputModeChanged so that later
        // typing goes to the new mode's handlers.
        updateTextWatcher();
        setKeyboardListener();
        TitleUtils.setSearchTitle(this, isPoi);
        onInputModeChanged(searchState.state);
    }

    public static boolean isNewMapVersion(Context context) {
        boolean isNewMapVersion = false;
        try {
            // Any parse failure of the stored map version is logged and leaves the result false,
            // so switching modes is refused with the update message.
            int mapversion = Integer.valueOf(MapState.readMapVersion(context)).intValue();
            if (mapversion >= 20150701)
                isNewMapVersion = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isNewMapVersion;
    }

    String getSearchText() {
        // Every search, emptiness check and hint reads the field through this, so the "_"
        // placeholders from the space filter never reach a query.
        return normalizeInput(editText.getEditableText().toString());
    }

    /**
     * Returns the text with every "_" turned into a space, e.g. "ab_12" becomes "ab 12"; a null
     * input is caught and returned as null.
     */
    String normalizeInput(String text) {
        try {
            text = text.replace('_', ' ');
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    void updateTextWatcher() {
        // The other mode's watcher is removed before this mode's is added, so after a switch the
        // old mode's watcher no longer fires.
        if (searchState.isDisabled()) {
            editText.removeTextChangedListener(quickWatcher);
            editText.addTextChangedListener(zhuInWatcher);
        } else {
            editText.removeTextChangedListener(zhuInWatcher);
            editText.addTextChangedListener(quickWatcher);
        }
    }

    void showSearchResults(String searchKeyword, String text,
                           ArrayList<NDB_RESULT> list) {
        // searchKeyword is what was searched or tapped, while text is the current field contents;
        // performSearch passes the same normalized text for both.
        startActivity(UiInfoPoiSearchList.createResultIntent(this, searchKeyword,
                text, list, isPoi, getCityFilter()));
    }

    void openLaneNumberSearch(ArrayList<NDB_RESULT> list) {
        // Starts from the first result's road name and admin2 index; the caller must pass a
        // non-empty list.
        startActivity(UiInfoAddressLaneAndNumberSearch.newIntent(this,
                list.get(0).name1, list.get(0).admin2_idx));
    }

    /**
     * 開啟該地址的路號巷弄搜尋
     *
     * @param context
     * @param result
     */
    public static void openAddressDetail(Context context, NDB_RESULT result) {
        // The context must be an Activity, or this cast throws ClassCastException.
        Activity fromInfoActivity = (Activity) context;
        fromInfoActivity.startActivity(UiInfoAddressLaneAndNumberSearch
                .newIntent(fromInfoActivity, result.name1, result.admin2_idx));
    }

    static void openPoiDetail(BaseActivity activity, NDB_RESULT result, String text) {
        // A POI that belongs to a group opens the group list with the searched text; otherwise its
        // own info screen opens.
        boolean hasGroup = result.group_count > 0;
        if (hasGroup) {
            int groupIdx = result.group_idx;
            int poiCount = result.group_count;
            activity.startActivity(UIInfoSearchByGroupId.createIntent(activity, result.name1, groupIdx, poiCount, text));
        } else
            activity.startActivity(BasePoiInfoActivity.IntentFactory.createAddressIntent(
                    activity, UIInfoPOIInfo.class, result, "", "", 0));
    }

    public static void openAddressInfo(BaseActivity activity, NDB_RESULT result) {
        Intent intent = BasePoiInfoActivity.IntentFactory.createNdbIntent(activity,
                UIInfoAddressInfo.class, result);

        // The icon may be null when decoding runs out of memory; it is passed to the intent either
        // way.
        Bitmap icon = loadIconBitmap(activity);
        IntentHelper.putIconExtra(intent, icon);
        activity.startActivity(intent);
    }

    static Bitmap loadIconBitmap(Activity activity) {
        Bitmap iconBmp = null;
        try {
            // OutOfMemoryError is caught here so a failed decode only loses the icon instead of
            // ending the app.
            iconBmp = BitmapFactory.decodeResource(activity.getResources(),
                    R.drawable.icon_search_address);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return iconBmp;
    }

    public SuggestWordAdapter getSuggestAdapter() {
        return (SuggestWordAdapter) suggestGrid.getAdapter();
    }

    public PagedWordAdapter getZhuInAdapter() {
        return (PagedWordAdapter) zhuInGrid.getAdapter();
    }

    private void restoreInstanceState() {

        // Non-null only when the activity is recreated after a configuration change, because
        // onRetainCustomNonConfigurationInstance returns the whole old activity.
        if (getLastCustomNonConfigurationInstance() == null)
            return;
        UiInfoPoiSearch instance;

        try {
            // Fields are read straight from the old activity's views and state, including its
            // title, button state and keyboard input method.
            instance = (UiInfoPoiSearch) getLastCustomNonConfigurationInstance();
            suggestResult = instance.suggestResult;
            zhuInWords = instance.zhuInWords;
            savedInput = TitleUtils.getTitle(instance);
            isPoi = instance.isPoi;
            setSearchButtonEnabled(instance.searchButton.isEnabled());
            searchState.state = instance.searchState.state;
            inputMethod = instance.keyboardWidget.getCurrentInputMethod();

            // Set only after every copy has succeeded; a ClassCastException leaves restoring false
            // and the defaults take over.
            restoring = true;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

    }

    void setSearchButtonEnabled(boolean enabled) {
        searchButton.setEnabled(enabled);
        // Enabled is shown with white text and disabled with the keyboard's disable color, so the
        // button's look tracks its state.
        int disableTextColor = getResources().getColor(
                R.color.keyboard_disable_color);
        int textColor = (enabled) ? Color.WHITE : disableTextColor;
        searchButton.setTextColor(textColor);
    }

    void onSearchTextChanged(String s) {
        // Zhuyin path: the button is enabled when the normalized text is non-empty, and candidates
        // are loaded from the raw text s, underscores included.
        setSearchButtonEnabled(!getSearchText().isEmpty());
        loadZhuInWordsForMode(s);
        getZhuInAdapter().setWords(zhuInWords, true);
    }

    TextWatcher zhuInWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        public void afterTextChanged(Editable s) {

            // The clear icon is refreshed on every change, including the first one during a
            // restore.
            KEditText.refreshClearIcon(UiInfoPoiSearch.this, editText);

            String text = s.toString();
            // The first change after a restore shows the restored candidates without querying
            // again.
            if (restoring) {
                restoring = false;
                PagedWordAdapter adapter = (PagedWordAdapter) zhuInGrid
                        .getAdapter();
                adapter.setWords(zhuInWords, true);
            } else
                onSearchTextChanged(text);

        }
    };
    SearchDelayTimer searchDelay;

    /**
     * Adaptive debounce: if one suggestion search takes at least delayMillis (500 ms), later
     * schedules wait 1000 ms; otherwise they post with no delay.
     */
    static class SearchDelayTimer {
        public static int delayMillis = 500;

        // 是否需要等待
        boolean needDelay = true;
        // 不是第一次
        boolean hasChecked = false;

        public SearchDelayTimer() {
            needDelay = false;
            hasChecked = false;
        }

        void updateDelayFlag(long startTime, boolean delay) {
            hasChecked = true;
            // Elapsed time of the search that just ran, e.g. started at 10000 and ended at 10620
            // gives 620, so needDelay becomes true.
            long dT = AppUtils.currentTimeMillis() - startTime;
            DebugHelper.logDebug(TAG, "checkNeedDelaySearch:" + dT);
            // needDelay is decided by the elapsed time alone.
            needDelay = (dT >= delayMillis);
        }

    }

    TextWatcher quickWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void afterTextChanged(Editable s) {
            KEditText.refreshClearIcon(UiInfoPoiSearch.this, editText);
            String text = s.toString();
            String inputText = normalizeInput(text);

            // After a restore, the copied suggestResult is shown without searching again.
            if (restoring) {
                restoring = false;
                refreshSuggestions();
            } else {
                scheduleQuery(inputText);
            }
        }

        void scheduleQuery(String query) {
            searchState.recordTime();

            // Each keystroke cancels the pending runnable before posting a new one, so fast typing
            // with needDelay set runs only the last query, 1000 ms after the last key. With zero
            // delay the search still runs later on the UI thread, after this callback returns.
            long delayTime = (searchDelay.needDelay) ? 1000 : 0;
            editText.removeCallbacks(pendingSuggest);
            pendingSuggest = createDelayedSearch(query);
            editText.postDelayed(pendingSuggest, delayTime);
        }
    };

    /**
     * 建立延遲執行的搜尋工作
     *
     * @param query 搜尋參數
     * @return 搜尋並更新建議清單的工作
     */
    public Runnable createDelayedSearch(final String query) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Posted runnables run on the UI thread, so the search must finish before the grid
                // refreshes.
                searchSuggestions(query);
                refreshSuggestions();
            }
        };
        return runnable;
    }

    void refreshSuggestions() {
        updateEmptyHint(suggestResult);
        // Updates the hint or grid first and then hands the adapter the groups with the current
        // normalized text.
        getSuggestAdapter().update(suggestResult, getSearchText());
    }

    /**
     * 查無資料時顯示提示
     *
     * @param groups 搜尋結果
     */

    void updateEmptyHint(SearchResultGroups groups) {
        // The hint only shows when there is text and a result object with no results; null groups,
        // as before any search, just show the current grid.
        boolean noData = !getSearchText().isEmpty() && groups != null
                && (groups.getResults() == null || groups.getResults().isEmpty());

        if (noData) {
            String noDataHint = getString(R.string.edittet_search_no_data);
            showSuggestView(suggestHint);
            suggestHint.setText(noDataHint);
        } else
            showCurrentGrid();
    }

    void showCurrentGrid() {
        // Zhuyin mode (disabled state) shows the candidate grid; quick mode shows the suggestion
        // grid.
        if (searchState.isDisabled())
            showSuggestView(zhuInGrid);
        else
            showSuggestView(suggestGrid);
    }

    void updateZhuInHint() {
        String text = getSearchText();
        // Nothing changes while both the field and the composed title are empty, so the hint never
        // shows before typing starts.
        if (text.isEmpty() && TitleUtils.getTitle(this).isEmpty())
            return;
        // A null list shows the grid, and only an empty list shows the no-data hint.
        if (zhuInWords != null && zhuInWords.isEmpty()) {
            String noDataHint = getString(R.string.edittet_zhuin_search_no_data);
            showSuggestView(suggestHint);
            suggestHint.setText(noDataHint);
        } else
            showCurrentGrid();
    }

    void searchSuggestions(String inputText) {
        if (inputText == null)
            return;

        // Saved so applyCityChange can repeat the same query after the city filter changes.
        searchState.label = inputText;

        int type = getSearchType();

        // Times the search itself; updateDelayFlag compares it against the 500 ms threshold to set
        // the next debounce.
        long startTime = AppUtils.currentTimeMillis();

        ArrayList<NDB_RESULT> list =
                PoiSearch.searchNamesByMode(inputText, type, isPoi);

        searchDelay.updateDelayFlag(startTime, searchDelay.needDelay);

        suggestResult = new SearchResultGroups(inputText, list, type,
                isPoi);
    }

    void loadSuggestWords(String str) {
        if (str == null)
            return;

        // Candidates come from the composed bopomofo string alone, with no city filter.
        zhuInWords = PoiSearch.CandidateFinder.bopomofoCandidates(str);
    }

    void loadZhuInWordsForMode(String str) {
        if (str == null)
            return;

        int type = getSearchType();
        // Unlike loadSuggestWords, these candidates are filtered by the city filter index and
        // differ for POI and address search.
        if (isPoi)
            zhuInWords = PoiSearch.CandidateFinder.searchPoiCandidates(str,
                    type);
        else
            zhuInWords = PoiSearch.CandidateFinder.searchAddressCandidates(str,
                    type);
    }

    public int getSearchType() {
        return CityFilter.getCityFilterIndex(this);
    }

    @Override
    protected void restoreArguments(Bundle savedInstanceState) {
        // Key written by createSearchIntent; a missing key reads as false, meaning address search.
        isPoi = savedInstanceState.getBoolean("search_is_poi");
    }

    void initSearchFocus() {
        boolean isSystemInput = SearchInputState.isSearchInputIsSystem(this);

        editText.requestFocus();

        // System input always forces zhuyin mode (304) and hides the quick keyboard widget,
        // whatever mode was restored.
        if (isSystemInput) {
            searchState.state = 304;
            onInputModeChanged(304);
            AppUtils.showKeyboardWhenLaidOut(this, editText);
            keyboardWidget.setVisibility(View.INVISIBLE);
        } else {
            // The quick keyboard path attaches the listener matching the current mode and picks
            // the starting keyboard.
            AppUtils.adjustSoftInputMode(this);
            setKeyboardListener();
            updateKeyboardState();
        }

    }

    private void updateKeyboardState() {
        // A restore keeps the widget's copied input method instead of resetting it.
        if (restoring)
            return;

        if (isPoi)
            keyboardWidget.resetKeyboard();
        else
            keyboardWidget.showNumberKeyboard();
    }

    void setKeyboardListener() {
        // Mirrors updateTextWatcher: zhuyin (disabled) keys go to zhuInKeyListener and quick-mode
        // keys to quickKeyListener.
        if (searchState.isDisabled())
            keyboardWidget.setKeyboardPressedListener(zhuInKeyListener);
        else
            keyboardWidget.setKeyboardPressedListener(quickKeyListener);
    }

    /**
     * Quick mode reuses the StatusPanel callbacks for keyboard actions: setText inserts text, hide
     * deletes backwards, show inserts a space, reset restores the title, and dismiss switches
     * mode.
     */
    StatusPanel quickKeyListener = new StatusPanel() {
        @Override
        public void setText(CharSequence text) {
            EditTextHelper.insertText(editText, text);
        }

        @Override
        public void hide() {
            EditTextHelper.pressBackspace(editText);
        }

        @Override
        public void show() {
            EditTextHelper.insertText(editText, " ");
        }

        @Override
        public void reset() {
            TitleUtils.setSearchTitle(UiInfoPoiSearch.this, isPoi);
        }

        @Override
        public void dismiss() {
            // Switching modes needs the map version check to pass; otherwise only a toast is
            // shown.
            if (isNewMapVersion(UiInfoPoiSearch.this))
                toggleInputMode();
            else
                showMapUpdateMessage();
        }

    };

    private void showMapUpdateMessage() {
        AppUtils.showToastResource(this, R.string.search_poi_need_to_update_map_version);
    }

    StatusPanel zhuInKeyListener = new StatusPanel() {
        @Override
        public void setText(CharSequence text) {
            // Number, English and symbol keys go straight into the field; other keys are added to
            // the composed title and start a candidate lookup.
            boolean isNumberMode = keyboardWidget.isAddressNumberMode();
            boolean isEnEtc = keyboardWidget.isEnglishOrSymbolMode();
            boolean isForceInput = isNumberMode || isEnEtc;

            if (isForceInput)
                EditTextHelper.insertText(editText, text);
            else {
                boolean isSearchInputIsSystem = SearchInputState
                        .isSearchInputIsSystem(UiInfoPoiSearch.this);

                TitleUtils.appendTitle(UiInfoPoiSearch.this, text, isPoi,
                        isSearchInputIsSystem);
                applyInput(TitleUtils.getTitle(UiInfoPoiSearch.this));
            }
        }

        @Override
        public void hide() {
            String title = TitleUtils.getTitle(UiInfoPoiSearch.this);
            boolean isSearchTitle = TitleUtils.isSearchTitle(UiInfoPoiSearch.this, isPoi);
            // Backspace acts on the field when nothing is being composed (title empty or still the
            // default title); otherwise it trims the composed title and looks up again.
            boolean doBackspace = isSearchTitle || title.isEmpty();
            if (doBackspace) {
                EditTextHelper.pressBackspace(editText);
            } else {
                TitleUtils.removeLastChar(UiInfoPoiSearch.this);
                applyInput(TitleUtils.getTitle(UiInfoPoiSearch.this));
            }
        }

        // When composition becomes empty, candidates are looked up from the field text by city
        // type; otherwise the composed title is looked up as bopomofo.
        void applyInput(String text) {
            TitleUtils.setTitle(UiInfoPoiSearch.this, text);
            // 注音被清空時，改以搜尋框的文字搜尋
            if (text.length() == 0 && getSearchText() != null)
                scheduleSearch(text, getSearchText(), citySearchType);
            else
                scheduleSearch(text, text, defaultSearchType);
        }

        void scheduleSearch(String titleKey, String resultKey, int type) {
            // Same adaptive debounce as quick mode, but posted on keyboardWidget with its own
            // pendingSearch, so it never cancels a pending quick-mode runnable.
            final int delayTime = (searchDelay.needDelay) ? 1000 : 0;
            searchState.recordTime();
            keyboardWidget.removeCallbacks(pendingSearch);
            pendingSearch = createSearchRunnable(titleKey, resultKey, type);
            keyboardWidget.postDelayed(pendingSearch, delayTime);
        }

        @Override
        public void show() {
            EditTextHelper.insertText(editText, " ");
        }

        @Override
        public void reset() {
            TitleUtils.setSearchTitle(UiInfoPoiSearch.this, isPoi);
        }

        @Override
        public void dismiss() {
            if (isNewMapVersion(UiInfoPoiSearch.this))
                toggleInputMode();
            else
                showMapUpdateMessage();
        }
    };

    public Runnable createSearchRunnable(final String titleKey, final String resultKey, final int type) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Any other type value skips loading, and the grid shows the current zhuInWords
                // again.
                if (type == defaultSearchType)
                    loadSuggestWords(resultKey);
                else if (type == citySearchType)
                    loadZhuInWordsForMode(resultKey);

                // The title is set again when the runnable runs, because it may have changed
                // during the delay.
                TitleUtils.setTitle(UiInfoPoiSearch.this, titleKey);
                showSuggestView(zhuInGrid);
                updateZhuInHint();
                ((PagedWordAdapter) zhuInGrid.getAdapter()).setWords(zhuInWords, true);
            }
        };
        return runnable;
    }

    //======結果篩選縣市==============================================================================

    public void openCityFilter() {
        // Request code 999 must match the check in onActivityResult.
        launchForResult(
                new Intent(UiInfoPoiSearch.this, UICityFilterActivity.class),
                999);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 999
                && resultCode == Activity.RESULT_OK) {

            // The cached admin areas are cleared before searching again with the new filter.
            AdminAreaCache.clearCache();

            Bundle extras = data.getExtras();
            String resultCityName = extras.getString("ResultName");
            int resultCityIdx = extras.getInt("ResultCityIdx");

            UiInfoPoiSearch.this.cityName = extras.getString("CityName","");

            // Must run before applyCityChange, because the search below reads the city filter
            // index back from the settings through getSearchType.
            saveCityFilter(resultCityName, resultCityIdx);

            applyCityChange(resultCityName, resultCityIdx);

            // Uses the cityName field assigned a few lines above from the CityName extra.
            saveCityName();

        }
    }

    private void saveCityFilter(String name, int index) {
        CityFilter.setCityFilter(this, name, index);
    }

    void applyCityChange(String lastSearchTitle, int resultCityIdx) {

        setCityText(lastSearchTitle);

        // Quick mode repeats the last recorded query, which returns early if none has run yet;
        // zhuyin mode reloads candidates for the current field text.
        if (!searchState.isDisabled()) {
            searchSuggestions(searchState.label);
            refreshSuggestions();
        } else {

            String text = getSearchText();
            onSearchTextChanged(text);
        }
    }

    public void setCityText(String lastSearchTitle) {
        cityButton.setText(lastSearchTitle);
    }

    /**
     * 存起來(記住)使用者搜尋的縣市名稱
     */
    private void saveCityName() {
        // An empty city name and the all-cities label are both stored as empty.
        String tmpCityTown = "" + cityName;
        if (getString(R.string.all_city_town).equals(cityName) || (cityName.equals(""))) {
            tmpCityTown = "";
        }
        CityFilter.setUploadInvalidAddressCityTown(this, tmpCityTown);
    }

    public String getCityFilter() {
        return CityFilter.getUploadInvalidAddressCityTown(this);
    }


    //=============================================================================================

    public int getSuggestColumns() {
        int column = SuggestWordGridConfig.cOwnerCount;
        // Landscape uses cTitudeCount and portrait cOwnerCount; the first assignment is always
        // overwritten.
        column = isLandscape(this) ? SuggestWordGridConfig.cTitudeCount
                : SuggestWordGridConfig.cOwnerCount;
        return column;
    }

    public int getZhuInColumns() {
        int column = WordGridConfig.narrowCount;
        // Landscape uses wideCount and portrait narrowCount; the first assignment is always
        // overwritten.
        column = isLandscape(this) ? WordGridConfig.wideCount
                : WordGridConfig.narrowCount;
        return column;
    }

    public static Intent createPoiSearchIntent(Activity activity) {
        return createSearchIntent(activity, true);
    }

    public static Intent createAddressSearchIntent(Activity activity) {
        return createSearchIntent(activity, false);
    }

    public static Intent createSearchIntent(Activity activity, boolean isPoi) {
        Intent intent;
        // The first search use goes to the demo screen; FLAG_ACTIVITY_NO_HISTORY keeps it off the
        // back stack, and both targets carry the same search_is_poi extra.
        if (NaviSettings
                .isFirstTimeUseSearch(activity, isPoi)) {
            intent = new Intent(activity, UIInfoSearchDemo.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.putExtra("search_is_poi", isPoi);
        } else {
            intent = new Intent(activity, UiInfoPoiSearch.class);
            intent.putExtra("search_is_poi", isPoi);
        }
        return intent;
    }

    // 303：快拼模式，304：注音模式
    public void onInputModeChanged(int state) {
        // Other state values only refresh the keyboard and hint, without switching grid or button.
        updateKeyboardState();
        updateHint();
        switch (state) {
            case 303:
                showSuggestView(suggestGrid);
                // Quick mode searches as text changes, so the search button is hidden; zhuyin mode
                // shows it for performSearch.
                searchButton.setVisibility(Button.GONE);
                break;
            case 304:
                showSuggestView(zhuInGrid);
                searchButton.setVisibility(Button.VISIBLE);
                break;
        }
    }

    private void showSuggestView(View view) {
        // Looks up the flipper child by view, so each target must be a direct child of
        // suggestFlipper.
        int index = suggestFlipper.indexOfChild(view);
        suggestFlipper.setDisplayedChild(index);
    }

    private void updateHint() {
        String hint = getHintText();
        editText.setHint(hint);
    }

    public String getHintText() {
        int resId;
        // Hint chosen by search kind and mode: POI or address, each with a zhuyin and a quick-pin
        // version.
        if (isPoi)
            resId = (searchState
                    .isDisabled()) ? R.string.search_edittext_hint_for_zhunin_poi
                    : R.string.search_edittext_hint_for_quickpin_poi;
        else
            resId = (searchState
                    .isDisabled()) ? R.string.search_edittext_hint_for_zhunin_address
                    : R.string.search_edittext_hint_for_quickpin_address;

        return getString(resId);
    }

    public void setupHooks() {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.info_poi_search;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Passes the whole activity on to the recreated instance, which restoreInstanceState reads
        // field by field.
        return this;
    }

}
