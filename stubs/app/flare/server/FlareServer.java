// Stands in for the app's own HTTP servers (functions, transit API, connect API): answers from stubs/server-lines.json and what it is sent.
package app.flare.server;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One local HTTP server for every endpoint the app calls. Lines, stops and accounts come from the data file;
 * buses, subscriptions, phone registrations and viewers are what the app has sent since start().
 */
public final class FlareServer {

    public static final String DATA_FILE = "stubs/server-lines.json";
    public static final String CONNECT_PATH = "/api/v1.1/connect";
    /** A route passes "near" a point within this many metres. */
    private static final double NEAR_METERS = 500;
    /** Speed used when a bus reported none, in m/s. */
    private static final double DEFAULT_SPEED = 8;
    private static final double EARTH_RADIUS = 6371008.8;

    /** A bus position as last reported through /trackUser. */
    public static final class ReportedBus {
        public final String busKey, lineKey, lineName, driverId, occupancy, tripid;
        public final double lat, lng, speed, durationToEnd, bearing;
        public final boolean isRealTime;
        public final long timestamp;
        public final int transitionType, activityType;

        ReportedBus(Map<String, String> q) {
            busKey = required(q, "busKey");
            lineKey = required(q, "lineKey");
            lineName = optional(q, "lineName", "");
            driverId = optional(q, "driverId", "");
            occupancy = optional(q, "occupancy", "");
            tripid = optional(q, "tripid", "");
            lat = latitude(q, "lat");
            lng = longitude(q, "lng");
            speed = number(q, "speed", 0);
            durationToEnd = number(q, "durationToEnd", 0);
            bearing = number(q, "bearing", 0);
            String realTime = optional(q, "isRealTime", "false");
            if (!realTime.equals("true") && !realTime.equals("false")) throw new HttpError(400, "isRealTime must be true or false");
            isRealTime = realTime.equals("true");
            timestamp = (long) number(q, "timestamp", System.currentTimeMillis());
            transitionType = integer(q, "transitionType");
            activityType = integer(q, "activityType");
        }
    }

    private static final class Data {
        Map<String, String> stepIcons = new HashMap<>();
        List<Line> lines = new ArrayList<>();
        List<Account> accounts = new ArrayList<>();
    }

    private static final class Line {
        String key, name, destination, route, alertMessage;
        boolean launched = true;
        List<Stop> stops = new ArrayList<>();
        transient List<double[]> points;
        transient double[] along;
    }

    private static final class Stop {
        String key, name;
        double lat, lng;
        transient double along;
    }

    private static final class Account {
        String facebookToken;
        boolean mobileVerified;
        JsonObject user;
    }

    /** The point of a route nearest to a given point. */
    private static final class RoutePoint {
        double lat, lng, along, distance;
    }

    private static final class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private interface Endpoint {
        Object answer(Map<String, String> q);
    }

    private final Gson gson = new Gson();
    private final Data data;
    private final Map<String, Line> linesByKey = new LinkedHashMap<>();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, ReportedBus> buses = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> subscriptions = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> phoneRegistrations = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Long>> viewers = new ConcurrentHashMap<>();
    private final List<Map<String, String>> connectForms = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final HttpServer http;
    private final ExecutorService executor;

    private FlareServer(Data data) throws IOException {
        this.data = data;
        for (Line line : data.lines) {
            line.points = decode(line.route);
            line.along = new double[line.points.size()];
            for (int i = 1; i < line.points.size(); i++) {
                line.along[i] = line.along[i - 1] + distance(line.points.get(i - 1), line.points.get(i));
            }
            for (Stop stop : line.stops) stop.along = nearest(line, stop.lat, stop.lng).along;
            linesByKey.put(line.key, line);
        }
        endpoints.put("/getLinesAroundUser", this::linesAroundUser);
        endpoints.put("/searchForLines", this::searchForLines);
        endpoints.put("/getETA", this::eta);
        endpoints.put("/notifyUserWhenBusLeaves", this::subscribe);
        endpoints.put("/notifyUserWhenBusLeavesCancel", this::unsubscribe);
        endpoints.put("/notifyUserWhenLineIsLaunched", this::registerPhone);
        endpoints.put("/trackUser", this::trackUser);

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "flare-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1 at a free port, with the lines and accounts of the data file. */
    public static FlareServer start() throws IOException {
        Data data;
        try (Reader reader = new InputStreamReader(openData(), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, Data.class);
        }
        FlareServer server = new FlareServer(data);
        server.http.start();
        return server;
    }

    private static InputStream openData() throws IOException {
        File file = new File(DATA_FILE);
        if (file.isFile()) return new FileInputStream(file);
        InputStream resource = FlareServer.class.getResourceAsStream("/server-lines.json");
        if (resource == null) throw new IOException("no " + DATA_FILE + " in " + new File("").getAbsolutePath() + " nor on the classpath");
        return resource;
    }

    /** "http://127.0.0.1:&lt;port&gt;", no trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** lineKey to the userids waiting to be told when a bus of that line leaves. */
    public Map<String, Set<String>> subscriptions() {
        Map<String, Set<String>> copy = new HashMap<>();
        for (Map.Entry<String, Set<String>> e : subscriptions.entrySet()) {
            if (!e.getValue().isEmpty()) copy.put(e.getKey(), Collections.unmodifiableSet(new HashSet<>(e.getValue())));
        }
        return Collections.unmodifiableMap(copy);
    }

    /** lineKey to (phone number to userid) of the people to tell when that line is launched. */
    public Map<String, Map<String, String>> phoneRegistrations() {
        Map<String, Map<String, String>> copy = new HashMap<>();
        for (Map.Entry<String, Map<String, String>> e : phoneRegistrations.entrySet()) {
            copy.put(e.getKey(), Collections.unmodifiableMap(new HashMap<>(e.getValue())));
        }
        return Collections.unmodifiableMap(copy);
    }

    /** The forms posted to the connect API since start(), oldest first. */
    public List<Map<String, String>> connectForms() {
        return Collections.unmodifiableList(connectForms);
    }

    /** busKey to the bus's last report. */
    public Map<String, ReportedBus> reportedBuses() {
        return Collections.unmodifiableMap(new HashMap<>(buses));
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        String body;
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            Object answer;
            if (path.equals(CONNECT_PATH)) {
                if (!method.equals("POST")) throw new HttpError(405, "POST only");
                answer = connect(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            } else {
                Endpoint endpoint = endpoints.get(path);
                if (endpoint == null) throw new HttpError(404, "no endpoint " + path);
                if (!method.equals("GET")) throw new HttpError(405, "GET only");
                answer = endpoint.answer(parseForm(exchange.getRequestURI().getRawQuery()));
            }
            if (answer instanceof String) {
                type = "text/plain; charset=utf-8";
                body = (String) answer;
            } else {
                body = gson.toJson(answer);
            }
        } catch (HttpError e) {
            status = e.status;
            type = "text/plain; charset=utf-8";
            body = e.getMessage();
        } catch (RuntimeException e) {
            status = 500;
            type = "text/plain; charset=utf-8";
            body = String.valueOf(e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** Parses "a=1&b=2" (a query or a form-urlencoded body). */
    private static Map<String, String> parseForm(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null || raw.isEmpty()) return params;
        try {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                params.put(name, value);
            }
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            throw new HttpError(400, "malformed parameters: " + e.getMessage());
        }
        return params;
    }

    private static String required(Map<String, String> q, String name) {
        String value = q.get(name);
        if (value == null || value.isEmpty()) throw new HttpError(400, "missing " + name);
        return value;
    }

    private static String optional(Map<String, String> q, String name, String fallback) {
        String value = q.get(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    private static double number(Map<String, String> q, String name, double fallback) {
        String value = q.get(name);
        if (value == null || value.isEmpty()) return fallback;
        try {
            double d = Double.parseDouble(value);
            if (Double.isNaN(d) || Double.isInfinite(d)) throw new NumberFormatException();
            return d;
        } catch (NumberFormatException e) {
            throw new HttpError(400, name + " is not a number: " + value);
        }
    }

    private static int integer(Map<String, String> q, String name) {
        String value = q.get(name);
        if (value == null || value.isEmpty()) return 0;
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new HttpError(400, name + " is not an integer: " + value);
        }
    }

    private static double latitude(Map<String, String> q, String name) {
        required(q, name);
        double lat = number(q, name, 0);
        if (lat < -90 || lat > 90) throw new HttpError(400, name + " out of range: " + lat);
        return lat;
    }

    private static double longitude(Map<String, String> q, String name) {
        required(q, name);
        double lng = number(q, name, 0);
        if (lng < -180 || lng > 180) throw new HttpError(400, name + " out of range: " + lng);
        return lng;
    }

    private Line line(String key) {
        Line line = linesByKey.get(key);
        if (line == null) throw new HttpError(404, "unknown line " + key);
        return line;
    }

    // ---- endpoints ----

    private Object linesAroundUser(Map<String, String> q) {
        double lat = latitude(q, "lat"), lng = longitude(q, "lng");
        List<Map<String, Object>> lines = new ArrayList<>();
        for (Line line : data.lines) {
            if (nearest(line, lat, lng).distance > NEAR_METERS) continue;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("name", line.name);
            item.put("destination", line.destination);
            item.put("key", line.key);
            lines.add(item);
        }
        return lines;
    }

    private Object searchForLines(Map<String, String> q) {
        double fromLat = latitude(q, "fromLat"), fromLng = longitude(q, "fromLng");
        double toLat = latitude(q, "toLat"), toLng = longitude(q, "toLng");
        List<Map<String, Object>> routes = new ArrayList<>();
        for (Line line : data.lines) {
            RoutePoint from = nearest(line, fromLat, fromLng), to = nearest(line, toLat, toLng);
            if (from.distance > NEAR_METERS || to.distance > NEAR_METERS || from.along >= to.along) continue;
            // Board at the stop nearest to the start that lies before the end, leave at the stop nearest to the end after it.
            Stop board = null, alight = null;
            for (Stop stop : line.stops) {
                if (stop.along < to.along && (board == null || Math.abs(stop.along - from.along) < Math.abs(board.along - from.along))) board = stop;
            }
            for (Stop stop : line.stops) {
                if (board == null || stop.along <= board.along) continue;
                if (alight == null || Math.abs(stop.along - to.along) < Math.abs(alight.along - to.along)) alight = stop;
            }
            if (board == null || alight == null) continue;
            int ride = 0;
            for (Stop stop : line.stops) if (stop.along > board.along && stop.along <= alight.along) ride++;

            List<Map<String, Object>> steps = new ArrayList<>();
            steps.add(step("walk", "Walk " + Math.round(distance(fromLat, fromLng, board.lat, board.lng)) + " m to " + board.name));
            steps.add(step("bus", line.name + " to " + line.destination + ": ride " + ride + (ride == 1 ? " stop" : " stops") + " to " + alight.name));
            steps.add(step("walk", "Walk " + Math.round(distance(alight.lat, alight.lng, toLat, toLng)) + " m to your destination"));

            Map<String, Object> route = new LinkedHashMap<>();
            route.put("name", line.name);
            route.put("destination", line.destination);
            route.put("key", line.key);
            route.put("isLive", hasBus(line));
            route.put("steps", steps);
            routes.add(route);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("routes", routes);
        result.put("message", routes.isEmpty() ? "No line goes from here to your destination" : "");
        return result;
    }

    private Map<String, Object> step(String kind, String text) {
        Map<String, Object> step = new LinkedHashMap<>();
        step.put("img", data.stepIcons.get(kind));
        step.put("text", text);
        return step;
    }

    private boolean hasBus(Line line) {
        for (ReportedBus bus : buses.values()) if (bus.lineKey.equals(line.key)) return true;
        return false;
    }

    private Object eta(Map<String, String> q) {
        double lat = latitude(q, "lat"), lng = longitude(q, "lng");
        Line line = line(required(q, "directionId"));
        String userid = optional(q, "userid", "");
        long now = System.currentTimeMillis();
        if (!userid.isEmpty()) viewers.computeIfAbsent(line.key, k -> new ConcurrentHashMap<>()).put(userid, now);

        RoutePoint user = nearest(line, lat, lng);
        Stop nearestStop = null;
        for (Stop stop : line.stops) {
            if (nearestStop == null || distance(lat, lng, stop.lat, stop.lng) < distance(lat, lng, nearestStop.lat, nearestStop.lng)) nearestStop = stop;
        }
        long walk = nearestStop == null ? 0 : Math.round(distance(lat, lng, nearestStop.lat, nearestStop.lng));

        List<Map<String, Object>> lineViewers = new ArrayList<>();
        Map<String, Long> seen = viewers.get(line.key);
        if (seen != null) for (Map.Entry<String, Long> e : seen.entrySet()) lineViewers.add(viewer(e.getKey(), e.getValue()));

        final Map<Map<String, Object>, Double> etaOf = new IdentityHashMap<>();
        List<Map<String, Object>> etaBuses = new ArrayList<>();
        double farthest = 0;
        for (ReportedBus reported : buses.values()) {
            if (!reported.lineKey.equals(line.key)) continue;
            RoutePoint at = nearest(line, reported.lat, reported.lng);
            if (at.along >= user.along) continue;
            double remaining = user.along - at.along;
            double speed = reported.speed > 0 ? reported.speed : DEFAULT_SPEED;
            double seconds = remaining / speed;
            String message = minutes(seconds);
            String range = minutesRange(remaining / (speed * 1.25), remaining / (speed * 0.75));
            String toUser = encode(slice(line, at.along, user.along));
            farthest = Math.max(farthest, distance(reported.lat, reported.lng, user.lat, user.lng));

            List<Map<String, Object>> stops = new ArrayList<>();
            String leftStation = "";
            for (Stop stop : line.stops) {
                if (stop.along <= at.along) {
                    leftStation = "Left " + stop.name;
                } else if (stop.along <= user.along) {
                    Map<String, Object> s = new LinkedHashMap<>();
                    s.put("lng", stop.lng);
                    s.put("lat", stop.lat);
                    s.put("message", stop.name);
                    stops.add(s);
                }
            }
            Map<String, Object> polyline = new LinkedHashMap<>();
            polyline.put("color", "#1E88E5");
            polyline.put("geometry", toUser);
            polyline.put("type", reported.busKey);
            polyline.put("opacity", 1.0);
            polyline.put("stroke", 8);

            List<Map<String, Object>> trackers = new ArrayList<>();
            if (!reported.driverId.isEmpty()) trackers.add(viewer(reported.driverId, reported.timestamp));

            Map<String, Object> bus = new LinkedHashMap<>();
            bus.put("busKey", reported.busKey);
            bus.put("busId", reported.busKey);
            bus.put("markerId", reported.busKey);
            bus.put("lineKey", line.key);
            bus.put("name", line.name);
            bus.put("destination", line.destination);
            bus.put("location", lngLat(reported.lng, reported.lat));
            bus.put("distance", (double) Math.round(remaining));
            // Milliseconds for the bus to cover markerRoute, counted from timestamp (what the app's projection expects).
            bus.put("durationToEnd", (double) Math.round(seconds * 1000));
            bus.put("isRealTime", reported.isRealTime);
            bus.put("occupancy", reported.occupancy);
            bus.put("messageETA", message);
            bus.put("message", message);
            bus.put("messageOnPoint", message);
            bus.put("messageETARange", range);
            bus.put("messageRange", range);
            bus.put("messageOnPointRange", range);
            bus.put("case", reported.isRealTime ? "A" : "B");
            bus.put("bounds", Arrays.asList(lngLat(reported.lng, reported.lat), lngLat(user.lng, user.lat)));
            bus.put("polylines", Collections.singletonList(polyline));
            bus.put("stops", stops);
            Map<String, Object> instructions = new LinkedHashMap<>();
            instructions.put("text", nearestStop == null || walk < 20 ? "" : "Walk " + walk + " m to " + nearestStop.name);
            bus.put("instructions", instructions);
            bus.put("markerRoute", toUser);
            bus.put("icon", data.stepIcons.get("bus"));
            bus.put("timestamp", reported.timestamp);
            bus.put("leftStationText", leftStation);
            bus.put("viewers", lineViewers);
            bus.put("trackers", trackers);
            bus.put("isVisible", true);
            etaOf.put(bus, seconds);
            etaBuses.add(bus);
        }
        etaBuses.sort(Comparator.comparingDouble(etaOf::get));

        List<Map<String, Object>> busStops = new ArrayList<>();
        double length = line.along[line.along.length - 1];
        for (Stop stop : line.stops) {
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("key", stop.key);
            s.put("name", stop.name);
            s.put("percent", length == 0 ? 0.0 : Math.round(stop.along / length * 1000) / 10.0);
            busStops.add(s);
        }
        Map<String, Object> mapOptions = new LinkedHashMap<>();
        // Each zoom level halves the scale: zoom out by as many levels as the farthest bus needs beyond 500 m.
        mapOptions.put("zoomOutBy", farthest <= NEAR_METERS ? 0.0 : Math.ceil(Math.log(farthest / NEAR_METERS) / Math.log(2)));

        Map<String, Object> result = new LinkedHashMap<>();
        result.put("userPoint", lngLat(user.lng, user.lat));
        result.put("buses", etaBuses);
        result.put("mapOptions", mapOptions);
        result.put("alertMessage", line.alertMessage);
        result.put("showNotificationButton", line.launched && etaBuses.isEmpty());
        result.put("launched", line.launched);
        result.put("busStops", busStops);
        return result;
    }

    private static Map<String, Object> viewer(String userid, long timestamp) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("userid", userid);
        v.put("timestamp", timestamp);
        return v;
    }

    private static Map<String, Object> lngLat(double lng, double lat) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("lng", lng);
        p.put("lat", lat);
        return p;
    }

    private static String minutes(double seconds) {
        return Math.max(1, (long) Math.ceil(seconds / 60)) + " min";
    }

    private static String minutesRange(double fastSeconds, double slowSeconds) {
        long low = Math.max(1, (long) Math.ceil(fastSeconds / 60)), high = Math.max(low, (long) Math.ceil(slowSeconds / 60));
        return low == high ? low + " min" : low + "-" + high + " min";
    }

    private Object subscribe(Map<String, String> q) {
        String userid = required(q, "userid");
        Line line = line(required(q, "lineKey"));
        subscriptions.computeIfAbsent(line.key, k -> ConcurrentHashMap.newKeySet()).add(userid);
        return "ok";
    }

    private Object unsubscribe(Map<String, String> q) {
        Line line = line(required(q, "lineKey"));
        String userid = required(q, "userid");
        Set<String> users = subscriptions.get(line.key);
        if (users != null) users.remove(userid);
        return "ok";
    }

    private Object registerPhone(Map<String, String> q) {
        String phone = required(q, "phoneNumber");
        String userid = required(q, "userid");
        Line line = line(required(q, "lineKey"));
        phoneRegistrations.computeIfAbsent(line.key, k -> new ConcurrentHashMap<>()).put(phone, userid);
        return "ok";
    }

    private Object trackUser(Map<String, String> q) {
        ReportedBus reported = new ReportedBus(q);
        Line line = line(reported.lineKey);
        buses.put(reported.busKey, reported);

        RoutePoint at = nearest(line, reported.lat, reported.lng);
        double length = line.along[line.along.length - 1];
        double speed = reported.speed > 0 ? reported.speed : DEFAULT_SPEED;
        Map<String, Object> location = new HashMap<>();
        location.put("lat", reported.lat);
        location.put("lng", reported.lng);
        Map<String, Object> live = new HashMap<>();
        live.put("busKey", reported.busKey);
        live.put("lineKey", line.key);
        live.put("name", reported.lineName.isEmpty() ? line.name : reported.lineName);
        live.put("destination", line.destination);
        live.put("location", location);
        live.put("isRealTime", reported.isRealTime);
        live.put("occupancy", reported.occupancy);
        live.put("distance", (double) Math.round(length - at.along));
        // The tracker's own figure when it sent one, else the rest of the route at its speed, in milliseconds.
        live.put("durationToEnd", reported.durationToEnd > 0 ? reported.durationToEnd : (double) Math.round((length - at.along) / speed * 1000));
        live.put("timestamp", reported.timestamp);
        live.put("markerId", reported.busKey);
        live.put("markerRoute", encode(slice(line, at.along, length)));
        FirebaseDatabase.getInstance().getReference("liveBuses").child(reported.busKey).setValue(live);
        return "ok";
    }

    private Object connect(Map<String, String> form) {
        connectForms.add(form);
        String facebookToken = required(form, "facebook_token");
        Account account = null;
        for (Account a : data.accounts) if (a.facebookToken.equals(facebookToken)) account = a;

        Map<String, Object> response = new LinkedHashMap<>();
        if (account == null) {
            response.put("status", "not_connected");
        } else {
            response.put("status", "connected");
            response.put("mobileVerified", account.mobileVerified);
            response.put("userid", account.user.get("userid").getAsString());
            response.put("token", account.user.get("token").getAsString());
            response.put("user", account.user);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("function", optional(form, "function", ""));
        result.put("response", response);
        result.put("responseStatus", "success");
        result.put("type", "facebook");
        return result;
    }

    // ---- geometry ----

    private static double distance(double[] a, double[] b) {
        return distance(a[0], a[1], b[0], b[1]);
    }

    /** Great-circle distance in metres. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** Projects the point onto each segment in local metres around the point and keeps the closest. */
    private static RoutePoint nearest(Line line, double lat, double lng) {
        RoutePoint best = new RoutePoint();
        best.distance = Double.MAX_VALUE;
        double ky = Math.toRadians(EARTH_RADIUS), kx = ky * Math.cos(Math.toRadians(lat));
        List<double[]> pts = line.points;
        for (int i = 0; i < pts.size(); i++) {
            double[] a = pts.get(i), b = pts.get(Math.min(i + 1, pts.size() - 1));
            double ax = (a[1] - lng) * kx, ay = (a[0] - lat) * ky;
            double dx = (b[1] - lng) * kx - ax, dy = (b[0] - lat) * ky - ay;
            double len2 = dx * dx + dy * dy;
            double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / len2));
            double d = Math.hypot(ax + t * dx, ay + t * dy);
            if (d < best.distance) {
                best.distance = d;
                best.lat = a[0] + t * (b[0] - a[0]);
                best.lng = a[1] + t * (b[1] - a[1]);
                best.along = i + 1 < pts.size() ? line.along[i] + t * (line.along[i + 1] - line.along[i]) : line.along[i];
            }
        }
        return best;
    }

    private static double[] pointAt(Line line, double along) {
        List<double[]> pts = line.points;
        for (int i = 0; i + 1 < pts.size(); i++) {
            if (along <= line.along[i + 1]) {
                double span = line.along[i + 1] - line.along[i];
                double t = span == 0 ? 0 : (along - line.along[i]) / span;
                double[] a = pts.get(i), b = pts.get(i + 1);
                return new double[]{a[0] + t * (b[0] - a[0]), a[1] + t * (b[1] - a[1])};
            }
        }
        return pts.get(pts.size() - 1);
    }

    /** The part of the route between two distances along it. */
    private static List<double[]> slice(Line line, double from, double to) {
        List<double[]> part = new ArrayList<>();
        part.add(pointAt(line, from));
        for (int i = 0; i < line.points.size(); i++) {
            if (line.along[i] > from && line.along[i] < to) part.add(line.points.get(i));
        }
        part.add(pointAt(line, to));
        return part;
    }

    /** Google's encoded polyline format, 1e-5 degrees. */
    private static String encode(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long v, StringBuilder out) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    private static List<double[]> decode(String encoded) {
        List<double[]> points = new ArrayList<>();
        int index = 0;
        long lat = 0, lng = 0;
        while (index < encoded.length()) {
            long[] value = new long[2];
            for (int k = 0; k < 2; k++) {
                long result = 0;
                int shift = 0, b;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (long) (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                value[k] = (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            }
            lat += value[0];
            lng += value[1];
            points.add(new double[]{lat / 1e5, lng / 1e5});
        }
        return points;
    }
}
