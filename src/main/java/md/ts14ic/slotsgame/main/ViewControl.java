/*
 * Adapts an Android View to Control, mapping enable and disable to setEnabled(true) and
 * setEnabled(false).
 */
package md.ts14ic.slotsgame.main;

import android.view.View;

/**
 * View wrapper
 */
class ViewControl implements Control {
    private final View mView;

    ViewControl(View view) {
        mView = view;
    }

    @Override
    public void enable() {
        mView.setEnabled(true);
    }

    @Override
    public void disable() {
        mView.setEnabled(false);
    }
}
