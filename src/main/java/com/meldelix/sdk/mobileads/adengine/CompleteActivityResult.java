package com.meldelix.sdk.mobileads.adengine;

import com.meldelix.sdk.mobileads.model.IncentivizedReward;
import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The answer to a complete-activity: data {"reward": {"currency", "amount"}} when the credit is
 * granted, else data {"errors": [{"code", "description", "shouldRetry", "shouldRetryEnabled"}]}
 * telling why not.
 */
public class CompleteActivityResult extends AdEngineResult {

	public CompleteActivityResult(SimpleHttpResponse response) {
		super(response);
	}

	/** The granted reward, or null. */
	public IncentivizedReward getReward() {
		JSONObject reward = mData != null ? mData.optJSONObject("reward") : null;
		return reward != null ? new IncentivizedReward(reward) : null;
	}

	/** Why the credit was not granted. */
	public JSONArray getErrors() {
		return mData != null ? mData.optJSONArray("errors") : null;
	}

	/** For a failed call: the first error's code, else the HTTP status (0: no answer). */
	public String getErrorType() {
		JSONObject error = firstError();
		return String.valueOf(error != null ? error.optInt("code") : getHttpResponse().getStatusCode());
	}
}
