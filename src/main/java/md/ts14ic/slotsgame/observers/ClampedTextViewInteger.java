package md.ts14ic.slotsgame.observers;

import android.widget.TextView;

/**
 * IMPORTANT! Do not leak context from the instance of this
 */
public class ClampedTextViewInteger extends TextViewInteger {
    private int mMin, mMax;

    public ClampedTextViewInteger(TextView textView, int clampMin, int clampMax) {
        super(textView);
        mMin = clampMin;
        mMax = clampMax;
    }

    @Override
    public void set(Integer integer) {
        // Clamps to [mMin, mMax]. With 0 and 100, 150 shows 100 and -5 shows 0.
        super.set(Math.max(Math.min(integer, mMax), mMin));
    }
}
