// Stand-in for the weather service (not the real one): a small local server that finds cities in cities.tsv
// and computes weather from a city's latitude, the season and the hour. Run from the project root:
// java stubs/weather-server/WeatherServer.java [port]   (tests call WeatherServer.start(port)).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SplittableRandom;
import java.util.function.Function;

/**
 * Serves three JSON paths on the loopback address from a city list it loads at start from a
 * tab-separated file: a city search, a city's local name, and a weather report. None of the
 * weather is observed. Weather kinds, wind and temperatures are fixed draws from SplittableRandom
 * seeded by city code and date. Sun times and UV come from solar-position formulas. So the same
 * city, date and time always give the same report. A Fail in a handler sets the HTTP status of the
 * JSON error body, and any other runtime exception gives 400.
 */
public class WeatherServer {
    record City(long code, String nameEn, String nameZh, String provinceEn, String provinceZh, String countryEn,
                String countryZh, String language, double lat, double lon, ZoneId zone) {
    }

    record Json(String text) {
    }

    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    // Weather kinds are the app's icon codes 0..8; WEATHER_ID picks ids the app maps to backgrounds
    // 1 or 6 (clear, partly cloudy), 2 or 6 (cloudy, overcast), 5 (fog), 3 or 5 (rain, thunder), 4 (snow).
    static final String[] WEATHER_EN = {"Clear", "Partly cloudy", "Cloudy", "Overcast", "Fog", "Light rain",
            "Heavy rain", "Thunderstorm", "Snow"};
    static final String[] WEATHER_ZH = {"晴", "少云", "多云", "阴", "雾", "小雨", "大雨", "雷阵雨", "雪"};
    static final int[] WEATHER_ID = {1, 8, 24, 26, 36, 15, 18, 20, 29};
    static final int[] POP = {0, 10, 20, 30, 10, 70, 90, 80, 75};
    static final int[] HUMIDITY = {40, 50, 60, 70, 95, 85, 92, 88, 85};
    static final int[] VISIBILITY = {25000, 20000, 15000, 10000, 600, 6000, 2000, 4000, 1000};
    static final double[] HALF_RANGE = {6, 5, 4, 3, 3, 2.5, 2, 4, 2};
    static final double[] UV_PASS = {1, .8, .6, .35, .3, .3, .2, .25, .3};
    static final String[] WIND_EN = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
    static final String[] WIND_ZH = {"北风", "东北风", "东风", "东南风", "南风", "西南风", "西风", "西北风"};
    static final String[] MOON_EN = {"New moon", "Waxing crescent", "First quarter", "Waxing gibbous", "Full moon",
            "Waning gibbous", "Last quarter", "Waning crescent"};
    static final String[] MOON_ZH = {"新月", "蛾眉月", "上弦月", "盈凸月", "满月", "亏凸月", "下弦月", "残月"};
    static final double SYNODIC_DAYS = 29.530588853;
    static final long NEW_MOON_MILLIS = 947182440000L; // 2000-01-06 18:14 UTC
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8457;
        start(port);
        System.out.println("Weather stand-in listening on http://127.0.0.1:" + port);
    }

    public static HttpServer start(int port) throws IOException {
        List<City> cities = load(Path.of("stubs/weather-server/cities.tsv"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        route(server, "/city/search", q -> search(cities, q));
        route(server, "/city/name", q -> {
            City city = find(cities, q);
            boolean zh = "zh".equals(q.get("language"));
            return obj("cityname_local", zh ? city.nameZh : city.nameEn);
        });
        route(server, "/weather", q -> weather(find(cities, q), q));
        server.start();
        return server;
    }

    static List<City> load(Path file) throws IOException {
        List<City> cities = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t");
            cities.add(new City(Long.parseLong(f[0]), f[1], f[2], f[3], f[4], f[5], f[6], f[7],
                    Double.parseDouble(f[8]), Double.parseDouble(f[9]), ZoneId.of(f[10])));
        }
        return cities;
    }

    /** Answers {"status":0,"data":...}, or the Fail's status with {"status":..,"message":..}. */
    static void route(HttpServer server, String path, Function<Map<String, String>, Json> answer) {
        server.createContext(path, exchange -> {
            int status = 200;
            String body;
            try {
                if (!exchange.getRequestURI().getPath().equals(path)) {
                    throw new Fail(404, "no such path");
                }
                body = obj("status", 0, "data", answer.apply(query(exchange))).text;
            } catch (Fail e) {
                status = e.status;
                body = obj("status", status, "message", e.getMessage()).text;
            } catch (RuntimeException e) {
                status = 400;
                body = obj("status", status, "message", String.valueOf(e)).text;
            }
            send(exchange, status, body);
        });
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> q = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String required(Map<String, String> q, String key) {
        String value = q.get(key);
        if (value == null || value.isBlank()) {
            throw new Fail(400, "missing " + key);
        }
        return value;
    }

    static City find(List<City> cities, Map<String, String> q) {
        long code = Long.parseLong(required(q, "code"));
        return cities.stream().filter(c -> c.code == code).findFirst()
                .orElseThrow(() -> new Fail(404, "no city " + code));
    }

    /**
     * type 1: cities whose English or Chinese name contains name; type 3: cities named name (a trailing 市 or 省
     * ignored) in province, when given, and of the located language, when given. Names are in Chinese for
     * language zh, else in English; without a language, in Chinese when name holds Han characters.
     */
    static Json search(List<City> cities, Map<String, String> q) {
        String type = required(q, "type");
        String name = required(q, "name").trim();
        String province = q.getOrDefault("province", "");
        String language = q.get("language");
        List<Json> found = new ArrayList<>();
        boolean zh = language != null ? language.equals("zh")
                : name.codePoints().anyMatch(cp -> Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN);
        for (City c : cities) {
            boolean match;
            if (type.equals("1")) {
                match = c.nameEn.toLowerCase().contains(name.toLowerCase()) || c.nameZh.contains(name);
            } else if (type.equals("3")) {
                match = (plain(name).equals(plain(c.nameEn)) || plain(name).equals(plain(c.nameZh)))
                        && (province.isBlank() || plain(province).equals(plain(c.provinceEn))
                        || plain(province).equals(plain(c.provinceZh)))
                        && (language == null || language.equals(c.language));
            } else {
                throw new Fail(400, "unknown type " + type);
            }
            if (match) {
                found.add(obj("code", c.code, "cityname_local", zh ? c.nameZh : c.nameEn,
                        "province", zh ? c.provinceZh : c.provinceEn, "country", zh ? c.countryZh : c.countryEn));
            }
        }
        return obj("weatherLanguage", zh ? "zh" : "en", "cities", arr(found));
    }

    static String plain(String name) {
        return name.trim().toLowerCase().replaceAll("[市省]$", "");
    }

    static Json weather(City c, Map<String, String> q) {
        boolean zh = "zh".equals(q.get("language"));
        String[] weatherText = zh ? WEATHER_ZH : WEATHER_EN;
        // A time parameter, in epoch milliseconds, stands in for the clock, so the report for any
        // instant can be repeated exactly. Without it the stub uses the current time.
        long time = q.containsKey("time") ? Long.parseLong(q.get("time")) : System.currentTimeMillis();
        LocalDateTime now = LocalDateTime.ofInstant(Instant.ofEpochMilli(time), c.zone).truncatedTo(ChronoUnit.SECONDS);
        LocalDate today = now.toLocalDate();

        int kind = kindAt(c, now);
        double temp = temperature(c, now);
        // The seed mixes only city code and epoch day, so wind speed and wind direction stay fixed
        // for a whole local date and change only when the date does, unlike live readings.
        SplittableRandom random = new SplittableRandom(c.code * 31 + today.toEpochDay());
        double wind = 1 + random.nextInt(5) + (kind >= 5 && kind <= 7 ? 3 : 0);
        int humidity = Math.min(100, HUMIDITY[kind] + (isDay(c, now) ? 0 : 10));
        // Apparent temperature (Steadman), from water vapour pressure in hPa and wind in m/s.
        double vapour = humidity / 100.0 * 6.105 * Math.exp(17.27 * temp / (237.7 + temp));
        Json current = obj("temp", round(temp), "icon", kind, "weather", weatherText[kind], "weather_id", WEATHER_ID[kind],
                "real_feel", round(temp + 0.33 * vapour - 0.7 * wind - 4),
                "wind_dir", (zh ? WIND_ZH : WIND_EN)[random.nextInt(8)],
                "wind_level", round(Math.pow(wind / 0.836, 2.0 / 3)),
                "uvi", round(12 * Math.pow(Math.max(0, sinElevation(c, now)), 1.5) * UV_PASS[kind]),
                "wspd", round(wind), "humidity", humidity, "mslp", 1020 - POP[kind] / 5, "vis", VISIBILITY[kind],
                "obs_time", now.format(TIME));

        List<Json> daily = new ArrayList<>();
        for (int i = -1; i < 15; i++) {
            LocalDate date = today.plusDays(i);
            int day = kind(c, date, false), night = kind(c, date, true);
            double[] range = range(c, date);
            LocalDateTime[] sun = sun(c, date);
            double moonAge = moonAge(c, date);
            // The moon rises about 50 minutes later each day: with the sun at new moon, at sunset at full moon.
            LocalDateTime moonRise = sun[0].plusMinutes(Math.round(moonAge * 50.47));
            daily.add(obj("predict_date", date.format(DATE), "icon_day", day, "icon_night", night,
                    "temp_high", round(range[1]), "temp_low", round(range[0]),
                    "weather_day", weatherText[day], "weather_night", weatherText[night],
                    "pop", Math.max(POP[day], POP[night]),
                    "moon_phase", (zh ? MOON_ZH : MOON_EN)[(int) Math.floor(moonAge / SYNODIC_DAYS * 8 + 0.5) % 8],
                    "sun_rise", sun[0].format(TIME), "sun_down", sun[1].format(TIME),
                    "moon_rise", moonRise.format(TIME), "moon_down", moonRise.plusMinutes(745).format(TIME)));
        }

        List<Json> hourly = new ArrayList<>();
        LocalDateTime hour = now.truncatedTo(ChronoUnit.HOURS);
        for (int i = 0; i < 24; i++, hour = hour.plusHours(1)) {
            hourly.add(obj("predict_time", hour.format(TIME), "icon", kindAt(c, hour),
                    "temp", round(temperature(c, hour)), "day", isDay(c, hour) ? 1 : 0));
        }
        return obj("current", current, "daily", arr(daily), "hourly", arr(hourly));
    }

    /** The day's or the night's weather of a date, drawn from the city and date; rain turns to snow below 1°. */
    static int kind(City c, LocalDate date, boolean night) {
        // Seeding from city code, epoch day and the day or night flag makes each half-day's kind a
        // fixed draw. At night, a second draw below 0.6 reuses the day's kind, so about 60% of
        // nights repeat their day. For example, x = 0.72 gives kind 3 (overcast). x = 0.97 gives a
        // thunderstorm, which becomes heavy rain when the date's mean is under 12 and snow when it
        // is under 1.
        SplittableRandom random = new SplittableRandom(c.code * 1_000_003L + date.toEpochDay() * 2 + (night ? 1 : 0));
        double x = random.nextDouble();
        if (night && random.nextDouble() < 0.6) {
            return kind(c, date, false);
        }
        int kind = x < .3 ? 0 : x < .5 ? 1 : x < .65 ? 2 : x < .75 ? 3 : x < .8 ? 4 : x < .9 ? 5 : x < .95 ? 6 : 7;
        double mean = mean(c, date);
        if (kind == 7 && mean < 12) {
            kind = 6;
        }
        return kind >= 5 && mean < 1 ? 8 : kind;
    }

    /** Hours before sunrise belong to the previous date's night. */
    static int kindAt(City c, LocalDateTime time) {
        LocalDateTime[] sun = sun(c, time.toLocalDate());
        if (time.isBefore(sun[0])) {
            return kind(c, time.toLocalDate().minusDays(1), true);
        }
        return kind(c, time.toLocalDate(), !time.isBefore(sun[1]));
    }

    /** Daily mean: warmer towards the equator, with a seasonal swing growing with latitude. */
    static double mean(City c, LocalDate date) {
        double season = Math.cos(2 * Math.PI * (date.getDayOfYear() - 200) / 365.25) * Math.signum(c.lat);
        // The Gaussian noise is seeded by city and date, so a date's mean shifts by a fixed amount
        // with a standard deviation of 2 degrees rather than following any real record.
        double noise = new SplittableRandom(c.code * 7919 + date.toEpochDay()).nextGaussian() * 2;
        return 27 - 0.35 * Math.abs(c.lat) + 0.3 * Math.abs(c.lat) * season + noise;
    }

    /** {low, high} of a date; clear skies widen the range, clouds and rain narrow it. */
    static double[] range(City c, LocalDate date) {
        double mean = mean(c, date);
        return new double[]{mean - HALF_RANGE[kind(c, date, true)], mean + HALF_RANGE[kind(c, date, false)]};
    }

    /** Lowest at 3:00, highest at 15:00. */
    static double temperature(City c, LocalDateTime time) {
        double[] range = range(c, time.toLocalDate());
        double hour = time.getHour() + time.getMinute() / 60.0;
        return range[0] + (range[1] - range[0]) * (1 + Math.cos(2 * Math.PI * (hour - 15) / 24)) / 2;
    }

    static boolean isDay(City c, LocalDateTime time) {
        LocalDateTime[] sun = sun(c, time.toLocalDate());
        return !time.isBefore(sun[0]) && time.isBefore(sun[1]);
    }

    /** Sunrise and sunset in the city's local time (NOAA's approximation). */
    static LocalDateTime[] sun(City c, LocalDate date) {
        double g = 2 * Math.PI / 365 * (date.getDayOfYear() - 1);
        double lat = Math.toRadians(c.lat), decl = declination(g);
        double cosH = (Math.cos(Math.toRadians(90.833)) - Math.sin(lat) * Math.sin(decl)) / (Math.cos(lat) * Math.cos(decl));
        double h = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosH))));
        LocalDateTime[] times = new LocalDateTime[2];
        for (int i = 0; i < 2; i++) {
            double utcMinutes = 720 - 4 * (c.lon + (i == 0 ? h : -h)) - equationOfTime(g);
            times[i] = LocalDateTime.ofInstant(date.atStartOfDay(ZoneOffset.UTC).toInstant()
                    .plusSeconds(Math.round(utcMinutes * 60)), c.zone);
        }
        return times;
    }

    static double sinElevation(City c, LocalDateTime time) {
        LocalDateTime utc = LocalDateTime.ofInstant(time.atZone(c.zone).toInstant(), ZoneOffset.UTC);
        double minutes = utc.getHour() * 60 + utc.getMinute();
        double g = 2 * Math.PI / 365 * (utc.getDayOfYear() - 1 + (minutes / 60 - 12) / 24);
        double hourAngle = Math.toRadians((minutes + equationOfTime(g) + 4 * c.lon) / 4 - 180);
        double lat = Math.toRadians(c.lat), decl = declination(g);
        return Math.sin(lat) * Math.sin(decl) + Math.cos(lat) * Math.cos(decl) * Math.cos(hourAngle);
    }

    static double equationOfTime(double g) {
        return 229.18 * (0.000075 + 0.001868 * Math.cos(g) - 0.032077 * Math.sin(g)
                - 0.014615 * Math.cos(2 * g) - 0.040849 * Math.sin(2 * g));
    }

    static double declination(double g) {
        return 0.006918 - 0.399912 * Math.cos(g) + 0.070257 * Math.sin(g) - 0.006758 * Math.cos(2 * g)
                + 0.000907 * Math.sin(2 * g) - 0.002697 * Math.cos(3 * g) + 0.00148 * Math.sin(3 * g);
    }

    /** Days since the last new moon at local noon of the date. */
    static double moonAge(City c, LocalDate date) {
        double days = (date.atTime(12, 0).atZone(c.zone).toInstant().toEpochMilli() - NEW_MOON_MILLIS) / 86400000.0;
        return (days % SYNODIC_DAYS + SYNODIC_DAYS) % SYNODIC_DAYS;
    }

    static int round(double value) {
        return (int) Math.round(value);
    }

    /** A JSON object from key, value pairs; values are Json, String or numbers. */
    static Json obj(Object... pairs) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            b.append(i > 0 ? "," : "").append(string((String) pairs[i])).append(':');
            Object v = pairs[i + 1];
            b.append(v instanceof Json json ? json.text : v instanceof String s ? string(s) : String.valueOf(v));
        }
        return new Json(b.append('}').toString());
    }

    static Json arr(List<Json> items) {
        return new Json("[" + String.join(",", items.stream().map(Json::text).toList()) + "]");
    }

    static String string(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                b.append('\\').append(ch);
            } else if (ch < 0x20) {
                b.append(String.format("\\u%04x", (int) ch));
            } else {
                b.append(ch);
            }
        }
        return b.append('"').toString();
    }
}
