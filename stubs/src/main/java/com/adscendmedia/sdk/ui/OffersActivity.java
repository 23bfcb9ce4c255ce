// Stand-in for the Adscend Media SDK's offer wall activity: it shows the publisher id, offer
// wall id and user (sub) id it was opened with, in a TextView built in code.
package com.adscendmedia.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class OffersActivity extends Activity {

    private static final String EXTRA_PUBLISHER_ID = "publisher_id";
    private static final String EXTRA_OFFERWALL_ID = "offerwall_id";
    private static final String EXTRA_SUB_ID = "sub_id";

    public static Intent getIntentForOfferWall(Context context, String publisherId,
            String offerwallId, String subId) {
        return new Intent(context, OffersActivity.class)
                .putExtra(EXTRA_PUBLISHER_ID, publisherId)
                .putExtra(EXTRA_OFFERWALL_ID, offerwallId)
                .putExtra(EXTRA_SUB_ID, subId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Shows the three extras as plain text, unlike the SDK's activity, which loads and lists
        // offers from its server.
        TextView text = new TextView(this);
        text.setText("Offer wall\npublisher: " + intent.getStringExtra(EXTRA_PUBLISHER_ID)
                + "\noffer wall: " + intent.getStringExtra(EXTRA_OFFERWALL_ID)
                + "\nuser: " + intent.getStringExtra(EXTRA_SUB_ID));
        setContentView(text);
    }
}
