/*
 * Keeps a member's travel plans in step between a local SQLite store and a plan web service, and
 * edits the plan being worked on as JSON held in TripPlanState preferences. The editing methods
 * parse that JSON into a TravelPlan, regroup its POIs by day, change one group and write the
 * flattened list back. TripDataStore opens and closes one lazily created adapter around each
 * database access. TripSyncTasks runs each web call on an AsyncTask: the background step writes
 * results to the store, and the main-thread step drives a LifecycleListener or starts the next
 * task. Between steps the sync state lives in comma-terminated id strings in TripPlanState (the
 * upload queue and the member and suggestion re-download lists), which PlanIdList reads back; a
 * second region parses older XML plan lists into TripData and TripDay.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.tortafen.database.TripListDbAdapter;
import com.tortafen.json.WebAgent;
import com.tortafen.model.AttractionInfo;
import com.tortafen.model.PlanListResult;
import com.tortafen.model.PlanSummary;
import com.tortafen.model.PoiBundle;
import com.tortafen.model.PoiInfo;
import com.tortafen.model.TravelPlan;
import com.tortafen.model.TripPOIData;
import com.tortafen.model.TripCopyPlanResult;
import com.tortafen.model.TripDeletePlanResult;
import com.tortafen.model.TripPlanListResult;
import com.tortafen.model.TripUploadPlanResult;
import com.tortafen.request.TripRequest;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.NaviSettings.TripPlanState;
import com.tortafen.utility.NaviSettings.WebCachePoi;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class TripManager {

    public static int MAX_TRIP_COUNT = 100;
    public static int PAGE_SIZE = 3;
    public static int MAX_ROUTE_COUNT = 2;
    public static int currentIndex = 0;
    /**
     * Also used by uploadQueue as the status it sends when a stored plan's JSON yields no
     * TravelPlan.
     */
    public static int DEFAULT_DAY = 1;

    /**
     * One adapter shared by all TripDataStore methods, built from whichever Context reaches
     * getDatabase first; each method opens it and closes it again around its own work.
     */
    private static TripListDbAdapter dbHelper;

    /**
     * Calling this again replaces the shared adapter, so later TripDataStore calls go through the
     * new one and its context.
     */
    public static void initDatabase(Context context) {
        dbHelper = new TripListDbAdapter(context);
    }

    /**
     * Lazy creation lets any entry point use the store without an earlier initDatabase call.
     */
    private static TripListDbAdapter getDatabase(Context context) {
        if (dbHelper == null) initDatabase(context);
        return dbHelper;
    }

    /**
     * Forgets the plan being edited by blanking both preference keys; planId is not read, so
     * whichever plan was in edit is cleared.
     */
    public static void clearPlanData(Context context, String planId) {
        TripPlanState.setTripCurrentEditPlanId(context, "");
        TripPlanState.setTripCurrentEditRawPlanDetail(context, "");
    }

    /**
     * Appends poi to the day selected in the editor of the plan held in the raw-detail preference;
     * planId is not read. When the selected day has no group yet, a new group is added at the end
     * rather than at that index: with two groups and page index 3 selected, the POI forms a third
     * group while its dayIndex is 4. Nothing is written to the database; only the preference
     * changes.
     */
    public static void addPoiToPlan(Context context, String planId, AttractionInfo poi) {
        String planDetailJson = TripPlanState.getTripCurrentEditRawPlanDetail(context);
        int daySelection = TripPlanState.getTripCurrentSelectedPageIndex(context);

        // parsePlanJson returns an empty TravelPlan for blank or unparsable JSON, so plan is never
        // null here.
        TravelPlan plan = PlanConverter.parsePlanJson(planDetailJson);

        // toPoi turns the zero-based page index into a 1-based dayIndex, e.g. page 0 gives
        // dayIndex 1.
        PoiInfo item = PlanConverter.toPoi(poi, daySelection);
        ArrayList<ArrayList<PoiInfo>> groupedPois = plan.groupPoisByDay();
        ArrayList<PoiInfo> targetDayList;
        if (groupedPois == null || groupedPois.size() < (daySelection + 1)) {
            if (groupedPois == null) groupedPois = new ArrayList<ArrayList<PoiInfo>>();
            targetDayList = new ArrayList<PoiInfo>();
            targetDayList.add(item);
            groupedPois.add(targetDayList);

        } else {
            // On a non-empty day the order is the count plus one, so three existing POIs give the
            // new one order 4. On an empty day the order that came with poi is kept.
            if (groupedPois.get(daySelection).size() > 0) {
                item.order = groupedPois.get(daySelection).size() + 1;
            }
            groupedPois.get(daySelection).add(item);
        }

        // Groups are flattened back in group order. A POI whose JSON cannot be rebuilt is left out
        // with a stack trace instead of aborting the save.
        ArrayList<JSONObject> flattened = new ArrayList<>();
        for (ArrayList<PoiInfo> dayGroup : groupedPois) {
            for (PoiInfo p : dayGroup) {
                try {
                    flattened.add(new JSONObject(p.toJson()));
                }
                catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }

        plan.setPois(flattened);

        // Writing the whole plan back to the preference is what the next edit call reads, so edits
        // build up there until something stores the plan.
        TripPlanState.setTripCurrentEditRawPlanDetail(context, plan.toJson());
    }

    /**
     * Removes the POI at position poiIndex of group dayIndex (zero-based positions in
     * groupPoisByDay's result) from the plan held in preferences. Indexes out of range leave the
     * POIs as they are, but the plan is still re-serialized and saved.
     */
    public static void removePoiFromPlan(Context context, String planId, int dayIndex, int poiIndex) {
        DebugLog.logDebug("TripManager", "delete Poi Order Inplan:" + planId);
        String planDetailJson = TripPlanState.getTripCurrentEditRawPlanDetail(context);

        TravelPlan plan = null;
        if (planDetailJson != null && planDetailJson.length() > 0) {
            try {
                JSONObject root = new JSONObject(planDetailJson);
                plan = new TravelPlan(root);
            }
            catch (JSONException ignored) {
            }
        }

        ArrayList<ArrayList<PoiInfo>> groupedPois = plan.groupPoisByDay();

        if (groupedPois != null && groupedPois.size() > dayIndex && groupedPois.get(dayIndex).size() > poiIndex)
            groupedPois.get(dayIndex).remove(poiIndex);

        // The remaining POIs are flattened in group order; their order fields are not renumbered,
        // so a gap is left where the POI was.
        ArrayList<JSONObject> filtered = new ArrayList<>();
        for (ArrayList<PoiInfo> day : groupedPois) {
            for (PoiInfo p : day) {
                try {
                    filtered.add(new JSONObject(p.toJson()));
                }
                catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }

        plan.setPois(filtered);
        TripPlanState.setTripCurrentEditRawPlanDetail(context, plan.toJson());
    }

    /**
     * Rebuilds the stored plan's POI list from payload, in payload order, and writes it to the
     * database under planId. POIs of the edited plan that are not in payload are dropped. The base
     * plan comes from the edit preference, while the update time comes from the stored row for
     * planId, so both must refer to the same plan.
     */
    public static void updatePlanPois(Context context, String planId, ArrayList<AttractionInfo> payload) {

        PlanSummary existing = TripDataStore.getPlan(context, planId);
        String planDetailJson = TripPlanState.getTripCurrentEditRawPlanDetail(context);

        TravelPlan plan = null;
        if (planDetailJson != null && planDetailJson.length() > 0) {
            try {
                JSONObject root = new JSONObject(planDetailJson);
                plan = new TravelPlan(root);
            }
            catch (JSONException ignored) {
            }
        }

        ArrayList<ArrayList<PoiInfo>> groupedPois = plan.groupPoisByDay();

        // A plan with no POIs starts from no groups, so every payload item becomes a new PoiInfo
        // below.
        if (groupedPois == null) {
            groupedPois = new ArrayList<ArrayList<PoiInfo>>();
            Log.e("TripManager", "upload plan have to one poi at least");
        }

        // Auto assign Group order and dayOrder

        ArrayList<JSONObject> result = new ArrayList<>();
        for (int i = 0; i < payload.size(); ++i) {
            PoiInfo match = new PoiInfo();
            boolean found = false;

            for (ArrayList<PoiInfo> day : groupedPois) {
                for (PoiInfo p : day) {
                    // A match needs equal name and address, and also equal ukCode when both sides
                    // have one; if several existing POIs match, the last one found wins.
                    boolean idMatch = p.poiName.equals(payload.get(i).poiName);
                    boolean addrMatch = p.address.equals(payload.get(i).address);
                    boolean ukMatch = true;
                    if (p.ukCode != null && payload.get(i).ukCode != null) {
                        ukMatch = p.ukCode.equals(payload.get(i).ukCode);
                    }
                    if (idMatch && addrMatch && ukMatch) {
                        match = p;
                        found = true;
                    }
                }
            }

            // A matched POI keeps its other fields and takes only the new order and dayIndex;
            // otherwise every listed field is copied from the payload into a fresh PoiInfo.
            if (found) {
                match.order = payload.get(i).order;
                match.dayIndex = payload.get(i).dayIndex;
            }
            else {
                match.poiName = payload.get(i).poiName;
                match.lat = payload.get(i).lat;
                match.lon = payload.get(i).lon;
                match.tel = payload.get(i).tel;
                match.address = payload.get(i).address;
                match.order = payload.get(i).order;
                match.dayIndex = payload.get(i).dayIndex;
                match.memo = payload.get(i).memo;
                match.ukCode = payload.get(i).ukCode;
            }

            // Rating and review count come from the POI web cache keyed by ukCode; with no cache
            // entry they keep the matched POI's values or the new PoiInfo's defaults.
            PoiBundle bundle = loadPlanDetail(context, match.ukCode);
            if (bundle != null) {
                if (bundle.getPoiInfo() != null) match.rating = bundle.getPoiInfo().getRating();
                if (bundle.getReviews() != null && bundle.getReviews().getReviewList() != null) {
                    match.reviewsCount = bundle.getReviews().getReviewList().size();
                }
            }

            try {
                result.add(new JSONObject(match.toJson()));
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        plan.setPois(result);
        // The time is one above the stored one, which puts the local copy ahead of the server's:
        // in the next member sync collectUploadPlanIds then lists it for upload. For example,
        // stored 40 becomes 41, above a server time of 40.
        TripDataStore.updatePlanVersion(context, planId, plan.toJson(), existing.updateTimeUtcReal + 1, true);
    }

    /**
     * Returns null when nothing is cached for poiId; otherwise it parses the cached text into a
     * PoiBundle.
     */
    public static PoiBundle loadPlanDetail(Context context, String poiId) {
        String payload = WebCachePoi.getWebCachePoi(context, poiId);
        if (payload != null) {
            return new PoiBundle(payload);
        }
        else return null;
    }

    /**
     * Returns the stored plan's POIs grouped by day, each group sorted ascending by order, or null
     * when the plan is not stored or its JSON gives no TravelPlan. The groups keep the order
     * groupPoisByDay gives them. Collections.sort is stable, so POIs with equal order keep their
     * stored order.
     */
    public static ArrayList<ArrayList<PoiInfo>> loadSortedPois(Context context, String planId) {
        ArrayList<ArrayList<PoiInfo>> grouped;

        PlanSummary data = TripDataStore.getPlan(context, planId);
        if (data == null) return null;

        TravelPlan plan = data.parsePlan();
        if (plan == null) return null;

        grouped = plan.groupPoisByDay();
        if (grouped != null) {
            for (int i = 0; i < grouped.size(); ++i) {
                Collections.sort(grouped.get(i), orderComparator);
            }
        }

        return grouped;
    }

    public static void showSizeLimitDialog(Context context) {
        DialogUtils.showConfirmDialogRes(context,
                R.string.trip_size_over_limint_title,
                R.string.trip_size_over_limint_msg, null, null);
    }

    /**
     * Converts each JSON object to a PlanSummary tagged with memberId. The try wraps the whole
     * loop, so the first object that fails to convert ends the loop and only the earlier ones are
     * returned. Null or empty input gives an empty list.
     */
    public static ArrayList<PlanSummary> parsePlans(ArrayList<JSONObject> jsonList, String memberId) {

        ArrayList<PlanSummary> parsed = new ArrayList<>();

        if (jsonList != null && jsonList.size() > 0) {
            try {
                for (int i = 0; i < jsonList.size(); ++i) {
                    PlanSummary converted = new PlanSummary(jsonList.get(i));
                    converted.memberId = memberId;
                    parsed.add(converted);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return parsed;
    }

    /**
     * Returns a comma-terminated string such as "a,b," of the ids in cloudPlans for which no
     * localPlans entry with the same id has an update time at or above it; ids with no counterpart
     * are listed too. updateUploadIds passes the server plans first and the stored plans second,
     * so a stored plan is queued when it is newer than the server's copy or the server lacks it.
     * For example, server 40 against stored 41 lists the id, and stored 40 does not.
     */
    public static String collectUploadPlanIds(ArrayList<PlanSummary> localPlans, ArrayList<PlanSummary> cloudPlans) {

        String queued = "";
        if (cloudPlans == null || cloudPlans.size() == 0) {
            DebugLog.logDebug("TripManager", "clientPlansDatas is null");
        }

        for (int i = 0; i < cloudPlans.size(); ++i) {
            boolean highPriority = true;

            for (int j = 0; j < localPlans.size(); ++j) {
                if (!localPlans.get(j).planId.equals(cloudPlans.get(i).planId)) {
                    continue;
                }

                DebugLog.logDebug("TripManager",
                        "mPlanIds:" + localPlans.get(j).planId +
                                "\n serverData.mUpdateTimeUtcReal:" + localPlans.get(j).updateTimeUtcReal +
                                "\n clientData.mUpdateTimeUtcReal:" + cloudPlans.get(i).updateTimeUtcReal);

                // Equal times count as in step, so only a strictly newer second-list time lists
                // the id.
                if (localPlans.get(j).updateTimeUtcReal >= cloudPlans.get(i).updateTimeUtcReal) {
                    highPriority = false;
                }
            }

            if (highPriority) queued += cloudPlans.get(i).planId + ",";
        }

        DebugLog.logDebug("TripManager", "Have to upload PlanIds:" + queued);

        return queued;
    }

    /**
     * Deletes from the database, in one deletePlanIds call, each plan of localPlans whose id does
     * not appear in cloudPlans. The returned string is always empty.
     */
    public static String deleteRemovedPlans(Context context, ArrayList<PlanSummary> cloudPlans, ArrayList<PlanSummary> localPlans) {

        boolean noMatch;
        ArrayList<String> missing = new ArrayList<>();

        if (localPlans == null || localPlans.size() == 0) {
            DebugLog.logDebug("TripManager", "clientPlansDatas is null");
        }

        for (int i = 0; i < localPlans.size(); ++i) {
            noMatch = true;
            for (int j = 0; j < cloudPlans.size(); ++j) {
                if (cloudPlans.get(j).planId.equals(localPlans.get(i).planId)) {
                    noMatch = false;
                }
            }

            if (noMatch) missing.add(localPlans.get(i).planId);
        }

        if (missing.size() > 0) {
            TripDataStore.deletePlanIds(context, missing);
        }

        DebugLog.logDebug("TripManager", "Have to Delete PlanIds:" + "");

        return "";
    }

    /**
     * Returns the comma-terminated ids of server plans whose detail must be fetched. A plan is
     * skipped only when a local plan with the same id has an update time at or above the server's
     * and non-empty planJson. For example, server p1 at 7 against local p1 at 7 with JSON is
     * skipped; local at 6, local with empty JSON, or no local p1 gives "p1,". context is not read.
     */
    public static String collectRedownloadIds(Context context, ArrayList<PlanSummary> cloudPlans, ArrayList<PlanSummary> localPlans) {

        boolean priorityNeed;
        String queued = "";

        if (localPlans == null || localPlans.size() == 0) {
            DebugLog.logDebug("TripManager", "clientPlansDatas is null");
        }

        for (PlanSummary remote : cloudPlans) {
            priorityNeed = true;

            for (PlanSummary client : localPlans) {
                if (remote.planId.equals(client.planId)
                        && remote.updateTimeUtcReal <= client.updateTimeUtcReal
                        && client.planJson != null
                        && !client.planJson.equals("")) {
                    priorityNeed = false;
                }
            }

            if (priorityNeed) queued += remote.planId + ",";
        }

        DebugLog.logDebug("TripManager", "Have to Redownload Detail PlanIds:" + queued);

        return queued;
    }

    /**
     * Sorts POIs ascending by order. It is declared as a raw Comparator, so compare casts both
     * arguments to PoiInfo; compareOrder compares with less-than and greater-than instead of
     * subtracting, so extreme order values cannot overflow.
     */
    static Comparator<PoiInfo> orderComparator = new Comparator() {

        @Override
        public int compare(Object o1, Object o2) {

            PoiInfo poiA = (PoiInfo) o1;
            PoiInfo poiB = (PoiInfo) o2;

            return compareOrder(poiA, poiB);
        }

        public int compareOrder(PoiInfo A, PoiInfo B) {
            if (A.order == B.order) {
                return 0;
            }
            else if (A.order > B.order) {
                return 1;
            }
            else {
                return -1;
            }

        }
    };

    /**
     * Database access for plans: each method opens the shared adapter, does its work and closes
     * it. The writers other than updatePlanField are synchronized on this class, so their
     * open-work-close sequences cannot interleave with each other.
     */
    public static class TripDataStore {

        /**
         * Saves only the plans whose id is not in the upload queue from
         * PlanIdList.getLocalPlanIds, so an id waiting for upload is not passed to savePlan again.
         * An empty queue entry matches no real id. Null or empty payload returns before the
         * database is opened.
         */
        public static synchronized void insertNewPlans(Context context, ArrayList<PlanSummary> payload) {

            if (payload == null || payload.size() < 1) return;

            String[] localIds = PlanIdList.getLocalPlanIds(context);

            try {

                TripListDbAdapter db = getDatabase(context);
                db.open();

                boolean isNew;
                for (int i = 0; i < payload.size(); ++i) {
                    isNew = true;

                    if (localIds != null) {
                        for (String id : localIds) {
                            if (id.equals(payload.get(i).planId)) {
                                isNew = false;
                            }
                        }
                    }

                    if (isNew) {
                        db.savePlan(payload.get(i));
                    }
                }

                db.close();

            }
            catch (SQLiteReadOnlyDatabaseException ex) {
                ex.printStackTrace();
            }
        }

        public static synchronized void clearAllPlans(Context context) {
            DebugLog.logDebug("TripManager", "Delete All of Trip Data()");

            TripListDbAdapter db = getDatabase(context);
            db.open();
            db.deleteAllPlans();
            db.close();
        }

        /**
         * Reads through getTempCratePlans for the current member. saveMemberTrips and
         * saveDownloadedPlans compare server plans against this list rather than against
         * loadUserPlans.
         */
        public static ArrayList<PlanSummary> loadAllPlans(Context context) {

            String memberId = MemberHelper.getMemberId(context);

            TripListDbAdapter db = getDatabase(context);
            db.open();

            ArrayList<PlanSummary> result = db.getTempCratePlans(memberId);
            db.close();

            return result;
        }

        /**
         * Returns an empty list, never null, when the database is read-only.
         */
        public static ArrayList<PlanSummary> loadUserPlans(Context context) {

            ArrayList<PlanSummary> localUserPlans = new ArrayList<>();
            String memberId = MemberHelper.getMemberId(context);

            try {

                TripListDbAdapter db = getDatabase(context);
                db.open();

                localUserPlans = db.getPlansForMember(memberId);
                db.close();

            }
            catch (SQLiteReadOnlyDatabaseException ex) {
                ex.printStackTrace();
            }

            return localUserPlans;
        }

        /**
         * Suggested plans are stored under the fixed member id "suggest_paln", the same one
         * fetchSuggestedPlans passes to parsePlans. If reading fails, the result is null rather
         * than an empty list.
         */
        public static ArrayList<PlanSummary> loadSuggestedPlans(Context context) {

            ArrayList<PlanSummary> suggestedPlans = null;

            try {

                TripListDbAdapter db = getDatabase(context);
                db.open();

                suggestedPlans = db.loadPlansForMember("suggest_paln");
                db.close();

            }
            catch (SQLiteReadOnlyDatabaseException ex) {
                ex.printStackTrace();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

            return suggestedPlans;
        }

        /**
         * One open and close covers all the ids; each id gets its own deleteByPlanId call.
         */
        public static synchronized void deletePlanIds(Context context, ArrayList<String> planIds) {

            try {

                TripListDbAdapter db = getDatabase(context);
                db.open();

                for (String id : planIds) {
                    db.deleteByPlanId(id);
                }
                db.close();

            }
            catch (SQLiteReadOnlyDatabaseException ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Stores payload as the plan's detail JSON with the given update time. updatePlanPois
         * passes isNeedReplace true; the detail-download paths use updatePlanBatch with false.
         */
        public static synchronized void updatePlanVersion(Context context, String planId, String payload, int updateTime, boolean isNeedReplace) {

            try {

                TripListDbAdapter db = getDatabase(context);
                db.open();
                db.updatePlanDetail(planId, payload, updateTime, isNeedReplace);

                db.close();

            }
            catch (SQLiteReadOnlyDatabaseException ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Forwards planTag to the adapter's updatePlanName for the row planId.
         */
        public static synchronized void updatePlanFlag(Context context, String planId, String planTag, boolean isNeedReplace) {

            try {

                TripListDbAdapter db = getDatabase(context);
                db.open();
                db.updatePlanName(planId, planTag, isNeedReplace);

                db.close();

            }
            catch (SQLiteReadOnlyDatabaseException ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Re-keys a stored plan: the row for planId receives the two strings and updateTime. Every
         * caller passes the server's new plan id as oldName and the member id as newName. Unlike
         * the other writers, this method is not synchronized.
         */
        public static void updatePlanField(Context context, String planId, String oldName, String newName, int updateTime) {

            try {

                TripListDbAdapter db = getDatabase(context);
                db.open();
                db.updatePlanReplacement(planId, oldName, newName, updateTime);

                db.close();

            }
            catch (SQLiteReadOnlyDatabaseException ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Pairs planIds.get(i) with payloads.get(i), so both lists must be the same length; one
         * open and close covers the whole batch. The shown callers pass updateTime 0 and
         * isNeedReplace false.
         */
        public static synchronized void updatePlanBatch(Context context, ArrayList<String> planIds, ArrayList<String> payloads, int updateTime, boolean isNeedReplace) {

            try {

                TripListDbAdapter db = getDatabase(context);
                db.open();

                for (int i = 0; i < planIds.size(); ++i) {
                    db.updatePlanDetail(planIds.get(i), payloads.get(i), updateTime, isNeedReplace);
                }

                db.close();

            }
            catch (SQLiteReadOnlyDatabaseException ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Whatever getPlanById returns is passed through; callers such as loadSortedPois and
         * uploadQueue treat null as not stored.
         */
        public static PlanSummary getPlan(Context context, String planId) {
            TripListDbAdapter db = getDatabase(context);
            db.open();
            PlanSummary plan = db.getPlanById(planId);
            db.close();

            return plan;
        }

        /**
         * Looks a plan up through the adapter's getPlanByReplaceId with the server-side id instead
         * of the local one.
         */
        public static PlanSummary getPlanByServerId(Context context, String serverPlanId) {
            TripListDbAdapter db = getDatabase(context);
            db.open();
            PlanSummary plan = db.getPlanByReplaceId(serverPlanId);
            db.close();

            return plan;
        }
    }

    /**
     * Converts between the editor's AttractionInfo and the stored PoiInfo, and parses plan JSON
     * without throwing.
     */
    public static class PlanConverter {

        /**
         * Output has the same shape as the input: one list per day and one AttractionInfo per
         * PoiInfo, with dayIndex and order copied unchanged. Null input gives an empty list.
         */
        public static ArrayList<ArrayList<AttractionInfo>> toPoiGroups(ArrayList<ArrayList<PoiInfo>> rawGroups) {
            ArrayList<ArrayList<AttractionInfo>> converted = new ArrayList<ArrayList<AttractionInfo>>();

            if (rawGroups == null) return converted;

            for (int i = 0; i < rawGroups.size(); ++i) {
                ArrayList<PoiInfo> rawDay = rawGroups.get(i);
                ArrayList<AttractionInfo> mappedDay = new ArrayList<AttractionInfo>();
                for (int j = 0; j < rawDay.size(); ++j) {
                    PoiInfo source = rawDay.get(j);

                    AttractionInfo target = new AttractionInfo(
                            source.poiName,
                            source.lat,
                            source.lon,
                            source.tel,
                            source.address,
                            source.dayIndex,
                            source.order,
                            source.memo,
                            source.ukCode);

                    mappedDay.add(target);
                }
                converted.add(mappedDay);
            }

            return converted;
        }

        /**
         * day is the zero-based page index and becomes dayIndex day + 1. Rating and review count
         * are not copied.
         */
        public static PoiInfo toPoi(AttractionInfo source, int day) {
            PoiInfo converted = new PoiInfo();

            converted.address = source.address;
            converted.poiName = source.poiName;
            converted.lat = source.lat;
            converted.lon = source.lon;
            converted.tel = source.tel;
            converted.dayIndex = day + 1;
            converted.order = source.order;
            converted.memo = source.memo;
            converted.ukCode = source.ukCode;

            return converted;
        }

        /**
         * Blank, null or unparsable input yields a new empty TravelPlan instead of null; parse
         * errors are only printed.
         */
        public static TravelPlan parsePlanJson(String raw) {
            TravelPlan plan = new TravelPlan();

            if (raw != null && raw.length() > 0) {
                try {
                    JSONObject root = new JSONObject(raw);
                    plan = new TravelPlan(root);

                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            return plan;
        }
    }

    /**
     * Each method starts one AsyncTask on a new cached thread pool. Web calls and database writes
     * run in doInBackground, while listener callbacks and chained tasks run in onPostExecute on
     * the main thread. The member chain is syncMemberTrips, then syncMemberPlanData2; copy and
     * upload successes continue into fetchPlanDetails.
     */
    public static class TripSyncTasks {

        /**
         * Fetches the member's plan list. In the background, a response with code 1 is reconciled
         * with the database: removed plans are deleted, the re-download and upload id lists are
         * recorded, and new plans are inserted. Back on the main thread, the two id lists are read
         * from preferences: when both are empty the listener gets onPause, otherwise
         * syncMemberPlanData2 continues with them.
         */
        public static void syncMemberTrips(Context context, LifecycleListener listener) {
            new AsyncTask<Void, Void, PlanListResult>() {

                @Override
                protected void onPreExecute() {
                    DebugLog.logDebug("TripManager", "getMemberTrip() start");

                    if (listener != null) {
                        listener.onStart();
                    }
                }

                @Override
                protected PlanListResult doInBackground(Void... params) {
                    return fetchInBackground(params);
                }

                protected PlanListResult fetchInBackground(Void... params) {
                    String[] body = new String[0];
                    TripRequest request = new TripRequest("", 0, body);

                    PlanListResult response = WebAgent.PlanApi.getPlanList(context, request);

                    processResult(response);

                    return response;
                }

                @Override
                protected void onPostExecute(PlanListResult response) {
                    handleResult(response);
                }

                protected void handleResult(PlanListResult data) {
                    // Both lists come from preferences, so after a failed fetch the lists left by
                    // an earlier sync drive the next step.
                    String[] detailPlanIds = PlanIdList.getPlanIdsByType(context, 0);
                    String[] uploadPlanIds = PlanIdList.getLocalPlanIds(context);

                    if (AppUtils.isEmptyArray(uploadPlanIds)
                            && AppUtils.isEmptyArray(detailPlanIds)) {
                        DebugLog.logDebug("TripManager", "Nothing need to update");
                        if (listener != null) {
                            listener.onPause();
                        }
                    }
                    else {
                        syncMemberPlanData2(context, listener, uploadPlanIds, detailPlanIds);
                    }

                }

                // Only a response with code 1 changes the database or the id lists.
                void processResult(PlanListResult response) {
                    if (response == null) return;

                    if (response == null && !response.isSuccess()) return;

                    if (response.getCode() == 1) {
                        saveMemberTrips(response);
                    }
                }

                // The steps run in a fixed order. Deletion comes first, so removed plans are gone
                // before loadAllPlans reads the comparison list. Insertion comes last, so the
                // comparisons see the database without the new server plans; each new plan then
                // has no local match and is listed for re-download.
                void saveMemberTrips(PlanListResult response) {
                    String memberId = MemberHelper.getMemberId(context);
                    ArrayList<PlanSummary> remotePlans = parsePlans(response.getPlans(), memberId);
                    ArrayList<PlanSummary> localPlans = TripDataStore.loadUserPlans(context);

                    deleteRemovedPlans(context, remotePlans, localPlans);
                    ArrayList<PlanSummary> allPlans = TripDataStore.loadAllPlans(context);
                    updateRedownloadIds(context, remotePlans, allPlans);
                    updateUploadIds(remotePlans, allPlans);
                    TripDataStore.insertNewPlans(context, remotePlans);
                }

                void updateRedownloadIds(Context context, ArrayList<PlanSummary> serverPlans, ArrayList<PlanSummary> localePlans) {
                    String redownloadIds = collectRedownloadIds(context, serverPlans, localePlans);
                    TripPlanState.setTripMemberRedownloadPlanId(context, redownloadIds);
                }

                void updateUploadIds(ArrayList<PlanSummary> remotePlans, ArrayList<PlanSummary> localeDetailPlans) {
                    String uploadIds = collectUploadPlanIds(remotePlans, localeDetailPlans);
                    TripPlanState.setTripMemberNeedUploadPlanId(context, uploadIds);
                }

            }.executeOnExecutor(Executors.newCachedThreadPool());
        }

        /**
         * Fetches suggested plans, stores new ones under "suggest_paln" and records which need
         * their detail downloaded. The got-list flag is cleared before the call and set true only
         * on code 1. On success with doSync, fetchPlanDetails downloads the recorded ids and ends
         * the listener; on success without doSync the listener gets no further call after onStart.
         */
        public static void fetchSuggestedPlans(Context context, LifecycleListener listener, boolean doSync) {
            new AsyncTask<Void, Void, PlanListResult>() {

                @Override
                protected void onPreExecute() {
                    TripPlanState.setTripHasGetServerSuggestList(context, false);

                    if (listener != null) {
                        listener.onStart();
                    }
                }

                @Override
                protected PlanListResult doInBackground(Void... params) {
                    return fetchInBackground(params);
                }

                protected PlanListResult fetchInBackground(Void... params) {
                    String[] body = new String[0];
                    TripRequest request = new TripRequest("", 0, body);

                    PlanListResult response = WebAgent.PlanApi.getTravelPlanList(context, request);
                    if (response != null && response.getCode() == 1) {
                        processResult(response);
                    }
                    return response;
                }

                @Override
                protected void onPostExecute(PlanListResult response) {
                    handleResult(response);
                }

                // A null response and a non-1 code end the same way: onStop, and the got-list flag
                // stays false.
                protected void handleResult(PlanListResult response) {
                    if (response == null) {
                        if (listener != null) {
                            listener.onStop();
                        }

                        TripPlanState.setTripHasGetServerSuggestList(context, false);
                        return;

                    }

                    if (response.getCode() != 1) {
                        if (listener != null) {
                            listener.onStop();
                        }

                        TripPlanState.setTripHasGetServerSuggestList(context, false);

                    }
                    else {
                        TripPlanState.setTripHasGetServerSuggestList(context, true);

                        if (doSync) {
                            String[] ids = PlanIdList.getPlanIdsByType(context, 1);
                            fetchPlanDetails(context, ids, listener);
                        }
                    }
                }

                void processResult(PlanListResult response) {
                    saveSuggestions(response);
                }

                // The local suggestions are read before insertNewPlans, so newly inserted plans
                // have no local match and are listed for re-download.
                void saveSuggestions(PlanListResult response) {
                    ArrayList<PlanSummary> localSuggestions = TripDataStore.loadSuggestedPlans(context);

                    ArrayList<PlanSummary> serverPlans = parsePlans(response.getPlans(), "suggest_paln");
                    TripDataStore.insertNewPlans(context, serverPlans);
                    updateSuggestIds(serverPlans, localSuggestions);
                }

                void updateSuggestIds(ArrayList<PlanSummary> serverPlans, ArrayList<PlanSummary> localSuggestions) {
                    String ids = collectRedownloadIds(context, serverPlans, localSuggestions);
                    TripPlanState.setTripSuggestRedownloadPlanId(context, ids);
                }

            }.executeOnExecutor(Executors.newCachedThreadPool());
        }

        /**
         * Downloads full plan JSON for idsToFetch. On code 1 each returned plan is stored under
         * the planId that TravelPlan reads from it. On the main thread code 1 gives onPause and
         * any other code onStop; a null response calls neither.
         */
        public static void fetchPlanDetails(Context context, String[] idsToFetch, LifecycleListener listener) {
            new AsyncTask<Void, Void, TripPlanListResult>() {

                @Override
                protected void onPreExecute() {
                    if (listener != null) {
                        listener.onStart();
                    }

                    DebugLog.logDebug("TripManager", "getPlanDetail() start");
                }

                @Override
                protected TripPlanListResult doInBackground(Void... params) {
                    return fetchInBackground(params);
                }

                protected TripPlanListResult fetchInBackground(Void... params) {
                    TripRequest request = new TripRequest("", 1, idsToFetch);
                    TripPlanListResult response = WebAgent.PlanApi.getPlanDetail(context, request);

                    if (response != null && response.getCode() == 1) {
                        saveDetails(response);
                    }
                    return response;
                }

                @Override
                protected void onPostExecute(TripPlanListResult response) {
                    handleResult(response);
                }

                protected void handleResult(TripPlanListResult response) {
                    if (response == null || response.equals("[]")) {
                        DebugLog.logDebug("TripManager", "getPlanDetail is null");
                        return;
                    }

                    int resultCode = response.getCode();
                    DebugLog.logDebug("TripManager", "getPlanDetail() resultCode:" + resultCode + "(1:success, other:fail)");

                    if (resultCode != 1) {
                        if (listener != null) listener.onStop();
                    }
                    else {
                        if (listener != null) listener.onPause();
                    }
                }

                // Each element's text is stored unchanged as detail JSON; TravelPlan is built only
                // to read the id. The batch uses update time 0 and isNeedReplace false.
                void saveDetails(TripPlanListResult response) {
                    ArrayList<JSONObject> parsed = response.getPlans();

                    ArrayList<String> ids = new ArrayList<>();
                    ArrayList<String> jsons = new ArrayList<>();

                    for (JSONObject element : parsed) {
                        String id = new TravelPlan(element).planId;
                        ids.add(id);
                        jsons.add(element.toString());
                    }

                    TripDataStore.updatePlanBatch(context, ids, jsons, 0, false);
                }

            }.executeOnExecutor(Executors.newCachedThreadPool());
        }

        /**
         * Copies a shared plan to the member. The stored row for sharePlanId must already be in
         * the database, because the copy is built from it with the server's new id and update
         * time. The main thread then fetches the copy's detail through fetchPlanDetails, which
         * ends the listener. listener must be non-null; a success without a plan id leaves it
         * after onStart.
         */
        public static void fetchSharedPlan(Context context, String sharePlanId, LifecycleListener listener) {
            new AsyncTask<Void, Void, TripCopyPlanResult>() {

                @Override
                protected void onPreExecute() {
                    listener.onStart();
                }

                @Override
                protected TripCopyPlanResult doInBackground(Void... paramss) {
                    return fetchInBackground(paramss);
                }

                protected TripCopyPlanResult fetchInBackground(Void... paramss) {
                    String[] body = new String[]{sharePlanId};
                    TripRequest request = new TripRequest("", 3, body);

                    TripCopyPlanResult response = WebAgent.PlanApi.copyPlan(context, request);

                    if (response != null && response.getStatus() == 1) {
                        saveCopy(response);
                    }
                    return response;
                }

                @Override
                protected void onPostExecute(TripCopyPlanResult response) {
                    handleResult(response);
                }

                protected void handleResult(TripCopyPlanResult response) {
                    if (response == null || response.getStatus() != 1) {
                        listener.onStop();
                    }
                    else if (response.getPlanId() != null && !response.getPlanId().isEmpty()) {
                        // The detail fetch for the new id starts here on the main thread, after
                        // the copy was inserted in the background step.
                        fetchDetail(context, response.getPlanId());
                    }
                }

                void saveCopy(TripCopyPlanResult response) {
                    String newPlanId = response.getPlanId();
                    int updateTime = response.getUpdateTime();

                    if (newPlanId != null && !newPlanId.isEmpty()) {
                        insertCopiedPlan(newPlanId, updateTime);
                    }
                    else {
                        DebugLog.isDebugEnabled();
                    }
                }

                void fetchDetail(Context context, String newPlanId) {
                    String[] paras = new String[]{newPlanId};
                    TripSyncTasks.fetchPlanDetails(context, paras, listener);
                }

                // Turns the stored shared plan into the member's copy: new id, current member,
                // server update time, and copies and timestamp reset to 0. Every occurrence of the
                // exact text "status":1, with no space after the colon, becomes "status":0.
                // userImage is then blanked through a parse and serialize round trip.
                void insertCopiedPlan(String newPlanId, int updateTime) {

                    PlanSummary data = TripDataStore.getPlan(context, sharePlanId);
                    data.planId = newPlanId;
                    data.memberId = MemberHelper.getMemberId(context);
                    data.updateTimeUtcReal = updateTime;
                    data.copies = 0;
                    data.timestamp = 0;

                    String oldJson = data.planJson;
                    if (oldJson != null && !oldJson.isEmpty()) {
                        String newJson = oldJson.replace("\"status\":1", "\"status\":0");
                        data.planJson = newJson;
                    }

                    TravelPlan travelPlan = data.parsePlan();
                    travelPlan.userImage = "";
                    data.planJson = travelPlan.toJson();

                    ArrayList<PlanSummary> newPlans = new ArrayList<>();
                    newPlans.add(data);

                    TripDataStore.insertNewPlans(context, newPlans);
                }
            }.executeOnExecutor(Executors.newCachedThreadPool());
        }

        /**
         * Deletes planId on the server. Only on status 1 is the plan also deleted locally and
         * removed from the upload queue; a failed call leaves local data untouched. Status 1 gives
         * onPause, anything else onStop. listener must be non-null.
         */
        public static void removePlanRemotely(Context context, String planId, LifecycleListener listener) {
            new AsyncTask<Void, Void, TripDeletePlanResult>() {

                @Override
                protected void onPreExecute() {
                    listener.onStart();
                }

                @Override
                protected TripDeletePlanResult doInBackground(Void... params) {
                    return fetchInBackground(params);
                }

                protected TripDeletePlanResult fetchInBackground(Void... params) {
                    String[] body = new String[]{planId};
                    TripRequest request = new TripRequest("", 4, body);

                    TripDeletePlanResult response = WebAgent.PlanApi.deletePlan(context, request);

                    if (response != null && response.getStatus() == 1) {
                        removeLocal();
                    }
                    return response;
                }

                @Override
                protected void onPostExecute(TripDeletePlanResult response) {
                    handleResult(response);
                }

                protected void handleResult(TripDeletePlanResult response) {
                    if (response == null || response.getStatus() != 1) {
                        listener.onStop();
                    }
                    else {
                        listener.onPause();
                    }
                }

                void removeLocal() {
                    ArrayList<String> deleted = new ArrayList<>();
                    deleted.add(planId);
                    TripDataStore.deletePlanIds(context, deleted);
                    removeFromMemberIds();
                }

                // The queue is comma-terminated, so the id is removed together with its comma:
                // "p1,p2," without p1 becomes "p2,".
                void removeFromMemberIds() {
                    String queue = TripPlanState.getTripMemberNeedUploadPlanId(context);
                    queue = queue.replace(planId + ",", "");
                    TripPlanState.setTripMemberNeedUploadPlanId(context, queue);
                }

            }.executeOnExecutor(Executors.newCachedThreadPool());
        }

        /**
         * Uploads one plan. uploadParams needs at least five entries: [0] is the local plan id and
         * [1] to [4] are sent as given. A local id starting with "temp_crate_plan_id" marks a plan
         * not yet on the server, so an empty id is sent and the server creates a new plan; any
         * other id is sent so the server replaces that plan. On failure the local id is queued for
         * the next sync.
         */
        public static void uploadPlanChanges(Context context, LifecycleListener listener, ArrayList<String> uploadParams, ArrayList<AttractionInfo> plannerPois) {
            new AsyncTask<Void, Void, TripUploadPlanResult>() {

                @Override
                protected void onPreExecute() {
                    listener.onStart();
                }

                @Override
                protected TripUploadPlanResult doInBackground(Void... paramss) {
                    return fetchInBackground(paramss);
                }

                protected TripUploadPlanResult fetchInBackground(Void... paramss) {
                    String[] body;

                    // Only the first slot differs between the branches; plannerPois travel with
                    // the request as the POI list.
                    if (uploadParams.get(0).startsWith("temp_crate_plan_id")) {
                        body = new String[]{"", uploadParams.get(1), uploadParams.get(2), uploadParams.get(3), uploadParams.get(4)};
                    }
                    else {
                        body = new String[]{uploadParams.get(0), uploadParams.get(1), uploadParams.get(2), uploadParams.get(3), uploadParams.get(4)};
                    }

                    TripRequest request = new TripRequest("", 2, body, plannerPois);
                    TripUploadPlanResult response = WebAgent.PlanApi.uploadPlan(context, request);

                    if (response != null && response.getStatus() == 1) {
                        saveUploaded(response);
                    }
                    return response;
                }

                @Override
                protected void onPostExecute(TripUploadPlanResult response) {
                    handleResult(response);
                }

                protected void handleResult(TripUploadPlanResult response) {
                    // On failure, the uploaded id is appended to the upload queue, unless already
                    // queued, before the listener is stopped.
                    if (response == null || response.getStatus() != 1) {
                        addToUploadIds();
                        listener.onStop();
                    }
                    else {
                        // Both success branches fetch the detail of the id the server returned.
                        // When the local id is empty, only a log line is written and the listener
                        // gets no further call.
                        if (uploadParams.get(0).startsWith("temp_crate_plan_id") && !response.getPlanId().isEmpty()) {
                            fetchDetail(context, response.getPlanId());
                        }
                        else if (!uploadParams.get(0).isEmpty() && !response.getPlanId().isEmpty()) {
                            fetchDetail(context, response.getPlanId());
                        }
                        else {
                            DebugLog.logDebug("TripManager", "mParas is null");
                        }
                    }
                }

                // Runs in the background on status 1 and re-keys the local row from
                // uploadParams.get(0) to the server's id and the current member, with the server's
                // update time. The formatted updateTime set on data is not passed to
                // updatePlanField.
                void saveUploaded(TripUploadPlanResult response) {

                    if (uploadParams.get(0).startsWith("temp_crate_plan_id") && !response.getPlanId().isEmpty()) {
                        PlanSummary data = TripDataStore.getPlan(context, uploadParams.get(0));
                        data.planId = response.getPlanId();
                        data.memberId = MemberHelper.getMemberId(context);
                        data.updateTimeUtcReal = response.getUpdateTime();
                        data.updateTime = DateUtil.formatDate(data.updateTimeUtcReal, true);
                        TripDataStore.updatePlanField(context, uploadParams.get(0), data.planId, data.memberId, data.updateTimeUtcReal);
                    }
                    else if (!uploadParams.get(0).isEmpty() && !response.getPlanId().isEmpty()) {
                        PlanSummary data = TripDataStore.getPlan(context, uploadParams.get(0));
                        data.planId = response.getPlanId();
                        data.memberId = MemberHelper.getMemberId(context);
                        data.updateTimeUtcReal = response.getUpdateTime();
                        data.updateTime = DateUtil.formatDate(data.updateTimeUtcReal, true);
                        TripDataStore.updatePlanField(context, uploadParams.get(0), data.planId, data.memberId, data.updateTimeUtcReal);
                    }
                    else {
                        DebugLog.logDebug("TripManager", "mParas is null");
                    }
                }

                // An empty id shows a toast, and the detail fetch is still started with it.
                void fetchDetail(Context context, String newPlanId) {
                    if (newPlanId != null && newPlanId.isEmpty()) {
                        Toast.makeText(context, "Plan id is null", Toast.LENGTH_SHORT).show();
                    }

                    String[] paras = new String[]{newPlanId};
                    TripSyncTasks.fetchPlanDetails(context, paras, listener);
                }

                // Prefixing the queue with a comma makes the check match whole ids. With queue
                // "p1,p12," and id p1, the text ",p1,p12," contains ",p1,", so nothing is added;
                // id p2 is appended as "p2,".
                void addToUploadIds() {
                    String uploadIds = TripPlanState.getTripMemberNeedUploadPlanId(context);
                    // A plan queued by an earlier failure is not appended again.
                    if (!("," + uploadIds).contains("," + uploadParams.get(0) + ",")) {
                        uploadIds += uploadParams.get(0) + ",";
                        TripPlanState.setTripMemberNeedUploadPlanId(context, uploadIds);
                    }
                }

            }.executeOnExecutor(Executors.newCachedThreadPool());
        }

        /**
         * Second half of the member sync in one background task: it uploads every queued plan,
         * then downloads the member re-download list as it stands after the uploads. saveUploaded
         * appends each new server id to that list, so freshly uploaded plans are downloaded in the
         * same run. detailPlanIds is not read. The listener gets onPause once both steps return,
         * whatever their results; listener must be non-null.
         */
        public static void syncMemberPlanData2(Context context, LifecycleListener listener, String[] uploadIds, String[] detailPlanIds) {

            new AsyncTask<Void, Void, Integer>() {

                @Override
                protected void onPreExecute() {
                    DebugLog.logDebug("TripManager", "syncMemberPlanData() start");

                    listener.onStart();
                }

                @Override
                protected Integer doInBackground(Void... params) {
                    return runInBackground(params);
                }

                protected Integer runInBackground(Void... params) {
                    uploadQueue();
                    fetchPlans();
                    return 0;
                }

                @Override
                protected void onPostExecute(Integer result) {
                    handleResult(result);
                }

                protected void handleResult(Integer result) {
                    listener.onPause();
                }

                void fetchPlans() {
                    DebugLog.logDebug("TripManager", "getPlanDetail() start");

                    // The list is read again here rather than taken from detailPlanIds, so ids
                    // appended during uploadQueue are included.
                    String[] ids = PlanIdList.getPlanIdsByType(context, 0);
                    if (ids == null || ids.length < 0 || Arrays.toString(ids).equals("[]"))
                        return;

                    TripRequest request = new TripRequest("", 1, ids);
                    TripPlanListResult response = WebAgent.PlanApi.getPlanDetail(context, request);

                    if (response == null || response.equals("[]"))
                        return;

                    int resultCode = response.getCode();
                    DebugLog.logDebug("TripManager", "getPlanDetail() resultCode:" + resultCode + "(1:success, other:fail)");

                    if (resultCode == 1) {
                        saveDetails(response);
                    }
                }

                void saveDetails(TripPlanListResult data) {

                    ArrayList<JSONObject> parsed = data.getPlans();
                    ArrayList<String> ids = new ArrayList<>();
                    ArrayList<String> jsons = new ArrayList<>();

                    for (JSONObject element : parsed) {
                        String id = new TravelPlan(element).planId;
                        ids.add(id);
                        jsons.add(element.toString());
                    }

                    TripDataStore.updatePlanBatch(context, ids, jsons, 0, false);
                }

                // For each queued id: an id with no stored plan is dropped from the queue, and the
                // loop stops there, leaving later ids for the next sync. Otherwise its POIs are
                // read day-sorted, renumbered and uploaded with the plan's name, status and day
                // count. Success re-keys the row and removes the id from the queue; failure keeps
                // it queued. A locked database ends the loop with only a stack trace.
                void uploadQueue() {
                    DebugLog.logDebug("TripManager", "uploadPlanQuene() start");

                    if (uploadIds == null || uploadIds.length == 0) return;

                    try {
                        for (int i = 0; i < uploadIds.length; ++i) {

                            // A blank queue string splits into one empty entry, which is skipped
                            // here.
                            if (uploadIds[i].isEmpty()) continue;

                            PlanSummary data;
                            int status;

                            data = TripDataStore.getPlan(context, uploadIds[i]);
                            if (data == null) {
                                removeFromQueue(context, uploadIds[i]);
                                break;
                            }
                            else {
                                ArrayList<ArrayList<PoiInfo>> sortedPoiSet = TripManager.loadSortedPois(context, uploadIds[i]);
                                ArrayList<ArrayList<AttractionInfo>> groupedPois = new ArrayList<ArrayList<AttractionInfo>>();

                                // Auto assign Group order and dayOrder
                                groupedPois = PlanConverter.toPoiGroups(sortedPoiSet);
                                ArrayList<AttractionInfo> plannerPois = flattenPois(groupedPois);

                                String planIdByReplace = data.planId;
                                if (data.planId.startsWith("temp_crate_plan_id"))
                                    planIdByReplace = "";   //辨別Upload時為新增Plan
                                else planIdByReplace = data.planId; //辨別Upload時為Replace舊的Plan

                                // keep status
                                status = DEFAULT_DAY;
                                // status stays DEFAULT_DAY only when the stored JSON yields no
                                // TravelPlan.
                                TravelPlan plan = data.parsePlan();
                                if (plan != null)
                                    status = plan.status;

                                // The five slots are the id to replace (empty for a new plan), the
                                // name, an empty string, the status and the day count, the same
                                // layout uploadPlanChanges takes from uploadParams.
                                String[] paras = new String[]{planIdByReplace, data.name, "", String.valueOf(status), String.valueOf(data.planDays)};

                                TripRequest request = new TripRequest("", 2, paras, plannerPois);
                                TripUploadPlanResult response = WebAgent.PlanApi.uploadPlan(context, request);

                                if (response != null && response.getStatus() == 1) {
                                    saveUploaded(response, uploadIds[i], data);
                                    // The queue holds the original local id, not the server's, so
                                    // the original id is what gets removed.
                                    removeFromQueue(context, uploadIds[i]);
                                }
                                else {
                                    // The id came from the queue, so addToQueue normally finds it
                                    // already there.
                                    addToQueue(uploadIds[i]);
                                }
                            }
                        }
                    }
                    catch (SQLiteDatabaseLockedException ex) {
                        ex.printStackTrace();
                    }
                }

                // Removes "id," from the queue text, so "p1,p2," without p2 becomes "p1,".
                void removeFromQueue(Context context, String planIdToRemove) {
                    String uploadIds = TripPlanState.getTripMemberNeedUploadPlanId(context);
                    uploadIds = uploadIds.replace(planIdToRemove + ",", "");
                    TripPlanState.setTripMemberNeedUploadPlanId(context, uploadIds);
                }

                // Renumbers every POI in place with 1-based positions: order from its place within
                // its day and dayIndex from its day's place. For example, the second POI of the
                // third group becomes order 2, dayIndex 3, whatever it held before. A null group
                // is skipped but still uses up a day number.
                ArrayList<AttractionInfo> flattenPois(ArrayList<ArrayList<AttractionInfo>> groupedPois) {

                    ArrayList<AttractionInfo> result = new ArrayList<AttractionInfo>();
                    if (groupedPois == null) return result;

                    for (int view = 0; view < groupedPois.size(); ++view) {
                        ArrayList<AttractionInfo> day = groupedPois.get(view);
                        if (day == null) continue;

                        for (int index = 0; index < day.size(); ++index) {
                            AttractionInfo poi = day.get(index);
                            poi.order = index + 1;
                            poi.dayIndex = view + 1;

                            groupedPois.get(view).get(index).order = poi.order;
                            groupedPois.get(view).get(index).dayIndex = poi.dayIndex;

                            result.add(poi);
                        }
                    }
                    return result;
                }

                // Besides re-keying the row, the server's id is appended to the member re-download
                // list, so fetchPlans, which runs next in the same task, downloads the uploaded
                // plan's server version. An empty server id changes nothing.
                void saveUploaded(TripUploadPlanResult response, String originalId, PlanSummary existing) {
                    if (!response.getPlanId().isEmpty()) {

                        existing.planId = response.getPlanId();
                        existing.memberId = MemberHelper.getMemberId(context);
                        existing.updateTimeUtcReal = response.getUpdateTime();
                        existing.updateTime = DateUtil.formatDate(existing.updateTimeUtcReal, true);
                        TripDataStore.updatePlanField(context, originalId, existing.planId, existing.memberId, existing.updateTimeUtcReal);

                        PlanIdList.appendPlanId(context, response.getPlanId());

                    }
                    else {
                        DebugLog.logDebug("TripManager", "mParas is null");
                    }
                }

                void addToQueue(String planId) {
                    String replaceIds = TripPlanState.getTripMemberNeedUploadPlanId(context);
                    // A failed id read from the queue is still queued, so it is not appended again.
                    if (!("," + replaceIds).contains("," + planId + ",")) {
                        replaceIds += planId + ",";
                        TripPlanState.setTripMemberNeedUploadPlanId(context, replaceIds);
                    }
                }

            }.executeOnExecutor(Executors.newCachedThreadPool());
        }
    }

    /**
     * Reads and writes the comma-terminated id strings kept in TripPlanState.
     */
    public static class PlanIdList {

        /**
         * Splits the upload queue. Java's split drops trailing empty strings, so "a,b," gives {a,
         * b}, while a blank queue gives one empty string, so entries may be empty.
         */
        public static String[] getLocalPlanIds(Context context) {

            String[] fallback;

            String uploadIds = TripPlanState.getTripMemberNeedUploadPlanId(context);
            fallback = uploadIds.split(",");

            if (fallback.length == 1 && fallback[0].length() < 1) {
                // No plan IDs to process
            }

            return fallback;
        }

        /**
         * Type 0 reads the member re-download list and type 1 the suggestion list; any other type
         * splits "" and gives one empty entry.
         */
        public static String[] getPlanIdsByType(Context context, int type) {

            String raw = "";

            switch (type) {
                case 0:
                    raw = TripPlanState.getTripMemberRedownloadPlanId(context);
                    break;
                case 1:
                    raw = TripPlanState.getTripSuggestRedownloadPlanId(context);
                    break;
            }
            String[] ids = raw.split(",");

            if (ids.length == 1 && ids[0].length() < 1) {
                // No plan IDs to process
            }

            return ids;
        }

        /**
         * Collects the array's objects in order. An element that is not an object ends the loop,
         * keeping the ones before it; null or empty input logs and gives an empty list.
         */
        public static ArrayList<JSONObject> parseJsonPlans(JSONArray output) {

            ArrayList<JSONObject> plans = new ArrayList<>();

            if (output != null && output.length() > 0) {
                try {
                    for (int i = 0; i < output.length(); i++) {
                        JSONObject planObject = output.getJSONObject(i);
                        plans.add(planObject);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                DebugLog.logDebug("TripManager", "output_data is null");
            }

            return plans;
        }

        /**
         * Stores a downloaded plan list for the member. Each plan's timestamp is set to its server
         * time, new plans are inserted and the upload queue is emptied. Re-download ids are
         * computed against the plans stored before the insert, so every newly inserted plan is
         * listed for detail download.
         */
        public static void saveDownloadedPlans(Context context, ArrayList<JSONObject> records) {
            String memberId = MemberHelper.getMemberId(context);
            ArrayList<PlanSummary> realData = parsePlans(records, memberId);
            markServerUpdateTime(realData);

            ArrayList<PlanSummary> localData = TripDataStore.loadAllPlans(context);
            TripDataStore.insertNewPlans(context, realData);

            TripPlanState.setTripMemberNeedUploadPlanId(context, "");
            saveRedownloadIds(context, realData, localData);
        }

        /**
         * Copies each plan's server update time into timestamp; the list is changed in place.
         */
        public static void markServerUpdateTime(ArrayList<PlanSummary> realData) {
            for (PlanSummary data : realData) {
                data.timestamp = data.updateTimeUtcReal;
            }
        }

        static void saveRedownloadIds(Context context, ArrayList<PlanSummary> serverPlans, ArrayList<PlanSummary> localData) {
            String queue = collectRedownloadIds(context, serverPlans, localData);
            TripPlanState.setTripMemberRedownloadPlanId(context, queue);
        }

        /**
         * Appends without checking for duplicates, e.g. "p1," plus p2 gives "p1,p2,", and "p1,"
         * plus p1 gives "p1,p1,".
         */
        public static void appendPlanId(Context context, String newPlanId) {
            String ids = TripPlanState.getTripMemberRedownloadPlanId(context);
            ids += newPlanId + ",";
            TripPlanState.setTripMemberRedownloadPlanId(context, ids);
        }
    }

    // region Trip lists of the older trip screens: plans kept as XML in TripListDBAdapter.

    /** Width and height ratio of a trip's picture. */
    public static final int PICTURE_WIDTH = 640;
    public static final int PICTURE_HEIGHT = 360;

    /**
     * Results of the last readXML call, shared by all callers of the getters below; both stay null
     * until readXML runs.
     */
    private static ArrayList<TripData> lastTripList;
    private static ArrayList<TripDay> lastTripDayList;

    /**
     * Same as loadSortedPois, with the Activity used as the Context.
     */
    public static ArrayList<ArrayList<PoiInfo>> getPoiGroups(Activity activity, String planId) {
        return loadSortedPois(activity, planId);
    }

    /** The trips stored on this device. */
    public static ArrayList<TripData> getTripList(Activity activity) {
        // Uses its own TripListDBAdapter rather than the shared TripListDbAdapter, and closes it
        // in finally even when the read throws.
        TripListDBAdapter adapter = new TripListDBAdapter(activity);
        try {
            return adapter.open().getAllList();
        } finally {
            adapter.close();
        }
    }

    /** The trips of the plan list last read by readXML. */
    public static ArrayList<TripData> getTripList() {
        return lastTripList;
    }

    /** The days of the plan last read by readXML. */
    public static ArrayList<TripDay> getTripDayList() {
        return lastTripDayList;
    }

    /** True when two update times differ (the trip changed); equal times, or both missing, give false. */
    public static boolean compareTime(String localTime, String webTime) {
        // Both sides are normalized first, so a time written with a T, dashes and a millisecond
        // fraction equals the same time written with slashes, a space and no fraction.
        return !replaceTimeFormat(localTime).equals(replaceTimeFormat(webTime));
    }

    /**
     * An update time as shown in the trip lists: "2013-05-01T10:20:30.123" becomes
     * "2013/05/01 10:20:30"; null becomes "".
     */
    public static String replaceTimeFormat(String time) {
        if (time == null) {
            return "";
        }
        String shown = time.trim().replace('T', ' ').replace('-', '/');
        int fraction = shown.lastIndexOf('.');
        // Only a dot after the last colon counts as a seconds fraction, and only when a colon
        // exists; "12.5" keeps its dot.
        if (fraction > shown.lastIndexOf(':') && shown.lastIndexOf(':') > 0) {
            shown = shown.substring(0, fraction);
        }
        return shown;
    }

    /**
     * The trips in list order: mode 0 newest update first, mode 1 oldest first. Times compare in
     * their shown form, which sorts as text; the given list is not changed.
     */
    public static ArrayList<TripData> sortTripList(ArrayList<TripData> trips, final int mode) {
        // Copying leaves the caller's list unchanged, and null gives an empty list. Any mode other
        // than 0 sorts oldest first, like mode 1.
        ArrayList<TripData> sorted = trips == null ? new ArrayList<TripData>() : new ArrayList<>(trips);
        java.util.Collections.sort(sorted, new java.util.Comparator<TripData>() {
            @Override
            public int compare(TripData a, TripData b) {
                // Text order equals time order only when both times use the same zero-padded
                // layout; a missing time becomes "" and sorts as the oldest.
                int order = replaceTimeFormat(a.updateTime).compareTo(replaceTimeFormat(b.updateTime));
                return mode == 0 ? -order : order;
            }
        });
        return sorted;
    }

    public static String getDateTime() {
        // Locale.US keeps ASCII digits in any device locale. The pattern is the same layout
        // replaceTimeFormat produces, so these values compare directly with normalized update
        // times.
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * Reads a plan list ("plans" of "plan" elements with planid, planname, updatetime, each with
     * "days" of "poi" elements) for getTripList(); the days of the last plan are kept for
     * getTripDayList().
     */
    public static void readXML(Activity activity, String userId, String xml) {
        // If parsing fails partway, the trip list holds the plans finished before the error; an
        // empty result gives an empty day list. activity is not read.
        lastTripList = parseTrips(userId, xml);
        lastTripDayList = lastTripList.isEmpty() ? new ArrayList<TripDay>()
                : lastTripList.get(lastTripList.size() - 1).mTripDayLists;
    }

    /**
     * The plans of xml that are in tripDataList (by plan id), each with its own XML as
     * tripDetail and downloadTime as its download time.
     */
    public static ArrayList<TripData> readTripListXML(Activity activity, ArrayList<TripData> tripDataList,
                                                      String userId, String downloadTime, String xml) {
        // Keeps the parsed plans whose id appears in tripDataList, in XML order. A plan id listed
        // twice in tripDataList adds the same parsed TripData twice; a plan without an id is never
        // kept.
        ArrayList<TripData> result = new ArrayList<>();
        for (TripData trip : parseTrips(userId, xml)) {
            for (TripData wanted : tripDataList) {
                if (trip.planId != null && trip.planId.equals(wanted.planId)) {
                    trip.downloadTime = downloadTime;
                    result.add(trip);
                }
            }
        }
        return result;
    }

    /**
     * A single pull pass that builds a TripData for each plan element and a TripDay for each days
     * element. At the same time it re-serializes every tag from a plan's start to its end into
     * planXml wrapped in plans tags, so each trip carries a one-plan document as tripDetail. Only
     * elements and attributes are copied, not text. Any parse error ends the pass and returns the
     * plans finished so far.
     */
    static ArrayList<TripData> parseTrips(String userId, String xml) {
        ArrayList<TripData> trips = new ArrayList<>();
        try {
            XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
            xpp.setInput(new StringReader(xml));
            TripData trip = null;
            TripDay day = null;
            StringBuilder planXml = null;
            int depth = 0;
            for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = xpp.getName();
                    if (tag.equals("plan")) {
                        trip = new TripData(userId, xpp.getAttributeValue(null, "planname"),
                                xpp.getAttributeValue(null, "updatetime"), xpp.getAttributeValue(null, "planid"), "", "");
                        trip.mTripDayLists = new ArrayList<>();
                        planXml = new StringBuilder("<plans>");
                    } else if (tag.equals("days") && trip != null) {
                        String index = xpp.getAttributeValue(null, "day");
                        // Without a day attribute the day is numbered after the days already
                        // closed, e.g. the third days element becomes 3. A non-numeric value
                        // throws and ends the whole parse.
                        day = new TripDay(index == null ? trip.mTripDayLists.size() + 1 : Integer.parseInt(index));
                    } else if (tag.equals("poi") && day != null) {
                        day.mPOILists.add(toPoi(xpp));
                    }
                    // The plan's own start tag is included because planXml was created just above;
                    // tags before the first plan, such as the outer plans element, are not copied.
                    if (planXml != null) {
                        planXml.append('<').append(tag);
                        for (int i = 0; i < xpp.getAttributeCount(); i++) {
                            planXml.append(' ').append(xpp.getAttributeName(i)).append("=\"")
                                    .append(escape(xpp.getAttributeValue(i))).append('"');
                        }
                        planXml.append('>');
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    String tag = xpp.getName();
                    if (planXml != null) {
                        // The end tag is appended before the plan is closed below, so tripDetail
                        // ends with the plan's end tag and then the closing plans tag.
                        planXml.append("</").append(tag).append('>');
                    }
                    if (tag.equals("days") && trip != null && day != null) {
                        trip.mTripDayLists.add(day);
                        day = null;
                    } else if (tag.equals("plan") && trip != null) {
                        trip.tripDetail = planXml.append("</plans>").toString();
                        trips.add(trip);
                        trip = null;
                        planXml = null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return trips;
    }

    static String escape(String value) {
        // The ampersand is replaced first so the ampersands of the entities added afterwards are
        // not escaped again; these three characters are the ones that cannot appear raw in a
        // double-quoted attribute value.
        return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    /** Coordinates given as whole numbers are micro-degrees. */
    static TripPOIData toPoi(XmlPullParser xpp) {
        TripPOIData poi = new TripPOIData();
        poi.poiName = attribute(xpp, "name");
        poi.phoneNumber = attribute(xpp, "tel");
        poi.location = attribute(xpp, "address");
        poi.bufferString = attribute(xpp, "uk");
        poi.lat = degrees(attribute(xpp, "lat"));
        poi.lon = degrees(attribute(xpp, "lon"));
        return poi;
    }

    static String attribute(XmlPullParser xpp, String name) {
        String value = xpp.getAttributeValue(null, name);
        return value == null ? "" : value;
    }

    static double degrees(String value) {
        if (value.isEmpty()) {
            return 0;
        }
        double number = Double.parseDouble(value);
        // A value whose magnitude exceeds 1000 is divided by 1,000,000, so "25033000" gives
        // 25.033, while "121.5" stays 121.5. A non-numeric value throws NumberFormatException,
        // which ends parseTrips.
        return Math.abs(number) > 1000 ? number / 1000000.0 : number;
    }

    /** One stored trip: its plan, owner, times, XML detail and type. */
    public static class TripData {
        public String userId;
        public String planName;
        public String updateTime;
        public String planId;
        public String downloadTime;
        public String tripDetail;
        /**
         * Defaults to "", so getTripTypeIsBuBuTrip is false until a cursor row sets the type.
         */
        public String planType = "";
        /** 1 when the trip is not on this device yet, 0 when a newer version is on the server. */
        public int updateFlag;
        public ArrayList<TripDay> mTripDayLists = new ArrayList<>();

        public TripData() {
        }

        public TripData(String userId, String planName, String updateTime, String planId, String downloadTime,
                        String tripDetail) {
            this.userId = userId;
            this.planName = planName;
            this.updateTime = updateTime;
            this.planId = planId;
            this.downloadTime = downloadTime;
            this.tripDetail = tripDetail;
        }

        /**
         * Stores the given list itself, so later changes to it show in this trip.
         */
        public void setTripDayLists(ArrayList<TripDay> days) {
            mTripDayLists = days;
        }

        /** Plans of type 1 come from the partner's trip book. */
        public boolean getTripTypeIsBuBuTrip() {
            // The literal comes first, so a null planType gives false instead of throwing.
            return "1".equals(planType);
        }

        /** A row of TripListDBAdapter's query, whose column 0 is the row id. */
        public static TripData CreateByCursor(Cursor cursor) {
            // userId is taken from TRIP_FB_ID_COLUMN; the other five constructor fields map
            // one-to-one to their columns.
            TripData data = new TripData(cursor.getString(TripListDBAdapter.TRIP_FB_ID_COLUMN),
                    cursor.getString(TripListDBAdapter.TRIP_PLAN_NAME_COLUMN),
                    cursor.getString(TripListDBAdapter.TRIP_UPDATE_COLUMN),
                    cursor.getString(TripListDBAdapter.TRIP_PLAN_ID_COLUMN),
                    cursor.getString(TripListDBAdapter.TRIP_DOWNLOAD_COLUMN),
                    cursor.getString(TripListDBAdapter.TRIP_DETAIL_COLUMN));
            data.planType = cursor.getString(TripListDBAdapter.TRIP_TYPE_COLUMN);
            return data;
        }
    }

    /** One day of a trip: its number (from 1) and its places. */
    public static class TripDay {
        /**
         * From the day attribute, or the 1-based position when the attribute is missing.
         */
        public int mIndex;
        public ArrayList<TripPOIData> mPOILists = new ArrayList<>();

        public TripDay(int index) {
            mIndex = index;
        }

        /**
         * Stores the given list itself rather than a copy.
         */
        public void setPOILists(ArrayList<TripPOIData> pois) {
            mPOILists = pois;
        }
    }
    // endregion
}
