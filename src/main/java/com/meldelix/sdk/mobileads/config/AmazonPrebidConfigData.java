package com.meldelix.sdk.mobileads.config;

/**
 * One Amazon prebid slot: its name, the MoPub ad unit it bids for, the Amazon app and the size.
 */
public class AmazonPrebidConfigData {

	private final String mName;
	private final String mMopubAdUnit;
	private final String mAppName;
	private final String mAmazonAppUUID;
	private final int mWidth;
	private final int mHeight;

	public AmazonPrebidConfigData(String name, String mopubAdUnit, String appName, String amazonAppUUID, int width, int height) {
		mName = name;
		mMopubAdUnit = mopubAdUnit;
		mAppName = appName;
		mAmazonAppUUID = amazonAppUUID;
		mWidth = width;
		mHeight = height;
	}

	public String getName() {
		return mName;
	}

	public String getAmazonAppUUID() {
		return mAmazonAppUUID;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}
}
