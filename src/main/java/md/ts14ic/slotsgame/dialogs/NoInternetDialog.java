/*
 * Shows a non-cancelable dialog while the device is offline and polls for connectivity through its
 * context, which must implement InternetConnectionTester. onCreate posts the first check on a
 * handler. Each failed check reposts itself. A successful check reports true to the listener and
 * dismisses the dialog, and the close button dismisses it and reports false. onStop removes any
 * pending check.
 */
package md.ts14ic.slotsgame.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import md.ts14ic.slotsgame.R;
import md.ts14ic.slotsgame.utils.Assign;

public class NoInternetDialog extends Dialog implements View.OnClickListener {

    public interface ConnectionStateListener {
        void processState(boolean isConnected);
    }

    private final int MIN_CHECK_INTERVAL = 1000;
    private InternetConnectionTester mConnectionTester;
    private Handler mCheckInternetHandler;
    private ConnectionStateListener mConnectionStateListener;
    private Runnable mCheckInternetRunnable;

    private int mCheckInterval = MIN_CHECK_INTERVAL;

    public NoInternetDialog(Context context) {
        super(context);

        mConnectionTester = Assign.cast(context, InternetConnectionTester.class);
        // The no-argument Handler binds to the looper of the current thread, so the dialog must be
        // constructed on a thread that has one, normally the UI thread.
        mCheckInternetHandler = new Handler();
        mCheckInternetRunnable = new CheckInternetTask();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Dialogs.onCreate(this);
        setContentView(R.layout.dialog_no_connection);
        setCancelable(false);
        findViewById(R.id.button_close).setOnClickListener(this);

        // Only this first check uses mCheckInterval, so setCheckInterval has an effect only if it
        // is called before the dialog is created.
        mCheckInternetHandler.postDelayed(mCheckInternetRunnable, mCheckInterval);
    }

    public void setCheckInterval(int intervalMs) {
        // Values below the minimum are raised to it. For example, 200 becomes 1000, while 5000
        // stays 5000.
        mCheckInterval = intervalMs < MIN_CHECK_INTERVAL ? MIN_CHECK_INTERVAL : intervalMs;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops a posted check from firing after the dialog has stopped, so it cannot notify the
        // listener or dismiss the dialog then.
        mCheckInternetHandler.removeCallbacks(mCheckInternetRunnable);
    }

    @Override
    public void onClick(View view) {
        dismiss();

        if (mConnectionStateListener != null) {
            // A manual close counts as a failed connection for the listener.
            mConnectionStateListener.processState(false);
        }
    }

    public void setConnectionStateListener(ConnectionStateListener connectionStateListener) {
        mConnectionStateListener = connectionStateListener;
    }

    private class CheckInternetTask implements Runnable {

        @Override
        public void run() {
            if (mConnectionTester.hasInternetConnection()) {
                if (mConnectionStateListener != null) {
                    mConnectionStateListener.processState(true);
                }

                dismiss();
            } else {
                // Retries use the minimum interval, not mCheckInterval.
                mCheckInternetHandler.postDelayed(this, MIN_CHECK_INTERVAL);
            }
        }
    }
}
