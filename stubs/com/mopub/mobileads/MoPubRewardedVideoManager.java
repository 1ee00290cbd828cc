// Stand-in for the MoPub SDK's rewarded-video engine (an ad service, not rebuilt here). It keeps, under
// the names the ads SDK reads by reflection, its instance (sInstance), the loaders by ad unit id
// (rewardedAdsLoaders.mAdUnitToAdLoader, each with getLastDeliveredResponse()) and the loaded ads
// (mRewardedAdData.getAdAdapter(adUnitId)). Showing a video plays it through: started, completed with
// a reward, closed.
package com.mopub.mobileads;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mopub.common.MoPubReward;
import com.mopub.network.AdResponse;
import com.mopub.network.ImpressionsEmitter;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class MoPubRewardedVideoManager {

    public static class RequestParameters {
        private final String mKeywords;

        public RequestParameters(String keywords, String userDataKeywords, Location location, String customerId) {
            mKeywords = keywords;
        }
    }

    private static class AdLoader {
        private AdResponse mLastDeliveredResponse;

        private AdResponse getLastDeliveredResponse() {
            return mLastDeliveredResponse;
        }
    }

    private static class RewardedAdsLoaders {
        private final HashMap<String, AdLoader> mAdUnitToAdLoader = new HashMap<>();
    }

    private static class RewardedAdData {
        private final HashMap<String, AdAdapter> mAdAdapters = new HashMap<>();

        private AdAdapter getAdAdapter(String adUnitId) {
            return mAdAdapters.get(adUnitId);
        }
    }

    private static MoPubRewardedVideoManager sInstance;

    private final RewardedAdsLoaders rewardedAdsLoaders = new RewardedAdsLoaders();
    private final RewardedAdData mRewardedAdData = new RewardedAdData();
    private final Set<String> mReadyAdUnitIds = new HashSet<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MoPubRewardedVideoListener mListener;

    static synchronized MoPubRewardedVideoManager getInstance() {
        if (sInstance == null) {
            sInstance = new MoPubRewardedVideoManager();
        }
        return sInstance;
    }

    void setListener(MoPubRewardedVideoListener listener) {
        mListener = listener;
    }

    /** An empty ad unit id fails; otherwise the answer is delivered to the ad unit's loader. */
    void load(final String adUnitId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    if (mListener != null) {
                        mListener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.MISSING_AD_UNIT_ID);
                    }
                    return;
                }
                AdLoader loader = rewardedAdsLoaders.mAdUnitToAdLoader.get(adUnitId);
                if (loader == null) {
                    loader = new AdLoader();
                    rewardedAdsLoaders.mAdUnitToAdLoader.put(adUnitId, loader);
                }
                loader.mLastDeliveredResponse = AdResponse.request(adUnitId, MoPubRewardedVideos.class.getName());
                mRewardedAdData.mAdAdapters.put(adUnitId, new AdAdapter(loader.mLastDeliveredResponse));
                mReadyAdUnitIds.add(adUnitId);
                if (mListener != null) {
                    mListener.onRewardedVideoLoadSuccess(adUnitId);
                }
            }
        });
    }

    boolean hasVideo(String adUnitId) {
        return mReadyAdUnitIds.contains(adUnitId);
    }

    /** Plays a loaded video once; nothing happens when none is loaded. */
    void show(final String adUnitId) {
        if (!mReadyAdUnitIds.remove(adUnitId)) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ImpressionsEmitter.send(adUnitId, rewardedAdsLoaders.mAdUnitToAdLoader.get(adUnitId).getLastDeliveredResponse().getImpressionData());
                if (mListener == null) {
                    return;
                }
                mListener.onRewardedVideoStarted(adUnitId);
                mListener.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward());
                mListener.onRewardedVideoClosed(adUnitId);
            }
        });
    }
}
