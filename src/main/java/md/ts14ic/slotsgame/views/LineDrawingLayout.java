/*
 * ConstraintLayout that overlays its children with pulsing lines and rounded rectangles. Callers
 * build the shapes with addLine and addRect, choose the inner color with setActiveColor and wipe
 * everything with clear. A repeating animator sweeps a shared alpha between 0 and 255 and
 * invalidates the view on each frame. dispatchDraw paints every path twice, a wide gold stroke and
 * then a narrower active-color stroke over it, so the outlined shapes fade in and out together.
 */
package md.ts14ic.slotsgame.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

import md.ts14ic.slotsgame.R;

public class LineDrawingLayout extends ConstraintLayout {
    /**
     * Scratch rectangle shared by all instances. addRect copies its geometry into the path at
     * once, so it holds no lasting state.
     */
    private static RectF sRect = new RectF();

    private int mFrameColor;
    private ValueAnimator mAlphaAnimator = new ValueAnimator();
    private Paint mPaint = new Paint();
    private Path mLinePath = new Path();
    private Path mRectPath = new Path();
    private int mAlpha = 255;
    private int mActiveColor = Color.RED;

    public LineDrawingLayout(Context context) {
        super(context);
        init();
    }

    public LineDrawingLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setAlphaTransitionDuration(int durationMs) {
        mAlphaAnimator.setDuration(durationMs);
    }

    private void init() {
        mAlphaAnimator.setFloatValues(0f, 1f);
        mAlphaAnimator.setDuration(500L);
        mAlphaAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mAlphaAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mAlphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
        ValueAnimatorListener listener = new ValueAnimatorListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // An animated value of 0.5 gives alpha 127; the reverse repeat mode makes it climb
                // to 255 and fall back to 0 endlessly.
                mAlpha = (int) ((Float) animation.getAnimatedValue() * 255F);
                postInvalidate();
            }
        };
        mAlphaAnimator.addUpdateListener(listener);
        mAlphaAnimator.addListener(listener);
        // The pulse starts at construction and repeats while the layout is attached.
        mAlphaAnimator.start();
        mFrameColor = ResourcesCompat.getColor(getResources(), R.color.gold, null);
        mPaint.setAntiAlias(true);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the pulse after a detach cancelled it; the check skips the animator when it is
        // still running from construction.
        if (!mAlphaAnimator.isStarted()) {
            mAlphaAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mAlphaAnimator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        // On a density-2 screen this draws a 10-pixel gold stroke under a 6-pixel active stroke,
        // leaving 2 pixels of gold on each side.
        drawPaths(canvas, mFrameColor, (int) (5 * density));
        drawPaths(canvas, mActiveColor, (int) (3 * density));
    }

    private void drawPaths(Canvas canvas, int color, int strokeWidth) {
        // Alpha is applied after the color because setColor replaces the paint's alpha with the
        // color's own alpha.
        setPaintColor(color);

        mPaint.setStrokeWidth(strokeWidth);
        // Fill-and-stroke makes the endpoint circles solid dots; rectangles use stroke only, so
        // their interiors stay see-through.
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawPath(mLinePath, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(mRectPath, mPaint);
    }

    private void setPaintColor(int color) {
        mPaint.setColor(color);
        mPaint.setAlpha(mAlpha);
    }

    public void setActiveColor(@ColorInt int color) {
        mActiveColor = color;
    }

    public void clear() {
        mLinePath.reset();
        mRectPath.reset();
        postInvalidate();
    }

    public void addLine(int fromX, int fromY, int toX, int toY) {
        // Nothing is invalidated here; new lines appear on the next animator frame, which
        // invalidates the view anyway.
        mLinePath.moveTo(fromX, fromY);
        mLinePath.addCircle(fromX, fromY, 1F, Path.Direction.CW);
        mLinePath.lineTo(toX, toY);
        mLinePath.addCircle(toX, toY, 1F, Path.Direction.CW);
    }

    public void addRect(int left, int top, int right, int bottom) {
        sRect.set(left, top, right, bottom);
        mRectPath.addRoundRect(sRect, 15F, 15F, Path.Direction.CW);
    }
}
