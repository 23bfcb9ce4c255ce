/*
 * Horizontal anchor, left edge, centre or right edge, used when asking views for screen x
 * coordinates.
 */
package md.ts14ic.slotsgame.views;

public enum XSide {
    LEFT, CENTER, RIGHT;

    public boolean isRight() {
        return this == RIGHT;
    }

    public boolean isCenter() {
        return this == CENTER;
    }

    public boolean isLeft() {
        return this == LEFT;
    }
}
