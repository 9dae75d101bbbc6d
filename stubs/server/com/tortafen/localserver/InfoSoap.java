// Local server's information operations on the SOAP info service (ws_info.asmx): weather, cameras, parking, films, flights, bus photos, updates, guidebooks, tolls, old trips and favourites.
package com.tortafen.localserver;

import static com.tortafen.localserver.JsonGateway.obj;

import com.tortafen.localserver.SoapGateway.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Results are the strings the app's screens parse: ';'-separated records of ','-separated
 * fields, JSON text, Base64 pictures, or a string array. Anything the data set has nothing for
 * answers the empty result ("anyType{}" to the app).
 */
final class InfoSoap {
    private final InfoData info;

    InfoSoap(InfoData info) {
        this.info = info;
    }

    void register(SoapGateway soap) {
        soap.op("GetWeather", this::weather);
        soap.op("GetCameraImage", call -> {
            JSONObject cam = info.camera(call.i("Camera_ID", -1));
            return cam == null ? SoapGateway.EMPTY : InfoData.picture(info.trafficFactor(cam.optInt("node")), 320, 240);
        });
        soap.op("GetParkAVAILABLECAR", this::parkSpaces);
        soap.op("GetParkInfo", this::parkInfo);
        soap.op("Sync_Service", this::syncService);
        soap.op("GetMovieName", this::movieNames);
        soap.op("GetPOIIDByMovieID", call -> {
            JSONObject m = movie(call.i("MovieID", -1));
            return m == null ? SoapGateway.EMPTY : InfoData.join(m.optJSONArray("theaters"), ";");
        });
        soap.op("GetMovieTimeByPOIMovie", this::movieTimes);
        soap.op("GetMovieInfo", call -> {
            JSONObject m = movie(call.i("MovieID", -1));
            return m == null ? SoapGateway.EMPTY : m.optString("intro");
        });
        soap.op("GetMovieImage", call -> {
            JSONObject m = movie(call.i("MovieID", -1));
            return m == null ? SoapGateway.EMPTY : InfoData.picture(0.3 * m.optInt("rating"), 120, 170);
        });
        soap.op("GetAirArrivalDeparture", this::flights);
        soap.op("GetBUSPICStr", call -> busPhoto("routes", call.p("RouteID"), call.i("NO", 0)));
        soap.op("GetStationPICStr", call -> busPhoto("stops", call.p("POIID"), call.i("NO", 0)));
        soap.op("NaviKingUpdateNew", call -> {
            String[] data = call.p("DataVersion").split(";");
            // DataVersion is "mapdate;busversion;..." as the app's update screen sends it
            return "[" + obj("Table_Version", info.newerReleases(call.p("ProgramVersion"),
                    new String[] {data[0], data.length > 1 ? data[1] : ""})) + "]";
        });
        soap.op("VRUpdate", call -> "[" + obj("Table_Version", info.newerVoiceOfGroups(call.p("str_VR_Ver"))) + "]");
        soap.op("GetIntro", this::intro);
        soap.op("GetCameraByRoadID", this::camerasByRoad);
        soap.op("GetKMPTRoad", call -> "[" + info.roadsAndRoutes(true) + "]");
        soap.op("GetKMPTRoad_HW", call -> "[" + info.roadsAndRoutes(true) + "]");
        soap.op("GetKMPTNode", call -> kmptNodes(call.i("int_KMPTRouteID", -1)));
        soap.op("GetKMPTNode_HW", call -> kmptNodes(call.i("int_KMPTRouteID", -1)));
        soap.op("GetKMPTCCTVByNode", call -> {
            JSONArray out = new JSONArray();
            JSONArray cams = info.cameras(call.i("int_KMPTNodeID", -2));
            for (int i = 0; i < cams.length(); i++) out.put(info.cameraRow(cams.optJSONObject(i), false, true));
            return "[" + obj("KMPT_Camera", out) + "]";
        });
        soap.op("GetCityList", call -> "[" + obj("CCTVCITY", info.list("pois", "cities")) + "]");
        soap.op("GetCityCameraList", call -> "[" + obj("GetCamera", camerasWhere(call.i("int_CityID", -1), 0, 0, 0)) + "]");
        soap.op("GetNearCameraList", call -> "[" + obj("GetCamera", camerasWhere(-1, InfoData.degrees(call.i("int_Lat", 0)),
                InfoData.degrees(call.i("int_Lon", 0)), Math.max(call.i("int_Dis", 0), 1))) + "]");
        soap.op("GetCameraPlusJSON", call -> {
            JSONObject cam = info.camera(call.i("Camera_ID", -1));
            return cam == null ? SoapGateway.EMPTY : obj("GetCameraPlusJSON", new JSONArray().put(info.cameraSource(cam, true))).toString();
        });
        soap.op("GetRoadInfo", call -> {
            JSONObject ask = new JSONObject(call.p("str_Json"));
            JSONArray list = ask.optJSONArray("GetRoadInfo");
            return "[" + info.roadInfo(list == null ? ask : list.optJSONObject(0), true) + "]";
        });
        soap.op("SPOI_New", call -> "[" + obj("GetSPOINew", info.guidebooksSince(call.i("int_Days", 0))) + "]");
        soap.op("SPOIByID", this::guidebook);
        soap.op("GetETagSearch", this::toll);
        soap.op("GetOnlineCPInfo", call -> new JsonGateway.Out(1, "success", info.onlineCoupons(0, 0)).toJson());
        soap.op("GetUBCode", call -> "0");
        soap.op("GetPlanList", this::planList);
        soap.op("GetPlanDetail", call -> plansXml(Arrays.asList(call.p("planid").trim())));
        soap.op("GetPlanDetail_Plural", call -> plansXml(Arrays.asList(InfoData.codes(call.p("planids")))));
        soap.op("UploadFavorites", this::uploadFavorites);
        soap.op("DownloadFavorites", call -> {
            JSONObject row = info.store.row("soapFavorites", call.p("FBID"));
            return "[" + obj("Favorites", row.optString("favorites", "[]"), "UploadTime", row.optString("time")) + "]";
        });
        // licence, serial, purchase and service checks: always refused
        soap.op("CheckNavi", call -> "0");
        soap.op("CheckDeviceActiveState", call -> "-1");
        soap.op("CheckPurchaseVoiceAI", call -> "-1");
        soap.op("Check_Service_Android", call -> "0");
        soap.op("Check_Service_Android_MI", call -> "0");
    }

    /** "cityId,icon,rain%,high,low,update;..." for the day, from each city's climate and the date. */
    private Object weather(Call call) {
        Calendar now = info.now();
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DAY_OF_YEAR);
        StringBuilder sb = new StringBuilder();
        JSONArray cities = info.list("weather", "cities");
        for (int i = 0; i < cities.length(); i++) {
            JSONObject c = cities.optJSONObject(i);
            int swing = (day * 7 + c.optInt("cityId") * 3) % 5 - 2;
            int rain = Math.max(0, Math.min(100, c.optJSONArray("rain").optInt(month) + swing * 10));
            int icon = rain >= 60 ? 3 : rain >= 40 ? 2 : 1;
            sb.append(c.optInt("cityId")).append(',').append(icon).append(',').append(rain).append(',')
                    .append(c.optJSONArray("high").optInt(month) + swing).append(',').append(c.optJSONArray("low").optInt(month) + swing)
                    .append(',').append(info.format("yyyy/MM/dd HH:00", info.store.now())).append(';');
        }
        return sb.length() == 0 ? SoapGateway.EMPTY : sb.toString();
    }

    /** Free spaces of each asked lot, in the asked order; "" for a lot without a live count. */
    private Object parkSpaces(Call call) {
        StringBuilder sb = new StringBuilder();
        for (String uk : InfoData.codes(call.p("UKCODE"))) {
            JSONObject p = info.poi(uk);
            boolean live = p != null && p.optJSONObject("parking") != null && p.optJSONObject("parking").optBoolean("realtime");
            sb.append(live ? String.valueOf(info.freeSpaces(p)) : "").append(';');
        }
        return sb.toString();
    }

    private Object parkInfo(Call call) {
        JSONObject p = info.poi(call.p("UKCODE"));
        if (p == null || p.optJSONObject("parking") == null) return SoapGateway.EMPTY;
        JSONObject park = p.optJSONObject("parking");
        return p.optString("name") + "\n" + p.optString("address") + "\nTel: " + p.optString("tel") + "\nOpen: " + park.optString("op_time")
                + "\nFee: " + park.optString("fee") + "\nSpaces: " + park.optInt("total")
                + (park.optBoolean("realtime") ? "\nFree now: " + info.freeSpaces(p) : "");
    }

    /** "uk,1,yy/MM/dd;" for each place of the kind (Movie, Park, AirPort) listed after str_date. */
    private Object syncService(Call call) {
        String kind = call.p("Type").equals("Movie") ? "theater" : call.p("Type").equals("Park") ? "parking"
                : call.p("Type").equals("AirPort") ? "airport" : "";
        long since = call.p("str_date").isEmpty() ? 0 : info.parse("yy/MM/dd", call.p("str_date"));
        long listed = info.parse("yy/MM/dd", "24/01/01");
        if (listed <= since) return SoapGateway.EMPTY;
        StringBuilder sb = new StringBuilder();
        JSONArray pois = info.list("pois", "pois");
        for (int i = 0; i < pois.length(); i++) {
            JSONObject p = pois.optJSONObject(i);
            if (!p.optString("kind").equals(kind)) continue;
            if (kind.equals("parking") && !p.optJSONObject("parking").optBoolean("realtime")) continue;
            sb.append(p.optString("uk")).append(",1,").append(info.format("yy/MM/dd", listed)).append(';');
        }
        return sb.length() == 0 ? SoapGateway.EMPTY : sb.toString();
    }

    private JSONObject movie(int id) {
        JSONArray all = info.list("movies", "movies");
        for (int i = 0; i < all.length(); i++) if (all.optJSONObject(i).optInt("id") == id) return all.optJSONObject(i);
        return null;
    }

    private boolean showing(JSONObject m) {
        return info.parse("yyyy-MM-dd", m.optString("from")) <= info.store.now();
    }

    /** "id,name,engName,rating,source;" of the films showing (at the theatre UKCODE, or anywhere). */
    private Object movieNames(Call call) {
        StringBuilder sb = new StringBuilder();
        JSONArray all = info.list("movies", "movies");
        for (int i = 0; i < all.length(); i++) {
            JSONObject m = all.optJSONObject(i);
            if (!showing(m)) continue;
            if (!call.p("UKCODE").isEmpty() && !InfoData.join(m.optJSONArray("theaters"), ";").contains(call.p("UKCODE").trim())) continue;
            sb.append(m.optInt("id")).append(',').append(m.optString("name")).append(',').append(m.optString("engName")).append(',')
                    .append(m.optInt("rating")).append(',').append(m.optString("source")).append(';');
        }
        return sb.length() == 0 ? SoapGateway.EMPTY : sb.toString();
    }

    /** "yyyy/MM/dd|HH:mm|HH:mm..." today's shows still to start at this theatre. */
    private Object movieTimes(Call call) {
        JSONObject m = movie(call.i("MovieID", -1));
        if (m == null || !InfoData.join(m.optJSONArray("theaters"), ";").contains(call.p("UKCODE").trim()) || !showing(m)) {
            return SoapGateway.EMPTY;
        }
        Calendar now = info.now();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        StringBuilder sb = new StringBuilder(info.format("yyyy/MM/dd", info.store.now()));
        int first = minutes(m.optString("first")), last = minutes(m.optString("last"));
        for (int t = first; t <= last; t += m.optInt("interval", 120)) {
            if (t >= minute) sb.append('|').append(String.format(Locale.US, "%02d:%02d", t / 60, t % 60));
        }
        return sb.toString();
    }

    private static int minutes(String hhmm) {
        String[] p = hhmm.split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    /**
     * "AIRPORT,yyyy/MM/dd;company,number,place,scheduled,actual,terminal,gate,status;..." for the
     * day: arrivals (int_Type 0) or departures (1); the status follows the clock.
     */
    private Object flights(Call call) {
        JSONObject airport = info.poi(call.p("UKCODE"));
        JSONArray all = info.data("flights").optJSONObject("airports").optJSONArray(call.p("UKCODE").trim());
        if (airport == null || all == null) return SoapGateway.EMPTY;
        int type = call.i("int_Type", 0);
        Calendar now = info.now();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        StringBuilder sb = new StringBuilder(airport.optString("short")).append(',').append(info.format("yyyy/MM/dd", info.store.now()));
        for (int i = 0; i < all.length(); i++) {
            JSONObject f = all.optJSONObject(i);
            if (f.optInt("type") != type) continue;
            int t = minutes(f.optString("time"));
            String status = minute >= t ? (type == 0 ? "Arrived" : "Departed") : minute >= t - 30 ? (type == 0 ? "Landing" : "Boarding") : "On time";
            sb.append(';').append(f.optString("company")).append(',').append(f.optString("number")).append(',').append(f.optString("place"))
                    .append(',').append(f.optString("time")).append(',').append(minute >= t ? f.optString("time") : "").append(',')
                    .append(f.optString("terminal")).append(',').append(f.optString("gate")).append(',').append(status);
        }
        return sb.toString();
    }

    /** URL of photo NO of a bus route or stop, served here, while it has that many. */
    private Object busPhoto(String kind, String id, int no) {
        int count = info.data("releases").optJSONObject("busPhotos").optJSONObject(kind).optInt(id.trim());
        if (no < 0 || no >= count) return SoapGateway.EMPTY;
        return info.server.baseUrl + "/files/bus/" + kind + "/" + id.trim() + "/" + no + ".png";
    }

    private Object intro(Call call) {
        StringBuilder sb = new StringBuilder();
        JSONArray all = info.data("releases").optJSONArray("intro");
        for (int i = 0; all != null && i < all.length(); i++) {
            if (all.optJSONObject(i).optInt("ver") > call.i("int_Ver", 0)) sb.append(sb.length() == 0 ? "" : "\n").append(all.optJSONObject(i).optString("text"));
        }
        return sb.length() == 0 ? SoapGateway.EMPTY : sb.toString();
    }

    private Object camerasByRoad(Call call) {
        JSONArray out = new JSONArray();
        for (String id : InfoData.codes(call.p("str_RoadID"))) {
            JSONObject[] rn;
            try {
                rn = info.nodeOnRoad(Integer.parseInt(id));
            } catch (NumberFormatException e) {
                continue;
            }
            if (rn == null) continue;
            JSONArray cams = info.cameras(rn[1].optInt("id"));
            for (int i = 0; i < cams.length(); i++) {
                JSONObject row = info.cameraRow(cams.optJSONObject(i), false, true);
                Store.put(row, "RoadID", Integer.parseInt(id));
                out.put(row);
            }
        }
        return "[" + obj("GetCameraByRoadID", out) + "]";
    }

    private Object kmptNodes(int routeId) {
        JSONObject[] rr = info.route(routeId);
        if (rr == null) return SoapGateway.EMPTY;
        return "[" + obj("KMPT_Node", info.nodeList(rr[0], rr[1], true)) + "]";
    }

    /** Cameras of a city, or within dis km of a position (nearest first). */
    private JSONArray camerasWhere(int city, double lat, double lon, int dis) {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray cams = info.cameras(-1);
        for (int i = 0; i < cams.length(); i++) {
            JSONObject cam = cams.optJSONObject(i);
            JSONObject[] rn = info.node(cam.optInt("node"));
            if (city >= 0 && rn[0].optInt("city") != city) continue;
            if (dis > 0 && InfoData.km(lat, lon, rn[1].optDouble("lat"), rn[1].optDouble("lon")) > dis) continue;
            rows.add(info.cameraRow(cam, false, true));
        }
        if (dis > 0) {
            rows.sort((a, b) -> Double.compare(InfoData.km(lat, lon, a.optInt("Lat") / 1e6, a.optInt("Lon") / 1e6),
                    InfoData.km(lat, lon, b.optInt("Lat") / 1e6, b.optInt("Lon") / 1e6)));
        }
        return new JSONArray(rows);
    }

    private Object guidebook(Call call) {
        JSONArray all = info.data("releases").optJSONArray("guidebooks");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject g = all.optJSONObject(i);
            if (g.optInt("ID1") != call.i("int_ID", -1)) continue;
            return "[" + obj("GetSPOIByID", new JSONArray().put(obj("Editor", g.optString("Editor"), "version", String.valueOf(g.optInt("ID2")),
                    "Intro", g.optString("Intro"), "picArray", InfoData.picture(g.optInt("Star") / 5.0, 90, 120)))) + "]";
        }
        return SoapGateway.EMPTY;
    }

    /**
     * Toll between two junctions of one highway: the distance after the free kilometres at the
     * car type's rate (dearer without an eTag), and the time at the junctions' live speed.
     */
    private Object toll(Call call) throws JSONException {
        JSONObject[] from = section(call.p("From_SectionID")), to = section(call.p("To_SectionID"));
        if (from == null || to == null || from[0] != to[0]) return obj("status", "0").toString();
        JSONObject tolls = info.data("roads").optJSONObject("tolls");
        int type = Math.max(1, Math.min(3, call.i("Traffic_type", 1)));
        int meter = Math.abs(from[1].optInt("meter") - to[1].optInt("meter"));
        double km = meter / 1000.0;
        double money = Math.max(0, km - tolls.optInt("free_km")) * tolls.optJSONArray("rate").optDouble(type - 1);
        if (!Boolean.parseBoolean(call.p("bool_eTag"))) money *= tolls.optDouble("paper_surcharge");
        int speed = Math.max(10, (info.nodeSpeed(from[0], from[1]) + info.nodeSpeed(to[0], to[1])) / 2);
        JSONObject way = obj("cost_time", String.valueOf(Math.round(km / speed * 60)), "cost_money", String.valueOf(Math.round(money)),
                "meter", String.valueOf(meter), "msg", from[1].optString("name") + "→" + from[0].optString("road_Name") + "→" + to[1].optString("name"));
        return obj("status", "1", "money", way, "fast", way, "dist", way).toString();
    }

    private JSONObject[] section(String id) {
        JSONArray roads = info.roads();
        for (int i = 0; i < roads.length(); i++) {
            JSONArray nodes = roads.optJSONObject(i).optJSONArray("nodes");
            for (int j = 0; j < nodes.length(); j++) {
                if (nodes.optJSONObject(j).optString("section").equals(id.trim())) return new JSONObject[] {roads.optJSONObject(i), nodes.optJSONObject(j)};
            }
        }
        return null;
    }

    /** The plans of a Facebook member (FBID as the app sends it) and the suggested ones, as XML. */
    private Object planList(Call call) {
        List<String> ids = new ArrayList<>();
        JSONObject plans = info.store.table("plans");
        for (java.util.Iterator<String> it = plans.keys(); it.hasNext(); ) {
            String id = it.next();
            if (plans.optJSONObject(id).optString("owner").equals("fb:" + call.p("FBID"))) ids.add(id);
        }
        JSONArray suggested = info.suggestedPlans();
        for (int i = 0; i < suggested.length(); i++) ids.add(suggested.optJSONObject(i).optString("planid"));
        StringBuilder sb = new StringBuilder("<plans>");
        for (String id : ids) {
            JSONObject p = plan(id);
            sb.append("<plan planid=\"").append(SoapGateway.escape(id)).append("\" planname=\"").append(SoapGateway.escape(p.optString("name")))
                    .append("\" updatetime=\"").append(info.format("yyyy/MM/dd HH:mm:ss", p.optLong("updatetime_utc") * 1000)).append("\" />");
        }
        return sb.append("</plans>").toString();
    }

    private JSONObject plan(String id) {
        JSONObject p = info.store.table("plans").optJSONObject(id);
        if (p != null) return p;
        JSONArray suggested = info.suggestedPlans();
        for (int i = 0; i < suggested.length(); i++) if (suggested.optJSONObject(i).optString("planid").equals(id)) return suggested.optJSONObject(i);
        return null;
    }

    /** The asked plans with their days and stops as XML; "0" when none is known. */
    private Object plansXml(List<String> ids) {
        StringBuilder sb = new StringBuilder("<plans>");
        int found = 0;
        for (String id : ids) {
            JSONObject p = plan(id);
            if (p == null) continue;
            found++;
            sb.append("<plan planid=\"").append(SoapGateway.escape(id)).append("\" planname=\"").append(SoapGateway.escape(p.optString("name")))
                    .append("\" updatetime=\"").append(info.format("yyyy/MM/dd HH:mm:ss", p.optLong("updatetime_utc") * 1000)).append("\">");
            JSONArray points = p.optJSONArray("points");
            for (int day = 1; day <= p.optInt("days", 1); day++) {
                sb.append("<days day=\"").append(day).append("\">");
                for (int i = 0; points != null && i < points.length(); i++) {
                    JSONObject pt = points.optJSONObject(i);
                    if (pt.optInt("day", 1) != day) continue;
                    sb.append("<poi name=\"").append(SoapGateway.escape(pt.optString("name"))).append("\" lat=\"").append(pt.optInt("lat"))
                            .append("\" lon=\"").append(pt.optInt("lon")).append("\" tel=\"").append(SoapGateway.escape(pt.optString("tel")))
                            .append("\" address=\"").append(SoapGateway.escape(pt.optString("address"))).append("\" order=\"")
                            .append(pt.optInt("order")).append("\" uk=\"").append(SoapGateway.escape(pt.optString("uk"))).append("\" />");
                }
                sb.append("</days>");
            }
            sb.append("</plan>");
        }
        return found == 0 ? "0" : sb.append("</plans>").toString();
    }

    /** Keeps the list under the FBID; "1" when it is a JSON array. */
    private Object uploadFavorites(Call call) throws JSONException {
        JSONArray favorites = new JSONArray(call.p("Fav_Json"));
        String now = info.format("yyyy-MM-dd HH:mm:ss", info.store.now());
        for (int i = 0; i < favorites.length(); i++) {
            if (favorites.optJSONObject(i) != null) favorites.getJSONObject(i).put("UploadTime", now);
        }
        JSONObject row = info.store.row("soapFavorites", call.p("FBID"));
        row.put("favorites", favorites.toString());
        row.put("time", now);
        return "1";
    }
}
