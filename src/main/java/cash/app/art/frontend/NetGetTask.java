/*
 * Runs a blocking GET against the fixed server base URL on a background thread and hands the raw
 * body to the subclass's process method. The URL is built once, from the action name, in the
 * constructor.
 */
package cash.app.art.frontend;

import android.os.AsyncTask;

/**
 * Generic <b>GET</b> task for loading data from server
 * in background thread.
 * @param <R> Type of response object (incoming data)
 */
public abstract class NetGetTask<R> extends AsyncTask<Void, Void, R> {
	private String mUrl;

	/**
	 * Constructor.
	 * @param action Name of action
	 */
	public NetGetTask(String action) {
		mUrl = "https://server.example/app/" + action;
	}

	/**
	 * Retrieves server response, processes (parses) it and returns
	 * data retrieved from server.
	 * @return data retrieved from server (null if the task was cancelled)
	 */
	@Override
	protected final R doInBackground(Void... voids) {

		// Unlike PostTask, which calls an Agent instance, this uses Agent's static getCall.
		String response = Agent.getCall(mUrl);
		// A task cancelled while waiting skips process and yields null.
		return (isCancelled() ? null : process(response));
	}



	/**
	 * Method implementing data retrieval.
	 * @param rawResponse Raw response retrieved from server
	 * @return Data retrieved from server.
	 */
	protected abstract R process(String rawResponse);
}
