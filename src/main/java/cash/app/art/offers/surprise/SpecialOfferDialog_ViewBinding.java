/*
 * Connects the annotated fields and click handlers of SpecialOfferDialog to real views found under
 * a source view. The constructor looks up each required view, assigns it to the target's field,
 * and attaches debounced listeners that forward install and cancel clicks to the target's
 * handlers. unbind() reverses this: it nulls the fields, detaches the listeners and forgets the
 * target, so a second call throws.
 */
package cash.app.art.offers.surprise;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cash.app.art.R;

public class SpecialOfferDialog_ViewBinding<T extends SpecialOfferDialog> implements Unbinder {
  protected T target;

  /**
   * The two buttons are also held here so that unbind() can remove their listeners after the
   * target's fields have been nulled.
   */
  private View installButtonView;

  private View cancelButtonView;

  @UiThread
  public SpecialOfferDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The lookup throws if the id is missing or the view has the wrong type, and the error names
    // the field in the description string.
    target.mAppTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'mAppTitle'", TextView.class);
    target.mAppIcon = Utils.findRequiredViewAsType(source, R.id.image_app_icon, "field 'mAppIcon'", ImageView.class);
    target.mAppReward = Utils.findRequiredViewAsType(source, R.id.text_reward, "field 'mAppReward'", TextView.class);
    target.mAppInstructions = Utils.findRequiredViewAsType(source, R.id.text_instructions, "field 'mAppInstructions'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_install, "field 'mInstallButton' and method 'onInstallButtonClick'");
    target.mInstallButton = view;
    installButtonView = view;
    // A debouncing listener ignores extra clicks that arrive while an earlier one is still being
    // handled, so a double tap does not call onInstallButtonClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInstallButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'mCancelButton' and method 'onCancelButtonClick'");
    target.mCancelButton = view;
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelButtonClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind() has already run, so calling it twice fails loudly instead of
    // dereferencing cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mAppTitle = null;
    target.mAppIcon = null;
    target.mAppReward = null;
    target.mAppInstructions = null;
    target.mInstallButton = null;
    target.mCancelButton = null;

    // The listeners are removed so the views no longer hold anonymous classes that reference the
    // target.
    installButtonView.setOnClickListener(null);
    installButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;

    this.target = null;
  }
}
