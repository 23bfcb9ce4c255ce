/*
 * Opens an offerwall screen from a third-party SDK. The publisher and offerwall ids come from
 * string resources, and showOfferwall passes them to the SDK's OffersActivity with the user's uid
 * from Agent.
 */
package cash.app.art.offers.adscend;

import android.content.Context;
import android.content.Intent;

import cash.app.art.R;
import cash.app.art.frontend.Agent;

import com.adscendmedia.sdk.ui.OffersActivity;

public class AdscendManager {

    private Context mContext;

    private String mPublisherId;
    private String mOfferwallId;

    public AdscendManager(Context context) {
        mContext = context;

        init();
    }

    private void init() {
        // Both ids are read once, during construction, and reused for every showOfferwall call.
        mPublisherId = mContext.getString(R.string.adscend_publisher_id);
        mOfferwallId = mContext.getString(R.string.adscend_offerwall_id);
    }

    public boolean isReady() {
        return true;
    }

    public void showOfferwall() {
        Intent intent = OffersActivity.getIntentForOfferWall(mContext, mPublisherId,
                mOfferwallId, Agent.getUid(mContext));
        // The intent is started from the Context stored at construction.
        mContext.startActivity(intent);
    }
}
