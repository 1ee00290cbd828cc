package com.meldelix.sdk.mobileads;

/**
 * A full-screen controller's parameters: the common ones and the queue its credits go to.
 */
public class BaseInterstitialControllerParameters extends BaseAdSlotControllerParameters {
	public IncentivizedCreditQueue mIncentivizedCreditQueue;
}
