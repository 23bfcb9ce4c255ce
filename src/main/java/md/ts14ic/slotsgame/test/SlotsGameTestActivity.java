/*
 * Plays the slots game against a remote server. createGame hands RemoteSlotsGame a requester that
 * turns each list of selectors into URL path segments. The requester performs a blocking OkHttp
 * request and returns the response body as text, wrapping failures in RequestFailedException.
 */
package md.ts14ic.slotsgame.test;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import md.ts14ic.slotsgame.game.SlotsGame;
import md.ts14ic.slotsgame.game.remote.InternetSlotsGameActivity;
import md.ts14ic.slotsgame.game.remote.RemoteSlotsGame;
import md.ts14ic.slotsgame.game.remote.RequestFailedException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

class SlotsGameTestActivity extends InternetSlotsGameActivity {
    private static final String BASE_URL = "https://game-server.example/scripts/slots.php";

    @Override
    protected SlotsGame createGame(SlotsGame.Listener slotsGameListener) {
        return new RemoteSlotsGame(this, slotsGameListener, new GameRequester());
    }

    /**
     * Each selector is URL-encoded and prefixed with a slash, so [spin, a b] becomes /spin/a+b. An
     * empty list yields an empty string and therefore the bare base URL.
     */
    private String selectorsToString(List<String> selectors) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        for (String selector : selectors) {
            result.append('/').append(URLEncoder.encode(selector, "UTF-8"));
        }
        return result.toString();
    }

    private class GameRequester implements RemoteSlotsGame.Requester {
        private OkHttpClient mClient = new OkHttpClient();

        @Override
        public String request(List<String> selectors) throws RequestFailedException {
            try {
                Request request = new Request.Builder()
                        .url(BASE_URL + selectorsToString(selectors))
                        .addHeader("Authorization", "Bearer YOUR_TOKEN")
                        .build();
                // execute blocks the calling thread until the response arrives, so request must
                // not run on the Android main thread.
                Response responseObject = mClient.newCall(request).execute();
                String response = responseObject.body().string();
                responseObject.close();
                return response;
            } catch (IllegalArgumentException | IllegalStateException | IOException e) {
                throw new RequestFailedException("Request failed", e);
            }
        }
    }
}
