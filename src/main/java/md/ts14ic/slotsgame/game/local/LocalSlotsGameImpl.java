/*
 * Holds the balance and the loaded slots and does one spin per call: autoSpin charges bet times
 * lines, fills a three-row by five-wheel grid with random loaded slots, then testCellset scores
 * the first N paylines and the treasure scatter and maps each cell to its graphic. getGraphics
 * must fill mSlots and mSlotToGraphic first, since every random draw comes from them. Payouts come
 * from static RuleSets that map a run length or treasure count to a multiplier of the bet.
 * LocalSlotsGame calls it from its worker thread.
 */
package md.ts14ic.slotsgame.game.local;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import md.ts14ic.slotsgame.game.ComboLine;
import md.ts14ic.slotsgame.game.LinearCombo;
import md.ts14ic.slotsgame.game.ScatterCombo;
import md.ts14ic.slotsgame.game.Slot;
import md.ts14ic.slotsgame.game.SlotsGame;
import md.ts14ic.slotsgame.game.SpinResults;
import md.ts14ic.slotsgame.game.graphic.FailedToLoadSlotException;
import md.ts14ic.slotsgame.game.graphic.SlotGraphic;
import md.ts14ic.slotsgame.game.graphic.SlotGraphicLoader;
import md.ts14ic.slotsgame.info.GameInfoTileItem;
import md.ts14ic.slotsgame.utils.SlotsLog;
import md.ts14ic.slotsgame.utils.functional.Consumer;

/**
 * Logic of slots game.
 * Processes user input (spins, rotation etc), modifies game state.
 */
class LocalSlotsGameImpl {

    /**
     * Grids are indexed slots[row][wheel]; every ComboLine must hold WHEELS_COUNT row indexes,
     * each below ROWS_COUNT.
     */
    private static final int ROWS_COUNT = 3;
    private static final int WHEELS_COUNT = 5;

    /**
     * Avalable linear (payline) logic combinations.
     */
    private final static List<RuleSet> LINEAR_RULE_SETS = new ArrayList<>();

    /**
     * Avalable scatter logic combinations.
     */
    private final static List<RuleSet> SCATTER_RULE_SETS = new ArrayList<>();

    /**
     * One generator shared by all spins and by SlotIds.getRandomId.
     */
    private static final Random RANDOM = new Random();

    static {
        // TODO: simplify RuleSet creation.
        // Define scatters
        SCATTER_RULE_SETS.add(new RuleSet.Builder(SlotIds.TREASURESLOT)
                .addRule(3, 3f)
                .addRule(4, 4f)
                .addRule(5, 10f)
                .build());

        // Define linears on Payline
        LINEAR_RULE_SETS.add(new RuleSet.Builder(SlotIds.WILDSLOT)
                .addRule(2, 15f)
                .addRule(3, 200f)
                .addRule(4, 1000f)
                .addRule(5, 5000f)
                .build());

        LINEAR_RULE_SETS.add(new RuleSet.Builder(SlotIds.SLOT1)
                .addRule(2, 40f)
                .addRule(3, 75f)
                .addRule(4, 200f)
                .addRule(5, 750f)
                .build());

        LINEAR_RULE_SETS.add(new RuleSet.Builder(SlotIds.SLOT2)
                .addRule(2, 3f)
                .addRule(3, 10f)
                .addRule(4, 30f)
                .addRule(5, 40f)
                .build());

        // Each addRule maps a run length to a bet multiplier; a length with no rule pays nothing,
        // so a run of two SLOT3 symbols wins zero.
        LINEAR_RULE_SETS.add(new RuleSet.Builder(SlotIds.SLOT3)
                .addRule(3, 10f)
                .addRule(4, 10f)
                .addRule(5, 100f)
                .build());

        LINEAR_RULE_SETS.add(new RuleSet.Builder(SlotIds.SLOT4)
                .addRule(3, 100f)
                .addRule(4, 300f)
                .addRule(5, 500f)
                .build());
    }

    /**
     * Amount of money.
     */
    private int mBalance = 0;
    private SlotGraphicLoader mSlotGraphicLoader;

    /**
     * Minimum spin time.
     */
    private int mMinSpinTime = 0;

    /**
     * List of all available (initialised) game slots.
     */
    private List<Slot> mSlots = new ArrayList<>();
    /**
     * Keyed by Slot, whose equals and hashCode use only the id, so any Slot with a loaded id finds
     * its graphic.
     */
    private Map<Slot, SlotGraphic> mSlotToGraphic = new HashMap<>();
    private SlotsGame.Listener mListener;

    /**
     * initialScore becomes the starting balance; nothing is charged until autoSpin.
     */
    LocalSlotsGameImpl(int initialScore, SlotGraphicLoader slotGraphicLoader, SlotsGame.Listener listener) {
        mSlotGraphicLoader = slotGraphicLoader;
        mListener = listener;
        mBalance = initialScore;
    }

    /**
     * Read by autoSpin as the sleep length in milliseconds for every later spin.
     */
    void setMinimumSpinTime(int ms) {
        mMinSpinTime = ms;
    }

    void getBalance(Consumer<Integer> scoreGetter) {
        scoreGetter.accept(mBalance);
    }

    void prepareGame(Consumer<SlotsGame.Info> infoGetter) {
        SlotsGame.Info info = new SlotsGame.Info();

        info.rules = getRules();
        info.combolines = getComboLines();

        // With the twenty lines in LocalComboLines this reports 1 to 20; an empty table would give
        // 0 to 0.
        info.minPaylines = (getPaylinesCount() > 0) ? 1 : 0;
        info.maxPaylines = getPaylinesCount();

        // TODO: to config.
        info.minBet = 25;
        info.maxBet = 300;

        info.betStep = 25;

        infoGetter.accept(info);
    }

    /**
     * Returns a new list on each call, holding the same ComboLine objects as the static table.
     */
    private List<ComboLine> getComboLines() {
        List<ComboLine> lines = new ArrayList<>();
        Collections.addAll(lines, LocalComboLines.LINES);

        return lines;
    }

    /**
     * Load and interpret all available slots graphics for current platform.
     *
     * @param graphicsConsumer callback for sending platform graphics.
     */
    void getGraphics(Consumer<List<SlotGraphic>> graphicsConsumer) {
        // Must run before drySpin or autoSpin: getRandomSlot draws from the slots loaded here.
        List<SlotGraphic> slotGraphics = new ArrayList<>();
        // Ids 0 to 9 match SlotIds, and each id is passed to the loader as its decimal string,
        // e.g. 3 becomes "3".
        for (int slotId = 0; slotId < 10; slotId++) {
            try {
                Slot slot = new Slot(slotId);
                SlotGraphic graphic = mSlotGraphicLoader.getSlot(String.valueOf(slotId));

                mSlots.add(slot);
                slotGraphics.add(graphic);
                mSlotToGraphic.put(slot, graphic);

            } catch (FailedToLoadSlotException e) {
                // A failed id is logged and left out of mSlots, the returned list and the map, so
                // it can never be drawn in a spin.
                SlotsLog.log(e);
            }
        }
        graphicsConsumer.accept(slotGraphics);
    }

    /**
     * Prepare infoboard content:
     * tile items with self-describing info about game: combinations and multipliers.
     *
     * @return list of infoboard tiles.
     */
    private List<GameInfoTileItem> getRules() {
        // Scatter tiles come first, then one tile per linear set in the order LINEAR_RULE_SETS was
        // filled; rule pairs follow the HashMap's iteration order.
        List<GameInfoTileItem> ruleTiles = new ArrayList<>();

        for (RuleSet ruleSet : SCATTER_RULE_SETS) {
            GameInfoTileItem.Builder builder = new GameInfoTileItem.Builder(ruleSet.type);
            for (Map.Entry<Integer, Float> entry : ruleSet.rules.entrySet()) {
                builder.addRule(entry.getKey(), entry.getValue());
            }

            if (ruleSet.type == SlotIds.TREASURESLOT) {
                builder.description = "Scatter";
                builder.title = "Treasure";

            } else if (SlotIds.WILDSLOT == ruleSet.type) {
                builder.description = "Substitutes others";
                builder.title = "Wild";
            }

            ruleTiles.add(builder.build());
        }

        for (RuleSet ruleSet : LINEAR_RULE_SETS) {
            GameInfoTileItem.Builder builder = new GameInfoTileItem.Builder(ruleSet.type);
            for (Map.Entry<Integer, Float> entry : ruleSet.rules.entrySet()) {
                builder.addRule(entry.getKey(), entry.getValue());
            }

            if (SlotIds.WILDSLOT == ruleSet.type) {
                builder.description = "Substitutes others";
                builder.title = "Wild";
            }

            ruleTiles.add(builder.build());
        }

        return ruleTiles;
    }

    private int getPaylinesCount() {
        return LocalComboLines.LINES.length;
    }

    /**
     * Create random slots state and notify listener (controller).
     *
     * @see SlotsGame.Listener#onDrySpin(SlotGraphic[][])
     */
    void drySpin() {
        // Changes neither the balance nor calls the spin callbacks; it only reports a random grid.
        SlotGraphic[][] slots = new SlotGraphic[ROWS_COUNT][WHEELS_COUNT];
        for (int r = 0; r < ROWS_COUNT; r++) {
            for (int c = 0; c < WHEELS_COUNT; c++) {
                slots[r][c] = mSlotToGraphic.get(getRandomSlot());
            }
        }
        mListener.onDrySpin(slots);
    }

    /**
     * Uniform over the loaded slots; with none loaded Random.nextInt(0) throws
     * IllegalArgumentException.
     */
    private Slot getRandomSlot() {
        return mSlots.get(RANDOM.nextInt(mSlots.size()));
    }

    /**
     * Process spin and autospins.
     * Generate random cellset (wheels slots).
     * Calculate score.
     *
     * @param autoSpinTimes spins count.
     * @param bet           bet that must be used for all spins.
     * @param lines         activated combo lines count that must be used for all spins.
     */
    void autoSpin(int autoSpinTimes, int bet, int lines) {
        // Handles a single spin; the remaining count is only passed on to onSpinEnd.
        if (autoSpinTimes > 0) {
            // E.g. bet 25 on 20 lines costs 500; a balance of 499 gets onSpinDenied then
            // onLastSpin.
            int totalBet = bet * lines;
            if (mBalance >= totalBet) {
                // The stake is taken and reported before the spin starts, so the listener sees the
                // lower balance first.
                mBalance -= totalBet;
                mListener.onNewBalance(mBalance);
                mListener.onSpinStart();
                try {
                    // Sleeps the worker thread, so events queued behind this spin wait at least
                    // mMinSpinTime.
                    Thread.sleep(mMinSpinTime);
                } catch (InterruptedException e) {
                    // Keeps the interrupt for the worker's owner to see.
                    Thread.currentThread().interrupt();
                }

                Slot[][] slots = new Slot[ROWS_COUNT][WHEELS_COUNT];
                for (int r = 0; r < ROWS_COUNT; r++) {
                    for (int c = 0; c < WHEELS_COUNT; c++) {
                        slots[r][c] = getRandomSlot();
                    }
                }

                SpinResults spinResults = testCellset(slots, bet, lines);

                // Winnings are added after scoring, so newBalance reflects both the stake and the
                // payout.
                mBalance += spinResults.totalPayout;
                spinResults.newBalance = mBalance;

                // Passes autoSpinTimes - 1 as spins left, e.g. 1 becomes 0.
                mListener.onSpinEnd(autoSpinTimes - 1, bet, lines, spinResults);
            } else {
                mListener.onSpinDenied();
                mListener.onLastSpin();
            }

        } else {
            // Zero or negative counts end the sequence without charging.
            mListener.onLastSpin();
        }
    }

    /**
     * Test combinations and convert wheels slots to platform graphic resources.
     *
     * @param slots    wheels (slots).
     * @param bet      bet which will be used for rewards calculation.
     * @param comboCnt desired combinations count.
     *                 May be less then total combination count. Calculation starts from 0.
     * @return spin results.
     */
    private SpinResults testCellset(Slot[][] slots, int bet, int comboCnt) {
        // TODO: optimise? Or YAGNI.

        // TODO: need comboCnt?
        int mustTestLines = Math.min(Math.max(comboCnt, 1), LocalComboLines.LINES.length);

        SpinResults results = new SpinResults();
        for (int i = 0; i < mustTestLines; i++) {
            testLinearCombos(results, slots, LocalComboLines.LINES[i], bet);
        }

        // The scatter is checked on every spin whatever the line count.
        testTreasureScatter(results, slots, bet);

        fillGraphicSlots(results, slots);

        return results;
    }

    private void fillGraphicSlots(SpinResults results, Slot[][] slots) {
        // Keeps the same row-by-wheel shape as the slot grid.
        SlotGraphic[][] graphics = new SlotGraphic[slots.length][slots[0].length];

        for (int i = 0; i < slots.length; i++) {
            for (int j = 0; j < slots[i].length; j++) {
                graphics[i][j] = mSlotToGraphic.get(slots[i][j]);
            }
        }
        results.slots = graphics;
    }

    /**
     * Process current body of game state and calculate score.
     *
     * @param spinResults result of combos search.
     * @param slots current state of wheels (slots tiles).
     * @param bet current bet.
     */
    private void testLinearCombos(SpinResults spinResults, Slot[][] slots, ComboLine comboLine, int bet) {
        // Counts the run from wheel 0: each later cell extends it if it is a wild or equals the
        // first cell, and the first other cell stops it.
        int currentLen = 1;
        int firstSlot = getSlotFromPayline(slots, comboLine, 0);
        for (int i = 1; i < comboLine.length(); i++) {
            int nextSlot = getSlotFromPayline(slots, comboLine, i);

            if (nextSlot == SlotIds.WILDSLOT || nextSlot == firstSlot) {
                currentLen++;
            } else {
                break;
            }
        }

        // The rule set is chosen by the first cell's id alone; ids with no set, such as SLOT5 to
        // SLOT8, and lengths with no rule add nothing.
        for (RuleSet ruleSet : LINEAR_RULE_SETS) {
            if (ruleSet.type == firstSlot && ruleSet.rules.containsKey(currentLen)) {
                // The float product is cast to int, dropping any fraction.
                int payout = (int) (bet * ruleSet.rules.get(currentLen));
                spinResults.totalPayout += payout;

                spinResults.linearCombos.add(new LinearCombo(comboLine, currentLen, payout));

                break;
            }
        }
    }

    /**
     * Reads the row that the payline crosses on the given wheel, then the slot id at that cell.
     */
    private static int getSlotFromPayline(Slot[][] slots, ComboLine comboLine, int wheelIndex) {
        int rowIndex = comboLine.indexAt(wheelIndex);
        return slots[rowIndex][wheelIndex].getId();
    }

    /**
     * Process current body of game state and calculate score.
     *
     * @param spinResults result of combos search.
     * @param slots       current state of wheels (slots tiles).
     * @param bet         current bet.
     */
    private void testTreasureScatter(SpinResults spinResults, Slot[][] slots, int bet) {
        // Counts treasure cells anywhere in the grid and records their rows per wheel.
        int totalCount = 0;

        int[] wheelMasks = new int[WHEELS_COUNT];

        for (int wheel = 0; wheel < WHEELS_COUNT; wheel++) {
            for (int row = 0; row < ROWS_COUNT; row++) {
                if (slots[row][wheel].getId() == SlotIds.TREASURESLOT) {
                    // E.g. treasures in rows 0 and 2 of a wheel give that wheel mask 5.
                    wheelMasks[wheel] |= (1 << row);
                    totalCount++;
                }
            }
        }

        for (RuleSet ruleSet : SCATTER_RULE_SETS) {
            if (ruleSet.type == SlotIds.TREASURESLOT) {

                // Walks the count down to the largest length that has a rule: 7 treasures pay the
                // 5-rule, 10 × bet, and record size 5; counts of 1 or 2 find no rule and add
                // nothing.
                while (totalCount > 0) {

                    if (ruleSet.rules.containsKey(totalCount)) {
                        int payout = (int) (bet * ruleSet.rules.get(totalCount));
                        spinResults.totalPayout += payout;

                        // The same wheelMasks array is stored in the combo, with every treasure
                        // cell marked even when the count was lowered.
                        spinResults.scatterCombos.add(new ScatterCombo(SlotIds.TREASURESLOT, wheelMasks, totalCount, payout));
                        return;
                    }

                    totalCount--;
                }
                break;
            }
        }
    }

    /**
     * Slots ids.
     * Symbolic constants.
     */
    private static class SlotIds {
        /**
         * Ids double as loader keys "0".."9".
         */
        static final int TREASURESLOT = 0; // Scatter
        static final int WILDSLOT = 1;

        static final int SLOT1 = 2;
        static final int SLOT2 = 3;
        static final int SLOT3 = 4;
        static final int SLOT4 = 5;
        static final int SLOT5 = 6;
        static final int SLOT6 = 7;
        static final int SLOT7 = 8;
        static final int SLOT8 = 9;

        static final int[] ALL = {
                TREASURESLOT,
                WILDSLOT,
                SLOT1, SLOT2, SLOT3, SLOT4,
                SLOT5, SLOT6, SLOT7, SLOT8
        };

        /**
         * Picks uniformly among the ten ids in ALL.
         */
        static int getRandomId() {
            int index = RANDOM.nextInt(ALL.length);
            return ALL[index];
        }
    }

    /**
     * Data structure describing combination.
     */
    private static class RuleSet {
        private int type;
        private Map<Integer, Float> rules;

        /**
         * Takes the builder's map itself, so rules added to that builder later also show up in
         * this set.
         */
        private RuleSet(Builder builder) {
            this.type = builder.type;
            this.rules = builder.rules;
        }

        @Override
        public int hashCode() {
            // Mixes type and the rules map, the same fields equals compares.
            int result = 31 * type;
            result = 31 * result + (rules == null ? 0 : rules.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object o) {
            boolean same;

            if (this == o) same = true;
            else if (o == null || getClass() != o.getClass()) same = false;
            else {
                RuleSet ruleSet = (RuleSet) o;

                same = type == ruleSet.type;
                if (same) same = rules.equals(ruleSet.rules);
            }

            return same;
        }

        private static class Builder {
            private int type;
            private Map<Integer, Float> rules = new HashMap<>();

            Builder(int type) {
                this.type = type;
            }

            /**
             * A repeated count replaces the earlier multiplier, as HashMap.put does.
             */
            Builder addRule(int count, float multiplier) {
                rules.put(count, multiplier);
                return this;
            }

            RuleSet build() {
                return new RuleSet(this);
            }
        }
    }
}
