package com.meldelix.sdk.mobileads.model.thirdpartytargeting;

import org.json.JSONObject;

/**
 * A line item's targeting for third-party providers, one JSON object per provider key. get makes
 * the provider's item through its public constructor taking that JSONObject.
 */
public class ThirdPartyTargeting {

	private final JSONObject mTargeting;

	public ThirdPartyTargeting(JSONObject targeting) {
		mTargeting = targeting;
	}

	/**
	 * Null when the provider has no entry or its item cannot be made from it.
	 */
	public <T> T get(String key, Class<T> itemClass) {
		JSONObject entry = mTargeting.optJSONObject(key);
		if (entry == null) {
			return null;
		}
		try {
			return itemClass.getConstructor(JSONObject.class).newInstance(entry);
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}
}
