/*
 * Boolean test on one value, for filtering or matching decisions.
 */
package md.ts14ic.slotsgame.utils.functional;

public interface Predicate<T> {
    boolean test(T t);
}
