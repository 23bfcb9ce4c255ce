package md.ts14ic.slotsgame.game;

import java.util.ArrayList;
import java.util.List;

import md.ts14ic.slotsgame.game.graphic.SlotGraphic;

/**
 * Results of spin.
 */
public class SpinResults {

    /**
     * Wheels (tiles).
     * Columns -> wheels tiles.
     * Rows in wheel -> tiles.
     */
    public SlotGraphic[][] slots;

    /**
     * Linear combos (in this case payline combos).
     */
    public List<LinearCombo> linearCombos = new ArrayList<>();

    /**
     * Scatter combo.
     */
    public List<ScatterCombo> scatterCombos = new ArrayList<>();

    /**
     * Total payout (begins from 0 on each spin start).
     */
    public int totalPayout = 0;

    /**
     * Amount of cash after spin end.
     */
    public int newBalance = 0;
}
