/*
 * Finds the four text views and the container inside a history row's view and stores them on the
 * holder's fields, failing if any of those ids is missing from the row layout. unbind sets the
 * same fields back to null so the holder drops its references to the views.
 */
package cash.app.art.rewards.history;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cash.app.art.R;

public class RewardsHistoryAdapter$ViewHolder_ViewBinding<T extends RewardsHistoryAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public RewardsHistoryAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is not found or the view is not a TextView; the
    // quoted string names the field in that error.
    target.mTitleText = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'mTitleText'", TextView.class);
    target.mPointsText = Utils.findRequiredViewAsType(source, R.id.text_points, "field 'mPointsText'", TextView.class);
    target.mStatusText = Utils.findRequiredViewAsType(source, R.id.text_status, "field 'mStatusText'", TextView.class);
    target.mDateText = Utils.findRequiredViewAsType(source, R.id.text_date, "field 'mDateText'", TextView.class);
    target.mContainer = Utils.findRequiredView(source, R.id.container, "field 'mContainer'");
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // target is cleared at the end of the first unbind, so a second call always reaches this
    // throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTitleText = null;
    target.mPointsText = null;
    target.mStatusText = null;
    target.mDateText = null;
    target.mContainer = null;

    this.target = null;
  }
}
