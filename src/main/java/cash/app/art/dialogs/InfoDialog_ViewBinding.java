/*
 * Fills the info dialog's text and OK button fields from its layout and clears them again on
 * unbind. Each lookup throws if the ID is missing or the view has the wrong type.
 */
package cash.app.art.dialogs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cash.app.art.R;

public class InfoDialog_ViewBinding<T extends InfoDialog> implements Unbinder {
  protected T target;

  @UiThread
  public InfoDialog_ViewBinding(T target, View source) {
    this.target = target;

    target.mInfoText = Utils.findRequiredViewAsType(source, R.id.text_info, "field 'mInfoText'", TextView.class);
    target.mOkButton = Utils.findRequiredView(source, R.id.btn_ok, "field 'mOkButton'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mInfoText = null;
    target.mOkButton = null;

    this.target = null;
  }
}
