package com.meldelix.sdk.mobileads.model;

import org.json.JSONObject;

/**
 * What a rewarded ad grants: an amount of a currency.
 */
public class IncentivizedReward {

	static final String KEY_CURRENCY = "currency";
	static final String KEY_AMOUNT = "amount";

	private final String mCurrency;
	private final long mAmount;

	public IncentivizedReward(JSONObject json) {
		mCurrency = json.optString(KEY_CURRENCY, null);
		mAmount = json.optLong(KEY_AMOUNT);
	}

	public long getAmount() {
		return mAmount;
	}

	/** A reward is worth crediting when its amount is above 0. */
	public boolean hasWorth() {
		return mAmount > 0;
	}
}
