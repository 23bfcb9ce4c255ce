/*
 * Connects LoginDialog's fields and handlers to its views. The constructor finds each required
 * view by id in source and stores it in the target's field. For the three edit fields and four
 * buttons it also attaches listeners that forward to the target's handlers. Those seven views are
 * kept in private fields so unbind can detach their listeners. Unbind then clears the target's
 * fields and its own, and it can run only once.
 */
package cash.app.art.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cash.app.art.R;

/**
 * T may be LoginDialog or any subclass of it.
 */
public class LoginDialog_ViewBinding<T extends LoginDialog> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the listeners set in the constructor; views without listeners
   * are not kept.
   */
  private View editUsernameView;

  private View editPasswordView;

  private View editPassword2View;

  private View btnEnterView;

  private View btnLoginView;

  private View btnRegisterView;

  private View btnLogoutView;

  /**
   * Runs on the UI thread. If an id is missing from source, ButterKnife throws, and the
   * description string names the field and handlers in that error.
   */
  @UiThread
  public LoginDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.edit_username, "field 'mUsernameEdit', method 'onUsernameClick', and method 'onUsernameFocusChange'");
    // castView checks that the view is an EditText and, if it is not, fails with a similar error
    // naming the field.
    target.mUsernameEdit = Utils.castView(view, R.id.edit_username, "field 'mUsernameEdit'", EditText.class);
    editUsernameView = view;
    // ButterKnife's debouncing listener drops repeated clicks that come in quick succession, so a
    // fast double tap does not reach onUsernameClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUsernameClick();
      }
    });
    // Each edit field has both a click and a focus listener. They call the field's click and focus
    // handlers on the target, and the focus one passes the new focus state.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onUsernameFocusChange(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_password, "field 'mPasswordEdit', method 'onPasswordClick', and method 'onPasswordFocusChange'");
    target.mPasswordEdit = Utils.castView(view, R.id.edit_password, "field 'mPasswordEdit'", EditText.class);
    editPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPasswordClick();
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onPasswordFocusChange(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_password2, "field 'mSecondPasswordEdit', method 'onSecondPasswordClick', and method 'onSecondPasswordFocusChange'");
    target.mSecondPasswordEdit = Utils.castView(view, R.id.edit_password2, "field 'mSecondPasswordEdit'", EditText.class);
    editPassword2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSecondPasswordClick();
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onSecondPasswordFocusChange(p1);
      }
    });
    // Views without a handler are found and cast in one step and are not kept in private fields.
    target.mPasswordAgainGroup = Utils.findRequiredViewAsType(source, R.id.group_pass_again, "field 'mPasswordAgainGroup'", ViewGroup.class);
    target.mUsernameInfo = Utils.findRequiredViewAsType(source, R.id.text_username, "field 'mUsernameInfo'", TextView.class);
    target.mPasswordInfo = Utils.findRequiredViewAsType(source, R.id.text_password, "field 'mPasswordInfo'", TextView.class);
    target.mSecondPasswordInfo = Utils.findRequiredViewAsType(source, R.id.text_password2, "field 'mSecondPasswordInfo'", TextView.class);
    target.mEnterGroup = Utils.findRequiredViewAsType(source, R.id.group_enter, "field 'mEnterGroup'", ViewGroup.class);
    target.mRegisterLoginGroup = Utils.findRequiredViewAsType(source, R.id.group_register_login, "field 'mRegisterLoginGroup'", ViewGroup.class);
    target.mHelloUserText = Utils.findRequiredViewAsType(source, R.id.text_hello_user, "field 'mHelloUserText'", TextView.class);
    target.mProgressView = Utils.findRequiredViewAsType(source, R.id.progress_view, "field 'mProgressView'", ProgressBar.class);
    target.mForgotPasswordText = Utils.findRequiredViewAsType(source, R.id.text_forgot_password, "field 'mForgotPasswordText'", TextView.class);
    // Each button fills its target field and calls its click handler; for example, btn_enter
    // reaches onEnter, which starts LoginTask.
    view = Utils.findRequiredView(source, R.id.btn_enter, "field 'mEnterButton' and method 'onEnter'");
    target.mEnterButton = view;
    btnEnterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEnter();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'mLoginButton' and method 'onLogin'");
    target.mLoginButton = view;
    btnLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_register, "field 'mRegisterButton' and method 'onRegister'");
    target.mRegisterButton = view;
    btnRegisterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegister();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_logout, "field 'mLogoutButton' and method 'onLogoutClick'");
    target.mLogoutButton = view;
    btnLogoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogoutClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call fails here, because the first call sets target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clears the target's references so it no longer holds the views.
    target.mUsernameEdit = null;
    target.mPasswordEdit = null;
    target.mSecondPasswordEdit = null;
    target.mPasswordAgainGroup = null;
    target.mUsernameInfo = null;
    target.mPasswordInfo = null;
    target.mSecondPasswordInfo = null;
    target.mEnterGroup = null;
    target.mRegisterLoginGroup = null;
    target.mHelloUserText = null;
    target.mProgressView = null;
    target.mForgotPasswordText = null;
    target.mEnterButton = null;
    target.mLoginButton = null;
    target.mRegisterButton = null;
    target.mLogoutButton = null;

    // Removes every listener before dropping each view, so later clicks or focus changes no longer
    // reach the target's handlers.
    editUsernameView.setOnClickListener(null);
    editUsernameView.setOnFocusChangeListener(null);
    editUsernameView = null;
    editPasswordView.setOnClickListener(null);
    editPasswordView.setOnFocusChangeListener(null);
    editPasswordView = null;
    editPassword2View.setOnClickListener(null);
    editPassword2View.setOnFocusChangeListener(null);
    editPassword2View = null;
    btnEnterView.setOnClickListener(null);
    btnEnterView = null;
    btnLoginView.setOnClickListener(null);
    btnLoginView = null;
    btnRegisterView.setOnClickListener(null);
    btnRegisterView = null;
    btnLogoutView.setOnClickListener(null);
    btnLogoutView = null;

    this.target = null;
  }
}
