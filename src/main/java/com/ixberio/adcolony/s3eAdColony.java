package com.ixberio.adcolony;

/**
 * The game's side of the AdColony extension: AdColonyAPIAd reports rewards and video
 * availability through these callbacks, which the native library implements.
 */
public class s3eAdColony
{
	static native void onVideoPlayCompletedSuccess(int amount, String currency);
	static native void onVideoAvailable(int type, String currency);
	static native void onVideoUnAvailable(int type, String currency);
}
