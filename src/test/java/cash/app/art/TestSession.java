/*
 * Test helper that registers a new user through account.php, then stores the returned token and
 * the username in SharedPrefs, as a login would. Every call creates a different user, so tests
 * never share an account. post sends the form exactly as given, so callers must already encode it,
 * and it parses the whole reply as one JSON object.
 */
package cash.app.art;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.UUID;

import cash.app.art.common.SharedPrefs;

/**
 * Test helper: a fresh user registered on the stand-in backend, logged in as LoginDialog leaves it
 * (token and username in SharedPrefs).
 */
public final class TestSession {
    private TestSession() {}

    public static String newUsername() {
        // "u" followed by the first 12 hex digits of a UUID with its dashes removed, 13 characters
        // in all.
        return "u" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    }

    /** Registers a new user and stores its session; returns the username. */
    public static String logIn(Context context) throws Exception {
        String username = newUsername();
        JSONObject reply = post("scripts/account.php", "action=register&username=" + username + "&password=Secret123&token=&version=1");
        // getString throws JSONException when the reply has no token, so a failed registration
        // fails the test here.
        SharedPrefs.setLoginToken(context, reply.getString("token"));
        SharedPrefs.setUsername(context, username);
        return username;
    }

    /** A form POST to the stand-in backend, as the app sends it. */
    public static JSONObject post(String script, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://server.example/app/" + script).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of the input, so next() returns the
            // entire body.
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }
}
