/*
 * Stand-in for the event API, which cannot be had here. Written from the library's callers (the
 * services and FavoriteManager), not from the real API: it serves the paths they request under
 * /api/v1, answering from one JSON file per event in a data folder ({event id}.json) and from the
 * likes, notes and leads sent to it, which it keeps in memory. Binds 127.0.0.1 only.
 * Alone: java -cp <gson jar> stubs/eventapi/EventApiServer.java DIR PORT
 */
package eventapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Each request goes through handle, which is synchronized so the in-memory likes, notes, leads and
 * note counter are used by one request at a time. It answers 401 when the appId header is missing
 * or empty, collapses repeated slashes, and hands the path after /api/v1/, the query fields and
 * the parsed body to route. A null from route becomes 404 and a RuntimeException becomes 400, each
 * with an {"error": ...} object. List answers go through narrow, which keeps the items whose
 * fields equal the query's fields and ignores query fields that no item has. Likes come back as
 * {"id": ...} objects in the order they were added.
 */
public class EventApiServer {
    private static final Set<String> LISTS = Set.of("sessions", "speakers", "sponsors", "sponsors_categories",
            "rooms", "streams", "maps", "languages", "tabs", "exhibitors_categories");
    private static final Set<String> FILE_KINDS = Set.of("sponsors", "speakers", "sessions", "exhibitors");
    private static final Set<String> SHARE_KINDS = Set.of("attendees", "speakers", "sponsors", "sessions");
    private static final Set<String> LIKES = Set.of("like_session", "like_speaker", "follow_user", "like_sponsor");

    private final Map<String, JsonObject> events = new HashMap<>();
    private final Map<String, Set<String>> likes = new HashMap<>();   // "user/path" -> ids
    private final Map<String, JsonArray> notes = new HashMap<>();     // user -> notes
    private final Map<String, JsonArray> leads = new HashMap<>();     // "event/user" -> leads
    private int lastNoteId;
    private HttpServer server;

    /** Loads every {event}.json in dataDir and serves on 127.0.0.1:port (0 = a free port). */
    public static EventApiServer start(Path dataDir, int port) {
        EventApiServer s = new EventApiServer();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dataDir, "*.json")) {
            for (Path f : files) {
                s.events.put(f.getFileName().toString().replaceFirst("\\.json$", ""),
                        JsonParser.parseString(Files.readString(f)).getAsJsonObject());
            }
            s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        EventApiServer s = start(Path.of(args[0]), Integer.parseInt(args[1]));
        System.out.println("event API stand-in on http://127.0.0.1:" + s.port());
    }

    private synchronized void handle(HttpExchange x) throws IOException {
        int code = 200;
        JsonElement out = null;
        String appId = x.getRequestHeaders().getFirst("appId"), path = x.getRequestURI().getPath().replaceAll("/+", "/");
        try {
            if (appId == null || appId.isEmpty()) code = 401;
            else if (!path.startsWith("/api/v1/")) code = 404;
            else if ((out = route(x.getRequestMethod(), path.substring(8).split("/"), form(x.getRequestURI().getRawQuery()), body(x))) == null) code = 404;
        } catch (RuntimeException e) {
            code = 400;
        }
        if (out == null) out = one("error", code == 401 ? "no appId" : code == 404 ? "not found" : "bad request");
        byte[] b = out.toString().getBytes(UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        x.sendResponseHeaders(code, b.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(b);
        }
    }

    /** The answer for a request, or null for an unknown event or path (404). */
    private JsonElement route(String m, String[] p, Map<String, String> q, JsonObject b) {
        int n = p.length;
        boolean get = m.equals("GET"), post = m.equals("POST");
        if (p[0].equals("apps") && n == 4 && get && p[2].equals("menu")) {
            JsonObject ev = events.get(p[3]);
            return ev == null ? null : ev.get("menu");
        }
        if (p[0].equals("onetoone") && n == 4 && get && p[1].equals("event_user_confirmed_meetings")) {
            JsonObject ev = events.get(p[2]);
            return ev == null ? null : narrow(ev.get("meetings"), q);
        }
        if (p[0].equals("events") && n >= 3 && events.containsKey(p[1])) {
            JsonObject ev = events.get(p[1]);
            if (n == 3 && get && LISTS.contains(p[2])) return narrow(ev.get(p[2]), q);
            if (n == 3 && get && p[2].startsWith("have_")) {
                JsonElement show = ev.getAsJsonObject("surveys").get(p[2].replaceAll("^have_|_surveys?$", ""));
                return show == null ? null : one("showSurvey", show.getAsBoolean());
            }
            if (n == 4 && p[2].equals("leads") && (get || post)) {
                JsonArray l = leads.computeIfAbsent(p[1] + "/" + p[3], k -> new JsonArray());
                if (post) {
                    l.asList().removeIf(o -> Objects.equals(o.getAsJsonObject().get("attendee_id"), b.get("attendee_id")));
                    l.add(copy(b, new JsonObject(), "attendee_id", "rate", "note"));
                }
                return l;
            }
            if (n == 5 && get && p[4].equals("files") && FILE_KINDS.contains(p[2])) {
                q.put("resource_type", p[2]);
                q.put("resource_id", p[3]);
                return narrow(ev.get("files"), q);
            }
            if (n == 5 && get && p[4].equals("share_url") && SHARE_KINDS.contains(p[2])) {
                return one("url", "http://127.0.0.1:" + port() + "/share/" + p[1] + "/" + p[2] + "/" + p[3]);
            }
            return null;
        }
        if (p[0].equals("users") && n >= 3 && p[2].equals("notes")) {
            JsonArray l = notes.computeIfAbsent(p[1], k -> new JsonArray());
            if (n == 3 && get) return l;
            if (n == 3 && post) {
                JsonObject note = copy(b, one("id", String.valueOf(++lastNoteId)), "note", "resource_type", "resource_id");
                l.add(note);
                return note;
            }
            if (n == 4 && m.equals("PUT")) {
                for (JsonElement e : l) {
                    if (e.getAsJsonObject().get("id").getAsString().equals(p[3])) {
                        return copy(b, e.getAsJsonObject(), "note", "resource_type", "resource_id");
                    }
                }
            }
            return null;
        }
        if (p[0].equals("users") && n >= 3 && LIKES.contains(p[2])) {
            Set<String> s = likes.computeIfAbsent(p[1] + "/" + p[2], k -> new LinkedHashSet<>());
            if (n == 3 && post) s.addAll(ids(b.get("ids")));
            else if (n == 4 && post && p[3].equals("delete")) s.removeAll(ids(b.get("ids")));
            else if (n == 4 && post) s.add(p[3]);
            else if (n == 4 && m.equals("DELETE")) s.remove(p[3]);
            else if (!(n == 3 && get)) return null;
            JsonArray a = new JsonArray();
            for (String id : s) a.add(one("id", id));
            return a;
        }
        return null;
    }

    /** The array narrowed by the query fields some item has; other fields are ignored. Objects as they are. */
    private static JsonElement narrow(JsonElement data, Map<String, String> q) {
        if (data != null && !data.isJsonArray()) return data;
        JsonArray in = data == null ? new JsonArray() : data.getAsJsonArray(), out = new JsonArray();
        Set<String> used = new HashSet<>();
        for (JsonElement e : in) used.addAll(e.getAsJsonObject().keySet());
        for (JsonElement e : in) {
            boolean keep = true;
            for (Map.Entry<String, String> f : q.entrySet()) {
                JsonElement v = e.getAsJsonObject().get(f.getKey());
                if (used.contains(f.getKey()) && (v == null || !v.isJsonPrimitive() || !v.getAsString().equals(f.getValue()))) keep = false;
            }
            if (keep) out.add(e);
        }
        return out;
    }

    /** The "ids" array sent in a JSON body. */
    private static List<String> ids(JsonElement e) {
        List<String> l = new ArrayList<>();
        if (e != null) for (JsonElement i : e.getAsJsonArray()) l.add(i.getAsString());
        return l;
    }

    /** The body by Content-Type: a JSON object, else form fields. */
    private static JsonObject body(HttpExchange x) throws IOException {
        String s = new String(x.getRequestBody().readAllBytes(), UTF_8);
        String type = x.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("json")) return s.isBlank() ? new JsonObject() : JsonParser.parseString(s).getAsJsonObject();
        JsonObject o = new JsonObject();
        form(s).forEach(o::addProperty);
        return o;
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s != null) {
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (!kv.isEmpty()) m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
        }
        return m;
    }

    private static JsonObject copy(JsonObject from, JsonObject to, String... fields) {
        for (String f : fields) if (from.has(f)) to.add(f, from.get(f));
        return to;
    }

    private static JsonObject one(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof Boolean) o.addProperty(key, (Boolean) value);
        else o.addProperty(key, String.valueOf(value));
        return o;
    }
}
