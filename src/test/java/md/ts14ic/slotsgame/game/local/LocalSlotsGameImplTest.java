/*
 * Checks the local pay rules by scoring fixed grids, with no randomness, through the private
 * testCellset method of LocalSlotsGameImpl, reached by reflection. score() builds a game with the
 * shared loader of empty graphics and calls getGraphics on it. It then turns each int row into
 * Slot objects and returns the SpinResults for the given bet and line count.
 */
package md.ts14ic.slotsgame.game.local;

import org.junit.Test;

import java.lang.reflect.Method;

import md.ts14ic.slotsgame.game.LinearCombo;
import md.ts14ic.slotsgame.game.ScatterCombo;
import md.ts14ic.slotsgame.game.Slot;
import md.ts14ic.slotsgame.game.SpinResults;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * The pay rules of the local game, scored on fixed grids ([row][wheel]; 0 treasure, 1 wild).
 */
public class LocalSlotsGameImplTest {

    private static SpinResults score(int bet, int lines, int[]... rows) throws Exception {
        LocalSlotsGameImpl game = new LocalSlotsGameImpl(0, LocalSlotsGameTest.LOADER, null);
        game.getGraphics(graphics -> { });
        Slot[][] slots = new Slot[rows.length][rows[0].length];
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < rows[r].length; c++) {
                slots[r][c] = new Slot(rows[r][c]);
            }
        }
        Method testCellset = LocalSlotsGameImpl.class.getDeclaredMethod("testCellset", Slot[][].class, int.class, int.class);
        testCellset.setAccessible(true);
        return (SpinResults) testCellset.invoke(game, slots, bet, lines);
    }

    /**
     * These rows hold no treasure or wild, so in these checks the row or treasures under test are
     * the only source of a payout.
     */
    private static final int[] FILLER = {9, 8, 7, 9, 8};

    @Test
    public void paylineRunCountsWildsAfterTheFirstSymbol() throws Exception {
        // Line 1 is the bottom row: 2, wild, 2 then 5 stops the run at three of symbol 2 (x75).
        SpinResults results = score(25, 1, FILLER, FILLER, new int[]{2, 1, 2, 5, 2});
        // The payout is bet × multiplier, 25 × 75 = 1875, and the total is that one combo.
        assertEquals(1, results.linearCombos.size());
        LinearCombo combo = results.linearCombos.get(0);
        assertEquals(1, combo.mComboLine.id());
        assertEquals(3, combo.mLength);
        assertEquals(1875, combo.mPayout);
        assertEquals(1875, results.totalPayout);

        // A leading wild pays on the wild's own table (two wilds x15); two of symbol 4 have no rule.
        assertEquals(375, score(25, 1, FILLER, FILLER, new int[]{1, 1, 3, 5, 6}).totalPayout);
        assertEquals(0, score(25, 1, FILLER, FILLER, new int[]{4, 4, 3, 5, 6}).linearCombos.size());
    }

    @Test
    public void activeLinesAreClampedToOneToTwenty() throws Exception {
        int[] twos = {2, 2, 2, 2, 2};
        // A line count of 0 is raised to 1 and 25 is lowered to 20. With symbol 2 in every cell,
        // each active line pays five of a kind: 20 lines × bet 2 × 750.
        assertEquals(1, score(25, 0, twos, twos, twos).linearCombos.size());
        assertEquals(3, score(25, 3, twos, twos, twos).linearCombos.size());
        SpinResults all = score(2, 25, twos, twos, twos);
        assertEquals(20, all.linearCombos.size());
        assertEquals(20 * 2 * 750, all.totalPayout);
    }

    @Test
    public void treasuresPayAnywhereOnceAndMoreThanFivePayAsFive() throws Exception {
        // Six treasures anywhere form one combo capped at size 5 and paying 25 × 10 = 250 once.
        // Each mask has bit r set for a treasure in row r, so the fourth wheel, with treasures in
        // rows 1 and 2, gives 2 + 4 = 6.
        SpinResults six = score(25, 1, new int[]{0, 9, 0, 8, 7}, new int[]{9, 0, 8, 0, 9}, new int[]{8, 7, 9, 0, 0});
        assertEquals(1, six.scatterCombos.size());
        ScatterCombo combo = six.scatterCombos.get(0);
        assertEquals(5, combo.size);
        assertEquals(250, combo.payout);
        assertArrayEquals(new int[]{1, 2, 1, 6, 4}, combo.wheelMasks);
        assertEquals(250, six.totalPayout);

        // Three treasures pay 25 × 3 = 75 even with 20 lines active, so the line count does not
        // scale the scatter; two treasures form no combo.
        assertEquals(75, score(25, 20, new int[]{0, 9, 0, 8, 7}, new int[]{9, 0, 8, 9, 9}, FILLER).totalPayout);
        assertEquals(0, score(25, 20, new int[]{0, 9, 0, 8, 7}, FILLER, FILLER).scatterCombos.size());
    }
}
