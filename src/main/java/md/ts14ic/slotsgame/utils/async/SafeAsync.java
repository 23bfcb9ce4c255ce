/*
 * AsyncTask base that holds its enclosing object only through a weak reference, so a running task
 * does not keep that object reachable. Each final main-thread callback looks the reference up and
 * calls its matching hook with the live object. Once the object has been collected, the hook is
 * skipped entirely. Subclasses override onStart, onProgress, onFinish or onCancel instead of the
 * AsyncTask callbacks.
 */
package md.ts14ic.slotsgame.utils.async;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public abstract class SafeAsync<Enclosing, Params, Progress, Result>
            extends AsyncTask<Params, Progress, Result> {
    private WeakReference<Enclosing> mEnclosing;

    protected SafeAsync(Enclosing enclosing) {
        mEnclosing = new WeakReference<>(enclosing);
    }

    /**
     * May return null once the enclosing object has been collected, so callers such as
     * doInBackground must check.
     */
    protected final Enclosing getEnclosing() {
        return mEnclosing.get();
    }

    @Override
    protected final void onPreExecute() {
        Enclosing enclosing = mEnclosing.get();
        if (enclosing != null) {
            onStart(enclosing);
        }
    }

    protected void onStart(Enclosing enclosing) {}

    @Override
    protected final void onPostExecute(Result result) {
        Enclosing enclosing = mEnclosing.get();
        if (enclosing != null) {
            onFinish(enclosing, result);
        }
    }

    protected void onFinish(Enclosing enclosing, Result result) {}

    @Override
    protected final void onProgressUpdate(Progress[] values) {
        Enclosing enclosing = mEnclosing.get();
        if (enclosing != null) {
            onProgress(enclosing, values);
        }
    }

    protected void onProgress(Enclosing enclosing, Progress[] values) {}

    @Override
    protected final void onCancelled(Result result) {
        Enclosing enclosing = mEnclosing.get();
        if (enclosing != null) {
            onCancel(enclosing, result);
        }
    }

    protected void onCancel(Enclosing enclosing, Result result) {}
}
