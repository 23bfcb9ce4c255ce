package md.ts14ic.slotsgame.game;

import java.util.Arrays;

/**
 * Describes scatter combination. Scatter combo is combination
 * of same slots (items, symbols) anywhere.
 */
public final class ScatterCombo {
    /**
     * Bit masks (for each wheel), shows that slots in that positions belongs to combo.
     * Bit N set in a wheel mask means the slot in row N of that wheel belongs to combo,
     * e.g. mask 5 (1 << 0 | 1 << 2) marks the first and the third rows.
     */
    public final int[] wheelMasks;
    public final int slotType;
    public final int size;
    public final int payout;

    /**
     * size is the count that was paid, which can be below the bits set in wheelMasks: six
     * treasures pay as five, but all six stay marked.
     */
    public ScatterCombo(int slotType, int[] wheelMasks, int size, int payout) {
        this.slotType = slotType;
        this.wheelMasks = wheelMasks;
        this.size = size;
        this.payout = payout;
    }

    @Override
    public String toString() {
        return "Combo <typ: " + slotType +
                ", pay: " + payout +
                ", slot: " + Arrays.toString(wheelMasks) +
                ", size: " + size + ">";
    }
}
