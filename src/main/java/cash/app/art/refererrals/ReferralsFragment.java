/*
 * Shows the user's referral stats and lets them submit someone else's invite code. Both network
 * calls are PostTask subclasses that post to the same profile script, using the agent from the
 * host's AgentProvider. Each task holds the fragment and drives its views from onStart, onSuccess,
 * onFailure and onFinish. RefreshTask starts on every onResume and shows progress views in place
 * of the stat values until it finishes; SendCodeTask starts from the invite-code dialog. onPause
 * cancels the tasks held in the fields, and onDestroyView dismisses the dialog that onCreateView
 * builds anew.
 */
package cash.app.art.refererrals;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cash.app.art.R;
import cash.app.art.app.Tracking;
import cash.app.art.common.Views;
import cash.app.art.dialogs.EntryDialog;
import cash.app.art.frontend.AgentProvider;
import cash.app.art.frontend.PostTask;
import cash.app.art.main.HeaderBarHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferralsFragment extends Fragment {
    /**
     * Shared ButterKnife action that sets each view in a list to GONE, so the view takes no layout
     * space; setStatsLoading uses it.
     */
    static final ButterKnife.Action<View> HIDE = new ButterKnife.Action<View>() {
        @Override
        public void apply(@NonNull View view, int index) {
            view.setVisibility(View.GONE);
        }
    };

    /**
     * Counterpart of HIDE that makes each view in the list VISIBLE again.
     */
    static final ButterKnife.Action<View> UNHIDE = new ButterKnife.Action<View>() {
        @Override
        public void apply(@NonNull View view, int index) {
            view.setVisibility(View.VISIBLE);
        }
    };

    @BindView(R.id.total_referees) TextView mTotalRefereesView;
    @BindView(R.id.earned) TextView mEarnedView;
    @BindView(R.id.invite_code) TextView mUserInviteCodeView;
    @BindView(R.id.text_how_referrals_work) TextView mHowItWorksView;
    @BindView(R.id.enter_code_btn) View mEnterCodeBtn;
    @BindView(R.id.sending_progress_view) ProgressBar mSendingProgressView;
    @BindView(R.id.container_earned_from) View mStatsContainer;

    /**
     * Holds the most recently started task of each kind, and onPause cancels only these, so a task
     * that a newer one replaced is no longer reachable here.
     */
    private SendCodeTask mSendCodeTask;
    private RefreshTask mRefreshTask;
    /**
     * Parallel lists built in onCreateView: index 0 is the invite code, 1 the earned amount and 2
     * the referee count, each paired with the progress view at the same index.
     */
    private List<View> mRefereeStatsViews;
    private List<View> mLoadingStatsViews;
    /**
     * Rebuilt in every onCreateView; its submit callback passes the entered text to sendCode.
     */
    private EntryDialog inviteCodeDialog;

    /**
     * Both fields come from the attaching context and stay null when the activity does not
     * implement that interface. Both tasks read the agent from mAgentProvider in their
     * constructors, so the host must implement AgentProvider before a refresh or send starts.
     */
    AgentProvider mAgentProvider;
    private HeaderBarHost mHeaderBarHost;

    /**
     * Passes an empty arguments bundle, since the fragment reads no arguments.
     */
    public static ReferralsFragment newInstance() {
        Bundle args = new Bundle();
        ReferralsFragment fragment = new ReferralsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAgentProvider = context instanceof AgentProvider ? (AgentProvider) context : null;
        mHeaderBarHost = context instanceof HeaderBarHost ? (HeaderBarHost) context : null;
    }

    public View getEnterCodeBtn() {
        return mEnterCodeBtn;
    }

    /**
     * Hides the enter-code button once the user already has an inviter and shows it otherwise. The
     * view must be bound, so this only works after onCreateView.
     */
    public void setInvitedBySomeone(boolean invitedBySomeone) {
        mEnterCodeBtn.setVisibility(invitedBySomeone ? View.GONE : View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View self = inflater.inflate(R.layout.fragment_referees, container, false);
        ButterKnife.bind(this, self);

        Views.setElevation(mHowItWorksView);
        Views.setElevation(mStatsContainer);

        // The order matters: setStatsLoading toggles these two lists against each other, so each
        // value view must sit at the same index as its progress view.
        mRefereeStatsViews = new ArrayList<>();
        mRefereeStatsViews.add(mUserInviteCodeView);
        mRefereeStatsViews.add(mEarnedView);
        mRefereeStatsViews.add(mTotalRefereesView);

        mLoadingStatsViews = new ArrayList<>();
        mLoadingStatsViews.add(self.findViewById(R.id.invite_code_progress_view));
        mLoadingStatsViews.add(self.findViewById(R.id.earned_progress_view));
        mLoadingStatsViews.add(self.findViewById(R.id.total_referees_progress_view));

        inviteCodeDialog = new EntryDialog.Builder(getContext(), R.string.enter_your_invite_code)
                .onSubmit(new EntryDialog.OnSubmitListener() {
                    @Override
                    public void run(String enteredValue) {
                        sendCode(enteredValue);
                    }
                })
                .withSubmitText(R.string.accept)
                .build();

        mEnterCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteCodeDialog.show();
            }
        });

        // The header title is set only when the host implements HeaderBarHost.
        if (mHeaderBarHost != null) {
            mHeaderBarHost.setHeaderTitle(R.string.referees);
        }


        return self;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog was built for the view now being destroyed, so it is closed if still open;
        // the next onCreateView builds a new one.
        if (inviteCodeDialog.isShowing()) {
            inviteCodeDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracking.trackSection(getContext(), "Referrals");
        // The back button lives in the activity's layout, not in this fragment's, so it is looked
        // up through getActivity and skipped if absent.
        View backBtn = getActivity().findViewById(R.id.back_btn);
        if (backBtn != null) {
            backBtn.setEnabled(true);
            backBtn.setVisibility(View.VISIBLE);
        }
        // Stats reload each time the fragment resumes, not only when it is first created.
        refreshStats();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Tasks are cancelled on pause, and onResume starts a fresh refresh.
        if (mSendCodeTask != null) mSendCodeTask.cancel(true);
        if (mRefreshTask != null) mRefreshTask.cancel(true);
    }

    private void refreshStats() {
        mRefreshTask = new RefreshTask(this);
        mRefreshTask.execute();
    }

    void setCodeSending(boolean sending) {
        mSendingProgressView.setVisibility(sending ? View.VISIBLE : View.GONE);
    }


    /**
     * With loading true, the three values are hidden and their progress views shown; with false,
     * the reverse.
     */
    void setStatsLoading(boolean loading) {
        ButterKnife.apply(mRefereeStatsViews, loading ? HIDE : UNHIDE);
        ButterKnife.apply(mLoadingStatsViews, loading ? UNHIDE : HIDE);
    }

    /**
     * Called from the dialog's submit listener; the entered text goes to the server unchanged.
     */
    void sendCode(final String inviteCode) {
        mSendCodeTask = new SendCodeTask(this, inviteCode);
        mSendCodeTask.execute();
    }

    // **********************************************
    // ****************  SendCode ********************
    // **********************************************

    private static class SendCodeTask extends PostTask<Void, ReferralsFragment> {
        private String mInviteCode;
        private int balance;

        /**
         * Reads the agent from the fragment's AgentProvider at construction, so that provider must
         * be non-null here.
         */
        SendCodeTask(ReferralsFragment fragment, String inviteCode) {
            super("scripts/profile.php", fragment.mAgentProvider.getAgent(), fragment);
            this.mInviteCode = inviteCode;
        }

        @Override
        protected void addParams(HashMap<String, String> params) {
            // Same script as RefreshTask; the two requests differ by their "action" value.
            params.put("action", "enter_invite_code");
            params.put("entered_code", mInviteCode);
        }

        @Override
        protected void onStart(ReferralsFragment fragment) {
            fragment.setCodeSending(true);
        }

        @Override
        protected Boolean processResponse(JSONObject responseObject) throws JSONException {
            // "balance" is read only when success is true, so a failed response need not contain
            // it. A missing "success" key throws JSONException.
            boolean success = responseObject.getBoolean("success");
            if (success)
                balance = responseObject.getInt("balance");
            return success;
        }

        @Override
        protected void onSuccess(ReferralsFragment fragment) {
            // Hides the button and, if a header host exists, shows the balance that
            // processResponse parsed.
            fragment.getEnterCodeBtn().setVisibility(View.GONE);
            fragment.setInvitedBySomeone(true);
            if (fragment.mHeaderBarHost != null) {
                fragment.mHeaderBarHost.setBalance(balance);
            }
        }

        @Override
        protected void onFailure(ReferralsFragment fragment) {
            Toast.makeText(fragment.getContext(), R.string.code_fail, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onFinish(ReferralsFragment fragment) {
            // Hides the sending spinner that onStart showed.
            fragment.setCodeSending(false);
        }
    }

    // **********************************************
    // ****************  Refresh ********************
    // **********************************************

    private static class RefreshTask extends PostTask<Void, ReferralsFragment> {
        /**
         * Filled in processResponse and read back in onSuccess.
         */
        private String mInvitedNumString;
        private String mUserInviteCodeString;
        private String mHowReferralsWorkString;
        private boolean mInvitedBySomeone;

        RefreshTask(ReferralsFragment fragment) {
            super("scripts/profile.php", fragment.mAgentProvider.getAgent(), fragment);
        }

        @Override
        protected void addParams(HashMap<String, String> params) {
            params.put("action", "get_invite_stats");
        }

        @Override
        protected void onStart(ReferralsFragment fragment) {
            fragment.setStatsLoading(true);
        }

        @Override
        protected Boolean processResponse(JSONObject response) throws JSONException {

            boolean success = response.getBoolean("success");
            if (success) {
                // "invited_num" is kept as a string for display and parsed to an int later, in
                // onSuccess.
                mInvitedNumString = response.getString("invited_num");
                mUserInviteCodeString = response.getString("invite_code");
                mInvitedBySomeone = response.getBoolean("invited_by_someone");
                // Picks the explanation text by device language. With language "de" and an info
                // object holding only "en" and "ru", the "en" text is used; if "en" is missing
                // too, get throws JSONException.
                String language = Locale.getDefault().getLanguage();
                int boundary = response.getInt("boundary");
                int bonus = response.getInt("bonus");
                JSONObject infoObject = response.getJSONObject("info");

                if (!infoObject.has(language)) {
                    language = "en";
                }

                mHowReferralsWorkString = (String) infoObject.get(language);
                // The chosen text is a format pattern that takes boundary and then bonus. With
                // boundary 5 and bonus 100, a pattern "%d friends, %d coins" becomes "5 friends,
                // 100 coins".
                mHowReferralsWorkString = String.format(Locale.getDefault(), mHowReferralsWorkString, boundary, bonus);
            }
            return success;
        }

        @Override
        protected void onSuccess(ReferralsFragment fragment) {
            fragment.mTotalRefereesView.setText(mInvitedNumString);
            // Each referee counts as 50, so "3" gives 150. A non-integer invited_num throws
            // NumberFormatException here.
            final int earned = Integer.parseInt(mInvitedNumString) * 50;
            fragment.mEarnedView.setText(String.valueOf(earned));

            SpannableString inviteCodeUnderlined = new SpannableString(mUserInviteCodeString);
            // Underlines the whole code, from index 0 to its length.
            inviteCodeUnderlined.setSpan(new UnderlineSpan(), 0, inviteCodeUnderlined.length(), 0);
            fragment.mUserInviteCodeView.setText(inviteCodeUnderlined);
            fragment.mHowItWorksView.setText(mHowReferralsWorkString);
            // Only ever makes the button visible; when the user already has an inviter, the button
            // keeps the visibility it had.
            if (!mInvitedBySomeone)
                fragment.mEnterCodeBtn.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onFailure(ReferralsFragment fragment) {
            Toast.makeText(fragment.getContext(), R.string.failed_loading_referees, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onFinish(ReferralsFragment fragment) {
            // Shows the stat values again and hides their progress views.
            fragment.setStatsLoading(false);
        }
    }
}
