/*
 * Two-argument callback that returns nothing, mirroring the standard BiConsumer.
 */
package md.ts14ic.slotsgame.utils.functional;

public interface BiConsumer<T, U> {
    void accept(T t, U u);
}
