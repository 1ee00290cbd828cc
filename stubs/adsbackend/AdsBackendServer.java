/*
 * Stand-in for the ads backend (the maker's ad server): a small HTTP server on 127.0.0.1 (JDK
 * com.sun.net.httpserver) speaking the SDK's wire format (see AdEngineMethodCall and
 * AdEngineResult in com.meldelix.sdk.mobileads.adengine, ZapAnonymousAuthorization in .auth).
 * It issues anonymous sessions and expires them, answers select-ads with the line items of the
 * requested slots from inventory.json beside this class, stores reported events and answers with
 * what it stored, and checks reward credits on complete-activity; /config answers the SDK's
 * configuration (its version only). GET /creatives/{name} serves the
 * placeholder art beside this class; "{base}" in the inventory stands for the base URL.
 * start() starts it once on a free loopback port and returns its base URL; main() does the same
 * and prints the URL.
 */
package adsbackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsBackendServer {

    // Error codes, as AdEngineResult and DefaultAdRemoteService read them.
    static final int ERROR_BAD_REQUEST = 400;
    static final int ERROR_NOT_FOUND = 404;
    static final int ERROR_CORE_AUTH_EXCEPTION = 1001;
    static final int ERROR_AUTH_SESSION_EXPIRED = 1002;
    static final int ERROR_UNKNOWN_IMPRESSION = 40400;
    static final int ERROR_CREDIT_MISMATCH = 40962;
    static final int ERROR_REWARD_CLAIMED = 40964;

    static final String CONFIG_VERSION = "2";
    static final long SESSION_TTL_MS = 60L * 60L * 1000L;

    private static HttpServer sServer;
    private static String sBaseUrl;
    private static JSONObject sInventory;

    private static final Map<String, Session> sSessions = new HashMap<>();
    private static final Map<String, JSONObject> sImpressions = new HashMap<>();
    private static final Set<String> sClaimed = new HashSet<>();
    private static final List<JSONObject> sEvents = new ArrayList<>();
    private static final Map<String, List<JSONObject>> sRequests = new HashMap<>();
    private static int sSessionCount;

    private static class Session {
        final String zid;
        final String playerId;
        long expiresAtMs;

        Session(String zid, String playerId, long expiresAtMs) {
            this.zid = zid;
            this.playerId = playerId;
            this.expiresAtMs = expiresAtMs;
        }
    }

    public static synchronized String start() throws IOException {
        if (sServer == null) {
            try (InputStream in = AdsBackendServer.class.getResourceAsStream("inventory.json")) {
                sInventory = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
            } catch (JSONException e) {
                throw new IOException("inventory.json: " + e.getMessage());
            }
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    AdsBackendServer.handle(exchange);
                }
            });
            server.start();
            sServer = server;
            sBaseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        return sBaseUrl;
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
        }
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start());
    }

    /** Ends every session now, as time does after SESSION_TTL_MS. */
    public static synchronized void expireSessions() {
        for (Session session : sSessions.values()) {
            session.expiresAtMs = 0;
        }
    }

    public static synchronized int sessionCount() {
        return sSessionCount;
    }

    /** The stored events, each with the "zid" of the session that reported it. */
    public static synchronized List<JSONObject> events() {
        return new ArrayList<>(sEvents);
    }

    /** The bodies of the ad engine calls of one method, each with the "plugin" of its path, oldest first. */
    public static synchronized List<JSONObject> requests(String method) {
        List<JSONObject> requests = sRequests.get(method);
        return requests != null ? new ArrayList<>(requests) : new ArrayList<JSONObject>();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                InputStream in = path.matches("/creatives/[a-z]+\\.[a-z0-9]+") ? AdsBackendServer.class.getResourceAsStream(path.substring(11)) : null;
                send(exchange, in != null ? 200 : 404, in != null ? readAll(in) : new byte[0]);
                return;
            }
            JSONObject body = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            String[] parts = path.split("/");
            JSONObject answer;
            if (path.equals("/auth/anonymous")) {
                answer = authenticate(body);
            } else if (path.equals("/config")) {
                answer = new JSONObject().put("data", new JSONObject().put("configVersion", CONFIG_VERSION));
            } else if (parts.length == 3 && (parts[1].equals("adEngine") || parts[1].equals("adEngine-staging"))
                    && (parts[2].equals("selectAds") || parts[2].equals("report") || parts[2].equals("completeActivity"))) {
                answer = callEngine(parts[2], body.put("plugin", parts[1]));
            } else {
                send(exchange, 404, errorAnswer(ERROR_NOT_FOUND, "No such method: " + path, false, false));
                return;
            }
            send(exchange, 200, answer);
        } catch (JSONException e) {
            send(exchange, 400, errorAnswer(ERROR_BAD_REQUEST, "Bad request: " + e.getMessage(), false, false));
        }
    }

    private static synchronized JSONObject authenticate(JSONObject body) throws JSONException {
        String appId = body.optString("appId");
        if (appId.isEmpty()) {
            return errorAnswer(ERROR_BAD_REQUEST, "appId missing", false, false);
        }
        sSessionCount++;
        String zid = String.valueOf(1000 + sSessionCount);
        String token = UUID.randomUUID().toString();
        sSessions.put(token, new Session(zid, "player-" + zid, System.currentTimeMillis() + SESSION_TTL_MS));
        return new JSONObject().put("data", new JSONObject().put("zid", zid).put("snid", 1).put("token", token)
                .put("expiresIn", SESSION_TTL_MS / 1000));
    }

    private static synchronized JSONObject callEngine(String method, JSONObject body) throws JSONException {
        if (!sRequests.containsKey(method)) {
            sRequests.put(method, new ArrayList<JSONObject>());
        }
        sRequests.get(method).add(body);
        Session session = sSessions.get(body.optString("token"));
        if (session == null) {
            return errorAnswer(ERROR_CORE_AUTH_EXCEPTION, "Unknown session token", false, false);
        } else if (session.expiresAtMs <= System.currentTimeMillis()) {
            return errorAnswer(ERROR_AUTH_SESSION_EXPIRED, "Session expired", false, false);
        }
        JSONObject params = body.optJSONObject("params");
        params = params != null ? params : new JSONObject();
        JSONObject answer;
        if (method.equals("selectAds")) {
            answer = selectAds(params, body.optJSONObject("context"));
        } else if (method.equals("report")) {
            answer = report(session, params);
        } else {
            answer = completeActivity(params);
        }
        // The player's id, and the CCPA opt-out once the request carries a privacy consent:
        // consent version 0 (no consent) opts the player out.
        JSONObject clientStorage = new JSONObject().put("playerId", session.playerId);
        JSONObject consent = body.optJSONObject("privacyConsent");
        if (consent != null) {
            clientStorage.put("ccpa_is_player_opt_out", new JSONObject().put("value", consent.optLong("version", -1) == 0).toString());
        }
        return answer.put("clientStorage", clientStorage);
    }

    private static JSONObject selectAds(JSONObject params, JSONObject context) throws JSONException {
        JSONArray slotNames = params.optJSONArray("slots");
        String requestId = params.optString("requestId");
        int maxLineItems = context != null ? context.optInt("client.maxWaterfallLineItems") : 0;
        JSONObject slots = new JSONObject();
        for (int i = 0; slotNames != null && i < slotNames.length(); i++) {
            String name = slotNames.optString(i);
            JSONObject slot = sInventory.optJSONObject(name);
            if (slot == null) {
                continue;
            }
            slot = new JSONObject(slot.toString().replace("{base}", sBaseUrl));
            JSONArray items = slot.optJSONArray("ads");
            JSONArray ads = new JSONArray();
            for (int j = 0; items != null && j < items.length() && (maxLineItems <= 0 || j < maxLineItems); j++) {
                JSONObject item = items.getJSONObject(j);
                String impressionId = UUID.randomUUID().toString();
                item.put("impressionId", impressionId).put("requestId", requestId).put("adSlotName", name);
                sImpressions.put(impressionId, item);
                ads.put(item);
            }
            slots.put(name, slot.put("ads", ads).put("adSlotName", name).put("requestId", requestId));
        }
        if (slots.length() == 0) {
            return errorAnswer(ERROR_NOT_FOUND, "No such ad slots: " + slotNames, false, false);
        }
        return new JSONObject().put("data", new JSONObject().put("slots", slots));
    }

    private static JSONObject report(Session session, JSONObject params) throws JSONException {
        JSONArray events = params.optJSONArray("events");
        if (events == null || events.length() == 0) {
            return errorAnswer(ERROR_BAD_REQUEST, "No events", false, false);
        }
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.optJSONObject(i);
            if (event == null || event.optString("name").isEmpty()) {
                return errorAnswer(ERROR_BAD_REQUEST, "Event " + i + " has no name", false, false);
            }
        }
        JSONArray stored = new JSONArray();
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = new JSONObject(events.getJSONObject(i).toString()).put("zid", session.zid);
            sEvents.add(event);
            stored.put(event);
        }
        return new JSONObject().put("data", new JSONObject().put("stored", stored.length()).put("events", stored));
    }

    /**
     * Grants a credit once, for an impression this server issued for a rewarded line item, with
     * that line item's ids and amount. An unknown impression may yet become known: it may be
     * retried.
     */
    private static JSONObject completeActivity(JSONObject params) throws JSONException {
        JSONObject credit = params.optJSONObject("credit");
        if (credit == null) {
            return errorAnswer(ERROR_BAD_REQUEST, "No credit", false, false);
        }
        String impressionId = credit.optString("impressionId");
        JSONObject item = sImpressions.get(impressionId);
        JSONObject reward = item != null ? item.optJSONObject("reward") : null;
        JSONObject error = null;
        if (item == null) {
            error = error(ERROR_UNKNOWN_IMPRESSION, "Unknown impression", true, true);
        } else if (reward == null || !String.valueOf(item.optLong("lineItemId")).equals(credit.optString("lineItemId"))
                || !String.valueOf(item.optLong("creativeId")).equals(credit.optString("creativeId"))
                || !String.valueOf(reward.optLong("amount")).equals(credit.optString("amount"))) {
            error = error(ERROR_CREDIT_MISMATCH, "Credit does not match the ad", false, false);
        } else if (!sClaimed.add(impressionId)) {
            error = error(ERROR_REWARD_CLAIMED, "Reward already claimed", false, false);
        }
        JSONObject data = error != null ? new JSONObject().put("errors", new JSONArray().put(error)) : new JSONObject().put("reward", reward);
        return new JSONObject().put("data", data);
    }

    private static JSONObject error(int code, String description, boolean shouldRetry, boolean shouldRetryEnabled) {
        try {
            return new JSONObject().put("code", code).put("description", description).put("shouldRetry", shouldRetry)
                    .put("shouldRetryEnabled", shouldRetryEnabled);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject errorAnswer(int code, String description, boolean shouldRetry, boolean shouldRetryEnabled) {
        try {
            return new JSONObject().put("errors", new JSONArray().put(error(code, description, shouldRetry, shouldRetryEnabled)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, JSONObject answer) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, status, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
