/*
 * Rotates strings by a shift fixed at construction.
 */
package org.welnodex;

/**
 * Rotates a string left by a fixed number of characters, e.g. 4 turns "abcdef" into "efabcd".
 */
class StringTransform {

    private int shift;

    StringTransform(int shift) {
        this.shift = shift;
    }

    String transform(String value) {
        // Returning here avoids taking a remainder by a zero length.
        if (value.isEmpty()) {
            return value;
        }
        // The shift wraps around the length; for example, shift 10 on "abcd" gives k = 2 and the
        // result "cdab".
        int k = shift % value.length();
        return value.substring(k) + value.substring(0, k);
    }
}
