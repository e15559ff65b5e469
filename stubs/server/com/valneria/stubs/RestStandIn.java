/*
 * Stand-in for the operator's REST API at api.carrier.example, on the StandInServer harness.
 * Sign-in is a plain stand-in: any credentials get a user whose privileges are a new session token.
 * The feedback log keeps what it is sent; the support PIN is issued once per gdid. Card payment
 * and order are billing: they decline every purchase (HTTP 402) unless a test's own call to
 * acceptPurchases sets them to accept. A call that sends the token of a session the server no
 * longer knows (forgetSessions, as after a server restart) is answered with HTTP 500.
 * The application signs in as it starts, so start this before it does (@BeforeClass).
 */
package com.valneria.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class RestStandIn {

    public static final String HOST = "api.carrier.example";
    /** The bodies the feedback log was sent, in order. */
    public static final List<String> logged = new CopyOnWriteArrayList<>();

    private static final ObjectMapper json = new ObjectMapper();
    private static final Map<String, String> sessions = new ConcurrentHashMap<>();
    private static final Map<String, String> pins = new ConcurrentHashMap<>();
    private static final AtomicLong serviceIds = new AtomicLong(500000);
    private static final SecureRandom random = new SecureRandom();
    private static volatile boolean accept;

    private RestStandIn() {
    }

    public static void start() throws IOException {
        accept = false;
        StandInServer.route(HOST, "/rest/v1/authentication", RestStandIn::signIn);
        StandInServer.route(HOST, "/rest/v1/ggtt/log/user/", session(RestStandIn::log));
        StandInServer.route(HOST, "/rest/v1/shortcode", session(RestStandIn::shortcode));
        StandInServer.route(HOST, "/rest/v1/payment", session(RestStandIn::payment));
        StandInServer.route(HOST, "/rest/v1/order", session(RestStandIn::order));
    }

    /** Billing: only a test sets purchases to be accepted. */
    public static void acceptPurchases(boolean on) {
        accept = on;
    }

    public static void forgetSessions() {
        sessions.clear();
    }

    public static String pin(String gdid) {
        return pins.get(gdid);
    }

    private static HttpHandler session(HttpHandler handler) {
        return exchange -> {
            String token = exchange.getRequestHeaders().getFirst("X-Privacy-Token");
            if (token != null && !sessions.containsKey(token)) {
                StandInServer.reply(exchange, 500, "text/plain", "session expired");
            } else {
                handler.handle(exchange);
            }
        };
    }

    private static void signIn(HttpExchange exchange) throws IOException {
        JsonNode login = json.readTree(StandInServer.body(exchange));
        String user = login.path("username").asText();
        String token = UUID.randomUUID().toString();
        sessions.put(token, user);
        ok(exchange, json.createObjectNode().put("id", user).put("username", user).put("privileges", token));
    }

    private static void log(HttpExchange exchange) throws IOException {
        String body = StandInServer.body(exchange);
        logged.add(body);
        StandInServer.reply(exchange, 200, "application/json; charset=utf-8", body);
    }

    private static void shortcode(HttpExchange exchange) throws IOException {
        String gdid = json.readTree(StandInServer.body(exchange)).path("gdid").asText(null);
        if (gdid == null) {
            StandInServer.reply(exchange, 400, "application/json; charset=utf-8", "{\"error\":\"no gdid\"}");
            return;
        }
        String pin = pins.computeIfAbsent(gdid, g -> String.format("%06d", random.nextInt(1000000)));
        ok(exchange, json.createObjectNode().put("gdid", gdid).put("shortcode", pin));
    }

    private static void payment(HttpExchange exchange) throws IOException {
        JsonNode info = json.readTree(StandInServer.body(exchange));
        if (declined(exchange)) {
            return;
        }
        JsonNode item = json.createObjectNode().put("GogoServiceId", serviceIds.incrementAndGet())
                .put("ProductCode", info.path("ProductCode").asText());
        ok(exchange, json.createObjectNode().set("ProductItems", json.createObjectNode().set("ProductItem", item)));
    }

    private static void order(HttpExchange exchange) throws IOException {
        JsonNode order = json.readTree(StandInServer.body(exchange));
        if (declined(exchange)) {
            return;
        }
        JsonNode purchase = json.createObjectNode().put("serviceId", serviceIds.incrementAndGet())
                .put("productCode", order.path("product").path("productCode").asText()).put("durationHour", 24);
        ok(exchange, json.createObjectNode().put("code", "200").put("message", "OK").set("purchaseResponse", purchase));
    }

    private static boolean declined(HttpExchange exchange) throws IOException {
        if (!accept) {
            StandInServer.reply(exchange, 402, "application/json; charset=utf-8", "{\"message\":\"Payment declined\"}");
        }
        return !accept;
    }

    private static void ok(HttpExchange exchange, JsonNode answer) throws IOException {
        StandInServer.reply(exchange, 200, "application/json; charset=utf-8", json.writeValueAsString(answer));
    }
}
