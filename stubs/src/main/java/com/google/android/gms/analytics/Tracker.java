// Stand-in for Google Analytics' Tracker: holds the current screen name and writes each hit it
// is sent, with that screen name, to the log instead of sending it to a server.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final String mTrackingId;
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("screenName", mScreenName);
        Log.i("Tracker", mTrackingId + " " + hit);
    }
}
