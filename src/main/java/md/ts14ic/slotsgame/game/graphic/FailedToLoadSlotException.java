/*
 * Checked IOException subtype that a SlotGraphicLoader may throw when a slot graphic can't be
 * loaded; the game logs it and skips that slot.
 */
package md.ts14ic.slotsgame.game.graphic;

import java.io.IOException;

public class FailedToLoadSlotException extends IOException {
    public FailedToLoadSlotException() {
    }

    public FailedToLoadSlotException(String message) {
        super(message);
    }

    public FailedToLoadSlotException(String message, Throwable cause) {
        super(message, cause);
    }

    public FailedToLoadSlotException(Throwable cause) {
        super(cause);
    }
}
