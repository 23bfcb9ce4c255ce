package cash.app.art.app;

import android.content.Context;

import cash.app.art.common.Objects;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public abstract class Tracking {

    /**
     * Sends a screen view named "Section~" plus the section, e.g. "Section~BoosterResults".
     */
    public static void trackSection(Context context, String section) {
        AdApplication app = Objects.castOrNull(context.getApplicationContext(), AdApplication.class);
        // Nothing is sent unless the application context is an AdApplication.
        if (app != null) {
            Tracker tracker = app.getDefaultTracker();
            tracker.setScreenName("Section~" + section);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }
}
