/*
 * Produces a value of type T on demand, taking no arguments.
 */
package md.ts14ic.slotsgame.utils.functional;

public interface Supplier<T> {
    T get();
}
