/*
 * RecyclerView decoration that gives each row the same inset, converted once from dp to pixels in
 * the constructor.
 */
package org.welnodex;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Keeps 8dp around every list row.
 */
class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    ItemSpacingDecoration(Context context) {
        // 8dp in pixels, rounded; for example, density 2.75 gives 22.
        spacing = Math.round(8 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // There is no bottom inset, so each row's top inset alone separates it from the row above.
        outRect.set(spacing, spacing, spacing, 0);
    }
}
