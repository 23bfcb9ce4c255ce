/*
 * Connects EntryDialog's two buttons, description text and entry field to views in a source
 * layout, and clears them again. The constructor looks each one up by id and type through Butter
 * Knife, and unbind nulls them, so it can run only once per binding.
 */
package cash.app.art.dialogs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cash.app.art.R;

public class EntryDialog_ViewBinding<T extends EntryDialog> implements Unbinder {
  protected T target;

  @UiThread
  public EntryDialog_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with the quoted field name in its message when the id is
    // missing or the view has another type, so a layout change shows up here at bind time.
    target.mSubmitButton = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'mSubmitButton'", Button.class);
    target.mCancelButton = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'mCancelButton'", Button.class);
    target.mDescriptionText = Utils.findRequiredViewAsType(source, R.id.text_description, "field 'mDescriptionText'", TextView.class);
    target.mEntryEdit = Utils.findRequiredViewAsType(source, R.id.edit_entry, "field 'mEntryEdit'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSubmitButton = null;
    target.mCancelButton = null;
    target.mDescriptionText = null;
    target.mEntryEdit = null;

    this.target = null;
  }
}
