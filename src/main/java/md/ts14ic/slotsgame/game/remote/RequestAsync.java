/*
 * Runs the remote game's requests as an AsyncTask. The request is sent and its reply parsed on a
 * background thread, then success or failure is reported on the main thread to a weakly held
 * target. Subclasses supply request and processResponse and may override the empty hooks.
 * Callbacks are skipped once the target has been garbage-collected. The task's Boolean result is
 * true only when processResponse accepts the reply; a JSON error or a failed request yields false.
 */
package md.ts14ic.slotsgame.game.remote;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import md.ts14ic.slotsgame.utils.SlotsLog;

import org.json.JSONException;
import org.json.JSONObject;

abstract class RequestAsync<Progress, Enclosing>
        extends AsyncTask<Void, Progress, Boolean> {

    /**
     * Held weakly so that a pending task does not keep its target alive.
     */
    private WeakReference<Enclosing> mWeakEnclosing;
    private RemoteSlotsGame.Requester mRequester;

    RequestAsync(RemoteSlotsGame.Requester requester, Enclosing enclosing) {
        mRequester = requester;
        mWeakEnclosing = new WeakReference<>(enclosing);
    }

    protected final Enclosing getEnclosing() {
        return mWeakEnclosing.get();
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        try {
            String response = request(mRequester);
            // If the task was cancelled while the request ran, the reply is not parsed; AsyncTask
            // then calls onCancelled instead of onPostExecute.
            return !isCancelled() && processResponse(new JSONObject(response));
        } catch (JSONException e) {
            SlotsLog.log("Can't form JSON", e);
        } catch (RequestFailedException e) {
            // Sleeping before returning delays the failure callback, so the subclasses' retries
            // after a failed request wait about a second each.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ignore) {
                // Fail silently
            }
            SlotsLog.log(e);
        }
        return false;
    }

    @Override
    protected final void onPreExecute() {
        Enclosing enclosing = mWeakEnclosing.get();
        if (enclosing != null) {
            onStart(enclosing);
        }
    }

    protected void onStart(Enclosing enclosing) {
    }

    @Override
    protected final void onPostExecute(Boolean success) {
        Enclosing enclosing = mWeakEnclosing.get();
        if (enclosing != null) {
            if (success) {
                onSuccess(enclosing);
            } else {
                onFailure(enclosing);
            }
            // Runs after either outcome, and only while the target is still reachable.
            onFinish(enclosing);
        }
    }

    protected void onFinish(Enclosing enclosing) {
    }

    protected void onSuccess(Enclosing enclosing) {
    }

    protected void onFailure(Enclosing enclosing) {
    }

    @Override
    protected final void onProgressUpdate(Progress[] values) {
        Enclosing enclosing = mWeakEnclosing.get();
        if (enclosing != null) {
            onProgress(enclosing, values);
        }
    }

    @Override
    protected final void onCancelled(Boolean success) {
        Enclosing enclosing = mWeakEnclosing.get();
        if (enclosing != null) {
            onCancel(enclosing, success);
        }
    }

    protected void onCancel(Enclosing enclosing, Boolean success) {
    }

    protected void onProgress(Enclosing enclosing, Progress[] values) {
    }

    protected abstract Boolean processResponse(JSONObject response) throws JSONException;

    protected abstract String request(RemoteSlotsGame.Requester requester)
            throws RequestFailedException;
}
