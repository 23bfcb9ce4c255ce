/*
 * Builds the lock page: a clock, a date, a battery percentage over a water-level view, three
 * pulsing text labels and a native ad slot. onCreateView binds the views, fills time and battery
 * once, starts the color loops, registers one receiver for minute ticks and battery changes, and
 * starts the ad load. The ad listener records success in mAdLoaded, which onResume reads to slide
 * the container in again. onDestroyView unregisters the receiver and removes every posted color
 * loop kept in animHandlers.
 */
package cash.app.art.lockscreen;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cash.app.art.R;
import cash.app.art.common.Constants;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LockFragment extends Fragment {

    /**
     * Milliseconds for one gray-to-white or white-to-gray pass, and also the repost delay in
     * addAnimation, so each pass starts as the previous one ends.
     */
    private static final int COLOR_ANIMATION_DURATION = 1000;

    @BindView(R.id.clock_view)
    TextView mClockView;
    @BindView(R.id.textview_date)
    TextView mDateView;
    @BindView(R.id.textview_battery)
    TextView mBatteryPctView;
    @BindView(R.id.water_view)
    WaterView mWaterView;
    @BindView(R.id.admob_container)
    RelativeLayout mAdContainer;

    private BroadcastReceiver lockscreenReceiver;
    /**
     * Written only by the ad listener; onResume replays the slide-in only when this is true.
     */
    private boolean mAdLoaded = false;
    /**
     * Holds each handler and runnable posted by addAnimation so onDestroyView can remove them;
     * without it the self-reposting loops would outlive the view.
     */
    private ArrayList<Pair<Handler, Runnable>> animHandlers
            = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * The argument bundle is empty; LockScreenActivity's pager calls this for its lock page.
     */
    public static LockFragment newInstance() {

        Bundle args = new Bundle();
        LockFragment fragment = new LockFragment();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A failed or still pending load leaves the container as the listener last set it.
        if (mAdLoaded) {
            mAdContainer.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.SlideInRight)
                    .duration(1000)
                    .playOn(mAdContainer);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View self = inflater.inflate(R.layout.fragment_lock,
                container, false);
        // Binding must come before updateTime and updateWaterView, which write into the bound
        // views.
        ButterKnife.bind(this, self);

        updateTime();
        // Passing null makes updateWaterView fetch the last battery broadcast itself, so the level
        // is drawn at once rather than on the next change.
        updateWaterView(null);

        setupAnimations(self);

        lockscreenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                //update the time every minute
                if (action.equals(Intent.ACTION_TIME_TICK)) {
                    updateTime();

                //update the water level when the battery level has changed
                } else if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                    updateWaterView(intent);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // Registered on the context, so it must be unregistered in onDestroyView; each
        // onCreateView is paired with one onDestroyView.
        getContext().registerReceiver(lockscreenReceiver, intentFilter);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Screen width in dp: for example 1080 px at density 3.0 gives 360 dp, and the ad is asked
        // for 328 dp, leaving 16 dp on each side.
        int adWidth = (int) (metrics.widthPixels / metrics.density);
        NativeExpressAdView adView = new NativeExpressAdView(getContext());
        adView.setAdSize(new AdSize(adWidth - 32, Constants.ad.ADMOB_MIN_HEIGHT));
        adView.setAdUnitId(getContext().getString(R.string.admob_native_unit_id));
        mAdContainer.addView(adView);
        // The cast holds because the ad was just added to a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adView.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mAdContainer.updateViewLayout(adView, params);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Clearing the flag keeps onResume from showing an empty container.
                mAdLoaded = false;
                mAdContainer.setVisibility(View.GONE);
                YoYo.with(Techniques.SlideOutRight)
                        .duration(1000)
                        .playOn(mAdContainer);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdLoaded = true;
                mAdContainer.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.SlideInRight)
                        .duration(1000)
                        .playOn(mAdContainer);
            }
        });
        adView.loadAd(adRequest);

        return self;
    }

    /**
     * Sets the water level and percentage text from a battery intent; with null it registers a
     * null receiver, which only returns the last sticky ACTION_BATTERY_CHANGED intent without
     * keeping a registration. If no intent is found the water falls back to 50 and the text is
     * left as it was.
     */
    private void updateWaterView(Intent batteryStatus) {
        if (batteryStatus == null) {
            IntentFilter batFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            batteryStatus = getContext().registerReceiver(null, batFilter);
        }

        if (batteryStatus != null) {
            int batLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            float batScale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // batScale is a float, so the division is not integer division: level 1 of scale 3
            // gives 100 / 3.0 = 33.3, truncated to 33.
            int batteryPct = (int) (batLevel * 100 / batScale);
            mWaterView.setProgress(batteryPct);
            mBatteryPctView.setText(getString(R.string.battery_fmt_string, batteryPct));
        } else {
            mWaterView.setProgress(50);
        }
    }

    /**
     * Loops the view's text color between gray and white: one animator is alternately started and
     * reversed by a runnable that reposts itself every COLOR_ANIMATION_DURATION ms until its
     * callback is removed.
     */
    private void addAnimation(View animatedView) {
        // "textColor" reaches setTextColor(int) by reflection, so the view must be a TextView;
        // ArgbEvaluator blends each color channel instead of interpolating the packed int.
        ObjectAnimator colorAnim = ObjectAnimator.ofInt(animatedView, "textColor", Color.GRAY, Color.WHITE);
        colorAnim.setEvaluator(new ArgbEvaluator());
        colorAnim.setDuration(COLOR_ANIMATION_DURATION);
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            boolean forward = true;
            @Override
            public void run() {
                if (forward) {
                    colorAnim.start();
                } else {
                    colorAnim.reverse();
                }
                forward = !forward;
                handler.postDelayed(this, COLOR_ANIMATION_DURATION);
            }
        };
        handler.post(runnable);
        animHandlers.add(new Pair<>(handler, runnable));
    }

    /**
     * The three loops are posted in turn, so the clock and both hint labels pulse roughly in step.
     */
    private void setupAnimations(View fragmentView) {
        addAnimation(mClockView);
        addAnimation(fragmentView.findViewById(R.id.unlock_text));
        addAnimation(fragmentView.findViewById(R.id.to_app_text));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getContext().unregisterReceiver(lockscreenReceiver);

        // Removing each runnable breaks its reposting chain; an animator pass already running
        // still completes.
        for (Pair<Handler, Runnable> pair : animHandlers) {
            pair.first.removeCallbacks(pair.second);
        }
    }

    /**
     * Short time and medium date in the default locale; called at creation and on each
     * ACTION_TIME_TICK, once a minute.
     */
    private void updateTime() {
        // Current Time
        Date now = new Date();
        String timeString = DateFormat.getTimeInstance(DateFormat.SHORT).format(now);
        mClockView.setText(timeString);
        String dateString = DateFormat.getDateInstance(DateFormat.MEDIUM).format(now);
        mDateView.setText(dateString);
    }
}
