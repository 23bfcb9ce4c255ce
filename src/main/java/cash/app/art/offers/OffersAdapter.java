/*
 * Builds a fixed list of offer rows once in the constructor and filters it on every call to
 * getItems: when SharedPrefs says the app is rated, the rate-us row drops out, and counts, view
 * types and binds all read the filtered list so their positions agree. The ad row has its own view
 * type with a NativeExpressAdView that starts loading when the row is created. Ordinary rows show
 * text and send taps to onOfferClick, which opens the rating dialogs itself and hands every other
 * offer to the host activity when it implements OfferwallProvider.
 */
package cash.app.art.offers;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cash.app.art.R;
import cash.app.art.common.Constants;
import cash.app.art.common.SharedPrefs;
import cash.app.art.offers.rating.RateUsAtMarketDialog;
import cash.app.art.offers.rating.RateUsDialog;
import cash.app.art.offers.rating.WhatIsYourProblemDialog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;

/**
 * One row per offer source. A tap opens the source through the host's OfferwallProvider; the
 * rate-us row opens the rating dialogs and is left out once the app is rated, and the AdMob row
 * holds a native ad.
 */
class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.ViewHolder> {

    private OffersFragment mFragment;
    private ArrayList<OfferItem> mItems = new ArrayList<>();

    OffersAdapter(OffersFragment fragment) {
        mFragment = fragment;

        // Rows appear in the order they are added here; the AdMob row is last and has 0 for both
        // string ids because its bind never reads them.
        mItems.add(new OfferItem(Constants.offers.SUPERSONIC, R.string.offer_supersonic, R.string.offer_supersonic_desc));
        mItems.add(new OfferItem(Constants.offers.POLLFISH, R.string.offer_pollfish, R.string.offer_pollfish_desc));
        mItems.add(new OfferItem(Constants.offers.VUNGLE, R.string.offer_vungle, R.string.offer_vungle_desc));
        mItems.add(new OfferItem(Constants.offers.DAILY, R.string.offer_daily, R.string.offer_daily_desc));
        mItems.add(new OfferItem(Constants.offers.NATIVEX, R.string.offer_nativex, R.string.offer_nativex_desc));
        mItems.add(new OfferItem(Constants.offers.ADSCEND, R.string.offer_adscend, R.string.offer_adscend_desc));
        mItems.add(new OfferItem(Constants.offers.RATEUS, R.string.offer_rate_us, R.string.offer_rate_us_desc));
        mItems.add(new OfferItem(Constants.offers.ADMOB, 0, 0));
    }

    /**
     * Rebuilt on every call, so a change to the rated flag shows as soon as the list redraws; for
     * example, with eight rows and the app rated it returns seven, and the ad row moves from
     * position 7 to 6.
     */
    private ArrayList<OfferItem> getItems() {
        ArrayList<OfferItem> items = new ArrayList<>();
        boolean rated = SharedPrefs.isAppRated(mFragment.getContext());
        for (OfferItem item : mItems) {
            if (!rated || item.offerId != Constants.offers.RATEUS)
                items.add(item);
        }
        return items;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks the ad row and 0 every other row; onCreateViewHolder branches on the same
        // numbers.
        return getItems().get(position).offerId == Constants.offers.ADMOB ? 1 : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 1) {
            View v = inflater.inflate(R.layout.item_offer_admob, parent, false);
            // One ad view is made per created holder, so a recycled ad holder keeps its loaded ad
            // instead of making a new request.
            NativeExpressAdView adView = new NativeExpressAdView(parent.getContext());
            adView.setAdSize(new AdSize(Constants.ad.ADMOB_MIN_WIDTH, Constants.ad.ADMOB_MIN_HEIGHT));
            adView.setAdUnitId(parent.getContext().getString(R.string.admob_native_unit_id));
            ((FrameLayout) v.findViewById(R.id.admob_container)).addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
            return new ViewHolder(v);
        }
        return new ViewHolder(inflater.inflate(R.layout.item_offer, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final OfferItem item = getItems().get(position);
        // The ad row has no title, description or click handler to set, so binding stops here.
        if (item.offerId == Constants.offers.ADMOB)
            return;

        holder.mTitleText.setText(item.titleResId);
        holder.mDescText.setText(item.descResId);
        // A new listener is set on every bind because a recycled holder may now show a different
        // offer.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOfferClick(item.offerId);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counting the filtered list keeps this equal to the range of positions that
        // getItemViewType and onBindViewHolder index.
        return getItems().size();
    }

    private void onOfferClick(int offerId) {
        if (offerId == Constants.offers.RATEUS) {
            showRateUsDialog();
            return;
        }

        // The host is looked up on each tap; an activity that does not implement
        // OfferwallProvider, or no activity at all, gives null and leads to the toast below.
        OfferwallProvider provider = mFragment.getActivity() instanceof OfferwallProvider ?
                (OfferwallProvider) mFragment.getActivity() : null;

        // An offer the provider reports as unavailable gets the same toast as a missing provider.
        if (provider != null && provider.offerwallAvailable(offerId)) {
            provider.showOfferwall(offerId);
        } else {
            Toast.makeText(mFragment.getContext(), R.string.not_available, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Five stars go to the market page; fewer ask what is wrong (OffersFragment sends a 4 as a review).
     */
    private void showRateUsDialog() {
        RateUsDialog dialog = new RateUsDialog(mFragment.getContext());
        dialog.setRatingListener(new RateUsDialog.RatingListener() {
            @Override
            public void rating(int stars) {
                if (stars == 5) {
                    new RateUsAtMarketDialog(mFragment.getContext(), new Runnable() {
                        @Override
                        public void run() {
                            // Redraws after the market dialog calls back so getItems runs again;
                            // if the rated flag is now set, the rate-us row disappears.
                            notifyDataSetChanged();
                        }
                    }).show();
                } else {
                    // Any other rating, for example 3, opens the problem dialog with that star
                    // count; this dialog takes the fragment rather than a context.
                    new WhatIsYourProblemDialog(mFragment, stars).show();
                }
            }
        });
        dialog.show();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView mTitleText;
        TextView mDescText;

        ViewHolder(View itemView) {
            super(itemView);
            // Views are found once per holder; for the ad layout these fields are never read,
            // because binding returns before reaching them.
            mTitleText = (TextView) itemView.findViewById(R.id.text_title);
            mDescText = (TextView) itemView.findViewById(R.id.text_desc);
        }
    }
}
