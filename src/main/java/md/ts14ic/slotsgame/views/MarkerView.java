/*
 * Draws a vertical column of numbered, coloured marker tiles inside a gold frame strip, and lets
 * game code look markers up by their number. Each tile fills one segment of the height, where a
 * segment is the height divided by the marker count plus one, and tiles are separated by a border.
 * onDraw and getMarkerScreenXY both derive tile positions from that same arithmetic, so a change
 * to one must be mirrored in the other. markMarkers and unmarkAllMarkers toggle each marker's
 * enabled flag, which chooses between its own colour and dark grey. setMarkers replaces the whole
 * list and triggers a new measure and draw.
 */
package md.ts14ic.slotsgame.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import md.ts14ic.slotsgame.R;

public class MarkerView extends View {
    /**
     * Scratch objects shared by every instance and overwritten on each call, which keeps onDraw
     * and the position lookup from allocating.
     */
    private static final int[] sPos = new int[2];
    private static RectF sRectF = new RectF();
    private static Rect sTextBounds = new Rect();

    private Paint mTextPaint;
    private Paint mMarkerPaint;
    private Paint mFramePaint;

    private List<Marker> mMarkers = new ArrayList<>();
    private Side mSide = Side.LEFT;


    public MarkerView(Context context) {
        super(context);
        init();
    }

    public MarkerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        parseAttributeSet(context, attrs);
        init();
    }

    private void init() {
        mTextPaint = new Paint();
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.setAntiAlias(true);

        mMarkerPaint = new Paint();
        mMarkerPaint.setAntiAlias(true);

        mFramePaint = new Paint();
        mFramePaint.setAntiAlias(true);
        mFramePaint.setColor(ResourcesCompat.getColor(getResources(), R.color.gold, null));
    }

    private void parseAttributeSet(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MarkerView);
        // Only the attribute's presence matters here: when it is absent getInt returns -1 and the
        // side stays LEFT, while any supplied value, including 0, selects RIGHT.
        mSide = typedArray.getInt(R.styleable.MarkerView_side, -1) == -1
                ? Side.LEFT : Side.RIGHT;
        typedArray.recycle();
    }

    /**
     * The list is kept rather than copied, so markMarkers and unmarkAllMarkers later change the
     * caller's Marker objects; requestLayout is needed because onMeasure sizes the width from the
     * marker count.
     */
    public void setMarkers(List<Marker> markers) {
        mMarkers = markers;
        requestLayout();
        postInvalidate();
    }

    /**
     * Reports a marker's anchor point in window coordinates through the consumer. It reports
     * nothing when no marker carries that number, and reports once per match when several do.
     */
    public void getMarkerScreenXY(int markerNumber, XSide xSide, YSide ySide, XYConsumer actionOnXY) {
        getLocationInWindow(sPos);
        for (int i = 0; i < mMarkers.size(); i++) {
            Marker marker = mMarkers.get(i);
            if (marker.value == markerNumber) {
                int possibleX;
                if (xSide.isRight()) {
                    possibleX = getWidth();
                } else if (xSide.isLeft()) {
                    possibleX = 0;
                } else {
                    possibleX = getWidth() / 2;
                }

                // For a 600-pixel height and 5 markers: segment 600/6 = 100, border 100/max(3,1) =
                // 33, so marker 2 starts at 2*133 = 266 and its centre is 316 before the window
                // offset is added.
                int segmentHeight = getHeight() / (mMarkers.size() + 1);
                int borderWidth = (segmentHeight) / Math.max(mMarkers.size() - 2, 1);
                int offset = i * (segmentHeight + borderWidth);
                int possibleY;
                if (ySide.isBottom()) {
                    possibleY = segmentHeight;
                } else if (ySide.isCenter()) {
                    possibleY = segmentHeight / 2;
                } else {
                    possibleY = 0;
                }
                offset += possibleY;

                actionOnXY.accept(possibleX + sPos[0], offset + sPos[1]);
            }
        }
    }

    public void getMarkerColor(int markerNumber, ColorConsumer actionOnColor) {
        for (Marker marker : mMarkers) {
            if (marker.value == markerNumber) {
                actionOnColor.accept(marker.color);
                break;
            }
        }
    }

    public boolean hasMarker(int markerNumber) {
        for (Marker marker : mMarkers) {
            if (marker.value == markerNumber) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only sets flags to true; markers absent from the list keep their current state, so callers
     * wanting exactly this set enabled call unmarkAllMarkers first.
     */
    public void markMarkers(List<Integer> markers) {
        for (Marker marker : mMarkers) {
            if (markers.contains(marker.value)) {
                marker.enabled = true;
            }
        }
        postInvalidate();
    }

    public void unmarkAllMarkers() {
        for (Marker marker : mMarkers) {
            marker.enabled = false;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        int segmentHeight = height / (mMarkers.size() + 1);
        int borderWidth = (segmentHeight) / Math.max(mMarkers.size() - 2, 1);

        // Draw frame;
        int smallLeft = mSide == Side.LEFT ? 0 : width * 9 / 10;
        int smallRight = mSide == Side.LEFT ? width / 10 : width;
        // The frame occupies the outer tenth of the width on the chosen side and stops two borders
        // short of the bottom.
        sRectF.set(smallLeft, 0, smallRight, height - borderWidth * 2);
        canvas.drawRoundRect(sRectF, 3 * metrics.density, 3 * metrics.density, mFramePaint);

        // Draw markers
        for (int i = 0; i < mMarkers.size(); i++) {
            int offset = i * (segmentHeight + borderWidth);
            Marker marker = mMarkers.get(i);

            // The same tenth of the width insets each tile on all four sides, so for a 100-wide
            // view with 100-high segments a tile spans x 10 to 90 and y offset+10 to offset+90.
            int smallSideOffset = width / 10;
            sRectF.set(smallSideOffset, offset + smallSideOffset, width - smallSideOffset,
                    offset + segmentHeight - smallSideOffset);

            mMarkerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mMarkerPaint.setStrokeWidth(1 * metrics.density);
            // Each tile is drawn twice on the same rectangle: first a filled body in the marker
            // colour, or dark grey when disabled, then a thicker gold outline over its edge.
            mMarkerPaint.setColor(marker.enabled ? marker.color : Color.DKGRAY);
            canvas.drawRoundRect(sRectF, 3 * metrics.density, 3 * metrics.density,
                    mMarkerPaint);

            mMarkerPaint.setStyle(Paint.Style.STROKE);
            mMarkerPaint.setStrokeWidth(2 * metrics.density);
            mMarkerPaint.setColor(ContextCompat.getColor(getContext(), R.color.gold));
            canvas.drawRoundRect(sRectF, 3 * metrics.density, 3 * metrics.density,
                    mMarkerPaint);

            mTextPaint.setShadowLayer(4, 0, 0, Color.BLACK);
            // Text size follows the segment height; the x position centres the measured text
            // bounds, and the baseline sits two thirds of the way down the segment.
            mTextPaint.setTextSize(segmentHeight / 2.3f);
            String text = String.valueOf(marker.value);
            mTextPaint.getTextBounds(text, 0, text.length(), sTextBounds);
            canvas.drawText(text, (width - sTextBounds.width()) / 2,
                    offset + segmentHeight * 2 / 3, mTextPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        // Without an exact width the view asks for one segment height, which makes each segment
        // roughly square; the layout editor preview uses a tenth of the height instead.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = parentWidth;
        } else if (isInEditMode()) {
            width = parentHeight / 10;
        } else {
            width = parentHeight / (mMarkers.size() + 1);
        }
        int height = parentHeight;
        setMeasuredDimension(width, height);
    }

    public interface XYConsumer {
        void accept(int x, int y);
    }

    public interface ColorConsumer {
        void accept(int color);
    }

    private enum Side {
        LEFT, RIGHT
    }

    /**
     * A number, its colour and whether it is shown lit; new markers start enabled.
     */
    public static class Marker {
        private int value;
        private int color;
        private boolean enabled;

        public Marker(int value, int color) {
            this.value = value;
            this.color = color;
            this.enabled = true;
        }
    }
}
