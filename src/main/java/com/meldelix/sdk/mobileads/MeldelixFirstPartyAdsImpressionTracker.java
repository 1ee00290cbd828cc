/*
 * Turns a first-party publisher revenue value into impression data tagged with the meldelix
 * source. It hands that data synchronously to the AdsDelegate registered through initialize on the
 * lazily created shared instance.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.util.AdLog;

import org.json.JSONException;
import org.json.JSONObject;

public class MeldelixFirstPartyAdsImpressionTracker {
    private static final String LOG_TAG = MeldelixFirstPartyAdsImpressionTracker.class.getSimpleName();
    private static final String PUBLISHER_REVENUE = "publisher_revenue";
    private static MeldelixFirstPartyAdsImpressionTracker mInstance = null;

    private AdsDelegate mDelegate;

    private MeldelixFirstPartyAdsImpressionTracker() {}

    public static MeldelixFirstPartyAdsImpressionTracker getInstance() {
        if (mInstance == null) {
            mInstance = new MeldelixFirstPartyAdsImpressionTracker();
        }
        return mInstance;
    }

    /**
     * Each call replaces the previous delegate, and passing null stops delivery.
     */
    public void initialize(AdsDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * initialize must run first; without a delegate nothing is sent. A null revenue leaves
     * the field absent.
     */
    public void send(final Double publisherRevenue) {
        JSONObject impressionData = new JSONObject();
        try {
            // Android's JSONObject rejects a NaN or infinite Double here, so such a revenue is
            // logged and nothing reaches the delegate.
            impressionData.put(PUBLISHER_REVENUE, publisherRevenue);
        } catch (JSONException e) {
            AdLog.e(LOG_TAG, "Unable to put json field:" + PUBLISHER_REVENUE, e);
            return;
        }

        final MeldelixImpressionData meldelixImpressionData =
                MeldelixImpressionData.create(impressionData, MeldelixImpressionData.IMPRESSION_SOURCE_MELDELIX);
        if (meldelixImpressionData == null || mDelegate == null) {
            return;
        }

        mDelegate.didTrackImpression(meldelixImpressionData);
    }
}
