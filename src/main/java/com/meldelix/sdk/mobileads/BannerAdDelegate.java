package com.meldelix.sdk.mobileads;

/**
 * Callbacks of a banner ad to the app.
 */
public interface BannerAdDelegate {

	void onFailedMemoryThreshold(String message, String adSlotName);

	void onDisplayedAd(String adSlotName);

	void onLoadedAd(String adSlotName);

	void onFailedAd(String adSlotName);

	void onClickedAd(String adSlotName);

	float getVolumeForExpandedBannerAd(String adSlotName);
}
