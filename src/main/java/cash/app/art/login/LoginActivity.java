/*
 * Runs the login flow. It creates one Agent, shows LoginDialog right away and keeps two other
 * dialogs ready for it. When LoginDialog finds no connection it shows NoInternetDialog, and the
 * activity finishes if that dialog reports the connection is still down. Dismissing
 * PleaseUpdateDialog also finishes the activity. All three dialogs are built in onCreate and
 * dismissed in onDestroy.
 */
package cash.app.art.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

import cash.app.art.R;
import cash.app.art.frontend.Agent;
import cash.app.art.nointernet.NoInternetDialog;

public class LoginActivity extends AppCompatActivity
{
    private LoginDialog mLoginDialog;
    private Agent       mAgent;

    /**
     * Not private because LoginDialog's login task shows it when the server's comment is
     * "please_update".
     */
    PleaseUpdateDialog mPleaseUpdateDialog;
    private NoInternetDialog   mNoInternetDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        mAgent = new Agent(this);

        mPleaseUpdateDialog = new PleaseUpdateDialog(this);
        mPleaseUpdateDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                finish();
            }
        });

        mNoInternetDialog = new NoInternetDialog(this, mAgent);
        mNoInternetDialog.setConnectionStateListener(new NoInternetDialog.ConnectionStateListener()
        {
            @Override
            public void processState(boolean connected)
            {
                if (!connected)
                    finish();
            }
        });

        mLoginDialog = new LoginDialog(this, mAgent);
        // Set before show(), because LoginDialog's button handlers run this listener without a
        // null check.
        mLoginDialog.setOnNoInternetListener(new Runnable()
        {
            @Override
            public void run()
            {
                mNoInternetDialog.show();
            }
        });
        mLoginDialog.show();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        mPleaseUpdateDialog.dismiss();
        mNoInternetDialog.dismiss();
        mLoginDialog.dismiss();
    }
}
