/*
 * Wraps an integer slot id; equality and hash both use only that id, so two Slot objects with the
 * same id act as the same key in hash maps.
 */
package md.ts14ic.slotsgame.game;

/**
 * Game slot (symbols or items, each slot has unique type -> identifier).
 */
public class Slot {

    private int mId;

    public Slot(int id) {
        this.mId = id;
    }


    public int getId() {
        return mId;
    }

    @Override
    public int hashCode() {
        return mId;
    }

    @Override
    public boolean equals(Object o) {
        boolean same;
        if (this == o) {
            same = true;
        } else if (o == null || getClass() != o.getClass()) {
            same = false;
        } else {
            Slot slot = (Slot) o;

            same = mId == slot.mId;
        }
        return same;
    }
}
