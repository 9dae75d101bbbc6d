// Local server's ads API, banner ad, network-quality collector, coupon service and coupon pages, and the files it hands out (pictures, streams, downloads); ads answer "no ad" unless a test put one.
package com.tortafen.localserver;

import static com.tortafen.localserver.JsonGateway.obj;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Ads API (/api/Op): GetPass issues a pass code; GetVideoAd, GetVideoSchedule and
 * GetVideoAdRealTime answer an empty list unless a test called {@link #putAd}; the upload
 * operations keep their logs. The main gateway's GetNaviKingAD answers the time windows of the
 * data set's sponsored activities (campaigns) that are not over. The network-quality collector's
 * UploadNetworkInfo keeps its records and SpeedTest answers the asked kilobytes. Coupon service (/coupon/...):
 * the request names its table and the fields decide the service (AppID: verify code; CouponID:
 * shops near the user; Lat/Lon: coupons around).
 */
public final class AdsGateway {
    private final LocalServer server;
    private final Store store;
    private final Map<String, JSONArray> ads = new HashMap<>();

    AdsGateway(LocalServer server) {
        this.server = server;
        this.store = server.store;
    }

    /** Puts an ad (the JSON array the app receives as output_data) for an ads operation, or "banner" for the banner page's HTML in a one-element array. */
    public synchronized void putAd(String op, JSONArray items) {
        ads.put(op.toLowerCase(Locale.US), items);
    }

    public synchronized void clearAds() {
        ads.clear();
    }

    /** A copy of what the app uploaded: "adLogs" (ad impressions, skips, clicks) or "networkInfo" (collector records). */
    public JSONArray uploaded(String list) {
        synchronized (store) {
            try {
                return new JSONArray(store.list(list).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    synchronized JSONArray adsFor(String op) {
        JSONArray a = ads.get(op.toLowerCase(Locale.US));
        return a == null ? new JSONArray() : a;
    }

    void registerJson(JsonGateway gw) {
        gw.op("GetNaviKingAD", in -> {
            InfoData info = server.info;
            JSONArray out = new JSONArray();
            JSONArray all = info.list("campaigns", "campaigns");
            for (int i = 0; i < all.length(); i++) {
                JSONObject c = all.optJSONObject(i);
                long end = info.parse("yyyy-MM-dd HH:mm:ss", c.optString("enddate"));
                if (end < store.now()) continue;
                out.put(obj("id", c.optInt("id"), "adtype", c.optInt("adtype"), "name", c.optString("name"),
                        "startdate", info.parse("yyyy-MM-dd HH:mm:ss", c.optString("startdate")) / 1000, "enddate", end / 1000));
            }
            return JsonGateway.ok(out);
        });
    }

    LocalServer.Reply handle(String op, String body) {
        JSONObject request;
        try {
            request = new JSONObject(body);
        } catch (JSONException e) {
            return LocalServer.Reply.json(JsonGateway.fail(JsonGateway.FAILED, "request is not JSON").toJson());
        }
        JsonGateway.Out out;
        synchronized (store) {
            JSONArray datas = request.optJSONArray("input_datas");
            JSONObject data = datas == null || datas.optJSONObject(0) == null ? new JSONObject() : datas.optJSONObject(0);
            if (op.equalsIgnoreCase("GetPass")) {
                String did = data.optString("did", "");
                out = did.isEmpty() ? JsonGateway.fail(JsonGateway.FAILED, "did missing")
                        : JsonGateway.ok(obj("code", store.issuePass("", did), "msg", "success"));
            } else if (op.equalsIgnoreCase("UploadNetworkInfo")) {
                JSONArray rows = datas == null ? new JSONArray() : datas;
                for (int i = 0; i < rows.length(); i++) store.list("networkInfo").put(rows.opt(i));
                store.commit();
                out = JsonGateway.ok(obj("count", rows.length()));
            } else if (op.equalsIgnoreCase("SpeedTest")) {
                char[] payload = new char[Math.max(0, Math.min(1024, data.optInt("kb", 10))) * 1024];
                java.util.Arrays.fill(payload, '0');
                out = JsonGateway.ok(obj("data", new String(payload)));
            } else if (store.session(request.optString("input_code", "")) == null) {
                out = JsonGateway.fail(JsonGateway.EXPIRED, "pass code expired");
            } else if (op.equalsIgnoreCase("GetVideoAd") || op.equalsIgnoreCase("GetVideoSchedule")) {
                out = JsonGateway.ok(adsFor(op));
            } else if (op.equalsIgnoreCase("GetVideoAdRealTime")) {
                JSONArray channel = adsFor(op + ":" + data.optString("channelid"));
                out = JsonGateway.ok(channel.length() > 0 ? channel : adsFor(op));
            } else if (op.equalsIgnoreCase("UploadAdImpression") || op.equalsIgnoreCase("UploadAdSkip")
                    || op.equalsIgnoreCase("uploadadclick")) {
                store.list("adLogs").put(obj("op", op, "time", store.now(), "data", data));
                store.commit();
                out = JsonGateway.ok(obj("code", "1", "msg", "success"));
            } else {
                return null;
            }
        }
        return LocalServer.Reply.json(out.toJson());
    }

    LocalServer.Reply handleOther(String path, Map<String, String> query, String body) {
        if (path.startsWith("/ad.aspx")) {
            JSONArray banner = adsFor("banner");
            String html = banner.length() > 0 ? banner.optString(0) : "<html><body></body></html>";
            return LocalServer.Reply.text(200, "text/html", html);
        }
        if (path.startsWith("/coupon/")) return coupon(body);
        if (path.startsWith("/ws_coupon/CouponSite/")) return couponPage(path.substring(path.lastIndexOf('/') + 1));
        if (path.startsWith("/files/")) return file(path.substring(7), query);
        return null;
    }

    // ---------------------------------------------------------------- coupon service

    private LocalServer.Reply coupon(String body) {
        JSONObject request;
        try {
            request = new JSONObject(body);
        } catch (JSONException e) {
            return LocalServer.Reply.text(400, "text/plain", "not JSON");
        }
        Iterator<String> tables = request.keys();
        if (!tables.hasNext()) return LocalServer.Reply.text(400, "text/plain", "no table");
        String table = tables.next();
        JSONArray rows = request.optJSONArray(table);
        JSONObject data = rows == null || rows.optJSONObject(0) == null ? new JSONObject() : rows.optJSONObject(0);
        InfoData info = server.info;
        synchronized (store) {
            if (data.has("AppID")) {
                String code = Integer.toHexString(Math.abs((data.optString("DeviceID") + store.now()).hashCode()));
                Store.put(store.row("couponDevices", code), "device", data.optString("DeviceID"));
                store.commit();
                return LocalServer.Reply.text(200, "text/plain", code);
            }
            if (!store.table("couponDevices").has(data.optString("VerifyCode"))) {
                return LocalServer.Reply.text(403, "text/plain", "unknown verify code");
            }
            double lat = InfoData.degrees(data.optDouble("Lat", 0)), lon = InfoData.degrees(data.optDouble("Lon", 0));
            JSONArray out = new JSONArray();
            JSONArray all = info.list("coupons", "coupons");
            for (int i = 0; i < all.length(); i++) {
                JSONObject c = all.optJSONObject(i);
                if (!info.active(c) || data.has("CouponID") && c.optInt("cpid") != data.optInt("CouponID")) continue;
                JSONObject p = info.poi(c.optString("uk"));
                double km = p == null ? 0 : InfoData.km(lat, lon, p.optDouble("lat"), p.optDouble("lon"));
                if (data.has("CouponID")) {
                    out.put(obj("UBCode", c.optString("uk"), "Name", p == null ? "" : p.optString("name"),
                            "Lat", p == null ? 0 : InfoData.e6(p.optDouble("lat")), "Lon", p == null ? 0 : InfoData.e6(p.optDouble("lon")),
                            "Distance", Math.round(km * 1000)));
                } else if (km <= 5) {
                    out.put(obj("CouponID", c.optInt("cpid"), "Title", c.optString("title"), "Content", c.optString("content"),
                            "FileName", c.optString("file"), "StartDate", c.optString("startdt"), "EndDate", c.optString("enddt"),
                            "StoreName", c.optString("name"), "UBCode", c.optString("uk"), "Lat", p == null ? 0 : InfoData.e6(p.optDouble("lat")),
                            "Lon", p == null ? 0 : InfoData.e6(p.optDouble("lon")), "Distance", Math.round(km * 1000)));
                }
            }
            JSONObject reply = data.has("CouponID") ? obj("POCData", out, table, out) : obj("CouponData", out);
            return LocalServer.Reply.json(reply.toString());
        }
    }

    private LocalServer.Reply couponPage(String file) {
        String name = file.replaceAll("\\.html?$", "");
        JSONArray all = server.info.list("coupons", "coupons");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.optJSONObject(i);
            if (!c.optString("file").equals(name) || !file.endsWith(".htm")) continue;
            return LocalServer.Reply.text(200, "text/html", "<html><head><meta charset=\"utf-8\"><title>" + SoapGateway.escape(c.optString("title"))
                    + "</title></head><body><h1>" + SoapGateway.escape(c.optString("title")) + "</h1><p>" + SoapGateway.escape(c.optString("content"))
                    + "</p><p>" + SoapGateway.escape(c.optString("name")) + ", until " + c.optString("enddt") + "</p></body></html>");
        }
        return null;
    }

    // ---------------------------------------------------------------- files

    /**
     * photo/UK/n.png, coupon/ID.png, bus/KIND/ID/n.png: pictures; promo/FILE.htm: an offer's page;
     * cctv/ID.png and cctv/ID.mjpg: a camera's picture or stream, coloured by the traffic at its
     * junction; release and guidebook files of the data set: a small zip naming what it is.
     */
    private LocalServer.Reply file(String name, Map<String, String> query) {
        InfoData info = server.info;
        String[] part = name.split("/");
        if (part[0].equals("cctv") && part.length == 2) {
            JSONObject cam = info.camera(parseInt(part[1].replaceAll("\\..*", "")));
            if (cam == null) return null;
            byte[] png = Base64.getDecoder().decode(InfoData.picture(info.trafficFactor(cam.optInt("node")), 320, 240));
            if (part[1].endsWith(".png")) return new LocalServer.Reply(200, "image/png", png);
            byte[] frame = Base64.getDecoder().decode(InfoData.picture(info.trafficFactor(cam.optInt("node")), 320, 240, "jpg"));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < 3; i++) {
                byte[] head = ("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + frame.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
                out.write(head, 0, head.length);
                out.write(frame, 0, frame.length);
                out.write('\r');
                out.write('\n');
            }
            return new LocalServer.Reply(200, "multipart/x-mixed-replace; boundary=frame", out.toByteArray());
        }
        if (part[0].equals("promo") && part.length == 2 && part[1].endsWith(".htm")) {
            JSONObject offer = info.promotion(part[1].substring(0, part[1].length() - 4));
            if (offer == null) return null;
            return LocalServer.Reply.text(200, "text/html", "<html><head><meta charset=\"utf-8\"><title>" + SoapGateway.escape(offer.optString("title"))
                    + "</title></head><body><h1>" + SoapGateway.escape(offer.optString("title")) + "</h1><p>" + SoapGateway.escape(offer.optString("content"))
                    + "</p><p>Until " + offer.optString("enddt") + "</p></body></html>");
        }
        if (part[0].equals("photo") || part[0].equals("coupon") || part[0].equals("bus")) {
            boolean small = "s".equals(query.get("size"));
            return new LocalServer.Reply(200, "image/png", Base64.getDecoder().decode(
                    InfoData.picture((name.hashCode() & 3) / 3.0, small ? 80 : 320, small ? 60 : 240)));
        }
        byte[] zip = release(name);
        return zip == null ? null : new LocalServer.Reply(200, "application/zip", zip);
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The bytes of a file the data set lists, or null; as long as its size, where the data set gives one;
     * its entry in the folder the data set gives, where it gives one.
     */
    byte[] release(String file) {
        JSONObject rel = server.info.data("releases");
        for (String list : new String[] {"data", "voice", "guidebooks"}) {
            JSONArray a = rel.optJSONArray(list);
            for (int i = 0; a != null && i < a.length(); i++) {
                JSONObject r = a.optJSONObject(i);
                if (!r.optString("file").equals(file)) continue;
                String entry = r.optString("folder") + file;
                return zip(entry, r.toString(), r.has("size") ? r.optInt("size") - zip(entry, r.toString(), 0).length : -1);
            }
        }
        JSONObject program = rel.optJSONObject("program");
        return program != null && program.optString("file").equals(file) ? zip(file, program.toString(), -1) : null;
    }

    /** A zip of one text entry and, with pad &gt;= 0, a stored entry of pad zero bytes (each pad byte adds one byte to the zip). */
    static byte[] zip(String name, String text, int pad) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            ZipEntry e = new ZipEntry(name.replaceAll("\\.(zip|apk)$", "") + ".json");
            e.setTime(0);
            z.putNextEntry(e);
            z.write(text.getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
            if (pad >= 0) {
                byte[] zeros = new byte[pad];
                java.util.zip.CRC32 crc = new java.util.zip.CRC32();
                crc.update(zeros);
                ZipEntry p = new ZipEntry("pad.bin");
                p.setTime(0);
                p.setMethod(ZipEntry.STORED);
                p.setSize(pad);
                p.setCompressedSize(pad);
                p.setCrc(crc.getValue());
                z.putNextEntry(p);
                z.write(zeros);
                z.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
