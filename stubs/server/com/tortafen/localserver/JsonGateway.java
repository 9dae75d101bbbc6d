// Local server's JSON gateways: {"input_code","input_datas"} in, {"output_code","output_msg","output_data"} out, with pass codes that expire (-7).
package com.tortafen.localserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The main gateway (/api/cht/, /api/chtn5/), the older one (/Api/CHT/) and the TMC API
 * (/wa_tmc/api/) share one set of operations, named by the last part of the path. GetPass issues
 * pass codes; every other operation needs a live one and answers -7 otherwise. What the member
 * operations keep is in {@link Store}; the information services read {@link InfoData}.
 */
final class JsonGateway {
    static final int OK = 1;
    static final int FAILED = 0;
    static final int EXPIRED = -7;
    /** Not a member / wrong account (GetPass, member operations). */
    static final int NOT_MEMBER = -4;

    interface Op {
        Out run(In in) throws JSONException;
    }

    /** One call: its operation, the first input_datas object (or an empty one), all of them, and the pass code's session. */
    static final class In {
        final String op;
        final JSONObject body;
        final JSONArray datas;
        final JSONObject data;
        final Store.Session session;

        In(String op, JSONObject body, Store.Session session) {
            this.op = op;
            this.body = body;
            JSONArray d = body.optJSONArray("input_datas");
            this.datas = d == null ? new JSONArray() : d;
            JSONObject first = datas.optJSONObject(0);
            this.data = first == null ? new JSONObject() : first;
            this.session = session;
        }

        String str(String key) {
            return data.isNull(key) ? "" : data.optString(key);
        }
    }

    /** One answer. */
    static final class Out {
        final int code;
        final String msg;
        final Object data;

        Out(int code, String msg, Object data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }

        String toJson() {
            JSONObject o = new JSONObject();
            Store.put(o, "output_code", code);
            Store.put(o, "output_msg", msg);
            Store.put(o, "output_data", data == null ? new JSONArray() : data);
            return o.toString();
        }
    }

    static Out ok(Object data) {
        return new Out(OK, "success", data);
    }

    static Out ok(JSONObject item) {
        return new Out(OK, "success", new JSONArray().put(item));
    }

    static Out fail(int code, String msg) {
        return new Out(code, msg, new JSONArray().put(obj("msg", msg)));
    }

    /** A JSON object from key, value pairs. */
    static JSONObject obj(Object... pairs) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            Store.put(o, (String) pairs[i], pairs[i + 1] == null ? JSONObject.NULL : pairs[i + 1]);
        }
        return o;
    }

    final LocalServer server;
    final Store store;
    final Map<String, Op> ops = new HashMap<>();
    final MemberOps members;

    JsonGateway(LocalServer server) {
        this.server = server;
        this.store = server.store;
        members = new MemberOps(this);
        members.register();
        server.info.registerJson(this);
        server.ads.registerJson(this);
    }

    void op(String name, Op op) {
        ops.put(name.toLowerCase(), op);
    }

    LocalServer.Reply handle(String path, String body) {
        String lower = path.toLowerCase();
        if (!(lower.startsWith("/api/cht/") || lower.startsWith("/api/chtn5/") || lower.startsWith("/wa_tmc/api/"))) {
            return null;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        Op op = ops.get(name.toLowerCase());
        if (op == null && !name.equalsIgnoreCase("GetPass")) {
            return null;
        }
        JSONObject request;
        try {
            request = new JSONObject(body);
        } catch (JSONException e) {
            return LocalServer.Reply.json(fail(FAILED, "request is not JSON").toJson());
        }
        Out out;
        try {
            synchronized (store) {
                if (name.equalsIgnoreCase("GetPass")) {
                    out = getPass(new In(name, request, null));
                } else {
                    Store.Session session = store.session(request.optString("input_code", ""));
                    out = session == null ? fail(EXPIRED, "pass code expired") : op.run(new In(name, request, session));
                }
                store.commit();
            }
        } catch (JSONException | RuntimeException e) {
            e.printStackTrace();
            out = fail(FAILED, "bad request: " + e.getMessage());
        }
        return LocalServer.Reply.json(out.toJson());
    }

    /**
     * sourceid 3: a device (did); 2: a phone account (account, password as the app encodes it);
     * 1: a Facebook member (opid). A Facebook id that is no member here gets -4 with a device pass
     * code, which the app uses to register it.
     */
    Out getPass(In in) {
        String did = in.str("did");
        switch (in.str("sourceid")) {
            case "1": {
                String opid = in.str("opid");
                if (opid.isEmpty()) return fail(FAILED, "opid missing");
                if (!store.table("fb").has(opid)) {
                    return new Out(NOT_MEMBER, "not a member", new JSONArray().put(
                            obj("code", store.issuePass("", did), "msg", "not a member")));
                }
                return passOut(store.issuePass("fb:" + opid, did));
            }
            case "2": {
                String account = in.str("account");
                JSONObject row = store.table("accounts").optJSONObject(account);
                if (row == null || !row.has("password")) return fail(NOT_MEMBER, "account not registered");
                if (!row.optString("password").trim().equals(in.str("password").trim())) {
                    return fail(NOT_MEMBER, "wrong password");
                }
                return passOut(store.issuePass("phone:" + account, did));
            }
            case "3":
                if (did.isEmpty()) return fail(FAILED, "did missing");
                return passOut(store.issuePass("", did));
            default:
                return fail(FAILED, "unknown sourceid");
        }
    }

    private static Out passOut(String code) {
        return ok(obj("code", code, "msg", "success"));
    }
}
