// Stand-in for the slots game server (https://game-server.example/scripts/slots.php/...): draws and
// pays by the rules of the game module's local game (3 rows x 5 wheels, 20 paylines, wild, treasure
// scatter); the balance is the backend user's whose login token is the bearer token.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class Slots {
    private static final int ROWS = 3;
    private static final int WHEELS = 5;
    private static final int SLOT_COUNT = 10;
    private static final int TREASURE = 0;
    private static final int WILD = 1;
    private static final int MIN_BET = 25;
    private static final int MAX_BET = 300;
    private static final int BET_STEP = 25;

    /** Row index per wheel for each payline; line ids are 1-based. */
    private static final int[][] LINES = {
            {2, 2, 2, 2, 2}, {1, 1, 1, 1, 1}, {0, 0, 0, 0, 0}, {1, 0, 1, 2, 1}, {0, 1, 2, 1, 0},
            {2, 1, 0, 1, 2}, {1, 0, 0, 0, 1}, {1, 2, 2, 2, 1}, {0, 0, 1, 2, 2}, {2, 2, 1, 0, 0},
            {0, 2, 2, 0, 1}, {0, 1, 1, 1, 0}, {2, 1, 1, 1, 2}, {0, 1, 0, 1, 0}, {2, 1, 2, 1, 2},
            {1, 1, 0, 1, 1}, {1, 1, 2, 1, 1}, {0, 0, 2, 0, 0}, {2, 2, 0, 2, 2}, {0, 2, 2, 2, 0},
    };

    /** Pay tables: run length or scatter count -> multiplier of the bet per line. */
    private static final Map<Integer, Map<Integer, Float>> LINEAR = new LinkedHashMap<>();
    private static final Map<Integer, Float> SCATTER = table(3, 3, 4, 4, 5, 10);

    static {
        LINEAR.put(WILD, table(2, 15, 3, 200, 4, 1000, 5, 5000));
        LINEAR.put(2, table(2, 40, 3, 75, 4, 200, 5, 750));
        LINEAR.put(3, table(2, 3, 3, 10, 4, 30, 5, 40));
        LINEAR.put(4, table(3, 10, 4, 10, 5, 100));
        LINEAR.put(5, table(3, 100, 4, 300, 5, 500));
    }

    private final Backend backend;
    private final Random random = new Random();

    Slots(Backend backend) {
        this.backend = backend;
    }

    void handle(HttpExchange ex, String[] selectors) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Backend.User u = auth != null && auth.startsWith("Bearer ") ? backend.user(auth.substring(7)) : null;
        Map<String, Object> r = new LinkedHashMap<>();
        if (u == null) {
            r.put("failed", "invalid_token");
            Main.json(ex, 401, r);
            return;
        }
        switch (selectors[0]) {
            case "graphics": {
                Map<String, String> graphics = new LinkedHashMap<>();
                for (int slot = 0; slot < SLOT_COUNT; slot++) graphics.put(String.valueOf(slot), "slot-" + slot + ".png");
                r.put("base_url", "https://game-server.example/img/");
                r.put("slot_to_graphic", graphics);
                break;
            }
            case "info":
                r.put("rules", rules());
                List<Map<String, Object>> lines = new ArrayList<>();
                for (int i = 0; i < LINES.length; i++) lines.add(line(i));
                r.put("combolines", lines);
                r.put("min_paylines", 1);
                r.put("max_paylines", LINES.length);
                r.put("min_bet", MIN_BET);
                r.put("max_bet", MAX_BET);
                r.put("bet_step", BET_STEP);
                break;
            case "balance":
                r.put("balance", u.balance);
                break;
            case "dry_spin":
                r.put("slots", draw());
                break;
            case "spin":
                spin(u, selectors, r);
                break;
            default:
                r.put("failed", "unknown_request");
        }
        Main.json(ex, 200, r);
    }

    /** Selectors: spin/bet/B/lines/L. Debits B x L, draws, then credits the payout. */
    private void spin(Backend.User u, String[] selectors, Map<String, Object> r) {
        int bet = selectors.length == 5 ? Backend.number(selectors[2]) : 0;
        int lines = selectors.length == 5 ? Backend.number(selectors[4]) : 0;
        if (bet < MIN_BET || bet > MAX_BET || (bet - MIN_BET) % BET_STEP != 0 || lines < 1 || lines > LINES.length) {
            r.put("failed", "invalid_bet");
            return;
        }
        if (u.balance < bet * lines) {
            r.put("failed", "not_enough_balance");
            return;
        }
        backend.credit(u, "Slots bet", -bet * lines);
        int[][] slots = draw();
        int payout = 0;

        List<Map<String, Object>> linear = new ArrayList<>();
        for (int i = 0; i < lines; i++) {
            // The run starts at wheel 0 and goes on while the symbol is wild or wheel 0's own.
            int first = slots[LINES[i][0]][0];
            int length = 1;
            while (length < WHEELS && (slots[LINES[i][length]][length] == WILD || slots[LINES[i][length]][length] == first)) {
                length++;
            }
            Float multiplier = LINEAR.containsKey(first) ? LINEAR.get(first).get(length) : null;
            if (multiplier != null) {
                Map<String, Object> combo = new LinkedHashMap<>();
                combo.put("line", line(i));
                combo.put("length", length);
                combo.put("payout", (int) (bet * multiplier));
                payout += (int) (bet * multiplier);
                linear.add(combo);
            }
        }

        // The treasure scatter pays once per spin; a count with no entry pays as the next lower one.
        List<Map<String, Object>> scatter = new ArrayList<>();
        int[] masks = new int[WHEELS];
        int count = 0;
        for (int wheel = 0; wheel < WHEELS; wheel++) {
            for (int row = 0; row < ROWS; row++) {
                if (slots[row][wheel] == TREASURE) {
                    masks[wheel] |= 1 << row;
                    count++;
                }
            }
        }
        while (count > 0 && !SCATTER.containsKey(count)) count--;
        if (count > 0) {
            Map<String, Object> combo = new LinkedHashMap<>();
            combo.put("type", TREASURE);
            combo.put("size", count);
            combo.put("payout", (int) (bet * SCATTER.get(count)));
            combo.put("masks", masks);
            payout += (int) (bet * SCATTER.get(count));
            scatter.add(combo);
        }

        if (payout > 0) backend.credit(u, "Slots win", payout);
        r.put("slots", slots);
        r.put("linear_combos", linear);
        r.put("scatter_combos", scatter);
        r.put("payout", payout);
        r.put("new_balance", u.balance);
    }

    private List<Map<String, Object>> rules() {
        List<Map<String, Object>> tiles = new ArrayList<>();
        tiles.add(tile(TREASURE, SCATTER));
        for (Map.Entry<Integer, Map<Integer, Float>> entry : LINEAR.entrySet()) tiles.add(tile(entry.getKey(), entry.getValue()));
        tiles.get(0).put("title", "Treasure");
        tiles.get(0).put("description", "Scatter: pays anywhere on the reels");
        tiles.get(1).put("title", "Wild");
        tiles.get(1).put("description", "Substitutes others");
        return tiles;
    }

    private static Map<String, Object> tile(int type, Map<Integer, Float> rules) {
        Map<String, Object> tile = new LinkedHashMap<>();
        tile.put("type", type);
        tile.put("rules", rules);
        return tile;
    }

    private static Map<String, Object> line(int index) {
        Map<String, Object> line = new LinkedHashMap<>();
        line.put("id", index + 1);
        line.put("indexes", LINES[index]);
        return line;
    }

    private int[][] draw() {
        int[][] slots = new int[ROWS][WHEELS];
        for (int[] row : slots) {
            for (int wheel = 0; wheel < WHEELS; wheel++) row[wheel] = random.nextInt(SLOT_COUNT);
        }
        return slots;
    }

    private static Map<Integer, Float> table(int... pairs) {
        Map<Integer, Float> table = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) table.put(pairs[i], (float) pairs[i + 1]);
        return table;
    }
}
