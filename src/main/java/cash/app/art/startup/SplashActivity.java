/*
 * Launcher activity that starts LoginActivity and finishes itself at once. Because it finishes, it
 * is not left on the back stack behind the login screen.
 */
package cash.app.art.startup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cash.app.art.login.LoginActivity;

/**
 * The launcher: leads the user to the log-in screen.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
