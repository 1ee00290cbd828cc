package com.meldelix.sdk.mobileads;

/**
 * The app's main (UI) thread, noted by MeldelixAdsManager.start.
 */
public class ThreadChecker {

	public static volatile Thread MAIN_THREAD;
}
