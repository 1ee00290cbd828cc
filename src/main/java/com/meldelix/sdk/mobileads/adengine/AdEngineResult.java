package com.meldelix.sdk.mobileads.adengine;

import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The answer of the ads backend to an ad engine call. A 200 answer's body is
 * {"data": {...}, "errors": [{"code", "description", "shouldRetry", "shouldRetryEnabled"}],
 * "clientStorage": {name: value}}, each part optional. The call succeeded when it has data and no
 * errors; two error codes tell of the session: an unknown token and an expired session.
 */
public class AdEngineResult {

	public static final int ERROR_CORE_AUTH_EXCEPTION = 1001;
	public static final int ERROR_AUTH_SESSION_EXPIRED = 1002;

	private final SimpleHttpResponse mResponse;
	protected final JSONObject mData;
	protected final JSONArray mErrors;
	private final JSONObject mClientStorage;

	public AdEngineResult(SimpleHttpResponse response) {
		mResponse = response;
		JSONObject json = response.getStatusCode() == 200 ? response.getJSON() : null;
		mData = json != null ? json.optJSONObject("data") : null;
		mErrors = json != null ? json.optJSONArray("errors") : null;
		mClientStorage = json != null ? json.optJSONObject("clientStorage") : null;
	}

	public SimpleHttpResponse getHttpResponse() {
		return mResponse;
	}

	public boolean hasData() {
		return mData != null;
	}

	public boolean isSuccess() {
		return mResponse.getStatusCode() == 200 && hasData() && firstError() == null;
	}

	public boolean hasCoreAuthExceptionError() {
		return hasError(ERROR_CORE_AUTH_EXCEPTION);
	}

	public boolean hasAuthSessionExpiredError() {
		return hasError(ERROR_AUTH_SESSION_EXPIRED);
	}

	/** Why the call failed: the transport error, the HTTP status, the first error, or no data. */
	public String getErrorMessage() {
		JSONObject error = firstError();
		if (mResponse.getErrorMessage() != null) {
			return mResponse.getErrorMessage();
		} else if (mResponse.getStatusCode() != 200) {
			return "HTTP status " + mResponse.getStatusCode();
		} else if (error != null) {
			return error.optString("description", "Error " + error.optInt("code"));
		} else if (!hasData()) {
			return "No data";
		}
		return null;
	}

	/** The values the backend asks the client to keep, or null. */
	JSONObject getClientStorageValues() {
		return mClientStorage;
	}

	protected JSONObject firstError() {
		return mErrors != null ? mErrors.optJSONObject(0) : null;
	}

	private boolean hasError(int code) {
		for (int i = 0; mErrors != null && i < mErrors.length(); i++) {
			JSONObject error = mErrors.optJSONObject(i);
			if (error != null && error.optInt("code") == code) {
				return true;
			}
		}
		return false;
	}
}
