/*
 * Integer observed value with arithmetic helpers; each one reads the current value, applies the
 * operation and calls set, so every observer is notified.
 */
package md.ts14ic.slotsgame.observers;

/**
 * Observed value in the form of an integer.
 */
public class ObservedInteger extends ObservedValue<Integer> {
    public ObservedInteger(int initialValue) {
        super(initialValue);
    }

    public void add(int value) {
        set(get() + value);
    }

    public void substract(int value) {
        set(get() - value);
    }

    public void multiply(int value) {
        set(get() * value);
    }

    /**
     * Integer division truncates toward zero, so 7 divided by 2 gives 3; a zero divisor throws
     * ArithmeticException before set runs.
     */
    public void divide(int value) {
        set(get() / value);
    }
}
