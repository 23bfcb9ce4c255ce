/*
 * Wires the dialog's close and update buttons to onCloseClick and onUpdateClick through debouncing
 * click listeners. It keeps the target and both views so that unbind can detach the listeners and
 * drop every reference. Unbind works once; a second call finds target null and throws.
 */
package cash.app.art.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cash.app.art.R;

public class PleaseUpdateDialog_ViewBinding<T extends PleaseUpdateDialog> implements Unbinder {
  protected T target;

  private View closeButtonView;

  private View updateButtonView;

  @UiThread
  public PleaseUpdateDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when source has no view with this id, and the text names the bound
    // method in that error.
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'onCloseClick'");
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_update, "method 'onUpdateClick'");
    updateButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUpdateClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target doubles as the "still bound" flag and is cleared last below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
    updateButtonView.setOnClickListener(null);
    updateButtonView = null;

    this.target = null;
  }
}
