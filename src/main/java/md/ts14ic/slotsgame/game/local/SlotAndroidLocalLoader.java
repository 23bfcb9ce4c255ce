/*
 * Turns a slot id into the Android drawable named "ic_slot_" plus that id in the app's package and
 * wraps it in a SlotDrawable.
 */
package md.ts14ic.slotsgame.game.local;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import java.lang.ref.WeakReference;

import md.ts14ic.slotsgame.game.graphic.SlotGraphic;
import md.ts14ic.slotsgame.game.graphic.SlotGraphicLoader;
import md.ts14ic.slotsgame.main.SlotDrawable;

public class SlotAndroidLocalLoader implements SlotGraphicLoader {

    /**
     * Weak reference, so the loader does not keep the Context alive; once it is collected getSlot
     * returns null.
     */
    private WeakReference<Context> mContext;

    public SlotAndroidLocalLoader(Context context) {
        mContext = new WeakReference<>(context);
    }

    @Override
    public SlotGraphic getSlot(String slotId) {
        Context context = mContext.get();
        SlotDrawable slotDrawable = null;
        if (context != null) {

            int resId = context.getResources().getIdentifier("ic_slot_" + slotId, "drawable", context.getPackageName());

            Drawable drawable = ContextCompat.getDrawable(context, resId);
            slotDrawable = new SlotDrawable(drawable);
        }

        return slotDrawable;
    }
}
