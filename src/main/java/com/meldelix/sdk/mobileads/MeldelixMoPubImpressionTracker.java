package com.meldelix.sdk.mobileads;

import com.mopub.network.ImpressionData;
import com.mopub.network.ImpressionListener;
import com.mopub.network.ImpressionsEmitter;

/**
 * Listens to MoPub's impressions and hands each one that carries impression data to its delegate.
 * Made by name by MeldelixMoPubSdkWrapper.
 */
public class MeldelixMoPubImpressionTracker implements ImpressionListener {

    private MeldelixMoPubImpressionTrackDelegate mDelegate;

    public void initialize(MeldelixMoPubImpressionTrackDelegate delegate) {
        mDelegate = delegate;
        ImpressionsEmitter.addListener(this);
    }

    @Override
    public void onImpression(String adUnitId, ImpressionData impressionData) {
        if (impressionData != null) {
            mDelegate.didTrackImpression(impressionData.getJsonRepresentation());
        }
    }
}
