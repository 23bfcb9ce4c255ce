/*
 * Connects MainMenuFragment to its inflated layout. The constructor looks up each required view by
 * id, casts it, stores it in the fragment's package-private fields, and wires the two switches and
 * two clickable views to the fragment's handler methods. unbind reverses all of this and may run
 * only once. The views that carry listeners are also kept in this object's own fields, so unbind
 * can detach those listeners after clearing the fragment's fields.
 */
package cash.app.art.menu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cash.app.art.R;

public class MainMenuFragment_ViewBinding<T extends MainMenuFragment> implements Unbinder {
  protected T target;

  private View lockscreenSwitchView;

  private View boosterSwitchView;

  private View privacyPolicyView;

  private View settingsBtnView;

  @UiThread
  public MainMenuFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws, with an error naming this field and method, if the id is missing
    // from the layout, so a layout without these views cannot be bound.
    view = Utils.findRequiredView(source, R.id.switch_lockscreen, "field 'mLockscreenSwitch' and method 'onLockscreenSwitch'");
    target.mLockscreenSwitch = Utils.castView(view, R.id.switch_lockscreen, "field 'mLockscreenSwitch'", SwitchCompat.class);
    lockscreenSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onLockscreenSwitch(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_booster, "field 'mBoosterSwitch' and method 'onBoosterSwitch'");
    target.mBoosterSwitch = Utils.castView(view, R.id.switch_booster, "field 'mBoosterSwitch'", SwitchCompat.class);
    boosterSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onBoosterSwitch(p1);
      }
    });
    // These four views are only stored; they get no listener.
    target.mSettingsPane = Utils.findRequiredViewAsType(source, R.id.group_settings, "field 'mSettingsPane'", LinearLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mChangePasswordButton = Utils.findRequiredView(source, R.id.button_change_password, "field 'mChangePasswordButton'");
    target.mSettingsProgressView = Utils.findRequiredViewAsType(source, R.id.progress_settings, "field 'mSettingsProgressView'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.text_privacy_policy, "method 'onPrivacyPolicyClicked'");
    privacyPolicyView = view;
    // Clicks go through debouncing listeners, which drop rapid repeat clicks, while switch changes
    // are forwarded directly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrivacyPolicyClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_settings, "method 'onSettingsBtnClicked'");
    settingsBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passes the clicked view so the handler can animate it.
        target.onSettingsBtnClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws, so each binding can be released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Order: the fragment's fields are cleared, then each listened view has its listener removed
    // and its reference dropped, and finally the target itself is released.
    target.mLockscreenSwitch = null;
    target.mBoosterSwitch = null;
    target.mSettingsPane = null;
    target.mRecyclerView = null;
    target.mChangePasswordButton = null;
    target.mSettingsProgressView = null;

    ((CompoundButton) lockscreenSwitchView).setOnCheckedChangeListener(null);
    lockscreenSwitchView = null;
    ((CompoundButton) boosterSwitchView).setOnCheckedChangeListener(null);
    boosterSwitchView = null;
    privacyPolicyView.setOnClickListener(null);
    privacyPolicyView = null;
    settingsBtnView.setOnClickListener(null);
    settingsBtnView = null;

    this.target = null;
  }
}
