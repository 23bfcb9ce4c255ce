/*
 * Binds MainActivity's annotated views and click handlers to its inflated layout, and undoes that
 * on unbind. The constructor looks up each view, writes the five fields, and routes the back, exit
 * and WelnoDex clicks to the activity's handler methods. unbind clears everything and may run only
 * once after construction.
 */
package cash.app.art.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cash.app.art.R;

public class MainActivity_ViewBinding<T extends cash.app.art.main.MainActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach listeners, including from the exit and WelnoDex views, which bind
   * only methods and have no field on the activity.
   */
  private View mBackBtnView;

  private View mExitBtnView;

  private View mWelnodexIconView;

  @UiThread
  public MainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the view is missing, and the quoted text names the field or
    // method in that error. The back button is both a field and a click target, so one lookup
    // serves both.
    view = Utils.findRequiredView(source, R.id.back_btn, "field 'backBtn' and method 'onBackButtonClick'");
    target.backBtn = view;
    mBackBtnView = view;
    // The debouncing listener collapses rapid repeat taps into a single handler call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackButtonClick(p0);
      }
    });
    target.mBalanceView = Utils.findRequiredViewAsType(source, R.id.balance_view, "field 'mBalanceView'", BalanceView.class);
    target.mProgressView = Utils.findRequiredViewAsType(source, R.id.progress_view, "field 'mProgressView'", ProgressBar.class);
    target.mHeaderTitleView = Utils.findRequiredViewAsType(source, R.id.header_title, "field 'mHeaderTitleView'", TextView.class);
    target.newMesssageIcon = Utils.findRequiredViewAsType(source, R.id.new_message_icon, "field 'newMesssageIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.exit_btn, "method 'onExitButtonClick'");
    mExitBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExitButtonClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.image_welnodex_offer, "method 'onWelnoDexIconClick'");
    mWelnodexIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWelnoDexIconClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here instead of touching cleared views, because the last step below
    // nulls the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.backBtn = null;
    target.mBalanceView = null;
    target.mProgressView = null;
    target.mHeaderTitleView = null;
    target.newMesssageIcon = null;

    mBackBtnView.setOnClickListener(null);
    mBackBtnView = null;
    mExitBtnView.setOnClickListener(null);
    mExitBtnView = null;
    mWelnodexIconView.setOnClickListener(null);
    mWelnodexIconView = null;

    this.target = null;
  }
}
