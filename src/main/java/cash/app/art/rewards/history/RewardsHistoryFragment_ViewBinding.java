/*
 * Fills RewardsHistoryFragment's RecyclerView and swipe-refresh layout fields from the given
 * layout through Butter Knife, and nulls both on unbind so the fragment stops holding those views.
 * A second unbind throws because target is already null.
 */
package cash.app.art.rewards.history;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cash.app.art.R;

public class RewardsHistoryFragment_ViewBinding<T extends RewardsHistoryFragment> implements Unbinder {
  protected T target;

  @UiThread
  public RewardsHistoryFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup needs the id to exist with the stated type; otherwise binding fails with the
    // field's name in the message.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecyclerView = null;
    target.mSwipeRefreshLayout = null;

    this.target = null;
  }
}
