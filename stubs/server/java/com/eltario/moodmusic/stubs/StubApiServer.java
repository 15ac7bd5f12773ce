/*
 * Every API request passes through the synchronized handle, so the in-memory maps and the nextId
 * counter that posts and actions share change one request at a time; any RuntimeException while
 * routing becomes an INCORRECT_PARAMS reply.
 */
package com.eltario.moodmusic.stubs;

import com.eltario.moodmusic.enums.Errors;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Stand-in for the app's own backend (MoodMusicApiService), which can't be had here: a small HTTP
 * server on loopback holding users, moods, shared posts and their likes, dislikes and comments in
 * memory, seeded from stub-api.json. It checks the sign and the app token that the app sends, as
 * the real API does, and answers in the shapes of the app's Res classes. Facebook's own servers
 * are not rebuilt: a Facebook user id from the data file signs in with any Facebook token.
 */
public class StubApiServer {

    static final int PAGE_SIZE = 10;
    private static final byte[] PICTURE;

    static {
        try {
            PICTURE = StubApiServer.class.getResourceAsStream("/stub-picture.png").readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private final HttpServer server;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<Long, JsonObject> moods = new LinkedHashMap<>();
    private final List<JsonObject> posts = new ArrayList<>();
    private final List<JsonObject> actions = new ArrayList<>();
    private final Map<String, String> tokens = new HashMap<>();
    private long nextId = 1;

    public StubApiServer(int port) throws IOException {
        JsonObject data = JsonParser.parseReader(new InputStreamReader(
                StubApiServer.class.getResourceAsStream("/stub-api.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        for (JsonElement u : data.getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject();
            user.addProperty("picture", "http://127.0.0.1:" + port() + "/img/" + user.get("userId").getAsString());
            users.put(user.get("userId").getAsString(), user);
        }
        for (JsonElement m : data.getAsJsonArray("moods")) {
            moods.put(m.getAsJsonObject().get("moodId").getAsLong(), m.getAsJsonObject());
        }
        long now = System.currentTimeMillis();
        for (JsonElement p : data.getAsJsonArray("moodMusics")) {
            JsonObject post = p.getAsJsonObject();
            post.addProperty("publishedAt", now - post.remove("minutesAgo").getAsLong() * 60_000);
            post.addProperty("imgUrl", "http://127.0.0.1:" + port() + "/img/" + post.get("musicVideoId").getAsString());
            posts.add(post);
        }
        for (JsonElement a : data.getAsJsonArray("actions")) {
            addAction(a.getAsJsonObject().get("mmId").getAsString(), a.getAsJsonObject().get("userId").getAsString(),
                    a.getAsJsonObject().get("type").getAsString(),
                    a.getAsJsonObject().has("dataValue") ? a.getAsJsonObject().get("dataValue").getAsString() : null);
        }
        server.createContext("/api/v1/", this::handle);
        server.createContext("/img/", StubApiServer::picture);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/api/v1/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        JsonObject reply;
        try {
            reply = route(exchange);
        } catch (RuntimeException e) {
            reply = error(Errors.INCORRECT_PARAMS);
        }
        send(exchange, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject route(HttpExchange exchange) {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().substring("/api/v1/".length()).split("/");
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String packageName = exchange.getRequestHeaders().getFirst("X-Package");
        String deviceId = exchange.getRequestHeaders().getFirst("X-Device-Id");
        String sign = exchange.getRequestHeaders().getFirst("X-Sign");
        if (sign == null || !sign.equals(sha256(packageName + ":" + deviceId))) {
            return error(Errors.INCORRECT_SIGN);
        }
        String token = exchange.getRequestHeaders().getFirst("X-Token");
        String me = token == null ? null : tokens.get(token);

        if (method.equals("POST") && path[0].equals("auth")) {
            return auth(body(exchange));
        }
        if (path[0].equals("mood-musics") && path.length == 1 && method.equals("GET")) {
            // A guest may read the public timelines only.
            String filter = query.get("filter");
            if (me == null && (token != null || !(filter.equals("HOME") || filter.equals("TOP_LIKED")))) {
                return error(Errors.UNAUTHORIZED);
            }
            return moodMusics(me, filter, Integer.parseInt(query.get("page")),
                    Double.parseDouble(query.get("longitude")), Double.parseDouble(query.get("latitude")),
                    query.get("otherUserId"));
        }
        if (me == null) {
            return error(Errors.UNAUTHORIZED);
        }
        if (path[0].equals("auth") && path.length == 2 && path[1].equals("validate")) {
            JsonObject reply = error(Errors.OK);
            reply.add("userDetails", userDetails(me));
            reply.add("userTodayMood", todayMood(me));
            return reply;
        }
        if (path[0].equals("moods")) {
            JsonObject reply = error(Errors.OK);
            JsonArray list = new JsonArray();
            moods.values().forEach(list::add);
            reply.add("moods", list);
            return reply;
        }
        if (path[0].equals("users") && path.length == 2) {
            return userProfile(path[1]);
        }
        if (path[0].equals("mood-musics") && path.length == 1 && method.equals("POST")) {
            return share(me, body(exchange));
        }
        if (path[0].equals("mood-musics") && path.length >= 4 && path[2].equals("actions")) {
            String mmId = path[1];
            String type = path[3];
            if (findPost(mmId) == null) {
                return error(Errors.NOT_FOUND);
            }
            if (method.equals("GET")) {
                return moodMusicActions(mmId, type, Integer.parseInt(query.get("page")));
            }
            if (method.equals("PUT")) {
                return putAction(me, mmId, type, body(exchange));
            }
            if (method.equals("DELETE") && path.length == 5) {
                long actionId = Long.parseLong(path[4]);
                actions.removeIf(a -> a.get("mmId").getAsString().equals(mmId) && a.get("userId").getAsString().equals(me)
                        && a.get("type").getAsString().equals(type)
                        && (!type.equals("COMMENT") || a.get("actionId").getAsLong() == actionId));
                return error(Errors.OK);
            }
        }
        return error(Errors.NOT_FOUND);
    }

    private JsonObject auth(JsonObject params) {
        JsonObject user = users.values().stream()
                .filter(u -> params.has("fbUserId") && u.get("fbUserId").getAsString().equals(params.get("fbUserId").getAsString()))
                .findFirst().orElse(null);
        if (user == null || !params.has("fbAccessToken")) {
            return error(Errors.INCORRECT_ACCESS_TOKEN);
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.get("userId").getAsString());
        JsonObject reply = error(Errors.OK);
        reply.add("userDetails", userDetails(user.get("userId").getAsString()));
        reply.addProperty("token", token);
        return reply;
    }

    private JsonObject moodMusics(String me, String filter, int page, double longitude, double latitude, String otherUserId) {
        List<JsonObject> selected = new ArrayList<>(posts);
        selected.sort(Comparator.comparingLong((JsonObject p) -> p.get("publishedAt").getAsLong()).reversed());
        switch (filter) {
            case "NEAR_TO_ME":
                selected.sort(Comparator.comparingDouble(p -> distance(p, longitude, latitude)));
                break;
            case "ON_MY_MOOD":
                JsonObject mood = todayMood(me);
                selected.removeIf(p -> mood == null || p.get("moodId").getAsLong() != mood.get("moodId").getAsLong());
                break;
            case "TOP_LIKED":
                selected.sort(Comparator.comparingLong((JsonObject p) -> count(p, "LIKE")).reversed());
                break;
            case "LIKED_BY_ME":
                selected.removeIf(p -> findAction(p.get("mmId").getAsString(), me, "LIKE") == null);
                break;
            case "SHARED_BY_USER":
                String userId = "me".equals(otherUserId) ? me : otherUserId;
                selected.removeIf(p -> !p.get("userId").getAsString().equals(userId));
                break;
            default:
                break;
        }
        JsonArray list = new JsonArray();
        for (JsonObject post : page(selected, page)) {
            JsonObject row = new JsonObject();
            JsonObject moodMusic = new JsonObject();
            for (String key : new String[]{"mmId", "musicVideoId", "imgUrl", "duration", "publishedAt"}) {
                moodMusic.add(key, post.get(key));
            }
            String mmId = post.get("mmId").getAsString();
            row.add("moodMusic", moodMusic);
            row.add("userDetails", userDetails(post.get("userId").getAsString()));
            row.add("mood", moods.get(post.get("moodId").getAsLong()));
            row.addProperty("likeCount", count(post, "LIKE"));
            row.addProperty("dislikeCount", count(post, "DISLIKE"));
            row.addProperty("commentCount", count(post, "COMMENT"));
            row.addProperty("likedByMe", me != null && findAction(mmId, me, "LIKE") != null);
            row.addProperty("dislikedByMe", me != null && findAction(mmId, me, "DISLIKE") != null);
            if (longitude != 0 || latitude != 0) {
                row.addProperty("distanceFromMe", Math.round(distance(post, longitude, latitude) * 10) / 10.0);
            }
            list.add(row);
        }
        JsonObject reply = error(Errors.OK);
        reply.add("moodMusics", list);
        return reply;
    }

    private JsonObject share(String me, JsonObject body) {
        if (!body.has("moodId") || !moods.containsKey(body.get("moodId").getAsLong()) || !body.has("musicVideoId")) {
            return error(Errors.INCORRECT_BODY);
        }
        JsonObject post = new JsonObject();
        post.addProperty("mmId", "mm-" + nextId++);
        post.addProperty("userId", me);
        post.addProperty("moodId", body.get("moodId").getAsLong());
        post.add("musicVideoId", body.get("musicVideoId"));
        post.add("imgUrl", body.get("imgUrl"));
        post.add("duration", body.get("duration"));
        post.addProperty("publishedAt", System.currentTimeMillis());
        post.add("longitude", body.get("longitude"));
        post.add("latitude", body.get("latitude"));
        posts.add(post);
        JsonObject reply = error(Errors.OK);
        reply.add("moodMusic", post);
        return reply;
    }

    private JsonObject moodMusicActions(String mmId, String type, int page) {
        List<JsonObject> selected = actions.stream()
                .filter(a -> a.get("mmId").getAsString().equals(mmId) && a.get("type").getAsString().equals(type))
                .sorted(Comparator.comparingLong((JsonObject a) -> a.get("actionId").getAsLong()).reversed())
                .collect(Collectors.toList());
        JsonArray list = new JsonArray();
        for (JsonObject action : page(selected, page)) {
            JsonObject row = userDetails(action.get("userId").getAsString());
            row.add("actionId", action.get("actionId"));
            row.add("actionDataValue", action.get("dataValue"));
            row.add("actionTime", action.get("actionTime"));
            list.add(row);
        }
        JsonObject reply = error(Errors.OK);
        reply.add("moodMusicActions", list);
        return reply;
    }

    private JsonObject putAction(String me, String mmId, String type, JsonObject body) {
        switch (type) {
            case "LIKE":
            case "DISLIKE":
                // A user's like and dislike of one post exclude each other.
                actions.removeIf(a -> a.get("mmId").getAsString().equals(mmId) && a.get("userId").getAsString().equals(me)
                        && !a.get("type").getAsString().equals("COMMENT"));
                addAction(mmId, me, type, null);
                return error(Errors.OK);
            case "COMMENT":
                if (!body.has("dataValue") || body.get("dataValue").getAsString().trim().isEmpty()) {
                    return error(Errors.INCORRECT_BODY);
                }
                addAction(mmId, me, type, body.get("dataValue").getAsString());
                return error(Errors.OK);
            default:
                return error(Errors.INCORRECT_PARAMS);
        }
    }

    private JsonObject userProfile(String userId) {
        if (!users.containsKey(userId)) {
            return error(Errors.NOT_FOUND);
        }
        Map<Long, Long> shares = posts.stream().filter(p -> p.get("userId").getAsString().equals(userId))
                .collect(Collectors.groupingBy(p -> p.get("moodId").getAsLong(), Collectors.counting()));
        JsonArray topMoods = new JsonArray();
        shares.entrySet().stream()
                .sorted(Map.Entry.<Long, Long>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()))
                .forEach(e -> topMoods.add(moods.get(e.getKey())));
        JsonObject reply = error(Errors.OK);
        reply.add("userDetails", userDetails(userId));
        reply.add("topMoods", topMoods);
        return reply;
    }

    private JsonObject todayMood(String userId) {
        LocalDate today = LocalDate.now();
        return posts.stream()
                .filter(p -> p.get("userId").getAsString().equals(userId) && Instant.ofEpochMilli(
                        p.get("publishedAt").getAsLong()).atZone(ZoneId.systemDefault()).toLocalDate().equals(today))
                .max(Comparator.comparingLong(p -> p.get("publishedAt").getAsLong()))
                .map(p -> moods.get(p.get("moodId").getAsLong())).orElse(null);
    }

    private JsonObject userDetails(String userId) {
        JsonObject user = users.get(userId);
        JsonObject details = new JsonObject();
        for (String key : new String[]{"userId", "firstName", "lastName", "gender", "picture"}) {
            details.add(key, user.get(key));
        }
        return details;
    }

    private void addAction(String mmId, String userId, String type, String dataValue) {
        JsonObject action = new JsonObject();
        action.addProperty("actionId", nextId++);
        action.addProperty("mmId", mmId);
        action.addProperty("userId", userId);
        action.addProperty("type", type);
        action.addProperty("dataValue", dataValue);
        action.addProperty("actionTime", System.currentTimeMillis());
        actions.add(action);
    }

    private JsonObject findPost(String mmId) {
        return posts.stream().filter(p -> p.get("mmId").getAsString().equals(mmId)).findFirst().orElse(null);
    }

    private JsonObject findAction(String mmId, String userId, String type) {
        return actions.stream().filter(a -> a.get("mmId").getAsString().equals(mmId)
                && a.get("userId").getAsString().equals(userId) && a.get("type").getAsString().equals(type))
                .findFirst().orElse(null);
    }

    private long count(JsonObject post, String type) {
        return actions.stream().filter(a -> a.get("mmId").getAsString().equals(post.get("mmId").getAsString())
                && a.get("type").getAsString().equals(type)).count();
    }

    private static <T> List<T> page(List<T> list, int page) {
        int from = Math.max(0, (page - 1) * PAGE_SIZE);
        return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
    }

    /** Great-circle distance in km. */
    private static double distance(JsonObject post, double longitude, double latitude) {
        double lat1 = Math.toRadians(latitude);
        double lat2 = Math.toRadians(post.get("latitude").getAsDouble());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(post.get("longitude").getAsDouble() - longitude);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    private static JsonObject error(Errors errors) {
        JsonObject error = new JsonObject();
        error.addProperty("code", errors.getCode());
        error.addProperty("message", errors.getText());
        JsonObject reply = new JsonObject();
        reply.add("error", error);
        return reply;
    }

    private static JsonObject body(HttpExchange exchange) {
        JsonElement body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
        return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
    }

    /** Every picture address the stubs hand out shows the same plain PNG from stubs/data. */
    static void picture(HttpExchange exchange) throws IOException {
        send(exchange, "image/png", PICTURE);
    }

    static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
