/*
 * Sends one POST and waits for its reply on the calling thread. It first checks for a connected
 * active network, then writes the JSON body as UTF-8. It reads the body from the input stream for
 * statuses below 400, or from the error stream otherwise. Any IOException or RuntimeException is
 * turned into an error response instead of being thrown. Every call to execute opens its own
 * connection, and the finally block disconnects it.
 */
package com.meldelix.sdk.mobileads.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * One HTTP call to the ads backend: the JSON body is POSTed with HttpURLConnection on the calling
 * thread. Without a data network nothing is sent and the response carries the error.
 */
public class SimpleHttpRequest {

	private final Context mContext;
	private final String mUrl;
	private final JSONObject mBody;
	private final int mConnectionTimeoutMs;

	/**
	 * @param connectionTimeoutMs connect and read timeout; 0 or less keeps the system's
	 */
	public SimpleHttpRequest(Context context, String url, JSONObject body, int connectionTimeoutMs) {
		mContext = context;
		mUrl = url;
		mBody = body;
		mConnectionTimeoutMs = connectionTimeoutMs;
	}

	public SimpleHttpResponse execute() {
		// When offline, no connection is opened and the caller gets an error response.
		if (!isDataNetworkConnected(mContext)) {
			return new SimpleHttpResponse("No data network connection");
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(mUrl).openConnection();
			if (mConnectionTimeoutMs > 0) {
				connection.setConnectTimeout(mConnectionTimeoutMs);
				connection.setReadTimeout(mConnectionTimeoutMs);
			}
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(mBody.toString().getBytes(StandardCharsets.UTF_8));
			out.close();
			// Blocks until the server answers. The response code decides which stream holds the
			// body.
			int status = connection.getResponseCode();
			// The error stream can be null; the response then carries the status, such as 404,
			// with a null body.
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			return new SimpleHttpResponse(status, in != null ? read(in) : null);
		} catch (IOException | RuntimeException e) {
			// The response gets the exception's class name and message.
			return new SimpleHttpResponse(e.toString());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Copies 4096-byte chunks until read returns -1. The whole body is decoded once at the
		// end, so a UTF-8 character split across two chunks stays intact.
		for (int n; (n = in.read(buffer)) != -1; ) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	public static boolean isDataNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager or no active network both count as not connected.
		NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}
}
