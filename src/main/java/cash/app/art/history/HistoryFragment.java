/*
 * Shows the user's transaction history as a pull-to-refresh list loaded from the server. Each
 * resume or swipe starts a FillHistoryTask, which posts the get_history action, parses the reply
 * on a background thread and publishes each entry as progress so the adapter fills row by row on
 * the UI thread. The host activity must implement AgentProvider; HeaderBarHost is optional and
 * receives the title and a balance refresh. Pausing cancels the running task.
 */
package cash.app.art.history;

import android.content.Context;
import android.os.Bundle;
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
import cash.app.art.app.Tracking;
import cash.app.art.frontend.AgentProvider;
import cash.app.art.frontend.PostTask;
import cash.app.art.main.HeaderBarHost;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryFragment extends Fragment {
	private AgentProvider mAgentProvider;
	private HeaderBarHost mHeaderBarHost;
	private FillHistoryTask mHistoryTask;
	private HistoryAdapter mAdapter;

	@BindView(R.id.swipe_refresh_layout)
	SwipeRefreshLayout mSwipeRefreshLayout;
	@BindView(R.id.recycler_view)
	RecyclerView mRecyclerView;

	public static HistoryFragment newInstance() {
		Bundle args = new Bundle();
		HistoryFragment fragment = new HistoryFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must implement AgentProvider, because FillHistoryTask reads the Agent from it
		// in its constructor.
		mAgentProvider = (context instanceof AgentProvider ? (AgentProvider) context : null) ;
		mHeaderBarHost = (context instanceof HeaderBarHost ? (HeaderBarHost) context : null) ;
	}

	@Override
	public void onResume() {
		super.onResume();
		Tracking.trackSection(getContext(), "History");
        View backBtn = getActivity().findViewById(R.id.back_btn);
        if (backBtn != null) {
            backBtn.setEnabled(true);
            backBtn.setVisibility(View.VISIBLE);
        }
		// Reloads on every resume, so returning to the screen shows current data.
		fillList();
	}

	@Override
	public void onPause() {
		super.onPause();
		// onResume has always assigned mHistoryTask by this point.
		mHistoryTask.cancel(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View self = inflater.inflate(R.layout.fragment_history, container, false);
		ButterKnife.bind(this, self);

		mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		mAdapter = new HistoryAdapter(getContext());
		mRecyclerView.setAdapter(mAdapter);

		if (mHeaderBarHost != null) mHeaderBarHost.setHeaderTitle(R.string.history);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				fillList();
			}
		});

		return self;
	}

	private void fillList() {
		if (mHeaderBarHost != null) mHeaderBarHost.refreshBalanceView();
		// A new task is needed each time because an AsyncTask runs only once; the field keeps only
		// the newest task, and that is the one onPause cancels.
		mHistoryTask = new FillHistoryTask(this);
		mHistoryTask.execute();
	}



	/**
	 * Static nested class, so the fragment is reached only through PostTask's weak reference.
	 */
	private static class FillHistoryTask extends PostTask<HistoryItem, HistoryFragment> {
		FillHistoryTask(HistoryFragment fragment) {
			super("scripts/profile.php", fragment.mAgentProvider.getAgent(), fragment);
		}

		@Override
		protected void addParams(HashMap<String, String> params) {
			params.put("action", "get_history");
		}

		@Override
		protected void onStart(HistoryFragment fragment) {
			fragment.mSwipeRefreshLayout.setRefreshing(true);
			// Clearing before the request stops the rows added next from repeating the old list.
			fragment.mAdapter.clearItems();
		}

		@Override
		protected Boolean processResponse(JSONObject responseObject) throws JSONException {
			boolean success = responseObject.getBoolean("success");
			if (success) {
				JSONArray jsonArray = new JSONArray(responseObject.getString("contents"));
				int length = jsonArray.length();
				String time, name, sumString, timeString;
				int sum;
				for (int i = 0; i < length; i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					// An entry with fewer than three fields ends the loop, dropping that entry and
					// every entry after it.
					if (obj.length() < 3) break;
					// Appending "000" turns seconds into milliseconds, for example "120" becomes
					// 120000.
					timeString = obj.getString("T") + "000";
					name = obj.getString("N");
					sumString = obj.getString("S");
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(Long.parseLong(timeString));
					// Formatted with the device locale and the Calendar's default time zone.
					time = new SimpleDateFormat("yyyy-MM-dd, HH:mm", Locale.getDefault()).format(cal.getTime());
					// S must be a whole number in int range.
					sum = Integer.parseInt(sumString);
					// Each call publishes one item, which is why onProgress reads only values[0].
					publishProgress(new HistoryItem(name, time, sum));
				}
			}
			return success;
		}

		@Override
		protected void onProgress(HistoryFragment fragment, HistoryItem... values) {
			fragment.mAdapter.addItem(values[0]);
		}

		@Override
		protected void onFinish(HistoryFragment fragment) {
			// Stops the spinner after both success and failure.
			fragment.mSwipeRefreshLayout.setRefreshing(false);
		}
	}
}
