/*
 * Holds one winning line for display: its number and the cell indexes that form it. The array is
 * kept by reference, not copied.
 */
package md.ts14ic.slotsgame.info;

public class GameInfoLineItem {

    int number;
    int[] indexes;

    public GameInfoLineItem(int number, int[] indexes) {
        this.number = number;
        this.indexes = indexes;
    }
}
