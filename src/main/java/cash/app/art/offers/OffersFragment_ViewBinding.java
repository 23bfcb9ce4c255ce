/*
 * Fills OffersFragment's RecyclerView and progress bar fields from the layout through Butter Knife
 * and nulls both on unbind. Calling unbind twice throws, because the first call clears target.
 */
package cash.app.art.offers;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cash.app.art.R;

public class OffersFragment_ViewBinding<T extends OffersFragment> implements Unbinder {
  protected T target;

  @UiThread
  public OffersFragment_ViewBinding(T target, View source) {
    this.target = target;

    // A missing id, or a view of another type, fails here with the field name in the message.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mProgressView = Utils.findRequiredViewAsType(source, R.id.progress_view, "field 'mProgressView'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecyclerView = null;
    target.mProgressView = null;

    this.target = null;
  }
}
