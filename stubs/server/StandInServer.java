/*
 * Stands in for the app's servers (forecast, AQHI, contour images, bookmark registrations and
 * pages, on *.example:5075) and for the geocoding API (maps.googleapis.com over https), on this
 * machine: http on 127.0.0.1:5075 and https on 127.0.0.1:443 with the certificate in
 * stubs/server.p12. stubs/hosts points the app's host names here.
 *
 * Every answer is computed from the request. A model gives the hourly concentrations of NO2, O3,
 * PM2.5, PM10 and SO2 at a point (busier near the urban centres, NO2 peaking at rush hours, O3 in
 * the afternoon, all swayed by a slow weather cycle); each pollutant's added health risk follows
 * from its concentration, their sum is the health risk ER (%) and the AQHI is ER's band (1..11,
 * 11 shown by the app as 10+). Bookmark registrations are kept in memory per device. The
 * pollutant animations are placeholder clips from stubs/server/animations/, one solid colour each.
 *
 * Run from the project root: java stubs/server/StandInServer.java
 * It prints "ready" once both ports listen.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    /** Lowest ER (%) of AQHI 2..11. */
    static final double[] BANDS = {1.89, 3.77, 5.65, 7.53, 9.42, 11.30, 12.92, 15.08, 17.23, 19.38};

    /** Added risk per µg/m³ of NO2, O3, PM2.5, the coarse part of PM10, SO2. */
    static final double[] BETA = {0.0004462559, 0.0005116328, 0.0002180567, 0.0002821751, 0.0001393235};

    /** The whole area of the contour images: south, west, north, east. */
    static final double[] AREA = {22.14010238647461, 113.82381439208984, 22.575035095214844, 114.4244384765625};

    static final String[] STREETS = {"Harbour", "Garden", "Hill", "Temple", "Market", "Station", "Ferry", "Orchard",
            "Lantern", "Bamboo", "Pier", "Reservoir", "Banyan", "Tram", "Kiln", "Lighthouse"};
    static final String[] KINDS = {"Road", "Street", "Lane", "Avenue", "Path"};

    /** Registrations by device id, then by "latitude,longitude": threshold and name. */
    static final Map<String, Map<String, String>> registrations = new HashMap<>();

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/server.p12")) {
            keyStore.load(in, "standin".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "standin".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 5075), 0);
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", StandInServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.out.println("ready");
    }

    /** One hour at one point. */
    static final class Air {
        final double no2, o3, so2;
        final int pm25, pm10;
        /** Added risk (%) of NO2, O3, PM2.5, PM2.5-10, SO2. */
        final double[] risk = new double[5];
        final double er;
        final int aqhi;

        /** @param hour hours since 1970-01-01 00:00 UTC */
        Air(double lat, double lon, long hour) {
            int hourOfDay = (int) Math.floorMod(hour + 8, 24L);
            double urban = bump(lat, lon, 22.318, 114.170, 0.035) + 0.8 * bump(lat, lon, 22.282, 114.158, 0.02)
                    + 0.8 * bump(lat, lon, 22.365, 114.118, 0.03) + 0.6 * bump(lat, lon, 22.382, 114.190, 0.03);
            double rush = Math.exp(-Math.pow(hourOfDay - 8.5, 2) / 5) + Math.exp(-Math.pow(hourOfDay - 18.5, 2) / 5);
            double sun = Math.exp(-Math.pow(hourOfDay - 14.5, 2) / 14);
            double weather = 1 + 0.55 * Math.sin(2 * Math.PI * hour / 127 + 3 * lat) + 0.25 * Math.sin(2 * Math.PI * hour / 41 + 5 * lon);
            double sunny = 1 + 0.5 * Math.sin(2 * Math.PI * hour / 97 + 2 * lon);
            no2 = round((18 + 110 * urban) * weather * (0.75 + 0.45 * rush), 1);
            o3 = round((35 + 45 / (1 + urban)) * sunny * (0.45 + 1.2 * sun), 1);
            pm25 = (int) Math.round((14 + 22 * urban) * weather * (0.9 + 0.15 * rush));
            pm10 = (int) Math.round(pm25 * (1.3 + 0.2 * Math.sin(2 * Math.PI * hour / 53 + 7 * lat)) + 4);
            so2 = round(0.2 + 0.6 * weather + 12 * weather
                    * (bump(lat, lon, 22.345, 114.120, 0.02) + 0.5 * bump(lat, lon, 22.222, 114.108, 0.03)), 1);
            double[] amount = {no2, o3, pm25, pm10 - pm25, so2};
            double sum = 0;
            for (int i = 0; i < 5; i++) {
                risk[i] = round((Math.exp(BETA[i] * amount[i]) - 1) * 100, 2);
                sum += risk[i];
            }
            er = round(sum, 2);
            int band = 1;
            while (band <= BANDS.length && er >= BANDS[band - 1]) {
                band++;
            }
            aqhi = band;
        }
    }

    static double bump(double lat, double lon, double centreLat, double centreLon, double width) {
        return Math.exp(-(Math.pow(lat - centreLat, 2) + Math.pow(lon - centreLon, 2)) / (2 * width * width));
    }

    static double round(double value, int digits) {
        double scale = Math.pow(10, digits);
        return Math.round(value * scale) / scale;
    }

    static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body;
        try {
            body = answer(exchange, exchange.getRequestURI().getPath());
        } catch (NotFound e) {
            status = 404;
            body = reply(exchange, "text/plain", "not found");
        } catch (RuntimeException e) {
            status = 400;
            body = reply(exchange, "text/plain", "bad request: " + e);
        }
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** An unknown path. */
    static class NotFound extends Exception {
    }

    static byte[] answer(HttpExchange exchange, String raw) throws IOException, NotFound {
        String[] path = raw.split("/");
        String name = path.length > 1 ? path[1] : "";
        if (path.length == 5 && name.equals("forecastInformation")) {
            return reply(exchange, "application/json", forecast(Double.parseDouble(path[2]), Double.parseDouble(path[3]), hour(path[4])));
        }
        if (path.length == 5 && name.equals("AQHI")) {
            Air air = new Air(Double.parseDouble(path[2]), Double.parseDouble(path[3]), hour(path[4]));
            return reply(exchange, "application/json", "{\"BN\":" + air.aqhi + "}");
        }
        if (path.length == 5 && name.equals("InformationForSelectedLocation")) {
            Air air = new Air(Double.parseDouble(path[2]), Double.parseDouble(path[3]), hour(path[4]));
            return reply(exchange, "application/json", information(air));
        }
        if (path.length == 5 && name.equals("AQContourV2")) {
            byte[] image = image(path[2], hour(path[3]), path[4]);
            exchange.getResponseHeaders().set("Content-Type", path[4].endsWith(".jpg") ? "image/jpeg" : "image/png");
            return image;
        }
        if (path.length == 2 && name.equals("BookmarkAQHIListForecastJson")) {
            Map<String, String> form = form(exchange);
            return reply(exchange, "application/json",
                    bookmarkForecast(numbers(form.get("lats")), numbers(form.get("lons")), hour(form.get("time"))));
        }
        if (path.length == 2 && name.matches("(add|update|delete)Bookmark")) {
            return reply(exchange, "application/json", register(name, form(exchange)));
        }
        if (path.length == 3 && name.equals("registrations")) {
            return reply(exchange, "text/plain", registered(path[2]));
        }
        if (path.length == 3 && name.equals("AQHIAnimations")) {
            Path clip = Path.of("stubs/server/animations", path[2] + ".mp4");
            if (!Files.isRegularFile(clip)) {
                throw new NotFound();
            }
            exchange.getResponseHeaders().set("Content-Type", "video/mp4");
            return Files.readAllBytes(clip);
        }
        if (raw.equals("/maps/api/geocode/json")) {
            return reply(exchange, "application/json", geocode(exchange.getRequestURI().getQuery()));
        }
        if (path.length == 3 && name.equals("index.php")) {
            String title = path[2].substring(0, 1).toUpperCase() + path[2].substring(1).replace('-', ' ');
            return reply(exchange, "text/html", "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>"
                    + "<p>Hong Kong's air quality: the AQHI, its five pollutants and their 48-hour forecast.</p></body></html>");
        }
        throw new NotFound();
    }

    static byte[] reply(HttpExchange exchange, String type, String text) {
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** The ten digits yyyyMMddHH (GMT+8) as hours since 1970-01-01 00:00 UTC. */
    static long hour(String time) {
        if (!time.matches("\\d{10}")) {
            throw new IllegalArgumentException("time " + time);
        }
        LocalDateTime local = LocalDateTime.of(Integer.parseInt(time.substring(0, 4)), Integer.parseInt(time.substring(4, 6)),
                Integer.parseInt(time.substring(6, 8)), Integer.parseInt(time.substring(8, 10)), 0);
        return local.toEpochSecond(ZoneOffset.ofHours(8)) / 3600;
    }

    static String forecast(double lat, double lon, long hour) {
        Air[] hours = new Air[48];
        for (int i = 0; i < hours.length; i++) {
            hours[i] = new Air(lat, lon, hour + i);
        }
        return "{\"BN\":" + list(hours, a -> a.aqhi) + ",\"ER\":" + list(hours, a -> a.er)
                + ",\"NO2\":" + list(hours, a -> a.no2) + ",\"O3\":" + list(hours, a -> a.o3)
                + ",\"PM25\":" + list(hours, a -> a.pm25) + ",\"PM10\":" + list(hours, a -> a.pm10)
                + ",\"SO2\":" + list(hours, a -> a.so2)
                + ",\"contribution\":{\"AQHINO2\":" + list(hours, a -> a.risk[0]) + ",\"AQHIO3\":" + list(hours, a -> a.risk[1])
                + ",\"AQHIPM25\":" + list(hours, a -> a.risk[2]) + ",\"AQHIPM10\":" + list(hours, a -> a.risk[3])
                + ",\"AQHISO2\":" + list(hours, a -> a.risk[4]) + "}}";
    }

    static String list(Air[] hours, Function<Air, Object> value) {
        return Arrays.stream(hours).map(a -> String.valueOf(value.apply(a))).collect(Collectors.joining(",", "[", "]"));
    }

    /** The hour's values, with each pollutant's share (%) of ER under "percentage". */
    static String information(Air air) {
        String[] names = {"NO2", "O3", "PM25", "PM10", "SO2"};
        StringBuilder share = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            share.append(i == 0 ? "" : ",").append('"').append(names[i]).append("\":").append(round(air.risk[i] / air.er * 100, 2));
        }
        return "{\"BN\":" + air.aqhi + ",\"ER\":" + air.er + ",\"NO2\":" + air.no2 + ",\"O3\":" + air.o3
                + ",\"PM10\":" + air.pm10 + ",\"PM25\":" + air.pm25 + ",\"SO2\":" + air.so2 + ",\"percentage\":{" + share + "}}";
    }

    /** One row of 48 hourly AQHI values per bookmark, in the order given. */
    static String bookmarkForecast(double[] lats, double[] lons, long hour) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < Math.min(lats.length, lons.length); i++) {
            Air[] hours = new Air[48];
            for (int j = 0; j < hours.length; j++) {
                hours[j] = new Air(lats[i], lons[i], hour + j);
            }
            rows.append(i == 0 ? "" : ",").append(list(hours, a -> a.aqhi));
        }
        return "{\"AQHI\":[" + rows + "]}";
    }

    /**
     * Adds, updates or deletes this device's registration of a point. An add registers only a point
     * the device has not registered ("exists" otherwise, changing nothing); an update changes only
     * a point it has registered ("absent" otherwise, registering nothing); a delete answers
     * "deleted" with the registration it removed (threshold and name), "absent" when there was none.
     */
    static String register(String action, Map<String, String> form) {
        String device = Objects.requireNonNull(form.get("device_id"), "device_id");
        String point = Double.parseDouble(form.get("cur_lat")) + "," + Double.parseDouble(form.get("cur_lon"));
        synchronized (registrations) {
            Map<String, String> points = registrations.computeIfAbsent(device, d -> new HashMap<>());
            boolean held = points.containsKey(point);
            String status;
            String removed = null;
            if (action.equals("deleteBookmark")) {
                removed = points.remove(point);
                status = removed != null ? "deleted" : "absent";
            } else if (action.equals("addBookmark") == held) {
                status = held ? "exists" : "absent";
            } else {
                Integer threshold = Integer.valueOf(form.get("threshold"));
                status = points.put(point, threshold + " " + form.get("name")) != null ? "updated" : "added";
            }
            System.out.println(action + " " + device + " " + point + ": " + status + ", " + points.size() + " registered");
            return "{\"status\":\"" + status + "\",\"registrations\":" + points.size() + (removed == null ? ""
                    : ",\"removed\":\"" + removed.replace("\\", "\\\\").replace("\"", "\\\"") + "\"") + "}";
        }
    }

    /** The device's registrations, one a line: "latitude,longitude threshold name". */
    static String registered(String device) {
        synchronized (registrations) {
            return registrations.getOrDefault(device, Map.of()).entrySet().stream()
                    .map(e -> e.getKey() + " " + e.getValue() + "\n").collect(Collectors.joining());
        }
    }

    /**
     * A reverse lookup (latlng=) gives one street address on the street of the point's cell of
     * about 250 m. A forward lookup (address=, kept to components=country:HK when given) gives the
     * streets whose names contain the text, each once, at the centre of the cell of that name
     * nearest the middle of the area: nearest first, at most five.
     */
    static String geocode(String query) {
        Map<String, String> parameters = new HashMap<>();
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            parameters.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        if (parameters.containsKey("latlng")) {
            String[] point = parameters.get("latlng").split(",");
            double lat = Double.parseDouble(point[0]);
            double lon = Double.parseDouble(point[1]);
            long row = (long) Math.floor(lat * 400);
            long column = (long) Math.floor(lon * 400);
            return "{\"results\":[" + place(lat, lon, street(row, column), 1 + Math.floorMod(row * 13 + column * 29, 180L))
                    + "],\"status\":\"OK\"}";
        }
        String text = parameters.get("address").trim().toLowerCase();
        Map<String, long[]> nearest = new HashMap<>();
        if (!text.isEmpty() && parameters.getOrDefault("components", "country:HK").equalsIgnoreCase("country:HK")) {
            for (long row = (long) Math.ceil(AREA[0] * 400); row < Math.floor(AREA[2] * 400); row++) {
                for (long column = (long) Math.ceil(AREA[1] * 400); column < Math.floor(AREA[3] * 400); column++) {
                    String street = street(row, column);
                    long[] best = nearest.get(street);
                    if (street.toLowerCase().contains(text) && (best == null || fromMiddle(row, column) < fromMiddle(best[0], best[1]))) {
                        nearest.put(street, new long[]{row, column});
                    }
                }
            }
        }
        String results = nearest.entrySet().stream()
                .sorted(Comparator.comparingDouble(e -> fromMiddle(e.getValue()[0], e.getValue()[1]))).limit(5)
                .map(e -> place((e.getValue()[0] + 0.5) / 400, (e.getValue()[1] + 0.5) / 400, e.getKey(), 0))
                .collect(Collectors.joining(","));
        return "{\"results\":[" + results + "],\"status\":\"" + (results.isEmpty() ? "ZERO_RESULTS" : "OK") + "\"}";
    }

    /** The street of a cell of the 1/400° grid. */
    static String street(long row, long column) {
        return STREETS[Math.floorMod(row * 7 + column * 3, STREETS.length)] + " "
                + KINDS[Math.floorMod(row + column * 2, KINDS.length)];
    }

    /** How far a cell lies from the middle of the area, in cells. */
    static double fromMiddle(long row, long column) {
        return Math.hypot(row - (AREA[0] + AREA[2]) * 200, column - (AREA[1] + AREA[3]) * 200);
    }

    /** A geocoding result: a street address when it has a number, else the street itself. */
    static String place(double lat, double lon, String street, long number) {
        String address = (number > 0 ? number + " " : "") + street;
        return "{\"address_components\":["
                + (number > 0 ? "{\"long_name\":\"" + number + "\",\"short_name\":\"" + number + "\",\"types\":[\"street_number\"]}," : "")
                + "{\"long_name\":\"" + street + "\",\"short_name\":\"" + street + "\",\"types\":[\"route\"]},"
                + "{\"long_name\":\"Hong Kong\",\"short_name\":\"HK\",\"types\":[\"country\",\"political\"]}],"
                + "\"formatted_address\":\"" + address + ", Hong Kong\","
                + "\"geometry\":{\"location\":{\"lat\":" + lat + ",\"lng\":" + lon + "}},"
                + "\"types\":[\"" + (number > 0 ? "street_address" : "route") + "\"]}";
    }

    /**
     * /AQContourV2/{pollutant}/{yyyyMMddHH}/{file}: the pollutant's field over the file's area at that
     * hour, coloured green to red (AQHI by its bands). hongkongall is the whole area, mid_level1..4
     * its north-west, north-east, south-west and south-east quarters, detail_level1..64 the cells of
     * an 8 x 8 grid numbered row by row from the north-west.
     */
    static byte[] image(String pollutant, long hour, String file) throws IOException, NotFound {
        int kind = Arrays.asList("AQHIER", "AQHIBN", "AQHINO2", "AQHIO3", "AQHIPM", "AQHISO2").indexOf(pollutant);
        if (kind < 0) {
            throw new NotFound();
        }
        double top = new double[]{20, 11, 250, 250, 75, 25}[kind];
        double[] bounds;
        int size = 128;
        double midLat = (AREA[0] + AREA[2]) / 2;
        double midLon = (AREA[1] + AREA[3]) / 2;
        if (file.equals("hongkongall")) {
            bounds = AREA;
            size = 256;
        } else if (file.matches("mid_level[1-4]\\.jpg")) {
            int quarter = file.charAt(9) - '1';
            bounds = new double[]{quarter < 2 ? midLat : AREA[0], quarter % 2 == 0 ? AREA[1] : midLon,
                    quarter < 2 ? AREA[2] : midLat, quarter % 2 == 0 ? midLon : AREA[3]};
        } else if (file.matches("detail_level[1-9][0-9]?\\.png") && Integer.parseInt(file.replaceAll("\\D", "")) <= 64) {
            int cell = Integer.parseInt(file.replaceAll("\\D", "")) - 1;
            double height = (AREA[2] - AREA[0]) / 8;
            double width = (AREA[3] - AREA[1]) / 8;
            double north = AREA[2] - cell / 8 * height;
            double west = AREA[1] + cell % 8 * width;
            bounds = new double[]{north - height, west, north, west + width};
        } else {
            throw new NotFound();
        }
        Color[] bandColours = {Color.GREEN, Color.ORANGE, Color.RED, new Color(0x8B4513), Color.BLACK};
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                Air air = new Air(bounds[2] - (y + 0.5) / size * (bounds[2] - bounds[0]),
                        bounds[1] + (x + 0.5) / size * (bounds[3] - bounds[1]), hour);
                double value = new double[]{air.er, air.aqhi, air.no2, air.o3, air.pm25, air.so2}[kind];
                Color colour = kind == 1
                        ? bandColours[air.aqhi < 4 ? 0 : air.aqhi < 7 ? 1 : air.aqhi == 7 ? 2 : air.aqhi <= 10 ? 3 : 4]
                        : Color.getHSBColor((float) (0.33 * (1 - Math.min(1, value / top))), 0.85f, 0.95f);
                image.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, file.endsWith(".jpg") ? "jpg" : "png", out);
        return out.toByteArray();
    }

    static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** A JSON array of numbers, such as [22.3,22.4]. */
    static double[] numbers(String array) {
        String inner = array.replace("[", "").replace("]", "").trim();
        return inner.isEmpty() ? new double[0] : Arrays.stream(inner.split(",")).mapToDouble(s -> Double.parseDouble(s.trim())).toArray();
    }
}
