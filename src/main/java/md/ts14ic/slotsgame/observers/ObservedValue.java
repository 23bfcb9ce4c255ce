package md.ts14ic.slotsgame.observers;

import java.util.ArrayList;
import java.util.List;

/**
 * Observed value in the form of generic type E.
 *
 * @param <E> Generic type to be observed
 */
public class ObservedValue<E> {
    private E mValue;
    private List<Observer<E>> mObservers = new ArrayList<>();

    /**
     * Sets the initial value of the generic type E
     *
     * @param value Sets the value before it is observed
     */
    public ObservedValue(E value) {
        mValue = value;
    }

    /**
     * Returns generic type E value
     *
     * @return Value of generic type E
     */
    public E get() {
        return mValue;
    }

    /**
     * Sets generic type E value and notifies the observers
     *
     * @param value Value of the generic type E
     */
    public void set(E value) {
        // Observers are notified on every call, even when the value is unchanged.
        mValue = value;

        // Runs on the caller's thread in registration order. onValueSet must not add or clear
        // observers, since that changes the list being iterated.
        for (Observer<E> observer : mObservers) {
            observer.onValueSet(this, value);
        }
    }

    /**
     * Adds an observer
     *
     * @param observer Observer notified on every set
     */
    public void addObserver(Observer<E> observer) {
        // Duplicates are kept, so an observer added twice is notified twice.
        mObservers.add(observer);
    }


    /**
     * Also removes observers registered by subclasses, such as the text view updater.
     */
    public void clearObservers() {
        mObservers.clear();
    }

    /**
     * Interface to get the observed values
     *
     * @param <E> Observer's value of the generic type E
     */
    public interface Observer<E> {
        /**
         * Called when new value is set
         *
         * @param self  The observed value
         * @param value Value of the generic type E
         */
        void onValueSet(ObservedValue<E> self, E value);
    }
}
