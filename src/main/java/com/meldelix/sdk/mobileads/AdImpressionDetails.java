package com.meldelix.sdk.mobileads;

import android.util.Log;

import com.meldelix.sdk.mobileads.model.LineItem;

import java.util.Date;

import org.json.JSONObject;

/**
 * Holds impression information for ads shown.
 */
public class AdImpressionDetails {
	public static final String LOG_TAG = "AdImpressionDetails";

	private static final String KEY_IMPRESSION_ID = "impressionId";
	private static final String KEY_SLOT_NAME = "slotName";
	private static final String KEY_SLOT_TYPE = "slotType";
	private static final String KEY_CREATIVE_TYPE = "creativeType";
	private static final String KEY_CREATIVE_ID = "creativeId";
	private static final String KEY_LINE_ITEM_ID = "lineItemId";
	private static final String KEY_PROVIDER_ID = "providerId";
	private static final String KEY_NETWORK = "network";
	private static final String KEY_ATTEMPT_DATE = "attemptDate";
	private static final String KEY_AD_GROUPD_ID = "adGroupId";

	private String mImpressionId;
	private String mSlotName;
	private LineItem.AdSlotType mSlotType;
	private String mCreativeType;
	private long mCreativeId;
	private long mLineItemId;
	private String mProviderId;
	private String mNetwork;
	private Date mAttemptDate;
	private String mAdGroupId;

	/**
	 * Constructs an impression detail instance from the specified line item.
	 * @param lineItem
	 * @param network optional network
	 * @param adGroupId optional ad group id
	 */
	public AdImpressionDetails(final LineItem lineItem, String network, String adGroupId) {
		// With a null line item every field keeps its default: the strings, mSlotType and
		// mAttemptDate stay null and the ids stay 0. toJSONObject then stops at
		// mSlotType.toString(), so its result holds no keys.
		if (lineItem == null) {
			return;
		}

		mImpressionId = lineItem.getImpressionId();
		mSlotName = lineItem.getAdSlotName();
		mSlotType = lineItem.getAdSlotType();
		LineItem.AdCreativeType creativeType = lineItem.getAdCreativeType();
		
		// mCreativeType stays null when the line item has no creative type, and the key is then
		// left out of the JSON.
		if (creativeType != null) {
			mCreativeType = creativeType.toString();
		}
		mLineItemId = lineItem.getLineItemId();
		mCreativeId = lineItem.getCreativeId();
		mProviderId = lineItem.getProviderId();
		mNetwork = network;
		// The attempt date is the moment of construction, not of display.
		mAttemptDate = new Date();
		mAdGroupId = adGroupId;
	}

	/**
	 * Constructs an impression detail instance from the specified JSON string.
	 * @param jsonStr JSON formatted as described by {@link #toJSONObject} and produced by {@link #toString}.
	 */
	public AdImpressionDetails(String jsonStr){
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			// Passing null as the fallback keeps absent keys null, matching what the other
			// constructor leaves unset.
			mImpressionId = jsonObj.optString(KEY_IMPRESSION_ID, null);
			mSlotName = jsonObj.optString(KEY_SLOT_NAME, null);
			// A missing slotType falls back to Interstitial. An unknown name makes valueOf throw,
			// and the catch then leaves every field after this one at its default.
			mSlotType = LineItem.AdSlotType.valueOf(jsonObj.optString(KEY_SLOT_TYPE, LineItem.AdSlotType.Interstitial.toString()));
			mCreativeType = jsonObj.optString(KEY_CREATIVE_TYPE, null);
			// optLong yields 0 for a missing key, the same as an unset id.
			mLineItemId = jsonObj.optLong(KEY_LINE_ITEM_ID);
			mCreativeId = jsonObj.optLong(KEY_CREATIVE_ID);
			mProviderId = jsonObj.optString(KEY_PROVIDER_ID, null);
			mNetwork = jsonObj.optString(KEY_NETWORK, null);
			// A missing attemptDate becomes new Date(0), the epoch, not null.
			mAttemptDate = new Date(jsonObj.optLong(KEY_ATTEMPT_DATE));
			mAdGroupId = jsonObj.optString(KEY_AD_GROUPD_ID, null);
		} catch (Exception e) {
			Log.e(LOG_TAG, "Could not construct AdImpressionDetails from JSON string: " + e.getLocalizedMessage());
		}
	}

	/**
	 * Returns the string representation of this instance as JSON.
	 */
	@Override
	public String toString() {
		// Output of this method is what the String constructor reads back.
		return String.valueOf(toJSONObject());
	}

	/**
	 * Returns this instance accessible as JSON.
	 * @return {"impressionId":-,"slotName":-,"slotType":-,"creativeType":-,"creativeId":-,
	 * "lineItemId":-,"providerId":-,"network":-,"attemptDate":-,"adGroupId":-}
	 * Note that "impressionId", "slotName", "slotType", "creativeType", "providerId", "network",
	 * and "adGroupId" are strings, and the other items are integers.
	 */
	public JSONObject toJSONObject() {
		JSONObject jsonObj = new JSONObject();
		try {
			// org.json drops a key whose value is null, so null string fields are absent from the
			// output and read back as null.
			jsonObj.put(KEY_IMPRESSION_ID, mImpressionId);
			jsonObj.put(KEY_SLOT_NAME, mSlotName);
			jsonObj.put(KEY_SLOT_TYPE, mSlotType.toString());
			jsonObj.put(KEY_CREATIVE_TYPE, mCreativeType);
			jsonObj.put(KEY_CREATIVE_ID, mCreativeId);
			jsonObj.put(KEY_LINE_ITEM_ID, mLineItemId);
			jsonObj.put(KEY_PROVIDER_ID, mProviderId);
			jsonObj.put(KEY_NETWORK, mNetwork);
			// Stored as milliseconds since the epoch, the unit the String constructor passes to
			// new Date.
			jsonObj.put(KEY_ATTEMPT_DATE, mAttemptDate.getTime());
			jsonObj.put(KEY_AD_GROUPD_ID, mAdGroupId);
		} catch (Exception e) {
			Log.e(LOG_TAG, "Error creating JSON from AdImpressionDetails: " + e.getLocalizedMessage());
		}
		return jsonObj;
	}

	public String getImpressionId() {
		return mImpressionId;
	}

	public String getSlotName() {
		return mSlotName;
	}

	public LineItem.AdSlotType getSlotType() {
		return mSlotType;
	}

	public String getCreativeType() {
		return mCreativeType;
	}

	public long getLineItemId() {
		return mLineItemId;
	}

	public long getCreativeId() {
		return mCreativeId;
	}

	public String getProviderId() {
		return mProviderId;
	}

	/** The network being measured. */
	public String getNetwork() {
		return mNetwork;
	}

	public Date getAttemptDate() {
		return mAttemptDate;
	}

	/* The ad group id. */
	public String getAdGroupId() {
		return mAdGroupId;
	}
}
