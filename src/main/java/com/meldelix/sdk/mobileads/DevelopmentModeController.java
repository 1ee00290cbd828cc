package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.util.AdLog;

/**
 * Development mode, for testing ads while integrating. MeldelixAdsManager starts it when the client
 * options enable it; the ad configuration then reports it as enabled.
 */
public class DevelopmentModeController {

	private static final String LOG_TAG = "DevelopmentModeController";

	private static volatile boolean sStarted;

	public static void start() {
		sStarted = true;
		AdLog.w(LOG_TAG, "Ads development mode is on; turn it off for production.");
	}

	static boolean isStarted() {
		return sStarted;
	}
}
