/*
 * Shows a list of question-and-answer items loaded as JSON, choosing the entries for the device
 * language. onCreateView binds the views, attaches a FaqAdapter to the list and starts a
 * LoadFaqTask. onPause cancels that task, and onResume starts a new one if it was cancelled. The
 * task holds the fragment only weakly, adds one fixed item before the request, parses the response
 * in process, and hands the items to the adapter in onPostExecute.
 */
package cash.app.art.faq;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import cash.app.art.R;
import cash.app.art.frontend.NetGetTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaqFragment extends Fragment {
    private FaqAdapter mFaqAdapter;

    @BindView(R.id.progress_view)
    ProgressBar mProgressView;

    private LoadFaqTask mFaqTask;

    /**
     * Creates a new instance with empty arguments.
     */
    public static FaqFragment newInstance() {
        Bundle args = new Bundle();

        FaqFragment fragment = new FaqFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View self = inflater.inflate(R.layout.fragment_faq, container, false);

        // Binding must happen before loadFaq, because onPreExecute reads mProgressView.
        ButterKnife.bind(this, self);
        mFaqAdapter = new FaqAdapter(getContext());
        ListView listView = (ListView) self.findViewById(R.id.list_view);
        listView.setAdapter(mFaqAdapter);
        loadFaq();

        return self;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A load cancelled by onPause starts again; one started by onCreateView is left running.
        if (mFaqTask.isCancelled()) {
            loadFaq();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // mFaqTask is always set here, because onCreateView starts it. onResume loads again after
        // this cancel.
        mFaqTask.cancel(true);
    }

    private void loadFaq() {
        // The new task replaces mFaqTask, so onPause and onResume always act on the latest load.
        mFaqTask = new LoadFaqTask("data/faq-c3.json", this);
        mFaqTask.execute();
    }

    private static class LoadFaqTask extends NetGetTask<Boolean> {

        private ArrayList<FaqItem> mItems = new ArrayList<>();
        /**
         * Held weakly so a running task does not keep the fragment alive; the callbacks skip their
         * UI work once it has been collected.
         */
        private WeakReference<FaqFragment> mWeakFragment;

        LoadFaqTask(String url, FaqFragment fragment) {
            super(url);
            mWeakFragment = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            FaqFragment fragment = mWeakFragment.get();
            if (fragment != null) {
                fragment.mProgressView.setVisibility(View.VISIBLE);
                // Add one hard-coded item ahead of the loaded ones
                mItems.add(new FaqItem(
                        fragment.getString(R.string.why_are_pages_empty),
                        fragment.getString(R.string.pages_are_empty_because)));
            }
        }

        /**
         * Every element needs the string keys "question" and "answer". A missing key throws
         * JSONException and stops the loop, but the items added before it stay in mItems.
         */
        private void addItemsFromArray(JSONArray faqArray) throws JSONException {
            for (int f = 0; f < faqArray.length(); f++) {
                JSONObject faqObject = faqArray.getJSONObject(f);
                FaqItem item = new FaqItem();
                item.question = faqObject.getString("question");
                item.answer = faqObject.getString("answer");
                mItems.add(item);
            }
        }

        @Override
        protected Boolean process(String response) {
            boolean success;
            try {
                JSONObject faqJson = new JSONObject(response);
                JSONArray faqArray;
                // For example, with a French locale the language is "fr"; if the JSON has no "fr"
                // key the "en" array is used, and if "en" is also missing the parse fails.
                String language = Locale.getDefault().getLanguage();
                if (faqJson.has(language)) {
                    faqArray = faqJson.getJSONArray(language);
                } else {
                    faqArray = faqJson.getJSONArray("en");
                }
                addItemsFromArray(faqArray);
                success = true;
            } catch (JSONException e) {
                // Even on failure, onPostExecute shows mItems, so the fixed item and any entries
                // parsed before the error are still displayed.
                success = false;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            FaqFragment fragment = mWeakFragment.get();
            if (fragment != null) {
                fragment.mFaqAdapter.setItems(mItems);
                fragment.mProgressView.setVisibility(View.GONE);
            }
        }

    }
}
