/*
 * Shows the offers list in a RecyclerView, with a progress bar that can be toggled, and sends a
 * review explanation to the server. The adapter receives the fragment itself, not a Context.
 * sendReviewExplanation starts a SendReviewExplanationTask, which posts action, message and rating
 * to "scripts/profile.php" using the host's Agent. Its hooks show the progress bar at the start
 * and hide it at the end. On success they record the app as rated in SharedPrefs and refresh the
 * adapter, and on failure they show a toast. onPause cancels the task that was started last.
 */
package cash.app.art.offers;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cash.app.art.R;
import cash.app.art.app.Tracking;
import cash.app.art.common.SharedPrefs;
import cash.app.art.frontend.AgentProvider;
import cash.app.art.frontend.PostTask;
import cash.app.art.main.HeaderBarHost;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OffersFragment extends Fragment {

    @BindView(R.id.recycler_view) RecyclerView mRecyclerView;
    @BindView(R.id.progress_view) ProgressBar mProgressView;

    private AgentProvider mAgentProvider;
    private OffersAdapter mOffersAdapter;
    private HeaderBarHost mHeaderBarHost;
    private SendReviewExplanationTask mReviewExplanationTask;

    public static OffersFragment newInstance() {
        Bundle args = new Bundle();

        OffersFragment fragment = new OffersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setRefreshingState(boolean refreshing) {
        mProgressView.setVisibility(refreshing ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Both host interfaces are optional, and a context that does not implement one leaves the
        // matching field null.
        mAgentProvider = context instanceof AgentProvider ?
                (AgentProvider) context : null;
        mHeaderBarHost = context instanceof HeaderBarHost ?
                (HeaderBarHost) context : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offers, container, false);
        ButterKnife.bind(this, view);

        // The adapter is given the fragment so it can reach the fragment's public methods, such as
        // setRefreshingState and sendReviewExplanation.
        mOffersAdapter = new OffersAdapter(this);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mOffersAdapter);

        if (mHeaderBarHost != null) {
            mHeaderBarHost.setHeaderTitle(R.string.offers);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        Tracking.trackSection(getContext(), "Offers");

        View backBtn = getActivity().findViewById(R.id.back_btn);

        if (backBtn != null) {
            backBtn.setEnabled(true);
            backBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mReviewExplanationTask != null) {
            mReviewExplanationTask.cancel(true);
        }
    }

    public void sendReviewExplanation(String message, int rating) {
        // Only the most recent task is kept in the field, so that is the one onPause cancels.
        mReviewExplanationTask = new SendReviewExplanationTask(this, message, rating);
        mReviewExplanationTask.execute();
    }

    /**
     * Static, so it holds no implicit fragment reference; the fragment passed to PostTask comes
     * back as the argument to each hook.
     */
    private static class SendReviewExplanationTask extends PostTask<Void, OffersFragment> {

        private String mMessage;
        private int mRating;

        SendReviewExplanationTask(OffersFragment fragment, String message, int rating) {
            // The Agent is taken from the host once, when the task is constructed.
            super("scripts/profile.php", fragment.mAgentProvider.getAgent(), fragment);
            mMessage = message;
            mRating = rating;
        }

        @Override
        protected void addParams(HashMap<String, String> params) {
            params.put("action", "send_review");
            params.put("message", mMessage);
            // The rating is sent as a decimal string, for example 4 becomes "4".
            params.put("rating", String.valueOf(mRating));
        }

        @Override
        protected void onStart(OffersFragment fragment) {
            fragment.mProgressView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean processResponse(JSONObject response) throws JSONException {
            // A response without a "success" key throws JSONException from getBoolean instead of
            // returning false.
            return response.getBoolean("success");
        }

        @Override
        protected void onSuccess(OffersFragment fragment) {
            // The rated flag is saved before notifyDataSetChanged, so the rows that are bound
            // again can read the new state.
            SharedPrefs.setAppRated(fragment.getContext(), true);
            fragment.mOffersAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onFailure(OffersFragment fragment) {
            Toast.makeText(fragment.getContext(),
                    R.string.failed_sending_message, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onFinish(OffersFragment fragment) {
            // Hides the progress bar that onStart showed.
            fragment.mProgressView.setVisibility(View.GONE);
        }
    }
}
