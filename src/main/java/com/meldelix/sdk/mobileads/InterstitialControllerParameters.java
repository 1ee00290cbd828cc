package com.meldelix.sdk.mobileads;

/**
 * An interstitial controller's parameters.
 */
public class InterstitialControllerParameters extends BaseInterstitialControllerParameters {
}
