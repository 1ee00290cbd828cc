package com.meldelix.sdk.mobileads;

/**
 * The app's tracking call, made for the SDK's track events.
 */
public interface AdsTrackDelegate {

	void makeTrackCall(String category, String action, String label, String source, String gameName, String clientVersion, String userId, String adNetworkName);
}
