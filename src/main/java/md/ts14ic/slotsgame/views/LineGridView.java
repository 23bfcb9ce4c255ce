/*
 * View that fills one cell per column of a 5-by-3 grid to mark the row each column's line passes
 * through. init picks a random row for every column and one of three random colors. setLineIndexes
 * replaces the rows. onDraw splits the padded area into equal cells and fills the chosen cell in
 * each column.
 */
package md.ts14ic.slotsgame.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class LineGridView extends View {
    private static final int ROWS = 3;
    private static final int COLUMNS = 5;
    private static final Random RANDOM = new Random();

    private int[] mIndexes;
    private Paint mPaint = new Paint();
    private Paint mTextPaint = new Paint();

    public LineGridView(Context context) {
        super(context);
        init();
    }

    public LineGridView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mIndexes = new int[COLUMNS];
        for (int i = 0; i < mIndexes.length; i++) {
            mIndexes[i] = RANDOM.nextInt(ROWS);
        }
        // The random value 0, 1 or 2 is replaced in the same variable by the matching color.
        int color = RANDOM.nextInt(3);
        if (color == 0) {
            color = Color.RED;
        } else if (color == 1) {
            color = Color.GREEN;
        } else {
            color = Color.BLUE;
        }
        mPaint.setColor(color);
        mPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setShadowLayer(4F, 0F, 0F, color);
    }

    /**
     * Stored without requesting a redraw. Entry i sets the row of column i, and a null array makes
     * onDraw draw nothing.
     */
    public void setLineIndexes(int[] indexes) {
        mIndexes = indexes;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mIndexes != null) {
            int paddingLeft = getPaddingLeft();
            int paddingRight = getPaddingRight();
            int paddingTop = getPaddingTop();
            int paddingBottom = getPaddingBottom();
            int viewHeight = getHeight() - paddingBottom - paddingTop;
            int viewWidth = getWidth() - paddingLeft - paddingRight;
            int rectHeight = viewHeight / ROWS;
            // Integer division means a 503-pixel-wide area gives 100-pixel cells, leaving 3 pixels
            // unused at the right.
            int rectWidth = viewWidth / COLUMNS;

            for (int i = 0; i < mIndexes.length; i++) {
                int index = mIndexes[i];
                int left = i * rectWidth + paddingLeft;
                int right = left + rectWidth;
                // With 100-pixel cells and no padding, row 2 in column 3 fills the rectangle from
                // (300, 200) to (400, 300).
                int top = index * rectHeight + paddingTop;
                int bottom = top + rectHeight;
                canvas.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }

}
