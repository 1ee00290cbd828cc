package com.meldelix.sdk.mobileads.customcontent;

/**
 * The app's receiver of custom content.
 */
public interface CustomContentDelegate {
}
