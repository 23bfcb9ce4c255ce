/*
 * Shows the user's reward history in a pull-to-refresh list loaded from the server. onCreateView
 * binds the views and creates the adapter. onResume and each swipe start a GetHistoryTask through
 * getHistory, which cancels the previous task, and onPause cancels the current one. The task posts
 * a history request through the Agent supplied by the hosting context. Its onStart shows the
 * spinner and clears the list, processResponse turns each history entry into a RewardsHistoryItem
 * and publishes it, onProgress appends it to the adapter, and onFinish hides the spinner.
 */
package cash.app.art.rewards.history;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import cash.app.art.R;
import cash.app.art.common.Objects;
import cash.app.art.frontend.Agent;
import cash.app.art.frontend.AgentProvider;
import cash.app.art.frontend.PostTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardsHistoryFragment extends Fragment {

    @BindView(R.id.recycler_view) RecyclerView mRecyclerView;
    @BindView(R.id.swipe_refresh_layout) SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Taken from the hosting context in onAttach, so getHistory depends on onAttach having run
     * first.
     */
    private AgentProvider mAgentProvider;
    private RewardsHistoryAdapter mAdapter;
    /**
     * The most recent fetch, kept so that a new fetch or onPause can cancel it.
     */
    private GetHistoryTask mGetHistoryTask;

    public static RewardsHistoryFragment newInstance() {
        // The fragment takes no arguments; the Bundle stays empty.
        final Bundle args = new Bundle();
        final RewardsHistoryFragment fragment = new RewardsHistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAgentProvider = Objects.cast(context, AgentProvider.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        getHistory();
    }

    private void getHistory() {
        // Cancels any earlier fetch before starting another, so at most one task is referenced at
        // a time.
        if (mGetHistoryTask != null)
            mGetHistoryTask.cancel(true);
        mGetHistoryTask = new GetHistoryTask(this, mAgentProvider.getAgent());
        mGetHistoryTask.execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        // mGetHistoryTask was set by the getHistory call in onResume, which runs before onPause.
        mGetHistoryTask.cancel(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_rewards_history, container, false);
        ButterKnife.bind(this, view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new RewardsHistoryAdapter(getContext());
        mRecyclerView.setAdapter(mAdapter);
        // Pulling down reruns the same fetch that onResume starts.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getHistory();
            }
        });

        return view;
    }

    /**
     * Static so it holds no implicit reference to the fragment; the fragment is passed to the base
     * class and handed back as a parameter in each callback.
     */
    private static class GetHistoryTask
            extends PostTask<RewardsHistoryItem, RewardsHistoryFragment> {

        private GetHistoryTask(RewardsHistoryFragment fragment, Agent agent) {
            super("scripts/profile.php", agent, fragment);
        }

        @Override
        protected void addParams(HashMap<String, String> params) {
            // The request carries only this action parameter.
            params.put("action", "get_rewards_history");
        }

        /**
         * Maps the server's numeric status to a label: 0 denied, 1 pending, 2 approved, 3
         * returned. The default case shares case 1's body, so any other value, such as 7 or -1,
         * shows as pending.
         */
        private int statusToResId(int status) {
            int resId;
            switch(status) {
                default:
                case 1: {
                    resId = R.string.pending;
                    break;
                }
                case 0: {
                    resId = R.string.denied;
                    break;
                }
                case 2: {
                    resId = R.string.approved;
                    break;
                }
                case 3: {
                    resId = R.string.returned;
                    break;
                }
            }

            return resId;
        }

        @Override
        protected void onStart(RewardsHistoryFragment fragment) {
            // Clearing before results arrive keeps a refresh from appending duplicates after the
            // old rows.
            fragment.mSwipeRefreshLayout.setRefreshing(true);
            fragment.mAdapter.clearItems();
        }

        @Override
        protected Boolean processResponse(JSONObject responseJson)
                throws JSONException {
            // getBoolean throws JSONException if "success" is missing; when it is false, no items
            // are published and false is returned.
            final boolean success = responseJson.getBoolean("success");
            if (success) {
                // One Calendar is reused for every entry; only its time is reset on each pass.
                final Calendar cal = Calendar.getInstance();
                final JSONArray jsonArray = responseJson.getJSONArray("history");
                for (int i = 0; i < jsonArray.length(); i++) {
                    final JSONObject obj = jsonArray.getJSONObject(i);
                    final String title = obj.getString("title");
                    final int points = obj.getInt("points");
                    // The server time is in seconds and is multiplied into milliseconds, e.g.
                    // 1500000000 becomes 1500000000000.
                    final long time = obj.getLong("time") * 1000;
                    final int statusResId = statusToResId(obj.getInt("status"));
                    cal.setTimeInMillis(time);
                    // Formats as four-digit year, month and day, then a comma and 24-hour hours
                    // and minutes, in the device's default locale.
                    String timeString = new SimpleDateFormat("yyyy-MM-dd, HH:mm",
                            Locale.getDefault()).format(cal.getTime());
                    // Each entry is published on its own, which is why onProgress reads only the
                    // first element of the array.
                    publishProgress(new RewardsHistoryItem(title, timeString, statusResId, points));
                }
            }
            return success;
        }

        @Override
        protected void onProgress(RewardsHistoryFragment fragment, RewardsHistoryItem[] values) {
            fragment.mAdapter.addItem(values[0]);
        }

        @Override
        protected void onFinish(RewardsHistoryFragment fragment) {
            // Only the spinner is reset here; the success flag from processResponse is not
            // checked.
            fragment.mSwipeRefreshLayout.setRefreshing(false);
        }
    }
}
