package md.ts14ic.slotsgame.game;

import java.io.Serializable;
import java.util.List;

import md.ts14ic.slotsgame.game.graphic.SlotGraphic;
import md.ts14ic.slotsgame.info.GameInfoTileItem;
import md.ts14ic.slotsgame.utils.functional.Consumer;

/**
 * Slots game interface.
 * Used as entry for game module.
 */
public interface SlotsGame {

    /**
     * In LocalSlotsGame these callbacks run on its worker thread, not on the thread that made the
     * request.
     */
    interface Listener {
        /**
         * Notify listener about spin (rotation of wheels (slots)) start.
         */
        void onSpinStart();

        /**
         * Notify listener about spin (rotation of wheels (slots)) end.
         *
         * @param spinsLeft amount of spins left till autospin end.
         * @param bet last bet.
         * @param lines amount of activated (and checked) combo lines.
         * @param results description of spin results.
         */
        void onSpinEnd(int spinsLeft, int bet, int lines, SpinResults results);

        /**
         * Notify that spin denied.
         * This happens if current balance is not enough for at least one spin (<value of betted combo lines> x <bet>)
         * with current bet or combo lines count.
         */
        void onSpinDenied();

        /**
         * Notify that this is finishes spin in sequence.
         */
        void onLastSpin();

        /**
         * Notify about new balance (current amount of cash).
         *
         * @param currentBalance new amount of cash.
         */
        void onNewBalance(int currentBalance);

        /**
         * Delivers a random grid indexed [row][wheel]; no bet is taken and the balance does not
         * change.
         */
        void onDrySpin(SlotGraphic[][] slots);
    }

    /**
     * Java serialization of Info also needs every element of both lists to be serializable;
     * ComboLine is.
     */
    class Info implements Serializable {

        public List<GameInfoTileItem> rules;
        public List<ComboLine> combolines;

        /**
         * LocalSlotsGameImpl sets minPaylines to 1, or to 0 when there are no combo lines.
         */
        public int minPaylines;
        public int maxPaylines;

        /**
         * One spin costs bet times activated lines, e.g. 25 × 20 = 500.
         */
        public int minBet;
        public int maxBet;
        public int betStep;
    }

    /**
     * Starts autospin with <bet> and <combo lines>.
     *
     * @param autoSpinTimes spins count.
     * @param bet bet that must be used for all spins.
     * @param lines activated combo lines count that must be used for all spins.
     */
    void autoSpin(int autoSpinTimes, int bet, int lines);

    /**
     * Starts the game.
     */
    void start();

    /**
     * Called when game must be finished.
     */
    void stop();

    /**
     * Use this method to get game info. Useful, when current state is unknown.
     *
     * @param infoGetter callback for sending game info.
     */
    void getGameInfo(Consumer<Info> infoGetter);

    /**
     * Simular to {@link #autoSpin(int, int, int)} that generates rotation of wheels (slots).
     * Doesn't affects on game state.
     */
    void drySpin();

    /**
     * Use this method to get current cash.
     *
     * @param scoreGetter callback for sending current cash.
     */
    void getBalance(Consumer<Integer> scoreGetter);

    /**
     * Use this method to get supported slots graphic sources.
     *
     * @param graphicsConsumer callback for sending graphics of supported slots.
     */
    void getGraphics(Consumer<List<SlotGraphic>> graphicsConsumer);

    /**
     * Desired spining time.
     * May be useful, if game is too fast.
     *
     * @param milliseconds desired spining time.
     */
    void setMinimumSpinTime(int milliseconds);

}
