// Stand-in for the offers SDK's server (https://offers.example/api/live/...): serves the offers of
// data/offers.json and keeps each device's installed offers, reports and push token. Each call's
// Auth header is computed here the way the SDK computes it, and compared.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Offers {
    private static final String CONTENT_TYPE = "application/json; charset=UTF-8";

    /** One per User-Id header: its installed offers by offer id, its reported offer ids and push token. */
    private static class Device {
        final Map<String, JsonObject> pending = new LinkedHashMap<>();
        final Set<String> reported = new HashSet<>();
        String pushToken;
    }

    private final Map<String, Device> devices = new HashMap<>();

    void handle(HttpExchange ex, String path) throws IOException {
        String date = header(ex, "Datetime");
        String key = Main.settings.get("api_key").getAsString();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject request = body.isEmpty() ? new JsonObject() : new JsonParser().parse(body).getAsJsonObject();
        JsonArray offers = Main.readJson("offers.json").getAsJsonArray();
        Device device = devices.computeIfAbsent(header(ex, "User-Id"), id -> new Device());
        String call = ex.getRequestMethod() + " " + path;

        // The install submission signs the offer's own key and times; every other call signs the
        // key and the date.
        String signed = joinLines(key, date, CONTENT_TYPE, "android");
        JsonObject offer = null;
        if (call.equals("POST v1/offers/submit/installed")) {
            offer = find(offers, string(request, "order_id"));
            String id = offer == null ? "" : offer.get("id").getAsString();
            signed = joinLines(sha1(joinLines(key, id)), id, String.valueOf(number(request, "click_timestamp")),
                    String.valueOf(number(request, "install_timestamp")), date, CONTENT_TYPE, "android");
        }
        if (date.isEmpty() || !basicAuth(key, sha1(signed)).equals(header(ex, "Auth"))) {
            Main.json(ex, 401, reply(false, "Unauthorized"));
            return;
        }

        Map<String, Object> r = reply(true, "");
        switch (call) {
            case "GET v1/offers/get": {
                JsonArray shown = new JsonArray();
                for (JsonElement o : offers) {
                    JsonArray countries = o.getAsJsonObject().getAsJsonArray("countries");
                    boolean forCountry = countries == null;
                    for (int i = 0; countries != null && i < countries.size(); i++) {
                        forCountry |= countries.get(i).getAsString().equalsIgnoreCase(header(ex, "Country-Iso-Code"));
                    }
                    if (forCountry) shown.add(o);
                }
                r.put("offers", shown);
                r.put("offers_status", new ArrayList<>(device.pending.values()));
                r.put("pending_apps_interval_minutes", Main.setting("pending_apps_interval_minutes"));
                r.put("interstitial_enabled", Main.settings.get("interstitial_enabled").getAsBoolean());
                r.put("detect_country_by_ip", Main.settings.get("detect_country_by_ip").getAsBoolean());
                break;
            }
            case "GET v1/offers/status":
                r.put("offers_status", new ArrayList<>(device.pending.values()));
                break;
            case "POST v1/offers/submit/installed": {
                if (offer == null) {
                    r = reply(false, "Unknown offer");
                    break;
                }
                long installed = number(request, "install_timestamp");
                JsonObject found = offer;
                r.put("pending_app", device.pending.computeIfAbsent(offer.get("id").getAsString(), id -> pendingApp(found, installed)));
                break;
            }
            case "POST v1/offers/submit/completed": {
                List<JsonObject> results = new ArrayList<>();
                JsonArray sent = request.has("pending_apps") ? request.getAsJsonArray("pending_apps") : new JsonArray();
                for (JsonElement element : sent) {
                    JsonObject app = element.getAsJsonObject();
                    JsonObject known = find(offers, string(app, "id"));
                    if (known == null) continue;
                    JsonObject kept = device.pending.computeIfAbsent(string(app, "id"), id -> pendingApp(known, number(app, "install_timestamp")));
                    if (kept.get("status").getAsInt() == 0) {
                        kept.addProperty("status", status(known, app));
                        kept.addProperty("days_used", number(app, "days_used"));
                    }
                    results.add(kept);
                }
                r.put("pending_app_results", results);
                break;
            }
            case "POST v1/offers/report":
                if (find(offers, string(request, "id")) == null) {
                    r = reply(false, "Unknown offer");
                } else if (!device.reported.add(string(request, "id"))) {
                    r = reply(false, "This offer was already reported");
                } else {
                    r = reply(true, "Thank you, your report was sent");
                }
                break;
            case "POST v1/gcm/register":
                device.pushToken = string(request, "gcm_token");
                r = reply(!device.pushToken.isEmpty(), device.pushToken.isEmpty() ? "No push token" : "Registered");
                break;
            default:
                Main.json(ex, 404, reply(false, "Not found"));
                return;
        }
        Main.json(ex, 200, r);
    }

    /**
     * Status 0 pending, 1 completed, 2 canceled. Completion follows the offer's usage type and keep
     * time, checked on the install time and days used the device reports; the device's 2 (the app
     * is gone) stands, and an offer past its expiration is canceled.
     */
    private static int status(JsonObject offer, JsonObject app) {
        if (number(app, "status") == 2) return 2;
        long now = Backend.now();
        long hours = number(offer, "hours_to_keep");
        long daysUsed = number(app, "days_used");
        boolean kept = now >= number(app, "install_timestamp") + hours * 3600;
        String usage = string(offer, "usage_type");
        boolean done = usage.equals("no_usage") ? hours > 0 && kept
                : usage.equals("total") ? daysUsed >= 1 && kept
                : daysUsed >= Math.max(hours, 24) / 24;
        if (number(app, "status") == 1 && done) return 1;
        long expiration = number(offer, "expiration_timestamp");
        return expiration > 0 && now >= expiration ? 2 : 0;
    }

    private static JsonObject pendingApp(JsonObject offer, long installed) {
        JsonObject app = new JsonObject();
        app.addProperty("id", string(offer, "id"));
        app.addProperty("title", string(offer, "title"));
        app.addProperty("description", string(offer, "usage_type").equals("no_usage") ? ""
                : Main.settings.get("usage_status_format").getAsString());
        app.addProperty("status", 0);
        app.addProperty("minutes_to_use_values", string(offer, "minutes_to_use_values"));
        app.addProperty("packagename", string(offer, "packagename"));
        app.addProperty("hours_to_keep", number(offer, "hours_to_keep"));
        app.addProperty("install_timestamp", installed > 0 ? installed : Backend.now());
        app.addProperty("expiration_timestamp", number(offer, "expiration_timestamp"));
        app.addProperty("days_used", 0);
        app.addProperty("usage_type", string(offer, "usage_type"));
        return app;
    }

    /** By offer id, or by package name (the install submission names the package). */
    private static JsonObject find(JsonArray offers, String idOrPackage) {
        for (JsonElement o : offers) {
            if (string(o.getAsJsonObject(), "id").equals(idOrPackage) || string(o.getAsJsonObject(), "packagename").equals(idOrPackage)) {
                return o.getAsJsonObject();
            }
        }
        return null;
    }

    /** The SDK's RequestUtils.basicAuth: Base64 of "key:sig", rotated left by 4, Base64 again. */
    static String basicAuth(String key, String signature) {
        String value = Base64.getEncoder().encodeToString((key + ":" + signature).getBytes(StandardCharsets.UTF_8));
        int k = value.isEmpty() ? 0 : 4 % value.length();
        value = value.substring(k) + value.substring(0, k);
        return "Basic " + Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
    }

    /** The SDK's RequestUtils.sha1: lowercase hex SHA-1 of the UTF-8 bytes, then the input's length. */
    static String sha1(String input) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(input.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.append(input.length()).toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String joinLines(String... lines) {
        return String.join("\n", lines);
    }

    private static Map<String, Object> reply(boolean success, String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("success", success);
        r.put("message", message);
        return r;
    }

    private static String header(HttpExchange ex, String name) {
        String value = ex.getRequestHeaders().getFirst(name);
        return value == null ? "" : value;
    }

    private static String string(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    private static long number(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsLong() : 0;
    }
}
