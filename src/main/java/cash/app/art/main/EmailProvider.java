/*
 * Finds an email address among the device's Google accounts, guarded by the GET_ACCOUNTS
 * permission. When the permission is granted, getEmail returns the first account name that matches
 * the email pattern. Otherwise it returns null and either shows an explaining dialog, whose OK
 * asks for the permission, or asks for it at once.
 */
package cash.app.art.main;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.util.Patterns;

import cash.app.art.R;
import cash.app.art.common.Constants;
import cash.app.art.dialogs.InfoDialog;

public class EmailProvider {

    private static final String GET_CONTACTS_PERMISSION = Manifest.permission.GET_ACCOUNTS;
    /**
     * Returned when access is granted but no account name matches. This keeps it distinct from
     * null, which means there is no access.
     */
    private static final String NOT_PRESENT = "not_present";
    private MainActivity mActivity;
    private InfoDialog mPermissionInfoDialog;

    EmailProvider(MainActivity activity) {
        // Built here before mActivity is assigned; the listener reads mActivity only later, when
        // OK is pressed.
        mPermissionInfoDialog = new InfoDialog.Builder(activity, R.string.contacts_permission_needed_full)
                .onOk(new InfoDialog.OnOkListener() {
                    @Override
                    public void run() {
                        askContactsPermission();
                    }
                })
                .build();
        mActivity = activity;

    }

    public String getEmail(){
        String result = null;
        if (!contactsPermissionNeeded()) {
            String email = null;
            Account[] accounts = AccountManager.get(mActivity).getAccountsByType("com.google");
            // The loop stops at the first match, so with several Google accounts the order
            // returned by AccountManager decides the address.
            for (Account account : accounts)
                if(Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                    email = account.name;
                    break;
                }
            result = email == null ? NOT_PRESENT : email;
        } else if (mustExplainContactsPermission()) {
            // runOnUiThread runs the code at once on the UI thread, or posts it there from any
            // other thread, so getEmail can be called from any thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPermissionInfoDialog.show();
                }
            });
        } else {
            askContactsPermission();
        }
        return result;
    }

    private boolean contactsPermissionNeeded(){
        return ActivityCompat.checkSelfPermission(mActivity, GET_CONTACTS_PERMISSION) != PackageManager.PERMISSION_GRANTED;
    }

    private boolean mustExplainContactsPermission(){
        // True after the user has denied this permission before without choosing not to be asked
        // again.
        return ActivityCompat.shouldShowRequestPermissionRationale(mActivity, GET_CONTACTS_PERMISSION);
    }

    private void askContactsPermission(){
        // The request code must match InfoSender.onRequestPermissionsResult, which uploads the
        // email once access is granted.
        ActivityCompat.requestPermissions(mActivity, new String[]{GET_CONTACTS_PERMISSION}, Constants.requests.GET_ACCOUNTS_PERMISSION_REQUEST_CODE);
    }
}
