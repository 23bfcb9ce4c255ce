/*
 * Compares two ints as -1, 0 or 1 without subtracting, since subtraction could overflow;
 * compare(3, 7) is -1.
 */
package md.ts14ic.slotsgame.utils;

public final class Ints {
    private Ints() {
    }

    public static int compare(int a, int b) {
        return a < b ? -1 : (a == b ? 0 : 1);
    }
}
