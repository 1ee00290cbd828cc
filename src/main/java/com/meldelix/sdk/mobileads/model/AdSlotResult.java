package com.meldelix.sdk.mobileads.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The select-ads result of one slot: its line items in waterfall order, the one in use (ad) and the
 * load settings the server gave.
 */
public class AdSlotResult {

	static final String KEY_AD_SLOT_NAME = "adSlotName";
	static final String KEY_REQUEST_ID = "requestId";
	static final String KEY_ADS = "ads";
	static final String KEY_ERROR_MESSAGE = "errorMessage";
	static final String KEY_UNFULFILLED = "unfulfilled";
	static final String KEY_SHOULD_RETRY_LOAD = "shouldRetryLoad";
	static final String KEY_LOAD_TIMEOUT_SECONDS = "loadTimeoutSeconds";
	static final String KEY_LOAD_RETRY_DURATION_SECONDS = "loadRetryDurationSeconds";
	static final String KEY_LOAD_RETRY_BACKOFF_EXPONENT = "loadRetryBackoffExponent";

	public LineItem ad;
	public List<LineItem> ads = new ArrayList<>();
	public LineItem lastAd;
	public String requestId;
	public String adSlotName;
	public String errorMessage;
	/** Line items that weren't returned are in this field (see AdEvent.UnfulfilledBitmask). */
	public String serverUnfulfilledBitmask;
	public boolean shouldRetryLoad;
	public long loadTimeoutSeconds;
	public long loadRetryDurationSeconds;
	public float loadRetryBackoffExponent;

	public AdSlotResult() {
	}

	/**
	 * Reads a slot result; ad is the first line item and lastAd the last one.
	 */
	public AdSlotResult(JSONObject json) {
		adSlotName = json.optString(KEY_AD_SLOT_NAME, null);
		requestId = json.optString(KEY_REQUEST_ID, null);
		errorMessage = json.optString(KEY_ERROR_MESSAGE, null);
		serverUnfulfilledBitmask = json.optString(KEY_UNFULFILLED, null);
		shouldRetryLoad = json.optBoolean(KEY_SHOULD_RETRY_LOAD);
		loadTimeoutSeconds = json.optLong(KEY_LOAD_TIMEOUT_SECONDS);
		loadRetryDurationSeconds = json.optLong(KEY_LOAD_RETRY_DURATION_SECONDS);
		loadRetryBackoffExponent = (float) json.optDouble(KEY_LOAD_RETRY_BACKOFF_EXPONENT, 0);
		JSONArray items = json.optJSONArray(KEY_ADS);
		if (items != null) {
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.optJSONObject(i);
				if (item != null) {
					ads.add(new LineItem(item, adSlotName, requestId));
				}
			}
		}
		if (!ads.isEmpty()) {
			ad = ads.get(0);
			lastAd = ads.get(ads.size() - 1);
		}
	}
}
