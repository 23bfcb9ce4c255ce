/*
 * Shows a list of news entries, fetched from "data/news-c3.json", in a RecyclerView with
 * swipe-to-refresh. Each resume and each swipe calls loadNews, which starts a LoadNewsTask. The
 * task turns the response into NewsItem objects in process, then passes them to the adapter in
 * onPostExecute, showing the refresh spinner from onPreExecute until the result arrives. The task
 * reaches the fragment only through a WeakReference and skips every UI update once that reference
 * is cleared, and onPause cancels the current task.
 */
package cash.app.art.news;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cash.app.art.R;
import cash.app.art.app.Tracking;
import cash.app.art.frontend.NetGetTask;
import cash.app.art.main.HeaderBarHost;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment {

    @BindView(R.id.recycler_view) RecyclerView mRecyclerView;
    @BindView(R.id.swipe_refresh_layout) SwipeRefreshLayout mSwipeRefreshLayout;

    private NewsAdapter mNewsAdapter;
    private HeaderBarHost mHeaderBarHost;
    private LoadNewsTask mNewsTask;

    public static NewsFragment newInstance() {
        Bundle args = new Bundle();

        NewsFragment fragment = new NewsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host is optional: a context that does not implement HeaderBarHost leaves this null,
        // and onCreateView then skips setting the header title.
        mHeaderBarHost = context instanceof HeaderBarHost ?
                (HeaderBarHost) context : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        ButterKnife.bind(this, view);

        // A new adapter is created with each view, so the list stays empty until the next load
        // completes.
        mNewsAdapter = new NewsAdapter(getContext());

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mNewsAdapter);

        if (mHeaderBarHost != null) {
            mHeaderBarHost.setHeaderTitle(R.string.news);
        }

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadNews();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        Tracking.trackSection(getContext(), "News");

        // The back button belongs to the activity's layout, not this fragment's, so the lookup
        // returns null when the activity has none.
        View backBtn = getActivity().findViewById(R.id.back_btn);

        if (backBtn != null) {
            backBtn.setEnabled(true);
            backBtn.setVisibility(View.VISIBLE);
        }

        // Loading on every resume means returning to this screen always fetches the feed again.
        loadNews();
    }

    @Override
    public void onPause() {
        super.onPause();

        // This relies on onResume having already called loadNews, which is what sets mNewsTask.
        mNewsTask.cancel(true);
    }

    /**
     * Each call cancels and replaces mNewsTask, so only the most recent task runs for onPause to
     * cancel.
     */
    private void loadNews() {
        if (mNewsTask != null)
            mNewsTask.cancel(true);
        mNewsTask = new LoadNewsTask(this);
        mNewsTask.execute();
    }

    /**
     * Being static, the task holds no implicit reference to the fragment, and the weak reference
     * lets the fragment be collected while a request is in flight.
     */
    private static class LoadNewsTask extends NetGetTask<Boolean> {

        WeakReference<NewsFragment> mWeakFragment;
        /**
         * Filled in process and read in onPostExecute; it is complete only when process returned
         * true.
         */
        ArrayList<NewsItem> mItems;

        LoadNewsTask(NewsFragment fragment) {
            super("data/news-c3.json");
            mWeakFragment = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            NewsFragment fragment = mWeakFragment.get();
            if (fragment != null) {
                fragment.mSwipeRefreshLayout.setRefreshing(true);
            }
        }

        @Override
        protected Boolean process(String result) {
            try {
                // A fresh list on each run keeps a repeated parse from appending to old results.
                mItems = new ArrayList<>();
                JSONArray jNewsArray = new JSONArray(result);
                // With a language code such as "de", an entry that has a "de" object uses it, and
                // any other entry uses "en"; if neither exists, getJSONObject throws and the whole
                // load fails.
                String language = Locale.getDefault().getLanguage();
                for (int i = 0; i < jNewsArray.length(); i++) {
                    JSONObject jNewsObject = jNewsArray.getJSONObject(i);
                    // Use the content in the device language, falling back to English
                    JSONObject jNewsContent = jNewsObject.getJSONObject(
                            jNewsObject.has(language) ? language : "en");
                    NewsItem news = new NewsItem();
                    // The date must be an integer in the JSON, otherwise getInt throws
                    // JSONException.
                    news.date = jNewsObject.getInt("date");
                    news.title = jNewsContent.getString("title");
                    news.content = jNewsContent.getString("content");
                    mItems.add(news);
                }
            } catch (JSONException e) {
                // One malformed entry discards the entire list, so the adapter keeps its previous
                // items and a toast is shown.
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            NewsFragment fragment = mWeakFragment.get();
            if (fragment != null) {
                if (result) {
                    fragment.mNewsAdapter.setItems(mItems);
                } else {
                    Toast.makeText(fragment.getContext(),
                            R.string.failed_loading_news, Toast.LENGTH_SHORT).show();
                }
                // The spinner is cleared on both success and failure.
                fragment.mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }
}
