package com.meldelix.sdk.mobileads;

/**
 * A prestitial controller's parameters.
 */
public class PrestitialControllerParameters extends InterstitialControllerParameters {
}
