// Stand-in for the outside servers the app calls (weather forecast, place search and reverse
// geocoding, IP location): one small HTTP server on this machine.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the three outside services the app calls (network.UrlBuilder points at it through the
 * system property "weather.server"):
 * <ul>
 * <li>a Dark Sky-style weather forecast: GET /forecast/{lat},{lng}[,{time in seconds}] gives currently,
 * 48 hours (with a time, the 24 hours of that day) and 8 days, in °F, mph, inches per hour and hPa, times in seconds, offset in hours;</li>
 * <li>Google Geocoding-style place search and reverse geocoding: GET /geocode/json?address=text and
 * GET /geocode/json?latlng=lat,lng, answered from the small city list below;</li>
 * <li>an IP-location service: GET /iplocation gives city, country, country_code, latitude and longitude
 * for the caller's address, from the small table below (loopback included).</li>
 * </ul>
 * Every answer is computed from the request alone, so the same request gets the same answer (a forecast
 * without a time is for the start of the current hour).
 */
public final class StubServer {

    /** name, region, country, country code, latitude, longitude, IANA time zone */
    static final String[][] CITIES = {
            {"New York", "New York", "United States", "US", "40.7128", "-74.0060", "America/New_York"},
            {"Los Angeles", "California", "United States", "US", "34.0522", "-118.2437", "America/Los_Angeles"},
            {"Chicago", "Illinois", "United States", "US", "41.8781", "-87.6298", "America/Chicago"},
            {"Toronto", "Ontario", "Canada", "CA", "43.6532", "-79.3832", "America/Toronto"},
            {"Mexico City", "Mexico City", "Mexico", "MX", "19.4326", "-99.1332", "America/Mexico_City"},
            {"São Paulo", "São Paulo", "Brazil", "BR", "-23.5505", "-46.6333", "America/Sao_Paulo"},
            {"London", "England", "United Kingdom", "GB", "51.5074", "-0.1278", "Europe/London"},
            {"Manchester", "England", "United Kingdom", "GB", "53.4808", "-2.2426", "Europe/London"},
            {"Paris", "Île-de-France", "France", "FR", "48.8566", "2.3522", "Europe/Paris"},
            {"Lyon", "Auvergne-Rhône-Alpes", "France", "FR", "45.7640", "4.8357", "Europe/Paris"},
            {"Berlin", "Berlin", "Germany", "DE", "52.5200", "13.4050", "Europe/Berlin"},
            {"Madrid", "Community of Madrid", "Spain", "ES", "40.4168", "-3.7038", "Europe/Madrid"},
            {"Rome", "Lazio", "Italy", "IT", "41.9028", "12.4964", "Europe/Rome"},
            {"Moscow", "Moscow", "Russia", "RU", "55.7558", "37.6173", "Europe/Moscow"},
            {"Cairo", "Cairo Governorate", "Egypt", "EG", "30.0444", "31.2357", "Africa/Cairo"},
            {"New Delhi", "Delhi", "India", "IN", "28.6139", "77.2090", "Asia/Kolkata"},
            {"Hanoi", "Hanoi", "Vietnam", "VN", "21.0285", "105.8542", "Asia/Ho_Chi_Minh"},
            {"Da Nang", "Da Nang", "Vietnam", "VN", "16.0544", "108.2022", "Asia/Ho_Chi_Minh"},
            {"Ho Chi Minh City", "Ho Chi Minh City", "Vietnam", "VN", "10.8231", "106.6297", "Asia/Ho_Chi_Minh"},
            {"Singapore", "Singapore", "Singapore", "SG", "1.3521", "103.8198", "Asia/Singapore"},
            {"Beijing", "Beijing", "China", "CN", "39.9042", "116.4074", "Asia/Shanghai"},
            {"Seoul", "Seoul", "South Korea", "KR", "37.5665", "126.9780", "Asia/Seoul"},
            {"Tokyo", "Tokyo", "Japan", "JP", "35.6762", "139.6503", "Asia/Tokyo"},
            {"Sydney", "New South Wales", "Australia", "AU", "-33.8688", "151.2093", "Australia/Sydney"},
    };

    /** caller address -> index in CITIES; other addresses get a row picked from their text */
    static final Map<String, Integer> IP_TABLE = new LinkedHashMap<>();

    static {
        IP_TABLE.put("127.0.0.1", 0);          // loopback: New York
        IP_TABLE.put("0:0:0:0:0:0:0:1", 0);    // IPv6 loopback
        IP_TABLE.put("192.0.2.1", 16);         // Hanoi
        IP_TABLE.put("198.51.100.1", 6);       // London
        IP_TABLE.put("203.0.113.1", 8);        // Paris
    }

    private final HttpServer server;
    private final ExecutorService executor;

    private StubServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    /** Starts on 127.0.0.1 at the given port; 0 picks a free one (see {@link #port()}). */
    public static StubServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", StubServer::handle);
        server.start();
        return new StubServer(server, executor);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The value for the "weather.server" property. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("stand-in server at " + server.baseUrl());
    }

    // ---------------------------------------------------------------- routing

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        int status = 200;
        String body;
        try {
            // Dark Sky expects the API key as a path segment before the coordinates, but this stub
            // expects the coordinates straight after /forecast/; a request such as
            // /forecast/KEY/40.7,-74.0 makes parts[0] "KEY/40.7", so parsing fails and the answer
            // is 400.
            if (path.startsWith("/forecast/")) {
                String[] parts = path.substring("/forecast/".length()).split(",");
                long time = parts.length > 2 ? Long.parseLong(parts[2].trim()) : 0;
                body = forecast(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()), time);
            } else if (path.equals("/geocode/json") && query.containsKey("latlng")) {
                String[] parts = query.get("latlng").split(",");
                body = reverse(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
            } else if (path.equals("/geocode/json") && query.containsKey("address")) {
                body = search(query.get("address"));
            } else if (path.equals("/iplocation")) {
                // A real IP-location service cannot place a loopback address, yet this stub
                // answers one; IP_TABLE maps both loopback forms to New York.
                body = ipLocation(exchange.getRemoteAddress().getAddress().getHostAddress());
            } else {
                status = 404;
                body = "{\"error\":\"not found\"}";
            }
        } catch (RuntimeException e) {
            status = 400;
            body = "{\"error\":\"bad request\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    // ---------------------------------------------------------------- places

    static String ipLocation(String address) {
        Integer row = IP_TABLE.get(address);
        if (row == null) {
            // Addresses not in the table get a row by hash from IP_TABLE's five values, so only
            // New York, Hanoi, London or Paris come out, with New York twice as likely because
            // both loopback keys map to it.
            int index = Math.floorMod(address.hashCode(), IP_TABLE.size());
            row = new ArrayList<>(IP_TABLE.values()).get(index);
        }
        String[] city = CITIES[row];
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("city", city[0]);
        m.put("country", city[2]);
        m.put("country_code", city[3]);
        m.put("latitude", Double.parseDouble(city[4]));
        m.put("longitude", Double.parseDouble(city[5]));
        return json(m);
    }

    /**
     * Google's geocoder searches the whole world, while this stub matches only the CITIES rows and
     * returns at most five. A match needs each accent-folded word to appear in the row's name,
     * region, country or code, so "viet" gives Hanoi, Da Nang and Ho Chi Minh City, and "sao
     * paulo" finds São Paulo.
     */
    static String search(String text) {
        String[] words = fold(text).split("[\\s,]+");
        List<Object> results = new ArrayList<>();
        for (String[] city : CITIES) {
            String hay = fold(city[0] + " " + city[1] + " " + city[2] + " " + city[3]);
            boolean all = true;
            for (String word : words) {
                if (!word.isEmpty() && !hay.contains(word)) all = false;
            }
            if (all && !fold(text).trim().isEmpty() && results.size() < 5) results.add(place(city));
        }
        return geocodeAnswer(results);
    }

    /**
     * Google answers with addresses at the point itself and ZERO_RESULTS where there are none,
     * such as open sea; this stub always answers OK with exactly one result, the nearest listed
     * city, however far away it is.
     */
    static String reverse(double lat, double lng) {
        List<Object> results = new ArrayList<>();
        results.add(place(nearest(lat, lng)));
        return geocodeAnswer(results);
    }

    private static String geocodeAnswer(List<Object> results) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("results", results);
        m.put("status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
        return json(m);
    }

    /**
     * These results carry no place_id and their geometry has no viewport, both of which Google
     * results include.
     */
    private static Map<String, Object> place(String[] city) {
        Map<String, Object> m = new LinkedHashMap<>();
        List<Object> components = new ArrayList<>();
        components.add(component(city[0], city[0], "locality"));
        components.add(component(city[1], city[1], "administrative_area_level_1"));
        components.add(component(city[2], city[3], "country"));
        m.put("address_components", components);
        m.put("formatted_address", city[0].equals(city[1]) ? city[0] + ", " + city[2] : city[0] + ", " + city[1] + ", " + city[2]);
        Map<String, Object> location = new LinkedHashMap<>();
        location.put("lat", Double.parseDouble(city[4]));
        location.put("lng", Double.parseDouble(city[5]));
        Map<String, Object> geometry = new LinkedHashMap<>();
        geometry.put("location", location);
        m.put("geometry", geometry);
        m.put("types", List.of("locality", "political"));
        return m;
    }

    private static Map<String, Object> component(String longName, String shortName, String type) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("long_name", longName);
        m.put("short_name", shortName);
        m.put("types", List.of(type, "political"));
        return m;
    }

    static String[] nearest(double lat, double lng) {
        String[] best = CITIES[0];
        double bestKm = Double.MAX_VALUE;
        for (String[] city : CITIES) {
            double km = distanceKm(lat, lng, Double.parseDouble(city[4]), Double.parseDouble(city[5]));
            if (km < bestKm) {
                bestKm = km;
                best = city;
            }
        }
        return best;
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 12742 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static String fold(String s) {
        return Normalizer.normalize(s == null ? "" : s, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                .toLowerCase(Locale.ROOT);
    }

    // ---------------------------------------------------------------- weather

    /** The zone of the nearest listed city within 1500 km, else the whole-hour zone of the longitude. */
    static ZoneId zoneFor(double lat, double lng) {
        String[] city = nearest(lat, lng);
        if (distanceKm(lat, lng, Double.parseDouble(city[4]), Double.parseDouble(city[5])) < 1500) {
            return ZoneId.of(city[6]);
        }
        int hours = (int) Math.round(lng / 15.0);
        return ZoneId.of(hours == 0 ? "Etc/GMT" : "Etc/GMT" + (hours > 0 ? "-" : "+") + Math.abs(hours));
    }

    static String forecast(double lat, double lng, long time) {
        ZoneId zone = zoneFor(lat, lng);
        // Dark Sky stamps "currently" with the moment of the request, but this stub stamps it with
        // the start of the current UTC hour, so a call at 10:37 UTC gets 10:00.
        long now = time > 0 ? time : Instant.now().getEpochSecond() / 3600 * 3600;
        int offsetSec = zone.getRules().getOffset(Instant.ofEpochSecond(now)).getTotalSeconds();
        long hourStart = time > 0 ? Instant.ofEpochSecond(now).atZone(zone).toLocalDate().atStartOfDay(zone).toEpochSecond()
                : now - Math.floorMod(now + offsetSec, 3600);

        Map<String, Object> m = new LinkedHashMap<>();
        m.put("latitude", lat);
        m.put("longitude", lng);
        m.put("timezone", zone.getId());
        m.put("currently", conditions(lat, lng, zone, now, false));
        List<Object> hours = new ArrayList<>();
        for (int i = 0; i < (time > 0 ? 24 : 48); i++) {
            hours.add(conditions(lat, lng, zone, hourStart + i * 3600L, true));
        }
        m.put("hourly", data(hours));
        List<Object> days = new ArrayList<>();
        LocalDate first = Instant.ofEpochSecond(now).atZone(zone).toLocalDate();
        // A Dark Sky time-machine request, one that carries a time, returns a single daily entry
        // for that day; this stub returns eight days whether or not a time is given.
        for (int i = 0; i < 8; i++) {
            days.add(day(lat, lng, zone, first.plusDays(i)));
        }
        m.put("daily", data(days));
        m.put("offset", round(offsetSec / 3600.0, 2));
        return json(m);
    }

    private static Map<String, Object> data(List<Object> list) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("data", list);
        return m;
    }

    /** Raw values at one instant: [temp °F, cloud 0..1, precip in/h, wind mph, bearing, pressure, humidity, uv, sine of the sun's elevation] */
    static double[] sample(double lat, double lng, ZoneId zone, long t) {
        ZonedDateTime local = Instant.ofEpochSecond(t).atZone(zone);
        double hour = local.getHour() + local.getMinute() / 60.0;
        double dayOfYear = local.getDayOfYear();
        long seed = Math.round(lat * 100) * 73856093L ^ Math.round(lng * 100) * 19349663L;
        double hours = t / 3600.0;

        double season = Math.cos(2 * Math.PI * (dayOfYear - 200) / 365.0) * (lat >= 0 ? 1 : -1);
        double cloud = clamp(0.45 + 0.55 * noise(seed + 1, hours / 9.0) + 0.1 * (1 - Math.abs(lat) / 90), 0, 1);
        double diurnal = (5 + 4 * (1 - cloud)) * Math.cos(2 * Math.PI * (hour - 15) / 24.0);
        double temp = 81 - 0.6 * Math.abs(lat) + 0.45 * Math.abs(lat) * season + diurnal
                + 6 * noise(seed + 2, hours / 40.0);
        double rainChance = clamp((cloud - 0.7) / 0.3, 0, 1);
        double precip = rainChance > 0.3 ? 0.4 * Math.pow(rainChance, 2) * (0.5 + 0.5 * Math.abs(noise(seed + 3, hours / 3.0))) : 0;
        double wind = Math.abs(3 + 10 * noise(seed + 4, hours / 12.0) + 5 * noise(seed + 5, hours / 3.0));
        double bearing = Math.floorMod((long) (180 + 180 * noise(seed + 6, hours / 24.0)), 360);
        double pressure = 1013 + 12 * noise(seed + 7, hours / 48.0) - 8 * (cloud - 0.5);
        double humidity = clamp(0.4 + 0.45 * cloud + 0.1 * noise(seed + 8, hours / 6.0) + 0.1 * (1 - Math.abs(lat) / 90), 0.1, 0.99);

        double decl = Math.toRadians(23.44) * Math.sin(2 * Math.PI * (284 + dayOfYear) / 365.0);
        double solarHour = (t % 86400) / 3600.0 + lng / 15.0;
        double sinEl = Math.sin(Math.toRadians(lat)) * Math.sin(decl)
                + Math.cos(Math.toRadians(lat)) * Math.cos(decl) * Math.cos(Math.toRadians(15 * (solarHour - 12)));
        double uv = Math.max(0, 12 * sinEl * (1 - 0.6 * cloud));
        return new double[]{temp, cloud, precip, wind, bearing, pressure, humidity, uv, sinEl};
    }

    private static Map<String, Object> conditions(double lat, double lng, ZoneId zone, long t, boolean withOzone) {
        double[] values = sample(lat, lng, zone, t);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("time", t);
        // The summary is always one of the fixed phrases in look(), never the free text Dark Sky
        // writes.
        String[] look = look(values[0], values[1], values[2], values[3], values[6], values[8] > 0);
        m.put("summary", look[0]);
        m.put("icon", look[1]);
        putCommon(m, values, precipType(values[0], values[2]), values[7], values[2], rainProbability(values[1]));
        m.put("temperature", round(values[0], 2));
        m.put("apparentTemperature", round(apparent(values[0], values[3], values[6]), 2));
        if (withOzone) m.put("ozone", ozone(lat, t));
        return m;
    }

    private static Map<String, Object> day(double lat, double lng, ZoneId zone, LocalDate date) {
        long start = date.atStartOfDay(zone).toEpochSecond();
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE, appMax = -Double.MAX_VALUE, uv = 0, precipMax = 0;
        double[] sum = new double[9];
        for (int h = 0; h < 24; h++) {
            double[] values = sample(lat, lng, zone, start + h * 3600L);
            min = Math.min(min, values[0]);
            max = Math.max(max, values[0]);
            appMax = Math.max(appMax, apparent(values[0], values[3], values[6]));
            uv = Math.max(uv, values[7]);
            precipMax = Math.max(precipMax, values[2]);
            for (int i = 0; i < sum.length; i++) sum[i] += values[i] / 24.0;
        }
        double[] noon = sample(lat, lng, zone, start + 12 * 3600L);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("time", start);
        String[] look = look(sum[0], sum[1], precipMax, sum[3], sum[6], true);
        m.put("summary", look[0]);
        m.put("icon", look[1]);
        sum[4] = noon[4];
        putCommon(m, sum, precipType(sum[0], precipMax), uv, sum[2], rainProbability(Math.max(sum[1], noon[1])));
        m.put("ozone", ozone(lat, start));
        m.put("temperatureMin", round(min, 2));
        m.put("temperatureMax", round(max, 2));
        m.put("apparentTemperatureMax", round(appMax, 2));
        long[] sun = sunriseSunset(lat, lng, zone, date);
        m.put("sunriseTime", sun[0]);
        m.put("sunsetTime", sun[1]);
        m.put("moonPhase", moonPhase(start + 12 * 3600L));
        return m;
    }

    private static void putCommon(Map<String, Object> m, double[] values, String precipType, double uv, double precip,
                                  double probability) {
        double tempC = (values[0] - 32) / 1.8;
        double gamma = Math.log(values[6]) + 17.62 * tempC / (243.12 + tempC);
        double dewC = 243.12 * gamma / (17.62 - gamma);
        m.put("dewPoint", round(dewC * 1.8 + 32, 2));
        m.put("humidity", round(values[6], 2));
        m.put("pressure", round(values[5], 1));
        m.put("windSpeed", round(values[3], 2));
        m.put("windBearing", (int) values[4]);
        m.put("cloudCover", round(values[1], 2));
        m.put("uvIndex", (int) Math.round(uv));
        m.put("precipIntensity", round(precip, 4));
        m.put("precipProbability", round(probability, 2));
        if (precipType != null) m.put("precipType", precipType);
    }

    private static double rainProbability(double cloud) {
        return clamp((cloud - 0.5) * 2, 0, 1);
    }

    private static String precipType(double temp, double precip) {
        if (precip <= 0) return null;
        return temp <= 32 ? "snow" : temp <= 36 ? "sleet" : "rain";
    }

    /** summary and icon, in the words WeatherUtils maps */
    static String[] look(double temp, double cloud, double precip, double wind, double humidity, boolean day) {
        String part = day ? "-day" : "-night";
        if (precip > 0) {
            if (temp <= 32) return new String[]{precip < 0.05 ? "Light Snow" : "Snow", "snow"};
            if (temp <= 36) return new String[]{"Sleet", "rain"};
            if (precip >= 0.3) return new String[]{"Heavy Rain", "rain"};
            if (precip >= 0.1) return new String[]{wind >= 15 ? "Rain and Breezy" : "Rain", "rain"};
            return new String[]{precip >= 0.02 ? "Light Rain" : "Drizzle", "rain"};
        }
        if (humidity >= 0.95 && wind < 4) return new String[]{"Foggy", "fog"};
        String summary;
        String icon;
        if (cloud < 0.2) {
            summary = humidity >= 0.8 && temp >= 75 ? "Humid" : "Clear";
            icon = "clear" + part;
        } else if (cloud < 0.5) {
            summary = humidity >= 0.8 && temp >= 75 ? "Humid and Partly Cloudy" : "Partly Cloudy";
            icon = "partly-cloudy" + part;
        } else if (cloud < 0.8) {
            summary = "Mostly Cloudy";
            icon = "partly-cloudy" + part;
        } else {
            summary = "Overcast";
            icon = "cloudy";
        }
        return new String[]{summary, wind >= 20 ? "wind" : icon};
    }

    /** wind chill below 50 °F, heat index from 80 °F, else the temperature */
    private static double apparent(double t, double wind, double humidity) {
        if (t <= 50 && wind >= 3) {
            double v = Math.pow(wind, 0.16);
            return 35.74 + 0.6215 * t - 35.75 * v + 0.4275 * t * v;
        }
        if (t >= 80) {
            double r = humidity * 100;
            return -42.379 + 2.04901523 * t + 10.14333127 * r - 0.22475541 * t * r - 0.00683783 * t * t
                    - 0.05481717 * r * r + 0.00122874 * t * t * r + 0.00085282 * t * r * r - 0.00000199 * t * t * r * r;
        }
        return t;
    }

    private static double ozone(double lat, long t) {
        double season = Math.cos(2 * Math.PI * (Instant.ofEpochSecond(t).atZone(ZoneId.of("UTC")).getDayOfYear() - 80) / 365.0);
        return round(300 + Math.abs(lat) * 0.6 + 25 * season * (lat >= 0 ? 1 : -1), 1);
    }

    /** seconds of sunrise and sunset; where the sun does not set or rise, local midnight and the next one */
    static long[] sunriseSunset(double lat, double lng, ZoneId zone, LocalDate date) {
        double decl = Math.toRadians(23.44) * Math.sin(2 * Math.PI * (284 + date.getDayOfYear()) / 365.0);
        double cosH = -Math.tan(Math.toRadians(lat)) * Math.tan(decl);
        long utcMidnight = date.atStartOfDay(ZoneId.of("UTC")).toEpochSecond();
        long localMidnight = date.atStartOfDay(zone).toEpochSecond();
        if (cosH >= 1) return new long[]{localMidnight + 12 * 3600, localMidnight + 12 * 3600};
        if (cosH <= -1) return new long[]{localMidnight, localMidnight + 24 * 3600 - 1};
        double h = Math.toDegrees(Math.acos(cosH)) / 15.0;
        double noonUtc = 12 - lng / 15.0;
        // the local date's solar noon can fall on the UTC day before or after
        long shift = Math.round((localMidnight + 12 * 3600 - (utcMidnight + noonUtc * 3600)) / 86400.0) * 86400;
        return new long[]{utcMidnight + shift + Math.round((noonUtc - h) * 3600),
                utcMidnight + shift + Math.round((noonUtc + h) * 3600)};
    }

    /** fraction of the lunation, 0 new moon, 0.5 full moon */
    static double moonPhase(long t) {
        double synodic = 29.530588853 * 86400;
        return round(((t - 947182440L) % synodic + synodic) % synodic / synodic, 2);
    }

    /** smooth deterministic noise in [-1, 1] */
    private static double noise(long seed, double x) {
        long i = (long) Math.floor(x);
        double f = x - i;
        double s = f * f * (3 - 2 * f);
        return hash(seed, i) * (1 - s) + hash(seed, i + 1) * s;
    }

    private static double hash(long seed, long i) {
        long z = seed * 0x9E3779B97F4A7C15L + i * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        z = z ^ (z >>> 31);
        return (z >>> 11) / (double) (1L << 53) * 2 - 1;
    }

    private static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    private static double round(double v, int places) {
        return BigDecimal.valueOf(v).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    // ---------------------------------------------------------------- JSON

    static String json(Object value) {
        StringBuilder out = new StringBuilder();
        write(out, value);
        return out.toString();
    }

    private static void write(StringBuilder out, Object value) {
        if (value == null) {
            out.append("null");
        } else if (value instanceof Map) {
            out.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!first) out.append(',');
                first = false;
                write(out, String.valueOf(e.getKey()));
                out.append(':');
                write(out, e.getValue());
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            boolean first = true;
            for (Object item : (List<?>) value) {
                if (!first) out.append(',');
                first = false;
                write(out, item);
            }
            out.append(']');
        } else if (value instanceof Double) {
            out.append(BigDecimal.valueOf((Double) value).stripTrailingZeros().toPlainString());
        } else if (value instanceof Number || value instanceof Boolean) {
            out.append(value);
        } else {
            out.append('"');
            for (char c : value.toString().toCharArray()) {
                if (c == '"' || c == '\\') out.append('\\').append(c);
                else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
                else out.append(c);
            }
            out.append('"');
        }
    }
}
