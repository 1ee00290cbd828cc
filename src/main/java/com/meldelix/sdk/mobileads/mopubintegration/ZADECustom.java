/*
 * Static helpers that reach MoPub objects not exposed publicly by reading private fields and
 * calling methods by name through ReflectionField and ReflectionMethod. Each helper walks a chain
 * of objects and returns null as soon as a step yields null, so MoPubRewardedCreativeAdapter
 * treats null as no data. The two rewarded helpers both start from MoPubRewardedVideoManager's
 * static sInstance field and look things up by ad unit id. getImpressionData instead starts from
 * the MoPubAd it is given.
 */
package com.meldelix.sdk.mobileads.mopubintegration;

import com.mopub.mobileads.AdAdapter;
import com.mopub.mobileads.AdViewController;
import com.mopub.mobileads.MoPubAd;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.network.AdResponse;
import com.mopub.network.ImpressionData;
import com.meldelix.sdk.mobileads.reflection.ReflectionField;
import com.meldelix.sdk.mobileads.reflection.ReflectionMethod;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Reads MoPub internals by reflection to reach impression data and ad adapters.
 */
public class ZADECustom {

    public static ImpressionData getImpressionData(MoPubAd moPubAd) {
        // Chain: the ad's getAdViewController(), called with no argument map, then that
        // controller's mAdResponse field, then its impression data.
        AdViewController adViewController =
                (AdViewController) ReflectionMethod.safeReflectionCall(AdViewController.class, moPubAd,
                        "getAdViewController", null);
        if (adViewController == null) {
            return null;
        }
        AdResponse adResponse =
                (AdResponse) ReflectionField.safeGetFieldValue(AdResponse.class, adViewController,
                        "mAdResponse");
        if (adResponse != null) {
            return adResponse.getImpressionData();
        }
        return null;
    }

    public static ImpressionData getMoPubRewardedVideoManagerImpData(String adUnitId) {
        // Chain: the static sInstance field, then its rewardedAdsLoaders field, then the
        // mAdUnitToAdLoader map, then the loader for this ad unit id, then
        // getLastDeliveredResponse(), then the impression data.
        MoPubRewardedVideoManager videoManager = (MoPubRewardedVideoManager) ReflectionField
                .safeGetStaticFieldValue(MoPubRewardedVideoManager.class,
                        MoPubRewardedVideoManager.class, "sInstance");
        if (videoManager != null) {
            Object rewardedAdsLoaders = ReflectionField
                    .safeGetFieldValue(Object.class, videoManager, "rewardedAdsLoaders");
            if (rewardedAdsLoaders != null) {
                // The raw HashMap is looked up by the ad unit id string; an id that has never
                // loaded has no loader, and the result is null.
                HashMap adUnitToAdLoader = (HashMap) ReflectionField.safeGetFieldValue(HashMap.class,
                        rewardedAdsLoaders, "mAdUnitToAdLoader");
                Object adLoader = adUnitToAdLoader != null ? adUnitToAdLoader.get(adUnitId) : null;
                if (adLoader != null) {
                    AdResponse adResponse = (AdResponse) ReflectionMethod.safeReflectionCall(
                            AdResponse.class, adLoader, "getLastDeliveredResponse", null);
                    if (adResponse != null) {
                        return adResponse.getImpressionData();
                    }
                }
            }
        }
        return null;
    }

    public static AdAdapter getMoPubRewardedVideoManagerAdAdapter(
            String adUnitId) {
        // Chain: the static sInstance field, then its mRewardedAdData field, then
        // getAdAdapter(adUnitId) called on that object.
        MoPubRewardedVideoManager videoManager = (MoPubRewardedVideoManager) ReflectionField
                .safeGetStaticFieldValue(MoPubRewardedVideoManager.class,
                        MoPubRewardedVideoManager.class, "sInstance");
        if (videoManager != null) {
            Object rewardedAdData = ReflectionField
                    .safeGetFieldValue(Object.class, videoManager, "mRewardedAdData");
            if (rewardedAdData != null) {
                // parameter type to argument value, in call order
                LinkedHashMap<Class<?>, Object> paramTypeAndValues = new LinkedHashMap<>();
                // A single String parameter, so the method is looked up as getAdAdapter(String)
                // and called with the ad unit id.
                paramTypeAndValues.put(String.class, adUnitId);
                return (AdAdapter) ReflectionMethod.safeReflectionCall(
                        AdAdapter.class, rewardedAdData, "getAdAdapter", paramTypeAndValues);
            }
        }
        return null;
    }
}
