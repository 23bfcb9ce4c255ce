package stubs.host;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host side, not the app: the device's wallpaper service. Robolectric 4.18.1's own shadow of
 * WallpaperManager names a class that SDK 35 lacks (android.app.wallpaper.WallpaperDescription), so
 * a test that reaches WallpaperManager uses this one instead (@Config(shadows = HostWallpaper.class)).
 * Like a device, it always has a wallpaper: one plain colour, twice the screen's width.
 */
@Implements(WallpaperManager.class)
public class HostWallpaper {

    @Implementation
    protected void __constructor__(Context context, Handler handler) {
    }

    @Implementation
    protected Drawable getDrawable() {
        DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        // This is always a new dark-grey bitmap twice the screen width, unlike a device, where
        // getDrawable gives the wallpaper that is set.
        Bitmap wallpaper = Bitmap.createBitmap(metrics.widthPixels * 2, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        wallpaper.eraseColor(Color.DKGRAY);
        return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), wallpaper);
    }
}
