/*
 * Shows the user's unfinished offers in one container that switches between a progress bar, a list
 * and a message. On create it reads the locally stored started offers and installed apps. If there
 * are any installed apps, it asks the server for their status and merges the reply with the local
 * started offers. While the activity is started, a local broadcast receiver chains the background
 * work: once installs are submitted it runs PendingAppsCheckerService, and once that service
 * reports the apps update finished it reloads the screen. Every show method invalidates the
 * options menu, so the update item follows the adapter's contents.
 */
package org.welnodex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.TransitionManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.welnodex.model.ApiError;
import org.welnodex.model.OffersResponse;

public class OffersStatusActivity extends WelnoDexActivity {

  /**
   * Request code for the usage-access dialog opened from showOffers; onActivityResult matches it
   * to know when the user returns from that dialog.
   */
  private static final int REQUEST_CODE_CHECK_APP_USAGE_ACCESS = 1080;

  private ViewGroup container;
  private RecyclerView recyclerView;
  private ProgressBar progressBar;
  private TextView messageView;

  private AppOfferAdapter adapter;

  /**
   * Registered in onStart and unregistered in onStop, so broadcasts only reach the screen while it
   * is visible. The two actions form a chain: a finished install submission starts the pending
   * apps checker, whose runTask always ends by sending STOP_PENDING_APPS_UPDATE, which lands here
   * as an animated refresh.
   */
  private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if ("org.welnodex.intent.action.STOP_PENDING_INSTALLS_SUBMIT".equals(intent.getAction())) {
        InstantRunTaskService.startInstantRun(OffersStatusActivity.this,
            PendingAppsCheckerService.class);

      } else if ("org.welnodex.intent.action.STOP_PENDING_APPS_UPDATE".equals(intent.getAction())) {
        refresh(true);
      }
    }
  };

  /**
   * Entry point for other classes in the package; it only needs a Context, not an Activity.
   */
  static void start(Context context) {
    context.startActivity(new Intent(context, OffersStatusActivity.class));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_welnodex_offers_status);

    container = (ViewGroup) findViewById(R.id.container);
    recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    progressBar = (ProgressBar) findViewById(R.id.progressBar);
    messageView = (TextView) findViewById(R.id.message);
    // The adapter must exist before refresh, because refresh may call showOffers, and onResume and
    // the menu callbacks also read the adapter.
    setupRecyclerView();

    refresh(false);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Rebinds rows that depend on app usage, since usage or usage access may have changed while
    // the activity was paused; other rows are left alone.
    if (adapter.hasPendingUsageOffers()) {
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == REQUEST_CODE_CHECK_APP_USAGE_ACCESS) {
      // Takes a snapshot of the adapter's offers so the same items can be shown again and walked
      // in the loop, independent of the list the adapter keeps.
      List<OfferConfig> offers = new ArrayList<>(adapter.getOffers());
      // Showing the offers again rebinds them after the user leaves the usage-access dialog; if
      // the state still matches the dialog condition, showOffers offers the dialog again.
      showOffers(offers, false);
      for (OfferConfig offer : offers) {
        if (offer instanceof PendingApp) {
          // Only PendingApp entries get a checker task; scheduleAppCheck itself skips apps whose
          // status is not 0.
          PendingAppsCheckerService.scheduleAppCheck(getApplicationContext(), (PendingApp) offer);
        }
      }
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.offers_status, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Re-evaluated after each supportInvalidateOptionsMenu call in the show methods, so the update
    // item is visible only while the adapter holds pending offers.
    menu.findItem(R.id.action_update).setVisible(adapter.hasPendingOffers());
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = true;

    if (item.getItemId() == R.id.action_update) {
      // The spinner stays up until the receiver's refresh replaces it once the background chain
      // ends.
      showLoading(true);
      InstantRunTaskService.startInstantRun(this, SubmitAppInstalledService.class);

    } else {
      handled = super.onOptionsItemSelected(item);
    }

    return handled;
  }

  @Override
  protected void onStart() {
    super.onStart();
    IntentFilter filter = new IntentFilter();
    filter.addAction("org.welnodex.intent.action.STOP_PENDING_INSTALLS_SUBMIT");
    filter.addAction("org.welnodex.intent.action.STOP_PENDING_APPS_UPDATE");
    LocalBroadcastManager.getInstance(getApplicationContext())
        .registerReceiver(statusReceiver, filter);
  }

  @Override
  protected void onStop() {
    super.onStop();
    LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(statusReceiver);
  }

  private void setupRecyclerView() {
    // Layout manager
    recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

    // Adapter
    adapter = new AppOfferAdapter();
    recyclerView.setAdapter(adapter);

    // Decoration
    recyclerView.addItemDecoration(new ItemSpacingDecoration(this));
  }

  private void refresh(boolean withAnimation) {
    // The started offers come from getPendingInstalls and the apps from getInstalledApps; only the
    // second list makes a server round trip necessary.
    List<StartedOffer> installedOffers = OffersHistoryHolder.getPendingInstalls(this);
    List<PendingApp> pendingApps = OffersHistoryHolder.getInstalledApps(this);

    // Three cases. With no offers and no apps, the empty message is shown. With only started
    // offers, they are shown straight from local storage with no network call. With any installed
    // apps, the screen shows loading and asks the server, whose reply replaces the local app list.
    if (installedOffers.isEmpty() && pendingApps.isEmpty()) {
      showMessage(getString(R.string.no_uncompleted_offers), withAnimation);

    } else if (!installedOffers.isEmpty() && pendingApps.isEmpty()) {
      showOffers(installedOffers, withAnimation);

    } else {
      showLoading(withAnimation);
      fetchOffers(installedOffers);
    }
  }

  /**
   * The request is signed by hashing the API key, the date, the content type and a platform string
   * joined into lines, then combining the hash with the key into a basic auth header. The same
   * date string is sent with the call, and the callback runs after the activity has started this
   * request asynchronously.
   */
  private void fetchOffers(final List<StartedOffer> offers) {
    Context context = getApplicationContext();

    String apiKey = DeviceInfo.getApiKey(context);
    String date = RequestUtils.getGmtDate();
    String auth = RequestUtils.basicAuth(apiKey,
        RequestUtils.sha1(RequestUtils.joinLines(apiKey, date, "application/json; charset=UTF-8", "android")));

    ApiClient.getInstance(context).createOffersApi().getOfferStatus(auth, date).enqueue(new ApiCallback<OffersResponse>() {
      @Override
      void onSuccess(OffersResponse response) {
        List<PendingApp> pendingApps = response.getInstalledApps();
        if (!response.isSuccess() || pendingApps == null) {
          // A reply flagged unsuccessful, or one without an app list, takes the same path as a
          // transport error.
          onError(response, 200);
          return;
        }

        // Local started offers come first, followed by the server's apps; the local app list read
        // in refresh is not used here.
        List<OfferConfig> pendingOffers = new ArrayList<>();
        pendingOffers.addAll(offers);
        pendingOffers.addAll(pendingApps);

        if (!pendingOffers.isEmpty()) {
          showOffers(pendingOffers, true);
          for (PendingApp offer : pendingApps) {
            // Each returned app gets its own one-off check, scheduled through
            // PendingAppsCheckerService.scheduleAppCheck.
            PendingAppsCheckerService.scheduleAppCheck(getApplicationContext(), offer);
          }

        } else {
          showMessage(getString(R.string.no_uncompleted_offers), true);
        }
      }

      @Override
      void onError(ApiError error, int responseCode) {
        // On failure, rows the adapter already holds are shown again instead of being replaced by
        // the empty message.
        if (adapter.hasOffers()) {
          showRecycler(true);
        } else {
          showMessage(getString(R.string.no_uncompleted_offers), true);
        }
      }
    });
  }

  private void showLoading(boolean withAnimation) {
    // TransitionManager exists from KITKAT on, so older devices switch views without animation.
    if (withAnimation && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      TransitionManager.beginDelayedTransition(container);
    }

    // INVISIBLE rather than GONE keeps the list's layout space, so the container does not resize
    // while loading.
    recyclerView.setVisibility(View.INVISIBLE);
    progressBar.setVisibility(View.VISIBLE);
    messageView.setVisibility(View.GONE);

    supportInvalidateOptionsMenu();
  }

  private void showOffers(@NonNull List<? extends OfferConfig> offers, boolean withAnimation) {
    if (withAnimation && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      TransitionManager.beginDelayedTransition(container);
    }

    recyclerView.setVisibility(View.VISIBLE);
    progressBar.setVisibility(View.GONE);
    messageView.setVisibility(View.GONE);

    adapter.setOffers(offers);

    supportInvalidateOptionsMenu();

    // The usage-access dialog appears only when a shown offer needs usage tracking and
    // AppUsageHelper reports state 2. Its result comes back to onActivityResult through
    // REQUEST_CODE_CHECK_APP_USAGE_ACCESS; skipping it only shows a toast.
    if (adapter.hasPendingUsageOffers() && AppUsageHelper.getUsageAccessState(this) == 2) {
      AppUsageHelper.showUsageAccessDialog(this, REQUEST_CODE_CHECK_APP_USAGE_ACCESS, getString(R.string.welnodex_app_usage_dialog_message_offers_status), new SkipCallback() {
        @Override
        public void onSkip() {
          Toast.makeText(OffersStatusActivity.this, R.string.welnodex_app_usage_denied_message, Toast.LENGTH_SHORT).show();
        }
      });
    }
  }

  /**
   * Reveals the list with whatever the adapter already holds, without changing its data; used when
   * a fetch fails but rows exist.
   */
  private void showRecycler(boolean withAnimation) {
    if (withAnimation && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      TransitionManager.beginDelayedTransition(container);
    }

    recyclerView.setVisibility(View.VISIBLE);
    progressBar.setVisibility(View.GONE);
    messageView.setVisibility(View.GONE);

    supportInvalidateOptionsMenu();
  }

  private void showMessage(String message, boolean withAnimation) {
    if (withAnimation && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      TransitionManager.beginDelayedTransition(container);
    }

    // The list is hidden but keeps its adapter data, so adapter.hasOffers stays true and a later
    // fetch error still shows those rows.
    recyclerView.setVisibility(View.INVISIBLE);
    progressBar.setVisibility(View.GONE);
    messageView.setVisibility(View.VISIBLE);
    messageView.setText(message);

    supportInvalidateOptionsMenu();
  }
}
