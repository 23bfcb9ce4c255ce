/*
 * Builds the main menu screen: a three-column grid of ten entries that each either open a fragment
 * or run an action, plus a collapsible settings pane with lockscreen and booster switches and a
 * change-password button. onAttach reads the host interfaces from the attaching context, and the
 * menu actions and background tasks depend on them. Two background POST tasks share one endpoint.
 * One asks for a password reset for the host-supplied email; the other checks whether the daily
 * offerwall may be shown and opens it on success. Each task shows a loading indicator in its start
 * and finish callbacks and reports outcomes with toasts.
 */
package cash.app.art.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import cash.app.art.R;
import cash.app.art.app.Tracking;
import cash.app.art.booster.BoostService;
import cash.app.art.common.Constants;
import cash.app.art.common.Objects;
import cash.app.art.common.SharedPrefs;
import cash.app.art.common.Toasts;
import cash.app.art.common.Views;
import cash.app.art.common.WebViewActivity;
import cash.app.art.dialogs.QuestionDialog;
import cash.app.art.frontend.Agent;
import cash.app.art.frontend.AgentProvider;
import cash.app.art.frontend.PostTask;
import cash.app.art.history.HistoryFragment;
import cash.app.art.lockscreen.LockScreenService;
import cash.app.art.main.HeaderBarHost;
import cash.app.art.main.IEmailProvider;
import cash.app.art.news.NewsFragment;
import cash.app.art.offers.OffersFragment;
import cash.app.art.offers.OfferwallProvider;
import cash.app.art.refererrals.ReferralsFragment;
import cash.app.art.rewards.RewardsPagerFragment;
import cash.app.art.share.ShareFragment;
import cash.app.art.slots.SlotsGameActivity;
import cash.app.art.support.SupportFragment;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.welnodex.WelnoDex;

public class MainMenuFragment extends Fragment {

	@BindView(R.id.recycler_view)
	RecyclerView mRecyclerView;
	@BindView(R.id.group_settings)
	LinearLayout mSettingsPane;
	@BindView(R.id.switch_lockscreen)
	SwitchCompat mLockscreenSwitch;
	@BindView(R.id.switch_booster)
	SwitchCompat mBoosterSwitch;

	@BindView(R.id.progress_settings)
	ProgressBar mSettingsProgressView;
	@BindView(R.id.button_change_password)
	View mChangePasswordButton;
	/**
	 * Built on each view creation in onCreateView, shown on every change-password click, and
	 * dismissed in onDestroy.
	 */
	private QuestionDialog mPasswordResetDialog;

	/**
	 * Latest daily check; on each tap of the daily entry, any previous check is cancelled and this
	 * reference is replaced.
	 */
	@Nullable
	private CheckDailyAndShowTask mDailyCheckNShowTask;
	@Nullable
	private AskPasswordResetTask mPasswordResetTask;
	private IEmailProvider mEmailProvider;

	@NonNull
	private AgentProvider mAgentProvider;
	private OfferwallProvider mOfferwallProvider;
	private HeaderBarHost mHeaderBarHost;

	/**
	 * The framework needs a public no-argument constructor to re-create the fragment; newInstance
	 * adds an empty arguments bundle.
	 */
	public MainMenuFragment() {
	}

	public static MainMenuFragment newInstance() {

		Bundle args = new Bundle();

		MainMenuFragment fragment = new MainMenuFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// The tasks read mAgentProvider and showDaily reads mOfferwallProvider, so both must be
		// set here before any menu entry is tapped.
		mAgentProvider = Objects.cast(context, AgentProvider.class);
		mOfferwallProvider = Objects.cast(context, OfferwallProvider.class);
		mHeaderBarHost = Objects.castOrNull(context, HeaderBarHost.class);
		mEmailProvider = Objects.castOrNull(getContext(), IEmailProvider.class);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Null when the view was never created.
		if (mPasswordResetDialog != null)
			mPasswordResetDialog.dismiss();
	}

	private void setElevations(View parent) {
		// Set elevation on bars.
		Views.setElevation(parent.findViewById(R.id.bar_title));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View parent = inflater.inflate(R.layout.fragment_main_menu, container, false);
		// Binding must come before everything below, because it fills the @BindView fields and
		// attaches the switch and click listeners.
		ButterKnife.bind(this, parent);

		setElevations(parent);

		// Ten entries are added below, and the three-column grid set later lays them out in rows
		// of 3, 3, 3 and 1. Each entry passes exactly one of FragmentInstancer or ExtraActions and
		// null for the other.
		final ArrayList<MenuItem> menuItems = new ArrayList<>(9);

		menuItems.add(new MenuItem(R.drawable.icon_welnodex, R.string.rank_app, null, new ExtraActions() {
			@Override
			public void execute(View button) {
				// Builds WelnoDex parameters from the agent's uid and the localized offerwall
				// title, then launches the library's offers screen.
				final WelnoDex.Params welnoDexParams = new WelnoDex.Params.Builder(Agent.getUid(getContext()))
						.setOfferWallTitle(getString(R.string.adcash_offerwall))
						.build();

				final Intent welnoDexOffersIntent = WelnoDex.getOffersIntent(getContext(), welnoDexParams);
				startActivity(welnoDexOffersIntent);
			}
		}));

		menuItems.add(new MenuItem(R.drawable.icon_offers, R.string.offers, new FragmentInstancer() {
			@Override
			public Fragment newInstance() {
				return OffersFragment.newInstance();
			}
		}, null));

		// The daily entry asks the server first instead of opening the offerwall directly.
		menuItems.add(new MenuItem(R.drawable.icon_coin, R.string.daily, null, new ExtraActions() {
			@Override
			public void execute(View button) {
				showDailyIfAvailable();
			}
		}));

		menuItems.add(new MenuItem(R.drawable.icon_clock, R.string.history, new FragmentInstancer() {
			@Override
			public Fragment newInstance() {
				return HistoryFragment.newInstance();
			}
		}, null));

		menuItems.add(new MenuItem(R.drawable.icon_referee, R.string.referees, new FragmentInstancer() {
			@Override
			public Fragment newInstance() {
				return ReferralsFragment.newInstance();
			}
		}, null));

		menuItems.add(new MenuItem(R.drawable.icon_reward, R.string.rewards, new FragmentInstancer() {
			@Override
			public Fragment newInstance() {
				return RewardsPagerFragment.newInstance();
			}
		}, null));

		menuItems.add(new MenuItem(R.drawable.icon_social_media, R.string.share, new FragmentInstancer() {
			@Override
			public Fragment newInstance() {
				return ShareFragment.newInstance();
			}
		}, null));

		menuItems.add(new MenuItem(R.drawable.icon_news, R.string.news, new FragmentInstancer() {
			@Override
			public Fragment newInstance() {
				return NewsFragment.newInstance();
			}
		}, null));

		menuItems.add(new MenuItem(R.drawable.icon_support, R.string.support, new FragmentInstancer() {
			@Override
			public Fragment newInstance() {
				return SupportFragment.newInstance();
			}
		}, null));

		// Opens the slots game as a separate activity rather than swapping in a fragment.
		menuItems.add(new MenuItem(R.drawable.ic_slot_0, R.string.golden_slots, null, new ExtraActions() {
			@Override
			public void execute(View button) {
				final Intent intent = new Intent(getContext(), SlotsGameActivity.class);
				startActivity(intent);
			}
		}));

		// The adapter receives the fragment itself as well as the entry list.
		final MenuAdapter menuAdapter = new MenuAdapter(this);
		menuAdapter.setMenuItems(menuItems);
		mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
		mRecyclerView.setAdapter(menuAdapter);

		// Listeners were attached during bind, so each setChecked here calls onLockscreenSwitch or
		// onBoosterSwitch whenever it changes a switch's state. checkLockscreen also starts or
		// stops the lockscreen service to match the saved preference.
		mLockscreenSwitch.setChecked(checkLockscreen());
		mBoosterSwitch.setChecked(BoostService.checkBooster(getContext()));

		// Only a yes answer leads to startPasswordReset; the button's click listener merely shows
		// this dialog.
		mPasswordResetDialog = new QuestionDialog.Builder(getContext(), R.string.really_change_password)
				.onYes(new QuestionDialog.OnYesListener() {
					@Override
					public void run() {
						startPasswordReset();
					}
				})
				.build();
		mChangePasswordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mPasswordResetDialog.show();
			}
		});

		return parent;
	}

	/**
	 * Cancels any running reset request before replacing it, then posts a new one with the email
	 * the host reports at this moment.
	 */
	private void startPasswordReset() {

		if (mPasswordResetTask != null) {
			mPasswordResetTask.cancel(true);
		}
		mPasswordResetTask = new AskPasswordResetTask(this, mEmailProvider.getEmail());
		mPasswordResetTask.execute();
	}

	/**
	 * Swaps the button and the progress bar: true hides the button and shows the bar, and false
	 * does the opposite.
	 */
	private void setPasswordButtonRefreshing(boolean refreshing) {
		mChangePasswordButton.setVisibility(refreshing ? View.GONE : View.VISIBLE);
		mSettingsProgressView.setVisibility(refreshing ? View.VISIBLE : View.GONE);
	}

	/**
	 * Same cancel-then-replace pattern as startPasswordReset, so repeated taps leave only the
	 * newest check tracked.
	 */
	private void showDailyIfAvailable() {
		if (mDailyCheckNShowTask != null) {
			mDailyCheckNShowTask.cancel(true);
		}
		mDailyCheckNShowTask = new CheckDailyAndShowTask(this);
		mDailyCheckNShowTask.execute();
	}

	/**
	 * Reached from the daily check's success. It opens the daily offerwall only if the provider
	 * reports it available, and otherwise shows nothing.
	 */
	private void showDaily() {
		if (mOfferwallProvider.offerwallAvailable(Constants.offers.DAILY)) {
			mOfferwallProvider.showOfferwall(Constants.offers.DAILY);
		}
	}

	@OnClick(R.id.text_privacy_policy)
	void onPrivacyPolicyClicked() {
		WebViewActivity.start(getContext(), "http://app.example/privacy.html");
	}

	@OnClick(R.id.btn_settings)
	void onSettingsBtnClicked(final View button) {
		YoYo.with(Techniques.Bounce)
			.duration(500)
			.playOn(button);

		// Any state other than GONE, including INVISIBLE, counts as open and collapses the pane,
		// so after the first click the pane alternates between GONE and VISIBLE.
		final int visibility = mSettingsPane.getVisibility();
		switch (visibility) {
			case View.GONE:
				mSettingsPane.setVisibility(View.VISIBLE);
				break;
			default:
				mSettingsPane.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Saves the new state before starting or stopping the service, so the preference read later by
	 * checkLockscreen matches the switch.
	 */
	@OnCheckedChanged(R.id.switch_lockscreen)
	void onLockscreenSwitch(boolean checked) {
		SharedPrefs.setLockscreenEnabled(getContext(), checked);
		toggleLockscreen(checked);
	}

	/**
	 * Both branches use the same explicit intent. stopService on a service that is not running
	 * just returns false.
	 */
	private void toggleLockscreen(boolean checked) {
		final Intent lockScreenIntent = new Intent(getContext(), LockScreenService.class);
		if (checked) {
			getContext().startService(lockScreenIntent);
		} else {
			getContext().stopService(lockScreenIntent);
		}
	}

	@SuppressLint("CommitPrefEdits")
	@OnCheckedChanged(R.id.switch_booster)
	void onBoosterSwitch(boolean checked) {
		// toggleBooster reports whether the change took effect. If an enable request is refused on
		// API 23 or newer, the system overlay-permission screen for this package opens for a
		// result under OVERLAY_PERMISSION_INTENT; below API 23 nothing more happens. The requested
		// state is saved either way.
		final boolean toggled = BoostService.toggleBooster(getContext(), checked);
		if (checked && !toggled) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getContext().getPackageName()));
				startActivityForResult(intent, Constants.requests.OVERLAY_PERMISSION_INTENT);
			}
		}
		SharedPrefs.setBoosterEnabled(getContext(), checked);
	}

	/**
	 * Returns the saved lockscreen preference and also brings the service into line with it, so
	 * each view creation re-applies the setting.
	 */
	private boolean checkLockscreen() {
		final boolean enabled = SharedPrefs.isLockscreenEnabled(getContext());
		toggleLockscreen(enabled);
		return enabled;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reports a MainMenu section view on every resume, including returns from the activities
		// started above.
		Tracking.trackSection(getContext(), "MainMenu");
	}

	/**
	 * Runs when an entry has no fragment to open; it receives the tapped view.
	 */
	interface ExtraActions {
		void execute(View button);
	}

	/**
	 * Factory for an entry's fragment, which is only created when newInstance is called.
	 */
	interface FragmentInstancer {
		Fragment newInstance();
	}

	/**
	 * As a static nested class it holds no implicit reference to the fragment, which arrives
	 * through PostTask's callback parameters. It posts action ask_password_reset with the email to
	 * scripts/profile.php using the host's agent.
	 */
	private static class AskPasswordResetTask extends PostTask<Void, MainMenuFragment> {

		private String mEmail;

		public AskPasswordResetTask(MainMenuFragment fragment, String email) {
			super("scripts/profile.php", fragment.mAgentProvider.getAgent(), fragment);
			mEmail = email;
		}

		@Override
		protected void addParams(HashMap<String, String> params) {
			params.put("action", "ask_password_reset");
			params.put("email", mEmail);
		}

		@Override
		protected void onStart(MainMenuFragment fragment) { fragment.setPasswordButtonRefreshing(true); }

		/**
		 * The reset succeeds exactly when the success field is true. getBoolean throws
		 * JSONException if the field is missing or cannot be read as a boolean.
		 */
		@Override
		protected Boolean processResponse(JSONObject json) throws JSONException {
			return json.getBoolean("success");
		}

		@Override
		protected void onFailure(MainMenuFragment fragment) {
			Toasts.showShort(fragment.getContext(), R.string.something_went_wrong);
		}

		@Override
		protected void onSuccess(MainMenuFragment fragment) {
			// Formats email_sent_to with the address this request was made for.
			Toast.makeText(fragment.getContext(), fragment.getString(R.string.email_sent_to, mEmail),
					Toast.LENGTH_LONG).show();
		}

		@Override
		protected void onFinish(MainMenuFragment fragment) { fragment.setPasswordButtonRefreshing(false); }
	}

	/**
	 * Posts action check_daily and opens the daily offerwall on success. On failure it maps the
	 * server's comment to a message, and meanwhile it shows the header bar's balance-refresh
	 * indicator.
	 */
	private static class CheckDailyAndShowTask extends PostTask<Void, MainMenuFragment> {

		/**
		 * Set only when the response reports failure; it stays null otherwise.
		 */
		@Nullable
		private String mComment;

		private CheckDailyAndShowTask(MainMenuFragment fragment) {
			super("scripts/profile.php", fragment.mAgentProvider.getAgent(), fragment);
		}

		@Override
		protected void onStart(MainMenuFragment fragment) { fragment.mHeaderBarHost.setBalanceRefreshing(true); }

		@Override
		protected Boolean processResponse(JSONObject json) throws JSONException {
			final boolean success = json.getBoolean("success");
			if (!success) {
				// getString throws JSONException if a failed response has no comment.
				mComment = json.getString("comment");
			}
			return success;
		}

		@Override
		protected void addParams(HashMap<String, String> params) {
			params.put("action", "check_daily");
		}

		@Override
		protected void onSuccess(MainMenuFragment fragment) {
			fragment.showDaily();
		}

		@Override
		protected void onFailure(MainMenuFragment fragment) {
			// With no comment, no toast is shown. The comments daily_already_token and
			// do_some_welnodex get specific messages, and any other comment gets the generic
			// error.
			if (mComment != null) {
				switch (mComment) {
					case "daily_already_token":
						Toast.makeText(fragment.getContext(), R.string.one_daily_a_day, Toast.LENGTH_SHORT).show();
						break;

					case "do_some_welnodex":
						Toast.makeText(fragment.getContext(), R.string.daily_unavailable_do_welnodex, Toast.LENGTH_SHORT).show();
						break;

					default:
						Toast.makeText(fragment.getContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
						break;
				}
			}
		}

		@Override
		protected void onFinish(MainMenuFragment fragment) { fragment.mHeaderBarHost.setBalanceRefreshing(false); }
	}
}
