/*
 * Prepares the device each SDK test starts from and drives the offer wall and the app's services
 * as the system would. setUp comes first in every test: after the host setup it clears the SDK's
 * install preferences, so nothing carries over between tests. openWall builds OffersActivity from
 * the SDK's own offers intent, dismisses its first dialog through clickPositive and then waits for
 * content. runStartedServices drains the started services through nextStartedService.
 */
package org.welnodex;

import android.app.Application;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;

import stubs.host.Host;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the device side of the SDK's tests (its id, installed packages, the services the
 * system starts) and the offer wall as the app opens it.
 */
final class TestDevice {
    private TestDevice() {}

    /** A device with an id and the SDK's own settings empty, as on a fresh install. */
    static Application setUp() {
        Application app = RuntimeEnvironment.getApplication();
        Host.setUp(app);
        // Uses commit, not apply, so the clearing is finished before the test reads the
        // preferences.
        InstallPrefs.getInstance().getPrefs(app).edit().clear().commit();
        return app;
    }

    static String newUserId() {
        // Gives a 13-character id such as t3f2a9c1e-7b4. The first 12 characters of a random UUID
        // are 8 hex digits, a hyphen and 3 more.
        return "t" + UUID.randomUUID().toString().substring(0, 12);
    }

    static void install(String packageName, long firstInstallTime) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.firstInstallTime = firstInstallTime;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The offer wall as the main menu opens it, past its first "what's new" dialog, once loaded. */
    static OffersActivity openWall(String userId) {
        OffersActivity wall = Robolectric.buildActivity(OffersActivity.class, WelnoDex.getOffersIntent(
                RuntimeEnvironment.getApplication(), new WelnoDex.Params.Builder(userId).build())).setup().get();
        clickPositive();
        // Returns once the list has an item or the message view shows. After 20 s the wall is
        // returned as it stands, since the result of await is not checked.
        Host.await(() -> wall.adapter.getItemCount() > 0 || wall.findViewById(R.id.message).isShown(), 20000);
        return wall;
    }

    static void clickPositive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click posted to the main thread before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next service the app started, past other apps' (implicit) ones; null when none. */
    static Intent nextStartedService() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** Starts, as the system does, each service the app asked for; returns the last one started. */
    @SuppressWarnings("unchecked")
    static Service runStartedServices() throws Exception {
        Service service = null;
        Intent intent;
        while ((intent = nextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // A service that starts another in onStartCommand adds to the queue, so the loop runs
            // that one too. The flags are 0 and the start id is 1.
            service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        }
        return service;
    }
}
