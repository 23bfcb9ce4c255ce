/*
 * Binds and clears the tab container field of SupportFragment for ButterKnife. The constructor
 * looks up the view in the given root and stores it on the target. unbind clears both, and a
 * second unbind throws IllegalStateException.
 */
package cash.app.art.support;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cash.app.art.R;

public class SupportFragment_ViewBinding<T extends SupportFragment> implements Unbinder {
  protected T target;

  @UiThread
  public SupportFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mTabsContainer = Utils.findRequiredView(source, R.id.container_tabs, "field 'mTabsContainer'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTabsContainer = null;

    this.target = null;
  }
}
