package com.meldelix.sdk.mobileads;

/**
 * The kind of creative adapter a factory is asked for.
 */
public enum CreativeAdapterType {
	CreativeInterstitialAdapter,
	CreativeBannerAdapter,
	CreativeRewardedAdapter
}
