/*
 * Static helpers that check installed packages, open the right store or web page for an offer,
 * copy text to the clipboard and send a feedback email. launchOffer picks one opener from the
 * offer's fields. Each opener starts an activity for result with the caller's request code, and
 * shows a toast and returns false when no activity handles the intent. sendFeedback builds a
 * plain-text report of app, device and pending-offer details and hands it to an email chooser.
 */
package org.welnodex;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.util.List;
import java.util.Locale;

class AppHelper {

    /**
     * Returns true only if the package manager finds the application; a NameNotFoundException
     * means not installed and yields false.
     */
    static boolean isInstalled(Context context, String packageName) {
        boolean isInstalled = false;
        final PackageManager pm = context.getPackageManager();
        try {
            pm.getApplicationInfo(packageName, 0);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            // Ignore
        }
        return isInstalled;
    }

    /**
     * Returns null when the package is not installed; StartedOffer.getInstallTimeSeconds relies on
     * that to fall back to its stored timestamp.
     */
    @Nullable
    static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            // Ignore
        }
        return pInfo;
    }

    /**
     * Checks in order: a non-empty URL wins over the install type, then REGULAR opens the
     * package's store page, KEYWORD runs a store search, and COPY_KEYWORD only launches the store
     * app; any other install type returns false without starting anything.
     */
    static boolean launchOffer(Context ctx, PromoteApp promoteApp, int requestCode) {
        boolean success;
        if (!TextUtils.isEmpty(promoteApp.getUrl())) {
            success = openUrl(ctx, promoteApp.getUrl(), requestCode);
        } else if (promoteApp.getInstallType() == SearchType.REGULAR) {
            success = openMarketDetails(ctx, promoteApp.getPackageName(), requestCode);
        } else if (promoteApp.getInstallType() == SearchType.KEYWORD) {
            success = openMarketSearch(ctx, promoteApp.getKeyword(), requestCode);
        } else if (promoteApp.getInstallType() == SearchType.COPY_KEYWORD) {
            success = openStoreApp(ctx, requestCode);
        } else {
            success = false;
        }
        return success;
    }

    /**
     * ctx must be an Activity because the chooser is started for result with request code 0.
     */
    static void sendFeedback(Activity ctx, String email) {
        sendEmail(ctx, email, "Feedback", AppHelper.buildDiagnosticsReport(ctx),
                ctx.getString(R.string.action_feedback));
    }

    static void copyToClipboard(Context ctx, String text) {
        // Before Honeycomb only the older text ClipboardManager exists; from Honeycomb on, the
        // text goes in as a plain-text ClipData labelled Copied Text.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard =
                    (android.text.ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard =
                    (android.content.ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
        }
    }

    private static String buildDiagnosticsReport(Context ctx) {
        // Stays empty when the package lookup fails, so the appv line is still written, just
        // blank.
        String appVersion = "";
        try {
            appVersion = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.logError("AppHelper", e);
        }
        StringBuilder info = new StringBuilder("");
        // Each line is key, colon, value, ending in CRLF; the extra blank line after the device
        // block separates it from the pending-install list.
        info.append("host: ").append(ctx.getPackageName()).append("\r\n")
                .append("appv: ").append(appVersion).append("\r\n")
                .append("sdkv: ").append("1.3.1").append("\r\n")
                .append("uid: ").append(DeviceInfo.getUserId(ctx)).append("\r\n")
                .append("and_id: ").append(DeviceInfo.getAndroidId(ctx)).append("\r\n")
                .append("s: ").append(DeviceInfo.getSerial(ctx)).append("\r\n")
                .append("adv_id: ").append(DeviceInfo.getAdvertisingId(ctx)).append("\r\n")

                .append("manufacturer: ").append(Build.MANUFACTURER).append("\r\n")
                .append("model: ").append(Build.MODEL).append("\r\n")
                .append("codename: ").append(Build.DEVICE).append("\r\n")
                .append("product: ").append(Build.PRODUCT).append("\r\n")
                .append("hardware: ").append(Build.HARDWARE).append("\r\n")
                .append("fingerprint: ").append(Build.FINGERPRINT).append("\r\n")
                .append("and_v: ").append(String.valueOf(Build.VERSION.SDK_INT)).append("\r\n")
                .append("locale: ").append(Locale.getDefault().toString()).append("\r\n")
                .append("push: ").append(DeviceInfo.isPushEnabled(ctx)).append("\r\n")
                .append("vpn: ").append(DeviceInfo.isVpnConnected(ctx)).append("\r\n")
                .append("emu: ").append(DeviceInfo.getEmulatorState()).append("\r\n")
                .append("check_usage_s: ").append(AppUsageHelper.getUsageAccessState(ctx)).append("\r\n")

                .append("\r\n");
        info.append("pending_i:");
        final List<StartedOffer> pendingInstalls = OffersHistoryHolder.getPendingInstalls(ctx);
        // An empty list writes "pending_i: nothing"; otherwise each entry goes on its own line as
        // id | package | install time in seconds.
        if (pendingInstalls.isEmpty()) {
            info.append(" nothing");
        } else {
            for (StartedOffer pendingInstall : pendingInstalls) {
                info.append("\r\n- ").append(pendingInstall.getId()).append(" | ")
                        .append(pendingInstall.getPackageName()).append(" | ")
                        .append(pendingInstall.getInstallTimeSeconds(ctx));
            }
        }
        return info.toString();
    }

    private static void sendEmail(Activity ctx, String email, String subject, String body, String chooserTitle) {
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // When no cache file can be written (null), the report goes into the body after a dashed
        // separator instead of as an attachment.
        File attachment = FileHelper.writeCacheFile(ctx, "info.txt", body);
        if (attachment != null) {
            emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(attachment));
        } else {
            emailIntent.putExtra(Intent.EXTRA_TEXT, "\n----------\n" + body);
        }
        ctx.startActivityForResult(Intent.createChooser(emailIntent, chooserTitle), 0);
    }

    private static boolean openStoreApp(Context ctx, int requestCode) {
        boolean success;
        try {
            // The launch intent is null when the store package is missing; any exception thrown in
            // this block is caught and falls back to a store search with an empty query.
            Intent myIntent = ctx.getPackageManager().getLaunchIntentForPackage("com.android.vending");
            ((Activity) ctx).startActivityForResult(myIntent, requestCode);
            success = true;
        } catch (Exception e) {
            success = openMarketSearch(ctx, "", requestCode);
        }
        return success;
    }

    private static boolean openMarketSearch(Context ctx, String queryString, int requestCode) {
        // Uri.encode escapes the keyword, so a query such as "a b" becomes q=a%20b.
        final Uri uri = Uri.parse("market://search?q=" + Uri.encode(queryString));
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        boolean success;
        try {
            ((Activity) ctx).startActivityForResult(intent, requestCode);
            success = true;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(ctx, " unable to find market app",
                    Toast.LENGTH_LONG).show();
            success = false;
        }
        return success;
    }


    private static boolean openMarketDetails(Context ctx, String packageName, int requestCode) {
        // The package name is appended to the details URI as given.
        final Uri uri = Uri.parse("market://details?id=" + packageName);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        boolean success;
        try {
            ((Activity) ctx).startActivityForResult(intent, requestCode);
            success = true;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(ctx, " unable to find market app",
                    Toast.LENGTH_LONG).show();
            success = false;
        }
        return success;
    }

    /**
     * Parses the URL without checking its scheme and lets the system pick a handler; failure is
     * handled as in the market openers.
     */
    private static boolean openUrl(Context ctx, String url, int requestCode) {
        boolean success;
        final Uri uri = Uri.parse(url);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        try {
            ((Activity) ctx).startActivityForResult(intent, requestCode);
            success = true;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(ctx, " unable to find market app",
                    Toast.LENGTH_LONG).show();
            success = false;
        }
        return success;
    }
}
