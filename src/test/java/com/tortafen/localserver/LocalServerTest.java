package com.tortafen.localserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        return soap("/ws_info.asmx", "http://www.svc-alpha.example/WS_Info", op, user, "1.0", params);
    }

    static String soap(String path, String ns, String op, String user, String password, String params) throws IOException {
        return post(path, "<v:Envelope xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\"><v:Header>"
                + "<AuthHeader xmlns=\"" + ns + "\"><Username>" + user + "</Username><Password>" + password + "</Password>"
                + "<HashKey>k</HashKey></AuthHeader></v:Header><v:Body><" + op + " xmlns=\"" + ns + "\">" + params
                + "</" + op + "></v:Body></v:Envelope>", ns + "/" + op);
    }

    static String friend(String op, String user, String password, String params) throws IOException {
        return soap("/WebService_Friends/WS_Gotcha.asmx", "http://www.svc-alpha.example/WS_Gotcha", op, user, password, params);
    }

    static String result(String reply) {
        int start = reply.indexOf("Result>");
        return start < 0 ? null : reply.substring(start + 7, reply.indexOf("</", start));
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
        assertTrue(soap("GetWeather", user, "").startsWith("200 "));
    }

    @Test
    public void uploadedTripComesBackAndOnlyItsOwnerDeletesIt() throws Exception {
        String owner = pass("{\"did\":\"dev-trip-" + UUID.randomUUID() + "\",\"sourceid\":\"3\"}");
        String other = pass("{\"did\":\"dev-trip-other\",\"sourceid\":\"3\"}");
        String id = call("UploadPlan", owner, "{\"planid\":\"\",\"planname\":\"Coast\",\"planmemo\":\"\",\"status\":1,\"days\":1,"
                + "\"points\":[{\"name\":\"Pier\",\"lat\":25100000,\"lon\":121700000,\"day\":1,\"order\":1,\"uk\":\"\"}]}")
                .getJSONArray("output_data").getJSONObject(0).getString("planid");
        assertEquals(id, call("GetPlanList", owner, "").getJSONArray("output_data").getJSONObject(0).getString("planid"));
        JSONObject plan = call("GetPlanDetail", owner, "{\"planid\":\"" + id + "\"}").getJSONArray("output_data").getJSONObject(0);
        assertEquals("Pier", plan.getJSONArray("pois").getJSONObject(0).getString("poiname"));
        String delete = "{\"planid\":\"" + id + "\"}";
        assertEquals(id, call("DeletePlan", other, delete).getJSONArray("output_data").getJSONObject(0).getJSONArray("del_error").getString(0));
        assertEquals(0, call("DeletePlan", owner, delete).getJSONArray("output_data").getJSONObject(0).getJSONArray("del_error").length());
        assertEquals(0, call("GetPlanList", owner, "").getJSONArray("output_data").length());
    }

    @Test
    public void friendsSeeEachOtherOnlyAfterTheInvitationIsAccepted() throws Exception {
        String device = "imei-friends-" + System.nanoTime();
        soap("Update_PhoneOS2", device, "");
        String[] phone = {"0911" + (System.nanoTime() % 1000000), "0922" + (System.nanoTime() % 1000000)};
        for (String p : phone) {
            assertEquals("1", result(soap("GenPhoneCode_Mobile", device, "<PhoneNum>" + p + "</PhoneNum>")));
            assertEquals("0", result(soap("PhoneNumRegister", device, "<PhoneNum>" + p + "</PhoneNum><Code>x</Code>")));
            String code = LocalServer.get().captcha(p);
            assertEquals("1", result(soap("PhoneNumRegister", device, "<PhoneNum>" + p + "</PhoneNum><Code>" + code + "</Code>")));
            assertEquals("1", result(soap("PhoneUserRegister", device, "<PhoneNum>" + p + "</PhoneNum><psw>pw</psw><IDNum>1234</IDNum>")));
        }
        assertTrue(friend("SetUserStatus", phone[0], "bad", "<UserStatus>1</UserStatus>").startsWith("500 "));
        assertEquals("true", result(friend("SendInvite", phone[0], "pw", "<FriendID>" + phone[1] + "</FriendID>")));
        assertFalse(friend("GetAllFriendsArray", phone[1], "pw", "").contains("<string>"));
        String invite = friend("GetInvitesArray", phone[1], "pw", "");
        assertTrue(invite.contains("<string>" + FriendOps.id(phone[0]) + ","));
        assertEquals("true", result(friend("AcceptInvite", phone[1], "pw", "<FriendID>" + phone[0] + "</FriendID>")));
        friend("SetLocation", phone[1], "pw", "<Lat>25033000</Lat><Lon>121565000</Lon>");
        assertTrue(friend("GetAllFriendsArray", phone[0], "pw", "").contains("<string>" + FriendOps.id(phone[1]) + ",25033000,121565000,"));
    }

    @Test
    public void tollIsComputedFromTheJunctionsAndTheTag() throws Exception {
        String user = "imei-toll-" + System.nanoTime();
        soap("Update_PhoneOS2", user, "");
        String ask = "<From_SectionID>S0103</From_SectionID><To_SectionID>S0107</To_SectionID><Traffic_type>1</Traffic_type>";
        JSONObject tag = new JSONObject(result(soap("GetETagSearch", user, ask + "<bool_eTag>true</bool_eTag>")).replace("&quot;", "\""));
        JSONObject paper = new JSONObject(result(soap("GetETagSearch", user, ask + "<bool_eTag>false</bool_eTag>")).replace("&quot;", "\""));
        assertEquals("71800", tag.getJSONObject("money").getString("meter"));
        assertEquals("62", tag.getJSONObject("money").getString("cost_money"));
        assertEquals("68", paper.getJSONObject("money").getString("cost_money"));
    }

    @Test
    public void adsAnswerNoAdUntilATestPutsOneAndLicenceChecksAreRefused() throws Exception {
        String code = pass("{\"did\":\"dev-ads\",\"sourceid\":\"3\"}");
        assertEquals(0, call("GetNaviKingAD", code, "").getJSONArray("output_data").length());
        LocalServer.get().ads().putAd("GetNaviKingAD", new org.json.JSONArray().put(new JSONObject().put("adtype", 1)));
        assertEquals(1, call("GetNaviKingAD", code, "").getJSONArray("output_data").length());
        LocalServer.get().ads().clearAds();
        assertEquals(0, call("CheckMemberDeviceActiveState", code, "").getJSONArray("output_data").getJSONObject(0).getInt("status"));
        assertEquals(0, call("Check_Service_3DLite", code, "").getInt("output_code"));
    }

    @Test
    public void storedDataOutlivesARestartButPassCodesDoNot() throws Exception {
        java.io.File file = java.io.File.createTempFile("store", ".json");
        file.deleteOnExit();
        Store first = new Store(file);
        Store.put(first.row("accounts", "0900"), "password", "cHc=");
        String code = first.issuePass("phone:0900", "d");
        first.commit();
        Store second = new Store(file);
        assertEquals("cHc=", second.table("accounts").getJSONObject("0900").getString("password"));
        assertEquals(null, second.session(code));
    }
}
