/*
 * Sets WhatIsYourProblemDialog's message view from the given layout by id through Butter Knife and
 * nulls it on unbind; a second unbind throws IllegalStateException.
 */
package cash.app.art.offers.rating;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cash.app.art.R;

public class WhatIsYourProblemDialog_ViewBinding<T extends WhatIsYourProblemDialog> implements Unbinder {
  protected T target;

  @UiThread
  public WhatIsYourProblemDialog_ViewBinding(T target, View source) {
    this.target = target;

    // message_field must be a TextView; otherwise binding fails and names messageView.
    target.messageView = Utils.findRequiredViewAsType(source, R.id.message_field, "field 'messageView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.messageView = null;

    this.target = null;
  }
}
