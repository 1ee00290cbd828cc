/*
 * Declares the app's controls over an interstitial: precaching, the show overloads with an
 * optional showWhenReady flag and surface name, targeting parameters, activity pause and resume
 * forwarding, delegates and teardown.
 */
package com.meldelix.sdk.mobileads;

/**
 * A full-screen ad of one or several slots.
 */
public interface InterstitialAd {

	void precache();

	void show();

	void show(String surfaceName);

	void show(boolean showWhenReady);

	void show(boolean showWhenReady, String surfaceName);

	boolean isLoaded();

	void destroy();

	void setDelegate(InterstitialAdDelegate delegate);

	void addTargetingParameter(String key, AdTargetingValue value);

	void removeTargetingParameter(String key);

	void removeAllTargetingParameters();

	void onResumeActivity();

	void onPauseActivity();

	String getRequestId();

	void setFacebookDelegate(FacebookDelegate facebookDelegate);

	String offerImageUrl();
}
