package com.meldelix.sdk.mobileads;

/**
 * Handed through to the creatives that need the app's Facebook session.
 */
public interface FacebookDelegate {
}
