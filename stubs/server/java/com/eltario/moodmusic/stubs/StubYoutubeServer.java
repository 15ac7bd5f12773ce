/*
 * One handler serves both contexts and picks its reply by path suffix, while thumbnails reuse
 * StubApiServer's picture handler.
 */
package com.eltario.moodmusic.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Stand-in for the YouTube Data API (search, videos) and the search-suggest service, which can't
 * be had here: a small HTTP server on loopback that searches the catalogue in stub-youtube.json.
 * Search pages hold PAGE_SIZE items and carry a nextPageToken while more remain.
 */
public class StubYoutubeServer {

    static final int PAGE_SIZE = 5;

    private final HttpServer server;
    private final List<JsonObject> videos = new ArrayList<>();

    public StubYoutubeServer(int port) throws IOException {
        JsonObject data = JsonParser.parseReader(new InputStreamReader(
                StubYoutubeServer.class.getResourceAsStream("/stub-youtube.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        data.getAsJsonArray("videos").forEach(v -> videos.add(v.getAsJsonObject()));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/youtube/v3/", this::handle);
        server.createContext("/complete/", this::handle);
        server.createContext("/img/", StubApiServer::picture);
        server.start();
    }

    public String youtubeUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/youtube/v3/";
    }

    public String suggestUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/complete/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = StubApiServer.query(exchange.getRequestURI().getRawQuery());
        JsonElement reply;
        if (path.endsWith("/complete/search")) {
            reply = suggestions(query.getOrDefault("q", ""));
        } else if (path.endsWith("/videos")) {
            reply = videoData(Arrays.asList(query.getOrDefault("id", "").split(",")));
        } else if (path.endsWith("/search")) {
            reply = search(query);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        StubApiServer.send(exchange, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject search(Map<String, String> query) {
        Predicate<JsonObject> match;
        if (query.containsKey("relatedToVideoId")) {
            JsonObject source = find(query.get("relatedToVideoId"));
            match = v -> source != null && v != source && shareTag(v, source);
        } else if (query.containsKey("q")) {
            String[] words = query.get("q").toLowerCase(Locale.ROOT).trim().split("\\s+");
            // YouTube ranks q results by relevance; here a video matches only if its title
            // contains every word, in catalogue order.
            match = v -> Arrays.stream(words).allMatch(w -> v.get("title").getAsString().toLowerCase(Locale.ROOT).contains(w));
        } else {
            // Music category, short videos only.
            match = v -> v.get("music").getAsBoolean()
                    && Duration.parse(v.get("duration").getAsString()).compareTo(Duration.ofMinutes(4)) < 0;
        }
        List<JsonObject> found = new ArrayList<>();
        videos.stream().filter(match).forEach(found::add);
        String token = query.get("pageToken");
        // Here a page token is the decimal index of the first item, whereas YouTube hands out
        // opaque tokens.
        int from = token == null || token.isEmpty() ? 0 : Integer.parseInt(token);
        JsonArray items = new JsonArray();
        for (JsonObject video : found.subList(Math.min(from, found.size()), Math.min(found.size(), from + PAGE_SIZE))) {
            JsonObject id = new JsonObject();
            id.addProperty("videoId", video.get("id").getAsString());
            JsonObject thumbnail = new JsonObject();
            thumbnail.addProperty("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/img/" + video.get("id").getAsString());
            JsonObject thumbnails = new JsonObject();
            thumbnails.add("high", thumbnail);
            JsonObject snippet = new JsonObject();
            snippet.add("title", video.get("title"));
            snippet.add("thumbnails", thumbnails);
            JsonObject item = new JsonObject();
            item.add("id", id);
            item.add("snippet", snippet);
            items.add(item);
        }
        JsonObject reply = new JsonObject();
        if (from + PAGE_SIZE < found.size()) {
            reply.addProperty("nextPageToken", String.valueOf(from + PAGE_SIZE));
        }
        reply.add("items", items);
        return reply;
    }

    private JsonObject videoData(List<String> ids) {
        JsonArray items = new JsonArray();
        for (String id : ids) {
            JsonObject video = find(id);
            if (video == null) {
                continue;
            }
            JsonObject contentDetails = new JsonObject();
            contentDetails.add("duration", video.get("duration"));
            contentDetails.add("licensedContent", video.get("licensedContent"));
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.add("contentDetails", contentDetails);
            items.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("items", items);
        return reply;
    }

    /** The suggest service's answer: the query, then the titles that contain it. */
    private JsonArray suggestions(String q) {
        JsonArray titles = new JsonArray();
        videos.stream().map(v -> v.get("title").getAsString().toLowerCase(Locale.ROOT))
                .filter(t -> t.contains(q.toLowerCase(Locale.ROOT))).forEach(titles::add);
        JsonArray reply = new JsonArray();
        reply.add(q);
        reply.add(titles);
        return reply;
    }

    private JsonObject find(String id) {
        return videos.stream().filter(v -> v.get("id").getAsString().equals(id)).findFirst().orElse(null);
    }

    private static boolean shareTag(JsonObject a, JsonObject b) {
        for (JsonElement tag : a.getAsJsonArray("tags")) {
            if (b.getAsJsonArray("tags").contains(tag)) {
                return true;
            }
        }
        return false;
    }
}
