package md.ts14ic.slotsgame.game.local;

import md.ts14ic.slotsgame.game.ComboLine;

final class LocalComboLines {
    /**
     * Available combo lines.
     */
    final static ComboLine[] LINES = {
            new ComboLine(1, new int[]{2, 2, 2, 2, 2}),
            new ComboLine(2, new int[]{1, 1, 1, 1, 1}),
            new ComboLine(3, new int[]{0, 0, 0, 0, 0}),
            new ComboLine(4, new int[]{1, 0, 1, 2, 1}),
            new ComboLine(5, new int[]{0, 1, 2, 1, 0}),
            new ComboLine(6, new int[]{2, 1, 0, 1, 2}),
            new ComboLine(7, new int[]{1, 0, 0, 0, 1}),
            new ComboLine(8, new int[]{1, 2, 2, 2, 1}),
            new ComboLine(9, new int[]{0, 0, 1, 2, 2}),
            new ComboLine(10, new int[]{2, 2, 1, 0, 0}),
            new ComboLine(11, new int[]{0, 2, 2, 0, 1}),
            new ComboLine(12, new int[]{0, 1, 1, 1, 0}),
            new ComboLine(13, new int[]{2, 1, 1, 1, 2}),
            new ComboLine(14, new int[]{0, 1, 0, 1, 0}),
            new ComboLine(15, new int[]{2, 1, 2, 1, 2}),
            new ComboLine(16, new int[]{1, 1, 0, 1, 1}),
            new ComboLine(17, new int[]{1, 1, 2, 1, 1}),
            new ComboLine(18, new int[]{0, 0, 2, 0, 0}),
            new ComboLine(19, new int[]{2, 2, 0, 2, 2}),
            new ComboLine(20, new int[]{0, 2, 2, 2, 0}),
    };

    /**
     * Private constructor, since the class only carries the static table.
     */
    private LocalComboLines() {
    }
}
