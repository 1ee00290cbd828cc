package com.meldelix.sdk.mobileads;

/**
 * A rewarded controller's parameters.
 */
public class RewardedControllerParameters extends InterstitialControllerParameters {
}
