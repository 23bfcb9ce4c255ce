/*
 * Keeps two JSON lists in the SharedPreferences returned by InstallPrefs: started offers awaiting
 * an install report under "pending_installs", and tracked installed apps under "installed_apps".
 * Each write reads the whole list, changes it and writes it back with commit, holding one static
 * lock so concurrent writers in this process don't overwrite each other's changes. The getters
 * read without the lock. All parsing uses the Gson instance held by ApiClient.
 */
package org.welnodex;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.List;

class OffersHistoryHolder {
    /**
     * Gson needs the full generic type, which erasure removes from List.class; the TypeToken
     * subclass keeps the element type.
     */
    private static final Type pendingInstallsType = new TypeToken<List<StartedOffer>>() {}.getType();
    private static final Type installedAppsType = new TypeToken<List<PendingApp>>() {}.getType();
    /**
     * One lock shared by both keys serialises every read-modify-write done here; the two getters
     * do not take it.
     */
    private static final Object lock = new Object();

    static void addPendingInstall(Context context, StartedOffer installed) {
        synchronized (lock) {
            DebugLog.log("OffersHistoryHolder", "Adding " + installed + " to pending installs");
            SharedPreferences prefs = InstallPrefs.getInstance().getPrefs(context);
            Gson gson = ApiClient.getInstance(context).getGson();
            // The "[]" default turns a missing key into an empty list, so add works on first use.
            List<StartedOffer> installsToReport = gson.fromJson(prefs.getString("pending_installs", "[]"), pendingInstallsType);
            installsToReport.add(installed);
            // commit writes synchronously, so the next writer to take the lock reads this change.
            prefs.edit().putString("pending_installs", gson.toJson(installsToReport)).commit();
        }
    }

    /**
     * Removes every entry with the given package name, not only the first; iterator.remove avoids
     * a ConcurrentModificationException while looping.
     */
    static void removePendingInstall(Context context, String packageName) {
        synchronized (lock) {
            SharedPreferences prefs = InstallPrefs.getInstance().getPrefs(context);
            Gson gson = ApiClient.getInstance(context).getGson();
            List<StartedOffer> installsToReport = gson.fromJson(prefs.getString("pending_installs", "[]"), pendingInstallsType);
            DebugLog.log("OffersHistoryHolder", "Trying to remove: " + packageName + " from pending installs");
            Iterator<StartedOffer> iterator = installsToReport.iterator();
            while (iterator.hasNext()) {
                StartedOffer installed = iterator.next();
                if (installed.getPackageName().equals(packageName)) {
                    DebugLog.log("OffersHistoryHolder", "Removing " + installed);
                    iterator.remove();
                }
            }
            // The list is written back even when nothing matched.
            prefs.edit().putString("pending_installs", gson.toJson(installsToReport)).commit();
        }
    }

    /**
     * Returns a freshly parsed list each call; changing it does not change the stored data.
     */
    static List<StartedOffer> getPendingInstalls(Context context) {
        SharedPreferences prefs = InstallPrefs.getInstance().getPrefs(context);
        String json = prefs.getString("pending_installs", "[]");
        Gson gson = ApiClient.getInstance(context).getGson();
        List<StartedOffer> pendingInstalls = gson.fromJson(json, pendingInstallsType);
        DebugLog.log("OffersHistoryHolder", "Loaded pending installs " + pendingInstalls);
        return pendingInstalls;
    }

    static void saveInstalledApps(Context context, List<PendingApp> currentInstalledApps) {
        synchronized (lock) {
            DebugLog.log("OffersHistoryHolder", "Saving installed app " + currentInstalledApps);
            SharedPreferences prefs = InstallPrefs.getInstance().getPrefs(context);
            Gson gson = ApiClient.getInstance(context).getGson();
            // A null list is stored as an empty JSON array, so the key still parses as a list.
            String json = (currentInstalledApps != null) ? gson.toJson(currentInstalledApps) : "[]";
            prefs.edit().putString("installed_apps", json).commit();
        }
    }

    static void addInstalledApp(Context context, PendingApp newApp) {
        synchronized (lock) {
            DebugLog.log("OffersHistoryHolder", "Adding " + newApp + " to installed apps");
            SharedPreferences prefs = InstallPrefs.getInstance().getPrefs(context);
            Gson gson = ApiClient.getInstance(context).getGson();
            List<PendingApp> currentInstalledApps = gson.fromJson(prefs.getString("installed_apps", "[]"), installedAppsType);
            currentInstalledApps.add(newApp);
            prefs.edit().putString("installed_apps", gson.toJson(currentInstalledApps)).commit();
        }
    }

    /**
     * Finds the first stored entry with the same id; with no match the list is written back
     * unchanged.
     */
    static void updateInstalledApp(Context context, PendingApp updated) {
        synchronized (lock) {
            SharedPreferences prefs = InstallPrefs.getInstance().getPrefs(context);
            Gson gson = ApiClient.getInstance(context).getGson();
            List<PendingApp> currentInstalledApps = gson.fromJson(prefs.getString("installed_apps", "[]"), installedAppsType);
            int appIndex = -1;
            for (int i = 0; i < currentInstalledApps.size(); i++) {
                PendingApp app = currentInstalledApps.get(i);
                if (!updated.getId().equals(app.getId())) continue;
                appIndex = i;
                // Status 1 marks the app as completed and removes it; any other status replaces the stored entry.
                if (updated.getStatus() != 1) {
                    DebugLog.log("OffersHistoryHolder", "Updating " + app.getId() + " status from " + app.getStatus() + " to " + updated.getStatus());
                    currentInstalledApps.set(appIndex, updated);
                    // Resetting the index tells the removal step below that the entry was replaced
                    // and must stay.
                    appIndex = -1;
                }
                break;

            }
            // Reached with a real index only when the matching entry carried status 1, e.g. stored
            // status 0 then updated status 1 removes it, while updated status 2 replaces it.
            if (appIndex != -1) {
                DebugLog.log("OffersHistoryHolder", "Removing " + updated.getId() + " as it is marked as completed");
                currentInstalledApps.remove(appIndex);
            }
            prefs.edit().putString("installed_apps", gson.toJson(currentInstalledApps)).commit();
        }
    }

    static List<PendingApp> getInstalledApps(Context context) {
        SharedPreferences prefs = InstallPrefs.getInstance().getPrefs(context);
        String json = prefs.getString("installed_apps", "[]");
        Gson gson = ApiClient.getInstance(context).getGson();
        List<PendingApp> installedApps = gson.fromJson(json, installedAppsType);
        DebugLog.log("OffersHistoryHolder", "Loaded installed apps " + installedApps);
        return installedApps;
    }
}
