package com.meldelix.sdk.mobileads;

/**
 * The controller behind an interstitial container, found through its delegate id.
 */
public interface InterstitialAdContainerDelegate {
}
