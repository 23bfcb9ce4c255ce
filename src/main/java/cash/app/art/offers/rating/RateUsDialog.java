/*
 * Asks for a star rating and hands the whole-star value to a RatingListener. The accept button
 * starts looking disabled and has no click handler. The rating bar's change listener enables it
 * once the rating reaches one star and disables it again below one. Accept reports the rating;
 * accept and cancel both dismiss.
 */
package cash.app.art.offers.rating;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RatingBar;

import cash.app.art.R;
import cash.app.art.common.Views;

public class RateUsDialog extends Dialog implements View.OnClickListener {

    private RatingListener mRatingListener;
    private View mAcceptBtn;
    private RatingBar mRatingBar;

    public RateUsDialog(Context context) {
        super(context);
    }

    /**
     * Optional; with no listener set, accept just dismisses and the rating is dropped.
     */
    public void setRatingListener(RatingListener ratingListener) {
        mRatingListener = ratingListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        setContentView(R.layout.dialog_rate_us);

        findViewById(R.id.cancel_btn).setOnClickListener(this);
        mAcceptBtn = findViewById(R.id.accept_btn);

        mRatingBar = (RatingBar) findViewById(R.id.rating_bar);
        mRatingBar.setRating(0);

        // Accept only looks disabled here; taps do nothing because no click listener is attached
        // until the rating reaches one.
        mAcceptBtn.setBackgroundResource(R.drawable.shape_disabled_button);
        mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // A rating under one, such as 0 or 0.5, removes the click listener; 1.0 and above
                // attaches it again.
                if (rating < 1) {
                    mAcceptBtn.setOnClickListener(null);
                    mAcceptBtn.setBackgroundResource(R.drawable.shape_disabled_button);
                } else {
                    mAcceptBtn.setBackgroundResource(R.drawable.shape_button);
                    mAcceptBtn.setOnClickListener(RateUsDialog.this);
                }
            }
        });
        mRatingBar.setRating(0);
        Views.setElevation(mAcceptBtn);
        Views.setElevation(findViewById(R.id.cancel_btn));
    }

    @Override
    public void onClick(View v) {
        // cancel_btn has no case, so it only reaches dismiss.
        switch (v.getId()) {
            case R.id.accept_btn:
                if (mRatingListener != null)
                    mRatingListener.rating((int) mRatingBar.getRating());
                break;
        }

        dismiss();
    }

    public interface RatingListener {
        void rating(int stars);
    }
}
