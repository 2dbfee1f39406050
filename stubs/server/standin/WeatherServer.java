// Stand-in for the app's weather servers: one local HTTP server (127.0.0.1 only) for every host the
// app calls. The app asks for https://HOST/PATH?QUERY as http://127.0.0.1:PORT/HOST/PATH?QUERY, so the
// first path segment names the host. Answers are computed by Weather (from places.json and the
// request time), pictures are drawn by Pictures, and push registrations are kept in memory.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Instant;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WeatherServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String FORECAST = "api.forecast.example", FEED = "api.weatherfeed.example",
            SERVICE = "api.forecast-service.example", PUSH = "app.weatherfeed.example";

    private final HttpServer server;
    private final ExecutorService pool;
    private final Weather weather = Weather.load();
    private final Map<String, String> devices = new ConcurrentHashMap<>(), subscriptions = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private volatile Clock clock = Clock.systemUTC();

    private record Reply(int status, String type, byte[] body) {
        static Reply json(int status, Object o) {
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        }
        static Reply notFound(String what) { return json(404, Map.of("error", "not found", "path", what)); }
    }

    private WeatherServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts a server on {@code port} (0 = any free port), bound to 127.0.0.1. */
    public static WeatherServer start(int port) {
        try {
            return new WeatherServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return server.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port(); }
    public void stop() { server.stop(0); pool.shutdownNow(); }
    /** Fixes the request time (tests); the default is the system clock. */
    public void setClock(Clock clock) { this.clock = clock; }
    /** Registered push devices: id to the JSON body the app posted (E18). */
    public Map<String, String> devices() { return Collections.unmodifiableMap(devices); }
    /** The last subscriptions JSON posted for a device id (E19), or null. */
    public String subscriptions(String id) { return subscriptions.get(id); }

    public static void main(String[] args) {
        WeatherServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("standin: weather servers at " + s.baseUrl() + "/HOST/PATH");
    }

    private void serve(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getRawPath(), rawQuery = ex.getRequestURI().getRawQuery();
        Reply r;
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = host != null && !host.isBlank() && !host.endsWith(".example") ? "http://" + host : baseUrl();
            r = route(method, path, query(rawQuery), new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), base);
        } catch (NumberFormatException | com.google.gson.JsonParseException e) {
            r = Reply.json(400, Map.of("error", String.valueOf(e)));
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = Reply.json(500, Map.of("error", String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        if (r.body.length == 0) {
            ex.sendResponseHeaders(r.status, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.sendResponseHeaders(r.status, r.body.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(r.body); }
        }
        ex.close();
        System.out.println("standin: " + method + " " + path + (rawQuery != null ? "?" + rawQuery : "") + " -> " + r.status);
    }

    /** The groups of {@code regex} matched against the path after the host, or null. */
    private static String[] match(String regex, String rest) {
        Matcher m = Pattern.compile(regex).matcher(rest);
        if (!m.matches()) return null;
        String[] g = new String[m.groupCount() + 1];
        for (int i = 0; i <= m.groupCount(); i++) g[i] = m.group(i);
        return g;
    }

    private Reply route(String method, String path, Map<String, String> q, String body, String base) {
        int slash = path.indexOf('/', 1);
        String host = slash < 0 ? path.substring(1) : path.substring(1, slash), rest = slash < 0 ? "/" : path.substring(slash);
        Instant now = clock.instant();
        String[] g;
        boolean get = method.equals("GET"), post = method.equals("POST");
        if (get && host.equals(FORECAST)) {
            if (rest.equals("/v1/flash/live")) return Reply.json(200, weather.flashes(now, parseLong(q.get("timestamp"))));
            if (rest.equals("/v1/geodata/search") && q.containsKey("lat") && q.containsKey("lon")) {
                double lat = Double.parseDouble(q.get("lat")), lon = Double.parseDouble(q.get("lon"));
                return Reply.json(200, weather.jaldaviaLocation(weather.nearest(lat, lon), lat, lon));
            }
        } else if (get && host.equals(FEED)) {
            if (rest.equals("/v2/maps/obs/nl")) return Reply.json(200, weather.channels(now, base));
            if (rest.equals("/v2/maps/ensembles/map")) return Reply.json(200, weather.ensembles(base));
            if (rest.equals("/v2/news/forecast")) return Reply.json(200, weather.meteoBlock(now, base));
            if (rest.equals("/v2/geo/search") && q.containsKey("gid")) {
                Weather.Place p = weather.place(q.get("gid"));
                return p == null ? Reply.notFound(path + "?gid=" + q.get("gid")) : Reply.json(200, weather.byGeoId(p));
            }
            if (rest.equals("/v2/geo/search")) return Reply.json(200, weather.search(q.get("name")));
            if (rest.equals("/v2/ads/geotargetting")) {
                Weather.Place p = weather.place(q.getOrDefault("geoid", ""));
                return p == null ? Reply.notFound(path + "?geoid=" + q.get("geoid")) : Reply.json(200, weather.geotargeting(p, now));
            }
            if ((g = match("/v2/meteo/complete/([^/]+)", rest)) != null)
                return place(g[1], path, p -> weather.locationData(p, now, base));
            if ((g = match("/v2/splash/([^/]+)/(obs|snowforecast)", rest)) != null) {
                boolean lastHour = g[2].equals("obs");
                return place(g[1], path, p -> weather.splash(p, now, base, lastHour));
            }
            if ((g = match("/v2/kvs/(continent|country)_key_(.+)", rest)) != null) {
                Weather.Area a = weather.area(g[1].equals("country") ? weather.data.countries : weather.data.continents, decode(g[2]));
                return a == null ? Reply.notFound(path) : Reply.json(200, Weather.o("Latitude", a.Latitude, "Longitude", a.Longitude, "Name", a.Name, "ZoomLevel", a.ZoomLevel));
            }
        } else if (get && host.equals(SERVICE)) {
            if ((g = match("/v2/splash/([^/]+)/satellite", rest)) != null)
                return place(g[1], path, p -> weather.satellite(now, base, "1".equals(q.get("usehd"))));
            if ((g = match("/v2/snow/widget/([^/]+)", rest)) != null)
                return place(g[1], path, p -> weather.snow(p, now));
        } else if (post && host.equals(PUSH)) {
            if (rest.equals("/subscriber")) {
                JsonObject reg = GSON.fromJson(body, JsonObject.class);
                String id = reg != null && reg.has("id") && !reg.get("id").isJsonNull() && !reg.get("id").getAsString().isEmpty()
                        ? reg.get("id").getAsString() : "standin-" + nextId.getAndIncrement();
                devices.put(id, body);
                return Reply.json(200, Map.of("id", id));
            }
            if ((g = match("/subscriber/([^/]+)/subscriptions", rest)) != null) {
                String id = decode(g[1]);
                if (!devices.containsKey(id)) return Reply.notFound(path);
                GSON.fromJson(body, JsonObject.class);
                subscriptions.put(id, body);
                return new Reply(204, "", new byte[0]);
            }
        } else if (get && (host.equals("tiles.example") || host.equals("images.example")) && rest.endsWith(".png")) {
            return new Reply(200, "image/png", Pictures.draw(host, rest));
        }
        return Reply.notFound(method + " " + path);
    }

    private Reply place(String geoId, String path, java.util.function.Function<Weather.Place, Object> answer) {
        Weather.Place p = weather.place(decode(geoId));
        return p == null ? Reply.notFound(path) : Reply.json(200, answer.apply(p));
    }

    private static long parseLong(String s) { return s != null && s.trim().matches("-?\\d{1,18}") ? Long.parseLong(s.trim()) : 0; }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        return q;
    }

    /** Lenient URL decoding: '+' and valid %XX are decoded; anything else (a stray '%', a raw space) is kept. */
    static String decode(String s) {
        StringBuilder sb = new StringBuilder();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
                continue;
            }
            sb.append(bytes.toString(StandardCharsets.UTF_8)).append(c == '+' ? ' ' : c);
            bytes.reset();
        }
        return sb.append(bytes.toString(StandardCharsets.UTF_8)).toString();
    }
}
