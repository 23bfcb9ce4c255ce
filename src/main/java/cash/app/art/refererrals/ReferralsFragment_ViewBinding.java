/*
 * Connects ReferralsFragment's annotated fields to the views of its inflated layout and later
 * clears them. The constructor looks up each field by resource ID and expected type, and fails if
 * a required view is absent; unbind sets every field back to null.
 */
package cash.app.art.refererrals;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cash.app.art.R;

public class ReferralsFragment_ViewBinding<T extends ReferralsFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ReferralsFragment_ViewBinding(T target, View source) {
    // Kept so that unbind can reach the fields; a null value afterwards marks the bindings as
    // cleared.
    this.target = target;

    target.mTotalRefereesView = Utils.findRequiredViewAsType(source, R.id.total_referees, "field 'mTotalRefereesView'", TextView.class);
    target.mEarnedView = Utils.findRequiredViewAsType(source, R.id.earned, "field 'mEarnedView'", TextView.class);
    target.mUserInviteCodeView = Utils.findRequiredViewAsType(source, R.id.invite_code, "field 'mUserInviteCodeView'", TextView.class);
    target.mHowItWorksView = Utils.findRequiredViewAsType(source, R.id.text_how_referrals_work, "field 'mHowItWorksView'", TextView.class);
    target.mEnterCodeBtn = Utils.findRequiredView(source, R.id.enter_code_btn, "field 'mEnterCodeBtn'");
    target.mSendingProgressView = Utils.findRequiredViewAsType(source, R.id.sending_progress_view, "field 'mSendingProgressView'", ProgressBar.class);
    target.mStatsContainer = Utils.findRequiredView(source, R.id.container_earned_from, "field 'mStatsContainer'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call to unbind throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields drops the fragment's references to the views of the old layout.
    target.mTotalRefereesView = null;
    target.mEarnedView = null;
    target.mUserInviteCodeView = null;
    target.mHowItWorksView = null;
    target.mEnterCodeBtn = null;
    target.mSendingProgressView = null;
    target.mStatsContainer = null;

    this.target = null;
  }
}
