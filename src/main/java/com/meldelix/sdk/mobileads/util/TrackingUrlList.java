/*
 * Copies the given URLs when built; requestUrls queues one task per URL on the shared pool and
 * returns at once, and each task opens a connection, reads only the status code, logs the outcome
 * and disconnects.
 */
package com.meldelix.sdk.mobileads.util;

import com.meldelix.sdk.mobileads.execution.ServiceThreadPoolExecutor;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A line item's tracking URLs, pinged with a GET each on the SDK's thread pool.
 */
public class TrackingUrlList {

	private static final int TIMEOUT_MS = 10000;

	private final List<String> mUrls;
	private final String mLogTag;

	public TrackingUrlList(List<String> urls, String logTag) {
		// Copying means later changes to the caller's list do not change which URLs are pinged; a
		// null list gives an empty one.
		mUrls = urls != null ? new ArrayList<>(urls) : new ArrayList<String>();
		mLogTag = logTag;
	}

	public void requestUrls() {
		for (final String url : mUrls) {
			ServiceThreadPoolExecutor.getSharedThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					request(url);
				}
			});
		}
	}

	private void request(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			// Reading the response code is what sends the request; the body is never read.
			int status = connection.getResponseCode();
			if (AdLog.isEnabled()) {
				AdLog.d(mLogTag, "Tracking url " + url + " answered " + status);
			}
		} catch (IOException | RuntimeException e) {
			AdLog.w(mLogTag, "Tracking url " + url + " failed: " + e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
