/*
 * Binds RewardsListFragment's expandable list and swipe-refresh views from an inflated layout, and
 * clears them again as butterknife's Unbinder. The constructor looks up each view by id and fails
 * if one is missing. unbind may run only once, and afterwards the target's two fields are null.
 */
package cash.app.art.rewards.list;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ExpandableListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cash.app.art.R;

public class RewardsListFragment_ViewBinding<T extends RewardsListFragment> implements Unbinder {
  protected T target;

  @UiThread
  public RewardsListFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mExpandListView = Utils.findRequiredViewAsType(source, R.id.expandable_list_view, "field 'mExpandListView'", ExpandableListView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mExpandListView = null;
    target.mSwipeRefreshLayout = null;

    this.target = null;
  }
}
