/*
 * Presents voice search results as a list and lets the user step through them by voice.
 * readIntentExtras converts the incoming data into SearchResultItems according to the result type:
 * NDB results for 2020 to 2022 and favourites for 2023. selectedIndex is the state that list taps,
 * finished speech events and recognised commands all share. playCurrent speaks the current title,
 * the next-item commands advance it with wrap-around, and openCurrentResult resolves it into route
 * data and then shows a hint, reports success or asks for confirmation. busy blocks a second open
 * until onResume, and resultMatched decides whether onDestroy uploads a "ResultNotMatch" tracking
 * record.
 */
package com.tortafen.vr.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.orhanobut.logger.Logger;
import com.tortafen.model.FavoriteItem;
import com.tortafen.model.GeoPoint;
import com.tortafen.model.SearchResultItem;
import com.tortafen.model.TargetPoint;
import com.tortafen.navi.list.ResultListAdapter;
import com.tortafen.naviking.std.R;
import com.tortafen.navi.PoiSearch;
import com.tortafen.navi.RouteEndpoints;
import com.tortafen.ui.UIHome;
import com.tortafen.utility.CoordinateParser;
import com.tortafen.utility.NaviKingTrackingUploader;
import com.tortafen.vr.CategoryDispatcher;
import com.tortafen.vr.PlayCallback;
import com.tortafen.vr.PoiResultConverter;
import com.tortafen.vr.VoicePrompts;
import com.tortafen.vr.recog.RecordConstants;
import com.velvalia.asr.AsrResult;

import java.util.ArrayList;

import kr.co.evvovo.engine.struct.NDB_RESULT;

public class HciVoiceListActivity extends HciVoiceBaseActivity {
    ListView listView;
    ArrayList<SearchResultItem> resultItems;
    ArrayList<NDB_RESULT> ndbResults;

    ArrayList<FavoriteItem> favoriteItems;

    /**
     * The recognition that produced this list, if the caller supplied one. It is used only for the
     * tracking upload in onDestroy.
     */
    AsrResult asrResult;

    int resultType;

    /**
     * Index into resultItems. resolveSelectedResult uses the same index on ndbResults or
     * favoriteItems, so each converted list must keep its source's order.
     */
    int selectedIndex = 0;

    /**
     * Set when a result is opened. onDestroy uploads a non-match record only while this is still
     * false.
     */
    boolean resultMatched = false;

    String matchedText = "";
    String matchedName = "";
    /**
     * Set just before the confirmation prompt and cleared in onResume. While it is set,
     * openCurrentResult returns at once.
     */
    boolean busy = false;

    /**
     * Only the NDB list is stored here. Type 2023 reads favourites from "bundle_vr_fav_list_data",
     * which this method does not set.
     */
    public static Intent createIntent(Context context,
                                      ArrayList<NDB_RESULT> results, AsrResult asrResult,
                                      int resultType) {
        Intent i = new Intent();

        i.setClass(context, HciVoiceListActivity.class);
        i.putExtra("bundle_vr_asr_result", asrResult);
        i.putParcelableArrayListExtra("bundle_vr_list_data", results);
        i.putExtra("bundle_result_type", resultType);
        return i;
    }

    @Override
    public void readIntentExtras(Bundle extras) {
        super.readIntentExtras(extras);
        if (extras != null) {
            resultType = extras.getInt("bundle_result_type");
            // The recognition result is optional. When it is absent, asrResult stays null and
            // onDestroy skips the upload.
            if (getIntent().hasExtra("bundle_vr_asr_result"))
                asrResult = getIntent().getParcelableExtra("bundle_vr_asr_result");
            // A result type not handled below leaves resultItems null, and setUpResultList then
            // returns without setting an adapter.
            switch (resultType) {
                case 2020:
                    ndbResults = extras.getParcelableArrayList("bundle_vr_list_data");
                    resultItems = PoiResultConverter.convertResults(ndbResults);
                    break;
                case 2021:
                    ndbResults = extras.getParcelableArrayList("bundle_vr_list_data");
                    // Type 2021 gives every entry the same address icon.
                    resultItems = PoiResultConverter.convertResultsWithIcon(R.drawable.icon_search_address, ndbResults);
                    break;
                case 2022:
                    ndbResults = extras.getParcelableArrayList("bundle_vr_list_data");
                    resultItems = PoiResultConverter.convertSearchResults(ndbResults);
                    break;
                case 2023:
                    favoriteItems = extras.getParcelableArrayList("bundle_vr_fav_list_data");
                    resultItems = PoiResultConverter.convertAndSort(this, favoriteItems);
                    break;
            }

            setUpResultList();
        }
    }

    @Override
    protected void startRouteTask() {
        super.startRouteTask();
    }

    @Override
    protected void showGotoExpandMenu() {
        // The expand and replace menus both open the same select screen for the current route
        // item, without a transition animation.
        Intent i = HciVoiceSelectActivity.createIntent(this, getRouteItem());
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
    }

    @Override
    protected void showGotoReplaceMenu() {
        Intent i = HciVoiceSelectActivity.createIntent(this, getRouteItem());
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing busy here lets a result be opened again after returning from another screen. If
        // the service is already bound, the current item is spoken again.
        busy = false;
        //continue to play
        if (serviceBound) {
            playCurrent();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.t("HCI_STOP").d("hci_list_onPause");
    }

    @Override
    public void initViews() {
        super.initViews();
        listView = (ListView) findViewById(R.id.listView);
    }

    private void setUpResultList() {
        ResultListAdapter adapter = new ResultListAdapter(this, -1);
        // With no items, the list gets no adapter. refreshAdapter casts the adapter set here, so
        // it depends on this step having run.
        if (resultItems == null)
            return;
        adapter.setPoiItems(resultItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // A tap selects that row and then follows the same open path as a spoken choice.
            selectedIndex = position;
            openCurrentResult();
        });

    }

    @Override
    void onServiceReady() {

        playCurrent();
    }

    private void playCurrent() {
        if (resultItems == null || resultItems.isEmpty())
            return;
        // When there is no next item, the cancel prompt plays; otherwise the deny prompt plays.
        // For example, with 3 items, index 2 gets the cancel prompt and index 0 gets the deny
        // prompt. getSummaryResId applies the same test.
        boolean onlyItem = resultItems.size() == 1;
        boolean lastIndex = resultItems.size() - 1 == selectedIndex;
        if (onlyItem || lastIndex)
            VoicePrompts.showCancelPrompt(this,resultItems.get(
                    selectedIndex).getTitle());
        else
            VoicePrompts.showDenyPrompt(this,resultItems.get(
                    selectedIndex).getTitle());
    }

    private void refreshAdapter() {
        // Posts the highlight change to the UI thread, so callers on other threads can use this
        // method too.
        runOnUiThread(() -> {
            ((ResultListAdapter) listView.getAdapter())
                    .setHighlightPosition(selectedIndex);
        });

    }

    @Override
    void handleTtsResult(int event, String result) {
        Logger.t("HciVoiceListActivity").d("onPlayerFinish:" + isResumed);
        // Events are ignored while the list is not resumed, so a list hidden behind another screen
        // does not react to speech.
        if (!isResumed)
            return;
        switch (event) {
            //send to home
            case 3:
                returnToHome();
                break;
            case 4:
            case 5:
                // Without a service connection, voice recognition closes instead of recording.
                if (hciService == null) {
                    closeVr();
                    break;
                }
                // The recogniser is registered before recording starts, so the recognition result
                // comes back to this activity.
                registerRecognizer();
                hciService.startRecord(0,
                        RecordConstants.STATE_RUNNING);
                break;

            case 7:
                onGotoClicked();
                break;
            case 8:
                // Event 8 speaks the current title and moves the highlight to it.
                playCurrent();
                refreshAdapter();
                break;
        }
    }

    private void returnToHome() {
        Intent intent = new Intent(this, UIHome.class);
        // FLAG_ACTIVITY_CLEAR_TOP removes any activities stacked above an existing home screen
        // instead of adding another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    void handleRecognitionResult(String result, boolean isLocalCmd) {
        if (!isResumed)
            return;
        startRecognition(result, isLocalCmd);
    }

    private void startRecognition(String result, final boolean isLocalCmd) {
        if (!isResumed)
            return;
        CategoryDispatcher dispatcher = new CategoryDispatcher();
        // The dispatcher reports a recognised command through onStatus. onFinished shows the
        // timeout prompt instead.
        dispatcher.dispatch(this, result, isLocalCmd, new PlayCallback() {


            @Override
            public void onStatus(int status, String text) {
                handleCommand(status);
            }

            @Override
            public void onFinished() {
                showTimeout();
            }
        });
    }


    private void handleCommand(int status) {
        if (!isResumed)
            return;
        switch (status) {
            case 56:
                openCurrentResult();
                break;
            // Codes 59, 60 and 61 pick the first, second or third entry directly. If the list is
            // too short, the no-input prompt plays instead; for example, two results and code 61
            // fail the size check of 3.
            case 59:
                selectedIndex = 0;
                openCurrentResult();
                break;
            case 60:
                if (resultItems.size() < 2) {
                    showNoVoiceInput();
                    break;
                }
                selectedIndex = 1;
                openCurrentResult();
                break;
            case 61:
                if (resultItems.size() < 3) {
                    showNoVoiceInput();
                    break;
                }
                selectedIndex = 2;
                openCurrentResult();
                break;

            case 57:
            case 62:
                // Advances with wrap-around: with 3 items, index 2 goes back to 0, and index 0
                // goes to 1. The highlight and the speech then follow the new index.
                if (resultItems.size() - 1 == selectedIndex)
                    selectedIndex = 0;
                else
                    selectedIndex += 1;
                refreshAdapter();
                playCurrent();
                break;

            case 63:
                finish();
                break;
            case 58:
                // The selection goes back to the first item before the close prompt plays.
                selectedIndex = 0;
                VoicePrompts.showClosePrompt(this);
                break;
            case 51:
                openMapView();
                break;
            case 54:
                openHelp();
                break;
            case 55:
                exitToMap();
                break;
            case 70:
                VoicePrompts.showClose2Prompt(this);
                break;
            case 53:
                VoicePrompts.showHomePrompt(this);
                break;
            case 52:
                VoicePrompts.showOfficePrompt(this);
                break;
            default:
                showNoVoiceInput();
                break;
        }
    }

    private void openCurrentResult() {

        // Prevents a second open while a confirmation is pending. busy is cleared only in
        // onResume.
        if (busy)
            return;

        if (hciService != null) {
            // Stops the service's current work and detaches this activity as a listener, so later
            // service events are not delivered here while the result is handled.
            hciService.stopAll();
            hciService.removeListener(this);
        }

        // Marking the result as matched here keeps onDestroy from uploading a non-match record.
        resultMatched = true;
        clearRouteState();

        resolveSelectedResult();
        // Three outcomes are possible. A result with no record and a position outside the range
        // gets a hint. A target that is already the destination shows success. Any other target
        // asks for confirmation.
        if (isOutOfRangeWithoutRecord()) {
            showResultHint(matchedName, matchedText);
        } else {
            if (isSameAsRouteEndpoint(getRouteItem())) {
                // showSuccessHint is overridden below to also finish this list.
                showSuccessHint();
            } else {

                // busy is set before the confirmation prompt, so taps and commands cannot open
                // another result until onResume.
                busy = true;
                refreshAdapter();
                VoicePrompts.showConfirmPrompt(this, resultItems.get(selectedIndex).getTitle());
            }
        }

    }

    /**
     * Fills ndbResult, poiResult and the matched text for selectedIndex. A favourite is first looked
     * up by ubCode. If that succeeds, display type 0 uses the NDB details. Otherwise display type
     * 1 uses the favourite's stored coordinates, name and address.
     */
    protected void resolveSelectedResult() {
        if (resultType == 2023) {
            FavoriteItem favoriteItem = favoriteItems.get(selectedIndex);
            // The favourite's ubCode is passed to searchByName, and only the first hit is used.
            ArrayList<NDB_RESULT> list = PoiSearch.searchByName(favoriteItem.ubCode);
            matchedName = favoriteItem.name;
            if (list != null && list.size() > 0 && list.get(0) != null) {
                dataDisplayType = 0;
                ndbResult = list.get(0);
                poiResult = PoiSearch.buildDetail(ndbResult);
                matchedText = poiResult.address;
            } else {
                // Display type 1 marks route data taken from the favourite itself rather than from
                // an NDB record.
                dataDisplayType = 1;
                wgs84Position = new GeoPoint(favoriteItem.lat, favoriteItem.lon);
                targetName = favoriteItem.name;
                matchedText = favoriteItem.address;
            }
        } else {
            int index = selectedIndex, length = ndbResults.size();

            // For NDB types, the index goes straight into ndbResults, which depends on the
            // converters producing one item per result in the same order.
            ndbResult = ndbResults.get(selectedIndex);
            poiResult = PoiSearch.buildDetail(ndbResult);
            matchedName = poiResult.name;
            matchedText = poiResult.address;
            dataDisplayType = 0;


        }
    }


    protected boolean isOutOfRangeWithoutRecord() {
        // wgs84Position is read even when an NDB record exists, so it must be non-null here. The
        // method returns true only when there is no NDB record and the position lies outside
        // CoordinateParser's Taiwan range.
        boolean outOfBound = !CoordinateParser.isInTaiwanRange(wgs84Position.getLatitude(), wgs84Position.getLongitude());
        return ndbResult == null && outOfBound;
    }

    protected boolean isSameAsRouteEndpoint(TargetPoint point) {
        TargetPoint dest = getNaviManager().getDest();
        TargetPoint prevDest = getNaviManager().getPrevDest();

        // A match with either the current destination or the previous destination counts as the
        // same place.
        return RouteEndpoints.isSameLocation(dest, point) || RouteEndpoints.isSameLocation(prevDest, point);
    }

    @Override
    public void showSuccessHint() {
        super.showSuccessHint();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The upload happens only when the list closes without any result opened and a recognition
        // result exists. It sends the recognised text and its answer.
        if (!resultMatched && asrResult != null) {
            NaviKingTrackingUploader.TrackingUploads.uploadVrResult(this,
                    asrResult.getResult(), asrResult.getAnswer(), "ResultNotMatch");
        }
    }

    @Override
    public int getSummaryResId() {
        // Uses the same only-or-last test as playCurrent: "go or re-input" when no next item
        // exists, and "go or next" otherwise.
        boolean onlyItem = resultItems.size() == 1;
        boolean lastIndex = resultItems.size() - 1 == selectedIndex;
        if (onlyItem || lastIndex)
            return R.string.vr_go_or_reinput;
        return R.string.vr_go_or_next;
    }

    @Override
    public int getLayoutId() {
        return R.layout.vr_list;
    }

    @Override
    public int getTitleResId() {
        return R.string.vr_recong_result;
    }

}
