/*
 * Loads a slot image from a URL with Glide and wraps it in a SlotDrawable. getSlot blocks the
 * calling thread until the image is ready, so it must run off the main thread. The context is held
 * weakly; once it has been collected, getSlot returns null instead of loading.
 */
package md.ts14ic.slotsgame.game.remote;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;

import md.ts14ic.slotsgame.game.graphic.FailedToLoadSlotException;
import md.ts14ic.slotsgame.game.graphic.SlotGraphic;
import md.ts14ic.slotsgame.game.graphic.SlotGraphicLoader;
import md.ts14ic.slotsgame.main.SlotDrawable;

class SlotAndroidRemoteLoader implements SlotGraphicLoader {

    private WeakReference<Context> mContext;

    SlotAndroidRemoteLoader(Context context) {
        mContext = new WeakReference<>(context);
    }

    @Override
    public SlotGraphic getSlot(String link) throws FailedToLoadSlotException {
        SlotDrawable ret = null;
        Context context = mContext.get();

        if (context != null) {
            try {
                Drawable drawable = Glide
                        .with(context)
                        .asDrawable()
                        .load(link)
                        .submit()
                        .get();
                ret = new SlotDrawable(drawable);
            } catch (InterruptedException | ExecutionException e) {
                throw new FailedToLoadSlotException(e);
            }
        }

        return ret;
    }
}
