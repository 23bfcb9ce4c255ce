/*
 * Holds either one value or nothing. Every empty instance is the one shared EMPTY object, and get
 * throws NoSuchElementException when nothing is held.
 */
package cash.app.art.common;

import java.util.NoSuchElementException;

/**
 * A value that may be absent (java.util.Optional needs API 24).
 */
public final class Optional<T> {

    private static final Optional<?> EMPTY = new Optional<>(null);

    private final T mValue;

    private Optional(T value) {
        mValue = value;
    }

    /**
     * The unchecked cast works for any T because EMPTY holds null, so get never returns a value
     * from it.
     */
    @SuppressWarnings("unchecked")
    public static <T> Optional<T> empty() {
        return (Optional<T>) EMPTY;
    }

    public static <T> Optional<T> of(T value) {
        return new Optional<>(Objects.requireNonNull(value));
    }

    public boolean isPresent() {
        return mValue != null;
    }

    public T get() {
        if (mValue == null)
            throw new NoSuchElementException();
        return mValue;
    }
}
