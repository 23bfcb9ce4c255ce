/*
 * Produces a Bitmap for display, using the given Context.
 */
package cash.app.art.smartimageview;

import android.content.Context;
import android.graphics.Bitmap;

public interface SmartImage {
	public Bitmap getBitmap(Context context);
}
