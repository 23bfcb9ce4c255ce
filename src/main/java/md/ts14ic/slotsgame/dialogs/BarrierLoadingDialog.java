/*
 * Reference-counts show and dismiss calls so that one shared loading dialog appears on the first
 * show and hides only when the count falls back to zero.
 */
package md.ts14ic.slotsgame.dialogs;

import android.content.Context;

import md.ts14ic.slotsgame.observers.ObservedInteger;
import md.ts14ic.slotsgame.observers.ObservedValue;

public class BarrierLoadingDialog extends LoadingDialog {

    private ObservedInteger mBarrier = new ObservedInteger(0);

    public BarrierLoadingDialog(Context context) {
        super(context);

        mBarrier.addObserver(new ObservedValue.Observer<Integer>() {
            @Override
            public void onValueSet(ObservedValue<Integer> self, Integer integer) {
                // Pulls the count back to zero, so an extra dismiss cannot leave it negative and
                // block the next show.
                if (integer < 0) {
                    self.set(0);
                }
            }
        });
    }

    @Override
    public void show() {
        if (mBarrier.get() == 0) {
            super.show();
        }

        // to avoid overflow
        if (mBarrier.get() < Integer.MAX_VALUE) {
            mBarrier.add(1);
        }
    }

    @Override
    public void dismiss() {
        mBarrier.substract(1);

        if (mBarrier.get() == 0) {
            super.dismiss();
        }
    }

    public void dismissAll() {
        // The count is reset only while the dialog is visible.
        if (isShowing()) {
            mBarrier.set(0);
            super.dismiss();
        }
    }
}
