/*
 * Helpers that cast or null-check a value and fail at once.
 */
package cash.app.art.common;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public abstract class Objects {

    /**
     * Returns null both for null input and for an object of another type, because Class.cast lets
     * null through and throws only on a mismatch.
     */
    @Nullable
    public static <T> T castOrNull(@Nullable Object obj, @NonNull Class<T> cls) {
        T castedObject;
        try {
            castedObject = cast(obj, cls);
        } catch (ClassCastException notCasted) {
            castedObject = null;
        }
        return castedObject;
    }

    @Nullable
    public static <T> T cast(@Nullable Object obj, @NonNull Class<T> cls) {
        return cls.cast(obj);
    }

    /**
     * Throws a NullPointerException with no message.
     */
    @NonNull
    public static <T> T requireNonNull(@Nullable T obj) {
        if (obj == null)
            throw new NullPointerException();
        return obj;
    }
}
