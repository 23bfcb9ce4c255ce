/*
 * Gives the game screen's Robolectric tests access to its two SoundPool shadows, and lets a test
 * mark every sample as loaded. The shadows are reached by reflection through the activity's player
 * fields. Screens are opened through open, which records each controller in the test's list.
 * finish later waits for the AsyncTask serial executor to go idle, then pauses, stops and destroys
 * the screens in the order they were opened, so every screen that finish is to close must be
 * opened through open.
 */
package md.ts14ic.slotsgame.main;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.os.AsyncTask;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import md.ts14ic.slotsgame.R;
import stubs.host.Host;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host side for the game screen's tests: Robolectric's SoundPool records loads and plays but never
 * finishes loading on its own, so the host reports the samples loaded as a device's pool does.
 * A test's screens are closed at its end as a device closes them, after the requests in flight
 * (whose answers come back through the main looper) are done.
 */
public final class GameHost {
    private GameHost() {
    }

    public static ShadowSoundPool ambient(BaseSlotsGameActivity activity) {
        return pool(activity, "mAmbientSoundPlayer");
    }

    public static ShadowSoundPool sonic(BaseSlotsGameActivity activity) {
        return pool(activity, "mSonicSoundPlayer");
    }

    /**
     * Reads the player's private SoundPool through two reflective field lookups. Renaming either
     * the player field or its mSoundPool field breaks every caller at run time, not at compile
     * time.
     */
    private static ShadowSoundPool pool(BaseSlotsGameActivity activity, String player) {
        SoundPool pool = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, player), "mSoundPool");
        return shadowOf(pool);
    }

    /**
     * Samples are split between the pools the way the activity loads them: three on the ambient
     * player and two on the sonic one, and each notification reports a successful load.
     */
    public static void loadSounds(BaseSlotsGameActivity activity) {
        for (int id : new int[]{R.raw.wheel_rotating, R.raw.slots_success, R.raw.slots_walla}) {
            ambient(activity).notifyResourceLoaded(id, true);
        }
        for (int id : new int[]{R.raw.lever_pulled, R.raw.wheel_stopping}) {
            sonic(activity).notifyResourceLoaded(id, true);
        }
    }

    public static <T extends Activity> T open(List<ActivityController<?>> screens, Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        // The controller is listed before setup, so a screen whose setup throws is still in the
        // list that finish walks.
        screens.add(controller);
        return controller.setup().get();
    }

    public static void finish(List<ActivityController<?>> screens) {
        // mActive is the serial executor's running task, so waiting up to 60000 ms for it to clear
        // lets a running AsyncTask end before its screen is destroyed. The wait's boolean is not
        // checked here, so the screens are closed either way.
        Object serial = ReflectionHelpers.getStaticField(AsyncTask.class, "SERIAL_EXECUTOR");
        Host.await(() -> ReflectionHelpers.getField(serial, "mActive") == null, 60000);
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }
}
