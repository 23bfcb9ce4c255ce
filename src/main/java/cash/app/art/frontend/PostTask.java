/*
 * Base class for POST requests whose results go back to an enclosing object held only through a
 * weak reference. doInBackground collects parameters from addParams, sends them through the Agent,
 * parses the reply as JSON and lets the subclass's processResponse decide success. Each UI-thread
 * callback first fetches the enclosing object and is skipped if it has been collected. Subclasses
 * therefore always receive a non-null enclosing object and never need to keep their own reference
 * to it.
 */
package cash.app.art.frontend;

import android.os.AsyncTask;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PostTask<Progress, Enclosing> extends AsyncTask<Void, Progress, Boolean> {
	private Agent mAgent;
	private String mUrl;
	/**
	 * A weak reference keeps a running request from holding a destroyed screen in memory.
	 */
	private WeakReference<Enclosing> mWeakEnclosing;
	private HashMap<String, String> mParams = new HashMap<>();

	public PostTask(String action, Agent agent, Enclosing enclosing) {
		mUrl = "https://server.example/app/" + action;
		mAgent = agent;
		mWeakEnclosing = new WeakReference<>(enclosing);
	}

	protected Enclosing getEnclosing() {
		return mWeakEnclosing.get();
	}

	@Override
	protected final Boolean doInBackground(Void... voids) {
		addParams(mParams);
		String response = mAgent.postRequest(mUrl, mParams);

		try {
			// A reply that is not valid JSON, or a JSONException thrown by processResponse,
			// becomes false and leads to onFailure.
			return isCancelled() ? false : processResponse(new JSONObject(response));
		} catch (JSONException e) {
			Log.i("app-post", "PostTask failed", e);
			return false;
		}
	}


	@Override
	protected final void onPreExecute() {
		Enclosing enclosing = mWeakEnclosing.get();
		if (enclosing != null) onStart(enclosing);
	}

	protected void onStart(Enclosing enclosing) {}

	@Override
	protected final void onPostExecute(Boolean success) {
		Enclosing enclosing = mWeakEnclosing.get();
		if (enclosing != null) {
			if (success) {
				onSuccess(enclosing);
			} else {
				onFailure(enclosing);
			}
			
			// onFinish runs after either outcome, provided the enclosing object is still alive.
			onFinish(enclosing);
		}
	}

	protected void onFinish(Enclosing enclosing) {}
	
	protected void onSuccess(Enclosing enclosing) {}
	
	protected void onFailure(Enclosing enclosing) {}

	@Override
	protected final void onProgressUpdate(Progress... values) {
		Enclosing enclosing = mWeakEnclosing.get();
		if (enclosing != null) onProgress(enclosing, values);
	}

	@Override
	protected final void onCancelled(Boolean success) {
		Enclosing enclosing = mWeakEnclosing.get();
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so onFinish is not
		// called on this path.
		if (enclosing != null) onCancel(enclosing, success);
	}

	protected void onCancel(Enclosing enclosing, Boolean success) {}

	protected void onProgress(Enclosing enclosing, Progress... values) {}

	protected void addParams(HashMap<String, String> params) {}

	protected abstract Boolean processResponse(JSONObject responseObject) throws JSONException ;
}
