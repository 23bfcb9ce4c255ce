/*
 * Slot symbol drawn from an Android Drawable; the constructor passes the drawable through
 * Assign.requireNonNull, and getDrawable returns that stored instance.
 */
package md.ts14ic.slotsgame.main;

import android.graphics.drawable.Drawable;

import md.ts14ic.slotsgame.game.graphic.SlotGraphic;
import md.ts14ic.slotsgame.utils.Assign;

/**
 * A drawable based symbol for slot game
 */
public class SlotDrawable extends SlotGraphic {
    private Drawable mDrawable;

    public SlotDrawable(Drawable drawable) {
        mDrawable = Assign.requireNonNull(drawable);
    }

    public Drawable getDrawable() {
        return mDrawable;
    }
}
