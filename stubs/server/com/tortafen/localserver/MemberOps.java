// Local server's member operations on the JSON gateway: accounts and captchas, favourites and their sync, settings backup, trips, uploads, licence refusals.
package com.tortafen.localserver;

import static com.tortafen.localserver.JsonGateway.FAILED;
import static com.tortafen.localserver.JsonGateway.NOT_MEMBER;
import static com.tortafen.localserver.JsonGateway.fail;
import static com.tortafen.localserver.JsonGateway.obj;
import static com.tortafen.localserver.JsonGateway.ok;

import com.tortafen.localserver.JsonGateway.In;
import com.tortafen.localserver.JsonGateway.Out;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * Everything here is kept in {@link Store} under the session's owner ("phone:account",
 * "fb:opid", or "did:device" for a device that is not logged in) and answered from it.
 * Messages that the app compares with its own strings: {@link #MSG_NOT_VERIFIED},
 * {@link #MSG_NOT_REGISTERED} (res/values phone_login_msg_no_check / phone_login_msg_no_reg).
 */
final class MemberOps {
    static final String MSG_NOT_VERIFIED = "This phone number is not verified yet";
    static final String MSG_NOT_REGISTERED = "This phone number is not registered yet";
    static final int ALREADY_REGISTERED = -4003;
    static final int NUMBER_PENDING = -4001;
    static final int WRONG_CAPTCHA = -4008;
    static final int NO_CAPTCHA = -4009;

    private final JsonGateway gw;
    private final Store store;
    private final SecureRandom random = new SecureRandom();

    MemberOps(JsonGateway gw) {
        this.gw = gw;
        this.store = gw.store;
    }

    void register() {
        // accounts
        gw.op("RegisterPhoneNumber", this::registerPhoneNumber);
        gw.op("SendRegisterCaptcha", in -> sendCaptcha(in, "captcha"));
        gw.op("CheckRegisterCaptcha", this::checkRegisterCaptcha);
        gw.op("CreatePhoneAccount", this::createPhoneAccount);
        gw.op("CreateLocalPlayAccount", this::createLocalPlayAccount);
        gw.op("SendForgetPasswordCaptcha", in -> {
            if (!account(in.str("account")).has("password")) return fail(NOT_MEMBER, MSG_NOT_REGISTERED);
            return sendCaptcha(in, "resetCaptcha");
        });
        gw.op("CheckForgetPasswordCaptcha", in -> checkCaptcha(in, "resetCaptcha"));
        gw.op("ChangeNewPassword", this::changeNewPassword);
        gw.op("GetLKUserData", this::getUserData);
        // favourites, settings, plans
        gw.op("UploadFavorites", this::uploadFavorites);
        gw.op("DownloadFavorites", this::downloadFavorites);
        gw.op("NaviKingFavoritesSync", this::syncFavorites);
        gw.op("NaviKingOption_Upload", in -> saveOption(in, "settings"));
        gw.op("NaviKingOption_Download", in -> ok(option(in, "settings")));
        gw.op("NaviKingOption_HAC_Upload", in -> saveOption(in, "homeOffice"));
        gw.op("NaviKingOption_HAC_Download", in -> ok(option(in, "homeOffice")));
        gw.op("GetUserOptionInfo", this::getUserOptionInfo);
        gw.op("GetPlanList", in -> ok(planList(in.session.owner())));
        gw.op("GetTravelPlanList", in -> ok(planList("suggested")));
        gw.op("GetPlanDetail", this::getPlanDetail);
        gw.op("UploadPlan", this::uploadPlan);
        gw.op("CopyPlan", this::copyPlan);
        gw.op("DeletePlan", this::deletePlan);
        // uploads kept as they come
        gw.op("InsertNaviKingTracking", in -> keep("tracking", in));
        gw.op("UpdateTMCArray", in -> keep("tmc", in));
        gw.op("Update_staticEpoch_TMCArray", in -> keep("tmc", in));
        gw.op("Update_staticEpoch_TMCRoadArray", in -> keep("tmcRoads", in));
        // licence, serial and purchase checks: always refused
        for (String op : new String[] {"CheckDeviceActiveState", "CheckPurchaseVoiceAI", "Check_Service_N5Lite",
                "CHECK_SERVICE_ANDROID", "CHECK_SERVICE_ANDROID_MI", "Check_Service_Hami3D", "Check_Service_Samsung",
                "Check_Service_Hami3D_60D", "Check_Service_3DLite", "Register_Service_3DQP", "Check_Service_3DQP",
                "RegisterNFC", "RegisterSN_Member"}) {
            gw.op(op, in -> new JsonGateway.Out(FAILED, "refused",
                    new JSONArray().put(obj("status", 0, "result", "0", "msg", "refused"))));
        }
        gw.op("CheckMemberDeviceActiveState", in -> ok(obj("status", 0, "license", "", "voice", "",
                "checktime", 0, "next_checktime", 0)));
    }

    /** The last captcha sent to a phone number (what the SMS would carry), or null. */
    String lastCaptcha(String phone) {
        JSONObject row = store.table("accounts").optJSONObject(phone);
        if (row == null) return null;
        return row.has("resetCaptcha") ? row.optString("resetCaptcha") : row.optString("captcha", null);
    }

    private JSONObject account(String phone) {
        return store.row("accounts", phone);
    }

    private Out registerPhoneNumber(In in) {
        String phone = in.str("account");
        if (phone.isEmpty()) return fail(FAILED, "phone number missing");
        JSONObject row = account(phone);
        if (row.has("password")) return fail(ALREADY_REGISTERED, "already registered");
        if (row.optBoolean("verified")) return fail(NUMBER_PENDING, MSG_NOT_REGISTERED);
        if (row.has("captcha")) return fail(NUMBER_PENDING, MSG_NOT_VERIFIED);
        return sendCaptcha(in, "captcha");
    }

    private Out sendCaptcha(In in, String field) {
        String phone = in.str("account");
        if (phone.isEmpty()) return fail(FAILED, "phone number missing");
        String captcha = String.format(Locale.US, "%04d", random.nextInt(10000));
        Store.put(account(phone), field, captcha);
        return ok(obj("msg", "captcha sent"));
    }

    private Out checkCaptcha(In in, String field) {
        JSONObject row = account(in.str("account"));
        if (!row.has(field)) return fail(NO_CAPTCHA, "no captcha was sent");
        if (!row.optString(field).equals(in.str("captcha"))) return fail(WRONG_CAPTCHA, "wrong captcha");
        return ok(obj("msg", "captcha ok"));
    }

    private Out checkRegisterCaptcha(In in) throws JSONException {
        Out out = checkCaptcha(in, "captcha");
        if (out.code == JsonGateway.OK) account(in.str("account")).put("verified", true);
        return out;
    }

    private Out createPhoneAccount(In in) throws JSONException {
        String phone = in.str("phonenum");
        JSONObject row = account(phone);
        if (row.has("password")) return fail(FAILED, "already registered");
        if (!row.optBoolean("verified")) return fail(NOT_MEMBER, MSG_NOT_VERIFIED);
        for (String key : new String[] {"sourceid", "username", "password", "birthday", "sex", "email", "did"}) {
            row.put(key, in.str(key));
        }
        row.put("created", store.now());
        return ok(obj("register", "registered"));
    }

    private Out createLocalPlayAccount(In in) throws JSONException {
        String opid = in.str("openid");
        if (opid.isEmpty()) return fail(FAILED, "openid missing");
        JSONObject row = store.row("fb", opid);
        for (String key : new String[] {"username", "fb_name", "birthday", "sex", "email", "appid"}) {
            row.put(key, in.str(key));
        }
        return ok(obj("register", "registered"));
    }

    private Out changeNewPassword(In in) throws JSONException {
        Out out = checkCaptcha(in, "resetCaptcha");
        if (out.code != JsonGateway.OK) return out;
        JSONObject row = account(in.str("account"));
        row.put("password", in.str("password"));
        row.remove("resetCaptcha");
        return ok(obj("msg", "password changed"));
    }

    private Out getUserData(In in) {
        String member = in.session.member;
        JSONObject row = member.startsWith("phone:") ? store.table("accounts").optJSONObject(member.substring(6))
                : member.startsWith("fb:") ? store.table("fb").optJSONObject(member.substring(3)) : null;
        if (row == null) return fail(NOT_MEMBER, "not a member");
        return ok(obj("username", row.optString("username"), "userimage", "", "birthday", row.optString("birthday"),
                "sex", row.optString("sex"), "email", row.optString("email"),
                "score", countOwned("tracking", in.session.owner())));
    }

    private int countOwned(String list, String owner) {
        JSONArray all = store.list(list);
        int n = 0;
        for (int i = 0; i < all.length(); i++) {
            if (owner.equals(all.optJSONObject(i).optString("owner"))) n++;
        }
        return n;
    }

    // ---- favourites ----

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    /** Keeps the uploaded list (Fav_Json), each entry stamped with UploadTime. */
    private Out uploadFavorites(In in) throws JSONException {
        JSONArray favorites = new JSONArray(in.str("Fav_Json"));
        String now = time(store.now());
        for (int i = 0; i < favorites.length(); i++) {
            JSONObject f = favorites.optJSONObject(i);
            if (f != null) f.put("UploadTime", now);
        }
        JSONObject row = store.row("favoriteBackups", in.session.owner());
        row.put("favorites", favorites);
        row.put("time", store.now() / 1000);
        return ok(obj("count", favorites.length(), "lastuploadtime", store.now() / 1000));
    }

    private Out downloadFavorites(In in) {
        JSONObject row = store.row("favoriteBackups", in.session.owner());
        JSONArray favorites = row.optJSONArray("favorites");
        return ok(obj("DownloadFavorites", obj("Favorites", (favorites == null ? new JSONArray() : favorites).toString()),
                "lastuploadtime", row.optLong("time")));
    }

    /**
     * Two-way sync of favourites, each identified by its "UUID". The request's update items
     * replace the stored ones, its delete entries (UUIDs, or items holding one) remove them.
     * The answer carries the items changed since server_last_sync_utc (all of them with
     * flag.require_all), what was done, and the backup's size when reply_old_version is set.
     */
    private Out syncFavorites(In in) throws JSONException {
        JSONObject row = store.row("favoriteSync", in.session.owner());
        JSONObject items = row.optJSONObject("items");
        if (items == null) row.put("items", items = new JSONObject());
        JSONObject flag = in.data.optJSONObject("flag");
        if (flag == null) flag = new JSONObject();
        long now = store.now() / 1000;
        long since = in.data.optLong("server_last_sync_utc");
        boolean replaceAll = flag.optBoolean("server_remove_all");
        if (replaceAll) row.put("items", items = new JSONObject());

        JSONArray doneDelete = new JSONArray();
        JSONArray deletes = in.data.optJSONArray("delete");
        for (int i = 0; deletes != null && i < deletes.length(); i++) {
            Object d = deletes.get(i);
            String id = d instanceof JSONObject ? ((JSONObject) d).optString("UUID") : String.valueOf(d);
            if (items.remove(id) != null) doneDelete.put(id);
        }
        JSONArray doneUpdate = new JSONArray();
        JSONArray updates = in.data.optJSONArray("update");
        for (int i = 0; updates != null && i < updates.length(); i++) {
            JSONObject item = updates.optJSONObject(i);
            if (item == null || item.optString("UUID").isEmpty()) continue;
            items.put(item.optString("UUID"), obj("item", item, "utc", now));
            doneUpdate.put(item.optString("UUID"));
        }
        int version = row.optInt("version") + (doneDelete.length() + doneUpdate.length() > 0 ? 1 : 0);
        row.put("version", version);

        JSONArray changed = new JSONArray();
        JSONArray all = new JSONArray();
        for (Iterator<String> it = items.keys(); it.hasNext(); ) {
            JSONObject e = items.getJSONObject(it.next());
            all.put(e.get("item"));
            if (e.optLong("utc") > since && !contains(doneUpdate, e.getJSONObject("item").optString("UUID"))) {
                changed.put(e.get("item"));
            }
        }
        JSONObject out = obj("version", version, "server_last_sync_utc", now, "update", changed,
                "done", obj("delete", doneDelete, "update", doneUpdate),
                "flag", obj("replace_all", replaceAll, "old_version", in.data.optInt("version") < version - 1));
        if (flag.optBoolean("require_all") || flag.optBoolean("merge")) out.put("all_favorites", all);
        if (flag.optBoolean("reply_old_version")) {
            JSONObject backup = store.row("favoriteBackups", in.session.owner());
            JSONArray old = backup.optJSONArray("favorites");
            out.put("old_favorites_info", obj("lastuploadtime", backup.optLong("time"), "count", old == null ? 0 : old.length()));
        }
        return ok(out);
    }

    private static boolean contains(JSONArray a, String s) {
        for (int i = 0; i < a.length(); i++) if (s.equals(a.optString(i))) return true;
        return false;
    }

    // ---- settings backup ----

    private Out saveOption(In in, String kind) throws JSONException {
        store.row("options", in.session.owner()).put(kind, in.datas);
        return ok(new JSONArray());
    }

    private JSONArray option(In in, String kind) {
        JSONArray a = store.row("options", in.session.owner()).optJSONArray(kind);
        return a == null ? new JSONArray() : a;
    }

    private Out getUserOptionInfo(In in) {
        JSONObject backup = store.row("favoriteBackups", in.session.owner());
        JSONArray favorites = backup.optJSONArray("favorites");
        return ok(obj("NaviKingOption_Download", option(in, "settings"),
                "NaviKingOption_HAC_Download", option(in, "homeOffice"),
                "CheckLastFavorites", new JSONArray().put(obj("lastuploadtime", backup.optLong("time"),
                        "count", favorites == null ? 0 : favorites.length())),
                "GetPlanList", planList(in.session.owner())));
    }

    // ---- trips ----

    /** Summaries of the plans of one owner ("suggested" for the shipped suggestions). */
    private JSONArray planList(String owner) {
        JSONArray list = new JSONArray();
        JSONObject plans = store.table("plans");
        if (owner.equals("suggested")) {
            JSONArray shipped = gw.server.info.suggestedPlans();
            for (int i = 0; i < shipped.length(); i++) list.put(summary(shipped.optJSONObject(i)));
            return list;
        }
        for (Iterator<String> it = plans.keys(); it.hasNext(); ) {
            JSONObject p = plans.optJSONObject(it.next());
            if (owner.equals(p.optString("owner"))) list.put(summary(p));
        }
        return list;
    }

    private static JSONObject summary(JSONObject p) {
        long utc = p.optLong("updatetime_utc");
        return obj("planid", p.optString("planid"), "name", p.optString("name"), "updatetime", time(utc * 1000),
                "updatetime_utc_real", utc, "plandays", p.optInt("days", 1), "planimageurl", "",
                "havecp", 0, "plantype", p.optInt("plantype"), "copies", p.optInt("copies"),
                "planshare", p.optString("planid"));
    }

    private JSONObject plan(String id) {
        JSONObject p = store.table("plans").optJSONObject(id);
        if (p != null) return p;
        JSONArray shipped = gw.server.info.suggestedPlans();
        for (int i = 0; i < shipped.length(); i++) {
            if (id.equals(shipped.optJSONObject(i).optString("planid"))) return shipped.optJSONObject(i);
        }
        return null;
    }

    private Out getPlanDetail(In in) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < in.datas.length(); i++) {
            JSONObject p = plan(in.datas.optJSONObject(i).optString("planid"));
            if (p == null) continue;
            out.put(obj("host", p.optString("owner").equals(in.session.owner()) ? 1 : 0, "name", p.optString("name"),
                    "planid", p.optString("planid"), "username", ownerName(p.optString("owner")),
                    "userid", p.optString("owner"), "days", p.optInt("days", 1),
                    "updatetime", time(p.optLong("updatetime_utc") * 1000), "updatetime_utc", p.optLong("updatetime_utc"),
                    "desc", p.optString("memo"), "views", 0, "copdies", p.optInt("copies"), "havecp", 0,
                    "status", p.optInt("status"), "planshare", p.optString("planid"), "userimage", "",
                    "tags", new JSONArray(), "pois", pois(p.optJSONArray("points"))));
        }
        return ok(out);
    }

    private String ownerName(String owner) {
        JSONObject row = owner.startsWith("phone:") ? store.table("accounts").optJSONObject(owner.substring(6))
                : owner.startsWith("fb:") ? store.table("fb").optJSONObject(owner.substring(3)) : null;
        return row == null ? "" : row.optString("username");
    }

    /** The uploaded points in the form the plan detail carries them. */
    private static JSONArray pois(JSONArray points) {
        JSONArray out = new JSONArray();
        for (int i = 0; points != null && i < points.length(); i++) {
            JSONObject p = points.optJSONObject(i);
            out.put(obj("poiname", p.optString("name"), "lat", p.optInt("lat"), "lon", p.optInt("lon"),
                    "tel", p.optString("tel"), "address", p.optString("address"), "day", p.optInt("day", 1),
                    "order", p.optInt("order"), "memo", p.optString("memo"), "uk", p.optString("uk")));
        }
        return out;
    }

    /** planid "" creates a plan; an existing id of the same owner is replaced. */
    private Out uploadPlan(In in) throws JSONException {
        String id = in.str("planid");
        JSONObject old = id.isEmpty() ? null : store.table("plans").optJSONObject(id);
        if (!id.isEmpty() && (old == null || !old.optString("owner").equals(in.session.owner()))) {
            return fail(FAILED, "no such plan");
        }
        if (id.isEmpty()) id = "P" + store.next("plan");
        long now = store.now() / 1000;
        JSONObject p = obj("planid", id, "owner", in.session.owner(), "name", in.str("planname"),
                "memo", in.str("planmemo"), "status", in.data.optInt("status"), "days", in.data.optInt("days", 1),
                "points", in.data.optJSONArray("points") == null ? new JSONArray() : in.data.getJSONArray("points"),
                "copies", old == null ? 0 : old.optInt("copies"), "updatetime_utc", now);
        store.table("plans").put(id, p);
        return ok(obj("planid", id, "updatetime_utc", now));
    }

    private Out copyPlan(In in) throws JSONException {
        JSONObject src = plan(in.str("planid"));
        if (src == null) return fail(FAILED, "no such plan");
        src.put("copies", src.optInt("copies") + 1);
        String id = "P" + store.next("plan");
        long now = store.now() / 1000;
        JSONObject copy = new JSONObject(src.toString());
        copy.put("planid", id);
        copy.put("owner", in.session.owner());
        copy.put("copies", 0);
        copy.put("plantype", 0);
        copy.put("updatetime_utc", now);
        store.table("plans").put(id, copy);
        return ok(obj("planid", id, "updatetime_utc", now));
    }

    private Out deletePlan(In in) {
        JSONArray failed = new JSONArray();
        for (int i = 0; i < in.datas.length(); i++) {
            String id = in.datas.optJSONObject(i).optString("planid");
            JSONObject p = store.table("plans").optJSONObject(id);
            if (p == null || !p.optString("owner").equals(in.session.owner())) failed.put(id);
            else store.table("plans").remove(id);
        }
        return ok(obj("del_error", failed));
    }

    /** Keeps an upload as sent, with its owner and time. */
    private Out keep(String list, In in) {
        store.list(list).put(obj("owner", in.session.owner(), "time", store.now(), "op", in.op, "datas", in.datas));
        return ok(new JSONArray());
    }
}
