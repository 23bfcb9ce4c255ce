/*
 * Draws a battery-style water fill: a translucent area whose top sits at mProgress/mMaxProgress of
 * the height, two opposed scrolling wave rows along that edge, and ten rising bubbles. A
 * RedrawHandler invalidates the view every 20 ms, and each onDraw advances the wave offset and
 * bubble positions by one step, so animation speed follows frame rate. setProgress only stores the
 * level, which the next frame picks up.
 */
package cash.app.art.lockscreen;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import cash.app.art.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

public class WaterView extends View {

    private static final int BUBBLES_COUNT = 10;
    private static final int MIN_BUBBLE_SIZE = 10;
    private static final int MAX_BUBBLE_SIZE = 25;

    /**
     * Waves per screen width: a 1080 px screen gives a 720 px wavelength.
     */
    private static final float WAVE_COUNT = 1.5f;

    private int mProgress;
    private int mMaxProgress;
    private int mFgColor;

    /**
     * The point is a bubble's center, moved in place every frame; the integer is its radius in
     * pixels.
     */
    private ArrayList<Pair<Point, Integer>> bubblesPositions = new ArrayList<>();

    private Paint waterPaint;
    private Random random = new Random();
    private Path wavePath = new Path();
    private int mFrameCounter = 0;
    private int mScreenWidth;

    public WaterView(Context context) {
        super(context);
        mFgColor = Color.BLUE;
        mProgress = 50;
        mMaxProgress = 100;
        init();
    }

    public WaterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WaterViewAttrs helper = new WaterViewAttrs(context, attrs, 0);
        mFgColor = helper.fgColor;
        mProgress = helper.progress;
        mMaxProgress = helper.maxProgress;
        init();
    }

    private void init() {
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        float density = getResources().getDisplayMetrics().density;
        setLayerType(LAYER_TYPE_HARDWARE, null);
        Handler redrawHandler = new RedrawHandler(this);
        waterPaint = new Paint();
        waterPaint.setStrokeWidth(1);
        waterPaint.setColor(mFgColor);
        waterPaint.setAlpha(60);
        waterPaint.setAntiAlias(true);

        for (int i = 0; i < BUBBLES_COUNT; ++i) {
            // Starting positions are arbitrary within 0 to 999 px; a bubble is placed inside the
            // view's width only after it first rises past the water top.
            Point pos = new Point(random.nextInt(1000), random.nextInt(1000));
            // nextInt(15) + 10 gives 10 to 24 dp; the compound multiply truncates back to int, so
            // 17 at density 2.75 becomes 46 px.
            int size = random.nextInt(MAX_BUBBLE_SIZE - MIN_BUBBLE_SIZE) + MIN_BUBBLE_SIZE;
            size *= density;
            bubblesPositions.add(new Pair<>(pos, size));
        }
        // The first message starts the loop; the handler reposts itself after that.
        redrawHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        int minSize = Math.min(width, height);

        // A 1080x600 view gives an amplitude of 20 px.
        float amplitude = minSize / 30.0f;
        float progressFloat = (float) mProgress / mMaxProgress;
        // Progress 37 of 100 on a 600 px height gives 378, and waterStartY is 398: the flat water
        // sits one amplitude lower so wave crests reach up to 378.
        float waterStartYLess = height * (1.0f - progressFloat);
        int waterStartY = (int) (waterStartYLess + amplitude);

        int waveLength = (int) (mScreenWidth / WAVE_COUNT);
        // Fractions of one wavelength: the first curve rises from waterStartY to a crest one
        // amplitude higher at half a wavelength, the second returns to waterStartY at the full
        // wavelength.
        int controlPoint1 = (int)(waveLength * 0.2f);
        int controlPoint2 = (int)(waveLength * 0.46f);
        int controlPoint3 = waveLength / 2;
        int controlPoint4 = (int)(waveLength * 0.7f);
        int controlPoint5 = (int)(waveLength * 0.72f);
        // On a 1080 px screen the waves move 10 px per frame, about 500 px per second at one frame
        // per 20 ms.
        int stepMove = mScreenWidth / 100;

        canvas.drawRect(0, waterStartY, width, height, waterPaint);
        // The rectangles overlap below waterStartY + amplitude, so with alpha 60 the deeper band
        // is painted twice and looks darker.
        canvas.drawRect(0, waterStartY + amplitude, width, height, waterPaint);

        mFrameCounter += stepMove;
        // The pattern repeats every wavelength, so wrapping the offset to 0 causes no visible
        // jump.
        if (mFrameCounter >= waveLength) mFrameCounter = 0;

        // Upper row: humps start at j minus the offset and move left as mFrameCounter grows; one
        // extra wavelength on each side keeps both edges covered while shifted.
        for (int j = width + waveLength; j > -waveLength; j = j - waveLength) {
            wavePath.reset();
            wavePath.moveTo(j - mFrameCounter, waterStartY);
            wavePath.cubicTo(j - mFrameCounter + controlPoint1, waterStartY, j - mFrameCounter + controlPoint2,
                    waterStartY - amplitude, j - mFrameCounter + controlPoint3, waterStartY - amplitude);
            wavePath.cubicTo(j -mFrameCounter + controlPoint4, waterStartY - amplitude, j - mFrameCounter + controlPoint5,
                    waterStartY, j -mFrameCounter + waveLength, waterStartY);
            canvas.drawPath(wavePath, waterPaint);
        }
        // Lower row sits one amplitude deeper with humps reaching up to waterStartY, shifted 100
        // px and moving right, so the two rows cross.
        for (int k = -waveLength - 100; k < width - 100; k += waveLength) {
            wavePath.reset();
            wavePath.moveTo(k + mFrameCounter + 100, waterStartY + amplitude);
            wavePath.cubicTo(k + mFrameCounter + 100 + controlPoint1, waterStartY + amplitude,
                    k + mFrameCounter + 100 + controlPoint2, waterStartY,
                    k + mFrameCounter + 100 + controlPoint3, waterStartY);
            wavePath.cubicTo(k + mFrameCounter + 100 + controlPoint4, waterStartY,
                    k + mFrameCounter + 100 + controlPoint5, waterStartY + amplitude,
                    k + mFrameCounter + 100 + waveLength, waterStartY + amplitude);
            canvas.drawPath(wavePath, waterPaint);
        }

        // A 600 px height moves bubbles 3 px per frame; heights below 400 move them 1 px.
        int step = height > 200 ? height / 200 : 1;

        for (Pair<Point, Integer> pair : bubblesPositions) {
            Point p = pair.first;
            int radius = pair.second;
            p.y -= step;
            // A bubble above the water top respawns at a random x, one radius plus up to a full
            // height below the bottom edge, so it re-enters at staggered times.
            if (p.y < waterStartY) {
                p.y = height + radius + random.nextInt(height);
                p.x = random.nextInt(width);
            }
            canvas.drawCircle(p.x, p.y, radius, waterPaint);
        }
    }

    /**
     * No invalidate here; the running redraw loop shows the new level within one period.
     */
    public void setProgress(int progress) {
        this.mProgress = progress;
    }

    private static class WaterViewAttrs {
        final int fgColor;
        final int progress;
        final int maxProgress;

        WaterViewAttrs(Context context, AttributeSet attrs, int defStyle) {
            // Unlike the code-only constructor's default of 50, a missing waterProgress attribute
            // gives 0.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WaterView, defStyle, 0);
            fgColor = a.getColor(R.styleable.WaterView_waterColor, Color.BLUE);
            progress = a.getInteger(R.styleable.WaterView_waterProgress, 0);
            maxProgress = a.getInteger(R.styleable.WaterView_waterProgressMax, 100);
            a.recycle();
        }
    }

    /**
     * Holds the view weakly so queued messages don't keep it alive; once it is collected nothing
     * is reposted and the loop ends, and in edit mode it draws once without reposting.
     */
    private static class RedrawHandler extends Handler {
        private static final int REFRESH_PERIOD = 20;

        private WeakReference<WaterView> waterView;

        RedrawHandler(WaterView waterView) {
            this.waterView = new WeakReference<>(waterView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (waterView.get() != null) {
                waterView.get().invalidate();
                if (!waterView.get().isInEditMode()) sendEmptyMessageDelayed(0, REFRESH_PERIOD);
            }
        }
    }
}
