package cash.app.art.booster;

import android.animation.ValueAnimator;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cash.app.art.R;
import cash.app.art.common.Anims;
import cash.app.art.common.Constants;
import cash.app.art.common.SharedPrefs;

import com.daimajia.androidanimations.library.Techniques;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.nineoldandroids.animation.Animator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

/**
 * Overlay service that draws a draggable roomba and a scanline in their own windows. Positions are
 * pixel offsets from the screen center, so (0, 0) is the middle and walls sit at ±width/2 and
 * ±height/2.
 */
public class BoostService extends Service {

    interface ResultsCallbacks {
        void attachAdMob(NativeExpressAdView adView);
        void setAdVisible(boolean visible);
    }

    public static boolean checkBooster(Context context) {
        boolean enabled = SharedPrefs.isBoosterEnabled(context);
        return toggleBooster(context, enabled);
    }

    /**
     * Returns the state actually applied, which may be false even when enabled was requested.
     */
    public static boolean toggleBooster(Context c, boolean enabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If user has not allowed overlays, convert this to a disable
            if (!Settings.canDrawOverlays(c)) {
                // Without overlay permission, the floating windows could not be added, so the
                // service is stopped instead.
                enabled = false;
            }
        }
        Intent booster = new Intent(c, BoostService.class);
        if (enabled) {
            c.startService(booster);
        } else {
            c.stopService(booster);
        }
        return enabled;
    }

    /**
     * Handler message codes; only ScanHandler reads them.
     */
    private static final int START_SCAN = 10;
    private static final int STOP_SCAN = 11;

    private ArrayList<FloatingView> mFloatingViews = new ArrayList<>();

    private FloatingView<ImageView> mFloatingAndroid;
    private FloatingView<ImageView> mFloatingScanline;
    private FloatingView<ImageView> mFloatingRoomba;

    private int screenWidthPx;
    private int screenHeightPx;
    private Point mRoombaWallPos;
    private double maxPossibleDistance;

    private LocalBinder mBinder = new LocalBinder();

    private LocalBroadcastManager mBroadcastManager;
    private BroadcastReceiver mReceiver;

    private View.OnTouchListener mRoombaTouchListener;
    private Handler mScanHandler;
    private boolean mScanning = false;
    private ValueAnimator mRoombaAnimator;
    private ValueAnimator mScanlineAnimator;

    private boolean mAdAvailable = false;

    private ResultsCallbacks mResultsCallbacks;
    private NativeExpressAdView mAdView;

    public void setResultsCallbacks(ResultsCallbacks resultsCallbacks) {
        mResultsCallbacks = resultsCallbacks;
    }

    /**
     * Callbacks must be set first, since they are dereferenced here. The ad view is moved into the
     * caller's layout; if it has not loaded yet, onAdLoaded shows it later.
     */
    public void fetchAd() {
        mResultsCallbacks.attachAdMob(detach(mAdView));
        if (mAdAvailable) {
            mResultsCallbacks.setAdVisible(true);
        }
    }

    /**
     * A view can have only one parent, so it is removed from any earlier container before
     * reattaching.
     */
    private static NativeExpressAdView detach(NativeExpressAdView adView) {
        ViewGroup parent = (ViewGroup) adView.getParent();
        if (parent != null) {
            parent.removeView(adView);
        }
        return adView;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Display size must be read before the views are set up, because the scanline width and
        // the roomba's default position use it.
        fetchDisplayInfo();
        setupAndroidView();
        setupScanlineView();
        setupRoombaView();

        // Both bounce between the top and bottom edges: on a 1920 px tall screen, y goes from -960
        // to 960 and back, 200 ms each way.
        mRoombaAnimator = getBounceAnimation(mFloatingRoomba, 0, -screenHeightPx / 2, 0, screenHeightPx / 2, 200);
        mScanlineAnimator = getBounceAnimation(mFloatingScanline, 0, -screenHeightPx / 2, 0, screenHeightPx / 2, 200);

        mBroadcastManager = LocalBroadcastManager.getInstance(this);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("show_roomba")) {
                    setRoombaActive(true);
                } else if (intent.getAction().equals("hide_roomba")) {
                    setRoombaActive(false);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter("show_roomba");
        intentFilter.addAction("hide_roomba");
        // Unregistered in onDestroy; the same manager instance is required there.
        mBroadcastManager.registerReceiver(mReceiver, intentFilter);

        // The handler holds only a weak reference, so queued scan messages do not keep the service
        // alive.
        mScanHandler = new ScanHandler(this);

        mAdView = new NativeExpressAdView(this);
        mAdView.setAdSize(new AdSize(Constants.ad.ADMOB_MIN_WIDTH, Constants.ad.ADMOB_MIN_HEIGHT));
        mAdView.setAdUnitId(getString(R.string.admob_native_unit_id));
        mAdView.loadAd(new AdRequest.Builder().build());
        // Records availability so a later fetchAd can show the ad; the callbacks are null while
        // the results screen is paused.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdAvailable = true;
                if (mResultsCallbacks != null) {
                    mResultsCallbacks.setAdVisible(true);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every overlay window; otherwise they would stay on screen after the service
        // stops.
        for (FloatingView view : mFloatingViews) {
            view.deattach();
        }
        // Saves the last wall position, not the current drag position, so the next start snaps
        // back to a wall.
        saveRoombaPosition(mRoombaWallPos);

        mScanHandler.removeCallbacksAndMessages(null);
        // STOP_SCAN was just removed, so a running scan's endless bounce is cancelled here.
        mRoombaAnimator.cancel();
        mScanlineAnimator.cancel();
        mBroadcastManager.unregisterReceiver(mReceiver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After rotation the walls move, so dimensions are refreshed and the roomba is snapped to
        // the nearest new wall.
        fetchDisplayInfo();
        stickRoombaToWall();
    }

    @Override @Nullable
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private void saveRoombaPosition(Point position) {
        SharedPrefs.setRoombaPosition(this, position.x, position.y);
    }

    private void fetchDisplayInfo() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidthPx = metrics.widthPixels;
        screenHeightPx = metrics.heightPixels;
        // Distance from the center to a corner: 1080x1920 gives hypot(540, 960) ≈ 1101.
        maxPossibleDistance = Math.hypot(screenWidthPx / 2, screenHeightPx / 2);
    }

    private void setupAndroidView() {
        mFloatingAndroid = new FloatingView<>();
        mFloatingAndroid.attach(createImageView(R.drawable.android),
                64,
                64);
        mFloatingViews.add(mFloatingAndroid);
        // The pulse keeps running while hidden; fadeIn on touch-down makes it visible.
        mFloatingAndroid.getView().startAnimation(Anims.createPulseAnimation(500, 0));
        mFloatingAndroid.getView().setVisibility(View.GONE);
    }

    private ImageView createImageView(@DrawableRes int res) {
        ImageView view = new ImageView(this);
        view.setImageResource(res);
        return view;
    }

    private void setupScanlineView() {
        mFloatingScanline = new FloatingView<>();
        mFloatingScanline.attach(createImageView(R.drawable.scanline), screenWidthPx, 16);
        mFloatingViews.add(mFloatingScanline);
        mFloatingScanline.getView().setScaleType(ImageView.ScaleType.FIT_XY);
        mFloatingScanline.getView().setVisibility(View.INVISIBLE);
    }

    private void setupRoombaView() {
        mFloatingRoomba = new FloatingView<>();
        mFloatingRoomba.attach(createImageView(R.drawable.roomba), 32, 32);
        mFloatingViews.add(mFloatingRoomba);
        mRoombaTouchListener = new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches are swallowed during a scan so the scripted animation cannot be
                // disturbed.
                if (mScanning) {
                    return true;
                }
                int roombaX;
                int roombaY;

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        Anims.fadeIn(BoostService.this.mFloatingAndroid.getView(), 500);
                        initialX = BoostService.this.mFloatingRoomba.getX();
                        initialY = BoostService.this.mFloatingRoomba.getY();
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;

                    case MotionEvent.ACTION_UP:
                        BoostService.this.stickRoombaToWall();
                        Anims.fadeOut(BoostService.this.mFloatingAndroid.getView(), 500);
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        roombaX = BoostService.this.mFloatingRoomba.getX();
                        roombaY = BoostService.this.mFloatingRoomba.getY();
                        int roombaWidth = BoostService.this.mFloatingRoomba.getWidth();
                        // Distance from the center, measured at the position before this move is
                        // applied.
                        double distance = Math.hypot(roombaX, roombaY);

                        // Dropping the roomba within one frame width of the center starts a scan.
                        // Repeated START_SCAN messages from further moves are cleared by
                        // startScan's removeCallbacksAndMessages.
                        if (distance < roombaWidth) {
                            mScanHandler.sendEmptyMessage(START_SCAN);
                            return true;
                        }

                        // Calculate alpha value based on the vector magnitude from orig to (roombaX, roombaY)
                        int alpha = (int) (255 - (255 * (distance / BoostService.this.maxPossibleDistance)));
                        BoostService.this.mFloatingAndroid.getView().setImageDrawable(
                                BoostService.this.getDrawableWithAlpha(R.drawable.android, alpha));

                        // New position is the start position plus the raw finger delta, which is
                        // independent of the window's own offset.
                        BoostService.this.mFloatingRoomba.setXY(initialX + (int) (event.getRawX() - initialTouchX), initialY + (int) (event.getRawY() - initialTouchY));
                        return true;

                    default:
                        return false;
                }
            }
        };
        mFloatingRoomba.getView().setOnTouchListener(mRoombaTouchListener);
        mFloatingRoomba.getView().startAnimation(Anims.createRotateAnimation(1000, 0, -10, 10));
        // Defaults to the middle of the right wall when nothing is saved.
        mRoombaWallPos = loadRoombaPosition(screenWidthPx / 2, 0);
        mFloatingRoomba.setXY(mRoombaWallPos.x, mRoombaWallPos.y);
    }

    /**
     * Safe to call before setup; a configuration change can arrive early.
     */
    private void stickRoombaToWall() {
        if (mFloatingRoomba == null) {
            return;
        }
        int roombaX = mFloatingRoomba.getX();
        int roombaY = mFloatingRoomba.getY();
        mRoombaWallPos = getClosestWallPoint(roombaX, roombaY);
        mFloatingRoomba.move(roombaX, roombaY, mRoombaWallPos.x, mRoombaWallPos.y, 500);
    }

    @NonNull
    private Point getClosestWallPoint(int roombaX, int roombaY) {
        // Picks the wall with the smaller gap. On 1080x1920, (500, 100): 540-500=40 < 960-100=860,
        // so it snaps to (540, 100). A tie goes to the top or bottom wall.
        boolean onXAxis = screenWidthPx / 2 - Math.abs(roombaX) < screenHeightPx / 2 - Math.abs(roombaY);

        int wallX;
        int wallY;
        if (onXAxis) {
            // Zero counts as negative, so x = 0 snaps to the left wall.
            wallX = (roombaX > 0) ? (screenWidthPx / 2) : (-screenWidthPx / 2);
            wallY = roombaY;
        } else {
            wallX = roombaX;
            wallY = (roombaY > 0) ? (screenHeightPx / 2) : (-screenHeightPx / 2);
        }
        return new Point(wallX, wallY);
    }

    /**
     * x and y are the defaults used when no position is stored.
     */
    private Point loadRoombaPosition(int x, int y) {
        return SharedPrefs.getRoombaPosition(this, x, y);
    }

    private Drawable getDrawableWithAlpha(int resId, int alpha) {
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), resId, null);
        // The drawable may be null, in which case the view's image is cleared.
        if (drawable != null) {
            drawable.setAlpha(alpha);
        }
        return drawable;
    }

    /**
     * Loops forever with reverse repeat until cancelled; stopScan and onDestroy cancel it.
     */
    private static ValueAnimator getBounceAnimation(final FloatingView view, int fromX, int fromY, int toX, int toY, int durationMs) {
        final Path path = new Path();
        path.moveTo(fromX, fromY);
        path.lineTo(toX, toY);

        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float[] mPoints = new float[2];
            public void onAnimationUpdate(ValueAnimator animation) {

                // The path is a straight line, so the point at fraction f is a linear
                // interpolation between the two ends.
                PathMeasure pm = new PathMeasure(path, false);
                pm.getPosTan(pm.getLength() * animation.getAnimatedFraction(), mPoints, null);

                int x = (int) mPoints[0];
                int y = (int) mPoints[1];
                view.setXY(x, y);
            }
        });

        animator.setDuration(durationMs);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);

        return animator;
    }

    class LocalBinder extends Binder {
        BoostService getService() {
            return BoostService.this;
        }
    }

    private static class ScanHandler extends Handler {
        WeakReference<BoostService> mWeakService;
        ScanHandler(BoostService boostService) {
            mWeakService = new WeakReference<>(boostService);
        }
        @Override
        public void handleMessage(Message msg) {
            final BoostService service = mWeakService.get();
            if (service == null) {
                return;
            }
            switch (msg.what) {
                case START_SCAN:
                    startScan(service);
                    break;

                case STOP_SCAN:
                    stopScan(service);
                    break;

                default:
                    break;
            }
        }

        /**
         * Timeline: roomba to center (300 ms) and scanline fade-in; both climb to the top edge
         * from 300 to 800 ms; bouncing starts at 800 ms.
         */
        private void startScan(final BoostService service) {
            service.mScanning = true;
            service.mFloatingRoomba.move(0, 0, 300);
            Anims.fadeOut(service.mFloatingAndroid.getView(), 300);
            new Anims.Animation(Techniques.FadeIn)
                    .withDuration(300)
                    .onStart(new Anims.AnimAction() {
                        @Override
                        public void run(View view, Animator animator) {
                            service.mFloatingScanline.setXY(0, 0);
                            service.mFloatingScanline.getView().setVisibility(View.VISIBLE);
                        }
                    })
                    .play(service.mFloatingScanline.getView());

            service.mFloatingRoomba.move(0, 0, 0, -service.screenHeightPx / 2, 500, 300);
            service.mFloatingScanline.move(0, 0, 0, -service.screenHeightPx / 2, 500, 300);

            service.mRoombaAnimator.setStartDelay(800);
            service.mRoombaAnimator.start();
            service.mScanlineAnimator.setStartDelay(800);
            service.mScanlineAnimator.start();


            service.mScanHandler.removeCallbacksAndMessages(null);
            // Clears any queued START_SCAN duplicates, then ends the scan after 1000–2999 ms.
            service.mScanHandler.sendEmptyMessageDelayed(STOP_SCAN, new Random().nextInt(2000) + 1000);
        }

        private void stopScan(final BoostService boostService) {
            boostService.mScanning = false;
            boostService.mRoombaAnimator.cancel();
            boostService.mScanlineAnimator.cancel();

            boostService.mFloatingScanline.getView().setVisibility(View.INVISIBLE);
            // Returns to the last wall position while hidden; ScanResultsActivity fades it back in
            // on pause.
            boostService.mFloatingRoomba.move(boostService.mRoombaWallPos.x, boostService.mRoombaWallPos.y, 500);
            boostService.mFloatingRoomba.getView().startAnimation(Anims.createRotateAnimation(1000, 0, -15, 15));
            boostService.mFloatingRoomba.getView().setVisibility(View.INVISIBLE);

            Intent results = new Intent(boostService, ScanResultsActivity.class);
            // Required when starting an activity from a Service context.
            results.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            boostService.startActivity(results);
        }
    }

    /**
     * The touch listener is attached only while visible, so the hidden overlay cannot be dragged.
     */
    void setRoombaActive(boolean active) {
        final View view = mFloatingRoomba.getView();

        if (active) {
            new Anims.Animation(Techniques.FadeIn)
                    .withDuration(500)
                    .onStart(new Anims.AnimAction() {
                        @Override
                        public void run(View view, Animator animator) {
                            view.setVisibility(View.VISIBLE);
                            view.setOnTouchListener(mRoombaTouchListener);
                        }
                    })
                    .play(view);
        } else {
            new Anims.Animation(Techniques.FadeOut)
                    .withDuration(500)
                    .onEnd(new Anims.AnimAction() {
                        @Override
                        public void run(View view, Animator animator) {
                            view.setVisibility(View.INVISIBLE);
                            view.setOnTouchListener(null);
                        }
                    })
                    .play(view);
        }
    }
}
