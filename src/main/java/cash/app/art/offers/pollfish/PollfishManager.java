/*
 * Sets up Pollfish surveys in custom mode for the user's id and tracks whether a survey is
 * available. The constructor builds one parameter builder whose listeners set the availability
 * flag when a survey arrives and clear it when none is available. start initialises Pollfish with
 * that builder and hides it at once; show reveals it. When the survey closes, the closed listener
 * initialises again with the same builder and hides it, so Pollfish is set up anew after each
 * close.
 */
package cash.app.art.offers.pollfish;

import android.app.Activity;

import cash.app.art.R;
import cash.app.art.frontend.Agent;

import com.pollfish.constants.Position;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.pollfish.main.PollFish;

public class PollfishManager {

    private boolean mIsAvailable = false;
    private PollFish.ParamsBuilder mParamsBuilder;

    private Activity mActivity;

    public PollfishManager(final Activity activity) {
        mParamsBuilder = new PollFish.ParamsBuilder(
                activity.getString(R.string.pollfish_id))
                .indicatorPosition(Position.MIDDLE_LEFT)
                .requestUUID(Agent.getUid(activity))
                .pollfishSurveyReceivedListener(new PollfishSurveyReceivedListener() {
                    @Override
                    public void onPollfishSurveyReceived(boolean playfulSurvey, int surveyPrice) {
                        // Survey price and type are ignored; only availability is kept.
                        mIsAvailable = true;
                    }
                })
                .pollfishSurveyNotAvailableListener(new PollfishSurveyNotAvailableListener() {
                    @Override
                    public void onPollfishSurveyNotAvailable() {
                        mIsAvailable = false;
                    }
                })
                .customMode(true);
        // The closed listener is added to the same builder object that start and the listener
        // itself pass to initWith.
        mParamsBuilder.pollfishClosedListener(new PollfishClosedListener() {
            @Override
            public void onPollfishClosed() {
                PollFish.initWith(activity, mParamsBuilder);
                PollFish.hide();
            }
        });
        // The built result is not kept; initWith is given the builder itself.
        mParamsBuilder.build();

        mActivity = activity;
    }

    public void start() {
        PollFish.initWith(mActivity, mParamsBuilder);
        PollFish.hide();
    }

    public boolean isAvailable() {
        return mIsAvailable;
    }

    public void show() {
        PollFish.show();
    }

}
