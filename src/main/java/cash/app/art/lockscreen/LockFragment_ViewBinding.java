/*
 * Connects LockFragment's annotated view fields to views found by id in an inflated layout, and
 * clears them again. The constructor fills all five fields, and findRequiredViewAsType fails when
 * an id is absent or the view has another type. unbind nulls the same fields and the stored
 * target, so calling it twice throws IllegalStateException.
 */
package cash.app.art.lockscreen;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cash.app.art.R;

/**
 * Provide view binding for {@link LockFragment}
 */
public class LockFragment_ViewBinding<T extends LockFragment> implements Unbinder {
    protected T target;

    @UiThread
    public LockFragment_ViewBinding(T target, View source) {
        this.target = target;

        // The quoted field name is used in the error message when the view is missing or mistyped.
        target.mClockView = Utils.findRequiredViewAsType(source, R.id.clock_view, "field 'mClockView'", TextView.class);
        target.mDateView = Utils.findRequiredViewAsType(source, R.id.textview_date, "field 'mDateView'", TextView.class);
        target.mBatteryPctView = Utils.findRequiredViewAsType(source, R.id.textview_battery, "field 'mBatteryPctView'", TextView.class);
        target.mWaterView = Utils.findRequiredViewAsType(source, R.id.water_view, "field 'mWaterView'", WaterView.class);
        target.mAdContainer = Utils.findRequiredViewAsType(source, R.id.admob_container, "field 'mAdContainer'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mClockView = null;
        target.mDateView = null;
        target.mBatteryPctView = null;
        target.mWaterView = null;
        target.mAdContainer = null;

        this.target = null;
    }
}
