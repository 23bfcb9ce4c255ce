/*
 * Unit checks of the SDK's rules: request signing and dates, which offers the wall may show, when
 * kept apps are reported, and how the install queue and the kept list are updated. Packages are
 * installed on the shadow package manager. Usage is recorded as foreground/background event pairs
 * in the shadow UsageStatsManager, so InstalledAppsAnalyzer and OffersResponseCallback see a
 * controlled device. Results are compared as compact strings built by summary.
 */
package org.welnodex;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Process;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnodex.model.OffersResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {
    private static final long HOUR = TimeUnit.HOURS.toMillis(1);
    private Application mApp;
    private Gson mGson;

    @Before
    public void setUp() {
        mApp = TestDevice.setUp();
        mGson = ApiClient.getInstance(mApp).getGson();
    }

    /**
     * Installs a package named after the id, installedAgo milliseconds back, and builds a
     * PendingApp for it through the SDK's Gson. The expiration is given in seconds.
     */
    private PendingApp app(String id, int status, String usage, int hoursToKeep, String minutes, long installedAgo, long expiration) {
        TestDevice.install(id, System.currentTimeMillis() - installedAgo);
        return mGson.fromJson("{'id': '" + id + "', 'packagename': '" + id + "', 'status': " + status + ", 'usage_type': '" + usage
                + "', 'hours_to_keep': " + hoursToKeep + ", 'minutes_to_use_values': '" + minutes + "', 'expiration_timestamp': " + expiration + "}", PendingApp.class);
    }

    /**
     * Records one session: foreground fromAgo ms before now and background toAgo ms before now, so
     * its length is fromAgo minus toAgo. For example, 90 and 75 minutes ago gives a 15-minute
     * session.
     */
    private void use(String packageName, long fromAgo, long toAgo) {
        UsageStatsManager usage = (UsageStatsManager) mApp.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        shadowOf(usage).addEvent(packageName, now - fromAgo, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(usage).addEvent(packageName, now - toAgo, UsageEvents.Event.MOVE_TO_BACKGROUND);
    }

    /**
     * Renders each app as id:status:daysUsed joined by spaces, so one assertion covers order,
     * status and days used.
     */
    private static String summary(List<PendingApp> apps) {
        StringBuilder sb = new StringBuilder();
        for (PendingApp app : apps) sb.append(app.getId()).append(':').append(app.getStatus()).append(':').append(app.getDaysUsed()).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void authValueIsTheKeyAndSignatureEncodedRotatedAndEncodedAgain() {
        // The expected signature and header are fixed values. Any change to joinLines, sha1, the
        // stored API key or basicAuth's encoding makes this test fail.
        String signature = RequestUtils.sha1(RequestUtils.joinLines("a", "b"));
        assertEquals("fcd127ffa1016069006ad91f3f361248f9bdf2723", signature);
        assertEquals("Basic TTJZNVlUWXhZekk2Wm1Oa01USTNabVpoTVRBeE5qQTJPVEF3Tm1Ga09URm1NMll6TmpFeU5EaG1PV0prWmpJM01qTT1kM2d0",
                RequestUtils.basicAuth(DeviceInfo.getApiKey(mApp), signature));
    }

    @Test
    public void requestDateIsInGmtWhateverTheDevicesZone() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // The zone is switched to New York and the GMT date must still end in +0000. The
            // finally block restores the default zone so later tests are unaffected.
            assertTrue(RequestUtils.getGmtDate().endsWith(" +0000"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void offersAlreadyInstalledOrWhoseUsageCannotBeCheckedAreDropped() {
        TestDevice.install("p.installed", 0);
        final List<String> shown = new ArrayList<>();
        OnOffersLoadListener listener = new OnOffersLoadListener() {
            @Override
            public void onOffersLoaded(List<PromoteApp> offers) {
                for (PromoteApp offer : offers) shown.add(offer.getId());
            }

            @Override
            public void onOffersFailedToLoad(DeviceValidationResult validationResult, String errorMessage) {
                shown.add(errorMessage);
            }
        };
        String offers = "{'success': true, 'offers': [{'id': 'installed', 'packagename': 'p.installed', 'usage_type': 'no_usage'},"
                + " {'id': 'new', 'packagename': 'p.new', 'usage_type': 'no_usage'},"
                + " {'id': 'used', 'packagename': 'p.used', 'usage_type': 'total', 'minutes_to_use_values': '10'},"
                + " {'id': 'untimed', 'packagename': 'p.untimed', 'usage_type': 'daily', 'minutes_to_use_values': ''}]}";
        // With usage access granted, the installed offer and the daily offer without minutes are
        // dropped, leaving new and used in the response's order.
        new OffersResponseCallback(mApp, listener).onSuccess(mGson.fromJson(offers, OffersResponse.class));
        assertEquals(Arrays.asList("new", "used"), shown);

        shown.clear();
        // Denying usage-stats access also drops used, whose total-usage rule can no longer be
        // checked; the no_usage offer stays.
        shadowOf((AppOpsManager) mApp.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), mApp.getPackageName(), AppOpsManager.MODE_IGNORED);
        new OffersResponseCallback(mApp, listener).onSuccess(mGson.fromJson(offers, OffersResponse.class));
        assertEquals(Arrays.asList("new"), shown);

        shown.clear();
        // When every offer is filtered out, the listener's failure callback gets the no_offers
        // text instead of an empty list.
        new OffersResponseCallback(mApp, listener).onSuccess(mGson.fromJson(
                "{'success': true, 'offers': [{'id': 'installed', 'packagename': 'p.installed', 'usage_type': 'no_usage'}]}", OffersResponse.class));
        assertEquals(Arrays.asList(mApp.getString(R.string.no_offers)), shown);
    }

    @Test
    public void keptAppsAreReportedOnceKeptLongEnoughGoneOrExpired() {
        // Expiration times are in seconds, so ten seconds ago is already past.
        long expired = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) - 10;
        List<PendingApp> apps = Arrays.asList(
                app("gone", 0, "no_usage", 24, "0", HOUR, 0),
                app("keeping", 0, "no_usage", 24, "0", HOUR, 0),
                app("kept", 0, "no_usage", 24, "0", 25 * HOUR, 0),
                app("expired", 0, "no_usage", 24, "0", HOUR, expired),
                app("done", 1, "no_usage", 24, "0", 25 * HOUR, 0));
        shadowOf(mApp.getPackageManager()).removePackage("gone");

        // Traced through the apps: gone was removed, so it gets status 2. keeping has used 1 of
        // its 24 hours and is not reported. kept has 25 hours and becomes status 1. expired is
        // reported with status 0. done already had status 1 and is skipped.
        assertEquals("gone:2:0 kept:1:0 expired:0:0", summary(InstalledAppsAnalyzer.analyze(mApp, apps)));
    }

    @Test
    public void usedAppsAreReportedOnceTheirMinutesAreUsedOrADayMore() {
        List<PendingApp> apps = Arrays.asList(
                app("used", 0, "total", 0, "10", 2 * HOUR, 0),
                app("short", 0, "total", 0, "10", 2 * HOUR, 0),
                app("daily", 0, "daily", 72, "5,5,5", 49 * HOUR, 0));
        // used runs 15 minutes against the 10 it needs, while short runs only 5 minutes.
        use("used", 90 * 60000, 75 * 60000);
        use("short", 90 * 60000, 85 * 60000);
        // daily gets two 6-minute sessions, 48 and 24 hours ago, each above its 5 minutes for that
        // day.
        use("daily", 48 * HOUR, 48 * HOUR - 6 * 60000);
        use("daily", 24 * HOUR, 24 * HOUR - 6 * 60000);
        // A tap while in the foreground does not end the use.
        shadowOf((UsageStatsManager) mApp.getSystemService(Context.USAGE_STATS_SERVICE)).addEvent(
                "used", System.currentTimeMillis() - 89 * 60000, UsageEvents.Event.USER_INTERACTION);

        // used is reported with status 1 and one day used, and short is not reported. daily,
        // installed 49 hours ago with 72 hours to keep, is reported still at status 0 with two
        // days used.
        assertEquals("used:1:1 daily:0:2", summary(InstalledAppsAnalyzer.analyze(mApp, apps)));
    }

    @Test
    public void queueRemovesEveryInstallOfAPackageAndResultsReplaceOrDropKeptApps() {
        // p.a is queued twice, and one removal by package takes both entries, leaving p.b alone.
        for (String packageName : new String[]{"p.a", "p.b", "p.a"}) {
            OffersHistoryHolder.addPendingInstall(mApp, new StartedOffer("wx-" + packageName, "Title", packageName, 24, "0",
                    UsageType.NO_USAGE, SearchType.REGULAR, 1, 2, 0, "date", "auth"));
        }
        OffersHistoryHolder.removePendingInstall(mApp, "p.a");
        assertEquals("p.b", OffersHistoryHolder.getPendingInstalls(mApp).get(0).getPackageName());
        assertEquals(1, OffersHistoryHolder.getPendingInstalls(mApp).size());

        OffersHistoryHolder.saveInstalledApps(mApp, Arrays.asList(app("x", 0, "no_usage", 24, "0", HOUR, 0), app("y", 0, "no_usage", 24, "0", HOUR, 0)));
        // Status 2 replaces x, status 1 drops y, and z was never kept so it is not added. Only x
        // remains, with its new status.
        OffersHistoryHolder.updateInstalledApp(mApp, app("x", 2, "no_usage", 24, "0", HOUR, 0));
        OffersHistoryHolder.updateInstalledApp(mApp, app("y", 1, "no_usage", 24, "0", HOUR, 0));
        OffersHistoryHolder.updateInstalledApp(mApp, app("z", 1, "no_usage", 24, "0", HOUR, 0));
        assertEquals("x:2:0", summary(OffersHistoryHolder.getInstalledApps(mApp)));
    }
}
