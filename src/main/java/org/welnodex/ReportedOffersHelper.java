package org.welnodex;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

class ReportedOffersHelper {

    private static final Type listType = new TypeToken<List<String>>() {
    }.getType();

    /**
     * Package names are kept as a JSON array under "reported_apps". Repeated calls append
     * duplicates, and commit writes synchronously.
     */
    static void markReported(Context context, String packageName) {
        DebugLog.log("ReportedOffersHelper", "Setting " + packageName + " as reported");
        final SharedPreferences myPrefs = InstallPrefs.getInstance().getPrefs(context);
        final Gson gson = ApiClient.getInstance(context).getGson();
        final List<String> reportedApps =
                gson.fromJson(myPrefs.getString("reported_apps", "[]"), listType);
        reportedApps.add(packageName);
        myPrefs.edit().putString("reported_apps", gson.toJson(reportedApps)).commit();
    }

    /**
     * A missing key reads as "[]", so no package counts as reported until markReported has run.
     */
    static boolean isReported(Context context, String packageName) {
        final SharedPreferences myPrefs = InstallPrefs.getInstance().getPrefs(context);
        final Gson gson = ApiClient.getInstance(context).getGson();
        final List<String> reportedApps =
                gson.fromJson(myPrefs.getString("reported_apps", "[]"), listType);
        return reportedApps.contains(packageName);
    }
}
