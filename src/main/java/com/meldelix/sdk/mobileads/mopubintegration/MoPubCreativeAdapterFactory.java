/*
 * Builds the MoPub adapter for a requested creative type from a parameter map with fixed string
 * keys. The interstitial, banner and rewarded types map to their MoPub adapters, banners also read
 * an optional maximum width and height, and any other type yields null.
 */
package com.meldelix.sdk.mobileads.mopubintegration;

import com.mopub.common.MoPub;
import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.AdTargetingParameters;
import com.meldelix.sdk.mobileads.CreativeAdapter;
import com.meldelix.sdk.mobileads.CreativeAdapterDelegate;
import com.meldelix.sdk.mobileads.CreativeAdapterFactory;
import com.meldelix.sdk.mobileads.CreativeAdapterType;
import com.meldelix.sdk.mobileads.model.LineItem;

import java.util.Map;

public class MoPubCreativeAdapterFactory extends CreativeAdapterFactory {

    /**
     * Map values are cast without checks, so an entry of the wrong type throws ClassCastException;
     * a missing entry becomes null and is passed to the adapter constructor as is.
     */
    public static CreativeAdapter instantiate(CreativeAdapterType type, Map<String, Object> parameters) {

        // disable any MoPub location awareness and collection of location data
        MoPub.setLocationAwareness(MoPub.LocationAwareness.DISABLED);

        LineItem ad = (LineItem)parameters.get("CreativeAdapterFactoryAd");
        CreativeAdapterDelegate delegate = (CreativeAdapterDelegate)parameters.get("CreativeAdapterFactoryDelegate");
        AdReportService reportService = (AdReportService)parameters.get("CreativeAdapterFactoryReportService");
        AdTargetingParameters targetingParameters = (AdTargetingParameters)parameters.get("CreativeAdapterFactoryAdImpressionDetails");
        // -1 is passed when a size key is missing or null; for example, a map holding only
        // CreativeAdapterFactoryMaxAdHeight = 250 gives width -1 and height 250.
        int maxBannerAdWidth = -1;
        int maxBannerAdHeight = -1;

        // A null type throws NullPointerException at this switch.
        switch (type) {
            case CreativeInterstitialAdapter:
                return new MoPubInterstitialCreativeAdapter(ad, delegate, reportService, targetingParameters);

            case CreativeBannerAdapter:
                Integer maxBannerAdWidthValue = (Integer)parameters.get("CreativeAdapterFactoryMaxAdWidth");
                Integer maxBannerAdHeightValue = (Integer)parameters.get("CreativeAdapterFactoryMaxAdHeight");
                if (maxBannerAdWidthValue != null) {
                    maxBannerAdWidth = maxBannerAdWidthValue;
                }
                if (maxBannerAdHeightValue != null) {
                    maxBannerAdHeight = maxBannerAdHeightValue;
                }
                return new MoPubBannerCreativeAdapter(ad, delegate, reportService, targetingParameters, maxBannerAdWidth, maxBannerAdHeight);

            case CreativeRewardedAdapter: {
                return new MoPubRewardedCreativeAdapter(ad, delegate, reportService, targetingParameters);
            }
        }

        // Any type not listed above ends here, so callers must handle a null adapter.
        return null;
    }
}
