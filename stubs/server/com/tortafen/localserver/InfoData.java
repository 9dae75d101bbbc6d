// Local server's information services: a small shipped data set (stubs/server/data) and answers selected and computed from each request's parameters.
package com.tortafen.localserver;

import static com.tortafen.localserver.JsonGateway.FAILED;
import static com.tortafen.localserver.JsonGateway.fail;
import static com.tortafen.localserver.JsonGateway.obj;
import static com.tortafen.localserver.JsonGateway.ok;

import com.tortafen.localserver.JsonGateway.In;
import com.tortafen.localserver.JsonGateway.Out;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/**
 * The data set (pois, roads, movies, flights, weather, oil, releases, trips, coupons) is read
 * once from its folder. Live values (traffic speeds, free parking spaces, weather of the day,
 * flight status, coupons left) are computed from the server clock in Taiwan time and from what
 * members did here, so the same request gives different answers at different times.
 */
final class InfoData {
    static final TimeZone TAIPEI = TimeZone.getTimeZone("Asia/Taipei");

    private final File dir;
    private final Map<String, JSONObject> files = new HashMap<>();
    LocalServer server;
    Store store;

    InfoData(File dir) {
        this.dir = dir;
    }

    /** One data file (name without .json); an empty object when it is missing. */
    synchronized JSONObject data(String name) {
        JSONObject o = files.get(name);
        if (o == null) {
            try {
                o = new JSONObject(new String(Files.readAllBytes(new File(dir, name + ".json").toPath()), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                o = new JSONObject();
            }
            files.put(name, o);
        }
        return o;
    }

    JSONArray list(String file, String key) {
        JSONArray a = data(file).optJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    JSONArray suggestedPlans() {
        return list("trips", "plans");
    }

    // ---------------------------------------------------------------- clock and geometry

    Calendar now() {
        Calendar c = Calendar.getInstance(TAIPEI, Locale.US);
        c.setTimeInMillis(store.now());
        return c;
    }

    String format(String pattern, long millis) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TAIPEI);
        return f.format(new Date(millis));
    }

    long parse(String pattern, String text) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TAIPEI);
        try {
            return f.parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Degrees from a request value in degrees or in millionths of a degree. */
    static double degrees(double v) {
        return Math.abs(v) > 1000 ? v / 1e6 : v;
    }

    static int e6(double degrees) {
        return (int) Math.round(degrees * 1e6);
    }

    /** Share of free-flow speed at this hour: rush hours on weekdays are slow. */
    double trafficFactor(int salt) {
        Calendar c = now();
        int h = c.get(Calendar.HOUR_OF_DAY);
        boolean weekday = c.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && c.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY;
        double f = h >= 23 || h < 6 ? 1.0 : 0.85;
        if (weekday && (h == 7 || h == 8 || h == 17 || h == 18)) f = 0.35 + (salt % 3) * 0.1;
        else if (weekday && (h == 9 || h == 16 || h == 19)) f = 0.6;
        return f;
    }

    /** A PNG of one colour, Base64; green, yellow or red by the given speed share. */
    static String picture(double share, int width, int height) {
        return picture(share, width, height, "png");
    }

    /** The same picture in another ImageIO format ("jpg" for the camera streams' frames). */
    static String picture(double share, int width, int height, String format) {
        int rgb = share > 0.7 ? 0x2E9E44 : share > 0.45 ? 0xE8B51C : 0xD23B2E;
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, format, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    // ---------------------------------------------------------------- places

    JSONObject poi(String uk) {
        JSONArray pois = list("pois", "pois");
        for (int i = 0; i < pois.length(); i++) {
            if (pois.optJSONObject(i).optString("uk").equals(uk.trim())) return pois.optJSONObject(i);
        }
        return null;
    }

    static String join(JSONArray a, String sep) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; a != null && i < a.length(); i++) sb.append(i == 0 ? "" : sep).append(a.optString(i));
        return sb.toString();
    }

    static String[] codes(String commaList) {
        return commaList.trim().isEmpty() ? new String[0] : commaList.split("\\s*[,;]\\s*");
    }

    /** Free spaces now: occupancy follows the hour (busy in office hours and evenings). */
    int freeSpaces(JSONObject p) {
        JSONObject park = p.optJSONObject("parking");
        int total = park.optInt("total");
        int h = now().get(Calendar.HOUR_OF_DAY);
        double busy = h < 7 ? 0.2 : h < 10 ? 0.6 : h < 17 ? 0.85 : h < 21 ? 0.95 : 0.5;
        busy = Math.min(1.0, busy + (p.optString("uk").hashCode() & 7) / 100.0);
        return (int) Math.round(total * (1 - busy));
    }

    JSONObject summary(JSONObject p) {
        JSONArray reviews = p.optJSONArray("reviews");
        return obj("poiid", p.optString("poiid"), "name", p.optString("name"), "mcn", p.optString("mcn"), "cn", p.optString("cn"),
                "rating", String.format(Locale.US, "%.1f", averageRating(reviews)), "reviews_count", String.valueOf(reviews == null ? 0 : reviews.length()),
                "tel", p.optString("tel"), "address", p.optString("address"), "lat", String.valueOf(e6(p.optDouble("lat"))),
                "lon", String.valueOf(e6(p.optDouble("lon"))), "cp_content", coupon(p.optInt("coupon")) == null ? "" : coupon(p.optInt("coupon")).optString("title"),
                "Description", p.optString("intro"), "poi_no", p.optString("poiid"), "brd_no", "", "uk", p.optString("uk"),
                "LocalKingRegister", 0);
    }

    static double averageRating(JSONArray reviews) {
        double sum = 0;
        int n = 0;
        for (int i = 0; reviews != null && i < reviews.length(); i++) {
            JSONArray r = reviews.optJSONObject(i).optJSONArray("rating");
            for (int j = 0; r != null && j < r.length(); j++, n++) sum += r.optDouble(j);
        }
        return n == 0 ? 0 : sum / n;
    }

    JSONObject detail(JSONObject p) {
        JSONObject gas = p.optJSONObject("gas");
        JSONObject park = p.optJSONObject("parking");
        return obj("time", p.optString("time"), "resttime", p.optString("resttime"), "credit_card_info",
                gas != null ? gas.optString("payment") : "", "url", "", "intro", p.optString("intro"),
                "shuttleBus_guide", "", "drive_guide", "", "traffic_guide", "", "url_localking", "",
                "equipment", p.optJSONArray("equipment") == null ? new JSONArray() : p.optJSONArray("equipment"),
                "gasbrand", gas == null ? "" : gas.optString("brand"), "gasbusiness", gas == null ? "" : join(gas.optJSONArray("business"), ","),
                "gaspayment", gas == null ? "" : gas.optString("payment"), "gasservice", gas == null ? "" : gas.optString("service"),
                "gastype", gas == null ? "" : join(gas.optJSONArray("business"), ","), "gasself", gas == null ? "" : join(gas.optJSONArray("self"), ","),
                "fee", park == null ? "" : park.optString("fee"), "note", "", "stallinfo", park == null ? "" : String.valueOf(park.optInt("total")),
                "parktype", park == null ? "" : park.optString("type"));
    }

    /** page counts from 1, as the app asks for its first page. */
    JSONObject photos(JSONObject p, int page, int rows) {
        JSONArray all = p.optJSONArray("photos");
        JSONArray out = new JSONArray();
        int n = all == null ? 0 : all.length();
        for (int i = (Math.max(page, 1) - 1) * rows; i < n && i < Math.max(page, 1) * rows; i++) {
            JSONObject ph = all.optJSONObject(i);
            String url = server.baseUrl + "/files/photo/" + p.optString("uk") + "/" + i + ".png";
            out.put(obj("img_url_s", url + "?size=s", "img_url_l", url, "remarks", ph.optString("remarks"),
                    "username", ph.optString("username"), "time", ph.optString("time")));
        }
        return obj("max", n, "photo_datas", out);
    }

    JSONObject reviews(JSONObject p, int page, int rows) {
        JSONArray all = p.optJSONArray("reviews");
        JSONArray out = new JSONArray();
        int n = all == null ? 0 : all.length();
        for (int i = (Math.max(page, 1) - 1) * rows; i < n && i < Math.max(page, 1) * rows; i++) {
            JSONObject r = all.optJSONObject(i);
            JSONArray rating = r.optJSONArray("rating");
            out.put(obj("name", r.optString("name"), "photo", "", "rating1", rating.optString(0), "rating2", rating.optString(1),
                    "rating3", rating.optString(2), "rating4", rating.optString(3), "time", r.optString("time"), "content", r.optString("content")));
        }
        return obj("max", n, "reviews_datas", out);
    }

    JSONObject reviewAverages(JSONObject p) {
        JSONArray all = p.optJSONArray("reviews");
        int n = all == null ? 0 : all.length();
        double cost = 0, stay = 0;
        double[] r = new double[4];
        for (int i = 0; i < n; i++) {
            JSONObject rv = all.optJSONObject(i);
            cost += rv.optDouble("cost");
            stay += rv.optDouble("stay");
            for (int j = 0; j < 4; j++) r[j] += rv.optJSONArray("rating").optDouble(j);
        }
        int d = Math.max(n, 1);
        return obj("avg_cost", String.valueOf(Math.round(cost / d)), "coming_time", String.valueOf(n),
                "stop_hr", String.format(Locale.US, "%.1f", stay / d), "recommend", String.format(Locale.US, "%.1f", averageRating(all)),
                "rating1", String.format(Locale.US, "%.1f", r[0] / d), "rating2", String.format(Locale.US, "%.1f", r[1] / d),
                "rating3", String.format(Locale.US, "%.1f", r[2] / d), "rating4", String.format(Locale.US, "%.1f", r[3] / d),
                "reviews_count", n);
    }

    // ---------------------------------------------------------------- coupons

    JSONObject coupon(int cpid) {
        JSONArray all = list("coupons", "coupons");
        for (int i = 0; i < all.length(); i++) if (all.optJSONObject(i).optInt("cpid") == cpid) return all.optJSONObject(i);
        return null;
    }

    /** The codes members took of one coupon. */
    JSONObject taken(int cpid) {
        return store.row("couponsTaken", String.valueOf(cpid));
    }

    boolean active(JSONObject c) {
        String today = format("yyyy-MM-dd", store.now());
        return c.optString("startdt").compareTo(today) <= 0 && c.optString("enddt").compareTo(today) >= 0;
    }

    JSONObject couponItem(JSONObject c) {
        int left = Math.max(0, c.optInt("limit") - taken(c.optInt("cpid")).length());
        return obj("cpid", c.optInt("cpid"), "name", c.optString("name"), "startdt", c.optString("startdt"), "enddt", c.optString("enddt"),
                "title", c.optString("title"), "marketingtitle", c.optString("marketingtitle"),
                "picurl", server.baseUrl + "/files/coupon/" + c.optInt("cpid") + ".png", "cptype", c.optInt("cptype"),
                "limitdays", c.optInt("limitdays"), "receivenum", taken(c.optInt("cpid")).length(), "leftnum", left,
                "price", c.optInt("price"), "price_msg", c.optInt("price") == 0 ? "Free" : "NT$" + c.optInt("price"),
                "limitdays_msg", "Use within " + c.optInt("limitdays") + " days", "receivenum_msg", taken(c.optInt("cpid")).length() + " taken");
    }

    /** Active coupons, nearest shop first when a position is given. */
    JSONArray onlineCoupons(double lat, double lon) {
        List<JSONObject> items = new ArrayList<>();
        JSONArray all = list("coupons", "coupons");
        for (int i = 0; i < all.length(); i++) if (active(all.optJSONObject(i))) items.add(all.optJSONObject(i));
        if (lat != 0 || lon != 0) {
            items.sort((a, b) -> Double.compare(distanceTo(a, lat, lon), distanceTo(b, lat, lon)));
        }
        JSONArray out = new JSONArray();
        for (JSONObject c : items) out.put(couponItem(c));
        return out;
    }

    private double distanceTo(JSONObject coupon, double lat, double lon) {
        JSONObject p = poi(coupon.optString("uk"));
        return p == null ? Double.MAX_VALUE : km(lat, lon, p.optDouble("lat"), p.optDouble("lon"));
    }

    // ---------------------------------------------------------------- roads and cameras

    JSONArray roads() {
        return list("roads", "roads");
    }

    /** The road, route and node of a node id, or null. */
    JSONObject[] node(int nodeId) {
        JSONArray roads = roads();
        for (int i = 0; i < roads.length(); i++) {
            JSONArray nodes = roads.optJSONObject(i).optJSONArray("nodes");
            for (int j = 0; j < nodes.length(); j++) {
                if (nodes.optJSONObject(j).optInt("id") == nodeId) return new JSONObject[] {roads.optJSONObject(i), nodes.optJSONObject(j)};
            }
        }
        return null;
    }

    JSONObject road(int roadId) {
        JSONArray roads = roads();
        for (int i = 0; i < roads.length(); i++) if (roads.optJSONObject(i).optInt("road_Id") == roadId) return roads.optJSONObject(i);
        return null;
    }

    /** The road and its route for a route id, or null. */
    JSONObject[] route(int routeId) {
        JSONArray roads = roads();
        for (int i = 0; i < roads.length(); i++) {
            JSONArray routes = roads.optJSONObject(i).optJSONArray("routes");
            for (int j = 0; j < routes.length(); j++) {
                if (routes.optJSONObject(j).optInt("route_Id") == routeId) return new JSONObject[] {roads.optJSONObject(i), routes.optJSONObject(j)};
            }
        }
        return null;
    }

    int nodeSpeed(JSONObject road, JSONObject node) {
        return (int) Math.round(road.optInt("free_speed") * trafficFactor(node.optInt("id")));
    }

    JSONArray cameras(int nodeId) {
        JSONArray out = new JSONArray();
        JSONArray all = list("roads", "cameras");
        for (int i = 0; i < all.length(); i++) if (nodeId < 0 || all.optJSONObject(i).optInt("node") == nodeId) out.put(all.optJSONObject(i));
        return out;
    }

    JSONObject camera(int id) {
        JSONArray all = list("roads", "cameras");
        for (int i = 0; i < all.length(); i++) if (all.optJSONObject(i).optInt("id") == id) return all.optJSONObject(i);
        return null;
    }

    /** DC_* fields of a camera: a still picture or an MJPEG stream, both served here. */
    JSONObject cameraSource(JSONObject cam, boolean inlineImage) {
        String base = server.baseUrl + "/files/cctv/" + cam.optInt("id");
        JSONObject[] rn = node(cam.optInt("node"));
        double share = rn == null ? 1 : trafficFactor(cam.optInt("node"));
        return obj("DC_Url", cam.optBoolean("stream") ? base + ".mjpg" : base + ".png",
                "DC_Image", inlineImage ? picture(share, 160, 120) : base + ".png",
                "DC_Type", cam.optBoolean("stream") ? 1 : 0, "DC_RecordTime", format("yyyy/MM/dd HH:mm:ss", store.now()));
    }

    /** A camera as the lists carry it: position in degrees for the JSON gateway, in millionths (e6) for the SOAP service. */
    JSONObject cameraRow(JSONObject cam, boolean withSource, boolean e6) {
        JSONObject[] rn = node(cam.optInt("node"));
        JSONObject row = obj("Camera_ID", cam.optInt("id"), "CameraID", cam.optInt("id"), "Camera_Name", cam.optString("name"),
                "Lat", e6 ? (Object) e6(rn[1].optDouble("lat")) : rn[1].optDouble("lat"),
                "Lon", e6 ? (Object) e6(rn[1].optDouble("lon")) : rn[1].optDouble("lon"),
                "RoadID", rn[1].optJSONArray("roadIds").optInt(0), "RoadName", rn[0].optString("road_Name"),
                "Speed", nodeSpeed(rn[0], rn[1]), "node_Id", rn[1].optInt("id"), "Distance", -1);
        if (withSource) {
            JSONObject src = cameraSource(cam, false);
            for (String k : new String[] {"DC_Url", "DC_Image", "DC_Type", "DC_RecordTime"}) Store.put(row, k, src.opt(k));
        }
        return row;
    }

    /** The nodes of one direction of a road, in driving order, with their live speed and cameras. */
    JSONArray nodeList(JSONObject road, JSONObject route, boolean e6) {
        JSONArray nodes = road.optJSONArray("nodes");
        List<JSONObject> ordered = new ArrayList<>();
        for (int i = 0; i < nodes.length(); i++) ordered.add(nodes.optJSONObject(i));
        String type = route.optString("type");
        if (type.equals("N") || type.equals("W")) java.util.Collections.reverse(ordered);
        JSONArray out = new JSONArray();
        int total = nodes.optJSONObject(nodes.length() - 1).optInt("meter");
        for (JSONObject n : ordered) {
            int meter = type.equals("N") || type.equals("W") ? total - n.optInt("meter") : n.optInt("meter");
            out.put(obj("node_Id", n.optInt("id"), "node_Name", n.optString("name"), "NodeSpeed", nodeSpeed(road, n),
                    "meter", meter, "Lat", e6 ? (Object) e6(n.optDouble("lat")) : n.optDouble("lat"),
                    "Lon", e6 ? (Object) e6(n.optDouble("lon")) : n.optDouble("lon"),
                    "Camera_Count", cameras(n.optInt("id")).length(), "SectionID", n.optString("section"),
                    "SpeedTime", format("HH:mm", store.now()), "route_Id", route.optInt("route_Id")));
        }
        return out;
    }

    /** Roads ({road_Id, road_Name, name}) and routes of highways or of city roads. */
    JSONObject roadsAndRoutes(boolean highway) {
        JSONArray roadList = new JSONArray();
        JSONArray routeList = new JSONArray();
        JSONArray roads = roads();
        for (int i = 0; i < roads.length(); i++) {
            JSONObject r = roads.optJSONObject(i);
            if (r.optBoolean("highway") != highway) continue;
            roadList.put(obj("road_Id", r.optInt("road_Id"), "road_Name", r.optString("road_Name"), "name", r.optString("road_Name"),
                    "city", r.optInt("city")));
            JSONArray routes = r.optJSONArray("routes");
            for (int j = 0; j < routes.length(); j++) {
                routeList.put(obj("route_Id", routes.optJSONObject(j).optInt("route_Id"), "type", routes.optJSONObject(j).optString("type"),
                        "road_Id", r.optInt("road_Id")));
            }
        }
        return obj("Road", roadList, "Route", routeList, "road", roadList, "route", routeList);
    }

    /** Node of the data set that lies on an engine road id, or null. */
    JSONObject[] nodeOnRoad(int roadId) {
        JSONArray roads = roads();
        for (int i = 0; i < roads.length(); i++) {
            JSONArray nodes = roads.optJSONObject(i).optJSONArray("nodes");
            for (int j = 0; j < nodes.length(); j++) {
                JSONArray ids = nodes.optJSONObject(j).optJSONArray("roadIds");
                for (int k = 0; k < ids.length(); k++) if (ids.optInt(k) == roadId) return new JSONObject[] {roads.optJSONObject(i), nodes.optJSONObject(j)};
            }
        }
        return null;
    }

    /**
     * Traffic on the asked engine roads: speeds (the road's free speed, or 50 km/h for a road the
     * data set does not know, times the hour's factor), cameras, and the events in force now that
     * changed after the client's Acc_UDT / Event_UDT.
     */
    JSONObject roadInfo(JSONObject ask, boolean e6) {
        JSONArray speeds = new JSONArray();
        JSONArray cams = new JSONArray();
        JSONArray events = new JSONArray();
        JSONArray cms = new JSONArray();
        String since = ask.optString("Event_UDT", ask.optString("Acc_UDT", ""));
        for (String id : codes(ask.optString("RoadID"))) {
            int roadId;
            try {
                roadId = Integer.parseInt(id);
            } catch (NumberFormatException e) {
                continue;
            }
            JSONObject[] rn = nodeOnRoad(roadId);
            int speed = rn == null ? (int) Math.round(50 * trafficFactor(roadId)) : nodeSpeed(rn[0], rn[1]);
            speeds.put(obj("RoadID", roadId, "Speed", speed));
            if (rn != null) {
                JSONArray c = cameras(rn[1].optInt("id"));
                for (int i = 0; i < c.length(); i++) cams.put(cameraRow(c.optJSONObject(i), true, e6));
            }
            JSONArray all = list("roads", "events");
            for (int i = 0; i < all.length(); i++) {
                JSONObject e = all.optJSONObject(i);
                if (e.optInt("roadId") != roadId || !eventNow(e) || e.optString("from").compareTo(since) <= 0 && !since.isEmpty()) continue;
                JSONObject[] at = nodeOnRoad(roadId);
                JSONObject ev = obj("DC_Content", e.optString("content"), "DC_CityID", e.optInt("city"),
                        "DC_px", at == null ? 0 : e6(at[1].optDouble("lon")), "DC_py", at == null ? 0 : e6(at[1].optDouble("lat")),
                        "DC_eType", e.optString("type"), "DC_RoadID", roadId, "DC_RoadName", at == null ? "" : at[0].optString("road_Name"),
                        "DC_HappenTime", e.optString("from"), "DC_UpdateTime", format("yyyy-MM-dd HH:mm:ss", store.now()),
                        "DC_CMSID", "CMS" + e.optInt("id"), "DC_Location", at == null ? "" : at[1].optString("name"));
                events.put(ev);
                cms.put(ev);
            }
        }
        return obj("View_RoadSpeed", speeds, "GetCCTVByRoadID", cams, "DT_CityEvent", events, "DT_CityCMS", cms,
                "Note", new JSONArray(), "Note_Road", new JSONArray(), "DT_AccidentProne", new JSONArray());
    }

    /** An event is in force between its daily start and end hours. */
    boolean eventNow(JSONObject e) {
        int h = now().get(Calendar.HOUR_OF_DAY);
        JSONArray hours = e.optJSONArray("hours");
        int from = hours.optInt(0), to = hours.optInt(1);
        return from <= to ? h >= from && h < to : h >= from || h < to;
    }

    // ---------------------------------------------------------------- releases

    static int compareVersions(String a, String b) {
        String[] x = a.split("[.;_]");
        String[] y = b.split("[.;_]");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // digits of any length (a client may send a list of versions run together): longer is larger
            String p = i < x.length ? x[i].replaceAll("\\D", "").replaceFirst("^0+", "") : "";
            String q = i < y.length ? y[i].replaceAll("\\D", "").replaceFirst("^0+", "") : "";
            if (p.length() != q.length()) return Integer.compare(p.length(), q.length());
            if (!p.equals(q)) return p.compareTo(q);
        }
        return 0;
    }

    JSONObject release(JSONObject r) {
        String url = server.baseUrl + "/files/" + r.optString("file");
        return obj("Cate", r.optInt("Cate"), "Version", r.optString("Version"), "Size", server.ads.release(r.optString("file")).length, "Website", url,
                "Website_LowSpeed", url, "Website_HighSpeed", url, "Intro", r.optString("Intro"));
    }

    /** Releases newer than the client's: program version, data versions ("mapdate;ver;ver" or single values). */
    JSONArray newerReleases(String programVersion, String[] dataVersions) {
        JSONArray out = new JSONArray();
        JSONObject rel = data("releases");
        JSONObject program = rel.optJSONObject("program");
        if (program != null && !programVersion.isEmpty() && compareVersions(program.optString("Version"), programVersion) > 0) {
            out.put(release(program));
        }
        JSONArray data = rel.optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            String have = i < dataVersions.length ? dataVersions[i] : "";
            if (!have.isEmpty() && compareVersions(data.optJSONObject(i).optString("Version"), have) > 0) out.put(release(data.optJSONObject(i)));
        }
        return out;
    }

    JSONArray newerVoice(String have) {
        JSONArray out = new JSONArray();
        JSONArray voice = data("releases").optJSONArray("voice");
        for (int i = 0; voice != null && i < voice.length(); i++) {
            if (compareVersions(voice.optJSONObject(i).optString("Version"), have) > 0) out.put(release(voice.optJSONObject(i)));
        }
        return out;
    }

    JSONArray guidebooksSince(int days) {
        JSONArray out = new JSONArray();
        JSONArray all = data("releases").optJSONArray("guidebooks");
        long from = store.now() - days * 86400000L;
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject g = all.optJSONObject(i);
            if (days > 0 && parse("yyyy-MM-dd", g.optString("published")) < from) continue;
            out.put(obj("ID1", g.optInt("ID1"), "Name", g.optString("Name"), "Cate", g.optString("Cate"), "ID2", g.optInt("ID2"),
                    "OrderCol", g.optInt("OrderCol"), "iconFlag", g.optInt("iconFlag"), "Star", g.optInt("Star"),
                    "Size", server.ads.release(g.optString("file")).length,
                    "WebSite", server.baseUrl + "/files/" + g.optString("file")));
        }
        return out;
    }

    // ---------------------------------------------------------------- oil

    /** The price in force on the server's date, the change from the one before, and whether a later one is announced. */
    JSONObject oilPrice() {
        JSONArray prices = list("oil", "prices");
        long now = store.now();
        int current = -1;
        for (int i = 0; i < prices.length(); i++) {
            if (parse("yyyy-MM-dd", prices.optJSONObject(i).optString("startdate")) <= now) current = i;
        }
        if (current < 0) return null;
        boolean forecast = current + 1 < prices.length();
        JSONObject shown = prices.optJSONObject(forecast ? current + 1 : current);
        JSONObject before = prices.optJSONObject(forecast ? current : current - 1);
        double change = before == null ? 0 : Math.round((shown.optDouble("oil95") - before.optDouble("oil95")) * 10) / 10.0;
        return obj("oil92", shown.optDouble("oil92"), "oil95", shown.optDouble("oil95"), "oil98", shown.optDouble("oil98"),
                "oildiesel", shown.optDouble("oildiesel"), "change", change, "forecast", forecast ? 1 : 0,
                "startdate", parse("yyyy-MM-dd", shown.optString("startdate")) / 1000, "updatetime", now / 1000);
    }

    // ================================================================ JSON gateway operations

    void registerJson(JsonGateway gw) {
        this.server = gw.server;
        this.store = gw.store;
        gw.op("GetPOIDetail", in -> withPoi(in, p -> ok(detail(p))));
        gw.op("GetPhotos", in -> withPoi(in, p -> ok(photos(p, in.data.optInt("page_index"), rows(in)))));
        gw.op("GetReviews", in -> withPoi(in, p -> ok(reviews(p, in.data.optInt("page_index"), rows(in)))));
        gw.op("GetReviewAvgInfo", in -> withPoi(in, p -> ok(reviewAverages(p))));
        gw.op("GetPOIRichContnet_V2", in -> withPoi(in, p -> ok(bundle(p, in))));
        gw.op("GetPOISearchList", this::poiSearchList);
        gw.op("GetGasStationsByUKs", this::gasStations);
        gw.op("GetParkingByUKs", this::parking);
        gw.op("GetOilPrice", in -> {
            JSONObject price = oilPrice();
            return price == null ? ok(new JSONArray()) : ok(price);
        });
        gw.op("GetKMPTRoad", in -> ok(roadsAndRoutes(true)));
        gw.op("GetKMPTRoad_City", in -> ok(roadsAndRoutes(false)));
        gw.op("GetKMPTNodeByRoadID", this::kmptNodes);
        gw.op("GetKMPTNodeByRoadID_City", this::kmptNodes);
        gw.op("GetKMPTCCTVByNode", this::kmptCameras);
        gw.op("GetKMPTCCTVByNode_City", this::kmptCameras);
        gw.op("GetRoadInfo", in -> {
            JSONArray ask = in.data.optJSONArray("GetRoadInfo");
            return ok(roadInfo(ask == null ? in.data : ask.optJSONObject(0), false));
        });
        gw.op("GetCameraPlusJSON", in -> {
            JSONObject cam = camera(in.data.optInt("Camera_ID"));
            if (cam == null) return fail(FAILED, "no such camera");
            return ok(obj("GetCameraPlusJSON", new JSONArray().put(cameraSource(cam, false))));
        });
        gw.op("ClientUpdate", this::clientUpdate);
        gw.op("GetVRUpdate", this::clientUpdate);
        gw.op("GetOnlineCPInfo", in -> ok(onlineCoupons(degrees(in.data.optDouble("lat", 0)), degrees(in.data.optDouble("lon", 0)))));
        gw.op("GetCPContentByCPID", this::couponContent);
        gw.op("GetNKCouponsList", this::memberCoupons);
        gw.op("GetNKCoupons", this::takeCoupon);
        gw.op("GetReservationStatus", this::reservationStatus);
        gw.op("GetPromotion", in -> {
            JSONObject offer = promotion(null);
            return offer == null ? fail(FAILED, "no offer") : ok(obj("url", server.baseUrl + "/files/promo/" + offer.optString("file") + ".htm"));
        });
    }

    /** The offer whose page is file, or with file null the first one in force on the server's date; null when none. */
    JSONObject promotion(String file) {
        JSONArray all = list("promotions", "promotions");
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.optJSONObject(i);
            if (file == null ? active(p) : p.optString("file").equals(file)) return p;
        }
        return null;
    }

    /**
     * One status a reservation asked for, in order, from its time (seconds) and the server clock:
     * over (level 0), within the hour (level 2) or booked (level 1).
     */
    Out reservationStatus(In in) throws JSONException {
        JSONArray out = new JSONArray();
        long nowSec = store.now() / 1000L;
        for (int i = 0; i < in.datas.length(); i++) {
            JSONObject r = in.datas.getJSONObject(i);
            long at = r.optLong("time");
            String when = format("MM/dd HH:mm", at * 1000L);
            if (at < nowSec) {
                out.put(obj("displayText", "Finished " + when, "color", "#9E9E9E", "shortDisplayText", "Finished", "congestionLevel", 0));
            } else if (at - nowSec <= 3600) {
                out.put(obj("displayText", "Soon " + when, "color", "#EF6C00", "shortDisplayText", "Soon", "congestionLevel", 2));
            } else {
                out.put(obj("displayText", "Booked " + when, "color", "#2E7D32", "shortDisplayText", "Booked", "congestionLevel", 1));
            }
        }
        return ok(out);
    }

    interface PoiOp {
        Out run(JSONObject poi) throws JSONException;
    }

    Out withPoi(In in, PoiOp op) throws JSONException {
        JSONObject p = poi(in.str("uk"));
        return p == null ? fail(FAILED, "no such place") : op.run(p);
    }

    static int rows(In in) {
        int rows = in.data.optInt("page_rows", 10);
        return rows <= 0 ? 10 : rows;
    }

    static JSONObject section(Object data) {
        return obj("output_code", 1, "output_msg", "success", "output_data", new JSONArray().put(data));
    }

    /** The rich content: each part in the form of its own operation; the coupon also at the top of its part. */
    JSONArray bundle(JSONObject p, In in) {
        JSONArray out = new JSONArray();
        out.put(obj("GetPOIInfo", section(summary(p))));
        out.put(obj("GetPOIDetail", section(detail(p))));
        out.put(obj("GetPhotos", section(photos(p, in.data.optInt("page_index"), rows(in)))));
        out.put(obj("GetReviews", section(reviews(p, in.data.optInt("page_index"), rows(in)))));
        out.put(obj("GetReviewAvgInfo", section(reviewAverages(p))));
        JSONObject c = coupon(p.optInt("coupon"));
        if (c != null && active(c)) {
            JSONObject item = couponItem(c);
            JSONObject part = section(item);
            for (java.util.Iterator<String> it = item.keys(); it.hasNext(); ) {
                String k = it.next();
                Store.put(part, k, item.opt(k));
            }
            out.put(obj("GetPOICPInfo", part));
        }
        return out;
    }

    private Out poiSearchList(In in) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < in.datas.length(); i++) {
            JSONObject p = poi(in.datas.optJSONObject(i).optString("uk"));
            if (p == null) continue;
            JSONArray reviews = p.optJSONArray("reviews");
            JSONObject c = coupon(p.optInt("coupon"));
            out.put(obj("uk", p.optString("uk"), "rank", String.format(Locale.US, "%.1f", averageRating(reviews)),
                    "reviews_count", String.valueOf(reviews == null ? 0 : reviews.length()),
                    "coupon", c != null && active(c) ? c.optString("title") : "", "booking_tag", 0));
        }
        return ok(out);
    }

    private Out gasStations(In in) {
        JSONArray out = new JSONArray();
        for (String uk : codes(in.str("ukcode"))) {
            JSONObject p = poi(uk);
            if (p == null || p.optJSONObject("gas") == null) continue;
            JSONObject gas = p.optJSONObject("gas");
            out.put(obj("ukcode", uk, "gasself", gas.optJSONArray("self"), "gasbusiness", gas.optJSONArray("business")));
        }
        return ok(out);
    }

    private Out parking(In in) {
        JSONArray out = new JSONArray();
        for (String uk : codes(in.str("ukcode"))) {
            JSONObject p = poi(uk);
            if (p == null || p.optJSONObject("parking") == null) continue;
            JSONObject park = p.optJSONObject("parking");
            boolean live = park.optBoolean("realtime");
            out.put(obj("name", p.optString("name"), "address", p.optString("address"), "tel", p.optString("tel"), "ukcode", uk,
                    "flag_realtime", live ? "1" : "0", "e_stall", live ? String.valueOf(freeSpaces(p)) : "",
                    "t_stall", String.valueOf(park.optInt("total")), "op_time", park.optString("op_time"), "fee", park.optString("fee"),
                    "note", "", "lat", p.optDouble("lat"), "lon", p.optDouble("lon"), "rate", String.valueOf(park.optInt("rate")),
                    "rate_onetime", String.valueOf(park.optInt("rate_onetime")), "message2", live ? "" : "No live count"));
        }
        return ok(out);
    }

    private Out kmptNodes(In in) {
        JSONObject road = road(in.data.optInt("RoadID", -1));
        if (road == null) return fail(FAILED, "no such road");
        JSONArray groups = new JSONArray();
        JSONArray routes = road.optJSONArray("routes");
        for (int i = 0; i < routes.length(); i++) {
            groups.put(obj("route_id", routes.optJSONObject(i).optInt("route_Id"), "type", routes.optJSONObject(i).optString("type"),
                    "NodeList", nodeList(road, routes.optJSONObject(i), false)));
        }
        return ok(obj("roadinfo", groups));
    }

    private Out kmptCameras(In in) {
        JSONArray out = new JSONArray();
        JSONArray cams = cameras(in.data.optInt("NodeID", -2));
        for (int i = 0; i < cams.length(); i++) {
            // the KMPT viewer reads every camera as an MJPEG stream
            JSONObject row = cameraRow(cams.optJSONObject(i), true, false);
            Store.put(row, "DC_Url", server.baseUrl + "/files/cctv/" + cams.optJSONObject(i).optInt("id") + ".mjpg");
            Store.put(row, "DC_Type", 1);
            out.put(row);
        }
        return ok(out);
    }

    private Out clientUpdate(In in) {
        if (in.op.equalsIgnoreCase("GetVRUpdate")) {
            return ok(obj("ClientUpdate", new JSONArray().put(obj("VRUpdate", jsonKinds(newerVoiceOfGroups(in.str("VR_Ver")))))));
        }
        JSONObject ask = in.data.optJSONArray("NaviKingUpdate") == null ? in.data : in.data.optJSONArray("NaviKingUpdate").optJSONObject(0);
        if (ask == null) ask = in.data;
        JSONObject update = obj("NaviKingUpdate", jsonKinds(newerReleases(ask.optString("ProgramVersion"),
                        new String[] {ask.optString("MapVersion"), ask.optString("BusVersion")})),
                "VRUpdate", ask.has("VR_Ver") ? jsonKinds(newerVoiceOfGroups(ask.optString("VR_Ver"))) : new JSONArray());
        if (ask.optInt("SPOI_New") != 0) Store.put(update, "GetSPOINew", obj("GetSPOINew", guidebooksSince(30)));
        String since = in.data.optString("CheckNewCPInfo", "");
        int newCoupons = 0;
        JSONArray coupons = list("coupons", "coupons");
        for (int i = 0; i < coupons.length(); i++) {
            if (active(coupons.optJSONObject(i)) && coupons.optJSONObject(i).optString("startdt").compareTo(since) > 0) newCoupons = 1;
        }
        return ok(obj("ClientUpdate", new JSONArray().put(update), "CheckNewCPInfo", newCoupons));
    }

    /** The JSON client numbers the kinds otherwise than the SOAP one (1 program, 2 map, 4 bus, 7 voice): 0 map data, 1 program, 3 bus, 7 voice. */
    static JSONArray jsonKinds(JSONArray releases) {
        int[] cate = {0, 1, 0, 0, 3, 0, 0, 7};
        for (int i = 0; i < releases.length(); i++) {
            int c = releases.optJSONObject(i).optInt("Cate");
            if (c >= 0 && c < cate.length) Store.put(releases.optJSONObject(i), "Cate", cate[c]);
        }
        return releases;
    }

    /** The clients' VR_Ver (JSON) and str_VR_Ver (SOAP): one version per voice file group, or 1000000 times the group's code where its files are missing. */
    JSONArray newerVoiceOfGroups(String groups) {
        for (String g : groups.split(",")) {
            JSONArray newer = newerVoice(g.trim().matches("[1-9]\\d*000000") ? "" : g.trim());
            if (newer.length() > 0) return newer;
        }
        return new JSONArray();
    }

    private Out couponContent(In in) {
        JSONObject c = coupon(in.data.optInt("cpid", -1));
        if (c == null) return fail(FAILED, "no such coupon");
        JSONObject p = poi(c.optString("uk"));
        boolean got = taken(c.optInt("cpid")).has(in.session.owner());
        JSONObject item = couponItem(c);
        Store.put(item, "content", c.optString("content"));
        Store.put(item, "activedt", c.optString("startdt"));
        Store.put(item, "formember", c.optString("formember"));
        Store.put(item, "note", "");
        Store.put(item, "intro", c.optString("content"));
        Store.put(item, "gotcp", got ? 1 : 0);
        // the shops of the offer, as the app's POI list parser reads them (location is "lon,lat")
        Store.put(item, "pois", p == null ? "" : new JSONArray().put(obj("poiid", p.optString("poiid"), "name", p.optString("name"),
                "location", p.optDouble("lon") + "," + p.optDouble("lat"), "subbranch", "", "address", p.optString("address"), "tel", p.optString("tel"), "uk", p.optString("uk"),
                "poi_no", p.optString("poiid"), "brd_no", "0", "maincatename", p.optString("mcn"), "subcatename", p.optString("cn"))).toString());
        Store.put(item, "cpurl", server.baseUrl + "/ws_coupon/CouponSite/" + c.optString("file") + ".htm");
        Store.put(item, "btn_msg", got ? "Taken" : "Take it");
        Store.put(item, "btn_type", got ? 2 : 1);
        Store.put(item, "arturl", "");
        return ok(item);
    }

    /** The coupons on offer, each with this member's state. */
    private Out memberCoupons(In in) {
        JSONArray out = new JSONArray();
        JSONArray all = list("coupons", "coupons");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.optJSONObject(i);
            if (!active(c)) continue;
            boolean got = taken(c.optInt("cpid")).has(in.session.owner());
            out.put(obj("couponid", c.optInt("cpid"), "endtime", (double) (parse("yyyy-MM-dd", c.optString("enddt")) / 1000),
                    "releasetime", (double) (parse("yyyy-MM-dd", c.optString("startdt")) / 1000),
                    "activetime", (double) (parse("yyyy-MM-dd", c.optString("startdt")) / 1000),
                    "btn_msg", got ? "Taken" : "Take it", "btn_type", got ? 2 : 1));
        }
        return ok(out);
    }

    /** Gives this member a code for the coupon (the same one again later), while some are left. */
    private Out takeCoupon(In in) throws JSONException {
        JSONObject c = coupon(in.data.optInt("couponid", -1));
        if (c == null || !active(c)) return fail(FAILED, "no such coupon");
        JSONObject taken = taken(c.optInt("cpid"));
        String owner = in.session.owner();
        if (!taken.has(owner)) {
            if (taken.length() >= c.optInt("limit")) return fail(FAILED, "none left");
            taken.put(owner, String.format(Locale.US, "%d-%04d", c.optInt("cpid"), taken.length() + 1));
        }
        long end = Math.min(parse("yyyy-MM-dd", c.optString("enddt")), store.now() + c.optInt("limitdays") * 86400000L);
        return ok(obj("code", taken.getString(owner), "endtime", (double) (end / 1000), "btn_msg", "Taken", "btn_type", 2));
    }

    // ================================================================ SOAP operations

    void registerSoap(SoapGateway soap) {
        new InfoSoap(this).register(soap);
    }
}
