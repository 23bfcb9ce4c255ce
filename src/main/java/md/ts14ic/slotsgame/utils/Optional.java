/*
 * Holds one value or none. Every empty instance is the shared EMPTY, and a present one never holds
 * null, so isPresent and get always agree.
 */
package md.ts14ic.slotsgame.utils;

import java.util.NoSuchElementException;

/**
 * A value that may be absent.
 */
public final class Optional<T> {
    private static final Optional<?> EMPTY = new Optional<>(null);

    private final T mValue;

    private Optional(T value) {
        mValue = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> Optional<T> empty() {
        // The unchecked cast has no effect at runtime, since EMPTY holds no value of any type.
        return (Optional<T>) EMPTY;
    }

    public static <T> Optional<T> of(T value) {
        return new Optional<>(Assign.requireNonNull(value));
    }

    public static <T> Optional<T> ofNullable(T value) {
        // Null maps to the shared empty instance rather than to a new object.
        return value == null ? Optional.<T>empty() : new Optional<>(value);
    }

    public boolean isPresent() {
        return mValue != null;
    }

    public T get() {
        if (mValue == null) {
            throw new NoSuchElementException();
        }
        return mValue;
    }
}
