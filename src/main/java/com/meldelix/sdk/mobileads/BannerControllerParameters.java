package com.meldelix.sdk.mobileads;

/**
 * A banner controller's parameters: the common ones and the container it shows in.
 */
public class BannerControllerParameters extends BaseAdSlotControllerParameters {
	public AdContainer mAdContainer;
}
