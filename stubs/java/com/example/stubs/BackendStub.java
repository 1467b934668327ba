package com.example.stubs;

import com.example.util.Constant;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend, for the tests and the start example: an HTTPS server on this
 * machine at Constant.SERVER_URL, with the certificate that the app pins (stubs/server.p12), over the
 * data files in stubs/data. POST api/shorts and api/celebrity_list take "data" (Base64 of the request
 * JSON) and "page", and answer that page as {"VIDEO_STREAMING_APP": [...], "load_more": ...}. Paths
 * "media/..." in the data are answered as addresses on this server, which serves no media.
 */
public class BackendStub {
    public static final int SHORTS_PAGE_SIZE = 3;
    public static final int CELEBRITY_PAGE_SIZE = 8;
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static BackendStub running;

    /** The decoded "data" of each request, with its "page" added, oldest first. */
    public final List<JsonObject> requests = new CopyOnWriteArrayList<>();
    /** How many of the next requests are answered with a server error. */
    public volatile int failures;
    private final JsonArray reels = read("stubs/data/reels.json");
    private final JsonArray celebrities = read("stubs/data/celebrities.json");

    /** Starts the server once; later calls return the running one. */
    public static synchronized BackendStub start() throws Exception {
        if (running == null) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream("stubs/server.p12")) {
                keyStore.load(in, PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", URI.create(Constant.SERVER_URL).getPort()), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            BackendStub stub = new BackendStub();
            server.createContext("/api/", stub::handle);
            server.start();
            running = stub;
        }
        return running;
    }

    private static JsonArray read(String path) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)).getAsJsonArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        JsonObject data = JsonParser.parseString(new String(Base64.getDecoder().decode(form.get("data")), StandardCharsets.UTF_8)).getAsJsonObject();
        int page = Integer.parseInt(form.get("page"));
        data.addProperty("page", page);
        requests.add(data);
        if (failures > 0) {
            failures--;
            exchange.sendResponseHeaders(500, -1);
            return;
        }

        JsonObject answer;
        if (exchange.getRequestURI().getPath().endsWith("/shorts")) {
            String tag = data.has("tag") ? data.get("tag").getAsString() : "";
            answer = page(reels, SHORTS_PAGE_SIZE, page,
                    reel -> tag.isEmpty() || JsonParser.parseString(reel.get("shorts_tags").getAsString()).getAsJsonArray().contains(new JsonPrimitive(tag)));
        } else if (exchange.getRequestURI().getPath().endsWith("/celebrity_list")) {
            String search = data.has("search_text") && !data.get("search_text").isJsonNull() ? data.get("search_text").getAsString().toLowerCase() : "";
            answer = page(celebrities, CELEBRITY_PAGE_SIZE, page,
                    actor -> actor.get("actor_name").getAsString().toLowerCase().contains(search));
            if (answer.getAsJsonArray("VIDEO_STREAMING_APP").isEmpty()) {
                JsonObject status = new JsonObject();
                status.addProperty("status", "no data found");
                answer.getAsJsonArray("VIDEO_STREAMING_APP").add(status);
            }
        } else {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] body = answer.toString().replace("\"media/", "\"" + Constant.SERVER_URL + "media/").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject page(JsonArray all, int size, int page, Predicate<JsonObject> keep) {
        JsonArray matches = new JsonArray();
        for (JsonElement item : all) {
            if (keep.test(item.getAsJsonObject())) matches.add(item);
        }
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(page * size, matches.size()); i++) {
            items.add(matches.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add("VIDEO_STREAMING_APP", items);
        answer.addProperty("load_more", page * size < matches.size());
        return answer;
    }
}
