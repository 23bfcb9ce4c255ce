package md.ts14ic.slotsgame.game;

/**
 * Describes linear (payline) combination. Linear combo is combination
 * (its minimal length depends on game rules)
 * of same slots (items or symbols) on the same payline.
 */
public final class LinearCombo {
    public final ComboLine mComboLine;
    public final int mLength;
    public final int mPayout;

    /**
     * As built by the game, length counts matching slots from the first wheel, and payout is
     * already multiplied by the bet.
     */
    public LinearCombo(ComboLine comboLine, int length, int payout) {
        mComboLine = comboLine;
        mLength = length;
        mPayout = payout;
    }

    @Override
    public String toString() {
        return "ComboLine <len: " + mLength +
                ", pay: " + mPayout +
                ", line" + mComboLine.toString() + ">";
    }
}
