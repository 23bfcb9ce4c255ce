package cash.app.art.booster;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;

/**
 * Wraps one view in its own overlay window centered on screen; x and y are offsets from the
 * center.
 */
class FloatingView<V extends View> {
    private V mView;
    private WindowManager mWindowManager;

    private FrameLayout mViewFrame;
    private LayoutParams mFrameParams;
    private boolean mAttached = false;

    /**
     * Width and height are in dp; at density 2.0, 64 becomes 128 px. Re-attaching removes the
     * previous window first.
     */
    void attach(V view, int width, int height) {
        if (mAttached) {
            deattach();
        }
        Context c = view.getContext();
        DisplayMetrics metrics = c.getResources().getDisplayMetrics();
        mWindowManager = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        // Not focusable, so keys and input still go to the app underneath.
        mFrameParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                LayoutParams.TYPE_PHONE,
                LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        mFrameParams.gravity = Gravity.CENTER;
        mViewFrame = new FrameLayout(c);
        mWindowManager.addView(mViewFrame, mFrameParams);

        mViewFrame.addView(view);
        // Layout params exist only after addView, and are FrameLayout params because the parent is
        // a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.width = (int)(width * metrics.density);
        params.height = (int)(height * metrics.density);
        mViewFrame.updateViewLayout(view, params);
        mView = view;
        mAttached = true;
    }

    void deattach() {
        mWindowManager.removeView(mViewFrame);
        mViewFrame.removeView(mView);
        mAttached = false;
    }

    /**
     * durationMs is in milliseconds; the move starts from the current position.
     */
    void move(int destX, int destY, int durationMs) {
        move(getX(), getY(), destX, destY, durationMs, 0);
    }

    void move(final int fromX, final int fromY, final int destX, final int destY, int durationMs, int startDelay) {
        final Path path = new Path();
        path.moveTo(fromX, fromY);
        path.lineTo(destX, destY);

        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float[] mPoints = new float[2];
            public void onAnimationUpdate(ValueAnimator animation) {

                PathMeasure pm = new PathMeasure(path, false);
                pm.getPosTan(pm.getLength() * animation.getAnimatedFraction(), mPoints, null);

                int x = (int) mPoints[0];
                int y = (int) mPoints[1];
                setXY(x, y);
            }
        });
        animator.setStartDelay(startDelay);
        animator.setDuration(durationMs);
        animator.start();
    }

    void setXY(int x, int y) {
        // Ignored once detached, so animations still running after deattach do not touch a removed
        // window.
        if (mAttached) {
            mFrameParams.x = x;
            mFrameParams.y = y;
            mWindowManager.updateViewLayout(mViewFrame, mFrameParams);
        }
    }

    /**
     * Valid only after attach, since the params are created there.
     */
    int getX() {
        return mFrameParams.x;
    }

    void setX(int x) {
        setXY(x, getY());
    }

    int getY() {
        return mFrameParams.y;
    }

    void setY(int y) {
        setXY(getX(), y);
    }

    void move(int fromX, int fromY, int destX, int destY, int durationMs) {
        move(fromX, fromY, destX, destY, durationMs, 0);
    }

    void move(int destX, int destY, int durationMs, int startDelay) {
        move(getX(), getY(), destX, destY, durationMs, startDelay);
    }

    V getView() {
        return mView;
    }

    FrameLayout getViewGroup() {
        return mViewFrame;
    }

    /**
     * Pixel width of the frame; it is 0 until the window has been laid out.
     */
    int getWidth() {
        return mViewFrame.getWidth();
    }

    int getHeight() {
        return mViewFrame.getHeight();
    }
}
