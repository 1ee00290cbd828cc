// Stand-in for the MoPub SDK's rewarded-video API (an ad service, not rebuilt here); the work is done by
// MoPubRewardedVideoManager.
package com.mopub.mobileads;

public class MoPubRewardedVideos {

    public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) {
        MoPubRewardedVideoManager.getInstance().setListener(listener);
    }

    public static void loadRewardedVideo(String adUnitId, MoPubRewardedVideoManager.RequestParameters parameters) {
        MoPubRewardedVideoManager.getInstance().load(adUnitId);
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return MoPubRewardedVideoManager.getInstance().hasVideo(adUnitId);
    }

    public static void showRewardedVideo(String adUnitId, String customData) {
        MoPubRewardedVideoManager.getInstance().show(adUnitId);
    }
}
