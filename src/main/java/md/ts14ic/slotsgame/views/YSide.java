/*
 * Vertical anchor, top, centre or bottom of a tile, used for screen y coordinate lookups.
 */
package md.ts14ic.slotsgame.views;

public enum YSide {
    TOP, CENTER, BOTTOM;

    public boolean isTop() {
        return this == TOP;
    }

    public boolean isCenter() {
        return this == CENTER;
    }

    public boolean isBottom() {
        return this == BOTTOM;
    }
}
