/*
 * Plays a slots game whose state lives on a server reached through a Requester, turning each
 * public call into an asynchronous request task. Each task builds a list of selector strings and
 * gets back a JSON text. It parses the fields it needs on a background thread, then on the main
 * thread passes the results to a consumer or to the game's Listener. The graphics task fills the
 * slot-id-to-graphic map that dry spins and spins use to turn server slot ids into graphics. A
 * failed request is repeated by calling the same public method again, except for a spin refused
 * for lack of balance.
 */
package md.ts14ic.slotsgame.game.remote;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import md.ts14ic.slotsgame.game.ComboLine;
import md.ts14ic.slotsgame.game.LinearCombo;
import md.ts14ic.slotsgame.game.ScatterCombo;
import md.ts14ic.slotsgame.game.SlotsGame;
import md.ts14ic.slotsgame.game.SpinResults;
import md.ts14ic.slotsgame.game.graphic.FailedToLoadSlotException;
import md.ts14ic.slotsgame.game.graphic.SlotGraphic;
import md.ts14ic.slotsgame.game.graphic.SlotGraphicLoader;
import md.ts14ic.slotsgame.info.GameInfoTileItem;
import md.ts14ic.slotsgame.utils.Optional;
import md.ts14ic.slotsgame.utils.SlotsLog;
import md.ts14ic.slotsgame.utils.functional.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteSlotsGame implements SlotsGame {

    /**
     * Key of the reason text in a failed spin response; the value REASON_NOT_ENOUGH_BALANCE turns
     * the failure into a denial instead of a retry.
     */
    private static final String FAILED = "failed";
    private static final String REASON_NOT_ENOUGH_BALANCE = "not_enough_balance";
    private SlotsGame.Listener mListener;
    private Requester mRequester;
    /**
     * Maps server slot ids to graphics; empty until a graphics request succeeds, then replaced as
     * a whole by that task's map.
     */
    private Map<Integer, SlotGraphic> mSlotToGraphic;
    private SlotGraphicLoader mSlotGraphicLoader;
    private int mMinSpinTime = 0;
    /**
     * The callbacks of the pending requests. Their tasks hold them only weakly, so the game holds
     * them for as long as it lives.
     */
    private Consumer<SlotsGame.Info> mInfoConsumer;
    private Consumer<List<SlotGraphic>> mGraphicsConsumer;
    private Consumer<Integer> mBalanceConsumer;

    /**
     * Sends one request described by an ordered list of selector strings and returns the response
     * body, which the tasks parse as a JSON object; a RequestFailedException counts as a failed
     * request and leads to a retry.
     */
    public interface Requester {
        String request(List<String> selectors) throws RequestFailedException;
    }

    public RemoteSlotsGame(Context context, SlotsGame.Listener listener,
            Requester requester) {
        mSlotToGraphic = new HashMap<>();
        mListener = listener;
        mRequester = requester;
        // The loader keeps the context only through a weak reference.
        mSlotGraphicLoader = new SlotAndroidRemoteLoader(context);
    }

    @Override
    public void start() {
        // Do nothing for Remote Slots Game
    }

    @Override
    public void stop() {
        // Do nothing for Remote Slots Game
    }

    @Override
    public void getGameInfo(Consumer<SlotsGame.Info> infoGetter) {
        mInfoConsumer = infoGetter;
        new GetGameInfoAsync(this, infoGetter).execute();
    }

    @Override
    public void getGraphics(Consumer<List<SlotGraphic>> graphicsConsumer) {
        mGraphicsConsumer = graphicsConsumer;
        new GetGraphicsAsync(this, graphicsConsumer).execute();
    }

    @Override
    public void drySpin() {
        // The task holds this game weakly and reports the resulting grid to the listener through
        // onDrySpin.
        new DrySpinAsync(this).execute();
    }

    @Override
    public void getBalance(Consumer<Integer> scoreGetter) {
        mBalanceConsumer = scoreGetter;
        new GetBalanceAsync(this, scoreGetter).execute();
    }

    @Override
    public void autoSpin(int times, int bet, int lines) {
        // A count of zero or less ends the run at once through onLastSpin. Otherwise one spin is
        // sent and onSpinEnd reports times - 1 spins remaining, e.g. autoSpin(3, 10, 5) ends in
        // onSpinEnd(2, 10, 5, results).
        if (times > 0) {
            new SpinAsync(this, times, bet, lines).execute();
        } else {
            mListener.onLastSpin();
        }
    }

    /**
     * Builds a grid of the same shape as the server's ids and looks each id up in the map filled
     * by the graphics task; an id with no mapping becomes null. The column count comes from the
     * first row, so every row is expected to be that long; e.g. a 3x5 id grid yields a 3x5
     * SlotGraphic grid.
     */
    private SlotGraphic[][] transformSlotIdsIntoGraphics(int[][] slots) {
        int[] dimensions = new int[] {slots.length, slots[0].length};
        SlotGraphic[][] ret = (SlotGraphic[][]) Array.newInstance(SlotGraphic.class, dimensions);
        for (int i = 0; i < slots.length; i++) {
            for (int j = 0; j < slots[0].length; j++) {
                ret[i][j] = mSlotToGraphic.get(slots[i][j]);
            }
        }
        return ret;
    }

    @Override
    public void setMinimumSpinTime(int ms) {
        mMinSpinTime = ms;
    }

    /**
     * Fetches the "graphics" description and downloads each slot image while still on the
     * background thread. On success it installs the new id-to-graphic map on the game, then gives
     * the consumer the list of graphics. Both the consumer and the game are held weakly, so no
     * callback runs once either is gone.
     */
    private static class GetGraphicsAsync
            extends RequestAsync<Void, Consumer<List<SlotGraphic>>> {

        private SlotGraphicLoader mLoader;
        private Map<Integer, SlotGraphic> mSlotToGraphic;
        private WeakReference<RemoteSlotsGame> mGame;

        private GetGraphicsAsync(RemoteSlotsGame game, Consumer<List<SlotGraphic>> graphicsConsumer) {
            super(game.mRequester, graphicsConsumer);
            mLoader = game.mSlotGraphicLoader;
            mGame = new WeakReference<>(game);
        }

        @Override
        protected String request(RemoteSlotsGame.Requester requester) throws RequestFailedException {
            List<String> selectors = new ArrayList<>();
            selectors.add("graphics");
            return requester.request(selectors);
        }

        @Override
        protected Boolean processResponse(JSONObject response) throws JSONException {
            boolean hasAllFields = true;
            // A response missing either key fails without any download.
            if (!response.has("base_url") || !response.has("slot_to_graphic")) {
                hasAllFields = false;
            }

            if (hasAllFields) {
                try {
                    String baseUrl = response.getString("base_url");
                    JSONObject slotToGraphicObject = response.getJSONObject("slot_to_graphic");
                    // Each key is a slot id in decimal text and each value a path appended to
                    // base_url, e.g. base_url "img/" with entry "7": "cherry.png" loads slot 7
                    // from "img/cherry.png".
                    Iterator<String> keys = slotToGraphicObject.keys();
                    // A fresh map is built here, so the game's current map is swapped only in
                    // onSuccess and is never edited in place.
                    mSlotToGraphic = new HashMap<>();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        int slot = Integer.parseInt(key);
                        String value = slotToGraphicObject.getString(key);
                        String fullUrl = baseUrl + value;
                        // getSlot blocks until the image is loaded; this runs inside
                        // doInBackground, off the main thread.
                        SlotGraphic graphic = mLoader.getSlot(fullUrl);
                        mSlotToGraphic.put(slot, graphic);
                    }
                    return true;
                } catch (FailedToLoadSlotException e) {
                    SlotsLog.log(e);
                }
            }
            return false;
        }

        @Override
        protected void onSuccess(Consumer<List<SlotGraphic>> graphicsConsumer) {
            RemoteSlotsGame game = mGame.get();
            if (game != null) {
                game.mSlotToGraphic = mSlotToGraphic;
                // The list follows the HashMap's iteration order, not the order of the slot ids.
                graphicsConsumer.accept(new ArrayList<>(mSlotToGraphic.values()));
            }
        }

        @Override
        protected void onFailure(Consumer<List<SlotGraphic>> graphicsConsumer) {
            SlotsLog.log("Failed to get graphics");
            RemoteSlotsGame game = mGame.get();
            if (game != null) {
                // Retries by starting a completely new request through the public method, which
                // also stores the consumer again.
                game.getGraphics(graphicsConsumer);
            }
        }
    }

    /**
     * Requests a "dry_spin" grid of slot ids and passes it, turned into graphics, to the
     * listener's onDrySpin; the game itself is the weakly held target.
     */
    private static class DrySpinAsync extends RequestAsync<Void, RemoteSlotsGame> {

        private Optional<int[][]> mSlots = Optional.empty();

        DrySpinAsync(RemoteSlotsGame game) {
            super(game.mRequester, game);
        }

        @Override
        protected String request(RemoteSlotsGame.Requester requester) throws RequestFailedException {
            List<String> selectors = new ArrayList<>();
            selectors.add("dry_spin");
            return requester.request(selectors);
        }

        @Override
        protected Boolean processResponse(JSONObject response) throws JSONException {
            Boolean result;
            if (response.has("slots")) {
                mSlots = Optional.of(getSlotsFromJsonArray(response.getJSONArray("slots")));
                result = true;
            } else {
                result = false;
            }

            return result;
        }

        @Override
        protected void onSuccess(RemoteSlotsGame game) {
            if (mSlots.isPresent()) {
                game.mListener.onDrySpin(game.transformSlotIdsIntoGraphics(mSlots.get()));
            }
        }

        @Override
        protected void onFailure(RemoteSlotsGame game) {
            SlotsLog.log("Dry spin failed");
            // Repeats until a response with "slots" arrives; the base task adds a one-second pause
            // only when the Requester itself failed.
            game.drySpin();
        }
    }

    /**
     * Performs one spin with the given bet and line count. mTimes is only carried through so that
     * the listener learns how many spins remain.
     */
    private static class SpinAsync extends RequestAsync<Void, RemoteSlotsGame> {

        private Optional<Integer> mPayout = Optional.empty();
        private Optional<Integer> mNewBalance = Optional.empty();
        private Optional<List<LinearCombo>> mLinearCombos = Optional.empty();
        private Optional<List<ScatterCombo>> mScatterCombos = Optional.empty();
        private Optional<int[][]> mSlots = Optional.empty();
        private Optional<String> mFailReason = Optional.empty();

        private int mTimes;
        private int mBet;
        private int mLines;

        SpinAsync(RemoteSlotsGame slotsGame, int times, int bet, int lines) {
            super(slotsGame.mRequester, slotsGame);
            mTimes = times;
            mBet = bet;
            mLines = lines;
        }

        @Override
        protected void onStart(RemoteSlotsGame slotsGame) {
            // Called through onPreExecute on the main thread, before the request is sent.
            slotsGame.mListener.onSpinStart();
        }

        @Override
        protected String request(RemoteSlotsGame.Requester requester) throws RequestFailedException {
            // e.g. bet 10 on 5 lines sends ["spin", "bet", "10", "lines", "5"].
            List<String> selectors = new ArrayList<>();
            selectors.add("spin");
            selectors.add("bet");
            selectors.add(String.valueOf(mBet));
            selectors.add("lines");
            selectors.add(String.valueOf(mLines));
            return requester.request(selectors);
        }

        @Override
        protected Boolean processResponse(JSONObject response) throws JSONException {
            boolean spinIsSuccessful = true;
            Boolean result;

            // All five keys are required; if any is missing the spin fails, and its reason, if
            // there is one, is read from the "failed" key.
            if (!response.has("slots")
                    || !response.has("linear_combos")
                    || !response.has("scatter_combos")
                    || !response.has("payout")
                    || !response.has("new_balance")) {
                spinIsSuccessful = false;
            }

            if (spinIsSuccessful) {
                mPayout = Optional.of(response.getInt("payout"));
                mNewBalance = Optional.of(response.getInt("new_balance"));
                mLinearCombos = Optional.of(getLinearCombos(response.getJSONArray("linear_combos")));
                mScatterCombos = Optional.of(getScatterCombos(response.getJSONArray("scatter_combos")));
                mSlots = Optional.of(getSlotsFromJsonArray(response.getJSONArray("slots")));
                result = true;
            } else {
                // optString with a null fallback yields null when the key is absent, so ofNullable
                // leaves the reason empty and the spin is retried.
                mFailReason = Optional.ofNullable(response.optString(FAILED, null));
                result = false;
            }

            return result;
        }

        /**
         * Each element gives a combo's length and payout, plus its line: an id and the slot
         * indexes that line passes through.
         */
        private List<LinearCombo> getLinearCombos(JSONArray jsonArray) throws JSONException {
            List<LinearCombo> combos = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject comboObject = jsonArray.getJSONObject(i);
                int length = comboObject.getInt("length");
                int payout = comboObject.getInt("payout");
                JSONObject lineObject = comboObject.getJSONObject("line");
                int lineId = lineObject.getInt("id");
                JSONArray indexesArray = lineObject.getJSONArray("indexes");
                int indexesCount = indexesArray.length();
                int[] indexes = new int[indexesCount];
                for (int j = 0; j < indexesCount; j++) {
                    indexes[j] = indexesArray.getInt(j);
                }
                combos.add(new LinearCombo(new ComboLine(lineId, indexes), length, payout));
            }
            return combos;
        }

        /**
         * Each element carries a type, a size, a payout and an int array "masks", which is passed
         * unchanged to ScatterCombo.
         */
        private List<ScatterCombo> getScatterCombos(JSONArray jsonArray) throws JSONException {
            List<ScatterCombo> combos = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject comboObject = jsonArray.getJSONObject(i);
                int type = comboObject.getInt("type");
                int size = comboObject.getInt("size");
                int payout = comboObject.getInt("payout");
                JSONArray masksArray = comboObject.getJSONArray("masks");
                int masksLength = masksArray.length();
                int[] masks = new int[masksLength];
                for (int j = 0; j < masksLength; j++) {
                    masks[j] = masksArray.getInt(j);
                }
                combos.add(new ScatterCombo(type, masks, size, payout));
            }
            return combos;
        }

        @Override
        protected void onSuccess(RemoteSlotsGame slotsGame) {
            // Every Optional is present here, because onSuccess follows only a true
            // processResponse, and that path sets them all.
            SpinResults results = new SpinResults();
            results.linearCombos = mLinearCombos.get();
            results.scatterCombos = mScatterCombos.get();
            results.newBalance = mNewBalance.get();
            results.totalPayout = mPayout.get();
            results.slots = slotsGame.transformSlotIdsIntoGraphics(mSlots.get());
            slotsGame.mListener.onSpinEnd(mTimes - 1, mBet, mLines, results);
        }

        @Override
        protected void onFailure(RemoteSlotsGame slotsGame) {
            // A balance refusal stops the run through onSpinDenied. Any other failure (missing
            // fields, bad JSON or a request error) sends the same spin again with the same
            // remaining count.
            if (mFailReason.isPresent() && mFailReason.get().equals(REASON_NOT_ENOUGH_BALANCE)) {
                slotsGame.mListener.onSpinDenied();
            } else {
                slotsGame.autoSpin(mTimes, mBet, mLines);
            }
        }
    }

    /**
     * Fetches the game rules and betting limits in the device language and delivers them to the
     * consumer as a SlotsGame.Info.
     */
    private static class GetGameInfoAsync extends RequestAsync<Void, Consumer<SlotsGame.Info>> {

        private Optional<SlotsGame.Info> mInfo = Optional.empty();
        private WeakReference<RemoteSlotsGame> mGame;

        GetGameInfoAsync(RemoteSlotsGame game, Consumer<SlotsGame.Info> infoConsumer) {
            super(game.mRequester, infoConsumer);
            mGame = new WeakReference<>(game);
        }

        @Override
        protected String request(RemoteSlotsGame.Requester requester) throws RequestFailedException {
            List<String> selectors = new ArrayList<>();
            selectors.add("info");
            // getISO3Language gives a three-letter code, such as "eng" for English.
            selectors.add(Locale.getDefault().getISO3Language());
            return requester.request(selectors);
        }

        @Override
        protected Boolean processResponse(JSONObject response) throws JSONException {
            boolean hasAllFields = false;
            // Only these three keys are checked, but fillInfo also needs min_paylines, min_bet,
            // max_bet and bet_step. getInt throws JSONException when one is missing, and the base
            // task turns that into a failure and a retry.
            if (response.has("rules") && response.has("combolines") && response.has("max_paylines")) {
                hasAllFields = true;
            }

            Boolean result;
            if (hasAllFields) {
                fillInfo(response);
                result = true;
            } else {
                result = false;
            }
            return result;
        }

        private void fillInfo(JSONObject response) throws JSONException {
            SlotsGame.Info info = new SlotsGame.Info();
            info.combolines = parseComboLines(response.getJSONArray("combolines"));
            info.minPaylines = response.getInt("min_paylines");
            info.maxPaylines = response.getInt("max_paylines");
            info.minBet = response.getInt("min_bet");
            info.maxBet = response.getInt("max_bet");
            info.betStep = response.getInt("bet_step");
            info.rules = getRules(response.getJSONArray("rules"));
            mInfo = Optional.of(info);
        }

        /**
         * Each element holds a line id and the slot indexes that line covers.
         */
        private List<ComboLine> parseComboLines(JSONArray jsonArray) throws JSONException {
            List<ComboLine> lines = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject tileObject = jsonArray.getJSONObject(i);
                JSONArray indexesArray = tileObject.getJSONArray("indexes");
                int id = tileObject.getInt("id");

                int length = indexesArray.length();
                int[] indexes = new int[length];
                for (int j = 0; j < length; j++) {
                    indexes[j] = indexesArray.getInt(j);
                }

                lines.add(new ComboLine(id, indexes));
            }

            return lines;
        }

        /**
         * Builds one tile per element: "type" and "rules" are required, while "title" and
         * "description" are applied only when present.
         */
        private List<GameInfoTileItem> getRules(JSONArray jsonArray) throws JSONException {
            List<GameInfoTileItem> tiles = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject tileObject = jsonArray.getJSONObject(i);
                int type = tileObject.getInt("type");
                Optional<String> title = Optional.ofNullable(tileObject.optString("title", null));
                Optional<String> description = Optional.ofNullable(tileObject.optString("description", null));

                GameInfoTileItem.Builder builder = new GameInfoTileItem.Builder(type);
                JSONObject rules = tileObject.getJSONObject("rules");
                // Keys of "rules" are counts in decimal text and values are multipliers, e.g.
                // {"3": 2.5} adds a rule of count 3 with multiplier 2.5.
                Iterator<String> it = rules.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    int count = Integer.parseInt(key);
                    float multiplier = (float) rules.getDouble(key);
                    builder.addRule(count, multiplier);
                }

                if (title.isPresent()) {
                    builder.title(title.get());
                }

                if (description.isPresent()) {
                    builder.description(description.get());
                }

                tiles.add(builder.build());
            }
            return tiles;
        }

        @Override
        protected void onSuccess(Consumer<SlotsGame.Info> infoConsumer) {
            // mInfo is present here because fillInfo sets it before processResponse returns true.
            infoConsumer.accept(mInfo.get());
        }

        @Override
        protected void onFailure(Consumer<SlotsGame.Info> infoGetter) {
            SlotsLog.log("Getting game info failed");
            RemoteSlotsGame game = mGame.get();
            if (game != null) {
                game.getGameInfo(infoGetter);
            }
        }
    }

    /**
     * Requests the player's balance and passes the integer "balance" field to the consumer,
     * retrying through getBalance on failure.
     */
    private static class GetBalanceAsync extends RequestAsync<Void, Consumer<Integer>> {

        private Optional<Integer> mBalance = Optional.empty();
        private WeakReference<RemoteSlotsGame> mGame;

        GetBalanceAsync(RemoteSlotsGame game, Consumer<Integer> scoreGetter) {
            super(game.mRequester, scoreGetter);
            mGame = new WeakReference<>(game);
        }

        @Override
        protected String request(RemoteSlotsGame.Requester requester) throws RequestFailedException {
            List<String> selectors = new ArrayList<>();
            selectors.add("balance");
            return requester.request(selectors);
        }

        @Override
        protected Boolean processResponse(JSONObject response) throws JSONException {
            Boolean result;
            if (response.has("balance")) {
                mBalance = Optional.of(response.getInt("balance"));
                result = true;
            } else {
                result = false;
            }

            return result;
        }

        @Override
        protected void onSuccess(Consumer<Integer> scoreGetter) {
            if (mBalance.isPresent()) {
                scoreGetter.accept(mBalance.get());
            }
        }

        @Override
        protected void onFailure(Consumer<Integer> scoreGetter) {
            SlotsLog.log("Getting balance failed");
            RemoteSlotsGame game = mGame.get();
            if (game != null) {
                game.getBalance(scoreGetter);
            }
        }
    }

    /**
     * Converts a JSON array of integer rows into int[][], each row keeping its own length, e.g.
     * [[1,2,3],[4,5,6]] gives two rows of three ids; a non-integer element throws JSONException.
     */
    private static int[][] getSlotsFromJsonArray(JSONArray jsonArray) throws JSONException {
        int[][] slots = new int[jsonArray.length()][];
        for (int i = 0; i < slots.length; i++) {
            JSONArray rowArray = jsonArray.getJSONArray(i);
            int[] row = new int[rowArray.length()];

            for (int j = 0; j < rowArray.length(); j++) {
                row[j] = rowArray.getInt(j);
            }

            slots[i] = row;
        }

        return slots;
    }
}
