/*
 * Connects a results screen's views to its activity and later disconnects them. The constructor
 * looks up each required view by id, stores two of them in the target's fields, and attaches
 * debounced click listeners that call the target's onOkClick and onToAdCash. unbind reverses all
 * of this and must be called at most once.
 */
package cash.app.art.booster;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cash.app.art.R;

public class ScanResultsActivity_ViewBinding<T extends ScanResultsActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can detach this view's click listener.
   */
  private View textOkView;

  private View textGoToAdcashView;

  @UiThread
  public ScanResultsActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mAdmobContainer = Utils.findRequiredViewAsType(source, R.id.admob_container, "field 'mAdmobContainer'", RelativeLayout.class);
    target.mTextResults = Utils.findRequiredViewAsType(source, R.id.text_results, "field 'mTextResults'", TextView.class);
    view = Utils.findRequiredView(source, R.id.text_ok, "method 'onOkClick'");
    textOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_go_to_adcash, "method 'onToAdCash'");
    textGoToAdcashView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToAdCash();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The target is cleared at the end of the first unbind, so a second call lands here and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mAdmobContainer = null;
    target.mTextResults = null;

    // Detaching the listeners drops the anonymous classes that capture the target.
    textOkView.setOnClickListener(null);
    textOkView = null;
    textGoToAdcashView.setOnClickListener(null);
    textGoToAdcashView = null;

    this.target = null;
  }
}
