package com.meldelix.sdk.mobileads;

/**
 * A full-screen ad shown at start-up when one is ready.
 */
public interface PrestitialAd {

	void setDelegate(PrestitialAdDelegate delegate);

	void showIfAvailable();

	void precache();

	boolean isLoaded();
}
