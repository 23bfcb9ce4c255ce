package md.ts14ic.slotsgame.observers;

import android.widget.TextView;

import java.util.Locale;

/**
 * IMPORTANT! Do not leak context from the instance of this
 */
public class TextViewInteger extends ObservedInteger {
    /**
     * Starts at 0 and shows each new value in the text view
     */
    public TextViewInteger(final TextView textView) {
        super(0);

        addObserver(new ObservedValue.Observer<Integer>() {
            @Override
            public void onValueSet(ObservedValue<Integer> self, final Integer value) {
                // set may be called from any thread. post moves the text update onto the view's
                // thread, in call order.
                textView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the default locale, so the digits follow it.
                        textView.setText(String.format(Locale.getDefault(), "%1$d", value));
                    }
                });
            }
        });
    }
}
