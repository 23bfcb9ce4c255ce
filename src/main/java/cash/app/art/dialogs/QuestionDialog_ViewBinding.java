/*
 * Connects the question dialog's Yes and No buttons and its question text to views in its layout,
 * and detaches them on unbind. Each lookup fails at once if the ID is absent or the view is not a
 * Button or TextView.
 */
package cash.app.art.dialogs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cash.app.art.R;

public class QuestionDialog_ViewBinding<T extends QuestionDialog> implements Unbinder {
  protected T target;

  @UiThread
  public QuestionDialog_ViewBinding(T target, View source) {
    this.target = target;

    target.mYesButton = Utils.findRequiredViewAsType(source, R.id.btn_yes, "field 'mYesButton'", Button.class);
    target.mNoButton = Utils.findRequiredViewAsType(source, R.id.btn_no, "field 'mNoButton'", Button.class);
    target.mQuestionText = Utils.findRequiredViewAsType(source, R.id.text_question, "field 'mQuestionText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The first unbind clears target, so any later call throws instead of nulling the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mYesButton = null;
    target.mNoButton = null;
    target.mQuestionText = null;

    this.target = null;
  }
}
