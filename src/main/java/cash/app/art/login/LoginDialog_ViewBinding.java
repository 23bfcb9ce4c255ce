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
 * Binds LoginDialog's fields to layout views and routes clicks and focus changes to its annotated
 * methods. Each view that gets a listener is also kept in a field so unbind can detach it.
 */
public class LoginDialog_ViewBinding<T extends LoginDialog> implements Unbinder {
  protected T target;

  private View view2131689932;

  private View view2131689934;

  private View view2131689938;

  private View view2131689929;

  private View view2131689941;

  private View view2131689940;

  private View view2131689930;

  /**
   * Runs on the UI thread. findRequiredView throws if the layout lacks an id, so the layout must
   * contain every view bound here.
   */
  @UiThread
  public LoginDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.edit_username, "field 'mUsernameEdit', method 'onUsernameClick', and method 'onUsernameFocusChange'");
    target.mUsernameEdit = Utils.castView(view, R.id.edit_username, "field 'mUsernameEdit'", EditText.class);
    view2131689932 = view;
    // DebouncingOnClickListener drops clicks that follow one another too quickly, so a rapid
    // double tap runs the handler once.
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
    view2131689934 = view;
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
    view2131689938 = view;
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
    target.mPasswordAgainGroup = Utils.findRequiredViewAsType(source, R.id.group_pass_again, "field 'mPasswordAgainGroup'", ViewGroup.class);
    target.mUsernameInfo = Utils.findRequiredViewAsType(source, R.id.text_username, "field 'mUsernameInfo'", TextView.class);
    target.mPasswordInfo = Utils.findRequiredViewAsType(source, R.id.text_password, "field 'mPasswordInfo'", TextView.class);
    target.mSecondPasswordInfo = Utils.findRequiredViewAsType(source, R.id.text_password2, "field 'mSecondPasswordInfo'", TextView.class);
    target.mEnterGroup = Utils.findRequiredViewAsType(source, R.id.group_enter, "field 'mEnterGroup'", ViewGroup.class);
    target.mRegisterLoginGroup = Utils.findRequiredViewAsType(source, R.id.group_register_login, "field 'mRegisterLoginGroup'", ViewGroup.class);
    target.mHelloUserText = Utils.findRequiredViewAsType(source, R.id.text_hello_user, "field 'mHelloUserText'", TextView.class);
    target.mProgressView = Utils.findRequiredViewAsType(source, R.id.progress_view, "field 'mProgressView'", ProgressBar.class);
    target.mForgotPasswordText = Utils.findRequiredViewAsType(source, R.id.text_forgot_password, "field 'mForgotPasswordText'", TextView.class);
    // Buttons get only a click listener.
    view = Utils.findRequiredView(source, R.id.btn_enter, "field 'mEnterButton' and method 'onEnter'");
    target.mEnterButton = view;
    view2131689929 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEnter();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'mLoginButton' and method 'onLogin'");
    target.mLoginButton = view;
    view2131689941 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_register, "field 'mRegisterButton' and method 'onRegister'");
    target.mRegisterButton = view;
    view2131689940 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegister();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_logout, "field 'mLogoutButton' and method 'onLogoutClick'");
    target.mLogoutButton = view;
    view2131689930 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogoutClick();
      }
    });
  }

  /**
   * Clears every bound field and detaches every listener set in the constructor. A second call
   * throws IllegalStateException. Afterwards the LoginDialog view fields are null, so its handlers
   * must not run.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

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

    // Removals mirror the constructor: edit fields drop two listeners each, buttons one.
    view2131689932.setOnClickListener(null);
    view2131689932.setOnFocusChangeListener(null);
    view2131689932 = null;
    view2131689934.setOnClickListener(null);
    view2131689934.setOnFocusChangeListener(null);
    view2131689934 = null;
    view2131689938.setOnClickListener(null);
    view2131689938.setOnFocusChangeListener(null);
    view2131689938 = null;
    view2131689929.setOnClickListener(null);
    view2131689929 = null;
    view2131689941.setOnClickListener(null);
    view2131689941 = null;
    view2131689940.setOnClickListener(null);
    view2131689940 = null;
    view2131689930.setOnClickListener(null);
    view2131689930 = null;

    this.target = null;
  }
}
