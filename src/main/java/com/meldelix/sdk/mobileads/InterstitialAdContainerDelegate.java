package com.meldelix.sdk.mobileads;

/**
 * The controller behind an interstitial container, found through its delegate id. The container
 * tells it of its life cycle and of the user's request to close.
 */
public interface InterstitialAdContainerDelegate {

	void onAdContainerCreated(AdContainer adContainer);

	void onAdContainerVisible(AdContainer adContainer);

	void onAdContainerHidden(AdContainer adContainer);

	void onAdContainerDestroyed(AdContainer adContainer);

	void onUserRequestedClose(AdContainer adContainer);
}
