/*
 * Reports each prestitial event by ad slot name, without surface names. It adds onSkippedAdLoad,
 * and getVolumeForAd returns the ad's volume.
 */
package com.meldelix.sdk.mobileads;

/**
 * Callbacks of a prestitial ad to the app.
 */
public interface PrestitialAdDelegate {

	void onClickedAd(String adSlotName);

	void onLoadedAd(String adSlotName);

	void onFailedToLoadAd(String adSlotName);

	void onFailedMemoryThreshold(String message, String adSlotName);

	void onDisplayedAd(String adSlotName);

	void onFailedToDisplayAd(String adSlotName);

	void onDismissedAd(String adSlotName, boolean rewardCreditGranted);

	void onSkippedAd(String adSlotName);

	void onSkippedAdLoad(String adSlotName);

	float getVolumeForAd(String adSlotName);
}
