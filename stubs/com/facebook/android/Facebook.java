// Stand-in for the old Facebook Android SDK's session object (app id, access token and expiry,
// login dialog, Graph API requests, logout). It talks HTTP to the Facebook URLs; the login dialog,
// a WebView in the SDK, is fetched without following its redirect.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

public final class Facebook {
	private static final String DIALOG_URL = "https://m.facebook.com/dialog/";
	private static final String GRAPH_URL = "https://graph.facebook.com/";
	private static final String REST_URL = "https://api.facebook.com/restserver.php";
	private static final String BOUNDARY = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";

	private final String appId;
	private String accessToken = null;
	private long accessExpires = 0;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	/** Expiry in ms; 0 means none. */
	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	/**
	 * Fetches the login dialog off the main thread, reads the token from its redirect
	 * (fbconnect://success#access_token=T&expires_in=S) and calls the listener on the main thread.
	 */
	public void authorize(Activity activity, String[] permissions, final DialogListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		String scope = "";
		for (int i = 0; i < permissions.length; i++) {
			scope += (i > 0 ? "," : "") + permissions[i];
		}
		final String url = DIALOG_URL + "oauth?display=touch&redirect_uri=fbconnect://success&type=user_agent&client_id="
				+ appId + "&scope=" + scope;
		new Thread() {
			@Override
			public void run() {
				Runnable result;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setInstanceFollowRedirects(false);
					conn.getResponseCode();
					String location = conn.getHeaderField("Location");
					conn.disconnect();
					final Bundle values = new Bundle();
					String[] parts = (location == null ? "" : location).split("[?#&]");
					for (int i = 1; i < parts.length; i++) {
						int eq = parts[i].indexOf('=');
						if (eq > 0) {
							values.putString(URLDecoder.decode(parts[i].substring(0, eq), "UTF-8"),
									URLDecoder.decode(parts[i].substring(eq + 1), "UTF-8"));
						}
					}
					final String error = values.getString("error");
					if ("access_denied".equals(error)) {
						result = new Runnable() {
							public void run() {
								listener.onCancel();
							}
						};
					} else if (error != null || values.getString("access_token") == null) {
						result = new Runnable() {
							public void run() {
								listener.onFacebookError(new FacebookError(error != null ? error : "no access_token in " + location));
							}
						};
					} else {
						long seconds = Long.parseLong(values.getString("expires_in", "0"));
						setAccessToken(values.getString("access_token"));
						setAccessExpires(seconds == 0 ? 0 : System.currentTimeMillis() + seconds * 1000);
						result = new Runnable() {
							public void run() {
								listener.onComplete(values);
							}
						};
					}
				} catch (final IOException e) {
					result = new Runnable() {
						public void run() {
							listener.onError(new DialogError(e.getMessage()));
						}
					};
				}
				handler.post(result);
			}
		}.start();
	}

	/** Only for a login through the Facebook app, which is not done here. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/** Only for a token from the Facebook app, which is not done here: nothing to extend. */
	public boolean extendAccessTokenIfNeeded(Context context, ServiceListener serviceListener) {
		return true;
	}

	public String request(String path, Bundle params) throws MalformedURLException, IOException {
		return request(path, params, "GET");
	}

	/** Graph API request; returns the body, also for an error status. */
	public String request(String path, Bundle params, String method) throws MalformedURLException, IOException {
		return open(GRAPH_URL + path, params, method);
	}

	/** Expires the token on the REST server, clears it here and returns the server's body. */
	public String logout(Context context) throws MalformedURLException, IOException {
		Bundle params = new Bundle();
		params.putString("method", "auth.expireSession");
		String body = open(REST_URL, params, "GET");
		setAccessToken(null);
		setAccessExpires(0);
		return body;
	}

	private String open(String url, Bundle params, String method) throws MalformedURLException, IOException {
		params.putString("format", "json");
		if (isSessionValid()) {
			params.putString("access_token", accessToken);
		}
		HttpURLConnection conn;
		if (method.equals("GET")) {
			String query = "";
			for (String key : params.keySet()) {
				query += (query.length() > 0 ? "&" : "") + URLEncoder.encode(key, "UTF-8") + "="
						+ URLEncoder.encode(params.getString(key), "UTF-8");
			}
			conn = (HttpURLConnection) new URL(url + "?" + query).openConnection();
		} else {
			params.putString("method", method);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			OutputStream out = conn.getOutputStream();
			for (String key : params.keySet()) {
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + key + "\"\r\n\r\n"
						+ params.getString(key) + "\r\n").getBytes("UTF-8"));
			}
			out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();
		}
		InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			in.close();
		}
		conn.disconnect();
		return body.toString("UTF-8");
	}

	/** Stand-in for the SDK's listener of the login dialog. */
	public interface DialogListener {

		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();

	}

	/** Stand-in for the SDK's listener of a token extension through the Facebook app, which is not done here. */
	public interface ServiceListener {
	}

}
