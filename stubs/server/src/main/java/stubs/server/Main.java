// Stand-in for the servers the app talks to (its backend, the slots game server, the offers SDK's
// server and ipinfo.io), which can't be had here. Started by stubs/server/start.sh; state lives in
// memory for as long as it runs.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Main {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static Path data;
    static JsonObject settings;

    /** args: the stubs/server folder (holds data/ and server.p12). */
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]);
        data = base.resolve("data");
        settings = readJson("settings.json").getAsJsonObject();
        Backend backend = new Backend();
        Slots slots = new Slots(backend);
        Offers offers = new Offers();

        HttpHandler handler = ex -> {
            try {
                synchronized (Main.class) {
                    route(ex, backend, slots, offers);
                }
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", "server error".getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        };

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(base.resolve("server.p12"))) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", handler);
            server.setExecutor(Executors.newFixedThreadPool(4));
            server.start();
        }
        System.out.println("stand-in servers listening on 127.0.0.1:443 and 127.0.0.1:80");
    }

    /** Hosts are told apart by path, so every host name works on both ports. */
    private static void route(HttpExchange ex, Backend backend, Slots slots, Offers offers) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        if (path.startsWith("/app/scripts/") && ex.getRequestMethod().equals("POST")) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            json(ex, 200, backend.post(path.substring("/app/scripts/".length()), parseForm(body)));
        } else if (path.startsWith("/app/data/") && path.endsWith(".json")) {
            file(ex, path.substring("/app/data/".length()), "application/json; charset=UTF-8");
        } else if (path.startsWith("/img/") && path.endsWith(".png")) {
            file(ex, "img/" + path.substring("/img/".length()), "image/png");
        } else if (path.startsWith("/scripts/slots.php/")) {
            slots.handle(ex, path.substring("/scripts/slots.php/".length()).split("/"));
        } else if (path.startsWith("/api/live/")) {
            offers.handle(ex, path.substring("/api/live/".length()));
        } else if (path.equals("/json")) {
            Map<String, Object> geo = new HashMap<>();
            geo.put("ip", ex.getRemoteAddress().getAddress().getHostAddress());
            geo.put("country", settings.has("country") ? settings.get("country").getAsString() : "US");
            json(ex, 200, geo);
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void file(HttpExchange ex, String name, String type) throws IOException {
        Path file = data.resolve(name).normalize();
        if (!file.startsWith(data) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, type, Files.readAllBytes(file));
        }
    }

    static JsonElement readJson(String name) throws IOException {
        return new JsonParser().parse(new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8));
    }

    static int setting(String name) {
        return settings.get(name).getAsInt();
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    static void json(HttpExchange ex, int code, Object body) throws IOException {
        send(ex, code, "application/json; charset=UTF-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }
}
