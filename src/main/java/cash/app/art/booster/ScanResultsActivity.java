package cash.app.art.booster;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cash.app.art.R;
import cash.app.art.app.Tracking;
import cash.app.art.startup.SplashActivity;

import com.google.android.gms.ads.NativeExpressAdView;

import java.util.Random;

/**
 * Shown by BoostService after a scan; it hides the roomba while in front and restores it on pause.
 */
public class ScanResultsActivity extends AppCompatActivity implements BoostService.ResultsCallbacks {
    @BindView(R.id.text_results) TextView mTextResults;
    @BindView(R.id.admob_container) RelativeLayout mAdmobContainer;
    private BoostService mBoostService;
    private ServiceConnection mBoostServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BoostService.LocalBinder binder = (BoostService.LocalBinder) service;
            mBoostService = binder.getService();
            mBoostService.setResultsCallbacks(ScanResultsActivity.this);
            // Callbacks are set before fetchAd because fetchAd calls them immediately.
            mBoostService.fetchAd();
            mBoostService.setRoombaActive(false);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBoostService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        View root = View.inflate(this, R.layout.activity_scan_results, null);
        setContentView(root);
        ButterKnife.bind(this);

        Random rand = new Random();
        // The reported count is random, from 5 to 11 inclusive.
        mTextResults.setText(getString(R.string.scan_results_fmt, rand.nextInt(7) + 5));

        // Binding is asynchronous, so mBoostService is still null on the first onResume;
        // onServiceConnected does that setup instead.
        bindService(new Intent(this, BoostService.class), mBoostServiceConnection, Context.BIND_ABOVE_CLIENT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(mBoostServiceConnection);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Tracking.trackSection(this, "BoosterResults");
        // When returning to this screen, it reclaims the ad callbacks and hides the roomba again.
        if (mBoostService != null) {
            mBoostService.setResultsCallbacks(this);
            mBoostService.setRoombaActive(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBoostService != null) {
            // Cleared so ad load events do not update this activity while it is paused.
            mBoostService.setResultsCallbacks(null);
            mBoostService.setRoombaActive(true);
        }
    }

    @Override
    public void attachAdMob(NativeExpressAdView adView) {
        // Ad view is added before its layout params are read, because they exist only after
        // addView.
        mAdmobContainer.addView(adView);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adView.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mAdmobContainer.updateViewLayout(adView, params);
    }

    @OnClick(R.id.text_ok)
    void onOkClick() {
        finish();
    }

    @OnClick(R.id.text_go_to_adcash)
    void onToAdCash() {
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    @Override
    public void setAdVisible(boolean visible) {
        mAdmobContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
