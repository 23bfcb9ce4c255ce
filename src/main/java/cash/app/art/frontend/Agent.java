/*
 * Sends the app's HTTP calls and reads local session state. postRequest adds the stored login
 * token and the app's version code to the caller's form, encodes it, posts it and reads the whole
 * reply as UTF-8 text, while getCall does a plain request to a URL. Failures come back as strings
 * rather than exceptions: a JSON body with success false for a post and an empty string for
 * getCall. convert and unconvert only hand values on to RequestMaker.
 */
package cash.app.art.frontend;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import cash.app.art.common.SharedPrefs;

/**
 * The app's network and session: posts to the backend with the login token and the app's version,
 * and converts values through {@link RequestMaker}.
 */
public class Agent {
	/**
	 * Returned by postRequest on any IOException; it is JSON with success false and comment
	 * network_error, so callers can parse it the same way as a reply.
	 */
	private static final String NETWORK_ERROR = "{\"success\":false,\"comment\":\"network_error\"}";

	private Context mContext;
	private RequestMaker mRequestMaker;

	public Agent(Context context) {
		mContext = context;
		mRequestMaker = new RequestMaker(context);
	}

	public String postRequest(String url, HashMap<String, String> params) {
		// Copied so the caller's map stays unchanged; token and version are put after the copy, so
		// they replace any entries with those keys in params.
		HashMap<String, String> form = new HashMap<>(params);
		form.put("token", getToken());
		form.put("version", String.valueOf(getVersion()));

		try {
			StringBuilder body = new StringBuilder();
			// HashMap order is unspecified, so fields may be sent in any order. Each key and value
			// is URL-encoded as UTF-8 and a null value is sent empty; for example {a=1, b=null}
			// gives a=1&b= joined with the token and version pairs.
			for (Map.Entry<String, String> param : form.entrySet()) {
				if (body.length() > 0) body.append('&');
				String value = param.getValue() == null ? "" : param.getValue();
				body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}

			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// setDoOutput makes HttpURLConnection send the body with POST.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.toString().getBytes("UTF-8"));
			}
			// An HTTP error status makes getInputStream throw an IOException, which also ends in
			// NETWORK_ERROR.
			return read(connection);
		} catch (IOException e) {
			return NETWORK_ERROR;
		}
	}

	public static String getCall(String url) {
		try {
			return read((HttpURLConnection) new URL(url).openConnection());
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * Reads the stream to its end in 8192-byte chunks and decodes the bytes as UTF-8; the finally
	 * block disconnects whether or not reading fails.
	 */
	private static String read(HttpURLConnection connection) throws IOException {
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; )
				out.write(buffer, 0, n);
			return out.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	public boolean isInternetConnected() {
		ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		// A null result means there is no active network, which counts as not connected.
		return network != null && network.isConnected();
	}

	public String convert(String value) {
		return mRequestMaker.convertForRequest(value);
	}

	public String unconvert(String value) {
		return mRequestMaker.unconvert(value);
	}

	/**
	 * The stored login token, empty when there is none.
	 */
	public String getToken() {
		String token = SharedPrefs.getLoginToken(mContext);
		return token == null ? "" : token;
	}

	/**
	 * The user's id with the offer SDKs: the username the backend knows the user by.
	 */
	public static String getUid(Context context) {
		return SharedPrefs.getUsername(context);
	}

	private int getVersion() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// 0 is sent as the version when the package lookup fails, so the version field is
			// always present.
			return 0;
		}
	}
}
