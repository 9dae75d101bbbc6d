// Local server's friend locator: sign-up on the info service (GenPhoneCode_Mobile, PhoneNumRegister, PhoneUserRegister) and the WS_Gotcha operations, kept in the store.
package com.tortafen.localserver;

import com.tortafen.localserver.SoapGateway.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A member is known by the phone id (the number without leading zeros) and signs in with the
 * AuthHeader Username (that number) and Password. Friend records travel as
 * "id,lat,lon,status,time,nickname" (own record without the id); invitations as "id,nickname".
 */
final class FriendOps {
    /** The WS_Gotcha operations the app calls. */
    private static final String[] FRIEND_OPS = {"AcceptInvite", "DelFriend", "DenyInvite", "GetAllFriendsArray", "GetHeadShot",
            "GetHeadShotUpdateTime", "GetInvitesArray", "GetLocationArray", "PoliingArray", "SendInvite", "SerachFriend",
            "SetLocation", "SetUserStatus", "SetdNickName"};

    private final SoapGateway soap;
    private final Store store;
    private final SecureRandom random = new SecureRandom();

    FriendOps(SoapGateway soap) {
        this.soap = soap;
        this.store = soap.store;
    }

    static String id(String phone) {
        String digits = phone == null ? "" : phone.trim().replaceAll("\\D", "");
        String id = digits.replaceFirst("^0+", "");
        return id.isEmpty() && !digits.isEmpty() ? "0" : id;
    }

    private JSONObject user(String phone) {
        return store.table("friendUsers").optJSONObject(id(phone));
    }

    /** The sign-up code last sent to a number, or null. */
    String lastCode(String phone) {
        JSONObject pending = store.table("friendCodes").optJSONObject(id(phone));
        return pending == null ? null : pending.optString("code", null);
    }

    void register() {
        soap.op("GenPhoneCode_Mobile", this::sendCode);
        soap.op("PhoneNumRegister", this::checkCode);
        soap.op("PhoneUserRegister", this::createUser);
        for (String op : FRIEND_OPS) {
            SoapGateway.Op body = friendOp(op);
            if (body != null) soap.op(op, call -> {
                if (signedIn(call) == null) throw new SoapGateway.Fault("Client", "wrong user name or password");
                return body.run(call);
            });
        }
    }

    /** The caller's record when the header's user and password match, else null (the call then answers a fault). */
    private JSONObject signedIn(Call call) {
        JSONObject me = user(call.user());
        return me != null && me.optString("password").equals(call.header.get("Password")) ? me : null;
    }

    private Object sendCode(Call call) {
        String id = id(call.p("PhoneNum"));
        if (id.isEmpty()) return "0";
        store.row("friendCodes", id);
        Store.put(store.row("friendCodes", id), "code", String.format(Locale.US, "%06d", random.nextInt(1000000)));
        return "1";
    }

    /** 1 when the code matches, -1 when the number is already a member, 0 otherwise. */
    private Object checkCode(Call call) throws JSONException {
        String id = id(call.p("PhoneNum"));
        if (store.table("friendUsers").has(id)) return "-1";
        JSONObject pending = store.table("friendCodes").optJSONObject(id);
        if (pending == null || !pending.optString("code").equals(call.p("Code").trim())) return "0";
        pending.put("verified", true);
        return "1";
    }

    private Object createUser(Call call) throws JSONException {
        String id = id(call.p("PhoneNum"));
        if (store.table("friendUsers").has(id)) return "-1";
        JSONObject pending = store.table("friendCodes").optJSONObject(id);
        if (pending == null || !pending.optBoolean("verified") || call.p("psw").isEmpty()) return "0";
        store.table("friendUsers").put(id, JsonGateway.obj("password", call.p("psw"), "idnum", call.p("IDNum"), "nickname", id,
                "status", 0, "lat", 0, "lon", 0, "time", 0, "friends", new JSONArray(), "invites", new JSONArray(),
                "headshot", "", "headshotTime", 0));
        store.table("friendCodes").remove(id);
        return "1";
    }

    private static String target(Call call) {
        return id(call.params.containsKey("FriendID") ? call.p("FriendID") : call.p("PhoneID"));
    }

    private SoapGateway.Op friendOp(String op) {
        switch (op) {
            case "SetUserStatus":
                return call -> {
                    Store.put(signedIn(call), "status", call.i("UserStatus", 0));
                    return "true";
                };
            case "SetLocation":
            case "PoliingArray":
                return call -> {
                    JSONObject me = signedIn(call);
                    if (call.params.containsKey("Lat")) me.put("lat", call.i("Lat", 0));
                    if (call.params.containsKey("Lon")) me.put("lon", call.i("Lon", 0));
                    if (call.params.containsKey("UserStatus")) me.put("status", call.i("UserStatus", 0));
                    me.put("time", store.now() / 1000);
                    return op.equals("SetLocation") ? "true" : friends(me);
                };
            case "SetdNickName":
                return call -> {
                    signedIn(call).put("nickname", call.p("strNickNmae"));
                    return "true";
                };
            case "GetLocationArray":
                return call -> record(id(call.user()), signedIn(call)).substring(id(call.user()).length() + 1);
            case "GetAllFriendsArray":
                return call -> friends(signedIn(call));
            case "GetInvitesArray":
                return call -> {
                    JSONArray invites = signedIn(call).optJSONArray("invites");
                    List<String> out = new ArrayList<>();
                    for (int i = 0; i < invites.length(); i++) {
                        JSONObject from = user(invites.optString(i));
                        if (from != null) out.add(invites.optString(i) + "," + from.optString("nickname"));
                    }
                    return out.isEmpty() ? SoapGateway.EMPTY : out;
                };
            case "SendInvite":
                return call -> {
                    String me = id(call.user()), to = target(call);
                    JSONObject other = user(to);
                    if (other == null || to.equals(me) || contains(other.optJSONArray("friends"), me)) return "false";
                    if (!contains(other.optJSONArray("invites"), me)) other.getJSONArray("invites").put(me);
                    return "true";
                };
            case "SerachFriend":
                return call -> user(target(call)) != null ? "true" : "false";
            case "AcceptInvite":
                return call -> {
                    String me = id(call.user()), from = target(call);
                    JSONObject mine = signedIn(call), theirs = user(from);
                    if (!remove(mine.getJSONArray("invites"), from) || theirs == null) return "false";
                    if (!contains(mine.optJSONArray("friends"), from)) mine.getJSONArray("friends").put(from);
                    if (!contains(theirs.optJSONArray("friends"), me)) theirs.getJSONArray("friends").put(me);
                    return "true";
                };
            case "DenyInvite":
                return call -> remove(signedIn(call).getJSONArray("invites"), target(call)) ? "true" : "false";
            case "DelFriend":
                return call -> {
                    String me = id(call.user()), other = target(call);
                    boolean had = remove(signedIn(call).getJSONArray("friends"), other);
                    JSONObject theirs = user(other);
                    if (theirs != null) remove(theirs.getJSONArray("friends"), me);
                    return had ? "true" : "false";
                };
            case "GetHeadShot":
                return call -> {
                    JSONObject u = user(target(call));
                    return u == null || u.optString("headshot").isEmpty() ? SoapGateway.NONE : u.optString("headshot");
                };
            case "GetHeadShotUpdateTime":
                return call -> {
                    JSONObject u = user(target(call));
                    return u == null ? SoapGateway.NONE : String.valueOf(u.optLong("headshotTime"));
                };
            default:
                return null;
        }
    }

    private static String record(String id, JSONObject u) {
        return id + "," + u.optInt("lat") + "," + u.optInt("lon") + "," + u.optInt("status") + "," + u.optLong("time") + ","
                + u.optString("nickname");
    }

    /** The caller's friends as records; a user who chose to show offline (2) counts as offline. */
    private Object friends(JSONObject me) {
        JSONArray ids = me.optJSONArray("friends");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject f = user(ids.optString(i));
            if (f == null) continue;
            JSONObject shown = f;
            if (f.optInt("status") == 2) {
                shown = JsonGateway.obj("lat", f.optInt("lat"), "lon", f.optInt("lon"), "status", 0, "time", f.optLong("time"),
                        "nickname", f.optString("nickname"));
            }
            out.add(record(ids.optString(i), shown));
        }
        return out.isEmpty() ? SoapGateway.EMPTY : out;
    }

    private static boolean contains(JSONArray a, String s) {
        for (int i = 0; a != null && i < a.length(); i++) if (s.equals(a.optString(i))) return true;
        return false;
    }

    private static boolean remove(JSONArray a, String s) {
        for (int i = 0; i < a.length(); i++) {
            if (s.equals(a.optString(i))) {
                a.remove(i);
                return true;
            }
        }
        return false;
    }
}
