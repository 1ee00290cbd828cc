package com.meldelix.sdk.mobileads.adengine;

import com.meldelix.sdk.mobileads.model.IncentivizedReward;

/**
 * Result of completing a rewarded activity at the ads backend.
 */
public interface CompleteActivityListener {

	void onCompleteActivityFailure(String errorCode, String description);

	void onCompleteActivitySuccess(IncentivizedReward reward);
}
