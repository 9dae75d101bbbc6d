// Local replacement of the app's web services: one loopback HTTP server (JDK HttpServer) for the tests and the start command.
package com.tortafen.localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Binds to 127.0.0.1 on a free port and answers every service the app's clients post to,
 * choosing the protocol by the request's path:
 * <ul>
 * <li>{@code *.asmx}: the SOAP 1.1 services (friends, info, TMC, phone, UB code), see {@link SoapGateway};</li>
 * <li>{@code /api/cht/Op}, {@code /api/chtn5/Op}, {@code /Api/CHT/Op}, {@code /wa_tmc/api/Op}: the JSON
 * gateways, see {@link JsonGateway};</li>
 * <li>{@code /api/Op}: the ads API; {@code /ad.aspx}: the banner ad; {@code /coupon/Op} and
 * {@code /ws_coupon/...}: the coupon service and its pages; {@code /files/...}: download files;</li>
 * <li>{@code /HamiPass/AuthCS}: the carrier's 4G pass, a licence service: it always refuses.</li>
 * </ul>
 * System properties: {@code naviking.server.store} names a file that keeps the stored data across
 * restarts (memory only without it); {@code naviking.server.data} the data set folder
 * (default stubs/server/data).
 */
public final class LocalServer {
    public static final String PROPERTY = "naviking.server";

    private static LocalServer running;
    /** The server that naviking.server names: the running one, or one started by startWith. */
    private static LocalServer named;

    private final HttpServer http;
    final String baseUrl;
    final Store store;
    final InfoData info;
    final JsonGateway json;
    final SoapGateway soap;
    final AdsGateway ads;

    private LocalServer(File storeFile) throws IOException {
        store = new Store(storeFile);
        info = new InfoData(new File(System.getProperty("naviking.server.data", "stubs/server/data")));
        ads = new AdsGateway(this);
        json = new JsonGateway(this);
        soap = new SoapGateway(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "local-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
        // The dispatcher thread takes the daemon flag of the thread that starts it: started from a
        // daemon thread, the server never keeps the JVM alive.
        Thread starter = new Thread(http::start, "local-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Starts the server once per process and returns its base URL, also set as the system property naviking.server. */
    public static synchronized String start() {
        if (running == null) {
            try {
                String storeFile = System.getProperty("naviking.server.store");
                running = new LocalServer(storeFile == null ? null : new File(storeFile));
            } catch (IOException e) {
                throw new IllegalStateException("local server did not start", e);
            }
        }
        named = running;
        System.setProperty(PROPERTY, running.baseUrl);
        return running.baseUrl;
    }

    /**
     * Starts a server of its own that keeps its data in storeFile, as the start command's
     * -Dnaviking.server.store=FILE does; naviking.server names it until it stops.
     */
    public static synchronized LocalServer startWith(File storeFile) {
        try {
            LocalServer server = new LocalServer(storeFile);
            named = server;
            System.setProperty(PROPERTY, server.baseUrl);
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("local server did not start", e);
        }
    }

    /** Stops this server; naviking.server names the one start() runs again, if one does. */
    public void stop() {
        http.stop(0);
        synchronized (LocalServer.class) {
            if (running == this) running = null;
            named = running;
            if (running == null) System.clearProperty(PROPERTY);
            else System.setProperty(PROPERTY, running.baseUrl);
        }
    }

    /** The server that naviking.server names (started if needed), for tests that look at or seed what it stores. */
    public static synchronized LocalServer get() {
        if (named == null) start();
        System.setProperty(PROPERTY, named.baseUrl); // a test class in another Robolectric sandbox (own statics) may point it at its own server
        return named;
    }

    public Store store() {
        return store;
    }

    /** The last captcha the server "sent by SMS" to a phone number (account or friend sign-up), or null. */
    public String captcha(String phone) {
        synchronized (store) {
            String code = json.members.lastCaptcha(phone);
            return code != null ? code : soap.friends.lastCode(phone);
        }
    }

    public AdsGateway ads() {
        return ads;
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath();
            String body = read(ex.getRequestBody());
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            if (path.toLowerCase().endsWith(".asmx")) {
                reply = soap.handle(path, ex.getRequestHeaders().getFirst("SOAPAction"), body);
            } else if (path.startsWith("/api/") && path.indexOf('/', 5) < 0) {
                reply = ads.handle(path.substring(5), body);
            } else if (path.startsWith("/ad.aspx") || path.startsWith("/coupon/") || path.startsWith("/ws_coupon/")
                    || path.startsWith("/files/")) {
                reply = ads.handleOther(path, query, body);
                String range = ex.getRequestHeaders().getFirst("Range");
                if (reply != null && reply.status == 200 && range != null && range.matches("bytes=\\d+-\\d*")) {
                    reply = reply.range(range);
                }
            } else if (path.equals("/HamiPass/AuthCS")) {
                reply = Reply.text(200, "text/xml", "<AuthResult><result>fail</result></AuthResult>");
            } else {
                reply = json.handle(path, body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.text(500, "text/plain", String.valueOf(e));
        }
        if (reply == null) {
            reply = Reply.text(404, "text/plain", "no such service");
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.body.length == 0) {
            ex.sendResponseHeaders(reply.status, -1);
        } else {
            ex.sendResponseHeaders(reply.status, reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        return buf.toString(StandardCharsets.UTF_8.name());
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                map.put(key, value);
            }
        }
        return map;
    }

    /** One HTTP answer. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply text(int status, String type, String text) {
            return new Reply(status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        /** The asked part of this reply (206), for resumed downloads: "bytes=from-" or "bytes=from-to". */
        Reply range(String header) {
            String[] ends = header.substring(6).split("-", -1);
            int from = Integer.parseInt(ends[0]);
            int to = ends[1].isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(ends[1]), body.length - 1);
            if (from > to) return new Reply(416, type, new byte[0]);
            return new Reply(206, type, java.util.Arrays.copyOfRange(body, from, to + 1));
        }

        static Reply json(String text) {
            return text(200, "application/json", text);
        }
    }
}
