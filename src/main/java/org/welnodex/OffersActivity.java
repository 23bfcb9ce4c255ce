/*
 * Offer wall screen that lists promoted apps loaded by WelnoDex.loadOffers and lets the user open
 * or report them. onCreate reads the WelnoDex.Params extra and sets up the list; after the
 * what's-new dialog it checks usage access and then loads. Load results come back through
 * OnOffersLoadListener and drive the subtitle, whether the list, spinner or message is shown, and
 * the automatic opening of a requested offer. Opening an offer passes a PendingIntent that
 * AppTrackingService fires on install, and the result in onActivityResult removes that app from
 * the list.
 */
package org.welnodex;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.List;

public class OffersActivity extends InterstitialBaseActivity implements OnOffersLoadListener, ItemClickListener {

    /**
     * Returned when the Play services error dialog finishes, and RESULT_OK triggers a reload.
     */
    private static final int REQUEST_CODE_PLAY_SERVICES_FIX = 3000; // play services error
    /**
     * Returned from the usage access settings screen, and offers reload whatever the result code.
     */
    private static final int REQUEST_CODE_CHECK_APP_USAGE_ACCESS = 1080;

    static Intent createIntent(Context context, WelnoDex.Params params) {
        Intent intent = new Intent(context, OffersActivity.class);
        intent.putExtra("extra_params", params);
        return intent;
    }

    private ViewGroup container;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView messageView;

    protected OffersAdapter adapter;

    /**
     * Package of an offer to open automatically once loaded. It is cleared after opening so that
     * later reloads do not open it again.
     */
    private String targetPackageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welnodex_offers);

        Intent intent = getIntent();
        WelnoDex.Params params = intent.getParcelableExtra("extra_params");
        // Everything below relies on this extra, including loadInterstitialIfNeeded and
        // reloadOffers, which read it again from the Intent.
        if (params == null) {
            DebugLog.log("OffersActivity", "Null params. Should not happen...");

            finish();
            return;
        }

        String title = params.getOfferWallTitle();
        if (!TextUtils.isEmpty(title) && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }

        loadInterstitialIfNeeded();

        targetPackageName = params.getOpenOfferPackageName();

        container = (ViewGroup) findViewById(R.id.container);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        messageView = (TextView) findViewById(R.id.message);

        setupRecyclerView();

        // Offers load only after the dialog is done, so usage access is dealt with before the
        // first load.
        WhatsNewDialog.show(this, new WhatsNewDialog.DoneCallback() {
            @Override
            public void onDone() {
                checkUsageAccess();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        DebugLog.log("OffersActivity", "onActivityResult with requestCode = " + requestCode + " and resultCode = " + resultCode);

        if (requestCode == REQUEST_CODE_PLAY_SERVICES_FIX && resultCode == RESULT_OK) {
            // play services problem fixed - reload offers
            reloadOffers();
        } else if (requestCode == 1050 && resultCode == RESULT_OK) {
            // app removed from app list
            PromoteApp app = AppTrackingService.getPromoteAppExtra(data);
            // data is the fill-in Intent from AppTrackingService.notifyPendingResult, delivered
            // through the PendingIntent from createOfferResultIntent; a result without an app is
            // ignored.
            if (app != null) {
                adapter.removeApp(app);
                // Removing the last offer triggers a full reload. Otherwise only the points total
                // is recomputed from the offers that remain.
                if (adapter.getItemCount() == 0) {
                    reloadOffers();
                } else {
                    updateSubtitle(adapter.getApps());
                }
            }
        } else if (requestCode == REQUEST_CODE_CHECK_APP_USAGE_ACCESS) {
            DebugLog.log("OffersActivity", "App usage status after going to settings: " + AppUsageHelper.getUsageAccessState(this));
            reloadOffers();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.offerwall, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items not handled here go to the superclass, and its return value is passed on.
        boolean handled = true;

        int id = item.getItemId();
        if (id == R.id.action_offers_status) {
            OffersStatusActivity.start(this);
        } else if (id == R.id.action_faq) {
            WebViewActivity.start(this, item.getTitle().toString(), "http://offers-help.example/faq.php", true);
        } else if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Each open gets a fresh result PendingIntent, so the install report can reach
        // onActivityResult.
        adapter.getApp(position).openWithDialog(this, 1010, createOfferResultIntent());
    }

    @Override
    public void onItemLongClick(View view, int position) {
        ReportOfferActivity.start(this, adapter.getApp(position));
    }

    @Override
    public void onOffersLoaded(List<PromoteApp> offers) {
        // Requested again after every load result, so an ad is fetched whenever none is held at
        // that point.
        loadInterstitialIfNeeded();

        updateSubtitle(offers);
        updateVisibility(offers);
        openTargetOffer(offers);
    }

    @Override
    public void onOffersFailedToLoad(@Nullable DeviceValidationResult validationResult, String errorMessage) {
        loadInterstitialIfNeeded();

        showMessage(errorMessage);

        // Only this validation failure leads to the Play services dialog, and other failures just
        // show the message.
        if (validationResult == DeviceValidationResult.GPS_NOT_AVAILABLE) {
            showPlayServicesError();
        }
    }

    /**
     * Loads only when the ad unit id is non-empty, no ad is already held and interstitials are
     * enabled in DeviceInfo.
     */
    private void loadInterstitialIfNeeded() {
        final WelnoDex.Params params = getIntent().getParcelableExtra("extra_params");
        String interstitialId = params.getAdmobInterstitialId();
        if (!TextUtils.isEmpty(interstitialId) && !hasInterstitialAd() && DeviceInfo.isInterstitialEnabled(this)) {
            loadInterstitial(interstitialId);
        }
    }

    private void setupRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter = new OffersAdapter());

        // This activity is both the context and the item-click listener.
        RecyclerView.OnItemTouchListener itemListener = new RecyclerItemClickListener(this, recyclerView, this);
        recyclerView.addOnItemTouchListener(itemListener);

        ItemSpacingDecoration itemDecorator = new ItemSpacingDecoration(this);
        recyclerView.addItemDecoration(itemDecorator);
    }

    private void checkUsageAccess() {
        int status = AppUsageHelper.getUsageAccessState(this);
        // State 2 prompts the usage access dialog. Skipping it, or any other state, loads offers
        // straight away, and returning from settings reloads through onActivityResult.
        if (status == 2) {
            AppUsageHelper.showUsageAccessDialog(
                    this,
                    REQUEST_CODE_CHECK_APP_USAGE_ACCESS,
                    getString(R.string.welnodex_app_usage_dialog_message_offer_wall),
                    new SkipCallback() {
                        @Override
                        public void onSkip() {
                            DebugLog.log("OffersActivity", "App usage permission skipped");

                            reloadOffers();
                        }
                    }
            );
        } else {
            reloadOffers();
        }
    }

    /**
     * Clears the subtitle and shows the spinner before loading; the results arrive through
     * onOffersLoaded or onOffersFailedToLoad.
     */
    private void reloadOffers() {
        updateSubtitle(null);
        WelnoDex.Params params = getIntent().getParcelableExtra("extra_params");
        updateVisibility(null);
        WelnoDex.loadOffers(this, params, this);
    }

    /**
     * null means loading, so only the spinner shows. An empty list shows the message view with
     * whatever text it already holds. A non-empty list is handed to the adapter and shown. The
     * list goes INVISIBLE rather than GONE, so it keeps its layout space.
     */
    private void updateVisibility(List<PromoteApp> apps) {
        // The animated transition needs API 19, where TransitionManager was added.
        if (Build.VERSION.SDK_INT >= 19) {
            TransitionManager.beginDelayedTransition(container);
        }

        if (apps == null) {
            recyclerView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);
        } else if (apps.isEmpty()) {
            recyclerView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.GONE);
            messageView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            adapter.setApps(apps);
        }
    }

    private void showMessage(String message) {
        recyclerView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.GONE);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(message);
    }

    /**
     * Every call uses the same request code, so whatever is sent through any of these
     * PendingIntents arrives in the 1050 branch of onActivityResult.
     */
    private PendingIntent createOfferResultIntent() {
        return createPendingResult(1050, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Sums points over all offers and takes the currency of the first one. For example, offers
     * worth 50 and 25 give 75 in the first offer's currency, while null or empty clears the
     * subtitle.
     */
    private void updateSubtitle(List<PromoteApp> offers) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (offers == null || offers.isEmpty()) {
                // still loading offers - set empty subtitle
                actionBar.setSubtitle("");
            } else {
                int totalPoints = 0;
                for (PromoteApp promoteApp : offers) {
                    totalPoints += promoteApp.getPoints();
                }
                String currency = offers.get(0).getCurrency();
                actionBar.setSubtitle(getString(R.string.total_available_points_message, totalPoints, currency));
            }
        }
    }

    /**
     * Shows a dialog only for errors the user can resolve; otherwise only the message stays on
     * screen.
     */
    private void showPlayServicesError() {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int result = api.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (api.isUserResolvableError(result)) {
                api.showErrorDialogFragment(this, result, REQUEST_CODE_PLAY_SERVICES_FIX);
            }
        }
    }

    /**
     * Matches by exact package name and opens only the first match. If the target is not in the
     * list, it stays set and is tried again on the next load.
     */
    private void openTargetOffer(List<PromoteApp> offers) {
        if (!TextUtils.isEmpty(targetPackageName)) {
            for (PromoteApp app: offers) {
                if (targetPackageName.equals(app.getPackageName())) {
                    targetPackageName = null;
                    app.openWithDialog(this, 1010, createOfferResultIntent());
                    break;
                }
            }
        }
    }
}
