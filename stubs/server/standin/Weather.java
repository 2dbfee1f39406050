// Stand-in for the app's weather servers: the computed answers. Every value comes from a place in
// places.json and the request time, so the same place and moment always give the same weather.
// Keys follow the app's model classes (com.jaldavia.app.model.*, JaldaViaLocation, the api requests).
package standin;

import com.google.gson.Gson;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;

final class Weather {
    static final class Place {
        String geoId, name, region, country, countryCode, warningId, url;
        double lat, lon, elevation;
        int population;
        boolean ski() { return url != null && url.contains("wintersport"); }
        long seed() { return Long.parseLong(geoId); }
    }
    static final class Area { String code, Name; double Latitude, Longitude; float ZoomLevel; }
    static final class Data {
        List<String> dayParts; List<Place> places; Map<String, Area> countries, continents;
        com.google.gson.JsonElement radarArea, ensembleRegions; Map<String, List<Map<String, String>>> channels;
        List<Map<String, Object>> ensembles;
    }
    /** The weather at one place and moment: temperature (C), cloud 0..1, rain (mm/h), wind (deg, m/s). */
    record Wx(double temp, double cloud, double rain, double dir, double wind, boolean day, boolean snow, String code) {}

    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"),
            SP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"), YMDHM = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"),
            HM = DateTimeFormatter.ofPattern("HH:mm"), STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmm"),
            UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    static final String[] COMPASS = {"N", "NNO", "NO", "ONO", "O", "OZO", "ZO", "ZZO", "Z", "ZZW", "ZW", "WZW", "W", "WNW", "NW", "NNW"};
    static final double[] BEAUFORT = {0.3, 1.6, 3.4, 5.5, 8.0, 10.8, 13.9, 17.2, 20.8, 24.5, 28.5, 32.7};

    final Data data;

    Weather(Data data) { this.data = data; }

    static Weather load() {
        try (InputStream in = WeatherServer.class.getResourceAsStream("places.json")) {
            if (in == null) throw new IllegalStateException("standin/places.json is not on the class path");
            return new Weather(new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
    static ZoneId zone() { return ZoneId.systemDefault(); }
    static String fmt(Instant t, DateTimeFormatter f) { return f.withZone(zone()).format(t); }
    static double r1(double x) { return Math.round(x * 10) / 10.0; }
    static double clamp(double x) { return Math.max(0, Math.min(1, x)); }
    /** A deterministic number in [0,1) from two keys (a 64-bit mix). */
    static double rnd(long a, long b) {
        long x = a * 0x9E3779B97F4A7C15L + b;
        x = (x ^ (x >>> 33)) * 0xff51afd7ed558ccdL;
        x = (x ^ (x >>> 33)) * 0xc4ceb9fe1a85ec53L;
        return ((x ^ (x >>> 33)) >>> 11) * 0x1.0p-53;
    }
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    Place place(String geoId) {
        return data.places.stream().filter(p -> p.geoId.equals(geoId)).findFirst().orElse(null);
    }
    Place nearest(double lat, double lon) {
        return data.places.stream().min(Comparator.comparingDouble(p -> km(lat, lon, p.lat, p.lon))).orElseThrow();
    }
    Area area(Map<String, Area> table, String key) {
        for (Map.Entry<String, Area> e : table.entrySet())
            if (e.getKey().equalsIgnoreCase(key) || e.getValue().code.equalsIgnoreCase(key)) return e.getValue();
        return null;
    }

    /** Sunrise and sunset (declination and hour angle from latitude and day of year; noon from longitude). */
    static Instant[] sun(Place p, LocalDate d) {
        // Declination comes from a plain cosine of the day of year, and noon from longitude alone,
        // with no equation of time or refraction. These times can therefore differ by several
        // minutes from the real sunrise and sunset.
        double decl = Math.toRadians(-23.44 * Math.cos(2 * Math.PI * (d.getDayOfYear() + 10) / 365.0));
        double cosW = Math.max(-1, Math.min(1, -Math.tan(Math.toRadians(p.lat)) * Math.tan(decl)));
        double halfDayH = Math.toDegrees(Math.acos(cosW)) / 15, noonH = 12 - p.lon / 15;
        Instant midnight = d.atStartOfDay(ZoneOffset.UTC).toInstant();
        return new Instant[]{midnight.plusSeconds((long) ((noonH - halfDayH) * 3600)), midnight.plusSeconds((long) ((noonH + halfDayH) * 3600))};
    }

    Wx wx(Place p, Instant t) {
        long s = p.seed();
        double h = t.getEpochSecond() / 3600.0;
        ZonedDateTime lt = t.atZone(zone());
        double season = Math.sin(2 * Math.PI * (lt.getDayOfYear() - 105) / 365.25), hod = lt.getHour() + lt.getMinute() / 60.0;
        double temp = 9 + 8 * season - 0.6 * (p.lat - 50) - 6.5 * p.elevation / 1000
                + (4 + 2 * season) * Math.sin(2 * Math.PI * (hod - 9) / 24) + 1.5 * Math.sin(h / 72 + s % 7);
        double cloud = clamp(0.5 + 0.35 * Math.sin(2 * Math.PI * h / 41 + s) + 0.15 * Math.sin(2 * Math.PI * h / 7 + 3 * s));
        double rain = r1(Math.max(0, (cloud - 0.62) * 7 * (0.6 + 0.4 * Math.sin(2 * Math.PI * h / 2.3 + s))));
        double dir = ((s * 37 + 90 * Math.sin(2 * Math.PI * h / 50)) % 360 + 360) % 360;
        double wind = 2 + 4 * (0.5 + 0.5 * Math.sin(2 * Math.PI * h / 31 + s)) + 3 * cloud;
        Instant[] sun = sun(p, lt.toLocalDate());
        boolean day = !t.isBefore(sun[0]) && t.isBefore(sun[1]), snow = temp < 1;
        // Weather code letters: a-e dry by cloud cover, f/g/h rain by amount, m thunder, t/u snow.
        String code = rain >= 0.1 ? (snow ? (rain > 1.5 ? "u" : "t") : rain > 3 && temp > 15 ? "m" : rain > 1.5 ? "h" : rain > 0.5 ? "g" : "f")
                : "abcde".substring(Math.min(4, (int) (cloud * 5)), Math.min(4, (int) (cloud * 5)) + 1);
        return new Wx(temp, cloud, rain, dir, wind, day, snow, code);
    }

    /** One Forecast (Obs, Hourly, Daypart or Fullday entry) summarising the hours from {@code from}. */
    Map<String, Object> forecast(Place p, ZonedDateTime from, int hours, String dayPart) {
        Wx mid = wx(p, from.plusMinutes(hours * 30L).toInstant()), wettest = mid;
        double tMax = -99, tMin = 99, rain = 0, sunMin = 0, dayMin = 0;
        for (int i = 0; i < hours; i++) {
            Wx w = wx(p, from.plusMinutes(i * 60L + 30).toInstant());
            tMax = Math.max(tMax, w.temp); tMin = Math.min(tMin, w.temp); rain += w.rain;
            if (w.rain > wettest.rain) wettest = w;
            if (w.day) { dayMin += 60; sunMin += 60 * (1 - w.cloud); }
        }
        Wx w = rain >= 0.3 ? wettest : mid;
        int bft = 0;
        while (bft < 12 && mid.wind >= BEAUFORT[bft]) bft++;
        String mask = String.format("%d%d%d0%d", (int) (w.cloud * 9), (int) Math.min(9, w.rain), "m".equals(w.code) ? 1 : 0, w.snow ? 1 : 0);
        return o("ValidDay", from.toLocalDate().toString(), "ValidDt", from.format(DT), "DayPart", dayPart, "LocationLevel", "1",
                "WeatherIconMask", mask, "WXCO", w.code, "WXCO_EXTENDED", w.code, "TTTT", String.valueOf(Math.round(mid.temp)),
                "RRRK", String.valueOf(Math.round(100 * clamp((w.cloud - 0.45) / 0.55))), "TXTX", String.valueOf(Math.round(tMax)),
                "TNTN", String.valueOf(Math.round(tMin)), "RRRR", r1(rain), "DDDD", COMPASS[(int) Math.round(mid.dir / 22.5) % 16],
                "FFFF", (double) bft, "FFFF_MS", r1(mid.wind), "FFFF_KMH", r1(mid.wind * 3.6), "FFFF_KTS", r1(mid.wind * 1.944),
                "FFFF_MPH", r1(mid.wind * 2.237), "VVVV", (int) (40000 - 30000 * mid.cloud - 3000 * mid.rain),
                "PPPP", r1(1032 - 30 * mid.cloud), "SSSD", (int) sunMin, "SSSP", String.valueOf(Math.round(dayMin > 0 ? 100 * sunMin / dayMin : 0)),
                "RHRH", String.valueOf(Math.round(55 + 40 * mid.cloud)));
    }

    Map<String, Object> locationData(Place p, Instant now, String base) {
        ZonedDateTime lt = now.atZone(zone()), today = lt.truncatedTo(ChronoUnit.DAYS);
        List<Object> hourly = new ArrayList<>(), dayparts = new ArrayList<>(), fullday = new ArrayList<>();
        for (int i = 1; i <= 24; i++) hourly.add(forecast(p, lt.truncatedTo(ChronoUnit.HOURS).plusHours(i), 1, null));
        int part = lt.getHour() / 6;
        for (int i = 0; i < 4; i++) dayparts.add(forecast(p, today.plusHours(6L * (part + i)), 6, data.dayParts.get((part + i) % 4)));
        for (int i = 0; i < 7; i++) fullday.add(forecast(p, today.plusDays(i), 24, null));
        ZonedDateTime obsTime = lt.truncatedTo(ChronoUnit.MINUTES).minusMinutes(lt.getMinute() % 10);
        return o("Obs", forecast(p, obsTime, 1, null), "Hourly", hourly, "Daypart", dayparts, "Fullday", fullday,
                "Astro", astro(p, now), "Geo", geo(p), "Flash", flashWarning(p, now), "Splash", splashWarning(p, now),
                "MeteoWarning", o("Elements", meteoWarnings(p, now)));
    }

    Map<String, Object> geo(Place p) {
        Map<String, String> countries = new TreeMap<>();
        data.countries.values().forEach(a -> countries.put(a.code, a.Name));
        return o("GeoId", p.geoId, "LocationName", p.name, "Latitude", p.lat, "Longitude", p.lon, "Country", p.country,
                "CountryCode", p.countryCode, "Url", p.url, "CountriesNormalized", countries);
    }

    Map<String, Object> astro(Place p, Instant now) {
        LocalDate d = now.atZone(zone()).toLocalDate();
        Instant[] s = sun(p, d), y = sun(p, d.minusDays(1));
        long len = Duration.between(s[0], s[1]).toMinutes(), lenY = Duration.between(y[0], y[1]).toMinutes();
        // Moon age counts mean synodic months from one fixed reference new moon, so the phase
        // times are mean ones and can be hours off the real phases.
        double synodic = 29.530588, age = ((now.getEpochSecond() - 947182440L) / 86400.0 % synodic + synodic) % synodic;
        Map<String, Object> phases = new LinkedHashMap<>();
        String[] names = {"NM", "EK", "VM", "LK"};
        for (int q = 0; q < 4; q++) {
            double days = ((q * synodic / 4 - age) % synodic + synodic) % synodic;
            phases.put(names[q], fmt(now.plusSeconds((long) (days * 86400)), YMDHM));
        }
        // Moonrise is sunrise delayed by the moon's age as a fraction of a day, and moonset is a
        // fixed 12 h 25 min later. Neither follows the real moon's rise and set.
        Instant moonRise = s[0].plusSeconds((long) (age / synodic * 86400));
        return o("SunRise", fmt(s[0], SP), "SunSet", fmt(s[1], SP), "SunRise_ISO", fmt(s[0], DT), "SunSet_ISO", fmt(s[1], DT),
                "DayLength", String.format("%d:%02d", len / 60, len % 60), "DayLengthDiff", (int) (len - lenY),
                "MoonRise", fmt(moonRise, HM), "MoonSet", fmt(moonRise.plusSeconds(12 * 3600 + 25 * 60), HM), "MoonPhase", phases,
                "Datum", d.toString(), "CurrentTime", fmt(now, SP));
    }

    List<Object> meteoWarnings(Place p, Instant now) {
        double gust = 0, rain = 0;
        for (int i = 0; i < 24; i++) { Wx w = wx(p, now.plusSeconds(3600L * i)); gust = Math.max(gust, w.wind * 1.6); rain += w.rain; }
        List<Object> list = new ArrayList<>();
        if (gust >= 15) list.add(o("Title", "Wind: windstoten tot " + Math.round(gust * 3.6) + " km/u", "MobileTitle", "Wind", "Color", gust >= 20 ? "orange" : "yellow"));
        if (rain >= 8) list.add(o("Title", "Regen: " + Math.round(rain) + " mm in 24 uur", "MobileTitle", "Regen", "Color", rain >= 20 ? "orange" : "yellow"));
        return list;
    }

    /** Index of the first 5-minute frame from now (0..24) with rain, or -1 when dry for two hours. */
    int rainStart(Place p, Instant now) {
        Instant t0 = floor(now, 300);
        for (int i = 0; i <= 24; i++) if (wx(p, t0.plusSeconds(300L * i)).rain >= 0.1) return i;
        return -1;
    }
    static Instant floor(Instant t, long seconds) { return Instant.ofEpochSecond(t.getEpochSecond() / seconds * seconds); }

    Map<String, Object> summary(Place p, Instant now) {
        int i = rainStart(p, now);
        Instant start = floor(now, 300).plusSeconds(300L * Math.max(i, 0));
        String kind = wx(p, start).snow ? "snow" : "rain";
        return o("available", true, "text", i < 0 ? "dry" : i == 0 ? kind + "_now" : kind + "_shortly",
                "color", i < 0 ? "green" : i == 0 ? "red" : "orange", "locname", p.name, "lat", p.lat, "lon", p.lon,
                "precipstarttime", i < 0 ? "" : fmt(start, HM), "rainstarttimelt", i < 0 ? "0" : String.valueOf(start.getEpochSecond()));
    }

    Map<String, Object> splashWarning(Place p, Instant now) {
        int i = rainStart(p, now);
        String start = fmt(floor(now, 300).plusSeconds(300L * Math.max(i, 0)), HM);
        return o("Title", "Neerslag", "Text", i < 0 ? "Droog de komende twee uur" : i == 0 ? "Nu neerslag" : "Neerslag verwacht om " + start,
                "Color", i < 0 ? "green" : i == 0 ? "red" : "orange", "active", i >= 0, "Active", i >= 0, "RainStart", i < 0 ? "" : start);
    }

    /** Splash frames every 5 minutes from {@code from}. */
    List<Object> frames(Place p, Instant from, int count, String base) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Instant t = from.plusSeconds(300L * i);
            Wx w = wx(p, t);
            String layer = "radar-" + STAMP.withZone(ZoneOffset.UTC).format(t);
            list.add(o("layerName", layer, "layerNameHD", base + "/images.example/radar-hd/" + layer + ".png", "precipAmount", w.rain,
                    "precipChance", (double) Math.round(100 * clamp((w.cloud - 0.5) / 0.3)), "dateTime", UTC.format(t), "time", fmt(t, HM)));
        }
        return list;
    }

    Map<String, Object> splash(Place p, Instant now, String base, boolean lastHour) {
        Instant t0 = floor(now, 300);
        Map<String, Object> m = o("summary", summary(p, now), "data", lastHour ? frames(p, t0.minusSeconds(3600), 13, base) : frames(p, t0, 25, base));
        if (!lastHour) m.put("metadata", o("endpoint", base + "/tiles.example/radar/{t}/{z}/{x}/{y}.png", "customArea", data.radarArea));
        return m;
    }

    Map<String, Object> satellite(Instant now, String base, boolean hd) {
        List<Object> frames = new ArrayList<>();
        Instant t0 = floor(now, 900);
        for (int i = 8; i >= 0; i--) {
            Instant t = t0.minusSeconds(900L * i);
            frames.add(o("layername", (hd ? "sat-" : "satworld-") + STAMP.withZone(ZoneOffset.UTC).format(t), "timestamp", (int) t.getEpochSecond(), "dateTime", UTC.format(t)));
        }
        return o("data", frames, "metadata", o("maxZoom", hd ? 8 : 6, "minZoom", hd ? 4 : 2, "endpoint", base + "/tiles.example/satellite/{t}/{z}/{x}/{y}.png"));
    }

    /** Lightning strikes (lat, lon, time ms) around the places over the 30 minutes before now. */
    List<double[]> strikes(Instant now) {
        List<double[]> list = new ArrayList<>();
        long nowMin = now.getEpochSecond() / 60;
        for (long m = nowMin - 30; m <= nowMin; m++)
            for (Place p : data.places) {
                long s = p.seed();
                double storm = Math.sin(2 * Math.PI * m / 540.0 + s);
                int n = storm < 0.55 ? 0 : (int) (rnd(s, m) * 5 * storm);
                for (int k = 0; k < n; k++) {
                    long t = m * 60000 + (long) (rnd(s + 2, m * 8 + k) * 60000);
                    if (t <= now.toEpochMilli())
                        list.add(new double[]{r1000(p.lat + (rnd(s, m * 8 + k) - 0.5) * 0.8), r1000(p.lon + (rnd(s + 1, m * 8 + k) - 0.5) * 1.2), t});
                }
            }
        return list;
    }
    static double r1000(double x) { return Math.round(x * 1000) / 1000.0; }

    Map<String, Object> flashes(Instant now, long since) {
        List<Object> list = new ArrayList<>();
        for (double[] s : strikes(now)) if (s[2] > since) list.add(o("lat", s[0], "lon", s[1]));
        return o("update", now.toEpochMilli(), "data", list);
    }

    Map<String, Object> flashWarning(Place p, Instant now) {
        double d = strikes(now).stream().mapToDouble(s -> km(p.lat, p.lon, s[0], s[1])).min().orElse(-1);
        String color = d < 0 ? "green" : d <= 10 ? "red" : d <= 30 ? "orange" : "green";
        return o("Title", "Onweer", "Text", d < 0 ? "Geen onweer in de buurt" : "Onweer op " + Math.round(d) + " km",
                "Color", color, "active", d >= 0 && d <= 30, "Active", d >= 0 && d <= 30, "Distance", d < 0 ? null : String.valueOf(r1(d)));
    }

    Map<String, Object> snow(Place p, Instant now) {
        Wx w = wx(p, now);
        double winter = Math.cos(2 * Math.PI * (now.atZone(zone()).getDayOfYear() - 20) / 365.25);
        int top = (int) Math.max(0, Math.round((winter * 120 + 40) * p.elevation / 1500)), base = top / 3;
        boolean open = p.ski() && top >= 30;
        return o("Geo", o("GeoId", p.geoId, "LocationName", p.name, "Region", p.region, "Resort", p.ski() ? p.name : "",
                        "CountryCode", p.countryCode, "Latitude", (float) p.lat, "Longitude", (float) p.lon),
                "SnowWidget", o("SnowDepthTop", top, "SnowDepthBase", base, "SnowCondition", top == 0 ? "geen sneeuw" : w.temp < -2 ? "poedersneeuw" : "natte sneeuw",
                        "SnowInformation", "Sneeuwhoogte berg " + top + " cm, dal " + base + " cm", "SkiInfo", open ? "Pistes open" : "Pistes gesloten",
                        "ResortOpen", open, "Temperature", (float) r1(w.temp), "Icon", w.code, "IconExtended", w.code));
    }

    Map<String, Object> jaldaviaLocation(Place p, double lat, double lon) {
        return o("GeoId", p.geoId, "Naam", p.name, "Lat", p.lat, "Lon", p.lon, "CountryCode", p.countryCode, "WarningId", p.warningId,
                "distance", (float) r1(km(lat, lon, p.lat, p.lon)));
    }

    Map<String, Object> byGeoId(Place p) {
        return o("location", o("geoId", p.geoId, "displayName", p.name, "lat", p.lat, "lon", p.lon, "warningId", p.warningId),
                "country", o("identifier", p.countryCode));
    }

    Map<String, Object> search(String name) {
        String q = name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
        List<Object> places = new ArrayList<>(), ski = new ArrayList<>();
        List<Place> hits = data.places.stream().filter(p -> p.name.toLowerCase(Locale.ROOT).contains(q))
                .sorted(Comparator.comparing((Place p) -> !p.name.toLowerCase(Locale.ROOT).startsWith(q)).thenComparing(p -> -p.population)).toList();
        for (Place p : hits)
            (p.ski() ? ski : places).add(o("displayName", p.name, "countryCode", p.countryCode, "countryName", p.country, "lat", p.lat, "lon", p.lon,
                    "geoId", Integer.parseInt(p.geoId), "url", p.url, "type", p.ski() ? 2 : 1, "population", p.population,
                    "orderId", places.size() + ski.size(), "searchTerm", q, "preferred", p.name.toLowerCase(Locale.ROOT).startsWith(q), "language", "nl",
                    "warningIdentifier", p.warningId, "indexSearch", p.name.toLowerCase(Locale.ROOT), "omitSearch", "", "regionIdentifier", p.region,
                    "startsWith", p.name.substring(0, 1).toLowerCase(Locale.ROOT), "canonical_GeoId", Integer.parseInt(p.geoId)));
        return o("places", places, "skiPlaces", ski);
    }

    Map<String, String> geotargeting(Place p, Instant now) {
        Wx w = wx(p, now);
        long band = Math.floorDiv(Math.round(w.temp), 5) * 5;
        Map<String, String> m = new LinkedHashMap<>();
        m.put("geoid", p.geoId); m.put("country", p.countryCode.toLowerCase(Locale.ROOT)); m.put("countryName", p.country);
        m.put("province", p.region); m.put("city", p.name); m.put("temperature", band + "_" + (band + 5));
        m.put("weather", w.code); m.put("precipitation", w.rain >= 0.1 ? "yes" : "no"); m.put("wintersport", String.valueOf(p.ski()));
        return m;
    }

    Map<String, Object> channels(Instant now, String base) {
        String hour = fmt(floor(now, 3600), STAMP);
        Map<String, Object> map = new LinkedHashMap<>();
        data.channels.forEach((list, items) -> map.put(list, items.stream().map(i -> o("title", i.get("title"), "subtype", i.get("subtype"),
                "url", base + "/images.example/channel/" + list + "/" + i.get("subtype") + "-" + hour + ".png")).toList()));
        return o("update", now.toEpochMilli(), "map", map);
    }

    List<Object> ensembles(String base) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> e : data.ensembles) {
            String key = (String) e.get("modelKey");
            List<Object> elements = new ArrayList<>();
            for (Object name : (List<?>) e.get("elements"))
                elements.add(o("link", base + "/images.example/ensemble/" + key + "/" + name.toString().toLowerCase(Locale.ROOT) + "_{code}.png", "name", name));
            list.add(o("title", e.get("title"), "icon", base + "/images.example/icons/" + key + ".png", "model", e.get("model"),
                    "modelKey", key, "elements", elements, "regions", data.ensembleRegions));
        }
        return list;
    }

    Map<String, Object> meteoBlock(Instant now, String base) {
        LocalDate d = now.atZone(zone()).toLocalDate();
        Place p = data.places.get(0);
        Map<String, Object> day = forecast(p, d.atStartOfDay(zone()), 24, null);
        return o("Forecast", o("Title", "Weerbericht voor " + d, "Text", "Vandaag, " + d + ", wordt het in " + p.name + " maximaal " + day.get("TXTX")
                        + " graden met " + day.get("RRRR") + " mm neerslag en " + day.get("SSSP") + "% zon."),
                "Meteorologist", o("Author", "Stand-in Meteoroloog", "Thumb", base + "/images.example/meteorologist/stand-in.png"));
    }
}
