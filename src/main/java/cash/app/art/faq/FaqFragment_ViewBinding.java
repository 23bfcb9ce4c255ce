/*
 * Sets FaqFragment's progress bar field from the layout by id through Butter Knife and clears it
 * on unbind; calling unbind a second time throws IllegalStateException.
 */
package cash.app.art.faq;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cash.app.art.R;

public class FaqFragment_ViewBinding<T extends FaqFragment> implements Unbinder {
  protected T target;

  @UiThread
  public FaqFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Fails here, naming mProgressView, when progress_view is missing or is not a ProgressBar.
    target.mProgressView = Utils.findRequiredViewAsType(source, R.id.progress_view, "field 'mProgressView'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mProgressView = null;

    this.target = null;
  }
}
