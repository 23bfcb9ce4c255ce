/*
 * Holds one payline as an id plus a row index for each wheel, so indexAt(w) gives the row the
 * payline crosses on wheel w; the game logic reads these to pick cells from its row-by-wheel grid.
 */
package md.ts14ic.slotsgame.game;

import java.io.Serializable;

/**
 * Describes payline (combo line) - sorted indexes of slots that compose payline (combo line).
 */
public class ComboLine implements Serializable {
    private final int mId;
    private final int[] mIndexes;

    public ComboLine(int id, int[] indexes) {
        mId = id;
        mIndexes = indexes;
    }

    public int id() {
        return mId;
    }

    public int length() {
        return mIndexes.length;
    }

    public int[] indexes() {
        return mIndexes;
    }

    public int indexAt(int column) {
        return mIndexes[column];
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Digits are joined with no separator, e.g. {0, 1, 2, 1, 0} prints as |01210|.
        builder.append("|");
        for (int i : mIndexes) {
            builder.append(i);
        }
        builder.append("|");
        return builder.toString();
    }
}
