package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.model.IncentivizedCredit;

/**
 * Credits earned by watching a rewarded ad, held until the app has processed them.
 */
public interface IncentivizedCreditQueue extends AdService {

	void addCredit(IncentivizedCredit credit);

	void onCreditProcessed(IncentivizedCredit credit);
}
