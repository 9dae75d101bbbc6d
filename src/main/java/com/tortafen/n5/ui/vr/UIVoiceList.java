/*
 * Shows a list of voice-search results, reads the entries aloud one at a time, and lets the user
 * pick one by voice or by tapping to start navigation. The command type from the intent extras
 * decides which VoiceCommandExecutor result list fills the adapter, how a chosen entry is resolved
 * and which history type it is saved under. Once the recognizer and speech output are created,
 * phrase sets are registered against result codes and the first entry is played. Recognizer
 * results arrive in onRecognitionMessage. Picking an entry plays a confirmation prompt first, and
 * onMessageHandled then runs the stored code through executeAction. The shared currentIndex ties
 * highlighting, resolving, history and navigation to the same entry.
 */
package com.tortafen.n5.ui.vr;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tortafen.api.device.DeviceUtils;
import com.tortafen.database.HistoryRecordAdapter;
import com.tortafen.history.HistoryHelper;
import com.tortafen.jni.VRRoadInfoN5;
import com.tortafen.model.FavoriteItem;
import com.tortafen.model.GasStationRecord;
import com.tortafen.model.GeoPoint;
import com.tortafen.model.RouteQuery;
import com.tortafen.voice.VoiceCommandExecutor;
import com.tortafen.voice.VoiceResources;
import com.tortafen.voice.VrPrompts;
import com.tortafen.navi.list.ResultListAdapter;
import com.tortafen.n5.ui.vr.BaseVoiceActivity.VoiceState;
import com.tortafen.n5.ui.vr.BaseVoiceActivity.VrSdkHandler;
import com.tortafen.naviking.std.R;
import com.tortafen.navi.PoiSearch;
import com.tortafen.navi.jni.EvvovoApi;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.CoordinateParser;
import com.tortafen.utility.DebugLog;

import java.util.ArrayList;

import kr.co.evvovo.engine.struct.NDB_RESULT;

public class UIVoiceList extends BaseVoiceControlActivity {

    static String logTag = "UIVoiceList";

    /**
     * Entry being read or chosen. It is reset to 0 by initRecognizer, stepped by
     * selectNextItemThenPlay, set directly by a tap or by codes 59/60/61, and read by every
     * resolver and by the history methods.
     */
    private int currentIndex;

    private ListView listView;

    /**
     * Comes from the intent extras; 0 when no bundle was given, which falls into the default
     * branches everywhere.
     */
    private int commandType;
    HistoryHelper<HistoryRecordAdapter> historyManager;

    /**
     * Cleared at the start of resolveSelection and refilled by the resolvers; naviToLocation shows
     * these two in the hint for a point with no database match outside the range check.
     */
    String targetAddress = "";
    String targetName2 = "";
    /** Set once a list entry was chosen for navigation. */
    boolean naviStarted;


    /**
     * Sets playMode to 301 so that onMessageHandled acts on voiceStatus once the prompt played
     * here has been handled. Codes 56, 59, 60 and 61 only highlight a row and ask for
     * confirmation, while their code stays in voiceStatus. Code 52 replays the close hint and is
     * executed afterwards the same way. Any other code is executed at once, and executeAction
     * clears voiceStatus so nothing runs twice.
     */
    @Override
    public void onRecognitionMessage(Message msg) {
        if (isButtonPressed("onRecognitionEnd")) {
            return;
        }
        try {
            // getNBest fills this array; only index 1, the result type, is read.
            Integer[] arrayInteger = new Integer[3];
            ArrayList<String> nBest = vrSdk.getNBest(msg.arg1, 1, arrayInteger);
            playMode = 301;
            if (nBest == null) {
                showHintTimeout();
                return;
            }

            int recognizerResultType = arrayInteger[1];
            logRecognizerResult(recognizerResultType, nBest);
            voiceStatus = recognizerResultType;
            // 56 and 59-61 pick a list item, 52 asks again
            switch (recognizerResultType) {
                case 59:
                case 60:
                case 61:
                case 56:
                    playGotoPoi(recognizerResultType);
                    break;
                case 52:
                    playCloseHintAgain();
                    break;
                default:
                    executeAction(recognizerResultType);
                    break;
            }

        } catch (NullPointerException ex) {
            showHintIdle();
            ex.printStackTrace();
        }

    }

    /**
     * Only runs when debug or VR logging is on. Text is cut to 10 characters, so "Hello world!" is
     * shown as "Hello worl".
     */
    void logRecognizerResult(int resultType, ArrayList<String> nBest) {
        if (DebugLog.isDebugEnabled() || DebugLog.hasVrLog(this)) {
            String firstResult = nBest.get(0);
            String resultText = firstResult.substring(0, Math.min(10, firstResult.length()));
            AppUtils.showToast(this, "Recognizer Result:" + resultText + "type=" + resultType);
        }
    }

    /**
     * The row chosen by toItemIndex is highlighted, and its name is formatted into vr_goto_poi
     * with the PROMPT_GOTO text as the follow-up options.
     */
    void playGotoPoi(int command) {
        String optionsText = VrPrompts.getPrompt(this, VrPrompts.PROMPT_GOTO);
        int index = toItemIndex(command);
        ResultListAdapter adapter = (ResultListAdapter) listView.getAdapter();
        adapter.setHighlightPosition(index);
        playPromptNoCut(false, getString(R.string.vr_goto_poi, getItemName(index)), optionsText, false);
    }

    /**
     * Returns "" on any failure, such as an index past the end of the list, so prompts still play
     * with an empty name.
     */
    String getItemName(int index) {
        try {
            ResultListAdapter adapter = (ResultListAdapter) listView.getAdapter();
            return adapter.getItemText(index);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Must agree with the indexes executeAction assigns for the same codes. 56 keeps the entry
     * just read, 60 maps to 1 and 61 to 2, and 59 or any other code maps to 0.
     */
    int toItemIndex(int command) {
        int itemIndex = 0;
        switch (command) {
            case 56:
                itemIndex = currentIndex;
                break;
            case 60:
                itemIndex = 1;
                break;
            case 61:
                itemIndex = 2;
                break;
            case 59:
            default:
                itemIndex = 0;
                break;
        }
        return itemIndex;
    }

    /**
     * In mode 301, pending code 58 finishes the activity after its hint sound; any other pending
     * code except -1 is executed once. In modes 303 and 304 recognition is started again.
     */
    @Override
    public void onMessageHandled(Message msg) {
        switch (playMode) {
            case 301:
                if (voiceStatus == 58) {
                    voiceStatus = -1;
                    finish();
                } else if (voiceStatus != -1) {
                    executeAction(voiceStatus);
                }
                break;
            case 303:
            case 304:
                if (vrSdk != null)
                    vrSdk.startRecog(2);
                break;
        }
    }

    /**
     * vrSdk is cleared here so that the initRecognizer call in onResume builds a fresh recognizer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHistoryManager();
        vrSdk = null;
        initListView();
    }

    private void initHistoryManager() {
        historyManager = new HistoryHelper<HistoryRecordAdapter>(this, new HistoryRecordAdapter(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // initRecognizer builds only when vrSdk is null, so a later resume with a live recognizer
        // only resets currentIndex to 0.
        initRecognizer();
    }

    /**
     * The pre-increment moves to the next entry before testing. With 3 entries and currentIndex 1,
     * it becomes 2: hasNext and isLastItem are both true, so the item is read with the last-item
     * prompt. From 2 it becomes 3, hasNext is false, and the list wraps to entry 0, with the
     * highlight reset and the first item played again.
     */
    private void selectNextItemThenPlay() {
        DebugLog.logDebug(logTag, "selectNextItemThenPlay(),mCurrentIndex=" + currentIndex);
        boolean hasNext = (++currentIndex < getItemCount());
        boolean isLastItem = (currentIndex == getItemCount() - 1);
        ResultListAdapter adapter = (ResultListAdapter) listView.getAdapter();
        adapter.setHighlightPosition(currentIndex);
        if (hasNext) {
            playItem(isLastItem);
        } else {
            currentIndex = 0;
            adapter.setHighlightPosition(currentIndex);
            playFirstItem();
        }
    }

    /**
     * The follow-up prompt is PROMPT_LAST for the final entry and PROMPT_NEXT otherwise;
     * exceptions are swallowed, so a failure plays nothing.
     */
    void playItem(boolean isLast) {
        try {
            String nextItemText = getItemName(currentIndex);
            String suggestionText = VrPrompts.getPrompt(this, VrPrompts.PROMPT_NEXT);
            playPromptNoCut(true, nextItemText, isLast ? VrPrompts.getPrompt(this, VrPrompts.PROMPT_LAST) : suggestionText, false);
        } catch (Exception ex) {
            ex.toString();
        }
    }

    /**
     * A tap sets the index and navigates directly, skipping the spoken confirmation. This runs
     * again on configuration changes, and each run installs a new adapter, which drops the
     * highlighted row.
     */
    private void initListView() {

        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentIndex = position;
                naviToLocation();
            }
        };

        listView.setAdapter(createListAdapter());
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Each command type's source list here must match the list its resolver reads in
     * resolveSelection, or currentIndex would point into a different list. Type 4 uses contacts, 3
     * favorites, 1 and 6 keyword items with the address icon, 7 roads, and any other type POI
     * results.
     */
    ResultListAdapter createListAdapter() {
        ResultListAdapter listView = new ResultListAdapter(this, commandType);
        if (commandType == 4) {
            listView.setHistoryItems(VoiceCommandExecutor.getContactResults());
        } else if (commandType == 3) { //favorite.
            listView.setPoiItems(VoiceCommandExecutor.ResultItems.toFavoriteItems(this));
        } else if (commandType == 1 || commandType == 6) {
            listView.setPoiItems(VoiceCommandExecutor.ResultItems.toKeywordItems(R.drawable.icon_search_address));
        } else if (commandType == 7) {
            listView.setPoiItems(VoiceCommandExecutor.ResultItems.toRoadItems());
        } else {
            listView.setPoiItems(VoiceCommandExecutor.ResultItems.toPoiItems());
        }
        return listView;
    }

    /**
     * The recognizer is created before speech output. If either returns nonzero, only a log line
     * is written, and no commands are registered and no item is played.
     */
    public void initRecognizer() {
        currentIndex = 0;
        if (vrSdk == null) {
            handler = new VrSdkHandler();
            onVoiceStateChanged(VoiceState.SW_GROUP_VR_PLAYING);
            createVrSdk(handler);
            if (vrSdk.createRecognizer() != 0) {
                Log.v("VRUtils", "Create recognizer fail.");
            } else if (vrSdk.createPlay() != 0) {
                Log.v("VRUtils", "Create TTS fail.");
            } else {
                registerVoiceCommands();
                playFirstItem();
            }
        }
    }

    /**
     * The item name always comes from entry 0, while selectPromptText works from currentIndex.
     * That index is 0 on both callers' paths, so the follow-up prompt matches the entry read.
     */
    void playFirstItem() {
        String promptText0 = getItemName(0);
        String promptText1 = selectPromptText();
        playPromptNoCut(true, promptText0, promptText1, false);
    }

    /**
     * Returns 0 on failure, for example before listView or its adapter exists, which makes
     * hasItemAtLeast false and skips the second and third list phrases.
     */
    int getItemCount() {
        try {
            ListAdapter listAdapter = listView.getAdapter();
            return listAdapter.getCount();
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * Position is 1-based. With a single entry and currentIndex 0, position 1 equals the count, so
     * PROMPT_LAST is chosen.
     */
    private String selectPromptText() {
        int position = currentIndex + 1;
        boolean isLast = (position == getItemCount());
        boolean isOnlyOne = getItemCount() == 1;
        String prompt;
        if (isOnlyOne || isLast) {
            prompt = VrPrompts.getPrompt(this, VrPrompts.PROMPT_LAST);
        } else {
            prompt = VrPrompts.getPrompt(this, VrPrompts.PROMPT_NEXT);
        }
        return prompt;
    }

    /**
     * Each phrase set is tied to the code that comes back as the recognizer result type and drives
     * onRecognitionMessage and executeAction. The second and third item phrases are registered
     * only when the list holds that many rows when the recognizer is created, so those words
     * cannot pick a row that is not there.
     */
    private void registerVoiceCommands() {

        addCommands(vrSdk, VoiceResources.confirmWords, 56);
        addCommands(vrSdk, VoiceResources.homeWords, 51);
        addCommands(vrSdk, VoiceResources.closeWords, 52);
        addCommands(vrSdk, VoiceResources.list1Words, 59);
        if (hasItemAtLeast(2))
            addCommands(vrSdk, VoiceResources.list2Words, 60);
        if (hasItemAtLeast(3))
            addCommands(vrSdk, VoiceResources.list3Words, 61);
        addCommands(vrSdk, VoiceResources.goNextWords, 62);
        addCommands(vrSdk, VoiceResources.denyWords, 57);
        addCommands(vrSdk, VoiceResources.reinputWords, 63);
        addCommands(vrSdk, VoiceResources.jokeWords, 58);
        addCommands(vrSdk, VoiceResources.backToNaviWords, 55);

    }

    boolean hasItemAtLeast(int min) {
        return getItemCount() >= min;
    }

    /**
     * Ignored while isButtonPressed reports true. voiceStatus is cleared first so onMessageHandled
     * does not run the same code again, except for 58, which sets it back so the activity finishes
     * after the hint sound. Codes 57 and 62 both advance to the next entry, and 59, 60 and 61 set
     * the index before navigating, as in toItemIndex.
     */
    void executeAction(int payload) {
        if (isButtonPressed("executeAction"))
            return;
        voiceStatus = -1;
        switch (payload) {
            case 70:
                checkOfficeAndNavigate();
                break;

            case 55:
                startMapView();
                break;

            case 51:
                goHome();
                break;

            case 52:
                restartActivity();
                break;

            case 53:
                checkHomeAndNavigate();
                break;

            case 56:
                naviToLocation();
                break;

            case 59:
                currentIndex = 0;
                naviToLocation();
                break;

            case 57:
            case 62:
                selectNextItemThenPlay();
                break;

            case 60:
                currentIndex = 1;
                naviToLocation();
                break;

            case 61:
                currentIndex = 2;
                naviToLocation();
                break;

            case 63:
                finish();
                break;

            case 58:
                voiceStatus = 58;
                currentIndex = 0;
                playHintSound();
                break;
        }

    }

    private void handleCommandData(GasStationRecord gasStationSuggestion) {
    }

    /**
     * Favorites and entries built from the selection are stored only when their coordinates pass
     * isInTaiwanRange; otherwise the rejected name and coordinates are logged. Contact picks are
     * always stored. Other types store the database match with getHistoryType when there is one.
     */
    private void addToHistory() {
        if (commandType == 3) {
            if (VoiceCommandExecutor.getFavoriteResults() != null
                    && VoiceCommandExecutor.getFavoriteResults().get(currentIndex) != null) {
                FavoriteItem favorite = VoiceCommandExecutor.getFavoriteResults().get(currentIndex);
                if (CoordinateParser.isInTaiwanRange(favorite.lat, favorite.lon)) {
                    historyManager.addToHistory(favorite, favorite.pointType);
                } else {
                    Log.e(logTag, "Add to history fail, name:" + favorite.name + ", lon: " + favorite.lon + ", lat: " + favorite.lat);
                }
            }
        } else if (commandType == 4) {
            //add to history even though the point is not in taiwan.
            FavoriteItem mPoiItem = buildPoiFromSelection();
            historyManager.addToHistory(mPoiItem, mPoiItem.pointType);
        } else {
            if (ndbResult != null) {
                historyManager.addToHistory(ndbResult, getHistoryType());
            } else {
                FavoriteItem mPoiItem = buildPoiFromSelection();
                if (CoordinateParser.isInTaiwanRange(mPoiItem.lat, mPoiItem.lon)) {
                    historyManager.addToHistory(mPoiItem, mPoiItem.pointType);
                } else {
                    Log.e(logTag, "Add to history fail, name:" + mPoiItem.name + ", lon: " + mPoiItem.lon + ", lat: " + mPoiItem.lat);
                }
            }
        }
    }

    /**
     * Maps command type 4 to 5, 1 or 6 to 9, 7 to 15 and 2 to 4. Type 3 uses the chosen favorite's
     * own pointType when currentIndex is within the list, else 13. Any other type returns 13.
     */
    private int getHistoryType() {
        if (commandType == 4) {
            return 5;
        } else if (commandType == 3) {
            if (VoiceCommandExecutor.getFavoriteResults() != null
                    && currentIndex < VoiceCommandExecutor.getFavoriteResults().size()) {
                return VoiceCommandExecutor.getFavoriteResults().get(currentIndex).pointType;
            }
            return 13;
        } else if (commandType == 1 || commandType == 6) {
            return 9;
        } else if (commandType == 7) {
            return 15;
        } else if (commandType == 2) {
            return 4;
        }
        return 13;
    }

    /**
     * Relies on targetName and wgs84Position as left by resolveSelection. For contacts, the
     * address is looked up by name, and a match replaces wgs84Position with its projected WGS84
     * point before the location and coordinate string are set.
     */
    private FavoriteItem buildPoiFromSelection() {
        FavoriteItem mPoiItem = new FavoriteItem();
        mPoiItem.setName(targetName);
        mPoiItem.setPlaceName("");
        mPoiItem.setAddress("");
        if (commandType == 4) {
            String placeName = VoiceCommandExecutor.getContactResults().get(currentIndex).getValue(0);
            mPoiItem.setPlaceName(placeName);
            String targetAddress = VoiceCommandExecutor.getContactResults().get(currentIndex).getAltValue(0);
            NDB_RESULT r = PoiSearch.firstByName(targetAddress);
            if (r != null) {
                wgs84Position = EvvovoApi.PROJ_MaptoWGS84(r.x, r.y);
            }
            mPoiItem.setAddress(targetAddress);
        }
        mPoiItem.setLocation(wgs84Position);
        mPoiItem.setCoordString(PoiSearch.AddressFormatter.getAddressForLocation(wgs84Position));
        mPoiItem.setPointType(getHistoryType());
        return mPoiItem;
    }

    /**
     * Order matters. resetState runs first, then resolveSelection fills ndbResult, poiResult,
     * wgs84Position and the name fields that addToHistory and the checks below read. With no
     * database match and a point outside the range check, a hint with the name and address is
     * shown; a route endpoint gets the type 5 hint; otherwise navigation starts through
     * onGotoClicked.
     */
    private void naviToLocation() {
        if (DebugLog.isDebugEnabled()) {
            DeviceUtils.showToast(this, "naviToLocation:" + currentIndex);
        }
        if (isButtonPressed("naviToLocation")) {
            return;
        }
        naviStarted = true;
        resetState();
        resolveSelection();
        addToHistory();
        boolean inForeign = !CoordinateParser.isInTaiwanRange(wgs84Position.getLatitude(), wgs84Position.getLongitude());
        if (ndbResult == null && inForeign) {
            showHintWithText(targetName2, targetAddress);
        } else if (isRouteEndpoint(getRouteItem()))
            showHintType5();
        else
            onGotoClicked();
    }


    /**
     * Clearing first keeps a previous pick's name and address from reaching the hint; a command
     * type with no case here leaves both empty.
     */
    private void resolveSelection() {
        targetName2 = "";
        targetAddress = "";
        switch (commandType) {
            case 1:
            case 6:
                resolveAddress();
                break;
            case 2:
                resolveDbResult();
                break;

            case 3:
                resolveHistoryEntry();
                break;

            case 4:
                resolvePoi();
                break;

            case 7:
                resolveRoadInfo();
                break;
        }

    }

    /**
     * Looks up the first database entry matching the spoken address and builds its detail;
     * buildDetail receives the result even when no match was found.
     */
    private void resolveAddress() {
        String address = VoiceCommandExecutor.getValidNames().get(currentIndex);
        targetAddress = address;
        DebugLog.logDebug(logTag, "naviToAddress(),address=" + address);
        ndbResult = PoiSearch.firstByName(address);
        DebugLog.logDebug(logTag, "naviToAddress(),mDbResult ?" + (ndbResult != null));
        poiResult = PoiSearch.buildDetail(ndbResult);
        dataDisplayType = 0;
    }


    /**
     * The contact's first alternate value is used as the address and its title as both names.
     * poiResult is refreshed only on a database match, so ndbResult may stay null and send
     * naviToLocation into the range check.
     */
    private void resolvePoi() {
        RouteQuery selected = VoiceCommandExecutor.getContactResults().get(currentIndex);
        String targetAddress = selected.getAltValue(0);
        this.targetAddress = targetAddress;
        targetName2 = selected.getTitle();
        targetName = selected.getTitle();

        ndbResult = PoiSearch.firstByName(targetAddress);
        if (ndbResult != null) {
            poiResult = PoiSearch.buildDetail(ndbResult);
        }
        dataDisplayType = 2;

    }

    /**
     * The favorite's ubCode is searched first. Without a usable first result, the stored lat/lon,
     * name and address are used with display type 1; otherwise the first match and its detail
     * address are used with display type 0.
     */
    private void resolveHistoryEntry() {
        FavoriteItem target = VoiceCommandExecutor.getFavoriteResults().get(currentIndex);
        ArrayList<NDB_RESULT> dbResults = PoiSearch.searchByName(target.ubCode);
        targetName2 = target.name;
        if (dbResults == null || dbResults.size() <= 0
                || dbResults.get(0) == null) {
            dataDisplayType = 1;
            wgs84Position = new GeoPoint(target.lat, target.lon);
            targetName = target.name;
            targetAddress = target.address;
        } else {
            dataDisplayType = 0;
            ndbResult = dbResults.get(0);
            poiResult = PoiSearch.buildDetail(ndbResult);
            targetAddress = poiResult.address;
        }

    }

    /**
     * POI results already hold database entries, so no search is needed; the name and address come
     * from the built detail.
     */
    private void resolveDbResult() {
        ndbResult = VoiceCommandExecutor.getPoiResults().get(currentIndex);
        poiResult = PoiSearch.buildDetail(ndbResult);
        targetName2 = poiResult.name;
        targetAddress = poiResult.address;
        dataDisplayType = 0;
        handleCommandData(null);
    }

    /**
     * Road picks take their position straight from the entry and use the address as the name;
     * ndbResult is not touched.
     */
    private void resolveRoadInfo() {
        VRRoadInfoN5 selected = VoiceCommandExecutor.getRoadResults().get(currentIndex);
        targetAddress = selected.addr;
        dataDisplayType = 1;
        wgs84Position = selected.kwPosition;
        targetName = selected.addr;
    }

    /**
     * Keys must match createIntent. A null bundle leaves commandType at 0, which selects POI items
     * and history type 13.
     */
    @Override
    public void readIntentExtras(Bundle bundle) {
        if (bundle == null) return;
        VoiceResources.entryPage.setValue(bundle.getInt("BUNDLE_VOICE_ENTRY_PAGE"));
        commandType = bundle.getInt("voice_main_cmd_type");
    }

    @Override
    public void initViews() {
        super.initViews();
        listView = (ListView) findViewById(R.id.listView);
    }



    /**
     * Pairs with readIntentExtras: it carries the current entry page and the main command type
     * into the new activity.
     */
    public static Intent createIntent(Activity caller, int vrMainCommand) {
        Intent it = new Intent(caller, UIVoiceList.class);
        it.putExtra("BUNDLE_VOICE_ENTRY_PAGE", VoiceResources.entryPage.getValue());
        it.putExtra("voice_main_cmd_type", vrMainCommand);
        return it;
    }

    /**
     * Opens the selection page for the current route item without animation, passing the entry
     * page along; showGotoReplaceMenu opens the same page in the same way.
     */
    @Override
    protected void showGotoExpandMenu() {
        Intent optionPage = UiVoiceSelect.createIntent(this, getRouteItem());
        optionPage.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        optionPage.putExtra("BUNDLE_VOICE_ENTRY_PAGE", VoiceResources.entryPage.getValue());
        startActivity(optionPage);
    }

    @Override
    protected void showGotoReplaceMenu() {
        Intent optionPage = UiVoiceSelect.createIntent(this, getRouteItem());
        optionPage.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        optionPage.putExtra("BUNDLE_VOICE_ENTRY_PAGE", VoiceResources.entryPage.getValue());
        startActivity(optionPage);
    }

    /**
     * Re-inflates the layout, rebinds the list with a new adapter and restores the voice state
     * shown. currentIndex and the recognizer are kept, but the row highlight is lost.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.vr_list);
        initViews();
        initListView();
        onVoiceStateChanged(currentState);
    }

    @Override
    public String getAnalyticsPageName() {
        return getString(R.string.ga_page_view_vr_list);
    }

    @Override
    public void bindListeners() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.vr_list;
    }

    @Override
    public int getPlayingStringRes() {
        return R.string.vr_recong_result;
    }

    @Override
    public int getRecordingStringRes() {
        return R.string.vr_go_or_next;
    }

}
