/*
 * Cycles through winning paylines, showing one combo at a time on the activity's
 * LineDrawingLayout. The run loop holds the activity only through a weak reference. On each pass
 * it clears the layout, draws the next combo and then sleeps for the display time. For each combo,
 * drawing is posted to the UI thread: rectangles around the matching slots, connecting lines,
 * strike lines over slots outside the combo, and a line to the combo's marker. The static sPos
 * holds the layout's window offset, which turns slot coordinates into layout-local ones. The combo
 * list is guarded by synchronized methods, so flashCombos and clearCombos can run while the loop
 * is running.
 */
package md.ts14ic.slotsgame.main;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import md.ts14ic.slotsgame.game.LinearCombo;
import md.ts14ic.slotsgame.views.LineDrawingLayout;
import md.ts14ic.slotsgame.views.MarkerView;
import md.ts14ic.slotsgame.views.WheelView;
import md.ts14ic.slotsgame.views.XSide;
import md.ts14ic.slotsgame.views.YSide;

class PaylineFlasher implements Runnable {
    /**
     * Shared by every instance and by the posted runnables, which read it later on the UI thread;
     * nextLine and addLineOverSlot rewrite it before use.
     */
    private static int[] sPos = new int[2]; //Used as an 'out' parameter for getLocationInWindow
    private List<LinearCombo> mCombos = new ArrayList<>();
    private WeakReference<BaseSlotsGameActivity> mWeakActivity;
    /**
     * Volatile so a stop() call from another thread is seen by the loop in run.
     */
    private volatile boolean mIsRunning = true;

    /**
     * Position of the next combo to draw; nextLine wraps it to 0 once it reaches the list size.
     */
    private int mLineIndex = 0;
    /**
     * Milliseconds each combo stays drawn, used as the sleep between loop passes.
     */
    private int mTimePerLineDisplay = 1000;

    PaylineFlasher(BaseSlotsGameActivity activity) {
        mWeakActivity = new WeakReference<>(activity);
    }

    synchronized void clearCombos() {
        mCombos.clear();
    }

    /**
     * Copies the caller's elements into the internal list, so later changes to the caller's list
     * do not reach the loop; synchronized against nextLine.
     */
    synchronized void flashCombos(List<LinearCombo> combos) {
        mCombos.clear();
        mCombos.addAll(combos);
    }

    /**
     * The loop checks the flag only at the top of each pass, so it ends after the current sleep
     * unless the thread is interrupted.
     */
    void stop() {
        mIsRunning = false;
    }

    private void addRectanglesAroundSlots(BaseSlotsGameActivity activity,
                                          final int[] indexes, final int comboLength) {
        // Only the first comboLength wheels get a box; with 5 wheels and comboLength 3, wheels 0,
        // 1 and 2 are boxed.
        for (int i = 0; i < indexes.length && i < comboLength; i++) {
            final int index = indexes[i];

            final WheelView wheelView = activity.mWheelViews.get(i);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int left = wheelView.getSlotScreenX(XSide.LEFT) - sPos[0];
                    int right = wheelView.getSlotScreenX(XSide.RIGHT) - sPos[0];
                    int top = wheelView.getSlotScreenY(index, YSide.TOP) - sPos[1];
                    int bottom = wheelView.getSlotScreenY(index, YSide.BOTTOM) - sPos[1];
                    activity.mLineDrawingLayout.addRect(left, top, right, bottom);
                }
            });
        }
    }

    private void addLines(BaseSlotsGameActivity activity,
                          final int[] indexes, final int comboLength) {
        final LineDrawingLayout lineView = activity.mLineDrawingLayout;

        // Every wheel is visited: with 5 wheels and comboLength 3, lines join 0-1, 1-2, 2-3 and
        // 3-4, and wheels 3 and 4 get a strike line.
        for (int i = 0; i < indexes.length; i++) {
            final int wheelIndex = i;

            final WheelView wheelView = activity.mWheelViews.get(wheelIndex);
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    //Line between slots
                    if (wheelIndex < indexes.length - 1) {
                        addLineBetweenSlots();
                    }

                    //Line over one slot that is outside the combo
                    if (wheelIndex >= comboLength) {
                        addLineOverSlot();
                    }
                }

                private void addLineBetweenSlots() {
                    WheelView nextWheelView = activity.mWheelViews.get(wheelIndex + 1);

                    int fromX = wheelView.getSlotScreenX(XSide.RIGHT) - sPos[0];
                    int toX = nextWheelView.getSlotScreenX(XSide.LEFT) - sPos[0];
                    int fromY = wheelView.getSlotScreenY(indexes[wheelIndex], YSide.CENTER) - sPos[1];
                    int toY = nextWheelView.getSlotScreenY(indexes[wheelIndex + 1], YSide.CENTER) - sPos[1];
                    lineView.addLine(fromX, fromY, toX, toY);
                }

                private void addLineOverSlot() {
                    //Refresh the window position of the drawing layout
                    lineView.getLocationInWindow(sPos);

                    int fromX = wheelView.getSlotScreenX(XSide.LEFT) - sPos[0];
                    int toX = wheelView.getSlotScreenX(XSide.RIGHT) - sPos[0];
                    int fromY = wheelView.getSlotScreenY(indexes[wheelIndex], YSide.CENTER) - sPos[1];
                    // fromY is used at both ends, so the strike line is horizontal through the
                    // slot's centre.
                    lineView.addLine(fromX, fromY, toX, fromY);
                }
            });
        }
    }

    private void connectMarker(BaseSlotsGameActivity activity,
                               final int comboId, final int[] paylineIndexes) {
        // The combo's marker is on the left if the left marker view has it, and otherwise on the
        // right. A left marker links to the first wheel's left edge, and a right marker links to
        // the last wheel's right edge.
        final boolean isLeftMarker = activity.mLeftMarkerView.hasMarker(comboId);
        MarkerView markerView = isLeftMarker
                ? activity.mLeftMarkerView : activity.mRightMarkerView;

        //Line from marker to the first/last slot of the payline
        markerView.getMarkerScreenXY(comboId, isLeftMarker ? XSide.RIGHT : XSide.LEFT, YSide.CENTER,
                new MarkerView.XYConsumer() {
                    @Override
                    public void accept(int x, int y) {
                        WheelView wheelView = isLeftMarker
                                ? activity.getFirstWheel() : activity.getLastWheel();
                        // The left side uses the first payline slot and the right side uses the
                        // last one, matching the wheel chosen above.
                        int slotIndex = isLeftMarker ?
                                paylineIndexes[0] : paylineIndexes[paylineIndexes.length - 1];
                        int fromX = x - sPos[0];
                        int fromY = y - sPos[1];
                        int toX = wheelView.getSlotScreenX(isLeftMarker ? XSide.LEFT : XSide.RIGHT) - sPos[0];
                        int toY = wheelView.getSlotScreenY(slotIndex, YSide.CENTER) - sPos[1];

                        activity.mLineDrawingLayout.addLine(fromX, fromY, toX, toY);
                    }
                });
    }

    /**
     * Synchronized with flashCombos and clearCombos, so the list cannot change between the size
     * check and get.
     */
    private synchronized void nextLine(final BaseSlotsGameActivity activity) {
        int size = mCombos.size();

        if (size > 0) {
            //Wrap around once all lines were shown
            if (mLineIndex >= size) {
                mLineIndex = 0;
            }

            LinearCombo combo = mCombos.get(mLineIndex);
            int comboId = combo.mComboLine.id();
            int[] indexes = combo.mComboLine.indexes();

            //Offset of the drawing layout in the window
            activity.mLineDrawingLayout.getLocationInWindow(sPos);

            boolean isLeftMarker = activity.mLeftMarkerView.hasMarker(comboId);
            MarkerView markerView = isLeftMarker
                    ? activity.mLeftMarkerView : activity.mRightMarkerView;

            // Makes the layout's active colour the colour of this combo's marker.
            markerView.getMarkerColor(comboId, new MarkerView.ColorConsumer() {
                @Override
                public void accept(int color) {
                    activity.mLineDrawingLayout.setActiveColor(color);
                }
            });

            addRectanglesAroundSlots(activity, indexes, combo.mLength);
            addLines(activity, indexes, combo.mLength);
            connectMarker(activity, comboId, combo.mComboLine.indexes());
        }

        // Incremented even when the list is empty; the wrap check above brings it back into range
        // on the next call.
        mLineIndex++;
    }

    public void setTimePerLineDisplay(int timeMs) {
        mTimePerLineDisplay = timeMs;
    }

    @Override
    public void run() {
        try {
            while (mIsRunning) {
                BaseSlotsGameActivity activity = mWeakActivity.get();

                // The activity has been garbage collected, so the loop ends for good.
                if (activity == null) {
                    //Activity is gone
                    mIsRunning = false;
                    return;
                }

                final LineDrawingLayout drawingView = activity.mLineDrawingLayout;

                // If the layout is missing, drawing is skipped for this pass, but the loop still
                // sleeps and tries again.
                if (drawingView != null) {
                    drawingView.clear();
                    nextLine(activity);
                }

                Thread.sleep(mTimePerLineDisplay);
            }
        } catch (InterruptedException e) {
            // An interrupt during sleep ends the loop in the same way as stop().
            mIsRunning = false;
        }
    }
}
