/*
 * Shows the user's saved favorites in a searchable, sortable list, and lets a member pull a backup
 * from the server or push local favorites to it. The search box stores its text as the keyword in
 * the shared FavoriteHelper. reloadFavorites reads that keyword back, loads all favorites or only
 * the matches, sorts them by the stored sort type and binds them to a new PoiAdapter. It then
 * calls showState to choose between the list, the empty view and the no-match view. The download
 * path runs syncFavorites to fetch a pass in the background, then chains to downloadFavorites or
 * uploadFavorites.
 */
package com.tortafen.ui.info;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.model.CouponResult2;
import com.tortafen.model.DownloadFavoriteResult;
import com.tortafen.model.ErrorResult;
import com.tortafen.model.FavoriteItem;
import com.tortafen.model.LocalkingMemberInfo;
import com.tortafen.model.MemberInfo;
import com.tortafen.model.OnFinishListener;
import com.tortafen.model.SearchResultItem;
import com.tortafen.request.FavoriteRequest;
import com.tortafen.navi.PoiSearch;
import com.tortafen.naviking.std.R;
import com.tortafen.json.WebAgent.AccountApi;
import com.tortafen.json.WebAgent.PassApi;
import com.tortafen.ui.BaseActivity3;
import com.tortafen.ui.OptionMenuHelper;
import com.tortafen.ui.login.UILoginMain;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DataDirectory;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.DialogUtils;
import com.tortafen.utility.FavoriteHelper;
import com.tortafen.utility.FavoriteHelper.SyncTimeHelper;
import com.tortafen.utility.FormatUtil;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.NaviSettings.UserProfile;
import com.tortafen.utility.adapter.PoiAdapter;
import com.tortafen.utility.favorite.FavoriteRealTimeManager;
import com.tortafen.widget.ConfirmDialog;
import com.tortafen.widget.KEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import kr.co.evvovo.engine.struct.NDB_RESULT;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * listView, searchEditText, optionsMenu and DEBUG are inherited from BaseActivity3, not declared
 * in this class.
 */
public class UIInfoFav extends BaseActivity3 {

    private FrameLayout listContainer;
    private LinearLayout emptyView;
    private LinearLayout searchEmptyView;
    /**
     * Besides database access, this shared helper holds the current search keyword through
     * setAddress and getAddress, which reloadFavorites reads back.
     */
    protected FavoriteHelper favManager;

    /**
     * Restored from the saved-state key backupOrUploadAfterLogin, with -1 when the key is absent.
     */
    private int actionAfterLogin;
    /**
     * Set when showLoadDialog first builds the dialog and never reset here, so a later call on the
     * same activity shows nothing.
     */
    private ConfirmDialog loadDialog;
    /**
     * Holds every favorite or only the keyword matches, in display order after sorting. Click
     * positions index straight into this list, so it must stay in the same order as displayItems.
     */
    private ArrayList<FavoriteItem> favorites;
    private PoiAdapter adapter;

    private Button downloadButton;
    private TextView downloadHint;
    private TextView lastUpdateText;
    private LinearLayout lastUpdateLayout;

    /**
     * Adapter rows built from favorites in the same order; savedScrollPos is checked against this
     * size before it is restored.
     */
    private ArrayList<SearchResultItem> displayItems;
    /**
     * When non-null, rows are built with toFavoriteItemsWithInfo and this map instead of the plain
     * conversion.
     */
    private HashMap<String, CouponResult2.CouponInfo> filterMap;

    /**
     * The field is static, so it survives activity recreation. The load prompt therefore appears
     * at most once while the class stays loaded, even across new instances.
     */
    private static boolean loadPromptShown = false;
    /**
     * The first visible row, recorded when an item is opened so that the next reload can return to
     * it. A value of -1 means nothing is saved, and 0 is also skipped because the top is where a
     * new adapter starts.
     */
    private int savedScrollPos;

    private static final String TAG = "UIInfoFav";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initManager();

        savedScrollPos = -1;
        bindListView(listView);
        // Clears any keyword left in the shared FavoriteHelper by an earlier visit, so the first
        // load shows every favorite.
        resetSearch();
        // Uses the same id that onCreateOptionsMenu passes to OptionMenuHelper.populateMenu.
        setOptionsMenuId(257);

        addUpdateFooter();
    }

    @Override
    public void initManager() {
        favManager = FavoriteHelper.getInstance(this);
    }

    void resetSearch() {
        favManager.setAddress("");
    }

    void focusList() {
        if (listView != null) {
            listView.requestFocus();
        }
    }

    void refreshLastUpdate() {
        // findViewById returns null when an id is missing from the layout, hence the check before
        // setText.
        String timeDesc = buildLastUpdateText();
        if (lastUpdateText != null) {
            lastUpdateText.setText(timeDesc);
        }
    }

    /**
     * Picks the time in priority order: the server sync time, then the local update time, then the
     * modification time of favorites.db. For example, a sync time of 0 with a local time of 1700
     * gives 1700. If every source is 0, that 0 is still passed to formatDateTime.
     */
    String buildLastUpdateText() {
        long timeStamp = SyncTimeHelper.getSyncTime();
        long localUpdateTime = SyncTimeHelper.getLocalUpdateTime();
        if (timeStamp == 0) {
            timeStamp = localUpdateTime;
        }

        // never synced: fall back to the modification time of the local database file
        if (timeStamp == 0 && localUpdateTime == 0) {
            String dbPath = DataDirectoryHelper
                    .getUserDataFolderPath(UIInfoFav.this)
                    + "favorites.db";
            File db = new File(dbPath);
            if (db.exists()) {
                // lastModified is in milliseconds; dividing by 1000 puts it in the same seconds
                // unit as the two sync times.
                timeStamp = db.lastModified() / 1000;
            }
        }

        String dateString = FormatUtil.formatDateTime(timeStamp, true);
        return getString(R.string.sync_server_favorite_time, dateString);
    }

    @Override
    public String getPageName() {
        return getString(R.string.ga_page_view_favorite_list);
    }

    @Override
    public void bindViews() {
        super.bindViews();
        listContainer = (FrameLayout) findViewById(R.id.linearlayout_fav_list);
        emptyView = (LinearLayout) findViewById(R.id.linearlayout_fav_empty);
        searchEmptyView = (LinearLayout) findViewById(R.id.linearlayout_fav_search_empty);
        lastUpdateLayout = (LinearLayout) findViewById(R.id.linearlayout_bottom_lastUpdateTime);
        downloadButton = (Button) findViewById(R.id.btn_download_fav);
        downloadHint = (TextView) findViewById(R.id.donwloadFavHint);
        lastUpdateText = (TextView) findViewById(R.id.linearlayout_fav_bottom_lastUpdateTime);
    }

    @Override
    public void onResume() {

        super.onResume();
        DebugHelper.logDebug(TAG, "onReusm()");
        reloadFavorites();
        collectFavoriteKeys();
        refreshLastUpdate();
        focusList();

        DebugHelper.logDebug(TAG, "mActionAfterLogin:" + actionAfterLogin);
    }

    @Override
    public void restoreState(Bundle state) {
        // state is null on a fresh start; only a recreated instance carries the saved action code.
        final boolean destroyedInstance = state != null;
        if (destroyedInstance) {
            actionAfterLogin = state.getInt("backupOrUploadAfterLogin", -1);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu m) {
        if (optionsMenu == null) {
            optionsMenu = m;
        }

        OptionMenuHelper.populateMenu(m, 257);

        updateMenuState();
        return true;
    }

    /**
     * Returns early until both the menu and the list exist; whichever of them arrives second
     * triggers the update. Every item is enabled only for a non-empty list. When there are exactly
     * two items, the first gets the sort icon and the second the edit icon, in normal or disabled
     * form.
     */
    private void updateMenuState() {
        if (optionsMenu == null || favorites == null) {
            return;
        }

        final boolean hasSearchResult = favorites.size() > 0;
        for (int i = 0; i < optionsMenu.size(); i++) {
            final MenuItem item = optionsMenu.getItem(i);
            item.setEnabled(hasSearchResult);
        }

        if (optionsMenu.size() == 2) {
            if (hasSearchResult) {
                optionsMenu.getItem(0).setIcon(R.drawable.head_icon_sort);
                optionsMenu.getItem(1).setIcon(R.drawable.head_icon_edit);
            } else {
                optionsMenu.getItem(0).setIcon(R.drawable.head_icon_sort_disable);
                optionsMenu.getItem(1).setIcon(R.drawable.head_icon_edit_disable);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
        // edit
        case 257:
            openManager();
            break;

        // sorting
        case 259:
            // Captured before the dialog opens so that the third callback can restore it.
            final int curSortType = NaviSettings.getFavSortType(this);
            DialogUtils.showSortDialog(this, curSortType, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    // Choosing an option stores the new type at once; the list itself is only
                    // re-sorted when the second callback reloads it.
                    NaviSettings.setFavSortType(UIInfoFav.this, which);
                }
            }, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    // A reload re-sorts the list using whatever sort type is stored at that
                    // moment.
                    reloadFavorites();
                }
            }, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    // Puts back the type saved before the dialog opened, undoing any choice made
                    // while it was showing.
                    NaviSettings.setFavSortType(UIInfoFav.this, curSortType);
                }
            });
            break;
        }

        return true;
    }

    /**
     * A null or empty keyword loads every favorite; any other keyword loads only its matches. A
     * non-empty result is filled with details, sorted, converted to rows and bound to a fresh
     * adapter. An empty result shows the no-favorites state (131) or the no-match state (133),
     * depending on whether a keyword was set.
     */
    public void reloadFavorites() {

        final boolean noKeyword = (favManager.getAddress() == null || favManager.getAddress()
                .length() == 0);

        if (noKeyword) {
            favorites = FavoriteHelper.getInstance(this).getAllFavorites();
        } else {
            favorites = favManager.searchFavorites(favManager.getAddress());
        }

        logFavorites();
        // Runs before the emptiness check so that the menu is also disabled when the list turns
        // out empty.
        updateMenuState();

        if (hasItems(favorites)) {
            FavoriteHelper.fillFavoriteDetails(this, favorites);
            sortFavorites(NaviSettings.getFavSortType(this));

            if (filterMap == null) {
                displayItems = FavoriteHelper.toFavoriteItems(favorites);
            } else {
                displayItems = FavoriteHelper.toFavoriteItemsWithInfo(favorites, filterMap);
            }

            // Building a new adapter on each reload resets the scroll position, which is why
            // savedScrollPos is applied right after.
            adapter = new PoiAdapter(this, displayItems);
            listView.setAdapter(adapter);

            // Example: a saved value of 5 with 10 rows scrolls row 5 to the top. With 5 rows or
            // fewer, or a saved value of -1 or 0, the list stays at the top.
            if (savedScrollPos > 0 && displayItems != null
                    && displayItems.size() > savedScrollPos) {
                listView.setSelectionFromTop(savedScrollPos, 0);
            }
            showState(130);
        } else {
            if (noKeyword) {
                showState(131);
            } else {
                showState(133);
            }
        }
    }

    private void logFavorites() {
        // Only runs when verbose logging is on, writing each favorite's name with its rank field.
        if (DebugLog.verbose) {
            if (favorites != null) {
                for (FavoriteItem f : favorites) {
                    DebugLog.logDebug(DebugLog.verbose, "FavoriteHelper",
                            "name:" + f.name + ", raw id: " + f.rank);
                }
            }
        }
    }

    /**
     * Sorts favorites in place; any type other than 1 or 2 keeps the loaded order.
     * Collections.sort is stable, so items with equal keys keep their relative order.
     */
    private void sortFavorites(int sortType) {
        switch (sortType) {
        // by update time
        case 1:
            Collections.sort(favorites, updateTimeComparator);
            break;
        // by hit count
        case 2:
            Collections.sort(favorites, hitCountComparator);
            break;
        default:
            break;
        }
    }

    /**
     * Gathers the ubCode of each loaded favorite, in list order and including duplicates, and
     * passes them to requestPoiInfo. With no favorites, no request is made.
     */
    private void collectFavoriteKeys() {
        ArrayList<String> ubCodes = new ArrayList<>();
        if (favorites != null && favorites.size() > 0) {
            for (FavoriteItem f : favorites) {
                ubCodes.add(f.ubCode);
            }
            requestPoiInfo(ubCodes);
        }
    }

    /**
     * Records the first visible row for the next reload, adds one to the item's flag, saves it and
     * opens it. hitCountComparator orders by this flag, so under sort type 2 each open moves the
     * item up the list.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View v, int pos, long id) {
            hideKeyboard();
            // Positions past the last favorite belong to the footer row. For example, with 3
            // favorites the footer is position 3, which is greater than 2, so the method returns.
            if (favorites == null || pos > favorites.size() - 1) {
                DebugLog.logDebug(DEBUG, TAG, "click foot view");
                return;
            }

            savedScrollPos = listView.getFirstVisiblePosition();

            FavoriteItem itmN3Item = favorites.get(pos);
            if (itmN3Item != null) {
                itmN3Item.flag++;
                if (DebugHelper.isDebugMode()) {
                    Log.i(TAG, "favItem:" + itmN3Item.flag);
                }
                FavoriteHelper.getInstance(UIInfoFav.this).updateFavorite(itmN3Item);
                openFavItem(itmN3Item);
            }
        }
    };

    @Override
    public void setListeners() {
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
                hideKeyboard();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {

            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                // The keyword is stored first because reloadFavorites reads it from favManager,
                // not from the view.
                favManager.setAddress(editable.toString());
                KEditText.updateClearIcon(UIInfoFav.this, searchEditText);
                reloadFavorites();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        searchEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleTouch(event);
            }
        });

    }

    /**
     * A touch on the clear icon empties the text and reloads the list; in every case the box then
     * gets focus and the keyboard. Returning false leaves the touch unconsumed, so the EditText
     * still handles it itself.
     */
    boolean handleTouch(MotionEvent event) {

        if (KEditText.isClearIconTouched(searchEditText, event)) {
            clearSearchText();
            reloadFavorites();
        }

        showSoftKeyboard(searchEditText);
        return false;
    }

    void clearSearchText() {
        Editable text = searchEditText.getEditableText();
        text.clear();
    }

    /*************************************************************************/
    public void onBtnDownloadFav(View view) {

        // Users with neither a member account nor a Facebook id go to the login screen; anyone
        // with either one continues through startLoginOrSync.
        LocalkingMemberInfo localkingMem = UserProfile.getLocalkingMember(this);
        MemberInfo facebookMember = UserProfile.getFacebookMember(this);
        if (!AppUtils.isValidString(localkingMem.getAccount())
                && !AppUtils.isValidString(facebookMember.getIdText())) {
            startActivity(buildLoginIntent());
        } else {
            startLoginOrSync();
        }
    }

    /**
     * 未登入時跳轉至UILoginMain，帶入下載收藏資訊
     */
    private Intent buildLoginIntent() {
        return UILoginMain.createLoginIntent(UIInfoFav.this, 7);
    }

    private void startLoginOrSync() {
        if (MemberHelper.isMember(this)) {
            // 檢查會員時間
            // - 過期則重新下載會員收藏資料
            // - 未過期則直接下載會員收藏資料
            if (MemberHelper.isMemberDataExpired(this)) {
                syncFavorites(this, 1);
            } else {
                downloadFavorites(this);
            }

        } else {
            // Action 1 is stored by openLoginWithAction under the same backupOrUploadAfterLogin
            // key that restoreState reads.
            openLoginWithAction(1);
        }
    }

    void openLoginWithAction(int actionAfterLogin) {
        Intent intent = new Intent(this, UILoginMain.class);
        // FLAG_ACTIVITY_CLEAR_TOP reuses a UILoginMain already in the back stack, closing the
        // activities above it, instead of stacking another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backupOrUploadAfterLogin", actionAfterLogin);
        startActivity(intent);
    }

    /*************************************************************************/
    public void hideKeyboard() {
        // A focused view is needed for its window token; with nothing focused, there is nothing to
        // hide.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void showSoftKeyboard(View v) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested first because showSoftInput works on the focused view.
        v.requestFocus();
        inputMethodManager.showSoftInput(v, 0);
    }

    /**
     * Point types 5, 6, 9, 10 and 13, and favorites with an empty ubCode, open the simple info
     * screen straight away. Other favorites are looked up by ubCode, and the first hit opens
     * UIInfoPOIInfo with the favorite's name. With no hit, the simple screen opens only when both
     * lat and lon are non-zero.
     */
    private void openFavItem(FavoriteItem f) {

        if (f.pointType == 5 || f.pointType == 6
                || f.pointType == 13 || f.pointType == 10
                || f.pointType == 9 || f.ubCode.length() == 0) {
            openSimpleInfo(f);
            return;
        }

        ArrayList<NDB_RESULT> results = PoiSearch.searchByName(f.ubCode);
        if (results != null && results.size() > 0) {
            Intent intent = BasePoiInfoActivity.IntentFactory.createFavoriteIntent(this,
                    UIInfoPOIInfo.class, results.get(0), f.name);

            startActivity(intent);

        } else {
            if (f.lat != 0 && f.lon != 0) {
                openSimpleInfo(f);
            }
        }
    }

    /**
     * The listener overrides no methods, so SyncListener's own behavior applies to every callback
     * from syncExtraData.
     */
    FavoriteRealTimeManager.SyncListener resultListener = new FavoriteRealTimeManager.SyncListener() {
    };

    void requestPoiInfo(ArrayList<String> arUbcode) {

        // When offline, only a short toast is shown and the request is skipped, so the toast
        // reappears on each resume while favorites are listed.
        if (!AppUtils.checkNetwork(this)) {
            Toast.makeText(this, R.string.not_connect_internet, Toast.LENGTH_SHORT).show();
            return;
        }

        FavoriteRealTimeManager.getInstance().syncExtraData(this, arUbcode, resultListener);
    }

    private void openSimpleInfo(FavoriteItem f) {
        Intent intent = new Intent(this, UIInfoFavSimpleInfo.class);
        // The whole favorite goes into the extra under the key FavItmeN3, which requires
        // FavoriteItem to be Serializable or Parcelable for this putExtra call.
        intent.putExtra("FavItmeN3", f);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void openManager() {
        // When this screen returns, onResume reloads the list.
        startActivity(new Intent(this, UIInfoFavManager.class));
    }

    /*************** Sync favorites *************************************************/
    public void syncFavorites(final Context context, final int mode) {
        new AsyncTask<Void, Void, ErrorResult>() {
            ProgressDialog progressDialog = null;

            protected void onPreExecute() {
                int stringResId = (mode == 1) ? R.string.download_favorite
                        : R.string.upload_favorite;
                progressDialog = AppUtils.createCancellableProgressDialog(context, stringResId, -1,
                        this);
                progressDialog.show();
            }

            protected ErrorResult doInBackground(Void... voids) {
                LocalkingMemberInfo member = UserProfile.getLocalkingMember(UIInfoFav.this);
                MemberInfo facebookMember = UserProfile.getFacebookMember(UIInfoFav.this);

                if (AppUtils.isValidString(member.getAccount())) {
                    return PassApi.getPassByAccountAndDid(context, member.getAccount(), member.getPassword());
                } else {
                    return PassApi.getPassByMemberAccount(context,
                            facebookMember.getIdText());
                }
            }

            protected void onPostExecute(final ErrorResult errorResult) {

                // The dialog is dismissed before the result is handled, so it closes on failure as
                // well as on success.
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                // A null result means the call produced nothing. The mode picks the download or
                // the upload error message.
                if (errorResult == null) {
                    AppUtils.showToastResource(UIInfoFav.this,
                            (mode == 1) ? R.string.error_download_favorite : R.string.upload_fav_error);
                    return;
                }

                int statusCode = errorResult.getStatusCode();

                // status==1為正確
                if (statusCode != 1) {

                    errorResult.getErrorMessage();
                    // Any status other than 1 shows the account/password warning, whatever the
                    // server returned as its message.
                    String msg = getString(R.string.warning_account_not_match_pw);
                    AppUtils.showToast(UIInfoFav.this, msg);
                } else {
                    // login success
                    String getPass = errorResult.getErrorCode();
                    // The pass arrives in the result's getErrorCode field and is saved together
                    // with the current time as the user info update time.
                    UserProfile.setGetPass(UIInfoFav.this, getPass);
                    UserProfile.setUserInfoLastUpdated(UIInfoFav.this,
                            AppUtils.currentTimeString());

                    if (mode == 1) {
                        downloadFavorites(UIInfoFav.this);
                    } else {
                        uploadFavorites(UIInfoFav.this);
                    }
                }
            }
        }.execute();
    }

    /**
     * Requests the backup with an empty item array and mode 1, then handles the reply on the UI
     * thread. A failure status shows an error toast. An empty backup shows a notice, an empty
     * local store imports at once, and otherwise the user must confirm before the import.
     */
    public void downloadFavorites(final Context context) {

        new AsyncTask<Void, Void, DownloadFavoriteResult>() {

            ProgressDialog progressDialog = null;

            protected void onPreExecute() {
                progressDialog = AppUtils.createCancellableProgressDialog(context,
                        R.string.download_favorite, R.string.ui_dialog_body_msg_wait, this);

                progressDialog.show();
            }

            protected DownloadFavoriteResult doInBackground(Void... voids) {

                String[] items = {};
                FavoriteRequest request = new FavoriteRequest("", 1, items);
                return AccountApi.downloadFavorites(UIInfoFav.this, request);
            }

            protected void onPostExecute(final DownloadFavoriteResult result) {

                // The status is the reply's output code. Only 1 means success.
                int statusCode = result.getStatusCode();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // status==1為正確
                if (statusCode != 1) {
                    String msg = getString(R.string.error_download_favorite);
                    AppUtils.showToast(UIInfoFav.this, msg);
                } else {
                    // download success
                    applyFavorites(result.getFavorites());
                }
            }

            void applyFavorites(final JSONArray favorites) {

                // A zero-length array is treated as having no backup on the server.
                if (favorites.length() == 0) {

                    String title = getString(R.string.no_backup_favorite_data_title);
                    String msg = getString(R.string.no_backup_favorite_data_msg);
                    AppUtils.showMessageWithTitle(UIInfoFav.this, title, msg);

                } else {

                    // Only a non-empty local store needs confirmation, since with no local
                    // favorites the import runs directly.
                    int localFavoriteCount = FavoriteHelper.getInstance(context)
                            .getFavoriteCount();
                    if (localFavoriteCount == 0) {
                        saveFavorites(favorites);
                    } else {
                        confirmDownload(favorites);
                    }
                }
            }

            // Puts the first entry's UploadTime into the confirmation message. If reading it
            // fails, the initial value stays and the dialog still appears. Only the confirm button
            // imports; cancel just closes the dialog.
            void confirmDownload(final JSONArray favorites) {

                String uploadTime = "";
                try {
                    uploadTime = favorites.getJSONObject(0).getString("UploadTime");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(UIInfoFav.this);
                builder.setTitle(getResources().getString(R.string.dilog_item_download_fav));
                // Html.fromHtml lets the string resource carry markup around the inserted time.
                builder.setMessage(Html.fromHtml(getResources().getString(
                        R.string.download_confirm_msg, uploadTime)));

                builder.setPositiveButton(getResources().getString(R.string.dilog_btn_confirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                saveFavorites(favorites);
                            }
                        });

                builder.setNegativeButton(getResources().getString(R.string.dilog_btn_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                builder.show();
            }

            // Imports the JSON with false, then reloads the list and requests extra data for the
            // new ubCodes, the same two steps onResume performs.
            void saveFavorites(final JSONArray favorites) {
                FavoriteHelper.getInstance(UIInfoFav.this).importFavorites(favorites, false);
                reloadFavorites();
                collectFavoriteKeys();
            }

        }.execute();
    }

    /**
     * Sends the local sync data as the only item, with mode 0. When getSyncData returns the
     * NO_SD_PERMISSION marker, nothing is sent. A locally built result is returned instead, and
     * onPostExecute reads its status like a server reply.
     */
    public void uploadFavorites(final Context context) {

        new AsyncTask<Void, Void, DownloadFavoriteResult>() {

            Dialog dialog = null;

            protected void onPreExecute() {
                dialog = AppUtils.createCancellableProgressDialog(context, R.string.upload_favorite,
                        R.string.ui_dialog_body_msg_wait, this);
                dialog.show();
            }

            protected DownloadFavoriteResult doInBackground(Void... voids) {

                String sdDataArry = FavoriteHelper.getInstance(context).getSyncData(false);

                String[] items = { sdDataArry };
                FavoriteRequest request = new FavoriteRequest("", 0, items);

                /**
                 * If sdcard path permission denied, do not send file to the server.
                 */
                if (!sdDataArry.equals("NO_SD_PERMISSION")) {
                    return AccountApi.uploadFavorites(UIInfoFav.this, request);
                } else {
                    // SD card permission denied.
                    return new DownloadFavoriteResult("");
                }
            }

            protected void onPostExecute(final DownloadFavoriteResult downloadFavoriteResult) {

                int statusCode = downloadFavoriteResult.getStatusCode();
                if (dialog.isShowing())
                    dialog.dismiss();

                // status==1為正確
                if (statusCode != 1) {
                    String msg = getString(R.string.upload_fav_error);
                    AppUtils.showToast(UIInfoFav.this, msg);
                } else {
                    // upload success
                    String msg = getString(R.string.upload_fav_success);
                    AppUtils.showToast(UIInfoFav.this, msg);
                }
            }

        }.execute();
    }

    /**************************************************************************/
    public void showState(int state) {

        boolean showEmptyView = false;
        boolean showListView = false;
        boolean showSearchEmpty = false;

        switch (state) {
        // no favorites at all
        case 131:
            showLoadPromptIfNeeded();
            showEmptyView = true;
            break;

        // no favorites match the keyword
        case 133:
            showSearchEmpty = true;
            break;

        // favorites list
        case 130:
            showListView = true;
            break;
        }

        searchEmptyView.setVisibility(showSearchEmpty ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(showEmptyView ? View.VISIBLE : View.GONE);
        listContainer.setVisibility(showListView ? View.VISIBLE : View.GONE);

        updateDownloadViews();
    }

    void updateDownloadViews() {
        // Members see the last-update row in place of the download hint and button; non-members
        // see the opposite.
        if (MemberHelper.isMember(this)) {
            downloadHint.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
            lastUpdateLayout.setVisibility(View.VISIBLE);
        } else {
            downloadHint.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.VISIBLE);
            lastUpdateLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The prompt needs a favorite directory to be found and the static flag to still be false. The
     * flag is set right after showing, so declining does not bring the prompt back.
     */
    public void showLoadPromptIfNeeded() {
        boolean foundFavoritePath = DataDirectory.findFavoriteDirectory(this);
        if (foundFavoritePath) {
            if (!loadPromptShown) {
                showLoadDialog();
                loadPromptShown = true;
            }
        }
    }

    /**
     * Confirming starts FavoriteHelper.syncFromServer. When it finishes, the list reloads and
     * local favorites are uploaded through MemberHelper with false. Declining does nothing.
     * setCancelable(false) stops back from closing the dialog, so the user must choose.
     */
    public void showLoadDialog() {

        OnFinishListener onSyncFinished = new OnFinishListener() {

            @Override
            public void onFinished() {
                reloadFavorites();
                SyncTimeHelper.hasPendingSync();
                MemberHelper.uploadLocalFavData(UIInfoFav.this, false);
            }
        };

        DialogInterface.OnClickListener onYesClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FavoriteHelper.syncFromServer(UIInfoFav.this, onSyncFinished);
            }
        };

        DialogInterface.OnClickListener onNoClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };

        // show the dialog only if it has not yet been created
        if (loadDialog == null) {
            String parent = DataDirectory.getFavoriteDirectory(this);
            String title = getString(R.string.load_n3_favorite_data_title);
            String msg = getString(R.string.load_n3_favorite_data_msg, parent);

            loadDialog = new ConfirmDialog(this, msg, onYesClick, onNoClick);
            loadDialog.setTitle(title);
            loadDialog.setCancelable(false);

            loadDialog.show();
        }

    }

    /**
     * Runs once, from onCreate, so membership at creation time decides whether the footer exists.
     * The footer sits after the last favorite, which is why the click listener ignores positions
     * past the list.
     */
    public void addUpdateFooter() {
        if (MemberHelper.isMember(this) && listView != null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.fav_listview_footer_update_time, null, false);

            listView.addFooterView(view);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The activity is not recreated when this callback is delivered, so the last-update text
        // is rebuilt here.
        super.onConfigurationChanged(newConfig);
        refreshLastUpdate();
    }

    @Override
    public int getLayoutId() {
        return R.layout.info_fav;
    }

    /***************** Comparator ***********************************************************/

    Comparator<FavoriteItem> hitCountComparator = new Comparator<FavoriteItem>() {

        public int compare(FavoriteItem o1, FavoriteItem o2) {
            return compareHitCount(o1, o2);
        }

        // Orders by flag, highest first. For flags 7 and 3 it returns -1, so the item with 7 sorts
        // ahead; equal flags return 0.
        public int compareHitCount(FavoriteItem o1, FavoriteItem o2) {
            if (o1.flag == o2.flag) {
                return 0;
            }

            if (o1.flag > o2.flag) {
                return -1;
            } else {
                return 1;
            }
        }

    };

    /**
     * Orders by score, lowest first, the opposite direction to hitCountComparator. For scores 3
     * and 7 the comparison returns -1, so the item with 3 sorts ahead.
     */
    Comparator<FavoriteItem> updateTimeComparator = new Comparator<FavoriteItem>() {

        public int compare(FavoriteItem o1, FavoriteItem o2) {
            return compareUpdateTime(o1, o2);
        }

        public int compareUpdateTime(FavoriteItem o1, FavoriteItem o2) {

            if (o1.score == o2.score) {
                return 0;
            }

            if (o1.score > o2.score) {
                return 1;
            } else {
                return -1;
            }
        }

    };
}
