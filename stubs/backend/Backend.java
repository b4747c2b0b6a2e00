// Stand-in for the app's backend (https://backend.example/multi-service-v2/public/api/...), which
// can't be had here: a small JDK-only HTTP server that keeps checkouts and bookings in memory and
// answers in the app's form {"result":"1","message":...,"data":...}. Start it with a port
// (README), or from a test with start(0).
package backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {

    static final String API = "/multi-service-v2/public/api/";
    /** The payment options offered: id, name. */
    static final String[][] PAYMENT_OPTIONS = {{"1", "Cash"}, {"2", "Card"}};
    /** One drop point: a JSON object. */
    static final Pattern POINT = Pattern.compile("\\{[^{}]*\\}");

    /** The last form each call received, by call (the path after API). */
    public final Map<String, Map<String, String>> received = new ConcurrentHashMap<>();
    private final Map<Integer, Checkout> checkouts = new HashMap<>();
    private final Map<Integer, Booking> bookings = new HashMap<>();
    private int nextId = 1;
    private String lastMethodId = "";
    private String lastCardId = "";
    private HttpServer server;

    static class Checkout {
        int id, minutes;
        double bill;
        String methodId, cardId;
    }

    static class Booking {
        int id, status = 1001;
        boolean paid;
    }

    public static void main(String[] args) throws IOException {
        int port = new Backend().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in on http://127.0.0.1:" + port + API);
    }

    /** Serves on 127.0.0.1 at port (0: any free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(API, exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String query = exchange.getRequestURI().getRawQuery();
            byte[] body = answer(exchange.getRequestURI().getPath().substring(API.length()),
                    parse(query == null ? form : query + "&" + form)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    static Map<String, String> parse(String form) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    /** Answers one call with the form it was sent. */
    public synchronized String answer(String call, Map<String, String> form) {
        received.put(call, form);
        try {
            switch (call) {
                case "user/checkout":
                    return checkout(form);
                case "user/payment-option":
                    List<String> options = new ArrayList<>();
                    for (String[] option : PAYMENT_OPTIONS) options.add(method(option[0]));
                    return ok("Payment options", "[" + String.join(",", options) + "]");
                case "user/checkout/payment-method":
                    Checkout checkout = checkouts.get(Integer.parseInt(form.get("checkout")));
                    String methodId = form.get("payment_method_id");
                    if (checkout == null || optionName(methodId) == null) return fail("Unknown checkout or payment option");
                    checkout.methodId = lastMethodId = methodId;
                    checkout.cardId = lastCardId = clean(form.getOrDefault("card_id", ""));
                    return ok("Payment method changed", checkoutJson(checkout));
                case "user/confirm":
                    if (!checkouts.containsKey(Integer.parseInt(form.get("checkout")))) return fail("Unknown checkout");
                    Booking booking = new Booking();
                    booking.id = nextId++;
                    bookings.put(booking.id, booking);
                    return ok("Booking confirmed", bookingJson(booking));
                case "check-booking-status":
                    return ok("Booking status", bookingJson(booking(form)));
                case "user/booking/autocancel":
                    booking = booking(form);
                    if (booking.status != 1001) return ok("The booking is no longer waiting for a driver", bookingJson(booking));
                    booking.status = 1016;
                    return ok("No driver was found, so the booking is cancelled", bookingJson(booking));
                case "user/booking/active":
                    List<String> active = new ArrayList<>();
                    for (Booking each : bookings.values()) {
                        if (each.status >= 1002 && each.status <= 1005) active.add(bookingJson(each));
                    }
                    return active.isEmpty() ? fail("No active ride") : ok("Active rides", "[" + String.join(",", active) + "]");
                case "driver/booking/status":
                    booking = booking(form);
                    booking.status = Integer.parseInt(form.get("booking_status"));
                    booking.paid = "1".equals(form.get("payment_status"));
                    return ok("Booking status set", bookingJson(booking));
                default:
                    return fail("Unknown call " + call);
            }
        } catch (NumberFormatException | NullPointerException e) {
            return fail("Unknown or missing id in " + form);
        }
    }

    private Booking booking(Map<String, String> form) {
        Booking booking = bookings.get(Integer.parseInt(form.get("booking_id")));
        if (booking == null) throw new NumberFormatException("unknown booking");
        return booking;
    }

    /** Estimates a ride from the pickup through each drop point: 2 min and 1.20 a km, 2.50 to start. */
    private String checkout(Map<String, String> form) {
        double lat, lng, km = 0;
        int drops = 0;
        try {
            lat = coordinate(form.get("pickup_latitude"), 90);
            lng = coordinate(form.get("pickup_longitude"), 180);
            Matcher point = POINT.matcher(form.getOrDefault("drop_location", ""));
            for (; point.find(); drops++) {
                double dropLat = coordinate(field(point.group(), "drop_latitude"), 90);
                double dropLng = coordinate(field(point.group(), "drop_longitude"), 180);
                km += distanceKm(lat, lng, dropLat, dropLng);
                lat = dropLat;
                lng = dropLng;
            }
        } catch (RuntimeException e) {
            return fail("A pickup or drop point is missing or out of range");
        }
        if (!String.valueOf(drops).equals(form.get("total_drop_location"))) {
            return fail("total_drop_location does not match the drop points");
        }
        Checkout checkout = new Checkout();
        checkout.id = nextId++;
        checkout.minutes = Math.max(1, (int) Math.round(km * 2));
        checkout.bill = 2.5 + 1.2 * km;
        checkout.methodId = lastMethodId;
        checkout.cardId = lastCardId;
        checkouts.put(checkout.id, checkout);
        return ok("Checkout", checkoutJson(checkout));
    }

    /** A JSON field's number (quoted or not) in one object, or null. */
    static String field(String object, String name) {
        Matcher value = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([-+.0-9eE]+)").matcher(object);
        return value.find() ? value.group(1) : null;
    }

    static double coordinate(String text, double limit) {
        double value = Double.parseDouble(text);
        if (!(Math.abs(value) <= limit)) throw new NumberFormatException(text);
        return value;
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    static String optionName(String id) {
        for (String[] option : PAYMENT_OPTIONS) if (option[0].equals(id)) return option[1];
        return null;
    }

    static String method(String id) {
        String name = optionName(id);
        return "{\"id\":\"" + id + "\",\"name\":\"" + (name == null ? "" : name) + "\"}";
    }

    static String checkoutJson(Checkout c) {
        return String.format(Locale.ROOT, "{\"id\":%d,\"estimate_time\":\"%d mins\",\"estimate_bill\":\"%.2f\","
                        + "\"payment_method_id\":\"%s\",\"card_id\":\"%s\",\"selected_payment_method\":%s}",
                c.id, c.minutes, c.bill, c.methodId, c.cardId, method(c.methodId));
    }

    static String bookingJson(Booking b) {
        return String.format("{\"id\":%d,\"booking_id\":%d,\"booking_status\":\"%d\",\"payment_status\":%d}",
                b.id, b.id, b.status, b.paid ? 1 : 0);
    }

    static String ok(String message, String data) {
        return "{\"result\":\"1\",\"message\":\"" + message + "\",\"data\":" + data + "}";
    }

    static String fail(String message) {
        return "{\"result\":\"0\",\"message\":\"" + clean(message) + "\"}";
    }

    /** Drops what would end a JSON string. */
    static String clean(String text) {
        return text.replaceAll("[\"\\\\\\p{Cntrl}]", "");
    }
}
