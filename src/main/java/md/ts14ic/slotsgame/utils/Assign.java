/*
 * Static helpers for null checks and class-checked casts.
 */
package md.ts14ic.slotsgame.utils;

public final class Assign {
    private Assign() {
    }

    public static <T> T requireNonNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }

        return obj;
    }

    /**
     * Returns null when obj is not an instance of klass; Class.cast also lets null through, so
     * null input gives null.
     */
    public static <T> T castOrNull(Object obj, Class<T> klass) {
        T result = null;

        try {
            result = cast(obj, klass);
        } catch (ClassCastException e) {
            // ignore
        }

        return result;
    }

    public static <T> T cast(Object obj, Class<T> klass) {
        return klass.cast(obj);
    }
}
