/*
 * Connects RewardDialog to its layout. It stores the two EditText views on the dialog and attaches
 * click listeners to the ok and cancel views that call onOkClick and onCancelClick. The
 * constructor keeps those two views so that unbind can detach the listeners before it clears the
 * fields and the target. A second unbind throws IllegalStateException because target is already
 * null.
 */
package cash.app.art.rewards.list;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cash.app.art.R;

public class RewardDialog_ViewBinding<T extends RewardDialog> implements Unbinder {
  protected T target;

  private View cancelView;

  private View okView;

  @UiThread
  public RewardDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.field1View = Utils.findRequiredViewAsType(source, R.id.field1, "field 'field1View'", EditText.class);
    target.field2View = Utils.findRequiredViewAsType(source, R.id.field2, "field 'field2View'", EditText.class);
    view = Utils.findRequiredView(source, R.id.cancel, "method 'onCancelClick'");
    cancelView = view;
    // ButterKnife's debouncing listener ignores a second click that arrives before the first has
    // been handled, so a quick double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ok, "method 'onOkClick'");
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.field1View = null;
    target.field2View = null;

    // Removing the listeners drops the anonymous classes that still reference target.
    cancelView.setOnClickListener(null);
    cancelView = null;
    okView.setOnClickListener(null);
    okView = null;

    this.target = null;
  }
}
