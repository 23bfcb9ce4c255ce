/*
 * Collects a written explanation for a given rating and sends both to the OffersFragment. The
 * message field is bound after the layout is set. Send passes the text and rating to
 * sendReviewExplanation, cancel only closes, and both buttons dismiss.
 */
package cash.app.art.offers.rating;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cash.app.art.R;
import cash.app.art.offers.OffersFragment;

public class WhatIsYourProblemDialog extends Dialog implements View.OnClickListener {

    @BindView(R.id.message_field)
    TextView messageView;
    private OffersFragment mFragment;
    private int mRating;

    public WhatIsYourProblemDialog(OffersFragment fragment, int rating) {
        // The dialog uses the fragment's context, so the fragment must be attached when the dialog
        // is built.
        super(fragment.getContext());
        mFragment = fragment;
        mRating = rating;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        setContentView(R.layout.dialog_problem);

        // Binding must follow setContentView, or messageView would not be found.
        ButterKnife.bind(this);
        findViewById(R.id.send_btn).setOnClickListener(this);
        findViewById(R.id.cancel_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_btn:
                // Empty text is not blocked; an empty string is sent with the rating.
                String message = messageView.getText().toString();
                mFragment.sendReviewExplanation(message, mRating);
                break;
        }

        dismiss();
    }
}
