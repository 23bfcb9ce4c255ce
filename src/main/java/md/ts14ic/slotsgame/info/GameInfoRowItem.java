/*
 * Holds one payout row: the slot count it applies to and its multiplier.
 */
package md.ts14ic.slotsgame.info;

import java.io.Serializable;

/**
 * Serializable so it can travel inside a serialized GameInfoTileItem's rules list.
 */
public class GameInfoRowItem implements Serializable {

    int slotCount;
    float multiplier;

    GameInfoRowItem(int slotCount, float multiplier) {
        this.slotCount = slotCount;
        this.multiplier = multiplier;
    }
}
