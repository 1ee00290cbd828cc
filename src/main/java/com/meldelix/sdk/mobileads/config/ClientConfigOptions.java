/*
 * Holds the options the app starts the ad SDK with; each getter returns its field as stored, so
 * the flags read false and the ad unit id and network list read null unless assigned.
 */
package com.meldelix.sdk.mobileads.config;

/**
 * Options the app starts the ad SDK with. All are off unless set.
 */
public class ClientConfigOptions {

	private boolean mDevelopmentModeEnabled;
	private boolean mAmazonPrebidEnabled;
	private boolean mMoatEnabled;
	private String mMoPubAdUnitIdForConsent;
	private boolean mMoPubDebugLogEnabled;
	/**
	 * Returned as the array itself, so changing its elements changes these options.
	 */
	private String[] mPreInitializedNetworks;
	private boolean mStandInAdLoadEnabled;
	private boolean mContinueLoadingEnabled;
	private boolean mAdaptiveRotateEnabled;
	private boolean mBannerHiddenLoadEnabled;

	/**
	 * Development mode is the only option this class has a setter for.
	 */
	public void setDevelopmentModeEnabled(boolean enabled) {
		mDevelopmentModeEnabled = enabled;
	}

	public boolean isDevelopmentModeEnabled() {
		return mDevelopmentModeEnabled;
	}

	public boolean isAmazonPrebidEnabled() {
		return mAmazonPrebidEnabled;
	}

	public boolean isMoatEnabled() {
		return mMoatEnabled;
	}

	/** Null: MoPub is initialised with its default ad unit. */
	public String getMoPubAdUnitIdForConsent() {
		return mMoPubAdUnitIdForConsent;
	}

	public boolean isMoPubDebugLogEnabled() {
		return mMoPubDebugLogEnabled;
	}

	public String[] getPreInitializedNetworks() {
		return mPreInitializedNetworks;
	}

	public boolean isStandInAdLoadEnabled() {
		return mStandInAdLoadEnabled;
	}

	public boolean isContinueLoadingEnabled() {
		return mContinueLoadingEnabled;
	}

	public boolean isAdaptiveRotateEnabled() {
		return mAdaptiveRotateEnabled;
	}

	public boolean isBannerHiddenLoadEnabled() {
		return mBannerHiddenLoadEnabled;
	}
}
