/*
 * Single-argument callback that returns nothing, for side-effecting operations on values.
 */
package md.ts14ic.slotsgame.utils.functional;

public interface Consumer<T> {
    void accept(T t);
}
