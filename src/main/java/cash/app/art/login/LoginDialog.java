/*
 * Shows a dialog that cannot be cancelled, where a user can register, get a login token with a
 * username and password, log out, or enter the app. It has two states: the register/login group
 * with the credential fields, and the enter group with a greeting. The state depends on whether
 * SharedPrefs holds both a token and a username. Each button handler cancels the earlier task of
 * its kind, checks connectivity through Agent, and starts a PostTask subclass that posts to the
 * account script. The task hooks then update the prefs, the progress bar and the visible state. A
 * successful enter replaces the activity with MainActivity.
 */
package cash.app.art.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import cash.app.art.R;
import cash.app.art.common.SharedPrefs;
import cash.app.art.common.Views;
import cash.app.art.common.WebViewActivity;
import cash.app.art.frontend.Agent;
import cash.app.art.frontend.PostTask;
import cash.app.art.main.MainActivity;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

class LoginDialog extends Dialog
{
    /**
     * Filled by LoginDialog_ViewBinding when onCreate calls ButterKnife.bind, so these are null
     * before onCreate.
     */
    @BindView(R.id.edit_username)           EditText mUsernameEdit;
    @BindView(R.id.edit_password)           EditText mPasswordEdit;
    @BindView(R.id.edit_password2)          EditText mSecondPasswordEdit;
    @BindView(R.id.group_pass_again)        ViewGroup  mPasswordAgainGroup;
    @BindView(R.id.text_username)           TextView   mUsernameInfo;
    @BindView(R.id.text_password)           TextView   mPasswordInfo;
    @BindView(R.id.text_password2)          TextView   mSecondPasswordInfo;
    @BindView(R.id.group_enter)             ViewGroup  mEnterGroup;
    @BindView(R.id.group_register_login)    ViewGroup  mRegisterLoginGroup;
    @BindView(R.id.text_hello_user)         TextView   mHelloUserText;
    @BindView(R.id.progress_view)           ProgressBar mProgressView;
    @BindView(R.id.text_forgot_password)    TextView   mForgotPasswordText;
    @BindView(R.id.btn_enter)               View mEnterButton;
    @BindView(R.id.btn_login)               View mLoginButton;
    @BindView(R.id.btn_register)            View mRegisterButton;
    @BindView(R.id.btn_logout)              View mLogoutButton;

    /**
     * The same Agent as the activity's NoInternetDialog; used for connectivity checks and passed
     * to every task.
     */
    private Agent         mAgent;
    private LoginActivity mLoginActivity;

    /**
     * One reference per kind of task; a new click cancels the task held here before replacing it
     * with a new one.
     */
    private LoginTask    mLoginTask;
    private RegisterTask mRegisterTask;
    private GetTokenTask mGetTokenTask;

    /**
     * True while the second password field is shown; the three tip texts can appear only while
     * this is true.
     */
    private boolean  mRegistering;
    private Runnable mOnNoInternetListener;

    /**
     * Only stores the references; the layout and views are bound later, in onCreate.
     */
    LoginDialog(LoginActivity loginActivity, Agent agent)
    {
        super(loginActivity);

        mLoginActivity = loginActivity;
        mAgent = agent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        // Back does not close it; the activity dismisses it in onDestroy.
        setCancelable(false);
        setContentView(R.layout.dialog_login);
        ButterKnife.bind(this);

        Views.setElevation(mLoginButton);
        Views.setElevation(mLogoutButton);
        Views.setElevation(mRegisterButton);
        Views.setElevation(mEnterButton);

        setCredentialFields();
    }

    private void setCredentialFields()
    {
        // A token counts only if a username is saved too: with a token but no username, hasToken
        // becomes false and the register/login group is shown.
        boolean hasToken = SharedPrefs.getLoginToken(getContext()) != null;
        boolean hasUsername = SharedPrefs.getUsername(getContext()) != null;

        if (hasToken && hasUsername)
            setHelloUsername(SharedPrefs.getUsername(getContext()));
        else
            hasToken = false;

        // Starts outside registration mode, so the second password field and every tip are hidden.
        setRegistering(false);
        setLoggedState(hasToken);

        mForgotPasswordText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The link hides itself after one use; GetTokenTask shows it again after a wrong
                // username or password.
                requestPasswordReset();
                v.setVisibility(View.GONE);
            }
        });
    }

    private void requestPasswordReset()
    {
        WebViewActivity.start(getContext(), "http://app-server.example/account/forgot-password.html");
    }

    private static boolean checkPattern(String s, String pattern)
    {
        // Compiles the pattern on every call, and the whole string must match, not just part of
        // it.
        return Pattern.compile(pattern).matcher(s).matches();
    }

    private static boolean checkUsername(String username)
    {
        // A letter followed by 5 to 19 letters or digits, so 6 to 20 characters in all: "a12345"
        // passes, "abcde" (5 characters) and "1abcde" (starts with a digit) fail.
        return checkPattern(username, "^[A-Za-z][A-Za-z0-9]{5,19}$");
    }

    private static boolean checkPassword(String password)
    {
        // Checks only that an uppercase letter, a lowercase letter and a digit are present, with
        // no length rule: "aB1" passes, "password1" fails for lack of an uppercase letter.
        boolean hasUppercase = checkPattern(password, ".*[A-Z].*");
        boolean hasLowercase = checkPattern(password, ".*[a-z].*");
        boolean hasDigits = checkPattern(password, ".*[0-9].*");
        return hasUppercase && hasLowercase && hasDigits;
    }

    @OnClick(R.id.btn_logout)
    void onLogoutClick()
    {
        // Clears both saved values, so the next setCredentialFields also finds the user logged
        // out.
        SharedPrefs.setLoginToken(getContext(), null);
        SharedPrefs.setUsername(getContext(), null);
        setLoggedState(false);
    }

    @OnClick(R.id.btn_enter)
    void onEnter()
    {
        if (mLoginTask != null)
            mLoginTask.cancel(true);

        // Without a connection no task is created, and the activity's listener shows
        // NoInternetDialog instead.
        if (mAgent.isInternetConnected())
        {
            mLoginTask = new LoginTask(LoginDialog.this);
            mLoginTask.execute();
        }
        else
            mOnNoInternetListener.run();
    }

    @OnClick(R.id.btn_login)
    void onLogin()
    {
        // Leaves registration mode before the request, hiding the second password field and the
        // tips.
        setRegistering(false);

        if (mGetTokenTask != null)
            mGetTokenTask.cancel(true);

        String username = mUsernameEdit.getText().toString();
        String password = mPasswordEdit.getText().toString();

        if (mAgent.isInternetConnected())
        {
            // If either field is empty, the click does nothing and shows no message.
            if (!username.isEmpty() && !password.isEmpty())
            {
                mGetTokenTask = new GetTokenTask(LoginDialog.this, username, password);
                mGetTokenTask.execute();
            }
        }
        else
            mOnNoInternetListener.run();
    }

    /**
     * LoginActivity sets this before show(); all three button handlers call it without a null
     * check, so it must be set before any click.
     */
    void setOnNoInternetListener(Runnable run)
    {
        mOnNoInternetListener = run;
    }

    @OnClick(R.id.btn_register)
    void onRegister()
    {
        if (mRegisterTask != null)
            mRegisterTask.cancel(true);

        // Works in two steps: the first press only reveals the second password field, and a press
        // while that field is visible validates and submits.
        if (mPasswordAgainGroup.getVisibility() == View.GONE)
            setRegistering(true);
        else
        {
            String username = mUsernameEdit.getText().toString();
            String password = mPasswordEdit.getText().toString();
            String password2 = mSecondPasswordEdit.getText().toString();

            // The checks run in order and stop at the first failure: username format, then
            // matching passwords, then password strength, then connectivity. The mismatch message
            // shakes no view.
            if (!checkUsername(username))
                showToastAndShakeViews(R.string.username_invalid, mUsernameEdit);
            else if (!password.equals(password2))
                showToastAndShakeViews(R.string.passwords_must_match);
            else if (!checkPassword(password))
                showToastAndShakeViews(R.string.password_must_be, mPasswordEdit, mSecondPasswordEdit);
            else if (mAgent.isInternetConnected())
            {
                mRegisterTask = new RegisterTask(LoginDialog.this, username, password);
                mRegisterTask.execute();
            }
            else
                mOnNoInternetListener.run();
        }
    }

    private static void setViewVisibility(View view, boolean visible)
    {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Tips appear only in registration mode; outside it, focus or a click on a field keeps its tip
     * hidden.
     */
    private void setUsernameTipVisibility(boolean visible)
    {
        setViewVisibility(mUsernameInfo, mRegistering && visible);
    }

    private void setPasswordTipVisibility(boolean visible)
    {
        setViewVisibility(mPasswordInfo, mRegistering && visible);
    }

    private void setSecondPasswordTipVisibility(boolean visible)
    {
        setViewVisibility(mSecondPasswordInfo, mRegistering && visible);
    }

    private void hideTips()
    {
        setUsernameTipVisibility(false);
        setPasswordTipVisibility(false);
        setSecondPasswordTipVisibility(false);
    }

    @OnFocusChange(R.id.edit_username)
    void onUsernameFocusChange(boolean hasFocus)
    {
        setUsernameTipVisibility(hasFocus);
    }

    @OnFocusChange(R.id.edit_password)
    void onPasswordFocusChange(boolean hasFocus)
    {
        setPasswordTipVisibility(hasFocus);
    }

    @OnFocusChange(R.id.edit_password2)
    void onSecondPasswordFocusChange(boolean hasFocus)
    {
        setSecondPasswordTipVisibility(hasFocus);
    }

    @OnClick(R.id.edit_username)
    void onUsernameClick()
    {
        setUsernameTipVisibility(true);
    }

    @OnClick(R.id.edit_password)
    void onPasswordClick()
    {
        setPasswordTipVisibility(true);
    }

    @OnClick(R.id.edit_password2)
    void onSecondPasswordClick()
    {
        setSecondPasswordTipVisibility(true);
    }

    private void setRegistering(boolean value)
    {
        setViewVisibility(mPasswordAgainGroup, value);

        // Leaving registration hides every tip; entering it shows none until a field gets focus or
        // a click.
        if (!value)
            hideTips();

        mRegistering = value;
    }

    private void setLoggedState(boolean value)
    {
        // The two groups never show together: logged in shows the enter group, logged out shows
        // the register/login group.
        mRegisterLoginGroup.setVisibility(value ? View.GONE : View.VISIBLE);
        mEnterGroup.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    private void setHelloUsername(String username)
    {
        mHelloUserText.setText(getContext().getString(R.string.hello_user_fmt, username));
    }

    private void setLoadingState(boolean value)
    {
        mProgressView.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    /**
     * Shakes each given view for 1000 ms and shows a short toast; with no views, only the toast
     * appears.
     */
    private void showToastAndShakeViews(int messageResId, View... views)
    {
        for (View view : views)
            YoYo.with(Techniques.Shake).duration(1000).playOn(view);

        Toast.makeText(getContext(), messageResId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts only the login action to the account script; on success it starts MainActivity and
     * finishes LoginActivity.
     */
    private static class LoginTask extends PostTask<Void, LoginDialog>
    {
        private String mComment;

        private LoginTask(LoginDialog dialog)
        {
            super("scripts/account.php", dialog.mAgent, dialog);
        }

        @Override
        protected void onStart(LoginDialog form)
        {
            form.setLoadingState(true);
        }

        @Override
        protected void addParams(HashMap<String, String> params)
        {
            params.put("action", "login");
        }

        @Override
        protected Boolean processResponse(JSONObject response)
                throws JSONException
        {
            // getBoolean and getString throw JSONException if the key is missing; mComment is set
            // only when success is false.
            boolean success = response.getBoolean("success");

            if (!success)  // error occurred
                mComment = response.getString("comment");

            return success;
        }

        /**
         * Finishing LoginActivity also dismisses this dialog, through the activity's onDestroy.
         */
        @Override
        protected void onSuccess(LoginDialog form)
        {
            Intent intent = new Intent(form.mLoginActivity, MainActivity.class);
            form.mLoginActivity.startActivity(intent);
            form.mLoginActivity.finish();
        }

        /**
         * The progress bar is hidden only here, because on success the activity finishes instead.
         * The saved token is cleared and the register/login group shown, so the user has to get a
         * new token.
         */
        @Override
        protected void onFailure(LoginDialog form)
        {
            form.setLoadingState(false);

            SharedPrefs.setLoginToken(form.getContext(), null);
            form.setLoggedState(false);

            if (mComment != null)
            {
                switch (mComment)
                {
                    // The update dialog's dismiss listener finishes LoginActivity.
                    case "please_update":
                        form.mLoginActivity.mPleaseUpdateDialog.show();
                        break;

                    case "invalid_token":
                        SharedPrefs.setLoginToken(form.getContext(), null);
                        break;
                }
            }
        }
    }

    /**
     * Posts the register action with the entered username and password; the token from the
     * response is stored by onSuccess.
     */
    private static class RegisterTask extends PostTask<Void, LoginDialog>
    {
        private String mToken;
        private String mComment;

        private String mUsername;
        private String mPassword;

        RegisterTask(LoginDialog form, String username, String password)
        {
            super("scripts/account.php", form.mAgent, form);

            mUsername = username;
            mPassword = password;
        }

        @Override
        protected void onStart(LoginDialog form)
        {
            form.setLoadingState(true);
        }

        @Override
        protected void addParams(HashMap<String, String> params)
        {
            params.put("action", "register");
            params.put("username", mUsername);
            params.put("password", mPassword);
        }

        @Override
        protected Boolean processResponse(JSONObject response)
                throws JSONException
        {
            boolean success = response.getBoolean("success");

            if (success)  // registered successfully
                mToken = response.getString("token");
            else  // error occurred
            {
                mComment = response.getString("comment");
            }

            return success;
        }

        /**
         * Saves the username and token, then shows the greeting and the enter group, so the next
         * step is onEnter.
         */
        @Override
        protected void onSuccess(LoginDialog form)
        {
            SharedPrefs.setUsername(form.getContext(), mUsername);
            SharedPrefs.setLoginToken(form.getContext(), mToken);

            form.setHelloUsername(mUsername);
            form.setLoggedState(true);
        }

        /**
         * Any failure clears the saved username and token. A known comment maps to its own message
         * and shaken field, any other comment shows a general error, and a null comment shows
         * nothing.
         */
        @Override
        protected void onFailure(LoginDialog form)
        {
            SharedPrefs.setUsername(form.getContext(), null);
            SharedPrefs.setLoginToken(form.getContext(), null);

            if (mComment != null)
            {
                switch (mComment)
                {
                    case "already_registered":
                        form.showToastAndShakeViews(R.string.this_username_is_used, form.mUsernameEdit);
                        break;

                    case "password_weak_or_invalid":
                        form.showToastAndShakeViews(R.string.password_weak_or_invalid, form.mPasswordEdit);
                        break;

                    case "invalid_username":
                        form.showToastAndShakeViews(R.string.username_invalid, form.mUsernameEdit);
                        break;

                    default:
                        form.showToastAndShakeViews(R.string.something_went_wrong);
                        break;
                }
            }
        }

        /**
         * Hides the progress bar that onStart showed.
         */
        @Override
        protected void onFinish(LoginDialog form)
        {
            form.setLoadingState(false);
        }
    }

    /**
     * Gets a token for the entered username and password through the get_token action.
     */
    private static class GetTokenTask extends PostTask<Void, LoginDialog>
    {
        private String mComment;
        private String mToken;

        private String mUsername;
        private String mPassword;

        GetTokenTask(LoginDialog form, String username, String password)
        {
            super("scripts/account.php", form.mAgent, form);

            mUsername = username;
            mPassword = password;
        }

        @Override
        protected void onStart(LoginDialog form)
        {
            form.setLoadingState(true);
        }

        @Override
        protected void addParams(HashMap<String, String> params)
        {
            params.put("action", "get_token");
            params.put("username", mUsername);
            params.put("password", mPassword);
        }

        @Override
        protected Boolean processResponse(JSONObject response)
                throws JSONException
        {
            boolean success = response.getBoolean("success");

            if (success)  // token received
            {
                mToken = response.getString("token");
            }
            else  // error occurred
            {
                mComment = response.getString("comment");
            }

            return success;
        }

        /**
         * Saves the username and token and shows the enter state; the main screen opens only after
         * onEnter's LoginTask succeeds.
         */
        @Override
        protected void onSuccess(LoginDialog form)
        {
            SharedPrefs.setUsername(form.getContext(), mUsername);
            SharedPrefs.setLoginToken(form.getContext(), mToken);

            form.setHelloUsername(mUsername);
            form.setLoggedState(true);
        }

        @Override
        protected void onFailure(LoginDialog form)
        {
            SharedPrefs.setUsername(form.getContext(), null);
            SharedPrefs.setLoginToken(form.getContext(), null);

            if (mComment != null)
            {
                switch (mComment)
                {
                    // Besides shaking both fields, this reveals the forgot-password link, which
                    // hides itself again when clicked.
                    case "password_or_username_wrong":
                        form.showToastAndShakeViews(R.string.password_or_username_wrong, form.mUsernameEdit, form.mPasswordEdit);
                        form.mForgotPasswordText.setVisibility(View.VISIBLE);
                        break;

                    // Only a toast here; no field is shaken.
                    case "banned":
                        Toast.makeText(form.getContext(), R.string.you_are_banned, Toast.LENGTH_SHORT).show();
                        break;

                    default:
                        form.showToastAndShakeViews(R.string.something_went_wrong);
                        break;
                }
            }
        }

        /**
         * Hides the progress bar that onStart showed.
         */
        @Override
        protected void onFinish(LoginDialog form)
        {
            form.setLoadingState(false);
        }
    }
}
