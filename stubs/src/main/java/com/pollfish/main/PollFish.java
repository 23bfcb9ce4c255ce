// Stand-in for the Pollfish SDK's PollFish: initWith reports a survey received; show puts a plain
// survey panel (a box with the word "Survey") over the activity's content; tapping it or hide()
// closes it and reports onPollfishClosed. There is no indicator (the app uses custom mode).
// Callbacks are posted on the main thread.
package com.pollfish.main;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pollfish.constants.Position;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;

public class PollFish {

    private static Activity sActivity;
    private static ParamsBuilder sParams;
    private static TextView sPanel;

    public static void initWith(Activity activity, final ParamsBuilder params) {
        sActivity = activity;
        sParams = params;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // playfulSurvey is always false and surveyPrice always 0; the SDK passes the
                // received survey's actual kind and price.
                if (params.mSurveyReceivedListener != null)
                    params.mSurveyReceivedListener.onPollfishSurveyReceived(false, 0);
            }
        });
    }

    public static void show() {
        if (sActivity == null || sPanel != null)
            return;
        sPanel = new TextView(sActivity);
        sPanel.setText("Survey");
        sPanel.setGravity(Gravity.CENTER);
        sPanel.setBackgroundColor(Color.WHITE);
        sPanel.setTextColor(Color.BLACK);
        sPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        ((ViewGroup) sActivity.findViewById(android.R.id.content)).addView(sPanel,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static void hide() {
        if (sPanel == null)
            return;
        ((ViewGroup) sPanel.getParent()).removeView(sPanel);
        sPanel = null;
        final PollfishClosedListener listener = sParams.mClosedListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onPollfishClosed();
            }
        });
    }

    public static class ParamsBuilder {

        private PollfishSurveyReceivedListener mSurveyReceivedListener;
        private PollfishClosedListener mClosedListener;

        /**
         * The API key is dropped; the SDK uses it to identify the app when it requests surveys.
         */
        public ParamsBuilder(String apiKey) {
        }

        public ParamsBuilder indicatorPosition(Position position) {
            return this;
        }

        public ParamsBuilder requestUUID(String requestUUID) {
            return this;
        }

        public ParamsBuilder pollfishSurveyReceivedListener(PollfishSurveyReceivedListener listener) {
            mSurveyReceivedListener = listener;
            return this;
        }

        /**
         * The stand-in always has a survey, so this listener is never called.
         */
        public ParamsBuilder pollfishSurveyNotAvailableListener(PollfishSurveyNotAvailableListener listener) {
            return this;
        }

        public ParamsBuilder customMode(boolean customMode) {
            return this;
        }

        public ParamsBuilder pollfishClosedListener(PollfishClosedListener listener) {
            mClosedListener = listener;
            return this;
        }

        public ParamsBuilder build() {
            return this;
        }
    }
}
