package com.meldelix.sdk.mobileads.amazon;

import android.text.TextUtils;

import com.meldelix.sdk.mobileads.MeldelixAdsManager;
import com.meldelix.sdk.mobileads.config.AmazonPrebidConfigData;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.HashMap;

/**
 * Adds the Amazon prebid keywords of a MoPub ad unit to its MoPub keywords. The Amazon slots come
 * from the prebid data that MeldelixAdsManager.setupAmazonPrebidData keeps, keyed by MoPub ad unit
 * id; an ad unit without a slot keeps its keywords.
 */
public class MeldelixMoPubAmazonPrebidFetcher {
    private static final String LOG_TAG = "MeldelixMoPubAmazonPrebidFetcher";

    public interface FetcherCallback {
        void onResult(String keywords);
    }

    private final LineItem.AdSlotType mAdSlotType;
    private final String mAdUnitId;
    private final String mRequestId;

    public MeldelixMoPubAmazonPrebidFetcher(LineItem.AdSlotType adSlotType, String vic, String requestId) {
        mAdSlotType = adSlotType;
        mAdUnitId = vic;
        mRequestId = requestId;
    }

    /**
     * Calls back at once with the keywords, followed by the slot's prebid keywords when the ad unit
     * has an Amazon slot.
     */
    public void performPrebidAdLoad(String keywords, FetcherCallback callback) {
        HashMap<String, AmazonPrebidConfigData> prebidData = MeldelixAdsManager.getAmazonPrebidConfigData();
        AmazonPrebidConfigData slot = prebidData != null ? prebidData.get(mAdUnitId) : null;
        if (slot == null) {
            AdLog.d(LOG_TAG, "no Amazon slot for " + mAdSlotType + " ad unit " + mAdUnitId + ", request " + mRequestId);
            callback.onResult(keywords);
            return;
        }
        String prebidKeywords = "amzn_slot:" + slot.getName() + ",amzn_uuid:" + slot.getAmazonAppUUID()
                + ",amzn_size:" + slot.getWidth() + "x" + slot.getHeight();
        callback.onResult(TextUtils.isEmpty(keywords) ? prebidKeywords : keywords + "," + prebidKeywords);
    }
}
