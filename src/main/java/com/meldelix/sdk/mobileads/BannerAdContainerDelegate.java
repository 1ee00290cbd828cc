package com.meldelix.sdk.mobileads;

/**
 * What a banner view tells the banner that fills it.
 */
public interface BannerAdContainerDelegate {

	void onAdContainerVisible(AdContainer container);

	void onAdContainerHidden(AdContainer container);

	void doExplicitClick();
}
