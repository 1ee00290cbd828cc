/*
 * Routes MoPub's single rewarded video listener to the MoPubRewardedCreativeAdapter registered for
 * each ad unit id. The singleton installs itself as MoPub's listener on the first getInstance
 * call, so an adapter must obtain the instance before its events can arrive, and the adapter
 * constructor does this. Adapters are stored in a concurrent map with one adapter per id. Each
 * callback looks up the event's id and forwards the event, and drops it when no adapter is
 * registered. Completion events name a set of ids and are sent to each registered adapter among
 * them.
 */
package com.meldelix.sdk.mobileads.mopubintegration;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MoPubRewardedVideoListenerManager implements MoPubRewardedVideoListener {

    private static final String LOG_TAG = "MoPubRewardedVideoListenerManager";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance, so
     * other threads never see a half-constructed one.
     */
    private static volatile MoPubRewardedVideoListenerManager sInstance;

    /**
     * A concurrent map because registration, removal and MoPub callbacks may happen on different
     * threads.
     */
    private Map<String, MoPubRewardedCreativeAdapter> mAdapterMap;

    public static MoPubRewardedVideoListenerManager getInstance() {
        if (sInstance == null) {
            synchronized (MoPubRewardedVideoListenerManager.class) {
                if (sInstance == null) {
                    sInstance = new MoPubRewardedVideoListenerManager();
                }
            }
        }
        return sInstance;
    }

    private MoPubRewardedVideoListenerManager() {
        mAdapterMap = new ConcurrentHashMap<>();
        // The constructor runs once, so the listener is installed once, when the singleton is
        // first created.
        MoPubRewardedVideos.setRewardedVideoListener(MoPubRewardedVideoListenerManager.this);
    }

    public void setCreativeAdapterForAdUnitId(String adUnitId,
            MoPubRewardedCreativeAdapter adapter) {
        // put replaces any adapter already registered for this id, and the earlier adapter gets no
        // more events.
        mAdapterMap.put(adUnitId, adapter);
    }

    public void removeCreativeAdapterForAdUnitId(String adUnitId,
            MoPubRewardedCreativeAdapter adapter) {
        // Removes the id only while it still maps to this adapter.
        if (mAdapterMap.containsKey(adUnitId)) {
            // Example: adapter A registers id X, then adapter B registers X; destroying A leaves X
            // mapped to B.
            mAdapterMap.remove(adUnitId, adapter);
        }
    }

    @Override
    public void onRewardedVideoLoadSuccess(String adUnitId) {
        AdLog.i(LOG_TAG, "onRewardedVideoLoadSuccess");
        // Events for ids with no registered adapter, such as ones arriving after destroyAd, are
        // logged and dropped.
        MoPubRewardedCreativeAdapter adapter = mAdapterMap.get(adUnitId);
        if (adapter != null) {
            adapter.onRewardedVideoLoadSuccess(adUnitId);
        }
    }

    @Override
    public void onRewardedVideoLoadFailure(String adUnitId,
            MoPubErrorCode errorCode) {
        AdLog.e(LOG_TAG, "onRewardedVideoLoadFailure, error code = " + errorCode);
        MoPubRewardedCreativeAdapter adapter = mAdapterMap.get(adUnitId);
        if (adapter != null) {
            adapter.onRewardedVideoLoadFailure(adUnitId, errorCode);
        }
    }

    @Override
    public void onRewardedVideoStarted(String adUnitId) {
        AdLog.i(LOG_TAG, "onRewardedVideoStarted");
        MoPubRewardedCreativeAdapter adapter = mAdapterMap.get(adUnitId);
        if (adapter != null) {
            adapter.onRewardedVideoStarted(adUnitId);
        }
    }

    @Override
    public void onRewardedVideoPlaybackError(String adUnitId,
            MoPubErrorCode errorCode) {
        AdLog.i(LOG_TAG, "onRewardedVideoPlaybackError");
        MoPubRewardedCreativeAdapter adapter = mAdapterMap.get(adUnitId);
        if (adapter != null) {
            adapter.onRewardedVideoPlaybackError(adUnitId, errorCode);
        }
    }

    @Override
    public void onRewardedVideoClicked(String adUnitId) {
        AdLog.d(LOG_TAG, "onRewardedVideoClicked");
        MoPubRewardedCreativeAdapter adapter = mAdapterMap.get(adUnitId);
        if (adapter != null) {
            adapter.onRewardedVideoClicked(adUnitId);
        }
    }

    @Override
    public void onRewardedVideoClosed(String adUnitId) {
        AdLog.d(LOG_TAG, "onRewardedVideoClosed");
        MoPubRewardedCreativeAdapter adapter = mAdapterMap.get(adUnitId);
        if (adapter != null) {
            adapter.onRewardedVideoClosed(adUnitId);
        }
    }

    @Override
    public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
        AdLog.d(LOG_TAG, "onRewardedVideoCompleted");
        // One completion can name several ad unit ids, and each registered adapter among them
        // receives the same reward.
        for (String adUnitId : adUnitIds) {
            MoPubRewardedCreativeAdapter adapter = mAdapterMap.get(adUnitId);
            if (adapter != null) {
                adapter.onRewardedVideoCompleted(adUnitId, reward);
            }
        }
    }
}
