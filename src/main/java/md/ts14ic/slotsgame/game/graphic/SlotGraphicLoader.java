package md.ts14ic.slotsgame.game.graphic;

/**
 * Graphic resource loader for slots.
 */
public interface SlotGraphicLoader {

    /**
     * LocalSlotsGameImpl passes the slot id as decimal text, "0" to "9".
     */
    SlotGraphic getSlot(String id) throws FailedToLoadSlotException;
}
