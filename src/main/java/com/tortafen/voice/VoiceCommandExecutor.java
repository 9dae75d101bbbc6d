/*
 * Runs speech-recognition results against POI, road, contact and favorite data and keeps the
 * matches in static lists, which the ResultItems helpers later turn into SearchResultItem lists.
 * Each execute method, and filterValidNames, replaces one of these lists, and the matching
 * ResultItems method reads it back, so a to*Items call has to come after the execute step that
 * fills its list. The road and POI lookups open a native engine handle, query it and destroy it
 * within the same call. Most lookups stop once three matches are collected.
 */
package com.tortafen.voice;

import android.content.Context;

import com.tortafen.jni.VRMTOInfo;
import com.tortafen.jni.VRMTONtvEngine;
import com.tortafen.jni.VRRoadInfo;
import com.tortafen.jni.VRRoadInfoN5;
import com.tortafen.jni.VRRoadNtvEngine;
import com.tortafen.model.FavoriteItem;
import com.tortafen.model.RouteQuery;
import com.tortafen.model.SearchResultItem;
import com.tortafen.n5.exception.AddressNotFoundException;
import com.tortafen.n5.exception.PoiNotFoundException;
import com.tortafen.navi.PoiSearch;
import com.tortafen.navi.jni.EvvovoApi;
import com.tortafen.searchresult.ListItemFactory;
import com.tortafen.utility.ContactHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.FavoriteHelper;
import com.tortafen.utility.FormatUtil;
import com.tortafen.utility.LocationService;

import java.util.ArrayList;
import java.util.Arrays;

import kr.co.evvovo.engine.struct.NDB_RESULT;

public class VoiceCommandExecutor {

    /**
     * Gates the DebugLog output in executeContacts and executeFavorites.
     */
    private static final boolean DEBUG = DebugLog.IS_DEBUG;

    static ArrayList<String> keywords;
    /**
     * Assigned only when filterValidNames finds at least one name; a failed call throws and leaves
     * the previous list in place.
     */
    static ArrayList<String> validNames;
    /**
     * Replaced by PoiCommandHandler through setPoiResults and read by ResultItems.toPoiItems.
     */
    static ArrayList<NDB_RESULT> poiResults;
    static ArrayList<RouteQuery> contactResults;
    static ArrayList<FavoriteItem> favoriteResults;
    /**
     * clear() does not touch this list, so it keeps its items until the next executeRoad replaces
     * it.
     */
    static ArrayList<VRRoadInfoN5> roadResults;

    /**
     * Returns the shared list itself, so a caller holding it sees it emptied by a later clear().
     */
    public static ArrayList<NDB_RESULT> getPoiResults() {
        return poiResults;
    }

    public static void setPoiResults(ArrayList<NDB_RESULT> poiResults) {
        VoiceCommandExecutor.poiResults = poiResults;
    }

    public static ArrayList<RouteQuery> getContactResults() {
        return contactResults;
    }

    public static ArrayList<FavoriteItem> getFavoriteResults() {
        return favoriteResults;
    }

    /**
     * Returns the names kept by filterValidNames, not the keywords field.
     */
    public static ArrayList<String> getValidNames() {
        return validNames;
    }

    public static ArrayList<VRRoadInfoN5> getRoadResults() {
        return roadResults;
    }

    /**
     * Empties each list before dropping the field, so any list already handed out by a getter also
     * becomes empty; roadResults is left as it is.
     */
    public static void clear() {
        if (keywords != null) {
            keywords.clear();
            keywords = null;
        }

        if (validNames != null) {
            validNames.clear();
            validNames = null;
        }

        if (poiResults != null) {
            poiResults.clear();
            poiResults = null;
        }

        if (contactResults != null) {
            contactResults.clear();
            contactResults = null;
        }

        if (favoriteResults != null) {
            favoriteResults.clear();
            favoriteResults = null;
        }
    }



    public static void onNBest(String[] results) {

    }

    public static void filterValidNames(String[] result) throws AddressNotFoundException {
        ArrayList<String> validNames = new ArrayList<String>();
        try {
            for (String name : result) {
                NDB_RESULT temp = PoiSearch.firstByName(name);

                if (temp != null) {
                    validNames.add(name);

                    if (validNames.size() >= 3) {
                        break;
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        // Throws when no name resolves, including for an empty input array.
        if (validNames.isEmpty()) {
            throw new AddressNotFoundException();
        } else {
            VoiceCommandExecutor.validNames = validNames;
        }
    }

    public static class ResultItems {
        public static ArrayList<SearchResultItem> toPoiItems() {
            // Builds list items from whatever poiResults holds at the time of the call.
            return ListItemFactory.ResultListBuilder.buildItems(getPoiResults());
        }

        /**
         * Uses the names from filterValidNames. A single name is expanded into up to three entries
         * from the NDB name list. Two or three names each contribute their first match, so the
         * result also has at most three entries.
         */
        public static ArrayList<SearchResultItem> toKeywordItems(int icon) {
            ArrayList<String> keywords = getValidNames();

            ArrayList<NDB_RESULT> items = new ArrayList<NDB_RESULT>();

            // With a single keyword, take up to 3 matches from the NDB name list.
            if (keywords.size() == 1) {
                ArrayList<NDB_RESULT> results = PoiSearch.searchNameList(keywords.get(0));

                for (int i = 0; i < results.size(); i++) {
                    items.add(results.get(i));

                    if (items.size() >= 3) {
                        break;
                    }
                }
            } else {

                // Each name is looked up again here, and any that no longer resolves is skipped.
                for (String name : keywords) {
                    NDB_RESULT item = PoiSearch.firstByName(name);

                    if (item != null) {
                        items.add(item);
                    }
                }
            }

            ArrayList<com.tortafen.model.SearchResultItem> fResults = ListItemFactory.ResultListBuilder.buildItems(items);

            // Every built item gets the caller's icon, whichever branch produced it.
            for(SearchResultItem each : fResults) {
                each.setIconResource(icon);
            }

            return fResults;
        }

        public static ArrayList<SearchResultItem> toFavoriteItems(Context ct) {
            ArrayList<FavoriteItem> items = getFavoriteResults();

            // Fills in details for favoriteResults from executeFavorites before converting them to
            // list items.
            FavoriteHelper.fillFavoriteDetails(ct, items);

            return FavoriteHelper.toFavoriteItems(items);
        }

        /**
         * Builds list items from the road results found by executeRoad.
         *
         * @return List of road result
         */
        public static ArrayList<SearchResultItem> toRoadItems() {
            ArrayList<VRRoadInfoN5> resultList = getRoadResults();
            ArrayList<SearchResultItem> items = new ArrayList<SearchResultItem>();

            // Each road entry becomes an item that is marked both favorite and checked.
            for (VRRoadInfoN5 iter : resultList) {
                SearchResultItem temp = new SearchResultItem(iter);

                temp.markFavorite();
                temp.markChecked();
                items.add(temp);
            }

            return items;
        }
    }

    /**
     * 道路查詢
     *
     * @throws AddressNotFoundException
     */
    public static void executeRoad(Context ctx, String[] result) throws AddressNotFoundException {
        // The list is replaced before searching, so after a failure it is empty rather than
        // holding the previous call's roads.
        roadResults = new ArrayList<VRRoadInfoN5>();

        int ptrVRRoadEngine = VRRoadNtvEngine
                .NewVRRoadEngine(VoiceFilePaths.getRoadJuncPath(ctx));

        try {
            for (String name : result) {
                // A null result means the native engine found no road for this recognized name.
                VRRoadInfo road = VRRoadNtvEngine.GetVRRoadResult(ptrVRRoadEngine, name.toCharArray());

                if (road != null) {
                    VRRoadInfoN5 temp = new VRRoadInfoN5(name, road.Lat, road.Lon);
                    // The distance runs from the current device location to the road position,
                    // using the WGS84 calculation; the angle and region are derived from the same
                    // position.
                    temp.dist = EvvovoApi.calcDistanceByWGS84(LocationService.getCurrentGeoPoint(ctx),
                            temp.kwPosition);
                    temp.angle = PoiSearch.getAngleFromLonLat(temp.kwPosition);
                    temp.region = PoiSearch.AddressFormatter.getAddressForLocation(temp.kwPosition);
                    roadResults.add(temp);

                    // At most 3 items are used.
                    if (roadResults.size() >= 3) {
                        break;
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            // Stops scanning but keeps the roads found so far; the finally block still releases
            // the engine.
            e.printStackTrace();
        } finally {
            VRRoadNtvEngine.DestroyVRRoadEngine(ptrVRRoadEngine);
        }

        // Throws when no road matched, which also covers an empty result array.
        if (roadResults.isEmpty()) {
            throw new AddressNotFoundException();
        }
    }

    /**
     * 執行語音快速聯絡人比對
     */
    public static void executeContacts(Context ctx, String[] nBEST) {
        //------Debug-----//
        DebugLog.logDebug(DEBUG, "VoiceCommandExecutor", "executeContacts, nBEST:"
                + Arrays.toString(nBEST));

        // Compares each of the first three n-best strings against every contact title, in order,
        // and collects up to three matching contacts in total.
        ArrayList<RouteQuery> contacts = ContactHelper.loadContacts(ctx);

        contactResults = new ArrayList<RouteQuery>();

        boolean done = false;

        // The done flag ends the outer loop once three contacts are collected; a shorter nBEST
        // array ends it sooner.
        for (int i = 0; i < 3 && i < nBEST.length && !done; i++) {
            String mBest = nBEST[i];

            for (int j = 0; j < contacts.size(); j++) {
                RouteQuery contact = contacts.get(j);
                // Every contact that is scanned is deactivated, whether or not it matches.
                contact.deactivate();

                // The empty-string check matters because contains("") is true, so without it an
                // empty n-best entry would match every contact.
                if (mBest != null && contact.getTitle().contains(mBest) && !mBest.equals("")) {
                    // 反查POI
                    NDB_RESULT poi = PoiSearch.firstByName(contact.getAltValue(0));

                    if (poi != null) {
                        // The distance label is set only for a positive distance; a contact with
                        // no POI or a zero distance keeps its label.
                        if (poi.distance > 0) {
                            contact.setLabel(FormatUtil.formatDistance(poi.distance));
                        }
                    }

                    contactResults.add(contact);
                    if (contactResults.size() >= 3) {
                        done = true;
                        break;
                    }
                }

                // Propagates the break from the inner match so that no further contacts are
                // scanned.
                if (done) {
                    break;
                }
            }


        }

    }

    /**
     * 執行語音我的最愛比對
     */
    public static void executeFavorites(Context ctx, String[] nBEST) {
        //------Debug-----//
        DebugLog.logDebug(DEBUG, "VoiceCommandExecutor", "executeFavorite, nBEST:"
                + Arrays.toString(nBEST));

        // Matches favorite names against the first three n-best strings and stops at three matches
        // in total, counted across all strings.
        ArrayList<FavoriteItem> favorites = FavoriteHelper.getInstance(ctx).getAllFavorites();

        favoriteResults = new ArrayList<FavoriteItem>();

        int count = 0;

        for (int i = 0; i < 3 && count < 3; i++) {
            String mBest;
            try {
                // If nBEST has fewer than three entries, the out-of-range index returns early and
                // keeps the items found so far. For example, with one entry, i = 1 returns.
                mBest = nBEST[i];
            } catch (IndexOutOfBoundsException e) {
                return;
            }
            DebugLog.logDebug(DEBUG, "VoiceCommandExecutor", "mBest:" + mBest);

            for (FavoriteItem item : favorites) {
                DebugLog.logDebug(DEBUG, "VoiceCommandExecutor", "favItemN3.poiName:" + item.name);

                // Skips null or empty n-best entries and unnamed favorites; a match means the
                // favorite name contains the n-best string.
                if (mBest == null || mBest.equals("") || item.name == null || !item.name.contains(mBest)) {
                    continue;
                }

                DebugLog.logDebug(DEBUG, "VoiceCommandExecutor", "favItemN3.bufferString:"
                        + item.ubCode);
                favoriteResults.add(item);

                // The count carries across n-best entries, so the three-item limit applies to the
                // whole result, not to each string.
                if (++count >= 3) {
                    break;
                }
            }
        }
    }

    /**
     * POI查詢
     *
     * @throws PoiNotFoundException
     */
    public static void executePoi(Context ctx, ArrayList<String> keywords)
            throws PoiNotFoundException {
        // A null or empty keyword list throws at once, without creating the engine.
        if (keywords == null || keywords.size() == 0) {
            throw new PoiNotFoundException();
        }

        // Only the first keyword is sent to the VRMTO engine; the remaining keywords are passed
        // only to notifyPoiInfo.
        String keyword = keywords.get(0);
        int ptrVRMTOEngine = VRMTONtvEngine.NewVRMTOEngine(VoiceFilePaths
                .getVrMtoPath(ctx));
        VRMTOInfo vi = VRMTONtvEngine.GetVRMTOResult(ptrVRMTOEngine,
                keyword.toCharArray());
        // The engine is destroyed straight after the query; only the returned VRMTOInfo is used
        // afterwards.
        VRMTONtvEngine.DestroyVRMTOEngine(ptrVRMTOEngine);
        notifyPoiInfo(ctx, vi, keywords);
        //------Debug-----//
        DebugHelper
                .logDebug("VoiceCommandExecutor", "executePoi(),keyword=" + keyword + ",vi="
                        + (vi != null ? "exist" : "null") + ",vi.name="
                        + (vi != null ? vi.Name : "") + ",type="
                        + (vi != null ? vi.Type : ""));
        // 非口語化POI查詢
        if (vi != null && vi.Type == 2) {
            PoiCommandHandler.executePoiOfNearBy(vi, keyword);
            // 一般POI查詢
        } else if (vi == null || (vi != null && vi.Type == 1)) {
            PoiCommandHandler.executePoiOfOral(vi, keyword);
        }
    }

    /**
     * Hook for the VRMTO result; currently does nothing.
     *
     * @param ctx {@link Context}
     * @param vi  Returned result of VRMTO method call.
     * @param keywords List of keywords.
     */
    private static void notifyPoiInfo(Context ctx, VRMTOInfo vi, ArrayList<String> keywords) {
    }

}
