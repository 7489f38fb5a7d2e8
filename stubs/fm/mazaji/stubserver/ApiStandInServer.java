// Stand-in for the app's API server (ApiUrls.baseUrl), which can't be reached here: serves the
// same /api/ paths on loopback from api-data.json, keeps what it is sent and serves a WAV tone.
package fm.mazaji.stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

public class ApiStandInServer {

    public record Comment(int topicId, byte[] bytes, String filename) {}

    public final List<String> tokens = new CopyOnWriteArrayList<>();
    public volatile Boolean permission;
    public final List<Comment> comments = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> contacts = new CopyOnWriteArrayList<>();

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final byte[] WAV = tone();
    private final JsonObject data;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final String root;

    private ApiStandInServer(int port) throws IOException {
        data = GSON.fromJson(new InputStreamReader(ApiStandInServer.class.getResourceAsStream(
                "/fm/mazaji/stubserver/api-data.json"), StandardCharsets.UTF_8), JsonObject.class);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ApiStandInServer start(int port) {
        try {
            return new ApiStandInServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return root + "api/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdown();
    }

    public static void main(String[] args) {
        System.out.println("API stand-in at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), route = ex.getRequestMethod() + " " + path;
        try {
            if (route.startsWith("GET /media/") && path.endsWith(".wav")) {
                send(ex, 200, "audio/wav", WAV);
                return;
            }
            JsonElement body = route(ex, route);
            send(ex, body == null ? 404 : 200, body == null ? basic(false, "not found: " + path) : body);
        } catch (IllegalArgumentException e) {
            send(ex, 400, basic(false, String.valueOf(e.getMessage())));
        } catch (RuntimeException e) {
            send(ex, 500, basic(false, String.valueOf(e)));
        }
    }

    private JsonElement route(HttpExchange ex, String route) throws IOException {
        switch (route) {
            case "GET /api/home": return home();
            case "GET /api/songs": return paged(songs(), "songs");
            case "GET /api/songs/top20": return paged(top20(), "songs/top20");
            case "GET /api/songs/latestreleases": return obj("data", latest());
            case "GET /api/artists": return obj("data", all("artists"));
            case "GET /api/shows": return obj("data", programs());
            case "GET /api/topics": return obj("data", topics());
            case "GET /api/search": return search(required(form(ex.getRequestURI().getRawQuery()), "data"));
            case "POST /api/notifications": {
                String token = required(fields(ex), "notificationKey");
                tokens.add(token);
                System.out.println("notification token: " + token);
                return new JsonObject();
            }
            case "POST /api/notifications/permission": {
                String status = required(fields(ex), "status");
                if (!status.matches("true|false")) throw new IllegalArgumentException("status must be true or false");
                permission = Boolean.valueOf(status);
                System.out.println("notification permission: " + status);
                return new JsonObject();
            }
            case "POST /api/comment/add": return addComment(ex);
            case "POST /api/contacts": {
                Map<String, String> fields = fields(ex);
                if (fields.isEmpty()) throw new IllegalArgumentException("no contact fields");
                contacts.add(fields);
                System.out.println("contact message: " + fields);
                return basic(true, "Message received");
            }
            default: return null;
        }
    }

    private JsonObject home() {
        JsonObject titles = data.getAsJsonObject("titles"), urls = data.getAsJsonObject("urls").deepCopy();
        urls.addProperty("stream_url", root + urls.get("stream_url").getAsString());
        List<JsonObject> shows = new ArrayList<>();
        for (JsonObject p : all("programs")) {
            shows.add(obj("id", p.get("id"), "name", p.get("name"), "image", p.get("image"),
                    "cover", p.get("cover"), "host", p.get("host")));
        }
        return obj("slides", data.get("slides"),
                "home_top20", obj("title", titles.get("top20"), "content", top20()),
                "latest_releases", obj("title", titles.get("latest"), "content", latest()),
                "shows", obj("title", titles.get("shows"), "content", shows),
                "ads", data.get("ads"), "urls", urls, "social_urls", data.get("social_urls"));
    }

    private JsonObject search(String text) {
        String q = text.toLowerCase();
        return obj("songs", songs().stream().filter(s -> has(s, "title", q)
                        || has(s.getAsJsonObject("artist"), "name", q)).toList(),
                "artists", all("artists").stream().filter(a -> has(a, "name", q)).toList(),
                "shows", programs().stream().filter(p -> has(p, "name", q)).toList());
    }

    private static boolean has(JsonObject o, String key, String q) {
        return o.get(key).getAsString().toLowerCase().contains(q);
    }

    private JsonObject addComment(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        if (!type.startsWith("multipart/form-data") || at < 0) {
            throw new IllegalArgumentException("multipart/form-data with a boundary expected");
        }
        String boundary = type.substring(at + 9).split(";")[0].replace("\"", "").trim();
        // ISO-8859-1 maps bytes to chars one to one, so the file's bytes survive the round trip.
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String topicId = null, filename = null;
        byte[] file = null;
        String[] parts = body.split("--" + Pattern.quote(boundary), -1);
        for (int i = 1; i < parts.length && !parts[i].startsWith("--"); i++) {
            String part = parts[i];
            int split = part.indexOf("\r\n\r\n");
            if (!part.startsWith("\r\n") || split < 0 || !part.endsWith("\r\n")) {
                throw new IllegalArgumentException("bad multipart body");
            }
            String headers = part.substring(2, split), content = part.substring(split + 4, part.length() - 2);
            String name = param(headers, "name"), fname = param(headers, "filename");
            if ("topic_id".equals(name)) topicId = content.trim();
            if ("file".equals(name) && fname != null) {
                filename = fname;
                file = content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        if (topicId == null) throw new IllegalArgumentException("missing part: topic_id");
        if (file == null) throw new IllegalArgumentException("missing part: file with a filename");
        int id = Integer.parseInt(topicId);
        boolean known = false;
        for (JsonObject p : all("programs")) {
            for (JsonElement t : p.getAsJsonArray("topics")) known |= t.getAsJsonObject().get("id").getAsInt() == id;
        }
        if (!known) throw new IllegalArgumentException("unknown topic id: " + id);
        comments.add(new Comment(id, file, filename));
        System.out.println("comment for topic " + id + ": " + filename + " (" + file.length + " bytes)");
        return basic(true, "Comment added");
    }

    private static String param(String headers, String key) {
        Matcher m = Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private List<JsonObject> all(String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(key)) list.add(e.getAsJsonObject().deepCopy());
        return list;
    }

    private List<JsonObject> songs() {
        List<JsonObject> songs = all("songs"), artists = all("artists");
        for (JsonObject s : songs) {
            int artist = s.remove("artist_id").getAsInt();
            artists.stream().filter(a -> a.get("id").getAsInt() == artist).findFirst().ifPresent(a -> s.add("artist", a));
            s.addProperty("playfile", root + s.get("playfile").getAsString());
        }
        return songs;
    }

    private List<JsonObject> top20() {
        List<JsonObject> list = songs();
        list.sort(Comparator.comparingInt((JsonObject s) -> s.get("plays").getAsInt()).reversed());
        return list.subList(0, Math.min(20, list.size()));
    }

    private List<JsonObject> latest() {
        List<JsonObject> list = songs();
        list.sort(Comparator.comparing((JsonObject s) -> s.get("released_at").getAsString()).reversed());
        return list;
    }

    private List<JsonObject> programs() {
        List<JsonObject> list = all("programs");
        for (JsonObject p : list) {
            p.remove("topics");
            for (JsonElement e : p.getAsJsonArray("episodes")) {
                e.getAsJsonObject().addProperty("playfile", root + e.getAsJsonObject().get("playfile").getAsString());
            }
        }
        return list;
    }

    private List<JsonObject> topics() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : all("programs")) {
            JsonArray topics = p.getAsJsonArray("topics");
            for (JsonElement t : topics) t.getAsJsonObject().addProperty("type", 1);
            list.add(obj("name", p.get("name"), "cover", p.get("cover"), "topics", topics));
        }
        return list;
    }

    private JsonObject paged(List<JsonObject> list, String path) {
        String first = baseUrl() + path + "?page=1";
        return obj("data", list,
                "meta", obj("current_page", 1, "last_page", 1, "per_page", list.size(), "total", list.size()),
                "links", obj("first", first, "last", first, "prev", null, "next", null));
    }

    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
        }
        return o;
    }

    private static JsonObject basic(boolean status, String message) {
        return obj("status", status, "message", message);
    }

    private static String required(Map<String, String> fields, String key) {
        String v = fields.get(key);
        if (v == null) throw new IllegalArgumentException("missing field: " + key);
        return v;
    }

    private static Map<String, String> fields(HttpExchange ex) throws IOException {
        return form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static Map<String, String> form(String text) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    private static void send(HttpExchange ex, int code, JsonElement body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // One second of a 440 Hz sine, 8 kHz mono 16-bit PCM.
    private static byte[] tone() {
        int rate = 8000, n = rate;
        ByteBuffer b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n * 2)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n * 2);
        for (int i = 0; i < n; i++) b.putShort((short) (Math.sin(2 * Math.PI * 440 * i / rate) * 8000));
        return b.array();
    }
}
