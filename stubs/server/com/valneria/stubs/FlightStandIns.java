/*
 * Stand-ins for the servers that tell the app about its flight, on the shared StandInServer: the on-board
 * portal (status tray, roaming page with the portal session, talkAndText giving the device id), the
 * aircraft lookup API (flight data by tail number) and the service-availability (BA) endpoint. They
 * answer from a flight data file (stubs/flight.json unless useFlightData names another), read on every
 * request so a run or test can change the flight: "flightInfo" is what the portal reports on board (no
 * "flightInfo" = off board: the portal does not answer), "aircraft" maps a tail number to its lookup
 * record, "textService" maps a tail number to whether texting is sold on it.
 */
package com.valneria.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class FlightStandIns {

    private static volatile File flightData;
    private static final Set<String> sessions = ConcurrentHashMap.newKeySet();

    private FlightStandIns() {
    }

    /** Starts all the flight stand-ins, answering from stubs/flight.json. */
    public static void start() throws IOException {
        start(new File(StandInServer.stubsDir(), "flight.json"));
    }

    public static void start(File data) throws IOException {
        useFlightData(data);
        StandInServer.route("portal.onboard.example", "/abp/ws/absServices/statusTray", FlightStandIns::statusTray);
        StandInServer.route("status.cloudhost.example", "/status_tray.json", FlightStandIns::statusTray);
        StandInServer.route("portal.onboard.example", "/abp/page/abpRoaming.do", FlightStandIns::roaming);
        StandInServer.route("portal.onboard.example", "/gbp/talkAndText.do", FlightStandIns::talkAndText);
        StandInServer.route("api.carrier.example", "/v2/aircraft/tailno/", FlightStandIns::aircraft);
        StandInServer.route("test-api.carrier.example", "/v2/aircraft/tailno/", FlightStandIns::aircraft);
        StandInServer.route("utils.carrier.example", "/services/ba/", FlightStandIns::serviceAvailability);
    }

    public static void useFlightData(File data) {
        flightData = data;
    }

    private static JSONObject flight() throws IOException {
        try {
            return new JSONObject(new String(Files.readAllBytes(flightData.toPath()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(flightData + ": " + e.getMessage());
        }
    }

    /** The portal exists only on board; false means it already answered 404. */
    private static boolean onBoard(HttpExchange exchange) throws IOException {
        if (flight().has("flightInfo")) {
            return true;
        }
        StandInServer.reply(exchange, 404, "text/plain", "no on-board portal");
        return false;
    }

    private static void statusTray(HttpExchange exchange) throws IOException {
        if (onBoard(exchange)) {
            StandInServer.reply(exchange, 200, "application/json",
                    "{\"Response\":{\"flightInfo\":" + flight().optJSONObject("flightInfo") + "}}");
        }
    }

    private static void roaming(HttpExchange exchange) throws IOException {
        if (onBoard(exchange)) {
            String session = UUID.randomUUID().toString().replace("-", "");
            sessions.add(session);
            StandInServer.reply(exchange, 200, "text/html", "<html><body><AbortLoginURL>"
                    + "http://portal.onboard.example/abp/page/abpRoaming.do?gbpsessionid=" + session
                    + "</AbortLoginURL></body></html>");
        }
    }

    /** /gbp/talkAndText.do;jsessionid=SESSION?guid=GDID: a device id for a known session and device. */
    private static void talkAndText(HttpExchange exchange) throws IOException {
        if (onBoard(exchange)) {
            String path = exchange.getRequestURI().getPath();
            String session = path.substring(path.indexOf(";jsessionid=") + 12);
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            String guid = query.startsWith("guid=") ? query.substring(5) : "";
            String answer = "{\"error\":\"unknown session or device\"}";
            if (sessions.contains(session) && !guid.isEmpty() && !guid.equals("null")) {
                answer = "{\"deviceId\":\"" + UUID.nameUUIDFromBytes(guid.getBytes(StandardCharsets.UTF_8)) + "\"}";
            }
            StandInServer.reply(exchange, 200, "application/json", answer);
        }
    }

    /** /v2/aircraft/tailno/TAIL: the tail's record, served as it stands in the file; 404 for an unknown tail. */
    private static void aircraft(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String tail = path.substring(path.lastIndexOf('/') + 1);
        JSONObject aircraft = flight().optJSONObject("aircraft");
        Object record = aircraft == null ? null : aircraft.opt(tail);
        if (record == null) {
            StandInServer.reply(exchange, 404, "application/json", "{\"error\":\"unknown tail " + tail + "\"}");
        } else {
            StandInServer.reply(exchange, 200, "application/json", record.toString());
        }
    }

    /** /services/ba/[CAPROD]TAIL: whether texting is available on that aircraft. */
    private static void serviceAvailability(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String tail = path.substring(path.lastIndexOf('/') + 1).replaceFirst("^CAPROD", "");
        JSONObject textService = flight().optJSONObject("textService");
        boolean text = textService != null && textService.optBoolean(tail, false);
        StandInServer.reply(exchange, 200, "application/json", "{\"serviceAvailability\":{\"Text\":" + text + "}}");
    }
}
