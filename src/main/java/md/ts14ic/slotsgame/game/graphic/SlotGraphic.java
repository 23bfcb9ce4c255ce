package md.ts14ic.slotsgame.game.graphic;

/**
 * Opaque to the game, which only stores it and hands it to the listener.
 */
public abstract class SlotGraphic {
    // TODO: data structure desrcibing slot resource (bitmap, vector data).
    // Note: isomorph to program API (platform)
}
