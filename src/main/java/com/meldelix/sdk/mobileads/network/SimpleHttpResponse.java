package com.meldelix.sdk.mobileads.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer to a SimpleHttpRequest: its status code and body, or, when no answer came, the
 * error message with status code 0.
 */
public class SimpleHttpResponse {

	private final int mStatusCode;
	private final String mBody;
	private final String mErrorMessage;

	public SimpleHttpResponse(String errorMessage) {
		this(0, null, errorMessage);
	}

	public SimpleHttpResponse(int statusCode, String body) {
		this(statusCode, body, null);
	}

	private SimpleHttpResponse(int statusCode, String body, String errorMessage) {
		mStatusCode = statusCode;
		mBody = body;
		mErrorMessage = errorMessage;
	}

	/** 200 is a success; 0 means no answer came. */
	public int getStatusCode() {
		return mStatusCode;
	}

	public String getBody() {
		return mBody;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	/** The body as a JSON object, or null when there is none or it is no JSON object. */
	public JSONObject getJSON() {
		if (mBody == null) {
			return null;
		}
		try {
			return new JSONObject(mBody);
		} catch (JSONException e) {
			return null;
		}
	}
}
