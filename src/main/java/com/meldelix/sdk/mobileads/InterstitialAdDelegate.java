/*
 * Reports each interstitial event by ad slot name. The display, dismiss and click callbacks also
 * carry the surface name. getVolumeForAd is the only method that returns a value to the ad.
 */
package com.meldelix.sdk.mobileads;

/**
 * Callbacks of an interstitial ad to the app.
 */
public interface InterstitialAdDelegate {

	void onLoadedAd(String adSlotName);

	void onFailedToLoadAd(String adSlotName);

	void onFailedMemoryThreshold(String message, String adSlotName, String surfaceName);

	void onDisplayedAd(String adSlotName, String surfaceName);

	void onFailedToDisplayAd(String adSlotName, boolean willRetry, String surfaceName);

	void onDismissedAd(String adSlotName, boolean rewardCreditGranted, String surfaceName);

	void onSkippedAd(String adSlotName);

	void onClickedAd(String adSlotName, String surfaceName);

	float getVolumeForAd(String adSlotName);
}
