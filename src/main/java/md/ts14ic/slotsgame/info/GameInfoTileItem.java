/*
 * Describes one symbol's rules tile: the symbol number, its payout rows, and an optional title and
 * description. A Builder collects rows with addRule and fills any text, then build copies its
 * fields into the item.
 */
package md.ts14ic.slotsgame.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import md.ts14ic.slotsgame.utils.Assign;

/**
 * Serializable, and its rows are too, so a tile can be serialized together with its rules list.
 */
public class GameInfoTileItem implements Serializable {

    public int slotType;
    public List<GameInfoRowItem> rules;
    public String title;
    public String description;

    /**
     * Copies references only. The built item shares the builder's rules list, so addRule calls
     * made after build also appear in the item.
     */
    private GameInfoTileItem(Builder builder) {
        slotType = builder.slotType;
        rules = builder.rules;
        title = builder.title;
        description = builder.description;
    }

    public static class Builder {

        private int slotType;
        private List<GameInfoRowItem> rules = new ArrayList<>();
        /**
         * Title and description stay null unless set. The tile adapter then hides the matching
         * text view.
         */
        public String title;
        public String description;

        public Builder(int slotType) {
            this.slotType = slotType;
        }

        public Builder title(String title) {
            // The setter goes through Assign.requireNonNull, while direct assignment to the public
            // field does not.
            this.title = Assign.requireNonNull(title);
            return this;
        }

        public Builder description(String description) {
            this.description = Assign.requireNonNull(description);
            return this;
        }

        /**
         * Rows are kept in call order here. GameInfoRulesFragment reorders them by slotCount
         * before display.
         */
        public Builder addRule(int slotCount, float multiplier) {
            rules.add(new GameInfoRowItem(slotCount, multiplier));
            return this;
        }

        public GameInfoTileItem build() {
            return new GameInfoTileItem(this);
        }
    }
}
