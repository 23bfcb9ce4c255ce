/*
 * Supplies the slots game library with a remote game whose requests go to a fixed server script
 * over HTTP. createGame builds the requester with an Agent for this activity. Each request turns
 * its parameter list into path segments and adds the agent's token as a bearer header. It then
 * blocks the calling thread until the response arrives and returns the raw body text. Any failure
 * while building, sending or reading is rethrown as RequestFailedException.
 */
package cash.app.art.slots;

import cash.app.art.frontend.Agent;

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

public class SlotsGameActivity extends InternetSlotsGameActivity {

    private static final String BASE_URL = "https://game-server.example/scripts/slots.php";

    @Override
    protected SlotsGame createGame(SlotsGame.Listener slotsGameListener) {
        RemoteSlotsGame.Requester requester = new SlotsGameRequester(new Agent(this));
        return new RemoteSlotsGame(this, slotsGameListener, requester);
    }

    private static class SlotsGameRequester implements RemoteSlotsGame.Requester {

        private Agent mAgent;

        private OkHttpClient mClient;

        SlotsGameRequester(Agent agent) {
            mAgent = agent;
            mClient = new OkHttpClient();
        }

        @Override
        public String request(List<String> params) throws RequestFailedException {
            String result;
            try {
                Request request = new Request.Builder()
                        .url(BASE_URL + selectorsToString(params))
                        .addHeader("Authorization", "Bearer " + mAgent.getToken())
                        .build();
                Response response = mClient.newCall(request).execute();
                result = response.body().string();
                response.close();
            } catch (IllegalArgumentException | IllegalStateException | IOException e) {
                throw new RequestFailedException("Request failed", e);
            }
            return result;
        }

        /**
         * Each parameter becomes one URL-encoded segment. For example, ["spin", "a b"] gives
         * "/spin/a+b". An empty list gives an empty string, so the base URL is requested alone.
         */
        private String selectorsToString(List<String> params) throws UnsupportedEncodingException {
            StringBuilder ret = new StringBuilder();
            for (String param : params) {
                ret.append('/');
                ret.append(URLEncoder.encode(param, "UTF-8"));
            }
            return ret.toString();
        }
    }
}
