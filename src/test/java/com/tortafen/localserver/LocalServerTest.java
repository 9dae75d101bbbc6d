package com.tortafen.localserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** The local server's own rules, spoken to over HTTP as the app's clients do. */
public class LocalServerTest {
    private static final String GATEWAY = "/api/chtn5/";

    static String post(String path, String body, String soapAction) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(LocalServer.start() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", soapAction == null ? "application/json" : "text/xml");
        if (soapAction != null) c.setRequestProperty("SOAPAction", soapAction);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return c.getResponseCode() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static JSONObject call(String op, String passCode, String data) throws Exception {
        String reply = post(GATEWAY + op, "{\"input_code\":\"" + passCode + "\",\"input_datas\":[" + data + "]}", null);
        return new JSONObject(reply.substring(4));
    }

    static String pass(String data) throws Exception {
        return call("GetPass", "", data).getJSONArray("output_data").getJSONObject(0).getString("code");
    }

    static String soap(String op, String user, String params) throws IOException {
        String ns = "http://www.svc-alpha.example/WS_Info";
        return post("/ws_info.asmx", "<v:Envelope xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\"><v:Header>"
                + "<AuthHeader xmlns=\"" + ns + "\"><Username>" + user + "</Username><Password>1.0</Password>"
                + "<HashKey>k</HashKey></AuthHeader></v:Header><v:Body><" + op + " xmlns=\"" + ns + "\">" + params
                + "</" + op + "></v:Body></v:Envelope>", ns + "/" + op);
    }

    @Test
    public void passCodeExpiresWithMinusSevenAndANewOneWorks() throws Exception {
        String code = pass("{\"did\":\"dev-expiry\",\"sourceid\":\"3\"}");
        assertEquals(1, call("NaviKingOption_Download", code, "").getInt("output_code"));
        LocalServer.get().store().advanceClock(Store.PASS_TTL_MILLIS);
        assertEquals(-7, call("NaviKingOption_Download", code, "").getInt("output_code"));
        assertEquals(-7, call("NaviKingOption_Download", "made-up", "").getInt("output_code"));
        String fresh = pass("{\"did\":\"dev-expiry\",\"sourceid\":\"3\"}");
        assertEquals(1, call("NaviKingOption_Download", fresh, "").getInt("output_code"));
    }

    @Test
    public void registeredPhoneAccountLogsInOnlyWithItsPassword() throws Exception {
        String phone = "09" + (System.nanoTime() % 100000000L);
        String device = pass("{\"did\":\"dev-account\",\"sourceid\":\"3\"}");
        String number = "{\"account\":\"" + phone + "\"}";
        assertEquals(1, call("RegisterPhoneNumber", device, number).getInt("output_code"));
        String captcha = LocalServer.get().captcha(phone);
        assertEquals(-4008, call("CheckRegisterCaptcha", device, "{\"account\":\"" + phone + "\",\"captcha\":\"x\"}")
                .getInt("output_code"));
        assertEquals(1, call("CheckRegisterCaptcha", device, "{\"account\":\"" + phone + "\",\"captcha\":\"" + captcha
                + "\"}").getInt("output_code"));
        assertEquals(1, call("CreatePhoneAccount", device, "{\"sourceid\":\"2\",\"username\":\"Amy\",\"phonenum\":\""
                + phone + "\",\"password\":\"c2VjcmV0\\n\",\"did\":\"dev-account\"}").getInt("output_code"));
        assertEquals(-4003, call("RegisterPhoneNumber", device, number).getInt("output_code"));

        String login = "{\"did\":\"dev-account\",\"account\":\"" + phone + "\",\"sourceid\":\"2\",\"password\":";
        assertEquals(-4, call("GetPass", "", login + "\"d3Jvbmc=\"}").getInt("output_code"));
        String member = pass(login + "\"c2VjcmV0\"}");
        JSONObject user = call("GetLKUserData", member, "").getJSONArray("output_data").getJSONObject(0);
        assertEquals("Amy", user.getString("username"));
        assertEquals(-4, call("GetLKUserData", device, "").getInt("output_code"));
    }

    @Test
    public void uploadedFavouritesComeBackOnDownload() throws Exception {
        String member = pass("{\"did\":\"dev-fav-" + UUID.randomUUID() + "\",\"sourceid\":\"3\"}");
        String favs = "[{\\\"POIName\\\":\\\"Station\\\",\\\"UUID\\\":\\\"u1\\\",\\\"UploadTime\\\":\\\"\\\"}]";
        assertEquals(1, call("UploadFavorites", member, "{\"Fav_Json\":\"" + favs + "\"}").getInt("output_code"));
        JSONObject out = call("DownloadFavorites", member, "").getJSONArray("output_data").getJSONObject(0);
        JSONObject fav = new org.json.JSONArray(out.getJSONObject("DownloadFavorites").getString("Favorites"))
                .getJSONObject(0);
        assertEquals("Station", fav.getString("POIName"));
        assertTrue(fav.getString("UploadTime").length() > 0);
    }

    @Test
    public void soapAnswersAFaultUntilTheHeaderNamesAReportedPhone() throws Exception {
        String user = "imei-" + System.nanoTime();
        assertTrue(soap("CheckHeader", user, "").contains("<CheckHeaderResult>3</CheckHeaderResult>"));
        assertTrue(soap("GetWeather", user, "").startsWith("500 ") );
        assertTrue(soap("Update_PhoneOS2", user, "<str_IMEI>" + user + "</str_IMEI>").contains(">true<"));
        assertTrue(soap("CheckHeader", user, "").contains("<CheckHeaderResult>1</CheckHeaderResult>"));
    }
}
