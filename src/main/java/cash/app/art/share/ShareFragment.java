/*
 * Shows the share list, one adapter row per network, and keeps the host's share-bonus info
 * updating while the fragment is visible. The host activity supplies both the header bar and the
 * ISocialSharer. onResume starts bonus updates and shows the activity's back button, and onPause
 * stops the updates. updateIcons lets callers redraw the rows.
 */
package cash.app.art.share;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cash.app.art.R;
import cash.app.art.app.Tracking;
import cash.app.art.main.HeaderBarHost;

/**
 *  Shows supported social networks in a vertical list
 */
public class ShareFragment extends Fragment {

    private ShareAdapter mShareAdapter;
    private HeaderBarHost mHeaderBarHost;
    private ISocialSharer mSocialSharer;

    public static ShareFragment newInstance() {
        Bundle args = new Bundle();
        ShareFragment fragment = new ShareFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This is null unless the host implements ISocialSharer. onResume calls it without a
        // check, so the host is expected to implement it.
        mSocialSharer = context instanceof ISocialSharer ? (ISocialSharer)context : null;
        // Null when the host lacks HeaderBarHost; onCreateView checks it before setting the title.
        mHeaderBarHost = context instanceof HeaderBarHost ? (HeaderBarHost) context : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View self = inflater.inflate(R.layout.fragment_share, container, false);

        final ListView sharesList = (ListView) self.findViewById(R.id.list_view);
        mShareAdapter = new ShareAdapter(this);
        sharesList.setAdapter(mShareAdapter);

        if (mHeaderBarHost != null) {
            mHeaderBarHost.setHeaderTitle(R.string.share);
        }

        return self;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records the "Share" section on every resume, not only the first one.
        Tracking.trackSection(getContext(), "Share");
        // Bonus info updates start on each resume and are stopped in onPause.
        mSocialSharer.updateShareBonusInfo();

        // The back button lives in the activity layout, not in this fragment's view; if it is
        // absent, this step is skipped.
        View backBtn = getActivity().findViewById(R.id.back_btn);
        if (backBtn != null) {
            backBtn.setEnabled(true);
            backBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mSocialSharer != null) {
            mSocialSharer.stopUpdatingShareBonusInfo();
        }
    }

    public void updateIcons() {
        // No data changes here; the adapter is told to rebind its rows, which redraws every
        // visible row.
        mShareAdapter.notifyDataSetChanged();
    }
}
