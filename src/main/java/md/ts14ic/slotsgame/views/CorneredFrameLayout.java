/*
 * FrameLayout that paints up to four corner drawables behind its children. Resource IDs for
 * top-left, top-right, bottom-right and bottom-left are read from XML attributes into mIds in that
 * order. init then loads each nonzero ID into mDrawables. dispatchDraw places each drawable at its
 * intrinsic size in its corner before the children draw on top.
 */
package md.ts14ic.slotsgame.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import md.ts14ic.slotsgame.R;

public class CorneredFrameLayout extends FrameLayout {
    /**
     * Indexes 0 to 3 mean top-left, top-right, bottom-right and bottom-left; an ID of 0 means no
     * corner. The code-only constructor never fills this array, so it draws no corners.
     */
    private int[] mIds = new int[4];
    private Drawable[] mDrawables = new Drawable[4];

    public CorneredFrameLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public CorneredFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        parseAttributeSet(context, attrs);
        init();
    }

    private void init() {
        for (int i = 0; i < mIds.length; i++) {
            loadDrawable(i);
        }
    }

    private void loadDrawable(int index) {
        if (mIds[index] != 0) {
            mDrawables[index] = ContextCompat.getDrawable(getContext(), mIds[index]);
        }
    }

    private void parseAttributeSet(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CorneredFrameLayout);
        mIds[0] = array.getResourceId(R.styleable.CorneredFrameLayout_top_left, 0);
        mIds[1] = array.getResourceId(R.styleable.CorneredFrameLayout_top_right, 0);
        mIds[2] = array.getResourceId(R.styleable.CorneredFrameLayout_bottom_right, 0);
        mIds[3] = array.getResourceId(R.styleable.CorneredFrameLayout_bottom_left, 0);
        array.recycle();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        for (int i = 0; i < mDrawables.length; i++) {
            drawCorner(canvas, i);
        }

        // Children are drawn after the corners, so they cover any overlap.
        super.dispatchDraw(canvas);
    }

    private void drawCorner(Canvas canvas, int index) {
        Drawable drawable = mDrawables[index];

        if (drawable != null) {
            // horizontal factor is 0, 1, 1, 0 and vertical factor is 0, 0, 1, 1 for corners 0..3
            int x1 = ((index - index * index) / 2 + index)
                    * (getWidth() - drawable.getIntrinsicWidth());
            int y1 = index / 2 * (getHeight() - drawable.getIntrinsicHeight());
            int x2 = x1 + drawable.getIntrinsicWidth();
            int y2 = y1 + drawable.getIntrinsicHeight();
            drawable.setBounds(x1, y1, x2, y2);
            drawable.draw(canvas);
        }
    }
}
