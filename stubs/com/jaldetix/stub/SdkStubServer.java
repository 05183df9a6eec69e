// Stand-in for the app's own SDK servers (BuildConfig.SDK_URL and the hosts of domainList.json),
// which cannot be reached here: one small HTTP server on loopback (127.0.0.1, default port 18777,
// the address the test-side domainList.json asset in src/test/assets lists) that answers the
// endpoints the app calls, computing each answer from the request.
//
// Adding an endpoint is one line in the static block below:
//     HANDLERS.put("/path", SdkStubServer::yourHandler);   // exact path, or a prefix ending in "/"
// A test or runner can replace an endpoint on one server with server.override(path, handler)
// (e.g. to make it fail) and read what was asked in server.requests().
package com.jaldetix.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SdkStubServer {

    public static final int DEFAULT_PORT = 18777;

    /** One request as the server saw it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String body;
        public final Map<String, String> headers;
        public final String baseUrl;

        Request(String method, String path, String query, String body, Map<String, String> headers, String baseUrl) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.headers = headers;
            this.baseUrl = baseUrl;
        }

        /** The body as a JSON object (empty when it is not one). */
        public JsonObject json() {
            try {
                return JsonParser.parseString(body).getAsJsonObject();
            } catch (Exception e) {
                return new JsonObject();
            }
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + " " + body;
        }
    }

    /** One answer. */
    public static final class Response {
        public final int code;
        public final String contentType;
        public final byte[] body;

        public Response(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(String json) {
            return new Response(200, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Response status(int code) {
            return new Response(code, "text/plain", ("status " + code).getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    /** The endpoints every server answers; one line per endpoint. */
    public static final Map<String, Handler> HANDLERS = new ConcurrentHashMap<>();

    static {
        HANDLERS.put("/pack/queryPackageConfig", SdkStubServer::queryPackageConfig);
        HANDLERS.put("/pack/report", SdkStubServer::packReport);
        // old SDK (com.lorriria.sdk services, old flow's task queue and native-event report)
        HANDLERS.put("/user/", SdkStubServer::oldSdk);
        HANDLERS.put("/pay/", SdkStubServer::oldSdk);
        HANDLERS.put("/account/", SdkStubServer::oldSdk);
        HANDLERS.put("/modo/", SdkStubServer::oldSdk);
        // Twitter/X OAuth 2.0 (login plugin): token exchange and the signed-in user
        HANDLERS.put("/2/oauth2/token", SdkStubServer::twitterToken);
        HANDLERS.put("/2/users/me", SdkStubServer::twitterMe);
        // the agreement text the package config's agreementUrl points at (title entries are skipped by the dialogs)
        HANDLERS.put("/agreement.json", request -> Response.json("{\"protocol\":[{\"name\":\"title\",\"text\":\"Terms\"},"
                + "{\"name\":\"p\",\"text\":\"Terms of use text\"}],\"privacy\":[{\"name\":\"title\",\"text\":\"Privacy\"},"
                + "{\"name\":\"p\",\"text\":\"Privacy policy text\"}]}"));
    }

    private final HttpServer server;
    private final Map<String, Handler> overrides = new ConcurrentHashMap<>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());

    private SdkStubServer(HttpServer server) {
        this.server = server;
    }

    public static SdkStubServer start() throws IOException {
        return start(Integer.getInteger("sdkstub.port", DEFAULT_PORT));
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port). */
    public static SdkStubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        SdkStubServer stub = new SdkStubServer(http);
        http.createContext("/", stub::serve);
        http.start();
        return stub;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void override(String path, Handler handler) {
        overrides.put(path, handler);
    }

    public void clearOverrides() {
        overrides.clear();
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private Handler find(String path) {
        Handler h = overrides.get(path);
        if (h == null) h = HANDLERS.get(path);
        if (h != null) return h;
        String best = null;
        Map<String, Handler> all = new LinkedHashMap<>(HANDLERS);
        all.putAll(overrides);
        for (String key : all.keySet()) {
            if (key.endsWith("/") && path.startsWith(key) && (best == null || key.length() > best.length())) best = key;
        }
        return best == null ? null : all.get(best);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            byte[] raw = readAll(exchange.getRequestBody());
            Map<String, String> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
                headers.put(e.getKey().toLowerCase(), String.join(",", e.getValue()));
            }
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().getQuery(), new String(raw, StandardCharsets.UTF_8), headers, baseUrl());
            requests.add(request);
            Handler handler = find(request.path);
            response = handler == null ? Response.status(404) : handler.handle(request);
        } catch (Exception e) {
            response = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.code, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String str(JsonObject o, String key, String fallback) {
        return o.has(key) && !o.get(key).isJsonNull() && !o.get(key).getAsString().isEmpty() ? o.get(key).getAsString() : fallback;
    }

    /**
     * POST /pack/queryPackageConfig: the package config for the asking package and device. The
     * game is the asked lastTimeGameId (1 when none), env the asked mode, the RN language the
     * asked userLanguage (else sysLanguage); this server is the only API address (initConfig
     * cdnList) and there is no bundle update. A body without packageName is refused.
     */
    static Response queryPackageConfig(Request request) {
        JsonObject in = request.json();
        JsonObject out = new JsonObject();
        if (!in.has("packageName")) {
            out.addProperty("status", "fail");
            out.addProperty("code", "400");
            out.addProperty("msg", "packageName missing");
            return Response.json(out.toString());
        }
        String packageName = in.get("packageName").getAsString();
        int gameId = 1;
        try {
            gameId = Integer.parseInt(str(in, "lastTimeGameId", "1"));
        } catch (NumberFormatException ignored) {
            // a non-numeric id asks for the default game
        }
        out.addProperty("status", "success");
        out.addProperty("code", "200");
        out.addProperty("msg", "ok");
        out.addProperty("url", request.baseUrl + "/game/" + gameId + "/index.html");
        JsonObject data = new JsonObject();
        JsonObject gameConfig = new JsonObject();
        gameConfig.addProperty("gameId", gameId);
        gameConfig.addProperty("env", str(in, "mode", ""));
        gameConfig.addProperty("gameLang", str(in, "userLanguage", str(in, "sysLanguage", "en")));
        data.add("gameConfig", gameConfig);
        JsonObject initConfig = new JsonObject();
        JsonArray cdnList = new JsonArray();
        cdnList.add(request.baseUrl);
        initConfig.add("cdnList", cdnList);
        initConfig.addProperty("path", "/pack/queryPackageConfig");
        initConfig.addProperty("expireTime", 86400);
        data.add("initConfig", initConfig);
        JsonObject rnConfig = new JsonObject();
        rnConfig.addProperty("rnLang", str(in, "userLanguage", str(in, "sysLanguage", "en")));
        data.add("rnConfig", rnConfig);
        JsonObject switches = new JsonObject();
        switches.addProperty("showEighteenAgeTips", 0);
        switches.addProperty("showVerEighteenAgeTips", 0);
        data.add("switches", switches);
        // old flow (driverlibrary QueryPackageBean; its request carries egretNativeSupportVersion):
        // report switches, app config (HTML model, no load page, not sub-packed), agreement and
        // customer config
        boolean oldFlow = in.has("egretNativeSupportVersion");
        if (oldFlow) {
            switches.addProperty("reportSwitch", 0);
            switches.addProperty("nativeReportForbidden", 0);
            gameConfig.addProperty("gameVersion", "1.0.0");
            gameConfig.addProperty("clid", "1");
            JsonObject appConfig = new JsonObject();
            appConfig.addProperty("loadModeIs", "html");
            appConfig.addProperty("subPack", false);
            data.add("appConfig", appConfig);
            JsonObject jsonConfig = new JsonObject();
            jsonConfig.addProperty("agreementUrl", request.baseUrl + "/agreement.json");
            JsonObject agreementConfig = new JsonObject();
            agreementConfig.add("jsonConfig", jsonConfig);
            data.add("agreementConfig", agreementConfig);
            JsonObject customerConfig = new JsonObject();
            customerConfig.addProperty("customerLang", str(in, "userLanguage", str(in, "sysLanguage", "en")));
            data.add("customerConfig", customerConfig);
        }
        JsonObject gfsdkConfig = new JsonObject();
        gfsdkConfig.addProperty("appId", packageName);
        gfsdkConfig.add("cdnList", cdnList.deepCopy());
        if (oldFlow) {
            JsonObject officialConfig = new JsonObject();
            officialConfig.addProperty("isShowApp", "1");
            officialConfig.addProperty("versionNum", str(in, "version", ""));
            // -Dsdkstub.update=<version>:forced|skippable: the store has that version (latestVersion);
            // initGameConfig reads a language other than "cn" as a forced update, a region as a
            // skippable one
            String[] update = System.getProperty("sdkstub.update", "").split(":", 2);
            if (!update[0].isEmpty()) {
                officialConfig.addProperty("latestVersion", update[0]);
                officialConfig.addProperty(update.length > 1 && "forced".equals(update[1]) ? "language" : "region", "en");
            }
            gfsdkConfig.add("officialConfig", officialConfig);
        }
        data.add("gfsdkConfig", gfsdkConfig);
        out.add("data", data);
        JsonObject userParams = new JsonObject();
        userParams.addProperty("deviceId", str(in, "deviceId", ""));
        userParams.addProperty("session0", str(in, "session0", ""));
        out.add("userParams", userParams);
        return Response.json(out.toString());
    }

    /**
     * POST /pack/report?packageName=...: a report event (the local push report, event
     * "message_push"). A body without an event or a request without packageName is refused (400).
     */
    static Response packReport(Request request) {
        JsonObject in = request.json();
        JsonObject out = new JsonObject();
        boolean ok = in.has("event") && request.query != null && request.query.contains("packageName=");
        out.addProperty("code", ok ? 0 : 400);
        out.addProperty("msg", ok ? "ok" : "event or packageName missing");
        return new Response(ok ? 200 : 400, "application/json;charset=UTF-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The old SDK's services (answers {status, msg, data}; status 1 = success for the plain
     * services, 0 for the account, order and Google pay answers, as the SDK reads them). A body
     * the service needs but did not get is refused with the failure status and its reason.
     */
    static Response oldSdk(Request request) {
        JsonObject in = request.json();
        JsonObject out = new JsonObject();
        String token = request.headers.getOrDefault("token", "");
        switch (request.path) {
            case "/account/login/byAppId": {
                boolean ok = !token.isEmpty() && in.has("appId");
                out.addProperty("status", ok ? 0 : 401);
                out.addProperty("msg", ok ? "ok" : "token or appId missing");
                if (ok) {
                    String device = str(in, "deviceId", "device");
                    JsonObject user = new JsonObject();
                    user.addProperty("userId", "u-" + device);
                    user.addProperty("unionId", "union-" + device);
                    user.addProperty("openId", "open-" + device);
                    user.addProperty("token", token);
                    user.addProperty("platform", str(in, "platform", ""));
                    user.addProperty("signature", Integer.toHexString((token + device).hashCode()));
                    user.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                    user.addProperty("isNameAuth", 1);
                    user.addProperty("apiVersion", str(in, "pkVersion", ""));
                    out.add("data", user);
                }
                break;
            }
            case "/pay/order/init": {
                boolean ok = !token.isEmpty() && in.has("cpOrderId");
                out.addProperty("status", ok ? 0 : 1);
                out.addProperty("msg", ok ? "ok" : "token or cpOrderId missing");
                if (ok) out.addProperty("data", "ord-" + in.get("cpOrderId").getAsString());
                break;
            }
            case "/pay/order/success/google": {
                boolean ok = !str(in, "purchaseData", "").isEmpty() && !str(in, "signature", "").isEmpty();
                out.addProperty("status", ok ? 0 : 1);
                out.addProperty("msg", ok ? "ok" : "purchase missing");
                break;
            }
            case "/pay/order/google/uploadPayOrder": {
                int n = in.has("orderList") ? in.getAsJsonArray("orderList").size() : 0;
                out.addProperty("status", 0);
                out.addProperty("msg", "received " + n);
                break;
            }
            case "/user/config/query": {
                if (!in.has("appId")) return Response.status(400);
                out.addProperty("isShowApp", "1");
                out.addProperty("isShowCustomer", "1");
                out.addProperty("isNeedNameAuth", "0");
                out.addProperty("isShowUser", "1");
                out.addProperty("loginType", "[1,2]");
                out.addProperty("versionNum", str(in, "version", ""));
                out.addProperty("isAntiAddiction", "0");
                break;
            }
            case "/user/login/username/limitByDevice": {
                String q = request.query == null ? "" : request.query;
                String password = formField(request.body, "password");
                boolean ok = password != null && !password.isEmpty();
                out.addProperty("status", ok ? 1 : 0);
                out.addProperty("msg", ok ? "ok" : "password missing");
                if (ok) {
                    JsonObject user = new JsonObject();
                    user.addProperty("token", "t-" + Integer.toHexString(q.hashCode()));
                    out.add("data", user);
                }
                break;
            }
            case "/user/bind/query":
                out.addProperty("status", token.isEmpty() ? 0 : 1);
                out.addProperty("msg", token.isEmpty() ? "token missing" : "ok");
                out.addProperty("data", "");
                break;
            default: {
                boolean ok = !request.body.trim().isEmpty() && !"{}".equals(request.body.trim());
                out.addProperty("status", ok ? 1 : 0);
                out.addProperty("code", ok ? 1 : 0);
                out.addProperty("msg", ok ? "ok" : "empty body");
            }
        }
        return Response.json(out.toString());
    }

    /** Form field of an x-www-form-urlencoded body (null when absent). */
    private static String formField(String body, String name) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                try {
                    return java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                } catch (java.io.UnsupportedEncodingException e) {
                    return null;
                }
            }
        }
        return null;
    }

    /** Twitter token exchange: an authorization code with its PKCE verifier gives "at-<code>". */
    static Response twitterToken(Request request) {
        String code = formField(request.body, "code");
        String verifier = formField(request.body, "code_verifier");
        if (!"authorization_code".equals(formField(request.body, "grant_type")) || code == null || verifier == null || verifier.length() < 43) {
            return new Response(400, "application/json", "{\"error\":\"invalid_request\",\"error_description\":\"code or code_verifier missing\"}".getBytes(StandardCharsets.UTF_8));
        }
        JsonObject out = new JsonObject();
        out.addProperty("access_token", "at-" + code);
        out.addProperty("refresh_token", "rt-" + code);
        out.addProperty("token_type", "bearer");
        out.addProperty("expires_in", 7200);
        return Response.json(out.toString());
    }

    /** Twitter user: the user the access token "at-<code>" was issued for. */
    static Response twitterMe(Request request) {
        String auth = request.headers.get("authorization");
        if (auth == null || !auth.startsWith("Bearer at-")) {
            return new Response(401, "application/json", "{\"title\":\"Unauthorized\",\"detail\":\"Unauthorized\"}".getBytes(StandardCharsets.UTF_8));
        }
        String code = auth.substring("Bearer at-".length());
        JsonObject user = new JsonObject();
        user.addProperty("id", "tw-" + code);
        user.addProperty("username", "user_" + code);
        user.addProperty("name", "User " + code);
        JsonObject out = new JsonObject();
        out.add("data", user);
        return Response.json(out.toString());
    }
}

