/*
 * Keeps a slots game screen open only while the device reports an active network connection. Each
 * resume checks connectivity and, when offline, shows the dialog created in onCreate. The dialog's
 * listener then either rebuilds the activity once a connection is back or closes it. onDestroy
 * dismisses the dialog so it does not outlive the screen.
 */
package md.ts14ic.slotsgame.game.remote;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import md.ts14ic.slotsgame.dialogs.Dialogs;
import md.ts14ic.slotsgame.dialogs.InternetConnectionTester;
import md.ts14ic.slotsgame.dialogs.NoInternetDialog;
import md.ts14ic.slotsgame.main.BaseSlotsGameActivity;

public abstract class InternetSlotsGameActivity extends BaseSlotsGameActivity
        implements InternetConnectionTester {

    private NoInternetDialog mNoInternetDialog;

    @Override
    public boolean hasInternetConnection() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, so the null check below
        // counts that case as offline.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    private void restartActivity() {
        recreate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog must exist before onResume, which shows it with no null check.
        mNoInternetDialog = new NoInternetDialog(this);
        mNoInternetDialog.setConnectionStateListener(new NoInternetDialog.ConnectionStateListener() {
            @Override
            public void processState(boolean hasConnection) {
                if (hasConnection) {
                    // recreate runs the lifecycle again, so the new instance repeats the
                    // connection check in its own onResume.
                    restartActivity();
                } else {
                    InternetSlotsGameActivity.this
                            .finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!hasInternetConnection()) {
            mNoInternetDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Dialogs.dismissIfNotNull(mNoInternetDialog);
    }
}
