/*
 * Hosts the app's single-screen shell: a header bar with title, balance and message icon above a
 * fragment container, plus the offer, share and email services that fragments reach through the
 * host interfaces it implements. onCreate builds the shared Agent first and hands it to the
 * managers that need it, then shows the main menu as the root fragment. Other screens are pushed
 * onto the back stack above the menu. Lifecycle callbacks fan out to the ad and offer managers,
 * and offerwall and share requests arrive as integer ids or media strings that switch statements
 * route to the matching manager.
 */
package cash.app.art.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cash.app.art.R;
import cash.app.art.app.AdApplication;
import cash.app.art.common.Anims;
import cash.app.art.common.Constants;
import cash.app.art.common.Views;
import cash.app.art.dialogs.QuestionDialog;
import cash.app.art.frontend.Agent;
import cash.app.art.frontend.AgentProvider;
import cash.app.art.history.HistoryFragment;
import cash.app.art.menu.MainMenuFragment;
import cash.app.art.nointernet.NoInternetDialog;
import cash.app.art.offers.OfferwallProvider;
import cash.app.art.offers.adscend.AdscendManager;
import cash.app.art.offers.daily.DailyManager;
import cash.app.art.offers.interstitial.InterstitialManager;
import cash.app.art.offers.nativex.NativeXManager;
import cash.app.art.offers.pollfish.PollfishManager;
import cash.app.art.offers.welnodex.WelnodexManager;
import cash.app.art.offers.supersonic.SupersonicManager;
import cash.app.art.offers.vungle.VungleManager;
import cash.app.art.share.ISocialSharer;
import cash.app.art.support.SupportFragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class MainActivity extends AppCompatActivity
        implements FragmentHost, AgentProvider, ISocialSharer, IEmailProvider, OfferwallProvider, HeaderBarHost {
    @BindView(R.id.header_title) TextView mHeaderTitleView;
    @BindView(R.id.balance_view) BalanceView mBalanceView;
    @BindView(R.id.progress_view) ProgressBar mProgressView;
    @BindView(R.id.back_btn) View backBtn;
    @BindView(R.id.new_message_icon) ImageView newMesssageIcon;
    /**
     * Created first in onCreate because the Vungle, Daily and no-internet constructors take it,
     * and fragments read it through getAgent.
     */
    private Agent mAgent;
    private AccountRefreshManager mAccountRefreshManager;
    private DailyManager mDaily;
    private InterstitialManager mInterstitial;
    private NoInternetDialog mNoInternetDialog;
    private PollfishManager mPollfish;
    private VungleManager mVungle;
    private SupersonicManager mSupersonic;
    private ShareManager mShareManager;
    private NativeXManager mNativeXManager;
    private AdscendManager mAdscendManager;
    private WelnodexManager mWelnodex;
    /**
     * Confirmation shown on exit; answering yes finishes the activity.
     */
    private QuestionDialog mCloseDialog;
    private Tracker mTracker;
    private EmailProvider mEmailProvider;
    private InfoSender mInfoSender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAgent = new Agent(this);
        AdApplication app = (AdApplication) getApplication();
        // Must be set before setupMainFragment runs, because setupAsMainMenu sends a screen-view
        // hit through this tracker.
        mTracker = app.getDefaultTracker();

        setContentView(R.layout.activity_main);
        // Binding has to follow setContentView so the views exist. It has to precede
        // setupMainFragment, which writes the header title and the back button.
        ButterKnife.bind(this);
        setElevations();
        setupMainFragment();

        mCloseDialog = new QuestionDialog.Builder(this, R.string.really_close)
                .onYes(new QuestionDialog.OnYesListener() {
                    @Override
                    public void run() {
                        MainActivity.this.finish();
                    }
                })
                .build();

        mPollfish = new PollfishManager(this);
        mVungle = new VungleManager(this, mAgent);
        mSupersonic = new SupersonicManager(this);
        mNativeXManager = new NativeXManager(this);
        mAdscendManager = new AdscendManager(this);
        mWelnodex = new WelnodexManager(this);
        mInterstitial = new InterstitialManager(this);
        mDaily = new DailyManager(this, mAgent);
        mEmailProvider = new EmailProvider(this);
        mInfoSender = new InfoSender(this, mEmailProvider);
        mShareManager = new ShareManager(this);
        mAccountRefreshManager = new AccountRefreshManager(this);

        mNoInternetDialog = new NoInternetDialog(this, mAgent);
        // A disconnected state reported by the dialog finishes the activity instead of leaving the
        // app running offline.
        mNoInternetDialog.setConnectionStateListener(new NoInternetDialog.ConnectionStateListener() {
            @Override
            public void processState(boolean isConnected) {
                if (!isConnected) {
                    MainActivity.this.finish();
                }
            }
        });

        // Play services are checked once at startup. A user-fixable problem gets the platform's
        // resolution dialog, anything else only a long toast, and startup continues either way.
        GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();
        int result = googleApi.isGooglePlayServicesAvailable(getApplicationContext());
        if (result != ConnectionResult.SUCCESS) {
            if (googleApi.isUserResolvableError(result)) {
                googleApi.getErrorDialog(this,result, 9000).show();
            } else {
                Toast.makeText(getApplicationContext(), R.string.this_device_cant_gcm, Toast.LENGTH_LONG).show();
            }
        }

        newMesssageIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                // Popping one entry before pushing keeps these header shortcuts from stacking
                // screens: tapping from a pushed screen replaces it rather than adding a layer, so
                // back still returns to the main menu.
                fm.popBackStackImmediate();

                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.fragment_container, SupportFragment.newInstance(SupportFragment.CHAT_PAGE_NUMBER));
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        mBalanceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getSupportFragmentManager();
                // Same pop-then-push pattern as the message icon, here opening the balance
                // history.
                fm.popBackStackImmediate();

                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.fragment_container, HistoryFragment.newInstance());
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        mBalanceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Press feedback: on down the view shrinks to 90% over 150 ms, and on up or cancel
                // it grows back to full size over 200 ms.
                switch(motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.animate()
                                .scaleX(0.9f)
                                .scaleY(0.9f)
                                .setDuration(150)
                                .start();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        view.animate()
                                .scaleX(1.0f)
                                .scaleY(1.0f)
                                .setDuration(200)
                                .start();
                        break;
                }
                // Returning false leaves the event unconsumed, so the click listener set above
                // still fires.
                return false;
            }
        });

        backBtn.setEnabled(false);
        backBtn.setVisibility(View.INVISIBLE);
    }

    private void setElevations() {
        Views.setElevation(findViewById(R.id.balance_bar));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Offer SDKs are started each time the activity becomes visible. The interstitial manager
        // is passed Constants.time.TEN_SECONDS, and InfoSender sends on every start.
        mPollfish.start();
        mSupersonic.start();
        mWelnodex.start();

        mInterstitial.start(Constants.time.TEN_SECONDS);
        mAccountRefreshManager.start();
        mInfoSender.send();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the start in onStart, so account refreshing runs only between start and stop.
        mAccountRefreshManager.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the dialogs here keeps them from outliving the activity's window.
        mCloseDialog.dismiss();
        mNativeXManager.onDestroy();
        mNoInternetDialog.dismiss();
        mWelnodex.stop();
    }

    private void setupMainFragment() {
        // Remove all previous fragments if any
        FragmentManager fm = getSupportFragmentManager();
        while(fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
        }

        FragmentTransaction ft = fm.beginTransaction();
        // The menu is not added to the back stack. goBack therefore finds an empty stack while the
        // menu is shown and starts the exit flow instead of popping it.
        ft.replace(R.id.fragment_container, MainMenuFragment.newInstance());
        ft.commit();

        setupAsMainMenu();
    }

    private void setupAsMainMenu() {
        // Resets the header to its main-menu state and logs a screen view. goBack calls this after
        // every pop because it takes the screen underneath to be the menu.
        setHeaderTitle(R.string.main_menu);
        backBtn.setEnabled(false);
        backBtn.setVisibility(View.INVISIBLE);

        mTracker.setScreenName("Image~MainMenu");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void setHeaderTitle(int resourceId) {
        mHeaderTitleView.setText(resourceId);
    }

    @Override
    public void setMessageIconVisibility(boolean visible) {
        newMesssageIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setBalanceRefreshing(boolean value) {
        // The spinner takes the balance's place while refreshing: true hides the balance and shows
        // progress, and false does the reverse.
        mBalanceView.setVisibility(value ? View.GONE : View.VISIBLE);
        mProgressView.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    @Override
    public void refreshBalanceView() {
        mAccountRefreshManager.refresh();
    }

    @Override
    public void setBalance(int balance) {
        mBalanceView.setBalance(balance);
    }

    @Override
    public Agent getAgent() {
        return mAgent;
    }

    @Override
    public <T extends Fragment> T getCurrentFragment(Class<T> fragmentClass) {
        FragmentManager fm = getSupportFragmentManager();
        // Class.cast returns null for a null fragment and throws for a fragment of another class,
        // which is caught. A null result therefore means either an empty container or a different
        // screen; for example, asking for ShareFragment while HistoryFragment is shown gives null.
        Fragment fragment = fm.findFragmentById(R.id.fragment_container);

        T casted;
        try {
            casted = fragmentClass.cast(fragment);
        } catch (ClassCastException e) {
            casted = null;
        }
        return casted;
    }

    @OnClick(R.id.back_btn)
    public void onBackButtonClick(View v) {
        goBack();
    }

    /**
     * Back from a pushed screen pops it and restores the menu header. Back with an empty stack,
     * that is from the main menu itself, starts the exit flow.
     */
    private void goBack() {
        FragmentManager fm = getSupportFragmentManager();
        boolean hasFragments = fm.getBackStackEntryCount() > 0;

        if (hasFragments) {
            fm.popBackStackImmediate();
            setupAsMainMenu();
        } else {
            exitApp();
        }
    }

    private void exitApp() {
        // Shows an interstitial and then the close confirmation; the activity finishes only if the
        // user confirms.
        mInterstitial.show();
        mCloseDialog.show();
    }

    @OnClick(R.id.exit_btn)
    public void onExitButtonClick(View v) {
        exitApp();
    }

    @OnClick(R.id.image_welnodex_offer)
    void onWelnoDexIconClick(View v) {
        // A WelnoDex offer that is not yet loaded gets a shake and a toast instead of the dialog.
        if (mWelnodex.isLoaded()) {
            Anims.rollIn(v);
            mWelnodex.showDialog();
        } else {
            Anims.shake(v);
            Toast.makeText(this, R.string.not_ready_yet, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are forwarded only to the share manager, which hands them to its social platform
        // managers; its boolean return is ignored here.
        mShareManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pause and resume are relayed to the SDKs that take lifecycle calls. Pausing also cancels
        // any running share-info update.
        mNativeXManager.onPause();
        mVungle.onPause();
        mSupersonic.onPause();

        mShareManager.stopUpdatingShareBonusInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Connectivity is checked on every resume, not only at creation. Returning to the app
        // offline therefore shows the dialog whose listener can finish the activity.
        if (!mAgent.isInternetConnected()) {
            mNoInternetDialog.show();
        }

        mNativeXManager.onResume();
        mVungle.onResume();
        mSupersonic.onResume();
        // The interstitial is reloaded on every resume.
        mInterstitial.reload();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the request code and grant results are forwarded; the permission names are not
        // passed on.
        mInfoSender.onRequestPermissionsResult(requestCode, grantResults);
    }

    /* Sharing */

    @Override
    public boolean isShareBonusAvailableFor(String media) {
        // Sharing calls only delegate to ShareManager, which keeps the invite code and the
        // per-platform bonus state.
        return mShareManager.isShareBonusAvailableFor(media);
    }

    @Override
    public void shareOn(String media) {
        mShareManager.shareOn(media);
    }

    @Override
    public void updateShareBonusInfo() {
        mShareManager.updateShareBonusInfo();
    }

    @Override
    public void stopUpdatingShareBonusInfo() {
        mShareManager.stopUpdatingShareBonusInfo();
    }

    /* Offerwalls */

    @Override
    public boolean offerwallAvailable(int id) {
        // Unknown ids report unavailable; Vungle is always reported as available without asking
        // its manager.
        boolean available = false;
        // DAILY is answered by the interstitial timer, not by DailyManager.
        switch (id) {
            case Constants.offers.SUPERSONIC:
                available = mSupersonic.isAvailable();
                break;
            case Constants.offers.POLLFISH:
                available = mPollfish.isAvailable();
                break;
            case Constants.offers.VUNGLE:
                available = true;
                break;
            case Constants.offers.DAILY: // Interstitial
                available = mInterstitial.isEnoughTimePassed();
                break;
            case Constants.offers.NATIVEX:
                available = mNativeXManager.isOfferwallReady();
                break;
            case Constants.offers.ADSCEND:
                available = mAdscendManager.isReady();
        }

        return available;
    }

    @Override
    public void showOfferwall(int who) {
        // Uses the same ids as offerwallAvailable. DAILY leads to showInterstitialForBonus, and an
        // unknown id only shows a not-available toast.
        switch(who) {
            case Constants.offers.SUPERSONIC:
                mSupersonic.showOfferwall();
                break;
            case Constants.offers.POLLFISH:
                mPollfish.show();
                break;
            case Constants.offers.VUNGLE:
                mVungle.playAd();
                break;
            case Constants.offers.DAILY: // Interstitial
                showInterstitialForBonus();
                break;
            case Constants.offers.NATIVEX:
                mNativeXManager.showOfferwall(this);
                break;
            case Constants.offers.ADSCEND:
                mAdscendManager.showOfferwall();
                break;
            default:
                Toast.makeText(this, R.string.not_available, Toast.LENGTH_SHORT).show();
        }
    }

    public void showInterstitialForBonus() {
        // The daily bonus is requested whether or not an ad is ready. The interstitial is shown
        // only when it is already loaded, so a bonus can be claimed with no ad shown.
        mDaily.getBonus();

        if (mInterstitial.isLoaded()) {
            mInterstitial.show();
        }
    }

    @Override
    public String getEmail() {
        return mEmailProvider.getEmail();
    }
}
