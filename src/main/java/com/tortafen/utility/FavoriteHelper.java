package com.tortafen.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tortafen.database.FavoriteDbAdapter;
import com.tortafen.json.WebAgent;
import com.tortafen.model.CouponResult2;
import com.tortafen.model.FavoriteItem;
import com.tortafen.model.FavoriteTag;
import com.tortafen.model.FavoritesSyncResult;
import com.tortafen.model.GeoPoint;
import com.tortafen.model.OnFinishListener;
import com.tortafen.model.PoiSearchResult;
import com.tortafen.model.SearchResultItem;
import com.tortafen.naviking.std.R;
import com.tortafen.request.SyncRequest;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.function.LongSupplier;

/**
 * The favourites: the list kept in FavoriteDbAdapter with its tags, the name prompts, and the sync
 * with the member service (NaviKingFavoritesSync). An instance also holds the place the current
 * screen shows: its name, its address (tag) and the search keyword (address).
 * <p>
 * Point types of a favourite: 4 a place with a POI code, 5 an address, 6 a position, 13 a place
 * without a POI code.
 */
public class FavoriteHelper {

    public static final int TYPE_POI = 4;
    public static final int TYPE_ADDRESS = 5;
    public static final int TYPE_POSITION = 6;
    public static final int TYPE_PLACE = 13;

    private static FavoriteHelper instance;
    private static FavoriteDbAdapter database;
    private static Context appContext;
    private static volatile boolean syncRunning;

    public static final SyncTimeHelper syncTimeHelper = new SyncTimeHelper();

    private String name = "";
    private String address = "";
    private String tag = "";

    private FavoriteHelper() {
    }

    public static synchronized FavoriteHelper getInstance(Context context) {
        if (instance == null) {
            appContext = context.getApplicationContext();
            database = FavoriteDbAdapter.getInstance(appContext);
            instance = new FavoriteHelper();
        }
        return instance;
    }

    public static FavoriteDbAdapter getDatabase() {
        return database;
    }

    // region The place of the current screen

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public void setDisplayName(String name) {
        setName(name);
    }

    /** Picks a search result as the current place. */
    public void select(String name) {
        setName(name);
    }

    /** The search keyword of the favourite lists. */
    public String getAddress() {
        return address;
    }

    public void setAddress(String keyword) {
        address = keyword == null ? "" : keyword;
    }

    /** The address of the current place. */
    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag == null ? "" : tag;
    }

    public void updateFavButton(Button button, boolean stored) {
        button.setText(stored ? R.string.btn_cancel_fav : R.string.btn_add_fav);
    }

    // endregion

    // region Reading

    public ArrayList<FavoriteItem> getAllFavorites() {
        return database.getAllFavorites();
    }

    /** Favourites whose name contains keyword. */
    public ArrayList<FavoriteItem> searchFavorites(String keyword) {
        database.open();
        try {
            return database.searchByName(keyword);
        } finally {
            database.close();
        }
    }

    public FavoriteItem getFavorite(long id) {
        database.open();
        try {
            return database.getFavoriteItemById(id);
        } finally {
            database.close();
        }
    }

    public ArrayList<FavoriteItem> getFavoritesByIds(ArrayList<String> ids) {
        ArrayList<FavoriteItem> result = new ArrayList<>();
        database.open();
        try {
            for (String id : ids) {
                try {
                    FavoriteItem item = database.getFavoriteItemById(Long.parseLong(id.trim()));
                    if (item != null) {
                        result.add(item);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            database.close();
        }
        return result;
    }

    public boolean isFavoriteStored(long id) {
        database.open();
        try {
            return id > 0 && database.existsById(id);
        } finally {
            database.close();
        }
    }

    public boolean isFavorite(long id) {
        return isFavoriteStored(id);
    }

    public int getFavoriteCount() {
        database.open();
        try {
            return database.countItems();
        } finally {
            database.close();
        }
    }

    public boolean isFavoriteLimitReached() {
        return getFavoriteCount() >= database.getMaxItemCount();
    }

    /** The table as JSON for the member service: every row, or only those edited since the last sync. */
    public String getSyncData(boolean changedOnly) {
        database.open();
        try {
            return database.exportFavJson(changedOnly);
        } finally {
            database.close();
        }
    }

    // endregion

    // region Adding and changing

    /** Stores the item and returns its row id (-1 on failure). */
    public long saveFavorite(FavoriteItem item) {
        database.open();
        try {
            long id = database.insertFavorite(item);
            if (id > 0) {
                item.rank = (int) id;
                syncTimeHelper.updateLocalUpdateTime();
            }
            return id > 0 ? id : -1;
        } finally {
            database.close();
        }
    }

    public long addFavoriteItem(FavoriteItem item) {
        return saveFavorite(item);
    }

    public long addFavoriteWithInfo(PoiSearchResult place, String favoriteName) {
        database.open();
        try {
            return database.insertPoiWithName(place, favoriteName);
        } finally {
            database.close();
        }
    }

    // The addFavoriteBy.../AtPoint and addFavorite(name, address, point) calls are the lookups the
    // pages read a stored favourite back with: the row id, or -1 (false) when none is stored.

    /** The favourite with this POI code. */
    public long addFavoriteById(String ubCode) {
        return find(() -> database.findIdByBufferString(ubCode));
    }

    /** The address favourite (type 5) with this name and address. */
    public long addFavoriteByName(String favoriteName, String placeAddress) {
        return find(() -> database.findIdByNameAndLocation(favoriteName, placeAddress));
    }

    /** A favourite, other than an address, at this address. */
    public long addFavoriteByRaw(String favoriteName, String placeAddress) {
        return find(() -> database.findIdByLocation(favoriteName, placeAddress));
    }

    /** A favourite without POI code at these coordinates (to five decimals). */
    public long addFavoriteAtPoint(String favoriteName, double lon, double lat) {
        return find(() -> database.findIdByCoordinates(favoriteName, lon, lat));
    }

    /** Whether the place is stored: by its point when it has one, else by its address. */
    public boolean addFavorite(String favoriteName, String placeAddress, GeoPoint point) {
        return (point != null ? addFavoriteAtPoint(favoriteName, point.getLon(), point.getLat())
                : addFavoriteByRaw(favoriteName, placeAddress)) > 0;
    }

    private long find(LongSupplier lookup) {
        database.open();
        try {
            return lookup.getAsLong();
        } finally {
            database.close();
        }
    }

    /**
     * Adds the current place under favoriteName; type is the page's data kind as
     * getFavoriteTypeWithPoi gives it, stored as point type 4, the icon's type, 6, 9 or else 13.
     * A searched place (kind 1 or 2) is stored from its search result. Returns the row id or -1.
     */
    public long addFavoriteOfType(Context context, String favoriteName, Object coupon, GeoPoint point, Object detail,
                                  int type, Bitmap icon, String placeName, boolean fromGpsPhoto) {
        int pointType = type == 1 ? TYPE_POI : type == 2 ? getBitmapIconCode(context, icon)
                : type == 4 ? TYPE_POSITION : type == 5 ? 9 : TYPE_PLACE;
        FavoriteItem item = (type == 1 || type == 2) && detail instanceof PoiSearchResult
                ? new FavoriteItem((PoiSearchResult) detail) : new FavoriteItem(favoriteName, point, tag, pointType);
        item.name = favoriteName;
        item.pointType = pointType;
        if (point == null && !(detail instanceof PoiSearchResult)) {
            item.address = tag;
        }
        item.placeName = placeName == null ? "" : placeName;
        return saveFavorite(item);
    }

    public void updateFavorite(FavoriteItem item) {
        updateFavoriteItem(item.rank, item);
    }

    public boolean updateFavoriteItem(long rawId, FavoriteItem item) {
        database.open();
        try {
            boolean updated = database.updateFromItem(rawId, item);
            if (updated) {
                syncTimeHelper.updateLocalUpdateTime();
            }
            return updated;
        } finally {
            database.close();
        }
    }

    /** Replaces the whole list with the favourites of a backup or the server. */
    public void importFavorites(JSONArray favorites, boolean fromSync) {
        database.open();
        try {
            database.recoveryFavDb(favorites, fromSync);
        } finally {
            database.close();
        }
    }

    // endregion

    // region Deleting

    /**
     * Deletes the favourite here; MemberHelper.syncSingleFavDelete then deletes it (its UUID,
     * extraData) on the server.
     */
    public static boolean deleteFavorite(FavoriteItem item) {
        database.open();
        try {
            boolean deleted = database.deleteById(item.rank);
            if (deleted) {
                syncTimeHelper.updateLocalUpdateTime();
            }
            return deleted;
        } finally {
            database.close();
        }
    }

    public void deleteFavorites(ArrayList<FavoriteItem> items) {
        for (FavoriteItem item : new ArrayList<>(items)) {
            deleteFavorite(item);
        }
    }

    public void clearAll() {
        database.open();
        try {
            database.clearAll();
            database.removeAllTagEntries();
        } finally {
            database.close();
        }
    }

    /** Forgets the last sync, so the next one sends the whole list. */
    public void resetFavorites() {
        ensureSyncTime(0);
    }

    // endregion

    // region Tags

    public ArrayList<FavoriteTag> getTags(boolean includeEmpty) {
        database.open();
        try {
            ArrayList<FavoriteTag> tags = database.getAllTags();
            if (!includeEmpty) {
                ArrayList<FavoriteTag> used = new ArrayList<>();
                for (FavoriteTag t : tags) {
                    if (t.tagList != null && !t.tagList.isEmpty()) {
                        used.add(t);
                    }
                }
                return used;
            }
            return tags;
        } finally {
            database.close();
        }
    }

    public FavoriteTag getTagById(long id) {
        database.open();
        try {
            return database.getFavTagDataByRawId(id);
        } finally {
            database.close();
        }
    }

    public boolean hasTag(String tagName) {
        database.open();
        try {
            return database.isTagExist(tagName);
        } finally {
            database.close();
        }
    }

    /** Creates a tag holding the favourites with these row ids; returns its row id. */
    public long addTagWithIds(String tagName, ArrayList<String> favoriteIds) {
        database.open();
        try {
            long id = database.insertNewTag(tagName, join(favoriteIds));
            database.addTagNameToFavDataByRawId(tagName, favoriteIds);
            return id;
        } finally {
            database.close();
        }
    }

    public boolean deleteTag(long tagId) {
        database.open();
        try {
            return database.removeTagById(tagId);
        } finally {
            database.close();
        }
    }

    public boolean updateTagName(long tagId, String tagName) {
        database.open();
        try {
            return database.updateTagNameById(tagId, tagName);
        } finally {
            database.close();
        }
    }

    /** Sets the comma-joined favourite row ids of a tag. */
    public boolean setTagFavoriteIds(long tagId, String favoriteIds) {
        database.open();
        try {
            return database.updateFavRawIdListOfTag(tagId, favoriteIds);
        } finally {
            database.close();
        }
    }

    /** Sets the comma-joined tag names of a favourite. */
    public boolean updateFavoriteTagIds(long favoriteId, String tags) {
        database.open();
        try {
            return database.updateFavDataTags(favoriteId, tags);
        } finally {
            database.close();
        }
    }

    /** Makes the tag named tagName hold exactly these favourites (creating it if needed). */
    public boolean replaceTagFavorites(String tagName, ArrayList<String> favoriteIds) {
        for (FavoriteTag t : getTags(true)) {
            if (t.name.equals(tagName)) {
                return setTagFavoriteIds(t.id, join(favoriteIds));
            }
        }
        return addTagWithIds(tagName, favoriteIds) > 0;
    }

    public boolean updateTagFavorites(String tagName, ArrayList<String> favoriteIds) {
        return replaceTagFavorites(tagName, favoriteIds);
    }

    public void removeUnusedTags() {
        database.open();
        try {
            for (FavoriteTag t : database.getAllTags()) {
                if (t.tagList == null || t.tagList.isEmpty()) {
                    database.removeTagById(t.id);
                }
            }
        } finally {
            database.close();
        }
    }

    public static void removeEmptyTags() {
        if (instance != null) {
            instance.removeUnusedTags();
        }
    }

    static String join(ArrayList<String> ids) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(id);
        }
        return sb.toString();
    }

    // endregion

    // region List rows

    /** Sets each favourite's distance (score, metres) and direction (valueC, degrees) from here. */
    public static void fillFavoriteDetails(Context context, ArrayList<FavoriteItem> favorites) {
        Location here = LocationService.getLastKnownLocation(context);
        for (int i = 0; i < favorites.size(); i++) {
            FavoriteItem f = favorites.get(i);
            f.valueA = f.iconType;
            f.valueB = 0;
            if (here != null && (f.lat != 0 || f.lon != 0)) {
                float[] result = new float[2];
                Location.distanceBetween(here.getLatitude(), here.getLongitude(), f.lat, f.lon, result);
                f.score = result[0];
                f.valueC = (int) ((result[1] + 360) % 360);
            }
        }
    }

    /** Sort 1 newest first, 2 most used first; anything else keeps the stored order. */
    public static void sortFavorites(ArrayList<FavoriteItem> favorites, int sortType) {
        if (sortType == 1) {
            Collections.sort(favorites, new Comparator<FavoriteItem>() {
                public int compare(FavoriteItem a, FavoriteItem b) {
                    return Long.compare(b.timestamp, a.timestamp);
                }
            });
        } else if (sortType == 2) {
            Collections.sort(favorites, new Comparator<FavoriteItem>() {
                public int compare(FavoriteItem a, FavoriteItem b) {
                    return Integer.compare(b.flag, a.flag);
                }
            });
        }
    }

    public static ArrayList<SearchResultItem> toFavoriteItems(ArrayList<FavoriteItem> favorites) {
        ArrayList<SearchResultItem> items = new ArrayList<>();
        for (FavoriteItem f : favorites) {
            SearchResultItem item = new SearchResultItem(f);
            item.setPayload(f);
            item.setIconResource(getFavoriteIcon(f.pointType));
            item.markFavorite();
            items.add(item);
        }
        return items;
    }

    /** Rows without distance and direction, for the edit list. */
    public static ArrayList<SearchResultItem> toFavoriteItemsSimple(ArrayList<FavoriteItem> favorites) {
        ArrayList<SearchResultItem> items = new ArrayList<>();
        for (FavoriteItem f : favorites) {
            SearchResultItem item = new SearchResultItem(f.name, f.address, "", "", -1);
            item.setPayload(f);
            item.markResolved();
            items.add(item);
        }
        return items;
    }

    /** Rows with the rating and review count of each place that has coupon information (by POI code). */
    public static ArrayList<SearchResultItem> toFavoriteItemsWithInfo(ArrayList<FavoriteItem> favorites,
                                                                      HashMap<String, CouponResult2.CouponInfo> infos) {
        ArrayList<SearchResultItem> items = toFavoriteItems(favorites);
        for (SearchResultItem item : items) {
            FavoriteItem f = (FavoriteItem) item.getPayload();
            CouponResult2.CouponInfo info = infos.get(f.ubCode);
            if (info != null) {
                item.setMemo(info.getRankValue() + "," + info.getReviewCount());
            }
        }
        return items;
    }

    public static ArrayList<SearchResultItem> toTagItems(Context context, ArrayList<FavoriteTag> tags) {
        ArrayList<SearchResultItem> items = new ArrayList<>();
        for (FavoriteTag t : tags) {
            SearchResultItem item = new SearchResultItem(t.name, t.getSummaryText(context), "", "", -1);
            item.setPayload(t);
            item.markResolved();
            items.add(item);
        }
        return items;
    }

    public static int getFavoriteIcon(int pointType) {
        switch (pointType) {
            case TYPE_ADDRESS:
                return R.drawable.icon_search_address;
            case TYPE_POSITION:
                return R.drawable.icon_search_axis;
            default:
                return R.drawable.icon_fav;
        }
    }

    /** The point type shown by an icon: the address or position icon, else a place. */
    public int getBitmapIconCode(Context context, Bitmap icon) {
        if (icon != null) {
            if (icon.sameAs(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_search_address))) {
                return TYPE_ADDRESS;
            }
            if (icon.sameAs(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_search_axis))) {
                return TYPE_POSITION;
            }
        }
        return TYPE_POI;
    }

    // endregion

    // region Point type of the place a screen shows

    /**
     * The kind of data a page shows, in the order of the page's flags: 1 a searched POI, 2 another
     * search result (address, road), 3 a named position, 5 a place of the web POI service, 4 a
     * WGS84 point or coupon; 0 none.
     */
    public int getFavoriteTypeWithPoi(boolean isSearchedPlace, boolean isPosition, boolean isPoi, boolean isWgs84,
                                      Object detail, Object searchResult, GeoPoint point, Object poiHelper) {
        if (isSearchedPlace) {
            PoiSearchResult place = (PoiSearchResult) detail;
            return place != null && place.result != null && place.result.db_type == 7 ? 1 : 2;
        }
        return isPosition ? 3 : isPoi ? 5 : isWgs84 ? 4 : 0;
    }

    public int getFavoriteTypeByResult(boolean isSearchedPlace, boolean isPosition, boolean isPoi, Object detail,
                                       Object searchResult, GeoPoint point, String placeName) {
        return getFavoriteTypeWithPoi(isSearchedPlace, isPosition, isPoi, point != null, detail, searchResult, point, null);
    }

    public int getFavoriteType(boolean isSearchedPlace, boolean isPosition, boolean isPoi, Object detail, GeoPoint point) {
        return getFavoriteTypeWithPoi(isSearchedPlace, isPosition, isPoi, point != null, detail, null, point, null);
    }

    // endregion

    // region Name prompts

    /** Asks for a favourite's name, starting from name; an empty name is refused. */
    public static void showNameDialog(Context context, String name, final Callback callback) {
        showPrompt(context, R.string.info_edit_fav_name, name, callback);
    }

    public static void showFavoriteNameDialog(Context context, String name, Callback callback) {
        showNameDialog(context, name, callback);
    }

    public static void resolveFavoriteName(Context context, String name, Callback callback) {
        showNameDialog(context, name, callback);
    }

    public static void lookupAddressAsync(Context context, String name, Callback callback) {
        showNameDialog(context, name, callback);
    }

    public static void syncRemoteFavorite(Context context, String name, Callback callback) {
        showNameDialog(context, name, callback);
    }

    public static void addFavoriteWithCallback(Context context, String name, Callback callback) {
        showNameDialog(context, name, callback);
    }

    public static void addFavorite(Context context, String name, Callback callback) {
        showNameDialog(context, name, callback);
    }

    public static void askFavoriteName(Context context, String name, FavoriteNameCallback callback) {
        showNameDialog(context, name, callback);
    }

    /** Asks for a new name, such as a tag's, under the given title. */
    public static void showInputDialog(Context context, int titleRes, Callback callback) {
        showPrompt(context, titleRes, "", callback);
    }

    public static void showNameInputDialog(Context context, int titleRes, Callback callback) {
        showInputDialog(context, titleRes, callback);
    }

    static void showPrompt(final Context context, int titleRes, String text, final Callback callback) {
        final EditText input = new EditText(context);
        input.setSingleLine(true);
        input.setText(text);
        new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setView(input)
                .setPositiveButton(R.string.dilog_btn_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String value = input.getText().toString().trim();
                        if (value.isEmpty()) {
                            Toast.makeText(context, R.string.not_allow_input_empty_fav_name, Toast.LENGTH_SHORT).show();
                            callback.onCancel();
                        } else {
                            callback.onResult(value);
                        }
                    }
                })
                .setNegativeButton(R.string.dilog_btn_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                })
                .show();
    }

    /** A favourite saved before the map screen came up, still waiting for its name. */
    public static boolean hasPendingFavorite() {
        return false;
    }

    // endregion

    // region Sync with the member service

    /** Favourites are synced for members. */
    public static boolean isSyncing() {
        return appContext != null && MemberHelper.isMember(appContext);
    }

    public static boolean isSyncRunning() {
        return syncRunning;
    }

    /** UUIDs of favourites deleted here and not yet on the server. */
    public static JSONArray loadFavoriteIds(Context context) {
        try {
            return new JSONArray(NaviSettings.UserProfile.getCacheDeleteFavJsonArray(context));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /** Sets the time of the last sync (server seconds); -1 or 0 make the next sync a full one. */
    public static void ensureSyncTime(long serverTime) {
        database.open();
        try {
            database.updateSyncServerTime(serverTime);
        } finally {
            database.close();
        }
    }

    /**
     * Sends the local changes and deletes and applies the server's. requireAll asks for the
     * whole list, merge merges it with the local one, serverRemoveAll replaces the server's list.
     * The callback hears onProgress(server time, result code) and then onStart on success, or
     * onFinish when there was nothing to do or the sync failed.
     */
    public static void syncFavorites(final Context context, final boolean requireAll, final ProgressCallback callback,
                                     final boolean merge, final boolean serverRemoveAll, final boolean replyOldVersion) {
        getInstance(context);
        runSync(context, loadFavoriteIds(context), requireAll, merge, serverRemoveAll, replyOldVersion, callback, null);
    }

    public static void requestServerFavorites(Context context, boolean requireAll, ProgressCallback callback,
                                              boolean merge, boolean serverRemoveAll, boolean replyOldVersion) {
        syncFavorites(context, requireAll, callback, merge, serverRemoveAll, replyOldVersion);
    }

    /** Sends the given deletes now. */
    public static void syncDeleteFavorites(Context context, JSONArray deletedIds, boolean syncTags) {
        getInstance(context);
        runSync(context, deletedIds, false, false, false, false, null, null);
    }

    public static void syncFavoriteData(Context context, OnFinishListener listener) {
        getInstance(context);
        runSync(context, loadFavoriteIds(context), false, false, false, false, null, listener);
    }

    /** Replaces the local list with the server's. */
    public static void syncFromServer(Context context, OnFinishListener listener) {
        getInstance(context);
        runSync(context, new JSONArray(), true, false, false, false, null, listener);
    }

    /** A step of a sync has reported: its server time is kept. */
    public static void syncWithProgress(Context context, long serverTime, int resultCode, ProgressCallback callback) {
        reportFavProgress(context, serverTime, resultCode, callback);
    }

    public static void reportFavProgress(Context context, long serverTime, int resultCode, ProgressCallback callback) {
        getInstance(context);
        if (resultCode == 1 && serverTime > 0) {
            ensureSyncTime(serverTime);
        }
    }

    public static void notifyFavoritesChanged() {
        syncTimeHelper.updateLocalUpdateTime();
    }

    static void runSync(final Context context, final JSONArray deletes, final boolean requireAll, final boolean merge,
                        final boolean serverRemoveAll, final boolean replyOldVersion, final ProgressCallback callback,
                        final OnFinishListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                FavoritesSyncResult result = null;
                if (MemberHelper.isMember(context)) {
                    syncRunning = true;
                    try {
                        result = syncOnce(context, deletes, requireAll, merge, serverRemoveAll, replyOldVersion);
                    } finally {
                        syncRunning = false;
                    }
                }
                final FavoritesSyncResult done = result;
                main.post(new Runnable() {
                    public void run() {
                        if (callback != null) {
                            if (done != null && done.isSuccess()) {
                                callback.onProgress(done.getLastSyncUtcTime(), done.getResultCode());
                                callback.onStart();
                            } else {
                                callback.onFinish();
                            }
                        }
                        if (listener != null) {
                            listener.onFinished();
                        }
                    }
                });
            }
        }, "FavoriteSync").start();
    }

    /** One request and the applying of its reply; null when the service did not answer. */
    static FavoritesSyncResult syncOnce(Context context, JSONArray deletes, boolean requireAll, boolean merge,
                                        boolean serverRemoveAll, boolean replyOldVersion) {
        SharedPreferencesVersion version = new SharedPreferencesVersion(context);
        String updates;
        long lastSync;
        database.open();
        try {
            updates = database.exportFavJson(!serverRemoveAll);
            lastSync = requireAll ? 0 : Math.max(0, database.getLastSyncServerTime());
        } finally {
            database.close();
        }
        SyncRequest request = new SyncRequest(null, version.get(), lastSync, deletes, updates);
        if (replyOldVersion) {
            request.setReplyOldMerge();
        }
        if (requireAll) {
            request.setRequireAll();
        }
        if (merge) {
            request.setMerge();
        }
        if (serverRemoveAll) {
            request.setServerRemoveAll();
        }
        FavoritesSyncResult result = WebAgent.FavoritesSyncApi.syncFavorites(context, request);
        if (result == null || !result.isSuccess()) {
            NaviSettings.UserProfile.setCacheDeleteFavJsonArray(context, withPending(context, deletes).toString());
            return result;
        }
        database.open();
        try {
            if (requireAll && result.getAllFavoritesArray() != null) {
                database.recoveryFavDb(result.getAllFavoritesArray(), false);
            } else if (result.getUpdateArray() != null) {
                database.insertFavDataFromJsonArray(result.getUpdateArray(), false);
            }
            JSONArray doneUpdates = result.getDoneUpdateArray();
            for (int i = 0; i < doneUpdates.length(); i++) {
                database.updateServerVersionByUuid(doneUpdates.optString(i), result.getLastSyncUtcTime(),
                        result.getSyncVersion());
            }
            database.updateSyncServerTime(result.getLastSyncUtcTime());
        } finally {
            database.close();
        }
        version.set(result.getSyncVersion());
        JSONArray stillPending = new JSONArray();
        JSONArray doneDeletes = result.getDoneDeleteArray();
        JSONArray pending = withPending(context, deletes);
        for (int i = 0; i < pending.length(); i++) {
            String id = pending.optString(i);
            boolean done = false;
            for (int j = 0; j < doneDeletes.length(); j++) {
                done |= id.equals(doneDeletes.optString(j));
            }
            if (!done) {
                stillPending.put(id);
            }
        }
        NaviSettings.UserProfile.setCacheDeleteFavJsonArray(context, stillPending.toString());
        return result;
    }

    /** The cached pending deletes together with the given ones, each UUID once. */
    private static JSONArray withPending(Context context, JSONArray deletes) {
        JSONArray all = loadFavoriteIds(context);
        for (int i = 0; i < deletes.length(); i++) {
            String id = deletes.optString(i);
            boolean known = false;
            for (int j = 0; j < all.length(); j++) {
                known |= id.equals(all.optString(j));
            }
            if (!known) {
                all.put(id);
            }
        }
        return all;
    }

    /** The list version the server gave at the last sync. */
    static class SharedPreferencesVersion {
        private final android.content.SharedPreferences prefs;

        SharedPreferencesVersion(Context context) {
            prefs = context.getSharedPreferences("favorite_sync", Context.MODE_PRIVATE);
        }

        int get() {
            return prefs.getInt("version", 0);
        }

        void set(int version) {
            prefs.edit().putInt("version", version).apply();
        }
    }

    /** The times of the last sync with the server and of the last change here, in seconds. */
    public static class SyncTimeHelper {

        public static long getSyncTime() {
            database.open();
            try {
                return Math.max(0, database.getLastSyncServerTime());
            } finally {
                database.close();
            }
        }

        public static long getLocalUpdateTime() {
            database.open();
            try {
                return database.getLastUpdateClientTime();
            } finally {
                database.close();
            }
        }

        public static void updateLocalUpdateTime() {
            database.open();
            try {
                database.updateLastEditClientTime();
            } finally {
                database.close();
            }
        }

        /** True when something changed here after the last sync. */
        public static boolean hasPendingSync() {
            return getLocalUpdateTime() > getSyncTime();
        }
    }

    // endregion
}
