/*
 * Lazily builds one Picasso instance that downloads through OkHttp3 and keeps it in a static
 * field. getInstance runs the constructor only while the field is null, so the first caller's
 * Context is the one kept.
 */
package org.welnodex;

import android.annotation.SuppressLint;
import android.content.Context;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

class PicassoHolder {

    @SuppressLint("StaticFieldLeak")
    private static Picasso instance = null;

    private PicassoHolder(Context context) {
        Picasso.Builder builder = new Picasso.Builder(context);
        builder.downloader(new OkHttp3Downloader(context));
        instance = builder.build();
    }

    static Picasso getInstance(Context context) {
        if (instance == null) {
            new PicassoHolder(context);
        }
        return instance;
    }
}
