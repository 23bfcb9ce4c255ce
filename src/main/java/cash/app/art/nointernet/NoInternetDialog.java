/*
 * A dialog shown while there is no internet connection, which the user cannot cancel by pressing
 * back or tapping outside. Between onStart and onStop it polls Agent.isInternetConnected once a
 * second through a Handler. When the connection returns, it reports true to the listener and
 * dismisses itself. The close button dismisses it and reports false instead. With no listener set,
 * either outcome just dismisses the dialog.
 */
package cash.app.art.nointernet;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import cash.app.art.R;
import cash.app.art.common.Constants;
import cash.app.art.frontend.Agent;

public class NoInternetDialog extends Dialog implements View.OnClickListener {

    private Agent mAgent;
    private ConnectionStateListener mConnectionStateListener;

    /**
     * The Handler is bound to the looper of the thread that builds the dialog, so every check runs
     * on that thread.
     */
    private Handler mCheckInternetHandler = new Handler();
    private Runnable mCheckInternetRunnable = new CheckInternetTask();

    public NoInternetDialog(Activity activity, Agent agent) {
        super(activity);

        mAgent = agent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Not cancelable, so the only ways out are the close button or a regained connection.
        setCancelable(false);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        setContentView(R.layout.dialog_nologin);

        findViewById(R.id.btn_close).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The first check runs after one second, not immediately.
        mCheckInternetHandler.postDelayed(mCheckInternetRunnable, Constants.time.ONE_SECOND);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Removing the pending callback ends the polling chain whenever the dialog stops,
        // including after dismiss.
        mCheckInternetHandler.removeCallbacks(mCheckInternetRunnable);
    }

    @Override
    public void onClick(View view) {
        dismiss();

        if (mConnectionStateListener != null) {
            mConnectionStateListener.processState(false);
        }
    }

    public void setConnectionStateListener(ConnectionStateListener listener) {
        mConnectionStateListener = listener;
    }

    public interface ConnectionStateListener {

        void processState(boolean successfulConnection);
    }

    // Polls the connection state every second until it is back
    private class CheckInternetTask implements Runnable {

        @Override
        public void run() {
            if (mAgent.isInternetConnected()) {
                if (mConnectionStateListener != null) {
                    // The listener hears about success before the dialog dismisses itself.
                    mConnectionStateListener.processState(true);
                }
                dismiss();
            } else {
                // Rescheduling itself is what keeps the once-a-second polling going until a
                // connection is found or the dialog stops.
                mCheckInternetHandler.postDelayed(this, Constants.time.ONE_SECOND);
            }
        }
    }
}
