/*
 * start binds a loopback HttpServer whose single root context passes every exchange to handle and
 * closes it afterward. handle serves /files/ paths straight from disk, with 404 when the file is
 * absent, then rejects any other request lacking the os or v query parameter with 400, routes the
 * four API paths and wraps their results in a state/description/data envelope through success. For
 * /books, collect walks the category tree so a matched category also covers its descendants, and
 * the list is cut to the requested 1-based page of ten while totalCount keeps the full match
 * count. An unknown song answers state 0 with no data.
 */
package bookapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Working replacement for the app's HTTP API, which can't be had here. Every answer is computed on
 * each request from stubs/data/books.json, in the JSON shapes GsonHelper reads; the files that the
 * data names (covers, songs, pages) are served from stubs/data/files. File urls in the data start
 * with "/files/" and are answered as absolute urls on this server.
 */
public class BookApiServer {

    private static final int PAGE_SIZE = 10;

    private final HttpServer mServer;
    private final Path mDataDir;

    private BookApiServer(HttpServer server, Path dataDir) {
        mServer = server;
        mDataDir = dataDir;
    }

    /**
     * Starts the server on 127.0.0.1 at the given port (0: a free one), with the data in
     * stubs/data under the working directory.
     */
    public static BookApiServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final BookApiServer api = new BookApiServer(server, Paths.get("stubs", "data").toAbsolutePath());
        server.createContext("/", exchange -> {
            try {
                api.handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return api;
    }

    /**
     * The address to put in QTHttpUtils.BASE_URL.
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/files/")) {
            Path file = mDataDir.resolve("files").resolve(path.substring("/files/".length()));
            if (Files.isRegularFile(file)) {
                send(exchange, 200, Files.readAllBytes(file));
            } else {
                send(exchange, 404, new byte[0]);
            }
            return;
        }
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        if (!query.containsKey("os") || !query.containsKey("v")) {
            send(exchange, 400, new byte[0]);
            return;
        }
        JsonObject data = new JsonParser().parse(
                new String(Files.readAllBytes(mDataDir.resolve("books.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject answer;
        if (path.equals("/book/categoryList")) {
            JsonObject body = new JsonObject();
            body.add("bookCategoryList", data.get("categories"));
            answer = success(body);
        } else if (path.equals("/books")) {
            answer = books(data, query);
        } else if (path.startsWith("/song/")) {
            answer = song(data, path.substring("/song/".length()));
        } else if (path.equals("/banners")) {
            JsonArray banners = new JsonArray();
            for (JsonElement banner : data.getAsJsonArray("banners")) {
                if (banner.getAsJsonObject().get("location").getAsString().equals(query.get("location"))) {
                    banners.add(banner);
                }
            }
            answer = success(banners);
        } else {
            send(exchange, 404, new byte[0]);
            return;
        }
        String json = answer.toString().replace("\"/files/", "\"" + getBaseUrl() + "/files/");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The books of catIds (empty: all; a parent covers its children), one page of PAGE_SIZE.
     */
    private static JsonObject books(JsonObject data, Map<String, String> query) {
        String catIds = query.containsKey("catIds") ? query.get("catIds") : "";
        Set<String> covered = new HashSet<>();
        for (JsonElement category : data.getAsJsonArray("categories")) {
            collect(category.getAsJsonObject(), catIds, covered, false);
        }
        JsonArray matching = new JsonArray();
        for (JsonElement book : data.getAsJsonArray("books")) {
            if (catIds.isEmpty() || covered.contains(book.getAsJsonObject().get("catId").getAsString())) {
                JsonObject copy = book.getAsJsonObject().deepCopy();
                copy.remove("catId");
                matching.add(copy);
            }
        }
        int pageNo = query.containsKey("pageNo") ? Integer.parseInt(query.get("pageNo")) : 1;
        JsonArray page = new JsonArray();
        for (int i = (pageNo - 1) * PAGE_SIZE; i >= 0 && i < matching.size() && i < pageNo * PAGE_SIZE; i++) {
            page.add(matching.get(i));
        }
        JsonObject body = new JsonObject();
        body.addProperty("totalCount", matching.size());
        body.add("pressBookList", page);
        return success(body);
    }

    private static void collect(JsonObject category, String catId, Set<String> covered, boolean inside) {
        boolean match = inside || category.get("catId").getAsString().equals(catId);
        if (match) {
            covered.add(category.get("catId").getAsString());
        }
        for (JsonElement child : category.getAsJsonArray("children")) {
            collect(child.getAsJsonObject(), catId, covered, match);
        }
    }

    private static JsonObject song(JsonObject data, String songId) {
        for (JsonElement song : data.getAsJsonArray("songs")) {
            if (song.getAsJsonObject().get("songId").getAsString().equals(songId)) {
                return success(song);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("state", 0);
        answer.addProperty("description", "歌曲不存在: " + songId);
        return answer;
    }

    private static JsonObject success(JsonElement body) {
        JsonObject answer = new JsonObject();
        answer.addProperty("state", 1);
        answer.addProperty("description", "成功");
        answer.add("data", body);
        return answer;
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
