/*
 * Declares an app's calls on one banner slot: precaching, targeting values, its delegates, view
 * visibility reports, web view interaction and destroy.
 */
package com.meldelix.sdk.mobileads;

/**
 * A banner ad slot.
 */
public interface BannerAd {

	void precache();

	void destroy();

	void addTargetingParameter(String key, AdTargetingValue value);

	void removeTargetingParameter(String key);

	void removeAllTargetingParameters();

	void setDelegate(BannerAdDelegate delegate);

	void onViewHidden();

	void onViewShown();

	void disableWebViewInteraction();

	void setFacebookDelegate(FacebookDelegate facebookDelegate);
}
