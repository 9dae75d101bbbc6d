// Local server's store: what the app writes (accounts, favourites, trips, friends, uploads), kept in memory and optionally in one JSON file; plus pass codes.
package com.tortafen.localserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * One JSON tree of named tables. Callers lock the store while they read and change it, then call
 * {@link #commit()}, which writes the tree to the file when one was given. Pass codes live in
 * memory only: after a restart the app gets -7 and fetches a new one.
 */
public final class Store {
    /** Lifetime of a pass code: a day, longer than the 12 hours the app keeps one before it asks again. */
    public static final long PASS_TTL_MILLIS = 24 * 60 * 60 * 1000L;

    private final File file;
    private JSONObject root = new JSONObject();
    private final Map<String, Session> passes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long clockOffset;

    /** Who a pass code was issued to: a member key ("phone:...", "fb:...") or "" for a device alone. */
    static final class Session {
        final String member;
        final String did;
        final long issued;

        Session(String member, String did, long issued) {
            this.member = member;
            this.did = did;
            this.issued = issued;
        }

        /** The owner of member data: the member, else the device. */
        String owner() {
            return member.isEmpty() ? "did:" + did : member;
        }
    }

    Store(File file) {
        this.file = file;
        if (file != null && file.isFile()) {
            try {
                root = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /** Server time, moved on by tests with {@link #advanceClock}. */
    public synchronized long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    public synchronized void advanceClock(long millis) {
        clockOffset += millis;
    }

    /** A table (JSON object) of the tree, created when missing. */
    synchronized JSONObject table(String name) {
        JSONObject t = root.optJSONObject(name);
        if (t == null) {
            t = new JSONObject();
            put(root, name, t);
        }
        return t;
    }

    /** A list (JSON array) of the tree, created when missing. */
    synchronized JSONArray list(String name) {
        JSONArray a = root.optJSONArray(name);
        if (a == null) {
            a = new JSONArray();
            put(root, name, a);
        }
        return a;
    }

    /** A row of a table, created when missing. */
    synchronized JSONObject row(String table, String key) {
        JSONObject t = table(table);
        JSONObject r = t.optJSONObject(key);
        if (r == null) {
            r = new JSONObject();
            put(t, key, r);
        }
        return r;
    }

    /** Next number of a named sequence, starting at 1. */
    synchronized int next(String sequence) {
        JSONObject seq = table("sequences");
        int n = seq.optInt(sequence) + 1;
        put(seq, sequence, n);
        return n;
    }

    synchronized void commit() {
        if (file == null) return;
        try {
            File tmp = new File(file.getPath() + ".tmp");
            Files.write(tmp.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    synchronized String issuePass(String member, String did) {
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        StringBuilder code = new StringBuilder();
        for (byte b : bytes) code.append(String.format("%02x", b));
        passes.put(code.toString(), new Session(member, did == null ? "" : did, now()));
        return code.toString();
    }

    /** The session of a pass code, or null when it is unknown or older than {@link #PASS_TTL_MILLIS}. */
    synchronized Session session(String code) {
        Session s = code == null ? null : passes.get(code);
        if (s != null && now() - s.issued >= PASS_TTL_MILLIS) {
            passes.remove(code);
            return null;
        }
        return s;
    }

    static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
