package com.meldelix.sdk.mobileads.adengine;

import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;

import org.json.JSONObject;

/**
 * The answer to a report: data {"stored": count}.
 */
public class ReportResult extends AdEngineResult {

	public ReportResult(SimpleHttpResponse response) {
		super(response);
	}

	/**
	 * Whether the events are worth sending again: yes when no answer came or the server failed
	 * (5xx), else as the first error's shouldRetry says.
	 */
	public boolean shouldRetry() {
		int status = getHttpResponse().getStatusCode();
		if (status == 0 || status >= 500) {
			return true;
		}
		JSONObject error = firstError();
		return error != null && error.optBoolean("shouldRetry", false);
	}
}
