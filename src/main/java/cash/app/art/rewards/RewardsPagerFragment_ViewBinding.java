/*
 * Connects RewardsPagerFragment's annotated fields to its layout and wires the two tab buttons to
 * their click methods. The constructor also keeps each button in a private field, so unbind can
 * remove the listeners after it nulls the fragment's fields.
 */
package cash.app.art.rewards;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cash.app.art.R;

public class RewardsPagerFragment_ViewBinding<T extends RewardsPagerFragment> implements Unbinder {
  protected T target;

  private View listBtnView;
  private View historyBtnView;

  @UiThread
  public RewardsPagerFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.pager_view, "field 'mViewPager'", ViewPager.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_list, "field 'mListBtn' and method 'onListButtonClick'");
    target.mListBtn = view;
    listBtnView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession and then calls the
    // fragment's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onListButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_history, "field 'mHistoryBtn' and method 'onHistoryButtonClick'");
    target.mHistoryBtn = view;
    historyBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHistoryButtonClick();
      }
    });
    target.mTabsContainer = Utils.findRequiredView(source, R.id.container_tabs, "field 'mTabsContainer'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Throws on a second call, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mViewPager = null;
    target.mListBtn = null;
    target.mHistoryBtn = null;
    target.mTabsContainer = null;

    // Removing the listeners drops the reference to target that each listener holds.
    listBtnView.setOnClickListener(null);
    listBtnView = null;
    historyBtnView.setOnClickListener(null);
    historyBtnView = null;

    this.target = null;
  }
}
