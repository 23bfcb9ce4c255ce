/*
 * Lists three social networks for ShareFragment, each row showing a title, a description and a
 * bonus icon. NETWORKS and mItems run in parallel, so getView reads both at the row's position.
 * The host activity, when it implements ISocialSharer, decides the icon and performs the share on
 * a tap. Otherwise every row shows the taken icon and taps do nothing.
 */
package cash.app.art.share;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cash.app.art.R;
import cash.app.art.common.Constants;

/**
 * One row per social network. The icon shows whether the network's share bonus is open, and a tap
 * shares there through the host's ISocialSharer.
 */
class ShareAdapter extends BaseAdapter {

    /**
     * Must keep the same order and length as mItems, because both are indexed by the row position.
     */
    private static final String[] NETWORKS = {
            Constants.social.FACEBOOK, Constants.social.VK, Constants.social.GOOGLEPLUS
    };

    private ShareFragment mFragment;
    private ShareItem[] mItems;

    ShareAdapter(ShareFragment fragment) {
        mFragment = fragment;
        mItems = new ShareItem[] {
                new ShareItem(fragment.getString(R.string.share_facebook), fragment.getString(R.string.share_facebook_desc)),
                new ShareItem(fragment.getString(R.string.share_vk), fragment.getString(R.string.share_vk_desc)),
                new ShareItem(fragment.getString(R.string.share_gplus), fragment.getString(R.string.share_gplus_desc))
        };
    }

    /**
     * Looked up on every getView, so it is null while the fragment has no activity or its activity
     * does not implement ISocialSharer.
     */
    private ISocialSharer getSharer() {
        return mFragment.getActivity() instanceof ISocialSharer ?
                (ISocialSharer) mFragment.getActivity() : null;
    }

    @Override
    public int getCount() {
        return mItems.length;
    }

    @Override
    public ShareItem getItem(int position) {
        return mItems[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when the list offers one; every field below is set again, so no
        // content from the old row survives.
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share, parent, false);
        final String network = NETWORKS[position];
        final ISocialSharer sharer = getSharer();

        ((TextView) view.findViewById(R.id.text_title)).setText(mItems[position].title);
        ((TextView) view.findViewById(R.id.text_desc)).setText(mItems[position].desc);
        ((ImageView) view.findViewById(R.id.image_bonus)).setImageResource(
                sharer != null && sharer.isShareBonusAvailableFor(network) ?
                        R.drawable.shape_bonus_available : R.drawable.shape_bonus_taken);

        // The listener keeps the sharer found when the row was bound, so a row bound without a
        // sharer stays inert until it is bound again.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharer != null)
                    sharer.shareOn(network);
            }
        });
        return view;
    }
}
