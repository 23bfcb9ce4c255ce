/*
 * Connects the chat fragment's views to its fields and routes two of them to its click handlers.
 * The constructor finds each required view by id. The help popup and help button views serve as
 * both a typed field and a debounced click target, while the list, progress bar and refresh button
 * are bound as fields only. unbind nulls those fields, detaches the two listeners and may run only
 * once.
 */
package cash.app.art.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cash.app.art.R;

public class ChatFragment_ViewBinding<T extends ChatFragment> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove this view's listener.
   */
  private View chatHelpPopupView;

  private View helpBtnView;

  @UiThread
  public ChatFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mListView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mListView'", ListView.class);
    target.mProgressView = Utils.findRequiredViewAsType(source, R.id.progress_view, "field 'mProgressView'", ProgressBar.class);
    // One lookup serves both the field and the click handler. castView checks that the view really
    // is a TextView.
    view = Utils.findRequiredView(source, R.id.chat_help_popup, "field 'mChatHelpPopupTextView' and method 'onHelpPopupClick'");
    target.mChatHelpPopupTextView = Utils.castView(view, R.id.chat_help_popup, "field 'mChatHelpPopupTextView'", TextView.class);
    chatHelpPopupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHelpPopupClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.help_btn, "field 'mHelpBtn' and method 'onHelpButtonClick'");
    target.mHelpBtn = Utils.castView(view, R.id.help_btn, "field 'mHelpBtn'", ImageView.class);
    helpBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHelpButtonClick();
      }
    });
    // Bound only as a field; ChatFragment sets its click listener itself in onCreateView.
    target.mRefreshBtn = Utils.findRequiredViewAsType(source, R.id.refresh_btn, "field 'mRefreshBtn'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mListView = null;
    target.mProgressView = null;
    target.mChatHelpPopupTextView = null;
    target.mHelpBtn = null;
    target.mRefreshBtn = null;

    // Removing the listeners releases the anonymous classes that capture the fragment.
    chatHelpPopupView.setOnClickListener(null);
    chatHelpPopupView = null;
    helpBtnView.setOnClickListener(null);
    helpBtnView = null;

    this.target = null;
  }
}
