/*
 * Animates one slot reel that shows three graphic tiles at rest. setGraphics must come first: it
 * stores the drawables, shows the first three at rest, randomises a run of four consecutive
 * indexes and sizes the tiles. spinRandomly scrolls those four indexes down endlessly through
 * OffsetAnimator, and spinToPreset swaps in the preset drawables and bounces them into place,
 * after which the reel idles. Each transition is reported to the optional StateListener. While the
 * reel idles, slots passed to startWiggling rock back and forth under WiggleAnimator.
 */
package md.ts14ic.slotsgame.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import md.ts14ic.slotsgame.game.graphic.SlotGraphic;
import md.ts14ic.slotsgame.main.SlotDrawable;
import md.ts14ic.slotsgame.utils.Optional;

public class WheelView extends View {

    /**
     * Four tiles are needed while scrolling, because one sits partly above the top as the others
     * slide down. Three fit the view at rest, and three is also the minimum number of graphics
     * because the rest row is taken from the first three.
     */
    private static final int MAX_TILES_IN_VIEW = 4;
    private static final int MIN_TILES_IN_VIEW = 3;
    /**
     * Scratch array shared by every instance, overwritten by each window-position lookup.
     */
    private static int[] sPos = new int[2];
    private static Random RANDOM = new Random();

    private State mState = State.IDLING;
    private List<Drawable> mDrawables = new ArrayList<>();
    private List<Drawable> mIdleDrawables = new ArrayList<>();
    /**
     * Indexes into mDrawables for the tiles drawn while spinning, top to bottom.
     */
    private int[] mDrawableIndexes = new int[MAX_TILES_IN_VIEW];
    private int mViewHeight;
    private int mViewWidth;
    private int mTileHeight;

    /**
     * Rest-row positions, 0 at the top, that rotate while idling; duplicates are harmless since
     * only contains is used.
     */
    private List<Integer> mWigglySlots = new ArrayList<>();
    private WiggleAnimator mWiggleAnimator = new WiggleAnimator();
    private OffsetAnimator mOffsetAnimator = new OffsetAnimator();

    private Optional<StateListener> mStateListener = Optional.empty();

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The wiggle animation runs from construction; stopWiggling cancels it, and so does a
        // detach.
        mWiggleAnimator.startWiggling();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts again what a detach cancelled.
        if (!mWigglySlots.isEmpty()) {
            mWiggleAnimator.mAnimator.start();
        }
        if (mState == State.SPINNING) {
            mOffsetAnimator.mSpinAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The endless animators hold the view; they are cancelled while it is detached.
        mWiggleAnimator.mAnimator.cancel();
        mOffsetAnimator.mSpinAnimator.cancel();
        super.onDetachedFromWindow();
    }

    public void setListener(StateListener stateListener) {
        mStateListener = Optional.of(stateListener);
    }

    public void setGraphics(List<SlotGraphic> graphics) {
        // Checked before anything is replaced, so a short list leaves the reel as it was; a
        // non-drawable graphic, by contrast, is found only after the old drawables have been
        // cleared.
        if (graphics.size() < MIN_TILES_IN_VIEW) {
            throw new IllegalArgumentException("Must be at least " + MIN_TILES_IN_VIEW + " graphics");
        }
        replaceGraphics(graphics);
        generateIndexes(graphics);
        calculateSizes();
    }

    private void replaceGraphics(List<SlotGraphic> graphics) {
        mDrawables.clear();
        for (SlotGraphic graphic : graphics) {
            if (!(graphic instanceof SlotDrawable)) {
                throw new IllegalArgumentException("Must be a drawable graphic");
            }
            mDrawables.add(((SlotDrawable) graphic).getDrawable());
        }

        mIdleDrawables.clear();
        for (int i = 0; i < MIN_TILES_IN_VIEW; i++) {
            mIdleDrawables.add(mDrawables.get(i));
        }
    }

    private void generateIndexes(List<SlotGraphic> graphics) {
        // With 5 graphics and a start of 3 the indexes become 3, 4, 5, 6 and wrap to 3, 4, 0, 1;
        // because at least three graphics are required, one modulo always brings them into range.
        int startIndex = RANDOM.nextInt(graphics.size());
        for (int i = 0; i < MAX_TILES_IN_VIEW; i++) {
            mDrawableIndexes[i] = startIndex + i;
        }
        int drawablesSize = mDrawables.size();
        for (int i = 0; i < mDrawableIndexes.length; i++) {
            int drawableIndex = mDrawableIndexes[i];
            if (drawableIndex >= drawablesSize) {
                drawableIndex %= drawablesSize;
            }
            mDrawableIndexes[i] = drawableIndex;
        }
    }

    private void calculateSizes() {
        // Measured sizes are zero until the first measure, so onMeasure calls this again; a tile
        // is a third of the view height.
        mViewHeight = getMeasuredHeight();
        mViewWidth = getMeasuredWidth();
        mTileHeight = mViewHeight / MIN_TILES_IN_VIEW;
    }

    public int getSlotScreenX(XSide xSide) {
        getLocationInWindow(sPos);
        int x = sPos[0];
        if (xSide.isCenter()) {
            x += getWidth() / 2;
        } else if (xSide.isRight()) {
            x += getWidth();
        }
        return x;
    }

    /**
     * Slot 0 is the top rest tile; with the view at window y 200 and 100-pixel tiles, slot 1
     * centred gives 200 + 100 + 50 = 350.
     */
    public int getSlotScreenY(int slotNumber, YSide ySide) {
        getLocationInWindow(sPos);
        int y = sPos[1] + mTileHeight * slotNumber;
        if (ySide.isCenter()) {
            y += mTileHeight / 2;
        } else if (ySide.isBottom()) {
            y += mTileHeight;
        }
        return y;
    }

    public void stopWiggling() {
        mWigglySlots.clear();
        mWiggleAnimator.stopWiggling();
    }

    public void startWiggling(int slot) {
        mWigglySlots.add(slot);
        mWiggleAnimator.startWiggling();
    }

    /**
     * The state changes at once, so onDraw switches to the scrolling tiles, but the animator swap
     * is posted to the view's queue and runs on the UI thread after this call returns.
     */
    public void spinRandomly() {
        mState = State.SPINNING;
        if (mStateListener.isPresent()) {
            mStateListener.get().onSpinning();
        }
        mOffsetAnimator.playSpinAnimation();
    }

    /**
     * Every element is checked before the state changes, so a wrong type leaves the reel
     * untouched.
     */
    public void spinToPreset(List<SlotGraphic> preset) {
        for (SlotGraphic slot : preset) {
            if (!(slot instanceof SlotDrawable)) {
                throw new ClassCastException("WheelView needs SlotDrawableGraphics to draw. Got " + slot);
            }
        }

        mState = State.SPINNING_TO_PRESET;
        if (mStateListener.isPresent()) {
            mStateListener.get().onStopping();
        }
        mIdleDrawables.clear();
        for (SlotGraphic slot : preset) {
            SlotDrawable graphic = (SlotDrawable) slot;
            mIdleDrawables.add(graphic.getDrawable());
        }
        mOffsetAnimator.playStopAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        switch (mState) {
            case SPINNING:
                for (int i = 0; (i < MAX_TILES_IN_VIEW) && (i < mDrawableIndexes.length); i++) {
                    Drawable drawable = mDrawables.get(mDrawableIndexes[i]);
                    // Tile i sits at i - 1 tiles plus the offset: at offset 0 the first tile hides
                    // one tile above the top, and as the offset grows to 1 every tile slides down
                    // by one tile height.
                    setDrawableBounds(drawable, (int) ((i - 1 + mOffsetAnimator.getValue()) * mTileHeight));
                    drawable.draw(canvas);
                }
                break;
            case SPINNING_TO_PRESET:
                for (int i = 0; (i < MIN_TILES_IN_VIEW) && (i < mIdleDrawables.size()); i++) {
                    Drawable drawable = mIdleDrawables.get(i);
                    // The stop offset starts at 1, so the preset row enters one tile low,
                    // overshoots 0.3 of a tile upward and settles at its rest position.
                    setDrawableBounds(drawable, (int) ((i + mOffsetAnimator.getValue()) * mTileHeight));
                    drawable.draw(canvas);
                }
                break;
            case IDLING:
                for (int i = 0; (i < MIN_TILES_IN_VIEW) && (i < mIdleDrawables.size()); i++) {
                    Drawable drawable = mIdleDrawables.get(i);
                    setDrawableBounds(drawable, i * mTileHeight);
                    if (mWigglySlots.contains(i)) {
                        canvas.save();
                        // The wiggle value spans -0.5 to 0.5, giving a rotation of up to 15
                        // degrees either way about the tile's centre; save and restore keep the
                        // rotation off the other tiles.
                        canvas.rotate(mWiggleAnimator.mWiggle * 30,
                                drawable.getBounds().exactCenterX(),
                                drawable.getBounds().exactCenterY());
                        drawable.draw(canvas);
                        canvas.restore();
                    } else {
                        drawable.draw(canvas);
                    }
                }
                break;
        }
    }

    /**
     * Scales the drawable so its longer side matches the smaller of tile height and view width,
     * keeping its aspect ratio: a 200 by 100 drawable in 100-pixel tiles of a 120-wide view gets
     * mul 2 and becomes 100 by 50 before padding is subtracted.
     */
    private void setDrawableBounds(Drawable drawable, int top) {
        int graphicWidth = drawable.getIntrinsicWidth();
        int graphicHeight = drawable.getIntrinsicHeight();
        int squareDimension = Math.max(graphicWidth, graphicHeight);
        int squareViewSize = Math.min(mTileHeight, mViewWidth);
        float mul = (float) squareDimension / squareViewSize;
        graphicWidth = (int) (graphicWidth / mul) - getPaddingLeft();
        graphicHeight = (int) (graphicHeight / mul) - getPaddingTop();
        // Centring in the whole view and taking off one tile equals centring within a tile when
        // the view is three tiles high: (300 - 80) / 2 - 100 = 10 = (100 - 80) / 2.
        int spareHeight = (mViewHeight - graphicHeight) / 2 - mTileHeight;
        int spareWidth = (mViewWidth - graphicWidth) / 2;
        drawable.setBounds(
                spareWidth,
                top + spareHeight,
                spareWidth + graphicWidth,
                top + spareHeight + graphicHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        calculateSizes();
    }

    public interface StateListener {
        void onIdle();

        void onSpinning();

        void onStopping();
    }

    private enum State {
        IDLING, SPINNING, SPINNING_TO_PRESET
    }

    /**
     * Holds the single offset that onDraw reads in both moving states, written by whichever of the
     * spin or stop animators is running.
     */
    private class OffsetAnimator {
        private float mOffset = 0f;
        private ValueAnimator mSpinAnimator = new ValueAnimator();
        private ValueAnimator mStopAnimator = new ValueAnimator();
        private ValueAnimatorListener mSpinListener;
        private ValueAnimatorListener mStopListener;

        private OffsetAnimator() {
            initSpinAnimator();
            initStopAnimator();
        }

        private void initSpinAnimator() {
            mSpinAnimator.setFloatValues(0f, 1f);
            mSpinAnimator.setInterpolator(new LinearInterpolator());
            // One 70 ms pass moves the strip down one tile; restarting repeats this indefinitely
            // until a stop or a detach cancels it.
            mSpinAnimator.setDuration(70);
            mSpinAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mSpinAnimator.setRepeatMode(ValueAnimator.RESTART);
            mSpinListener = new ValueAnimatorListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mOffset = (float) animation.getAnimatedValue();
                    if (animation.getAnimatedFraction() < 1f) {
                        postInvalidate();
                    }
                }

                @Override
                public void onAnimationRepeat(final Animator animation) {
                    // At each restart the offset falls back to 0, so every index steps back by
                    // one, wrapping 0 to the last drawable. Each position then shows the drawable
                    // that was just above it, and the scroll looks continuous.
                    int drawablesSize = mDrawables.size();
                    for (int i = 0; i < mDrawableIndexes.length; i++) {
                        int drawableIndex = mDrawableIndexes[i];
                        drawableIndex--;
                        if (drawableIndex < 0) {
                            drawableIndex = drawablesSize - 1;
                        }
                        mDrawableIndexes[i] = drawableIndex;
                    }
                }
            };
            mSpinAnimator.addUpdateListener(mSpinListener);
            mSpinAnimator.addListener(mSpinListener);
        }

        private void initStopAnimator() {
            // Offsets in tiles relative to rest: start one tile low, overshoot upward, swing back,
            // and finish exactly at 0.
            mStopAnimator.setFloatValues(1f, -0.3f, 0.15f, 0f);
            mStopAnimator.setDuration(800);
            mStopAnimator.setRepeatCount(0);
            mStopAnimator.setInterpolator(new BounceInterpolator());
            mStopListener = new ValueAnimatorListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mOffset = (float) animation.getAnimatedValue();
                    postInvalidate();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only here does the reel return to rest and report onIdle, unless a spin
                    // cancelled the stop.
                    if (mState == State.SPINNING_TO_PRESET) {
                        mState = State.IDLING;
                        if (mStateListener.isPresent()) {
                            mStateListener.get().onIdle();
                        }
                    }
                    postInvalidate();
                }
            };
            mStopAnimator.addUpdateListener(mStopListener);
            mStopAnimator.addListener(mStopListener);
        }

        private float getValue() {
            return mOffset;
        }

        private void playStopAnimation() {
            post(new Runnable() {
                @Override
                public void run() {
                    // Cancelling first stops the spin's repeat callback from shifting indexes and
                    // its updates from overwriting the offset during the stop.
                    mSpinAnimator.cancel();
                    mStopAnimator.start();
                }
            });
        }

        private void playSpinAnimation() {
            post(new Runnable() {
                @Override
                public void run() {
                    mStopAnimator.cancel();
                    mSpinAnimator.start();
                }
            });
        }
    }

    private class WiggleAnimator {
        /**
         * Rotation factor read by onDraw; the animator keeps it between -0.5 and 0.5 and reverses
         * direction every second.
         */
        private float mWiggle = 0.15f;
        private ValueAnimator mAnimator = ValueAnimator.ofFloat(-0.5f, 0.5f);

        private ValueAnimatorListener mAnimatorListener = new ValueAnimatorListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mWiggle = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        };

        private WiggleAnimator() {
            mAnimator.setDuration(1000);
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.setRepeatMode(ValueAnimator.REVERSE);
            mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            mAnimator.addUpdateListener(mAnimatorListener);
            mAnimator.addListener(mAnimatorListener);
        }

        /**
         * Posted so that starts and cancels run on the UI thread in the order callers issued them.
         */
        private void startWiggling() {
            post(new Runnable() {
                @Override
                public void run() {
                    mAnimator.start();
                }
            });
        }

        private void stopWiggling() {
            post(new Runnable() {
                @Override
                public void run() {
                    mAnimator.cancel();
                }
            });
        }
    }
}
